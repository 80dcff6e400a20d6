/*
 * Mirrors app log calls to logcat and, depending on a configured log type and a "logmode"
 * preference, to text files under the external cache's log directory, which can later be zipped.
 * setContext must run first: it stores the context used for preference reads and builds the device
 * header placed at the top of each file. In trace type, the two-argument error call appends to one
 * fixed file that restarts at 100 KB. In performance type, each level method queues a line in
 * m_list, and saveLogArray writes it to a per-process timestamped file after pruning older ones.
 * getZipFilePath packs up to 20 .txt files into one archive.
 */
package com.belnonex.pfu.scloud.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.MyApplication;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Log Utility class
 */
public class MyLog {
    /**
     * Pending lines for the performance log; filled by addLog and emptied by saveLogArray, both
     * under the class lock.
     */
    private static ArrayList<String> m_list = new ArrayList<String>();
    /**
     * Chosen log type; setContext replaces it with the resource value and coerces anything other
     * than 1 or 2 to 1.
     */
    private static int m_nLogType = 1; // default:1
    private static Context m_Context;
    private static final int LOG_TYPE_TRACE = 1;
    private static final int LOG_TYPE_PERFORMANCE = 2;
    /**
     * Device and version header built once in setContext and written at the start of each log
     * file; stays null until setContext runs.
     */
    private static String fileHead;
    // When true, logcat output uses DEFAULT_TAG instead of the given tag
    private static Boolean bDefaultTagEnable = false;

    private static final String DEFAULT_TAG = "ScanSnap";

    public static final int DEFAULT_LOG_MODE = 0;
    public static final int LOG_MODE_OFF = 0;
    public static final int LOG_MODE_ON = 1;
    public static final String LOG_NAME = "/SSCLOUD_Log.txt";
    public static final String PERFORMANCE_LOG_NAME = "/SSCLOUD_Log_%s.txt";
    // 100k
    public static final long MAX_LOGFILE_SIZE = 1024 * 100;
    /**
     * Current performance log file, created on the first write and reused for the rest of the
     * process, so all performance lines of a run share one file.
     */
    private static File logFile;
    /**
     * Last formatted timestamp, shared by every writer; if formatting fails, the previous value is
     * written again.
     */
    private static String time;

    //Create the error message recorded in the text format.
    private static String logMsg;


    /**
     * set Application context
     *
     * @param context
     */
    public static void setContext(Context context) {
        // Only the first context is kept, so the header comes from it; later calls still reload
        // the log type below.
        if (null == m_Context) {
            m_Context = context;
            fileHead = m_Context.getResources().getString(R.string.environment_setting_sendlog_model) + " : " + Build.MODEL + "\n"
                    + m_Context.getResources().getString(R.string.environment_setting_sendlog_brand) + " : " + Build.MANUFACTURER + "\n"
                    + m_Context.getResources().getString(R.string.environment_setting_sendlog_OS_version) + " : " + Build.VERSION.RELEASE + "\n"
                    + m_Context.getResources().getString(com.belnonex.pfu.camerascanner.
                    R.string.environment_setting_sendlog_app_version) + " : " + m_Context.getResources().getString(R.string.version) + "\n"
                    + m_Context.getResources().getString(R.string.build_version_name) + " : " + m_Context.getResources().getString(R.string.build_version);

        }
        // A non-numeric logtype resource makes parseInt throw NumberFormatException.
        m_nLogType = Integer.parseInt(m_Context.getResources().getString(R.string.logtype));
        if (m_nLogType != LOG_TYPE_TRACE && m_nLogType != LOG_TYPE_PERFORMANCE) {
            m_nLogType = LOG_TYPE_TRACE;
        }
    }


