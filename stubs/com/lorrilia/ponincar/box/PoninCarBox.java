// A stand-in for the car display box ("PoninCar") as the firmware update's peer, used by the tests. It is the box's
// side of the exchange, done for real on this machine: bonded to the phone over Bluetooth, it answers
// REQ_FIRMWARE_UPDATE with RES_FIRMWARE_UPDATE_READY on the RFCOMM socket the app connects (Robolectric's socket
// pipes), then shows up as a Wi-Fi P2P peer and forms a group when the app connects to its address (group owner
// 127.0.0.1), and receives the file on 127.0.0.1:8988 (a 4-byte big-endian length, then the bytes), keeping what
// came. Register both nested shadows with @Config(shadows = ...).
package com.lorrilia.ponincar.box;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.ActionListener;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class PoninCarBox implements Closeable {
    public static final int PORT = 8988;
    private static final String REQUEST = "REQ_FIRMWARE_UPDATE";
    private static final String READY = "RES_FIRMWARE_UPDATE_READY";

    /** The box that is switched on (one at a time), found by the shadows below. */
    private static volatile PoninCarBox on;

    private final BluetoothDevice device;
    private final String name;
    private final String p2pAddress;
    private final ServerSocket server;
    private final BlockingQueue<byte[]> files = new LinkedBlockingQueue<>();
    private final CountDownLatch off = new CountDownLatch(1);
    private final Set<Socket> links = new HashSet<>();
    private volatile boolean p2pOn;
    private volatile int dropAfter = -1;
    private volatile String answer = READY;
    private volatile OutputStream sppOut;
    private Channel group;

    /** Switches the box on: bonded to the phone as {@code name} with the given Bluetooth address, listening on 8988. */
    public PoninCarBox(String name, String btAddress) throws IOException {
        this.name = name;
        this.p2pAddress = "02" + btAddress.substring(2).toLowerCase();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = ShadowBluetoothDevice.newInstance(btAddress);
        shadowOf(device).setName(name);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
        Thread receiver = new Thread(this::receive, "PoninCarBox-tcp");
        receiver.setDaemon(true);
        receiver.start();
        on = this;
    }

    /** From now on the box closes the TCP link once it has read this many bytes of a file. */
    public void dropTransferAfter(int bytes) {
        dropAfter = bytes;
    }

    /** From now on the box answers the request with this (READY, or its first piece) instead of READY. */
    public void answerWith(String text) {
        answer = text;
    }

    /** The box writes more on the open SPP link (the rest of a piecewise answer). */
    public void say(String text) throws IOException {
        sppOut.write(text.getBytes(StandardCharsets.US_ASCII));
        sppOut.flush();
    }

    /** The next file that came over TCP (all of it, or what came before the link closed), or null after the wait. */
    public byte[] nextFile(long timeoutMillis) throws InterruptedException {
        return files.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /** The box leaves the Wi-Fi P2P group: the phone's framework reports the link as disconnected. */
    public void leaveGroup() {
        p2pOn = false;
        if (group != null) {
            WifiP2pManager manager = RuntimeEnvironment.getApplication().getSystemService(WifiP2pManager.class);
            ((ShadowWifiP2pManager) Shadow.extract(manager)).setConnectionInfo(group, new WifiP2pInfo());
            group = null;
        }
        broadcastConnection(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
    }

    /** Switches the box off: the SPP stream ends, the TCP port closes. */
    @Override
    public void close() throws IOException {
        if (on == this) {
            on = null;
        }
        off.countDown();
        server.close();
        synchronized (links) {
            for (Socket link : links) {
                link.close();
            }
        }
    }

    private void serveSpp(ShadowBluetoothSocket socket) {
        Thread spp = new Thread(() -> {
            InputStream in = socket.getOutputStreamSink();
            OutputStream out = socket.getInputStreamFeeder();
            try {
                StringBuilder got = new StringBuilder();
                byte[] buf = new byte[64];
                while (got.indexOf(REQUEST) < 0) {
                    int n = in.read(buf);
                    if (n < 0) {
                        return;
                    }
                    got.append(new String(buf, 0, n, StandardCharsets.US_ASCII));
                }
                p2pOn = true;
                sppOut = out;
                out.write(answer.getBytes(StandardCharsets.US_ASCII));
                out.flush();
                off.await(); // the link stays open (and this writer alive) until the box is switched off
                out.close();
            } catch (IOException | InterruptedException e) {
                // the phone closed its side
            }
        }, "PoninCarBox-spp");
        spp.setDaemon(true);
        spp.start();
    }

    private void receive() {
        while (!server.isClosed()) {
            try (Socket link = server.accept()) {
                synchronized (links) {
                    links.add(link);
                }
                DataInputStream in = new DataInputStream(link.getInputStream());
                ByteArrayOutputStream got = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                try {
                    int length = in.readInt();
                    while (got.size() < length && (dropAfter < 0 || got.size() < dropAfter)) {
                        int n = in.read(buf, 0, Math.min(buf.length, length - got.size()));
                        if (n < 0) {
                            break;
                        }
                        got.write(buf, 0, n);
                    }
                } catch (EOFException | java.net.SocketException e) {
                    // the link ended before the file did
                }
                files.add(got.toByteArray());
                synchronized (links) {
                    links.remove(link);
                }
            } catch (IOException e) {
                // the box was switched off
            }
        }
    }

    private static void broadcastConnection(NetworkInfo.DetailedState detail, NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI_P2P, 0, true, state);
        // Only EXTRA_NETWORK_INFO is put here. Android's connection broadcast also carries
        // EXTRA_WIFI_P2P_INFO and EXTRA_WIFI_P2P_GROUP, which a receiver gets as null here.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, info));
    }

    /** The RFCOMM socket: when the phone connects to the box's address, the box serves its end of it. */
    @Implements(BluetoothSocket.class)
    public static class BluetoothSocketShadow extends ShadowBluetoothSocket {
        @RealObject private BluetoothSocket socket;

        @Implementation
        protected void connect() throws IOException {
            super.connect();
            PoninCarBox box = on;
            if (box != null && box.device.equals(socket.getRemoteDevice())) {
                box.serveSpp(this);
            }
        }
    }

    /**
     * The phone's Wi-Fi P2P framework with the box in range: Robolectric's manager plus discovery (finds the box once
     * it has said READY), the peer list, and a group formed with the box when the app connects to its address.
     */
    @Implements(WifiP2pManager.class)
    public static class WifiP2pManagerShadow extends ShadowWifiP2pManager {
        private final Handler main = new Handler(Looper.getMainLooper());

        private void succeed(ActionListener listener) {
            if (listener != null) {
                main.post(listener::onSuccess);
            }
        }

        @Implementation
        protected void discoverPeers(Channel c, ActionListener listener) {
            // This always succeeds and never searches. The real manager can call onFailure with a
            // reason such as BUSY.
            succeed(listener);
            PoninCarBox box = on;
            if (box != null && box.p2pOn) {
                RuntimeEnvironment.getApplication().sendBroadcast(
                        new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
            }
        }

        @Implementation
        protected void stopPeerDiscovery(Channel c, ActionListener listener) {
            succeed(listener);
        }

        @Implementation
        protected void cancelConnect(Channel c, ActionListener listener) {
            // This only reports success and does not undo a group that connect formed here.
            succeed(listener);
        }

        @Implementation
        protected void requestPeers(Channel c, WifiP2pManager.PeerListListener listener) {
            ArrayList<WifiP2pDevice> peers = new ArrayList<>();
            PoninCarBox box = on;
            if (box != null && box.p2pOn) {
                WifiP2pDevice peer = new WifiP2pDevice();
                peer.deviceName = box.name;
                peer.deviceAddress = box.p2pAddress;
                peer.status = box.group != null ? WifiP2pDevice.CONNECTED : WifiP2pDevice.AVAILABLE;
                peers.add(peer);
            }
            WifiP2pDeviceList list = new WifiP2pDeviceList(peers);
            main.post(() -> listener.onPeersAvailable(list));
        }

        @Implementation
        protected void removeGroup(Channel c, ActionListener listener) {
            super.removeGroup(c, listener);
            PoninCarBox box = on;
            if (box != null && box.group == c) {
                box.group = null;
                setConnectionInfo(c, new WifiP2pInfo());
            }
        }

        @Implementation
        protected void connect(Channel c, WifiP2pConfig config, ActionListener listener) {
            super.connect(c, config, listener);
            PoninCarBox box = on;
            // The group forms at once, with no negotiation. Android reports a group only after
            // negotiation with the peer, and it can fail.
            if (box != null && box.p2pOn && box.p2pAddress.equals(config.deviceAddress)) {
                WifiP2pInfo info = new WifiP2pInfo();
                info.groupFormed = true;
                info.isGroupOwner = false;
                try {
                    info.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                box.group = c;
                setConnectionInfo(c, info);
                main.post(() -> broadcastConnection(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED));
            }
        }
    }
}
