/*
 * Backs the display section of a settings list with five fixed rows: set wallpaper, auto
 * brightness, backlight, quick button opacity and badge. getView binds each row from values read
 * through SharedDataManager and shows an arrow, an on/off toggle or an opacity seek bar. A toggle
 * tap reaches onClick with the row position taken from the toggle's tag. onClick flips and saves
 * the flag, sends a dimming-state broadcast for the brightness and backlight rows, then redraws
 * the list. Seek bar changes are saved and broadcast at once.
 */
package com.garrora.ccing.wireless.launcher.settings;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrora.ccing.shareddata.SharedDataManager;
import com.garrora.ccing.wireless.launcher.activity.MainActivity;
import com.garrora.ccing.wireless.launcher.manager.SkipState;
import com.garrora.ccing.wireless.service.ui.ScreenOrientationView;
import com.lorrilia.ponincar.R;

public class CCingRightMenuDisplayListAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Row positions; each must equal the index of its title in DISPLAY_ITEM_ARRAY, since getView
	 * and onClick switch on the raw position.
	 */
	public static final int DISPLAY_INDEX_SET_WALLPAPER = 0;
	public static final int DISPLAY_INDEX_AUTO_BRIGHTNESS = 1;
	public static final int DISPLAY_INDEX_BACKLIGHT = 2;
	public static final int DISPLAY_INDEX_QUICKBUTTON_OPACITY = 3;
	public static final int DISPLAY_INDEX_BADGE = 4;
	/**
	 * Title string resource ids in row order; the array's length sets getCount, and getItem
	 * returns the id itself rather than the text.
	 */
	private final int[] DISPLAY_ITEM_ARRAY = { R.string.ccing_setting_left_menu_display_set_wallpaper,
			R.string.ccing_setting_left_menu_display_auto_brightness, R.string.ccing_setting_left_menu_display_backlight,
			R.string.ccing_setting_left_menu_display_quick_button_opacity, R.string.ccing_setting_left_menu_display_badge };
	private Context mContext;
	private MainActivity mMainActivity;

	public CCingRightMenuDisplayListAdapter(Context context) {
		mContext = context;
		// The cast throws ClassCastException unless the adapter is built with a MainActivity,
		// which sends the broadcasts and handles the wallpaper request.
		mMainActivity = (MainActivity) context;
	}

	@Override
	public int getCount() {
		return DISPLAY_ITEM_ARRAY.length;
	}

	@Override
	public Object getItem(int position) {
		return DISPLAY_ITEM_ARRAY[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Every progress change is saved and then broadcast with the new value under the
			// "value" extra; fromUser is not checked, so the setProgress call in getView also ends
			// up here.
			SharedDataManager.getInstance().setDisplayQuickButtonOpacity(mContext, progress);
			mMainActivity.sendBroadcast(new Intent("com.garrora.ccing.ACTION_SET_QUICK_BUTTON_OPACITY").putExtra("value", progress));
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DisplayViewHolder displayViewHolder;
		if (convertView == null) {
			// Views are looked up once per inflated row and the holder is kept in the row's tag,
			// so recycled rows skip findViewById. Listeners are attached only here, which is why
			// onClick must learn the row from the toggle's own tag.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_ccing_setting_rightmenu_display_item, null);
			displayViewHolder = new DisplayViewHolder();
			displayViewHolder.mLayoutDisplayItem = (RelativeLayout) convertView.findViewById(R.id.layout_display_item);
			displayViewHolder.mTextViewItemName = (TextView) convertView.findViewById(R.id.textview_ccing_setting_addons_item);
			displayViewHolder.mImageViewItemToggle = (ImageView) convertView.findViewById(R.id.imageview_ccing_setting_display_toggle);
			displayViewHolder.mImageViewArrow = (ImageView) convertView.findViewById(R.id.imageview_setting_display_arrow);
			displayViewHolder.mImageViewItemToggle.setOnClickListener(this);
			displayViewHolder.mOpacityLayout = (RelativeLayout) convertView.findViewById(R.id.layout_opacity);
			displayViewHolder.mOpacitySeekBar = (SeekBar) convertView.findViewById(R.id.opacity_seekbar);
			displayViewHolder.mOpacitySeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
			convertView.setTag(displayViewHolder);
		} else {
			displayViewHolder = (DisplayViewHolder) convertView.getTag();
		}
		// the toggle's tag must follow the row's current position, also for recycled views
		displayViewHolder.mImageViewItemToggle.setTag(position);

		if (position == DISPLAY_INDEX_SET_WALLPAPER) {
			displayViewHolder.mLayoutDisplayItem.setBackgroundResource(R.drawable.setting_right_list_item_selector);
		}

		displayViewHolder.mTextViewItemName.setText(mContext.getString(DISPLAY_ITEM_ARRAY[position]));
		// Reset before the switch so a recycled view that was the wallpaper row doesn't keep its
		// arrow; only the wallpaper case turns it back on.
		displayViewHolder.mImageViewArrow.setVisibility(View.GONE);
		switch (position) {
		/* set wallpaper */
		case DISPLAY_INDEX_SET_WALLPAPER:
			displayViewHolder.mImageViewItemToggle.setVisibility(View.GONE);
			displayViewHolder.mOpacityLayout.setVisibility(View.GONE);
			displayViewHolder.mImageViewArrow.setVisibility(View.VISIBLE);
			break;
		/* display auto brightness */
		case DISPLAY_INDEX_AUTO_BRIGHTNESS:
			displayViewHolder.mImageViewItemToggle.setVisibility(View.VISIBLE);
			displayViewHolder.mOpacityLayout.setVisibility(View.GONE);
			// Selected state mirrors the saved flag; onClick's notifyDataSetChanged re-runs this,
			// so the toggle follows each tap.
			displayViewHolder.mImageViewItemToggle.setSelected(SharedDataManager.getInstance().getDisplayAutoBrightness(mContext));
			break;
		/* display backlight */
		case DISPLAY_INDEX_BACKLIGHT:
			displayViewHolder.mImageViewItemToggle.setVisibility(View.VISIBLE);
			displayViewHolder.mOpacityLayout.setVisibility(View.GONE);
			displayViewHolder.mImageViewItemToggle.setSelected(SharedDataManager.getInstance().getDisplayBacklight(mContext));
			break;
		/* display quick button opacity */
		case DISPLAY_INDEX_QUICKBUTTON_OPACITY:
			displayViewHolder.mImageViewItemToggle.setVisibility(View.GONE);
			displayViewHolder.mOpacityLayout.setVisibility(View.VISIBLE);
			displayViewHolder.mOpacitySeekBar.setProgress(SharedDataManager.getInstance().getDisplayQuickButtonOpacity(mContext));
			break;
		/* display badge */
		case DISPLAY_INDEX_BADGE:
			displayViewHolder.mImageViewItemToggle.setVisibility(View.VISIBLE);
			displayViewHolder.mOpacityLayout.setVisibility(View.GONE);
			displayViewHolder.mImageViewItemToggle.setSelected(SharedDataManager.getInstance().getDisplayBadge(mContext));
			break;
		}

		return convertView;
	}

	private class DisplayViewHolder {
		private RelativeLayout mLayoutDisplayItem;
		private TextView mTextViewItemName;
		private ImageView mImageViewItemToggle;
		private ImageView mImageViewArrow;

		private SeekBar mOpacitySeekBar;
		private RelativeLayout mOpacityLayout;
	}

	@Override
	public void onClick(View v) {
		// The position is the Integer tag set in getView, so the tag must be present before any
		// click.
		int position = (Integer) v.getTag();
		switch (position) {
		case DISPLAY_INDEX_SET_WALLPAPER:
			mMainActivity.requestSetWallpaper();
			break;

		case DISPLAY_INDEX_AUTO_BRIGHTNESS:
			// Each toggle reads the saved flag, inverts it and saves it before acting, so the
			// helper below works from the new value together with the other saved flag. For
			// example, auto brightness false becomes true, is saved, and
			// executeAutoBrightness(true) runs.
			boolean currentState = SharedDataManager.getInstance().getDisplayAutoBrightness(mContext);
			currentState = !currentState;
			SharedDataManager.getInstance().setDisplayAutoBrightness(mContext, currentState);
			executeAutoBrightness(currentState);
			break;

		case DISPLAY_INDEX_BACKLIGHT:
			currentState = SharedDataManager.getInstance().getDisplayBacklight(mContext);
			currentState = !currentState;
			SharedDataManager.getInstance().setDisplayBacklight(mContext, currentState);
			executeBacklight(currentState);
			break;

		case DISPLAY_INDEX_BADGE:
			currentState = SharedDataManager.getInstance().getDisplayBadge(mContext);
			currentState = !currentState;
			SharedDataManager.getInstance().setDisplayBadge(mContext, currentState);
			break;
		}
		// Rebinds all rows so each toggle shows its saved state.
		notifyDataSetChanged();
	}

	/**
	 * Sends one ACTION_SET_AUTO_DIMMING_STATE broadcast chosen from the two flags, and nothing
	 * while SkipState is set, although the saved flag has already changed. Backlight on gives
	 * TYPE_ALWAYS_BRIGHTNESS whatever enable is. With backlight off, enable true gives
	 * TYPE_SMARTPHONE_INPUT_2 and false gives TYPE_DARKNESS.
	 */
	private void executeAutoBrightness(boolean enable) {
		boolean skipState = SkipState.getInstance().getSkipState();
		if (enable) {
			if (!skipState) {
				if (SharedDataManager.getInstance().getDisplayBacklight(mContext)) {
					//backlight on
					mMainActivity.sendBroadcast(new Intent("com.garrora.ccing.ACTION_SET_AUTO_DIMMING_STATE").putExtra("state", ScreenOrientationView.TYPE_ALWAYS_BRIGHTNESS).putExtra("enable", true));
				} else {
					//backlight off
					mMainActivity.sendBroadcast(new Intent("com.garrora.ccing.ACTION_SET_AUTO_DIMMING_STATE").putExtra("state", ScreenOrientationView.TYPE_SMARTPHONE_INPUT_2).putExtra("enable", true));
				}
			}
		} else {
			if (!skipState) {
				if (SharedDataManager.getInstance().getDisplayBacklight(mContext)) {
					mMainActivity.sendBroadcast(new Intent("com.garrora.ccing.ACTION_SET_AUTO_DIMMING_STATE").putExtra("state", ScreenOrientationView.TYPE_ALWAYS_BRIGHTNESS).putExtra("enable", true));
				} else {
					mMainActivity.sendBroadcast(new Intent("com.garrora.ccing.ACTION_SET_AUTO_DIMMING_STATE").putExtra("state", ScreenOrientationView.TYPE_DARKNESS).putExtra("enable", true));
				}
			}
		}
    }
    
    /**
     * The same table seen from the other flag: enable true gives TYPE_ALWAYS_BRIGHTNESS, otherwise
     * the saved auto brightness flag picks TYPE_SMARTPHONE_INPUT_2 or TYPE_DARKNESS. Both toggles
     * therefore land on the same state for the same pair of flags; for example, backlight off with
     * auto brightness on gives TYPE_SMARTPHONE_INPUT_2 either way. Nothing is sent while SkipState
     * is set.
     */
    private void executeBacklight(boolean enable) {
		boolean skipState = SkipState.getInstance().getSkipState();
		if (enable) {
			if (!skipState) {
				mMainActivity.sendBroadcast(new Intent("com.garrora.ccing.ACTION_SET_AUTO_DIMMING_STATE").putExtra("state", ScreenOrientationView.TYPE_ALWAYS_BRIGHTNESS).putExtra("enable", true));
			}
		} else {
			if (!skipState) {
				if (SharedDataManager.getInstance().getDisplayAutoBrightness(mContext)) {
					mMainActivity.sendBroadcast(new Intent("com.garrora.ccing.ACTION_SET_AUTO_DIMMING_STATE").putExtra("state", ScreenOrientationView.TYPE_SMARTPHONE_INPUT_2).putExtra("enable", true));
				} else {
					mMainActivity.sendBroadcast(new Intent("com.garrora.ccing.ACTION_SET_AUTO_DIMMING_STATE").putExtra("state", ScreenOrientationView.TYPE_DARKNESS).putExtra("enable", true));
				}
			}
		}
    }
}
