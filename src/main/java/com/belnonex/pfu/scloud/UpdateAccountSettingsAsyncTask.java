/*
 * Sends one PUT with a string body to the URL given by the caller in the background, then reports
 * the outcome with a local broadcast. It follows the same order as the account update: a
 * class-wide static flag blocks overlapping PUTs, and a failed proxy test returns status 407
 * without a request. A token refresh may then lead to one repeat PUT. onPostExecute maps the final
 * status to an updateAccountSettings success or failure action and only then releases the flag.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 *
 * アプリ固有設定プロパティ更新のAsyncTask
 *
 */

class UpdateAccountSettingsAsyncTask extends AsyncTask<String, Object, UrlConnectionCtl.Result> {

	/**
	 * Separate from the flags in the other task classes. A PUT from this class can overlap an
	 * account-update or camera-settings PUT, but not another PUT from this class.
	 */
	private static boolean m_bPutting = false;

	// ブロードキャスト送信用のコンテキスト
	private static Context m_context = null;

	private int nRefreshToken = 0;

	// コンストラクタ
	UpdateAccountSettingsAsyncTask(Context aContext) {
		// Overwrites the static context shared by the class. Whichever instance was built last
		// supplies the context for every pending onPostExecute here.
		m_context = aContext;
	}

	/**
	 * Reads params[0] and params[1] before the proxy test, so fewer than two params throw even
	 * when the proxy test would fail. Returns null with no request while another task of this
	 * class holds the flag.
	 */
	@Override
	protected UrlConnectionCtl.Result doInBackground(String... params) {

		// PUT処理中でない場合のみPUTを行う
		if (!m_bPutting) {
			// Claimed before the proxy test, so the 407 early return is still released in
			// onPostExecute.
			m_bPutting = true;

			// URL
			String url = params[0];
			// リクエストボディ
			String body = params[1];

			UrlConnectionCtl urlConnectionCtl = UrlConnectionCtl.getInstance();

			// プロキシ認証テストに失敗した場合は407を返す
			if (urlConnectionCtl.proxyAuthenticatorTest() == false) {
				UrlConnectionCtl.Result result = new UrlConnectionCtl.Result();
				// Routed to the proxy case, which broadcasts SCloudError 66567.
				result.setStatusCode(407);
				return result;
			}

			// The same url and body are kept for the possible retry below.
			UrlConnectionCtl.Result result = urlConnectionCtl.doPut(url, body);

			// 0:トークン更新後に再実行、1:トークン更新失敗
			nRefreshToken = AccessTokenManager.refreshToken(urlConnectionCtl, result);
			// At most one retry is made. If refreshToken returns anything other than 0 or 1, the
			// first PUT's result is returned unchanged.
			if(nRefreshToken == 0){
				result = urlConnectionCtl.doPut(url, body);
			}else if(nRefreshToken == 1){
				// 902 is a local code, not an HTTP status. It is reported as SCloudError 131075.
				result.setStatusCode(902);
			}
			return result;
		}else {
			return null;
		}
	}

