/*
 * Holds a list of camera scans in a serializable entity named after a file, "cameraScan.list" by
 * default. Both factories cast the result of FileSerializableBase.newInstance, and the constructor
 * creates an empty list.
 */
package com.belnonex.pfu.scloud.entity;

import com.belnonex.pfu.scloud.camera.CameraScanInfo;
import com.belnonex.pfu.scloud.util.FileSerializableBase;

import java.util.ArrayList;

public class CameraScanEntity extends FileSerializableBase {
	private static final long serialVersionUID = 4390132110715006605L;

	public ArrayList<CameraScanInfo>	cameraScanList;

	public CameraScanEntity() {
		cameraScanList = new ArrayList<CameraScanInfo>();
	}

	public static CameraScanEntity newInstance() {
		return newInstance("cameraScan.list");
	}

	public static CameraScanEntity newInstance(String fileName) {
		return (CameraScanEntity) newInstance(CameraScanEntity.class, fileName);
	}
}
