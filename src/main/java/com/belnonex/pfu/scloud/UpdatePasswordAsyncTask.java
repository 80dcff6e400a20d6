/*
 * Runs a PUT off the main thread and reports the outcome as a local broadcast. doInBackground
 * first checks proxy authentication, then sends the PUT. It lets AccessTokenManager decide whether
 * to send it once more, and returns the result. onPostExecute turns the status code into a success
 * intent or into a failure intent carrying an SCloudError. A static flag shared by all instances
 * lets only one request of this class run at a time; it is cleared only when a non-null result
 * reaches onPostExecute.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class UpdatePasswordAsyncTask extends AsyncTask<String, Object, UrlConnectionCtl.Result> {
	/**
	 * Static, so each construction replaces it; onPostExecute uses the context given to the most
	 * recent constructor of this class.
	 */
	private static Context m_context = null;
	/**
	 * Shared by all instances of this class: set in doInBackground and cleared at the end of
	 * onPostExecute. A task started while it is set returns null and broadcasts nothing.
	 */
	private static boolean m_bPutting = false;
	/**
	 * Holds AccessTokenManager.refreshToken's return value: 0 leads to a second PUT, 1 turns the
	 * result into 902, and any other value keeps the first PUT's result.
	 */
	private int nRefreshToken = 0;
	UpdatePasswordAsyncTask(Context a_context) {
		m_context = a_context;
	}
		
	@Override
	protected UrlConnectionCtl.Result doInBackground(String... params) {
		// When the flag is already set, execution falls through to return null, which
		// onPostExecute ignores without touching the flag.
		if (!m_bPutting) {
			m_bPutting = true;
			UrlConnectionCtl urlConnection = UrlConnectionCtl.getInstance();
			// If the proxy authentication check fails, return 407.
			if (!urlConnection.proxyAuthenticatorTest()) {
				// This 407 result is built locally without sending any request; it still reaches
				// onPostExecute, which clears the flag.
				UrlConnectionCtl.Result result = new UrlConnectionCtl.Result();
				result.setStatusCode(407);
				return result;
			}
			// params[0] and params[1] go to doPut unchanged; fewer than two params throws
			// ArrayIndexOutOfBoundsException here.
			UrlConnectionCtl.Result result = urlConnection.doPut(params[0], params[1]);
			// refreshToken receives the first response, and only its return value picks the next
			// step.
			nRefreshToken = AccessTokenManager.refreshToken(urlConnection, result);
			if (nRefreshToken == 0) {
				// When an access token has refreshed normally, retry the PUT operation.
				result = urlConnection.doPut(params[0], params[1]);
			} else if (nRefreshToken == 1) {
				// When the access token has not refreshed normally, report a post notification hub error (902).
				result.setStatusCode(902);
			}
			// Example: the first PUT yields 401. If refreshToken returns 0, the second PUT's
			// status (say 200) is broadcast as success. If it returns 1, the 401 becomes 902 and a
			// failure is broadcast.
			return result;
		}
		return null;
	}

	@Override
	protected void onPostExecute(final UrlConnectionCtl.Result result) {
		if (result != null) {
			// Uses the static context, that is, the one from the latest constructor call.
			LocalBroadcastManager manager = LocalBroadcastManager.getInstance(m_context);
			// Only 200 counts as success, and its intent carries no extra; every other code sends
			// the failure action with an SCloudError under the Error.data key.
			switch(result.getStatusCode()) {
			case 200:
			{
				Intent it = new Intent("com.belnonex.pfu.scloud.notify.UpdatePasswordSuccess.msg");
            	manager.sendBroadcast(it);
			    break;
			}
			case 407:
			{
				SCloudError error = new SCloudError(66567, "proxy authentication required");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.UpdatePasswordFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
				break;
			}
			case 412:
			{
				SCloudError error = new SCloudError(66578, "preconditional failed");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.UpdatePasswordFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
				break;
			}
			case 500:
			{
				SCloudError error = new SCloudError(66816, "internal server error");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.UpdatePasswordFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
				break;
			}
			case 400:
			{
				SCloudError error = new SCloudError(66560, "update password bad request error");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.UpdatePasswordFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
				break;
			}
			case 502:
			{
				SCloudError error = new SCloudError(66818, "bad gateway error");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.UpdatePasswordFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
				break;
			}
			case 503:
			{
				SCloudError error = new SCloudError(66819, "service unavailable error");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.UpdatePasswordFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
				break;
			}
			case 504:
			{
				SCloudError error = new SCloudError(66820, "gateway timeout error");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.UpdatePasswordFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
				break;
			}
			case 401:
			{
				// 401 is the only case whose error code is not fixed: convert401ErrorCode derives
				// it from the error and description stored in the result. The description also
				// becomes the message.
				String error = result.getUnauthorizedError();
		        String description = result.getUnauthorizedErrorDescription();
		        int sc_error_code = SCloudError.convert401ErrorCode(error, description);
		        SCloudError scerror = new SCloudError(sc_error_code, description);
		        Intent it = new Intent("com.belnonex.pfu.scloud.notify.UpdatePasswordFailure.msg");
		        it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", scerror);
		    	manager.sendBroadcast(it);
				break;
			}
			case 409:
			{
				SCloudError error = new SCloudError(66569, "conflict");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.UpdatePasswordFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
				break;
			}
			case 410:
			{
				SCloudError error = new SCloudError(66576, "gone");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.UpdatePasswordFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
				break;
			}
			// 900, 901 and 902 lie outside the HTTP range; doInBackground sets 902 itself when
			// refreshToken returns 1.
			case 900:
			{
				SCloudError error = new SCloudError(196609, "network error");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.UpdatePasswordFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
				break;
			}
			case 901:
			{
				SCloudError error = new SCloudError(196610, "timeout error");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.UpdatePasswordFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
				break;
			}
			case 902:
			{
				SCloudError error = new SCloudError(131075, "post notification hub error");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.UpdatePasswordFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
				break;
			}
			// Any code not listed above, for example 404 or 406, is reported as 262145
			// "undefined".
			default:
			{
				SCloudError error = new SCloudError(262145, "undefined");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.UpdatePasswordFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
			    break;
			}
			}
			// Runs for every non-null result after its broadcast, so the next task of this class
			// can send its PUT.
			m_bPutting = false;
		}
	}
	
}
