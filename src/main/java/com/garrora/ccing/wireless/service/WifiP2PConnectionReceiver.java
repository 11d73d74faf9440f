/*
 * Opens SplashActivity in a new task when a Wi-Fi P2P broadcast reports a connected network and
 * the stored auto-start-on-Miracast setting is on. Broadcasts without network info do nothing.
 */
package com.garrora.ccing.wireless.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.garrora.ccing.shareddata.SharedDataManager;
import com.garrora.ccing.wireless.launcher.activity.SplashActivity;

/**
 * Starts the launcher when the car display connects over Wi-Fi P2P (Miracast), if the user asked for it.
 */
public class WifiP2PConnectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
        // Unlike the Bluetooth receiver there is no device check: any connected P2P network
        // counts, and the setting is read only after the connection test passes.
        if (networkInfo != null && networkInfo.isConnected()
                && SharedDataManager.getInstance().getAutoStartPonincarWithMiracastConnectEnable(context)) {
            context.startActivity(new Intent(context, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
