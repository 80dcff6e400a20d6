/*
 * Fetches the list of scanners and whether each is available, using a PUT request through
 * UrlConnectionCtl.doPut on a background thread, then broadcasts the outcome locally.
 * doInBackground checks proxy authentication, sends the request, and lets AccessTokenManager
 * decide whether to resend it once or mark the result with 902. onPostExecute turns the HTTP or
 * pseudo status into either a success intent carrying AvailableDeviceInfo objects or a failure
 * intent carrying an SCloudError. A static busy flag, shared by every instance, is set in
 * doInBackground and cleared at the end of onPostExecute, so only one request runs at a time.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 利用可能デバイス一覧取得タスク.
 * 
 */
class GetAvailableDeviceListAsyncTask extends AsyncTask<String,Object,UrlConnectionCtl.Result>{

	/** コンテキスト */
	private static Context m_context;
	/** 処理中か否かを表すフラグ */
	private static boolean m_bPutting;
	/** refreshToken実行結果 */
	private int nRefreshToken = 0;

	/**
	 * コンストラクタ.
	 * @param context コンテキスト
	 */
	GetAvailableDeviceListAsyncTask (Context context){
		// The context is kept in a static field shared by all instances, so onPostExecute uses the
		// context of whichever task was constructed most recently.
		m_context = context;
	}

	/**
	 * バックグラウンド処理を行う.
	 * @param params [0]:URL [1]:パラメータ
	 * @return 処理結果
	 */
	@Override
	protected UrlConnectionCtl.Result doInBackground(String... params) {
		// If another instance has already set the shared flag, this task returns null and its
		// onPostExecute sends nothing, so the caller gets no broadcast for this request.
		if(!m_bPutting){
			m_bPutting = true;
			UrlConnectionCtl urlCtl = UrlConnectionCtl.getInstance();
			//プロキシ認証確認
			if (urlCtl.proxyAuthenticatorTest() == false) {
				// A failed proxy check skips the network call and the token refresh and reports
				// 407, which onPostExecute maps to the proxy-authentication error.
				UrlConnectionCtl.Result result = new UrlConnectionCtl.Result();
				result.setStatusCode(407);
				return result;
			}
			// params[0] is the URL and params[1] the request body; fewer than two params throws
			// ArrayIndexOutOfBoundsException.
			UrlConnectionCtl.Result result = urlCtl.doPut(params[0], params[1]);
			
			// 0:再実行 1:エラー
			nRefreshToken = AccessTokenManager.refreshToken(urlCtl, result);
			// A return of 0 sends the same PUT once more, and the second result replaces the
			// first. A return of 1 overwrites the status with 902, which the 902 branch reports.
			// Any other value returns the first result unchanged.
			if (nRefreshToken == 0){
				result = urlCtl.doPut(params[0], params[1]);
			} else if (nRefreshToken == 1){
				result.setStatusCode(902);
			}
			
			return result;
		} else {
			return null;
		}


	}

