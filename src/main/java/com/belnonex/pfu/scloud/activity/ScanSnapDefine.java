/*
 * Declares only compile-time constants, with no methods or state. They cover integer message
 * codes, screen and step identifiers, state and error codes, and model codes. They also cover
 * preference, extra and request keys, plus lookup strings such as country, language and cloud type
 * names. Every field is static final and set from a constant expression, so javac inlines each
 * value into the classes that read it, and changing a value means recompiling every user, not only
 * this class. Numbers are unique only within a group, and several groups reuse the same small
 * values, so a bare int means nothing until you know which group it came from.
 */
package com.belnonex.pfu.scloud.activity;

/**
 * Groups are marked only by name prefixes, blank lines and number ranges, not by enums or nested
 * types, so the compiler will accept an int from one group where another group is expected.
 */
public class ScanSnapDefine 
{
	/**
	 * Codes sent toward the service sit in the 101–106 band and codes coming back sit in 201
	 * upward, so one handler switching on a message code can tell the two directions apart by
	 * range alone.
	 */
	public static final  int MSG_TO_SERVICE_REGISTER_CLIENT = 101;
	public static final  int MSG_TO_SERVICE_UNREGISTER_CLIENT = 102;
	public static final  int MSG_TO_SERVICE_START_CONNECT = 103;
	public static final  int MSG_TO_SERVICE_START_SEARCH_TIMER = 104;
	public static final  int MSG_TO_SERVICE_STOP_SEARCH_TIMER = 105;
	public static final  int MSG_TO_SERVICE_STOP_SEARCH_THREAD = 106;
	
	/**
	 * This band runs without gaps from 201 to 232, so a new code in this direction should take 233
	 * to avoid a duplicate case label in any switch that lists them all.
	 */
	public static final  int MSG_FROM_SERVICE_CONNECT_FAILED = 201;
	public static final  int MSG_FROM_SERVICE_CONNECTED = 202;
	public static final  int MSG_FROM_SERVICE_SCANNERINFO_GET = 203;
	public static final  int MSG_FROM_SERVICE_SCANNER_FOUND = 204;
	public static final  int MSG_FROM_SERVICE_SCANNER_DISCONNECT = 205;
	public static final  int MSG_FROM_SERVICE_SCANNER_SETWIFI_SETTING_SUCCESS = 206;
	public static final  int MSG_FROM_SERVICE_SCANNER_SETWIFI_SETTING_FAILED = 207;
	public static final  int MSG_FROM_SERVICE_SCANNER_FIRM_UPDATE_SUCCESS = 208;
	public static final  int MSG_FROM_SERVICE_SCANNER_FIRM_UPDATE_FAILED = 209;
	public static final  int MSG_FROME_SERVICE_SCANNER_DEV_LIST_UPDATE = 210;
	public static final  int MSG_FROM_SERVICE_SCANNER_SET_CLOUD_INFO_SUCCESS = 211;
	public static final  int MSG_FROM_SERVICE_SCANNER_SET_CLOUD_INFO_FAILED = 212;
	public static final  int MSG_FROM_SERVICE_SCANNER_GET_NETWORK_DETAILS_SUCCESS = 213;
	public static final  int MSG_FROM_SERVICE_SCANNER_GET_NETWORK_DETAILS_FAILED = 214;
	public static final  int MSG_FROM_SERVICE_SCANNER_SET_NETWORK_DETAILS_SUCCESS = 215;
	public static final  int MSG_FROM_SERVICE_SCANNER_SET_NETWORK_DETAILS_FAILED = 216;
	public static final  int MSG_FROM_SERVICE_SCANNER_GET_CLOUD_STATUS_SUCCESS = 217;
	public static final  int MSG_FROM_SERVICE_SCANNER_GET_CLOUD_STATUS_FAILED = 218;
	public static final  int MSG_FROM_SERVICE_SCANNER_GET_CONNECT_NETWORK_LIST_SUCCESS = 219;
	public static final  int MSG_FROM_SERVICE_SCANNER_GET_CONNECT_NETWORK_LIST_FAILED = 220;
	public static final  int MSG_FROM_SERVICE_SCANNER_DELETE_WIFI_SETTING = 221;
	public static final  int MSG_FROM_SERVICE_SCANNER_SEARCH_FAILED = 222;
	public static final  int MSG_FROM_SERVICE_SCANNER_INFO_SETTING = 223;
	public static final  int MSG_FROM_SERVICE_FIRM_FILE_TRANS_INFO = 224;
	public static final  int MSG_FROM_SERVICE_SCANNER_SET_PROFILE_SUCCESS = 225;
	public static final  int MSG_FROM_SERVICE_SCANNER_SET_PROFILE_FAILED = 226;
	public static final  int MSG_FROM_SERVICE_SCANNER_INFO_OCCUPIED_GET = 227;
	public static final  int MSG_FROM_SERVICE_SCANNER_GET_NETWORK_PROXY_INFO_SUCCESS = 228;
	public static final  int MSG_FROM_SERVICE_SCANNER_GET_NETWORK_PROXY_INFO_FAILED = 229;
	public static final  int MSG_FROM_SERVICE_SCANNER_SET_NETWORK_PROXY_INFO_SUCCESS = 230;
	public static final  int MSG_FROM_SERVICE_SCANNER_SET_NETWORK_PROXY_INFO_FAILED = 231;
	public static final  int MSG_FROM_SERVICE_SCANNER_SET_START_MODE_INFO = 232;
	
