package com.belnonex.pfu.scloud;

import java.io.Serializable;

/**
 * An access token information
 */
public class AccessTokenInfo implements Serializable {
	/**
	 * Instances go into an Intent extra as Serializable (see AccessTokenManager), so this UID is
	 * kept fixed. That way serialized copies still read back after the class is rebuilt.
	 */
	private static final long serialVersionUID = 1904312071962855226L;

	/**
	 * Constructor
	 */
	AccessTokenInfo(String accessToken, String tokenType, int expireTime, 
					String refreshToken, String scope, String regionSCloudUrl,
					String regionAuthorizationUrl, String regionNotificationUrl)
	{
		// indicates the access token
		this.accessToken = accessToken;

		// indicates the token type
		this.tokenType = tokenType;

		// indicates the expiration time of Access Token
		this.expireTime = expireTime;

		// indicates the refresh Token
		this.refreshToken = refreshToken;

		// indicates the scope of applications
		this.scope = scope;
		
		// Region URLs are stored exactly as passed. A null argument replaces the empty-string
		// default below.
		this.regionSCloudUrl = regionSCloudUrl;
		this.regionAuthorizationUrl = regionAuthorizationUrl;
		this.regionNotificationUrl = regionNotificationUrl;
	}
	
	/**
	 * Returns the access token
	 * @return the access token
	 */
	public String getAccessToken() {
		return accessToken;
	}
	
	/**
	 * Returns the type of the token
	 * @return the type of the token
	 */
	public String getTokenType() {
		return tokenType;
	}
	
	/**
	 * Returns the expired time of the access token
	 * @return the expired time of the access token
	 */
	public int getExpireTime() {
		// This is the expires_in value from the token response, so it is a lifetime rather than a
		// point in time. It is 0 when the response has no expires_in.
		return expireTime;
	}
	
	/**
	 * Returns the refresh token
	 * @return the refresh token
	 */
	public String getRefreshToken() {
		return refreshToken;
	}
	
	/**
	 * Returns the scope of application
	 * @return the scope of application
	 */
	public String getScope() {
		return scope;
	}
	
	/**
	 * Gets the Region Endpoint of S-Cloud
	 * @return Region Endpoint Url of S-Cloud
	 */
	public String getRegionSCloudUrl()
	{
		return regionSCloudUrl;
	}
	
	/**
	 * Gets the Region Endpoint of Authorization
	 * @return Region Endpoint Url of Authorization
	 */
	public String getRegionAuthorizationUrl()
	{
		return regionAuthorizationUrl;
	}
	/**
	 * Gets the Region Endpoint of NotificationHub
	 * @return Region Endpoint Url of NotificationHub
	 */
	public String getRegionNotificationUrl()
	{
		return regionNotificationUrl;
	}
	
	// region strings
	private String regionSCloudUrl = "";
	/**
	 * These defaults only matter before the constructor runs, because the only constructor
	 * overwrites every field.
	 */
	private String regionAuthorizationUrl = "";
	private String regionNotificationUrl = "";
	
	// access token string
	private String accessToken = "";
	
	// token type string
	private String tokenType = "";
	
	// expire date
	private int expireTime = 0;
	
	// refresh token
	private String refreshToken = "";
	
	// scope
	private String scope = "";
}
