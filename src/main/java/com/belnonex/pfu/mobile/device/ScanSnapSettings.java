/*
 * Holds one process-wide set of scan options (file naming, save location, blank-page removal,
 * bleed-through reduction, quality, color mode and monochrome density, sides to read, multi-feed,
 * continuous reading, paper size, compression, output file type) plus the string names and numeric
 * codes those options use. getInstance creates the single object on its first call and returns
 * that same object on every later call, so all callers read and write the same fields. The private
 * constructor assigns nothing: each field starts at its Java default (0, false or null) until a
 * setter runs, and the DEFAULT_ constants are never applied here. Setters store values as given,
 * with no range check.
 */
package com.belnonex.pfu.mobile.device;

/**
 * ScanSnap設定
 */
class ScanSnapSettings{

	/**
	 * Name of the settings group; the SCANNER_ string constants below name individual settings,
	 * and none of them is read inside this class.
	 */
	public static final String SCANSNAP_SETTINGS_NAME = "scanner_setting";

	/**
	 * Pattern for the FILENAME_YMD_LONG_IX500 style; it yields 19 characters with a dash between
	 * every field, while the short pattern below yields 14 digits with no separators. No pattern
	 * is defined here for FILENAME_YMD_LONG.
	 */
	public static final String SCANNER_FILE_NAME_LONG_IX500_FORMAT = "yyyy-MM-dd-HH-mm-ss";
	public static final String SCANNER_FILE_NAME_SHORT_FORMAT = "yyyyMMddHHmmss";

	public static final String SCANNER_SCAN_FILE_SAVE_PATH = "scanner_scan_pdf_save_path";
	public static final String SCANNER_SCAN_FILE_SAVE_PATH_ISDEFAULT = "scanner_scan_file_save_path_isdefault";
	public static final String SCANNER_SCAN_FILE_TYPE = "scan_file_type";
	public static final String SCANNER_SCAN_FILE_TYPE_JPEG_SAVE_TOGETHER = "scanner_scan_file_type_jpeg_save_together";
	
	public static final String SCANNER_SCAN_COLOR_MODE_MONO_DEEP_LEVEL = "scanner_scan_color_mode_mono_deep_level";
	
	/**
	 * The default path and its is-default flag are kept in two separate fields, m_sFileSavePath
	 * and m_FileSavePathIsDefault, and this class does not keep them in step.
	 */
	public static final String DEFAULT_FILE_SAVE_PATH = "";
	public static final boolean DEFAULT_FILE_SAVE_PATH_ISDEFAULT = true;
	public static final boolean DEFAULT_JPEG_SAVE_TOGETHER = true;
	
	///// FILE_NAME_TYPE
	public static final int FILENAME_YMD_LONG = 0;
	public static final int FILENAME_YMD_LONG_IX500 = 1; //"yyyy-MM-dd-HH-mm-ss"
	public static final int FILENAME_YMD_SHORT = 2; //"yyyyMMddHHmmss"
	/**
	 * The four file-name styles take codes 0 to 3, stored in m_nFileNameType.
	 */
	public static final int FILENAME_CUSTOM = 3; 
	
	public static final int DEFAULT_FILE_NAME_TYPE = FILENAME_YMD_LONG;
	
	public static final String SCANNER_CUSTOM_FILE_NAME = "scanner_custom_filename";
	public static final String SCANNER_FILE_NAME = "scanner_filename";
	
	////// BLANK_PAGE_REMOVAL
	public static final String SCANNER_BLANK_PAGE_REMOVAL = "scanner_blank_page_removal";
	public static final boolean DEFAULT_BLANK_PAGE_REMOVAL = true;
	
	////// BLEED_THROUGH_REDUCTION
	public static final String SCANNER_BLEED_THROUGH_REDUCTION = "scanner_bleed_through_reduction";
	public static final boolean DEFAULT_BLEED_THROUGH_REDUCTION = false;
	
	////// IMAGE_QUALITY
	public static final int QUALITY_AUTO = 0;
	public static final int QUALITY_NORMAL = 1;
	public static final int QUALITY_FINE = 2;
	public static final int QUALITY_SUPERFINE = 3;

	public static final String SCANNER_IMAGE_QUALITY = "scanner_image_quality";
	public static final int DEFAULT_IMAGE_QUALITY = QUALITY_AUTO;
	/**
	 * This compression default sits in the image-quality block but equals FILE_COMPRESSION_NORMAL
	 * (3).
	 */
	public static final int DEFAULT_FILE_COMPRESSION = 3;
	
