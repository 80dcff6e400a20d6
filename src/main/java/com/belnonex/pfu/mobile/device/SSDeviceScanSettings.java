package com.belnonex.pfu.mobile.device;

/**
 * 
 * SS Device scan settings information.
 *
 */
public class SSDeviceScanSettings 
{
	/** Invalid value. */
	public static final int INVALID_VALUE = -9999;
	
	/**
	 * 画質パラメータ：　Auto
	 */
	public static final int IMAGE_QUALITY_OPTION_AUTO = 0; 
	/**
	 * 画質パラメータ：　Normal
	 */
	public static final int IMAGE_QUALITY_OPTION_NORMAL = 1; 
	/**
	 * 画質パラメータ：　Fine
	 */
	public static final int IMAGE_QUALITY_OPTION_FINE = 2; 
	/**
	 * 画質パラメータ：　Superfine
	 */
	public static final int IMAGE_QUALITY_OPTION_SUPERFINE = 3; 
	
	/**
	 * カラーモードパラメータ：　Auto
	 */
	public static final int COLOR_MODE_OPTION_AUTO = 0; 
	/**
	 * カラーモードパラメータ：　Color
	 */
	public static final int COLOR_MODE_OPTION_COLOR = 1; 
	/**
	 * カラーモードパラメータ：　Gray
	 */
	public static final int COLOR_MODE_OPTION_GRAY = 2;
	/**
	 * カラーモードパラメータ：　BW
	 */
	public static final int COLOR_MODE_OPTION_BW = 3; 
	
	/**
	 * BleedThroughパラメータ: Off
	 */
	public static final int BLEED_THROUGH_OPTION_OFF = 0; 
	/**
	 * BleedThroughパラメータ: Bleed through reduction
	 */
	public static final int BLEED_THROUGH_OPTION_ON = 1;
	
	/**
	 * 読取り面パラメータ: One surface
	 */
	public static final int SCANNING_SIDE_OPTION_ONESURFACE = 0; 
	/**
	 * 読取り面パラメータ: 表裏
	 */
	public static final int SCANNING_SIDE_OPTION_BOTHSURFACES = 1; 
	
	/**
	 * 用紙サイズパラメータ: Automatic detection
	 */
	public static final int PAPER_SIZE_OPTION_AUTO = 0; 
	/**
	 * 用紙サイズパラメータ: Letter
	 */
	public static final int PAPER_SIZE_OPTION_LETTER = 1; 
	/**
	 * 用紙サイズパラメータ: Legal
	 */
	public static final int PAPER_SIZE_OPTION_LEGAL = 2; 
	/**
	 * 用紙サイズパラメータ:　A4
	 */
	public static final int PAPER_SIZE_OPTION_A4 = 3; 
	/**
	 * 用紙サイズパラメータ:　A5
	 */
	public static final int PAPER_SIZE_OPTION_A5 = 4; 
	/**
	 * 用紙サイズパラメータ:　A6
	 */
	public static final int PAPER_SIZE_OPTION_A6 = 5; 
	/**
	 * 用紙サイズパラメータ:　B5
	 */
	public static final int PAPER_SIZE_OPTION_B5 = 6;
	/**
	 * 用紙サイズパラメータ:　B6
	 */
	public static final int PAPER_SIZE_OPTION_B6 = 7; 
	/**
	 * 用紙サイズパラメータ: Card
	 */
	public static final int PAPER_SIZE_OPTION_CARD = 8; 
	/**
	 * 用紙サイズパラメータ: Business card
	 */
	public static final int PAPER_SIZE_OPTION_BUSINESSCARD = 9;
	
	/**
	 * マルチフィードパラメータ: Off
	 */
	public static final int MULTI_FEED_OPTION_OFF = 0; 
	/**
	 * マルチフィードパラメータ: On
	 */
	public static final int MULTI_FEED_OPTION_ON = 1;
	
