/*
 * JNI binding that checks detected corners against a target rectangle, using width and height
 * ratio limits.
 */
package com.belnonex.pfu.mobilemodule.imaging;

public class PMIJudgeRectangle {
	static {
		System.loadLibrary("pfuMobileImaging_judgeRectangle");
	}

	public static native boolean doJudge(double[] double_resultFillCorner, double[] double_deccorJudgeInputMappedFillCorner,double consrotion_range,double consrotion_range_height,PMIStatus status);

}
