/*
 * Deletes an image processing setting on a background thread and announces the result through
 * LocalBroadcastManager. The background step checks proxy authentication first, then calls
 * doDelete with the first execute argument. AccessTokenManager decides whether that delete is
 * repeated once or its result is turned into status 902. On the UI thread each status code becomes
 * a success broadcast or a failure broadcast with an SCloudError extra. One static running flag,
 * shared by all instances, keeps a second task from sending a request until the first has
 * broadcast its result.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnonex.pfu.scloud.UrlConnectionCtl.Result;

/**
 * イメージ処理設定DELETE処理 AsyncTask
 */
class DeleteImageProcessingSettingAsyncTask extends AsyncTask<String, Object, Result> {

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
	public DeleteImageProcessingSettingAsyncTask(Context context) {
		// Stored statically, so the context passed to the latest constructor is the one every
		// pending instance uses for its broadcast.
		m_context = context;
	}

	/**
	 * A null return marks a task that found the running flag already set. Such a task sends
	 * nothing, and its onPostExecute leaves the flag for the task that set it.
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
			// No request is made when the proxy test fails. The Result carries only status 407,
			// which onPostExecute maps to error 66567.
			UrlConnectionCtl.Result result = new UrlConnectionCtl.Result();
			result.setStatusCode(407);
			return result;
		}

		// params[0] is required; an empty execute call fails here with an index error. The same
		// argument is reused for the retry below.
		UrlConnectionCtl.Result result = ctl.doDelete(params[0]);

		// AccessTokenマネージャ
		nRefreshToken =  AccessTokenManager.refreshToken(ctl, result);
		// Worked cases: 0 sends the delete again and reports only the second Result; 1 keeps the
		// first Result but sets its status to 902, giving error 131075; any other value reports
		// the first Result as it came back.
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
		// Returning here skips the flag reset at the end, because the flag belongs to the task
		// that is still running.
		if (result == null) return;

		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(m_context);

		Intent i = null;
		SCloudError error = null;

		// Only 200 is treated as success. Each listed error status has a fixed SCloudError code
		// and message. Everything else, including other 2xx codes, is reported as 262145 with the
		// message undefined.
		switch (result.getStatusCode()) {
			// 200
			case 200:
				localBroadcastManager.sendBroadcast(new Intent("com.belnonex.pfu.scloud.notify.DeleteImageProcessingSettingSuccess.msg"));
				break;
			// 401
			case 401:
				String unauthorizedError = result.getUnauthorizedError();
				String unauthorizedErrorDescription = result.getUnauthorizedErrorDescription();

				// For 401 the code is not fixed: convert401ErrorCode derives it from the error and
				// description the Result holds, and the description is passed on as the message.
				error = new SCloudError(SCloudError.convert401ErrorCode(unauthorizedError, unauthorizedErrorDescription), unauthorizedErrorDescription);
				i = new Intent("com.belnonex.pfu.scloud.notify.DeleteImageProcessingSettingFailure.msg");
				i.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(i);
				break;
			// 404
			case 404:
				error = new SCloudError(66564, "delete image processing setting not found");
				i = new Intent("com.belnonex.pfu.scloud.notify.DeleteImageProcessingSettingFailure.msg");
				i.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(i);
				break;
			// 407
			case 407:
				error = new SCloudError(66567, "proxy authentication required");
				i = new Intent("com.belnonex.pfu.scloud.notify.DeleteImageProcessingSettingFailure.msg");
				i.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(i);
				break;
			// 500
			case 500:
				error = new SCloudError(66816, "internal server error");
				i = new Intent("com.belnonex.pfu.scloud.notify.DeleteImageProcessingSettingFailure.msg");
				i.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(i);
				break;
			// 502
			case 502:
				error = new SCloudError(66818, "bad gateway error");
				i = new Intent("com.belnonex.pfu.scloud.notify.DeleteImageProcessingSettingFailure.msg");
				i.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(i);
				break;
			// 503
			case 503:
				error = new SCloudError(66819, "service unavailable error");
				i = new Intent("com.belnonex.pfu.scloud.notify.DeleteImageProcessingSettingFailure.msg");
				i.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(i);
				break;
			// 504
			case 504:
				error = new SCloudError(66820, "gateway timeout error");
				i = new Intent("com.belnonex.pfu.scloud.notify.DeleteImageProcessingSettingFailure.msg");
				i.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(i);
				break;
			// 900
			case 900:
				error = new SCloudError(196609, "network error");
				i = new Intent("com.belnonex.pfu.scloud.notify.DeleteImageProcessingSettingFailure.msg");
				i.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(i);
				break;
			// 901
			case 901:
				error = new SCloudError(196610, "timeout error");
				i = new Intent("com.belnonex.pfu.scloud.notify.DeleteImageProcessingSettingFailure.msg");
				i.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(i);
				break;
			// 902
			case 902:
				error = new SCloudError(131075, "post notification hub error");
				i = new Intent("com.belnonex.pfu.scloud.notify.DeleteImageProcessingSettingFailure.msg");
				i.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(i);
				break;
			// etc
			default :
				error = new SCloudError(262145, "undefined");
				i = new Intent("com.belnonex.pfu.scloud.notify.DeleteImageProcessingSettingFailure.msg");
				i.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
				localBroadcastManager.sendBroadcast(i);
				break;
		}

		// 実行中フラグクリア
		m_bDeleting = false;
	}
}
