package com.belnonex.pfu.scloud.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnonex.pfu.mobile.device.SSDeviceFirmDownloadInfo;
import com.belnonex.pfu.mobile.device.SSDeviceInfo;
import com.belnonex.pfu.mobile.device.SSDeviceInfoUnoccupied;
import com.belnonex.pfu.mobile.device.SSDeviceNetworkDetailsResult;
import com.belnonex.pfu.mobile.device.SSDeviceNetworkProxyInfoResult;
import com.belnonex.pfu.mobile.device.SSDeviceSSCloudAccessTokenResult;
import com.belnonex.pfu.mobile.device.SSDeviceWifiConnectedNetworkInfo;
import com.belnonex.pfu.scloud.AccountInfo;
import com.belnonex.pfu.scloud.AlertDialogFragment;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.ScanTraceActivity;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.util.MobileSdkManager;
import com.belnonex.pfu.scloud.util.MyDateUtils;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.SDKErrorManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * ユーザ登録、スキャナ登録、SSCloud登録、プロファイル登録ウィザード.
 */
public class WizardAddUserActivity extends WizardBaseActivity implements View.OnTouchListener, View.OnClickListener,  WizardBaseActivity.OnServiceOperation {

    private static final String ACTION_LOGIN_REGISTRATION_SUCCESS = "com.belnonex.pfu.scloud.gcm.loginRegistrationSuccess";

    private static final String ACTION_LOGIN_REGISTRATION_FAILURE = "com.belnonex.pfu.scloud.gcm.loginRegistrationFailure";

    private static final String ACTION_UNREGISTRATION_SUCCESS = "com.belnonex.pfu.scloud.gcm.unregistrationSuccess";

    private static final String ACTION_UNREGISTRATION_FAILURE = "com.belnonex.pfu.scloud.gcm.unregistrationFailure";

    private static final String EXTRA_ERROR_MSG = "com.belnonex.pfu.scloud.gcm.errorMsg";

    private static final String EXTRA_ERROR_CODE = "com.belnonex.pfu.scloud.gcm.errorCode";

    private String Tag = "WizardAddUserActivity";

    private String mAccount = "";

    private String mPassword = "";

    private BroadcastReceiver mGcmRegistrationReceiver;

    private AccountInfo m_AccountInfo;

    private String mError = "";

    private int m_nBeforePos;

    private int m_nSkip = 0;

    private ArrayList<String> m_arrayMsg = null;

    private int m_sCloudErrorCode = 0;

    private boolean m_bSsCloudSettingFinish = false;

    private boolean m_bCancelSetting = false;

    private boolean m_bWorking = false;


    @Override
    public void dealScannerFailSearch(int resultCode) {
        MyLog.addLog(Tag, "dealScannerFailSearch() begin", false);
        MyLog.addLog(Tag, "dealScannerFailSearch() end", false);

    }

    @Override
    public void dealScannerFailConnect(int resultCode) {
        MyLog.addLog(Tag, "dealScannerFailConnect() begin", false);
        MyLog.addLog(Tag, "dealScannerFailConnect() end", false);

    }

    @Override
    public void dealScannerConnected() {
        MyLog.addLog(Tag, "dealScannerConnected() begin", false);
        MyLog.addLog(Tag, "dealScannerConnected() end", false);
    }

    @Override
    public void dealScannerFound() {
        MyLog.addLog(Tag, "dealScannerFound() begin", false);
        MyLog.addLog(Tag, "dealScannerFound() end", false);

    }

    @Override
    public void dealScannerDisconnect() {
        MyLog.addLog(Tag, "dealScannerDisconnect() begin", false);
        MyLog.addLog(Tag, "dealScannerDisconnect() end", false);

    }

    @Override
    public void dealScannerInfoGet(SSDeviceInfo ssDeviceInfo) {
        MyLog.addLog(Tag, "dealScannerInfoGet() begin", false);
        MyLog.addLog(Tag, "dealScannerInfoGet() end", false);

    }

    @Override
    public void dealScannerInfoOccupiedGet(SSDeviceInfoUnoccupied ssDeviceInfoUnoccupied) {
        MyLog.addLog(Tag, "dealScannerInfoOccupiedGet() begin", false);
        MyLog.addLog(Tag, "dealScannerInfoOccupiedGet() end", false);

    }

    @Override
    public void dealScannerInfoSet(int error) {
        MyLog.addLog(Tag, "dealScannerInfoSet() begin", false);
        MyLog.addLog(Tag, "dealScannerInfoSet() end", false);

    }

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

