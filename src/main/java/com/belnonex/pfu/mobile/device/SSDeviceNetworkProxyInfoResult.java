package com.belnonex.pfu.mobile.device;

import java.io.Serializable;

/**
 * SS Device ネットワーク詳細設定のコンテイン
 */
public class SSDeviceNetworkProxyInfoResult implements Serializable {
	
	private static final long serialVersionUID = -1546551913924560059L;

	// Wifi error code. 
	private SSDeviceWifiError m_errorCode = null;
	
	// SSDevice Proxyサーバーの情報
	private SSDeviceNetworkProxyInfo m_networkProxyInfo = null;
	
	/**
	 * The constructor.
	 * 
	 * @param err
	 *            Wifi error code.
	 * @param networkProxyInfo
	 *            Proxyサーバー設定の情報
	 */
	SSDeviceNetworkProxyInfoResult(SSDeviceWifiError err, SSDeviceNetworkProxyInfo networkProxyInfo) {
		// Both values are kept as given and may be null. The info object is shared, not copied, so
		// later setter calls on it show through getNetworkProxyInfo().
		m_errorCode = err;
		m_networkProxyInfo = networkProxyInfo;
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
	 *  Gets the SSDevice network proxy information.
	 * 
	 * @return SSDevice Proxyサーバー設定情報
	 */
	public SSDeviceNetworkProxyInfo getNetworkProxyInfo() {
		return m_networkProxyInfo;
	}
}
