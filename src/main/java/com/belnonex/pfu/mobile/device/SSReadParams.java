/*
 * Package-private holder of read settings; every field defaults to 0 or false.
 */
package com.belnonex.pfu.mobile.device;

class SSReadParams {

	boolean bMultiFeedDetect;
	int nSequenceID;
	int nPageID;
	int nTransferLen;
	int nTrasferMode;
	int nDataType;
	boolean bFront;
}