	/**
	 * Each step value is its step number minus one, for example step 5 is 4 and step 13 is 12. The
	 * value -1 marks no step, so code that uses a step as an array index must rule out -1 first.
	 */
	public static final int SUBACTIVITY_STEP_NONE		= -1;
	public static final int SUBACTIVITY_STEP_1			= 0;
	public static final int SUBACTIVITY_STEP_2			= 1;
	public static final int SUBACTIVITY_STEP_3			= 2;
	public static final int SUBACTIVITY_STEP_4			= 3;
	public static final int SUBACTIVITY_STEP_5			= 4;
	public static final int SUBACTIVITY_STEP_6			= 5;
	public static final int SUBACTIVITY_STEP_7			= 6;
	public static final int SUBACTIVITY_STEP_8			= 7;
	public static final int SUBACTIVITY_STEP_9			= 8;
	public static final int SUBACTIVITY_STEP_10			= 9;
	public static final int SUBACTIVITY_STEP_11			= 10;
	public static final int SUBACTIVITY_STEP_12			= 11;
	public static final int SUBACTIVITY_STEP_13			= 12;
	/**
	 * The two sub-steps take 13 and 14, after step 13, instead of being numbered between their
	 * parents. Ordering by value therefore does not follow the step order: step 4_1 (13) sorts
	 * after step 13 (12).
	 */
	public static final int SUBACTIVITY_STEP_4_1		= 13;
	public static final int SUBACTIVITY_STEP_7_1		= 14;

	/**
	 * These screen ids share one number space with the step constants above. Two of them are
	 * defined as aliases of steps, so the same int identifies a screen and a step. Putting both
	 * groups in one switch would give duplicate case labels, which Java rejects at compile time.
	 */
	public static final int SUBACTIVITY_SELECT_SCANNER	= 0;
	public static final int SUBACTIVITY_LABLE			= 1;
	public static final int SUBACTIVITY_SEARCH_SCANNER	= 2;
	public static final int SUBACTIVITY_SCANNER_LIST	= 3;
	/**
	 * This alias evaluates to 4, which fills the gap between 3 and 5 in this sequence.
	 */
	public static final int SUBACTIVITY_APLIST_DIR		= SUBACTIVITY_STEP_5;
	public static final int SUBACTIVITY_APLIST_WIFI		= 5;
	public static final int SUBACTIVITY_AP_PW_INPUT_DIR	= 6;
	public static final int SUBACTIVITY_AP_PW_INPUT_WIFI= 7;
	public static final int SUBACTIVITY_ADD_OTHER_AP_SEC= 8;
	public static final int SUBACTIVITY_CONNECT_DIR		= 9;
	public static final int SUBACTIVITY_CONNECT_WIFI	= 10;
	public static final int SUBACTIVITY_CONNECT_SCANNER_SUCCESS	= 11;
	public static final int SUBACTIVITY_CONNECT_SCANNER_FAILED	= 12;
	public static final int SUBACTIVITY_NET_PROXY		= 14;
	/**
	 * This alias evaluates to 13, the only source of 13 in this run. The neighbouring value 14
	 * also equals the step 7_1 constant.
	 */
	public static final int SUBACTIVITY_SCANNER_NAME	= SUBACTIVITY_STEP_4_1;
	public static final int SUBACTIVITY_SCANNER_PW_INPUT= 15;
	public static final int SUBACTIVITY_CONNECT_TO_SERVER= 16;
	public static final int SUBACTIVITY_RECONNECT_SCANNER= 17;
	public static final int SUBACTIVITY_SELECT_CONNECT_MODE= 18;
	public static final int SUBACTIVITY_DELETE_SAVED_WIFI_NETWORK	= 19;
	public static final int SUBACTIVITY_POWER_LOWER		= 20;
	public static final int SUBACTIVIT_NEED_CONNECT_WITH_USB= 21;
	public static final int SUBACTIVITY_WPS2			= 22;
	public static final int SUBACTIVIT_TURN_OFF_POWER	= 23;
	public static final int SUBACTIVIT_TURN_ON_POWER_74	= 24;
	public static final int SUBACTIVIT_TURN_ON_POWER_75	= 25;
	public static final int SUBACTIVIT_SETTING_ADD_AP	= 26;
	public static final int SUBACTIVITY_SEARCH_SCANNER_FAILED	= 27;
	public static final int SUBACTIVITY_DIR_MODE_SCANNER_CONNECTED= 28;
	public static final int SUBACTIVITY_START_SETTING_AP= 29;
	public static final int SUBACTIVITY_SCANNER_CONNECTED_AFTER_FIRM= 30;
	public static final int SUBACTIVITY_START_CONNECT_DIR= 31;
	public static final int SUBACTIVITY_NORN_LCD_OPERATION= 32;
	public static final int SUBACTIVITY_WIFI_SETTING	= 33;
	public static final int SUBACTIVITY_START_MODE_SETTING = 34;
	public static final int SUBACTIVITY_IX1300_SETUP_START	= 35;
	public static final int SUBACTIVITY_IX1300_SETUP_WAITING	= 36;
	public static final int SUBACTIVITY_IX1300_SETUP_AP		= 37;
	public static final int SUBACTIVITY_IX1300_SETUP_AP_LIST= 38;
	public static final int SUBACTIVITY_IX1300_SETUP_CLOSE	= 39;
	public static final int SUBACTIVITY_IX1300_SETUP_FAIL_CHOICE	= 40;
	public static final int SUBACTIVITY_IX1300_SETUP_FAIL_POWER	= 41;
	public static final int SUBACTIVITY_IX1300_SETUP_FAIL_LED	= 42;
	public static final int SUBACTIVITY_IX1300_WPS_POWER_ON	= 43;
	public static final int SUBACTIVITY_IX1300_SETUP_BEFORE	= 44;
	/**
	 * The run from 0 to 45 ends here, with 13 supplied by the alias above, so the next free id in
	 * this sequence is 46.
	 */
	public static final int SUBACTIVITY_IX1300_SETUP_HINT	= 45;	
	
