/*
 * Fetches a document's image list through SCloudSdkManager, saves it with EntityManager on a
 * serial background task, then restarts the loader so the saved rows are read back and passed to
 * Callbacks. After a successful save with a non-empty list, a worker task downloads each image in
 * turn. The progress dialog shown by load(boolean) is dismissed when the loader finishes or
 * resets, or on destroy. destroy sets mIsCancel so SDK and save callbacks arriving later do
 * nothing.
 */
package com.belnonex.pfu.scloud;

import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.AsyncTask;
import android.os.Bundle;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.MyProgressDialog;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;

import java.util.ArrayList;

/**
 * ScanPresenter for ScanDetailFragment
 *
 */
public class ScanDetailPresenter extends ScanPresenter {

    // LogcatTAG
    private static final String TAG = "ScanDetailPresenter";

    // LoaderID
    private static final int LOADER_ID = 0x00;

    private String mDocumentId;

    private Callbacks mCallbacks;

    /**
     * Static, so it is shared by all presenter instances: a new success on any presenter cancels
     * the running worker, and destroy on any presenter stops it.
     */
    private static ImageDownloadWorkerTask mImageDownloadWorkerTask;

    private MyProgressDialog mProgressDialog;


    /**
     * Set only in destroy and checked by every later callback before it touches the loader, dialog
     * or fragment manager.
     */
    private boolean mIsCancel = false;

    /**
     * コンストラクタ
     *
     * @param context         コンテキスト
     * @param loaderManager   ローダーマネージャ
     * @param callbacks       コールバック
     * @param documentId      ドキュメントID
     */
    public ScanDetailPresenter(Context context, LoaderManager loaderManager,
                               FragmentManager fragmentManager,
                               Callbacks callbacks, String documentId) {
        super(context, loaderManager, fragmentManager);
        mCallbacks = callbacks;
        mDocumentId = documentId;

        mProgressDialog = new MyProgressDialog(mContext,
                mContext.getResources().getString(R.string.text_list_loading));
    }

    interface Callbacks {

        void setImgData(ArrayList<ImageInfo> list);

        void resetImgData();
    }

    @Override
    public void destroy() {
        MyLog.d(TAG, "destroy");

        if (mImageDownloadWorkerTask != null) {

            // Cancels the worker only if it is still running; the reference is dropped either way.
            mImageDownloadWorkerTask.destroy();
            mImageDownloadWorkerTask = null;
        }
        mProgressDialog.dismiss();

        mIsCancel = true;

        super.destroy();

    }

    /* (非 Javadoc)
     * @see com.belnonex.pfu.scloud.ScanPresenter#load()
     */
    @Override
    public void load() {
        // 処理無し
    }

    /* (非 Javadoc)
     * @see com.belnonex.pfu.scloud.ScanPresenter#load(boolean)
     */
    @Override
    public void load(boolean isRefresh) {
        MyLog.d(TAG, "load");
        mProgressDialog.show();
        // Results come back through getImageListCallbacks; isRefresh is passed on unchanged.
        SCloudSdkManager.getImageList(getImageListCallbacks, mDocumentId, isRefresh);
    }

    // サムネイルロード
    private LoaderManager.LoaderCallbacks<ArrayList<ImageInfo>> mImgLoaderCallbacks = new LoaderManager.LoaderCallbacks<ArrayList<ImageInfo>>() {

        @Override
        public Loader<ArrayList<ImageInfo>> onCreateLoader(int id, Bundle args) {

            MyLog.d(TAG, "onCreateLoader:" + "img document_id=" + mDocumentId);

            return new ScanDetailAsyncTaskLoader(mContext, mDocumentId);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<ImageInfo>> arg0, ArrayList<ImageInfo> list) {
            MyLog.d(TAG, "onLoadFinished:" + "img");

            mProgressDialog.dismiss();
            // The list may be null or empty; Callbacks decides how to show that.
            mCallbacks.setImgData(list);

        }

        @Override
        public void onLoaderReset(Loader<ArrayList<ImageInfo>> arg0) {

            MyLog.d(TAG, "onLoaderReset:" + "img");

            mProgressDialog.dismiss();
            mCallbacks.resetImgData();
        }
    };

    /**
     * Downloads the images of the list in the background
     */
    private class ImageDownloadWorkerTask extends AsyncTask<Void, Void, Void> {

        private ArrayList<ImageInfo> mImageList;

        private boolean mIsProcessing;

        /**
         * コンストラクタ
         *
         * @param imageList 画像リスト
         */
        public ImageDownloadWorkerTask(ArrayList<ImageInfo> imageList) {
            mImageList = imageList;
        }

        @Override
        protected void onPreExecute() {
            mIsProcessing = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            MyLog.d(TAG, "ImageDownloadWorkerTask:start");

            // Stops between images on thread interrupt, which cancel(true) can cause, or after a
            // download once the task is cancelled; a download already in progress is not
            // interrupted here.
            for (ImageInfo info : mImageList) {
                if (Thread.currentThread().isInterrupted()) {
                    MyLog.d(TAG, "onStop");
                    break;
                }
                SCloudSdkManager.downloadImage(info.getImageID());
                if (isCancelled()) {
                    break;
                }
            }

            MyLog.d(TAG, "ImageDownloadWorkerTask:end");
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            mIsProcessing = false;
        }

        @Override
        protected void onCancelled() {
            mIsProcessing = false;
        }

        public void destroy() {
            if (isProcessing()) {
                this.cancel(true);
            }
        }

        /**
         * Returns false once cancelled, even before onCancelled has reset mIsProcessing, so
         * destroy never cancels a task twice.
         */
        private boolean isProcessing() {

            if (mIsProcessing && isCancelled()) {
                return false;
            }

            return mIsProcessing;
        }
    }

    private SCloudSdkManager.GetImageListCallbacks getImageListCallbacks = new SCloudSdkManager.GetImageListCallbacks() {

        @Override
        protected void onSuccess(final ArrayList<ImageInfo> imageList) {

            if (mIsCancel) {
                return;
            }

            // The serial executor runs saves one at a time in arrival order, so two quick
            // refreshes cannot write the same document's rows at once.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // Save the image info to the DB
                    EntityManager.saveImageInfo(mDocumentId, imageList);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {

                    if (mIsCancel) {
                        return;
                    }

                    // The loader restarts only after the save, so it reads the list just stored.
                    mLoaderManager.restartLoader(LOADER_ID, null, mImgLoaderCallbacks);

                    if (imageList != null && imageList.size() > 0) {

                        if (mImageDownloadWorkerTask != null) {
                            // Only one worker downloads at a time; the previous one is cancelled
                            // before it is replaced.
                            mImageDownloadWorkerTask.cancel(true);
                        }
                        mImageDownloadWorkerTask = new ImageDownloadWorkerTask(imageList);

                        // The three null parameters are ignored by doInBackground.
                        mImageDownloadWorkerTask.executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null, null});
                    }
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }

        @Override
        protected void onFailure(SCloudError scloudError, ArrayList<String> bundleArgs) {

            MyLog.e(TAG, "Failed to get the imageinfo list:" + bundleArgs.toString());

            if (mIsCancel) {
                return;
            }

            AlertDialogFragment.getInstance(scloudError, bundleArgs)
                    .show(mFragmentManager, TAG);

            // ロード
            mLoaderManager.restartLoader(LOADER_ID, null, mImgLoaderCallbacks);
        }
    };

}
