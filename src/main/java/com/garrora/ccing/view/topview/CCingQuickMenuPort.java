/*
 * Shows a portrait quick-launch overlay window with fixed buttons for the main app, navigation,
 * music, calls and favourites, an optional voice-app button, and five user-assigned shortcut
 * slots. getInstance keeps one shared object. createView adds the overlay window hidden, and
 * setVisibility(View.VISIBLE) refreshes the icons from SharedDataManager and arms a five-second
 * timer that asks the listener to close the menu. Taps launch the assigned app, or open
 * SettingsPopupActivity or AppListActivity when nothing is assigned; long presses open those
 * assignment screens directly. The class never hides its own window: launch paths report
 * OnQuickMenuSelected and then OnQuickMenuClose, and the listener does the hiding.
 */
package com.garrora.ccing.view.topview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garrora.ccing.phone.PhoneActivity;
import com.garrora.ccing.shareddata.SharedDataManager;
import com.garrora.ccing.shareddata.SharedDataProvider;
import com.garrora.ccing.wireless.launcher.activity.AppListActivity;
import com.garrora.ccing.wireless.launcher.settings.SettingsPopupActivity;
import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;
import com.garrora.ccing.wireless.service.ui.TopView2;
import com.lorrilia.ponincar.R;

import java.util.List;

public class CCingQuickMenuPort extends TopView2 implements View.OnClickListener,View.OnLongClickListener {
	/**
	 * Created lazily by getInstance and reset to null by removeCCingQuickMenuLayout, so the next
	 * getInstance builds a fresh object with fresh views.
	 */
	private static CCingQuickMenuPort mInstance = null;
	
	private RelativeLayout mLayoutQuickMenu;
	private RelativeLayout mLayoutEmpty;
	/**
	 * Each button is a pair: the plain view only shows the icon, and the matching Focus view from
	 * the same layout receives the click and long-click listeners.
	 */
	private ImageView mImageViewQuickMenuCcingButton;
	private ImageView mImageViewQuickMenuCcingButtonFocus;
	private ImageView mImageViewQuickMenuNaviButton;
	private ImageView mImageViewQuickMenuNaviButtonFocus;
	private ImageView mImageViewQuickMenuMusicButton;
	private ImageView mImageViewQuickMenuMusicButtonFocus;
	private ImageView mImageViewQuickMenuCallButton;
	private ImageView mImageViewQuickMenuCallButtonFocus;
	private ImageView mImageViewQuickMenuAppsButton;
	private ImageView mImageViewQuickMenuAppsButtonFocus;
	private ImageView mImageViewQuickMenuSvoiceButton;
	private ImageView mImageViewQuickMenuSvoiceButtonFocus;
	
	/**
	 * Shortcut slots 1 to 5: updateShortcutIcon sets each plain view's icon from its
	 * SHORTCUT_TYPE_MULTIPAGE_SHORTCUT_n entry, and the Focus view launches or reassigns that
	 * slot.
	 */
	private ImageView mShortcut1;
	private ImageView mShortcut1Focus;
	private ImageView mShortcut2;
	private ImageView mShortcut2Focus;
	private ImageView mShortcut3;
	private ImageView mShortcut3Focus;
	private ImageView mShortcut4;
	private ImageView mShortcut4Focus;
	private ImageView mShortcut5;
	private ImageView mShortcut5Focus;
	
	private LayoutInflater mLayoutInflater;
	private OnQuickMenuListener mOnQuickMenuListener;
	
	private static final int AUTO_REMOVE_QUICK_MENU = 1;
	/**
	 * Delay in milliseconds (5 * 1000 = 5000) before an untouched, visible menu asks its listener
	 * to close.
	 */
	private static final int AUTO_REMOVE_QUICK_MENU_SHOWTIME = 5 * 1000;
	
	/**
	 * Design-size window dimensions in pixels, multiplied by the base class's portrait scale
	 * factors in addCCingQuickLayout.
	 */
	private static final int LAYOUT_WIDTH = 960;
	private static final int LAYOUT_HEIGHT = 1470;
	private WindowManager.LayoutParams mCCingQuickMenuParams;
	private RelativeLayout mLayoutCCingQuckMenu;

