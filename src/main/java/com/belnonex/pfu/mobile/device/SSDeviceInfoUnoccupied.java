package com.belnonex.pfu.mobile.device;

import java.io.Serializable;

/**
 * ScanSnap Cloud Inc Device Information before connection definition
 * 
 */ 
public class SSDeviceInfoUnoccupied implements Serializable{

	private static final long serialVersionUID = 2331752728948453509L;
	
	private String m_firmVersion = "";
	private int m_nlanguageCode = 0;
	private int m_nprofileDisplayMode = 0;

	/**
	 * Constructor
	 * 
	 * @param [in] firmVersion Firmware Version
	 */	
	public SSDeviceInfoUnoccupied(String firmVersion, int nlanguageCode, int nprofileDisplayMode){
		// All three values are stored as given, so the 0 and "" defaults above never survive
		// construction. A null firmVersion is kept as null.
		m_firmVersion = firmVersion;
		m_nlanguageCode = nlanguageCode;
		m_nprofileDisplayMode = nprofileDisplayMode;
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
	 * To get Language Code
	 * 
	 * @return Integer value of Language Code
	 */
	public int getLanguageCode(){
		return m_nlanguageCode;
	}
	
	/**
	 * To get Profile Display Mode
	 * 
	 * @return Integer value of Profile Display Mode
	 */
	public int getProfileDisplayMode(){
		return m_nprofileDisplayMode;
	}
}
