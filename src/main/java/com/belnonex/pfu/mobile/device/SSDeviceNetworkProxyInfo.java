package com.belnonex.pfu.mobile.device;

import java.io.Serializable;

/**
 * 
 * Infomation of SS Device ネットワーク詳細
 *
 */
public class SSDeviceNetworkProxyInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/** Proxyサーバーの有効／無効設定：無効 */
	public static final int PROXY_ENABLE_SETTING_OFF = 0x0;
	/** Proxyサーバーの有効／無効設定：有効 */
	public static final int PROXY_ENABLE_SETTING_ON = 0x1;
	/** Proxy認証設定：Off */
	public static final int PROXY_CERTIFICATION_ENABLE_SETTING_OFF = 0x0;
	/** Proxy認証設定：On */
	public static final int PROXY_CERTIFICATION_ENABLE_SETTING_ON = 0x1;
	
	// Proxyサーバー設定
	int m_proxyEnabled = PROXY_ENABLE_SETTING_OFF;
	// Proxyサーバー名
	String m_proxyName = null;
	// Proxyサーバーのポート番号
	int m_proxyPort = 0;
	// Proxy認証設定
	int m_proxyCertificationEnabled = PROXY_CERTIFICATION_ENABLE_SETTING_OFF;
	// Proxyユーザー名
	String m_ProxyUserName = null;
	// Proxyパスワード
	String m_ProxyPassword = null;

	/**
	 * The default constructor.
	 */
	public SSDeviceNetworkProxyInfo(){
	}

	/**
	 * The constructor.
	 * 
	 * @param info
	 *            Proxyサーバー設定の情報
	 */
	SSDeviceNetworkProxyInfo(APP_SFC_PROXYINF3_ST info) {
		// A null info leaves the defaults: proxy and authentication off, port 0, and null name,
		// user name and password.
		if (info == null) {
			return;
		}
		m_proxyEnabled = info.http_proxy_mode_s32;
		// trim() strips leading and trailing characters up to U+0020, NUL included, so padding in
		// the buffer is dropped; the user name below is handled the same way.
		m_proxyName = new String(info.http_proxy_addr_cz).trim();
		m_proxyPort = info.http_proxy_port_no_s32;
		// The authentication flag is stored unchanged, without checking it against the
		// PROXY_CERTIFICATION_ENABLE_SETTING_* values.
		m_proxyCertificationEnabled = info.http_proxy_auth_s32;
		m_ProxyUserName = new String(info.http_proxy_username_cz).trim();
		// The password is left untrimmed, exactly as SSUtility.svDecryption returns it.
		m_ProxyPassword = SSUtility.svDecryption(info.http_proxy_password_cz, "PLACEHOLDER_DECRYPTION_KEY", 11);
	}
	
	/**
	 * 
	 * @brief Proxyサーバーの有効／無効設定
	 * @return Proxyサーバーの有効／無効設定
	 */
	public int getProxyEnabled() {
		return m_proxyEnabled;
	}
	/**
	 * 
	 * @brief Proxyサーバーの有効／無効設定
	 * @param proxyEnabled Proxyサーバーの有効／無効設定
	 */
	public void setProxyEnabled(int proxyEnabled) {
		// No setter here checks its argument; any int or null string is stored as given.
		this.m_proxyEnabled = proxyEnabled;
	}
	/**
	 * 
	 * @brief Proxyサーバー名
	 * @return Proxyサーバー名
	 */
	public String getProxyName() {
		return m_proxyName;
	}
	/**
	 * 
	 * @brief Proxyサーバー名
	 * @param proxyName Proxyサーバー名
	 */
	public void setProxyName(String proxyName) {
		this.m_proxyName = proxyName;
	}
	/**
	 * @brief Proxyサーバーのポート番号
	 * @return Proxyサーバーのポート番号
	 */
	public int getProxyPort() {
		return m_proxyPort;
	}
	/**
	 * 
	 * @brief Proxyサーバーのポート番号
	 * @param proxyPort Proxyサーバーのポート番号
	 */
	public void setProxyPort(int proxyPort) {
		this.m_proxyPort = proxyPort;
	}
	/**
	 * 
	 * @brief Proxy認証設定
	 * @return Proxy認証設定
	 */
	public int getProxyCertificationEnabled() {
		return m_proxyCertificationEnabled;
	}
	/**
	 * 
	 * @brief Proxy認証設定
	 * @param proxyCertificationEnabled Proxy認証設定
	 */
	public void setProxyCertificationEnabled(int proxyCertificationEnabled) {
		this.m_proxyCertificationEnabled = proxyCertificationEnabled;
	}

	/**
	 * 
	 * @brief Proxyユーザー名
	 * @return Proxyユーザー名
	 */
	public String getProxyUserName() {
		return m_ProxyUserName;
	}
	/**
	 * 
	 * @brief Proxyユーザー名
	 * @param proxyUserName Proxyユーザー名
	 */
	public void setProxyUserName(String proxyUserName) {
		this.m_ProxyUserName = proxyUserName;
	}
	/**
	 * 
	 * @brief Proxyパスワード
	 * @return Proxyパスワード
	 */
	public String getProxyPassword() {
		return m_ProxyPassword;
	}
	/**
	 * 
	 * @brief Proxyパスワード
	 * @param proxyPassword Proxyパスワード
	 */
	public void setProxyPassword(String proxyPassword) {
		this.m_ProxyPassword = proxyPassword;
	}
}
