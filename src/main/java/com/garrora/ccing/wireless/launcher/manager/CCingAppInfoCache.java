/*
 * Shared cache of launcher activities. initApplist queries every ACTION_MAIN/CATEGORY_LAUNCHER
 * activity, drops a fixed set of package names, sorts the rest by display label and stores the
 * list. getAppList then returns that list, or null before the first initApplist.
 */
package com.garrora.ccing.wireless.launcher.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Collections;
import java.util.List;

public class CCingAppInfoCache {

	/**
	 * Packages removed from the list by exact package-name match.
	 */
	private static final String[] BLACKLIST_PACKAGENAME = {"com.sec.android.automotive.drivelink", "com.lorrilia.ponincar", "com.garrora.ccing", "com.garrora.ponincar.launcher", "com.garrora.ponincar.wireless.launcher"};
	private List<ResolveInfo> mAppList;
	private static CCingAppInfoCache newInstance;

	public static CCingAppInfoCache getInstance(){
		if(newInstance == null)
			newInstance = new CCingAppInfoCache();

		return newInstance;
	}

	public List<ResolveInfo> initApplist(Context context){

		Intent i = new Intent(Intent.ACTION_MAIN, null);
		i.addCategory(Intent.CATEGORY_LAUNCHER);

		PackageManager pm = context.getPackageManager();
		mAppList = pm.queryIntentActivities(i, 0);

		if(mAppList != null){

			// Walking from the end lets remove run without shifting entries not yet visited.
			for(int x = mAppList.size() - 1; x >= 0; x--){

				ResolveInfo temp = mAppList.get(x);

				for(String str : BLACKLIST_PACKAGENAME){

					if(str.equals(temp.activityInfo.packageName)){

						mAppList.remove(temp);

						break;
					}

				}
			}

			Collections.sort(mAppList, new ResolveInfo.DisplayNameComparator(pm));
		}

		return mAppList;
	}

	public List<ResolveInfo> getAppList(){

		return mAppList;
	}
}
