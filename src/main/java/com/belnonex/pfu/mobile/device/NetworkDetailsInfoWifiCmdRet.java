/*
 * Mutable holder through which a callee returns one details object; it stays null until assigned.
 */
package com.belnonex.pfu.mobile.device;

class NetworkDetailsInfoWifiCmdRet {

    SSDeviceNetworkDetailsInfo apProfileDetails = null;

}
