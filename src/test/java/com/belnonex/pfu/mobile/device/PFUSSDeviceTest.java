/*
 * Runs PFUSSDeviceManager and PFUSSDevice under Robolectric against a ScannerStandIn server
 * listening on 127.0.0.1. Each test searches for the scanner by its serial number, connects,
 * drives one job, and checks both the error code each call returns and the broadcast that carries
 * the real outcome. All broadcasts go through LocalBroadcastManager into the shared received list.
 * The await and pages helpers idle the main looper so queued broadcasts get delivered, then remove
 * what they consume. The device field links connect, the tests and tearDown, which disconnects
 * whatever a test left connected.
 */
package com.belnonex.pfu.mobile.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import com.belnonex.pfu.scloud.AppDriver;

import standin.ScannerStandIn;

/**
 * The scanner jobs through PFUSSDeviceManager and PFUSSDevice, driven as WizardSSConnectService
 * and WizardBaseActivity drive them, against the stand-in scanner on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class PFUSSDeviceTest {

    /**
     * Action names are built as P + name + ".msg", and most extras are read under P + name +
     * ".data".
     */
    private static final String P = "com.belnonex.pfu.mobile.device.notify.";
    /**
     * Started once for the whole class, so state the tests change on the scanner, such as its
     * firmware version, carries over from one test to the next.
     */
    private static ScannerStandIn scanner;

    private Context context;
    private PFUSSDeviceManager manager;
    private PFUSSDevice device;
    /**
     * Filled on the main looper by the receiver below. await and pages remove the intents they
     * return, so a later wait only sees broadcasts not yet taken.
     */
    private final List<Intent> received = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            received.add(intent);
        }
    };

    @BeforeClass
    public static void startScanner() throws IOException {
        scanner = ScannerStandIn.start();
    }

    @AfterClass
    public static void stopScanner() {
        scanner.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Robolectric supplies a new application for each test, which is why the receiver and the
        // manager's context are set again every time.
        context = RuntimeEnvironment.getApplication();
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        AppDriver.hostLikeAPhone();
        // commit writes synchronously, unlike apply, so the search address is stored before the
        // first search in connect.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(DeviceFinder.SEARCH_ADDRESS_KEY, "127.0.0.1").commit();
        IntentFilter filter = new IntentFilter();
        // Only actions listed here reach received; waiting on any other action would run the full
        // 20 seconds and then fail.
        for (String action : new String[]{"PfuDeviceDidConnect", "PfuDeviceFailToConnect", "PfuDeviceDidDisconnect",
                "SSDeviceInfoDidReceive", "SSDeviceWifiSetting", "SSDeviceWifiGetConnectedNetwork", "SSDeviceWifiDeleteSetting",
                "SSDeviceSetSCloudInfo", "SSDeviceGetSCloudStatus", "SSDeviceFirmDownloadStatus", "SSDeviceWifiDidTransferFirmData",
                "SSDeviceDidPressScanButton", "SSDeviceDidScanPage", "SSDeviceDidFinishScan", "SSDeviceDidPauseForMultifeed",
                "SSDeviceDidFinishMakePDF"}) {
            filter.addAction(P + action + ".msg");
        }
        // LocalBroadcastManager hands broadcasts to the main looper, which Robolectric runs only
        // when a helper idles it.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        manager = (PFUSSDeviceManager) PFUDeviceManager.getDeviceManagerWithType(PFUSSDeviceManager.class, 4150, context);
        // the manager is a static singleton that outlives each test's application
        manager.setAppContext(context);
    }

    @After
    public void tearDown() {
        // 4097 is the status the wrong-password test expects after a refused connect, so a refused
        // device is not disconnected again.
        if (device != null && device.getConnectionStatus().getStatus() != 4097) {
            device.disconnect();
            // Waits before the receiver is unregistered below; unregistering first would leave
            // this await nothing to find, and it would fail after 20 seconds.
            await(P + "PfuDeviceDidDisconnect.msg");
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    @Test
    public void searchFindsTheScannerAndConnectsWithItsPassword() {
        connect(ScannerStandIn.PASSWORD);
        await(P + "PfuDeviceDidConnect.msg");
        assertEquals(4099, device.getConnectionStatus().getStatus());
        assertTrue(scanner.isReserved());
    }

    @Test
    public void wrongPasswordIsRefused() {
        connect("wrong-pw");
        Intent failed = await(P + "PfuDeviceFailToConnect.msg");
        // The refusal reason is not in connect's return value, which connect already checked to be
        // 0; it comes in this broadcast's SSDeviceConnectionError extra.
        SSDeviceConnectionError error = (SSDeviceConnectionError) failed.getSerializableExtra(P + "PfuDeviceFailToConnect.data");
        assertEquals(SSDeviceConnectionError.WRONG_PASSWORD, error.getErrorCode());
        assertEquals(4097, device.getConnectionStatus().getStatus());
    }

    @Test
    public void scannerInfoIsRead() {
        connected();
        // A 0 here only means the request was accepted; the information itself arrives in the
        // broadcast read next.
        assertEquals(0, device.getScannerInfo().getErrorCode());
        SSDeviceInfo info = (SSDeviceInfo) await(P + "SSDeviceInfoDidReceive.msg").getSerializableExtra(P + "SSDeviceInfo.data");
        assertEquals(scanner.getFirmwareVersion(), info.getFirmware());
        assertEquals(ScannerStandIn.SERIAL, info.getSerialNumber());
        assertTrue(info.getTotalScanPageCount() > 0);
    }

    @Test
    public void wifiProfileIsSetListedAndDeleted() {
        connected();
        SSDeviceWifiSetting setting = new SSDeviceWifiSetting();
        setting.setSSID("home-ap");
        setting.setAuthType(SSDeviceWifiSetting.PFU_WIFI_AUTH_TYPE_WPA2);
        setting.seCipherType(SSDeviceWifiSetting.PFU_WIFI_CIPHER_TYPE_AES);
        setting.setSecurityKey("key-1234");
        assertEquals(0, device.setScloudWiFiNetwork(setting).getErrorCode());
        // Success is checked twice: once in the call's return value and once in the
        // SSDeviceWifiError carried by the broadcast.
        assertEquals(0, wifiError(await(P + "SSDeviceWifiSetting.msg"), "SSDeviceWifiSetting"));

        // savedNetworks clears received first, so the list below comes from a fresh request.
        List<SSDeviceWifiConnectedNetworkInfo> list = savedNetworks();
        assertEquals(1, list.size());
        assertEquals("home-ap", list.get(0).getESSID());
        assertEquals("key-1234", list.get(0).getSeckey());

        assertEquals(0, device.deleteWifiNetwork("home-ap").getErrorCode());
        assertEquals(0, wifiError(await(P + "SSDeviceWifiDeleteSetting.msg"), "SSDeviceWifiDeleteSetting"));
        assertEquals(0, savedNetworks().size());
    }

    @Test
    public void cloudInfoIsSetAndItsStatusRead() {
        connected();
        assertEquals(0, device.setSSCloudInfo("user@example.com", "cloud-pw", "Office scanner", "token-1").getErrorCode());
        assertEquals(0, wifiError(await(P + "SSDeviceSetSCloudInfo.msg"), "SSDeviceSetSCloudInfo"));
        // The third argument of setSSCloudInfo becomes the name the device reports.
        assertEquals("Office scanner", device.getDeviceName());

        assertEquals(0, device.getSSCloudStatus(true, "token-1").getErrorCode());
        SSDeviceSSCloudAccessTokenResult result = (SSDeviceSSCloudAccessTokenResult) await(P + "SSDeviceGetSCloudStatus.msg")
                .getSerializableExtra(P + "SSDeviceGetSCloudStatus.data");
        assertEquals(0, result.getErrorCode().getErrorCode());
        assertEquals(SSDeviceSSCloudAccessTokenInfo.SSDEVICE_SCLOUD_ACCESS_TOKEN_ACTIVE, result.getAccessTokenInfo().getTokenStatus());
        assertEquals("token-1", result.getAccessTokenInfo().getAccessToken());
    }

    @Test
    public void firmwareUpdateRunsToItsDoneBroadcast() {
        connected();
        String before = scanner.getFirmwareVersion();
        // A 10000-byte all-zero image is enough for the scanner to accept the transfer and change
        // its version.
        assertEquals(0, device.updateFirmware(new byte[10000]).getErrorCode());
        Intent done = await(P + "SSDeviceWifiDidTransferFirmData.msg");
        assertEquals(0, wifiError(done, "SSDeviceWifiDidTransferFirmData"));
        SSDeviceFirmDownloadInfo last = null;
        // Progress broadcasts stay in received because await removed only the done broadcast; the
        // loop keeps the last one in arrival order, which must report 100.
        for (Intent intent : received) {
            if (intent.getAction().equals(P + "SSDeviceFirmDownloadStatus.msg")) {
                last = (SSDeviceFirmDownloadInfo) intent.getSerializableExtra(P + "SSDeviceFirmDownloadStatus.data");
            }
        }
        assertNotNull(last);
        assertEquals(100, last.getDownloadedRate());
        assertNotEquals(before, scanner.getFirmwareVersion());
    }

    @Test
    public void grayDuplexScanGivesFourGrayPagesAfterTheScanButton() throws IOException {
        connected();
        // The button press is sent by the scanner and awaited before the session begins.
        scanner.pressScanButton();
        await(P + "SSDeviceDidPressScanButton.msg");
        assertEquals(0, device.beginScanSession().getErrorCode());
        SSDeviceScanSettings settings = settings(SSDeviceScanSettings.FILE_FORMAT_OPTION_JPEG);
        settings.setColorMode(SSDeviceScanSettings.COLOR_MODE_OPTION_GRAY);
        settings.setScanningSide(SSDeviceScanSettings.SCANNING_SIDE_OPTION_BOTHSURFACES);
        // A5 measures 148 by 210 mm, and the checks below expect each side image to be 148 by 210
        // pixels.
        settings.setPaperSize(SSDeviceScanSettings.PAPER_SIZE_OPTION_A5);
        assertEquals(0, device.scanDocuments(settings).getErrorCode());
        await(P + "SSDeviceDidFinishScan.msg");
        // Duplex gives each page a front and a back path, so four sides means two sheets.
        List<String> sides = new ArrayList<>();
        for (SSDevicePageInfo page : pages()) {
            sides.add(page.getFilePathFront());
            sides.add(page.getFilePathBack());
        }
        assertEquals(4, sides.size());
        for (String side : sides) {
            BufferedImage image = ImageIO.read(new File(side));
            // One colour component is what a grayscale image has; side is passed as the failure
            // message to name the file.
            assertEquals(side, 1, image.getColorModel().getNumComponents());
            assertEquals(148, image.getWidth());
            assertEquals(210, image.getHeight());
        }
        assertEquals(4099, device.getScanStatus().getStatus());
        assertEquals(0, device.endScanSession().getErrorCode());
    }

    @Test
    public void doubleFeedPausesAndTheScanGoesOnWithoutItsPage() throws IOException {
        connected();
        // The scan pauses after two pages here, and the second of them is the page treated as the
        // double feed.
        scanner.doubleFeed(2);
        assertEquals(0, device.beginScanSession().getErrorCode());
        SSDeviceScanSettings settings = settings(SSDeviceScanSettings.FILE_FORMAT_OPTION_PDF);
        settings.setScanningSide(SSDeviceScanSettings.SCANNING_SIDE_OPTION_ONESURFACE);
        settings.setMultiFeed(SSDeviceScanSettings.MULTI_FEED_OPTION_ON);
        assertEquals(0, device.scanDocuments(settings).getErrorCode());
        await(P + "SSDeviceDidPauseForMultifeed.msg");
        assertEquals(SSDeviceScanStatus.DEVICE_STATUS_PAUSED_FOR_MULTIFEED, device.getScanStatus().getStatus());
        List<SSDevicePageInfo> paused = pages();
        assertEquals(2, paused.size());
        String doubled = paused.get(1).getFilePathFront();
        assertTrue(new File(doubled).exists());

        // Removing the detected page deletes its file from the save folder.
        assertEquals(0, device.removeMultifeedDetectedPage().getErrorCode());
        assertFalse(new File(doubled).exists());
        // null settings continues the paused scan with the settings it already has.
        assertEquals(0, device.scanDocuments(null).getErrorCode());
        await(P + "SSDeviceDidFinishScan.msg");
        // pages removed the two earlier page broadcasts, so this counts only the pages scanned
        // after the pause.
        assertEquals(2, pages().size());
        assertEquals(0, device.endScanSession().getErrorCode());
        String pdf = await(P + "SSDeviceDidFinishMakePDF.msg").getStringExtra(P + "SSDeviceDidFinishMakPdf.data");
        // the sheet before the double feed and the two after it
        assertTrue(new String(Files.readAllBytes(new File(pdf).toPath()), StandardCharsets.ISO_8859_1).contains("/Count 00003"));
    }

    /** Scan settings with a new save folder and the given file format. */
    private SSDeviceScanSettings settings(int fileFormat) throws IOException {
        // A new temporary folder for each call keeps one scan's files apart from any other scan's.
        File folder = Files.createTempDirectory("scan").toFile();
        SSDeviceScanSettings settings = new SSDeviceScanSettings();
        settings.setSaveFolderPath(folder.getPath());
        settings.setFileFormat(fileFormat);
        return settings;
    }

    /** The pages announced so far, taken from the received broadcasts. */
    private List<SSDevicePageInfo> pages() {
        // Flushes pending broadcasts first, so the scan finished or paused broadcast's pages are
        // all in received.
        shadowOf(Looper.getMainLooper()).idle();
        List<SSDevicePageInfo> pages = new ArrayList<>();
        // Iterates over a copy because matching intents are removed from received inside the loop.
        for (Intent intent : new ArrayList<>(received)) {
            if (intent.getAction().equals(P + "SSDeviceDidScanPage.msg")) {
                pages.add((SSDevicePageInfo) intent.getSerializableExtra(P + "SSDeviceDidScanPage.data"));
                received.remove(intent);
            }
        }
        return pages;
    }

    /** Searches as WizardSSConnectService does for an iX1600 and connects as WizardBaseActivity does. */
    private void connect(String password) {
        // The search gives up after 20 seconds and the assertion below then fails.
        long end = System.currentTimeMillis() + 20000;
        while (device == null && System.currentTimeMillis() < end) {
            // a search round starts by clearing the list; 40964 means one is still running
            int result = manager.searchForDevices(PFUSSDeviceManager.PFUSCANSNAP_IX1600, 256).getErrorCode();
            // After a round returns 0, the list is polled up to 20 times at 100 ms, about 2
            // seconds, before another round is started.
            sleep(200);
            for (int i = 0; result == 0 && i < 20 && device == null; i++) {
                List<PFUDevice> list = manager.getDeviceList();
                // A null list is treated as empty so polling simply continues.
                for (PFUDevice found : list != null ? list : new ArrayList<PFUDevice>()) {
                    // Other scanners may answer the search; only the one with
                    // ScannerStandIn.SERIAL is taken.
                    if (ScannerStandIn.SERIAL.equals(found.getSerialNumber())) {
                        device = (PFUSSDevice) found;
                    }
                }
                sleep(100);
            }
        }
        assertNotNull("stand-in scanner not found", device);
        device.setPassword(password);
        device.setHostType(PFUSSDevice.HOST_TYPE_PROFILE_TOOL);
        // connect returns 0 even for a wrong password; whether it worked is told by the connect or
        // fail broadcast.
        assertEquals(0, device.connect().getErrorCode());
    }

    private void connected() {
        connect(ScannerStandIn.PASSWORD);
        await(P + "PfuDeviceDidConnect.msg");
    }

    private List<SSDeviceWifiConnectedNetworkInfo> savedNetworks() {
        // Clearing drops every older broadcast, including earlier Wi-Fi list results.
        received.clear();
        assertEquals(0, device.getConnectedWiFiNetworkList().getErrorCode());
        SSDeviceWifiConnectedNetworkListResult result = (SSDeviceWifiConnectedNetworkListResult) await(P + "SSDeviceWifiGetConnectedNetwork.msg")
                .getSerializableExtra(P + "SSDeviceWifiGetConnectedNetwork.data");
        assertEquals(0, result.getResult().getErrorCode());
        return result.getConnectedNetworkList();
    }

    private static int wifiError(Intent intent, String name) {
        // Reads the SSDeviceWifiError extra stored under P + name + ".data" and returns its code.
        return ((SSDeviceWifiError) intent.getSerializableExtra(P + name + ".data")).getErrorCode();
    }

    /** Runs the main looper until the broadcast arrives. */
    private Intent await(String action) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Removing the match inside the loop is allowed here only because the method returns
            // straight after.
            for (Intent intent : received) {
                if (intent.getAction().equals(action)) {
                    received.remove(intent);
                    return intent;
                }
            }
            sleep(20);
        }
        // fail throws, so the return below is never reached.
        fail("no broadcast " + action);
        return null;
    }

    private static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Turns an interrupt into a test failure instead of letting the wait go on with a
            // shortened sleep.
            throw new AssertionError(e);
        }
    }
}
