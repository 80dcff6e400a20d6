package com.belnonex.pfu.mobile.device;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Device control: talks to the scanner that the parent PFUSSDevice names, on behalf of
 * PFUSSDevice and PFUSSDeviceManager.
 * <p>
 * Every request of the parent is accepted at once and done on the worker thread of this object,
 * one after the other; the results reach the app as the local broadcasts of SSNotification (and
 * the Pfu* actions for connect and disconnect), and the status through parent.UpdateCurrentStatus.
 * <p>
 * Wire format (the codes and answer sizes are SSDef's; the framing is this class's):
 * <ul>
 * <li>All integers are big endian, as in DeviceFinder's packets. The APP_SFC_* structures are
 * packed field by field in declaration order, with the sizes their comments give; ints take 4
 * bytes, shorts 2.</li>
 * <li>Request: int length, int command, int param, payload. Answer: int length, int command,
 * int status, data. The length counts the bytes after it; the data has the SSDef answer size.</li>
 * <li>AI channel: TCP to HostInfo IP and port1, opened by StartConnectDevice and kept until the
 * release. CMD_RESERVE comes first; a connection without the reservation may only read the
 * hardware status and the scanner info (getScannerInfoUnoccupied uses a short one). Status 0,
 * or the AI status of SSResult: -1 parameter, -2 no password, -3 wrong password, -4 reserved by
 * another host (or not reserved), -5 IF version.</li>
 * <li>SI channel: TCP to HostInfo IP and port2, one connection per scan batch: CMD_SET_JOB, then
 * CMD_READ page by page until the status is CHECK CONDITION (2) with the REQUEST SENSE data;
 * its EOM bit means that no paper is left.</li>
 * <li>Trigger channel: the scanner connects to the trigger port named in the reservation and
 * sends SIZE_OF_TRIGGER_NOTIFY bytes per notice: int TRIGGER_COMMAND_*, int sequence id,
 * 4 sensor bytes, zeros.</li>
 * </ul>
 * Commands, payload and answer data:
 * <ul>
 * <li>CMD_RESERVE: 48-byte password (SSUtility.getEncryptionBytesFromString, zeros if none),
 * short host type, short IF version, int trigger port, 32-byte phone id, 64-byte phone name;
 * answer 0x14: 4-char firmware, byte Wi-Fi mode, byte Wi-Fi status, byte battery status
 * (HostInfo.DEVICE_*), byte battery level, byte region code.</li>
 * <li>CMD_RELEASE, param RELEASE_SCANNER_MODE_*. CMD_GET_DEV_INFO: answer 0x70, 64-byte device
 * name and 48-byte password as CMD_RESERVE sends it. CMD_SET_DEV_INFO: the same 112 bytes.</li>
 * <li>CMD_GET_WIFI_STATUS: answer 0x20, int WIFI_STATUS_*, int Wi-Fi mode.</li>
 * <li>CMD_XFER_DATA, param XFER_DATA_STATUS_* flags (none drops what the scanner holds),
 * firmware block: answer 0x20, int result, int bytes held. CMD_FIRM_UPDATE, param total size:
 * answer 0x20, int result, 4-char new firmware; the scanner restarts and ends the reservation.
 * CMD_DATA_DOWNLOAD, param cloud type, URL text (empty cancels): answer 0x20, int result.
 * CMD_GET_DOWNLOAD_STATUS: answer 0x20, ints downloaded, total, status (0 running, 1 done,
 * -1 failed).</li>
 * <li>CMD_SET_START_MODE, param mode (-9999 only reads): answer 0x1c, int result (0 or
 * APP_SET_START_MODE_FAIL_*), int mode.</li>
 * <li>CMD_CODE_PROFILE_INFO: JSON with the SET_PROFILE_INFO keys; answer 0x24, int result (0 or
 * APP_SET_PROF_INFO_ERR_*).</li>
 * <li>CMD_GET_CONSUMABLES: answer 0x20, ints total pages, brake roller, pick roller.
 * CMD_GET_HARDWARE_STATUS: answer 0x2F, see parseHardStatus. CMD_GET_SCANNER_INFO, param
 * GETSCANNERINFO_OPERMODE_*: answer SSScannerFirmVerInfo (0x40) or SSScannerNumberInfo (0x0C)
 * in field order. CMD_SET_BATTERY_SAVE_MODE and CMD_SET_POWEROFF_TIME: int time (-9999 only
 * reads); answer 4, int time now.</li>
 * <li>CMD_WIFI_CMD, param APP_SCT_OPE_CODE_*, data of up to 0x1000 bytes: answer a 0x14 head
 * (int operation, int SSDeviceWifiError code, int data length, int EXEC_CMD result, int 0) and
 * the data. Operations used: GET_WLAN_AP_LIST (APLIST), GET_PROFILE_LIST (PROFILE_LIST),
 * REGISTER_PROFILE_FOR_MOBILE (PROFILE_INFO), SET_PROFILE_LIST (PROFILE_LIST),
 * GET_PROFILE_DNS_PROXY (int profile number, 1-based, to PROFILE_DNS_PROXY),
 * SET_PROFILE_DNS_PROXY (PROFILE_DNS_PROXY), GET_PROXY_INFO / SET_PROXY_INFO (PROXYINF3) and
 * EXEC_CMD: text "name\nkey=value\n..." to the execCmdRet text; the names are those of the
 * execText calls below.</li>
 * <li>SI: CMD_SET_JOB, 8 bytes: byte face, byte colour mode, byte quality, byte multi-feed,
 * short paper size, short 0; answer 8, int job id, int 0. CMD_READ: answer int front length,
 * front JPEG, int back length, back JPEG. A double feed (multi-feed detection asked) answers
 * CHECK CONDITION with the sense code (byte 12) PAPER_NUM_ERR, the sense data followed by the
 * double-fed page as above.</li>
 * </ul>
 * Secrets travel as SSUtility.svEncryption digits with shift 11: Wi-Fi keys and passwords with
 * the key SSDeviceWifiConnectedNetworkInfo decrypts with, proxy passwords with the one of
 * SSDeviceNetworkDetailsInfo and SSDeviceNetworkProxyInfo, cloud passwords with
 * SCANSNAP_IX1300_ENCRYPTION_KEY_CODE.
 */
class SSDevCtl {

    /** The app's trigger server listens on REV_TRIGGER_PORT + 1 (SSEE_REV_TRIGGER_PORT + 1). */
    static int REV_TRIGGER_PORT = 55264;
    static int SSEE_REV_TRIGGER_PORT = 55294;

    /** Set by DeviceFinder when the keep-alive gets no answer; ends a running scan. */
    static volatile boolean scan_interrupt = false;

    /** True while a scan batch is read. */
    volatile boolean m_bScanProcessing = false;

    /** commands of this class's framing beside SSDef's (see the class comment) */
    private static final int CMD_GET_CONSUMABLES = 0x20;
    private static final int CMD_GET_HARDWARE_STATUS = 0x21;
    private static final int CMD_GET_SCANNER_INFO = 0x22;
    private static final int CMD_SET_BATTERY_SAVE_MODE = 0x23;
    private static final int CMD_SET_POWEROFF_TIME = 0x24;
    private static final int CMD_WIFI_CMD = 0x40;
    private static final int CMD_SET_JOB = 0x70;
    private static final int CMD_READ = 0x71;

    private static final String TAG = "";
    private static final String ACTION_DID_CONNECT = "com.belnonex.pfu.mobile.device.notify.PfuDeviceDidConnect.msg";
    private static final String ACTION_DID_DISCONNECT = "com.belnonex.pfu.mobile.device.notify.PfuDeviceDidDisconnect.msg";
    private static final String ACTION_FAIL_TO_CONNECT = "com.belnonex.pfu.mobile.device.notify.PfuDeviceFailToConnect.msg";
    private static final String EXTRA_FAIL_TO_CONNECT = "com.belnonex.pfu.mobile.device.notify.PfuDeviceFailToConnect.data";
    private static final String WIFI_KEY = "YOUR_WIFI_DECRYPTION_KEY";
    private static final String PROXY_KEY = "PLACEHOLDER_DECRYPTION_KEY";
    private static final int INVALID = SSDeviceInfo.INVALID_VALUE;
    private static final int MAX_ANSWER = 16 * 1024 * 1024;
    private static final int RELEASE_TIME_OUT = 3000;
    private static final int DOWNLOAD_POLL = 500;

    private static Context m_appContext = null;
    private final PFULog myLog = PFULog.getInstance();

    private volatile PFUSSDevice m_parent = null;
    /** the device that holds the reservation; setParent may name another one meanwhile */
    private volatile PFUSSDevice m_connectedParent = null;
    private int m_nHostType = 0;
    private int m_nTriggerPort = 0;
    private String m_strMapleSsid = null;

    /** reserved AI connection and the trigger server that belongs to it */
    private volatile Socket m_aiSocket = null;
    private DataInputStream m_aiIn = null;
    private DataOutputStream m_aiOut = null;
    private volatile boolean m_bReserved = false;
    private volatile ServerSocket m_triggerServer = null;
    /** the scanner's link to the trigger server, closed with it */
    private volatile Socket m_triggerSocket = null;

    private final ExecutorService m_worker = Executors.newSingleThreadExecutor(r -> daemon(r, "SSDevCtl"));
    /** keep-alive start and stop may wait for DeviceFinder's keep-alive thread, so they run here */
    private final ExecutorService m_keepAliveWorker = Executors.newSingleThreadExecutor(r -> daemon(r, "SSDevCtlKeepAlive"));

    private volatile boolean m_bFirmCancel = false;
    private volatile boolean m_bScanCanceled = false;
    private volatile Socket m_siSocket = null;
    private int m_nPageCount = 0;
    private String m_strFileBase = null;
    private String m_strPdfPath = null;
    private PDFCreater m_pdf = null;
    private String[] m_lastPage = null;
    /** the last page is a double-fed one, kept out of the PDF until the scan goes on or the session ends */
    private boolean m_bMultifeedHeld = false;

    SSDevCtl() {
    }

    static void setContext(Context context) {
        m_appContext = context;
    }

    void setTriggerPort(int port) {
        m_nTriggerPort = port;
    }

    /** Sockets go through the Wi-Fi network with this SSID while it is set. */
    void setMapleNetworkSsid(String ssid) {
        m_strMapleSsid = ssid;
    }

    void setParent(PFUSSDevice parent) {
        m_parent = parent;
    }

    void setHostType(int hostType) {
        m_nHostType = hostType;
    }

    /** The parent's host, never null. */
    HostInfo getTargetHostInfo() {
        PFUSSDevice parent = m_parent;
        if (parent == null || parent.getHostInfo() == null) {
            return new HostInfo();
        }
        return parent.getHostInfo();
    }

    boolean isReserved() {
        return m_bReserved;
    }

    ///////////////////////////////////////////////////////////////////////////
    // connection

