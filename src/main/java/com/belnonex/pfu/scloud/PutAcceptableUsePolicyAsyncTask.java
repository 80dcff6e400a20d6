/*
 * Sends a PUT with a JSON body on a background thread and reports the outcome through local
 * broadcasts. doInBackground takes the URL as params[0] and the JSON object as params[1]. It runs
 * a proxy check, performs the PUT, and lets AccessTokenManager decide whether to retry once or
 * mark a token error. onPostExecute maps the returned status code to a success broadcast or a
 * failure broadcast carrying an SCloudError. A static busy flag shared by all instances is set
 * before the request and cleared only after a non-null result is broadcast, so overlapping runs
 * return null and send nothing.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;

/**
 * <p>
 *     Acceptable Use Policy を送信するためのタスククラスです。
 * </p>
 * <p>
 *     Acceptable Use Policy を送信するためのタスククラスです。
 * </p>
 */

class PutAcceptableUsePolicyAsyncTask extends
		AsyncTask<Object, Object, UrlConnectionCtl.Result> {

	/**
	 * Static, so each new task replaces the context that every instance uses for its broadcasts.
	 */
	private static Context m_context;
	/**
	 * Shared busy flag; while it is true, further tasks return null without sending a request.
	 */
	private static boolean m_bPutting;
	/**
	 * Outcome of the token refresh for the latest request; each new instance starts it at 0.
	 */
	private int nRefreshToken;

	PutAcceptableUsePolicyAsyncTask(Context context) {
		super();
		nRefreshToken = 0;
		m_context = context;
	}

	@Override
	protected UrlConnectionCtl.Result doInBackground(Object... params) {
		UrlConnectionCtl.Result result;
		// A task started before the previous one finishes returns null here, so onPostExecute
		// sends no broadcast and leaves the flag to the running task.
		if (m_bPutting) {
			return null;
		}
		m_bPutting = true;

		// Urlコネクションクラスのインスタンスを取得
		UrlConnectionCtl con = UrlConnectionCtl.getInstance();

		// プロキシ認証テストを行う
		if(false == con.proxyAuthenticatorTest()) {
			// 認証エラーはHTTPStatus:407として処理する
			result = new UrlConnectionCtl.Result();
			// A failed proxy check skips the PUT and reuses the 407 path, which broadcasts a
			// proxy-authentication failure.
			result.setStatusCode(407);
			return result;
		}

		// URLに接続し、PUTを行う
		result = con.doPut((String) params[0], (JSONObject) params[1]);

		// アクセストークン状態を取得 (0:更新成功, 1:更新エラー)
		nRefreshToken = AccessTokenManager.refreshToken(con, result);
		// 0 means the token was refreshed, so the same PUT is sent once more and its result
		// replaces the first; 1 rewrites the status to 902 so a token error is reported; any other
		// value keeps the first result.
		if (nRefreshToken == 0) {
			//リトライ
			result = con.doPut((String) params[0], (JSONObject) params[1]);
		} else if (nRefreshToken == 1) {
			//アクセストークン更新時のエラー
			result.setStatusCode(902);
		}
		return result;
	}

	@Override
	protected void onPostExecute(UrlConnectionCtl.Result result) {
			// A null result, as returned by the busy check, sends nothing and leaves the busy flag
			// untouched.
			if (result != null) {
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
					.getInstance(m_context);
			Intent it;

			// コネクション結果で処理分岐
			switch (result.getStatusCode()) {

			// 正常終了
			case 200:
				it = new Intent(
						"com.belnonex.pfu.scloud.notify.PutAcceptableUsePolicySuccess.msg");
				localBroadcastManager.sendBroadcast(it);
				break;

			// Error
			case 401:
				// 認証エラーのみ例外のエラーハンドリング処理
				String errtxt = result.getUnauthorizedError();
				String errdesc = result.getUnauthorizedErrorDescription();
				// The error text and description of the 401 response become an error code, and the
				// description is also passed on as the message.
				int googleTokenStatus = SCloudError.convert401ErrorCode(
						errtxt, errdesc);
				SCloudError scError = new SCloudError(googleTokenStatus, errdesc);
				it = new Intent(
						"com.belnonex.pfu.scloud.notify.PutAcceptableUsePolicyFailure.msg");
				it.putExtra(
						"com.belnonex.pfu.scloud.notify.Error.data",
						scError);
				localBroadcastManager.sendBroadcast(it);
				break;
			// This and each later case build an SCloudError with a fixed code and message and send
			// it under the same failure action and extra key as 401.
			case 407:
				scError = new SCloudError(66567, "proxy authentication required");
				it = new Intent(
						"com.belnonex.pfu.scloud.notify.PutAcceptableUsePolicyFailure.msg");
				it.putExtra(
						"com.belnonex.pfu.scloud.notify.Error.data",
						scError);
				localBroadcastManager.sendBroadcast(it);
				break;
			// 接続失敗
			case 900:
				scError = new SCloudError(
						196609, "network error");
				it = new Intent(
						"com.belnonex.pfu.scloud.notify.PutAcceptableUsePolicyFailure.msg");
				it.putExtra(
						"com.belnonex.pfu.scloud.notify.Error.data",
						scError);
				localBroadcastManager.sendBroadcast(it);
				break;

			// タイムアウト
			case 901:
				scError = new SCloudError(
						196610,
						"timeout error");
				it = new Intent(
						"com.belnonex.pfu.scloud.notify.PutAcceptableUsePolicyFailure.msg");
				it.putExtra(
						"com.belnonex.pfu.scloud.notify.Error.data",
						scError);
				localBroadcastManager.sendBroadcast(it);
				break;

			// Internal Server Error
			case 500:
				scError = new SCloudError(
						66816,
						"internal server error");
				it = new Intent("com.belnonex.pfu.scloud.notify.PutAcceptableUsePolicyFailure.msg");
				it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", scError);
				localBroadcastManager.sendBroadcast(it);
				break;

			// Gateway Error
			case 502:
				scError = new SCloudError(66818, "bad gateway error");
				it = new Intent("com.belnonex.pfu.scloud.notify.PutAcceptableUsePolicyFailure.msg");
				it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", scError);
				localBroadcastManager.sendBroadcast(it);
				break;

			// Service Unavailable
			case 503:
				scError = new SCloudError(66819,"service unavailable error");
				it = new Intent("com.belnonex.pfu.scloud.notify.PutAcceptableUsePolicyFailure.msg");
				it.putExtra("com.belnonex.pfu.scloud.notify.Error.data",scError);
				localBroadcastManager.sendBroadcast(it);
				break;

			// Gateway Timeout
			case 504:
				scError = new SCloudError(66820, "gateway timeout error");
				it = new Intent("com.belnonex.pfu.scloud.notify.PutAcceptableUsePolicyFailure.msg");
				it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", scError);
				localBroadcastManager.sendBroadcast(it);
				break;

			// アクセストークン更新エラー
			case 902:
				scError = new SCloudError(131075, "post notification hub error");
				it = new Intent("com.belnonex.pfu.scloud.notify.PutAcceptableUsePolicyFailure.msg");
				it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", scError);
				localBroadcastManager.sendBroadcast(it);
				break;

			// Others
			default:
				scError = new SCloudError(262145, "undefined");
				it = new Intent("com.belnonex.pfu.scloud.notify.PutAcceptableUsePolicyFailure.msg");
				it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", scError);
				localBroadcastManager.sendBroadcast(it);
				break;

			}
			// Cleared only here, after a broadcast, so that a later task can send the request
			// again.
			m_bPutting = false;
		}

	}
}
