/*
 * Entry point for notification taps. It clears the tapped notification's stack through
 * GcmNotification. It then either closes when the wizard or camera flag shows work in progress, or
 * passes every extra of its launch Intent, such as "document_id", to ScanTraceActivity. It
 * finishes itself in both cases.
 */
package com.belnonex.pfu.scloud.gcm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.ScanTraceActivity;
import com.belnonex.pfu.scloud.activity.WizardMainActivity;
import com.belnonex.pfu.scloud.camera.CameraActivity;
import com.belnonex.pfu.scloud.util.MyLog;

/**
 * Notificationのタップで起動するActivity。
 * 処理中でなければScanTraceActivityを起動する。
 */
public class NotificationTapActivity extends Activity {

    private static String TAG = "NotificationTapActivity";

    /**
     * このActivityを起動するためのIntentを生成する。
     * @return Intentオブジェクト
     */
    public static Intent createIntent() {
        return new Intent(MyApplication.getAppContext(),
                NotificationTapActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MyLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Defaults to 0 when the extra is absent. Clearing runs before the processing check, so it
        // happens even when no screen is opened.
        GcmNotification.clearNotify(getIntent().getIntExtra("notification_id", 0));

        if(WizardMainActivity.isWizardMainProcessing || CameraActivity.isCameraProcessing) {
            MyLog.d(TAG, "isProcessing");
            finish();
        } else {
            Intent intent = ScanTraceActivity.createIntent();
            // putExtras(Intent) copies all extras of the launch Intent, so document_id reaches
            // ScanTraceActivity.
            intent.putExtras(getIntent());

            startActivity(intent);
            finish();
        }
    }
}