	////// SCANNING_SIDE
	public static final int READ_FRONT_FACE = 1;
	/**
	 * Side codes are 1 and 3, with no code 2 defined; m_nFaceToRead starts at 0, which matches
	 * neither until setFaceToRead is called.
	 */
	public static final int READ_BOTH_FACES = 3;
	public static final String SCANNER_SCANNING_SIDE = "scanner_scanning_side";
	public static final int DEFAULT_READ_FACE = READ_BOTH_FACES;
	
	////// MULTI FEED
	public static final String SCANNER_MULTI_FEED = "scanner_multi_feed";
	public static final boolean DEFAULT_MULTI_FEED = true;
	
	////// CONTINUE READ
	public static final String SCANNER_CONTINUE_READ_IX100 = "scanner_continue_read_ix100";
	/**
	 * Two names exist for continuous reading, one per model suffix, but the class keeps a single
	 * m_continueRead flag for both.
	 */
	public static final String SCANNER_CONTINUE_READ_IX500 = "scanner_continue_read_ix500";
	public static final boolean DEFAULT_CONTINUE_READ = true;
	
	////// PAPER SIZE
	public static final int PAGE_SIZE_AUTO = 0;
	public static final int PAGE_SIZE_HAGAKI = 1;
	public static final int PAGE_SIZE_NAMECARD = 2;
	public static final int PAGE_SIZE_LETTER = 3;
	public static final int PAGE_SIZE_LEGAL = 4;
	/**
	 * Paper-size codes are not contiguous (0 to 4, then 164 to 166 and 181 to 182), so they cannot
	 * index an array directly.
	 */
	public static final int PAGE_SIZE_A4 = 164;
	public static final int PAGE_SIZE_A5 = 165;
	public static final int PAGE_SIZE_A6 = 166;
	public static final int PAGE_SIZE_B5 = 181;
	public static final int PAGE_SIZE_B6 = 182;
	
	public static final String SCANNER_PAPER_SIZE = "scanner_paper_size";
	public static final int DEFAULT_PAGE_SIZE = PAGE_SIZE_AUTO;
	
	////// FILE COMPRESS
	public static final int FILE_COMPRESSION_SMALLEST = 1;
	public static final int FILE_COMPRESSION_SMALLER = 2;
	public static final int FILE_COMPRESSION_NORMAL = 3;
	public static final int FILE_COMPRESSION_LARGE = 4;
	public static final int FILE_COMPRESSION_LAGREST = 5;
	
	public static final String SCANNER_FILE_COMPRESSION = "scanner_file_compression";

	////// COLOR MODE
	public static final int COLOR_MODE_AUTO = 0;
	public static final int COLOR_MODE_COLOR = 1;
	public static final int COLOR_MODE_GRAY = 2;
	public static final int COLOR_MODE_MONO = 3;

	/**
	 * Density levels run 1 to 11 with 6 in the middle: 1 to 5 are the LIGHT steps and 7 to 11 the
	 * HEAVY steps. They reuse numbers that also appear as color-mode codes, so they live in the
	 * separate m_nBinaryDensity field.
	 */
	public static final int COLOR_MODE_MONO_DEEP_LIGHT_1 = 1; 
	public static final int COLOR_MODE_MONO_DEEP_LIGHT_2 = 2; 
	public static final int COLOR_MODE_MONO_DEEP_LIGHT_3 = 3; 
	public static final int COLOR_MODE_MONO_DEEP_LIGHT_4 = 4; 
	public static final int COLOR_MODE_MONO_DEEP_LIGHT_5 = 5; 
	public static final int COLOR_MODE_MONO_DEEP_NORMAL = 6; 
	public static final int COLOR_MODE_MONO_DEEP_HEAVY_1= 7; 
	public static final int COLOR_MODE_MONO_DEEP_HEAVY_2 = 8; 
	public static final int COLOR_MODE_MONO_DEEP_HEAVY_3 = 9;  
	public static final int COLOR_MODE_MONO_DEEP_HEAVY_4 = 10; 
	public static final int COLOR_MODE_MONO_DEEP_HEAVY_5 = 11; 

	
	public static final String SCANNER_COLOR_MODE = "scanner_color_mode";
	public static final int DEFAULT_COLOR_MODE = COLOR_MODE_AUTO;
	/**
	 * The density default (6) is kept apart from the color-mode default (0, auto).
	 */
	public static final int DEFAULT_COLOR_MODE_BINARY_DENSITY = COLOR_MODE_MONO_DEEP_NORMAL;
	////// SCAN FILE TYPE
	public static final int SCAN_FILE_TYPE_JPG = 0;
	public static final int SCAN_FILE_TYPE_PDF_SINGLE_MODE = 1;
	public static final int SCAN_FILE_TYPE_PDF_MULTI_MODE = 2;
	