    /**
     * Starts reserving the parent's scanner; false if it cannot start. The result is
     * PfuDeviceDidConnect or PfuDeviceFailToConnect.
     */
    boolean StartConnectDevice() {
        final PFUSSDevice parent = m_parent;
        if (parent == null || parent.getHostInfo() == null) {
            return false;
        }
        parent.UpdateCurrentStatus(4098);
        boolean posted = post(() -> doConnect(parent));
        if (!posted) {
            parent.UpdateCurrentStatus(4097);
        }
        return posted;
    }

    private void doConnect(PFUSSDevice parent) {
        myLog.addLog(TAG, "Connect : Begin", 2);
        if (m_bReserved) {
            PFUSSDevice old = m_connectedParent;
            closeConnection(true);
            if (old != parent) {
                finishDisconnect(old);
            }
        }
        HostInfo host = parent.getHostInfo();
        int error = SSDeviceConnectionError.BAD_NETWORK_CONNECTION;
        try {
            ServerSocket trigger = openTriggerServer();
            openAiConnection(host);
            ByteBuffer req = ByteBuffer.allocate(SSDef.SIZE_OF_PSW_BYTES + 8 + 32 + SSDef.SIZE_OF_DEV_NAME_BYTES);
            byte[] psw = SSUtility.getEncryptionBytesFromString(parent.getPassword());
            req.put(psw != null ? psw : new byte[SSDef.SIZE_OF_PSW_BYTES]);
            req.putShort((short) m_nHostType);
            req.putShort((short) parent.getIFVersion());
            req.putInt(trigger.getLocalPort());
            req.put(fixed(PFUSSDeviceManager.getDeviceManager().getMobileMacAddress(), 32));
            req.put(fixed(phoneName(), SSDef.SIZE_OF_DEV_NAME_BYTES));
            Answer ans = command(SSDef.CMD_RESERVE, 0, req.array(), SSDef.SIZE_OF_RESERVE_REQ_ANSWER);
            if (ans.status == SSResult.STATUS_OK) {
                m_bReserved = true;
                m_connectedParent = parent;
                ByteBuffer b = ans.buf();
                byte[] firm = new byte[4];
                b.get(firm);
                host.setRevision(text(firm));
                host.setDeviceWifiMode(b.get());
                host.setWifiStatus(b.get());
                host.setBatteryStatus(b.get() & 0xFF);
                host.setBatteryLevel(b.get() & 0xFF);
                host.setRegionCode(b.get());
                host.setHostUsing(phoneName());
                parent.UpdateCurrentStatus(4099);
                final PFUSSDeviceManager manager = PFUSSDeviceManager.getDeviceManager();
                manager.setConnectedDevice(parent);
                m_keepAliveWorker.execute(() -> manager.startKeepAliveCommand(host));
                sendNotify(ACTION_DID_CONNECT, null, null);
                myLog.addLog(TAG, "Connect : End", 2);
                return;
            }
            if (ans.status == SSResult.STATUS_AI_PASSWORD_NG || ans.status == SSResult.STATUS_AI_PASSWORD_AVAIL_NG) {
                error = SSDeviceConnectionError.WRONG_PASSWORD;
            } else if (ans.status == SSResult.STATUS_AI_USED_BY_OTHER) {
                error = SSDeviceConnectionError.DEVICE_USED;
            } else {
                error = SSDeviceConnectionError.UNEXPECTED_SW_ERROR;
            }
            myLog.addLog(TAG, "Reserve refused : " + ans.status, 1);
        } catch (IOException | RuntimeException e) {
            myLog.printExceptionLog(e, 1);
        }
        closeConnection(false);
        parent.UpdateCurrentStatus(4097);
        sendNotify(ACTION_FAIL_TO_CONNECT, EXTRA_FAIL_TO_CONNECT, new SSDeviceConnectionError(error));
    }

    /** Releases the scanner; the result is PfuDeviceDidDisconnect with status 4097. */
    boolean doDisConnectDevice() {
        final PFUSSDevice parent = m_connectedParent != null ? m_connectedParent : m_parent;
        return post(() -> {
            closeConnection(true);
            finishDisconnect(parent);
        });
    }

    /** The connection ended without a release: the scanner is gone or restarted. */
    private void connectionLost(PFUSSDevice parent) {
        closeConnection(false);
        finishDisconnect(parent);
    }

    private void finishDisconnect(PFUSSDevice parent) {
        if (parent != null) {
            parent.UpdateCurrentStatus(4097);
        }
        final PFUSSDeviceManager manager = PFUSSDeviceManager.getDeviceManager();
        if (manager.getConnectedDevice() == parent) {
            manager.setConnectedDevice(null);
        }
        m_keepAliveWorker.execute(manager::stopKeepAliveCommand);
        sendNotify(ACTION_DID_DISCONNECT, null, null);
    }

    /** Closes the AI connection, sending CMD_RELEASE first if asked, and the trigger server. */
    private void closeConnection(boolean release) {
        Socket ai = m_aiSocket;
        if (release && ai != null && m_bReserved) {
            try {
                ai.setSoTimeout(RELEASE_TIME_OUT);
                command(SSDef.CMD_RELEASE, SSDef.RELEASE_SCANNER_MODE_NORMAL, null, 0);
            } catch (IOException e) {
                myLog.addLog(TAG, "Release failed", 2);
            }
        }
        m_bReserved = false;
        m_connectedParent = null;
        m_aiSocket = null;
        closeQuietly(ai);
        closeQuietly(m_siSocket);
        closeQuietly(m_triggerServer);
        m_triggerServer = null;
        closeQuietly(m_triggerSocket);
    }

    private void openAiConnection(HostInfo host) throws IOException {
        Socket s = openSocket(host.getIPAddress(), host.getPort1(), SSDef.AI_TIME_OUT);
        m_aiSocket = s;
        m_aiIn = new DataInputStream(s.getInputStream());
        m_aiOut = new DataOutputStream(s.getOutputStream());
    }

    private Socket openSocket(String ip, int port, int timeout) throws IOException {
        Socket s = new Socket();
        bindToMapleNetwork(s);
        s.connect(new InetSocketAddress(ip, port), SSDef.AI_TIME_OUT);
        s.setSoTimeout(timeout);
        s.setTcpNoDelay(true);
        return s;
    }

