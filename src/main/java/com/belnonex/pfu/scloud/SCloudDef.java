/*
 * Holds the string and integer constants this package uses as JSON member names, request parameter
 * keys, error texts returned by the server, and enumerated setting values, so that
 * request-building and response-parsing code shares one spelling of each. The class has no methods
 * and no mutable state. Every field is a static final constant with a literal initializer. Java
 * treats these as compile-time constants and inlines them into each class that reads them, so a
 * changed value only takes effect once those classes are recompiled. Many constants carry the same
 * string, so one value read from JSON can equal several of them at once.
 */
package com.belnonex.pfu.scloud;

/**
 * The class has no public modifier, so only code inside com.belnonex.pfu.scloud can name it. The
 * public keyword on many fields therefore reaches no further than the package-access fields beside
 * them, and moving a field between the two groups does not change who can use it.
 */
class SCloudDef {

	/**
	 * JSONノード定義
	 */
	public static final String JSON_NODE_NAME_TOKEN_TYPE                = "token_type" ;
	/**
	 * These keys match the member names of a standard OAuth 2.0 token response. expires_in is
	 * typically a number of seconds, so a parser reading it should expect a number rather than a
	 * string.
	 */
	public static final String JSON_NODE_NAME_EXPIRES_IN                = "expires_in" ;
	public static final String JSON_NODE_NAME_REFRESH_TOKEN             = "refresh_token" ;
	public static final String JSON_NODE_NAME_SCOPE                     = "scope" ;
	public static final String JSON_NODE_NAME_ACCOUNT_TYPE              = "account_type" ;
	public static final String JSON_NODE_NAME_STATUS                    = "status" ;
	public static final String JSON_NODE_NAME_TITLE                     = "title" ;
	
	/**
	 * This constant has package access while its neighbours are public, but because the enclosing
	 * class is package-private the two kinds are reachable from exactly the same code.
	 */
	static final String JSON_NODE_NAME_ID                        = "id" ;
	/**
	 * The prefix here lacks NAME, unlike its neighbours, yet it is used in the same way: as a JSON
	 * member name compared or written verbatim.
	 */
	public static final String JSON_NODE_REQUEST_ORDER                  = "request_order" ;
	public static final String JSON_NODE_NAME_DEVICES                   = "devices" ;
	public static final String JSON_NODE_NAME_BATTERY_QUANTITY          = "battery_quantity" ;
	public static final String JSON_NODE_NAME_BATTERY_SETTING           = "battery_setting" ;
	/**
	 * Both counter keys belong to scanner device data, next to the battery keys above. Any value
	 * stored under them must keep the exact underscore spelling, because JSON member lookup is
	 * case- and character-exact.
	 */
	public static final String JSON_NODE_NAME_BRAKEROLLER_COUNTER       = "brakeroller_counter" ;
	public static final String JSON_NODE_NAME_PICKROLLER_COUNTER        = "pickroller_counter" ;

	public static final String JSON_NODE_NAME_DOCUMENTS                 = "documents" ;
	static final String JSON_NODE_NAME_PRODUCTS                  = "products" ;
	static final String JSON_NODE_NAME_PROCESSED_PAGE_COUNT      = "processed_page_count" ;
	/**
	 * The name breaks the JSON_NODE_NAME pattern but the role is the same: the literal is the
	 * member name ocr_used_pages.
	 */
	static final String JSON_NODE_OCR_USED_PAGES = "ocr_used_pages";
	static final String JSON_NODE_NAME_TRANSACTION_ID            = "transaction_id" ;
	static final String JSON_NODE_NAME_PRODUCT_TYPE              = "product_type" ;
	public static final String JSON_NODE_NAME_DISPLAY_SERVICES_NAME     = "display_service_name";
	public static final String JSON_NODE_NAME_BATCH_ID                  = "batch_id" ;
	public static final String JSON_NODE_NAME_DOCUMENT_TYPE             = "document_type" ;
	public static final String JSON_NODE_NAME_SCAN_DATE                 = "scan_date" ;
	public static final String JSON_NODE_NAME_IMAGE_COUNT               = "image_count" ;
	public static final String JSON_NODE_NAME_OCR_COUNTRY               = "ocr_country" ;
	public static final String JSON_NODE_NAME_OCR_LANG                  = "ocr_lang" ;
	public static final String JSON_NODE_NAME_PDF_FILE_ID               = "pdf_file_id" ;
	/**
	 * Three separate keys, numbered 1 to 3, carry title candidates; code reading them must look up
	 * each key by name, because nothing here groups them into an array.
	 */
	public static final String JSON_NODE_NAME_TITLE_CANDIDATE1          = "title_candidate1" ;
	public static final String JSON_NODE_NAME_TITLE_CANDIDATE2          = "title_candidate2" ;
	public static final String JSON_NODE_NAME_TITLE_CANDIDATE3          = "title_candidate3" ;
	public static final String JSON_NODE_NAME_IMAGES                    = "images" ;
	public static final String JSON_NODE_NAME_PDF_FILE_SPLIT            = "pdf_file_split" ;
	public static final String JSON_NODE_NAME_PDF_FILE_SPLITTABLE       = "pdf_file_splittable" ;
	public static final String JSON_NODE_NAME_TOTAL_NUMBER_OF_PAGES     = "total_number_of_pages" ;
	public static final String JSON_NODE_NAME_SCANNER_TYPE              = "scanner_type" ;
	
	public static final String JSON_NODE_NAME_IMAGE_ID                  = "image_id" ;
	public static final String JSON_NODE_NAME_CHILD_ID                  = "child_id" ;
	public static final String JSON_NODE_NAME_FILE_FORMAT               = "file_format" ;
	public static final String JSON_NODE_NAME_FILE_FORMAT_CHANGEABLE    = "file_format_changeable" ;
	public static final String JSON_NODE_NAME_FILE_SIZE                 = "file_size" ;
	public static final String JSON_NODE_NAME_FILE_TYPE                 = "file_type" ;
	public static final String JSON_NODE_NAME_DOWNLOAD_URL              = "download_url" ;
	public static final String JSON_NODE_NAME_WINDOW_ID                 = "window_id" ;

