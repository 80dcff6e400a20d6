/*
 * Deletes an activation on the server in the background and reports the result through local
 * broadcasts. doInBackground checks proxy authentication, sends a DELETE with params[0] and asks
 * AccessTokenManager whether the token was refreshed, resending the DELETE once if so.
 * onPostExecute maps the final status code to either a success intent or a failure intent carrying
 * an SCloudError. A static flag shared by all instances stops a second run while one is in
 * progress, and broadcasts use the context from the most recent constructor call.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * アクティベーション解除処理の ASync 実行用クラス
 */
class DeleteActivationAsyncTask extends AsyncTask<String, Object, UrlConnectionCtl.Result> {
    /** アクティベーション解除処理結果を通知する Activity */
    private static Context m_context;
    /** アクティベーション解除中(削除中)かどうか */
    private static boolean m_bDeleting = false;
    /** access token の refresh 結果(成功: 0 , 失敗: 1) */
    private int nRefreshToken = 0;

    /**
     * コンストラクタ
     * @param context アクティベーション解除処理結果を通知する Activity
     */
    public DeleteActivationAsyncTask(Context context) {
        // The field is static, so each new task replaces the context for every instance, including
        // one that is still running.
        m_context = context;
    }

    /**
     * params[0] goes unchanged to both doDelete calls, so at least one parameter is required. The
     * result is null only when another deletion holds the flag.
     */
    @Override
    protected UrlConnectionCtl.Result doInBackground(String... params) {
        UrlConnectionCtl.Result urlConResult = null;
        // 削除中は削除処理を実行しないで即 return する
        if (m_bDeleting) {
            // A null result is what tells onPostExecute to send nothing. This path also leaves the
            // flag set, so the task that is running still owns it.
            return null;
        }
        // Only onPostExecute clears this flag, and only for a non-null result, so every path below
        // that returns a Result releases it.
        m_bDeleting = true;

        UrlConnectionCtl urlCon = UrlConnectionCtl.getInstance();

        // proxy 認証が通るかどうか
        if (!urlCon.proxyAuthenticatorTest()) {
            // proxy authentication required を返す
            urlConResult = new UrlConnectionCtl.Result();
            // The failed proxy check is reported as HTTP 407 so the same switch handles it. No
            // DELETE is sent on this path.
            urlConResult.setStatusCode(407);
            return urlConResult;
        }
        // アクティベーション解除のサーバアクセスを実行する
        urlConResult = urlCon.doDelete(params[0]);

        // access token の refresh 処理を行う
        nRefreshToken = AccessTokenManager.refreshToken(urlCon, urlConResult);
        // A refresh result of 0 sends the DELETE again and replaces the first Result with the
        // second. A result of 1 overwrites the status with 902. Any other value keeps the first
        // response. Example: the first DELETE returns 401, the refresh returns 0, and the retry
        // returns 200, so onPostExecute sees 200.
        if (nRefreshToken == 0) {
            // access token の refresh 処理⇒ 成功
            // access token の refresh で新しい access token が出力されているので、再度アクティベーション解除のサーバアクセスを実行する
            urlConResult = urlCon.doDelete(params[0]);
        } else if (nRefreshToken == 1) {
            // access token の refresh 処理⇒ 失敗
            // 902 : refresh token error
            urlConResult.setStatusCode(902);
        }
        return urlConResult;
    }

    /**
     * postExecute 処理
     * @param urlConResult サーバアクセス結果
     */
    @Override
    protected void onPostExecute(UrlConnectionCtl.Result urlConResult) {
        // doInBackground の return値が null (削除中) の場合、event 送出しない
        if (urlConResult != null) {
            LocalBroadcastManager localMgr = LocalBroadcastManager.getInstance(m_context);

            // 900 to 902 are not HTTP statuses. 902 is set above when the refresh fails, and 900
            // and 901 map to the network and timeout errors.
            int retCode = urlConResult.getStatusCode();
            switch (retCode) {
                // The success intent carries no extras, so receivers can tell it apart only by its
                // action.
                case 200 : {
                    // アクティベーション解除成功
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteActivationSuccess.msg");
                    localMgr.sendBroadcast(intent);
                }
                    break;

                // Here the SCloudError code comes from the error text and description the server
                // returned, and that description also becomes the message.
                case 401 : {
                    // token異常、またはscopeの不足
                    String errorStr = urlConResult.getUnauthorizedError();
                    String errorDescription = urlConResult.getUnauthorizedErrorDescription();
                    int retSCloudCode = SCloudError.convert401ErrorCode(errorStr, errorDescription);
                    SCloudError error = new SCloudError(retSCloudCode, errorDescription);

                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteActivationFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localMgr.sendBroadcast(intent);
                }
                    break;


                // The remaining cases differ only in the error code and text. Each sends the same
                // failure action with the error under the same extra key.
                case 404 : {
                    // ユーザが存在していない
                    SCloudError error = new SCloudError(66564, "user is not exist");

                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteActivationFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localMgr.sendBroadcast(intent);
                }
                    break;

                case 407: {
                    // proxy authentication required
                    SCloudError error = new SCloudError(66567, "proxy authentication required");

                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteActivationFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localMgr.sendBroadcast(intent);
                }
                    break;

                case 500 : {
                    SCloudError error = new SCloudError(66816, "internal server error");

                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteActivationFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localMgr.sendBroadcast(intent);
                }
                    break;

                case 502 : {
                    SCloudError error = new SCloudError(66818, "bad gateway error");

                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteActivationFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localMgr.sendBroadcast(intent);
                }
                    break;

                case 503 : {
                    SCloudError error = new SCloudError(66819, "service unavailable error");

                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteActivationFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localMgr.sendBroadcast(intent);
                }
                    break;

                case 504 : {
                    SCloudError error = new SCloudError(66820, "gateway timeout error");

                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteActivationFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localMgr.sendBroadcast(intent);
                }
                    break;

                case 900 : {
                    SCloudError error = new SCloudError(196609, "network error");

                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteActivationFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localMgr.sendBroadcast(intent);
                }
                    break;

                case 901 : {
                    SCloudError error = new SCloudError(196610, "timeout error");

                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteActivationFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localMgr.sendBroadcast(intent);
                }
                    break;

                case 902 : {
                    SCloudError error = new SCloudError(131075, "post notification hub error");

                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteActivationFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localMgr.sendBroadcast(intent);
                }
                    break;

                // Any status not listed, such as another 2xx code, is reported as a failure with
                // the "undefined" error.
                default : {
                    SCloudError error = new SCloudError(262145, "undefined");

                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteActivationFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localMgr.sendBroadcast(intent);
                }
                    break;
            }
            // Clearing the flag after the broadcast lets the next task run. It is skipped for a
            // null result, so a blocked task never clears the flag that the running task owns.
            m_bDeleting = false;
        }
    }
}
