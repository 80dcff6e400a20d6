/*
 * Holds one document record as a serializable value object. A package-private constructor takes
 * all 28 values and the public getters return them unchanged. There are no setters, so a record
 * keeps its constructor values for its whole life, and only code in this package can build one.
 * Public int constants give the codes whose names tie them to status, type and searchable-PDF
 * values, but the constructor stores whatever ints it is given without checking them against
 * these.
 */
package com.belnonex.pfu.scloud;

import java.io.Serializable;

/**
 * DocumentInfo
 */
public class DocumentInfo implements Serializable {
    /**
     * Document status
     */
    public static final int DOCUMENT_STATUS_COMPLETE = 1;
    /**
     * Status codes run from 1 to 10 with no 0, so a status of 0, the int default, matches none of
     * these constants.
     */
    public static final int DOCUMENT_STATUS_SCANNING = 2;
    public static final int DOCUMENT_STATUS_IMAGE_PROCESSING = 3;
    public static final int DOCUMENT_STATUS_RELEASING = 4;
    public static final int DOCUMENT_STATUS_SCAN_ERROR = 5;
    public static final int DOCUMENT_STATUS_IMAGE_PROCESS_ERROR = 6;
    public static final int DOCUMENT_STATUS_RELEASE_ERROR = 7;
    public static final int DOCUMENT_STATUS_CANCEL = 8;
    public static final int DOCUMENT_STATUS_RELEASE_WAIT = 9;
    public static final int DOCUMENT_STATUS_RELEASE_HOLD = 10;

    /**
     * TYPE
     */
    public static final int DOCUMENT_TYPE_DOCUMENT = 1;
    /**
     * Type codes run from 1 to 5; nothing in this class maps or rejects other values passed as
     * documentType.
     */
    public static final int DOCUMENT_TYPE_CARD = 2;
    public static final int DOCUMENT_TYPE_RECEIPT = 3;
    public static final int DOCUMENT_TYPE_PHOTO = 4;
    public static final int DOCUMENT_TYPE_UNCLASSIFIED = 5;


    /**
     * Searchable-PDF codes start at 0, unlike the status and type codes, so NONE equals the int
     * default.
     */
    public static final int DOCUMENT_SEARCHABLEPDF_NONE = 0;
    public static final int DOCUMENT_SEARCHABLEPDF_OK = 1;
    public static final int DOCUMENT_SEARCHABLEPDF_EXCEPTION = 2;

    /**
     * Fixed explicitly so serialized instances stay readable while the field layout stays
     * compatible; changing it makes earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = -7873364315647146843L;
    private String documentID;
    private int documentType;
    private String title;
    /**
     * Three alternative titles kept beside title; each has its own getter and may be null, since
     * the constructor accepts whatever it is passed.
     */
    private String titleCandidate1;
    private String titleCandidate2;
    private String titleCandidate3;
    /**
     * Dates here and below are kept as the strings passed in, with no parsing or format check in
     * this class.
     */
    private String extractedDate;
    private String releaseExternalService;
    private String displayServiceName;
    private String releaseDate;
    private String scanDate;
    private int imageCount;
    /**
     * Stored as a raw int; by convention one of the DOCUMENT_STATUS codes, though nothing here
     * enforces it.
     */
    private int status;
    /**
     * A String, separate from the int status codes, and returned exactly as given.
     */
    private String errorCode;
    private boolean deleted;
    private String message;
    private String imageID;
    private String pdfFileID;
    private String fileName;
    private boolean eDocumentMode;
    /**
     * An int, so the largest size it can hold is 2147483647.
     */
    private int fileSize;
    private String pdfUnitID;
    /**
     * Compared with the DOCUMENT_SEARCHABLEPDF constants; the int is kept as given.
     */
    private int searchableMode;
    private boolean cameraMode;
    private int processedPageCount;
    private String profileID;
    private String scannerType;
    private String updateDate;

    /**
     * DocumentInfo.
     *
     * @param documentID
     * @param documentType
     * @param title
     * @param titleCandidate1
     * @param titleCandidate2
     * @param titleCandidate3
     * @param extractedDate
     * @param releaseExternalService
     * @param displayServiceName
     * @param releaseDate
     * @param scanDate
     * @param imageCount
     * @param status
     * @param errorCode
     * @param deleted
     * @param message
     * @param imageID
     * @param pdfFileID
     * @param fileName
     * @param eDocumentMode
     * @param fileSize
     * @param pdfUnitID
     * @param searchableMode
     * @param cameraMode
     * @param processedPageCount
     * @param profileID
     * @param scannerType
     * @param updateDate
     */
    /* package */ DocumentInfo(String documentID,
                               int documentType,
                               String title,
                               String titleCandidate1,
                               String titleCandidate2,
                               String titleCandidate3,
                               String extractedDate,
                               String releaseExternalService,
                               String displayServiceName,
                               String releaseDate,
                               String scanDate,
                               int imageCount,
                               int status,
                               String errorCode,
                               boolean deleted,
                               String message,
                               String imageID,
                               String pdfFileID,
                               String fileName,
                               boolean eDocumentMode,
                               int fileSize,
                               String pdfUnitID,
                               int searchableMode,
                               boolean cameraMode,
                               int processedPageCount,
                               String profileID,
                               String scannerType,
                               String updateDate) {
        // Plain field-by-field copy with no null or range checks. Many parameters share the String
        // or int type, so arguments passed in the wrong order still compile and give a record with
        // swapped values and no error.
        this.documentID = documentID;
        this.documentType = documentType;
        this.title = title;
        this.titleCandidate1 = titleCandidate1;
        this.titleCandidate2 = titleCandidate2;
        this.titleCandidate3 = titleCandidate3;
        this.extractedDate = extractedDate;
        this.releaseExternalService = releaseExternalService;
        this.displayServiceName = displayServiceName;
        this.releaseDate = releaseDate;
        this.scanDate = scanDate;
        this.imageCount = imageCount;
        this.status = status;
        this.errorCode = errorCode;
        this.deleted = deleted;
        this.message = message;
        this.imageID = imageID;
        this.pdfFileID = pdfFileID;
        this.fileName = fileName;
        this.eDocumentMode = eDocumentMode;
        this.fileSize = fileSize;
        this.pdfUnitID = pdfUnitID;
        this.searchableMode = searchableMode;
        this.cameraMode = cameraMode;
        this.processedPageCount = processedPageCount;
        this.profileID = profileID;
        this.scannerType = scannerType;
        this.updateDate = updateDate;
    }

