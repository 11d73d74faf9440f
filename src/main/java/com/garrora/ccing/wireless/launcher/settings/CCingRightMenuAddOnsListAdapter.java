/*
 * Adapter for the settings add-ons list. The caller passes one of three preset arrays of string
 * resource ids to setItemArray. Each id both labels its row and selects, in getView, the control
 * that row shows: a toggle, SmartView on/off text, the auto-start app icon, or the saved Bluetooth
 * device name. Toggle state is read from and written to SharedDataManager. A toggle click reaches
 * onClick, which uses the id stored in the view's tag to flip the matching setting and then
 * redraws. The back-button toggle also broadcasts a visibility change, and the Wi-Fi toggle drives
 * WiFiDisplayUtil, with enabling routed through a confirmation dialog.
 */
package com.garrora.ccing.wireless.launcher.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrora.ccing.shareddata.SharedDataManager;
import com.garrora.ccing.view.TwoButtonDialog;
import com.garrora.ccing.wireless.launcher.util.WiFiDisplayUtil;
import com.lorrilia.ponincar.R;

public class CCingRightMenuAddOnsListAdapter extends BaseAdapter implements OnClickListener {

	private Context mContext;
	/**
	 * SmartView state pushed in from outside through setSmartViewOnOff; it is held in memory only
	 * and not stored in SharedDataManager.
	 */
	private boolean isSmartViewOnOff = false;

	/**
	 * The three presets share their first three rows and end with the back-button row. The two
	 * five-row arrays add one extra row at index 3: either Wi-Fi active or SmartView prevent.
	 */
	public static final int[] ADDONS_ITEM_OTHER = {
			R.string.ccing_setting_left_menu_addons_auto_application_start,
			R.string.ccing_setting_left_menu_addons_auto_connection,
			R.string.ccing_setting_left_menu_addons_auto_start_ponincar_with_miracast,
			R.string.ccing_setting_left_menu_addons_back_button_enable,
	};

	public static final int[] ADDONS_ITEM_LG_SWITCH_AV_CALLING = {
			R.string.ccing_setting_left_menu_addons_auto_application_start,
			R.string.ccing_setting_left_menu_addons_auto_connection,
			R.string.ccing_setting_left_menu_addons_auto_start_ponincar_with_miracast,
			R.string.ccing_setting_left_menu_addons_wifi_active,
			R.string.ccing_setting_left_menu_addons_back_button_enable,
	};

	public static final int[] ADDONS_ITEM_SMARTVIEW_PREVENT = {
			R.string.ccing_setting_left_menu_addons_auto_application_start,
			R.string.ccing_setting_left_menu_addons_auto_connection,
			R.string.ccing_setting_left_menu_addons_auto_start_ponincar_with_miracast,
			R.string.ccing_setting_left_menu_addons_smartview_button_prevent,
			R.string.ccing_setting_left_menu_addons_back_button_enable,
	};

	/**
	 * Null until setItemArray is called. While it is null, getCount returns 0, so getView is never
	 * asked for a row.
	 */
	private int[] mAddonsItemArray;

	public CCingRightMenuAddOnsListAdapter(Context context) {
		mContext = context;

	}

	/**
	 * Keeps the caller's array reference without copying it and does not redraw; the caller
	 * triggers the refresh.
	 */
	public void setItemArray(int[] addonsItemArray) {
		mAddonsItemArray = addonsItemArray;
	}

	public int[] getItemArray(){
		return mAddonsItemArray;
    }

