/*
 * Abstract base for a device: subclasses supply connect, disconnect and the identity getters,
 * while the base holds a raw connection status code that getConnectionStatus wraps in a new
 * PFUDeviceConnectStatus on each call.
 */
package com.belnonex.pfu.mobile.device;

public abstract class PFUDevice {

	int m_connectionStatus = 4097;

    PFUDevice() {
        m_connectionStatus = 4097;
    }

    abstract public PFUDeviceError connect();

    abstract public PFUDeviceError disconnect();

    public PFUDeviceConnectStatus getConnectionStatus() {
        return new PFUDeviceConnectStatus(m_connectionStatus);
    }

	abstract public String getSerialNumber();

	abstract public String getMacAddress();

    abstract public String getDeviceName();

	abstract public String getProductID();

    abstract public int getDeviceType();

}
