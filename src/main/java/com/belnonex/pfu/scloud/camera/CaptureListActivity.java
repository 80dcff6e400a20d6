/*
 * Hosts the capture list screen. It fixes the orientation, sets up the toolbar, adds
 * CaptureListFragment once under the tag TAG, and routes the back key to that fragment.
 */
package com.belnonex.pfu.scloud.camera;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belnonex.pfu.mobilemodule.CameraScanLog;
import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.util.CommonUtils;

/***************************************************************************
 *<pre>
 * 撮影リスト画面のActivity
 *</pre>
 **************************************************************************/
public class CaptureListActivity extends AppCompatActivity {
	private static final String TAG = "CaptureListActivity";
	
    /**
     * Custom result codes, negative so they differ from RESULT_OK (-1), RESULT_CANCELED (0) and
     * RESULT_FIRST_USER (1).
     */
    public static final int RESULT_BACK = -10000;
    public static final int RESULT_SEND = -10001;
    
    public static Intent createIntent() {
    	return new Intent(MyApplication.getAppContext(), CaptureListActivity.class);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CameraScanLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        
        //
        // 画面全体をオートまたは縦向きで表示する。
        //
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            // Screens outside the extra-large size class are locked to portrait; extra-large
            // screens leave the choice of orientation to the system.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        
        setContentView(R.layout.activity_capture_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        CommonUtils.marqueeTitle(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu_back);
        
        //
        // フラグメントの登録
        //
        if (savedInstanceState == null) {
            // This runs only on a first start: after recreation the fragment manager restores the
            // fragment itself, and replacing again would build a new one.
            CaptureListFragment fragment = CaptureListFragment.newInstance();
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The fragment is tagged with the activity's TAG, which onBackPressed uses to find it
            // again.
            ft.replace(R.id.fragment_capture_list, fragment, TAG).commit();
        }
        
    }
	
	@Override
	protected void onDestroy() {
		CameraScanLog.d(TAG, "onDestroy");
		super.onDestroy();
	}
	
	@Override
    public void onBackPressed() {
        // リストフラグメントに戻る処理を委ねる
        CaptureListFragment fragment = (CaptureListFragment)getFragmentManager().findFragmentByTag(TAG);
        // While the fragment exists it alone handles back and super is not called, so closing the
        // screen is up to the fragment.
        if (fragment != null) {
            fragment.onBackPressed();
        }
        else {
            super.onBackPressed();
        }
    }
}
