/*
 * Removes this device's registration from the server and reports the result by local broadcast.
 * onHandleIntent calls sendUnRegistrationToServer, which invokes
 * SCloudSdkManager.deleteMobileDevice and blocks on a CountDownLatch until a callback has run. On
 * success, the stored access token is deleted before the broadcast, so it is already gone when
 * receivers react. On failure, the SDK error code and messages are broadcast.
 */
package com.belnonex.pfu.scloud.gcm;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * 登録解除サービス
 *
 */
public class UnRegistrationIntentService extends IntentService {

    private static final String TAG = "UnRegIntentService";
    /**
     * Set by either deleteMobileDevice callback and polled only if the latch wait is interrupted.
     */
    private boolean mIsSdkCallback;

    /**
     * サーバ登録解除用のIntentを生成する。
     *
     * @return Intentオブジェクト
     */
    public static Intent createIntent() {
        return new Intent(MyApplication.getAppContext(), UnRegistrationIntentService.class);
    }

    /**
     * コンストラクタ。
     */
    public UnRegistrationIntentService() {
        super(TAG);
    }

    /**
     * Intent実行
     *
     * @param intent 登録解除処理
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        MyLog.d(TAG, "onHandleIntent:start");

        try {
            // If this attempt throws, the exception is logged and the call is made once more; an
            // exception from the second attempt is not caught here.
            sendUnRegistrationToServer();
        } catch (Exception e) {
            MyLog.e(TAG, "Fail get GCM Registration Token.", e);
            sendUnRegistrationToServer();
        }

        MyLog.d(TAG, "onHandleIntent:end");
    }

    /**
     * サーバからこのデバイスの登録を解除し、結果をブロードキャストで送信する
     *
     */
    private void sendUnRegistrationToServer() {

        final CountDownLatch latch = new CountDownLatch(1);
        mIsSdkCallback = false;
        SCloudSdkManager.deleteMobileDevice(new SCloudSdkManager.DeleteMobileDeviceCallbacks() {

            @Override
            protected void onSuccess() {
                try {
                    // Signed out: the screens that receive this go to the start screen for want of a token.
                    EntityManager.deleteAccessToken();
                    // Activityにレシーバ実装して受け取る
                    Intent intent = new Intent("com.belnonex.pfu.scloud.gcm.unregistrationSuccess");
                    LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(intent);
                } finally {
                    latch.countDown();
                    mIsSdkCallback = true;
                }
            }

            @Override
            protected void onFailure(SCloudError error, ArrayList<String> msgs) {
                try {
                    // Activityにレシーバ実装して受け取る
                    Intent intent = new Intent("com.belnonex.pfu.scloud.gcm.unregistrationFailure");
                    // Unlike registration, failure is broadcast under a single action only.
                    intent.putExtra("com.belnonex.pfu.scloud.gcm.errorCode", error.getErrCode());
                    intent.putExtra("com.belnonex.pfu.scloud.gcm.errorMsg", msgs);
                    LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(intent);
                } finally {
                    latch.countDown();
                    mIsSdkCallback = true;
                }
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            MyLog.w(TAG, "Interrupted.");
            // After an interrupt, it polls every 100 ms until a callback has run and ignores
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
