/*
 * Holds client identifier and secret constants plus a mutable, package-wide identification string.
 */
package com.belnonex.pfu.scloud;

public class ProductFlavor {
	
	public static final String CLIENT_ID =  "YOUR_CLIENT_ID";
	public static final String CLIENT_SECRET =  "YOUR_CLIENT_SECRET";
	public static String Identification = "";

}
