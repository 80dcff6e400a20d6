/*
 * Holds an access token in a serializable entity named by the user id plus
 * EntityManager.ENTITY_SUFFIX_ACCESS_TOKEN. The no-argument factory uses "accessTokenInfo" as the
 * id, and both factories cast the result of FileSerializableBase.newInstance.
 */
package com.belnonex.pfu.scloud.entity;

import com.belnonex.pfu.scloud.AccessTokenInfo;
import com.belnonex.pfu.scloud.util.FileSerializableBase;

public class AccessTokenEntity extends FileSerializableBase {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	public AccessTokenInfo accessToken;

	/**
	 * インスタンス生成
	 * @return AccessTokenInfoメンバー
	 */
	public static AccessTokenEntity newInstance() {
		return newInstance("accessTokenInfo");
	}

	/**
	 * インスタンス生成
	 * @return AccessTokenInfoメンバー
	 */
	public static AccessTokenEntity newInstance(String useId) {
		return (AccessTokenEntity) newInstance(AccessTokenEntity.class, useId + EntityManager.ENTITY_SUFFIX_ACCESS_TOKEN);
	}
}
