/*
 * Runs the app's long-lived foreground service, which owns the overlay views, screen brightness,
 * media volume and the stored position and on/off flag of the smart-view prevent button. onCreate
 * builds the helpers in a fixed order, then registers every broadcast receiver, so the rest of the
 * app drives this service mainly by sending broadcasts with int or boolean extras. Most view
 * changes are posted to mHandler, so they run on the main looper. The volume read at start-up is
 * restored when the service is destroyed. The notification's exit button ends the service through
 * the same destroy broadcast that its own receiver handles.
 */
package com.garrora.ccing.wireless.service;

import static com.garrora.ccing.wireless.service.util.ProtocolLog.LOGD;
import static com.garrora.ccing.wireless.service.util.ProtocolLog.LOGE;
import static com.garrora.ccing.wireless.service.util.ProtocolLog.LOGI;
import static com.garrora.ccing.wireless.service.util.ProtocolLog.LOGV;
import static com.garrora.ccing.wireless.service.util.ProtocolLog.LOGW;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.garrora.ccing.shareddata.SharedDataManager;
import com.garrora.ccing.wireless.launcher.manager.SkipState;
import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;
import com.garrora.ccing.wireless.launcher.util.WiFiDisplayUtil;
import com.garrora.ccing.wireless.service.manager.ScreenBrightnessManager;
import com.garrora.ccing.wireless.service.manager.StateManager;
import com.garrora.ccing.wireless.service.manager.TopViewManager;
import com.garrora.ccing.wireless.service.ui.OpacityState;
import com.garrora.ccing.wireless.service.ui.ScreenOrientationView;
import com.garrora.ccing.wireless.service.util.BroadcastHandler;
import com.garrora.ccing.wireless.service.util.ScreenUtils;
import com.lorrilia.ponincar.R;

public class ProtocolService extends Service {
    public static final String SERVICE_NAME = "com.garrora.ccing.wireless.service.ProtocolService";

    /**
     * Broadcast actions this service listens for or sends. Most carry their payload in extras
     * named "value", "type", "visible", "state" or "enable", which the receivers in addBroadcast
     * read with defaults.
     */
    public static final String ACTION_SENSOR_LANDSCAPE = "com.garrora.ccing.ACTION_SENSOR_LANDSCAPE";
    public static final String ACTION_SET_VISIBILITY_ALL_QUICK_MENU
            = "com.garrora.ccing.ACTION_SET_VISIBILITY_ALL_QUICK_MENU";
    public static final String ACTION_SET_BRIGHTNESS = "com.garrora.ccing.ACTION_SET_BRIGHTNESS";
    public static final String ACTION_SET_VISIBILITY = "com.garrora.ccing.ACTION_SET_VISIBILITY";
    public static final String ACTION_INITIALIZE_SOUND = "com.garrora.ccing.ACTION_INITIALIZE_SOUND";
    public static final String ACTION_SET_AUTO_DIMMING_STATE =
            "com.garrora.ccing.ACTION_SET_AUTO_DIMMING_STATE";
    public static final String ACTION_SET_VISIBILITY_BACK_BUTTON =
            "com.garrora.ccing.ACTION_SET_VISIBILITY_BACK_BUTTON";
    public static final String ACTION_DESTROY_APPLICATION =
            "com.garrora.ccing.ACTION_DESTROY_APPLICATION";
    public static final String ACTION_SET_QUICK_BUTTON_OPACITY =
            "com.garrora.ccing.ACTION_SET_QUICK_BUTTON_OPACITY";
    public static final String ACTION_SET_LANDSCAPE_MODE =
            "com.garrora.ccing.ACTION_SET_LANDSCAPE_MODE";
    public static final String ACTION_MULTI_DISPLAY_STATE =
            "com.garrora.ccing.ACTION_MULTI_DISPLAY_STATE";
    public static final String ACTION_SET_VISIBILITY_BADGE =
            "com.garrora.ccing.ACTION_SET_VISIBILITY_BADGE";
    public static final String ACTION_UPDATE_FIRMWARE =
            "com.garrora.ccing.ACTION_UPDATE_FIRMWARE";
    public static final String ACTION_OVERLAY_PERMISSION_DISABLED =
            "com.garrora.ccing.ACTION_OVERLAY_PERMISSION_DISABLED";
    public static final String ACTION_MAIN_ACTIVITY_CREATED =
            "com.garrora.ccing.ACTION_MAIN_ACTIVITY_CREATED";

    /**
     * Action and extra names for the smart-view prevent button. Requests come in as broadcasts,
     * and the current on/off flag goes back out under REPONSE_SMARTVIEW_PREVENT_ONOFF with
     * SMARTVIEW_PREVENT_ONOFF_EXTRA.
     */
    public static final String SMARTVIEW_PREVENT_ONOFF_EXTRA = "extra.smartview.prevent";
    public static final String REQUEST_SMARTVIEW_PREVENT_ONOFF = "request.smartview.prevent";
    public static final String REQUEST_SMARTVIEW_MAINACTIVITY_PREVENT_ONOFF
            = "request.mainactivity.smartview.prevent";
    public static final String REPONSE_SMARTVIEW_PREVENT_ONOFF = "reponse.smartview.prevent";
    public static final String SMARTVIEW_PREVENT_BUTTON_SET_LOCATION = "smartview.prevent.location";
    public static final String SMARTVIEW_PREVENT_BUTTON_SET_LOCATION_EXTRA
            = "smartview.prevent.location.extra";
    public static final String SET_SMARTVIEW_PREVENT_ONOFF = "set.smartview.onoff";
    public static final String SET_SMARTVIEW_PREVENT_ONOFF_EXTRA = "set.extra.smartview.onoff";
    public static final String SMARTVIEW_PREVENT_ON = "smartview.prevent.on";
    public static final String SMARTVIEW_PREVENT_ON_EXTRA = "smartview.prevent.on.extra";
    public static final String SMARTVIEW_PREVENT_BUTTON_SETTING_INTERRUPT
            = "msartview.prevent.setting.interrupt";

