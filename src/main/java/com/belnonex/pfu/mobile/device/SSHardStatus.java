/*
 * Package-private record of hardware status flags and two integer values. It has no methods, so
 * every field stays false or 0 until code in this package assigns it.
 */
package com.belnonex.pfu.mobile.device;

/**
 * ハードステータス
 */
class SSHardStatus {
   boolean bTOP;
   boolean bSLEP;
   boolean bADFC;
   boolean bMultiFeedOverlaped;
   boolean bDFEED;
   boolean bBTR_CHG_TMP_STOP;
   boolean bBTR_POWER_ZERO;
   boolean bMAX_READ_LEN_ERR;
   boolean bPAGE_NUM_ERR;
   boolean bPAPER_LEN_ERR;
   boolean bPROFILE_DISPLAY_MODE0;
   boolean bPROFILE_DISPLAY_NODE1;
   boolean bHE;
   boolean bST_SW;
   boolean bST_LGSW;
   int nBTR_POWER;
   int nLANG_CODE;
}
