/*
 * Sends an account delete request off the main thread and reports the outcome as a local
 * broadcast. doInBackground refuses to start while another delete is running, returns a 407 result
 * at once when the proxy authenticator test fails, and otherwise issues the delete and asks
 * AccessTokenManager whether to send it once more. onPostExecute maps the final status code to a
 * DeleteAccountSuccess intent or a DeleteAccountFailure intent carrying an SCloudError, then
 * clears the flag. The context and the flag are static and so are shared by every instance.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class DeleteAccountAsyncTask extends AsyncTask<String, Object, UrlConnectionCtl.Result> {

    /**
     * Static, so each new task overwrites it and broadcasts go through the context of the most
     * recently constructed task.
     */
    private static Context m_context;

    /**
     * Marks a delete in progress; set in doInBackground and cleared in onPostExecute only when a
     * non-null result is delivered.
     */
    private static boolean m_bDeleting = false;

    /**
     * Outcome of AccessTokenManager.refreshToken for the first delete: 0 repeats the delete, 1
     * changes the status to 902, and any other value keeps the first result.
     */
    private int nRefreshToken = 0;

    public DeleteAccountAsyncTask(Context context) {
        m_context = context;
    }

    @Override
    protected UrlConnectionCtl.Result doInBackground(String... params) {
        // A second delete started while one is running returns null, which onPostExecute ignores,
        // so the running task alone resets the flag.
        if (m_bDeleting) {
            return null;
        } else {
            m_bDeleting = true;
        }

        UrlConnectionCtl urlConnectionCtl = UrlConnectionCtl.getInstance();

        // Checked before any request; on failure a fresh result with status 407 is returned so the
        // 407 branch reports it without contacting the server.
        if (urlConnectionCtl.proxyAuthenticatorTest() != true) {
            UrlConnectionCtl.Result result = new UrlConnectionCtl.Result();
            result.setStatusCode(407);
            return result;
        }

        // Only params[0] is used; calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException here on the worker thread.
        UrlConnectionCtl.Result result = urlConnectionCtl.doDelete(params[0]);
        nRefreshToken = AccessTokenManager.refreshToken(urlConnectionCtl, result);

        // When refreshToken returns 0 the same delete is sent again and the second result replaces
        // the first, so its status decides which broadcast is sent.
        if (nRefreshToken == 0) {
            result = urlConnectionCtl.doDelete(params[0]);
        } else if (nRefreshToken == 1) {
            // 902: post notification hub error
            result.setStatusCode(902);
        }
        return result;
    }

    @Override
    protected void onPostExecute(UrlConnectionCtl.Result result) {
        // A null result comes from a task that skipped the delete because another was running;
        // nothing is broadcast and the flag stays as the running task left it.
        if (result != null) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(m_context);
            int statusCode = result.getStatusCode();

            // Each failure case sends DeleteAccountFailure with an SCloudError under the same
            // extra key, differing only in code and message. Unlike the account check there is a
            // 404 case here but no 400 case, so a 400 response ends in the default branch.
            switch (statusCode) {
                case 200: {
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteAccountSuccess.msg");
                    broadcastManager.sendBroadcast(intent);
                }
                break;

                // The only case with a computed code: the response's unauthorized error and
                // description are converted by SCloudError.convert401ErrorCode, and the
                // description is used as the message.
                case 401: {
                    String error = result.getUnauthorizedError();
                    String error_description = result.getUnauthorizedErrorDescription();
                    int err_code = SCloudError.convert401ErrorCode(error, error_description);
                    String err_msg = error_description;
                    SCloudError scloud_error = new SCloudError(err_code, err_msg);
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", scloud_error);
                    broadcastManager.sendBroadcast(intent);
                }
                break;

                // A 404 response gets its own fixed code and text; other 4xx statuses without a
                // case fall to the default branch.
                case 404: {
                    int err_code = 66564;
                    String err_msg = "delete account not found";
                    SCloudError error = new SCloudError(err_code, err_msg);
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(intent);
                }
                break;

                case 412: {
                    int err_code = 66578;
                    String err_msg = "preconditional failed";
                    SCloudError error = new SCloudError(err_code, err_msg);
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(intent);
                }
                break;

                case 500: {
                    int err_code = 66816;
                    String err_msg = "internal server error";
                    SCloudError error = new SCloudError(err_code, err_msg);
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(intent);
                }
                break;

                // Covers a real 407 response as well as the result built in doInBackground after a
                // failed proxy test.
                case 407: {
                    int err_code = 66567;
                    String err_msg = "proxy authentication required";
                    SCloudError error = new SCloudError(err_code, err_msg);
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(intent);
                }
                break;

                case 502: {
                    int err_code = 66818;
                    String err_msg = "bad gateway error";
                    SCloudError error = new SCloudError(err_code, err_msg);
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(intent);
                }
                break;

                case 503: {
                    int err_code = 66819;
                    String err_msg = "service unavailable error";
                    SCloudError error = new SCloudError(err_code, err_msg);
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(intent);
                }
                break;

                case 504: {
                    int err_code = 66820;
                    String err_msg = "gateway timeout error";
                    SCloudError error = new SCloudError(err_code, err_msg);
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(intent);
                }
                break;

                // Statuses 900 to 902 are above the HTTP range; 902 comes from doInBackground when
                // refreshToken returns 1.
                case 900: {
                    int err_code = 196609;
                    String err_msg = "network error";
                    SCloudError error = new SCloudError(err_code, err_msg);
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(intent);
                }
                break;

                case 901: {
                    int err_code = 196610;
                    String err_msg = "timeout error";
                    SCloudError error = new SCloudError(err_code, err_msg);
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(intent);
                }
                break;

                case 902: {
                    int err_code = 131075;
                    String err_msg = "post notification hub error";
                    SCloudError error = new SCloudError(err_code, err_msg);
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(intent);
                }
                break;

                // Any other status, including success codes other than 200 such as 204, is
                // broadcast as a failure with the undefined message.
                default: {
                    int err_code = 262145;
                    String err_msg = "undefined";
                    SCloudError error = new SCloudError(err_code, err_msg);
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteAccountFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(intent);
                }
                break;
            }

            // Reset after the broadcast so the next delete can run; this point is never reached
            // for a null result.
            m_bDeleting = false;
        }
    }
}
