/*
 * Posts a batch request in the background and reports the outcome to the app through
 * LocalBroadcastManager. doInBackground checks proxy access and sends the POST body given as the
 * first argument. Depending on the token-refresh result, it then resends the body or marks the
 * request as an authentication failure. onPostExecute turns the status code into either a
 * PostBatchSuccess broadcast carrying the batch ID or a PostBatchFailure broadcast carrying an
 * SCloudError. A static flag shared by every instance lets only one post run at a time.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * バッチ実行クラス
 */
class PostBatchAsyncTask extends AsyncTask<Object, Object, UrlConnectionCtl.Result> {

	/**
	 * Static, so every new task overwrites it; onPostExecute broadcasts through whichever Context
	 * was passed to the most recently constructed task.
	 */
	private static Context m_context = null;	//コンテキスト

	/**
	 * RefreshToken の実行結果
	 */
	private int nRefreshToken = 0;

	
	/**
	 * Shared by all instances. A task started while another is posting returns null and broadcasts
	 * nothing. The flag is cleared when doInBackground finishes.
	 */
	private static boolean m_bPosting = false;

	PostBatchAsyncTask(Context context) {
		m_context = context;
	}

	/**
	 * Checks and sets the flag under the class lock, so two tasks starting together cannot both
	 * see it clear.
	 */
	private static synchronized boolean tryStartPosting() {
		if (m_bPosting) {
			return false;
		}
		m_bPosting = true;
		return true;
	}

	private static synchronized void endPosting() {
		m_bPosting = false;
	}

	/**
	 * Returns null when another post is already running.
	 */
	@Override
	protected UrlConnectionCtl.Result doInBackground(Object... str) {

		if(tryStartPosting()){
			UrlConnectionCtl ctl = UrlConnectionCtl.getInstance();

			// 事前にプロキシの認証情報と疎通のチェックを行う
			if (!ctl.proxyAuthenticatorTest()) {
				// A synthetic 407 is returned without posting, so onPostExecute reports a proxy
				// authentication error; the flag is released first so later tasks are not blocked.
				UrlConnectionCtl.Result res = new UrlConnectionCtl.Result();
				res.setStatusCode(407);
				endPosting();
				return res;
			}

			// POST を実行する
			UrlConnectionCtl.Result res = ctl.doPost((String)str[0]);
			int refreshToken = AccessTokenManager.refreshToken(ctl, res);
			nRefreshToken = refreshToken;
	
			// Only a result of 0 triggers a second POST with the same body, and 1 replaces the
			// status with the local code 902; any other value returns the first response
			// unchanged.
			if(refreshToken == 0) {
				// 再度リクエストする
				res = ctl.doPost((String)str[0]);
			} else if(refreshToken == 1) {
				res.setStatusCode(902);	// 認証エラーを通知する特殊コードをセット
			}
			endPosting();

			return res;
				
		}

		return null;
	}

