/*
 * Fetches the image list for an access token on a background thread and reports it through local
 * broadcasts. doInBackground tests the proxy, sends a GET, and may send it a second time depending
 * on AccessTokenManager.refreshToken. onPostExecute parses a 200 body into a list of ImageInfo for
 * a success intent, or maps the status to an SCloudError for a failure intent. A static flag
 * shared by all instances is set before the request and cleared after a result has been broadcast,
 * and a task that starts while it is set returns null and sends nothing.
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

class GetImageListAsyncTask extends AsyncTask<String, Object, UrlConnectionCtl.Result>
{
    /**
     * Static, so every instance broadcasts through the context given to the most recently
     * constructed task.
     */
    private static Context m_context;
    /**
     * True from the start of a request until onPostExecute has handled a non-null result, and seen
     * by every instance.
     */
    private static boolean m_bGetting = false;
    /**
     * Holds the refreshToken outcome for the first GET and is read only by the branch that follows
     * it.
     */
    private int nRefreshToken = 0;

    GetImageListAsyncTask(Context context) {
        m_context = context;
    }

    /**
     * Only parameters[0], the access token, is read, and it is read before the flag check. When
     * another request holds the flag the method returns null without any network call.
     */
    @Override
    protected UrlConnectionCtl.Result doInBackground(String... parameters) {
        UrlConnectionCtl.Result result = null;
        String access_token = parameters[0];
        if (!m_bGetting) {
            m_bGetting = true;
            UrlConnectionCtl objUrlConnectionCtl = UrlConnectionCtl.getInstance();
            boolean proxyAuthenicationStatus = objUrlConnectionCtl.proxyAuthenticatorTest();
            // If the proxy test fails, no request is sent and a result with status 407 is built
            // locally.
            if (!proxyAuthenicationStatus) {
                result = new UrlConnectionCtl.Result();
                result.setStatusCode(407);
            } else {
                result = objUrlConnectionCtl.doGet(access_token);
                // 0: get again, 1: report as status 902
                nRefreshToken = AccessTokenManager.refreshToken(objUrlConnectionCtl, result);
                // On 0 the second GET replaces the first result, even if it fails again, because
                // no third attempt is made. Values other than 0 and 1 leave the first result as it
                // is.
                if (nRefreshToken == 0) {
                    result = objUrlConnectionCtl.doGet(access_token);
                } else if (nRefreshToken == 1) {
                    // Only the status is overwritten, which sends onPostExecute to the 902 branch.
                    result.setStatusCode(902);
                }
            }
        }
        return result;
    }

    /**
     * Runs on the main thread. A null result sends nothing and leaves the flag set by the running
     * task untouched, while any other result sends exactly one broadcast.
     */
    @Override
    protected void onPostExecute(UrlConnectionCtl.Result result) {
        if (result != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(m_context);
            int status = result.getStatusCode();
            switch (status) {
                case 200:
                    ArrayList<ImageInfo> image_list = new ArrayList<ImageInfo>();
                    try {
                        String json = result.getJsonData();
                        JSONObject jsonObject = new JSONObject(json);
                        // Unlike the optional "category" array in the hierarchy task, getJSONArray
                        // throws when "images" is missing or not an array, so the whole response
                        // is reported as a json error.
                        JSONArray jsonArray = jsonObject.getJSONArray("images");
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject obj = (JSONObject)jsonArray.opt(index);
                            String image_id = obj.optString("image_id", "");
                            String title = obj.optString("title", "");
                            String extracted_date = obj.optString("extracted_date", "");
                            String filename = obj.optString("filename", "");
                            String str = obj.optString("file_type", "");
                            // The mapping matches case-insensitively, so "TIFF" gives 2, and any
                            // value other than jpeg or tiff, including an empty or missing one,
                            // falls back to 1, the same as "jpeg".
                            int file_type = 0;
                            if (str.equalsIgnoreCase("jpeg")) {
                                file_type = 1;
                            } else if (str.equalsIgnoreCase("tiff")) {
                                file_type = 2;
                            } else {
                                file_type = 1;
                            }
                            String scan_date = obj.optString("scan_date", "");
                            String external_file_path = obj.optString("external_file_path", "");
                            String external_filename = obj.optString("external_filename", "");
                            // str is reused for the second enum field after file_type has been
                            // computed from it.
                            str = obj.optString("file_format", "");
                            // "PDF" gives 2, and anything else, including an absent file_format,
                            // gives 1, the same as "jpeg". For example, an entry with file_format
                            // "png" is stored as 1.
                            int file_format = 0;
                            if (str.equalsIgnoreCase("pdf")) {
                                file_format = 2;
                            } else if (str.equalsIgnoreCase("jpeg")) {
                                file_format = 1;
                            } else {
                                file_format = 1;
                            }
                            // A missing or non-numeric file_size becomes 0 instead of failing the
                            // entry.
                            int file_size = obj.optInt("file_size", 0);
                            ImageInfo imageInfo = new ImageInfo(image_id, title, extracted_date, filename, file_type, scan_date, external_file_path, external_filename, file_format, file_size);
                            image_list.add(imageInfo);
                        }
                        // On success, receivers get the ImageInfo list in the order of the
                        // response array; an empty "images" array still succeeds, with an empty
                        // list.
                        Intent intent = new Intent("com.belnonex.pfu.scloud.notify.GetImageListSuccess.msg");
                        intent.putExtra("com.belnonex.pfu.scloud.notify.GetImageListSuccess.data", image_list);
                        localBroadcastManager.sendBroadcast(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        SCloudError error = new SCloudError(131073, "json error");
                        // A parse failure is sent on the failure action under the shared
                        // Error.data key, with a code fixed for JSON errors.
                        Intent intent = new Intent("com.belnonex.pfu.scloud.notify.GetImageListFailure.msg");
                        intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                        localBroadcastManager.sendBroadcast(intent);
                    }
                    break;
                // The code and message come from the response here:
                // SCloudError.convert401ErrorCode derives the code from the error string and its
                // description.
                case 401: // unauthorized error
                    String errorCode = result.getUnauthorizedError();
                    String errorMessage = result.getUnauthorizedErrorDescription();
                    int errorValue = SCloudError.convert401ErrorCode(errorCode, errorMessage);
                    SCloudError error = new SCloudError(errorValue, errorMessage);
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.GetImageListFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                // This task maps 404 to its own error, whereas the hierarchy task sends 404 to the
                // undefined branch.
                case 404: // not found
                    error = new SCloudError(66564, "get image list not found");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetImageListFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                // Covers both a real 407 response and the status built in doInBackground after a
                // failed proxy test.
                case 407: // proxy authentication required
                    error = new SCloudError(66567, "proxy authentication required");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetImageListFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case 500: // internal server error
                    error = new SCloudError(66816, "internal server error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetImageListFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case 502: // bad gateway
                    error = new SCloudError(66818, "bad gateway error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetImageListFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case 503: // service unavailable
                    error = new SCloudError(66819, "service unavailable error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetImageListFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case 504: // gateway timeout
                    error = new SCloudError(66820, "gateway timeout error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetImageListFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case 900: // network error
                    error = new SCloudError(196609, "network error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetImageListFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case 901: // timeout error
                    error = new SCloudError(196610, "timeout error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetImageListFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                // Reached when refreshToken returned 1 and doInBackground replaced the status with
                // 902.
                case 902: // post notification hub error
                    error = new SCloudError(131075, "post notification hub error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetImageListFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                // Statuses handled by the hierarchy task but not listed here, such as 406, 410 and
                // 510, end up in this branch as undefined.
                default:
                    error = new SCloudError(262145, "undefined");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetImageListFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
            }
            // Cleared only for a non-null result, so a skipped task never releases the flag while
            // another request is running.
            m_bGetting = false;
        }
    }
}
