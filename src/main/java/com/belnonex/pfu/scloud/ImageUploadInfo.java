/*
 * Serializable progress snapshot of one image upload, holding a total size, the bytes sent so far
 * and a rate exactly as passed in.
 */
package com.belnonex.pfu.scloud;

import java.io.Serializable;

public class ImageUploadInfo implements Serializable{
	private static final long serialVersionUID = -736645895978047865L;

	private int m_ImageTotalSize = 0;
	private int m_ImageUploadedDataSize = 0;
	/**
	 * Stored as given; nothing here derives it from the two sizes or keeps it in a range.
	 */
	private int m_UploadedRate = 0;
	
	ImageUploadInfo(int nImageTotalSize,int nUploadedDataSize, int nUploadedRate){
		m_ImageTotalSize = nImageTotalSize;
		m_ImageUploadedDataSize = nUploadedDataSize;
		m_UploadedRate = nUploadedRate;
	}
	
	public int getImageTotalSize() {
		return m_ImageTotalSize;
	}

	public int getImageUploadedDataSize() {
		return m_ImageUploadedDataSize;
	}
	
	public int getUploadedRate() {
		return m_UploadedRate;
	}
}
