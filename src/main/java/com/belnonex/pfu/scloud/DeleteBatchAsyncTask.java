/*
 * Deletes a batch on the server in the background and reports success or failure through local
 * broadcasts with batch-specific actions. doInBackground tests the proxy, sends a DELETE with
 * params[0], and resends it once when AccessTokenManager reports a refreshed token. onPostExecute
 * turns the final status code into a success intent or a failure intent holding an SCloudError. A
 * static flag is shared by every instance, so only one batch deletion runs at a time, and a static
 * context, the latest one passed to a constructor, is used for broadcasting.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * バッチ削除処理のASync実行用クラス
 *
 */
class DeleteBatchAsyncTask extends AsyncTask<String, Object, UrlConnectionCtl.Result> {
    /** バッチ削除処理結果を通知するActivity */
    private static Context m_context;
    /** バッチ削除中かどうか */
    private static boolean m_bDeleting = false;
    /** access tokenのrefresh結果(成功:0 , 失敗:1) */
    private int nRefreshToken = 0;

    /**
     * コンストラクタ
     * @param context バッチ削除処理結果を通知するActivity
     */
    public DeleteBatchAsyncTask(Context context) {
        // Because the context is static, creating another task changes where an earlier,
        // unfinished task sends its broadcast.
        m_context = context;
    }

    /**
     * Needs at least one parameter, which is passed unchanged to doDelete. The result is null only
     * when the flag shows another batch deletion in progress.
     */
    @Override
protected UrlConnectionCtl.Result doInBackground(String... params) {
        UrlConnectionCtl.Result urlConResult = null;
        // 削除中は 削除処理を実行しないで即 return する。
        if (m_bDeleting) {
            // The flag is left as it is, so the deletion already running still releases it in its
            // own onPostExecute.
            return null;
        }
        // This is set before any network access and cleared in onPostExecute whenever a Result is
        // returned, including the 407 result below.
        m_bDeleting = true;

        UrlConnectionCtl urlCon = UrlConnectionCtl.getInstance();

        // プロクシ認証が通るか？
        if (!urlCon.proxyAuthenticatorTest()) {
            // proxy authentication required を返す
            urlConResult = new UrlConnectionCtl.Result();
            // Reusing HTTP 407 routes this case into the same switch branch as a real proxy
            // rejection. The DELETE is skipped.
            urlConResult.setStatusCode(407);
            return urlConResult;
        }
        // 一括削除処理を実行する
        urlConResult = urlCon.doDelete(params[0]);

        // access token の更新を行う
        nRefreshToken = AccessTokenManager.refreshToken(urlCon, urlConResult);
        // On 0 the DELETE is repeated and only the second response is reported. On 1 the first
        // response is kept but its status becomes 902. Other values leave the first response
        // unchanged. Example: 401, then a successful refresh, then 200 on the retry leads to the
        // success broadcast.
        if (nRefreshToken == 0) {
            // access token の更新成功⇒ 一括削除処理実行
            // access token の更新で新しい access token が出力されているので、再度一括削除処理を実行する
            urlConResult = urlCon.doDelete(params[0]);
        } else if (nRefreshToken == 1){
            // access token の更新失敗⇒ 一括削除処理実行していない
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

            // Codes 900, 901 and 902 are private ones: 902 comes from the failed refresh above,
            // and 900 and 901 map to network and timeout errors.
            int retCode = urlConResult.getStatusCode();
            switch (retCode) {
                // Success sends only the action, with no error extra attached.
                case 200 : {
                    // 一括削除成功
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteBatchSuccess.msg");
                    localMgr.sendBroadcast(intent);
                }
                    break;

                // The SCloudError code is computed from the server's error text and description,
                // not fixed as in the other branches.
                case 401 : {
                    // token異常、またはscopeの不足
                    String errorStr = urlConResult.getUnauthorizedError();
                    String errorDescription = urlConResult.getUnauthorizedErrorDescription();
                    int retSCloudCode = SCloudError.convert401ErrorCode(errorStr, errorDescription);
                    SCloudError error = new SCloudError(retSCloudCode, errorDescription);

                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteBatchFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localMgr.sendBroadcast(intent);
                }
                    break;


                // The 404 branch uses the same error code as the other delete tasks, with a
                // batch-specific message. Receivers that need to know what was missing must read
                // the text or rely on the action.
                case 404 : {
                    // Batch不存在
                    SCloudError error = new SCloudError(66564, "delete batch not found");

                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteBatchFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localMgr.sendBroadcast(intent);
                }
                    break;

                case 407: {
                    // proxy authentication required
                    SCloudError error = new SCloudError(66567, "proxy authentication required");

                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteBatchFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localMgr.sendBroadcast(intent);
                }
                    break;

                case 500 : {
                    SCloudError error = new SCloudError(66816, "internal server error");

                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteBatchFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localMgr.sendBroadcast(intent);
                }
                    break;

                case 502 : {
                    SCloudError error = new SCloudError(66818, "bad gateway error");

                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteBatchFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localMgr.sendBroadcast(intent);
                }
                    break;

                case 503 : {
                    SCloudError error = new SCloudError(66819, "service unavailable error");

                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteBatchFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localMgr.sendBroadcast(intent);
                }
                    break;

                case 504 : {
                    SCloudError error = new SCloudError(66820, "gateway timeout error");

                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteBatchFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localMgr.sendBroadcast(intent);
                }
                    break;

                case 900 : {
                    SCloudError error = new SCloudError(196609, "network error");

                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteBatchFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localMgr.sendBroadcast(intent);
                }
                    break;

                case 901 : {
                    SCloudError error = new SCloudError(196610, "timeout error");

                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteBatchFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localMgr.sendBroadcast(intent);
                }
                    break;

                case 902 : {
                    SCloudError error = new SCloudError(131075, "post notification hub error");

                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteBatchFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localMgr.sendBroadcast(intent);
                }
                    break;

                // Unlisted statuses, including 2xx codes other than 200, are still reported as a
                // failure with the "undefined" error.
                default : {
                    SCloudError error = new SCloudError(262145, "undefined");

                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.DeleteBatchFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localMgr.sendBroadcast(intent);
                }
                    break;
            }
            // The flag is released only after a non-null result has been broadcast, which lets the
            // next batch deletion start.
            m_bDeleting = false;

        }
    }

}
