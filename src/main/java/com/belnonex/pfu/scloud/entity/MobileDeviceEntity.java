/*
 * Holds the device id, the notification token and the notification level together in one stored
 * object, so EntityManager clears a single field and saves rather than deleting the entity and
 * losing the other two.
 */
package com.belnonex.pfu.scloud.entity;

import com.belnonex.pfu.scloud.NotificationLevelInfo;
import com.belnonex.pfu.scloud.util.FileSerializableBase;

/**
 * デバイスid、通知用トークン、通知を受け取る設定
 */
public class MobileDeviceEntity extends FileSerializableBase {

	private static final long serialVersionUID = 1L;
	public String deviceId;
	public String notificationToken;
	public NotificationLevelInfo notificationLevelInfo;

	public static MobileDeviceEntity newInstance() {
		return newInstance("mobileDeviceInfo");
	}

	public static MobileDeviceEntity newInstance(String keyname) {
		return (MobileDeviceEntity) newInstance(MobileDeviceEntity.class, keyname + EntityManager.ENTITY_SUFFIX_MOBILE_DEVICE);
	}

}
