package com.garrora.ccing.wireless.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrora.ccing.phone.PhoneActivity;
import com.garrora.ccing.shareddata.SharedDataManager;
import com.garrora.ccing.wireless.launcher.activity.AppListActivity;
import com.garrora.ccing.wireless.launcher.activity.BTDeviceSelectActivity;
import com.garrora.ccing.wireless.launcher.activity.MainActivity;
import com.garrora.ccing.wireless.launcher.activity.SmartViewButtonActivity;
import com.garrora.ccing.wireless.launcher.activity.WallpaperActivity;
import com.garrora.ccing.wireless.launcher.manager.SkipState;
import com.garrora.ccing.wireless.service.ProtocolService;
import com.garrora.ccing.wireless.service.ui.Position;
import com.lorrilia.ponincar.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** The settings panel as the main screen's setting button opens it, and the store under it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1600dp-h960dp-land-mdpi")
public class CCingSettingTest {
    /**
     * Actions of broadcasts the panel sends. The tests read the extras of the last one sent.
     */
    private static final String DIMMING = "com.garrora.ccing.ACTION_SET_AUTO_DIMMING_STATE";
    private static final String BACK_BUTTON = "com.garrora.ccing.ACTION_SET_VISIBILITY_BACK_BUTTON";
    private static final String BADGE = "com.garrora.ccing.ACTION_SET_VISIBILITY_BADGE";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedDataManager data = SharedDataManager.getInstance();
    private ActivityController<MainActivity> main;

