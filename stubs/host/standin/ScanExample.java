package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnonex.pfu.mobile.device.PFUDevice;
import com.belnonex.pfu.mobile.device.PFUDeviceManager;
import com.belnonex.pfu.mobile.device.PFUSSDevice;
import com.belnonex.pfu.mobile.device.PFUSSDeviceManager;
import com.belnonex.pfu.mobile.device.SSDevicePageInfo;
import com.belnonex.pfu.mobile.device.SSDeviceScanSettings;
import com.belnonex.pfu.mobile.device.SSNotification;
import com.belnonex.pfu.scloud.AppDriver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example of the scanner SDK's scanning, which no screen of the app calls: it does what a caller
 * does, under Robolectric, its host here, against the stand-in scanner on 127.0.0.1. It obtains
 * the SDK as WizardSSConnectService does, finds the scanner, connects with its password, scans two
 * sheets duplex into a folder (target/scan-example), prints the pages it got and ends the session.
 * Not a test: run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanExample {

    private static final String CONNECTED = "com.belnonex.pfu.mobile.device.notify.PfuDeviceDidConnect.msg";
    private final List<Intent> notices = new ArrayList<>();

    @Test
    public void scan() throws Exception {
        ScannerStandIn scanner = ScannerStandIn.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scanner_search_address", "127.0.0.1").commit();
            AppDriver.hostLikeAPhone();
            IntentFilter filter = new IntentFilter(CONNECTED);
            filter.addAction(SSNotification.ACTION_SS_DEVICE_DID_SCAN_PAGE);
            filter.addAction(SSNotification.ACTION_SS_DEVICE_DID_FINISH_SCAN);
            LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    notices.add(intent);
                }
            }, filter);

            PFUSSDeviceManager sdk = (PFUSSDeviceManager) PFUDeviceManager.getDeviceManagerWithType(PFUSSDeviceManager.class, 4150, context);
            PFUSSDevice device = null;
            for (int round = 0; device == null && round < 10; round++) {
                sdk.searchForDevices(PFUSSDeviceManager.PFUSCANSNAP_IX1600, 256);
                Thread.sleep(2000);
                List<PFUDevice> found = sdk.getDeviceList();
                device = found != null && !found.isEmpty() ? (PFUSSDevice) found.get(0) : null;
            }
            if (device == null) {
                throw new AssertionError("no scanner found");
            }
            System.out.println("Found " + device.getDeviceName() + " (" + device.getSerialNumber() + ")");
            device.setPassword(ScannerStandIn.PASSWORD);
            device.setHostType(PFUSSDevice.HOST_TYPE_PROFILE_TOOL);
            check(device.connect().getErrorCode());
            await(CONNECTED);

            File folder = new File("target/scan-example");
            folder.mkdirs();
            check(device.beginScanSession().getErrorCode());
            SSDeviceScanSettings settings = new SSDeviceScanSettings();
            settings.setScanningSide(SSDeviceScanSettings.SCANNING_SIDE_OPTION_BOTHSURFACES);
            settings.setFileFormat(SSDeviceScanSettings.FILE_FORMAT_OPTION_JPEG);
            settings.setSaveFolderPath(folder.getAbsolutePath());
            check(device.scanDocuments(settings).getErrorCode());
            await(SSNotification.ACTION_SS_DEVICE_DID_FINISH_SCAN);
            for (Intent notice : notices) {
                SSDevicePageInfo page = (SSDevicePageInfo) notice.getSerializableExtra(SSNotification.EXTRA_DATA_SS_DEVICE_DID_SCAN_PAGE);
                System.out.println("Page " + page.getPageNumber() + " front: " + side(page.getFilePathFront())
                        + "\nPage " + page.getPageNumber() + " back:  " + side(page.getFilePathBack()));
            }
            check(device.endScanSession().getErrorCode());
            device.disconnect();
        } finally {
            scanner.stop();
        }
    }

    private static String side(String path) {
        return path + " (" + new File(path).length() + " bytes)";
    }

    private static void check(int error) {
        if (error != 0) {
            throw new AssertionError("SDK error " + error);
        }
    }

    /** Runs the main looper, where the SDK's broadcasts arrive, until the action has come. */
    private void await(String action) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent notice : notices) {
                if (notice.getAction().equals(action)) {
                    notices.remove(notice);
                    return;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + action);
    }
}
