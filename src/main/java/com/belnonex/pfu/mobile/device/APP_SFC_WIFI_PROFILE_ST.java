/*
 * Holds byte arrays and a closing int totalling 640 bytes. This is the width that makes the
 * PROFILE_INFO total of 780 add up.
 */
package com.belnonex.pfu.mobile.device;

class APP_SFC_WIFI_PROFILE_ST{
    byte[] ap_essid_sz = new byte[33];
    byte[] ap_key_mgmt_sz = new byte[7];
    byte[] ap_ciphers_sz = new byte[5]; 
    byte[] ap_eap_sz = new byte[5];
    byte[] rsv1_sz = new byte[2];   
    byte[] rsv2_sz = new byte[8];   
    byte[] ap_phase2_sz = new byte[9];
    byte[] ap_user_id_sz = new byte[65];
    byte[] ap_password_sz = new byte[193];
    byte[] ap_anonymous_sz = new byte[65];
    byte[] ap_seckey_cz = new byte[193];
    byte[] ee_cert_cz = new byte[33];
    /**
     * These 18 reserved bytes move the offset from 618 to 636, so ca_check_s32 ends at byte 640.
     */
    byte[] rsv3_sz = new byte[18];
    int ca_check_s32;

    public APP_SFC_WIFI_PROFILE_ST() {}
}
