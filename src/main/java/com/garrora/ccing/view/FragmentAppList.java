/*
 * Shows a grid of installed apps and handles taps in one of three modes: choosing the auto-start
 * app, toggling favourites, or assigning an app to a shortcut slot. The host sets the items with
 * setmItems and the mode with setAutoAppStart and setShortcutType, and the inner adapter reads
 * those fields directly whenever it binds a cell. Selections are saved through the
 * SharedDataManager singleton, and each cell's check mark shows what that manager reports as
 * saved. The host must be an AppListActivity, because onActivityCreated casts it and the adapter
 * uses it for the package manager.
 */
package com.garrora.ccing.view;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrora.ccing.shareddata.SharedDataManager;
import com.garrora.ccing.shareddata.SharedDataProvider;
import com.garrora.ccing.wireless.launcher.activity.AppListActivity;
import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;
import com.lorrilia.ponincar.R;

import java.util.List;

public class FragmentAppList extends Fragment {

    /**
     * Assigned in onActivityCreated; getView dereferences it, so cells must not be bound before
     * that callback.
     */
    private AppListActivity mAppListActivity;

    /**
     * Items shown by the grid; the adapter reports 0 while null, and setmItems does not refresh an
     * attached adapter, so set it before the view is created.
     */
    private List<ResolveInfo> mItems;

    // 0: 즐겨찾기, 3 ~ 7: 바로가기 Type
    private int mShortcutListType;

    /**
     * When true, taps choose the auto-start app and check marks are hidden, whatever
     * mShortcutListType holds.
     */
    private boolean isAutoAppStart = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_applist_page, container, false);
        initGridView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAppListActivity = (AppListActivity) getActivity();
    }

    private void initGridView(View rootView) {
        GridView gridView = (GridView) rootView.findViewById(R.id.fragment_applist_gridview);
        gridView.setAdapter(new ImageAdapter(getActivity()));
        gridView.setOverScrollMode((View.OVER_SCROLL_NEVER));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter returns the ResolveInfo itself as the item, so this cast holds.
                ResolveInfo resolveInfo = (ResolveInfo) parent.getAdapter().getItem(position);
                // The check mark's visibility is the toggle state: visible means the app is
                // currently saved for this mode.
                ImageView check = (ImageView) view.findViewById(R.id.item_check);

                if (isAutoAppStart) {
                    setAutoRunningApplicationInfo((ResolveInfo) parent.getAdapter().getItem(position));
                    SmartBoxLog.i("dev1","auto start " + "onitem click");
                } else if (mShortcutListType == AppListActivity.INDEX_FAVORITE) {
                    // Visible removes the favourite and gone adds it; only the tapped cell's mark
                    // is flipped, because favourites do not affect other cells.
                    if (check.getVisibility() == View.VISIBLE) {
                        SharedDataManager.getInstance().deleteFavoriteResolveInfo(getContext(), resolveInfo);
                        check.setVisibility(View.GONE);
                    } else if (check.getVisibility() == View.GONE) {
                        SharedDataManager.getInstance().setFavoriteResolveInfo(getContext(), resolveInfo);
                        check.setVisibility(View.VISIBLE);
                    }
                } else {
                    SmartBoxLog.i("dev2", "FragmentAppList onItemClick");
                    ImageAdapter baseAdapter = (ImageAdapter) parent.getAdapter();
                    if (check.getVisibility() == View.VISIBLE) {
                        // Removal passes only the slot type, while adding below also passes the
                        // tapped app.
                        SharedDataManager.getInstance().deleteShortcutResolveInfo(mAppListActivity, mShortcutListType);
                        // Every cell is redrawn so that each check mark is recomputed from the
                        // saved state, not just the tapped one.
                        baseAdapter.notifyDataSetChanged();
                        check.setVisibility(View.GONE);
                    } else if (check.getVisibility() == View.GONE) {
                        SharedDataManager.getInstance().setShortcutResolveInfo(mAppListActivity, mShortcutListType, resolveInfo);
                        baseAdapter.notifyDataSetChanged();
                        check.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }

    // 자동시작 앱 저장 및 적용
    private void setAutoRunningApplicationInfo(ResolveInfo info) {

        // Returns silently if the activity is not attached yet, so nothing is saved or reported.
        if(SharedDataManager.getInstance() == null || mAppListActivity == null) {
            return;
        }

        //로컬 세팅값 저장
        SharedDataManager.getInstance().setAutoRunningApplicationResolveInfo(mAppListActivity, info);

        //액티비티에 알림
        mAppListActivity.updateAutoRunningApplicationResolveInfo(info);
    }

    public void setAutoAppStart(boolean autoAppStart) {
        this.isAutoAppStart = autoAppStart;
    }

    /**
     * INDEX_FAVORITE selects favourite mode and any other value is treated as a shortcut slot; the
     * change applies to later taps and cell binds.
     */
    public void setShortcutType(int type) {
        mShortcutListType = type;
    }

    public void setmItems(List<ResolveInfo> items){
        mItems = items;
    }

    /**
     * Binds the fragment's mItems and reads its mode fields on every getView, so a mode change
     * shows once the cells are redrawn.
     */
    class ImageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ImageAdapter(Context mContext) {
            mInflater = LayoutInflater.from(mContext);
        }
        @Override
        public int getCount() {
            if(mItems != null) {
                return mItems.size();
            }else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Returns the ResolveInfo itself, which the click handler casts back.
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (mItems == null) return convertView;

            ViewHolder holder;

            ResolveInfo resolveInfo = mItems.get(position);

            // Child views are looked up once per new cell and cached in its tag, so a recycled
            // cell skips findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.grid_item, null);
                holder = new ViewHolder();
                holder.appName = (TextView) convertView.findViewById(R.id.item_name);
                holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
                holder.checkbox = (ImageView) convertView.findViewById(R.id.item_check);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Label and icon are loaded through the package manager on every bind.
            holder.appName.setText(resolveInfo.loadLabel(mAppListActivity.getPackageManager()));
            holder.icon.setImageDrawable(resolveInfo.loadIcon(mAppListActivity.getPackageManager()));

            // A recycled cell keeps its previous mark, so visibility has to be set here from the
            // current mode.
            if (isAutoAppStart) {
                holder.checkbox.setVisibility(View.GONE);
            } else {
                switch (mShortcutListType) {
                    case AppListActivity.INDEX_FAVORITE:
                        if (SharedDataManager.getInstance().isSavedFavoriteResolveInfo(getContext(), resolveInfo)) {
                            holder.checkbox.setVisibility(View.VISIBLE);
                        } else {
                            holder.checkbox.setVisibility(View.GONE);
                        }
                        break;
                    // The five multipage shortcut types share one check; any other type leaves a
                    // recycled cell's mark as it was.
                    case SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_MULTIPAGE_SHORTCUT_1:
                    case SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_MULTIPAGE_SHORTCUT_2:
                    case SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_MULTIPAGE_SHORTCUT_3:
                    case SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_MULTIPAGE_SHORTCUT_4:
                    case SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_MULTIPAGE_SHORTCUT_5:
                        if (SharedDataManager.getInstance().isSavedShortcutResolveInfo(getContext(), mShortcutListType, resolveInfo)) {
                            holder.checkbox.setVisibility(View.VISIBLE);
                        } else {
                            holder.checkbox.setVisibility(View.GONE);
                        }
                        break;
                }
            }
            return convertView;
        }

        /**
         * Cached child views of one grid cell, stored in the cell's tag.
         */
        class ViewHolder {
            TextView appName;
            ImageView icon;
            ImageView checkbox;
        }
    }
}
