/*
 * Sends a PUT in the background using the two given strings and reports the result as a local
 * broadcast. doInBackground checks the proxy, sends the request, and passes the response to
 * AccessTokenManager.refreshToken. Depending on its answer, the PUT is repeated once, the result
 * is marked with the local code 902, or the result is kept as is. onPostExecute turns the final
 * status code into either a success broadcast with no extras or a failure broadcast carrying an
 * SCloudError. A static flag shared by all instances admits one request at a time; an overlapping
 * task returns null and broadcasts nothing.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class RequestProvisionalCodeAsyncTask extends AsyncTask<String, Object, UrlConnectionCtl.Result> {

    /**
     * Static, so the most recently constructed task's context is the one every later broadcast
     * uses.
     */
    private static Context m_context = null;
    /**
     * Set in doInBackground and cleared only in onPostExecute for a non-null result, spanning one
     * request from start to broadcast across all instances.
     */
    private static boolean m_bPutting = false;

    RequestProvisionalCodeAsyncTask(Context context) {
        m_context = context;
    }

    /**
     * Holds refreshToken's answer for this run; only 0 and 1 change the outcome.
     */
    private int nRefreshToken = 0;

    @Override
    protected UrlConnectionCtl.Result doInBackground(String... strings) {
        UrlConnectionCtl.Result result;
        // An overlapping task finds the flag set and returns null without touching the network.
        if (false == m_bPutting) {
            m_bPutting = true;
            UrlConnectionCtl urlConnectionCtl = UrlConnectionCtl.getInstance();

            // A failed proxy check skips both the PUT and the token check; the synthetic 407 is
            // reported as error 66567.
            if (false == urlConnectionCtl.proxyAuthenticatorTest()) {
                result = new UrlConnectionCtl.Result();
                result.setStatusCode(407);
            } else {
                // Needs at least two strings, passed straight through; fewer throws
                // ArrayIndexOutOfBoundsException on the background thread.
                result = urlConnectionCtl.doPut(strings[0], strings[1]);

                // Retry the request after a token refresh, or report a failure
                nRefreshToken = AccessTokenManager.refreshToken(urlConnectionCtl, result);
                // On 0 the same PUT is sent again, and its result replaces the first with no
                // further check. If the first PUT answered 401 and the retry answers 200,
                // listeners see only the success.
                if(nRefreshToken == 0) {
                    result = urlConnectionCtl.doPut(strings[0], strings[1]);
                } else if(nRefreshToken == 1) {
                    // On 1 the first response is kept but its status is overwritten with 902,
                    // which is reported as 131075. Any other answer leaves the first result
                    // untouched.
                    result.setStatusCode(902);
                }
            }
        } else {
            // Null tells onPostExecute to skip both the broadcast and the flag release, leaving
            // the flag with the running request.
            result = null;
        }

        return result;
    }

    @Override
    protected void onPostExecute(UrlConnectionCtl.Result result) {
        if (null != result) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(m_context);

            int nStatusCode = result.getStatusCode();
            // Each case uses its own local names because unbraced case labels share one switch
            // scope.
            switch (nStatusCode) {

                // Success carries no extras, so listeners learn only that the final status was
                // 200.
                case 200:
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.RequestProvisionalCodeSuccess.msg");
                    manager.sendBroadcast(intent);
                    break;

                case 400:
                    // Unlike the token request, a 400 here does not parse the body; the fixed code
                    // 66560 is always sent.
                    SCloudError badRequestError = new SCloudError(
                                66560,
                                "request provisional code bad request error");
                    Intent badRequestIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestProvisionalCodeFailure.msg");
                    badRequestIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", badRequestError);
                    manager.sendBroadcast(badRequestIntent);
                    break;

                case 401:
                    // 401 details come from the Result's unauthorized-error fields and go through
                    // the same convert401ErrorCode mapping the token request uses.
                    String error_code = result.getUnauthorizedError();
                    String error_description = result.getUnauthorizedErrorDescription();
                    int errorId = SCloudError.convert401ErrorCode(error_code, error_description);
                    SCloudError error = new SCloudError(errorId, error_description);
                    Intent unauthorizedIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestProvisionalCodeFailure.msg");
                    unauthorizedIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    manager.sendBroadcast(unauthorizedIntent);
                    break;

                case 407:
                    SCloudError authentication_error = new SCloudError(66567, "proxy authentication required");
                    Intent authenticationIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestProvisionalCodeFailure.msg");
                    authenticationIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", authentication_error);
                    manager.sendBroadcast(authenticationIntent);
                    break;

                case 409:
                    SCloudError conflictError = new SCloudError(66569, "conflict");
                    Intent conflict_errorIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestProvisionalCodeFailure.msg");
                    conflict_errorIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", conflictError);
                    manager.sendBroadcast(conflict_errorIntent);
                    break;

                case 410:
                    SCloudError goneError = new SCloudError(66576, "gone");
                    Intent goneErrorIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestProvisionalCodeFailure.msg");
                    goneErrorIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", goneError);
                    manager.sendBroadcast(goneErrorIntent);
                    break;

                case 406:
                    SCloudError notAcceptableError = new SCloudError(66566, "not acceptable");
                    Intent notAcceptableErrorIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestProvisionalCodeFailure.msg");
                    notAcceptableErrorIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", notAcceptableError);
                    manager.sendBroadcast(notAcceptableErrorIntent);
                    break;

                case 500:
                    SCloudError internalServerError = new SCloudError(66816, "internal server error");
                    Intent internalServerIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestProvisionalCodeFailure.msg");
                    internalServerIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", internalServerError);
                    manager.sendBroadcast(internalServerIntent);
                    break;

                case 503:
                    SCloudError serviceUnavailableError = new SCloudError(66819, "service unavailable error");
                    Intent serviceUnavailableIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestProvisionalCodeFailure.msg");
                    serviceUnavailableIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", serviceUnavailableError);
                    manager.sendBroadcast(serviceUnavailableIntent);
                    break;

                case 502:
                    SCloudError badGatewayError = new SCloudError(66818, "bad gateway error");
                    Intent badGatewayIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestProvisionalCodeFailure.msg");
                    badGatewayIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", badGatewayError);
                    manager.sendBroadcast(badGatewayIntent);
                    break;

                case 504:
                    SCloudError gatewayTimeoutError = new SCloudError(66820, "gateway timeout error");
                    Intent gatewayTimeoutErrorIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestProvisionalCodeFailure.msg");
                    gatewayTimeoutErrorIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", gatewayTimeoutError);
                    manager.sendBroadcast(gatewayTimeoutErrorIntent);
                    break;

                // 900 and 901 are not standard HTTP statuses; they map to network error 196609 and
                // timeout error 196610.
                case 900:
                    SCloudError networkError = new SCloudError(196609, "network error");
                    Intent networkErrorIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestProvisionalCodeFailure.msg");
                    networkErrorIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", networkError);
                    manager.sendBroadcast(networkErrorIntent);
                    break;


                case 901:
                    SCloudError timeOutError = new SCloudError(196610, "timeout error");
                    Intent timeOutErrorIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestProvisionalCodeFailure.msg");
                    timeOutErrorIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", timeOutError);
                    manager.sendBroadcast(timeOutErrorIntent);
                    break;

                // 902 is the code doInBackground sets when refreshToken returns 1.
                case 902:
                    SCloudError postIndicissionalCodeFailure = new SCloudError(131075, "post notification hub error");
                    Intent provisionalCodeFailureIndent = new Intent("com.belnonex.pfu.scloud.notify.RequestProvisionalCodeFailure.msg");
                    provisionalCodeFailureIndent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", postIndicissionalCodeFailure);
                    manager.sendBroadcast(provisionalCodeFailureIndent);
                    break;

                // Any status not listed, such as 403 or 404, is reported as 262145 "undefined".
                default:
                    SCloudError undefinedError = new SCloudError(262145, "undefined");
                    Intent undefinedIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestProvisionalCodeFailure.msg");
                    undefinedIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", undefinedError);
                    manager.sendBroadcast(undefinedIntent);
                    break;
            }
            // The guard is released after the broadcast, so the next PUT is accepted only once
            // this one's outcome has been delivered.
            m_bPutting = false;
        }
    }
}
