package com.belnonex.pfu.mobilemodule.imaging;

public class PMIAspectRatio {
	static {
		// Runs on first use of the class; if the library is missing, an UnsatisfiedLinkError is
		// thrown.
		System.loadLibrary("pfuMobileImaging_aspectRatio");
	}

	/**
	 * Calculate aspect ratio of an image, taking the displayed size of the image into account
	 *
	 * @param resultCorners
	 *            Corners detected by <code>detectCorners()</code>
	 * @param srcImageSize
	 *            Original image pixel size
	 * @param sizeOfView
	 *            The displayed size of the image
	 * @param minAspectRatio
	 *            Lower limit of the aspect ratio
	 * @param status
	 *            Returns error information when an error occurs
	 * @return Calculated aspect ratio value
	 */
	public static native double calculateAspectRatio(double[] resultCorners, Size srcImageSize,
			SizeF sizeOfView, float minAspectRatio, PMIStatus status);

	/**
	 * Calculate aspect ratio of an image
	 *
	 * @param resultCorners
	 *            Corners detected by <code>detectCorners()</code>
	 * @param srcImageSize
	 *            Original image pixel size
	 * @param minAspectRatio
	 *            Lower limit of the aspect ratio
	 * @param maxAspectRatio
	 *            Upper limit of the aspect ratio
	 * @param status
	 *            Returns error information when an error occurs
	 * @return Calculated aspect ratio value
	 */
	public static native double calculateAspectRatio2(double[] resultCorners, Size srcImageSize,
			double minAspectRatio, double maxAspectRatio, PMIStatus status);

	/**
	 * Takes the same eight-value corner array as the ratio calls; errors are reported through
	 * status.
	 */
	public static native double calculateLongestEdge(double[] resultCorners, PMIStatus status);

}
