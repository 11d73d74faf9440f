/*
 * Runs the launch screen: it sizes the display, starts a sound and a logo animation, checks
 * permissions, starts the protocol service and warms the contact and app caches. Three broadcast
 * receivers are registered in onCreate and unregistered in onDestroy, so every register call has a
 * matching unregister. Scenario broadcasts open the system cast settings with request code 1005,
 * and later close them through finishActivity with the same code. Once a scenario completes, the
 * activity waits two seconds, launches MainActivity and finishes. Every close path goes through
 * closeLauncher, which sends the destroy-application broadcast that this activity's own protocol
 * receiver also hears.
 */
package com.garrora.ccing.wireless.launcher.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.SoundPool;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrora.ccing.shareddata.SharedDataManager;
import com.garrora.ccing.shareddata.SharedDataProvider;
import com.garrora.ccing.view.LogoAnimationView;
import com.garrora.ccing.view.PermissionDialog;
import com.garrora.ccing.wireless.launcher.manager.CCingAppInfoCache;
import com.garrora.ccing.wireless.launcher.manager.ContactCache;
import com.garrora.ccing.wireless.launcher.manager.SkipState;
import com.garrora.ccing.wireless.launcher.manager.SoundPoolManager;
import com.garrora.ccing.wireless.launcher.util.BackPressCloseHandler;
import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;
import com.garrora.ccing.wireless.launcher.util.WiFiDisplayUtil;
import com.garrora.ccing.wireless.service.util.DeviceUtils;
import com.garrora.ccing.wireless.service.util.ServiceUtils;
import com.lorrilia.ponincar.R;

import java.util.List;
import java.util.Set;

/**
 * The sound-load callback only logs its arguments; onClick handles the four buttons wired in
 * initWidget.
 */
public class SplashActivity extends ScalingActivity implements SoundPool.OnLoadCompleteListener, View.OnClickListener{

    public static final String TAG = "SplashActivity";
    public static final String ACTIVITY_NAME = "com.garrora.ccing.wireless.launcher.activity.SplashActivity";
    public static final String ACTION_RESUME = "com.garrora.ccing.SPLASH_ACTIVITY";
    public static final String ACTION_STOP_CAST_SETTING = "com.garrora.ccing.ACTION_STOP_CAST_SETTING";

    /**
     * Returning from Bluetooth settings with this code makes onActivityResult broadcast
     * ACTION_RESUME.
     */
    private static final int REQUEST_CODE_BT_SETTING = 1003;
    /**
     * A result with this code makes onActivityResult broadcast the end-scenario action.
     */
    private static final int REQUEST_CODE_TOUCH_ACTIVITY = 1004;
    /**
     * The cast settings screen is started with this code so that stopMiracastSettingMenu can close
     * it with finishActivity.
     */
    private static final int REQUEST_CODE_CONNECT_MIRACAST = 1005;

    private RelativeLayout mBluetoothLayout;
    private RelativeLayout mHdmiLayout;
    private TextView mBluetoothDialogText;
    private TextView mHdmiLayoutText;
    private Button mBtnBluetoothSetting;
    private Button mBtnBluetoothSkip;
    private Button mBtnHdmiSkip;
    private Button mBtnDisplaySetting;
    private LogoAnimationView mImageViewAnimationIcon;
    private LinearLayout mConnectionState;
    private PermissionDialog mPermissionDialog;

    /**
     * Built during construction on the main thread, so runnables posted here run on the UI thread
     * even when the caller is not on it.
     */
    private Handler mHandler = new Handler();
    private TelephonyManager mTelephonyManager;
    private BackPressCloseHandler mBackPressCloseHandler;

    /**
     * initSVoiceApplication compares launcher packages against these three names.
     */
    private final String SAMSUNG_SVOICE_PACKAGE1 = "com.samsung.voiceserviceplatform";
    private final String SAMSUNG_SVOICE_PACKAGE2 = "com.vlingo.midas";
    private final String SAMSUNG_SVOICE_PACKAGE3 = "com.samsung.android.voicewakeup";

    /**
     * onCreate saves the Wi-Fi state through this helper, and startMiracastSetting uses it to
     * switch Wi-Fi on.
     */
    private WiFiDisplayUtil mWiFiDisplayUtil;

