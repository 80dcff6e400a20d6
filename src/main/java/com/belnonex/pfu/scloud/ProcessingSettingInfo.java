package com.belnonex.pfu.scloud;

import java.io.Serializable;

/**
 * 
 * <p>
 * ScanSnap Cloud の実行属性が設定されたデータを扱うクラスです。
 * </p>
 * 
 */
public class ProcessingSettingInfo implements Serializable {
	
	/**
	 * Serializable で定義されるデータです。
	 */
	private static final long serialVersionUID = 5867742474586212585L;
	
	/**
	 * ファイルフォーマットとして JPEG を指定しています。
	 */
	public static final int FILE_FORMAT_JPG = 0;
	
	/**
	 * ファイルフォーマットとして PDF を指定しています。
	 */
	public static final int FILE_FORMAT_PDF = 1;
	
	/**
	 * 解像度レベルとして自動を指定しています。
	 */
	public static final int RESOLUTION_AUTO = 0;
	
	/**
	 * 解像度レベルとしてNormalを指定しています。
	 */
	public static final int RESOLUTION_NORMAL = 1;
	
	/**
	 * 解像度レベルとしてFineを指定しています。
	 */
	public static final int RESOLUTION_FINE = 2;
	
	/**
	 * 解像度レベルとしてSuperFineを指定しています。
	 */
	public static final int RESOLUTION_SUPERFINE = 3;
	
	/**
	 * カラーモードとして自動を指定しています。
	 */
	public static final int COLOR_MODE_AUTO = 0;
	
	/**
	 * カラーモードとしてカラーを指定しています。
	 */
	public static final int COLOR_MODE_COLOR = 1;
	
	/**
	 * カラーモードとしてグレーを指定しています。
	 */
	public static final int COLOR_MODE_GRAY = 2;
	
	/**
	 * カラーモードとしてモノクロを指定しています。
	 */
	public static final int COLOR_MODE_MONO = 3;
	
	/**
	 * スキャン面として両面を指定しています。
	 */
	public static final int SCAN_SIDE_BOTH = 0;
	
	/**
	 * スキャン面として片面を指定しています。
	 */
	public static final int SCAN_SIDE_SINGLE = 1;
	
	/**
	 * 圧縮率として最も高いものを指定しています。
	 */
	public static final int COMPRESSION_HIGH = 0;
	
	/**
	 * 圧縮率として 圧縮中-高を指定しています。
	 */
	public static final int COMPRESSION_UPPERMIDDLE = 1;
	
	/**
	 * 圧縮率として 圧縮中に指定しています。
	 */
	public static final int COMPRESSION_MIDDLE = 2;
	
	/**
	 * 圧縮率として 圧縮中-低を示しています。
	 */
	public static final int COMPRESSION_LOWERMIDDLE = 3;
	
	/**
	 * 圧縮率として最も低いものを指定しています。
	 */
	public static final int COMPRESSION_LOW = 4;
	
	/**
	 * OCR言語として自動を指定しています。
	 */
	public static final int OCR_LANG_AUTO = 0;

	/**
	 * OCR言語として日本語を指定しています。
	 */
	public static final int OCR_LANG_JAPANESE = 1;
	
	/**
	 * OCR言語として簡体中国語を指定しています。
	 */
	public static final int OCR_LANG_CHINESE_SIMPLE = 2;
	
	/**
	 * OCR言語として繁体中国語を指定しています。
	 */
	public static final int OCR_LANG_CHINESE_TRADITIONAL = 3;
	
	/**
	 * OCR言語として韓国語を指定しています。
	 */
	public static final int OCR_LANG_KOREAN = 4;
	
	/**
	 * OCR言語として英語を指定しています。
	 */
	public static final int OCR_LANG_ENGLISH = 10;
	
	/**
	 * OCR言語としてドイツ語を指定しています。
	 */
	public static final int OCR_LANG_GERMAN = 11;
	
	/**
	 * OCR言語としてフランス語を指定しています。
	 */
	public static final int OCR_LANG_FRENCH = 12;
	
	/**
	 * OCR言語としてイタリア語を指定しています。
	 */
	public static final int OCR_LANG_ITALIAN = 13;
	
	/**
	 * OCR言語としてスペイン語を指定しています。
	 */
	public static final int OCR_LANG_SPANISH = 14;
	
	/**
	 * OCR言語としてポルトガル語を指定しています。
	 */
	public static final int OCR_LANG_PORTUGUESE = 15;
	
	/**
	 * OCR言語としてロシア語を指定しています。
	 */
	public static final int OCR_LANG_RUSSIAN = 16;
	
