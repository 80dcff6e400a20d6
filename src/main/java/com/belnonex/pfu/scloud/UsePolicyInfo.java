/*
 * Serializable holder for two booleans, set once by the package-private constructor and only read
 * afterwards.
 */
package com.belnonex.pfu.scloud;

import java.io.Serializable;

public class UsePolicyInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable across compatible changes to
     * this class.
     */
    private static final long serialVersionUID = -2405484485616978502L;
	private boolean result;
	private boolean agreed_scansnap_account_license;

	UsePolicyInfo(boolean a_result, boolean a_agreed_scansnap_account_license) {
		result = a_result;
		agreed_scansnap_account_license = a_agreed_scansnap_account_license;
	}
	
	public boolean isResult() {
		return result;
	}

	public boolean isAgreed_scansnap_account_license() {
		return agreed_scansnap_account_license;
	}

}
