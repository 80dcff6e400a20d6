/*
 * Drives one still capture at a time on the Camera held by the base class, and can point the focus
 * area at a detected quadrilateral first. takeStillImage sets mIsTakingPicture, arms a ten-second
 * timeout on the main looper and requests a JPEG. Whichever of onPictureTaken, onError or the
 * timeout runs first while that flag is set clears it, tells the PictureTakenListener the capture
 * ended and reports to StillImageCaptureCallback; the other two then return early. autoFocusing
 * converts preview-pixel corners into the camera's focus-area space, restarts preview with the new
 * parameters and reports back after one focus pass.
 */
package com.belnonex.pfu.mobilemodule.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.belnonex.pfu.mobilemodule.CameraScanLog;
import com.belnonex.pfu.mobilemodule.MobileScannerController;

import java.util.ArrayList;
import java.util.List;

/**
 * Capture a camera still image by Android API.
 */
public class CameraStillImageModule extends CameraModule implements Camera.ShutterCallback, Camera.PictureCallback, Camera.ErrorCallback {
    private static final String TAG = "CameraStillImageModule";

    /**
     * Callback for camera still image capture
     */
    public interface StillImageCaptureCallback {
        /**
         * Capture picture success.
         * @param bitmap the taken picture
         */
        void onTakePictureSuccess(Bitmap bitmap);
        /**
         * Capture picture error.
         * @param errorCode error code
         */
        void onTakePictureError(int errorCode);
        /**
         * Capture picture timeout.
         */
        void onTakePictureTimeout();
    }

    /**
     * Reset the Android camera focus.
     */
    public interface PreviewAutoFocusCallback {
        /**
         * Reset the Android camera focus success.
         */
        void onAutoFocusSuccess(boolean isAutoCapture);
    }

    /**
     * Half-width of the android.hardware.Camera focus-area space, which runs from -1000 to 1000 on
     * each axis whatever the preview size.
     */
    private static final int FOCUS_BOUND       = 1000;
    /**
     * Left and top edges are held in -900..899 and right and bottom edges in -899..900.
     */
    private static final int FOCUS_BOUND_LIMIT = 900; // 1000 without coefficient of safety

    /**
     * Passed unchanged to PreviewAutoFocusCallback after each focus pass; only setAutoCapture
     * changes it.
     */
    private boolean                      mIsAutoCapture               = true;
    private StillImageCaptureCallback    mStillImageCaptureCallback;
    private int                          mTakePictureDegrees   = -1;  /** set -1 for first capture **/
    private Handler                      mTakePictureTimeoutHandler;
    /**
     * One shared Runnable, so removeCallbacks on the main-looper handler cancels exactly the
     * pending timeout.
     */
    private Runnable                     mTakePictureTimeoutRunnable;
    /**
     * True from takePicture until the first of success, error or timeout; every terminal callback
     * checks it first and returns when it is false.
     */
    private boolean                      mIsTakingPicture;
    private MobileScannerController.PictureTakenListener mPictureTakenListener;

    /**
     * Constructor.
     *
     * @param context  context
     * @param callback StillImageCaptureCallback
     */
    public CameraStillImageModule(Context context, StillImageCaptureCallback callback) {
        super(context);
        mStillImageCaptureCallback = callback;
        mTakePictureTimeoutHandler = new Handler(Looper.getMainLooper());
        mTakePictureTimeoutRunnable = new TakePictureTimeoutRunnable();
        mIsTakingPicture = false;
        mPictureTakenListener = null;
    }

    /**
     * Check if taking picture.
     *
     * @return true : taking picture, false : otherwise
     */
    public boolean isTakingPicture() {
        return mIsTakingPicture;
    }

    /**
     * Set the listener for picture taken.
     *
     * @param listener the listener to set
     */
    public void setPictureTakenListener(MobileScannerController.PictureTakenListener listener) {
        mPictureTakenListener = listener;
    }

    /**
     * Take an image by Camera APIs.
     */
    public void takeStillImage() {
        CameraScanLog.d(TAG, "takeStillImage:start");

        if (mCamera == null) {
            CameraScanLog.d(TAG, "takeStillImage:stop");
            return;
        }

        // The error callback is attached only while a capture runs; each terminal path detaches it
        // again.
        mCamera.setErrorCallback(this);

        // Cancels any timeout left from an earlier call before arming a new one, so repeated calls
        // leave a single pending timeout.
        mTakePictureTimeoutHandler.removeCallbacks(mTakePictureTimeoutRunnable);
        mTakePictureTimeoutHandler.postDelayed(mTakePictureTimeoutRunnable, 10000); /** 10 sec **/

        // Stops per-frame preview callbacks while the picture is taken.
        mCamera.setPreviewCallback(null);

        // Set before takePicture so a callback delivered during or right after the call sees the
        // capture as active.
        mIsTakingPicture = true;
        // Shutter and JPEG callbacks are this object and the raw callback is null, so
        // onPictureTaken receives compressed JPEG bytes.
        mCamera.takePicture(this, null, this);

        CameraScanLog.d(TAG, "takeStillImage:end");
    }

