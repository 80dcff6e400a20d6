/*
 * The scan is taken first from saved state and only then from the launching intent, so corner
 * edits received during this visit survive re-creation. That one object is shared by every page
 * fragment, the title and the edit screen's intent. The edit flag read in onCreate decides two
 * things: whether the change receiver is registered (onDestroy removes it) and whether a tap does
 * anything. mIsEditStarted is set by a tap and cleared in onResume, so only one edit screen starts
 * per visit.
 */
package com.belnonex.pfu.scloud.camera;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.belnonex.pfu.mobilemodule.CameraScanLog;
import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.util.CommonUtils;

/**
 * Pages through the captures of a CameraScanInfo. When editing is allowed, a tap on a page opens
 * CaptureEditActivity for it, and the new corners it broadcasts are kept for the next edit. On
 * leaving, the result carries the captured id of the page shown ("extra_captured_id").
 */
public class CapturePreviewActivity extends AppCompatActivity implements CapturePreviewFragment.OnFragmentInteractionListener {

    private static final String TAG = "CapturePreviewActivity";
    private static final String EXTRA_CAPTURED_ID = "extra_captured_id";

    /**
     * Shared with every page fragment and passed whole to the edit screen. Its items list gives
     * the page count and the title's total. The receiver writes new corner points straight into
     * its items.
     */
    private CameraScanInfo mCameraScanInfo;
    /**
     * Read once from the intent and never changed afterwards. onDestroy relies on this, so it
     * unregisters only when onCreate registered.
     */
    private boolean mIsEdit;
    // 編集画面の2重起動防止
    private boolean mIsEditStarted;
    private CaptureCropViewPager mViewPager;
    private PreviewPagerAdapter mAdapter;

    /**
     * Hears edits broadcast by the edit screen while this activity lives. A position of -1 (the
     * extra is missing) or one past the end of the list is ignored, so a stale broadcast cannot
     * index outside the items.
     */
    private final CaptureImageChangeReceiver mImageChangeReceiver = new CaptureImageChangeReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            int position = intent.getIntExtra(EXTRA_DATA_CHANGE_POSITION, -1);
            if (position >= 0 && position < mCameraScanInfo.items.size()) {
                // The array from the intent replaces the item's corners as it stands, so the next
                // edit of this page starts from them.
                mCameraScanInfo.items.get(position).cornerPoints = intent.getDoubleArrayExtra(EXTRA_DATA_CORNER_POINTS);
                // The pages are made again, so the edited crop is loaded anew.
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * From the capture list: editing is allowed.
     */
    public static Intent createIntent(int position, CameraScanInfo cameraScanInfo) {
        // Uses the application context, so callers need no context of their own. Editing is always
        // allowed on this path.
        return createIntent(MyApplication.getAppContext(), position, cameraScanInfo, true);
    }

    /**
     * Puts the start page, the scan and the edit flag under the fragment's argument keys. onCreate
     * reads these back, and the scan travels as a Serializable.
     */
    public static Intent createIntent(Context context, int position, CameraScanInfo cameraScanInfo, boolean isEdit) {
        Intent intent = new Intent(context, CapturePreviewActivity.class);
        intent.putExtra(CapturePreviewFragment.ARG_CAPTURE_POSITION, position);
        intent.putExtra(CapturePreviewFragment.ARG_CAPTURE_INFO, cameraScanInfo);
        intent.putExtra(CapturePreviewFragment.ARG_CAPTURE_IS_EDIT, isEdit);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CameraScanLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_preview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        CommonUtils.marqueeTitle(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu_back);

        // Saved state wins because it holds corner edits received before re-creation. The intent
        // still carries the scan as it was first passed in.
        if (savedInstanceState != null) {
            mCameraScanInfo = (CameraScanInfo) savedInstanceState.getSerializable(CapturePreviewFragment.ARG_CAPTURE_INFO);
        }
        if (mCameraScanInfo == null) {
            mCameraScanInfo = (CameraScanInfo) getIntent().getSerializableExtra(CapturePreviewFragment.ARG_CAPTURE_INFO);
        }
        // The flag is not kept in saved state. It is read from the intent again on each creation.
        mIsEdit = getIntent().getBooleanExtra(CapturePreviewFragment.ARG_CAPTURE_IS_EDIT, false);

        mViewPager = (CaptureCropViewPager) findViewById(R.id.view_pager);
        // Built only after mCameraScanInfo is set, because getCount and getItem read it.
        mAdapter = new PreviewPagerAdapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle(position);
            }
        });
        // Only a first start jumps to the requested page. After re-creation the ViewPager restores
        // its own page, and forcing the intent's position would jump back. The position defaults
        // to 0, and false means no scroll animation.
        if (savedInstanceState == null) {
            mViewPager.setCurrentItem(getIntent().getIntExtra(CapturePreviewFragment.ARG_CAPTURE_POSITION, 0), false);
        }
        // Set by hand because onPageSelected does not fire for the page shown first.
        updateTitle(mViewPager.getCurrentItem());

        if (mIsEdit) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mImageChangeReceiver,
                    new IntentFilter(CaptureImageChangeReceiver.ACTION_CAPTURE_IMAGE_CHANGE));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared here so that, after coming back from the edit screen, a new tap can open it
        // again. Taps made in between are dropped by onClick.
        mIsEditStarted = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the scan together with any corner edits, so onCreate prefers it over the intent.
        outState.putSerializable(CapturePreviewFragment.ARG_CAPTURE_INFO, mCameraScanInfo);
    }

    @Override
    protected void onDestroy() {
        CameraScanLog.d(TAG, "onDestroy");
        if (mIsEdit) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mImageChangeReceiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's back arrow takes the same path as the system back, so the result is
            // set either way.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The list scrolls to the page shown last.
        Intent data = new Intent();
        // With an empty item list the current item is 0 and the size is 0. No id is put, but
        // RESULT_OK is still returned.
        int position = mViewPager.getCurrentItem();
        if (position < mCameraScanInfo.items.size()) {
            data.putExtra(EXTRA_CAPTURED_ID, mCameraScanInfo.items.get(position).capturedId);
        }
        // Must come before super.onBackPressed, which finishes the activity.
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    @Override
    public void onClick() {
        // A tap is dropped when only viewing, or when an edit screen is already starting and
        // onResume has not cleared the flag.
        if (!mIsEdit || mIsEditStarted) {
            return;
        }
        mIsEditStarted = true;
        startActivity(CaptureEditActivity.createIntent(mViewPager.getCurrentItem(), mCameraScanInfo));
    }

    private void updateTitle(int position) {
        // Example: position 2 of 5 items gives "3/5", which fills the text_scan_page format.
        String page = (position + 1) + "/" + mCameraScanInfo.items.size();
        setTitle(String.format(getString(R.string.text_scan_page), page));
    }

    private class PreviewPagerAdapter extends FragmentStatePagerAdapter {
        PreviewPagerAdapter() {
            // Only the current page's fragment reaches the resumed state. The others stop at
            // started.
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return CapturePreviewFragment.newInstance(position, mCameraScanInfo);
        }

        @Override
        public int getCount() {
            return mCameraScanInfo.items.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // After an edit every page is made again from the updated scan.
            return POSITION_NONE;
        }
    }
}