    /**
     * Values of SMARTVIEW_PREVENT_ON_EXTRA. INVISIBLE (0) is also passed straight to
     * setSmartViewBackground in place of a drawable id, so 0 acts as the "no background" value
     * there.
     */
    public static final int SMARTVIEW_PREVENT_BACKGROUND_INVISIBLE = 0;
    public static final int SMARTVIEW_PREVENT_BACKGROUND_VISIBLE = 1;

    /**
     * Name of the private preferences file, followed by the keys inside it for the prevent
     * button's on/off flag and its saved x and y position.
     */
    private final String SHAREDPREFERENCE_SMARTVIEW_PREVENT = "smartview_prevent";
    private final String SHAREDPREFERENCE_SMARTVIEW_PREVENT_VALUE_ONOFF
            = "smartview_prevent_value_onoff";
    private final String SHAREDPREFERENCE_SMARTVIEW_PREVENT_VALUE_X
            = "smartview_prevent_value_x";
    private final String SHAREDPREFERENCE_SMARTVIEW_PREVENT_VALUE_Y
            = "smartview_prevent_value_y";
    private Connection mConnection;
    private BroadcastHandler mBroadcastHandler;
    private NotificationInformation mNotificationInfo;
    private SharedPreferences mSharedPreferences;

    private TopViewManager mTopViewManager;
    private ScreenOrientationView mScreenOrientationView;
    private ScreenBrightnessManager mScreenBrightnessManager;

    private StateManager mActivityState;
    private TelephonyManager mTelephonyManager;
    private AudioManager mAudioManager;
    /**
     * Music-stream volume captured in initialize, which onCloseApplication restores. -1 marks that
     * no value is pending, so a second restore does nothing.
     */
    private int mOriginVolume = -1;

    /**
     * Last screen size in dp seen by onConfigurationChanged. Because both start at 0, the first
     * configuration change after creation almost always counts as a width change and rebuilds the
     * quick menu.
     */
    private int currentScreenWidthDp = 0;
    private int currentScreenHeightDp = 0;

    /**
     * Message codes for mHandler. Each one sets the visibility of the same five overlay views to a
     * fixed combination.
     */
    private static final int QUICK_MENU_VISIBLE = 11;
    private static final int QUICK_MENU_GONE = 12;
    private static final int QUICK_MENU_GONE_BESDIE_VOICE = 13;

    @Override
    public void onCreate() {
        super.onCreate();
        LOGV("ProtocolService]] onCreate");
        startForeground();
        // initialize must run before registerBroadcast and checkOverlayPermission. Those two use
        // mBroadcastHandler and mNotificationInfo, which are created only inside initialize.
        initialize();
        WiFiDisplayUtil.getWiFiDisplayUtil(this).saveWifiStatus();
        WiFiDisplayUtil.getWiFiDisplayUtil(this).start();
        registerBroadcast();
        // 오버레이 권한 사용을 체크합니다. false 일때 broadcast를 전달합니다.
        checkOverlayPermission();

        registerDisplayListener();
    }

