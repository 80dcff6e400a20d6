/*
 * Holds two counts plus a list sized for 32 entries. 1928 = 4 + 4 + 32 × 60 bytes.
 */
package com.belnonex.pfu.mobile.device;

import java.util.ArrayList;

class APP_SFC_APLIST_ST{
	static final int structSize = 1928;
    int ap_info_total_cnt_u32;
    int ap_info_list_cnt_u32;
    ArrayList<APP_SFC_APINFO_ST> ap_info_stz = new ArrayList<>(32);

    public APP_SFC_APLIST_ST() {}
}
