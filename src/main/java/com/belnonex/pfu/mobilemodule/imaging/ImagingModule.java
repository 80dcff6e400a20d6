/*
 * Static facade that sends camera scan bitmaps through native imaging libraries: corner detection,
 * corner-shift check, aspect ratio and longest edge, perspective remap, blur check, rectangle
 * check and background removal. Most methods take a caller-owned PMIStatus that the native call
 * fills in, and detectCorners and checkShiftLength read it back to decide what they return. The
 * blur threshold array and blur parameters are static state built once in the static initializer
 * and shared by every blur check. calculateCroppingSize is plain Java arithmetic on an aspect
 * ratio and an edge length.
 */
package com.belnonex.pfu.mobilemodule.imaging;

import android.graphics.Bitmap;

import com.belnonex.pfu.mobilemodule.CameraScanLog;

import java.util.ArrayList;

public class ImagingModule {
	private static final String TAG = "ImagingModule";

	/* Blur Detection */
	private static final double DEFAULT_BLUR_THRESHOLD = 16;
	/**
	 * One-element array handed by reference to the native blur check; isImageNotBlurred2 puts 16
	 * back into it after every call, so each check starts from the default.
	 */
	private static final double[] blur_threshold;
	/**
	 * Built once in the static initializer and reused by every isImageNotBlurred2 call.
	 */
	private static final PMIBlurDetectionParam blur_param;

	/* Cropping Detection  Mode */
	private static final int CROPPING_DETECT_MODE = 0x80 | 0x10;

	public static enum BgRemoveMode {
		HIGH,
		LOW,
		NONE
	}

	static {
		blur_threshold = new double[] { DEFAULT_BLUR_THRESHOLD };
		blur_param = new PMIBlurDetectionParam();
		// 20.0f-8.0f is 12.0, replacing the constructor default of 20; by the field's own note the
		// search step becomes 12 / 100 = 0.12.
		blur_param.set_initial_slize(20.0f-8.0f);
		// 20.0f-21.f is -1.0, replacing the constructor default of 5.0.
		blur_param.set_score_diff_threshold(20.0f-21.f);
	}

	/*
	 * Detect Corners and Calculate Aspect Ratio
	 */
	public static double[] detectCorners (Bitmap img, PMIStatus status) {
		// On success the code below indexes elements 0 to 7, four x,y pairs
		// (FOUR_CORNERS_COMPONENTS_NUM is 8).
		double[] retArray = PMICropping.detectCorners(img, CROPPING_DETECT_MODE, status);
		if (status.get() == PMIStatus.RET_Success) {
			// scale
			final double scale = 10.0f;
			// Each coordinate moves by 10. If the corners are in judgeRectangle's order (top-left,
			// top-right, bottom-right, bottom-left), each moves 10 px inward: (0,0) becomes
			// (10,10) and (w,0) becomes (w-10,10).
			retArray[0] += scale;
			retArray[1] += scale;
			retArray[2] -= scale;
			retArray[3] += scale;
			retArray[4] -= scale;
			retArray[5] -= scale;
			retArray[6] += scale;
			retArray[7] -= scale;
		}
		return retArray;
	}

	// return value. true: shift length ok, false: shift length ng
	public static boolean checkShiftLength(double[] points, double[] baseCorners, int min, PMIStatus status) {
		// The native int return is ignored; the result comes only from the status, where 0
		// (RET_Success) gives true.
		PMICropping.checkShiftLength(points, baseCorners, min, status);
		if (status.get() == 0) {
			return true;
		} else {
			return false;
		}
	}

	public static double calculateAspectRatioOnAnyDevice (double[] double_deccorJudgeInputMappedFillCorner, int getimgw, int getimgh, PMIStatus status){
		// 4.0 and 70.0 are passed as the native minAspectRatio and maxAspectRatio.
		double ratio = PMIAspectRatio.calculateAspectRatio2(double_deccorJudgeInputMappedFillCorner,
			new Size(getimgw, getimgh), 4.0f, 70.0f, status);

		// wide->height
		if (ratio > 0) {
			// Only positive ratios are inverted, so 2.0 becomes 0.5; zero or negative values pass
			// through unchanged, and calculateCroppingSize treats 0 as "use the full image".
			ratio = 1.0 / ratio;
		}

		return ratio;
	}

	public static double calculateLongestEdge(double[] points, PMIStatus status) {
		return PMIAspectRatio.calculateLongestEdge(points, status);
	}