	/**
	 * The default output is a multi-page PDF (code 2). JPG is code 0, so a fresh instance, whose
	 * m_nScanFileType is 0, reports JPG instead of this default until setScanFileType is called.
	 */
	public static final int DEFAULT_SCAN_FILE_TYPE = SCAN_FILE_TYPE_PDF_MULTI_MODE;
	
	// singleton
	private static ScanSnapSettings mInstance = null;
	
	// Filename config
	private int m_nFileNameType;
	/**
	 * Base file name; null until setFileNameMain runs.
	 */
	private String m_strFileNameMain;
	
	// Delete white page
	private boolean m_bDelWhitePage;
	
	// Bleed Through Reduction
	private boolean m_bBleedThroughReduction;
	
	// Image quality
	private int m_nQuality;
	
	// Image color mode
	private int m_nColorMode;
	
	// face to read
	private int m_nFaceToRead;
	
	// Settings of multi feed
	private boolean m_bMultiFeed;

	// Settings of continue feed
	private boolean m_continueRead;
	
	// Paper size
	private int m_nPaperSize;
	
	// File compress
	private int m_nFileCompression;
	
	// Scan to PDF or JPG
	private int m_nScanFileType;
	
	// Scan to JPG format save
	private boolean m_bJPEGSaveTogether;
	/**
	 * Save location; null, not DEFAULT_FILE_SAVE_PATH, until setFileSavePath runs.
	 */
	private String m_sFileSavePath;
	private boolean m_FileSavePathIsDefault;
	/**
	 * Monochrome density on the 1 to 11 scale above; it starts at 0, outside that scale, until
	 * set.
	 */
	private int m_nBinaryDensity;
	/**
	 * Read and written only through setMultiFileSave and getMultiFileSave; nothing else in this
	 * class uses it.
	 */
	private boolean m_bMultFileSaveToggle;
	
	/**
	 * JPEG全ての保存場所を同じにするか
	 * true：同じ場所、false：別々の場所
	 * @return 同じ場所にするか
	 */
	protected boolean isJPEGSaveTogether() {
		// Returns false on a fresh instance although DEFAULT_JPEG_SAVE_TOGETHER is true, because
		// the constructor assigns nothing.
		return m_bJPEGSaveTogether;
	}
	protected void setJPEGSaveTogether(boolean bJPEGSaveTogether) {
		m_bJPEGSaveTogether = bJPEGSaveTogether;
	}
	
	
	/**
	 * インスタンス
	 */
    public static ScanSnapSettings getInstance() {
        // The first call builds the instance; later calls skip this branch and return the stored
        // one.
        if (mInstance == null) {
            mInstance = new ScanSnapSettings();
        }
        return mInstance;
    }
	
	/**
	 * コンストラクタ
	 */
	private ScanSnapSettings() {
	}   
	
	
	/**
	 * ファイル名のスタイルを取得
	 * @return ファイル名スタイル
	 */
	protected int getFileNameType() {
		return m_nFileNameType;
	}

	/**
	 * ファイル名のスタイルを設定
	 * @param nType ファイル名スタイル
	 */
	public void setFileNameType(int nType) {
		m_nFileNameType = nType;
	}

	/**
	 * ファイル名を取得
	 * @return ファイル名
	 */
	public String getFileNameMain() {
		return m_strFileNameMain;
	}

	/**
	 * ファイル名を設定
	 * @param strFileNameMain ファイル名
	 */
	public void setFileNameMain(String strFileNameMain) {
		m_strFileNameMain = strFileNameMain;
	}
	
	/**
	 * 空白ページを削除するするか
	 */
	public boolean isDelWhitePage() {
		// Returns false on a fresh instance although DEFAULT_BLANK_PAGE_REMOVAL is true.
		return m_bDelWhitePage;
	}
	
	/**
	 * 空白ページを削除するするかを設定
	 * @param deletePage 削除する場合は「true」、削除しない場合は「false」
	 */
	public void setDelWhitePage(boolean deletePage) {
		m_bDelWhitePage = deletePage;
	}
	
	
	/**
	 * Bleed Thorough Reductionするか
	 */
	public boolean isBleedThroughReduction() {
		return m_bBleedThroughReduction;
	}
	
