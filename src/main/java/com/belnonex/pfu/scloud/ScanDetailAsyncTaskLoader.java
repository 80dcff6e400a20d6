/*
 * Loads one document's ImageInfo list from EntityManager on a background thread and keeps the last
 * result in mList. Starting delivers a cached list at once and reloads only when content changed
 * or nothing is cached; results after a reset are dropped, and results are passed on only while
 * the loader is started.
 */
package com.belnonex.pfu.scloud;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.util.MyLog;

import java.util.ArrayList;

public class ScanDetailAsyncTaskLoader extends AsyncTaskLoader<ArrayList<ImageInfo>> {

	// LogcatTAG
    final static String TAG = "ScanDetailAsyncTaskLoader";

    private String mDocumentId;

    /**
     * Last delivered list; null means nothing cached yet, which forces a load on start.
     */
    private ArrayList<ImageInfo> mList;

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param documentId documentId
     */
    public ScanDetailAsyncTaskLoader(Context context , String documentId) {
        super(context);
        mDocumentId = documentId;
    }

    @Override
    public ArrayList<ImageInfo> loadInBackground() {

        MyLog.d(TAG, "loadInBackground");

        // スキャン文書情報の取得
        return EntityManager.loadImageInfo(mDocumentId);
    }

    @Override
    public void deliverResult(ArrayList<ImageInfo> list) {
        MyLog.d(TAG, "deliverResult");

        // A result arriving after reset is neither cached nor delivered.
        if (isReset()) {
            //ローダーが解放されている場合、取得したデータを解放して終了します
            if (mList != null) {
                mList = null;
            }
            return;
        }

        // 取得したコンテンツの参照
        mList = list;

        if (isStarted()) {
            //ローダーが開始されている場合、コールバックを呼び出します
            super.deliverResult(list);
        }
    }

    @Override
    protected void onStartLoading() {
        MyLog.d(TAG, "onStartLoading");

        // Redelivers the cached list, then still reloads if content changed.
        if (mList != null) {
            //データが存在する場合、デリバーします
            deliverResult(mList);
        }

        // 内容が変更されたかどうかを確認します
        if (takeContentChanged() || mList == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {

        MyLog.d(TAG, "onStopLoading");

        //ローダーを停止します
        cancelLoad();
    }

    @Override
    protected void onReset() {

        MyLog.d(TAG, "onReset");

        //通常通りリセットを実行します
        super.onReset();

        //ローダーを停止します
        onStopLoading();

        //取得したデータを開放します
        mList = null;
    }
}
