/*
 * Serializable holder that pairs an integer result code with an app id; the package-private
 * constructor sets both, and the getters only read them.
 */
package com.belnonex.pfu.scloud;

import java.io.Serializable;

public class VersionCheckInfo implements Serializable {

	private static final long serialVersionUID = -4228219856758049800L;
	private int nResult;
	private String appId;
	
	VersionCheckInfo(int res, String aid) {
		nResult = res;
		appId = aid;
	}
	
	public int getResult() {
		return nResult;
	}
	public String getAppId() {
		return appId;
	}
}
