/*
 * Builds the scan-trace list off the main thread and caches it across loader start and stop
 * cycles. loadInBackground puts camera scans not yet uploaded first, then appends stored documents
 * after getListAdapterData merges those sharing a PDF unit ID into single entries. deliverResult
 * keeps the latest result in mList, onStartLoading hands that cache back at once and reloads only
 * on a content change or an empty cache, and onReset drops it.
 */
package com.belnonex.pfu.scloud;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.belnonex.pfu.scloud.camera.CameraScanInfo;
import com.belnonex.pfu.scloud.camera.CameraScanStatus;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.util.MyLog;

import java.util.ArrayList;
import java.util.Iterator;

public class ScanTraceAsyncTaskLoader extends AsyncTaskLoader<ArrayList<MyDocumentInfo>> {

    static final String TAG = "ScanTraceAsyncTaskLoader";

    /**
     * Latest result seen by deliverResult, cleared on reset; if loadInBackground returns null it
     * stays null, so every later start forces another load.
     */
    private ArrayList<MyDocumentInfo> mList;

    public ScanTraceAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public ArrayList<MyDocumentInfo> loadInBackground() {
        MyLog.d(TAG, "loadInBackground");
        // Stays null when there are no camera scans and loadDocument returns null, so the loader
        // can deliver null rather than an empty list.
        ArrayList<MyDocumentInfo> myDocumentInfoList = null;

        // アップロード済みでないカメラスキャンを先に追加
        ArrayList<CameraScanInfo> cameraScanInfoList = EntityManager.loadCameraScanList();
        if(cameraScanInfoList != null && !cameraScanInfoList.isEmpty()) {
            myDocumentInfoList = new ArrayList<MyDocumentInfo>();

            for(CameraScanInfo cameraScanInfo : cameraScanInfoList) {
                // Only scans whose status is not UPLOAD_DONE become entries; if all are uploaded
                // the list is still created, so the result is non-null though possibly empty.
                if(cameraScanInfo.status == CameraScanStatus.UPLOAD_DONE)
                    continue;
                // Scan date and thumbnail come from the first item, so each listed camera scan
                // must hold at least one item.
                MyDocumentInfo myDocumentInfo = new MyDocumentInfo(cameraScanInfo.documentType
                        , cameraScanInfo.items.get(0).scanDate
                        , cameraScanInfo.items.size()
                        , cameraScanInfo.status.getStatus()
                        , cameraScanInfo.items.get(0).thumbnailId
                        , cameraScanInfo.cameraScanId
                        , 0
                        , cameraScanInfo
                        );
                myDocumentInfoList.add(myDocumentInfo);
            }
        }

        ArrayList<DocumentInfo> documentInfoList = EntityManager.loadDocument();
        if (documentInfoList != null) {
            // Documents go after camera scans, so pending camera scans lead the list whenever both
            // exist.
            if(myDocumentInfoList == null)
                myDocumentInfoList = getListAdapterData(documentInfoList);
            else
                myDocumentInfoList.addAll(getListAdapterData(documentInfoList));
        }
        return myDocumentInfoList;
    }