	/**
	 * This value is 0, the same as the first screen id and the first step. It is only
	 * distinguishable from them when the group is known from context.
	 */
	public static final int SUBACTIVITY_WPS				= 0;
	/**
	 * The 1001–1021 band is fully used, but it is declared out of numeric order across several
	 * blocks. Before adding an id, check the whole band; the next free value is 1022.
	 */
	public static final int SUBACTIVITY_WIFI_CONNECT_FAILED	= 1012;
	public static final int SUBACTIVITY_SCANNER_WIFI	= 1003;
	
	public static final int SUBACTIVITY_POWER_1			= 1004;
	public static final int SUBACTIVITY_POWER_2	= 1005;
	public static final int SUBACTIVITY_IX100_CONNECT_USB = 1013;
	
	public static final int SUBACTIVITY_IX500_LABEL_CONFIRM	= 1001;
	public static final int SUBACTIVITY_IX500_OLDER_SUCCESS=1006;
	public static final int SUBACTIVITY_SELECT_SCANNER_SUCCESS	= 1007;
	public static final int SUBACTIVITY_SELECT_OPEN_WIFI	= 1008;
	public static final int SUBACTIVITY_IX500_WIFI_MODE	=1009;
	public static final int SUBACTIVITY_IX500_LIGHT		= 1010;
	public static final int SUBACTIVITY_IX500_POWER_OFF	= 1011;
	

	
	public static final int SUBACTIVITY_INFO_MEMO		= 1002;
	
	public static final int SUBACTIVITY_NORN_POWER_ON	= 1014;
	
	public static final int SUBACTIVITY_WIFI_OFF		= 1015;
	
	public static final int SUBACTIVITY_IX1300_WIFI_MODE	= 1016;
	public static final int SUBACTIVITY_IX1300_LIGHT		= 1017;
	public static final int SUBACTIVITY_IX1300_POWER_OFF	= 1018;
	/**
	 * This id is 1021 although it is declared before 1019 and 1020. It was placed by topic, not by
	 * value.
	 */
	public static final int SUBACTIVITY_IX1300_POWER_ON		= 1021;
	public static final int SUBACTIVITY_IX1300_START_MODE	= 1019;
	
	public static final int SUBACTIVITY_PERMISSION_CHECK	= 1020;

	
	/**
	 * Firmware update screens use 0 to start and then jump to 200 and 201. The 200s overlap the
	 * incoming message codes 201 and up, so 201 here and 201 there must not be compared to each
	 * other.
	 */
	public static final int SUBACTIVITY_FIRM_UPDATE_START= 0;
	
	public static final int SUBACTIVITY_FIRM_UPDATING= 200;
	public static final int SUBACTIVITY_FIRM_UPDATE_DONE= 201;
	
	/**
	 * Eight values, 0–7, with no gaps. Each selects a distinct top-level mode, so an unknown value
	 * will not match any of them.
	 */
	public static final int TOP_ACTIVITY_SHOW_WIZARD				= 0;
	public static final int TOP_ACTIVITY_SHOW_SETTING_ADD_ACCESSPOINT= 1;
	public static final int TOP_ACTIVITY_SHOW_SETTING_ADD_SCANNER	= 2;
	public static final int TOP_ACTIVITY_SHOW_SETTING_FIRMUPDATE	= 3;
	public static final int TOP_ACTIVITY_SHOW_RECONNECT			= 4;
	public static final int TOP_ACTIVITY_SHOW_WIZARD_SHORTAGE	= 5;
	public static final int TOP_ACTIVITY_SHOW_RECONNECT_FAILED		= 6;
	public static final int TOP_ACTIVITY_SHOW_WIZARD_ADD_SCANNER	= 7;

