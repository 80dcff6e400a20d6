package com.belnonex.pfu.mobile.device;

class SSScannerFirmVerInfo {
	public byte[] nSCFACF_MainVer = new byte[4];				//	SCFACF Main Version
	public byte[] nMDC_MainVer = new byte[4];					//	MDC Main Version
	public byte[] nIMP_PostVer = new byte[4];					//	IMP_POST Version
	public byte[] nIMP_PreVer = new byte[4];					//	IMP_PRE Version
	public byte[] nPUC_Ver = new byte[4];						//	PUC Version
	public byte[] nReserved = new byte[4];						//	Reserved (4 bytes)
	public byte[] nSCFBoot_SubVer = new byte[8];				//	SCF Boot Sub Version
	public byte[] nSCFMain_SubVer = new byte[8];				//	SCF Main Sub Version
	public byte[] nACFBoot_SubVer = new byte[8];				//	ACF Boot Sub Version
	public byte[] nACFLinux_SubVer = new byte[8];				//	ACF Linux Sub Version
	public byte[] nACFRootFileSys_SubVer = new byte[8];			//	ACF Root FileSystem Version
}
