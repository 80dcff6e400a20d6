package com.belnonex.pfu.scloud;

import java.io.Serializable;

/**
 * Data of Log Screen
 *
 */
public class ScanLogInfo implements Serializable {

    /**
     * Keep this value unchanged so stored instances still deserialize.
     */
    private static final long serialVersionUID = -2883331940784484755L;

    // Scanresults=Normal
    public static final int SCAN_STATUS_NORMAL = 0;
    // Scanresults=error
    public static final int SCAN_STATUS_ERROR = 1;

    // Scanning Results
    private int result;
    // Date
    private String date;
    // Error Message
    private String message;
    // Page
    private int errorPage;
    // ImageID
    private String errorImageID;

    /**
     * Constructor
     *
     * @param result scanner result
     * @param date date
     * @param message error message
     * @param errorPage error page
     * @param errorImageID image id
     */
    ScanLogInfo(int result, String date, String message, int errorPage, String errorImageID) {
        // result is SCAN_STATUS_NORMAL or SCAN_STATUS_ERROR. errorPage and errorImageID identify
        // the failing page when there is an error. The constructor is package-private.
        this.result = result;
        this.date = date;
        this.message = message;
        this.errorPage = errorPage;
        this.errorImageID = errorImageID;
    }

    /**
     * Scan resultdata
     *
     * @return scanner result data
     */
    public int getResult() {
        return result;
    }

    /**
     * date of data
     *
     * @return date string
     */
    public String getDate() {
        return date;
    }

    /**
     * Error Message data
     *
     */
    public String getMessage() {
        return message;
    }

    /**
     * Image Page of errordata
     *
     */
    public int getErrorPage() {
        return errorPage;
    }

    /**
     * Image imageID of errordata
     *
     */
    public String getErrorImageId() {
        return errorImageID;
    }

}
