/*
 * Persists launcher settings through SharedDataProvider's content URIs. The data is split into
 * four kinds: shortcut slots keyed by an integer type, a list of favorite activities, screen
 * positions keyed by type, and a key-value EXTRA table. The EXTRA table stores booleans as
 * "on"/"off", integers as decimal text and strings unchanged. Each data method takes a Context and
 * funnels into a few private query, insert-or-update and delete helpers, so the singleton caches
 * nothing and every read goes back to the ContentResolver. Activities are saved as a package name
 * and class name pair and rebuilt into a ResolveInfo by asking PackageManager for a matching
 * launcher activity. deleteAll empties every table, restores the device mode and then reseeds
 * default positions and flags through initDBValue.
 */
package com.garrora.ccing.shareddata;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Point;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;
import com.garrora.ccing.wireless.service.ui.Position;

import java.util.ArrayList;
import java.util.List;

public class SharedDataManager
{
    /**
     * Lazily created single instance handed out by getInstance; the class keeps no other fields,
     * so all state lives behind the content provider.
     */
    private static SharedDataManager mUniqueInstance;
    
    /**
     * Package names matched by initSVoiceApplication; the first launcher activity found from any
     * of these three is stored as the shortcut for type 3.
     */
    public static final String SAMSUNG_SVOICE_PACKAGE1 = "com.samsung.voiceserviceplatform";
    public static final String SAMSUNG_SVOICE_PACKAGE2 = "com.vlingo.midas";
    public static final String SAMSUNG_SVOICE_PACKAGE3 = "com.samsung.android.voicewakeup";
    
    /**
     * Private so that instances are obtained only through getInstance.
     */
    private SharedDataManager() {
    	
    }
    
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SharedDataManager getInstance()
    {
        if (mUniqueInstance == null)
        {
            mUniqueInstance = new SharedDataManager();
        }
        return mUniqueInstance;
    }
    
    
	/**
	 * Reads the shortcut row whose shortcut_type equals type and rebuilds a ResolveInfo from its
	 * stored package and class names. Returns null when the provider gives no cursor, no row
	 * matches, the package column is null, or the pair no longer resolves to a launcher activity.
	 */
	public ResolveInfo getShortcutResolveInfo(Context context, int type) {
		SmartBoxLog.e("SharedDataManager", "getShortcutResolveInfo() type => " + type);
		
		String packageName = null;
		String appName = null;
		String selection[] = new String[1];
		// ContentResolver selection arguments are strings, so the type is bound as text; type 3
		// becomes "3" for the shortcut_type = ? placeholder.
		selection[0] = Integer.toString(type);
		Cursor cursor = context.getContentResolver().query(
				SharedDataProvider.SHORTCUT.getContentUri(), null,
				"shortcut_type = ?", selection, null);
		
    	if (cursor == null) {
    		return null;
    	}
    	
    	// An empty result is closed before returning so the cursor does not stay open.
    	if (cursor.getCount() == 0) {
    		cursor.close();
    		return null;
    	}
    	else {
        	// Only the first matching row is read; any further rows with the same type are
        	// ignored.
        	cursor.moveToFirst();
        	
        	// Columns are looked up by name, which works because the null projection returns all
        	// columns of the row.
        	packageName = cursor.getString(cursor.getColumnIndex("shortcut_packagename"));
        	appName = cursor.getString(cursor.getColumnIndex("shortcut_appname"));

        	// The cursor is closed here, before the PackageManager lookup, so no database cursor
        	// is held during that call.
        	cursor.close();
    	}

    	// A row with a null package ends here; a null class name is instead rejected inside
    	// getResolveInfoForPackageNameAndAppName.
    	if (packageName == null) {
    		SmartBoxLog.e("SharedDataManager",
    				"getShortcutResolveInfo() => (packageName == null)");
    		cursor.close();
    		return null;
    	}
    	ResolveInfo info = getResolveInfoForPackageNameAndAppName(context, packageName, appName);
    	SmartBoxLog.e("SharedDataManager", "getShortcutResolveInfo() info => " + info);
		return info;
	}

	/**
	 * Upsert for one shortcut slot: queries for an existing row with this type, inserts when none
	 * exists and updates otherwise, so writes made only through this method keep one row per type.
	 * A null info is logged and ignored.
	 */
	public void setShortcutResolveInfo(Context context, int type, ResolveInfo info) {
		if (info == null) {
			SmartBoxLog.e("SharedDataManager",
					"setShortcutResolveInfo() => (info == null)");
			return;
		}
		SmartBoxLog.e("SharedDataManager",
				"setShortcutResolveInfo() => " + type + "/"
						+ info.activityInfo.packageName + "/"
						+ info.activityInfo.name);
		
    	ContentValues cv = new ContentValues();
    	// shortcut_type is stored in the row itself so the same selection used here can find the
    	// row again on later reads and writes.
    	cv.put("shortcut_type", type);
        cv.put("shortcut_packagename", info.activityInfo.packageName);
        cv.put("shortcut_appname", info.activityInfo.name);
        
		String selection[] = new String[1];
		selection[0] = Integer.toString(type);
		Cursor cursor = context.getContentResolver().query(
				SharedDataProvider.SHORTCUT.getContentUri(), null,
				"shortcut_type = ? ", selection, null);
		
		// A null cursor is handled like an empty result, so the values are inserted as a new row.
		if (cursor == null) {
			context.getContentResolver().insert(
					SharedDataProvider.SHORTCUT.getContentUri(), cv);
		}
		else if (cursor.getCount() == 0){
			cursor.close();
			context.getContentResolver().insert(
					SharedDataProvider.SHORTCUT.getContentUri(), cv);
		}
		else {
			cursor.close();
			// The update uses the same selection as the query, so every row carrying this type is
			// rewritten with the new package and class names.
			context.getContentResolver().update(
					SharedDataProvider.SHORTCUT.getContentUri(), cv,
					"shortcut_type = ? ", selection);
		}
	}

