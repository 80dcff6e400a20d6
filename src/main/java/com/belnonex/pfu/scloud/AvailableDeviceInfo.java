package com.belnonex.pfu.scloud;

import java.io.Serializable;

/**
 * MAC address of one scanner and whether the server reports it as available, as
 * GetAvailableDeviceListAsyncTask reads them.
 */
public class AvailableDeviceInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String scannerMac;
    private boolean isAvailable;

    AvailableDeviceInfo(String scannerMac, boolean isAvailable) {
        this.scannerMac = scannerMac;
        this.isAvailable = isAvailable;
    }
}
