/*
 * Builds one PDF from a queue of JPEG paths, handing each path to the native creator on a single
 * background worker thread. createPdf opens the native document and starts the worker, addImage
 * queues a path and blocks until it has been consumed, and close or cancel end the worker and wait
 * for it. The worker closes the native document itself when its loop ends. Results from both sides
 * collect in m_errCodeRtr, which checkError returns. clear then drops the singleton, so the next
 * getInstance call builds a fresh object with an unstarted thread.
 */
package com.belnonex.pfu.scloud.pdf;

import android.util.Log;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.util.MyLog;

import java.io.File;
import java.util.LinkedList;

public class PDFCreate {
    
    private String TAG = "PDFCreate";
    
    private PDFCreator creator = new PDFCreator();
    /**
     * Counts pages added successfully; createPdf only opens a new document while this is still 0.
     */
    public volatile int m_PageCount = 0;
    private volatile boolean m_Stop = false;
    /**
     * Set from inside the worker's run, so it becomes true only once the thread is actually
     * running.
     */
    private boolean m_ThreadStart = false;
    private LinkedList<String> m_WaitImageList = new LinkedList<String>();
    /**
     * Creator string plus document type, passed to the native close as the document info.
     */
    private String PDFinfo = null;
    /**
     * Starts at 1, not the native success code 0, so if the worker ends before any AddJpeg call
     * the close path takes the failure branch.
     */
    public volatile int m_addPageReturnErrCode = 1;
    public String m_PDFFileName;
    private volatile boolean b_closePDF = false;
    /**
     * Native document handle; 0 means the native create failed, and the worker then skips the
     * native close.
     */
    private long PDFID;
    private int logMode;
    /**
     * Holds either the Java-side codes 1 to 3 or a native code of 0 or below, depending on where
     * the last result came from.
     */
    private int m_errCodeRtr = PDFCreateErrCode.noErr;
    /**
     * The image the worker has taken off the queue but not yet added; addImage keeps waiting while
     * this is non-null.
     */
    private volatile String m_image = null;
    private static PDFCreate mInstance = null;

    /**
     * Double-checked lazy creation under the class lock, so concurrent first calls build only one
     * instance.
     */
    public static PDFCreate getInstance() {
        if (mInstance == null) {

            synchronized (PDFCreate.class) {
                if (mInstance == null) {
                    mInstance = new PDFCreate();
                }
            }
        }
        return mInstance;
    }

    /**
     * Zero and negative values are results returned by the native library; the positive values are
     * set on the Java side.
     */
    public static class PDFCreateErrCode {
        public static final int PFU_PDF_CREATOR_RTN_SUCCESS = 0; // 正常終了
        public static final int PFU_PDF_CREATOR_RTN_ERR_PARAM = -1; // パラメータ異常
        public static final int PFU_PDF_CREATOR_RTN_ERR_PDF_NOT_CREATE = -10; // PDF
                                                                              // 未作成or未OPEN
        public static final int PFU_PDF_CREATOR_RTN_ERR_FILE_WRITE = -11; // ファイル書き込み失敗
        public static final int PFU_PDF_CREATOR_RTN_ERR_FILE_NOT_SUPPORTED = -12; // 未サポートフォーマット
        public static final int PFU_PDF_CREATOR_RTN_ERR_FILE_NOT_EXIST = -13; // ファイル存在なし
        public static final int PFU_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE = -14; // 不正のイメージ
        public static final int PFU_PDF_CREATOR_RTN_ERR_NO_MEM = -15; // メモリ不足
        public static final int PFU_PDF_CREATOR_RTN_ERR_PAPE_OVER_MAX = -16; // 最大PAGE数を超えた
        public static final int PFU_PDF_CREATOR_RTN_ERR_NO_PAGE = -17; // PAGEなし
        public static final int PFU_PDF_CREATOR_RTN_ERR_OVER_SIZE = -18; // 大きすぎで制作継続不可

