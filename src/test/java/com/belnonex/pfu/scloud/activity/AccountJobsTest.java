/*
 * Runs account jobs from the app's start under Robolectric: creating an account, signing in with
 * and without a mailed code, resetting a forgotten password, and agreeing to or refusing a changed
 * policy. Tests click through screens by view id with AppDriver, read mailed codes from
 * CloudServer.lastCode, and check both the screen and the server's records, such as account flags,
 * the registered mobile device and the policy state. setUp and tearDown both call
 * StartJobsTest.endProcess, and tearDown also deletes the saved access token, so each test starts
 * with none. The until helper calls app.follow() on every poll so app.current keeps up with the
 * screen in front.
 */
package com.belnonex.pfu.scloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AccetableUsePolicyActivity;
import com.belnonex.pfu.scloud.AppDriver;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.ScanTraceActivity;
import com.belnonex.pfu.scloud.UsePolicyInfo;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;
import com.belnonex.pfu.scloud.util.SDKErrorManager;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.CloudServer;

/** Account creation, sign-in, a forgotten password and a changed policy, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * One password serves both creating the account and signing in, so the two always match.
     */
    private static final String PASSWORD = "Passw0rd!";

    /**
     * Taken in setUp, after endProcess has run.
     */
    private CloudServer cloud;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        StartJobsTest.endProcess();
        cloud = AppDriver.cloud();
    }

    @After
    public void tearDown() {
        StartJobsTest.endProcess();
        // Tests such as the wrong-password one assert that no token is saved, which holds only if
        // none is left from an earlier test.
        EntityManager.deleteAccessToken();
    }

    @Test
    public void createsAnAccountThroughTheWizard() {
        String account = "new-" + UUID.randomUUID() + "@example.com";
        StartJobsTest.toSetupWizard(app);
        app.click(R.id.id_btn_maru_5);
        app.click(R.id.id_adduser_start);
        // Each agreement link is opened, loaded and closed in turn through readPage before the
        // wizard goes on.
        readPage(R.id.id_underline_scansnap_account_agreement);
        readPage(R.id.id_underline_scansnap_cloud_service_agreement);
        app.click(R.id.id_adduser_start);
        readPage(R.id.id_underline_gdpr);
        app.click(R.id.id_adduser_start);

        View register = app.current.findViewById(R.id.id_adduser_start);
        // Register stays off until both fields are valid: a password with no mail, a mail without
        // "@", and a valid mail with the short "Pass0!" all keep it disabled, and only a valid
        // mail with PASSWORD enables it.
        app.type(R.id.cloud_edit_password, PASSWORD);
        assertFalse(register.isEnabled());
        app.type(R.id.cloud_edit_mail_address, "no-at-sign.example.com");
        assertFalse(register.isEnabled());
        app.type(R.id.cloud_edit_mail_address, account);
        app.type(R.id.cloud_edit_password, "Pass0!");
        assertFalse(register.isEnabled());
        app.type(R.id.cloud_edit_password, PASSWORD);
        assertTrue(register.isEnabled());
        app.click(R.id.id_adduser_start);
        // Pressing register asks the server to mail a code, and the code page appears once that
        // answer arrives.
        until("the code page", () -> app.current.findViewById(R.id.id_adduser_step5_code_edit) != null);

        // The code is read from the server, which records the last code it sent to this address.
        app.type(R.id.id_adduser_step5_code_edit, cloud.lastCode(account));
        app.click(R.id.id_adduser_start);
        until("the success page", () -> app.current.findViewById(R.id.id_txt_setting_resulte) != null);
        // After success the same button is relabelled to Continue.
        assertEquals(app.current.getString(R.string.btn_continue), ((TextView) register).getText().toString());
        // The server marks the account as using the cloud service.
        assertEquals(true, cloud.account(account).get("use_scansnapcloud"));
        assertNotNull(EntityManager.loadAccessToken());
        // the new account's password is not kept on the phone
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app.current).getAll().containsValue(PASSWORD));
    }

    @Test
    public void signsInWithTheRightPasswordOnly() throws Exception {
        String account = "login-" + UUID.randomUUID() + "@example.com";
        AppDriver.createAccount(account, PASSWORD);
        // A wrong password leaves the wizard in front, shows an error and saves no token.
        app.signIn(account, "Wr0ngPassword!");
        TextView error = app.current.findViewById(R.id.txt_error);
        until("the error", () -> error.getVisibility() == View.VISIBLE);
        // The expected text is the two lines that SDKErrorManager gives for this
        // requestAccessToken error, joined by a newline.
        ArrayList<String> expected = SDKErrorManager.getSCloudError(SCloudSdkManager.MethodEnum.requestAccessToken, 87040);
        assertEquals(expected.get(0) + "\n" + expected.get(1), error.getText().toString());
        assertTrue(app.current instanceof WizardAddUserActivity);
        assertNull(EntityManager.loadAccessToken());

        // Only the password is retyped; the mail address stays in its field.
        app.type(R.id.cloud_edit_password, PASSWORD);
        app.click(R.id.id_adduser_start);
        assertSignedIn();
        // the sign-in registers the phone for push
        assertEquals(FirebaseInstanceId.getInstance().getToken(), cloud.mobileDevice(account).get("notification_token"));
    }

    @Test
    public void signsInWithTheMailedCodeWhenTheAccountAsksForOne() throws Exception {
        String account = "mfa-" + UUID.randomUUID() + "@example.com";
        AppDriver.createAccount(account, PASSWORD);
        // Makes the server ask this account for a mailed code at sign-in.
        cloud.requireMfa(account);
        app.signIn(account, PASSWORD);
        until("the code page", () -> app.current.findViewById(R.id.cloud_edit_authentication_code) != null);

        // A browser is installed so the account page link has an activity to start.
        StartJobsTest.installBrowser();
        app.current.findViewById(R.id.forget_mfa_code).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.current.getString(R.string.pref_title_account_authentication_dialog_message),
                shadowOf(dialog).getMessage().toString());
        // Confirming the dialog opens the account management URL in the browser.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        assertEquals(app.current.getString(R.string.pref_management_account_url),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Back on the app the mail field is empty, so the whole sign-in is typed again.
        assertEquals("", ((TextView) app.current.findViewById(R.id.cloud_edit_mail_address)).getText().toString());

        app.type(R.id.cloud_edit_mail_address, account);
        app.type(R.id.cloud_edit_password, PASSWORD);
        app.click(R.id.id_adduser_start);
        until("the code page", () -> app.current.findViewById(R.id.cloud_edit_authentication_code) != null);
        // The newest code mailed to the account, sent for this second attempt, completes the
        // sign-in.
        app.type(R.id.cloud_edit_authentication_code, cloud.lastCode(account));
        app.click(R.id.id_adduser_start);
        assertSignedIn();
    }

    @Test
    public void setsANewPasswordWhenTheOldOneIsForgotten() throws Exception {
        String account = "forgot-" + UUID.randomUUID() + "@example.com";
        AppDriver.createAccount(account, PASSWORD);
        // Walks in from the start screen: agree, choose sign-in, then the forgotten-password link.
        app.launch();
        app.click(R.id.btn_agree);
        app.click(R.id.btn_startup_login);
        app.click(R.id.id_forget_password);
        app.type(R.id.cloud_edit_mail_address, account);
        app.click(R.id.id_adduser_start);
        until("the new password page", () -> app.current.findViewById(R.id.edt_before_password) != null);
        // The mailed code goes in the edt_before_password field, and the new password in
        // edt_after_password.
        app.type(R.id.edt_before_password, cloud.lastCode(account));
        app.type(R.id.edt_after_password, "N3wPassword!");
        app.click(R.id.id_adduser_start);
        // Setting the new password signs in straight away, with no separate sign-in step.
        assertSignedIn();
    }

    @Test
    public void agreesToAChangedPolicy() throws Exception {
        String account = "policy-" + UUID.randomUUID() + "@example.com";
        // Keeps the main screen that was in front before the policy page opened.
        Activity main = openChangedPolicy(account);
        app.click(R.id.btn_agree);
        // Agreeing finishes the policy page but leaves the main screen open.
        until("the policy agreed", () -> app.current.isFinishing());
        assertFalse(main.isFinishing());
        // Asks the server for the policy state after agreeing and expects isResult to be false.
        assertFalse(policy().isResult());
    }

    @Test
    public void disagreeingWithAChangedPolicySignsOut() throws Exception {
        String account = "refuse-" + UUID.randomUUID() + "@example.com";
        openChangedPolicy(account);
        // The sign-in registered the phone as a mobile device for this account.
        assertNotNull(cloud.mobileDevice(account));
        app.click(R.id.btn_disagree);
        // Refusing signs out, returning to the start screen, removing the saved token and the
        // server's device record.
        AppDriver.waitFor("the sign-out", 20000, () -> app.follow() instanceof StartUpActivity);
        assertNull(EntityManager.loadAccessToken());
        assertNull(cloud.mobileDevice(account));
    }

    /** Signs in to an account whose policy has changed, and agrees to read it. */
    private Activity openChangedPolicy(String account) throws Exception {
        AppDriver.createAccount(account, PASSWORD);
        // Marks the policy as not agreed, so the main screen asks about it after sign-in.
        cloud.setPolicyAgreed(account, false);
        app.signIn(account, PASSWORD);
        until("the main screen", () -> app.current instanceof ScanTraceActivity);
        Activity main = app.current;
        // The dialog's title is checked too, so that some other dialog shown on the main screen is
        // not taken for the policy one.
        until("the policy dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && main.getString(R.string.txt_service_policy_refresh_title).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        // Choosing to read the policy opens the policy activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.follow();
        assertTrue(app.current instanceof AccetableUsePolicyActivity);
        return main;
    }

    /** The account's policy state as the stand-in answers the app. */
    private static UsePolicyInfo policy() {
        // A one-element array lets the anonymous callback hand back its answer, since captured
        // locals must be effectively final.
        UsePolicyInfo[] info = new UsePolicyInfo[1];
        // The callback passes null to done on success and the message list on failure.
        AppDriver.call("getAcceptableUsePolicy", done -> SCloudSdkManager.getAcceptableUsePolicy(
                new SCloudSdkManager.GetAcceptableUsePolicyCallbacks() {
                    @Override
                    protected void onSuccess(UsePolicyInfo answer) {
                        info[0] = answer;
                        done.accept(null);
                    }

                    @Override
                    protected void onFailure(SCloudError error, ArrayList<String> message) {
                        done.accept(message);
                    }
                }));
        return info[0];
    }

    /** The main screen opens, and the token that the stand-in gave is saved. */
    private void assertSignedIn() {
        until("the main screen", () -> app.current instanceof ScanTraceActivity);
        assertNotNull(EntityManager.loadAccessToken());
    }

    private void until(String what, BooleanSupplier condition) {
        // Each poll first follows any screen change, then tests the condition, for up to 20
        // seconds.
        AppDriver.waitFor(what, 20000, () -> {
            app.follow();
            return condition.getAsBoolean();
        });
    }

    /** Opens a terms page from the wizard; the host's WebView loads it, and Back returns. */
    private void readPage(int link) {
        // The wizard is kept so it can be put back in front after the page closes.
        Activity wizard = app.current;
        app.click(link);
        Activity page = app.current;
        WebView web = page.findViewById(R.id.web);
        // The WebView does not load for real, so the start and finish callbacks are fired by hand
        // with the URL it was asked to load.
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        page.onBackPressed();
        // The page's result is passed back to the wizard by hand, with the page's intent, result
        // code and result data.
        shadowOf(wizard).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // app.current still points at the closed page, so it is reset to the wizard.
        app.current = wizard;
        AppDriver.idle(100);
    }
}
