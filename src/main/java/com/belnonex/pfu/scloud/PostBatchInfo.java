/*
 * Serializable holder for the batch ID that PostBatchAsyncTask puts in its success broadcast; set
 * once, read through getBatchId.
 */
package com.belnonex.pfu.scloud;

import java.io.Serializable;

/**
 * バッチ情報クラス
 */
public class PostBatchInfo implements Serializable {
	private static final long serialVersionUID = -1509504069490224949L;
	
	private String batchID;

	PostBatchInfo(String batchID) {
		this.batchID = batchID;
	}

	/**
	 * バッチIDを取得
	 * @return
	 */
	public String getBatchId() {
		return batchID;
	}

}
