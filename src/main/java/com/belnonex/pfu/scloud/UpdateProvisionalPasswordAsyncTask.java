/*
 * Sends a PUT off the main thread and broadcasts whether it succeeded. doInBackground checks proxy
 * authentication, sends the PUT with the first two params, and lets AccessTokenManager decide
 * whether to send it again. onPostExecute maps the final status code either to a success action or
 * to a failure action carrying an SCloudError. A static flag shared by all instances keeps a
 * second task of this class from sending while one is in flight. The flag is reset only after a
 * non-null result has been broadcast.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class UpdateProvisionalPasswordAsyncTask extends AsyncTask<String, Object, UrlConnectionCtl.Result> {
	/**
	 * Static, so the most recent constructor call decides which context every instance broadcasts
	 * through.
	 */
	private static Context m_context = null;
	/**
	 * Set in doInBackground and cleared at the end of onPostExecute. While it is true, any other
	 * instance of this class returns null and stays silent.
	 */
	private static boolean m_bPutting = false;
	/**
	 * Holds the value from AccessTokenManager.refreshToken: 0 means send again, 1 means report
	 * 902, and other values keep the first result unchanged.
	 */
	private int nRefreshToken = 0;
	UpdateProvisionalPasswordAsyncTask(Context a_context) {
		m_context = a_context;
	}
		
	@Override
	protected UrlConnectionCtl.Result doInBackground(String... params) {
		// A busy flag sends execution to return null below, and onPostExecute then does nothing,
		// leaving the flag for the running task to clear.
		if (!m_bPutting) {
			m_bPutting = true;
			UrlConnectionCtl urlConnection = UrlConnectionCtl.getInstance();
			// If the proxy authentication check fails, return 407.
			if (!urlConnection.proxyAuthenticatorTest()) {
				// No request is made when the proxy check fails; this locally built 407 still
				// passes through onPostExecute, which clears the flag.
				UrlConnectionCtl.Result result = new UrlConnectionCtl.Result();
				result.setStatusCode(407);
				return result;
			}
			// The first two params go straight to doPut; with fewer than two, this line throws
			// ArrayIndexOutOfBoundsException.
			UrlConnectionCtl.Result result = urlConnection.doPut(params[0], params[1]);
			// The first response is given to refreshToken, whose return value alone chooses among
			// the three branches below.
			nRefreshToken = AccessTokenManager.refreshToken(urlConnection, result);
			if (nRefreshToken == 0) {
				// When an access token has refreshed normally, retry the PUT operation.
				result = urlConnection.doPut(params[0], params[1]);
			} else if (nRefreshToken == 1) {
				// When the access token has not refreshed normally, report a post notification hub error (902).
				result.setStatusCode(902);
			}
			// Example: the first PUT returns 401 and refreshToken returns 0. A second PUT is sent,
			// and its status, say 200, is what gets broadcast. With 1 instead, 902 is broadcast
			// and the 401 is lost.
			return result;
		}
		return null;
	}

	@Override
	protected void onPostExecute(final UrlConnectionCtl.Result result) {
		if (result != null) {
			// Obtained from the static context, so it follows the latest constructor call rather
			// than this instance.
			LocalBroadcastManager manager = LocalBroadcastManager.getInstance(m_context);
			// Only 200 sends the success action, with no extra. Every other branch sends the
			// failure action with an SCloudError stored under the Error.data key.
			switch(result.getStatusCode()) {
			case 200:
			{
				Intent it = new Intent("com.belnonex.pfu.scloud.notify.UpdateProvisionalPasswordSuccess.msg");
            	manager.sendBroadcast(it);
			    break;
			}
			case 407:
			{
				SCloudError error = new SCloudError(66567, "proxy authentication required");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.UpdateProvisionalPasswordFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
				break;
			}
			case 412:
			{
				SCloudError error = new SCloudError(66578, "preconditional failed");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.UpdateProvisionalPasswordFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
				break;
			}
			case 500:
			{
				SCloudError error = new SCloudError(66816, "internal server error");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.UpdateProvisionalPasswordFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
				break;
			}
			case 400:
			{
				SCloudError error = new SCloudError(66560, "update provisional password bad request error");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.UpdateProvisionalPasswordFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
				break;
			}
			case 502:
			{
				SCloudError error = new SCloudError(66818, "bad gateway error");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.UpdateProvisionalPasswordFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
				break;
			}
			case 503:
			{
				SCloudError error = new SCloudError(66819, "service unavailable error");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.UpdateProvisionalPasswordFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
				break;
			}
			case 504:
			{
				SCloudError error = new SCloudError(66820, "gateway timeout error");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.UpdateProvisionalPasswordFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
				break;
			}
			case 401:
			{
				// Unlike the fixed codes, the 401 code comes from convert401ErrorCode applied to
				// the error and description stored in the result. The description also serves as
				// the message.
				String error = result.getUnauthorizedError();
		        String description = result.getUnauthorizedErrorDescription();
		        int sc_error_code = SCloudError.convert401ErrorCode(error, description);
		        SCloudError scerror = new SCloudError(sc_error_code, description);
		        Intent it = new Intent("com.belnonex.pfu.scloud.notify.UpdateProvisionalPasswordFailure.msg");
		        it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", scerror);
		    	manager.sendBroadcast(it);
				break;
			}
			case 406:
			{
				// This task handles 406 with its own code (66566); in the password and
				// account-setting tasks, 406 falls to the default branch.
				SCloudError scerror = new SCloudError(66566, "not acceptable");
		        Intent it = new Intent("com.belnonex.pfu.scloud.notify.UpdateProvisionalPasswordFailure.msg");
		        it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", scerror);
		    	manager.sendBroadcast(it);
			    break;
			}
			case 409:
			{
				SCloudError error = new SCloudError(66569, "conflict");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.UpdateProvisionalPasswordFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
				break;
			}
			case 410:
			{
				SCloudError error = new SCloudError(66576, "gone");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.UpdateProvisionalPasswordFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
				break;
			}
			// 900 to 902 are not HTTP statuses; 902 is set in doInBackground when refreshToken
			// returns 1.
			case 900:
			{
				SCloudError error = new SCloudError(196609, "network error");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.UpdateProvisionalPasswordFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
				break;
			}
			case 901:
			{
				SCloudError error = new SCloudError(196610, "timeout error");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.UpdateProvisionalPasswordFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
				break;
			}
			case 902:
			{
				SCloudError error = new SCloudError(131075, "post notification hub error");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.UpdateProvisionalPasswordFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
				break;
			}
			// Any status not listed, such as 404 or 418, is reported as 262145 "undefined".
			default:
			{
				SCloudError error = new SCloudError(262145, "undefined");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.UpdateProvisionalPasswordFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
			    break;
			}
			}
			// Cleared after the broadcast, for every non-null result, including 200 and the
			// locally built 407. After that, a new task of this class may send its PUT.
			m_bPutting = false;
		}
	}
	
}
