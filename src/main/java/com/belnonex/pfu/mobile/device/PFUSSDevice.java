package com.belnonex.pfu.mobile.device;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A class that manages the connection with a device.
 * <p>
 * This class provides properties that manage the connection information with a device and Service Status,
 * a method that connects a device, a method that gets a device information, a method that sets-up
 * scan settings, and methods to handle scanning, network and firmware operations.
 */

public class PFUSSDevice extends PFUDevice implements Serializable {

    /**
     * for Serializable
     */
    private static final long serialVersionUID = 8828628550002912859L;

    /** Log tag.*/
    static final String TAG = "";

    /** Logger.*/
    transient PFULog myLog = PFULog.getInstance();

    /** Hold the Host information. Set by PFUSSDeviceManager or unSerialize.*/
    HostInfo m_hostInfo = null;
    /** Context used for the local broadcast */
    private static Context m_appContext;
    /** device control */
    transient SSDevCtl m_devCtl = null;
    /** scanner password */
    String m_strPassword = null;
    /** Scan status */
    transient int m_scanStatus = 4097;
    /** Host Type */
    int m_hostType = HOST_TYPE_MOBILE;
    /** flag to manager scan continuously.*/
    private transient boolean m_bIsContinueScan = false;
    /** flag to manager scan session.*/
    private transient boolean m_bIsBeginScanSession = false;

    /** Reset consumable type: ALL */
    final public static int RESET_CONS_ALL = 0x0000;
    /** Reset consumable type: brake roller */
    final public static int RESET_CONS_BRAKE_ROLL = 0x0001;
    /** Reset consumable type: pick roller */
    final public static int RESET_CONS_PICK_ROLL = 0x0002;

    /** Host Type: mobilie device */
    final public static int HOST_TYPE_MOBILE = 0x0000;
    /** Host Type: SCloud tool */
    final public static int HOST_TYPE_SCLOUD_TOOL = 0x0001;
    /** Host Type: BULK Profile tool */
    final public static int HOST_TYPE_PROFILE_TOOL = 0x0002;
    /** Host Type: WIFi Setting tool */
    final public static int HOST_TYPE_WIFI_SETTING_TOOL = 0x0003;

    /** Delete SSCloud Information type : Token */
    final public static int SSCLOUD_DELETE_INFO_TYPE_TOKEN = 0x0001;
    /** Delete SSCloud Information type : All */
    final public static int SSCLOUD_DELETE_INFO_TYPE_ALL = 0x0002;

    /* Serialize handling method.*/
    /**
     * Serialize handling process.
     * @param ostr ObjectOutputStream
     * @throws IOException
     */
    private void writeObject (ObjectOutputStream ostr) throws IOException {
        // Writes m_hostInfo, m_strPassword and m_hostType with the default mechanism. Transient
        // fields and the static m_appContext are skipped, so HostInfo must be serializable
        // whenever it is non-null.
        ostr.defaultWriteObject();
    }

    /**
     * Serialize handling process.
     * @param istr ObjectInputStream
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private void readObject (ObjectInputStream istr) throws IOException, ClassNotFoundException{
        // Field initializers of a Serializable class do not run on deserialization, so without
        // these lines myLog would be null and m_scanStatus 0. Resetting to 4097 makes a restored
        // device count as not connected until it connects again. Dropping m_devCtl makes the next
        // connect attach the shared device control.
        istr.defaultReadObject();
        // Transient state is reset after deserialization.
        m_connectionStatus = 4097;
        myLog = PFULog.getInstance();
        m_devCtl = null;
        m_scanStatus = 4097;
        m_bIsContinueScan = false;
        m_bIsBeginScanSession = false;
    }

    /**
     * Initializing environment to use application context
     * @param context application context
     */
    static void setContext(Context context){
        // Static, so one context serves every instance and the last call wins. UpdateCurrentStatus
        // needs it for the broadcast, so it must be set before any status change.
        m_appContext = context;
    }

    /**
     * Initializing environment to use the class for an internal device operation without fail
     */
    PFUSSDevice( HostInfo hostInfo){
        // m_hostInfo may be null. The getters then return null, 0 or -1.
        m_hostInfo = hostInfo;
    }

    HostInfo getHostInfo() {
        return m_hostInfo;
    }

    /**
     * Obtains the interface version number. It is necessary to determine if a
     * specified feature is supported.
     *
     * @return the version number, or -1 if there is no host information.
     */
    public int getIFVersion(){
        // -1 lies below every version range tested, so a device without host info fails version
        // checks such as the one in getScannerInfoOccupied.
        if( m_hostInfo == null){
            return -1;
        }
        return m_hostInfo.getIFVersion();
    }

    ///////////////////////////////////////////////////////////
    // PFUDevice Override

    /**
     * Obtains the scanner device type information.
     *
     * @return The device type derived from the key code, or 0 if unknown.
     */
    public int getDeviceType(){
        // 0 is returned both without host info and for an unmatched key code, so callers cannot
        // tell the two apart.
        if( m_hostInfo == null){
            return 0;
        }
        int retValue = 0;
        switch (m_hostInfo.getKeyCode() ){
            case 0x534E534E:	//'SNSN'
                retValue = 0x1060;
                break;
            case 0x5353454E:	//'SSEN'
                retValue = 0x1047;
                break;
            case 0x56454E53:	//'VENS'
                retValue = 0x1036;
                break;
        }
        return retValue;
    }

    /**
     * Gets the networked device name.
     * <p>
     * The device name is the identifier for the device on the network.
     *
     * @return Returns the device name, or null if there is no host information.
     */
    public String getDeviceName(){
        if( m_hostInfo == null){
            return null;
        }
        return m_hostInfo.getHostName();
    }

    /**
     * Gets MAC address of the device.
     *
     * @return Returns the MAC address, or null if there is no host information.
     */
    public String getMacAddress(){
        if( m_hostInfo == null){
            return null;
        }
        return m_hostInfo.getMacAddress();
    }

