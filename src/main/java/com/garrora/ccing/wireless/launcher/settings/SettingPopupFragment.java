/*
 * Shows a grid of apps on one settings popup page and acts on taps according to the popup index.
 * The host must call setContext, setAppList and setCurrentPopupIndex before onActivityCreated,
 * which hands the list and the index to a new SettingPopupGridViewAdapter. A tap on the favorite
 * popup launches the tapped app. A tap on popups 1 to 7 saves or removes that app as the shortcut
 * stored under the popup index.
 */
package com.garrora.ccing.wireless.launcher.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garrora.ccing.shareddata.SharedDataManager;
import com.lorrilia.ponincar.R;

import java.util.List;

public class SettingPopupFragment extends Fragment {
    private Context mContext;
    private GridView mGridViewSettingPopup;
    private List<ResolveInfo> mApplicationList;
    private SettingPopupGridViewAdapter mGridViewAdapterSettingPopup;
    /**
     * Stays -1 unless set; the click listener has no case for -1, so taps then do nothing.
     */
    private int mCurrentPopupIndex = -1;

    public void setCurrentPopupIndex(int currentPopupIndex) {
        mCurrentPopupIndex = currentPopupIndex;
    }

    /**
     * Read only in onActivityCreated; setting it later doesn't reach the adapter already built.
     */
    public void setAppList(List<ResolveInfo> appList) {
        mApplicationList = appList;
    }

    /**
     * Used for the package manager and the SharedDataManager calls on each tap, so it must be set
     * before the first tap.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.layout_ccing_setting_popup_fragment, container, false);
        mGridViewSettingPopup = (GridView) view.findViewById(R.id.gridview_ccing_setting_popup);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mGridViewAdapterSettingPopup = new SettingPopupGridViewAdapter(getActivity());
        mGridViewAdapterSettingPopup.setCurrentPopupIndex(mCurrentPopupIndex);
        mGridViewAdapterSettingPopup.setData(mApplicationList);
        mGridViewSettingPopup.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mGridViewSettingPopup.setAdapter(mGridViewAdapterSettingPopup);
        mGridViewSettingPopup.setOnItemClickListener(mItemClickListener);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // a page kept beside the current one may show a mark saved on another page
        if (isVisibleToUser && mGridViewAdapterSettingPopup != null) {
            mGridViewAdapterSettingPopup.notifyDataSetChanged();
        }
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch(mCurrentPopupIndex) {
                // favorite popup launches the selected app
                case SettingsPopupActivity.POPUP_INDEX_FAVORITE:
                    activeFavoritePopUpAction(position);
                    break;
                // shortcut popups toggle the saved app
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    updateDBApplication(position);
                    break;
            }
        }
    };

    private void activeFavoritePopUpAction(int position) {
        ResolveInfo info = (ResolveInfo) mGridViewAdapterSettingPopup.getItem(position);
        // The launch intent is used only for its component, and a package without one is skipped.
        // A new MAIN/LAUNCHER intent with FLAG_ACTIVITY_NEW_TASK is built around that component,
        // and a failed start is printed rather than thrown.
        Intent startIntent = mContext.getPackageManager().getLaunchIntentForPackage(info.activityInfo.packageName);
        if (startIntent != null){
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(startIntent.getComponent());
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updateDBApplication(int position) {
        ResolveInfo info = (ResolveInfo) mGridViewAdapterSettingPopup.getItem(position);
        // Works as a toggle: tapping the app already saved under this popup index deletes it, and
        // tapping any other app saves that app under the index. For example, with app A saved
        // under 3, tapping A clears key 3 and tapping B stores B. These keys are the ones
        // updateShortCutIcon in the shortcut list reads.
        if (SharedDataManager.getInstance().isSavedShortcutResolveInfo(mContext, mCurrentPopupIndex, info)) {
            SharedDataManager.getInstance().deleteShortcutResolveInfo(mContext, mCurrentPopupIndex);
        } else {
            SharedDataManager.getInstance().setShortcutResolveInfo(mContext, mCurrentPopupIndex, info);
        }
        // Rebinds the grid after the saved app has changed.
        mGridViewAdapterSettingPopup.notifyDataSetChanged();
    }

}
