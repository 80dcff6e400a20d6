package com.belnonex.pfu.mobile.device;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Detected wifi active network list.
 */
public class SSDeviceWifiActiveNetworkListResult implements Serializable {

	private static final long serialVersionUID = 936091518518237156L;
	// Wifi error code. 
	private SSDeviceWifiError m_result = null;
	// Wifi active network list.
	private ArrayList<SSDeviceWifiActiveNetworkInfo> m_activeNetworkList = null;

	/**
	 * The constructor.
	 * 
	 * @param result
	 *            Wifi error code.
	 * @param activeNetworkList
	 *            Detected Wifi network list.
	 */
	SSDeviceWifiActiveNetworkListResult(SSDeviceWifiError result, ArrayList<SSDeviceWifiActiveNetworkInfo> activeNetworkList) {
		// The list is kept by reference and returned as is, so changes a caller makes to the
		// returned list alter this result. It may also be null.
		m_result = result;
		m_activeNetworkList = activeNetworkList;
	}

	/**
	 * Gets error code for this module.
	 * 
	 * @return Wifi error code.
	 */
	public SSDeviceWifiError getResult () {
		return m_result;
	}
	
	/**
	 * Gets the detected Wifi network list.
	 * 
	 * @return A list of information of detected Wifi ネットワーク情報
	 */
	public ArrayList<SSDeviceWifiActiveNetworkInfo> getActiveNetworkList() {
		return m_activeNetworkList;
	}
}
