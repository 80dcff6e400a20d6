/*
 * Receives Firebase push messages and turns each one into an app notification. onMessageReceived
 * parses the JSON string under the "alert" data key and looks up a format by its "loc-key" through
 * GcmNotification. It fills that format with any "loc-args", then chooses a GcmNotification
 * display method by the "type" data value, passing an Intent for NotificationTapActivity that
 * carries "documentid" as "document_id". Nothing is shown while no access token is stored, and
 * onDeletedMessages shows one information notice under the same condition. getDocumentInfo blocks
 * its caller on a CountDownLatch until an SCloudSdkManager callback has stored its result in the
 * shared fields.
 */
package com.belnonex.pfu.scloud.gcm;

import android.content.Intent;
import android.text.TextUtils;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.DocumentInfo;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gcm Listener サービス
 */
public class MyGcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyGcmListenerService";
    /**
     * Written by the getDocument callbacks and read by getDocumentInfo once its latch opens.
     */
    private DocumentInfo mDocumentInfo;
    /**
     * Set to true by either getDocument callback and polled only when the latch wait is
     * interrupted.
     */
    private boolean mIsSdkCallback;

    @Override
    public void onDeletedMessages() {
        MyLog.w(TAG, "onDeletedMessages");

        // With no stored access token, the notice is suppressed.
        if (EntityManager.loadAccessToken() == null) {
            MyLog.d(TAG, "access token not available");
            return;
        }

        GcmNotification.showInformation(getResources().getString(R.string.gcm_deleted_msg));
    }

    /**
     * メッセージの受信時に呼ばれる。
     * @param message ペイロード等
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        String data = message.toString();
        MyLog.d(TAG, "onMessage:" + data);

        String notificationMsg = null;
        // Declared outside the try because the "info" branch below uses the loc-key to choose the
        // firmware-update notice.
        String key =  "";
        Map<String,String> parm = message.getData();
        try {
            JSONObject jsonAlert = new JSONObject(parm.get("alert"));
            key = jsonAlert.getString("loc-key");
            String format = GcmNotification.getMessage(key);
            MyLog.d(TAG, "message:" + format);

            // isNull is true both for a missing "loc-args" and for a JSON null, so in either case
            // the format is used unchanged.
            if (jsonAlert.isNull("loc-args")) {
                notificationMsg = format;
            } else {
                JSONArray locargs = jsonAlert.getJSONArray("loc-args");
                if(locargs.length() > 0) {
                    MyLog.d(TAG, "loc-args:" + locargs.toString());
                    // Each argument is read as a string, so String.format gets a String[] as its
                    // varargs.
                    String[] stringArray = new String[locargs.length()];
                    for (int i = 0, n = locargs.length(); i < n; i++) {
                        stringArray[i] = locargs.getString(i);
                    }
                    // Example: format "%1$s done" with loc-args ["a.pdf"] gives "a.pdf done". If
                    // the format has more specifiers than arguments, String.format throws a
                    // MissingFormatArgumentException, which the IllegalFormatException handler
                    // below catches.
                    notificationMsg = String.format(format, stringArray);
                } else {
                    notificationMsg = format;
                }
            }
        } catch (NullPointerException ex) {
            // Each handler only logs, so notificationMsg stays null and the empty check below
            // returns without showing anything.
            MyLog.e(TAG, "not exists alert tag", ex);
        } catch (IllegalFormatException ex) {
            MyLog.e(TAG, "illegal format argument count", ex);
        } catch (JSONException ex) {
            MyLog.e(TAG, "invalid json format", ex);
        }

        // Parse failures and a format lookup that yields null or "" both stop here, before the
        // token check.
        if (TextUtils.isEmpty(notificationMsg)) {
            MyLog.e(TAG, "message invalid");
            return;
        } else if (EntityManager.loadAccessToken() == null) {
            MyLog.d(TAG, "access token not available");
            return;
        }
		
        // Map.get returns null when "documentid" is absent, so the extra is then null.
        String documentId = message.getData().get("documentid");

        Intent intent = NotificationTapActivity.createIntent();
        intent.putExtra("document_id", documentId);

        String type = message.getData().get("type");
        // A missing or unrecognised type is only logged. A plain "info" notice is the only one
        // shown without the tap Intent.
        if ("success".equals(type)) {
            GcmNotification.showScanSuccess(notificationMsg, intent);
        } else if ("error".equals(type)) {
            GcmNotification.showScanError(notificationMsg, intent);
        } else if ("info".equals(type)) {
            if (GcmNotification.isFirmUpdate(key)) {
                GcmNotification.showFirmUpdate(notificationMsg, intent);
            } else {
                GcmNotification.showInformation(notificationMsg);
            }
        } else if ("accept".equals(type)) {
            GcmNotification.showScanAccept(notificationMsg, intent);
        } else if ("hold".equals(type)) {
            GcmNotification.showReleaseHold(notificationMsg, intent);
        } else {
            MyLog.e(TAG, "onMessage:none type=" + type);
        }
    }


    /**
     * Fetches one document synchronously. It resets the shared fields, starts
     * SCloudSdkManager.getDocument, and blocks until either callback opens the latch. The method
     * is synchronized, so concurrent callers cannot overwrite mDocumentInfo between the reset and
     * the return. Success also saves the document through EntityManager; failure returns null.
     */
    private synchronized DocumentInfo getDocumentInfo(String documentId){

        MyLog.d(TAG, "getDocumentInfo:"+documentId);

        mDocumentInfo = null;
        mIsSdkCallback = false;
        final CountDownLatch latch = new CountDownLatch(1);
        SCloudSdkManager.getDocument(new SCloudSdkManager.GetDocumentCallbacks() {

            @Override
            protected void onSuccess(DocumentInfo document) {
                try {
                    MyLog.d(TAG, "account available");
                    // The finally block below records the result and opens the latch even if
                    // saving throws.
                    EntityManager.saveDocument(document);
                } finally {
                    mDocumentInfo = document;
                    latch.countDown();
                    mIsSdkCallback = true;
                }
                return;
            }

            @Override
            protected void onFailure(SCloudError errCode, ArrayList<String> errMsg) {
                try {
                    MyLog.d(TAG, "account not available:" + errMsg.toString());
                } finally {
                    mDocumentInfo = null;
                    latch.countDown();
                    mIsSdkCallback = true;
                }
                return;
            }
        }, documentId);

        try {
            latch.await();
        } catch (InterruptedException e) {
            MyLog.w(TAG, "Interrupted.");
            // After an interrupt, it keeps polling every 100 ms until a callback has set the
            // result, so it never returns early; further interrupts are swallowed.
            while (!mIsSdkCallback) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                }
            }
        }

        return mDocumentInfo;
    }
}
