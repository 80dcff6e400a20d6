/*
 * Wraps one byte array that stays null until a caller assigns it.
 */
package com.belnonex.pfu.mobile.device;

class ByteWifiCmdRet{
    byte[] btWifiCmdRet = null;
}
