/*
 * Follows the first active media session visible through the notification-listener component and
 * lets launcher screens control and observe it. Construction reads the active sessions, attaches
 * one MediaController.Callback to the first controller and listens for session changes; each
 * change reruns that choice and moves the callback when the package differs. Metadata and
 * playback-state changes reach every registered MediaPlayerInfo through that callback. Play/pause,
 * next and previous are sent as media-button key broadcasts to the current player's package, and
 * the shared instance lives until the registration count falls to zero.
 */
package com.garrora.ccing.wireless.launcher.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.garrora.ccing.shareddata.SharedDataManager;
import com.garrora.ccing.wireless.launcher.notification.NotificationService;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayerController implements MediaSessionManager.OnActiveSessionsChangedListener {
    private Context mContext;
    private MediaSessionManager mMediaSessionManager;
    private ComponentName mComponentName;
    private List<MediaController> mMediaControllers = new ArrayList<>();
    private List<MediaPlayerInfo> mMediaPlayerList = new ArrayList<>();
    /**
     * The session whose package receives control keys and whose callback feeds the listeners; null
     * until an active session is seen, and again after release.
     */
    private MediaController mCurrentMediaController = null;
    private static MediaPlayerController mInstance;
    /**
     * Static, so it counts registrations across instances and keeps its value after release clears
     * mInstance.
     */
    private static int refCount;

    /**
     * ACTION_NONE is also the fallback of getPlaybackState; next and previous return their action
     * value only when a key was actually sent.
     */
    public static final int ACTION_NONE = -1;
    public static final int ACTION_PLAY = 1;
    public static final int ACTION_PAUSE = 2;
    public static final int ACTION_PREVIOUS = 3;
    public static final int ACTION_NEXT = 4;

    /**
     * Each construction queries the active sessions and adds itself as a session-change listener;
     * calling the public constructor directly bypasses the shared instance.
     */
    public MediaPlayerController(Context context) {
        this.mContext = context;
        initMediaSession(mContext);
    }

    /**
     * Lazily builds the shared instance; the context matters only on the first call after creation
     * or after release.
     */
    public static MediaPlayerController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MediaPlayerController(context);
        }
        return mInstance;
    }

    /**
     * One callback object, attached by the refresh path only to mCurrentMediaController, so
     * listeners hear from the chosen session alone.
     */
    private MediaController.Callback mCallback = new MediaController.Callback() {
        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }


        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            super.onMetadataChanged(metadata);

            for (MediaPlayerInfo mediaPlayerInfo: mMediaPlayerList) {
                mediaPlayerInfo.updateMediaMetaData(metadata);
            }
        }

        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            super.onPlaybackStateChanged(state);
            // A null state is logged as ACTION_NONE but passed to listeners unchanged, so
            // listeners must accept null.
            SmartBoxLog.d("ffbear", "MediaPlayerController :  onPlaybackStateChanged size : " + mMediaPlayerList.size() + "   state : " + (state == null ? ACTION_NONE : state.getState()));
            for (MediaPlayerInfo mediaPlayerInfo: mMediaPlayerList) {
                mediaPlayerInfo.updatePlaybackState(state);
            }
        }
    };

    /**
     * Duplicates are ignored, so refCount rises only for new listeners.
     */
    public void registerCallback(MediaPlayerInfo mediaPlayerInfo) {
        if (mMediaPlayerList.indexOf(mediaPlayerInfo) == -1) {
            mMediaPlayerList.add(mediaPlayerInfo);
            refCount++;
        }
        SmartBoxLog.d("ffbear", " MediaPlayerController registerCallback refCount : " + refCount);
    }

    /**
     * release runs whenever the count is zero or below after the call. Example: register A and B
     * (count 2), unregister A (1), unregister B (0), then release.
     */
    public void unRegisterCallback(MediaPlayerInfo mediaPlayerInfo) {
        if (mMediaPlayerList.indexOf(mediaPlayerInfo) != -1) {
            mMediaPlayerList.remove(mediaPlayerInfo);
            refCount--;
        }
        SmartBoxLog.d("ffbear", " MediaPlayerController unRegisterCallback refCount : " + refCount);
        if (refCount <= 0) {
            release();
        }
    }

    /**
     * Acts only when a controller is attached: it detaches the callback, stops session-change
     * updates and clears the singleton, so the next getInstance builds a fresh instance that
     * rereads active sessions. With no controller attached, the listener and the singleton stay in
     * place.
     */
    public void release() {
        if (mCurrentMediaController != null) {
            mCurrentMediaController.unregisterCallback(mCallback);
            mCurrentMediaController = null;
            mMediaSessionManager.removeOnActiveSessionsChangedListener(mInstance);
            mInstance = null;
        }
    }

    String previousPlayerPackageName = null;

    /**
     * With no attached session it falls back to the package of the ResolveInfo SharedDataManager
     * returns for argument 2, so a player without an active session can still get the key; nothing
     * is sent if that lookup returns null.
     */
    public void playPause() {
        SmartBoxLog.d("ffbear", "MediaController playPause : " + mMediaControllers.size());
        if (mCurrentMediaController != null) {
                controlPlayerEvent(mCurrentMediaController.getPackageName(), KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        } else {
            ResolveInfo info = SharedDataManager.getInstance().getShortcutResolveInfo(mContext, 2);
            if (info != null) {
                SmartBoxLog.d("ffbear", "ResolveInfo packageName : " + info.activityInfo.packageName + " previous : " + previousPlayerPackageName);
                controlPlayerEvent(info.activityInfo.packageName, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            }
        }
    }

    /**
     * Unlike playPause, there is no shortcut fallback: with no session attached nothing is sent
     * and ACTION_NONE is returned.
     */
    public int next() {
        int action = ACTION_NONE;
        if (mCurrentMediaController != null) {
            controlPlayerEvent(mCurrentMediaController.getPackageName(), KeyEvent.KEYCODE_MEDIA_NEXT);
            action = ACTION_NEXT;
        }
        return action;
    }

    public int previous() {
        int action = ACTION_NONE;
        if (mCurrentMediaController != null) {
            controlPlayerEvent(mCurrentMediaController.getPackageName(), KeyEvent.KEYCODE_MEDIA_PREVIOUS);
            action = ACTION_PREVIOUS;
            }

        return action;
    }

    /**
     * Null when no session is attached; otherwise whatever the controller reports, which may
     * itself be null.
     */
    public MediaMetadata getMediaData() {
        if (mCurrentMediaController != null) {
            return mCurrentMediaController.getMetadata();
        }
        return null;
    }

    /**
     * Returns a PlaybackState state value from the current session, or ACTION_NONE (-1) when there
     * is no session or it reports no state.
     */
    public int getPlaybackState() {
        if (mCurrentMediaController != null) {
            if (mCurrentMediaController.getPlaybackState() != null) {
                return mCurrentMediaController.getPlaybackState().getState();
            } else {
                return ACTION_NONE;
            }
        } else {
            return ACTION_NONE;
        }
    }

    /**
     * The system accepts the component for getActiveSessions and the listener only if it is an
     * enabled notification listener. The initial refresh runs before the listener is added, so the
     * current session is picked up even if no change event ever follows.
     */
    private void initMediaSession(Context context) {
        mMediaSessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        mComponentName = new ComponentName(context.getApplicationContext(), NotificationService.class);
        SmartBoxLog.d("ffbear", " initMediaSession " );
        refreshMediacallback(mMediaSessionManager.getActiveSessions(mComponentName));
        mMediaSessionManager.addOnActiveSessionsChangedListener(this, mComponentName);
    }

    private void refreshMediacallback(List<MediaController> newControllers ) {


        // Only the first controller in the list is considered. With no current controller it is
        // adopted; if its package differs from the current one, the callback moves to it; the same
        // package keeps the existing object. An empty list leaves the current controller and its
        // callback untouched.
        MediaController temp = checkMediaController(newControllers);
        SmartBoxLog.d("ffbear", " refreshMediacallback  temp : "+temp);

        if (temp != null) {
            if (mCurrentMediaController == null) {
                if (temp != null) {
                    mCurrentMediaController = temp;
                    mCurrentMediaController.registerCallback(mCallback);
                }
            } else if (!temp.getPackageName().equals(mCurrentMediaController.getPackageName())) {
                mCurrentMediaController.unregisterCallback(mCallback);
                mCurrentMediaController = temp;
                mCurrentMediaController.registerCallback(mCallback);
            }
        }
        printControllers(newControllers);
    }

    /**
     * Returns the first entry, or null when the list is empty; the order the session manager gives
     * decides which player is followed.
     */
    private MediaController checkMediaController(List<MediaController> newControllers) {
        SmartBoxLog.d("ffbear", " checkMediaController  newControllers : "+newControllers);
        if (newControllers.size() > 0) {
            return newControllers.get(0);
        }
        return null;
    }

    private void checkAddMediaController(List<MediaController> newControllers) {
        for (MediaController mediaController: newControllers) {
            boolean isExisted = false;
            for (MediaController oldMediaController: mMediaControllers) {
                SmartBoxLog.d("ffbear", " checkAddMediaController mediaController : " + mediaController.getPackageName() + "  oldMediaController : " + oldMediaController.getPackageName());
                if (oldMediaController.getPackageName().equals(mediaController.getPackageName())) {
                    isExisted = true;
                 }
            }
            if (!isExisted) {
                mMediaControllers.add(mediaController);
                mediaController.registerCallback(mCallback);
            }
        }
    }

    private void checkRemoveMediaController(List<MediaController> newControllers) {
        for (MediaController oldMediaController: mMediaControllers) {
            int index = -1;
            for (MediaController mediaController: newControllers) {
                SmartBoxLog.d("ffbear", " checkRemoveMediaController mediaController : " + mediaController.getPackageName() + "  oldMediaController : " + oldMediaController.getPackageName());
                if (mediaController.getPackageName().equals(oldMediaController.getPackageName())) {
                    index = mMediaControllers.indexOf(oldMediaController);
                }
            }
            if (index != -1) {
                SmartBoxLog.d("ffbear", " checkRemoveMediaController mediaController index : " + index + "  oldMediaController : " + oldMediaController.getPackageName());
                mMediaControllers.get(index).unregisterCallback(mCallback);
                mMediaControllers.remove(index);
            }

        }
    }

    private void clearAllMediacallback() {
        for (MediaController mediaController: mMediaControllers) {
            mediaController.unregisterCallback(mCallback);
        }
        mMediaControllers.clear();
    }

    private void addMediacallbacks(List<MediaController> newControllers) {
        for (MediaController mediaController: newControllers) {
            mediaController.registerCallback(mCallback);
            mMediaControllers.add(mediaController);
        }
    }

    /**
     * Logging only: prints each package in the list and the current one, all dropped while
     * SmartBoxLog's DEBUG flag is off.
     */
    private void printControllers(List<MediaController> newControllers) {

        SmartBoxLog.d("trans", "**************");
        for(MediaController mediaController: newControllers) {
            SmartBoxLog.d("ffbear", "printControllers MediaController : "+mediaController.getPackageName());
        }

        if (mCurrentMediaController != null) {
            SmartBoxLog.d("ffbear", "printControllers mCurrentMediaController : "+ mCurrentMediaController.getPackageName());
        }
    }

    /**
     * Simulates a button press and release: a down KeyEvent stamped now and an up KeyEvent 100 ms
     * later, each sent as an ordered ACTION_MEDIA_BUTTON broadcast restricted to that package. A
     * null package sends nothing.
     */
    private void controlPlayerEvent(String packageName, int keycode) {
        SmartBoxLog.d("ffbear", "MediaController controlPlayerEvent : "+packageName);

        long eventTime = SystemClock.uptimeMillis();

        Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);

        if (packageName != null) {
            downIntent.setPackage(packageName);

            KeyEvent audioDownKeyEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keycode, 0);
            downIntent.putExtra(Intent.EXTRA_KEY_EVENT, audioDownKeyEvent);
            mContext.sendOrderedBroadcast(downIntent, null);


            upIntent.setPackage(packageName);

            KeyEvent audioUpKeyEvent = new KeyEvent(eventTime + 100, eventTime + 100, KeyEvent.ACTION_UP, keycode, 0);
            upIntent.putExtra(Intent.EXTRA_KEY_EVENT, audioUpKeyEvent);
            mContext.sendOrderedBroadcast(upIntent, null);
        }
    }


    @Override
    public void onActiveSessionsChanged(List<MediaController> controllers) {
        SmartBoxLog.d("ffbear", " onActiveSessionsChanged ");
        refreshMediacallback(controllers);
    }
}
