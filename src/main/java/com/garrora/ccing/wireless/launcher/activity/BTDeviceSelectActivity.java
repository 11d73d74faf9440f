/*
 * Lets the user choose one bonded Bluetooth device, stores its name and address through
 * SharedDataManager, and shows the stored name in a header panel. Each onResume reads the stored
 * name back and rebuilds the list from the default adapter's current bonded set. Tapping a row
 * saves that device and updates the header, while the delete button stores empty strings and
 * blanks the header. A broadcast closes the screen.
 */
package com.garrora.ccing.wireless.launcher.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrora.ccing.shareddata.SharedDataManager;
import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;
import com.lorrilia.ponincar.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BTDeviceSelectActivity extends ScalingActivity implements View.OnClickListener{

	
	private ListView mListView;
	
	private TextView mTextViewBTDeviceName;
	private Button mButtonDelete;
	private RelativeLayout mLayoutBTDeviceInfoLayout;

	private ImageView mBackButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ccing_bt_device_list);

		SmartBoxLog.e("jhan", "AppListActivity start");

		initLayout();
		
		// Paired with the unregister call in onDestroy, so the destroy broadcast finishes this
		// screen while it exists.
		registerProtocolReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		unregisterProtocolReceiver();
	}

	private void initLayout() {

		mBackButton = (ImageView) findViewById(R.id.back_button);
		mBackButton.setOnClickListener(this);

		mLayoutBTDeviceInfoLayout = (RelativeLayout) findViewById(R.id.layout_bt_device_info);
		mLayoutBTDeviceInfoLayout.setVisibility(View.VISIBLE);
		mTextViewBTDeviceName = (TextView) findViewById(R.id.textview_indicator_bt_name);
		mButtonDelete = (Button) findViewById(R.id.button_indicator_delete);
		mButtonDelete.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listview_ccing_bt_list);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both the header and the list are refreshed on every resume, so the bonded set is re-read
		// each time the screen returns.
		updateBTDeviceName(getSelectedBTDeviceName());
		updateListView();
		
	}
		
	private void updateListView() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// The bonded set is copied into a list so the adapter can index rows by position; a new
		// adapter and a new click listener replace the old ones on each rebuild.
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
		List<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
		for(BluetoothDevice device : pairedDevices){
			Log.d("jhan","device.getName() = " + device.getName());
			Log.d("jhan","device.getAddress() = " + device.getAddress());
			deviceList.add(device);
		}
		BTDeviceAdapter adapter = new BTDeviceAdapter(deviceList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition returns the adapter's getItem result, which is the
				// BluetoothDevice for the tapped row.
				BluetoothDevice selectedDevice = (BluetoothDevice)parent.getItemAtPosition(position);
				// The device is stored first, then the header shows its name, so the header
				// matches what onResume will read back.
				saveSelectedBTDevice(selectedDevice);
				updateBTDeviceName(selectedDevice.getName());
			}
		});
		
	}
		
	private String getSelectedBTDeviceName() {
		return SharedDataManager.getInstance().getSelectedBTDeviceName(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_button:
			onBackPressed();
			break;
			
		case R.id.button_indicator_delete:
			SmartBoxLog.v("kwson", "delete button click");
			// Clears the stored selection and the header; control then falls through to the
			// default case, which does nothing.
			deleteBTDeviceName();
		default:
			break;
		}
		
	}
	
	private void deleteBTDeviceName() {
		// Passing null makes saveSelectedBTDevice store empty strings for both address and name.
		saveSelectedBTDevice(null);
		updateBTDeviceName(null);
		SmartBoxLog.v("kwson","delete deleteBTDeviceName active..!");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	private void updateBTDeviceName(String deviceName) {
		// A null name is shown as empty text rather than passed to the TextView.
		if (deviceName != null) {
			mTextViewBTDeviceName.setText(deviceName);
		} else {
			mTextViewBTDeviceName.setText("");
		}
	}
	
	/**
	 * Writes the address and the name separately. A null device, or a null field on a device, is
	 * written as an empty string, so neither stored value is ever set to null.
	 */
	public void saveSelectedBTDevice(BluetoothDevice device) {
		if(device == null){
			SharedDataManager.getInstance().setSelectedBTDeviceAddress(this, "");
			SharedDataManager.getInstance().setSelectedBTDeviceName(this, "");
			return;
		}
		if(device.getAddress() != null){
			SharedDataManager.getInstance().setSelectedBTDeviceAddress(this, device.getAddress());
		}else{
			SharedDataManager.getInstance().setSelectedBTDeviceAddress(this, "");
		}
		if(device.getName() != null){
			SharedDataManager.getInstance().setSelectedBTDeviceName(this, device.getName());
		}else{
			SharedDataManager.getInstance().setSelectedBTDeviceName(this, "");
		}
	}

	
	private void registerProtocolReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garrora.ccing.ACTION_DESTROY_APPLICATION");

		registerReceiver(mProtocolReceiver, filter);
	}

	private void unregisterProtocolReceiver() {
		unregisterReceiver(mProtocolReceiver);
	}

	private BroadcastReceiver mProtocolReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("com.garrora.ccing.ACTION_DESTROY_APPLICATION")) {
				finish();
			}
		}
	};

	
	/**
	 * Wraps the list of bonded devices: a null list counts as zero rows, and each item id is
	 * simply its position.
	 */
	class BTDeviceAdapter extends BaseAdapter {
		private List<BluetoothDevice> mList;

		public BTDeviceAdapter(List<BluetoothDevice> data) {
			this.mList = data;
		}

		@Override
		public int getCount() {
			return (mList == null) ? 0 : mList.size();
		}

		@Override
		public BluetoothDevice getItem(int i) {
			return mList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are recycled. A new row is inflated and its name TextView is cached in a
			// ViewHolder set as its tag, and a reused row gets that holder back from the tag
			// instead of calling findViewById again.
			if (convertView == null) {
				convertView = LayoutInflater.from(BTDeviceSelectActivity.this).inflate(
						R.layout.layout_ccing_bt_list_item, null);
				holder = new ViewHolder();
				holder.mTextViewItemName = (TextView) convertView
						.findViewById(R.id.ccing_bt_device_name);
				convertView.setTag(holder);
			}

			else {
				holder = (ViewHolder) convertView.getTag();
			}
			BluetoothDevice entry = mList.get(position);
			holder.mTextViewItemName.setText(entry.getName());

			return convertView;
		}

		private class ViewHolder {
			private TextView mTextViewItemName;
		}
	}
	
}
