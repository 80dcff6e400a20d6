/*
 * Opens the back camera, chooses picture and preview sizes, focus and flash modes, and turns
 * preview frames into an ARGB bitmap that callers can poll. The expected order is resetDevice
 * (which opens and configures the camera), startCapturingPreview, startPreviewCallback, then
 * repeated getPreviewNewImage or getPreviewImage calls, and finally stopPreviewCallback,
 * stopCapturingPreview and releaseDevice. One NV21 buffer circulates between the camera and
 * previewCallback, which converts a frame with RenderScript into mPreviewImage. The
 * m_isCheckForNew flag hands that bitmap between the camera thread and the getters, and
 * autoFocusMoveCallback keeps mIsAutoFocusNotMoving so that getPreviewNewImage only hands out
 * frames while the lens is still.
 */
package com.belnonex.pfu.mobilemodule.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusMoveCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.belnonex.pfu.mobilemodule.CameraScanLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Class for the control of the
 * main camera
 *
 */
@SuppressWarnings("deprecation")
public class CameraModule {

	private static final String TAG = "CameraModule";

	/**
	 * Pixel-count caps used by size selection: 4096*3072 = 12,582,912 for pictures and 2048*1536 =
	 * 3,145,728 for previews.
	 */
	protected final static long RESOLUTION_12M_SIZE = 4096 * 3072;
	protected final static long RESOLUTION_3M_SIZE = 2048 * 1536;

	/**
	 * Enum to set the flash mode
	 *
	 */
	public static enum FlashMode {
		//NOT SUPPORTED is reserved.
		NOT_SUPPORTED,
		AUTO,
		ON,
		OFF,
		TORCH,
		RED_EYE;
		private final static FlashMode defValue = NOT_SUPPORTED;
		/**
		 * Matches the enum name case-insensitively and falls back to NOT_SUPPORTED; for example
		 * "torch" gives TORCH, but "red-eye" gives NOT_SUPPORTED because the name is RED_EYE. A
		 * null str throws NullPointerException.
		 */
		public static final FlashMode toEnum(String str) {
			FlashMode _enum = defValue;
			for(FlashMode mode : FlashMode.values()){
				if(str.equalsIgnoreCase(mode.toString())){
					_enum = mode;
					break;
				}
			}
			return _enum;
		}
	}

	protected Context mContext;
	protected Camera mCamera;
	protected SurfaceTexture mSurfaceTexture;
	/**
	 * mPreviewImage is the conversion target, overwritten on each converted frame, while
	 * mPreviewLatestImage is the copy handed to callers and recycled on the next fetch or on
	 * release.
	 */
	private Bitmap mPreviewImage;
	private Bitmap mPreviewLatestImage;
	private byte[] mCallbackBuffer;
	/**
	 * Camera flash parameter string, null until prepareCameraModule reads the device default; once
	 * set it is re-applied each time the camera is reopened.
	 */
	private String mFlashMode;
	private String mFocusMode;

	protected int mCameraPreviewWidth;
	protected int mCameraPreviewHeight;
	private boolean isCapturingPreview;

	protected int mCameraDegrees;
	/**
	 * Written from the camera's autofocus-move callback and read by the getter thread, hence
	 * volatile.
	 */
	private volatile boolean mIsAutoFocusNotMoving;
	private boolean mIsContinuousFocusMode;
	private final int mLogMode = CameraScanLog.getLogMode();

	//---- for YUV to RGB conversion by RenderScript
	private RenderScript rs;
	private Allocation allocationYUV;
	private Allocation allocationOut;
	private ScriptIntrinsicYuvToRGB intrinsicYuvToRGB;
	//---- for YUV to RGB conversion by RenderScript


	public CameraModule(Context mContext){
		this.mContext = mContext;
		this.isCapturingPreview = false;
	}

	//---------- Flag control ----------
	//Flag to judge whether a new judgment target image exists
	private volatile boolean m_isCheckForNew = false;
	private boolean isCheckForNew(){
		return m_isCheckForNew;
	}
	synchronized private void setCheckForNew(boolean isCheck){
		m_isCheckForNew = isCheck;
	}
	//---------- Flag control ----------

	public boolean isCameraOpened() {
		return mCamera != null;
	}

