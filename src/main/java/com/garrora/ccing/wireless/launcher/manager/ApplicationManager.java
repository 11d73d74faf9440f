/*
 * Wraps the platform PackageManager for the launcher. It lists launchable installed apps as
 * AppInfo records, and looks up icons, launch intents and version names and codes by package. It
 * also finds an app's index in a list by package name. Bundled APK assets are handled in two ways:
 * one is copied into private storage to build an install intent, and the service APK is copied
 * into the cache directory just long enough to read its version code. The cache helpers all
 * resolve the same name under getCacheDir(), so setCacheFile, getCacheFilePath and removeCacheFile
 * must use one name, in that order.
 */
package com.garrora.ccing.wireless.launcher.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Toast;

import com.garrora.ccing.wireless.launcher.util.HangulUtils;
import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ApplicationManager {

	private Context mContext;

	private PackageManager mPackageManager;

	/**
	 * Slot identifiers 0 to 6 for the app buttons; EXTRA_NAME_TYPE is the Intent extra key that
	 * carries such a slot type.
	 */
	public static final int TYPE_NAVI = 0;
	public static final int TYPE_MUSIC = 1;
	public static final int TYPE_MESSAGE = 2;
	public static final int TYPE_VIDEO = 3;
	public static final int TYPE_SHORT_CUT1 = 4;
	public static final int TYPE_SHORT_CUT2 = 5;
	public static final int TYPE_SHORT_CUT3 = 6;

	public static final String APK_FILE_NAME_SERVICE = "SmartBoxService.apk";
	public static final String APK_FILE_NAME_VIDEO = "SmartBoxVideo.apk";
	/**
	 * Fallback name that setCacheFile uses when it is given a null or empty file name.
	 */
	private static String _cacheFileName = APK_FILE_NAME_SERVICE;
	
	public static final String EXTRA_NAME_TYPE = "app_type";

	public static final String VERSION_NAME_SERVICE = "0.93";
	public static final String SERVICE_PACKAGE_NAME = "com.garrora.ccing.wireless.service";

	public static final String VERSION_NAME_VIDEO = "0.9";
	public static final String VIDEO_PACKAGE_NAME = "com.garrora.ccing.video";
	public static final String VIDEO_ACTIVITY_NAME = "com.garrora.ccing.video.MainActivity";

	public ApplicationManager(Context context){
		mContext = context;
		mPackageManager = mContext.getPackageManager();
	}

	/**
	 * Builds AppInfo entries with name and package only; chosung data is left null. When
	 * getSysPackages is false, packages whose versionName is null are skipped before any label is
	 * loaded. Packages without a launch intent are always dropped, so the result can be shorter
	 * than the installed list.
	 */
	public List<AppInfo> getInstalledApps(boolean getSysPackages) {

		List<AppInfo> res = new ArrayList<AppInfo>();
		List<PackageInfo> packs = mPackageManager.getInstalledPackages(PackageManager.GET_ACTIVITIES);
		SmartBoxLog.e( "szie :" + packs.size() );
		for(int i=0;i<packs.size();i++) {
			AppInfo curPack = new AppInfo();
			PackageInfo p = packs.get(i);
			if (!getSysPackages && p.versionName == null) {
				continue ;
			}
			String appName = p.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
			String pName = p.packageName;
			Intent intent = mPackageManager.getLaunchIntentForPackage(p.packageName);
			curPack.mAppName = appName;
			curPack.mPackageName = pName;
			if (intent != null) {
				res.add(curPack);

				SmartBoxLog.d("appName :" + appName);
				SmartBoxLog.d("pName : " + pName);
				SmartBoxLog.d("intent : " + intent);
			}
		}
		SmartBoxLog.w("size : " + res.size());
		return res;
	}

	/**
	 * Returns null when the package is not installed, so callers must handle a missing icon.
	 */
	public Drawable getIcon(String appPackageName) {

		try {
			return mPackageManager.getApplicationIcon(appPackageName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public Intent getLaunchIntent(String appPackageName) {

		if (appPackageName != null) {

			return mPackageManager.getLaunchIntentForPackage(appPackageName);
		}
		return null;
	}

	/**
	 * True only when package info can be fetched for the name; false for null or an unknown
	 * package.
	 */
	public boolean checkApp(String packageName){

		if(packageName != null){
			try {
				mPackageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Linear scan with equals on package names that returns the first matching index, so the list
	 * [a, b, a] with item a gives 0. Returns -1 for a null item, an item with no package name, or
	 * no match.
	 */
	public int getPositionAtAppList(List<AppInfo> appList, AppInfo item) {

		if (item == null)
			return -1;
		int size = appList.size();

		int position = -1;

		for (int index = 0; index < size; index++) {

			if(item.mPackageName == null)
				continue;

			AppInfo tmpItem = appList.get(index);
			if(item.mPackageName.equals(tmpItem.mPackageName)) {

				position = index;
				break;
			}
		}

		return position;
	}

	/**
	 * Copies the named asset into the app's files directory in 1024-byte chunks. It then returns
	 * an ACTION_VIEW intent on that file with the APK MIME type, which the caller has to start.
	 * Any failure shows a toast and returns null.
	 */
	public Intent makeInstallApkIntent(String apkName) {

		SmartBoxLog.i("ApplicationManager]] installApk :: apkName = " + apkName);

		try (InputStream inputStream = mContext.getAssets().open(apkName);
				FileOutputStream fOut = mContext.openFileOutput(apkName, Context.MODE_WORLD_READABLE)) {

			int nRead = 0;
			byte[] data = new byte[1024];
			while((nRead = inputStream.read(data)) != -1) {
				fOut.write(data, 0, nRead);
			}
			fOut.close();

			Uri uri = Uri.fromFile(mContext.getFileStreamPath(apkName));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");

			return intent;

		} catch (Exception e) {
			Toast.makeText(mContext, "Failed Installed", Toast.LENGTH_SHORT).show();
		}
		return null;
	}

	/**
	 * Get package Version Name.
	 * @return Version Name
	 */
	public String getVersionName(String packageName) {

		// Stays null for an unknown package, so the method returns null instead of throwing.
		PackageInfo info = null;
		try {
			info = mPackageManager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (info != null) {
			return info.versionName;
		}

		return null;
	}

	/**
	 * Get package Version Code.
	 * @return Version Code
	 */
	public int getVersionCode(String packageName) {

		// Stays null when the package is missing, which makes the method return -1.
		PackageInfo info = null;
		try {
			info = mPackageManager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (info != null) {
			return info.versionCode;
		}

		return -1;
	}

	/**
	 * Resolves the package's launch intent and takes the first matching activity's label as the
	 * app name. It fills an AppInfo, including chosung data from HangulUtils called with 0
	 * (ContactCache passes 1). Returns null when the package has no launch intent.
	 */
	public AppInfo getAppInfoForPackageName(String packageName) {

		SmartBoxLog.w("ApplicationManager]] getAppInfoForPackageName :: packageName = " + packageName);

		PackageManager mPackageManager =  mContext.getPackageManager();
		AppInfo curPack = new AppInfo();
		Intent intent = mPackageManager.getLaunchIntentForPackage(packageName);
		if(intent != null) {

			List<ResolveInfo> packs = mPackageManager.queryIntentActivities(intent, 0);
			SmartBoxLog.w("ApplicationManager]] getAppInfoForPackageName:: size = " + packs.size());

			// Index 0 is used when the query returns several activities.
			ResolveInfo p = packs.get(0);
			String appName = p.loadLabel(mPackageManager).toString();
			SmartBoxLog.w("ApplicationManager]] getAppInfoForPackageName:: appName = " + appName + "/intent = " +  intent);

			if (intent != null) {
				curPack.mAppName = appName;
				curPack.mPackageName = packageName;

				curPack.mChosungData = HangulUtils.getHangulInitialSound(appName, 0);

				SmartBoxLog.d("ApplicationManager]] getAppInfoForPackageName::  appName :" + appName);
				SmartBoxLog.d("ApplicationManager]] getAppInfoForPackageName::  pName : " +packageName);

				return curPack;
				
			} 
		}
		return null;
	}

	/**
	 * Copies the bundled service APK into the cache directory and asks PackageManager to parse the
	 * archive at that path. It then deletes the copy and returns the version code. Returns -1 when
	 * the copy fails with an IOException or the cached file is absent.
	 */
	public int getVersionCodeFromServiceApk() {

		PackageManager pm =  mContext.getPackageManager();
		AssetManager assetManager = mContext.getAssets();
		try {
			InputStream is = assetManager.open(APK_FILE_NAME_SERVICE);

			this.setCacheFile(APK_FILE_NAME_SERVICE, is);
			// Closed here because setCacheFile only reads from the stream and leaves it open.
			is.close();

			String absolutePath = getCacheFilePath(APK_FILE_NAME_SERVICE);
			if(absolutePath != null) {

				int versionCode = pm.getPackageArchiveInfo(absolutePath, 0).versionCode;
				this.removeCacheFile(APK_FILE_NAME_SERVICE);

				SmartBoxLog.w("ApplicationManager]] testCacheFile:: versionCode = " + versionCode);
				return versionCode;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Absolute path of the named file in the cache directory, or null when that file does not
	 * exist.
	 */
	private String getCacheFilePath(String filePath) {

		String absolutePath = null;

		File outputDir = mContext.getCacheDir();
		File cacheFile = new File(outputDir.getAbsolutePath(), filePath);

		SmartBoxLog.w("ApplicationManager]] getCacheFile:: File exists = " + cacheFile.exists());
		if(cacheFile.exists() == false) {
			return null;
		}
		absolutePath = cacheFile.getAbsolutePath();
		SmartBoxLog.w("ApplicationManager]] getCacheFile:: absolutePath = " + absolutePath);
		return absolutePath;
	}

	private void removeCacheFile(String cacheFileName) {

		File outputDir = mContext.getCacheDir();
		File cacheFile = new File(outputDir.getAbsolutePath(), cacheFileName);

		SmartBoxLog.w("ApplicationManager]] removeCacheFile:: File exists = " + cacheFile.exists());
		if(cacheFile.exists() == true) {
			boolean bRemoveResult = cacheFile.delete();
			SmartBoxLog.w("ApplicationManager]] removeCacheFile:: File Rmove result = " + bRemoveResult);
		}
	}

	/**
	 * Replaces any cache file of that name with the stream's content. Returns false for a null
	 * stream or when the file cannot be opened. Other IOExceptions from reading or writing
	 * propagate to the caller.
	 */
	private boolean setCacheFile(String createFileName, InputStream is) throws IOException {

		boolean bResult = false;

		if (is==null)
			return bResult;

		try{
			String fileName = "";
			if(createFileName == null || createFileName.length() < 1) {
				fileName = _cacheFileName;
			} else {
				fileName = createFileName;
			}
			File outputDir = mContext.getCacheDir();
			File cacheFile = new File(outputDir.getAbsoluteFile(), fileName);

	        SmartBoxLog.w("ApplicationManager]] setCacheFile:: cacheFile exists = " + cacheFile.exists());
			boolean removeResult = false;
			if(cacheFile.exists()) {
				removeResult = cacheFile.delete();
			}
			SmartBoxLog.w("ApplicationManager]] setCacheFile:: removeResult = " + removeResult);

			FileOutputStream fos = new FileOutputStream(cacheFile.getAbsoluteFile());
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream; only the len bytes actually read are written.
			while((len=is.read(buf, 0, buf.length))!=-1){
				fos.write(buf, 0, len);
			}
			fos.close();
			bResult = true;
		}catch(FileNotFoundException e){
			SmartBoxLog.e("ApplicationManager]] setCacheFile:: e = " + e.getMessage());
			e.printStackTrace();
		}
		return bResult;
	}
}
