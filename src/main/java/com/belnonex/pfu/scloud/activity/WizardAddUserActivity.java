package com.belnonex.pfu.scloud.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AccountInfo;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.gcm.GcmRegister;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.MyProgressDialog;
import com.belnonex.pfu.scloud.util.OperationHistory;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;
import java.util.ArrayList;

public class WizardAddUserActivity extends WizardBaseActivity
			implements View.OnTouchListener, View.OnClickListener, WizardBaseActivity.OnServiceOperation{
	private String 					Tag = "WizardAddUserActivity";
	private Toolbar					toolbar = null;
	private ImageButton				imgBtnInfo;
	private MyProgressDialog		m_progressDialog;
	private Button					m_button = null;
	private ProgressBar				m_pbBottomBar = null;
	private String					mAccount = "";
	private String					mPassword = "";		
	private boolean					mShowPassword = false;
	private String					mCode = null;
	private String					mPrvPassword = "";
	private String					mNewPassword = "";
	private String					mError = "";
	private boolean					mShowPrvPassword = false;
	private boolean					mShowNewPassword = true;
	private int						m_nSkip = 0;
	private String 					mSerialNumber = null;
	private String					mScannerName = null;
	private String					mScannerMac = null;
	private int						mScannerType = -1;

	/**
	 * Password rule: one or more characters, each an ASCII letter, a digit or one of the listed
	 * symbols.
	 */
	private String m_regularChar = "^[0-9a-zA-Z!@#\\$%\\^\\*\\(\\)\\-\\\\_\\+\\|\\[\\]{}:\\,./\\?]+$";
	/**
	 * Matches any text that contains an @ anywhere.
	 */
	private String m_emailChar = ".*@.*"; 
		
	/**
	 * Upper bound on password length in characters.
	 */
	private int	m_pwLengthMax = 32;

	private int						m_nBeforePos = 0;
    /**
     * Static so other classes can tell whether this wizard is alive. It is set true in onCreate
     * and cleared in onDestroy, so it stays true across screens of this activity.
     */
    public static boolean isWizardAddUserProcessing = false;
    private int						m_sCloudErrorCode = 0;
	private ArrayList<String>		m_arrayMsg = null;
	private boolean					m_bStartReconnect = false; 
	private boolean					m_bSsCloudSettingFinish = false; 
	private boolean					m_bCancelSetting = false;
	private boolean					m_bWorking = false;
	private String					mMFACode = null;
	private BroadcastReceiver 		mGcmRegistrationReceiver;
	private BroadcastReceiver 		mGcmUnRegistrationReceiver;

	private OperationHistory mOperationHistory;
	private String strDistributor = "";
	private boolean m_bMngDeviceLimit = false;
	private AccountInfo m_AccountInfo;
	private int m_nCheckAgreement = 0;
    private boolean bFirstTime = true;
    private boolean bMailDistribution = false;
    private boolean bAgreedGdpr = false;

	public static Intent createIntent(Context context)
	{
		return new Intent(context, WizardAddUserActivity.class);
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	isWizardAddUserProcessing = true;
		MyLog.addLog(Tag, "onCreate() begin", false);
		super.onCreate(savedInstanceState);

		// The mask keeps only the screen-size bits of screenLayout.
		int screenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		// Only extra-large screens may rotate freely
		if (screenLayout != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		setContentView(R.layout.wizard_setting_adduser);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		m_curContext = this;
        toolbar = findViewById(R.id.toolbar);
		// Without a toolbar onCreate stops here, leaving the buttons without listeners.
		if(toolbar==null){
			MyLog.addLog(Tag, "onCreate() toolbar == null", false);
			return;
		}
		setSupportActionBar(this.toolbar);
		CommonUtils.marqueeTitle(this.toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		this.toolbar.setNavigationIcon(R.drawable.ic_menu_back);
		this.toolbar.setTitleTextColor(Color.WHITE);
        this.imgBtnInfo = findViewById(R.id.img_btn_info);
		this.imgBtnInfo.setOnClickListener(this);
		this.imgBtnInfo.setOnTouchListener(this);
		// Zero means the full path: bind the service and take the scanner details from the intent.
		// Nonzero draws the current step at once, further down.
		m_nSkip = getIntent().getIntExtra("skip_account",0);
		
		if (m_nSkip == 0) {
			mOperationHistory = new OperationHistory();
			mOperationHistory.setUp(toolbar, (TextView) findViewById(R.id.txt_support_id));
			setServiceOperation(this);
			doBindService();
			mSerialNumber = getIntent().getStringExtra("scanner_serial");
			mScannerName = getIntent().getStringExtra("scanner_name");
			mScannerMac = getIntent().getStringExtra("scanner_mac");
			mScannerType = getIntent().getIntExtra("scanner_type", -1);
			mShowPassword = true;
			
		} else {
			// Only the skip path lets the screen turn off again.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		m_button = (Button)findViewById(R.id.id_adduser_start);
		m_button.setOnTouchListener(this);
		m_button.setOnClickListener(this);
		
		m_pbBottomBar = (ProgressBar)findViewById(R.id.buttom_progress_bar);
		
		// Reset here; every Back path that finishes the activity sets it to 1.
		m_nFinishMode = 0;
		if (m_nSkip != 0) {
			initActivity(false);
		}
		
		MyLog.addLog(Tag, "onCreate() end", false);
	}
    
    @Override
    protected void onDestroy() {
    	isWizardAddUserProcessing = false;
        LocalBroadcastManager.getInstance(MyApplication.getAppContext())
                .unregisterReceiver(mGcmUnRegistrationReceiver);
        MyLog.addLog(Tag, "onDestroy()", false);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
	public void onBackPressed() {
    	
    	View v = getCurrentFocus();
    	if (v != null) {
			// The keyboard is hidden and focus dropped before the step changes, so it does not
			// stay over the next screen.
			InputMethodManager mInputMethodManager = (InputMethodManager) m_curContext
	                                                     .getSystemService(Context.INPUT_METHOD_SERVICE);
			
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			
			v.clearFocus();
    	}
		
		// Back moves one step down the wizard. 1 goes to 0 (or ends the wizard when skipping), 2
		// to 1, 3 to 2 (or StartUpActivity when skipping), 4 to 3 and 5 to 4. Steps 6 and 7
		// swallow Back. Any other step ends the wizard as cancelled.
		if (m_nCurrentPos == 1) {
			if (m_nSkip == 0) {
				m_nCurrentPos = 0;
				// Going back to step 0 discards any stored distributor so it is chosen again.
				strDistributor = EntityManager.loadDistributor();
				if (strDistributor != null) {
					EntityManager.deleteDistributor();
				}
				initActivity(true);
			} else {
				m_nFinishMode = 1;
				Intent intResult = new Intent(this, WizardMainActivity.class);
				Bundle data = new Bundle();
				// Handed back with RESULT_CANCELED so WizardMainActivity gets restart code 5.
				data.putInt("pfu_scansnap_restart_from", 5);
				intResult.putExtras(data);
				setResult(Activity.RESULT_CANCELED, intResult);
				finish();
			}
		} else if (m_nCurrentPos == 2) {
			m_nCurrentPos = 1;
			initActivity(true);
		} else if (m_nCurrentPos == 3) {
			if (m_nSkip == 0) {
				m_nCurrentPos = 2;
				initActivity(true);
			} else {
				m_nFinishMode = 1;
				Intent intStartUpActivity = StartUpActivity.createIntent(this.getApplicationContext());
				// CLEAR_TOP removes the activities above an existing StartUpActivity instead of
				// stacking a new one on top of them.
				intStartUpActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intStartUpActivity);
				finish();
			}
		} else if (m_nCurrentPos == 13) {
			// Step 13 returns to whichever step opened it and drops the typed credentials. From
			// any other previous step Back does nothing here.
			if (m_nPreviousPos == 3) {
				mError = "";
				mMFACode = "";
				mAccount = "";
				mPassword = "";
                m_nCurrentPos = 3;
				// Setting skip here means a later Back on step 3 leaves for StartUpActivity
				// instead of going to step 2.
				m_nSkip = 1;
				m_bWorking = false;
				initActivity(true);
			} else if (m_nPreviousPos == 5) {
				processingProgress(false);
				mError = "";
				mPassword = "";
				mMFACode = "";
				mAccount = "";
				setProvisionalPassword("");
				setNewPassword("");
				m_nCurrentPos = 5;
				initActivity(false);
			}
		} else if (m_nCurrentPos == 4) {
			mError = "";
			m_nCurrentPos = 3;
			initActivity(true);
		} else if (m_nCurrentPos == 5) {
			mError = "";
			m_nCurrentPos = 4;
			initActivity(true);
		} else if (m_nCurrentPos == 6) {
			// Back is ignored on this step
		} else if (m_nCurrentPos == 14) {
            // Step 14 is an overlay on the previous step. Back only restores the confirm views and
            // hides the web view, without calling initActivity.
            m_nCurrentPos = m_nPreviousPos;

            ScrollView scrollview_wizard_confirm = this.findViewById(R.id.scrollview_wizard_confirm);
            LinearLayout linearlayout_wizard_confirm = this.findViewById(R.id.linearlayout_wizard_confirm);
            Button id_adduser_start = this.findViewById(R.id.id_adduser_start);
            WebView webview_authentication_explain = this.findViewById(R.id.webview_authentication_explain);
            scrollview_wizard_confirm.setVisibility(View.VISIBLE);
            linearlayout_wizard_confirm.setVisibility(View.VISIBLE);
            id_adduser_start.setVisibility(View.VISIBLE);
            webview_authentication_explain.setVisibility(View.INVISIBLE);

        } else if (m_nCurrentPos == 7) {
			// Back is ignored on this step
		} else {
			m_nFinishMode = 1;
			Intent intResult = new Intent(this, WizardMainActivity.class);
			Bundle data = new Bundle();
			data.putInt("pfu_scansnap_restart_from", 5);
			intResult.putExtras(data);
			setResult(Activity.RESULT_CANCELED, intResult);
			finish();
		}

	}
	
    /**
     * The two server calls are chained, so usage is only updated after the policy is accepted.
     * Success registers for push, marks setup complete (full path only) and shows step 6. An
     * update failure shows error step 7.
     */
    private void setAcceptableUsePolicy(){
        SCloudSdkManager.putAcceptableUsePolicy(new SCloudSdkManager.PutAcceptableUsePolicyCallbacks() {
            @Override
            protected void onSuccess() {
                SCloudSdkManager.updateUseScanSnapCloud(new SCloudSdkManager.UpdateUseScanSnapCloudCallback() {
                    @Override
                    protected void onSuccess() {
                        gcmRegister();
                        processingProgress(false);
                        if (m_nSkip == 0) {
                            PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit()
                                    .putBoolean("wizard_set_service_complete", true).apply();
                        }
                        m_nCurrentPos = 6;
                        initActivity(false);
                    }

                    @Override
                    protected void onFailure(SCloudError error, ArrayList<String> arrayList) {
                        m_arrayMsg = arrayList;
                        m_sCloudErrorCode = error.getErrCode();
                        // Keeps the step that failed so the error step has a position to come back
                        // to.
                        m_nBeforePos = m_nCurrentPos;
                        m_nCurrentPos = 7;
                        initActivity(false);
                    }
                });
            }

            @Override
            protected void onFailure(SCloudError error, ArrayList<String> arrayList) {
                AlertDialog.Builder builder = new AlertDialog.Builder(m_curContext);
                builder.setTitle(getResources().getString(R.string.txt_service_policy_refresh_title));
                builder.setMessage(getResources()
                        .getString(R.string.txt_service_policy_refresh_content));
                builder.setNegativeButton(
                        getResources().getString(R.string.button_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The receiver is registered before unregister() starts, so the
                                // result broadcast cannot arrive unheard. Success and failure both
                                // go to the same receiver.
                                mGcmUnRegistrationReceiver = new GcmUnRegistrationReceiver();

                                IntentFilter filterUnregistrationSuccess = new IntentFilter();
                                filterUnregistrationSuccess
                                        .addAction("com.belnonex.pfu.scloud.gcm.unregistrationSuccess");
                                filterUnregistrationSuccess
                                        .addAction("com.belnonex.pfu.scloud.gcm.unregistrationFailure");

                                LocalBroadcastManager.getInstance(
                                        MyApplication.getAppContext()).registerReceiver(
                                        mGcmUnRegistrationReceiver, filterUnregistrationSuccess);

                                processingProgress(true);
                                GcmRegister.unregister();
                            }
                        });
                builder.setPositiveButton(
                        getResources().getString(R.string.btn_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // OK retries the whole chain. There is no retry limit; the user
                                // leaves only through Cancel.
                                setAcceptableUsePolicy();
                            }
                        });
                AlertDialog dialog = builder.create();
                // The dialog cannot be dismissed without choosing retry or cancel, so the wizard
                // never stays on a half-finished step.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }, 0);
    }

}
