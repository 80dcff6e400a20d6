/*
 * Receives the capture-change broadcast and only logs its action; the constants name the action
 * and extras that CaptureEditFragment sends with the page position and corner points.
 */
package com.belnonex.pfu.scloud.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belnonex.pfu.scloud.util.MyLog;

public class CaptureImageChangeReceiver extends BroadcastReceiver {
	private static final String TAG = "CaptureImageChangeReceiver";

	public static final String ACTION_CAPTURE_IMAGE_CHANGE = "com.belnonex.pfu.scloud.camera.action.capture.image.change";
    /**
     * The extra keys are protected, so only this package and subclasses can use them.
     */
    protected static final String EXTRA_DATA_CHANGE_POSITION = "com.belnonex.pfu.scloud.camera.extra.data.change.position";
    protected static final String EXTRA_DATA_CORNER_POINTS = "com.belnonex.pfu.scloud.camera.extra.data.corner.points";
    
	@Override
	public void onReceive(Context context, Intent intent) {
		MyLog.d(TAG, "onReceive:" + intent.getAction());
	}
}