        public static final int noErr = 1;
        public static final int unknownErr = 2;
        public static final int createPdfFileErr = 3;
    }

    public boolean createPdf(final String pdfFileName, String docType,
            boolean isEScan) {
        MyLog.d(TAG, "Create PDF file start:" + pdfFileName);
        m_errCodeRtr = PDFCreateErrCode.noErr;

        logMode = MyLog.getLogMode();
        // A second call on an instance that already has pages falls through to the
        // createPdfFileErr path.
        if (m_PageCount == 0) {
            MyLog.e(TAG, "create pdf");
            m_PDFFileName = pdfFileName;
            PDFinfo = getCreatorInfo(isEScan) + docType;

            // Native logging is turned on for any log mode other than 0.
            PDFID = creator.CreatePDF(m_PDFFileName,
                    (logMode == 0) ? false : true);
            if (PDFID != 0 && !m_ThreadStart) {
                m_addPageThread.start();
                MyLog.e(TAG, "Create PDF file end");
                return true;
            }
        }
        // Reached when pages already exist, the native create returned 0, or the worker had
        // already started.
        m_errCodeRtr = PDFCreateErrCode.createPdfFileErr;
        MyLog.e(TAG, "Create PDF file false; Err code is " + m_errCodeRtr);
        return false;
    }