    @Override
    public void dealSetCloudInfoSuccess() {
        MyLog.addLog(Tag, "dealSetCloudInfoSuccess() begin", false);
        processingProgress(false);
        m_bWorking = false;
        m_nCurrentPos = 6;
        initActivity(false);
        m_bSsCloudSettingFinish = true;
        MyLog.addLog(Tag, "dealSetCloudInfoSuccess() end", false);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        pref.edit().putBoolean("wizard_add_scanner_complete",true).apply();

    }

    @Override
    public void dealSetCloudInfoFail(int errorCode) {
        MyLog.addLog(Tag, "dealSetCloudInfoFail() begin", false);
        MyLog.addLog(Tag, "setSSCloudInfo Failure. ErrorCode: " + String.valueOf(errorCode), true);
        processingProgress(false);
        m_bWorking = false;
        m_bSsCloudSettingFinish = true;
        m_bCancelSetting = true;
        m_nBeforePos = m_nCurrentPos;
        m_arrayMsg = SDKErrorManager.getSSDeviceWifiError(MobileSdkManager.MobileMethodEnum.setSSCloudInfo_wizard, errorCode);
        m_sCloudErrorCode = 0;
        m_nCurrentPos = 7;
        initActivity(false);
        MyLog.addLog(Tag, "dealSetCloudInfoFail() end", false);
    }

    @Override
    public void dealSetProfileInfoSuccess() {
        MyLog.addLog(Tag, "dealSetProfileInfoSuccess() begin", false);
        processingProgress(false);
        m_bWorking = false;
        m_nCurrentPos = 6;
        initActivity(false);
        m_bSsCloudSettingFinish = true;
        MyLog.addLog(Tag, "dealSetProfileInfoSuccess() end", false);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        pref.edit().putBoolean("wizard_add_scanner_complete",true).apply();

    }

