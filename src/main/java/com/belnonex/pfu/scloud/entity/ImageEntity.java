/*
 * Holds one unit's image list, stored through FileSerializableBase under the given key plus
 * .imglist; EntityManager passes a unit id as the key.
 */
package com.belnonex.pfu.scloud.entity;

import com.belnonex.pfu.scloud.ImageInfo;
import com.belnonex.pfu.scloud.util.FileSerializableBase;

import java.util.ArrayList;

public class ImageEntity extends FileSerializableBase {

	private static final long serialVersionUID = 1L;

	public ArrayList<ImageInfo> imageList;

	public static ImageEntity newInstance() {
		return newInstance("imagelist");
	}

	public static ImageEntity newInstance(String keyname) {
		return (ImageEntity) newInstance(ImageEntity.class, keyname + EntityManager.ENTITY_SUFFIX_IMG_LIST);
	}
}
