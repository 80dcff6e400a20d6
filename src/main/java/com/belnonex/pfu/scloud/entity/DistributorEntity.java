/*
 * Holds a distributor string in an entity named by the user id plus
 * EntityManager.ENTITY_SUFFIX_DISTRIBUTOR. The no-argument factory uses "distributorInfo" as the
 * id, and both cast FileSerializableBase.newInstance.
 */
package com.belnonex.pfu.scloud.entity;

import com.belnonex.pfu.scloud.util.FileSerializableBase;

public class DistributorEntity extends FileSerializableBase {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	public String distributor;

	/**
	 * インスタンス生成
	 * @return DistributorInfoメンバー
	 */
	public static DistributorEntity newInstance() {
		return newInstance("distributorInfo");
	}

	/**
	 * インスタンス生成
	 * @return DistributorInfoメンバー
	 */
	public static DistributorEntity newInstance(String useId) {
		return (DistributorEntity) newInstance(DistributorEntity.class, useId + EntityManager.ENTITY_SUFFIX_DISTRIBUTOR);
	}
}
