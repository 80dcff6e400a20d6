/*
 * JNI binding that remaps a bitmap from four corner points into a new bitmap.
 */
package com.belnonex.pfu.mobilemodule.imaging;

import android.graphics.Bitmap;

public class PMIPerspectiveTransform {
	static {
		System.loadLibrary("pfuMobileImaging_perspectiveTransform");
	}

	public static native Bitmap remap(Bitmap bitmap, double[] cornerpoints, int max_output_size,
			int interpolationFlag, PMIStatus status);
}
