/*
 * Registers this device's push token with the server and reports the outcome through local
 * broadcasts. onHandleIntent prefers the current Firebase token, falls back to the saved
 * notification token, and sends an empty string when neither exists. sendRegistrationToServer
 * calls SCloudSdkManager.addMobileDevice and waits on a CountDownLatch until a callback has
 * broadcast the result. Each outcome is sent twice, once under a registration action and once
 * under a login-registration action with the same extras, so receivers of either action hear it.
 */
package com.belnonex.pfu.scloud.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * 登録サービス
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    /**
     * Set by either addMobileDevice callback and polled only if the latch wait is interrupted.
     */
    private boolean mIsSdkCallback;

    /**
     * サーバ登録用のIntentを生成する。
     * @return Intentオブジェクト
     */
    public static Intent createIntent() {
        return new Intent(MyApplication.getAppContext(),
                RegistrationIntentService.class);
    }

    /**
     * コンストラクタ。
     */
    public RegistrationIntentService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    /**
     * Intent実行
     * @param intent 登録処理
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        MyLog.d(TAG, "onHandleIntent:start");

        // getToken returns null until Firebase has issued a token; isEmpty covers both null and
        // "".
        String gcmToken = FirebaseInstanceId.getInstance().getToken();
        if (TextUtils.isEmpty(gcmToken)) {
            MyLog.e(TAG, "Fail get FCM Registration Token.");
            // 未取得の場合は保存済みのトークンで登録する
            String notificationToken = EntityManager.loadNotificationToken();
            // An empty token is still sent, and the success callback then reports it as a failure.
            if (notificationToken == null) {
                // 未登録で未取得だった場合のみ、空文字によるUPDATE処理を行う
                sendRegistrationToServer("");
            } else {
                sendRegistrationToServer(notificationToken);
            }
        } else {
            MyLog.i(TAG, "Success get FCM Registration Token.");
            sendRegistrationToServer(gcmToken);
        }

        MyLog.d(TAG, "onHandleIntent:end");
    }

    /**
     * このデバイスのトークンをサーバに登録し、結果をブロードキャストで送信する
     * @param gcmToken このデバイスのtoken
     */
    private void sendRegistrationToServer(final String gcmToken) {

        final CountDownLatch latch = new CountDownLatch(1);
        mIsSdkCallback = false;
        SCloudSdkManager.addMobileDevice(new SCloudSdkManager.AddMobileDeviceCallbacks() {
            @Override
            protected void onSuccess() {
                try {
                    // The message list holds the localized unknown-error title at index 0 and the
                    // detail text at index 1, and is sent with the fixed code 262145 on both
                    // failure actions.
                    if (TextUtils.isEmpty(gcmToken)) {
                        ArrayList<String> errorMessageList = new ArrayList<String>();
                        errorMessageList.add(0, MyApplication.getAppContext().getString(R.string.err_unknown_title));
                        errorMessageList.add(1, "Fail get FCM Registration Token.");
                        // トークン未取得のため失敗として通知する
                        Intent failureIntent = new Intent("com.belnonex.pfu.scloud.gcm.registrationFailure");
                        failureIntent.putExtra("com.belnonex.pfu.scloud.gcm.errorCode", 262145);
                        failureIntent.putExtra("com.belnonex.pfu.scloud.gcm.errorMsg", errorMessageList);
                        LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(failureIntent);
                        Intent loginFailureIntent = new Intent("com.belnonex.pfu.scloud.gcm.loginRegistrationFailure");
                        loginFailureIntent.putExtra("com.belnonex.pfu.scloud.gcm.errorCode", 262145);
                        loginFailureIntent.putExtra("com.belnonex.pfu.scloud.gcm.errorMsg", errorMessageList);
                        LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(loginFailureIntent);
                    } else {
                        // With a real token, only the two success actions are sent, and they carry
                        // no extras.
                        Intent successIntent = new Intent("com.belnonex.pfu.scloud.gcm.registrationSuccess");
                        LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(successIntent);
                        Intent loginSuccessIntent = new Intent("com.belnonex.pfu.scloud.gcm.loginRegistrationSuccess");
                        LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(loginSuccessIntent);
                    }
                } finally {
                    // Placed in finally so the latch opens even if building or sending a broadcast
                    // throws.
                    latch.countDown();
                    mIsSdkCallback = true;
                }
            }
            @Override
            protected void onFailure(SCloudError error, ArrayList<String> msgs) {
                try {
                    Intent failureIntent = new Intent("com.belnonex.pfu.scloud.gcm.registrationFailure");
                    // The SDK error code and its message list are forwarded as they are.
                    failureIntent.putExtra("com.belnonex.pfu.scloud.gcm.errorCode", error.getErrCode());
                    failureIntent.putExtra("com.belnonex.pfu.scloud.gcm.errorMsg", msgs);
                    LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(failureIntent);
                    Intent loginFailureIntent = new Intent("com.belnonex.pfu.scloud.gcm.loginRegistrationFailure");
                    loginFailureIntent.putExtra("com.belnonex.pfu.scloud.gcm.errorCode", error.getErrCode());
                    loginFailureIntent.putExtra("com.belnonex.pfu.scloud.gcm.errorMsg", msgs);
                    LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(loginFailureIntent);
                } finally {
                    latch.countDown();
                    mIsSdkCallback = true;
                }
            }
        }, gcmToken);

        try {
            latch.await();
        } catch (InterruptedException e) {
            MyLog.w(TAG, "Interrupted.");
            // After an interrupt, it polls every 100 ms until a callback has run and swallows
            // further interrupts.
            while (!mIsSdkCallback) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                }
            }
        }
    }

}
