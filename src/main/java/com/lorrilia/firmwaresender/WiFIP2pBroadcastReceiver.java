/*
 * Turns system Wi-Fi P2P broadcasts into requests on the given manager and channel, with the
 * activity as the callback. A changed peer list triggers requestPeers, a new connection triggers
 * requestConnectionInfo, and a lost connection is reported as a failed firmware transfer; state
 * changes are only logged.
 */
package com.lorrilia.firmwaresender;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;

public class WiFIP2pBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "Firmware_update";
    private WifiP2pManager mManager;
    private WifiP2pManager.Channel mChannel;
    private FirmwareSenderActivity mActivity;

    /**
     * The activity is handed to the manager as the listener for both peer and connection results,
     * so it must implement both listener types.
     */
    public WiFIP2pBroadcastReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel, FirmwareSenderActivity activity) {
        this.mManager = manager;
        this.mChannel = channel;
        this.mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        Log.d(TAG, "onReceive : " + action);

        // Unlike the other two branches, this one does not check mManager; it only reads the state
        // extra, which defaults to -1 when absent.
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {

            // Log the new Wi-Fi P2P state
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);

            SmartBoxLog.d(TAG, "WIFI_P2P_STATE_CHANGED_ACTION state = " + state);

        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {

            // Call WifiP2pManager.requestPeers() to get a list of current peers

            if(mManager != null) {
                SmartBoxLog.d(TAG, "WIFI_P2P_PEERS_CHANGED_ACTION");
                mManager.requestPeers(mChannel, mActivity);
            }

        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {

            // Respond to new connection or disconnections
            if(mManager != null) {

                NetworkInfo networkInfo = intent.getParcelableExtra(
                        WifiP2pManager.EXTRA_NETWORK_INFO);
                SmartBoxLog.d(TAG, "WIFI_P2P_CONNECTION_CHANGED_ACTION networkInfo.isConnected() = " + networkInfo.isConnected());

                if(networkInfo.isConnected()) {
                    mManager.requestConnectionInfo(mChannel, mActivity);
                }
                else {

                    // Any disconnection, even with no transfer running, posts the same fail action
                    // FirmwareSendService broadcasts, so its listeners treat a dropped link as a
                    // failed transfer.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(FirmwareSendService.UPDATE_FILE_FAIL);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(sendIntent);

                }

            }
        }
    }
}
