/*
 * Holds the network, identity, capability and state values of one discovered host or scanner as a
 * serializable bean. Callers fill it through the setters and read it back through the getters. Two
 * methods do more than that. getCopy builds a new instance that carries a chosen subset of the
 * fields. isScanSnapSame decides whether two instances describe the same device by comparing their
 * connection and identity fields. isSupportDualScan also reads the shared ScanSnapSettings
 * singleton, so its result can change even when no setter on this object is called.
 */
package com.belnonex.pfu.mobile.device;

import java.io.Serializable;

class HostInfo implements Serializable {
    /**
     * Fixed value, so serialized instances stay readable while the field layout remains
     * compatible; changing it makes previously serialized objects fail to deserialize.
     */
    private static final long serialVersionUID = 7284910669315008653L;

    private String m_strHostName;
    /**
     * Meant to hold the HOST_TYPE_* short codes declared below, which widen to int when stored
     * here; isScanSnapSame requires it to be equal.
     */
    private int m_nHostType;
    private String m_IPAddress;
    private String m_strMacAddress;
    private int m_nPort1;
    private int m_nPort2;
    private boolean m_bNeedPassword;
    private int m_nStatus;
    private String m_strVendor;
    /**
     * The setter and getter store and return the caller's array itself, so changes to that array
     * show through this object; getCopy does not carry this field over.
     */
    private byte[] m_InquiryData;
    /**
     * These short codes are the numeric values for the host type field. The scanner model names
     * that follow are Strings, so they can never be stored in that int field.
     */
    public static final short HOST_TYPE_WIN    = 0x0001;
    public static final short HOST_TYPE_MAC    = 0x0002;
    public static final short HOST_TYPE_SCANNER    = 0x0030;
    public static final String HOST_TYPE_SCANNER_IX500    = "ix500";
    public static final String HOST_TYPE_SCANNER_IX100    = "ix100";
    public static final String HOST_TYPE_SCANNER_IX1300   = "ix1300";
    public static final String HOST_TYPE_SCANNER_IX1500   = "ix1500";
    public static final String HOST_TYPE_SCANNER_IX1600   = "ix1600";
    private short m_nIFVersion;
    /**
     * The capability flags default to false, so a host whose capabilities were never set reports
     * none of them.
     */
    private boolean m_bSupportRotate = false;
    private boolean m_bSupportDualScan = false;
    private boolean m_bSupportManualFeed = false;
    private boolean m_bSupportContinuous = false;
    private String m_strProductName;
    private String m_strRevision;
    private int m_nDeviceWifiMode;
    private int m_nBatteryStatus;
    private int m_nBatteryLevel;
    private String m_nSerialNumber;
    
    private int m_nNotifyCode;

    public static final int IX100_DEVICE_INFRASTRUCTURE_MODE = 0;
    public static final int IX100_DEVICE_SOFTAP_MODE = 1;
    /**
     * Battery status values run from 0 to 3. The two special values below are 254 (0x00FE) and 255
     * (0x00FF).
     */
    public static final int DEVICE_NO_BATTERY = 0;
    public static final int DEVICE_BATTERY_NO_CHARGE = 1;
    public static final int DEVICE_BATTERY_CHARGING = 2;
    public static final int DEVICE_BATTERY_CHARGING_STOP = 3;
    public static final int DEVICE_BATTERY_ERR  = 0X00FE;
    public static final int DEVICE_BATTERY_LEVEL_UNKNOWN  = 0X00FF;
    public static final int IX100_BATTERY_WARNING_LEVEL = 9;
    /**
     * Package-private, like m_nKeyCode, so other classes in this package can read or write it
     * directly without the accessors.
     */
    byte m_byteRegionCode;
    private String m_strHostUsing;
    private int m_nWifiStatus;
    /**
     * The key code is the first field isScanSnapSame compares, so a mismatch here ends the
     * comparison at once.
     */
    int m_nKeyCode;
    private int m_nActionMode;
    private int m_nScannerStatus;
    private int m_nOccupiedStatus;

    /**
     * Leaves every reference null, every number 0 and every flag false; getCopy starts from this
     * state and overwrites only the fields it copies.
     */
    public HostInfo(){
    }

    public void setHostName(String strHostName){
        m_strHostName = strHostName;
    }

    public String getHostName(){
        return m_strHostName;
    }

    public void setIPAddress(String strIPAddress){
        m_IPAddress = strIPAddress;
    }

    public String getIPAddress(){
        return m_IPAddress;
    }


    public void setMacAddress(String strMacAddress){
        m_strMacAddress = strMacAddress;
    }
    public String getMacAddress(){
        return m_strMacAddress;
    }

