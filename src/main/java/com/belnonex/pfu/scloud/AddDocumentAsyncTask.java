/*
 * Posts a JSON body to a caller-supplied URL on a background thread, retries once when the
 * access-token manager reports a refreshed token, and broadcasts the outcome as add-document
 * success or failure. On status 200 the response body is parsed as JSON, and its document_id is
 * sent as the success extra. A body that cannot be parsed is turned into a failure instead. Other
 * statuses, including the locally set 407 and 902, map to SCloudError codes. The static m_bPosting
 * flag blocks overlapping posts across all instances and is cleared only in onPostExecute with a
 * non-null result.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

class AddDocumentAsyncTask extends AsyncTask<Object, Object, UrlConnectionCtl.Result> {

    /**
     * Static, so the context of the most recently constructed task is the one every pending task
     * broadcasts through.
     */
    private static Context m_context;
    /**
     * Holds the return of AccessTokenManager.refreshToken; only 0 and 1 alter the result.
     */
    private int nRefreshToken = 0;
    private static boolean m_bPosting = false;

    AddDocumentAsyncTask(Context context) {
        m_context = context;
    }

    @Override
    protected UrlConnectionCtl.Result doInBackground(Object... objectArgs) {
        UrlConnectionCtl.Result result = null;

        // A second task started before the first one's onPostExecute returns null here and sends
        // no broadcast.
        if(m_bPosting == false) {
            m_bPosting = true;
            UrlConnectionCtl urlCtl = UrlConnectionCtl.getInstance();
            if(!urlCtl.proxyAuthenticatorTest()){
                result = new UrlConnectionCtl.Result();
                result.setStatusCode(407);
            }else {
                // objectArgs must be a String URL followed by a JSONObject body; other types throw
                // ClassCastException at these casts.
                String url = (String) objectArgs[0];
                JSONObject postData = (JSONObject) objectArgs[1];
                result = urlCtl.doPost(url, postData);

                // 0: token refreshed, retry the post; 1: notification hub error
                nRefreshToken = AccessTokenManager.refreshToken(urlCtl, result);
                if (nRefreshToken == 0) {
                    // The retry uses the same URL and body and replaces the first result; it is
                    // not checked again, so at most two posts are made.
                    result = urlCtl.doPost(url, postData);
                } else if (nRefreshToken == 1) {
                    // The first result is kept with status 902, which onPostExecute reports as
                    // 131075; any other value than 0 or 1 leaves the first result untouched.
                    result.setStatusCode(902);
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(UrlConnectionCtl.Result results) {
        if (results != null) {
            final LocalBroadcastManager bm = LocalBroadcastManager.getInstance(m_context);

            switch (results.getStatusCode()) {
                case 200: {
                    try {
                        // ドキュメントIDを取得する
                        String jsonData = results.getJsonData();
                        JSONObject jobj = new JSONObject(jsonData);
                        // A missing key yields "", so the success broadcast may carry an empty id.
                        // For example, a body of {"document_id":"abc"} sends "abc", and a body of
                        // {} sends "".
                        String documentId = jobj.optString("document_id", "");

                        Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddDocumentSuccess.msg");
                        intent.putExtra("com.belnonex.pfu.scloud.notify.AddDocumentSuccess.data", documentId);
                        bm.sendBroadcast(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();

                        SCloudError aErr = new SCloudError(131073, "json error");
                        Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddDocumentFailure.msg");
                        intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                        bm.sendBroadcast(intent);
                    }
                    break;
                }
                case 401: {
                    String unauthorizedError = results.getUnauthorizedError();
                    String unauthorizedErrorDesc = results.getUnauthorizedErrorDescription();
                    // The error code comes from both the unauthorized error and its description,
                    // and the description becomes the message.
                    int errorCode = SCloudError.convert401ErrorCode(unauthorizedError, unauthorizedErrorDesc);
                    SCloudError aErr = new SCloudError(errorCode, unauthorizedErrorDesc);
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddDocumentFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                case 407: {
                    SCloudError aErr = new SCloudError(66567, "proxy authentication required");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddDocumentFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                case 500: {
                    SCloudError aErr = new SCloudError(66816, "internal server error");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddDocumentFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                case 502: {
                    SCloudError aErr = new SCloudError(66818, "bad gateway error");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddDocumentFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                case 503: {
                    SCloudError aErr = new SCloudError(66819, "service unavailable error");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddDocumentFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                case 504: {
                    SCloudError aErr = new SCloudError(66820, "gateway timeout error");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddDocumentFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                case 900: { // Network Error
                    SCloudError aErr = new SCloudError(196609, "network error");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddDocumentFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                case 901: { // Time out
                    SCloudError aErr = new SCloudError(196610, "timeout error");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddDocumentFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                case 902: {
                    SCloudError aErr = new SCloudError(131075, "post notification hub error");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddDocumentFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
                // Any unlisted status, for example 400 or 412, is reported as 262145 "undefined".
                default: {
                    SCloudError aErr = new SCloudError(262145, "undefined");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.AddDocumentFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", aErr);
                    bm.sendBroadcast(intent);
                    break;
                }
            }
            // Reset after the broadcast so a later task may post; left set when the result is
            // null.
            m_bPosting = false;
        }
        return;
    }
}
