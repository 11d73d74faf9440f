/*
 * Sends each received broadcast to the one handler registered for its action. addReceiver maps an
 * action to a handler, and a second add for the same action replaces the first. register builds a
 * single IntentFilter from the actions present at that moment and registers one internal receiver,
 * so actions added later are not received until it is registered again; unRegister removes that
 * receiver.
 */
package com.garrora.ccing.wireless.service.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;

public class BroadcastHandler {
    private Map<String, Receiver> mHandlers = new HashMap<>();
    private Context mContext;

    public interface Receiver {
        public void handle(Intent intent);
    }

    public BroadcastHandler(Context context) {
        // Holds the application context so the registration is not tied to the lifetime of the
        // caller's component.
        mContext = context.getApplicationContext();
    }

    public void addReceiver(String action, Receiver receiver) {
        mHandlers.put(action, receiver);
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        for(String action : mHandlers.keySet()) {
            filter.addAction(action);
        }

        mContext.registerReceiver(mBroadcastReceiver, filter);
    }

    public void unRegister() {
        mContext.unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null || intent.getAction().isEmpty())
                return;

            mHandlers.get(intent.getAction()).handle(intent);
        }
    };
}
