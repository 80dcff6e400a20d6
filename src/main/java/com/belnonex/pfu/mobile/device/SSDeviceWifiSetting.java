/*
 * Collects the settings for one Wi-Fi network change. String constants give the auth, cipher, EAP
 * and phase-2 tokens, and setters fill package-private fields that code in this package can read
 * directly, since there are no getters. Every field starts as an empty string.
 */
package com.belnonex.pfu.mobile.device;

/**
 * Wi-Fi設定変更設定内容を格納するクラス
 */
public class SSDeviceWifiSetting {
    /** OPEN認証方式 */
    public static final String PFU_WIFI_AUTH_TYPE_OPEN = "OPEN";
    /** SHARED認証方式 */
    public static final String PFU_WIFI_AUTH_TYPE_SHARED = "SHARED";
    /** WPA認証方式 */
    public static final String PFU_WIFI_AUTH_TYPE_WPA = "WPA";
    /** WPA-EAP認証方式 */
    public static final String PFU_WIFI_AUTH_TYPE_WPAEAP = "WPA-E";
    /** WPA2認証方式 */
    public static final String PFU_WIFI_AUTH_TYPE_WPA2 = "WPA2";
    /** WPA2-EAP認証方式 */
    public static final String PFU_WIFI_AUTH_TYPE_WPA2AP = "WPA2-E";
    /** IEEE802.1X認証方式 */
    public static final String PFU_WIFI_AUTH_TYPE_8021X = "802.1X";
    /** MIX認証方式 */
    public static final String PFU_WIFI_AUTH_TYPE_MIX = "MIX";
    /** MIX-EAP認証方式 */
    public static final String PFU_WIFI_AUTH_TYPE_MIXEAP = "MIX-E";

    /** AUTO暗号化方式 */
    public static final String PFU_WIFI_CIPHER_TYPE_AUTO = "AUTO";
    /** AES暗号化方式 */
    public static final String PFU_WIFI_CIPHER_TYPE_AES = "AES";
    /** TKIP暗号化方式 */
    public static final String PFU_WIFI_CIPHER_TYPE_TKIP = "TKIP";
    /** WEP暗号化方式 */
    public static final String PFU_WIFI_CIPHER_TYPE_WEP = "WEP";
    /** NONE暗号化方式 */
    public static final String PFU_WIFI_CIPHER_TYPE_NONE = "NONE";

    /** TLS EAP方式 */
    public static final String PFU_WIFI_EAP_TYPE_TLS = "TLS";
    /** TTLS EAP方式 */
    public static final String PFU_WIFI_EAP_TYPE_TTLS = "TTLS";
    /** PEAP EAP方式 */
    public static final String PFU_WIFI_EAP_TYPE_PEAP = "PEAP";
    /** MD5 EAP方式 */
    public static final String PFU_WIFI_EAP_TYPE_MD5 = "MD5";
    /** LEAP EAP方式 */
    public static final String PFU_WIFI_EAP_TYPE_LEAP = "LEAP";
    /** FAST EAP方式 */
    public static final String PFU_WIFI_EAP_TYPE_FAST = "FAST";

    /** CHAP フェーズ2認証 */
    public static final String PFU_WIFI_PHASE2_TYPE_CHAP = "CHAP";
    /** PAP フェーズ2認証 */
    public static final String PFU_WIFI_PHASE2_TYPE_PAP = "PAP";
    /** MSCHAPv2 フェーズ2認証 */
    public static final String PFU_WIFI_PHASE2_TYPE_MSCHAP = "MSCHAPV2";

    /** ESSID */
    String m_ssid = "";
    /** 認証 */
    String m_authType = "";
    /** 暗号化方式 */
    String m_cipherType = "";
    /** セキュリティキー */
    String m_securityKey = "";
    /** EAP 認証方式 */
    String m_eapType = "";
    /** フェーズ2認証 */
    String m_phase2Type = "";
    /** User名 */
    String m_userName = "";
    /** パスワード */
    String m_password = "";


    /**
     * Each setter stores its argument as given with no check, so null or a token outside the
     * constants here replaces the empty-string default.
     */
    public void setSSID(String ssid) {
        this.m_ssid = ssid;
    }
    
    public void setSecurityKey(String securityKey) {
        this.m_securityKey = securityKey;
    }
    
    /**
     * The PFU_WIFI_AUTH_TYPE_ constants are the tokens this class defines, for example WPA2-E from
     * PFU_WIFI_AUTH_TYPE_WPA2AP, but nothing limits the argument to them.
     */
    public void setAuthType(String authType) {
        this.m_authType = authType;
    }
    
    /**
     * The method is spelled seCipherType, so callers must use that name. It fills m_cipherType,
     * which pairs with the PFU_WIFI_CIPHER_TYPE_ constants.
     */
    public void seCipherType(String cipherType) {
        this.m_cipherType = cipherType;
    }

    /**
     * EAP type, phase-2 type, user name and password sit beside the security key, and nothing here
     * clears the fields that the chosen auth type does not use.
     */
    public void setEapType(String eapType) {
        this.m_eapType = eapType;
    }

    public void setPhase2Type(String phase2Type) {
        this.m_phase2Type = phase2Type;
    }
    
    public void setUserName(String userName) {
        this.m_userName = userName;
    }    

    public void setPassword(String password) {
        this.m_password = password;
    }    

}
