/*
 * Bundles five nested holders, each created with the object. 560 = 184 + 120 + 76 + 40 + 140, the
 * byte widths of those holders in field order.
 */
package com.belnonex.pfu.mobile.device;

class APP_SFC_DSP_INFO_ST{
	static final int structSize = 560;
	APP_SFC_DEV_INFO_ST app_sfc_dev_info_st = new APP_SFC_DEV_INFO_ST();
	APP_SFC_AP_INFO_ST app_sfc_ap_info_st = new APP_SFC_AP_INFO_ST();
	APP_SFC_WIFI_DETAIL_ST app_sfc_wifi_detail_st = new APP_SFC_WIFI_DETAIL_ST();
	APP_SFC_WIFI_RESULT_ST app_sfc_wifi_result_st = new APP_SFC_WIFI_RESULT_ST();
	APP_SFC_IPINF_ST app_sfc_ipinf_st = new APP_SFC_IPINF_ST();

    public APP_SFC_DSP_INFO_ST() {}
}
