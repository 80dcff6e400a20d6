/*
 * Pairs firmware-version and number info, each allocated at construction.
 */
package com.belnonex.pfu.mobile.device;

class SSScannerInfo {
	public SSScannerFirmVerInfo m_ScannerFirmVerInfo = new SSScannerFirmVerInfo();
	public SSScannerNumberInfo m_ScannerNumberInfo = new SSScannerNumberInfo();
}