    public void addImage(String imagePath) {
        MyLog.d(TAG, "Add image to list start:" + imagePath);
        synchronized (m_WaitImageList) {
            m_WaitImageList.add(imagePath);
        }
        // Polls every 100 ms; because && binds tighter than ||, the loop ends on cancel or once
        // the queue is empty and no image is in progress.
        while (true) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                MyLog.e(TAG, "sleep failed", e);
                break;
            }
            if (m_Stop || m_WaitImageList.size() == 0 && m_image==null) {
                break;
            }
        }
        MyLog.e(TAG, "Add iamge to imageList end");
    }

    public void close() {
        MyLog.d(TAG, "PDF close start");
        b_closePDF = true;
        // The worker drains the remaining queue and performs the native close before join returns,
        // so the file check below sees the final file.
        joinAddPageThread();

        File file = new File(m_PDFFileName);
        // A file that is missing after a close is reported as a write failure.
        if (!file.exists()) {
            MyLog.d(TAG, "file delete!!!..file is " + m_PDFFileName);
            m_errCodeRtr = PDFCreateErrCode.PFU_PDF_CREATOR_RTN_ERR_FILE_WRITE;
        }

        clear();
        MyLog.d(TAG, "PDF close end");
    }

    public void cancel() {
        MyLog.d(TAG, "PDF cancel start");
        // The worker checks m_Stop at the top of each pass, so an image already being added
        // finishes before the join returns and the file is deleted.
        m_Stop = true;
        joinAddPageThread();
        File file = new File(m_PDFFileName);
        if (file.exists()) {
            file.delete();
        }
        clear();
        MyLog.d(TAG, "PDF cancel end");
    }

    public int checkError() {
        MyLog.d(TAG, "checkError start; err code is " + m_errCodeRtr);
        return m_errCodeRtr;
    }

    /**
     * If the join is interrupted, unknownErr is recorded and the caller continues without waiting.
     */
    private void joinAddPageThread() {
        if (m_addPageThread.isAlive()) {
            try {
                MyLog.d(TAG, "Thread join");
                m_addPageThread.join();
                MyLog.e(TAG, "Thread join end");
            } catch (InterruptedException e) {
                MyLog.e(TAG, "Thread join faile", e);
                m_errCodeRtr = PDFCreateErrCode.unknownErr;
            }
        }
    }

    public void clear() {
        Log.e(TAG, "clear start");
        MyLog.addLog(TAG, "clear start", false);
        m_WaitImageList.clear();
        // A Thread can only be started once, so dropping the singleton lets the next getInstance
        // create an object with a new worker.
        mInstance = null;
        Log.e(TAG, "clear end");
        MyLog.addLog(TAG, "clear end", false);
    }

    private Thread m_addPageThread = new Thread(new Runnable() {
        @Override
        public void run() {
            MyLog.d(TAG,"m_addPageThread start");
            m_ThreadStart = true;
            while (true) {
                if (m_Stop) {
                    MyLog.d(TAG, "Break add page thread1");
                    break;
                }
                // Checks and takes from the queue under its lock; the loop ends only when the
                // queue is empty and close has been requested.
                synchronized (m_WaitImageList) {
                    if (m_WaitImageList.size() == 0 && b_closePDF) {
                        MyLog.d(TAG, "b_closePDF = true break");
                        break;
                    } else {
                        if (m_WaitImageList.size() > 0) {
                            m_image = m_WaitImageList.removeFirst();
                        }
                    }
                }

                // When nothing is queued, the worker sleeps 300 ms and polls again.
                if (m_image == null) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        MyLog.e(TAG, "sleep faile", e);
                        m_errCodeRtr = PDFCreateErrCode.unknownErr;
                    }
                    continue;
                }
                MyLog.d(TAG, "add page to PDF:" + m_image);
                m_addPageReturnErrCode = creator.AddJpeg(PDFID,
                        m_image);
                // Cleared before the result is checked, so a waiting addImage can return even when
                // the add fails.
                m_image = null;
                if (m_addPageReturnErrCode != PDFCreateErrCode.PFU_PDF_CREATOR_RTN_SUCCESS) {
                    MyLog.e(TAG,
                            "Add page faile" + "Err = "
                                    + m_addPageReturnErrCode);
                    m_errCodeRtr = m_addPageReturnErrCode;
                    // The first failed add ends the loop; any images still queued are never added.
                    break;
                }
                m_PageCount += 1;
                MyLog.d(TAG, "add page = " + m_PageCount);
            }

            if (PDFID != 0) {
                if (m_addPageReturnErrCode != PDFCreateErrCode.PFU_PDF_CREATOR_RTN_SUCCESS) {
                    // For the over-size code, the worker waits until close or cancel is called
                    // before closing, and the native close result then replaces the stored code.
                    if (m_addPageReturnErrCode == PDFCreateErrCode.PFU_PDF_CREATOR_RTN_ERR_OVER_SIZE) {
                        while (!b_closePDF && !m_Stop) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                MyLog.e(TAG, "sleep failed", e);
                                m_errCodeRtr = PDFCreateErrCode.unknownErr;
                            }
                        }

                        m_errCodeRtr = creator.ClosePDF(PDFID, PDFinfo);
                    } else {
                        // For other failures the add error stays in m_errCodeRtr and the close
                        // result is discarded.
                        creator.ClosePDF(PDFID, PDFinfo);
                    }

                    MyLog.e(TAG, "Native close PDF faile");
                } else {
                    m_errCodeRtr = creator.ClosePDF(PDFID, PDFinfo);
                }
            }
            MyLog.d(TAG,"m_addPageThread end");
        }
    });

    private static final String FILE_HEAD = "PFU ScanSnap Cloud ";
    private static final String OS_TYPE = " Android";
    private static final String E_DOC_QUALITY = " Quality for e-Scan";
    /**
     * Read once from the app resources when the class loads.
     */
    private static final String APP_VERSION = MyApplication.getAppContext()
            .getString(R.string.version);

    /**
     * For example, true gives "PFU ScanSnap Cloud " + version + " Quality for e-Scan Android".
     */
    public static String getCreatorInfo(boolean isEScan) {
        if (isEScan) {
            return FILE_HEAD + APP_VERSION + E_DOC_QUALITY + OS_TYPE;
        } else {
            return FILE_HEAD + APP_VERSION + OS_TYPE;
        }
    }
}
