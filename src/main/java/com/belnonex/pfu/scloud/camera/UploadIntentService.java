/*
 * Uploads queued camera scans to the cloud service in the background, one scan after another in
 * ascending cameraScanId order. For each scan, onHandleIntent takes a lock, then upload calls
 * postBatch to open a batch, postImage once for each captured item, and putBatch to close the
 * batch. The scan's status is saved after each attempt. Each SDK call is asynchronous, so every
 * wrapper blocks on a CountDownLatch until its callback runs. The wrappers share the m_ fields, so
 * only one can be in flight at a time. Progress, failure and completion are sent as local
 * broadcasts using the keys defined in UploadStatusReceiver.
 */
package com.belnonex.pfu.scloud.camera;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnonex.pfu.scloud.ImageUploadInfo;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.PostBatchInfo;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.util.FileUtils;
import com.belnonex.pfu.scloud.util.ImageCacheDisk;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.NetworkUtils;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

public class UploadIntentService extends IntentService {
    private static final String TAG = "UploadIntentService";

    /**
     * These fields carry results from the SDK callbacks back to the blocked worker. postBatch sets
     * m_batchId, postImage and putBatch set m_isSuccess, and m_isSdkCallback turns true once a
     * callback has finished. Each wrapper resets the fields it uses before it calls the SDK.
     */
    private String m_batchId;
    private boolean m_isSdkCallback;
    private boolean m_isSuccess;
    /**
     * Counts intents that have been started but not yet handled. It is changed only inside
     * synchronized (this), because onStartCommand runs on the main thread and onHandleIntent runs
     * on the worker thread.
     */
    private int m_waitingIntentCount = 0;

    public UploadIntentService() {
        super("UploadIntentService");
    }

    public static Intent createIntent() {
        Intent intent = new Intent(MyApplication.getAppContext(), UploadIntentService.class);
        return intent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int count;
        synchronized (this) {
            // The count goes up here, before super.onStartCommand queues the intent, so
            // onHandleIntent can see a burst of start requests before it handles them.
            count = ++m_waitingIntentCount;
        }
        MyLog.d(TAG, "onStartCommand(" + count + "):" + startId);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        MyLog.d(TAG, "onDestroy(" + m_waitingIntentCount + ")");

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        int count;
        synchronized (this) {
            count = --m_waitingIntentCount;
        }
        // 次のIntent待ちの場合、処理中断
        if (count > 0) {
            MyLog.d(TAG, "onHandleIntent:skip");
            return;
        }
        MyLog.d(TAG, "onHandleIntent:start");

        // アップロード完了分を削除
        uploadDoneRemove();

        boolean wifi_only = false;
        {
            SharedPreferences pref = getSharedPreferences("pref_name_camera", Activity.MODE_PRIVATE);
            wifi_only = pref.getBoolean("upload_only_wifi", false);
        }
        // When the Wi-Fi-only setting is on and Wi-Fi is not connected, nothing is uploaded in
        // this run and the queued scans stay for a later intent.
        if (wifi_only && !NetworkUtils.isWifiConnected(true)) {
            MyLog.d(TAG, "onHandleIntent:wifi disable");
            return;
        }

        ArrayList<CameraScanInfo> itemList = EntityManager.loadCameraScanList();
        if (itemList.isEmpty()) {
            return;
        }
        // Sorting by ascending cameraScanId decides which scan goes first. A list with one item
        // needs no sort.
        if (itemList.size() > 1) {
            Collections.sort(itemList, new Comparator<CameraScanInfo>() {
                @Override
                public int compare(CameraScanInfo o1, CameraScanInfo o2) {
                    return o1.cameraScanId.compareTo(o2.cameraScanId);
                }
            });
        }

        boolean isUploadComplete = false;
        for (CameraScanInfo info : itemList) {
            // A scan whose lock can't be taken is skipped, and the loop moves on to the next one.
            if (!FileUtils.lock(info.cameraScanId)) {
                continue;
            }

            // On the first failure all lock files are deleted and the scan is saved with whatever
            // status upload left on it. That is UPLOAD_WAIT after a failed image, or the old
            // status if postBatch failed. The remaining scans wait for a later run.
            if (!upload(info)) {
                FileUtils.deleteLockFiles();

                EntityManager.saveCameraScan(info);

                break;
            }

            // The scan is saved with UPLOAD_DONE, so uploadDoneRemove purges it at the start of
            // the next run.
            EntityManager.saveCameraScan(info);

            isUploadComplete = true;
        }

        // アップロード済みの場合、Activityにアップロード完了を通知
        if (isUploadComplete) {
            Intent i = new Intent(UploadStatusReceiver.ACTION_UPLOAD_COMPLETE);
            LocalBroadcastManager lm = LocalBroadcastManager.getInstance(getApplicationContext());
            lm.sendBroadcast(i);
        }
        MyLog.d(TAG, "onHandleIntent:end");
    }