	/**
	 * OCR言語としてスウェーデン語を指定しています。
	 */
	public static final int OCR_LANG_SWEDISH = 17;
	
	/**
	 * OCR言語としてノルウェー語を指定しています。
	 */
	public static final int OCR_LANG_NORWEGIAN = 18;
	
	/**
	 * OCR言語としてフィンランド語を指定しています。
	 */
	public static final int OCR_LANG_FINNISH = 19;
	
	/**
	 * OCR言語としてオランダ語を指定しています。
	 */
	public static final int OCR_LANG_DUTCH = 20;
	
	/**
	 * OCR言語としてデンマーク語を指定しています。
	 */
	public static final int OCR_LANG_DANISH = 21;
	
	/**
	 * OCR言語としてギリシャ語を指定しています。
	 */
	public static final int OCR_LANG_GREEK = 22;
	
	/**
	 * OCR言語としてハンガリー語を指定しています。
	 */
	public static final int OCR_LANG_HUNGARIAN = 23;
	
	/**
	 * OCR言語としてポーランド語を指定しています。
	 */
	public static final int OCR_LANG_POLISH = 24;
	
	/**
	 * OCR言語としてチェコ語を指定しています。
	 */
	public static final int OCR_LANG_CZECH = 25;
	
	/**
	 * OCR言語としてルーマニア語を指定しています。
	 */
	public static final int OCR_LANG_ROMANIAN = 26;
	
	/**
	 * OCR言語としてアラビア語を指定しています。
	 */
	public static final int OCR_LANG_ARABIC = 27;
	
	/**
	 * OCR言語としてベトナム語を指定しています。
	 */
	public static final int OCR_LANG_VIETNAMESE = 28;
	
	/**
	 * OCR言語としてインドネシア語を指定しています。
	 */
	public static final int OCR_LANG_INDONESIAN = 29;
	
	/**
	 * OCR言語としてタイ語を指定しています。
	 */
	public static final int OCR_LANG_THAI = 30;
	
	/**
	 * OCR言語としてトルコ語を指定しています。
	 */
	public static final int OCR_LANG_TURKISH = 31;

	/**
	 * 外部サービス種別として Push(連携実行) を指定しています。
	 */
	public static final int EXTERNAL_SERVICE_TYPE_PUSH = 0;
	
	/**
	 * 外部サービス種別として Pull(フォルダ連携) を指定しています。
	 */
	public static final int EXTERNAL_SERVICE_TYPE_PULL = 1;

	/**
	 * 外部サービス認証ステータス: 未連携 を指定しています。
	 */
	public static final int EXTERNAL_SERVICE_AUTHENTICATED_0 = 0;
	
	/**
	 * 外部サービス認証ステータス: 可 を指定しています。
	 */
	public static final int EXTERNAL_SERVICE_AUTHENTICATED_1 = 1;
	
	/**
	 * 外部サービス認証ステータス: 外部サービス認証失敗 を指定しています。
	 */
	public static final int EXTERNAL_SERVICE_AUTHENTICATED_9 = 9;
	
	/**
	 * ファイル命名規則として 読み取り日時のみを指定しています。
	 */
	public static final int FILE_NAME_RULES_0 = 0;
	
	/**
	 * ファイル命名規則として 固定文字列＋読み取り日時を指定しています。
	 */
	public static final int FILE_NAME_RULES_1 = 1;
	
	/**
	 * ファイル命名規則として OCRから抜き出した文字列＋読み取り日時を指定しています。
	 */
	public static final int FILE_NAME_RULES_2 = 2;
	
	/**
	 * ファイル命名規則日付フォーマットとして無しを指定しています。
	 */
	public static final int FILE_NAME_DATE_FORMAT_NULL = -1;
	
	/**
	 * ファイル命名規則日付フォーマットとして[yyyyMMddHHmmss]を指定しています。
	 */
	public static final int FILE_NAME_DATE_FORMAT_0 = 0;
	
	/**
	 * ファイル命名規則日付フォーマットとして[yyyyMMddHHmm]を指定しています。
	 */
	public static final int FILE_NAME_DATE_FORMAT_1 = 1;
	
	/**
	 * ファイル命名規則日付フォーマットとして[yyyyMMdd]を指定しています。
	 */
	public static final int FILE_NAME_DATE_FORMAT_2 = 2;
	
	/**
	 * ファイル命名規則日付フォーマットとして[yyyyMMddHHmmssSSS]を指定しています。
	 */
	public static final int FILE_NAME_DATE_FORMAT_3 = 3;
	
