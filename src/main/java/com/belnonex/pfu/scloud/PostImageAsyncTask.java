/*
 * Uploads one image in the background with a multipart POST and reports the outcome to the rest of
 * the app through local broadcasts. doInBackground checks proxy authentication, then starts a
 * one-second timer that broadcasts progress read from the shared UrlConnectionCtl instance. It
 * posts the image, stops the timer (which sends one last progress broadcast), and may repeat the
 * post once depending on the token refresh. onPostExecute maps the final status code to a success
 * broadcast or a failure broadcast carrying an SCloudError. It then clears the static flag that
 * stops a second upload from starting while one is running.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnonex.pfu.scloud.UrlConnectionCtl.Result;

import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Params are read by position: params[0] is the URL String, params[1] a second String, and
 * params[2] the image as byte[]. The Result type comes from UrlConnectionCtl.
 */
class PostImageAsyncTask extends AsyncTask<Object, Object, Result> {
	/** コンテキスト */
	private static Context m_context = null;
	/** 多重処理抑止フラグ */
	private static boolean m_bPosting = false;

	/** イメージアップロード状態通知間隔(millisecond) */
	private final static int IMAGE_UPLOAD_STATUS_UPDATE_TIME = 1000;

	//要再送要因
	private int nRefreshToken = 0;

	/**
	 * True only between a start and a stop of the progress timer. Both methods check it, so a
	 * second start does nothing and a stop without a start sends no completion broadcast.
	 */
	private boolean m_bImageUploadStatusUpdateTimerStarted = false;
	private Timer m_timerImageUploadStatusUpdate = null;

	/**
	 * m_context is static, so each constructor call replaces the context used for broadcasts by
	 * every instance of this class, including the timer thread.
	 */
	PostImageAsyncTask(Context context) {
		m_context = context;
	}

