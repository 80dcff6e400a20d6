/*
 * Downloads a list of scan log entries with a GET on a worker thread and broadcasts either the
 * parsed entries or an error code through LocalBroadcastManager. doInBackground checks the proxy,
 * sends the request, and may retry once based on AccessTokenManager.refreshToken. onPostExecute,
 * on the main thread, converts each JSON entry into a ScanLogInfo. It sends a success intent for
 * 200 and a failure intent carrying an SCloudError for every other status. A static flag, set in
 * doInBackground and released in onPostExecute, suppresses overlapping fetches.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GetScanLogListAsyncTask extends AsyncTask<String, Object, UrlConnectionCtl.Result> {

    /**
     * Shared by every instance. While it is true, another task returns null from doInBackground,
     * and its onPostExecute exits without broadcasting.
     */
    private static boolean m_bGetting;

    /**
     * Static, so constructing a new task replaces the context that every pending onPostExecute
     * will use.
     */
    private static Context m_context;
    private int nRefreshToken = 0;

    GetScanLogListAsyncTask(Context context) {
        m_context = context;
    }

    /**
     * Runs on the worker thread and uses params[0] as the GET address. It returns null only when a
     * fetch is already in progress.
     */
    @Override
    protected UrlConnectionCtl.Result doInBackground(String... params) {
        if (m_bGetting) {
            return null;
        }
        m_bGetting = true;

        UrlConnectionCtl urlConnectionCtl = UrlConnectionCtl.getInstance();

        // When the proxy test fails, a 407 result is returned without contacting the server, so
        // the proxy authentication failure is broadcast.
        if (!urlConnectionCtl.proxyAuthenticatorTest()) {
            UrlConnectionCtl.Result ret = new UrlConnectionCtl.Result();
            ret.setStatusCode(407);
            return ret;
        }
        UrlConnectionCtl.Result ret = urlConnectionCtl.doGet(params[0]);
        // A verdict of 0 repeats the GET once, and the retry's result replaces the first. A
        // verdict of 1 marks the first result with status 902. Any other value returns the first
        // result unchanged.
        nRefreshToken = AccessTokenManager.refreshToken(urlConnectionCtl, ret);
        if (nRefreshToken == 0)
        {
            //retry
            ret = urlConnectionCtl.doGet(params[0]);
        }
        else if (nRefreshToken == 1)
        {
            ret.setStatusCode(902);
        }
        return ret;
    }

    @Override
    protected void onPostExecute(UrlConnectionCtl.Result ret) {
        // Null comes from a skipped task, so nothing is broadcast and the running task remains
        // responsible for clearing the flag.
        if (ret == null) {
            return;
        }
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(m_context);
        Intent intent;
        SCloudError error;

        // Case 200 ends in either the success action or, if parsing fails, the failure action.
        // Every other case sends the failure action with an SCloudError under Error.data.
        switch (ret.getStatusCode()) {
            case 200:
                List<ScanLogInfo> logs = new ArrayList<>();
                try {
                    String jsonBuf = ret.getJsonData();
                    JSONObject jsonRes = new JSONObject(jsonBuf);
                    // If "scan_logs" is missing or is not an array, JSONException is thrown and
                    // the json error failure is sent. An empty array gives an empty list that is
                    // still reported as success.
                    JSONArray jsonLogLists = jsonRes.getJSONArray("scan_logs");
                    for (int i = 0; i < jsonLogLists.length(); i++) {
                        JSONObject jsonArrRoot = (JSONObject) jsonLogLists.opt(i);
                        String result = jsonArrRoot.optString("result", "");
                        String date = jsonArrRoot.optString("date", "");
                        String message = jsonArrRoot.optString("message", "");
                        // Missing fields fall back to "" for strings and 0 for error_page, so a
                        // partial entry still produces a ScanLogInfo instead of failing the whole
                        // list.
                        int error_page = jsonArrRoot.optInt("error_page", 0);
                        String error_image_id = jsonArrRoot.optString("error_image_id", "");

                        // 1 for an error result, otherwise 0
                        int nErr = 0;
                        // The match ignores case. "ERROR" gives 1, while "success", a missing
                        // value or an unknown word such as "warning" all give 0.
                        if (result.equalsIgnoreCase("error")) {
                            nErr = 1;
                        } else if (result.equalsIgnoreCase("success")) {
                            nErr = 0;
                        }
                        logs.add(new ScanLogInfo(nErr, date, message, error_page, error_image_id));
                    }

                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetScanLogListSuccess.msg");
                    // The cast succeeds because the list is an ArrayList, which implements
                    // Serializable, and it picks the Serializable putExtra overload.
                    intent.putExtra("com.belnonex.pfu.scloud.notify.GetScanLogListSuccess.data", (Serializable) logs);
                    localBroadcastManager.sendBroadcast(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    error = new SCloudError(131073, "json error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetScanLogListFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                }
                break;
            case 407:
                error = new SCloudError(66567, "proxy authentication required");
                intent = new Intent("com.belnonex.pfu.scloud.notify.GetScanLogListFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            case 900:
                error = new SCloudError(196609, "network error");
                intent = new Intent("com.belnonex.pfu.scloud.notify.GetScanLogListFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            case 901:
                error = new SCloudError(196610, "timeout error");
                intent = new Intent("com.belnonex.pfu.scloud.notify.GetScanLogListFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            case 902:
                error = new SCloudError(131075, "post notification hub error");
                intent = new Intent("com.belnonex.pfu.scloud.notify.GetScanLogListFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;

            // For 401 the code comes from SCloudError.convert401ErrorCode using both the error and
            // its description, and the description is carried as the message.
            case 401:
                String error1 = ret.getUnauthorizedError();
                String error_description = ret.getUnauthorizedErrorDescription();
                int nError = SCloudError.convert401ErrorCode(error1, error_description);
                error = new SCloudError(nError, error_description);
                intent = new Intent("com.belnonex.pfu.scloud.notify.GetScanLogListFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            case 404:
                error = new SCloudError(66564, "get scan log list not found");
                intent = new Intent("com.belnonex.pfu.scloud.notify.GetScanLogListFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            case 500:
                error = new SCloudError(66816, "internal server error");
                intent = new Intent("com.belnonex.pfu.scloud.notify.GetScanLogListFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            case 502:
                error = new SCloudError(66818, "bad gateway error");
                intent = new Intent("com.belnonex.pfu.scloud.notify.GetScanLogListFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            case 503:
                error = new SCloudError(66819, "service unavailable error");
                intent = new Intent("com.belnonex.pfu.scloud.notify.GetScanLogListFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            case 504:
                error = new SCloudError(66820, "gateway timeout error");
                intent = new Intent("com.belnonex.pfu.scloud.notify.GetScanLogListFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            // Any status without its own case, for example 400 or 403, becomes the "undefined"
            // error.
            default:
                error = new SCloudError(262145, "undefined");
                intent = new Intent("com.belnonex.pfu.scloud.notify.GetScanLogListFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;
        }

        // Released only after one intent has been broadcast, so tasks started during this fetch
        // send nothing.
        m_bGetting = false;
    }
}