	@Override
	public int getCount() {
		if( mAddonsItemArray != null ) {
			return mAddonsItemArray.length;
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if( mAddonsItemArray != null ) {
			return mAddonsItemArray[position];
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AddOnsViewHolder addOnsViewHolder;

		if( convertView == null ) {

			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_ccing_setting_rightmenu_addons_item, null);
			addOnsViewHolder = new AddOnsViewHolder();
			addOnsViewHolder.mAddOnsLayout = (RelativeLayout) convertView.findViewById(R.id.layout_addons);
			addOnsViewHolder.mTextViewItemName = (TextView) convertView.findViewById(R.id.textview_ccing_setting_addons_item);
			addOnsViewHolder.mImageViewItemToggle = (ImageView) convertView.findViewById(R.id.imageview_ccing_setting_addons_toggle);
			// Every row's toggle shares this adapter as its listener; the row is identified by the
			// tag set during binding.
			addOnsViewHolder.mImageViewItemToggle.setOnClickListener(this);

			addOnsViewHolder.mImageViewAutoStartIcon = (ImageView) convertView.findViewById(R.id.imageview_auto_app_start_icon);
			addOnsViewHolder.mTextViewBTDevice = (TextView) convertView.findViewById(R.id.textview_ccing_setting_addons_bt_device);


			addOnsViewHolder.mLayoutSmartViewOnoff = (RelativeLayout) convertView.findViewById(R.id.layout_smartview_onoff);
			addOnsViewHolder.mTextViewSmartViewOnfoff = (TextView) convertView.findViewById(R.id.textview_smartview_onoff);

			addOnsViewHolder.mVoiceCommandLayout = (LinearLayout) convertView.findViewById(R.id.layout_voice_command);
			addOnsViewHolder.mVoiceCommandOff = (RelativeLayout) convertView.findViewById(R.id.voice_command_off);
			addOnsViewHolder.mVoiceCommandOff.setOnClickListener(mVoiceCommandClickListener);
			addOnsViewHolder.mVoiceCommandCCing = (RelativeLayout) convertView.findViewById(R.id.voice_command_ccing);
			addOnsViewHolder.mVoiceCommandCCing.setOnClickListener(mVoiceCommandClickListener);
			addOnsViewHolder.mVoiceCommandSVoice = (RelativeLayout) convertView.findViewById(R.id.voice_command_svoice);
			addOnsViewHolder.mVoiceCommandSVoice.setOnClickListener(mVoiceCommandClickListener);

			convertView.setTag(addOnsViewHolder);
		} else {
			addOnsViewHolder = (AddOnsViewHolder) convertView.getTag();
		}

		addOnsViewHolder.mTextViewItemName.setText(mContext.getString(mAddonsItemArray[position]));
		// Updated on every bind, so a recycled toggle always carries the string id of the row it
		// currently shows; onClick switches on this value.
		addOnsViewHolder.mImageViewItemToggle.setTag(mAddonsItemArray[position]);
		// Resets the row to its defaults because a recycled view may still show another row's
		// controls; each case below re-enables only what its row needs.
		addOnsViewHolder.mAddOnsLayout.setBackgroundColor(Color.TRANSPARENT);
		addOnsViewHolder.mLayoutSmartViewOnoff.setVisibility(View.GONE);
		addOnsViewHolder.mImageViewAutoStartIcon.setVisibility(View.GONE);
		addOnsViewHolder.mTextViewBTDevice.setVisibility(View.GONE);
		switch(mAddonsItemArray[position])
		{
			case R.string.ccing_setting_left_menu_addons_back_button_enable:
			{
				addOnsViewHolder.mVoiceCommandLayout.setVisibility(View.GONE);
				addOnsViewHolder.mImageViewItemToggle.setVisibility(View.VISIBLE);
				// The toggle's selected state mirrors the stored setting; onClick flips the stored
				// value and the redraw updates this state.
				boolean backButtonEnable = SharedDataManager.getInstance().getAddonsBackButtonEnable(mContext);
				addOnsViewHolder.mImageViewItemToggle.setSelected(backButtonEnable);
			}
			break;
			case R.string.ccing_setting_left_menu_addons_smartview_button_prevent: // SmartView
			{
				addOnsViewHolder.mVoiceCommandLayout.setVisibility(View.GONE);
				addOnsViewHolder.mAddOnsLayout.setBackgroundResource(R.drawable.setting_right_list_item_selector);
				addOnsViewHolder.mImageViewItemToggle.setVisibility(View.GONE);
				addOnsViewHolder.mLayoutSmartViewOnoff.setVisibility(View.VISIBLE);
				// Red "on" text when SmartView is reported on, grey "off" text otherwise.
				if( isSmartViewOnOff ) {
					addOnsViewHolder.mTextViewSmartViewOnfoff.setText(mContext.getString(R.string.ccing_setting_left_menu_addons_smartview_button_prevent_on));
					addOnsViewHolder.mTextViewSmartViewOnfoff.setTextColor(mContext.getResources().getColor(R.color.c_df2428));
				}
				else {
					addOnsViewHolder.mTextViewSmartViewOnfoff.setText(mContext.getString(R.string.ccing_setting_left_menu_addons_smartview_button_prevent_off));
					addOnsViewHolder.mTextViewSmartViewOnfoff.setTextColor(mContext.getResources().getColor(R.color.c_a7a7a7));
				}
			}
			break;
			case R.string.ccing_setting_left_menu_addons_auto_connection:
			{
				addOnsViewHolder.mVoiceCommandLayout.setVisibility(View.GONE);
				addOnsViewHolder.mImageViewItemToggle.setVisibility(View.GONE);
				addOnsViewHolder.mAddOnsLayout.setBackgroundResource(R.drawable.setting_right_list_item_selector);
				// The auto-connection row shows the saved Bluetooth device name in place of a
				// toggle; its background selector makes the whole row look clickable.
				updateBtDeviceName(addOnsViewHolder.mTextViewBTDevice);
				addOnsViewHolder.mTextViewBTDevice.setVisibility(View.VISIBLE);
			}
			break;
			// These two ids are in none of the presets, but they still render as ordinary toggles
			// if a caller's array includes them.
			case R.string.ccing_setting_left_menu_addons_auto_music_start:
			{
				addOnsViewHolder.mVoiceCommandLayout.setVisibility(View.GONE);
				addOnsViewHolder.mImageViewItemToggle.setVisibility(View.VISIBLE);
				addOnsViewHolder.mImageViewItemToggle.setSelected(SharedDataManager.getInstance().getAddonsAutoStartMusic(mContext));

			}
			break;
			case R.string.ccing_setting_left_menu_addons_switch_av_when_call:
			{
				addOnsViewHolder.mVoiceCommandLayout.setVisibility(View.GONE);
				addOnsViewHolder.mImageViewItemToggle.setVisibility(View.VISIBLE);
				addOnsViewHolder.mImageViewItemToggle.setSelected(SharedDataManager.getInstance().getAddonsChangeovertoAV(mContext));
			}
			break;
            case R.string.ccing_setting_left_menu_addons_auto_start_ponincar_with_miracast:
            {
                addOnsViewHolder.mVoiceCommandLayout.setVisibility(View.GONE);
                addOnsViewHolder.mImageViewItemToggle.setVisibility(View.VISIBLE);
			    addOnsViewHolder.mImageViewItemToggle.setSelected(SharedDataManager.getInstance().getAutoStartPonincarWithMiracastConnectEnable(mContext));
            }
            break;
			case R.string.ccing_setting_left_menu_addons_wifi_active:
			{
				addOnsViewHolder.mVoiceCommandLayout.setVisibility(View.GONE);
				addOnsViewHolder.mImageViewItemToggle.setVisibility(View.VISIBLE);
			    addOnsViewHolder.mImageViewItemToggle.setSelected(SharedDataManager.getInstance().getAddonsWifiConnectionAllow(mContext));
			}
			break;
			case R.string.ccing_setting_left_menu_addons_auto_application_start:
			{
				addOnsViewHolder.mVoiceCommandLayout.setVisibility(View.GONE);
				addOnsViewHolder.mImageViewItemToggle.setVisibility(View.GONE);
				addOnsViewHolder.mAddOnsLayout.setBackgroundResource(R.drawable.setting_right_list_item_selector);
				// The auto-start row shows the chosen app's icon in place of a toggle.
				updateAutoStartIcon(addOnsViewHolder.mImageViewAutoStartIcon);
				addOnsViewHolder.mImageViewAutoStartIcon.setVisibility(View.VISIBLE);
			}
			break;
			default:
			break;
		}

		return convertView;
	}

	@Override
	public void onClick(View view) {
		// The tag is the row's string resource id, set in getView, and is unboxed here to pick the
		// setting.
		int tag = (Integer) view.getTag();

		switch(tag) {
			case R.string.ccing_setting_left_menu_addons_back_button_enable:
			{
				 boolean isBackButtonEnable = SharedDataManager.getInstance().getAddonsBackButtonEnable(mContext);

				// Turning the back button off broadcasts View.GONE at once, but the stored flag
				// flips, and the list redraws, only 500 ms later. Turning it on stores true first
				// and then broadcasts View.VISIBLE. Example: with the stored value true, the
				// broadcast carries GONE and the flag reads false after the delay.
				if(isBackButtonEnable)
				{
					mContext.sendBroadcast(new Intent("com.garrora.ccing.ACTION_SET_VISIBILITY_BACK_BUTTON").putExtra("value",View.GONE));
					// This Handler is created on the click's thread, so the delayed store and
					// redraw run on that same thread.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {

							SharedDataManager.getInstance().setAddonsBackButtonEnable(mContext, !isBackButtonEnable);
							notifyDataSetChanged();

						}
					}, 500);



				}
				else
				{
					SharedDataManager.getInstance().setAddonsBackButtonEnable(mContext, !isBackButtonEnable);

					mContext.sendBroadcast(new Intent("com.garrora.ccing.ACTION_SET_VISIBILITY_BACK_BUTTON").putExtra("value",View.VISIBLE));
				}



			}
			break;
			case R.string.ccing_setting_left_menu_addons_wifi_active:
			{
				boolean wifiAllow = SharedDataManager.getInstance().getAddonsWifiConnectionAllow(mContext);
				// Turning Wi-Fi off stores false and calls start() directly. Turning it on does
				// not change the setting here; the dialog's positive button stores true.
				if(wifiAllow) {
					SharedDataManager.getInstance().setAddonsWifiConnectionAllow(mContext, !wifiAllow);
					WiFiDisplayUtil.getWiFiDisplayUtil(mContext).start();
				} else {
					showWiFiActiveConfirmDialog();
				}
			}
			break;
			case R.string.ccing_setting_left_menu_addons_switch_av_when_call:
			{
				boolean isAddOnsChangeovertoAV = SharedDataManager.getInstance().getAddonsChangeovertoAV(mContext);
				SharedDataManager.getInstance().setAddonsChangeovertoAV(mContext, !isAddOnsChangeovertoAV);
			}
			break;
            case R.string.ccing_setting_left_menu_addons_auto_start_ponincar_with_miracast:
            {
                boolean isAutoStartPonincarWithMiracastConnectEnable = SharedDataManager.getInstance().getAutoStartPonincarWithMiracastConnectEnable(mContext);
                SharedDataManager.getInstance().setAutoStartPonincarWithMiracastConnectEnable(mContext, !isAutoStartPonincarWithMiracastConnectEnable);
            }
            break;
			case R.string.ccing_setting_left_menu_addons_auto_music_start:
			{
				boolean isAddonsAutoStartMusic = SharedDataManager.getInstance().getAddonsAutoStartMusic(mContext);
                SharedDataManager.getInstance().setAddonsAutoStartMusic(mContext, !isAddonsAutoStartMusic);

			}
			break;
			default:
			break;

		}
		// Redraws after every click so toggles show the stored values. On the delayed back-button
		// path, this first redraw still shows the old state.
		notifyDataSetChanged();
	}

	private void updateAutoStartIcon(ImageView imageViewAutoStartIcon) {
		// Returns early and leaves the icon unchanged when the shared-data singleton or the
		// context is missing.
		if(SharedDataManager.getInstance() == null || mContext == null) {
			return ;
		}
		ResolveInfo resolveInfo = SharedDataManager.getInstance().getAutoRunningApplicationResolveInfo(mContext);
		if( resolveInfo != null ) {
			imageViewAutoStartIcon.setImageDrawable(resolveInfo.loadIcon(mContext.getPackageManager()));
		} else {
			// When no auto-run app is saved, a transparent image clears any icon left from a
			// recycled view.
			imageViewAutoStartIcon.setImageResource(android.R.color.transparent);
		}
	}

	private void updateBtDeviceName(TextView btDeviceName){

		if(mContext == null)
		{
			return;
		}

		String btName = SharedDataManager.getInstance().getSelectedBTDeviceName(mContext);
		// A non-empty name is shown with a trailing "  >" marker; a null or empty name clears the
		// text.
		if( btName != null && !btName.equals("")) {
			btDeviceName.setText(btName + "  >");
		} else {
			btDeviceName.setText("");
		}

	}

	/**
	 * Stores the state and redraws immediately, unlike setItemArray.
	 */
	public void setSmartViewOnOff(boolean on) {
		isSmartViewOnOff = on;
		notifyDataSetChanged();
	}

	private class AddOnsViewHolder {
		private RelativeLayout mAddOnsLayout;
		private TextView mTextViewItemName;
		private ImageView mImageViewItemToggle;
		private TextView mTextViewSmartViewOnfoff;
		private RelativeLayout mLayoutSmartViewOnoff;
		private ImageView mImageViewAutoStartIcon;
		private TextView mTextViewBTDevice;
		private LinearLayout mVoiceCommandLayout;
		private RelativeLayout mVoiceCommandOff;
		private RelativeLayout mVoiceCommandCCing;
		private RelativeLayout mVoiceCommandSVoice;
	}


	/**
	 * The dialog is shown first, and its message and button listeners are attached afterwards.
	 * Positive: stores true, stops WiFiDisplayUtil, closes the dialog and redraws. Negative:
	 * starts WiFiDisplayUtil and closes the dialog, leaving the setting unchanged.
	 */
	private void showWiFiActiveConfirmDialog() {

		final TwoButtonDialog dialog = new TwoButtonDialog(mContext);
		dialog.show();
		dialog.setMessage(mContext.getString(R.string.ccing_dialog_wifi_connection_allow));
		dialog.setOnPositiveButtonClick(new OnClickListener() {
			public void onClick(View v) {
				SharedDataManager.getInstance().setAddonsWifiConnectionAllow(mContext, true);
				WiFiDisplayUtil.getWiFiDisplayUtil(mContext).stop();
				dialog.cancel();
				notifyDataSetChanged();
			}
		});
		dialog.setOnNegativeButtonClick(new OnClickListener() {
			public void onClick(View v) {
				WiFiDisplayUtil.getWiFiDisplayUtil(mContext).start();
				dialog.cancel();
			}
		});
	}

	private OnClickListener mVoiceCommandClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.voice_command_off:
					break;
				case R.id.voice_command_ccing:
					break;
				case R.id.voice_command_svoice:
					break;
			}

			notifyDataSetChanged();
		}
	};

}
