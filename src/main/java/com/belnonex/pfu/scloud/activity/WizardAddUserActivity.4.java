package com.belnonex.pfu.scloud.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Switch;
import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AlertDialogFragment;
import com.belnonex.pfu.scloud.CountryInfo;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.ScanTraceActivity;
import com.belnonex.pfu.scloud.gcm.GcmRegister;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.MyProgressDialog;
import com.belnonex.pfu.scloud.util.OperationHistory;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;
import com.belnonex.pfu.scloud.util.SDKErrorManager;
import java.util.ArrayList;
import java.util.Locale;

public class WizardAddUserActivity extends WizardBaseActivity implements View.OnTouchListener, View.OnClickListener, WizardBaseActivity.OnServiceOperation {

    private String		Tag = "WizardAddUserActivity";

    private Button		m_button = null;
    private ImageButton	imgBtnInfo;
    private String		mAccount = "";
    private String		mPassword = "";
    private String		mCode = null;
    private String		mPrvPassword = "";
    private String		mNewPassword = "";
    private int 		m_nBeforePos;
    private MyProgressDialog m_progressDialog = null;
    private ArrayList<String>	m_arrayMsg = null;
    private int			m_sCloudErrorCode = 0;
    private boolean		m_bStartReconnect = false;
    private OperationHistory mOperationHistory;
    private boolean		m_bSsCloudSettingFinish = false;
    private boolean		m_bWorking = false;
    private String		mMFACode = null;
    private int			m_nSkip = 0;
    private int			m_nCheckAgreement = 0;										// bit flags of the agreements already accepted
    private boolean 	bFirstTime = true;
    private boolean 	bAgreedGdpr = false;

