package com.garrora.ccing.wireless.launcher.settings;

import static com.garrora.ccing.wireless.launcher.settings.CCingSettingTest.count;
import static com.garrora.ccing.wireless.launcher.settings.CCingSettingTest.idle;
import static com.garrora.ccing.wireless.launcher.settings.CCingSettingTest.install;
import static com.garrora.ccing.wireless.launcher.settings.CCingSettingTest.last;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.garrora.ccing.shareddata.SharedDataManager;
import com.garrora.ccing.wireless.launcher.activity.AppListActivity;
import com.garrora.ccing.wireless.launcher.activity.BTDeviceSelectActivity;
import com.garrora.ccing.wireless.launcher.activity.SmartViewButtonActivity;
import com.garrora.ccing.wireless.launcher.activity.WallpaperActivity;
import com.garrora.ccing.wireless.launcher.manager.CCingAppInfoCache;
import com.garrora.ccing.wireless.service.ProtocolService;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;

/** The screens the settings panel opens, each with the intent the app builds for it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1600dp-h960dp-land-mdpi")
public class SettingScreensTest {
    /** One external storage for the whole run: the support FileProvider keeps the first root it saw. */
    private static File storage;
    /**
     * The application, and the SharedDataManager that stores every choice these screens make.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedDataManager data = SharedDataManager.getInstance();
    private ServiceController<ProtocolService> service;
    private ActivityController<? extends Activity> screen;
    private File background;
    private int pagerId;
    private int gridId;

    @After
    public void close() {
        // Skipped when the test has already destroyed its last screen.
        if (screen != null && !screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
        // Only the smart-view test builds the service. In the other tests this stays null.
        if (service != null) {
            service.destroy();
        }
    }

    /** Opens a screen with the intent the app builds for it (a plain one when null). */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume. idle() then runs whatever
        // those steps posted, so the grid and pager have their children.
        ActivityController<T> controller = Robolectric.buildActivity(cls,
                intent != null ? intent : new Intent(app, cls)).setup();
        // Kept so close(), pager(), grid() and text() all act on the screen opened last.
        screen = controller;
        idle();
        return controller.get();
    }

    private Activity popup(int index) {
        // Both screens use the same pager and grid helpers, so each open stores which view ids to
        // look up.
        pagerId = R.id.viewpager_ccing_setting;
        gridId = R.id.gridview_ccing_setting_popup;
        return open(SettingsPopupActivity.class, new Intent(app, SettingsPopupActivity.class)
                .putExtra(SettingsPopupActivity.SETTING_POPUP_EXTRA, index));
    }

    private Activity appList(Intent intent) {
        pagerId = R.id.applist_viewpager;
        gridId = R.id.fragment_applist_gridview;
        return open(AppListActivity.class, intent);
    }

    /** Installs apps named app00, app01, ... and fills the app cache as SplashActivity does at the start. */
    private void installApps(int count) {
        // Installed from the highest number down, so the name order the screens show (app00 first)
        // comes from their own sorting and not from install order.
        for (int i = count - 1; i >= 0; i--) {
            install(app, String.format("com.example.app%02d", i), String.format("app%02d", i));
        }
        // The popups and the app list read from this cache, not from the package manager. Apps
        // installed after this call do not appear.
        CCingAppInfoCache.getInstance().initApplist(app);
    }

    private ViewPager pager() {
        return (ViewPager) screen.get().findViewById(pagerId);
    }

    /** The grid of the pager's current page. */
    private GridView grid() {
        ViewPager pager = pager();
        // The pager keeps only the current page and its neighbours as children, so a child's index
        // is not its page number.
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages sit side by side at left = page × width. Page 2 of a 1600 px wide pager starts
            // at 3200.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return (GridView) pager.getChildAt(i).findViewById(gridId);
            }
        }
        throw new AssertionError("no current page");
    }

    private void clickApp(int position) {
        // The position also serves as the row id.
        grid().performItemClick(grid().getChildAt(position), position, position);
        idle();
    }

    private String name(int position) {
        return ((TextView) grid().getChildAt(position).findViewById(R.id.item_name)).getText().toString();
    }
    /**
     * A cell counts as marked when its mark view (check or favourite icon) is visible.
     */
    private boolean marked(int position, int markId) {
        return grid().getChildAt(position).findViewById(markId).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    private String shortcut(int type) {
        // Null when no app is saved for that shortcut type.
        return data.getShortcutResolveInfo(app, type) == null ? null
                : data.getShortcutResolveInfo(app, type).activityInfo.packageName;
    }

    @Test
    public void favouritesPopupLaunchesAFavouriteAndEditsThemInTheAppList() {
        installApps(3);
        // The cache lists apps by name, so index 1 is app01.
        data.setFavoriteResolveInfo(app, CCingAppInfoCache.getInstance().getAppList().get(1));
        Activity activity = popup(SettingsPopupActivity.POPUP_INDEX_FAVORITE);
        // Only the one favourite is listed.
        assertEquals(1, grid().getChildCount());
        clickApp(0);
        assertEquals(new ComponentName("com.example.app01", "app01"),
                shadowOf(app).getNextStartedActivity().getComponent());

        activity.findViewById(R.id.imageview_ccing_setting_popup_edit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsPopupActivity.class.getName(), edit.getAction());
        activity.findViewById(R.id.imageview_ccing_setting_popup_ok).performClick();
        assertTrue(activity.isFinishing());
        // The popup is destroyed before the app list opens, so only one screen is live and close()
        // tracks the right one.
        screen.pause().stop().destroy();

        activity = appList(edit);
        // app01, already a favourite, opens checked.
        assertTrue(marked(1, R.id.item_check));
        // Clicking a checked app removes it, and clicking another adds it. That leaves app02 as
        // the only favourite.
        clickApp(1);
        clickApp(2);
        assertFalse(marked(1, R.id.item_check));
        assertEquals("app02", data.getFavoriteResolveInfo(app).get(0).activityInfo.name);

        activity.findViewById(R.id.applist_back_button).performClick();
        assertTrue(activity.isFinishing());
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsPopupActivity.class.getName(), back.getComponent().getClassName());
        // Back reopens the popup on its first page, index 0.
        assertEquals(0, back.getIntExtra(SettingsPopupActivity.SETTING_POPUP_EXTRA, -1));
    }

    @Test
    public void navigationPopupListsMapAppsAndTogglesTheNavigationShortcut() {
        ComponentName maps = install(app, "com.example.maps", "Maps").activityInfo.getComponentName();
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, geo);
        ComponentName kimGiSa = install(app, "com.locnall.KimGiSa", "KimGiSa").activityInfo.getComponentName();
        // Cell order comes from the screen, not install order: cell 0 holds com.example.maps and
        // cell 1 holds com.locnall.KimGiSa.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(kimGiSa, geo); // also white-listed: listed once
        // This app has no geo filter, so it stays out of the list and the count is 2.
        install(app, "com.example.other", "Other");
        popup(1);
        assertEquals(2, grid().getChildCount());

        int mark = R.id.item_favorite_icon;
        clickApp(1);
        assertEquals("com.locnall.KimGiSa", shortcut(1));
        assertTrue(marked(1, mark));
        clickApp(0);
        assertEquals("com.example.maps", shortcut(1));
        assertTrue(marked(0, mark));
        assertFalse(marked(1, mark));
        clickApp(0);
        assertNull(shortcut(1));
        assertFalse(marked(0, mark));
    }

    @Test
    public void musicPopupListsMediaButtonAppsButNotBlackListedOnes() {
        // All three packages get a media-button receiver. Only the first two get a launcher
        // activity.
        for (String pkg : new String[] {"com.example.music", "com.google.android.youtube", "com.example.nolauncher"}) {
            ComponentName receiver = new ComponentName(pkg, pkg + ".MediaButtonReceiver");
            shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
            shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver,
                    new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
        }
        install(app, "com.example.music", "Music");
        install(app, "com.google.android.youtube", "YouTube");
        install(app, "com.example.other", "Other");
        popup(2);
        // Only com.example.music is listed. com.example.other has no receiver,
        // com.example.nolauncher was never installed, and com.google.android.youtube is left out
        // although it has both.
        assertEquals(1, grid().getChildCount());
        assertEquals("Music", name(0));
        clickApp(0);
        assertEquals("com.example.music", shortcut(2));
    }

    @Test
    public void popupShowsTenAppsAPageWithOneDotPerPage() {
        // 23 apps at 10 a page give 3 pages and 3 dots, with 10 + 10 + 3 cells.
        installApps(23);
        popup(3);
        ViewGroup dots = (ViewGroup) screen.get().findViewById(R.id.layout_setting_popup_page);
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        assertEquals(10, grid().getChildCount());
        // With smooth scrolling off, the page changes at once and one idle() settles it.
        pager().setCurrentItem(2, false);
        idle();
        assertTrue(dots.getChildAt(2).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());
        assertEquals(3, grid().getChildCount());
    }

    @Test
    public void aPopupCellTheGridRecyclesShowsTheAppOfItsNewPosition() {
        installApps(2);
        popup(3);
        String second = name(1);
        // The grid's cell for position 0 is handed back as the recycled view for position 1. It
        // has to show position 1's app, not keep its old one.
        View cell = grid().getAdapter().getView(1, grid().getChildAt(0), grid());
        assertEquals(second, ((TextView) cell.findViewById(R.id.item_name)).getText().toString());
    }

    @Test
    public void shortcutAppListKeepsOneAppPerShortcut() {
        installApps(3);
        // Shortcut type 5 opens the list titled with the shortcut3 string.
        appList(new Intent(app, AppListActivity.class).putExtra(AppListActivity.ACTION_SETTING_SHORTCUT_EXTRA, 5));
        assertEquals(app.getString(R.string.ccing_setting_popup_title_shortcut3), text(R.id.applist_title));
        clickApp(1);
        // Each shortcut holds one app: choosing app02 replaces app01 and moves the check.
        clickApp(2);
        assertEquals("com.example.app02", shortcut(5));
        assertFalse(marked(1, R.id.item_check));
        assertTrue(marked(2, R.id.item_check));
        // Other shortcut types are left untouched.
        assertNull(shortcut(4));
        // Clicking the chosen app again clears the shortcut.
        clickApp(2);
        assertNull(shortcut(5));
    }

    @Test
    public void autoStartAppListShowsAndDeletesTheChosenApp() {
        installApps(3);
        Activity activity = appList(new Intent(app, AppListActivity.class)
                .setAction(AppListActivity.ACTION_SETTING_AUTO_APP_START));
        assertEquals(app.getString(R.string.ccing_apps_title_auto_running_app), text(R.id.applist_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_app_auto_start_info).getVisibility());
        // Empty before any app is chosen.
        assertEquals("", text(R.id.textview_indicator_auto_app_start_name));

        clickApp(1);
        assertEquals("app01", data.getAutoRunningApplicationResolveInfo(app).activityInfo.name);
        // The indicator is checked only after the screen has paused and resumed.
        screen.pause().resume();
        assertEquals("app01", text(R.id.textview_indicator_auto_app_start_name));

        activity.findViewById(R.id.button_indicator_auto_app_start_delete).performClick();
        // Deleting clears the stored app to null and the indicator to an empty string.
        assertNull(data.getAutoRunningApplicationResolveInfo(app));
        assertEquals("", text(R.id.textview_indicator_auto_app_start_name));
    }

    @Test
    public void appListSortsByNameTwentyOneAPageWithoutTheLauncherItself() {
        // The launcher's own package and the drivelink package are installed but must not be
        // listed.
        install(app, "com.lorrilia.ponincar", "com.garrora.ccing.wireless.launcher.activity.SplashActivity");
        install(app, "com.sec.android.automotive.drivelink", "drivelink");
        installApps(45);
        appList(new Intent(app, AppListActivity.class));
        ViewGroup dots = (ViewGroup) screen.get().findViewById(R.id.layout_applist_page_index);
        // 45 apps at 21 a page give 3 pages: 21, 21 and 3, and page 2 starts at app42 (2 × 21). If
        // either extra package were listed, the last page would hold 5.
        assertEquals(3, dots.getChildCount());
        assertEquals(21, grid().getChildCount());
        assertEquals("app00", name(0));

        // A page dot is clickable and moves the pager to its page.
        dots.getChildAt(2).performClick();
        idle();
        assertTrue(dots.getChildAt(2).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());
        assertEquals(3, grid().getChildCount());
        assertEquals("app42", name(0));
    }

    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    @Test
    public void bondedDeviceIsChosenShownAndDeleted() {
        // Insertion order is kept, so the second device is row 1.
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        bonded.add(device("00:11:22:33:44:55", "Headset"));
        bonded.add(device("66:77:88:99:AA:BB", "PoninCar"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
        // The saved name shows before any device is chosen.
        data.setSelectedBTDeviceName(app, "Old car");
        BTDeviceSelectActivity activity = open(BTDeviceSelectActivity.class, null);
        TextView chosen = (TextView) activity.findViewById(R.id.textview_indicator_bt_name);
        assertEquals("Old car", chosen.getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.listview_ccing_bt_list);
        assertEquals(2, list.getChildCount());
        assertEquals("PoninCar",
                ((TextView) list.getChildAt(1).findViewById(R.id.ccing_bt_device_name)).getText().toString());

        // Choosing a row stores the device's address and shows its name.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("PoninCar", chosen.getText().toString());
        assertEquals("66:77:88:99:AA:BB", data.getSelectedBTDeviceAddress(app));

        activity.findViewById(R.id.button_indicator_delete).performClick();
        // Delete clears both the name and the address to empty strings, not null.
        assertEquals("", chosen.getText().toString());
        assertEquals("", data.getSelectedBTDeviceAddress(app));
        activity.findViewById(R.id.back_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void smartViewToggleFollowsProtocolServiceWhichKeepsTheChoice() {
        View toggle = open(SmartViewButtonActivity.class, null).findViewById(R.id.imageview_smartview_toggle);
        // The toggle stays unselected with no service running.
        toggle.performClick(); // no answer from ProtocolService yet: the toggle does nothing
        assertFalse(toggle.isSelected());

        service = Robolectric.buildService(ProtocolService.class).create();
        screen.pause().resume();
        idle();
        // The first answer is "off", and SMARTVIEW_PREVENT_ON has been broadcast with 0.
        assertFalse(last(app, ProtocolService.REPONSE_SMARTVIEW_PREVENT_ONOFF)
                .getBooleanExtra(ProtocolService.SMARTVIEW_PREVENT_ONOFF_EXTRA, true));
        assertEquals(0, last(app, ProtocolService.SMARTVIEW_PREVENT_ON)
                .getIntExtra(ProtocolService.SMARTVIEW_PREVENT_ON_EXTRA, -1));
        toggle.performClick();
        idle();
        // A click now stores the choice in the service and sends 1.
        assertTrue(service.get().getSmartViewPreventOnOff());
        assertTrue(toggle.isSelected());
        assertEquals(1, last(app, ProtocolService.SMARTVIEW_PREVENT_ON)
                .getIntExtra(ProtocolService.SMARTVIEW_PREVENT_ON_EXTRA, -1));

        // Taken before destroy: closing the screen sends exactly one more interrupt broadcast.
        long interrupts = count(app, ProtocolService.SMARTVIEW_PREVENT_BUTTON_SETTING_INTERRUPT);
        screen.pause().stop().destroy();
        assertEquals(interrupts + 1, count(app, ProtocolService.SMARTVIEW_PREVENT_BUTTON_SETTING_INTERRUPT));
        // A newly opened screen shows the choice still held by the running service.
        assertTrue(open(SmartViewButtonActivity.class, null).findViewById(R.id.imageview_smartview_toggle).isSelected());
    }

    @Test
    public void eachWallpaperTypeIsSavedAndMarked() {
        WallpaperActivity activity = open(WallpaperActivity.class, null);
        // A type's index here equals the stored wallpaper setting: 0, 1 and 2.
        int[] types = {R.id.set_wallpaper_music_album, R.id.set_wallpaper_user_setting, R.id.set_wallpaper_ccing};
        // Type 0 is selected before any choice.
        assertTrue(activity.findViewById(types[0]).isSelected());
        // Going 2, 1, 0 moves away from the starting selection with the first click. Only the
        // clicked type is selected each time.
        for (int type : new int[] {2, 1, 0}) {
            activity.findViewById(types[type]).performClick();
            assertEquals(type, data.getWallpaperSetting(app));
            for (int other = 0; other < 3; other++) {
                assertEquals(other == type, activity.findViewById(types[other]).isSelected());
            }
        }
        activity.findViewById(R.id.set_wallpaper_back_button).performClick();
        assertTrue(activity.isFinishing());
    }

    // --- the user's own wallpaper: a photo from the gallery, cropped by the crop app ---

    private void useStorage() throws IOException {
        // Static and created once: the support FileProvider keeps the first root it saw, so every
        // test has to use this same directory.
        if (storage == null) {
            storage = Files.createTempDirectory("external").toFile();
        }
        // Emptied so no background image or temp file from an earlier test remains.
        for (File file : storage.listFiles()) {
            file.delete();
        }
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // The file the wallpaper screen stores the user's image in.
        background = new File(storage, WallpaperActivity.CCING_BACKGROUND_IMAGE_FILE);
        // Registers the media provider under the "media" authority, so pick() can query the
        // photo's media-store id.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The gallery's part: the user picks the photo, handed back as its media-store uri. Returns the crop request,
     *  null when none was started. */
    private Intent pick(Activity activity, File photo) {
        activity.findViewById(R.id.wallpaper_user_image_change).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.CONTENT_TYPE, pick.getType());
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Finds the photo's media-store id by its path. The gallery hands the photo back as
        // EXTERNAL_CONTENT_URI/<id>.
        try (Cursor cursor = app.getContentResolver().query(images, new String[] {"_id"}, "_data = ?",
                new String[] {photo.getAbsolutePath()}, null)) {
            // The query must return a row: cursor.getString(0) is read without a check.
            cursor.moveToFirst();
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().setData(Uri.withAppendedPath(images, cursor.getString(0))));
        }
        // Null when handling the pick result started no crop.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        return crop != null ? crop.intent : null;
    }

    @Test
    public void pickedPhotoIsCroppedThroughTheFileProviderAndShown() throws IOException {
        useStorage();
        File photo = Files.write(new File(storage, "photo.png").toPath(), png(50, 30)).toFile();
        WallpaperActivity activity = open(WallpaperActivity.class, null);
        Intent crop = pick(activity, photo);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop app gets a FileProvider uri for the background file under the "external" root,
        // not a file path.
        assertEquals("content://com.lorrilia.ponincar.fileprovider/external/ccing_background.jpg",
                crop.getDataString());
        // The crop app reads from the same uri and writes back to it.
        assertEquals(crop.getData(), crop.getParcelableExtra("output"));
        assertEquals(5, crop.getIntExtra("aspectX", 0));
        assertEquals(3, crop.getIntExtra("aspectY", 0));
        try (InputStream in = app.getContentResolver().openInputStream(crop.getData())) { // the crop app's part
            // Before the crop, the background file already holds the picked photo's exact bytes.
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
        try (OutputStream out = app.getContentResolver().openOutputStream((Uri) crop.getParcelableExtra("output"))) {
            // The crop app writes a 25 × 15 image. A shown width of 25, not the photo's 50, proves
            // the cropped file is what gets loaded.
            out.write(png(25, 15));
        }
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);

        assertEquals(1, data.getWallpaperSetting(app));
        assertTrue(activity.findViewById(R.id.set_wallpaper_user_setting).isSelected());
        assertEquals(25, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.user_setting_image)).getDrawable())
                .getBitmap().getWidth());
        // The temp file is gone once the crop ends.
        assertFalse(new File(storage, "temp_ccing_background.jpg").exists());
    }

    @Test
    public void withoutACropAppThePickedPhotoIsShownAsItIs() throws IOException {
        useStorage();
        File photo = Files.write(new File(storage, "photo.png").toPath(), png(50, 30)).toFile();
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        // Only a gallery answers ACTION_PICK. With checkActivities on, nothing answers the crop
        // action, so starting one would throw.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK).setType(MediaStore.Images.Media.CONTENT_TYPE), gallery);
        shadowOf(app).checkActivities(true); // as on a device: an intent no app takes throws
        WallpaperActivity activity = open(WallpaperActivity.class, null);

        // No crop request is started. The photo is used as it is, so its width stays 50.
        assertNull(pick(activity, photo));

        assertEquals(1, data.getWallpaperSetting(app));
        assertEquals(50, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.user_setting_image)).getDrawable())
                .getBitmap().getWidth());
        assertFalse(new File(storage, "temp_ccing_background.jpg").exists());
    }

    @Test
    public void cancelledCropKeepsThePreviousImage() throws IOException {
        useStorage();
        byte[] previous = png(40, 24);
        // An image already set before the pick.
        Files.write(background.toPath(), previous);
        File photo = Files.write(new File(storage, "photo.png").toPath(), png(50, 30)).toFile();
        WallpaperActivity activity = open(WallpaperActivity.class, null);
        Intent crop = pick(activity, photo);
        // The picked photo has replaced the background by the time the crop starts.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(background.toPath()));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_CANCELED, null);
        // A cancelled crop puts the earlier bytes back and leaves no temp file.
        assertArrayEquals(previous, Files.readAllBytes(background.toPath()));
        assertFalse(new File(storage, "temp_ccing_background.jpg").exists());
    }
}
