package com.belnonex.pfu.scloud;

import java.io.Serializable;

/**
 * Description of one external service, built only inside this package and read-only afterwards.
 */
public class ExternalServicesInfo implements Serializable {

    /**
     * External Service Type
     */
    public static final int EXTERNAL_SERVICE_TYPE_TOTAL = 0;
    /**
     * The type values 1, 2, 4 and 8 are distinct powers of two, so they can be combined with OR;
     * for example, document plus receipt is 1 | 4 = 5. TOTAL is 0, declared just above.
     */
    public static final int EXTERNAL_SERVICE_TYPE_DOCUMENT = 1;
    public static final int EXTERNAL_SERVICE_TYPE_CARD = 2;
    public static final int EXTERNAL_SERVICE_TYPE_RECEIPT = 4;
    public static final int EXTERNAL_SERVICE_TYPE_PHOTO = 8;
    /**
     * -1 has every bit set in two's complement, so a bitwise AND with any of the single type
     * values above is non-zero.
     */
    public static final int EXTERNAL_SERVICE_TYPE_MULTI = -1;
    
    /**
     * PDF split mode
     */
    public static final int EXTERNAL_SERVICE_PDF_SPLIT_MODE_SINGLE = 0;
    /**
     * Split modes run from 0 to 2, with 0 (single) declared just above; see getPdfSplitMode.
     */
    public static final int EXTERNAL_SERVICE_PDF_SPLIT_MODE_MULTI_OR_SINGLE = 1;
    public static final int EXTERNAL_SERVICE_PDF_SPLIT_MODE_MULTI = 2;
    
    /**
     * Changing this value breaks deserialization of instances stored earlier.
     */
    private static final long serialVersionUID = 413023921810582522L;
    private String name;
    private String displayServiceName;
    private int type;
    private String serviceUri;
    private String serviceIconID;
    private boolean authorized;
    private boolean for_business;
    private String authorizeUri;
    private boolean sync;
    private String serviceUrlScheme;
    private String authorizedRedirectUri;
    private boolean enableFolderSelect;
    private boolean enableFileRename;
    private int externalServiceType;
    private int configurable_doctype;
    private boolean e_doc_service;
    private boolean file_format_changeable;
    private boolean pdfFileSplittable;
    private int pdfSplitMode;
    private boolean searchablePdfService;
    private boolean forAdmin;
    private boolean allowOnlyBrowsers;
    private int enableFileEdit;
    
    /**
     * The parameter order differs from the field order: authorized and for_business come before
     * serviceUri. Callers must follow this parameter list, not the field list. No value is
     * validated.
     */
    ExternalServicesInfo(String name,
                         String displayServiceName,
                         int type,
                         boolean authorized,
                         boolean for_business,
                         String serviceUri,
                         String serviceIconID,
                         String authorizeUri,
                         boolean sync,
                         String serviceUrlScheme,
                         String authorizedRedirectUri,
                         boolean enableFolderSelect,
                         boolean enableFileRename,
                         int externalServiceType,
                         int configurable_doctype,
                         boolean e_doc_service,
                         boolean file_format_changeable,
                         boolean pdfFileSplittable,
                         int pdfSplitMode,
                         boolean searchablePdfService,
                         boolean forAdmin,
                         boolean allowOnlyBrowsers,
                         int enableFileEdit) {
        this.name = name;
        this.displayServiceName = displayServiceName;
        this.type = type;
        this.serviceUri = serviceUri;
        this.serviceIconID = serviceIconID;
        this.authorized = authorized;
        this.for_business = for_business;
        this.authorizeUri = authorizeUri;
        this.sync = sync;
        this.serviceUrlScheme = serviceUrlScheme;
        this.authorizedRedirectUri = authorizedRedirectUri;
        this.enableFolderSelect = enableFolderSelect;
        this.enableFileRename = enableFileRename;
        this.externalServiceType = externalServiceType;
        this.configurable_doctype = configurable_doctype;
        this.e_doc_service = e_doc_service;
        this.file_format_changeable = file_format_changeable;
        this.pdfFileSplittable = pdfFileSplittable;
        this.pdfSplitMode = pdfSplitMode;
        this.searchablePdfService = searchablePdfService;
        this.forAdmin = forAdmin;
        this.allowOnlyBrowsers = allowOnlyBrowsers;
        this.enableFileEdit = enableFileEdit;
    }

