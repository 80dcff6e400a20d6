package com.belnonex.pfu.mobile.device;

import java.io.Serializable;

/**
 * Connection status of a device: 4097 not connected, 4098 connecting, 4099 connected,
 * 4100 disconnecting. The SSDeviceScanStatus subclass adds the scan statuses 0xA001 to 0xA007.
 */
public class PFUDeviceConnectStatus implements Serializable {

    private static final long serialVersionUID = -6472183590016472395L;

    /** status value */
    private int m_status = 4097;

    /**
     * Only classes of this package create status objects.
     *
     * @param status status value
     */
    PFUDeviceConnectStatus(int status) {
        m_status = status;
    }

    /**
     * Gets the status value.
     *
     * @return status value
     */
    public int getStatus() {
        return m_status;
    }
}
