/*
 * Twelve public byte fields and no methods; each starts at zero until a caller stores a value.
 */
package com.belnonex.pfu.mobile.device;

class SSScannerNumberInfo {
	public byte nSerialNo_HH;
	public byte nSerialNo_HL;
	public byte nSerialNo_LH;
	public byte nSerialNo_LL;
	public byte nRegionCode;
	public byte nCustomerCode;
	public byte nPlateInfo_L;
	public byte nPlateInfo_M;
	public byte nPlateInfo_H;
	public byte nReservedInfo;
	public byte nReserved_1;
	public byte nReserved_2;
}