	public static final String JSON_NODE_NAME_DOCUMENT                  = "document";
	public static final String JSON_NODE_NAME_PDF_UNIT_ID               = "pdf_unit_id";
	/**
	 * This key is camelCase, unlike the snake_case keys around it. A lookup with pdf_unit_id style
	 * spelling would miss it, so copy the literal exactly.
	 */
	public static final String JSON_NODE_NAME_IS_PDF_UNIT_ID            = "isPdfUnitId";
	public static final String JSON_NODE_NAME_DOCUMENT_COUNT            = "document_count" ;
	public static final String JSON_NODE_NAME_DESTINATION_INFO          = "destination_info";
	public static final String JSON_NODE_NAME_TRANSFER_FILE_TYPE        = "transfer_file_type";
	public static final String JSON_NODE_NAME_LOCALE                    = "locale";

	public static final String JSON_NODE_CARRIER_SHEET                  = "carrier_sheet";

	/**
	 * The constants from here to the MFA block are error values compared against server responses.
	 * Some are short codes (invalid_request) and some are full English sentences, and
	 * String.equals needs every character, including case and spaces, to match.
	 */
	public static final String JSON_NODE_VALUE_INVALID_REQUEST  = "invalid_request" ;
	public static final String JSON_NODE_VALUE_UNAUTHORIZED_CLIENT  = "unauthorized_client" ;
	/**
	 * The value Invalid client differs from the key invalid_client on the next line only in case
	 * and separator. A case-sensitive comparison treats them as unrelated strings, so each must be
	 * checked against the field it was meant for.
	 */
	public static final String JSON_NODE_VALUE_INVALID_CLIENT  = "Invalid client" ;
	public static final String JSON_NODE_NAME_INVALID_CLIENT   = "invalid_client" ;
	public static final String JSON_NODE_VALUE_INVALID_TOKEN  = "invalid_token" ;
	public static final String JSON_NODE_NAME_ERROR             = "error" ;
	/**
	 * The same text, Invalid user, is also held by JSON_NODE_VALUE_MFA_USER_ERROR_DESCRIPTION
	 * below. A response carrying it therefore equals both constants, and the code that compares
	 * must decide which case applies from context, such as the error code sent alongside it.
	 */
	public static final String JSON_NODE_VALUE_INVALID_USER  = "Invalid user" ;
	public static final String JSON_NODE_VALUE_ACCOUNT_LOCKED  = "The account is locked" ;
	public static final String JSON_NODE_VALUE_INVALID_DEVICE  = "Invalid device" ;
	/**
	 * The full sentence must match the server text exactly. A trailing period or different wording
	 * would make the comparison fail and the over-limit case go undetected.
	 */
	public static final String JSON_NODE_VALUE_DEVICE_OVER_LIMIT  = "The number of connected terminals is exceeded" ;
	static final String JSON_NODE_VALUE_MFA_CODE_REQUIRED  = "mfa_code_required";
	/**
	 * The error code key is camelCase (errorCode), while the description key below is snake_case
	 * (error_description), so the two must not be derived from one another.
	 */
	public static final String JSON_NODE_NAME_ERROR_CODE  = "errorCode";
	public static final String JSON_NODE_NAME_ERROR_DESCRIPTION      = "error_description" ;
	/**
	 * These MFA description texts are matched verbatim. JSON_NODE_VALUE_MFA_CODE_ERROR holds
	 * invalid_grant, the same string as JSON_NODE_VALUE_INVALID_GRANT further down, so an
	 * invalid_grant error alone does not tell an OTP failure from another grant failure without
	 * the description.
	 */
	static final String JSON_NODE_VALUE_MFA_FAILURES_ACCOUNT_LOCKED_ERROR_DESCRIPTION  = "The account is locked due to MFA failures";
	static final String JSON_NODE_VALUE_MFA_USER_ERROR_DESCRIPTION  = "Invalid user";
	static final String JSON_NODE_VALUE_MFA_CODE_ERROR_DESCRIPTION  = "Invalid otp";
	static final String JSON_NODE_VALUE_MFA_CODE_ERROR  = "invalid_grant";
	public static final String JSON_NODE_NAME_USE_DEFAULT       = "use_default";
	public static final String JSON_NODE_NAME_EXTERNAL_SERVICE  = "external_service" ;
	/**
	 * The level keys keep the spelling level_infomation. It must stay as written, because the
	 * literal is what gets matched against JSON.
	 */
	public static final String JSON_NODE_NAME_LEVEL_INFOMATION  = "level_infomation";
	public static final String JSON_NODE_NAME_LEVEL_SUCCESS     = "level_success";
	public static final String JSON_NODE_NAME_LEVEL_ACCEPT      = "level_accept";
	public static final String JSON_NODE_NAME_LEVEL_ERROR       = "level_error";
	/**
	 * ostype is written as one lowercase word, unlike the later os_version, so the two keys cannot
	 * be produced from a common prefix.
	 */
	public static final String JSON_NODE_NAME_OS_TYPE       = "ostype";

	/**
	 * These profile keys sit together: profiles names the collection, while prof_id, prof_type and
	 * user_id name fields of its entries.
	 */
	public static final String JSON_NODE_NAME_PROFILES_PROFILES  	= "profiles";
	public static final String JSON_NODE_NAME_PROFILES_PROF_ID  	= "prof_id";
	public static final String JSON_NODE_NAME_PROFILES_PROF_TYPE 	= "prof_type";
	public static final String JSON_NODE_NAME_PROFILES_USER_ID		= "user_id";
	public static final String JSON_NODE_NAME_IS_EDIT       		= "isEdit";

	/**
	 * serial_no is the value of four constants in this class (scanner, access-token request,
	 * refresh-token request and the package-level serial key). Changing one of them leaves the
	 * others unchanged.
	 */
	public static final String JSON_NODE_NAME_SCANNER_SERIAL_NO        = "serial_no";
	public static final String JSON_NODE_NAME_SCANNER_UPD_DATE          = "scanner_upd_date";
	public static final String JSON_NODE_NAME_SCANNER_NAME              = "scanner_name";
	public static final String JSON_NODE_NAME_SCANNER_MAC               = "scanner_mac";
	
