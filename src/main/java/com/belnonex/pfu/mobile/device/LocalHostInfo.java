/*
 * Gathers this Android device's identity on the current Wi-Fi network: a display name built from
 * the build manufacturer and model, the IPv4 address, six bytes parsed from the Android ID, the
 * SSID and a screen-size category. getInstance does all the work. On each successful call it
 * builds a fresh object, stores it in the static m_Instance and returns it. Any step that fails
 * returns null instead. Every setter except setSSID is private, so the other values can come only
 * from getInstance.
 */
package com.belnonex.pfu.mobile.device;

import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

class LocalHostInfo {
    private static final String TAG = "LocalHostInfo";

    /**
     * Overwritten on every connected call to getInstance and never returned from an earlier call,
     * so each call rebuilds the values from current system state.
     */
    private static LocalHostInfo m_Instance;
    private String m_strHostName = null;
    /**
     * Stored in network byte order after getInstance reverses the bytes; stays 0 until set.
     */
    private int m_nIP = 0;
    private String m_strMACAddress = null;
    private byte[] m_byteMACAddress = null;
    private int m_nType = 0;
    private int m_nScreenType;

    private String m_SSID = null;

    /**
     * Matches the platform's extra-large screenLayout size value (4) and is compared against the
     * masked layout size in getInstance.
     */
    public static final int SCREENLAYOUT_SIZE_XLARGE    = 4;
    /**
     * Screen categories chosen in getInstance: extra-large layouts map to SCREEN_TYPE_LARGE, large
     * to SCREEN_TYPE_MEDIUM, and everything else to SCREEN_TYPE_SMALL.
     */
    private static final int SCREEN_TYPE_SMALL = 8193;
    private static final int SCREEN_TYPE_MEDIUM = 8194;
    private static final int SCREEN_TYPE_LARGE = 8195;

    public int getScreenType() {
        return m_nScreenType;
    }

    public String getHostName() {
        return m_strHostName;
    }

    private void setHostName(String strHostName) {
        m_strHostName = strHostName;
    }

    public int getIP() {
        return m_nIP;
    }

    private void setIP(int nIP) {
        m_nIP = nIP;
    }

    public String getMACAddress() {
        return m_strMACAddress;
    }

    private void setMACAddress(String strMAC) {
        m_strMACAddress = strMAC;
    }

    public byte[] getMACAddressBytes() {
        return m_byteMACAddress;
    }

    private void setMACAddressBytes(byte[] byteMAC) {
        m_byteMACAddress = byteMAC;
    }

    public int getType() {
        return m_nType;
    }

    private void setType(int nType) {
        m_nType = nType;
    }
    private void setScreenType(int nType) {
        m_nScreenType = nType;
    }

    public LocalHostInfo() {
    }

    /**
     * Synchronized on the class, so concurrent callers cannot interleave their writes to
     * m_Instance. Returns null when the context is null, the Wi-Fi manager is missing or disabled,
     * connection info is null, or the Android ID cannot be parsed.
     */
    public static synchronized LocalHostInfo getInstance(Context cx) {
        if (cx == null) {
            Log.d(TAG, "Context is null!");
            return null;
        }

        WifiManager wifi_service = (WifiManager) cx.getSystemService(Context.WIFI_SERVICE);

        if (wifi_service == null || !wifi_service.isWifiEnabled()) {
            Log.d(TAG, "LocalHostInfo: WIFI Not Enabled!");
            return null;
        }

        WifiInfo wifiInfo = wifi_service.getConnectionInfo();
        if (wifiInfo == null) {
            Log.d(TAG, "LocalHostInfo: WIFI Not Connected!");
        } else {
            m_Instance = new LocalHostInfo();
            m_Instance.setHostName(android.os.Build.MANUFACTURER + " - " + android.os.Build.MODEL);
            m_Instance.setIP(Integer.reverseBytes(wifiInfo.getIpAddress()));

            // The first six bytes of the Android ID stand in for the MAC address
            String strAndroid_ID = Settings.Secure.getString(cx.getContentResolver(), "android_id");
            // Each pair of hex characters becomes one byte: "a1" parses to 161 and is stored as
            // (byte) -95. A null ID, an ID shorter than 12 characters, or non-hex text throws. The
            // catch turns that into a null return.
            byte[] byteMAC = new byte[6];
            try {
                byteMAC[0] = (byte) Integer.parseInt(strAndroid_ID.substring(0, 2), 16);
                byteMAC[1] = (byte) Integer.parseInt(strAndroid_ID.substring(2, 4), 16);
                byteMAC[2] = (byte) Integer.parseInt(strAndroid_ID.substring(4, 6), 16);
                byteMAC[3] = (byte) Integer.parseInt(strAndroid_ID.substring(6, 8), 16);
                byteMAC[4] = (byte) Integer.parseInt(strAndroid_ID.substring(8, 10), 16);
                byteMAC[5] = (byte) Integer.parseInt(strAndroid_ID.substring(10, 12), 16);
            } catch (Throwable throwable) {
                Log.e(TAG, "Failed to get local mac address bytes.", throwable);
                throwable.printStackTrace();
                return null;
            }
            m_Instance.setMACAddressBytes(byteMAC);
            m_Instance.setType(0);

            // Masks screenLayout down to its size bits before comparing. A tablet reporting size 4
            // becomes SCREEN_TYPE_LARGE, while size 3 becomes SCREEN_TYPE_MEDIUM.
            if((cx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==SCREENLAYOUT_SIZE_XLARGE){
                m_Instance.setScreenType(SCREEN_TYPE_LARGE);
            } else if((cx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==Configuration.SCREENLAYOUT_SIZE_LARGE){
                m_Instance.setScreenType(SCREEN_TYPE_MEDIUM);
            } else{
                m_Instance.setScreenType(SCREEN_TYPE_SMALL);
            }

            // The SSID is stored exactly as WifiInfo returns it, without any trimming or quote
            // handling.
            m_Instance.setSSID(wifiInfo.getSSID());
            return m_Instance;

        }
        return null;
    }

    public void setSSID(String strSSID) {
        m_SSID = strSSID;
    }

    public String getSSID() {
        return m_SSID;
    }

}
