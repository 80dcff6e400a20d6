/*
 * Package-private set of scan options: primitive flags and numbers plus an array of window
 * descriptions. It has no logic or defaults, so every field starts at false, 0 or null.
 */
package com.belnonex.pfu.mobile.device;

class SSScanParams {
	SSWindowInfo wndDescBlks[];
	boolean bAutoLenDetect;
	int nPaperHanling;
	boolean bMultiPage;
	boolean bMutiFeedUseSupersonic;
	boolean bMutiFeedUsePaperLenChk;

	boolean bAutoColorDetect;
	boolean bContinueScan;
	boolean bDelWhitePage;
	int nAutoSizeDetect;
	boolean bNeedPsw;
	boolean bNameCard;
	boolean bPDFA;
	boolean bOverScan;
	int nFileType;
	boolean bColorDetectMono;
	boolean bColorDetectGray;
	boolean bColorDetectColor;
	boolean bHighCompression;

	boolean bAutoColorDetectByDevice;
	boolean bMutiFeedDetectByDevice;

	boolean bStopScanWhenMultiFeed;
	boolean bPaperLengthDection;
	boolean bBleedThroughReduction;
}