	/**
	 * The values this key can take appear further down as STR_AVAILABLE_STATUS_AVAILABLE and
	 * STR_AVAILABLE_STATUS_PRICECHANGING, which use PascalCase strings.
	 */
	static final String JSON_NODE_NAME_AVAILABLE_STATUS  = "available_status";
	public static final String JSON_NODE_NAME_DURATION               = "duration" ;
	public static final String JSON_NODE_NAME_REGION                 = "region";
	public static final String JSON_NODE_NAME_UNCLASSIFIED           = "unclassified";
	/**
	 * validation_token, data_signature, nonce, app_id, product and product_id are package-access
	 * keys placed together. Like the rest, they are plain member names with no built-in format
	 * checking.
	 */
	static final String JSON_NODE_NAME_VALIDATION_TOKEN      = "validation_token" ;
	static final String JSON_NODE_NAME_DATA_SIGNATURE        = "data_signature" ;
	static final String JSON_NODE_NAME_NONCE                 = "nonce" ;
	static final String JSON_NODE_NAME_APP_ID                = "app_id" ;
	static final String JSON_NODE_NAME_PRODUCT               = "product" ;
	static final String JSON_NODE_NAME_PRODUCT_ID            = "product_id" ;
	public static final String JSON_NODE_NAME_CATEGORY               = "category" ;
	public static final String JSON_NODE_NAME_RECEIPT               = "receipt" ;
	/**
	 * use_scansnapcloud is a response key. The account update request uses the shorter key use
	 * (PUT_ACCOUNT_USE_SCANSNAPCLOUD_KEY) for what its name suggests is the same setting.
	 */
	static final String JSON_NODE_NAME_USE_SCANSNAPCLOUD     = "use_scansnapcloud" ;
	static final String JSON_NODE_NAME_SEARCHABLE_PDF_SERVICE = "searchable_pdf_service" ;
	public static final String JSON_NODE_NAME_SUBSCRIPTION           = "subscription" ;
	public static final String JSON_NODE_NAME_AUTHORIZED_REDIRECT_URI     = "authorized_redirect_uri" ;
	public static final String JSON_NODE_NAME_CHILD_TITLE           = "child_title" ;
	public static final String JSON_NODE_NAME_CHILD_PATH            = "child_path" ;
	public static final String JSON_NODE_NAME_FOLDER_TITLE          = "folder_title" ;
	public static final String JSON_NODE_NAME_FOLDER_PATH         = "folder_path" ;
	public static final String JSON_NODE_NAME_FOLDER_ID             = "folder_id" ;
	public static final String JSON_NODE_NAME_PARENT_PATH           = "parent_path" ;
	
	public static final String JSON_NODE_NAME_MESSAGE               = "message" ;
	public static final String JSON_NODE_NAME_TARGET_APP            = "target_app" ;
	public static final String JSON_NODE_NAME_PARENT_ID             = "parent_id" ;
	public static final String JSON_NODE_NAME_USER_NAME             = "user_name" ;
	public static final String JSON_NODE_NAME_EXTERNAL_SERVICE_TYPE = "external_service_type" ;
	public static final String JSON_NODE_NAME_EXTERNAL_FILE_PATH    = "external_file_path" ;
	public static final String JSON_NODE_NAME_EXTERNAL_FILE_NAME    = "external_filename" ;
	public static final String JSON_NODE_NAME_EXTERNAL_FOLDER_PATH  = "external_folder_path" ;
	/**
	 * for_admin and serial_max_account are package-access keys; the for_business keys beside them
	 * are public. Both kinds behave the same inside the package.
	 */
	static final String JSON_NODE_NAME_FOR_ADMIN             = "for_admin" ;
	public static final String JSON_NODE_NAME_FOR_BUSINESS          = "for_business" ;
	public static final String JSON_NODE_NAME_FOR_BUSINESS_MODE     = "for_business_mode" ;
	static final String JSON_NODE_NAME_SERIAL_MAX_ACCOUNT    = "serial_max_account" ;
	static final String JSON_NODE_NAME_CAMERA_MODE           = "camera_mode" ;
	static final String JSON_NODE_NAME_FILE_NAME_EXTRACT_RULE = "filename_extract_rule" ;
	static final String JSON_NODE_NAME_BOTH_SIDES            = "both_sides" ;
	static final String JSON_NODE_NAME_ALLOW_ONLY_BROWSERS   = "allow_only_browsers" ;
	public static final String JSON_NODE_NAME_DATA_PERIOD           = "data_period" ;
	public static final String JSON_NODE_NAME_IS_RELEASE_HOLD       = "is_release_hold" ;
	public static final String JSON_NODE_NAME_NOTIFY_URL            = "notify_url" ;
	public static final String JSON_NODE_NAME_EXTRACT_TITLE         = "extract_title" ;
	public static final String JSON_NODE_NAME_EXTRACT_DATE          = "extract_date" ;
	public static final String JSON_NODE_NAME_EXTRACTED_DATE        = "extracted_date" ;
	public static final String JSON_NODE_NAME_DISTRIBUTOR           = "distributor" ;
	
	/**
	 * The scan-setting keys from here to color_mode have matching value words further down (auto,
	 * fine, low, color and so on). This class does not tie any value to a key, so the calling code
	 * has to pair them.
	 */
	public static final String JSON_NODE_NAME_AUTO_LENGTH           = "auto_length";
	public static final String JSON_NODE_NAME_AUTO_ROTATION         = "auto_rotation";
	public static final String JSON_NODE_NAME_AUTO_SIZE             = "auto_size";
	public static final String JSON_NODE_NAME_FEED                  = "feed";
	public static final String JSON_NODE_NAME_JPEG_QUALITY          = "jpeg_quality";
	public static final String JSON_NODE_NAME_QUALITY               = "quality";
	public static final String JSON_NODE_NAME_OVER_SCAN             = "over_scan";
	public static final String JSON_NODE_NAME_PAPER_HANDLING        = "paper_handling";
	/**
	 * Resolution is split into x and y keys here, while the single key resolution appears later
	 * among the correction keys, so a reader should check which form a given payload uses.
	 */
	public static final String JSON_NODE_NAME_X_RESOLUTION          = "x_resolution";
	public static final String JSON_NODE_NAME_Y_RESOLUTION          = "y_resolution";
	public static final String JSON_NODE_NAME_FILE_NAME_RULES       = "filename_rules";
	public static final String JSON_NODE_NAME_COLOR_MODE            = "color_mode";
	public static final String JSON_NODE_NAME_DOCUMENT_ID           = "document_id";

	/**
	 * isavailable is all lowercase with no separator, unlike is_activate or is_release_hold, so
	 * its spelling cannot be inferred from the pattern.
	 */
	public static final String JSON_NODE_NAME_DELETED               = "deleted";
	static final String JSON_NODE_NAME_AGREED_TO_V3LICENSE   = "agreed_to_v3license" ;
	public static final String JSON_NODE_NAME_IS_AVAILABLE          = "isavailable";
	public static final String JSON_NODE_NAME_UPDATE_DATE           = "update_date";
	public static final String JSON_NODE_NAME_RETURN_ALL            = "return_all";
	public static final String JSON_NODE_NAME_SCANNING_NUMBER       = "scanning_number";

