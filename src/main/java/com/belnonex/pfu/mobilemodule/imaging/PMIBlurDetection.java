/*
 * JNI bindings to the blur detection native library, which is loaded when the class initializes.
 * The variants take a scalar threshold with ROI settings, a threshold array with
 * PMIBlurDetectionParam, or the same restricted to one given rectangle.
 */
package com.belnonex.pfu.mobilemodule.imaging;

import android.graphics.Bitmap;

public class PMIBlurDetection {
	static {
		System.loadLibrary("pfuMobileImaging_blurDetection");
	}

	public static native boolean isImageNotBlurred(Bitmap bitmap, double aBlurThreshold, double aROIScale,
			double aROIPositionAlt, double[] aSpandRatio, PMIStatus status);

	public static native boolean isImageNotBlurred2(Bitmap bitmap, double[] aBlurThreshold, PMIStatus status,
			double[] aSpandRatio, PMIBlurDetectionParam param);

	public static native boolean isImageNotBlurredRect(Bitmap bitmap, double[] aBlurThreshold, PMIStatus status,
			double[] aSpandRatio, PMIBlurDetectionParam param, int roi_x, int roi_y, int roi_width, int roi_height);
}
