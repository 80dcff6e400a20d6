/*
 * Two ints and two 40-byte arrays, 88 bytes in total.
 */
package com.belnonex.pfu.mobile.device;

class APP_SFC_IPV6INF_ST{
	int dhcp_mode_s32;
	byte[] addr_cz = new byte[40];
	int prefix_s32;
	byte[] gateway_cz = new byte[40];

    public APP_SFC_IPV6INF_ST() {}
}
