/*
 * Downloads one image in the background, caches it, and then on the UI thread either shows it in
 * an ImageView or hands it to the page adapter. params[0] is the request URL and params[1] an
 * integer string, and both go to SCloudSdkManager.getImage; a non-null result is also stored in
 * ImageCache under the URL. The view is held weakly, so a finished task does not keep it alive and
 * skips it once it has been collected.
 */
package com.belnonex.pfu.scloud.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.ScanDetailAdapter;
import com.belnonex.pfu.scloud.ScanDetailFragment;
import com.belnonex.pfu.scloud.widget.GestureImageView;

import java.lang.ref.WeakReference;

public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
    public ImageDownloadTask(ImageView imageView, ProgressBar progressBar, boolean is_no_image) {
        mImageViewReference = new WeakReference<ImageView>(imageView);
        mProgressBar = progressBar;
        this.mIsNoImage = is_no_image;
    }

    /**
     * Detail-page form: the adapter, position, mask and fragment drive the edit-mode hand-off and
     * the page bookkeeping in onPostExecute, and each may be null.
     */
    public ImageDownloadTask(ImageView imageView, ProgressBar progressBar, boolean is_no_image, ScanDetailAdapter adapter,int pos,LinearLayout image_mask,ScanDetailFragment fragment) {
        mImageViewReference = new WeakReference<ImageView>(imageView);
        mProgressBar = progressBar;
        this.mIsNoImage = is_no_image;
        mAdapter = adapter;
        mPos = pos;
        mDeleteMark = image_mask;
        this.mFragment = fragment;
    }

    private final WeakReference<ImageView> mImageViewReference;
    private ProgressBar mProgressBar;
    private boolean mIsNoImage;
    private ScanDetailAdapter mAdapter;
    private int mPos;
    private LinearLayout mDeleteMark;
	public ScanDetailFragment mFragment;

    private static final String TAG = "ImageDownloadTask";

    @Override
    protected Bitmap doInBackground(String... params) {
        if (isCancelled()) {
            return null;
        }

        String req_url = params[0];

        MyLog.d(TAG, req_url);

        // Integer.parseInt throws NumberFormatException if params[1] is not a decimal integer, and
        // indexing fails if fewer than two params are passed.
        Bitmap bitmap = SCloudSdkManager.getImage(req_url, Integer.parseInt(params[1]));

        if (bitmap != null) {
            ImageCache.put(req_url, bitmap);
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A cancelled task's result is recycled instead of being shown.
        if (isCancelled()) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            return;
        }

        if (mImageViewReference != null) {
            ImageView imageView = mImageViewReference.get();
            if (imageView != null) {

                if (bitmap != null) {
            	//編集状態の場合、処理を行う
            	if(mFragment != null && mFragment.isEditing()){
            		// In edit mode, with an edit manager, adapter and mask all present, the
            		// adapter takes over the view and progress bar. The view must be a
            		// GestureImageView in this path or the cast fails.
            		if(mFragment.mFileEditInfoManager != null && mAdapter!= null && mDeleteMark!= null){
	                    //削除マーク処理
	                    mAdapter.dealEditedPage((GestureImageView)imageView, mProgressBar, mPos, bitmap, mDeleteMark);
	                    return;
            		}
            	}

                	imageView.setImageBitmap(bitmap);
                	imageView.setVisibility(View.VISIBLE);

                	mProgressBar.setVisibility(View.INVISIBLE);

                	//下段ボタン表示部分をEnableにセットする
                	if(mFragment != null){
                		mFragment.setEnableEditBottomLayout(true);
                	}

                	if(mAdapter!=null){
                		mAdapter.setCurPageBmp(bitmap,mPos);
                	}

                } else {
                    // When mIsNoImage is set, a null result shows the placeholder; otherwise the
                    // view stays hidden and the spinner keeps showing.
                    if (mIsNoImage) {
                        imageView.setImageResource(R.drawable.no_image);
                        imageView.setVisibility(View.VISIBLE);

                        mProgressBar.setVisibility(View.INVISIBLE);
                    } else {
                        imageView.setVisibility(View.INVISIBLE);

                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