	/**
	 * These Wi-Fi connection states start at 4, while the setting states below use 0–3. The two
	 * ranges do not overlap, so one int field can hold a value from either group without
	 * ambiguity.
	 */
	public static final int WIFI_DEV_DISCONNECT				= 4;
	public static final int WIFI_MOBILE_ASSIGNATION_AP_CONNECT_START	= 5;
	public static final int WIFI_MOBILE_ASSIGNATION_AP_CONNECTED		= 6;
	public static final int WIFI_DEV_WIFI_AP_CONNECTING				= 7;
	public static final int WIFI_DEV_CONNECT_AGAIN_SUCCESS 	= 8;
	public static final int WIFI_ANDRODI_M_FAILED 	= 9;

	public static final int WIFI_SETTING_INIT=0;
	public static final int WIFI_SET_POWER_OFF_TIME_FINISH=1;
	public static final int WIFI_START_WIFI_SETTING=2;
	public static final int WIFI_SETING_SUCCESS=3;

	/**
	 * Both pairs of Wi-Fi mode constants use the same values, 1 and 2. They are interchangeable
	 * numerically but are named per model, so a model-specific check still needs the model code.
	 */
	public static final int IX1300_WIFI_MODE_FIRST=1;
	public static final int IX1300_WIFI_MODE_USING=2;
	
	public static final int IX500_WIFI_MODE_FIRST=1;
	public static final int IX500_WIFI_MODE_USING=2;

	/**
	 * Model codes are declared out of numeric order, and the one with value 1 appears second. The
	 * value -1 marks an unrecognised model, so a lookup table indexed by these codes must handle
	 * -1 and leave index 0 unused.
	 */
	public static final int PFU_SCANSNAP_IX100 = 2;
	public static final int PFU_SCANSNAP_IX500 = 1;
	public static final int PFU_SCANSNAP_IX1500 = 3;
	public static final int PFU_SCANSNAP_IX1600 = 4;
	public static final int PFU_SCANSNAP_IX1300 = 5;
	public static final int PFU_SCANSNAP_NORN   = 6;
	public static final int PFU_SCANSNAP_UNKNOW = -1;

	/**
	 * Security types start at 1, not 0, so a default-initialised int field (0) matches none of
	 * them.
	 */
	public static final int WIFI_SECURITY_TYPE_NONE = 1;
	public static final int WIFI_SECURITY_TYPE_WEP  = 2;
	public static final int WIFI_SECURITY_TYPE_WPA  = 3;
	public static final int WIFI_SECURITY_TYPE_WPA2 = 4;
	public static final int WIFI_SECURITY_TYPE_802_1x= 5;
	
	/**
	 * Only two drawing modes exist, 1 and 2, and 0 again means neither.
	 */
	public static final int DRAW_BY_BLACK = 1;
	public static final int DRAW_BY_GARY = 2;
	
	/**
	 * Here 0 means an update is needed and 1 means no update is needed, so a zero-initialised
	 * status reads as needing an update. Values run 0–3 and 5–13, with 4 not assigned.
	 */
	public static final int FIRM_NO_NEED_UPDATE		= 1;
	
	public static final int FIRM_NEED_UPDATE		= 0;
	public static final int FIRM_UPDATE_STARTED		= 2;
	public static final int FIRM_UPDATED			= 3;
	public static final int FIRM_SCANNER_FOUND		= 5;
	public static final int FIRM_SCANNER_CONNECTED	= 6;
	public static final int FIRM_SET_WIFI_AP_SCANNER_FOUND	= 7;
	public static final int FIRM_DIR_AP_SEARCHING	= 8;
	public static final int FIRM_DIR_AP_SEARCHED	= 9;
	public static final int FIRM_DIR_SCANNER_SEARCHING	= 10;
	public static final int FIRM_WIFI_SCANNER_SEARCHING	= 11;
	public static final int FIRM_FILE_TRANSFER_START	= 12;
	public static final int FIRM_FILE_TRANSFER_FINISH	= 13;

	/**
	 * Origins 0–2 record which entry path a flow started from. Together they form a closed set, so
	 * any other value falls outside every branch that tests them.
	 */
	public static final  int FROM_ADD_ACCESSPOINT = 0;
	public static final  int FROM_ADD_SCANNER = 1;
	public static final  int FROM_LCD_SETTING = 2;
	
	public static final  String EXTRA_WIZARD_ADD_SCANNER_NOT_COMPLETE = "wizard_add_scanner_not_complete";

	/**
	 * This is a preference file name, while the PREF_KEY strings are keys inside a file. The
	 * camera keys below are short words without a prefix, so they must stay in their own file to
	 * avoid clashing with keys written elsewhere.
	 */
	public static final String    PREF_NAME_CAMERA 						= "pref_name_camera";

	public static final  String PREF_KEY_WIZARD_SET_SERVICE_COMPLETE = "wizard_set_service_complete";
	public static final  String PREF_KEY_WIZARD_ADD_SCANNER_COMPLETE = "wizard_add_scanner_complete";

