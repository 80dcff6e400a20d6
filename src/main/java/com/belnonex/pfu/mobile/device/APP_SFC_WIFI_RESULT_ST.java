/*
 * Three ints around two arrays: 4 + 17 + 3 + 8 + 4 + 4 = 40 bytes.
 */
package com.belnonex.pfu.mobile.device;

class APP_SFC_WIFI_RESULT_ST{
	int ap_tx_power_s32;
	byte[] ap_bit_rate_cz = new byte[17];
	byte[] rsv1_cz = new byte[3];
	byte[] ap_link_quality_cz = new byte[8];
	int ap_noise_level_s32;
	int ap_power_management_s32;

    public APP_SFC_WIFI_RESULT_ST() {}
}
