/*
 * Sense data holder; bValid starts false and nothing here sets it.
 */
package com.belnonex.pfu.mobile.device;

class SSSense {
	boolean bValid;

	boolean bEOM;
	boolean bILI;
	byte nSenseKey;
	byte nSenseCode;
	byte nSenseQualifier;
	int nInformation;
}
