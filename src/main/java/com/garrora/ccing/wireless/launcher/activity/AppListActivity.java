/*
 * Shows the cached list of launchable apps as pages of 21 in a ViewPager, with a row of at most 14
 * page dots underneath. The launching intent sets the mode: an ACTION_SETTING_AUTO_APP_START
 * action shows a panel for the stored auto-start app, and otherwise an int extra picks a shortcut
 * slot title. onCreate loads the list from CCingAppInfoCache, slices it into FragmentAppList pages
 * and attaches them to the pager. onResume rebuilds the dots and refreshes the auto-start panel.
 * Past 14 pages, dots and pages no longer match one to one, so positions are converted both ways
 * between pager and dot indices.
 */
package com.garrora.ccing.wireless.launcher.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrora.ccing.shareddata.SharedDataManager;
import com.garrora.ccing.shareddata.SharedDataProvider;
import com.garrora.ccing.view.FragmentAppList;
import com.garrora.ccing.wireless.launcher.manager.CCingAppInfoCache;
import com.garrora.ccing.wireless.launcher.settings.SettingsPopupActivity;
import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;
import com.lorrilia.ponincar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @@ 유저에게 보여지는 인덱스와 페이저의 아이템과 연관된 인덱스 사이에 괴리가 생기므로..유의해야
 *
 */