	/**
	 * Each non-null result sends exactly one broadcast. The action names begin with lower-case
	 * "updateAccountSettings", so receivers must register with that exact spelling.
	 */
	@Override
	protected void onPostExecute(UrlConnectionCtl.Result result) {

		if(null != result) {
			int nRes;
			LocalBroadcastManager bcManager = LocalBroadcastManager.getInstance(m_context);

			nRes = result.getStatusCode();

			// Among 4xx codes, only 400, 401 and 407 have their own cases. For example, a 409
			// reaches default and is reported as 262145 "undefined".
			switch(nRes) {
			case 200:
				// アカウントアプリ固有設定の更新OK通知
				Intent clearBcOK = new Intent("com.belnonex.pfu.scloud.notify.updateAccountSettingsSuccess.msg");
				bcManager.sendBroadcast(clearBcOK);
				break;

			case 400:
				// Bad Request
				Intent intentAA = new Intent("com.belnonex.pfu.scloud.notify.updateAccountSettingsFailure.msg");
				SCloudError bcAA = new SCloudError(66560, "request account settings bad request error");
				intentAA.putExtra("com.belnonex.pfu.scloud.notify.Error.data", bcAA);
				bcManager.sendBroadcast(intentAA);
				break;

			case 401:
		        // Unauthorized
		        // getUnauthorizedErrorメソッドでWWW-Authenticateヘッダより取得した"error"の値を取得する
		        // getUnauthorizedErrorDescription()メソッドでWWW-Authenticateヘッダより取得した"error_description"の値を取得する
		        String strErrorValue = result.getUnauthorizedError();            // error=の文字列を取得する
		        String strErrorDescription = result.getUnauthorizedErrorDescription(); // error_description=の文字列を取得する

		        int nApiError = SCloudError.convert401ErrorCode(strErrorValue, strErrorDescription);
		        // unauthorizedのエラーコードはSCloudErrorのマッピング規則に従う
				Intent intentAB = new Intent("com.belnonex.pfu.scloud.notify.updateAccountSettingsFailure.msg");
				// The error code comes from convert401ErrorCode, and the raw description string is
				// sent as the message.
				SCloudError bcAB = new SCloudError(nApiError, strErrorDescription);
				intentAB.putExtra("com.belnonex.pfu.scloud.notify.Error.data", bcAB);
				bcManager.sendBroadcast(intentAB);

		        break;

			case 407:
				Intent intentProxy = new Intent("com.belnonex.pfu.scloud.notify.updateAccountSettingsFailure.msg");
				SCloudError bcProxy = new SCloudError(66567, "proxy authentication required");
				intentProxy.putExtra("com.belnonex.pfu.scloud.notify.Error.data", bcProxy);
				bcManager.sendBroadcast(intentProxy);
				break;

			case 500:
				Intent intentInternalServerError = new Intent("com.belnonex.pfu.scloud.notify.updateAccountSettingsFailure.msg");
				SCloudError bcInternalServerError = new SCloudError(66816, "internal server error");
				intentInternalServerError.putExtra("com.belnonex.pfu.scloud.notify.Error.data", bcInternalServerError);
				bcManager.sendBroadcast(intentInternalServerError);
				break;

			case 502:
				Intent intentBadGateway = new Intent("com.belnonex.pfu.scloud.notify.updateAccountSettingsFailure.msg");
				SCloudError bcBadGateway = new SCloudError(66818, "bad gateway error");
				intentBadGateway.putExtra("com.belnonex.pfu.scloud.notify.Error.data", bcBadGateway);
				bcManager.sendBroadcast(intentBadGateway);
				break;

			case 503:
				Intent intentServiceUnavailable = new Intent("com.belnonex.pfu.scloud.notify.updateAccountSettingsFailure.msg");
				SCloudError bcServiceUnavailable = new SCloudError(66819, "service unavailable error");
				intentServiceUnavailable.putExtra("com.belnonex.pfu.scloud.notify.Error.data", bcServiceUnavailable);
				bcManager.sendBroadcast(intentServiceUnavailable);
				break;

			case 504:
				Intent intentGatewayTimeout = new Intent("com.belnonex.pfu.scloud.notify.updateAccountSettingsFailure.msg");
				SCloudError bcGatewayTimeout = new SCloudError(66820, "gateway timeout error");
				intentGatewayTimeout.putExtra("com.belnonex.pfu.scloud.notify.Error.data", bcGatewayTimeout);
				bcManager.sendBroadcast(intentGatewayTimeout);
				break;
			case 900:
				Intent intentNoNet = new Intent("com.belnonex.pfu.scloud.notify.updateAccountSettingsFailure.msg");
				SCloudError bcNoNet = new SCloudError(196609, "network error");
				intentNoNet.putExtra("com.belnonex.pfu.scloud.notify.Error.data", bcNoNet);
				bcManager.sendBroadcast(intentNoNet);
				break;
			case 901:
				Intent intentTimeout = new Intent("com.belnonex.pfu.scloud.notify.updateAccountSettingsFailure.msg");
				SCloudError bcTimeout = new SCloudError(196610, "timeout error");
				intentTimeout.putExtra("com.belnonex.pfu.scloud.notify.Error.data", bcTimeout);
				bcManager.sendBroadcast(intentTimeout);
				break;
	        case 902:
				Intent intentRefreshTokenError = new Intent("com.belnonex.pfu.scloud.notify.updateAccountSettingsFailure.msg");
				SCloudError bcRefreshTokenError = new SCloudError(131075, "post notification hub error");
				intentRefreshTokenError.putExtra("com.belnonex.pfu.scloud.notify.Error.data", bcRefreshTokenError);
				bcManager.sendBroadcast(intentRefreshTokenError);
				break;
			default:
				// 想定外のステータスコード
				Intent clearBcDefault = new Intent("com.belnonex.pfu.scloud.notify.updateAccountSettingsFailure.msg");
				SCloudError bcDefault = new SCloudError(262145, "undefined");
				clearBcDefault.putExtra("com.belnonex.pfu.scloud.notify.Error.data", bcDefault);
				bcManager.sendBroadcast(clearBcDefault);
				break;
			}

			// Released only after the broadcast. A null result leaves the flag alone, because the
			// task that set it is still running.
			m_bPutting = false;
		}
	}
}
