/*
 * Pairs the 52-byte IPV4INF holder with the 88-byte IPV6INF holder, 140 bytes in total.
 */
package com.belnonex.pfu.mobile.device;

class APP_SFC_IPINF_ST{
	APP_SFC_IPV4INF_ST app_sfc_ipv4inf_st = new APP_SFC_IPV4INF_ST();
	APP_SFC_IPV6INF_ST app_sfc_ipv6inf_st = new APP_SFC_IPV6INF_ST();

    public APP_SFC_IPINF_ST() {}
}
