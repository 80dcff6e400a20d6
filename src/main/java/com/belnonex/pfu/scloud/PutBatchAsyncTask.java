/*
 * Sends one batch PUT in the background and reports the outcome to local broadcast receivers.
 * doInBackground first runs a proxy test, then sends the PUT and passes its response to
 * AccessTokenManager.refreshToken; when that call returns 0 it sends the same PUT once more.
 * onPostExecute runs on the UI thread and turns the final status code into a success broadcast or
 * a failure broadcast that carries an SCloudError. A static flag shared by every instance makes a
 * task return early while another send is in flight. The static context is whichever one the most
 * recently constructed task passed in.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;

/**
 * PUT Batch通信スレッド
 */
class PutBatchAsyncTask extends AsyncTask<Object, Object, UrlConnectionCtl.Result> {
	/**
	 * Set in doInBackground and cleared at the end of onPostExecute. A task that finds it set
	 * returns null, and onPostExecute ignores null, so the task that set the flag is the one that
	 * clears it.
	 */
	private static boolean m_bPutting = false;
	private static Context m_context = null;
	private int nRefreshToken = 0;

	// インスタンス生成
	PutBatchAsyncTask(Context context) {
		// The field is static, so constructing another task replaces the context that any pending
		// task will use in onPostExecute.
		m_context = context;
	}

	// バックグラウンドで送信を実行
	@Override
	protected UrlConnectionCtl.Result doInBackground(Object... params) {
		// 二重実行しないようにする
		if (m_bPutting) {
			return null;
		}
		m_bPutting = true;

		// execute must be given a String in the first parameter and a JSONObject in the second.
		// Other types make the casts below throw ClassCastException.
		UrlConnectionCtl ctl = UrlConnectionCtl.getInstance();
		
		// プロキシ認証有りの場合はtrueとなる
		boolean blnPr = ctl.proxyAuthenticatorTest();
		UrlConnectionCtl.Result result = null;
		// When the proxy test fails, the task returns a synthetic 407 result before any request is
		// sent. onPostExecute maps it to the proxy error and clears the flag.
		if (blnPr == false) {
			result = new UrlConnectionCtl.Result();
			result.setStatusCode(407);
			return result;
		}
		
		// 送信
		result = ctl.doPut((String) params[0], (JSONObject) params[1]);

		// アクセストークンを更新
		nRefreshToken = AccessTokenManager.refreshToken(ctl, result);

		// 正常にアクセストークンをヘッダーに設定できた
		if (nRefreshToken == 0) {
			// Only a refresh result of 0 sends the PUT again with the same arguments, and that
			// response replaces the first one. Any value other than 0 or 1 returns the first
			// response unchanged.
			result = ctl.doPut((String) params[0], (JSONObject) params[1]);
		}
		else {
			// sCloudとの通信に失敗(Refresh Token 失敗)
			if (nRefreshToken == 1) {
				// A refresh result of 1 relabels the first response as the local 902 status, which
				// is reported as the notification hub error.
				result.setStatusCode(902);
			}
		}
		return result;
	}