	/**
	 * イメージアップロード状態更新タイマー開始
	 */
	private void startImageUploadStatusUpdateTimer() {

		// すでにタイマーが開始されている場合は何もしない
		if (m_bImageUploadStatusUpdateTimerStarted) {
			return;
		}

		UrlConnectionCtl urlConnectionCtl = UrlConnectionCtl.getInstance();

		// Runs before the timer is scheduled, so every tick reads the upload counters only after
		// this call.
		urlConnectionCtl.initUploadInfo();

		// タイマー開始（イメージアップロード状態を定期的に通知する）
		m_timerImageUploadStatusUpdate = new Timer("ImageUploadStatusUpdateTimer");
		// The fixed-rate schedule has a one-second initial delay and a one-second period, so the
		// first progress broadcast comes a second after start. An upload that ends sooner yields
		// only the final broadcast from stopImageUploadStatusUpdateTimer. The task runs on the
		// Timer's own thread while doPostMultiPart runs on the AsyncTask thread.
		m_timerImageUploadStatusUpdate.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				UrlConnectionCtl urlConnectionCtl = UrlConnectionCtl.getInstance();
				ImageUploadInfo stImageUploadInfo;
				// The percentage is uploaded * 100 / total, and it is forced to 0 when the total
				// is 0 so nothing divides by zero. For example, 500 uploaded of 2000 gives 25.
				stImageUploadInfo = new ImageUploadInfo(urlConnectionCtl.getUploadTotalSize(),
						urlConnectionCtl.getUploadedDataSize(),
						(urlConnectionCtl.getUploadTotalSize() == 0) ? 0 : urlConnectionCtl.getUploadedDataSize() * 100 / urlConnectionCtl.getUploadTotalSize());
				LocalBroadcastManager manager = LocalBroadcastManager.getInstance(m_context);
				Intent intent = new Intent("com.belnonex.pfu.scloud.notify.imageUploadStatus.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.imageUploadStatus.data", stImageUploadInfo);
				manager.sendBroadcast(intent);
			}
		}, IMAGE_UPLOAD_STATUS_UPDATE_TIME, IMAGE_UPLOAD_STATUS_UPDATE_TIME);

		m_bImageUploadStatusUpdateTimerStarted = true;
	}

	/**
	 * イメージアップロード状態更新タイマー停止
	 */
	private void stopImageUploadStatusUpdateTimer() {

		// タイマーが開始されていない場合は何もしない
		if (!m_bImageUploadStatusUpdateTimerStarted) {
			return;
		}

		// タイマー停止
		if (m_timerImageUploadStatusUpdate != null) {
			// cancel stops further ticks and purge drops the cancelled task from the queue.
			// Nulling the field lets a later start create a fresh Timer.
			m_timerImageUploadStatusUpdate.cancel();
			m_timerImageUploadStatusUpdate.purge();
			m_timerImageUploadStatusUpdate = null;
		}

		m_bImageUploadStatusUpdateTimerStarted = false;

		// イメージアップロード完了通知を発行する
		UrlConnectionCtl urlConnectionCtl = UrlConnectionCtl.getInstance();
		ImageUploadInfo stImageUploadInfo;
		// Uses the same percentage formula as the timer task, with the zero check written the
		// other way round. This last broadcast reports the counters as they stand when
		// doPostMultiPart returned, whatever its status.
		stImageUploadInfo = new ImageUploadInfo(urlConnectionCtl.getUploadTotalSize(), urlConnectionCtl.getUploadedDataSize(),
				(urlConnectionCtl.getUploadTotalSize() != 0) ? urlConnectionCtl.getUploadedDataSize() * 100 / urlConnectionCtl.getUploadTotalSize() : 0);
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(m_context);
		Intent intent = new Intent("com.belnonex.pfu.scloud.notify.imageUploadStatus.msg");
		intent.putExtra("com.belnonex.pfu.scloud.notify.imageUploadStatus.data", stImageUploadInfo);
		manager.sendBroadcast(intent);
	}

	@Override
	protected Result doInBackground(Object... params) {
		Result responseData = null;

		// m_bPosting is static, so it is shared by all instances of this class. While it is true,
		// a new task skips all work and returns null, which onPostExecute ignores without clearing
		// the flag.
		if (!m_bPosting) {

			// Cleared only in onPostExecute for a non-null result, which includes the 407 early
			// return below.
			m_bPosting = true;

			UrlConnectionCtl urlConnectionCtl = UrlConnectionCtl.getInstance();

			// プロキシ認証チェック
			if (!urlConnectionCtl.proxyAuthenticatorTest()) {
				// 407Error
				responseData = new Result();
				responseData.setStatusCode(HttpURLConnection.HTTP_PROXY_AUTH);
				return responseData;
			}

			// タイマー開始（イメージアップロード状態を定期的に通知する）
			startImageUploadStatusUpdateTimer();

			// イメージをサービスクラウドにアップする
			responseData = urlConnectionCtl.doPostMultiPart(
					(String) params[0], // url
					(String) params[1],
					(byte[]) params[2]); // image

			// タイマー停止
			stopImageUploadStatusUpdateTimer();

			//要再送判定
			nRefreshToken = AccessTokenManager.refreshToken(urlConnectionCtl, responseData);

			// A refreshToken result of 0 repeats the same post with the same three params. A
			// result of 1 rewrites the status to 902, and any other value keeps the first
			// response. The repeat runs after the timer has stopped, so it produces no progress
			// broadcasts.
			if (nRefreshToken == 0) {

				//正常にTokenを更新できた時再送信する
				responseData = urlConnectionCtl.doPostMultiPart(
						(String) params[0], // url
						(String) params[1],
						(byte[]) params[2]); // image

			} else if (nRefreshToken == 1) {
				// Token更新失敗
				responseData.setStatusCode(902);
			}
		}

		return responseData;
	}

	@Override
	protected void onPostExecute(Result result) {
		// A null result means another upload held the flag; returning here leaves that flag for
		// the running task to clear.
		if(result == null){
			return;
		}
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(m_context);

		SCloudError sCloudError;
		Intent intent;

		// 902 is the code doInBackground sets when the token refresh returns 1, while 900 and 901
		// arrive as set in the Result. Any unlisted code, for example 404, falls to the default
		// undefined error.
		switch (result.getStatusCode()) {
			case HttpURLConnection.HTTP_OK:
				// イメージ送信 成功
				intent = new Intent("com.belnonex.pfu.scloud.notify.PostImageSuccess.msg");
				manager.sendBroadcast(intent);
				break;
			case HttpURLConnection.HTTP_BAD_REQUEST:
				// BAD_REQUEST(400)
				sCloudError = new SCloudError(66560, "add mobile device bad request error");
				intent = new Intent("com.belnonex.pfu.scloud.notify.PostImageFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
				manager.sendBroadcast(intent);
				break;
			// The 401 detail comes from fields of the Result. convert401ErrorCode turns the error
			// and its description into the code, and the description becomes the message.
			case 401: // Unauthorized(401)
				String strError = result.getUnauthorizedError();
				String strErrorDescription = result.getUnauthorizedErrorDescription();
				int errorCode = SCloudError.convert401ErrorCode(strError, strErrorDescription);
				sCloudError = new SCloudError(errorCode, strErrorDescription);
				intent = new Intent("com.belnonex.pfu.scloud.notify.PostImageFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
				manager.sendBroadcast(intent);
				break;
			case HttpURLConnection.HTTP_PROXY_AUTH:
				// 407:Proxy AuthenticationRequired
				sCloudError = new SCloudError(66567, "proxy authentication required");
				intent = new Intent("com.belnonex.pfu.scloud.notify.PostImageFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
				manager.sendBroadcast(intent);
				break;
			case 500:
				// INTERNAL_SERVER_ERROR(500)
				sCloudError = new SCloudError(66816, "internal server error");
				intent = new Intent("com.belnonex.pfu.scloud.notify.PostImageFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
				manager.sendBroadcast(intent);
				break;
			case 502:
				// BAD_GATEWAY(502)
				sCloudError = new SCloudError(66818, "bad gateway error");
				intent = new Intent("com.belnonex.pfu.scloud.notify.PostImageFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
				manager.sendBroadcast(intent);
				break;
			case 503:
				// SERVICE_UNAVAILABLE(503)
				sCloudError = new SCloudError(66819, "service unavailable error");
				intent = new Intent("com.belnonex.pfu.scloud.notify.PostImageFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
				manager.sendBroadcast(intent);
				break;
			case 504:
				// GATEWAY_TIMEOUT(504)
				sCloudError = new SCloudError(66820, "gateway timeout error");
				intent = new Intent("com.belnonex.pfu.scloud.notify.PostImageFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
				manager.sendBroadcast(intent);
				break;
			case 900:
				// network error
				sCloudError = new SCloudError(196609, "network error");
				intent = new Intent("com.belnonex.pfu.scloud.notify.PostImageFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
				manager.sendBroadcast(intent);
				break;
			case 901:
				// timeout error
				sCloudError = new SCloudError(196610, "timeout error");
				intent = new Intent("com.belnonex.pfu.scloud.notify.PostImageFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
				manager.sendBroadcast(intent);
				break;
			case 902:
				// POST NOTIFICATION HUB
				sCloudError = new SCloudError(131075, "post notification hub error");
				intent = new Intent("com.belnonex.pfu.scloud.notify.PostImageFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
				manager.sendBroadcast(intent);
				break;
			default:
				// undefined error
				sCloudError = new SCloudError(262145, "undefined");
				intent = new Intent("com.belnonex.pfu.scloud.notify.PostImageFailure.msg");
				intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
				manager.sendBroadcast(intent);
				break;
		}

		// Cleared after the broadcast has been sent, so a new upload can start from here on.
		m_bPosting = false;
	}
}
