/*
 * Loads one cached image from ImageCacheDisk on a background thread, optionally converts it with a
 * colour mode, and shows it in an ImageView. When loading fails it falls back to the no_image
 * drawable. The view is held weakly so a pending task does not keep it alive, and a cancelled task
 * recycles what it loaded.
 */
package com.belnonex.pfu.scloud.camera;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.util.ImageCacheDisk;
import com.belnonex.pfu.scloud.util.MyLog;

import java.lang.ref.WeakReference;

public class CaptureImageLoadTask extends AsyncTask<String, Void, Bitmap> {
	private final String TAG = "CaptureImageLoadTask";
	
	private final WeakReference<ImageView> mImageViewReference;
	private ProgressBar mProgressBar;
	
	private final int mColorMode;
	private final boolean mIsTransformColor;
	
	/**
	 * The one- and two-argument constructors leave colour conversion off; the progress bar is
	 * optional and is hidden only when an image is shown.
	 */
	public CaptureImageLoadTask(ImageView imageView) {
        this.mImageViewReference = new WeakReference<ImageView>(imageView);
        this.mProgressBar = null;
        
        this.mColorMode = 0;
        this.mIsTransformColor = false;
    }
	
	public CaptureImageLoadTask(ImageView imageView, ProgressBar progressBar) {
        this.mImageViewReference = new WeakReference<ImageView>(imageView);
        this.mProgressBar = progressBar;
        
        this.mColorMode = 0;
        this.mIsTransformColor = false;
    }
	
	/**
	 * Only this constructor turns colour conversion on, and the given mode is passed to
	 * CameraUtils.transformColorBitmap.
	 */
	public CaptureImageLoadTask(ImageView imageView, ProgressBar progressBar, int colorMode) {
        this.mImageViewReference = new WeakReference<ImageView>(imageView);
        this.mProgressBar = progressBar;
        
        this.mColorMode = colorMode;
        this.mIsTransformColor = true;
    }
	
	@Override
	protected Bitmap doInBackground(String... params) {
		String imageId = params[0];
		
		MyLog.d(TAG, imageId);
        
        //
        // キャンセル
        //
        if (isCancelled()) {
            //
            // 後始末処理なし
            //
            return null;
        }
        
        Bitmap bmp = null;
        
        ImageCacheDisk cacheDisk = ImageCacheDisk.getInstance();
		bmp = cacheDisk.get(imageId, 1);
        if (bmp != null) {
            // A second cancellation check after the disk read recycles the decoded bitmap before
            // the colour conversion is spent on it.
            if (isCancelled()) {
                bmp.recycle();
                return null;
            }
            
            if (mIsTransformColor) {
            	bmp = CameraUtils.transformColorBitmap(bmp, mColorMode);
            }
        }
		
		return bmp;
	}
	
	@Override
	protected void onPostExecute(Bitmap bmp) {
		if (isCancelled()) {
            //
            // 後始末処理
            //
            if (bmp != null) {
                bmp.recycle();
            }
            
            return;
        }
        
		if (mImageViewReference != null) {
            ImageView imageView = mImageViewReference.get();
            // If the view has already been collected, nothing is shown and the progress bar is
            // left untouched.
            if (imageView != null) {
            	if (bmp == null) {
			    	Resources res = MyApplication.getAppContext().getResources();
                    bmp = BitmapFactory.decodeResource(res, R.drawable.no_image);

                    imageView.setImageBitmap(bmp);
                    imageView.setVisibility(View.VISIBLE);
                }
			    else {
                		imageView.setImageBitmap(bmp);
                		imageView.setVisibility(View.VISIBLE);
                }
            	
            	if (mProgressBar != null) { 
            		mProgressBar.setVisibility(View.INVISIBLE);
            	}
            }
        }
		
		return;
	}
}
