/*
 * Builds one PDF per session from image files. createPdf opens the output through PFUPDFCreator
 * and starts one worker thread; addImage queues image paths on a wait list shared with that
 * worker, which takes them in order, calls PDFAdd for each and counts pages. While it works, the
 * worker keeps a bounded number of recent image files on disk and deletes older ones. close lets
 * the worker drain the queue before PDFClose, cancel stops it at its next loop pass, and both then
 * join it and call clear so the next getInstance builds a fresh object.
 */
package com.belnonex.pfu.mobile.device;

import java.io.File;

class PDFCreater {
    /**
     * Result of PDFCreate; the worker calls PDFClose at the end only when this is true.
     */
    private boolean PDFCreateSuccess;
    private PFUPDFCreator creator = new PFUPDFCreator();
    /**
     * Upper bound N on image files kept on disk, counting saved files plus files still waiting;
     * createPdf turns a negative value into 2.
     */
    private int m_saveImageNum;
    private PFULog MyLog = PFULog.getInstance();
    private String TAG = "";
    public String m_PDFFileName;
    /**
     * clear sets this back to null, so each session gets a new object with its own worker thread
     * and a pageCount of 0.
     */
    private static PDFCreater mInstance = null;
    private final int DEFAULT_PAGE_COUNT = 0;
    /**
     * Incremented only by the worker after a successful PDFAdd; createPdf refuses to start while
     * it is nonzero.
     */
    public volatile int pageCount = DEFAULT_PAGE_COUNT;
    private SyncImageProcessThread m_SyncImageProcessThread = new SyncImageProcessThread();
    private String PDFinfo = null;
    /**
     * Last PDFAdd result; it stays noErr (1) when no page was added, and the worker's closing code
     * treats that like success.
     */
    public volatile int m_addPageReturnErrCode = PDFCreaterErrCode.noErr;
    /**
     * Set by close; the worker leaves its loop on this flag only once the wait list is empty, so
     * images already queued are still added.
     */
    private volatile boolean b_closePDF = false;
    /**
     * Value returned by checkError; a later failure overwrites an earlier one, and the worker's
     * PDFClose result replaces it at the end.
     */
    private int m_errCodeRtr = PDFCreaterErrCode.noErr;

    private String image = null;
    /**
     * True from worker start until its loop exits, so it turns false before PDFClose has run.
     */
    private volatile boolean m_bAddPageThreadRunning = false;

    boolean isAddPageThreadRunning() {
        return m_bAddPageThreadRunning;
    }

