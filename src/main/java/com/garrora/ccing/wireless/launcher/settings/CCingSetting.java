/*
 * Runs a two-pane settings panel inside MainActivity and the product firmware-update flow started
 * from it. Choosing a left category decides which of four adapters fills the single right-hand
 * ListView, or swaps the list for a service panel. Right-hand clicks are routed by whichever
 * adapter is currently attached, and lead to activities, dialogs or broadcasts. The update path
 * scans external storage for an update zip, compares its version with the stored one, shows a
 * dialog, tears down Wi-Fi P2P and broadcasts the request. The static fields bluetoothDeviceName
 * and mFWBinPath keep results of that path.
 */
package com.garrora.ccing.wireless.launcher.settings;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrora.ccing.phone.PhoneActivity;
import com.garrora.ccing.shareddata.SharedDataManager;
import com.garrora.ccing.view.OneButtonProductUpdateDialog;
import com.garrora.ccing.view.OneButtonProductUpdateNoFileDialog;
import com.garrora.ccing.view.TwoButtonDialog;
import com.garrora.ccing.view.TwoButtonProductUpdateDialog;
import com.garrora.ccing.wireless.launcher.activity.AppListActivity;
import com.garrora.ccing.wireless.launcher.activity.BTDeviceSelectActivity;
import com.garrora.ccing.wireless.launcher.activity.MainActivity;
import com.garrora.ccing.wireless.launcher.activity.SmartViewButtonActivity;
import com.garrora.ccing.wireless.launcher.util.CCingAdInfo;
import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;
import com.garrora.ccing.wireless.launcher.util.Utility;
import com.garrora.ccing.wireless.service.manager.TopViewManager;
import com.lorrilia.ponincar.R;

import java.io.File;
import java.io.FilenameFilter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Registers itself as the click and touch listener for its own views, so onClick and onTouch below
 * tell sources apart by view id. It also receives advert changes through updateAdInfo.
 */
public class CCingSetting implements View.OnClickListener, View.OnTouchListener, CCingAdInfo{
	
	private MainActivity mMainActivity;
	private View mSettingView;
	private ImageView mImageViewLeftButton;
	private ListView mListViewLeftMenu;
	private RelativeLayout mLayoutLeftMenu;
	private RelativeLayout mLayoutRightMenu;
	private RelativeLayout mLayoutRightMenuService;
	private LinearLayout mLayoutNoticeDetail;
	private View mNoticeListFooter;
	private ListView mListViewRightMenu;
	private TextView mTextViewCCingServiceCall;
	private TextView mTextViewCCingPrivacyPolicy;
	private TextView mTextViewCCingServiceVersion;
	private ImageView mAdImageView;
	
	/**
	 * Written by the Bluetooth profile callback in showProductUpdatePopup with the name of the
	 * first connected device. It keeps its last value across calls because it is static.
	 */
	public static String bluetoothDeviceName;

	/**
	 * All five adapters are built once in the constructor and reused; the four right-menu adapters
	 * take turns on mListViewRightMenu.
	 */
	private CCingLeftmenuListAdapter mCCingLeftmenuListAdapter;
	private CCingRightMenuShortcutListAdapter mCCingRightMenuShortcutListAdapter;
	private CCingRightMenuAddOnsListAdapter mCCingRightMenuAddOnsListAdapter;
	private CCingRightMenuDisplayListAdapter mCCingRightMenuDisplayListAdapter;
	private CCingRightMenuSystemListAdapter mCCingRightMenuSystemListAdapter;
	private Bitmap mCustomerPhoto;
	private String mCurtomerName = "홍길동";
	
	/**
	 * An update file is recognised only if its name contains this text, "v." and ".zip".
	 */
	private static String FW_UPDATE_BIN_FILE_NAME_PREFIX = "Ponincar-FW-UpdateFile-";
	/**
	 * Absolute path of the update zip found by the last getProductUpdateVersion call that matched
	 * a file. It stays unchanged when no file matches.
	 */
	public static String mFWBinPath;
	/**
	 * Version parsed from the update file name with its "v." prefix restored, for example
	 * "v.1.2.3".
	 */
	private String newFWVerion = null;

	/**
	 * The root view gets this object as its click listener, so a tap on the panel background
	 * reaches onClick and closes the menu. Every view field is looked up in initializeMenu, so no
	 * other method may run before the constructor returns.
	 */
	public CCingSetting(MainActivity mainActivity, View settingView) {
		mMainActivity = mainActivity;
		mSettingView = settingView;
		mSettingView.setOnClickListener(this);
		initializeMenu(mainActivity, settingView);
	}
	
