package com.belnonex.pfu.scloud;

import java.io.Serializable;

/**
 * <p>
 * ScanSnap Cloud のプロファイル情報を扱うクラスです。
 * </p>
 * 
 */
public class ProfilesInfo implements Serializable {

	/**
	 * Serializable で定義されるデータです。
	 */
	private static final long serialVersionUID = -9208254314174714628L;
	
	/**
	 * Set only by the package-private constructor and never changed afterwards; no null check is
	 * made.
	 */
	private String prof_id;				// プロファイルID

	// コンストラクタ
	ProfilesInfo(
			String prof_id
			)
	{
		this.prof_id = prof_id;
	}
	
	
	/**
	 * <p>ProfilesInfo のプロファイル ID を取得します。</p>
	 * <p>ProfilesInfo のプロファイル IDを返します。</p>
	 * @return String ProfilesInfo のプロファイル IDを返します。
	 */
	public String getProfileId() {
		return this.prof_id;
	}
	
	
}
