/*
 * 3916 = a 4-byte count + 12 reserved bytes + 5 × 780, which matches the list's initial capacity
 * of five.
 */
package com.belnonex.pfu.mobile.device;

import java.util.ArrayList;

class APP_SFC_PROFILE_LIST_ST{
	static final int structSize = 3916;
    int num_s32;
    byte[] rsv1_cz = new byte[12];
    ArrayList<APP_SFC_PROFILE_INFO_ST> app_sfc_profile_info_st = new ArrayList<>(5);

    public APP_SFC_PROFILE_LIST_ST() {}
}
