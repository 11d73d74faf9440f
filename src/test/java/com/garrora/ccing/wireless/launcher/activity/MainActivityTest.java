package com.garrora.ccing.wireless.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrora.ccing.shareddata.SharedDataManager;
import com.garrora.ccing.view.CompassCircleView;
import com.garrora.ccing.wireless.launcher.manager.SkipState;
import com.garrora.ccing.wireless.launcher.util.DrivingInfoController;
import com.garrora.ccing.wireless.launcher.util.MediaPlayerController;
import com.garrora.ccing.wireless.service.ProtocolService;
import com.lorrilia.ponincar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import kr.go.kma.KmaWeatherServer;

/**
 * Robolectric tests of the launcher's main screen, run against the KmaWeatherServer started for
 * each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1600dp-h960dp-land-mdpi")
public class MainActivityTest {
    /**
     * Latitude then longitude, in the order fix() reads them. The weather answers checked below
     * are for grid cell 98,76, where this point falls.
     */
    private static final double[] BUSAN = {35.1796, 129.075};
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = app.getSystemService(LocationManager.class);
    private KmaWeatherServer kma;
    private ActivityController<MainActivity> main;

    @Before
    public void startWeatherService() throws Exception {
        // Started before the screen opens, so the first weather request finds it.
        kma = KmaWeatherServer.start();
    }

    @After
    public void tearDown() throws Exception {
        // Skipped when a test has already destroyed the screen, because destroying twice would
        // fail.
        if (main != null && !main.get().isDestroyed()) {
            main.pause().stop().destroy();
        }
        kma.stop();
        // Some tests turn skip state on, and it must not leak into the next test.
        SkipState.getInstance().release();
        // Singletons that hold this test's context and system services; the next test has new ones.
        for (Class<?> singleton : new Class<?>[] {DrivingInfoController.class, MediaPlayerController.class}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** The intent SplashActivity starts the main screen with. */
    private Intent fromSplash(boolean skip) {
        return new Intent(app, MainActivity.class).putExtra(SkipState.EXTRA_SKIP_STATE, skip)
                .putExtra(MainActivity.EXTRA_NEW_START, true);
    }

    /**
     * The previous screen is destroyed first, so only one main screen holds listeners and
     * receivers; the caution test starts several in a row.
     */
    private MainActivity start() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        main = Robolectric.buildActivity(MainActivity.class, fromSplash(false)).setup();
        return main.get();
    }

    private View view(int id) {
        return main.get().findViewById(id);
    }

    private String temperature() {
        return ((TextView) view(R.id.main_weather_temperature_speed_comapss)).getText().toString();
    }

    /** The platform's geocoder, here answering one place, and noting whether it was asked on the main thread. */
    @Implements(Geocoder.class)
    public static class ShadowPlaceGeocoder {
        /**
         * Null until asked. It is written on whichever thread asks and read by the test thread,
         * hence volatile. Asserting FALSE, rather than not TRUE, also proves the geocoder was
         * asked.
         */
        static volatile Boolean askedOnMainThread;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            askedOnMainThread = Looper.getMainLooper().isCurrentThread();
            Address address = new Address(Locale.US);
            address.setLocality("Jung-gu");
            address.setAdminArea("Busan");
            return List.of(address);
        }
    }

    /**
     * Speed is in m/s, bearing in degrees and time in ms.
     */
    private static Location fix(double[] place, float speed, float bearing, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(place[0]);
        location.setLongitude(place[1]);
        location.setSpeed(speed);
        location.setBearing(bearing);
        location.setTime(time);
        return location;
    }

    /** Lets the weather threads run in real time while the main looper advances by step each 100 ms. */
    private static void runUntil(BooleanSupplier done, Duration step) throws InterruptedException {
        // Up to 150 rounds of 100 ms, about 15 s of real time, with the looper clock moving by
        // step each round; a 500 ms step advances it up to 75 s. The loop ends early once done
        // holds. It never fails by itself: the assertion that follows does.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(step);
        }
    }

    private List<String> sentActions() {
        return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
    }

    private Intent lastSent(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> action.equals(intent.getAction())).collect(Collectors.toList());
        // Null when nothing with that action was sent; otherwise the latest one.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    private MediaController addMusicSession(String packageName) {
        MediaController controller = new MediaController(app, new MediaSession(app, "music").getSessionToken());
        shadowOf(controller).setPackageName(packageName);
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(controller);
        return controller;
    }

    private ResolveInfo installApp(String packageName) throws Exception {
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, launcher);
        // This ResolveInfo is what the shared-data setters store for shortcuts and auto start.
        return app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_MAIN).setComponent(activity), 0);
    }

    @Test
    public void weatherOfTheCarsGridCellComesFromTheWeatherService() throws Exception {
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                fix(BUSAN, 0, 0, System.currentTimeMillis()));
        start();

        // A zero step runs only work already due; the location is known at start, so no delayed
        // retry is needed.
        runUntil(() -> !temperature().isEmpty(), Duration.ZERO);

        // observations.txt: cell 98,76 overcast, 12.6 degrees
        assertEquals("13\u00B0", temperature());
        assertEquals(R.drawable.ico_weather_cloud,
                shadowOf(view(R.id.main_weather_icon_speed_comapss).getBackground()).getCreatedFromResId());
    }

    @Test
    public void anAnswerSpreadOverLinesIsReadWhole() throws Exception {
        // From here the server answers over several lines. The reading must take them all and
        // still give 13°.
        kma.formatAnswers();
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                fix(BUSAN, 0, 0, System.currentTimeMillis()));
        start();

        runUntil(() -> !temperature().isEmpty(), Duration.ZERO);

        assertEquals("13\u00B0", temperature());
    }

    @Test
    @Config(shadows = ShadowPlaceGeocoder.class)
    public void thePlaceIsLookedUpOffTheMainThreadAndShown() throws Exception {
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                fix(BUSAN, 0, 0, System.currentTimeMillis()));
        start();
        TextView place = (TextView) view(R.id.main_weather_location_speed_comapss);

        // The lookup runs off the main thread, so real time must pass before the text appears.
        runUntil(() -> place.getText().length() > 0, Duration.ZERO);

        assertEquals("Jung-gu, Busan", place.getText().toString());
        assertEquals(Boolean.FALSE, ShadowPlaceGeocoder.askedOnMainThread);
    }

    @Test
    public void withoutLocationTheErrorAnswerIsRetriedFiveTimesThenToasted() throws Exception {
        start();

        // 500 ms steps let the delayed retries come due; the toast follows the fifth retry.
        runUntil(() -> ShadowToast.getLatestToast() != null, Duration.ofMillis(500));

        assertEquals(app.getString(R.string.caution_weather_data_toast), ShadowToast.getTextOfLatestToast());
        assertEquals("", temperature());
    }

    @Test
    public void aFixArrivingAfterTheStartShowsTheWeather() throws Exception {
        start();

        // Delivered to the listeners the screen registered, not through the last known location.
        shadowOf(locationManager).simulateLocation(fix(BUSAN, 0, 0, System.currentTimeMillis()));
        runUntil(() -> !temperature().isEmpty(), Duration.ofMillis(500));

        assertEquals("13\u00B0", temperature());
    }

    @Test
    public void whileTheWeatherServiceIsDownNothingIsShownAndTheNextFixAsksAgain() throws Exception {
        kma.stop();
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                fix(BUSAN, 0, 0, System.currentTimeMillis()));
        start();
        Thread.sleep(1500); // the first try and its two retries are refused
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", temperature());
        // Unlike the case with no location, a refused connection raises no toast.
        assertNull(ShadowToast.getLatestToast());

        // The new server replaces the field so that tearDown stops this one.
        kma = KmaWeatherServer.start();
        // Stamped two minutes after the first fix; this later fix is what makes the screen ask
        // again.
        shadowOf(locationManager).simulateLocation(fix(BUSAN, 0, 0, System.currentTimeMillis() + 120_000));
        runUntil(() -> !temperature().isEmpty(), Duration.ZERO);

        assertEquals("13\u00B0", temperature());
    }

    @Test
    public void aBusyAnswerWithoutBodyLeavesTheWeatherEmptyWithoutACrash() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler android = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e)); // on a device: the app is killed
        try {
            // A 503 status with no body.
            kma.answerStatus(503);
            shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                    fix(BUSAN, 0, 0, System.currentTimeMillis()));
            start();
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(List.of(), crashes);
            assertEquals("", temperature());
        } finally {
            // Restored in finally so later tests keep the runner's handler even when an assertion
            // fails.
            Thread.setDefaultUncaughtExceptionHandler(android);
        }
    }

    @Test
    public void speedAndHeadingFollowTheLocationUpdates() {
        start();
        TextView speed = (TextView) view(R.id.textview_ccing_main_speed_value);

        // From standstill, 3.6 km/h is not a start.
        shadowOf(locationManager).simulateLocation(fix(BUSAN, 1, 45, 1000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", speed.getText().toString());

        // 20 m/s × 3.6 = 72 km/h, in a fix 1000 ms after the first.
        shadowOf(locationManager).simulateLocation(fix(BUSAN, 20, 90, 2000));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("72", speed.getText().toString());
        // The compass takes the bearing exactly, with no tolerance.
        assertEquals(90f, ((CompassCircleView) view(R.id.imageview_ccing_main_compass)).getCurrentAngle(), 0f);
        // Drawing the gauge and compass with the new values must not throw; nothing is asserted
        // about the pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        view(R.id.imageview_ccing_main_speed_guage).draw(canvas);
        view(R.id.imageview_ccing_main_compass).draw(canvas);
    }

    @Test
    public void musicButtonsReachThePlayingSessionAndPlayPauseFollowsItsState() {
        MediaController session = addMusicSession("com.example.music");
        start();

        view(R.id.music_player_play_icon).performClick();
        view(R.id.music_player_next_icon).performClick();
        view(R.id.music_player_previous_icon).performClick();

        List<Intent> buttons = shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())).collect(Collectors.toList());
        int[] keys = {KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS};
        // Three buttons, each a DOWN then UP pair, so keys[i / 2] is the key of pair i / 2 and an
        // even i is the DOWN.
        assertEquals(6, buttons.size());
        for (int i = 0; i < 6; i++) {
            KeyEvent key = buttons.get(i).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            assertEquals("com.example.music", buttons.get(i).getPackage());
            assertEquals(keys[i / 2], key.getKeyCode());
            assertEquals(i % 2 == 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, key.getAction());
        }

        shadowOf(session).executeOnPlaybackStateChanged(
                new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view(R.id.music_player_play_icon).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.music_player_pause_icon).getVisibility());
        view(R.id.music_player_pause_icon).performClick();
        // The pause icon adds one more pair: 6 + 2 = 8.
        assertEquals(8, sentActions().stream().filter(Intent.ACTION_MEDIA_BUTTON::equals).count());

        shadowOf(session).executeOnPlaybackStateChanged(
                new PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 0, 1).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(R.id.music_player_play_icon).getVisibility());
        assertEquals(View.GONE, view(R.id.music_player_pause_icon).getVisibility());
    }

    @Test
    public void aSessionReportingNoPlaybackStateLeavesThePlayButton() {
        MediaController session = addMusicSession("com.example.music");
        start();
        // A null playback state maps to ACTION_NONE, and the play button stays.
        shadowOf(session).executeOnPlaybackStateChanged(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MediaPlayerController.ACTION_NONE, MediaPlayerController.getInstance(app).getPlaybackState());
        assertEquals(View.VISIBLE, view(R.id.music_player_play_icon).getVisibility());
    }

    @Test
    public void withoutSessionPlayGoesToTheSavedMusicAppAndNextPreviousDoNothing() throws Exception {
        start();
        view(R.id.music_player_play_icon).performClick();
        // With no session and no saved music app, play sends nothing.
        assertFalse(sentActions().contains(Intent.ACTION_MEDIA_BUTTON));

        // Shortcut 2 holds the app that play falls back to when no session exists.
        SharedDataManager.getInstance().setShortcutResolveInfo(app, 2, installApp("com.example.player"));
        view(R.id.music_player_play_icon).performClick();
        view(R.id.music_player_next_icon).performClick();
        view(R.id.music_player_previous_icon).performClick();

        Intent up = lastSent(Intent.ACTION_MEDIA_BUTTON);
        assertEquals("com.example.player", up.getPackage());
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                ((KeyEvent) up.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());
        // Only play sends, as one DOWN/UP pair; without a session, next and previous send nothing.
        assertEquals(2, sentActions().stream().filter(Intent.ACTION_MEDIA_BUTTON::equals).count());
    }

    @Test
    public void wallpaperIsTheAlbumArtTheUsersImageOrTheCCingImage() throws Exception {
        Bitmap art = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        MediaController session = addMusicSession("com.example.music");
        shadowOf(session).setMetadata(
                new MediaMetadata.Builder().putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, art).build());
        start();
        ImageView wallpaper = (ImageView) view(R.id.imageview_ccing_main_albumart_bg);
        // The session's bitmap object itself is shown.
        assertSame(art, ((BitmapDrawable) wallpaper.getDrawable()).getBitmap());

        Bitmap next = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // Later metadata carrying only METADATA_KEY_ART replaces it too.
        shadowOf(session).executeOnMetadataChanged(
                new MediaMetadata.Builder().putBitmap(MediaMetadata.METADATA_KEY_ART, next).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(next, ((BitmapDrawable) wallpaper.getDrawable()).getBitmap());

        // A 64×48 JPEG written under the file name WallpaperActivity uses; its width shows this
        // file was the one loaded.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(Environment.getExternalStorageDirectory(), WallpaperActivity.CCING_BACKGROUND_IMAGE_FILE));
        SharedDataManager.getInstance().setWallpaperSetting(app, 1);
        // The setting is read on resume, so pause and resume apply it.
        main.pause().resume();
        assertEquals(64, ((BitmapDrawable) wallpaper.getDrawable()).getBitmap().getWidth());

        SharedDataManager.getInstance().setWallpaperSetting(app, 2);
        main.pause().resume();
        assertEquals(WallpaperActivity.getCCingWallpaperResource(),
                shadowOf(wallpaper.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cautionPopupStaysHiddenForTheDayOnlyWhenTicked() {
        start();
        assertEquals(View.VISIBLE, view(R.id.caution_popup).getVisibility());
        view(R.id.button_caution).performClick();
        // Without the tick, the popup is gone only for this screen; the next start shows it again.
        assertEquals(View.GONE, view(R.id.caution_popup).getVisibility());

        start();
        assertEquals(View.VISIBLE, view(R.id.caution_popup).getVisibility());
        ((CheckBox) view(R.id.checkbox_caution)).setChecked(true);
        view(R.id.button_caution).performClick();
        assertEquals(View.GONE, view(R.id.caution_popup).getVisibility());

        start();
        assertEquals(View.GONE, view(R.id.caution_popup).getVisibility());

        // The stored time is a millisecond count held as a string. Once it is a day old, it no
        // longer hides the popup.
        SharedDataManager.getInstance().setCautionTime(app,
                String.valueOf(System.currentTimeMillis() - Duration.ofDays(1).toMillis()));
        start();
        assertEquals(View.VISIBLE, view(R.id.caution_popup).getVisibility());
    }

    @Test
    public void settingButtonOpensTheSettingsPanelAndBackClosesIt() {
        start();
        view(R.id.imageview_ccing_main_setting_btn).performClick();
        assertEquals(View.VISIBLE, view(R.id.layout_ccing_setting).getVisibility());

        // Back closes the open panel instead of finishing the screen.
        main.get().onBackPressed();

        assertEquals(View.GONE, view(R.id.layout_ccing_setting).getVisibility());
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void startFromSplashTellsTheServiceAndOpensTheAutoStartApp() throws Exception {
        ResolveInfo navi = installApp("com.example.navi");
        SharedDataManager.getInstance().setAutoRunningApplicationResolveInfo(app, navi);
        // Built directly rather than through start(), so that skip state is on.
        main = Robolectric.buildActivity(MainActivity.class, fromSplash(true)).setup();

        assertTrue(SkipState.getInstance().getSkipState());
        assertTrue(lastSent(SkipState.ACTION_SKIP_STATE).getBooleanExtra(SkipState.EXTRA_SKIP_STATE, false));
        assertTrue(sentActions().containsAll(List.of(ProtocolService.ACTION_MAIN_ACTIVITY_CREATED,
                ProtocolService.REQUEST_SMARTVIEW_MAINACTIVITY_PREVENT_ONOFF, ProtocolService.ACTION_SENSOR_LANDSCAPE,
                "START_MONITORING_MUSIC_INFO")));
        Intent mainMenuButton = lastSent(ProtocolService.ACTION_SET_VISIBILITY);
        // 12 and GONE are what this start sends with ACTION_SET_VISIBILITY.
        assertEquals(12, mainMenuButton.getIntExtra("type", -1));
        assertEquals(View.GONE, mainMenuButton.getIntExtra("visible", -1));
        assertEquals(new ComponentName("com.example.navi", "com.example.navi.Main"),
                shadowOf(main.get()).getNextStartedActivity().getComponent());

        // ProtocolService brings the launcher back over the home screen: no new start, skip state off.
        main.pause();
        // Pausing sends VISIBLE for the same type.
        assertEquals(View.VISIBLE, lastSent(ProtocolService.ACTION_SET_VISIBILITY).getIntExtra("visible", -1));
        // An intent without a new start turns skip state off and does not open the auto-start app
        // again.
        main.newIntent(new Intent().setClassName(app, MainActivity.class.getName())
                .putExtra(SkipState.EXTRA_SKIP_STATE, false).putExtra(MainActivity.EXTRA_NEW_START, false)).resume();
        assertFalse(SkipState.getInstance().getSkipState());
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void destroyBroadcastClosesTheMainScreen() {
        start();

        app.sendBroadcast(new Intent(ProtocolService.ACTION_DESTROY_APPLICATION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.get().isFinishing());

        // The broadcast only finishes the screen; the stop of music monitoring is sent once the
        // screen is destroyed. tearDown then skips it.
        main.pause().stop().destroy();
        assertTrue(sentActions().contains("STOP_MONITORING_MUSIC_INFO"));
    }
}
