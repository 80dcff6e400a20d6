/*
 * Collects diagnostic messages, sends them to Android logcat and, depending on a log type read
 * from resources and a "logmode" preference, also writes them to text files under the external
 * cache "log" folder. The trace path appends to one fixed file that is restarted once it reaches a
 * size cap. The performance path queues lines in a static list and flushes them to a timestamped
 * file per process. getZipFilePath bundles up to 20 of those text files into one archive.
 * setContext must run first, because most methods read m_Context without a null check, and every
 * method shares its static state.
 */
package com.belnonex.pfu.mobilemodule;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belnonex.pfu.camerascanner.R;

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
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CameraScanLog {
	private static final String DEFAULT_TAG = "ScanSnap";

	// Log mode {off/on}.
	/** Log mode : off. */
	public static final int LOG_MODE_OFF = 0;
	
	/** Log mode : on. */
	public static final int LOG_MODE_ON = 1;

	/** Default log mode. */
	public static final int DEFAULT_LOG_MODE = LOG_MODE_OFF;

	/** Log file name. */
	public static final String LOG_NAME = "/camera_scan_Log.txt";
	
	/** Max LOG file size */
	public static final long MAX_LOGFILE_SIZE = 100 * 1024;

	/**
	 * Only the first context passed to setContext is stored; later calls keep it.
	 */
	private static Context m_Context;

	/**
	 * time is shared by both write paths, so if date formatting fails, the previous timestamp is
	 * reused.
	 */
	private static String logMsg, time;

	/**
	 * Performance-log file for this process, created on the first flush and then appended to until
	 * the process ends.
	 */
	private static File logFile;
	
	private static String fileHead;
	
	/**
	 * Pending performance-log lines; writeToSDCard inserts the header at index 0 before the first
	 * write.
	 */
	private static ArrayList<String> m_list = new ArrayList<String>();

    public static final String PERFORMANCE_LOG_NAME = "/camera_scan_log_%s.txt";

    private static final int LOG_TYPE_TRACE = 1;
    private static final int LOG_TYPE_PERFORMANCE = 2;
    private static int m_nLogType = LOG_TYPE_TRACE;

	/**
	 * Builds the device header from model, manufacturer and OS release only on the first call, but
	 * re-reads the log type on every call. A value other than 1 or 2 falls back to trace, and a
	 * non-numeric resource makes Integer.parseInt throw NumberFormatException.
	 */
	public static void setContext(Context environment) {
		if (null == m_Context) {
			m_Context = environment;
			fileHead = m_Context.getResources().getString(R.string.environment_setting_sendlog_model) + " : " + android.os.Build.MODEL + "\n"
					+ m_Context.getResources().getString(R.string.environment_setting_sendlog_brand) + " : " + android.os.Build.MANUFACTURER + "\n"
					+ m_Context.getResources().getString(R.string.environment_setting_sendlog_OS_version) + " : " + android.os.Build.VERSION.RELEASE + "\n"
					+ "2 : 2.0.0";
		}
        m_nLogType = Integer.parseInt(m_Context.getResources().getString(R.string.logtype));
        if (m_nLogType != LOG_TYPE_TRACE && m_nLogType != LOG_TYPE_PERFORMANCE)
            m_nLogType = LOG_TYPE_TRACE;
	}
	
	/**
	 * Returns the "logmode" integer from default shared preferences, or 0 (off) if it was never
	 * set.
	 */
	public static int getLogMode(){
		SharedPreferences preference;
		int Value = 0;
		preference = PreferenceManager.getDefaultSharedPreferences(m_Context);
		Value = preference.getInt("logmode", DEFAULT_LOG_MODE);
		return Value;
	}

    /**
     * Higher numbers are more verbose: a call is logged when its level is at or below LOG_LEVEL.
     */
    private static int LOG_LEVEL_VERBOSE = 6;
    private static int LOG_LEVEL_DEBUG = 5;
    private static int LOG_LEVEL_INFO = 4;
    private static int LOG_LEVEL_WARNING = 3;
    private static int LOG_LEVEL_ERROR = 2;
    private static int LOG_LEVEL_FATAL = 1;
    private static int LOG_LEVEL_SILENT = 0;

    /**
     * When true, logcat entries use "ScanSnap" as their tag, while addLog still records the
     * caller's tag.
     */
    private static Boolean bDefaultTagEnable = false;

    /**
     * At 5, warning (3), info (4), debug (5) and error (2) pass, but verbose (6) is dropped
     * because 6 <= 5 is false.
     */
    private static int LOG_LEVEL = 5;

    public static synchronized void w(String tag, String msg) {
        if (LOG_LEVEL_WARNING <= LOG_LEVEL) {
            String strTag = tag;
            if (bDefaultTagEnable) {
                strTag = DEFAULT_TAG;
            }
            Log.w(strTag, msg);
            // Passing false makes addLog honour the "logmode" preference, unlike the error path.
            addLog(tag, msg, false);
        }
    }

    public static synchronized void i(String tag, String msg) {
        if (LOG_LEVEL_INFO <= LOG_LEVEL) {
            String strTag = tag;
            if (bDefaultTagEnable) {
                strTag = DEFAULT_TAG;
            }
            Log.i(strTag, msg);
            addLog(tag, msg, false);
        }
    }

    public static synchronized void d(String tag, String msg) {
        if (LOG_LEVEL_DEBUG <= LOG_LEVEL) {
            String strTag = tag;
            if (bDefaultTagEnable) {
                strTag = DEFAULT_TAG;
            }
            Log.d(strTag, msg);
            addLog(tag, msg, false);
        }
    }

    public static synchronized void v(String tag, String msg) {
        if (LOG_LEVEL_VERBOSE <= LOG_LEVEL) {
            String strTag = tag;
            if (bDefaultTagEnable) {
                strTag = DEFAULT_TAG;
            }
            Log.v(strTag, msg);
            addLog(tag, msg, false);
        }
    }

    /**
     * Outputs ERROR level logs.
     * @param tag Name of the module for which log is output.
     *          msg Log.
     */
    public static synchronized void e(String tag, String msg, boolean level) {
        if (LOG_LEVEL_ERROR <= LOG_LEVEL) {
            String strTag = tag;
            if (bDefaultTagEnable) {
                strTag = DEFAULT_TAG;
            }
            Log.e(strTag, msg);
            addLog(tag, msg, true);
        }
    }

    /**
     * Outputs ERROR level logs.
     * @param tag Name of the module for which log is output.
     *          msg Log.
     */
	public static synchronized void e(String tag, String msg) {
		// The preference is read before the branch, so m_Context must already be set even when
		// only the else branch runs.
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(m_Context);
		int Value = preference.getInt("logmode", DEFAULT_LOG_MODE);
        if (m_nLogType == 0)
        {
            if (Value == LOG_MODE_OFF)
                return;
            Date nowtime = new Date();
            String timeFormat = "yyyy-MM-dd HH:mm:ss";
            try {
                SimpleDateFormat formatter = new SimpleDateFormat(timeFormat, Locale.US);
                time = formatter.format(nowtime);
            } catch (Throwable ex) {
                Log.i("debug", "Failed to get the fomat time");
            }
            int pid = android.os.Binder.getCallingPid();
            writeToSdcard(time, pid, tag, msg);
        }
        else
            e(tag + " E", msg, true);
	}

	/**
     * Outputs ERROR level logs.
	 * @param tag Name of the module for which log is output.
	 * @param msg Log.
	 * @param th Exception.
	 */
	public static synchronized void e(String tag, String msg, Throwable th) {
		// Each piece goes out as a separate e call. A non-null throwable with 3 stack frames
		// produces 5 entries: the message with toString, getMessage, then one per frame.
		if (th == null) {
			e(tag, msg);
		} else {
			e(tag, msg + "\n                                    \t\t" + th.toString());
			e(tag, "Caught exception occourred. Exception=" + th.getMessage());
			StackTraceElement[] stack = th.getStackTrace();
			for (StackTraceElement ste : stack) {
				e(tag, ste.toString());
			}
		}
	}
	
	private static void writeToSdcard(String time, int pid, String tag, String msg){
		// Each record is tab-separated time, pid, tag and message, ending in "\r\n"; bw.newLine
		// then adds a further separator.
		logMsg = time +"\t"+ pid +"\t" +tag+"\t"+msg + "\r\n" ;
		
		File dirs = new File(m_Context.getExternalCacheDir().toString() + "/log");

		if (!dirs.exists()) {
			dirs.mkdirs();
		}

		File file = new File(dirs, LOG_NAME);

		// initLogFile writes the device header before the first record. A file at or above 102400
		// bytes is deleted and started again with a fresh header.
		if(!file.exists()){
			CameraScanLog.initLogFile();
		}
		else {
			if (file.length() >= MAX_LOGFILE_SIZE) {
				try {
					file.delete();
					CameraScanLog.initLogFile();
				} catch (Throwable ex) {
					Log.i("debug", "Failed to delete the log file which size beyond 1M");
				}
			}
		}
		BufferedWriter bw = null;
		try {
			// FileWriter in append mode creates the file if initLogFile did not.
			bw = new BufferedWriter(new FileWriter(file, true));
			bw.write(logMsg);
			bw.newLine();
			bw.flush();
		} catch (Throwable ex) {
			Log.i("debug", "Failed to write to sdCard");
			ex.printStackTrace();
		} finally {
			try {
				if (bw != null) {
					bw.close();
				}
			} catch (IOException ex) {
				Log.e("MyLog", "Could not close stream", ex);
			}
	 	}
	}
	
	/**
	 * Appends the device header to the fixed trace file. In trace mode it returns early when
	 * logging is off. Write failures are caught silently.
	 */
	public static void initLogFile()
	{
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(m_Context);
		int Value = preference.getInt("logmode", DEFAULT_LOG_MODE);
        if (m_nLogType == LOG_TYPE_TRACE)
        {
            if (Value == LOG_MODE_OFF)
                return;
        }
        else {
            if (Value == LOG_MODE_OFF || Value == LOG_MODE_ON)
                return;
        }
		File dirs = new File(m_Context.getExternalCacheDir().toString() + "/log");
		if (!dirs.exists()) {
			dirs.mkdirs();
		}

		File file = new File(dirs, LOG_NAME);
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(file, true));
			bw.write(fileHead);
			bw.newLine();
			bw.flush();
		} catch (Exception ex) {
		} finally {
			try {
				if (bw != null) {
					bw.close();
				}
			} catch (IOException ex) {
				Log.e("MyLog", "Could not close stream", ex);
			}
		}
	}

    /**
     * Discards queued lines, but only in performance mode.
     */
    public static synchronized void initLogArray()
    {
        if (m_nLogType != LOG_TYPE_PERFORMANCE)
            return;
        m_list.clear();
    }

	/** Add log to log list. */
    public static synchronized void addLog(String _tag, String _msg, boolean force) {
        if (m_nLogType != LOG_TYPE_PERFORMANCE)
            return;
		if (!force)
        {
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(m_Context);
            int Value = preference.getInt("logmode", DEFAULT_LOG_MODE);
            if (Value == LOG_MODE_OFF)
                return;
        }
		Date nowtime = new Date();
		String timeFormat = "yyyy-MM-dd HH:mm:ss.SSS";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(timeFormat, Locale.US);
			time = formatter.format(nowtime);
		} catch (Throwable ex) {
			Log.i("debug", "Failed to get the fomat time");
		}
        long threadID = -1;
        try {
            threadID = Thread.currentThread().getId();
        } catch (Throwable ex) {
            Log.i("debug", "Failed to get the thread id");
        }
        String logMsg;
        if( _tag == null ){
            logMsg = time + "\t" + threadID + "\t" + _msg + "\r\n" ;
        }
        else{
            logMsg = time +"\t"+ threadID +"\t" + _tag + "\t" + _msg + "\r\n" ;
        }
        m_list.add(logMsg);
        // The size check is always true, so every entry is written to disk at once and the list is
        // cleared.
        if (m_list.size() >= 0) {
            saveLogArray();
        }
	}
	
	/** Write to sdcard and clear the list. */
    public static synchronized void saveLogArray() {
        if (m_nLogType != LOG_TYPE_PERFORMANCE)
            return;
		writeToSDCard();
		m_list.clear();
	}

    /**
     * When there are 20 or more .txt files, it sorts them newest first by modification time and
     * deletes every file from index 19 on, keeping 19. With 25 files, it deletes 6.
     */
    private static void LeaveNewest9FilesOnly(File dirs)
    {
        FilenameFilter filter = getFileExtensionFilter(".txt");
        File [] listFiles = dirs.listFiles ( filter );
        if( 20 > listFiles.length )
            return;

        // Newest first.
        Arrays.sort(
                listFiles,
                new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        return Long.valueOf(f2.lastModified()).compareTo(Long.valueOf(f1.lastModified()));
                    }
                }
        );

        for (int i = 19 ; i < listFiles.length ; i++) {
            listFiles[i].delete();
        }
    }

    /** Write to sdcard. */
    private static void writeToSDCard() {
        if (m_list.size() > 0) {
            if (logFile == null) {
                java.util.Date date = new Date();
                String strDate = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(date);
                String fileName = String.format(PERFORMANCE_LOG_NAME, strDate);
                File dirs = new File(m_Context.getExternalCacheDir().toString() + "/log");
                if (!dirs.exists()) {
                    dirs.mkdirs();
                }
                LeaveNewest9FilesOnly(dirs);
                logFile = new File(dirs, fileName);
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Because the header is queued at index 0, it lands at the top of the new file,
                // ahead of the pending lines.
                m_list.add(0, fileHead + "\r\n");
            }
            BufferedWriter bw = null;
            try {
                bw = new BufferedWriter(new FileWriter(logFile, true));

                for (int i = 0; i < m_list.size(); i++) {
                    bw.write(m_list.get(i));
                    bw.flush();
                }

            } catch (Throwable ex) {
                Log.i("debug", "Failed to write to sdCard");
                ex.printStackTrace();
            } finally {
                try {
                    if (bw != null) {
                        bw.close();
                    }
                } catch (IOException ex) {
                    Log.e("MyLog", "Could not close stream", ex);
                }
            }
        }
    }

    /**
     * Estimate = max heap - current heap - native allocated + native free. For example, 256 MB -
     * 64 MB - 20 MB + 4 MB = 176 MB, logged in bytes at info level.
     */
    public static void printNativeMemoryInfo(String _strTime)
    {
        long nHeapAllocSize = android.os.Debug.getNativeHeapAllocatedSize();
        long nHeapFreeSize = android.os.Debug.getNativeHeapFreeSize();
        long MaxMem = Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() - nHeapAllocSize;
        MaxMem = MaxMem + nHeapFreeSize;
        CameraScanLog.i("Memory Info", _strTime + " : available native size is = " + MaxMem + "B");
    }

    /**
     * Estimate = max heap - current heap - native heap size + free Java heap. For example, 256 -
     * 64 - 30 + 10 = 172 MB, logged in bytes.
     */
    public static void printJavaMemoryInfo(String _strTime)
    {
        long MaxMem = Runtime.getRuntime().maxMemory();
        long TotalMem = Runtime.getRuntime().totalMemory();
        long FreeMem = Runtime.getRuntime().freeMemory();
        long nDVMAllocSize = android.os.Debug.getNativeHeapSize();
        MaxMem = MaxMem - TotalMem - nDVMAllocSize;
        MaxMem = MaxMem + FreeMem;
        CameraScanLog.i("Memory Info", _strTime + " : available heap size is = " + MaxMem + "B");
    }

	/** Zip the log files and return the ZIP file the path. */
	public static String getZipFilePath() {
		String filePath = null;
	    java.util.Date date = new Date();
	    String strDate = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(date);
		// The archive name has no ".txt" suffix, so the filter in archive never picks it up as an
		// input.
		File zipFile = new File(m_Context.getExternalCacheDir().toString() + "/log/SSCLOUD_Log_" + strDate);
		File dirs = new File(m_Context.getExternalCacheDir().toString() + "/log/");
		ZipOutputStream out = null;
		try {
			out = new ZipOutputStream(new FileOutputStream(zipFile));
			archive(out, zipFile, dirs);
		} catch (Exception ex) {
			filePath = null;
		} finally {
			if (out != null) {
				try {
					out.closeEntry();
					out.flush();
					out.close();
					// A path is returned only after the stream closes without error. If the output
					// stream could not be opened, out stays null and null is returned.
					filePath = zipFile.getPath();
				} catch (Exception e1) {
					filePath = null;
				}
			}
		}
		
		return filePath;
	}
	
	/**
	 * Archive all text files in the specified folder.
	 * @param out Stream to write to the zip file.
	 * @param parentFile Zip file to be generated.
	 * @param folder Pats of the folder to be archived.
	 */
	private static void archive(ZipOutputStream out, File parentFile, File folder) {
		// The .txt files are sorted in reverse path order, and at most 20 are added; cnt counts
		// only files actually added. Each entry name is the absolute path with the zip's parent
		// folder removed and the leading separator stripped. For example, "/c/log/a.txt" with
		// parent "/c/log" becomes "a.txt".
		if (folder.isDirectory()) {
			FilenameFilter filter = getFileExtensionFilter(".txt");
			File[] fileArray = folder.listFiles(filter);
			if(fileArray.length != 0){
				Arrays.sort(fileArray, Collections.reverseOrder());
				int cnt = 1;
				for (File file : fileArray) {
					if (file.isFile() && !file.getAbsoluteFile().equals(parentFile)) {
						String reName = file.getAbsolutePath().replace(parentFile.getParent(), "").substring(1);
						archive(out, parentFile, file, reName, "Shift_JIS");
						if(cnt >= 20){
							break;
						}else{
							cnt++;
						}
					}
				}
			}
		}
	}

    /**
     * The match is a case-sensitive suffix test on the bare file name, so "x.TXT" is not accepted.
     */
    public static FilenameFilter getFileExtensionFilter( final String _extension ){
        return new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith( _extension );
            }
        };
    }

	/**
	 * Add one file to the zip file.
	 * @param out Stream to write to the zip file.
	 * @param parentFile Zip file to be generated.
	 * @param file File to be added.
	 * @param name Entry name.
	 * @param charsetName Character type.
	 * @return Results of archiving.
	 */		
	private static boolean archive(ZipOutputStream out, File parentFile, File file, String name, String charsetName) {
		// Streams the file into a new entry in 1024-byte chunks. Any exception makes the method
		// return false, and the input stream is closed in every case.
		boolean flag = true;
		out.setLevel(Deflater.DEFAULT_COMPRESSION);
		BufferedInputStream input = null;
		try {
			out.putNextEntry(new ZipEntry(name));
			input = new BufferedInputStream( new FileInputStream(file));
			byte[] buffer = new byte[1024];
			int buffNum = 0;
			while ((buffNum = input.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, buffNum);
			}
			input.close();
			out.closeEntry();
		} catch (Exception e) {
			flag = false;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException ex) {
					Log.e("MyLog", "Could not close stream", ex);
				}
			}
		}
	    return flag;
	}
}
