/*
 * Serializable record of one stored image: its id, title, dates, local and external file names,
 * type, format and size, all fixed by the package-private constructor since no setters exist. The
 * two pairs of int constants give names to values 1 and 2 for file type and for file format, but
 * the constructor stores whatever ints it is given without checking them.
 */
package com.belnonex.pfu.scloud;

import java.io.Serializable;

public class ImageInfo implements Serializable{

	public static final int IMAGE_FILE_TYPE_JPEG = 1;
	public static final int IMAGE_FILE_TYPE_TIFF = 2;
	
	public static final int IMAGE_FILE_FORMAT_JPEG = 1;
	public static final int IMAGE_FILE_FORMAT_PDF  = 2;
	
	private static final long serialVersionUID = -3891201079352839167L;

	private String imageID;
	private String title;
	private String extractedDate;
	private String fileName;
	private int    fileType;
	private String scanDate;
	private String externalFilePath;
	private String externalFileName;
	private int    fileFormat;
	/**
	 * Held as an int, so a size above Integer.MAX_VALUE bytes cannot be represented.
	 */
	private int    fileSize;
	
	ImageInfo(String imageID,
			  String title,
			  String extractedDate,
			  String fileName,
			  int    fileType,
			  String scanDate,
			  String externalFilePath,
			  String externalFileName,
			  int    fileFormat,
			  int    fileSize){
		this.imageID             = imageID;
		this.title               = title;
		this.extractedDate       = extractedDate;
		this.fileName            = fileName;
		this.fileType            = fileType;
		this.scanDate            = scanDate;
		this.externalFilePath    = externalFilePath;
		this.externalFileName    = externalFileName;
		this.fileFormat          = fileFormat;
		this.fileSize            = fileSize;
	}

	public String getImageID() {
		return imageID;
	}

	public String getTitle() {
		return title;
	}

	public String getExtractedDate() {
		return extractedDate;
	}

	public String getFileName() {
		return fileName;
	}

	public int getFileType() {
		return fileType;
	}

	public String getScanDate() {
		return scanDate;
	}

	public String getExternalFilePath() {
		return externalFilePath;
	}

	public String getExternalFileName() {
		return externalFileName;
	}

	public int getFileFormat() {
		return fileFormat;
	}
	
	public int getFileSize() {
		return fileSize;
	}
}