    private void adduserRegistration() {

        if (m_bWorking) {
            return;
        } else {
            m_bWorking = true;
        }

        processingProgress(true);
        m_button.setEnabled(false);
        m_button.setBackgroundResource(R.drawable.btn_disabled_selector);

        String strLocale = Locale.getDefault().toString();
        SCloudSdkManager.getCountryInfo(new SCloudSdkManager.GetCountryInfoCallbacks() {
            @Override
            protected void onSuccess(CountryInfo countryInfo) {
                processingProgress(false);

                // this country needs an extra confirmation before the user is added
                if ((countryInfo.getSettingsForCountry() & 0x0001) == 1) {
                    LayoutInflater layoutInflater =  ((Activity)m_curContext).getLayoutInflater();
                    View view = layoutInflater.inflate(R.layout.dialog_canada_add_user_confirm, null);

                    AlertDialog.Builder builder = new AlertDialog.Builder(m_curContext);
                    builder.setView(view);
                    builder.setCancelable(false);
                    final AlertDialog confirmDialog = builder.create();
                    confirmDialog.show();

                    Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            m_button.setEnabled(true);
                            m_button.setBackgroundResource(R.drawable.button_normal_blue);
                            processingProgress(false);
                            m_bWorking = false;
                            confirmDialog.dismiss();
                        }
                    });

                    Button nextButton = (Button) view.findViewById(R.id.nextButton);
                    nextButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            confirmDialog.dismiss();
                            processingProgress(false);
                            m_bWorking = false;

                            if (m_nSkip == 0) {
                                m_nCurrentPos = 4;
                                initActivity(false);
                            } else if (m_nSkip == 2) {
                                processingProgress(true);
                                setAcceptableUsePolicy();
                                SCloudSdkManager.updateUseScanSnapCloud(new SCloudSdkManager.UpdateUseScanSnapCloudCallback() {
                                    @Override
                                    protected void onSuccess() {
                                        processingProgress(false);

                                        m_nCurrentPos = 6;
                                        initActivity(false);
                                    }

                                    @Override
                                    protected void onFailure(SCloudError error, ArrayList<String> lstMessages) {
                                        processingProgress(false);
                                        MyLog.addLog(Tag,"getCountryInfo Failure. ErrorCode: " + String.valueOf(error.getErrCode()), true);

                                        if (SDKErrorManager.isUnAuthorizedError(error.getErrCode())) {
                                            AlertDialogFragment adf = AlertDialogFragment.getInstance(error, lstMessages);
                                            adf.show(getFragmentManager(), Tag);
                                            return;
                                        } else if (SDKErrorManager.isProxyAuthenticationRequired(error.getErrCode())){
                                            AlertDialogFragment adf = AlertDialogFragment.getInstance(error, lstMessages);
                                            adf.show(getFragmentManager(), Tag);
                                        }

                                        m_arrayMsg = lstMessages;
                                        m_sCloudErrorCode = error.getErrCode();

                                        m_nBeforePos = m_nCurrentPos;
                                        m_nCurrentPos = 7;
                                        initActivity(false);
                                    }
                                });
                            }
                        }
                    });
                } else {

                    m_bWorking = false;

                    if (m_nSkip == 0) {
                        m_nCurrentPos = 4;
                    } else if (m_nSkip == 2) {
                        processingProgress(true);
                        setAcceptableUsePolicy();
                        SCloudSdkManager.updateUseScanSnapCloud(new SCloudSdkManager.UpdateUseScanSnapCloudCallback() {
                            @Override
                            protected void onSuccess() {
                                m_nCurrentPos = 6;
                            }

                            @Override
                            protected void onFailure(SCloudError error, ArrayList<String> lstMessages) {
                                processingProgress(false);
                                MyLog.addLog(Tag, "getCountryInfo Failure. ErrorCode: " + String.valueOf(error.getErrCode()), true);

                                if (SDKErrorManager.isUnAuthorizedError(error.getErrCode())) {
                                    AlertDialogFragment adf = AlertDialogFragment.getInstance(error, lstMessages);
                                    adf.show(getFragmentManager(), Tag);
                                    return;
                                } else if (SDKErrorManager.isProxyAuthenticationRequired(error.getErrCode())) {
                                    AlertDialogFragment adf = AlertDialogFragment.getInstance(error, lstMessages);
                                    adf.show(getFragmentManager(), Tag);
                                }

                                m_arrayMsg = lstMessages;
                                m_sCloudErrorCode = error.getErrCode();

                                m_nBeforePos = m_nCurrentPos;
                                m_nCurrentPos = 7;
                            }
                        });

                    }

                    initActivity(false);
                }
            }

            @Override
            protected void onFailure(SCloudError error, ArrayList<String> lstMessages) {
                m_bWorking = false;
                processingProgress(false);
                MyLog.addLog(Tag,"getCountryInfo Failure. ErrorCode: " + String.valueOf(error.getErrCode()), true);

                if (SDKErrorManager.isUnAuthorizedError(error.getErrCode())) {
                    AlertDialogFragment adf = AlertDialogFragment.getInstance(error, lstMessages);
                    adf.show(getFragmentManager(), Tag);
                    return;
                } else if (SDKErrorManager.isProxyAuthenticationRequired(error.getErrCode())){
                    AlertDialogFragment adf = AlertDialogFragment.getInstance(error, lstMessages);
                    adf.show(getFragmentManager(), Tag);
                }

                m_arrayMsg = lstMessages;
                m_sCloudErrorCode = error.getErrCode();

                m_nBeforePos = m_nCurrentPos;
                m_nCurrentPos = 7;

                initActivity(false);
            }
        }, strLocale);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        if(event.getPointerCount() != 1) {
            return true;
        }

        if(R.id.img_btn_info == view.getId()){
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    imgBtnInfo.setBackgroundResource(com.belnonex.pfu.camerascanner.R.color.transparent);
                    break;
                case MotionEvent.ACTION_DOWN:
                    imgBtnInfo.setBackgroundResource(R.color.image_button_info_down);
                    break;
            }
        }else{
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    m_button.setBackgroundResource(R.drawable.button_normal_light_blue);
                    break;
                case MotionEvent.ACTION_DOWN:
                    m_button.setBackgroundResource(R.drawable.button_clicked_light_blue);
                    break;
            }
        }

        return false;
    }

    @Override
    protected void onResume() {
        MyLog.addLog(Tag, "onResume() begin", false);
        super.onResume();
        if(m_nSkip == 0) {
            mOperationHistory.show();
            m_nFinishMode = 0;
            m_bUserDisconnect = false;
            initActivity(true);
        }
        MyLog.addLog(Tag, "onResume() end", false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        processingProgress(false);

        if((m_nFinishMode == 0 || m_nFinishMode == 2) && !m_bSsCloudSettingFinish && !m_bStartReconnect) {
            m_nFinishMode = 2;

        }
    }

    public void gcmRegister(){

        if (GcmRegister.checkPlayServices(this)) {
            GcmRegister.register();
        }

        if(m_nSkip == 1) {
            processingProgress(false);
            m_bWorking = false;
            startActivity(new Intent(this, ScanTraceActivity.class));
            finish();
        }
        else if(m_nSkip == 0) {
            MyLog.addLog(Tag, "gcmRegister() !mSkip begin", false);
            processingProgress(false);
            m_bWorking = false;
            m_nCurrentPos = 6;
            m_bSsCloudSettingFinish = true;
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
            shared.edit().putString("wizard_account", mAccount).apply();
            shared.edit().putString("wizard_password", mPassword).apply();
            MyLog.addLog(Tag, "gcmRegister() !mSkip end", false);
        }

    }

    public String getAccount(){
        return mAccount;
    }

    public void setAccount(String aAccount){
        mAccount = aAccount;
    }

    public String getPassword(){
        return mPassword;
    }

    public void setPassword(String aPassword){
        mPassword = aPassword;
    }

    public String getMFACode() { return mMFACode; }

    public void setMFACode(String mfacode) { mMFACode = mfacode; }

    public String getCode(){
        return mCode;
    }
    
    public void setCode(String aCode){
        mCode = aCode;
    }

    public String getProvisionalPassword(){
        return mPrvPassword;
    }

    public void setProvisionalPassword(String aProvisionalPassword){
        mPrvPassword = aProvisionalPassword;
    }

    public String getNewPassword(){
        return mNewPassword;
    }

    public void setNewPassword(String aNewPassword){
        mNewPassword = aNewPassword;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode)
        {
            case RESULT_OK:
                m_bStartReconnect = false;
                Bundle extra = data.getExtras();
                boolean bShowSuccessResult = extra.getBoolean("show_success_result", false);

                if(requestCode == 1008 ) {
                    if ((m_nCheckAgreement & 0x01) == 0 && bShowSuccessResult) {
                        m_nCheckAgreement += 0x01;
                        initActivity(true);
                        return;
                    }
                }
                if(requestCode == 1017 ) {
                    if ((m_nCheckAgreement & 0x02) == 0 && bShowSuccessResult) {
                        m_nCheckAgreement += 0x02;
                        initActivity(true);
                        return;
                    }
                }
                if(requestCode == 1018 ) {
                    if ((m_nCheckAgreement & 0x04) == 0 && bShowSuccessResult) {
                        m_nCheckAgreement += 0x04;
                        initActivity(true);
                        return;
                    }
                }
                if(requestCode == 1020 ) {
                    if (bShowSuccessResult) {
                        if ((m_nCheckAgreement & 0x08) == 0) {
                            m_nCheckAgreement += 0x08;
                        }
                        bFirstTime = false;
                        Bundle extras = data.getExtras();
                        boolean extra_gdpr = extras.getBoolean("agreed_gdpr", false);
                        if (extra_gdpr) {
                            bAgreedGdpr = true;
                        }

                        initActivity(true);
                        return;
                    }
                }
                if(requestCode == 1019 ) {
                    if (bShowSuccessResult) {
                        if ((m_nCheckAgreement & 0x08) == 0) {
                            m_nCheckAgreement += 0x08;
                        }
                        bFirstTime = false;
                        Bundle extras = data.getExtras();
                        boolean extra_gdpr = extras.getBoolean("agreed_gdpr", false);
                        if (extra_gdpr) {
                            bAgreedGdpr = true;
                        }
                        if (bAgreedGdpr) {
                            processingProgress(true);

                            SCloudSdkManager.updateMailDistribution(new SCloudSdkManager.UpdateMailDistributionCallback() {
                                @Override
                                protected void onSuccess() {
                                    Switch mail_distribution = (Switch) findViewById(R.id.id_swc_mail_distribution);
                                    mail_distribution.setChecked(true);
                                    processingProgress(false);
                                    initActivity(true);
                                }

                                @Override
                                protected void onFailure(SCloudError error, ArrayList<String> arrayMsg) {
                                    Switch mail_distribution = (Switch) findViewById(R.id.id_swc_mail_distribution);
                                    mail_distribution.setChecked(false);
                                    processingProgress(false);
                                    initActivity(true);
                                }
                            }, true);
                        } else {
                            Switch mail_distribution = (Switch) findViewById(R.id.id_swc_mail_distribution);
                            mail_distribution.setChecked(false);
                            processingProgress(false);
                            initActivity(true);
                        }
                        return;
                    } else {
                        Switch mail_distribution = (Switch) findViewById(R.id.id_swc_mail_distribution);
                        mail_distribution.setChecked(false);
                        processingProgress(false);
                        initActivity(true);
                    }
                }
                break;
            case RESULT_CANCELED:
                Intent intent = new Intent(this, WizardMainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("pfu_scansnap_restart_from", 3);
                intent.putExtras(bundle);
                setResult(RESULT_CANCELED, intent);
                m_nFinishMode = 1;
                finish();
                MyLog.addLog(Tag, "onClick() end", false);
                break;
        }
    }

    private void processingProgress(boolean bShow) {
    	if (bShow) {
    		if(m_progressDialog != null) {
    			m_progressDialog.dismiss();
    			m_progressDialog = null;
    		}
            m_progressDialog = MyProgressDialog.show(this, getResources().getString(R.string.progress_msg));
    	} else {
    		if(m_progressDialog != null) {
    			m_progressDialog.dismiss();
    			m_progressDialog = null;
    		}
    	}
    }
}