    /**
     * Requests the device information of the scanner.<br>
     * This method is available only if the connection with the scanner device is established.
     *
     * @return Code of result of the request
     */
    public synchronized SSDeviceError getScannerInfo() {

        checkAndUpdateSelfDevCtl(); // 自分のDEVCTLと指しているHOSTが違ってたら自分のDEVCTLは処分する

        // Here 4100 counts as not connected, as do 4097 and 4098.
        if ((getScanStatus().getStatus() == 4097) || (getScanStatus().getStatus() == 4098) || (getScanStatus().getStatus() == 4100)) {
            myLog.addLog(TAG, "err : SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
            return new SSDeviceError(40963);
        }
        // An open scan session, or status 40965 or 40966, gives 40964.
        if ((m_bIsBeginScanSession == true) || (getScanStatus().getStatus() == 40965) || (getScanStatus().getStatus() == 40966)) {
            myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
            return new SSDeviceError(40964);
        }

        if( m_devCtl != null) {
            m_devCtl.getScannerInfo();
        } else {
            myLog.addLog(TAG, "err : SSDEVICEERR_UNKNOWERR", 1);
            return new SSDeviceError (65535);
        }
        return new SSDeviceError (0);
    }

    /**
     * Requests the device information of the scanner without occupying it.<br>
     * Only available for interface versions 0x0100 to 0x01ff and outside a scan session.
     *
     * @return Code of result of the request
     */
    public synchronized SSDeviceError getScannerInfoOccupied(){
        checkAndUpdateSelfDevCtl(); // 自分のDEVCTLと指しているHOSTが違ってたら自分のDEVCTLは処分する

        // There is no connection check. The interface version must lie in 0x0100 to 0x01ff: 0x0101
        // passes, 0x0200 fails, and -1 (no host info) fails. No session may be open and status may
        // not be 40965 or 40966.
        if ((m_bIsBeginScanSession == true) || (getIFVersion() < 0x0100) || (getIFVersion() > 0x01ff) || (getScanStatus().getStatus() == 40965) || getScanStatus().getStatus() == 40966) {
            myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
            return new SSDeviceError(40964);
        }

        if (m_devCtl != null) {
            m_devCtl.getScannerInfoUnoccupied();
        } else {
            // Without an own device control, the shared one is attached and this device becomes
            // its parent, as in connect.
            m_devCtl = PFUSSDeviceManager.sharedDevCtl;
            m_devCtl.setParent(this);
            m_devCtl.getScannerInfoUnoccupied();
        }
        return new SSDeviceError(0);
    }

    /**
     * Obtains the IP address allocated to the device.
     *
     * @return Obtained IP address, or null if there is no host information.
     */
    public String getIPAddress(){
        if( m_hostInfo == null){
            return null;
        }
        return m_hostInfo.getIPAddress();
    }

    /**
     * Obtains Scan Status.
     *
     * @return Scan Status
     */
    public synchronized SSDeviceScanStatus getScanStatus(){
        // Returns a fresh snapshot that does not follow later changes of m_scanStatus. All status
        // writes go through synchronized methods on this object, so inside another synchronized
        // method here, other threads cannot change it between reads.
        SSDeviceScanStatus ret = new SSDeviceScanStatus(m_scanStatus);
        return ret;
    }

    private synchronized void setScanStatus(int scanStatus) {
        m_scanStatus = scanStatus;
    }
    private synchronized void setConnectionStatus(int connectionStatus) {
        m_connectionStatus = connectionStatus;
    }

    /**
     * Updates the status of the device; all status changes go through here.
     * A change is broadcast locally.
     */
    synchronized void UpdateCurrentStatus( int status){
        // The old status is captured before setScanStatus so that a change can be detected. The
        // broadcast goes out only when the value differs: 4099 to 40961 notifies, 4099 to 4099
        // does not.
        SSDeviceScanStatus org = getScanStatus();

        myLog.addLog(TAG,"Update Current Status : " + status, 2);
        setScanStatus(status);
        // Only statuses 4097 to 4100 are mirrored into the connection status. Scan statuses such
        // as 40961 leave it at its last connection value.
        if( status == 4097 ||
            status == 4098 ||
            status == 4099 ||
            status == 4100 ){
            this.setConnectionStatus(status);       //接続関係のステータス変更反映
        }

        if( org.getStatus() != status ){
            SSDeviceScanStatus nu = new SSDeviceScanStatus(status);
            // Relies on setContext having been called first. The context is static, so the
            // broadcast uses whichever context was set last.
            LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(m_appContext);
            Intent notification = new Intent("com.belnonex.pfu.mobile.device.notify.SSDeviceScanStatusDidChange.msg");
            notification.putExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceScanStatusDidChange.data", nu);
            bManager.sendBroadcast(notification);
        }
    }

    /**
     * Gets the firmware revision of the device.
     *
     * @return The revision, or null if there is no host information.
     */
    String getFirmVersion(){
        if( m_hostInfo == null){
            return null;
        }
        return m_hostInfo.getRevision();
    }

    /**
     * Gets the password of the current device.
     *
     * @return Returns the password.
     */
    public String getPassword(){
        return m_strPassword;
    }

    /**
     * Gets the product name of the scanner.
     *
     * @return The product name, or null if there is no host information.
     */
    public String getProductID(){
        if( m_hostInfo == null){
            return null;
        }
        return m_hostInfo.getProductName();
    }

    /**
     * Sets the password of the device in the SSDevice object.
     *
     * @param password
     */
    public synchronized void setPassword( String password ){
        // m_strPassword is not transient, so it is written out when the device is serialized.
        m_strPassword = password;
    }

    /**
     * Gets the serial number of the scanner.
     *
     * @return The serial number, or null if there is no host information.
     */
    public String getSerialNumber(){
        if( m_hostInfo == null){
            return null;
        }
        return m_hostInfo.getSerialNumber();
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Starts connecting to the device using the shared device control.
     * This does not start a scan session.
     *
     * @return Code of result
     */
    public synchronized PFUDeviceError connect(){
        myLog.addLog(TAG, "Method : Begin", 2);
        checkAndUpdateSelfDevCtl(); // 自分のDEVCTLと指しているHOSTが違ってたら自分のDEVCTLは処分する

        // No status check here. The shared device control is always attached, this device becomes
        // its parent, and the stored host type is passed on before the start. A result of 0 only
        // means StartConnectDevice accepted the start.
        m_devCtl = PFUSSDeviceManager.sharedDevCtl;
        m_devCtl.setParent(this);
        m_devCtl.setHostType(m_hostType);
        if( m_devCtl.StartConnectDevice() == false ){
            myLog.addLog(TAG, "err : SSDEVICEERR_UNKNOWERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError( 65535 );
        }

        myLog.addLog(TAG, "Method : End", 2);
        return new SSDeviceError ( 0);
    }

    /**
     * DisConnect to the scanner.<br>
     * Not possible while scanning or during a scan session.
     *
     * @return Returns an error, on disconnecting during a scan process.
     *
     */
    public synchronized SSDeviceError disconnect(){
        myLog.addLog(TAG, "Method : Begin", 2);
        checkAndUpdateSelfDevCtl(); // 自分のDEVCTLと指しているHOSTが違ってたら自分のDEVCTLは処分する

        // Unlike most methods, 4100 is not rejected here. Status 40961, 40965 or 40966, or an open
        // scan session, gives 40964.
        if ( (getScanStatus().getStatus() == 4097) || (getScanStatus().getStatus() == 4098)) {
            myLog.addLog(TAG, "err : SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError(40963);
        }
        if ((getScanStatus().getStatus() == 40961) || (getScanStatus().getStatus() == 40965) || (getScanStatus().getStatus() == 40966)) {
            myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError(40964);
        }
        if (m_bIsBeginScanSession == true) {
            myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError(40964);
        }
        if( m_devCtl != null) {
            m_devCtl.doDisConnectDevice();
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError(0);
        } else {
            // Without a device control, the status is forced to 4097 (broadcast if it differs) and
            // 40963 is still returned.
            UpdateCurrentStatus(4097);
            myLog.addLog(TAG, "err : SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError(40963);
        }
    }

    /**
     * Starts a Scan Session.<br>
     * Only possible while waiting for a scan session; the scan settings are reset to their defaults.
     *
     * @return Returns 0 if the Scan Session is started successfully, otherwise an error code.
     */
    public synchronized SSDeviceError beginScanSession(){
        myLog.addLog(TAG, "Method : Begin", 2);
        // A session may only begin at 4099 with no session already open. 4097, 4098 and 4100 give
        // 40963; every other status, or an open session, gives 40964. No device control is needed
        // here.
        if ((getScanStatus().getStatus() != 4100) && (getScanStatus().getStatus() != 4097) && (getScanStatus().getStatus() != 4098)) {
            if (getScanStatus().getStatus() == 4099) {
                if (m_bIsBeginScanSession == true) {
                    myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
                    myLog.addLog(TAG, "Method : End", 2);
                    return new SSDeviceError(40964);
                }
            }else{
                myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
                myLog.addLog(TAG, "Method : End", 2);
                return new SSDeviceError(40964);
            }
        } else {
            myLog.addLog(TAG, "err : SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError(40963);
        }
        // Opening a session resets the continue flag and the shared scan settings, so settings
        // from an earlier session do not carry over.
        m_bIsBeginScanSession = true;
        m_bIsContinueScan = false;
        this.initScanSnapSettings();

        myLog.addLog(TAG, "Method : End", 2);
        return new SSDeviceError(0);
    }

    /**
     * Terminates the Scan Session.<br>
     * Not possible while scanning.
     *
     * @return Returns 0 if successful, otherwise an error code.
     */

    public synchronized SSDeviceError endScanSession(){
        myLog.addLog(TAG, "Method : Begin", 2);
        // Checked before the scanning status, so calling without a session gives 40964 even while
        // status is 40961. With a session open, 40961 returns 40965.
        if ( m_bIsBeginScanSession != true) {
            myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40964);
        }
        if (getScanStatus().getStatus() == 40961) {
            myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40965);
        }

        checkAndUpdateSelfDevCtl();
        int errorCode = 0;
        if( m_devCtl != null) {
            // A reserved device control is released with doEndScan(true) before the session end is
            // sent.
            if(m_devCtl.isReserved()){
                m_devCtl.doEndScan(true);
            }
            errorCode = m_devCtl.endScanSession();
        }

        // The status is read again after the device-control calls rather than reusing the earlier
        // check. 40963 and 40962 are set back to 4099, which broadcasts the change.
        if(( getScanStatus().getStatus() == 40963) || getScanStatus().getStatus() == 40962){
            this.UpdateCurrentStatus(4099);
        }

        // The session flags are cleared even when endScanSession reported an error. The returned
        // code is that error, or 0 when there was no device control.
        m_bIsBeginScanSession = false;
        m_bIsContinueScan = false;
        myLog.addLog(TAG, "Method : End", 2);
        return new SSDeviceError(errorCode);
    }

    /**
     * Starts scanning documents within the Scan Session.<br>
     * The first call starts a scan; later calls continue it with the given settings.
     *
     * @param scanSettings
     * @return Returns 0 if the scan started, otherwise an error code.
     *
     */
    public synchronized SSDeviceError scanDocuments(SSDeviceScanSettings scanSettings){
        myLog.addLog(TAG, "Method : Begin", 2);
        int errorCode = 0;
        checkAndUpdateSelfDevCtl(); // 自分のDEVCTLと指しているHOSTが違ってたら自分のDEVCTLは処分する

        // The order of the checks decides which error wins: first not connected (40963), then
        // scanning (40965), then no open session (40964).
        if ((getScanStatus().getStatus() == 4100) || (getScanStatus().getStatus() == 4097) || (getScanStatus().getStatus() == 4098)) {
            myLog.addLog(TAG, "err : SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40963);
        }

        if (getScanStatus().getStatus() == 40961) {
            myLog.addLog(TAG, "err : SSDEVICEERR_SCANNING_ERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40965);
        }

        if (m_bIsBeginScanSession != true) {
            myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40964);
        }

        // While status is 40964, product names containing "ix100" may neither start nor continue a
        // scan. The result is 40965, the same code as a scan in progress.
        if ((getProductID() != null) && (getProductID().contains("ix100") == true) && (getScanStatus().getStatus() == 40964)) {
            myLog.addLog(TAG, "err : SSDEVICEERR_SCANNING_ERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40965);
        }

        // Past the checks above, a scan may only start from 4099 or 40962. Any other status, or no
        // device control after checkAndUpdateSelfDevCtl, gives 40964 without a log entry.
        if ((m_devCtl == null) || ((getScanStatus().getStatus() != 4099) && (getScanStatus().getStatus() != 40962))) {
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40964);
        }

        // The second and later calls in a session take this branch. The pending read is cancelled
        // and the scan resumes through StartRecovery. Here scanSettings may be null, which keeps
        // the current settings; on a first call null makes setScanSnapSettings return 40962.
        if (m_bIsContinueScan == true) {// continuing a scan: recover with the current settings
            m_devCtl.cancelRead();
            if (scanSettings != null) {
                errorCode = this.setScanSnapSettings(scanSettings, true);
                if (errorCode != 0) {
                    myLog.addLog(TAG, "setScanSnapSettings Error : " + errorCode, 1);
                    myLog.addLog(TAG, "Method : End", 2);
                    return new SSDeviceError (errorCode);
                }
            }
            ScanSnapSettings settings = ScanSnapSettings.getInstance();
            // checkScanSetting validates the merged shared settings, not scanSettings alone, so a
            // field left at -9999 is checked with its current value.
            errorCode = this.checkScanSetting(settings);
            if (errorCode != 0) {
                myLog.addLog(TAG, "checkScanSetting Error : " + errorCode, 1);
                myLog.addLog(TAG, "Method : End", 2);
                return new SSDeviceError (errorCode);
            }
            // In this branch the save folder is never updated, so the path chosen for the first
            // scan of the session is reused.
            String saveFilePath = new String(settings.getFileSavePath());
            boolean result = m_devCtl.StartRecovery(settings, saveFilePath);
            if (result == true) {
                myLog.addLog(TAG, "Method : End", 2);
                return new SSDeviceError (0);
            } else {
                myLog.addLog(TAG, "err : SSDEVICEERR_UNKNOWERR", 1);
                myLog.addLog(TAG, "Method : End", 2);
                return new SSDeviceError (65535);
            }
        } else {
            // A fresh scan needs a settings object: null makes setScanSnapSettings return 40962
            // before anything is changed.
            errorCode = this.setScanSnapSettings(scanSettings, false);
            if (errorCode != 0) {
                myLog.addLog(TAG, "setScanSnapSettings Error : " + errorCode, 1);
                myLog.addLog(TAG, "Method : End", 2);
                return new SSDeviceError (errorCode);
            }
            ScanSnapSettings settings = ScanSnapSettings.getInstance();
            // Right after beginScanSession the save path is "". A first scan whose settings give
            // no save folder therefore fails here with 40966.
            errorCode = this.checkScanSetting(settings);
            if (errorCode != 0) {
                myLog.addLog(TAG, "Method : End", 2);
                return new  SSDeviceError (errorCode);
            }
            String saveFilePath = new String(settings.getFileSavePath());
            boolean result = m_devCtl.StartScan(settings, saveFilePath);
            if (result == true) {
                // The flag is raised only after StartScan succeeds, so a failed start leaves the
                // next call on the fresh-start path. beginScanSession and endScanSession clear it
                // again.
                m_bIsContinueScan = true;
                myLog.addLog(TAG, "Method : End", 2);
                return new SSDeviceError (0);
            } else {
                myLog.addLog(TAG, "Method : End", 2);
                return new SSDeviceError (65535);
            }
        }
    }

    /**
     * Deletes the page from scan data which include a multi-feed error.<br>
     * Only possible while a multi-feed error is reported.
     *
     * @return Returns 0 if successful, otherwise an error code.
     *
     */
    public synchronized SSDeviceError removeMultifeedDetectedPage(){
        myLog.addLog(TAG, "Method : Begin", 2);
        if ((getScanStatus().getStatus() == 4100) || (getScanStatus().getStatus() == 4097) || (getScanStatus().getStatus() == 4098)) {
            myLog.addLog(TAG, "err : SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40963);
        }

        // Removing a page is only allowed at 40962. 4097, 4098 and 4100 are reported as not
        // connected first.
        if (getScanStatus().getStatus() != 40962) {
            myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40964);
        }

        checkAndUpdateSelfDevCtl();
        int errorCode = 0;
        if( m_devCtl != null) {
            errorCode = m_devCtl.removeMultifeedDetectedPage();
        } else {
            myLog.addLog(TAG, "err : SSDEVICEERR_UNKNOWERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (65535);
        }
        myLog.addLog(TAG, "Method : End", 2);
        return new SSDeviceError (errorCode);
    }

    /**
     * Stops the scanning of an image data.<br>
     * This method is only available when the scanner device is currently scanning an image.
     *
     * @return Code of result
     */
    public synchronized SSDeviceError cancelScan(){
        myLog.addLog(TAG, "Method : Begin", 2);
        checkAndUpdateSelfDevCtl();

        if ((getScanStatus().getStatus() == 4097) || (getScanStatus().getStatus() == 4098)) {
            myLog.addLog(TAG, "err : SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40963);
        }

        // Cancelling is only accepted at 40961. A reserved device control that is not processing a
        // scan gives 40964; otherwise the cancel flag is set.
        if (getScanStatus().getStatus() == 40961) {
            if (m_devCtl != null) {

                if ((m_devCtl.isReserved()) && (m_devCtl.m_bScanProcessing == false)) {// reserved but no scan is being processed
                    myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
                    myLog.addLog(TAG, "Method : End", 2);
                    return new SSDeviceError (40964);
                }
                m_devCtl.setScanCanceled(true);
            } else {
                myLog.addLog(TAG, "err : SSDEVICEERR_UNKNOWERR", 1);
                myLog.addLog(TAG, "Method : End", 2);
                return new SSDeviceError (65535);
            }
        } else {
            myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40964);
        }
        myLog.addLog(TAG, "Method : End", 2);
        return new SSDeviceError (0);
    }

    /**
     * ホスト種別のセット
     */
    public synchronized SSDeviceError setHostType( int hostType ){
        // Public constants 0 to 3 are stored as 1, 3, 4 and 5; HOST_TYPE_PROFILE_TOOL (2), for
        // example, is stored as 4. connect passes the stored value to the device control. Any
        // other value gives 40962 and leaves m_hostType unchanged.
        if( hostType == 0 ){ // HOST_TYPE_MOBILE
            m_hostType = 1;
        } else if( hostType == 1 ) { // HOST_TYPE_SCLOUD_TOOL
            m_hostType = 3;
        } else if( hostType == 2 ){ // HOST_TYPE_PROFILE_TOOL
            m_hostType = 4;
        } else if( hostType == 3 ){ // HOST_TYPE_WIFI_SETTING_TOOL
            m_hostType = 5;
        }else {
            return new SSDeviceError ( 40962 );
        }
        return new SSDeviceError(0);
    }

    /**
     * Sets Wifi Network settings information to the scanner.<br>
     * Only possible while waiting for a scan session.
     *
     * @param wifiSetting Wifi setting information
     * @return Code of result of setting
     */
    public synchronized SSDeviceError setWiFiNetwork(SSDeviceWifiSetting wifiSetting ){
        if ((getScanStatus().getStatus() == 4100) || (getScanStatus().getStatus() == 4097) || (getScanStatus().getStatus() == 4098)) {
            myLog.addLog(TAG, "err : SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40963);
        }

        // Shared rule for the network, cloud, settings and firmware requests in this class. 4097,
        // 4098 and 4100 give 40963, any status other than 4099 gives 40964, and no device control
        // gives 65535. The device control's code is returned as is and logged in hex, so 40964 is
        // logged as "a004".
        if (getScanStatus().getStatus() != 4099) {
            myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40964);
        }

        if (m_devCtl != null){
            // wifiSetting is not checked here.
            int err = m_devCtl.startSetWiFiNetwork(wifiSetting);
            if( err !=  0){
               myLog.addLog(TAG, "err : " + Integer.toHexString(err), 1);
             }
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (err);
        }
        myLog.addLog(TAG, "err : SSDEVICEERR_UNKNOWERR", 1);

        return new SSDeviceError (65535);
    }

    /**
     * Connects scanner to ScanSnap Cloud with the given Wifi setting.<br>
     * Only possible while waiting for a scan session.
     *
     * @param wifiSetting Wifi setting information
     * @return Code of result of setting
     */
    public synchronized SSDeviceError setScloudWiFiNetwork(SSDeviceWifiSetting wifiSetting ){
        if ((getScanStatus().getStatus() == 4100) || (getScanStatus().getStatus() == 4097) || (getScanStatus().getStatus() == 4098)) {
            myLog.addLog(TAG, "err : SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40963);
        }

        if (getScanStatus().getStatus() != 4099) {
            myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40964);
        }

        if (m_devCtl != null){
            int err = m_devCtl.startSetScloudWiFiNetwork(wifiSetting);
            if( err !=  0){
               myLog.addLog(TAG, "err : " + Integer.toHexString(err), 1);
             }

            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (err);
        }
        myLog.addLog(TAG, "err : SSDEVICEERR_UNKNOWERR", 1);

        return new SSDeviceError (65535);
    }

    /**
     * Deletes network setting specified by SSID.<br>
     * Only possible while waiting for a scan session.
     *
     * @param deleteSSID SSID of wifi network to delete
     * @return Code of result of setting
     */
    public synchronized SSDeviceError deleteWifiNetwork( String deleteSSID ){
        if ((getScanStatus().getStatus() == 4100) || (getScanStatus().getStatus() == 4097) || (getScanStatus().getStatus() == 4098)) {
            myLog.addLog(TAG, "err : SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40963);
        }

        if (getScanStatus().getStatus() != 4099) {
            myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40964);
        }

        if (m_devCtl != null){
            // deleteSSID is not checked here.
            int err = m_devCtl.startDeleteWifiNetwork(deleteSSID);
            if( err !=  0){
               myLog.addLog(TAG, "err : " + Integer.toHexString(err), 1);
             }

            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (err);
        }
        myLog.addLog(TAG, "err : SSDEVICEERR_UNKNOWERR", 1);

        return new SSDeviceError (65535);
    }

    /**
     * Requests all the network settings for future connections.<br>
     * Only possible while waiting for a scan session.
     *
     * @return Code of result of setting
     */
    public synchronized SSDeviceError getActiveWiFiNetworkList(){
        if ((getScanStatus().getStatus() == 4100) || (getScanStatus().getStatus() == 4097) || (getScanStatus().getStatus() == 4098)) {
            myLog.addLog(TAG, "err : SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40963);
        }

        if (getScanStatus().getStatus() != 4099) {
            myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40964);
        }

        if (m_devCtl != null){
            int err = m_devCtl.startGetActiveWifiNetworkList();
            if( err !=  0){
               myLog.addLog(TAG, "err : " + Integer.toHexString(err), 1);
             }

            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (err);
        }
        myLog.addLog(TAG, "err : SSDEVICEERR_UNKNOWERR", 1);

        return new SSDeviceError (65535);
    }

    /**
     * Requests the current Wi-Fi connections of the scanner.<br>
     * Only possible while waiting for a scan session.
     *
     * @return Code of result of setting
     */
    public synchronized SSDeviceError getConnectedWiFiNetworkList(){
        if ((getScanStatus().getStatus() == 4100) || (getScanStatus().getStatus() == 4097) || (getScanStatus().getStatus() == 4098)) {
            myLog.addLog(TAG, "err : SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40963);
        }

        if (getScanStatus().getStatus() != 4099) {
            myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40964);
        }

        if (m_devCtl != null){
            int err = m_devCtl.startGetConnectedWifiNetworkList();
            if( err !=  0){
               myLog.addLog(TAG, "err : " + Integer.toHexString(err), 1);
             }

            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (err);
        }
        myLog.addLog(TAG, "err : SSDEVICEERR_UNKNOWERR", 1);

        return new SSDeviceError (65535);
    }

    /**
     * Requests the network settings specified by SSID.<br>
     * Only possible while waiting for a scan session.
     *
     * @return Code of result of setting
     */
    public synchronized SSDeviceError getNetworkDetails(String ssid){
        if ((getScanStatus().getStatus() == 4100) || (getScanStatus().getStatus() == 4097) || (getScanStatus().getStatus() == 4098)) {
            myLog.addLog(TAG, "err : SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40963);
        }

        if (getScanStatus().getStatus() != 4099) {
            myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40964);
        }

        if (m_devCtl != null){
            int err = m_devCtl.startGetNetworkDetails(ssid);
            if( err !=  0){
               myLog.addLog(TAG, "err : " + Integer.toHexString(err), 1);
             }

            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (err);
        }
        myLog.addLog(TAG, "err : SSDEVICEERR_UNKNOWERR", 1);

        return new SSDeviceError (65535);
    }

    /**
     * Writes the network settings specified by SSID.<br>
     * Only possible while waiting for a scan session.
     *
     * @return Code of result of setting
     */
    public synchronized SSDeviceError setNetworkDetails(String ssid, SSDeviceNetworkDetailsInfo setInfo){
        if ((getScanStatus().getStatus() == 4100) || (getScanStatus().getStatus() == 4097) || (getScanStatus().getStatus() == 4098)) {
            myLog.addLog(TAG, "err : SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40963);
        }

        if (getScanStatus().getStatus() != 4099) {
            myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40964);
        }

        if (m_devCtl != null){
            int err = m_devCtl.startSetNetworkDetails(ssid, setInfo);
            if( err !=  0){
               myLog.addLog(TAG, "err : " + Integer.toHexString(err), 1);
             }

            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (err);
        }
        myLog.addLog(TAG, "err : SSDEVICEERR_UNKNOWERR", 1);

        return new SSDeviceError (65535);
    }

    /**
     * Requests authentication information for ScanSnap Cloud.<br>
     * Only possible while waiting for a scan session.
     *
     * @param isAll whether to obtain all scanner information
     * @param appToken OAuth token
     * @return Code of result of setting
     */
    public synchronized SSDeviceError getSSCloudStatus( boolean isAll, String appToken ){
        if ((getScanStatus().getStatus() == 4100) || (getScanStatus().getStatus() == 4097) || (getScanStatus().getStatus() == 4098)) {
            myLog.addLog(TAG, "err : SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40963);
        }

        if (getScanStatus().getStatus() != 4099) {
            myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40964);
        }

        if (m_devCtl != null){
            int err = m_devCtl.startGetSCloudStatus(isAll, appToken);
            if( err !=  0){
               myLog.addLog(TAG, "err : " + Integer.toHexString(err), 1);
             }

            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (err);
        }
        myLog.addLog(TAG, "err : SSDEVICEERR_UNKNOWERR", 1);

        return new SSDeviceError (65535);
    }

    /**
     * Deletes authentication information for ScanSnap Cloud.<br>
     * Only possible while waiting for a scan session.
     *
     * @param deleteType SSCLOUD_DELETE_INFO_TYPE_TOKEN: Delete token / SSCLOUD_DELETE_INFO_TYPE_ALL: Delete all the authentication information for ScanSnap Cloud.
     * @return Code of result of setting
     */
    public synchronized SSDeviceError deleteSSCloudInfo( int deleteType ){
        if ((getScanStatus().getStatus() == 4100) || (getScanStatus().getStatus() == 4097) || (getScanStatus().getStatus() == 4098)) {
            myLog.addLog(TAG, "err : SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40963);
        }

        if (getScanStatus().getStatus() != 4099) {
            myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40964);
        }

        if (m_devCtl != null){
            // deleteType is not checked here. SSCLOUD_DELETE_INFO_TYPE_TOKEN (1) and
            // SSCLOUD_DELETE_INFO_TYPE_ALL (2) are the defined values.
            int err = m_devCtl.startDeleteSCloudInfo(deleteType);
            if( err !=  0){
               myLog.addLog(TAG, "err : " + Integer.toHexString(err), 1);
             }

            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (err);
        }
        myLog.addLog(TAG, "err : SSDEVICEERR_UNKNOWERR", 1);

        return new SSDeviceError (65535);
    }

    /**
     * Sets authentication information for ScanSnap Cloud.<br>
     * Only possible while waiting for a scan session.
     *
     * @param sscloudUserId user id
     * @param sscloudPassword password
     * @param sscloudDevicename displayed name of scanner
     * @param sscloudAccessToken OAuth access token
     * @return Code of result of setting
     */
    public synchronized SSDeviceError setSSCloudInfo( String sscloudUserId,
                                         String sscloudPassword,
                                         String sscloudDevicename,
                                         String sscloudAccessToken ){
        if ((getScanStatus().getStatus() == 4100) || (getScanStatus().getStatus() == 4097) || (getScanStatus().getStatus() == 4098)) {
            myLog.addLog(TAG, "err : SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40963);
        }

        if (getScanStatus().getStatus() != 4099) {
            myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40964);
        }

        if (m_devCtl != null){
            // The four cloud values are passed on as given; none is checked for null here.
            int err = m_devCtl.startSetSCloudInfo(sscloudUserId, sscloudPassword, sscloudDevicename,  sscloudAccessToken);
            if( err !=  0){
               myLog.addLog(TAG, "err : " + Integer.toHexString(err), 1);
             }

            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (err);
        }
        myLog.addLog(TAG, "err : SSDEVICEERR_UNKNOWERR", 1);

        return new SSDeviceError (65535);
    }

    /**
     * Initializes the authentication information for ScanSnap Cloud stored in the Scanner.<br>
     * Only possible while waiting for a scan session.
     *
     * @return Code of result of setting
     */
    public synchronized SSDeviceError initializeSSCloudInfo(){
        if ((getScanStatus().getStatus() == 4100) || (getScanStatus().getStatus() == 4097) || (getScanStatus().getStatus() == 4098)) {
            myLog.addLog(TAG, "err : SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40963);
        }

        if (getScanStatus().getStatus() != 4099) {
            myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40964);
        }

        if (m_devCtl != null){
            int err = m_devCtl.startInitializeSCloudInfo();
            if( err !=  0){
               myLog.addLog(TAG, "err : " + Integer.toHexString(err), 1);
             }

            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (err);
        }
        myLog.addLog(TAG, "err : SSDEVICEERR_UNKNOWERR", 1);

        return new SSDeviceError (65535);
    }

    /**
     * Enables the authentication information of ScanSnap Cloud stored in the scanner.<br>
     * Only possible while waiting for a scan session.
     *
     * @return Code of result of setting
     */
    public synchronized SSDeviceError activateSSCloud(){
        if ((getScanStatus().getStatus() == 4100) || (getScanStatus().getStatus() == 4097) || (getScanStatus().getStatus() == 4098)) {
            myLog.addLog(TAG, "err : SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40963);
        }

        if (getScanStatus().getStatus() != 4099) {
            myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40964);
        }

        if (m_devCtl != null){
            int err = m_devCtl.startActivateSCloudInfo();
            if( err !=  0){
               myLog.addLog(TAG, "err : " + Integer.toHexString(err), 1);
             }

            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (err);
        }
        myLog.addLog(TAG, "err : SSDEVICEERR_UNKNOWERR", 1);

        return new SSDeviceError (65535);
    }
    /**
     * Resets consumable parts of the connected device.<br>
     * Only possible while waiting for a scan session.
     *
     * @param consumables Type of consumables to reset
     * @return Code of result of setting
     */
    public synchronized SSDeviceError resetScannerInfo( int consumables ){
        if ((getScanStatus().getStatus() == 4100) || (getScanStatus().getStatus() == 4097) || (getScanStatus().getStatus() == 4098)) {
            myLog.addLog(TAG, "err : SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40963);
        }

        if (getScanStatus().getStatus() != 4099) {
            myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40964);
        }

        if (m_devCtl != null){
            // consumables is not checked here. RESET_CONS_ALL (0), RESET_CONS_BRAKE_ROLL (1) and
            // RESET_CONS_PICK_ROLL (2) are the defined values.
            int err = m_devCtl.startResetScannerInfo(consumables);
            if( err !=  0){
               myLog.addLog(TAG, "err : " + Integer.toHexString(err), 1);
             }

            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (err);
        }
        myLog.addLog(TAG, "err : SSDEVICEERR_UNKNOWERR", 1);

        return new SSDeviceError (65535);
    }

    /**
     * Requests information on storage destinations.<br>
     * Only possible while waiting for a scan session.
     *
     * @return Code of result of setting
     */
    public synchronized SSDeviceError getDestination(){
        if ((getScanStatus().getStatus() == 4100) || (getScanStatus().getStatus() == 4097) || (getScanStatus().getStatus() == 4098)) {
            myLog.addLog(TAG, "err : SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40963);
        }

        if (getScanStatus().getStatus() != 4099) {
            myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40964);
        }

        if (m_devCtl != null){
            int err = m_devCtl.startGetDestination();
            if( err !=  0){
               myLog.addLog(TAG, "err : " + Integer.toHexString(err), 1);
             }

            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (err);
        }
        myLog.addLog(TAG, "err : SSDEVICEERR_UNKNOWERR", 1);

        return new SSDeviceError (65535);
    }

    /**
     * Sets the scanner information.<br>
     * Only possible while waiting for a scan session.
     *
     * @param scannerInfo information for setting
     * @return Code of result of setting
     */
    public synchronized SSDeviceError setScannerInfo(SSDeviceInfo scannerInfo){
        if ((getScanStatus().getStatus() == 4100) || (getScanStatus().getStatus() == 4097) || (getScanStatus().getStatus() == 4098)) {
            myLog.addLog(TAG, "err : SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40963);
        }

        if (getScanStatus().getStatus() != 4099) {
            myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40964);
        }

        if (m_devCtl != null){
            int err = m_devCtl.setScannerInfo(scannerInfo);
            if( err !=  0){
               myLog.addLog(TAG, "err : " + Integer.toHexString(err), 1);
             }

            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (err);
        }
        myLog.addLog(TAG, "err : SSDEVICEERR_UNKNOWERR", 1);

        return new SSDeviceError (65535);
    }

    /**
     * Starts the update of the firmware with the given data.<br>
     * Only possible while waiting for a scan session.
     *
     * @param firmwareData firmware update data
     * @return Code of result of setting
     */
    public synchronized SSDeviceError updateFirmware(byte[] firmwareData){
        if ((getScanStatus().getStatus() == 4100) || (getScanStatus().getStatus() == 4097) || (getScanStatus().getStatus() == 4098)) {
            myLog.addLog(TAG, "err : SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40963);
        }

        if (getScanStatus().getStatus() != 4099) {
            myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40964);
        }

        // Checked after the status, so a disconnected device reports 40963 even with empty data.
        // Null or zero-length data gives 40962.
        if(firmwareData == null || firmwareData.length ==0){
            myLog.addLog(TAG, "err : SSDEVICEERR_PARAMERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40962);
        }

        if (m_devCtl != null){
            int err = m_devCtl.startFirmUpdate(firmwareData);
            if( err !=  0){
               myLog.addLog(TAG, "err : " + Integer.toHexString(err), 1);
             }

            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (err);
        }
        myLog.addLog(TAG, "err : SSDEVICEERR_UNKNOWERR", 1);

        return new SSDeviceError (65535);
    }


    /**
     * Starts the update of the firmware from a cloud location.<br>
     * Only possible while waiting for a scan session.
     *
     * @param cloudUrl url for firmware update file on cloud
     * @param cloudType cloud type
     * @return Code of result of setting
     */
    public synchronized SSDeviceError updateFirmwareCloud( String cloudUrl, int cloudType ){
        if ((getScanStatus().getStatus() == 4100) || (getScanStatus().getStatus() == 4097) || (getScanStatus().getStatus() == 4098)) {
            myLog.addLog(TAG, "err : SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40963);
        }

        if (getScanStatus().getStatus() != 4099) {
            myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40964);
        }

        if (m_devCtl != null){
            int err = m_devCtl.startFirmUpdateCloud(cloudUrl, cloudType);
            if( err !=  0){
               myLog.addLog(TAG, "err : " + Integer.toHexString(err), 1);
             }

            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (err);
        }
        myLog.addLog(TAG, "err : SSDEVICEERR_UNKNOWERR", 1);

        return new SSDeviceError (65535);
    }

    /**
     * Cancel the updating process.<br>
     * It can be used only in Updating Firmware.
     *
     * @return Code of result of setting
     */
    public synchronized SSDeviceError cancelUpdateFirmware(){
        if ((getScanStatus().getStatus() == 4100) || (getScanStatus().getStatus() == 4097) || (getScanStatus().getStatus() == 4098)) {
            myLog.addLog(TAG, "err : SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40963);
        }

        // Cancelling is only accepted at 40966, while the update requests above need 4099.
        if (getScanStatus().getStatus() != 40966) {
            myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (40964);
        }

        if (m_devCtl != null) {
            m_devCtl.startCancelFirmUpdate();
        } else {
            myLog.addLog(TAG, "err : SSDEVICEERR_UNKNOWERR", 1);
            return new SSDeviceError (65535);
        }

        myLog.addLog(TAG, "Method : End", 2);
        return new SSDeviceError (0);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // PRIVATE METHOD AREA

    /**
     * Drops the own device control when it targets a host other than this device's.
     */
    private void checkAndUpdateSelfDevCtl(){
        // Called at the start of the connect, disconnect and scan methods. A device control that
        // now targets another host is dropped. Later null checks then take their error paths,
        // while connect and getScannerInfoOccupied attach the shared one again. The network,
        // cloud, firmware and settings requests do not call this.
        if (m_devCtl == null) {
            return;
        }

        HostInfo hostInfo = m_devCtl.getTargetHostInfo();
        if( !hostInfo.isScanSnapSame(m_hostInfo)){
            m_devCtl = null;
        }
    }

    boolean ssDataDirectoryExist( String path ) {

        // True only when external storage is mounted and the path names an existing entry that is
        // not a regular file. A null or empty path gives false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            if (path == null || path.equals("")) {
                return false;
            }

            File file = new File(path);
            if( file.exists() == true ){
                if (file.isFile() == true) {
                    return false;
                } else {
                    return  true;
                }
            }
        }
        return false;
    }

    /**
     * ScanSanp の各種の設定値を初期化する.
     */
    void initScanSnapSettings(){
        // Resets every field of the shared settings used by scanDocuments. The save path becomes
        // "", which checkScanSetting rejects, so a save folder must be given before the first
        // scan. If the instance is null, nothing is reset.
        ScanSnapSettings originalSettings = ScanSnapSettings.getInstance();
        if( originalSettings == null ){
            return;
        }
        // The test is a substring match on the product name, so any name containing "ix100" gets
        // face 1 and multi-feed off. All others get face 3 and multi-feed on.
        if( getProductID() != null && getProductID().contains("ix100")){
            originalSettings.setFileNameType(0);
            originalSettings.setFileNameMain("");
            originalSettings.setQuality(0);
            originalSettings.setColorMode(0);
            originalSettings.setBinaryDensity(6);
            originalSettings.setContinueRead(true);
            originalSettings.setDelWhitePage(true);
            originalSettings.setBleedThroughReduction(false);
            originalSettings.setFaceToRead(1);
            originalSettings.setPaperSize(0);
            originalSettings.setMultiFeed(false);
            originalSettings.setFileCompression(3);
            originalSettings.setScanFileType(2);
            originalSettings.setFileSavePath("");
            originalSettings.setJPEGSaveTogether(false);
            originalSettings.setFileSavePathIsDefault(true);
        }else{
            originalSettings.setFileNameType(0);
            originalSettings.setFileNameMain("");
            originalSettings.setQuality(0);
            originalSettings.setColorMode(0);
            originalSettings.setBinaryDensity(6);
            originalSettings.setContinueRead(true);
            originalSettings.setDelWhitePage(true);
            originalSettings.setBleedThroughReduction(false);
            originalSettings.setFaceToRead(3);
            originalSettings.setPaperSize(0);
            originalSettings.setMultiFeed(true);
            originalSettings.setFileCompression(3);
            originalSettings.setScanFileType(2);
            originalSettings.setFileSavePath("");
            originalSettings.setJPEGSaveTogether(false);
            originalSettings.setFileSavePathIsDefault(true);
        }
    }

    // Maps the public scan settings onto the ScanSnap settings; -9999 means "no change".
    int setScanSnapSettings( SSDeviceScanSettings scanSetting ,boolean isContinueScan){

        // Validation and writing are interleaved on the shared ScanSnapSettings instance. A value
        // rejected by a later check returns 40962 with the fields before it already changed. -9999
        // in any field leaves that setting as it is.
        ScanSnapSettings originalSettings = ScanSnapSettings.getInstance();
        if( scanSetting != null ) {
            // Public paper size codes 0 to 9 are translated to the stored values; for example, 3
            // becomes 164 and 8 becomes 1. Any other value except -9999 returns 40962 before the
            // paper size is written.
            int paperSize = scanSetting.getPaperSize();
            if (paperSize != -9999) {
                switch (paperSize) {
                    case 0x0000:
                        paperSize = 0;
                        break;
                    case 1:
                        paperSize = 3;
                        break;
                    case 2:
                        paperSize = 4;
                        break;
                    case 3:
                        paperSize = 164;
                        break;
                    case 4:
                        paperSize = 165;
                        break;
                    case 5:
                        paperSize = 166;
                        break;
                    case 6:
                        paperSize = 181;
                        break;
                    case 7:
                        paperSize = 182;
                        break;
                    case 8:
                        paperSize = 1;
                        break;
                    case 9:
                        paperSize = 2;
                        break;
                    default:
                        return 40962;
                }
            }
            if( paperSize != -9999 ){
                originalSettings.setPaperSize(paperSize);
            }
            // File format is only applied on a fresh scan; while a scan continues, the type chosen
            // at its start is kept. 1 becomes 2, 0 stays 0, -9999 leaves the setting alone, and
            // anything else returns 40962.
            if( isContinueScan == false ){
                int fileFormat = scanSetting.getFileFormat();
                if(fileFormat == 1){
                    fileFormat = 2;
                }else if( fileFormat == 0){
                    fileFormat = 0;
                }else if( fileFormat == -9999 ){
                    // no need to change
                }else{
                    return 40962;
                }
                if( fileFormat != -9999 ){
                    originalSettings.setScanFileType(fileFormat);
                }
            }
            // Colour mode accepts 0 to 3 and stores it unchanged; image quality below follows the
            // same rule.
            int colorMode = scanSetting.getColorMode();
            if( colorMode != -9999 ){

                if( colorMode == 0 ){
                    colorMode = 0;
                }else if( colorMode == 1){
                    colorMode = 1;
                }else if( colorMode == 2){
                    colorMode = 2;
                }else if( colorMode == 3){
                    colorMode = 3;
                }else{
                    return 40962;
                }
            }
            if( colorMode != -9999 ){
                originalSettings.setColorMode(colorMode);
            }
            // Brightness -5 to 5 is stored as binary density value + 6. For example, -2 becomes 4
            // and 5 becomes 11, and 0 becomes 6, the density set by initScanSnapSettings.
            int brightness = scanSetting.getBrightness();
            if( brightness != -9999 ){
                switch( brightness ){
                    case -5: brightness = 1; break;
                    case -4: brightness = 2; break;
                    case -3: brightness = 3; break;
                    case -2: brightness = 4; break;
                    case -1: brightness = 5; break;
                    case 0:  brightness = 6; break;
                    case 1:  brightness = 7; break;
                    case 2:  brightness = 8; break;
                    case 3:  brightness = 9; break;
                    case 4:  brightness = 10; break;
                    case 5:  brightness = 11; break;
                    default : return 40962;
                }

            }
            if( brightness != -9999 ){
                originalSettings.setBinaryDensity(brightness);
            }
            int imageQuality = scanSetting.getImageQuality();
            if( imageQuality != -9999 ){
                if(imageQuality == 0){
                    imageQuality = 0;
                }else if(imageQuality ==  1){
                    imageQuality = 1;
                }else if (imageQuality == 2){
                    imageQuality = 2;
                }else if (imageQuality == 3){
                    imageQuality = 3;
                }else{
                    return 40962;
                }
            }
            if( imageQuality != -9999 ){
                originalSettings.setQuality(imageQuality);
            }
            // Compression 1 to 5 is stored unchanged; 0 and every other value except -9999 return
            // 40962.
            int compression = scanSetting.getCompression();
            if( compression != -9999 ){
                switch( compression ){
                    case 1 :
                    {
                        compression = 1;
                        break;
                    }
                    case 2 :
                    {
                        compression = 2;
                        break;
                    }
                    case 3 :
                    {
                        compression = 3;
                        break;
                    }
                    case 4 :
                    {
                        compression = 4;
                        break;
                    }
                    case 5 :
                    {
                        compression = 5;
                        break;
                    }
                    default : return 40962;
                }
            }
            if( compression != -9999 ){
                originalSettings.setFileCompression(compression);
            }
            // Scanning side 0 becomes 1 and 1 becomes 3, the same face values that
            // initScanSnapSettings uses.
            int scanningSide = scanSetting.getScanningSide();
            if(scanningSide == 0){
                scanningSide = 1;
            }else if( scanningSide == 1) {
                scanningSide = 3;
            }else if( scanningSide == -9999 ){  // noChange
            }else{
                return 40962;
            }
            // The face is only written when the product name is known and does not contain
            // "ix100". For those products a valid side is accepted but not applied.
            if( scanningSide != -9999 && getProductID() != null && !getProductID().contains("ix100")){    // no change and not for ix100
                originalSettings.setFaceToRead(scanningSide);
            }

            // Blank-page removal and bleed-through reduction below take only 0 or 1, or -9999 for
            // no change.
            int blankRemove = scanSetting.getBlankRemove();

            if(blankRemove == 0) {
                originalSettings.setDelWhitePage(false);
            }else if(blankRemove == 1){
                originalSettings.setDelWhitePage(true);
            }else if(blankRemove == -9999) { //無視
                //nop
            }else{
                return 40962;
            }
            int bleedThrough = scanSetting.getBleedThrough();
            if( bleedThrough == 1 ){
                originalSettings.setBleedThroughReduction(true);
            }else if( bleedThrough == 0 ){
                originalSettings.setBleedThroughReduction(false);
            }else if( bleedThrough == -9999 ){
                // nothing to do.
            }else{
                return 40962;
            }
            // Turning multi-feed off always applies. Turning it on is ignored when the product
            // name is null or contains "ix100", which keeps the ix100 default.
            int multiFeed = scanSetting.getMultiFeed();
            if( multiFeed == 0 ){
                originalSettings.setMultiFeed(false);
            }else if( multiFeed == 1 ){
                if( getProductID() != null && !getProductID().contains("ix100")) {
                    originalSettings.setMultiFeed(true);
                }
            }else if( multiFeed == -9999 ){
                //nop
            }else{
                return 40962;
            }
            // While a scan continues, the save folder is left as it is. On a fresh scan, a null
            // folder keeps the current path.
            if( isContinueScan == true ){
                // nothing to set;
            }else{
                if( scanSetting.getSaveFolderPath() != null){
                    originalSettings.setFileSavePath(new String(scanSetting.getSaveFolderPath()));
                }
            }
        }else{
            // A null settings object is a parameter error.
            return 40962;
        }
        return 0;
    }

    /**
     * Returns 40966 when the save folder is null, empty, missing or a regular file, or when
     * external storage is not mounted. Returns 40962 for file type 0 combined with colour mode 3,
     * and 0 otherwise.
     */
    private int checkScanSetting( ScanSnapSettings settings ){
        String savePath = settings.getFileSavePath();

        // the save folder must be an existing directory
        if(savePath == null){
            return 40966;
        }

        if( ssDataDirectoryExist(savePath) == false) {
            return 40966;
        }

        // file type 0 cannot be combined with color mode 3
        if( settings.getScanFileType() == 0 &&
            settings.getColorMode() == 3 ){
            return 40962;
        }

        return 0;
    }

    boolean isBeginScanSession(){
        return m_bIsBeginScanSession;
    }

    /**
     * set profile parameter.<br>
     * Only possible while waiting for a scan session.
     *
     * @return Code of result of setting
     */
    public synchronized SSDeviceError setProfile(String dbServerName, String mailAddres, String dbName, String dbPass, String sendPfrofileName, String language, String dbPath ){
        if ((getScanStatus().getStatus() == 4100) || (getScanStatus().getStatus() == 4097) || (getScanStatus().getStatus() == 4098)) {
            myLog.addLog(TAG, "err : SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError(40963);
        }

        if (getScanStatus().getStatus() != 4099) {
            myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError(40964);
        }

        if (m_devCtl != null) {
            // The profile values are passed on without checks.
            int err = m_devCtl.startSetProfileInfo(dbServerName, mailAddres, dbName, dbPass, sendPfrofileName, language, dbPath );
            if( err !=  0){
               myLog.addLog(TAG, "err : " + Integer.toHexString(err), 1);
             }

            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (err);
        } else {
            myLog.addLog(TAG, "err : SSDEVICEERR_UNKNOWERR", 1);
            return new SSDeviceError(65535);
        }
    }

    /**
     * obtain network proxy info of a device.<br>
     * Only possible while waiting for a scan session.
     */
    public synchronized SSDeviceError getNetworkProxyInfo(){

        if ((getScanStatus().getStatus() == 4100) || (getScanStatus().getStatus() == 4097) || (getScanStatus().getStatus() == 4098)) {
            myLog.addLog(TAG, "err : SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError(40963);
        }

        if (getScanStatus().getStatus() != 4099) {
            myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError(40964);
        }

        if (m_devCtl != null) {
            int err = m_devCtl.startGetNetworkProxyInfo();
            if( err !=  0){
               myLog.addLog(TAG, "err : " + Integer.toHexString(err), 1);
             }
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (err);
        } else {
            myLog.addLog(TAG, "err : SSDEVICEERR_UNKNOWERR", 1);
            return new SSDeviceError(65535);
        }

    }


    /**
     * set network proxy info of a device.<br>
     * Only possible while waiting for a scan session.
     */
    public synchronized SSDeviceError setNetworkProxyInfo(SSDeviceNetworkProxyInfo profileInfo ){

        if ((getScanStatus().getStatus() == 4100) || (getScanStatus().getStatus() == 4097) || (getScanStatus().getStatus() == 4098)) {
            myLog.addLog(TAG, "err : SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError(40963);
        }

        if (getScanStatus().getStatus() != 4099) {
            myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError(40964);
        }

        if (m_devCtl != null) {
            int err = m_devCtl.startSetNetworkProxyInfo(profileInfo);
            if( err !=  0){
               myLog.addLog(TAG, "err : " + Integer.toHexString(err), 1);
             }
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (err);
        } else {
            myLog.addLog(TAG, "err : SSDEVICEERR_UNKNOWERR", 1);
            return new SSDeviceError(65535);
        }

    }

    /**
     * obtain the start mode of a device.<br>
     * Only possible while waiting for a scan session.
     */
    public synchronized SSDeviceError getStartMode(){

        if ((getScanStatus().getStatus() == 4100) || (getScanStatus().getStatus() == 4097) || (getScanStatus().getStatus() == 4098)) {
            myLog.addLog(TAG, "err : SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError(40963);
        }

        if (getScanStatus().getStatus() != 4099) {
            myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError(40964);
        }

        if (m_devCtl != null) {
            int err = m_devCtl.startGetStartMode();
            if( err !=  0){
               myLog.addLog(TAG, "err : " + Integer.toHexString(err), 1);
             }
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (err);
        } else {
            myLog.addLog(TAG, "err : SSDEVICEERR_UNKNOWERR", 1);
            return new SSDeviceError(65535);
        }

    }

    /**
     * set the start mode of a device (0 or 1).<br>
     * Only possible while waiting for a scan session.
     */
    public synchronized SSDeviceError setStartMode( int mode ){

        if ((getScanStatus().getStatus() == 4100) || (getScanStatus().getStatus() == 4097) || (getScanStatus().getStatus() == 4098)) {
            myLog.addLog(TAG, "err : SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError(40963);
        }

        if (getScanStatus().getStatus() != 4099) {
            myLog.addLog(TAG, "err : SSDEVICEERR_SEQUENCE_ERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError(40964);
        }

        // Only 0 and 1 are accepted. The check follows the status checks, so a wrong mode on a
        // disconnected device gives 40963.
        if(mode == 0 || mode == 1 ) {
            // nop
        }else{
            myLog.addLog(TAG, "err : SSDEVICEERR_PARAMERR", 1);
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError(40962);
        }

        if (m_devCtl != null) {
            int err = m_devCtl.startSetStartMode(mode);
            if( err !=  0){
               myLog.addLog(TAG, "err : " + Integer.toHexString(err), 1);
             }
            myLog.addLog(TAG, "Method : End", 2);
            return new SSDeviceError (err);
        } else {
            myLog.addLog(TAG, "err : SSDEVICEERR_UNKNOWERR", 1);
            return new SSDeviceError(65535);
        }

    }
}