	/**
	 * Bleed Thorough Reductionするかを設定
	 * @param beValid 有効にする場合は「true」、無効にする場合は「false」
	 */
	public void setBleedThroughReduction(boolean beValid) {
		m_bBleedThroughReduction = beValid;
	}
	
	
	/**
	 * 画質取得
	 * @return 画像の質
	 */
	public int getQuality() {
		return m_nQuality;
	}

	/**
	 * 画質設定
	 * @param quality 画像の質
	 */
	public void setQuality(int quality) {
		m_nQuality = quality;
	}
	
	/**
	 * 色モード取得
	 * @return 色モード
	 */
	public int getColorMode() {
		return m_nColorMode;
	}

	/**
	 * 色モード設定
	 * @param nMode 色モード
	 */
	public void setColorMode(int nMode) {
		m_nColorMode = nMode;
	}
	
	/**
	 * 読み込み面を取得 
	 * @return
	 */
	public int getFaceToRead() {
		return m_nFaceToRead;
	}
	
	/**
	 * 読み込み面を設定する
	 * @param nReadFace
	 */
	public void setFaceToRead(int nReadFace) {
		m_nFaceToRead = nReadFace;
	}
	
	/**
	 * マルチフィードの設定値取得
	 * @return マルチフィードの設定値
	 */
	public boolean isMultiFeed() {
		// Returns false on a fresh instance although DEFAULT_MULTI_FEED is true.
		return m_bMultiFeed;
	}
	
	/**
	 * マルチフィードの設定値設定
	 * @param multiFeed 設定値
	 */
	public void setMultiFeed(boolean multiFeed) {
		this.m_bMultiFeed = multiFeed;
	}
	
	/**
	 * 紙サイズを取得
	 * @return 紙サイズ 
	 */
	public int getPaperSize() {
		return m_nPaperSize;
	}

	/**
	 * 紙サイズ設定
	 * @param nPaperSize 
	 */
	public void setPaperSize(int nPaperSize) {
		// Accepts any int; callers must pass one of the PAGE_SIZE_ codes, since nothing here
		// checks it.
		m_nPaperSize = nPaperSize;
	}
	
	/**
	 * ファイルの圧縮率を取得 
	 * @return nCompress
	 */
	public int getFileCompression() {
		// Returns 0 on a fresh instance, below the 1 to 5 compression range, until
		// setFileCompression is called.
		return m_nFileCompression;
	}

	/**
	 * ファイルの圧縮率を設定
	 * @param nCompress
	 */
	public void setFileCompression(int nCompress) {
		m_nFileCompression = nCompress;
	}
	
	/**
	 * ファイルピースタイプを取得 
	 * @return nPDFType
	 */
	public int getScanFileType() {
		return m_nScanFileType;
	}

	/**
	 * ファイルピースタイプを設定
	 * @param nPDFType
	 */
	public void setScanFileType(int nPDFType) {
		m_nScanFileType = nPDFType;
	}
	
	/**
	 * 連続読みを設定
	 * @param continueRead
	 */
	protected void setContinueRead(boolean continueRead) {
		this.m_continueRead = continueRead;
	}
	
	protected boolean isContinueRead() {
		// Returns false on a fresh instance although DEFAULT_CONTINUE_READ is true.
		return m_continueRead;
	}
	
	/**
	 * ファイル保存場所を設定
	 * @param fileSavePath
	 */
	public void setFileSavePath(String fileSavePath) {
		m_sFileSavePath = fileSavePath;
	}
	
	/**
	 * ファイル保存場所を取得
	 * @return
	 */
	public String getFileSavePath() {
		return m_sFileSavePath;
	}
	
	public void setBinaryDensity(int nDensity){
		m_nBinaryDensity = nDensity;
	}
	
	public int getBinaryDensity(){
		return m_nBinaryDensity;
	}
	
	protected void setFileSavePathIsDefault(boolean pathIsDefault) {
		this.m_FileSavePathIsDefault = pathIsDefault;
	}
	
	protected boolean isFileSavePathIsDefault() {
		// Returns false on a fresh instance although DEFAULT_FILE_SAVE_PATH_ISDEFAULT is true.
		return m_FileSavePathIsDefault;
	}
	protected void setMultiFileSave(boolean isMuult){
		this.m_bMultFileSaveToggle = isMuult;
	}
	protected boolean getMultiFileSave(){
		return m_bMultFileSaveToggle;
	}
}