    public void setPort1(int nPort){
        m_nPort1 = nPort;
    }
    public int getPort1(){
        return m_nPort1;
    }
    public void setPort2(int nPort){
        m_nPort2 = nPort;
    }
    public int getPort2(){
        return m_nPort2;
    }

    public void setNeedPassword(boolean bNeedPassword){
        m_bNeedPassword = bNeedPassword;
    }
    public boolean getNeedPassword(){
        return m_bNeedPassword;
    }

    public void setStatus(int nStatus){
        m_nStatus = nStatus;
    }

    public int getStatus(){
        return m_nStatus;
    }

    public void setInquiryData(byte[] inquiryData){
        m_InquiryData =  inquiryData;
    }
    public byte[] getInquiryData(){
        return m_InquiryData;
    }

    public void setHostType(int nHostType){
        m_nHostType = nHostType;
    }
    public int getHostType(){
        return m_nHostType;
    }
    public short getIFVersion(){
        return m_nIFVersion;
    }
    public void setIFVersion(short ifVersion){
        m_nIFVersion = ifVersion;
    }
    public String getVendor(){
        return m_strVendor;
    }
    public void setVendor(String strVendor){
        m_strVendor = strVendor;
    }
    public boolean isSupportRotate(){
        return m_bSupportRotate;
    }
    public void setSupportRotate(boolean isSupport){
        m_bSupportRotate = isSupport;
    }

    /**
     * True only when the device flag is set and the shared settings report paper size 0. For
     * example, flag true with paper size 2 gives false. getSupportDualScan returns the raw flag
     * without this check.
     */
    public boolean isSupportDualScan() {
        ScanSnapSettings scanSnapSettings = ScanSnapSettings.getInstance();
        return m_bSupportDualScan && (scanSnapSettings.getPaperSize() == 0);
    }
    public void setSupportDualScan(boolean bSupportDualScan){
        m_bSupportDualScan = bSupportDualScan;
    }

    public boolean getSupportDualScan(){
        return m_bSupportDualScan;
    }

    public boolean isSupportManualFeed(){
        return m_bSupportManualFeed;
    }
    public void setSupportManualFeed(boolean isSupport){
        m_bSupportManualFeed = isSupport;
    }
    public boolean isSupportContinuous(){
        return m_bSupportContinuous;
    }
    public void setSupportContinuous(boolean isSupport){
        m_bSupportContinuous = isSupport;
    }

    public String getProductName(){
        return m_strProductName;
    }
    public void setProductName(String strProductName){
        m_strProductName = strProductName;
    }
    public String getRevision(){
        return m_strRevision;
    }
    public void setRevision(String strRevision){
        m_strRevision = strRevision;
    }

    public int getDeviceWifiMode(){
        return m_nDeviceWifiMode;
    }
    public void setDeviceWifiMode(int nWifiMode){
        m_nDeviceWifiMode = nWifiMode;
    }

    public void setWifiStatus(int nWifiStatus){
        m_nWifiStatus = nWifiStatus;
    }
    public int getWifiStatus(){
        return m_nWifiStatus;
    }
    
    public int getBatteryStatus() {
        return m_nBatteryStatus;
    }

    /**
     * The parameter has the same name as the field, so the assignment needs this. to reach the
     * field; without it the value would be discarded.
     */
    public void setBatteryStatus(int m_nBatteryStatus) {
        this.m_nBatteryStatus = m_nBatteryStatus;
    }

    public int getBatteryLevel() {
        return m_nBatteryLevel;
    }

    public void setBatteryLevel(int m_nBatteryLevel) {
        this.m_nBatteryLevel = m_nBatteryLevel;
    }
    public String getSerialNumber() {
        return m_nSerialNumber;
    }

    public void setSerialNumber(String m_nSerialNumber) {
        this.m_nSerialNumber = m_nSerialNumber;
    }
    public byte getRegionCode(){
        return m_byteRegionCode;
    }
    public void setRegionCode(byte byteRegionCode){
        m_byteRegionCode = byteRegionCode;
    }
    
    public String getHostUsing() {
        return m_strHostUsing;
    }

    public void setHostUsing(String hostUsing) {
        m_strHostUsing = hostUsing;
    }
    
    public int getKeyCode() {
        return m_nKeyCode;
    }

    public void setKeyCode(int nKeyCode) {
        m_nKeyCode = nKeyCode;
    }
    
