/*
 * Calls doDelete on the URL passed as the first task parameter and reports the outcome through
 * local broadcasts named DeletePurchaseLocksSuccess and DeletePurchaseLocksFailure. doInBackground
 * runs on a worker thread: it checks proxy authentication, sends the delete, and lets
 * AccessTokenManager.refreshToken decide from the first response whether to send it once more.
 * onPostExecute then turns the final status code into a success broadcast or a failure broadcast
 * that carries an SCloudError. A static flag shared by all instances keeps a second task from
 * deleting while one is in flight: doInBackground raises it before any request, and onPostExecute
 * lowers it only after a non-null result has been broadcast.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.HttpURLConnection;

class DeletePurchaseLocksAsyncTask extends AsyncTask<Object, Object, UrlConnectionCtl.Result>{

    /**
     * Static, so each constructor call replaces it for every instance; onPostExecute uses
     * whichever context was stored last to get the LocalBroadcastManager.
     */
    private static Context m_context;
    /**
     * Static in-flight flag shared across instances; a task that finds it raised returns null and
     * leaves it to the task already running.
     */
    private static boolean m_bDeleting;
    /**
     * Holds what refreshToken returned for the first response; only the values 0 and 1 change what
     * doInBackground returns.
     */
    private int nRefreshToken = 0;

    /**
     * DeletePurchaseLocksAsyncTask
     * @param context
     */
    DeletePurchaseLocksAsyncTask(Context context){
        m_context = context;
    }

    /**
     * doInBackground
     * @param params
     * @return Result
     */
    protected UrlConnectionCtl.Result doInBackground(Object[] params) {
        //Duplicate call guard
        if(!m_bDeleting) {
            // Raised before the proxy check, so even the early 407 return below counts as an
            // in-flight delete until onPostExecute lowers the flag.
            m_bDeleting = true;
        }else {
            // A null result makes onPostExecute skip both the broadcast and the flag reset, so the
            // running task still owns the flag.
            return null;
        }

        UrlConnectionCtl urlConnCtl = UrlConnectionCtl.getInstance();

        //Proxy setting check
        if(urlConnCtl.proxyAuthenticatorTest() == false) {
            // Builds a 407 result without contacting the server; onPostExecute maps it to the
            // proxy authentication failure broadcast.
            UrlConnectionCtl.Result result = new UrlConnectionCtl.Result();
            result.setStatusCode(HttpURLConnection.HTTP_PROXY_AUTH);
            return result;
        }
        // params[0] must be the URL as a String; any other type throws ClassCastException here.
        UrlConnectionCtl.Result res= urlConnCtl.doDelete((String)params[0]);
        nRefreshToken = AccessTokenManager.refreshToken(urlConnCtl, res);
        // 0 repeats the same delete and returns that second response, 1 overwrites the status with
        // 902, and any other value returns the first response unchanged.
        if (nRefreshToken == 0) {
            //Once again
            res = urlConnCtl.doDelete((String) params[0]);
        }else if(nRefreshToken == 1){
            //Token refresh failed: post notification hub error(902)
            res.setStatusCode(902);
        }

        return res;
    }

    /**
     * onPostExecute
     * @param result
     */
    protected void onPostExecute(UrlConnectionCtl.Result result) {
        // Runs on the UI thread after doInBackground. Only status 200 counts as success, so
        // another 2xx code such as 204 falls to the default failure branch. Every failure uses the
        // same action and puts its SCloudError under the same Error.data extra.
        if(result != null) {
            Intent notify;
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(m_context);
            // Besides HTTP codes, this switch matches 900, 901 and 902, which are not HTTP
            // statuses and arrive as the Result holds them.
            switch (result.getStatusCode()) {
                case HttpURLConnection.HTTP_OK:
                    localBroadcastManager.sendBroadcast(new Intent("com.belnonex.pfu.scloud.notify.DeletePurchaseLocksSuccess.msg"));
                    break;
                case HttpURLConnection.HTTP_BAD_GATEWAY:
                    SCloudError error = new SCloudError(66818, "bad gateway error");
                    notify = new Intent("com.belnonex.pfu.scloud.notify.DeletePurchaseLocksFailure.msg");
                    notify.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(notify);
                    break;
                case HttpURLConnection.HTTP_UNAVAILABLE:
                    SCloudError error2 = new SCloudError(66819, "service unavailable error");
                    notify = new Intent("com.belnonex.pfu.scloud.notify.DeletePurchaseLocksFailure.msg");
                    notify.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error2);
                    localBroadcastManager.sendBroadcast(notify);
                    break;
                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                    SCloudError error3 = new SCloudError(66820, "gateway timeout error");
                    notify = new Intent("com.belnonex.pfu.scloud.notify.DeletePurchaseLocksFailure.msg");
                    notify.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error3);
                    localBroadcastManager.sendBroadcast(notify);
                    break;
                case HttpURLConnection.HTTP_CONFLICT:
                    SCloudError error4 = new SCloudError(66569, "conflict");
                    notify = new Intent("com.belnonex.pfu.scloud.notify.DeletePurchaseLocksFailure.msg");
                    notify.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error4);
                    localBroadcastManager.sendBroadcast(notify);
                    break;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    // For 401 the error code is derived from the error string and description the
                    // Result carries, and the description is reused as the error message.
                    String unauthorizedError = result.getUnauthorizedError();
                    String errorDescription = result.getUnauthorizedErrorDescription();
                    int errorCode = SCloudError.convert401ErrorCode(unauthorizedError, errorDescription);
                    SCloudError error5 = new SCloudError(errorCode, errorDescription);
                    notify = new Intent("com.belnonex.pfu.scloud.notify.DeletePurchaseLocksFailure.msg");
                    notify.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error5);
                    localBroadcastManager.sendBroadcast(notify);
                    break;
                // Also reached when the proxy check in doInBackground failed, because that path
                // returns a 407 result without sending any request.
                case HttpURLConnection.HTTP_PROXY_AUTH:
                    SCloudError error6 = new SCloudError(66567, "proxy authentication required");
                    notify = new Intent("com.belnonex.pfu.scloud.notify.DeletePurchaseLocksFailure.msg");
                    notify.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error6);
                    localBroadcastManager.sendBroadcast(notify);
                    break;
                case 900:
                    SCloudError error7 = new SCloudError(196609, "network error");
                    notify = new Intent("com.belnonex.pfu.scloud.notify.DeletePurchaseLocksFailure.msg");
                    notify.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error7);
                    localBroadcastManager.sendBroadcast(notify);
                    break;
                case 901:
                    SCloudError error8 = new SCloudError(196610, "timeout error");
                    notify = new Intent("com.belnonex.pfu.scloud.notify.DeletePurchaseLocksFailure.msg");
                    notify.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error8);
                    localBroadcastManager.sendBroadcast(notify);
                    break;
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    SCloudError error9 = new SCloudError(66816, "internal server error");
                    notify = new Intent("com.belnonex.pfu.scloud.notify.DeletePurchaseLocksFailure.msg");
                    notify.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error9);
                    localBroadcastManager.sendBroadcast(notify);
                    break;
                // Set by doInBackground when refreshToken returns 1; the first response's own
                // status is replaced, so it never reaches this switch.
                case 902:
                    SCloudError error10 = new SCloudError(131075, "post notification hub error");
                    notify = new Intent("com.belnonex.pfu.scloud.notify.DeletePurchaseLocksFailure.msg");
                    notify.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error10);
                    localBroadcastManager.sendBroadcast(notify);
                    break;
                // Any status not listed above, for example 404 or 204, gets the undefined error.
                default:
                    SCloudError error11 = new SCloudError(262145, "undefined");
                    notify = new Intent("com.belnonex.pfu.scloud.notify.DeletePurchaseLocksFailure.msg");
                    notify.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error11);
                    localBroadcastManager.sendBroadcast(notify);
                    break;
            }

            // Lowered only after a non-null result has been broadcast, which lets the next task
            // pass the duplicate-call guard.
            m_bDeleting = false;
        }
    }

}// end class DeletePurchaseLocksAsyncTask