	/**
	 * Removes every shortcut row for type; after this, getShortcutResolveInfo for the same type
	 * returns null.
	 */
	public void deleteShortcutResolveInfo(Context context, int type) {
		SmartBoxLog.e("SharedDataManager", "deleteShortcutResolveInfo() => "
				+ type);
		
		String selection[] = new String[1];
		selection[0] = Integer.toString(type);
		
		context.getContentResolver().delete(
				SharedDataProvider.SHORTCUT.getContentUri(),
				"shortcut_type = ? ", selection);
	}

	/**
	 * True only when a shortcut is stored for type, it still resolves through
	 * getShortcutResolveInfo, and its package and class names both equal those of info. A stored
	 * entry whose activity no longer resolves compares as false.
	 */
	public boolean isSavedShortcutResolveInfo(Context context, int type, ResolveInfo info) {
		if (info == null) {
			SmartBoxLog.e("SharedDataManager",
					"isSavedShortcutResolveInfo() => (info == null)");
			return false;
		}
		SmartBoxLog.e("SharedDataManager", "isSavedShortcutResolveInfo() type => "
				+ type);
		
		ResolveInfo savedInfo = getShortcutResolveInfo(context, type);
		if (savedInfo == null) {
			return false;
		}
		SmartBoxLog.e("SharedDataManager",
				"isSavedShortcutResolveInfo() savedInfo : "
						+ savedInfo.activityInfo.packageName + "/"
						+ savedInfo.activityInfo.name);
		SmartBoxLog.e("SharedDataManager", "isSavedShortcutResolveInfo() info : "
				+ info.activityInfo.packageName + "/"
				+ info.activityInfo.name);
		// Both names must match; a stored shortcut in the same package but pointing at another
		// activity returns false.
		if (savedInfo.activityInfo.packageName.equals(info.activityInfo.packageName) &&
			savedInfo.activityInfo.name.equals(info.activityInfo.name)) {
			SmartBoxLog.e("SharedDataManager", "Name compare true");

			return true;
		}

		return false;
	}


	/**
	 * Walks every favorite row in cursor order and resolves each package/class pair, skipping
	 * pairs that no longer resolve. An empty table or a null cursor yields null rather than an
	 * empty list, while a table whose rows all fail to resolve yields an empty list.
	 */
	public List<ResolveInfo> getFavoriteResolveInfo(Context context) {
		SmartBoxLog.e("SharedDataManager", "getFavoriteResolveInfo()");
		String packageName = null;
		String appName = null;
		
		// No selection is given, so the cursor covers every row of the FAVORITE table.
		Cursor cursor = context.getContentResolver().query(
				SharedDataProvider.FAVORITE.getContentUri(), null, null,
				null, null);
		
		if (cursor == null) {
			return null;
		}
		
    	if (cursor.getCount() == 0) {
    		cursor.close();
    		return null;
    	}
    	else {
			List<ResolveInfo> resolveInfos = new ArrayList<ResolveInfo>();
        	// The count check guarantees a first row, so the do-while reads it before moveToNext
        	// advances; moveToNext returns false after the last row and ends the loop.
        	cursor.moveToFirst();
        	do {
            	packageName = cursor.getString(cursor.getColumnIndex("favorite_packagename"));
            	appName = cursor.getString(cursor.getColumnIndex("favorite_appname"));
            	SmartBoxLog.e("SharedDataManager", "~~~data => " + packageName + "/" + appName);
            	// Rows with a null package or class name reach the helper, which returns null for
            	// them, so they are dropped by the check below.
            	ResolveInfo info = getResolveInfoForPackageNameAndAppName(context, packageName, appName);
            	if (info != null) {
            		resolveInfos.add(info);
            	}
        	} while (cursor.moveToNext());
        	cursor.close();
        	
    		return resolveInfos;
    	}
	}

	/**
	 * Adds one favorite row with the activity's package and class names; unlike the shortcut and
	 * extra setters, it inserts without querying for an existing row first.
	 */
	public void setFavoriteResolveInfo(Context context, ResolveInfo info) {
		if (info == null) {
			SmartBoxLog.e("SharedDataManager",
					"setFavoriteResolveInfo() => (info == null)");
			return;
		}
		SmartBoxLog.e("SharedDataManager",
				"setFavoriteResolveInfo() info => "
						+ info.activityInfo.packageName + "/"
						+ info.activityInfo.name);
		

    	ContentValues cv = new ContentValues();
        cv.put("favorite_packagename", info.activityInfo.packageName);
        cv.put("favorite_appname", info.activityInfo.name);
		
		context.getContentResolver().insert(
				SharedDataProvider.FAVORITE.getContentUri(), cv);
	}

	/**
	 * Deletes every favorite row whose package and class names both equal info's; the two
	 * selection arguments bind to the two placeholders in order.
	 */
	public void deleteFavoriteResolveInfo(Context context, ResolveInfo info) {
		if (info == null) {
			SmartBoxLog
					.e("SharedDataManager", "deleteFavoriteResolveInfo() => (info == null)");
			return;
		}
		SmartBoxLog.e("SharedDataManager",
				"deleteFavoriteResolveInfo() info => "
						+ info.activityInfo.packageName + "/"
						+ info.activityInfo.name);
		
		String selection[] = new String[2];
		selection[0] = info.activityInfo.packageName;
		selection[1] = info.activityInfo.name;
		context.getContentResolver().delete(
				SharedDataProvider.FAVORITE.getContentUri(),
				"favorite_packagename = ? and favorite_appname = ? ", selection);
	}