public class AppListActivity extends ScalingActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Cap on the number of page dots. With more pages than this, the dots form a window: dots 0–7
	 * match the first eight pages, dots 8–13 match the last six, and dot 7 also stands for every
	 * page in between.
	 */
	public static final int MAX_PAGE_COUNT = 14;
	public static final int CENTER_PAGE_COUNT = MAX_PAGE_COUNT / 2;

	/** intent action to set auto app start scheme **/
	public final static String ACTION_SETTING_AUTO_APP_START = "ACTION_SETTING_AUTO_APP_START";

	/** extra for short cut scheme **/
	public final static String ACTION_SETTING_SHORTCUT_EXTRA = "ACTION_SETTING_SHORTCUT_EXTRA";

	/**
	 * The auto-start panel views are looked up only in initLayout when isAutoAppStart() is true,
	 * so they stay null in shortcut mode.
	 */
	private RelativeLayout mLayoutAutoAppStartLayout;
	private TextView mTextViewAutoAppStartName;
	private ImageView mImageViewAutoAppStartIcon;
	private Button mButtonAutoAppStartDelete;

	private ImageView mBackButton;

	private ViewPager mViewPager;
	private LinearLayout mApplistPageIndex;

	private PackageManager mPackageManager;
	/**
	 * The app list comes from CCingAppInfoCache, and each page fragment receives a subList view of
	 * it.
	 */
	private List<ResolveInfo> mAppList;
	/**
	 * Holds one FragmentAppList per page, built once in initFragments; the adapter, the dot row
	 * and both index conversions take their page count from its size.
	 */
	private List<Fragment> mFragments;
	private AppListPagerAdapter mAppListPagerAdapter;

	public static final int INDEX_FAVORITE = 0;

	/**
	 * Apps per page. The field is public and non-final, and it is read by both initFragments and
	 * getStartIndex, so it must not change between those calls.
	 */
	public static int ITEM_COUNT_IN_PAGE = 21;

	/**
	 * Number of pages, which is the app count divided by 21, rounded up.
	 */
	private int mPageTotalCount;
	/**
	 * App count modulo 21; zero means the last page is full.
	 */
	private int mLastPageItemCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ccing_app_list);

		SmartBoxLog.e("jhan", "AppListActivity start");

		// The order of these calls matters: the list must be loaded before it is sliced into
		// fragments, and the fragments must exist before the adapter is set, because getCount
		// reads mFragments.
		initPackageManager();
		initFragments();
		initPagerUI();
		initLayout();
		
		// Paired with the unregister call in onDestroy; while registered, the destroy broadcast
		// finishes this screen.
		registerProtocolReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		unregisterProtocolReceiver();
	}

	/**
	 * 단축키 셋팅 액티비티 인덱스를 얻는다.
	 * @return
	 */
	private int getShortcutType() {
		SmartBoxLog.d("skseo", "getShortcutType()");
		Intent intent = getIntent();
		// Returns 0 when the intent or the extra is missing; initLayout treats 0 as the
		// disabled-shortcut title.
		int shortcutIndex = 0;
		if(intent != null) {
			shortcutIndex = intent.getIntExtra(ACTION_SETTING_SHORTCUT_EXTRA, 0);
		}
		SmartBoxLog.d("skseo", "getShortcutType() index :: " + shortcutIndex);
		return shortcutIndex;
	}

	private void initPackageManager() {
		// Reuses the list held by the CCingAppInfoCache singleton, building it from this context
		// only when nothing is cached yet.
		mAppList = CCingAppInfoCache.getInstance().getAppList();

		// null 인 경우에는 앱 리스트 캐시 정보를 얻는다.
		if (mAppList == null) {
			mAppList = CCingAppInfoCache.getInstance().initApplist(this);
		}
	}

	private void initPagerUI() {
		mAppListPagerAdapter = new AppListPagerAdapter(getSupportFragmentManager());

		mViewPager = (ViewPager) findViewById(R.id.applist_viewpager);
		// The page is set before the change listener is attached, so onPageSelected does not fire
		// for page 0; the first dot state comes from makePage instead.
		mViewPager.setAdapter(mAppListPagerAdapter);
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(this);
	}

	private void initLayout() {

		mBackButton = (ImageView) findViewById(R.id.applist_back_button);
		mBackButton.setOnClickListener(this);

		mApplistPageIndex = (LinearLayout) findViewById(R.id.layout_applist_page_index);

		mLayoutAutoAppStartLayout = (RelativeLayout) findViewById(R.id.layout_app_auto_start_info);
		TextView titleTextView = (TextView) findViewById(R.id.applist_title);
		// In auto-start mode the panel is shown and its delete button gets the click listener; in
		// shortcut mode the panel is hidden and only the title changes.
		if (isAutoAppStart()) {
			mLayoutAutoAppStartLayout.setVisibility(View.VISIBLE);
			mTextViewAutoAppStartName = (TextView) findViewById(R.id.textview_indicator_auto_app_start_name);
			mImageViewAutoAppStartIcon = (ImageView) findViewById(R.id.imageview_indicator_auto_app_start_icon);
			mButtonAutoAppStartDelete = (Button) findViewById(R.id.button_indicator_auto_app_start_delete);
			mButtonAutoAppStartDelete.setOnClickListener(this);
			
			titleTextView.setText(getResources().getString(R.string.ccing_apps_title_auto_running_app));
		} else {

			mLayoutAutoAppStartLayout.setVisibility(View.GONE);
			// 단축키 셋팅 액티비티 인덱스를 얻는다.
			int shortcutIndex = getShortcutType();

			// The extra selects the title. 0 shows the favorite title, and any value without a
			// case leaves the layout's own text.
			switch (shortcutIndex) {
			case 0:	// 단축키 비활성화
				titleTextView.setText(getResources().getString(R.string.ccing_apps_title_favorite));
				break;

			case SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_MULTIPAGE_SHORTCUT_1:	// 단축키 1
				titleTextView.setText(getResources().getString(R.string.ccing_setting_popup_title_shortcut1));
				break;

			case SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_MULTIPAGE_SHORTCUT_2:	// 단축키 2
				titleTextView.setText(getResources().getString(R.string.ccing_setting_popup_title_shortcut2));
				break;

			case SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_MULTIPAGE_SHORTCUT_3:	// 단축키 3
				titleTextView.setText(getResources().getString(R.string.ccing_setting_popup_title_shortcut3));
				break;

			case SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_MULTIPAGE_SHORTCUT_4:	// 단축키 4
				titleTextView.setText(getResources().getString(R.string.ccing_setting_popup_title_shortcut4));
				break;

			case SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_MULTIPAGE_SHORTCUT_5:	// 단축키 5
				titleTextView.setText(getResources().getString(R.string.ccing_setting_popup_title_shortcut5));
				break;

			default:
				break;
			}
		}
	}

	private void initFragments() {
		if (mAppList == null) {
			return;
		}
		// Example: 50 apps gives 50 % 21 = 8 and 50 / 21 + 1 = 3 pages, holding items 0–20, 21–41
		// and 42–49. 42 apps gives a remainder of 0 and exactly 2 full pages. An empty list gives
		// no pages.
		mLastPageItemCount = mAppList.size()%ITEM_COUNT_IN_PAGE;
		mPageTotalCount = (mLastPageItemCount==0) ? mAppList.size()/ITEM_COUNT_IN_PAGE : (mAppList.size()/ITEM_COUNT_IN_PAGE)+1;
		mFragments = new ArrayList<Fragment>();

		for(int i=0; i<mPageTotalCount;i++) {
			FragmentAppList fragment = new FragmentAppList();
			SmartBoxLog.e("kwson", "isAutoAppStart() :: " + isAutoAppStart());
			// Every page gets the same mode and shortcut type, both re-read from the intent on
			// each pass.
			fragment.setAutoAppStart(isAutoAppStart());
			// 단축키 셋팅 액티비티 인덱스를 얻는다.
			fragment.setShortcutType(getShortcutType());

			int startIndex =  getStartIndex(i);
			// The last page takes whatever remains, so a partial page stays inside the list; every
			// other page takes exactly ITEM_COUNT_IN_PAGE items from its start index.
			if(i==mPageTotalCount-1) {
				fragment.setmItems(mAppList.subList(startIndex, mAppList.size()));
			} else {
				fragment.setmItems(mAppList.subList(startIndex, ITEM_COUNT_IN_PAGE+startIndex));
			}
			mFragments.add(fragment);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The stored auto-start app is re-read from SharedDataManager on every resume. This runs
		// only in auto-start mode, because the panel views exist only then.
		if (isAutoAppStart()) {
			updateAutoRunningApplicationResolveInfo(getAutoRunningApplicationInfo());
		}
		
		// 리스트 갱신
		updatePage();
	}

	private ResolveInfo getAutoRunningApplicationInfo() {
		ResolveInfo autoRunRInfo = null;
		// Returns null when there is no SharedDataManager instance, and the null then blanks the
		// panel.
		if (SharedDataManager.getInstance() != null) {
			autoRunRInfo = SharedDataManager.getInstance().getAutoRunningApplicationResolveInfo(this);
		}
		return autoRunRInfo;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the dot highlight in step with both swipes and page changes made by tapping a dot.
		setIndicator(position);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.applist_back_button:
			onBackPressed();
			break;
			
		// This button has a listener only in auto-start mode; after deleting, control falls
		// through to the default case, which does nothing.
		case R.id.button_indicator_auto_app_start_delete:
			SmartBoxLog.v("kwson", "delete button click");
			deleteAutoStartApplication();
		default:
			break;
		}
	}

	private void deleteAutoStartApplication() {
		if (SharedDataManager.getInstance() != null) {
			// The stored entry is removed first, then the panel is blanked through the null branch
			// of updateAutoRunningApplicationResolveInfo.
			SharedDataManager.getInstance().deleteAutoRunningApplicationResolveInfo(this);
			updateAutoRunningApplicationResolveInfo(null);
			SmartBoxLog.v("kwson","delete deleteAutoStartApplication active..!");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (isAutoAppStart()) {
			finish();
		} else {
			// In shortcut mode the intent's action string is used as the class name of the
			// activity to reopen in a new task; a null action only goes back. When that class is
			// SettingsPopupActivity, the extra asks it to open on its first page.
			String className = getIntent().getAction();
			if (className != null) {
				Intent intent = new Intent();
				intent.setClassName(this, className);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				if(className.equals(SettingsPopupActivity.class.getName())) {
					// 0번째 세팅 page 적용
					intent.putExtra("com.garrora.ccing.ui.setting.popup.index", 0);
				}

				startActivity(intent);
			}
		}
	}

	/**
	 * Serves the prebuilt fragment list, which never changes after onCreate. Every item therefore
	 * reports POSITION_UNCHANGED, and notifyDataSetChanged would not make the pager rebuild its
	 * pages.
	 */
	public class AppListPagerAdapter extends FragmentPagerAdapter {
		public AppListPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_UNCHANGED;
		}
	}

	private int getStartIndex(int index) {
		// First app index of a page; for example, page 2 starts at 2 * 21 = 42.
		return index*ITEM_COUNT_IN_PAGE;
	}

	private void updatePage() {

		// Dots are rebuilt from scratch on every resume, at most MAX_PAGE_COUNT of them, and each
		// one gets its selected state from the pager's current item in makePage.
		mApplistPageIndex.removeAllViews();

		if (mFragments == null) {
			return;
		}

		for (int i = 0; (i < mFragments.size()) && (i < MAX_PAGE_COUNT); i++) {
			mApplistPageIndex.addView(makePage(i));
		}
	}

	private void setIndicator(int position) {
		
		SmartBoxLog.i ("PageCount", "ApplicationViewPageActivity]] setIndicator :: index1 = " + position);
		if(mApplistPageIndex == null) {
			return;
		}
		int pageNum = mFragments.size();				// 전체 페이지 크기.
		int nCircleSize = pageNum;

		// With 14 or fewer pages, the pager position is also the dot index; beyond that it is
		// mapped into the 14-dot window first.
		if (pageNum > MAX_PAGE_COUNT) {
			position = convertIndexToCircleIndex(pageNum, position);
			nCircleSize = MAX_PAGE_COUNT;
		}
		
		SmartBoxLog.i ("PageCount", "ApplicationViewPageActivity]] setIndicator :: index2 = " + position);

		SmartBoxLog.i ("PageCount", "ApplicationViewPageActivity]] setIndicator :: pageNum2 = " + nCircleSize);

		SmartBoxLog.i ("PageCount", "ApplicationViewPageActivity]] setIndicator :: mApplistPageIndex getChildCount= " + mApplistPageIndex.getChildCount());
		// Only the dot at the mapped position ends up selected and all others are cleared; dots
		// that have not been added are skipped.
		if (position < nCircleSize) {
			for (int i = 0; i < nCircleSize; i++) {
				View circle = mApplistPageIndex.getChildAt(i);
				SmartBoxLog.i ("PageCount", "ApplicationViewPageActivity]] setIndicator :: circle = " + circle);
				if (circle != null) {
					if(i == position) {
						circle.setSelected(true);
					} else {
						circle.setSelected(false);
					}
				}
			}
		}
	}

	/**
	 * Maps a pager position to a dot; it is called only when there are more than 14 pages. With 20
	 * pages: position 3 gives dot 3, position 10 gives middle dot 7, position 15 gives 14 − (20 −
	 * 15) = 9, and position 19 gives 13.
	 */
	private int convertIndexToCircleIndex(int pageNum, int index) {
		SmartBoxLog.w ("PageCount", "ApplicationViewPageActivity]] converIndexToCircleIndex :: pageNum = " + pageNum);
		SmartBoxLog.w ("PageCount", "ApplicationViewPageActivity]] converIndexToCircleIndex :: index0 = " + index);
		int result = -1;

		if (index >= 0 && index <= (MAX_PAGE_COUNT / 2)) {
			result = index;
			SmartBoxLog.d ("PageCount", "ApplicationViewPageActivity]] converIndexToCircleIndex :: index1 = " + result);
		} else if ((pageNum - (MAX_PAGE_COUNT / 2) + 1 <= index) && (index <= pageNum - 1)) {
			result = (MAX_PAGE_COUNT) - (pageNum-index);
			SmartBoxLog.d ("PageCount", "ApplicationViewPageActivity]] converIndexToCircleIndex :: index2 = " + result);
		} else {
			result = MAX_PAGE_COUNT / 2;
			SmartBoxLog.d ("PageCount", "ApplicationViewPageActivity]] converIndexToCircleIndex :: index3 = " + result);
		}
		SmartBoxLog.w ("PageCount", "ApplicationViewPageActivity]] converIndexToCircleIndex :: index4 = " + result);
		return result;
	}

	/**
	 * 입력 받은 circle index를 실제 인덱스와 매핑한다.
	 *
	 * @param index
	 *            circle index
	 * @return 실제 index
	 */
	private int convertCircleIndexToIndex(int index) {
		// Reverse mapping, from a tapped dot to a pager position. With 20 pages: dot 3 gives page
		// 3, dot 7 gives page 7, and dot 9 gives 9 + 20 − 14 = 15. Any other index falls back on
		// the current page: below 7 it gives 7, above 7 it gives 20 − 7 − 1 = 12, and exactly 7
		// gives −1.
		int pageNum = mFragments.size();
		int circleIndex = mViewPager.getCurrentItem();
		int result = index;

		// With 14 or fewer pages, dot and page indices are the same, so index is returned
		// unchanged.
		if (pageNum > MAX_PAGE_COUNT) {
			// CASE 1: 현재 선택된 index가 circle index 안에 있는 경우
			if (index >= 0 && index <= (MAX_PAGE_COUNT / 2)) {
				// LeftIn
				result = index;
				SmartBoxLog.i("PageCount", "ApplicationViewPageActivity]] convertCircleIndexToIndex :: index1 = " + result);
			}
			// CASE 2: start point가 circle point 다음에 있는 경우
			else if((MAX_PAGE_COUNT/2 + 1 <= index) && (index <= MAX_PAGE_COUNT - 1)) {
				// right_Out
				result = index + pageNum - MAX_PAGE_COUNT;
				SmartBoxLog.i("PageCount", "ApplicationViewPageActivity]] convertCircleIndexToIndex :: index2 = " + result);
			}
			// CASE 3: 그 외의 index인 경우
			else {
				SmartBoxLog.i ("PageCount", "ApplicationViewPageActivity]] convertCircleIndexToIndex :: mCurrentCircleIndex = " + circleIndex);
				SmartBoxLog.i ("PageCount", "ApplicationViewPageActivity]] convertCircleIndexToIndex :: ( MAX_CIRCLE / 2 ) = " + (MAX_PAGE_COUNT / 2));
				// RightIn
				if(circleIndex < MAX_PAGE_COUNT / 2) {
					result = MAX_PAGE_COUNT / 2;
					SmartBoxLog.e ("PageCount", "ApplicationViewPageActivity]] convertCircleIndexToIndex :: index4 = " + result);
				}else if(circleIndex > MAX_PAGE_COUNT / 2) {
					result = pageNum  -(MAX_PAGE_COUNT / 2) - 1;
					SmartBoxLog.e ("PageCount", "ApplicationViewPageActivity]] convertCircleIndexToIndex :: index5 = " + result);

				}else {
					result = -1;
					SmartBoxLog.e ("PageCount", "ApplicationViewPageActivity]] convertCircleIndexToIndex :: index6 = " + result);
				}
				SmartBoxLog.i ("PageCount", "ApplicationViewPageActivity]] convertCircleIndexToIndex :: index3 = " + result);
			}
		}
		return result;
	}

	/**
	 * Inflates one dot. Tapping it converts the dot index into a page and scrolls there with
	 * animation, and its starting selected state follows the same window mapping as setIndicator.
	 */
	private View makePage(final int index) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_ccing_setting_page_fullscreen, null);
		view.setSelected(false);
		int currentCircleIndex = mViewPager.getCurrentItem();
		int pageNum = mFragments.size();
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int currentIndex = convertCircleIndexToIndex(index);
				mViewPager.setCurrentItem(currentIndex, true);
			}
		});
		if (pageNum > MAX_PAGE_COUNT) {
			// 앞쪽 circleindex
			if (index < (MAX_PAGE_COUNT / 2)) {
				if (index == currentCircleIndex) {
					view.setSelected(true);
				}
			}

			// 뒤쪽 circleindex
			else if (index > (MAX_PAGE_COUNT / 2)) {
				// A right-hand dot is selected when index equals 14 − (pageNum − current); for
				// example, with 20 pages and current page 15, dot 9 is selected.
				if (index == MAX_PAGE_COUNT - (pageNum - currentCircleIndex)) {
					view.setSelected(true);
				}
			} else {
				// The middle dot is selected when the current page is anywhere from 7 to pageNum −
				// 7. For example, with 20 pages it covers pages 7 through 13, which matches
				// convertIndexToCircleIndex.
				if (index == (MAX_PAGE_COUNT / 2) && index == currentCircleIndex) {
					view.setSelected(true);
				}else if(currentCircleIndex > (MAX_PAGE_COUNT / 2) -1 && currentCircleIndex <= pageNum - (MAX_PAGE_COUNT / 2))
					view.setSelected(true);
			}
		} else {

			if (index == currentCircleIndex) {
				view.setSelected(true);
			}
		}
		return view;
	}

	/**
	 * Intent 에서 launching 의도를 얻는다.
	 *
	 * @return
	 */
	private boolean isAutoAppStart() {
		// True only when the intent's action equals ACTION_SETTING_AUTO_APP_START; a null intent
		// or any other action gives false. The current intent is read again on every call.
		boolean isAutoAppStart = false;
		Intent intent = getIntent();
		SmartBoxLog.d("kwson", "isAutoAppStart intent :: " + intent);
		if (intent != null) {
			String action = intent.getAction();
			SmartBoxLog.d("kwson", "isAutoAppStart action :: " + action);
			if (ACTION_SETTING_AUTO_APP_START.equals(action)) {
				isAutoAppStart = true;
			} else {
				isAutoAppStart = false;
			}
		} else {
			isAutoAppStart = false;
		}

		return isAutoAppStart;
	}

	/**
	 * Requires initLayout to have run in auto-start mode, since the panel views are looked up only
	 * there. A null info blanks the label and shows a transparent icon.
	 */
	public void updateAutoRunningApplicationResolveInfo(ResolveInfo info) {
		if (info != null) {
			PackageManager packageManager = getPackageManager();
			mTextViewAutoAppStartName.setText(info.loadLabel(packageManager));
			mImageViewAutoAppStartIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			mImageViewAutoAppStartIcon.setImageDrawable(info.loadIcon(packageManager));
		} else {
			mTextViewAutoAppStartName.setText("");
			mImageViewAutoAppStartIcon.setImageResource(android.R.color.transparent);
		}
	}

	private void registerProtocolReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garrora.ccing.ACTION_DESTROY_APPLICATION");

		registerReceiver(mProtocolReceiver, filter);
	}

	private void unregisterProtocolReceiver() {
		unregisterReceiver(mProtocolReceiver);
	}

	/**
	 * Finishes this activity when the destroy broadcast arrives; it is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver mProtocolReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("com.garrora.ccing.ACTION_DESTROY_APPLICATION")) {
				finish();
			}
		}
	};
}
