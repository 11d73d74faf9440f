package com.garrora.ccing.wireless.service;

import static com.garrora.ccing.wireless.service.ProtocolService.*;
import static com.lorrilia.ponincar.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrora.ccing.shareddata.SharedDataManager;
import com.garrora.ccing.view.topview.CCingTopMusicInfo;
import com.garrora.ccing.wireless.launcher.activity.SplashActivity;
import com.garrora.ccing.wireless.launcher.manager.SkipState;
import com.garrora.ccing.wireless.launcher.util.MediaPlayerController;
import com.lorrilia.ponincar.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1600dp-h960dp-land-mdpi")
public class ProtocolServiceTest {
    /**
     * Extra names written out as literals, so a renamed key in the service breaks these tests.
     */
    private static final String POPUP_INDEX = "com.garrora.ccing.ui.setting.popup.index";
    private static final String SHORTCUT_INDEX = "ACTION_SETTING_SHORTCUT_EXTRA";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedDataManager data = SharedDataManager.getInstance();
    private final ContentResolver resolver = app.getContentResolver();
    private ServiceController<ProtocolService> service;
    /** The input device touches come from; null is the phone's own screen. */
    private String touchDevice;

    @Before
    public void allowOverlays() {
        // Every test starts with overlays allowed. The permission test turns it off.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void stopService() {
        if (service != null) {
            destroy();
        }
        // Undoes allowNotificationAccess for the next test.
        Settings.Secure.putString(resolver, "enabled_notification_listeners", "");
    }

    /** Starts ProtocolService by the explicit intent SplashActivity.startProtocolService sends. */
    private void start() {
        // Only the class name is given, so the service starts by the explicit component.
        start(new Intent().setClassName("com.lorrilia.ponincar", SERVICE_NAME));
    }

    private void start(Intent intent) {
        service = Robolectric.buildService(ProtocolService.class, intent).create();
        idle();
    }

