/*
 * Collects the package's protocol constants as static final ints: command codes, expected answer
 * and data lengths, scan parameter codes, Wi-Fi operation codes, timeouts and status values. It
 * holds no methods or state, and because each field is a compile-time constant, the compiler
 * copies its value into every class that reads it, so changing one means recompiling those classes
 * too.
 */
package com.belnonex.pfu.mobile.device;

/**
 * Package-private, so the values can be reached only from this package, and nothing here needs an
 * instance to be created.
 */
class SSDef {
	 /** Command Code Definition **/
    final public static int CMD_RESERVE = 0x11;
    /**
     * Command codes fall into separate bands: 0x11 to 0x15 for reserve, release, device info and
     * password, 0x30 to 0x31 for Wi-Fi, 0x50 to 0x53 for transfer and firmware, and 0x62 for start
     * mode.
     */
    final public static int CMD_RELEASE = 0x12;
	final public static int CMD_GET_DEV_INFO = 0x13;
	final public static int CMD_SET_DEV_INFO = 0x14;
	final public static int CMD_UPDATE_PSW = 0x15;
	final public static int CMD_GET_WIFI_STATUS = 0x30;
	final public static int CMD_SET_WIFI_MODE = 0x31;
	final public static int CMD_XFER_DATA = 0x50;
	final public static int CMD_FIRM_UPDATE = 0x51;
	final public static int CMD_DATA_DOWNLOAD = 0x52;
	final public static int CMD_GET_DOWNLOAD_STATUS = 0x53;
	final public static int CMD_SET_START_MODE = 0x62;
	
	/** Auto size detection **/
	final public static int AUTO_SIZE_DETECT_INVALID = 0x00;
	final public static int AUTO_SIZE_DETECT_VALID = 0x01;
	final public static int AUTO_SIZE_DETECT_VALID_HYBRID = 0x02;

	/** Wifi Status Definition **/
	final public static int WIFI_STATUS_NONE = 0x00;
	/**
	 * These Wi-Fi status values 0, 1, 2, 3 and 0x10 match the DEVICE_INFO_WIFI_STRENGHT_*
	 * constants of SSDeviceInfo one for one, so a status can be passed on unchanged; keep the two
	 * sets in step when editing either.
	 */
	final public static int WIFI_STATUS_WEAK = 0x01;
	final public static int WIFI_STATUS_NORMAL = 0x02;
	final public static int WIFI_STATUS_STRONG = 0x03;
	final public static int WIFI_STATUS_ADHOC = 0x10;
	
