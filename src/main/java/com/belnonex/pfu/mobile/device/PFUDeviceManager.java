package com.belnonex.pfu.mobile.device;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.List;

public abstract class PFUDeviceManager {

    /*
     * Value for device type: Unknow
     */
    public static final int PFUDEVICETYPE_UNKNOW = 0;

    /*
     * Value for device type: SCANSNAP
     */
    public static final int PFUSCANSNAP_ALL = 0;

    /**
     * Notify log level
     */
    public static final int LOG_LEVEL_DEBUG = 3;
    /**
     * A message is logged when its level is numerically at or below the current setting. NOLOG (0)
     * therefore suppresses ERROR, INFO and DEBUG messages.
     */
    public static final int LOG_LEVEL_INFO =  2;
    public static final int LOG_LEVEL_ERROR = 1;
    public static final int LOG_LEVEL_NOLOG = 0;

    PFUDevice m_connectedDevice = null;

    int m_nDeviceType = PFUDEVICETYPE_UNKNOW;

    abstract void setAppContext(Context context);

    /**
     * The subclass must declare a public static getDeviceManager(int, Context). If the method is
     * missing or not static, if it throws, or if it returns another type, the error goes to stderr
     * and null is returned.
     */
    public static PFUDeviceManager getDeviceManagerWithType(Class<? extends PFUDeviceManager> deviceManagerSubclass, int deviceType, Context context) {
        PFUDeviceManager rtn = null;

        // Use Reflection to invoke getDeviceManager
        try {
            Method getDeviceManagerMethod = deviceManagerSubclass.getMethod("getDeviceManager", int.class, Context.class);
            rtn = (PFUDeviceManager) getDeviceManagerMethod.invoke(null, deviceType, context);
        } catch (Exception e) {
            System.err.println(e);
        }
        return rtn;
    }

    /**
     * Finds connectable Device list(Unicast)
     */
    abstract public PFUDeviceError findDeviceUnicast(String hostName, int timeoutInSeconds);

    /**
     * Finds connectable Device list
     *
     * @param listenTime Listen timeout
     */
    abstract public PFUDeviceError searchForDevices(int mDeviceType, int listenTime);

    /**
     * Gets Device list
     *
     * @return Device list
     */
    abstract public List<PFUDevice> getDeviceList();

    /**
     * Gets connected Device
     *
     * @return Device Instance
     * null : Fail to get connected device
     */
    public PFUDevice getConnectedDevice() {
        return m_connectedDevice;
    }

    /**
     * Provide Maple-Network SSID to SDK
     * @param mapleSsid The SSID of Maple-Network
     */
    public abstract void setMapleNetworkSsid(String mapleSsid);

    /**
     * Terminates this instance
     */
    abstract public PFUDeviceError terminatePFUDeviceManager();

    /**
     * Gets log level
     *
     * @return OFF
     * ERROR
     * INFO
     * DEBUG
     */
    public int getLogLevel(){
        // The level lives in the PFULog singleton, so it is shared by every manager in the
        // process.
        PFULog myLog = PFULog.getInstance();
        return myLog.getLogLevel();
    }

    /**
     * Sets log level
     * Default is LOG_LEVEL_ERROR
     *
     * @param logLevel OFF
     *                 ERROR
     *                 INFO
     *                 DEBUG
     */
    public void setLogLevel(int logLevel){
        PFULog myLog = PFULog.getInstance();
        // Values outside NOLOG..DEBUG are ignored, and the previous level stays.
        myLog.setLogLevel(logLevel);
    }



}
