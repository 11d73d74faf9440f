/*
 * Reacts to Bluetooth connection broadcasts by opening SplashActivity in a new task, but only when
 * the newly connected device's address equals the one stored through SharedDataManager. Other
 * states, a missing device extra and other devices are ignored.
 */
package com.garrora.ccing.wireless.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garrora.ccing.shareddata.SharedDataManager;
import com.garrora.ccing.wireless.launcher.activity.SplashActivity;

/**
 * Starts the launcher when the car display chosen for "auto connection" connects over Bluetooth.
 */
public class BluetoothConnectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reads the profile state extra first and falls back to the adapter's connection-state
        // extra, so both kinds of connection broadcast work; an intent with neither counts as
        // disconnected.
        int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE,
                intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothProfile.STATE_DISCONNECTED));
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (state != BluetoothProfile.STATE_CONNECTED || device == null) {
            return;
        }
        String selectedAddress = SharedDataManager.getInstance().getSelectedBTDeviceAddress(context);
        // The device address is the receiver of equals, so a null stored address simply never
        // matches.
        if (device.getAddress().equals(selectedAddress)) {
            // A receiver context is not an activity, so the new-task flag is required to start one
            // from here.
            context.startActivity(new Intent(context, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
