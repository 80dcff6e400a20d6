/*
 * Drives the information screen in Robolectric, reached from a fresh launch through the licence
 * and the start screen's info button. The tests check the pages each row opens, a server URL
 * chosen through a hidden menu, and the zipped logs sent through a share intent. opened and
 * logMenu play the user's gestures and then advance the main looper. Every step reads app.current
 * as the screen on top. The static state that outlives a test is reset before use:
 * StartJobsTest.endProcess handles the screens left alive and freshLog handles MyLog's fields.
 */
package com.belnonex.pfu.scloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AppDriver;
import com.belnonex.pfu.scloud.ProductFlavor;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.WebViewActivity;
import com.belnonex.pfu.scloud.util.WebViewActivityForEULA;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/** The information screen from the start screen, with its hidden log and server menu. */
@RunWith(RobolectricTestRunner.class)
public class InformationJobsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own driver, and its current
     * field starts empty.
     */
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        // Screens left by an earlier test in this JVM are destroyed before the launch, so their
        // receivers and flags cannot redirect it.
        StartJobsTest.endProcess();
        AppDriver.cloud();
        app.launch();
        // Agreeing leads to the start screen, whose info button opens the information screen; the
        // assertion guards every test's starting point.
        app.click(R.id.btn_agree);
        app.click(R.id.img_btn_info);
        assertTrue(app.current instanceof InfomationActivity);
    }

    @After
    public void tearDown() {
        StartJobsTest.endProcess();
    }

    @Test
    public void showsHelpTermsLicencesAndVersion() {
        // The expected text is rebuilt from the same resources: version plus flavor
        // identification, a newline, then the build label and build number joined by a space.
        String version = app.current.getString(R.string.version_name, app.current.getString(R.string.version)
                + ProductFlavor.Identification + "\n" + app.current.getString(R.string.build_version_name) + " "
                + app.current.getString(R.string.build_version));
        assertEquals(version, ((TextView) app.current.findViewById(R.id.txt_version)).getText().toString());

        // Each opened call consumes one started intent, so the rows are clicked and checked in
        // this order; the page URL travels in the "web_url" extra.
        Intent eula = opened(R.id.txt_use_conditions);
        assertEquals(WebViewActivityForEULA.class.getName(), eula.getComponent().getClassName());
        assertEquals(app.current.getString(R.string.pref_scansnap_link_eula), eula.getStringExtra("web_url"));
        Intent licences = opened(R.id.txt_license);
        assertEquals(WebViewActivity.class.getName(), licences.getComponent().getClassName());
        assertEquals(app.current.getString(R.string.pref_about_license), licences.getStringExtra("web_url"));
        // No one is signed in here: the terms and privacy pages are the region's, en_US's.
        assertEquals(app.current.getString(R.string.pref_agreement_us_fcpa), opened(R.id.txt_agreement).getStringExtra("web_url"));
        assertEquals(app.current.getString(R.string.pref_scansnap_agreement_privacy_us_fcpa),
                opened(R.id.txt_policy).getStringExtra("web_url"));
        // The help row opens an outside browser by ACTION_VIEW, which resolves only once a browser
        // is registered, and its URL is the intent's data rather than an extra.
        StartJobsTest.installBrowser();
        assertEquals(app.current.getString(R.string.pref_help_index), opened(R.id.txt_help).getDataString());
    }

    @Test
    public void hiddenServerMenuChangesTheServer() {
        // The arrays are parallel: titles[i] names the server at urls[i], so picking entry 1
        // expects "titles[1]\nurls[1]" on the screen.
        String[] urls = app.current.getResources().getStringArray(R.array.scloud_server_entry);
        String[] titles = app.current.getResources().getStringArray(R.array.scloud_server_title_entry);
        View tap = app.current.findViewById(R.id.ll_app_tap);
        // Ten taps on this row come before log menu item 3, which then opens the server dialog
        // used below.
        for (int i = 0; i < 10; i++) {
            tap.performClick();
        }
        logMenu(3);
        AlertDialog servers = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view holds the URL field as its second child; its OK stores the text
        // under "scloud_server_url".
        TextView url = (TextView) ((ViewGroup) shadowOf(servers).getView()).getChildAt(1);
        url.setText(urls[1]);
        servers.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        assertEquals(urls[1], PreferenceManager.getDefaultSharedPreferences(app.current).getString("scloud_server_url", null));
        assertEquals(titles[1] + "\n" + urls[1], ((TextView) app.current.findViewById(R.id.txt_server)).getText().toString());

        // Its OK ends the process, and the test's JVM with it.
        assertEquals(app.current.getString(R.string.log_select_url_close_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void sendsTheLogsZippedThroughTheFileProvider() throws Exception {
        // This gives MyLog a new log file for this test, so the zip holds only this test's lines.
        freshLog();
        // Robolectric's package manager resolves no share intent by default, so an app accepting
        // ACTION_SEND of application/zip is registered first.
        ShadowPackageManager pm = shadowOf(app.current.getPackageManager());
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        pm.addActivityIfNotPresent(mail);
        IntentFilter share = new IntentFilter(Intent.ACTION_SEND);
        share.addCategory(Intent.CATEGORY_DEFAULT);
        share.addDataType("application/zip");
        pm.addIntentFilterForActivity(mail, share);

        // Item 1 turns logging on, stored as "logmode" 1; item 2 opens the send confirmation whose
        // OK starts the share.
        logMenu(1);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app.current).getInt("logmode", 0));
        logMenu(2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);

        Intent sent = shadowOf(app.current).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("application/zip", sent.getType());
        // The zip reaches the receiver as a content URI of the app's FileProvider authority, not
        // as a file path.
        Uri zip = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.belnonex.pfu.scloud.fileprovider", zip.getAuthority());
        String name;
        long size;
        // A null projection returns the provider's display name and size columns; the name then
        // locates the file under the external cache's log folder.
        try (Cursor c = app.current.getContentResolver().query(zip, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            name = c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
            size = c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE));
        }
        File file = new File(app.current.getExternalCacheDir(), "log/" + name);
        assertEquals(size, file.length());
        String logs = unzip(file);
        // Only what was logged after the switch was turned on is in the logs.
        assertTrue(logs, logs.contains("selected = 2"));
        assertFalse(logs, logs.contains("selected = 1"));
    }

    /** The intent that a row of the screen starts; the page opens over the screen, and Back returns. */
    private Intent opened(int row) {
        // Idling lets the click's posted work start the page.
        app.current.findViewById(row).performClick();
        AppDriver.idle(100);
        // Pausing and resuming the screen mirrors the page opening over it and Back returning, so
        // the next row is clicked on a resumed screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(app.current);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(app.current);
        // The intent is read from the application's queue of started activities, taking the oldest
        // one not yet read.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Holds the app's icon until the log menu opens, and picks an item of it. */
    private void logMenu(int item) {
        View icon = app.current.findViewById(R.id.img_app);
        // The icon stays pressed through the hold, and the 5 s of looper time lets delayed work
        // from the long press run before release.
        icon.setPressed(true);
        icon.performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        icon.setPressed(false);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The menu is a list dialog: the item is picked first, then its OK confirms the pick.
        shadowOf(menu.getListView()).performItemClick(item);
        menu.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
    }

    /**
     * MyLog keeps the context and log file of the first test of this JVM; a phone's process starts
     * with none, as here.
     */
    private static void freshLog() {
        // The field names must match MyLog's own; clearing both lets setContext start as in a new
        // process.
        ReflectionHelpers.setStaticField(MyLog.class, "m_Context", null);
        ReflectionHelpers.setStaticField(MyLog.class, "logFile", null);
        MyLog.setContext(RuntimeEnvironment.getApplication());
    }

    /**
     * The text of every entry is concatenated as UTF-8; any entry not ending in .txt fails with
     * its name, and an empty zip gives "".
     */
    private static String unzip(File file) throws IOException {
        StringBuilder text = new StringBuilder();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(file))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                assertTrue(entry.getName(), entry.getName().endsWith(".txt"));
                text.append(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return text.toString();
    }
}
