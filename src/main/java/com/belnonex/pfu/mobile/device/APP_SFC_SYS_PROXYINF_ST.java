/*
 * Two ints and byte arrays totalling 336 bytes. Compared with PROXYINF3, its username and password
 * arrays are narrower (17 and 49 bytes), and it has no trailing auth int.
 */
package com.belnonex.pfu.mobile.device;

class APP_SFC_SYS_PROXYINF_ST{
	int http_proxy_mode_s32;
	int http_proxy_port_no_s32;
	byte[] http_proxy_addr_cz = new byte[256];
	byte[] http_proxy_username_cz = new byte[17];
	byte[] rsv1_cz = new byte[3];
	byte[] http_proxy_password_cz = new byte[49];
	byte[] rsv2_cz = new byte[3];

    public APP_SFC_SYS_PROXYINF_ST() {}
}
