package com.belnonex.pfu.mobilemodule;

import com.belnonex.pfu.mobilemodule.imaging.PMIStatus;

/**
 * MobileScannerError is a class containing an exception message during image processing.
 */
public class MobileScannerError {
    /**
     * Method from which an exception has occurred.
     */
    public final MobileScannerController.MethodEnum method;

    /**
     * Exception description.
     */
    public final PMIStatus status;

    /**
     * Constructor for MobileScannerError
     *
     * @param method Method from which an exception has occurred.
     * @param status Exception description.
     */
    protected MobileScannerError(MobileScannerController.MethodEnum method, PMIStatus status) {
        // Protected, so only this package or subclasses create errors; both fields are final once
        // set.
        this.method = method;
        this.status = status;
    }
}