    /**
     * A Thread object can be started only once, so createPdf guards the start and each new session
     * needs a new instance.
     */
    private Thread m_addPageThread = new Thread(new Runnable() {
        @Override
        public void run() {
            boolean bGetIamge = false;
            MyLog.addLog(TAG, "m_addPageThread start", PFUDeviceManager.LOG_LEVEL_DEBUG);
            // Set before any work so the wait in addImage ends and a second createPdf on this
            // instance is refused.
            m_SyncImageProcessThread.m_ThreadStart = true;
            m_bAddPageThreadRunning = true;
            while (true) {
                if (m_SyncImageProcessThread.m_Stop) {
                    MyLog.addLog(TAG, "Break add page thread1", PFUDeviceManager.LOG_LEVEL_DEBUG);
                    break;
                }
                // The wait list is shared with addImage and getWaitImageCount, so each read or
                // change of it happens under its lock.
                synchronized (m_SyncImageProcessThread.m_WaitImageList) {
                    if (m_SyncImageProcessThread.m_WaitImageList.size() == 0 && b_closePDF) {
                        MyLog.addLog(TAG, "b_closePDF = true break", PFUDeviceManager.LOG_LEVEL_DEBUG);
                        break;
                    }

                    if (m_SyncImageProcessThread.m_WaitImageList.size() > 0) {
                        bGetIamge = true;
                        // The head is only peeked; it is removed after PDFAdd returns, so
                        // getWaitImageCount still counts the page being added.
                        image = m_SyncImageProcessThread.m_WaitImageList.peek();
                    } else {
                        bGetIamge = false;
                    }
                }
                // A null image means either the queue was empty or its head entry was null; a null
                // entry is dropped, then the worker sleeps 300 ms and retries.
                if (image == null) {
                    if (bGetIamge) {
                        synchronized (m_SyncImageProcessThread.m_WaitImageList) {
                            m_SyncImageProcessThread.m_WaitImageList.removeFirst();
                        }
                    }
                    try {
                        Thread.sleep(300);
                        continue;
                    } catch (InterruptedException e) {
                        MyLog.addLog(TAG, "sleep faile", PFUDeviceManager.LOG_LEVEL_INFO);
                        m_errCodeRtr = PDFCreaterErrCode.unknownErr;
                        e.printStackTrace();
                        continue;
                    }
                }
                MyLog.addLog(TAG, "add page to PDF:" + image, PFUDeviceManager.LOG_LEVEL_DEBUG);
                m_addPageReturnErrCode = creator.PDFAdd(image);
                if (bGetIamge) {
                    synchronized (m_SyncImageProcessThread.m_WaitImageList) {
                        m_SyncImageProcessThread.m_WaitImageList.removeFirst();
                    }
                }
                int wil = 0;
                synchronized (m_SyncImageProcessThread.m_WaitImageList) {
                    wil = m_SyncImageProcessThread.m_WaitImageList.size();
                }
                // wil counts this page plus the images still waiting behind it.
                wil++;
                // Keeps saved plus waiting files within N: if they reach N, all saved files are
                // deleted and this page is saved only when wil equals N, else its file is deleted
                // too. Example N=2 with one image waiting: wil=2, the save list is emptied and
                // this page becomes its only entry. With N=0 every page's file is deleted right
                // after it is added.
                if (wil >= m_saveImageNum) {
                    while (m_SyncImageProcessThread.m_SaveImageList.size() != 0) {
                        File file = new File(m_SyncImageProcessThread.m_SaveImageList.removeFirst());
                        if (file.exists()) {
                            MyLog.addLog(TAG, "delete save list list(step 1): " + file.getName(), PFUDeviceManager.LOG_LEVEL_DEBUG);
                            file.delete();
                        }
                    }

                    if (wil == m_saveImageNum) {
                        m_SyncImageProcessThread.m_SaveImageList.add(image);
                        MyLog.addLog(TAG, "add save list(step 1):" + image, PFUDeviceManager.LOG_LEVEL_DEBUG);
                    } else {
                        File file = new File(image);
                        if (file.exists()) {
                            file.delete();
                            MyLog.addLog(TAG, "delete wait list list: " + image, PFUDeviceManager.LOG_LEVEL_DEBUG);
                        }
                    }
                } else if (wil < m_saveImageNum && wil >= 0) {
                    // Below N, the oldest saved files are deleted until saved plus wil is at most
                    // N, then this page is saved. Example N=3 with nothing waiting: wil=1, the
                    // save list is trimmed to 2 and this page brings it back to 3.
                    while ((m_SyncImageProcessThread.m_SaveImageList.size() + wil) > m_saveImageNum) {
                        File file = new File(m_SyncImageProcessThread.m_SaveImageList.removeFirst());
                        if (file.exists()) {
                            file.delete();
                            MyLog.addLog(TAG, "delete save list(step 2): " + file.getName(), PFUDeviceManager.LOG_LEVEL_DEBUG);
                        }
                    }
                    m_SyncImageProcessThread.m_SaveImageList.add(image);
                    MyLog.addLog(TAG, "add save list(step 2):" + image, PFUDeviceManager.LOG_LEVEL_DEBUG);
                }
                // A failed add ends the loop without counting the page; its file has already gone
                // through the retention step above.
                if (m_addPageReturnErrCode != PDFCreaterErrCode.PFU_PDF_CREATOR_RTN_SUCCESS) {
                    MyLog.addLog(TAG, "Add page faileErr = " + m_addPageReturnErrCode, PFUDeviceManager.LOG_LEVEL_INFO);

                    m_errCodeRtr = m_addPageReturnErrCode;
                    break;
                }
                pageCount++;
                MyLog.addLog(TAG, "add page = " + pageCount, PFUDeviceManager.LOG_LEVEL_DEBUG);
                bGetIamge = false;
                image = null;
            }
            m_bAddPageThreadRunning = false;
            if (PDFCreateSuccess) {
                // After a failed add the worker polls every 100 ms until close or cancel is called
                // and only then calls PDFClose, whose result replaces the add error in
                // m_errCodeRtr.
                if (m_addPageReturnErrCode != PDFCreaterErrCode.PFU_PDF_CREATOR_RTN_SUCCESS && m_addPageReturnErrCode != PDFCreaterErrCode.noErr) {
                    while (!b_closePDF && !m_SyncImageProcessThread.m_Stop) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            MyLog.addLog(TAG, "sleep failed", PFUDeviceManager.LOG_LEVEL_INFO);
                            m_errCodeRtr = PDFCreaterErrCode.unknownErr;
                            e.printStackTrace();
                        }
                    }
                    m_errCodeRtr = creator.PDFClose(PDFinfo);
                    MyLog.addLog(TAG, "Native close PDF faile", PFUDeviceManager.LOG_LEVEL_INFO);
                } else {
                    // Reached both after successful adds and when no page was added at all
                    // (noErr).
                    m_errCodeRtr = creator.PDFClose(PDFinfo);
                }
            }
            // Only after a successful last add does the worker hand both lists to clearListFile;
            // otherwise that is left to clear().
            if (m_addPageReturnErrCode == PDFCreaterErrCode.PFU_PDF_CREATOR_RTN_SUCCESS) {
                MyLog.addLog(TAG, "close PDF(addPageThread)", PFUDeviceManager.LOG_LEVEL_DEBUG);

                m_SyncImageProcessThread.clearListFile(m_SyncImageProcessThread.m_SaveImageList);
                synchronized (m_SyncImageProcessThread.m_WaitImageList) {
                    m_SyncImageProcessThread.clearListFile(m_SyncImageProcessThread.m_WaitImageList);
                }
            }
            MyLog.addLog(TAG, "m_addPageThread end", PFUDeviceManager.LOG_LEVEL_DEBUG);
        }
    });

    /**
     * Lazily built singleton; clear() sets it back to null for the next session.
     */
    public static PDFCreater getInstance() {
        if (mInstance == null) {
            mInstance = new PDFCreater();
        }
        return mInstance;
    }

    /**
     * Returns false with createPdfFileErr when pages were already counted, when PDFCreate returns
     * false, or when the worker already started, and with PFU_PDF_CREATOR_RTN_ERR_NO_MEM when
     * PDFCreate runs out of memory. infoHead plus infoTail is later passed to PDFClose.
     */
    public boolean createPdf(String fileName, int saveImageNum, String infoHead, String infoTail) {
        MyLog.addLog(TAG, "Create PDF file start", PFUDeviceManager.LOG_LEVEL_DEBUG);

        m_errCodeRtr = PDFCreaterErrCode.noErr;
        if (pageCount != 0) {
            m_errCodeRtr = PDFCreaterErrCode.createPdfFileErr;
            MyLog.addLog(TAG, "Create PDF file false; Err code is " + m_errCodeRtr, PFUDeviceManager.LOG_LEVEL_INFO);
            return false;
        } else {
            MyLog.addLog(TAG, "create PDF", PFUDeviceManager.LOG_LEVEL_DEBUG);
        }
        m_PDFFileName = fileName;
        m_saveImageNum = saveImageNum;
        PDFinfo = infoHead + infoTail;
        if (m_saveImageNum < 0) {
            m_saveImageNum = 2;
        }
        try {
            PDFCreateSuccess = creator.PDFCreate(m_PDFFileName);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            MyLog.printExceptionLog(e, PFUDeviceManager.LOG_LEVEL_DEBUG);
            PDFCreateSuccess = false;
            m_errCodeRtr = PDFCreaterErrCode.PFU_PDF_CREATOR_RTN_ERR_NO_MEM;
            MyLog.addLog(TAG, "Create PDF file false; Err code is " + m_errCodeRtr, PFUDeviceManager.LOG_LEVEL_INFO);
            return false;
        }
        // m_ThreadStart set means this instance's worker has already run, and starting that Thread
        // again is not allowed.
        if (PDFCreateSuccess && !m_SyncImageProcessThread.m_ThreadStart) {
            m_addPageThread.start();
        } else {
            m_errCodeRtr = PDFCreaterErrCode.createPdfFileErr;
            MyLog.addLog(TAG, "Create PDF file false; Err code is " + m_errCodeRtr, PFUDeviceManager.LOG_LEVEL_INFO);
            return false;
        }
        MyLog.addLog(TAG, "Create PDF file end", PFUDeviceManager.LOG_LEVEL_DEBUG);
        return true;
    }

    public void addImage(String imagePath) {
        MyLog.addLog(TAG, "Add image to list start", PFUDeviceManager.LOG_LEVEL_DEBUG);

        // Polls every 300 ms until the worker has marked itself started. Without this, an image
        // could be queued before createPdf starts the worker. A worker that createPdf never
        // started ends the wait at once.
        while (!m_SyncImageProcessThread.m_ThreadStart && m_addPageThread.isAlive()) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                m_errCodeRtr = PDFCreaterErrCode.unknownErr;
                MyLog.addLog(TAG, "Add image sleep failed; Err code is " + m_errCodeRtr, PFUDeviceManager.LOG_LEVEL_INFO);
                e.printStackTrace();
            }
        }
        // Appended at the tail while the worker peeks and removes at the head, so pages go into
        // the PDF in the order they were queued.
        synchronized (m_SyncImageProcessThread.m_WaitImageList) {
            m_SyncImageProcessThread.m_WaitImageList.add(imagePath);
        }
        MyLog.addLog(TAG, "Add iamge to imageList end", PFUDeviceManager.LOG_LEVEL_DEBUG);
    }

    /**
     * Returns only after the worker has added every queued image and, if PDFCreate succeeded,
     * closed the PDF; a missing output file is then reported as
     * PFU_PDF_CREATOR_RTN_ERR_FILE_WRITE.
     */
    public void close() {
        MyLog.addLog(TAG, "PDF close start", PFUDeviceManager.LOG_LEVEL_DEBUG);

        // Must be set before the join: the worker leaves its loop only on this flag or on m_Stop,
        // so the join would otherwise wait forever.
        b_closePDF = true;
        joniAddPageThread();

        //If m_addPageThread doesn't create PDF file, we send PFU_PDF_CREATOR_RTN_ERR_FILE_WRITE error to app.

        File tempFile = new File(m_PDFFileName);
        if (!tempFile.exists()) {
            m_errCodeRtr = PDFCreaterErrCode.PFU_PDF_CREATOR_RTN_ERR_FILE_WRITE;
        }

        //We reset these parameters for next session.

        clear();
        MyLog.addLog(TAG, "PDF clsoe end", PFUDeviceManager.LOG_LEVEL_DEBUG);

    }

    /**
     * Setting m_Stop makes the worker quit at its next loop pass without adding the images still
     * queued; it still calls PDFClose if PDFCreate succeeded.
     */
    public void cancel() {
        MyLog.addLog(TAG, "PDF cancel start", PFUDeviceManager.LOG_LEVEL_DEBUG);

        m_SyncImageProcessThread.m_Stop = true;
        joniAddPageThread();

        //We reset these parameters for next session.

        clear();
        MyLog.addLog(TAG, "PDF cancel end", PFUDeviceManager.LOG_LEVEL_DEBUG);

    }

    /**
     * noErr (1) means nothing was recorded; a PDFClose result of PFU_PDF_CREATOR_RTN_SUCCESS (0)
     * can also be returned.
     */
    public int checkError() {
        if (m_errCodeRtr != PDFCreaterErrCode.noErr) {
            MyLog.addLog(TAG, "checkError start; err code is " + m_errCodeRtr, PFUDeviceManager.LOG_LEVEL_INFO);
        }
        return m_errCodeRtr;
    }

    /**
     * Does not stop the worker itself; close and cancel call it only after joining. Both lists are
     * passed to clearListFile.
     */
    public void clear() {
        MyLog.addLog(TAG, "clear start", PFUDeviceManager.LOG_LEVEL_DEBUG);

        mInstance = null;
        m_SyncImageProcessThread.clearListFile(m_SyncImageProcessThread.m_WaitImageList);
        m_SyncImageProcessThread.clearListFile(m_SyncImageProcessThread.m_SaveImageList);
        MyLog.addLog(TAG, "clear end", PFUDeviceManager.LOG_LEVEL_DEBUG);

    }

    /**
     * Joins only a live worker; if interrupted it records unknownErr and returns without waiting.
     */
    private void joniAddPageThread() {
        if (m_addPageThread.isAlive()) {
            try {
                MyLog.addLog(TAG, "Thread join", PFUDeviceManager.LOG_LEVEL_DEBUG);
                m_addPageThread.join();
                MyLog.addLog(TAG, "Thread join end", PFUDeviceManager.LOG_LEVEL_DEBUG);
            } catch (InterruptedException e) {
                MyLog.addLog(TAG, "Thread join faile", PFUDeviceManager.LOG_LEVEL_INFO);
                m_errCodeRtr = PDFCreaterErrCode.unknownErr;
                e.printStackTrace();
            }
        }
    }

    int getWaitImageCount() {
        synchronized (m_SyncImageProcessThread.m_WaitImageList) {
            return m_SyncImageProcessThread.m_WaitImageList.size();
        }
    }

    /**
     * Positive codes are set by this class itself; zero and the negative codes are compared with
     * the value PDFAdd returns, and m_errCodeRtr also takes whatever PDFClose returns.
     */
    public static class PDFCreaterErrCode {
        static public final int noErr = 1;
        static public final int unknownErr = 2;
        static public final int createPdfFileErr = 3;

        static public final int PFU_PDF_CREATOR_RTN_SUCCESS = 0;
        static public final int PFU_PDF_CREATOR_RTN_ERR_PARAM = -1;
        static public final int PFU_PDF_CREATOR_RTN_ERR_PDF_NOT_CREATE = -10;
        static public final int PFU_PDF_CREATOR_RTN_ERR_FILE_WRITE = -11;
        static public final int PFU_PDF_CREATOR_RTN_ERR_FILE_NOT_SUPPORTED = -12;
        static public final int PFU_PDF_CREATOR_RTN_ERR_FILE_NOT_EXIST = -13;
        static public final int PFU_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE = -14;
        static public final int PFU_PDF_CREATOR_RTN_ERR_NO_MEM = -15;
        static public final int PFU_PDF_CREATOR_RTN_ERR_PAPE_OVER_MAX = -16;
        static public final int PFU_PDF_CREATOR_RTN_ERR_NO_PAGE = -17;
        static public final int PFU_PDF_CREATOR_RTN_ERR_OVER_SIZE = -18;
    }
}
