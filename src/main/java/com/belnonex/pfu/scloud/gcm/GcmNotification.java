/*
 * Builds and posts the app's push-message notifications and maps server message keys to localized
 * text. Each public show method passes a fixed id and type pair to the synchronized show. That
 * method appends the message to a per-type list held in NotificationStackEntity and saves it. It
 * then posts one notification per id whose style lists every stored message. Dismissing a
 * notification, or calling one of the clear methods, hands the work to
 * NotificationClearIntentService through intents that service builds. getMessage and isFirmUpdate
 * are key lookups for use within the package.
 */
package com.belnonex.pfu.scloud.gcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.entity.NotificationStackEntity;
import com.belnonex.pfu.scloud.util.MyLog;

import java.util.List;

public class GcmNotification {
	
	private static String TAG = "GcmNotification";
	
	/**
	 * Type strings serve both as the notification group key and as the key into
	 * NotificationStackEntity.notificationStackMap, so each type needs a list in that map.
	 */
	public static final String NOTIFICATION_TYPE_SCAN_SUCCESS = "success";
	public static final String NOTIFICATION_TYPE_SCAN_ERROR = "error";
	public static final String NOTIFICATION_TYPE_SCAN_ACCEPT = "accept";
	public static final String NOTIFICATION_TYPE_FIRM_UPDATE = "firm";
	public static final String NOTIFICATION_TYPE_INFORMATION = "info";
	public static final String NOTIFICATION_TYPE_HOLD = "hold";

    /**
     * Each id is used both as the posted notification id and as the PendingIntent request code. A
     * new message of one kind therefore replaces the earlier notification of that kind instead of
     * adding a second one.
     */
    public static final int NOTIFICATION_ID_SCAN_SUCCESS = 1;
    public static final int NOTIFICATION_ID_SCAN_ERROR = 2;
    public static final int NOTIFICATION_ID_SCAN_ACCEPT = 3;
    public static final int NOTIFICATION_ID_FIRM_UPDATE = 4;
    public static final int NOTIFICATION_ID_HOLD = 8;
    public static final int NOTIFICATION_ID_INFORMATION = 9;

    /**
     * Extra key under which show stores the notification id in the caller's content intent.
     */
    public static final String EXTRA_NOTIFICATION_ID = "notification_id";
    public static final String EXTRA_DOCUMENT_ID = "document_id";
    
