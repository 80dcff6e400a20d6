/*
 * Clears notification stacks and posted notifications for the three action Intents built by the
 * static factories. In the switch below, notification ids map to stack keys as 1 success, 2 error,
 * 3 accept, 8 hold, 4 firm and 9 info. The plain clear action empties the stack for one id and
 * saves it. The scan action cancels ids 1 to 3 and empties those three stacks. The clear-all
 * action cancels all of this app's notifications and deletes the stack entity. As an
 * IntentService, it handles requests one at a time on a worker thread.
 */
package com.belnonex.pfu.scloud.gcm;

import android.app.IntentService;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.entity.NotificationStackEntity;
import com.belnonex.pfu.scloud.util.MyLog;

/**
 * 通知除去処理サービス
 *
 */
public class NotificationClearIntentService extends IntentService {

	private static final String TAG = "NotificationClearIntentService";

	// Intentアクション
	private static final String ACTION_NOTIFICATION_CLEAR = "com.belnonex.pfu.scloud.gcm.ACTION_NOTIFICATION_CLEAR";
	private static final String ACTION_NOTIFICATION_CLEAR_SCAN = "com.belnonex.pfu.scloud.gcm.ACTION_NOTIFICATION_CLEAR_SCAN";
	private static final String ACTION_NOTIFICATION_CLEAR_ALL = "com.belnonex.pfu.scloud.gcm.ACTION_NOTIFICATION_CLEAR_ALL";

	/**
	 * 指定した通知のスタック情報を消す
	 * @param id 通知 ID
	 * @return Intent
	 */
	public static Intent createIntentClear(int id) {
		Intent intent = new Intent(MyApplication.getAppContext(), NotificationClearIntentService.class);
		intent.setAction(ACTION_NOTIFICATION_CLEAR);
		// Read back in onHandleIntent with a default of 0, which matches no case.
		intent.putExtra("notification_id", id);
		return intent;
	}

	/**
	 * スキャン通知とそのスタック情報を消す
	 * @return Intent
	 */
	public static Intent createIntentClearScan() {
		Intent intent = new Intent(MyApplication.getAppContext(), NotificationClearIntentService.class);
		intent.setAction(ACTION_NOTIFICATION_CLEAR_SCAN);
		return intent;
	}

	/**
	 * すべての通知を消す
	 * @return Intent
	 */
	public static Intent createIntentClearAll() {
		Intent intent = new Intent(MyApplication.getAppContext(), NotificationClearIntentService.class);
		intent.setAction(ACTION_NOTIFICATION_CLEAR_ALL);
		return intent;
	}

	public NotificationClearIntentService() {
		super("NotificationClearIntentService");
	}

	/**
	 * Intent実行
	 * @param intent 通知処理
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		MyLog.d(TAG, "onHandleIntent:start");
		String action = intent.getAction();

		// 通知のスタック情報のみ消す
		if (ACTION_NOTIFICATION_CLEAR.equals(action)) {
			// An id outside the cases, including the default 0, clears nothing, but the entity is
			// still saved.
			int notificationId = intent.getIntExtra("notification_id", 0);

			NotificationStackEntity notificationStackEntity = NotificationStackEntity.newInstance();
			switch (notificationId) {
				case 1:
					notificationStackEntity.notificationStackMap.get("success").clear();
					break;
				case 2:
					notificationStackEntity.notificationStackMap.get("error").clear();
					break;
				case 3:
					notificationStackEntity.notificationStackMap.get("accept").clear();
					break;
				case 8:
					notificationStackEntity.notificationStackMap.get("hold").clear();
					break;
				case 4:
					notificationStackEntity.notificationStackMap.get("firm").clear();
					break;
				case 9:
					notificationStackEntity.notificationStackMap.get("info").clear();
					break;
			}	
			// Clearing only changes the loaded entity; save is what persists it.
			notificationStackEntity.save();
		} else if (ACTION_NOTIFICATION_CLEAR_SCAN.equals(action)) {
			NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(MyApplication.getAppContext());
			// These ids match the success, error and accept stacks cleared below, as in the switch
			// above.
			notificationManagerCompat.cancel(1);
			notificationManagerCompat.cancel(2);
			notificationManagerCompat.cancel(3);

			NotificationStackEntity notificationStackEntity = NotificationStackEntity.newInstance();
			notificationStackEntity.notificationStackMap.get("success").clear();
			notificationStackEntity.notificationStackMap.get("error").clear();
			notificationStackEntity.notificationStackMap.get("accept").clear();
			notificationStackEntity.save();
		} else if (ACTION_NOTIFICATION_CLEAR_ALL.equals(action)) {
			NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(MyApplication.getAppContext());
			notificationManagerCompat.cancelAll();

			NotificationStackEntity notificationStackEntity = NotificationStackEntity.newInstance();
			// Unlike the other actions, this deletes the entity instead of clearing stacks key by
			// key and saving.
			notificationStackEntity.delete();
		}
		MyLog.d(TAG, "onHandleIntent:end");
	}
}
