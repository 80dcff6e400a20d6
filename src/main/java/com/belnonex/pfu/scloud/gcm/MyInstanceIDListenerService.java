/*
 * Re-registers this device for push messages when the Firebase instance-ID token changes, but only
 * while an access token is stored. register asks the server for the notification level and starts
 * RegistrationIntentService whether or not a level comes back, saving the level first when there
 * is one. A failed request is only logged. The calling thread waits on a CountDownLatch until one
 * of the two callbacks has run.
 */
package com.belnonex.pfu.scloud.gcm;

import android.content.Intent;

import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.NotificationLevelInfo;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Instance ID Listen サービス
 */
public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    private static final String TAG = "MyInstanceIDLS";
    /**
     * Set by either callback and polled only if the latch wait is interrupted.
     */
    private boolean mIsSdkCallback;

    /**
     * トークンが更新された場合呼ばれる。
     */
    @Override
    public void onTokenRefresh() {
        MyLog.d(TAG, "onTokenRefresh");

        if(EntityManager.loadAccessToken() == null) {
            MyLog.w(TAG, "Canceled refresh because not logged in.");
            return;
        }

        register();
    }

    private void register() {

        final CountDownLatch latch = new CountDownLatch(1);
        mIsSdkCallback = false;
        SCloudSdkManager.getNotificationLevelInfo(new SCloudSdkManager.GetNotificationLevelInfoCallbacks() {
            @Override
            protected void onSuccess(NotificationLevelInfo notificationLevelInfo) {
                try {
                    // A null level is taken to mean the device is not registered on the server,
                    // and registration is started in both branches.
                    if(notificationLevelInfo == null) {
                        MyLog.w(TAG, "mobile device is not registered on server.");
                        Intent intent = RegistrationIntentService.createIntent();
                        MyApplication.getAppContext().startService(intent);
                    } else {
                        EntityManager.saveNotificationLevelInfo(notificationLevelInfo);
                        Intent intent = RegistrationIntentService.createIntent();
                        MyApplication.getAppContext().startService(intent);
                    }
                } finally {
                    // Placed in finally so the waiting thread is released even if saving or
                    // starting the service throws.
                    latch.countDown();
                    mIsSdkCallback = true;
                }
            }

            @Override
            protected void onFailure(SCloudError errCode, ArrayList<String> errMsg) {
                try {
                    MyLog.e(TAG, "Canceled refresh because get failed of notification level: " + errMsg.toString());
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
