/*
 * Backs the shortcuts section of a settings list with nine fixed rows, each bound in getView from
 * SharedDataManager. The call row shows two choices with the saved one selected, and the favorite
 * row shows an arrow. The other seven rows show the icon of the app saved under shortcut keys 1 to
 * 7, or no icon when none is saved. Tapping a call choice, or calling updateCallState, changes the
 * saved phone-app flag and redraws the list so the selection follows.
 */
package com.garrora.ccing.wireless.launcher.settings;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrora.ccing.shareddata.SharedDataManager;
import com.lorrilia.ponincar.R;

public class CCingRightMenuShortcutListAdapter extends BaseAdapter {

	/**
	 * Row positions; each must match its title's index in SHORTCUT_ITEM_ARRAY, since getView
	 * switches on the raw position.
	 */
	public static final int SHORTCUT_INDEX_NAVIGATION = 0;
	public static final int SHORTCUT_INDEX_MUSIC = 1;
	public static final int SHORTCUT_INDEX_CALL = 2;
	public static final int SHORTCUT_INDEX_FAVORITE = 3;
	public static final int SHORTCUT_INDEX_SHORTCUT_1 = 4;
	public static final int SHORTCUT_INDEX_SHORTCUT_2 = 5;
	public static final int SHORTCUT_INDEX_SHORTCUT_3 = 6;
	public static final int SHORTCUT_INDEX_SHORTCUT_4 = 7;
	public static final int SHORTCUT_INDEX_SHORTCUT_5 = 8;
	private final int[] SHORTCUT_ITEM_ARRAY = { R.string.ccing_setting_left_menu_shortcuts_navigation, R.string.ccing_setting_left_menu_shortcuts_music,
			R.string.ccing_setting_left_menu_shortcuts_call, R.string.ccing_setting_left_menu_shortcuts_favorite, R.string.ccing_setting_left_menu_shortcuts_shortcut_1,
			R.string.ccing_setting_left_menu_shortcuts_shortcut_2, R.string.ccing_setting_left_menu_shortcuts_shortcut_3, R.string.ccing_setting_left_menu_shortcuts_shortcut_4,
			R.string.ccing_setting_left_menu_shortcuts_shortcut_5 };

	private Context mContext;

	public CCingRightMenuShortcutListAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return SHORTCUT_ITEM_ARRAY.length;
	}

	@Override
	public Object getItem(int position) {
		return SHORTCUT_ITEM_ARRAY[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Shared by both call choices; the tapped view's id decides the value, so tapping the choice
	 * already selected saves the same value again.
	 */
	private View.OnClickListener mCallClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.call_ccing:
				SharedDataManager.getInstance().setUsingPhoneApp(mContext, true);
				break;
			case R.id.call_default:
				SharedDataManager.getInstance().setUsingPhoneApp(mContext, false);
				break;
			}
			notifyDataSetChanged();
		}
	};

	private class ShortcutsViewHolder {
		private TextView mTextViewItemName;
		private RelativeLayout mLayoutShortCutItem;
		private RelativeLayout mCallCCing;
		private RelativeLayout mCallDefault;
		private LinearLayout mCallLayout;
		private ImageView mImageViewArrow;
		private ImageView mImageViewShortcutIcon;
	}

	/**
	 * Flips the saved phone-app flag whatever its current value, then redraws; two calls in a row
	 * restore the first value.
	 */
	public void updateCallState() {
		if (SharedDataManager.getInstance().getUsingPhoneApp(mContext)) {
			SharedDataManager.getInstance().setUsingPhoneApp(mContext, false);
		} else {
			SharedDataManager.getInstance().setUsingPhoneApp(mContext, true);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShortcutsViewHolder shortcutsViewHolder;
		if (convertView == null) {
			// Views are looked up once per inflated row and kept in its tag. The call listeners
			// are attached here once and serve whichever row the view is later reused for.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_ccing_setting_rightmenu_shortcut_item, null);
			shortcutsViewHolder = new ShortcutsViewHolder();
			shortcutsViewHolder.mLayoutShortCutItem = (RelativeLayout) convertView.findViewById(R.id.layout_short_cut_item);
			shortcutsViewHolder.mTextViewItemName = (TextView) convertView.findViewById(R.id.textview_ccing_setting_shortcuts_name);

			shortcutsViewHolder.mCallLayout = (LinearLayout) convertView.findViewById(R.id.layout_call);
			shortcutsViewHolder.mCallCCing = (RelativeLayout) convertView.findViewById(R.id.call_ccing);
			shortcutsViewHolder.mCallCCing.setOnClickListener(mCallClickListener);
			shortcutsViewHolder.mCallDefault = (RelativeLayout) convertView.findViewById(R.id.call_default);
			shortcutsViewHolder.mCallDefault.setOnClickListener(mCallClickListener);
			shortcutsViewHolder.mImageViewArrow = (ImageView) convertView.findViewById(R.id.imageview_setting_shortcut_arrow);
			shortcutsViewHolder.mImageViewShortcutIcon = (ImageView) convertView.findViewById(R.id.imageview_setting_shortcut_icon);
			convertView.setTag(shortcutsViewHolder);
		} else {
			shortcutsViewHolder = (ShortcutsViewHolder) convertView.getTag();
		}

		shortcutsViewHolder.mTextViewItemName.setText(mContext.getString(SHORTCUT_ITEM_ARRAY[position]));
		if (position != SHORTCUT_INDEX_CALL) {
			shortcutsViewHolder.mLayoutShortCutItem.setBackgroundResource(R.drawable.setting_right_list_item_selector);
		}
		// All optional parts are hidden first so a recycled view doesn't carry another row's
		// arrow, icon or call choices; the switch then shows only what this row needs.
		shortcutsViewHolder.mImageViewArrow.setVisibility(View.GONE);
		shortcutsViewHolder.mImageViewShortcutIcon.setVisibility(View.GONE);
		shortcutsViewHolder.mCallLayout.setVisibility(View.GONE);
		switch (position) {
		/* call ccing or default */
		case SHORTCUT_INDEX_CALL:
			shortcutsViewHolder.mCallLayout.setVisibility(View.VISIBLE);
			// Exactly one choice is selected: true from getUsingPhoneApp selects call_ccing, false
			// selects call_default.
			if (SharedDataManager.getInstance().getUsingPhoneApp(mContext)) {
				shortcutsViewHolder.mCallCCing.setSelected(true);
				shortcutsViewHolder.mCallDefault.setSelected(false);
			} else {
				shortcutsViewHolder.mCallCCing.setSelected(false);
				shortcutsViewHolder.mCallDefault.setSelected(true);
			}
			break;
		case SHORTCUT_INDEX_FAVORITE:
			shortcutsViewHolder.mImageViewArrow.setVisibility(View.VISIBLE);
			break;
		case SHORTCUT_INDEX_NAVIGATION:
			// The second argument is the key the shortcut app is stored under, the same kind of
			// key SettingPopupFragment saves with as its popup index. Navigation uses 1, music 2,
			// and shortcuts 1 to 5 use 3 to 7; for example, SHORTCUT_INDEX_SHORTCUT_3 (position 6)
			// reads key 5.
			updateShortCutIcon(shortcutsViewHolder.mImageViewShortcutIcon, 1);
			break;
		case SHORTCUT_INDEX_MUSIC:
			updateShortCutIcon(shortcutsViewHolder.mImageViewShortcutIcon, 2);
			break;
		case SHORTCUT_INDEX_SHORTCUT_1:
			updateShortCutIcon(shortcutsViewHolder.mImageViewShortcutIcon, 3);
			break;
		case SHORTCUT_INDEX_SHORTCUT_2:
			updateShortCutIcon(shortcutsViewHolder.mImageViewShortcutIcon, 4);
			break;
		case SHORTCUT_INDEX_SHORTCUT_3:
			updateShortCutIcon(shortcutsViewHolder.mImageViewShortcutIcon, 5);
			break;
		case SHORTCUT_INDEX_SHORTCUT_4:
			updateShortCutIcon(shortcutsViewHolder.mImageViewShortcutIcon, 6);
			break;
		case SHORTCUT_INDEX_SHORTCUT_5:
			updateShortCutIcon(shortcutsViewHolder.mImageViewShortcutIcon, 7);
			break;
		default:
			shortcutsViewHolder.mCallLayout.setVisibility(View.GONE);
			break;
		}
		return convertView;
	}

	/**
	 * Shows the saved app's icon, loaded through the package manager, or hides the view when
	 * nothing is saved under the key. A missing view, manager or context returns early and leaves
	 * the view as it was.
	 */
	private void updateShortCutIcon(ImageView iconView, int shortcutIndex) {
		if (iconView == null || SharedDataManager.getInstance() == null || mContext == null) {
			return;
		}
		ResolveInfo rInfo = SharedDataManager.getInstance().getShortcutResolveInfo(mContext, shortcutIndex);
		if (rInfo != null) {
			iconView.setImageDrawable(rInfo.loadIcon(mContext.getPackageManager()));
			iconView.setVisibility(View.VISIBLE);
		} else {
			iconView.setVisibility(View.GONE);
		}
	}
}