	/**
	 * バックグラウンド処理後の後始末を行う.
	 * @param result  処理結果
	 */
	@Override
	protected void onPostExecute(UrlConnectionCtl.Result result) {
		// Null comes only from a task that found the busy flag set, and returning here leaves the
		// flag for the task that owns it to clear.
		if (result == null){
			return;
		}

		//ブロードキャストを送信する
		LocalBroadcastManager localBroadCast = LocalBroadcastManager.getInstance(m_context);

		// Besides HTTP codes, the switch handles 900, 901 and 902, and any unlisted status falls
		// to the default branch. Every non-success branch sends the same failure action with an
		// SCloudError under the Error.data extra, and the branches differ only in code and
		// message.
		int nHttpStatus = result.getStatusCode();
		switch (nHttpStatus){
		case 200:
			//200 の場合
			ArrayList<AvailableDeviceInfo> deviceList = new ArrayList<AvailableDeviceInfo>();
			try {
				String strResponse = result.getJsonData();
				// A body that is not valid JSON, or one with no devices array, throws
				// JSONException and is reported as a json error failure instead of a success.
				JSONObject jsonResponse = new JSONObject(strResponse);
				//{
				//    "devices": [
				//        {
				//            "scanner_mac": "...",
				//            "isavailable": "True/False"
				//        },...
				//    ]
				//}
				JSONArray jsonDeviceArray = jsonResponse.getJSONArray("devices");

				for (int cnt =0; cnt < jsonDeviceArray.length(); cnt++){
					JSONObject jsonDevice = (JSONObject) jsonDeviceArray.opt(cnt);
					String scannerMac = jsonDevice.optString("scanner_mac","");
					// Each entry becomes one AvailableDeviceInfo, in response order. A missing
					// scanner_mac becomes an empty string. isavailable is true only when its text
					// equals "True" ignoring case, so "TRUE" gives true and a missing field gives
					// false.
					boolean isavailable = jsonDevice.optString("isavailable","").equalsIgnoreCase("True");
					AvailableDeviceInfo device = new AvailableDeviceInfo(scannerMac,isavailable);
					deviceList.add(device);
				}
				// The success intent carries the whole list, which is empty when the devices array
				// is empty.
				Intent broadcastIntent = new Intent("com.belnonex.pfu.scloud.notify.GetAvailableDeviceListSuccess.msg");
				broadcastIntent.putExtra("com.belnonex.pfu.scloud.notify.GetAvailableDeviceListSuccess.data", deviceList);
				localBroadCast.sendBroadcast(broadcastIntent);
			}catch (JSONException e){
				e.printStackTrace();
				//JSON異常の場合、エラー通知する
				SCloudError error = new SCloudError(131073,
						"json error");
				Intent broadcastIntent = new Intent("com.belnonex.pfu.scloud.notify.GetAvailableDeviceListFailure.msg");
				broadcastIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",error);
				localBroadCast.sendBroadcast(broadcastIntent);
			}
			break;
		// error and broadcastIntent are declared in this case and share the switch block's scope,
		// so later cases assign them without declaring them; moving or deleting this case breaks
		// compilation.
		case 400: // Bad Request
			SCloudError error = new SCloudError(66560,
					"get available device bad request error");
			Intent broadcastIntent = new Intent("com.belnonex.pfu.scloud.notify.GetAvailableDeviceListFailure.msg");
			broadcastIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",error);
			localBroadCast.sendBroadcast(broadcastIntent);
			break;
		case 401: // Unauthorized
			String errmsg = result.getUnauthorizedError();
			String errdesc = result.getUnauthorizedErrorDescription();
			// The error code is derived from the server's error and description by
			// convert401ErrorCode, and the description itself becomes the message.
			int nError = SCloudError.convert401ErrorCode(errmsg, errdesc);
			error = new SCloudError(nError, errdesc);
			broadcastIntent = new Intent("com.belnonex.pfu.scloud.notify.GetAvailableDeviceListFailure.msg");
			broadcastIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",error);
			localBroadCast.sendBroadcast(broadcastIntent);
			break;
			
		case 500: // Internal Server Error
			error = new SCloudError(66816,
					"internal server error");
			broadcastIntent = new Intent("com.belnonex.pfu.scloud.notify.GetAvailableDeviceListFailure.msg");
			broadcastIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",error);
			localBroadCast.sendBroadcast(broadcastIntent);
			break;

		case 502: // Bad Gateway
			error = new SCloudError(66818,
					"bad gateway error");
			broadcastIntent = new Intent("com.belnonex.pfu.scloud.notify.GetAvailableDeviceListFailure.msg");
			broadcastIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",error);
			localBroadCast.sendBroadcast(broadcastIntent);
			break;

		case 503: // Service Unavailable
			error = new SCloudError(66819,
					"service unavailable error");
			broadcastIntent = new Intent("com.belnonex.pfu.scloud.notify.GetAvailableDeviceListFailure.msg");
			broadcastIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",error);
			localBroadCast.sendBroadcast(broadcastIntent);
			break;

		case 504: // Gateway Timeout
			error = new SCloudError(66820,
					"gateway timeout error");
			broadcastIntent = new Intent("com.belnonex.pfu.scloud.notify.GetAvailableDeviceListFailure.msg");
			broadcastIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",error);
			localBroadCast.sendBroadcast(broadcastIntent);
			break;
			
		case 407: // Proxy Authentication Required
			error = new SCloudError(66567,
					"proxy authentication required");
			broadcastIntent = new Intent("com.belnonex.pfu.scloud.notify.GetAvailableDeviceListFailure.msg");
			broadcastIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",error);
			localBroadCast.sendBroadcast(broadcastIntent);
			break;

		case 900: // ネットワークエラー
			error = new SCloudError(196609,
					"network error");
			broadcastIntent = new Intent("com.belnonex.pfu.scloud.notify.GetAvailableDeviceListFailure.msg");
			broadcastIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",error);
			localBroadCast.sendBroadcast(broadcastIntent);
			break;

		case 901: // タイムアウト
			error = new SCloudError(196610,
					"timeout error");
			broadcastIntent = new Intent("com.belnonex.pfu.scloud.notify.GetAvailableDeviceListFailure.msg");
			broadcastIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",error);
			localBroadCast.sendBroadcast(broadcastIntent);
			break;
			
		case 902: // トークン更新エラー
			error = new SCloudError(131075,
					"post notification hub error");
			broadcastIntent = new Intent("com.belnonex.pfu.scloud.notify.GetAvailableDeviceListFailure.msg");
			broadcastIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",error);
			localBroadCast.sendBroadcast(broadcastIntent);
			break;
			
		default:
			error = new SCloudError(262145,
					"undefined");
			broadcastIntent = new Intent("com.belnonex.pfu.scloud.notify.GetAvailableDeviceListFailure.msg");
			broadcastIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",error);
			localBroadCast.sendBroadcast(broadcastIntent);
			break;
		}
	
		// This is reached for every non-null result, success or failure, and clearing the flag
		// lets the next task instance send its request.
		m_bPutting = false;
	}

}