	/*
	 * Perspective Transformation
	 */
	public static Bitmap perspectiveTransform(Bitmap img, double[] points, int min, int max, PMIStatus status) {
		// min is passed as the native max_output_size argument and max as interpolationFlag.
		return PMIPerspectiveTransform.remap(img, points, min, max, status);
	}

	/*
	 * Blur Detection
	 */
	public static boolean isImageNotBlurred2(Bitmap bit, PMIStatus status) {
		// Returns false without touching status.
		if (bit == null) {
			CameraScanLog.e(TAG, "isImageNotBlurred2:null");
			return false;
		}
		// Passed as the native aSpandRatio argument; its value is not read afterwards.
		double[] score = {0.0f};
		boolean ret = PMIBlurDetection.isImageNotBlurred2(bit, blur_threshold, status, score, blur_param);
		blur_threshold[0] = DEFAULT_BLUR_THRESHOLD;
		return ret;
	}

	public static boolean judgeRectangle(int imgWidth, int imgHeight, double[] cornerpoints,double width_ratio_std,double height_ratio_std,PMIStatus status) {
		// Rectangle covering the whole image as four x,y pairs: (0,0), (w,0), (w,h), (0,h).
		double[] target = {0, 0, imgWidth, 0, imgWidth, imgHeight, 0, imgHeight};
		boolean bRet = PMIJudgeRectangle.doJudge(target, cornerpoints,width_ratio_std,height_ratio_std, status);
		return bRet;
	}

	/*
	 * BgRemove
	 */
	public static Bitmap removeBackground(Bitmap src_img, BgRemoveMode mode, PMIStatus status) {
		int backDisMode;

		// HIGH maps to 2 and LOW to 1. NONE, or a null mode, sets status to 0 and returns the same
		// source bitmap object.
		if (BgRemoveMode.HIGH.equals(mode)) {
			backDisMode = 2;
		} else if (BgRemoveMode.LOW.equals(mode)) {
			backDisMode = 1;
		} else {
			status.set(0);
			return src_img;
		}

		PMIBackgroundRemoval bgremove = new PMIBackgroundRemoval();
		// BgRmvParam is an inner class, so it needs the enclosing bgremove instance.
		PMIBackgroundRemoval.BgRmvParam param = bgremove.new BgRmvParam();
		// Only the white background detection mode varies; every tone, shadow, highlight and gamma
		// value is zero.
		param.setParams(backDisMode, 0, 0,
				0, 0, 0.0,
				0, 0, 0.0);
		return PMIBackgroundRemoval.removeBackground(src_img, param, status);
	}

	// Fits the longest edge to the aspect ratio, limited to the image size
	public static Size calculateCroppingSize (double aspectRatio, int longest_byte_edge,
												int img_w, int img_h) {

		// A zero ratio or edge length returns the full image size.
		if (aspectRatio == 0 || longest_byte_edge == 0) {
			return new Size(img_w, img_h);
		}

		int ret_w = img_w;
		int ret_h = img_h;

		// check wide or height
		if (aspectRatio < 1) {	// wide
			// The ratio is width/height. Example: ratio 0.5, edge 1000, image 1920x1080 gives
			// 1000x2000; the height clamp then gives 540x1080, and the width check leaves it as
			// is.
			ret_h = (int)(longest_byte_edge / aspectRatio);
			ret_w = longest_byte_edge;
			if (img_h < ret_h) {
				ret_h = img_h;
				ret_w = (int)(img_h * aspectRatio);
			}
			if (img_w < ret_w) {
				ret_w = img_w;
				ret_h = (int)(img_w / aspectRatio);
			}
		} else {	// height
			// Example: ratio 2, edge 500, image 800x600 gives 1000x500; the width clamp gives
			// 800x400, and the height check leaves it as is. The (int) casts truncate.
			ret_w = (int)(longest_byte_edge * aspectRatio);
			ret_h = longest_byte_edge;
			if (img_w < ret_w) {
				ret_w = img_w;
				ret_h = (int)(img_w / aspectRatio);
			}
			if (img_h < ret_h) {
				ret_h = img_h;
				ret_w = (int)(img_h * aspectRatio);
			}
		}

		return new Size(ret_w, ret_h);
	}

	public static ArrayList<BgRemoveMode> getSupportedBgRemoveModeList() {
		// A new list on each call, in the order HIGH, LOW, NONE.
		ArrayList<BgRemoveMode> list = new ArrayList<ImagingModule.BgRemoveMode>();
		list.add(BgRemoveMode.HIGH);
		list.add(BgRemoveMode.LOW);
		list.add(BgRemoveMode.NONE);

		return list;
	}
}
