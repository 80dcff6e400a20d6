/*
 * Runs a multi-step scanner setup wizard on one scrolling screen. Each step group, identified by
 * maru ids 1, 3, 4, 5, 6 and 7, has an image, a number badge and a button, and only the step held
 * in m_nCurrentPosition is enabled and blinking. Tapping that step's button opens a sub-activity
 * whose request code equals the step number. onActivityResult sends RESULT_OK to finishSetting,
 * which greys the finished step and activates the next, while RESULT_CANCELED with a restart extra
 * rolls steps back through startFrom. The createIntent overloads set static start mode, account
 * and password before launch, and onCreate reads them to hide unused groups and renumber badges.
 * m_nFinishModeMain ties the lifecycle to navigation: an ordinary pause disconnects the scanner at
 * steps 4 and 5, and onResume reconnects it.
 */
package com.belnonex.pfu.scloud.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belnonex.pfu.mobile.device.PFUSSDevice;
import com.belnonex.pfu.mobile.device.SSDeviceFirmDownloadInfo;
import com.belnonex.pfu.mobile.device.SSDeviceInfo;
import com.belnonex.pfu.mobile.device.SSDeviceInfoUnoccupied;
import com.belnonex.pfu.mobile.device.SSDeviceNetworkDetailsResult;
import com.belnonex.pfu.mobile.device.SSDeviceNetworkProxyInfoResult;
import com.belnonex.pfu.mobile.device.SSDeviceSSCloudAccessTokenResult;
import com.belnonex.pfu.mobile.device.SSDeviceWifiConnectedNetworkInfo;
import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.ScanTraceActivity;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.service.WizardSSConnectService;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.MyProgressDialog;

import java.util.ArrayList;