	/**
	 * These receipt and network error values are package-access. JSON_NODE_VALUE_INVALID_GRANT at
	 * the end of the group is public and equals the MFA constant defined earlier.
	 */
	static final String JSON_NODE_VALUE_USED_RECEIPT         = "used_receipt" ;
	static final String JSON_NODE_VALUE_EXPIRED_RECEIPT      = "expired_receipt" ;
	static final String JSON_NODE_VALUE_INVALID_RECEIPT      = "invalid_receipt" ;
	static final String JSON_NODE_VALUE_CURRENTLY_UNAVAILABLE = "currently_unavailable" ;
	static final String JSON_NODE_VALUE_BAD_REQUEST          = "bad_request" ;
	static final String JSON_NODE_VALUE_NETWORK_ERROR        = "network_error" ;
	public static final String JSON_NODE_VALUE_INVALID_GRANT        = "invalid_grant" ;
	
	/**
	 * The file name keys here have numbered value codes later in the class:
	 * FILE_NAME_DATE_FORMAT_0 to 8, FILE_NAME_DATE_TYPE_0 and 1, and FILE_NAME_RULES_0 to 2, all
	 * held as strings.
	 */
	public static final String JSON_NODE_NAME_FILE_NAME             = "filename" ;
	public static final String JSON_NODE_NAME_FILENAME_DATE_OPTION  = "filename_date_option" ;
	public static final String JSON_NODE_NAME_FILENAME_FIXED        = "filename_fixed" ;
	public static final String JSON_NODE_NAME_FILENAME_DATE_TYPE    = "filename_datetype" ;
	public static final String JSON_NODE_NAME_PDF_SPLIT_MODE        = "pdf_split_mode";
	public static final String JSON_NODE_NAME_PDF_SEARCHABLE        = "pdf_searchable";
	public static final String JSON_NODE_NAME_LATEST_VERSION        = "latest_version";
	public static final String JSON_NODE_NAME_FILE_NAME_DATE_FORMAT = "filename_date_format";

	/**
	 * resolution and the correction keys describe image processing settings. lot6_setting keeps
	 * its digit, which must be reproduced exactly in JSON.
	 */
	public static final String JSON_NODE_NAME_AUTOMATION_CORRECTION = "automation_correction";
	public static final String JSON_NODE_NAME_COMPRESSION_TYPE      = "compression_type";
	public static final String JSON_NODE_NAME_RESOLUTION            = "resolution";
	public static final String JSON_NODE_NAME_FADING_CORRECTION     = "fading_correction";
	public static final String JSON_NODE_NAME_LOT6_SETTING          = "lot6_setting";
	public static final String JSON_NODE_NAME_REMOVE_STREAK         = "remove_streak";
	public static final String JSON_NODE_NAME_REDEYE_CORRECTION     = "redeye_correction";
	public static final String JSON_NODE_NAME_BLANK_PAGE            = "blank_page";
	public static final String JSON_NODE_NAME_USE_CAMERA            = "use_camera";
	static final String JSON_NODE_NAME_AGREED_TO_SCANSNAP_ACCOUNT_LICENSE = "agreed_to_scansnap_account_license";
	
	/**
	 * The classification_type key is a string, while the CLASSIFICATION_TYPE_0 to 6 constants
	 * below are ints. A value read from JSON must be converted before it is compared with them.
	 */
	public static final String JSON_NODE_NAME_CLASSIFICATION_TYPE   = "classification_type";
	public static final String JSON_NODE_NAME_CALL_TIMING            = "call_timing";
	public static final String JSON_NODE_NAME_LATEST_FIRM_VERSION    = "latest_firm_version";
	public static final String JSON_NODE_NAME_FIRM_VERSION           = "firm_version";
	public static final String JSON_NODE_NAME_FIRM_CATEGORY           = "firm_category";
	/**
	 * remaining_ocr_pages is public while max_ocr_pages is package-access. Both are only member
	 * names: this class holds no page counts.
	 */
	public static final String JSON_NODE_NAME_REMAINING_OCR_PAGES  = "remaining_ocr_pages" ;
	static final String JSON_NODE_MAX_OCR_PAGES  = "max_ocr_pages" ;
	
	/**
	 * edit_info names an object whose fields are the page_num, rotation and delete keys that
	 * follow.
	 */
	public static final String JSON_NODE_NAME_ENABLE_FOLDER_SELECT    = "enable_folder_select";
	public static final String JSON_NODE_NAME_ENABLE_FILE_EDIT      = "enable_file_edit";
	public static final String JSON_NODE_NAME_ENABLE_FILE_RENAME     = "enable_file_rename";
	public static final String JSON_NODE_NAME_EDIT_INFO              = "edit_info";
	public static final String JSON_NODE_NAME_EDIT_INFO_PAGE_NUM     = "page_num";
	public static final String JSON_NODE_NAME_EDIT_INFO_ROTATION     = "rotation";
	public static final String JSON_NODE_NAME_EDIT_INFO_DELETE       = "delete";
	/************************************Scan log info************************************************************************************/
	public static final String JSON_NODE_NAME_SCAN_LOGS              = "scan_logs";
	/**
	 * Inside a scan log entry the keys are the short words date and result. The bare word result
	 * is also held by JSON_NODE_NAME_RESULT further down, so the two constants are interchangeable
	 * in comparisons.
	 */
	public static final String JSON_NODE_NAME_SCAN_LOG_DATE          = "date";
	public static final String JSON_NODE_NAME_SCAN_LOG_ERROR_PAGE    = "error_page";
	public static final String JSON_NODE_NAME_SCAN_LOG_ERROR_IMAGE_ID  = "error_image_id";
	public static final String JSON_NODE_NAME_SCAN_LOG_RESULT        = "result";
	public static final String JSON_NODE_NAME_UPLOAD_ONLY_WIFI      = "upload_only_wifi";

	/**
	 * access token関連定義
	 */
	public static final String JSON_NODE_NAME_ACCESS_TOKEN              = "access_token" ;
	/**
	 * api_url and auth_url are response keys kept with access_token. The class defines only their
	 * names, not the URLs themselves.
	 */
	public static final String JSON_NODE_NAME_API_URL                   = "api_url";
	public static final String JSON_NODE_NAME_AUTH_URL                  = "auth_url";
	
