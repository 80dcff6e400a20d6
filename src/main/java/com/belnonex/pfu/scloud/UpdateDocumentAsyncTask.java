/*
 * Runs one document-update PUT on a background thread and reports its outcome through local
 * broadcasts. doInBackground checks the proxy, sends the PUT, lets AccessTokenManager decide
 * whether to resend it or mark it as status 902, and returns the Result. onPostExecute turns that
 * status into a success intent, or into a failure intent that carries an SCloudError. A static
 * flag shared by every instance of this class lets one PUT run at a time, and it is cleared only
 * after a non-null Result has been broadcast.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;

/**
 * Execute with exactly a String and then a JSONObject; doInBackground casts both without checks,
 * so a wrong type throws ClassCastException and fewer params throw ArrayIndexOutOfBoundsException.
 */
class UpdateDocumentAsyncTask extends AsyncTask<Object, Object, UrlConnectionCtl.Result> {

    /**
     * メンバ変数
     */
    private static Context m_context;
    /**
     * Static, so every instance in the process shares it: a task started while it is set returns
     * null from doInBackground and sends no broadcast.
     */
    private static boolean m_bPutting;
    /**
     * Holds the code that AccessTokenManager.refreshToken returned for this task's run; it stays 0
     * when the run is skipped.
     */
    private int nRefreshToken = 0;

    /**
     * コンストラクタ
     */
    UpdateDocumentAsyncTask(Context context) {
        // m_context is static, so each new task replaces the context that every instance's
        // onPostExecute uses, including tasks still running.
        m_context = context;
    }

    @Override
    protected UrlConnectionCtl.Result doInBackground(Object... params) {
        int refreshToken;

        // When another task holds the flag, this one does no network work and returns null, and
        // the caller gets no broadcast for the skipped request.
        if (!m_bPutting) {
            // ここから先にはプロセス毎に一つのタスクしか入ってこない
            m_bPutting = true;

            // Put実行
            UrlConnectionCtl urlConnectionCtl = UrlConnectionCtl.getInstance();
            // A failed proxy check ends the run with no PUT and a synthetic 407, which maps to
            // 66567; because that Result is non-null, onPostExecute still clears the flag.
            if (!urlConnectionCtl.proxyAuthenticatorTest()){
                UrlConnectionCtl.Result errResult = new UrlConnectionCtl.Result();
                errResult.setStatusCode(407);
                return errResult;
            }

            // The first attempt; its Result is what AccessTokenManager.refreshToken inspects.
            UrlConnectionCtl.Result result = urlConnectionCtl.doPut((String) params[0], (JSONObject) params[1]);

            // アクセストークンのリフレッシュ
            refreshToken = AccessTokenManager.refreshToken(urlConnectionCtl, result);
            this.nRefreshToken = refreshToken;
            // A return of 0 resends the same PUT and replaces the first Result, 1 keeps the first
            // Result but sets its status to 902, and any other value returns the first Result
            // unchanged; for example, a return of 1 ends as a failure broadcast with code 131075.
            if (refreshToken == 0) {
                // 正常に更新
                // 文書更新処理(再実行)
                result = urlConnectionCtl.doPut((String) params[0], (JSONObject) params[1]);

            } else if (refreshToken == 1) {
                // どのパターンでもREST呼び出し時にエラーとする
                result.setStatusCode(902);
            }
            return result;
        }
        return null;
    }