    /**
     * Builds a new instance field by field. Host name, IP and MAC are wrapped in new String
     * objects when they are non-null. The other strings are shared, which is harmless because
     * String is immutable. The support flags, inquiry data, Wi-Fi mode, battery values, notify
     * code, action mode, scanner status and occupied status are not copied, so the copy holds
     * their defaults (false, null or 0).
     */
    public HostInfo getCopy(){
        HostInfo hostInfo = new HostInfo();
        // The null check is required because new String(null) throws NullPointerException; when
        // the value is null, the copy's field simply stays null.
        if(m_strHostName!=null){
            hostInfo.setHostName(new String(m_strHostName));
        }
        hostInfo.setHostType(m_nHostType);
        if(m_IPAddress!=null){
            hostInfo.setIPAddress(new String(m_IPAddress));
        }
        if(m_strMacAddress != null){
            hostInfo.setMacAddress(new String(m_strMacAddress));
        }
        hostInfo.setNeedPassword(m_bNeedPassword);
        hostInfo.setPort1(m_nPort1);
        hostInfo.setPort2(m_nPort2);
        hostInfo.setStatus(m_nStatus);
        hostInfo.setIFVersion(m_nIFVersion);
        hostInfo.setVendor(m_strVendor);
        hostInfo.setProductName(m_strProductName);
        hostInfo.setRevision(m_strRevision);
        hostInfo.setSerialNumber(m_nSerialNumber);
        hostInfo.setRegionCode(m_byteRegionCode);
        hostInfo.setHostUsing(m_strHostUsing);
        hostInfo.setWifiStatus(m_nWifiStatus);
        hostInfo.setKeyCode(m_nKeyCode);
        return hostInfo;
    }
    /**
     * Returns true only when every compared field matches. Key code, IF version, host type, the
     * password flag and both ports must be equal. The IP must match exactly, while MAC, host name
     * and product name match ignoring case. Status, vendor, serial, revision, battery and other
     * state fields are not compared, so a device whose status changed still counts as the same. A
     * null argument gives false.
     */
    public boolean isScanSnapSame(HostInfo hostInfo){
        if(hostInfo == null) {
            return false;
        }
        if(m_nKeyCode != hostInfo.getKeyCode()){
            return false;
        }

        if(m_nIFVersion != hostInfo.getIFVersion() ){
            return false;
        }
        if(m_nHostType != hostInfo.getHostType()){
            return false;
        }
        if(m_bNeedPassword != hostInfo.getNeedPassword()){
            return false;
        }
        if((m_IPAddress!= null && (hostInfo.getIPAddress() == null || m_IPAddress.compareTo(hostInfo.getIPAddress()) != 0)) ||
             (m_IPAddress == null && hostInfo.getIPAddress() != null)) {
            return false;
        }
        if(m_nPort1 != hostInfo.getPort1()){
            return false;
        }
        if(m_nPort2 != hostInfo.getPort2()){
            return false;
        }
        // Uses the same null rules as the IP check, but compares ignoring case, so
        // "AA:BB:CC:DD:EE:FF" equals "aa:bb:cc:dd:ee:ff".
        if((m_strMacAddress != null && (hostInfo.getMacAddress() == null || m_strMacAddress.compareToIgnoreCase(hostInfo.getMacAddress()) != 0)) ||
               (m_strMacAddress == null && hostInfo.getMacAddress() != null)) {
            return false;
        }
        // Host name and product name follow the same null-aware, case-insensitive pattern; a
        // "Scanner" versus "SCANNER" difference still counts as a match.
        if((m_strHostName != null && (hostInfo.getHostName() == null || m_strHostName.compareToIgnoreCase(hostInfo.getHostName()) != 0)) ||
                (m_strHostName == null && hostInfo.getHostName() != null)) {
             return false;
        }
        if((m_strProductName != null && (hostInfo.getProductName() == null || m_strProductName.compareToIgnoreCase(hostInfo.getProductName()) != 0)) || 
                (m_strProductName == null && hostInfo.getProductName() != null)) {
             return false;
        }
        return true;
    }

    public void setNotifyCode(int nCode){
        m_nNotifyCode = nCode;
    }
    public int getNotifyCode(){
        return m_nNotifyCode;
    }
    
    public void setActionMode(int nActionMode) {
        m_nActionMode = nActionMode;
    }

    public int getActionMode() {
        return m_nActionMode;
    }
    
    public void setScannerStatus(int nScannerStatus) {
        m_nScannerStatus = nScannerStatus;
    }

    public int getScannerStatus() {
        return m_nScannerStatus;
    }
    
    public void setOccupiedStatus(int nOccupiedStatus) {
        m_nOccupiedStatus = nOccupiedStatus;
    }

    public int getOccupiedStatus() {
        return m_nOccupiedStatus;
    }
}
