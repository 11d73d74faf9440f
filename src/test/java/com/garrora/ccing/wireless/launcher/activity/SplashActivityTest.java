package com.garrora.ccing.wireless.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.Display;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.android.providers.contacts.ContactsProvider;
import com.garrora.ccing.wireless.launcher.manager.ContactCache;
import com.garrora.ccing.wireless.service.ProtocolService;
import com.lorrilia.ponincar.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/**
 * Covers the start paths of SplashActivity: the permission screen, the presentation-display check,
 * cast settings, back presses and the exit broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1600dp-h960dp-land-mdpi")
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<ProtocolService> service;
    private ActivityController<SplashActivity> splash;

    /**
     * These are the grants the splash needs before it starts ProtocolService. Without them it
     * opens PermissionInfoActivity and starts no service. The contacts provider is registered so
     * contact queries at start have a provider.
     */
    static void grantStartPermissions(Application app) {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * A second display flagged FLAG_PRESENTATION makes the splash skip the display panel and go on
     * to MainActivity on its timer.
     */
    static void addPresentationDisplay(Application app) {
        int id = ShadowDisplayManager.addDisplay("w1280dp-h720dp", Display.TYPE_WIFI);
        DisplayManager dm = app.getSystemService(DisplayManager.class);
        shadowOf(dm.getDisplay(id)).setFlags(Display.FLAG_PRESENTATION);
    }

    /** Starts SplashActivity as the launcher does, then the ProtocolService it asked for. */
    private ActivityController<SplashActivity> start() {
        // The package's launch intent gives the activity the same action and category as a
        // launcher start.
        splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // setup() runs create through resume. By then the splash must have asked for
        // ProtocolService, which Robolectric records instead of running.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertNotNull(serviceIntent);
        assertEquals(ProtocolService.class.getName(), serviceIntent.getComponent().getClassName());
        service = Robolectric.buildService(ProtocolService.class, serviceIntent).create();
        // Lets work posted by the activity and by the service's create() run before the test goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    @After
    public void stopService() {
        // A test may have destroyed the splash already. This keeps teardown from driving its
        // lifecycle a second time.
        if (splash != null && !splash.get().isDestroyed()) {
            splash.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        // ContactCache is a shared instance that outlives the test. Ending it keeps its state out
        // of the next test.
        ContactCache.getInstance(app).end();
    }

    @Test
    public void startWithDisplayOpensMainActivityAfterTwoSeconds() {
        grantStartPermissions(app);
        addPresentationDisplay(app);
        start();

        // 2100 ms is the two-second delay plus 100 ms of slack, so the timed start has surely run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

        Intent main = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("com.garrora.ccing.MainActivity.NEW_START", false));
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void startWithoutDisplayShowsDisplayPanelWhoseSkipOpensMainActivity() {
        grantStartPermissions(app);
        start();

        View panel = splash.get().findViewById(R.id.hdmi_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        splash.get().findViewById(R.id.btn_hdmi_skip).performClick();

        Intent main = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(new ComponentName(app, MainActivity.class), main.getComponent());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void castSettingsOpenInTheSplashTaskWhereFinishActivityReachesThem() {
        grantStartPermissions(app);
        // Registers a target for ACTION_CAST_SETTINGS so the intent resolves.
        ResolveInfo cast = new ResolveInfo();
        cast.activityInfo = new ActivityInfo();
        cast.activityInfo.packageName = "com.android.settings";
        cast.activityInfo.name = "com.android.settings.CastSettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_CAST_SETTINGS), cast);
        start();

        ShadowActivity.IntentForResult settings = shadowOf(splash.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_CAST_SETTINGS, settings.intent.getAction());
        // In a new task the request is answered at once and finishActivity no longer reaches the screen.
        assertEquals(0, settings.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void startWithoutPermissionsOpensPermissionInfoWhoseButtonAsksForThem() {
        // Built with no grants and no launch intent, so it must stop at the permission screen and
        // start no service.
        splash = Robolectric.buildActivity(SplashActivity.class).setup();

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(PermissionInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(null, shadowOf(app).getNextStartedService());

        PermissionInfoActivity info = Robolectric.buildActivity(PermissionInfoActivity.class, next).setup().get();
        info.findViewById(R.id.btn_permission_setting).performClick();
        // Five, the same set grantStartPermissions grants.
        assertEquals(5, shadowOf(info).getLastRequestedPermission().requestedPermissions.length);

        // With every permission granted and the listener enabled as a flattened package/class
        // name, the second click has nothing left to ask, so the screen finishes.
        grantStartPermissions(app);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.garrora.ccing.wireless.launcher.notification.NotificationService");
        info.findViewById(R.id.btn_permission_setting).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void backTwiceClosesTheApp() {
        grantStartPermissions(app);
        start();

        // The first back press only arms the exit. The second one closes.
        splash.get().onBackPressed();
        assertTrue(!splash.get().isFinishing());
        splash.get().onBackPressed();

        assertTrue(splash.get().isFinishing());
        // The destroy broadcast is looked for only after the lifecycle has ended.
        splash.pause().stop().destroy();
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> ProtocolService.ACTION_DESTROY_APPLICATION.equals(intent.getAction())));
    }

    @Test
    public void theExitFromTheDisplayPanelFinishesSplashWithoutSendingItAgain() {
        grantStartPermissions(app);
        start();
        assertEquals(View.VISIBLE, splash.get().findViewById(R.id.hdmi_layout).getVisibility());

        app.sendBroadcast(new Intent(ProtocolService.ACTION_DESTROY_APPLICATION)); // the notification's exit
        // Runs at most 30 tasks. If the splash re-sent the exit broadcast, each receipt would
        // queue more work, and isIdle would then fail instead of the test hanging.
        for (int i = 0; i < 30 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }

        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        assertTrue(splash.get().isFinishing());
        // Exactly one: the test's own broadcast, not echoed back by the splash.
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> ProtocolService.ACTION_DESTROY_APPLICATION.equals(intent.getAction())).count());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
