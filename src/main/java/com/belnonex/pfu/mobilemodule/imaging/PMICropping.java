/*
 * JNI bindings for native corner detection and for a shift-length check between two corner sets.
 */
package com.belnonex.pfu.mobilemodule.imaging;

import android.graphics.Bitmap;

public class PMICropping {

	/**
	 * Four corners stored as x,y pairs make 8 values.
	 */
	public static final int FOUR_CORNERS_COMPONENTS_NUM = 8;

	static {
		System.loadLibrary("pfuMobileImaging_cropping");
	}

	public static native double[] detectCorners(Bitmap bitmap, int op_mode, PMIStatus status);

	public static native int checkShiftLength(double[] src_points, double[] dst_points, int shift_min_len, PMIStatus status);
}
