package com.belnonex.pfu.scloud.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.belnonex.pfu.scansnapcloud.R;

/**
 * The progress dialog as a fragment, so it survives re-creation. Callers add it under a tag and
 * remove it by that tag; back and outside touches do not close it.
 */
public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment getInstance() {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MyProgressDialog(getActivity(), getResources().getString(R.string.progress_msg));
    }
}