    /**
     * Reset the Android camera's focus by given points.
     *
     * @param points   points
     * @param callback {@link PreviewAutoFocusCallback}
     */
    public void autoFocusing(final float[] points, final PreviewAutoFocusCallback callback) {

        long start          = System.currentTimeMillis();
        CameraScanLog.d(TAG, "autoFocusing:start:" + start);

        // Bounding box of the four corners; points must hold at least eight floats as x,y pairs in
        // preview pixels, and they are read before the camera null check.
        float minX = Integer.MAX_VALUE;
        float maxX = Integer.MIN_VALUE;
        float minY = Integer.MAX_VALUE;
        float maxY = Integer.MIN_VALUE;
        for (int i = 0; i < 4; i++) {
            if (points[i * 2] < minX) {
                minX = points[i * 2];
            }
            if (maxX < points[i * 2]) {
                maxX = points[i * 2];
            }
            if (points[i * 2 + 1] < minY) {
                minY = points[i * 2 + 1];
            }
            if (maxY < points[i * 2 + 1]) {
                maxY = points[i * 2 + 1];
            }
        }

        if (mCamera == null) {
            CameraScanLog.d(TAG, "autoFocusing:stop");
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        int maxNumFocus = params.getMaxNumFocusAreas();
        // A custom area is used only when focus areas are supported and the box has positive width
        // and height; a degenerate box, such as four equal corners, takes the next branch.
        if (maxNumFocus > 0 && minX < maxX && minY < maxY) {

            Camera.Size size = params.getPreviewSize();
            List<Camera.Area> focusArea = new ArrayList<>();

            Rect rect = new Rect();
            // Maps preview pixels to -1000..1000: with width 640, minX 160 gives 160*2000/640-1000
            // = -500 and maxX 480 gives 500.
            rect.left   = (int) ((double) (minX * FOCUS_BOUND * 2) / size.width - FOCUS_BOUND);
            rect.top    = (int) ((double) (minY * FOCUS_BOUND * 2) / size.height - FOCUS_BOUND);
            rect.right  = (int) ((double) (maxX * FOCUS_BOUND * 2) / size.width - FOCUS_BOUND);
            rect.bottom = (int) ((double) (maxY * FOCUS_BOUND * 2) / size.height - FOCUS_BOUND);

            // set coefficient of safety
            rect.left = Math.min(Math.max(rect.left, -FOCUS_BOUND_LIMIT), FOCUS_BOUND_LIMIT - 1);
            // With width 640, minX 0 maps to -1000 and is raised to -900, while maxX 640 maps to
            // 1000 and is lowered to 900 below.
            rect.top = Math.min(Math.max(rect.top, -FOCUS_BOUND_LIMIT), FOCUS_BOUND_LIMIT - 1);
            rect.right = Math.max(Math.min(rect.right, FOCUS_BOUND_LIMIT), -FOCUS_BOUND_LIMIT + 1);
            rect.bottom = Math.max(Math.min(rect.bottom, FOCUS_BOUND_LIMIT), -FOCUS_BOUND_LIMIT + 1);

            Camera.Area area = new Camera.Area(rect, 1);
            focusArea.add(area);
            params.setFocusAreas(focusArea);
            // Preview is stopped and restarted around setParameters in both branches, and
            // autoFocus below runs on the restarted preview.
            mCamera.stopPreview();
            mCamera.setParameters(params);
            mCamera.startPreview();
        } else if (maxNumFocus > 0) {
            List<Camera.Area> focusArea = new ArrayList<>();
            Rect rect = new Rect();
            rect.left   = 0;
            rect.top    = 0;
            rect.right  = 0;
            rect.bottom = 0;

            // A single zero-size area at the centre of the focus space, with weight 0, replaces
            // any earlier custom area.
            Camera.Area area = new Camera.Area(rect, 0);
            focusArea.add(area);
            params.setFocusAreas(focusArea);
            mCamera.stopPreview();
            mCamera.setParameters(params);
            mCamera.startPreview();
        } else {
            CameraScanLog.d(TAG, "not supported focus areas");
        }

        // Started in every branch, even when focus areas are unsupported and the parameters were
        // left unchanged.
        mCamera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                long start   = System.currentTimeMillis();
                CameraScanLog.d(TAG, "onAutoFocus:start:" + start + String.valueOf(success));
                if (camera != null) {
                    // Focus is cancelled right after the pass, and the callback fires whatever
                    // success was; success is only logged.
                    camera.cancelAutoFocus();
                }
                callback.onAutoFocusSuccess(mIsAutoCapture);
                CameraScanLog.d(TAG, "onAutoFocus:end:" + (System.currentTimeMillis() - start) + "ms");
            }
        });

        CameraScanLog.d(TAG, "autoFocusing:end:" + (System.currentTimeMillis() - start) + "ms");
    }


    @Override
    public void onShutter() {
        CameraScanLog.d(TAG, "onShutter");
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        long start = System.currentTimeMillis();
        CameraScanLog.d(TAG, "onPictureTaken:start:" + start);

        // A JPEG arriving after a timeout or error, or with no capture pending, is dropped without
        // decoding.
        if (!mIsTakingPicture) {
            CameraScanLog.d(TAG, "onPictureTaken:stop");
            return;
        }

        if (mPictureTakenListener != null) {
            mPictureTakenListener.onTakePictureEnd();
        }

        mIsTakingPicture = false;

        // Cancels the pending timeout so it cannot report a second outcome.
        mTakePictureTimeoutHandler.removeCallbacks(mTakePictureTimeoutRunnable);

        if (camera != null) {
            camera.setErrorCallback(null);
        }

        // Only the success path calls stopCapturingPreview; the error and timeout paths do not.
        stopCapturingPreview();

        // Decoded into a full-size Bitmap on the calling thread; decodeByteArray returns null for
        // data it cannot decode, and that null is passed to the callback as is.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        
        CameraScanLog.d(TAG, "onPictureTaken:end:" + (System.currentTimeMillis() - start) + "ms");

        // Reported last, after the flag, the timeout and the error callback have all been cleared.
        mStillImageCaptureCallback.onTakePictureSuccess(bitmap);
    }

    @Override
    public void onError(int error, Camera camera) {
        CameraScanLog.e(TAG, "onError:" + error);

        // Errors outside a capture are only logged.
        if (!mIsTakingPicture) {
            CameraScanLog.e(TAG, "onError:stop");
            return;
        }

        if (mPictureTakenListener != null) {
            mPictureTakenListener.onTakePictureEnd();
        }

        mIsTakingPicture = false;

        mTakePictureTimeoutHandler.removeCallbacks(mTakePictureTimeoutRunnable);

        if (camera != null) {
            camera.setErrorCallback(null);
        }

        mStillImageCaptureCallback.onTakePictureError(error);
    }

    private class TakePictureTimeoutRunnable implements Runnable {

        @Override
        public void run() {
            onTakePictureTimeout();
        }
    }

    /**
     * Runs on the main looper ten seconds after takeStillImage unless onPictureTaken or onError
     * removed it first.
     */
    private void onTakePictureTimeout() {
        CameraScanLog.e(TAG, "onTakePictureTimeout");

        if (!mIsTakingPicture) {
            CameraScanLog.e(TAG, "onTakePictureTimeout:stop");
            return;
        }

        if (mPictureTakenListener != null) {
            mPictureTakenListener.onTakePictureEnd();
        }

        mIsTakingPicture = false;

        // Uses the module's own camera because the runnable has no Camera argument; a null camera
        // skips only this step.
        if (mCamera != null) {
            mCamera.setErrorCallback(null);
        }

        mStillImageCaptureCallback.onTakePictureTimeout();
    }

    public void setAutoCapture(boolean isAutoCapture) {
        mIsAutoCapture = isAutoCapture;
    }

    public int getTakePicturedDegrees() {
        // -1 means setTakePicturedDegrees was never called, so the inherited mCameraDegrees is
        // returned.
        if (mTakePictureDegrees == -1) return mCameraDegrees;
        return mTakePictureDegrees;
    }

    public void setTakePicturedDegrees(int degrees) {
        // Reads the orientation of the camera with index CAMERA_FACING_BACK and combines it with
        // the given device rotation.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo( Camera.CameraInfo.CAMERA_FACING_BACK, info );

        int tmp;

        if ( info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
            // Front-facing: sum, then mirror; for example, orientation 270 and degrees 90 give 0,
            // then (360-0)%360 = 0.
            tmp = ( info.orientation + degrees ) % 360;
            tmp = ( 360 - tmp ) % 360;
        } else {
            // Back-facing: orientation 90 and degrees 270 give (90-270+360)%360 = 180; adding 360
            // keeps the result non-negative for degrees up to orientation plus 360.
            tmp = ( info.orientation - degrees + 360 ) % 360;
        }

        mTakePictureDegrees = tmp;
    }
}
