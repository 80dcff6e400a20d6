/*
 * Nests the WIFIINF and IPINF holders between its own fields. 584 = 76 bytes of own arrays + 364
 * (248 + 76 + 40) + 140 + the final four-byte int.
 */
package com.belnonex.pfu.mobile.device;

class APP_SFC_DEV_DSP_ST{
	static final int structSize = 584;
    byte[] scan_name_cz = new byte[65];
    byte[] rsv1_cz = new byte[3];
    byte[] functional_vl_cz = new byte[6];
    byte[] rsv2_cz = new byte[2];
    APP_SFC_WIFIINF_ST wifinf_st = new APP_SFC_WIFIINF_ST();
    APP_SFC_IPINF_ST wlan_inf_st = new APP_SFC_IPINF_ST();
    int ap_conn_sts_s32;

    public APP_SFC_DEV_DSP_ST() {}
}