	/* Size length Definition **/
	final public static int SIZE_OF_RESERVE_REQ_ANSWER = 0x14;
	/**
	 * Several different answers share the length 0x20 (32), so a length alone does not tell which
	 * command produced a buffer.
	 */
	final public static int SIZE_OF_GET_DEV_INFO_ANSWER = 0x70;
	final public static int SIZE_OF_SET_WIFI_MODE_ANSWER = 0x10;
	final public static int SIZE_OF_SET_START_MODE_ANSWER = 0x1c;
	final public static int SIZE_OF_XFER_DATA_ANSWER = 0x20;
	final public static int SIZE_OF_FIRM_UPDATE_ANSWER = 0x20;
	final public static int SIZE_OF_DATA_DOWNLOAD_ANSWER = 0x20;
	final public static int SIZE_OF_GET_DOWNLOAD_STATUS_ANSWER = 0x20;
	final public static int SIZE_OF_GET_WIFI_STATUS_ANSWER = 0x20;
	final public static int SIZE_OF_INQUIRY_STANDARD_DATA = 0x60;
	final public static int SIZE_OF_INQUIRY_VITAL_PRODUCT_DATA = 0x90;
	final public static int SIZE_OF_REQUEST_SENSE_ANSWER_DATA = 0x12;
	final public static int SIZE_OF_PROFILE_INFO_ANSWER_DATA = 0x24;
	final public static int SIZE_OF_READ_ANSWER_PIXEL_SIZE_DATA = 0x20;
	final public static int SIZE_OF_SCANNER_IF_REQ_ANSWER = 0x10;
	/**
	 * 0x10A is 266, and 0x1014 is 4116, which is the 0x1000 (4096) of
	 * SIZE_OF_SET_WIFICMD_INTERNAL_DATA plus 0x14 (20).
	 */
	final public static int SIZE_OF_SEND_TABLE_SIZE_DATA = 0x10A;
	final public static int SIZE_OF_SET_WIFICMD_REVCIVE_DATA = 0x1014;
	final public static int SIZE_OF_READ_ANSWER_PAPER_SIZE_DATA = 0x8;
	final public static int SIZE_OF_READ_CARRIER_SHEET_SIZE_DATA = 4;
	final public static int SIZE_OF_SET_JOB_ANSWER_DATA = 0x08;
	final public static int SIZE_OF_GETSCANNERINFO_NUMBERDATA = 0x0C;
	final public static int SIZE_OF_GETSCANNERINFO_FIRMVERDATA = 0x40;
	final public static int SIZE_OF_GET_CONSUMABLES_INFO_ANSWER_DATA = 0x20;
	final public static int SIZE_OF_GET_HARDWARE_STATUS_ANSWER_DATA = 0x2F;
	/**
	 * The parameter block is 0x80 (128) long for auto color and 0x50 (80) for the other color
	 * settings, so the chosen color mode decides the block size.
	 */
	final public static int SIZE_OF_PARAM_BLK_AUTO_COLOR = 0x80;
	final public static int SIZE_OF_PARAM_BLK_EXCEPT_AUTO_COLOR = 0x50;
	final public static int SIZE_OF_SET_BATTERY_SAVE_MODE_DATA = 4;
	final public static int SIZE_OF_SET_BATTERY_SAVE_MODE_ANSWER_DATA = 4;
	final public static int SIZE_OF_SET_JOB_DATA = 8;
	final public static int SIZE_OF_SET_POWEROFF_TIME_DATA = 4;
	final public static int SIZE_OF_SET_POWEROFF_TIME_ANSWER_DATA = 4;
	
	/** Parameter Definition **/
	final public static int COMPRESSION_NONE = 0;
	final public static int COMPRESSION_MMR = 3;
	/**
	 * The three JPEG modes 0x81 to 0x83 all carry the 0x80 bit, which the no-compression (0) and
	 * MMR (3) values lack.
	 */
	final public static int COMPRESSION_JPG444 = 0x81;
	final public static int COMPRESSION_JPG422 = 0x82;
	final public static int COMPRESSION_JPG411 = 0x83;
	final public static int COMPRESSION_RATE_09 = 0x09;
	final public static int COMPRESSION_RATE_0A = 0x0A;
	final public static int COMPRESSION_RATE_0B = 0x0B;
	final public static int COMPRESSION_RATE_0C = 0x0C;
	final public static int COMPRESSION_RATE_0D = 0x0D;
	final public static int DATA_TYPE_IMAGE = 0x00;
	final public static int DATA_TYPE_THUMBNAIL = 0x01;
	final public static int DATA_TYPE_PIXELSSIZE = 0x80;
	final public static int DATA_TYPE_PAPERSIZE = 0x81;
	final public static int DATA_TYPE_CARRIER_SHEET = 0x83;
	final public static int WND_ID_FRONT_MONO = 0x01;
	final public static int WND_ID_FRONT_GRAY = 0x02;
	final public static int WND_ID_FRONT_CLR = 0x00;
	/**
	 * Each back window id is its front counterpart with the 0x80 bit set, for example 0x01 becomes
	 * 0x81, so the side can be tested with a mask.
	 */
	final public static int WND_ID_BACK_MONO = 0x81;
	final public static int WND_ID_BACK_GRAY = 0x82;
	final public static int WND_ID_BACK_CLR = 0x80;
	/**
	 * The unknown color ids repeat the color ids 0x00 and 0x80, so they cannot appear next to them
	 * as labels in one switch, and a value of 0x00 cannot tell the two apart.
	 */
	final public static int WND_ID_FRONT_UNKNOWN_CLR = 0x00;
	final public static int WND_ID_BACK_UNKNOWN_CLR = 0x80;
	final public static int PAPER_HANDLE_FLATBOARD = 0x00;
	final public static int PAPER_HANDLE_ADFFRONT = 0x01;
	final public static int PAPER_HANDLE_ADFBACK = 0x02;
	final public static int PAPER_HANDLE_ADFBOTH = 0x03;
	final public static int INQUIRY_STATUS_STANDARD = 0;
	final public static int INQUIRY_STATUS_ALL_PAGE_CODES = 1;
	final public static int INQUIRY_STATUS_VITAL_PRODUCT_DATA_JBMS = 2;
	final public static int INQUIRY_STATUS_VITAL_PRODUCT_DATA_DEVICE_IDENTIFICATION = 3;
	
