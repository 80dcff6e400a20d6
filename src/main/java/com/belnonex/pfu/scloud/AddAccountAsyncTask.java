/*
 * Posts to the account endpoint of the region's cloud URL on a background thread, then turns the
 * resulting HTTP or local status code into a local broadcast. doInBackground picks the base URL
 * and resolves the region first when RegionEndpointUrlManager has none. It builds a result locally
 * for proxy failures and region errors. onPostExecute sends either the add-account success action
 * or the failure action with an SCloudError attached. The static m_bPosting flag is shared by
 * every instance: it is raised in doInBackground and lowered only in onPostExecute when a result
 * is present, so a task started while another is in flight returns null and broadcasts nothing.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class AddAccountAsyncTask extends AsyncTask<String, Object, UrlConnectionCtl.Result> {

    /**
     * Static, so each new task replaces the context that every pending task of this class will
     * broadcast through.
     */
    private static Context m_context;
    /**
     * Holds the return of RegionEndpointUrlManager.getRegion(); it is read only after being
     * assigned there and is compared against 1, 2 and 3.
     */
    private int nGetRegion = 1;
    /**
     * Guards against overlapping posts across all instances of this class; onPostExecute is the
     * only place it is cleared.
     */
    private static boolean m_bPosting = false;

    public AddAccountAsyncTask(Context context) {
        m_context = context;
    }

    @Override
    protected UrlConnectionCtl.Result doInBackground(String... stringArgs) {
        UrlConnectionCtl.Result result = null;

        // When another task holds the flag, result stays null, which makes onPostExecute skip both
        // the broadcast and the flag reset.
        if(m_bPosting == false) {
            m_bPosting = true;
            UrlConnectionCtl urlCtl = UrlConnectionCtl.getInstance();
            // When the proxy test fails no request is made; a 407 result is built here so
            // onPostExecute reports it like a server 407, as error 66567.
            if(!urlCtl.proxyAuthenticatorTest()){
                result = new UrlConnectionCtl.Result();
                result.setStatusCode(407);
            }else{
                RegionEndpointUrlManager rgeum = RegionEndpointUrlManager.getInstance();
                String strSCloudUrl = rgeum.getRegionSCloudUrl();
                // An empty URL means no region is known yet; a non-empty one is used directly in
                // the else branch below.
                if (strSCloudUrl.equalsIgnoreCase("")) {
                    // Region not resolved yet: look it up first
                    nGetRegion = rgeum.getRegion();
                    if (nGetRegion == 1) {
                        // On 1 the URL is fetched again from the manager instead of reusing the
                        // empty strSCloudUrl; stringArgs must hold at least two elements, and both
                        // are passed to doPost as given.
                        result = urlCtl.doPost(rgeum.getRegionSCloudUrl() + "/api/v5/account", stringArgs[0], stringArgs[1]);
                    } else {
                        // Example: getRegion() returning 3 gives status 903, which onPostExecute
                        // maps to error 131074 "get region error"; a value other than 1, 2 or 3
                        // leaves whatever status code a new Result starts with.
                        result = new UrlConnectionCtl.Result();
                        // 903: get region error
                        if (nGetRegion == 3) {
                            result.setStatusCode(903);
                        }
                        // 904: locale error
                        if (nGetRegion == 2) {
                            result.setStatusCode(904);
                        }
                    }
                } else {
                    // Same post as the region branch, but with the already known base URL, so
                    // getRegion() is not called.
                    result = urlCtl.doPost(strSCloudUrl + "/api/v5/account", stringArgs[0], stringArgs[1]);
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(UrlConnectionCtl.Result results) {
        if (results != null) {
            final LocalBroadcastManager bm = LocalBroadcastManager.getInstance(m_context);

            // 900, 901, 903 and 904 are not HTTP statuses; 903 and 904 are set in doInBackground,
            // while 900 and 901 can only arrive in a result returned by doPost.
            switch (results.getStatusCode()) {
                case 200: {
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddAccountSuccess.msg");
                    bm.sendBroadcast(intent);
                    break;
                }
                case 400: {          // Add Account Bad Request Error
                    SCloudError aErr = new SCloudError(66560, "add account bad request error");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                case 401: {
                    SCloudError aErr = new SCloudError(66561, "ClientID or ClientSecret is invalid");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                case 407: {
                    SCloudError aErr = new SCloudError(66567, "proxy authentication required");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                case 406: {
                    SCloudError aErr = new SCloudError(66566, "not acceptable");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                case 409: {
                    SCloudError aErr = new SCloudError(66569, "conflict");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                case 410: {
                    SCloudError aErr = new SCloudError(66576, "gone");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                case 412: {
                    SCloudError aErr = new SCloudError(66578, "preconditional failed");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                case 500: {
                    SCloudError aErr = new SCloudError(66816, "internal server error");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                case 502: {
                    SCloudError aErr = new SCloudError(66818, "bad gateway error");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                case 503: {
                    SCloudError aErr = new SCloudError(66819, "service unavailable error");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                case 504: {
                    SCloudError aErr = new SCloudError(66820, "gateway timeout error");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                case 900: { // Network Error
                    SCloudError aErr = new SCloudError(196609, "network error");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                case 901: { // Time out
                    SCloudError aErr = new SCloudError(196610, "timeout error");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                case 903: {
                    SCloudError aErr = new SCloudError(131074, "get region error");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                case 904: {
                    SCloudError aErr = new SCloudError(131076, "locale error");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                // Any status not listed above, for example 404, is reported as 262145 "undefined".
                default: {
                    SCloudError aErr = new SCloudError(262145, "undefined");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
            }
            // Cleared only here, after the broadcast, so a later task can post again; a null
            // result leaves the flag as it was.
            m_bPosting = false;
        }
        return;
    }
}