	/**
	 * ファイル命名規則日付フォーマットとして[yyyyMMdd_HHmmss]を指定しています。
	 */
	public static final int FILE_NAME_DATE_FORMAT_4 = 4;
	
	/**
	 * ファイル命名規則日付フォーマットとして[yyyyMMdd_HHmm]を指定しています。
	 */
	public static final int FILE_NAME_DATE_FORMAT_5 = 5;
	
	/**
	 * ファイル命名規則日付フォーマットとして[yyyyMMdd_HHmmssSSS]を指定しています。
	 */
	public static final int FILE_NAME_DATE_FORMAT_6 = 6;
	
	/**
	 * ファイル命名規則日付フォーマットとして[yyyy-MM-dd HH:mm:ss]を指定しています。
	 */
	public static final int FILE_NAME_DATE_FORMAT_7 = 7;
	
	/**
	 * ファイル命名規則日付フォーマットとして[yyyy-MM-dd HH:mm]を指定しています。
	 */
	public static final int FILE_NAME_DATE_FORMAT_8 = 8;
	
	/**
	 * ファイル命名規則日付種別として読み取り開始日時を指定しています。
	 */
	public static final int FILE_NAME_DATE_TYPE_0 = 0;
	
	/**
	 * ファイル命名規則日付種別として読み取り終了日時を指定しています。
	 */
	public static final int FILE_NAME_DATE_TYPE_1 = 1;
	
	/**
	 * OCR対象国・言語として自動を指定しています。
	 */
	public static final int OCR_COUNTRY_LANG_AUTO = 0;
	
	/**
	 * OCR対象国・言語としてオーストラリア/英語を指定しています。
	 */
	public static final int OCR_COUNTRY_LANG_AUSTRALIA_ENGLISH = 1;
	
	/**
	 * OCR対象国・言語としてカナダ/英語を指定しています。
	 */
	public static final int OCR_COUNTRY_LANG_CANADA_ENGLISH = 2;
	
	/**
	 * OCR対象国・言語としてカナダ/フランス語を指定しています。
	 */
	public static final int OCR_COUNTRY_LANG_CANADA_FRENCH = 3;
	
	/**
	 * OCR対象国・言語として中国/簡体中国語を指定しています。
	 */
	public static final int OCR_COUNTRY_LANG_CHINA_CHINESE_SIMPLIFIED = 4;
	
	/**
	 * OCR対象国・言語としてフランス/フランス語を指定しています。
	 */
	public static final int OCR_COUNTRY_LANG_FRANCE_FRENCH = 5;
	
	/**
	 * OCR対象国・言語としてドイツ/ドイツ語を指定しています。
	 */
	public static final int OCR_COUNTRY_LANG_GERMANY_GERMAN = 6;
	
	/**
	 * OCR対象国・言語としてイタリア/イタリア語を指定しています。
	 */
	public static final int OCR_COUNTRY_LANG_ITALY_ITALIAN = 7;
	
	/**
	 * OCR対象国・言語として日本/日本語を指定しています。
	 */
	public static final int OCR_COUNTRY_LANG_JAPAN_JAPANESE = 8;
	
	/**
	 * OCR対象国・言語としてロシア/ロシア語を指定しています。
	 */
	public static final int OCR_COUNTRY_LANG_RUSSIA_RUSSIAN = 9;
	
	/**
	 * OCR対象国・言語としてシンガポール/英語を指定しています。
	 */
	public static final int OCR_COUNTRY_LANG_SINGAPORE_ENGLISH = 10;
	
	/**
	 * OCR対象国・言語として韓国/韓国語を指定しています。
	 */
	public static final int OCR_COUNTRY_LANG_KOREA_KOREAN = 11;
	
	/**
	 * OCR対象国・言語としてスペイン/スペイン語を指定しています。
	 */
	public static final int OCR_COUNTRY_LANG_SPAIN_SPANISH = 12;
	
	/**
	 * OCR対象国・言語として台湾/繁体中国語を指定しています。
	 */
	public static final int OCR_COUNTRY_LANG_TAIWAN_CHINESE_TRADITIONAL = 13;
	
	/**
	 * OCR対象国・言語としてイギリス/英語を指定しています。
	 */
	public static final int OCR_COUNTRY_LANG_UK_ENGLISH = 14;
	
	/**
	 * OCR対象国・言語としてアメリカ/英語を指定しています。
	 */
	public static final int OCR_COUNTRY_LANG_US_ENGLISH = 15;
	
	/**
	 * OCR対象国・言語としてポルトガル/ポルトガル語を指定しています。
	 */
	public static final int OCR_COUNTRY_LANG_PORTUGAL_PORTUGUESE = 16;
	
