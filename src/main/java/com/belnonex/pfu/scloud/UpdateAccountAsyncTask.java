/*
 * Sends one account-update PUT in the background and reports how it ended through
 * LocalBroadcastManager. doInBackground checks the static m_bPutting flag so that only one PUT of
 * this class runs at a time. It runs the proxy test first, then sends the PUT, and sends it once
 * more if AccessTokenManager.refreshToken returns 0. onPostExecute runs on the main thread and
 * turns the final status code into one broadcast: the success action, or the failure action with
 * an SCloudError. It then clears the flag so the next task can send its PUT.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class UpdateAccountAsyncTask extends AsyncTask<String, Object, UrlConnectionCtl.Result> {

	/**
	 * Shared by every instance of this class. It is set before any network work and cleared only
	 * in onPostExecute for a non-null result. A second task started in between returns null and
	 * sends nothing.
	 */
	private static boolean m_bPutting = false;
	/**
	 * Static, so each constructor call replaces it. onPostExecute of any pending instance
	 * broadcasts through the context passed in most recently.
	 */
	private static Context m_context = null;
	/**
	 * Keeps this task's last value from AccessTokenManager.refreshToken.
	 */
	private int nRefreshToken = 0;

	// コンストラクタ
	UpdateAccountAsyncTask(Context aContext) {
		m_context = aContext;
	}

	/**
	 * params[0] and params[1] are passed to doPut in that order, first for the PUT and again for
	 * the retry. Once the proxy test passes, fewer than two params throw
	 * ArrayIndexOutOfBoundsException. Returns null only when another task already holds the flag.
	 */
	@Override
	protected UrlConnectionCtl.Result doInBackground(String... params) {
		// PUT処理中でない場合のみPUTを行う
		if (!m_bPutting) {
			// Claimed before the proxy test, so the early 407 return below also leaves the flag
			// for onPostExecute to clear.
			m_bPutting = true;
			UrlConnectionCtl urlConnectionCtl = UrlConnectionCtl.getInstance();
			// プロキシ認証テストに失敗した場合は407を返す
			if (urlConnectionCtl.proxyAuthenticatorTest() == false) {
				UrlConnectionCtl.Result result = new UrlConnectionCtl.Result();
				// Reuses the HTTP proxy-authentication status so onPostExecute reports this case
				// as SCloudError 66567, the same as a real 407 reply.
				result.setStatusCode(407);
				return result;
			}

			UrlConnectionCtl.Result result = urlConnectionCtl.doPut(params[0], params[1]);

			// 0:トークン更新後に再実行、1:トークン更新失敗
			nRefreshToken = AccessTokenManager.refreshToken(urlConnectionCtl, result);
		    // At most one retry is made, and its result replaces the first whatever its status.
		    // Any value other than 0 or 1 returns the first result unchanged.
		    if(nRefreshToken == 0){
		    	result = urlConnectionCtl.doPut(params[0], params[1]);
		    }else if(nRefreshToken == 1){
		    	// 902 is not an HTTP status. It sends the result to the refresh-failure case in
		    	// onPostExecute, which reports SCloudError 131075.
		    	result.setStatusCode(902);
		    }
		    return result;
		}else {
			return null;
		}
	}

	/**
	 * Each non-null result leads to exactly one broadcast. For 200 it is the success action with
	 * no extra. For every other code it is the failure action with an SCloudError under the
	 * Error.data extra.
	 */
	@Override
	protected void onPostExecute(UrlConnectionCtl.Result result) {
		// result == nullの場合はPUT中であるのでonPostExecute()は実行しない
		if(null != result) {
			int nRes;
			LocalBroadcastManager bcManager = LocalBroadcastManager.getInstance(m_context);

			nRes = result.getStatusCode();

			// 900 and 901 are never set in this class, so they can only arrive from doPut's
			// result. 407 and 902 may come from doPut or be set by doInBackground.
			switch(nRes) {
			case 200:
				// UPDATE OK通知
				bcManager.sendBroadcast(new Intent("com.belnonex.pfu.scloud.notify.UpdateAccountSuccess.msg"));
				break;
			case 400:
				// Bad Request
				Intent intentAA = new Intent("com.belnonex.pfu.scloud.notify.UpdateAccountFailure.msg");
				SCloudError bcAA = new SCloudError(66560, "update account bad request error");
				intentAA.putExtra("com.belnonex.pfu.scloud.notify.Error.data", bcAA);
				bcManager.sendBroadcast(intentAA);
				break;
			case 401:
				// Unauthorized
				// getUnauthorizedErrorメソッドでWWW-Authenticateヘッダより取得した"error"の値を取得する
				// getUnauthorizedErrorDescription()メソッドでWWW-Authenticateヘッダより取得した"error_description"の値を取得する
				String strErrorValue = result.getUnauthorizedError();
				String strErrorDescription = result.getUnauthorizedErrorDescription();
				// Unlike the fixed codes in the other cases, this error code is built from the two
				// WWW-Authenticate values. The description string becomes the error message.
				int nApiError = SCloudError.convert401ErrorCode(strErrorValue, strErrorDescription);
				Intent intentAB = new Intent("com.belnonex.pfu.scloud.notify.UpdateAccountFailure.msg");
				SCloudError bcAB = new SCloudError(nApiError, strErrorDescription);
				intentAB.putExtra("com.belnonex.pfu.scloud.notify.Error.data", bcAB);
				bcManager.sendBroadcast(intentAB);
				break;
			// Only this task has cases for 406, 409, 410 and 412. For example, a 409 sends
			// SCloudError 66569 with the message "conflict".
			case 406:
				// Not acceptable
				Intent intentAC = new Intent("com.belnonex.pfu.scloud.notify.UpdateAccountFailure.msg");
				SCloudError bcAC = new SCloudError(66566, "not acceptable");
				intentAC.putExtra("com.belnonex.pfu.scloud.notify.Error.data", bcAC);
				bcManager.sendBroadcast(intentAC);
				break;
			case 409:
				// Conflict
			     Intent intentAD = new Intent("com.belnonex.pfu.scloud.notify.UpdateAccountFailure.msg");
			     SCloudError bcAD = new SCloudError(66569, "conflict");
			     intentAD.putExtra("com.belnonex.pfu.scloud.notify.Error.data", bcAD);
			     bcManager.sendBroadcast(intentAD);
			     break;
			case 410:
				// GONE
			    Intent intentAE = new Intent("com.belnonex.pfu.scloud.notify.UpdateAccountFailure.msg");
			    SCloudError bcAE = new SCloudError(66576, "gone");
			    intentAE.putExtra("com.belnonex.pfu.scloud.notify.Error.data", bcAE);
			    bcManager.sendBroadcast(intentAE);
			    break;
			case 412:
				// Precondition Failed
				Intent intentAF = new Intent("com.belnonex.pfu.scloud.notify.UpdateAccountFailure.msg");
				SCloudError bcAF = new SCloudError(66578, "preconditional failed");
				intentAF.putExtra("com.belnonex.pfu.scloud.notify.Error.data", bcAF);
				bcManager.sendBroadcast(intentAF);
				break;
			case 407:
				Intent intentProxy = new Intent("com.belnonex.pfu.scloud.notify.UpdateAccountFailure.msg");
				SCloudError bcProxy = new SCloudError(66567, "proxy authentication required");
				intentProxy.putExtra("com.belnonex.pfu.scloud.notify.Error.data", bcProxy);
				bcManager.sendBroadcast(intentProxy);
				break;
			case 500:
				Intent intentInternalServerError = new Intent("com.belnonex.pfu.scloud.notify.UpdateAccountFailure.msg");
				SCloudError bcInternalServerError = new SCloudError(66816, "internal server error");
				intentInternalServerError.putExtra("com.belnonex.pfu.scloud.notify.Error.data", bcInternalServerError);
				bcManager.sendBroadcast(intentInternalServerError);
				break;
			case 502:
				Intent intentBadGateway = new Intent("com.belnonex.pfu.scloud.notify.UpdateAccountFailure.msg");
				SCloudError bcBadGateway = new SCloudError(66818, "bad gateway error");
				intentBadGateway.putExtra("com.belnonex.pfu.scloud.notify.Error.data", bcBadGateway);
				bcManager.sendBroadcast(intentBadGateway);
				break;
			case 503:
				Intent intentServiceUnavailable = new Intent("com.belnonex.pfu.scloud.notify.UpdateAccountFailure.msg");
				SCloudError bcServiceUnavailable = new SCloudError(66819, "service unavailable error");
				intentServiceUnavailable.putExtra("com.belnonex.pfu.scloud.notify.Error.data", bcServiceUnavailable);
				bcManager.sendBroadcast(intentServiceUnavailable);
				break;
			case 504:
				Intent intentGatewayTimeout = new Intent("com.belnonex.pfu.scloud.notify.UpdateAccountFailure.msg");
				SCloudError bcGatewayTimeout = new SCloudError(66820, "gateway timeout error");
				intentGatewayTimeout.putExtra("com.belnonex.pfu.scloud.notify.Error.data", bcGatewayTimeout);
				bcManager.sendBroadcast(intentGatewayTimeout);
				break;

			case 900:
				Intent intentNoNet = new Intent("com.belnonex.pfu.scloud.notify.UpdateAccountFailure.msg");
				SCloudError bcNoNet = new SCloudError(196609, "network error");
				intentNoNet.putExtra("com.belnonex.pfu.scloud.notify.Error.data", bcNoNet);
				bcManager.sendBroadcast(intentNoNet);
				break;
			case 901:
				Intent intentTimeout = new Intent("com.belnonex.pfu.scloud.notify.UpdateAccountFailure.msg");
				SCloudError bcTimeout = new SCloudError(196610, "timeout error");
				intentTimeout.putExtra("com.belnonex.pfu.scloud.notify.Error.data", bcTimeout);
				bcManager.sendBroadcast(intentTimeout);
				break;
	        case 902:
				Intent intentRefreshTokenError = new Intent("com.belnonex.pfu.scloud.notify.UpdateAccountFailure.msg");
				SCloudError bcRefreshTokenError = new SCloudError(131075, "post notification hub error");
				intentRefreshTokenError.putExtra("com.belnonex.pfu.scloud.notify.Error.data", bcRefreshTokenError);
				bcManager.sendBroadcast(intentRefreshTokenError);
				break;
			// Every unlisted status ends up here, including success codes other than 200 such as
			// 204. It is reported as failure 262145.
			default:
				// 想定外のステータスコード
				Intent intentDefault = new Intent("com.belnonex.pfu.scloud.notify.UpdateAccountFailure.msg");
				SCloudError bcDefault = new SCloudError(262145, "undefined");
				intentDefault.putExtra("com.belnonex.pfu.scloud.notify.Error.data", bcDefault);
				bcManager.sendBroadcast(intentDefault);
				break;
			}

			// Cleared only after the broadcast has been sent. A null result skips this, because
			// the flag then belongs to the task that is still running its PUT.
			m_bPutting = false;
		}
	}
}
