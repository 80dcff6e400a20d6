package com.belnonex.pfu.scloud;

import java.io.Serializable;

/**
 * Class that indicates the account information of the S-Cloud server
 */
public class AccountInfo implements Serializable {
	/**
	 * The UID is kept fixed so serialized instances stay readable when the class is rebuilt.
	 */
	private static final long serialVersionUID = -5293369446300998216L;

	/**
	 * Constructor
	 */
	AccountInfo(String userName, String locale,
				boolean bSettingIx500,  
				int ocrUsedPages, int maxOcrPages, 
				boolean bUseScanSnapCloud, String sscUsageStartDate, boolean bIsMailDistribution, String userId, boolean bIsIsSearchableLimit)
	{
		this.userName = userName;
		this.locale = locale;
		this.bSettingIx500 = bSettingIx500;
		this.ocrUsedPages = ocrUsedPages;
		this.maxOcrPages = maxOcrPages;
		this.bUseScanSnapCloud = bUseScanSnapCloud;
		this.sscUsageStartDate = sscUsageStartDate;
		this.sscUsageStartDate   = sscUsageStartDate;
		this.bIsMailDistribution    = bIsMailDistribution;
		this.userId = userId;
		this.bIsIsSearchableLimit   = bIsIsSearchableLimit;
	}
	
	/**
	 * Returns the currently monitored user name
	 * @return User name
	 */
	public String getUserName()
	{
		return userName;
	}
	
	/**
	 * Returns the locale of a current user.
	 * @return locale
	 */
	public String getLocale()
	{
		// Chinese locales are normalised to the underscore form whichever separator the stored
		// value uses. For example, "zh-TW" and "zh_TW_#Hant" both give "zh_TW". Other locales are
		// returned unchanged, and a null locale throws here.
		if (locale.contains("zh-TW") || locale.contains("zh_TW")) {
			return "zh_TW";
		}
		if (locale.contains("zh-CN") || locale.contains("zh_CN")) {
			return "zh_CN";
		}
		return locale;
	}
	
	/**
	 * Returns the configuration status for ix500.
	 * @return the configuration completion flag for ix500
	 */
	public boolean isSettingIx500()
	{
		return bSettingIx500;
	}
	
	/**
	 * Returns the number of pages used in the current month.
	 * @return number of pages used in the current month
	 */
	public int getOcrUsedPages()
	{
		return ocrUsedPages;
	}
	
	/**
	 * Returns the upper limit of the number of OCR available in this month.
	 * @return upper limit of the number of OCR available in this month
	 */
	public int getMaxOcrPages()
	{
		return maxOcrPages;
	}
	
	/**
	 * Returns a usage state of ScanSnap Cloud.
	 * @return a usage state of ScanSnap Cloud
	 */
	public boolean isUseScanSnapCloud()
	{
		return bUseScanSnapCloud;
	}
	
	/**
	 * Returns the timing when ScanSnap Cloud functions started to be settled
	 * @return Timing when ScanSnap Cloud functions started to be settled
	 */
	public String getSSCUsageStartDate()
	{
		// This is the raw string as received. No date parsing happens here.
		return sscUsageStartDate;
	}

	/**
	 * Returns the flag for mail delivery.
	 * @return the value of the mail delivery flag.
	 */
	public boolean getIsMailDistribution()
	{
		return bIsMailDistribution;
	}

	/**
	 * Returns the userId.
	 * @return the userId.
	 */
	public String getUserId()
	{
		return userId;
	}

	/**
	 * Returns the flag for no-connection price for search.
	 * @return the value of the flag for no-connection price for search.
	 */
	public boolean getIsSearchableLimit()
	{
		return bIsIsSearchableLimit;
	}

	// User name
	private String userName;
	
	// Locale
	private String locale;
	
	// flag for settings of ix500
	private boolean bSettingIx500;
	
	// number of pages used for OCR in the current month
	private int ocrUsedPages;
	
	// current limitation of OCR pages in the current month
	private int maxOcrPages;
	
	// flag for settings of ScanSnap Cloud
	private boolean bUseScanSnapCloud;
	
	// date when the ScanSnap Cloud usage started
	private String sscUsageStartDate;

	//flag for mail delivery
	private boolean bIsMailDistribution;

	//userId
	private String userId;

	//flag for no-connection price for search
	private boolean bIsIsSearchableLimit;
}
