package com.belnonex.pfu.scloud.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belnonex.pfu.scloud.AccessTokenInfo;
import com.belnonex.pfu.scloud.AccountInfo;
import com.belnonex.pfu.scloud.AppDriver;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.SubscriptionInfo;
import com.belnonex.pfu.scloud.entity.EntityManager;

import java.util.ArrayList;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
/** The app's calls through SCloudSdkManager against the stand-in cloud server. */
@RunWith(RobolectricTestRunner.class)
public class SCloudSdkManagerTest {

    private static final String PASSWORD = "Passw0rd!";

    @After
    public void tearDown() {
        EntityManager.deleteAccessToken();
    }

    @Test
    public void theRequestedTokenIsSavedAndUsedByTheNextCall() throws Exception {
        String first = account();
        String second = account();
        AppDriver.createAccount(first, PASSWORD);
        AppDriver.createAccount(second, PASSWORD);

        AccessTokenInfo token = requestAccessToken(first);
        // getAccount takes no token argument, so its answering for the first account shows it uses
        // the token just saved.
        assertEquals(token.getAccessToken(), EntityManager.loadAccessToken().getAccessToken());
        assertEquals(first, getAccount().getUserName());

        // A second request replaces the saved token, so the same getAccount call now answers for
        // the second account.
        token = requestAccessToken(second);
        assertEquals(token.getAccessToken(), EntityManager.loadAccessToken().getAccessToken());
        AccountInfo info = getAccount();
        assertEquals(second, info.getUserName());
        assertEquals(AppDriver.cloud().account(second).get("user_id"), info.getUserId());
        assertTrue(info.isUseScanSnapCloud());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheNewOneSaved() throws Exception {
        String account = account();
        AppDriver.createAccount(account, PASSWORD);
        String expired = requestAccessToken(account).getAccessToken();
        // The token saved on the phone is now stale on the server when getAccount runs.
        AppDriver.cloud().expireAccessTokens(account);

        assertEquals(account, getAccount().getUserName());
        // getAccount still succeeded and the saved token changed, so the refresh stored its new
        // token.
        assertNotEquals(expired, EntityManager.loadAccessToken().getAccessToken());
    }

    @Test
    public void aServerErrorReachesOnFailureWithTheErrorManagersTexts() throws Exception {
        AppDriver.cloud();
        // Slot 0 takes the error, or the string "succeeded" on success, and slot 1 takes the
        // message texts; the wait below polls slot 0.
        Object[] failure = new Object[2];
        // No code was ever mailed to this address, so the stand-in refuses it.
        SCloudSdkManager.addAccount(new SCloudSdkManager.AddAccountCallbacks() {
            @Override
            protected void onSuccess() {
                failure[0] = "succeeded";
            }

            @Override
            protected void onFailure(SCloudError error, ArrayList<String> message) {
                failure[0] = error;
                failure[1] = message;
            }
        }, account(), "123456");
        AppDriver.waitFor("addAccount", 20000, () -> failure[0] != null);

        // If addAccount succeeded, slot 0 holds a String and this cast fails the test.
        SCloudError error = (SCloudError) failure[0];
        assertNotEquals(0, error.getErrCode());
        // The callback's texts must equal the two texts SDKErrorManager gives for addAccount and
        // this error code.
        ArrayList<String> expected = SDKErrorManager.getSCloudError(SCloudSdkManager.MethodEnum.addAccount, error.getErrCode());
        assertEquals(2, expected.size());
        assertEquals(expected, failure[1]);
    }

    private static String account() {
        // The random UUID gives every call an address not used before.
        return "sdk-" + UUID.randomUUID() + "@example.com";
    }

    private static AccessTokenInfo requestAccessToken(String account) {
        // A one-element array lets the anonymous callback hand its result out of the lambda.
        AccessTokenInfo[] token = new AccessTokenInfo[1];
        AppDriver.call("requestAccessToken", done -> SCloudSdkManager.requestAccessToken(
                new SCloudSdkManager.RequestAccessTokenCallbacks() {
                    @Override
                    protected void onSuccess(AccessTokenInfo info) {
                        token[0] = info;
                        done.accept(null);
                    }

                    @Override
                    protected void onFailure(SCloudError error, ArrayList<String> message) {
                        done.accept(message);
                    }
                }, account, PASSWORD, null, true));
        assertNotNull(token[0].getAccessToken());
        return token[0];
    }

    private static AccountInfo getAccount() {
        AccountInfo[] account = new AccountInfo[1];
        AppDriver.call("getAccount", done -> SCloudSdkManager.getAccount(new SCloudSdkManager.GetAccountCallbacks() {
            @Override
            protected void onSuccess(AccountInfo info, SubscriptionInfo subscription) {
                account[0] = info;
                done.accept(null);
            }

            @Override
            protected void onFailure(SCloudError error, ArrayList<String> message) {
                done.accept(message);
            }
        }));
        return account[0];
    }
}
