/*
 * Shows a swipe-refreshable list of scanned documents and pending camera uploads, which
 * ScanTracePresenter loads into ScanTraceAdapter and which can be filtered to errors only or to
 * one document type. Tapping a row fetches that document again through the cloud SDK and compares
 * it with the listed copy; the result is a reload prompt, a status dialog, or a hand-off to the
 * host activity through Callbacks. A long press enters a multi-select action mode, and checked
 * rows are deleted on a background DocumentDeleteTask behind a progress dialog. Local broadcasts
 * for rename completion and camera upload progress update rows or trigger reloads. The floating
 * camera button stores image-processing settings in preferences and then opens the camera screen;
 * receivers registered in onViewCreated are unregistered in onDestroyView.
 */
package com.belnonex.pfu.scloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.camera.CameraActivity;
import com.belnonex.pfu.scloud.camera.CameraScanStatus;
import com.belnonex.pfu.scloud.camera.CameraUtils;
import com.belnonex.pfu.scloud.camera.UploadIntentService;
import com.belnonex.pfu.scloud.camera.UploadStatusReceiver;
import com.belnonex.pfu.scloud.drawer.DrawerPutCountTask;
import com.belnonex.pfu.scloud.drawer.NavigationDrawerActivity;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.util.FileUtils;
import com.belnonex.pfu.scloud.util.ImageCacheDisk;
import com.belnonex.pfu.scloud.util.MyAlertDialogFragment;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.MyProgressDialog;
import com.belnonex.pfu.scloud.util.ProgressDialogFragment;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements both callback interfaces, so presenter load results (setData, resetData) and adapter
 * filter completion (onCompleted) come back into this fragment.
 */
public class ScanTraceFragment extends SwipeRefreshListFragment implements ScanTracePresenter.Callbacks, ScanTraceAdapter.Callbacks {

    private static final String TAG = "ScanTraceFragment";

    /**
     * Matched in onActivityResult to pick up the new upload row that the camera screen returns.
     */
    private static final int REQUEST_CAMERA_VIEW = 10000;
    /**
     * Extra key under which the camera screen returns a serialized MyDocumentInfo for the row to
     * insert.
     */
    public static final String EXTRA_UPLOAD_DOCUMENT_INFO = "upload_document_info";

    /**
     * Argument key for the error-only flag; onCreate reads it back into mIsErrorOnly.
     */
    private static final String ARG_ERROR_FILTER = "error_filter";

    /**
     * Argument key for the initial document-type filter; onCreate reads it back into
     * mDocumentType.
     */
    private static final String ARG_DOCUMENT_TYPE = "document_type";

    /**
     * Host activity, set in onAttach and cleared in onDetach; onListItemClick checks it for null
     * before starting any fetch.
     */
    private Callbacks mCallbacks;
    private ScanTracePresenter mPresenter;
    private ScanTraceAdapter mAdapter;
    // エラーのみ表示フラグ
    private boolean mIsErrorOnly = false;
    private View mEmptyView;
    /**
     * Shown while a tapped document is being fetched; its isShowing state also stops a second tap
     * from starting a parallel fetch.
     */
    private MyProgressDialog mGetDocumentProgressDialog;
    /**
     * Static, so it is shared across fragment instances; a new delete cancels any task still held
     * here, and onDestroyView destroys and clears it.
     */
    private static DocumentDeleteTask mDocumentDeleteTask;
    /**
     * Shown or hidden according to camera support, scroll direction, action mode and onResume.
     */
    private FloatingActionButton fab;
    /**
     * When false, the next setData skips starting the upload service once and then sets the flag
     * back to true; the upload-complete broadcast clears it before its refresh.
     */
    private boolean isUploadEnabled ;

    // ドキュメント種別
    private int mDocumentType = 0;

    /**
     * 更新通知を受け取るレシーバー
     */
    private BroadcastReceiver mUpdateFileNameReceiver;

    /**
     * First visible index at the last idle scroll, compared with the next idle position to tell
     * the scroll direction.
     */
    private int lastItemPos = 0;
    /**
     * Top offset of the first visible child at the last idle scroll, used when the first visible
     * index has not changed.
     */
    private int lastVisibleItemPosTop = 0;
    /**
     * Whether the FAB is currently translated into view; scroll handling and controlFab only
     * animate when this flips.
     */
    private boolean isFabShow = true;

    /**
     * Puts the filter values into the arguments so they survive re-creation of the fragment. For
     * example, getInstance(true, 0) opens the list with errors only and document type 0.
     */
    public static ScanTraceFragment getInstance(boolean errorOnly,int detectionResult) {
        ScanTraceFragment instance = new ScanTraceFragment();

        Bundle args = new Bundle();
        args.putBoolean(ARG_ERROR_FILTER, errorOnly);
        args.putInt(ARG_DOCUMENT_TYPE, detectionResult);

        instance.setArguments(args);

        return instance;
    }

    /**
     * Sets error-only mode, recolours the list background to match, and asks the adapter to
     * re-filter. The view must already exist because getView() is used without a null check.
     */
    public void errorOnlyFilterChange(boolean errorOnly) {
        MyLog.d(TAG, "errorFilterChange:" + errorOnly);
        mIsErrorOnly = errorOnly;
        if (errorOnly) {
            getView().findViewById(R.id.scan_trace_layout).setBackgroundColor(getResources().getColor(R.color.scan_error_list_daynight_bg));
        }else{
            getView().findViewById(R.id.scan_trace_layout).setBackgroundColor(getResources().getColor(R.color.AppThemeBaseToolbar_daynight_bg));
        }
        mAdapter.errorOnlyFilter(mIsErrorOnly);
    }

    /**
     * Stores the type so that later setData and resetData calls reapply it, then filters the
     * current adapter contents right away.
     */
    public  void documentTypeChange(int detectionResult){
        MyLog.d(TAG, "documentTypeChange:" + detectionResult);
        mDocumentType = detectionResult;
        mAdapter.documentTypeFilter(detectionResult);
    }

    /**
     * Restores both filters to their defaults (false and type 0) and the normal background,
     * pushing the values to the adapter through its setters.
     */
    public void initFilter() {
        mIsErrorOnly = false;
        getView().findViewById(R.id.scan_trace_layout).setBackgroundColor(getResources().getColor(R.color.AppThemeBaseToolbar_daynight_bg));
        mAdapter.setErrorOnly(mIsErrorOnly);
        mDocumentType = 0;
        mAdapter.setDocumentType(mDocumentType);
    }

    /**
     * Turns the spinner on before loading; setData turns it off when the presenter delivers
     * results.
     */
    public void refresh() {
        MyLog.d(TAG, "refresh");
        setRefreshing(true);
        mPresenter.load();
    }

