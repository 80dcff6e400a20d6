package com.belnonex.pfu.mobile.device;

/**
 * SS Device のスキャン状態のセッティング情報。
 *
 */
public class SSDeviceScanStatus extends PFUDeviceConnectStatus {
	
	/**
	 * Scanning.
	 * 
	 * @hide
	 */
	public static final int DEVICE_STATUS_SCANNING = 0xa001;
	
	/**
	 * Paused for Multi-feed.
	 * 
	 * @hide
	 */
	public static final int DEVICE_STATUS_PAUSED_FOR_MULTIFEED = 0xa002;
	
	/**
	 * Paused for Error.
	 * 
	 * @hide
	 */
	public static final int DEVICE_STATUS_PAUSED_FOR_ERROR = 0xa003;
	
	/**
	 * Paused for waiting Scanning. 
	 * 
	 * @hide
	 */
	public static final int DEVICE_STATUS_PAUSED_FOR_WAITINGSCAN = 0xa004;
	
	/**
	 * SS Cloud in process.
	 * 
	 * @hide
	 */
	public static final int DEVICE_STATUS_SCLOUD_PROCESSING = 0xa005;
	
	/**
	 *  Firmware downloading.
	 * 
	 * @hide
	 */
	public static final int DEVICE_STATUS_FIRM_DOWNLOADING = 0xa006;
	
	/**
	 *  Profile settings.
	 * 
	 * @hide
	 */
	public static final int DEVICE_STATUS_PROFILE_SETTING = 0xa007;
	
	/**
	 * An unique ID. for the version matching when upgrading.
	 */
	private static final long serialVersionUID = -2526485124450451539L;

	/**
	 * The constructor.
	 * 
	 * @param status
	 *            The status of SS Device 
	 *            as connect status through SS Device Communication Function.
	 * @hide
	 */
	SSDeviceScanStatus(int status) {
		// The raw status goes to the parent unchanged. Nothing limits it to the DEVICE_STATUS_*
		// codes 0xa001 to 0xa007 declared here, so any int is accepted.
		super(status);
	}
	
}
