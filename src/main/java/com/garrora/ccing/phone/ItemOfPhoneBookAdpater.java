/*
 * Adapter for a list of titled phone numbers, where each entry is a title and a number held in
 * PhoneItems. Each row shows an icon picked by matching the title against the localized cellphone
 * and home strings, and shows the number formatted by PhoneNumberUtils. The entry is attached to
 * its row view as a tag.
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

import com.lorrilia.ponincar.R;

import java.util.ArrayList;

public class ItemOfPhoneBookAdpater extends BaseAdapter {

	private static final String TAG = ItemOfPhoneBookAdpater.class
			.getSimpleName();
	private LayoutInflater mInflater;
	private ArrayList<PhoneItems> mDataArray;
    private Context mContext = null;
    
	/**
	 * The layout argument is not stored; rows are always inflated from phone_items_adapter. The
	 * list is kept by reference, so getCount needs it non-null.
	 */
	public ItemOfPhoneBookAdpater(Context context, int layout,
			ArrayList<PhoneItems> array) {

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDataArray = array;
		mContext = context;
	}

	public int getCount() {
		return mDataArray.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
   
	static class PhoneItems {
		PhoneItems(String title, String itemString) {
			this.itemTitle = title;
			this.item = itemString;
		}

		String itemTitle;
		String item;
	}

	/**
	 * Reuses convertView when given and inflates a new row otherwise. The entry at position must
	 * exist in the list, or get() throws.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.phone_items_adapter, parent, false);
		}
		if (mDataArray != null && mDataArray.get(position) != null) {
			
			ImageView typeImage = (ImageView) convertView
					.findViewById(R.id.image_type);
			
			String title = mDataArray.get(position).itemTitle;
			
			// A title equal to the cellphone string gets ico_phone and one equal to the home
			// string gets ico_home. Any other title clears the background, so a recycled row drops
			// the icon of its previous entry.
			if(mContext.getString(R.string.cellphone).equals(title)){
				typeImage.setBackgroundResource(R.drawable.ico_phone);
			}else if(mContext.getString(R.string.home).equals(title)){
				typeImage.setBackgroundResource(R.drawable.ico_home);
			}else{
				typeImage.setBackground(null);
			}
			
			TextView phoneNumber = (TextView) convertView
					.findViewById(R.id.item_number);
			phoneNumber.setText(PhoneNumberUtils.formatNumber(mDataArray.get(
					position).item));

			// Lets code holding only the row view recover its PhoneItems.
			convertView.setTag(mDataArray.get(position));
		}
		return convertView;
	}

}