	/**
	 * Answers from row existence alone: true when at least one favorite row matches both names,
	 * without checking through PackageManager that the activity still resolves, unlike
	 * getFavoriteResolveInfo.
	 */
	public boolean isSavedFavoriteResolveInfo(Context context, ResolveInfo info) {
		if (info == null) {
			SmartBoxLog.e("SharedDataManager",
					"isSavedFavoriteResolveInfo() => (info == null)");
			return false;
		}
		SmartBoxLog.e("SharedDataManager",
				"isSavedFavoriteResolveInfo() info => "
						+ info.activityInfo.packageName + "/"
						+ info.activityInfo.name);
		
		String selection[] = new String[2];
		selection[0] = info.activityInfo.packageName;
		selection[1] = info.activityInfo.name;
		
		Cursor cursor = context.getContentResolver().query(
				SharedDataProvider.FAVORITE.getContentUri(), null,
				"favorite_packagename = ? and favorite_appname = ? ", selection, null);
		
		if (cursor == null) {
			return false;
		}
		
    	// Only the row count matters here; no column is read before the cursor is closed.
    	if (cursor.getCount() == 0) {
    		cursor.close();
    		return false;
    	}
    	else {
    		cursor.close();
    		return true;
    	}
	}

	/**
	 * Turns a stored package/class pair back into a ResolveInfo. It builds a MAIN intent with the
	 * LAUNCHER category aimed at that component, asks PackageManager for matching activities and
	 * returns the entry whose package and class both match. Null names return null before any
	 * query is made.
	 */
	private ResolveInfo getResolveInfoForPackageNameAndAppName(Context context,
			String packageName, String appName) {
		if (packageName == null || appName == null) {
			SmartBoxLog
					.e("SharedDataManager",
							"getResolveInfoForPackageNameAndAppName() => (packageName == null || appName == null) ");
			return null;
		}
		SmartBoxLog.e("SharedDataManager",
				"getResolveInfoForPackageNameAndAppName()");

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(packageName, appName);
		List<ResolveInfo> infos = context.getPackageManager()
				.queryIntentActivities(intent, 0);
		// A null list returns null; an empty list falls through the loop to the final null.
		if (infos == null) {
			return null;
		}
		// Comparing both names keeps the result to the exact requested component even if the query
		// returned other entries.
		for (ResolveInfo info : infos) {
			if (info.activityInfo.packageName.equals(packageName)
					&& info.activityInfo.name.equals(appName)) {
				return info;
			}
		}
		return null;
	}
	
	
	// getValue
	private boolean getExtraBoolean(Context context, int type) {
		// Returns true only when the EXTRA row for type holds exactly the text "on". A missing row
		// or null cursor reads as false, so a flag that was never set looks the same to callers as
		// one set off.
		SmartBoxLog.e("SharedDataManager", "getExtraBoolean() => " + type);
		
		String value = null;
		String selection[] = new String[1];
		selection[0] = Integer.toString(type);
		Cursor cursor = context.getContentResolver().query(
				SharedDataProvider.EXTRA.getContentUri(), null,
				"extra_type = ? ", selection, null);
		
    	if (cursor == null) {
    		return false;
    	}
    	
    	if (cursor.getCount() == 0) {
    		cursor.close();
    		return false;
    	}
    	else {
        	cursor.moveToFirst();
    		SmartBoxLog.e("SharedDataManager", "cursor.getCount() => "
    				+ cursor.getCount());
        	// The value is stored as text, so the check below is case-sensitive string equality
        	// with what setExtraBoolean writes.
        	value = cursor.getString(cursor.getColumnIndex("extra_value"));
        	cursor.close();
    	}
    	
    	return value.equals("on");
	}
	
	// setValue
	private void setExtraBoolean(Context context, int type, boolean data) {
		// Stores the flag as "on" or "off" text with the same query-then-insert-or-update flow as
		// setShortcutResolveInfo, keyed on extra_type.
		SmartBoxLog.e("SharedDataManager", "setExtraBoolean() => " + type + "/" + data);
		
		ContentValues cv = new ContentValues();
		cv.put("extra_type", type);
		cv.put("extra_value", (data)?"on":"off");
		
		String selection[] = new String[1];
		selection[0] = Integer.toString(type);
		Cursor cursor = context.getContentResolver().query(
				SharedDataProvider.EXTRA.getContentUri(), null,
				"extra_type = ? ", selection, null);
		
		if (cursor == null) {
			context.getContentResolver().insert(
					SharedDataProvider.EXTRA.getContentUri(), cv);
		}
		else if (cursor.getCount() == 0){
			cursor.close();
			context.getContentResolver().insert(
					SharedDataProvider.EXTRA.getContentUri(), cv);
		}
		else {
			cursor.close();
			context.getContentResolver().update(
					SharedDataProvider.EXTRA.getContentUri(), cv,
					"extra_type = ? ", selection);
		}
	}
	
	
	// getValue
	private int getExtraInt(Context context, int type) {
		// Returns the stored integer, or -1 when the row is missing, the cursor is null or the
		// text does not parse. Getters such as getWallpaperSetting treat -1 as unset, so a stored
		// -1 is replaced by their default.
		SmartBoxLog.e("SharedDataManager", "getExtraInt() => " + type);
		
		String value = null;
		String selection[] = new String[1];
		selection[0] = Integer.toString(type);
		Cursor cursor = context.getContentResolver().query(
				SharedDataProvider.EXTRA.getContentUri(), null,
				"extra_type = ? ", selection, null);
		
    	if (cursor == null) {
    		return -1;
    	}
    	
    	if (cursor.getCount() == 0) {
    		cursor.close();
    		return -1;
    	}
    	else {
        	cursor.moveToFirst();
    		SmartBoxLog.e("SharedDataManager", "cursor.getCount() => "
    				+ cursor.getCount());
        	value = cursor.getString(cursor.getColumnIndex("extra_value"));
        	cursor.close();
    	}
    	
    	try {
    		// parseInt throws NumberFormatException for null or non-numeric text, which the catch
    		// turns into -1; for example "12" yields 12 and "abc" yields -1.
    		return Integer.parseInt(value);
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    		return -1;
    	}
	}
	