    /**
     * アップロードする。
     */
    private boolean upload(CameraScanInfo info) {
        // A null batch ID means postBatch failed. The scan's status is left as it was, and no
        // image is sent.
        String batchId = postBatch(info.cameraScanId);
        if (batchId == null) {
            // API postBatch 失敗時
            return false;
        }

        info.status = CameraScanStatus.UPLOAD_PROCESSING;

        int size = info.items.size();
        for (int k = 0; k < size; k++) {
            CapturedItem imageDto = info.items.get(k);
            // 裏面判定
            boolean pairingBack = false;
            // pairingBack is true when the next item is a BACK side. For the last item, get(k + 1)
            // throws and the flag stays false. Example: sides FRONT, BACK, FRONT give true, false,
            // false.
            try {
                ScanningSide next = info.items.get(k + 1).scanningSide;
                if (next == ScanningSide.BACK) {
                    pairingBack = true;
                }
            } catch (IndexOutOfBoundsException e) {
            }

            // requestOrder is the item's index k, and the file sent is the cached crop image, not
            // the original. If any image fails, the scan stops with UPLOAD_WAIT, and a later run
            // starts it again from postBatch.
            if (!postImage(info.cameraScanId, batchId, k, imageDto.scanningSide.getFace(), info.documentType,
                    ImageCacheDisk.getInstance().getFilePath(imageDto.cropImageId), size, pairingBack)) {
                // API postImage 失敗時
                info.status = CameraScanStatus.UPLOAD_WAIT;

                // アップロード失敗をActivityに通知
                Intent i = new Intent(UploadStatusReceiver.ACTION_UPLOAD_FAILED);
                i.putExtra(UploadStatusReceiver.EXTRA_DATA_CAMERA_SCAN_ID, info.cameraScanId);
                LocalBroadcastManager lm = LocalBroadcastManager.getInstance(getApplicationContext());
                lm.sendBroadcast(i);

                return false;
            }
        }

        // putBatchの結果に関わらず完了扱いとする
        putBatch(info.cameraScanId, batchId, info.items.size());

        info.status = CameraScanStatus.UPLOAD_DONE;

        return true;
    }