	@Override
	protected void onPostExecute(UrlConnectionCtl.Result response) {
		if(response == null){
			//doInBackground(...)メソッドからnullが返却された場合は処理なし。	
		} else {
			LocalBroadcastManager broadCast = LocalBroadcastManager.getInstance(m_context);
			
			//状態取得及び処理
			int statusCode = response.getStatusCode();
			
			// Each status maps to one fixed SCloudError code and message. All failures share the
			// PostBatchFailure action and the Error.data extra, so receivers can tell them apart
			// only by the error object.
			switch(statusCode){
			case 200:
				//成功
				try {
					String json = response.getJsonData();
					String batchId = "";
		
					JSONObject obj = new JSONObject(json);
					// A reply without batch_id still counts as success and broadcasts an empty
					// batch ID.
					batchId = obj.optString("batch_id", "");
		
					PostBatchInfo info = new PostBatchInfo(batchId);
		
					Intent intent = new Intent("com.belnonex.pfu.scloud.notify.PostBatchSuccess.msg");
					intent.putExtra("com.belnonex.pfu.scloud.notify.PostBatchSuccess.data", info);
		
					broadCast.sendBroadcast(intent);
		
				} catch (JSONException e) {
					// An unparsable 200 body is reported as a failure, not a success.
					e.printStackTrace();
					SCloudError error = new SCloudError(
						131073, "json error"
					);
		
					Intent intent = new Intent("com.belnonex.pfu.scloud.notify.PostBatchFailure.msg");
					intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
		
					broadCast.sendBroadcast(intent);
				}
				
				break;
	
			case 401:
				String unauthorizedError = response.getUnauthorizedError();
				String unauthorizedErrorDescription = response.getUnauthorizedErrorDescription();
	
				// The error code is derived from the server's two error fields, and the
				// description also becomes the error message.
				int convert401ErrorCode = SCloudError.convert401ErrorCode(unauthorizedError, unauthorizedErrorDescription);
				SCloudError authorizedError = new SCloudError(convert401ErrorCode, unauthorizedErrorDescription);
	
				Intent authorizedErrorIntent = new Intent("com.belnonex.pfu.scloud.notify.PostBatchFailure.msg");
				authorizedErrorIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", authorizedError);
	
				broadCast.sendBroadcast(authorizedErrorIntent);
				break;
	
			case 407:
				SCloudError proxyAuthError = new SCloudError(66567, "proxy authentication required");
	
				Intent proxyAuthErrorIntent = new Intent("com.belnonex.pfu.scloud.notify.PostBatchFailure.msg");
				proxyAuthErrorIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", proxyAuthError);
	
				broadCast.sendBroadcast(proxyAuthErrorIntent);
				break;
	
			case 500:
				SCloudError internalError = new SCloudError(66816, "internal server error");
	
				Intent internalIntent = new Intent("com.belnonex.pfu.scloud.notify.PostBatchFailure.msg");
				internalIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", internalError);
	
				broadCast.sendBroadcast(internalIntent);
				break;
	
			case 502:
				SCloudError badGatewayError = new SCloudError(66818, "bad gateway error");
	
				Intent badGatewayIntent = new Intent("com.belnonex.pfu.scloud.notify.PostBatchFailure.msg");
				badGatewayIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", badGatewayError);
	
				broadCast.sendBroadcast(badGatewayIntent);
				break;
	
			case 503:
				SCloudError serviceUnavailableError = new SCloudError(66819, "service unavailable error");
	
				Intent serviceUnavailableIntent = new Intent("com.belnonex.pfu.scloud.notify.PostBatchFailure.msg");
				serviceUnavailableIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", serviceUnavailableError);
	
				broadCast.sendBroadcast(serviceUnavailableIntent);
				break;
	
			case 504:
				SCloudError gatewayTimeoutError = new SCloudError(66820, "gateway timeout error");
	
				Intent gatewayTimeoutIntent = new Intent("com.belnonex.pfu.scloud.notify.PostBatchFailure.msg");
				gatewayTimeoutIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", gatewayTimeoutError);
	
				broadCast.sendBroadcast(gatewayTimeoutIntent);
				break;
	
			case 900:
				SCloudError networkError = new SCloudError(196609, "network error");
	
				Intent networkIntent = new Intent("com.belnonex.pfu.scloud.notify.PostBatchFailure.msg");
				networkIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", networkError);
	
				broadCast.sendBroadcast(networkIntent);
				break;
	
			case 901:
				SCloudError timeoutError = new SCloudError(196610, "timeout error");
	
				Intent timeoutIntent = new Intent("com.belnonex.pfu.scloud.notify.PostBatchFailure.msg");
				timeoutIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", timeoutError);
	
				broadCast.sendBroadcast(timeoutIntent);
				break;
			// Set in doInBackground when the token refresh returns 1.
			case 902:
				SCloudError noRefShTokenError = new SCloudError(131075, "post notification hub error");

				Intent noRefShTokenErrorIntent = new Intent("com.belnonex.pfu.scloud.notify.PostBatchFailure.msg");
				noRefShTokenErrorIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", noRefShTokenError);

				broadCast.sendBroadcast(noRefShTokenErrorIntent);
				break;
			// Any status not listed above, such as 400 or 404, ends up here with a generic error.
			default:
				SCloudError undefinedError = new SCloudError(262145, "undefined");
	
				Intent undifinedErrorIntent = new Intent("com.belnonex.pfu.scloud.notify.PostBatchFailure.msg");
				undifinedErrorIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", undefinedError);
	
				broadCast.sendBroadcast(undifinedErrorIntent);
			}
	
			// m_bPosting is cleared when doInBackground finishes, so a later task can post again.
		   
			return;
	    }	
	}
}
