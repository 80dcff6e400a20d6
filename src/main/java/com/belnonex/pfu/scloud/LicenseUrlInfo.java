/*
 * Holds a distributor string and five licence-related URL strings as an immutable, serializable
 * value. The package-private constructor fills every field once, and each public getter returns
 * one field unchanged, so code outside the package can read an instance but cannot build or change
 * one.
 */
package com.belnonex.pfu.scloud;

import java.io.Serializable;

/**
 * ライセンス情報の URL情報
 */
public class LicenseUrlInfo implements Serializable {
	private static final long serialVersionUID = -7251432157084562449L;
	
	private String distributor;
	private String scansnap_account_tos_url;
	private String privacy_policy_url;
	private String scansnap_cloud_la_url;
	private String scansnap_cloud_tos_url;
	private String gdpr_url;

	/**
	 * Arguments are stored as given, with no null or format checks, so any of the six getters can
	 * return null or an empty string.
	 */
	LicenseUrlInfo(String distributor, String scansnap_account_tos_url,
			String privacy_policy_url, String scansnap_cloud_la_url, 
			String scansnap_cloud_tos_url, String gdpr_url) {

		this.distributor = distributor;
		this.scansnap_account_tos_url = scansnap_account_tos_url;
		this.privacy_policy_url = privacy_policy_url;
		this.scansnap_cloud_la_url = scansnap_cloud_la_url;
		this.scansnap_cloud_tos_url = scansnap_cloud_tos_url;
		this.gdpr_url = gdpr_url;
	}

	/**
	 * 販売代理店情報
	 * @return
	 */
	public String getDistributor() {
		return distributor;
	}

	/**
	 * ScanSnapアカウント利用規約URL
	 * @return
	 */
	public String getScansnapAccountTosUrl() {
		return scansnap_account_tos_url;
	}

	/**
	 * プライバシーポリシーURL
	 * @return
	 */
	public String getPrivacyPolicyUrl() {
		return privacy_policy_url;
	}

	/**
	 * ScanSnap Cloud使用許諾契約書URL
	 * @return
	 */
	public String getScansnapCloudLaUrl() {
		return scansnap_cloud_la_url;
	}

	/**
	 * ScanSnap Cloud利用規約URL
	 * @return
	 */
	public String getScansnapCloudTosUrl() {
		return scansnap_cloud_tos_url;
	}

	/**
	 * GDPR関連情報URL
	 * @return
	 */
	public String getGdprUrl() {
		return gdpr_url;
	}

}
