package com.belnonex.pfu.mobile.device;

import java.io.Serializable;

/**
 * ScanSnap Cloud Inc Device Connect Error
 * 
 */ 
public class SSDeviceConnectionError implements Serializable{

	private static final long serialVersionUID = 6178915042068921504L;

	private int m_errorCode = 0;
		
	public static final int DEVICE_USED = 1;
	public static final int WRONG_PASSWORD = 2;
	public static final int BAD_NETWORK_CONNECTION = 4;
	public static final int UNEXPECTED_SW_ERROR = 5;

	/** Constructor */
	SSDeviceConnectionError(int errorCode){
		// The code is stored unchecked, so getErrorCode can return any int, not only the four
		// constants. No code 3 is defined.
		m_errorCode = errorCode;
	}

	/**
	 * To get Connection Error Code
	 * 
	 * @return Integer value of information error
	 */
	
	public int getErrorCode(){
		return m_errorCode;
	}
	
}