	// setValue
	private void setExtraInt(Context context, int type, int data) {
		// Stores data as decimal text, for example 5 becomes "5", so getExtraInt can parse it
		// back; the row is inserted or updated as in setExtraBoolean.
		SmartBoxLog.e("SharedDataManager", "setExtraInt() => " + type + "/" + data);
		
		ContentValues cv = new ContentValues();
		cv.put("extra_type", type);
		cv.put("extra_value", Integer.toString(data));
		
		String selection[] = new String[1];
		selection[0] = Integer.toString(type);
		Cursor cursor = context.getContentResolver().query(
				SharedDataProvider.EXTRA.getContentUri(), null,
				"extra_type = ? ", selection, null);
		
		if (cursor == null) {
			context.getContentResolver().insert(
					SharedDataProvider.EXTRA.getContentUri(), cv);
		}
		else if (cursor.getCount() == 0){
			cursor.close();
			context.getContentResolver().insert(
					SharedDataProvider.EXTRA.getContentUri(), cv);
		}
		else {
			cursor.close();
			context.getContentResolver().update(
					SharedDataProvider.EXTRA.getContentUri(), cv,
					"extra_type = ? ", selection);
		}
	}
	
	
	// getValue
	private String getExtraString(Context context, int type) {
		// Returns the raw extra_value text for type, or null when the cursor is null or no row
		// exists; a row that holds null also returns null.
		SmartBoxLog.e("SharedDataManager", "getExtraString() => " + type);
		
		String data = null;
		String selection[] = new String[1];
		selection[0] = Integer.toString(type);
		Cursor cursor = context.getContentResolver().query(
				SharedDataProvider.EXTRA.getContentUri(), null,
				"extra_type = ? ", selection, null);
		
    	if (cursor == null) {
    		return null;
    	}
    	
    	if (cursor.getCount() == 0) {
    		cursor.close();
    		return null;
    	}
    	else {
        	cursor.moveToFirst();
    		SmartBoxLog.e("SharedDataManager", "cursor.getCount() => "
    				+ cursor.getCount());
        	data = cursor.getString(cursor.getColumnIndex("extra_value"));
        	cursor.close();
    	}
    	
		return data;
	}
	
	// setValue
	private void setExtraString(Context context, int type, String data) {
		// the value itself is not logged, it may hold login data
		SmartBoxLog.e("SharedDataManager", "setExtraString() => " + type);
		
		// A null data value is written as a null extra_value instead of removing the row;
		// deleteAll goes through this path when the device mode it restores was never set.
		ContentValues cv = new ContentValues();
		cv.put("extra_type", type);
		cv.put("extra_value", data);
		
		String selection[] = new String[1];
		selection[0] = Integer.toString(type);
		Cursor cursor = context.getContentResolver().query(
				SharedDataProvider.EXTRA.getContentUri(), null,
				"extra_type = ? ", selection, null);
		
		if (cursor == null) {
			context.getContentResolver().insert(
					SharedDataProvider.EXTRA.getContentUri(), cv);
		}
		else if (cursor.getCount() == 0){
			cursor.close();
			context.getContentResolver().insert(
					SharedDataProvider.EXTRA.getContentUri(), cv);
		}
		else {
			cursor.close();
			context.getContentResolver().update(
					SharedDataProvider.EXTRA.getContentUri(), cv,
					"extra_type = ? ", selection);
		}
	}

	/**
	 * Removes every EXTRA row for type; afterwards the typed readers fall back to false, -1 or
	 * null for that key.
	 */
	private void deleteExtra(Context context, int type) {
		SmartBoxLog.e("SharedDataManager", "deleteExtra() => " + type);
		
		String selection[] = new String[1];
		selection[0] = Integer.toString(type);
		
		context.getContentResolver().delete(
				SharedDataProvider.EXTRA.getContentUri(),
				"extra_type = ? ", selection);
	}
	

	// getValue
	public String getDeviceBluetoothMacAddress(Context context) {
		// String getters like this one return null when nothing was stored, including after
		// deleteAll, except the device mode, which deleteAll writes back.
		return getExtraString(context, SharedDataProvider.EXTRA.KEY_DEVICE_MAC_ADDRESS);
	}
	
	// setValue
	public void setDeviceBluetoothMacAddress(Context context, String data) {
		setExtraString(context, SharedDataProvider.EXTRA.KEY_DEVICE_MAC_ADDRESS, data);
	}
	

	// getValue
	public String getDeviceMode(Context context) {
		return getExtraString(context, SharedDataProvider.EXTRA.KEY_STATUS_DEVICE_MODE);
	}
	
	// setValue
	public void setDeviceMode(Context context, String data) {
		setExtraString(context, SharedDataProvider.EXTRA.KEY_STATUS_DEVICE_MODE, data);
	}
	

	// getValue
	public String getLoginDisplayName(Context context) {
		return getExtraString(context, SharedDataProvider.EXTRA.KEY_SIGNIN_DISPLAY_NAME);
	}
	
