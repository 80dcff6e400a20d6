/*
 * Sends a provisional-password reissue request as an HTTP PUT on a background thread and reports
 * the outcome through in-process local broadcasts. doInBackground takes a URL and a JSON body. It
 * checks the proxy, sends the PUT, asks AccessTokenManager whether a token refresh happened, and
 * resends once if it did. onPostExecute then turns the status code into either a success broadcast
 * or a failure broadcast carrying an SCloudError. A static flag shared by all instances lets only
 * one request run at a time: doInBackground sets it and the end of onPostExecute clears it.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * 仮パスワード再発行リクエストを非同期で実行するクラス<br>
 */
class RequestProvisionalPasswordAsyncTask extends AsyncTask<String, Object, UrlConnectionCtl.Result> {
    /** コンテキスト */
    private static Context m_context;
    /** AsyncTask 実行中フラグ */
    private static boolean m_bPutting = false;
    /** トークンリフレッシュ結果 */
    private int nRefreshToken = 0;

    /**
     * コンストラクタ<br>
     * 初期化を行う。<br>
     *
     * @param context Context
     */
    RequestProvisionalPasswordAsyncTask(Context context) {
        // The context is kept in a static field, so every instance, including one already running,
        // uses the context from the latest constructor call when onPostExecute gets the
        // LocalBroadcastManager.
        m_context = context;
    }

    /**
     * 非同期処理<br>
     *
     * @param params params[0] URL params[1] 仮パスワード再発行リクエスト通信用Json
     * @return 結果
     */
    @Override
    protected UrlConnectionCtl.Result doInBackground(String... params) {
        // Because m_bPutting is static, a second task started while one is in flight skips the
        // request and returns null. onPostExecute then sends nothing for that task, so its caller
        // gets no broadcast.
        if (!m_bPutting) {
            m_bPutting = true;
        } else {
            return null;
        }

        UrlConnectionCtl.Result result = null;

        UrlConnectionCtl connectionCtl = UrlConnectionCtl.getInstance();
        // When the proxy check fails, no request is sent. A result with status 407 is built here
        // so that onPostExecute reports SCLOUD_ERROR_PROXY_AUTHENTICATION_REQUIRED.
        if (!connectionCtl.proxyAuthenticatorTest()) {
            result = new UrlConnectionCtl.Result();
            result.setStatusCode(407);
        } else {
            result = connectionCtl.doPut(params[0], params[1]);

            // 0: リフレッシュ成功のため再送信、1: リフレッシュ失敗
            nRefreshToken = AccessTokenManager.refreshToken(connectionCtl, result);
            // AccessTokenManager.refreshToken looks at the first response. A return of 0 means the
            // same URL and body are sent again and the second response replaces the first. A
            // return of 1 overwrites the status with 902. Any other value keeps the first response
            // as it is.
            if (nRefreshToken == 0) {
                result = connectionCtl.doPut(params[0], params[1]);
            } else if (nRefreshToken == 1) {
                // 902 is not an HTTP status. onPostExecute maps it to
                // SCLOUD_ERROR_POST_NOTIFICATION_HUB.
                result.setStatusCode(902);
            }
        }

        return result;
    }

