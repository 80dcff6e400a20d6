/*
 * Singleton logger that filters messages by level and sends each one as a local broadcast with a
 * fixed action and a single string extra, rather than writing it anywhere itself. Plain messages
 * get a timestamp and the calling SDK class, method and line; exception logs carry the message and
 * stack frames instead. Broadcasting uses the context stored by setContext, so that must be set
 * before anything is logged.
 */
package com.belnonex.pfu.mobile.device;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class PFULog {
    public static final int LOG_LEVEL_DEBUG = PFUDeviceManager.LOG_LEVEL_DEBUG;
    public static final int LOG_LEVEL_INFO = PFUDeviceManager.LOG_LEVEL_INFO;
    public static final int LOG_LEVEL_ERROR = PFUDeviceManager.LOG_LEVEL_ERROR;
    public static final int LOG_LEVEL_NOLOG = PFUDeviceManager.LOG_LEVEL_NOLOG;

    private static PFULog m_mylog = null;

    private static Context m_appContext;

    /**
     * Default is LOG_LEVEL_ERROR, so the DEBUG and INFO messages of the SDK are dropped until the
     * level is raised.
     */
    private int m_logLevel = LOG_LEVEL_ERROR;

    public static PFULog getInstance() {
        if (m_mylog == null) {
            m_mylog = new PFULog();
        }
        return m_mylog;
    }

    public static void setContext(Context context) {
        m_appContext = context;
    }

    /**
     * Values outside 0 to 3 are ignored; for example 5 leaves the current level unchanged.
     */
    public void setLogLevel(int logLevel) {
        if (logLevel >= LOG_LEVEL_NOLOG && logLevel <= LOG_LEVEL_DEBUG) {
            m_logLevel = logLevel;
        }
    }

    public int getLogLevel() {
        return m_logLevel;
    }

    public void addLog(String tag, String msg, int logLevel) {
        // Lower numbers are more severe; a message passes when its level is at most the current
        // one. At ERROR (1), a DEBUG (3) message fails 3 <= 1 and is dropped.
        if (logLevel <= m_logLevel) {
            printLogToFile(tag, msg);
        }
    }

    public void printExceptionLog(Throwable throwable, int logLevel) {
        // Builds the text from the exception message, if any, plus one "at" line per stack frame;
        // unlike addLog it adds no timestamp or caller.
        if (logLevel <= m_logLevel && throwable != null) {
            String log_msg = "Throw an Exception : ";
            if (throwable.getMessage() != null) {
                log_msg += "Message " + throwable.getMessage();

            }
            StackTraceElement[] elems = throwable.getStackTrace();
            for (int i = 0; i < elems.length; i++) {
                log_msg += "\nat " + elems[i].toString();
            }
            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(m_appContext);
            Intent localIntent = new Intent("com.belnonex.pfu.mobile.device.notify.PfuLogOutput.msg");
            localIntent.putExtra("com.belnonex.pfu.mobile.device.notify.PfuLogOutput.data", log_msg);
            broadcaster.sendBroadcast(localIntent);

        }
    }

    private void printLogToFile(String strTag, String msg) {
        String ClassName = "";
        String MethodName = "";
        String strDate = null;


        Date date = new Date();

        // If formatting fails, strDate stays null and appears as "null" in the concatenated line.
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            strDate = formatter.format(date);
        } catch (Throwable e) {
        }

        // Stays -1, with empty class and method names, when no frame in the SDK package is found.
        int LineNumber = -1;

        // Find the first caller inside the SDK package, skipping this logger
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        for (int i = 0; i < stackTraceElements.length; i++) {
            // Frames of nested classes also match, so a message logged from the PDF worker's
            // Runnable names that anonymous class and its run method.
            if (stackTraceElements[i].getClassName().contains("com.belnonex.pfu.mobile.device") && !stackTraceElements[i].getClassName().contains("PFULog")) {
                LineNumber = stackTraceElements[i].getLineNumber();
                MethodName = stackTraceElements[i].getMethodName();
                ClassName = stackTraceElements[i].getClassName();
                break;
            }
        }

        String strMsg = "";
        // A null or empty tag is left out of the line rather than printed.
        if (strTag != null && !"".equals(strTag)) {
            strMsg = "at " + ClassName + "." + MethodName + " (" + strDate + " " + strTag + " " + msg + ")(Line:" + LineNumber + ")";
        }
        else {
            strMsg = "at " + ClassName + "." + MethodName + " (" + strDate + " " + msg + ")(Line:" + LineNumber + ")";
        }
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(m_appContext);
        Intent localIntent = new Intent("com.belnonex.pfu.mobile.device.notify.PfuLogOutput.msg");
        localIntent.putExtra("com.belnonex.pfu.mobile.device.notify.PfuLogOutput.data", strMsg);
        broadcaster.sendBroadcast(localIntent);
    }
}
