/*
 * Holds an array of activation trial dates; instances come from FileSerializableBase keyed by an
 * application name, activationTrialInfo by default, joined with EntityManager's user-activation
 * suffix.
 */
package com.belnonex.pfu.scloud.entity;

import com.belnonex.pfu.scloud.util.FileSerializableBase;

import java.util.Date;

public class UserActivationEntity extends FileSerializableBase {
	
	private static final long serialVersionUID = 9223164996546918976L;
	
	public Date[] activationTrial;
	
	public static UserActivationEntity newInstance() {
		return newInstance("activationTrialInfo");
	}
	
	public static UserActivationEntity newInstance(String appName) {
		String suffix = EntityManager.ENTITY_SUFFIX_USER_ACTIVATION;
		return (UserActivationEntity)FileSerializableBase.newInstance(UserActivationEntity.class, appName + suffix);
	}
	
}