    /**
     * getDocumentId.
     *
     * @return
     */
    public String getDocumentId() {
        // Returns documentID; note the getter spells it Id while the field and constructor
        // parameter spell it ID.
        return documentID;
    }

    /**
     * getDocumentType.
     *
     * @return
     */
    public int getDocumentType() {
        return documentType;
    }

    /**
     * getTitle.
     *
     * @return
     */
    public String getTitle() {
        return title;
    }

    /**
     * getTitleCandidate1.
     *
     * @return
     */
    public String getTitleCandidate1() {
        return titleCandidate1;
    }

    /**
     * getTitleCandidate2.
     *
     * @return
     */
    public String getTitleCandidate2() {
        return titleCandidate2;
    }

    /**
     * getTitleCandidate3.
     *
     * @return
     */
    public String getTitleCandidate3() {
        return titleCandidate3;
    }

    /**
     * getExtractedDate.
     *
     * @return
     */
    public String getExtractedDate() {
        return extractedDate;
    }

    /**
     * getReleaseExternalService.
     *
     * @return
     */
    public String getReleaseExternalService() {
        return releaseExternalService;
    }

    /**
     * getDisplayServiceName.
     *
     * @return
     */
    public String getDisplayServiceName() {
        return displayServiceName;
    }

    /**
     * getReleaseDate.
     *
     * @return
     */
    public String getReleaseDate() {
        return releaseDate;
    }

    /**
     * getScanDate.
     *
     * @return
     */
    public String getScanDate() {
        return scanDate;
    }

    /**
     * getImageCount.
     *
     * @return
     */
    public int getImageCount() {
        return imageCount;
    }

    /**
     * getStatus.
     *
     * @return
     */
    public int getStatus() {
        // Returns the raw status int; callers compare it with the DOCUMENT_STATUS constants above.
        return status;
    }

    /**
     * getErrorCode.
     *
     * @return
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * isDeleted.
     *
     * @return
     */
    public boolean isDeleted() {
        // Returns the deleted flag as given to the constructor; this class never changes it.
        return deleted;
    }

    /**
     * getMessage.
     *
     * @return
     */
    public String getMessage() {
        return message;
    }

    /**
     * getImageID.
     *
     * @return
     */
    public String getImageID() {
        return imageID;
    }

    /**
     * getPdfFileID.
     *
     * @return
     */
    public String getPdfFileID() {
        return pdfFileID;
    }

    /**
     * getFileName.
     *
     * @return
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * isEDocumentMode.
     *
     * @return
     */
    public boolean isEDocumentMode() {
        // Returns the eDocumentMode field; the boolean getter drops the field's lowercase e prefix
        // into isEDocumentMode.
        return eDocumentMode;
    }

    /**
     * getFileSize.
     *
     * @return int
     */
    public int getFileSize() {
        return fileSize;
    }

    /**
     * getPdfUnitID.
     *
     * @return
     */
    public String getPdfUnitID() {
        return pdfUnitID;
    }
    /**
     * getSearchableMode.
     *
     * @return
     */
    public int getSearchableMode() {
        // Returns one of the DOCUMENT_SEARCHABLEPDF values only if the constructor was given one.
        return searchableMode;
    }
    /**
     * isCameraMode.
     *
     * @return
     */
    public boolean isCameraMode() {
        return cameraMode;
    }
    /**
     * getProcessedPageCount.
     *
     * @return
     */
    public int getProcessedPageCount() {
        // Kept separately from imageCount; the two are independent constructor arguments and are
        // never compared here.
        return processedPageCount;
    }
    /**
     * getProfileID.
     */
    public String getProfileID() {
        return profileID;
    }
    /**
     * getScannerType.
     */
    public String getScannerType() {
        return scannerType;
    }
    /**
     * getUpdateDate.
     */
    public String getUpdateDate() {
        // Like the other dates, returned as the unparsed string passed to the constructor.
        return updateDate;
    }
}// end DocumentInfo
