/*
 * Accessibility service that, while connected, answers each broadcast with
 * ACTION_BACK_BUTTON_CLICKED by performing the system Back action. The receiver is registered when
 * the system connects the service and unregistered on unbind; accessibility events and interrupts
 * are ignored.
 */
package com.garrora.ccing.wireless.service;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.accessibility.AccessibilityEvent;

/**
 * Presses Back for the app in front when the floating back button is tapped.
 */
public class BackButtonService extends AccessibilityService {
    public static final String ACTION_BACK_BUTTON_CLICKED = "com.garrora.ccing.ACTION_BACK_BUTTON_CLICKED";

    private final BroadcastReceiver mBackButtonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // performGlobalAction works only inside a connected accessibility service and sends
            // Back to the window in front, not to this app.
            performGlobalAction(GLOBAL_ACTION_BACK);
        }
    };

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // Registered only after connection, so a click broadcast sent before the service is
        // connected is not received.
        registerReceiver(mBackButtonReceiver, new IntentFilter(ACTION_BACK_BUTTON_CLICKED));
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Pairs with the registration in onServiceConnected; Android throws
        // IllegalArgumentException when unregistering a receiver that was never registered.
        unregisterReceiver(mBackButtonReceiver);
        return super.onUnbind(intent);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