	public static final  String PREF_KEY_CAMERA_COLOR_MODE = "color_mode";
	public static final  String PREF_KEY_CAMERA_FLASH_MODE = "flash_mode";
	public static final  String PREF_KEY_CAMERA_FILE_TYPE = "file_type";
	public static final  String PREF_KEY_CAMERA_AUTO_SHUTTER = "auto_shutter";
	public static final  String PREF_KEY_CAMERA_E_DOCUMENT_MODE = "e_document_mode";
	public static final  String PREF_KEY_CAMERA_SETTINGS_UPLOAD_ONLY_WIFI = "upload_only_wifi";
	public static final  String PREF_KEY_CAMERA_SETTINGS_USE_CAMERA = "use_camera";
	public static final  String PREF_KEY_CAMERA_FIRST_ACCESS = "first_access";

	/**
	 * Every value in this block is distinct, so these keys can share one Bundle or preference
	 * store without overwriting each other. Code that reads and writes them should refer to the
	 * constant, not a retyped string.
	 */
	public static final String KEY_WIZARD_SECTION = "pfu_scansnap_mobile_start_from";
	public static final String KEY_SCANSNAP_TYPE = "pfu_scansnap_scanner_type";
	public static final String KEY_RESTART_FROM = "pfu_scansnap_restart_from";
	public static final String KEY_SCLOUD_ERROR_CODE = "pfu_scansnap_mobile_scloud_error_code";
	public static final String KEY_SCLOUD_ERROR_MSG = "pfu_scansnap_mobile_scloud_error_message";
	public static final String KEY_SCLOUD_ERROR_DEAL = "pfu_scansnap_mobile_scloud_error_dealing_message";
	public static final String KEY_RESULT_MODE = "pfu_scansnap_mobile_resulte_type";
	public static final String KEY_ACCOUNT_SKIP_MODE = "pfu_scansnap_mobile_account_skip_mode";
	public static final String KEY_GET_SCANNER_INFO = "pfu_scansnap_get_scanner_info";
	public static final String KEY_GET_SCANNER_INFO_OCCUPIED = "pfu_scansnap_get_scanner_info_occupied";
	public static final String KEY_SCANNER_INFO_SETTING__RETURN_INFO = "pfu_scansnap_scanner_info_seting_return_info";
	public static final String KEY_SET_PROFILE_ERR_INFO = "pfu_scansnap_set_profile_error_info";	
	public static final String KEY_SEARCH_SCANNER_ERR_INFO = "pfu_scansnap_search_scanner_list_failed_info";
	public static final String KEY_CONNECT_SCANNER_ERR_INFO = "pfu_scansnap_connect_scannner_error_info";
	public static final String KEY_FIRM_UPDATE_ERR_INFO = "pfu_scansnap_firm_update_error_info";
	public static final String KEY_FIRM_FILE_TRANS_STATUS_INFO = "pfu_scansnap_firm_file_transfer_status_info";
	public static final String KEY_SET_WIFI_ERR_INFO = "pfu_scansnap_set_scanner_wifi_error_info";
	public static final String KEY_SET_CLOUD_ERR_INFO = "pfu_scansnap_set_cloud_info_error_info";
	public static final String KEY_SET_NETWORD_PROXY_INFO_ERR_INFO = "pfu_scansnap_set_network_proxy_info_error_info";
	public static final String KEY_SET_NETWORD_PROXY_INFO_OBJECT_INFO = "pfu_scansnap_set_network_proxy_info_object_info";
	public static final String KEY_SET_NETWORD_DETAIL_ERR_INFO = "pfu_scansnap_set_network_detail_error_info";
	public static final String KEY_SET_NETWORD_DETAIL_OBJECT_INFO = "pfu_scansnap_set_network_detail_object_info";
	public static final String KEY_GET_ClLOUD_STATUS_ERR_INFO = "pfu_scansnap_get_cloud_info_err_info";
	public static final String KEY_GET_CLOUD_STATUS_OBJECT_INFO = "pfu_scansnap_get_cloud_status_object_info";
	public static final String KEY_GET_SCANNER_CONNECT_NETWORK_LIST_ERR_INFO = "pfu_scansnap_get_connect_network_err_info";
	public static final String KEY_GET_SCANNER_CONNECT_NETWORK_LIST_LIST_INFO = "pfu_scansnap_get_connect_network_list_info";
	public static final String KEY_GET_SCANNER_DELETE_WIFI_SETTING_RESULTE = "pfu_scansnap_delete_wifi_setting_resulte";
	public static final String KEY_SET_START_MODE_INFO_ERR_INFO = "pfu_scansnap_set_start_mode_info_failed_info";
	/**
	 * Failure codes are negative, split into a small band (-2 to -11) and a large band (-1000 to
	 * -1006). The values -1 and -3 are not assigned, and NO_ERR below is 0, so any result below
	 * zero signals a failure.
	 */
	public static final int FAIL_SEARCH_SCANNER = -2;
	public static final int FAIL_MOBILE_WRONG_AP = -4;
	public static final int FAIL_CONNECT_SCLOUD =-5;
	public static final int FAIL_DIR_AP_TO_WIFI_AP=-6;
	public static final int FAIL_WIFI_AP_TO_WIFI_AP=-7;
	public static final int FAIL_CONNECT_SCANNER =-8;
	public static final int FAIL_RECONNECT_SCANNER =-9;
	public static final int FAIL_PROFILE_SCLOUD =-10;
	public static final int FAIL_SCANNER_REGIST_ACCOUNT_OVER_LIMIT = -11;
	public static final int FAIL_FIRMUPDATE_ERROR = -1000;
	public static final int FAIL_WIFI_CONNECT_ANDROID_M = -1001;
	public static final int FAIL_WIFI_CONNECT_NOT_ADNROID_M = -1002;
	public static final int FAIL_SCANNER_WRONG_PSW_3TIMES = -1003;
	public static final int FAIL_START_MODE_SET = -1004;
	public static final int FAIL_IX1300_SETUP = -1005;
	public static final int FAIL_FIRM_CATETORY_EQUAL_SUBVERSION = -1006;
	
