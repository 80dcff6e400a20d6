package com.belnonex.pfu.mobile.device;

/**
 * Codes run from 0xA001 to 0xA00A and travel through the single int passed to PFUDeviceError, so a
 * new code must not reuse one of these values.
 */
public class SSDeviceError extends PFUDeviceError {

	/**
	 * Package-private: only classes in this package create these errors.
	 */
	SSDeviceError(int errorCode) {
		super(errorCode);
	}
	
   	/**
   	 * <P>Error Code: The other device is connected</P>
   	 * <P>This error occurs, when these two conditions are met:</P>
   	 * <P>- You already have a connection with a compatible device such as ScanSnap.</P>
   	 * <P>- You try to connect another one.</P>
   	 */
   	public static final int SSDEVICEERR_OTHERDEVICECONNECTED = 0xA001;
   	/**
   	 * <P>Error Code: Parameter Error</P>
   	 */
   	public static final int SSDEVICEERR_PARAMERR = 0xA002;
   	/**
   	 * <P>Error Code: Device is not connected</P>
   	 */
   	public static final int SSDEVICEERR_DEVICE_NOT_CONNECTED = 0xA003;
   	/**
   	 * <P>Error Code: Sequence Error</P>
   	 */
   	public static final int SSDEVICEERR_SEQUENCE_ERR = 0xA004;
   	/**
   	 * <P>Error Code: Scanning Error </P>
   	 */
   	public static final int SSDEVICEERR_SCANNING_ERR = 0xA005;
   	/**
   	 * <P>Error Code: Wrong Location 1 </P>
   	 */
   	public static final int SSDEVICEERR_INVALID_SAVE_FOLDER = 0xA006;
   	/**
   	 * <P>Error Code: Wrong Location 2 </P>
   	 */
   	public static final int SSDEVICEERR_SAVE_PDF_FILE_ERR = 0xA007;
   	/**
   	 * <P>Error Code: Invalid Password </P>
   	 */
   	public static final int SSDEVICEERR_INVALID_PASSWORD = 0xA008;
   	/**
   	 * <P>Error Code: Search Device Failed </P>
   	 */
   	public static final int SSDEVICEERR_SEARCH_DEVICE_FAIL = 0xA009;
   	/**
   	 * <P>Error Code: Device is not in APC mode </P>
   	 */
   	public static final int SSDEVICEERR_DEVICE_NOT_APC_MODE = 0xA00A;
}
