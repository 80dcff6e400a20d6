/*
 * Builds a non-cancelable alert dialog whose title, message, button layout and button labels come
 * from fragment arguments set by the getInstance factories. onCreateDialog reads those arguments
 * and adds a positive button, a negative button or both; each button calls its registered
 * listener, if there is one, and then dismisses. Listeners are plain fields set through the two
 * registration methods, so unlike the arguments they are not kept when the system re-creates the
 * fragment.
 */
package com.belnonex.pfu.scloud.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class MyAlertDialogFragment extends DialogFragment {

    public interface OnDialogOKClickListener {
        void onOkClicked();
    }

    public interface OnDialogCancelClickListener {
        void onCancelClicked();
    }

    /**
     * Values stored under ARG_BTN_TYPE; any other value, including 0 when the key is absent, shows
     * both buttons.
     */
    public static final int BTN_TYPE_OK = 1;
    public static final int BTN_TYPE_CANCEL = 2;
    public static final int BTN_TYPE_OK_CANCEL = 3;

    /**
     * The texts go into the arguments Bundle, which the framework keeps across re-creation, rather
     * than into fields; null strings are stored as given.
     */
    public static MyAlertDialogFragment getInstance(String title, String message, int btn_type,
                                                    String btn_positive, String btn_negative) {
        MyAlertDialogFragment fragment = new MyAlertDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putInt(ARG_BTN_TYPE, btn_type);
        args.putString(ARG_BTN_POSITIVE, btn_positive);
        args.putString(ARG_BTN_NEGATIVE, btn_negative);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Always shows both buttons and stores no title, so getString(ARG_TITLE) returns null and the
     * dialog gets a null title.
     */
    public static MyAlertDialogFragment getInstance(String message, String btn_positive, String btn_negative) {
        MyAlertDialogFragment fragment = new MyAlertDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putInt(ARG_BTN_TYPE, BTN_TYPE_OK_CANCEL);
        args.putString(ARG_BTN_POSITIVE, btn_positive);
        args.putString(ARG_BTN_NEGATIVE, btn_negative);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
        dlg.setTitle(getArguments().getString(ARG_TITLE));
        dlg.setMessage(getArguments().getString(ARG_MESSAGE));

        // The default label shares the OK/Cancel branch, so an unrecognised type shows both
        // buttons instead of none.
        switch (getArguments().getInt(ARG_BTN_TYPE)) {
            case BTN_TYPE_OK_CANCEL:
            default:
                // Ok
                dlg.setPositiveButton(getArguments()
                                .getString(ARG_BTN_POSITIVE),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The matching listener must be registered before the dialog is
                                // shown. A null listener, for example after re-creation, is
                                // skipped and the dialog just closes.
                                if (mOKListener != null) {
                                    mOKListener.onOkClicked();
                                }
                                dismiss();
                            }
                        });

                // Cancel
                dlg.setNegativeButton(getArguments().getString(
                                ARG_BTN_NEGATIVE),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (mCancelListener != null) {
                                    mCancelListener.onCancelClicked();
                                }
                                dismiss();
                            }
                        });

                break;

            // Only the negative button is added, so only the cancel listener can ever fire.
            case BTN_TYPE_CANCEL:
                // Cancel
                dlg.setNegativeButton(getArguments().getString(
                                ARG_BTN_NEGATIVE),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (mCancelListener != null) {
                                    mCancelListener.onCancelClicked();
                                }
                                dismiss();
                            }
                        });
                break;

            // Only the positive button is added, so a registered cancel listener is never called.
            case BTN_TYPE_OK:
                // Ok
                dlg.setPositiveButton(getArguments()
                                .getString(ARG_BTN_POSITIVE),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (mOKListener != null) {
                                    mOKListener.onOkClicked();
                                }
                                dismiss();
                            }
                        });
                break;
        }

        Dialog result = dlg.create();
        // Back presses are disabled on both the fragment and the dialog, and outside touches on
        // the dialog, so only a button can close it.
        setCancelable(false);
        result.setCancelable(false);
        result.setCanceledOnTouchOutside(false);

        return result;
    }

    /**
     * Must be called before the user taps OK; a later call replaces the earlier listener, and null
     * turns the callback off.
     */
    public void OnDialogButtonOKClick(OnDialogOKClickListener listener) {
        mOKListener = listener;
    }

    public void OnDialogButtonCancelClick(OnDialogCancelClickListener listener) {
        mCancelListener = listener;
    }

    /**
     * Kept neither in the arguments nor in saved instance state.
     */
    private OnDialogOKClickListener mOKListener = null;
    private OnDialogCancelClickListener mCancelListener = null;

    /**
     * Bundle keys shared by the factories and onCreateDialog; a renamed key must change on both
     * sides.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_BTN_TYPE = "btn_type";
    private static final String ARG_BTN_POSITIVE = "btn_positive";
    private static final String ARG_BTN_NEGATIVE = "btn_negative";
}
