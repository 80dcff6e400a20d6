/*
 * Runs an account check request off the main thread and reports the outcome as a local broadcast.
 * doInBackground blocks overlapping checks with a static flag, returns a 407 result at once when
 * the proxy authenticator test fails, and otherwise posts the first two parameters and asks
 * AccessTokenManager whether to send the post once more. onPostExecute turns the final status code
 * into either a success intent or a failure intent carrying an SCloudError, then clears the flag.
 * The context and the flag are static, so every instance of this task shares them.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class CheckAccountAsyncTask extends AsyncTask<String, Object, UrlConnectionCtl.Result> {

    /**
     * Shared by all instances, and each constructor replaces it, so onPostExecute broadcasts
     * through the context given to the most recently built task.
     */
    private static Context m_context;

    /**
     * Set when a check starts and cleared in onPostExecute once a non-null result arrives; a task
     * started while it is set returns null and sends nothing.
     */
    private static boolean m_bPosting = false;

    /**
     * Result of AccessTokenManager.refreshToken for the first post: 0 sends the post again, 1
     * turns the result into status 902, and any other value keeps the first result as it is.
     */
    private int nRefreshToken = 0;

    public CheckAccountAsyncTask(Context context) {
        m_context = context;
    }

    @Override
    protected UrlConnectionCtl.Result doInBackground(String... params) {
        // Only one check runs at a time; returning null makes onPostExecute skip everything,
        // leaving the flag for the running task to clear.
        if (m_bPosting) {
            return null;
        } else {
            m_bPosting = true;
        }

        UrlConnectionCtl urlConnectionCtl = UrlConnectionCtl.getInstance();

        // The proxy test runs before any request; on failure a new result with status 407 is built
        // and returned, so the 407 branch below reports it without a network call.
        if (urlConnectionCtl.proxyAuthenticatorTest() != true) {
            UrlConnectionCtl.Result result = new UrlConnectionCtl.Result();
            result.setStatusCode(407);
            return result;
        }

        // Needs at least two params, both handed unchanged to doPost; with fewer, indexing params
        // throws ArrayIndexOutOfBoundsException on the worker thread.
        UrlConnectionCtl.Result result = urlConnectionCtl.doPost(params[0], params[1]);
        nRefreshToken = AccessTokenManager.refreshToken(urlConnectionCtl, result);

        // When refreshToken returns 0, the identical post is sent a second time and its result
        // replaces the first, so the second response's status is the one that gets broadcast.
        if (nRefreshToken == 0) {
            result = urlConnectionCtl.doPost(params[0], params[1]);
        } else if (nRefreshToken == 1) {
            // 902: post notification hub error
            result.setStatusCode(902);
        }
        return result;
    }

    @Override
    protected void onPostExecute(UrlConnectionCtl.Result result) {
        // Null means this task skipped the post because another check was running, so no broadcast
        // is sent and the flag is not touched.
        if (result != null) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(m_context);
            int statusCode = result.getStatusCode();

            // Every failure case sends the same CheckAccountFailure action with an SCloudError
            // under the same extra key; only the code and message differ. Statuses without a case
            // here, such as 403 or 404, fall to the default branch.
            switch (statusCode) {
                case 200: {
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.CheckAccountSuccess.msg");
                    broadcastManager.sendBroadcast(intent);
                }
                break;

                // The numeric error codes in this switch are fixed per status and passed unchanged
                // to SCloudError together with a fixed text.
                case 400: {
                    int err_code = 66560;
                    String err_msg = "check account bad request error";
                    SCloudError error = new SCloudError(err_code, err_msg);
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.CheckAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(intent);
                }
                break;

                // This is the only case whose code is computed: the error and description taken
                // from the response go through SCloudError.convert401ErrorCode, and the
                // description itself becomes the message.
                case 401: {
                    String error = result.getUnauthorizedError();
                    String error_description = result.getUnauthorizedErrorDescription();
                    int err_code = SCloudError.convert401ErrorCode(error, error_description);
                    String err_msg = error_description;
                    SCloudError scloud_error = new SCloudError(err_code, err_msg);
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.CheckAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", scloud_error);
                    broadcastManager.sendBroadcast(intent);
                }
                break;

                case 412: {
                    int err_code = 66578;
                    String err_msg = "preconditional failed";
                    SCloudError error = new SCloudError(err_code, err_msg);
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.CheckAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(intent);
                }
                break;

                case 500: {
                    int err_code = 66816;
                    String err_msg = "internal server error";
                    SCloudError error = new SCloudError(err_code, err_msg);
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.CheckAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(intent);
                }
                break;

                // Reached both for a real 407 response and for the result built in doInBackground
                // when the proxy test fails.
                case 407: {
                    int err_code = 66567;
                    String err_msg = "proxy authentication required";
                    SCloudError error = new SCloudError(err_code, err_msg);
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.CheckAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(intent);
                }
                break;

                case 502: {
                    int err_code = 66818;
                    String err_msg = "bad gateway error";
                    SCloudError error = new SCloudError(err_code, err_msg);
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.CheckAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(intent);
                }
                break;

                case 503: {
                    int err_code = 66819;
                    String err_msg = "service unavailable error";
                    SCloudError error = new SCloudError(err_code, err_msg);
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.CheckAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(intent);
                }
                break;

                case 504: {
                    int err_code = 66820;
                    String err_msg = "gateway timeout error";
                    SCloudError error = new SCloudError(err_code, err_msg);
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.CheckAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(intent);
                }
                break;

                // Statuses 900 to 902 lie outside the HTTP range; 902 is set in doInBackground
                // when refreshToken returns 1.
                case 900: {
                    int err_code = 196609;
                    String err_msg = "network error";
                    SCloudError error = new SCloudError(err_code, err_msg);
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.CheckAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(intent);
                }
                break;

                case 901: {
                    int err_code = 196610;
                    String err_msg = "timeout error";
                    SCloudError error = new SCloudError(err_code, err_msg);
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.CheckAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(intent);
                }
                break;

                case 902: {
                    int err_code = 131075;
                    String err_msg = "post notification hub error";
                    SCloudError error = new SCloudError(err_code, err_msg);
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.CheckAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(intent);
                }
                break;

                // Any status not listed above, including other 2xx codes such as 201, is reported
                // as a failure with the undefined message.
                default: {
                    int err_code = 262145;
                    String err_msg = "undefined";
                    SCloudError error = new SCloudError(err_code, err_msg);
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.CheckAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(intent);
                }
                break;
            }

            // Cleared only after the broadcast is sent, which lets the next check start; this line
            // is skipped when the result is null.
            m_bPosting = false;
        }
    }
}