    /**
     * Message keys that getMessage recognises; each listed key maps to a string resource, and any
     * other key is passed through as its own text.
     */
    private static final String SCLOUD_NOTIFICATION_RESOURCE_ID_01 = "Notice_SUCCESS_Document";
    private static final String SCLOUD_NOTIFICATION_RESOURCE_ID_02 = "Notice_SUCCESS_Card";
    private static final String SCLOUD_NOTIFICATION_RESOURCE_ID_03 = "Notice_SUCCESS_Receipt";
    private static final String SCLOUD_NOTIFICATION_RESOURCE_ID_04 = "Notice_SUCCESS_Photo";
    private static final String SCLOUD_NOTIFICATION_RESOURCE_ID_05 = "Notice_SUCCESS_Unclassified";
    private static final String SCLOUD_NOTIFICATION_RESOURCE_ID_06 = "Notice_SUCCESS_Blank";
    private static final String SCLOUD_NOTIFICATION_RESOURCE_ID_11 = "Notice_ERR_Jam";
    private static final String SCLOUD_NOTIFICATION_RESOURCE_ID_12 = "Notice_ERR_MultiFeed";
    private static final String SCLOUD_NOTIFICATION_RESOURCE_ID_13 = "Notice_ERR_iX500Cover";
    private static final String SCLOUD_NOTIFICATION_RESOURCE_ID_14 = "Notice_ERR_iX100Cover";
    private static final String SCLOUD_NOTIFICATION_RESOURCE_ID_15 = "Notice_ERR_Optical";
    private static final String SCLOUD_NOTIFICATION_RESOURCE_ID_16 = "Notice_ERR_Hard";
    private static final String SCLOUD_NOTIFICATION_RESOURCE_ID_17 = "Notice_ERR_Undefine";
    private static final String SCLOUD_NOTIFICATION_RESOURCE_ID_18 = "Notice_ERR_Save2";
    private static final String SCLOUD_NOTIFICATION_RESOURCE_ID_19 = "Notice_ERR_Save";
    private static final String SCLOUD_NOTIFICATION_RESOURCE_ID_20 = "Notice_INFO_CountZero";
    private static final String SCLOUD_NOTIFICATION_RESOURCE_ID_21 = "Notice_SUCCESS_Card_Sheets";
    private static final String SCLOUD_NOTIFICATION_RESOURCE_ID_22 = "Notice_SUCCESS_Receipt_Sheets";
    private static final String SCLOUD_NOTIFICATION_RESOURCE_ID_23 = "Notice_ERR_ReturnPaperProtection";
    private static final String SCLOUD_NOTIFICATION_RESOURCE_ID_24 = "Notice_ERR_DualPath";
    private static final String SCLOUD_NOTIFICATION_RESOURCE_ID_25 = "Notice_ERR_SensorIsDirty";
    private static final String SCLOUD_NOTIFICATION_RESOURCE_ID_51 = "Notice_INFO_Firm";
    private static final String SCLOUD_NOTIFICATION_RESOURCE_ID_52 = "Notice_INFO_StopPlan";
    private static final String SCLOUD_NOTIFICATION_RESOURCE_ID_53 = "Notice_INFO_Info";
    private static final String SCLOUD_NOTIFICATION_RESOURCE_ID_54 = "Notice_INFO_TokenExpired";
    private static final String SCLOUD_NOTIFICATION_RESOURCE_ID_81 = "Notice_HOLD_ReleaseHold";
    private static final String SCLOUD_NOTIFICATION_RESOURCE_ID_91 = "Notice_ACCEPT_PutBatch";
    private static final String SCLOUD_NOTIFICATION_RESOURCE_ID_92 = "Notice_ACCEPT_Stop";
    
    /**
     * Each wrapper fixes the id and type pair; showInformation passes no intent, so its
     * notification has no tap action.
     */
    public static void showScanSuccess(String jsonString, Intent intent) {
    	show(NOTIFICATION_ID_SCAN_SUCCESS, NOTIFICATION_TYPE_SCAN_SUCCESS, jsonString, intent);
    }
    
	public static void showScanError(String jsonString, Intent intent) {
		show(NOTIFICATION_ID_SCAN_ERROR, NOTIFICATION_TYPE_SCAN_ERROR, jsonString, intent);
	}
	
	public static void showScanAccept(String jsonString, Intent intent) {
		show(NOTIFICATION_ID_SCAN_ACCEPT, NOTIFICATION_TYPE_SCAN_ACCEPT, jsonString, intent);
	}
	
	public static void showInformation(String jsonString) {
		show(NOTIFICATION_ID_INFORMATION, NOTIFICATION_TYPE_INFORMATION, jsonString, null);
	}
	
	public static void showFirmUpdate(String jsonString, Intent intent) {
		show(NOTIFICATION_ID_FIRM_UPDATE, NOTIFICATION_TYPE_FIRM_UPDATE, jsonString, intent);
	}
	
	public static void showReleaseHold(String jsonString, Intent intent) {
		show(NOTIFICATION_ID_HOLD, NOTIFICATION_TYPE_HOLD, jsonString, intent);
	}
	
