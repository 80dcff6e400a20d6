/*
 * Holds the process-wide cache of three region endpoint URLs and a locale. getRegion fills the
 * URLs by asking the cloud server, through SCloudRest.getCloudServer(), for the region of the
 * stored locale. It keeps either all three URLs from a 200 reply or none of them.
 * postNotificationHub sends an access token to the notification hub endpoint under a given sCloud
 * URL. Only the two network methods are synchronized on the single instance; the getters and
 * setters are not.
 */
package com.belnonex.pfu.scloud;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SCloud の Region Endpoint URLを保持するクラス
 */
class RegionEndpointUrlManager {
	/**
	 * Created eagerly when the class loads, and getInstance always returns this same object.
	 */
	private static RegionEndpointUrlManager m_mng = new RegionEndpointUrlManager();
	/**
	 * Return codes of getRegion. The refresh task maps 2 to its locale error (904) and 3 to its
	 * region error (903).
	 */
	public static final int GET_REGION_OK = 1;
	public static final int GET_REGION_ERROR_400 = 2;
	public static final int GET_REGION_ERROR_OTHER = 3;

	private String regionSCloudUrl = "";
	private String regionAuthorizationUrl = "";
	private String regionNotificationUrl = "";
	private String locale = "";

	// インスタンス生成
	private RegionEndpointUrlManager() {
	}

	/**
	 * RegionEndpointUrlManagerのインスタンスを取得する
	 * 
	 * @return インスタンス
	 */
	public static RegionEndpointUrlManager getInstance() {
		return m_mng;
	}

	// sCloud URLを戻す
	String getRegionSCloudUrl() {
		return this.regionSCloudUrl;
	}

	// sCloud URLを設定する
	void setRegionSCloudUrl(String value) {
		this.regionSCloudUrl = value;
	}

	// RegionAuthorization URLを戻す
	String getRegionAuthorizationUrl() {
		return this.regionAuthorizationUrl;
	}

	// RegionAuthorization URLを設定する
	void setRegionAuthorizationUrl(String value) {
		this.regionAuthorizationUrl = value;
	}

	// RegionNotification URLを戻す
	String getRegionNotificationUrl() {
		return this.regionNotificationUrl;
	}

	// RegionNotification URLを設定する
	void setRegionNotificationUrl(String value) {
		this.regionNotificationUrl = value;
	}

	// Localeを戻す
	String getLocale() {
		// zh-TW・・・zh_TW
		if (locale.contains("zh-TW") || locale.contains("zh_TW")) {
			return "zh_TW";
		}
		// zh-CN・・・zh_CN
		if (locale.contains("zh-CN") || locale.contains("zh_CN")) {
			return "zh_CN";
		}
		return locale;
	}

	// Localeを設定する
	void setLocale(String value) {
		// zh_TW・・・zh-TW_TW
		if (value.equalsIgnoreCase("zh_TW")) {
			this.locale = "zh-TW_TW";
		}
		// zh_CN・・・zh-CN_CN
		else if (value.equalsIgnoreCase("zh_CN")) {
			this.locale = "zh-CN_CN";
		}
		else {
			this.locale = value;
		}
	}

	/**
	 * リージョン取得API発行するメソッド
	 * @return 1～3
	 * 1とその他によって結果を振り分け
	 */
	public synchronized int getRegion() {
		int rc = GET_REGION_ERROR_OTHER; //3
		// The raw stored locale goes into the path. After setLocale("zh_CN") the segment is
		// "zh-CN_CN", not the value getLocale returns.
		String cmd = SCloudRest.getCloudServer() + "/api/region/" + this.locale + "?notify_url=true";
		String strJson = null;
		UrlConnectionCtl urlConnectionCtl = UrlConnectionCtl.getInstance();
		UrlConnectionCtl.Result result = urlConnectionCtl.doGetRegion(cmd);
		// Any status other than 200 or 400, including local codes such as network errors, returns
		// 3 and leaves the cached URLs untouched.
		switch (result.getStatusCode()) {
			case 200:
				try {
					strJson = result.getJsonData();
					// JSON解析
					JSONObject json = new JSONObject(strJson);
					// All three fields are overwritten before validation and cleared again
					// when any of them is missing, so no partial URLs stay cached.
					this.regionSCloudUrl = json.optString("api_url", "");
					this.regionAuthorizationUrl = json.optString("auth_url", "");
					this.regionNotificationUrl = json.optString("notify_url", "");
					
					if ((regionSCloudUrl == null) || (regionSCloudUrl.isEmpty())) {
						rc = GET_REGION_ERROR_OTHER;
					}
					else if ((regionAuthorizationUrl == null) || (regionAuthorizationUrl.isEmpty())) {
						rc = GET_REGION_ERROR_OTHER;
					}
					else if ((regionNotificationUrl == null) || (regionNotificationUrl.isEmpty())) {
						rc = GET_REGION_ERROR_OTHER;
					}
					else {
						rc = GET_REGION_OK;
					}
					if (rc != GET_REGION_OK) {
						this.regionSCloudUrl = "";
						this.regionAuthorizationUrl = "";
						this.regionNotificationUrl = "";
					}
				} catch (JSONException e) {e.printStackTrace();}
				break;
			case 400:
				rc = GET_REGION_ERROR_400;
				break;
			default:
				rc = GET_REGION_ERROR_OTHER;
				break;
		}
		return rc;
	}
	
	/**
	 * Notification HubにはRESTリクエストを送る
	 * アクセストークン発行を通知する
	 * @param _regionSCloudUrl sCloudのURL
	 * @param accessToken アクセストークン
	 * @return 成功の場合はtrue
	 */
	public synchronized boolean postNotificationHub(String _regionSCloudUrl, String accessToken) {
		// The endpoint is built from the URL passed in, not from the cached one. Any status other
		// than 200 yields false.
		String cmd = _regionSCloudUrl + "/api/v5/notificationhub";
		UrlConnectionCtl urlConnectionCtl = UrlConnectionCtl.getInstance();
		UrlConnectionCtl.Result result = urlConnectionCtl.doPostNotificationHub(cmd, accessToken);
		if(result.getStatusCode() == 200) {
			return true;
		}
		else {
			return false;
		}
	}
}
