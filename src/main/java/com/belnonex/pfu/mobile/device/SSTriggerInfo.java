/*
 * Holder for a command, a sequence ID and a four-byte sensor array.
 */
package com.belnonex.pfu.mobile.device;

class SSTriggerInfo {
	public int m_nCmd;

	public int m_nSequenceID;

	public byte[] m_nSensor = new byte[4];
}
