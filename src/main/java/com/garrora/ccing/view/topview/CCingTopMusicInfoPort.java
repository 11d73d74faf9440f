/*
 * Shows the current track's title, artist and artwork in a top-anchored overlay window that
 * appears briefly whenever track metadata changes. createView adds the window (initially hidden)
 * with a broadcast receiver, then registers with MediaPlayerController as a MediaPlayerInfo
 * callback, but only when this package is an enabled notification listener. Metadata callbacks
 * fill the views and, in portrait rotations, post SHOW_MUSIC_INFO to the handler, which shows the
 * window and schedules HIDE_MUSIC_INFO five seconds later; both steps act only while the
 * receiver's monitoring flag is on. Artwork comes from the metadata bitmaps or, failing those,
 * from a background download applied on the handler thread.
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
import android.view.Display;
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

public class CCingTopMusicInfoPort extends TopView2 implements MediaPlayerInfo, Handler.Callback, View.OnClickListener {

    private final static int LAYOUT_WIDTH = 960;
    private final static int LAYOUT_HEIGHT = 130;

    private Context mContext;

    /**
     * Shared instance; release and removeCCingTopMusicInfoLayout set it to null, so the next
     * getInstance builds a fresh object with whatever context it is given then.
     */
    private static CCingTopMusicInfoPort mInstance;

    private String mMusicTitle = "";
    private String mMusicArtist = "";

    /**
     * Changed only by createView and removeView, so calling removeCCingTopMusicInfoLayout directly
     * leaves it true.
     */
    private boolean isCreated;
    private LayoutInflater mLayoutInflater;
    private RelativeLayout mLayoutCCingTopMusicInfo;
    private WindowManager.LayoutParams mCCingTopMusicInfoParams;
    private RelativeLayout mLayoutTopMusicInfo;

    private static final int SHOW_MUSIC_INFO = 1001;
    private static final int HIDE_MUSIC_INFO = 1002;
    /**
     * Milliseconds between showing the window and the queued HIDE_MUSIC_INFO message.
     */
    private static final int SHOW_MUSIC_INFO_TIME = 5000;
    private Handler mHandler;
    private CircleImageView mImageViewTopMusicAlbumArt;
    private TextView mTextViewTopMusicTitle;
    private TextView mTextViewTopMusicArtist;
    private ImageView mVoiceServiceButton;

    /**
     * Set and cleared only by the broadcast receiver and starts false, so the window is neither
     * shown nor auto-hidden until START_MONITORING_MUSIC_INFO has arrived.
     */
    private boolean mIsMonitoringMusiInfo = false;
    private Bitmap albumImage;
    /**
     * URL of the artwork download whose result is still wanted; null when the current track needs
     * no download.
     */
    private String mAlbumImageUri;

    /**
     * The layout must exist before registering, because registration immediately calls
     * requestUpdateMusicInfo and later callbacks write into the views that
     * addCCingTopMusicInfoLayout creates.
     */
    public void createView() {
        isCreated = true;
        addCCingTopMusicInfoLayout();
        startMediaPlayerController();
    }

    public void removeView() {
        removeCCingTopMusicInfoLayout();
        isCreated = false;
    }

    public interface OnTopMusicInfoListener {
        void onClose();
    }

    private OnTopMusicInfoListener mOnTopMusicInfoListener;

    public void setOnTopMusicInfoListener(OnTopMusicInfoListener listener) {
        mOnTopMusicInfoListener = listener;
    }

    /**
     * Cancelling a pending HIDE_MUSIC_INFO first stops an earlier auto-hide timer from overriding
     * this explicit visibility change.
     */
    public void setVisibility(int visibility) {
        if (mHandler.hasMessages(HIDE_MUSIC_INFO)) {
            mHandler.removeMessages(HIDE_MUSIC_INFO);
        }
        super.setVisibility(mLayoutCCingTopMusicInfo, visibility);
    }

    public boolean isCreated() {
        return isCreated;
    }

    private CCingTopMusicInfoPort(Context context) {
        super(context);
        // Handler(Callback) binds to the looper of the constructing thread, so handleMessage and
        // the posted artwork updates run on that thread.
        mHandler = new Handler(this);
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mIsMonitoringMusiInfo = false;
    }

    private void startMediaPlayerController() {
        // Without an enabled notification listener for this package no callback is registered and
        // no initial track info is loaded.
        if (NotificationManagerCompat.getEnabledListenerPackages(mContext).contains(getContext().getPackageName())) {
            MediaPlayerController.getInstance(mContext).registerCallback(this);
            requestUpdateMusicInfo();
        }
    }

    /**
     * The context is used only when the instance is first created; later calls ignore their
     * argument.
     */
    public static CCingTopMusicInfoPort getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CCingTopMusicInfoPort(context);
        }
        return mInstance;
    }

    /**
     * Drops the layout reference and the singleton without calling the window manager or
     * unregistering callbacks or the receiver.
     */
    public void release() {
        mLayoutCCingTopMusicInfo = null;
        mInstance = null;
    }

    public void removeCCingTopMusicInfoLayout() {
        SmartBoxLog.d("devtag","TopMusicInfo removeCCingTopMusicInfoLayout ");
        // The null check makes repeated calls no-ops; the registration check mirrors the one in
        // startMediaPlayerController.
        if (mLayoutCCingTopMusicInfo != null) {
            getWindowManager().removeView(mLayoutCCingTopMusicInfo);
            if (NotificationManagerCompat.getEnabledListenerPackages(mContext).contains(getContext().getPackageName())) {
                MediaPlayerController.getInstance(mContext).unRegisterCallback(this);
            }
            unregisterBroadcast();
            mLayoutCCingTopMusicInfo = null;
            mInstance = null;
        }
    }

    private void registerBroadcast() {
        SmartBoxLog.d("devtag","TopMusicInfo registerBroadcast");
        IntentFilter intentFilter = new IntentFilter();
        // Plain action strings; any broadcast with these actions sent to this context toggles
        // monitoring.
        intentFilter.addAction("START_MONITORING_MUSIC_INFO");
        intentFilter.addAction("STOP_MONITORING_MUSIC_INFO");
        mContext.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void unregisterBroadcast() {
        SmartBoxLog.d("devtag","TopMusicInfo unregisterBroadcast");
        try {
            mContext.unregisterReceiver(mBroadcastReceiver);
        } catch (IllegalArgumentException ex) {
            // Receiver was already unregistered
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            String action = intent.getAction();
            SmartBoxLog.d("CCingTopMusicInfo]] onReceive :: action = " + action);
            if (action == null) return;

            // These actions only switch the flag; visibility changes wait for the next SHOW or
            // HIDE message.
            if (action.equals("START_MONITORING_MUSIC_INFO")) {
                mIsMonitoringMusiInfo=true;
                SmartBoxLog.d("devtag", "TopMusicInfo onReceive mIsMonitoringMusiInfo : " + mIsMonitoringMusiInfo);
            }
            else if (action.equals("STOP_MONITORING_MUSIC_INFO")) {
                mIsMonitoringMusiInfo=false;
                SmartBoxLog.d("devtag", "TopMusicInfo onReceive mIsMonitoringMusiInfo : " + mIsMonitoringMusiInfo);
            }
        }
    };


    public void addCCingTopMusicInfoLayout() {
        SmartBoxLog.d("devtag","TopMusicInfo addCCingMainMenuLayout ");
        // Guards against adding a second window and registering the receiver twice.
        if (mLayoutCCingTopMusicInfo != null) return;

        // With both portrait scale factors from TopView2 at 0.75 the window is 720 by 97 pixels,
        // since 130 × 0.75 = 97.5 is truncated by the int cast.
        int defaultWidth = (int) (LAYOUT_WIDTH * getPortraitScaleX());
        int defaultHeight = (int) (LAYOUT_HEIGHT * getPortraitScaleY());
        // From Android 8.0 on, overlay windows must use TYPE_APPLICATION_OVERLAY.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // FLAG_NOT_FOCUSABLE keeps key input with the windows underneath while the overlay is
        // shown.
        int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mCCingTopMusicInfoParams = new WindowManager.LayoutParams(defaultWidth, defaultHeight, type, flags, PixelFormat.TRANSLUCENT);
        mCCingTopMusicInfoParams.gravity = Gravity.TOP;

        mLayoutCCingTopMusicInfo = new RelativeLayout(mContext);
        RelativeLayout layout = (RelativeLayout) mLayoutInflater.inflate(R.layout.layout_ccing_top_music_info_port, null);
        initializeView(layout);

        mLayoutCCingTopMusicInfo.addView(resizedView(layout, Configuration.ORIENTATION_PORTRAIT));
        // The window is added hidden and appears only on SHOW_MUSIC_INFO.
        mLayoutCCingTopMusicInfo.setVisibility(View.GONE);

        getWindowManager().addView(mLayoutCCingTopMusicInfo, mCCingTopMusicInfoParams);

        // Registered after the window exists, and unregistered together with its removal.
        registerBroadcast();
    }

    private void initializeView(RelativeLayout layout) {
        initializeVoiceService(layout);
        initializeTopMusicInfo(layout);
    }

    private void initializeVoiceService(RelativeLayout layout) {
        mVoiceServiceButton = (ImageView) layout.findViewById(R.id.button_voice_service);
        // Hidden, so onClick's button branch can only run if something else makes this view
        // visible.
        mVoiceServiceButton.setVisibility(View.GONE);


    }

    private void initializeTopMusicInfo(RelativeLayout layout) {
        mLayoutTopMusicInfo = (RelativeLayout) layout.findViewById(R.id.layout_top_music_info);

        mImageViewTopMusicAlbumArt = (CircleImageView) layout.findViewById(R.id.imageview_top_music_album_art);
        mImageViewTopMusicAlbumArt.setRadius(96);

        mTextViewTopMusicTitle = (TextView) layout.findViewById(R.id.textview_top_music_title);
        mTextViewTopMusicTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A marquee TextView scrolls only while selected, hence setSelected(true) on both labels.
        mTextViewTopMusicTitle.setSelected(true);

        mTextViewTopMusicArtist = (TextView) layout.findViewById(R.id.textview_top_music_artist);
        mTextViewTopMusicArtist.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mTextViewTopMusicArtist.setSelected(true);
    }

    private void setFakeData() {
        mTextViewTopMusicTitle.setText(mMusicTitle);
        mTextViewTopMusicArtist.setText(mMusicArtist);
    }

    private void printMetaData(MediaMetadata metadata) {
        if (metadata == null)
        {
            SmartBoxLog.d("trans", "meta data is null");
            return;
        }

        // Sets the albumImage field, which the next line then passes in.
        getAlbumImageFromMetaData(metadata);

        updateMusicInfo(albumImage, metadata.getString(MediaMetadata.METADATA_KEY_TITLE), metadata.getString(MediaMetadata.METADATA_KEY_ARTIST));
    }

    private void updateMusicInfo(Bitmap albumImage, String title, String artist) {
        SmartBoxLog.d("devtag","TopMusicInfo updateMusicInfo");
        mMusicTitle = title;
        mMusicArtist = artist;

        // A missing bitmap hides the art view instead of showing an empty circle.
        if (albumImage == null)
            mImageViewTopMusicAlbumArt.setVisibility(View.GONE);
        else
            mImageViewTopMusicAlbumArt.setVisibility(View.VISIBLE);
        mImageViewTopMusicAlbumArt.setImageBitmap(albumImage);
        mTextViewTopMusicTitle.setText(mMusicTitle);
        mTextViewTopMusicArtist.setText(mMusicArtist);
    }

    private void requestUpdateMusicInfo() {
        // Stays null when this package is not an enabled notification listener, making the method
        // a no-op.
        MediaMetadata metadata = null;
        if (NotificationManagerCompat.getEnabledListenerPackages(mContext).contains(getContext().getPackageName()))
            metadata = MediaPlayerController.getInstance(mContext).getMediaData();

        if (metadata == null) return;

        // Called only to refresh the views; unlike updateMediaMetaData it never shows the window.
        getAlbumImageFromMetaData(metadata);

        updateMusicInfo(albumImage, metadata.getString(MediaMetadata.METADATA_KEY_TITLE), metadata.getString(MediaMetadata.METADATA_KEY_ARTIST));
    }

    private void getAlbumImageFromMetaData(MediaMetadata metadata) {
        if (metadata == null) {
            SmartBoxLog.d("devtag", " MainActivity requestMusicInfo metadata is null");
            return;
        }
        // Order of preference: album art bitmap, generic art bitmap, album art URI, generic art
        // URI.
        Bitmap bmp = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
        if (bmp == null)
            bmp = metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);

        // Clearing the wanted URL here makes any download still running for an earlier track
        // discard its result.
        mAlbumImageUri = null;
        if (bmp == null) {
            // The views are first updated without art; a download, if started, fills it in later.
            albumImage = null;
            String imageUri = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI);
            String imageartUri = metadata.getString(MediaMetadata.METADATA_KEY_ART_URI);
            SmartBoxLog.d("NotificationService", "imageUri :  " + imageUri);
            SmartBoxLog.d("NotificationService", "imageartUri :  " + imageartUri);
            if (imageUri != null) {
                getBitmapFromUri(imageUri);
            } else if (imageartUri != null) {
                getBitmapFromUri(imageartUri);
            }
        } else {
            albumImage = bmp;
        }
    }

    // Downloads the artwork in the background; the result is shown when it arrives, if the track is still the same.
    private void getBitmapFromUri(final String url) {
        mAlbumImageUri = url;

        Thread imageLoadThread = new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;

                try {
                    URL imageUrl = new URL(url);

                    conn = (HttpURLConnection) imageUrl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();

                    InputStream is = conn.getInputStream();
                    // decodeStream returns null for undecodable data, which leaves the art view
                    // hidden.
                    final Bitmap bmp = BitmapFactory.decodeStream(is);
                    // Views are touched only on the handler's thread, not on this download thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // If track A's download finishes after track B's metadata has replaced
                            // mAlbumImageUri with B's URL or null, the comparison fails and A's
                            // image is dropped.
                            if (url.equals(mAlbumImageUri)) {
                                albumImage = bmp;
                                updateMusicInfo(albumImage, mMusicTitle, mMusicArtist);
                            }
                        }
                    });

                } catch (Exception e) {
                    // A failed connection or read leaves the art view hidden and is only logged.
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        };
        imageLoadThread.start();
    }

    /**
     * Last reported state, used to detect a transition into playing; a null state leaves it
     * unchanged.
     */
    private int previousPlaybackstate = PlaybackState.STATE_NONE;

    private void printPlaybackState(PlaybackState playbackState) {

        if (playbackState == null)
        {
            SmartBoxLog.d("trans", "STATE_NULL");
            return;
        }

        switch (playbackState.getState()) {
            case PlaybackState.STATE_NONE:
                SmartBoxLog.d("devtag", "CCingTopMusicInfo STATE_NONE");
                break;
            case PlaybackState.STATE_STOPPED:
                SmartBoxLog.d("devtag", "CCingTopMusicInfo STATE_STOPPED");
                break;
            case PlaybackState.STATE_PAUSED:
                SmartBoxLog.d("devtag", "CCingTopMusicInfo STATE_PAUSED");
                break;
            case PlaybackState.STATE_PLAYING:
                SmartBoxLog.d("devtag", "CCingTopMusicInfo STATE_PLAYING");
                // Metadata is re-read only on entering PLAYING (for example PAUSED to PLAYING),
                // not on repeated PLAYING reports.
                if (previousPlaybackstate != PlaybackState.STATE_PLAYING)
                    requestUpdateMusicInfo();
                break;
            case PlaybackState.STATE_FAST_FORWARDING:
                SmartBoxLog.d("devtag", "CCingTopMusicInfo STATE_FAST_FORWARDING");
                break;
            case PlaybackState.STATE_REWINDING:
                SmartBoxLog.d("devtag", "CCingTopMusicInfo STATE_REWINDING");
                break;
            case PlaybackState.STATE_BUFFERING:
                SmartBoxLog.d("devtag", "CCingTopMusicInfo STATE_BUFFERING");
                break;
            case PlaybackState.STATE_ERROR:
                SmartBoxLog.d("devtag", "CCingTopMusicInfo STATE_ERROR");
                break;
            case PlaybackState.STATE_CONNECTING:
                SmartBoxLog.d("devtag", "CCingTopMusicInfo STATE_CONNECTING");
                break;
            case PlaybackState.STATE_SKIPPING_TO_PREVIOUS:
                SmartBoxLog.d("devtag", "CCingTopMusicInfo STATE_SKIPPING_TO_PREVIOUS");
                break;
            case PlaybackState.STATE_SKIPPING_TO_NEXT:
                SmartBoxLog.d("devtag", "CCingTopMusicInfo STATE_SKIPPING_TO_NEXT");
                break;
            case PlaybackState.STATE_SKIPPING_TO_QUEUE_ITEM:
                SmartBoxLog.d("devtag", "CCingTopMusicInfo STATE_SKIPPING_TO_QUEUE_ITEM");
                break;
        }

        previousPlaybackstate = playbackState.getState();
    }

    @Override
    public void updateMediaMetaData(MediaMetadata metadata)
    {
        SmartBoxLog.d("devtag","CCingTopMusicInfo updateMediaMetaData~~~~~~~~");
        printMetaData(metadata);
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final int rotation = display.getRotation();
        // Only portrait rotations (0 and 180 degrees) show the window; metadata still updates the
        // views in landscape.
        if ( (rotation == Surface.ROTATION_0) || rotation == Surface.ROTATION_180) {
            mHandler.sendEmptyMessage(SHOW_MUSIC_INFO);
        }
    }

    @Override
    public void updatePlaybackState(PlaybackState playbackState) {
        printPlaybackState(playbackState);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false lets Handler fall through to its own handleMessage, which does nothing
        // by default.
        switch (msg.what) {
            case SHOW_MUSIC_INFO:
                SmartBoxLog.d("devtag", "TopMusicInfo handleMessage SHOW_MUSIC_INFO");
                if (mIsMonitoringMusiInfo) {
                    // setVisibility removes any pending HIDE before this schedules a new one, so
                    // metadata at 0 ms and again at 3000 ms keeps the window visible until 8000
                    // ms.
                    setVisibility(View.VISIBLE);
                    mHandler.sendEmptyMessageDelayed(HIDE_MUSIC_INFO, SHOW_MUSIC_INFO_TIME);
                }
                break;
            case HIDE_MUSIC_INFO:
                SmartBoxLog.d("devtag","TopMusicInfo handleMessage HIDE_MUSIC_INFO");
                // When monitoring has been switched off, the queued hide leaves the window as it
                // is.
                if (mIsMonitoringMusiInfo) {
                    setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Calls onClose on the listener from setOnTopMusicInfoListener, so one must be set before
        // this runs.
        if (view.getId() == R.id.button_voice_service) {
            SmartBoxLog.d("voice_service_button click()");
            startVoiceServiceActivity();
            mOnTopMusicInfoListener.onClose();
        }
    }

    private void startVoiceServiceActivity() {
        Intent intent = new Intent();
        // Starting an activity from the application context, not from an activity, requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.lorrilia.ponincar",
                "com.garrora.ccing.voiceservice.VoiceServiceActivity");
        mContext.getApplicationContext().startActivity(intent);
    }

}
