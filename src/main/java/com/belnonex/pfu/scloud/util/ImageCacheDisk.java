/*
 * Provides a lazily created, process-wide single instance of the disk cache base, rooted at the
 * trace image directory in internal files storage, built once through double-checked locking on a
 * volatile field.
 */
package com.belnonex.pfu.scloud.util;

/**
 * 画像キャッシュクラス(内部ストレージ)です。
 */
public final class ImageCacheDisk extends ImageCacheDiskBase {

	/** インスタンス */
    private static volatile ImageCacheDisk sInstance = null;

    /**
     * コンストラクタ
     */
    private ImageCacheDisk() {
    	super(FileUtils.getImageFilesDir());
    }

    /**
     * インスタンスを生成する
     * @return ImageCacheDiskインスタンス
     */
    public static ImageCacheDisk getInstance() {
        if (sInstance == null) {
            synchronized (ImageCacheDisk.class) {
                if (sInstance == null) {
                    sInstance = new ImageCacheDisk();
                }
            }
        }
        return sInstance;
    }
}
