/*
 * Adapter for the settings left menu. Five fixed rows take their icon and label from two parallel
 * resource arrays indexed by position. The row equal to mSelectedIndex gets the highlight
 * drawable, and every other row is reset to transparent. Changing the selection needs
 * setSelectedIndex followed by a redraw, either through notifyDataSetChanged or a message to
 * mHandler.
 */
package com.garrora.ccing.wireless.launcher.settings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrilia.ponincar.R;

public class CCingLeftmenuListAdapter extends BaseAdapter {

	/**
	 * Row positions matching the order of both resource arrays; reordering either array shifts
	 * what these indices mean.
	 */
	public static final int LEFT_MENU_SHORTCUTS = 0;
	public static final int LEFT_MENU_ADDONS = 1;
	public static final int LEFT_MENU_DISPLAY = 2;
	public static final int LEFT_MENU_SYSTEM = 3;
	public static final int LEFT_MENU_SERVICE = 4;

	private Context mContext;
	private Resources mResources;
	private CCingLeftMenuViewHolder mSettingLeftMenuViewHolder;
	private int mSelectedIndex;

	/**
	 * Parallel to LEFT_MENU_NAME_ARRAY. getCount uses this array's length while getView indexes
	 * both arrays, so they must keep the same length and order.
	 */
	private final int[] LEFT_MENU_ICON_ARRAY = {
			R.drawable.ico_setting01,
			R.drawable.ico_setting02,
			R.drawable.ico_setting06,
			R.drawable.ico_setting03,
			R.drawable.ico_setting04
	};

	private final int[] LEFT_MENU_NAME_ARRAY = {
			R.string.ccing_setting_left_menu_shortcuts,
			R.string.ccing_setting_left_menu_addons,
			R.string.ccing_setting_left_menu_display,
			R.string.ccing_setting_left_menu_system,
			R.string.ccing_setting_left_menu_service
	};

	public CCingLeftmenuListAdapter(Context context) {
		mContext = context;
		mResources = mContext.getResources();
		mSelectedIndex = 0;
	}

	/**
	 * Only stores the index; rows keep their old highlight until the list is redrawn.
	 */
	public void setSelectedIndex(int selectedIndex) {
		mSelectedIndex = selectedIndex;
	}

	@Override
	public int getCount() {
		return LEFT_MENU_ICON_ARRAY.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the string resource id boxed as an Integer, not the label text.
		return LEFT_MENU_NAME_ARRAY[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// View-holder pattern: inflate and look up child views only for a new row, then reuse the
		// holder kept in the view's tag.
		if( convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_ccing_setting_left_menu_item, null);
			// This field is overwritten on every getView call and only read within that call.
			mSettingLeftMenuViewHolder = new CCingLeftMenuViewHolder();
			mSettingLeftMenuViewHolder.mImageViewMunuIcon = (ImageView) convertView.findViewById(R.id.imageview_ccing_setting_left_menuicon);
			mSettingLeftMenuViewHolder.mTextViewMenuName = (TextView) convertView.findViewById(R.id.textview_ccing_setting_left_menuname);
			mSettingLeftMenuViewHolder.mLayoutLeftItem = (RelativeLayout) convertView.findViewById(R.id.layout_ccing_setting_left_menuitem);
			convertView.setTag(mSettingLeftMenuViewHolder);

		} else {
			mSettingLeftMenuViewHolder = (CCingLeftMenuViewHolder) convertView.getTag();
		}

		mSettingLeftMenuViewHolder.mImageViewMunuIcon.setBackgroundResource(LEFT_MENU_ICON_ARRAY[position]);
		mSettingLeftMenuViewHolder.mTextViewMenuName.setText(mResources.getString(LEFT_MENU_NAME_ARRAY[position]));

		// Both branches are needed because a recycled view keeps its previous background. For
		// example, with index 2 selected, row 2 gets the highlight and rows 0, 1, 3 and 4 are set
		// to transparent.
		if( mSelectedIndex == position ) {
			mSettingLeftMenuViewHolder.mLayoutLeftItem.setBackgroundResource(R.drawable.setting_leftlist_f);
		} else {
			mSettingLeftMenuViewHolder.mLayoutLeftItem.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

	private class CCingLeftMenuViewHolder {
		private ImageView mImageViewMunuIcon;
		private TextView mTextViewMenuName;
		private RelativeLayout mLayoutLeftItem;
	}

	private final int UPDATE_LISTVIEW = 0;
	/**
	 * Any message, whatever its what value, triggers a redraw. The no-argument Handler binds to
	 * the looper of the thread that creates the adapter.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			notifyDataSetChanged();
		}
	};
}
