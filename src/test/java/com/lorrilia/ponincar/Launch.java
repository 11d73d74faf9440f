package com.lorrilia.ponincar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import kr.go.kma.KmaWeatherServer;

import com.android.providers.contacts.ContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android would and writes a PNG of each screen to target/screens/. Not a test. The KMA weather
 * stand-in answers the weather; the car stands in Seoul, then drives at 60 km/h heading east.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1600dp-h960dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File screens = new File("target/screens");
    private int count;

    @Test
    public void launch() throws Exception {
        screens.mkdirs();
        // The server starts before the app does, so the app's first weather request already goes
        // through the proxy to it.
        KmaWeatherServer kma = KmaWeatherServer.start();
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // Speed 0 and bearing 0 at the fixed Seoul point give the first screens a location before
        // the car drives.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(0, 0));
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> splash = open(launcher);
        // SplashActivity asks for PermissionInfoActivity (in onCreate and again in onResume); the user grants there.
        boolean granted = false;
        // The loop drains every activity Splash started. Splash asks twice, so the grant and click
        // happen only once.
        for (Intent next; (next = shadowOf(splash.get()).getNextStartedActivity()) != null; ) {
            Activity permissionInfo = open(next).get();
            if (!granted) {
                userGrantsPermissions();
                permissionInfo.findViewById(R.id.btn_permission_setting).performClick();
                granted = true;
            }
        }
        // Back on SplashActivity, which now starts ProtocolService; Android creates it.
        splash.pause().resume();
        Intent service = shadowOf(app).getNextStartedService();
        // Robolectric only records a started service; it does not create it. The service is built
        // here from the class name in the intent.
        ServiceController<? extends Service> protocol = Robolectric.buildService(
                Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create();
        shadowOf(Looper.getMainLooper()).idle();
        shot(splash.get());
        // Without a car display the display panel shows; the user skips it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent main = shadowOf(splash.get()).getNextStartedActivity();
        if (main == null) {
            splash.get().findViewById(R.id.btn_hdmi_skip).performClick();
            main = shadowOf(splash.get()).getNextStartedActivity();
        }
        Activity activity = open(main).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shot(activity);
        TextView temperature = activity.findViewById(R.id.main_weather_temperature_speed_comapss);
        // The reply comes on the server's thread, so this waits up to 100 rounds of 100 ms (10 s)
        // for the temperature text.
        for (int i = 0; i < 100 && temperature.getText().length() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 60 / 3.6 gives about 16.67 m/s, the speed in m/s that Location uses; a bearing of 90
        // means east.
        shadowOf(locationManager).simulateLocation(location(60 / 3.6f, 90));
        activity.findViewById(R.id.button_caution).performClick();
        shot(activity);
        protocol.destroy();
        kma.stop();
    }

    private static Location location(float speed, float bearing) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(37.5665);
        location.setLongitude(126.978);
        location.setSpeed(speed);
        location.setBearing(bearing);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private ActivityController<? extends Activity> open(Intent intent) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        shot(controller.get());
        return controller;
    }

    private void userGrantsPermissions() {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The value is package/class of the listener, the form Android reads for enabled
        // notification listeners.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.garrora.ccing.wireless.launcher.notification.NotificationService");
    }

    private void shot(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // 1600x960 px matches the w1600dp-h960dp qualifier, because at mdpi 1 dp is 1 px.
        root.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1600, 960);
        Bitmap bitmap = Bitmap.createBitmap(1600, 960, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The two-digit counter keeps the files in the order they were taken, e.g.
        // 03-MainActivity.png.
        File file = new File(screens, String.format("%02d-%s.png", ++count, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Launch: " + file);
    }
}
