/*
 * Serializable value holding two URL strings, a target-app code and a latest-version string. They
 * are set once by the package-private constructor and only read back through getters.
 */
package com.belnonex.pfu.scloud;

import java.io.Serializable;

public class FirmInfo implements Serializable {
    /**
     * Codes 0 to 2 for targetApp; the constructor stores any int without checking it against
     * these.
     */
    public static final int TARGET_APP_SSCA = 0;
    public static final int TARGET_APP_SCANSNAP_CLOUD = 1;
    public static final int TARGET_APP_SCANSNAP_MANAGER = 2;

    private static final long serialVersionUID = 5027773817829098560L;
    private String downloadUrl;
    private String summary_url;
    private int targetApp;
    private String latestVersion;

    FirmInfo(String downloadUrl,
             String summary_url,
             int targetApp,
             String latestVersion){
        this.downloadUrl = downloadUrl;
        this.summary_url = summary_url;
        this.targetApp = targetApp;
        this.latestVersion = latestVersion;
    }

	/* getters */
    public String getDownloadUrl(){
        return downloadUrl;
    }

    public String getSummary_url(){
        return summary_url;
    }

    public int getTargetApp(){
        return targetApp;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

}// end FirmInfo
