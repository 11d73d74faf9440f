package com.lorrilia.firmwaresender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garrora.ccing.wireless.launcher.activity.MainActivity;
import com.garrora.ccing.wireless.launcher.settings.CCingSetting;
import com.lorrilia.ponincar.R;
import com.lorrilia.ponincar.box.PoninCarBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/**
 * The two shadows send the app's Bluetooth socket and Wi-Fi P2P calls to the PoninCarBox made in
 * switchOnBox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1600dp-h960dp-land-mdpi",
        shadows = {PoninCarBox.BluetoothSocketShadow.class, PoninCarBox.WifiP2pManagerShadow.class})
public class FirmwareSenderActivityTest {
    private static final String BOX = "PoninCar-7F21";
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private PoninCarBox box;
    private ActivityController<FirmwareSenderActivity> sender;
    private IntentServiceController<FirmwareSendService> service;
    private Thread sending;

    @Before
    public void switchOnBox() throws Exception {
        box = new PoninCarBox(BOX, "00:1A:7D:DA:71:13");
    }

    @After
    public void tearDown() throws Exception {
        if (sender != null) {
            // The screen goes first, while the box is still on, so it is not left running against
            // a box that has been switched off.
            sender.pause().stop().destroy();
        }
        // Closing the box also closes its open TCP links, so a send still running on its own
        // thread fails and ends, and the join below returns.
        box.close();
        if (sending != null) {
            // This is bounded at 10 s so that a stuck send cannot hang the whole run.
            sending.join(10000);
        }
        if (service != null) {
            // The service is destroyed only after its thread has stopped, never while
            // onHandleIntent is still running.
            service.destroy();
        }
        // These are static, so they are cleared here; otherwise the next test would start with
        // this test's file and box name.
        CCingSetting.mFWBinPath = null;
        CCingSetting.bluetoothDeviceName = null;
    }

    private byte[] firmware(int size) {
        byte[] bytes = new byte[size];
        // Seeding with the size makes the same size give the same bytes on every run.
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    private String write(byte[] bytes) throws Exception {
        // TemporaryFolder.newFile throws if the name already exists, so each test can call write
        // only once.
        File file = tmp.newFile("Ponincar-FW-UpdateFile-v.1.2.zip");
        Files.write(file.toPath(), bytes);
        return file.getPath();
    }

    private FirmwareSenderActivity open(String path, String boxName) {
        Intent intent = new Intent(app, FirmwareSenderActivity.class)
                .putExtra(FirmwareSenderActivity.KEY_EXTRA_FW_FILE_PATH, path)
                .putExtra(FirmwareSenderActivity.KEY_EXTRA_DEVICE_NAME, boxName);
        sender = Robolectric.buildActivity(FirmwareSenderActivity.class, intent).setup();
        return sender.get();
    }

    /** Runs the main looper while the SPP handshake and the Wi-Fi P2P connection go on, until the send is asked for. */
    private Intent awaitSendRequest() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            // The SPP answer comes from the box's own threads, so the looper is idled in rounds
            // with real sleeps between them: 500 rounds of 10 ms, at least 5 s.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedService takes the intent off the queue, so a later call returns the
            // next one or null.
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                assertEquals(FirmwareSendService.class.getName(), intent.getComponent().getClassName());
                return intent;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the firmware send was never started");
    }

    /** The send as the IntentService runs it (here on the calling thread), then its broadcasts delivered. */
    private void send(Intent intent) {
        IntentServiceController<FirmwareSendService> controller =
                Robolectric.buildIntentService(FirmwareSendService.class, intent).create();
        // destroy comes after the whole send has finished; the idle below then delivers what the
        // service broadcast.
        controller.handleIntent().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertPanel(FirmwareSenderActivity activity, int shown, int hidden) {
        assertEquals(View.VISIBLE, activity.findViewById(shown).getVisibility());
        assertEquals(View.GONE, activity.findViewById(hidden).getVisibility());
    }

    @Test
    public void updateFromMainScreenSendsTheFileToTheBoxAndShowsComplete() throws Exception {
        byte[] bytes = firmware(100_000);
        CCingSetting.mFWBinPath = write(bytes);
        CCingSetting.bluetoothDeviceName = BOX;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().setFirmwareUpdating(true);
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        // MainActivity is destroyed before the sender is built from the intent it started, so only
        // one screen is alive.
        main.pause().stop().destroy();

        sender = Robolectric.buildActivity(FirmwareSenderActivity.class, opened).setup();
        send(awaitSendRequest());

        assertArrayEquals(bytes, box.nextFile(5000));
        assertPanel(sender.get(), R.id.ccing_firmware_sender_update_complate, R.id.ccing_firmware_sender_update_fail);
    }

    @Test
    public void theCompletePanelStaysWhenTheScreenIsPausedAndResumed() throws Exception {
        FirmwareSenderActivity activity = open(write(firmware(1000)), BOX);
        send(awaitSendRequest());
        sender.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertPanel(activity, R.id.ccing_firmware_sender_update_complate, R.id.ccing_firmware_sender_update_fail);
    }

    @Test
    public void aReadyAnswerInPiecesWithALineEndingStartsTheSendOnceWhole() throws Exception {
        // Only the first piece of the answer is sent; the 300 ms give the app time to read it, and
        // no send may start on a partial answer.
        box.answerWith("RES_FIRMWARE_");
        open(write(firmware(1000)), BOX);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        box.say("UPDATE_READY\r\n");
        awaitSendRequest();
    }

    @Test
    public void missingFileOrBoxClosingTheLinkShowsFail() throws Exception {
        // The path names a file that is never written. The send is still asked for and must end in
        // fail.
        FirmwareSenderActivity activity = open(new File(tmp.getRoot(), "none.zip").getPath(), BOX);
        send(awaitSendRequest());
        assertPanel(activity, R.id.ccing_firmware_sender_update_fail, R.id.ccing_firmware_sender_update_complate);
        sender.pause().stop().destroy();

        // Only 16384 of the 300000 bytes are read before the box closes the link.
        box.dropTransferAfter(16384);
        activity = open(write(firmware(300_000)), BOX);
        send(awaitSendRequest());
        assertPanel(activity, R.id.ccing_firmware_sender_update_fail, R.id.ccing_firmware_sender_update_complate);
    }

    @Test
    public void wifiP2pLinkDroppingDuringTheTransferShowsFail() throws Exception {
        FirmwareSenderActivity activity = open(write(firmware(4_000_000)), BOX); // about 490 chunks, 5 ms apart
        Intent intent = awaitSendRequest();
        service = Robolectric.buildIntentService(FirmwareSendService.class, intent).create();
        // A separate thread leaves this thread free to idle the main looper while the chunks go
        // out.
        sending = new Thread(() -> service.get().onHandleIntent(intent)); // on its own thread, as IntentService does
        sending.start();
        TextView status = (TextView) activity.findViewById(R.id.textview_firmware_update_status);
        String sendingText = activity.getString(R.string.ccing_firmware_sender_file_sending);
        // The loop waits up to 500 rounds of 5 ms for the sending text to appear.
        for (int i = 0; i < 500 && !sendingText.contentEquals(status.getText()); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(sendingText, status.getText().toString());

        // leaveGroup broadcasts a disconnect; the idle below delivers it to the screen.
        box.leaveGroup();
        shadowOf(Looper.getMainLooper()).idle();

        assertPanel(activity, R.id.ccing_firmware_sender_update_fail, R.id.ccing_firmware_sender_update_complate);
    }

    @Test
    public void noBondedBoxOfThatNameStaysPreparing() throws Exception {
        // No bonded device has this name, so the SPP step never starts.
        FirmwareSenderActivity activity = open(write(firmware(1000)), "PoninCar-0000");
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        TextView status = (TextView) activity.findViewById(R.id.textview_firmware_update_status);
        assertEquals(activity.getString(R.string.ccing_firmware_sender_connect_prepairing), status.getText().toString());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
