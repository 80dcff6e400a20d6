/*
 * Carries one snapshot of firmware download progress: total size, amount downloaded and a rate.
 * The package-private constructor sets all three, and with no setters the getters only read them.
 */
package com.belnonex.pfu.mobile.device;

import java.io.Serializable;

/**
 * ScanSnap Cloud Inc Device Firmware Download information definition
 */
public class SSDeviceFirmDownloadInfo implements Serializable {

	private static final long serialVersionUID = -2703919661296169335L;
	private long m_firmDataTotalSize = 0;
	private long m_firmDownloadedDataSize = 0;
	private int m_downloadedRate = 0;
	
	/**
	 * Values are stored as given, without checks.
	 */
	SSDeviceFirmDownloadInfo(long firmDataTotalSize,long firmDownloadedDataSize, int downloadedRate) {
		m_firmDataTotalSize = firmDataTotalSize;
		m_firmDownloadedDataSize = firmDownloadedDataSize;
		m_downloadedRate = downloadedRate;
	}
	
	public long getFirmDataTotalSize() {
		return m_firmDataTotalSize;
	}
	
	public long getFirmDownloadedDataSize() {
		return m_firmDownloadedDataSize;
	}
	
	public int getDownloadedRate() {
		return m_downloadedRate;
	}
}
