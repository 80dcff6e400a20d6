/*
 * Runs a camera document-scanning session. It places a preview fragment and a cropping-overlay
 * fragment in a container view, then checks preview frames on a fixed-rate schedule to decide
 * whether a document sits steadily in view. After enough passes, or on a manual request, it
 * focuses, checks blur and takes a still image. It then rotates, perspective-crops and
 * background-removes the still, and reports through ScanCallback on the main thread. Shared state
 * ties the threads together: mIsPictureTaken, claimed through the synchronized pictureTakenLock,
 * lets one capture at a time proceed; mIsExecutorService tells the polling task to stop;
 * mIsStarted lets late callbacks abandon work after stopMobileScanner.
 */
package com.belnonex.pfu.mobilemodule;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belnonex.pfu.mobilemodule.callback.CropCallback;
import com.belnonex.pfu.mobilemodule.callback.ScanCallback;
import com.belnonex.pfu.mobilemodule.camera.CameraModule;
import com.belnonex.pfu.mobilemodule.camera.CameraStillImageModule;
import com.belnonex.pfu.mobilemodule.camera.CameraUtils;
import com.belnonex.pfu.mobilemodule.gui.UiCameraPreview;
import com.belnonex.pfu.mobilemodule.gui.UiCroppingRegion;
import com.belnonex.pfu.mobilemodule.imaging.ImagingModule;
import com.belnonex.pfu.mobilemodule.imaging.PMIStatus;
import com.belnonex.pfu.mobilemodule.imaging.Size;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * カメラ撮影部。
 */
public class MobileScannerController implements CameraStillImageModule.StillImageCaptureCallback, UiCameraPreview.CameraPreviewCallback {
    /**
     * Handed to the camera module when stopMobileScanner runs during an in-flight still capture,
     * so that preview stop and device release wait until that capture ends.
     */
    public interface PictureTakenListener {
        void onTakePictureEnd();
    }

    /**
     * Names the processing step that produced an error; its id is packed with a PMIStatus into a
     * MobileScannerError. Ids are grouped by phase: 5000s for the live judgment, 5010 for blur,
     * 5020s for cropping a fresh still, 5040s for takeCropImage re-crops, and 5050 for the camera
     * capture itself.
     */
    public enum MethodEnum {
        JUDGE_DETECT_CORNERS(5000),
        JUDGE_CHECK_SHIFT_LENGTH(5001),
        JUDGE_CALCULATE_ASPECT_RATIO2(5002),
        JUDGE_CALCULATE_LONGEST_EDGE(5003),
        JUDGE_RECTANGLE(5004),
        CAPTURE_IS_IMAGE_BLURRED2(5010),

        CROP_DETECT_CORNERS(5020),
        CROP_CALCULATE_ASPECT_RATIO2(5021),
        CROP_CALCULATE_LONGEST_EDGE(5022),
        CROP_PERSPECTIVE_TRANSFORM(5023),
        CROP_REMOVE_BACKGROUND(5024),

        RE_CROP_CALCULATE_ASPECT_RATIO2(5040),
        RE_CROP_CALCULATE_LONGEST_EDGE(5041),
        RE_CROP_PERSPECTIVE_TRANSFORM(5042),
        RE_CROP_REMOVE_BACKGROUND(5043),

        TAKE_PICTURE(5050);

        public final int id;

        MethodEnum(int id) {
            this.id = id;
        }
    }

    private static final String TAG = "MobileScannerController";

    /**
     * Period in milliseconds of the fixed-rate polling task, so about 1000 / 107 ≈ 9.3 judgments
     * per second when each finishes in time.
     */
    private static final int CAPTURING_INTERVAL = 107;

    /**
     * Passed as the limit argument to ImagingModule.checkShiftLength when comparing corners of two
     * consecutive preview frames.
     */
    private static final int CHECK_SHIFT_LENGTH = 100;
    /**
     * Inclusive bounds for an accepted aspect ratio: 0.2 and 5.0 pass, while 0.19 or 5.1 make the
     * frame fail without any callback.
     */
    private static final float CRITERIA_LOWER_ASPECT_RATIO = 0.2f;
    private static final float CRITERIA_UPPER_ASPECT_RATIO = 5f;
    /**
     * Consecutive passing frames needed before an automatic capture. The first frame after a reset
     * only seeds the corner history, so at least five frames are needed, at least 4 × 107 = 428 ms
     * after the first.
     */
    private static final int CRITERIA_JUDGE_SUBJECT_RETRIAL_NUMBER = 4;

    private Context mContext;

    private FragmentManager mFragmentManager;

    private Handler mHandler;

    /**
     * Container view id into which both fragments are added and from which they are later removed.
     */
    private int mCameraFrameId;

    private CameraStillImageModule mCameraModule;

    private ExecutorService mExecutorService;

    private ScheduledExecutorService mScheduledExecutorService;

    /**
     * Gates only the automatic capture; judgments and overlay updates keep running while it is
     * false.
     */
    private boolean mIsAutoShutter;

    /**
     * When true, a finished capture restarts just the preview, and polling resumes only through
     * nextOneShot.
     */
    private boolean mIsOneShot;

    /**
     * Set true once the fragments are added and false at the start of stopMobileScanner;
     * asynchronous continuations check it and end with onScanCancel when it is false.
     */
    private boolean mIsStarted;

    /**
     * True while the polling scheduler is running. It is cleared first in stopExecutors, so a
     * running CapturingThread can notice and stop before it posts any UI work.
     */
    private boolean mIsExecutorService;

    /**
     * When false (after setCapturePause), startScanning starts the preview but leaves polling
     * stopped.
     */
    private boolean mIsCaptureResume;

    /**
     * Volatile so that the unsynchronized reader isPictureTaken sees the latest value; writes go
     * through the synchronized setter.
     */
    private volatile boolean mIsPictureTaken;

    /**
     * Corner arrays of recent preview frames, eight values each, read as x,y pairs for four
     * points. After each comparison only the newest frame remains.
     */
    private ArrayDeque<double[]> mFourCorners;

    /**
     * Corners frozen when a capture is claimed; passed to autoFocusing as the focus region.
     */
    private float[] mCapturedFourCorners;

    /**
     * Count of consecutive passing judgments. Any failing gate resets it to zero.
     */
    private int mRetrialNumber;

    private UiCameraPreview mUiCameraPreview;

    private UiCroppingRegion mUiCroppingRegion;

    private ScanCallback mScanCallback;

    /**
     * Stays null until setBgRemoveMode is called; passed unchanged to removeBackground for each
     * captured still.
     */
    private ImagingModule.BgRemoveMode mBgRemoveMode;