	/**
	 * 圧縮率パラメータ
	 */
	public static final int COMPRESSION_OPTION_LEVEL1 = 1; 
	/**
	 * Compression runs from LEVEL1 = 1 to LEVEL5 = 5; there is no level 0.
	 */
	public static final int COMPRESSION_OPTION_LEVEL2 = 2; 
	public static final int COMPRESSION_OPTION_LEVEL3 = 3; 
	public static final int COMPRESSION_OPTION_LEVEL4 = 4; 
	public static final int COMPRESSION_OPTION_LEVEL5 = 5; 
	
	/**
	 * 白紙除去パラメータ: Off
	 */
	public static final int BLANK_REMOVE_OPTION_OFF = 0; 
	/**
	 * 白紙除去パラメータ: On
	 */
	public static final int BLANK_REMOVE_OPTION_ON = 1; 
	
	/**
	 * ファイル形式パラメータ: JPEG
	 */
	public static final int FILE_FORMAT_OPTION_JPEG = 0; 
	/**
	 * ファイル形式パラメータ: PDF
	 */
	public static final int FILE_FORMAT_OPTION_PDF = 1; 
	
	/**
	 * コントラストパラメータ
	 */
	public static final int BRIGHTNESS_OPTION_LEVEL1 = -5; 
	/**
	 * Brightness levels run from LEVEL1 = -5 up to LEVEL11 = 5, so level n has the value n - 6.
	 * For example, LEVEL3 is -3.
	 */
	public static final int BRIGHTNESS_OPTION_LEVEL2 = -4; 
	public static final int BRIGHTNESS_OPTION_LEVEL3 = -3; 
	public static final int BRIGHTNESS_OPTION_LEVEL4 = -2; 
	public static final int BRIGHTNESS_OPTION_LEVEL5 = -1;
	/**
	 * LEVEL6 is the midpoint, 0.
	 */
	public static final int BRIGHTNESS_OPTION_LEVEL6 = 0;
	public static final int BRIGHTNESS_OPTION_LEVEL7 = 1;
	public static final int BRIGHTNESS_OPTION_LEVEL8 = 2;
	public static final int BRIGHTNESS_OPTION_LEVEL9 = 3;
	public static final int BRIGHTNESS_OPTION_LEVEL10 = 4;
	public static final int BRIGHTNESS_OPTION_LEVEL11 = 5;

	// 画質設定
	private int m_nQuality = INVALID_VALUE;
	
	// カラーモード
	private int m_nColorMode = INVALID_VALUE;
	
	// Bleed through reduction
	private int m_nBleedThroughReduction = INVALID_VALUE;
	
	// 読取り面
	private int m_nFaceToRead = INVALID_VALUE;
	
	// 用紙サイズ
	private int m_nPaperSize = INVALID_VALUE;
	
	// マルチフィード
	private int m_nMultiFeed = INVALID_VALUE;
	
	// ファイルの圧縮率
	private int m_nFileCompression = INVALID_VALUE;
	
	// 白紙除去設定
	private int m_nDelWhitePage = INVALID_VALUE;
	
	// ファイル形式
	private int m_nScanFileType = INVALID_VALUE;
	
	// 保存先フォルダのパス
	private String m_sFileSavePath = null;
	
	// 濃度値
	private int m_nBinaryDensity = INVALID_VALUE;
	
