/*
 * Holds a map of ProcessingSettingInfo by string key, stored as processingSetting plus .obj;
 * EntityManager replaces the whole map on each save, and clearProcessingSettingInfo deletes it.
 */
package com.belnonex.pfu.scloud.entity;

import com.belnonex.pfu.scloud.ProcessingSettingInfo;
import com.belnonex.pfu.scloud.util.FileSerializableBase;

import java.util.HashMap;

public class ProcessingSettingInfoEntity extends FileSerializableBase {

	private static final long serialVersionUID = 1L;

	public HashMap<String, ProcessingSettingInfo> processingSettingInfo;

	public static ProcessingSettingInfoEntity newInstance() {
		return newInstance("processingSetting");
	}

	public static ProcessingSettingInfoEntity newInstance(String keyname) {
		return (ProcessingSettingInfoEntity) newInstance(ProcessingSettingInfoEntity.class, keyname + EntityManager.ENTITY_SUFFIX_PROC_SETTING);
	}

}
