/*
 * Drives the Settings account screens end to end against jobs.cloud, which the tests query for
 * accounts, mailed codes, registered phones and OCR counts. Each test starts signed in with the
 * account screen open. It types and clicks through AppDriver, then polls AppDriver.waitFor until
 * the screen or the cloud reaches the expected state. A fresh sign-in is proved by comparing the
 * access token that EntityManager holds before and after the change.
 */
package com.belnonex.pfu.scloud.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AppDriver;
import com.belnonex.pfu.scloud.activity.StartUpActivity;
import com.belnonex.pfu.scloud.entity.EntityManager;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The account jobs of Settings, from the main screen's drawer through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingJobsTest {

    /**
     * Valid new password shared by the password-change and forgotten-password tests; it must pass
     * the length rule that "Short1!" fails.
     */
    private static final String NEW_PASSWORD = "N3w-Passw0rd";

    /**
     * Helper created anew for every test by signIn and released in close; app and cloud are read
     * from it.
     */
    private SettingJobs jobs;
    private AppDriver app;

    @Before
    public void signIn() throws Exception {
        // The helper returns itself from signedIn, so jobs already holds a signed-in session
        // before Settings is opened.
        jobs = new SettingJobs().signedIn();
        app = jobs.app;
        jobs.settings(R.string.pref_title_account_setting);
        // The account screen fills in after loading, so setup waits, with a limit of 20000, until
        // the user name appears.
        AppDriver.waitFor("the account", 20000, () -> jobs.screenText().contains(jobs.account));
    }

    @After
    public void close() {
        jobs.close();
    }

    @Test
    public void accountShowsTheUserNameAndTheOcrPagesUsedOfTheMonth() {
        Map<String, Object> account = jobs.cloud.account(jobs.account);
        assertTrue(jobs.screenText().contains(jobs.account));
        // Builds the expected line from the cloud's own counts in the order used pages, then max
        // pages, formatted with Locale.US so digits match whatever the device locale is.
        assertTrue(jobs.screenText().contains(String.format(Locale.US, app.current.getString(R.string.remaing_ocr_pages),
                account.get("ocr_used_pages"), account.get("max_ocr_pages"))));
    }

    @Test
    public void changeUserIdRefusesAWrongPasswordThenSignsInUnderTheNewId() {
        // A random UUID keeps the new id unused at the cloud on every run.
        String newId = "moved-" + UUID.randomUUID() + "@example.com";
        // The token before the change, kept to prove at the end that the app signed in again.
        String token = EntityManager.loadAccessToken().getAccessToken();
        jobs.row(R.string.pref_title_account_change);
        app.type(R.id.edt_after_account, newId);
        app.type(R.id.edt_password, "wrong-password");
        app.click(R.id.id_adduser_start);
        jobs.dismissError();
        // A wrong password must not start the change, so no code may have been mailed to the new
        // id.
        assertNull(jobs.cloud.lastCode(newId));

        app.type(R.id.edt_password, SettingJobs.PASSWORD);
        app.click(R.id.id_adduser_start);
        // The code page appears only after the cloud accepts the password.
        AppDriver.waitFor("the code page", 20000, () -> app.current.findViewById(R.id.id_adduser_step5_code_edit) != null);
        // Types the code the cloud most recently mailed to the new id.
        app.type(R.id.id_adduser_step5_code_edit, jobs.cloud.lastCode(newId));
        app.click(R.id.id_adduser_start);
        AppDriver.waitFor("the change to end", 20000, () -> app.current.isFinishing());

        // After the change the old id is gone and the account answers only to the new one.
        assertNull(jobs.cloud.account(jobs.account));
        assertEquals(newId, jobs.cloud.account(newId).get("user_name"));
        assertNotEquals(token, EntityManager.loadAccessToken().getAccessToken());
    }

    @Test
    public void changePasswordRefusesShortAndWrongPasswordsThenSignsInWithTheNewOne() {
        String token = EntityManager.loadAccessToken().getAccessToken();
        // Same password as sign-in, so only the new one, "Short1!", can be why the start button
        // stays disabled.
        jobs.row(R.string.pref_title_password_change);
        app.type(R.id.edt_before_password, SettingJobs.PASSWORD);
        app.type(R.id.edt_after_password, "Short1!");
        assertFalse(app.current.findViewById(R.id.id_adduser_start).isEnabled());
        app.type(R.id.edt_before_password, "wrong-password");
        app.type(R.id.edt_after_password, NEW_PASSWORD);
        app.click(R.id.id_adduser_start);
        // A wrong current password is refused with an error that must be dismissed before
        // retrying.
        jobs.dismissError();

        app.type(R.id.edt_before_password, SettingJobs.PASSWORD);
        app.click(R.id.id_adduser_start);
        AppDriver.waitFor("the change to end", 20000, () -> app.current.isFinishing());
        // The screen ends only once the app has signed in anew with the new password.
        assertNotEquals(token, EntityManager.loadAccessToken().getAccessToken());

        // still the same phone at the cloud: signing out unregisters it and reaches the start screen
        jobs.back();
        jobs.row(R.string.pref_title_logout);
        // Confirms the sign-out question with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor("the start screen", 20000, () -> app.follow() instanceof StartUpActivity);
        // Signing out after the password change still removes this phone from the account at the
        // cloud.
        assertNull(jobs.cloud.mobileDevice(jobs.account));
    }

    @Test
    public void forgottenPasswordIsReplacedWithTheMailedProvisionalOne() {
        String token = EntityManager.loadAccessToken().getAccessToken();
        jobs.row(R.string.pref_title_password_change);
        app.click(R.id.txt_forget_password);
        // Asks for a provisional password to be mailed and moves on to the page for setting a new
        // one.
        app.click(R.id.id_adduser_start);
        AppDriver.waitFor("the new password page", 20000, () -> app.current.findViewById(R.id.edt_after_password) != null);
        // Types a code sure to be wrong: if the mailed code is "000000", "111111" is typed,
        // otherwise "000000".
        app.type(R.id.edt_before_password, "000000".equals(jobs.cloud.lastCode(jobs.account)) ? "111111" : "000000");
        app.type(R.id.edt_after_password, NEW_PASSWORD);
        app.click(R.id.id_adduser_start);
        // The wrong code shows txt_error rather than ending the screen.
        AppDriver.waitFor("the refusal", 20000, () -> app.current.findViewById(R.id.txt_error).getVisibility() == View.VISIBLE);

        // The code last mailed to the account is the provisional password that is accepted.
        app.type(R.id.edt_before_password, jobs.cloud.lastCode(jobs.account));
        app.click(R.id.id_adduser_start);
        AppDriver.waitFor("the change to end", 20000, () -> app.current.isFinishing());
        // The screen ends only once the app has signed in anew with the new password.
        assertNotEquals(token, EntityManager.loadAccessToken().getAccessToken());
    }

    @Test
    public void signOutUnregistersThePhoneAndReturnsToTheStartScreen() {
        // The phone must be registered before sign-out for the later null check to prove anything.
        assertNotNull(jobs.cloud.mobileDevice(jobs.account));

        jobs.row(R.string.pref_title_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor("the start screen", 20000, () -> app.follow() instanceof StartUpActivity);

        assertNull(jobs.cloud.mobileDevice(jobs.account));
        // Signing out also clears the saved access token.
        assertNull(EntityManager.loadAccessToken());
    }

    @Test
    public void deleteAccountRefusesAWrongPasswordThenRemovesTheAccount() {
        jobs.row(R.string.pref_title_account_delete);
        app.type(R.id.edt_current_password, "wrong-password");
        app.click(R.id.id_adduser_start);
        // dismissError returns the text of the error it closed, which must be the
        // precondition-failed title.
        assertEquals(app.current.getString(R.string.scloud_err_preconditional_failed_title_5), jobs.dismissError());
        // The refused attempt left the account in place.
        assertNotNull(jobs.cloud.account(jobs.account));

        app.type(R.id.edt_current_password, SettingJobs.PASSWORD);
        app.click(R.id.id_adduser_start);
        // Deleting the account ends on the start screen, as signing out does.
        AppDriver.waitFor("the start screen", 20000, () -> app.follow() instanceof StartUpActivity);
        assertNull(jobs.cloud.account(jobs.account));
    }
}
