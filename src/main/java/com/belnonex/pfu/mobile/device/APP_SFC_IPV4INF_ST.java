/*
 * One int and three 16-byte arrays, 52 bytes when the int counts as four.
 */
package com.belnonex.pfu.mobile.device;

class APP_SFC_IPV4INF_ST{
    int dhcp_mode_s32;
    byte[] addr_cz = new byte[16];
    byte[] netmask_cz = new byte[16];
    byte[] gateway_cz = new byte[16];

    public APP_SFC_IPV4INF_ST() {}
}