    private void destroy() {
        service.destroy();
        service = null;
        // Runs the work posted during destroy before the test checks windows or settings.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Broadcasts the action with extras given as name, value pairs (int, boolean or String values). */
    private void send(String action, Object... extras) {
        Intent intent = new Intent(action);
        // Extras come as name, value pairs, so the array length must be even. Values other than
        // Integer or Boolean are cast to String and fail the cast.
        for (int i = 0; i < extras.length; i += 2) {
            Object value = extras[i + 1];
            if (value instanceof Integer) intent.putExtra((String) extras[i], (Integer) value);
            else if (value instanceof Boolean) intent.putExtra((String) extras[i], (Boolean) value);
            else intent.putExtra((String) extras[i], (String) value);
        }
        app.sendBroadcast(intent);
        idle();
    }

    private Intent lastSent(String action) {
        // The latest broadcast with that action, or null when none was sent.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction()))
                .reduce((a, b) -> b).orElse(null);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static List<View> windows() {
        WindowManager wm = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** The overlay window holding the view id; of the landscape and portrait pair, the shown one. */
    private static View window(int id) {
        View found = null;
        for (View w : windows()) {
            // The first window holding the id is taken, and a visible one found later replaces it.
            // With a landscape and a portrait copy, the shown one wins.
            if (w.findViewById(id) != null && (found == null || w.getVisibility() == View.VISIBLE)) found = w;
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(int id) {
        return (T) window(id).findViewById(id);
    }

    private static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static boolean shown(int id) {
        View w = window(id);
        // False also when no window holds the id.
        return w != null && w.getVisibility() == View.VISIBLE;
    }

    private static WindowManager.LayoutParams params(int id) {
        return (WindowManager.LayoutParams) window(id).getLayoutParams();
    }

    private void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        // The device name decides whose touch this is. "sec_touchscreen" counts as the phone's
        // touch, "PoninCar Touch" and "PonInCar-1234" as the car's.
        if (touchDevice != null) shadowOf(e).setDevice(ShadowInputDevice.makeInputDeviceNamed(touchDevice));
        v.dispatchTouchEvent(e);
        idle();
    }

    /** Presses the view at (x0, y0), holds it holdMs, moves it to (x1, y1) and lets go. */
    private void drag(int id, float x0, float y0, long holdMs, float x1, float y1) {
        View v = view(id);
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        idleFor(holdMs);
        touch(v, MotionEvent.ACTION_MOVE, x1, y1);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    private void tap(int id) {
        // Down and up at one spot with no hold.
        drag(id, 10, 10, 0, 10, 10);
    }

    private void showFloatingButton() {
        send(ACTION_SET_VISIBILITY, "visible", View.VISIBLE);
    }

    /** Opens the quick menu with the floating button, clicks (or long-clicks) id, and gives the screen started. */
    private Intent clickInMenu(int id, boolean... longClick) {
        tap(ccing_main_menu_button);
        // The vararg is only a flag: any value means long-click.
        if (longClick.length > 0) view(id).performLongClick(); else view(id).performClick();
        idle();
        return nextStarted();
    }

    private static String screen(Intent intent) {
        // Keeps the simple class name, the part after the last dot.
        return intent.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    private void setBrightness(int value, int mode) {
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, value);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
    }

    private int setting(String name) {
        return Settings.System.getInt(resolver, name, -1);
    }

    private int brightness() {
        return setting(Settings.System.SCREEN_BRIGHTNESS);
    }

    private void addPresentationDisplay() {
        // A Wi-Fi display flagged for presentations, which the service treats as the car's
        // display.
        int id = ShadowDisplayManager.addDisplay("w1280dp-h720dp", Display.TYPE_WIFI);
        shadowOf(app.getSystemService(DisplayManager.class).getDisplay(id)).setFlags(Display.FLAG_PRESENTATION);
        idle();
    }

    private void allowNotificationAccess() {
        // Grants notification access to the app's NotificationService. The music-strip tests do
        // this before any player session is read.
        Settings.Secure.putString(resolver, "enabled_notification_listeners", new ComponentName(app,
                com.garrora.ccing.wireless.launcher.notification.NotificationService.class).flattenToString());
    }

    private MediaController player(String title) {
        // The session exists only to provide a token.
        MediaController controller = new MediaController(app, new MediaSession(app, "t").getSessionToken());
        shadowOf(controller).setPackageName("com.example.player." + title);
        shadowOf(controller).setMetadata(track(title));
        return controller;
    }

    /** A player's session becomes active; told as the system tells it to whichever MediaPlayerController lives. */
    private void playerStarts(MediaController controller) {
        MediaSessionManager sessions = app.getSystemService(MediaSessionManager.class);
        shadowOf(sessions).addController(controller);
        // Delivered straight to the MediaPlayerController singleton, as the system's session
        // listener would.
        MediaPlayerController.getInstance(app).onActiveSessionsChanged(sessions.getActiveSessions(null));
    }

    private static MediaMetadata track(String title) {
        return new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Artist")
                .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
                .build();
    }

    /** The orientation overlay's requested orientation, or null while there is none. */
    private Integer orientation() {
        for (View w : windows()) {
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) w.getLayoutParams();
            // The orientation overlay is the only overlay window with WRAP_CONTENT width.
            if (p.width == WindowManager.LayoutParams.WRAP_CONTENT) return p.screenOrientation;
        }
        return null;
    }

    private void touchOrientationOverlay(String deviceName) {
        touchDevice = deviceName;
        for (View w : windows()) {
            if (w.getLayoutParams().width == WindowManager.LayoutParams.WRAP_CONTENT) touch(w, MotionEvent.ACTION_DOWN, 5, 5);
        }
    }

    private ActivityInfo install(String pkg, String category) throws Exception {
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
        return app.getPackageManager().getActivityInfo(cn, 0);
    }

    private void saveShortcut(int type, String pkg) throws Exception {
        ResolveInfo ri = new ResolveInfo();
        // The saved shortcut must point at an installed launcher activity.
        ri.activityInfo = install(pkg, Intent.CATEGORY_LAUNCHER);
        data.setShortcutResolveInfo(app, type, ri);
    }

    // ---- the foreground notification, the service's end

    @Test
    public void notificationExitStopsServiceRemovesOverlaysRestoresBrightnessAndVolumeAndClosesScreens() {
        // Brightness 200 with mode 1 and volume 3: the values that must come back after exit.
        setBrightness(200, 1);
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        start(shadowOf(app).getNextStartedService());
        showFloatingButton();
        // Darkened to 0, and ACTION_INITIALIZE_SOUND sets the music volume to its maximum.
        send(ACTION_SET_BRIGHTNESS, "value", false);
        send(ACTION_INITIALIZE_SOUND);
        assertEquals(0, brightness());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The foreground notification's remote views are inflated so its exit button can be
        // clicked.
        shadowOf(service.get()).getLastForegroundNotification().contentView.apply(app, null)
                .findViewById(noti_exit).performClick();
        // Exit takes several posted steps. This runs up to 20 tasks until the splash is finishing
        // and the service has stopped itself.
        for (int i = 0; i < 20 && !(splash.get().isFinishing() && shadowOf(service.get()).isStoppedBySelf()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(splash.get().isFinishing());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        splash.pause().stop().destroy();
        destroy();

        // After exit, every overlay is removed and brightness and volume are back to 200 and 3.
        assertTrue(windows().isEmpty());
        assertEquals(200, brightness());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void startWithoutOverlayPermissionReportsIt() {
        ShadowSettings.setCanDrawOverlays(false);
        start();
        assertNotNull(lastSent(ACTION_OVERLAY_PERMISSION_DISABLED));
    }

    // ---- the floating CCing button, the quick menus and the music strip

    @Test
    public void floatingButtonTapOpensLandscapeQuickMenuAndMusicStrip() {
        start();
        assertFalse(shown(ccing_main_menu_button));
        showFloatingButton();
        assertTrue(shown(ccing_main_menu_button));

        tap(ccing_main_menu_button);

        assertFalse(shown(ccing_main_menu_button));
        // Landscape quick menu 830 high, with a music strip as wide as the 1600 px screen.
        assertEquals(830, params(layout_quickmenu).height);
        assertTrue(shown(layout_quickmenu));
        assertEquals(1600, params(layout_top_music_info).width);
        assertTrue(shown(layout_top_music_info));
        assertNotNull(lastSent("com.garrora.ccing.ui.HIDE_QUICK_BUTTON"));
    }

    @Test
    @Config(qualifiers = "w960dp-h1600dp-port-mdpi")
    public void portraitTapOpensPortraitMenuWhoseShortcutTurnsLandscapeThenOpensAppList() {
        start();
        showFloatingButton();
        tap(ccing_main_menu_button);
        // The portrait menu is 1470 high and the strip 960 wide.
        assertEquals(1470, params(layout_quickmenu).height);
        assertEquals(960, params(layout_top_music_info).width);

        view(shortcut_2_focus).performClick();
        idle();
        // A shortcut in portrait first asks for landscape. The app list starts 500 ms later, not
        // at once.
        assertTrue(lastSent(ACTION_SET_LANDSCAPE_MODE).getBooleanExtra("value", false));
        assertNull(nextStarted());
        idleFor(500);
        Intent list = nextStarted();
        assertEquals("AppListActivity", screen(list));
        // Shortcut buttons map to type n + 2: shortcut_1 to 3, shortcut_2 to 4, shortcut_5 to 7.
        assertEquals(4, list.getIntExtra(SHORTCUT_INDEX, 0));
        assertFalse(shown(layout_quickmenu));
    }

    @Test
    public void configurationChangeRebuildsTheMenusAndStrips() {
        start();
        View menu = window(layout_quickmenu);
        RuntimeEnvironment.setQualifiers("w960dp-h1600dp-port-mdpi");
        service.get().onConfigurationChanged(app.getResources().getConfiguration());
        idle();

        assertNotSame(menu, window(layout_quickmenu));
        // 8 overlay windows again after the rebuild.
        assertEquals(8, windows().size());
    }

    @Test
    public void quickMenuClosesAfterFiveSecondsOrFromItsEmptyArea() {
        start();
        showFloatingButton();
        tap(ccing_main_menu_button);
        // The menu closes 5 s after opening: still shown at 4.9 s, gone at 5.1 s, with the
        // floating button back.
        idleFor(4900);
        assertTrue(shown(layout_quickmenu));
        idleFor(200);
        assertFalse(shown(layout_quickmenu));
        assertFalse(shown(layout_top_music_info));
        assertTrue(shown(ccing_main_menu_button));

        tap(ccing_main_menu_button);
        view(layout_empty).performClick();
        idle();
        assertFalse(shown(layout_quickmenu));
        assertTrue(shown(ccing_main_menu_button));
    }

    @Test
    public void quickMenuButtonsOpenTheirScreens() {
        start();
        showFloatingButton();

        Intent main = clickInMenu(imageview_ccing_quickmenu_ccing_button_focus);
        assertEquals("MainActivity", screen(main));
        assertEquals("com.bndent.ccing.mainactivity.start", main.getAction());
        assertTrue(shown(ccing_main_menu_button));
        assertFalse(shown(layout_quickmenu));
        // Popup indices: navigation 1, music 2, apps 0.
        assertEquals(1, clickInMenu(imageview_ccing_quickmenu_navi_button_focus).getIntExtra(POPUP_INDEX, -1));
        Intent music = clickInMenu(imageview_ccing_quickmenu_music_button_focus);
        assertEquals("SettingsPopupActivity", screen(music));
        assertEquals(2, music.getIntExtra(POPUP_INDEX, -1));
        assertEquals(0, clickInMenu(imageview_ccing_quickmenu_apps_button_focus).getIntExtra(POPUP_INDEX, -1));
        assertEquals("PhoneActivity", screen(clickInMenu(imageview_ccing_quickmenu_call_button_focus)));
        Intent list = clickInMenu(shortcut_1_focus);
        assertEquals("AppListActivity", screen(list));
        assertEquals(3, list.getIntExtra(SHORTCUT_INDEX, 0));
    }

    @Test
    public void quickMenuOpensSavedAppsSVoiceAndTheDialerAndLongClickChangesThem() throws Exception {
        // With apps saved, the navigation, music and shortcut buttons launch them instead of the
        // settings screens.
        saveShortcut(1, "com.example.navi");
        saveShortcut(2, "com.example.music");
        saveShortcut(7, "com.example.five");
        // With this package installed, the svoice button launches it.
        install("com.vlingo.midas", Intent.CATEGORY_LAUNCHER);
        // With the phone app off, the call button opens the dialer instead of PhoneActivity.
        data.setUsingPhoneApp(app, false);
        start();
        showFloatingButton();

        assertEquals("com.example.navi", clickInMenu(imageview_ccing_quickmenu_navi_button_focus).getPackage());
        assertEquals("com.example.music", clickInMenu(imageview_ccing_quickmenu_music_button_focus).getPackage());
        assertEquals("com.example.five", clickInMenu(shortcut_5_focus).getPackage());
        assertEquals("com.vlingo.midas", clickInMenu(imageview_ccing_quickmenu_svoice_button_focus).getPackage());
        assertEquals(Intent.ACTION_DIAL, clickInMenu(imageview_ccing_quickmenu_call_button_focus).getAction());
        // A long click always opens the setting for that button: popup 1 for navigation, shortcut
        // type 7 for shortcut_5.
        assertEquals(1, clickInMenu(imageview_ccing_quickmenu_navi_button_focus, true).getIntExtra(POPUP_INDEX, -1));
        assertEquals(7, clickInMenu(shortcut_5_focus, true).getIntExtra(SHORTCUT_INDEX, 0));
        assertFalse(shown(layout_quickmenu));
    }

    @Test
    public void floatingButtonPressedAndDraggedMovesAndKeepsItsPosition() {
        start();
        showFloatingButton();
        // The button starts at x 0, y 650.
        assertEquals(650, params(ccing_main_menu_button).y);

        // A move of (+200, -200) after a 1000 ms hold puts it at x 200, y 450, which is stored and
        // used after a restart.
        drag(ccing_main_menu_button, 50, 700, 1000, 250, 500);

        assertEquals(200, params(ccing_main_menu_button).x);
        assertEquals(450, params(ccing_main_menu_button).y);
        assertFalse(shown(layout_quickmenu));
        assertEquals(200, data.getQuickButtonPosition(app).x);
        assertEquals(450, data.getQuickButtonPosition(app).y);
        destroy();
        start();
        assertEquals(450, params(ccing_main_menu_button).y);

        showFloatingButton();
        // A 900 ms hold counts as a tap: the menu opens and the button stays put.
        drag(ccing_main_menu_button, 50, 700, 900, 250, 500);
        assertTrue(shown(layout_quickmenu));
        assertEquals(450, params(ccing_main_menu_button).y);
    }

    @Test
    public void orientationButtonTurnsTheOrientationOverlayToPortraitAndCanBeHidden() {
        start();
        // The orientation overlay has to exist before the change button can turn it.
        send(ACTION_SENSOR_LANDSCAPE);
        showFloatingButton();

        view(ccing_main_change_button).performClick();
        idle();

        assertFalse(lastSent(ACTION_SET_LANDSCAPE_MODE).getBooleanExtra("value", true));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, (int) orientation());
        // Type 16 addresses the change button rather than the floating button.
        send(ACTION_SET_VISIBILITY, "type", 16, "visible", View.GONE);
        assertEquals(View.GONE, view(ccing_main_change_button).getVisibility());
    }

    @Test
    public void visibilityCommandHidesTheButtonOrOpensTheMenu() {
        start();
        showFloatingButton();
        // INVISIBLE hides the button and opens the menu. VISIBLE closes the menu, and GONE hides
        // both.
        send(ACTION_SET_VISIBILITY, "visible", View.INVISIBLE);
        assertFalse(shown(ccing_main_menu_button));
        assertTrue(shown(layout_quickmenu));
        showFloatingButton();
        assertFalse(shown(layout_quickmenu));
        assertNotNull(lastSent("com.garrora.ccing.ui.SHOW_QUICK_BUTTON"));
        send(ACTION_SET_VISIBILITY, "visible", View.GONE);
        assertFalse(shown(ccing_main_menu_button));
        assertFalse(shown(layout_quickmenu));
    }

    @Test
    public void musicStripShowsTheSessionsTrackAndPopsUpFiveSecondsOnAChangeWhileMonitoring() {
        allowNotificationAccess();
        MediaController controller = player("First");
        playerStarts(controller);
        start();
        assertEquals("First", text(textview_top_music_title));
        assertEquals("Artist", text(textview_top_music_artist));
        ImageView art = view(imageview_top_music_album_art);
        assertEquals(View.VISIBLE, art.getVisibility());
        assertNotNull(art.getDrawable());

        // Without monitoring, a track change updates the strip but does not pop it up.
        shadowOf(controller).executeOnMetadataChanged(track("Second"));
        idle();
        assertFalse(shown(layout_top_music_info));

        send(CCingTopMusicInfo.START_MONITORING_MUSIC_INFO);
        shadowOf(controller).executeOnMetadataChanged(track("Third"));
        idle();
        assertTrue(shown(layout_top_music_info));
        assertEquals(1600, params(layout_top_music_info).width);
        assertEquals("Third", text(textview_top_music_title));
        // While monitoring, a change shows the strip for 5 s.
        idleFor(5000);
        assertFalse(shown(layout_top_music_info));
    }

    @Test
    public void musicStripShowsArtLoadedFromTheTracksUriAndNotWithTheNextTrack() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 takes any free port. The server serves the PNG for any path.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            allowNotificationAccess();
            MediaController controller = player("First");
            shadowOf(controller).setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "First")
                    .putString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI,
                            "http://127.0.0.1:" + server.getAddress().getPort() + "/art.png").build());
            playerStarts(controller);
            start();
            ImageView art = view(imageview_top_music_album_art);
            // The art loads in the background: up to 100 × 50 ms, 5 s, of real time.
            for (int i = 0; i < 100 && art.getDrawable() == null; i++) {
                Thread.sleep(50);
                idle();
            }
            assertEquals(View.VISIBLE, art.getVisibility());
            assertNotNull(art.getDrawable());

            shadowOf(controller).executeOnMetadataChanged(new MediaMetadata.Builder()
                    .putString(MediaMetadata.METADATA_KEY_TITLE, "Second").build());
            idle();
            assertEquals("Second", text(textview_top_music_title));
            // A next track without art hides the image rather than keeping the old one.
            assertEquals(View.GONE, art.getVisibility());
        } finally {
            server.stop(0);
        }
    }

    @Test
    @Config(qualifiers = "w960dp-h1600dp-port-mdpi")
    public void portraitMusicStripDropsTheArtForATrackWithoutArt() {
        allowNotificationAccess();
        MediaController controller = player("First");
        playerStarts(controller);
        start();
        send(CCingTopMusicInfo.START_MONITORING_MUSIC_INFO);
        shadowOf(controller).executeOnMetadataChanged(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Second").build());
        idle();

        assertTrue(shown(layout_top_music_info));
        assertEquals("Second", text(textview_top_music_title));
        assertEquals(View.GONE, view(imageview_top_music_album_art).getVisibility());
    }

    @Test
    public void musicStripWithoutMediaSessionIsEmptyUntilAPlayerStarts() {
        allowNotificationAccess();
        start();
        showFloatingButton();
        tap(ccing_main_menu_button);
        assertTrue(shown(layout_top_music_info));
        assertEquals("", text(textview_top_music_title));

        MediaController controller = player("Later");
        playerStarts(controller);
        shadowOf(controller).executeOnMetadataChanged(track("Later"));
        idle();
        assertEquals("Later", text(textview_top_music_title));
    }

    // ---- the badge, the back button and the smart-view prevent button

    @Test
    public void badgeShowsOnlyWithItsSettingKeepsItsDraggedPositionAndHidesOnAMenuChoice() {
        start();
        send(ACTION_SET_VISIBILITY_BADGE, "visible", View.VISIBLE);
        // The badge stays hidden until its setting is on.
        assertFalse(shown(ccing_badge));
        data.setDisplayBadge(app, true);
        send(ACTION_SET_VISIBILITY_BADGE, "visible", View.VISIBLE);
        assertTrue(shown(ccing_badge));
        assertEquals(36, params(ccing_badge).x);
        assertEquals(154, params(ccing_badge).y);

        // A move of (+300, +100) from (36, 154) gives (336, 254).
        drag(ccing_badge, 50, 200, 1000, 350, 300);

        assertEquals(336, data.getBadgePosition(app).x);
        assertEquals(254, data.getBadgePosition(app).y);
        showFloatingButton();
        clickInMenu(imageview_ccing_quickmenu_apps_button_focus);
        // Choosing from the quick menu hides the badge.
        assertFalse(shown(ccing_badge));
        destroy();
        start();
        assertEquals(336, params(ccing_badge).x);
    }

    @Test
    public void backButtonTapMakesBackButtonServicePressBack() {
        ServiceController<BackButtonService> back = Robolectric.buildService(BackButtonService.class).create();
        // Connected, the back service performs global back when the button's broadcast arrives.
        back.get().onServiceConnected();
        start();
        send(ACTION_SET_VISIBILITY_BACK_BUTTON, "value", View.VISIBLE);
        assertTrue(shown(back_button));

        tap(back_button);

        assertNotNull(lastSent(BackButtonService.ACTION_BACK_BUTTON_CLICKED));
        assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(back.get()).getGlobalActionsPerformed());
        back.get().onUnbind(null);
        back.destroy();
    }

    @Test
    public void backButtonDraggedSnapsToTheNearerEdgeAndKeepsItsPosition() {
        start();
        send(ACTION_SET_VISIBILITY_BACK_BUTTON, "value", View.VISIBLE);
        // It starts at the right edge, x 1600, y 650.
        assertEquals(1600, params(back_button).x);
        assertEquals(650, params(back_button).y);

        // A move of (-1250, -400) leaves x at 350. That is nearer the left edge, so it snaps to 0,
        // and y is 250.
        drag(back_button, 1550, 700, 1000, 300, 300);

        assertEquals(0, params(back_button).x);
        assertEquals(250, params(back_button).y);
        assertEquals(250, data.getBackButtonPosition(app).y);
        // A drag is not a click.
        assertNull(lastSent(BackButtonService.ACTION_BACK_BUTTON_CLICKED));
    }

    @Test
    public void backButtonCommandsNeedTheAddOnAndAllQuickMenuShowsAfterOneSecond() {
        start();
        send(ACTION_SET_VISIBILITY_ALL_QUICK_MENU, "value", View.VISIBLE);
        // The back button shows 1000 ms after the command: not at 900 ms, but at 1000 ms.
        idleFor(900);
        assertFalse(shown(back_button));
        idleFor(100);
        assertTrue(shown(back_button));
        send(ACTION_SET_VISIBILITY_ALL_QUICK_MENU, "value", View.GONE);
        assertFalse(shown(back_button));

        // With the add-on off, the command is ignored.
        data.setAddonsBackButtonEnable(app, false);
        send(ACTION_SET_VISIBILITY_BACK_BUTTON, "value", View.VISIBLE);
        assertFalse(shown(back_button));
    }

    @Test
    public void smartViewRequestRepliesShowsTheButtonWhoseDraggedLocationIsKept() {
        start();
        // The button starts at x 1425, y 280.
        assertEquals(1425, params(smartview_button).x);
        assertEquals(280, params(smartview_button).y);
        send(SET_SMARTVIEW_PREVENT_ONOFF, SET_SMARTVIEW_PREVENT_ONOFF_EXTRA, true);

        send(REQUEST_SMARTVIEW_PREVENT_ONOFF);

        assertTrue(lastSent(REPONSE_SMARTVIEW_PREVENT_ONOFF).getBooleanExtra(SMARTVIEW_PREVENT_ONOFF_EXTRA, false));
        assertTrue(shown(smartview_button));
        assertEquals(R.drawable.smartview_button_prevent,
                shadowOf(view(smartview_button).getBackground()).getCreatedFromResId());
        // Here even an unheld drag moves it: +50 gives x 1475, and the +20 in y shows as 300 after
        // a restart.
        drag(smartview_button, 100, 100, 0, 150, 120);
        assertEquals(1475, params(smartview_button).x);
        destroy();
        start();
        assertEquals(1475, params(smartview_button).x);
        assertEquals(300, params(smartview_button).y);
    }

    @Test
    public void smartViewBackgroundInterruptAndTheMainScreensUnmovableButton() {
        start();
        // The main screen's request also replies, and shows nothing while the choice is off.
        send(REQUEST_SMARTVIEW_MAINACTIVITY_PREVENT_ONOFF);
        assertFalse(lastSent(REPONSE_SMARTVIEW_PREVENT_ONOFF).getBooleanExtra(SMARTVIEW_PREVENT_ONOFF_EXTRA, true));
        assertFalse(shown(smartview_button));
        send(SET_SMARTVIEW_PREVENT_ONOFF, SET_SMARTVIEW_PREVENT_ONOFF_EXTRA, true);
        send(REQUEST_SMARTVIEW_MAINACTIVITY_PREVENT_ONOFF);
        assertTrue(shown(smartview_button));

        // On the main screen, an unheld drag and a car-side touch both leave the button in place.
        // Only a held drag from the phone moves it.
        drag(smartview_button, 100, 100, 0, 150, 120);
        assertEquals(1425, params(smartview_button).x);
        touchDevice = "PonInCar-1234";
        drag(smartview_button, 100, 100, 1000, 150, 120);
        assertEquals(1425, params(smartview_button).x);
        touchDevice = null;
        drag(smartview_button, 100, 100, 1000, 150, 120);
        assertEquals(1475, params(smartview_button).x);

        // ON with 1 switches the drawable.
        send(SMARTVIEW_PREVENT_ON, SMARTVIEW_PREVENT_ON_EXTRA, 1);
        assertEquals(R.drawable.img_smartview, shadowOf(view(smartview_button).getBackground()).getCreatedFromResId());
        send(SMARTVIEW_PREVENT_BUTTON_SETTING_INTERRUPT);
        assertFalse(shown(smartview_button));
    }

    // ---- brightness, dimming, orientation, opacity

    @Test
    public void phoneStateDarkensWhileMirroringAndRestoresDuringACall() {
        setBrightness(200, 1);
        start();
        // IDLE darkens only while a presentation display exists, with mode set to manual (0). A
        // ringing call restores 200 and mode 1.
        send(TelephonyManager.ACTION_PHONE_STATE_CHANGED, TelephonyManager.EXTRA_STATE, "IDLE");
        assertEquals(200, brightness());

        addPresentationDisplay();
        send(TelephonyManager.ACTION_PHONE_STATE_CHANGED, TelephonyManager.EXTRA_STATE, "IDLE");
        assertEquals(0, brightness());
        assertEquals(0, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
        send(TelephonyManager.ACTION_PHONE_STATE_CHANGED, TelephonyManager.EXTRA_STATE, "RINGING");
        assertEquals(200, brightness());
        assertEquals(1, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void brightnessCommandDarkensOnlyWithoutACall() {
        setBrightness(150, 0);
        start();
        send(ACTION_SET_BRIGHTNESS, "value", false);
        assertEquals(0, brightness());
        send(ACTION_SET_BRIGHTNESS, "value", true);
        assertEquals(150, brightness());

        // During a call, the darken command is ignored.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        send(ACTION_SET_BRIGHTNESS, "value", false);
        assertEquals(150, brightness());
    }

    @Test
    public void sensorLandscapeMakesTheOrientationOverlayWhichDimsAndTurns() {
        setBrightness(180, 0);
        start();
        send(ACTION_SENSOR_LANDSCAPE);
        // The overlay starts in sensor landscape and darkens the screen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, (int) orientation());
        assertEquals(0, brightness());

        // State 2 restores brightness, and the darken command then leaves it bright.
        send(ACTION_SET_AUTO_DIMMING_STATE, "state", 2, "enable", true);
        assertEquals(180, brightness());
        send(ACTION_SET_BRIGHTNESS, "value", false);
        assertEquals(180, brightness());

        send(ACTION_SET_LANDSCAPE_MODE, "value", false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, (int) orientation());
        send(ACTION_SET_LANDSCAPE_MODE, "value", true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, (int) orientation());
    }

    @Test
    public void touchingThePhoneBrightensTheDimmedScreenForFiveSecondsButTheCarsTouchDoesNot() {
        setBrightness(180, 0);
        start();
        send(ACTION_SENSOR_LANDSCAPE);
        assertEquals(0, brightness());

        // A phone touch brightens for 5 s: bright at 4.9 s, dark at 5 s. The car's touch does
        // nothing.
        touchOrientationOverlay("sec_touchscreen");
        assertEquals(180, brightness());
        idleFor(4900);
        assertEquals(180, brightness());
        idleFor(100);
        assertEquals(0, brightness());
        touchOrientationOverlay("PoninCar Touch");
        assertEquals(0, brightness());

        // After state 0, the phone's touch no longer brightens either.
        send(ACTION_SET_AUTO_DIMMING_STATE, "state", 0, "enable", true);
        touchOrientationOverlay("sec_touchscreen");
        assertEquals(0, brightness());
    }

    @Test
    public void dimmingCommandsWaitForTheOverlayAndSkipStateLeavesTheScreenBright() {
        setBrightness(180, 0);
        start();
        // Before the overlay exists, dimming and orientation commands change nothing.
        send(ACTION_SET_AUTO_DIMMING_STATE, "state", 0, "enable", true);
        send(ACTION_SET_LANDSCAPE_MODE, "value", false);
        assertEquals(180, brightness());
        assertNull(orientation());

        // Skip state leaves the screen bright when the overlay is made. A later dimming command
        // still darkens it.
        send(SkipState.ACTION_SKIP_STATE, SkipState.EXTRA_SKIP_STATE, true);
        assertTrue(SkipState.getInstance().getSkipState());
        send(ACTION_SENSOR_LANDSCAPE);
        assertNotNull(orientation());
        assertEquals(180, brightness());
        send(ACTION_SET_AUTO_DIMMING_STATE, "state", 0, "enable", true);
        assertEquals(0, brightness());
    }

    @Test
    public void opacityCommandSetsTheButtonsRestingAndPressedAlpha() {
        start();
        showFloatingButton();
        send(ACTION_SET_VISIBILITY_BACK_BUTTON, "value", View.VISIBLE);
        // Value, resting alpha, pressed alpha: resting = 0.2 + 0.1 × value and pressed = resting +
        // 0.5, for both the floating and back buttons.
        float[][] steps = {{0, 0.2f, 0.7f}, {1, 0.3f, 0.8f}, {2, 0.4f, 0.9f}};
        for (float[] step : steps) {
            send(ACTION_SET_QUICK_BUTTON_OPACITY, "value", (int) step[0]);
            assertEquals(step[1], view(ccing_main_menu_button).getAlpha(), 0.001f);
            assertEquals(step[1], view(back_button).getAlpha(), 0.001f);
            touch(view(ccing_main_menu_button), MotionEvent.ACTION_DOWN, 10, 10);
            assertEquals(step[2], view(ccing_main_menu_button).getAlpha(), 0.001f);
        }
    }

    // ---- the launcher watcher, the display watcher

    @Test
    public void afterMainActivityCreatedTheHomeAppInFrontBringsMainActivityBack() throws Exception {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A home-category app is the top task.
        task.topActivity = new ComponentName(install("com.example.home", Intent.CATEGORY_HOME).packageName, "Home");
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(task));
        start();
        // 3 s of real time with no restart before MainActivity reports it was created.
        Thread.sleep(3000);
        assertNull(nextStarted());

        send(ACTION_MAIN_ACTIVITY_CREATED);

        Intent main = null;
        // Polled with real sleeps, up to 100 × 100 ms, 10 s.
        for (int i = 0; i < 100 && main == null; i++) {
            Thread.sleep(100);
            main = nextStarted();
        }
        assertEquals("MainActivity", screen(main));
        // Brought back with NEW_START false.
        assertFalse(main.getBooleanExtra("com.garrora.ccing.MainActivity.NEW_START", true));
    }

    @Test
    public void displayWatcherReportsTheCarDisplayAndConnectionCompletesTheScenario() {
        start();
        // A presentation display reports multi-display state true, stops the Miracast setting and
        // completes the scenario.
        addPresentationDisplay();

        assertTrue(lastSent(ACTION_MULTI_DISPLAY_STATE).getBooleanExtra("state", false));
        assertNotNull(lastSent(Connection.ACTION_STOP_MIRACAST_SETTING));
        assertNotNull(lastSent(Connection.ACTION_SCENARIO_COMPLETED));
    }
}
