/*
 * Binds a list of launchable-app entries to grid cells, each showing the entry's label, icon and a
 * saved-app marker. The caller hands in the list with setData and the popup index with
 * setCurrentPopupIndex before the grid draws. getView reads both on every call, so changing either
 * needs the grid to be redrawn. Cells are recycled through a holder kept in the view tag.
 */
package com.garrora.ccing.wireless.launcher.settings;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrora.ccing.shareddata.SharedDataManager;
import com.lorrilia.ponincar.R;

import java.util.List;

public class SettingPopupGridViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	/**
	 * Popup index that decides whether getView touches the saved-app marker; only values 1 to 7
	 * do.
	 */
	private int mCurrentPopupIndex;
	
	private Context mContext;

	private List<ResolveInfo> mList;

	public SettingPopupGridViewAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setCurrentPopupIndex(int index) {
		mCurrentPopupIndex = index;
	}

	/**
	 * Keeps the caller's list reference as is; with null the grid shows no cells.
	 */
	public void setData(List<ResolveInfo> list) {
		mList = list;

	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		if (mList == null)
			return null;

		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no list, returns the recycled view unchanged, which may be null.
		if (mList == null)
			return convertView;
		
		ResolveInfo resolveInfo = mList.get(position);

		ViewHolder holder;
		// Child views are looked up once per inflated cell and kept in its tag, so recycled cells
		// skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_ccing_setting_popup_item, null);
			
			holder = new ViewHolder();
			holder.mAppName = (TextView) convertView.findViewById(R.id.item_name);
			holder.mAppIcon = (ImageView) convertView.findViewById(R.id.item_icon);
			holder.mAppFavoriteIcon = (ImageView) convertView.findViewById(R.id.item_favorite_icon);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
			
		}
		
		String appname = resolveInfo.loadLabel(mContext.getPackageManager()).toString();
		holder.mAppName.setText(appname);
		holder.mAppIcon.setImageDrawable(resolveInfo.loadIcon(mContext.getPackageManager()));
		
		// navigation (1), music (2) and shortcut (3..7) popups mark the saved app
		switch (mCurrentPopupIndex) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			if (SharedDataManager.getInstance().isSavedShortcutResolveInfo(mContext, mCurrentPopupIndex, resolveInfo)) {
				holder.mAppFavoriteIcon.setVisibility(View.VISIBLE);
			} else {
				holder.mAppFavoriteIcon.setVisibility(View.GONE);
			}
			break;
		}

		return convertView;
	}

	static class ViewHolder {
		TextView mAppName;

		ImageView mAppIcon;
		
		ImageView mAppFavoriteIcon;
	}

}
