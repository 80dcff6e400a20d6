/*
 * Holds one profile identifier string; instances come from FileSerializableBase keyed by an
 * application name, profileIdInfo by default, joined with EntityManager's profile-id suffix.
 */
package com.belnonex.pfu.scloud.entity;

import com.belnonex.pfu.scloud.util.FileSerializableBase;

public class ProfileIdInfoEntity extends FileSerializableBase {
	
	private static final long serialVersionUID = 1L;
	
	public String profileId;
	
	public static ProfileIdInfoEntity newInstance() {
		return newInstance("profileIdInfo");
	}
	
	public static ProfileIdInfoEntity newInstance(String appName) {
		String suffix = EntityManager.ENTITY_SUFFIX_PROFILE_ID_INFO;
		return (ProfileIdInfoEntity)FileSerializableBase.newInstance(ProfileIdInfoEntity.class, appName + suffix);
	}
	
}
