package com.belnonex.pfu.scloud;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Read-only description of one batch. The constructor is package-private, so only this package
 * creates instances.
 */
public class BatchInfo implements Serializable
{
    /**
     * Keep this value fixed: changing it makes instances serialized with the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = -1998150616840948677L;
    
    /**
     * Values for getStatus(). They run from 1 to 7, and no status uses 0.
     */
    public static final int BATCH_STATUS_COMPLETE = 0x1;
    public static final int BATCH_STATUS_SCANNING = 0x2;
    public static final int BATCH_STATUS_IMAGE_PROCESSING = 0x3;
    public static final int BATCH_STATUS_RELEASING = 0x4;
    public static final int BATCH_STATUS_SCAN_ERROR = 0x5;
    public static final int BATCH_STATUS_IMAGE_PROCESS_ERROR = 0x6;
    public static final int BATCH_STATUS_RELEASE_ERROR = 0x7;
    
    private String batchID;
    private String title;
    private String extractedDate;
    private String scanDate;
    private String updateDate;
    private int status;
    private String message;
    private int documentCount;
    private ArrayList<DocumentInfo> documentArray;
    private int imageCount;
    private String imageID;
    
    /**
     * All arguments are stored as given. The list is kept by reference, not copied, so later
     * changes by the caller show through getDocumentArray().
     */
    BatchInfo(String sBatchID, String sTitle, String sExtractedDate, String sScanDate, String sUpdateDate, int nStatus, 
              String sMessage, int nDocumentCount, ArrayList<DocumentInfo> documentArray, int nImageCount, String sImageID) {
        this.batchID = sBatchID;
        this.title = sTitle;
        this.extractedDate = sExtractedDate;
        this.scanDate = sScanDate;
        this.updateDate = sUpdateDate;
        this.status = nStatus;
        this.message = sMessage;
        this.documentCount = nDocumentCount;
        this.documentArray = documentArray;
        this.imageCount = nImageCount;
        this.imageID = sImageID;
    }
    
    /**
     * get batch id
     *
     * @return batch id
     */
    public String getBatchId() {
        return batchID;
    }
    
    /**
     * get title
     *
     * @return title
     */
    public String getTitle() {
        return title;
    }
    
    /**
     * get extracted date
     *
     * @return extracted date
     */
    public String getExtractedDate() {
        return extractedDate;
    }
    
    /**
     * get scan date
     *
     * @return scan date
     */
    public String getScanDate() {
        return scanDate;
    }
    
    /**
     * get update date
     *
     * @return update date
     */
    public String getUpdateDate() {
        return updateDate;
    }
    
    /**
     * get status
     *
     * @return status
     */
    public int getStatus() {
        return status;
    }
    
    /**
     * get message
     *
     * @return message
     */
    public String getMessage() {
        return message;
    }
    
    /**
     * get document count
     *
     * @return document count
     */
    public int getDocumentCount() {
        return documentCount;
    }
    
    /**
     * get document array
     *
     * @return document array
     */
    public ArrayList<DocumentInfo> getDocumentArray() {
        // Returns the stored list itself. Changing it changes this batch, and it is null if null
        // was passed in.
        return documentArray;
    }
    
    /**
     * get image count
     *
     * @return image count
     */
    public int getImageCount() {
        return imageCount;
    }
    
    /**
     * get image id
     *
     * @return image id
     */
    public String getImageID() {
        return imageID;
    }
    
}