    private boolean shouldStart() {
        if (((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()) {
            return false;
        }

        if (!ScreenUtils.isScreenOn(this)) {
            return false;
        }

        if (((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            return false;
        }

        return true;
    }
    private void handleDisplayAdded() {
        if (!shouldStart()) return ;
        try {
            Intent intent = new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setClassName("com.lorrilia.ponincar", "com.garrora.ccing.wireless.launcher.activity.SplashActivity");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LOGE(e.getStackTrace().toString());
        }
    }
    /**
     * Turns display add and remove events into an ACTION_MULTI_DISPLAY_STATE broadcast whose
     * boolean "state" extra is true on add and false on remove. The displayId is not forwarded.
     */
    DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        private static final String EXTRA_STATE = "state";

        @Override
        public void onDisplayAdded(int displayId) {
            sendBroadcast(new Intent(ACTION_MULTI_DISPLAY_STATE).putExtra(EXTRA_STATE, true));
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            sendBroadcast(new Intent(ACTION_MULTI_DISPLAY_STATE).putExtra(EXTRA_STATE, false));
        }

        @Override
        public void onDisplayChanged(int displayId) {
        }
    };
    /**
     * Passing a null handler makes the callbacks arrive on the looper of the calling thread, which
     * is the main thread when this is called from onCreate.
     */
    private void registerDisplayListener() {
        ((DisplayManager) getSystemService(Context.DISPLAY_SERVICE)).registerDisplayListener(displayListener, null);
    }

    private void unregisterDisplayListener() {
        ((DisplayManager) getSystemService(Context.DISPLAY_SERVICE)).unregisterDisplayListener(displayListener);
    }
    /**
     * Creates the helpers in an order that matters. The preferences must exist before
     * getSmartViewPreventX/Y read them, and the saved button location must reach TopViewManager
     * before createAllView builds the views.
     */
    private void initialize() {
        mConnection = Connection.getInstance(this);
        mBroadcastHandler = new BroadcastHandler(this);
        mSharedPreferences = this.getSharedPreferences(SHAREDPREFERENCE_SMARTVIEW_PREVENT,
                Activity.MODE_PRIVATE);
        mScreenBrightnessManager = ScreenBrightnessManager.getInstance(getApplicationContext());
        mNotificationInfo = new NotificationInformation(this);
        mTopViewManager = new TopViewManager(getApplicationContext());
        // The saved location is read only here. A position stored later through
        // SMARTVIEW_PREVENT_BUTTON_SET_LOCATION is applied the next time the service initializes.
        mTopViewManager.setSmartViewPreventButtonLocation(
                getSmartViewPreventX(), getSmartViewPreventY());
        mTopViewManager.createAllView();
        mActivityState = new StateManager(this);
        mActivityState.setOnChangedOrientationListener(new StateManager.OnChangedOrientationListener() {
            @Override
            public void onChangedOrientation(int orientation) {
            }
        });
        LOGW("ProtocolService]] isAliveThread = " + mActivityState.isAliveThread());
        // Starts the state thread only if it is not already running, so a new service instance
        // does not start it twice.
        if (mActivityState.isAliveThread() == false) {
            mActivityState.start();
        }
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Remembers the user's music volume before initializeSound can raise it to the maximum.
        mOriginVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        LOGD("ProtocolService]] volume " + mOriginVolume);

    }

    /**
     * Sends ACTION_OVERLAY_PERMISSION_DISABLED only when getIsPermission reports false, then sets
     * the flag to true on the same object.
     */
    private void checkOverlayPermission() {
        if (mNotificationInfo != null && mNotificationInfo.getIsPermission() == false) {
            sendBroadcast(new Intent(ACTION_OVERLAY_PERMISSION_DISABLED));
            mNotificationInfo.setPermission(true);
        }
    }

    /**
     * commit writes to disk synchronously on the calling thread. The value is read back through
     * getSmartViewPreventOnOff whenever a request receiver replies.
     */
    public void setSmartViewPreventOnOff(boolean onoff) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.putBoolean(SHAREDPREFERENCE_SMARTVIEW_PREVENT_VALUE_ONOFF, onoff);
        editor.commit();
    }

    /**
     * Stores the prevent button's position in pixels, as sent in the int array of the location
     * broadcast.
     */
    public void setSmartViewPreventXY(int x, int y) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.putInt(SHAREDPREFERENCE_SMARTVIEW_PREVENT_VALUE_X, x);
        editor.commit();
        editor.putInt(SHAREDPREFERENCE_SMARTVIEW_PREVENT_VALUE_Y, y);
        editor.commit();
    }

    /**
     * Returns false when nothing has been stored yet, so the prevent button starts hidden on a
     * fresh install.
     */
    public boolean getSmartViewPreventOnOff() {
        return mSharedPreferences.getBoolean(SHAREDPREFERENCE_SMARTVIEW_PREVENT_VALUE_ONOFF, false);
    }

    /**
     * Default x of the prevent button, scaled from the longer side of the default display, so it
     * does not depend on the current orientation. A position saved in preferences always overrides
     * it.
     */
    private int getSmartViewPreventX() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Point disp = new Point();
        int x = 0;
        wm.getDefaultDisplay().getSize(disp);
        if(disp.x > disp.y){
            x = disp.x;
        }else{
            x = disp.y;
        }

        // x * 1425 is computed in int and then divided as a float. For a longer side of 1920 this
        // gives 2736000 / 1600 = 1710.0, truncated to 1710. The product overflows only for sizes
        // far beyond real displays.
        int defaultX = (int) (x * 1425 / 1600f);

        // && binds tighter than ||, so the SDK check applies only to the second model prefix. The
        // first prefix takes this branch on any SDK. With a 1920 side, 1920 * 7 / 1600 = 8.4,
        // which gives 8, near the left edge.
        if (android.os.Build.MODEL.startsWith("SM-N920") || android.os.Build.MODEL.startsWith("SM-G930")
                && android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            defaultX = (int) (x * 7 / 1600f);
        }
        // Returns the saved x if present, otherwise the computed default.
        return mSharedPreferences.getInt(SHAREDPREFERENCE_SMARTVIEW_PREVENT_VALUE_X, defaultX);
    }

    /**
     * Default y of the prevent button, scaled from the shorter side of the display, with per-model
     * overrides. As with x, a saved value wins.
     */
    private int getSmartViewPreventY() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Point disp = new Point();
        int y = 0;
        wm.getDefaultDisplay().getSize(disp);
        if(disp.x > disp.y){
            y = disp.y;
        }else{
            y = disp.x;
        }
        // For a shorter side of 1080: 1080 * 280 / 960 = 315. The overrides below give 1080 * 153
        // / 960 = 172.125, truncated to 172, and 1080 * 180 / 960 = 202.5, truncated to 202.
        int defaultY = (int) (y * 280 / 960f);
        if (android.os.Build.MODEL.startsWith("SM-N920")) {
            defaultY = (int) (y * 153 / 960f);
        } else if (android.os.Build.MODEL.startsWith("SM-G930")
                && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            defaultY = (int) (y * 180 / 960f);
        }
        return mSharedPreferences.getInt(SHAREDPREFERENCE_SMARTVIEW_PREVENT_VALUE_Y, defaultY);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        SmartBoxLog.e("16:9", "============1111111111========================");
        SmartBoxLog.d("16:9", "newConfig.orientation = "
                + newConfig.orientation);
        SmartBoxLog.d("16:9", "newConfig.screenWidthDp = "
                + newConfig.screenWidthDp + " / screenHeightDp = "
                + newConfig.screenHeightDp);

