/*
 * A six-byte array padded by ten reserved bytes, giving a structSize of 16.
 */
package com.belnonex.pfu.mobile.device;

class APP_SFC_VERSION_ST{
	static final int structSize = 16;
	byte[] functional_vl_cz = new byte[6];
	byte[] rsv1_sz = new byte[10];

    public APP_SFC_VERSION_ST() {}
}
