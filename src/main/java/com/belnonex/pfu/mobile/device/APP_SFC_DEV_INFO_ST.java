/*
 * Holds byte arrays and two shorts. Their widths sum to 184 bytes, counting each short as two.
 */
package com.belnonex.pfu.mobile.device;

class APP_SFC_DEV_INFO_ST {
	byte[] scan_name_sz = new byte[65];
	byte[] functional_vl_sz = new byte[6];
	byte[] rsv1_sz = new byte[45];
	short ap_conn_sts_s16;
	byte[] rsv2_sz = new byte[2];
    short clcerts_install_s16;
	byte[] rsv3_sz = new byte[62];

    public APP_SFC_DEV_INFO_ST() {}
}
