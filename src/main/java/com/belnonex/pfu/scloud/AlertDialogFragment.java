package com.belnonex.pfu.scloud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.belnonex.pfu.scansnapcloud.R;

import java.util.ArrayList;

/**
 * Error dialog for a cloud call: the title and message are SDKErrorManager's entries 0 and 1.
 * They are kept in the arguments, so they survive re-creation; the callbacks are a plain field
 * and do not.
 */
public class AlertDialogFragment extends DialogFragment {

    public interface OnAlertDialogCallbacks {
        void onClick();
    }

    private static final String TAG = "AlertDialogFragment";
    private static final String ARG_ERROR_CODE = "error_code";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    /**
     * The scan trace shows one error at a time: this instance while it shows.
     */
    private static AlertDialogFragment sTraceInstance;

    private OnAlertDialogCallbacks mCallbacks = null;
    private boolean mIsShowing = false;

    public static AlertDialogFragment getInstance(SCloudError error, ArrayList<String> messages) {
        return getInstance(error.getErrCode(), messages.get(0), messages.get(1));
    }

    public static AlertDialogFragment getInstance(int errCode, String title, String message) {
        AlertDialogFragment fragment = new AlertDialogFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_ERROR_CODE, errCode);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The shared trace dialog: the one showing, else a new one for this error.
     */
    public static AlertDialogFragment getInstanceForTrace(SCloudError error, ArrayList<String> messages) {
        if (sTraceInstance == null || !sTraceInstance.isShowAlterDialogForTrace()) {
            sTraceInstance = getInstance(error, messages);
        }
        return sTraceInstance;
    }

    public boolean isShowAlterDialogForTrace() {
        return mIsShowing;
    }

    public void setOnAlertDialogCallbacks(OnAlertDialogCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        mIsShowing = true;
        super.show(manager, tag);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mIsShowing = false;
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getArguments().getString(ARG_TITLE));
        builder.setMessage(getArguments().getString(ARG_MESSAGE));

        builder.setPositiveButton(getResources().getString(R.string.btn_okey), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mCallbacks != null) {
                    mCallbacks.onClick();
                }
            }
        });

        Dialog dialog = builder.create();
        // Only the button closes the dialog.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
