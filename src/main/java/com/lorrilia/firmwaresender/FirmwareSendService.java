/*
 * Streams one file over a single TCP connection, running each request on the IntentService worker
 * thread. onHandleIntent reads host, port, owner flag and file path from the intent and stores the
 * file in mSendFile. It then either listens for one incoming peer or connects out to the host, and
 * both paths hand the connected socket to sendUpdateFile. The peer receives a 4-byte big-endian
 * length followed by the raw file bytes, while a start action, one progress intent per chunk, then
 * an end or fail action go out as local broadcasts.
 */
package com.lorrilia.firmwaresender;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class FirmwareSendService extends IntentService {

    public static final String ACTION_SEND_FIRMWARE = "com.lorrilia.firmwaresender.SEND_FIRMWARE";
    public static final String EXTRAS_GROUP_OWNER = "owner";
    public static final String EXTRAS_FILE_PATH = "filepath";
    public static final String EXTRAS_GROUP_OWNER_ADDRESS = "host";
    public static final String EXTRAS_GROUP_OWNER_PORT = "port";
    public static final String UPDATE_FILE_START = "firmware.update.start";
    public static final String UPDATE_FILE_END = "firmware.update.end";
    public static final String UPDATE_FILE_FAIL = "firmware.update.fail";
    public static final String UPDATE_FILE_INFO_ACTION = "firmware.update.file.info";
    public static final String UPDATE_FILE_INFO_TOTAL_SIZE_EXTRA = "firmware.update.file.info.totalsize";
    public static final String UPDATE_FILE_INFO_SENDER_SIZE_EXTRA = "firmware.update.file.info.sendersize";

    /**
     * Connect timeout in milliseconds for the client path only; the listening path's accept has no
     * timeout and blocks until a peer arrives.
     */
    private static final int SOCKET_TIMEOUT = 5000;
    private static final String TAG = "Firmware_update";

    /**
     * Set by onHandleIntent before either socket path runs and read by sendUpdateFile; intents are
     * handled one at a time, so each request sets it before use.
     */
    private File mSendFile;

    public FirmwareSendService(String name) {
        super(name);
    }

    public FirmwareSendService() {
        super("FirmwareSendService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        getApplicationContext();
        SmartBoxLog.d(TAG, "onHandleIntent()");
        // Any other action is ignored. The owner flag picks the socket role, so host is used only
        // when the flag is false.
        if (intent != null && intent.getAction().equals(ACTION_SEND_FIRMWARE)) {

            String host = intent.getExtras().getString(EXTRAS_GROUP_OWNER_ADDRESS);
            int port = intent.getExtras().getInt(EXTRAS_GROUP_OWNER_PORT);
            boolean isOwner = intent.getExtras().getBoolean(EXTRAS_GROUP_OWNER);
            String filePath = intent.getExtras().getString(EXTRAS_FILE_PATH);
            mSendFile = new File(filePath);

            SmartBoxLog.i(TAG, "onHandleIntent() owner :: " + isOwner);

            if(isOwner) {
                openServerSocket(port);
            } else {
                openClientSocket(host, port);
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SmartBoxLog.d(TAG, "FirmwareSendService]] onDestroy()");
    }

    /**
     * As group owner, listens on the port, serves exactly one connection, then closes both the
     * accepted socket and the listener. Bind or accept failures broadcast fail here, while
     * transfer errors are handled inside sendUpdateFile.
     */
    private void openServerSocket(int port) {
        SmartBoxLog.d(TAG, "openServerSocket port=" + port);
        Socket socket = null;
        ServerSocket serverSocket = null;
        try {
            serverSocket = new ServerSocket(port);
            socket = serverSocket.accept();
            SmartBoxLog.d(TAG, "openServerSocket accepted=============");
            sendUpdateFile(socket);

        } catch (IOException e) {
            SmartBoxLog.e(TAG, e.getMessage());
            sendUpdateFileStatus(UPDATE_FILE_FAIL);
        }  finally {
            try {
                if (socket != null) {
                    socket.close();
                }
                if (serverSocket != null) {
                    serverSocket.close();
                }
                SmartBoxLog.d(TAG, "openServerSocket finally=============");
            } catch (IOException e) {
                SmartBoxLog.e(TAG, "Finally IOException : " + e.getMessage());
            }
        }
    }

    /**
     * As non-owner, connects to the owner's address; bind(null) picks an ephemeral local port
     * first. A refused connection, or none within SOCKET_TIMEOUT ms, broadcasts fail, and the
     * socket is closed either way.
     */
    private void openClientSocket(String host, int port) {
        SmartBoxLog.d(TAG, "openClientSocket host=" + host + ", port=" + port);
        Socket socket = new Socket();
        try {
            socket.bind(null);
            socket.connect((new InetSocketAddress(host, port)), SOCKET_TIMEOUT);

            sendUpdateFile(socket);
        } catch (IOException e) {
            SmartBoxLog.e(TAG, "Try IOException : " + e.getMessage());
            sendUpdateFileStatus(UPDATE_FILE_FAIL);
        } finally {
            try {
                socket.close();
                SmartBoxLog.d(TAG, "openClientSocket finally=============");
            }catch (IOException e) {
                SmartBoxLog.e(TAG, "Finally IOException : " + e.getMessage());
            }
        }
    }

    /**
     * Encodes an int as 4 bytes, most significant first: offset runs 24, 16, 8, 0 as ix goes 0 to
     * 3. For 1000 (0x000003E8) the result is {0x00, 0x00, 0x03, 0xE8}.
     */
    public static byte[] int2Bytes(int num) {
        byte[] byteNum = new byte[4];
        for (int ix = 0; ix < 4; ++ix) {
            int offset = 32 - (ix + 1) * 8;
            byteNum[ix] = (byte) ((num >>> offset) & 0xff);
        }
        return byteNum;
    }

    /**
     * Start is broadcast before the file is opened, so a missing file yields start then fail.
     * Exceptions are caught here rather than thrown, so the callers' catch blocks see only
     * socket-level errors.
     */
    private void sendUpdateFile(Socket socket) {
        DataInputStream fis = null;
        try {

            SmartBoxLog.w(TAG, "sendUpdateFile >>>>>START>>>>>>>>>> ");
            sendUpdateFileStatus(UPDATE_FILE_START);
            // Taken before reading and cast to int to fit the 4-byte header the receiver reads
            // first.
            int totalOfFileSize = (int) mSendFile.length();
            fis = new DataInputStream(new FileInputStream(mSendFile));
            OutputStream os = socket.getOutputStream();
            DataOutputStream dos = new DataOutputStream(os);
            byte[] buf = new byte[8192];
            int readSize = 0;
            int sentSize = 0;
            byte[] sizeBytes = int2Bytes(totalOfFileSize);
            dos.write(sizeBytes);
            dos.flush();
            SmartBoxLog.w(TAG, "File send start!!   path :: " + mSendFile.getAbsolutePath() + ", size : " + totalOfFileSize);
            // Each read returns up to 8192 bytes and sentSize keeps the running total. A
            // 20000-byte file reads 8192, 8192 and 3616, reporting 8192, 16384 and 20000.
            while ((readSize = fis.read(buf)) != -1) {
                sentSize += readSize;
                dos.write(buf, 0, readSize);
                dos.flush();
                // Pauses 5 ms per chunk, so a 1 MiB file in 128 chunks adds about 640 ms.
                Thread.sleep(5);
                sendUpdateFileInfo(totalOfFileSize, sentSize);
            }
            // Closing the data stream also closes the socket's output stream and, with it, the
            // socket, so the receiver sees end of stream.
            dos.close();
            fis.close();
            os.close();
            SmartBoxLog.w(TAG, "sendUpdateFile >>>>>END>>>>>>>>>> ");
            SmartBoxLog.w(TAG, "File send finish!!   total write :: " + sentSize);

            sendUpdateFileStatus(UPDATE_FILE_END);
        } catch (FileNotFoundException e) {
            SmartBoxLog.e(TAG, "FileNotFoundException :: " + e.getMessage());
            sendUpdateFileStatus(UPDATE_FILE_FAIL);
        } catch (Exception e) {
            SmartBoxLog.e(TAG, "Exception :: " + e.getMessage());
            sendUpdateFileStatus(UPDATE_FILE_FAIL);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                SmartBoxLog.e(TAG, "Finally IOException : " + e.getMessage());
            }
        }
    }

    /**
     * The action alone carries the status; the intent has no extras.
     */
    private void sendUpdateFileStatus(String action) {
        SmartBoxLog.e(TAG, "sendUpdateFileStatus action :: " + action);
        Intent sendIntent = new Intent();
        sendIntent.setAction(action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(sendIntent);
    }

    private void sendUpdateFileInfo(int totalFileSize, int senderFileSize) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(UPDATE_FILE_INFO_ACTION);
        sendIntent.putExtra(UPDATE_FILE_INFO_TOTAL_SIZE_EXTRA, totalFileSize);
        sendIntent.putExtra(UPDATE_FILE_INFO_SENDER_SIZE_EXTRA, senderFileSize);
        LocalBroadcastManager.getInstance(this).sendBroadcast(sendIntent);
    }
}
