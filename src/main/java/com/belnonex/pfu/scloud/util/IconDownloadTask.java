/*
 * Resolves a bitmap for a URL on a background thread and shows it in the given ImageView on the UI
 * thread. The memory cache is tried first, and the SDK is called only on a miss; a fetched bitmap
 * is then stored in memory. Whenever a bitmap is obtained, the ImageCacheDisk entry under the same
 * URL is removed.
 */
package com.belnonex.pfu.scloud.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

/**
 * アイコンダウンロードクラスです。
 */
public class IconDownloadTask extends AsyncTask<String, Void, Bitmap> {

	/** 設定先イメージビュー */
	private ImageView imageView;
	
	/**
	 * コンストラクタ
	 * @param imageView 設定先イメージビュー
	 */
	public IconDownloadTask(ImageView imageView) {
		this.imageView = imageView;
	}

	/**
	 * 画像ダウンロード
	 * @param params パラメータ
	 */
	@Override
	protected Bitmap doInBackground(String... params) {
		// Only the first parameter is read; an empty or null URL yields null, which hides the
		// view.
		String url = params[0];
		if (!TextUtils.isEmpty(url)){
			// キャッシュを参照
			Bitmap bitmap = ImageCache.get(url);
			if (bitmap != null){
				// ** メモリにキャッシュあり
				// ファイルキャッシュは削除
				ImageCacheDisk.getInstance().remove(url);
			}else{
				// The second argument is passed through as given.
				bitmap = SCloudSdkManager.getImage(url, 1);
				if (bitmap != null){
					// キャッシュに追加
					ImageCache.put(url, bitmap);
					ImageCacheDisk.getInstance().remove(url);
				}
				
			}
			return bitmap;
			
		}else{
			return null;
			
		}
	}

	/**
	 * イメージ設定
	 * @param bitmap 描画するBitmap
	 */
	@Override
    protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			imageView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the view's layout space while hiding any old image.
			imageView.setVisibility(View.INVISIBLE);
		}
    }
}
