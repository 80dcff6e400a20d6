/*
 * Clears stored user scan data when the service runs on its worker thread. It asks EntityManager
 * to clear the scan trace, scanner device and processing settings and to delete the trial date. It
 * then empties the private "pref_name_camera" preferences. createIntent builds the start intent
 * from the application context, so callers need no Context of their own.
 */
package com.belnonex.pfu.scloud;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.util.MyLog;

public class UserDataClearIntentService extends IntentService {

    private static final String TAG = "UserDataClearIntentService";

    public static Intent createIntent() {
        return new Intent(MyApplication.getAppContext(), UserDataClearIntentService.class);
    }

    public UserDataClearIntentService() {
        super("UserDataClearIntentService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {

        MyLog.d(TAG, "onHandleIntent");

        EntityManager.clearScanTrace();
        EntityManager.clearScannerDevice();
        EntityManager.clearProcessingSettingInfo();
        EntityManager.deleteScanSnapTrialDate();

        SharedPreferences cameraPreferences =
                getSharedPreferences("pref_name_camera", Context.MODE_PRIVATE);
        // apply() saves in the background, so the preferences may still be being written when
        // onHandleIntent returns.
        cameraPreferences.edit().clear().apply();
    }
}