	/**
	 * ファイル種別として名刺を指定しています。
	 */
	public static final String FILE_TYPE_CARD = "card";
	
	/**
	 * ファイル種別としてレシートを指定しています。
	 */
	public static final String FILE_TYPE_RECEIPT = "receipt";
	
	/**
	 * ファイル種別として書類を指定しています。
	 */
	public static final String FILE_TYPE_DOCUMENT = "document";
	
	/**
	 * ファイル種別として写真を指定しています。
	 */
	public static final String FILE_TYPE_PHOTO = "photo";
	
	/**
	 * ファイル種別として未分類を指定しています。
	 */
	public static final String FILE_TYPE_UNCLASSIFIED = "unclassified";
	
	/**
	 * PDF全文検索可能にする設定として検索可能を指定しています。
	 */
	public static final int PDF_SEARCH_MODE_P_1 = 0;

	/**
	 * PDF全文検索可能にする設定として全ページ検索可能を指定しています。
	 */
	public static final int PDF_SEARCH_MODE_P_ALL = 1;
	
	/**
	 * 給紙方法として通常を指定しています。
	 */
	public static final int FEED_TYPE_NORMAL = 0;
	
	/**
	 * 給紙方法として連続を指定しています。
	 */
	public static final int FEED_TYPE_CONTINUOUS = 1;
	
	/**
	 * 給紙方法として手動を指定しています。
	 */
	public static final int FEED_TYPE_MANUAL = 2;
	
	/**
	 * 転送ファイル種別: JPEG or PDF の単一ファイル を指定しています。
	 */
	public static final int TRANSFER_FILE_TYPE_IMAGE = 0;
	
	/**
	 * 転送ファイル種別: JPEG or PDF ＋ Meta(OCR結果をテキストデータ化)ファイル を指定しています。
	 */
	public static final int TRANSFER_FILE_TYPE_IMAGE_AND_META = 1;
	
	/**
	 * All fields are primitives or String, so the whole object serializes. Because
	 * serialVersionUID is fixed, data written with fields added or removed still loads, with
	 * missing fields taking their defaults, but changing a field's type makes reading fail.
	 */
	private int fileFormat;					// ファイルフォーマット
	/**
	 * Kept as the given string with no parsing; null passes through as is.
	 */
	private String pdfFileSplit;			// PDFファイル分割設定
	private boolean bAutoRotation;			// 自動回転
	private String externalService;		// 外部サービス名. "/scanSnapCloud/local":Local.
	private String displayServiceName;		// 外部サービス表示名
	private String syncExternalService;	// 外部サービス名(連携実行用：外部サービス設定が未連携の場合は"")
	/**
	 * resolution, colorMode, scanningSide and compression are codes from the constant groups
	 * above: resolution 0 to 3, colorMode 0 to 3, scanningSide 0 to 1, compression 0 to 4, where 0
	 * is the highest compression and 4 the lowest.
	 */
	private int resolution;					// 解像度
	private int colorMode;					// カラーモード
	private int scanningSide;				// スキャン面
	private int compression;				// 圧縮率
	private boolean blankPage;				// 余白ページスキップ
	/**
	 * OCR_LANG codes run 0 to 4 and then 10 to 31; 5 to 9 have no constant, so a check written as
	 * 0 to 31 would accept values with no name.
	 */
	private int ocrLang;					// OCR言語

	private String folderID;				// フォルダID
	private String folderPath;				// 保存先フォルダパス
	private String folderTitle;				// 保存先フォルダ名(Originalフォルダの場合は""、そうでなければ階層表示用に保存先パスの拡張子以外の部分)
	private int externalServiceType;		// 外部サービス種別 (0:Push(連携実行), 1:Pull(フォルダ連携))
	/**
	 * Status codes are 0, 1 and 9 only; 2 to 8 have no constant, so compare against the named
	 * values rather than a range.
	 */
	private int externalServiceAuthenticated; 	// 外部サービス認証ステータス
	private boolean bEDocumentMode;			// eDocumentモード(true) or 通常(false)
	private boolean bForBusinessMode;		// ビジネスモード(true) or 通常モード(false)
	private boolean bSearchable;			// 検索可能設定(true:あり, false:なし)
	private int searchMode;					// 検索可能するモード(0:検索可能のみ, 1:全ページ検索可能)
	/**
	 * Nothing in this class ties this value to bSearchable. Callers that map it to an OCR_LANG
	 * constant should check getSearchable first.
	 */
	private int searchLang;					// OCR言語(searchable=0の場合は-1)