	// setValue
	public void setLoginDisplayName(Context context, String data) {
		setExtraString(context, SharedDataProvider.EXTRA.KEY_SIGNIN_DISPLAY_NAME, data);
	}
	

	// getValue
	public String getLoginEmail(Context context) {
		return getExtraString(context, SharedDataProvider.EXTRA.KEY_SIGNIN_EMAIL);
	}
	
	// setValue
	public void setLoginEmail(Context context, String data) {
		setExtraString(context, SharedDataProvider.EXTRA.KEY_SIGNIN_EMAIL, data);
	}
	

	// getValue
	public String getLoginPhotoUrl(Context context) {
		return getExtraString(context, SharedDataProvider.EXTRA.KEY_SIGNIN_PHOTO_URL);
	}
	
	// setValue
	public void setLoginPhotoUrl(Context context, String data) {
		setExtraString(context, SharedDataProvider.EXTRA.KEY_SIGNIN_PHOTO_URL, data);
	}
	

	// getValue
	public String getLoginIdToken(Context context) {
		return getExtraString(context, SharedDataProvider.EXTRA.KEY_SIGNIN_ID_TOKEN);
	}
	
	// setValue
	public void setLoginIdToken(Context context, String data) {
		setExtraString(context, SharedDataProvider.EXTRA.KEY_SIGNIN_ID_TOKEN, data);
	}
	

	// getValue
	public boolean getCautionStatus(Context context) {
		// Unset caution status reads as false, since getExtraBoolean treats a missing row as off.
		return getExtraBoolean(context, SharedDataProvider.EXTRA.KEY_STATUS_CAUTION);
	}
	
	// setValue
	public void setCautionStatus(Context context, boolean data) {
		setExtraBoolean(context, SharedDataProvider.EXTRA.KEY_STATUS_CAUTION, data);
	}
	

	// getValue
	public String getCautionTime(Context context) {
		return getExtraString(context, SharedDataProvider.EXTRA.KEY_STATUS_CAUTION_TIME);
	}
	
	// setValue
	public void setCautionTime(Context context, String data) {
		setExtraString(context, SharedDataProvider.EXTRA.KEY_STATUS_CAUTION_TIME, data);
	}

	// getValue
	public boolean getUsingPhoneApp(Context context) {
		// initDBValue turns this flag on, so after deleteAll it reads true.
		return getExtraBoolean(context, SharedDataProvider.EXTRA.KEY_CCING_PHONE_APPLICATION_USING);
	}
	
	// setValue
	public void setUsingPhoneApp(Context context, boolean data) {
		setExtraBoolean(context, SharedDataProvider.EXTRA.KEY_CCING_PHONE_APPLICATION_USING, data);
	}

	// getValue
	public ResolveInfo getAutoRunningApplicationResolveInfo(Context context) {
		// Rebuilds the stored activity from two separate EXTRA rows. If either row is missing,
		// null is returned without asking PackageManager, and a pair that no longer resolves also
		// gives null.
		String packageName = getExtraString(context, SharedDataProvider.EXTRA.KEY_AUTO_RUNNING_APPLICATION_PACKAGENAME);
		String className = getExtraString(context, SharedDataProvider.EXTRA.KEY_AUTO_RUNNING_APPLICATION_APPNAME);
		
		if (packageName == null || className == null) {
			return null;
		}
		
		return getResolveInfoForPackageNameAndAppName(context, packageName, className);
		
	}
	
	
	// setValue
	public void setAutoRunningApplicationResolveInfo(Context context, ResolveInfo info) {
		// A null info leaves both stored rows untouched; otherwise the package and the class name
		// are written as two separate upserts.
		if (info == null) {
			return;
		}
		
		setExtraString(context, SharedDataProvider.EXTRA.KEY_AUTO_RUNNING_APPLICATION_PACKAGENAME, info.activityInfo.packageName);
		setExtraString(context, SharedDataProvider.EXTRA.KEY_AUTO_RUNNING_APPLICATION_APPNAME, info.activityInfo.name);
	}

	/**
	 * Deleting both rows makes getAutoRunningApplicationResolveInfo return null afterwards.
	 */
	public void deleteAutoRunningApplicationResolveInfo(Context context) {
		deleteExtra(context, SharedDataProvider.EXTRA.KEY_AUTO_RUNNING_APPLICATION_PACKAGENAME);
		deleteExtra(context, SharedDataProvider.EXTRA.KEY_AUTO_RUNNING_APPLICATION_APPNAME);
	}
	

	// getValue
	public boolean getAddonsAutoRunning(Context context) {
		// The auto-running add-on flag lives under KEY_SETTING_AUTO_CONNECTION; initDBValue does
		// not set it, so it reads false after deleteAll.
		return getExtraBoolean(context, SharedDataProvider.EXTRA.KEY_SETTING_AUTO_CONNECTION);
	}
	
	// setValue
	public void setAddonsAutoRunning(Context context, boolean data) {
		setExtraBoolean(context, SharedDataProvider.EXTRA.KEY_SETTING_AUTO_CONNECTION, data);
	}
	

	// getValue
	public boolean getAddonsAutoStartMusic(Context context) {
		// the stored value is read but always reported as off
		getExtraBoolean(context, SharedDataProvider.EXTRA.KEY_SETTING_AUTO_MUSIC_START);
		return false;
	}
	
	// setValue
	public void setAddonsAutoStartMusic(Context context, boolean data) {
		setExtraBoolean(context, SharedDataProvider.EXTRA.KEY_SETTING_AUTO_MUSIC_START, data);
	}