    // PdfUnitIDが同じドキュメントをまとめて表示用データに変換する
    public static ArrayList<MyDocumentInfo> getListAdapterData(ArrayList<DocumentInfo> documentInfoList) {
        // Each inner list becomes one display entry; tmpLst gathers a run of consecutive documents
        // with the same non-empty unit ID until it is flushed, while a document with a null or
        // empty ID always becomes its own one-element group.
        ArrayList<ArrayList<DocumentInfo>> documentInfoListList = new ArrayList<ArrayList<DocumentInfo>>();
        ArrayList<DocumentInfo> tmpLst = new ArrayList<DocumentInfo>();
        for (DocumentInfo documentInfo : documentInfoList) {
            String strId = documentInfo.getPdfUnitID();
            if (strId != null && !strId.isEmpty()) {
                boolean bGrouping = false;
                ArrayList<DocumentInfo> waitLst=null;
                // Only flushed groups are searched here; the run still in tmpLst is matched
                // against its last element further down.
                for (Iterator<ArrayList<DocumentInfo>> itList = documentInfoListList.iterator(); itList.hasNext();) {
                    ArrayList<DocumentInfo> waitTmpLst = itList.next();
                    if (waitTmpLst == null || waitTmpLst.size() <= 0) {
                        continue;
                    }
                    String strWaitId = waitTmpLst.get(0).getPdfUnitID();
                    if ((strWaitId != null) && !strWaitId.isEmpty()&& strId.equals(strWaitId)) {
                        bGrouping = true;
                        waitTmpLst.add(documentInfo);
                        waitLst = waitTmpLst;
                        // A matched group is taken out and re-added at the end, after any pending
                        // tmpLst run. Example: IDs A, B, A, null give tmp [A], then [[A]] with tmp
                        // [B]; the second A pulls [A] out, flushes [B] and appends [A,A]; null
                        // appends [null], so the order is B, A+A, null.
                        itList.remove();
                        break;
                    }
                }
                if (bGrouping) {
                    if (waitLst != null) {
                        // 他のデータがある場合は 先に追加
                        if (tmpLst.size() > 0) {
                            documentInfoListList.add(tmpLst);
                            tmpLst = new ArrayList<DocumentInfo>();
                        }
                        documentInfoListList.add(waitLst);
                    }
                    continue;
                } else {
                    // tmpLst 直前データと一致するものがあれば追加する
                    if (tmpLst.size() > 0) {
                        DocumentInfo lastDocumentinfo = tmpLst.get(tmpLst.size()-1);
                        // Both IDs are non-empty here: a null or empty ID is flushed straight away
                        // below and never stays in tmpLst.
                        if (documentInfo.getPdfUnitID().equals(lastDocumentinfo.getPdfUnitID())) {
                            tmpLst.add(documentInfo);
                        } else {
                            documentInfoListList.add(tmpLst);
                            tmpLst = new ArrayList<DocumentInfo>();
                            tmpLst.add(documentInfo);
                        }
                    } else {
                        tmpLst.add(documentInfo);
                    }
                    continue;
                }
            } else {
                // tmpLst に他データがある場合は 先に追加
                if (tmpLst.size() > 0) {
                    documentInfoListList.add(tmpLst);
                    tmpLst = new ArrayList<DocumentInfo>();
                }
                tmpLst.add(documentInfo);
                documentInfoListList.add(tmpLst);
                tmpLst = new ArrayList<DocumentInfo>();
                continue;
            }
        }

        // Flushes the final run, which is otherwise lost when the input ends with documents that
        // have a non-empty ID.
        if(tmpLst.size() > 0) {
            documentInfoListList.add(tmpLst);
        }

        ArrayList<MyDocumentInfo> list = new ArrayList<MyDocumentInfo>();
        for(ArrayList<DocumentInfo> documentInfoList2 : documentInfoListList) {
            // Only one-element groups without a unit ID are converted field by field; a
            // one-element group with a non-empty ID still goes through the fragment helper.
            if(documentInfoList2.size() == 1 && (documentInfoList2.get(0).getPdfUnitID() == null || documentInfoList2.get(0).getPdfUnitID().isEmpty())) {
                DocumentInfo documentInfo = documentInfoList2.get(0);
                MyDocumentInfo myDocumentInfo = new MyDocumentInfo(
                        documentInfo.getDocumentId(),
                        documentInfo.getDocumentType(),
                        documentInfo.getTitle(),
                        documentInfo.getTitleCandidate1(),
                        documentInfo.getTitleCandidate2(),
                        documentInfo.getTitleCandidate3(),
                        documentInfo.getExtractedDate(),
                        documentInfo.getReleaseExternalService(),
                        documentInfo.getDisplayServiceName(),
                        documentInfo.getReleaseDate(),
                        documentInfo.getScanDate(),
                        documentInfo.getImageCount(),
                        documentInfo.getStatus(),
                        documentInfo.getErrorCode(),
                        documentInfo.isDeleted(),
                        documentInfo.getMessage(),
                        documentInfo.getImageID(),
                        documentInfo.getFileName(),
                        documentInfo.isEDocumentMode(),
                        documentInfo.getFileSize(),
                        false,
                        documentInfo.getSearchableMode(),
                        documentInfo.getPdfFileID(),
                        documentInfo.isCameraMode(),
                        documentInfo.getProcessedPageCount(),
                        documentInfo.getProfileID(),
                        documentInfo.getScannerType(),
                        documentInfo.getUpdateDate());
                list.add(myDocumentInfo);
            } else {
                //Pdf UnitIDが一致する場合
                MyDocumentInfo myDocumentInfo = ScanTraceFragment.getMyDocumentInfoFromDocumentList(documentInfoList2);
                // Groups for which the helper returns null are left out of the result.
                if(myDocumentInfo != null)
                    list.add(myDocumentInfo);
            }
        }

        return list;
    }

    @Override
    public void deliverResult(ArrayList<MyDocumentInfo> data) {
        MyLog.d(TAG, "deliverResult");

        // リセット済みの場合はloadしたDataを解放する
        if (isReset()) {
            if (mList != null) {
                mList = null;
            }
            return;
        }
        // Cached before the started check, so a result that finishes while stopped is handed over
        // by the next onStartLoading.
        mList = data;

        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        MyLog.d(TAG, "onStartLoading");

        // A cached list is redelivered at once so the screen fills without waiting for a reload.
        if (mList != null) {
            deliverResult(mList);
        }

        // takeContentChanged also clears the pending-change flag, so a change noted while stopped
        // triggers one reload.
        if (takeContentChanged() || mList == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        MyLog.d(TAG, "onStopLoading");
        cancelLoad();
    }

    @Override
    protected void onReset() {
        MyLog.d(TAG, "onReset");
        super.onReset();

        // Stops after the base reset so a running load is cancelled, then drops the cache so the
        // next start loads afresh.
        onStopLoading();

        mList = null;
    }
}