    @Override
    public void dealSetProfileInfoFail(int errorCode) {
        MyLog.addLog(Tag, "dealSetProfileInfoFail() begin", false);
        MyLog.addLog(Tag, "setSSProfileInfo Failure. ErrorCode: " + String.valueOf(errorCode), true);
        processingProgress(false);
        m_bWorking = false;
        m_bSsCloudSettingFinish = true;
        m_bCancelSetting = true;
        m_nBeforePos = m_nCurrentPos;
        m_arrayMsg = SDKErrorManager.getSSDeviceWifiError(MobileSdkManager.MobileMethodEnum.setProfile, errorCode);
        m_sCloudErrorCode = 0;
        m_nCurrentPos = 7;
        initActivity(false);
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
    public void dealGetNetworkDetailSuccess(SSDeviceNetworkDetailsResult ssDeviceNetworkDetailsResult) {
        MyLog.addLog(Tag, "dealGetNetworkDetailSuccess() begin", false);
        MyLog.addLog(Tag, "dealGetNetworkDetailSuccess() end", false);
    }

    @Override
    public void dealGetNetworkDetailFail(int errorCode) {
        MyLog.addLog(Tag, "dealGetNetworkDetailFail() begin", false);
        MyLog.addLog(Tag, "dealGetNetworkDetailFail() end", false);
    }

    @Override
    public void dealGetCloudStatusSuccess(SSDeviceSSCloudAccessTokenResult ssDeviceSSCloudAccessTokenResult) {
        MyLog.addLog(Tag, "dealGetCloudStatusSuccess() begin", false);
        MyLog.addLog(Tag, "dealGetCloudStatusSuccess() end", false);

    }

    @Override
    public void dealGetCloudStatusFail(int errorCode) {
        MyLog.addLog(Tag, "dealGetCloudStatusFail() begin", false);
        MyLog.addLog(Tag, "dealGetCloudStatusFail() end", false);

    }

    @Override
    public void dealGetConnectedNetworkList(ArrayList<SSDeviceWifiConnectedNetworkInfo> arrayList) {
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
    public void dealFirmUpdateProgress(SSDeviceFirmDownloadInfo firmDownloadInfo) {
        MyLog.addLog(Tag, "dealFirmUpdateProgress() begin", false);
        MyLog.addLog(Tag, "dealFirmUpdateProgress() begin", false);
    }

    @Override
    public void dealGetNetworkProxyInfoFail(int errorCode) {
        MyLog.addLog(Tag, "dealGetNetworkProxyInfoFail() begin", false);
        MyLog.addLog(Tag, "dealGetNetworkProxyInfoFail() begin", false);

    }

    @Override
    public void dealGetNetworkProxyInfoSuccess(SSDeviceNetworkProxyInfoResult proxyInfoResult) {
        MyLog.addLog(Tag, "dealGetNetworkProxyInfoSuccess() begin", false);
        MyLog.addLog(Tag, "dealGetNetworkProxyInfoSuccess() begin", false);

    }

    @Override
    public void dealSetNetworkProxyInfoFail(int errorCode) {
        MyLog.addLog(Tag, "dealSetNetworkProxyInfoFail() begin", false);
        MyLog.addLog(Tag, "dealSetNetworkProxyInfoFail() begin", false);

    }

    @Override
    public void dealSetNetworkProxyInfoSuccess() {
        MyLog.addLog(Tag, "dealSetNetworkProxyInfoSuccess() begin", false);
        MyLog.addLog(Tag, "dealSetNetworkProxyInfoSuccess() begin", false);

    }

    @Override
    public void dealStartModeSet(int errorCode) {
        MyLog.addLog(Tag, "dealStartModeSet() begin", false);
        MyLog.addLog(Tag, "dealStartModeSet() end", false);
    }

    private class GcmRegistrationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_LOGIN_REGISTRATION_SUCCESS)) {
                dealAfterRegister();
                LocalBroadcastManager.getInstance(MyApplication.getAppContext())
                        .unregisterReceiver(mGcmRegistrationReceiver);

            } else if (intent.getAction().equals(ACTION_LOGIN_REGISTRATION_FAILURE)) {
                EntityManager.deleteAccessToken();
                processingProgress(false);
                m_bWorking = false;
                int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 262145);
                @SuppressWarnings("unchecked")
                ArrayList<String> errorMsg = (ArrayList)intent.getSerializableExtra(EXTRA_ERROR_MSG);
                MyLog.addLog(Tag, "ACTION_LOGIN_REGISTRATION_FAILURE Failure. ErrorCode: " + errorCode, true);
                if(SDKErrorManager.isProxyAuthenticationRequired(errorCode)) {
                    AlertDialogFragment.getInstance(errorCode, errorMsg.get(0), errorMsg.get(1)).show(getFragmentManager(), Tag);
                }
                mError = errorMsg.get(0) + "\n" + errorMsg.get(1);
                initActivity(false);
                LocalBroadcastManager.getInstance(MyApplication.getAppContext())
                        .unregisterReceiver(mGcmRegistrationReceiver);
            }
        }
    }

    private class GcmUnRegistrationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_UNREGISTRATION_SUCCESS)) {
                processingProgress(false);
                Intent intents = new Intent(WizardAddUserActivity.this, StartUpActivity.class);
                intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intents);
                finish();
            } else if (intent.getAction().equals(ACTION_UNREGISTRATION_FAILURE)) {
                processingProgress(false);
                MyLog.addLog(Tag, "gcmRegister.unregister Failure.", true);
                int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 262145);
                @SuppressWarnings("unchecked")
                ArrayList<String> errorMsg = (ArrayList)intent.getSerializableExtra(EXTRA_ERROR_MSG);
                AlertDialogFragment.getInstance(errorCode, errorMsg.get(0), errorMsg.get(1)).show(getFragmentManager(), Tag);
            }
        }
    }

    private void dealAfterRegister() {
        if (m_nSkip == 1) {
            processingProgress(false);
            m_bWorking = false;
            startActivity(new Intent(this, ScanTraceActivity.class));
            finish();
        } else if(m_nSkip == 0) {
            MyLog.addLog(Tag, "gcmRegister() !mSkip begin", false);
            processingProgress(false);
            m_bWorking = false;
            m_nCurrentPos = 6;
            m_bSsCloudSettingFinish = true;
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
            pref.edit().putString("wizard_account",mAccount).apply();
            pref.edit().putString("wizard_password",mPassword).apply();
            MyLog.addLog(Tag, "gcmRegister() !mSkip end", false);

        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(MyDateUtils.Format.ISO8601.getFormat());
        Date startDate = Calendar.getInstance().getTime();
        try {
            startDate = simpleDateFormat.parse(m_AccountInfo.getSSCUsageStartDate());
        } catch (ParseException ignr) {
        }
        EntityManager.saveActivationTrialDate(startDate, Calendar.getInstance().getTime());
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        pref.edit().putBoolean("wizard_set_service_complete",true).apply();
    }

}
