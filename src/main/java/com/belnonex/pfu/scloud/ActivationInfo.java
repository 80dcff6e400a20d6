package com.belnonex.pfu.scloud;

import java.io.Serializable;

/**
 * Holds a scanner's activation state. All fields are set once in the constructor and are only read
 * afterwards.
 */
public class ActivationInfo implements Serializable {

	private static final long serialVersionUID = 7003719707589310506L;
	
	// activation status
	private boolean bActivation;
	
	// serial number
	private String serial_no;
	
	// scanner type
	private String scanner_type;
	
	/**
	 * Maximum number of accounts
	 */
	private int serial_max_account;

	/**
	 * Package-private, so instances are created only inside this package. Values are stored as
	 * given, including nulls.
	 */
	ActivationInfo(boolean bActivation, String serial_no, String scanner_type, int serial_max_account)
	{
		this.bActivation = bActivation;
		this.serial_no = serial_no;
		this.scanner_type = scanner_type;
		this.serial_max_account = serial_max_account;
	}
	
	/**
	 * Returns the activation status
	 * @return true: activated, false: no activated
	 */
	public boolean isActivation()
	{
		return bActivation;
	}
	
	/**
	 * Returns the serial number.
	 * @return the serial number.
	 */
	public String getSerialNumber()
	{
		return serial_no;
	}
	
	/**
	 * Returns the scanner type
	 * @return the scanner type
	 */
	public String getScannerType()
	{
		return scanner_type;
	}
	
	/**
	 * Returns the Maximum number of accounts.
	 * @return the Maximum number of accounts.
	 */
	public int getSerialMaxAccount()
	{
		return serial_max_account;
	}
	
}