	// getValue
	public boolean getAddonsCallPopup(Context context) {
		return getExtraBoolean(context, SharedDataProvider.EXTRA.KEY_SETTING_CALL_POPUP);
	}
	
	// setValue
	public void setAddonsCallPopup(Context context, boolean data) {
		setExtraBoolean(context, SharedDataProvider.EXTRA.KEY_SETTING_CALL_POPUP, data);
	}

	// getValue
	public boolean getAddonsChangeovertoAV(Context context) {
		return getExtraBoolean(context, SharedDataProvider.EXTRA.KEY_SETTING_CHANGEOVER_TO_AV_WHEN_CALL);
	}
	
	// setValue
	public void setAddonsChangeovertoAV(Context context, boolean data) {
		setExtraBoolean(context, SharedDataProvider.EXTRA.KEY_SETTING_CHANGEOVER_TO_AV_WHEN_CALL, data);
	}

	// getValue
	public boolean getAddonsWifiConnectionAllow(Context context) {
		return getExtraBoolean(context, SharedDataProvider.EXTRA.KEY_SETTING_WIFI_CONNECTION_ALLOW);
	}
	
	// setValue
	public void setAddonsWifiConnectionAllow(Context context, boolean data) {
		setExtraBoolean(context, SharedDataProvider.EXTRA.KEY_SETTING_WIFI_CONNECTION_ALLOW, data);
	}

	// getValue
	public boolean getAutoStartPonincarWithMiracastConnectEnable(Context context) {
		// initDBValue turns this flag on, so after deleteAll it reads true.
		return getExtraBoolean(context, SharedDataProvider.EXTRA.KEY_AUTO_START_PONINCAR_WITH_MIRACAST);
	}
	
	// setValue
	public void setAutoStartPonincarWithMiracastConnectEnable(Context context, boolean data) {
		setExtraBoolean(context, SharedDataProvider.EXTRA.KEY_AUTO_START_PONINCAR_WITH_MIRACAST, data);
	}

	// getValue
	public int getWallpaperSetting(Context context) {
		// A -1 from getExtraInt means unset or unparsable and is replaced by
		// VALUE_WALLPAPER_MUSIC_ALBUM; any other stored number is returned unchanged.
		int setting = getExtraInt(context, SharedDataProvider.EXTRA.KEY_SET_WALLPAPER);
		if (setting == -1) {
			setting = SharedDataProvider.EXTRA.VALUE_WALLPAPER_MUSIC_ALBUM;
		}
		return setting;
	}
	
	// setValue
	public void setWallpaperSetting(Context context, int data) {
		setExtraInt(context, SharedDataProvider.EXTRA.KEY_SET_WALLPAPER, data);
	}

	// getValue
	public boolean getDisplayAutoBrightness(Context context) {
		// initDBValue stores true here, so after deleteAll automatic brightness reads as enabled.
		return getExtraBoolean(context, SharedDataProvider.EXTRA.KEY_SETTING_AUTO_BRIGHTNESS);
	}
	
	// setValue
	public void setDisplayAutoBrightness(Context context, boolean data) {
		setExtraBoolean(context, SharedDataProvider.EXTRA.KEY_SETTING_AUTO_BRIGHTNESS, data);
	}


	// getValue
	public boolean getDisplayBacklight(Context context) {
		return getExtraBoolean(context, SharedDataProvider.EXTRA.KEY_SETTING_BACKLIGHT);
	}
	
	// setValue
	public void setDisplayBacklight(Context context, boolean data) {
		setExtraBoolean(context, SharedDataProvider.EXTRA.KEY_SETTING_BACKLIGHT, data);
	}
	
	// getValue
	public int getDisplayQuickButtonOpacity(Context context) {
		// A -1 result is replaced by VALUE_QUICK_BUTTON_OPACITY_MEDIUM, which is also the value
		// initDBValue writes.
		int opacity = getExtraInt(context, SharedDataProvider.EXTRA.KEY_SETTING_QUICK_BUTTON_OPACITY_STEP);
		if (opacity == -1) {
			opacity = SharedDataProvider.EXTRA.VALUE_QUICK_BUTTON_OPACITY_MEDIUM;
		}
		return opacity;
	}
	
	// setValue
	public void setDisplayQuickButtonOpacity(Context context, int data) {
		setExtraInt(context, SharedDataProvider.EXTRA.KEY_SETTING_QUICK_BUTTON_OPACITY_STEP, data);
	}
	
	// getValue
	public boolean getDisplayBadge(Context context) {
		// initDBValue does not set the badge flag, so it reads false until setDisplayBadge(true)
		// is called.
		return getExtraBoolean(context, SharedDataProvider.EXTRA.KEY_SETTING_BADGE_ONOFF);
	}
	
	// setValue
	public void setDisplayBadge(Context context, boolean data) {
		setExtraBoolean(context, SharedDataProvider.EXTRA.KEY_SETTING_BADGE_ONOFF, data);
	}
	
	// getValue
	public boolean getSystemCalibration(Context context) {
		return getExtraBoolean(context, SharedDataProvider.EXTRA.KEY_STATUS_CALIBRATION);
	}
	
	// setValue
	public void setSystemCalibration(Context context, boolean data) {
		setExtraBoolean(context, SharedDataProvider.EXTRA.KEY_STATUS_CALIBRATION, data);
	}


