/*
 * Immutable, serializable record of four notification flags, set once through the public
 * constructor and read through one getter each.
 */
package com.belnonex.pfu.scloud;

import java.io.Serializable;

/**
 * 通知レベル情報
 */
public class NotificationLevelInfo implements Serializable {
	private static final long serialVersionUID = -466524047799243486L;
	
	private boolean levelSuccess;
	private boolean levelError;
	private boolean levelInfomation;
	private boolean levelAccept;

	/**
	 * Flags are taken by position, so all four must be passed in the order success, error,
	 * information, accept; swapped booleans compile without complaint.
	 */
	public NotificationLevelInfo(boolean levelSuccess,
			boolean levelError,
			boolean levelInfomation,
			boolean levelAccept) {
		this.levelSuccess = levelSuccess;
		this.levelError = levelError;
		this.levelInfomation = levelInfomation;
		this.levelAccept = levelAccept;
	}
	
	/**
	 * 正常終了通知フラグを取得
	 * @return
	 */
	public boolean isLevelSuccess() {
		return levelSuccess;
	}
	
	/**
	 * エラー通知フラグを取得
	 * @return
	 */
	public boolean isLevelError() {
		return levelError;
	}
	
	/**
	 * 情報通知フラグを取得
	 * @return
	 */
	public boolean isLevelInfomation() {
		return levelInfomation;
	}
	
	/**
	 * Accept通知フラグを取得
	 * @return
	 */
	public boolean isLevelAccept() {
		return levelAccept;
	}

}
