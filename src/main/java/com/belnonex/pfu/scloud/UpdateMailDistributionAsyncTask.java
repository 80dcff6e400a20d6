/*
 * Sends one PUT built from two strings on a background thread and reports the outcome through
 * local broadcasts. A static flag lets one task of this class run at a time. It is separate from
 * UpdateDocumentAsyncTask's flag, so one task of each class can run at once. A failed proxy check
 * yields a synthetic 407, AccessTokenManager's answer may resend the PUT or mark it 902, and
 * onPostExecute sends the updateMailDistributionSuccess action for 200 or an SCloudError on the
 * failure action.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * メール自動分配の有効／無効の変更設定のためのタスク
 *
 */
class UpdateMailDistributionAsyncTask extends AsyncTask<String, Object, UrlConnectionCtl.Result> {

    /**
     * メンバ変数
     */
    private static Context m_context;
    /**
     * Shared by every instance of this class; it is set when a run is admitted and cleared in
     * onPostExecute once a non-null Result has been broadcast.
     */
    private static boolean m_bPutting;
    private int nRefreshToken = 0;

    /**
     * コンストラクタ
     */
    UpdateMailDistributionAsyncTask(Context context) {
        // Static, so each new task replaces the context used by every instance's onPostExecute.
        m_context = context;
    }

    @Override
    protected UrlConnectionCtl.Result doInBackground(String... params) {
        int refreshToken;

        // While another task of this class holds the flag, this one returns null and its caller
        // receives no broadcast.
        if (!m_bPutting) {
            // ここから先にはプロセス毎に一つのタスクしか入ってこない
            m_bPutting = true;

            // Put実行
            UrlConnectionCtl urlConnectionCtl = UrlConnectionCtl.getInstance();
            // Returns 407 without any PUT; the non-null Result still lets onPostExecute clear the
            // flag.
            if (!urlConnectionCtl.proxyAuthenticatorTest()){
                UrlConnectionCtl.Result errResult = new UrlConnectionCtl.Result();
                errResult.setStatusCode(407);
                return errResult;
            }

            // The task must be executed with at least two strings, or indexing throws
            // ArrayIndexOutOfBoundsException; both go to the two-String doPut.
            UrlConnectionCtl.Result result = urlConnectionCtl.doPut(params[0],params[1]);

            // アクセストークンのリフレッシュ
            refreshToken = AccessTokenManager.refreshToken(urlConnectionCtl, result);
            this.nRefreshToken = refreshToken;
            // A return of 0 resends the PUT and keeps the second Result, and 1 turns the first
            // Result into status 902, which later gives code 131075; any other value returns the
            // first Result as is.
            if (refreshToken == 0) {
                // 正常に更新
                // 更新処理(再実行)
                result = urlConnectionCtl.doPut(params[0],params[1]);

            } else if (refreshToken == 1) {
                result.setStatusCode(902);
            }
            return result;
        }
        return null;
    }

    @Override
    protected void onPostExecute(UrlConnectionCtl.Result result) {
        if (result != null) {
            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(m_context);

            SCloudError error;
            int statusCode = result.getStatusCode();
            // Fewer statuses are mapped here than for document updates, so 202, 403 to 406, 409,
            // 410, 412 and 510 fall to default and give 262145.
            switch (statusCode) {
                case 200:
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.updateMailDistributionSuccess.msg");
                    broadcaster.sendBroadcast(intent);
                    break;
                case 400:
                    error = new SCloudError(66560, "request account settings bad request error");
                    Intent errIntent1 = new Intent("com.belnonex.pfu.scloud.notify.updateMailDistributionFailure.msg");
                    errIntent1.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcaster.sendBroadcast(errIntent1);
                    break;
                case 401:
                    String unauthorizedError = result.getUnauthorizedError();
                    String unauthorizedErrorDescription = result.getUnauthorizedErrorDescription();
                    // The error and description from the Result decide the code, and the
                    // description is also the message.
                    int unauthorizedErrorCode = SCloudError.convert401ErrorCode(unauthorizedError, unauthorizedErrorDescription);
                    error = new SCloudError(unauthorizedErrorCode, unauthorizedErrorDescription);
                    Intent errIntent2 = new Intent("com.belnonex.pfu.scloud.notify.updateMailDistributionFailure.msg");
                    errIntent2.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcaster.sendBroadcast(errIntent2);
                    break;
                // Covers both a server 407 and the failed proxy check in doInBackground.
                case 407:
                    error = new SCloudError(66567, "proxy authentication required");
                    Intent errIntent7 = new Intent("com.belnonex.pfu.scloud.notify.updateMailDistributionFailure.msg");
                    errIntent7.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcaster.sendBroadcast(errIntent7);
                    break;
                case 500:
                    error = new SCloudError(66816, "internal server error");
                    Intent errIntent12 = new Intent("com.belnonex.pfu.scloud.notify.updateMailDistributionFailure.msg");
                    errIntent12.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcaster.sendBroadcast(errIntent12);
                    break;
                case 502:
                    error = new SCloudError(66818, "bad gateway error");
                    Intent errIntent13 = new Intent("com.belnonex.pfu.scloud.notify.updateMailDistributionFailure.msg");
                    errIntent13.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcaster.sendBroadcast(errIntent13);
                    break;
                case 503:
                    error = new SCloudError(66819, "service unavailable error");
                    Intent errIntent14 = new Intent("com.belnonex.pfu.scloud.notify.updateMailDistributionFailure.msg");
                    errIntent14.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcaster.sendBroadcast(errIntent14);
                    break;
                case 504:
                    error = new SCloudError(66820, "gateway timeout error");
                    Intent errIntent15 = new Intent("com.belnonex.pfu.scloud.notify.updateMailDistributionFailure.msg");
                    errIntent15.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcaster.sendBroadcast(errIntent15);
                    break;
                case 900:
                    error = new SCloudError(196609, "network error");
                    Intent errIntent18 = new Intent("com.belnonex.pfu.scloud.notify.updateMailDistributionFailure.msg");
                    errIntent18.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcaster.sendBroadcast(errIntent18);
                    break;
                // 900 and 901 are never set in this class; they come only from doPut's Result.
                case 901:
                    error = new SCloudError(196610, "timeout error");
                    Intent errIntent19 = new Intent("com.belnonex.pfu.scloud.notify.updateMailDistributionFailure.msg");
                    errIntent19.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcaster.sendBroadcast(errIntent19);
                    break;
                // アクセストークンのリフレッシュ失敗
                case 902:
                    // Reached only when refreshToken returned 1 in doInBackground.
                    error = new SCloudError(131075, "post notification hub error");
                    Intent errIntent20 = new Intent("com.belnonex.pfu.scloud.notify.updateMailDistributionFailure.msg");
                    errIntent20.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcaster.sendBroadcast(errIntent20);
                    break;
                default:
                    error = new SCloudError(262145, "undefined");
                    Intent errIntent17 = new Intent("com.belnonex.pfu.scloud.notify.updateMailDistributionFailure.msg");
                    errIntent17.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcaster.sendBroadcast(errIntent17);
                    break;
            }
            // Cleared only after the broadcast; a cancelled task goes to onCancelled instead, and
            // the flag stays set.
            m_bPutting = false;
        }
    }

}
