/*
 * Holds a firmware-update result as an enum with one constant. The constructor calls clear(), so a
 * new instance starts at versionSame.
 */
package com.belnonex.pfu.mobile.device;

/**
 * ファームアップ結果クラス
 */
class SSFirmUpdateResult {
	/**
     * ファームアップ結果
     */
	public enum enmFirmUpdateResult {
		/** 最新ファーム */
		versionSame
	}

	// ファームアップ結果
	private enmFirmUpdateResult m_enmFirmUpdateResult;

	/**
	 * コンストラクタ
	 */
	public SSFirmUpdateResult() {
		clear();
	}
	//クリア処理
	public void clear() {
		this.m_enmFirmUpdateResult = enmFirmUpdateResult.versionSame;
	}
}
