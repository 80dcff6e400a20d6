/*
 * One int and two 16-byte arrays, 36 bytes in all.
 */
package com.belnonex.pfu.mobile.device;

class APP_SFC_SYS_DNSINF_ST{
	int dns_mode_s32;
    byte[] primary_addr_cz = new byte[16];
    byte[] secondary_addr_cz = new byte[16];

    public APP_SFC_SYS_DNSINF_ST() {}
}
