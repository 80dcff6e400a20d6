/*
 * Mutable holder through which a callee returns one proxy object; it stays null until assigned.
 */
package com.belnonex.pfu.mobile.device;

class NetworkProxyInfoWifiCmdRet {

    SSDeviceNetworkProxyInfo apProxyInfo = null;

}