    /**
     * Closes the whole launcher when the screen turns off, but only while no call is ringing or in
     * progress.
     */
    private BroadcastReceiver mScreenBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            SmartBoxLog.v("ACTION_NOTIFICATION_COMMAND_LIST action = " + action);
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                SmartBoxLog.v("ACTION_SCREEN_OFF");
                // mTelephonyManager is assigned in onCreate before this receiver is registered, so
                // it is set by the time a broadcast arrives.
                SmartBoxLog.v("ACTION_SCREEN_OFF getCallState = " + mTelephonyManager.getCallState());
                if (mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                    closeLauncher();
                }
            }
        }
    };
    private SoundPoolManager mSoundPoolManager;
    /**
     * Besides other components, closeLauncher itself sends the destroy action, so every activity
     * listening for it finishes together.
     */
    private BroadcastReceiver mProtocolReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An intent without an action is ignored instead of throwing on equals.
            if (action == null) return;
            SmartBoxLog.e(TAG, "SplashActivity]] action : " + action);
            if (action.equals("com.garrora.ccing.ACTION_OVERLAY_PERMISSION_DISABLED")) {
                // 별도 처리 없음
            } else if (action.equals("com.garrora.ccing.ACTION_DESTROY_APPLICATION")) {
                finish();
            }
        }
    };
    private BroadcastReceiver mScenarioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            SmartBoxLog.i(TAG, "SplashActivity]] onReceive ~action="+action);
            if (action.equals("com.garrora.ccing.ACTION_START_MIRACAST_SETTING")) {
                // The display setting button is shown before the settings screen opens, so the
                // user can start again from the splash if settings is left.
                showMiracastButton();
                startMiracastSetting();
            } else if (action.equals("com.garrora.ccing.ACTION_STOP_MIRACAST_SETTING")) {
                // This restarts the activity with the stop action; onNewIntent stores the intent,
                // and onResume reads its action and closes the settings screen by request code.
                startActivity(new Intent(context, SplashActivity.class)
                    .setAction(ACTION_STOP_CAST_SETTING));
            } else if (action.equals("com.garrora.ccing.ACTION_MIRACAST_CONNECT_ERROR")) {
                showMiracastButton();
            } else if ( action.equals("com.garrora.ccing.ACTION_SCENARIO_COMPLETED")) {
                // After a 2000 ms delay this opens MainActivity with skip state false. Skip
                // buttons pass true instead.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If closeLauncher or the destroy broadcast finished the activity during
                        // the delay, MainActivity is not launched.
                        if (isFinishing()) {
                            return; // 그 사이에 닫으라고 했다.
                        }
                        startMainActivity(false);
                        finish();
                    }
                }, 2000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SmartBoxLog.i(TAG, "SplashActivity]] onCreate");
        SmartBoxLog.e("skseo", "skseo]] 1 onCreate Build.MODEL : " + Build.MODEL);
        // Before super.onCreate, the display is set to 960x1600 in portrait or 1600x960 in
        // landscape, full screen is set and the sound starts; the layout chosen after it follows
        // the same orientation test.
        if (isShowVerticalScreen()) {
            setDisplayInfo(960, 1600);
            setOriginalDisplay(true);
        } else {
            setDisplayInfo(1600, 960);
            setOriginalDisplay(false);
        }

        setFullScreen(true);

        mSoundPoolManager = new SoundPoolManager(this);
        mSoundPoolManager.play(-1);
        super.onCreate(savedInstanceState);

        if (isShowVerticalScreen()) {
            setContentView(R.layout.activity_splash_960_1600);
        } else {
            setContentView(R.layout.activity_splash2);
        }

        // This must be set before registerScreenBroadcastReceiver, because that receiver reads it.
        mTelephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // setContentView has already run, so findViewById can find the widgets.
        initWidget();

        mBackPressCloseHandler = new BackPressCloseHandler(getApplicationContext());
        mWiFiDisplayUtil = WiFiDisplayUtil.getWiFiDisplayUtil(this);
        // The Wi-Fi state is recorded once, when the activity is created.
        mWiFiDisplayUtil.saveWifiStatus();

        // Outside touches do not dismiss the dialog; both cancelling it and its confirm button
        // close the launcher.
        if(mPermissionDialog == null) {
            mPermissionDialog = new PermissionDialog(this);
            mPermissionDialog.setCanceledOnTouchOutside(false);

            mPermissionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    closeLauncher();
                }
            });

            mPermissionDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeLauncher();
                }
            });
        }

        // This assigns mImageViewAnimationIcon, which setBluetoothView and onDestroy later use
        // without a null check.
        startLogoAnimation();
        registerScreenBroadcastReceiver();
        registerProtocolReceiver();
        registerScenarioReceiver();

        SmartBoxLog.i(TAG, "SplashActivity]] onCreate END");

        // From API 23, missing permissions open PermissionInfoActivity; onResume checks again each
        // time the activity comes back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isPermissionAllow()) {
                startActivity(new Intent(this, PermissionInfoActivity.class));
            }
        }
    }

    /**
     * Below API 23 this always returns true. From API 23 it needs the overlay permission, the
     * write-settings permission and all five runtime permissions; if any one is missing, it
     * returns false.
     */
    private boolean isPermissionAllow() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!Settings.canDrawOverlays(this)) {
                return  false;
            }

            if (!Settings.System.canWrite(this)) {
                return false;
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    ) {
                return false;
            }
        }

        return true;
    }

    @Override
    protected void onResume() {
        // Both branches do the same startup work, and it repeats on every resume, not just the
        // first.
        super.onResume();
        SmartBoxLog.i(TAG, "SplashActivity]] onResume");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isPermissionAllow()) {
                SmartBoxLog.e(TAG, "SplashActivity]] isPermissionAllow = false");
                // onCreate 에서 이미 띄웠으면 새로 만들지 않고 앞으로 가져온다.
                startActivity(new Intent(this, PermissionInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));

            } else {
                // Starting the service, the contact cache and the app list is skipped until every
                // permission checked by isPermissionAllow is granted.
                startProtocolService();

                ContactCache.getInstance(getApplicationContext()).start();
                // The app list is built in a later message on the main thread, after onResume
                // returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        CCingAppInfoCache.getInstance().initApplist(SplashActivity.this);
                    }
                });

                if (getIntent() != null) {
                    String action = getIntent().getAction();
                    SmartBoxLog.i(TAG, "SplashActivity]] action : " + action);
                    // The stored intent keeps its action, so later resumes call
                    // stopMiracastSettingMenu again. With no activity open for that request code,
                    // finishActivity does nothing.
                    if (ACTION_STOP_CAST_SETTING.equals(action)) {
                        stopMiracastSettingMenu();
                    }
                }
            }
        }
        else {
            startProtocolService();

            ContactCache.getInstance(getApplicationContext()).start();
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    CCingAppInfoCache.getInstance().initApplist(SplashActivity.this);
                }
            });

            if (getIntent() != null) {
                String action = getIntent().getAction();
                SmartBoxLog.i(TAG, "SplashActivity]] action : " + action);
                if (ACTION_STOP_CAST_SETTING.equals(action)) {
                    stopMiracastSettingMenu();
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent in onResume would still return the launch intent and miss the
        // stop action.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SmartBoxLog.i(TAG, "SplashActivity]] onActivityResult :: requestCode = " + requestCode + " resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // Only the Bluetooth and touch request codes produce broadcasts; a result from the cast
        // settings request is only logged.
        if( requestCode == REQUEST_CODE_BT_SETTING) {
            sendBroadcast(new Intent(ACTION_RESUME));
        }else if( requestCode == REQUEST_CODE_TOUCH_ACTIVITY){
            sendBroadcast(new Intent("com.garrora.ccing.ACTION_END_SCENARIO"));
        }
    }

    @Override
    protected void onDestroy()  {
        SmartBoxLog.i(TAG, "SplashActivity]] onDestroy");
        super.onDestroy();

        // Miracast Setting menu 가 열려 있으면 무조건 닫아야 한다.
        stopMiracastSettingMenu();
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // these calls rely on the three registrations done in onCreate.
        unregisterProtocolReceiver();
        unregisterScenarioReceiver();
        unregisterScreenBroadcastReceiver();
        // Cancelling fires the cancel listener set in onCreate, which calls closeLauncher and
        // sends the destroy broadcast; this activity's receivers are already unregistered by then.
        if(mPermissionDialog.isShowing() ) {
            mPermissionDialog.cancel();
            mPermissionDialog = null;
        }
        if( mSoundPoolManager != null ) {
            mSoundPoolManager.stop();
            mSoundPoolManager = null;
        }
        mImageViewAnimationIcon.stopLoginAnimation();
    }

    /**
     * All four buttons share this activity as their listener, and onClick tells them apart by
     * reference.
     */
    private void initWidget() {
        mHdmiLayout = (RelativeLayout)findViewById(R.id.hdmi_layout);
        mBluetoothLayout = (RelativeLayout)findViewById(R.id.bluetooth_layout);
        mBluetoothDialogText = (TextView)findViewById(R.id.bluetooth_layout_text);
        mBtnBluetoothSetting = (Button)findViewById(R.id.btn_bt_setting);
        mBtnBluetoothSetting.setOnClickListener(this);
        mBtnBluetoothSkip = (Button)findViewById(R.id.btn_bluetooth_skip);
        mBtnBluetoothSkip.setOnClickListener(this);
        mBtnHdmiSkip = (Button)findViewById(R.id.btn_hdmi_skip);
        mBtnHdmiSkip.setOnClickListener(this);
        mBtnDisplaySetting = (Button)findViewById(R.id.btn_display_setting);
        mBtnDisplaySetting.setOnClickListener(this);
        mHdmiLayoutText = (TextView)findViewById(R.id.hdmi_layout_text);
        mConnectionState = (LinearLayout)findViewById(R.id.connection_state);

    }
    /**
     * Both branches post to mHandler, so the view changes run on the UI thread. True shows the
     * connection state with the animation running and hides the Bluetooth buttons; false shows the
     * Bluetooth layout with its buttons and stops the animation.
     */
    private void setBluetoothView(final boolean connectState){

        if(connectState){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mConnectionState.setVisibility(View.VISIBLE);
                    mImageViewAnimationIcon.startLoginAnimation();
                    mBluetoothDialogText.setText(getString(R.string.bluetooth_error_title1));
                    mBtnBluetoothSetting.setVisibility(View.GONE);
                    mBtnBluetoothSkip.setVisibility(View.GONE);
                }
            });
        }else{
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBluetoothLayout.setVisibility(View.VISIBLE);
                    mBluetoothDialogText.setText(getString(R.string.bluetooth_error_title3));
                    mImageViewAnimationIcon.stopLoginAnimation();
                    mBtnBluetoothSetting.setVisibility(View.VISIBLE);
                    mBtnBluetoothSkip.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Protocol service 실행
     */
    private void startProtocolService() {
        // startService is called in either case; when the service is already running, Android
        // delivers another start command instead of creating a second instance.
        if (ServiceUtils.isServiceRunning(this)) {
            SmartBoxLog.i("SplashActivity]] startService() isServiceRunning is already true.");

        }

        Intent serviceIntent = new Intent();
        // The service is started by explicit package and class name.
        serviceIntent.setClassName("com.lorrilia.ponincar", "com.garrora.ccing.wireless.service.ProtocolService");
        startService(serviceIntent);
    }

    /**
     * normalDisplay is sent under SkipState.EXTRA_SKIP_STATE, and the new-start extra is always
     * true.
     */
    private void startMainActivity(boolean normalDisplay) {
        SmartBoxLog.i(TAG, "SplashActivity]] startMainActivity");
        Intent mainActivityIntent = new Intent();
        mainActivityIntent.setClass(getApplicationContext(), MainActivity.class);
        mainActivityIntent.putExtra(SkipState.EXTRA_SKIP_STATE, normalDisplay);
        mainActivityIntent.putExtra("com.garrora.ccing.MainActivity.NEW_START", true);
        startActivity(mainActivityIntent);
    }

    /**
     * If the first multipage shortcut already resolves to one of the three packages, nothing
     * changes. Otherwise the first launcher activity from those packages is saved; if none is
     * installed, the slot stays as it was.
     */
    private void initSVoiceApplication(Context context) {
        SharedDataManager sharedDataManager = SharedDataManager.getInstance();

        ResolveInfo voiceResolveInfo = sharedDataManager.getShortcutResolveInfo(context, SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_MULTIPAGE_SHORTCUT_1);
        if(voiceResolveInfo != null) {
            String packageName = voiceResolveInfo.activityInfo.packageName;
            if (packageName.equals(SAMSUNG_SVOICE_PACKAGE1) ||
                    packageName.equals(SAMSUNG_SVOICE_PACKAGE2) ||
                    packageName.equals(SAMSUNG_SVOICE_PACKAGE3)) {
                SmartBoxLog.i(TAG, "SplashActivity]] initSVoiceApplication (Already Saved!!!)");
                return;
            }
        }
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> targetList = pm.queryIntentActivities(intent, 0);
        // An empty list skips the loop and leaves the shortcut unchanged.
        int count = targetList.size();

        for (int i = 0; i < count; i++) {
            ResolveInfo app = targetList.get(i);
            String packageName = app.activityInfo.packageName;

            if (packageName.equals(SAMSUNG_SVOICE_PACKAGE1) ||
                    packageName.equals(SAMSUNG_SVOICE_PACKAGE2) ||
                    packageName.equals(SAMSUNG_SVOICE_PACKAGE3)) {
                sharedDataManager.setShortcutResolveInfo(context, SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_MULTIPAGE_SHORTCUT_1, app);
                break;
            }
        }


    }

    /**
     * The view is hidden but its animation is already started here; setBluetoothView later starts
     * or stops it.
     */
    private void startLogoAnimation(){
        mImageViewAnimationIcon = (LogoAnimationView)findViewById(R.id.imageview_splash_animation_icon);
        mImageViewAnimationIcon.setVisibility(View.GONE);
        mImageViewAnimationIcon.setImageWidth(281);
        mImageViewAnimationIcon.setAnimationInterval(30);
        mImageViewAnimationIcon.setIcreaseSize(5);
        mImageViewAnimationIcon.startLoginAnimation();
    }

    /**
     * If this app's package is not among the enabled notification listeners, the listener settings
     * screen opens as a new task.
     */
    private void startNotificationSettingIfNeed()
    {
        boolean isNotificationListeningAvailable;
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(this);
        isNotificationListeningAvailable = packageNames.contains(getPackageName());

        if( !isNotificationListeningAvailable ) {
            startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        SmartBoxLog.i(TAG, "SplashActivity]] onLoadComplete :: sampleId = " + sampleId);
        SmartBoxLog.i(TAG, "SplashActivity]] onLoadComplete :: status = " + status);
    }

    @Override
    public void onBackPressed() {
        mBackPressCloseHandler.onBackPressed(new BackPressCloseHandler.BackPressListener() {
            @Override
            public void onBackPress() {
                closeLauncher();
            }
        });
    }

    /**
     * The broadcast goes out before finish, so other components and this activity's protocol
     * receiver close along with it.
     */
    private void closeLauncher() {
        SmartBoxLog.w(TAG, "SplashActivity]] closeLauncher");
        sendBroadcast(new Intent("com.garrora.ccing.ACTION_DESTROY_APPLICATION"));
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBluetoothSetting) {
            startBluetoothSetting();
        } else if (v == mBtnDisplaySetting) {
            sendBroadcast(new Intent("com.garrora.ccing.ACTION_START_MIRACAST_SCENARIO"));
        } else if (v == mBtnBluetoothSkip || v == mBtnHdmiSkip) {
            startMainActivity(true);
            finish();
        }
    }

    /**
     * Screen-off broadcasts reach only receivers registered at runtime, so this cannot be declared
     * in the manifest.
     */
    private void registerScreenBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenBroadcastReceiver, intentFilter);
    }

    private void unregisterScreenBroadcastReceiver() {
        unregisterReceiver(mScreenBroadcastReceiver);
    }

    private void registerProtocolReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.garrora.ccing.ACTION_OVERLAY_PERMISSION_DISABLED");
        intentFilter.addAction("com.garrora.ccing.ACTION_DESTROY_APPLICATION");
        registerReceiver(mProtocolReceiver, intentFilter);
    }

    private void unregisterProtocolReceiver() {
        unregisterReceiver(mProtocolReceiver);
    }

    /**
     * The dialog is shown on the UI thread, and a second show is avoided while it is already
     * visible.
     */
    private void onOverlayPermissionDisabled() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mPermissionDialog.isShowing()){
                    mPermissionDialog.show();
                }
            }
        });
    }

    private void registerScenarioReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.garrora.ccing.ACTION_START_MIRACAST_SETTING");
        intentFilter.addAction("com.garrora.ccing.ACTION_STOP_MIRACAST_SETTING");
        intentFilter.addAction("com.garrora.ccing.ACTION_MIRACAST_CONNECT_ERROR");
        intentFilter.addAction("com.garrora.ccing.ACTION_SCENARIO_COMPLETED");

        registerReceiver(mScenarioReceiver, intentFilter);
    }

    private void unregisterScenarioReceiver() {
        unregisterReceiver(mScenarioReceiver);
    }

    private void startBluetoothSetting(){
        SmartBoxLog.d(TAG, "SplashActivity]] startBluetoothSetting()");
        // NO_HISTORY keeps the settings screen out of the back stack, and its result comes back
        // with REQUEST_CODE_BT_SETTING.
        startActivityForResult(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY), REQUEST_CODE_BT_SETTING);
        mBluetoothLayout.setVisibility(View.GONE);
    }

    /**
     * Both error layouts are hidden before the connecting view is shown.
     */
    private void showBluetoothConnecting() {
        mBluetoothLayout.setVisibility(View.GONE);
        mHdmiLayout.setVisibility(View.GONE);
        setBluetoothView(true);
    }

    /**
     * resolveActivity returns null when no activity can handle the intent, so the result is false
     * in that case.
     */
    private boolean isAvailableCastSettingIntent(Intent intent) {
        PackageManager packageManager = getPackageManager();
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
        return resolveInfo != null && resolveInfo.activityInfo != null;
    }
    /**
     * The class names are tried in order within the same settings package on one reused Intent.
     * The first that resolves is returned, or null if none do.
     */
    private Intent findCastSettingIntentByClassName() {
        // package명은 동일하고 class 명만 다른거 여러개 등록한다.
        // 자기가 사용했던 key action값을 하나씩 체크하면서 유효한것이 있으면 그것을 사용한다.
        String[] castSettingClassNames = new String [] {
                "com.android.settings.Settings$WifiScreenSettingsActivity",
        };

        Intent intent = new Intent();
        for (String className : castSettingClassNames) {
            intent.setClassName("com.android.settings", className);
            if (isAvailableCastSettingIntent(intent)) {
                SmartBoxLog.d(TAG, "SplashActivity]] CAST_SETTING class :" + className);
                return intent;
            }
        }

        return null;
    }

    /**
     * Settings.ACTION_CAST_SETTINGS exists only from API 21, hence the lint suppression. The
     * standard cast action is tried before the Wi-Fi display action.
     */
    @SuppressLint("NewApi")
    private Intent findCastSettingIntentByAction() {
        // 등록된 다른 package을 찾기 위해 action으로도 한번더 찾아본다.
        String[] castSettingActions = new String [] {
                Settings.ACTION_CAST_SETTINGS,
                "android.settings.WIFI_DISPLAY_SETTINGS",
        };

        Intent intent = new Intent();
        for (String action : castSettingActions) {
            // Only the action changes between tries; the Intent has no component set, so
            // resolution goes by action alone.
            intent.setAction(action);
            if (isAvailableCastSettingIntent(intent)) {
                SmartBoxLog.d(TAG, "SplashActivity]] CAST_SETTING action :" + action);
                return intent;
            }
        }

        return null;
    }

    /**
     * The class-name lookup runs only when the first DeviceUtils check passes, and the action
     * lookup is the fallback for every device. The result can still be null.
     */
    private Intent getCastSettingIntent() {
        Intent intent = null;
        if( DeviceUtils.isLG() ) {
            // 먼저 class명으로 찾는다.
            intent = findCastSettingIntentByClassName();
        }

        // 그래도 없으면 action으로 찾아본다.
        if (intent == null) {
            intent = findCastSettingIntentByAction();
        }

        return intent;
    }

    private void startMiracastSetting() {
        // While the permission dialog is showing, no settings screen opens.
        if(mPermissionDialog == null || mPermissionDialog.isShowing()) {
            return;
        }

        Intent intent = getCastSettingIntent();
        if (intent == null) {
            SmartBoxLog.d(TAG, "SplashActivity]] can't start CAST SETTING");
            // When nothing can open cast settings, ACTION_RESUME is broadcast instead of starting
            // an activity.
            sendBroadcast(new Intent(SplashActivity.ACTION_RESUME));
            return;
        }

        if (DeviceUtils.isPantech()) {
            // Pantech에서는 wifi가 꺼져 있으면 켠다.
            if (mWiFiDisplayUtil.isEnableWifi() < WifiManager.WIFI_STATE_ENABLING) {
                mWiFiDisplayUtil.onWifi();
            }
        }

        // The request code makes this screen closable later through stopMiracastSettingMenu.
        startActivityForResult(intent, REQUEST_CODE_CONNECT_MIRACAST);
    }

    /**
     * Miracast setting menu를 닫는다.
     */
    private void stopMiracastSettingMenu() {
        SmartBoxLog.d(TAG, "SplashActivity]] stopMiracastSettingMenu()");
        // This closes only an activity started by this one with the matching request code.
        finishActivity(REQUEST_CODE_CONNECT_MIRACAST);
    }

    private void showMiracastButton() {
        // Both the layout and its button are made visible, since the button can be hidden on its
        // own.
        mHdmiLayout.setVisibility(View.VISIBLE);
        mBtnDisplaySetting.setVisibility(View.VISIBLE);
    }

    private void showBluetoothLayout() {
        // Shows the Bluetooth error layout with its setting and skip buttons.
        setBluetoothView(false);
    }
}