	public static final int NO_ERR = 0;
	public static final  String CLOUD_SERVER = "https://api.cloud.scansnap.com/";
		
	/**
	 * Type names are lower-case strings, and String.equals is case-sensitive, so a value such as
	 * "Photo" would not match.
	 */
	public static final  String CLOUD_TYPE_NAME_PHOTOS = "photo";
	public static final  String CLOUD_TYPE_NAME_DOCUMENT = "document";
	public static final  String CLOUD_TYPE_NAME_CARD = "card";
	public static final  String CLOUD_TYPE_NAME_RECEIPT = "receipt";
	public static final  String CLOUD_TYPE_NAME_DEFAULT = "unclassified";
	public static final String DISTRIBUTOR_PFU = "PFU";
	public static final String DISTRIBUTOR_PFUE = "PFUE";
	public static final String DISTRIBUTOR_PAPL = "PAPL";
	public static final String DISTRIBUTOR_FAL	=	"FAL";
	public static final String DISTRIBUTOR_FCPA	=	"FCPA";
	public static final String SCANSNAP_PRODUCT_SHORT_NAME_IX100 = "ix100";
	public static final String SCANSNAP_PRODUCT_SHORT_NAME_IX500 = "ix500";
	public static final String SCANSNAP_PRODUCT_SHORT_NAME_IX1300 = "ix1300";
	public static final String SCANSNAP_PRODUCT_SHORT_NAME_IX1500 = "ix1500";
	public static final String SCANSNAP_PRODUCT_SHORT_NAME_IX1600 = "ix1600";
	public static final String iX1500_FIRST_FIRM_VERSION	=	"0D04";
	public static final String iX1600_FIRST_FIRM_VERSION	=	"0A00";
	public static final  String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * The first string is a prefix of the other four. Matching with startsWith or contains would
	 * catch all five, so these identifiers must be told apart with equals.
	 */
	public static final String PFU_SSCA_CONNECT_UPDATE_UI = "fujitsu pfu ssca update UI";
	public static final String PFU_SSCA_CONNECT_UPDATE_WIFI_AP_LIST = "fujitsu pfu ssca update UI wifi ap list";
	public static final String PFU_SSCA_CONNECT_UPDATE_DIRECT_AP_LIST = "fujitsu pfu ssca update UI direct ap list";
	public static final String PFU_SSCA_UPDATE_SETUP_WIFI_SETTING = "fujitsu pfu ssca update UI setup wifi setting";
	public static final String PFU_SSCA_CONNECT_UPDATE_IX1300_SSID = "fujitsu pfu ssca update UI ix1300 ssid";	
	
	/**
	 * Both PDF types are strings, so "0" is compared as text, not as the number zero.
	 */
	public static final String PDF_TYPE_ONE_PAGE_ONE_PDF = "p_1";
	public static final String PDF_TYPE_ALL_ONE_PAGE = "0";
	
	public static final String PFU_SSCA_FIRM_PATH = "Firm/ix100/84830N00.bin";

	
	/**
	 * List kinds are numbered 1–3, leaving 0 free.
	 */
	public static final int LISTVIEW_WIFI_AP_LIST = 1;
	public static final int LISTVIEW_DIRECT_AP_LIST = 2;
	public static final int LISTVIEW_SCANNER_LIST = 3;

