/*
 * Holds one user identifier string; instances come from FileSerializableBase keyed by an
 * application name, userIdInfo by default, joined with EntityManager's user-id suffix.
 */
package com.belnonex.pfu.scloud.entity;

import com.belnonex.pfu.scloud.util.FileSerializableBase;

public class UserIdInfoEntity extends FileSerializableBase {
	
	private static final long serialVersionUID = -7356021783231214737L;
	
	public String userId;
	
	public static UserIdInfoEntity newInstance() {
		return newInstance("userIdInfo");
	}
	
	public static UserIdInfoEntity newInstance(String appName) {
		String suffix = EntityManager.ENTITY_SUFFIX_USER_ID_INFO;
		return (UserIdInfoEntity)FileSerializableBase.newInstance(UserIdInfoEntity.class, appName + suffix);
	}
	
}
