/*
 * Package-private holder of one window's settings: resolution, paper size, tone, compression,
 * thumbnail and binary-mode values. SSScanParams keeps an array of these, and nothing here
 * validates them.
 */
package com.belnonex.pfu.mobile.device;

class SSWindowInfo {
	int nWndID;
	int nDataFormat;

	int nXRes;
	int nYRes;
	int nDoubleRes;

	int nPaperWidth;
	int nPaperLength;
	int nImageComposition;
	boolean bsRGB;
	int nBrightness;
	int nContrast;
	int nGAMMA;
	int nHighlight;
	int nShadow;
	int nThreshold;
	int nImageCompressionType;
	int nCompressionArg;

	boolean bMakeThumbnail;
	int nThumbnailWidth;
	int nThumbnailLength;
	int nThumbnailComposition;
	int nThumbnailCompressionType;

	int nAutoBinaryMode;
	int nBinaryDensity;

	boolean bUnSharpMask;
}
