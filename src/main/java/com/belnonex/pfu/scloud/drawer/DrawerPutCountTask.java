/*
 * Counts stored documents off the main thread and hands the totals to the navigation drawer.
 * doInBackground loads the document list, reshapes it with ScanTraceAsyncTaskLoader, and counts
 * both the rows and the rows whose status is 5, 6 or 7. onPostExecute puts the pair into an int
 * array and sends it by local broadcast. NavigationDrawerActivity's DrawerPutCountReceiver picks
 * it up and shows the error count.
 */
package com.belnonex.pfu.scloud.drawer;

import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnonex.pfu.scloud.DocumentInfo;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.MyDocumentInfo;
import com.belnonex.pfu.scloud.ScanTraceAsyncTaskLoader;
import com.belnonex.pfu.scloud.entity.EntityManager;

import java.util.ArrayList;

public class DrawerPutCountTask extends AsyncTask<Void, Void, int[]> {
	@Override
	protected int[] doInBackground(Void... voids) {
		// Index 0 holds the total number of rows and index 1 the number of error rows. The array
		// stays {0, 0} when no document list loads, and the drawer then hides its badge.
		int[] cnt = {0, 0};

		// 文書情報を読み出す
		ArrayList<DocumentInfo> documentList = EntityManager.loadDocument();
		if (documentList != null) {
			// 一覧表示(全件)用にデータを整形
			ArrayList<MyDocumentInfo> listData  = ScanTraceAsyncTaskLoader.getListAdapterData(documentList);
			int listErrCount = 0;
			// ステータス 5, 6, 7 をエラーとして数える
			for (MyDocumentInfo info : listData) {
				if (info.getStatus() == 5 ||
						info.getStatus() == 6 ||
						info.getStatus() == 7) {
					listErrCount++;
				}
			}

			// Both counts come from the reshaped listData rather than from documentList itself.
			cnt[0] = listData.size();
			cnt[1] = listErrCount;
		}

		return cnt;
	}

	@Override
	protected void onPostExecute(int[] cnt) {
		Intent intent = new Intent(NavigationDrawerActivity.DrawerPutCountReceiver.ACTION_DRAWER_PUT_COUNT);
		intent.putExtra(NavigationDrawerActivity.DrawerPutCountReceiver.EXTRA_DATA_DRAWER_PUT_COUNT, cnt);
		// The application context is used, so sending does not depend on any activity. Only
		// receivers registered with the same LocalBroadcastManager get the intent.
		LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(intent);
	}
}
