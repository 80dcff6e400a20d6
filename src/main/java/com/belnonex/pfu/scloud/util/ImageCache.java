/*
 * Holds a process-wide in-memory LRU cache of bitmaps keyed by file path. It is sized at one tenth
 * of the VM's maximum heap, measured in KB, and recycled bitmaps are reported as misses.
 */
package com.belnonex.pfu.scloud.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 画像キャッシュクラス(メモリ)です。
 */
public class ImageCache {

	/** TAG */
	private static final String TAG = "ImageCache";

	/** メモリキャッシュ */
	private static LruCache<String, Bitmap> sLruCache = null;
	static 
	{
		// For example, a 256 MB heap is 262144 KB, which gives a maximum size of 26214 KB.
		int maxSize = (int)(Runtime.getRuntime().maxMemory() / 1024) / 10;
		MyLog.d(TAG, "LruCache:" + String.valueOf(maxSize));
		
		sLruCache = new LruCache<String, Bitmap>(maxSize){
			@Override
			protected int sizeOf(String key, Bitmap bitmap){
				// Weighs each entry in KB: a 1000x1000 ARGB_8888 bitmap is 4,000,000 bytes, which
				// counts as 3906.
				return bitmap.getByteCount() / 1024;
			}
		};
	}
	
	/**
	 * キャッシュを取得します
	 * @param key キー（ファイルパス）
	 * @return キーに対するBitmap
	 */
    public static Bitmap get(final String key) {
		Bitmap bitmap = sLruCache.get(key);
		if (bitmap != null) {
			if (bitmap.isRecycled()) {
				bitmap = null;
			}
		}
		return bitmap;
	}

    /**
     * キャッシュメモリに追加します
     * @param key キー（ファイルパス）
     * @param bitmap Bitmap
     */
    public static void put(final String key, final Bitmap bitmap) {
    	synchronized(sLruCache) {
        	if (bitmap != null) {
        		// The first write wins. A live entry is never replaced, but an entry whose bitmap
        		// has been recycled reads as null and is overwritten.
        		if (get(key) == null) {
        			sLruCache.put(key, bitmap);
        		}
        	}
    	}
    }

    /**
     * 指定したキーを削除します
     * @param key キー
     */
    public static void remove(final String key) {
    	sLruCache.remove(key);
    }

    /**
     * キャッシュをすべて削除します
     */
	public static void clear() {
		sLruCache.evictAll();
	}
}