	/**
	 * Regions and locales share the values "US" and "JP", so a string equal to REGION_US is also
	 * equal to LOCALE_US. The group a value came from decides how it is read.
	 */
	public static final String REGION_US = "US";
	public static final String REGION_EU = "EU";
	public static final String REGION_JP = "JP";
	/**
	 * Locale values are upper-case two-letter country codes, the form that
	 * java.util.Locale.getCountry returns. They match such a result directly with equals, but not
	 * a lower-case code.
	 */
	public static final  String LOCALE_US = "US";
	public static final  String LOCALE_GB = "GB";
	public static final  String LOCALE_JP = "JP";
	public static final  String LOCALE_BE = "BE";
	public static final  String LOCALE_DE = "DE";
	public static final  String LOCALE_FR = "FR";
	public static final  String LOCALE_IT = "IT";
	public static final  String LOCALE_ES = "ES";
	public static final  String LOCALE_SE = "SE";
	public static final  String LOCALE_FI = "FI";
	public static final  String LOCALE_AT = "AT";
	public static final  String LOCALE_LU = "LU";
	public static final  String LOCALE_CH = "CH";
	public static final  String LOCALE_NL = "NL";
	public static final  String LOCALE_PT = "PT";
	public static final  String LOCALE_DK = "DK";
	public static final  String LOCALE_CZ = "CZ";
	public static final  String LOCALE_SK = "SK";
	public static final  String LOCALE_PL = "PL";
	public static final  String LOCALE_IE = "IE";
	public static final  String LOCALE_CY = "CY";
	public static final  String LOCALE_LV = "LV";
	public static final  String LOCALE_LT = "LT";
	public static final  String LOCALE_EE = "EE";
	public static final  String LOCALE_MT = "MT";
	public static final  String LOCALE_GR = "GR";
	public static final  String LOCALE_MY = "MY";
	public static final  String LOCALE_BG = "BG";
	public static final  String LOCALE_HU = "HU";
	public static final  String LOCALE_RO = "RO";
	public static final  String LOCALE_NO = "NO";
	public static final  String LOCALE_CA = "CA";
	public static final  String LOCALE_HR = "HR";
	public static final  String LOCALE_SI = "SI";
	public static final  String LOCALE_LI = "LI";
	public static final  String LOCALE_SG = "SG";
	public static final  String LOCALE_TH = "TH";
	public static final  String LOCALE_AU = "AU";
	public static final  String LOCALE_NZ = "NZ";
	public static final  String LOCALE_PH = "PH";
	public static final  String LOCALE_ID = "ID";
	public static final  String LOCALE_AE = "AE";
	public static final  String LOCALE_SA = "SA";

	/**
	 * Most entries are two-letter lower-case language codes, the form Locale.getLanguage returns
	 * for these languages.
	 */
	public static final  String LANGUAGE_EN = "en";
	public static final  String LANGUAGE_DE = "de";
	public static final  String LANGUAGE_FR = "fr";
	public static final  String LANGUAGE_IT = "it";
	public static final  String LANGUAGE_ES = "es";
	public static final  String LANGUAGE_PT = "pt";
	/**
	 * The two Chinese entries use the Android resource-qualifier form with an "r" before the
	 * region. A BCP 47 tag such as "zh-CN" from Locale.toLanguageTag will therefore not equal
	 * them.
	 */
	public static final  String LANGUAGE_CHS = "zh-rCN";
	public static final  String LANGUAGE_CHT = "zh-rTW";
	public static final  String LANGUAGE_KO = "ko";
	public static final  String LANGUAGE_JP = "ja";

	/**
	 * The pattern accepts one or more ASCII letters, digits and the symbols ! @ # $ % ^ * ( ) - \
	 * _ + | [ ] { } : , . / ?, and nothing else. The empty string fails because of the +, "abc
	 * 123" fails on the space, "a&b" fails on the ampersand, and "Ab1!" passes.
	 */
	public static final String INPUT_CHECK_PASSWORD = "^[0-9a-zA-Z!@#\\$%\\^\\*\\(\\)\\-\\\\_\\+\\|\\[\\]{}:\\,./\\?]+$";

	/**
	 * Finish states are 0 for not yet set, then 1 and 2.
	 */
	public static final int ACTIVITY_FINISH_INIT = 0;
	public static final int ACTIVITY_FINISH_NORMMALLY = 1;
	public static final int ACTIVITY_FINISH_UNACTIVE = 2;

	/**
	 * Agreement is stored as 1, and 0 is the default, so a missing or zero-initialised value
	 * counts as not agreed.
	 */
	public static final int EULA_AGREE_AGREE 	   = 1;
	public static final int EULA_AGREE_DEFAULT 	   = 0;
	/**
	 * The default version is a single space, not an empty string, so isEmpty() is false for it.
	 * Detect the default by comparing with this constant.
	 */
	public static final String EULA_VERSION_DEFAULT = " ";
	public static final String EULA_KEY_AGREE = "agree";
	public static final String EULA_KEY_VERSION = "version";

	/**
	 * Connection modes use 0 for unknown, so a zero-initialised field starts as unknown rather
	 * than as one of the two real modes.
	 */
	public static final int CONNECT_WITH_UNKNOW_MODE = 0;
	public static final int CONNECT_WITH_DIRECT_MODE = 1;
	public static final int CONNECT_WITH_ACCESS_POINT_MODE = 2;

	/**
	 * Three management targets, 0–2. Zero is the plain case and the other two are the over-limit
	 * variants.
	 */
	public static final int MANAGEMENT_URL = 0;
	public static final int MANAGEMENT_URL_ACCOUNT_OVER_LIMIT = 1;
	public static final int MANAGEMENT_URL_DEVICE_OVER_LIMIT = 2;

	/**
	 * Write modes 0–2 select how much of the firmware is written. Each is a separate choice, not a
	 * bit flag, so they must not be combined with |.
	 */
	public static final int FIRMUPDATE_WRITE_MODE_ONLY_MAIN   = 0;
	public static final int FIRMUPDATE_WRITE_MODE_MAIN_BOOT    = 1;
	public static final int FIRMUPDATE_WRITE_MODE_DIFF   = 2;

	/**
	 * A second preference file name, separate from the camera one. The keys below do not say which
	 * file they belong to, so each must be used with the same file it was written to.
	 */
	public static final String PREF_NAME_PERMISSION               = "pref_name_permission";

