/*
 * Holds the locale string under the key localeInfo plus the shared .obj suffix; EntityManager's
 * locale methods read and write it.
 */
package com.belnonex.pfu.scloud.entity;

import com.belnonex.pfu.scloud.util.FileSerializableBase;

public class LocaleEntity extends FileSerializableBase {

	private static final long serialVersionUID = 1L;

	public String locale;

	public static LocaleEntity newInstance() {
		return newInstance("localeInfo");
	}

	public static LocaleEntity newInstance(String keyname) {
		return (LocaleEntity) newInstance(LocaleEntity.class, keyname + EntityManager.ENTITY_SUFFIX_LOCALE);
	}

}
