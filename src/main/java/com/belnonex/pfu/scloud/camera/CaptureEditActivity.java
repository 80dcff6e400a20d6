/*
 * Hosts the edit screen for one captured page. createIntent packs the page position and the
 * CameraScanInfo into Intent extras, and onCreate reads them and places a CaptureEditFragment into
 * the fragment_capture_edit container. The toolbar gets a back icon that runs the normal back
 * action.
 */
package com.belnonex.pfu.scloud.camera;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belnonex.pfu.mobilemodule.CameraScanLog;
import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.util.CommonUtils;

public class CaptureEditActivity extends AppCompatActivity {

    private final static String TAG = "CaptureEditActivity";

    /**
     * The extra keys used here must match the ones read back in onCreate.
     */
    public static Intent createIntent(int position, CameraScanInfo cameraScanInfo) {
        Intent intent = new Intent(MyApplication.getAppContext(), CaptureEditActivity.class);
        intent.putExtra("capture_position", position);
        intent.putExtra("capture_info", cameraScanInfo);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CameraScanLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_edit);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        CommonUtils.marqueeTitle(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu_back);

        // Runs only on first creation, because after recreation the framework restores the
        // fragment from saved state and adding it again would create a second copy.
        if (savedInstanceState == null) {
            // A missing position defaults to 0.
            int position = getIntent().getIntExtra("capture_position", 0);
            CameraScanInfo cameraScanInfo = (CameraScanInfo) getIntent().getSerializableExtra("capture_info");
            // Uses the framework FragmentManager rather than the support one, so
            // CaptureEditFragment has to be a framework Fragment.
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_capture_edit, CaptureEditFragment.newInstance(position, cameraScanInfo))
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        CameraScanLog.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar navigation icon arrives as android.R.id.home and behaves like the system
            // back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
