/*
 * Holds a single CameraScanInfo under a file name, "cameraScanTemp.obj" by default. Both factories
 * pass the class and file name to FileSerializableBase.newInstance and cast the result.
 */
package com.belnonex.pfu.scloud.entity;

import com.belnonex.pfu.scloud.camera.CameraScanInfo;
import com.belnonex.pfu.scloud.util.FileSerializableBase;

public class CameraScanTempEntity extends FileSerializableBase {
	private static final long serialVersionUID = -6772786675301974852L;

	public CameraScanInfo	cameraScanInfo;

	public static CameraScanTempEntity newInstance() {
		return newInstance("cameraScanTemp.obj");
	}

	public static CameraScanTempEntity newInstance(String fileName) {
		return (CameraScanTempEntity) newInstance(CameraScanTempEntity.class, fileName);
	}
}
