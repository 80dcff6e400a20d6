/*
 * Sends a JSON POST on a background thread through the shared UrlConnectionCtl instance and turns
 * the outcome into a local broadcast. doInBackground first checks proxy authentication, then
 * posts, asks AccessTokenManager whether the token was refreshed and, if so, posts once more.
 * onPostExecute maps the final status code to either a success action or a failure action carrying
 * an SCloudError extra. A static flag shared by every instance lets only one request run at a
 * time; doInBackground sets it and onPostExecute clears it.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;

import javax.net.ssl.HttpsURLConnection;

class SetActivationAsyncTask extends
        AsyncTask<Object, Object, UrlConnectionCtl.Result> {
    /**
     * Shared by all instances: true from the start of doInBackground until onPostExecute handles a
     * non-null result, so a task started in the meantime does nothing and broadcasts nothing.
     */
    private static boolean m_bPosting = false;
    /**
     * Static, so each new task replaces the context that every instance broadcasts through,
     * including instances still running.
     */
    private static Context m_context = null;

    /**
     * Holds the value returned by AccessTokenManager.refreshToken: 0 triggers a retry, 1 turns the
     * result into status 902, and any other value leaves the first result as it is.
     */
    private int nRefreshToken = 0;

    SetActivationAsyncTask(Context context) {
        super();
        m_context = context;
    }

    @Override
    protected UrlConnectionCtl.Result doInBackground(Object... params) {
        if (m_bPosting == false) {
            m_bPosting = true;
            UrlConnectionCtl urlCtl = UrlConnectionCtl.getInstance();

            // A failed proxy check returns a synthetic 407 at once, so no POST is sent and
            // onPostExecute reports proxy authentication required.
            if (!urlCtl.proxyAuthenticatorTest()) {
                UrlConnectionCtl.Result result = new UrlConnectionCtl.Result();
                result.setStatusCode(407);
                return result;
            }
            // params[0] must be a String and params[1] a JSONObject; any other type throws
            // ClassCastException here on the worker thread.
            UrlConnectionCtl.Result result = urlCtl.doPost((String) params[0],
                    (JSONObject) params[1]);

            nRefreshToken = AccessTokenManager.refreshToken(urlCtl, result);
            // Only one retry is made, and its result is returned without a second token check, so
            // a 401 from the retry goes straight to the 401 case.
            if (nRefreshToken == 0) {
                // token refreshed, retry the request.
                result = urlCtl.doPost((String) params[0],
                        (JSONObject) params[1]);
            } else if (nRefreshToken == 1) {
                // report as post notification hub error.
                result.setStatusCode(902);
            }
            return result;
        }

        // Null means another instance holds the flag; onPostExecute then skips both the broadcast
        // and the flag reset.
        return null;
    }

    @Override
    protected void onPostExecute(UrlConnectionCtl.Result result) {
        if (result != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                    .getInstance(m_context);
            SCloudError error;
            Intent intent;

            // Each branch sends one broadcast on the main thread: the success action for 200 and
            // 201, otherwise the failure action with an SCloudError under the Error.data extra.
            switch (result.getStatusCode()) {
            // For 401 the code comes from SCloudError.convert401ErrorCode using the server's error
            // and description, and the description becomes the message, instead of a fixed code
            // and text.
            case 401:
                String errorMsg = result.getUnauthorizedError();
                String description = result.getUnauthorizedErrorDescription();

                int errorCode = SCloudError.convert401ErrorCode(errorMsg, description);
                error = new SCloudError(errorCode, description);
                
                intent = new Intent(
                        "com.belnonex.pfu.scloud.notify.SetActivationFailure.msg");
                intent.putExtra(
                        "com.belnonex.pfu.scloud.notify.Error.data",
                        error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            case 400:
                error = new SCloudError(
                        66560,
                        "set activation bad request");
                intent = new Intent(
                        "com.belnonex.pfu.scloud.notify.SetActivationFailure.msg");
                intent.putExtra(
                        "com.belnonex.pfu.scloud.notify.Error.data",
                        error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            // Reached both from the proxy check in doInBackground and from a 407 returned by the
            // server.
            case 407:
                error = new SCloudError(66567, "proxy authentication required");
                intent = new Intent("com.belnonex.pfu.scloud.notify.SetActivationFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            case 409:
                error = new SCloudError(
                        66569,
                        "conflict error");
                intent = new Intent(
                        "com.belnonex.pfu.scloud.notify.SetActivationFailure.msg");
                intent.putExtra(
                        "com.belnonex.pfu.scloud.notify.Error.data",
                        error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            case 412:
                error = new SCloudError(
                        66578,
                        "preconditional failed");
                intent = new Intent(
                        "com.belnonex.pfu.scloud.notify.SetActivationFailure.msg");
                intent.putExtra(
                        "com.belnonex.pfu.scloud.notify.Error.data",
                        error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            case 500:
                error = new SCloudError(
                        66816,
                        "internal server error");
                intent = new Intent(
                        "com.belnonex.pfu.scloud.notify.SetActivationFailure.msg");
                intent.putExtra(
                        "com.belnonex.pfu.scloud.notify.Error.data",
                        error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            case 503:
                error = new SCloudError(
                        66819,
                        "service unavailable error");
                intent = new Intent(
                        "com.belnonex.pfu.scloud.notify.SetActivationFailure.msg");
                intent.putExtra(
                        "com.belnonex.pfu.scloud.notify.Error.data",
                        error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            case 504:
                error = new SCloudError(
                        66820,
                        "gateway timeout error");
                intent = new Intent(
                        "com.belnonex.pfu.scloud.notify.SetActivationFailure.msg");
                intent.putExtra(
                        "com.belnonex.pfu.scloud.notify.Error.data",
                        error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            // 900, 901 and 902 are not HTTP statuses but codes this program stores in Result; 902
            // is set in doInBackground when refreshToken returns 1.
            case 900:
                error = new SCloudError(
                        196609,
                        "network error");
                intent = new Intent(
                        "com.belnonex.pfu.scloud.notify.SetActivationFailure.msg");
                intent.putExtra(
                        "com.belnonex.pfu.scloud.notify.Error.data",
                        error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            case 901:
                error = new SCloudError(
                        196610, "timeout error");
                intent = new Intent(
                        "com.belnonex.pfu.scloud.notify.SetActivationFailure.msg");
                intent.putExtra(
                        "com.belnonex.pfu.scloud.notify.Error.data",
                        error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            case HttpsURLConnection.HTTP_OK:
            case HttpsURLConnection.HTTP_CREATED:
                intent = new Intent(
                        "com.belnonex.pfu.scloud.notify.SetActivationSuccess.msg");
                localBroadcastManager.sendBroadcast(intent);
                break;
            case 902:
                error = new SCloudError(
                        131075,
                        "post notification hub error");
                intent = new Intent(
                        "com.belnonex.pfu.scloud.notify.SetActivationFailure.msg");
                intent.putExtra(
                        "com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            // Any status not listed, such as 403 or 502, is reported as the undefined error.
            default:
                error = new SCloudError(
                        262145,
                        "undefined");
                intent = new Intent(
                        "com.belnonex.pfu.scloud.notify.SetActivationFailure.msg");
                intent.putExtra(
                        "com.belnonex.pfu.scloud.notify.Error.data",
                        error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            }
            // Cleared only after the broadcast, so a new task can post once this one's outcome has
            // been delivered.
            m_bPosting = false;
        }
    }
}