	/**
	 * 32 * 2 = 64 bytes for the device name and 24 * 2 = 48 bytes for the password.
	 */
	final public static int SIZE_OF_DEV_NAME_BYTES = 32 * 2;
	final public static int SIZE_OF_PSW_BYTES = 24 * 2;

	final public static int SIZE_OF_SET_WIFICMD_INTERNAL_DATA = 0x1000;
	
	/** others **/
	final public static int TRIGGER_COMMAND_SCAN_PAPER = 0x01;
	/**
	 * The release trigger codes 0x10, 0x11 and 0x22 are different numbers from
	 * RELEASE_SCANNER_MODE_NORMAL and ENFORCE (0 and 1) further down, so one set cannot stand in
	 * for the other.
	 */
	final public static int TRIGGER_COMMAND_RELEASE_SCANNER_NORMAL = 0x10;
	final public static int TRIGGER_COMMAND_RELEASE_SCANNER_ENFORCE = 0x11;
	final public static int TRIGGER_COMMAND_RELEASE_SCANNER_BATTERY_SAVE_MODE = 0x22;

	final public static int IMG_CMP_2WB = 0x00;
	final public static int IMG_CMP_MID_WB = 0x01;
	final public static int IMG_CMP_GRAY = 0x02;
	final public static int IMG_CMP_MULTI_RGB = 0x05;
	/**
	 * Transfer status values are single bits 0x80, 0x40 and 0x20, so a status byte can be tested
	 * for each one with a bitwise AND.
	 */
	final public static int XFER_DATA_STATUS_START = 0x80;
	final public static int XFER_DATA_STATUS_MID = 0x40;
	final public static int XFER_DATA_STATUS_END = 0x20;
	/**
	 * Data transfer modes 0, 1 and 2 form a plain enumeration, not bit flags.
	 */
	final public static int DATA_TRANSFER_IF_AVAIL = 0;
	final public static int DATA_TRANSFER_IF_AVAIL_AND_PAGE_FINISHED = 1;
	final public static int DATA_TRANSFER_BLOCK_UNTIL_AVAIL = 2;
	final public static int PAGE_IMAGE_MAX_SIZE = 0x45A4;
	final public static int IX1300_START_MODE_NORMAL = 0;
	final public static int IX1300_START_MODE_QUICK = 1;
	/**
	 * By name, operation mode 0 pairs with the 0x40 (64) firmware version length and mode 1 with
	 * the 0x0C (12) number length.
	 */
	final public static int GETSCANNERINFO_OPERMODE_FIRMVERDATA = 0;
	final public static int GETSCANNERINFO_OPERMODE_NUMBERDATA = 1;
	final public static int RELEASE_SCANNER_MODE_NORMAL = 0;
	final public static int RELEASE_SCANNER_MODE_ENFORCE = 1;

