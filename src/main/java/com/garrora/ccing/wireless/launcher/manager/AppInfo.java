package com.garrora.ccing.wireless.launcher.manager;

import com.garrora.ccing.wireless.launcher.util.HangulUtils;

//app 버튼 설정을 위한 데이터 클래스
public class AppInfo {
	public String mAppName;
	public String mPackageName;
	/**
	 * Set only by getAppInfoForPackageName; getInstalledApps leaves it null.
	 */
	public HangulUtils.ChosungData mChosungData;

}
