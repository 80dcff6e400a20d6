package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches camera settings with one GET and reports the outcome as a local broadcast, either a
 * CameraSettings on success or an SCloudError on failure. Only one instance runs at a time across
 * the whole app, because the running flag is static.
 */
class GetCameraSettingsAsyncTask extends AsyncTask<String, Object, UrlConnectionCtl.Result> {
	//多重処理を防ぐ、実行中フラグ
	private static boolean m_bGetting = false;
	/**
	 * Static and overwritten by every constructor, so onPostExecute uses the context of the most
	 * recently created task.
	 */
	private static Context m_context;
	private int nRefreshToken=0;


	public GetCameraSettingsAsyncTask(Context context){
		m_context = context;
	}

	@Override
	protected UrlConnectionCtl.Result doInBackground(String...params){
		if(!m_bGetting){
			m_bGetting = true;
		}
		else{
			// Another task already holds the flag. The null result makes onPostExecute broadcast
			// nothing and leave the flag alone, since it belongs to the running task.
			return null;
		}

		UrlConnectionCtl.Result result;
		UrlConnectionCtl urlConnectionCtl = UrlConnectionCtl.getInstance();

		//SCloudとの接続テスト
		if(!urlConnectionCtl.proxyAuthenticatorTest()){
			// A failed connection test is reported as 407 without calling the endpoint, so it ends
			// up as the proxy authentication error.
			result = new UrlConnectionCtl.Result();
			result.setStatusCode(407);
			return result;
		}

		// params[0] is the full request URL, so at least one parameter is required.
		result = urlConnectionCtl.doGet(params[0]);

		// 0: トークン更新成功のため再取得、1: トークン更新失敗
		nRefreshToken = AccessTokenManager.refreshToken(urlConnectionCtl,result);
		// 0 means the token was refreshed. The same request is repeated, and its result replaces
		// the first one whatever its status.
		if(nRefreshToken == 0){
			result = urlConnectionCtl.doGet(params[0]);
		}
		else if(nRefreshToken == 1){
			// A refresh failure overrides the first status with 902, which onPostExecute reports
			// as 131075. Any other return value keeps the first response as it is.
			result.setStatusCode(902);
		}
		return result;
	}

