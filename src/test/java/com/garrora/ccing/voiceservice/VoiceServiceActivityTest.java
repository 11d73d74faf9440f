package com.garrora.ccing.voiceservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.speech.RecognitionListener;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;

import com.android.providers.contacts.ContactsProvider;
import com.garrora.ccing.wireless.launcher.util.MediaPlayerController;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Robolectric tests of the voice screen in a 1600×960 dp landscape mdpi configuration, so the
 * layouts for that configuration are the ones inflated.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1600dp-h960dp-land-mdpi")
public class VoiceServiceActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<VoiceServiceActivity> voice;

    /** The voice classes and the player controller are singletons that keep the first context they are given. */
    private static void forgetSingletons() {
        ReflectionHelpers.setStaticField(VoiceServiceManager.class, "mVoiceServiceManager", null);
        ReflectionHelpers.setStaticField(VoiceAssistant.class, "mInstance", null);
        // This one is assigned directly because the test's package can see it; the others are set
        // through reflection.
        VoiceServiceActionManager.mVoiceServiceActionManager = null;
        ReflectionHelpers.setStaticField(VoiceServicePlayAction.class, "mVoiceServicePlayAction", null);
        ReflectionHelpers.setStaticField(VoiceServiceGoAction.class, "mVoiceServiceGoAction", null);
        ReflectionHelpers.setStaticField(VoiceServiceMakeCall.class, "mVoiceServiceMakeCall", null);
        ReflectionHelpers.setStaticField(VoiceServiceLaunchApplication.class, "mVoiceServiceLaunchApplication", null);
        ReflectionHelpers.setStaticField(MediaPlayerController.class, "mInstance", null);
    }

    @Before
    public void phoneWithRecognizer() {
        // Cleared before each test as well as after, so no instance built with another test's
        // context survives into this one.
        forgetSingletons();
        // Granted before any screen opens; the headset test depends on the screen's Bluetooth
        // calls being allowed.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH);
        // A service must resolve for RecognitionService.SERVICE_INTERFACE or the platform reports
        // recognition as unavailable. The last test removes it by the package name
        // "com.example.speech", so the two must match.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.serviceInfo = new ServiceInfo();
        recognizer.serviceInfo.packageName = "com.example.speech";
        recognizer.serviceInfo.name = "com.example.speech.Recognizer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE),
                recognizer);
    }

    @After
    public void close() {
        if (voice != null) {
            // Destroyed before the singletons are forgotten, so the screen's teardown reaches the
            // instances it was built with.
            voice.pause().stop().destroy();
        }
        forgetSingletons();
    }

    private static void idle() {
        // The main looper is paused under Robolectric; posted work runs only here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen by the explicit intent of the music strip's voice button. */
    private VoiceServiceActivity open() {
        Intent intent = new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setClassName("com.lorrilia.ponincar", "com.garrora.ccing.voiceservice.VoiceServiceActivity");
        // setup() takes the screen through create, start and resume; the idle then runs what those
        // steps posted.
        voice = Robolectric.buildActivity(VoiceServiceActivity.class, intent).setup();
        idle();
        return voice.get();
    }

    /** Presses restart, and the recognizer hears the candidates. */
    private SpeechRecognizer say(VoiceServiceActivity activity, String... candidates) {
        // Restart is clicked before the recognizer is fetched, so the latest one is the one doing
        // this listening.
        activity.findViewById(R.id.restart_voice_service).performClick();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // Ready comes before results, as on a device; the error test shows events before ready are
        // handled differently.
        shadowOf(recognizer).triggerOnReadyForSpeech(new Bundle());
        Bundle results = new Bundle();
        // Candidates keep their order, best first; the first one holding a keyword decides the
        // action.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(candidates)));
        shadowOf(recognizer).triggerOnResults(results);
        idle();
        return recognizer;
    }

    private List<Intent> mediaButtons() {
        // The broadcast record covers the whole test, so later counts include earlier presses.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())).collect(Collectors.toList());
    }

    @Test
    public void restartListensAndAPlaySentencePressesPlayUnlessTheAppIsPlaying() {
        MediaController player = new MediaController(app, new MediaSession(app, "player").getSessionToken());
        shadowOf(player).setPackageName("com.example.music");
        // Paused, so the play sentence has something to start.
        shadowOf(player).setPlaybackState(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PAUSED, 0, 1).build());
        // Registered as an active session so the player controller can find its package.
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(player);
        VoiceServiceActivity activity = open();

        activity.findViewById(R.id.restart_voice_service).performClick();
        Intent listening = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listening.getAction());
        assertEquals(app.getPackageName(), listening.getStringExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE));
        ((RecognitionListener) ReflectionHelpers.getField(VoiceServiceManager.getInstance(activity),
                "mVoiceRecgnition")).onBeginningOfSpeech();
        // The listener is read from the manager by reflection; its start-of-speech callback raises
        // this toast.
        assertEquals("음성 인식을 시작합니다.", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.restart_voice_service).performClick();

        say(activity, "음악 틀어 줘");
        // The number after the arrow is the action index: 1 for play here, 2 for go and 3 for call
        // in the tests below.
        assertEquals("음성 인식 완료 ==> 1", ShadowToast.getTextOfLatestToast());
        List<Intent> keys = mediaButtons();
        // One press is a DOWN and an UP broadcast, both addressed to the session's package.
        assertEquals(2, keys.size());
        KeyEvent down = keys.get(0).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        KeyEvent up = keys.get(1).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        assertEquals("com.example.music", keys.get(0).getPackage());
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, down.getKeyCode());
        assertEquals(KeyEvent.ACTION_DOWN, down.getAction());
        assertEquals(KeyEvent.ACTION_UP, up.getAction());

        shadowOf(player).setPlaybackState(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PLAYING, 0, 1).build());
        // Once the session reports playing, the same sentence sends nothing, so the count stays at
        // 2.
        say(activity, "음악 틀어 줘");
        assertEquals(2, mediaButtons().size());
    }

    @Test
    public void aCallSentenceDialsTheFirstNumberOfTheContactNamedBeforeTheKeyword() {
        ContactsProvider contacts =
                Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // Rows are id, display name and number. The third row repeats id 2 with no name, which
        // gives that contact a second number without adding a second contact. The dial must use
        // the number inserted first.
        String[][] numbers = {{"1", "이수진", "031-222-3333"}, {"2", "박서준", "010-1234-5678"},
                {"2", null, "02-333-4444"}};
        for (String[] row : numbers) {
            if (row[1] != null) {
                ContentValues contact = new ContentValues();
                contact.put("_id", row[0]);
                contact.put("display_name", row[1]);
                app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact);
            }
            ContentValues number = new ContentValues();
            number.put("contact_id", row[0]);
            number.put("mimetype", Phone.CONTENT_ITEM_TYPE);
            // data1 is the column Phone.NUMBER names.
            number.put("data1", row[2]);
            app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, number);
        }
        VoiceServiceActivity activity = open();

        say(activity, "박서준 전화 걸어 줘");
        assertEquals("음성 인식 완료 ==> 3", ShadowToast.getTextOfLatestToast());
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // A dial intent only fills the number into the dialer; no direct call is expected.
        assertEquals("tel:010-1234-5678", dial.getDataString());
        contacts.shutdown();
    }

    @Test
    public void aRunSentenceLaunchesTheAppNamedBeforeTheKeyword() {
        ComponentName melon = new ComponentName("com.iloen.melon", "com.iloen.melon.Main");
        ComponentName navi = new ComponentName("com.locnall.KimGiSa", "com.locnall.KimGiSa.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // nonLocalizedLabel is the label the spoken app name has to match.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(melon).nonLocalizedLabel = "멜론";
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(navi).nonLocalizedLabel = "카카오내비";
        // Both apps carry a launcher filter, so the match must pick by label rather than take the
        // only launchable app.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(melon, launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(navi, launcher);
        VoiceServiceActivity activity = open();

        say(activity, "멜론 실행");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(melon, started.getComponent());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void aGoSentenceOnlyTellsItWasRecognised() {
        VoiceServiceActivity activity = open();

        // Go is recognised as index 2, but it neither starts an activity nor sends media keys.
        say(activity, "집에 가자");
        assertEquals("음성 인식 완료 ==> 2", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, mediaButtons().size());
    }

    @Test
    public void theFirstCandidateWithAKeywordWinsAndNoKeywordDoesNothing() {
        VoiceServiceActivity activity = open();

        // Neither candidate holds a whole keyword. The call word inside "전화번호" is part of a longer
        // word and does not count, so no toast appears.
        say(activity, "안녕하세요", "전화번호 알려 줘");
        assertEquals(0, ShadowToast.shownToastCount());
        // The first candidate's play keyword wins over the call keyword in the second, so no dial
        // starts.
        say(activity, "노래 들려 줘", "홍길동 에게 전화 해");
        assertEquals("음성 인식 완료 ==> 1", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wordsMatchWholeAndTheLastKeywordOfASentenceCounts() {
        VoiceServiceData data = new VoiceServiceData();
        // A keyword inside a longer word does not match, and null input also gives -1.
        assertEquals(-1, data.getAction("재생목록 보여 줘"));
        assertEquals(-1, data.getAction(null));
        // With play and call words both present, the last keyword in the sentence decides.
        assertEquals(VoiceServiceData.VOICE_COMMAND_ACTION_INDEX_MAKE_CALL,
                data.getAction("음악 재생 말고 전화"));
        assertEquals(VoiceServiceData.VOICE_COMMAND_ACTION_INDEX_LAUNCH_APPLICATION, data.getAction("앱 실행"));
    }

    @Test
    public void aRecognitionErrorAfterListeningShowsTheFailureToast() {
        VoiceServiceActivity activity = open();
        activity.findViewById(R.id.restart_voice_service).performClick();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();

        // An error arriving before ready-for-speech shows nothing.
        shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        idle();
        assertEquals(0, ShadowToast.shownToastCount());
        activity.findViewById(R.id.restart_voice_service).performClick();
        // After ready, a failure toasts, and the sentence that follows proves listening still
        // works after it.
        shadowOf(recognizer).triggerOnReadyForSpeech(new Bundle());
        shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        idle();
        assertEquals("음성 인식을 실패하였습니다.", ShadowToast.getTextOfLatestToast());

        say(activity, "음악 틀어 줘");
        assertEquals("음성 인식 완료 ==> 1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aConnectedHeadsetTakesTheMicrophoneWhileTheScreenIsShown() {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        // The headset reports this device as connected; after open, its audio link must be up.
        shadowOf(headset).addConnectedDevice(device);
        // Hands this headset to whoever asks the adapter for the HEADSET profile.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, headset);

        open();
        assertTrue(headset.isAudioConnected(device));
    }

    @Test
    public void withoutARecognizerRestartDoesNothingAndExitCloses() {
        // With no recognition service resolvable, restart must not create a recognizer.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(
                new Intent(RecognitionService.SERVICE_INTERFACE), "com.example.speech");
        VoiceServiceActivity activity = open();

        activity.findViewById(R.id.restart_voice_service).performClick();
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        activity.findViewById(R.id.exit_voice_service).performClick();
        assertTrue(activity.isFinishing());
    }
}