    @After
    public void closeMain() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs a launcher activity in Robolectric's PackageManager and returns it as the app's queries see it. */
    public static ResolveInfo install(Application app, String pkg, String cls) {
        // The activity needs both the component and a MAIN/LAUNCHER filter to be listed. get(0)
        // throws if the query finds nothing.
        ComponentName cn = new ComponentName(pkg, cls);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
        return app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(cn), 0).get(0);
    }

    /** The last broadcast sent with this action, or null. */
    public static Intent last(Application app, String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Searches from the end so the most recent matching broadcast wins.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    public static long count(Application app, String action) {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
    }

    private MainActivity openPanel() {
        // The click is followed by idle() so work the panel posts while opening has run.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.imageview_ccing_main_setting_btn).performClick();
        idle();
        return main.get();
    }

    private ListView right() {
        return (ListView) main.get().findViewById(R.id.listview_ccing_setting_right_menu);
    }

    private ListView showList(int leftRow) {
        ListView left = (ListView) main.get().findViewById(R.id.listview_ccing_setting_left_menu);
        // getChildAt reaches only the rows the ListView has laid out. The row indexes here assume
        // the whole list fits on the configured 960dp-high screen.
        left.performItemClick(left.getChildAt(leftRow), leftRow, leftRow);
        idle();
        return right();
    }

    private void clickRow(int row) {
        right().performItemClick(right().getChildAt(row), row, row);
        idle();
    }

    private View rowView(int row, int id) {
        return right().getChildAt(row).findViewById(id);
    }

    private void clickToggle(int row, int id) {
        rowView(row, id).performClick();
        idle();
    }

    private Intent nextStarted() {
        return shadowOf(main.get()).getNextStartedActivity();
    }

    private void comeBack() {
        // Pausing and resuming re-runs onResume, where the rows pick up values saved while another
        // screen was open.
        main.pause().resume();
        idle();
    }

    @Test
    public void leftMenuSwitchesListsAndPanelClosesFromRootAndLeftButton() {
        MainActivity activity = openPanel();
        View panel = activity.findViewById(R.id.layout_ccing_setting);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Row counts of the first four left-menu lists in the default build. Entry 4, service,
        // hides the list and shows a panel instead.
        int[] rows = {9, 4, 5, 1};
        Class<?>[] adapters = {CCingRightMenuShortcutListAdapter.class, CCingRightMenuAddOnsListAdapter.class,
                CCingRightMenuDisplayListAdapter.class, CCingRightMenuSystemListAdapter.class};
        for (int i = 0; i < 4; i++) {
            assertEquals(adapters[i], showList(i).getAdapter().getClass());
            assertEquals(rows[i], right().getChildCount());
        }
        showList(4);
        assertEquals(View.GONE, right().getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_ccing_setting_right_menu_service).getVisibility());
        assertEquals(activity.getString(R.string.ccing_setting_lft_menu_service_version_code) + " 1.0",
                ((TextView) activity.findViewById(R.id.textview_ccing_setting_right_menu_service_version)).getText()
                        .toString());

        // Clicking the panel root closes it. Every close sends one BADGE broadcast, so two closes
        // give a count of 2 at the end.
        panel.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(15, last(app, BADGE).getIntExtra("type", -1));
        assertEquals(View.VISIBLE, last(app, BADGE).getIntExtra("visible", -1));

        activity.findViewById(R.id.imageview_ccing_main_setting_btn).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        activity.findViewById(R.id.imageview_ccing_setting_left_btn).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(2, count(app, BADGE));
    }

    @Test
    public void shortcutRowsOpenTheirScreensShowTheChosenAppAndCallRowTogglesThePhoneApp() {
        ResolveInfo navi = install(app, "com.example.navi", "com.example.navi.Main");
        openPanel();
        // Row 2 is the call row and opens no screen, so it is skipped here.
        int[][] popups = {{0, 1}, {1, 2}, {3, 0}}; // row, popup index
        for (int[] popup : popups) {
            clickRow(popup[0]);
            Intent intent = nextStarted();
            assertEquals(SettingsPopupActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(popup[1], intent.getIntExtra(SettingsPopupActivity.SETTING_POPUP_EXTRA, -1));
        }
        // Rows 4 to 8 open the app list for shortcut slot row - 1: row 4 gives 3, row 8 gives 7.
        for (int row = 4; row <= 8; row++) {
            clickRow(row);
            Intent intent = nextStarted();
            assertEquals(AppListActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(row - 1, intent.getIntExtra(AppListActivity.ACTION_SETTING_SHORTCUT_EXTRA, -1));
        }

        // The call row starts on the own phone app. Clicking the row flips it to the default.
        // Clicking call_ccing sets it back without opening a screen.
        assertTrue(rowView(2, R.id.call_ccing).isSelected());
        clickRow(2);
        assertFalse(data.getUsingPhoneApp(app));
        assertTrue(rowView(2, R.id.call_default).isSelected());
        rowView(2, R.id.call_ccing).performClick();
        assertTrue(data.getUsingPhoneApp(app));
        assertNull(nextStarted());

        assertEquals(View.GONE, rowView(0, R.id.imageview_setting_shortcut_icon).getVisibility());
        data.setShortcutResolveInfo(app, 1, navi); // chosen in the navigation popup
        comeBack();
        assertNotNull(((ImageView) rowView(0, R.id.imageview_setting_shortcut_icon)).getDrawable());
        assertEquals(View.VISIBLE, rowView(0, R.id.imageview_setting_shortcut_icon).getVisibility());
    }

    @Test
    public void addOnsRowsOpenAppListAndBluetoothScreensAndShowTheChoices() {
        ResolveInfo music = install(app, "com.example.music", "com.example.music.Main");
        openPanel();
        showList(1);
        clickRow(0);
        Intent autoStart = nextStarted();
        assertEquals(AppListActivity.class.getName(), autoStart.getComponent().getClassName());
        assertEquals(AppListActivity.ACTION_SETTING_AUTO_APP_START, autoStart.getAction());
        clickRow(1);
        assertEquals(BTDeviceSelectActivity.class.getName(), nextStarted().getComponent().getClassName());
        TextView device = (TextView) rowView(1, R.id.textview_ccing_setting_addons_bt_device);
        assertEquals("", device.getText().toString());

        data.setAutoRunningApplicationResolveInfo(app, music);
        data.setSelectedBTDeviceName(app, "PoninCar");
        comeBack();
        assertNotNull(((ImageView) rowView(0, R.id.imageview_auto_app_start_icon)).getDrawable());
        assertEquals("PoninCar  >", device.getText().toString());
    }

    @Test
    public void addOnsTogglesSwitchMiracastAutoStartAndTheBackButton() {
        openPanel();
        showList(1);
        int toggle = R.id.imageview_ccing_setting_addons_toggle;
        // Row 2 is the miracast auto-start toggle, on by default.
        assertTrue(rowView(2, toggle).isSelected());
        clickToggle(2, toggle);
        assertFalse(data.getAutoStartPonincarWithMiracastConnectEnable(app));
        assertFalse(rowView(2, toggle).isSelected());

        assertTrue(rowView(3, toggle).isSelected());
        clickToggle(3, toggle);
        // The back button is hidden by broadcast at once, but the stored flag only follows after a
        // delay within 500 ms.
        assertEquals(View.GONE, last(app, BACK_BUTTON).getIntExtra("value", -1));
        assertTrue(data.getAddonsBackButtonEnable(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(data.getAddonsBackButtonEnable(app));
        assertFalse(rowView(3, toggle).isSelected());

        clickToggle(3, toggle);
        assertTrue(data.getAddonsBackButtonEnable(app));
        assertEquals(View.VISIBLE, last(app, BACK_BUTTON).getIntExtra("value", -1));
    }

    @Test
    public void onLgModelsTheWifiRowAsksBeforeAllowingWifi() {
        // On this model the add-ons list has five rows, and row 3 becomes the wifi-allow toggle.
        ShadowBuild.setModel("LG-F700S");
        openPanel();
        showList(1);
        int toggle = R.id.imageview_ccing_setting_addons_toggle;
        assertEquals(5, right().getChildCount());

        clickToggle(3, toggle);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.ccing_dialog_wifi_connection_allow),
                ((TextView) dialog.findViewById(R.id.dialog_explain)).getText().toString());
        // Cancel must leave wifi disallowed.
        dialog.findViewById(R.id.dialog_button_cancel).performClick();
        assertFalse(data.getAddonsWifiConnectionAllow(app));

        clickToggle(3, toggle);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_button_confirm).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(data.getAddonsWifiConnectionAllow(app));
        assertTrue(rowView(3, toggle).isSelected());

        clickToggle(3, toggle);
        assertFalse(data.getAddonsWifiConnectionAllow(app));
        // No new dialog: turning wifi off does not ask first.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void onSamsungModelsTheSmartViewRowShowsProtocolServicesAnswerAndOpensItsScreen() {
        ShadowBuild.setModel("SM-G973N");
        // The row shows ProtocolService's current value, so the service must exist before the
        // panel opens. The finally block destroys it even if an assertion fails.
        ServiceController<ProtocolService> service = Robolectric.buildService(ProtocolService.class).create();
        try {
            service.get().setSmartViewPreventOnOff(true);
            openPanel();
            showList(1);
            assertEquals(5, right().getChildCount());
            assertEquals(app.getString(R.string.ccing_setting_left_menu_addons_smartview_button_prevent_on),
                    ((TextView) rowView(3, R.id.textview_smartview_onoff)).getText().toString());
            clickRow(3);
            assertEquals(SmartViewButtonActivity.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void displayRowsOpenWallpaperAndSendDimmingAndOpacity() {
        openPanel();
        showList(2);
        int toggle = R.id.imageview_ccing_setting_display_toggle;
        clickRow(0);
        assertEquals(WallpaperActivity.class.getName(), nextStarted().getComponent().getClassName());

        clickToggle(1, toggle); // auto brightness off, backlight off: state 0
        assertFalse(data.getDisplayAutoBrightness(app));
        assertEquals(0, last(app, DIMMING).getIntExtra("state", -1));
        clickToggle(2, toggle); // backlight on: state 2
        assertTrue(rowView(2, toggle).isSelected());
        assertEquals(2, last(app, DIMMING).getIntExtra("state", -1));
        clickToggle(1, toggle);
        clickToggle(2, toggle); // backlight off with auto brightness on: state 11
        assertEquals(11, last(app, DIMMING).getIntExtra("state", -1));

        // Dimming sends are counted around a toggle made while skip state is set. Skip state is
        // cleared before the assertion.
        long sent = count(app, DIMMING);
        SkipState.getInstance().setSkipState(true); // no car display: no dimming command
        clickToggle(1, toggle);
        SkipState.getInstance().setSkipState(false);
        assertEquals(sent, count(app, DIMMING));

        SeekBar opacity = (SeekBar) rowView(3, R.id.opacity_seekbar);
        // Opacity starts at 1. setProgress goes through the bar's listener, which both stores the
        // value and broadcasts it.
        assertEquals(1, opacity.getProgress());
        opacity.setProgress(2);
        assertEquals(2, data.getDisplayQuickButtonOpacity(app));
        assertEquals(2, last(app, "com.garrora.ccing.ACTION_SET_QUICK_BUTTON_OPACITY").getIntExtra("value", -1));

        clickToggle(4, toggle);
        assertTrue(data.getDisplayBadge(app));
        assertTrue(rowView(4, toggle).isSelected());
    }

    @Test
    public void dataResetAsksThenRestoresDefaultsKeepingTheDeviceModeAndClearsShortcutIcons() {
        ResolveInfo navi = install(app, "com.example.navi", "com.example.navi.Main");
        data.setShortcutResolveInfo(app, 1, navi);
        data.setFavoriteResolveInfo(app, navi);
        data.setDisplayAutoBrightness(app, false);
        data.setDisplayBadge(app, true);
        data.setDisplayQuickButtonOpacity(app, 2);
        data.setQuickButtonPosition(app, new Position(10, 20));
        data.setBadgePosition(app, new Position(30, 40));
        data.setDeviceMode(app, "ponincar");
        openPanel();
        assertEquals(View.VISIBLE, rowView(0, R.id.imageview_setting_shortcut_icon).getVisibility());

        showList(3);
        clickRow(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.ccing_dialog_reset_data),
                ((TextView) dialog.findViewById(R.id.dialog_explain)).getText().toString());
        dialog.findViewById(R.id.dialog_button_cancel).performClick();
        assertTrue(data.getDisplayBadge(app));

        clickRow(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        idle();
        assertDefaults();
        assertEquals("ponincar", data.getDeviceMode(app));
        // Reopening the shortcut list rebuilds its rows from the reset store, so the saved icon is
        // gone.
        showList(0);
        assertEquals(View.GONE, rowView(0, R.id.imageview_setting_shortcut_icon).getVisibility());
    }

    @Test
    public void serviceCallOpensThePhoneAppOrTheDialerAndPrivacyPolicyTheBrowser() {
        MainActivity activity = openPanel();
        showList(4);
        View call = activity.findViewById(R.id.textview_ccing_setting_right_menu_service_call);
        call.performClick();
        Intent phone = nextStarted();
        assertEquals(PhoneActivity.class.getName(), phone.getComponent().getClassName());
        // The phone app gets the number as an extra keyed by the ACTION_DIAL string. With the
        // phone app off, the dialer gets a tel: URI instead.
        assertEquals("010-0000-0000", phone.getStringExtra(Intent.ACTION_DIAL));

        data.setUsingPhoneApp(app, false);
        call.performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-0000-0000", dial.getDataString());

        activity.findViewById(R.id.textview_ccing_setting_right_menu_privacy_policy).performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(app.getString(R.string.ccing_setting_left_menu_service_privacy_url), browser.getDataString());
    }

    // --- the rules of the store under the panel (SharedDataManager over SharedDataProvider) ---

    private void assertDefaults() {
        assertTrue(data.getDisplayAutoBrightness(app) && data.getUsingPhoneApp(app)
                && data.getAddonsBackButtonEnable(app));
        assertFalse(data.getDisplayBacklight(app) || data.getDisplayBadge(app)
                || data.getAddonsWifiConnectionAllow(app));
        assertEquals(1, data.getDisplayQuickButtonOpacity(app));
        assertEquals(0, data.getWallpaperSetting(app));
        assertNull(data.getAutoRunningApplicationResolveInfo(app));
        assertNull(data.getFavoriteResolveInfo(app));
        assertNull(data.getShortcutResolveInfo(app, 1));
        assertEquals(650, data.getQuickButtonPosition(app).y);
        assertEquals(1600, data.getBackButtonPosition(app).x);
        assertEquals(-1, data.getBadgePosition(app).x);
    }

    @Test
    public void storeStartsWithTheDefaultsWhichResetRestoresAlsoWithNoDeviceModeSaved() {
        assertDefaults();
        assertTrue(data.getAutoStartPonincarWithMiracastConnectEnable(app));
        data.setDisplayBadge(app, true);
        data.setAutoStartPonincarWithMiracastConnectEnable(app, false);
        // deleteAll with no device mode saved leaves it null rather than filling one in.
        data.deleteAll(app);
        assertDefaults();
        assertTrue(data.getAutoStartPonincarWithMiracastConnectEnable(app));
        assertNull(data.getDeviceMode(app));
    }

    @Test
    public void savedAppsComeBackOnlyWhileInstalledAsLauncherActivities() {
        // The activity names here carry no package prefix and are stored as given, which the last
        // check relies on.
        ResolveInfo music = install(app, "com.example.music", "Music");
        ResolveInfo navi = install(app, "com.example.navi", "Navi");
        // A shortcut slot keeps only the last app saved to it. Favorites add up instead: both
        // saved apps are listed.
        data.setShortcutResolveInfo(app, 2, music);
        data.setShortcutResolveInfo(app, 2, navi);
        data.setFavoriteResolveInfo(app, music);
        data.setFavoriteResolveInfo(app, navi);
        data.setAutoRunningApplicationResolveInfo(app, music);
        assertTrue(data.isSavedShortcutResolveInfo(app, 2, navi));
        assertFalse(data.isSavedShortcutResolveInfo(app, 2, music));
        assertEquals(2, data.getFavoriteResolveInfo(app).size());

        // Once its activity is removed, an app drops out of every saved choice on the next read,
        // while installed entries stay.
        shadowOf(app.getPackageManager()).removeActivity(music.activityInfo.getComponentName());
        assertNull(data.getAutoRunningApplicationResolveInfo(app));
        assertEquals(1, data.getFavoriteResolveInfo(app).size());
        assertEquals("Navi", data.getFavoriteResolveInfo(app).get(0).activityInfo.name);
    }
}
