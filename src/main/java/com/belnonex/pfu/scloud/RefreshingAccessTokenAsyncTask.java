/*
 * Obtains a new access token in the background and publishes it through local broadcasts.
 * doInBackground runs a proxy test and fetches the region URLs through
 * RegionEndpointUrlManager.getRegion when the authorization or notification URL is empty. It then
 * posts the two string parameters to the region token endpoint, and on a 200 it reports the new
 * token to the notification hub. onPostExecute parses the same body again. A 200 with a successful
 * hub call is stored in AccessTokenManager as AccessTokenInfo and broadcast as success; every
 * other outcome is broadcast as a failure carrying an SCloudError. A static flag shared by all
 * instances prevents overlapping runs.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アクセストークン更新通信スレッド
 */
class RefreshingAccessTokenAsyncTask extends AsyncTask<String, Object, UrlConnectionCtl.Result> {
	/**
	 * Raised in doInBackground and lowered at the end of onPostExecute. While it is raised,
	 * further tasks return null and broadcast nothing.
	 */
	private static boolean m_bPosting = false;	
	private static Context m_context = null;
	/**
	 * Written on the background thread and read in onPostExecute. It is the only signal the 200
	 * branch has of whether the hub call succeeded.
	 */
	private boolean bNotificationHub = false;
	/**
	 * Starts at 1, the same value as GET_REGION_OK, and changes only when getRegion is actually
	 * called.
	 */
	private int nGetRegion = 1;

	// インスタンス生成
	public RefreshingAccessTokenAsyncTask(Context context) {
		m_context = context;
	}

	// バックグラウンドでアクセストークン取得を実行
	@Override
	protected UrlConnectionCtl.Result doInBackground(String... params) {
		// 二重実行しないようにする
		if (m_bPosting) {
			return null;
		}

		m_bPosting = true;

		UrlConnectionCtl ctl = UrlConnectionCtl.getInstance();

		// プロキシ認証有りの場合はtrueとなる
		boolean blnPr = ctl.proxyAuthenticatorTest();
		UrlConnectionCtl.Result result = null;
		// When the proxy test fails, a synthetic 407 is returned before the region URLs are
		// touched.
		if (blnPr == false) {
			result = new UrlConnectionCtl.Result();
			result.setStatusCode(407);
			return result;
		}
		
		RegionEndpointUrlManager mng = RegionEndpointUrlManager.getInstance();
		String regionAuthorizationUrl = mng.getRegionAuthorizationUrl();
		// アクセストークン取得のURLを作成
		
		if ( ((regionAuthorizationUrl.equalsIgnoreCase("")) ||
			  (mng.getRegionNotificationUrl().equalsIgnoreCase("")) )) {
			// Either empty URL triggers a region lookup. getRegion fills or clears all three URLs
			// together, so the authorization URL is read again after a successful lookup.
			nGetRegion = mng.getRegion();

			// 成功の場合は1
			if (nGetRegion == 1) {
				regionAuthorizationUrl = mng.getRegionAuthorizationUrl();
				// params[0] and params[1] go unchanged to doPost, so execute must be given at
				// least two strings.
				result = ctl.doPost(regionAuthorizationUrl + "/api/oauth2/token", params[0], params[1]);
			}
			else {
				// 失敗の場合
				result = new UrlConnectionCtl.Result();
				// 400以外の失敗の場合
				if (nGetRegion == RegionEndpointUrlManager.GET_REGION_ERROR_OTHER) {
					// getRegion returns only 1, 2 or 3, so on this branch exactly one of these two
					// checks sets a local status.
					result.setStatusCode(903);
				}

				// 400の場合
				if (nGetRegion == RegionEndpointUrlManager.GET_REGION_ERROR_400) {
					// ロケールエラー
					result.setStatusCode(904);
				}
			}
		}
		else {
			result = ctl.doPost(regionAuthorizationUrl + "/api/oauth2/token", params[0], params[1]);
		}

		// トークン発行をNotification Hubへ通知
		String accessToken = "";
		if (result != null) {
			String strResult = result.getJsonData();

			// A 200 body that fails to parse here leaves bNotificationHub false. onPostExecute
			// then reports it as the notification hub error, not as the json error.
			if(result.getStatusCode() == 200) {
				try {
					// JSON解析
					JSONObject json = new JSONObject(strResult);
					accessToken = json.optString("access_token", "");
					// トークン発行通知
					RegionEndpointUrlManager mngN = RegionEndpointUrlManager.getInstance();
					String regionSCloudUrl = mngN.getRegionSCloudUrl();
					// The hub receives the token using the sCloud URL currently cached by the
					// manager, and only a true return marks success.
					if (mngN.postNotificationHub(regionSCloudUrl, accessToken)) {
						// 通知成功
						bNotificationHub = true;
					}
				} catch (JSONException e) {}
			}
		}
		return result;
	}