        SmartBoxLog.d("16:9", " / currentScreenWidthDp = "
                + currentScreenWidthDp + " / currentScreenHeightDp = "
                + currentScreenHeightDp);

        SmartBoxLog.e("16:9", "============2222222222222========================");
        // The width branch also stores the height, so a rotation followed by a height-only change
        // is still compared against fresh values.
        if (currentScreenWidthDp != newConfig.screenWidthDp) {
            SmartBoxLog.e("16:9", "============33333333333========================");
            // Width 값이 변하였다. 가로 세로가 바뀌었으니 퀵버튼레이아웃/왕관/뱃지들의 위치를 위치변경 시킨다.
            currentScreenWidthDp = newConfig.screenWidthDp ;
            currentScreenHeightDp = newConfig.screenHeightDp ;

            if(mTopViewManager != null) {
                mTopViewManager.removeQuickMenuAndTopMusicInfo();
                mTopViewManager.createQuickMenuAndTopMusicInfo();
            }
        } else if(currentScreenHeightDp != newConfig.screenHeightDp) {
            // Reached only when the width is unchanged. If neither dimension changed, no views are
            // rebuilt.
            SmartBoxLog.e("16:9", "============44444444444444444========================");
            // Width 값은 그대로이고, Height 값이 변하였다.
            currentScreenHeightDp = newConfig.screenHeightDp ;

            if(mTopViewManager != null) {
                mTopViewManager.removeQuickMenuAndTopMusicInfo();
                mTopViewManager.createQuickMenuAndTopMusicInfo();
            }

        }
    }

    /**
     * Builds a custom-layout notification and promotes the service to the foreground. Its exit
     * button fires ACTION_DESTROY_APPLICATION, which the receiver in addBroadcast turns into
     * stopSelf.
     */
    private void startForeground() {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1,
                new Intent(ACTION_DESTROY_APPLICATION), PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews remoteView = new RemoteViews(getPackageName(),
                R.layout.layout_notification);
        remoteView.setImageViewResource(R.id.noti_icon, R.drawable.noti_ico);
        remoteView.setTextViewText(R.id.noti_title,
                getResources().getString(R.string.service_name));
        remoteView.setTextViewText(R.id.noti_text,
                getResources().getString(R.string.notification_ticker));
        // Request code 1 with FLAG_UPDATE_CURRENT means repeated calls reuse and update a single
        // PendingIntent rather than creating another.
        remoteView.setOnClickPendingIntent(R.id.noti_exit, pendingIntent);
        Notification.Builder builder;
        builder = new Notification.Builder(getApplicationContext());
        builder.setSmallIcon(R.drawable.ccing_icon);
        builder.setTicker(getString(R.string.notification_ticker));
        builder.setWhen(System.currentTimeMillis());
        builder.setContentText(getResources().getString(R.string.notification_ticker));
        builder.setContentTitle(getResources().getString(R.string.service_name));
        builder.setContent(remoteView);
        Notification notification = builder.build();
        // The app's uid is used as the notification id, and startForeground does not accept an id
        // of 0.
        startForeground(getApplicationInfo().uid, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOGD("ProtocolService]] onDestroy ::");
        WiFiDisplayUtil.getWiFiDisplayUtil(this).stop();
        // Because this runs first, the ACTION_DESTROY_APPLICATION broadcast sent in
        // onCloseApplication goes out after this service's own receivers are removed.
        unregisterBroadcast();
        SkipState.getInstance().release();
        onCloseApplication();
        stopForeground(true);
        unregisterDisplayListener();
    }

    /**
     * Releases each helper and nulls most of them, so the null checks in receivers and handler
     * callbacks skip work after shutdown. It also announces shutdown to the rest of the app and
     * puts the music volume back.
     */
    private void onCloseApplication() {
        LOGE("ProtocolService]] onCloseApplication ::");
        mConnection.release();
        sendBroadcast(new Intent(ACTION_DESTROY_APPLICATION));
        LOGE("ProtocolService]] onCloseApplication :: mNotificationInfo = " + mNotificationInfo);
        if (mNotificationInfo != null) {
            mNotificationInfo.release();
            mNotificationInfo = null;
        }
        LOGE("ProtocolService]] onCloseApplication :: mScreenBrightnessManager = "
                + mScreenBrightnessManager);
        if (mScreenBrightnessManager != null) {
            mScreenBrightnessManager.release();
            mScreenBrightnessManager = null;
        }
        LOGE("ProtocolService]] onCloseApplication :: mActivityState = " + mActivityState);
        // mActivityState is stopped but not set to null. mScreenOrientationView below is likewise
        // kept after its layout is removed.
        if (mActivityState != null) {
            mActivityState.stop();
        }
        LOGE("ProtocolService]] onCloseApplication :: mTopViewManager = " + mTopViewManager);
        if (mTopViewManager != null) {
            mTopViewManager.removeAllView();
            mTopViewManager = null;
        }
        LOGE("ProtocolService]] onCloseApplication :: mScreenOrientationView = "
                + mScreenOrientationView);
        if (mScreenOrientationView != null) {
            mScreenOrientationView.removeOrientationLayout();
        }

        LOGD("ProtocolService]] restore volume " + mOriginVolume);
        // Flag 0 restores the volume without showing the system volume UI. Resetting to -1 keeps a
        // repeated close from restoring it again.
        if (mOriginVolume != -1) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOriginVolume, 0);
            mOriginVolume = -1;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LOGV("ProtocolService]] onBind :: ");
        return null;
    }

    public void onRebind(Intent intent) {
        LOGV("ProtocolService]] onRebind :: ");
        super.onRebind(intent);
    }

    public boolean onUnbind(Intent intent) {
        LOGV("ProtocolService]] onUnbind :: ");
        return super.onUnbind(intent);
    }

    /**
     * Created with no explicit Looper, so it binds to the looper of the thread that constructs the
     * service, the main thread for a Service. Every view change posted here therefore runs on the
     * UI thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case QUICK_MENU_VISIBLE:
                    if (mTopViewManager != null) {
                        mTopViewManager
                                .setVisibility(TopViewManager.TYPE_BACK_BUTTON, View.VISIBLE);
                        mTopViewManager.setVisibility(TopViewManager.TYPE_MUSIC_CONTROLLER,
                                View.VISIBLE);
                        mTopViewManager.setVisibility(TopViewManager.TYPE_QUICK_BUTTON, View.VISIBLE);
                        mTopViewManager.setVisibility(TopViewManager.TYPE_SPEECH_BUTTON, View.VISIBLE);
                        mTopViewManager.setVisibility(TopViewManager.TYPE_GUIDE_VIEW, View.VISIBLE);
                    }
                    break;

                // Hides the back button, music controller, quick button and guide view, but keeps
                // the speech button visible.
                case QUICK_MENU_GONE_BESDIE_VOICE:
                    if (mTopViewManager != null) {
                        mTopViewManager.setVisibility(TopViewManager.TYPE_BACK_BUTTON, View.GONE);
                        mTopViewManager
                                .setVisibility(TopViewManager.TYPE_MUSIC_CONTROLLER, View.GONE);
                        mTopViewManager.setVisibility(TopViewManager.TYPE_QUICK_BUTTON, View.GONE);
                        mTopViewManager.setVisibility(TopViewManager.TYPE_SPEECH_BUTTON, View.VISIBLE);
                        mTopViewManager.setVisibility(TopViewManager.TYPE_GUIDE_VIEW, View.GONE);
                    }
                    break;

                case QUICK_MENU_GONE:
                    if (mTopViewManager != null) {
                        mTopViewManager.setVisibility(TopViewManager.TYPE_BACK_BUTTON, View.GONE);
                        mTopViewManager
                                .setVisibility(TopViewManager.TYPE_MUSIC_CONTROLLER, View.GONE);
                        mTopViewManager.setVisibility(TopViewManager.TYPE_QUICK_BUTTON, View.GONE);
                        mTopViewManager.setVisibility(TopViewManager.TYPE_SPEECH_BUTTON, View.GONE);
                        mTopViewManager.setVisibility(TopViewManager.TYPE_GUIDE_VIEW, View.GONE);
                    }
                    break;
            }

            // Returning false also lets Handler.handleMessage run after this callback.
            return false;
        }
    });

    /**
     * Both branches post to the main looper and check for null when they run, because
     * mScreenOrientationView is created only after the first ACTION_SENSOR_LANDSCAPE broadcast.
     */
    private void setLandscapeMode(boolean enable) {
        LOGD("setLandscapeMode=>" + enable);
        if (enable) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mScreenOrientationView != null) {
                        mScreenOrientationView.updateOrinetationLayout(true);
                    }
                }
            });
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mScreenOrientationView != null) {
                        mScreenOrientationView.updateOrinetationLayout(false);
                    }
                }
            });
        }
    }

    /**
     * Brightening always applies. Darkening is skipped unless the phone is idle, so the screen is
     * not dimmed while a call is ringing or active.
     */
    private void setBrightness(boolean enable) {
        LOGI("ProtocolService]] setBrightness::" + enable);

        if (enable) {
            if (mScreenBrightnessManager != null) {
                mScreenBrightnessManager.setScreenBrightness();
            }
        } else {
            if (mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                if (mScreenBrightnessManager != null) {
                    mScreenBrightnessManager.setScreenDarkness();
                }
            }
        }
    }

    /**
     * Picks the auto-dimming mode from the shared display settings, and the backlight setting
     * takes precedence. Backlight on gives always-bright. Otherwise auto-brightness on gives
     * TYPE_SMARTPHONE_INPUT_2, and off gives TYPE_DARKNESS. Called only after
     * ACTION_SENSOR_LANDSCAPE has created mScreenOrientationView.
     */
    private void setAutoDimmingAndBacklight() {
        boolean isAutoBrightness
                = SharedDataManager.getInstance().getDisplayAutoBrightness(getApplicationContext());
        boolean isBacklight
                = SharedDataManager.getInstance().getDisplayBacklight(getApplicationContext());
        if (isBacklight) {
            mScreenOrientationView.setAutoDimmingEnable(ScreenOrientationView.TYPE_ALWAYS_BRIGHTNESS);
        } else {
            if (isAutoBrightness) {
                mScreenOrientationView.setAutoDimmingEnable(ScreenOrientationView.TYPE_SMARTPHONE_INPUT_2);
            } else if (!isAutoBrightness) {
                mScreenOrientationView.setAutoDimmingEnable(ScreenOrientationView.TYPE_DARKNESS);
            }
        }
    }

    /**
     * Shows are delayed by 1000 ms, and any show still pending is cancelled on every call. So
     * VISIBLE followed by GONE within a second leaves the menu hidden, and two VISIBLE calls
     * restart the delay. Values other than VISIBLE and GONE only cancel a pending show.
     */
    private void setVisibilityAllQuickMenu(int visibility) {
        LOGW("ProtocolService]] setVisibilityAllQuickMenu :: visibility = " + visibility);

        if (mHandler.hasMessages(QUICK_MENU_VISIBLE)) {
            mHandler.removeMessages(QUICK_MENU_VISIBLE);
        }

        if (visibility == View.VISIBLE) {
            mHandler.sendEmptyMessageDelayed(QUICK_MENU_VISIBLE, 1000);
        } else if (visibility == View.GONE) {
            // A hide is sent without delay. A hide that is already queued is not cancelled by a
            // later call.
            mHandler.sendEmptyMessage(QUICK_MENU_GONE);
        }
    }

    /**
     * The visibility parameter is final so the anonymous Runnable can capture it. The change is
     * applied later on the main looper.
     */
    private void setVisibilityBackButton(final int visibility) {
        LOGW("ProtocolService]] setVisibilityBackButton :: visibility = " + visibility);

        mHandler.post(new Runnable() {
            @Override public void run() {
                if(mTopViewManager != null) {
                    mTopViewManager.setVisibility(TopViewManager.TYPE_BACK_BUTTON, visibility);
                }
            }
        });
    }

    /**
     * Applies the requested dimming state only when enable is true. enable=false leaves the
     * current state as it is.
     */
    private void setAutoDimmingState(int state, boolean enable) {
        LOGW("ProtocolService]] setAutoDimmingState :: state = " + state);
        LOGW("ProtocolService]] setAutoDimmingState :: enable = " + enable);

        if (enable) {
            if (mScreenOrientationView != null) {
                mScreenOrientationView.setAutoDimmingEnable(state);
            }
        }
    }

    /**
     * Sets the music stream to its maximum without showing UI. The level saved in mOriginVolume is
     * restored when the service closes.
     */
    private void initializeSound() {
        if (mAudioManager != null) {
            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            SmartBoxLog.i("#s#s", "initializeSound :: maxVolume = " + maxVolume);

            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
        }
    }

    /**
     * Passes any overlay type and visibility straight through. Both ACTION_SET_VISIBILITY and
     * ACTION_SET_VISIBILITY_BADGE end up here.
     */
    private void setCCingLayoutSetVisibility(int type, int visibility) {
        if(mTopViewManager != null) {
            mTopViewManager.setVisibility(type, visibility);
        }
    }

    /**
     * The new step is stored in the OpacityState singleton before the refresh is posted, so
     * refreshQuickButtonAlpha reads the updated value on the main looper.
     */
    private void setQuickButtonOpacity(final int opacity) {
        OpacityState.getInstance(getApplicationContext()).setStep(opacity);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mTopViewManager != null) {
                    mTopViewManager.refreshQuickButtonAlpha();
                }
            }
        });
    }

    /**
     * Maps each action to a handler on mBroadcastHandler. It must run before register() in
     * registerBroadcast so that all of these actions are included.
     */
    private void addBroadcast() {
        // Replies with the stored on/off flag, resets the prevent button's background and shows or
        // hides the button to match the flag. Unlike the main-activity variant below, it passes
        // true to setSmartViewButtonTouchListener.
        mBroadcastHandler.addReceiver(REQUEST_SMARTVIEW_PREVENT_ONOFF,
                new BroadcastHandler.Receiver() {
                    @Override
                    public void handle(Intent i) {

                        Intent intent = new Intent(REPONSE_SMARTVIEW_PREVENT_ONOFF);
                        intent.putExtra(SMARTVIEW_PREVENT_ONOFF_EXTRA, getSmartViewPreventOnOff());
                        sendBroadcast(intent);
                        if (mTopViewManager != null) {
                            mTopViewManager.setSmartViewButtonTouchListener(true);
                            mTopViewManager.setSmartViewBackground(SMARTVIEW_PREVENT_BACKGROUND_INVISIBLE);
                            mTopViewManager.setSmartViewVisible(getSmartViewPreventOnOff());
                        }
                        SmartBoxLog
                                .d("SmartViewLog", "REQUEST_SMARTVIEW_PREVENT_ONOFF return  onoff ::: "
                                        + getSmartViewPreventOnOff());
                    }
                });

        //prevent 화면 실행시 위치 이동 불가 상태로 변경 및 화면 mode 변경 silent
        mBroadcastHandler.addReceiver(REQUEST_SMARTVIEW_MAINACTIVITY_PREVENT_ONOFF,
                new BroadcastHandler.Receiver() {
                    @Override
                    public void handle(Intent i) {

                        Intent intent = new Intent(REPONSE_SMARTVIEW_PREVENT_ONOFF);
                        intent.putExtra(SMARTVIEW_PREVENT_ONOFF_EXTRA, getSmartViewPreventOnOff());
                        sendBroadcast(intent);
                        if (mTopViewManager != null) {
                            mTopViewManager.setSmartViewButtonTouchListener(false);
                            mTopViewManager.setSmartViewBackground(SMARTVIEW_PREVENT_BACKGROUND_INVISIBLE);
                            mTopViewManager.setSmartViewVisible(getSmartViewPreventOnOff());
                        }
                        SmartBoxLog
                                .d("SmartViewLog",
                                        "REQUEST_SMARTVIEW_MAINACTIVITY_PREVENT_ONOFF return  onoff ::: "
                                                + getSmartViewPreventOnOff());
                    }
                });

        mBroadcastHandler.addReceiver(SMARTVIEW_PREVENT_BUTTON_SET_LOCATION,
                new BroadcastHandler.Receiver() {
                    @Override
                    public void handle(Intent i) {
                        // 버튼 위치(x, y)를 저장한다
                        int[] location = i.getIntArrayExtra(SMARTVIEW_PREVENT_BUTTON_SET_LOCATION_EXTRA);
                        // The array is read as {x, y} and must hold at least two ints. A missing
                        // extra is ignored.
                        if (location != null) {
                            setSmartViewPreventXY(location[0], location[1]);
                        }
                    }
                });

        mBroadcastHandler.addReceiver(SET_SMARTVIEW_PREVENT_ONOFF,
                new BroadcastHandler.Receiver() {
                    @Override
                    public void handle(Intent i) {
                        //감지가 감지되면 OnOff값을 변경해준다
                        boolean onoff = i.getBooleanExtra(SET_SMARTVIEW_PREVENT_ONOFF_EXTRA,
                                false);
                        SmartBoxLog.d("SmartViewLog", "SET_SMARTVIEW_PREVENT_ONOFF ::: " + onoff);
                        // Only the stored flag changes here. The button's visibility is updated on
                        // the next REQUEST_SMARTVIEW_PREVENT_ONOFF or main-activity request.
                        setSmartViewPreventOnOff(onoff);
                    }
                });

        mBroadcastHandler.addReceiver(SMARTVIEW_PREVENT_ON,
                new BroadcastHandler.Receiver() {
                    @Override
                    public void handle(Intent i) {
                        int createOrDestroy = i.getIntExtra(SMARTVIEW_PREVENT_ON_EXTRA,
                                SMARTVIEW_PREVENT_BACKGROUND_INVISIBLE);
                        SmartBoxLog.d("SmartViewLog",
                                "SMARTVIEW_PREVENT_ON createOrDestroy ::: " + createOrDestroy);
                        // Only VISIBLE (1) shows the drawable. Any other value, including a
                        // missing extra that defaults to 0, clears the background.
                        if (createOrDestroy == SMARTVIEW_PREVENT_BACKGROUND_VISIBLE) {
                            //add 화면            
                            mTopViewManager.setSmartViewBackground(R.drawable.img_smartview);
                        } else {
                            //remove 화면
                            mTopViewManager.setSmartViewBackground(SMARTVIEW_PREVENT_BACKGROUND_INVISIBLE);

                        }
                    }
                });

        mBroadcastHandler.addReceiver(SMARTVIEW_PREVENT_BUTTON_SETTING_INTERRUPT,
                new BroadcastHandler.Receiver() {
                    @Override
                    public void handle(Intent i) {
                        // Hides the button without touching the stored on/off flag, so a later
                        // request shows it again if the flag is still on.
                        if (mTopViewManager != null) {
                            mTopViewManager.setSmartViewVisible(false);
                        }
                    }
                });

        mBroadcastHandler.addReceiver(ACTION_DESTROY_APPLICATION,
                new BroadcastHandler.Receiver() {
                    @Override
                    public void handle(Intent i) {
                        // stopSelf leads to onDestroy, where receivers are unregistered and
                        // onCloseApplication runs.
                        stopSelf();
                    }
                });

        mBroadcastHandler.addReceiver(SkipState.ACTION_SKIP_STATE,
                new BroadcastHandler.Receiver() {
                    @Override
                    public void handle(Intent i) {
                        boolean enable = i.getBooleanExtra(SkipState.EXTRA_SKIP_STATE, false);
                        // Stores the skip flag that the ACTION_SENSOR_LANDSCAPE handler checks
                        // before it reapplies the auto-dimming settings.
                        SkipState.getInstance().setSkipState(enable);
                    }
                });

        mBroadcastHandler.addReceiver(ACTION_SENSOR_LANDSCAPE,
                new BroadcastHandler.Receiver() {
                    @Override
                    public void handle(Intent intent) {
                        // Creates the orientation layout once, on the first broadcast.
                        // setLandscapeMode and setAutoDimmingState do nothing until this has
                        // happened.
                        if (mScreenOrientationView == null) {
                            mScreenOrientationView = new ScreenOrientationView(ProtocolService.this);
                            mScreenOrientationView.makeOrientationLayout();
                        }
                        // When skip is set, the current dimming mode is left as it is instead of
                        // being reset from the shared settings.
                        if (SkipState.getInstance().getSkipState() == false) {
                            setAutoDimmingAndBacklight();
                        }
                    }
                });

        mBroadcastHandler.addReceiver(ACTION_SET_VISIBILITY_ALL_QUICK_MENU,
                new BroadcastHandler.Receiver() {
                    @Override
                    public void handle(Intent i) {
                        // A missing "value" extra defaults to GONE, which hides the quick menu at
                        // once.
                        setVisibilityAllQuickMenu(i.getIntExtra("value", View.GONE));
                    }
                });

        mBroadcastHandler.addReceiver(ACTION_SET_BRIGHTNESS,
                new BroadcastHandler.Receiver() {
                    @Override
                    public void handle(Intent i) {
                        setBrightness(i.getBooleanExtra("value", false));
                    }
                });

        mBroadcastHandler.addReceiver(ACTION_SET_VISIBILITY,
                new BroadcastHandler.Receiver() {
                    @Override
                    public void handle(Intent i) {
                        // Without extras, this action targets the main-menu view and makes it
                        // visible. The badge action below defaults to the badge view instead.
                        setCCingLayoutSetVisibility(i.getIntExtra("type", TopViewManager.CCING_VIEW_TYPE_MAIN_MENU),
                                i.getIntExtra("visible", View.VISIBLE));
                    }
                });

        mBroadcastHandler.addReceiver(ACTION_INITIALIZE_SOUND,
                new BroadcastHandler.Receiver() {
                    @Override
                    public void handle(Intent i) {
                        initializeSound();
                    }
                });

        mBroadcastHandler.addReceiver(ACTION_SET_AUTO_DIMMING_STATE,
                new BroadcastHandler.Receiver() {
                    @Override
                    public void handle(Intent i) {
                        // A missing "enable" extra defaults to false, which makes the call a
                        // no-op.
                        setAutoDimmingState(i.getIntExtra("state", ScreenOrientationView.TYPE_DARKNESS),
                                i.getBooleanExtra("enable", false));
                    }
                });

        mBroadcastHandler.addReceiver(ACTION_SET_VISIBILITY_BACK_BUTTON,
                new BroadcastHandler.Receiver() {
                    @Override
                    public void handle(Intent i) {
                        setVisibilityBackButton(i.getIntExtra("value", View.GONE));
                    }
                });

        mBroadcastHandler.addReceiver(ACTION_SET_QUICK_BUTTON_OPACITY,
                new BroadcastHandler.Receiver() {
                    @Override
                    public void handle(Intent i) {
                        // A missing "value" extra defaults to OpacityState.STEP1.
                        setQuickButtonOpacity(i.getIntExtra("value", OpacityState.STEP1));
                    }
                });

        mBroadcastHandler.addReceiver(ACTION_SET_LANDSCAPE_MODE,
                new BroadcastHandler.Receiver() {
                    @Override
                    public void handle(Intent i) {
                        setLandscapeMode(i.getBooleanExtra("value", false));
                    }
                });
        // Idle darkens the screen only when ScreenUtils reports multiple displays. Ringing and
        // off-hook always brighten it so the call can be seen. Any other state string is ignored.
        mBroadcastHandler.addReceiver(TelephonyManager.ACTION_PHONE_STATE_CHANGED,
                new BroadcastHandler.Receiver() {
                    @Override
                    public void handle(Intent i) {
                        String call_state = i
                                .getStringExtra(TelephonyManager.EXTRA_STATE);
                        if (TelephonyManager.EXTRA_STATE_IDLE.equals(call_state)) {
                            // 대기 상태            
                            if (ScreenUtils.isMultiDisplay(ProtocolService.this)) {
                                mScreenBrightnessManager.setScreenDarkness();
                            }
                        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(call_state)) {
                            // 전화 왔을 때            
                            mScreenBrightnessManager.setScreenBrightness();
                        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(call_state)) {
                            // 전화 받았을 때            
                            mScreenBrightnessManager.setScreenBrightness();
                        }
                    }
                });
        mBroadcastHandler.addReceiver(ACTION_SET_VISIBILITY_BADGE,
                new BroadcastHandler.Receiver() {
                    @Override
                    public void handle(Intent i) {
                        // Same as ACTION_SET_VISIBILITY, except the default type is the badge
                        // view.
                        setCCingLayoutSetVisibility(i.getIntExtra("type", TopViewManager.CCING_VIEW_TYPE_BADGE),
                                i.getIntExtra("visible", View.VISIBLE));
                    }
                });

        mBroadcastHandler.addReceiver(ACTION_MAIN_ACTIVITY_CREATED,
                new BroadcastHandler.Receiver() {
                    @Override
                    public void handle(Intent i) {
                        // Each broadcast installs a listener on mActivityState. When it reports
                        // the default launcher in front, the main activity is brought up again.
                        mActivityState.setOnFrontDefaltLauncherListener(new StateManager.OnFrontDefaltLauncherListener() {
                            @Override
                            public void onFrontDefaltLauncherListener(String defaultLauncher, String currentFrontPackage) {
                                LOGE("[trans] Launcher active defaultLauncher=" + defaultLauncher + " / currentFrontPackage=" + currentFrontPackage);
                                // CCing MainActivity를 실행한다
                                startCCingMainActivity();
                            }
                        });
                    }
                });
    }

    /**
     * Receivers are added before register() is called.
     */
    private void registerBroadcast() {
        addBroadcast();
        mBroadcastHandler.register();
    }

    private void unregisterBroadcast() {
        mBroadcastHandler.unRegister();
    }

    /**
     * Starts the launcher's main activity with the skip flag cleared and the NEW_START extra set
     * to false.
     */
    private void startCCingMainActivity() {
        Intent i = new Intent();
        // NEW_TASK is required to start an activity from a Service context. SINGLE_TOP reuses the
        // instance already on top of its task instead of stacking another.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra(SkipState.EXTRA_SKIP_STATE, false);
        i.putExtra("com.garrora.ccing.MainActivity.NEW_START", false);
        i.setClassName("com.lorrilia.ponincar", "com.garrora.ccing.wireless.launcher.activity.MainActivity");
        startActivity(i);
    }
}
