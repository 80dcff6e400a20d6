/*
 * Wraps the Native_Jpeg2PDF library. CreatePDF returns a long document handle, AddJpeg appends a
 * JPEG to that document, and ClosePDF finishes it with an info string. The process exits if the
 * library cannot be loaded.
 */
package com.belnonex.pfu.scloud.pdf;

import com.belnonex.pfu.scloud.util.FileUtils;

public class PDFCreator {
    /**
     * The native side writes its log to this file in the log cache directory.
     */
    private static final String LOG_PATH = FileUtils.getLogCacheDir().getAbsolutePath() + "/PDFCreate_log.txt";

    static {
        try {
            System.loadLibrary("Native_Jpeg2PDF");
        }
        catch (UnsatisfiedLinkError e) {
            System.err.println("Native code library failed to load.\n" + e);
            System.exit(1);
        }
    }

    public  long CreatePDF(String file, boolean isNativeLogOn)
    {
        String log = LOG_PATH;
        // Returns the native handle; callers treat 0 as failure.
        return PDFCreate(file, isNativeLogOn, log);
    }
    
    public int AddJpeg(long PDFIndex, String Jpeg)
    {
        return PDFAdd(PDFIndex, Jpeg);
    }
    
    public int ClosePDF(long pdf, String info)
    {
        return PDFClose(pdf, info);
    }
    
    public String getLog(int pdf)
    {
        return GetLog(pdf);
    }
    private native String GetLog(int index);
    private native long PDFCreate(String file, boolean logOn, String logPath);
    private native int PDFAdd(long PDFIndex, String Jpeg);
    private native int PDFClose(long pdf, String info);
}
