/*
 * Holds one entry as fixed-width byte arrays and two ints. structSize 60 is 52 bytes of arrays
 * plus two four-byte ints.
 */
package com.belnonex.pfu.mobile.device;

class APP_SFC_APINFO_ST{
	static final int structSize = 60;
    byte[] ap_essid_cz = new byte[33];
    byte[] rsv1_cz = new byte[3];
    byte[] ap_auth_cz = new byte[7];
    byte[] rsv2_cz = new byte[1];
    byte[] ap_ciphers_cz = new byte[5];
    byte[] rsv3_cz = new byte[3];
    int ap_signal_level_s32;
    int ap_signal_dsp_s32;

    public APP_SFC_APINFO_ST() {}
}
