package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Access Token Manager class
 */
class AccessTokenManager {

	/**
	 * Singleton class instance.
	 */
	private static AccessTokenManager m_mng = new AccessTokenManager();
	
	/**
	 * This is null until setAccessTokenInfo is called. refreshToken reads the refresh token from
	 * it without a null check, so a token must be set first.
	 */
	private AccessTokenInfo accessTokenInfo = null;
	
	private String clientID = "";
	private String clientSecret = "";
	
	/**
	 * These are the return codes of refreshToken. OTHER is also returned when the 401 is not an
	 * expired-token error, when no request is sent, or when the reply cannot be used.
	 */
	public static final int REFRESH_TOKEN_ERROR_OK   = 0;
	public static final int REFRESH_TOKEN_ERROR_NOTIFICATION_HUB = 1;
	public static final int REFRESH_TOKEN_ERROR_OTHER  = 2;
    
	/** Constructor */
	private AccessTokenManager()
	{
	}
	
	/** Return singleton class instance. */
	public static AccessTokenManager getInstance() {
		 return m_mng; 
	}
	
	/**
	 * Returns the access token information
	 * @return the access token information
	 */
	public synchronized AccessTokenInfo getAccessTokenInfo()
	{
		return accessTokenInfo;
	}
	
	/**
	 * Sets the access token information
	 * @param accessTokenInfo the access token information
	 */
	public synchronized void setAccessTokenInfo(AccessTokenInfo accessTokenInfo)
	{
		this.accessTokenInfo = accessTokenInfo;
	}
	
	/**
	 * Returns the client ID.
	 * @return the client ID.
	 */
	public String getClientID()
	{
		return this.clientID;
	}
	
	/**
	 * Sets the client ID.
	 * @param clientID the client ID.
	 */
	public void setClientID(String clientID)
	{
		this.clientID = clientID;
	}
	
	/**
	 * Returns the client secret.
	 * @return the client secret.
	 */
	public String getClientSecret()
	{
		return this.clientSecret;
	}
	
	/**
	 * Sets the client secret.
	 * @param clientSecret the client secret.
	 */
	public void setClientSecret(String clientSecret)
	{
		this.clientSecret = clientSecret;
	}
	
	/**
	 * refresh token
	 * @param ctrl URL connect 
	 * @param result WebAPI result information
	 * @return refresh token result
	 */
	public synchronized static int refreshToken(UrlConnectionCtl ctrl, UrlConnectionCtl.Result result)
	{
	    // result check
	    if (result == null) {
	        // Calls are serialized by the class lock, not the instance lock that
	        // get/setAccessTokenInfo use. A null result ends the call before any broadcast setup.
	        return REFRESH_TOKEN_ERROR_OTHER;
	    }
	    
	    //brodcast
	    Context context = SCloudRest.getContext();
        LocalBroadcastManager mLBM = LocalBroadcastManager.getInstance(context);

	    // This starts as OTHER. Only a successful refresh whose notification hub registration also
	    // succeeds changes it.
	    int errorValue = REFRESH_TOKEN_ERROR_OTHER;
	    // A refresh is attempted only for a 401 whose error is invalid_token and whose description
	    // reports an expired token. Any other status returns OTHER without a network call.
	    if (result.getStatusCode() == 401) {
	    	String errorString = result.getUnauthorizedError();
			String errorDescription = result.getUnauthorizedErrorDescription();
			if (errorString.equalsIgnoreCase("invalid_token") &&
				errorDescription.contains("The access token is expired"))
			{
			    AccessTokenManager manager = AccessTokenManager.getInstance();
				String id = manager.getClientID();
				String secret = manager.getClientSecret();
				String refreshToken = manager.getAccessTokenInfo().getRefreshToken();
				
				//Access SCloud API
                String code = Base64Encoder.encode((id + ":" + secret).getBytes());
                // Credentials are the Base64 of "id:secret", for example id "a" and secret "b"
                // give "YTpi". The refresh token is percent-encoded before it is appended to the form body.
                String strPostData = "grant_type=refresh_token&refresh_token=" + Uri.encode(refreshToken);
				
                UrlConnectionCtl.Result postResult = null;
				
				// Acquire Region Endpoint.
				RegionEndpointUrlManager mng = RegionEndpointUrlManager.getInstance();
	        	String regionAuthorizationUrl = mng.getRegionAuthorizationUrl();
	        	String regionNotificationUrl = mng.getRegionNotificationUrl();
				// The post goes to the authorization endpoint when both region URLs are non-empty.
				// Otherwise it is sent only when getRegion() returns 1. If neither holds,
				// postResult stays null and OTHER is returned.
				if (!regionAuthorizationUrl.equalsIgnoreCase("") &&
					!regionNotificationUrl.equalsIgnoreCase(""))
				{
					postResult = ctrl.doPost(regionAuthorizationUrl + "/api/oauth2/token",
								 strPostData, code);
				} else if (mng.getRegion() == 1) {
				    // Check Region Endpoint.
				    regionAuthorizationUrl = mng.getRegionAuthorizationUrl();
                	regionNotificationUrl = mng.getRegionNotificationUrl();
					postResult = ctrl.doPost(regionAuthorizationUrl + "/api/oauth2/token",
								 strPostData, code);
				}

	    	    if (postResult != null) {
	        	    String resultStr = postResult.getJsonData();
	    	        // Any status other than 200 leaves errorValue at OTHER and keeps the stored
	    	        // token.
	    	        if (postResult.getStatusCode() == 200) {
						JSONObject resultObj = null;
						try {
							resultObj = new JSONObject(resultStr);
							// Missing fields fall back to "" or 0 instead of throwing, so only an
							// unparsable body reaches the catch.
							String access_token = resultObj.optString("access_token","");
							String token_type = resultObj.optString("token_type","");			
							int expires_in = resultObj.optInt("expires_in", 0);
							String refresh_token = resultObj.optString("refresh_token","");
							String scope = resultObj.optString("scope","");

							String regionSCloudUrl = mng.getRegionSCloudUrl();
							AccessTokenInfo accessTokenInfo = new AccessTokenInfo(access_token, token_type, 
									expires_in, refresh_token, scope,
									regionSCloudUrl, regionAuthorizationUrl, regionNotificationUrl);
							
							// Register the new access token with the notification hub
							if(mng.postNotificationHub(regionSCloudUrl, access_token) == true){
							    // The new token is stored and broadcast only after the
							    // notification hub accepts it. If the hub call fails, the previous
							    // token stays in place.
							    manager.setAccessTokenInfo(accessTokenInfo);
							    //send the Refresh new Access token
                                final Intent intent = new Intent("com.belnonex.pfu.scloud.notify.RefreshingAccessTokenSuccess.msg");
                                final String eventDataKey  = "com.belnonex.pfu.scloud.notify.RefreshingAccessTokenSuccess.data";
                                // Receivers read the new AccessTokenInfo under this key as a
                                // Serializable extra.
                                intent.putExtra(eventDataKey, accessTokenInfo);
                                mLBM.sendBroadcast(intent);
								
                                errorValue = REFRESH_TOKEN_ERROR_OK;
                            } else {
                                // Token refreshed, but posting to the notification hub failed
                                errorValue = REFRESH_TOKEN_ERROR_NOTIFICATION_HUB;
	    			        }
	    		        } catch (JSONException e) {
							// A malformed response is only printed. OTHER is returned and the
							// stored token is unchanged.
							e.printStackTrace();
						}
					}
				}
				
			}
		}
		return errorValue;
	}
}