	/*
	 * ファイル命名規則
	 */
	private int fileNameRules;				// ファイル命名規則(0:読み取り日時のみ, 1:固定値, 2:OCR結果の抽出キーワード)
	/**
	 * The constants define formats 0 to 8, with FILE_NAME_DATE_FORMAT_NULL (-1) for no format, so
	 * any table indexed by this value needs nine entries and a separate -1 case.
	 */
	private int fileNameDateFormat;			// 日付フォーマット(0:yyyyMMddHHmmss, 1:yyyyMMddHHmm, 2:yyyyMMdd) 設定値がない場合は-1。
	private boolean bFileNameOption;		// 日付をファイル名の先頭(false) or 末尾(true)につける
	/**
	 * fileNameFixed matters for rule 1 and fileNameExtractRule for rule 2, but both are stored
	 * whatever fileNameRules holds.
	 */
	private String fileNameFixed;			// ファイル命名規則が固定値の場合の設定文字列
	private int fileNameDateType;			// 日付種別(0:読み取り開始日時 or 1:読み取り終了日時)
	private String fileNameExtractRule;		// ファイル命名規則が抽出キーワードの場合の設定値(無い場合は"")

	/*
	 * 給紙方法の設定(0:通常, 1:連続, 2:手動)
	 */
	private int feed;

	/**
	 * No constructor parameter sets this flag, so a constructed instance holds false.
	 */
	private boolean bIsReleaseHold;				// リリース保留中(true) or 通常(false)
	/**
	 * Holds TRANSFER_FILE_TYPE_IMAGE (0) or TRANSFER_FILE_TYPE_IMAGE_AND_META (1).
	 */
	private int transferFileType;			// 転送ファイル種別(図形ファイル or 図形ファイル＋Metaファイル=OCR結果のテキストデータ)
	
	/**
	 * Country codes are numbered separately from ocrLang. For example, Japanese is 1 as an
	 * OCR_LANG code but 8 here, so a value from one field cannot be used in the other.
	 */
	private int ocrCountry;					// OCRによるデータ抽出対象
											// (0:自動, 1:オーストラリア/英語, 2:カナダ/英語, 3:カナダ/フランス語, 4:中国/簡体中国語,
											// 5:フランス/フランス語, 6:ドイツ/ドイツ語, 7:イタリア/イタリア語, 8:日本/日本語,
											// 9:ロシア/ロシア語, 10:シンガポール/英語, 11:韓国/韓国語, 12:スペイン/スペイン語,
											// 13:台湾/繁体中国語, 14:イギリス/英語, 15:アメリカ/英語, 16:ポルトガル/ポルトガル語)
	
	/*
	 * 画像補正
	 */
	private boolean redeyeCorrection;		// 赤目補正(false：無効、true：有効)
	private boolean fadingCorrection;		// かすれ補正(false：無効、true：有効)
	private boolean automationCorrection;	// 自動補正(false：無効、true：有効)

	// コンストラクタ
	public ProcessingSettingInfo(
			int fileFormat,
			String pdfFileSplit,
			boolean bAutoRotation,
			String externalService,
			String displayServiceName,
			String syncExternalService,

			int resolution,
			int colorMode, 
			int scanningSide, 
			int compression,
			boolean blankPage,
			int ocrLang,

			String folderID, 
			String folderPath,
			String folderTitle,
			int externalServiceType,
			int externalServiceAuthenticated,

			boolean bEDocumentMode, 
			boolean bForBusinessMode, 
			boolean bSearchable,		
			int searchMode, 
			int searchLang,
			
			int fileNameRules,
			int fileNameDateFormat,
			boolean bFileNameOption,
			String fileNameFixed,
			int fileNameDateType,
			String fileNameExtractRule,

			int transferFileType,
			int ocrCountry,
			boolean redeyeCorrection,
			boolean fadingCorrection,
			boolean automationCorrection
			)
	{
		// Every parameter is stored as given: no validation, no null replacement, no defaulting.
		// Many neighbouring parameters share the type int or boolean, so a swapped argument still
		// compiles and is stored in the wrong field.
		this.fileFormat = fileFormat;
		this.pdfFileSplit = pdfFileSplit;
		this.bAutoRotation = bAutoRotation;
		this.externalService = externalService;
		this.displayServiceName = displayServiceName;
		this.syncExternalService = syncExternalService;

		this.resolution = resolution;
		this.colorMode = colorMode;
		this.scanningSide = scanningSide;
		this.compression = compression;
		this.blankPage = blankPage;
		this.ocrLang = ocrLang;

		this.folderID = folderID;
		this.folderPath = folderPath;
		this.folderTitle = folderTitle;
		this.externalServiceType = externalServiceType;
		this.externalServiceAuthenticated = externalServiceAuthenticated;

		this.bEDocumentMode = bEDocumentMode;
		this.bForBusinessMode = bForBusinessMode;
		// bSearchable, searchMode and searchLang are stored independently; nothing here keeps them
		// consistent with each other.
		this.bSearchable = bSearchable;
		this.searchMode = searchMode;
		this.searchLang = searchLang;

		// The six file-naming values are stored independently of fileNameRules, so unused ones
		// keep whatever the caller passed.
		this.fileNameRules = fileNameRules;
		this.fileNameDateFormat = fileNameDateFormat;
		this.bFileNameOption = bFileNameOption;
		this.fileNameFixed = fileNameFixed;
		this.fileNameDateType = fileNameDateType;
		this.fileNameExtractRule = fileNameExtractRule;

		// feed and bIsReleaseHold have no parameters; they keep their defaults of 0 and false.
		this.transferFileType = transferFileType;
		this.ocrCountry = ocrCountry;
		this.redeyeCorrection = redeyeCorrection;
		this.fadingCorrection = fadingCorrection;
		this.automationCorrection = automationCorrection;
	}
	
	
	/**
	 * 
	 * <p>
	 * ファイルフォーマットを返します。
	 * </p>
	 * 
	 * @return ファイルフォーマットを示す
	 */
	public int getFileFormat() {
		return this.fileFormat;
	}
	