	/**
	 * Indexes for startApplication. NAVIGATION_APP and MUSIC_APP are also passed to
	 * startShortCutPopup as the popup index extra, so renumbering them changes the value that
	 * popup receives.
	 */
	public static final int CCING_APP = 0;
	public static final int NAVIGATION_APP = 1;
	public static final int MUSIC_APP = 2;
	public static final int CALL_APP = 3;
	public static final int FAVORITE_APPS = 4;
	public static final int SVOICE_APP = 5;

	/**
	 * True between createView and removeView; removeCCingQuickMenuLayout alone does not clear it.
	 */
	private boolean isCreated;
	
	/**
	 * Set by checkSVoiceApplication each time the layout is built. Non-null means the voice layout
	 * was inflated and the voice views are bound, and every use of those views checks this field
	 * first.
	 */
	private ResolveInfo svoiceResolveInfo;
	
	/**
	 * A Handler built without a Looper binds to the constructing thread's looper, so
	 * closeQuickMenu runs on that thread when the timeout message arrives.
	 */
	private Handler mShowHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			if (msg.what == AUTO_REMOVE_QUICK_MENU) {
				closeQuickMenu();
			}
		}
	};
	
	/**
	 * Order matters: updateShortcutIcon writes to views that addCCingQuickLayout looks up, so the
	 * layout must exist first.
	 */
	@Override
	public void createView() {
		addCCingQuickLayout();
		updateShortcutIcon();
		isCreated = true;
	}

	@Override
	public void removeView() {
		removeCCingQuickMenuLayout();
		isCreated = false;
	}
	
	public void setOnQuickMenuListener(OnQuickMenuListener listener){
		mOnQuickMenuListener = listener;
	}
	
	public boolean isCreated()
	{
		return isCreated;
	}
	
	/**
	 * On VISIBLE, any pending timeout is removed before a new one is posted, so showing the menu
	 * again restarts the five seconds instead of queuing a second close. Other values only change
	 * the container's visibility and leave a pending timeout in place.
	 */
	public void setVisibility(int visibility)
	{
		if(visibility == View.VISIBLE)
		{
			updateShortcutIcon();
			mShowHandler.removeMessages(AUTO_REMOVE_QUICK_MENU);
			mShowHandler.sendEmptyMessageDelayed(AUTO_REMOVE_QUICK_MENU, AUTO_REMOVE_QUICK_MENU_SHOWTIME);
		}

		super.setVisibility(mLayoutCCingQuckMenu, visibility);
	}
	
	/**
	 * Not synchronized, and the context is used only when the instance is created; later callers'
	 * contexts are ignored.
	 */
	public static CCingQuickMenuPort getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CCingQuickMenuPort(context);
		}
		return mInstance;
	}
	
	private CCingQuickMenuPort(Context context) {
		super(context);
		// The inflater is taken once from the base class's context and reused by every later
		// addCCingQuickLayout.
		mLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Cancels the timeout and removes the window. The window and the singleton are released only
	 * if a layout was added; if none exists, only the timer is cleared.
	 */
	public void removeCCingQuickMenuLayout() {
		
		if(mShowHandler.hasMessages(AUTO_REMOVE_QUICK_MENU)) {
			mShowHandler.removeMessages(AUTO_REMOVE_QUICK_MENU);
		}
		
		if (mLayoutCCingQuckMenu != null) {
			getWindowManager().removeView(mLayoutCCingQuckMenu);
			mLayoutCCingQuckMenu = null;
			mInstance = null;
		}
	}
	
	/**
	 * Only cancels the timer and notifies the listener; hiding or removing the window is left to
	 * the listener.
	 */
	private void closeQuickMenu()
	{
		if (mShowHandler.hasMessages(AUTO_REMOVE_QUICK_MENU)) {
			mShowHandler.removeMessages(AUTO_REMOVE_QUICK_MENU);
		}
		if (mOnQuickMenuListener != null) {
			mOnQuickMenuListener.OnQuickMenuClose();
		}
	}
	
	@SuppressLint("InflateParams")
	public void addCCingQuickLayout() {
		// Guards against adding a second window while one is still attached.
		if (mLayoutCCingQuckMenu != null) {
			return;
		}
		
		// Cast truncates: with a scale of 0.75, width is 960 * 0.75 = 720 and height is 1470 *
		// 0.75 = 1102.5, which becomes 1102.
		int width = (int)(LAYOUT_WIDTH * getPortraitScaleX());
		int height = (int)(LAYOUT_HEIGHT * getPortraitScaleY());
		int type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		
		// From Android 8.0 on, TYPE_APPLICATION_OVERLAY must be used for app overlay windows.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
			type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

		// FLAG_NOT_FOCUSABLE keeps input focus with the window underneath while touches still
		// reach the menu. Gravity BOTTOM anchors the scaled window to the bottom edge.
		mCCingQuickMenuParams = new WindowManager.LayoutParams(width, height
				, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN
				, PixelFormat.TRANSLUCENT);

		mCCingQuickMenuParams.gravity = Gravity.BOTTOM;

		// The wrapper container is what the window manager holds and what setVisibility toggles;
		// the inflated content is added inside it.
		mLayoutCCingQuckMenu = new RelativeLayout(getContext());
		
		RelativeLayout inflateLayout = null;
		// checkSVoiceApplication must run before initializeView, because it sets
		// svoiceResolveInfo, which decides both which layout is inflated and whether the voice
		// views are looked up.
		if(checkSVoiceApplication(getContext())){
			inflateLayout = (RelativeLayout) mLayoutInflater.inflate(R.layout.layout_ccing_quickmenu_info_svoice_port, null);
		}
		else{
			inflateLayout = (RelativeLayout) mLayoutInflater.inflate(R.layout.layout_ccing_quickmenu_info_port, null);
		}
		initializeView(inflateLayout);
		mLayoutCCingQuckMenu.addView(resizedView(inflateLayout, Configuration.ORIENTATION_PORTRAIT));
		// Starts GONE, so the window is attached but invisible until setVisibility(View.VISIBLE).
		mLayoutCCingQuckMenu.setVisibility(View.GONE);

		getWindowManager().addView(mLayoutCCingQuckMenu, mCCingQuickMenuParams);
	}
	
	/**
	 * Scans launcher activities in the order the package manager returns them, and the first one
	 * whose package matches any of the three names wins. A false result also clears
	 * svoiceResolveInfo, so a removed app does not leave a stale icon behind.
	 */
	private boolean checkSVoiceApplication(Context context){
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> appInfoList = context.getPackageManager().queryIntentActivities(mainIntent,  0);
		
		int size = appInfoList.size();
		for(int i = 0; i < size; i++){
			ResolveInfo appInfo = appInfoList.get(i);
			String packageName = appInfo.activityInfo.packageName;
			
			if(packageName.equals("com.samsung.voiceserviceplatform") || packageName.equals("com.vlingo.midas") 
					|| packageName.equals("com.samsung.android.voicewakeup")){
				svoiceResolveInfo = appInfo;
				return true;
			}
		}
		
		svoiceResolveInfo = null;
		return false;
	}
	
	private void initializeView(RelativeLayout layout){
		initializeQuickMenu(layout);
	}
	
	/**
	 * Binds the views of either layout. Tapping the empty area closes the menu through the
	 * listener. Only the navigation, music and shortcut buttons get long-click handlers.
	 */
	private void initializeQuickMenu(RelativeLayout layout){
		mLayoutQuickMenu = (RelativeLayout) layout.findViewById(R.id.layout_quickmenu);
		mLayoutEmpty = (RelativeLayout) layout.findViewById(R.id.layout_empty);
		mLayoutEmpty.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				closeQuickMenu();
			}
		});
		mImageViewQuickMenuCcingButton = (ImageView) layout.findViewById(R.id.imageview_ccing_quickmenu_ccing_button);
		mImageViewQuickMenuCcingButtonFocus = (ImageView) layout.findViewById(R.id.imageview_ccing_quickmenu_ccing_button_focus);
		mImageViewQuickMenuCcingButtonFocus.setOnClickListener(this);
		
		mImageViewQuickMenuNaviButton = (ImageView) layout.findViewById(R.id.imageview_ccing_quickmenu_navi_button);
		mImageViewQuickMenuNaviButtonFocus = (ImageView) layout.findViewById(R.id.imageview_ccing_quickmenu_navi_button_focus);
		mImageViewQuickMenuNaviButtonFocus.setOnClickListener(this);
		mImageViewQuickMenuNaviButtonFocus.setOnLongClickListener(this);
		
		mImageViewQuickMenuMusicButton = (ImageView) layout.findViewById(R.id.imageview_ccing_quickmenu_music_button);
		mImageViewQuickMenuMusicButtonFocus = (ImageView) layout.findViewById(R.id.imageview_ccing_quickmenu_music_button_focus);
		mImageViewQuickMenuMusicButtonFocus.setOnClickListener(this);
		mImageViewQuickMenuMusicButtonFocus.setOnLongClickListener(this);

		mImageViewQuickMenuCallButton = (ImageView) layout.findViewById(R.id.imageview_ccing_quickmenu_call_button);
		mImageViewQuickMenuCallButtonFocus = (ImageView) layout.findViewById(R.id.imageview_ccing_quickmenu_call_button_focus);
		mImageViewQuickMenuCallButtonFocus.setOnClickListener(this);
		
		mImageViewQuickMenuAppsButton = (ImageView) layout.findViewById(R.id.imageview_ccing_quickmenu_apps_button);
		mImageViewQuickMenuAppsButtonFocus = (ImageView) layout.findViewById(R.id.imageview_ccing_quickmenu_apps_button_focus);
		mImageViewQuickMenuAppsButtonFocus.setOnClickListener(this);
		
		mShortcut1 = (ImageView) layout.findViewById(R.id.shortcut_1);
		mShortcut1Focus = (ImageView) layout.findViewById(R.id.shortcut_1_focus);
		mShortcut1Focus.setOnClickListener(this);
		mShortcut1Focus.setOnLongClickListener(this);
		
		mShortcut2 = (ImageView) layout.findViewById(R.id.shortcut_2);
		mShortcut2Focus = (ImageView) layout.findViewById(R.id.shortcut_2_focus);
		mShortcut2Focus.setOnClickListener(this);
		mShortcut2Focus.setOnLongClickListener(this);
		
		mShortcut3 = (ImageView) layout.findViewById(R.id.shortcut_3);
		mShortcut3Focus = (ImageView) layout.findViewById(R.id.shortcut_3_focus);
		mShortcut3Focus.setOnClickListener(this);
		mShortcut3Focus.setOnLongClickListener(this);
		
		mShortcut4 = (ImageView) layout.findViewById(R.id.shortcut_4);
		mShortcut4Focus = (ImageView) layout.findViewById(R.id.shortcut_4_focus);
		mShortcut4Focus.setOnClickListener(this);
		mShortcut4Focus.setOnLongClickListener(this);
		
		mShortcut5 = (ImageView) layout.findViewById(R.id.shortcut_5);
		mShortcut5Focus = (ImageView) layout.findViewById(R.id.shortcut_5_focus);
		mShortcut5Focus.setOnClickListener(this);
		mShortcut5Focus.setOnLongClickListener(this);

		// Voice views are looked up only when the voice layout was inflated, matching the choice
		// made in addCCingQuickLayout.
		if(svoiceResolveInfo != null){
			mImageViewQuickMenuSvoiceButton = (ImageView) layout.findViewById(R.id.imageview_ccing_quickmenu_svoice_button);
			mImageViewQuickMenuSvoiceButtonFocus = (ImageView) layout.findViewById(R.id.imageview_ccing_quickmenu_svoice_button_focus);

			mImageViewQuickMenuSvoiceButtonFocus.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		SmartBoxLog.d("ffbear", "onClick~~~~~~~~~~~~~~~~~~~~~~~~");
		// Dispatch is by view id; a view with any other id is ignored.
		switch (view.getId()) {
		case R.id.imageview_ccing_quickmenu_ccing_button_focus:
			startApplication(CCING_APP);
			break;
		case R.id.imageview_ccing_quickmenu_navi_button_focus:
			startApplication(NAVIGATION_APP);
			break;
		case R.id.imageview_ccing_quickmenu_music_button_focus:
			startApplication(MUSIC_APP);
			break;
		case R.id.imageview_ccing_quickmenu_call_button_focus:
			startApplication(CALL_APP);
			break;
		case R.id.imageview_ccing_quickmenu_apps_button_focus:
			startApplication(FAVORITE_APPS);
			break;
		case R.id.imageview_ccing_quickmenu_svoice_button_focus:
			startApplication(SVOICE_APP);
			break;
		case R.id.shortcut_1_focus:
			startShortcutApplication(SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_MULTIPAGE_SHORTCUT_1);
			break;
		case R.id.shortcut_2_focus:
			startShortcutApplication(SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_MULTIPAGE_SHORTCUT_2);
			break;
		case R.id.shortcut_3_focus:
			startShortcutApplication(SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_MULTIPAGE_SHORTCUT_3);
			break;
		case R.id.shortcut_4_focus:
			startShortcutApplication(SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_MULTIPAGE_SHORTCUT_4);
			break;
		case R.id.shortcut_5_focus:
			startShortcutApplication(SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_MULTIPAGE_SHORTCUT_5);
			break;
		}
	}

	/**
	 * Navigation and music open their assignment popup, and shortcut slots open the app picker.
	 * The listener's close is then requested for any id, even before the picker, which starts 500
	 * ms later. Returning true consumes the press, so no click follows it.
	 */
	@Override
	public boolean onLongClick(View view) {
		switch (view.getId()) {
		case R.id.imageview_ccing_quickmenu_navi_button_focus:
			startShortCutPopup(NAVIGATION_APP);
			break;
		case R.id.imageview_ccing_quickmenu_music_button_focus:
			startShortCutPopup(MUSIC_APP);
			break;
		case R.id.shortcut_1_focus:
			startCCingAppListActivity(SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_MULTIPAGE_SHORTCUT_1);
			break;
		case R.id.shortcut_2_focus:
			startCCingAppListActivity(SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_MULTIPAGE_SHORTCUT_2);
			break;
		case R.id.shortcut_3_focus:
			startCCingAppListActivity(SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_MULTIPAGE_SHORTCUT_3);
			break;
		case R.id.shortcut_4_focus:
			startCCingAppListActivity(SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_MULTIPAGE_SHORTCUT_4);
			break;
		case R.id.shortcut_5_focus:
			startCCingAppListActivity(SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_MULTIPAGE_SHORTCUT_5);
			break;
		}
		
		if (mOnQuickMenuListener != null) {
			if (mShowHandler.hasMessages(AUTO_REMOVE_QUICK_MENU)) {
				mShowHandler.removeMessages(AUTO_REMOVE_QUICK_MENU);
			}
			mOnQuickMenuListener.OnQuickMenuClose();
		}
		return true;
	}
	
	/**
	 * An unassigned slot (null resolve info) opens the app picker for that slot; otherwise the
	 * package's launch intent is started in a new task. With a null slot, Close is called here
	 * right away and again when the delayed picker starts.
	 */
	private void startShortcutApplication(int index){
		if(mOnQuickMenuListener != null){
			mOnQuickMenuListener.OnQuickMenuSelected();
		}
		
		ResolveInfo resolveInfo = SharedDataManager.getInstance().getShortcutResolveInfo(getContext(), index);
		if(resolveInfo == null){
			startCCingAppListActivity(index);
		}
		else{
			PackageManager packageManager = getContext().getPackageManager();
			Intent launchIntent = packageManager.getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(launchIntent);
		}
		
		if(mOnQuickMenuListener != null){
			if (mShowHandler.hasMessages(AUTO_REMOVE_QUICK_MENU)) {
				mShowHandler.removeMessages(AUTO_REMOVE_QUICK_MENU);
			}
			mOnQuickMenuListener.OnQuickMenuClose();
		}
	}
	
	/**
	 * Broadcasts a landscape-mode request with value true, then starts AppListActivity 500 ms
	 * later using a Handler on the calling thread. The slot index travels as
	 * ACTION_SETTING_SHORTCUT_EXTRA, so the picker knows which slot to fill. The listener is
	 * notified from the delayed runnable, after this method has returned.
	 */
	private void startCCingAppListActivity(final int index){
		getContext().sendBroadcast(new Intent("com.garrora.ccing.ACTION_SET_LANDSCAPE_MODE")
				.putExtra("value", true));
		
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
		 		if(mOnQuickMenuListener != null){
					mOnQuickMenuListener.OnQuickMenuSelected();
				}
				
				Intent intent = new Intent(getContext(), AppListActivity.class);
				intent.putExtra("ACTION_SETTING_SHORTCUT_EXTRA", index);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// NO_HISTORY keeps the picker out of the back stack once the user leaves it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				getContext().startActivity(intent);
				
				if(mOnQuickMenuListener != null){
					if (mShowHandler.hasMessages(AUTO_REMOVE_QUICK_MENU)) {
						mShowHandler.removeMessages(AUTO_REMOVE_QUICK_MENU);
					}
					mOnQuickMenuListener.OnQuickMenuClose();
				}
			}}, 500);
	}

	/**
	 * Selected is reported before any launch and Close after the switch, for every index.
	 */
	private void startApplication(int index) {
		if (mOnQuickMenuListener != null) {
			mOnQuickMenuListener.OnQuickMenuSelected();
		}
		switch (index) {
		case CCING_APP:
			Intent intent = new Intent();
			intent.setClassName("com.lorrilia.ponincar", "com.garrora.ccing.wireless.launcher.activity.MainActivity");
			intent.setAction("com.bndent.ccing.mainactivity.start");
			// SINGLE_TOP reuses the main activity if it is already on top instead of stacking a
			// new copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			getContext().startActivity(intent);
			break;
		case NAVIGATION_APP:
			ResolveInfo resolveInfo = SharedDataManager.getInstance().getShortcutResolveInfo(getContext(), SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_NAVIGATION);
			if (resolveInfo != null) {
				PackageManager packageManager = getContext().getPackageManager();
				Intent launchIntent = packageManager.getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(launchIntent);
			} else {
				// No navigation app assigned: fall back to the assignment popup rather than
				// launching nothing.
				startShortCutPopup(NAVIGATION_APP);
			}
			break;
		case MUSIC_APP:
			ResolveInfo musicResolveInfo = SharedDataManager.getInstance().getShortcutResolveInfo(getContext(), SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_MUSIC);
			if (musicResolveInfo != null) {
				PackageManager packageManager = getContext().getPackageManager();
				Intent launchIntent = packageManager.getLaunchIntentForPackage(musicResolveInfo.activityInfo.packageName);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(launchIntent);
			} else {
				startShortCutPopup(MUSIC_APP);
			}
			break;
		case CALL_APP:
			// The stored setting chooses between the in-app PhoneActivity and the system dialer
			// opened with ACTION_DIAL.
			if (SharedDataManager.getInstance().getUsingPhoneApp(getContext())) {
				Intent phoneIntent = new Intent();
				phoneIntent.setClass(getContext(), PhoneActivity.class);
				phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(phoneIntent);
			} else {
				Intent dialIntent = new Intent(Intent.ACTION_DIAL);
				dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				getContext().startActivity(dialIntent);
			}
			break;
		case FAVORITE_APPS:
			startShortCutPopup(SettingsPopupActivity.POPUP_INDEX_FAVORITE);
			break;
		case SVOICE_APP: {
			if(svoiceResolveInfo != null){
				PackageManager packageManager = getContext().getPackageManager();
				Intent launchIntent = packageManager.getLaunchIntentForPackage(svoiceResolveInfo.activityInfo.packageName);
				// If the voice package has no launch intent, nothing starts, but the menu is still
				// closed below.
				if (launchIntent != null) {
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(launchIntent);
				}
			}
		}
		}
		if (mOnQuickMenuListener != null) {
			if (mShowHandler.hasMessages(AUTO_REMOVE_QUICK_MENU)) {
				mShowHandler.removeMessages(AUTO_REMOVE_QUICK_MENU);
			}
			mOnQuickMenuListener.OnQuickMenuClose();
		}
	}

	/**
	 * Reports only OnQuickMenuSelected; callers such as startApplication and onLongClick request
	 * the close themselves.
	 */
	private void startShortCutPopup(int index) {
		if (mOnQuickMenuListener != null) {
			mOnQuickMenuListener.OnQuickMenuSelected();
		}
		Intent intent = new Intent(getContext(), SettingsPopupActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		// Extra key read by SettingsPopupActivity to pick the popup; values come from this class's
		// index constants or SettingsPopupActivity.POPUP_INDEX_FAVORITE.
		intent.putExtra("com.garrora.ccing.ui.setting.popup.index", index);
		getContext().startActivity(intent);
	}

	/**
	 * Runs on create and on every show, so assignments changed elsewhere appear the next time the
	 * menu opens. The voice icon comes from the resolve info found when the layout was built, not
	 * from SharedDataManager.
	 */
	private void updateShortcutIcon() {
		updateShortCutApplicationIcon(mShortcut1, SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_MULTIPAGE_SHORTCUT_1);
		updateShortCutApplicationIcon(mShortcut2, SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_MULTIPAGE_SHORTCUT_2);
		updateShortCutApplicationIcon(mShortcut3, SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_MULTIPAGE_SHORTCUT_3);
		updateShortCutApplicationIcon(mShortcut4, SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_MULTIPAGE_SHORTCUT_4);
		updateShortCutApplicationIcon(mShortcut5, SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_MULTIPAGE_SHORTCUT_5);
		updateShortCutApplicationIcon(mImageViewQuickMenuNaviButton, SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_NAVIGATION);
		updateShortCutApplicationIcon(mImageViewQuickMenuMusicButton, SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_MUSIC);
		if(svoiceResolveInfo != null){
			mImageViewQuickMenuSvoiceButton.setImageDrawable(svoiceResolveInfo.loadIcon(getContext().getPackageManager()));
		}
	}
	
	/**
	 * Uses the assigned app's own icon when a slot resolves. Otherwise navigation and music get
	 * their dedicated default artwork, and every other slot gets the generic default.
	 */
	private void updateShortCutApplicationIcon(ImageView shortcut, int index) {
		ResolveInfo resolveInfo = SharedDataManager.getInstance().getShortcutResolveInfo(getContext(), index); 
		if (resolveInfo != null) {
			shortcut.setImageDrawable(resolveInfo.loadIcon(getContext().getPackageManager()));
		} else {
			if (index == SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_NAVIGATION) {
				shortcut.setImageResource(R.drawable.btn_menu_navi_n);
			} else if(index == SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_MUSIC) {
				shortcut.setImageResource(R.drawable.btn_menu_music_n);
			}else {
				shortcut.setImageResource(R.drawable.btn_menu_default_n);
			}
		}
	}

	/**
	 * OnQuickMenuSelected fires when a launch begins and OnQuickMenuClose asks the owner to
	 * dismiss the menu; the timeout, the empty-area tap and the launch paths all end in
	 * OnQuickMenuClose.
	 */
	public interface OnQuickMenuListener {
		public void OnQuickMenuSelected();

		public void OnQuickMenuClose();
	}
}
