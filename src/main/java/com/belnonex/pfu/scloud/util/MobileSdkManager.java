/*
 * Names the scanner SDK operations and gives each a fixed integer id for other code to use.
 */
package com.belnonex.pfu.scloud.util;

public class MobileSdkManager {
    private static final String TAG = "MobileSdkManager";

    public static enum MobileMethodEnum {
        searchForDevices(1),
        connect(2),
        disconnect(3),
        getScannerInfo(4),
        setScloudWiFiNetwork(5),
        deleteWiFiNetwork(6),
        getConnectedWiFiNetworkList(7),
        getNetworkDetails(8),
        setNetworkDetails(9),
        getSSCloudStatus(10),
        setSSCloudInfo_wizard(11),
        setSSCloudInfo_setting(12),
        updateFirmware(13),
        setScannerInfo(14),
        setHostType(15),
        updateFirmwareCloud(16),
        setProfile(17),
        getScannerInfoOccupied(18),
        getNetworkProxyInfo(19),
        setNetworkProxyInfo(20);

        /**
         * Ids run from 1 to 20 in declaration order, so each equals the constant's ordinal plus
         * one; a new constant needs its own unused id.
         */
        public final int id;

        MobileMethodEnum(int id) {
            this.id = id;
        }
    }

}