	public SurfaceTexture getSurfaceTexture() {

		return mSurfaceTexture;
	}

	public int getCameraPreviewWidth() {
		return mCameraPreviewWidth;
	}

	public int getCameraPreviewHeight() {
		return mCameraPreviewHeight;
	}

	public boolean isCapturingPreview() {
		return this.isCapturingPreview;
	}

	/**
	 * Returns null when preview is not running, when no new frame is waiting, or when the lens is
	 * moving. In the last case the earlier copy is already recycled and the flag stays set, so the
	 * next call retries. A bitmap from an earlier call must not be used after calling again.
	 */
	public Bitmap getPreviewNewImage() {
		Bitmap bitmap = null;

		if(isCapturingPreview() == false){
			return bitmap;
		}

		if(isCheckForNew() == true){
			if(mPreviewLatestImage != null){
				mPreviewLatestImage.recycle();
				mPreviewLatestImage = null;
			}
			if(mIsAutoFocusNotMoving){
				// The copy gives the caller an image that later frames cannot overwrite.
				mPreviewLatestImage = mPreviewImage.copy(Config.ARGB_8888, true);
				bitmap = mPreviewLatestImage;

				// The flag is cleared only after the copy, which lets previewCallback convert the
				// next frame.
				setCheckForNew(false);
			}
		}
		return bitmap;
	}

	/**
	 * Ignores capture state and focus movement; when no new frame has arrived, it returns the same
	 * copy as before, or null if none was made.
	 */
	public Bitmap getPreviewImage() {
		if(isCheckForNew() == true){
			if(mPreviewLatestImage != null){
				mPreviewLatestImage.recycle();
				mPreviewLatestImage = null;
			}
			mPreviewLatestImage = mPreviewImage.copy(Config.ARGB_8888, true);
			setCheckForNew(false);
		}
		return mPreviewLatestImage;
	}

	public int getCameraDegrees() {
		return mCameraDegrees;
	}

	public boolean isContinuousFocusMode(){
		return mIsContinuousFocusMode;
	}

