/*
 * Updates the connected scanner's firmware through a fixed sequence of pages, and for the wizard
 * registers the scanner afterwards. createIntent stores the device, mode, account and password in
 * static fields, which the new instance reads. onCreate binds the service and routes its events to
 * the deal… methods; doOnBindComplete then asks for scanner info. dealScannerInfoGet asks the
 * cloud for firmware info, which picks the up-to-date page or the start page. The confirm button
 * runs startUpdate, progress and the end of the update come back as service events, and a restart
 * is followed by the reconnect loop. On the done page, registerScanner, dealSetCloudInfoSuccess
 * and dealSetProfileInfoSuccess run in turn, and the last one finishes the activity.
 */
package com.belnonex.pfu.scloud.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belnonex.pfu.mobile.device.PFUDeviceError;
import com.belnonex.pfu.mobile.device.PFUSSDevice;
import com.belnonex.pfu.mobile.device.SSDeviceError;
import com.belnonex.pfu.mobile.device.SSDeviceFirmDownloadInfo;
import com.belnonex.pfu.mobile.device.SSDeviceInfo;
import com.belnonex.pfu.mobile.device.SSDeviceInfoUnoccupied;
import com.belnonex.pfu.mobile.device.SSDeviceNetworkDetailsResult;
import com.belnonex.pfu.mobile.device.SSDeviceNetworkProxyInfoResult;
import com.belnonex.pfu.mobile.device.SSDeviceSSCloudAccessTokenResult;
import com.belnonex.pfu.mobile.device.SSDeviceWifiConnectedNetworkInfo;
import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AccessTokenInfo;
import com.belnonex.pfu.scloud.FirmInfo;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.service.WizardSSConnectService;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.MobileSdkManager;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.MyProgressDialog;
import com.belnonex.pfu.scloud.util.OperationHistory;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;
import com.belnonex.pfu.scloud.util.SDKErrorManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Wizard screen that updates the connected scanner's firmware to the version the cloud offers.
 * It reads the scanner's firmware, asks the cloud for the latest one, lets the scanner download
 * it while the progress is shown, and reconnects when the scanner restarts after the update. In
 * the wizard (any mode but 3, the update from the scanner settings) the step ends by registering
 * the scanner to the account and, on models with profiles, setting its profile.
 */
