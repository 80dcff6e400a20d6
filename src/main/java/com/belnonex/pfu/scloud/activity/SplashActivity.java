/*
 * Decides where the app starts. If the stored agreement is missing or its version differs from
 * eula_version, it opens the agreement screen and finishes. If the agreement is current but one of
 * the processing flags on other screens is set, it finishes without starting anything. Otherwise
 * onStart forwards to StartUpActivity.
 */
package com.belnonex.pfu.scloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.ScanTraceActivity;
import com.belnonex.pfu.scloud.camera.CameraActivity;
import com.belnonex.pfu.scloud.util.MyLog;

public class SplashActivity extends Activity {
    private static String TAG = "SplashActivity";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        MyLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int agree = preferences.getInt("agree", 0);
        // On a fresh install agree defaults to 0, so the agreement check fails and the agreement
        // screen opens.
        String version = preferences.getString("version", " ");

        if (1 == agree && version.equals(getResources().getString(R.string.eula_version))) {
            if (WizardMainActivity.isWizardMainProcessing || WizardAddUserActivity.isWizardAddUserProcessing
                    || ScanTraceActivity.isScanTraceProcessing || CameraActivity.isCameraProcessing) {
                MyLog.d(TAG, "isProcessing");
                finish();
                return;
            }
        } else {

            // This activity finishes right away instead of waiting for a result; the agreement
            // screen starts SplashActivity again when the user agrees.
            startActivityForResult(new Intent(this, EndUserLicenseAgreementsActivityForEULA.class), 1016);

            finish();
            return;
        }
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Replaces the stored intent, so getIntent returns the latest one after a relaunch.
        this.setIntent(intent);
    }

    @Override
    protected void onStart() {
        MyLog.d(TAG, "onStart");
        super.onStart();
        // Both early exits in onCreate call finish, so only the agreed and idle path forwards
        // here; CLEAR_TOP clears any StartUpActivity already in the task, and the activities above
        // it, first.
        if(!isFinishing()){
            Intent intent = StartUpActivity.createIntent(getApplicationContext());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        MyLog.d(TAG, "onDestroy");
        super.onDestroy();
    }
}
