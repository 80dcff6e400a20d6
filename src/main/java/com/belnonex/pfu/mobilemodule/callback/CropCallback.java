package com.belnonex.pfu.mobilemodule.callback;

import android.graphics.Bitmap;

import com.belnonex.pfu.mobilemodule.MobileScannerError;

/**
 * The output callback of the image processing
 * SDK
 *
 */
public interface CropCallback {
	/**
	 * Success output of the image processing
	 * @param bitmap : Output image
	 * @param corners : The corner points of the uncropped and skew-corrected image.<br>
	 * corners[]=[x,y,x,y,x,y,x,y] Corner points from upper left, upper right, lower right,
	 *     lower left.
	 */
	public void onCropSuccess(Bitmap bitmap, double[] corners);
	
	/**
	 * 	Error output of the image processing
	 * @param error : error
	 */
	public void onCropError(MobileScannerError error);
}