	/**
	 * Access tokenリクエスト許容値定義
	 */
	 public static final String JSON_NODE_VALUE_ACCESS_TOKEN_EXPIRED    = "The access token is expired" ;
	 /**
	  * The expiry and authorization texts are full sentences compared verbatim.
	  * unsupported_grant_type, by contrast, is a short snake_case code, so the two kinds of error
	  * value need different handling.
	  */
	 public static final String JSON_NODE_VALUE_REFRESH_TOKEN_EXPIRED   = "The refresh token is expired" ;
	 public static final String JSON_NODE_VALUE_UNAUTHORIZED_APPLICATION  = "Unauthorized application. This application is not authorized" ;
	 public static final String JSON_NODE_VALUE_UNSUPPORTED_GRANT_TYPE = "unsupported_grant_type" ;

	/**
	 * Access Tokenリクエスト定義
	 */
	public static final String ACCESS_TOKEN_SERIAL_NO_KEY = "serial_no";
	/**
	 * The access-token request sends username, password and grant_type. The user name key here is
	 * username, not the user_name key used in JSON bodies above.
	 */
	public static final String ACCESS_TOKEN_USER_NAME_KEY = "username";

	public static final String ACCESS_TOKEN_PASSWORD_KEY = "password";
	/**
	 * The grant type value is the string password, identical to the password key on the line
	 * above. A search for the literal finds both a parameter name and a parameter value.
	 */
	public static final String ACCESS_TOKEN_GRANT_TYPE_VALUE = "password";    
	public static final String ACCESS_TOKEN_GRANT_TYPE_KEY = "grant_type";
	public static final String ACCESS_TOKEN_IS_UNLIMITED_KEY = "is_unlimited";
	/**
	 * otp is the request key for the one-time code. It is paired with the MFA error values defined
	 * earlier, which report a rejected or required code.
	 */
	public static final String ACCESS_TOKEN_OTP_KEY = "otp";

	static public final String AUTHENTICATION_CODE_KEY = "authentication_code";
	/**
	 * execute_type is another request key. The TARGET_APP values below are strings "0" to "2", not
	 * ints, so they are written into requests as text.
	 */
	public static final String JSON_NODE_NAME_EXECUTE_TYPE = "execute_type";
	public static final String TARGET_APP_SSCA 							= "0";	// SSCAアプリケーションを対象としたAPI
	public static final String TARGET_APP_SCANSNAP_CLOUD 				= "1";	// SSCアプリケーションを対象としたAPI
	public static final String TARGET_APP_SCANSNAP_MANAGER 				= "2";	// SCMアプリケーションを対象としたAPI
	
	/**
	 * RefreshTokenリクエスト定義
	 */
	public static final String REFRESH_TOKEN_SERIAL_NO_KEY      = "serial_no";
	/**
	 * The refresh-token request reuses serial_no and grant_type. refresh_token serves as both the
	 * parameter key and the grant type value, and it also equals JSON_NODE_NAME_REFRESH_TOKEN.
	 */
	public static final String REFRESH_TOKEN_GRANT_TYPE_KEY     = "grant_type";
	public static final String REFRESH_TOKEN_REFRESH_TOKEN_KEY  = "refresh_token";
	/**
	 * should_hash is sent with the refresh request; this class gives it no value, so the caller
	 * decides what is written.
	 */
	public static final String REFRESH_TOKEN_SHOULD_HASH_KEY    = "should_hash" ;
	public static final String REFRESH_TOKEN_DEVICE_TOKEN       = "device_token" ; // Token for push notification.
	public static final String REFRESH_TOKEN_GRANT_TYPE_VALUE   = "refresh_token";
	
	/**
	 * Modeルールリスト 
	 */
    public static final String JSON_NODE_NAME_MODE_SELECT_PARAMS   = "mode_select_params";  
    /**
     * external_services names a list whose entries use the authorized, authorize_uri, name, type,
     * sync and service_* keys that follow.
     */
    public static final String JSON_NODE_NAME_EXTERNAL_SERVICES = "external_services";

    public static final String JSON_NODE_NAME_EXTERNAL_SERVICES_AUTHORIZED = "authorized";
    public static final String JSON_NODE_NAME_EXTERNAL_SERVICES_AUTHORIZE_URI  = "authorize_uri";
    public static final String JSON_NODE_NAME_EXTERNAL_SERVICES_NAME       = "name";
    public static final String JSON_NODE_NAME_EXTERNAL_SERVICES_TYPE = "type";
    public static final String JSON_NODE_NAME_EXTERNAL_SERVICES_SYNC = "sync";
    public static final String JSON_NODE_NAME_EXTERNAL_SERVICES_URI = "service_uri";
    public static final String JSON_NODE_NAME_EXTERNAL_SERVICES_ICON_ID = "service_icon_id";
    public static final String JSON_NODE_NAME_EXTERNAL_SERVICES_URL_SCHEME = "service_url_scheme";
    public static final String JSON_NODE_NAME_EXTERNAL_SERVICE_AUTHENTICATED = "external_service_authenticated";

    /**
     * width and length are the paper size keys. Their values are not constrained here.
     */
    public static final String JSON_NODE_NAME_WIDTH = "width";
    public static final String JSON_NODE_NAME_LENGTH = "length";

    /**
     * hybrid_crop, face and count are keys with no shared prefix beyond JSON_NODE; the value words
     * from color onward are plain constants without the JSON_NODE prefix.
     */
    public static final String JSON_NODE_HYBRID_CROP = "hybrid_crop";
    public static final String JSON_NODE_FACE = "face";
    public static final String JSON_NODE_COUNT = "count";
    /**
     * color, gray and monochrome are colour mode words; both and single below are side words. They
     * are lowercase strings, so comparisons with uppercase input fail unless the caller normalises
     * case.
     */
    public static final String COLOR = "color";
    public static final String GRAY = "gray";
    public static final String MONOCHROME = "monochrome";
    public static final String BOTH = "both";
    public static final String SINGLE = "single";
    
    public static final String AUTO = "auto";
    
    /**
     * NORMAL holds normal, the same string as FEED_TYPE_NORMAL below. A value equal to one
     * therefore equals the other, even though they belong to different settings.
     */
    public static final String FINE = "fine";
    public static final String SUPERFINE = "superfine";
    public static final String NORMAL = "normal";

