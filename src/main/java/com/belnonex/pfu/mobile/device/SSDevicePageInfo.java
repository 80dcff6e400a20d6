package com.belnonex.pfu.mobile.device;

import java.io.Serializable;

/**
 * Infomation of the scane images in SS Device.
 *
 */
public class SSDevicePageInfo implements Serializable {

	private static final long serialVersionUID = 8940934387051887142L;

	// 原稿No
	private int m_pageNo = 1;
	
	// 表面スキャナファイルパス
	private String m_frontFilePath = "";
	
	// 裏面スキャナファイルパス
	private String m_backFilePath = "";
	
	// 表面原稿が白紙かどうかのフラグ
	private boolean m_isFrontBlank = false;
	
	// 裏面原稿が白紙かどうかのフラグ
	private boolean m_isBackBlank = false;

	/**
	 * The constructor.
	 * 
	 * @param pageNo
	 *            原稿No
	 * @param front
	 *            表面スキャナファイルパス
	 * @param back
	 *            裏面スキャナファイルパス
	 * @param isBlankFront
	 *            表面原稿が白紙かどうかのフラグ
	 * @param isBlankBack
	 * 			  裏面原稿が白紙かどうかのフラグ
	 */
	SSDevicePageInfo(int pageNo, String front, String back, boolean isBlankFront, boolean isBlankBack) {
		// The page number is stored with no range check. The field default of 1 is always
		// replaced, since this is the only constructor.
		m_pageNo = pageNo;
		
		// Either path may be null, replacing the empty-string defaults, so callers of the getters
		// cannot rely on a non-null path.
		m_frontFilePath = front;
		m_backFilePath = back;
		
		// A blank flag is stored as given, and the matching path is kept even when the flag is
		// true.
		m_isFrontBlank = isBlankFront;
		m_isBackBlank = isBlankBack;
	}
	
	/**
	 * To get the page number of the current scane image.
	 * 
	 * @return The page number of the current scane image.
	 */
	public int getPageNumber() {
		return m_pageNo;
	}

	/**
	 * To get the file path of the front of current scane image.
	 * 
	 * @return The file path of the front of current scane image.
	 */
	public String getFilePathFront() {
		return m_frontFilePath;
	}
	
	/**
	 * To get the file path of the back of current scane image.
	 * 
	 * @return The file path of the back of current scane image.
	 */
	public String getFilePathBack() {
		return m_backFilePath;
	}

	/**
	 * To get the blank of the front of current scane image or not.
	 * 
	 * @return The blank of the front of current scane image or not.
	 */
	public boolean getBlankFront() {
		return m_isFrontBlank;
	}
	
	/**
	 * To get the blank of the back of current scane image or not.
	 * 
	 * @return The blank of the back of current scane image or not.
	 */
	public boolean getBlankBack() {
		return m_isBackBlank;
	}
}
