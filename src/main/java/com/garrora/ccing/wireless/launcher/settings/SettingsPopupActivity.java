/*
 * Shows a settings popup listing apps for one of eight slots (favourites, navigation, music, five
 * shortcuts), chosen by an int extra in the launching intent. onCreate reads the index, sets the
 * matching icon and title, and registers a receiver that closes the popup on a broadcast. Each
 * onResume rebuilds the app list for that index, splits it into fragments of ten apps in the
 * pager, and redraws the row of page dots. Page changes only redraw the dots.
 */
package com.garrora.ccing.wireless.launcher.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrora.ccing.shareddata.SharedDataManager;
import com.garrora.ccing.wireless.launcher.activity.AppListActivity;
import com.garrora.ccing.wireless.launcher.activity.ScalingActivity;
import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;
import com.lorrilia.ponincar.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SettingsPopupActivity extends ScalingActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	public static final String SETTING_POPUP_EXTRA = "com.garrora.ccing.ui.setting.popup.index";

	public static final int POPUP_INDEX_NONE = -1;
	public static final int POPUP_INDEX_FAVORITE = 0;

	/**
	 * Substrings matched case-sensitively against media-button receiver class names; any match
	 * removes that receiver from the music list.
	 */
	private static final String[] mBlackListForMusicApp;
	/**
	 * Package names whose first launcher activity is added to the navigation list when the package
	 * is installed.
	 */
	private static final String[] mWhiteListForNaviApp;

	static {
		mBlackListForMusicApp = new String[] { "chrome", "carmode", "Briefing", "highlightplayer",
				"com.devbrackets.android.exomedia", "voicenote", "tcloud", "youtube", "drivelink", "video", "Video",
				"com.vlingo.core","TotalCommander" };

		mWhiteListForNaviApp = new String[] { "com.locnall.KimGiSa", "kr.mappers.AtlanSmart", "com.lguplus.navi", "com.lguplus.navi.das" };
	}

	/**
	 * Both arrays are indexed by popup index, so they hold eight entries and the index must lie in
	 * 0..7 or setPopUpDefaultInfo throws.
	 */
	private final int[] POPUP_ICON_ARRAY = { 
			R.drawable.ico_popup_apps, 
			R.drawable.ico_popup_navi, 
			R.drawable.ico_popup_music, 
			R.drawable.ico_popup_apps,
			R.drawable.ico_popup_apps, 
			R.drawable.ico_popup_apps, 
			R.drawable.ico_popup_apps,
			R.drawable.ico_popup_apps, };

	private final int[] POPUP_TITLE_ARRAY = { 
			R.string.ccing_setting_popup_title_favorite, 
			R.string.ccing_setting_popup_title_navigation, 
			R.string.ccing_setting_popup_title_music,
			R.string.ccing_setting_popup_title_shortcut1,
			R.string.ccing_setting_popup_title_shortcut2,
			R.string.ccing_setting_popup_title_shortcut3,
			R.string.ccing_setting_popup_title_shortcut4,
			R.string.ccing_setting_popup_title_shortcut5 };

	private ImageView mImageViewSettingIcon;
	private TextView mTextViewSettingTitle;
	private TextView mTextViewSettingEditButton;
	private TextView mTextViewSettingOkButton;

	private LinearLayout mLinearLayoutPage;
	private ViewPager mViewPagerSettingPopup;

	/**
	 * Stays NONE until setPopUpDefaultInfo reads the intent; updateAppList and the fragments use
	 * it to pick list contents.
	 */
	private int mCurrentPopupIndex = POPUP_INDEX_NONE;
	
	/**
	 * Null until the first non-empty list is paged; updatePage draws no dots while it is null.
	 */
	private SettingPoupViewPagerAdapter mSettingPoupViewPagerAdapter;

	private BroadcastReceiver mProtocolReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registered in onCreate holds just this action, and onDestroy unregisters,
			// so the receiver lives exactly as long as the activity.
			if (intent.getAction().equals("com.garrora.ccing.ACTION_DESTROY_APPLICATION")) {
				finish();
			}
		}
	};
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		setDisplayInfo(1600, 960);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_ccing_setting_popup);

		initializePopupView();
		registerProtocolReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding here means apps installed or removed while the popup was paused show on
		// return; updateAppList already calls updatePage when it builds pages, and this call also
		// covers the case where it builds none.
		updateAppList();
		updatePage();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterProtocolReceiver();
	}

	private void initializePopupView() {

		mImageViewSettingIcon = (ImageView) findViewById(R.id.imageview_ccing_setting_popup_icon);
		mTextViewSettingTitle = (TextView) findViewById(R.id.imageview_ccing_setting_popup_title);
		mTextViewSettingEditButton = (TextView) findViewById(R.id.imageview_ccing_setting_popup_edit);
		mTextViewSettingEditButton.setOnClickListener(this);
		mTextViewSettingOkButton = (TextView) findViewById(R.id.imageview_ccing_setting_popup_ok);
		mTextViewSettingOkButton.setOnClickListener(this);

		mViewPagerSettingPopup = (ViewPager) findViewById(R.id.viewpager_ccing_setting);
		mViewPagerSettingPopup.setOnPageChangeListener(this);
		
		mLinearLayoutPage = (LinearLayout) findViewById(R.id.layout_setting_popup_page);

		setPopUpDefaultInfo();
	}

	private void setPopUpDefaultInfo() {
		mCurrentPopupIndex = getSettingPopupIndex();
		if (mCurrentPopupIndex == POPUP_INDEX_NONE) {
			finish();
		} else {
			mImageViewSettingIcon.setBackgroundResource(POPUP_ICON_ARRAY[mCurrentPopupIndex]);
			mTextViewSettingTitle.setText(POPUP_TITLE_ARRAY[mCurrentPopupIndex]);
			// Only the favourites popup offers the edit button.
			if (mCurrentPopupIndex == POPUP_INDEX_FAVORITE) {
				mTextViewSettingEditButton.setVisibility(View.VISIBLE);
			} else {
				mTextViewSettingEditButton.setVisibility(View.GONE);
			}
		}
	}

	private int getSettingPopupIndex() {
		Intent i = getIntent();

		if (i != null) {
			// A missing extra falls back to the favourites popup; NONE is returned only when there
			// is no intent.
			return i.getIntExtra(SETTING_POPUP_EXTRA, POPUP_INDEX_FAVORITE);
		}

		return POPUP_INDEX_NONE;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageview_ccing_setting_popup_edit:
			// Opens the app list as a separate task with no history entry; the action carries this
			// activity's class name.
			Intent i = new Intent(SettingsPopupActivity.this, AppListActivity.class);
			i.setAction(SettingsPopupActivity.class.getName());
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(i);
			break;
		case R.id.imageview_ccing_setting_popup_ok:
			finish();
			break;
		}
	}

	private void updateAppList() {
		List<ResolveInfo> list = null;
		// Launcher-category query, used only by the shortcut cases.
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		switch (mCurrentPopupIndex) {
		case POPUP_INDEX_FAVORITE:
			list = SharedDataManager.getInstance().getFavoriteResolveInfo(this);
			break;
		case 1: // navigation
			// Navigation: every activity that can view a geo URI, plus the first launcher activity
			// of each installed whitelist package; dedupe keeps the first entry per package, so a
			// geo handler wins over the same package's whitelist entry.
			Intent geoIntent = new Intent("android.intent.action.VIEW");
			Uri geoLocation = Uri.parse("geo:0,0?q=");

			geoIntent.setData(geoLocation);
			list = getPackageManager().queryIntentActivities(geoIntent, PackageManager.GET_META_DATA);

			for (String packageName : mWhiteListForNaviApp) {
				List<ResolveInfo> resolveInfo = checkExistApplication(packageName);
				if (resolveInfo != null && resolveInfo.size() > 0) {
					list.add(resolveInfo.get(0));
				}
			}
			list = removeDuplicatePackage(list);

			break;
		case 2: // music
			// Music: apps with a media-button broadcast receiver, mapped to their launcher
			// activity; receivers in packages with no launcher activity drop out.
			Intent mediaButtonIntent = new Intent("android.intent.action.MEDIA_BUTTON");
			List<ResolveInfo> resolveInfoList = getPackageManager().queryBroadcastReceivers(mediaButtonIntent,
					PackageManager.GET_RESOLVED_FILTER);

			List<String> blockList = Arrays.asList(mBlackListForMusicApp);

			if (resolveInfoList != null) {
				list = new ArrayList<>();
			
				// drop media button receivers whose name matches the black list
				for (int i = resolveInfoList.size()-1; i >= 0; i--){
					ResolveInfo info = resolveInfoList.get(i);
					// Walking from the end lets remove(i) run without skipping the next element;
					// the flag stops a second removal at the same index when several entries match
					// one name.
					boolean isRemoved = false;
					SmartBoxLog.d("dev_log", " resolveInfo : " + info.activityInfo.name);
					for (int j = 0; j < mBlackListForMusicApp.length; j++) {
						if (info.activityInfo.name.contains(mBlackListForMusicApp[j]) && isRemoved == false) {
							SmartBoxLog.d("dev_log", " resolveInfo  remove: " + info.activityInfo.name);
							resolveInfoList.remove(i);
							isRemoved = true;
						} 
					}
				}
				
				for(ResolveInfo info : resolveInfoList) {
					SmartBoxLog.d("SettingsPopupActivity", " info : " + info.activityInfo.packageName);
					// Several receivers in one package yield the same launcher entry;
					// removeDuplicatePackage below keeps just one.
					ResolveInfo launcherResolveInfo = getQueryIntentActivitiesForPackageName(info.activityInfo.packageName);
					if (launcherResolveInfo != null) {
						SmartBoxLog.d("SettingsPopupActivity", " list.add!!!");
						list.add(launcherResolveInfo);
					}
				}
				list = removeDuplicatePackage(list);
			}
			break;
		case 3: // shortcut 1..5
		case 4:
		case 5:
		case 6:
		case 7:
			// Shortcuts: every launcher activity except those of this app's own package, removed
			// through the iterator so the list can shrink while it is walked.
			list = getPackageManager().queryIntentActivities(intent, 0);
			
			for (Iterator<ResolveInfo> it = list.iterator(); it.hasNext();) {
				ResolveInfo info = it.next();
				if (info.activityInfo.packageName.equals(getPackageName())) {
					it.remove();
				}
			}
			break;
		}

		// Null arises only for an index outside 0..7 or when the receiver query returns null; the
		// pager then keeps what it had.
		if(list == null)
			return;
		
		int countPerPage = 10;
		int appCount = list.size();
		// Ceiling division: 25 apps give 2 full pages plus 1, so 3 pages.
		int pageCount = appCount / countPerPage;
		if (appCount % countPerPage != 0)
			pageCount++;

		// An empty list builds no pages and leaves any earlier adapter in place.
		if (pageCount > 0) {
			List<Fragment> fragments = new ArrayList<Fragment>();
			for (int i = 0; i < pageCount; i++) {
				int start = i * countPerPage;
				int end = start + countPerPage;

				// Clamps the last page: with 25 apps page 2 spans 20..30, cut to 20..25; with 30
				// apps end stays 30.
				if (i == pageCount - 1 && end > appCount - 1) {
					end = appCount;
				}

				List<ResolveInfo> viewSlideList = new ArrayList<ResolveInfo>();
				for (int j = start; j < end; j++) {
					viewSlideList.add(list.get(j));
				}

				SettingPopupFragment fragment = new SettingPopupFragment();
				fragment.setCurrentPopupIndex(mCurrentPopupIndex);
				fragment.setContext(this);
				fragment.setAppList(viewSlideList);
				fragments.add(fragment);
			}

			mSettingPoupViewPagerAdapter = new SettingPoupViewPagerAdapter(getSupportFragmentManager(), fragments);
			mViewPagerSettingPopup.setAdapter(mSettingPoupViewPagerAdapter);

			updatePage();
		}
	}
	
	/**
	 * Returns the launcher activities of one package, empty when it is not installed or has none.
	 */
	private List<ResolveInfo> checkExistApplication(String packageName) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(packageName);
		
		return getPackageManager().queryIntentActivities(intent, 0);
	}

	/**
	 * Keeps the first entry for each package name, in input order; for example [A.x, B.y, A.z]
	 * gives [A.x, B.y].
	 */
	private List<ResolveInfo> removeDuplicatePackage(List<ResolveInfo> list) {
		List<ResolveInfo> noDuplicatePackageList = new ArrayList<>();
		List<String> checkList = new ArrayList<>();
		
		for (ResolveInfo info : list) {
			
			if (!checkList.contains(info.activityInfo.packageName)) {
				checkList.add(info.activityInfo.packageName);
				noDuplicatePackageList.add(info);
			}
		}
		return noDuplicatePackageList;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		updatePage();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
	
	private void updatePage() {
		// Dots are rebuilt from scratch on every call, and at most 11 are shown however many pages
		// exist.
		mLinearLayoutPage.removeAllViews();
		
		if (mSettingPoupViewPagerAdapter == null)
			return;
		
		int viewpagerCount = mSettingPoupViewPagerAdapter.getCount();
		
		if (viewpagerCount > 11) {
			for(int i=0; i<11; i++) {
				mLinearLayoutPage.addView(makePage(i));
			}
		} else {
			for(int i=0 ; i< mSettingPoupViewPagerAdapter.getCount() ; i++) {
				mLinearLayoutPage.addView(makePage(i));
			}
		}
	}
	
	/**
	 * Builds one page dot and marks it selected when it stands for the pager's current page.
	 */
	private View makePage(int number) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customPagerView = inflater.inflate(R.layout.layout_ccing_setting_page, null);
		customPagerView.setSelected(false);
		
		// With more than 11 pages, dots 0..5 track pages 0..5, dots 7..10 track the last four
		// pages, and dot 6 covers every page in between. With 15 pages: page 3 selects dot 3, page
		// 8 selects dot 6 (8 >= 6 and 15 - 8 = 7 >= 5), page 12 selects dot 8 since 11 - 8 = 15 -
		// 12.
		if(mSettingPoupViewPagerAdapter.getCount() > 11) {
			if(number < 6) {
				if(number == mViewPagerSettingPopup.getCurrentItem()){
					customPagerView.setSelected(true);
				}
			}
			else if(number > 6) {
				if((11 - number) == (mSettingPoupViewPagerAdapter.getCount() - mViewPagerSettingPopup.getCurrentItem())){
					customPagerView.setSelected(true);
				}
			}
			else {
				if((number <= mViewPagerSettingPopup.getCurrentItem()) && ((11 - number) <= (mSettingPoupViewPagerAdapter.getCount() - mViewPagerSettingPopup.getCurrentItem()))){
					customPagerView.setSelected(true);
				}
			}
		} else {
			if (number == mViewPagerSettingPopup.getCurrentItem()) {
				customPagerView.setSelected(true);
			}
		}
		
		return customPagerView;
	}
	
	private void registerProtocolReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.garrora.ccing.ACTION_DESTROY_APPLICATION");
		registerReceiver(mProtocolReceiver, intentFilter);
	}

	private void unregisterProtocolReceiver() {
		unregisterReceiver(mProtocolReceiver);
	}
	
	/**
	 * Returns the first launcher activity whose package matches, or null for a null name or a
	 * package with no launcher activity.
	 */
	private ResolveInfo getQueryIntentActivitiesForPackageName(String packageName) {

		if(packageName == null) {
			SmartBoxLog.e("SettingsPopupActivity", "getQueryIntentActivitiesForPackageName() => (packageName == null) ");
			return null;
		}
	
		SmartBoxLog.e("SettingsPopupActivity", "getResolveInfoForPackageNameAndAppName()");
		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.setPackage(packageName);

		List<ResolveInfo> mAppList = getPackageManager().queryIntentActivities(mainIntent, 0);
		SmartBoxLog.e("SettingsPopupActivity", "mAppList : " + mAppList);
		if (mAppList == null) {
			return null;
		}
		
		for (ResolveInfo resolveInfo : mAppList) {
			if (resolveInfo.activityInfo.packageName.equals(packageName)) {
				return resolveInfo;
			}
		}
		
		return null;

	}
}
