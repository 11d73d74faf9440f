/*
 * Notification listener service that mostly hosts two runtime broadcast receivers. On Android O
 * and later, onCreate registers a Bluetooth receiver for three connection-state actions and a
 * Wi-Fi P2P receiver, and onDestroy unregisters both. The notification callbacks only log.
 * Registration and unregistration use the same SDK check, so the receiver fields are set whenever
 * they are unregistered.
 */
package com.garrora.ccing.wireless.launcher.notification;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;
import com.garrora.ccing.wireless.service.BluetoothConnectionReceiver;
import com.garrora.ccing.wireless.service.WifiP2PConnectionReceiver;

public class NotificationService extends NotificationListenerService {

	private BluetoothConnectionReceiver mBluetoothConnectionReceiver;
	private WifiP2PConnectionReceiver mWifiP2PConnectionReceiver;

	@Override
	public void onCreate() {
		super.onCreate();

		SmartBoxLog.i("svclog", "NotificationService ********** onCreate");


		registerReceiver();
	}

	@Override
	public void onRebind(Intent intent) {
		SmartBoxLog.i("svclog", "NotificationService ********** onRebind");
		super.onRebind(intent);
	}

	/**
	 * From Android O, most implicit broadcasts no longer reach manifest-declared receivers, but
	 * receivers registered on a live context still get them. The calls inside this no-argument
	 * overload resolve to Context.registerReceiver(receiver, filter).
	 */
	private void registerReceiver(){

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			IntentFilter intentFilter;

			intentFilter = new IntentFilter();
			intentFilter.addAction("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED");
			intentFilter.addAction("android.bluetooth.hiddevice.profile.action.CONNECTION_STATE_CHANGED");
			intentFilter.addAction("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED");
			mBluetoothConnectionReceiver = new BluetoothConnectionReceiver();
			registerReceiver(mBluetoothConnectionReceiver, intentFilter);

			// A fresh filter keeps the P2P receiver from also receiving the three Bluetooth
			// actions.
			intentFilter = new IntentFilter();
			intentFilter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
			mWifiP2PConnectionReceiver = new WifiP2PConnectionReceiver();
			registerReceiver(mWifiP2PConnectionReceiver, intentFilter);
		}
	}

	/**
	 * Uses the same version check as registerReceiver, so it only unregisters receivers that were
	 * actually registered there.
	 */
	private void unregisterReceiver(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			unregisterReceiver(mBluetoothConnectionReceiver);
			unregisterReceiver(mWifiP2PConnectionReceiver);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		SmartBoxLog.i("svclog", "NotificationService ********** onDestroy");

		unregisterReceiver();
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		SmartBoxLog.i("svclog", "NotificationService ********** onNotificationPosted");
	}


	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		SmartBoxLog.i("svclog", "NotificationService ********** onNotificationRemoved");

	}

}