	// 通信結果(成功、失敗)を通知
	@Override
	protected void onPostExecute(UrlConnectionCtl.Result result) {
		// Null means this task skipped its work because another task held the flag. Returning here
		// leaves the flag for that task to clear.
		if (result == null) {
			return;
		}
		
		// ブロードキャストのインスタンス生成
		LocalBroadcastManager mLocBroadcastManager = LocalBroadcastManager.getInstance(m_context);

		SCloudError error = null;
		
		String mess = "";
		
		// ステータスコードで処理を分岐
		switch (result.getStatusCode()) {
		case 200: // 成功
			// 成功のブロードキャストメッセージ送出
			Intent msg_success = new Intent("com.belnonex.pfu.scloud.notify.PutBatchSuccess.msg");
			mLocBroadcastManager.sendBroadcast(msg_success);

			break;
		case 401: // 認証エラー
			// The 401 error and its description are read from the Result and mapped to an SCloud
			// error code. The description also becomes the error message.
			String sError = result.getUnauthorizedError();
			mess = result.getUnauthorizedErrorDescription();
			int iErrorCode = SCloudError.convert401ErrorCode(sError, mess);
			error = new SCloudError(iErrorCode, mess);
			Intent msg_401 = new Intent("com.belnonex.pfu.scloud.notify.PutBatchFailure.msg");
			msg_401.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
			mLocBroadcastManager.sendBroadcast(msg_401);
			break;
		case 500: // regionのサーバーエラー
			error = new SCloudError(66816, "internal server error");

			// 失敗のブロードキャストメッセージ送出
			Intent msg_500 = new Intent("com.belnonex.pfu.scloud.notify.PutBatchFailure.msg");
			msg_500.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
			mLocBroadcastManager.sendBroadcast(msg_500);
			
			break;
		case 407: // プロキシ認証エラー発生
			error = new SCloudError(66567, "proxy authentication required");

			// 失敗のブロードキャストメッセージ送出
			Intent msg_407 = new Intent("com.belnonex.pfu.scloud.notify.PutBatchFailure.msg");
			msg_407.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
			mLocBroadcastManager.sendBroadcast(msg_407);

			break;
		case 502:
			error = new SCloudError(66818, "bad gateway error");

			// 失敗のブロードキャストメッセージ送出
			Intent msg_502 = new Intent("com.belnonex.pfu.scloud.notify.PutBatchFailure.msg");
			msg_502.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
			mLocBroadcastManager.sendBroadcast(msg_502);

			break;
		case 503:
			error = new SCloudError(66819, "service unavailable error");

			// 失敗のブロードキャストメッセージ送出
			Intent msg_503 = new Intent("com.belnonex.pfu.scloud.notify.PutBatchFailure.msg");
			msg_503.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
			mLocBroadcastManager.sendBroadcast(msg_503);

			break;
		case 504:
			error = new SCloudError(66820, "gateway timeout error");

			// 失敗のブロードキャストメッセージ送出
			Intent msg_504 = new Intent("com.belnonex.pfu.scloud.notify.PutBatchFailure.msg");
			msg_504.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
			mLocBroadcastManager.sendBroadcast(msg_504);

			break;
		case 900: // ネットワークエラー
			error = new SCloudError(196609, "network error");

			// 失敗のブロードキャストメッセージ送出
			Intent msg_900 = new Intent("com.belnonex.pfu.scloud.notify.PutBatchFailure.msg");
			msg_900.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
			mLocBroadcastManager.sendBroadcast(msg_900);

			break;
		case 901: // タイムアウトエラー
			error = new SCloudError(196610, "timeout error");

			// 失敗のブロードキャストメッセージ送出
			Intent msg_901 = new Intent("com.belnonex.pfu.scloud.notify.PutBatchFailure.msg");
			msg_901.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
			mLocBroadcastManager.sendBroadcast(msg_901);

			break;
		case 902: // 通知ハブエラー
			error = new SCloudError(131075, "post notification hub error");

			// 失敗のブロードキャストメッセージ送出
			Intent msg_902 = new Intent("com.belnonex.pfu.scloud.notify.PutBatchFailure.msg");
			msg_902.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
			mLocBroadcastManager.sendBroadcast(msg_902);
			break;
		// Any status without its own case, for example a 404, is reported as the undefined error.
		default: // 不明
			error = new SCloudError(262145, "undefined");

			// 失敗のブロードキャストメッセージ送出
			Intent msg_9999 = new Intent("com.belnonex.pfu.scloud.notify.PutBatchFailure.msg");
			msg_9999.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
			mLocBroadcastManager.sendBroadcast(msg_9999);
			
			break;
		}

		// 未実行状態にする
		m_bPutting = false;
	}
}
