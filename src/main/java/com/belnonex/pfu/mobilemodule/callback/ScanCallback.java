package com.belnonex.pfu.mobilemodule.callback;

import android.graphics.Bitmap;

import com.belnonex.pfu.mobilemodule.MobileScannerError;

/**
 * The monitoring callback of SDK
 *
 */
public interface ScanCallback {
	/**
	 * Success in the autofocus
	 */
	public void onScanStart();

	/**
	 * Output of the success of the preview image judgment
	 * @param input : preview input image
	 * @param bitmap : preview output image
	 * @param corners : The corner points of the uncropped and skew-corrected image.<br>
	 * corners[]=[x,y,x,y,x,y,x,y] Corner points from upper left, upper right, lower right,
	 *     lower left.
	 */
	public void onScanEnd(Bitmap input, Bitmap bitmap, double[] corners);

	/**
	 * Error output to the autofocus
	 * @param error : error
	 */
	public void onAutoFocusFailed(MobileScannerError error);

	/**
	 * Error output to timeout in preview image judgment
	 * (Timeout notification is not performed in default setting)
	 * @param error : error
	 */
	public void onScanTimeout(MobileScannerError error);

	/**
	 * Error output to the preview image judgment
	 * @param error : error
	 */
	public void onJudgeFailed(MobileScannerError error);

	/**
	 * Success at manually capturing by the autofocus error
	 */
	public void onScanCancel();
	
	/**
	 * Other error output
	 * @param error : error
	 */
	public void onScanError(MobileScannerError error);
}