	/**
	 * Get requests use 0x0001 to 0x000d and 0x0101 to 0x0107, and sets, registrations and
	 * executions use 0x1001 to 0x101C and 0x1101 to 0x1107, while the 0xF001 to 0xF003 codes, a
	 * get among them, lie outside both ranges. The codes are listed out of numeric order, so check
	 * for a clash by value before adding one.
	 */
	final public static int APP_SCT_OPE_CODE_GET_SETTING_FILE_SIZE = 0x0001; 
	final public static int APP_SCT_OPE_CODE_GET_SETTING_FILE = 0x0002; 	
	final public static int APP_SCT_OPE_CODE_GET_SPLIT_FILE = 0x0005; 
	final public static int APP_SCT_OPE_CODE_GET_WLAN_AP_LIST = 0x0003;
	final public static int APP_SCT_OPE_CODE_GET_SYSTEM = 0x0004; 
	final public static int APP_SCT_OPE_CODE_WLAN_AP_LIST_8021X = 0x0006; 
	final public static int APP_SCT_OPE_CODE_GET_SYSTEM_8021X = 0x0007; 
	final public static int APP_SCT_OPE_CODE_GET_CERTIFICATE = 0x0008; 
	final public static int APP_SCT_OPE_CODE_GET_CERTIFICATE_LIST = 0x0009; 
	final public static int APP_SCT_OPE_CODE_GET_VERSION_INFO = 0x000a; 
	final public static int APP_SCT_OPE_CODE_GET_PROFILE_LIST = 0x000b;
	final public static int APP_SCT_OPE_CODE_GET_SYSTEM_SETTING = 0x000c;
	final public static int APP_SCT_OPE_CODE_GET_PROXY_INFO = 0x000d;
	final public static int APP_SCT_OPE_CODE_GET_SYSTEM_AP = 0x0101;
	final public static int APP_SCT_OPE_CODE_GET_SETTING_AP = 0x0102;
	final public static int APP_SCT_OPE_CODE_GET_START_WLAN_MODE = 0x0103;
	final public static int APP_SCT_OPE_CODE_GET_WLAN_MODE = 0x0104;
	final public static int APP_SCT_OPE_CODE_GET_WPS_RESULT = 0x0105;
	final public static int APP_SCT_OPE_CODE_GET_PROFILE_DNS_PROXY = 0x0107;
	
	final public static int APP_SCT_OPE_CODE_SET_SETTING_FILE = 0x1001; 
	final public static int APP_SCT_OPE_CODE_SET_SYSTEM = 0x1002; 
	final public static int APP_SCT_OPE_CODE_SET_IPADDR = 0x1003; 
	final public static int APP_SCT_OPE_CODE_SET_WLAN_WPS_PUSH = 0x1004; 
	final public static int APP_SCT_OPE_CODE_SET_WLAN_WPS_PIN = 0x1005; 
	final public static int APP_SCT_OPE_CODE_SET_WLAN_MANUAL = 0x1006; 
	final public static int APP_SCT_OPE_CODE_SET_WPS_STATUS_AP = 0x1105; 
	final public static int APP_SCT_OPE_CODE_SET_WLAN_8021X = 0x100d; 
	final public static int APP_SCT_OPE_CODE_SET_PROFILE_LIST = 0x1012; 
	final public static int APP_SCT_OPE_CODE_REGISTER_PROFILE = 0x100f; 
	final public static int APP_SCT_OPE_CODE_REGISTER_PROFILE_FOR_MOBILE = 0x1017;
	final public static int APP_SCT_OPE_CODE_SET_SETTING_FILE_EX = 0x1016;
	final public static int APP_SCT_OPE_CODE_SET_PROFILE_DNS_PROXY = 0x1019;
	final public static int APP_SCT_OPE_CODE_SET_PROXY_INFO = 0x101C;
	final public static int APP_SCT_OPE_CODE_IMPORT_FILE = 0x100b;
	final public static int APP_SCT_OPE_CODE_REGISTER_AUTH_FILE = 0x100c;
	final public static int APP_SCT_OPE_CODE_DELETE_CERTIFICATE = 0x100e;
	final public static int APP_SCT_OPE_CODE_EXEC_CMD = 0xF003; 
	final public static int APP_SCT_OPE_CODE_SET_MODE = 0xF001; 
	final public static int APP_SCT_OPE_CODE_GET_MODE = 0xF002; 
	final public static int APP_SCT_OPE_CODE_SET_SYSTEM_EX = 0x100a; 
	final public static int APP_SCT_OPE_CODE_EXEC_WLAN_CHECK = 0x1009;
	final public static int APP_SCT_OPE_CODE_RELEASETIME_WLAN_RESET_INVALIDATION = 0x1015;
	final public static int APP_SCT_OPE_CODE_EXEC_INITIALIZE = 0x1008;
	final public static int APP_SCT_OPE_CODE_EXEC_WLAN_WPS_CANCEL = 0x1007;
	
