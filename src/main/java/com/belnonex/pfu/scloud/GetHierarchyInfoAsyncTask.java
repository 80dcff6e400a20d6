/*
 * Fetches hierarchy information for one hierarchy id on a background thread and reports the
 * outcome through local broadcasts. doInBackground takes the access token and the hierarchy id,
 * tests the proxy, posts the request and may post it a second time depending on
 * AccessTokenManager.refreshToken. onPostExecute then turns the status code of the resulting
 * UrlConnectionCtl.Result into a success intent carrying a HierarchyInfo, or a failure intent
 * carrying an SCloudError. A static flag shared by all instances is set before posting and cleared
 * after a result has been broadcast, and a task that starts while it is set does no work.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GetHierarchyInfoAsyncTask extends AsyncTask<String, Object, UrlConnectionCtl.Result>
{
    /**
     * Static, so onPostExecute in every instance gets its LocalBroadcastManager from the context
     * passed to the most recently constructed task.
     */
    private static Context m_context;
    /**
     * Shared by all instances: it is true from the moment doInBackground starts a request until
     * onPostExecute has handled a non-null result.
     */
    private static boolean m_bPosting = false;
    /**
     * Holds the value AccessTokenManager.refreshToken returned for the first post and is read only
     * by the branch that follows it.
     */
    private int nRefreshToken = 0;

    /**
     * Replaces the context stored by any earlier task, because the field is static.
     */
    GetHierarchyInfoAsyncTask(Context context) {
        m_context = context;
    }

    /**
     * Expects parameters[0] to be the access token and parameters[1] the hierarchy id; with fewer
     * than two parameters it throws before the flag is checked. When the flag is already set it
     * returns null without contacting the server, so onPostExecute sends nothing for this task.
     */
    @Override
    protected UrlConnectionCtl.Result doInBackground(String... parameters) {
        UrlConnectionCtl.Result result = null;
        String access_token = parameters[0];
        String hierarchy_id = parameters[1];
        if (!m_bPosting) {
            m_bPosting = true;
            UrlConnectionCtl objUrlConnectionCtl = UrlConnectionCtl.getInstance();
            // A failed proxy test skips the network and builds a result with status 407, which
            // onPostExecute reports as a proxy authentication failure.
            boolean proxyAuthenicationStatus = objUrlConnectionCtl.proxyAuthenticatorTest();
            if (!proxyAuthenicationStatus) {
                result = new UrlConnectionCtl.Result();
                result.setStatusCode(407);
            } else {
                result = objUrlConnectionCtl.doPost(access_token, hierarchy_id);
                // 0: post again, 1: report as status 902
                nRefreshToken = AccessTokenManager.refreshToken(objUrlConnectionCtl, result);
                // On 0 the second post replaces the first result and its status is used even if it
                // fails again, because there is no further retry. Any value other than 0 or 1
                // keeps the first result unchanged.
                if (nRefreshToken == 0) {
                    result = objUrlConnectionCtl.doPost(access_token, hierarchy_id);
                } else if (nRefreshToken == 1) {
                    // Only the status code changes here, so the rest of the first result stays as
                    // returned and onPostExecute takes the 902 branch.
                    result.setStatusCode(902);
                }
            }
        }
        return result;
    }

    /**
     * Runs on the main thread with whatever doInBackground returned. A null result sends no
     * broadcast and leaves the flag alone, while a non-null result sends exactly one broadcast,
     * either success or failure.
     */
    @Override
    protected void onPostExecute(UrlConnectionCtl.Result result) {
        if (result != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(m_context);
            int status = result.getStatusCode();
            switch (status) {
                case 200:
                    try {
                        String json = result.getJsonData();
                        // A body that is not a JSON object throws JSONException, which is reported
                        // below as a json error.
                        JSONObject hierarchyObject = new JSONObject(json);
                        // Missing top-level fields become empty strings instead of failing the
                        // parse.
                        String parent_id = hierarchyObject.optString("parent_id", "");
                        String parent_path = hierarchyObject.optString("parent_path", "");
                        String external_service = hierarchyObject.optString("external_service", "");
                        ArrayList<ChildInfo> listChildren = new ArrayList<ChildInfo>();
                        // optJSONArray gives null when "category" is absent or not an array, and
                        // the HierarchyInfo is then built with an empty child list instead of
                        // failing.
                        JSONArray children = hierarchyObject.optJSONArray("category");
                        if (children != null)
                        {
                            for (int index = 0 ; index < children.length(); index++)
                            {
                                // Missing child fields also default to empty strings. For example,
                                // a category of two entries where one lacks child_path yields two
                                // ChildInfo objects, and that one has an empty path.
                                JSONObject childObject = (JSONObject)children.opt(index);
                                String child_id = childObject.optString("child_id", "");
                                String child_title = childObject.optString("child_title", "");
                                String child_path = childObject.optString("child_path", "");
                                ChildInfo childInfo = new ChildInfo(child_id, child_title, child_path);
                                listChildren.add(childInfo);
                            }
                        }
                        HierarchyInfo hierarchyInfo = new HierarchyInfo(parent_id, parent_path, external_service, listChildren);
                        // Receivers must register for this exact action string and read the
                        // HierarchyInfo under the matching data key.
                        Intent intent = new Intent("com.belnonex.pfu.scloud.notify.GetHierarchyInfoSuccess.msg");
                        intent.putExtra("com.belnonex.pfu.scloud.notify.GetHierarchyInfoSuccess.data", hierarchyInfo);
                        localBroadcastManager.sendBroadcast(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A 200 response that cannot be parsed is sent on the failure action under
                        // the same Error.data key that the HTTP errors use.
                        SCloudError error = new SCloudError(131073, "json error");
                        Intent intent = new Intent("com.belnonex.pfu.scloud.notify.GetHierarchyInfoFailure.msg");
                        intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                        localBroadcastManager.sendBroadcast(intent);
                    }
                    break;
                case 401:// Unauthorized Error
                    // This branch alone takes its error code and message from the response:
                    // SCloudError.convert401ErrorCode derives the code from the error string and
                    // its description.
                    String errorCode = result.getUnauthorizedError();
                    String errorMessage = result.getUnauthorizedErrorDescription();
                    int errorValue = SCloudError.convert401ErrorCode(errorCode, errorMessage);
                    SCloudError error = new SCloudError(errorValue, errorMessage);
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.GetHierarchyInfoFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case 406: // not acceptable
                    error = new SCloudError(66566, "not acceptable");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetHierarchyInfoFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                // Reached both for a real 407 response and for the result built in doInBackground
                // when the proxy test fails.
                case 407: // proxy authentication required
                    error = new SCloudError(66567, "proxy authentication required");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetHierarchyInfoFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case 410: // gone
                    error = new SCloudError(66576, "gone");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetHierarchyInfoFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case 500: // internal server error
                    error = new SCloudError(66816, "internal server error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetHierarchyInfoFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case 502: // bad gateway
                    error = new SCloudError(66818, "bad gateway error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetHierarchyInfoFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case 503: // service unavailable
                    error = new SCloudError(66819, "service unavailable error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetHierarchyInfoFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case 504: // gateway timeout
                    error = new SCloudError(66820, "gateway timeout error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetHierarchyInfoFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case 510: // external service unavailable
                    error = new SCloudError(66832, "external service unavailable error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetHierarchyInfoFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case 900: // network error
                    error = new SCloudError(196609, "network error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetHierarchyInfoFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case 901: // timeout error
                    error = new SCloudError(196610, "timeout error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetHierarchyInfoFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                // Reached when doInBackground overwrote the status after refreshToken returned 1,
                // whatever status the server had sent.
                case 902: // post notification hub error
                    error = new SCloudError(131075, "post notification hub error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetHierarchyInfoFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                // Any status not listed above, for example 404 or 403, falls here and is reported
                // with the generic undefined error.
                default:
                    error = new SCloudError(262145, "undefined");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetHierarchyInfoFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
            }
            // The flag is cleared only after a broadcast, and only inside the null check, so a
            // task that was skipped cannot release the flag that the running task holds.
            m_bPosting = false;
        }
    }
}
