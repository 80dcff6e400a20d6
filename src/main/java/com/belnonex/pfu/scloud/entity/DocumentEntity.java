/*
 * Holds a list of DocumentInfo in an entity named by the user id plus
 * EntityManager.ENTITY_SUFFIX_DOC_LIST. The no-argument factory uses "documentlist" as the id, and
 * the list is never initialized inside this class.
 */
package com.belnonex.pfu.scloud.entity;

import com.belnonex.pfu.scloud.DocumentInfo;
import com.belnonex.pfu.scloud.util.FileSerializableBase;

import java.util.ArrayList;

public class DocumentEntity extends FileSerializableBase {
	private static final long serialVersionUID = 1L;

	public ArrayList<DocumentInfo> documentList;

	/**
	 * インスタンス生成
	 * @return DocumentInfoリストのメンバー
	 */
	public static DocumentEntity newInstance() {
		return newInstance("documentlist");
	}

	/**
	 * インスタンス生成
	 * @return DocumentInfoリストのメンバー
	 */
	public static DocumentEntity newInstance(String useId) {
		return (DocumentEntity) newInstance(DocumentEntity.class, useId + EntityManager.ENTITY_SUFFIX_DOC_LIST);
	}
}
