/*
 * 780 = the 640-byte WIFI_PROFILE holder + the 140-byte IPINF holder, both created with the
 * object.
 */
package com.belnonex.pfu.mobile.device;

class APP_SFC_PROFILE_INFO_ST{
	static final int structSize = 780;
	APP_SFC_WIFI_PROFILE_ST app_sfc_wifiprofile_st = new APP_SFC_WIFI_PROFILE_ST();
	APP_SFC_IPINF_ST app_sfc_ipinf_st = new APP_SFC_IPINF_ST();

    public APP_SFC_PROFILE_INFO_ST() {}
}
