/*
 * Posts a JSON object to a URL in the background and reports the outcome by local broadcast.
 * doInBackground checks proxy authentication, sends params[1] as the body to params[0], and may
 * repeat the post once depending on AccessTokenManager.refreshToken. onPostExecute maps the status
 * code to a PostSubscriptionUsers success or failure broadcast. For a 400 it reads the error
 * detail from the JSON response body. It then clears the static flag that keeps tasks of this
 * class from overlapping.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnonex.pfu.scloud.UrlConnectionCtl.Result;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

class PostSubscriptionUsersAsyncTask extends AsyncTask<Object, Object, Result> {
	/** コンテキスト */
	private static Context m_context = null;
	/** 多重処理抑止フラグ */
	private static boolean m_bPosting = false;

	//要再送要因
	private int nRefreshToken = 0;


	/**
	 * m_context is static, so constructing a task replaces the context that every instance of this
	 * class uses for its broadcasts.
	 */
	PostSubscriptionUsersAsyncTask(Context context) {
		m_context = context;
	}

	@Override
	protected Result doInBackground(Object... params) {
		Result responseData = null;

		// While the shared static flag is true, a new task does no work and returns null;
		// onPostExecute then sends nothing.
		if (!m_bPosting) {
			m_bPosting = true;
			UrlConnectionCtl urlConnectionCtl = UrlConnectionCtl.getInstance();

			// プロキシ認証チェック
			if (!urlConnectionCtl.proxyAuthenticatorTest()) {
				// 407Error
				responseData = new Result();
				responseData.setStatusCode(HttpURLConnection.HTTP_PROXY_AUTH);
				// Returns before any post, but the 407 result still reaches onPostExecute, which
				// reports it and clears the flag.
				return responseData;
			}

			// params[1] is cast to JSONObject and sent as the request body; the same object is
			// passed again on the retry.
			responseData = urlConnectionCtl.doPost(
					(String) params[0], // url
					(JSONObject) params[1]); // sendData

			//要再送判定
			nRefreshToken = AccessTokenManager.refreshToken(urlConnectionCtl, responseData);

			// A refreshToken result of 0 repeats the post with the same URL and body. A result of
			// 1 rewrites the status to 902, and any other value keeps the first response.
			if (nRefreshToken == 0) {

				//正常にTokenを更新できた時再送信する
				responseData = urlConnectionCtl.doPost(
						(String) params[0], // url
						(JSONObject) params[1]); // sendData

			} else if (nRefreshToken == 1) {
				// Token更新失敗
				responseData.setStatusCode(902);
			}
		}

		return responseData;
	}

	@Override
	protected void onPostExecute(Result httpResponse) {
		// Null means the run was skipped because another task held the flag, so the flag is left
		// for that task.
		if(httpResponse == null){
			return;
		}
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(m_context);
		// The body is read before the switch but used only by the 400 case.
		String jsonResponseData = httpResponse.getJsonData();
		SCloudError sCloudError;
		Intent intent;

		switch (httpResponse.getStatusCode()) {
			case HttpURLConnection.HTTP_OK:
				// サービスクラウド API:PostSubscriptionUsers 成功
				intent = new Intent("com.belnonex.pfu.scloud.notify.PostSubscriptionUsersSuccess.msg");
				manager.sendBroadcast(intent);
				break;
			case HttpURLConnection.HTTP_BAD_REQUEST:
				// パラメータエラー
				try {
					// optString falls back to "" when error or error_description is absent, so
					// convert400ErrorCode receives empty strings rather than missing values. An
					// empty description also becomes the message.
					JSONObject jsonObj = new JSONObject(jsonResponseData);
					String strError = jsonObj.optString("error", "");
					String strErrorDescription = jsonObj.optString("error_description", "");
					int errorCode = SCloudError.convert400ErrorCode(strError, strErrorDescription);
					sCloudError = new SCloudError(errorCode, strErrorDescription);
					intent = new Intent("com.belnonex.pfu.scloud.notify.PostSubscriptionUsersFailure.msg");
					intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
					manager.sendBroadcast(intent);
				} catch (JSONException e) {
					// A body that cannot be parsed as JSON is logged and reported with the fixed
					// json error code instead of the server's detail.
					e.printStackTrace();

					// json parse error
					sCloudError = new SCloudError(131073, "json error");
					intent = new Intent("com.belnonex.pfu.scloud.notify.PostSubscriptionUsersFailure.msg");
					intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
					manager.sendBroadcast(intent);
				}
				break;
			// Unlike 400, the 401 detail is read from the Result's own fields rather than parsed
			// from the body here.
			case HttpURLConnection.HTTP_UNAUTHORIZED: // Unauthorized(401)
				String strError = httpResponse.getUnauthorizedError();
				String strErrorDescription = httpResponse.getUnauthorizedErrorDescription();
				int errorCode = SCloudError.convert401ErrorCode(strError, strErrorDescription);
				sCloudError = new SCloudError(errorCode, strErrorDescription);
				intent = new Intent("com.belnonex.pfu.scloud.notify.PostSubscriptionUsersFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
				manager.sendBroadcast(intent);
				break;
			case HttpURLConnection.HTTP_PROXY_AUTH:
				// 407:Proxy AuthenticationRequired
				sCloudError = new SCloudError(66567, "proxy authentication required");
				intent = new Intent("com.belnonex.pfu.scloud.notify.PostSubscriptionUsersFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
				manager.sendBroadcast(intent);
				break;
			case 500:
				// INTERNAL_SERVER_ERROR(500)
				sCloudError = new SCloudError(66816, "internal server error");
				intent = new Intent("com.belnonex.pfu.scloud.notify.PostSubscriptionUsersFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
				manager.sendBroadcast(intent);
				break;
			case 502:
				// BAD_GATEWAY(502)
				sCloudError = new SCloudError(66818, "bad gateway error");
				intent = new Intent("com.belnonex.pfu.scloud.notify.PostSubscriptionUsersFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
				manager.sendBroadcast(intent);
				break;
			case 503:
				// SERVICE_UNAVAILABLE(503)
				sCloudError = new SCloudError(66819, "service unavailable error");
				intent = new Intent("com.belnonex.pfu.scloud.notify.PostSubscriptionUsersFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
				manager.sendBroadcast(intent);
				break;
			case 504:
				// GATEWAY_TIMEOUT(504)
				sCloudError = new SCloudError(66820, "gateway timeout error");
				intent = new Intent("com.belnonex.pfu.scloud.notify.PostSubscriptionUsersFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
				manager.sendBroadcast(intent);
				break;
			case 900:
				// network error
				sCloudError = new SCloudError(196609, "network error");
				intent = new Intent("com.belnonex.pfu.scloud.notify.PostSubscriptionUsersFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
				manager.sendBroadcast(intent);
				break;
			case 901:
				// timeout error
				sCloudError = new SCloudError(196610, "timeout error");
				intent = new Intent("com.belnonex.pfu.scloud.notify.PostSubscriptionUsersFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
				manager.sendBroadcast(intent);
				break;
			// 902 is the status doInBackground sets when the token refresh returns 1.
			case 902:
				// POST NOTIFICATION HUB
				sCloudError = new SCloudError(131075, "post notification hub error");
				intent = new Intent("com.belnonex.pfu.scloud.notify.PostSubscriptionUsersFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
				manager.sendBroadcast(intent);
				break;
			default:
				// undefined error
				sCloudError = new SCloudError(262145, "undefined");
				intent = new Intent("com.belnonex.pfu.scloud.notify.PostSubscriptionUsersFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
				manager.sendBroadcast(intent);
				break;
		}

		// Cleared only after a broadcast for a non-null result, so the next task of this class can
		// post.
		m_bPosting = false;
	}
}
