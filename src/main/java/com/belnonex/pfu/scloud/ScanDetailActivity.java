/*
 * Shows one scanned document's detail screen by hosting a ScanDetailFragment under a toolbar. A
 * caller builds the launch intent with createIntent, which stores the document info under the key
 * that onCreate reads back to create the fragment. The toolbar's back arrow closes the screen at
 * once. The system back key first leaves rename mode, then edit mode, and only then closes it.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.MyLog;

/**
 * スキャン詳細画面のアクティビティ<br>
 */
public class ScanDetailActivity extends AppCompatActivity {

	private static final String TAG = "ScanDetailActivity";
    /** 詳細画面のフラグメント */
	private ScanDetailFragment mFragment;

    /**
     * ScanDetailActivityを呼び出すためのintentを生成<br>
     * 
     * @param context コンテキスト
     * @param info ScanDetailFragmentに引き渡すイメージの情報
     * @return ScanDetailActivityを呼び出すためのintent
     */
	public static Intent createIntent(Context context, MyDocumentInfo info) {
		Intent intent = new Intent(context, ScanDetailActivity.class);
		// This key must match the one onCreate reads with getSerializableExtra.
		intent.putExtra("document_info", info);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyLog.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		// レイアウトの設定	
		setContentView(R.layout.scan_detail_layout);

        //toolbarの設定
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // タイトルをスクロールするようにする
        CommonUtils.marqueeTitle(toolbar);

        // 戻るボタンのアイコンを設定
        toolbar.setNavigationIcon(R.drawable.ic_menu_back);

		// fragmentの設定
		mFragment = ScanDetailFragment.getInstance((MyDocumentInfo)getIntent().getSerializableExtra("document_info"));
		// replace leaves only this fragment in the container. The fragment is also kept in
		// mFragment because onBackPressed asks it about its rename and edit state.
		getFragmentManager().beginTransaction().replace(R.id.content_toolbar_layout, mFragment).commit();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MyLog.d(TAG, "onOptionsItemSelected");

		// 戻るボタンが押された場合
		switch (item.getItemId()) {
			// The toolbar's navigation icon arrives as android.R.id.home because the toolbar is
			// set as the support action bar. It finishes directly, skipping the rename and edit
			// checks in onBackPressed.
			case android.R.id.home:
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
        // 名前変更中ならリネーム解除
        if(mFragment.isRenaming()) {
            // Each back press undoes one level. Renaming is checked before editing, so if both are
            // set, the first press only leaves rename mode and a second press cancels editing.
            mFragment.quitRename();

        // 編集中なら編集をキャンセル
        } else if(mFragment.isEditing()) {
            mFragment.cancelEdit();

        // それ以外の場合は戻る
        } else {
            super.onBackPressed();
        }
	}
}
