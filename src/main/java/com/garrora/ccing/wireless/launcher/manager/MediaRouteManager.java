/*
 * Below Android P, binds to the Bluetooth A2DP profile proxy, remembers a connected device and,
 * when media audio is routed over A2DP on a model outside the listed sets, forces an A2DP
 * disconnect and reconnect. Control runs initMediaRoute, then onServiceConnected, then handler
 * message 1 (initSoundPath), which disconnects and sets the restart state. The receiver then posts
 * message 2 after a disconnect to reconnect, and message 3 after the reconnect to broadcast a
 * sound-initialize action. The connection state seen at bind time is kept, so clear can put it
 * back before the proxy and receiver are released. On P and later nothing is bound and clear
 * returns at once.
 */
package com.garrora.ccing.wireless.launcher.manager;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class MediaRouteManager {
    private static final String TAG = MediaRouteManager.class.getSimpleName();

    /**
     * Shared instance; clear sets it to null so the next getInstace builds a new manager.
     */
    private static volatile MediaRouteManager mUniqueInstance;

    private Context mContext;
    private SettingPreference mSettingPreference;
    private BluetoothAdapter mBluetoothAdapter;
    private AudioManager mAudioManager;
    private BluetoothA2dp mBluetoothA2dp;
    private BluetoothDevice mDevice;
    private boolean mIsReceiverRegistered;

    /**
     * Set to STATE_BLUETOOTH_RESTART only by initSoundPath, and back to STATE_NORMAL once the
     * receiver sees the reconnect; the receiver ignores state changes unless a restart is under
     * way.
     */
    private int mCurrentState = STATE_NORMAL;
    private static final int STATE_BLUETOOTH_RESTART = 0x64;
    private static final int STATE_NORMAL = 0x65;

    public static final long SUPPORTED_TYPE_BLUETOOTH_AUDIO = 0x00000001;
    public static final long SUPPORTED_TYPE_PHONE = 0x00000003;
    public static final long SUPPORTED_TYPE_WIRELESS_DISPLAY = 0x00000007;

    private MediaRouteManager(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mSettingPreference = new SettingPreference(context);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Keeps the context from the first call; later contexts are ignored until clear drops the
     * instance.
     */
    public static MediaRouteManager getInstace(Context context) {
        if (mUniqueInstance == null) {
            synchronized (MediaRouteManager.class) {
                mUniqueInstance = new MediaRouteManager(context);
            }
        }
        return mUniqueInstance;
    }

    /**
     * Binds only while no proxy is held, so calls made after a successful bind do nothing until
     * onPause or clear releases it; the result arrives later in initInputProfileListener.
     */
    public void initMediaRoute() {
        SmartBoxLog.w(TAG, "MediaRouteManager]] initMediaRoute:: mBluetoothA2dp = " + mBluetoothA2dp);
        SmartBoxLog.d("jhan",">>>>>>>>>>>>> Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){

        } else if (mBluetoothA2dp == null) {
            mBluetoothAdapter.getProfileProxy(mContext, initInputProfileListener, BluetoothProfile.A2DP);
            registerBroadcastReceiver();
        }
    }

    /**
     * Leaves the route alone unless media audio is already on Bluetooth A2DP; on a model that
     * checkInValidedModel does not match, it marks a restart and disconnects so the receiver can
     * drive the reconnect.
     */
    public void initSoundPath(){
        if(mAudioManager !=null) {
            SmartBoxLog.e(TAG, "MediaRouteManager]] checkSound:: isBluetoothA2dpOn = " + mAudioManager.isBluetoothA2dpOn());

            if (mAudioManager.isBluetoothA2dpOn()){
                SmartBoxLog.e(TAG, "MediaRouteManager]] checkSound:: isBluetoothA2dpOn -> SUPPORTED_TYPE_BLUETOOTH_AUDIO ");
                SmartBoxLog.e(TAG, "MediaRouteManager]] initSoundPath:: checkInValidedModel = " + checkInValidedModel());
                if(!checkInValidedModel()) {
                    mCurrentState = STATE_BLUETOOTH_RESTART;
                    setA2dpEnable(false);
                }
            }

        }
    }

    /**
     * True only with a proxy and a device that is connected or connecting; disconnecting and
     * disconnected both count as false.
     */
    private boolean isA2dpConnection() {
        return mBluetoothA2dp != null &&
                (mBluetoothA2dp.getConnectionState(mDevice) == BluetoothA2dp.STATE_CONNECTED ||
                        mBluetoothA2dp.getConnectionState(mDevice) == BluetoothA2dp.STATE_CONNECTING);
    }

    /*
     * Connects or disconnects the A2DP profile of the current device through
     * the hidden setPriority/connect/disconnect methods.
     */
    private void setA2dpEnable(boolean flag) {
        if (mBluetoothA2dp == null) {
            return;
        }

        Method m1;
        Method m = null;

        try {
            SmartBoxLog.d(TAG, "a2dpEnable mBluetoothA2dp = " + mBluetoothA2dp);
            SmartBoxLog.d(TAG, "a2dpEnable flag = " + flag);
            SmartBoxLog.d(TAG, "a2dpEnable isA2dpConnection = " + isA2dpConnection());
            // Enabling runs only when not already connected or connecting, and disabling only when
            // connected or connecting, so a repeat call in the same direction does nothing.
            if (flag && !isA2dpConnection()) {
                m1 = mBluetoothA2dp.getClass().
                        getMethod("setPriority", BluetoothDevice.class, int.class);
                SmartBoxLog.d(TAG, "a2dpEnable m1 = " + m1);

                if (m1 != null) {
                    m1.invoke(mBluetoothA2dp, mDevice, 100);
                }

                m = mBluetoothA2dp.getClass().
                        getMethod("connect", new Class[] {BluetoothDevice.class});
            } else if (!flag && isA2dpConnection()) {
                m = mBluetoothA2dp.getClass().
                        getMethod("disconnect", new Class[] {BluetoothDevice.class});
            }

            SmartBoxLog.d(TAG, "a2dpEnable mDevice = " + mDevice);
            SmartBoxLog.d(TAG, "a2dpEnable method = " + m);

            // The connect or disconnect call is made only with a known device; any reflection or
            // call failure is printed and swallowed, leaving the connection as it was.
            if (mDevice != null && m != null) {
                m.invoke(mBluetoothA2dp, mDevice);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the profile proxy asynchronously after getProfileProxy in initMediaRoute.
     */
    private final BluetoothProfile.ServiceListener initInputProfileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            SmartBoxLog.v(TAG, "initInputProfileListener onServiceConnected profile = " + profile);
            SmartBoxLog.v(TAG, "initInputProfileListener onServiceConnected proxy = " + proxy);
            if (profile == BluetoothProfile.A2DP) {
                mBluetoothA2dp = (BluetoothA2dp) proxy;
                List<BluetoothDevice> devices = proxy.getConnectedDevices();
                SmartBoxLog.v(TAG, "initInputProfileListener onServiceConnected device size = " + devices.size());
                // Keeps the last non-null connected device; with an empty list mDevice keeps its
                // earlier value.
                for (BluetoothDevice device : devices) {
                    if (device != null) {
                        mDevice = device;
                    }
                }
                // Only queues message 1, so initSoundPath runs later on the handler's thread.
                mHandler.sendEmptyMessage(1);
                SmartBoxLog.v(TAG, "initInputProfileListener onServiceConnected mBluetoothA2dp.isA2dpPlaying(mDevice) = " + mBluetoothA2dp.isA2dpPlaying(mDevice));
                // Records the connection state seen at bind time; clear uses it as the state to
                // restore.
                prevBluetoothA2dpState = isA2dpConnection();
                SmartBoxLog.e(TAG, "initInputProfileListener >>>>>>>>>>>>>>>>>> onServiceConnected prevBluetoothA2dpState = " + prevBluetoothA2dpState);
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            SmartBoxLog.v(TAG, "initInputProfileListener onServiceDisconnected profile = " + profile);
        }
    };

    /**
     * Built without an explicit Looper, so it runs on the looper of the thread that constructs
     * this manager. Message 1 checks the sound path, 2 reconnects A2DP, and 3 sends the
     * sound-initialize broadcast.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            SmartBoxLog.v(TAG, "mHandler handleMessage() = " + msg.what);
            if (msg.what == 1) {
                initSoundPath();
            } else if (msg.what == 2) {
                setA2dpEnable(true);
            } else if (msg.what == 3) {
                mContext.sendBroadcast(new Intent("com.garrora.ccing.ACTION_INITIALIZE_SOUND"));
            }
            return false;
        }
    });

    /**
     * Releases the proxy and nulls it so a later initMediaRoute binds again, then drops the state
     * receiver.
     */
    public void onPause() {
        if (mBluetoothAdapter != null && mBluetoothA2dp != null) {
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
            mBluetoothA2dp = null;
        }
        unregisterBroadcastReceiver();
    }

    private boolean prevBluetoothA2dpState = false;

    /**
     * Restores the bind-time connection if it changed: for example, with a connection at bind
     * (true) that initSoundPath has dropped and not yet restored, isA2dpConnection is false, so
     * setA2dpEnable(true) reconnects. It then releases resources and drops the singleton.
     */
    public void clear() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            return;
        }
        if (isA2dpConnection() != prevBluetoothA2dpState) {
            SmartBoxLog.e(TAG, "clear >>>>>>>>>>>>>>>>>> prevBluetoothA2dpState = " + prevBluetoothA2dpState);
            setA2dpEnable(prevBluetoothA2dpState);
        }
        onPause();
        mUniqueInstance = null;
    }

    private static final String[] MODEL = {"SM-N900","SM-N750","SHV-E250","SHV-E330","SHV-E470",
            "SHV-E370","SHV-E300","SHV-E210","SM-A700","SM-A500","SM-G850","SM-G910","SM-G710", "SHV-E310"};

    private static final String[] MARSHMALLOW_CHECK_MODEL = {"SM-N915","SM-N910","SM-G906","SM-G900"};

    /**
     * True means initSoundPath leaves A2DP alone. Matching uses substrings of Build.MODEL: "LG" or
     * "TG", any MODEL entry, or before Android M any MARSHMALLOW_CHECK_MODEL entry. For example
     * "SM-G900F" is true on API 22 but false on API 23, which triggers the restart.
     */
    private boolean checkInValidedModel(){

        String currentModel	= Build.MODEL;

        if (currentModel != null) {
            if (currentModel.contains("LG") || currentModel.contains("TG")) {
                return true;
            }

            for (String model : MODEL)
            {
                if(currentModel.contains(model)){
                    return true;
                }
            }
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                for (String model : MARSHMALLOW_CHECK_MODEL)
                {
                    if(currentModel.contains(model)){
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * The flag keeps the receiver from being registered twice.
     */
    private void registerBroadcastReceiver() {
        if (!mIsReceiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
            mContext.registerReceiver(mReceiver, intentFilter);
            mIsReceiverRegistered = true;
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered; it
     * is swallowed, and the flag is cleared either way.
     */
    public void unregisterBroadcastReceiver() {
        if (mIsReceiverRegistered) {
            try {
                mContext.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {

            }
        }
        mIsReceiverRegistered = false;
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action == null) {
                return;
            }

            if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // A missing extra counts as disconnected.
                final int state =
                        intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                SmartBoxLog.w(TAG, "BluetoothA2dp ACTION_CONNECTION_STATE_CHANGED");
                SmartBoxLog.w(TAG, "BluetoothA2dp ACTION_CONNECTION_STATE_CHANGED state = " + state);
                SmartBoxLog.w(TAG, "BluetoothA2dp ACTION_CONNECTION_STATE_CHANGED mCurrentState = " + mCurrentState);
                // A disconnect schedules a reconnect after 5000 ms; connected ends the restart and
                // schedules the broadcast after 500 ms; other states such as connecting are only
                // logged.
                if (mCurrentState == STATE_BLUETOOTH_RESTART) {
                    if (state == BluetoothA2dp.STATE_DISCONNECTED) {
                        mHandler.sendEmptyMessageDelayed(2, 5000);
                    } else if (state == BluetoothA2dp.STATE_CONNECTED) {
                        mCurrentState = STATE_NORMAL;
                        mHandler.sendEmptyMessageDelayed(3, 500);
                    }
                }
                SmartBoxLog.w(TAG, "BluetoothA2dp ACTION_CONNECTION_STATE_CHANGED CurrentState = " + mCurrentState);
            }
        }
    };
}
