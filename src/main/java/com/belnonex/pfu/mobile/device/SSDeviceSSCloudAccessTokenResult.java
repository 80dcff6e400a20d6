package com.belnonex.pfu.mobile.device;

import java.io.Serializable;

/**
 * SS Cloud Access Token コンテイン
 */
public class SSDeviceSSCloudAccessTokenResult implements Serializable {
	
	private static final long serialVersionUID = 1144222222773741156L;

	// Wifi error code. 
	private SSDeviceWifiError m_errorCode = null;
	
	// SSDevice SSCloudAccessToken情報
	private SSDeviceSSCloudAccessTokenInfo m_info = null;
	
	/**
	 * The constructor.
	 * 
	 * @param err
	 *            Wifi error code.
	 * @param ret
	 *            アクセストークン取得コマンドの結果
	 */
	SSDeviceSSCloudAccessTokenResult(SSDeviceWifiError err, execCmdRet ret) {
		m_errorCode = err;
		// A null result gives a null from getAccessTokenInfo(), not an info whose status is
		// UNEXPECTED_ERROR.
		if (ret != null) {
			m_info = new SSDeviceSSCloudAccessTokenInfo(ret);
		}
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
	 *  Gets the access token information.
	 * 
	 * @return SSCloudAccessToken情報
	 */
	public SSDeviceSSCloudAccessTokenInfo getAccessTokenInfo() {
		return m_info;
	}
}