    /**
     * Five quality level words run from low to high, in the order listed here; the strings
     * themselves carry no numeric order.
     */
    public static final String LOW = "low";
    public static final String LOWERMIDDLE = "lowermiddle";
    public static final String MIDDLE = "middle";
    public static final String UPPERMIDDLE = "uppermiddle";
    public static final String HIGH = "high";

    /* Feed type */
    public static final String FEED_TYPE_NORMAL = "normal";
    /**
     * Feed type words: normal (shared with NORMAL), continuous and manual.
     */
    public static final String FEED_TYPE_CONTINUOUS = "continuous";
    public static final String FEED_TYPE_MANUAL = "manual";

    public static final String JSON_NODE_NAME_APPLICATION_VERSION = "application_version";
    /**
     * use_certificate has six package-access value strings below: a domestic pair and an overseas
     * pair for each of us and eu, each pair with an eval variant.
     */
    public static final String JSON_NODE_NAME_USE_CERTIFICATE = "use_certificate";
    static final String USE_CERTIFICATE_DOMESTIC			= "domestic";
    static final String USE_CERTIFICATE_DOMESTIC_EVAL		= "domestic_eval";
    static final String USE_CERTIFICATE_OVERSEAS_US			= "overseas_us";
    static final String USE_CERTIFICATE_OVERSEAS_EVAL_US	= "overseas_eval_us";
    static final String USE_CERTIFICATE_OVERSEAS_EU			= "overseas_eu";
    static final String USE_CERTIFICATE_OVERSEAS_EVAL_EU	= "overseas_eval_eu";

    /**
     * The document type values card, photo and unclassified also appear as JSON key constants
     * elsewhere in the class (JSON_NODE_NAME_CARD, JSON_NODE_NAME_PHOTO,
     * JSON_NODE_NAME_UNCLASSIFIED), and receipt and document equal other key constants too.
     */
    public static final String STR_DOCUMENT_TYPE_DOCUMENT    = "document" ;
    public static final String STR_DOCUMENT_TYPE_CARD          = "card" ;
    public static final String STR_DOCUMENT_TYPE_PHOTO       = "photo" ;
    public static final String STR_DOCUMENT_TYPE_UNCLASSIFIED = "unclassified";
    public static final String STR_DOCUMENT_TYPE_RECEIPT     = "receipt" ;
    public static final String STR_DOCUMENT_TYPE_MULTI       = "multi" ;

    
    // 製品データアップロード：機種
    public static final String STR_DEVICE_TYPE_iX500     = "iX500";
    /**
     * Device type strings use a capital X, as in iX1500, while the setting key setting_ix500 uses
     * lowercase. A case-sensitive match between a device type and a setting key name will not
     * succeed.
     */
    public static final String STR_DEVICE_TYPE_iX100     = "iX100";
    public static final String STR_DEVICE_TYPE_iX1500    = "iX1500";
    public static final String STR_DEVICE_TYPE_iX1600    = "iX1600";
    public static final String STR_DEVICE_TYPE_iX1300    = "iX1300";

    /**
     * Availability values are PascalCase words, unlike the lowercase codes used for most other
     * values.
     */
    static final String STR_AVAILABLE_STATUS_AVAILABLE = "Available";
    static final String STR_AVAILABLE_STATUS_PRICECHANGING = "PriceChanging";

    /**
     * STR_FILE_FORMAT_JPEG and STR_FILE_TYPE_JPEG further down both hold jpeg. The file_type
     * values add tiff, while the file_format values add pdf.
     */
    public static final String STR_FILE_FORMAT_JPEG = "jpeg";
    public static final String STR_FILE_FORMAT_PDF = "pdf";
    
    /**
     * Account type values are lowercase words; STR_PRODUCT_TYPE values below use PascalCase names
     * for the subscriptions.
     */
    static final String STR_ACCOUNT_TYPE_BASIC     = "basic";
    static final String STR_ACCOUNT_TYPE_PRO       = "pro";
    static final String STR_ACCOUNT_TYPE_BUSINESS  = "business";
    
    /**
     * Duration values combine digits and words, such as 1Month and 1Year. They are labels to
     * match, not lengths to parse.
     */
    static final String STR_DURATION_1_MONTH = "1Month";
    static final String STR_DURATION_1_YEAR = "1Year";     
    static final String STR_DURATION_UNLIMITED = "Unlimited";

    /**
     * Payment type values are platform names with fixed capitalisation, carried under the
     * payment_type key defined near the end of the class.
     */
    static final String STR_PAYMENT_TYPE_IOS = "iOS";
    static final String STR_PAYMENT_TYPE_ANDROID = "Android";
    static final String STR_PAYMENT_TYPE_MAC = "Mac";
    
    static final String STR_PRODUCT_TYPE_CONSUMABLE = "Consumable";
    static final String STR_PRODUCT_TYPE_PROSUBSCRIPTION = "ProSubscription";
    static final String STR_PRODUCT_TYPE_BUSINESSSUBSCRIPTION = "BusinessSubscription";
    
    /**
     * ssc_usage_start_date is a package-access response key; the class defines no date format for
     * it.
     */
    static final String JSON_NODE_NAME_SSC_USAGE_START_DATE = "ssc_usage_start_date";

    
    public static final String JSON_NODE_NAME_LANGUAGE = "language";
    public static final String JSON_NODE_NAME_EXPIRATION_DATE = "expiration_date";
    /**
     * This is the fourth constant holding serial_no.
     */
    static final String JSON_NODE_NAME_SERIAL_NO = "serial_no";
    public static final String JSON_NODE_NAME_RELEASE_DATE = "release_date";
    /**
     * is_activate and is_searchable_limit are package-access keys, while language, expiration_date
     * and release_date nearby are public.
     */
    static final String JSON_NODE_NAME_IS_ACTIVATE = "is_activate";
    static final String JSON_NODE_NAME_USER = "user";
    static final String JSON_NODE_NAME_IS_SEARCHABLE_LIMIT = "is_searchable_limit";
    
    /* Classification type */
    public static final int CLASSIFICATION_TYPE_0 = 0;
    /**
     * Classification types are ints 0 to 6, so they fit Java switch cases directly, but a JSON
     * string must be parsed to an int before comparison.
     */
    public static final int CLASSIFICATION_TYPE_1 = 1;
    public static final int CLASSIFICATION_TYPE_2 = 2;
    public static final int CLASSIFICATION_TYPE_3 = 3;
    public static final int CLASSIFICATION_TYPE_4 = 4;
    public static final int CLASSIFICATION_TYPE_5 = 5;
    public static final int CLASSIFICATION_TYPE_6 = 6;

