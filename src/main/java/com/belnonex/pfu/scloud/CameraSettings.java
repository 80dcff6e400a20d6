package com.belnonex.pfu.scloud;

import java.io.Serializable;

/**
 * Camera options, serializable so they can be stored or passed as one object.
 */
public class CameraSettings implements Serializable
{
    private static final long serialVersionUID = -1731225607211013289L;
    
    private boolean bUseCamera;
    private boolean bUploadOnlyWifi;
    
    /**
     * Defaults: camera off, and uploads limited to Wi-Fi.
     */
    public CameraSettings() {
        bUseCamera = false;
        bUploadOnlyWifi = true;
    }
    
    public CameraSettings(boolean bUseCamera, boolean bUploadOnlyWifi) {
        this.bUseCamera = bUseCamera;
        this.bUploadOnlyWifi = bUploadOnlyWifi;
    }
    
    /**
     * get use camera setting status
     *
     * @return use camera setting status
     */
    public boolean isUseCamera() {
        return this.bUseCamera;
    }
    
    /**
     * set use camera
     *
     * @param bUseCamera use camera
     */
    public void setUseCamera(boolean bUseCamera) {
        this.bUseCamera = bUseCamera;
    }
    
    /**
     * get upload only wifi setting status
     *
     * @return upload only wifi setting status
     */
    public boolean isUploadIOnlyWifi() {
        // Reads bUploadOnlyWifi. Callers must use this exact method name.
        return this.bUploadOnlyWifi;
    }
    
    /**
     * set upload only wifi
     *
     * @param bUploadOnlyWifi upload only wifi
     */
    public void setUploadOnlyWifi(boolean bUploadOnlyWifi) {
        this.bUploadOnlyWifi = bUploadOnlyWifi;
    }

}