public class WizardFirmUpdateActivity extends WizardBaseActivity implements View.OnClickListener,
        WizardBaseActivity.OnServiceOperation {
    /**
     * Log tag passed to every MyLog call in this class.
     */
    private String Tag = "WizardFirmUpdateActivity";

    // pages
    private static final int POS_CHECK = 0;
    /**
     * Page indices held in m_nCurrentPos; initActivity switches on them to set the text, the
     * button and the progress bar, and onClick chooses its action by them.
     */
    private static final int POS_START = 1;
    private static final int POS_UPDATING = 2;
    private static final int POS_DONE = 3;
    private static final int POS_LATEST = 4;
    private static final int POS_FAIL = 5;

    /**
     * Connect attempts after a restart. dealScannerFailConnect counts failures in
     * m_nReconnectTimes, so there are five attempts in all, 3000 ms apart, before the fail page.
     */
    private static final int RECONNECT_TIMES_MAX = 5;

    /**
     * True from the start of an update until the scanner reports its end. The Home key handling of
     * WizardBaseActivity reads it.
     */
    private static boolean m_bFirmUpDating = false;
    /**
     * These four statics are set by createIntent, since the returned Intent carries none of these
     * values; a later createIntent call overwrites them for any instance that reads them
     * afterwards.
     */
    private static PFUSSDevice m_firmDevice = null;
    private static int m_nFirmMode = 0;
    private static String m_strAccount = null;
    private static String m_strPassword = null;

    private OperationHistory mOperationHistory;
    private Toolbar m_toolbar = null;
    private Button m_btnConfirm = null;
    private ProgressBar m_pbDownload = null;
    /**
     * Created with the activity on the main thread, so runnables posted to it from the reconnect
     * thread run on the UI thread.
     */
    private Handler m_UIHandler = new Handler();
    private FirmInfo m_firmInfo = null;
    private ArrayList<String> m_arrayMsg = null;
    /**
     * True after getScannerInfo was accepted; dealScannerInfoGet acts only while it is true and
     * clears it, so an unrequested or second info event is ignored.
     */
    private boolean m_bWaitInfo = false;
    /**
     * Set once an update succeeds; dealScannerDisconnect starts a reconnect only when it is set.
     */
    private boolean m_bUpdated = false;
    private boolean m_bReconnecting = false;
    /**
     * When true, the fail page's button returns to the wizard with restart_from 4.
     */
    private boolean m_bNeedReconnect = false;
    /**
     * Reset to 0 before each new reconnect sequence and raised once per failed attempt.
     */
    private int m_nReconnectTimes = 0;
    /**
     * Non-null only while registration runs. Back is ignored while it is set, and the cloud-info
     * and profile callbacks return early when it is null.
     */
    private MyProgressDialog m_progressDialog = null;

    /**
     * Account and password are what the scanner is registered with. The scanner password comes as
     * the extra "scanner_password".
     */
    public static Intent createIntent(Context context, int mode, String strAccount, String strPassword, PFUSSDevice device) {
        // The returned Intent only names this activity; the statics hand the values over to the
        // new instance.
        m_firmDevice = device;
        m_nFirmMode = mode;
        m_strAccount = strAccount;
        m_strPassword = strPassword;
        return new Intent(context, WizardFirmUpdateActivity.class);
    }

    public static boolean isFirmUpDating() {
        return m_bFirmUpDating;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MyLog.addLog(Tag, "onCreate() begin", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard_firm_update);
        m_curContext = this;

        mOperationHistory = new OperationHistory();
        mOperationHistory.setUp((Toolbar) findViewById(R.id.toolbar), (TextView) findViewById(R.id.txt_support_id));
        m_btnConfirm = (Button) findViewById(R.id.id_btn_wizard_confirm);
        m_btnConfirm.setOnClickListener(this);
        m_pbDownload = (ProgressBar) findViewById(R.id.id_firm_update_progress);

        // The scanner password is needed to reconnect after the scanner restarts.
        String strScannerPassword = getIntent().getStringExtra("scanner_password");
        // A missing extra keeps the scanner password the base activity already holds.
        if (strScannerPassword != null) {
            m_strCurDevPsw = strScannerPassword;
        }
        // With no device passed, the service keeps its current device.
        if (m_firmDevice != null) {
            WizardSSConnectService.setCurDevice(m_firmDevice);
        }

        // Screens below XLARGE are held in portrait; only XLARGE screens may rotate.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // Binding is requested before the first page is drawn. The scanner request waits for
        // doOnBindComplete because the info comes back through the service.
        doBindService();
        // Registers this activity as the receiver of the service events handled in the deal…
        // methods below.
        setServiceOperation(this);
        m_nCurrentPos = POS_CHECK;
        initActivity();
        MyLog.addLog(Tag, "onCreate() end", false);
    }

    /**
     * The firmware check starts once the service is bound, since the scanner info comes through
     * it.
     */
    @Override
    public void doOnBindComplete() {
        // Asks only while the check page is shown and no answer is pending, so a repeated bind
        // completion does not ask again.
        if (m_nCurrentPos == POS_CHECK && !m_bWaitInfo) {
            requestScannerInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mOperationHistory.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back is ignored while the scanner updates or reconnects; otherwise the step is left
     * unfinished.
     */
    @Override
    public void onBackPressed() {
        if (m_bFirmUpDating || m_bReconnecting || m_progressDialog != null) {
            return;
        }
        // On the done and up-to-date pages, Back acts like the Continue button, so registration
        // still runs in the wizard.
        if (m_nCurrentPos == POS_DONE || m_nCurrentPos == POS_LATEST) {
            onClick(m_btnConfirm);
            return;
        }
        // Any other page, including the check, start and fail pages, leaves with RESULT_CANCELED
        // and no data.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void initActivity() {
        MyLog.addLog(Tag, "initActivity() m_nCurrentPos is" + String.valueOf(m_nCurrentPos), false);
        TextView text = (TextView) findViewById(R.id.id_firm_update_text);
        // The back arrow is shown only when no update and no reconnect is running, which matches
        // the guard in onBackPressed.
        loadToolBar(getResources().getString(R.string.pref_title_firm_update), !m_bFirmUpDating && !m_bReconnecting);
        // By default the bar is hidden and the button shown; each case below hides or shows what
        // its page needs.
        m_pbDownload.setVisibility(View.GONE);
        m_btnConfirm.setVisibility(View.VISIBLE);
        // Until the cloud has answered, the latest version is shown as empty text.
        String strLatest = (m_firmInfo == null) ? "" : m_firmInfo.getLatestVersion();

        switch (m_nCurrentPos) {
            case POS_CHECK:
                text.setText(getResources().getString(R.string.txt_firm_update_checking));
                m_btnConfirm.setVisibility(View.GONE);
                break;

            case POS_START:
                mOperationHistory.add(OperationHistory.FIRM_UPDATE_START);
                // The format gets the offered version first and the scanner's current firmware
                // second.
                text.setText(String.format(getResources().getString(R.string.txt_firm_update_available), strLatest, m_strFirmware));
                m_btnConfirm.setText(getResources().getString(R.string.pref_title_firm_update));
                break;

            case POS_UPDATING:
                // While reconnecting, the same page shows the reconnect text with no progress bar;
                // either way the button stays hidden.
                if (m_bReconnecting) {
                    text.setText(getResources().getString(R.string.txt_firm_update_reconnecting));
                } else {
                    mOperationHistory.add(OperationHistory.FIRM_UPDATING);
                    m_pbDownload.setVisibility(View.VISIBLE);
                    // Starts the bar at 0 and replaces the page text with the progress message.
                    showProgress(0);
                }
                m_btnConfirm.setVisibility(View.GONE);
                break;

            case POS_DONE:
                mOperationHistory.add(OperationHistory.FIRM_UPDATE_DONE);
                text.setText(String.format(getResources().getString(R.string.txt_firm_update_done), strLatest));
                m_btnConfirm.setText(getResources().getString(R.string.btn_continue));
                break;

            case POS_LATEST:
                text.setText(String.format(getResources().getString(R.string.txt_firm_update_latest), m_strFirmware));
                m_btnConfirm.setText(getResources().getString(R.string.btn_continue));
                break;

            case POS_FAIL:
                String strError = getResources().getString(R.string.txt_alert_msg_setting_fail);
                if (m_arrayMsg != null) {
                    // At most the first two messages are appended, each on its own line. For
                    // example, a list of three gives the generic text, then message 0, then
                    // message 1; a null list shows the generic text alone.
                    for (int i = 0; i < m_arrayMsg.size() && i < 2; i++) {
                        strError += "\n" + m_arrayMsg.get(i);
                    }
                }
                text.setText(strError);
                m_btnConfirm.setText(getResources().getString(R.string.btn_ok));
                break;

            default:
                break;
        }
    }

    private void showProgress(int nRate) {
        // The rate goes unchanged to both the bar and the number in the progress text.
        m_pbDownload.setProgress(nRate);
        ((TextView) findViewById(R.id.id_firm_update_text)).setText(
                String.format(getResources().getString(R.string.txt_firm_update_progress), nRate));
    }

    /**
     * Every page change goes through here, so m_nCurrentPos and the screen stay in step.
     */
    private void showPage(int nPos) {
        m_nCurrentPos = nPos;
        initActivity();
    }

    /**
     * The messages are kept so that initActivity, and any later redraw, can show them.
     */
    private void showFail(ArrayList<String> arrayMsg) {
        m_arrayMsg = arrayMsg;
        showPage(POS_FAIL);
    }

    private void loadToolBar(String strTitle, boolean isCancel) {
        // Runs on every redraw, so the toolbar's back arrow follows the current update and
        // reconnect state.
        m_toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (m_toolbar != null) {
            setSupportActionBar(m_toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            m_toolbar.setTitle(strTitle);
            m_toolbar.setTitleTextColor(Color.WHITE);
            CommonUtils.marqueeTitle(m_toolbar);
            // A null icon removes the navigation arrow while the scanner updates or reconnects.
            m_toolbar.setNavigationIcon(isCancel ? getResources().getDrawable(R.drawable.ic_menu_back) : null);
        }
    }

    /**
     * Done and up to date finish the step. A failure leaves it unfinished; when the scanner could
     * not be reconnected the wizard is asked to connect again from step 4.
     */
    @Override
    public void onClick(View v) {
        // Clicks from other views are ignored.
        if (v.getId() != R.id.id_btn_wizard_confirm) {
            return;
        }
        // The check and updating pages hide the button, so they match none of the branches below.
        if (m_nCurrentPos == POS_START) {
            startUpdate();
        } else if ((m_nCurrentPos == POS_DONE || m_nCurrentPos == POS_LATEST) && m_nFirmMode != 3) {
            registerScanner();
        } else if (m_nCurrentPos == POS_DONE || m_nCurrentPos == POS_LATEST) {
            setResult(RESULT_OK, new Intent(this, WizardMainActivity.class));
            finish();
        } else if (m_nCurrentPos == POS_FAIL) {
            Intent intent = null;
            // For example, after five failed reconnects the result carries restart_from 4; other
            // failures return RESULT_CANCELED with a null intent.
            if (m_bNeedReconnect) {
                intent = new Intent(this, WizardMainActivity.class);
                intent.putExtra("pfu_scansnap_restart_from", 4);
            }
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    /********************************************************************************
     * firmware check and update
     ********************************************************************************/

    private void requestScannerInfo() {
        PFUSSDevice dev = WizardSSConnectService.getCurDevice();
        // With no device, the fail page uses code 40963, the same code that sets m_bNeedReconnect
        // below, so the wizard goes back to connecting.
        if (dev == null) {
            m_bNeedReconnect = true;
            showFail(SDKErrorManager.getSSDeviceError(MobileSdkManager.MobileMethodEnum.getScannerInfo, 40963));
            return;
        }
        // This only starts the request; the info itself is awaited in dealScannerInfoGet.
        SSDeviceError err = dev.getScannerInfo();
        if (err.getErrorCode() != 0) {
            m_bNeedReconnect = (err.getErrorCode() == 40963);
            showFail(SDKErrorManager.getSSDeviceError(MobileSdkManager.MobileMethodEnum.getScannerInfo, err.getErrorCode()));
            return;
        }
        m_bWaitInfo = true;
    }

    /**
     * Type 6 is told apart by the product ID, as WizardMainActivity does for the test scan.
     */
    private int getFirmScannerType() {
        // For example, a type 6 scanner whose product ID contains ix1600 is treated as type 4; a
        // type 6 with a null or other ID stays 6.
        int nType = m_nSelectedScannerType;
        PFUSSDevice dev = WizardSSConnectService.getCurDevice();
        if (nType == 6 && dev != null && dev.getProductID() != null) {
            if (dev.getProductID().contains("ix1500")) {
                nType = 3;
            } else if (dev.getProductID().contains("ix1600")) {
                nType = 4;
            }
        }
        return nType;
    }

    /**
     * An update is offered only when the cloud names a version later than the scanner's.
     */
    private void requestFirmInfo() {
        SCloudSdkManager.GetFirmInfoCallbacks callbacks = new SCloudSdkManager.GetFirmInfoCallbacks() {
            @Override
            protected void onSuccess(FirmInfo res) {
                m_firmInfo = res;
                String strLatest = (res == null) ? null : res.getLatestVersion();
                // Kept for dealFirmUpdateSuccess, which copies it into m_strFirmware after the
                // update.
                m_strLatestFirmware = (strLatest == null) ? "" : strLatest;
                // Versions are compared as strings ignoring case. For example, a scanner at 0A01
                // with 0A02 offered gives a negative result, so the start page is shown; equal
                // strings, or an empty or missing latest version, show the up-to-date page.
                if (strLatest == null || strLatest.equals("") || m_strFirmware.compareToIgnoreCase(strLatest) >= 0) {
                    showPage(POS_LATEST);
                } else {
                    showPage(POS_START);
                }
            }

            @Override
            protected void onFailure(SCloudError error, ArrayList<String> msgs) {
                MyLog.addLog(Tag, "getFirmInfo Failure. ErrorCode: " + error.getErrCode(), true);
                showFail(msgs);
            }
        };
        String strLanguage = String.valueOf(m_nLanguageCode);
        int nType = getFirmScannerType();
        // Type 2 uses its own request, which also sends the firmware category.
        if (nType == 2) {
            SCloudSdkManager.getFirmInfoiX100(callbacks, m_strFirmware, strLanguage, String.valueOf(m_nFirmCatetory));
        } else {
            SCloudSdkManager.getFirmInfo(callbacks, nType, m_strFirmware, strLanguage);
        }
    }

    /**
     * The scanner downloads the firmware from the cloud's URL itself. Without a URL the firmware
     * bundled with the app is sent.
     */
    private void startUpdate() {
        PFUSSDevice dev = WizardSSConnectService.getCurDevice();
        // Only reached from the start page, which onSuccess shows only for a non-null FirmInfo.
        String strUrl = m_firmInfo.getDownloadUrl();
        SSDeviceError err;
        MobileSdkManager.MobileMethodEnum method;
        if (strUrl != null && !strUrl.equals("")) {
            method = MobileSdkManager.MobileMethodEnum.updateFirmwareCloud;
            err = dev.updateFirmwareCloud(strUrl, 0);
        } else {
            method = MobileSdkManager.MobileMethodEnum.updateFirmware;
            err = dev.updateFirmware(readBundledFirm());
        }
        // A refused start sets no update flag, so later progress or result events are ignored.
        if (err.getErrorCode() != 0) {
            showFail(SDKErrorManager.getSSDeviceError(method, err.getErrorCode()));
            return;
        }
        // Set before showPage, so the redraw already hides the back arrow and the progress,
        // success and fail callbacks act from here on.
        m_bFirmUpDating = true;
        showPage(POS_UPDATING);
    }

    private byte[] readBundledFirm() {
        try {
            // The whole asset is read into memory; any exception is logged and yields null, which
            // is passed to updateFirmware as it is.
            InputStream is = getAssets().open("Firm/ix100/84830N00.bin");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // The loop ends when read returns -1 at the end of the stream, or any other value not
            // above 0.
            while ((n = is.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            is.close();
            return out.toByteArray();
        } catch (Exception e) {
            MyLog.e(Tag, "firmware data cannot be read.", e);
            return null;
        }
    }

    /**
     * The scanner restarts after an update. connectScanner waits for it, so it runs off the main
     * thread; the result comes back as dealScannerConnected or dealScannerFailConnect.
     */
    private void reconnect() {
        // Set before showPage, so the page shows the reconnect text and no back arrow.
        m_bReconnecting = true;
        showPage(POS_UPDATING);
        final PFUSSDevice dev = WizardSSConnectService.getCurDevice();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PFUDeviceError err = connectScanner(dev);
                // Success is not posted from here; it arrives through dealScannerConnected. A null
                // result is reported as 65535, so the retry count still advances.
                if (err == null || err.getErrorCode() != 0) {
                    m_UIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dealScannerFailConnect(err == null ? 65535 : err.getErrorCode());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The scanner gets the account and its access token; the result comes back as
     * dealSetCloudInfoSuccess or dealSetCloudInfoFail.
     */
    private void registerScanner() {
        PFUSSDevice dev = WizardSSConnectService.getCurDevice();
        // The access token comes from the token EntityManager has saved, and the device name is
        // sent as the scanner reports it.
        SSDeviceError err = dev.setSSCloudInfo(m_strAccount, m_strPassword, dev.getDeviceName(),
                EntityManager.loadAccessToken().getAccessToken());
        // A refused request shows the fail page at once; an accepted one waits for
        // dealSetCloudInfoSuccess or dealSetCloudInfoFail.
        if (err.getErrorCode() != 0) {
            showFail(SDKErrorManager.getSSDeviceError(MobileSdkManager.MobileMethodEnum.setSSCloudInfo_wizard, err.getErrorCode()));
            return;
        }
        // The dialog marks registration as pending; the cloud-info and profile callbacks act only
        // while it exists.
        m_progressDialog = MyProgressDialog.show(this, getResources().getString(R.string.progress_msg));
    }

    private void dismissProgress() {
        // Clearing the field lets the registration callbacks see that the work has ended, and
        // makes a second call harmless.
        if (m_progressDialog != null) {
            m_progressDialog.dismiss();
            m_progressDialog = null;
        }
    }

    /********************************************************************************
     * OnServiceOperation
     ********************************************************************************/

    @Override
    public void dealScannerInfoGet(SSDeviceInfo info) {
        MyLog.addLog(Tag, "dealScannerInfoGet() begin", false);
        if (!m_bWaitInfo) {
            return;
        }
        m_bWaitInfo = false;
        // A null info or firmware keeps the firmware already held, and the cloud is asked all the
        // same.
        if (info != null && info.getFirmware() != null) {
            m_strFirmware = info.getFirmware();
        }
        requestFirmInfo();
    }

    @Override
    public void dealFirmUpdateProgress(SSDeviceFirmDownloadInfo info) {
        // Progress events arriving when no update is running are ignored.
        if (m_bFirmUpDating && info != null) {
            showProgress(info.getDownloadedRate());
        }
    }

    /**
     * A scanner still connected is done; one that restarted is connected again first.
     */
    @Override
    public void dealFirmUpdateSuccess() {
        MyLog.addLog(Tag, "dealFirmUpdateSuccess() begin", false);
        // A success event with no update running, for example a repeated one, is ignored.
        if (!m_bFirmUpDating) {
            return;
        }
        m_bFirmUpDating = false;
        m_bUpdated = true;
        // The scanner now runs the version the cloud offered, so the stored one is replaced for
        // the done page and later steps.
        m_strFirmware = m_strLatestFirmware;
        PFUSSDevice dev = WizardSSConnectService.getCurDevice();
        // A missing device, or any status other than 4099, starts the reconnect loop with a fresh
        // count.
        if (dev != null && dev.getScanStatus().getStatus() == 4099) {
            showPage(POS_DONE);
        } else {
            m_nReconnectTimes = 0;
            reconnect();
        }
    }

    @Override
    public void dealFirmUpdateFail(int nError) {
        MyLog.addLog(Tag, "dealFirmUpdateFail() " + nError, true);
        // After a success or a refused start the flag is false, so a late failure event is
        // ignored.
        if (!m_bFirmUpDating) {
            return;
        }
        m_bFirmUpDating = false;
        showFail(SDKErrorManager.getSSDeviceWifiError(MobileSdkManager.MobileMethodEnum.updateFirmwareCloud, nError));
    }

    /**
     * The restart after an update ends the connection; the scanner that hands itself over to the
     * cloud after its registration, as this step finishes, is left free.
     */
    @Override
    public void dealScannerDisconnect() {
        MyLog.addLog(Tag, "dealScannerDisconnect() begin", false);
        // Only a disconnect on the done page after an update, with no reconnect running and the
        // activity not finishing, starts a reconnect; disconnects on any other page are ignored.
        if (m_bUpdated && !m_bReconnecting && m_nCurrentPos == POS_DONE && !isFinishing()) {
            m_nReconnectTimes = 0;
            reconnect();
        }
    }

    @Override
    public void dealScannerConnected() {
        MyLog.addLog(Tag, "dealScannerConnected() begin", false);
        // Only a connect caused by reconnect moves to the done page; any other connect event is
        // ignored here.
        if (m_bReconnecting) {
            m_bReconnecting = false;
            mOperationHistory.add(OperationHistory.SCANNER_CONNECTED_AFTER_FIRM);
            showPage(POS_DONE);
        }
    }

    /**
     * The scanner may still be restarting, so the connect is tried again a few times.
     */
    @Override
    public void dealScannerFailConnect(int nError) {
        MyLog.addLog(Tag, "dealScannerFailConnect() " + nError, false);
        if (!m_bReconnecting) {
            return;
        }
        // For example, the first four failures give counts 1 to 4 and each schedules another try
        // after 3000 ms; the fifth reaches RECONNECT_TIMES_MAX and shows the fail page.
        m_nReconnectTimes++;
        if (m_nReconnectTimes < RECONNECT_TIMES_MAX) {
            m_UIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reconnect();
                }
            }, 3000);
        } else {
            m_bReconnecting = false;
            // Makes the fail page's button send the wizard back to connecting the scanner.
            m_bNeedReconnect = true;
            showFail(SDKErrorManager.getSSDeviceConnectionError(MobileSdkManager.MobileMethodEnum.connect, nError));
        }
    }

    /**
     * This step does not use the following service events, so their handlers are left empty.
     */
    @Override
    public void dealScannerFound() {
    }

    @Override
    public void dealScannerFailSearch(int nError) {
    }

    @Override
    public void dealScannerInfoOccupiedGet(SSDeviceInfoUnoccupied info) {
    }

    @Override
    public void dealScannerInfoSet(int nResult) {
    }

    @Override
    public void dealSetWifiSuccess() {
    }

    @Override
    public void dealSetWifiFail(int nError) {
    }

    @Override
    public void dealDeleteWiFiNetwork(int nResult) {
    }

    @Override
    public void dealGetCloudStatusFail(int nError) {
    }

    @Override
    public void dealGetCloudStatusSuccess(SSDeviceSSCloudAccessTokenResult result) {
    }

    @Override
    public void dealGetConnectedNetwoekListErr(int nError) {
    }

    @Override
    public void dealGetConnectedNetworkList(ArrayList<SSDeviceWifiConnectedNetworkInfo> list) {
    }

    @Override
    public void dealGetNetworkDetailFail(int nError) {
    }

    @Override
    public void dealGetNetworkDetailSuccess(SSDeviceNetworkDetailsResult result) {
    }

    @Override
    public void dealGetNetworkProxyInfoFail(int nError) {
    }

    @Override
    public void dealGetNetworkProxyInfoSuccess(SSDeviceNetworkProxyInfoResult result) {
    }

    @Override
    public void dealSetCloudInfoFail(int nError) {
        // A result that arrives when no registration is pending is ignored.
        if (m_progressDialog == null) {
            return;
        }
        MyLog.addLog(Tag, "setSSCloudInfo Failure. ErrorCode: " + nError, true);
        dismissProgress();
        showFail(SDKErrorManager.getSSDeviceWifiError(MobileSdkManager.MobileMethodEnum.setSSCloudInfo_wizard, nError));
    }

    /**
     * iX1500 and iX1600 also get their profile: the account's server, user and password.
     */
    @Override
    public void dealSetCloudInfoSuccess() {
        if (m_progressDialog == null) {
            return;
        }
        int nType = getFirmScannerType();
        // Other types have no profile step and finish at once through the profile success path.
        if (nType != 3 && nType != 4) {
            dealSetProfileInfoSuccess();
            return;
        }
        PFUSSDevice dev = WizardSSConnectService.getCurDevice();
        AccessTokenInfo token = EntityManager.loadAccessToken();
        // The server and authorization URLs come from the region of the saved token, and the
        // language code is sent as text.
        SSDeviceError err = dev.setProfile(token.getRegionSCloudUrl(), m_strAccount, m_strAccount, m_strPassword,
                dev.getDeviceName(), String.valueOf(m_nLanguageCode), token.getRegionAuthorizationUrl());
        // A refused request goes to the profile fail path at once; an accepted one waits for the
        // profile result events.
        if (err.getErrorCode() != 0) {
            dealSetProfileInfoFail(err.getErrorCode());
        }
    }

    @Override
    public void dealSetNetworkDetailFail(int nError) {
    }

    @Override
    public void dealSetNetworkDetailSuccess() {
    }

    @Override
    public void dealSetNetworkProxyInfoFail(int nError) {
    }

    @Override
    public void dealSetNetworkProxyInfoSuccess() {
    }

    @Override
    public void dealSetProfileInfoFail(int nError) {
        // The guard also stops a second failure report from showing the fail page again.
        if (m_progressDialog == null) {
            return;
        }
        MyLog.addLog(Tag, "setProfile Failure. ErrorCode: " + nError, true);
        dismissProgress();
        showFail(SDKErrorManager.getSSDeviceWifiError(MobileSdkManager.MobileMethodEnum.setProfile, nError));
    }

    @Override
    public void dealSetProfileInfoSuccess() {
        if (m_progressDialog == null) {
            return;
        }
        dismissProgress();
        // Finishing returns RESULT_OK with a WizardMainActivity intent, the same result the mode 3
        // path gives.
        setResult(RESULT_OK, new Intent(this, WizardMainActivity.class));
        finish();
    }

    @Override
    public void dealStartModeSet(int nStartMode) {
    }
}
