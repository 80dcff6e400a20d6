/*
 * Retrieves profiles with a POST on a worker thread and broadcasts the outcome through
 * LocalBroadcastManager. It keeps only the profiles whose prof_type is 1. doInBackground tests the
 * proxy, posts, and may retry once depending on AccessTokenManager.refreshToken. onPostExecute, on
 * the main thread, maps the status code to one success or failure intent. A static flag set in
 * doInBackground and cleared in onPostExecute keeps a second request from running alongside the
 * first.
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

class GetProfilesAsyncTask extends AsyncTask<String, Object, UrlConnectionCtl.Result> {

    /**
     * Shared across instances. While it is true, a new task's doInBackground returns null and its
     * onPostExecute returns without broadcasting.
     */
    private static boolean m_bPosting;

    /**
     * Static, so each new task overwrites it, and onPostExecute uses whichever context was passed
     * last.
     */
    private static Context m_context;
    private int nRefreshToken = 0;

    GetProfilesAsyncTask(Context context) {
        m_context = context;
    }

    /**
     * params[0] and params[1] are passed to doPost, so at least two parameters are required; with
     * fewer, indexing them throws before any request is sent.
     */
    @Override
    protected UrlConnectionCtl.Result doInBackground(String... params) {
        if (m_bPosting) {
            return null;
        }
        m_bPosting = true;

        UrlConnectionCtl urlConnectionCtl = UrlConnectionCtl.getInstance();

        // A failed proxy test yields a 407 result without posting, which is later reported as
        // proxy authentication required.
        if (!urlConnectionCtl.proxyAuthenticatorTest()) {
            UrlConnectionCtl.Result ret = new UrlConnectionCtl.Result();
            ret.setStatusCode(407);
            return ret;
        }
        UrlConnectionCtl.Result ret = urlConnectionCtl.doPost(params[0], params[1]);
        // A verdict of 0 re-sends the same POST once, and the retry's result replaces the first. A
        // verdict of 1 changes the first result's status to 902. Other values leave the first
        // result as it is.
        nRefreshToken = AccessTokenManager.refreshToken(urlConnectionCtl, ret);
        if (nRefreshToken == 0)
        {
            //retry
            ret = urlConnectionCtl.doPost(params[0], params[1]);
        }
        else if (nRefreshToken == 1)
        {
            ret.setStatusCode(902);
        }
        return ret;
    }

    @Override
    protected void onPostExecute(UrlConnectionCtl.Result ret) {
        // Null means this task skipped its request. Leaving the flag untouched lets the task that
        // is actually running clear it.
        if (ret == null) {
            return;
        }
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(m_context);
        Intent intent;
        SCloudError error;

        // Apart from 200, each case wraps a code and message in an SCloudError and broadcasts it
        // under the GetProfilesFailure action.
        switch (ret.getStatusCode()) {
            case 200:
                List<ProfilesInfo> scanEns = new ArrayList<>();
                try {
                    String jsonBuf = ret.getJsonData();
                    JSONObject jsonRes = new JSONObject(jsonBuf);
                    // A missing or non-array "profiles" throws JSONException and leads to the json
                    // error failure instead of success.
                    JSONArray jsonProfiles = jsonRes.getJSONArray("profiles");
                    for (int i = 0; i < jsonProfiles.length(); i++) {
                        JSONObject jsonArrRoot = (JSONObject) jsonProfiles.opt(i);
                        // Only entries whose prof_type is 1 are kept, and a missing prof_type
                        // defaults to 0, so those entries are dropped. For example, [{prof_type:1,
                        // prof_id:"a"}, {prof_type:2}, {}] yields a list with the single id "a".
                        int profType = jsonArrRoot.optInt("prof_type", 0);
                        if (profType == 1) {
                            String profileId = jsonArrRoot.optString("prof_id", "");
                            scanEns.add(new ProfilesInfo(profileId));
                        }
                    }

                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetProfilesSuccess.msg");
                    // The list is an ArrayList, which is Serializable, so the cast succeeds and
                    // selects the Serializable putExtra overload. An empty list is still broadcast
                    // as success.
                    intent.putExtra("com.belnonex.pfu.scloud.notify.GetProfilesSuccess.data", (Serializable) scanEns);
                    localBroadcastManager.sendBroadcast(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    error = new SCloudError(131073, "json error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetProfilesFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                }
                break;
            case 407:
                error = new SCloudError(66567, "proxy authentication required");
                intent = new Intent("com.belnonex.pfu.scloud.notify.GetProfilesFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            case 900:
                error = new SCloudError(196609, "network error");
                intent = new Intent("com.belnonex.pfu.scloud.notify.GetProfilesFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            case 901:
                error = new SCloudError(196610, "timeout error");
                intent = new Intent("com.belnonex.pfu.scloud.notify.GetProfilesFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            case 902:
                error = new SCloudError(131075, "post notification hub error");
                intent = new Intent("com.belnonex.pfu.scloud.notify.GetProfilesFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;

            // The numeric code comes from SCloudError.convert401ErrorCode using both the error and
            // its description. The description is also kept as the message.
            case 401:
                String error1 = ret.getUnauthorizedError();
                String error_description = ret.getUnauthorizedErrorDescription();
                int nError = SCloudError.convert401ErrorCode(error1, error_description);
                error = new SCloudError(nError, error_description);
                intent = new Intent("com.belnonex.pfu.scloud.notify.GetProfilesFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            case 404:
                error = new SCloudError(66564, "get profiles not found");
                intent = new Intent("com.belnonex.pfu.scloud.notify.GetProfilesFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            case 500:
                error = new SCloudError(66816, "internal server error");
                intent = new Intent("com.belnonex.pfu.scloud.notify.GetProfilesFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            case 502:
                error = new SCloudError(66818, "bad gateway error");
                intent = new Intent("com.belnonex.pfu.scloud.notify.GetProfilesFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            case 503:
                error = new SCloudError(66819, "service unavailable error");
                intent = new Intent("com.belnonex.pfu.scloud.notify.GetProfilesFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            case 504:
                error = new SCloudError(66820, "gateway timeout error");
                intent = new Intent("com.belnonex.pfu.scloud.notify.GetProfilesFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            // Statuses with no case of their own, such as 400 or 403, are reported as "undefined".
            default:
                error = new SCloudError(262145, "undefined");
                intent = new Intent("com.belnonex.pfu.scloud.notify.GetProfilesFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;
        }

        // Cleared only after the broadcast, so a request started before this point is dropped
        // without a notification.
        m_bPosting = false;
    }
}
