/*
 * Sends a PUT on a background thread and publishes the outcome through LocalBroadcastManager.
 * doInBackground tests proxy authentication, sends the PUT, then lets AccessTokenManager decide
 * whether to repeat it or turn the result into 902. onPostExecute converts the status into a
 * success intent or a failure intent with an SCloudError. A static busy flag shared by all
 * instances lets one request of this class run at a time and is cleared once a non-null result has
 * been handled.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class UpdateUseScanSnapCloudAsyncTask extends AsyncTask<String, Object, UrlConnectionCtl.Result> {
	/**
	 * Static and overwritten by each constructor, so broadcasts go through the context passed most
	 * recently.
	 */
	private static Context m_context = null;
	/**
	 * True from the start of doInBackground until the end of onPostExecute; any instance started
	 * meanwhile returns null and sends nothing.
	 */
	private static boolean m_bPutting = false;
	/**
	 * Stores refreshToken's return value: 0 repeats the PUT, 1 sets 902, and any other value keeps
	 * the first result.
	 */
	private int nRefreshToken = 0;

	UpdateUseScanSnapCloudAsyncTask(Context a_context) {
		m_context = a_context;
	}
		
	@Override
	protected UrlConnectionCtl.Result doInBackground(String... params) {
		if (!m_bPutting) {
			m_bPutting = true;
			UrlConnectionCtl urlConnection = UrlConnectionCtl.getInstance();
			// If the proxy authentication check fails, return 407.
			if (!urlConnection.proxyAuthenticatorTest()) {
				UrlConnectionCtl.Result result = new UrlConnectionCtl.Result();
				result.setStatusCode(407);
				return result;
			}
			// Needs at least two params, which go to doPut unchanged; fewer throws
			// ArrayIndexOutOfBoundsException.
			UrlConnectionCtl.Result result = urlConnection.doPut(params[0], params[1]);
			nRefreshToken = AccessTokenManager.refreshToken(urlConnection, result);
			if (nRefreshToken == 0) {
				// When an access token has refreshed normally, retry the PUT operation.
				result = urlConnection.doPut(params[0], params[1]);
			} else if (nRefreshToken == 1) {
				// When the access token has not refreshed normally, report a post notification hub error (902).
				result.setStatusCode(902);
			}
			// Example: the first PUT gets 401 and refreshToken returns 0, so the repeated PUT's
			// status, say 200, is broadcast. A return of 1 would broadcast 902 instead.
			return result;
		}
		// Returned when another task of this class holds the flag; onPostExecute skips null, so
		// the flag stays set.
		return null;
	}

	@Override
	protected void onPostExecute(final UrlConnectionCtl.Result result) {
		if (result != null) {
			LocalBroadcastManager manager = LocalBroadcastManager.getInstance(m_context);
			// Only 200 is a success, sent with no extra; all other statuses send the failure
			// action with an SCloudError under Error.data.
			switch(result.getStatusCode()) {
			case 200:
			{
				Intent it = new Intent("com.belnonex.pfu.scloud.notify.updateUseScnSnapCloudSuccess.msg");
            	manager.sendBroadcast(it);
			    break;
			}
			case 407:
			{
				SCloudError error = new SCloudError(66567, "proxy authentication required");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.updateUseScnSnapCloudFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
				break;
			}
			case 500:
			{
				SCloudError error = new SCloudError(66816, "internal server error");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.updateUseScnSnapCloudFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
				break;
			}
			case 400:
			{
				SCloudError error = new SCloudError(66560, "request account settings bad request error");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.updateUseScnSnapCloudFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
				break;
			}
			case 502:
			{
				SCloudError error = new SCloudError(66818, "bad gateway error");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.updateUseScnSnapCloudFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
				break;
			}
			case 503:
			{
				SCloudError error = new SCloudError(66819, "service unavailable error");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.updateUseScnSnapCloudFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
				break;
			}
			case 504:
			{
				SCloudError error = new SCloudError(66820, "gateway timeout error");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.updateUseScnSnapCloudFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
				break;
			}
			case 401:
			{
				// The 401 code is computed by convert401ErrorCode from the error and description
				// in the result, and the description is reused as the message.
				String error = result.getUnauthorizedError();
		        String description = result.getUnauthorizedErrorDescription();
		        int sc_error_code = SCloudError.convert401ErrorCode(error, description);
		        SCloudError scerror = new SCloudError(sc_error_code, description);
		        Intent it = new Intent("com.belnonex.pfu.scloud.notify.updateUseScnSnapCloudFailure.msg");
		        it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", scerror);
		    	manager.sendBroadcast(it);
			    break;
			}
			case 900:
			{
				SCloudError error = new SCloudError(196609, "network error");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.updateUseScnSnapCloudFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
				break;
			}
			case 901:
			{
				SCloudError error = new SCloudError(196610, "timeout error");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.updateUseScnSnapCloudFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
				break;
			}
			case 902:
			{
				SCloudError error = new SCloudError(131075, "post notification hub error");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.updateUseScnSnapCloudFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
				break;
			}
			// This switch has no case for 406, 409, 410 or 412, so those and any other unlisted
			// status end here as 262145 "undefined".
			default:
			{
				SCloudError error = new SCloudError(262145, "undefined");
                Intent it = new Intent("com.belnonex.pfu.scloud.notify.updateUseScnSnapCloudFailure.msg");
                it.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            	manager.sendBroadcast(it);
			    break;
			}
			}
			// Runs after every non-null result has been broadcast, letting the next task of this
			// class send its PUT.
			m_bPutting = false;
		}
	}
	
}