	/**
	 * 
	 * @brief 画質設定
	 * @return 画質設定
	 */
	public int getImageQuality()
	{
		// Every int setting starts at INVALID_VALUE (-9999) until its setter is called. A getter
		// returning -9999 therefore means the value was never set, unless -9999 was passed
		// explicitly.
		return m_nQuality;
	}
	/**
	 * 
	 * @brief 画質設定
	 * @param quality 画質設定
	 */
	public void setImageQuality(int quality)
	{
		// No setter checks its argument against the option constants; any int, INVALID_VALUE
		// included, is stored as given.
		m_nQuality = quality;
	}
	/**
	 * 
	 * @brief カラーモード
	 * @return カラーモード
	 */
	public int getColorMode()
	{
		return m_nColorMode;
	}
	/**
	 * 
	 * @brief カラーモード
	 * @param colorMode カラーモード
	 */
	public void setColorMode(int colorMode)
	{
		// Color mode and image quality both use 0 for Auto, so Auto is a real choice and is
		// distinct from the unset INVALID_VALUE.
		m_nColorMode = colorMode;
	}
	/**
	 * 
	 * @brief Bleed through reduction
	 * @return Bleed through reduction
	 */
	public int getBleedThrough()
	{
		return m_nBleedThroughReduction;
	}
	/**
	 * 
	 * @brief Bleed through reduction
	 * @param bleedThrough Bleed through reduction
	 */
	public void setBleedThrough(int bleedThrough)
	{
		m_nBleedThroughReduction = bleedThrough;
	}
	/**
	 * 
	 * @brief 読取り面
	 * @return 読取り面
	 */
	public int getScanningSide()
	{
		return m_nFaceToRead;
	}
	/**
	 * 
	 * @brief 読取り面
	 * @param scanningSide 読取り面
	 */
	public void setScanningSide(int scanningSide)
	{
		m_nFaceToRead = scanningSide;
	}
	/**
	 * 
	 * @brief 用紙サイズ
	 * @return 用紙サイズ
	 */
	public int getPaperSize()
	{
		return m_nPaperSize;
	}
	/**
	 * 
	 * @brief 用紙サイズ
	 * @param paperSize 用紙サイズ
	 */
	public void setPaperSize(int paperSize)
	{
		// Paper sizes run from 0 (automatic detection) to 9 (business card). Values outside that
		// range are stored too.
		m_nPaperSize = paperSize;
	}
	/**
	 * 
	 * @brief マルチフィード
	 * @return マルチフィード
	 */
	public int getMultiFeed()
	{
		return m_nMultiFeed;
	}
	/**
	 * 
	 * @brief マルチフィード
	 * @param multiFeed マルチフィード
	 */
	public void setMultiFeed(int multiFeed)
	{
		m_nMultiFeed = multiFeed;
	}
	/**
	 * 
	 * @brief ファイルの圧縮率
	 * @return ファイルの圧縮率
	 */
	public int getCompression()
	{
		return m_nFileCompression;
	}
	/**
	 * 
	 * @brief ファイルの圧縮率
	 * @param compression ファイルの圧縮率
	 */
	public void setCompression(int compression)
	{
		m_nFileCompression = compression;
	}
	/**
	 * 
	 * @brief 白紙除去設定
	 * @return 白紙除去設定
	 */
	public int getBlankRemove()
	{
		return m_nDelWhitePage;
	}
	/**
	 * 
	 * @brief 白紙除去設定
	 * @param blankRemove 白紙除去設定
	 */
	public void setBlankRemove(int blankRemove)
	{
		m_nDelWhitePage = blankRemove;
	}
	/**
	 * 
	 * @brief ファイル形式
	 * @return ファイル形式
	 */
	public int getFileFormat()
	{
		return m_nScanFileType;
	}
	/**
	 * 
	 * @brief ファイル形式
	 * @param fileFormat ファイル形式
	 */
	public void setFileFormat(int fileFormat)
	{
		m_nScanFileType = fileFormat;
	}
	/**
	 * @param savePath Sets 保存先フォルダのパス.
	 */
	public void setSaveFolderPath(String savePath)
	{
		// The path may be null, which is also the default, and nothing checks that the folder
		// exists.
		this.m_sFileSavePath = savePath;
	}
	/**
	 * 
	 * @brief 保存先フォルダのパス
	 * @return 保存先フォルダのパス
	 */
	public String getSaveFolderPath()
	{
		return m_sFileSavePath;
	}
	/**
	 * 
	 * @brief 濃度値
	 * @param brightness 濃度値
	 */
	public void setBrightness(int brightness)
	{
		// The BRIGHTNESS_OPTION_* constants span -5 to 5. Since 0 is a valid level, only
		// INVALID_VALUE marks this setting as unset.
		m_nBinaryDensity = brightness;
	}
	/**
	 * 
	 * @brief 濃度値
	 * @return 濃度値
	 */
	public int getBrightness()
	{
		return m_nBinaryDensity;
	}
}
