/*
 * Backs the system section of a settings list with one row per title in SYSTEM_ITEM_ARRAY_ONBOARD,
 * which holds only the data reset entry. getView fills a single holder field, which
 * setOnBoardModeView then reads. The product version text is shown only on the row at position
 * TOUCH_MODE_CHANGE_AND_PRODUCT_UPDATE.
 */
package com.garrora.ccing.wireless.launcher.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrora.ccing.wireless.launcher.manager.SkipState;
import com.lorrilia.ponincar.R;

public class CCingRightMenuSystemListAdapter extends BaseAdapter {
    private String mProductCurrentVersion;

    /**
     * Holds the holder of the row being bound; setOnBoardModeView reads it, so getView must set it
     * first.
     */
    private SystemViewHolder mSystemViewHolder;

    public static final int DATA_RESET = 0;
    public static final int TOUCH_MODE_CHANGE_AND_PRODUCT_UPDATE = 1;
    public static final int CALIBRATION = 2;

    private int[] SYSTEM_ITEM_ARRAY_ONBOARD = {
            R.string.ccing_setting_left_menu_system_data_reset
    };

    private Context mContext;

    public CCingRightMenuSystemListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // With the one-entry array, both branches give a single row; the skip branch gives 1
        // whatever the array holds.
        if (SkipState.getInstance().getSkipState()) {
            return 1;
        }
        return SYSTEM_ITEM_ARRAY_ONBOARD.length;
    }

    @Override
    public Object getItem(int position) {
        return SYSTEM_ITEM_ARRAY_ONBOARD[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are looked up once per inflated row and kept in its tag; a recycled row reloads
        // its holder from there.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_ccing_setting_rightmenu_system_item, null);

            mSystemViewHolder = new SystemViewHolder();
            mSystemViewHolder.mTextViewItemName = (TextView) convertView.findViewById(R.id.textview_ccing_setting_system_item);
            mSystemViewHolder.mTextViewProductVersion = (TextView) convertView.findViewById(R.id.textview_ccing_setting_system_product_version);
            mSystemViewHolder.mLayoutSystem = (RelativeLayout) convertView.findViewById(R.id.layout_ccing_setting_system);
            convertView.setTag(mSystemViewHolder);
        } else {
            mSystemViewHolder = (SystemViewHolder) convertView.getTag();
        }
        setOnBoardModeView(position);
        mSystemViewHolder.mLayoutSystem.setBackgroundResource(R.drawable.setting_right_list_item_selector);

        return convertView;
    }

    /**
     * A null argument is ignored, so the last version stays. Nothing is redrawn here, so the shown
     * text changes only on the next getView.
     */
    public void setProductCurrentVersion(String productCurrentVersion) {
        if (productCurrentVersion != null) {
            mProductCurrentVersion = productCurrentVersion;
        }
    }

    private class SystemViewHolder {
        private TextView mTextViewItemName;
        private TextView mTextViewProductVersion;
        private RelativeLayout mLayoutSystem;
    }

    /**
     * Sets the row title and, only at position 1, shows mProductCurrentVersion, which stays null
     * until set. Other positions hide the version text so a recycled view doesn't keep it.
     */
    private void setOnBoardModeView(int position) {
        mSystemViewHolder.mTextViewItemName.setText(mContext.getString(SYSTEM_ITEM_ARRAY_ONBOARD[position]));
        if (position == TOUCH_MODE_CHANGE_AND_PRODUCT_UPDATE) {
            mSystemViewHolder.mTextViewProductVersion.setText(mProductCurrentVersion);
            mSystemViewHolder.mTextViewProductVersion.setVisibility(View.VISIBLE);
        } else {
            mSystemViewHolder.mTextViewProductVersion.setVisibility(View.GONE);
        }
    }


}