	/**
	 * Synchronized on the class so that two messages arriving together cannot both fetch, append
	 * to and save the stack entity at once and lose an entry. jsonString is shown verbatim as the
	 * ticker, the content text and a stack line.
	 */
	private synchronized static void show(int notificationId, String notificationType, String jsonString, Intent intent) {
		MyLog.d(TAG, "show:" + jsonString);

		final String appName = MyApplication.getAppContext().getResources().getString(R.string.app_name);

		PendingIntent pendingIntent = null;
		if (null != intent) {
			// The id is put into the intent before it is wrapped, so the opened activity can tell
			// which notification launched it. Because of FLAG_UPDATE_CURRENT and the id used as
			// request code, a later message of the same kind replaces these extras in the existing
			// PendingIntent.
			intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
			pendingIntent = PendingIntent.getActivity(MyApplication.getAppContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}

		// Fires when the user swipes the notification away, handing the same id to the clear
		// service so that it receives which kind was dismissed.
		Intent deleteIntent = NotificationClearIntentService.createIntentClear(notificationId);
		PendingIntent delPendingIntent = PendingIntent.getService(MyApplication.getAppContext(), notificationId, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// Every branch picks the same color; only the summary text differs. Firmware updates share
		// the information summary, and any unknown id falls back to the error summary.
		int color;
		String groupSummary;
		switch (notificationId) {
			case NOTIFICATION_ID_SCAN_SUCCESS:
				color = MyApplication.getAppContext().getResources().getColor(R.color.light_blue_700);
				groupSummary = MyApplication.getAppContext().getResources().getString(R.string.pref_notification_success);
				break;
			case NOTIFICATION_ID_SCAN_ERROR:
				color = MyApplication.getAppContext().getResources().getColor(R.color.light_blue_700);
				groupSummary = MyApplication.getAppContext().getResources().getString(R.string.pref_notification_error);
				break;
			case NOTIFICATION_ID_SCAN_ACCEPT:
				color = MyApplication.getAppContext().getResources().getColor(R.color.light_blue_700);
				groupSummary = MyApplication.getAppContext().getResources().getString(R.string.pref_notification_accept);
				break;
			case NOTIFICATION_ID_INFORMATION:
				color = MyApplication.getAppContext().getResources().getColor(R.color.light_blue_700);
				groupSummary = MyApplication.getAppContext().getResources().getString(R.string.pref_notification_information);
				break;
			case NOTIFICATION_ID_FIRM_UPDATE:
				color = MyApplication.getAppContext().getResources().getColor(R.color.light_blue_700);
				groupSummary = MyApplication.getAppContext().getResources().getString(R.string.pref_notification_information);
				break;
			case NOTIFICATION_ID_HOLD:
				color = MyApplication.getAppContext().getResources().getColor(R.color.light_blue_700);
				groupSummary = MyApplication.getAppContext().getResources().getString(R.string.pref_notification_hold);
				break;
			default:
				color = MyApplication.getAppContext().getResources().getColor(R.color.light_blue_700);
				groupSummary = MyApplication.getAppContext().getResources().getString(R.string.pref_notification_error);
				break;
		}

		// A 320 by 320 bitmap filled with the accent color becomes the wearable background;
		// ARGB_8888 uses 4 bytes per pixel, which comes to 409,600 bytes here.
		Bitmap myExtenderBackground = Bitmap.createBitmap(320,  320,  Bitmap.Config.ARGB_8888);
		myExtenderBackground.eraseColor(color);

		// setOnlyAlertOnce limits sound and vibration to the first post while a notification with
		// this id is still shown. Each notification is marked as the summary of its own type
		// group.
		NotificationCompat.Builder builder = new NotificationCompat
				.Builder(MyApplication.getAppContext(), MyApplication.getAppContext().getResources().getString(R.string.default_notification_channel_id))
				.setWhen(System.currentTimeMillis())
				.setTicker(jsonString)
				.setContentTitle(appName)
				.setContentText(jsonString)
				.setSmallIcon(R.drawable.ic_stat_notify)
				.setColor(color)
				.setContentIntent(pendingIntent)
				.setOnlyAlertOnce(true)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
				.setDeleteIntent(delPendingIntent)
				.setGroup(notificationType)
				.setGroupSummary(true)
				.extend(new NotificationCompat.WearableExtender().setBackground(myExtenderBackground));

		// The stack entity is obtained anew on every call. The switch picks this id's list,
		// falling back to the error list in the same way as the summary switch above.
		NotificationStackEntity notificationStackEntity = NotificationStackEntity.newInstance();
		List<String> stack;
		switch (notificationId) {
			case NOTIFICATION_ID_SCAN_SUCCESS:
				stack = notificationStackEntity.notificationStackMap.get(NOTIFICATION_TYPE_SCAN_SUCCESS);
				break;
			case NOTIFICATION_ID_SCAN_ERROR:
				stack = notificationStackEntity.notificationStackMap.get(NOTIFICATION_TYPE_SCAN_ERROR);
				break;
			case NOTIFICATION_ID_SCAN_ACCEPT:
				stack = notificationStackEntity.notificationStackMap.get(NOTIFICATION_TYPE_SCAN_ACCEPT);
				break;
			case NOTIFICATION_ID_FIRM_UPDATE:
				stack = notificationStackEntity.notificationStackMap.get(NOTIFICATION_TYPE_FIRM_UPDATE);
				break;
			case NOTIFICATION_ID_INFORMATION:
				stack = notificationStackEntity.notificationStackMap.get(NOTIFICATION_TYPE_INFORMATION);
				break;
			case NOTIFICATION_ID_HOLD:
				stack = notificationStackEntity.notificationStackMap.get(NOTIFICATION_TYPE_HOLD);
				break;
			default:
				stack = notificationStackEntity.notificationStackMap.get(NOTIFICATION_TYPE_SCAN_ERROR);
				break;
		}

		// The message is appended and saved before the style is chosen, so the count below already
		// includes it; this expects the map to hold a list for the type.
		stack.add(jsonString);
		notificationStackEntity.save();

		// With two or more stored messages, an inbox style lists them newest first. For a stack
		// [a, b, c] the lines read c, b, a and the badge number is 3.
		if (1 < stack.size()) {
			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle()
					.setBigContentTitle(appName).setSummaryText(groupSummary);
			for (int i = stack.size() - 1; 0 <= i; i--) {
				inboxStyle.addLine(stack.get(i));
			}
			builder.setNumber(stack.size());
			builder.setStyle(inboxStyle);
		} else {
			// A single message uses a big text style so that long text can expand instead of being
			// cut to one line.
			builder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(appName).bigText(jsonString));
		}

		NotificationManagerCompat mgr = NotificationManagerCompat.from(MyApplication.getAppContext());
		// Posting under the fixed id replaces any notification already shown for this kind.
		mgr.notify(notificationId, builder.build());
	}

	/**
	 * The clear methods only start NotificationClearIntentService with the intent it builds. The
	 * clearing runs in that service, not on the caller's thread.
	 */
	public static void clearNotify(int notificationId) {
		MyLog.d(TAG, "clearNotify:");

		MyApplication.getAppContext().startService(
				NotificationClearIntentService.createIntentClear(notificationId));
	}

	public static void clearNotifyScan() {
		MyLog.d(TAG, "clearNotifyScan:");

		MyApplication.getAppContext().startService(
				NotificationClearIntentService.createIntentClearScan());
	}

	public static void clearNotifyAll() {
		MyLog.d(TAG, "clearNotifyAll:");

		MyApplication.getAppContext().startService(
				NotificationClearIntentService.createIntentClearAll());
	}
	
	/**
	 * Returns the localized text for a known key, or the key itself otherwise. For example,
	 * Notice_ERR_Jam yields the text of scloud_notification_msg11, while an unknown key such as
	 * Notice_X comes back unchanged. A null key matches nothing and returns null.
	 */
	protected static String getMessage(String resourceId) {
		MyLog.d(TAG, "getMessage:" + resourceId);
		
		int id;
		if (TextUtils.equals(resourceId, SCLOUD_NOTIFICATION_RESOURCE_ID_01)) {
			id = R.string.scloud_notification_msg01;
		} else if (TextUtils.equals(resourceId, SCLOUD_NOTIFICATION_RESOURCE_ID_02)) {
			id = R.string.scloud_notification_msg02;
		} else if (TextUtils.equals(resourceId, SCLOUD_NOTIFICATION_RESOURCE_ID_03)) {
			id = R.string.scloud_notification_msg03;
		} else if (TextUtils.equals(resourceId, SCLOUD_NOTIFICATION_RESOURCE_ID_04)) {
			id = R.string.scloud_notification_msg04;
		} else if (TextUtils.equals(resourceId, SCLOUD_NOTIFICATION_RESOURCE_ID_05)) {
			id = R.string.scloud_notification_msg05;
		} else if (TextUtils.equals(resourceId, SCLOUD_NOTIFICATION_RESOURCE_ID_06)) {
			id = R.string.scloud_notification_msg06;
		} else if (TextUtils.equals(resourceId, SCLOUD_NOTIFICATION_RESOURCE_ID_11)) {
			id = R.string.scloud_notification_msg11;
		} else if (TextUtils.equals(resourceId, SCLOUD_NOTIFICATION_RESOURCE_ID_12)) {
			id = R.string.scloud_notification_msg12;
		} else if (TextUtils.equals(resourceId, SCLOUD_NOTIFICATION_RESOURCE_ID_13)) {
			id = R.string.scloud_notification_msg13;
		} else if (TextUtils.equals(resourceId, SCLOUD_NOTIFICATION_RESOURCE_ID_14)) {
			id = R.string.scloud_notification_msg14;
		} else if (TextUtils.equals(resourceId, SCLOUD_NOTIFICATION_RESOURCE_ID_15)) {
			id = R.string.scloud_notification_msg15;
		} else if (TextUtils.equals(resourceId, SCLOUD_NOTIFICATION_RESOURCE_ID_16)) {
			id = R.string.scloud_notification_msg16;
		} else if (TextUtils.equals(resourceId, SCLOUD_NOTIFICATION_RESOURCE_ID_17)) {
			id = R.string.scloud_notification_msg17;
		} else if (TextUtils.equals(resourceId, SCLOUD_NOTIFICATION_RESOURCE_ID_18)) {
			id = R.string.scloud_notification_msg18;
		} else if (TextUtils.equals(resourceId, SCLOUD_NOTIFICATION_RESOURCE_ID_19)) {
			id = R.string.scloud_notification_msg19;
		} else if (TextUtils.equals(resourceId, SCLOUD_NOTIFICATION_RESOURCE_ID_20)) {
			id = R.string.scloud_notification_msg_20;
		} else if (TextUtils.equals(resourceId, SCLOUD_NOTIFICATION_RESOURCE_ID_21)) {
			id = R.string.scloud_notification_msg_21;
		} else if (TextUtils.equals(resourceId, SCLOUD_NOTIFICATION_RESOURCE_ID_22)) {
			id = R.string.scloud_notification_msg_22;
		} else if (TextUtils.equals(resourceId, SCLOUD_NOTIFICATION_RESOURCE_ID_23)) {
			id = R.string.scloud_notification_msg23;
		} else if (TextUtils.equals(resourceId, SCLOUD_NOTIFICATION_RESOURCE_ID_24)) {
			id = R.string.scloud_notification_msg24;
		} else if (TextUtils.equals(resourceId, SCLOUD_NOTIFICATION_RESOURCE_ID_25)) {
			id = R.string.scloud_notification_msg25;
		} else if (TextUtils.equals(resourceId, SCLOUD_NOTIFICATION_RESOURCE_ID_51)) {
			id = R.string.scloud_notification_msg51;
		} else if (TextUtils.equals(resourceId, SCLOUD_NOTIFICATION_RESOURCE_ID_52)) {
			id = R.string.scloud_notification_msg52;
		} else if (TextUtils.equals(resourceId, SCLOUD_NOTIFICATION_RESOURCE_ID_53)) {
			id = R.string.scloud_notification_msg53;
		} else if (TextUtils.equals(resourceId, SCLOUD_NOTIFICATION_RESOURCE_ID_54)) {
			id = R.string.scloud_notification_msg54;
		} else if (TextUtils.equals(resourceId, SCLOUD_NOTIFICATION_RESOURCE_ID_91)) {
			id = R.string.scloud_notification_msg91;
		} else if (TextUtils.equals(resourceId, SCLOUD_NOTIFICATION_RESOURCE_ID_92)) {
			id = R.string.scloud_notification_msg92;
		} else if (TextUtils.equals(resourceId, SCLOUD_NOTIFICATION_RESOURCE_ID_81)) {
			id = R.string.scloud_notification_msg81;
		} else {
			return resourceId;
		}
		
		return MyApplication.getAppContext().getResources().getString(id);
	}

	/**
	 * True only for the Notice_INFO_Firm key; null or any other key gives false.
	 */
	protected static boolean isFirmUpdate(String resourceId) {
		if (TextUtils.equals(resourceId, SCLOUD_NOTIFICATION_RESOURCE_ID_51)) {
			return true;
		}
		return false;
	}
}
