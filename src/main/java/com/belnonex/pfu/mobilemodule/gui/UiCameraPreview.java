/*
 * Fragment hosting a TextureView sized to a fixed 4:3 frame on the screen, which shows a
 * SurfaceTexture supplied from outside and can copy out its current image. onCreateView picks the
 * largest frame of that ratio that fits the real display, centres it horizontally and records size
 * and margins for the getters. setSurfaceTexture applies a surface at once while resumed and
 * otherwise keeps it for onResume. getPreviewImage fills one cached Bitmap that this fragment owns
 * and recycles in onDestroy.
 */
package com.belnonex.pfu.mobilemodule.gui;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.belnonex.pfu.mobilemodule.CameraScanLog;

/**
 * Fragment of the preview image by Camera API.
 */
public class UiCameraPreview extends Fragment
        implements TextureView.SurfaceTextureListener {

    /**
     * The TAG of this class.
     */
    public static final String TAG = "UiCameraPreview";

    /**
     * Must implement to receive callback once the preview is created.
     */
    public interface CameraPreviewCallback {
        /**
         * Callback when preview created.
         */
        void onCameraPreviewCreated();
    }

    private TextureView mTextureView;
    /**
     * Surface held while not resumed; cleared when a surface is applied in the resumed state.
     */
    private SurfaceTexture mSurfaceTextureCamera;
    private CameraPreviewCallback mCameraPreviewCallback;
    private int mDisplayPreviewWidth;
    private int mDisplayPreviewHeight;
    private int mDisplayPreviewMarginX;
    private int mDisplayPreviewMarginY;
    /**
     * Reused by getPreviewImage; owned here and recycled in onDestroy, so callers must not keep it
     * beyond that.
     */
    private Bitmap mTempBitmap;

    /**
     * Set callback for preview created.
     *
     * @param callback {@link CameraPreviewCallback}
     */
    public void setCameraPreviewCallback(CameraPreviewCallback callback) {
        mCameraPreviewCallback = callback;
    }

    public int getDisplayPreviewWidth() {
        return mDisplayPreviewWidth;
    }

    public int getDisplayPreviewHeight() {
        return mDisplayPreviewHeight;
    }

    public int getDisplayPreviewMarginX() {
        return mDisplayPreviewMarginX;
    }

    public int getDisplayPreviewMarginY() {
        return mDisplayPreviewMarginY;
    }

    /**
     * Set this {@link SurfaceTexture} to view which will be preview.
     *
     * @param surface SurfaceTexture to set preview source
     */
    public void setSurfaceTexture(SurfaceTexture surface) {
        CameraScanLog.d(TAG, "setSurfaceTexture:" + surface.toString());
        // While resumed the view exists and takes the surface now; otherwise the surface waits for
        // onResume. surface must be non-null because it is logged first.
        if (isResumed()) {
            mSurfaceTextureCamera = null;
            mTextureView.setSurfaceTexture(surface);
        } else {
            mSurfaceTextureCamera = surface;
        }
    }

    /**
     * Static factory method to create fragment.
     *
     * @return UiCameraPreview
     */
    public static UiCameraPreview newInstance() {
        UiCameraPreview fragment = new UiCameraPreview();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTextureView = new TextureView(getActivity());
        mTextureView.setSurfaceTextureListener(this);
        mTextureView.setOpaque(false);
        // calculate suitable preview size and position depend on screen size
        Point displayPoint = new Point();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getRealSize(displayPoint);

        // Ratio is height over width: portrait frames are taller than wide, and landscape uses
        // 3/4.
        float previewRatio = 4f / 3f; //default portrait
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            previewRatio = 3f / 4f;
        }

        // Fill the width if the height fits: portrait 1080x2340 gives 1080x1440 with margin 0;
        // landscape 2340x1080 fails (1755 > 1080), giving 1440x1080 with margin (2340-1440)/2 =
        // 450.
        if (displayPoint.x * previewRatio <= displayPoint.y) {
            mDisplayPreviewWidth = displayPoint.x;
            mDisplayPreviewHeight = (int) (displayPoint.x * previewRatio);
        } else {
            mDisplayPreviewWidth = (int) (displayPoint.y / previewRatio);
            mDisplayPreviewHeight = displayPoint.y;
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                mDisplayPreviewWidth, mDisplayPreviewHeight);
        mTextureView.setLayoutParams(params);
        mDisplayPreviewMarginX = (displayPoint.x - mDisplayPreviewWidth) / 2;
        // The frame is never shifted vertically, so it sits at the top and any spare height lies
        // below it.
        mDisplayPreviewMarginY = 0;

        mTextureView.setTranslationX(mDisplayPreviewMarginX);
        mTextureView.setTranslationY(mDisplayPreviewMarginY);
        return mTextureView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The callback must be set before the view is created to be told; setting it later brings
        // no call for an existing view.
        if (mCameraPreviewCallback != null) {
            mCameraPreviewCallback.onCameraPreviewCreated();
        }
    }

    @Override
    public void onResume() {
        CameraScanLog.d(TAG, "onResume");
        super.onResume();
        // The stored surface is applied again on every resume until a surface is set while resumed.
        if (mSurfaceTextureCamera != null) {
            mTextureView.setSurfaceTexture(mSurfaceTextureCamera);
        }
    }

    @Override
    public void onPause() {
        CameraScanLog.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        CameraScanLog.d(TAG, "onDestroyView");
        if (mTextureView != null) {
            // The listener is detached before the view is torn down, so no more surface events
            // reach this fragment.
            mTextureView.setSurfaceTextureListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        CameraScanLog.d(TAG, "onDestroy");
        if (mTempBitmap != null) {
            mTempBitmap.recycle();
            mTempBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        CameraScanLog.d(TAG, "onSurfaceTextureAvailable:" + surface.toString());
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        CameraScanLog.d(TAG, "onSurfaceTextureSizeChanged:" + surface.toString());
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        CameraScanLog.d(TAG, "onSurfaceTextureDestroyed:" + surface.toString());
        // Returning true lets the TextureView release the SurfaceTexture itself after this call.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // do nothing
    }

    /**
     * Get the current preview image, reusing the cached bitmap when present.
     *
     * @return preview bitmap
     */
    public Bitmap getPreviewImage() {
        // The first call allocates a bitmap of the view's size; later calls copy into the same
        // bitmap, so each call overwrites the image the previous call returned.
        if (mTempBitmap == null){
            mTempBitmap = mTextureView.getBitmap();
        } else {
            mTempBitmap = mTextureView.getBitmap(mTempBitmap);
        }
        return mTempBitmap;
    }

    /**
     * Get navigation bar height of devices.
     *
     * @param context Activity
     * @return height of navigation bar
     */
    public int getNavigationBarHeight(Activity context) {
        // Height difference between the whole display and the area apps may use; for example, 2340
        // real minus 2210 usable gives 130.
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        int realHeight = size.y;
        display.getSize(size);
        int showingHeight = size.y;
        return realHeight - showingHeight;
    }
}
