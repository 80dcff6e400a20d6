/*
 * Runs the document-capture camera screen. On create it reads the saved capture settings from
 * private preferences, restores the page count and the in-progress capture set from saved state,
 * builds the overlay UI and starts a background handler thread. onResume starts the scanner
 * controller, which reports back through the ScanCallback methods. onScanEnd writes the original,
 * cropped and thumbnail images to the disk cache on the background thread, appends a CapturedItem
 * to the shared CameraScanInfo, persists it, then posts the UI update to the main handler. A
 * one-shot exclusion flag keeps shutter, back, flash, thumbnail and send taps from overlapping
 * until a capture or dialog finishes. Sending stores the capture set, returns a document summary
 * to the caller, finishes and starts the upload service.
 */
package com.belnonex.pfu.scloud.camera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.belnonex.pfu.mobilemodule.CameraScanLog;
import com.belnonex.pfu.mobilemodule.MobileScannerController;
import com.belnonex.pfu.mobilemodule.MobileScannerError;
import com.belnonex.pfu.mobilemodule.callback.ScanCallback;
import com.belnonex.pfu.mobilemodule.camera.CameraModule;
import com.belnonex.pfu.mobilemodule.camera.CameraModule.FlashMode;
import com.belnonex.pfu.mobilemodule.imaging.ImagingModule.BgRemoveMode;
import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.MyDocumentInfo;
import com.belnonex.pfu.scloud.ProcessingSettingInfo;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.ImageCache;
import com.belnonex.pfu.scloud.util.ImageCacheDisk;
import com.belnonex.pfu.scloud.util.MyDateUtils;
import com.belnonex.pfu.scloud.util.ProgressDialogFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/** 撮影画面 */
@SuppressWarnings("deprecation")
public class CameraActivity extends AppCompatActivity implements ScanCallback,
        ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Used as the log tag and also as the name of the background HandlerThread.
     */
    private static final String TAG = "CameraActivity";

    /**
     * Fragment tag under which showProgress adds the progress dialog and by which dismissProgress
     * finds it again.
     */
    private static final String PROGRESS_TAG = "ProgressTag";

    /**
     * Set once a send starts, either from the Send tap or from the list screen's -10001 result.
     * After that, scanner callbacks only dismiss progress and return, and onResume skips
     * restarting the camera.
     */
    private boolean m_isSendClick;

    /**
     * True from the point in onResume past the send check until onPause. The error and timeout
     * handlers reopen the camera only while this is true.
     */
    private boolean m_isResumed;

    /**
     * Tag for the camera-open error dialog. When ErrorDialog is shown under this tag, its OK
     * button finishes the activity.
     */
    private static final String FRAGMENT_DIALOG_CAMERA = "dialog_camera";

    /**
     * One tag shared by the page-limit, disk-space warning and save-error dialogs. Looking it up
     * before showing keeps them from stacking, and when ErrorDialog is shown under this tag its OK
     * button resumes capture.
     */
    private static final String FRAGMENT_DIALOG_LIMIT = "dialog_limit";

    private static final String FRAGMENT_DIALOG_BACK = "dialog_back";

    private static final String FRAGMENT_DIALOG_FLASH_MODE = "dialog_flash_mode";

    private static final String FRAGMENT_DIALOG_README = "dialog_readme";

    // CaptureListActivity呼出し時に利用(CameraActivity⇒CaptureListActivity)
    private static final int REQUEST_CAMERA_SCAN_LIST = 10001;

    /**
     * Never passed to startActivityForResult. The dialogs call onActivityResult directly with this
     * code to resume capture, and that call also releases the exclusion lock.
     */
    private static final int REQUEST_CAPTURE_RESUME = 10002;

    /**
     * Also used only by direct onActivityResult calls, from FlashModeSelectDialog, to report the
     * chosen index or a cancel.
     */
    private static final int REQUEST_FLASH_MODE_SELECT = 10000;

    /**
     * RationaleDialog requests with this value as is, while checkCameraPermission and
     * onRequestPermissionsResult use 300 plus this value, which is 301.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;

    /**
     * A capture arriving when the count is already 100 or more is refused. Reaching exactly 100
     * after a save shows a warning and stops queuing further shots.
     */
    private static final int LIMIT_PAGE_NUM = 100;

    /**
     * 104,857,600 bytes. The product is computed in int range and then widened. After every
     * successful save, free space at or below this pauses capture with a warning.
     */
    private static final long LIMIT_DISK_SPACE_100 = 100 * 1024 * 1024; // 100MB

    /**
     * 524,288,000 bytes, still within int range before widening. Compared only in onResume, and
     * only while m_isUnCheckDiskSpace is still true.
     */
    private static final long LIMIT_DISK_SPACE_500 = 500 * 1024 * 1024; // 500MB

    // Shared Preferences
    private SharedPreferences mPref;

    // ファイル分類
    private String mFileType;

    // カラーモード
    private int mColorMode;

    // Eドキュメント
    private boolean mIsEDocumentMode;

    // 両面撮影
    private boolean mIsBothSideMode;

    // 自動撮影
    private boolean mIsAutoShutter;

    // ページ数
    private int mPageNum;

    // 最後に処理した側（表面or裏面）
    private ScanningSide mLastScanningSide;

    // 再開用キャプチャー制御情報
    private CameraScanInfo mCameraScanInfo;

    // 書類ごとの処理種別
    private HashMap<String, ProcessingSettingInfo> mProcessingSettingInfo;

    // ディスクスペースが足りない場合の表示許可チェック用
    private boolean m_isUnCheckDiskSpace;

    // フラッシュ
    private boolean mIsFlashSupported;

    /**
     * Null until onResume reads the supported list, and NOT_SUPPORTED when that list turns out
     * empty. onPause writes its name to preferences only when it is non-null.
     */
    private CameraModule.FlashMode mFlashMode;

    // フラッシュモード(画像コントローラから取得。{@link com.belnonex.pfu.mobilemodule.camera.CameraModule.FlashMode#RED_EYE}は除外する)
    private ArrayList<CameraModule.FlashMode> mFlashModeList;

    // フラッシュモード設定Dialog用
    private int mFlashModeSelectIdx;

    /**
     * Posts results from background work back to the UI thread. stopThread sets it to null.
     */
    private Handler mMainHandler;

    /**
     * Serial worker on mBackgroundThread, so image saves and temp-info reloads run one at a time
     * in the order they were posted.
     */
    private Handler mBackgroundHandler;

    private HandlerThread mBackgroundThread;

    // 現在のカメラ向き角度
    private int m_currentDegree;

    // Viewが回転する際の起点角度
    private int m_fromViewDegrees = 0;

    // Preview縦向き時の向き
    private int m_portraitDegrees;

    // 初回フラグ(readme表示用)
    private boolean m_isFirstAccess;

    /**
     * File-type selector. Its page index maps to document, card, receipt and photo, and swiping is
     * disabled once any page has been captured.
     */
    private MyViewPager mViewPager;

    private PagerTabStrip mPagerTab;

    private MobileScannerController mMobileScannerController;

    /**
     * Preview container handed to the scanner controller. The one-time global layout listener is
     * also attached to it.
     */
    private FrameLayout m_CameraLayout;

    /**
     * The top and bottom overlays get their bottom margins from setOptimalLayout so that they fit
     * around the preview area.
     */
    private RelativeLayout m_LayoutTop;

    private RelativeLayout m_LayoutBottom;

    private ImageButton mCloseBtn;

    private ImageButton mFlashModeBtn;

    private ImageButton mAutoShutterBtn;

    private TextView mPageText;

    private LinearLayout mScanningSideLayout;

    private TextView mScanningSideLeftText;

    private TextView mScanningSideText;

    private TextView mScanningSideRightText;

    // 表面or裏面(初期表示は表面)
    private ScanningSide mScanningSide;

    private ImageButton mShutterBtn;

    private ImageView mCameraIcon;

    private ImageView mThumbnailView;

    private TextView mSendBtn;

    /**
     * A one-shot token. exclusionLock takes it, and captureEnable, onActivityResult, onScanCancel
     * and the refused-pause branches give it back. Its default is false, so gated taps are refused
     * until onCreate enables it.
     */
    private volatile boolean mIsExclusionLockEnable;

    /**
     * Kept in a field so the listener can remove itself after its first run.
     */
    private OnGlobalLayoutListener globalLayoutListener;

    /**
     * 撮影処理中フラグ
     */
    public static boolean isCameraProcessing = false;

    /**
     * Marks camera processing before super.onCreate, then loads settings, restores saved state,
     * builds views and finally opens the exclusion lock.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CameraScanLog.d(TAG, "onCreate");

        setIsCameraProcessing(true);
        setIsResumed(false);
        
        super.onCreate(savedInstanceState);

        // 設定ファイルから情報取得
        mPref = MyApplication.getAppContext().getSharedPreferences(
                "pref_name_camera", Context.MODE_PRIVATE);
        mFileType = mPref.getString(
                "file_type",
                "unclassified");
        mColorMode = mPref.getInt("color_mode",
                0);
        mIsEDocumentMode = mPref.getBoolean(
                "e_document_mode", false);
        mIsAutoShutter = mPref.getBoolean(
                "auto_shutter", true);
        m_isFirstAccess = mPref.getBoolean(
                "first_access", true);

        // 書類ごとの処理種別
        mProcessingSettingInfo = EntityManager.loadProcessingSettingInfo();

        // 処理種別が取得できない場合は初期値を使用
        if (mProcessingSettingInfo == null) {
            // Overrides the values just read from preferences, so a stored file type or mode is
            // ignored whenever the per-type settings can't be loaded.
            mFileType = "unclassified";
            mColorMode = 0;
            mIsEDocumentMode = false;
            mIsAutoShutter = true;
        }

        // フラッシュ対応
        mIsFlashSupported = CameraUtils.isFlashSupported();

        // カメラ角度の初期化
        m_currentDegree = 0;

        // ページ数の初期化
        mPageNum = 0;
        
        // 表面or裏面の初期化
        mScanningSide = ScanningSide.FRONT;
        
        // 最後に処理した表面or裏面の初期化
        mLastScanningSide = ScanningSide.FRONT;
        
        // Send押下フラグ
        m_isSendClick = false;

        // ディスクスペースチェックフラグ
        m_isUnCheckDiskSpace = true;

        // Restores only when the bundle holds page_num, which onSaveInstanceState writes together
        // with the other three keys. camera_scan_temp can be null if nothing was captured yet.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("page_num")) {
                mPageNum = (Integer) savedInstanceState.getSerializable(
                        "page_num");
                mScanningSide = (ScanningSide) savedInstanceState
                        .getSerializable("scanning_side");
                mLastScanningSide = (ScanningSide) savedInstanceState
                        .getSerializable("last_scanning_side");
                mCameraScanInfo = (CameraScanInfo) savedInstanceState
                        .getSerializable("camera_scan_temp");
            }
        }

        // createView must come first, because viewCreated uses m_CameraLayout and mThumbnailView,
        // which are bound there.
        createView();

        viewCreated();

        // Until this point the volatile flag is still at its default of false, so taps during
        // setup are refused.
        setExclusionLockEnable(true);
    }

    /**
     * Inflates the layout, goes full screen, creates the scanner controller in the preview frame,
     * binds views and applies the restored file type, side and page count.
     */
    private void createView() {
        setContentView(R.layout.activity_camera);

        hideSystemUI();

        // The controller hosts its camera in frame_camera through the platform fragment manager
        // and reports back to this activity as the ScanCallback.
        mMobileScannerController = new MobileScannerController(this,
                getFragmentManager(), R.id.frame_camera, this);
        // One-shot capture goes together with captureEnable(true), which calls nextOneShot before
        // each further capture.
        mMobileScannerController.setOneShot(true);

        bindViews();

        // Stays hidden until onResume confirms a non-empty flash mode list.
        mFlashModeBtn.setVisibility(View.INVISIBLE);
        // The activated state mirrors the auto-shutter flag, and the click handler toggles both
        // together.
        if (mIsAutoShutter) {
            mAutoShutterBtn.setActivated(true);
        } else {
            mAutoShutterBtn.setActivated(false);
        }

        setFileType();

        setScanningSide();

        setPageText();
    }

    private void viewCreated() {
        // Runs once after the first layout pass, because view heights and widths are zero before
        // it. setOptimalLayout needs a bottom layout height above zero, and rotateViews uses view
        // sizes for its pivots.
        globalLayoutListener = new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setOptimalLayout();
                rotateViews(m_currentDegree, m_currentDegree);
                m_CameraLayout.getViewTreeObserver().removeOnGlobalLayoutListener(
                        globalLayoutListener);
            }
        };
        m_CameraLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                globalLayoutListener);

        // サムネイル
        if (mPageNum != 0 && mCameraScanInfo != null && !mCameraScanInfo.items.isEmpty()) {
            // With restored pages, the last item supplies the thumbnail. The in-memory cache is
            // tried first, and otherwise the image is loaded asynchronously on the thread pool.
            CapturedItem item = mCameraScanInfo.items.get(mCameraScanInfo.items.size() - 1);
            Bitmap thumbnail = ImageCache.get(item.thumbnailId);
            if (thumbnail != null) {
                mThumbnailView.setImageBitmap(thumbnail);
                mThumbnailView.setVisibility(View.VISIBLE);
            } else {
                new CaptureImageLoadTask(mThumbnailView).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, item.thumbnailId);
            }
            setSendText(View.VISIBLE);
            setSelectFileTypeEnabled(false);
        } else {
            // No pages yet: the thumbnail is hidden and unclickable, Send is hidden, and the
            // file-type selector stays usable.
            mThumbnailView.setVisibility(View.INVISIBLE);
            mThumbnailView.setClickable(false);
            setSendText(View.INVISIBLE);
            setSelectFileTypeEnabled(true);
        }

        // 画面回転対応
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            // m_portraitDegrees is added both to sensor angles in the orientation listener and to
            // the preview angle. Only ROTATION_270 gets a non-zero offset; every other display
            // rotation counts as 0.
            case Surface.ROTATION_270: {
                // ROTATION_270の場合
                m_portraitDegrees = 270;
                break;
            }
            default: {
                m_portraitDegrees = 0;
                break;
            }
        }

        // Started last, but before onResume, so the background handler exists before any scan
        // callback posts to it.
        startThread();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These four keys are read back in onCreate. mPageNum is stored as a boxed Integer and
        // cast back the same way.
        outState.putSerializable("page_num", mPageNum);
        outState.putSerializable("scanning_side", mScanningSide);
        outState.putSerializable("last_scanning_side", mLastScanningSide);
        outState.putSerializable("camera_scan_temp", mCameraScanInfo);
        super.onSaveInstanceState(outState);
    }

    /**
     * Starts the camera unless a send is under way or the permission is missing. It then loads
     * flash modes once, applies background removal, and shows the disk warning and readme when
     * they are due.
     */
    @Override
    public void onResume() {

        CameraScanLog.d(TAG, "onResume");

        super.onResume();
        
        // Sendタップ時には対応しない
        if(m_isSendClick) {
            // A send is already running and the activity is about to finish, so the camera isn't
            // restarted. m_isResumed was not set, so the error handlers won't reopen it either.
            return;
        }
        
        setIsResumed(true);
        
        // スリープに遷移しないようにする
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // カメラパーミッションチェック
        if(PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) != PermissionChecker.PERMISSION_GRANTED) {
            // The camera stays stopped here; once permission is granted, a later onResume passes
            // this check and starts it.
            checkCameraPermission();
            return;
        }

        // カメラ開始
        if (mMobileScannerController.startMobileScanner(this)) {
            // The auto-shutter setting is pushed again after each start.
            mMobileScannerController.setAutoShutter(mIsAutoShutter);

            // フラッシュモードをモバイルスキャンコントローラから取得
            if (mIsFlashSupported && (mFlashModeList == null)) {
                // Fetched only while the list is null, so it is loaded at most once per activity
                // instance. An empty result also clears mIsFlashSupported, so it isn't retried.
                mFlashModeList = mMobileScannerController
                        .getSupportedFlashModeList();
                // RED_EYE is dropped from the list, so a device reporting only [RED_EYE] ends up
                // with an empty list and counts as unsupported.
                if (mFlashModeList != null) {
                    // RED_EYE を除外
                    mFlashModeList.remove(FlashMode.RED_EYE);
                }
                if (mFlashModeList == null || mFlashModeList.isEmpty()) {
                    mIsFlashSupported = false;
                    
                    mFlashMode = FlashMode.NOT_SUPPORTED;
                    
                    mFlashModeBtn.clearAnimation();
                    mFlashModeBtn.setVisibility(View.INVISIBLE);
                } else {
                    // フラッシュモードの選択値を設定ファイルから取得
                    String flashModeName = mPref.getString("flash_mode", null);
                    // A stored name wins and is converted by FlashMode.toEnum, then pushed to the
                    // controller. Without one, the controller's current mode is adopted as is.
                    if (flashModeName == null) {
                        // 設定ファイルに存在しない場合は、コントローラからデフォルト値を取得
                        mFlashMode = mMobileScannerController.getFlashMode();
                    } else {
                        mFlashMode = FlashMode.toEnum(flashModeName);
                        mMobileScannerController.setFlashMode(mFlashMode);
                    }
                    // This is -1 when the chosen mode isn't in the list. The index seeds the
                    // selected row in FlashModeSelectDialog.
                    mFlashModeSelectIdx = mFlashModeList.indexOf(mFlashMode);

                    mFlashModeBtn.setVisibility(View.VISIBLE);
                    setFlashMode();
                }
            }
            
            // 背景透過モード設定
            setBgRemoveMode();

            // エラーメッセージダイアログが残っていた場合は閉じる
            DialogFragment dialog = (DialogFragment) getFragmentManager()
                    .findFragmentByTag(FRAGMENT_DIALOG_CAMERA);
            // Closes a camera-open error left from an earlier failed resume, since this start
            // succeeded.
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }

            // ディスク容量チェック
            if (m_isUnCheckDiskSpace && CommonUtils.getAvailableBytes() <= LIMIT_DISK_SPACE_500) {
                // At or below 500MB free, capture is paused and a warning is shown. The flag is
                // cleared only when the pause succeeds, so if pausing fails the check repeats on
                // the next resume.
                DialogFragment diskDialog = (DialogFragment) getFragmentManager()
                        .findFragmentByTag(FRAGMENT_DIALOG_LIMIT);
                if (diskDialog == null) {
                    if (mMobileScannerController.setCapturePause()) {
                        m_isUnCheckDiskSpace = false;

                        String message = getResources().getString(
                                R.string.limit_of_disk_space_warning);
                        ErrorDialog.newInstance(message).show(getFragmentManager(),
                                FRAGMENT_DIALOG_LIMIT);
                    }
                }
            }

            // Readme
            if (m_isFirstAccess) {
                // The readme is shown only on first use. The flag is saved right away, so leaving
                // the screen before tapping OK still prevents showing it again.
                ReadmeDialog readmeDialog = (ReadmeDialog) getFragmentManager()
                        .findFragmentByTag(FRAGMENT_DIALOG_README);
                if (readmeDialog == null) {
                    readmeDialog = new ReadmeDialog();
                    readmeDialog.show(getFragmentManager(),
                            FRAGMENT_DIALOG_README);
                }
                m_isFirstAccess = false;
                Editor editor = mPref.edit();
                editor.putBoolean("first_access", m_isFirstAccess);
                editor.apply();
            }

            // The orientation listener runs only while the camera is started; onPause disables it
            // again.
            m_orientationEventListener.enable();
        } else {
            // カメラアクセスエラー
            String message = getResources().getString(
                    R.string.camera_device_open_error_message);
            // The controller failed to start. This dialog uses the camera tag, so its OK button
            // finishes the activity.
            ErrorDialog.newInstance(message).show(getFragmentManager(),
                    FRAGMENT_DIALOG_CAMERA);
        }
    }

    /**
     * Clears the resumed flag first, so the error handlers won't reopen the camera during pause.
     * It stops the camera and persists settings only if the camera had started.
     */
    @Override
    public void onPause() {
        CameraScanLog.d(TAG, "onPause");

        // 再開状態を解除
        setIsResumed(false);
        
        // カメラ停止
        if (mMobileScannerController.isStarted()) {
            
            // Settings are written only when the camera was running, so a resume that failed or
            // waited for permission never overwrites the stored values.
            m_orientationEventListener.disable();
            mMobileScannerController.stopMobileScanner();

            // 設定ファイルへの書き込み
            Editor editor = mPref.edit();
            editor.putString("file_type", mFileType);
            editor.putInt("color_mode", mColorMode);
            editor.putBoolean("e_document_mode",
                    mIsEDocumentMode);
            editor.putBoolean("auto_shutter",
                    mIsAutoShutter);
            if (mFlashMode != null) {
                editor.putString("flash_mode", mFlashMode.toString());
            }
            editor.apply();
        }

        // スリープ解除
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onPause();
    }

    @Override
    protected void onDestroy() {

        CameraScanLog.d(TAG, "onDestroy");

        // The listener is also disabled in onPause, so this covers the paths where the camera
        // never started.
        m_orientationEventListener.disable();

        // quitSafely lets messages already due run before the looper stops, and join waits for
        // them. The handlers are nulled only after that, so queued save tasks still find them.
        stopThread();

        // ViewPagerのアダプタを解放
        if (mViewPager != null) {
            // The pager is detached from its adapter so that the inflated page views are released
            // with it.
            mViewPager.setAdapter(null);
            mViewPager = null;
        }
        if (mThumbnailView != null) {
            mThumbnailView.setImageDrawable(null);
        }

        super.onDestroy();
    }

    /**
     * Takes the exclusion lock. With no captured items it finishes straight away; otherwise it
     * pauses capture and asks for confirmation. The lock stays taken while the dialog is open and
     * comes back through the dialog's resume path.
     */
    @Override
    public void onBackPressed() {
        if (!exclusionLock()) {
            return;
        }

        CameraScanLog.d(TAG, "onBackPressed");

        if ((mCameraScanInfo == null) || mCameraScanInfo.items.size() <= 0) {
            // finish comes first, and the static processing flag is cleared for every path that
            // closes the screen here.
            finish();
            setIsCameraProcessing(false);
            return;
        } else {
            // Backダイアログ表示
            if (mMobileScannerController.setCapturePause()) {
                BackPressDialog backDialog = (BackPressDialog) getFragmentManager().findFragmentByTag(FRAGMENT_DIALOG_BACK);
                if (backDialog == null) {
                    backDialog = new BackPressDialog();
                    backDialog.show(getFragmentManager(), FRAGMENT_DIALOG_BACK);
                }
            } else {
                // The pause was refused, so no dialog appears and the lock is handed back for the
                // next tap.
                setExclusionLockEnable(true);
            }
        }
    }

    @Override
    public void onLowMemory() {

        CameraScanLog.e(TAG, "onLowMemory()");

        super.onLowMemory();
    }

    /**
     * フルスクリーン表示の設定
     */
    private void hideSystemUI() {
        // From KitKat on, sticky immersive mode is added, so swiped-in system bars hide again by
        // themselves; older versions get only the layout and fullscreen flags.
        View decorView = getWindow().getDecorView();
        
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    private void startThread() {
        // A single looper thread, so tasks posted to mBackgroundHandler never run concurrently
        // with each other.
        mBackgroundThread = new HandlerThread(TAG);
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    private void stopThread() {
        // If join is interrupted, the stack trace is printed and the thread and handler fields
        // keep their values.
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
            mBackgroundThread = null;
            mBackgroundHandler = null;
            mMainHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the overlay views, routes all their clicks to mViewClickListener, and builds the
     * file-type pager with its tab strip in code rather than in the layout.
     */
    private void bindViews() {
        
        // CameraLayout
        m_CameraLayout = (FrameLayout)findViewById(R.id.frame_camera);
    
        // LayoutTop
        m_LayoutTop = (RelativeLayout) findViewById(R.id.layout_top);

        // LayoutBottom
        m_LayoutBottom = (RelativeLayout)findViewById(R.id.layout_bottom);
        
        // 閉じるボタン
        mCloseBtn = (ImageButton) findViewById(R.id.img_btn_close);

        // フラッシュモード
        mFlashModeBtn = (ImageButton) findViewById(R.id.img_btn_flash_mode);

        // 自動撮影ボタン
        mAutoShutterBtn = (ImageButton) findViewById(R.id.img_btn_auto_shutter);

        // ページ数
        mPageText = (TextView) findViewById(R.id.txt_page);

        // 表面⇔裏面切替
        mScanningSideLayout = (LinearLayout) findViewById(R.id.layout_scanning_side);
        // 表面⇔裏面切替(左の文字)
        mScanningSideLeftText = (TextView) findViewById(R.id.txt_scanning_side_left);
        // 表面⇔裏面切替(中央の文字)
        mScanningSideText = (TextView) findViewById(R.id.txt_scanning_side);
        // 表面⇔裏面切替(右の文字)
        mScanningSideRightText = (TextView) findViewById(R.id.txt_scanning_side_right);

        // キャプチャーボタン
        mShutterBtn = (ImageButton) findViewById(R.id.img_btn_shutter);

        // カメラアイコン(画面の向き表示用)
        mCameraIcon = (ImageView)findViewById(R.id.img_camera);

        // サムネイル
        mThumbnailView = (ImageView) findViewById(R.id.img_thumbnail);

        // Sendボタン
        mSendBtn = CommonUtils.ellipTextView((TextView) findViewById(R.id.txt_send), TruncateAt.END);

        // Every button shares one listener that switches on the view id.
        mCloseBtn.setOnClickListener(mViewClickListener);
        mFlashModeBtn.setOnClickListener(mViewClickListener);
        mAutoShutterBtn.setOnClickListener(mViewClickListener);
        mScanningSideLayout.setOnClickListener(mViewClickListener);
        mShutterBtn.setOnClickListener(mViewClickListener);
        mThumbnailView.setOnClickListener(mViewClickListener);
        mSendBtn.setOnClickListener(mViewClickListener);

        // ファイル分類選択
        mViewPager = new MyViewPager(this);
        // The pager gets R.id.view_pager because it is created in code and needs an id; the tab
        // strip gets R.id.pager_tab_strip the same way.
        mViewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mViewPager.setId(R.id.view_pager);

        mPagerTab = new PagerTabStrip(this);
        ViewPager.LayoutParams params = new ViewPager.LayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The tab strip is a decor child of the pager, and bottom gravity places the titles along
        // its lower edge.
        params.gravity = Gravity.BOTTOM;
        mPagerTab.setBackgroundColor(Color.TRANSPARENT);
        mPagerTab.setDrawFullUnderline(false);
        mPagerTab.setId(R.id.pager_tab_strip);
        // Neighbouring titles are half transparent while the type can be changed.
        // setSelectFileTypeEnabled(false) drops this to 0, which hides them once capturing has
        // begun.
        mPagerTab.setNonPrimaryAlpha(0.5f);
        mPagerTab.setPadding(4, 0, 4, 0);
        mPagerTab.setTabIndicatorColor(getResources().getColor(R.color.orange_dark));
        mPagerTab.setTextColor(Color.WHITE);
        mPagerTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        mViewPager.addView(mPagerTab, params);

        FrameLayout fileTypeLayout = (FrameLayout) findViewById(R.id.layout_file_type);
        fileTypeLayout.addView(mViewPager);
        mViewPager.setAdapter(new MyPagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int iState) {
            }

            @Override
            public void onPageScrolled(int iPoistion, float fPositionOffset, int iPositionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int iPosition) {
                // Page positions map to the same strings that setFileType maps back to positions:
                // 0 document, 1 card, 2 receipt, 3 photo. Any other position leaves the type
                // unchanged.
                switch (iPosition) {
                    case 0: {
                        mFileType = "document";
                        break;
                    }
                    case 1: {
                        mFileType = "card";
                        break;
                    }
                    case 2: {
                        mFileType = "receipt";
                        break;
                    }
                    case 3: {
                        mFileType = "photo";
                        break;
                    }
                    default: {
                        break;
                    }
                }

                // 切替時に設定値を連動させる
                mColorMode = mProcessingSettingInfo.get(mFileType).getColorMode();
                mIsEDocumentMode = mProcessingSettingInfo.get(mFileType).isEDocumentMode();
                // Both-side mode and background removal depend on the new type and color values,
                // so they are recomputed after those are set.
                setScanningSide();
                setBgRemoveMode();
            }
        });
    }

    /**
     * Four fixed pages whose only difference is the tab title. Each page inflates the same layout.
     */
    private class MyPagerAdapter extends PagerAdapter {
        private String pageTitle[] = new String[4];

        public MyPagerAdapter() {
            pageTitle[0] = getResources().getString(R.string.button_document);
            pageTitle[1] = getResources().getString(R.string.button_card);
            pageTitle[2] = getResources().getString(R.string.button_receipt);
            pageTitle[3] = getResources().getString(R.string.button_photo);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inflated without a parent and then added by hand, and the view itself is
            // the page key that isViewFromObject compares.
            View view = getLayoutInflater().inflate(R.layout.fragment_camera_file_type, null);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pageTitle.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitle[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view.equals(object));
        }
    }

    /**
     * Drag gestures are ignored while page changes are disabled. Only ACTION_MOVE is filtered, so
     * down and up events still reach ViewPager.
     */
    private class MyViewPager extends ViewPager {
        private boolean m_isPageChangeEnabled = true;

        public MyViewPager(Context context) {
            super(context);
        }

        public MyViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // Returning false for moves when disabled keeps the pager from taking over a
            // horizontal drag from its children.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (m_isPageChangeEnabled) {
                    return super.onInterceptTouchEvent(event);
                } else {
                    return false;
                }
            }
            return super.onInterceptTouchEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Refusing the move here stops the pager from scrolling to a neighbouring page.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (m_isPageChangeEnabled) {
                    return super.onTouchEvent(event);
                } else {
                    return false;
                }
            }
            return super.onTouchEvent(event);
        }

        public void setPageChangeEnabled(boolean isEnable) {
            this.m_isPageChangeEnabled = isEnable;
        }
    }

    /**
     * Animates each overlay icon from m_fromViewDegrees to toDegrees, so the start angle is the
     * one stored from the last call rather than the fromDegrees argument. Calls with equal
     * arguments just re-apply the current pose.
     */
    private void rotateViews(int fromDegrees, int toDegrees) {

        // Turns a 270-degree jump into a 90-degree turn. For 0 to 270 the start becomes 360, so
        // 360 to 270 is -90. For 270 to 0 the target becomes 360, so 270 to 360 is +90.
        if (Math.abs(fromDegrees - toDegrees) == 270) {
            // 角度の差が270度の場合は180度のアニメーションとして細工する。
            if (fromDegrees < toDegrees) {
                m_fromViewDegrees = 360;
            } else {
                toDegrees = 360;
            }
        }

        mCloseBtn.startAnimation(getRotateAnimation(m_fromViewDegrees,
                toDegrees, mCloseBtn.getWidth(), mCloseBtn.getHeight()));

        // The flash button is rotated only when flash is supported; otherwise its kept animation
        // is cleared and it is hidden.
        if (mIsFlashSupported) {
            mFlashModeBtn.startAnimation(getRotateAnimation(m_fromViewDegrees,
                    toDegrees, mFlashModeBtn.getWidth(), mFlashModeBtn.getHeight()));
        } else {
            mFlashModeBtn.clearAnimation();
            mFlashModeBtn.setVisibility(View.INVISIBLE);
        }

        mAutoShutterBtn.startAnimation(getRotateAnimation(m_fromViewDegrees,
                toDegrees, mAutoShutterBtn.getWidth(), mAutoShutterBtn.getHeight()));

        mPageText.startAnimation(getRotateAnimation(m_fromViewDegrees,
                toDegrees, mPageText.getWidth(), mPageText.getHeight()));

        mThumbnailView.startAnimation(getRotateAnimation(m_fromViewDegrees,
                toDegrees, mThumbnailView.getWidth(), mThumbnailView.getHeight()));

        mCameraIcon.startAnimation(getRotateAnimation(m_fromViewDegrees,
                toDegrees, mCameraIcon.getWidth(), mCameraIcon.getHeight()));

        // Stores the end angle reduced to 0..359, so a 360 target becomes 0 and is the start angle
        // for the next call.
        m_fromViewDegrees = toDegrees % 360;
    }

    /**
     * Pivots around the view's centre in pixels, using integer halves of the width and height.
     * fillAfter keeps the end angle because the view's own rotation never changes. Each turn lasts
     * 200 ms.
     */
    private RotateAnimation getRotateAnimation(int fromDegrees, int toDegrees,
            int width, int height) {
        RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
                width / 2, height / 2);
        rotate.setDuration(200);
        rotate.setFillAfter(true);
        return rotate;
    }

    /**
     * Sets the flash button icon for the four selectable modes; any other value leaves the icon as
     * it is. mFlashMode must be non-null, and callers set it just before.
     */
    private void setFlashMode() {
        // フラッシュモード
        switch (mFlashMode) {
            case OFF: {
                mFlashModeBtn.setImageResource(R.drawable.no_flash);
                break;
            }
            case ON: {
                mFlashModeBtn.setImageResource(R.drawable.shutter_flash);
                break;
            }
            case AUTO: {
                mFlashModeBtn.setImageResource(R.drawable.auto_flash_android);
                break;
            }
            case TORCH: {
                mFlashModeBtn.setImageResource(R.drawable.flash);
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Chooses HIGH only when e-document mode is off, the type isn't photo and the color mode isn't
     * 3. For example, document with color 0 gives HIGH, while photo gives NONE. onScanEnd reads
     * the choice back to decide on recompression and records it in each item.
     */
    private void setBgRemoveMode() {
        
        // Eドキュメントモードがオフ && ファイル分類が写真以外 && カラーモードが3以外の場合は透過処理を有効にする
        if (mIsEDocumentMode || "photo".equals(mFileType)
                || 3 == mColorMode) {
            mMobileScannerController.setBgRemoveMode(BgRemoveMode.NONE);
        } else {
            mMobileScannerController.setBgRemoveMode(BgRemoveMode.HIGH);
        }
        
    }

    /**
     * 撮影画面に戻ってきた際に呼ばれるメソッド。
     * 
     * <pre>
     * resultCodeについて補足。
     * REQUEST_CAMERA_SCAN_LIST=10001
     *     -10000　・・・撮影情報を再読込して撮影を続ける
     *     -10001　・・・送信する
     * </pre>
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Besides real results from the list screen, the dialogs call this directly with
        // REQUEST_CAPTURE_RESUME and REQUEST_FLASH_MODE_SELECT. Every path ends by releasing the
        // exclusion lock at the bottom.
        CameraScanLog.d(TAG, "onActivityResult:" + requestCode + "," + resultCode);

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CAPTURE_RESUME) {
            // Resumes capture after a dialog closes, using the current auto-shutter setting.
            mMobileScannerController.setCaptureResume(mIsAutoShutter);
        } else if (requestCode == REQUEST_FLASH_MODE_SELECT) {
            if (resultCode == Activity.RESULT_OK) {
                // The index refers to mFlashModeList, the list the dialog was built from. It is
                // also kept as the dialog's next preselected row.
                mFlashModeSelectIdx = data.getIntExtra(
                        FlashModeSelectDialog.EXTRA_FLASH_MODE_SELECT, 0);
                mFlashMode = mFlashModeList.get(mFlashModeSelectIdx);
                setFlashMode();
                mMobileScannerController.setFlashMode(mFlashMode);
            }
            mMobileScannerController.setCaptureResume(mIsAutoShutter);
        } else if ((requestCode == REQUEST_CAMERA_SCAN_LIST)) {
            // -10000 means continue shooting. The temp info is reloaded on the background thread,
            // the thumbnail is taken from the memory cache or else the disk cache, and the UI is
            // updated on the main thread.
            if (resultCode == -10000) {
                mBackgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 現在のCameraScanインフォメーション（CameraScanTemp）を取得する。
                        mCameraScanInfo = EntityManager.loadCameraScanTemp();
                        
                        final Bitmap thumbnail;
                        if (mCameraScanInfo.items.isEmpty()) {
                            // With an empty list, the last side counts as FRONT so that
                            // updateScanningSide starts again from the front.
                            mLastScanningSide = ScanningSide.FRONT;
                            thumbnail = null;
                        } else {
                            CapturedItem item = mCameraScanInfo.items.get(mCameraScanInfo.items.size() - 1);
                            mLastScanningSide = item.scanningSide;
                            
                            Bitmap cacheImage = ImageCache.get(item.thumbnailId);
                            if (cacheImage == null) {
                                thumbnail = ImageCacheDisk.getInstance()
                                        .get(item.thumbnailId, 1);
                            } else {
                                thumbnail = cacheImage;
                            }
                        }

                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The activity may have closed while the reload ran, so the views
                                // are left alone.
                                if (isFinishing() || isDestroyed()) {
                                    return;
                                }

                                // ページ数を再設定
                                mPageNum = mCameraScanInfo.items.size();
                                // The page count is re-derived from the reloaded list, so the
                                // counter matches whatever the list now holds.
                                setPageText();
                                
                                // Uses the refreshed count and last side: a last item shot as
                                // BACK, or zero pages, forces FRONT.
                                updateScanningSide(false); 

                                // With no items left, the file type can be chosen again and the
                                // thumbnail and Send button are hidden.
                                if (mCameraScanInfo.items.isEmpty()) {
                                    setSelectFileTypeEnabled(true);
                                    mThumbnailView.setVisibility(View.INVISIBLE);
                                    mThumbnailView.setClickable(false);
                                    mThumbnailView.setImageDrawable(null);
                                    setSendText(View.INVISIBLE);
                                } else {
                                    mThumbnailView.setImageDrawable(null);
                                    mThumbnailView.setImageBitmap(thumbnail);
                                    mThumbnailView.setVisibility(View.VISIBLE);
                                    setSendText(View.VISIBLE);
                                }
                            }
                        });
                    }
                });
                // Cleared on the main thread right after posting, before the background reload
                // runs.
                m_isSendClick = false;
                
            } else if (resultCode == -10001) {
                // -10001 means send from the list screen. The flag is set before onResume, which
                // follows this result, so the camera isn't restarted and late scanner callbacks
                // are ignored.
                m_isSendClick = true;
                
                // Sendボタン押下处理
                showProgress();
                // The latest temp info is loaded off the main thread, then the upload starts on
                // the main thread, which finishes the activity.
                mBackgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 現在のCameraScanインフォメーション（CameraScanTemp）を取得する。
                        mCameraScanInfo = EntityManager.loadCameraScanTemp();
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                startUploadService(mCameraScanInfo);
                                dismissProgress();
                            }
                        });
                    }
                });
            }
        }
        setExclusionLockEnable(true);
    }

    /**
     * キャプチャ開始時に呼ばれる。
     */
    @Override
    public void onScanStart() {
        // Flashes the preview white, disables the controls and takes the lock, then shows progress
        // until one of the end, error or timeout callbacks dismisses it.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        CameraScanLog.d(TAG, "onScanStart");
        cameraScanAnimation();
        captureDisable();
        showProgress();
    }

    /**
     * キャプチャ成功時に呼ばれる。
     */
    @Override
    public void onScanEnd(final Bitmap originalImage, final Bitmap croppedImage,
            final double[] cornerPoints) {
        // Once a send has started, the captured images are dropped and only the progress dialog is
        // closed.
        if (m_isSendClick) {
            CameraScanLog.d(TAG, "onScanEnd:return for send called.");
            dismissProgress();
            return;
        }
        if (isFinishing() || isDestroyed()) {
            CameraScanLog.d(TAG, "onScanEnd:return for finish called.");
            dismissProgress();
            return;
        }
        CameraScanLog.d(TAG, "onScanEnd");

        // Over the limit: capture is paused, the limit dialog is shown once, and
        // captureEnable(false) re-enables the controls without queuing another shot.
        if (mPageNum >= LIMIT_PAGE_NUM) {
            DialogFragment limitDialog = (DialogFragment) getFragmentManager().findFragmentByTag(FRAGMENT_DIALOG_LIMIT);
            if (limitDialog == null) {
                mMobileScannerController.setCapturePause();
                String message = getResources().getString(
                        R.string.limit_of_capture_page_error);
                ErrorDialog.newInstance(message).show(getFragmentManager(), FRAGMENT_DIALOG_LIMIT);
            }
            dismissProgress();
            captureEnable(false);
            return;
        }

        // All file writes and the temp-info save run on the background thread. The outcome is
        // posted back to the main thread.
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    dismissProgress();
                    return;
                }

                // One timestamp names all three files and the capture set, and the files differ
                // only by their ImageType suffix.
                Date longDate = new Date();
                String date = MyDateUtils.formatDate(longDate, MyDateUtils.Format.DATE_TIME_MILLIS);
                String originalFileName = date.concat(ImageType.ORIGINAL.getName());
                String cropFileName = date.concat(ImageType.CROP.getName());
                String thumbnailFileName = date.concat(ImageType.THUMBNAIL.getName());

                Bitmap thumbnailBitmap = null;
                boolean result;

                ImageCacheDisk imageCacheDisk = ImageCacheDisk.getInstance();
                try {
                    // The boolean passed to put differs when the controller returns the same
                    // Bitmap object for both the original and the cropped image.
                    if (originalImage == croppedImage) {
                        imageCacheDisk.put(originalFileName, originalImage, false, 100);
                    } else {
                        imageCacheDisk.put(originalFileName, originalImage, true, 100);
                    }

                    // A 72 by 72 thumbnail is made from the cropped image with the current color
                    // mode.
                    thumbnailBitmap = CameraUtils.createThumbnailBitmap(croppedImage, 
                            72.0f, 72.0f, mColorMode);

                    // サムネイルとクロップ画像は必ず作成する
                    imageCacheDisk.put(thumbnailFileName, thumbnailBitmap, false, 100);
                    imageCacheDisk.put(cropFileName, croppedImage, false, 100);

                    // With background removal active, the code polls every 100 ms until both files
                    // have non-zero length. An interrupt is logged and polling continues. The crop
                    // is then rewritten at the quality checkBitmapSize derives from the two file
                    // sizes, unless that quality is 100.
                    if (!mMobileScannerController.getBgRemoveMode().equals(BgRemoveMode.NONE)) {
                        String originalImagePath = imageCacheDisk.getFilePath(originalFileName);
                        File originalFile = new File(originalImagePath);

                        String croppedImagePath = imageCacheDisk.getFilePath(cropFileName);
                        File croppedFile = new File(croppedImagePath);

                        while (true) {
                            // ファイルが書き込まれるまで待機する
                            if (originalFile.length() != 0 && croppedFile.length() != 0) {
                                break;
                            }

                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                CameraScanLog.e(TAG, "check file size.", e);
                                e.printStackTrace();
                            }
                        }

                        int quality = (int) CameraUtils.checkBitmapSize(
                                originalFile.length(), croppedFile.length());
                        if (quality != 100) {
                            imageCacheDisk.put(cropFileName, croppedImage, true, quality);
                        }
                    }

                    String scanDate = MyDateUtils.formatDate(longDate,
                            MyDateUtils.Format.ISO8601);

                    // The first capture creates the set, keyed by this timestamp. Later captures
                    // overwrite the set-level type, color and mode values, so the latest capture's
                    // settings apply to the whole set.
                    if (mCameraScanInfo == null) {
                        mCameraScanInfo = new CameraScanInfo(
                                date,
                                CommonUtils.getProcFileTypeToDocumentType(mFileType),
                                mColorMode,
                                mIsEDocumentMode,
                                mIsBothSideMode);
                    } else {
                        mCameraScanInfo.documentType = CommonUtils
                                .getProcFileTypeToDocumentType(mFileType);
                        mCameraScanInfo.colorMode = mColorMode;
                        mCameraScanInfo.isEDocumentMode = mIsEDocumentMode;
                        mCameraScanInfo.isBothSideMode = mIsBothSideMode;
                    }

                    // The item records the side that was selected when this shot was taken, and
                    // the background removal mode that applied to it.
                    CapturedItem newItem = new CapturedItem(
                            date,
                            originalFileName,
                            cropFileName,
                            cornerPoints,
                            thumbnailFileName,
                            mScanningSide,
                            scanDate,
                            mMobileScannerController.getBgRemoveMode());

                    mCameraScanInfo.items.add(newItem);

                    // Saved after every capture, so the list screen and a later reload through
                    // loadCameraScanTemp see the new item.
                    EntityManager.saveCameraScanTemp(mCameraScanInfo);

                    result = true;

                } catch (IOException e) {
                    // On an IO failure, all three file names are removed from the disk cache so
                    // that no partial capture files stay behind.
                    CameraScanLog.e(TAG, "onScanEnd", e);

                    imageCacheDisk.remove(originalFileName);
                    imageCacheDisk.remove(cropFileName);
                    imageCacheDisk.remove(thumbnailFileName);

                    result = false;
                }
                if (result) {
                    final Bitmap bitmapItem = thumbnailBitmap;
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The progress dialog is dismissed before the finishing check, so it
                            // never outlives this capture.
                            dismissProgress();
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }

                            // After the first capture the file type is locked for the rest of the
                            // set.
                            setSelectFileTypeEnabled(false);
                            mPageNum += 1;
                            setPageText();
                            
                            // Recording the side just used drives the next indicator state. In
                            // card mode, after a BACK shot the next side is forced to FRONT; after
                            // a FRONT shot it stays FRONT until tapped.
                            mLastScanningSide = mScanningSide;

                            updateScanningSide(false);

                            mThumbnailView.setImageDrawable(null);
                            mThumbnailView.setImageBitmap(bitmapItem);
                            mThumbnailView.setVisibility(View.VISIBLE);

                            // Exactly 100 pages shows a warning with the limit formatted under
                            // Locale.US. Free space at or below 100MB shows the disk warning. Both
                            // pause capture and skip the next shot; otherwise the next one-shot is
                            // queued.
                            if (mPageNum == LIMIT_PAGE_NUM) {
                                DialogFragment limitDialog = (DialogFragment) getFragmentManager()
                                        .findFragmentByTag(FRAGMENT_DIALOG_LIMIT);
                                if (limitDialog == null) {
                                    mMobileScannerController.setCapturePause();
                                    String message = String.format(Locale.US,
                                            getResources()
                                                    .getString(
                                                            R.string.limit_of_capture_page_warning),
                                            LIMIT_PAGE_NUM);
                                    ErrorDialog.newInstance(message).show(
                                            getFragmentManager(),
                                            FRAGMENT_DIALOG_LIMIT);
                                }
                                captureEnable(false);
                            } else if (CommonUtils.getAvailableBytes() <= LIMIT_DISK_SPACE_100) {
                                // The lookup keeps a limit dialog that is already showing from
                                // being added twice.
                                DialogFragment limitDialog = (DialogFragment) getFragmentManager()
                                        .findFragmentByTag(FRAGMENT_DIALOG_LIMIT);
                                if (limitDialog == null) {
                                    mMobileScannerController.setCapturePause();
                                    String message = getResources()
                                            .getString(
                                                    R.string.limit_of_disk_space_warning);
                                    ErrorDialog.newInstance(message).show(
                                            getFragmentManager(),
                                            FRAGMENT_DIALOG_LIMIT);
                                }
                                captureEnable(false);
                            } else {
                                captureEnable(true);
                            }

                            setSendText(View.VISIBLE);
                        }
                    });
                } else {
                    // Any save failure is reported as a disk-space error, and capture stays paused
                    // without queuing another shot.
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();

                            if (isFinishing() || isDestroyed()) {
                                return;
                            }

                            DialogFragment dialogFragment = (DialogFragment) getFragmentManager()
                                    .findFragmentByTag(FRAGMENT_DIALOG_LIMIT);
                            if (dialogFragment == null) {
                                mMobileScannerController.setCapturePause();
                                String message = getResources()
                                        .getString(
                                                R.string.limit_of_disk_space_error);
                                ErrorDialog.newInstance(message).show(
                                        getFragmentManager(),
                                        FRAGMENT_DIALOG_LIMIT);
                            }

                            captureEnable(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * キャプチャ失敗時に呼ばれる。
     * 
     * @param scanError キャプチャ失敗時のエラーコード
     */
    @Override
    public void onScanError(MobileScannerError scanError) {
        
        // Ignored after a send, apart from closing progress.
        if (m_isSendClick) {
            CameraScanLog.d(TAG, "onScanError:return for send called.");
            dismissProgress();
            return;
        }
        
        // The controls are re-enabled, the next shot is queued and the lock is released before the
        // error is examined.
        dismissProgress();
        captureEnable(true);

        String method = scanError.method.name();

        int methodCode = scanError.method.id;
        int errorCode = scanError.status.get();

        // Only TAKE_PICTURE failures stop and reopen the camera; errors from any other method are
        // just logged below.
        if (methodCode == MobileScannerController.MethodEnum.TAKE_PICTURE.id) {
            // 致命的
            mMobileScannerController.stopMobileScanner();

            CameraScanLog.e(TAG, String.format(
                    "camera device error in %3$s.(%1$s#%2$s)",
                    String.valueOf(methodCode), String.valueOf(errorCode), method));

            // カメラ再開
            if (!isResumedState()) {
                // While paused, the camera is left stopped and the next onResume starts it.
                return;
            }

            try {
                // Waits 500 ms on the calling thread before reopening the camera.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // On success, the first message from MobileScannerErrorManager is shown as a toast. On
            // failure, the camera error dialog appears, and its OK button finishes the screen.
            boolean isSuccess = mMobileScannerController.startMobileScanner(this);
            if (isSuccess) {
                // エラーが発生したAPIの種類ごとにメッセージ内容を変更する
                ArrayList<String> messageList = MobileScannerErrorManager.getMobileScannerError(scanError.method, scanError.status);
                if (!messageList.isEmpty()) {
                    Toast.makeText(MyApplication.getAppContext(), messageList.get(0), Toast.LENGTH_LONG).show();
                }
                CameraScanLog.d(TAG, "camera device reopen success.");
            } else {
                String message = getResources().getString(
                        R.string.camera_device_open_error_message);
                ErrorDialog.newInstance(message).show(getFragmentManager(),
                        FRAGMENT_DIALOG_CAMERA);
                CameraScanLog.d(TAG, "camera device reopen fail.");
            }
        }
        CameraScanLog.d(TAG, String.format(
                "camera scan error in %3$s.(%1$s#%2$s)",
                String.valueOf(methodCode), String.valueOf(errorCode), method));
    }

    /**
     * キャプチャ中にタイムアウトが発生した場合に呼び出される。
     * 
     * @param scanError タイムアウト発生時のエラーコード
     */
    @Override
    public void onScanTimeout(MobileScannerError scanError) {
        
        // Follows the same steps as onScanError, with timeout wording in the logs.
        if (m_isSendClick) {
            CameraScanLog.d(TAG, "onScanTimeout:return for send called.");
            dismissProgress();
            return;
        }
        
        dismissProgress();
        captureEnable(true);

        String method = scanError.method.name();

        int methodCode = scanError.method.id;
        int errorCode = scanError.status.get();

        if (methodCode == MobileScannerController.MethodEnum.TAKE_PICTURE.id) {
            // 致命的
            mMobileScannerController.stopMobileScanner();

            CameraScanLog.e(TAG, String.format(
                    "camera device timeout in %3$s.(%1$s#%2$s)",
                    String.valueOf(methodCode), String.valueOf(errorCode), method));

            if (!isResumedState()) {
                return;
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            boolean isSuccess = mMobileScannerController.startMobileScanner(this);
            if (isSuccess) {
                ArrayList<String> messageList = MobileScannerErrorManager
                        .getMobileScannerError(scanError.method, scanError.status);
                if (!messageList.isEmpty()) {
                    Toast.makeText(MyApplication.getAppContext(), messageList.get(0), Toast.LENGTH_LONG).show();
                }
                CameraScanLog.d(TAG, "camera device reopen success.");
            } else {
                String message = getResources().getString(
                        R.string.camera_device_open_error_message);
                ErrorDialog.newInstance(message).show(getFragmentManager(),
                        FRAGMENT_DIALOG_CAMERA);
                CameraScanLog.d(TAG, "camera device reopen fail.");
            }
        }
        CameraScanLog.d(TAG, String.format(
                "camera scan timeout in %3$s.(%1$s#%2$s)",
                String.valueOf(methodCode), String.valueOf(errorCode), method));
    }

    /**
     * キャプチャー中に取消があった場合に呼び出される。
     */
    @Override
    public void onScanCancel() {
        CameraScanLog.d(TAG, "onScanCancel");
        // The controller reports the capture as cancelled, so only the exclusion lock needs
        // handing back.
        setExclusionLockEnable(true);
    }

    /**
     * A non-cancelable message dialog whose OK action depends on its tag. Under the camera tag it
     * finishes the activity; under the limit tag it resumes capture through
     * onActivityResult(REQUEST_CAPTURE_RESUME), which also releases the lock. Under any other tag
     * it just closes.
     */
    public static class ErrorDialog extends DialogFragment {
        private static final String ARG_MESSAGE = "message";

        public static ErrorDialog newInstance(String message) {
            // The message travels in the arguments bundle, so it is still there when the fragment
            // is re-created.
            ErrorDialog dialog = new ErrorDialog();
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            CameraScanLog.d(getTag(), "onCreateDialog");

            setCancelable(false);
            final Activity activity = getActivity();
            return new AlertDialog.Builder(activity)
                    .setMessage(getArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(R.string.btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    if (TextUtils.equals(FRAGMENT_DIALOG_CAMERA, getTag())) {
                                        activity.finish();
                                        setIsCameraProcessing(false);
                                    } else if (TextUtils.equals(FRAGMENT_DIALOG_LIMIT, getTag())) {
                                        ((CameraActivity) activity)
                                                .onActivityResult(REQUEST_CAPTURE_RESUME,
                                                        Activity.RESULT_CANCELED, null);
                                    }
                                }
                            })
                    .create();
        }

        @Override
        public void show(FragmentManager manager, String tag) {
            // Commits allowing state loss, so the dialog can be shown from callbacks that run
            // after the activity's state has been saved.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }
    
    /**
     * Toggles pager swiping and the visibility of neighbouring tab titles together. The null
     * checks allow calls after onDestroy has cleared the pager.
     */
    private void setSelectFileTypeEnabled(boolean isEnable) {
        if (isEnable) {
            if (mViewPager != null) {
                mViewPager.setPageChangeEnabled(true);
            }
            if (mPagerTab != null) {
                mPagerTab.setNonPrimaryAlpha(0.5f);
            }
        } else {
            if (mViewPager != null) {
                mViewPager.setPageChangeEnabled(false);
            }
            if (mPagerTab != null) {
                mPagerTab.setNonPrimaryAlpha(0.0f); // タブの色の透過性を設定する
            }
        }
    }

    private void setFileType() {
        // unclassified hides the selector entirely. A value outside the five known ones leaves the
        // pager on its current page.
        if ("unclassified".equals(mFileType)) {
            mViewPager.setVisibility(View.INVISIBLE);
            mPagerTab.setVisibility(View.INVISIBLE);
        } else {
            mViewPager.setVisibility(View.VISIBLE);
            mPagerTab.setVisibility(View.VISIBLE);
            if ("document".equals(mFileType)) {
                mViewPager.setCurrentItem(0);
            } else if ("card".equals(mFileType)) {
                mViewPager.setCurrentItem(1);
            } else if ("receipt".equals(mFileType)) {
                mViewPager.setCurrentItem(2);
            } else if ("photo".equals(mFileType)) {
                mViewPager.setCurrentItem(3);
            }
        }
    }

    /**
     * Only card turns on both-side mode and shows the front/back toggle; the other four types turn
     * it off and hide it. An unknown type changes nothing.
     */
    private void setScanningSide() {
        if ("unclassified".equals(mFileType)) {
            mIsBothSideMode = false;

            mScanningSideLayout.setVisibility(View.INVISIBLE);

        } else if ("document".equals(mFileType)) {
            mIsBothSideMode = false;

            mScanningSideLayout.setVisibility(View.INVISIBLE);

        } else if ("card".equals(mFileType)) {
            mIsBothSideMode = true;

            updateScanningSide(false); 
            
            mScanningSideLayout.setVisibility(View.VISIBLE);

        } else if ("receipt".equals(mFileType)) {
            mIsBothSideMode = false;
            
            mScanningSideLayout.setVisibility(View.INVISIBLE);
            
        } else if ("photo".equals(mFileType)) {
            mIsBothSideMode = false;

            mScanningSideLayout.setVisibility(View.INVISIBLE);
            
        }

    }
    
    private void updateScanningSide(boolean isTap) {
        
        // Without both-side mode, the side and its labels are left untouched.
        if(!mIsBothSideMode) {
            
            return;
            
        }
        
        // 表面or裏面を決定する
        // 撮影ページが0P または最後に裏面を撮影した場合は強制的に表面を設定する
        if ((mPageNum == 0) || (mLastScanningSide == ScanningSide.BACK)) {
            
            // Forced FRONT shows only the left label, so the user can't pick BACK before a front
            // has been shot.
            mScanningSide = ScanningSide.FRONT;
            
            mScanningSideLeftText.setTextColor(getResources().getColor(R.color.orange_dark));
            mScanningSideLeftText.setVisibility(View.VISIBLE);
            mScanningSideText.setVisibility(View.GONE);
            mScanningSideRightText.setVisibility(View.GONE);
            
            return;
        }
        
        // A tap flips the side. Without a tap, the current side is just redrawn, for example when
        // page 1 was shot as FRONT and the indicator now shows all three labels with FRONT
        // highlighted.
        if (isTap) {
            
            if (mScanningSide == ScanningSide.FRONT) {
                
                mScanningSide = ScanningSide.BACK;
                
            } else {
                
                mScanningSide = ScanningSide.FRONT;
                
            }
            
        }
        
        mScanningSideLeftText.setVisibility(View.VISIBLE);
        mScanningSideText.setVisibility(View.VISIBLE);
        mScanningSideRightText.setVisibility(View.VISIBLE);
        
        // 画面側の文字色を変化させる
        switch (mScanningSide) {
            case FRONT:
                mScanningSideLeftText.setTextColor(getResources().getColor(R.color.orange_dark));
                mScanningSideRightText.setTextColor(getResources().getColor(R.color.white));
                break;
            case BACK:
                mScanningSideLeftText.setTextColor(getResources().getColor(R.color.white));
                mScanningSideRightText.setTextColor(getResources().getColor(R.color.orange_dark));
                break;
            default:
                break;
        }
    }

    private void setPageText() {
        // Zero pages shows no counter at all rather than "0".
        if (mPageNum == 0) {
            mPageText.setText("");
            mPageText.setVisibility(View.INVISIBLE);
        } else {
            mPageText.setText(String.valueOf(mPageNum));
            mPageText.setVisibility(View.VISIBLE);
        }
    }
    
    private void setSendText(int status) {
        
        // Any status other than INVISIBLE shows the localized Send label.
        if(status == View.INVISIBLE) {
            
            mSendBtn.setText("");
            mSendBtn.setVisibility(View.INVISIBLE);
            
        } else {
            
            mSendBtn.setText(getResources().getString(R.string.action_send));
            mSendBtn.setVisibility(View.VISIBLE);
            
        }
        
    }

    // 各ボタンのOnClickListener
    private final View.OnClickListener mViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // 閉じる
                case R.id.img_btn_close:
                    // onBackPressed takes the exclusion lock itself, so it isn't taken here.
                    onBackPressed();
                    break;
                // フラッシュモード
                case R.id.img_btn_flash_mode: {
                    // The lock stays taken while the flash dialog is open. The dialog's selection
                    // or cancel reaches onActivityResult, which releases it.
                    if (!exclusionLock()) {
                        return;
                    }

                    CameraScanLog.d(TAG, "flashModeSelect");

                    if (mMobileScannerController.setCapturePause()) {
                        FlashModeSelectDialog fmsDialog = (FlashModeSelectDialog) getFragmentManager()
                                .findFragmentByTag(FRAGMENT_DIALOG_FLASH_MODE);
                        if (fmsDialog == null) {
                            fmsDialog = FlashModeSelectDialog.newInstance(
                                    mFlashModeSelectIdx, mFlashModeList);
                            fmsDialog.show(getFragmentManager(), FRAGMENT_DIALOG_FLASH_MODE);
                        }
                    } else {
                        setExclusionLockEnable(true);
                    }
                    break;
                }
                // 自動撮影
                case R.id.img_btn_auto_shutter: {
                    // Not gated by the lock. The flag, the button state and the controller are
                    // flipped together, and rotateViews re-applies the current icon rotation.
                    mIsAutoShutter = !mIsAutoShutter;
                    
                    mAutoShutterBtn.setActivated(!mAutoShutterBtn.isActivated());
                    rotateViews(m_currentDegree, m_currentDegree);
                    mMobileScannerController.setAutoShutter(mIsAutoShutter);
                    
                    if(mIsAutoShutter) {
                        Toast.makeText(MyApplication.getAppContext(), R.string.change_auto_shutter_on, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MyApplication.getAppContext(), R.string.change_auto_shutter_off, Toast.LENGTH_SHORT).show();
                    }
                    
                    break;
                }
                // 表面⇔裏面切替
                case R.id.layout_scanning_side: {
                    updateScanningSide(true);
                    break;
                }
                // 撮影
                case R.id.img_btn_shutter:

                    // The lock taken here comes back through captureEnable or onScanCancel once
                    // the capture finishes.
                    if (!exclusionLock()) {
                        return;
                    }

                    CameraScanLog.d(TAG, "takeStillImage");
                    mMobileScannerController.takeStillImage();
                    break;
                // サムネイル
                case R.id.img_thumbnail:
                    // The lock is released when the list screen returns through onActivityResult.
                    if (!exclusionLock()) {
                        return;
                    }

                    CameraScanLog.d(TAG, "startCaptureListActivity");

                    startActivityForResult(CaptureListActivity.createIntent(),
                            REQUEST_CAMERA_SCAN_LIST);
                    break;
                
                // Send
                case R.id.txt_send:
                    if (!exclusionLock()) {
                        return;
                    }

                    CameraScanLog.d(TAG, "startUploadService");
                    
                    // A second send is refused and the lock is handed back. On the first send the
                    // lock stays taken because the activity finishes.
                    if (m_isSendClick) {
                        setExclusionLockEnable(true);
                        return;
                    } 
                    
                    m_isSendClick = true;
                    
                    startUploadService(mCameraScanInfo);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Moves the set from temp storage to the scan list, returns a document summary built from the
     * first item to the caller, finishes, then starts the upload service in every case. The set
     * must hold at least one item, because items.get(0) is read.
     */
    private void startUploadService(final CameraScanInfo pcameraScanInfo) {

        EntityManager.addCameraScanList(pcameraScanInfo);
        
        EntityManager.removeCameraScanTemp(false);

        if (!isFinishing() && !isDestroyed()) {
            Intent data = new Intent();
            data.putExtra("upload_document_info", new MyDocumentInfo(
                    pcameraScanInfo.documentType, 
                    pcameraScanInfo.items.get(0).scanDate,
                    pcameraScanInfo.items.size(),
                    pcameraScanInfo.status.getStatus(),
                    pcameraScanInfo.items.get(0).thumbnailId,
                    pcameraScanInfo.cameraScanId,
                    0,
                    pcameraScanInfo));
            setResult(Activity.RESULT_OK, data);

            finish();
            setIsCameraProcessing(false);
        }
        
        Intent intentService = UploadIntentService.createIntent();
        MyApplication.getAppContext().startService(intentService);
    }

    /**
     * Turns raw sensor angles into one of four display degrees, rotating the overlay icons and the
     * preview only when a band edge is crossed. Example: with no offset and a current angle of 0,
     * a reading of 80 passes isNotRotate and maps to 270.
     */
    private final OrientationEventListener m_orientationEventListener = new OrientationEventListener(
            MyApplication.getAppContext(), SensorManager.SENSOR_DELAY_NORMAL) {

        @Override
        public void onOrientationChanged(int orientation) {
            
            // Flat or unknown readings are ignored.
            if(orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            
            if (mMobileScannerController == null) {
                return;
            }

            if (!mMobileScannerController.isStarted()) {
                return;
            }

            // The portrait offset is added with wrap-around: 270 plus a reading of 100 is 370,
            // which becomes 10.
            orientation += m_portraitDegrees;
            if (orientation >= 360) {
                orientation -= 360;
            }

            if (isNotRotate(orientation)) {
                return;
            }

            // 画面の向きと同じで正の角度
            int currentDisplayDegree = getDisplayOrientation(orientation);

            if (currentDisplayDegree == m_currentDegree) {
                return;
            }

            // The icons animate first. The preview gets the display degree plus the portrait
            // offset, wrapped below 360, and only then is the new degree stored.
            rotateViews(m_currentDegree, currentDisplayDegree);

            // Preview縦向き時の向きを加算する
            int previewDegree = m_portraitDegrees + currentDisplayDegree;
            if (previewDegree >= 360) {
                previewDegree -= 360;
            }
            mMobileScannerController.setDisplayOrientation(previewDegree);

            m_currentDegree = currentDisplayDegree;
        }
    };

    /**
     * 再開状態かを返す
     */
    private boolean isResumedState() {
        return m_isResumed;
    }

    private void setIsResumed(boolean isResumed) {
        m_isResumed = isResumed;
    }

    /**
     * キャプチャーを有効化
     *
     * @param pfnextShot 次の撮影を行う場合true、そうでない場合false
     */
    private void captureEnable(boolean pfnextShot) {
        
        // Reverses captureDisable. Thumbnail and Send become clickable only when the set has
        // items, the next one-shot is queued only when asked for, and the lock is released last.
        m_orientationEventListener.enable();
        
        if ((mCameraScanInfo != null) && (mCameraScanInfo.items.size() > 0)) {
            mThumbnailView.setClickable(true);
            mSendBtn.setClickable(true);
        }      

        mShutterBtn.setActivated(false);

        if (pfnextShot) {
            mMobileScannerController.nextOneShot();
        }

        setExclusionLockEnable(true);
    }

    /**
     * キャプチャーを無効化	
     */
    private void captureDisable() {
        
        // Paired with captureEnable. Orientation updates stop, the thumbnail and Send can't be
        // clicked, and the lock is taken while a capture is in flight.
        m_orientationEventListener.disable();
        
        mThumbnailView.setClickable(false);
        mSendBtn.setClickable(false);

        mShutterBtn.setActivated(true);

        setExclusionLockEnable(false);
    }

    @Override
    public void onAutoFocusFailed(MobileScannerError scanError) {
        // Auto-focus failures are only logged; capture state is left unchanged.
        String method = scanError.method.name();
        int methodCode = scanError.method.id;
        int errorCode = scanError.status.get();
        CameraScanLog.d(TAG, String.format(
                "auto focus failed in %3$s.(%1$s#%2$s)",
                String.valueOf(methodCode), String.valueOf(errorCode), method));
    }

    @Override
    public void onJudgeFailed(MobileScannerError scanError) {
        // Judgement failures are only logged as well.
        String method = scanError.method.name();
        int methodCode = scanError.method.id;
        int errorCode = scanError.status.get();
        CameraScanLog.d(TAG, String.format(
                "judge failed in %3$s.(%1$s#%2$s)", String.valueOf(methodCode),
                String.valueOf(errorCode), method));
    }

    /**
     * Lists the flash modes and reports the chosen row index straight to the activity through
     * onActivityResult, not through a fragment result.
     */
    public static class FlashModeSelectDialog extends DialogFragment {

        public static final String EXTRA_FLASH_MODE_SELECT = "flash_mode_select";

        private static final String ARG_FLASH_MODE = "flash_mode";

        private static final String ARG_FLASH_MODE_LIST = "flash_mode_list";

        public static FlashModeSelectDialog newInstance(int curSelectedIdx,
                ArrayList<FlashMode> flashModeList) {
            FlashModeSelectDialog dialog = new FlashModeSelectDialog();
            Bundle args = new Bundle();
            args.putInt(ARG_FLASH_MODE, curSelectedIdx);
            // The mode list is serialized into the arguments, so a re-created dialog rebuilds the
            // same rows.
            args.putSerializable(ARG_FLASH_MODE_LIST, flashModeList);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            CameraScanLog.d(getTag(), "onCreateDialog");

            int curSelectedIdx = getArguments().getInt(ARG_FLASH_MODE);
            @SuppressWarnings("unchecked")
            ArrayList<FlashMode> flashModeList = (ArrayList<FlashMode>) getArguments()
                    .getSerializable(ARG_FLASH_MODE_LIST);

            // Labels are built in list order. Modes other than the four known ones get no label,
            // since continue skips adding one.
            ArrayList<String> flashModeName = new ArrayList<String>();
            for (FlashMode flashMode : flashModeList) {
                switch (flashMode) {
                    case OFF: {
                        flashModeName.add(getResources().getString(
                                R.string.flash_mode_off));
                        break;
                    }
                    case ON: {
                        flashModeName.add(getResources().getString(
                                R.string.flash_mode_on));
                        break;
                    }
                    case AUTO: {
                        flashModeName.add(getResources().getString(
                                R.string.flash_mode_auto));
                        break;
                    }
                    case TORCH: {
                        flashModeName.add(getResources().getString(
                                R.string.flash_mode_torch));
                        break;
                    }
                    default: {

                        continue;
                    }
                }
            }
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.flash_mode_select_title)
                    .setSingleChoiceItems(
                            flashModeName.toArray(new String[0]),
                            curSelectedIdx, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The row index is delivered by a direct onActivityResult
                                    // call, and the dialog then dismisses itself.
                                    Intent intent = new Intent();
                                    intent.putExtra(EXTRA_FLASH_MODE_SELECT, which);
                                    ((CameraActivity) getActivity())
                                            .onActivityResult(
                                                    REQUEST_FLASH_MODE_SELECT,
                                                    Activity.RESULT_OK, intent);

                                    dialog.dismiss();
                                }
                            }).create();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            ((CameraActivity) getActivity()).onActivityResult(
                    REQUEST_FLASH_MODE_SELECT, Activity.RESULT_CANCELED, null);
            super.onCancel(dialog);
        }
    }

    /**
     * Confirms leaving with unsent captures. OK deletes all temp capture info on a separate thread
     * and finishes; Cancel resumes capture through onActivityResult.
     */
    public static class BackPressDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            setCancelable(false);
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.camera_back_press_message)
                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // 撮影種別ごとの処理中ファイル情報クリア
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    EntityManager.removeCameraScanTempAll();
                                }
                            }).start();

                            // The fragment may no longer be attached, so finish and the flag reset
                            // happen only when an activity is present.
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                                setIsCameraProcessing(false);
                            }
                        }
                    })
                    .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((CameraActivity) getActivity())
                                    .onActivityResult(
                                            REQUEST_CAPTURE_RESUME,
                                            Activity.RESULT_CANCELED,
                                            null);
                        }
                    }).create();
        }

        @Override
        public void show(FragmentManager manager, String tag) {
            // Commits allowing state loss, for the same reason as ErrorDialog.show.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            ((CameraActivity) getActivity()).onActivityResult(
                    REQUEST_CAPTURE_RESUME, Activity.RESULT_CANCELED, null);
            super.onCancel(dialog);
        }
    }

    /**
     * Shown only on first use. The OK button has no listener and only closes the dialog.
     */
    public static class ReadmeDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            setCancelable(false);
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.camera_readme_title)
                    .setMessage(R.string.camera_readme_message)
                    .setPositiveButton(R.string.btn_ok, null).create();
        }
    }

    /**
     * 撮影画面を起動するIntentを生成する。
     */
    public static Intent createIntent() {
        // Built on the application context with no extras or flags.
        Intent intent = new Intent(
                MyApplication.getAppContext(),
                CameraActivity.class);

        return intent;
    }

    /**
     * 現在のカメラの角度から見て、回転させない角度かを返します。
     * 
     * @param degrees 角度
     * @return 回転させない場合はtrue
     */
    private boolean isNotRotate(int degrees) {

        // Hysteresis: the current orientation is kept while the reading stays within 75 degrees of
        // the sensor angle that maps to it. For 0 that is 0±75, for 90 it is 270±75, for 180 it is
        // 180±75, and for 270 it is 90±75. Any other current value never blocks a change.
        if (m_currentDegree == 0) {
            if ((degrees < 75) || (degrees > 285)) {
                return true;
            }
        } else if (m_currentDegree == 90) {
            if ((degrees < 345) && (degrees > 195)) {
                return true;
            }
        } else if (m_currentDegree == 180) {
            if ((degrees < 255) && (degrees > 105)) {
                return true;
            }
        } else if (m_currentDegree == 270) {
            if ((degrees < 165) && (degrees > 15)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 入力角度に対応したDisplay角度を返します。
     * 
     * @param degrees 入力角度
     * @return 表示向き度数（0,90,180,270）
     */
    private int getDisplayOrientation(int degrees) {
        // Rounds to the nearest quarter turn: 44 gives 0, 45 gives 90, and 315 gives 360, which
        // wraps to 0. The 90 and 270 values are then swapped, so a reading near 90 yields a
        // display degree of 270.
        int displayDegree = ((degrees + 45) / 90 * 90) % 360;

        // 90度と270度を入れ替える
        if (displayDegree == 90) {
            displayDegree = 270;
        } else if (displayDegree == 270) {
            displayDegree = 90;
        }
        return displayDegree;
    }

    private boolean isExclusionLockEnable() {
        return mIsExclusionLockEnable;
    }

    /**
     * synchronized, so a write can't interleave with the test and set in exclusionLock; reads rely
     * on the volatile field.
     */
    private synchronized void setExclusionLockEnable(boolean isEnable) {
        mIsExclusionLockEnable = isEnable;
    }

    private synchronized boolean exclusionLock() {
        // Atomic test and set: only one caller gets true until something re-enables the flag.
        if (isExclusionLockEnable()) {
            setExclusionLockEnable(false);
            return true;
        }
        return false;
    }
    
    /**
     * Compares Build.MODEL exactly against a fixed list of model strings and returns true on a
     * match; any other model gives false.
     */
    public boolean isTablet() {
        // Tablet
        
        if( android.os.Build.MODEL.equals("F-01D") ) { return true; }
        if( android.os.Build.MODEL.equals("F-02F") ) { return true; }
        if( android.os.Build.MODEL.equals("F-03G") ) { return true; }
        if( android.os.Build.MODEL.equals("SO-03E") ){ return true; }
        if( android.os.Build.MODEL.equals("SO-05F") ){ return true; }
        if( android.os.Build.MODEL.equals("SO-05G") ){ return true; }
        if( android.os.Build.MODEL.equals("SOT31") ) { return true; }
        if( android.os.Build.MODEL.equals("ASUS Pad TF300T") ) { return true; }
        
        return false;
    }
    
    /**
     * Gives the top overlay a bottom margin of whichever is larger, the area below the preview or
     * the bottom bar plus the navigation bar. Example: bar 200, navigation 100, area 500 gives a
     * top margin of 500, and the bottom bar is raised by 100 + (500 - 200 - 100) / 2 = 200 to
     * centre it in the leftover space.
     */
    public void setOptimalLayout() {
        
        // プレビュー領域に合わせて画面上部・下部のレイアウトの余白を設定する。
        if ((m_LayoutTop == null) || (m_LayoutBottom == null)) {
            return;
        }

        int layoutBottomHeigh = m_LayoutBottom.getHeight();
        // A zero height means layout hasn't happened yet, and margins computed from it would be
        // wrong.
        if (layoutBottomHeigh <= 0) {
            return;
        }

        int navBarHeight = CommonUtils.getNavigationBarHeight(this);
        
        int cameraLayoutBottomMargin = getPreviewBottomMargin();
        
        int totalBottomHeigh = layoutBottomHeigh + navBarHeight;
        
        if(totalBottomHeigh >= cameraLayoutBottomMargin) {
            cameraLayoutBottomMargin = totalBottomHeigh;
        } else {
            navBarHeight += ((cameraLayoutBottomMargin - layoutBottomHeigh - navBarHeight) / 2);
        }

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) m_LayoutTop.getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, cameraLayoutBottomMargin);
        m_LayoutTop.requestLayout();
        
        params = (ViewGroup.MarginLayoutParams) m_LayoutBottom.getLayoutParams();
        
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, navBarHeight);
        m_LayoutBottom.requestLayout();
    }
    
    /**
     * Uses the real display size, including system bars. The preview height is width × 4/3 in
     * portrait or width × 0.75 in landscape, capped at the screen height. Example: 1080×1920
     * portrait gives 1440, so the result is 480; 1920×1080 landscape gives 1440, which is capped
     * to 1080, so the result is 0.
     */
    private int getPreviewBottomMargin() {
        // ディスプレイ高さと3:4の比率から求めたプレビュー高さを元に、ボトムの領域を計算する。
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);
        
        float v = 4f / 3f;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            v = 0.75f;
        } 
        
        int previewHeigh = (int) (size.x * v);
        
        if(size.x * v > size.y) {
            previewHeigh = size.y;
        }
            
        return size.y - previewHeigh;
    }

    /**
     * executePendingTransactions adds the dialog at once, so a dismissProgress that follows soon
     * afterwards can find it by tag.
     */
    private void showProgress() {

        FragmentManager m = getFragmentManager();
        if (m == null) {
            return;
        }

        ProgressDialogFragment f = ProgressDialogFragment.getInstance();
        m.beginTransaction()
                .add(f, PROGRESS_TAG)
                .commitAllowingStateLoss();
        m.executePendingTransactions();
    }

    private void dismissProgress() {
        
        FragmentManager m = getFragmentManager();
        if (m == null) {
            return;
        }

        // Only the first fragment found under the tag is removed.
        ProgressDialogFragment f = (ProgressDialogFragment) m.findFragmentByTag(PROGRESS_TAG);

        if (f != null) {

            m.beginTransaction()
                    .remove(f)
                    .commitAllowingStateLoss();
        }
    }
    
    /**
     * Adds a full-size white view over the preview and fades it out in 100 ms. fillAfter leaves it
     * transparent at the end.
     */
    private void cameraScanAnimation() {
        
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_camera);
        
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(getResources().getColor(R.color.white));
        frameLayout.addView(imageView, new LinearLayout.LayoutParams(frameLayout.getWidth(), frameLayout.getHeight()));

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(100);
        alphaAnimation.setFillAfter(true);
        imageView.startAnimation(alphaAnimation);
        
    }
    
    /**
     * From Android M on, a non-cancelable explanation is shown first and its OK requests CAMERA
     * with code 301. Below M nothing happens here.
     */
    private void checkCameraPermission() {
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            
            if(checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                
                Dialog dialog;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.camera_device_access_error_message));
                builder.setCancelable(false);
                builder.setPositiveButton(getResources().getString(R.string.btn_ok),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(new String[] {Manifest.permission.CAMERA}, 300 + REQUEST_CAMERA_PERMISSION);
                    }
                });
                dialog = builder.create();
                dialog.show();
            }
        }
    }

    /**
     * A rationale dialog: OK requests CAMERA with the plain code 1 through the legacy
     * ActivityCompat, and Cancel finishes the screen.
     */
    public static class RationaleDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            CameraScanLog.d(getTag(), "onCreateDialog");

            setCancelable(false);

            final Activity activity = getActivity();
            
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.camera_rationale_message)
                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            androidx.legacy.app.ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.CAMERA},
                                    REQUEST_CAMERA_PERMISSION);
                        }
                    })
                    .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            
                            activity.finish();
                            setIsCameraProcessing(false);
                        }
                    })
                    .create();
        }

    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        // Only code 301, from checkCameraPermission, is handled here. A denial finishes the
        // screen; after a grant, the next onResume passes the permission check and starts the
        // camera.
        if (requestCode == (300 + REQUEST_CAMERA_PERMISSION)) {
            // 要求が中断された場合は結果が空になるため、拒否として扱う
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
            }
        }
    }
    
    /**
     * A process-wide static flag. onCreate sets it, and each path in this class that finishes the
     * screen clears it.
     */
    private static void setIsCameraProcessing(boolean isProcessing) {

        CameraActivity.isCameraProcessing = isProcessing;
    }

}
