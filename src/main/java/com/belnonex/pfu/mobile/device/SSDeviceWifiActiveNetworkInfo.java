package com.belnonex.pfu.mobile.device;

import java.io.Serializable;

/**
 * Wifi ネットワーク情報
 *
 */
public class SSDeviceWifiActiveNetworkInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	// SSID
	private String m_apEssid = null;
	// Auth mode
	private String m_apAuth= null;
	// Ciphers
	private String m_apCiphers = null;

	/**
	 * The constructor.
	 * 
	 * @param apEssid
	 *            SSID
	 * @param apAuth
	 *            Auth mode
	 * @param apCiphers
	 *            Ciphers
	 */
	SSDeviceWifiActiveNetworkInfo(String apEssid, String apAuth, String apCiphers) {
		// All three strings are stored as given and may be null; none is trimmed or checked.
		m_apEssid = apEssid;
		m_apAuth = apAuth;
		m_apCiphers = apCiphers;
	}

	/**
	 * Gets SSID
	 * 
	 * @return SSID
	 */
	public String getESSID () {
		return m_apEssid;
	}

	/**
	 * Gets Auth
	 * 
	 * @return Auth
	 */
	public String getAuth () {
		return m_apAuth;
	}
	
	/**
	 * Gets Ciphers
	 * 
	 * @return Ciphers
	 */
	public String getCiphers () {
		return m_apCiphers;
	}
}
