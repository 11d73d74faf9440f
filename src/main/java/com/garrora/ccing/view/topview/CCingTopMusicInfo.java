/*
 * Shows a top-of-screen overlay window that briefly displays the album art, title and artist of
 * the track reported by a media player controller. createView adds the window hidden and registers
 * a receiver for the start and stop monitoring broadcasts. If this package has notification
 * listener access, it also registers for media callbacks and pulls the current metadata. Each
 * metadata update in a landscape rotation posts SHOW_MUSIC_INFO; while monitoring is on, that
 * shows the window and schedules HIDE_MUSIC_INFO five seconds later. removeView undoes these steps
 * and clears the singleton, so the next getInstance builds a fresh object.
 */
package com.garrora.ccing.view.topview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrora.ccing.view.CircleImageView;
import com.garrora.ccing.wireless.launcher.util.MediaPlayerController;
import com.garrora.ccing.wireless.launcher.util.MediaPlayerInfo;
import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;
import com.garrora.ccing.wireless.service.ui.TopView2;
import com.lorrilia.ponincar.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CCingTopMusicInfo extends TopView2 implements MediaPlayerInfo, Handler.Callback, View.OnClickListener {
    /**
     * Single shared instance; release and removeCCingTopMusicInfoLayout clear it, so getInstance
     * creates a new one afterwards.
     */
    private static CCingTopMusicInfo mInstance = null;

    /**
     * Design size of the overlay before scaling; addCCingTopMusicInfoLayout multiplies these by
     * the landscape scale factors, so factors of 0.5 give an 800 by 65 window.
     */
    private static final int LAYOUT_WIDTH = 1600;
    private static final int LAYOUT_HEIGHT = 130;

    private Context mContext;
    private RelativeLayout mLayoutCCingTopMusicInfo;
    private LayoutInflater mLayoutInflater;

    private boolean isCreated;

    /**
     * Broadcast actions that switch mIsMonitoringMusiInfo on and off; the receiver listens for
     * them only between adding and removing the layout.
     */
    public static final String START_MONITORING_MUSIC_INFO = "START_MONITORING_MUSIC_INFO";
    public static final String STOP_MONITORING_MUSIC_INFO = "STOP_MONITORING_MUSIC_INFO";

    private ImageView mVoiceServiceButton;
    private RelativeLayout mLayoutTopMusicInfo;
    private CircleImageView mImageViewTopMusicAlbumArt;
    private TextView mTextViewTopMusicTitle;
    private TextView mTextViewTopMusicArtist;

    /**
     * Art currently shown; set by getAlbumImageFromMetaData or by a finished download.
     */
    private Bitmap albumImage;
    /**
     * URI of the latest download request, or null when the art came as a bitmap or none was found;
     * a download result is applied only while its URI still matches this value.
     */
    private String mAlbumImageUri;
    /**
     * Kept so that a late download can redraw the art without losing the text already shown.
     */
    private String mMusicTitle = "";
    private String mMusicArtist = "";

    private static final int SHOW_MUSIC_INFO = 1001;
    private static final int HIDE_MUSIC_INFO = 1002;
    /**
     * Milliseconds the overlay stays up after a SHOW_MUSIC_INFO before HIDE_MUSIC_INFO fires.
     */
    private static final int SHOW_MUSIC_INFO_TIME = 5000;

    private WindowManager.LayoutParams mCCingTopMusicInfoParams;

    private OnTopMusicInfoListener mOnTopMusicInfoListener;

    /**
     * Built with the default constructor, so it is bound to the looper of the thread that
     * constructs the instance; messages and posted image results run there.
     */
    private Handler mHandler = new Handler(this);
    /**
     * Gate for both showing and hiding; while false, metadata still updates the views but the
     * window's visibility is left as it is.
     */
    private boolean mIsMonitoringMusiInfo = false;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            SmartBoxLog.d("CCingTopMusicInfo]] onReceive :: action = " + action);

            // Any other action is ignored; the flag changes only on the two monitoring actions.
            if (action != null) {
                if (action.equals(START_MONITORING_MUSIC_INFO)) {
                    mIsMonitoringMusiInfo = true;
                    SmartBoxLog.d("devlog", "TopMusicInfo onReceive mIsMonitoringMusiInfo : " + mIsMonitoringMusiInfo);
                } else if (action.equals(STOP_MONITORING_MUSIC_INFO)) {
                    mIsMonitoringMusiInfo = false;
                    SmartBoxLog.d("devlog", "TopMusicInfo onReceive mIsMonitoringMusiInfo : " + mIsMonitoringMusiInfo);
                }
            }
        }
    };

    /**
     * Private so that instances come only from getInstance; monitoring stays off until a START
     * broadcast arrives.
     */
    private CCingTopMusicInfo(Context context) {
        super(context);

        mContext = context;

        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mIsMonitoringMusiInfo = false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case SHOW_MUSIC_INFO:
                SmartBoxLog.d("devlog", "TopMusicInfo handleMessage SHOW_MUSIC_INFO");
                // Showing goes through setVisibility, which first cancels any pending hide. The
                // new delayed hide then restarts the timer, so updates at 0 s and 3 s keep the
                // overlay up until 8 s.
                if (mIsMonitoringMusiInfo) {
                    setVisibility(View.VISIBLE);
                    mHandler.sendEmptyMessageDelayed(HIDE_MUSIC_INFO, SHOW_MUSIC_INFO_TIME);
                }
                break;
            case HIDE_MUSIC_INFO:
                SmartBoxLog.d("devlog", "TopMusicInfo handleMessage HIDE_MUSIC_INFO");
                if (mIsMonitoringMusiInfo) {
                    setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler also run its own handleMessage.
        return false;
    }

    @Override
    public void createView() {
        // The layout and its child views must exist before the controller callback can call
        // updateMusicInfo on them.
        isCreated = true;
        addCCingTopMusicInfoLayout();
        startMediaPlayerController();
    }

    @Override
    public void removeView() {
        removeCCingTopMusicInfoLayout();
        isCreated = false;
    }

    public void setOnTopMusicInfoListener(OnTopMusicInfoListener listener) {
        mOnTopMusicInfoListener = listener;
    }

    public void setVisibility(int visibility) {
        // Cancelling here means an explicit visibility change also stops a scheduled auto-hide
        // from overriding it.
        if (mHandler.hasMessages(HIDE_MUSIC_INFO)) {
            mHandler.removeMessages(HIDE_MUSIC_INFO);
        }
        super.setVisibility(mLayoutCCingTopMusicInfo, visibility);
    }

    public boolean isCreated() {
        return isCreated;
    }

    private void startMediaPlayerController() {
        // Media callbacks and metadata are requested only when this package has notification
        // listener access; otherwise the overlay gets no music data.
        if (NotificationManagerCompat.getEnabledListenerPackages(mContext).contains(getContext().getPackageName())) {
            MediaPlayerController.getInstance(mContext).registerCallback(CCingTopMusicInfo.this);
            // Fills the views at once with the current track instead of waiting for the next
            // metadata change.
            requestUpdateMusicInfo();
        }
    }

    public static CCingTopMusicInfo getInstance(Context context) {
        // Lazy and unsynchronized; the context of the first caller is the one kept.
        if (mInstance == null) {
            mInstance = new CCingTopMusicInfo(context);
        }
        return mInstance;
    }

    /**
     * Drops the layout reference and the singleton without touching the window, the receiver or
     * the media callback.
     */
    public void release() {
        mLayoutCCingTopMusicInfo = null;
        mInstance = null;
    }

    public void removeCCingTopMusicInfoLayout() {
        SmartBoxLog.d("devlog", "TopMusicInfo removeCCingTopMusicInfoLayout ");

        // The null check makes a second call a no-op, so the window is not removed twice.
        if (mLayoutCCingTopMusicInfo != null) {
            getWindowManager().removeView(mLayoutCCingTopMusicInfo);
            if (NotificationManagerCompat.getEnabledListenerPackages(mContext).contains(getContext().getPackageName())) {
                MediaPlayerController.getInstance(mContext).unRegisterCallback(CCingTopMusicInfo.this);
            }
            unregisterBroadcast();
            mLayoutCCingTopMusicInfo = null;
            mInstance = null;
        }
    }

    private void registerBroadcast() {
        SmartBoxLog.d("devlog", "TopMusicInfo registerBroadcast");
        IntentFilter f = new IntentFilter();
        f.addAction(START_MONITORING_MUSIC_INFO);
        f.addAction(STOP_MONITORING_MUSIC_INFO);
        mContext.registerReceiver(mBroadcastReceiver, f);
    }

    private void unregisterBroadcast() {
        SmartBoxLog.d("devlog", "TopMusicInfo unregisterBroadcast");
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // swallowing it lets a repeated unregister pass quietly.
        try {
            mContext.unregisterReceiver(mBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            // do nothing.
        }
    }

    public void addCCingTopMusicInfoLayout() {
        SmartBoxLog.d("devlog", "TopMusicInfo addCCingMainMenuLayout ");

        // Guard against adding a second window, and registering the receiver twice, while one is
        // already present.
        if (mLayoutCCingTopMusicInfo != null) {
            return;
        }

        // Casting to int truncates, so a factor of 0.75 gives 0.75 * 130 = 97.5 and a height of
        // 97.
        int width = (int) (getLandscapeScaleX() * LAYOUT_WIDTH);
        int height = (int) (getLandscapeScaleY() * LAYOUT_HEIGHT);
        // Android O and later reject the older system window types for apps, so
        // TYPE_APPLICATION_OVERLAY is used there.
        int layoutType =  Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?  WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                                                                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

        // FLAG_NOT_FOCUSABLE keeps the overlay from taking key input focus, so keys go to the
        // window below it.
        mCCingTopMusicInfoParams = new WindowManager.LayoutParams( width, height, layoutType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
        mCCingTopMusicInfoParams.gravity = Gravity.TOP;

        // The inflated view is wrapped in a plain RelativeLayout host; that host is what the
        // window manager holds and what setVisibility toggles.
        mLayoutCCingTopMusicInfo = new RelativeLayout(mContext);
        RelativeLayout layoutCCingTopMusicInfo = (RelativeLayout) mLayoutInflater.inflate(R.layout.layout_ccing_top_music_info, null);
        initializeView(layoutCCingTopMusicInfo);
        mLayoutCCingTopMusicInfo.addView(resizedView(layoutCCingTopMusicInfo, Configuration.ORIENTATION_LANDSCAPE));

        // Starts hidden; only SHOW_MUSIC_INFO makes it visible.
        mLayoutCCingTopMusicInfo.setVisibility(View.GONE);
        getWindowManager().addView(mLayoutCCingTopMusicInfo, mCCingTopMusicInfoParams);
        registerBroadcast();
    }

    private void initializeView(RelativeLayout layout) {
        initializeVoiceService(layout);
        initializeTopMusicInfo(layout);
    }

    private void initializeVoiceService(RelativeLayout layout) {
        mVoiceServiceButton = (ImageView) layout.findViewById(R.id.button_voice_service);
        // The voice button from the shared layout is hidden in this overlay.
        mVoiceServiceButton.setVisibility(View.GONE);
    }

    private void initializeTopMusicInfo(RelativeLayout layout) {
        mLayoutTopMusicInfo = (RelativeLayout) layout.findViewById(R.id.layout_top_music_info);

        mImageViewTopMusicAlbumArt = (CircleImageView) layout.findViewById(R.id.imageview_top_music_album_art);
        mImageViewTopMusicAlbumArt.setRadius(96);
        mTextViewTopMusicTitle = (TextView) layout.findViewById(R.id.textview_top_music_title);
        mTextViewTopMusicTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // Marquee scrolling runs only while the TextView is selected or focused. Selecting it lets
        // long titles scroll in a window that never takes focus.
        mTextViewTopMusicTitle.setSelected(true);
        mTextViewTopMusicArtist = (TextView) layout.findViewById(R.id.textview_top_music_artist);
        mTextViewTopMusicArtist.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mTextViewTopMusicArtist.setSelected(true);
    }

    /**
     * Pushes the stored title and artist to the views without changing the art.
     */
    private void setFakeData(){
        mTextViewTopMusicTitle.setText(mMusicTitle);
        mTextViewTopMusicArtist.setText(mMusicArtist);
    }

    private void printMetaData(final MediaMetadata metadata) {
        if (metadata == null) {
            SmartBoxLog.d("trans", "meta data is null");
            return;
        }

        // Must run first, because it sets the albumImage field that the next line reads.
        getAlbumImageFromMetaData(metadata);
        updateMusicInfo(albumImage, metadata.getString(MediaMetadata.METADATA_KEY_TITLE), metadata.getString(MediaMetadata.METADATA_KEY_ARTIST));
    }

    private void updateMusicInfo(Bitmap albumImage, String musicTitle, String musicArtist) {
        SmartBoxLog.d("devlog", "TopMusicInfo updateMusicInfo");
        mMusicTitle = musicTitle;
        mMusicArtist = musicArtist;

        // A null bitmap hides the art view, and so does a failed decode from a download.
        // setImageBitmap(null) still clears the old image.
        if (albumImage == null) {
            mImageViewTopMusicAlbumArt.setVisibility(View.GONE);
        } else {
            mImageViewTopMusicAlbumArt.setVisibility(View.VISIBLE);
        }
        mImageViewTopMusicAlbumArt.setImageBitmap(albumImage);
        mTextViewTopMusicTitle.setText(musicTitle);
        mTextViewTopMusicArtist.setText(musicArtist);
    }

    private void requestUpdateMusicInfo() {
        MediaMetadata metadata = null;
        if (NotificationManagerCompat.getEnabledListenerPackages(mContext).contains(getContext().getPackageName())) {
            metadata = MediaPlayerController.getInstance(mContext).getMediaData();
        }
        if (metadata == null) {
            return;
        }

        // Same path as printMetaData, but with metadata pulled from the controller instead of
        // pushed by a callback.
        getAlbumImageFromMetaData(metadata);
        updateMusicInfo(albumImage, metadata.getString(MediaMetadata.METADATA_KEY_TITLE), metadata.getString(MediaMetadata.METADATA_KEY_ARTIST));
    }

    private void getAlbumImageFromMetaData(final MediaMetadata metadata) {
        if (metadata == null) {
            SmartBoxLog.d("devlog", " MainActivity requestMusicInfo metadata is null");
            return;
        }

        // First look to see if it has direct album image,
        Bitmap albumImage = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);

        if (albumImage == null) {
            // Second see if it has an ART bitmap,
            albumImage = metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);
        }

        // Cleared before any lookup so that a download still running for the previous track no
        // longer matches and its result is discarded.
        mAlbumImageUri = null;
        if (albumImage == null) {
            // empty bitmap, let's try using the album art Uri
            this.albumImage = null;
            final String imageUri = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI);
            final String imageartUri = metadata.getString(MediaMetadata.METADATA_KEY_ART_URI);
            SmartBoxLog.d("NotificationService", "imageUri :  " + imageUri);
            SmartBoxLog.d("NotificationService", "imageartUri :  " + imageartUri);
            // The album art URI takes priority over the general art URI. With neither, the art
            // stays null and updateMusicInfo hides the view.
            if (imageUri != null) {
                // Loaded on a background thread, shown when it arrives
                getBitmapFromUri(imageUri);
            } else if (imageartUri != null) {
                getBitmapFromUri(imageartUri);
            }
        } else {
            this.albumImage = albumImage;
        }
    }

    private void getBitmapFromUri(final String uri) {
        // Recorded before the thread starts so that the posted result can check whether it is
        // still current.
        mAlbumImageUri = uri;
        // Network access runs off the calling thread, since Android forbids it on the main thread.
        Thread imageLoadThread = new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // Only URLs whose connection is an HttpURLConnection can load; other schemes
                    // throw here or at the cast, and the catch below handles them.
                    URL imgUrl = new URL(uri);
                    conn = (HttpURLConnection) imgUrl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    // decodeStream returns null for data it cannot decode; that null reaches
                    // updateMusicInfo and hides the art.
                    final Bitmap bitmap = BitmapFactory.decodeStream(is);
                    // Posting back to mHandler moves the field and view updates onto the handler's
                    // thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only while the track that asked for it is still shown
                            if (uri.equals(mAlbumImageUri)) {
                                albumImage = bitmap;
                                updateMusicInfo(albumImage, mMusicTitle, mMusicArtist);
                            }
                        }
                    });
                } catch (Exception e) {
                    // On any failure the stack trace is printed and nothing is posted, so the
                    // previous art stays in place.
                    e.printStackTrace();
                } finally {
                    if (conn != null)
                        conn.disconnect();
                }
            }
        };
        imageLoadThread.start();
    }

    /**
     * Last seen playback state; it starts at STATE_NONE, so the first PLAYING report counts as a
     * change.
     */
    private int previousPlaybackstate = PlaybackState.STATE_NONE;

    private void printPlaybackState(final PlaybackState state) {
        if (state == null) {
            SmartBoxLog.d("trans", "STATE_NULL");
            return;
        }

        switch (state.getState()) {
            case PlaybackState.STATE_NONE:
                SmartBoxLog.d("devlog", "CCingTopMusicInfo STATE_NONE");
                break;
            case PlaybackState.STATE_STOPPED:
                SmartBoxLog.d("devlog", "CCingTopMusicInfo STATE_STOPPED");
                break;
            case PlaybackState.STATE_PAUSED:
                SmartBoxLog.d("devlog", "CCingTopMusicInfo STATE_PAUSED");
                break;
            case PlaybackState.STATE_PLAYING:
                SmartBoxLog.d("devlog", "CCingTopMusicInfo STATE_PLAYING");
                // Only a transition into playing refreshes the info: PAUSED then PLAYING
                // refreshes, while PLAYING followed by PLAYING again does not.
                if (previousPlaybackstate != PlaybackState.STATE_PLAYING) {// Changed to Play !!
                    requestUpdateMusicInfo();
                }
                break;
            case PlaybackState.STATE_FAST_FORWARDING:
                SmartBoxLog.d("devlog", "CCingTopMusicInfo STATE_FAST_FORWARDING");
                break;
            case PlaybackState.STATE_REWINDING:
                SmartBoxLog.d("devlog", "CCingTopMusicInfo STATE_REWINDING");
                break;
            case PlaybackState.STATE_BUFFERING:
                SmartBoxLog.d("devlog", "CCingTopMusicInfo STATE_BUFFERING");
                break;
            case PlaybackState.STATE_ERROR:
                SmartBoxLog.d("devlog", "CCingTopMusicInfo STATE_ERROR");
                break;
            case PlaybackState.STATE_CONNECTING:
                SmartBoxLog.d("devlog", "CCingTopMusicInfo STATE_CONNECTING");
                break;
            case PlaybackState.STATE_SKIPPING_TO_PREVIOUS:
                SmartBoxLog.d("devlog", "CCingTopMusicInfo STATE_SKIPPING_TO_PREVIOUS");
                break;
            case PlaybackState.STATE_SKIPPING_TO_NEXT:
                SmartBoxLog.d("devlog", "CCingTopMusicInfo STATE_SKIPPING_TO_NEXT");
                break;
            case PlaybackState.STATE_SKIPPING_TO_QUEUE_ITEM:
                SmartBoxLog.d("devlog", "CCingTopMusicInfo STATE_SKIPPING_TO_QUEUE_ITEM");
                break;
        }
        // Stored for every non-null state, including states the switch only logs.
        previousPlaybackstate = state.getState();
    }

    @Override
    public void updateMediaMetaData(final MediaMetadata metadata) {
        SmartBoxLog.d("devlog", "CCingTopMusicInfo updateMediaMetaData~~~~~~~~");

        // The views are updated whatever the rotation or monitoring state.
        printMetaData(metadata);

        int rotation = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // Only the landscape rotations of 90 and 270 degrees schedule showing; in portrait the
        // text changes while the window stays hidden.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            mHandler.sendEmptyMessage(SHOW_MUSIC_INFO);
        }
    }

    @Override
    public void updatePlaybackState(final PlaybackState state) {
        printPlaybackState(state);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_voice_service) {
            SmartBoxLog.d("voice_service_button click()");

            startVoiceServiceActivity();
            // The listener must have been set through setOnTopMusicInfoListener before a click,
            // because it is called without a null check.
            mOnTopMusicInfoListener.onClose();
        }
    }

    private void startVoiceServiceActivity() {
        Intent intent = new Intent();

        // Required because the activity is started from the application context, which is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.lorrilia.ponincar", "com.garrora.ccing.voiceservice.VoiceServiceActivity");

        mContext.getApplicationContext().startActivity(intent);
    }

    /**
     * Callback the overlay uses to ask its owner to close it; onClick fires it after launching the
     * voice service.
     */
    public interface OnTopMusicInfoListener {
        void onClose();
    }
}
