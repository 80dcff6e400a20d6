/*
 * Runs the caller's POST on a worker thread, then turns the final HTTP status into one local
 * broadcast on the main thread. doInBackground claims the static posting flag, checks proxy
 * authentication, posts, asks AccessTokenManager whether to repeat the post, and returns a Result
 * or null. onPostExecute maps the status code to a success intent or to a failure intent carrying
 * an SCloudError, then releases the flag. The flag and the Context are static, so they are shared
 * by every instance of this task. Callers pass the URL and the JSON body as the two execute
 * arguments.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;

/**
 * Posts JSON to a URL given by the caller and retries once after a token refresh. Outcomes go out
 * as AddMobileDeviceSuccess or AddMobileDeviceFailure local broadcasts.
 */
class AddMobileDeviceAsyncTask extends AsyncTask<Object, Object, UrlConnectionCtl.Result> {

    /**
     * Static, so this is shared by all instances of this task rather than kept per run.
     */
    private static Context m_context;
    /**
     * Holds what AccessTokenManager.refreshToken returned for the first post; only 0 and 1 change
     * the flow, and any other value keeps the first post's result unchanged.
     */
    private int nRefreshToken = 0;
    /**
     * This flag is separate from the flags of the other tasks, so only one add-mobile-device post
     * runs at a time. A task started meanwhile returns null and broadcasts nothing.
     */
    private static boolean m_bPosting = false;

    /**
     * Overwrites the shared context, so every instance broadcasts through the context given to the
     * most recently constructed task.
     */
    AddMobileDeviceAsyncTask(Context context) {
        m_context = context;
    }

    /**
     * Runs on a worker thread and returns null without posting if a post of this task is already
     * in progress.
     */
    @Override
    protected UrlConnectionCtl.Result doInBackground(Object... objectArgs) {
        UrlConnectionCtl.Result result = null;

        // The flag stays set through the whole post and is released only in onPostExecute.
        if(m_bPosting == false) {
            m_bPosting = true;
            UrlConnectionCtl urlCtl = UrlConnectionCtl.getInstance();
            // When the proxy check fails no request is sent; a result with status 407 is built
            // instead, so onPostExecute reports the proxy-authentication error.
            if(!urlCtl.proxyAuthenticatorTest()){
                result = new UrlConnectionCtl.Result();
                result.setStatusCode(407);
            }else {
                // Argument 0 must be the URL String and argument 1 the JSONObject body; other
                // types throw ClassCastException, and fewer than two arguments throw
                // ArrayIndexOutOfBoundsException.
                String url = (String) objectArgs[0];
                JSONObject postData = (JSONObject) objectArgs[1];
                result = urlCtl.doPost(url, postData);

                // 0: token refreshed, retry the post; 1: notification hub error
                nRefreshToken = AccessTokenManager.refreshToken(urlCtl, result);
                // On 0 the repeated post's result replaces the first, so a 200 from the second
                // post gives the success broadcast whatever the first post returned.
                if (nRefreshToken == 0) {
                    result = urlCtl.doPost(url, postData);
                } else if (nRefreshToken == 1) {
                    result.setStatusCode(902);
                }
            }
        }
        // Null only when another post of this task held the flag.
        return result;
    }

    /**
     * Runs on the main thread with the value doInBackground returned.
     */
    @Override
    protected void onPostExecute(UrlConnectionCtl.Result results) {
        // A null result means this run never took the flag, so it skips broadcasting and leaves
        // the flag set for the post that owns it.
        if (results != null) {
            final LocalBroadcastManager bm = LocalBroadcastManager.getInstance(m_context);

            // 200 sends the success action with no extras; every other code sends the failure
            // action with an SCloudError in the Error.data extra.
            switch (results.getStatusCode()) {
                case 200: {
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddMobileDeviceSuccess.msg");
                    bm.sendBroadcast(intent);
                    break;
                }
                // This is the only case whose error code comes from the response:
                // convert401ErrorCode derives it from the error and description on the result, and
                // that description also becomes the message.
                case 401: {
                    String unauthorizedError = results.getUnauthorizedError();
                    String unauthorizedErrorDesc = results.getUnauthorizedErrorDescription();
                    int errorCode = SCloudError.convert401ErrorCode(unauthorizedError, unauthorizedErrorDesc);
                    SCloudError aErr = new SCloudError(errorCode, unauthorizedErrorDesc);
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddMobileDeviceFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                case 407: {
                    SCloudError aErr = new SCloudError(66567, "proxy authentication required");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddMobileDeviceFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                case 412: {
                    SCloudError aErr = new SCloudError(66578, "preconditional failed");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddMobileDeviceFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                case 500: {
                    SCloudError aErr = new SCloudError(66816, "internal server error");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddMobileDeviceFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                case 502: {
                    SCloudError aErr = new SCloudError(66818, "bad gateway error");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddMobileDeviceFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                case 503: {
                    SCloudError aErr = new SCloudError(66819, "service unavailable error");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddMobileDeviceFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                case 504: {
                    SCloudError aErr = new SCloudError(66820, "gateway timeout error");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddMobileDeviceFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                case 900: { // Network Error
                    SCloudError aErr = new SCloudError(196609, "network error");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddMobileDeviceFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                case 901: { // Time out
                    SCloudError aErr = new SCloudError(196610, "timeout error");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddMobileDeviceFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                // 902 is assigned in doInBackground when refreshToken returns 1.
                case 902: {
                    SCloudError aErr = new SCloudError(131075, "post notification hub error");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddMobileDeviceFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                // Any status without its own case, for example 404 or 403, is reported with code
                // 262145 and the message undefined.
                default: {
                    SCloudError aErr = new SCloudError(262145, "undefined");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddMobileDeviceFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
            }
            // Cleared only after the broadcast, which lets the next add-mobile-device post start.
            m_bPosting = false;
        }
        return;
    }
}