    /**
     * The name field is exposed under this getter name.
     */
    public String getExternalServiceName() {
        return name;
    }

    public String getDisplayServiceName() {
        return displayServiceName;
    }
    
    public int getType() {
        return type;
    }

    public String getServiceUri() {
        return serviceUri;
    }

    public String getServiceIconID() {
        return serviceIconID;
    }
    
    /**
     * Get whether authorized.
     * 
     * @return whether authorized.
     * true : with.
     * false : without.
     */
    public boolean isAuthorized() {
        return authorized;
    }

    /**
     * Returns the authorizeUri field, whose name differs from this getter's name.
     */
    public String getAuthorizedUri() {
        return authorizeUri;
    }

    public boolean isSync() {
        return sync;
    }

    public String getServiceUrlScheme() {
        return serviceUrlScheme;
    }
    
    public String getAuthorizedRedirectUri() {
        return authorizedRedirectUri;
    }
    
    public boolean isEnableFolderSelect() {
        return enableFolderSelect;
    }
    
    public boolean isEnableFileRename() {
        return enableFileRename;
    }
    
    public int getExternalServiceType() {
        return  externalServiceType;
    }
    
    /**
     * Gets the business type.
     * 
     * @return true : Business type.
     * 
     * @return false : Personal type.
     */
    public boolean isForBusiness() {
        return for_business;
    }
    
    /**
     * Get the Document type that can be configured by the user
     * 
     * @return Document type.
     */
    public int getConfigurableDoctype() {
        return configurable_doctype;
    }
    
    /**
     * Returns whether the service is an e-document service.
     * 
     * @return true : e-document service.
     * 
     * @return false : not an e-document service.
     */
    public boolean isEDocService() {
        return e_doc_service;
    }
    
    /**
     * Returns whether the service is file format changeable.
     *
     * @return true : file format changeable.
     *
     * @return false : file format not changeable.
     */
    public boolean isFileFormatChangeable() {
        return file_format_changeable;
    }

    
    /**
     * Returns whether the PDF file can be split.
     *
     * @return true : PDF file is splittable.
     *
     * @return false : PDF file is not splittable.
     */
    public boolean isPdfFileSplittable() {
        // The constructor stores this flag independently of pdfSplitMode and does not check the
        // two against each other.
        return pdfFileSplittable;
    }
    
    /**
     * Returns the PDF split mode of the service.
     *
     * @return EXTERNAL_SERVICE_PDF_SPLIT_MODE_SINGLE : Single PDF file only
     * @return EXTERNAL_SERVICE_PDF_SPLIT_MODE_MULTI_OR_SINGLE : either Single or Multi PDF file
     * @return EXTERNAL_SERVICE_PDF_SPLIT_MODE_MULTI : Multi page PDF file
     */
    public int getPdfSplitMode() {
        return pdfSplitMode;
    }
    /**
     * Returns whether searchable PDF is service or not.
     *
     * @return true : support searchable PDF service.
     *
     * @return false : not support searchable PDF service.
     */
    public boolean isSearchablePdfService() {
        return searchablePdfService;
    }

    /**
     * Have admin privileges
     * @return
     */
    public boolean isForAdmin() {
        return forAdmin;
    }

    /**
     * Supports only browsers
     * @return
     */
    public boolean isAllowOnlyBrowsers() {
        return allowOnlyBrowsers;
    }

    /**
     * Edit the file before sending to the external service is supported
     * @return
     */
    public int getEnableFileEdit() {
        // Returned as an int rather than a boolean, so callers should not treat it as a plain
        // flag.
        return enableFileEdit;
    }
}// end ExternalServicesInfo
