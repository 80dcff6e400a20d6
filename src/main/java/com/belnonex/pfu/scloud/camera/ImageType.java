/*
 * Maps each image kind to a fixed JPEG file name that getName returns.
 */
package com.belnonex.pfu.scloud.camera;

public enum ImageType {
    ORIGINAL("original.jpeg"),
    CROP("crop.jpeg"),
    THUMBNAIL("thumbnail.jpeg");

    private final String type;

    ImageType(final String type) {
        this.type = type;
    }

    public String getName() {
        return type;
    }
}