    @Override
    protected void onPostExecute(UrlConnectionCtl.Result result) {
        // Null means the run was skipped while another task held the flag, so nothing is sent and
        // that task still clears the flag.
        if (result != null) {
            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(m_context);

            SCloudError error;
            // Every case except 200 sends the UpdateDocumentFailure action with an SCloudError
            // under the Error.data extra; 200 sends the success action with no extra.
            int statusCode = result.getStatusCode();
            switch (statusCode) {
                case 200:
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.UpdateDocumentSuccess.msg");
                    broadcaster.sendBroadcast(intent);
                    break;

                // 202 is reported as a failure with code 66050, not as success.
                case 202:
                    error = new SCloudError(66050, "accepted");
                    Intent errIntent0 = new Intent("com.belnonex.pfu.scloud.notify.UpdateDocumentFailure.msg");
                    errIntent0.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcaster.sendBroadcast(errIntent0);
                    break;
                case 400:
                    error = new SCloudError(66560, "update document bad request error");
                    Intent errIntent1 = new Intent("com.belnonex.pfu.scloud.notify.UpdateDocumentFailure.msg");
                    errIntent1.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcaster.sendBroadcast(errIntent1);
                    break;
                case 401:
                    String unauthorizedError = result.getUnauthorizedError();
                    String unauthorizedErrorDescription = result.getUnauthorizedErrorDescription();
                    // The 401 code comes from the error and description stored in the Result, and
                    // the description also becomes the message.
                    int unauthorizedErrorCode = SCloudError.convert401ErrorCode(unauthorizedError, unauthorizedErrorDescription);
                    error = new SCloudError(unauthorizedErrorCode, unauthorizedErrorDescription);
                    Intent errIntent2 = new Intent("com.belnonex.pfu.scloud.notify.UpdateDocumentFailure.msg");
                    errIntent2.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcaster.sendBroadcast(errIntent2);
                    break;
                case 403:
                    error = new SCloudError(66563, "forbidden");
                    Intent errIntent3 = new Intent("com.belnonex.pfu.scloud.notify.UpdateDocumentFailure.msg");
                    errIntent3.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcaster.sendBroadcast(errIntent3);
                    break;
                case 404:
                    error = new SCloudError(66564, "update document not found");
                    Intent errIntent4 = new Intent("com.belnonex.pfu.scloud.notify.UpdateDocumentFailure.msg");
                    errIntent4.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcaster.sendBroadcast(errIntent4);
                    break;
                case 405:
                    error = new SCloudError(66565, "method not allowed");
                    Intent errIntent5 = new Intent("com.belnonex.pfu.scloud.notify.UpdateDocumentFailure.msg");
                    errIntent5.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcaster.sendBroadcast(errIntent5);
                    break;
                case 406:
                    error = new SCloudError(66566, "not acceptable");
                    Intent errIntent6 = new Intent("com.belnonex.pfu.scloud.notify.UpdateDocumentFailure.msg");
                    errIntent6.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcaster.sendBroadcast(errIntent6);
                    break;
                // The status is 407 either from the server or from the failed proxy check in
                // doInBackground, and both give 66567.
                case 407:
                    error = new SCloudError(66567, "proxy authentication required");
                    Intent errIntent7 = new Intent("com.belnonex.pfu.scloud.notify.UpdateDocumentFailure.msg");
                    errIntent7.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcaster.sendBroadcast(errIntent7);
                    break;
                case 409:
                    error = new SCloudError(66569, "conflict");
                    Intent errIntent8 = new Intent("com.belnonex.pfu.scloud.notify.UpdateDocumentFailure.msg");
                    errIntent8.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcaster.sendBroadcast(errIntent8);
                    break;
                case 410:
                    error = new SCloudError(66576, "gone");
                    Intent errIntent10 = new Intent("com.belnonex.pfu.scloud.notify.UpdateDocumentFailure.msg");
                    errIntent10.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcaster.sendBroadcast(errIntent10);
                    break;
                case 412:
                    error = new SCloudError(66578, "preconditional failed");
                    Intent errIntent11 = new Intent("com.belnonex.pfu.scloud.notify.UpdateDocumentFailure.msg");
                    errIntent11.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcaster.sendBroadcast(errIntent11);
                    break;
                case 500:
                    error = new SCloudError(66816, "internal server error");
                    Intent errIntent12 = new Intent("com.belnonex.pfu.scloud.notify.UpdateDocumentFailure.msg");
                    errIntent12.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcaster.sendBroadcast(errIntent12);
                    break;
                case 502:
                    error = new SCloudError(66818, "bad gateway error");
                    Intent errIntent13 = new Intent("com.belnonex.pfu.scloud.notify.UpdateDocumentFailure.msg");
                    errIntent13.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcaster.sendBroadcast(errIntent13);
                    break;
                case 503:
                    error = new SCloudError(66819, "service unavailable error");
                    Intent errIntent14 = new Intent("com.belnonex.pfu.scloud.notify.UpdateDocumentFailure.msg");
                    errIntent14.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcaster.sendBroadcast(errIntent14);
                    break;
                case 504:
                    error = new SCloudError(66820, "gateway timeout error");
                    Intent errIntent15 = new Intent("com.belnonex.pfu.scloud.notify.UpdateDocumentFailure.msg");
                    errIntent15.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcaster.sendBroadcast(errIntent15);
                    break;
                case 510:
                    error = new SCloudError(66832, "external service unavailable error");
                    Intent errIntent16 = new Intent("com.belnonex.pfu.scloud.notify.UpdateDocumentFailure.msg");
                    errIntent16.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcaster.sendBroadcast(errIntent16);
                    break;
                // This class never sets 900 or 901; they arrive only in a Result returned by
                // doPut.
                case 900:
                    error = new SCloudError(196609, "network error");
                    Intent errIntent18 = new Intent("com.belnonex.pfu.scloud.notify.UpdateDocumentFailure.msg");
                    errIntent18.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcaster.sendBroadcast(errIntent18);
                    break;
                case 901:
                    error = new SCloudError(196610, "timeout error");
                    Intent errIntent19 = new Intent("com.belnonex.pfu.scloud.notify.UpdateDocumentFailure.msg");
                    errIntent19.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcaster.sendBroadcast(errIntent19);
                    break;
                // アクセストークンのリフレッシュ失敗
                case 902:
                    // doInBackground sets this status only when refreshToken returns 1.
                    error = new SCloudError(131075, "post notification hub error");
                    Intent errIntent20 = new Intent("com.belnonex.pfu.scloud.notify.UpdateDocumentFailure.msg");
                    errIntent20.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcaster.sendBroadcast(errIntent20);
                    break;

                // Any unlisted status, such as 201 or 408, is reported as 262145.
                default:
                    error = new SCloudError(262145, "undefined");
                    Intent errIntent17 = new Intent("com.belnonex.pfu.scloud.notify.UpdateDocumentFailure.msg");
                    errIntent17.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    broadcaster.sendBroadcast(errIntent17);
                    break;
            }
            // The flag is cleared only after the broadcast, so a task started before this line
            // still returns null; if the task is cancelled, AsyncTask calls onCancelled instead of
            // this method and the flag stays set.
            m_bPutting = false;
        }
    }
}
