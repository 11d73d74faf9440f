/*
 * Adapter for contact search results. Each row shows the name, falling back to the formatted
 * number when the name is null or empty, with the formatted number beneath it. When an
 * AsyncContactImage3 has been supplied, the contact photo is requested by photo_id. Row views are
 * located once and cached in a ViewHolder stored as the view's tag.
 */
package com.garrora.ccing.phone;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrora.ccing.phone.util.AsyncContactImage3;
import com.lorrilia.ponincar.R;

import java.util.ArrayList;

public class SearchContactAdapter extends BaseAdapter {
	private static final String TAG = "TwoLinesItemsAdapter";

	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<ContactsData> mDataList;

	private int mBluetoothDeviceMode;
	private AsyncContactImage3 task;

	public SearchContactAdapter(Context context, int layout,
			ArrayList<ContactsData> dataList) {
		mContext = context;
		
		mDataList = dataList;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	public void setBluetoothDeviceMode(int mode) {
		mBluetoothDeviceMode = mode;
	}

	/**
	 * getItem and getCount use the list directly, so it must not be null.
	 */
	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows get a holder; recycled rows reuse the one stored in their tag, skipping
		// repeated findViewById calls.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_adapter, parent, false);
			holder = new ViewHolder();
			holder.txtFirst = (TextView) convertView.findViewById(R.id.name);
			holder.txtSecond = (TextView) convertView.findViewById(R.id.number);
			holder.imgPhoto = (ImageView) convertView.findViewById(R.id.contacts_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.setBackgroundResource(R.drawable.contact_item_list_bg);

		if (mDataList != null) {
			ContactsData person = mDataList.get(position);
			if (person != null) {
				String name = person.displayName;
				String number = person.number;
				// For example, a contact with an empty name shows its formatted number on both
				// lines.
				if(name != null && name.length()>0)
					holder.txtFirst.setText(name);
				else 
					holder.txtFirst.setText(PhoneNumberUtils.formatNumber(number));
				holder.txtSecond.setText(PhoneNumberUtils.formatNumber(number));
				// The photo is loaded only after setAyncConatactImage has supplied a loader.
				if(task != null) {
				    task.execute(holder.imgPhoto, person.photo_id);
				}
			}

		}

		return convertView;
	}

	public void setAyncConatactImage(AsyncContactImage3 task) {
		this.task = task;
	}

	private static class ViewHolder {
		public ImageView imgPhoto;
		public TextView txtFirst;
		public TextView txtSecond;
	}
	
}
