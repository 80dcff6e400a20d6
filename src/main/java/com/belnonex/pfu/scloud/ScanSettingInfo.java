package com.belnonex.pfu.scloud;

import java.io.Serializable;

/**
 * the setting data box
 * 
 */
public class ScanSettingInfo  implements Serializable {

    /**
     * Keep this value unchanged so stored settings still deserialize. Each setting is a plain int
     * taken from the constants above.
     */
    private static final long serialVersionUID = -6795249448927832698L;

    /**
     * Auto Color
     */
    public static final int COLOR_MODE_AUTO = 0;
    
	/**
	 * FullColor
	 */
	public static final int COLOR_MODE_COLOR = 1;

	/**
	 * Gray	
	 */
	public static final int COLOR_MODE_GRAY = 2;

	/**
	 * BlackWhite
	 */
	public static final int COLOR_MODE_BW = 3;
	
    /**
     * image quality::NORMAL
     */
    public static final int IMAGE_QUALITY_NORMAL = 150;
    
	/**
	 * image qialityFINE
	 */
	public static final int IMAGE_QUALITY_FINE = 200;

	/**
	 * image quality:: Superfine
	 */
	public static final int IMAGE_QUALITY_SUPERFINE = 300;

    /**
     * image quality::Auto
     */
    public static final int IMAGE_QUALITY_AUTO = 0;
	 
	/**
	 * Scanning Side:: SIngle
	 */
	public static final int SCANNING_SIDE_SINGLE = 1;

	/**
	 * Scanning Side ::Both
	 */
	public static final int SCANNING_SIDE_BOTH = 0;

	/**
	 * Page:A4
	 */
	public static final int PAPER_SIZE_A4 = 1;

	/**
	 * Page:A5
	 */
	public static final int PAPER_SIZE_A5 = 2;

	/**
	 * Page:A6
	 */
	public static final int PAPER_SIZE_A6 = 3;

	/**
	 * Page:B5
	 */
	public static final int PAPER_SIZE_B5 = 4;

	/**
	 * Page:B6
	 */
	public static final int PAPER_SIZE_B6 = 5;

	/**
	 * Page:Card
	 */
	public static final int PAPER_SIZE_CARD = 6;

	/**
	 * Page:Businesscard
	 */
	public static final int PAPER_SIZE_BUSINESS_CARD = 7;

	/**
	 * Page:letter
	 */
	public static final int PAPER_SIZE_LETTER = 8;

	/**
	 * Page:legal
	 */
	public static final int PAPER_SIZE_LEGAL = 9;

	/**
	 * Page:Auto
	 */
	public static final int PAPER_SIZE_AUTO = 0;

	/**
     * Compression:Image Quality Preference
     */

    public static final int COMPRESSION_IMAGE_QUALITY = 1;
    
    /**
     * Compression:Scan Speed Preference
     */
    public static final int COMPRESSION_SCAN_SPEED = 2;
    
    /**
     * Compression  Normal
     */
    public static final int COMPRESSION_NORMAL = 0;

    /**
     * Paper Protectionfunction
     */
    private boolean paperproection = true;
    
    /**
     * Color Mode	
     */
    private int colorMode = COLOR_MODE_COLOR;
    
    
    /**
     * Image quality.
     */
    private int imageQuality = IMAGE_QUALITY_SUPERFINE;
    
	/**
	 * Scanning Side
	 */
    private int scanningSide = SCANNING_SIDE_BOTH;

	/**
	 * Page size
	 */
	private int paperSize = PAPER_SIZE_AUTO;

    /**
     * Compression form
     */
    private int compression = COMPRESSION_NORMAL;

    
    /**
     * Constructor
     */
    public ScanSettingInfo() {
        // Keeps the field defaults: full color, IMAGE_QUALITY_SUPERFINE, both sides, auto paper
        // size, normal compression and paper protection on.
        super();
    }

    /**
     * Constructor
     * @param colorMode
     * @param imageQuality
     * @param scanningSide
     * @param paperSize
     * @param compression
     * @param paperproection
     */
    public ScanSettingInfo(int colorMode, int imageQuality, int scanningSide, int paperSize,
            int compression, boolean paperproection) {

        // Values are stored as given. Nothing checks them against the constants.
        super();
        this.colorMode = colorMode;
        this.imageQuality = imageQuality;
        this.scanningSide = scanningSide;
        this.paperSize = paperSize;
        this.compression = compression;
        this.paperproection = paperproection;
    }

	/**
	 * Color Mode 
	 * @return int
	 */
	public int getColorMode() {
		return colorMode;
	}

	/**
	 * Color Mode	
	 * @param colorMode colorMode
	 */
	public void setColorMode(int colorMode) {
		// COLOR_MODE_AUTO is 0, but an unset object defaults to COLOR_MODE_COLOR.
		this.colorMode = colorMode;
	}

	/**
	 * Image Quality 
	 * @return int
	 */
	public int getImageQuality() {
		return imageQuality;
	}

	/**
	 *  Image Quality Setting
	 * @param imageQuality int
	 */
	public void setImageQuality(int imageQuality) {
		// Expects IMAGE_QUALITY_AUTO (0), NORMAL, FINE or SUPERFINE. Any other int is accepted
		// unchanged.
		this.imageQuality = imageQuality;
	}

	/**
	 * Scanning Side
	 * @return int
	 */
	public int getScanningSide() {
		return scanningSide;
	}

	/**
	 * Scanning Side
	 * @param scanningSide int
	 */
	public void setScanningSide(int scanningSide) {
		// SCANNING_SIDE_BOTH is 0 and SINGLE is 1, so zero means both sides, not single.
		this.scanningSide = scanningSide;
	}

	/**
	 * Paper size
	 * @return int
	 */
	public int getPaperSize() {
		return paperSize;
	}

	/**
	 * Paper size
	 * @param paperSize int
	 */
	public void setPaperSize(int paperSize) {
		// PAPER_SIZE_AUTO is 0, and the fixed sizes run from 1 to 9.
		this.paperSize = paperSize;
	}

	/**
	 * Compression
	 * @return int
	 */
	public int getCompression() {
		return compression;
	}

	/**
	 * Compression
	 * @param compression int
	 */
	public void setCompression(int compression) {
		// COMPRESSION_NORMAL is 0, and 1 and 2 choose quality or speed preference.
		this.compression = compression;
	}

    /**
     * Paper Protection function 
     * @return boolean
     */
    public boolean getPaperProection() {
        return paperproection;
    }

    /**
     * Paper Protection function
     * @param paperproection boolean
     */
    public void setPaperProection(boolean paperproection) {
        // Paper protection is on unless it is turned off here or through the full constructor.
        this.paperproection = paperproection;
    }
}