	/**
	 * Does nothing and returns true when a camera is already open. It returns false only when
	 * Camera.open throws; a setPreviewTexture failure is logged and setup continues.
	 */
	private boolean prepareCameraModule(){
		if(isCameraOpened() == false) {
			try{
				mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
			}catch(RuntimeException e){
				CameraScanLog.e(TAG, "camera device open error.", e);
				return false;
			}
			mCameraDegrees = setCameraDisplayOrientation(mContext, Camera.CameraInfo.CAMERA_FACING_BACK, mCamera);

			try {
				mCamera.setPreviewTexture(this.mSurfaceTexture);
			} catch (IOException e1) {
				CameraScanLog.e(TAG, "setPreviewTexture error.", e1);
				e1.printStackTrace();
			}

			Parameters params = mCamera.getParameters();

			params.setJpegQuality(100);
			//Set the acquisition size of the image
			Size optPictureSize = getOptimalPictureSize(params.getSupportedPictureSizes());
			params.setPictureSize(optPictureSize.width, optPictureSize.height);
			CameraScanLog.d(TAG, "picture size=" + optPictureSize.width + ":" + optPictureSize.height);
			Size optPreviewSize = getOptimalPreviewSize(params.getSupportedPreviewSizes(), optPictureSize.width, optPictureSize.height);
			params.setPreviewSize(optPreviewSize.width, optPreviewSize.height);
			mCameraPreviewWidth = optPreviewSize.width;
			mCameraPreviewHeight = optPreviewSize.height;
			CameraScanLog.d(TAG, "preview size=" + mCameraPreviewWidth + ":" + mCameraPreviewHeight);

			// On the first open the device's current flash mode is stored; after that, the stored
			// mode overrides the device default.
			if(mFlashMode == null) {
				mFlashMode = params.getFlashMode();
			} else {
				params.setFlashMode(mFlashMode);
			}

			//Change the focus mode
			List<String> focusModes = params.getSupportedFocusModes();
			// Preference order is continuous_picture, then continuous_video, then auto; otherwise
			// the device default focus mode is kept and treated as non-continuous.
			if(focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				mIsContinuousFocusMode = true;
				CameraScanLog.d(TAG, "FocusMode=continuous_picture");
			} else if(focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				mIsContinuousFocusMode = true;
				CameraScanLog.d(TAG, "FocusMode=continuous_video");
			} else if(focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				mIsContinuousFocusMode = false;
				CameraScanLog.d(TAG, "FocusMode=auto");
			} else {
				mIsContinuousFocusMode = false;
				CameraScanLog.d(TAG, "FocusMode=" + params.getFocusMode());
			}

			// Remembered so startCapturingPreview can re-apply the focus mode after its flash
			// workaround.
			mFocusMode = params.getFocusMode();

			params.setJpegThumbnailQuality(1);
			// With the Camera API, a 0x0 thumbnail size means no EXIF thumbnail is stored.
			params.setJpegThumbnailSize(0, 0);

			try{
				params.setPreviewFormat(ImageFormat.NV21);
				mCamera.setParameters(params);
			}catch(Exception e3){
				// On failure, params is re-read only so that the format the camera actually uses
				// can be logged.
				params = mCamera.getParameters();
				CameraScanLog.e(TAG, "setPreviewFormat(ImageFormat.NV21)->" + params.getPreviewFormat(), e3);
			}

			//Initialize the preview buffer image for the face judgment used in the scan.
			mPreviewImage = Bitmap.createBitmap(mCameraPreviewWidth, mCameraPreviewHeight, Bitmap.Config.ARGB_8888);

			//---------- allocation YUV to RGB output
			rs = RenderScript.create(mContext);
			// The output allocation is backed by mPreviewImage, so after syncAll the converted
			// pixels appear in that bitmap.
			allocationOut = Allocation.createFromBitmap(rs, mPreviewImage);

			//---------- allocation YUV input for conversion
			Type.Builder yuvTypeBuilderU = new Type.Builder(rs, Element.createPixel(rs, Element.DataType.UNSIGNED_8, Element.DataKind.PIXEL_YUV));
			yuvTypeBuilderU.setYuvFormat(ImageFormat.NV21);
			// The input allocation has the preview width and height and the NV21 YUV layout, which
			// matches the camera buffer.
			allocationYUV = Allocation.createTyped(rs, yuvTypeBuilderU.setX(mCameraPreviewWidth).setY(mCameraPreviewHeight).create(), Allocation.USAGE_SCRIPT);

			// U8_4 output gives four bytes per pixel, matching ARGB_8888.
			intrinsicYuvToRGB = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs));
			//---------- allocation YUV to RGB output
			//Reserve the preview buffer image area.
			int format = ImageFormat.NV21;
			int bptPreview = ImageFormat.getBitsPerPixel(format);
			// NV21 is 12 bits per pixel, so a 1440x1080 preview needs 1440*1080*12/8 = 2,332,800
			// bytes.
			mCallbackBuffer = new byte[(mCameraPreviewWidth * mCameraPreviewHeight * bptPreview) / 8];

