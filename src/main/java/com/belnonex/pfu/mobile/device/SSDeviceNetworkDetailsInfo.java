package com.belnonex.pfu.mobile.device;

import java.io.Serializable;

/**
 * 
 * Infomation of SS Device ネットワーク詳細
 *
 */
public class SSDeviceNetworkDetailsInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/** Proxyサーバーの有効／無効設定：無効 */
	public static final int PROXY_ENABLE_SETTING_OFF = 0x0;
	/** Proxyサーバーの有効／無効設定：有効 */
	public static final int PROXY_ENABLE_SETTING_ON = 0x1;
	/** DNS設定：Auto */
	public static final int DNS_ENABLE_SETTING_AUTO = -1;
	/** DNS設定：Off */
	public static final int DNS_ENABLE_SETTING_OFF = 0x0;
	/** DNS設定：On */
	public static final int DNS_ENABLE_SETTING_ON = 0x1;
	
	// Proxyサーバーの有効／無効設定
	int m_proxyEnabled = PROXY_ENABLE_SETTING_OFF;
	// Proxyサーバー名
	String m_proxyName = null;
	// Proxyサーバーのポート番号
	int m_proxyPort = 0;
	// DNS設定
	int m_DNSEnabled = DNS_ENABLE_SETTING_OFF;
	// DNSアドレス(一次)
	String m_DNSPrimary = null;
	// DNSアドレス(二次)
	String m_DNSSecondary = null;
	// ユーザー名
	String m_ProxyUserName = null;
	// パスワード
	String m_ProxyPassword = null;

	/**
	 * The default constructor.
	 */
	public SSDeviceNetworkDetailsInfo(){
	}

	/**
	 * The constructor.
	 * 
	 * @param info
	 *            ネットワーク詳細設定の情報
	 */
	SSDeviceNetworkDetailsInfo(APP_SFC_PROFILE_DNS_PROXY_ST info) {
		// A null info leaves every default in place: proxy off, port 0, DNS off and all four
		// strings null.
		if (info == null) {
			return;
		}
		// The DNS mode is copied as the device reports it. It is not checked against the
		// DNS_ENABLE_SETTING_* values, where -1 means Auto.
		m_DNSEnabled = info.app_sfc_sys_dnsinf_st.dns_mode_s32;
		// trim() strips leading and trailing characters up to U+0020, NUL included, so padding in
		// the buffer does not end up in the address.
		m_DNSPrimary = new String(info.app_sfc_sys_dnsinf_st.primary_addr_cz).trim();
		m_DNSSecondary = new String(info.app_sfc_sys_dnsinf_st.secondary_addr_cz).trim();

		// Like the DNS mode, the proxy mode and port are taken unchanged, so values outside the
		// PROXY_ENABLE_SETTING_* pair pass through.
		m_proxyEnabled = info.app_sfc_sys_proxyinf_st.http_proxy_mode_s32;
		m_proxyName = new String(info.app_sfc_sys_proxyinf_st.http_proxy_addr_cz).trim();
		m_proxyPort = info.app_sfc_sys_proxyinf_st.http_proxy_port_no_s32;
		m_ProxyUserName = new String(info.app_sfc_sys_proxyinf_st.http_proxy_username_cz).trim();
		// The password is not trimmed; it is exactly what SSUtility.svDecryption returns for the
		// stored buffer.
		m_ProxyPassword = SSUtility.svDecryption(info.app_sfc_sys_proxyinf_st.http_proxy_password_cz, "PLACEHOLDER_DECRYPTION_KEY", 11);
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
		// No setter in this class checks its argument; any int or null string is stored as given.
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
	 * @brief DNS設定
	 * @return DNS設定
	 */
	public int getDNSEnabled() {
		return m_DNSEnabled;
	}
	/**
	 * 
	 * @brief DNS設定
	 * @param dnsEnabled DNS設定
	 */
	public void setDNSEnabled(int dnsEnabled) {
		this.m_DNSEnabled = dnsEnabled;
	}
	/**
	 * 
	 * @brief DNSアドレス(一次)
	 * @return DNSアドレス(一次)
	 */
	public String getDNSPrimary() {
		return m_DNSPrimary;
	}
	/**
	 * 
	 * @brief DNSアドレス(一次)
	 * @param dnsPrimary DNSアドレス(一次)
	 */
	public void setDNSPrimary(String dnsPrimary) {
		this.m_DNSPrimary = dnsPrimary;
	}
	/**
	 * 
	 * @brief DNSアドレス(二次)
	 * @return DNSアドレス(二次)
	 */
	public String getDNSSecondary() {
		return m_DNSSecondary;
	}
	/**
	 * 
	 * @brief DNSアドレス(二次)
	 * @param dnsSecondary DNSアドレス(二次)
	 */
	public void setDNSSecondary(String dnsSecondary) {
		this.m_DNSSecondary = dnsSecondary;
	}
	/**
	 * 
	 * @brief ユーザー名
	 * @return ユーザー名
	 */
	public String getProxyUserName() {
		return m_ProxyUserName;
	}
	/**
	 * 
	 * @brief ユーザー名
	 * @param proxyUserName ユーザー名
	 */
	public void setProxyUserName(String proxyUserName) {
		this.m_ProxyUserName = proxyUserName;
	}
	/**
	 * 
	 * @brief パスワード
	 * @return パスワード
	 */
	public String getProxyPassword() {
		return m_ProxyPassword;
	}
	/**
	 * 
	 * @brief パスワード
	 * @param proxyPassword パスワード
	 */
	public void setProxyPassword(String proxyPassword) {
		this.m_ProxyPassword = proxyPassword;
	}

	

	

}
