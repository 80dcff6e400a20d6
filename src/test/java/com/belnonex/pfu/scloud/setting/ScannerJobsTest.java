package com.belnonex.pfu.scloud.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belnonex.pfu.mobile.device.PFUSSDevice;
import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AppDriver;
import com.belnonex.pfu.scloud.ScanTraceActivity;
import com.belnonex.pfu.scloud.activity.TestScanActivity;
import com.belnonex.pfu.scloud.activity.WizardFirmUpdateActivity;
import com.belnonex.pfu.scloud.activity.WizardMainActivity;
import com.belnonex.pfu.scloud.activity.WizardScannerConnectActivity;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.service.WizardSSConnectService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import standin.ScannerStandIn;

/**
 * The scanner jobs of the setup wizard and of Settings, from the main screen through the real
 * screens, against the stand-in cloud and the stand-in scanner on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerJobsTest {

    private static final int CONFIRM = R.id.id_btn_wizard_confirm;
    private static ScannerStandIn scanner;
    private SettingJobs jobs;
    private AppDriver app;
    /** The last password check passed. */
    private Activity auth;

    @BeforeClass
    public static void startScanner() throws Exception {
        scanner = ScannerStandIn.start();
    }

    @AfterClass
    public static void stopScanner() {
        scanner.stop();
    }

    /**
     * A phone on Wi-Fi that sees two access points, the search pointed at this machine, and a
     * fresh account signed in on the main screen. The step buttons blink without end; Robolectric
     * would run that animation for ever.
     */
    @Before
    public void signIn() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        ShadowView.setUseRealViewAnimations(true);
        AppDriver.hostLikeAPhone();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scanner_search_address", "127.0.0.1").commit();
        List<ScanResult> aps = new ArrayList<>();
        for (String ssid : new String[] {"home-ap", "office-ap"}) {
            ScanResult ap = new ScanResult();
            ap.SSID = ssid;
            ap.capabilities = "[WPA2-PSK-CCMP][ESS]";
            ap.level = -40;
            aps.add(ap);
        }
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(aps);
        jobs = new SettingJobs().signedIn();
        app = jobs.app;
        scanner.setProduct("ScanSnap iX1600 ");
        scanner.setFirmwareVersion("0A00");
        scanner.setCloud(jobs.cloud.url());
    }

    @After
    public void close() {
        jobs.close();
        PFUSSDevice device = WizardSSConnectService.getCurDevice();
        if (device != null) {
            device.disconnect();
        }
        // set by the password check before the settings' scanner screens, cleared as they return
        WizardMainActivity.isWizardMainProcessing = false;
        ShadowView.setUseRealViewAnimations(false);
    }

    /**
     * The add-scanner wizard from Settings (jobs 1 and 3): steps 3 and 4 from WizardMainActivity
     * in add-scanner mode, the registration to the account, the test-scan page; then the scanner's
     * button scans into the account's scan history.
     */
    @Test
    public void addScannerFromSettingsSetsItUpAndItsScansReachTheHistory() {
        // a new account with no scanner: after the notes of what is new and the setup still to do,
        // the next opening of the app asks for a scanner, with the trial's days left
        jobs.shown(R.string.txt_new_version_info_title).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        jobs.shown(R.string.wizard_not_complete_title);
        app.launch();
        AlertDialog trial = jobs.shown(R.string.scansnap_no_activation_title);
        assertTrue(shadowOf(trial).getMessage().toString().endsWith("Days left to add a scanner: 30"));
        trial.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Activity list = jobs.settings(R.string.pref_title_scanner_setting);
        Activity wizard = wizard(R.string.txt_setting_add_scanner_add_new, R.id.id_select_scanner_item_norn, CONFIRM, CONFIRM);
        setUpAndRegister(wizard, "0B00");
        back(wizard);
        app.click(R.id.id_btn_maru_7);
        assertTrue(app.current instanceof TestScanActivity);
        app.click(R.id.txt_skip);
        app.current = wizard;
        back(auth);
        resume(list);
        AppDriver.waitFor("the new scanner in the list", 20000, () -> jobs.screenText().contains(ScannerStandIn.NAME));

        // set up, the scanner has let the app go: its button sends the scan to the account
        assertFalse(scanner.isReserved());
        scanner.pressScanButton();
        String scan = (String) jobs.cloud.documents(jobs.account).get(0).get("filename");
        app.launch();
        AppDriver.waitFor("the scan in the history", 20000, () -> app.follow() instanceof ScanTraceActivity
                && jobs.screenText().contains(scan));
    }

    /** The iX100's step 1: its Wi-Fi label, the Wi-Fi switch, the USB connection, the power and the scan button light. */
    @Test
    public void addIX100SetsItUpAndRegistersIt() {
        scanner.setProduct("ScanSnap iX100  ");
        jobs.settings(R.string.pref_title_scanner_setting);
        setUpAndRegister(wizard(R.string.txt_setting_add_scanner_add_new, R.id.id_select_scanner_item_ix100,
                CONFIRM, CONFIRM, CONFIRM, CONFIRM, CONFIRM, CONFIRM), "0C10");
    }

    /** The iX500's step 1 with its label and the Wi-Fi mode that joins an access point. */
    @Test
    public void addIX500SetsItUpAndRegistersIt() {
        scanner.setProduct("ScanSnap iX500  ");
        jobs.settings(R.string.pref_title_scanner_setting);
        setUpAndRegister(wizard(R.string.txt_setting_add_scanner_add_new, R.id.id_select_scanner_item_ix500, R.id.id_btn_has_label,
                CONFIRM, CONFIRM, R.id.id_ix500_wifi_2_ll, CONFIRM, R.id.id_btn_has_label, CONFIRM), "0E40");
    }

    @Test
    public void scannerSettingsShowTheFirmwareAndUpdateIt() {
        scanner.register(token());
        Activity list = jobs.settings(R.string.pref_title_scanner_setting);
        String offer = list.getString(R.string.txt_setting_add_scanner_no_lastest_firm);
        AppDriver.waitFor("the scanner list", 20000, () -> jobs.screenText().contains(ScannerStandIn.NAME));
        assertTrue(jobs.screenText().contains(offer));
        Activity setting = row(ScannerStandIn.NAME);
        AppDriver.waitFor("the update row", 20000, () -> jobs.screenText().contains(app.current.getString(R.string.pref_title_firm_update)));
        assertTrue(jobs.screenText().contains("0A00"));
        // a row that the list hands back for another place shows that place's item
        ListAdapter firmware = findList(app.current.getString(R.string.pref_title_firm_update)).getAdapter();
        View reused = firmware.getView(1, firmware.getView(0, null, null), null);
        assertEquals(app.current.getString(R.string.pref_title_firm_update),
                ((TextView) reused.findViewById(R.id.txt_menu_item_name)).getText().toString());
        // ended with the app while open and waiting for the firmware check, the screen comes back
        // from its saved state
        Bundle saved = new Bundle();
        Robolectric.buildActivity(ScannerSettingActivity.class).setup().saveInstanceState(saved).pause().stop().destroy();
        ScannerSettingActivity.createIntent(setting, null, false);
        ActivityController<ScannerSettingActivity> restored = Robolectric.buildActivity(ScannerSettingActivity.class).setup(saved);
        assertEquals(ScannerStandIn.NAME, restored.get().getSupportActionBar().getTitle().toString());
        restored.pause().stop().destroy();

        row(app.current.getString(R.string.pref_title_firm_update));
        signInAgain();
        assertTrue(app.current instanceof WizardScannerConnectActivity);
        Activity connect = app.current;
        app.type(R.id.id_connect_pw_edittext, ScannerStandIn.PASSWORD);
        app.click(R.id.id_btn_wizard_confirm);
        AppDriver.waitFor("the firmware offer", 30000, () -> app.follow() instanceof WizardFirmUpdateActivity
                && screenText().contains("0B00"));
        app.click(R.id.id_btn_wizard_confirm);
        AppDriver.waitFor("the update", 30000, () -> screenText().contains(app.current.getString(R.string.btn_continue)));
        app.click(R.id.id_btn_wizard_confirm);
        back(connect);
        back(auth);
        back(setting);
        assertEquals("0B00", scanner.getFirmwareVersion());
        assertTrue(jobs.screenText().contains("0B00"));
        // restarted, the scanner told the cloud its version: the list offers no update
        assertEquals("0B00", jobs.cloud.devices(jobs.account).get(0).get("firm_version"));
        setting.onBackPressed();
        resume(list);
        AppDriver.waitFor("the list without the offer", 20000,
                () -> jobs.screenText().contains(ScannerStandIn.NAME) && !jobs.screenText().contains(offer));
    }

    @Test
    public void addAccessPointSavesAProfileOnTheScannerAndDeletesIt() {
        scanner.setProduct("ScanSnap iX1300 ");
        scanner.register(token());
        jobs.settings(R.string.pref_title_add_access_point);
        AppDriver.waitFor("the scanner list", 20000, () -> jobs.screenText().contains(ScannerStandIn.NAME));
        row(ScannerStandIn.NAME);
        signInAgain();
        assertTrue(app.current instanceof WizardScannerConnectActivity);
        app.type(R.id.id_connect_pw_edittext, ScannerStandIn.PASSWORD);
        app.click(R.id.id_btn_wizard_confirm);
        AppDriver.waitFor("the saved access points", 30000,
                () -> jobs.screenText().contains(app.current.getString(R.string.txt_connect_scanner_saved_ap_title)));

        row(app.current.getString(R.string.pref_title_access_point_add));
        pick("office-ap");
        app.type(R.id.id_connect_pw_edittext, "office-secret");
        app.click(R.id.id_btn_wizard_confirm);
        AppDriver.waitFor("the access point", 20000,
                () -> jobs.screenText().contains(app.current.getString(R.string.txt_connect_scanner_wifi_set_success)));
        assertTrue(scanner.getWifiProfiles().contains("office-ap"));

        app.click(R.id.id_btn_wizard_confirm);
        pick("office-ap");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor("the deletion", 20000, () -> !scanner.getWifiProfiles().contains("office-ap"));
        AppDriver.waitFor("the list without it", 20000, () -> !jobs.screenText().contains("office-ap"));
    }

    @Test
    public void profileResetSetsTheProfileOnTheScanner() {
        scanner.register(token());
        scanner.setFirmwareVersion("0B00");
        jobs.settings(R.string.pref_title_scanner_setting);
        AppDriver.waitFor("the scanner list", 20000, () -> jobs.screenText().contains(ScannerStandIn.NAME));
        row(ScannerStandIn.NAME);
        Activity wizard = wizard(R.string.pref_title_profile_reset, R.id.id_select_scanner_item_norn, CONFIRM, CONFIRM);
        connectAndSetWifi(wizard, "home-ap");
        open(R.id.id_btn_maru_4);
        AppDriver.waitFor("the firmware check", 20000,
                () -> screenText().contains(String.format(app.current.getString(R.string.txt_firm_update_latest), "0B00")));
        app.click(R.id.id_btn_wizard_confirm);
        AppDriver.waitFor("the profile", 20000, () -> app.current.isFinishing());
        assertTrue(String.valueOf(scanner.getProfile()).contains(jobs.account));
    }

    @Test
    public void deleteScannerRefusesAWrongPasswordThenDeletesOneOfTwo() throws Exception {
        scanner.register(token());
        // a second scanner of the account, registered after the first (they share the search port)
        scanner.stop();
        ScannerStandIn second = ScannerStandIn.start();
        second.setSerial("SI00000002");
        second.setCloud(jobs.cloud.url());
        second.register(token());
        second.stop();
        scanner = ScannerStandIn.start();
        Activity list = jobs.settings(R.string.pref_title_scanner_setting);
        String name = ScannerStandIn.NAME;
        AppDriver.waitFor("two scanners in the list", 20000, () -> jobs.screenText().split(name, -1).length == 3);
        Activity setting = row(name);
        row(app.current.getString(R.string.pref_title_scannner_delete));
        app.type(R.id.edt_password, "wrong-password");
        app.click(R.id.id_start_authen);
        assertEquals(app.current.getString(R.string.scloud_err_preconditional_failed_title_5), jobs.dismissError());
        assertEquals(2, jobs.cloud.devices(jobs.account).size());

        app.type(R.id.edt_password, SettingJobs.PASSWORD);
        app.click(R.id.id_start_authen);
        AppDriver.waitFor("the deletion", 20000, () -> app.current.isFinishing());
        assertEquals(1, jobs.cloud.devices(jobs.account).size());
        back(setting);
        assertTrue(setting.isFinishing());
        resume(list);
        AppDriver.waitFor("the list with the other one", 20000,
                () -> jobs.screenText().contains(app.current.getString(R.string.txt_setting_add_scanner_add_new))
                        && jobs.screenText().split(name, -1).length == 2);
    }

    /**
     * From a row of the scanner screens through the password check to the wizard in add-scanner
     * mode, where step 1 takes the clicks given: the model's row and its pages.
     */
    private Activity wizard(int row, int... step1) {
        row(app.current.getString(row));
        Activity wizard = signInAgain();
        assertTrue(wizard instanceof WizardMainActivity);
        open(R.id.id_btn_maru_1);
        for (int id : step1) {
            app.click(id);
        }
        back(wizard);
        return wizard;
    }

    /** Steps 3 and 4: the access point, the firmware update to the latest and the registration to the account. */
    private void setUpAndRegister(Activity wizard, String latest) {
        connectAndSetWifi(wizard, "home-ap");
        assertTrue(scanner.getWifiProfiles().contains("home-ap"));

        open(R.id.id_btn_maru_4);
        AppDriver.waitFor("the firmware offer", 20000, () -> screenText().contains(latest));
        app.click(CONFIRM);
        AppDriver.waitFor("the update", 30000, () -> screenText().contains(app.current.getString(R.string.btn_continue)));
        assertTrue(screenText().contains(String.format(app.current.getString(R.string.txt_firm_update_done), latest)));
        assertEquals(latest, scanner.getFirmwareVersion());

        app.click(CONFIRM);
        AppDriver.waitFor("the registration", 20000, () -> app.current.isFinishing());
        assertEquals(jobs.account, scanner.getCloudUser());
        assertTrue(serials().contains(ScannerStandIn.SERIAL));
    }

    /**
     * Step 3: finds the stand-in scanner, refuses a wrong scanner password and stays, connects
     * with the right one, and sets the access point on the scanner.
     */
    private void connectAndSetWifi(Activity wizard, String ssid) {
        open(R.id.id_btn_maru_3);
        pick(ScannerStandIn.NAME);
        app.type(R.id.id_connect_pw_edittext, "wrong");
        app.click(R.id.id_btn_wizard_confirm);
        AppDriver.waitFor("the refusal", 20000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(scanner.isReserved());
        assertTrue(app.current.findViewById(R.id.id_connect_pw_edittext).isShown());

        app.type(R.id.id_connect_pw_edittext, ScannerStandIn.PASSWORD);
        app.click(R.id.id_btn_wizard_confirm);
        pick(ssid);
        app.type(R.id.id_connect_pw_edittext, "secret-" + ssid);
        app.click(R.id.id_btn_wizard_confirm);
        AppDriver.waitFor("the access point", 20000,
                () -> screenText().contains(app.current.getString(R.string.txt_connect_scanner_wifi_set_success)));
        app.click(R.id.id_btn_wizard_confirm);
        back(wizard);
    }

    /** Types the account's password on the password check and follows to the next screen. */
    private Activity signInAgain() {
        auth = app.current;
        app.type(R.id.edt_password, SettingJobs.PASSWORD);
        auth.findViewById(R.id.id_start_authen).performClick();
        AppDriver.waitFor("the password check", 20000, () -> app.follow() != auth);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(auth);
        return app.current;
    }

    /** Clicks a view that opens another screen; the current one pauses under it as on a phone. */
    private Activity open(int id) {
        Activity from = app.current;
        from.findViewById(id).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(from);
        return app.follow();
    }

    /**
     * The screen that started the finished current one gets its result, as Android hands it
     * back, resumes and is current again.
     */
    private Activity back(Activity to) {
        Activity finished = app.current;
        assertTrue(finished.isFinishing());
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        return resume(to);
    }

    /** The screen under the finished current one comes back to the front. */
    private Activity resume(Activity to) {
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(to);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(to);
        app.current = to;
        return app.follow();
    }

    /** Waits for a text in the list of the current screen and taps it. */
    private void pick(String text) {
        ListView list = app.current.findViewById(R.id.id_connect_list);
        AppDriver.waitFor(text, 20000, () -> position(list, text) >= 0);
        list.performItemClick(null, position(list, text), 0);
        app.follow();
    }

    private static int position(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Waits for the menu row with the text in the lists of the current screen, taps it and follows. */
    private Activity row(String label) {
        View[] row = new View[1];
        AppDriver.waitFor("the row " + label, 20000, () -> (row[0] = findRow(label)) != null);
        Activity from = app.current;
        row[0].findViewById(R.id.linear_list).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(from);
        return app.follow();
    }

    private View findRow(String label) {
        ListView list = findList(label);
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.txt_menu_item_name);
            if (name != null && label.contentEquals(name.getText())) {
                return row;
            }
        }
        return null;
    }

    /** The menu list of the current screen that has a row with the text. */
    private ListView findList(String label) {
        List<ListView> lists = new ArrayList<>();
        lists(app.current.getWindow().getDecorView(), lists);
        for (ListView list : lists) {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                TextView name = adapter.getView(i, null, list).findViewById(R.id.txt_menu_item_name);
                if (name != null && label.contentEquals(name.getText())) {
                    return list;
                }
            }
        }
        return null;
    }

    private static void lists(View view, List<ListView> out) {
        if (view instanceof ListView) {
            out.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private String screenText() {
        return AppDriver.texts(app.current.getWindow().getDecorView());
    }

    private List<Object> serials() {
        List<Object> serials = new ArrayList<>();
        for (Map<String, Object> device : jobs.cloud.devices(jobs.account)) {
            serials.add(device.get("serial_no"));
        }
        return serials;
    }

    private static String token() {
        return EntityManager.loadAccessToken().getAccessToken();
    }
}