	/**
	 * 
	 * <p>
	 * PDF分割設定を返します。
	 * </p>
	 * 
	 * @return PDF分割設定を示す。
	 */
	public String getPdfFileSplit() {
		return this.pdfFileSplit;
	}
	
	/**
	 * 
	 * <p>
	 * 自動回転設定を返します。
	 * </p>
	 * 
	 * @return 自動回転設定がある場合は true を返す
	 */
	public boolean isAutoRotation() {
		return this.bAutoRotation;
	}

	/**
	 * 
	 * <p>
	 * 外部サービス名を返します。
	 * </p>
	 * 
	 * @return 外部サービス名を返す。Local であれば "/scanSnapCloud/local"相当の文字列
	 */
	public String getExternalService() {
		return this.externalService;
	}

	/**
	 * 
	 * <p>
	 * 外部サービスの表示名を返します
	 * </p>
	 * 
	 * @return 外部サービスの表示名
	 */
	public String getDisplayServiceName() {
		return this.displayServiceName;
	}

	/**
	 * 
	 * <p>
	 * 連携実行用外部サービス名を返します
	 * </p>
	 * <p>
	 * 連携実行用外部サービス名を返します。Local またはユーザーが未連携の場合、""を返します
	 * </p>
	 * 
	 * @return 連携実行用外部サービス名を返します。Localまたはユーザーが未連携の場合、""を返します。
	 */
	public String getSyncExternalService() {
		return this.syncExternalService;
	}

	/**
	 * 
	 * <p>
	 * 解像度を返します。
	 * </p>
	 * 
	 * @return 解像度を示す
	 */
	public int getResolution() {
		return this.resolution;
	}

	/**
	 * 
	 * <p>
	 * カラーモードを返します。
	 * </p>
	 * 
	 * @return カラーモードを示す
	 */
	public int getColorMode() {
		return this.colorMode;
	}

	/**
	 * 
	 * <p>
	 * スキャン面を返します。
	 * </p>
	 * 
	 * @return スキャン面を示す
	 */
	public int getScanningSide() {
		return this.scanningSide;
	}

	/**
	 * 
	 * <p>
	 * 圧縮率を返します。
	 * </p>
	 * 
	 * @return 圧縮率を示す
	 */
	public int getCompression() {
		return this.compression;
	}


	/**
	 * 
	 * <p>
	 * 余白ページスキップを返します。
	 * </p>
	 * 
	 * @return 余白ページスキップ実行設定であれば true を返す
	 */
	public boolean isBlankPage() {
		return this.blankPage;
	}
	
	/**
	 * 
	 * <p>
	 * OCR言語を返します。
	 * </p>
	 * 
	 * @return OCR言語を示す
	 */
	public int getOcrLang() {
		return this.ocrLang;
	}
	
	/**
	 * 
	 * <p>
	 * 保存先フォルダのIDを返します。
	 * </p>
	 * <p>
	 * 保存先フォルダのフォルダID を返します。 
	 * </p>
	 * 
	 * @return フォルダのID
	 */
	public String getFolderID() {
		return this.folderID;
	}

