/*
 * Posts three string parameters through UrlConnectionCtl on a background thread and reports the
 * outcome as a local broadcast of a success action or of a failure action with an SCloudError
 * extra. A proxy check runs before the post, and no token refresh or retry is attempted. A static
 * flag lets one instance run at a time; doInBackground sets it and onPostExecute clears it after
 * broadcasting.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import javax.net.ssl.HttpsURLConnection;

class SetAuthenticationCodeAsyncTask extends
		AsyncTask<String, Object, UrlConnectionCtl.Result> {
	/**
	 * Shared by all instances; while it is true, a new task returns null and broadcasts nothing.
	 */
	private static boolean m_bPosting = false;
	/**
	 * Static, so the most recently constructed task's context is the one every instance broadcasts
	 * through.
	 */
	private static Context m_context = null;

	public SetAuthenticationCodeAsyncTask(Context context) {
		super();
		m_context = context;
	}

	@Override
	protected UrlConnectionCtl.Result doInBackground(String... params) {
		if (m_bPosting == false) {
			m_bPosting = true;
			UrlConnectionCtl urlCtl = UrlConnectionCtl.getInstance();
			
			// When the proxy check fails no request is sent; a synthetic 407 result reaches
			// onPostExecute instead.
			if (!urlCtl.proxyAuthenticatorTest()) {
				UrlConnectionCtl.Result result = new UrlConnectionCtl.Result();
				result.setStatusCode(407);
				return result;
			}
			// Needs at least three parameters; fewer throws ArrayIndexOutOfBoundsException on the
			// worker thread.
			return urlCtl.doPost(params[0], params[1], params[2]);
		}

		return null;
	}

	@Override
	protected void onPostExecute(UrlConnectionCtl.Result result) {
		// A null result means this task was skipped, so the flag is left for the running task to
		// clear.
		if (result != null) {
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
					.getInstance(m_context);
			SCloudError error;
			Intent intent;

			switch (result.getStatusCode()) {
			// Only 200 counts as success; 201 and other 2xx codes fall to the default branch.
			case HttpsURLConnection.HTTP_OK:
				intent = new Intent(
						"com.belnonex.pfu.scloud.notify.SetAuthenticationCodeSuccess.msg");
				localBroadcastManager.sendBroadcast(intent);
				break;
			case 407:
				error = new SCloudError(66567, "proxy authentication required");
				intent = new Intent("com.belnonex.pfu.scloud.notify.SetAuthenticationCodeFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(intent);
				break;
			case HttpsURLConnection.HTTP_BAD_REQUEST:
				error = new SCloudError(
						66560,
						"set authentication code bad request error");
				intent = new Intent(
						"com.belnonex.pfu.scloud.notify.SetAuthenticationCodeFailure.msg");
				intent.putExtra(
						"com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(intent);
				break;
			case HttpsURLConnection.HTTP_BAD_GATEWAY:
				error = new SCloudError(
						66818,
						"bad gateway error");
				intent = new Intent(
						"com.belnonex.pfu.scloud.notify.SetAuthenticationCodeFailure.msg");
				intent.putExtra(
						"com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(intent);
				break;
			case HttpsURLConnection.HTTP_INTERNAL_ERROR:
				error = new SCloudError(
						66816,
						"internal server error");
				intent = new Intent(
						"com.belnonex.pfu.scloud.notify.SetAuthenticationCodeFailure.msg");
				intent.putExtra(
						"com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(intent);
				break;
			case HttpsURLConnection.HTTP_UNAVAILABLE:
				error = new SCloudError(
						66819,
						"service unavailable error");
				intent = new Intent(
						"com.belnonex.pfu.scloud.notify.SetAuthenticationCodeFailure.msg");
				intent.putExtra(
						"com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(intent);
				break;
			case HttpsURLConnection.HTTP_GATEWAY_TIMEOUT:
				error = new SCloudError(
						66820,
						"gateway timeout error");
				intent = new Intent(
						"com.belnonex.pfu.scloud.notify.SetAuthenticationCodeFailure.msg");
				intent.putExtra(
						"com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(intent);
				break;
			case 900:
				error = new SCloudError(
						196609,
						"network error");
				intent = new Intent(
						"com.belnonex.pfu.scloud.notify.SetAuthenticationCodeFailure.msg");
				intent.putExtra(
						"com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(intent);
				break;
			// 901 and every unlisted status, including 401 and 403, are reported as the timeout
			// error 196610.
			case 901:
			default:
				error = new SCloudError(
						196610, "timeout error");
				intent = new Intent(
						"com.belnonex.pfu.scloud.notify.SetAuthenticationCodeFailure.msg");
				intent.putExtra(
						"com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(intent);
				break;
			}
			// Reset after the broadcast so the next task can post.
			m_bPosting = false;
		}
	}
}
