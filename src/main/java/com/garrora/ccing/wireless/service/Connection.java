/*
 * Process-wide singleton that runs the start scenario through broadcasts. Its constructor
 * registers three handlers with a BroadcastHandler and at once broadcasts either
 * scenario-completed, when ScreenUtils already sees a multi-display, or a request to open the
 * Miracast settings. Later, a scenario start request reopens the settings, each SplashActivity
 * resume answers completed or connect-error, and a multi-display state of true closes the settings
 * and reports completed. release unregisters and clears the singleton, so the next getInstance
 * builds a new one and broadcasts again.
 */
package com.garrora.ccing.wireless.service;

import android.content.Context;
import android.content.Intent;

import com.garrora.ccing.wireless.launcher.activity.SplashActivity;
import com.garrora.ccing.wireless.service.util.BroadcastHandler;
import com.garrora.ccing.wireless.service.util.ProtocolLog;
import com.garrora.ccing.wireless.service.util.ScreenUtils;

/**
 * The link to the car display: drives the start scenario that SplashActivity waits for.
 */
public class Connection {
    public static final String ACTION_START_MIRACAST_SCENARIO = "com.garrora.ccing.ACTION_START_MIRACAST_SCENARIO";
    public static final String ACTION_START_MIRACAST_SETTING = "com.garrora.ccing.ACTION_START_MIRACAST_SETTING";
    public static final String ACTION_STOP_MIRACAST_SETTING = "com.garrora.ccing.ACTION_STOP_MIRACAST_SETTING";
    public static final String ACTION_MIRACAST_CONNECT_ERROR = "com.garrora.ccing.ACTION_MIRACAST_CONNECT_ERROR";
    public static final String ACTION_SCENARIO_COMPLETED = "com.garrora.ccing.ACTION_SCENARIO_COMPLETED";

    private static Connection sInstance;

    private final Context mContext;
    private final BroadcastHandler mBroadcastHandler;

    /**
     * Locks the class, as release does; only the application context is kept, so the singleton
     * never holds an activity.
     */
    public static synchronized Connection getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Connection(context.getApplicationContext());
        }
        return sInstance;
    }

    private Connection(Context context) {
        mContext = context;
        mBroadcastHandler = new BroadcastHandler(context);
        mBroadcastHandler.addReceiver(ACTION_START_MIRACAST_SCENARIO, new BroadcastHandler.Receiver() {
            @Override
            public void handle(Intent intent) {
                send(ACTION_START_MIRACAST_SETTING);
            }
        });
        mBroadcastHandler.addReceiver(SplashActivity.ACTION_RESUME, new BroadcastHandler.Receiver() {
            @Override
            public void handle(Intent intent) {
                // Checked afresh on every resume, so a display lost since start makes the splash
                // screen get connect-error.
                send(isDisplayConnected() ? ACTION_SCENARIO_COMPLETED : ACTION_MIRACAST_CONNECT_ERROR);
            }
        });
        mBroadcastHandler.addReceiver(ProtocolService.ACTION_MULTI_DISPLAY_STATE, new BroadcastHandler.Receiver() {
            @Override
            public void handle(Intent intent) {
                // A false or missing "state" extra sends nothing, so a display going away is not
                // reported from here.
                if (intent.getBooleanExtra("state", false)) {
                    send(ACTION_STOP_MIRACAST_SETTING);
                    send(ACTION_SCENARIO_COMPLETED);
                }
            }
        });
        mBroadcastHandler.register();
        // Runs on the first getInstance call only, or again on the first one after release.
        send(isDisplayConnected() ? ACTION_SCENARIO_COMPLETED : ACTION_START_MIRACAST_SETTING);
    }

    private boolean isDisplayConnected() {
        return ScreenUtils.isMultiDisplay(mContext);
    }

    private void send(String action) {
        ProtocolLog.LOGD("Connection]] send " + action);
        mContext.sendBroadcast(new Intent(action));
    }

    public void release() {
        synchronized (Connection.class) {
            mBroadcastHandler.unRegister();
            // Only clears the field if it still points here, so releasing an older instance cannot
            // drop a newer singleton.
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}
