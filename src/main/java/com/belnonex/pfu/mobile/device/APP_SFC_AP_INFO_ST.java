/*
 * Groups byte arrays and one int, with no structSize constant. Its widths sum to 120 bytes,
 * counting the int as four.
 */
package com.belnonex.pfu.mobile.device;

class APP_SFC_AP_INFO_ST {
	byte[] ap_essid_sz = new byte[33];
	byte[] ap_auth_sz = new byte[7];
	byte[] ap_ciphers_sz = new byte[5];
	byte[] ap_eap_sz = new byte[5];
	byte[] ap_phase2_sz = new byte[9];
	byte[] rsv1_sz = new byte[5];
    int profile_no_u32;
	byte[] rsv2_sz = new byte[52];

    public APP_SFC_AP_INFO_ST() {}
}
