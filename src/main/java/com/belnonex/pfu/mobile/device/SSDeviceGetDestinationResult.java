package com.belnonex.pfu.mobile.device;

import java.io.Serializable;

/**
 * ScanSnap Cloud Inc getDestination Result
 * 
 */ 
public class SSDeviceGetDestinationResult implements Serializable {
	private static final long serialVersionUID = 2768203007348078887L;
	private SSDeviceWifiError m_errorCode = null;
	/**
	 * Starts as NO_SET (-1), so a null retCmd or null resultData yields no destination.
	 */
	private int m_destination = -1;
	
	/** The value of SA_DESTINATION_NO_SET. */
	public static final int SSDEVICE_DESTINATION_NO_SET = -1;
	/** The value of SA_DESTINATION_EUROPE. */
	public static final int SSDEVICE_DESTINATION_EUROPE = 1;
	/** The value of SA_DESTINATION_AMERICA. */
	public static final int SSDEVICE_DESTINATION_AMERICA = 2;
	/** The value of SA_DESTINATION_JAPAN. */
	public static final int SSDEVICE_DESTINATION_JAPAN = 3;
	/** The value of SA_DESTINATION_FCPA. */
	public static final int SSDEVICE_DESTINATION_FCPA = 5;
	/** The value of SA_DESTINATION_CHINA. */
	public static final int SSDEVICE_DESTINATION_CHINA = 7;
	
	/**
	 * Constructor
	 * 
	 * @param [in] errorCode Error Information
	 * @param [in] retCmd Parameter value
	 * @remark This parameter value is integer value as string type. 
	 */	
	SSDeviceGetDestinationResult(SSDeviceWifiError errorCode, execCmdRet retCmd){

		m_errorCode = errorCode;
		if(retCmd != null && retCmd.resultData != null) {
			try {
				// trim() drops leading and trailing characters up to U+0020, including NUL
				// padding, so " 3 " parses to JAPAN.
				String strval = new String(retCmd.resultData).trim();
				int destination = Integer.parseInt(strval);
				// Only these five codes are kept; any other number, e.g. 4 or 6, becomes NO_SET.
				if((destination == SSDEVICE_DESTINATION_EUROPE) ||
						(destination == SSDEVICE_DESTINATION_AMERICA) ||
						(destination == SSDEVICE_DESTINATION_JAPAN) ||
						(destination == SSDEVICE_DESTINATION_FCPA) ||
						(destination == SSDEVICE_DESTINATION_CHINA)) {
					m_destination = destination;
				} else {
					m_destination = SSDEVICE_DESTINATION_NO_SET;
				}
			} catch (Throwable e) {
				m_destination = SSDEVICE_DESTINATION_NO_SET;
			}
		}
	}

	/**
	 * To get wi-fi Error Code
	 * 
	 * @return Error Code of Wi-Fi Error
	 */	
	public SSDeviceWifiError getErrorCode(){
		return m_errorCode;
	}
	
	public int getDestination() {
		return m_destination;
	}
}
