/*
 * Holds one start-mode value, preset to -9999 until a caller assigns one.
 */
package com.belnonex.pfu.mobile.device;

class SSStartModeInfo {
	int nStartMode = -9999;
}
