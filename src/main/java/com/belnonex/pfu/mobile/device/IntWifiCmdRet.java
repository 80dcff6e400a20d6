/*
 * Mutable holder that lets a callee return one int; it stays -1 until assigned.
 */
package com.belnonex.pfu.mobile.device;

class IntWifiCmdRet {

    int nWifiCmdRet = -1;

}
