package com.garrora.ccing.wireless.launcher.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import com.garrora.ccing.shareddata.SharedDataManager;
import com.garrora.ccing.wireless.launcher.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Sends the broadcasts NotificationService listens for and checks when they start SplashActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ComponentName splashScreen = new ComponentName(app, SplashActivity.class);
    private ServiceController<NotificationService> service;

    @Before
    public void bind() {
        // create() registers the receivers. destroy() removes them, which the last miracast check
        // relies on.
        service = Robolectric.buildService(NotificationService.class).create();
    }

    @After
    public void unbind() {
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * Delivers the broadcast on the main looper and returns the next activity started from the app
     * context, or null if none was started.
     */
    private Intent nextStarted(Intent broadcast) {
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static Intent bluetooth(String action, String address, int state) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        return new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothProfile.EXTRA_STATE, state);
    }

    private static Intent p2p(boolean connected) {
        // Only the connected state differs between the two intents this builds.
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, 13, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        return new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, info);
    }

    @Test
    public void savedCarDisplayConnectingOverBluetoothStartsTheApp() {
        // Only the saved address in the connected state may start the app.
        SharedDataManager.getInstance().setSelectedBTDeviceAddress(app, "00:11:22:33:44:55");
        String input = "android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED";

        Intent splash = nextStarted(bluetooth(input, "00:11:22:33:44:55", BluetoothProfile.STATE_CONNECTED));

        assertEquals(splashScreen, splash.getComponent());
        // The start comes from a service, not an activity, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, splash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertNull(nextStarted(bluetooth(input, "66:77:88:99:AA:BB", BluetoothProfile.STATE_CONNECTED)));
        assertNull(nextStarted(bluetooth(input, "00:11:22:33:44:55", BluetoothProfile.STATE_DISCONNECTED)));
        // The adapter-level action carries its state in EXTRA_CONNECTION_STATE instead of
        // EXTRA_STATE, and it is accepted too.
        Intent adapter = new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"))
                .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_CONNECTED);
        assertEquals(splashScreen, nextStarted(adapter).getComponent());
    }

    @Test
    public void miracastConnectingStartsTheAppWhileItsSettingIsOn() {
        // Auto-start on a miracast connect is on in a fresh store.
        assertEquals(splashScreen, nextStarted(p2p(true)).getComponent());
        assertNull(nextStarted(p2p(false)));

        SharedDataManager.getInstance().setAutoStartPonincarWithMiracastConnectEnable(app, false);
        assertNull(nextStarted(p2p(true)));
        SharedDataManager.getInstance().setAutoStartPonincarWithMiracastConnectEnable(app, true);
        // Once the service is destroyed its receiver is gone, so nothing starts even with the
        // setting back on.
        service.destroy();
        service = null;
        assertNull(nextStarted(p2p(true)));
    }
}