    /**
     * Body of the polling task. On each tick it judges the latest preview frame and posts an
     * overlay update to the main thread. Nothing happens while the preview is not capturing.
     */
    private class CapturingThread implements Runnable {
        @Override
        public void run() {
            Log.d(TAG, "CapturingThread:start:" + mRetrialNumber);
            long start = System.currentTimeMillis();
            if (mCameraModule.isCapturingPreview()) {
                // Checked before the costly judgment so that a tick already queued when
                // stopExecutors began does no work.
                if (!mIsExecutorService) {
                    // stopExecutors開始直後
                    CameraScanLog.w(TAG, "CapturingThread:interrupted");
                    return;
                }
                final float[] detectCorners = judgeSubjectProcess();
                // Checked again because a judgment can outlast a stop; skipping the post keeps a
                // stale overlay from being drawn after scanning stopped.
                if (!mIsExecutorService) {
                    // judgeSubjectProcess実行時間が長い場合 ここを通る
                    CameraScanLog.w(TAG, "CapturingThread:interrupted2");
                    return;
                }
                // Null means some gate failed or no overlay fragment was present, and either way
                // the drawn region is cleared.
                if (detectCorners == null) {
                    // Fragment calls must run on the main looper. The field is re-read there
                    // because stopMobileScanner may have nulled it in the meantime.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mUiCroppingRegion != null) {
                                Log.d(TAG, "run:clearCroppingRegion");
                                mUiCroppingRegion.clearCroppingRegion(false);
                            }
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mUiCroppingRegion != null) {
                                Log.d(TAG, "run:invalidateCroppingRegion");
                                mUiCroppingRegion.invalidateCroppingRegion(detectCorners);
                            }
                        }
                    });
                }
            }
            Log.d(TAG, "CapturingThread:end:" + (System.currentTimeMillis() - start) + "ms");
        }
    }

    /**
     * Lock-free read that relies on the field being volatile; callers use it only as a quick
     * check.
     */
    private boolean isPictureTaken() {
        return mIsPictureTaken;
    }

    /**
     * Synchronized on this, so a release cannot interleave with the test-and-set in
     * pictureTakenLock.
     */
    private synchronized void setPictureTaken(boolean isPictureTaken) {
        mIsPictureTaken = isPictureTaken;
    }

    /**
     * Atomic claim of the single capture slot: only the first caller gets true until someone calls
     * setPictureTaken(false). Every path that claims the slot and then gives up must release it.
     * Calling the synchronized setter from inside is fine because monitors are reentrant.
     */
    private synchronized boolean pictureTakenLock() {
        if (isPictureTaken()) {
            return false;
        }
        setPictureTaken(true);
        return true;
    }

    /**
     * Uses android.R.id.content, the activity's root content view, as the fragment container.
     */
    public MobileScannerController(Context context, FragmentManager fragmentManager) {
        this(context, fragmentManager, android.R.id.content);
    }

    /**
     * @param cameraFrameId FrameLayoutを指定すること。
     */
    public MobileScannerController(Context context, FragmentManager fragmentManager, int cameraFrameId, ScanCallback scanCallback) {
        // The stored callback is replaced by whatever startMobileScanner is later given.
        this(context, fragmentManager, cameraFrameId);
        mScanCallback = scanCallback;
    }

    /**
     * @param cameraFrameId FrameLayoutを指定すること。
     */
    public MobileScannerController(Context context, FragmentManager fragmentManager, int cameraFrameId) {
        // Opens nothing yet; the camera module is created with this controller as its capture
        // callback. The handler is bound to the main looper so posts from worker threads always
        // run on the UI thread. Capture-resume starts true so that the first preview also starts
        // polling.
        mContext = context;
        mFourCorners = new ArrayDeque<>();
        mCapturedFourCorners = new float[4 * 2];
        mRetrialNumber = 0;
        mHandler = new Handler(Looper.getMainLooper());
        mFragmentManager = fragmentManager;
        mCameraFrameId = cameraFrameId;
        mCameraModule = new CameraStillImageModule(context, this);
        mIsAutoShutter = false;
        mIsOneShot = false;
        mIsStarted = false;
        mIsExecutorService = false;
        mIsPictureTaken = false;
        mIsCaptureResume = true;
    }

    /**
     * Returns false and leaves mIsStarted unchanged if the device cannot be reset. Scanning does
     * not begin here; it begins in onCameraPreviewCreated once the preview fragment reports it is
     * ready.
     */
    public boolean startMobileScanner(ScanCallback scanCallback) {
        CameraScanLog.d(TAG, "startMobileScanner");
        mScanCallback = scanCallback;
        if (!mCameraModule.resetDevice()) {
            CameraScanLog.d(TAG, "can't reset device.");
            return false;
        }
        int cameraDegrees = mCameraModule.getCameraDegrees();
        // カメラデバイスはランドスケープなので、PortraitのみのApp向けなら回転させること
        int width;
        int height;
        // The camera sensor reports landscape sizes, so for a 90 or 270 degree mount they are
        // swapped: a 1920x1080 preview at 90 degrees gives the overlay 1080x1920.
        if (cameraDegrees == 90 || cameraDegrees == 270) {
            width = mCameraModule.getCameraPreviewHeight();
            height = mCameraModule.getCameraPreviewWidth();
        } else {
            width = mCameraModule.getCameraPreviewWidth();
            height = mCameraModule.getCameraPreviewHeight();
        }

        mUiCameraPreview = UiCameraPreview.newInstance();
        mUiCameraPreview.setCameraPreviewCallback(this);
        mUiCameraPreview.setSurfaceTexture(mCameraModule.getSurfaceTexture());
        mFragmentManager.beginTransaction().add(mCameraFrameId, mUiCameraPreview, "UiCameraPreview").commit();

        mUiCroppingRegion = UiCroppingRegion.newInstance(4);
        mFragmentManager.beginTransaction().add(mCameraFrameId, mUiCroppingRegion, "UiCroppingRegion").commit();
        mUiCroppingRegion.setCameraPreviewSize(width, height);

        CameraScanLog.d(TAG, "rotated camera preview size=" + width + ":" + height);

        // Clearing the capture flag here keeps a slot left claimed by an earlier session from
        // blocking new captures.
        mIsStarted = true;
        setPictureTaken(false);
        return true;
    }

    @Override
    public void onCameraPreviewCreated() {
        // Gives the overlay the on-screen size and margins of the preview, so it can map corner
        // points from camera coordinates onto the display.
        mUiCroppingRegion.setDisplayPreviewSize(mUiCameraPreview.getDisplayPreviewWidth(), mUiCameraPreview.getDisplayPreviewHeight(),
                mUiCameraPreview.getDisplayPreviewMarginX(), mUiCameraPreview.getDisplayPreviewMarginY());

        CameraScanLog.d(TAG, "display view=" + mUiCameraPreview.getDisplayPreviewWidth() + ":" + mUiCameraPreview.getDisplayPreviewHeight());

        // Starts the preview, and polling too unless capture is paused.
        startScanning();
    }

    /**
     * If a still capture is in flight the device cannot be released yet, so polling stops and the
     * release is deferred to the listener. The listener checks mIsStarted again, so a restart in
     * between keeps the device. Otherwise everything stops and the device is released at once.
     * Fragment removal is skipped when no preview fragment exists, as on a second stop call.
     */
    public void stopMobileScanner() {
        mIsStarted = false;
        CameraScanLog.d(TAG, "stopMobileScanner");
        if (mCameraModule.isTakingPicture()) {
            stopExecutors();
            mCameraModule.setPictureTakenListener(new PictureTakenListener() {
                @Override
                public void onTakePictureEnd() {
                    if (!mIsStarted) {
                        //アクティビティ終了
                        mCameraModule.stopCapturingPreview();
                        mCameraModule.releaseDevice();
                        CameraScanLog.w(TAG, "onTakePictureEnd");
                    }
                }
            });
        } else {
            mCameraModule.setPictureTakenListener(null);
            stopScanning();
            mCameraModule.releaseDevice();
        }
        // Both fragments are created together in startMobileScanner, so checking one reference
        // covers the other.
        if (mUiCameraPreview != null) {
            mFragmentManager.beginTransaction().remove(mUiCroppingRegion).commit();
            mFragmentManager.beginTransaction().remove(mUiCameraPreview).commit();
            mUiCroppingRegion = null;
            mUiCameraPreview = null;
        }
    }

    /**
     * Polling starts only when the preview actually started and capture has not been paused.
     */
    private void startScanning() {
        if (mCameraModule.startCapturingPreview()) {
            if (mIsCaptureResume) {
                startExecutors();
            }
        }
    }

    /**
     * Called after every crop outcome. In one-shot mode only the preview comes back, and judgments
     * stay idle until nextOneShot.
     */
    private void startScanningAfterTakePicture() {
        if (mIsOneShot) {
            mCameraModule.startCapturingPreview();
        } else {
            startScanning();
        }
    }

    private void stopScanning() {
        // Stops polling before the preview so that no tick judges a frame from a stopping camera.
        stopExecutors();
        mCameraModule.stopCapturingPreview();
    }

    /**
     * Refuses a second start, which would orphan the running scheduler. Preview callbacks are
     * enabled, and the counter and corner history are reset so frames from before the stop cannot
     * count toward the four passes.
     */
    private void startExecutors() {
        CameraScanLog.d(TAG, "startExecutors");
        if (mIsExecutorService) {
            CameraScanLog.e(TAG, "Already started. Call stopExecutors() first.");
            return;
        }
        mCameraModule.startPreviewCallback();
        mRetrialNumber = 0;
        mFourCorners.clear();
        mScheduledExecutorService = Executors.newScheduledThreadPool(0);
        // With an initial delay of 0 the first tick can run before the flag below is set; such a
        // tick sees mIsExecutorService false and returns without judging.
        mScheduledExecutorService.scheduleAtFixedRate(new CapturingThread(), 0, CAPTURING_INTERVAL, TimeUnit.MILLISECONDS);
        // A single-thread executor runs capture requests one after another, off the polling
        // thread.
        mExecutorService = Executors.newSingleThreadExecutor();
        mIsExecutorService = true;
    }

    /**
     * Can be called when already stopped, since both executors are null-checked. The flag is
     * cleared first so an in-progress tick can bail out. The fields are nulled so later capture
     * requests find no executor and release the capture slot. When called from
     * captureSubjectProcess, shutdownNow also interrupts the thread running that task.
     */
    private void stopExecutors() {
        mIsExecutorService = false;
        CameraScanLog.d(TAG, "stopExecutors");
        ScheduledExecutorService scheduledExecutorService = mScheduledExecutorService;
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
            scheduledExecutorService.shutdownNow();
            mScheduledExecutorService = null;
        }
        ExecutorService executorService = mExecutorService;
        if (executorService != null) {
            executorService.shutdown();
            executorService.shutdownNow();
            mExecutorService = null;
        }
        mCameraModule.stopPreviewCallback();
    }

    public void setOneShot(boolean isOneShot) {
        mIsOneShot = isOneShot;
    }

    /**
     * Ignored while a capture holds the slot. It restarts polling only in one-shot mode after
     * start; if polling already runs, startExecutors logs and returns.
     */
    public void nextOneShot() {
        if (isPictureTaken()) {
            //既にスキャン中
            return;
        }
        if (mIsStarted && mIsOneShot) {
            startExecutors();
        }
    }

    /**
     * 自動撮影判定処理。
     * @return 撮影領域
     */
    private float[] judgeSubjectProcess() {
        // Runs a chain of gates on the newest preview frame: corner detection, corner shift
        // against the previous frame, aspect ratio, longest edge, fill of the frame, and rectangle
        // check. Failing gates reset the pass count and return null, some also posting
        // onJudgeFailed. Passing all gates returns overlay points in display orientation and may
        // trigger an automatic capture.
        final PMIStatus retCode = new PMIStatus();
        float[] croppingPoints = null;
        Bitmap image = mCameraModule.getPreviewNewImage();
        // No frame has arrived since the last call. The history is cleared so the next comparison
        // is not made against an older frame.
        if (image == null) {
            // 新しいプレビューがなかった。
            mRetrialNumber = 0;
            mFourCorners.clear();
            croppingPoints = null;
            return croppingPoints;
        }
        // Yields four corners as eight doubles; retCode reports success as 0.
        double[] corners = ImagingModule.detectCorners(image, retCode);
        if (retCode.get() != 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mScanCallback != null) {
                        mScanCallback.onJudgeFailed(new MobileScannerError(MethodEnum.JUDGE_DETECT_CORNERS, retCode));
                    }
                }
            });
            // 4点検出失敗
            CameraScanLog.d(TAG, "judgeSubjectProcess:4点検出失敗");
            mRetrialNumber = 0;
            mFourCorners.clear();
            mBlurredCount = 0;
            return null;
        }

        // The first frame after a reset only seeds the history and returns null without changing
        // the pass count.
        mFourCorners.addLast(corners);

        if (2 <= mFourCorners.size()) {
            // poll removes the older frame and peek returns the one just added. With history [A]
            // and new frame B, the queue becomes [A, B], A is compared with B, and [B] remains.
            if (!ImagingModule.checkShiftLength(mFourCorners.poll(), mFourCorners.peek(),
                    CHECK_SHIFT_LENGTH, retCode)) {
                // 前のキャプチャ画像から移動量大きい。手ブレ判定失敗
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mScanCallback != null) {
                            mScanCallback.onJudgeFailed(new MobileScannerError(MethodEnum.JUDGE_CHECK_SHIFT_LENGTH, retCode));
                        }
                    }
                });
                CameraScanLog.d(TAG, "judgeSubjectProcess:手ブレ判定失敗");
                mRetrialNumber = 0;
                mBlurredCount = 0;
                return null;
            }
        } else {
            return null;
        }

        // A result of exactly 0 means the calculation failed.
        double aspectRatio = ImagingModule.calculateAspectRatioOnAnyDevice(corners, image.getWidth(), image.getHeight(), retCode);
        if (aspectRatio == 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mScanCallback != null) {
                        mScanCallback.onJudgeFailed(new MobileScannerError(MethodEnum.JUDGE_CALCULATE_ASPECT_RATIO2, retCode));
                    }
                }
            });
            // アスペクト比算出失敗
            CameraScanLog.d(TAG, "judgeSubjectProcess:アスペクト比算出失敗");
            mRetrialNumber = 0;
            mBlurredCount = 0;
            return null;
        } else if (aspectRatio < CRITERIA_LOWER_ASPECT_RATIO || CRITERIA_UPPER_ASPECT_RATIO < aspectRatio) {
            // アスペクト比が範囲外
            CameraScanLog.d(TAG, "judgeSubjectProcess:アスペクト比算出失敗");
            mRetrialNumber = 0;
            mBlurredCount = 0;
            return null;
        }

        double longestEdge = ImagingModule.calculateLongestEdge(corners, retCode);
        if (longestEdge == 0) {
            // 矩形の長辺算出失敗
            CameraScanLog.d(TAG, "judgeSubjectProcess:矩形の長辺算出失敗");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mScanCallback != null) {
                        mScanCallback.onJudgeFailed(new MobileScannerError(MethodEnum.JUDGE_CALCULATE_LONGEST_EDGE, retCode));
                    }
                }
            });
            mRetrialNumber = 0;
            mBlurredCount = 0;
            return null;
        }
        // The longest edge must reach two thirds of the height or of the width, in integer
        // arithmetic. For a 640x480 frame the limits are 320 and 426, so an edge of 350 passes and
        // 300 fails.
        if (longestEdge < image.getHeight() * 2 / 3) {
            if (longestEdge < image.getWidth() * 2 / 3) {
                // キャプチャが画像いっぱいでない。
                mRetrialNumber = 0;
                mBlurredCount = 0;
                return null;
            }
        }

        // peek returns the same corners as the current frame, since the older one was polled
        // above.
        if (!ImagingModule.judgeRectangle(image.getWidth(), image.getHeight(),
                mFourCorners.peek(), 5.0, 20.0, retCode)) {
            // 歪み判定失敗
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mScanCallback != null) {
                        mScanCallback.onJudgeFailed(new MobileScannerError(MethodEnum.JUDGE_RECTANGLE, retCode));
                    }
                }
            });
            CameraScanLog.d(TAG, "judgeSubjectProcess:歪み判定失敗");
            mRetrialNumber = 0;
            mBlurredCount = 0;
            return null;
        }

        // Overlay points are built only when an overlay exists. They are rotated by the camera
        // mount angle so they line up with the rotated preview size given in startMobileScanner.
        if (mUiCroppingRegion != null) {
            croppingPoints = new float[4 * 2];
            for (int i = 0; i < croppingPoints.length; i++) {
                croppingPoints[i] = (float) mFourCorners.peek()[i];
            }
            int cameraDegrees = mCameraModule.getCameraDegrees();
            if (cameraDegrees != 0) {
                croppingPoints = CameraUtils.rotatePoints(cameraDegrees, image.getWidth(), image.getHeight(), croppingPoints);
            }
        }

        // 自動撮影判定成功。
        mRetrialNumber++;
        // The counter resets on reaching four, so after a capture request another four passes are
        // needed before the next one.
        if (mRetrialNumber == CRITERIA_JUDGE_SUBJECT_RETRIAL_NUMBER) {
            mRetrialNumber = 0;
            if (mIsExecutorService) {
                // The slot is claimed only when auto shutter is on, thanks to short-circuit
                // evaluation. The corners are frozen for focusing. If polling was stopped
                // meanwhile and the executor is gone, the claim is released.
                if (mIsAutoShutter && pictureTakenLock()) {
                    // 自動撮影が有効で、どの自動撮影でも撮影フラグが立っていなくてpictureTakenLockをかけれたとき
                    for (int i = 0; i < mCapturedFourCorners.length; i++) {
                        mCapturedFourCorners[i] = (float) mFourCorners.peek()[i];
                    }
                    ExecutorService executorService = mExecutorService;
                    if (executorService == null) {
                        setPictureTaken(false);
                    } else {
                        // The capture runs on the single-thread executor, so this polling tick can
                        // return; captureSubjectProcess then stops the polling itself.
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                // 自動撮影要求
                                captureSubjectProcess(true);
                            }
                        });
                    }
                }
            }
        }
        return croppingPoints;
    }

    /**
     * Counts consecutive blurred verdicts in judgeBlurProcess. Judgment failures and every
     * non-blur capture path reset it.
     */
    private long mBlurredCount = 0;

    /**
     * Runs on the capture executor with the slot already claimed. It stops polling first, so no
     * further judgment or capture request overlaps this one. Without continuous focus it
     * autofocuses on the frozen region and then checks blur, or captures anyway if focus fails.
     * With continuous focus, an automatic capture goes straight to the blur check and a manual one
     * captures immediately.
     */
    private void captureSubjectProcess(boolean isAutoCapture) {
        stopExecutors();
        if (!mIsStarted) {
            CameraScanLog.d(TAG, "captureSubjectProcess:detached");
            if (mScanCallback != null) {
                mScanCallback.onScanCancel();
            }
            return;
        }
        if (mCameraModule == null || !mCameraModule.isCameraOpened()) {
            CameraScanLog.d(TAG, "captureSubjectProcess:released");
            if (mScanCallback != null) {
                mScanCallback.onScanCancel();
            }
            return;
        }
        // Tells the camera module whether this still comes from the automatic or the manual
        // shutter.
        mCameraModule.setAutoCapture(isAutoCapture);
        if (!mCameraModule.isContinuousFocusMode()) {
            // フォーカスモードがCONTINUOUS_PICTUREではない
            mBlurredCount = 0;
            // autoFocusing is called on the main thread. The camera is checked again there because
            // it may have closed between the post and the run.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mCameraModule.isCameraOpened()) {
                        CameraScanLog.d(TAG, "captureSubjectProcess:camera not opened.");
                        if (mScanCallback != null) {
                            mScanCallback.onScanCancel();
                        }
                        return;
                    }
                    mCameraModule.autoFocusing(mCapturedFourCorners, new CameraStillImageModule.PreviewAutoFocusCallback() {
                        @Override
                        public void onAutoFocusSuccess(boolean success) {
                            // The session may have stopped while focusing ran, so the same checks
                            // as at method entry are repeated.
                            if (!mIsStarted) {
                                CameraScanLog.d(TAG, "onAutoFocusSuccess:detached");
                                if (mScanCallback != null) {
                                    mScanCallback.onScanCancel();
                                }
                                return;
                            }
                            if (mCameraModule == null || !mCameraModule.isCameraOpened()) {
                                CameraScanLog.d(TAG, "onAutoFocusSuccess:released");
                                if (mScanCallback != null) {
                                    mScanCallback.onScanCancel();
                                }
                                return;
                            }
                            if (success) {
                                // フォーカス判定成功
                                final Bitmap fullImage = mCameraModule.getPreviewImage();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        judgeBlurProcess(fullImage);
                                    }
                                }).start();
                            } else {
                                // フォーカス判定失敗だが、それでも撮影する。
                                if (mScanCallback != null) {
                                    mScanCallback.onScanStart();
                                }
                                if (mUiCroppingRegion != null) {
                                    Log.d(TAG, "onAutoFocusSuccess:clearCroppingRegion");
                                    mUiCroppingRegion.clearCroppingRegion(true);
                                }
                                mCameraModule.takeStillImage();
                            }
                        }
                    });

                }
            });
        } else {
            // フォーカスモードがCONTINUOUS_PICTUREのとき
            if (isAutoCapture) {
                // The preview image is read on the main thread and analyzed on a separate thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap fullImage = mCameraModule.getPreviewImage();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                judgeBlurProcess(fullImage);
                            }
                        }).start();
                    }
                });
            } else {
                // A manual capture under continuous focus skips the blur check entirely.
                mBlurredCount = 0;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mCameraModule.isCameraOpened()) {
                            CameraScanLog.d(TAG, "captureSubjectProcess:camera not opened.");
                            if (mScanCallback != null) {
                                mScanCallback.onScanCancel();
                            }
                            return;
                        }
                        if (mScanCallback != null) {
                            mScanCallback.onScanStart();
                        }
                        if (mUiCroppingRegion != null) {
                            Log.d(TAG, "captureSubjectProcess:clearCroppingRegion");
                            mUiCroppingRegion.clearCroppingRegion(true);
                        }
                        mCameraModule.takeStillImage();
                    }
                });
            }
        }
    }

    /**
     * On a sharp image it takes the still on the main thread, still holding the capture slot,
     * which onTakePictureSuccess releases. On a blurred image it releases the slot, reports
     * onScanCancel and then onAutoFocusFailed, and restarts the preview and polling. Counts 1 to 5
     * restart at once; on the sixth consecutive blur (5 < 6) the count resets and an autofocus on
     * the frozen region runs first, with the restart in its callback whatever the focus result.
     */
    private void judgeBlurProcess(Bitmap image) {
        // A stop may have happened while the blur thread was starting, in which case no capture is
        // attempted.
        if (!mIsStarted) {
            CameraScanLog.d(TAG, "judgeBlurProcess:not called");
            if (mScanCallback != null) {
                mScanCallback.onScanCancel();
            }
            return;
        }

        final PMIStatus status = new PMIStatus();
        long start = System.currentTimeMillis();
        boolean isNotBlurred = ImagingModule.isImageNotBlurred2(image, status);
        CameraScanLog.d(TAG, "judgeBlurProcess:isImageNotBlurred2:" + (System.currentTimeMillis() - start) + "ms");
        if (isNotBlurred) {
            mBlurredCount = 0;
            // ブレ判定成功
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mCameraModule.isCameraOpened()) {
                        CameraScanLog.d(TAG, "judgeBlurProcess:camera not opened.");
                        if (mScanCallback != null) {
                            mScanCallback.onScanCancel();
                        }
                        return;
                    }
                    if (mScanCallback != null) {
                        mScanCallback.onScanStart();
                    }
                    if (mUiCroppingRegion != null) {
                        Log.d(TAG, "judgeBlurProcess:clearCroppingRegion");
                        mUiCroppingRegion.clearCroppingRegion(true);
                    }
                    mCameraModule.takeStillImage();
                }
            });
        } else {
            // ブレ判定失敗
            CameraScanLog.d(TAG, "judgeBlurProcess:ボケ判定失敗:" + mBlurredCount);

            // Incremented on this worker thread. With the count at 5 the next failure makes it 6
            // and takes the refocus branch.
            mBlurredCount++;
            if (5 < mBlurredCount) {
                mBlurredCount = 0;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mCameraModule.isCameraOpened()) {
                            CameraScanLog.d(TAG, "judgeBlurProcess:camera not opened.");
                            if (mScanCallback != null) {
                                mScanCallback.onScanCancel();
                            }
                            return;
                        }

                        mCameraModule.autoFocusing(mCapturedFourCorners, new CameraStillImageModule.PreviewAutoFocusCallback() {
                            @Override
                            public void onAutoFocusSuccess(boolean success) {
                                // Releases the slot before the main-thread work, so the restarted
                                // polling can claim it again.
                                setPictureTaken(false);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mScanCallback != null) {
                                            mScanCallback.onScanCancel();
                                        }
                                        if (!mCameraModule.isCameraOpened()) {
                                            CameraScanLog.d(TAG, "judgeBlurProcess:camera not opened.");
                                            return;
                                        }
                                        if (mScanCallback != null) {
                                            mScanCallback.onAutoFocusFailed(new MobileScannerError(MethodEnum.CAPTURE_IS_IMAGE_BLURRED2, status));
                                        }
                                        // The preview is stopped and restarted because
                                        // startScanning only starts polling when
                                        // startCapturingPreview succeeds.
                                        mCameraModule.stopCapturingPreview();
                                        startScanning();
                                    }
                                });
                            }
                        });
                    }
                });
                CameraScanLog.e(TAG, "judgeBlurProcess:blurred count over.");
            } else {
                setPictureTaken(false);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mScanCallback != null) {
                            mScanCallback.onScanCancel();
                        }
                        if (!mCameraModule.isCameraOpened()) {
                            CameraScanLog.d(TAG, "judgeBlurProcess:camera not opened.");
                            return;
                        }
                        if (mScanCallback != null) {
                            mScanCallback.onAutoFocusFailed(new MobileScannerError(MethodEnum.CAPTURE_IS_IMAGE_BLURRED2, status));
                        }
                        mCameraModule.stopCapturingPreview();
                        startScanning();
                    }
                });
            }
        }
    }

    /**
     * Releases the slot as soon as the still arrives and crops on a new thread. Polling stays
     * stopped until the crop finishes, so a manual takeStillImage during the crop finds no
     * executor and ends with onScanCancel.
     */
    @Override
    public void onTakePictureSuccess(final Bitmap stillImage) {
        // 撮影フラグを下ろす。
        setPictureTaken(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                captureCropProcess(stillImage);
            }
        }).start();
    }

    @Override
    public void onTakePictureError(int error) {
        PMIStatus retCode = new PMIStatus();
        // Maps camera error codes onto PMIStatus values: 1 becomes 5, 2 stays 2, 100 becomes 4,
        // and any other code becomes 1.
        switch (error) {
            case 1:
                retCode.set(5);
                break;
            case 2:
                retCode.set(2);
                break;
            case 100:
                retCode.set(4);
                break;
            default:
                retCode.set(1);
                break;
        }
        if (mScanCallback != null) {
            mScanCallback.onScanError(new MobileScannerError(MethodEnum.TAKE_PICTURE, retCode));
        }
    }

    @Override
    public void onTakePictureTimeout() {
        // A timeout is always reported with status 1, under the same TAKE_PICTURE step as capture
        // errors.
        PMIStatus retCode = new PMIStatus();
        // 撮影時タイムアウト。
        retCode.set(1);
        if (mScanCallback != null) {
            mScanCallback.onScanTimeout(new MobileScannerError(MethodEnum.TAKE_PICTURE, retCode));
        }
    }

    /**
     * Runs on a worker thread. It rotates the still by the angle set through
     * setDisplayOrientation, detects corners, sizes and perspective-crops the document, then
     * removes the background. On success it posts onScanEnd with the rotated full image, the
     * result and the corners. Each failure posts onScanError and recycles the full image; either
     * way scanning restarts through startScanningAfterTakePicture.
     */
    private void captureCropProcess(Bitmap fullImage) {
        CameraScanLog.d(TAG, "captureCropProcess:start");
        long start = System.currentTimeMillis();
        int takePicturedDegrees = mCameraModule.getTakePicturedDegrees();
        if (takePicturedDegrees != 0) {
            // 撮影されたイメージを回転
            Matrix matrix = new Matrix();
            // Rotates about the image centre. Bitmap.createBitmap may hand back the source itself,
            // so the source is recycled only when a new bitmap was made.
            matrix.postRotate(takePicturedDegrees, fullImage.getWidth() / 2, fullImage.getHeight() / 2);
            Bitmap rotatedFullImage = Bitmap.createBitmap(fullImage, 0, 0, fullImage.getWidth(), fullImage.getHeight(), matrix, false);
            if (rotatedFullImage != fullImage) {
                fullImage.recycle();
            }
            fullImage = rotatedFullImage;
        }
        CameraScanLog.d(TAG, "captureCropProcess:end0:" + (System.currentTimeMillis() - start) + "ms");
        final PMIStatus retCode = new PMIStatus();
        final double[] fourCorners = ImagingModule.detectCorners(fullImage, retCode);
        CameraScanLog.d(TAG, "captureCropProcess:end1:" + (System.currentTimeMillis() - start) + "ms");
        if (retCode.get() != 0) {
            // 4点検出失敗
            CameraScanLog.d(TAG, "captureCropProcess:4点検出失敗");
            // Status 1 falls back to the whole image, clockwise from the top-left: a 3000x4000
            // still gives [0,0, 3000,0, 3000,4000, 0,4000]. The values are written into the array
            // detectCorners returned, so that array must be non-null with eight slots here.
            if (retCode.get() == 1) {
                // 戻り値が1の場合は、画像全体を切りだす。
                fourCorners[0] = 0;
                fourCorners[1] = 0;
                fourCorners[2] = fullImage.getWidth();
                fourCorners[3] = 0;
                fourCorners[4] = fullImage.getWidth();
                fourCorners[5] = fullImage.getHeight();
                fourCorners[6] = 0;
                fourCorners[7] = fullImage.getHeight();
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mScanCallback != null) {
                            mScanCallback.onScanError(new MobileScannerError(MethodEnum.CROP_DETECT_CORNERS, retCode));
                        }
                        startScanningAfterTakePicture();
                    }
                });
                fullImage.recycle();
                return;
            }
        }

        final double aspectRatio = ImagingModule.calculateAspectRatioOnAnyDevice(fourCorners, fullImage.getWidth(), fullImage.getHeight(), retCode);
        if (aspectRatio == 0) {
            // アスペクト比算出失敗
            CameraScanLog.d(TAG, "captureCropProcess:アスペクト比算出失敗");
            // Status 1 is tolerated here too, and the flow continues with an aspect ratio of 0
            // into calculateCroppingSize.
            if (retCode.get() != 1) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mScanCallback != null) {
                            mScanCallback.onScanError(new MobileScannerError(MethodEnum.CROP_CALCULATE_ASPECT_RATIO2, retCode));
                        }
                        startScanningAfterTakePicture();
                    }
                });
                fullImage.recycle();
                return;
            }
        }
        CameraScanLog.d(TAG, "captureCropProcess:end2:" + (System.currentTimeMillis() - start) + "ms");
        // The cast drops any fraction, so an edge of 0.7 becomes 0 and counts as a failure.
        final int longestEdge = (int) ImagingModule.calculateLongestEdge(fourCorners, retCode);
        if (longestEdge == 0) {
            // 矩形の長辺算出失敗
            CameraScanLog.d(TAG, "captureCropProcess:矩形の長辺算出失敗");
            if (retCode.get() != 1) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mScanCallback != null) {
                            mScanCallback.onScanError(new MobileScannerError(MethodEnum.CROP_CALCULATE_LONGEST_EDGE, retCode));
                        }
                        startScanningAfterTakePicture();
                    }
                });
                fullImage.recycle();
                return;
            }
        }
        CameraScanLog.d(TAG, "captureCropProcess:end3:" + (System.currentTimeMillis() - start) + "ms");
        Size size = ImagingModule.calculateCroppingSize(aspectRatio,longestEdge, fullImage.getWidth(), fullImage.getHeight());
        int croppingWidth = size.getWidth();
        int croppingHeight = size.getHeight();
        CameraScanLog.d(TAG, "captureCropProcess:end4:" + (System.currentTimeMillis() - start) + "ms");
        Bitmap croppingImage = null;
        // When the computed size equals the full image, the transform is skipped and the full
        // image itself serves as the crop.
        if (croppingWidth ==  fullImage.getWidth() && croppingHeight ==  fullImage.getHeight()) {
            croppingImage = fullImage;
        } else {
            // 画像を切り出し
            croppingImage = ImagingModule.perspectiveTransform(fullImage, fourCorners, croppingWidth, croppingHeight, retCode);
            if (retCode.get() != 0) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mScanCallback != null) {
                            mScanCallback.onScanError(new MobileScannerError(MethodEnum.CROP_PERSPECTIVE_TRANSFORM, retCode));
                        }
                        startScanningAfterTakePicture();
                    }
                });
                fullImage.recycle();
                CameraScanLog.d(TAG, "captureCropProcess:切り出し失敗");
                return;
            }
        }
        CameraScanLog.d(TAG, "captureCropProcess:end5:" + (System.currentTimeMillis() - start) + "ms");
        // 背景除去
        Bitmap rmvBackPic = ImagingModule.removeBackground(croppingImage, mBgRemoveMode, retCode);
        // The intermediate crop is freed only when it is neither the full image nor the bitmap
        // that removeBackground returned.
        if (fullImage != croppingImage && rmvBackPic != croppingImage) {
            croppingImage.recycle();
        }
        CameraScanLog.d(TAG, "captureCropProcess:end6:" + (System.currentTimeMillis() - start) + "ms");

        // The full image is deliberately kept alive on success and handed to onScanEnd; only the
        // failure branch recycles it.
        final Bitmap rotatedBitmap = fullImage;
        final Bitmap removedBackgroundBitmap = rmvBackPic;
        if (retCode.get() == 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mScanCallback != null) {
                        mScanCallback.onScanEnd(rotatedBitmap, removedBackgroundBitmap, fourCorners);
                    }
                    startScanningAfterTakePicture();
                }
            });
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mScanCallback != null) {
                        mScanCallback.onScanError(new MobileScannerError(MethodEnum.CROP_REMOVE_BACKGROUND, retCode));
                    }
                    startScanningAfterTakePicture();
                }
            });
            fullImage.recycle();
            CameraScanLog.d(TAG, "captureCropProcess:背景除去失敗");
        }
        CameraScanLog.d(TAG, "captureCropProcess:end:" + (System.currentTimeMillis() - start) + "ms");
    }

    /**
     * 静止画像を撮影する。
     */
    public void takeStillImage() {
        // Resets the pass count so an automatic capture does not follow right after a manual one.
        mRetrialNumber = 0;

        if (!mIsStarted) {
            if (mScanCallback != null) {
                mScanCallback.onScanCancel();
            }
            return;
        }

        if (pictureTakenLock()) {
            if (mFourCorners != null && !mFourCorners.isEmpty() && mFourCorners.peek() != null) {
                // 範囲を指定する。
                for (int i = 0; i < mCapturedFourCorners.length; i++) {
                    mCapturedFourCorners[i] = (float) mFourCorners.peek()[i];
                }
            } else {
                int width = mCameraModule.getCameraPreviewWidth();
                int height = mCameraModule.getCameraPreviewHeight();
                // 全体を指定する。
                mCapturedFourCorners = new float[]{0, 0, width, 0, width, height, 0, height};
            }
            ExecutorService executorService = mExecutorService;
            if (executorService == null) {
                setPictureTaken(false);
                if (mScanCallback != null) {
                    mScanCallback.onScanCancel();
                }
            } else {
                // Runs on the capture executor, like automatic captures, so it cannot overlap one
                // that is already queued.
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        captureSubjectProcess(false);
                        CameraScanLog.d(TAG, "takeStillImage");
                    }
                });
            }
        } else {
            if (mScanCallback != null) {
                mScanCallback.onScanCancel();
            }
            return;
        }
    }

    /**
     * フラッシュモードリストを取得する。
     * @return フラッシュモードリスト
     */
    public ArrayList<CameraModule.FlashMode> getSupportedFlashModeList() {
        // Throws IllegalStateException unless the camera is open, which is true only after
        // startMobileScanner succeeds and before the device is released.
        if (mCameraModule == null || !mCameraModule.isCameraOpened()) {
            throw new IllegalStateException("Can not perform this action before startMobileScanner.");
        }
        return mCameraModule.getSupportedFlashModeList();
    }

    /**
     * フラッシュモードを取得する。
     * @return 設定されているフラッシュモード
     */
    public CameraModule.FlashMode getFlashMode() {
        if (mCameraModule == null || !mCameraModule.isCameraOpened()) {
            throw new IllegalStateException("Can not perform this action before startMobileScanner.");
        }
        return mCameraModule.getFlashMode();
    }

    /**
     * フラッシュモードを設定する。
     */
    public void setFlashMode(CameraModule.FlashMode flashMode) {
        // Throws IllegalStateException unless the camera is open.
        if (mCameraModule == null || !mCameraModule.isCameraOpened()) {
            throw new IllegalStateException("Can not perform this action before startMobileScanner.");
        }

        // The slot is claimed only while the preview runs, because of short-circuit evaluation.
        // Holding it during the update keeps the auto shutter from firing; it is then released and
        // the pass count reset, so frames from before the change do not count.
        if (!mCameraModule.isCapturingPreview() || !pictureTakenLock()) {
            // 既に撮影処理中かプレビュー中でないので、一時停止しない。
            mCameraModule.setFlashMode(flashMode, false);
        } else {
            // 自動シャッタースレッドを一時停止して、モード更新後に再開される。
            mCameraModule.setFlashMode(flashMode, true);
            mRetrialNumber = 0;
            setPictureTaken(false);
        }
    }

    /**
     * 自動撮影の設定を行う on/off
     * @param isPermit 自動撮影を許可(true) それ以外(false)
     */
    public void setAutoShutter(boolean isPermit) {
        CameraScanLog.d(TAG, "setAutoShutter:" + isPermit);
        // The pass count is reset so passes gathered under the old setting do not trigger an
        // immediate capture.
        mIsAutoShutter = isPermit;
        mRetrialNumber = 0;
    }

    /**
     * キャプチャ又はバックグランドスキャンを再開させる
     * @param autoShutter 再開後に自動シャッター機能を使う場合 true
     */
    public void setCaptureResume(boolean autoShutter) {
        // If polling already runs, startExecutors logs and returns, but the resume flag is still
        // set.
        CameraScanLog.d(TAG, "setCaptureResume");
        if (autoShutter)
            setAutoShutter(true);
        startExecutors();
        mIsCaptureResume = true;
    }

    /**
     * キャプチャ及びバックグランドスキャンを停止させる
     * @return 停止要求がすぐに実行出来ず、要求を棄却した場合はfalse そうでない場合はtrue
     */
    public boolean setCapturePause() {
        // Refused while the capture slot is held, and returns false. Otherwise it stops polling
        // and turns the auto shutter off, so resuming needs setCaptureResume(true) to bring it
        // back. Clearing the resume flag keeps later startScanning calls, such as after a crop,
        // from restarting polling.
        CameraScanLog.d(TAG, "setCapturePause");
        if (isPictureTaken()) {
            // 撮影中は停止しない
            return false;
        }
        mIsCaptureResume = false;
        stopExecutors();
        setAutoShutter(false);

        // The overlay is cleared on the main thread because fragment calls need the UI thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mUiCroppingRegion != null) {
                    Log.d(TAG, "stopExecutors:clearCroppingRegion");
                    mUiCroppingRegion.clearCroppingRegion(true);
                }
            }
        });

        return true;
    }

    /**
     * カメラ向きを指定する。
     * @param degrees 0, 90, 180, 270のいずれかを設定
     */
    public void setDisplayOrientation(int degrees) {
        // Throws IllegalStateException unless the camera is open. The angle only affects how
        // captureCropProcess rotates still images, not the preview.
        if (mCameraModule == null || !mCameraModule.isCameraOpened()) {
            throw new IllegalStateException("Can not perform this action before startMobileScanner.");
        }
        mCameraModule.setTakePicturedDegrees(degrees);
    }

    /**
     * 背景除去の処理モードを取得する。
     * @return 背景除去の処理モード
     */
    public ImagingModule.BgRemoveMode getBgRemoveMode() {
        // Returns null until setBgRemoveMode has been called.
        return mBgRemoveMode;
    }

    /**
     * 背景除去の処理モードを設定する。
     * @param bgRemoveMode 背景除去の処理モード
     */
    public void setBgRemoveMode(ImagingModule.BgRemoveMode bgRemoveMode) {
        mBgRemoveMode = bgRemoveMode;
    }

    /**
     * Static and independent of any controller state: it re-crops an existing image with
     * caller-supplied corners on a new thread and posts results through a fresh main-looper
     * handler. Unlike captureCropProcess it accepts no status-1 fallback, and it never recycles
     * originalImage, which stays with the caller.
     */
    public static void takeCropImage(final CropCallback cropCallback, final Bitmap originalImage, final double[] cornerPoints,
                                     final ImagingModule.BgRemoveMode bgRemoveMode) {
        final PMIStatus retCode = new PMIStatus();
        new Thread(new Runnable() {
            @Override
            public void run() {
                CameraScanLog.d(TAG, "takeCropImage:start");
                long start = System.currentTimeMillis();

                final double aspectRatio = ImagingModule.calculateAspectRatioOnAnyDevice(cornerPoints, originalImage.getWidth(), originalImage.getHeight(), retCode);
                if (aspectRatio == 0) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (cropCallback != null) {
                                cropCallback.onCropError(new MobileScannerError(MethodEnum.RE_CROP_CALCULATE_ASPECT_RATIO2, retCode));
                            }
                        }
                    });
                    CameraScanLog.d(TAG, "takeCropImage:アスペクト比算出失敗");
                    return;
                }
                final int longestEdge = (int) ImagingModule.calculateLongestEdge(cornerPoints, retCode);

                if (longestEdge == 0) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (cropCallback != null) {
                                cropCallback.onCropError(new MobileScannerError(MethodEnum.RE_CROP_CALCULATE_LONGEST_EDGE, retCode));
                            }
                        }
                    });
                    CameraScanLog.d(TAG, "takeCropImage:矩形の長辺算出失敗");
                    return;
                }

                Size size = ImagingModule.calculateCroppingSize(aspectRatio, longestEdge, originalImage.getWidth(), originalImage.getHeight());
                int croppingWidth = size.getWidth();
                int croppingHeight = size.getHeight();
                Bitmap croppingImage;
                // Same shortcut as in captureCropProcess: a crop size equal to the source size
                // reuses the source without a transform.
                if (croppingWidth ==  originalImage.getWidth() && croppingHeight ==  originalImage.getHeight()) {
                    croppingImage = originalImage;
                } else {
                    // 画像を切り出し
                    croppingImage = ImagingModule.perspectiveTransform(originalImage, cornerPoints, croppingWidth, croppingHeight, retCode);
                }
                // retCode is shared by every step above, so this check sees the transform status
                // when the transform ran and otherwise the last status written earlier.
                if (retCode.get() != 0) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (cropCallback != null) {
                                cropCallback.onCropError(new MobileScannerError(MethodEnum.RE_CROP_PERSPECTIVE_TRANSFORM, retCode));
                            }
                        }
                    });
                    CameraScanLog.d(TAG, "takeCropImage:切り出し失敗");
                    return;
                }

                // 背景除去
                final Bitmap rmvBackPic = ImagingModule.removeBackground(croppingImage, bgRemoveMode, retCode);
                // Frees the intermediate crop only when it is neither the caller's image nor the
                // returned result.
                if (rmvBackPic != croppingImage && originalImage != croppingImage) {
                    croppingImage.recycle();
                }

                if (retCode.get() == 0) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (cropCallback != null) {
                                cropCallback.onCropSuccess(rmvBackPic, cornerPoints);
                            }
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (cropCallback != null) {
                                cropCallback.onCropError(new MobileScannerError(MethodEnum.RE_CROP_REMOVE_BACKGROUND, retCode));
                            }
                        }
                    });
                    CameraScanLog.d(TAG, "takeCropImage:背景除去失敗");
                }
                CameraScanLog.d(TAG, "takeCropImage:end:" + (System.currentTimeMillis() - start) + "ms");
            }
        }).start();
    }

    /**
     * カメラの状態を取得する
     * @return 動作中(true) それ以外(false)
     */
    public boolean isStarted() {
        // True from a successful startMobileScanner until stopMobileScanner begins.
        return mIsStarted;
    }
}