	/**
	 * The null check only matters if this is called before initRightMenu has created the add-ons
	 * adapter.
	 */
	public void setSmartViewOnOff(boolean onoff){
	    if (mCCingRightMenuAddOnsListAdapter != null) {
	        SmartBoxLog.e("dev_a","ccing setting getSmartViewOnOff() ::" + onoff);
	        mCCingRightMenuAddOnsListAdapter.setSmartViewOnOff(onoff);
        }
	}

	/**
	 * Showing the panel always resets it to the first left category and its right-hand content, so
	 * it never reopens on the page last viewed. Hiding it uses GONE, which removes it from layout.
	 */
	public void updateSettingMenuVisible(boolean visible){
		if (visible) {
			mCCingLeftmenuListAdapter.setSelectedIndex(0);
			mCCingLeftmenuListAdapter.notifyDataSetChanged();
			showRightMenu(0);
			mSettingView.setVisibility(View.VISIBLE);
		} else {
			mSettingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Any state other than VISIBLE, including INVISIBLE, counts as hidden.
	 */
	public boolean isSettingMenuVisibility(){
		return mSettingView.getVisibility() == View.VISIBLE;
	}
	


	/**
	 * The left menu is set up first. The right menu is set up second because it ends by calling
	 * showRightMenu, which needs the right-hand views.
	 */
	private void initializeMenu(Context context, View settingView) {
		initializeLeftMenu(context, settingView);
		initRightMenu(context, settingView);
	}

	/**
	 * Wires the left category list. Item clicks go to mLeftMenuOnItemClickListener, and the touch
	 * listener on the layout stops touches from reaching the root view.
	 */
	private void initializeLeftMenu(Context context, View settingView) {
		mLayoutLeftMenu = (RelativeLayout) settingView.findViewById(R.id.layout_ccing_setting_left_menu);
		mLayoutLeftMenu.setOnTouchListener(this);
		mImageViewLeftButton = (ImageView) settingView.findViewById(R.id.imageview_ccing_setting_left_btn);
		mImageViewLeftButton.setOnClickListener(this);
		mListViewLeftMenu = (ListView) settingView.findViewById(R.id.listview_ccing_setting_left_menu);
		mCCingLeftmenuListAdapter = new CCingLeftmenuListAdapter(context);
		mListViewLeftMenu.setAdapter(mCCingLeftmenuListAdapter);
		mListViewLeftMenu.setOnItemClickListener(mLeftMenuOnItemClickListener);
		
		setLeftMenuFakeData();
		
		// Loads the stored sign-in photo URL and hands it to setCustomerPhoto.
		updateSignInUI();
	}

	private void setLeftMenuFakeData() {
		setCustomerName(mCurtomerName);
		setCustomerPhoto(null);
	}
	
	/**
	 * Downloads the image at the given URL on a background thread with HttpURLConnection.
	 */
	public void setCustomerPhoto(String urlString) {
		// A null URL starts no task at all.
		if(urlString == null) return;
		
		AsyncTask<String, Void, Bitmap> mAsyncTask = new AsyncTask<String, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(String... params) {
				
				Bitmap photo = null;
				HttpURLConnection urlConnection = null;
				try {

					URL imageUrl = new URL(params[0]);
					urlConnection = (HttpURLConnection) imageUrl.openConnection();
					urlConnection.setDoInput(true);
					urlConnection.connect();
					// BitmapFactory gives null for data it cannot decode. Any network or URL
					// exception is printed and also leaves photo null.
					photo = BitmapFactory.decodeStream(urlConnection.getInputStream());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The connection is released on success and on failure alike.
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
				}
				return photo;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
			}

		};
		mAsyncTask.execute(urlString);
	}
	
	public final Bitmap cropCircle(Bitmap source) {
		Bitmap rst = null;
		if (source != null) {
			rst = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(rst);
			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			canvas.drawCircle(source.getWidth() / 2, source.getWidth() / 2, source.getWidth() / 2, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(source, rect, rect, paint);
		}
		return rst;
	}

	private void recyclePhoto(ImageView imageView) {
		Drawable imageDrawable = imageView.getDrawable();
		if (imageDrawable == null) {
			return;
		}
		if (imageDrawable instanceof BitmapDrawable) {
			BitmapDrawable draw = (BitmapDrawable) imageDrawable;
			Bitmap bitmap = draw.getBitmap();
			bitmap.recycle();
			imageView.setImageDrawable(null);
		}
	}

	public void setCustomerName(String customerName) {
		Resources resources = mMainActivity.getResources();
		String ccingSettingLeftMenuUserName = mMainActivity.getString(R.string.ccing_setting_left_menu_user_name);
		SpannableStringBuilder style = new SpannableStringBuilder(customerName + ccingSettingLeftMenuUserName);
		style.setSpan(
				new AbsoluteSizeSpan((int) resources.getDimension(R.dimen.setting_first_username_size)),
				0, customerName.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(
				new AbsoluteSizeSpan((int) resources.getDimension(R.dimen.setting_second_username_size)),
				customerName.length(), customerName.length() + 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Looks up the right-hand views and builds the four right-menu adapters. Which add-ons items
	 * appear depends on the phone type.
	 */
	private void initRightMenu(Context context, View settingView) {
		mLayoutRightMenu = (RelativeLayout) settingView.findViewById(R.id.layout_ccing_setting_right_menu);
		mLayoutRightMenu.setOnTouchListener(this);
		mLayoutRightMenuService = (RelativeLayout) settingView.findViewById(R.id.layout_ccing_setting_right_menu_service);
		mTextViewCCingServiceCall = (TextView) settingView.findViewById(R.id.textview_ccing_setting_right_menu_service_call);
		mTextViewCCingServiceCall.setOnClickListener(this);
		mTextViewCCingPrivacyPolicy = (TextView) settingView.findViewById(R.id.textview_ccing_setting_right_menu_privacy_policy);
		mTextViewCCingPrivacyPolicy.setOnClickListener(this);
		mTextViewCCingServiceVersion = (TextView) settingView.findViewById(R.id.textview_ccing_setting_right_menu_service_version);
		
		// The label becomes the version caption, a space and versionName, for example "caption
		// 2.1". String concatenation turns a null version into the text "null".
		mTextViewCCingServiceVersion.setText(mMainActivity.getString(R.string.ccing_setting_lft_menu_service_version_code) + " " + getApplicationVersion());
		
		mListViewRightMenu = (ListView) settingView.findViewById(R.id.listview_ccing_setting_right_menu);
		mListViewRightMenu.setOnItemClickListener(mRightMenuOnItemClickListener);
		mLayoutNoticeDetail = (LinearLayout) settingView.findViewById(R.id.layout_ccing_setting_right_menu_notice_detail);
		mAdImageView = (ImageView) settingView.findViewById(R.id.imageview_ccing_ad);
		
		mCCingRightMenuShortcutListAdapter = new CCingRightMenuShortcutListAdapter(context);
		mCCingRightMenuAddOnsListAdapter = new CCingRightMenuAddOnsListAdapter(context);
		mCCingRightMenuDisplayListAdapter = new CCingRightMenuDisplayListAdapter(context);
		mCCingRightMenuSystemListAdapter = new CCingRightMenuSystemListAdapter(context);
		
		// LG phones are tested first, so a phone matching both checks gets the LG item set. The
		// chosen array later maps list positions to actions in mRightMenuOnItemClickListener.
		if(Utility.isLGPhone()){
			mCCingRightMenuAddOnsListAdapter.setItemArray(CCingRightMenuAddOnsListAdapter.ADDONS_ITEM_LG_SWITCH_AV_CALLING);
		} else if(Utility.isSmartViewPreventPhone()){
			mCCingRightMenuAddOnsListAdapter.setItemArray(CCingRightMenuAddOnsListAdapter.ADDONS_ITEM_SMARTVIEW_PREVENT);
		} else {
			mCCingRightMenuAddOnsListAdapter.setItemArray(CCingRightMenuAddOnsListAdapter.ADDONS_ITEM_OTHER);
		}
		
		// Attaches the shortcut adapter, so the right list is filled before the panel is first
		// shown.
		showRightMenu(0);
	}

	/**
	 * Reads this app's own versionName from PackageManager; returns null if the package lookup
	 * fails.
	 */
	private String getApplicationVersion() {
		String currentVersion = null;
		
		PackageManager packageManager = mMainActivity.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(mMainActivity.getPackageName(), 0);
			currentVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return currentVersion;
	}

	/**
	 * The position is used both as the highlighted row and as the LEFT_MENU_* index that
	 * showRightMenu switches on. The two must stay in the same order.
	 */
	private AdapterView.OnItemClickListener mLeftMenuOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
			
			mCCingLeftmenuListAdapter.setSelectedIndex(position);
			mCCingLeftmenuListAdapter.notifyDataSetChanged();
			showRightMenu(position);
		}
	};
	
	/**
	 * One ListView shows all four right menus, so the adapter currently attached tells which menu
	 * the click came from.
	 */
	private AdapterView.OnItemClickListener mRightMenuOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
			
			Adapter currentRightMenuListAdapter = parent.getAdapter();
			
			SmartBoxLog.d("mRightMenuOnItemClickListener position=" + position + ", adapter=" + currentRightMenuListAdapter);
			if (currentRightMenuListAdapter instanceof CCingRightMenuShortcutListAdapter) {
				activeCCingRightMenuShortcutItem(position);
			} else if (currentRightMenuListAdapter instanceof CCingRightMenuAddOnsListAdapter) {
				// Add-ons positions are translated through the item array chosen in initRightMenu,
				// because the same position means a different item on different phone types.
				int[] addOnsItemArray = mCCingRightMenuAddOnsListAdapter.getItemArray();
				executeCCingRightMenuAddOnsListItem(addOnsItemArray[position]);
			} else if (currentRightMenuListAdapter instanceof CCingRightMenuDisplayListAdapter) {
				executeCCingRightMenuDisplayListItem(position);
			} else if (currentRightMenuListAdapter instanceof CCingRightMenuSystemListAdapter) {
				executeCCingRightMenuSystemListItem(position);
			}
		}
	};
	
	/**
	 * Only redraws the add-ons rows, so they pick up changed auto-start data; the adapter itself
	 * is not rebuilt.
	 */
	public void updateAutoStartApplicationIcon(){
		if(mCCingRightMenuAddOnsListAdapter != null){
			mCCingRightMenuAddOnsListAdapter.notifyDataSetChanged();
		}
	}
	
	public void updateShortCutApplicationIcon(){
		if(mCCingRightMenuShortcutListAdapter != null){
			mCCingRightMenuShortcutListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The action string tells AppListActivity to run in auto-start selection mode rather than
	 * shortcut mode.
	 */
	private void startSettingAutoStartApplicationActivity(){
		Intent intent = new Intent(mMainActivity, AppListActivity.class);
		intent.setAction("ACTION_SETTING_AUTO_APP_START");
		mMainActivity.startActivity(intent);
	}
	
	private void startBTDeviceSelectActivity() {
		Intent intent = new Intent(mMainActivity, BTDeviceSelectActivity.class);
		mMainActivity.startActivity(intent);
	}

	/**
	 * Navigation, music and favorite open SettingsPopupActivity with a popup index extra. Call
	 * only changes state inside the adapter. Shortcut slots open the app picker.
	 */
	private void activeCCingRightMenuShortcutItem(int position) {
		Intent intent = null;
		switch (position) {
			case CCingRightMenuShortcutListAdapter.SHORTCUT_INDEX_NAVIGATION:
				intent = new Intent(mMainActivity, SettingsPopupActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.putExtra("com.garrora.ccing.ui.setting.popup.index", 1);
				mMainActivity.startActivity(intent);
				break;
			case CCingRightMenuShortcutListAdapter.SHORTCUT_INDEX_MUSIC:
				intent = new Intent(mMainActivity, SettingsPopupActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.putExtra("com.garrora.ccing.ui.setting.popup.index", 2);
				mMainActivity.startActivity(intent);
				break;
			// No activity starts here; the call shortcut is handled inside the adapter by
			// updateCallState.
			case CCingRightMenuShortcutListAdapter.SHORTCUT_INDEX_CALL:
				if(mCCingRightMenuShortcutListAdapter != null){
					mCCingRightMenuShortcutListAdapter.updateCallState();
				}
				break;
			case CCingRightMenuShortcutListAdapter.SHORTCUT_INDEX_FAVORITE:
				intent = new Intent(mMainActivity, SettingsPopupActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.putExtra("com.garrora.ccing.ui.setting.popup.index", SettingsPopupActivity.POPUP_INDEX_FAVORITE);
				mMainActivity.startActivity(intent);
				break;
			// Shortcut slots 1 to 5 pass indices 3 to 7 in order, so SHORTCUT_INDEX_SHORTCUT_1
			// sends 3.
			case CCingRightMenuShortcutListAdapter.SHORTCUT_INDEX_SHORTCUT_1:
				startCCingAppListActivity(3);
				break;
			case CCingRightMenuShortcutListAdapter.SHORTCUT_INDEX_SHORTCUT_2:
				startCCingAppListActivity(4);
				break;
			case CCingRightMenuShortcutListAdapter.SHORTCUT_INDEX_SHORTCUT_3:
				startCCingAppListActivity(5);
				break;
			case CCingRightMenuShortcutListAdapter.SHORTCUT_INDEX_SHORTCUT_4:
				startCCingAppListActivity(6);
				break;
			case CCingRightMenuShortcutListAdapter.SHORTCUT_INDEX_SHORTCUT_5:
				startCCingAppListActivity(7);
				break;
			default:
				break;
		}
	}

	/**
	 * NO_HISTORY keeps the picker off the back stack once the user leaves it; NEW_TASK is added as
	 * well.
	 */
	private void startCCingAppListActivity(int shortcutIndex) {
		Intent intent = new Intent(mMainActivity, AppListActivity.class);
		intent.putExtra("ACTION_SETTING_SHORTCUT_EXTRA", shortcutIndex);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		mMainActivity.startActivity(intent);
	}

	/**
	 * The argument is a string resource id taken from the add-ons item array, not a list position.
	 * An id not listed here does nothing.
	 */
	private void executeCCingRightMenuAddOnsListItem(int item) {
		SmartBoxLog.d("executeCCingRightMenuAddOnsListItem() : " + item);
		switch (item) {
			case R.string.ccing_setting_left_menu_addons_auto_connection:
				startBTDeviceSelectActivity();
				break;
			case R.string.ccing_setting_left_menu_addons_auto_application_start:
				startSettingAutoStartApplicationActivity();
				break;
			case R.string.ccing_setting_left_menu_addons_smartview_button_prevent:
				startSmartViewActivity();
			    break;
			default:
				break;
		}
	}

    private void startSmartViewActivity() {

        Intent intent = new Intent(mMainActivity, SmartViewButtonActivity.class);
        mMainActivity.startActivity(intent);

    }

    /**
     * Only the wallpaper row has an action; the activity handles the request itself.
     */
    private void executeCCingRightMenuDisplayListItem(int position) {
		SmartBoxLog.d("executeCCingRightMenuDisplayListItem() : " + position);
		if(position == CCingRightMenuDisplayListAdapter.DISPLAY_INDEX_SET_WALLPAPER){
			mMainActivity.requestSetWallpaper();
		}
	}

	/**
	 * Positions other than DATA_RESET and TOUCH_MODE_CHANGE_AND_PRODUCT_UPDATE are ignored.
	 */
	private void executeCCingRightMenuSystemListItem(int position) {
		SmartBoxLog.d("executeCCingRightMenuSystemListItem() : " + position);
		switch (position) {
			case CCingRightMenuSystemListAdapter.DATA_RESET:
				showDataResetDialog();
				break;
			case CCingRightMenuSystemListAdapter.TOUCH_MODE_CHANGE_AND_PRODUCT_UPDATE:
				selectProductUpdate();
				break;
			default:
				break;
		}
	}
	
	/**
	 * The firmware version kept by SharedDataManager, which is used as the current product version
	 * in every comparison.
	 */
	private String getCurrentProductVersion(){
		return SharedDataManager.getInstance().getFWVersion(mMainActivity);
	}

	/**
	 * Decides between three dialogs. If no update file is found, it shows the no-file dialog. If
	 * the file is newer than the stored version, it shows the update prompt. Otherwise it shows
	 * the up-to-date notice.
	 */
	private void selectProductUpdate() {
		
		String productUpdateVersion = getProductUpdateVersion();
		
		if(productUpdateVersion == null){
			showNoProductUpdateFile();
			return;
		}
		
		String currentProductVersion = getCurrentProductVersion();
		
		boolean isUpdate = isUpdate(currentProductVersion, productUpdateVersion);
		
		if(isUpdate){
			Log.d("#4#4", "업데이트 팝업 띄워야 함.");
			showProductUpdatePopup(currentProductVersion, productUpdateVersion);
		} else {
			Log.d("#4#4", "최신 버전 이라는 팝업 띄워야 함.");
			showUsingLatestProductPopup(currentProductVersion);
		}

	}
	
	/**
	 * Nothing newer exists here, so the current version fills both the current and the new version
	 * slots.
	 */
	private void showUsingLatestProductPopup(String currentProductVersion) {
		OneButtonProductUpdateDialog oneButtonProductUpdateDialog = new OneButtonProductUpdateDialog(mMainActivity);
		oneButtonProductUpdateDialog.show();
		oneButtonProductUpdateDialog.setCurrentVersion(currentProductVersion);
		oneButtonProductUpdateDialog.setNewVersion(currentProductVersion);
	}

	private void showNoProductUpdateFile() {
		new OneButtonProductUpdateNoFileDialog(mMainActivity).show();
	}

	/**
	 * Requests a Bluetooth profile proxy for profile 4 to learn the connected device name, then
	 * shows the update dialog at once. The proxy connects asynchronously, so bluetoothDeviceName
	 * may still hold an older value when the dialog appears. Confirming the dialog runs
	 * executeProductUpdate.
	 */
	private void showProductUpdatePopup(String currentProductVersion, String productUpdateVersion) {
		// profile 4: input device
		BluetoothAdapter.getDefaultAdapter().getProfileProxy(mMainActivity, new BluetoothProfile.ServiceListener() {
			@Override
			public void onServiceDisconnected(int profile) {
			}

			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				List<BluetoothDevice> devices = proxy.getConnectedDevices();
				SmartBoxLog.d("showFWUpdateDialog device. list.size()=" + devices.size());
				// Only the first connected device is recorded; the loop breaks after one pass. The
				// proxy is closed right after the name is read.
				for (BluetoothDevice device : devices) {
					bluetoothDeviceName = device.getName();
					SmartBoxLog.d("showFWUpdateDialog device.getName()=" + device.getName());
					break;
				}
				BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
			}
		}, 4);

		// The dialog is shown before its version fields are set.
		TwoButtonProductUpdateDialog twoButtonProductUpdateDialog = new TwoButtonProductUpdateDialog(mMainActivity);
		twoButtonProductUpdateDialog.show();
		twoButtonProductUpdateDialog.setCurrentVersion(currentProductVersion);
		twoButtonProductUpdateDialog.setNewVersion(productUpdateVersion);
		twoButtonProductUpdateDialog.setOnPositiveButtonClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				executeProductUpdate();

			}
		});
	}
	
	/**
	 * Cancels any pending Wi-Fi P2P connection and removes the current group. It then broadcasts
	 * the firmware update request and marks the activity as updating. The P2P calls are
	 * asynchronous and their callbacks only log, so the broadcast goes out without waiting for
	 * them to finish.
	 */
	private void executeProductUpdate(){
	
		WifiP2pManager mWifiP2pManager = (WifiP2pManager) mMainActivity.getSystemService(Context.WIFI_P2P_SERVICE);
		WifiP2pManager.Channel mChannel = mWifiP2pManager.initialize(mMainActivity, mMainActivity.getMainLooper(), null);
		mWifiP2pManager.cancelConnect(mChannel, new WifiP2pManager.ActionListener() {

			@Override
			public void onSuccess() {
				SmartBoxLog.e("cancelConnect~~ onSuccess()");
			}

			@Override
			public void onFailure(int reason) {
				SmartBoxLog.e("cancelConnect~~ onFailure() : " + reason);
			}
		});
		mWifiP2pManager.removeGroup(mChannel, new WifiP2pManager.ActionListener() {

			@Override
			public void onSuccess() {
				SmartBoxLog.e("removeGroup~~ onSuccess()");
			}

			@Override
			public void onFailure(int reason) {
				SmartBoxLog.e("removeGroup~~ onFailure() : " + reason);
			}
		});
	
		// The update request travels as the "value" extra of this broadcast action;
		// setFirmwareUpdating follows on the main activity.
		mMainActivity.sendBroadcast(new Intent("com.garrora.ccing.ACTION_UPDATE_FIRMWARE").putExtra("value", "REQ_FIRMWARE_UPDATE"));
		mMainActivity.setFirmwareUpdating(true);
	
		SmartBoxLog.e("Firmware_update", "showFWUpdateDialog bluetoothDeviceName=" + bluetoothDeviceName);
	}
	
	/**
	 * Lists the .zip files at the root of external storage and takes the first whose name holds
	 * both the prefix and "v.". It records that file's path and version. It returns null when the
	 * directory is missing, cannot be listed, or has no match. File.list gives no defined order,
	 * so with several matches any one of them may be picked.
	 */
	private String getProductUpdateVersion(){
		String fwVersion = null;
	
		File dir = new File(String.valueOf(Environment.getExternalStorageDirectory()));
	
		try {
			// A SecurityException here is only logged; the exists check below decides whether
			// scanning goes on.
			dir.mkdirs();
		} catch (SecurityException se) {
			SmartBoxLog.d("unable to write on the sd card " + se.toString());
		}
	
		if (dir.exists()) {
			// This filter keeps names that contain ".zip" anywhere, not only at the end.
			String[] names = dir.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.contains(".zip");
				}
			});	
			if (names == null) {
				return fwVersion;
			}
			for (String name : names) {
				if (name.contains(FW_UPDATE_BIN_FILE_NAME_PREFIX) && name.contains("v.")) {
					mFWBinPath = dir.getAbsolutePath() + "/" + name;
					SmartBoxLog.d("mFWBinPath ==>" + mFWBinPath);
	
					// String.split takes a regex, so "v." matches a 'v' followed by any character.
					// For "Ponincar-FW-UpdateFile-v.1.2.3.zip", piece 1 is "1.2.3.zip". Cutting at
					// ".zip" gives "1.2.3", which is stored as "v.1.2.3".
					fwVersion = name.split("v.")[1];
					newFWVerion = "v."+ fwVersion.substring(0, fwVersion.indexOf(".zip"));
					SmartBoxLog.d("newFWVerion ==>" + newFWVerion);
	
					fwVersion = newFWVerion;
					
					break;
				}
			}
		}
	
