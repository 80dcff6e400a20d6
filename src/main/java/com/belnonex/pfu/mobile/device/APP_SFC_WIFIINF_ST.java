/*
 * Composes the base, detail and result holders: 248 + 76 + 40 = 364 bytes.
 */
package com.belnonex.pfu.mobile.device;

class APP_SFC_WIFIINF_ST{
	APP_SFC_WIFI_BASE_ST ap_wifi_base_st = new APP_SFC_WIFI_BASE_ST();
	APP_SFC_WIFI_DETAIL_ST ap_wifi_detail_st = new APP_SFC_WIFI_DETAIL_ST();
	APP_SFC_WIFI_RESULT_ST ap_wifi_result_st = new APP_SFC_WIFI_RESULT_ST();

    public APP_SFC_WIFIINF_ST() {}
}
