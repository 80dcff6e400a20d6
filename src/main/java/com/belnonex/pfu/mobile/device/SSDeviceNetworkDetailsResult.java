package com.belnonex.pfu.mobile.device;

import java.io.Serializable;

/**
 * The class to contain the result and SS Device ネットワーク詳細設定のコンテイン
 */
public class SSDeviceNetworkDetailsResult implements Serializable {
	
	private static final long serialVersionUID = 8671513881918222904L;

	// Wifi error code. 
	private SSDeviceWifiError m_errorCode = null;
	
	// SSDevice ネットワーク詳細設定
	private SSDeviceNetworkDetailsInfo m_networkDetails = null;
	
	/**
	 * The constructor.
	 * 
	 * @param err
	 *            Wifi error code.
	 * @param networkDetails
	 *            ネットワーク詳細設定の情報
	 */
	SSDeviceNetworkDetailsResult(SSDeviceWifiError err, SSDeviceNetworkDetailsInfo networkDetails) {
		// Both values are kept as given and may be null. The info object is shared, not copied, so
		// later setter calls on it show through getNetworkDetailsInfo().
		m_errorCode = err;
		m_networkDetails = networkDetails;
	}
	
	/**
	 * Gets error code for this module.
	 * 
	 * @return Wifi error code.
	 */
	public SSDeviceWifiError getErrorCode() {
		return m_errorCode;
	}
	
	/**
	 *  Gets the SSDevice network details information.
	 * 
	 * @return SSDevice ネットワーク詳細設定情報
	 */
	public SSDeviceNetworkDetailsInfo getNetworkDetailsInfo() {
		return m_networkDetails;
	}
}