    private void bindToMapleNetwork(Socket s) {
        if (m_strMapleSsid == null || m_appContext == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) m_appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return;
        }
        for (Network network : cm.getAllNetworks()) {
            NetworkInfo info = cm.getNetworkInfo(network);
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI
                    && ("\"" + m_strMapleSsid + "\"").equals(info.getExtraInfo())) {
                try {
                    network.bindSocket(s);
                } catch (IOException e) {
                    myLog.printExceptionLog(e, 2);
                }
                return;
            }
        }
    }

    /** Listens for the scanner's notices; port m_nTriggerPort, or any free one if it is busy. */
    private ServerSocket openTriggerServer() throws IOException {
        closeQuietly(m_triggerServer);
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        try {
            server.bind(new InetSocketAddress(m_nTriggerPort));
        } catch (IOException e) {
            server.bind(new InetSocketAddress(0));
        }
        m_triggerServer = server;
        daemon(() -> receiveTriggers(server), "SSDevCtlTrigger").start();
        return server;
    }

    private void receiveTriggers(ServerSocket server) {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                m_triggerSocket = s;
                if (server.isClosed()) {
                    break;
                }
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] notice = new byte[SSDef.SIZE_OF_TRIGGER_NOTIFY];
                while (true) {
                    in.readFully(notice);
                    ByteBuffer b = ByteBuffer.wrap(notice);
                    SSTriggerInfo info = new SSTriggerInfo();
                    info.m_nCmd = b.getInt();
                    info.m_nSequenceID = b.getInt();
                    b.get(info.m_nSensor);
                    onTrigger(server, info);
                }
            } catch (IOException e) {
                // the scanner closed the link, or the server was closed
            }
            if (!server.isClosed()) {
                onTriggerLost(server);
            }
        }
    }

    private void onTrigger(ServerSocket server, SSTriggerInfo info) {
        myLog.addLog(TAG, "Trigger : " + info.m_nCmd, 2);
        switch (info.m_nCmd) {
            case SSDef.TRIGGER_COMMAND_SCAN_PAPER:
                sendNotify(SSNotification.ACTION_SS_DEVICE_DID_PRESS_SCAN_BUTTON, null, null);
                break;
            case SSDef.TRIGGER_COMMAND_RELEASE_SCANNER_BATTERY_SAVE_MODE:
                sendNotify(SSNotification.ACTION_SS_DEVICE_DID_POWER_OFF, null, null);
                onTriggerLost(server);
                break;
            case SSDef.TRIGGER_COMMAND_RELEASE_SCANNER_NORMAL:
            case SSDef.TRIGGER_COMMAND_RELEASE_SCANNER_ENFORCE:
                onTriggerLost(server);
                break;
            default:
                break;
        }
    }

    /** The scanner ended the reservation that this trigger server belongs to. */
    private void onTriggerLost(final ServerSocket server) {
        if (server == m_triggerServer) {
            scan_interrupt = true;
        }
        post(() -> {
            if (server == m_triggerServer && m_bReserved) {
                connectionLost(m_connectedParent);
            }
        });
    }

    private String phoneName() {
        LocalHostInfo local = LocalHostInfo.getInstance(m_appContext);
        if (local != null && local.getHostName() != null) {
            return local.getHostName();
        }
        return Build.MANUFACTURER + " - " + Build.MODEL;
    }

    ///////////////////////////////////////////////////////////////////////////
    // requests

    /** One request of the connected scanner, run by startOperation on the worker. */
    private abstract class Operation {
        final String m_action;
        final String m_key;
        final int m_busyStatus;
        /** the scanner restarts after this request, which ends the connection */
        boolean m_bRestart = false;

        Operation(String action, String key, int busyStatus) {
            m_action = action;
            m_key = key;
            m_busyStatus = busyStatus;
        }

        /** Does the request; returns the extra of m_action (null sends nothing). */
        abstract Serializable run(PFUSSDevice parent) throws IOException;

        /** The extra when the request could not be done. */
        Serializable failed(int wifiError) {
            return new SSDeviceWifiError(wifiError);
        }
    }

    /**
     * Queues op for the reserved scanner: the parent shows m_busyStatus from now on and 4099
     * after; an I/O failure reports APP_SCT_RET_BAD_NETWORK_CONNECTION and ends the connection.
     */
    private int startOperation(final Operation op) {
        final PFUSSDevice parent = m_connectedParent;
        final Socket connection = m_aiSocket;
        if (!m_bReserved || parent == null) {
            return 40963;
        }
        if (op.m_busyStatus != 0) {
            parent.UpdateCurrentStatus(op.m_busyStatus);
        }
        boolean posted = post(() -> {
            Serializable result;
            boolean lost = false;
            if (!m_bReserved || connection != m_aiSocket) {
                result = op.failed(SSDeviceWifiError.APP_SCT_RET_DISCONNECTED);
            } else {
                try {
                    result = op.run(parent);
                } catch (IOException | RuntimeException e) {
                    myLog.printExceptionLog(e, 1);
                    result = op.failed(SSDeviceWifiError.APP_SCT_RET_BAD_NETWORK_CONNECTION);
                    lost = true;
                }
                if (lost || op.m_bRestart) {
                    closeConnection(false);
                    parent.UpdateCurrentStatus(4097);
                } else if (op.m_busyStatus != 0) {
                    parent.UpdateCurrentStatus(4099);
                }
            }
            if (result != null) {
                sendNotify(op.m_action, op.m_key, result);
            }
            if (lost || op.m_bRestart) {
                finishDisconnect(parent);
            }
        });
        if (!posted && op.m_busyStatus != 0) {
            parent.UpdateCurrentStatus(4099);
        }
        return posted ? 0 : 65535;
    }

    /** Reads the scanner's information; the result is SSDeviceInfoDidReceive. */
    boolean getScannerInfo() {
        return startOperation(new Operation(SSNotification.ACTION_SS_DEVICE_INFO_DID_RECEIVE, SSNotification.EXTRA_DATA_SS_DEVICE_INFO, 0) {
            Serializable run(PFUSSDevice parent) throws IOException {
                return readScannerInfo(parent);
            }

            Serializable failed(int wifiError) {
                return null;
            }
        }) == 0;
    }

    private SSDeviceInfo readScannerInfo(PFUSSDevice parent) throws IOException {
        HostInfo host = parent.getHostInfo();
        SSConsumableInfo consumables = new SSConsumableInfo();
        Answer a = command(CMD_GET_CONSUMABLES, 0, null, SSDef.SIZE_OF_GET_CONSUMABLES_INFO_ANSWER_DATA);
        if (a.status == 0) {
            ByteBuffer b = a.buf();
            consumables.nTotalPages = b.getInt();
            consumables.nBreakRollerCnt = b.getInt();
            consumables.nPickRollerCnt = b.getInt();
        }
        int batteryStatus = SSDeviceInfo.DEVICE_INFO_BATTERY_NO_BATTERY;
        int batteryLevel = INVALID;
        a = command(CMD_GET_HARDWARE_STATUS, 0, null, SSDef.SIZE_OF_GET_HARDWARE_STATUS_ANSWER_DATA);
        if (a.status == 0) {
            SSHardStatus hard = parseHardStatus(a.data);
            int hostBattery = a.data[4] & 0xFF;
            host.setBatteryStatus(hostBattery);
            host.setBatteryLevel(hard.nBTR_POWER);
            if (hostBattery == HostInfo.DEVICE_BATTERY_CHARGING) {
                batteryStatus = SSDeviceInfo.DEVICE_INFO_BATTERY_CHARGING;
            } else if (hostBattery == HostInfo.DEVICE_BATTERY_NO_CHARGE || hostBattery == HostInfo.DEVICE_BATTERY_CHARGING_STOP) {
                batteryStatus = SSDeviceInfo.DEVICE_INFO_BATTERY_NO_CHARGE;
            }
            if (batteryStatus != SSDeviceInfo.DEVICE_INFO_BATTERY_NO_BATTERY && hard.nBTR_POWER != HostInfo.DEVICE_BATTERY_LEVEL_UNKNOWN) {
                batteryLevel = hard.nBTR_POWER;
            }
        }
        int wifiStatus = INVALID;
        a = command(SSDef.CMD_GET_WIFI_STATUS, 0, null, SSDef.SIZE_OF_GET_WIFI_STATUS_ANSWER);
        if (a.status == 0) {
            ByteBuffer b = a.buf();
            wifiStatus = b.getInt();
            host.setWifiStatus(wifiStatus);
            host.setDeviceWifiMode(b.getInt());
        }
        SSScannerInfo info = readScannerFirmVer(m_aiIn, m_aiOut);
        String firmVersion = "";
        String subVersion = "";
        if (info != null) {
            firmVersion = text(info.m_ScannerFirmVerInfo.nSCFACF_MainVer);
            subVersion = text(info.m_ScannerFirmVerInfo.nSCFMain_SubVer);
            host.setRevision(firmVersion);
        }
        String serial = parent.getSerialNumber();
        a = command(CMD_GET_SCANNER_INFO, SSDef.GETSCANNERINFO_OPERMODE_NUMBERDATA, null, SSDef.SIZE_OF_GETSCANNERINFO_NUMBERDATA);
        if (a.status == 0) {
            SSScannerNumberInfo number = info != null ? info.m_ScannerNumberInfo : new SSScannerNumberInfo();
            ByteBuffer b = a.buf();
            number.nSerialNo_HH = b.get();
            number.nSerialNo_HL = b.get();
            number.nSerialNo_LH = b.get();
            number.nSerialNo_LL = b.get();
            number.nRegionCode = b.get();
            host.setRegionCode(number.nRegionCode);
            if (serial == null) {
                serial = String.format(Locale.US, "%02X%02X%02X%02X", number.nSerialNo_HH, number.nSerialNo_HL, number.nSerialNo_LH, number.nSerialNo_LL);
            }
        }
        int batteryPowerOffTime = readTime(CMD_SET_BATTERY_SAVE_MODE);
        int powerOffTime = readTime(CMD_SET_POWEROFF_TIME);
        int startMode = INVALID;
        a = command(SSDef.CMD_SET_START_MODE, INVALID, null, SSDef.SIZE_OF_SET_START_MODE_ANSWER);
        if (a.status == 0) {
            ByteBuffer b = a.buf();
            if (b.getInt() == 0) {
                startMode = b.getInt();
            }
        }
        return new SSDeviceInfo(consumables.nTotalPages, consumables.nPickRollerCnt, wifiStatus, firmVersion,
                batteryLevel, batteryStatus, serial != null ? serial : "", batteryPowerOffTime, powerOffTime, startMode, subVersion);
    }

    /** CMD_SET_BATTERY_SAVE_MODE or CMD_SET_POWEROFF_TIME with -9999: the time set now. */
    private int readTime(int cmd) throws IOException {
        Answer a = command(cmd, 0, ByteBuffer.allocate(4).putInt(INVALID).array(), 4);
        return a.status == 0 ? a.buf().getInt() : INVALID;
    }

    private static SSScannerInfo readScannerFirmVer(DataInputStream in, DataOutputStream out) throws IOException {
        Answer a = exchange(in, out, CMD_GET_SCANNER_INFO, SSDef.GETSCANNERINFO_OPERMODE_FIRMVERDATA, null, SSDef.SIZE_OF_GETSCANNERINFO_FIRMVERDATA);
        if (a.status != 0) {
            return null;
        }
        SSScannerInfo info = new SSScannerInfo();
        SSScannerFirmVerInfo f = info.m_ScannerFirmVerInfo;
        ByteBuffer b = a.buf();
        b.get(f.nSCFACF_MainVer).get(f.nMDC_MainVer).get(f.nIMP_PostVer).get(f.nIMP_PreVer).get(f.nPUC_Ver).get(f.nReserved);
        b.get(f.nSCFBoot_SubVer).get(f.nSCFMain_SubVer).get(f.nACFBoot_SubVer).get(f.nACFLinux_SubVer).get(f.nACFRootFileSys_SubVer);
        return info;
    }

    /**
     * Hardware status: byte 0 bits TOP 0x80, SLEP 0x40, ADFC 0x20, multi-feed 0x10, DFEED 0x08,
     * BTR_CHG_TMP_STOP 0x04, BTR_POWER_ZERO 0x02, HE 0x01; byte 1 bits MAX_READ_LEN_ERR 0x80,
     * PAGE_NUM_ERR 0x40, PAPER_LEN_ERR 0x20, PROFILE_DISPLAY_MODE0 0x10, PROFILE_DISPLAY_NODE1
     * 0x08, ST_SW 0x04, ST_LGSW 0x02; byte 2 battery level (0xFF unknown); byte 3 language code;
     * byte 4 battery status (HostInfo.DEVICE_*).
     */
    private static SSHardStatus parseHardStatus(byte[] data) {
        SSHardStatus s = new SSHardStatus();
        int b0 = data[0];
        int b1 = data[1];
        s.bTOP = (b0 & 0x80) != 0;
        s.bSLEP = (b0 & 0x40) != 0;
        s.bADFC = (b0 & 0x20) != 0;
        s.bMultiFeedOverlaped = (b0 & 0x10) != 0;
        s.bDFEED = (b0 & 0x08) != 0;
        s.bBTR_CHG_TMP_STOP = (b0 & 0x04) != 0;
        s.bBTR_POWER_ZERO = (b0 & 0x02) != 0;
        s.bHE = (b0 & 0x01) != 0;
        s.bMAX_READ_LEN_ERR = (b1 & 0x80) != 0;
        s.bPAGE_NUM_ERR = (b1 & 0x40) != 0;
        s.bPAPER_LEN_ERR = (b1 & 0x20) != 0;
        s.bPROFILE_DISPLAY_MODE0 = (b1 & 0x10) != 0;
        s.bPROFILE_DISPLAY_NODE1 = (b1 & 0x08) != 0;
        s.bST_SW = (b1 & 0x04) != 0;
        s.bST_LGSW = (b1 & 0x02) != 0;
        s.nBTR_POWER = data[2] & 0xFF;
        s.nLANG_CODE = data[3] & 0xFF;
        return s;
    }

    /**
     * Reads firmware, language and profile display mode, over the reserved connection or a short
     * one of its own; the result is SSDeviceInfoUnoccupiedReceive (empty if it failed).
     */
    boolean getScannerInfoUnoccupied() {
        final PFUSSDevice parent = m_parent;
        return post(() -> {
            SSDeviceInfoUnoccupied result = new SSDeviceInfoUnoccupied("", 0, 0);
            Socket own = null;
            try {
                DataInputStream in = m_aiIn;
                DataOutputStream out = m_aiOut;
                PFUSSDevice reserved = m_connectedParent;
                HostInfo host = parent.getHostInfo();
                if (!m_bReserved || reserved == null || !host.isScanSnapSame(reserved.getHostInfo())) {
                    own = openSocket(host.getIPAddress(), host.getPort1(), SSDef.AI_TIME_OUT);
                    in = new DataInputStream(own.getInputStream());
                    out = new DataOutputStream(own.getOutputStream());
                }
                Answer a = exchange(in, out, CMD_GET_HARDWARE_STATUS, 0, null, SSDef.SIZE_OF_GET_HARDWARE_STATUS_ANSWER_DATA);
                SSScannerInfo info = readScannerFirmVer(in, out);
                if (a.status == 0 && info != null) {
                    SSHardStatus hard = parseHardStatus(a.data);
                    int displayMode = (hard.bPROFILE_DISPLAY_MODE0 ? 1 : 0) | (hard.bPROFILE_DISPLAY_NODE1 ? 2 : 0);
                    result = new SSDeviceInfoUnoccupied(text(info.m_ScannerFirmVerInfo.nSCFACF_MainVer), hard.nLANG_CODE, displayMode);
                }
            } catch (IOException | RuntimeException e) {
                myLog.printExceptionLog(e, 1);
            }
            closeQuietly(own);
            sendNotify(SSNotification.ACTION_SS_DEVICE_INFO_UNOCCUPIED_RECEIVE, SSNotification.EXTRA_DATA_SS_DEVICE_INFO_UNOCCUPIED, result);
        });
    }

    /** Sets the power-off times (-9999 keeps one); the result is SSDeviceInfoDidSetting. */
    int setScannerInfo(final SSDeviceInfo info) {
        if (info == null) {
            return 40962;
        }
        return startOperation(new Operation(SSNotification.ACTION_SS_DEVICE_INFO_DID_SETTING, SSNotification.EXTRA_DATA_SS_DEVICE_INFO_DID_SETTING, 0) {
            Serializable run(PFUSSDevice parent) throws IOException {
                int[][] times = {{CMD_SET_BATTERY_SAVE_MODE, info.getBatteryPowerOffTime()}, {CMD_SET_POWEROFF_TIME, info.getPowerOffTime()}};
                for (int[] time : times) {
                    if (time[1] != INVALID) {
                        Answer a = command(time[0], 0, ByteBuffer.allocate(4).putInt(time[1]).array(), 4);
                        if (a.status != 0) {
                            return new SSDeviceWifiError(SSDeviceWifiError.APP_SCT_RET_INVALID_PARAM);
                        }
                    }
                }
                return new SSDeviceWifiError(SSDeviceWifiError.APP_SCT_RET_SUCCESS);
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // Wi-Fi

    int startSetWiFiNetwork(SSDeviceWifiSetting setting) {
        return startSetWifi(setting, false);
    }

    /** As startSetWiFiNetwork, for a network that the scanner must see now (else SSID not found). */
    int startSetScloudWiFiNetwork(SSDeviceWifiSetting setting) {
        return startSetWifi(setting, true);
    }

    private int startSetWifi(final SSDeviceWifiSetting setting, final boolean mustSee) {
        if (setting == null || setting.m_ssid == null || setting.m_ssid.isEmpty()) {
            return 40962;
        }
        final APP_SFC_PROFILE_INFO_ST profile = new APP_SFC_PROFILE_INFO_ST();
        APP_SFC_WIFI_PROFILE_ST w = profile.app_sfc_wifiprofile_st;
        if (!setText(w.ap_essid_sz, setting.m_ssid) || !setText(w.ap_key_mgmt_sz, setting.m_authType)
                || !setText(w.ap_ciphers_sz, setting.m_cipherType) || !setText(w.ap_eap_sz, setting.m_eapType)
                || !setText(w.ap_phase2_sz, setting.m_phase2Type) || !setText(w.ap_user_id_sz, setting.m_userName)
                || !encrypt(w.ap_seckey_cz, setting.m_securityKey, WIFI_KEY) || !encrypt(w.ap_password_sz, setting.m_password, WIFI_KEY)) {
            return 40962;
        }
        return startOperation(new Operation(SSNotification.ACTION_SS_DEVICE_WIFI_SETTING, SSNotification.EXTRA_DATA_SS_DEVICE_WIFI_SETTING, 0) {
            Serializable run(PFUSSDevice parent) throws IOException {
                if (mustSee) {
                    WifiAnswer list = wifiCommand(SSDef.APP_SCT_OPE_CODE_GET_WLAN_AP_LIST, null);
                    if (list.result != 0) {
                        return new SSDeviceWifiError(list.result);
                    }
                    boolean seen = false;
                    for (SSDeviceWifiActiveNetworkInfo ap : activeNetworks(list.data)) {
                        seen |= setting.m_ssid.equals(ap.getESSID());
                    }
                    if (!seen) {
                        return new SSDeviceWifiError(SSDeviceWifiError.APP_SCT_RET_SSID_NO_FIND);
                    }
                }
                ByteBuffer b = ByteBuffer.allocate(APP_SFC_PROFILE_INFO_ST.structSize);
                putProfileInfo(b, profile);
                return new SSDeviceWifiError(wifiCommand(SSDef.APP_SCT_OPE_CODE_REGISTER_PROFILE_FOR_MOBILE, b.array()).result);
            }
        });
    }

    /** The networks the scanner sees; the result is SSDeviceWifiGetActiveNetwork. */
    int startGetActiveWifiNetworkList() {
        return startOperation(new Operation(SSNotification.ACTION_SS_DEVICE_WIFI_GET_ACTIVE_NETWORK, SSNotification.EXTRA_DATA_SS_DEVICE_WIFI_GET_ACTIVE_NETWORK, 0) {
            Serializable run(PFUSSDevice parent) throws IOException {
                WifiAnswer a = wifiCommand(SSDef.APP_SCT_OPE_CODE_GET_WLAN_AP_LIST, null);
                return new SSDeviceWifiActiveNetworkListResult(new SSDeviceWifiError(a.result),
                        a.result == 0 ? activeNetworks(a.data) : new ArrayList<SSDeviceWifiActiveNetworkInfo>());
            }

            Serializable failed(int wifiError) {
                return new SSDeviceWifiActiveNetworkListResult(new SSDeviceWifiError(wifiError), new ArrayList<SSDeviceWifiActiveNetworkInfo>());
            }
        });
    }

    private static ArrayList<SSDeviceWifiActiveNetworkInfo> activeNetworks(byte[] data) throws IOException {
        need(data, APP_SFC_APLIST_ST.structSize);
        ByteBuffer b = ByteBuffer.wrap(data);
        APP_SFC_APLIST_ST list = new APP_SFC_APLIST_ST();
        list.ap_info_total_cnt_u32 = b.getInt();
        list.ap_info_list_cnt_u32 = b.getInt();
        ArrayList<SSDeviceWifiActiveNetworkInfo> result = new ArrayList<>();
        for (int i = 0; i < SetWifiDef.APP_SFC_SIZE_APLIST_LIMIT; i++) {
            APP_SFC_APINFO_ST ap = new APP_SFC_APINFO_ST();
            b.get(ap.ap_essid_cz).get(ap.rsv1_cz).get(ap.ap_auth_cz).get(ap.rsv2_cz).get(ap.ap_ciphers_cz).get(ap.rsv3_cz);
            ap.ap_signal_level_s32 = b.getInt();
            ap.ap_signal_dsp_s32 = b.getInt();
            list.ap_info_stz.add(ap);
            if (i < list.ap_info_list_cnt_u32) {
                result.add(new SSDeviceWifiActiveNetworkInfo(text(ap.ap_essid_cz), text(ap.ap_auth_cz), text(ap.ap_ciphers_cz)));
            }
        }
        return result;
    }

    /** The Wi-Fi profiles saved on the scanner; the result is SSDeviceWifiGetConnectedNetwork. */
    int startGetConnectedWifiNetworkList() {
        return startOperation(new Operation(SSNotification.ACTION_SS_DEVICE_WIFI_GET_CONNECTED_NETWORK, SSNotification.EXTRA_DATA_SS_DEVICE_WIFI_GET_CONNECTED_NETWORK, 0) {
            Serializable run(PFUSSDevice parent) throws IOException {
                ArrayList<SSDeviceWifiConnectedNetworkInfo> list = new ArrayList<>();
                WifiAnswer a = wifiCommand(SSDef.APP_SCT_OPE_CODE_GET_PROFILE_LIST, null);
                if (a.result == 0) {
                    for (APP_SFC_PROFILE_INFO_ST profile : profiles(a.data).app_sfc_profile_info_st) {
                        list.add(new SSDeviceWifiConnectedNetworkInfo(profile, false));
                    }
                }
                return new SSDeviceWifiConnectedNetworkListResult(new SSDeviceWifiError(a.result), list);
            }

            Serializable failed(int wifiError) {
                return new SSDeviceWifiConnectedNetworkListResult(new SSDeviceWifiError(wifiError), new ArrayList<SSDeviceWifiConnectedNetworkInfo>());
            }
        });
    }

    /** Deletes the profile of ssid; the result is SSDeviceWifiDeleteSetting. */
    int startDeleteWifiNetwork(final String ssid) {
        if (ssid == null) {
            return 40962;
        }
        return startOperation(new Operation(SSNotification.ACTION_SS_DEVICE_WIFI_DELETE_SETTING, SSNotification.EXTRA_DATA_SS_DEVICE_WIFI_DELETE_SETTING, 0) {
            Serializable run(PFUSSDevice parent) throws IOException {
                WifiAnswer a = wifiCommand(SSDef.APP_SCT_OPE_CODE_GET_PROFILE_LIST, null);
                if (a.result != 0) {
                    return new SSDeviceWifiError(a.result);
                }
                APP_SFC_PROFILE_LIST_ST list = profiles(a.data);
                int index = indexOf(list, ssid);
                if (index < 0) {
                    return new SSDeviceWifiError(SSDeviceWifiError.APP_SCT_RET_SSID_NO_FIND);
                }
                list.app_sfc_profile_info_st.remove(index);
                list.num_s32 = list.app_sfc_profile_info_st.size();
                return new SSDeviceWifiError(wifiCommand(SSDef.APP_SCT_OPE_CODE_SET_PROFILE_LIST, packProfiles(list)).result);
            }
        });
    }

    /** DNS and proxy of the profile of ssid; the result is SSDeviceWifiGetNetworkDetails. */
    int startGetNetworkDetails(final String ssid) {
        if (ssid == null) {
            return 40962;
        }
        return startOperation(new Operation(SSNotification.ACTION_SS_DEVICE_WIFI_GET_NETWORK_DETAILS, SSNotification.EXTRA_DATA_SS_DEVICE_WIFI_GET_NETWORK_DETAILS, 0) {
            Serializable run(PFUSSDevice parent) throws IOException {
                IntWifiCmdRet error = new IntWifiCmdRet();
                int number = profileNumber(ssid, error);
                if (number == 0) {
                    return failed(error.nWifiCmdRet);
                }
                WifiAnswer a = wifiCommand(SSDef.APP_SCT_OPE_CODE_GET_PROFILE_DNS_PROXY, ByteBuffer.allocate(4).putInt(number).array());
                if (a.result != 0) {
                    return failed(a.result);
                }
                need(a.data, APP_SFC_PROFILE_DNS_PROXY_ST.structSize);
                APP_SFC_PROFILE_DNS_PROXY_ST info = new APP_SFC_PROFILE_DNS_PROXY_ST();
                ByteBuffer b = ByteBuffer.wrap(a.data);
                info.profile_no_s32 = b.getInt();
                APP_SFC_SYS_DNSINF_ST dns = info.app_sfc_sys_dnsinf_st;
                dns.dns_mode_s32 = b.getInt();
                b.get(dns.primary_addr_cz).get(dns.secondary_addr_cz);
                APP_SFC_SYS_PROXYINF_ST proxy = info.app_sfc_sys_proxyinf_st;
                proxy.http_proxy_mode_s32 = b.getInt();
                proxy.http_proxy_port_no_s32 = b.getInt();
                b.get(proxy.http_proxy_addr_cz).get(proxy.http_proxy_username_cz).get(proxy.rsv1_cz).get(proxy.http_proxy_password_cz).get(proxy.rsv2_cz);
                return new SSDeviceNetworkDetailsResult(new SSDeviceWifiError(0), new SSDeviceNetworkDetailsInfo(info));
            }

            Serializable failed(int wifiError) {
                return new SSDeviceNetworkDetailsResult(new SSDeviceWifiError(wifiError), null);
            }
        });
    }

    /** Sets DNS and proxy of the profile of ssid; the result is SSDeviceWifiSetNetworkDetails. */
    int startSetNetworkDetails(final String ssid, SSDeviceNetworkDetailsInfo details) {
        if (ssid == null || details == null) {
            return 40962;
        }
        final APP_SFC_PROFILE_DNS_PROXY_ST info = new APP_SFC_PROFILE_DNS_PROXY_ST();
        APP_SFC_SYS_DNSINF_ST dns = info.app_sfc_sys_dnsinf_st;
        APP_SFC_SYS_PROXYINF_ST proxy = info.app_sfc_sys_proxyinf_st;
        dns.dns_mode_s32 = details.m_DNSEnabled;
        proxy.http_proxy_mode_s32 = details.m_proxyEnabled;
        proxy.http_proxy_port_no_s32 = details.m_proxyPort;
        if (!setText(dns.primary_addr_cz, details.m_DNSPrimary) || !setText(dns.secondary_addr_cz, details.m_DNSSecondary)
                || !setText(proxy.http_proxy_addr_cz, details.m_proxyName) || !setText(proxy.http_proxy_username_cz, details.m_ProxyUserName)
                || !encrypt(proxy.http_proxy_password_cz, details.m_ProxyPassword, PROXY_KEY)) {
            return 40962;
        }
        return startOperation(new Operation(SSNotification.ACTION_SS_DEVICE_WIFI_SET_NETWORK_DETAILS, SSNotification.EXTRA_DATA_SS_DEVICE_WIFI_SET_NETWORK_DETAILS, 0) {
            Serializable run(PFUSSDevice parent) throws IOException {
                IntWifiCmdRet error = new IntWifiCmdRet();
                int number = profileNumber(ssid, error);
                if (number == 0) {
                    return new SSDeviceWifiError(error.nWifiCmdRet);
                }
                info.profile_no_s32 = number;
                ByteBuffer b = ByteBuffer.allocate(APP_SFC_PROFILE_DNS_PROXY_ST.structSize);
                b.putInt(info.profile_no_s32).putInt(dns.dns_mode_s32).put(dns.primary_addr_cz).put(dns.secondary_addr_cz);
                b.putInt(proxy.http_proxy_mode_s32).putInt(proxy.http_proxy_port_no_s32).put(proxy.http_proxy_addr_cz)
                        .put(proxy.http_proxy_username_cz).put(proxy.rsv1_cz).put(proxy.http_proxy_password_cz).put(proxy.rsv2_cz);
                return new SSDeviceWifiError(wifiCommand(SSDef.APP_SCT_OPE_CODE_SET_PROFILE_DNS_PROXY, b.array()).result);
            }
        });
    }

    /** 1-based number of the profile of ssid, or 0 with the SSDeviceWifiError code in error. */
    private int profileNumber(String ssid, IntWifiCmdRet error) throws IOException {
        WifiAnswer a = wifiCommand(SSDef.APP_SCT_OPE_CODE_GET_PROFILE_LIST, null);
        error.nWifiCmdRet = a.result;
        if (a.result != 0) {
            return 0;
        }
        int index = indexOf(profiles(a.data), ssid);
        if (index < 0) {
            error.nWifiCmdRet = SSDeviceWifiError.APP_SCT_RET_SSID_NO_FIND;
        }
        return index + 1;
    }

    /** The scanner's proxy; the result is SSDeviceWifiGetNetworkProxyInfo. */
    int startGetNetworkProxyInfo() {
        return startOperation(new Operation(SSNotification.ACTION_SS_DEVICE_WIFI_GET_NETWORK_PROXY_INFO, SSNotification.EXTRA_DATA_SS_DEVICE_WIFI_GET_NETWORK_PROXY_INFO, 0) {
            Serializable run(PFUSSDevice parent) throws IOException {
                WifiAnswer a = wifiCommand(SSDef.APP_SCT_OPE_CODE_GET_PROXY_INFO, null);
                if (a.result != 0) {
                    return failed(a.result);
                }
                need(a.data, APP_SFC_PROXYINF3_ST.structSize);
                APP_SFC_PROXYINF3_ST proxy = new APP_SFC_PROXYINF3_ST();
                ByteBuffer b = ByteBuffer.wrap(a.data);
                proxy.http_proxy_mode_s32 = b.getInt();
                proxy.http_proxy_port_no_s32 = b.getInt();
                b.get(proxy.http_proxy_addr_cz).get(proxy.http_proxy_username_cz).get(proxy.rsv1_cz).get(proxy.http_proxy_password_cz).get(proxy.rsv2_cz);
                proxy.http_proxy_auth_s32 = b.getInt();
                return new SSDeviceNetworkProxyInfoResult(new SSDeviceWifiError(0), new SSDeviceNetworkProxyInfo(proxy));
            }

            Serializable failed(int wifiError) {
                return new SSDeviceNetworkProxyInfoResult(new SSDeviceWifiError(wifiError), null);
            }
        });
    }

    /** Sets the scanner's proxy; the result is SSDeviceWifiSetNetworkProxyInfo. */
    int startSetNetworkProxyInfo(SSDeviceNetworkProxyInfo info) {
        if (info == null) {
            return 40962;
        }
        APP_SFC_PROXYINF3_ST proxy = new APP_SFC_PROXYINF3_ST();
        if (!setText(proxy.http_proxy_addr_cz, info.m_proxyName) || !setText(proxy.http_proxy_username_cz, info.m_ProxyUserName)
                || !encrypt(proxy.http_proxy_password_cz, info.m_ProxyPassword, PROXY_KEY)) {
            return 40962;
        }
        final ByteBuffer b = ByteBuffer.allocate(APP_SFC_PROXYINF3_ST.structSize);
        b.putInt(info.m_proxyEnabled).putInt(info.m_proxyPort).put(proxy.http_proxy_addr_cz).put(proxy.http_proxy_username_cz)
                .put(proxy.rsv1_cz).put(proxy.http_proxy_password_cz).put(proxy.rsv2_cz).putInt(info.m_proxyCertificationEnabled);
        return startOperation(new Operation(SSNotification.ACTION_SS_DEVICE_WIFI_SET_NETWORK_PROXY_INFO, SSNotification.EXTRA_DATA_SS_DEVICE_WIFI_SET_NETWORK_PROXY_INFO, 0) {
            Serializable run(PFUSSDevice parent) throws IOException {
                return new SSDeviceWifiError(wifiCommand(SSDef.APP_SCT_OPE_CODE_SET_PROXY_INFO, b.array()).result);
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // cloud, profile and maintenance

    /** Checks the scanner's cloud access token; the result is SSDeviceGetSCloudStatus. */
    int startGetSCloudStatus(boolean isAll, String appToken) {
        final String cmd = execText("get_scloud_status", "is_all", isAll ? "1" : "0", "app_token", appToken);
        if (cmd == null) {
            return 40962;
        }
        return startOperation(new Operation(SSNotification.ACTION_SS_DEVICE_WIFI_GET_SCLOUD_STATUS, SSNotification.EXTRA_DATA_SS_DEVICE_WIFI_GET_SCLOUD_STATUS, 40965) {
            Serializable run(PFUSSDevice parent) throws IOException {
                WifiAnswer a = wifiCommand(SSDef.APP_SCT_OPE_CODE_EXEC_CMD, cmd.getBytes(StandardCharsets.UTF_8));
                execCmdRet ret = new execCmdRet();
                ret.resultCode = a.execResult;
                ret.resultData = a.data;
                return new SSDeviceSSCloudAccessTokenResult(new SSDeviceWifiError(a.result), a.result == 0 ? ret : null);
            }

            Serializable failed(int wifiError) {
                return new SSDeviceSSCloudAccessTokenResult(new SSDeviceWifiError(wifiError), null);
            }
        });
    }

    /**
     * Names the scanner (if deviceName is given) and stores the cloud account and access token
     * on it; the result is SSDeviceSetSCloudInfo.
     */
    int startSetSCloudInfo(String userId, String password, final String deviceName, String accessToken) {
        String encrypted = encryptText(password);
        final String cmd = execText("set_scloud_info", "user_id", userId, "password", encrypted, "access_token", accessToken);
        if (encrypted == null || cmd == null || (deviceName != null && deviceName.getBytes(StandardCharsets.UTF_8).length >= SSDef.SIZE_OF_DEV_NAME_BYTES)) {
            return 40962;
        }
        return startOperation(new Operation(SSNotification.ACTION_SS_DEVICE_WIFI_SET_SCLOUD_INFO, SSNotification.EXTRA_DATA_SS_DEVICE_WIFI_SET_SCLOUD_INFO, 40965) {
            Serializable run(PFUSSDevice parent) throws IOException {
                if (deviceName != null && !deviceName.isEmpty()) {
                    Answer info = command(SSDef.CMD_GET_DEV_INFO, 0, null, SSDef.SIZE_OF_GET_DEV_INFO_ANSWER);
                    if (info.status != 0) {
                        return new SSDeviceWifiError(SSDeviceWifiError.APP_SCT_RET_UNEXPECTED_SW_ERROR);
                    }
                    if (!deviceName.equals(text(Arrays.copyOf(info.data, SSDef.SIZE_OF_DEV_NAME_BYTES)))) {
                        byte[] set = Arrays.copyOf(info.data, SSDef.SIZE_OF_GET_DEV_INFO_ANSWER);
                        System.arraycopy(fixed(deviceName, SSDef.SIZE_OF_DEV_NAME_BYTES), 0, set, 0, SSDef.SIZE_OF_DEV_NAME_BYTES);
                        if (command(SSDef.CMD_SET_DEV_INFO, 0, set, 0).status != 0) {
                            return new SSDeviceWifiError(SSDeviceWifiError.APP_SCT_RET_UNEXPECTED_SW_ERROR);
                        }
                        parent.getHostInfo().setHostName(deviceName);
                    }
                }
                return execResult(cmd);
            }
        });
    }

    int startInitializeSCloudInfo() {
        return startExec(SSNotification.ACTION_SS_DEVICE_WIFI_INITIALIZE_SCLOUD_INFO, SSNotification.EXTRA_DATA_SS_DEVICE_WIFI_INITIALIZE_SCLOUD_INFO, 40965,
                execText("init_scloud_info"));
    }

    int startActivateSCloudInfo() {
        return startExec(SSNotification.ACTION_SS_DEVICE_WIFI_ACTIVATE_SCLOUD, SSNotification.EXTRA_DATA_SS_DEVICE_WIFI_ACTIVATE_SCLOUD, 40965,
                execText("activate_scloud_info"));
    }

    /** type 1 deletes the token, 2 all cloud information. */
    int startDeleteSCloudInfo(int type) {
        return startExec(SSNotification.ACTION_SS_DEVICE_WIFI_DELETE_SCLOUD_INFO, SSNotification.EXTRA_DATA_SS_DEVICE_WIFI_DELETE_SCLOUD_INFO, 40965,
                execText("delete_scloud_info", "type", String.valueOf(type)));
    }

    /** Resets consumable counters: 0 all, 1 brake roller, 2 pick roller. */
    int startResetScannerInfo(int consumables) {
        return startExec(SSNotification.ACTION_SS_DEVICE_WIFI_RESET_SCANNER_INFO, SSNotification.EXTRA_DATA_SS_DEVICE_WIFI_RESET_SCANNER_INFO, 0,
                execText("reset_consumables", "type", String.valueOf(consumables)));
    }

    private int startExec(String action, String key, int busyStatus, final String cmd) {
        return startOperation(new Operation(action, key, busyStatus) {
            Serializable run(PFUSSDevice parent) throws IOException {
                return execResult(cmd);
            }
        });
    }

    /** The Wi-Fi result if the command failed, else the EXEC_CMD result. */
    private SSDeviceWifiError execResult(String cmd) throws IOException {
        WifiAnswer a = wifiCommand(SSDef.APP_SCT_OPE_CODE_EXEC_CMD, cmd.getBytes(StandardCharsets.UTF_8));
        return new SSDeviceWifiError(a.result != 0 ? a.result : a.execResult);
    }

    /** The region the scanner is made for; the result is SSDeviceGetDestination. */
    int startGetDestination() {
        return startOperation(new Operation(SSNotification.ACTION_SS_DEVICE_WIFI_GET_DESTINATION, SSNotification.EXTRA_DATA_SS_DEVICE_WIFI_GET_DESTINATION, 0) {
            Serializable run(PFUSSDevice parent) throws IOException {
                WifiAnswer a = wifiCommand(SSDef.APP_SCT_OPE_CODE_EXEC_CMD, execText("get_destination").getBytes(StandardCharsets.UTF_8));
                execCmdRet ret = new execCmdRet();
                ret.resultCode = a.execResult;
                ret.resultData = a.data;
                return new SSDeviceGetDestinationResult(new SSDeviceWifiError(a.result), a.result == 0 ? ret : null);
            }

            Serializable failed(int wifiError) {
                return new SSDeviceGetDestinationResult(new SSDeviceWifiError(wifiError), null);
            }
        });
    }

    /** The start mode; the result is SSDeviceGetStartModeInfo with the mode (-9999 if unknown). */
    int startGetStartMode() {
        return startOperation(new Operation(SSNotification.ACTION_SS_DEVICE_GET_START_MODE_INFO, SSNotification.EXTRA_DATA_SS_DEVICE_GET_START_MODE_INFO, 0) {
            Serializable run(PFUSSDevice parent) throws IOException {
                Answer a = command(SSDef.CMD_SET_START_MODE, INVALID, null, SSDef.SIZE_OF_SET_START_MODE_ANSWER);
                ByteBuffer b = a.buf();
                return a.status == 0 && b.getInt() == 0 ? b.getInt() : INVALID;
            }

            Serializable failed(int wifiError) {
                return INVALID;
            }
        });
    }

    /** Sets the start mode; the result is SSDeviceSetStartModeInfo with 0 or APP_SET_START_MODE_FAIL_*. */
    int startSetStartMode(final int mode) {
        return startOperation(new Operation(SSNotification.ACTION_SS_DEVICE_SET_START_MODE_INFO, SSNotification.EXTRA_DATA_SS_DEVICE_SET_START_MODE_INFO, 0) {
            Serializable run(PFUSSDevice parent) throws IOException {
                Answer a = command(SSDef.CMD_SET_START_MODE, mode, null, SSDef.SIZE_OF_SET_START_MODE_ANSWER);
                return a.status == 0 ? a.buf().getInt() : SSDeviceWifiError.APP_SET_START_MODE_FAIL_NOTREVERSE;
            }

            Serializable failed(int wifiError) {
                return SSDeviceWifiError.APP_SET_START_MODE_FAIL_UNKNOWN;
            }
        });
    }

    /**
     * Sends the scanner its profile: prof_id the profile name, version 1, scloud_info with
     * user_id, username (mail), password (encrypted), api_url (server), auth_url and notify_url
     * (path), and profiles with the profile name and language. The result is
     * SSDeviceSetProfileInfo.
     */
    int startSetProfileInfo(String dbServerName, String mailAddress, String dbName, String dbPass, String sendProfileName, String language, String dbPath) {
        final byte[] payload;
        if (encryptText(dbPass) == null) {
            return 40962;
        }
        try {
            JSONObject scloud = new JSONObject();
            scloud.put(SET_PROFILE_INFO.PUT_PROF_INFO_KEY_USER_ID, nonNull(dbName));
            scloud.put(SET_PROFILE_INFO.PUT_PROF_INFO_KEY_USERNAME, nonNull(mailAddress));
            scloud.put(SET_PROFILE_INFO.PUT_PROF_INFO_KEY_PASSWORD, nonNull(encryptText(dbPass)));
            scloud.put(SET_PROFILE_INFO.PUT_PROF_INFO_KEY_API_URL, nonNull(dbServerName));
            scloud.put(SET_PROFILE_INFO.PUT_PROF_INFO_KEY_AUTH_URL, nonNull(dbPath));
            scloud.put(SET_PROFILE_INFO.PUT_PROF_INFO_KEY_NOTIFY_URL, nonNull(dbPath));
            JSONObject profile = new JSONObject();
            profile.put("name", nonNull(sendProfileName));
            profile.put("language", nonNull(language));
            JSONObject root = new JSONObject();
            root.put(SET_PROFILE_INFO.PUT_PROF_INFO_KEY_PROF_ID, nonNull(sendProfileName));
            root.put(SET_PROFILE_INFO.PUT_PROF_INFO_KEY_VERSION, 1);
            root.put(SET_PROFILE_INFO.PUT_PROF_INFO_KEY_SCLOUD_INFO, scloud);
            root.put(SET_PROFILE_INFO.PUT_PROF_INFO_KEY_PROFILES, new JSONArray().put(profile));
            payload = root.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return 40962;
        }
        return startOperation(new Operation(SSNotification.ACTION_SS_DEVICE_WIFI_SET_PROFILE_INFO, SSNotification.EXTRA_DATA_SS_DEVICE_WIFI_SET_PROFILE_INFO, 40967) {
            Serializable run(PFUSSDevice parent) throws IOException {
                Answer a = command(SSDef.CMD_CODE_PROFILE_INFO, 0, payload, SSDef.SIZE_OF_PROFILE_INFO_ANSWER_DATA);
                return new SSDeviceWifiError(a.status == 0 ? a.buf().getInt() : SSDeviceWifiError.APP_SET_PROF_INFO_ERR_UNKNOWN);
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // firmware

    /** Sends firmware data and has the scanner update; progress SSDeviceFirmDownloadStatus, result SSDeviceWifiDidTransferFirmData. */
    int startFirmUpdate(final byte[] data) {
        if (data == null || data.length == 0) {
            return 40962;
        }
        m_bFirmCancel = false;
        return startOperation(new Operation(SSNotification.ACTION_SS_DEVICE_WIFI_DID_TRANSFER_FIRMDATA, SSNotification.EXTRA_DATA_SS_DEVICE_WIFI_DID_TRANSFER_FIRMDATA, 40966) {
            Serializable run(PFUSSDevice parent) throws IOException {
                int sent = 0;
                while (sent < data.length) {
                    int n = Math.min(SSDef.SIZE_OF_SET_WIFICMD_INTERNAL_DATA, data.length - sent);
                    int flags = sent == 0 ? SSDef.XFER_DATA_STATUS_START : SSDef.XFER_DATA_STATUS_MID;
                    if (sent + n == data.length) {
                        flags = (flags & SSDef.XFER_DATA_STATUS_START) | SSDef.XFER_DATA_STATUS_END;
                    }
                    if (m_bFirmCancel) {
                        command(SSDef.CMD_XFER_DATA, 0, null, 0);
                        return new SSDeviceWifiError(SSDeviceWifiError.APP_SCT_RET_FIRMUPDATE_CANCEL);
                    }
                    Answer a = command(SSDef.CMD_XFER_DATA, flags, Arrays.copyOfRange(data, sent, sent + n), SSDef.SIZE_OF_XFER_DATA_ANSWER);
                    if (a.status != 0 || a.buf().getInt() != 0) {
                        return new SSDeviceWifiError(SSDeviceWifiError.APP_SCT_RET_FIRMUPDATE_FAIL);
                    }
                    sent += n;
                    sendNotify(SSNotification.ACTION_SS_DEVICE_FIRM_DOWNLOAD_STATUS, SSNotification.EXTRA_DATA_SS_DEVICE_FIRM_DOWNLOAD_STATUS,
                            new SSDeviceFirmDownloadInfo(data.length, sent, (int) (sent * 100L / data.length)));
                }
                return applyFirmware(this, data.length);
            }
        });
    }

    /** Has the scanner fetch the firmware from url and update; progress and result as startFirmUpdate. */
    int startFirmUpdateCloud(final String url, final int cloudType) {
        if (url == null || url.isEmpty()) {
            return 40962;
        }
        m_bFirmCancel = false;
        return startOperation(new Operation(SSNotification.ACTION_SS_DEVICE_WIFI_DID_TRANSFER_FIRMDATA, SSNotification.EXTRA_DATA_SS_DEVICE_WIFI_DID_TRANSFER_FIRMDATA, 40966) {
            Serializable run(PFUSSDevice parent) throws IOException {
                Answer a = command(SSDef.CMD_DATA_DOWNLOAD, cloudType, url.getBytes(StandardCharsets.UTF_8), SSDef.SIZE_OF_DATA_DOWNLOAD_ANSWER);
                if (a.status != 0 || a.buf().getInt() != 0) {
                    return new SSDeviceWifiError(SSDeviceWifiError.APP_SCT_RET_SERVICE_CONNECT_FAIL);
                }
                while (true) {
                    try {
                        Thread.sleep(DOWNLOAD_POLL);
                    } catch (InterruptedException e) {
                        m_bFirmCancel = true;
                    }
                    if (m_bFirmCancel) {
                        command(SSDef.CMD_DATA_DOWNLOAD, cloudType, null, 0);
                        return new SSDeviceWifiError(SSDeviceWifiError.APP_SCT_RET_FIRMUPDATE_CANCEL);
                    }
                    a = command(SSDef.CMD_GET_DOWNLOAD_STATUS, 0, null, SSDef.SIZE_OF_GET_DOWNLOAD_STATUS_ANSWER);
                    if (a.status != 0) {
                        return new SSDeviceWifiError(SSDeviceWifiError.APP_SCT_RET_FIRMUPDATE_FAIL);
                    }
                    ByteBuffer b = a.buf();
                    SSDownloadStatus status = new SSDownloadStatus();
                    status.nDownloadedSize = b.getInt();
                    status.nTotalSize = b.getInt();
                    status.nStatus = b.getInt();
                    int rate = status.nTotalSize > 0 ? (int) (status.nDownloadedSize * 100L / status.nTotalSize) : 0;
                    sendNotify(SSNotification.ACTION_SS_DEVICE_FIRM_DOWNLOAD_STATUS, SSNotification.EXTRA_DATA_SS_DEVICE_FIRM_DOWNLOAD_STATUS,
                            new SSDeviceFirmDownloadInfo(status.nTotalSize, status.nDownloadedSize, rate));
                    if (status.nStatus < 0) {
                        return new SSDeviceWifiError(SSDeviceWifiError.APP_SCT_RET_SERVICE_CONNECT_FAIL);
                    }
                    if (status.nStatus == 1) {
                        return applyFirmware(this, status.nTotalSize);
                    }
                }
            }
        });
    }

    /** CMD_FIRM_UPDATE: on success the scanner restarts, which ends the connection. */
    private SSDeviceWifiError applyFirmware(Operation op, int total) throws IOException {
        Answer a = command(SSDef.CMD_FIRM_UPDATE, total, null, SSDef.SIZE_OF_FIRM_UPDATE_ANSWER);
        if (a.status != 0 || a.buf().getInt() != 0) {
            return new SSDeviceWifiError(SSDeviceWifiError.APP_SCT_RET_FIRMUPDATE_FAIL);
        }
        op.m_bRestart = true;
        return new SSDeviceWifiError(SSDeviceWifiError.APP_SCT_RET_SUCCESS);
    }

    /** Stops a running firmware transfer or download at its next step. */
    void startCancelFirmUpdate() {
        m_bFirmCancel = true;
    }

    ///////////////////////////////////////////////////////////////////////////
    // scanning

    /** First scan of a session: pages are numbered from 1 and a PDF is begun if the settings ask. */
    boolean StartScan(ScanSnapSettings settings, String saveDir) {
        m_nPageCount = 0;
        m_strFileBase = null;
        m_lastPage = null;
        m_bMultifeedHeld = false;
        return startScanBatch(settings, saveDir);
    }

    /** Later scans of the session go on with the page numbers and the PDF. */
    boolean StartRecovery(ScanSnapSettings settings, String saveDir) {
        return startScanBatch(settings, saveDir);
    }

    private boolean startScanBatch(final ScanSnapSettings settings, final String saveDir) {
        final PFUSSDevice parent = m_connectedParent;
        if (!m_bReserved || parent == null) {
            return false;
        }
        m_bScanCanceled = false;
        scan_interrupt = false;
        m_bScanProcessing = true;
        parent.UpdateCurrentStatus(40961);
        boolean posted = post(() -> readBatch(parent, settings, saveDir));
        if (!posted) {
            m_bScanProcessing = false;
            parent.UpdateCurrentStatus(4099);
        }
        return posted;
    }

    /**
     * Reads pages until the feeder is empty; each page is SSDeviceDidScanPage, the end
     * SSDeviceDidFinishScan with status 4099, or 40963 after SSDeviceDidErrorDuringScan; a double
     * feed keeps its page and pauses in 40962 with SSDeviceDidPauseForMultifeed.
     */
    private void readBatch(PFUSSDevice parent, ScanSnapSettings settings, String saveDir) {
        // going on after a double feed keeps its page, unless removeMultifeedDetectedPage dropped it
        int error = m_bMultifeedHeld && !addToPdf(settings) ? SSDeviceScanningError.ERR_SAVE_IMAGE : 0;
        m_bMultifeedHeld = false;
        boolean multifeed = false;
        int pages = 0;
        Socket si = null;
        try {
            HostInfo host = parent.getHostInfo();
            si = openSocket(host.getIPAddress(), host.getPort2(), SSDef.SI_TIME_OUT);
            m_siSocket = si;
            DataInputStream in = new DataInputStream(si.getInputStream());
            DataOutputStream out = new DataOutputStream(si.getOutputStream());
            ByteBuffer job = ByteBuffer.allocate(SSDef.SIZE_OF_SET_JOB_DATA);
            job.put((byte) settings.getFaceToRead()).put((byte) settings.getColorMode()).put((byte) settings.getQuality())
                    .put((byte) (settings.isMultiFeed() ? 1 : 0)).putShort((short) settings.getPaperSize()).putShort((short) 0);
            Answer a = exchange(in, out, CMD_SET_JOB, 0, job.array(), SSDef.SIZE_OF_SET_JOB_ANSWER_DATA);
            if (a.status != SSResult.SCANNER_STATUS_OK) {
                error = SSDeviceScanningError.ERR_UNEXPECTED_HW_ERROR;
            }
            while (error == 0 && !m_bScanCanceled && !scan_interrupt) {
                a = exchange(in, out, CMD_READ, SSDef.DATA_TYPE_IMAGE, null, 8);
                if (a.status == SSResult.SCANNER_STATUS_CHK_CONDITION) {
                    SSSense sense = parseSense(a.data);
                    if (sense.nSenseCode == SSDef.PAPER_NUM_ERR) {
                        multifeed = true;
                        error = savePage(settings, saveDir, Arrays.copyOfRange(a.data, SSDef.SIZE_OF_REQUEST_SENSE_ANSWER_DATA, a.data.length), true);
                    } else if (!sense.bEOM) {
                        error = SSDeviceScanningError.ERR_PAPER_JAM;
                    } else if (pages == 0) {
                        error = SSDeviceScanningError.ERR_DOCUMENT_FEEDER_EMPTY;
                    }
                    break;
                }
                if (a.status != SSResult.SCANNER_STATUS_OK) {
                    error = SSDeviceScanningError.ERR_UNEXPECTED_HW_ERROR;
                    break;
                }
                error = savePage(settings, saveDir, a.data, false);
                pages++;
            }
        } catch (IOException | RuntimeException e) {
            myLog.printExceptionLog(e, 1);
            error = SSDeviceScanningError.ERR_BAD_NETWORK_CONNECTION;
        }
        closeQuietly(si);
        m_siSocket = null;
        if (scan_interrupt) {
            error = SSDeviceScanningError.ERR_BAD_NETWORK_CONNECTION;
        }
        m_bScanProcessing = false;
        if (multifeed && error == 0) {
            parent.UpdateCurrentStatus(40962);
            sendNotify(SSNotification.ACTION_SS_DEVICE_DID_PAUSE_FOR_MULTIFEED, null, null);
            return;
        }
        parent.UpdateCurrentStatus(error != 0 ? 40963 : 4099);
        if (error != 0) {
            sendNotify(SSNotification.ACTION_SS_DEVICE_DID_ERROR_DURING_SCAN, SSNotification.EXTRA_DATA_SS_DEVICE_DID_ERROR_DURING_SCAN, new SSDeviceScanningError(error));
        }
        sendNotify(SSNotification.ACTION_SS_DEVICE_DID_FINISH_SCAN, null, null);
    }

    private static SSSense parseSense(byte[] data) {
        SSSense sense = new SSSense();
        if (data.length >= SSDef.SIZE_OF_REQUEST_SENSE_ANSWER_DATA) {
            ByteBuffer b = ByteBuffer.wrap(data);
            sense.bValid = (data[0] & 0x80) != 0;
            sense.bEOM = (data[2] & 0x40) != 0;
            sense.bILI = (data[2] & 0x20) != 0;
            sense.nSenseKey = (byte) (data[2] & 0x0F);
            sense.nInformation = b.getInt(3);
            sense.nSenseCode = data[12];
            sense.nSenseQualifier = data[13];
        }
        return sense;
    }

    /** Saves a page's JPEGs, adds them to the PDF if asked (a double-fed page later), and announces the page. */
    private int savePage(ScanSnapSettings settings, String saveDir, byte[] data, boolean multifeed) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(data);
        byte[] front = new byte[b.getInt()];
        b.get(front);
        byte[] back = new byte[b.getInt()];
        b.get(back);
        if (m_strFileBase == null) {
            m_strFileBase = saveDir + File.separator + fileName(settings);
        }
        m_nPageCount++;
        String frontPath = m_strFileBase + String.format(Locale.US, "_%03d_1.jpg", m_nPageCount);
        String backPath = back.length > 0 ? m_strFileBase + String.format(Locale.US, "_%03d_2.jpg", m_nPageCount) : "";
        try {
            write(frontPath, front);
            if (back.length > 0) {
                write(backPath, back);
            }
        } catch (IOException e) {
            myLog.printExceptionLog(e, 1);
            return SSDeviceScanningError.ERR_SAVE_IMAGE;
        }
        m_lastPage = new String[]{frontPath, backPath};
        m_bMultifeedHeld = multifeed;
        if (!multifeed && !addToPdf(settings)) {
            return SSDeviceScanningError.ERR_SAVE_IMAGE;
        }
        sendNotify(SSNotification.ACTION_SS_DEVICE_DID_SCAN_PAGE, SSNotification.EXTRA_DATA_SS_DEVICE_DID_SCAN_PAGE,
                new SSDevicePageInfo(m_nPageCount, frontPath, backPath, false, false));
        return 0;
    }

    /** Adds the last page to the session's PDF if the settings ask for one; false if the PDF cannot be begun. */
    private boolean addToPdf(ScanSnapSettings settings) {
        if (settings.getScanFileType() == 0) {
            return true;
        }
        if (m_pdf == null) {
            m_strPdfPath = m_strFileBase + ".pdf";
            m_pdf = PDFCreater.getInstance();
            if (!m_pdf.createPdf(m_strPdfPath, settings.isJPEGSaveTogether() ? Integer.MAX_VALUE : -1, "", "")) {
                m_pdf.clear();
                m_pdf = null;
                return false;
            }
        }
        for (String path : m_lastPage) {
            if (!path.isEmpty()) {
                m_pdf.addImage(path);
            }
        }
        return true;
    }

    private static String fileName(ScanSnapSettings settings) {
        if (settings.getFileNameType() == ScanSnapSettings.FILENAME_CUSTOM && settings.getFileNameMain() != null
                && !settings.getFileNameMain().isEmpty()) {
            return settings.getFileNameMain();
        }
        String format = settings.getFileNameType() == ScanSnapSettings.FILENAME_YMD_SHORT
                ? ScanSnapSettings.SCANNER_FILE_NAME_SHORT_FORMAT : ScanSnapSettings.SCANNER_FILE_NAME_LONG_IX500_FORMAT;
        return new SimpleDateFormat(format, Locale.US).format(new Date());
    }

    /** Stops a page read in progress by closing the SI connection. */
    void cancelRead() {
        closeQuietly(m_siSocket);
    }

    void setScanCanceled(boolean canceled) {
        m_bScanCanceled = canceled;
    }

    /** Ends the scanner's job of the session. */
    int doEndScan(boolean wait) {
        cancelRead();
        return 0;
    }

    /** Finishes the session's PDF (SSDeviceDidFinishMakePDF). */
    int endScanSession() {
        int error = m_bMultifeedHeld && !addToPdf(ScanSnapSettings.getInstance()) ? SSDeviceError.SSDEVICEERR_SAVE_PDF_FILE_ERR : 0;
        m_bMultifeedHeld = false;
        if (m_pdf != null) {
            m_pdf.close();
            int pdfError = m_pdf.checkError();
            if (pdfError == PDFCreater.PDFCreaterErrCode.noErr || pdfError == PDFCreater.PDFCreaterErrCode.PFU_PDF_CREATOR_RTN_SUCCESS) {
                sendNotify(SSNotification.ACTION_SS_DEVICE_DID_FINISH_MAKE_PDF, SSNotification.EXTRA_DATA_SS_DEVICE_DID_FINISH_MAKE_PDF, m_strPdfPath);
            } else {
                error = SSDeviceError.SSDEVICEERR_SAVE_PDF_FILE_ERR;
            }
            m_pdf = null;
        }
        m_nPageCount = 0;
        m_strFileBase = null;
        m_lastPage = null;
        return error;
    }

    /** Drops the files of the last page, the one fed with another. */
    int removeMultifeedDetectedPage() {
        if (m_lastPage != null) {
            for (String path : m_lastPage) {
                if (!path.isEmpty()) {
                    new File(path).delete();
                }
            }
            m_lastPage = null;
        }
        m_bMultifeedHeld = false;
        return 0;
    }

    ///////////////////////////////////////////////////////////////////////////
    // framing

    private static class Answer {
        int status;
        byte[] data;

        ByteBuffer buf() {
            return ByteBuffer.wrap(data);
        }
    }

    private static class WifiAnswer {
        int result;
        int execResult;
        byte[] data;
    }

    private Answer command(int cmd, int param, byte[] payload, int answerSize) throws IOException {
        if (m_aiSocket == null) {
            throw new IOException("not connected");
        }
        return exchange(m_aiIn, m_aiOut, cmd, param, payload, answerSize);
    }

    /** One request and its answer; an answer with status 0 must hold answerSize bytes. */
    private static Answer exchange(DataInputStream in, DataOutputStream out, int cmd, int param, byte[] payload, int answerSize) throws IOException {
        int n = payload == null ? 0 : payload.length;
        ByteBuffer req = ByteBuffer.allocate(12 + n);
        req.putInt(8 + n).putInt(cmd).putInt(param);
        if (n > 0) {
            req.put(payload);
        }
        out.write(req.array());
        out.flush();
        int length = in.readInt();
        if (length < 8 || length > MAX_ANSWER) {
            throw new IOException("illegal answer length " + length);
        }
        int echo = in.readInt();
        Answer a = new Answer();
        a.status = in.readInt();
        a.data = new byte[length - 8];
        in.readFully(a.data);
        if (echo != cmd || (a.status == 0 && a.data.length < answerSize)) {
            throw new IOException("illegal answer to " + cmd);
        }
        return a;
    }

    private WifiAnswer wifiCommand(int opeCode, byte[] payload) throws IOException {
        Answer a = command(CMD_WIFI_CMD, opeCode, payload, 0x14);
        WifiAnswer w = new WifiAnswer();
        if (a.status != 0) {
            w.result = a.status == SSResult.STATUS_AI_USED_BY_OTHER ? SSDeviceWifiError.APP_SCT_RET_DISCONNECTED : SSDeviceWifiError.APP_SCT_RET_ERROR;
            w.data = new byte[0];
            return w;
        }
        ByteBuffer b = a.buf();
        b.getInt();
        w.result = b.getInt();
        int length = b.getInt();
        w.execResult = b.getInt();
        b.getInt();
        if (length < 0 || length > b.remaining()) {
            throw new IOException("illegal Wi-Fi answer length " + length);
        }
        w.data = new byte[length];
        b.get(w.data);
        return w;
    }

    /** EXEC_CMD text, or null if a value is missing or holds a line break. */
    private static String execText(String name, String... pairs) {
        StringBuilder text = new StringBuilder(name);
        for (int i = 0; i < pairs.length; i += 2) {
            String value = pairs[i + 1] == null ? "" : pairs[i + 1];
            if (value.indexOf('\n') >= 0) {
                return null;
            }
            text.append('\n').append(pairs[i]).append('=').append(value);
        }
        return text.toString();
    }

    private static APP_SFC_PROFILE_LIST_ST profiles(byte[] data) throws IOException {
        need(data, APP_SFC_PROFILE_LIST_ST.structSize);
        ByteBuffer b = ByteBuffer.wrap(data);
        APP_SFC_PROFILE_LIST_ST list = new APP_SFC_PROFILE_LIST_ST();
        list.num_s32 = b.getInt();
        b.get(list.rsv1_cz);
        for (int i = 0; i < Math.min(list.num_s32, 5); i++) {
            APP_SFC_PROFILE_INFO_ST p = new APP_SFC_PROFILE_INFO_ST();
            APP_SFC_WIFI_PROFILE_ST w = p.app_sfc_wifiprofile_st;
            b.get(w.ap_essid_sz).get(w.ap_key_mgmt_sz).get(w.ap_ciphers_sz).get(w.ap_eap_sz).get(w.rsv1_sz).get(w.rsv2_sz)
                    .get(w.ap_phase2_sz).get(w.ap_user_id_sz).get(w.ap_password_sz).get(w.ap_anonymous_sz).get(w.ap_seckey_cz)
                    .get(w.ee_cert_cz).get(w.rsv3_sz);
            w.ca_check_s32 = b.getInt();
            APP_SFC_IPV4INF_ST v4 = p.app_sfc_ipinf_st.app_sfc_ipv4inf_st;
            v4.dhcp_mode_s32 = b.getInt();
            b.get(v4.addr_cz).get(v4.netmask_cz).get(v4.gateway_cz);
            APP_SFC_IPV6INF_ST v6 = p.app_sfc_ipinf_st.app_sfc_ipv6inf_st;
            v6.dhcp_mode_s32 = b.getInt();
            b.get(v6.addr_cz);
            v6.prefix_s32 = b.getInt();
            b.get(v6.gateway_cz);
            list.app_sfc_profile_info_st.add(p);
        }
        return list;
    }

    private static byte[] packProfiles(APP_SFC_PROFILE_LIST_ST list) {
        ByteBuffer b = ByteBuffer.allocate(APP_SFC_PROFILE_LIST_ST.structSize);
        b.putInt(list.num_s32).put(list.rsv1_cz);
        for (APP_SFC_PROFILE_INFO_ST p : list.app_sfc_profile_info_st) {
            putProfileInfo(b, p);
        }
        return b.array();
    }

    private static void putProfileInfo(ByteBuffer b, APP_SFC_PROFILE_INFO_ST p) {
        APP_SFC_WIFI_PROFILE_ST w = p.app_sfc_wifiprofile_st;
        b.put(w.ap_essid_sz).put(w.ap_key_mgmt_sz).put(w.ap_ciphers_sz).put(w.ap_eap_sz).put(w.rsv1_sz).put(w.rsv2_sz)
                .put(w.ap_phase2_sz).put(w.ap_user_id_sz).put(w.ap_password_sz).put(w.ap_anonymous_sz).put(w.ap_seckey_cz)
                .put(w.ee_cert_cz).put(w.rsv3_sz).putInt(w.ca_check_s32);
        APP_SFC_IPV4INF_ST v4 = p.app_sfc_ipinf_st.app_sfc_ipv4inf_st;
        b.putInt(v4.dhcp_mode_s32).put(v4.addr_cz).put(v4.netmask_cz).put(v4.gateway_cz);
        APP_SFC_IPV6INF_ST v6 = p.app_sfc_ipinf_st.app_sfc_ipv6inf_st;
        b.putInt(v6.dhcp_mode_s32).put(v6.addr_cz).putInt(v6.prefix_s32).put(v6.gateway_cz);
    }

    private static int indexOf(APP_SFC_PROFILE_LIST_ST list, String ssid) {
        for (int i = 0; i < list.app_sfc_profile_info_st.size(); i++) {
            if (ssid.equals(text(list.app_sfc_profile_info_st.get(i).app_sfc_wifiprofile_st.ap_essid_sz))) {
                return i;
            }
        }
        return -1;
    }

    private static void need(byte[] data, int size) throws IOException {
        if (data.length < size) {
            throw new IOException("short answer: " + data.length + " < " + size);
        }
    }

    /** Copies s into a NUL-terminated field; false if it does not fit. */
    private static boolean setText(byte[] field, String s) {
        byte[] bytes = s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
        if (bytes.length >= field.length) {
            return false;
        }
        Arrays.fill(field, (byte) 0);
        System.arraycopy(bytes, 0, field, 0, bytes.length);
        return true;
    }

    private static byte[] fixed(String s, int size) {
        byte[] field = new byte[size];
        byte[] bytes = s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, size - 1));
        return field;
    }

    /** Text of a NUL-terminated field. */
    private static String text(byte[] field) {
        int n = 0;
        while (n < field.length && field[n] != 0) {
            n++;
        }
        return new String(field, 0, n, StandardCharsets.UTF_8).trim();
    }

    /** Encrypts s into the field as svEncryption digits; false if it does not fit the field or key. */
    private static boolean encrypt(byte[] field, String s, String key) {
        Arrays.fill(field, (byte) 0);
        if (s == null || s.isEmpty()) {
            return true;
        }
        return SSUtility.svEncryption(s, s.length(), field, field.length - field.length % 3, key, SSUtility.SCANSNAP_ENCRYPTION_SHIFT_NUMBER);
    }

    /** A cloud password as svEncryption digits, "" for none, null if too long. */
    private static String encryptText(String s) {
        if (s == null || s.isEmpty()) {
            return "";
        }
        byte[] buf = new byte[s.length() * 3];
        if (!SSUtility.svEncryption(s, s.length(), buf, buf.length, SSUtility.SCANSNAP_IX1300_ENCRYPTION_KEY_CODE, SSUtility.SCANSNAP_ENCRYPTION_SHIFT_NUMBER)) {
            return null;
        }
        return new String(buf, StandardCharsets.US_ASCII);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static void write(String path, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // helpers

    private boolean post(Runnable job) {
        try {
            m_worker.execute(() -> {
                try {
                    job.run();
                } catch (RuntimeException e) {
                    myLog.printExceptionLog(e, 1);
                }
            });
            return true;
        } catch (RejectedExecutionException e) {
            return false;
        }
    }

    private static void sendNotify(String action, String key, Serializable data) {
        Intent intent = new Intent(action);
        if (key != null) {
            intent.putExtra(key, data);
        }
        LocalBroadcastManager.getInstance(m_appContext).sendBroadcast(intent);
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