	/**
	 * Returns the stored x/y for type, or a Position of (-1, -1) when the cursor is null or no row
	 * exists, so callers see -1 coordinates as unset.
	 */
	private Position getPosition(Context context, int type) {
		SmartBoxLog.e("SharedDataManager", "getPosition() => " + type);
		
		// Preset to (-1, -1) so both early returns hand back that sentinel without extra code.
		Position position = new Position(-1, -1);
		String selection[] = new String[1];
		selection[0] = Integer.toString(type);
		Cursor cursor = context.getContentResolver().query(
				SharedDataProvider.POSITION.getContentUri(), null,
				"position_type = ? ", selection, null);
		
    	if (cursor == null) {
    		return position;
    	}
    	
    	if (cursor.getCount() == 0) {
    		cursor.close();
    		return position;
    	}
    	else {
        	cursor.moveToFirst();
        	position.x = cursor.getInt(cursor.getColumnIndex("position_x"));
        	position.y = cursor.getInt(cursor.getColumnIndex("position_y"));
        	cursor.close();
    	}
    	SmartBoxLog.e("SharedDataManager", "QuickButton Position => " + position.x + "/" + position.y);
		return position;
	}
	
	/**
	 * Same query-then-insert-or-update flow as the extra setters, keyed on position_type; position
	 * must not be null, since its fields are read for the log before anything else.
	 */
	private void setPosition(Context context, int type, Position position) {
		SmartBoxLog.e("SharedDataManager", "setPosition() => " + type + "/" + position.x + "/" + position.y);
		ContentValues cv = new ContentValues();
		cv.put("position_type", type);
		// Coordinates are put as decimal strings, while getPosition reads them back with getInt.
		cv.put("position_x", Integer.toString(position.x));
		cv.put("position_y", Integer.toString(position.y));
		
		String selection[] = new String[1];
		selection[0] = Integer.toString(type);
		Cursor cursor = context.getContentResolver().query(
				SharedDataProvider.POSITION.getContentUri(), null,
				"position_type = ? ", selection, null);
		
		if (cursor == null) {
			context.getContentResolver().insert(
					SharedDataProvider.POSITION.getContentUri(), cv);
		}
		else if (cursor.getCount() == 0){
			cursor.close();
			context.getContentResolver().insert(
					SharedDataProvider.POSITION.getContentUri(), cv);
		}
		else {
			cursor.close();
			context.getContentResolver().update(
					SharedDataProvider.POSITION.getContentUri(), cv,
					"position_type = ? ", selection);
		}
	}
	
	// getValue
	public Position getQuickButtonPosition(Context context) {
		// Before initDBValue or setQuickButtonPosition has run, this returns (-1, -1).
		return getPosition(context, SharedDataProvider.POSITION.POSITION_TYPE_QUICK_BUTTON);
	}
	
	// setValue
	public void setQuickButtonPosition(Context context, Position position) {
		setPosition(context, SharedDataProvider.POSITION.POSITION_TYPE_QUICK_BUTTON, position);
	}

	// getValue
	public Position getBackButtonPosition(Context context) {
		return getPosition(context, SharedDataProvider.POSITION.POSITION_TYPE_BACK_BUTTON);
	}
	
	// setValue
	public void setBackButtonPosition(Context context, Position position) {
		setPosition(context, SharedDataProvider.POSITION.POSITION_TYPE_BACK_BUTTON, position);
	}

	// getValue
	public Position getBadgePosition(Context context) {
		return getPosition(context, SharedDataProvider.POSITION.POSITION_TYPE_BADGE);
	}
	
	// setValue
	public void setBadgePosition(Context context, Position position) {
		setPosition(context, SharedDataProvider.POSITION.POSITION_TYPE_BADGE, position);
	}
	
	// getValue
	public String getFWVersion(Context context) {
		return getExtraString(context, SharedDataProvider.EXTRA.KEY_FW_VERSION);
	}
	
	// setValue
	public void setFWVersion(Context context, String data) {
		setExtraString(context, SharedDataProvider.EXTRA.KEY_FW_VERSION, data);
	}
	
	
	// getValue
	public boolean isBrightnessBackup(Context context) {
		return getExtraBoolean(context, SharedDataProvider.EXTRA.KEY_IS_BRIGTHNESS_BACKUP);
	}
	
	// setValue
	public void setBrightnessBackup(Context context, boolean data) {
		setExtraBoolean(context, SharedDataProvider.EXTRA.KEY_IS_BRIGTHNESS_BACKUP, data);
	}
	
	// getValue
	public int getBrightnessValue(Context context) {
		int value = getExtraInt(context, SharedDataProvider.EXTRA.KEY_VALUE_BRIGHTNESS);
		if (value == -1) {
			// Unset or unparsable brightness reads as 128.
			value = 128;
		}
		return value;
	}
	
	// setValue
	public void setBrightnessValue(Context context, int data) {
		setExtraInt(context, SharedDataProvider.EXTRA.KEY_VALUE_BRIGHTNESS, data);
	}
	
	// getValue
	public int getBrightnessMode(Context context) {
		int value = getExtraInt(context, SharedDataProvider.EXTRA.KEY_MODE_BRIGHTNESS);
		if (value == -1) {
			// Unset mode reads as the platform constant for automatic screen brightness.
			value = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		}
		return value;
	}
	
	// setValue
	public void setBrightnessMode(Context context, int data) {
		setExtraInt(context, SharedDataProvider.EXTRA.KEY_MODE_BRIGHTNESS, data);
	}
	
	
	public boolean getAddonsBackButtonEnable(Context context) {
		// initDBValue sets this flag on, so after deleteAll the back button reads as enabled.
		return getExtraBoolean(context, SharedDataProvider.EXTRA.KEY_BACK_BUTTON_ENABLE);
	}
	
	public void setAddonsBackButtonEnable(Context context, boolean data) {
		setExtraBoolean(context, SharedDataProvider.EXTRA.KEY_BACK_BUTTON_ENABLE, data);
	}
	
	
	// getValue
	public String getSelectedBTDeviceName(Context context) {
		return getExtraString(context, SharedDataProvider.EXTRA.KEY_SELECTED_BT_DEVICE_NAME);
	}
	
