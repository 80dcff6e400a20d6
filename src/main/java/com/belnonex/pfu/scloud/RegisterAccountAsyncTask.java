/*
 * Sends one account registration POST off the main thread and reports the outcome through local
 * broadcasts. doInBackground runs a proxy check, takes the endpoint base from
 * RegionEndpointUrlManager and returns a UrlConnectionCtl.Result. onPostExecute maps that Result's
 * status code to a success intent or to a failure intent carrying an SCloudError. A static flag,
 * shared by all instances, turns away a task started while another is still in flight. It is set
 * in doInBackground and cleared only at the end of onPostExecute, and a task that is turned away
 * broadcasts nothing.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnonex.pfu.scloud.UrlConnectionCtl.Result;

import java.net.HttpURLConnection;

// Sends the account registration request
class RegisterAccountAsyncTask extends AsyncTask<String, Object, Result> {

    /**
     * Stores the context in a static field, so each construction replaces the context that any
     * pending instance's onPostExecute will use to look up the LocalBroadcastManager.
     */
    public RegisterAccountAsyncTask(Context context) {
        m_context = context;
    }
    private static Context m_context;
    /**
     * True from the start of a request until its result has been broadcast; static, so it spans
     * every instance of this class, and it is separate from the flag in
     * RequestANTProvisionalPasswordAsyncTask.
     */
    private static boolean m_bPosting = false;
    /**
     * Stays 1 unless the stored region URL is empty; only the value 1 lets the POST go ahead on
     * that path.
     */
    private int nGetRegion = 1;

    /**
     * Runs on the worker thread and expects at least two strings, passed unchanged as the second
     * and third arguments of doPost; with fewer, an ArrayIndexOutOfBoundsException is thrown when
     * a POST is attempted.
     */
    @Override
    protected Result doInBackground(String... arg0) {
        // Returning null makes onPostExecute exit before any broadcast and without touching the
        // flag, so the task already running keeps its claim.
        if (m_bPosting) {
            return null;
        }
        // Claimed before any network work and released only by onPostExecute after a non-null
        // result has been broadcast.
        m_bPosting = true;
        UrlConnectionCtl connect = UrlConnectionCtl.getInstance();
        Result ret = null;
        // When the proxy check fails, no request is sent; the 407 is set locally so onPostExecute
        // reports it the same way as a proxy rejection from the server.
        if (!connect.proxyAuthenticatorTest()) {
            ret = new Result();
            ret.setStatusCode(HttpURLConnection.HTTP_PROXY_AUTH);
            return ret;
        }
        RegionEndpointUrlManager RegionUrlMgrObj = RegionEndpointUrlManager.getInstance();
        String region_url = RegionUrlMgrObj.getRegionSCloudUrl();
        // An empty string sends control to the getRegion path; any other value is used directly as
        // the base of the endpoint.
        if (region_url.equalsIgnoreCase("")) {
            // getRegion selects the outcome: 1 sends the POST, 3 becomes status 903 and 2 becomes
            // status 904, which onPostExecute reports as the region and locale errors.
            nGetRegion = RegionUrlMgrObj.getRegion();
            if (nGetRegion == 1) {
                // The URL is read again here instead of reusing the empty region_url, so the base
                // is whatever the manager returns after getRegion has run.
                ret = connect.doPost(RegionUrlMgrObj.getRegionSCloudUrl() + "/api/v5/account", arg0[0],
                        arg0[1]);
            } else {
                // For a region value other than 1, 2 or 3, neither setter runs and the status
                // stays as the Result constructor left it; onPostExecute then treats that value
                // like any other code.
                ret = new Result();
                if (nGetRegion == 3) {
                    ret.setStatusCode(903);
                }
                if (nGetRegion == 2) {
                    ret.setStatusCode(904);
                }
            }
        } else {
            ret = connect.doPost(region_url + "/api/v5/account", arg0[0], arg0[1]);
        }
        return ret;
    }

    /**
     * Runs on the main thread after doInBackground and sends exactly one broadcast: the success
     * action for 201, or else the failure action with an SCloudError under the Error.data extra
     * key. Each case pairs the status with its own SCloudError code and message.
     */
    @Override
    protected void onPostExecute(Result result) {
        // Null is what a task turned away by the busy flag returns, so leaving here keeps the
        // running task's claim on the flag intact.
        if (result==null){
            return;
        }

        // Uses the static context, which belongs to the most recently constructed instance.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(m_context);
        SCloudError error = null;
        int statusCode = result.getStatusCode();
        switch (statusCode) {
            // Only 201 counts as success, and the success intent carries no extra.
            case HttpURLConnection.HTTP_CREATED: {
                // received 201
                Intent broadcastIntent = new Intent("com.belnonex.pfu.scloud.notify.RegisterAccountSuccess.msg");
                localBroadcastManager.sendBroadcast(broadcastIntent);
            }
            break;
            case HttpURLConnection.HTTP_BAD_REQUEST: {
                // Received 400
                // User-defined errors
                error = new SCloudError(
                        66560,
                        "register account bad request error");
                Intent broadcastIntent = new Intent("com.belnonex.pfu.scloud.notify.RegisterAccountFailure.msg");
                broadcastIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(broadcastIntent);
            }
            break;
            case HttpURLConnection.HTTP_UNAUTHORIZED: {
                // Received 401
                // User-defined errors
                error = new SCloudError(
                        66561,
                        "ClientID or ClientSecret is invalid");
                Intent broadcastIntent = new Intent("com.belnonex.pfu.scloud.notify.RegisterAccountFailure.msg");
                broadcastIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(broadcastIntent);
            }
            break;
            // This case has no braces, so its Intent variable is scoped to the whole switch; a
            // later case that declares a variable outside braces must use a different name.
            case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
                // received 406
                // User-defined errors
                error = new SCloudError(
                        66566,
                        "not acceptable");

                Intent broadcastIntent = new Intent(
                        "com.belnonex.pfu.scloud.notify.RegisterAccountFailure.msg");
                broadcastIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(broadcastIntent);
                break;
            // Reached both from a real 407 from the server and from the failed proxy check in
            // doInBackground.
            case HttpURLConnection.HTTP_PROXY_AUTH:
                // received 407
                // User-defined errors
                error = new SCloudError(
                        66567,
                        "proxy authentication required");

                Intent broadcastIntent407 = new Intent(
                        "com.belnonex.pfu.scloud.notify.RegisterAccountFailure.msg");
                broadcastIntent407.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(broadcastIntent407);
                break;
            case HttpURLConnection.HTTP_CONFLICT: {
                // received 409
                // User-defined errors
                error = new SCloudError(
                        66569,
                        "conflict");
                Intent broadcastIntent409 = new Intent(
                        "com.belnonex.pfu.scloud.notify.RegisterAccountFailure.msg");
                broadcastIntent409.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(broadcastIntent409);
            }
            break;
            case HttpURLConnection.HTTP_GONE:
                // received 410
                // User-defined errors
                error = new SCloudError(
                        66576, "gone");
                Intent broadcastIntent410 = new Intent(
                        "com.belnonex.pfu.scloud.notify.RegisterAccountFailure.msg");
                broadcastIntent410.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(broadcastIntent410);
                break;
            case HttpURLConnection.HTTP_PRECON_FAILED:
                // received 412 Precondition Failed
                // User-defined errors
                error = new SCloudError(
                        66578,
                        "preconditional failed");
                Intent broadcastIntent412 = new Intent(
                        "com.belnonex.pfu.scloud.notify.RegisterAccountFailure.msg");
                broadcastIntent412.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(broadcastIntent412);
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR: {
                // 500
                // User-defined errors
                error = new SCloudError(
                        66816,
                        "internal server error");
                Intent broadcastIntent500 = new Intent(
                        "com.belnonex.pfu.scloud.notify.RegisterAccountFailure.msg");
                broadcastIntent500.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(broadcastIntent500);
            }
            break;
            case HttpURLConnection.HTTP_BAD_GATEWAY: {
                // User-defined errors
                error = new SCloudError(
                        66818,
                        "bad gateway error");
                Intent broadcastIntent502 = new Intent(
                        "com.belnonex.pfu.scloud.notify.RegisterAccountFailure.msg");
                broadcastIntent502.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(broadcastIntent502);
            }
            break;
            case HttpURLConnection.HTTP_UNAVAILABLE: {
                // User-defined errors
                error = new SCloudError(
                        66819,
                        "service unavailable error");
                Intent broadcastIntent503 = new Intent(
                        "com.belnonex.pfu.scloud.notify.RegisterAccountFailure.msg");
                broadcastIntent503.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(broadcastIntent503);
            }
            break;
            case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                // User-defined errors
                error = new SCloudError(
                        66820,
                        "gateway timeout error");
                Intent broadcastIntent504 = new Intent(
                        "com.belnonex.pfu.scloud.notify.RegisterAccountFailure.msg");
                broadcastIntent504.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(broadcastIntent504);
                break;
            // 900 and 901 are never set in doInBackground, so they can only arrive in the Result
            // returned by doPost.
            case 900: {
                // User-defined errors
                error = new SCloudError(
                        196609,
                        "network error");
                Intent broadcastIntent9 = new Intent(
                        "com.belnonex.pfu.scloud.notify.RegisterAccountFailure.msg");
                broadcastIntent9.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(broadcastIntent9);
            }
            break;
            case 901: {
                // User-defined errors
                error = new SCloudError(
                        196610,
                        "timeout error");
                Intent broadcastIntent10 = new Intent(
                        "com.belnonex.pfu.scloud.notify.RegisterAccountFailure.msg");
                broadcastIntent10.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(broadcastIntent10);
            }
            break;
            // 903 and 904 are set only by doInBackground, when getRegion returns 3 or 2
            // respectively.
            case 903: {
                // User-defined errors
                error = new SCloudError(
                        131074,
                        "get region error");
                Intent broadcastIntent11 = new Intent(
                        "com.belnonex.pfu.scloud.notify.RegisterAccountFailure.msg");
                broadcastIntent11.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(broadcastIntent11);
            }
            break;
            case 904: {
                // User-defined errors
                error = new SCloudError(
                        131076,
                        "locale error");
                Intent broadcastIntent12 = new Intent(
                        "com.belnonex.pfu.scloud.notify.RegisterAccountFailure.msg");
                broadcastIntent12.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(broadcastIntent12);
            }
            break;
            // Catches every other code, 200 included; as the last branch it needs no break.
            default:
                // undefined
                // User-defined errors
                error = new SCloudError(
                        262145,
                        "undefined");

                Intent broadcastIntentUnd = new Intent(
                        "com.belnonex.pfu.scloud.notify.RegisterAccountFailure.msg");
                broadcastIntentUnd.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(broadcastIntentUnd);
        }
        // Release the posting
        m_bPosting = false;
    }
}