    /**
     * Takes the same steps as refresh: spinner on, then presenter.load rather than
     * presenter.reLoad.
     */
    public void reLoad() {
        MyLog.d(TAG, "reLoad");
        setRefreshing(true);
        mPresenter.load();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MyLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Arguments are read without a null check, so instances must be created through
        // getInstance.
        mIsErrorOnly = getArguments().getBoolean(ARG_ERROR_FILTER);
        mDocumentType = getArguments().getInt(ARG_DOCUMENT_TYPE);
        // Removes these two keys from the disk image cache each time the fragment is created, so
        // later lookups of those keys miss.
        ImageCacheDisk.getInstance().remove("icon-box");
        ImageCacheDisk.getInstance().remove("icon-mfcloud");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyLog.d(TAG, "onCreateView");

        // Layout creation is left entirely to SwipeRefreshListFragment.
        View vw = super.onCreateView(inflater, container, savedInstanceState);

        return vw;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        MyLog.d(TAG, "onViewCreated");

        // Sets up the list, FAB, adapter and presenter, starts the first load, and registers both
        // local receivers; onDestroyView undoes each step.
        super.onViewCreated(view, savedInstanceState);

        // スワイプリフレッシュ設定
        setSwipeRefresh();

        // 複数選択モード設定
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        // MULTIPLE_MODAL makes a long press start the action mode that MyMultiChoiceModeListener
        // handles.
        getListView().setMultiChoiceModeListener(new MyMultiChoiceModeListener());

        //カメラアップロード
        fab = (FloatingActionButton) view.findViewById(R.id.fab_camera);
        // Scroll-based hiding is attached only when a camera is supported; otherwise the FAB is
        // hidden and stays so.
        if (CameraUtils.isCameraSupported()) {
            fab.show();
            fab.setOnClickListener(new CameraBtnOnClickListener());

            getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }

                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    // Acts only when scrolling has come to rest (state 0 is idle) and a first
                    // child exists to measure.
                    if (scrollState == 0 && absListView != null && absListView.getChildAt(0) != null) {
                        int firstVisibleItemPosition = absListView.getFirstVisiblePosition();
                        int lastVisibleItemPositionTop = absListView.getChildAt(0).getTop();
                        // Hides on downward movement: either the first visible index grew, or it
                        // stayed the same while its top edge moved up. For example, a last stop at
                        // index 3 with top -10 and a new stop at index 3 with top -40 matches the
                        // second clause, so the FAB slides down by twice its height.
                        if ((isFabShow && firstVisibleItemPosition > lastItemPos)
                                || (isFabShow && firstVisibleItemPosition >= lastItemPos && lastVisibleItemPositionTop < lastVisibleItemPosTop)) {
                            fab.animate().translationY(fab.getHeight() * 2).setInterpolator(new AccelerateInterpolator(2f)).start();
                            isFabShow = false;
                        } else if ((!isFabShow && firstVisibleItemPosition < lastItemPos)
                                || (!isFabShow && firstVisibleItemPosition <= lastItemPos && lastVisibleItemPositionTop > lastVisibleItemPosTop)) {
                            // This is the mirror case, upward movement, which slides the FAB back
                            // to its resting offset of 0.
                            fab.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2f)).start();
                            isFabShow = true;
                        }

