/*
 * Sends a JSON POST on a background thread through UrlConnectionCtl and reports the outcome as a
 * local broadcast. doInBackground checks proxy authentication, posts, and then lets
 * AccessTokenManager decide whether to retry once after a token refresh or to mark the result as
 * status 902. onPostExecute turns the final status into the success action or a failure action
 * carrying an SCloudError. A static flag shared by all instances keeps a second task from posting
 * until the first one's result has been broadcast.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;

import javax.net.ssl.HttpsURLConnection;

class SetImageProcessingSettingAsyncTask extends AsyncTask<Object, Object, UrlConnectionCtl.Result> {
	/**
	 * Set in doInBackground and cleared only in onPostExecute for a non-null result; a task
	 * started while it is true returns null and stays silent.
	 */
	private static boolean m_bPosting = false;
	/**
	 * Static: each constructor call replaces the context that every instance broadcasts through.
	 */
	private static Context m_context = null;

	/**
	 * A value of 0 from refreshToken means retry, 1 means report 902, and any other value keeps
	 * the first result.
	 */
	private int nRefreshToken = 0;

	public SetImageProcessingSettingAsyncTask(Context context) {
		super();
		m_context = context;
	}

	@Override
	protected UrlConnectionCtl.Result doInBackground(Object... params) {
		if (m_bPosting == false) {
			m_bPosting = true;
			UrlConnectionCtl urlCtl = UrlConnectionCtl.getInstance();
			// Fails fast with a synthetic 407 when the proxy check fails, so no POST is attempted.
			if (!urlCtl.proxyAuthenticatorTest()) {
				UrlConnectionCtl.Result result = new UrlConnectionCtl.Result();
				result.setStatusCode(407);
				return result;
			}
			// params[0] must be a String and params[1] a JSONObject, or the casts throw
			// ClassCastException.
			UrlConnectionCtl.Result result = urlCtl.doPost((String) params[0], (JSONObject) params[1]);

			nRefreshToken = AccessTokenManager.refreshToken(urlCtl, result);
			// The retry's result is returned without another refresh check, so a second 401 goes
			// to the 401 branch.
			if (nRefreshToken == 0) {
				// token refreshed, retry the request.
				result = urlCtl.doPost((String) params[0], (JSONObject) params[1]);
			} else if (nRefreshToken == 1) {
				// report as post notification hub error.
				result.setStatusCode(902);
			}
			return result;
		}

		return null;
	}

	@Override
	protected void onPostExecute(UrlConnectionCtl.Result result) {
		if (result != null) {
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(m_context);
			SCloudError error;
			Intent intent;

			// Only 200 is success here; 201 falls to the default undefined error.
			switch (result.getStatusCode()) {
			case HttpsURLConnection.HTTP_OK:
				intent = new Intent("com.belnonex.pfu.scloud.notify.SetImageProcessingSettingSuccess.msg");
				localBroadcastManager.sendBroadcast(intent);
				break;
			// The error code is derived from the 401 response by SCloudError.convert401ErrorCode,
			// and the server's description becomes the message.
			case HttpsURLConnection.HTTP_UNAUTHORIZED:
				String errorMsg = result.getUnauthorizedError();
				String description = result.getUnauthorizedErrorDescription();

				int errorCode = SCloudError.convert401ErrorCode(errorMsg, description);
				error = new SCloudError(errorCode, description);
				intent = new Intent("com.belnonex.pfu.scloud.notify.SetImageProcessingSettingFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(intent);
				break;
			case HttpsURLConnection.HTTP_BAD_REQUEST:
				error = new SCloudError(66560, "set image processing setting bad request error");
				intent = new Intent("com.belnonex.pfu.scloud.notify.SetImageProcessingSettingFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(intent);
				break;
			case HttpsURLConnection.HTTP_FORBIDDEN:
				error = new SCloudError(66563, "forbidden");
				intent = new Intent("com.belnonex.pfu.scloud.notify.SetImageProcessingSettingFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(intent);
				break;
			case HttpsURLConnection.HTTP_BAD_GATEWAY:
				error = new SCloudError(66818, "bad gateway error");
				intent = new Intent("com.belnonex.pfu.scloud.notify.SetImageProcessingSettingFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(intent);
				break;
			case HttpsURLConnection.HTTP_INTERNAL_ERROR:
				error = new SCloudError(66816, "internal server error");
				intent = new Intent("com.belnonex.pfu.scloud.notify.SetImageProcessingSettingFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(intent);
				break;
			case HttpsURLConnection.HTTP_UNAVAILABLE:
				error = new SCloudError(66819, "service unavailable error");
				intent = new Intent("com.belnonex.pfu.scloud.notify.SetImageProcessingSettingFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(intent);
				break;
			case HttpsURLConnection.HTTP_GATEWAY_TIMEOUT:
				error = new SCloudError(66820, "gateway timeout error");
				intent = new Intent("com.belnonex.pfu.scloud.notify.SetImageProcessingSettingFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(intent);
				break;
			// 900, 901 and 902 are codes this program stores in Result rather than HTTP statuses;
			// 902 is set in doInBackground when refreshToken returns 1.
			case 900:
				error = new SCloudError(196609, "network error");
				intent = new Intent("com.belnonex.pfu.scloud.notify.SetImageProcessingSettingFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(intent);
				break;
			case 406:
				error = new SCloudError(66566, "not acceptable");
				intent = new Intent("com.belnonex.pfu.scloud.notify.SetImageProcessingSettingFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(intent);
				break;
			// Reached both from the proxy check in doInBackground and from a 407 returned by the
			// server.
			case 407:
				error = new SCloudError(66567, "proxy authentication required");
				intent = new Intent("com.belnonex.pfu.scloud.notify.SetImageProcessingSettingFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(intent);
				break;
			case 510:
				error = new SCloudError(66832, "external service unavailable error");
				intent = new Intent("com.belnonex.pfu.scloud.notify.SetImageProcessingSettingFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(intent);
				break;
			case 901:
				error = new SCloudError(196610, "timeout error");
				intent = new Intent("com.belnonex.pfu.scloud.notify.SetImageProcessingSettingFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(intent);
				break;
			case 902:
				error = new SCloudError(131075, "post notification hub error");
				intent = new Intent("com.belnonex.pfu.scloud.notify.SetImageProcessingSettingFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(intent);
				break;
			// Any status not matched above, such as 201 or 409, ends here.
			default:
				error = new SCloudError(262145, "undefined");
				intent = new Intent("com.belnonex.pfu.scloud.notify.SetImageProcessingSettingFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(intent);
				break;
			}
			// Cleared after the broadcast so the next task may post; a skipped task never reaches
			// this line.
			m_bPosting = false;
		}
	}
}