	// 通信結果(成功、失敗)を通知
	@Override
	protected void onPostExecute(UrlConnectionCtl.Result result) {
		// Null means another task held the flag, so nothing is broadcast and the flag is left for
		// that task to clear.
		if (result == null) {
			return;
		}
		
			// ブロードキャストのインスタンス生成
			LocalBroadcastManager mLocBroadcastManager = LocalBroadcastManager.getInstance(m_context);

			String strResult = result.getJsonData();
			String mess = "";

			SCloudError error = null;

			// ステータスコードで処理を分岐
			switch (result.getStatusCode()) {
			case 200:
				// アクセストークンの保管
				try {
					// The body is parsed a second time to build the full token record. Without a
					// successful hub call the token is neither stored nor broadcast.
					if (bNotificationHub) {
						// JSON解析
						JSONObject json = new JSONObject(strResult);
						String token = json.optString("access_token", "");
						String type =  json.optString("token_type", "");
						// When a field is absent, expires_in defaults to 0 and the other fields
						// default to an empty string.
						int time = json.optInt("expires_in", 0);
						String refresh = json.optString("refresh_token", "");
						String scope = json.optString("scope", "");
	
						// セットするためのインスタンスをセット
						RegionEndpointUrlManager mngG = RegionEndpointUrlManager.getInstance();
						// regionのsCloud API URLを取得
						String regionSCloudUrl = mngG.getRegionSCloudUrl();
						// regionの認証API URLを取得
						String regionAuthorizationUrl = mngG.getRegionAuthorizationUrl();
						// regionの通知REST API URLを取得
						String regionNotificationUrl = mngG.getRegionNotificationUrl();
						// The record combines the token fields with the three region URLs as they
						// are cached at this moment.
						AccessTokenInfo accessTokenInfo = new AccessTokenInfo(token, type, time, refresh, scope, regionSCloudUrl, regionAuthorizationUrl, regionNotificationUrl);
						// アクセストークンを設定
						AccessTokenManager.getInstance().setAccessTokenInfo(accessTokenInfo);
	
						// 成功のブロードキャストメッセージ送出
						Intent msg_success = new Intent(
								"com.belnonex.pfu.scloud.notify.RefreshingAccessTokenSuccess.msg");
						msg_success.putExtra(
								"com.belnonex.pfu.scloud.notify.RefreshingAccessTokenSuccess.data",
								accessTokenInfo);
						mLocBroadcastManager.sendBroadcast(msg_success);
					} else {
						// 通知ハブエラー
						error = new SCloudError(131075, "post notification hub error");
	
						// 失敗のブロードキャストメッセージ送出
						Intent msg_902 = new Intent("com.belnonex.pfu.scloud.notify.RefreshingAccessTokenFailure.msg");
						msg_902.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
						mLocBroadcastManager.sendBroadcast(msg_902);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					error = new SCloudError(131073, "json error");
					// 失敗のブロードキャストメッセージ送出
					Intent msg_req = new Intent("com.belnonex.pfu.scloud.notify.RefreshingAccessTokenFailure.msg");
					msg_req.putExtra(
							"com.belnonex.pfu.scloud.notify.Error.data",
							error);
					mLocBroadcastManager.sendBroadcast(msg_req);
				}
				break;
			case 400: // リクエストエラー
				try {
					// The 400 body is parsed for its error and error_description fields, which
					// convert400ErrorCode maps to an SCloud code. A body that cannot be parsed is
					// reported as the json error instead.
					JSONObject json = new JSONObject(strResult);
					String errorProperty = json.optString("error", "");
					mess = json.optString("error_description", "");
					int iErrorCode = SCloudError.convert400ErrorCode(errorProperty, mess);
					error = new SCloudError(iErrorCode, mess);
	
					// 失敗のブロードキャストメッセージ送出
					Intent msg_req = new Intent("com.belnonex.pfu.scloud.notify.RefreshingAccessTokenFailure.msg");
					msg_req.putExtra(
							"com.belnonex.pfu.scloud.notify.Error.data",
							error);
					mLocBroadcastManager.sendBroadcast(msg_req);
				} catch (JSONException e) {
					e.printStackTrace();
					error = new SCloudError(131073, "json error");
					// 失敗のブロードキャストメッセージ送出
					Intent msg_req = new Intent("com.belnonex.pfu.scloud.notify.RefreshingAccessTokenFailure.msg");
					msg_req.putExtra(
							"com.belnonex.pfu.scloud.notify.Error.data",
							error);
					mLocBroadcastManager.sendBroadcast(msg_req);
				}
				break;
			case 401: // 認証エラー
				// Unlike the 400 case, the 401 details come from the Result's own accessors rather
				// than from parsing strResult.
				String sError = result.getUnauthorizedError();
				mess = result.getUnauthorizedErrorDescription();
				int iErrorCode = SCloudError.convert401ErrorCode(sError, mess);
				error = new SCloudError(iErrorCode, mess);
				Intent msg_401 = new Intent("com.belnonex.pfu.scloud.notify.RefreshingAccessTokenFailure.msg");
				msg_401.putExtra(
						"com.belnonex.pfu.scloud.notify.Error.data",
						error);
				mLocBroadcastManager.sendBroadcast(msg_401);

				break;
			case 407: // プロキシ認証エラー発生
				error = new SCloudError(66567, "proxy authentication required");
	
				// 失敗のブロードキャストメッセージ送出
				Intent msg_407 = new Intent("com.belnonex.pfu.scloud.notify.RefreshingAccessTokenFailure.msg");
				msg_407.putExtra(
						"com.belnonex.pfu.scloud.notify.Error.data",
						error);
				mLocBroadcastManager.sendBroadcast(msg_407);
	
				break;
			case 500: // regionのサーバーエラー
				error = new SCloudError(66816, "internal server error");
	
				// 失敗のブロードキャストメッセージ送出
				Intent msg_500 = new Intent("com.belnonex.pfu.scloud.notify.RefreshingAccessTokenFailure.msg");
				msg_500.putExtra(
						"com.belnonex.pfu.scloud.notify.Error.data",
						error);
				mLocBroadcastManager.sendBroadcast(msg_500);
	
				break;
			case 502:
				error = new SCloudError(66818, "bad gateway error");
	
				// 失敗のブロードキャストメッセージ送出
				Intent msg_502 = new Intent("com.belnonex.pfu.scloud.notify.RefreshingAccessTokenFailure.msg");
				msg_502.putExtra(
						"com.belnonex.pfu.scloud.notify.Error.data",
						error);
				mLocBroadcastManager.sendBroadcast(msg_502);
	
				break;
			case 503:
				error = new SCloudError(66819, "service unavailable error");
	
				// 失敗のブロードキャストメッセージ送出
				Intent msg_503 = new Intent("com.belnonex.pfu.scloud.notify.RefreshingAccessTokenFailure.msg");
				msg_503.putExtra(
						"com.belnonex.pfu.scloud.notify.Error.data",
						error);
				mLocBroadcastManager.sendBroadcast(msg_503);
	
				break;
			case 504:
				error = new SCloudError(66820, "gateway timeout error");
	
				// 失敗のブロードキャストメッセージ送出
				Intent msg_504 = new Intent("com.belnonex.pfu.scloud.notify.RefreshingAccessTokenFailure.msg");
				msg_504.putExtra(
						"com.belnonex.pfu.scloud.notify.Error.data",
						error);
				mLocBroadcastManager.sendBroadcast(msg_504);
	
				break;
			case 900: // ネットワークエラー
				error = new SCloudError(196609, "network error");
	
				// 失敗のブロードキャストメッセージ送出
				Intent msg_900 = new Intent("com.belnonex.pfu.scloud.notify.RefreshingAccessTokenFailure.msg");
				msg_900.putExtra(
						"com.belnonex.pfu.scloud.notify.Error.data",
						error);
				mLocBroadcastManager.sendBroadcast(msg_900);
	
				break;
			case 901: // タイムアウトエラー
				error = new SCloudError(196610, "timeout error");
	
				// 失敗のブロードキャストメッセージ送出
				Intent msg_901 = new Intent("com.belnonex.pfu.scloud.notify.RefreshingAccessTokenFailure.msg");
				msg_901.putExtra(
						"com.belnonex.pfu.scloud.notify.Error.data",
						error);
				mLocBroadcastManager.sendBroadcast(msg_901);
	
				break;
			case 903:
				// 903 is set locally when getRegion fails with any status other than 400.
				error = new SCloudError(131074, "get region error");
	
				// 失敗のブロードキャストメッセージ送出
				Intent msg_903 = new Intent("com.belnonex.pfu.scloud.notify.RefreshingAccessTokenFailure.msg");
				msg_903.putExtra("com.belnonex.pfu.scloud.notify.Error.data",
						error);
				mLocBroadcastManager.sendBroadcast(msg_903);
	
				break;
			case 904: // ロケールエラー
				// 904 is set locally when the region lookup returns 400. That lookup's URL
				// contains the stored locale.
				error = new SCloudError(131076, "locale error");
	
				// 失敗のブロードキャストメッセージ送出
				Intent msg_904 = new Intent("com.belnonex.pfu.scloud.notify.RefreshingAccessTokenFailure.msg");
				msg_904.putExtra(
						"com.belnonex.pfu.scloud.notify.Error.data",
						error);
				mLocBroadcastManager.sendBroadcast(msg_904);
	
				break;
			default: // 不明
				error = new SCloudError(262145, "undefined");
				// 失敗のブロードキャストメッセージ送出
				Intent msg_9999 = new Intent("com.belnonex.pfu.scloud.notify.RefreshingAccessTokenFailure.msg");
				msg_9999.putExtra(
						"com.belnonex.pfu.scloud.notify.Error.data",
						error);
				mLocBroadcastManager.sendBroadcast(msg_9999);
	
				break;
			}
			// 未実行状態にする
			m_bPosting = false;
	}
}
