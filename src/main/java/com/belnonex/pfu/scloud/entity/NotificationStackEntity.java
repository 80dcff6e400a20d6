package com.belnonex.pfu.scloud.entity;

import com.belnonex.pfu.scloud.util.FileSerializableBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 通知メッセージのスタックデータ
 */
public class NotificationStackEntity extends FileSerializableBase {

	private static final long serialVersionUID = 1L;

	public Map<String, ArrayList<String>> notificationStackMap = null;

	public static NotificationStackEntity newInstance() {
		return newInstance("notificationStackInfo");
	}

	public static NotificationStackEntity newInstance(String keyname) {
		return (NotificationStackEntity) newInstance(NotificationStackEntity.class, keyname + EntityManager.ENTITY_SUFFIX_NOTIFICATION_STACK);
	}

	/**
	 * A new map gets success, error, accept, firm, info and hold lists. An existing map lacking "firm"
	 * or "hold" gets the missing one added as an empty list; existing entries are kept.
	 */
	@Override
	public void loadAfter() {
		if (notificationStackMap == null) {
			notificationStackMap = new HashMap<String, ArrayList<String>>();
			notificationStackMap.put("success", new ArrayList<String>());
			notificationStackMap.put("error", new ArrayList<String>());
			notificationStackMap.put("accept", new ArrayList<String>());
			notificationStackMap.put("firm", new ArrayList<String>());
			notificationStackMap.put("info", new ArrayList<String>());
			notificationStackMap.put("hold", new ArrayList<String>());
		} else if (notificationStackMap.containsKey("firm") == false || notificationStackMap.containsKey("hold") == false) {
			if (notificationStackMap.containsKey("firm") == false) {
				notificationStackMap.put("firm", new ArrayList<String>());
			}
			if (notificationStackMap.containsKey("hold") == false) {
				notificationStackMap.put("hold", new ArrayList<String>());
			}
		}
	}
}
