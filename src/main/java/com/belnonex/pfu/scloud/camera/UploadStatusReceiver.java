/*
 * Holds the action names and extra keys for the local broadcasts that UploadIntentService sends
 * about upload progress. Its own onReceive only logs the action.
 */
package com.belnonex.pfu.scloud.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belnonex.pfu.scloud.util.MyLog;

public class UploadStatusReceiver extends BroadcastReceiver {
    private static final String TAG = "CaptureImageChangeReceiver";

    public static final String ACTION_UPLOAD_POST_BATCH = "com.belnonex.pfu.scloud.camera.action.upload.post.batch";

    public static final String ACTION_UPLOAD_POST_IMAGE_PROGRESS = "com.belnonex.pfu.scloud.camera.action.upload.post.image.progress";

    public static final String ACTION_UPLOAD_PUT_BATCH = "com.belnonex.pfu.scloud.camera.action.upload.put.batch";

    public static final String ACTION_UPLOAD_COMPLETE = "com.belnonex.pfu.scloud.camera.action.upload.complete";

    public static final String ACTION_UPLOAD_FAILED = "com.belnonex.pfu.scloud.camera.action.upload.failed";

    /**
     * Sent with every action except ACTION_UPLOAD_COMPLETE, to tell which scan the event belongs
     * to.
     */
    protected static final String EXTRA_DATA_CAMERA_SCAN_ID =
            "com.belnonex.pfu.scloud.camera.extra.data.camera.scan.id";

    /**
     * Sent only with ACTION_UPLOAD_POST_IMAGE_PROGRESS, as an int percent across the whole scan.
     */
    protected static final String EXTRA_DATA_UPLOAD_PROGRESS =
            "com.belnonex.pfu.scloud.camera.extra.data.upload.progress";

    @Override
    public void onReceive(Context context, Intent intent) {
        MyLog.d(TAG, "onReceive:" + intent.getAction());
    }
}
