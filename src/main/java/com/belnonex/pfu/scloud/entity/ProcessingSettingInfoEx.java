/*
 * Pairs a document type number with its ProcessingSettingInfo as a plain holder with public
 * fields.
 */
package com.belnonex.pfu.scloud.entity;

import com.belnonex.pfu.scloud.ProcessingSettingInfo;

public class ProcessingSettingInfoEx {
	public int mDocumentType;
	public ProcessingSettingInfo mPsInfo;

	public ProcessingSettingInfoEx(int DocumentType, ProcessingSettingInfo PsInfo) {
		mDocumentType = DocumentType;
		mPsInfo = PsInfo;
	}
}
