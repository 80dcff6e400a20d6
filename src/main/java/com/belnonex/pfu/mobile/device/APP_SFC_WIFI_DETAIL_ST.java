/*
 * Mixes byte arrays and four ints, 76 bytes in total. Each rsv array pads the array before it, so
 * the next int starts at a multiple of four (offsets 20, 44 and 68).
 */
package com.belnonex.pfu.mobile.device;

class APP_SFC_WIFI_DETAIL_ST{
	byte[] own_mac_addr_cz = new byte[18];
	byte[] rsv1_cz = new byte[2];
	int ap_channel_s32;
	byte[] ap_mode_cz = new byte[8];
	byte[] ap_freq_cz = new byte[11];
	byte[] rsv2_cz = new byte[1];
	int ap_encryption_key_mode_s32;
	byte[] ap_proto_cz = new byte[17];
	byte[] rsv3_cz = new byte[3];
	int ap_signal_level_s32;
	int ap_signal_dsp_s32;

    public APP_SFC_WIFI_DETAIL_ST() {}
}