    /**
     * 非同期処理終了<br>
     *
     * @param result 結果
     */
    @Override
    protected void onPostExecute(UrlConnectionCtl.Result result) {
        // A null result, as returned on the skipped-duplicate path, sends nothing and leaves the
        // flag alone, so the task that owns the flag still clears it.
        if (result != null) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(m_context);

            // This runs on the main thread after doInBackground. Every status other than 200 sends
            // the same failure action with an SCloudError under the Error.data extra; only the
            // code and message differ. For example, 503 gives SCLOUD_ERROR_SERVICE_UNAVAILABLE
            // (0x00010503) with "service unavailable error".
            switch (result.getStatusCode()) {
                case 200: /* 成功 */
                {
                    // 仮パスワード再発行成功を通知する。
                    Intent respIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestProvisionalPasswordSuccess.msg");
                    // The success broadcast carries no extra, so receivers learn only that the
                    // reissue succeeded.
                    broadcastManager.sendBroadcast(respIntent);
                    break;
                }
                case 400: {
                    SCloudError error = new SCloudError(SCloudError.SCLOUD_ERROR_BAD_REQUEST, "request provisional password bad request error");
                    Intent respIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestProvisionalPasswordFailure.msg");
                    respIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(respIntent);
                    break;
                }
                case 401: {
                    // For 401, the server's error string and description from the result are
                    // turned into a 401 sub-code, and the description itself becomes the message.
                    // For example, "invalid_token" with "The access token is expired" yields
                    // SCLOUD_ERROR_UNAUTHORIZED_TOKEN_EXPIRED (0x00011401).
                    String errCode = result.getUnauthorizedError();
                    String errDesc = result.getUnauthorizedErrorDescription();
                    int nErrCode = SCloudError.convert401ErrorCode(errCode, errDesc);
                    SCloudError error = new SCloudError(nErrCode, errDesc);

                    Intent respIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestProvisionalPasswordFailure.msg");
                    respIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(respIntent);
                    break;
                }
                case 406: {
                    SCloudError error = new SCloudError(SCloudError.SCLOUD_ERROR_NOT_ACCEPTABLE, "not acceptable");
                    Intent respIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestProvisionalPasswordFailure.msg");
                    respIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(respIntent);
                    break;
                }
                case 407: {
                    SCloudError error = new SCloudError(SCloudError.SCLOUD_ERROR_PROXY_AUTHENTICATION_REQUIRED, "proxy authentication required");
                    Intent respIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestProvisionalPasswordFailure.msg");
                    respIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(respIntent);
                    break;
                }
                case 410: {
                    SCloudError error = new SCloudError(SCloudError.SCLOUD_ERROR_GONE, "gone");
                    Intent respIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestProvisionalPasswordFailure.msg");
                    respIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(respIntent);
                    break;
                }
                case 412: {
                    SCloudError error = new SCloudError(SCloudError.SCLOUD_ERROR_PRECONDITIONAL_FAILED, "preconditional failed");
                    Intent respIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestProvisionalPasswordFailure.msg");
                    respIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(respIntent);
                    break;
                }
                case 500: {
                    SCloudError error = new SCloudError(SCloudError.SCLOUD_ERROR_INTERNAL_SERVER_ERROR, "internal server error");
                    Intent respIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestProvisionalPasswordFailure.msg");
                    respIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(respIntent);
                    break;
                }
                case 502: {
                    SCloudError error = new SCloudError(SCloudError.SCLOUD_ERROR_BAD_GATEWAY, "bad gateway error");
                    Intent respIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestProvisionalPasswordFailure.msg");
                    respIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(respIntent);
                    break;
                }
                case 503: {
                    SCloudError error = new SCloudError(SCloudError.SCLOUD_ERROR_SERVICE_UNAVAILABLE, "service unavailable error");
                    Intent respIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestProvisionalPasswordFailure.msg");
                    respIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(respIntent);
                    break;
                }
                case 504: {
                    SCloudError error = new SCloudError(SCloudError.SCLOUD_ERROR_GATEWAY_TIMEOUT, "gateway timeout error");
                    Intent respIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestProvisionalPasswordFailure.msg");
                    respIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(respIntent);
                    break;
                }
                // 900 and 901 are not HTTP statuses. They stand for network and timeout failures
                // in the result and map to the 0x0003xxxx codes.
                case 900: /* ネットワークエラー */
                {
                    SCloudError error = new SCloudError(SCloudError.SCLOUD_ERROR_NETWORK, "network error");
                    Intent respIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestProvisionalPasswordFailure.msg");
                    respIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(respIntent);
                    break;
                }
                case 901: //TimeoutError
                {
                    SCloudError error = new SCloudError(SCloudError.SCLOUD_ERROR_TIMEOUT, "timeout error");
                    Intent respIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestProvisionalPasswordFailure.msg");
                    respIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(respIntent);
                    break;
                }
                // 902 is the value set in doInBackground when the token refresh returns 1.
                case 902: {
                    SCloudError error = new SCloudError(SCloudError.SCLOUD_ERROR_POST_NOTIFICATION_HUB, "post notification hub error");
                    Intent respIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestProvisionalPasswordFailure.msg");
                    respIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(respIntent);
                    break;
                }
                // Any status without its own case, such as 201, 403 or 404, is reported as
                // SCLOUD_ERROR_UNDEFINED with the message "undefined".
                default: /* エラー（その他） */
                {
                    SCloudError error = new SCloudError(SCloudError.SCLOUD_ERROR_UNDEFINED, "undefined");
                    Intent respIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestProvisionalPasswordFailure.msg");
                    respIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcastManager.sendBroadcast(respIntent);
                    break;
                }
            }

            // The flag is cleared only after the broadcast, so a new task can start a request from
            // then on. Clearing here rather than in doInBackground keeps the one-at-a-time rule
            // over the whole send-and-notify cycle.
            m_bPutting = false;
        }
    }
}