	public static final String PREF_KEY_SCANSNAP_CLOUD_ALREADY_ACTIVATION_CHECK = "scloud_already_activation_check_info";
	public static final String PREF_KEY_VERSION_1_8_1_INFO = "scloud_mobile_android_version_1_8_1_info";
	public static final String PREF_KEY_WIZARD_ACCOUNT    = "wizard_account";
	public static final String PREF_KEY_WIZARD_PASSWORD   = "wizard_password";
	public static final String PREF_KEY_FIRST_CHECK_PERMISSION   = "first_check_permission";
	public static final String PREF_KEY_SCAN_TRACE_NO_SCANNER   = "scan_trace_no_scanner";

	/**
	 * Permission request codes step by 100, from 101 to 501. They are returned to the caller with
	 * the result, so each must stay unique among the codes that one screen handles.
	 */
	public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 101;
	public static final int REQUEST_CODE_ACCESS_COURSE_LOCATION = 201;
	public static final int REQUEST_CODE_CAMERA = 301;
	public static final int REQUEST_CODE_ACCESS_FINE_LOCATION = 401;
	public static final int REQUEST_CODE_POST_NOTIFICATIONS = 501;
	/**
	 * Screen request codes run from 1001 to 1021. All fit in 16 bits, which Android's support
	 * libraries require for request codes.
	 */
	public static final int REQUEST_CODE_PREF_SERVICE       = 1001;
	public static final int REQUEST_CODE_PREF_SCANNING       = 1002;
	public static final int REQUEST_CODE_PREF_SCANNER       = 1003;
	public static final int REQUEST_CODE_PREF_ACCOUNT       = 1004;
	public static final int REQUEST_CODE_PREF_ENVIRONMENT   = 1005;
	public static final int REQUEST_CODE_HELP               = 1006;
	public static final int REQUEST_CODE_SCANSNAP_ACCOUNT_AGREEMENT = 1008;
	public static final int REQUEST_CODE_SERVICE_INFO       = 1009;
	public static final int REQUEST_CODE_SERVICE_AUTHORIZE  = 1010;
	public static final int REQUEST_CODE_SERVICE_AUTHORIZE_ORG  = 1011;
	public static final int REQUEST_CODE_WIZARD_ACCOUNT  = 1012;
	public static final int REQUEST_CODE_SETTING_NOTIFICATION = 1013;
	public static final int REQUEST_CODE_TROUBLESHOOTING = 1014;
	public static final int REQUEST_CODE_LICENSE = 1015;
	public static final int REQUEST_CODE_EULA = 1016;
	public static final int REQUEST_CODE_SCANSNAP_CLOUD_AGREEMENT = 1017;
	public static final int REQUEST_CODE_GDPR_FROM_STEP3_BUTTON = 1018;
	public static final int REQUEST_CODE_GDPR_FROM_STEP7_SWITCH = 1019;
	public static final int REQUEST_CODE_GDPR_FROM_STEP7_TEXTVIEW = 1020;
	public static final int REQUEST_CODE_GDPR_FROM_STEP4_TEXTVIEW = 1021;
	/**
	 * This code fills the 1007 gap even though it is declared last. Every value from 1001 to 1021
	 * is now used, so the next free code is 1022.
	 */
	public static final int REQUEST_CODE_PRIVACY_POLICY     = 1007;

	/**
	 * Both keys share the same prefix as the other bundle keys above and differ only in their last
	 * word, so they live in the same key space.
	 */
	public static final  String KEY_LAST_CONNECT_SCANNER_IP="pfu_scansnap_last_connect_scanner_ip";
	public static final  String KEY_LAST_CONNECT_SCANNER_NAME="pfu_scansnap_last_connect_scanner_name";

	public static final String PREF_KEY_LICENCE_FREE_SUPPORT = "licence_free_support_check_info";
	
	/**
	 * Section numbers skip 2, running 0, 1 and then 3–7. Code stepping through sections by adding
	 * one would land on an unassigned value.
	 */
	public static final int SECTION_MARU_0 				= 0;
	public static final int SECTION_MARU_SELECT_SCANNER	= 1;
	public static final int SECTION_MARU_CONNECT_SCANNER= 3;
	public static final int SECTION_MARU_UPDATE_FIRMWARE= 4;
	public static final int SECTION_MARU_ADD_USER		= 5;
	public static final int SECTION_MARU_SELECT_SERVICE	= 6;
	public static final int SECTION_MARU_TEST_SCAN		= 7;
	
	public static final String iX1300_EASY_WIFI_SETUP_PWD = "B$a%7,h-O]6V/i:K~L;9rH[c3}F=eX&)G8_k(l!W<MI+z?A*b#1@2{m.s^Dy>0P";
	public static final String iX1300_EASY_WIFI_SETUP_SSID = "iX1300#Setup!";
	
	/**
	 * Each waiting-time value is repeated in its constant's name, so changing a number without
	 * renaming leaves the name showing the wrong value.
	 */
	public static final int iX1300_SET_UP_WAITING_TIME_70=70;
	public static final int iX1300_SET_UP_WAITING_TIME_90=90;
	public static final int iX1300_SET_UP_WAITING_TIME_250 = 250;


}
