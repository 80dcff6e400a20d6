/*
 * Sends a PUT through doPutNoToken to the region's /api/v5/accountnotoken endpoint off the main
 * thread, and reports the outcome as RequestANTProvisionalPassword success or failure local
 * broadcasts. doInBackground runs a proxy check, resolves the endpoint base from
 * RegionEndpointUrlManager and returns a UrlConnectionCtl.Result. onPostExecute maps the Result's
 * status code to an intent, attaching an SCloudError on failure. A static busy flag is set when a
 * request starts and cleared only after its result is broadcast; a task that finds the flag set
 * returns null and sends nothing.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.HttpURLConnection;

class RequestANTProvisionalPasswordAsyncTask extends AsyncTask<String, Object, UrlConnectionCtl.Result> {
    /*package*/ RequestANTProvisionalPasswordAsyncTask(Context context)
    {
        // The context is static, so each new instance replaces the context that any pending task's
        // onPostExecute will use.
        m_context = context;
    }
    private static Context m_context;
    /**
     * Spans all instances of this class only, independent of the registration task's m_bPosting.
     */
    private static boolean m_bPutting = false;

    /**
     * Remains 1 unless the stored region URL is empty, and only 1 lets the PUT go ahead on that
     * path.
     */
    private int nGetRegion = 1;
    @Override
    protected UrlConnectionCtl.Result doInBackground(String... params) {
        // A null result makes onPostExecute return early without clearing the flag, leaving it
        // owned by the task already running.
        if (m_bPutting) {
            return null;
        }
        m_bPutting = true;
        UrlConnectionCtl connect = UrlConnectionCtl.getInstance();
        UrlConnectionCtl.Result ret = null;
        // No request is made when the proxy check fails; the locally set 407 is reported like a
        // server's proxy rejection.
        if (!connect.proxyAuthenticatorTest()) {
            ret = new UrlConnectionCtl.Result();
            ret.setStatusCode(HttpURLConnection.HTTP_PROXY_AUTH);
            return ret;
        }
        RegionEndpointUrlManager RegionUrlMgrObj = RegionEndpointUrlManager.getInstance();
        String region_url = RegionUrlMgrObj.getRegionSCloudUrl();
        // With an empty base, control goes through getRegion: 1 sends the PUT, 3 yields 903, 2
        // yields 904, and any other value leaves the status as the Result constructor set it.
        if (region_url.equalsIgnoreCase("")) {
            nGetRegion = RegionUrlMgrObj.getRegion();
            if (nGetRegion == 1) {
                // The base URL is fetched again after getRegion instead of reusing the empty
                // region_url.
                ret = connect.doPutNoToken(RegionUrlMgrObj.getRegionSCloudUrl() + "/api/v5/accountnotoken", params[0],
                        params[1]);
            } else {
                ret = new UrlConnectionCtl.Result();
                if (nGetRegion == 3) {
                    ret.setStatusCode(903);
                }
                if (nGetRegion == 2) {
                    ret.setStatusCode(904);
                }
            }
        } else {
            ret = connect.doPutNoToken(region_url + "/api/v5/accountnotoken", params[0], params[1]);
        }
        return ret;
    }

    /**
     * Runs on the main thread and sends one broadcast per result: the success action for 200, or
     * else the failure action carrying an SCloudError under the Error.data key.
     */
    @Override
    protected void onPostExecute(UrlConnectionCtl.Result result) {
        // Null only comes from a task turned away by the busy flag, so the flag stays with the
        // running task.
        if (result==null){
            return;
        }

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(m_context);
        SCloudError error = null;
        int statusCode = result.getStatusCode();
        switch (statusCode) {
            // Here success is 200, with no extra attached; a 201 falls to the default branch.
            case HttpURLConnection.HTTP_OK: {
                // received 200
                Intent broadcastIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestANTProvisionalPasswordSuccess.msg");
                localBroadcastManager.sendBroadcast(broadcastIntent);
            }
            break;
            case HttpURLConnection.HTTP_BAD_REQUEST: {
                // Received 400
                // User-defined errors
                error = new SCloudError(66560,
                        "request ANT provisional password bad request error");
                Intent broadcastIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestANTProvisionalPasswordFailure.msg");
                broadcastIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(broadcastIntent);
            }
            break;
            case HttpURLConnection.HTTP_UNAUTHORIZED: {
                // Received 401
                // User-defined errors
                error = new SCloudError(66561,
                        "ClientID or ClientSecret is invalid");
                Intent broadcastIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestANTProvisionalPasswordFailure.msg");
                broadcastIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(broadcastIntent);
            }
            break;
            // This case has no braces, so its Intent is scoped to the whole switch; later cases
            // that declare a variable outside braces must use distinct names.
            case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
                // received 406
                // User-defined errors
                error = new SCloudError(66566,
                        "not acceptable");
                Intent broadcastIntent406 = new Intent("com.belnonex.pfu.scloud.notify.RequestANTProvisionalPasswordFailure.msg");
                broadcastIntent406.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(broadcastIntent406);
                break;
            // Reached both from a server 407 and from the failed proxy check in doInBackground.
            case HttpURLConnection.HTTP_PROXY_AUTH:
                // received 407
                // User-defined errors
                error = new SCloudError(66567,
                        "proxy authentication required");
                Intent broadcastIntent407 = new Intent("com.belnonex.pfu.scloud.notify.RequestANTProvisionalPasswordFailure.msg");
                broadcastIntent407.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(broadcastIntent407);
                break;
            case HttpURLConnection.HTTP_PRECON_FAILED:
                // received 412 Precondition Failed
                // User-defined errors
                error = new SCloudError(66578,
                        "preconditional failed");
                Intent broadcastIntent412 = new Intent("com.belnonex.pfu.scloud.notify.RequestANTProvisionalPasswordFailure.msg");
                broadcastIntent412.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(broadcastIntent412);
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR: {
                // 500
                // User-defined errors
                error = new SCloudError(66816,
                        "internal server error");
                Intent broadcastIntent500 = new Intent("com.belnonex.pfu.scloud.notify.RequestANTProvisionalPasswordFailure.msg");
                broadcastIntent500.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(broadcastIntent500);
            }
            break;
            case HttpURLConnection.HTTP_BAD_GATEWAY: {
                // User-defined errors
                error = new SCloudError(66818,
                        "bad gateway error");
                Intent broadcastIntent502 = new Intent("com.belnonex.pfu.scloud.notify.RequestANTProvisionalPasswordFailure.msg");
                broadcastIntent502.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(broadcastIntent502);
            }
            break;
            case HttpURLConnection.HTTP_UNAVAILABLE: {
                // User-defined errors
                error = new SCloudError(66819,
                        "service unavailable error");
                Intent broadcastIntent503 = new Intent("com.belnonex.pfu.scloud.notify.RequestANTProvisionalPasswordFailure.msg");
                broadcastIntent503.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(broadcastIntent503);
            }
            break;
            case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                // User-defined errors
                error = new SCloudError(66820,
                        "gateway timeout error");
                Intent broadcastIntent504 = new Intent("com.belnonex.pfu.scloud.notify.RequestANTProvisionalPasswordFailure.msg");
                broadcastIntent504.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(broadcastIntent504);
                break;
            // 900 and 901 are never set in doInBackground, so they can only come from the Result
            // returned by doPutNoToken.
            case 900: {
                // User-defined errors
                error = new SCloudError(196609,
                        "network error");
                Intent broadcastIntent9 = new Intent("com.belnonex.pfu.scloud.notify.RequestANTProvisionalPasswordFailure.msg");
                broadcastIntent9.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(broadcastIntent9);
            }
            break;
            case 901: {
                // User-defined errors
                error = new SCloudError(196610,
                        "timeout error");
                Intent broadcastIntent10 = new Intent("com.belnonex.pfu.scloud.notify.RequestANTProvisionalPasswordFailure.msg");
                broadcastIntent10.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(broadcastIntent10);
            }
            break;
            // 903 and 904 are produced only by doInBackground, when getRegion returns 3 or 2.
            case 903: {
                // User-defined errors
                error = new SCloudError(131074,
                        "get region error");
                Intent broadcastIntent11 = new Intent("com.belnonex.pfu.scloud.notify.RequestANTProvisionalPasswordFailure.msg");
                broadcastIntent11.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(broadcastIntent11);
            }
            break;
            case 904: {
                // User-defined errors
                error = new SCloudError(131076,
                        "locale error");
                Intent broadcastIntent12 = new Intent("com.belnonex.pfu.scloud.notify.RequestANTProvisionalPasswordFailure.msg");
                broadcastIntent12.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(broadcastIntent12);
            }
            break;
            // 409 and 410 have no case here, so they, like 201, are reported as 262145
            // "undefined".
            default:
                // undefined
                // User-defined errors
                error = new SCloudError(262145,
                        "undefined");
                Intent broadcastIntentUnd = new Intent("com.belnonex.pfu.scloud.notify.RequestANTProvisionalPasswordFailure.msg");
                broadcastIntentUnd.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(broadcastIntentUnd);
        }
        // Release the putting
        m_bPutting = false;
    }
}
