package com.belnonex.pfu.mobile.device;

import java.io.Serializable;

/**
 * ScanSnap Cloud Inc Device Information definition
 * 
 */ 
public class SSDeviceInfo implements Serializable{

	private static final long serialVersionUID = 8324656553387850458L;
	
	/**
	 * Unreported numbers default to INVALID_VALUE (-9999) and strings to "", but battery status
	 * defaults to DEVICE_INFO_BATTERY_NO_BATTERY (2).
	 */
	private int m_totalScannedPageCount = INVALID_VALUE;
	private int m_rollerCount = INVALID_VALUE;
	private int m_wifiStatus = INVALID_VALUE;
	private String m_firmVersion = "";
	private int m_batteryLevel = INVALID_VALUE;
	private String m_serialNumber = "";
	private int m_batteryStatus = DEVICE_INFO_BATTERY_NO_BATTERY;
	private int m_batteryPowerOffTime = INVALID_VALUE;
	private int m_powerOffTime = INVALID_VALUE;
	private int m_startMode = INVALID_VALUE;
	private String m_subVersion = "";
	
	/**
	 * Sentinel for values not set; check a getter against it before treating a count or level as
	 * real. Wi-Fi strengths jump from STRONG (3) to ACCESSPOINT (0x10, 16), so a range check up to
	 * STRONG excludes it.
	 */
	public static final int INVALID_VALUE = -9999;

	/** The value of DEVICE_INFO_WIFI_STRENGHT_NONE. */
	public static final int DEVICE_INFO_WIFI_STRENGHT_NONE = 0;
	/** The value of DEVICE_INFO_WIFI_STRENGHT_WEAK. */
	public static final int DEVICE_INFO_WIFI_STRENGHT_WEAK = 1;
	/** The value of DEVICE_INFO_WIFI_STRENGHT_MDEIUM. */
	public static final int DEVICE_INFO_WIFI_STRENGHT_MDEIUM = 2;
	/** The value of DEVICE_INFO_WIFI_STRENGHT_STRONG. */
	public static final int DEVICE_INFO_WIFI_STRENGHT_STRONG = 3;
	/** The value of DEVICE_INFO_WIFI_STRENGHT_ACCESSPOINT. */
	public static final int DEVICE_INFO_WIFI_STRENGHT_ACCESSPOINT = 0x10;

	/** The value of DEVICE_INFO_BATTERY_NO_CHARGE. */
	public static final int DEVICE_INFO_BATTERY_NO_CHARGE = 0;
	/** The value of DEVICE_INFO_BATTERY_CHARGING. */
	public static final int DEVICE_INFO_BATTERY_CHARGING = 1;
	/** The value of DEVICE_INFO_BATTERY_NO_BATTERY. */
	public static final int DEVICE_INFO_BATTERY_NO_BATTERY = 2;

	/** Constructor setting only the power off times; other values stay invalid. */
	public SSDeviceInfo(int batteryPowerOffTime,int powerOffTime){
		// The other fields keep their defaults: INVALID_VALUE, empty strings, and NO_BATTERY for
		// battery status.
		m_batteryPowerOffTime = batteryPowerOffTime;
		m_powerOffTime = powerOffTime;
	}
	
	/**
	 * Constructor
	 * 
	 * @param [in] totalScannedPageCount Total Scanned Page Count
	 * @param [in] rollerCount Roller Count
	 * @param [in] wifiStatus Wi-Fi Status
	 * @param [in] firmVersion Firmware Version
	 * @param [in] batteryLevel Battery Level
	 * @param [in] batteryStatus Battery Status
	 * @param [in] serialNumber Serial Number
	 */	
	SSDeviceInfo(int totalScannedPageCount,int rollerCount,int wifiStatus,String firmVersion,
			int batteryLevel,int batteryStatus,String serialNumber, int batteryPowerOffTime,
			int powerOffTime, int startMode,String subVersion){
		// Arguments are stored unchecked, null strings included. batteryStatus comes before
		// serialNumber, and several ints sit side by side, so swapped arguments still compile.
		m_totalScannedPageCount = totalScannedPageCount;
		m_rollerCount = rollerCount;
		m_wifiStatus = wifiStatus;
		m_firmVersion = firmVersion;
		m_batteryLevel = batteryLevel;
		m_serialNumber = serialNumber;
		m_batteryStatus = batteryStatus;
		m_batteryPowerOffTime = batteryPowerOffTime;
		m_powerOffTime = powerOffTime;
		m_startMode = startMode;
		m_subVersion = subVersion;
	}
	
	/**
	 * To get Total Scanned Page Count
	 * 
	 * @return Integer value of Total Scanned Page Count
	 */
	public int getTotalScanPageCount(){
		return m_totalScannedPageCount;
	}
	
	/**
	 * To get Roller Count
	 * 
	 * @return Integer value of Roller Count
	 */
	public int getRollerCount(){
		return m_rollerCount;
	}
	
	/**
	 * To get Wi-Fi Status
	 * 
	 * @return Integer value of Wi-Fi Status
	 */
	public int getWIFIStrength(){
		// Compare with DEVICE_INFO_WIFI_STRENGHT_*, whose values equal SSDef.WIFI_STATUS_*.
		return m_wifiStatus;
	}
	
	/**
	 * To get Firmware Version
	 * 
	 * @return String value of Firmware Version
	 */
	public String getFirmware(){
		return m_firmVersion;
	}
	
	/**
	 * To get Battery Level
	 * 
	 * @return Integer Value of Battery Level
	 */
	public int getBatteryLevel(){
		return m_batteryLevel;
	}
	
	/**
	 * To get Battery Status
	 * 
	 * @return Integer Value of Battery Status
	 */
	public int getBatteryStatus(){
		return m_batteryStatus;
	}

	/**
	 * To get Serial Number
	 * 
	 * @return String Value of Serial Number
	 */
	public String getSerialNumber(){
		return m_serialNumber;
	}

	/**
	 * To get Battery Power Off Time Value
	 * 
	 * @return Integer Value of Battery Power Off Time
	 */
	public int getBatteryPowerOffTime(){
		return m_batteryPowerOffTime;
	}
	
	/**
	 * To get Power Off Time Value
	 * 
	 * @return Integer Value of Power Off Time
	 */
	public int getPowerOffTime(){
		return m_powerOffTime;
	}
	
	/**
	 * To get Start Mode Value
	 * 
	 * @return Integer Value of Start Mode
	 */
	public int getStartMode(){
		return m_startMode;
	}
	
	/**
	 * To get Firmware Sub-Version
	 * 
	 * @return String value of Firmware Sub-Version
	 */
	public String getSubVersion(){
		return m_subVersion;
	}
	
}
