/*
 * 376 = the four-byte profile number + the 36-byte SYS_DNSINF holder + the 336-byte SYS_PROXYINF
 * holder, in field order.
 */
package com.belnonex.pfu.mobile.device;

class APP_SFC_PROFILE_DNS_PROXY_ST{
	static final int structSize = 376;
	int profile_no_s32;
    APP_SFC_SYS_DNSINF_ST  app_sfc_sys_dnsinf_st = new APP_SFC_SYS_DNSINF_ST();
    APP_SFC_SYS_PROXYINF_ST app_sfc_sys_proxyinf_st = new APP_SFC_SYS_PROXYINF_ST();

    public APP_SFC_PROFILE_DNS_PROXY_ST() {}
}