    /**
     * error is also the value of JSON_NODE_NAME_ERROR, so a scan log result and an error key
     * compare equal as strings.
     */
    public static final String SCAN_LOG_RESULT_ERROR = "error";

    public static final String STR_FILE_TYPE_JPEG = "jpeg";
    public static final String STR_FILE_TYPE_TIFF = "tiff";

    /* Transfer file type */
    public static final String TRANSFER_FILE_TYPE_0 = "0";
    /**
     * Transfer file types are the strings "0" and "1", unlike the int classification types above.
     */
    public static final String TRANSFER_FILE_TYPE_1 = "1";

    /* Classification type*/
    public static final String JSON_NODE_NAME_CONTAIN_CONFIG = "contain_config";
    /**
     * contain_config and configurable_doctype are keys; card and photo equal the STR_DOCUMENT_TYPE
     * values of the same words.
     */
    public static final String JSON_NODE_NAME_CONFIGURABLE_DOCTYPE = "configurable_doctype";
    public static final String JSON_NODE_NAME_CARD = "card";
    public static final String JSON_NODE_NAME_PHOTO = "photo";

    /* PDF API*/
    public static final String JSON_NODE_NAME_SEARCHABLE_MODE = "searchable_mode";
    /**
     * searchable_mode, pdf_search_mode and pdf_search_lang are the PDF keys. pdf_search_mode takes
     * the p_all and p_1 strings below.
     */
    public static final String JSON_NODE_NAME_PDF_SEARCH_MODE = "pdf_search_mode";
    public static final String JSON_NODE_NAME_PDF_SEARCH_LANG = "pdf_search_lang";
    public static final String JSON_NODE_NAME_REMAINING_DAYS = "remaining_days";

    /* Search mode*/
    static final String STR_PDF_SEARCH_MODE_P_ALL = "p_all";
    static final String STR_PDF_SEARCH_MODE_P_1 = "p_1";

    /**
     * The bare key result equals JSON_NODE_NAME_SCAN_LOG_RESULT.
     */
    static final String JSON_NODE_NAME_RESULT = "result";

    /* OCR language */
    public static final String OCR_LANG_AUTO = "0";
    /**
     * OCR language codes are numeric strings. After 4 they jump to 10, so there is no code from 5
     * to 9, and comparison is by text, so "10" does not equal the int 10.
     */
    public static final String OCR_LANG_JAPANESE = "1";
    public static final String OCR_LANG_CHINESE_SIMPLE = "2";
    public static final String OCR_LANG_CHINESE_TRADITIONAL = "3";
    public static final String OCR_LANG_KOREAN = "4";
    public static final String OCR_LANG_ENGLISH = "10";
    public static final String OCR_LANG_GERMAN = "11";
    public static final String OCR_LANG_FRENCH = "12";
    public static final String OCR_LANG_ITALIAN = "13";
    public static final String OCR_LANG_SPANISH = "14";
    public static final String OCR_LANG_PORTUGUESE = "15";
    public static final String OCR_LANG_RUSSIAN = "16";
    /**
     * From Swedish onward the language codes have package access, while the earlier ones are
     * public. All are reachable inside the package alike.
     */
    static final String OCR_LANG_SWEDISH = "17";
    static final String OCR_LANG_NORWEGIAN = "18";
    static final String OCR_LANG_FINNISH = "19";
    static final String OCR_LANG_DUTCH = "20";
    static final String OCR_LANG_DANISH = "21";
    static final String OCR_LANG_GREEK = "22";
    static final String OCR_LANG_HUNGARIAN = "23";
    static final String OCR_LANG_POLISH = "24";
    static final String OCR_LANG_CZECH = "25";
    static final String OCR_LANG_ROMANIAN = "26";
    static final String OCR_LANG_ARABIC = "27";
    static final String OCR_LANG_VIETNAMESE = "28";
    static final String OCR_LANG_INDONESIAN = "29";
    static final String OCR_LANG_THAI = "30";
    static final String OCR_LANG_TURKISH = "31";

    /**
     * Filename rule codes are the strings "0" to "2"; their meaning is not stated in this class.
     */
    public static final String FILE_NAME_RULES_0 = "0";
    public static final String FILE_NAME_RULES_1 = "1";
    public static final String FILE_NAME_RULES_2 = "2";

    /**
     * e_document_mode and e_doc_service are public keys; is_mail_distribution is package-access
     * and equals PUT_ACCOUNT_MAIL_DISTRIBUTION_KEY.
     */
    public static final String JSON_NODE_NAME_E_DOCUMENT_MODE                = "e_document_mode";
    public static final String JSON_NODE_NAME_E_DOC_SERVICE                  = "e_doc_service";
    static final String JSON_NODE_NAME_IS_MAIL_DISTRIBUTION      = "is_mail_distribution";

    /**
     * Nine filename date format codes run from "0" to "8", carried under filename_date_format.
     */
    public static final String FILE_NAME_DATE_FORMAT_0 = "0";
    public static final String FILE_NAME_DATE_FORMAT_1 = "1";
    public static final String FILE_NAME_DATE_FORMAT_2 = "2";
    public static final String FILE_NAME_DATE_FORMAT_3 = "3";
    public static final String FILE_NAME_DATE_FORMAT_4 = "4";
    public static final String FILE_NAME_DATE_FORMAT_5 = "5";
    public static final String FILE_NAME_DATE_FORMAT_6 = "6";
    public static final String FILE_NAME_DATE_FORMAT_7 = "7";
    public static final String FILE_NAME_DATE_FORMAT_8 = "8";

    /**
     * Two filename date type codes, "0" and "1", carried under filename_datetype.
     */
    public static final String FILE_NAME_DATE_TYPE_0 = "0";
    public static final String FILE_NAME_DATE_TYPE_1 = "1";

    /**
     * longpush is a scan setting mode word; it is the only mode constant defined here.
     */
    public static final String SCAN_SETTING_MODE_LONG_PUSH = "longpush";

    /**
     * mobile_uuid is a request key for the device identifier string.
     */
    public static final String MOBILE_UUID_KEY ="mobile_uuid";