	final public static int APP_SCT_OPE_CODE_REGISTER_PROFILE_WPS_PUSH = 0x1010;
	final public static int APP_SCT_OPE_CODE_REGISTER_PROFILE_WPS_PIN = 0x1011;
	final public static int APP_SCT_OPE_CODE_REFLECT_PROFILE_LIST = 0x1013;
	
	final public static int APP_SCT_OPE_CODE_EXEC_PROFILE_CHECK = 0X1014;
		
	final public static int APP_SCT_OPE_CODE_SET_WLAN_AP = 0x1101; 
	final public static int APP_SCT_OPE_CODE_SET_IPADDR_AP = 0x1102; 
	final public static int APP_SCT_OPE_CODE_SET_WLAN_WPS_PUSH_AP = 0x1103; 
	final public static int APP_SCT_OPE_CODE_SET_WLAN_WPS_PIN_AP = 0x1104; 
	
	final public static int APP_SCT_OPE_CODE_SET_START_WLAN_MODE = 0x1106; 
	final public static int APP_SCT_OPE_CODE_SET_WLAN_MODE = 0x1107; 

	/**
	 * SI_TIME_OUT is four times AI_TIME_OUT and Trigger_TIME_OUT, which are equal to each other,
	 * and TIME_OUT at 100 is 300 times shorter than those two.
	 */
	final public static int SI_TIME_OUT =  120000;
	final public static int AI_TIME_OUT =  30000;
	final public static int Trigger_TIME_OUT =  30000;
	final public static int TIME_OUT =  100;
	
	final public static int CMD_CODE_PROFILE_INFO = 65;
	
	/**
	 * The fixed answer part is 0x28 (40), and the smallest Wi-Fi command answer is 0x10 (16), the
	 * same as SIZE_OF_AI_REQ_ANSWER and SIZE_OF_SCANNER_IF_REQ_ANSWER.
	 */
	final public static int SIZE_OF_CMD_ANSWER_FIX = 0x28;
	final public static int SIZE_OF_MIN_WIFICMD_ANSWER_DATA = 0x10;
	final public static int SIZE_OF_TRIGGER_NOTIFY = 48;
	final static public int SIZE_OF_AI_REQ_ANSWER = 0x10;

	final public static int SIZE_OF_READ_CMD_CDB_SIZE = 12;

	/** Paper Status */
	final public static int PAPER_NUM_ERR = 0x5D;
	final public static int PAPER_LEN_ERR = 0x5E;
	final public static int MAX_READ_LEN_ERR = 0x31;

	final public static int SKIP_SIZE = 1024 * 8; 
		
	/**
	 * File format values are the single bits 0x40, 0x10 and 0x20, so they can be combined or
	 * tested with bitwise operators without overlapping.
	 */
	final public static int FILE_FMT_TIFF = 0x40;
	final public static int FILE_FMT_JPG = 0x10;
	final public static int FILE_FMT_PDF = 0x20;
}
