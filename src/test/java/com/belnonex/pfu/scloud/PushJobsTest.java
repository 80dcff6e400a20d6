/*
 * Drives push notifications and notification settings end to end against CloudServer. Each test
 * signs in to a fresh account, then either hands push intents straight to MyGcmListenerService and
 * checks the posted notifications and where a tap leads, or works the Notifications settings
 * screen and polls the server's device record for registration, level changes and unregistration.
 * The helpers tap rows by their visible text, create and sign in accounts, and run a service the
 * way the system starts one. The field app holds the current screen and is shared by all steps of
 * a test.
 */
package com.belnonex.pfu.scloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.activity.StartUpActivity;
import com.belnonex.pfu.scloud.gcm.MyGcmListenerService;

import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private static final String PASSWORD = "Passw0rd!";

    /**
     * app.current is the screen the next step acts on; each tap or follow moves it along.
     */
    private final AppDriver app = new AppDriver();

    @Test
    public void pushShowsANotificationWhoseTapOpensTheDocument() throws Exception {
        String account = signIn("Business card");
        CloudServer cloud = AppDriver.cloud();
        // The first listed document is taken as the card; with one title scanned it is the only
        // one.
        String card = (String) cloud.documents(account).get(0).get("document_id"); // an error
        cloud.setDocumentField(account, card, "document_type", "card");
        cloud.setDocumentField(account, card, "status", "release_error");
        cloud.setDocumentField(account, card, "errorCode", "B12Ab001");

        // The alert is JSON whose loc-key names the message; loc-args fill its placeholders, so
        // ["3"] turns Notice_SUCCESS_Card_Sheets into "3 business cards have been saved.".
        deliver("error", "{\"loc-key\":\"Notice_ERR_Save\"}", card);
        deliver("success", "{\"loc-key\":\"Notice_SUCCESS_Card_Sheets\",\"loc-args\":[\"3\"]}", card);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The two pushes are expected under different ids, error as 2 and success as 1, so the
        // second does not replace the first.
        Notification error = shadowOf(manager).getNotification(2);
        assertEquals("The data could not be saved to the service.", error.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Notification success = shadowOf(manager).getNotification(1);
        assertEquals("3 business cards have been saved.", success.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The notification's PendingIntent keeps the intent it would fire; starting it directly
        // stands in for the user's tap.
        Intent tap = shadowOf(error.contentIntent).getSavedIntent();
        app.current = app.start(tap);
        AppDriver.waitFor("the document", 20000, () -> app.follow() instanceof ScanDetailActivity);
        // The detail screen receives its document as the "document_info" extra; matching the id
        // proves the tap opened the errored card.
        MyDocumentInfo shown = (MyDocumentInfo) app.current.getIntent().getSerializableExtra("document_info");
        assertEquals(card, shown.getDocumentId());
    }

    // the account screen's lists stand one under another, not scrolled: a tall phone shows them all
    @Test
    @Config(qualifiers = "h800dp")
    public void notificationSettingsRegisterTheDeviceAndChangeLevelsThatStayAndSignOutUnregisters() throws Exception {
        // No titles are passed, so the account has no scanned documents.
        String account = signIn();
        CloudServer cloud = AppDriver.cloud();
        app.click(R.id.nav_setting);
        tap("Notifications");
        // The phone is registered as soon as the Notifications screen opens, before any switch is
        // touched.
        Map<String, Object> device = cloud.mobileDevice(account);
        assertNotNull("the phone is registered for push", device);
        Switch success = app.current.findViewById(R.id.sw_success);
        // The switch is waited on until enabled, taken here as the levels having arrived, before
        // its checked state is read.
        AppDriver.waitFor("the levels", 20000, success::isEnabled);
        // Levels are stored on the server as the strings "true" and "false".
        assertEquals("true", device.get("level_success"));
        assertTrue(success.isChecked());

        // One click turns the success level off; polling the server shows the change was sent, and
        // the error level must stay "true".
        success.performClick();
        AppDriver.waitFor("the new level", 20000, () -> "false".equals(cloud.mobileDevice(account).get("level_success")));
        assertEquals("true", cloud.mobileDevice(account).get("level_error"));
        // The switch is waited on until enabled again before checking it, so the state read is the
        // one after the update.
        AppDriver.waitFor("the switches", 20000, success::isEnabled);
        assertFalse(success.isChecked());
        // leave and reopen: the screen registers again, with the levels kept
        app.current.onBackPressed();
        // A short idle lets the previous screen come back before its rows are searched.
        AppDriver.idle(100);
        tap("Notifications");
        Switch reopened = app.current.findViewById(R.id.sw_success);
        AppDriver.waitFor("the levels again", 20000, reopened::isEnabled);
        assertFalse(reopened.isChecked());
        assertEquals("false", cloud.mobileDevice(account).get("level_success"));

        app.current.onBackPressed();
        AppDriver.idle(100);
        tap("Account");
        tap("Log out");
        // Log out asks for confirmation; the positive button of the latest alert dialog confirms
        // it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // back to the main screen, which goes on to the start screen for want of a token
        AppDriver.waitFor("the start screen", 20000, () -> app.follow() instanceof StartUpActivity);
        // mobileDevice returns null once the account has no registered phone.
        assertNull("signing out unregisters the device", cloud.mobileDevice(account));
    }

    /** Taps the row of the current screen that shows the text. */
    private void tap(String text) {
        View row = find(app.current.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in\n" + AppDriver.texts(app.current.getWindow().getDecorView()), row);
        // The matching TextView is often a child of the clickable row, so the loop climbs to the
        // nearest ancestor that has an OnClickListener.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // follow picks up any screen the row has started.
        app.follow();
    }

    private static View find(View view, String text) {
        // contentEquals compares characters, so styled text also matches; the search is depth
        // first in child order, so the first match in the tree wins when a label appears twice.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Signs in to a new account whose scanner has scanned a document for each title. */
    private String signIn(String... scanned) throws Exception {
        // A random UUID gives every run its own account, so server state left by other tests
        // cannot interfere.
        String account = "push-" + UUID.randomUUID() + "@example.com";
        String token = AppDriver.createAccount(account, PASSWORD);
        if (scanned.length > 0) {
            AppDriver.scanDocuments(account, token, scanned);
        }
        app.signIn(account, PASSWORD);
        // Sign-in is done once the scan history screen is reached.
        AppDriver.waitFor("the scan history", 20000, () -> app.follow() instanceof ScanTraceActivity);
        return account;
    }

    /** Hands a push message to the app's listener service as the Firebase stand-in delivers it. */
    private static void deliver(String type, String alert, String documentId) {
        // The extras type, alert and documentid carry the push payload the listener service reads.
        Intent message = new Intent(RuntimeEnvironment.getApplication(), MyGcmListenerService.class)
                .putExtra("type", type).putExtra("alert", alert).putExtra("documentid", documentId);
        run(MyGcmListenerService.class, message);
    }

    /** Runs a service with an intent as the system would, and waits for its work. */
    private static <T extends Service> void run(Class<T> type, Intent intent) {
        // create then startCommand(0, 1) follows the system's order, onCreate then onStartCommand
        // with no flags and start id 1; get returns the service instance for the wait below.
        T service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        // an IntentService stops itself once its worker has handled the intent
        AppDriver.waitFor(type.getSimpleName(), 20000, () -> shadowOf(service).isStoppedBySelf());
    }
}