    /**
     * Account update keys: code, data_retention_period, mailclass and mode, each with string
     * values where defined. Mail class takes "0" or "1".
     */
    public static final String PUT_ACCOUNT_CODE_KEY                             = "code";
    public static final String PUT_ACCOUNT_DATA_RETENTION_PERIOD_KEY            = "data_retention_period";
    public static final String PUT_ACCOUNT_MAIL_CLASS_KEY                       = "mailclass";
    public static final String PUT_ACCOUNT_MAIL_CLASS_VALUE_0                   = "0";
    public static final String PUT_ACCOUNT_MAIL_CLASS_VALUE_1                   = "1";
    /**
     * Mode values are defined for "1" to "7" and "9"; no constant here holds "8".
     */
    public static final String PUT_ACCOUNT_MODE_KEY                             = "mode";
    public static final String PUT_ACCOUNT_MODE_VALUE_1                         = "1";
    public static final String PUT_ACCOUNT_MODE_VALUE_2                         = "2";
    public static final String PUT_ACCOUNT_MODE_VALUE_3                         = "3";
    public static final String PUT_ACCOUNT_MODE_VALUE_4                         = "4";
    public static final String PUT_ACCOUNT_MODE_VALUE_5                         = "5";
    public static final String PUT_ACCOUNT_MODE_VALUE_6                         = "6";
    public static final String PUT_ACCOUNT_MODE_VALUE_7                         = "7";
    public static final String PUT_ACCOUNT_MODE_VALUE_9                         = "9";
    /**
     * password and username appear under several names here and in the access-token block. Each
     * constant is separate, so changing one does not change the others.
     */
    public static final String PUT_ACCOUNT_NO_TOKEN_PASSWORD_KEY                = "password";
    public static final String PUT_ACCOUNT_NO_TOKEN_USER_NAME_KEY               = "username";
    public static final String PUT_ACCOUNT_NO_TOKEN_PROVISIONAL_PASS_KEY        = "provisional_pass";
    public static final String PUT_ACCOUNT_PASSWORD_KEY                         = "password";
    public static final String PUT_ACCOUNT_USER_NAME_KEY                        = "username";
    /**
     * The add-account keys code and locale equal PUT_ACCOUNT_CODE_KEY and JSON_NODE_NAME_LOCALE.
     */
    public static final String ADD_ACCOUNT_CODE_KEY                             = "code";
    public static final String ADD_ACCOUNT_LOCALE_KEY                           = "locale";

    /**
     * timezone_id is held by both TIME_ZONE_ID_KEY and PUT_ACCOUNT_TIMEZONE_ID_KEY.
     */
    public static final String TIME_ZONE_ID_KEY                                 = "timezone_id";

    public static final String JSON_NODE_NAME_RELEASE_EXTERNAL_SERVICE          = "release_external_service";
    public static final String JSON_NODE_NAME_SYNC_EXTERNAL_SERVICE             = "sync_external_service";
    /**
     * The notification key is notification_token, not the device_token used in the refresh
     * request.
     */
    public static final String JSON_NODE_NAME_MOBILE_NOTIFICATION_TOKEN         = "notification_token";
    public static final String JSON_NODE_NAME_MOBILE_DEVICE_ID                  = "device_id";

    public static final String PUT_ACCOUNT_TIMEZONE_ID_KEY                      = "timezone_id";
    /**
     * The update key is the short word use, not use_scansnapcloud, so reading the response key
     * back needs the other constant.
     */
    public static final String PUT_ACCOUNT_USE_SCANSNAPCLOUD_KEY                = "use";
    public static final String PUT_ACCOUNT_MAIL_DISTRIBUTION_KEY                = "is_mail_distribution";
    /**
     * setting_ix500 is held here and by JSON_NODE_NAME_SETTING_IX500.
     */
    public static final String PUT_ACCOUNT_SETTING_IX500_KEY                    = "setting_ix500";

    public static final String JSON_NODE_NAME_OS_VERSION                        = "os_version";
    public static final String JSON_NODE_NAME_SETTING_IX500                     = "setting_ix500";
    public static final String JSON_NODE_NAME_SETTINGS_FOR_COUNTRY              = "settings_for_country";
    
    /**
     * Ten document status strings, all lowercase with underscores. The status key above is the
     * generic status, so the caller compares its value against these.
     */
    public static final String STR_STATUS_SCANNING = "scanning";
    public static final String STR_STATUS_RELEASE_WAIT = "release_wait";
    public static final String STR_STATUS_RELEASING = "releasing";
    public static final String STR_STATUS_RELEASE_HOLD = "release_hold";
    public static final String STR_STATUS_COMPLETE = "complete";
    public static final String STR_STATUS_RELEASE_ERROR = "release_error";
    public static final String STR_STATUS_SCAN_ERROR = "scan_error";
    public static final String STR_STATUS_IMAGE_PROCESSING = "image_processing";
    public static final String STR_STATUS_IMAGE_PROCESS_ERROR = "image_process_error";
    public static final String STR_STATUS_CANCEL = "cancel";

    /**
     * GDPR
     */
    static final String JSON_NODE_NAME_GDPR_URL = "gdpr_url" ;
    /**
     * GDPR and policy URL keys; only summary_url is public. The three URL keys that follow carry
     * their own labels.
     */
    static final String JSON_NODE_NAME_PRIVACY_POLICY_URL = "privacy_policy_url" ;
    public static final String JSON_NODE_NAME_SUMMARY_URL = "summary_url" ;
    // SSCーCloud(License)
    static final String JSON_NODE_NAME_SCANSNAP_CLOUD_LA_URL = "scansnap_cloud_la_url" ;
    // SSC-Cloud(TermOfService)
    static final String JSON_NODE_NAME_SCANSNAP_CLOUD_TOS_URL = "scansnap_cloud_tos_url" ;
    // SSC-Account(TermOfService)
    static final String JSON_NODE_NAME_SCANSNAP_ACCOUNT_TOS_URL = "scansnap_account_tos_url" ;

    // Notification
    public static final String JSON_NODE_NAME_MOBILE_NOTIFICATION        = "notification";

    /**
     * purchase_data and payment_type are package-access; payment_type takes the STR_PAYMENT_TYPE
     * values.
     */
    static final String JSON_NODE_NAME_PURCHASE_DATA = "purchase_data";
    static final String JSON_NODE_NAME_PAYMENT_TYPE = "payment_type";
    /**
     * batches is the plural of the batch_id concept; it is public and names a collection key.
     */
    public static final String JSON_NODE_NAME_BATCHES                          = "batches";
}
