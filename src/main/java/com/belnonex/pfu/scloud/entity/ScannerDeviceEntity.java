/*
 * Stores scanner serial numbers, each mapped to a Date; instances come from FileSerializableBase
 * keyed by an application name, scannerDeviceInfo by default, joined with EntityManager's
 * scanner-device suffix.
 */
package com.belnonex.pfu.scloud.entity;

import com.belnonex.pfu.scloud.util.FileSerializableBase;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class ScannerDeviceEntity extends FileSerializableBase {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * LinkedHashMap keeps serial numbers in the order they were first put, so iteration follows
	 * that order.
	 */
	public Map<String, Date> serialNumberList = new LinkedHashMap<String, Date>();
	
	public static ScannerDeviceEntity newInstance() {
		return newInstance("scannerDeviceInfo");
	}
	
	public static ScannerDeviceEntity newInstance(String appName) {
		String suffix = EntityManager.ENTITY_SUFFIX_SCANNER_DEVICE;
		return (ScannerDeviceEntity)FileSerializableBase.newInstance(ScannerDeviceEntity.class, appName + suffix);
	}
	
}