    /**
     * Opens a server batch and returns its ID, or null if onFailure ran.
     */
    private String postBatch(final String cameraScanId) {
        final CountDownLatch latch = new CountDownLatch(1);
        m_isSdkCallback = false;
        m_batchId = null;

        SCloudSdkManager.PostBatchCallbacks callbacks = new SCloudSdkManager.PostBatchCallbacks() {
            @Override
            protected void onSuccess(PostBatchInfo info) {
                try {
                    m_batchId = info.getBatchId();

                    // アップロード処理の進捗（postBatch）をActivityに通知
                    Intent i = new Intent(UploadStatusReceiver.ACTION_UPLOAD_POST_BATCH);
                    i.putExtra(UploadStatusReceiver.EXTRA_DATA_CAMERA_SCAN_ID, cameraScanId);
                    LocalBroadcastManager lm = LocalBroadcastManager.getInstance(getApplicationContext());
                    lm.sendBroadcast(i);

                } finally {
                    latch.countDown();
                    m_isSdkCallback = true;
                }
            }

            @Override
            protected void onFailure(SCloudError err, ArrayList<String> logMessageList) {
                try {
                    m_batchId = null;

                    MyLog.e(TAG, "Failed to postBatch:" + logMessageList.toString());
                } finally {
                    latch.countDown();
                    m_isSdkCallback = true;
                }
            }
        };
        SCloudSdkManager.postBatch(callbacks);

        try {
            // Blocks the worker thread until either callback counts the latch down, which turns
            // the asynchronous SDK call into a plain return value.
            latch.await();
        } catch (InterruptedException e) {
            MyLog.w(TAG, "Interrupted.");

            // If the wait is interrupted, m_isSdkCallback is checked every 100 ms instead, so the
            // method still returns only after a callback has stored its result. postImage and
            // putBatch follow the same pattern.
            while (!m_isSdkCallback) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e2) {
                }
            }
        }
        return m_batchId;
    }

    private boolean postImage(final String cameraScanId, final String batchId, final int requestOrder,
                              final int scanningSide, final int documentType, final String filePath,
                              final int total, final boolean pairingBack) {
        final CountDownLatch latch = new CountDownLatch(1);
        m_isSdkCallback = false;
        m_isSuccess = false;

        SCloudSdkManager.PostImageCallbacks callbacks = new SCloudSdkManager.PostImageCallbacks() {
            @Override
            protected void onProgressUpdate(ImageUploadInfo info) {
                // Overall percent for the scan: finished items count as full shares, and the
                // current item's rate is divided by total using integer division. Example: with
                // total 4, requestOrder 1 and rate 50, the result is 100/4 + 50/4 = 25 + 12 = 37.
                int progress = requestOrder * 100 / total
                        + info.getUploadedRate() * 1 / total; // 0..100%
                MyLog.i(TAG, "progress:" + progress);

                // アップロード処理の進捗をActivityに通知
                Intent i = new Intent(UploadStatusReceiver.ACTION_UPLOAD_POST_IMAGE_PROGRESS);
                i.putExtra(UploadStatusReceiver.EXTRA_DATA_CAMERA_SCAN_ID, cameraScanId);
                i.putExtra(UploadStatusReceiver.EXTRA_DATA_UPLOAD_PROGRESS, progress);
                LocalBroadcastManager lm = LocalBroadcastManager.getInstance(getApplicationContext());
                lm.sendBroadcast(i);
            }

            @Override
            protected void onSuccess() {
                try {
                    m_isSuccess = true;

                    // アップロード処理の進捗をActivityに通知
                    int progress = (requestOrder + 1) * 100 / total; // 0..100%
                    Intent i = new Intent(UploadStatusReceiver.ACTION_UPLOAD_POST_IMAGE_PROGRESS);
                    i.putExtra(UploadStatusReceiver.EXTRA_DATA_CAMERA_SCAN_ID, cameraScanId);
                    i.putExtra(UploadStatusReceiver.EXTRA_DATA_UPLOAD_PROGRESS, progress);
                    LocalBroadcastManager lm = LocalBroadcastManager.getInstance(getApplicationContext());
                    lm.sendBroadcast(i);
                } finally {
                    latch.countDown();
                    m_isSdkCallback = true;
                }
            }

            @Override
            protected void onFailure(SCloudError err, ArrayList<String> logMessageList) {
                try {
                    m_isSuccess = false;

                    MyLog.e(TAG, "Failed to postImage:" + logMessageList.toString());
                } finally {
                    latch.countDown();
                    m_isSdkCallback = true;
                }
            }
        };
        SCloudSdkManager.postImage(callbacks, batchId, requestOrder, scanningSide, documentType, filePath, pairingBack);

        try {
            latch.await();
        } catch (InterruptedException e) {
            MyLog.w(TAG, "Interrupted.");

            while (!m_isSdkCallback) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e2) {
                }
            }
        }

        return m_isSuccess;
    }

    /**
     * Closes the batch with its page count, and upload ignores the returned flag. Both callbacks
     * send ACTION_UPLOAD_PUT_BATCH.
     */
    private boolean putBatch(final String cameraScanId, final String batchId, final int pages) {
        final CountDownLatch latch = new CountDownLatch(1);
        m_isSdkCallback = false;
        m_isSuccess = false;

        SCloudSdkManager.PutBatchCallbacks callbacks = new SCloudSdkManager.PutBatchCallbacks() {
            @Override
            protected void onSuccess() {
                try {
                    m_isSuccess = true;

                    // アップロード処理の進捗（putBatch）をActivityに通知
                    Intent i = new Intent(UploadStatusReceiver.ACTION_UPLOAD_PUT_BATCH);
                    i.putExtra(UploadStatusReceiver.EXTRA_DATA_CAMERA_SCAN_ID, cameraScanId);
                    LocalBroadcastManager lm = LocalBroadcastManager.getInstance(getApplicationContext());
                    lm.sendBroadcast(i);
                } finally {
                    latch.countDown();
                    m_isSdkCallback = true;
                }
            }

            @Override
            protected void onFailure(SCloudError err, ArrayList<String> logMessageList) {
                try {
                    m_isSuccess = false;

                    // アップロード処理の進捗（putBatch）をActivityに通知
                    Intent i = new Intent(UploadStatusReceiver.ACTION_UPLOAD_PUT_BATCH);
                    i.putExtra(UploadStatusReceiver.EXTRA_DATA_CAMERA_SCAN_ID, cameraScanId);
                    LocalBroadcastManager lm = LocalBroadcastManager.getInstance(getApplicationContext());
                    lm.sendBroadcast(i);

                    MyLog.e(TAG, "Failed to putBatch:" + logMessageList.toString());
                } finally {
                    latch.countDown();
                    m_isSdkCallback = true;
                }
            }
        };
        SCloudSdkManager.putBatch(callbacks, batchId, pages);

        try {
            latch.await();
        } catch (InterruptedException e) {
            MyLog.w(TAG, "Interrupted.");

            while (!m_isSdkCallback) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e2) {
                }
            }
        }
        return m_isSuccess;
    }

    /**
     * アップロードに成功した要素を削除する。
     *
     */
    private void uploadDoneRemove() {
        // Each scan with status UPLOAD_DONE is removed from stored data by its cameraScanId. Scans
        // with any other status stay in the queue.
        Iterator<CameraScanInfo> itr = EntityManager.loadCameraScanList().iterator();
        while (itr.hasNext()) {
            CameraScanInfo info = itr.next();
            if (info.status == CameraScanStatus.UPLOAD_DONE) {
                itr.remove();
                EntityManager.removeCameraScan(info.cameraScanId);
            }
        }
    }
}