			// Log mode 1 dumps every camera parameter as a flattened string.
			if(mLogMode == 1) {
				CameraScanLog.d(TAG, "Camera.Parameters:" + params.flatten());
			}
		}
		return true;
	}

	/**
	 * Computes the preview rotation from the sensor orientation and the display rotation, applies
	 * it to the camera and returns it. For a back camera with orientation 90 on a display rotated
	 * 90, (90-90+360)%360 gives 0. For a front camera the sum is mirrored: orientation 270 with
	 * rotation 0 gives (360-270)%360 = 90.
	 */
	private int setCameraDisplayOrientation(
			Context context, int cameraId, android.hardware.Camera camera) {
		android.hardware.Camera.CameraInfo info =
				new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraId, info);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int displayDegrees = 0;
		switch (wm.getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_0: displayDegrees = 0; break;
		case Surface.ROTATION_90: displayDegrees = 90; break;
		case Surface.ROTATION_180: displayDegrees = 180; break;
		case Surface.ROTATION_270: displayDegrees = 270; break;
		}

		int degrees = 0;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			degrees = (info.orientation + displayDegrees) % 360;
			degrees = (360 - degrees) % 360;  // compensate the mirror
		} else {  // back-facing
			degrees = (info.orientation - displayDegrees + 360) % 360;
		}
		camera.setDisplayOrientation(degrees);
		CameraScanLog.i(TAG, "DisplayDegrees=" + displayDegrees + " to " + degrees);
		return degrees;
	}

	//Change the picture size
	private Size getOptimalPictureSize(
			final List<Size> sortedSizes) {
		final double ASPECT_TOLERANCE = 0.1;
		final double ASPECT_THRESHOLD = 4.0 / 3.0;

		List<Size> sizes = sortDescOrder(sortedSizes);
		for (final Size s : sizes) {
			final double ratio = (double)s.width / s.height;
			if (s.width * s.height <= CameraModule.RESOLUTION_12M_SIZE
					&& Math.abs(ratio - ASPECT_THRESHOLD) < ASPECT_TOLERANCE) {
				return s;
			}
		}

		return sizes.get(0);
	}
	//Change the preview size
	private Size getOptimalPreviewSize(
			final List<Size> sortedSizes, final int pictureWidth, final int pictureHeight) {
		final double ASPECT_TOLERANCE = 0.1;
		final double ASPECT_THRESHOLD = pictureWidth / (double)pictureHeight;

		List<Size> sizes = sortDescOrder(sortedSizes);
		for (final Size s : sizes) {
			final double ratio = (double)s.width / s.height;
			if (s.width * s.height <= CameraModule.RESOLUTION_3M_SIZE
					&& Math.abs(ratio - ASPECT_THRESHOLD) < ASPECT_TOLERANCE) {
				return s;
			}
		}

		return sizes.get(0);
	}
	//Sort in the descending order of the size of the image
	private List<Size> sortDescOrder(
			final List<Size> sizes) {
		Collections.sort(sizes, new Comparator<Size>() {
			@Override
			public int compare(final Size lhs, final Size rhs) {
				long l = lhs.width * lhs.height;
				long r = rhs.width * rhs.height;

				return r < l ? -1 : r == l ? 0 : 1;
			}
		});

		return sizes;
	}

	/**
	 * Returns false when no camera is open or preview is already running. When the stored flash
	 * mode is torch, auto or on, and Build.BRAND is not the one excluded brand, preview is briefly
	 * started and stopped with the flash off. The stored flash and focus modes are then re-applied
	 * before the real start.
	 */
	public boolean startCapturingPreview() {
		CameraScanLog.d(TAG, "startCapturingPreview:" + isCameraOpened() + "," + isCapturingPreview);
		if (isCameraOpened() && isCapturingPreview == false){
			isCapturingPreview = true;
			if( (TextUtils.equals(mFlashMode, Camera.Parameters.FLASH_MODE_TORCH)
					|| TextUtils.equals(mFlashMode, Camera.Parameters.FLASH_MODE_AUTO)
					|| TextUtils.equals(mFlashMode, Camera.Parameters.FLASH_MODE_ON ) )
					&& !Build.BRAND.equals("OPPO") ) {
				Parameters parameters = mCamera.getParameters();
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(parameters);
				mCamera.startPreview();
				mCamera.stopPreview();
				parameters.setFlashMode(mFlashMode);
				parameters.setFocusMode(mFocusMode);
				mCamera.setParameters(parameters);
			}
			mCamera.startPreview();
			return true;
		}
		else {
			return false;
		}
	}
	public boolean stopCapturingPreview() {
		CameraScanLog.d(TAG, "stopCapturingPreview:" + isCameraOpened() + "," + isCapturingPreview);
		// The flag is cleared before stopPreview, so a second call returns false without touching
		// the camera.
		if (isCameraOpened() && isCapturingPreview == true) {
			isCapturingPreview = false;
			mCamera.stopPreview();
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Runs only while preview is stopped; setFlashMode calls stopCapturingPreview first for that
	 * reason. The argument only decides whether to pass through OFF when leaving torch, and the
	 * mode actually applied is mFlashMode. The strings are compared by reference, which matches
	 * when, as in setFlashMode, the Parameters constants themselves are passed.
	 */
	public boolean changeFlashCapturingPreview(String flashMode) {
		CameraScanLog.d(TAG, "changeFlashCapturingPreview:" + isCameraOpened() + "," + isCapturingPreview);
		if (isCameraOpened() && isCapturingPreview == false){
			isCapturingPreview = true;
			Parameters parameters = mCamera.getParameters();
			if( TextUtils.equals(parameters.getFlashMode(), Camera.Parameters.FLASH_MODE_TORCH)
					&& (flashMode == Camera.Parameters.FLASH_MODE_AUTO || flashMode == Camera.Parameters.FLASH_MODE_ON)){
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(parameters);
				mCamera.startPreview();
				mCamera.stopPreview();
			}
			parameters.setFlashMode(mFlashMode);
			mCamera.setParameters(parameters);
			mCamera.startPreview();
			return true;
		}
		else {
			return false;
		}
	}

	//To call this, isCapturingPreview must be true.
	public void startPreviewCallback() {
		if (isCameraOpened()) {
			setCheckForNew(false);
			mIsAutoFocusNotMoving = true;

			mCamera.setAutoFocusMoveCallback(autoFocusMoveCallback);

			mCamera.addCallbackBuffer(mCallbackBuffer);
			mCamera.setPreviewCallbackWithBuffer(previewCallback);
		}
	}
	/**
	 * Unregisters both callbacks but leaves the preview running and isCapturingPreview unchanged.
	 */
	public void stopPreviewCallback() {
		if(isCameraOpened()) {
			mCamera.setPreviewCallbackWithBuffer(null);
			mCamera.setAutoFocusMoveCallback(null);
		}
	}

	/**
	 * When no camera is open, any old texture is released and a new one is created with texture
	 * name 0 and detached from the GL context. It becomes the preview target inside
	 * prepareCameraModule, whose result is returned.
	 */
	public boolean resetDevice() {
		CameraScanLog.d(TAG, "resetDevice:" + isCameraOpened());

		if (!isCameraOpened()) {
			if(mSurfaceTexture != null) {
				mSurfaceTexture.release();
			}
			mSurfaceTexture = new SurfaceTexture(0);
			mSurfaceTexture.detachFromGLContext();

			return prepareCameraModule();
		}
		return true;
	}

	// Release the camera
	public void releaseDevice() {
		CameraScanLog.d(TAG, "releaseDevice:" + isCameraOpened());
		if(isCameraOpened()) {
			mCamera.release();
			mCamera = null;
			isCapturingPreview = false;

			if(mPreviewImage != null) {
				mPreviewImage.recycle();
				mPreviewImage = null;
			}

			if(mPreviewLatestImage != null) {
				mPreviewLatestImage.recycle();
				mPreviewLatestImage = null;
			}

			if(rs != null){
				// From API level 23 all RenderScript contexts are released; on older versions only
				// this one is destroyed.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					RenderScript.releaseAllContexts();
				}else {
					rs.destroy();
				}
			}
		}
		if(mSurfaceTexture != null) {
			mSurfaceTexture.release();
			mSurfaceTexture = null;
		}
	}

	/**
	 * NOT_SUPPORTED leaves mFlashMode unchanged but still re-applies it. With isRestartPreview,
	 * preview is stopped and restarted through changeFlashCapturingPreview; without it, the mode
	 * is set on the running camera, which must be open.
	 */
	public void setFlashMode(FlashMode mode, boolean isRestartPreview) {
		switch(mode){
		case AUTO:
			mFlashMode = Parameters.FLASH_MODE_AUTO;
			break;
		case ON:
			mFlashMode = Parameters.FLASH_MODE_ON;
			break;
		case OFF:
			mFlashMode = Parameters.FLASH_MODE_OFF;
			break;
		case TORCH:
			mFlashMode = Parameters.FLASH_MODE_TORCH;
			break;
		case RED_EYE:
			mFlashMode = Parameters.FLASH_MODE_RED_EYE;
			break;
		default:
			break;
		}

		if(isRestartPreview) {
			stopCapturingPreview();
			changeFlashCapturingPreview(mFlashMode);
		} else {
			Parameters parameters = mCamera.getParameters();
			parameters.setFlashMode(mFlashMode);
			mCamera.setParameters(parameters);
		}
	}

	/**
	 * A null or unrecognised stored string maps to NOT_SUPPORTED.
	 */
	public FlashMode getFlashMode() {
		FlashMode mode = FlashMode.NOT_SUPPORTED;
		if (Parameters.FLASH_MODE_AUTO.equals(mFlashMode)) {
			mode = FlashMode.AUTO;
		} else if (Parameters.FLASH_MODE_ON.equals(mFlashMode)) {
			mode = FlashMode.ON;
		} else if (Parameters.FLASH_MODE_OFF.equals(mFlashMode)) {
			mode = FlashMode.OFF;
		} else if (Parameters.FLASH_MODE_TORCH.equals(mFlashMode)) {
			mode = FlashMode.TORCH;
		} else if (Parameters.FLASH_MODE_RED_EYE.equals(mFlashMode)) {
			mode = FlashMode.RED_EYE;
		}

		return mode;

	}

	/**
	 * Get the supported flash mode list.
	 *@return : List of the supported flash modes
	 */
	public ArrayList<FlashMode> getSupportedFlashModeList() {
		if(mCamera == null) {
			return null;
		}
		
		List<String> list = mCamera.getParameters().getSupportedFlashModes();
		if(list != null) {
			ArrayList<FlashMode> flashList = null;
			flashList = new ArrayList<FlashMode>();

			// LinkedHashSet removes duplicates and keeps their order, so
			// ["off","auto","off","torch"] becomes [OFF, AUTO, TORCH].
			ArrayList<String> tmpList = new ArrayList<String>(
					new LinkedHashSet<String>(list));
			for(String sztmp : tmpList) {
				if (Parameters.FLASH_MODE_AUTO.equals(sztmp)) {
					flashList.add(FlashMode.AUTO);
				} else if (Parameters.FLASH_MODE_ON.equals(sztmp)) {
					flashList.add(FlashMode.ON);
				} else if (Parameters.FLASH_MODE_OFF.equals(sztmp)) {
					flashList.add(FlashMode.OFF);
				} else if (Parameters.FLASH_MODE_TORCH.equals(sztmp)) {
					flashList.add(FlashMode.TORCH);
				} else if (Parameters.FLASH_MODE_RED_EYE.equals(sztmp)) {
					flashList.add(FlashMode.RED_EYE);
				}
			}
			if(flashList.size() == 0) {
				flashList = null;
			} else if((flashList.size() == 1) && (flashList.contains(FlashMode.OFF))) {
				CameraScanLog.d(TAG, "FlashMode is OFF only.");
				flashList = null;		
			}
			return flashList;
		} else {
			return null;
		}
	}

	/**
	 * start is true while the lens moves, so the flag means that frames taken now are usable.
	 */
	private final AutoFocusMoveCallback autoFocusMoveCallback = new AutoFocusMoveCallback() {
		@Override
		public void onAutoFocusMoving(boolean start, Camera camera) {
			Log.d(TAG, "onAutoFocusMoving:" + start);
			mIsAutoFocusNotMoving = !(start);
		}
	};

	/**
	 * Runs on the camera callback thread for each filled buffer. While an unfetched frame is
	 * pending, the new frame is dropped and the buffer handed straight back, so a slow consumer
	 * never blocks the camera.
	 */
	private final PreviewCallback previewCallback = new PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Log.d(TAG, "onPreviewFrame:start");
			long start = System.currentTimeMillis();

			if(isCheckForNew() == true) {
				mCamera.addCallbackBuffer(data);
				Log.d(TAG, "onPreviewFrame:return:" + (System.currentTimeMillis() - start) + "ms");
				return;
			};

			//---------- YUV to RGB conversion buffer copy and RenderScript based YUV to RGB conversion result
			allocationYUV.copyFrom(data);
			intrinsicYuvToRGB.setInput(allocationYUV);
			intrinsicYuvToRGB.forEach(allocationOut);
			allocationOut.syncAll(Allocation.USAGE_SHARED);
			//---------- YUV to RGB conversion buffer copy and RenderScript based YUV to RGB conversion result

			setCheckForNew(true);
			// Re-queuing the single buffer is what lets the camera deliver the next frame; without
			// it, the callback stops firing.
			mCamera.addCallbackBuffer(data);
			Log.d(TAG, "onPreviewFrame:end:" + (System.currentTimeMillis() - start) + "ms");
		}
	};
}
