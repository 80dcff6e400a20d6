/*
 * Builds a read-only view of one Wi-Fi profile from a profile structure. The plain fields are
 * turned into strings and trimmed, while the password and shared key are passed through
 * SSUtility.svDecryption with a key chosen by the demo flag. All values are set once in the
 * package-private constructor and are only read afterwards through the getters.
 */
package com.belnonex.pfu.mobile.device;

import java.io.Serializable;

/**
 *
 * Wi-Fi設定時のconnected networkの情報の格納先
 *
 */
public class SSDeviceWifiConnectedNetworkInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** ESSIDの項目 */
    private String m_essid = null;
    /** 認証方式の項目 */
    private String m_mgmtKey = null;
    /** 暗号化方式の項目 */
    private String m_ciphers = null;
    /** EAP種別の項目 */
    private String m_eap = null;
    /** フェーズ2認証の項目 */
    private String m_phase2 = null;
    /** ユーザ名の項目 */
    private String m_userId = null;
    /** パスワードの項目 */
    private String m_password = null;
    /** 共有鍵の項目 */
    private String m_seckey = null;

    /**
     * コンストラクタ
     * @param profileInfo profileInfo
     * @param isDemo isDemo
     */
    SSDeviceWifiConnectedNetworkInfo(APP_SFC_PROFILE_INFO_ST profileInfo, boolean isDemo) {
        super();

        // String.trim removes leading and trailing characters at or below U+0020, NUL included, so
        // a field holding text followed by zeros yields just the text. A null profileInfo or a
        // null app_sfc_wifiprofile_st throws NullPointerException here.
        this.m_essid = new String(profileInfo.app_sfc_wifiprofile_st.ap_essid_sz).trim();
        this.m_mgmtKey = new String(profileInfo.app_sfc_wifiprofile_st.ap_key_mgmt_sz).trim();
        this.m_ciphers = new String(profileInfo.app_sfc_wifiprofile_st.ap_ciphers_sz).trim();
        this.m_eap = new String(profileInfo.app_sfc_wifiprofile_st.ap_eap_sz).trim();
        this.m_phase2 = new String(profileInfo.app_sfc_wifiprofile_st.ap_phase2_sz).trim();
        this.m_userId = new String(profileInfo.app_sfc_wifiprofile_st.ap_user_id_sz).trim();
        // The decryption key depends only on isDemo, and the same key and the constant 11 are used
        // for both encrypted fields below.
        String cryptionKey = "YOUR_WIFI_DECRYPTION_KEY";
        if (isDemo) {
            cryptionKey = "YOUR_WIFI_DECRYPTION_KEY_ALT";
        }
        // Password and shared key are not trimmed here; their strings come entirely from
        // svDecryption.
        this.m_password = SSUtility.svDecryption(profileInfo.app_sfc_wifiprofile_st.ap_password_sz,cryptionKey, 11);
        this.m_seckey = SSUtility.svDecryption(profileInfo.app_sfc_wifiprofile_st.ap_seckey_cz,cryptionKey, 11);
    }

    /**
     * ESSIDの取得
     * @return m_essid
     */
    public String getESSID() {
    	return this.m_essid;
    }

    /**
     * 認証方式の取得
     * @return m_mgmtKey
     */
    public String getAuth() {
    	return this.m_mgmtKey;
    }

    /**
     * 暗号化方式の取得
     * @return m_ciphers
     */
    public String getCiphers() {
    	return this.m_ciphers;
    }

    /**
     * EAPの取得
     * @return m_eap
     */
    public String getEap() {
    	return this.m_eap;
    }

    /**
     * フェーズ2認証の取得
     * @return m_phase2
     */
    public String getPhase2() {
    	return this.m_phase2;
    }

    /**
     * ユーザIDの取得
     * @return m_userId
     */
    public String getUserId() {
    	return this.m_userId;
    }

    /**
     * パスワードの取得
     * @return m_password
     */
    public String getPassword() {
    	return this.m_password;
    }

    /**
     * 共有鍵の取得
     * @return m_seckey
     */
    public String getSeckey() {
    	return this.m_seckey;
    }
}
