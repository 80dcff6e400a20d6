/*
 * structSize 248 = 33 + 3 bytes plus the 212-byte WIFI_SEC holder.
 */
package com.belnonex.pfu.mobile.device;

class APP_SFC_WIFI_BASE_ST{
	static final int structSize = 248;
    byte[] ap_essid_cz = new byte[33];
    byte[] rsv1_cz = new byte[3];
    APP_SFC_WIFI_SEC_ST ap_wifi_sec_st = new APP_SFC_WIFI_SEC_ST();

    public APP_SFC_WIFI_BASE_ST() {}
}
