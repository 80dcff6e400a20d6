/*
 * Provides a lazily created, process-wide single instance of the disk cache base, rooted at the
 * icon cache directory. It uses double-checked locking on a volatile field, so only one instance
 * is ever built.
 */
package com.belnonex.pfu.scloud.util;

/**
 * アイコンキャッシュクラス(内部ストレージ)です。
 */
public final class IconCacheDisk extends ImageCacheDiskBase {

	/** インスタンス */
    private static volatile IconCacheDisk sInstance = null;

    /**
     * コンストラクタ
     */
    private IconCacheDisk() {
    	super(FileUtils.getIconCacheDir());
    }

    /**
     * インスタンスを生成する
     * @return IconCacheDiskインスタンス
     */
    public static IconCacheDisk getInstance() {
        if (sInstance == null) {
            synchronized (IconCacheDisk.class) {
                if (sInstance == null) {
                    sInstance = new IconCacheDisk();
                }
            }
        }
        return sInstance;
    }
}
