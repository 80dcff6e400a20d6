/*
 * Progress dialog that starts out non-cancelable, both by back press and by touch outside. Static
 * show helpers create, configure and display one in a single call.
 */
package com.belnonex.pfu.scloud.util;

import android.app.ProgressDialog;
import android.content.Context;

public class MyProgressDialog extends ProgressDialog {
    /**
     * Tag for the error logged from dismiss.
     */
    private final static String tag=MyProgressDialog.class.getSimpleName();
    public MyProgressDialog(Context context) {
        super(context);
        //set the progress bar is not cancelable
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public MyProgressDialog(Context context, CharSequence message) {
        super(context);
        setMessage(message);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Each shorter show overload fills in a null message and false for any omitted flag, then
     * calls the four-argument version.
     */
    public static MyProgressDialog show(Context context) {
        return show(context, null, false, false);
    }

    public static MyProgressDialog show(Context context, boolean cancelable) {
        return show(context, null, cancelable, false);
    }
    
    public static MyProgressDialog show(Context context, boolean cancelable, boolean canceledOnTouchOutside) {
        return show(context, null, cancelable, canceledOnTouchOutside);
    }

    public static MyProgressDialog show(Context context, CharSequence message) {
        return show(context, message, false, false);
    }

    public static MyProgressDialog show(Context context, CharSequence message, boolean cancelable) {
        return show(context, message, cancelable, false);
    }
   
    /**
     * The flags passed here override the non-cancelable defaults set by the constructor. The
     * dialog is already showing when returned, so callers only need to dismiss it.
     */
    public static MyProgressDialog show(Context context, CharSequence message, boolean cancelable,
            boolean canceledOnTouchOutside) {
        MyProgressDialog dialog = new MyProgressDialog(context);
        dialog.setMessage(message);
        
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        return dialog;
    }

    
    /**
     * Dismisses only while showing; an IllegalArgumentException is caught and logged
     */
    @Override
    public void dismiss() {
    	if (isShowing()) {
			try {
				super.dismiss();
			} catch (IllegalArgumentException e) {
				MyLog.e(tag,e.getMessage());
			}
    	}
    }
    
}
