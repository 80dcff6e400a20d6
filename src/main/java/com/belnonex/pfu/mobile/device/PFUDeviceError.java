package com.belnonex.pfu.mobile.device;

import java.io.Serializable;

/**
 * Result code of a device or device manager request.
 * 0 means success; the SSDeviceError subclass lists the other codes (0xA001 to 0xA00A), and
 * 65535 stands for an unknown error.
 */
public class PFUDeviceError implements Serializable {

    private static final long serialVersionUID = 3905146721390317468L;

    /** Result code */
    private int m_errorCode = 0;

    /**
     * Only classes of this package create result codes.
     *
     * @param errorCode result code
     */
    PFUDeviceError(int errorCode) {
        m_errorCode = errorCode;
    }

    /**
     * Gets the result code.
     *
     * @return 0 on success, otherwise an error code
     */
    public int getErrorCode() {
        return m_errorCode;
    }
}