    /**
     * get Log mode from shared preference
     *
     * @return Log mode
     */
    public static int getLogMode() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(m_Context);
        // 0 (both DEFAULT_LOG_MODE and LOG_MODE_OFF) turns file logging off and other values
        // enable it, though initLogFile treats LOG_MODE_ON differently per log type.
        return pref.getInt("logmode", DEFAULT_LOG_MODE);
    }

    /**
     * Higher numbers are more verbose; a call is emitted only when its level is at most LOG_LEVEL.
     */
    private static int LOG_LEVEL_VERBOSE = 6;
    private static int LOG_LEVEL_DEBUG = 5;
    private static int LOG_LEVEL_INFO = 4;
    private static int LOG_LEVEL_WARNING = 3;
    private static int LOG_LEVEL_ERROR = 2;
    private static int LOG_LEVEL_FATAL = 1;
    private static int LOG_LEVEL_SILENT = 0;

    /**
     * With DEBUG as the threshold, w, i, d and e pass, while v (6 > 5) is dropped entirely, from
     * logcat and from the file.
     */
    private static int LOG_LEVEL = LOG_LEVEL_DEBUG;

    /**
     * output warning log
     *
     * @param message message
     */
    public static synchronized void w(String tag, String message) {
        // Logcat gets the possibly replaced tag, but addLog always records the caller's own tag,
        // with importance false, so these lines are kept only while logmode is nonzero.
        if (LOG_LEVEL_WARNING <= LOG_LEVEL) {
            String mtag = tag;
            if (bDefaultTagEnable) mtag = DEFAULT_TAG;
            Log.w(mtag, message);
            addLog(tag, message, false);
        }
    }

    /**
     * output info log
     *
     * @param message message
     */
    public static synchronized void i(String tag, String message) {
        if (LOG_LEVEL_INFO <= LOG_LEVEL) {
            String mtag = tag;
            if (bDefaultTagEnable) mtag = DEFAULT_TAG;
            Log.i(mtag, message);
            addLog(tag, message, false);
        }
    }


    /**
     * output debug log
     *
     * @param message message
     */
    public static synchronized void d(String tag, String message) {
        if (LOG_LEVEL_DEBUG <= LOG_LEVEL) {
            String mtag = tag;
            if (bDefaultTagEnable) mtag = DEFAULT_TAG;
            Log.d(mtag, message);
            addLog(tag, message, false);
        }
    }

    /**
     * output verbose log
     *
     * @param message message
     */
    public static synchronized void v(String tag, String message) {
        // Does nothing at the current threshold; raising LOG_LEVEL to 6 would enable it.
        if (LOG_LEVEL_VERBOSE <= LOG_LEVEL) {
            String mtag = tag;
            if (bDefaultTagEnable) mtag = DEFAULT_TAG;
            Log.v(mtag, message);
            addLog(tag, message, false);
        }
    }

    /**
     * output error log
     *
     * @param message message
     */
    public static synchronized void e(String tag, String message, boolean write) {
        // Errors reach addLog with importance true, so in performance type they are stored even
        // when logmode is off.
        if (LOG_LEVEL_ERROR <= LOG_LEVEL) {
            String mtag = tag;
            if (bDefaultTagEnable) mtag = DEFAULT_TAG;
            Log.e(mtag, message);
            addLog(tag, message, true);
        }
    }

    /**
     * Reads logmode through the context stored by setContext. For log type 0 the line goes only to
     * the trace file, and only when logmode is nonzero. For any other type the call is forwarded
     * with " E" appended to the tag, so "Net" becomes "Net E" in logcat and in the performance
     * file.
     */
    public static synchronized void e(String tag, String message) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(m_Context);
        int logdata = pref.getInt("logmode", DEFAULT_LOG_MODE);
        if (m_nLogType == 0) {
            if (logdata == 0) {
                return;
            }
            Date date = new Date();
            SimpleDateFormat sdf;
            //Acquisition of time
            try {
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                time = sdf.format(date);
            } catch (Throwable e) {
                Log.i("debug", "Failed to get the fomat time");
            }
            // Outside an incoming binder call this is the process's own pid.
            int pid = Binder.getCallingPid();
            writeToSdcard(time, pid, tag, message);
            return;
        }
        e(tag + " E", message, true);
    }

    /**
     * print detail of exception to error log
     *
     * @param tag tag
     * @param msg message
     * @param e   exception
     */
    public static synchronized void e(String tag, String msg, Throwable e) {
        // A null throwable becomes a plain error. Otherwise the message with the exception text,
        // the exception message and each stack frame are logged as separate error entries, so one
        // exception with 10 frames yields 12 entries.
        if (null == e) {
            e(tag, msg);
        } else {
            e(tag, msg + "\n                                    \t\t" + e.toString());
            e(tag, "Caught exception occourred. Exception=" + e.getMessage());
            StackTraceElement[] es = e.getStackTrace();
            for (StackTraceElement el : es) {
                e(tag, el.toString());
            }
        }
    }

    /**
     * Write log to Sdcard
     */
    private static void writeToSdcard(String eventData, int eventPid,
                                      String eventTag, String eventMessage) {
        // Fields are time, pid, tag and message, separated by tabs and ended with CRLF; newLine
        // below adds a further line break.
        logMsg = eventData + "\t" + eventPid + "\t"
                + eventTag + "\t" + eventMessage + "\r\n";
        //create SSCLOUD Log file
        File sdCard = new File(MyApplication
                .getAppContext()
                .getExternalCacheDir()
                .toString()
                + "/log");
        // add log file directory
        if (!sdCard.exists()) {
            sdCard.mkdirs();
        }
        // create log file
        File logFile = new File(sdCard, LOG_NAME);

        // A missing file gets the header first, and one at or above MAX_LOGFILE_SIZE (102400
        // bytes) is deleted and restarted with a header. initLogFile may skip the header depending
        // on mode; the append below still creates the file.
        if (!logFile.exists()) {
            initLogFile();
        } else if (logFile.length() >= MAX_LOGFILE_SIZE) {
            try {
                logFile.delete();
                initLogFile();
            } catch (Throwable e) {
                Log.i("debug", "Failed to delete the log file which size beyond 1M");
            }
        }
        BufferedWriter writer = null;
        try {
            // Opened in append mode and closed in finally on every path; write failures are only
            // reported to logcat.
            writer = new BufferedWriter(new FileWriter(logFile, true));
            writer.write(logMsg);
            writer.newLine();
            writer.flush();
        } catch (Throwable e) {
            Log.i("debug", "Failed to write to sdCard");
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.e("MyLog", "Could not close stream", e);
                }
            }
        }

    }

    /**
     * Initialize log file
     */
    public static void initLogFile() {
        // Trace type writes the header only when logmode is nonzero; any other type needs logmode
        // other than 0 and LOG_MODE_ON, for example 2.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(m_Context);
        int logdata = pref.getInt("logmode", DEFAULT_LOG_MODE);
        if (m_nLogType == LOG_TYPE_TRACE) {
            if (logdata == 0) {
                return;
            }
        } else {
            if (logdata == 0 || logdata == LOG_MODE_ON) {
                return;
            }
        }
        File sdCard = new File(MyApplication
                .getAppContext()
                .getExternalCacheDir()
                .toString()
                + "/log");
        // add Log file directory
        if (!sdCard.exists()) {
            sdCard.mkdirs();
        }
        // create Log file
        File logFile = new File(sdCard, LOG_NAME);

        BufferedWriter writer = null;
        try {
            // Appends rather than truncates, so if the file already exists the header goes after
            // its current contents.
            writer = new BufferedWriter(new FileWriter(logFile, true));
            writer.write(fileHead);
            writer.newLine();
            writer.flush();
        } catch (Exception e) {
            // do nothing
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.e("MyLog", "Could not close stream", e);
                }
            }
        }
    }

    /**
     * Initialize log array
     */
    public static synchronized void initLogArray() {
        // Only the performance type uses the buffer.
        if (m_nLogType != LOG_TYPE_PERFORMANCE) {
            return;
        }
        m_list.clear();
    }

    /**
     * Store log in array
     */
    public static synchronized void addLog(String tag, String message,
                                           boolean importance) {
        // Lines are dropped unless the type is performance; within that type, non-important lines
        // also need logmode nonzero.
        if (m_nLogType != LOG_TYPE_PERFORMANCE) {
            return;
        }
        // log mode disable
        if (!importance) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(m_Context);
            int logdata = pref.getInt("logmode", DEFAULT_LOG_MODE);
            if (logdata == DEFAULT_LOG_MODE) {
                return;
            }
        }
        Date date = new Date();
        SimpleDateFormat sdf;
        //Acquisition of time
        try {
            // Locale.US keeps digits and separators fixed whatever the device locale; the pattern
            // includes milliseconds.
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            time = sdf.format(date);
        } catch (Throwable e) {
            Log.i("debug", "Failed to get the fomat time");
        }
        //Acquisition of ThreadID
        long threadID = -1;
        // If getId throws, the line carries -1 as its thread id.
        try {
            threadID = Thread.currentThread().getId();
        } catch (Throwable e) {
            Log.i("debug", "Failed to get the thread id");
        }
        //Set log information
        String str;
        // A null tag drops the tag column instead of writing "null", leaving time, thread id and
        // message.
        if (null == tag) {
            str = time + "\t" + threadID + "\t"
                    + message + "\r\n";
        } else {
            str = time + "\t" + threadID + "\t"
                    + tag + "\t" + message + "\r\n";
        }

        m_list.add(str);
        // Save to SD card
        if (m_list.size() >= 0)
        {
            // The size check is true for any list, so every stored line is written out and the
            // buffer cleared at once.
            saveLogArray();
        }
    }

    /**
     * Save log to SD card
     */
    public static synchronized void saveLogArray() {
        // Clears even when the write failed, so pending lines are lost rather than retried.
        if (m_nLogType != LOG_TYPE_PERFORMANCE) {
            return;
        }
        writeToSDCard();
        m_list.clear();
    }

    /**
     * Keeps at most 19 .txt files in the directory, and it is called just before a new file is
     * created, so the total stays at 20 or fewer. With 25 files they are sorted newest first and
     * indices 19 to 24, the six oldest, are deleted. The trace file SSCLOUD_Log.txt also matches
     * .txt and can be among them.
     */
    private static void LeaveNewest9FilesOnly(File logDir) {
        // get log file list under the log directory
        FilenameFilter filter = getFileExtensionFilter(".txt");
        File[] files = logDir.listFiles(filter);
        // in case the file list is longer than 19, it means that the
        // latest 19 files are kept and all the others are removed.
        if (20 <= files.length) {
            // array sorted from newest to oldest last modified time
            Arrays.sort(files, new Comparator<File>() {
                /**
                 * compare by last modified time, newest first
                 *
                 * @param fileFirst  the 1st file
                 * @param fileSecond the 2nd file
                 * @return comparison result
                 */
                public int compare(File fileFirst, File fileSecond) {
                    // Arguments are swapped so that a later lastModified sorts first.
                    return Long.valueOf(fileSecond.lastModified())
                            .compareTo(fileFirst.lastModified());
                }
            });
            // remove the files from index 19
            for (int iIndex = 19; iIndex < files.length; iIndex++) {
                files[iIndex].delete();
            }
        }
    }

    /**
     * Output log to SD card
     */
    private static void writeToSDCard() {
        // An empty buffer writes nothing and creates no file.
        if (m_list.size() > 0) {
            // On the first write of the process, old files are pruned and the timestamped file is
            // created. The header goes to index 0 so it lands at the top of the new file.
            if (null == logFile) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "yyyyMMdd_HHmmssSSS", Locale.US);
                String date = simpleDateFormat.format(new Date());
                //Create a performance log file name
                String fileName = String.format(PERFORMANCE_LOG_NAME, date);

                File fileDir = new File(MyApplication
                        .getAppContext()
                        .getExternalCacheDir().toString()
                        + "/log");
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                LeaveNewest9FilesOnly(fileDir);
                // Creating a log file
                logFile = new File(fileDir, fileName);
                try {
                    // A createNewFile failure is only printed; the FileWriter below still tries to
                    // create the file.
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                m_list.add(0, fileHead + "\r\n");
            }
            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new FileWriter(logFile, true));
                // Each entry is flushed as it is written, so lines written before a failure stay
                // in the file.
                for (int i = 0; i < m_list.size(); i++) {
                    String data = m_list.get(i);
                    writer.write(data);
                    writer.flush();
                }
            } catch (Throwable e) {
                Log.i("debug", "Failed to write to sdCard");
                e.printStackTrace();
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        Log.e("MyLog", "Could not close stream", e);
                    }
                }
            }
        }
    }

    public static void printNativeMemoryInfo(final String tag) {
        // Estimate is max heap minus current heap minus allocated native heap plus free native
        // heap. For example, max 256 MB, total 64 MB, native allocated 20 MB and native free 4 MB
        // give 176 MB. It is logged through i, so it appears only while INFO passes LOG_LEVEL.
        long nativejnimemsize = android.os.Debug.getNativeHeapAllocatedSize();
        long nativesoftjnimemsize = android.os.Debug.getNativeHeapFreeSize();
        i("Memory Info", tag + " : available native size is = "
                + ((Runtime.getRuntime().maxMemory()
                - Runtime.getRuntime().totalMemory()
                - nativejnimemsize + nativesoftjnimemsize) + "B"));
    }

    /**
     * Uses the same shape with different inputs: max heap minus current heap minus total native
     * heap size plus free Java heap.
     */
    public static void printJavaMemoryInfo(final String tag) {
        long maxMemory = Runtime.getRuntime().maxMemory();
        long heapMemorySize = Runtime.getRuntime().totalMemory();
        long softheapFree = Runtime.getRuntime().freeMemory();
        long nativejnimemsize = android.os.Debug.getNativeHeapSize();
        i("Memory Info", tag + " : available heap size is = "
                + ((maxMemory - heapMemorySize
                - nativejnimemsize + softheapFree) + "B"));
    }

    /**
     * Compress Log files
     *
     * @return zip file path
     */
    public static String getZipFilePath() {
        // The zip name has no extension, so the .txt filter never picks it up, even though it is
        // written inside the directory being archived.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyyMMdd_HHmmssSSS", Locale.US);
        String date = simpleDateFormat.format(new Date());
        //Create zip file
        String fileName = "SSCLOUD_Log_" + date;
        File zipFile = new File(MyApplication
                .getAppContext()
                .getExternalCacheDir().toString()
                + "/log/" + fileName);
        // archive target directory
        File logDir = new File(MyApplication
                .getAppContext()
                .getExternalCacheDir().toString()
                + "/log/");
        ZipOutputStream zos = null;
        try {
            // The finally block returns once the stream exists, so null comes back only when
            // opening the zip file fails or closing it throws; any other failure still yields the
            // path.
            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            archive(zos, zipFile, logDir);
        } catch (Exception e) {
            return null;
        } finally {
            if (zos != null) {
                try {
                    zos.closeEntry();
                    zos.flush();
                    zos.close();
                } catch (Exception e) {
                    return null;
                }
                return zipFile.getPath();
            }
        }
        return zipFile.getPath();
    }

    /**
     * Compress the .txt log files under the specified directory
     *
     * @param zos          output stream
     * @param zipfileName  output zipfile
     * @param inputDirName input directory
     */
    private static void archive(ZipOutputStream zos, File zipfileName, File inputDirName) {
        // A non-directory input adds no entries.
        if (!inputDirName.isDirectory()) {
            return;
        }
        // get all log files
        FilenameFilter filter = getFileExtensionFilter(".txt");
        File[] files = inputDirName.listFiles(filter);
        // With no .txt files the archive is closed with no entries.
        if (0 == files.length) {
            return;
        }
        // desc sort
        Arrays.sort(files, Collections.reverseOrder());
        // archive at most 20 log files
        int iIndex = 1;
        for (File file : files) {
            if (!file.isFile() || file.getAbsoluteFile().equals(zipfileName)) {
                continue;
            }
            String fileName = file.getAbsolutePath();
            // Strips the directory prefix and then the leading separator, so the entry name is the
            // bare file name.
            String fileNotfullName = fileName.replace(zipfileName.getParent(), "");
            fileNotfullName = fileNotfullName.substring(1);
            archive(zos, zipfileName, file, fileNotfullName, "Shift_JIS");
            if (iIndex >= 20) {
                break;
            }
            iIndex++;
        }
    }

    /**
     * get a filename filter by extension
     *
     * @param extension
     * @return a filename filter of the specific extension
     */
    public static FilenameFilter getFileExtensionFilter(final String extension) {
        // Case-sensitive suffix test on the name only; directories that match are dropped later by
        // the isFile check in archive.
        return new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                return s.endsWith(extension);
            }
        };
    }

    /**
     * Archive specified files
     *
     * @param zos          output stream
     * @param zipfileName  output zipfile
     * @param inputFile    input file
     * @param fileNotfullName zip file name
     * @param charSetName CharSet
     * @return true:Compress success. false:Compress fail.
     */
    private static boolean archive(ZipOutputStream zos, File zipfileName, File inputFile,
                                   String fileNotfullName, String charSetName) {
        //Default compression level.
        zos.setLevel(-1);
        // Streams the file into a new entry in 1 KB chunks. Any exception returns false, and the
        // caller moves to the next file without checking the result.
        try {
            // set entry name
            zos.putNextEntry(new ZipEntry(fileNotfullName));

            BufferedInputStream bis = new BufferedInputStream(
                    new FileInputStream(inputFile));

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file, and the last chunk may hold fewer than 1024 bytes,
            // so only len bytes are written.
            while ((len = bis.read(buf, 0, 1024)) != -1) {
                zos.write(buf, 0, len);
            }

            bis.close();
            zos.closeEntry();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

}