                        // Saved on every idle stop, even when the FAB does not change, so each
                        // comparison uses the previous resting position.
                        lastItemPos = firstVisibleItemPosition;
                        lastVisibleItemPosTop = lastVisibleItemPositionTop;

                    }
                }
            });
        } else {
            fab.hide();
        }

        // Kept invisible until onCompleted reports whether the adapter is empty.
        mEmptyView = view.findViewById(R.id.empty_view);
        mEmptyView.setVisibility(View.INVISIBLE);

        // The adapter starts with the current error flag; the document type is applied later in
        // setData.
        mAdapter = new ScanTraceAdapter(getActivity(), this, mIsErrorOnly);
        setListAdapter(mAdapter);

        // プログレス表示
        setListShown(false);

        // プレゼンター作成
        mPresenter = new ScanTracePresenter(getActivity(), getLoaderManager(), getActivity().getFragmentManager(), this);
        // データ読み込み開始
        mPresenter.load();

        // Progress dialog reused for every row tap; onDestroyView dismisses it.
        mGetDocumentProgressDialog = new MyProgressDialog(getActivity(),
                getActivity().getResources().getString(R.string.progress_msg));

        mUpdateFileNameReceiver = new UpdateFileNameReceiver();

        // Listens for rename completion so the list reloads with the new file names.
        IntentFilter intentFilter = new IntentFilter(UpdateFileNameReceiver.ACTION_COMPLETED_RENAME);
        // The application-context manager is the same instance used in onDestroyView, so both
        // unregister calls match these registrations.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(MyApplication.getAppContext());
        localBroadcastManager.registerReceiver(mUpdateFileNameReceiver, intentFilter);

        // Five upload actions, each handled by a separate branch in mUploadStatusReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belnonex.pfu.scloud.camera.action.upload.post.batch");
        filter.addAction("com.belnonex.pfu.scloud.camera.action.upload.post.image.progress");
        filter.addAction("com.belnonex.pfu.scloud.camera.action.upload.put.batch");
        filter.addAction("com.belnonex.pfu.scloud.camera.action.upload.complete");
        filter.addAction("com.belnonex.pfu.scloud.camera.action.upload.failed");

        localBroadcastManager.registerReceiver(mUploadStatusReceiver, filter);

        // Same background choice as errorOnlyFilterChange, applied here for the initial flag taken
        // from the arguments.
        if (mIsErrorOnly) {
            getView().findViewById(R.id.scan_trace_layout).setBackgroundColor(getResources().getColor(R.color.scan_error_list_daynight_bg));
        }else{
            getView().findViewById(R.id.scan_trace_layout).setBackgroundColor(getResources().getColor(R.color.AppThemeBaseToolbar_daynight_bg));
        }
        // Uploads start enabled, so the first setData starts the upload service.
        isUploadEnabled = true;
    }

    @Override
    public void onDestroyView() {
        MyLog.d(TAG, "onDestroyView");

        // Unregisters both receivers so no broadcast reaches a fragment whose view and adapter are
        // being torn down.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(MyApplication.getAppContext());
        localBroadcastManager.unregisterReceiver(mUpdateFileNameReceiver);
        localBroadcastManager.unregisterReceiver(mUploadStatusReceiver);

        // Detaches the adapter from the list before the adapter is destroyed below.
        setListAdapter(null);

        // destroy marks the task's view as gone and cancels it if it is still running, so its
        // completion does not touch this view.
        if (mDocumentDeleteTask != null) {
            mDocumentDeleteTask.destroy();
            mDocumentDeleteTask = null;
        }

        // プログレス非表示
        mGetDocumentProgressDialog.dismiss();

        // プレゼンター破棄処理
        mPresenter.destroy();
        // アダプター破棄処理
        mAdapter.destroy();

        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        MyLog.d(TAG, "onAttach");
        super.onAttach(activity);
        if (activity instanceof ScanTraceFragment.Callbacks) {
            mCallbacks = (ScanTraceFragment.Callbacks) activity;
        } else {
            throw new IllegalStateException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        MyLog.d(TAG, "onDetach");
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onResume() {
        // The FAB shows only when swipe refresh is enabled and a camera is supported.
        // onCreateActionMode disables swipe refresh, so a resume during action mode keeps the FAB
        // hidden.
        super.onResume();

        if (getSwipeRefreshLayout().isEnabled()) {
            if (CameraUtils.isCameraSupported()) {
                fab.show();
            } else {
                fab.hide();
            }
        } else {
            fab.hide();
        }
    }

    @Override
    public void onListItemClick(ListView parent, View view, int position, long id) {

        // Fetches the tapped document fresh from the cloud SDK before opening it, so the detail
        // screen never opens on a list entry whose state has changed on the server.
        final MyDocumentInfo item = mAdapter.getItem(position);

        // Rows already marked deleted ignore taps.
        if (item.isDeleted()) {
            return;
        }

        // The isShowing check makes taps during an ongoing fetch do nothing.
        if (mCallbacks != null && !mGetDocumentProgressDialog.isShowing()) {
            // プログレス表示
            mGetDocumentProgressDialog.show();

            MyLog.d(TAG, "onListItemClick:" + position);

            // Rows with a camera scan id are local uploads; they go straight to the host without a
            // server call.
            if (!TextUtils.isEmpty(item.getCameraScanId())) {

                // The host callback is invoked only while the fragment is resumed; the progress
                // dialog is dismissed either way.
                if (isResumed()) {
                    mCallbacks.onItemClicked(item);
                }

                mGetDocumentProgressDialog.dismiss();
                return;
            }

            // Rows for a PDF unit are fetched as a list by unit id and merged by
            // getMyDocumentInfoFromDocumentList; other rows are fetched as one document.
            if (item.isPdfUnitID()) {
                SCloudSdkManager.getDocumentListByUnitID(new SCloudSdkManager.GetDocumentListByUnitIDCallbacks() {

                    @Override
                    protected void onSuccess(ArrayList<DocumentInfo> docList) {

                        // Only a non-null result is saved; a null list still flows into the merge,
                        // which then returns null.
                        if (docList != null) {
                            // 取得したデータを保存
                            EntityManager.saveDocumentByUnitId(docList);
                        }

                        // Null when the list is null or empty; in that case only the progress
                        // dialog is dismissed.
                        MyDocumentInfo doc = getMyDocumentInfoFromDocumentList(docList);

                        if (doc != null) {
                            // Any difference in status, type, deleted flag, release date, error
                            // code or file name means the list is stale. A message is shown, the
                            // list reloads, and the detail screen does not open.
                            if ((item.getStatus() != doc.getStatus())
                                    || (item.getDocumentType() != doc.getDocumentType())
                                    || (item.isDeleted() != doc.isDeleted())
                                    || (!TextUtils.equals(item.getReleaseDate(), doc.getReleaseDate()))
                                    || (!TextUtils.equals(item.getErrorCode(), doc.getErrorCode()))
                                    || (!TextUtils.equals(item.getFileName(), doc.getFileName()))
                                    ) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                        getActivity());
                                alertDialog.setMessage(getResources().getString(R.string.scan_state_msg2));
                                alertDialog.setNegativeButton(
                                        getResources().getString(R.string.btn_ok), null);
                                alertDialog.show();

                                // リロード
                                setRefreshing(true);
                                mPresenter.reLoad();

                                // プログレス非表示
                                mGetDocumentProgressDialog.dismiss();
                                return;
                            }
                            // A false result means the update time differs from the one last
                            // recorded, or none was recorded, so the locally stored image for this
                            // document id and image id is removed before opening.
                            if (!checkUpdateTimeTxt(doc.getDocumentId(),doc.getUpdateDate())){
                                EntityManager.removeDocumentLocalImage(doc.getDocumentId(),doc.getImageID());
                            }
                            // This does not open the document for every result:
                            // onCallDetailActivity still shows a dialog for a deleted document or
                            // statuses 2 to 4.
                            onCallDetailActivity(doc);
                        }

                        // プログレス非表示
                        mGetDocumentProgressDialog.dismiss();
                    }

                    @Override
                    protected void onFailure(SCloudError error, ArrayList<String> docIDList) {

                        MyLog.e(TAG, "Failed to get document list by unit id:" + docIDList.toString());
                        // Error code 66564 treats the document as gone: a message, removal of
                        // local data and removal of the row. Error 196609 opens the listed copy.
                        // Any other error goes to AlertDialogFragment.
                        if (error.getErrCode() == 66564) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                    getActivity());
                            alertDialog.setMessage(getResources().getString(R.string.scan_state_msg1));
                            alertDialog.setNegativeButton(
                                    getResources().getString(R.string.btn_ok), null);
                            alertDialog.show();
                            // 取得失敗
                            EntityManager.removePdfByUnitId(item.getDocumentId(), item.getImageID());

                            // removeData also restarts the drawer count task and updates the empty
                            // view.
                            removeData(item);
                        } else if (error.getErrCode() == 196609) {
                            // Opens the already listed copy, still subject to the deleted and
                            // status checks in onCallDetailActivity.
                            onCallDetailActivity(item);

                        } else {
                            AlertDialogFragment.getInstance(error, docIDList)
                                    .show(getFragmentManager(), TAG);
                        }

                        // プログレス非表示
                        mGetDocumentProgressDialog.dismiss();

                    }
                }, item.getDocumentId(), 0, 0, 0, null, 2);
            } else {
                // Single-document path; the fetched DocumentInfo is saved and compared directly,
                // with no merge step.
                SCloudSdkManager.getDocument(new SCloudSdkManager.GetDocumentCallbacks() {

                    @Override
                    protected void onSuccess(DocumentInfo doc) {

                        // 取得したデータを保存
                        EntityManager.saveDocument(doc);

                        // Uses the same staleness test as the unit-id path: any changed field
                        // triggers a reload instead of opening.
                        if ((item.getStatus() != doc.getStatus())
                                || (item.getDocumentType() != doc.getDocumentType())
                                || (item.isDeleted() != doc.isDeleted())
                                || (!TextUtils.equals(item.getReleaseDate(), doc.getReleaseDate()))
                                || (!TextUtils.equals(item.getErrorCode(), doc.getErrorCode()))
                                || (!TextUtils.equals(item.getFileName(), doc.getFileName()))
                                ) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                    getActivity());
                            alertDialog.setMessage(getResources().getString(R.string.scan_state_msg2));
                            alertDialog.setNegativeButton(
                                    getResources().getString(R.string.btn_ok), null);
                            alertDialog.show();

                            // リロード
                            setRefreshing(true);
                            mPresenter.reLoad();

                            // プログレス非表示
                            mGetDocumentProgressDialog.dismiss();
                            return;
                        }
                        // Same update-time check as the unit-id path, keyed by the fetched
                        // document id.
                        if (!checkUpdateTimeTxt(doc.getDocumentId(),doc.getUpdateDate())){
                            EntityManager.removeDocumentLocalImage(doc.getDocumentId(),doc.getImageID());
                        }
                        // Copies the fetched DocumentInfo into a MyDocumentInfo field by field.
                        // The unit flag is fixed to false because only non-unit rows take this
                        // path.
                        MyDocumentInfo myDocumentInfo = new MyDocumentInfo(doc.getDocumentId(),
                                doc.getDocumentType(),
                                doc.getTitle(),
                                doc.getTitleCandidate1(),
                                doc.getTitleCandidate2(),
                                doc.getTitleCandidate3(),
                                doc.getExtractedDate(),
                                doc.getReleaseExternalService(),
                                doc.getDisplayServiceName(),
                                doc.getReleaseDate(),
                                doc.getScanDate(),
                                doc.getImageCount(),
                                doc.getStatus(),
                                doc.getErrorCode(),
                                doc.isDeleted(),
                                doc.getMessage(),
                                doc.getImageID(),
                                doc.getFileName(),
                                doc.isEDocumentMode(),
                                doc.getFileSize(),
                                false,// pdf Unit ID 含むフラグ
                                doc.getSearchableMode(),
                                doc.getPdfFileID(),
                                doc.isCameraMode(),
                                doc.getProcessedPageCount(),
                                doc.getProfileID(),
                                doc.getScannerType(),
                                doc.getUpdateDate()
                        );
                        onCallDetailActivity(myDocumentInfo);

                        // プログレス非表示
                        mGetDocumentProgressDialog.dismiss();
                    }

                    @Override
                    protected void onFailure(SCloudError error, ArrayList<String> docIDList) {

                        MyLog.e(TAG, "Failed to get document:" + docIDList.toString());

                        // Error code 66564 removes the document by id alone and drops its row; the
                        // other branches match the unit-id failure handling.
                        if (error.getErrCode() == 66564) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                    getActivity());
                            alertDialog.setMessage(getResources().getString(R.string.scan_state_msg1));
                            alertDialog.setNegativeButton(
                                    getResources().getString(R.string.btn_ok), null);
                            alertDialog.show();

                            // 取得失敗
                            EntityManager.remove(item.getDocumentId());

                            // Drops the row, restarts the drawer count task and updates the empty
                            // view.
                            removeData(item);
                        } else if (error.getErrCode() == 196609) {
                            onCallDetailActivity(item);

                        } else {
                            AlertDialogFragment.getInstance(error, docIDList)
                                    .show(getFragmentManager(), TAG);
                        }

                        // プログレス非表示
                        mGetDocumentProgressDialog.dismiss();
                    }
                }, item.getDocumentId());
            }
        }
    }
    /**
     * Merges the per-page entries of a PDF unit into one list row. Entries with an image count of
     * 0 go to documents; the rest go to images, and their counts are summed into maxDisplayPage.
     * When any images exist, the row is built from them: the id is the first entry's pdf unit id;
     * type, title, scan date, image id, file name and e-document flag come from the last entry;
     * most other fields come from the first entry. For example, counts 0, 3 and 2 give two image
     * entries and a page count of 5, and the count-0 entry is ignored.
     */
    static MyDocumentInfo getMyDocumentInfoFromDocumentList(ArrayList<DocumentInfo> orgDocList) {
        ArrayList<DocumentInfo> documents = new ArrayList<>();
        ArrayList<DocumentInfo> images = new ArrayList<>();

        int maxDisplayPage = 0;

        // A null or empty input returns null, which callers treat as nothing to open.
        if (!(orgDocList != null && orgDocList.size() > 0)) {
            return null;
        }

        // 分類
        for (DocumentInfo tmpDoc : orgDocList) {
            // Every entry goes into exactly one of the two lists, so a non-empty input makes at
            // least one list non-empty.
            if (tmpDoc.getImageCount() == 0) {
                documents.add(tmpDoc);
                continue;
            }
            images.add(tmpDoc);
            maxDisplayPage = maxDisplayPage + tmpDoc.getImageCount();
        }

        if (images.size() > 0) {

            // Uses the pdf unit id rather than the document id, so the merged row carries the
            // unit's identifier.
            String documentID = images.get(0).getPdfUnitID();
            int documentType = images.get(images.size() - 1).getDocumentType();
            String title = images.get(images.size() - 1).getTitle();
            String title_candidate1 = images.get(0).getTitleCandidate1();
            String title_candidate2 = images.get(0).getTitleCandidate2();
            String title_candidate3 = images.get(0).getTitleCandidate3();
            String extractedDate = images.get(0).getExtractedDate();
            String releaseExternalService = images.get(0).getReleaseExternalService();
            String displayServiceName = images.get(0).getDisplayServiceName();
            String releaseDate = images.get(0).getReleaseDate();
            String scanDate = images.get(images.size() - 1).getScanDate();
            int status = images.get(0).getStatus();
            String errorCode = images.get(0).getErrorCode();
            boolean isDeleted = images.get(0).isDeleted();
            String message = images.get(0).getMessage();
            String imageID = images.get(images.size() - 1).getImageID();
            String fileName = images.get(images.size() - 1).getFileName();
            boolean isEDocumentMode = images.get(images.size() - 1).isEDocumentMode();
            int fileSize = images.get(0).getFileSize();
            int searchableMode = images.get(0).getSearchableMode();
            String pdfFileID = images.get(0).getPdfFileID();
            boolean cameraMode = images.get(0).isCameraMode();
            int processedPageCount = images.get(0).getProcessedPageCount();
            String profileID = images.get(0).getProfileID();
            String scannerType = images.get(0).getScannerType();
            String updateDate = images.get(0).getUpdateDate();

            // Keeps the lexicographically smallest update string across all image entries. For
            // example, "b", "a" and "c" give "a".
            for (DocumentInfo item : images) {
                if(updateDate.compareTo(item.getUpdateDate())>0){
                    updateDate = item.getUpdateDate();
                }
            }


            // The unit flag is passed as true, and the image count is the summed page total.
            return new MyDocumentInfo(documentID, documentType, title, title_candidate1, title_candidate2, title_candidate3, extractedDate,
                    releaseExternalService, displayServiceName, releaseDate, scanDate, maxDisplayPage, status, errorCode, isDeleted,
                    message, imageID, fileName, isEDocumentMode, fileSize, true, searchableMode,pdfFileID, cameraMode, processedPageCount, profileID, scannerType, updateDate);

        } else if (documents.size() > 0) {

            // This branch runs only when no entry has images; maxDisplayPage stays 0 because each
            // entry here has an image count of 0.
            String documentID = documents.get(0).getPdfUnitID();
            int documentType = documents.get(documents.size() - 1).getDocumentType();
            String title = documents.get(documents.size() - 1).getTitle();
            String title_candidate1 = documents.get(0).getTitleCandidate1();
            String title_candidate2 = documents.get(0).getTitleCandidate2();
            String title_candidate3 = documents.get(0).getTitleCandidate3();
            String extractedDate = documents.get(0).getExtractedDate();
            String releaseExternalService = documents.get(0).getReleaseExternalService();
            String displayServiceName = documents.get(0).getDisplayServiceName();
            String releaseDate = documents.get(0).getReleaseDate();
            String scanDate = documents.get(documents.size() - 1).getScanDate();
            int status = documents.get(0).getStatus();
            String errorCode = documents.get(0).getErrorCode();
            boolean isDeleted = documents.get(0).isDeleted();
            String message = documents.get(0).getMessage();
            String imageID = documents.get(documents.size() - 1).getImageID();
            String fileName = documents.get(documents.size() - 1).getFileName();
            boolean isEDocumentMode = documents.get(documents.size() - 1).isEDocumentMode();
            int fileSize = documents.get(0).getFileSize();
            int searchableMode = documents.get(0).getSearchableMode();
            String pdfFileID = documents.get(0).getPdfFileID();
            boolean cameraMode = documents.get(0).isCameraMode();
            int processedPageCount = documents.get(0).getProcessedPageCount();
            String profileID = documents.get(0).getProfileID();
            String scannerType = documents.get(0).getScannerType();
            String updateDate = documents.get(0).getUpdateDate();

            // Applies the same smallest-string rule as above, across the entries with no images.
            for (DocumentInfo item : documents) {
                if(updateDate.compareTo(item.getUpdateDate())>0){
                    updateDate = item.getUpdateDate();
                }
            }

            return new MyDocumentInfo(documentID, documentType, title, title_candidate1, title_candidate2, title_candidate3, extractedDate,
                    releaseExternalService, displayServiceName, releaseDate, scanDate, maxDisplayPage, status, errorCode, isDeleted,
                    message, imageID, fileName, isEDocumentMode, fileSize, true, searchableMode,pdfFileID, cameraMode, processedPageCount, profileID, scannerType, updateDate);
        }

        return null;


    }

    /**
     * Decides whether a fetched document may open. A deleted document shows one message, statuses
     * 2, 3 or 4 show another, and anything else goes to the host only if the fragment is resumed.
     * For example, status 3 shows the dialog and opens nothing.
     */
    private void onCallDetailActivity(MyDocumentInfo doc) {
        if (doc.isDeleted()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setMessage(getResources().getString(R.string.scan_state_msg3));
            alertDialog.setNegativeButton(getResources().getString(R.string.btn_ok), null);
            alertDialog.show();
        } else if (doc.getStatus() == 2 ||
                doc.getStatus() == 3 ||
                doc.getStatus() == 4) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setMessage(getResources().getString(R.string.scan_state_msg4));
            alertDialog.setNegativeButton(getResources().getString(R.string.btn_ok), null);
            alertDialog.show();
        } else {
            if (isResumed()) {
                mCallbacks.onItemClicked(doc);
            }
        }

    }

    private void setSwipeRefresh() {
        // These four colours cycle in the pull-to-refresh indicator.
        setColorSchemeResources(R.color.refresh_indicator_color_1, R.color.refresh_indicator_color_2,
                R.color.refresh_indicator_color_3, R.color.refresh_indicator_color_4);

        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The swipe gesture hides the empty view and loads; the layout itself shows the
                // spinner during the pull.
                mEmptyView.setVisibility(View.INVISIBLE);
                mPresenter.load();
            }
        });
    }

    @Override
    public void setData(ArrayList<MyDocumentInfo> docList) {
        MyLog.d(TAG, "setData");
        // リストにデータ格納
        mAdapter.setData(docList);
        // The type filter is reapplied after each load because setData replaces the adapter
        // contents.
        mAdapter.documentTypeFilter(mDocumentType);

        // プログレス非表示
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }

        // スワイプリフレッシュ非表示
        setRefreshing(false);
        // Runs after every load. The skip lasts one load only: for example, the upload-complete
        // broadcast sets the flag to false, its refresh arrives here and sets it back to true
        // without starting the service, and the next load starts it again.
        if (isUploadEnabled) {
            Intent intent = UploadIntentService.createIntent();
            MyApplication.getAppContext().startService(intent);
        }else {
            isUploadEnabled = true;
        }
    }

    @Override
    public void resetData() {
        MyLog.d(TAG, "resetData");
        // リセット
        mAdapter.setData(null);
        mAdapter.documentTypeFilter(mDocumentType);

        // 空ビュー表示切替
        onCompleted();
    }

    /**
     * Removes one row. The drawer count task runs on the thread pool, so it runs in parallel with
     * other AsyncTasks instead of queuing on the serial executor.
     */
    public void removeData(MyDocumentInfo removeInfo) {
        DrawerPutCountTask mDrawerPutCountTask = new DrawerPutCountTask();
        mDrawerPutCountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        mAdapter.remove(removeInfo);
        // 空ビュー表示切替
        onCompleted();
    }

    /**
     * Batch variant that starts a single count task for the whole list before removing each row.
     */
    public void removeData(ArrayList<MyDocumentInfo> removeInfos) {
        DrawerPutCountTask mDrawerPutCountTask = new DrawerPutCountTask();
        mDrawerPutCountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        for (MyDocumentInfo removeInfo : removeInfos) {
            mAdapter.remove(removeInfo);
        }
        // 空ビュー表示切替
        onCompleted();
    }

    @Override
    public void onCompleted() {
        MyLog.d(TAG, "onFilterCompleted");
        if (mAdapter.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // カメラ画面から戻ったらアップロード項目を追加
        if (requestCode == REQUEST_CAMERA_VIEW && resultCode == Activity.RESULT_OK) {
            MyDocumentInfo uploadInfo = (MyDocumentInfo) data.getSerializableExtra(EXTRA_UPLOAD_DOCUMENT_INFO);
            // Guarded because mAdapter is assigned only in onViewCreated.
            if (mAdapter != null) {
                mAdapter.insertUploadItem(uploadInfo);
            }
        }
    }

    /**
     * Contract the host activity must implement; onAttach enforces it.
     */
    interface Callbacks {
        void onItemClicked(MyDocumentInfo doc);
    }

    /**
     * While the action mode is active, swipe refresh is disabled and the toolbar and FAB are
     * hidden; onDestroyActionMode restores all three.
     */
    private class MyMultiChoiceModeListener implements AbsListView.MultiChoiceModeListener {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MyLog.d(TAG, "onCreateActionMode");
            // クエリが発効中の場合は処理しない
            if (isRefreshing()) {
                // Returning false refuses to start the action mode while a load is showing its
                // spinner, so selection never overlaps a refresh.
                return false;
            }

            // スワイプリフレッシュ無効
            getSwipeRefreshLayout().setEnabled(false);

            // メニュー設定
            mode.getMenuInflater().inflate(R.menu.scan_trace, menu);
            // 選択数設定
            mode.setTitle(String.valueOf(mAdapter.getCheckedCount()));
            // アクションモード設定
            NavigationDrawerActivity activity = (NavigationDrawerActivity) getActivity();
            // The host is cast to NavigationDrawerActivity without a check, so this mode works
            // only under that activity.
            activity.setActionMode(mode);
            // ツールバー無効
            activity.getToolbar().setVisibility(View.INVISIBLE);
            // FAB無効
            fab.hide();

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            MyLog.d(TAG, "onPrepareActionMode");
            // Returning false tells the framework the menu needs no update.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            // Delete asks for confirmation first; every menu item reports itself as handled.
            switch (item.getItemId()) {
                case R.id.action_delete:
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getResources().getString(R.string.text_scan_delete_msg_title))
                            .setMessage(getResources().getString(R.string.text_scan_delete_msg))
                            .setPositiveButton(R.string.button_delete,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // タスクが残っていればキャンセル
                                            if (mDocumentDeleteTask != null) {
                                                // A task left from an earlier delete is cancelled
                                                // before the static field is replaced.
                                                mDocumentDeleteTask.cancel(true);
                                            }
                                            // タスク作成
                                            mDocumentDeleteTask = new DocumentDeleteTask(mode);
                                            // The task receives the action mode so it can finish
                                            // the mode after removing the rows; the three nulls
                                            // fill the Void varargs.
                                            mDocumentDeleteTask.executeOnExecutor(
                                                    AsyncTask.THREAD_POOL_EXECUTOR, null, null,
                                                    null);
                                        }
                                    })
                            .setNegativeButton(R.string.button_cancel, null)
                            .show();

                    return true;
            }

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            MyLog.d(TAG, "onDestroyActionMode");

            // Clears the adapter's saved selection so the checkmarks and count start fresh next
            // time.
            mAdapter.clearSelection();

            // スワイプリフレッシュ有効
            getSwipeRefreshLayout().setEnabled(true);
            // ツールバー有効
            ((NavigationDrawerActivity) getActivity()).getToolbar().setVisibility(View.VISIBLE);

            // After showing the FAB, controlFab slides it back if scrolling had moved it away and
            // resets the scroll tracking.
            if (CameraUtils.isCameraSupported()) {
                // FAB有効
                fab.show();

                controlFab();
            }
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                                              boolean checked) {
            MyLog.d(TAG, "onItemCheckedStateChanged:position=" + position);

            // Finds the row among the list's child views by subtracting the first visible
            // position. For example, position 12 with first visible position 10 is child 2.
            ImageView checkmarkImage = (ImageView) getListView().getChildAt(
                    position - getListView().getFirstVisiblePosition()).findViewById(
                    R.id.image_scan_trace_checkmark);

            if (checked) {
                // The selection is kept in the adapter, which supplies getCheckedCount for the
                // title and getCheckedPositions for the delete task.
                mAdapter.saveSelection(position, checked);
                checkmarkImage.setVisibility(View.VISIBLE);
            } else {
                mAdapter.removeSelection(position);
                checkmarkImage.setVisibility(View.INVISIBLE);
            }

            // 選択数設定
            mode.setTitle(String.valueOf(mAdapter.getCheckedCount()));
        }
    }

    /**
     * Deletes the checked rows one at a time in the background and publishes a running count. The
     * loop stops at the first row that cannot be deleted, on cancellation, or when a camera scan
     * lock fails. Back on the UI thread, it removes the deleted rows and finishes the action mode.
     */
    private class DocumentDeleteTask extends AsyncTask<Void, Integer, Void> {

        private final ArrayList<MyDocumentInfo> mRemoveDocuments = new ArrayList<>();
        /**
         * Captured once at construction from the adapter's checked positions and used as the
         * progress dialog maximum.
         */
        private final int mMaxCount = mAdapter.getCheckedPositions().length;

        private MyProgressDialog mDeleteProgressDialog;
        /**
         * True from onPreExecute until onPostExecute or onCancelled runs.
         */
        private boolean mIsProcessing;

        private ActionMode mActionMode;
        /**
         * Set by destroy so that updateListView leaves the adapter and action mode alone.
         */
        private boolean mIsDestoyView;

        /**
         * Set when an uploaded camera scan was removed, which makes updateListView refresh the
         * list afterwards.
         */
        private boolean isTaskFinishedRefresh;

        public DocumentDeleteTask(ActionMode actionMode) {
            super();
            mActionMode = actionMode;
            mIsDestoyView = false;
        }

        @Override
        protected void onPreExecute() {
            mIsProcessing = true;

            // ダイアログ表示
            showDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            isTaskFinishedRefresh = false;
            boolean isDeleted;

            // Progress is 1-based. For example, three checked rows that all delete publish 1, 2
            // and 3, so the dialog reads 3 / 3.
            int progress = 1;
            for (Object obj : mAdapter.getCheckedPositions()) {
                MyLog.d(TAG, "checkedPositions:position=" + obj);
                // The positions arrive as Objects and are converted to int through their string
                // form.
                MyDocumentInfo data = mAdapter.getItem(Integer.parseInt(String.valueOf(obj)));

                // Server documents are removed through the presenter; camera-scan rows are handled
                // locally according to their upload status.
                if (TextUtils.isEmpty(data.getCameraScanId())) {
                    isDeleted = mPresenter.remove(data.getDocumentId(), data.isPdfUnitID(),
                            data.getImageID());
                } else {
                    isDeleted = false;

                    // A row that is still uploading is skipped: a message is posted to the main
                    // thread, the row is not collected, and no progress is published.
                    if (data.getStatus() == CameraScanStatus.UPLOAD_PROCESSING.getStatus()) {
                        Handler handler = (new Handler(Looper.getMainLooper()));
                        handler.post(new Runnable() {
                            public void run() {
                                // Above API level R a dialog fragment carries the message; on
                                // older levels a long toast does.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                                    MyAlertDialogFragment alertDialogFragment = MyAlertDialogFragment.getInstance(null, MyApplication.getAppContext().getResources().getString(R.string.send_delete_error_message),
                                            1, MyApplication.getAppContext().getResources().getString(R.string.btn_okey), null);
                                    alertDialogFragment.OnDialogButtonOKClick(new MyAlertDialogFragment.OnDialogOKClickListener() {
                                        @Override
                                        public void onOkClicked() {
                                        }
                                    });
                                    alertDialogFragment.show(ScanTraceFragment.this.getFragmentManager(), "alert_dialog");
                                    return;
                                }
                                Toast.makeText(MyApplication.getAppContext(), R.string.send_delete_error_message, Toast.LENGTH_LONG).show();
                            }
                        });
                        // アップロード中の項目は削除せず次へ
                        continue;
                    } else if (data.getStatus() == CameraScanStatus.UPLOAD_DONE.getStatus()) {
                        // For an uploaded camera scan, the local record is removed and a list
                        // refresh is requested after the task ends.
                        String uuid = data.getCameraScanId();
                        EntityManager.removeCameraScan(uuid);
                        isTaskFinishedRefresh = true;
                        isDeleted = true;
                    } else {
                        // Any other camera scan must be locked first. A failed lock posts the
                        // message and ends the whole task, so later rows are left alone, while
                        // rows already collected are still removed in onPostExecute.
                        if (!FileUtils.lock(data.getCameraScanId())) {
                            Handler handler = (new Handler(Looper.getMainLooper()));
                            handler.post(new Runnable() {
                                public void run() {
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                                        MyAlertDialogFragment alertDialogFragment = MyAlertDialogFragment.getInstance(null, MyApplication.getAppContext().getResources().getString(R.string.send_delete_error_message),
                                                1, MyApplication.getAppContext().getResources().getString(R.string.btn_okey), null);
                                        alertDialogFragment.OnDialogButtonOKClick(new MyAlertDialogFragment.OnDialogOKClickListener() {
                                            @Override
                                            public void onOkClicked() {
                                            }
                                        });
                                        alertDialogFragment.show(ScanTraceFragment.this.getFragmentManager(), "alert_dialog");
                                        return;
                                    }
                                    Toast.makeText(MyApplication.getAppContext(), R.string.send_delete_error_message, Toast.LENGTH_LONG).show();
                                }
                            });
                            return null;
                        }
                        String uuid = data.getCameraScanId();
                        EntityManager.removeCameraScan(uuid);
                        isDeleted = true;
                    }
                }

                // A false result from presenter.remove stops the loop, so the remaining checked
                // rows stay.
                if (!isDeleted) {
                    break;
                }

                mRemoveDocuments.add(data);

                // Cancellation is checked after the row is collected, so the current row still
                // counts as removed.
                if (isCancelled()) {
                    break;
                }

                publishProgress(progress);

                progress++;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // ダイアログ更新
            if (mDeleteProgressDialog != null) {
                // The null check matters because destroy may already have dismissed and cleared
                // the dialog.
                mDeleteProgressDialog.setProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // Normal completion and cancellation take the same path: update the list, then clear
            // the processing flag.
            updateListView();
            mIsProcessing = false;
        }

        @Override
        protected void onCancelled() {
            updateListView();
            mIsProcessing = false;
        }

        /**
         * Cancels only a running task, but always dismisses the dialog.
         */
        public void destroy() {
            if (isProcessing()) {
                mIsDestoyView = true;
                cancel(true);
            }
            dismissDialog();
        }

        private boolean isProcessing() {
            // Yields false once the task is cancelled and otherwise mirrors mIsProcessing. For
            // example, running and cancelled gives false, and running and not cancelled gives
            // true.
            return mIsProcessing && isCancelled() ? false : mIsProcessing;
        }

        /**
         * This runs for both normal completion and cancellation. If the view is gone, only the
         * dialog is dismissed.
         */
        private void updateListView() {
            // リスト更新
            if (!mIsDestoyView) {
                // removeData also restarts the drawer count task and updates the empty view;
                // finishing the mode triggers onDestroyActionMode.
                removeData(mRemoveDocuments);
                mActionMode.finish();
            }

            // ダイアログ非表示
            dismissDialog();

            // Refreshes only when an uploaded camera scan was removed and the view still exists.
            if (isTaskFinishedRefresh && !mIsDestoyView) {
                refresh();
            }
        }

        private void showDialog() {
            // Builds a determinate horizontal dialog whose maximum is the checked count; its
            // cancel button stops the task.
            mDeleteProgressDialog = new MyProgressDialog(getActivity(), getActivity().getResources()
                    .getString(R.string.progress_msg));
            mDeleteProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDeleteProgressDialog.setIndeterminate(false);
            // Shows current progress over the maximum. For example, "2 / 5".
            mDeleteProgressDialog.setProgressNumberFormat("%1$s / %2$s");
            mDeleteProgressDialog.setMax(mMaxCount);
            mDeleteProgressDialog.setProgress(0);
            mDeleteProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity()
                            .getResources().getString(R.string.button_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling with interruption leads to onCancelled, which still
                            // removes the rows deleted so far.
                            DocumentDeleteTask.this.cancel(true);
                        }
                    });
            mDeleteProgressDialog.show();
        }

        private void dismissDialog() {
            // ダイアログ非表示
            if (mDeleteProgressDialog != null) {
                mDeleteProgressDialog.dismiss();
                mDeleteProgressDialog = null;
            }
        }
    }

    //ファイル名更新の通知を受けてリストを再読み込みする
    protected class UpdateFileNameReceiver extends BroadcastReceiver {
        /**
         * The same action string is used in the filter registered in onViewCreated.
         */
        protected static final String ACTION_COMPLETED_RENAME = "action_complete_rename";

        @Override
        public void onReceive(Context context, Intent intent) {
            MyLog.d(TAG, "onReceive:" + intent.getAction());
            // Reloads only when the presenter exists, showing the spinner first so setData can
            // turn it off.
            if (intent.getAction().equals(ACTION_COMPLETED_RENAME)) {
                //スピナーを表示して再読み込み
                if (mPresenter != null) {
                    setRefreshing(true);
                    mPresenter.reLoad();
                }
            }
        }
    }

    /**
     * Shows progress, clears temporary camera scans, and fetches image-processing settings. On
     * success it stores the file type, colour mode and e-document flag in preferences. On either
     * outcome it dismisses progress and opens the camera for a result.
     */
    private class CameraBtnOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showProgress();

            // Temporary camera scan data is cleared before each new camera session.
            EntityManager.removeCameraScanTemp(true);

            SCloudSdkManager.getImageProcSetting(new SCloudSdkManager.GetImageProcSettingCallbacks() {

                @Override
                protected void onSuccess(HashMap<String, ProcessingSettingInfo> processingSettingInfoHashMap, boolean isUnclassified, int targetPage, int maxPage, boolean useColor, String scanType, int scanResolution, int scanSize, boolean isUseDuplex, boolean isUseImageRotate, int quality) {

                    SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences(
                            "pref_name_camera", Context.MODE_PRIVATE);

                    String fileType;
                    int colorMode;
                    boolean eDocumentMode;

                    // The server's unclassified flag wins. Otherwise the stored type is used,
                    // defaulting to "document", and a stored "unclassified" maps back to
                    // "document". For example, a false server flag with a stored "unclassified"
                    // gives "document".
                    if (isUnclassified) {
                        fileType = "unclassified";
                    } else {
                        fileType = prefs.getString("file_type", "document");
                        if ("unclassified".equals(fileType)) {
                            fileType = "document";
                        }
                    }

                    // The settings map is expected to contain an entry for the chosen file type,
                    // as the result of get is used directly.
                    colorMode = processingSettingInfoHashMap.get(fileType).getColorMode();
                    eDocumentMode = processingSettingInfoHashMap.get(fileType).isEDocumentMode();

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("file_type", fileType);
                    editor.putInt("color_mode", colorMode);
                    editor.putBoolean("e_document_mode", eDocumentMode);
                    // apply writes in the background, and the camera screen is started right
                    // after.
                    editor.apply();

                    dismissProgress();

                    startActivityForResult(CameraActivity.createIntent(), REQUEST_CAMERA_VIEW);

                }

                @Override
                protected void onFailure(SCloudError error, ArrayList<String> callBackParam) {

                    dismissProgress();

                    // On failure the camera still opens, using whatever the preferences already
                    // hold.
                    startActivityForResult(CameraActivity.createIntent(), REQUEST_CAMERA_VIEW);

                }
            });
        }
    }

    /**
     * Created as a field initialiser so it already exists when onViewCreated registers it; each
     * upload action has its own branch.
     */
    private UploadStatusReceiver mUploadStatusReceiver = new UploadStatusReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.belnonex.pfu.scloud.camera.action.upload.post.batch")) {
                String uuid = intent.getStringExtra("com.belnonex.pfu.scloud.camera.extra.data.camera.scan.id");

                if (mAdapter != null) {
                    // A batch post marks the row as uploading.
                    mAdapter.updateUploadStatus(uuid, CameraScanStatus.UPLOAD_PROCESSING);
                }

            } else if (intent.getAction().equals("com.belnonex.pfu.scloud.camera.action.upload.post.image.progress")) {
                String uuid = intent.getStringExtra("com.belnonex.pfu.scloud.camera.extra.data.camera.scan.id");
                // A missing progress extra counts as 0.
                int progress = intent.getIntExtra("com.belnonex.pfu.scloud.camera.extra.data.upload.progress", 0);

                if (mAdapter != null) {
                    mAdapter.updateUploadProgress(uuid, progress);
                }

            } else if (intent.getAction().equals("com.belnonex.pfu.scloud.camera.action.upload.put.batch")) {
                String uuid = intent.getStringExtra("com.belnonex.pfu.scloud.camera.extra.data.camera.scan.id");

                if (mAdapter != null) {
                    // Passes true only when there is no FAB or the FAB is visible, and false
                    // otherwise, for example during action mode.
                    if (fab == null || fab.getVisibility() == View.VISIBLE) {
                        mAdapter.removeUploadItem(uuid, true);
                    }else {
                        mAdapter.removeUploadItem(uuid,false);
                    }
                }
            } else if (intent.getAction().equals("com.belnonex.pfu.scloud.camera.action.upload.complete")) {
                //アップロード完了時にリストを再読み込みする
                if (fab == null || (fab != null && fab.getVisibility() == View.VISIBLE)) {
                    isUploadEnabled = false;
                    refresh();
                }
            } else if (intent.getAction().equals("com.belnonex.pfu.scloud.camera.action.upload.failed")) {
                String uuid = intent.getStringExtra("com.belnonex.pfu.scloud.camera.extra.data.camera.scan.id");

                if (mAdapter != null) {
                    // A failed upload puts the row back into the waiting state.
                    mAdapter.updateUploadStatus(uuid, CameraScanStatus.UPLOAD_WAIT);
                }
            }

            // The base receiver's handling still runs after the branch for the action.
            super.onReceive(context, intent);
        }
    };

    /**
     * Tag under which showProgress adds the dialog fragment and dismissProgress finds it.
     */
    private static final String PROGRESS_TAG = "ProgressTag";

    private void showProgress() {
        // Does nothing when the fragment is not added. commitAllowingStateLoss avoids an exception
        // after state is saved, and executePendingTransactions shows the dialog at once.
        if (!isAdded()) {
            return;
        }

        FragmentManager fm = getFragmentManager();
        if (null == fm) {
            return;
        }

        ProgressDialogFragment dialogFragment = ProgressDialogFragment.getInstance();
        fm.beginTransaction().add(dialogFragment, PROGRESS_TAG).
                commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    private void dismissProgress() {
        // Does nothing when the fragment is not added or no dialog with the tag is found.
        if (!isAdded()) {
            return;
        }

        FragmentManager fm = getFragmentManager();
        if (null == fm) {
            return;
        }
        ProgressDialogFragment dialogFragment = (ProgressDialogFragment)
                fm.findFragmentByTag(PROGRESS_TAG);
        if (null != dialogFragment) {
            fm.beginTransaction().remove(dialogFragment).commitAllowingStateLoss();
        }
    }

    public void controlFab(){
        // Acts only when the FAB is hidden; the tracking reset makes the next idle scroll compare
        // against the top of the list.
        if (CameraUtils.isCameraSupported() && !isFabShow){
            fab.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2f)).start();
            isFabShow = true;
            lastItemPos = 0 ;
            lastVisibleItemPosTop = 0;
        }
    }

    /**
     * Keeps one file per document id, named "<id>_updatetime.txt", whose first line is the last
     * seen update time. Returns true only when the file existed and that line equals updateDate;
     * otherwise it writes updateDate and returns false, and an IOException also yields false. For
     * example, "x" first returns false, "x" again returns true, and "y" then rewrites the file and
     * returns false.
     */
    public boolean checkUpdateTimeTxt(String documentId, String updateDate) {
        try {
            File file = new File(FileUtils.getUpdateTimeTxtDir().getAbsolutePath() + File.separator + documentId + "_updatetime.txt");
            if (!file.exists()) {
                file.createNewFile();
                FileWriter fw = new FileWriter(file);
                BufferedWriter bw = new BufferedWriter(fw);
                bw.write(updateDate);
                bw.flush();
                bw.close();
            } else {
                FileReader fr = new FileReader(file);
                BufferedReader br = new BufferedReader(fr);
                String line = br.readLine();
                br.close();
                // TextUtils.equals treats two nulls as equal, so an empty file matches a null
                // updateDate.
                if (TextUtils.equals(line, updateDate)) {
                    return true;
                } else {
                    FileWriter fw = new FileWriter(file);
                    BufferedWriter bw = new BufferedWriter(fw);
                    bw.write(updateDate);
                    bw.flush();
                    bw.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
            return false;
    }
}
