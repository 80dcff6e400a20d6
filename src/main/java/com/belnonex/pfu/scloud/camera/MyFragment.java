/*
 * Gives fragments a progress dialog that can be shown and hidden. The dialog is a
 * ProgressDialogFragment kept in the FragmentManager under PROGRESS_TAG, so dismissProgress can
 * find it again. Both methods do nothing while the fragment is not attached.
 */
package com.belnonex.pfu.scloud.camera;

import android.app.Fragment;
import android.app.FragmentManager;

import com.belnonex.pfu.scloud.util.ProgressDialogFragment;

public class MyFragment extends Fragment {
    private static final String PROGRESS_TAG = "ProgressTag";

    protected void showProgress() {
        if (!isAdded()) {
            return;
        }
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }
        ProgressDialogFragment fragment = ProgressDialogFragment.getInstance();
        // commitAllowingStateLoss lets the add and the remove go through even after the activity
        // has saved its state.
        fm.beginTransaction().add(fragment, PROGRESS_TAG).commitAllowingStateLoss();
        // Runs the add at once, so the dialog can be found by its tag before this method returns.
        fm.executePendingTransactions();
    }

    protected void dismissProgress() {
        if (!isAdded()) {
            return;
        }
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }
        ProgressDialogFragment fragment =
                (ProgressDialogFragment) fm.findFragmentByTag(PROGRESS_TAG);
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