public class WizardMainActivity extends WizardBaseActivity implements View.OnClickListener, View.OnTouchListener,
        WizardBaseActivity.OnServiceOperation {
    /**
     * Log tag passed to every MyLog call in this class, including the calls inside the anonymous
     * touch listeners.
     */
    private String Tag = "WizardMainActivity";

    /**
     * Resets the shared start mode to 0 before building the intent; the account and password
     * statics keep whatever an earlier overload stored. onCreate reads m_nStartMode, so it has to
     * be set here before the activity is started.
     */
    public static Intent createIntent(Context context) {
        m_nStartMode = 0;
        return new Intent(context, WizardMainActivity.class);
    }

    /**
     * Stores startMode in the static field read by onCreate; modes 0, 2 and 5 get their own
     * layouts there, and any other value keeps every step group visible.
     */
    public static Intent createIntent(Context context, int startMode) {
        m_nStartMode = startMode;
        return new Intent(context, WizardMainActivity.class);
    }

    /**
     * Account and password go into statics as well, and are later handed unchanged to the
     * scanner-connect and firmware-update screens opened from onClick and onActivityResult.
     */
    public static Intent createIntent(Context context, int startMode, String strAccount, String strPassword) {
        m_nStartMode = startMode;
        m_strAccount = strAccount;
        m_strPassword = strPassword;
        return new Intent(context, WizardMainActivity.class);
    }

    /**
     * Raised at the start of onCreate and lowered in onDestroy, so it reads true from the creation
     * of an instance of this screen until its destruction.
     */
    public static boolean isWizardMainProcessing = false;

    /**
     * Step whose button is active: one of 1, 3, 4, 5, 6 or 7, with no step 2. onClick acts only on
     * the matching button, and onBackPressed, onPause, onResume, onActivityResult and
     * dealScannerDisconnect all branch on this value.
     */
    private int m_nCurrentPosition = 1;
    /**
     * Button last pressed in onTouch; the up, move and cancel branches restore its background, so
     * they rely on an earlier ACTION_DOWN having set it.
     */
    private Button m_bntStart = null;
    private Toolbar m_toolbar = null;
    private ImageButton imgBtnInfo = null;

    /**
     * Static, so the value set by createIntent is still there when onCreate runs; onCreate
     * rewrites 5 to 2, and finishSetting(4) can write 5 back.
     */
    private static int m_nStartMode;
    private static String m_strAccount;
    private static String m_strPassword;

    // 0: normal, 1: leaving for another screen, 2: paused
    private static int m_nFinishModeMain;
    /**
     * Device remembered by onPause before it disconnects, put back into the service by onResume,
     * and cleared by onBackPressed.
     */
    private static PFUSSDevice m_lastConnectedDevice;

    /**
     * Single blinking animation loaded once in onCreate and attached to whichever step button
     * showBlinkingAnim starts.
     */
    private Animation animation_btn = null;

    /**
     * Set only when the start mode is 5, which onCreate turns into 2; finishSetting(4) consumes it
     * to restore mode 5, so that step 6 follows step 4.
     */
    private boolean bNotFinishSetup = false;
    private MyProgressDialog myProgressDialog = null;
    /**
     * True between onResume and onPause; the connect-failure and disconnect callbacks open other
     * screens only while it is true.
     */
    private boolean m_isResume = false;
    /**
     * skip_account value taken from the launching intent in start mode 0 and forwarded to the
     * add-user screen when step 5 is tapped.
     */
    private int m_nSkip = 0;
    /**
     * Location-permission explanation dialog; the listener on its Next button dismisses it and
     * sets this field back to null.
     */
    private Dialog m_PermissionDlg;

    /**
     * Raised just before a disconnect that the app starts itself, so that dealScannerDisconnect
     * ignores the one callback that follows and clears the flag.
     */
    public static boolean m_bUserDisconnect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isWizardMainProcessing = true;

        MyLog.addLog(Tag, "onCreate() begin", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard_main_activity);

        loadToolBar("", true);

        imgBtnInfo = (ImageButton) findViewById(R.id.img_btn_info);
        imgBtnInfo.setOnClickListener(this);
        // Press feedback for the info button: the pressed colour on down, transparent on up or
        // cancel. Returning false leaves the event to the button, so its click listener still
        // runs.
        imgBtnInfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                switch (action) {
                case MotionEvent.ACTION_DOWN:
                    MyLog.addLog(Tag, "setButtonClickListener()--onTouch() ACTION_DOWN", false);
                    imgBtnInfo.setBackgroundResource(R.color.image_button_info_down);

                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    MyLog.addLog(Tag, "setButtonClickListener()--onTouch() ACTION_UP", false);
                    imgBtnInfo.setBackgroundResource(com.belnonex.pfu.camerascanner.R.color.transparent);

                    break;
                }
                MyLog.addLog(Tag, "setButtonClickListener()--onTouch() end", false);
                return false;
            }
        });
        // Walks the whole layout tree and attaches this activity's touch and click listeners to
        // the step buttons.
        setButtonClickListener((ViewGroup) findViewById(R.id.wizard_main_layoout));

        // Screens smaller than extra-large are locked to portrait; on extra-large screens the
        // orientation is left to the system.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // m_curContext, doBindService and setServiceOperation come from WizardBaseActivity;
        // registering this activity as the OnServiceOperation target is what routes the deal…
        // callbacks further down to it.
        m_curContext = this;
        doBindService();
        this.setServiceOperation(this);

        animation_btn = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.button_blinking);

        // Start mode 0 begins at step 5, so that button blinks; every other mode begins at step 1.
        if (m_nStartMode == 0) {
            showBlinkingAnim(R.id.id_btn_maru_5, true);
            // Becomes 0 when the launching intent has no skip_account extra.
            m_nSkip = getIntent().getIntExtra("skip_account", 0);
        } else {
            showBlinkingAnim(R.id.id_btn_maru_1, true);
        }

        NumImageView numImageView5;
        NumImageView numImageView6;
        NumImageView numImageView7;

        numImageView5 = (NumImageView) findViewById(R.id.id_sub_image_maru_5);

        Button button5;
        button5 = (Button) findViewById(R.id.id_btn_maru_5);

        ImageView line6;
        line6 = (ImageView) findViewById(R.id.id_image_line_6);

        numImageView6 = (NumImageView) findViewById(R.id.id_sub_image_maru_6);
        numImageView7 = (NumImageView) findViewById(R.id.id_sub_image_maru_7);

        // Hides the step groups this start mode does not use and relabels badges so the visible
        // steps read in order. In mode 2, groups 5 and 6 are hidden and step 7's badge reads 4.
        switch (m_nStartMode) {
        case 2:

            LinearLayout ll_maru5_group = (LinearLayout) findViewById(R.id.id_maru_5_group_main_ll);
            ll_maru5_group.setVisibility(View.GONE);

            LinearLayout ll_maru6_group = (LinearLayout) findViewById(R.id.id_maru_6_group_main_ll);
            ll_maru6_group.setVisibility(View.GONE);

            numImageView7.setDrawTextNum(4);
            // The explanation dialog appears only while the first_check_permission preference is
            // unset or true; tapping its Next button writes false.
            if (isFirstCheckPermission()) {
                checkLocationPermission();
            }
            break;
        // Mode 5 hides only group 5 and relabels steps 6 and 7 as 4 and 5. From here on
        // m_nStartMode is 2, and bNotFinishSetup remembers the original mode for finishSetting(4).
        case 5:
            m_nStartMode = 2;
            bNotFinishSetup = true;
            LinearLayout ll_maru5_group2 = (LinearLayout) findViewById(R.id.id_maru_5_group_main_ll);
            ll_maru5_group2.setVisibility(View.GONE);

            numImageView6.setDrawTextNum(4);
            numImageView7.setDrawTextNum(5);
            break;
        // Mode 0 covers only the account and service steps: groups 1, 3, 4 and 7 are hidden, steps
        // 5 and 6 are relabelled 1 and 2, step 5's button is enabled, and the current position
        // jumps straight to 5.
        case 0:
            LinearLayout ll_maru1_group = (LinearLayout) findViewById(R.id.id_maru_1_group_main_ll);
            ll_maru1_group.setVisibility(View.GONE);

            LinearLayout ll_maru3_group = (LinearLayout) findViewById(R.id.id_maru_3_group_main_ll);
            ll_maru3_group.setVisibility(View.GONE);

            LinearLayout ll_maru4_group = (LinearLayout) findViewById(R.id.id_maru_4_group_main_ll);
            ll_maru4_group.setVisibility(View.GONE);

            FrameLayout fl_maru7_group = (FrameLayout) findViewById(R.id.id_maru_7_group_main);
            fl_maru7_group.setVisibility(View.GONE);

            numImageView5.setDrawTextNum(1);
            numImageView6.setDrawTextNum(2);

            ImageView imgView_maru5 = (ImageView) findViewById(R.id.id_image_maru_5);
            imgView_maru5.setImageResource(R.drawable.img_adduser);

            Button btn_maru5 = (Button) findViewById(R.id.id_btn_maru_5);
            btn_maru5.setEnabled(true);
            btn_maru5.setBackgroundResource(R.drawable.button_stroke_light_blue);
            // In this mode the id_image_line_6 image is hidden while still taking up its space.
            line6.setVisibility(View.INVISIBLE);
            m_nCurrentPosition = 5;
            break;
        default:

            break;
        }
        // Every instance starts in finish mode 0, so its first onPause is treated as an ordinary
        // pause.
        m_nFinishModeMain = 0;

        MyLog.addLog(Tag, "onCreate() end", false);
    }

    @Override
    protected void onDestroy() {
        isWizardMainProcessing = false;
        MyLog.addLog(Tag, "onDestroy()", false);
        super.onDestroy();
    }

    /**
     * Runs again on each step change to switch the back arrow on or off. A title is set and
     * scrolled only when a non-empty one is given, and every call in this class passes an empty
     * one.
     */
    private void loadToolBar(String title, boolean ifShowBacked) {

        MyLog.addLog(Tag, "loadToolBar() begin", false);
        m_toolbar = null;
        m_toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (m_toolbar != null) {
            setSupportActionBar(m_toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            if (title != null && !title.equals("")) {

                m_toolbar.setTitle(title);
                m_toolbar.setTitleTextColor(0xFFFFFFFF);
                CommonUtils.marqueeTitle(m_toolbar);
            }
            if (ifShowBacked) {
                m_toolbar.setNavigationIcon(R.drawable.ic_menu_back);
            } else {
                m_toolbar.setNavigationIcon(null);
            }
        }
        MyLog.addLog(Tag, "loadToolBar() end", false);

    }

    /**
     * Finish mode 0 or 2 means the pause was not caused by this activity opening one of its own
     * screens, since those set 1. At steps 4 and 5 the current scanner is remembered and
     * disconnected so onResume can reconnect it; the disconnect result code is read and dropped.
     * m_isResume is cleared first, so a disconnect callback arriving now does nothing.
     */
    protected void onPause() {

        super.onPause();
        m_isResume = false;

        if (m_nFinishModeMain == 0 || m_nFinishModeMain == 2) {
            m_nFinishModeMain = 2;
            // Without a current device nothing is remembered, and onResume will not reconnect.
            if ((m_nCurrentPosition == 4 || m_nCurrentPosition == 5) && WizardSSConnectService.getCurDevice() != null) {
                m_lastConnectedDevice = WizardSSConnectService.getCurDevice();
                WizardSSConnectService.getCurDevice().disconnect().getErrorCode();
            }
        }
    }

    /**
     * Reconnects only after a pause that set finish mode 2 and saved a device. The device goes
     * back into the service and the connect screen opens in reconnect mode. Example: paused at
     * step 4 gives request code 3, and paused at step 5 gives code 4, whose RESULT_OK reaches
     * finishSetting(4) through onActivityResult. m_lastConnectedDevice is not cleared here.
     */
    protected void onResume() {
        super.onResume();
        m_isResume = true;

        if (m_nFinishModeMain == 2) {
            m_nFinishModeMain = 0;
            if (m_lastConnectedDevice != null) {
                WizardSSConnectService.setCurDevice(m_lastConnectedDevice);
                if (m_nCurrentPosition == 4) {
                    startActivityForResult(WizardScannerConnectActivity.createIntent(getApplicationContext(), 0, true,
                            WizardSSConnectService.getCurDevice()), 3);
                } else if (m_nCurrentPosition == 5) {
                    startActivityForResult(WizardScannerConnectActivity.createIntent(getApplicationContext(), 0, true,
                            WizardSSConnectService.getCurDevice()), 4);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int nId = item.getItemId();
        switch (nId) {
        // The toolbar back arrow takes the same path as the hardware back key.
        case android.R.id.home: {
            onBackPressed();

            return true;
        }

        default: {
            return super.onOptionsItemSelected(item);
        }

        }

    }

    /**
     * Plays the scale_success animation on the given success image; callers make that image
     * visible before calling.
     */
    private void showSuccessAnim(int viewId) {
        MyLog.addLog(Tag, "showSuccessAnim() begin", false);
        ImageView imageView = (ImageView) findViewById(viewId);
        Animation animation_scale = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.scale_success);
        imageView.setAnimation(animation_scale);
        animation_scale.start();
        MyLog.addLog(Tag, "loadToolBar() end", false);
    }

    /**
     * true attaches the shared blinking animation to the button and starts it; false clears
     * whatever animation the button currently holds.
     */
    private void showBlinkingAnim(int viewId, boolean animStart) {
        Button button;
        button = (Button) findViewById(viewId);

        if (animStart) {
            button.setAnimation(animation_btn);
            animation_btn.start();
        } else {
            button.clearAnimation();
        }

    }

    /**
     * In start mode 0, steps 1, 3, 4 and 5 leave the wizard for the start-up screen, brought
     * forward with CLEAR_TOP; at steps 6 and 7 the key does not finish the activity. Other start
     * modes stop the scanner search, forget the device password and finish. The trailing search
     * message and the device reset after the if/else run on every path.
     */
    public void onBackPressed() {

        MyLog.addLog(Tag, "onBackPressed() begin", false);

        if (m_nStartMode == 0) {
            if (m_nCurrentPosition == 1 || m_nCurrentPosition == 3 || m_nCurrentPosition == 4 || m_nCurrentPosition == 5) {
                m_nFinishModeMain = 1;

                // m_bUserDisconnect is raised before disconnecting so that the resulting
                // disconnect callback does not reopen the connect screen.
                if (WizardSSConnectService.getCurDevice() != null) {
                    m_bUserDisconnect = true;
                    WizardSSConnectService.getCurDevice().disconnect().getErrorCode();
                }

                // Leaving at step 5 also discards the stored access token.
                if (m_nCurrentPosition == 5) {
                    EntityManager.deleteAccessToken();

                }

                Intent intentNavi = StartUpActivity.createIntent(getApplicationContext());
                intentNavi.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentNavi);

                finish();

            }
        } else {
            // 105 is the same message sent after the if/else, so this branch sends it twice.
            sendStartOrStopSearchMSG(105);
            m_strCurDevPsw = null;
            MyLog.addLog(Tag, "onBackPressed() else finish()", false);

            finish();
        }

        sendStartOrStopSearchMSG(105);

        m_lastConnectedDevice = null;

        MyLog.addLog(Tag, "onBackPressed() end", false);

    }

    /**
     * Recurses through nested ViewGroups. Only the six step buttons get listeners, so the info
     * button and other views keep their own. A null group is logged and ignored.
     */
    public final void setButtonClickListener(ViewGroup v) {
        MyLog.addLog(Tag, "setButtonClickListener() begin", false);
        if (v == null) {
            MyLog.addLog(Tag, "setButtonClickListener() v == null", false);
            return;
        }
        for (int i = 0, size = v.getChildCount(); i < size; i++) {
            View childView = v.getChildAt(i);
            if (childView instanceof ViewGroup) {
                setButtonClickListener((ViewGroup) childView);
            } else if (childView.getId() == R.id.id_btn_maru_1 || childView.getId() == R.id.id_btn_maru_3
                    || childView.getId() == R.id.id_btn_maru_4 || childView.getId() == R.id.id_btn_maru_5
                    || childView.getId() == R.id.id_btn_maru_6 || childView.getId() == R.id.id_btn_maru_7) {
                Button button = (Button) childView;
                button.setOnTouchListener(this);
                button.setOnClickListener(this);
            }
        }
        MyLog.addLog(Tag, "setButtonClickListener() end", false);
    }

    /**
     * Each step button reacts only when it is the current step, so taps on finished or pending
     * steps do nothing. Request codes match step numbers, which onActivityResult turns back into
     * finishSetting calls. Setting finish mode 1 before leaving keeps onPause from disconnecting
     * the scanner.
     */
    @Override
    public void onClick(View v) {
        MyLog.addLog(Tag, "onClick() begin", false);
        switch (v.getId()) {
        case R.id.id_btn_maru_1:

            if (m_nCurrentPosition == 1) {

                m_nFinishModeMain = 1;
                // The selection screen receives the start mode; its RESULT_OK carries the chosen
                // scanner type back to request 1.
                Intent intent = WizardSelectScannerActivity.createIntent(getApplicationContext(), m_nStartMode);
                startActivityForResult(intent, 1);
            }
            break;

        case R.id.id_btn_maru_3:

            if (m_nCurrentPosition == 3) {

                m_nFinishModeMain = 1;

                // Connect screen for step 3, given the start mode and the account details stored
                // by createIntent.
                Intent intent = WizardScannerConnectActivity.createIntent(getApplicationContext(), m_nStartMode,
                        m_strAccount, m_strPassword);
                startActivityForResult(intent, 3);
            }
            break;

        case R.id.id_btn_maru_4:

            if (m_nCurrentPosition == 4) {

                m_nFinishModeMain = 1;
                Intent intent = WizardFirmUpdateActivity.createIntent(getApplicationContext(), m_nStartMode,
                        m_strAccount, m_strPassword, WizardSSConnectService.getCurDevice());
                // Forwards the device password held by WizardBaseActivity; finishSetting(4) sets
                // it to null once this step is done.
                intent.putExtra("scanner_password", m_strCurDevPsw);
                startActivityForResult(intent, 4);
            }
            break;

        case R.id.id_btn_maru_5:

            if (m_nCurrentPosition == 5) {

                m_nFinishModeMain = 1;
                Intent intent = WizardAddUserActivity.createIntent(getApplicationContext());
                // Passes on the value read in onCreate, which is 0 for start modes other than 0.
                intent.putExtra("skip_account", m_nSkip);
                startActivityForResult(intent, 5);
            }
            break;

        case R.id.id_btn_maru_6:

            if (m_nCurrentPosition == 6) {

                m_nFinishModeMain = 1;
                Intent intent = new Intent(this, WizardSelectServiceActivity.class);
                startActivityForResult(intent, 6);
            }
            break;

        // The last step does not wait for a result: it opens the test scan, returns RESULT_OK to
        // this activity's own caller and finishes.
        case R.id.id_btn_maru_7:
            if (m_nCurrentPosition == 7) {
                m_nFinishModeMain = 1;
                Intent intent = new Intent(this, TestScanActivity.class);
                // bool_finish is added for every start mode except 0 and 5; m_nStartMode holds 5
                // only after finishSetting(4) has restored it.
                if (m_nStartMode != 0 && m_nStartMode != 5) {
                    intent.putExtra("bool_finish", true);
                }
                // Scanner type 6 is split by the connected device's product ID into scanner_type 3
                // or 4; a product ID containing neither substring leaves the extra out. Any other
                // type is passed through unchanged.
                if (m_nSelectedScannerType == 6) {

                    if (WizardSSConnectService.getCurDevice().getProductID().contains("ix1500")) {
                        intent.putExtra("scanner_type", 3);
                    } else if (WizardSSConnectService.getCurDevice().getProductID().contains("ix1600")) {
                        intent.putExtra("scanner_type", 4);
                    }

                } else {
                    intent.putExtra("scanner_type", m_nSelectedScannerType);
                }

                startActivity(intent);
                setResult(RESULT_OK, new Intent(this, WizardMainActivity.class));
                finish();
            }

            break;

        // The info button opens a troubleshooting topic chosen by the current step: the firmware
        // topic at step 4, the network topic at step 3, and a general topic otherwise.
        case R.id.img_btn_info:

            m_nFinishModeMain = 1;
            if (m_nCurrentPosition == 4) {

                CommonUtils.callTroubleShooting(2, "what_firmware", true);

            } else if (m_nCurrentPosition == 3) {
                CommonUtils.callTroubleShooting("intro_network_connection", false);
            } else {
                CommonUtils.callTroubleShooting("pre_howto", false);
            }
            break;

        }
        MyLog.addLog(Tag, "onClick() end", false);
    }

    /**
     * RESULT_OK returns finish mode to 0 and completes the step named by the request code.
     * RESULT_CANCELED with an intent carries a restart step that may roll the wizard back. Without
     * an intent, some modes close the wizard.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            MyLog.addLog(Tag, "onActivityResult() RESULT_OK", false);
            m_nFinishModeMain = 0;

            switch (requestCode) {
            case 1:

                // Stores the scanner type chosen on the selection screen; finishSetting and the
                // step-7 handler in onClick read it.
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    m_nSelectedScannerType = bundle.getInt("pfu_scansnap_scanner_type");
                }

                finishSetting(1);
                break;

            case 3:
                // A request-3 result at step 5 comes from a reconnect such as the one
                // dealScannerDisconnect opens; step 3 is already done, so the screen stays as it
                // is.
                if (m_nCurrentPosition == 5) {
                    MyLog.addLog(Tag, "onActivityResult() return", false);
                    return;
                }
                finishSetting(3);
                break;

            case 4:
                finishSetting(4);
                break;

            case 5:
                finishSetting(5);
                break;

            case 6:
                finishSetting(6);
                break;

            default:
                break;

            }
        } else if (resultCode == RESULT_CANCELED) {
            MyLog.addLog(Tag, "onActivityResult() RESULT_CANCELED", false);

            if (data != null) {
                MyLog.addLog(Tag, "onActivityResult() data != null", false);

                int nReturnFrom = 0;

                Bundle bundle = data.getExtras();
                if (bundle != null) {

                    // Bundle.getInt returns 0 for a missing key, and a null bundle also leaves 0.
                    nReturnFrom = bundle.getInt("pfu_scansnap_restart_from");
                }

                // At steps 3 and 4, a different restart step rolls the screen back. Example:
                // current 4 with restart 1 resets steps 1, 3 and 4 and returns to step 1.
                if ((m_nCurrentPosition == 3) || (m_nCurrentPosition == 4)) {

                    if (nReturnFrom != m_nCurrentPosition) {

                        m_nFinishModeMain = 0;
                        startFrom(m_nCurrentPosition, nReturnFrom);
                    } else {
                        // Restart step equal to the current step 4: the list of newly found
                        // scanners is emptied and the connect screen opens again with request code
                        // 3, with no rollback.
                        if (nReturnFrom == 4) {
                            m_nFinishModeMain = 1;
                            if (WizardSSConnectService.m_ScannerListNew != null) {
                                WizardSSConnectService.m_ScannerListNew.clear();
                            }

                            Intent intent = WizardScannerConnectActivity.createIntent(getApplicationContext(),
                                    m_nStartMode, m_strAccount, m_strPassword);
                            startActivityForResult(intent, 3);
                        } else if (nReturnFrom == 0) {
                            m_nFinishModeMain = 1;
                            onBackPressed();

                        }
                    }

                    // m_nCurrentPosition is read after startFrom, so a rollback from 4 to 3 also
                    // restarts the scanner search with message 104.
                    if (m_nCurrentPosition == 3) {
                        sendStartOrStopSearchMSG(104);
                    }

                }

                else if (m_nCurrentPosition == 5) {

                    // At step 5, restart step 0 gives up the wizard and goes to ScanTraceActivity
                    // with CLEAR_TOP; a different non-zero step rolls back, and a restart of 5
                    // changes nothing.
                    if (nReturnFrom == 0) {

                        m_nFinishModeMain = 1;

                        Intent intentKK = new Intent(this, ScanTraceActivity.class);
                        intentKK.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intentKK);

                        finish();
                    } else {
                        if (nReturnFrom != m_nCurrentPosition) {
                            m_nFinishModeMain = 0;
                            startFrom(m_nCurrentPosition, nReturnFrom);
                        }
                    }
                }

            } else {
                // A cancel with no intent. In start modes 5, 2 and 7, a cancel at step 1 or 3
                // reports RESULT_OK to the caller and closes; mode 5 has been stored as 2 since
                // onCreate, so it also lands here. In other modes only step 6 closes the screen.
                if (m_nStartMode == 5 || m_nStartMode == 2 || m_nStartMode == 7) {
                    if (m_nCurrentPosition == 1 || m_nCurrentPosition == 3) {
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {

                    if (m_nCurrentPosition == 6) {
                        finish();

                    }
                }
                MyLog.addLog(Tag, "onActivityResult() data =s= null", false);
            }
        }
    }

    /**
     * Multi-finger touches return true, which consumes them so the button's click does not fire.
     * For one finger, down swaps in the pressed background and remembers the button; move, cancel
     * or up restore the outlined background, so even a small drag removes the pressed look.
     * Returning false lets the button handle the click itself.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        MyLog.addLog(Tag, "onTouch() begin", false);

        int nPointCount = event.getPointerCount();

        if (nPointCount != 1) {
            return true;
        }

        int action = event.getAction();
        switch (action) {

        case MotionEvent.ACTION_DOWN: {

            m_bntStart = (Button) findViewById(v.getId());
            m_bntStart.setBackgroundResource(R.drawable.button_clicked_light_blue);

            break;
        }

        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_CANCEL:
        // Falls through into default, which only breaks.
        case MotionEvent.ACTION_UP: {
            m_bntStart.setBackgroundResource(R.drawable.button_stroke_light_blue);
        }
        default:
            break;
        }
        MyLog.addLog(Tag, "onTouch() end", false);
        return false;
    }

    /**
     * Rolls the display back to restartFrom after a cancelled sub-screen asks for it. The restart
     * step is reactivated with its normal image, badge drawn with 1, and an enabled blinking
     * button. Every step after it up to currentPosition is greyed, disabled and hidden. The
     * position is then set, the view scrolls to the restart group and the toolbar reloads.
     * restartFrom values other than 1, 3 and 4 change nothing.
     */
    private void startFrom(int currentPosition, int restartFrom) {
        MyLog.addLog(Tag, "startFrom() begin", false);
        ScrollView scrollview = (ScrollView) findViewById(R.id.scrollview_main_view);

        LinearLayout ll_maru1_group = (LinearLayout) findViewById(R.id.id_maru_1_group_main_ll);
        LinearLayout ll_maru3_group = (LinearLayout) findViewById(R.id.id_maru_3_group_main_ll);
        LinearLayout ll_maru4_group = (LinearLayout) findViewById(R.id.id_maru_4_group_main_ll);

        ImageView imgView_maru1_success = (ImageView) findViewById(R.id.id_image_maru_1_success);
        ImageView imgView_maru1 = (ImageView) findViewById(R.id.id_image_maru_1);
        NumImageView NumImageView_maru1 = (NumImageView) findViewById(R.id.id_sub_image_maru_1);
        Button btn_maru1 = (Button) findViewById(R.id.id_btn_maru_1);

        ImageView imgView_maru3_success = (ImageView) findViewById(R.id.id_image_maru_3_success);
        ImageView imgView_maru3 = (ImageView) findViewById(R.id.id_image_maru_3);
        NumImageView NumImageView_maru3 = (NumImageView) findViewById(R.id.id_sub_image_maru_3);
        Button btn_maru3 = (Button) findViewById(R.id.id_btn_maru_3);

        ImageView imgView_maru4_success = (ImageView) findViewById(R.id.id_image_maru_4_success);
        ImageView imgView_maru4 = (ImageView) findViewById(R.id.id_image_maru_4);
        NumImageView NumImageView_maru4 = (NumImageView) findViewById(R.id.id_sub_image_maru_4);
        Button btn_maru4 = (Button) findViewById(R.id.id_btn_maru_4);

        ImageView imgView_maru5_success = (ImageView) findViewById(R.id.id_image_maru_5_success);
        ImageView imgView_maru5 = (ImageView) findViewById(R.id.id_image_maru_5);
        NumImageView NumImageView_maru5 = (NumImageView) findViewById(R.id.id_sub_image_maru_5);
        Button btn_maru5 = (Button) findViewById(R.id.id_btn_maru_5);

        switch (restartFrom) {
        case 1:
            // Going back to step 1 also forgets the scanner password, and the step 1 text returns
            // to its undone description.
            m_strCurDevPsw = null;
            showBlinkingAnim(R.id.id_btn_maru_1, true);
            imgView_maru1_success.setVisibility(View.INVISIBLE);
            imgView_maru1.setImageResource(R.drawable.img_ix100and500);
            NumImageView_maru1.drawSelf(1);
            btn_maru1.setVisibility(View.VISIBLE);
            btn_maru1.setEnabled(true);
            btn_maru1.setBackgroundResource(R.drawable.button_stroke_light_blue);
            showBlinkingAnim(R.id.id_btn_maru_1, true);
            TextView textView;
            textView = (TextView) findViewById(R.id.id_txt_maru_1);
            textView.setText(getResources().getString(R.string.txt_cloud_wizard_main_maru1_description));

            // Greys the steps from 3 up to the one being left. Example: currentPosition 5 greys
            // steps 3, 4 and 5, while currentPosition 3 greys only step 3.
            switch (currentPosition) {

            case 3:

                imgView_maru3_success.setVisibility(View.INVISIBLE);
                imgView_maru3.setImageResource(R.drawable.img_ix100and500_connect_gray);
                NumImageView_maru3.drawSelf(1);
                btn_maru3.setVisibility(View.INVISIBLE);
                btn_maru3.setEnabled(false);
                btn_maru3.setBackgroundResource(R.drawable.btn_disabled_selector);
                showBlinkingAnim(R.id.id_btn_maru_3, false);
                break;

            case 4:

                imgView_maru3_success.setVisibility(View.INVISIBLE);
                imgView_maru3.setImageResource(R.drawable.img_ix100and500_connect_gray);
                NumImageView_maru3.drawSelf(1);
                btn_maru3.setVisibility(View.INVISIBLE);
                btn_maru3.setEnabled(false);
                btn_maru3.setBackgroundResource(R.drawable.btn_disabled_selector);

                imgView_maru4_success.setVisibility(View.INVISIBLE);
                imgView_maru4.setImageResource(R.drawable.img_downloadfirmware_gray);
                NumImageView_maru4.drawSelf(1);
                btn_maru4.setVisibility(View.INVISIBLE);
                btn_maru4.setEnabled(false);
                btn_maru4.setBackgroundResource(R.drawable.btn_disabled_selector);
                showBlinkingAnim(R.id.id_btn_maru_4, false);
                break;

            case 5:

                imgView_maru3_success.setVisibility(View.INVISIBLE);
                imgView_maru3.setImageResource(R.drawable.img_ix100and500_connect_gray);
                NumImageView_maru3.drawSelf(1);
                btn_maru3.setVisibility(View.INVISIBLE);
                btn_maru3.setEnabled(false);
                btn_maru3.setBackgroundResource(R.drawable.btn_disabled_selector);

                imgView_maru4_success.setVisibility(View.INVISIBLE);
                imgView_maru4.setImageResource(R.drawable.img_downloadfirmware_gray);
                NumImageView_maru4.drawSelf(1);
                btn_maru4.setVisibility(View.INVISIBLE);
                btn_maru4.setEnabled(false);
                btn_maru4.setBackgroundResource(R.drawable.btn_disabled_selector);

                imgView_maru5_success.setVisibility(View.INVISIBLE);
                imgView_maru5.setImageResource(R.drawable.img_adduser_gray);
                NumImageView_maru5.drawSelf(1);
                btn_maru5.setVisibility(View.INVISIBLE);
                btn_maru5.setEnabled(false);
                btn_maru5.setBackgroundResource(R.drawable.btn_disabled_selector);
                showBlinkingAnim(R.id.id_btn_maru_5, false);
                break;

            default:
                break;
            }
            m_nCurrentPosition = 1;
            scrollview.scrollTo(0, ll_maru1_group.getTop());
            loadToolBar("", true);
            break;

        case 3:

            imgView_maru3_success.setVisibility(View.INVISIBLE);
            imgView_maru3.setImageResource(R.drawable.img_ix100and500_connect);
            NumImageView_maru3.drawSelf(1);
            btn_maru3.setVisibility(View.VISIBLE);
            btn_maru3.setEnabled(true);
            btn_maru3.setBackgroundResource(R.drawable.button_stroke_light_blue);
            showBlinkingAnim(R.id.id_btn_maru_3, true);
            m_nCurrentPosition = 3;
            scrollview.scrollTo(0, ll_maru3_group.getTop());
            loadToolBar("", true);

            // Later steps that were reached are greyed: coming from 4 greys only step 4, coming
            // from 5 greys steps 4 and 5.
            switch (currentPosition) {

            case 4:
                imgView_maru4_success.setVisibility(View.INVISIBLE);
                imgView_maru4.setImageResource(R.drawable.img_downloadfirmware_gray);
                NumImageView_maru4.drawSelf(1);
                btn_maru4.setVisibility(View.INVISIBLE);
                btn_maru4.setEnabled(false);
                btn_maru4.setBackgroundResource(R.drawable.btn_disabled_selector);
                showBlinkingAnim(R.id.id_btn_maru_4, false);
                break;
            case 5:

                imgView_maru4_success.setVisibility(View.INVISIBLE);
                imgView_maru4.setImageResource(R.drawable.img_downloadfirmware_gray);
                NumImageView_maru4.drawSelf(1);
                btn_maru4.setVisibility(View.INVISIBLE);
                btn_maru4.setEnabled(false);
                btn_maru4.setBackgroundResource(R.drawable.btn_disabled_selector);

                imgView_maru5_success.setVisibility(View.INVISIBLE);
                imgView_maru5.setImageResource(R.drawable.img_adduser_gray);
                NumImageView_maru5.drawSelf(1);
                btn_maru5.setVisibility(View.INVISIBLE);
                btn_maru5.setEnabled(false);
                btn_maru5.setBackgroundResource(R.drawable.btn_disabled_selector);
                showBlinkingAnim(R.id.id_btn_maru_5, false);
                break;

            case 3:

            default:
                break;
            }

            break;

        // Unlike cases 1 and 3 this one ignores currentPosition, so later steps keep whatever look
        // they have.
        case 4:

            imgView_maru4_success.setVisibility(View.INVISIBLE);
            imgView_maru4.setImageResource(R.drawable.img_downloadfirmware);
            NumImageView_maru4.drawSelf(1);
            btn_maru4.setVisibility(View.VISIBLE);
            btn_maru4.setEnabled(true);
            btn_maru4.setBackgroundResource(R.drawable.button_stroke_light_blue);
            showBlinkingAnim(R.id.id_btn_maru_4, true);
            m_nCurrentPosition = 4;
            scrollview.scrollTo(0, ll_maru4_group.getTop());
            loadToolBar("", true);
            break;

        default:
            break;
        }
        MyLog.addLog(Tag, "startFrom() end", false);
    }

    /**
     * Marks step nMaruID done and moves on. The step's button is disabled and stops blinking, its
     * image turns grey, its success mark appears with a scale animation and its badge is drawn
     * with 2. The next step is then enabled and blinking, m_nCurrentPosition advances, and the
     * view scrolls to the next group after 1000 ms. Order: 1 to 3, 3 to 4, 4 to 5, 6 or 7, 5 to 6,
     * and 6 to 7.
     */
    private void finishSetting(int nMaruID) {
        MyLog.addLog(Tag, "finishSetting() begin", false);
        final ScrollView scrollview = (ScrollView) findViewById(R.id.scrollview_main_view);

        MyLog.addLog(Tag, "finishSetting(), nMaruID:" + String.valueOf(nMaruID), false);
        switch (nMaruID) {
        case 1: {

            final LinearLayout ll_maru3_group = (LinearLayout) findViewById(R.id.id_maru_3_group_main_ll);

            ImageView imgView_maru1_success = (ImageView) findViewById(R.id.id_image_maru_1_success);
            ImageView imgView_maru1 = (ImageView) findViewById(R.id.id_image_maru_1);
            NumImageView NumImageView_maru1 = (NumImageView) findViewById(R.id.id_sub_image_maru_1);
            Button btn_maru1 = (Button) findViewById(R.id.id_btn_maru_1);

            imgView_maru1_success.setVisibility(View.VISIBLE);
            imgView_maru1.setImageResource(R.drawable.img_ix100and500_gray);
            NumImageView_maru1.drawSelf(2);
            btn_maru1.setEnabled(false);
            btn_maru1.setBackgroundResource(R.drawable.btn_disabled_selector);
            m_nCurrentPosition = 3;
            showBlinkingAnim(R.id.id_btn_maru_1, false);
            showSuccessAnim(R.id.id_image_maru_1_success);

            TextView textView = (TextView) findViewById(R.id.id_txt_maru_1);
            // The description depends on the selected scanner type; types other than 1, 2 and 6
            // keep the text already shown.
            if (m_nSelectedScannerType == 2) {
                textView.setText(getResources().getString(R.string.txt_cloud_wizard_main_maru1_description_completed_ix100));
            } else if (m_nSelectedScannerType == 1) {
                textView.setText(getResources().getString(R.string.txt_cloud_wizard_main_maru1_description_completed_ix500));
            } else if (m_nSelectedScannerType == 6) {
                textView.setText(getResources().getString(R.string.txt_cloud_wizard_main_maru1_description_completed_ix1500_and_ix1600));
            }

            // The scroll waits 1000 ms on a Handler bound to the main thread, so it happens after
            // the success animation has started.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    scrollview.scrollTo(0, ll_maru3_group.getTop());
                }
            }, 1000);

            ImageView imgView_maru3;
            imgView_maru3 = (ImageView) findViewById(R.id.id_image_maru_3);
            imgView_maru3.setImageResource(R.drawable.img_ix100and500_connect);

            Button btn_maru3;
            btn_maru3 = (Button) findViewById(R.id.id_btn_maru_3);
            btn_maru3.setEnabled(true);
            btn_maru3.setBackgroundResource(R.drawable.button_stroke_light_blue);
            showBlinkingAnim(R.id.id_btn_maru_3, true);
            loadToolBar("", true);
            break;
        }
        case 3: {
            // Stops the blinking first, so the greyed step 3 button no longer animates.
            showBlinkingAnim(R.id.id_btn_maru_3, false);

            final LinearLayout ll_maru4_group = (LinearLayout) findViewById(R.id.id_maru_4_group_main_ll);

            ImageView imgView_maru3_success = (ImageView) findViewById(R.id.id_image_maru_3_success);
            ImageView imgView_maru3 = (ImageView) findViewById(R.id.id_image_maru_3);
            NumImageView NumImageView_maru3 = (NumImageView) findViewById(R.id.id_sub_image_maru_3);
            Button btn_maru3 = (Button) findViewById(R.id.id_btn_maru_3);

            imgView_maru3_success.setVisibility(View.VISIBLE);
            imgView_maru3.setImageResource(R.drawable.img_ix100and500_connect_gray);
            NumImageView_maru3.drawSelf(2);
            btn_maru3.setVisibility(View.VISIBLE);
            btn_maru3.setEnabled(false);
            btn_maru3.setBackgroundResource(R.drawable.btn_disabled_selector);
            m_nCurrentPosition = 4;
            showSuccessAnim(R.id.id_image_maru_3_success);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    scrollview.scrollTo(0, ll_maru4_group.getTop());
                }
            }, 1000);

            // The info button's visibility follows the scanner type: it is shown with press
            // feedback only for type 2, and hidden for type 1 and every other type. Its listeners
            // are attached again each time this runs.
            imgBtnInfo = (ImageButton) findViewById(R.id.img_btn_info);
            if (m_nSelectedScannerType == 1) {
                imgBtnInfo.setVisibility(View.INVISIBLE);

            } else if (m_nSelectedScannerType == 2) {
                imgBtnInfo.setVisibility(View.VISIBLE);
                imgBtnInfo.setOnClickListener(this);
                imgBtnInfo.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        int action = motionEvent.getAction();
                        switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            MyLog.addLog(Tag, "setButtonClickListener()--onTouch() ACTION_DOWN", false);
                            imgBtnInfo.setBackgroundResource(R.color.image_button_info_down);

                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            MyLog.addLog(Tag, "setButtonClickListener()--onTouch() ACTION_UP", false);
                            imgBtnInfo.setBackgroundResource(com.belnonex.pfu.camerascanner.R.color.transparent);

                            break;
                        }
                        MyLog.addLog(Tag, "setButtonClickListener()--onTouch() end", false);
                        return false;
                    }
                });
            } else {
                imgBtnInfo.setVisibility(View.INVISIBLE);
            }

            ImageView imgView_maru4;
            imgView_maru4 = (ImageView) findViewById(R.id.id_image_maru_4);
            imgView_maru4.setImageResource(R.drawable.img_downloadfirmware);

            Button btn_maru4;
            btn_maru4 = (Button) findViewById(R.id.id_btn_maru_4);
            btn_maru4.setEnabled(true);
            btn_maru4.setBackgroundResource(R.drawable.button_stroke_light_blue);
            showBlinkingAnim(R.id.id_btn_maru_4, true);
            loadToolBar("", true);
            break;
        }
        case 4: {
            showBlinkingAnim(R.id.id_btn_maru_4, false);

            ImageView imgView_maru4_success = (ImageView) findViewById(R.id.id_image_maru_4_success);
            ImageView imgView_maru4 = (ImageView) findViewById(R.id.id_image_maru_4);
            NumImageView NumImageView_maru4 = (NumImageView) findViewById(R.id.id_sub_image_maru_4);
            Button btn_maru4 = (Button) findViewById(R.id.id_btn_maru_4);

            imgView_maru4_success.setVisibility(View.VISIBLE);
            imgView_maru4.setImageResource(R.drawable.img_downloadfirmware_gray);
            NumImageView_maru4.drawSelf(2);
            btn_maru4.setVisibility(View.VISIBLE);
            btn_maru4.setEnabled(false);
            btn_maru4.setBackgroundResource(R.drawable.btn_disabled_selector);
            showSuccessAnim(R.id.id_image_maru_4_success);

            // Restores start mode 5, which onCreate stored as 2, so the switch below sends the
            // wizard to step 6.
            if (bNotFinishSetup == true) {
                bNotFinishSetup = false;
                m_nStartMode = 5;
            }

            // The next step after 4 depends on start mode: 5 goes to step 6, 2 goes to step 7, and
            // anything else goes to step 5.
            switch (m_nStartMode) {

            case 5:

                m_nCurrentPosition = 6;
                final LinearLayout ll_maru6_group = (LinearLayout) findViewById(R.id.id_maru_6_group_main_ll);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        scrollview.scrollTo(0, ll_maru6_group.getTop());
                    }
                }, 1000);

                ImageView imgView_maru6;
                imgView_maru6 = (ImageView) findViewById(R.id.id_image_maru_6);
                // Sets the image fully opaque before the active picture is swapped in.
                imgView_maru6.setAlpha(1.0F);
                imgView_maru6.setImageResource(R.drawable.img_dispatchtoservice);

                Button btn_maru6;
                btn_maru6 = (Button) findViewById(R.id.id_btn_maru_6);
                btn_maru6.setEnabled(true);
                btn_maru6.setBackgroundResource(R.drawable.button_stroke_light_blue);
                showBlinkingAnim(R.id.id_btn_maru_6, true);

                break;
            case 2:
                // Raised so that the next disconnect callback is swallowed and clears the flag.
                m_bUserDisconnect = true;
                m_nCurrentPosition = 7;
                final FrameLayout fl_maru7_group = (FrameLayout) findViewById(R.id.id_maru_7_group_main);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        scrollview.scrollTo(0, fl_maru7_group.getTop());
                    }
                }, 1000);

                ImageView imgView_maru7;
                imgView_maru7 = (ImageView) findViewById(R.id.id_image_maru_7);
                imgView_maru7.setAlpha(1.0F);
                imgView_maru7.setImageResource(R.drawable.img_state_success);
                Button btn_maru7;
                btn_maru7 = (Button) findViewById(R.id.id_btn_maru_7);
                btn_maru7.setEnabled(true);
                btn_maru7.setBackgroundResource(R.drawable.button_stroke_light_blue);
                showBlinkingAnim(R.id.id_btn_maru_7, true);

                break;
            default:
                m_nCurrentPosition = 5;
                final LinearLayout ll_maru5_group = (LinearLayout) findViewById(R.id.id_maru_5_group_main_ll);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        scrollview.scrollTo(0, ll_maru5_group.getTop());
                    }
                }, 1000);

                ImageView imgView_maru5;
                imgView_maru5 = (ImageView) findViewById(R.id.id_image_maru_5);
                imgView_maru5.setImageResource(R.drawable.img_adduser);

                Button btn_maru5;
                btn_maru5 = (Button) findViewById(R.id.id_btn_maru_5);
                btn_maru5.setEnabled(true);
                btn_maru5.setBackgroundResource(R.drawable.button_stroke_light_blue);
                showBlinkingAnim(R.id.id_btn_maru_5, true);

                break;
            }
            loadToolBar("", true);
            // For scanner type 1 the info button, hidden after step 3, becomes visible with its
            // press feedback from step 4 on.
            if (m_nSelectedScannerType == 1) {
                imgBtnInfo = (ImageButton) findViewById(R.id.img_btn_info);
                imgBtnInfo.setVisibility(View.VISIBLE);
                imgBtnInfo.setOnClickListener(this);
                imgBtnInfo.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        int action = motionEvent.getAction();
                        switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            MyLog.addLog(Tag, "setButtonClickListener()--onTouch() ACTION_DOWN", false);
                            imgBtnInfo.setBackgroundResource(R.color.image_button_info_down);

                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            MyLog.addLog(Tag, "setButtonClickListener()--onTouch() ACTION_UP", false);
                            imgBtnInfo.setBackgroundResource(com.belnonex.pfu.camerascanner.R.color.transparent);

                            break;
                        }
                        MyLog.addLog(Tag, "setButtonClickListener()--onTouch() end", false);
                        return false;
                    }
                });
            }
            // The device password is no longer kept once step 4 is done.
            m_strCurDevPsw = null;
            break;
        }
        case 5: {
            showBlinkingAnim(R.id.id_btn_maru_5, false);

            ImageView imgView_maru5_success = (ImageView) findViewById(R.id.id_image_maru_5_success);
            ImageView imgView_maru5 = (ImageView) findViewById(R.id.id_image_maru_5);
            NumImageView NumImageView_maru5 = (NumImageView) findViewById(R.id.id_sub_image_maru_5);
            Button btn_maru5 = (Button) findViewById(R.id.id_btn_maru_5);

            imgView_maru5_success.setVisibility(View.VISIBLE);
            imgView_maru5.setImageResource(R.drawable.img_adduser_gray);
            NumImageView_maru5.drawSelf(2);
            btn_maru5.setVisibility(View.VISIBLE);
            btn_maru5.setEnabled(false);
            btn_maru5.setBackgroundResource(R.drawable.btn_disabled_selector);
            // Step 5 always leads to step 6, whatever the start mode.
            m_nCurrentPosition = 6;
            showSuccessAnim(R.id.id_image_maru_5_success);

            final LinearLayout ll_maru6_group = (LinearLayout) findViewById(R.id.id_maru_6_group_main_ll);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    scrollview.scrollTo(0, ll_maru6_group.getTop());
                }
            }, 1000);

            ImageView imgView_maru6;
            imgView_maru6 = (ImageView) findViewById(R.id.id_image_maru_6);
            imgView_maru6.setImageResource(R.drawable.img_dispatchtoservice);

            Button btn_maru6;
            btn_maru6 = (Button) findViewById(R.id.id_btn_maru_6);
            btn_maru6.setEnabled(true);
            btn_maru6.setBackgroundResource(R.drawable.button_stroke_light_blue);
            showBlinkingAnim(R.id.id_btn_maru_6, true);
            // The back arrow is removed from the toolbar from step 6 on.
            loadToolBar("", false);
            break;
        }
        case 6: {

            showBlinkingAnim(R.id.id_btn_maru_6, false);

            ImageView imgView_maru6_success = (ImageView) findViewById(R.id.id_image_maru_6_success);
            ImageView imgView_maru6 = (ImageView) findViewById(R.id.id_image_maru_6);
            NumImageView NumImageView_maru6 = (NumImageView) findViewById(R.id.id_sub_image_maru_6);
            Button btn_maru6 = (Button) findViewById(R.id.id_btn_maru_6);
            final FrameLayout fl_maru7_group = (FrameLayout) findViewById(R.id.id_maru_7_group_main);

            imgView_maru6_success.setVisibility(View.VISIBLE);
            imgView_maru6.setImageResource(R.drawable.img_dispatchtoservice_gray);
            NumImageView_maru6.drawSelf(2);
            btn_maru6.setVisibility(View.VISIBLE);
            btn_maru6.setEnabled(false);
            btn_maru6.setBackgroundResource(R.drawable.btn_disabled_selector);

            // Step 6 always leads to the final step 7, whose button opens the test scan.
            m_nCurrentPosition = 7;
            showSuccessAnim(R.id.id_image_maru_6_success);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    scrollview.scrollTo(0, fl_maru7_group.getTop());
                }
            }, 1000);

            ImageView imgView_maru7;
            imgView_maru7 = (ImageView) findViewById(R.id.id_image_maru_7);
            imgView_maru7.setImageResource(R.drawable.img_state_success);

            Button btn_maru7;
            btn_maru7 = (Button) findViewById(R.id.id_btn_maru_7);
            btn_maru7.setEnabled(true);
            btn_maru7.setBackgroundResource(R.drawable.button_stroke_light_blue);
            showBlinkingAnim(R.id.id_btn_maru_7, true);
            // The toolbar again has no back arrow at the final step.
            loadToolBar("", false);

            break;
        }
        }
        MyLog.addLog(Tag, "finishSetting() end", false);
    }

    /**
     * Search failures need no action on this screen, so they are only logged.
     */
    @Override
    public void dealScannerFailSearch(int errorCode) {
        MyLog.addLog(Tag, "dealScannerFailSearch() begin", false);
        MyLog.addLog(Tag, "dealScannerFailSearch() end", false);
    }

    /**
     * Dismisses any progress dialog and, only while resumed, opens the connect screen in mode 6
     * with request code 6; a RESULT_OK for it completes step 6 through onActivityResult.
     */
    @Override
    public void dealScannerFailConnect(int errorCode) {
        MyLog.addLog(Tag, "dealScannerFailConnect() begin", false);
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
            myProgressDialog = null;
        }

        if (m_isResume) {
            Intent intent = WizardScannerConnectActivity.createIntent(getApplicationContext(), 6);
            startActivityForResult(intent, 6);
        }

        MyLog.addLog(Tag, "dealScannerFailConnect() end", false);
    }

    /**
     * Only closes the progress dialog if one is open; the step display does not change.
     */
    @Override
    public void dealScannerConnected() {
        MyLog.addLog(Tag, "dealScannerConnected() begin", false);
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
            myProgressDialog = null;
        }
        MyLog.addLog(Tag, "dealScannerConnected() end", false);
    }

    /**
     * A found scanner changes nothing here; the connect screens handle the search results.
     */
    @Override
    public void dealScannerFound() {
        MyLog.addLog(Tag, "dealScannerFound() begin", false);
        MyLog.addLog(Tag, "dealScannerFound() end", false);
    }

    /**
     * A disconnect flagged by m_bUserDisconnect is swallowed once, and the flag is cleared.
     * Otherwise, while resumed at step 4 or 5, the connect screen reopens in reconnect mode with
     * request code 3. At other steps, or while paused, nothing happens.
     */
    @Override
    public void dealScannerDisconnect() {
        MyLog.addLog(Tag, "dealScannerDisconnect() begin", false);
        if (m_bUserDisconnect) {
            m_bUserDisconnect = false;
            MyLog.addLog(Tag, "dealScannerDisconnect() end", false);
            return;
        }
        if (m_isResume) {
            if (m_nCurrentPosition == 4 || m_nCurrentPosition == 5) {

                Intent intent = WizardScannerConnectActivity.createIntent(getApplicationContext(), 0, true,
                        WizardSSConnectService.getCurDevice());
                startActivityForResult(intent, 3);
            } else {
                MyLog.addLog(Tag, "m_nCurrentPosition", false);
                return;
            }
        }
        MyLog.addLog(Tag, "dealScannerDisconnect() end", false);
    }

    /**
     * Device info results are not used by this screen; the callback only logs.
     */
    @Override
    public void dealScannerInfoGet(SSDeviceInfo deviceinfo) {
        MyLog.addLog(Tag, "dealScannerInfoGet() begin", false);
        MyLog.addLog(Tag, "dealScannerInfoGet() end", false);
    }

    @Override
    public void dealScannerInfoSet(int errorCode) {
        MyLog.addLog(Tag, "dealScannerInfoSet() begin", false);
        MyLog.addLog(Tag, "dealScannerInfoSet() end", false);
    }

    /**
     * Wi-Fi, firmware, cloud, profile, network and proxy callbacks from here down only write begin
     * and end log lines.
     */
    @Override
    public void dealSetWifiSuccess() {
        MyLog.addLog(Tag, "dealSetWifiSuccess() begin", false);
        MyLog.addLog(Tag, "dealSetWifiSuccess() end", false);
    }

    @Override
    public void dealSetWifiFail(int errorCode) {
        MyLog.addLog(Tag, "dealSetWifiFail() begin", false);
        MyLog.addLog(Tag, "dealSetWifiFail() end", false);
    }

    @Override
    public void dealFirmUpdateFail(int errorCode) {
        MyLog.addLog(Tag, "dealFirmUpdateFail() begin", false);
        MyLog.addLog(Tag, "dealFirmUpdateFail() end", false);
    }

    @Override
    public void dealFirmUpdateSuccess() {
        MyLog.addLog(Tag, "dealFirmUpdateSuccess() begin", false);
        MyLog.addLog(Tag, "dealFirmUpdateSuccess() end", false);
    }

    /**
     * Firmware download progress is not shown on this screen.
     */
    @Override
    public void dealFirmUpdateProgress(SSDeviceFirmDownloadInfo ssdevicefirmdownloadinfo) {
        MyLog.addLog(Tag, "dealFirmUpdateProgress() begin", false);
        MyLog.addLog(Tag, "dealFirmUpdateProgress() begin", false);
    }

    @Override
    public void dealSetCloudInfoSuccess() {
        MyLog.addLog(Tag, "dealSetCloudInfoSuccess() begin", false);
        MyLog.addLog(Tag, "dealSetCloudInfoSuccess() end", false);
    }

    @Override
    public void dealSetCloudInfoFail(int errorCode) {
        MyLog.addLog(Tag, "dealSetCloudInfoFail() begin", false);
        MyLog.addLog(Tag, "dealSetCloudInfoFail() end", false);
    }

    @Override
    public void dealSetProfileInfoSuccess() {
        MyLog.addLog(Tag, "dealSetProfileInfoSuccess() begin", false);
        MyLog.addLog(Tag, "dealSetProfileInfoSuccess() end", false);
    }

    @Override
    public void dealSetProfileInfoFail(int errorCode) {
        MyLog.addLog(Tag, "dealSetProfileInfoFail() begin", false);
        MyLog.addLog(Tag, "dealSetProfileInfoFail() end", false);
    }

    @Override
    public void dealSetNetworkDetailSuccess() {
        MyLog.addLog(Tag, "dealSetNetworkDetailSuccess() begin", false);
        MyLog.addLog(Tag, "dealSetNetworkDetailSuccess() end", false);
    }

    @Override
    public void dealSetNetworkDetailFail(int errorCode) {
        MyLog.addLog(Tag, "dealSetNetworkDetailFail() begin", false);
        MyLog.addLog(Tag, "dealSetNetworkDetailFail() end", false);
    }

    @Override
    public void dealGetNetworkDetailSuccess(SSDeviceNetworkDetailsResult networkDetailsResult) {
        MyLog.addLog(Tag, "dealGetNetworkDetailSuccess() begin", false);
        MyLog.addLog(Tag, "dealGetNetworkDetailSuccess() end", false);
    }

    @Override
    public void dealGetNetworkDetailFail(int errorCode) {
        MyLog.addLog(Tag, "dealGetNetworkDetailFail() begin", false);
        MyLog.addLog(Tag, "dealGetNetworkDetailFail() end", false);
    }

    /**
     * Cloud status results are ignored here.
     */
    @Override
    public void dealGetCloudStatusSuccess(SSDeviceSSCloudAccessTokenResult cloudAccessTokenResult) {
        MyLog.addLog(Tag, "dealGetCloudStatusSuccess() begin", false);
        MyLog.addLog(Tag, "dealGetCloudStatusSuccess() end", false);
    }

    @Override
    public void dealGetCloudStatusFail(int errorCode) {
        MyLog.addLog(Tag, "dealGetCloudStatusFail() begin", false);
        MyLog.addLog(Tag, "dealGetCloudStatusFail() end", false);
    }

    /**
     * The connected-network list is not used on this screen.
     */
    @Override
    public void dealGetConnectedNetworkList(ArrayList<SSDeviceWifiConnectedNetworkInfo> networkInfos) {
        MyLog.addLog(Tag, "dealGetConnectedNetworkList() begin", false);
        MyLog.addLog(Tag, "dealGetConnectedNetworkList() end", false);
    }

    @Override
    public void dealGetConnectedNetwoekListErr(int errorCode) {
        MyLog.addLog(Tag, "dealGetConnectedNetwoekListErr() begin", false);
        MyLog.addLog(Tag, "dealGetConnectedNetwoekListErr() end", false);

    }

    @Override
    public void dealDeleteWiFiNetwork(int errorCode) {
        MyLog.addLog(Tag, "dealDeleteWiFiNetwork() begin", false);
        MyLog.addLog(Tag, "dealDeleteWiFiNetwork() end", false);
    }

    @Override
    public void dealSetNetworkProxyInfoSuccess() {
        MyLog.addLog(Tag, "dealSetNetworkProxyInfoSuccess() begin", false);
        MyLog.addLog(Tag, "dealSetNetworkProxyInfoSuccess() end", false);
    }

    @Override
    public void dealSetNetworkProxyInfoFail(int errorCode) {
        MyLog.addLog(Tag, "dealSetNetworkProxyInfoFail() begin", false);
        MyLog.addLog(Tag, "dealSetNetworkProxyInfoFail() end", false);
    }

    @Override
    public void dealGetNetworkProxyInfoSuccess(SSDeviceNetworkProxyInfoResult result) {
        MyLog.addLog(Tag, "dealGetNetworkProxyInfoSuccess() begin", false);
        MyLog.addLog(Tag, "dealGetNetworkProxyInfoSuccess() end", false);
    }

    @Override
    public void dealGetNetworkProxyInfoFail(int errorCode) {
        MyLog.addLog(Tag, "dealGetNetworkProxyInfoFail() begin", false);
        MyLog.addLog(Tag, "dealGetNetworkProxyInfoFail() end", false);
    }

    /**
     * Start-mode setting results are only logged.
     */
    @Override
    public void dealStartModeSet(int errorCode) {
        MyLog.addLog(Tag, "dealStartModeSet() begin", false);
        MyLog.addLog(Tag, "dealStartModeSet() end", false);
    }

    /**
     * Left empty, without even a log line.
     */
    @Override
    public void dealScannerInfoOccupiedGet(SSDeviceInfoUnoccupied unoccupied) {

    }

    /**
     * Shows a non-cancelable explanation dialog before requesting location access, and returns at
     * once if the permission is already granted. API 29 and up ask for fine location with request
     * code 401; API 23 to 28 ask for coarse location with code 201. Older versions do nothing,
     * because runtime permission requests start at API 23.
     */
    private void checkLocationPermission() {

        // Android 29 以上
        if (Build.VERSION.SDK_INT >= 29) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                return;
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                View view = this.getLayoutInflater().inflate(R.layout.wizard_alert_dialog,
                        (ViewGroup) findViewById(R.id.dialog));
                Button btnNext = (Button) view.findViewById(R.id.btn_next);

                btnNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        m_PermissionDlg.dismiss();
                        m_PermissionDlg = null;
                        // Writing false here makes isFirstCheckPermission return false from now
                        // on, so onCreate in start mode 2 will not show this dialog again.
                        MyApplication.getAppContext().getSharedPreferences("pref_name_permission", Context.MODE_PRIVATE)
                                .edit().putBoolean("first_check_permission", false).apply();
                        requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 401);
                    }
                });

                builder.setView(view);

                // Not cancelable, so the Next button is the only way to close the dialog.
                builder.setCancelable(false);
                m_PermissionDlg = builder.create();
                m_PermissionDlg.show();

            }

            // Android 23 ~ Android 28
        } else if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                return;
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                View view = this.getLayoutInflater().inflate(R.layout.wizard_alert_dialog, (ViewGroup) findViewById(R.id.dialog));
                Button btnNext = (Button) view.findViewById(R.id.btn_next);


                btnNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        m_PermissionDlg.dismiss();
                        m_PermissionDlg = null;
                        // Same preference write as in the API 29 branch, so either branch counts
                        // as the one-time check.
                        MyApplication.getAppContext().getSharedPreferences("pref_name_permission", Context.MODE_PRIVATE)
                                .edit().putBoolean("first_check_permission", false).apply();
                        requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, 201);
                    }
                });

                builder.setView(view);

                builder.setCancelable(false);
                m_PermissionDlg = builder.create();
                m_PermissionDlg.show();
            }

        }

    }

    /**
     * Only forwards to the base class; the 401 and 201 requests made above are not inspected here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


	/**
	 * Defaults to true when the preference has never been written, which is until the Next button
	 * in checkLocationPermission is first tapped.
	 */
	public boolean isFirstCheckPermission() {
		return MyApplication.getAppContext().getSharedPreferences("pref_name_permission", Context.MODE_PRIVATE)
				.getBoolean("first_check_permission", true);
	}
	

}