		return fwVersion;
	
	}
	
	/**
	 * Returns true only when productUpdateVersion sorts after currentVersion under the numeric
	 * comparator. Both strings must be non-null and contain digits; otherwise the comparator
	 * throws.
	 */
	private boolean isUpdate(String currentVersion, String productUpdateVersion){
		
		
		String[] version_array = {currentVersion, productUpdateVersion};
		
		// Sorts the two-element array ascending, so version_array[1] ends up as the higher
		// version.
		Arrays.sort(version_array, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				// numbers between the dots, so 1.10 comes after 1.9
				String[] left = lhs.replaceAll("^\\D+", "").split("\\D+");
				String[] right = rhs.replaceAll("^\\D+", "").split("\\D+");
				for (int i = 0; i < left.length && i < right.length; i++) {
					int diff = Long.compare(Long.parseLong(left[i]), Long.parseLong(right[i]));
					if (diff != 0) {
						return diff;
					}
				}
				// If all shared parts are equal, the version with more parts is higher, so 1.2.1
				// sorts after 1.2.
				return left.length - right.length;
			}
		});
		
		// Identical strings never count as an update, whatever the sort produced.
		if(currentVersion.equals(productUpdateVersion)){
			return false;
		}
		
		// If the strings differ but compare equal, for example "v.1.2" and "1.2", the stable sort
		// keeps the input order. The update version then sits at index 1, and the result is true.
		if(version_array[1].equals(productUpdateVersion)){
			return true;
		} else {
			return false;
		}
	}
	
	private void disappearAdUI(){
		mAdImageView.setVisibility(View.GONE);
	}
	
	private void showAdUI(){
		mAdImageView.setVisibility(View.GONE);
	}
	
	/**
	 * The message is set after show(). Only the confirm button's click clears all stored shared
	 * data and refreshes the shortcut icons through MainActivity.
	 */
	private void showDataResetDialog(){
		TwoButtonDialog twoButtonDialog = new TwoButtonDialog(mMainActivity);
		twoButtonDialog.show();
		String reset_dialog_message = mMainActivity.getString(R.string.ccing_dialog_reset_data); 
		twoButtonDialog.setMessage(reset_dialog_message);
		twoButtonDialog.setOnPositiveButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                int id = view.getId();
                switch (id) {
                    // The listener checks the view id, so it acts only when the click comes from
                    // the confirm button.
                    case R.id.dialog_button_confirm:
                        SharedDataManager.getInstance().deleteAll(mMainActivity);
                        mMainActivity.updateShortCutApplicationIcon();
                        break;
                    default:
                        break;
                }
            }
        });
	}

	/**
	 * For the service category, the list is hidden and the service panel shown. Every other index
	 * shows the list. The notice detail is hidden in both cases. The service index attaches no
	 * adapter, so the hidden list keeps whichever adapter it had before.
	 */
	private void showRightMenu(int position) {
		if(mLayoutRightMenu.getVisibility() == View.GONE){
			mLayoutRightMenu.setVisibility(View.VISIBLE);
		}
		if (position != CCingLeftmenuListAdapter.LEFT_MENU_SERVICE) {
			mListViewRightMenu.setVisibility(View.VISIBLE);
			mLayoutRightMenuService.setVisibility(View.GONE);
			mLayoutNoticeDetail.setVisibility(View.GONE);
		} else {
			mListViewRightMenu.setVisibility(View.GONE);
			mLayoutRightMenuService.setVisibility(View.VISIBLE);
			mLayoutNoticeDetail.setVisibility(View.GONE);
		}
		
		switch (position) {
			case CCingLeftmenuListAdapter.LEFT_MENU_SHORTCUTS:
				mListViewRightMenu.setAdapter(mCCingRightMenuShortcutListAdapter);
				break;
			case CCingLeftmenuListAdapter.LEFT_MENU_ADDONS:
				mListViewRightMenu.setAdapter(mCCingRightMenuAddOnsListAdapter);
				break;
			case CCingLeftmenuListAdapter.LEFT_MENU_DISPLAY:
				mListViewRightMenu.setAdapter(mCCingRightMenuDisplayListAdapter);
				break;
			// The current product version is refreshed each time the system menu opens, so the row
			// shows the latest stored value.
			case CCingLeftmenuListAdapter.LEFT_MENU_SYSTEM:
				mCCingRightMenuSystemListAdapter.setProductCurrentVersion(getCurrentProductVersion());
				mListViewRightMenu.setAdapter(mCCingRightMenuSystemListAdapter);
				break;
			default:
				break;
		}
		
		showAdUI();
	}
	
	/**
	 * Tapping the panel background or the left button closes the panel and broadcasts that the
	 * badge view should be visible again.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_ccing_setting:
		case R.id.imageview_ccing_setting_left_btn:
			updateSettingMenuVisible(false);
			mMainActivity.sendBroadcast(new Intent("com.garrora.ccing.ACTION_SET_VISIBILITY_BADGE").putExtra("type", TopViewManager.CCING_VIEW_TYPE_BADGE).putExtra("visible", View.VISIBLE));
			break;
		case R.id.textview_ccing_setting_right_menu_service_call:
			// If the user chose the in-app phone, the number goes to PhoneActivity as an extra.
			// Otherwise the system dialer opens with a tel: URI.
			if(SharedDataManager.getInstance().getUsingPhoneApp(mMainActivity)){
				Intent intent = new Intent(mMainActivity, PhoneActivity.class);
				String phoneNum = "010-0000-0000";
				intent.putExtra(Intent.ACTION_DIAL, phoneNum);
				mMainActivity.startActivity(intent);				
			} else {
				String phoneNum = "010-0000-0000";
				mMainActivity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneNum)));
			}
			break;
		case R.id.textview_ccing_setting_right_menu_privacy_policy:
			// The privacy policy address comes from a string resource and opens with ACTION_VIEW,
			// normally in a browser.
			Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(mMainActivity.getString(R.string.ccing_setting_left_menu_service_privacy_url)));
			mMainActivity.startActivity(browser);
			break;
		default:
			break;
		}
	}

	/**
	 * Only the photo URL is used; the display name is read and logged but not shown. A null URL
	 * makes setCustomerPhoto return at once.
	 */
	public void updateSignInUI(){
		String loginDisplayName = SharedDataManager.getInstance().getLoginDisplayName(mMainActivity);	
		String loginPhotoUrl = SharedDataManager.getInstance().getLoginPhotoUrl(mMainActivity);	
		SmartBoxLog.d("updateSignInUI acct.getDisplayName()=" + loginDisplayName);
		SmartBoxLog.d("updateSignInUI acct.getPhotoUrl()" + loginPhotoUrl);
		setCustomerPhoto(loginPhotoUrl);
	}

	/**
	 * Both menu layouts share this listener. Every branch does nothing, and the method always
	 * returns true.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.layout_ccing_setting_right_menu:
			break;
		case R.id.layout_ccing_setting_left_menu:
			break;
		default:
			break;
		}
		// Returning true consumes the touch, so touches that reach a menu layout do not pass to
		// the root view, whose click would close the panel.
		return true;
	}
	
	/**
	 * Kinds 1 to 3 each pick one advert drawable; any other kind leaves the current image in
	 * place.
	 */
	@Override
	public void updateAdInfo(int kind) {
		
		SmartBoxLog.d("dev_b", "CCingSetting updateAdInfo index : " + kind);
		switch(kind){
			case 1:
				mAdImageView.setImageResource(R.drawable.ad_05);
				break;
			case 2:
				mAdImageView.setImageResource(R.drawable.ad_06);
				break;
			case 3:
				mAdImageView.setImageResource(R.drawable.ad_07);
				break;
			default:
				break;
				
		}		
	}
}