	@Override
	protected void onPostExecute(UrlConnectionCtl.Result result){
		if(result!=null){
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(m_context);
			// Codes 900 to 902 are not HTTP statuses. Every failure is sent on the same Failure
			// action with its SCloudError under the shared Error.data key.
			switch (result.getStatusCode()) {
				case 200:
					try {
						CameraSettings cameraSettings = new CameraSettings();
						String json = result.getJsonData();

						JSONObject jsonobject = new JSONObject(json);
						// A missing use_camera means false, and a missing upload_only_wifi means
						// true.
						boolean bUseCamera = jsonobject.optBoolean("use_camera", false);
						boolean bUploadOnlyWifi = jsonobject.optBoolean("upload_only_wifi", true);
						cameraSettings.setUseCamera(bUseCamera);
						cameraSettings.setUploadOnlyWifi(bUploadOnlyWifi);

						// Send a custom event to the Local Broadcast Manager.
						Intent intent = new Intent("com.belnonex.pfu.scloud.notify.GetCameraSettingsSuccess.msg");
						// Add the cameraSettings to the intent.
						intent.putExtra("com.belnonex.pfu.scloud.notify.GetCameraSettingsSuccess.data", cameraSettings);
						localBroadcastManager.sendBroadcast(intent);
					} catch (JSONException e) {
						e.printStackTrace();
						// Any body that cannot be parsed becomes 131073 and is reported as a
						// failure, not a success.
						SCloudError sCloudError = new SCloudError(131073, "json error");
						// Send a custom event to the Local Broadcast Manager.
						Intent intent = new Intent("com.belnonex.pfu.scloud.notify.GetCameraSettingsFailure.msg");

						// Add the sCloudError to the intent.
						intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
						localBroadcastManager.sendBroadcast(intent);
					}
					break;
				case 401:
					String errorCode = result.getUnauthorizedError();
					String errorDescription = result.getUnauthorizedErrorDescription();
					// Unlike the other cases, the error number here comes from the server's own
					// 401 fields. The description is passed on unchanged.
					int error = SCloudError.convert401ErrorCode(errorCode, errorDescription);
					// sCloudError and intent are declared here and reused by the later cases. They
					// are in scope there, so removing this case breaks the ones below it.
					SCloudError sCloudError = new SCloudError(error, errorDescription);
					// Send a custom event to the Local Broadcast Manager.
					Intent intent = new Intent("com.belnonex.pfu.scloud.notify.GetCameraSettingsFailure.msg");
					// Add the sCloudError to the intent.
					intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
					localBroadcastManager.sendBroadcast(intent);
					break;
				case 404:
					sCloudError = new SCloudError(66564, "get camera settings not found");
					// Send a custom event to the Local Broadcast Manager.
					intent = new Intent("com.belnonex.pfu.scloud.notify.GetCameraSettingsFailure.msg");
					// Add the sCloudError to the intent.
					intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
					localBroadcastManager.sendBroadcast(intent);
					break;
				case 407:
					sCloudError = new SCloudError(66567, "proxy authentication required");
					// Send a custom event to the Local Broadcast Manager.
					intent = new Intent("com.belnonex.pfu.scloud.notify.GetCameraSettingsFailure.msg");
					// Add the sCloudError to the intent.
					intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
					localBroadcastManager.sendBroadcast(intent);
					break;
				case 500:
					sCloudError = new SCloudError(66816, "internal server error");
					// Send a custom event to the Local Broadcast Manager.
					intent = new Intent("com.belnonex.pfu.scloud.notify.GetCameraSettingsFailure.msg");
					// Add the sCloudError to the intent.
					intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
					localBroadcastManager.sendBroadcast(intent);
					break;
				case 502:
					sCloudError = new SCloudError(66818, "bad gateway error");
					// Send a custom event to the Local Broadcast Manager.
					intent = new Intent("com.belnonex.pfu.scloud.notify.GetCameraSettingsFailure.msg");
					// Add the sCloudError to the intent.
					intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
					localBroadcastManager.sendBroadcast(intent);
					break;
				case 503:
					sCloudError = new SCloudError(66819, "service unavailable error");
					// Send a custom event to the Local Broadcast Manager.
					intent = new Intent("com.belnonex.pfu.scloud.notify.GetCameraSettingsFailure.msg");
					// Add the sCloudError to the intent.
					intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
					localBroadcastManager.sendBroadcast(intent);
					break;
				case 504:
					sCloudError = new SCloudError(66820, "gateway timeout error");
					// Send a custom event to the Local Broadcast Manager.
					intent = new Intent("com.belnonex.pfu.scloud.notify.GetCameraSettingsFailure.msg");
					// Add the sCloudError to the intent.
					intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
					localBroadcastManager.sendBroadcast(intent);
					break;
				case 900:
					sCloudError = new SCloudError(196609, "network error");
					intent = new Intent("com.belnonex.pfu.scloud.notify.GetCameraSettingsFailure.msg");
					intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
					localBroadcastManager.sendBroadcast(intent);
					break;
				case 901:
					sCloudError = new SCloudError(196610, "timeout error");
					intent = new Intent("com.belnonex.pfu.scloud.notify.GetCameraSettingsFailure.msg");
					intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
					localBroadcastManager.sendBroadcast(intent);
					break;
				case 902:
					sCloudError = new SCloudError(131075, "post notification hub error");
					intent = new Intent("com.belnonex.pfu.scloud.notify.GetCameraSettingsFailure.msg");
					intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
					localBroadcastManager.sendBroadcast(intent);
					break;
				// Every other status ends up here, including 2xx codes other than 200.
				default:
					sCloudError = new SCloudError(262145, "undefined");
					// Send a custom event to the Local Broadcast Manager.
					intent = new Intent("com.belnonex.pfu.scloud.notify.GetCameraSettingsFailure.msg");
					// Add the sCloudError to the intent.
					intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
					localBroadcastManager.sendBroadcast(intent);
			}
			// Cleared after whichever case ran, so the next task can proceed.
			m_bGetting = false;
		}
	}

}
