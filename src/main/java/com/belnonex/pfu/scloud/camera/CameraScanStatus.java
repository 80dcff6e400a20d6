/*
 * Lists the upload states of a camera scan, each paired with a fixed integer code that getStatus
 * returns.
 */
package com.belnonex.pfu.scloud.camera;

public enum CameraScanStatus {
    UPLOAD_WAIT(91),
    UPLOAD_PROCESSING(92),
    UPLOAD_DONE(93);

    private final int status;

    private CameraScanStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

}
