/*
 * Sends one delete request on a background thread and reports the outcome as a local broadcast.
 * doInBackground tests proxy authentication, calls doDelete with the first execute argument, and
 * lets AccessTokenManager choose between retrying once and marking the result as 902.
 * onPostExecute then turns the Result's status code into a success broadcast or a failure
 * broadcast carrying an SCloudError. A static running flag shared by all instances is set before
 * the request and cleared only after the broadcast, so a task started in the meantime does
 * nothing.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnonex.pfu.scloud.UrlConnectionCtl.Result;

/**
 * ドキュメントDELETE処理 AsyncTask
 */
class DeleteDocumentAsyncTask extends AsyncTask<String, Object, Result> {

	/** Contextオブジェクト */
	private static Context m_context;

	/** 実行中フラグ */
	private static boolean m_bDeleting;

	/** refreshTokenフラグ */
	private int nRefreshToken = 0;

	/**
	 * コンストラクタ
	 * @param context  Contextオブジェクト
	 */
	public DeleteDocumentAsyncTask(Context context) {
		// The context is kept in a static field, so every instance of this class broadcasts
		// through the context given to the most recent constructor call.
		m_context = context;
	}

	/**
	 * Returns null while another task of this class holds the running flag. That null makes
	 * onPostExecute return at once without touching the flag, which stays with the earlier task.
	 * Otherwise the flag is set here and stays set until onPostExecute finishes.
	 */
	@Override
	protected Result doInBackground(String... params) {

		// 実行中の場合はnullを返却
		if (m_bDeleting)
			return null;

		// 実行中フラグをセット
		m_bDeleting = true;

		UrlConnectionCtl ctl = UrlConnectionCtl.getInstance();

		// プロキシ認証のテスト
		if (!ctl.proxyAuthenticatorTest()) {
			// A failed proxy test skips the delete entirely. The synthetic 407 makes onPostExecute
			// broadcast the proxy authentication error and clear the running flag.
			UrlConnectionCtl.Result result = new UrlConnectionCtl.Result();
			result.setStatusCode(407);
			return result;
		}

		UrlConnectionCtl.Result result = ctl.doDelete(params[0]);

		// AccessTokenマネージャ
		nRefreshToken =  AccessTokenManager.refreshToken(ctl, result);
		// A return of 0 repeats the same delete, and the second Result replaces the first. A
		// return of 1 overwrites the first Result's status with 902, which is reported as error
		// 131075. Any other value keeps the first Result unchanged.
		if (nRefreshToken == 0) {
			// リトライ
			result = ctl.doDelete(params[0]);
		} else if (nRefreshToken == 1) {
			// 通知ハブエラーとして扱う
			result.setStatusCode(902);
		}

		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		if (result == null) return;

		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(m_context);

		Intent i = null;
		SCloudError error = null;

		// Status 200 sends a success broadcast with no extras. Every other case builds an
		// SCloudError, puts it under the Error.data extra of the failure action, and sends it.
		// Unlisted codes such as 400 or 403 fall to the default case with code 262145.
		switch (result.getStatusCode()) {
			// 200
			case 200:
				localBroadcastManager.sendBroadcast(new Intent("com.belnonex.pfu.scloud.notify.DeleteDocumentSuccess.msg"));
				break;
			// 401
			case 401:
				// The error code comes from convert401ErrorCode applied to the server's error and
				// description strings, and the description also becomes the error message.
				String unauthorizedError = result.getUnauthorizedError();
				String unauthorizedErrorDescription = result.getUnauthorizedErrorDescription();

				error = new SCloudError(SCloudError.convert401ErrorCode(unauthorizedError, unauthorizedErrorDescription), unauthorizedErrorDescription);
				i = new Intent("com.belnonex.pfu.scloud.notify.DeleteDocumentFailure.msg");
				i.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(i);
				break;
			// 404
			case 404:
				error = new SCloudError(66564, "delete document not found");
				i = new Intent("com.belnonex.pfu.scloud.notify.DeleteDocumentFailure.msg");
				i.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(i);
				break;
			// 407
			case 407:
				error = new SCloudError(66567, "proxy authentication required");
				i = new Intent("com.belnonex.pfu.scloud.notify.DeleteDocumentFailure.msg");
				i.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(i);
				break;
			// 500
			case 500:
				error = new SCloudError(66816, "internal server error");
				i = new Intent("com.belnonex.pfu.scloud.notify.DeleteDocumentFailure.msg");
				i.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(i);
				break;
			// 502
			case 502:
				error = new SCloudError(66818, "bad gateway error");
				i = new Intent("com.belnonex.pfu.scloud.notify.DeleteDocumentFailure.msg");
				i.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(i);
				break;
			// 503
			case 503:
				error = new SCloudError(66819, "service unavailable error");
				i = new Intent("com.belnonex.pfu.scloud.notify.DeleteDocumentFailure.msg");
				i.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(i);
				break;
			// 504
			case 504:
				error = new SCloudError(66820, "gateway timeout error");
				i = new Intent("com.belnonex.pfu.scloud.notify.DeleteDocumentFailure.msg");
				i.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(i);
				break;
			// 900
			case 900:
				error = new SCloudError(196609, "network error");
				i = new Intent("com.belnonex.pfu.scloud.notify.DeleteDocumentFailure.msg");
				i.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(i);
				break;
			// 901
			case 901:
				error = new SCloudError(196610, "timeout error");
				i = new Intent("com.belnonex.pfu.scloud.notify.DeleteDocumentFailure.msg");
				i.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(i);
				break;
			// 902
			case 902:
				error = new SCloudError(131075, "post notification hub error");
				i = new Intent("com.belnonex.pfu.scloud.notify.DeleteDocumentFailure.msg");
				i.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(i);
				break;
			// etc
			default :
				error = new SCloudError(262145, "undefined");
				i = new Intent("com.belnonex.pfu.scloud.notify.DeleteDocumentFailure.msg");
				i.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(i);
				break;
		}

		// 実行中フラグクリア
		m_bDeleting = false;
	}
}
