/*
 * Drives the scan-trace list: fetches the document list through the cloud SDK, stores it locally,
 * then restarts a ScanTraceAsyncTaskLoader whose result is passed to Callbacks. load first makes
 * sure EntityManager.servicesList is filled and goes on to the document fetch whether that step
 * succeeds or fails. On success the list is saved in a background task whose completion restarts
 * the loader; on failure an alert is shown and the loader restarts with what is already stored.
 * mIsCancel, set by destroy, makes late SDK callbacks return early, and remove deletes one
 * document while blocking until the SDK answers.
 */
package com.belnonex.pfu.scloud;

import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.AsyncTask;
import android.os.Bundle;

import com.belnonex.pfu.scloud.drawer.DrawerPutCountTask;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class ScanTracePresenter extends ScanPresenter {

    private static final String TAG = "ScanTracePresenter";

    private static final int LOADER_ID = 0;

    /**
     * Set by destroy; the SDK callbacks check it first so nothing is saved, shown or reloaded
     * afterwards.
     */
    private boolean mIsCancel = false;
    /**
     * Outcome and completion flag of the latest remove call, written by the SDK callbacks and read
     * by the waiting thread.
     */
    private boolean mIsDeleteDocument;
    private boolean mIsSdkCallback;

    /**
     * setData receives every finished load, which may be a null list; resetData runs when the
     * loader is reset.
     */
    interface Callbacks {
        void setData(ArrayList<MyDocumentInfo> myDocumentInfoList);
        void resetData();
    }

    private Callbacks mCallbacks;

    public ScanTracePresenter(Context context, LoaderManager loaderManager, FragmentManager fragmentManager,
            Callbacks callbacks) {
        super(context, loaderManager, fragmentManager);

        mCallbacks = callbacks;
    }

    @Override
    public void destroy() {
        MyLog.d(TAG, "destroy");

        mIsCancel = true;
        super.destroy();
    }

    @Override
    public void load() {
        MyLog.d(TAG, "load");
        // A cached, non-empty services list skips the extra SDK call.
        if (EntityManager.servicesList != null && EntityManager.servicesList.size() != 0) {
            loadDocumentList();
        } else {
            SCloudSdkManager.getExtServicesList(new SCloudSdkManager.GetExtServicesListCallbacks() {

                @Override
                protected void onSuccess(ArrayList<ExternalServicesInfo> servicesList) {

                    if (mIsCancel) {
                        return;
                    }

                    EntityManager.servicesList = servicesList;
                    loadDocumentList();
                }

                @Override
                protected void onFailure(SCloudError error, ArrayList<String> detailInfo) {
                    if (mIsCancel) {
                        return;
                    }

                    // The failure is only logged; the document list is still fetched and
                    // servicesList is left as it was.
                    MyLog.e(TAG, "getExtServicesList#onFailure:" + detailInfo.toString());
                    loadDocumentList();
                }
            }, 0);
        }
    }

    @Override
    public void load(boolean isEDocument) {
    }

    private void loadDocumentList() {
        String folderType = null;

        SCloudSdkManager.getDocumentList(getDocumentListCallbacks, folderType, 0, 0, 0, null, 2);
    }

    @Override
    public void reLoad() {
        MyLog.d(TAG, "reLoad");
        // restartLoader replaces any existing loader and its cached list, so the local store is
        // read again.
        mLoaderManager.restartLoader(LOADER_ID, null, mLoaderCallbacks);
    }

    private LoaderManager.LoaderCallbacks<ArrayList<MyDocumentInfo>> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<ArrayList<MyDocumentInfo>>() {

        @Override
        public Loader<ArrayList<MyDocumentInfo>> onCreateLoader(int id, Bundle args) {
            MyLog.d(TAG, "onCreateLoader");
            return new ScanTraceAsyncTaskLoader(mContext);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<MyDocumentInfo>> loader, ArrayList<MyDocumentInfo> data) {
            MyLog.d(TAG, "onLoadFinished");
            // DrawerPutCountTask runs on the thread pool, so it can proceed alongside the serial
            // save tasks.
            new DrawerPutCountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            mCallbacks.setData(data);
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<MyDocumentInfo>> loader) {
            MyLog.d(TAG, "onLoaderReset");
            new DrawerPutCountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            mCallbacks.resetData();
        }
    };

    private SCloudSdkManager.GetDocumentListCallbacks getDocumentListCallbacks = new SCloudSdkManager.GetDocumentListCallbacks() {

        @Override
        protected void onSuccess(final ArrayList<DocumentInfo> list) {

            if (mIsCancel) {
                return;
            }

            // Saves run on the serial executor, so successive saves finish in order, and
            // onPostExecute runs on the main thread only after the list is stored, so the
            // restarted loader reads the new data.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... arg) {
                    EntityManager.saveDocument(list);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    mLoaderManager.restartLoader(LOADER_ID, null, mLoaderCallbacks);
                    MyApplication.getAppContext().startService(ImageDataClearIntentService.createIntent());
                };

            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }

        @Override
        protected void onFailure(SCloudError error, ArrayList<String> detailInfo) {

            // Logged before the cancel check, so failures arriving after destroy still reach the
            // log.
            MyLog.e(TAG, "Failed to get the document list:" + detailInfo.toString());

            if (mIsCancel) {
                return;
            }

            // The dialog is skipped while a trace alert is already showing, so repeated failures
            // do not stack dialogs.
            if (!AlertDialogFragment.getInstanceForTrace(error, detailInfo).isShowAlterDialogForTrace()) {
                AlertDialogFragment.getInstanceForTrace(error, detailInfo).show(mFragmentManager);
            }

            // The loader still restarts so locally stored documents are shown despite the failed
            // fetch.
            mLoaderManager.restartLoader(LOADER_ID, null, mLoaderCallbacks);
        }
    };

    /**
     * Blocks the calling thread until the SDK reports success or failure, then returns whether the
     * local copy was removed too; with isPdfUnitID true the entry is removed by unit ID together
     * with imageID, otherwise by document ID.
     */
    public boolean remove(final String documentId, final boolean isPdfUnitID, final String imageID) {
        MyLog.d(TAG, "remove:" + documentId);
        final CountDownLatch latch = new CountDownLatch(1);

        // Reset on each call so the outcome of an earlier remove is not returned.
        mIsDeleteDocument = false;
        mIsSdkCallback = false;

        SCloudSdkManager.deleteDocument(new SCloudSdkManager.DeleteDocumentCallbacks() {

            @Override
            protected void onSuccess() {

                try {
                    if (isPdfUnitID) {
                        EntityManager.removePdfByUnitId(documentId, imageID);
                    } else {
                        EntityManager.remove(documentId);
                    }

                    mIsDeleteDocument = true;
                } finally {
                    // Counted down and set in finally so the waits below end even if the local
                    // removal throws.
                    latch.countDown();
                    mIsSdkCallback = true;
                }
            }

            @Override
            protected void onFailure(SCloudError error, ArrayList<String> detailInfo) {

                try {
                    MyLog.e(TAG, "Failed to delete the document:" + detailInfo.toString());

                    // A failed deletion shows an alert from the callback and makes the method
                    // return false.
                    AlertDialogFragment.getInstance(error, detailInfo).show(mFragmentManager, TAG);

                    mIsDeleteDocument = false;
                } finally {
                    latch.countDown();
                    mIsSdkCallback = true;
                }
            }
        }, documentId, isPdfUnitID);

        try {
            latch.await();
        } catch (InterruptedException e) {
            // An interrupt does not end the wait: the loop polls mIsSdkCallback every 100 ms,
            // ignoring further interrupts, and leaves only after a callback has set it.
            MyLog.w(TAG, "Canceled the remove of document.");

            // SDKからのCallbackが終わるまで待つ
            while (true) {
                if (mIsSdkCallback) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e2) {
                }
            }

        }

        // False when the SDK reported failure or when the local removal threw before the flag was
        // set.
        return mIsDeleteDocument;
    }
}
