/*
 * structSize 1300 is the sum of its field widths: 4 + 4 + 256 + 257 + 3 + 769 + 3 + 4.
 */
package com.belnonex.pfu.mobile.device;

class APP_SFC_PROXYINF3_ST{
	static final int structSize = 1300;
	int http_proxy_mode_s32;
	int http_proxy_port_no_s32;
	byte[] http_proxy_addr_cz = new byte[256];
	byte[] http_proxy_username_cz = new byte[257];
	/**
	 * Three bytes after the 257-byte array bring the running offset to 524, a multiple of four.
	 */
	byte[] rsv1_cz = new byte[3];
	byte[] http_proxy_password_cz = new byte[769];
	byte[] rsv2_cz = new byte[3];
	int http_proxy_auth_s32;

    public APP_SFC_PROXYINF3_ST() {}
}
