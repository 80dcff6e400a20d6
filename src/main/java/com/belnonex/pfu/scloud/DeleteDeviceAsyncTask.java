/*
 * Deletes a device on the server in the background and broadcasts the outcome locally with
 * device-specific actions. doInBackground checks proxy authentication, issues a DELETE with
 * params[0], lets AccessTokenManager decide about a token refresh, and retries the DELETE once
 * when the refresh succeeded. onPostExecute converts the final status into a success intent or a
 * failure intent with an SCloudError extra. A static in-progress flag shared by every instance
 * allows one device deletion at a time, and a static context, overwritten by each constructor
 * call, is the one used to broadcast.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The generic types mean String parameters, no progress values, and a UrlConnectionCtl.Result that
 * is null when the run was refused.
 */
class DeleteDeviceAsyncTask extends AsyncTask<String, Object, UrlConnectionCtl.Result> {
    /** デバイス削除処理結果を通知するActivity */
    private static Context m_context;
    /** デバイス削除中かどうか */
    private static boolean m_bDeleting = false;
    /** access tokenのrefresh結果(成功:0 , 失敗:1) */
    private int nRefreshToken = 0;

    /**
     * Stores the context statically, so the newest task's context is also used by any earlier task
     * that is still running.
     */
    public DeleteDeviceAsyncTask(Context context) {
        m_context = context;
    }

    /**
     * params[0] is required and goes unchanged to doDelete. A null return only means another
     * device deletion is under way.
     */
    @Override
protected UrlConnectionCtl.Result doInBackground(String... params) {
        UrlConnectionCtl.Result urlConResult = null;
        // 削除中は 削除処理を実行しないで即 return する。
        if (m_bDeleting) {
            // The flag is not touched here, so the running deletion keeps ownership and clears it
            // later.
            return null;
        }
        // This is set before network access. Every path below returns a non-null Result, so
        // onPostExecute clears it again.
        m_bDeleting = true;

        UrlConnectionCtl urlCon = UrlConnectionCtl.getInstance();

        // プロクシ認証が通るか？
        if (!urlCon.proxyAuthenticatorTest()) {
            // proxy authentication required を返す
            urlConResult = new UrlConnectionCtl.Result();
            // The failed proxy test is expressed as HTTP 407 so it shares the broadcast path of a
            // real proxy rejection. No DELETE is sent.
            urlConResult.setStatusCode(407);
            return urlConResult;
        }
        // デバイス削除処理を実行する
        urlConResult = urlCon.doDelete(params[0]);

        // access token の更新を行う
        nRefreshToken = AccessTokenManager.refreshToken(urlCon, urlConResult);
        // A refresh result of 0 repeats the DELETE and reports only the second response. 1 turns
        // the first response's status into 902. Other values report the first response as it is.
        // Example: the first DELETE gets 401, the refresh succeeds, and the retry gets 404, so the
        // not-found failure is broadcast.
        if (nRefreshToken == 0) {
            // access token の更新成功⇒ デバイス削除処理実行
            // access token の更新で新しい access token が出力されているので、再度デバイス削除処理を実行する
            urlConResult = urlCon.doDelete(params[0]);
        } else if (nRefreshToken == 1){
            // access token の更新失敗⇒ デバイス削除処理実行していない
            // 902 : refresh token error
            urlConResult.setStatusCode(902);
        }
        return urlConResult;
    }

    /**
     * postExecute処理
     * @param urlConResult サーバアクセス結果
     */
    @Override
protected void onPostExecute(UrlConnectionCtl.Result urlConResult) {
        // doInBackground の return値が null (削除中) の場合、event 送出しない
        if (urlConResult != null) {
            LocalBroadcastManager localMgr = LocalBroadcastManager.getInstance(m_context);

            int retCode = urlConResult.getStatusCode();
            // Statuses 900 to 902 are private codes: 902 comes from the refresh failure above, and
            // 900 and 901 become network and timeout errors.
            switch (retCode) {
                // The success intent has no extras, so the action alone signals success.
                case 200 : {
                    // デバイス削除成功
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteDeviceSuccess.msg");
                    localMgr.sendBroadcast(intent);
                }
                    break;

                // The error code is derived from the server's error text and description, and that
                // description is also the message.
                case 401 : {
                    // token異常、またはscopeの不足
                    String errorStr = urlConResult.getUnauthorizedError();
                    String errorDescription = urlConResult.getUnauthorizedErrorDescription();
                    int retSCloudCode = SCloudError.convert401ErrorCode(errorStr, errorDescription);
                    SCloudError error = new SCloudError(retSCloudCode, errorDescription);

                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteDeviceFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localMgr.sendBroadcast(intent);
                }
                    break;


                // All failure branches share one action and one extra key and differ only in the
                // SCloudError code and text.
                case 404 : {
                    // Device不存在
                    SCloudError error = new SCloudError(66564, "delete device not found");

                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteDeviceFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localMgr.sendBroadcast(intent);
                }
                    break;

                case 407: {
                    // proxy authentication required
                    SCloudError error = new SCloudError(66567, "proxy authentication required");

                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteDeviceFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localMgr.sendBroadcast(intent);
                }
                    break;

                case 500 : {
                    SCloudError error = new SCloudError(66816, "internal server error");

                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteDeviceFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localMgr.sendBroadcast(intent);
                }
                    break;

                case 502 : {
                    SCloudError error = new SCloudError(66818, "bad gateway error");

                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteDeviceFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localMgr.sendBroadcast(intent);
                }
                    break;

                case 503 : {
                    SCloudError error = new SCloudError(66819, "service unavailable error");

                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteDeviceFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localMgr.sendBroadcast(intent);
                }
                    break;

                case 504 : {
                    SCloudError error = new SCloudError(66820, "gateway timeout error");

                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteDeviceFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localMgr.sendBroadcast(intent);
                }
                    break;

                case 900 : {
                    SCloudError error = new SCloudError(196609, "network error");

                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteDeviceFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localMgr.sendBroadcast(intent);
                }
                    break;

                case 901 : {
                    SCloudError error = new SCloudError(196610, "timeout error");

                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteDeviceFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localMgr.sendBroadcast(intent);
                }
                    break;

                case 902 : {
                    SCloudError error = new SCloudError(131075, "post notification hub error");

                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteDeviceFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localMgr.sendBroadcast(intent);
                }
                    break;

                // Any other status, including other 2xx codes, is treated as a failure with the
                // "undefined" error.
                default : {
                    SCloudError error = new SCloudError(262145, "undefined");

                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteDeviceFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localMgr.sendBroadcast(intent);
                }
                    break;
            }
            // The flag is released after a non-null result is broadcast. A refused run returns
            // null and never reaches here, so it cannot clear the flag while another deletion is
            // running.
            m_bDeleting = false;

        }
    }
}
