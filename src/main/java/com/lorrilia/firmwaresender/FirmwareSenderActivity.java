/*
 * Runs a two-stage firmware hand-off to a paired device: a Bluetooth serial link first asks the
 * device to get ready, then Wi-Fi Direct carries the file. onCreate picks the bonded Bluetooth
 * device whose name equals the device-name extra. SendDataThread connects and writes the request,
 * and ReadThread feeds replies to mBluetoothHandler on the main thread. When the gathered reply
 * contains the ready marker, peer discovery starts; onPeersAvailable connects to the matching
 * peer, and onConnectionInfoAvailable starts FirmwareSendService with the group owner address and
 * the file path. Local broadcasts with the firmware.update actions drive the progress bar and the
 * sending, complete and fail screens, while a 5-second handler loop alternates two explanation
 * panes.
 */
package com.lorrilia.firmwaresender;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrora.ccing.wireless.launcher.activity.ScalingActivity;
import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;
import com.lorrilia.ponincar.R;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Implements the Wi-Fi Direct peer and connection callbacks itself, and onResume hands this
 * activity to WiFIP2pBroadcastReceiver.
 */
public class FirmwareSenderActivity extends ScalingActivity
		implements
		WifiP2pManager.PeerListListener,
		WifiP2pManager.ConnectionInfoListener,
		View.OnClickListener {
	public static final String TAG = "Firmware_update";
	public static final String KEY_EXTRA_FW_FILE_PATH = "KEY_EXTRA_FW_FILE_PATH";
	/**
	 * The same name is matched exactly against bonded Bluetooth devices but only as a substring of
	 * Wi-Fi Direct peer names; both paths call methods on it, so the extra must be present.
	 */
	public static final String KEY_EXTRA_DEVICE_NAME = "KEY_EXTRA_DEVICE_NAME";

	private WifiP2pManager.Channel mChannel;
	private BroadcastReceiver mWifiP2pReceiver = null;

	private WifiP2pManager mWifiP2pManager;
	private boolean mWifiP2pEnabled = false;
	private List<WifiP2pDevice> mPeers = new ArrayList<WifiP2pDevice>();
	private WifiP2pInfo mInfo;

	private IntentFilter mIntentFilter = new IntentFilter();

	private PowerManager.WakeLock mDimming;
	private String mFilePath;
	private String mP2PDeviceName;

	private RelativeLayout mFirmwareUpdateOrder;
	private TextView mFirmwareUpdateTime;
	private RelativeLayout mFirmwareUpdateComplete;
	private Button mFirmwareUpdateCloseButton;
	private RelativeLayout mFirmwareUpdateFail;
	private Button mFirmwareUpdateCancelButton;
	private ProgressBar mFirmwareSendProgressBar;
	private TextView mFirmwareUpdateStatus;

	/**
	 * EXPLANATION_INDEX is the message code of the rotation loop, and ROTATION_DELAY is its period
	 * in milliseconds.
	 */
	private final int EXPLANATION_INDEX = 1;
	private final int ROTATION_DELAY = 5000;
	/**
	 * Holds the last lifecycle action seen by mFirmwareReceiver, or null before the first one; the
	 * fail branch uses it to tell a failure after sending began from one before it.
	 */
	private String mFirmwareUpdateStatusText = null;

	// Bluetooth connect
	private BluetoothAdapter mBluetoothAdapter;
	private Set<BluetoothDevice> mPairedDevices;
	private BluetoothDevice mBluetoothDevice = null;
	private InputStream mmInStream;
	private OutputStream mmOutStream;
	private BluetoothSocket mBluetoothSocket;
	/**
	 * Loop flag for ReadThread: connected() sets it, and a read error, the ready reply and
	 * onDestroy clear it.
	 */
	private boolean isConnecting;
	/**
	 * The standard Serial Port Profile service UUID, which the peer must offer for the RFCOMM
	 * connect to succeed.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * The constructor takes the input stream from mBluetoothSocket, so this thread must be built
	 * after the socket has connected, as connected() does.
	 */
	private class ReadThread extends Thread {
		public ReadThread() {
			try {
				if (mBluetoothSocket != null) {
					mmInStream = mBluetoothSocket.getInputStream();
				}
			} catch (IOException e) {
				SmartBoxLog.e(TAG, "temp sockets not created" + e);
			}
		}

		public void run() {
			byte[] saveBuffer = new byte[1024];
			int reads;

			SmartBoxLog.e(TAG, "BEGIN ReadThread");

			reads = 0;
			SmartBoxLog.e(TAG, "BEGIN ReadThread isConnecting = " + isConnecting);
			// The flag is checked only between reads, so clearing it takes effect once a blocked
			// read returns or fails.
			while (isConnecting) {
				try {
					SmartBoxLog.e(TAG, "BEGIN ReadThread start");

					if (mBluetoothSocket == null) {
						isConnecting = false;
					} else {
						if (mmInStream != null) {
							reads = mmInStream.read(saveBuffer);
							// A count of -1 means the stream ended; it goes through the same
							// IOException path as a broken link, which clears the flag and ends
							// the thread.
							if (reads < 0) throw new IOException("link closed");

							SmartBoxLog.e(TAG, "BEGIN ReadThread buffer = " + saveBuffer.length);
							SmartBoxLog.e(TAG, "BEGIN ReadThread bytes = " + reads);
							byte[] copy = new byte[reads];
							for (int i = 0; i < reads; i++)
								copy[i] = saveBuffer[i];

							SmartBoxLog.e(TAG, "BEGIN ReadThread copy = " + copy.length);

							// Only the bytes just read are decoded, with the platform default
							// charset; one reply may arrive in several chunks, and the handler
							// joins them back together.
							String read = new String(saveBuffer, 0, reads);

							SmartBoxLog.e(TAG, "ReadThread :: read = " + read);
							Message msg = new Message();
							msg.what = BLUETOOTH_MESSAGE_RESPONSE;
							msg.obj = read;

							// mBluetoothHandler was built on the main thread, so the message is
							// handled there, where views and Wi-Fi Direct calls can be used.
							mBluetoothHandler.sendMessage(msg);
						}
					}

					SmartBoxLog.e(TAG, "BEGIN mConnectedThread end");
					try {
						// If the socket exists but no input stream was obtained, this 10 ms pause
						// is all that happens on each pass until the flag is cleared.
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				} catch (IOException e) {
					SmartBoxLog.e(TAG, "BEGIN disconnected" + e);
					isConnecting = false;
				}
			}
		}
	}

	/**
	 * The constructor runs on the calling thread and only creates the socket; connecting and
	 * writing happen in run() on this thread.
	 */
	private class SendDataThread extends Thread {
		public SendDataThread(BluetoothDevice device) {

			BluetoothSocket tmp = null;

			try {
				tmp = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
				// If creation throws, mBluetoothSocket stays as it was (null at first), and run()
				// then fails inside its catch-all.
				mBluetoothSocket = tmp;

			} catch (IOException ex) {
				SmartBoxLog.e(TAG, "IOException ex :: " + ex.getMessage());
			}
		}

		public void run() {
			try {
				SmartBoxLog.e(TAG, "FirmwareSenderActivity]] send REQ_FIRMWARE_UPDATE");
				// Blocks until the link is up or throws; that is why it runs here and not on the
				// UI thread.
				mBluetoothSocket.connect();
				// The reader starts before the request is written, so the device's reply is picked
				// up as soon as it arrives.
				connected();

				mmOutStream = mBluetoothSocket.getOutputStream();

				// The request is sent as ASCII text with no terminator; flush() is needed because
				// BufferedWriter otherwise keeps the 19 characters in its buffer.
				final BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(mmOutStream, "ASCII"));

				bw.write(REQ_FIRMWARE_UPDATE);
				bw.flush();

			} catch (Exception es) {
				SmartBoxLog.e(TAG, "Exception es :: " + es.getMessage());
				runOnUiThread(new Runnable() {
					public void run() {
						updateUIFirmwareUpdateFail();
					}
				});
			}
		}
	}

	public synchronized void connected() {
		isConnecting = true;

		ReadThread mReadThread = new ReadThread();
		mReadThread.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firmware_sender);

		// Runs before anything else, because later steps such as connect() and the receivers touch
		// these views.
		initFirmwareUI();

		Intent intent = getIntent();
		mFilePath = intent.getStringExtra(KEY_EXTRA_FW_FILE_PATH);
		mP2PDeviceName = intent.getStringExtra(KEY_EXTRA_DEVICE_NAME);
		SmartBoxLog.e(TAG, "FirmwareSenderActivity]] mFilePath=" + mFilePath);
		SmartBoxLog.e(TAG, "FirmwareSenderActivity]] mP2PDeviceName=" + mP2PDeviceName);
		mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);

		mWifiP2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
		// Using the main looper makes the Wi-Fi Direct callbacks, including onPeersAvailable and
		// onConnectionInfoAvailable, run on the UI thread.
		mChannel = mWifiP2pManager.initialize(this, getMainLooper(), null);
		// Registered here and removed only in onDestroy, so progress broadcasts still reach the
		// activity while it is paused.
		registerFirmwareReceiver();

		connectBluetoothSpp();
	}

	private void connectBluetoothSpp() {
		// 기기의 블루투스를 가져옴
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		mPairedDevices = mBluetoothAdapter.getBondedDevices();

		// With no bonded devices, or none whose name equals the extra, mBluetoothDevice stays null
		// and nothing is started; the screen keeps its preparing text.
		if (mPairedDevices.size() > 0) {
			for (BluetoothDevice device : mPairedDevices) {
				SmartBoxLog.e(TAG, "FirmwareSenderActivity]] device.getName() : " + device.getName());
				if (mP2PDeviceName.equals(device.getName())) {
					mBluetoothDevice = device;
					// Ongoing Bluetooth discovery slows a new connection, so it is stopped once
					// the target is found.
					mBluetoothAdapter.cancelDiscovery();
					break;
				}
			}
		}

		if (mBluetoothDevice != null) {
			SendDataThread mSendDataThread = new SendDataThread(mBluetoothDevice);
			mSendDataThread.start();
		}
	}

	@Override
	protected void onDestroy() {
		SmartBoxLog.e(TAG, "FirmwareSenderActivity]] onDestroy");
		// Tears down in order: the Wi-Fi Direct group, the send service, the rotation loop and the
		// local receiver, then the Bluetooth side.
		disconnect();
		stopFirmwareSendService();
		stopRotaionFirmwareUpdateExplanation();
		unregisterFirmwareReceiver();
		isConnecting = false;
		// Drops replies still queued, so the handler cannot start Wi-Fi Direct discovery after the
		// activity is gone.
		if( mBluetoothHandler.hasMessages(BLUETOOTH_MESSAGE_RESPONSE)){
			mBluetoothHandler.removeMessages(BLUETOOTH_MESSAGE_RESPONSE);
		}

		if (mmInStream != null) {
			try {
				mmInStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mmInStream = null;
		}
		if (mmOutStream != null) {
			try {
				mmOutStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mmOutStream = null;
		}

		// Closing the socket also ends a read blocked in ReadThread, which then leaves through its
		// IOException path.
		if (mBluetoothSocket != null) {
			try {
				mBluetoothSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mBluetoothSocket = null;
		}
		super.onDestroy();
	}

	private void initFirmwareUI() {
		mFirmwareUpdateTime = (TextView) findViewById(R.id.firmware_update_explane_update_time);
		mFirmwareUpdateOrder = (RelativeLayout) findViewById(R.id.firmware_update_explane_update_order);

		mFirmwareUpdateComplete = (RelativeLayout) findViewById(R.id.ccing_firmware_sender_update_complate);
		mFirmwareUpdateCloseButton = (Button) findViewById(R.id.btn_firmware_update_exit);
		mFirmwareUpdateCloseButton.setOnClickListener(this);

		mFirmwareUpdateFail = (RelativeLayout) findViewById(R.id.ccing_firmware_sender_update_fail);
		mFirmwareUpdateCancelButton = (Button) findViewById(R.id.btn_firmware_update_cancel);
		mFirmwareUpdateCancelButton.setOnClickListener(this);

		mFirmwareSendProgressBar = (ProgressBar) findViewById(R.id.progressbar_update_file_send);
		mFirmwareSendProgressBar.setProgress(0);
		// Max 1 with progress 0 shows an empty bar until the first file.info broadcast sets the
		// real total.
		mFirmwareSendProgressBar.setMax(1);

		mFirmwareUpdateStatus = (TextView) findViewById(R.id.textview_firmware_update_status);
		mFirmwareUpdateStatus.setText(getString(R.string.ccing_firmware_sender_connect_prepairing));
	}

	/**
	 * Each message toggles the panes and posts the next one 5000 ms later, so the loop keeps going
	 * until stopRotaionFirmwareUpdateExplanation removes the pending message.
	 */
	private Handler mFirmwareUpdateRotationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			updateUIFirmwareUpdateExplanation();
			mFirmwareUpdateRotationHandler.sendEmptyMessageDelayed(EXPLANATION_INDEX, ROTATION_DELAY);
		}
	};

	private void startRotaionFirmwareUpdateExplanation() {
		// Clears any pending message first; otherwise two chains would run and the panes would
		// flip twice as often.
		stopRotaionFirmwareUpdateExplanation();
		mFirmwareUpdateRotationHandler.sendEmptyMessage(EXPLANATION_INDEX);
	}

	private void stopRotaionFirmwareUpdateExplanation() {
		if (mFirmwareUpdateRotationHandler.hasMessages(EXPLANATION_INDEX)) {
			mFirmwareUpdateRotationHandler.removeMessages(EXPLANATION_INDEX);
		}
	}

	private void updateUIFirmwareUpdateProgressbar(int total, int sender) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Max is set before progress so the new value is not clamped to the old max; for
				// example, with max 1 and a broadcast of 500 of 1000, setting progress first would
				// leave the bar at 1.
				mFirmwareSendProgressBar.setMax(total);
				mFirmwareSendProgressBar.setProgress(sender);
			}
		});
	}

	private void updateUIFirmwareUpdateStart() {
		SmartBoxLog.d(FirmwareSenderActivity.TAG, "FirmwareSenderActivity]] updateUIFirmwareUpdateStart() ");
		startRotaionFirmwareUpdateExplanation();
		mFirmwareUpdateTime.setVisibility(View.VISIBLE);
		mFirmwareUpdateOrder.setVisibility(View.GONE);
		mFirmwareUpdateComplete.setVisibility(View.GONE);
		mFirmwareUpdateFail.setVisibility(View.GONE);
		mFirmwareSendProgressBar.setVisibility(View.VISIBLE);
		mFirmwareUpdateStatus.setVisibility(View.VISIBLE);
		mFirmwareUpdateStatus.setText(getString(R.string.ccing_firmware_sender_file_sending));
	}

	private void updateUIFirmwareUpdateComplete() {
		SmartBoxLog.d(FirmwareSenderActivity.TAG, "FirmwareSenderActivity]] updateUIFirmwareUpdateComplete() ");
		stopRotaionFirmwareUpdateExplanation();
		mFirmwareUpdateTime.setVisibility(View.GONE);
		mFirmwareUpdateOrder.setVisibility(View.GONE);
		mFirmwareUpdateComplete.setVisibility(View.VISIBLE);
		mFirmwareUpdateFail.setVisibility(View.GONE);
		mFirmwareSendProgressBar.setVisibility(View.GONE);
		mFirmwareUpdateStatus.setVisibility(View.GONE);
	}

	private void updateUIFirmwareUpdateFail() {
		SmartBoxLog.d(FirmwareSenderActivity.TAG, "FirmwareSenderActivity]] updateUIFirmwareUpdateFail() ");
		stopRotaionFirmwareUpdateExplanation();
		mFirmwareUpdateTime.setVisibility(View.GONE);
		mFirmwareUpdateOrder.setVisibility(View.GONE);
		mFirmwareUpdateComplete.setVisibility(View.GONE);
		mFirmwareUpdateFail.setVisibility(View.VISIBLE);
		mFirmwareSendProgressBar.setVisibility(View.GONE);
		mFirmwareUpdateStatus.setVisibility(View.GONE);
	}

	private void updateUIFirmwareUpdateExplanation() {
		// The visibility of the time pane is the only state: if it is showing, the order pane
		// replaces it, and the other way round.
		if (mFirmwareUpdateTime.getVisibility() == View.VISIBLE) {
			mFirmwareUpdateTime.setVisibility(View.GONE);
			mFirmwareUpdateOrder.setVisibility(View.VISIBLE);
			mFirmwareUpdateComplete.setVisibility(View.GONE);
			mFirmwareUpdateFail.setVisibility(View.GONE);
			mFirmwareUpdateStatus.setVisibility(View.VISIBLE);
		} else {
			mFirmwareUpdateTime.setVisibility(View.VISIBLE);
			mFirmwareUpdateOrder.setVisibility(View.GONE);
			mFirmwareUpdateComplete.setVisibility(View.GONE);
			mFirmwareUpdateFail.setVisibility(View.GONE);
			mFirmwareUpdateStatus.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		SmartBoxLog.d(FirmwareSenderActivity.TAG, "FirmwareSenderActivity]] onResume() ");

		super.onResume();
		// The rotation restarts only while neither final screen is showing, so returning to a
		// finished update keeps the result on screen.
		if (mFirmwareUpdateComplete.getVisibility() != View.VISIBLE && mFirmwareUpdateFail.getVisibility() != View.VISIBLE) {
			startRotaionFirmwareUpdateExplanation();
		}

		// A new receiver and a new wake lock are made on each resume and released in onPause, so
		// each stays tied to the visible period.
		mWifiP2pReceiver = new WiFIP2pBroadcastReceiver(mWifiP2pManager, mChannel, this);
		registerReceiver(mWifiP2pReceiver, mIntentFilter);

		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(mWifiReceiver, filter);
		setScreenDimmingLock();
	}

	@Override
	protected void onPause() {
		SmartBoxLog.d(FirmwareSenderActivity.TAG, "FirmwareSenderActivity]] onPause() ");
		super.onPause();
		unregisterReceiver(mWifiP2pReceiver);

		unregisterReceiver(mWifiReceiver);

		releaseScreenDimmingLock();
	}

	private BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action;

			action = intent.getAction();

			if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				SmartBoxLog.d(TAG, "onReceive() WIFI_STATE_CHANGED_ACTION :: state => "
						+ intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
			}
		}
	};

	private void setScreenDimmingLock() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The dim lock keeps the screen on but dimmed, and ACQUIRE_CAUSES_WAKEUP turns the screen
		// on when the lock is acquired.
		mDimming = pm.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
				"firmware_update");
		if (mDimming != null) {
			mDimming.acquire();
		}
	}

	private void releaseScreenDimmingLock() {
		// The isHeld check makes release a no-op if acquire never ran.
		if (mDimming != null && mDimming.isHeld()) {
			mDimming.release();
		}
	}

	private void stopFirmwareSendService() {
		Intent serviceIntent = new Intent(FirmwareSenderActivity.this, FirmwareSendService.class);
		stopService(serviceIntent);
	}

	@Override
	public void onPeersAvailable(WifiP2pDeviceList peerList) {
		SmartBoxLog.d(TAG, "onPeersAvailable ");

		// Copies the device list into a local list before going through it, so later updates to
		// the peer list do not affect this pass.
		List refreshedPeers = new ArrayList();
		refreshedPeers.addAll(peerList.getDeviceList());

		Iterator iter = refreshedPeers.iterator();

		while (iter.hasNext()) {
			WifiP2pDevice p2pDevice = (WifiP2pDevice) iter.next();
			SmartBoxLog.d(TAG, "onPeersAvailable Device Name = " + p2pDevice.deviceName);
			// Substring match, so a device name "BOX" would also match a peer called "BOX-01".
			if (!p2pDevice.deviceName.contains(mP2PDeviceName)) {
				continue;
			}

			SmartBoxLog.d(TAG, "find p2pDevice device.status = " + p2pDevice.status);
			// An already connected match ends the scan, and later peers are not tried; each
			// unconnected match before it gets its own connect request.
			if (p2pDevice.status == WifiP2pDevice.CONNECTED) {
				break;
			}

			WifiP2pConfig config = new WifiP2pConfig();
			config.deviceAddress = p2pDevice.deviceAddress;
			// Push-button configuration, so no PIN is exchanged.
			config.wps.setup = WpsInfo.PBC;

			connect(config);
		}
	}

	@Override
	public void onConnectionInfoAvailable(WifiP2pInfo info) {
		mInfo = info;
		SmartBoxLog.w(TAG, "onConnectionInfoAvailable : " + mInfo.toString());

		// Without a formed group or a file path nothing starts; for a formed group, the owner's
		// address is passed as host, together with port 8988 and whether this side is the owner.
		if (mInfo.groupFormed && mFilePath != null) {
			SmartBoxLog.d(TAG, "Connection Info Available");
			SmartBoxLog.d(TAG, "host = " + mInfo.groupOwnerAddress + ", isGroupOwner = " + mInfo.isGroupOwner);

			Intent serviceIntent = new Intent(FirmwareSenderActivity.this, FirmwareSendService.class);
			serviceIntent.setAction("com.lorrilia.firmwaresender.SEND_FIRMWARE");
			serviceIntent.putExtra("host",
					mInfo.groupOwnerAddress.getHostAddress());
			serviceIntent.putExtra("port", 8988);
			serviceIntent.putExtra("owner", mInfo.isGroupOwner);
			serviceIntent.putExtra("filepath", mFilePath);
			startService(serviceIntent);
		}
	}

	public void setWifiP2pEnabled(boolean enabled) {
		SmartBoxLog.d(TAG, "setWifiP2pEnabled : " + enabled);
		mWifiP2pEnabled = enabled;
		if (mWifiP2pEnabled) {
			// Failures are only logged; no retry happens here.
			mWifiP2pManager.discoverPeers(mChannel, new WifiP2pManager.ActionListener() {
				@Override
				public void onSuccess() {
					SmartBoxLog.d(TAG, "Discovery Initiated.");
				}

				@Override
				public void onFailure(int reasonCode) {
					SmartBoxLog.d(TAG, "Discovery Failed : " + reasonCode);
				}
			});
		}
	}

	public void connect(WifiP2pConfig config) {
		mFirmwareUpdateStatus.setText(getString(R.string.ccing_firmware_sender_connecting));
		// Discovery is stopped only after the connect request is accepted; a rejected request
		// leaves discovery running and is only logged.
		mWifiP2pManager.connect(mChannel, config, new WifiP2pManager.ActionListener() {
			@Override
			public void onSuccess() {
				SmartBoxLog.i(TAG, "connect() onSuccess");

				mWifiP2pManager.stopPeerDiscovery(mChannel, new WifiP2pManager.ActionListener() {
					@Override
					public void onSuccess() {
						SmartBoxLog.i(TAG, "connect() onSuccess & stopPeerDiscovery");
					}

					@Override
					public void onFailure(int reason) {
						SmartBoxLog.i(TAG, "connect() onFailure & stopPeerDiscovery : " + reason);
					}
				});

			}

			@Override
			public void onFailure(int reason) {
				SmartBoxLog.e(TAG, "connect() onFailure!! reason :: " + reason);
			}
		});
	}

	public void disconnect() {
		SmartBoxLog.e(TAG, "disconnect()");
		// Removes the current Wi-Fi Direct group; the result is only logged.
		mWifiP2pManager.removeGroup(mChannel, new WifiP2pManager.ActionListener() {

			@Override
			public void onFailure(int reasonCode) {
				SmartBoxLog.e(TAG, "disconnect() onFailure!! reason :: " + reasonCode);
			}

			@Override
			public void onSuccess() {
				SmartBoxLog.i(TAG, "disconnect() onSuccess");
			}

		});
	}

	private BroadcastReceiver mFirmwareReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (action == null) {
				return;
			}

			if (action.equals("firmware.update.file.info")) {
				// Missing sizes default to 0, which is passed on to the progress bar as both max
				// and progress.
				int totalSize = intent.getIntExtra("firmware.update.file.info.totalsize", 0);
				int senderSize = intent.getIntExtra("firmware.update.file.info.sendersize", 0);
				updateUIFirmwareUpdateProgressbar(totalSize, senderSize);
			} else if (action.equals("firmware.update.start")) {
				SmartBoxLog.e(TAG, "firmware info update start!");
				mFirmwareUpdateStatusText = action;
				updateUIFirmwareUpdateStart();
			} else if (action.equals("firmware.update.end")) {
				SmartBoxLog.e(TAG, "firmware info update end!");
				mFirmwareUpdateStatusText = action;
				updateUIFirmwareUpdateComplete();
				stopFirmwareSendService();
			} else if (action.equals("firmware.update.fail")) {
				SmartBoxLog.e(TAG, "firmware info update fail!");
				// If update start and update fail
				if ("firmware.update.start".equals(mFirmwareUpdateStatusText)) {
					updateUIFirmwareUpdateFail();
					stopFirmwareSendService();
				}
				mFirmwareUpdateStatusText = action;
			}
		}
	};

	private void registerFirmwareReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("firmware.update.file.info");
		filter.addAction("firmware.update.start");
		filter.addAction("firmware.update.end");
		filter.addAction("firmware.update.fail");
		// LocalBroadcastManager delivers only broadcasts sent inside this app process, on the main
		// thread.
		LocalBroadcastManager.getInstance(this).registerReceiver(mFirmwareReceiver, filter);
	}

	private void unregisterFirmwareReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mFirmwareReceiver);
	}

	@Override
	public void onClick(View v) {
		int controlId = v.getId();

		switch (controlId) {
		// Both buttons close the activity, and onDestroy then does the cleanup.
		case R.id.btn_firmware_update_cancel:
		case R.id.btn_firmware_update_exit:
			finish();
			break;
		default:
			break;
		}
	}

	private static final int BLUETOOTH_MESSAGE_RESPONSE = 1;
	/**
	 * Gathers reply chunks across messages and is never cleared, so a marker split over reads is
	 * still found once its last part arrives.
	 */
	private StringBuilder mBluetoothResponse = new StringBuilder();

	private Handler mBluetoothHandler = new Handler() {
		public void handleMessage(Message msg) {
			SmartBoxLog.e(TAG, "mBluetoothHandler]] msg.what :: " + msg.what);

			switch (msg.what) {
			case BLUETOOTH_MESSAGE_RESPONSE:
				String cmd = (String) msg.obj;

				SmartBoxLog.e(TAG, "mBluetoothHandler]] message :: " + cmd);
				mBluetoothResponse.append(cmd);
				// For example, chunks "RES_FIRMWARE" then "_UPDATE_READY" fail the check on the
				// first append and pass it on the second.
				if (mBluetoothResponse.indexOf(RES_FIRMWARE_UPDATE_READY) >= 0) {
					// Stops the read loop once the device is ready, then hands over to Wi-Fi
					// Direct discovery.
					isConnecting = false;
					setWifiP2pEnabled(true);
				}
				break;

			default:
				break;
			}
		}
	};

	private final String REQ_FIRMWARE_UPDATE = "REQ_FIRMWARE_UPDATE";
	private final String RES_FIRMWARE_UPDATE_READY = "RES_FIRMWARE_UPDATE_READY";
}
