/*
 * Byte arrays only, 7 + 1 + 5 + 3 + 193 + 3 = 212 bytes, the width WIFI_BASE's 248 counts on.
 */
package com.belnonex.pfu.mobile.device;

class APP_SFC_WIFI_SEC_ST{
    byte[] ap_auth_cz = new byte[7];
    byte[] rsv1_cz = new byte[1];
    byte[] ap_ciphers_cz = new byte[5]; 
    byte[] rsv2_cz = new byte[3];
    byte[] ap_seckey_cz = new byte[193];
    byte[] rsv3_cz = new byte[3];

    public APP_SFC_WIFI_SEC_ST() {}
}