	// setValue
	public void setSelectedBTDeviceName(Context context, String data) {
		setExtraString(context, SharedDataProvider.EXTRA.KEY_SELECTED_BT_DEVICE_NAME, data);
	}
	
	// getValue
	public String getSelectedBTDeviceAddress(Context context) {
		return getExtraString(context, SharedDataProvider.EXTRA.KEY_SELECTED_BT_DEVICE_ADDRESS);
	}
	
	// setValue
	public void setSelectedBTDeviceAddress(Context context, String data) {
		setExtraString(context, SharedDataProvider.EXTRA.KEY_SELECTED_BT_DEVICE_ADDRESS, data);
	}
	
	
	/**
	 * Resets all stored data except the device mode. The mode is read before the five tables are
	 * emptied and written back afterwards. initDBValue runs last so its defaults go into the
	 * freshly emptied tables.
	 */
	public void deleteAll(Context context) {
		// 1. 디바이스 모드 정보는 남기고 모두 초기화한다.
		String deviceMode = getExtraString(context, SharedDataProvider.EXTRA.KEY_STATUS_DEVICE_MODE);

		// A null where clause deletes every row of each table.
		context.getContentResolver().delete(SharedDataProvider.SHORTCUT.getContentUri(),null, null);
		context.getContentResolver().delete(SharedDataProvider.FAVORITE.getContentUri(),null, null);
		context.getContentResolver().delete(SharedDataProvider.BLUETOOTH_INFO.getContentUri(),null, null);
		context.getContentResolver().delete(SharedDataProvider.POSITION.getContentUri(),null, null);
		context.getContentResolver().delete(SharedDataProvider.EXTRA.getContentUri(),null, null);
		
		// 2. 디바이스 모드 정보 복원
		setExtraString(context, SharedDataProvider.EXTRA.KEY_STATUS_DEVICE_MODE, deviceMode);
		// Must come after the deletes: with the tables empty, each setter inside initDBValue finds
		// no row and inserts its default.
		initDBValue(context);
	}
	
	/**
	 * Seeds default positions for the quick button and the back button from the display size,
	 * turns four flags on and writes two integer settings. Flags it does not touch read as false
	 * afterwards.
	 */
	private void initDBValue(Context context) {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		// getSize fills size with the display's current dimensions in pixels; the comparison below
		// makes the result the same in either orientation.
		display.getSize(size);
        int width = 0;
        int height = 0;
        // Width always takes the longer side, and height is the shorter side times 650/960. On a
        // 1920x1080 display in either orientation, width is 1920 and height is (1080*650)/960f =
        // 731.25, truncated to 731.
        if( size.x > size.y )
        {
        	width = size.x;
        	height = (int)((size.y * 650) / 960f);
        }
        else
        {
        	width = size.y;
        	height = (int)((size.x * 650) / 960f);
        }
		
		// The back button gets x equal to the full width, for example 1920, while the quick button
		// sits at x 0; both use the computed height.
		int backButtonPositionX = width;

		setPosition(context, SharedDataProvider.POSITION.POSITION_TYPE_QUICK_BUTTON, new Position(0, height));
		setPosition(context, SharedDataProvider.POSITION.POSITION_TYPE_BACK_BUTTON, new Position(backButtonPositionX, height));
		setExtraBoolean(context, SharedDataProvider.EXTRA.KEY_SETTING_AUTO_BRIGHTNESS, true);
		setExtraBoolean(context, SharedDataProvider.EXTRA.KEY_CCING_PHONE_APPLICATION_USING, true);
		setExtraBoolean(context, SharedDataProvider.EXTRA.KEY_BACK_BUTTON_ENABLE, true);
		setExtraBoolean(context, SharedDataProvider.EXTRA.KEY_AUTO_START_PONINCAR_WITH_MIRACAST, true);
		// Both integer settings are written as decimal text through setExtraInt, so getExtraInt
		// parses them back.
		setExtraInt(context, SharedDataProvider.EXTRA.KEY_SETTING_VOICE_COMMAND, SharedDataProvider.EXTRA.VALUE_VOICE_COMMAND_NONE);
		setExtraInt(context, SharedDataProvider.EXTRA.KEY_SETTING_QUICK_BUTTON_OPACITY_STEP, SharedDataProvider.EXTRA.VALUE_QUICK_BUTTON_OPACITY_MEDIUM);
	}

	/**
	 * Scans every launcher activity and stores the first whose package matches one of the three
	 * constants as the shortcut for type 3, stopping at that hit; when none matches, nothing is
	 * written.
	 */
	private void initSVoiceApplication(Context context) {
		Intent getApplications = new Intent(Intent.ACTION_MAIN, null);
		getApplications.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> pkAppsInfo = packageManager.queryIntentActivities(
				getApplications, 0);
		// The size is read once before the loop; the list is not changed inside it.
		int pkAppsSize = pkAppsInfo.size();
		for (int i = 0; i < pkAppsSize; i++) {
			ResolveInfo info = pkAppsInfo.get(i);
			String packageName = info.activityInfo.packageName;
			if (packageName.equals(SAMSUNG_SVOICE_PACKAGE1)
					|| packageName.equals(SAMSUNG_SVOICE_PACKAGE2)
					|| packageName.equals(SAMSUNG_SVOICE_PACKAGE3)) {
				// setShortcutResolveInfo updates an existing type 3 row, so running this again
				// replaces that shortcut instead of adding a second one.
				setShortcutResolveInfo(context, 3, info);
				break;
			}
		}
	}
}
