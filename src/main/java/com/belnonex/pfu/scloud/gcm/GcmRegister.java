/*
 * Starts push-token registration or unregistration, checks that Google Play services are usable,
 * and creates the notification channel. register starts RegistrationIntentService in most cases.
 * When a token is already stored and the login-check preference is false, it sends the success
 * broadcasts itself instead. Both paths then create the channel that GcmNotification posts to.
 */
package com.belnonex.pfu.scloud.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.util.MyLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GcmRegister {
	
	private static final String TAG = "GcmRegister";

	/**
	 * Local broadcast actions; register sends the registration-success and login-success actions
	 * itself whenever it skips starting the service.
	 */
	public static final String ACTION_REGISTRATION_SUCCESS = "com.belnonex.pfu.scloud.gcm.registrationSuccess";
	public static final String ACTION_REGISTRATION_FAILURE = "com.belnonex.pfu.scloud.gcm.registrationFailure";
	public static final String ACTION_UNREGISTRATION_SUCCESS = "com.belnonex.pfu.scloud.gcm.unregistrationSuccess";
	public static final String ACTION_UNREGISTRATION_FAILURE = "com.belnonex.pfu.scloud.gcm.unregistrationFailure";
	public static final String ACTION_LOGIN_REGISTRATION_SUCCESS = "com.belnonex.pfu.scloud.gcm.loginRegistrationSuccess";
	public static final String ACTION_LOGIN_REGISTRATION_FAILURE = "com.belnonex.pfu.scloud.gcm.loginRegistrationFailure";
	
	public static final String EXTRA_DATA_ERROR_MSG = "com.belnonex.pfu.scloud.gcm.errorMsg";
	public static final String EXTRA_DATA_ERROR_CODE = "com.belnonex.pfu.scloud.gcm.errorCode";
	
	/**
	 * The preference defaults to true, so without a stored value the service is always started.
	 * TextUtils.isEmpty treats a null token like an empty one.
	 */
	public static void register() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
		boolean mLoginRequest = prefs.getBoolean("licence_free_support_check_info", true);
		if (TextUtils.isEmpty(EntityManager.loadNotificationToken()) || mLoginRequest) {
			Intent intent = RegistrationIntentService.createIntent();
			MyApplication.getAppContext().startService(intent);
		} else {
			MyLog.d(TAG, "Already succeeded to get token, and sent to server.");
			Intent mIntent = new Intent(ACTION_REGISTRATION_SUCCESS);					
			LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(mIntent);
			Intent mLoginIntent = new Intent(ACTION_LOGIN_REGISTRATION_SUCCESS);
			LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(mLoginIntent);
		}
		// Runs on both paths, so the channel exists whether or not the service was started.
		createNotificationChannel();
	}
	
	public static void unregister() {
		Intent intent = UnRegistrationIntentService.createIntent();
		MyApplication.getAppContext().startService(intent);
	}
	
	/**
	 * Returns true when Play services are available or only need an update. For any other result
	 * it posts the platform's error notification, which both branches do alike, and returns false.
	 */
	public static boolean checkPlayServices(Context context) {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int resultCode = googleAPI.isGooglePlayServicesAvailable(context);
		MyLog.d(TAG, "isGooglePlayServicesAvailable():" + googleAPI.getErrorString(resultCode));
		if (resultCode != ConnectionResult.SUCCESS && resultCode != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
			if (googleAPI.isUserResolvableError(resultCode)) {
				MyLog.d(TAG, "User RecoverableError.");
				googleAPI.showErrorNotification(context, resultCode);
			} else {
				MyLog.d(TAG, "User Not RecoverableError.");
				googleAPI.showErrorNotification(context, resultCode);
			}
			MyLog.e(TAG, "Invalid Google Play Services APK.");
			return false;
		}
		return true;
	}

	/**
	 * Uses the same channel id resource that GcmNotification passes to its builder, so posted
	 * notifications land in this high-importance channel.
	 */
	private static void createNotificationChannel() {
		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String id = MyApplication.getAppContext().getResources().getString(R.string.default_notification_channel_id);
			String name = MyApplication.getAppContext().getResources().getString(R.string.default_notification_channel_name);
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel channel = new NotificationChannel(id, name, importance);

			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			NotificationManager notificationManager = MyApplication.getAppContext().getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}
}