	/**
	 * 
	 * <p>
	 * 保存先フォルダのパスを返します。
	 * </p>
	 * <p>
	 * 保存先フォルダのフルパスを示す文字列を返します。
	 * </p>
	 * 
	 * @return フルパスを示す文字列
	 */
	public String getFolderPath() {
		return this.folderPath;
	}

	/**
	 * 
	 * <p>
	 * 保存先フォルダのタイトルを返します。
	 * </p>
	 * <p>
	 * 保存先フォルダの名称を示す文字列を返します。
	 * </p>
	 * 
	 * @return フォルダの名称を示す文字列
	 */
	public String getFolderTitle() {
		return this.folderTitle;
	}


	/**
	 * 
	 * <p>
	 * 外部サービスの種別を返します
	 * </p>
	 * 
	 * @return Pull, Pushの値を返す。
	 * @see ProcessingSettingInfo#EXTERNAL_SERVICE_TYPE_PULL 
	 * @see ProcessingSettingInfo#EXTERNAL_SERVICE_TYPE_PUSH
	 */
	public int getExternalServiceType() {
		return externalServiceType;
	}

	/**
	 * 
	 * <p>
	 * 外部サービスの認証ステータスを返します。
	 * </p>
	 * 
	 * @see ProcessingSettingInfo#EXTERNAL_SERVICE_AUTHENTICATED_0
	 * @see ProcessingSettingInfo#EXTERNAL_SERVICE_AUTHENTICATED_1
	 * @see ProcessingSettingInfo#EXTERNAL_SERVICE_AUTHENTICATED_9
	 * @return 外部サービスの認証ステータスを返す。
	 */
	public int getExternalServiceAuthenticated() {
		return externalServiceAuthenticated;
	}
	
	/**
	 * 
	 * <p>
	 * eDocumentモードの場合は true を返します。
	 * </p>
	 * 
	 * @return eDocumentモードの場合は true を返す
	 */
	public boolean isEDocumentMode() {
		return this.bEDocumentMode;
	}
	
	/**
	 * 
	 * <p>
	 * ビジネスモードの場合は true を返します。
	 * </p>
	 * 
	 * @return ビジネスモードの場合は true を返す
	 */
	public boolean isForBusinessMode() {
		return this.bForBusinessMode;
	}

	
	/**
	 * 
	 * <p>
	 * PDF全文検索の設定があれば true を返します。
	 * </p>
	 * 
	 * @return PDF全文検索の設定があれば true を返す
	 */
	public boolean getSearchable() {
		return this.bSearchable;
	}
	
	/**
	 * 
	 * <p>
	 * PDF全文検索のモードを返します。
	 * </p>
	 * <p>
	 * PDF全文検索のモードを返します。
	 * </p>
	 * 
	 * @return  PDF全文検索のモードを返す
	 */
	public int getSearchMode() {
		return this.searchMode;
	}

	/**
	 * 
	 * <p>
	 * PDF全文検索のOCR言語を返します。
	 * </p>
	 * 
	 * @return PDF全文検索のOCR言語を返す
	 */
	public int getSearchLang() {
		return this.searchLang;
	}
	
	/**
	 * 
	 * <p>
	 * ファイル命名規則を返します。
	 * </p>
	 * <p>
	 * ファイル命名規則を返します。
	 * </p>
	 * 
	 * @return  ファイル命名規則を返す
	 */
	public int getFileNameRules() {
		return this.fileNameRules;
	}

	/**
	 * 
	 * <p>
	 * 命名規則が日付の場合の日付フォーマットを返します。
	 * </p>
	 * <p>
	 * 命名規則が日付の場合の日付フォーマットを返します。
	 * </p>
	 * 
	 * @return  日付フォーマットを返す
	 */
	public int getFileNameDateFormat() {
		// -1 means no date format is set; test for it before using the value as a
		// FILE_NAME_DATE_FORMAT code.
		return this.fileNameDateFormat;
	}

	/**
	 * 
	 * <p>
	 * 日付をファイル名の先頭(false) or 末尾(true) のどちらに付与するかを示します
	 * </p>
	 * <p>
	 * 日付をファイル名の先頭(false) or 末尾(true) のどちらに付与するかを示します
	 * </p>
	 * 
	 * @return 日付をファイル名の先頭(false) or 末尾(true) のどちらに付与するかを示す
	 */
	public boolean isFileNameOption() {
		return this.bFileNameOption;
	}

	/**
	 * 
	 * <p>
	 * ファイル命名規則が固定値の場合の設定文字列を返します
	 * </p>
	 * <p>
	 * ファイル命名規則が固定値の場合の設定文字列を返します
	 * </p>
	 * 
	 * @return ファイル命名規則が固定値の場合の設定文字列を返す
	 */
	public String getFileNameFixed() {
		return this.fileNameFixed;
	}

