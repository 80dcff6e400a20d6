/*
 * Holds one scanner's identity, firmware versions, counters and settings as values set once
 * through the package-private constructor, with a getter per field and no setters. It implements
 * Serializable, and its int constants give the codes for device types and destination regions.
 */
package com.belnonex.pfu.scloud;

import java.io.Serializable;

public class ScannerDeviceInfo implements Serializable {
    /**
     * Kept fixed so earlier serialized instances still deserialize while the class stays
     * compatible; changing it makes old serialized forms fail to load.
     */
    private static final long serialVersionUID = -4169046295152945752L;
    
    /**
     * Device type codes 1 to 5; nothing in this class compares them with scannerType, which is a
     * String.
     */
    public static final int DEVICE_TYPE_iX500 = 1;
    public static final int DEVICE_TYPE_iX100 = 2;
    public static final int DEVICE_TYPE_iX1500 = 3;
    public static final int DEVICE_TYPE_iX1600 = 4;
    public static final int DEVICE_TYPE_iX1300 = 5;
    
    /**
     * Destination codes 1 to 6, the values listed on destinationInfo; the constructor stores any
     * int without checking that range.
     */
    public static final int DESTINATION_EUROP         = 1;  // 欧州版    0x01
    public static final int DESTINATION_NORTH_AMERICA = 2;  // 北米      0x02
    public static final int DESTINATION_DOMESTIC      = 3;  // 国内(日本) 0x03
    public static final int DESTINATION_FCPA          = 4;  // FCPA      0x04
    public static final int DESTINATION_CHINA         = 5;  // 中国      0x05
    public static final int DESTINATION_OTHER         = 6;  // その他    0x06
    
    private String scannerType;
    private String serialNumber;
    private String scannerName;
    private String scannerMac;
    private String scannerUpdDate;
    private String firmVersion;
    private String latestFirmVersion;
    private int batteryQuantity;
    private int scanningNumber;
    private int pickrollerCounter;
    private int brakerollerCounter;
    private double lot6Setting;
    private double batterySetting;
    private int destinationInfo; // 1:欧州版 2:北米 3:国内(日本) 4:FCPA 5:中国 6:その他
    private int language;
    private int firmCategory;

    ScannerDeviceInfo(String scannerType,
                      String serialNumber,
                      String scannerName,
                      String scannerMac,
                      String scannerUpdDate,
                      String FirmVersion,
                      String latestFirmVersion,
                      int batteryQuantity,
                      int scanningNumber,
                      int pickrollerCounter,
                      int brakerollerCounter,
                      double lot6Setting,
                      double batterySetting,
                      int destinationInfo,
                      int language,
                      int firmCategory){
        this.scannerType        = scannerType;
        this.serialNumber       = serialNumber;
        this.scannerName        = scannerName;
        this.scannerMac         = scannerMac;
        this.scannerUpdDate     = scannerUpdDate;
        // The capitalised parameter FirmVersion is the value that getFirmVersion returns.
        this.firmVersion        = FirmVersion;
        this.latestFirmVersion  = latestFirmVersion;
        this.batteryQuantity    = batteryQuantity;
        this.scanningNumber     = scanningNumber;
        this.pickrollerCounter  = pickrollerCounter;
        this.brakerollerCounter = brakerollerCounter;
        this.lot6Setting        = lot6Setting;
        this.batterySetting     = batterySetting;
        this.destinationInfo    = destinationInfo;
        this.language           = language;
        this.firmCategory       = firmCategory;
    }

    public String getScannerType(){
        return scannerType;
    }
    public String getSerialNumber(){
        return serialNumber;
    }
    public String getScannerName(){
        return scannerName;
    }
    public String getScannerMac(){
        return scannerMac;
    }
    public String getScannerUpdDate(){
        return scannerUpdDate;
    }
    public String getFirmVersion(){
        return firmVersion;
    }
    public int getBatteryQuantity() {
    	return batteryQuantity;
    }
    public int getScanningNumber(){
    	return scanningNumber;
    }
    /**
     * The roller getters end in Count while their fields end in Counter; both return the
     * constructor values unchanged.
     */
    public int getPickRollerCount(){
    	return pickrollerCounter;
    }
    public int getBrakerRollerCount(){
    	return brakerollerCounter;
    }
    /**
     * 最新ファームウェアのバージョン取得
     */
    public String getlatestFirmVersion(){
    	return latestFirmVersion;
    }

    /**
     * The double settings are returned exactly as given, with no unit or scale applied here.
     */
    public double getLot6Setting(){
        return lot6Setting;
    }
    
    public double getBatterySetting(){
        return batterySetting;
    }

    public int getDestinationInfo(){
        return destinationInfo;
    }
    
    public int getLanguage(){
        return language;
    }
    
    public int getFirmCategory(){
        return firmCategory;
    }
}