	/**
	 * 
	 * <p>
	 * 読み取り開始日時=0、読み取り終了日時=1 を示す日付種別を返します。
	 * </p>
	 * <p>
	 * 読み取り開始日時=0、読み取り終了日時=1 を示す日付種別を返します。
	 * </p>
	 * 
	 * @return  読み取り開始日時=0、読み取り終了日時=1 を示す日付種別を返す
	 */
	public int getFileNameDateType() {
		return this.fileNameDateType;
	}

	/**
	 * 
	 * <p>
	 * ファイル命名規則がOCR結果の抜き出しキーワードの場合は、そのキーワードの文字列を返します。
	 * </p>
	 * <p>
	 * ファイル命名規則がOCR結果の抜き出しキーワードの場合は、そのキーワードの文字列を返します。
	 * </p>
	 * 
	 * @return ファイル命名規則がOCR結果の抜き出しキーワードの場合は、そのキーワードの文字列を返す。
	 */
	public String getFileNameExtractRule() {
		return this.fileNameExtractRule;
	}

	/**
	 * 
	 * <p>
	 * 給紙方法の設定を返します。
	 * </p>
	 * <p>
	 * 給紙方法の設定を返します。(0:通常, 1:連続, 2:手動)
	 * </p>
	 * 
	 * @return 給紙方法の設定(0:通常, 1:連続, 2:手動)
	 */
	public int getFeed() {
		// The constructor does not set feed, so a constructed instance returns 0,
		// FEED_TYPE_NORMAL.
		return this.feed;
	}

	/**
	 * 
	 * <p>
	 * リリース保留中を示す false または true を返します。
	 * </p>
	 * <p>
	 * リリース保留中を示す false または true を返します。
	 * </p>
	 * 
	 * @return リリース保留中を示す false または true を返す。
	 */
	public boolean isIsReleaseHold() {
		return this.bIsReleaseHold;
	}


	/**
	 * 
	 * <p>
	 * 転送ファイル種別を返します
	 * </p>
	 * <p>
	 * 転送ファイル種別を返します。
	 * <br>TRANSFER_FILE_TYPE_IMAGE=0: 図形ファイル or PDFファイル<br>
	 * TRANSFER_FILE_TYPE_IMAGE_AND_META=1: 図形ファイル + メタファイル(OCR結果のテキストデータ)
	 * </p>
	 * 
	 * @return 転送ファイル種別を返す。
	 */
	public int getTransferFileType() {
		return this.transferFileType;
	}
	
	/**
	 * 
	 * <p>
	 * OCRによるデータ抽出対象を返します。
	 * </p>
	 * <p>
	 * OCRによるデータ抽出対象を返します。
	 * <br>●OCR対象国・言語
	 * <br>0= 自動,1= オーストラリア/英語,2= カナダ/英語,3= カナダ/フランス語,
	 * <br>4= 中国/簡体中国語,5= フランス/フランス語,6= ドイツ/ドイツ語,7= イタリア/イタリア語,8= 日本/日本語,
	 * <br>9= ロシア/ロシア語,10= シンガポール/英語,11= 韓国/韓国語,12= スペイン/スペイン語,13= 台湾/繁体中国語,
	 * <br>14= イギリス/英語,15= アメリカ/英語,16= ポルトガル/ポルトガル語
	 * </p>
	 * 
	 * @return OCRによるデータ抽出対象を返す。
	 */
	public int getOcrCountry() {
		// Returns 0 to 16 under the country numbering, not the OCR_LANG numbering.
		return this.ocrCountry;
	}

	/**
	 * <p>赤目補正の設定を取得します。</p>
	 * <p>赤目補正の設定を取得します。</p>
	 * @return <li>赤目補正の設定を取得します。</li><li>有効の場合はtrue、無効の場合はfalseになります。</li>
	 */
	public boolean isRedeyeCorrection() {
		return this.redeyeCorrection;
	}

	/**
	 * <p>かすれ補正の設定を取得します。</p>
	 * <p>かすれ補正の設定を取得します。</p>
	 * @return <li>有効の場合はtrue、無効の場合はfalseになります。</li>
	 */
	public boolean isFadingCorrection() {
		return this.fadingCorrection;
	}

	/**
	 * <p>自動補正の設定を取得します。</p>
	 * <p>自動補正の設定を取得します。</p>
	 * @return <li>有効の場合はtrue、無効の場合はfalseになります。</li>
	 */
	public boolean isAutomationCorrection() {
		return this.automationCorrection;
	}

	
}
