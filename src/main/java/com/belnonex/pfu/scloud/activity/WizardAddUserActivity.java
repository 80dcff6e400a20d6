package com.belnonex.pfu.scloud.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.belnonex.pfu.mobile.device.SSDeviceFirmDownloadInfo;
import com.belnonex.pfu.mobile.device.SSDeviceInfo;
import com.belnonex.pfu.mobile.device.SSDeviceInfoUnoccupied;
import com.belnonex.pfu.mobile.device.SSDeviceNetworkDetailsResult;
import com.belnonex.pfu.mobile.device.SSDeviceNetworkProxyInfoResult;
import com.belnonex.pfu.mobile.device.SSDeviceSSCloudAccessTokenResult;
import com.belnonex.pfu.mobile.device.SSDeviceWifiConnectedNetworkInfo;
import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AccessTokenInfo;
import com.belnonex.pfu.scloud.AccountInfo;
import com.belnonex.pfu.scloud.AlertDialogFragment;
import com.belnonex.pfu.scloud.CountryInfo;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.ScanTraceActivity;
import com.belnonex.pfu.scloud.SubscriptionInfo;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.gcm.GcmRegister;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.MobileSdkManager;
import com.belnonex.pfu.scloud.util.MyDateUtils;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.MyProgressDialog;
import com.belnonex.pfu.scloud.util.OperationHistory;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;
import com.belnonex.pfu.scloud.util.SDKErrorManager;
import com.belnonex.pfu.scloud.util.WebViewActivity;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** ウィザード:ユーザ登録のアクティビティ */
/**
 * Drives the account setup wizard through m_nCurrentPos. Screens handled here are 0 to 2 (intro
 * and start), 3 (account entry), 4 (provisional password or code entry), 5 (password change), 6
 * (done), 7 (error) and 13 (MFA code). m_nSkip selects the mode: 0 creates an account, 1 logs in,
 * 2 registers later.
 *
 * ユーザ登録、スキャナ登録、SSCloud登録、プロファイル登録ウィザード.
 */
public class WizardAddUserActivity extends WizardBaseActivity
			implements View.OnTouchListener, View.OnClickListener, WizardBaseActivity.OnServiceOperation{
	private String Tag = "WizardAddUserActivity"; // デバッグ用TAG
	private Toolbar					toolbar = null;
	private ImageButton				imgBtnInfo;
	/**
	 * Holds at most one dialog. processingProgress dismisses and clears any existing instance
	 * before showing a new one and nulls it after hiding, so a second show without a hide replaces
	 * the first dialog instead of stacking another.
	 */
	private MyProgressDialog		m_progressDialog;
	// アカウント作成/パスワード変更に使用するボタン
	private Button					m_button = null;
	// プログレスバー
	private ProgressBar				m_pbBottomBar = null;
	/**
	 * Filled from the step 3 and step 4 fields on every edit and read back through getAccount when
	 * a step is rebuilt or a request is sent. The reset paths after MFA errors and the
	 * forgotten-code prompt empty it together with mPassword and mMFACode.
	 */
	private String mAccount = ""; // 登録ユーザ
	private String mPassword = ""; // 登録ユーザパスワード
	// パスワード表示フラグ
	private boolean					mShowPassword = false;
	/**
	 * Verification code from the step 4 field in create mode. It is null until that field is first
	 * edited, and it is updated on each edit even when shorter than the four characters the button
	 * needs; addAccount receives it through getCode.
	 */
	private String					mCode = null;
	/**
	 * Provisional and new passwords for step 5 start as empty strings because step 5 calls isEmpty
	 * on them while rebuilding. The step 5 watchers write them only when the pair passes the
	 * checks, and a successful provisional-password request clears both.
	 */
	private String					mPrvPassword = "";
	private String					mNewPassword = "";
	// エラー文字列
	private String mError = ""; // エラーメッセージ
	/**
	 * Visibility toggles for the two step 5 fields: the old password starts hidden and the new one
	 * starts visible. The checkbox listeners update them, so a rebuild of step 5 restores the last
	 * choice.
	 */
	private boolean					mShowPrvPassword = false;
	private boolean					mShowNewPassword = true;
	// 動作モード(0: アカウント新規登録, 1: ログイン, 2: 規約同意)
	private int m_nSkip = 0; // スキップ状態
	/**
	 * Scanner details arrive as extras only in create mode and stay null, or -1 for the type, in
	 * the other modes. The type is passed to the troubleshooting pages and to ScanTraceActivity.
	 */
	private String 					mSerialNumber = null;
	private String					mScannerName = null;
	private String					mScannerMac = null;
	private int mScannerType = -1; // スキャナタイプ

	// メールアドレスとパスワードのバリデーション
	// パスワードの入力制限(日本語を除いた英数字記号)
	private String m_regularChar = "^[0-9a-zA-Z!@#\\$%\\^\\*\\(\\)\\-\\\\_\\+\\|\\[\\]{}:\\,./\\?]+$";
	/**
	 * Matches any text that contains an @ anywhere.
	 *
	 * Only requires an "@" somewhere, so "a@" and even "@" pass. The separate length > 0 checks
	 * below are always paired with it.
	 */
	private String m_emailChar = ".*@.*"; 

	/**
	 * Upper bound on password length in characters.
	 *
	 * The upper bound is enforced by LengthFilter, which stops input past 32 characters. The lower
	 * bound of 8 is checked in the enable tests, giving 8 to 32 characters for new passwords.
	 */
	private int	m_pwLengthMax = 32;

	/**
	 * Written each time a failure routes to step 7; the step 7 button reads it to choose where a
	 * retry goes, so it must be set before m_nCurrentPos becomes 7.
	 */
	private int m_nBeforePos; // エラー画面に遷移する前の画面
    /**
     * Static so other classes can read it; true from the start of onCreate until onDestroy of an
     * instance.
     */
    public static boolean isWizardAddUserProcessing = false;
    /**
     * The password of the account just registered, for the password check after the wizard. It is
     * kept in memory only, never in the preferences.
     */
    public static String wizardPassword = null;
    /**
     * Server error code behind the last move to step 7. The step 7 retry in create mode compares
     * it with 66566 and 66576 to send the user back to step 3 instead of step 4; device-side
     * failures store 0, which matches neither.
     */
    private int						m_sCloudErrorCode = 0;
	/**
	 * Error lines shown on the failure step. At least two entries are read from it.
	 *
	 * Holds the msgs list from the failing callback for the error screen; the reference is stored,
	 * not a copy.
	 */
	private ArrayList<String> m_arrayMsg = null; // サーバからのエラーメッセージ
	/**
	 * Cleared on every confirmed page result; onPause moves m_nFinishMode to 2 only while this is
	 * false.
	 */
	private boolean					m_bStartReconnect = false; 
	/**
	 * Set once setup completes or a device-side step fails; while true, onPause leaves
	 * m_nFinishMode unchanged.
	 */
	private boolean					m_bSsCloudSettingFinish = false; 
	/**
	 * Set by the device-side failure callbacks. Step 7 then labels its button as close, and a
	 * retry from step 4 finishes the wizard with RESULT_CANCELED instead of returning to a form.
	 */
	private boolean					m_bCancelSetting = false;
	/**
	 * Busy flag for request chains: steps 3 and 13 ignore taps while it is set and
	 * adduserRegistration refuses to start. The callbacks of those chains clear it, and callers
	 * that hand over to adduserRegistration clear it just before the call.
	 */
	private boolean					m_bWorking = false;
	/**
	 * Null until the MFA field holds six or more characters. requestAccessToken receives whatever
	 * it holds, which is null on a first login attempt from step 3 and an empty string after a
	 * reset.
	 */
	private String					mMFACode = null;
	/**
	 * Each receiver is created just before it is registered with LocalBroadcastManager. The
	 * registration receiver unregisters itself after one result, and onDestroy unregisters both
	 * again.
	 */
	private BroadcastReceiver 		mGcmRegistrationReceiver;
	private BroadcastReceiver 		mGcmUnRegistrationReceiver;

	// 操作履歴
	private OperationHistory mOperationHistory;
	/**
	 * Distributor code that picks the agreement and policy URLs when the region is neither JP nor
	 * EU. Step 1 loads it from EntityManager, asks getCountryInfo, or on failure derives it from
	 * the device locale; only the value from getCountryInfo is saved. It starts empty, which sends
	 * those links to their last branch.
	 */
	private String strDistributor = ""; // 販売元
	// 端末管理リンクを表示するかどうか
	private boolean m_bMngDeviceLimit = false; // 停止管理デバイス数上限到達エラー発生フラグ
	/**
	 * Account returned by getAccount just before push registration. dealAfterRegister reads its
	 * usage start date, so it is assigned before GcmRegister.register or dealAfterRegister can
	 * run.
	 */
	private AccountInfo m_AccountInfo;
	/**
	 * Bit 1 marks the account terms (request 1008), bit 2 the cloud service terms (1017), bit 4
	 * the privacy page from step 2 (1018) and bit 8 the mail privacy page (1019 or 1020). Bits are
	 * only ever added, so moving back and forth between steps keeps them.
	 */
	private int			m_nCheckAgreement = 0;										// bit flags of the agreements already accepted
    /**
     * Stays true until a confirmed 1019 or 1020 result; while true, step 6 hides the mail switch
     * for an account whose server setting is already on.
     */
    private boolean bFirstTime = true;
    /**
     * Mirrors the mail switch. In create mode with a US locale it is preset to true when step 3
     * opens and later sent by step 6 for locales ending in US; on other step 6 paths it is
     * refreshed from getAccount.
     */
    private boolean bMailDistribution = false; // メール配信許諾確認画面表示フラグ
    /**
     * Until this is set, the mail switch never calls the server. Turning it on leads to the terms
     * page instead.
     *
     * Decides whether the privacy page is opened with show_agree true.
     */
    private boolean bAgreedGdpr = false; // メール配信許諾同意状態(GDPR)

    /**
     * Action names for the push registration result. The login paths build their IntentFilter from
     * the same text written out as literals, so a change here must be made there as well.
     */
    private static final String ACTION_LOGIN_REGISTRATION_SUCCESS = "com.belnonex.pfu.scloud.gcm.loginRegistrationSuccess";

    private static final String ACTION_LOGIN_REGISTRATION_FAILURE = "com.belnonex.pfu.scloud.gcm.loginRegistrationFailure";

    /**
     * Unregistration result actions; the cancel button of the policy retry dialog registers a
     * filter with the same text written out as literals.
     */
    private static final String ACTION_UNREGISTRATION_SUCCESS = "com.belnonex.pfu.scloud.gcm.unregistrationSuccess";

    private static final String ACTION_UNREGISTRATION_FAILURE = "com.belnonex.pfu.scloud.gcm.unregistrationFailure";

    /**
     * Extras carried by the failure broadcasts. Both receivers read entries 0 and 1 of the message
     * list, so a sender must put at least two strings in it.
     */
    private static final String EXTRA_ERROR_MSG = "com.belnonex.pfu.scloud.gcm.errorMsg";

    private static final String EXTRA_ERROR_CODE = "com.belnonex.pfu.scloud.gcm.errorCode";

	/**
	 * Builds an intent with no extras, so a wizard started this way runs in create mode
	 * (skip_account defaults to 0) and has no scanner details.
	 */
	public static Intent createIntent(Context context)
	{
		return new Intent(context, WizardAddUserActivity.class);
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	// Set before the base onCreate so the flag is already true while the base class sets up.
    	isWizardAddUserProcessing = true;
		MyLog.addLog(Tag, "onCreate() begin", false);
		super.onCreate(savedInstanceState);

		// Masking keeps only the size bits, so the value can be compared with a single size
		// constant such as XLARGE.
		int screenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		// Only extra-large screens may rotate freely
		if (screenLayout != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			// Phones and normal tablets are locked to portrait; only extra-large layouts follow
			// the sensor.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		setContentView(R.layout.wizard_setting_adduser);
		// Keeps the keyboard closed when the window first appears, even though later steps request
		// focus on a text field.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Context kept in the base class; dialogs and intents built inside asynchronous callbacks
		// use it instead of this.
		m_curContext = this;
        toolbar = findViewById(R.id.toolbar);
		// Returning here skips everything below, including the mode read, the button listeners and
		// the first draw.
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
		// Mode comes from the launching intent; a missing extra means create mode.
		m_nSkip = getIntent().getIntExtra("skip_account",0);
		
		// Only create mode creates mOperationHistory, binds the scanner service and reads the
		// scanner extras. Every history call in initActivity and onResume is reached only with
		// m_nSkip 0, so the other modes never touch the null history.
		if (m_nSkip == 0) {
			mOperationHistory = new OperationHistory();
			mOperationHistory.setUp(toolbar, (TextView) findViewById(R.id.txt_support_id));
			// Registers this activity as the OnServiceOperation target; the deal callbacks near
			// the end of the class are the methods it receives.
			setServiceOperation(this);
			doBindService();
			mSerialNumber = getIntent().getStringExtra("scanner_serial");
			mScannerName = getIntent().getStringExtra("scanner_name");
			mScannerMac = getIntent().getStringExtra("scanner_mac");
			mScannerType = getIntent().getIntExtra("scanner_type", -1);
			// Create mode opens step 3 with the password visible.
			mShowPassword = true;
			
		} else {
			// Outside create mode the window no longer keeps the screen on.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		m_button = (Button)findViewById(R.id.id_adduser_start);
		m_button.setOnTouchListener(this);
		m_button.setOnClickListener(this);
		
		m_pbBottomBar = (ProgressBar)findViewById(R.id.buttom_progress_bar);
		
		// 0 means no deliberate exit has been marked yet. Paths that leave or open another page
		// set 1, and onPause turns 0 into 2 under its conditions.
		m_nFinishMode = 0;
		// Create mode draws in onResume, which rebuilds the current step every time the activity
		// returns to the front; the other modes draw once here.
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
        LocalBroadcastManager.getInstance(MyApplication.getAppContext())
                .unregisterReceiver(mGcmRegistrationReceiver);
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
    	
    	// Hides the keyboard and drops focus first, so the step shown next does not open with the
    	// keyboard up or a stale focused field.
    	View v = getCurrentFocus();
    	if (v != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) m_curContext
	                                                     .getSystemService(Context.INPUT_METHOD_SERVICE);
			
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			
			v.clearFocus();
    	}
		
		// Back moves to a fixed earlier step chosen by step and mode and redraws it; nothing is
		// popped from a back stack.
		if (m_nCurrentPos == 1) {
			// In create mode, going back from step 1 to step 0 deletes the saved distributor, so
			// step 1 looks it up again on its next visit.
			if (m_nSkip == 0) {
				m_nCurrentPos = 0;
				strDistributor = EntityManager.loadDistributor();
				if (strDistributor != null) {
					EntityManager.deleteDistributor();
				}
				initActivity(true);
			} else {
				// In the other modes step 1 is the first screen, so back leaves with
				// RESULT_CANCELED and restart code 5 for WizardMainActivity.
				m_nFinishMode = 1;
				Intent intResult = new Intent(this, WizardMainActivity.class);
				Bundle data = new Bundle();
				data.putInt("pfu_scansnap_restart_from", 5);
				intResult.putExtras(data);
				setResult(Activity.RESULT_CANCELED, intResult);
				finish();
			}
		} else if (m_nCurrentPos == 2) {
			m_nCurrentPos = 1;
			initActivity(true);
		} else if (m_nCurrentPos == 3) {
			// Create mode returns to step 2; login and later modes leave for StartUpActivity with
			// FLAG_ACTIVITY_CLEAR_TOP.
			if (m_nSkip == 0) {
				m_nCurrentPos = 2;
				initActivity(true);
			} else {
				m_nFinishMode = 1;
				Intent intStartUpActivity = StartUpActivity.createIntent(this.getApplicationContext());
				intStartUpActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intStartUpActivity);
				finish();
			}
		} else if (m_nCurrentPos == 13) {
			// Back from the MFA screen after a login attempt discards account, password and code
			// and shows an empty login form in mode 1.
			if (m_nPreviousPos == 3) {
				mError = "";
				mMFACode = "";
				mAccount = "";
				mPassword = "";
                m_nCurrentPos = 3;
				m_nSkip = 1;
				m_bWorking = false;
				initActivity(true);
			} else if (m_nPreviousPos == 5) {
				// Back from the MFA screen after a password change clears both passwords, the
				// account and the code, and redraws step 5 empty.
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
			// Back from step 4 drops any shown error and redraws step 3 from the saved account and
			// password.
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
            // initActivity has no branch for 14; back only restores the previous step number and
            // swaps the explanation web view out for the normal content without rebuilding it.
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
			// Step 0 and any step not matched above leave with RESULT_CANCELED and restart code 5.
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
     * Sends the acceptable use policy, then marks the account as using the cloud service; only
     * when both succeed does it start push registration and show step 6. If the second call fails
     * the wizard shows step 7 with its messages. If the first fails, a non-cancelable dialog
     * offers OK, which calls this method again, or cancel, which starts unregistration and waits
     * for GcmUnRegistrationReceiver to return to StartUpActivity.
     */
    private void setAcceptableUsePolicy(){
        SCloudSdkManager.putAcceptableUsePolicy(new SCloudSdkManager.PutAcceptableUsePolicyCallbacks() {
            @Override
            protected void onSuccess() {
                SCloudSdkManager.updateUseScanSnapCloud(new SCloudSdkManager.UpdateUseScanSnapCloudCallback() {
                    @Override
                    protected void onSuccess() {
                        // gcmRegister runs before the step changes; in mode 1 it opens
                        // ScanTraceActivity and finishes, and in mode 0 it stores the account and
                        // sets step 6 itself.
                        gcmRegister();
                        processingProgress(false);
                        if (m_nSkip == 0) {
                            // Only create mode writes the setup-complete flag on this path.
                            PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit()
                                    .putBoolean("wizard_set_service_complete", true).apply();
                        }
                        m_nCurrentPos = 6;
                        initActivity(false);
                    }

                    @Override
                    protected void onFailure(SCloudError error, ArrayList<String> arrayList) {
                        // The list reference is kept for step 7, which reads its first two
                        // entries.
                        m_arrayMsg = arrayList;
                        m_sCloudErrorCode = error.getErrCode();
                        m_nBeforePos = m_nCurrentPos;
                        m_nCurrentPos = 7;
                        initActivity(false);
                    }
                });
            }

            @Override
            protected void onFailure(SCloudError error, ArrayList<String> arrayList) {
                // The policy call failed: OK retries the whole chain from the policy call, cancel
                // gives up and starts unregistration.
                AlertDialog.Builder builder = new AlertDialog.Builder(m_curContext);
                builder.setTitle(getResources().getString(R.string.txt_service_policy_refresh_title));
                builder.setMessage(getResources()
                        .getString(R.string.txt_service_policy_refresh_content));
                builder.setNegativeButton(
                        getResources().getString(R.string.button_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The receiver is created and registered only when cancel is
                                // chosen, before unregister runs, so the result broadcast has a
                                // listener.
                                mGcmUnRegistrationReceiver = new GcmUnRegistrationReceiver();

                                IntentFilter filterUnregistrationSuccess = new IntentFilter();
                                filterUnregistrationSuccess
                                        .addAction("com.belnonex.pfu.scloud.gcm.unregistrationSuccess");
                                filterUnregistrationSuccess
                                        .addAction("com.belnonex.pfu.scloud.gcm.unregistrationFailure");

                                LocalBroadcastManager.getInstance(
                                        MyApplication.getAppContext()).registerReceiver(
                                        mGcmUnRegistrationReceiver, filterUnregistrationSuccess);

                                // The progress dialog stays up until GcmUnRegistrationReceiver
                                // hides it on success or failure.
                                processingProgress(true);
                                GcmRegister.unregister();
                            }
                        });
                builder.setPositiveButton(
                        getResources().getString(R.string.btn_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                setAcceptableUsePolicy();
                            }
                        });
                AlertDialog dialog = builder.create();
                // Neither back nor an outside tap closes the dialog, so one of its two buttons
                // must be chosen.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }, 0);
    }

    /**
     * Rebuilds the screen for m_nCurrentPos and m_nSkip. Most steps clear the content area,
     * inflate their layout, set the toolbar title, button label and enabled state, the progress
     * value and listeners, then restore typed values from the fields of this activity. clearViews
     * only matters on step 0, since the other drawn steps clear the area themselves and step 13
     * only refreshes its error text. It ends by hiding the progress dialog on every step except 1.
     */
    private void initActivity(boolean clearViews) {
        LayoutInflater inflater = getLayoutInflater();

        RelativeLayout contents;
        RelativeLayout.LayoutParams rlps;

        imgBtnInfo.setVisibility(View.VISIBLE);

        // Step 0 belongs to create mode: mode 2 redirects to step 1 and any other nonzero mode to
        // step 3, hiding the bottom progress bar and its line, and each redirect redraws through a
        // recursive call.
        if (m_nCurrentPos == 0) {
            int cancel = m_nSkip;
            if (cancel != 0) {
                if (cancel == 2) {
                    ProgressBar pb = (ProgressBar) findViewById(R.id.buttom_progress_bar);
                    pb.setVisibility(View.GONE);
                    TextView text = (TextView) findViewById(R.id.adduser_line);
                    text.setVisibility(View.GONE);
                    m_nCurrentPos = 1;
                    initActivity(false);
                    return;
                } else {
                    ProgressBar pb = (ProgressBar) findViewById(R.id.buttom_progress_bar);
                    pb.setVisibility(View.GONE);
                    TextView text = (TextView) findViewById(R.id.adduser_line);
                    text.setVisibility(View.GONE);
                    m_nCurrentPos = 3;
                    initActivity(false);
                    return;
                }
            }
            // History codes recorded in create mode are 70, 71, 72, 71, 74, 75, 76 and 77 for
            // steps 0 to 7, so 71 stands for both step 1 and step 3.
            mOperationHistory.add("70");
            // 新規登録のタイトルを設定
            toolbar.setTitle(getResources().getString(R.string.txt_cloud_setting_regist_account_step1_title));
            contents = (RelativeLayout) findViewById(R.id.id_sel_service_layoutmain);
            rlps = (RelativeLayout.LayoutParams) contents.getLayoutParams();
            rlps.addRule(RelativeLayout.BELOW, R.id.toolbar);
            rlps.addRule(RelativeLayout.ABOVE, R.id.id_adduser_start);
            View addUserLayout = inflater.inflate(R.layout.wizard_adduser_step1, contents, false);
            // Without clearViews the step 0 layout is added after whatever the content area
            // already holds; onResume passes true, so repeated resumes do not pile up copies.
            if (clearViews) {
                contents.removeAllViews();
            }
            contents.addView(addUserLayout);
            // ボタンの表示
            m_button.setVisibility(View.VISIBLE);
            m_button.setBackgroundResource(R.drawable.button_normal_blue);
            m_button.setEnabled(true);
            m_button.setText(getResources().getString(R.string.btn_cloud_setting_regist_account_step1));
            // プログレスバーの進捗
            m_pbBottomBar.setProgress(50);
        } else if (m_nCurrentPos == 1) {
            // 規約同意(ScanSnapCloudアカウントの規約)
            if (m_nSkip == 0) {
                // アプリアクセス情報を保存する
                mOperationHistory.add("71");
            }

            toolbar.setNavigationIcon(R.drawable.ic_menu_back);
            toolbar.setTitle(getResources().getString(R.string.txt_title_terms_id));
            // アカウント共通の文字を設定
            m_button.setVisibility(View.VISIBLE);
            m_button.setText(getResources().getString(R.string.btn_eula_agree_id));
            // The agree button starts disabled and is enabled below only when the agreement bits
            // required by the mode are set.
            m_button.setEnabled(false);
            m_button.setBackgroundResource(R.drawable.btn_disabled_selector);
            // ボタンに動作をセット
            m_button.setOnTouchListener(this);
            m_button.setOnClickListener(this);
            // Bottom bar values rise with the steps: 50, 60, 70, 80 and 90 for steps 0 to 4, then
            // 100 on steps 6 and 7; step 5 and step 13 leave the previous value.
            m_pbBottomBar.setProgress(60);
            contents = (RelativeLayout) findViewById(R.id.id_sel_service_layoutmain);
            rlps = (RelativeLayout.LayoutParams) contents.getLayoutParams();
            contents.removeAllViews();
            rlps.addRule(RelativeLayout.BELOW, R.id.toolbar);
            rlps.addRule(RelativeLayout.ABOVE, R.id.id_adduser_start);
            View adduserStep2Layout = inflater.inflate(R.layout.wizard_adduser_step2, contents, false);
            contents.addView(adduserStep2Layout);
            TextView bottomText = (TextView) adduserStep2Layout.findViewById(R.id.txt_button_guide);
            bottomText.setText(getResources().getString(R.string.txt_cloud_setting_confirm_account_step2_msg_id));

            Button agreementAccount = (Button) adduserStep2Layout.findViewById(R.id.id_underline_scansnap_account_agreement);
            Button agreementCloudSvc = (Button) adduserStep2Layout.findViewById(R.id.id_underline_scansnap_cloud_service_agreement);
            agreementAccount.setOnClickListener(this);
            agreementCloudSvc.setOnClickListener(this);
            // Distributor取得(未保存の場合はCountryInfoから取得する)
            strDistributor = EntityManager.loadDistributor();
            // The distributor is fetched only if none was saved. The screen is already built, so
            // the lookup runs behind the progress dialog and its callback hides it; this is why
            // initActivity does not hide the dialog for step 1.
            if (strDistributor == null) {
                processingProgress(true);
                String strLocale = Locale.getDefault().toString();
                SCloudSdkManager.getCountryInfo(new SCloudSdkManager.GetCountryInfoCallbacks() {
                    @Override
                    protected void onSuccess(CountryInfo info) {
                        strDistributor = info.getDistributor();
                        EntityManager.saveDistributor(strDistributor);
                        processingProgress(false);
                    }

                    @Override
                    protected void onFailure(SCloudError error, ArrayList<String> arrayMsg) {
                        MyLog.addLog(Tag, "getCountryInfo Failure. ErrorCode: " + String.valueOf(error.getErrCode()), true);
                        // Authorization and proxy failures also show a dialog, but in every
                        // failure case the distributor falls back to a value derived from the
                        // locale and is not saved.
                        if (SDKErrorManager.isUnAuthorizedError(error.getErrCode())) {
                            AlertDialogFragment.getInstance(error, arrayMsg).show(getFragmentManager(), Tag);
                        } else if (SDKErrorManager.isProxyAuthenticationRequired(error.getErrCode())) {
                            AlertDialogFragment.getInstance(error, arrayMsg).show(getFragmentManager(), Tag);
                        }
                        // 通信失敗の場合はロケールからDistributorを決める
                        String strLocale = Locale.getDefault().toString();
                        String region = CommonUtils.getRegion(strLocale);
                        // Fallback order is region JP, region EU, then the country at the end of
                        // the locale string. For example "en_AU" ends with AU and gets the third
                        // code unless getRegion reports JP or EU for it, while "en_CA" matches no
                        // suffix and gets the last code.
                        if (region.equals("JP")) {
                            strDistributor = "PFU";
                        } else if (region.equals("EU")) {
                            strDistributor = "PFUE";
                        } else if (strLocale.toUpperCase().endsWith("AU") || strLocale.toUpperCase().endsWith("NZ")) {
                            strDistributor = "FAL";
                        } else if (strLocale.toUpperCase().endsWith("ID")
                                || strLocale.toUpperCase().endsWith("SG")
                                || strLocale.toUpperCase().endsWith("MY")
                                || strLocale.toUpperCase().endsWith("PH")
                                || strLocale.toUpperCase().endsWith("TH")) {
                            strDistributor = "PAPL";
                        } else {
                            strDistributor = "FCPA";
                        }
                        processingProgress(false);
                    }
                }, strLocale);

            }
            // 規約を確認済みの場合は同意ボタンを有効にする
            if (m_nSkip == 0) {
                // Create mode needs both agreement links opened and confirmed, bits 1 and 2,
                // before agree unlocks; mode 2 hides the account terms link and needs only bit 2.
                // For example m_nCheckAgreement 2 unlocks mode 2 but not create mode, and 3
                // unlocks both.
                TextView TxtBottom = (TextView) findViewById(R.id.txt_button_guide);
                TxtBottom.setVisibility(View.VISIBLE);
                agreementAccount.setVisibility(View.VISIBLE);
                agreementCloudSvc.setVisibility(View.VISIBLE);
                if ((m_nCheckAgreement & 1) != 0) {
                    agreementAccount.setTextColor(getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
                }
                if ((m_nCheckAgreement & 2) != 0) {
                    agreementCloudSvc.setTextColor(getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
                }

                if (((m_nCheckAgreement & 1) != 0)
                        && ((m_nCheckAgreement & 2) != 0)
                        ) {
                    m_button.setEnabled(true);
                    m_button.setBackgroundResource(R.drawable.button_normal_blue);
                }

            } else if (m_nSkip == 2) {
                // INVISIBLE rather than GONE keeps the hidden link's space in the layout.
                agreementAccount.setVisibility(View.INVISIBLE);
                agreementCloudSvc.setVisibility(View.VISIBLE);
                if ((m_nCheckAgreement & 2) != 0) {
                    agreementCloudSvc.setTextColor(getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
                }

                if ((m_nCheckAgreement & 2) != 0) {
                    m_button.setEnabled(true);
                    m_button.setBackgroundResource(R.drawable.button_normal_blue);
                }
            }
        } else if (m_nCurrentPos == 2) {
            // Step 2 reuses the step 1 layout with different guide text and shows only the privacy
            // link.
            if (m_nSkip == 0) {
                mOperationHistory.add("72");
            }

            toolbar.setNavigationIcon(R.drawable.ic_menu_back);
            toolbar.setTitle(getResources().getString(R.string.txt_title_gdpr));
            m_button.setVisibility(View.VISIBLE);
            // 一般データ保護規則(個人情報取り扱い)への同意
            m_button.setText(getResources().getString(R.string.btn_eula_confirm));
            m_button.setEnabled(false);
            m_button.setBackgroundResource(R.drawable.btn_disabled_selector);
            // ボタンに動作をセット
            m_button.setOnTouchListener(this);
            m_button.setOnClickListener(this);
            // プログレスバーの進捗
            m_pbBottomBar.setProgress(70);
            contents = (RelativeLayout) findViewById(R.id.id_sel_service_layoutmain);
            rlps = (RelativeLayout.LayoutParams) contents.getLayoutParams();
            contents.removeAllViews();
            rlps.addRule(RelativeLayout.BELOW, R.id.toolbar);
            rlps.addRule(RelativeLayout.ABOVE, R.id.id_adduser_start);
            View adduserStep2Layout = inflater.inflate(R.layout.wizard_adduser_step2, contents, false);
            contents.addView(adduserStep2Layout);
            TextView txtEULA = (TextView) adduserStep2Layout.findViewById(R.id.txt_button_guide);
            txtEULA.setText(getResources().getString(R.string.txt_cloud_setting_confirm_account_step3_msg));
            // The privacy link appears outside login mode, and the confirm button unlocks once a
            // confirmed 1018 result has set bit 4; in login mode the button stays disabled.
            if (m_nSkip != 1) {
                String strLocale = EntityManager.loadLocale();
                if (strLocale == null) {
                    strLocale = Locale.getDefault().toString();
                }

                Button EU_GDB_High = (Button) adduserStep2Layout.findViewById(R.id.id_underline_gdpr);

                EU_GDB_High.setVisibility(View.VISIBLE);
                EU_GDB_High.setOnClickListener(this);
                if ((m_nCheckAgreement & 4) != 0) {
                    EU_GDB_High.setTextColor(getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
                    m_button.setEnabled(true);
                    m_button.setBackgroundResource(R.drawable.button_normal_blue);
                }
            }
        } else if (m_nCurrentPos == 3) {
            // パスワード入力、アカウント登録(種類分)
            if (m_nSkip == 0) {
                mOperationHistory.add("71");
            }

            // The button starts disabled on every rebuild; it is re-enabled further down only if
            // the restored values pass the checks of the current mode.
            m_button.setEnabled(false);
            m_button.setBackgroundResource(R.drawable.btn_disabled_selector);
            m_pbBottomBar.setProgress(80);
            contents = (RelativeLayout) findViewById(R.id.id_sel_service_layoutmain);
            rlps = (RelativeLayout.LayoutParams) contents.getLayoutParams();
            contents.removeAllViews();
            rlps.addRule(RelativeLayout.BELOW, R.id.toolbar);
            rlps.addRule(RelativeLayout.ABOVE, R.id.id_adduser_start);
            View passwordLayout = inflater.inflate(R.layout.wizard_adduser_step4, contents, false);
            contents.addView(passwordLayout);

            // パスワードを忘れた場合のリンク
            TextView forgetPassword = (TextView) passwordLayout.findViewById(R.id.id_forget_password);
            forgetPassword.setOnClickListener(this);

            EditText mailAdress = (EditText) passwordLayout.findViewById(R.id.cloud_edit_mail_address);
            EditText password = (EditText) passwordLayout.findViewById(R.id.cloud_edit_password);
            CheckBox showPassword = (CheckBox) passwordLayout.findViewById(R.id.switch_show_password_adduser);
            TextView txtError = (TextView) passwordLayout.findViewById(R.id.txt_error);

            TextView txtWarning = (TextView) passwordLayout.findViewById(R.id.txt_warning);

            // The device management link is wired on every rebuild but shown only together with an
            // error after a 132096 failure.
            TextView txtPlanUpNote = (TextView) passwordLayout.findViewById(R.id.id_underline_manage_mobile_device);
            // 端末管理のリンク
            txtPlanUpNote.setOnClickListener(this);

            // The layout's input type is kept as the base, so each visibility toggle ORs one
            // variation onto the same starting value.
            final int defaultIType = password.getInputType();

            // Login mode shows the logo and the forgotten password link and relabels the button;
            // the 8 to 32 character rules of create mode do not apply here.
            if (m_nSkip == 1) {
                toolbar.setTitle(getResources().getString(R.string.app_name));
                TextView title_step4 = (TextView) findViewById(R.id.id_adduser_title_step4);
                title_step4.setVisibility(View.GONE);

                ImageView scload_log = (ImageView) passwordLayout.findViewById(R.id.id_scloud_logo_img);
                scload_log.setVisibility(View.VISIBLE);


                String strPassword = getResources().getString(R.string.txt_cloud_setting_regist_account_password);
                EditText edtPassword = (EditText) findViewById(R.id.cloud_edit_password);
                // ヒント変更
                edtPassword.setHint(strPassword);
                // パスワードを忘れた場合のリンクを表示
                forgetPassword = (TextView) findViewById(R.id.id_forget_password);
                forgetPassword.setVisibility(View.VISIBLE);

                m_button.setText(getResources().getString(R.string.btn_login));
                txtWarning.setVisibility(View.GONE);
            } else if (m_nSkip == 0) {
                // Create mode relabels the shared layout, limits the password length and may add
                // the mail distribution choice.
                toolbar.setNavigationIcon(R.drawable.ic_menu_back);
                // 新規登録
                toolbar.setTitle(getResources().getString(R.string.txt_cloud_setting_regist_account_step2_title));

                m_button.setVisibility(View.VISIBLE);
                // 新規登録
                m_button.setText(getResources().getString(R.string.btn_cloud_setting_regist_account_step2));
                m_button.setEnabled(false);
                m_button.setBackgroundResource(R.drawable.btn_disabled_selector);
                // ボタンに動作をセット
                m_button.setOnTouchListener(this);
                m_button.setOnClickListener(this);
                // アカウント共通の文字を設定
                TextView mailAdressText = (TextView) findViewById(R.id.id_adduser);
                mailAdressText.setText(getResources().getString(R.string.txt_cloud_setting_regist_account_account_name_id));

                TextView passwordText = (TextView) findViewById(R.id.id_adduser_password);
                passwordText.setText(getResources().getString(R.string.txt_cloud_setting_regist_account_password_id));

                TextView showPasswordText = (TextView) findViewById(R.id.switch_show_password_adduser);
                showPasswordText.setText(getResources().getString(R.string.txt_show_password_id));

                EditText mailAdrMsgEdit = (EditText) findViewById(R.id.cloud_edit_mail_address);
                mailAdrMsgEdit.setHint(getResources().getString(R.string.txt_cloud_setting_hint_mailaddress_id));
                txtWarning.setVisibility(View.GONE);

                // パスワードの入力制限 常に8-32文字
                password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(m_pwLengthMax)});
                // 米国ロケールの場合はメール配信設定を表示
                if (CommonUtils.getRegion(Locale.getDefault().toString()).equals("US")
                        && (Locale.getDefault().toString().toUpperCase().endsWith("US"))) {
                    // The mail choice appears only when the region is US and the locale string
                    // itself ends in US, such as "en_US"; the switch only updates
                    // bMailDistribution, which step 6 later sends to the server.
                    LinearLayout ll = (LinearLayout) findViewById(R.id.id_mail_distribution);
                    ll.setVisibility(View.VISIBLE);
                    Switch swcDistribution = (Switch) ll.findViewById(R.id.id_swc_mail_distribution);
                    swcDistribution.setChecked(bMailDistribution);
                    TextView txtMailDistributionSummaryGdpr = (TextView) ll.findViewById(R.id.id_underline_gdpr);
                    txtMailDistributionSummaryGdpr.setText(getResources().getString(R.string.text_mail_distribute_gdpr_title));
                    txtMailDistributionSummaryGdpr.setPaintFlags(txtMailDistributionSummaryGdpr.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    txtMailDistributionSummaryGdpr.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent_eu_gdpr = new Intent(m_curContext, WebViewActivity.class);
                            intent_eu_gdpr.putExtra("web_view_title", getResources().getString(R.string.txt_title_gdpr));
                            String strMowURL = getResources().getString(R.string.pref_scansnap_agreement_mails_us);
                            intent_eu_gdpr.putExtra("web_url", strMowURL);
                            // The result comes back with request code 1021, for which
                            // onActivityResult has no branch, so a confirmed result only clears
                            // m_bStartReconnect.
                            startActivityForResult(intent_eu_gdpr, 1021);
                        }
                    });
                    swcDistribution.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            bMailDistribution = isChecked;
                        }
                    });
                }
            } else if (m_nSkip == 2) {
                // Mode 2 hides the account fields, leaves the button disabled and returns, so the
                // restore, checks and watchers below serve modes 0 and 1 only.
                toolbar.setNavigationIcon(R.drawable.ic_menu_back);
                toolbar.setTitle(getResources().getString(R.string.txt_cloud_setting_regist_account_step2_title));
                m_button.setVisibility(View.VISIBLE);
                LinearLayout userRegisterCom = (LinearLayout) findViewById(R.id.id_adduser_group);
                userRegisterCom.setVisibility(View.GONE);
                TextView title_step4 = (TextView) findViewById(R.id.id_adduser_title_step4);
                title_step4.setText(getResources().getString(R.string.txt_cloud_setting_confirm_account_step2_msg));
                m_button.setText(getResources().getString(R.string.btn_eula_agree_id));
                m_button.setEnabled(false);
                m_button.setBackgroundResource(R.drawable.btn_disabled_selector);
                // ボタンに動作をセット
                m_button.setOnTouchListener(this);
                m_button.setOnClickListener(this);
                return;
            }
            // Saved values refill the fresh fields so a rebuilt step 3 keeps what was typed.
            if (!getAccount().isEmpty()) {
                mailAdress.setText(getAccount());
            }

            if (!getPassword().isEmpty()) {
                password.setText(getPassword());
            }
            // The checkbox and input type are set from mShowPassword before the listener is
            // attached further down, so restoring them does not fire it.
            showPassword.setChecked(mShowPassword);
            passwordViewSetting(password, mShowPassword, defaultIType);
            if (m_nSkip == 1) {
                if (!mError.isEmpty()) {
                    txtError.setText(mError);
                }
                final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView1);

                // The error field and the device management link are shown only when the field has
                // text; the link also needs m_bMngDeviceLimit, which a 132096 failure sets.
                if (txtError.getText().toString().length() > 0) {
                    txtError.setVisibility(View.VISIBLE);
                    if (m_bMngDeviceLimit) {
                        txtPlanUpNote.setVisibility(View.VISIBLE);
                    } else {
                        txtPlanUpNote.setVisibility(View.GONE);
                    }
                    // The scroll is posted so it runs after the new layout is measured and can
                    // reach the error at the bottom.
                    scrollView.post(new Runnable() {
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                } else {
                    txtError.setVisibility(View.GONE);
                    txtPlanUpNote.setVisibility(View.GONE);

                }
                // Login needs only a non-empty address containing @ and a non-empty password.
                if (mailAdress.getText().toString().length() > 0 && mailAdress.getText().toString().matches(m_emailChar) &&
                        password.getText().toString().length() > 0) {
                    m_button.setEnabled(true);
                    m_button.setBackgroundResource(R.drawable.button_normal_blue);
                }
            } else if (
                    m_nSkip == 0) {
                // Create mode needs an address containing @, a password of at least 8 characters,
                // and only characters m_regularChar allows. For example "Pass word1" fails on the
                // space and "Pa1!" fails on length, while "Passw0rd!" passes.
                if (mailAdress.getText().toString().length() > 0 && mailAdress.getText().toString().matches(m_emailChar)
                        && password.getText().toString().length() >= 8
                        && password.getText().toString().matches(m_regularChar)) {
                    m_button.setEnabled(true);
                    m_button.setBackgroundResource(R.drawable.button_normal_blue);
                }
            }

            showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    passwordViewSetting(password, isChecked, defaultIType);
                    // The cursor is put back at the end after the input type changes.
                    password.setSelection(password.getText().length());
                    mShowPassword = isChecked;
                }
            });
            // Both watchers repeat the checks above on every edit and then copy both fields into
            // mAccount and mPassword, so the saved pair always matches the screen.
            mailAdress.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (m_nSkip == 1) {
                        if (s.toString().length() > 0 && s.toString().matches(m_emailChar) && password.getText().toString().length() > 0) {
                            m_button.setEnabled(true);
                            m_button.setBackgroundResource(R.drawable.button_normal_blue);

                        } else {
                            m_button.setEnabled(false);
                            m_button.setBackgroundResource(R.drawable.btn_disabled_selector);
                        }
                    } else if (m_nSkip == 0) {
                        // ユーザ登録画面
                        if (s.toString().length() > 0 && s.toString().matches(m_emailChar)
                                && password.getText().toString().length() >= 8
                                && password.getText().toString().matches(m_regularChar)) {
                            m_button.setEnabled(true);
                            m_button.setBackgroundResource(R.drawable.button_normal_blue);
                            txtWarning.setVisibility(View.GONE);

                        } else {
                            m_button.setEnabled(false);
                            m_button.setBackgroundResource(R.drawable.btn_disabled_selector);
                            // The warning appears only for a non-empty password with a disallowed
                            // character, not for one that is merely too short.
                            if (password.getText().length() != 0 && !password.getText().toString().matches(m_regularChar)) {
                                txtWarning.setVisibility(View.VISIBLE);
                            } else {
                                txtWarning.setVisibility(View.GONE);
                            }
                        }
                    }
                    setAccount(mailAdress.getText().toString());
                    setPassword(password.getText().toString());

                }
            });
            password.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (m_nSkip == 1) {
                        if (s.toString().length() > 0 && mailAdress.getText().toString().length() > 0 && mailAdress.getText().toString().matches(m_emailChar)) {
                            m_button.setEnabled(true);
                            m_button.setBackgroundResource(R.drawable.button_normal_blue);
                        } else {
                            m_button.setEnabled(false);
                            m_button.setBackgroundResource(R.drawable.btn_disabled_selector);
                        }
                    } else if (m_nSkip == 0) {
                        // ユーザ登録画面
                        if (s.toString().matches(m_regularChar) && s.toString().length() >= 8
                                && mailAdress.getText().toString().length() > 0
                                && mailAdress.getText().toString().matches(m_emailChar)) {
                            m_button.setEnabled(true);
                            m_button.setBackgroundResource(R.drawable.button_normal_blue);
                            txtWarning.setVisibility(View.GONE);
                        } else {
                            m_button.setEnabled(false);
                            m_button.setBackgroundResource(R.drawable.btn_disabled_selector);
                            if (s.toString().length() != 0 && !s.toString().matches(m_regularChar)) {
                                txtWarning.setVisibility(View.VISIBLE);
                            } else {
                                txtWarning.setVisibility(View.GONE);
                            }
                        }
                    }
                    setAccount(mailAdress.getText().toString());
                    setPassword(password.getText().toString());

                }
            });
            // メールアドレス欄にフォーカスを設定
            mailAdress.requestFocus();
        } else if (m_nCurrentPos == 13) {

            // Nothing is inflated for step 13; mError is written into the error field of the
            // layout initMFAAuthenticationLayout added.
            if (mError != null) {
                TextView txtError = (TextView) findViewById(R.id.txt_error);
                txtError.setVisibility(View.VISIBLE);
                txtError.setText(mError);
            }
        } else if (m_nCurrentPos == 4) {
            // アプリアクセス情報を保存する
            if (m_nSkip == 0) {

                mOperationHistory.add("74");
            }

            // Step 4 differs by mode: create mode asks for the verification code sent to the
            // address, login mode asks for the address that receives a provisional password.
            m_button.setVisibility(View.VISIBLE);
            m_button.setEnabled(false);
            m_button.setBackgroundResource(R.drawable.btn_disabled_selector);
            m_pbBottomBar.setProgress(90);
            // 戻るボタンを表示
            toolbar.setNavigationIcon(R.drawable.ic_menu_back);
            contents = (RelativeLayout) findViewById(R.id.id_sel_service_layoutmain);
            rlps = (RelativeLayout.LayoutParams) contents.getLayoutParams();
            contents.removeAllViews();
            rlps.addRule(RelativeLayout.BELOW, R.id.toolbar);
            rlps.addRule(RelativeLayout.ABOVE, R.id.id_adduser_start);
            View addUserResultLayout = inflater.inflate(R.layout.wizard_adduser_step5, contents, false);
            contents.addView(addUserResultLayout);
            // id_adduser_title is set here and again through sendMailTo in login mode, which
            // replaces this text.
            TextView userTitle = (TextView) findViewById(R.id.id_adduser_title);
            userTitle.setText(getResources().getString(R.string.txt_cloud_setting_regist_account_step3_msg01_id));
            TextView sendMailTo = (TextView) addUserResultLayout.findViewById(R.id.id_adduser_title);
            // 送信先メールアドレス
            TextView mailAdress = (TextView) addUserResultLayout.findViewById(R.id.id_adduser_send_mailto_step5);
            TextView accountName = (TextView) addUserResultLayout.findViewById(R.id.id_adduser);
            EditText mailAdressEditView = (EditText) addUserResultLayout.findViewById(R.id.cloud_edit_mail_address);
            LinearLayout authCodeLayout = (LinearLayout) addUserResultLayout.findViewById(R.id.id_linear_code);
            RelativeLayout authLinkLayout = (RelativeLayout) addUserResultLayout.findViewById(R.id.id_linear_link);
            TextView sendAuthCode = (TextView) addUserResultLayout.findViewById(R.id.id_adduser_step5_again);
            Button btnChange = (Button) addUserResultLayout.findViewById(R.id.btn_change);
            // The resend link and change button are hidden in both modes.
            sendAuthCode.setVisibility(View.GONE);
            btnChange.setVisibility(View.GONE);

            mailAdress.setText(getAccount());
            if (m_nSkip == 0) {
                TextView mailAdressText = (TextView) findViewById(R.id.id_adduser);
                mailAdressText.setText(getResources().getString(R.string.txt_cloud_setting_regist_account_account_name_id));

                EditText mailAdrMsgEdit = (EditText) findViewById(R.id.cloud_edit_mail_address);
                mailAdrMsgEdit.setHint(getResources().getString(R.string.txt_cloud_setting_hint_mailaddress_id));

                TextView authCodeHint = (TextView) addUserResultLayout.findViewById(R.id.id_adduser_step5_code_txt);
                authCodeHint.setText(getResources().getString(R.string.txt_cloud_setting_regist_account_step3_msg03_id));

                EditText authCodeEditText = (EditText) addUserResultLayout.findViewById(R.id.id_adduser_step5_code_edit);
                authCodeEditText.setHint(getResources().getString(R.string.txt_cloud_setting_regist_account_step3_msg04_id));

                toolbar.setTitle(getResources().getString(R.string.txt_cloud_setting_regist_account_step3_title));

                m_button.setText(getResources().getString(R.string.btn_cloud_setting_regist_account_step3_id));
                final EditText m_authencode_editview_1 = (EditText) addUserResultLayout.findViewById(R.id.id_adduser_step5_code_edit);

                m_authencode_editview_1.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        // The button unlocks at four or more characters; setCode runs after every
                        // edit, so mCode holds whatever is typed even when shorter.
                        if (m_authencode_editview_1.getText().toString().length() >= 4) {

                            m_button.setEnabled(true);
                            m_button.setBackgroundResource(R.drawable.button_normal_blue);
                        } else {
                            m_button.setEnabled(false);
                            m_button.setBackgroundResource(R.drawable.btn_disabled_selector);

                        }
                        setCode(m_authencode_editview_1.getText().toString());
                    }
                });
            } else if (m_nSkip == 1) {

                // Login mode reuses the layout to collect the address for the provisional
                // password, hiding the code and link areas and swapping the fixed address text for
                // an editable field.
                toolbar.setTitle(getResources().getString(R.string.txt_cloud_setting_regist_account_step3_skip_title));
                m_button.setText(getResources().getString(R.string.txt_cloud_setting_regist_account_step3_skip_button));
                sendMailTo.setText(getResources().getString(R.string.txt_cloud_setting_regist_account_step3_skip_msg01));
                mailAdress.setVisibility(View.GONE);
                accountName.setVisibility(View.VISIBLE);
                mailAdressEditView.setVisibility(View.VISIBLE);

                authCodeLayout.setVisibility(View.GONE);
                authLinkLayout.setVisibility(View.GONE);
                if (!getAccount().isEmpty()) {
                    mailAdressEditView.setText(getAccount());
                }
                // A saved non-empty account unlocks the button at once, while later edits also
                // require an @.
                if (getAccount().length() > 0) {
                    m_button.setEnabled(true);
                    m_button.setBackgroundResource(R.drawable.button_normal_blue);
                }
                mailAdressEditView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s.toString().length() > 0 && s.toString().matches(m_emailChar)) {
                            m_button.setEnabled(true);
                            m_button.setBackgroundResource(R.drawable.button_normal_blue);

                        } else {
                            m_button.setEnabled(false);
                            m_button.setBackgroundResource(R.drawable.btn_disabled_selector);
                        }
                        setAccount(s.toString());

                    }
                });

            }
        } else if (m_nCurrentPos == 5) {
            if (m_nSkip == 0) {
                // アプリアクセス情報を保存する
                mOperationHistory.add("75");
            }

            // Step 5 takes the provisional password from the mail and a new password; the button
            // is labeled login because a successful change goes on to request a token with the new
            // password.
            toolbar.setTitle(getResources().getString(R.string.txt_cloud_setting_regist_account_step3_skip_title));
            m_button.setVisibility(View.VISIBLE);
            m_button.setEnabled(false);
            m_button.setBackgroundResource(R.drawable.btn_disabled_selector);
            m_button.setText(getResources().getString(R.string.btn_login));
            contents = (RelativeLayout) findViewById(R.id.id_sel_service_layoutmain);
            rlps = (RelativeLayout.LayoutParams) contents.getLayoutParams();
            contents.removeAllViews();
            rlps.addRule(RelativeLayout.BELOW, R.id.toolbar);
            rlps.addRule(RelativeLayout.ABOVE, R.id.id_adduser_start);
            View pwdChangeLayout = inflater.inflate(R.layout.password_change, contents, false);
            contents.addView(pwdChangeLayout);
            TextView title_header = (TextView) pwdChangeLayout.findViewById(R.id.txtHeader);
            title_header.setText(getResources().getString(R.string.txt_cloud_setting_regist_account_step4_skip_msg01));

            //Title - 旧パスワード
            TextView txtForgetPrvPassword = (TextView) pwdChangeLayout.findViewById(R.id.txt_before_password);
            txtForgetPrvPassword.setText(getResources().getString(R.string.txt_cloud_setting_regist_account_step4_skip_old_password));

            TextView txtForgetNewPassword = (TextView) pwdChangeLayout.findViewById(R.id.txt_after_password);
            txtForgetNewPassword.setText(getResources().getString(R.string.txt_cloud_setting_regist_account_step4_skip_new_password));
            // パスワードを忘れた場合のリンクは非表示
            TextView forgetPassword = (TextView) pwdChangeLayout.findViewById(R.id.txt_forget_password);
            forgetPassword.setVisibility(View.GONE);

            EditText m_before_password = (EditText) pwdChangeLayout.findViewById(R.id.edt_before_password);
            EditText mail_after_password = (EditText) pwdChangeLayout.findViewById(R.id.edt_after_password);
            TextView txtWarning = (TextView) pwdChangeLayout.findViewById(R.id.txt_warning);
            // Both password fields take the old field's input type as base, so the two toggles
            // start from the same value.
            final int defaultIType = m_before_password.getInputType();
            TextView txtError = (TextView) pwdChangeLayout.findViewById(R.id.txt_error);
            TextView txtManageMobileDeviceNote = (TextView) pwdChangeLayout.findViewById(R.id.id_underline_manage_mobile_device);
            CheckBox prv_show = (CheckBox) pwdChangeLayout.findViewById(R.id.switch_before_password);
            CheckBox new_show = (CheckBox) pwdChangeLayout.findViewById(R.id.switch_after_password);
            // 旧パスワード
            m_before_password.setHint(getResources().getString(R.string.txt_cloud_setting_regist_account_step4_skip_old_password));
            // 新パスワード
            mail_after_password.setHint(getResources().getString(R.string.txt_cloud_setting_regist_account_step4_skip_new_password_hint));

            // 端末管理のリンク
            txtManageMobileDeviceNote.setOnClickListener(this);
            // 新パスワードの入力制限
            mail_after_password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(m_pwLengthMax)});

            if (!getProvisionalPassword().isEmpty()) {
                m_before_password.setText(getProvisionalPassword());
            }

            if (!getNewPassword().isEmpty()) {
                mail_after_password.setText(getNewPassword());
            }
            // The checkboxes are set before their listeners are attached below, so restoring them
            // does not fire the listeners.
            prv_show.setChecked(mShowPrvPassword);
            new_show.setChecked(mShowNewPassword);

            // パスワードの形式を変更
            passwordViewSetting(m_before_password, mShowPrvPassword, defaultIType);
            // パスワードの形式を変更
            passwordViewSetting(mail_after_password, mShowNewPassword, defaultIType);

            // On rebuild the button unlocks only if both fields use allowed characters, the old
            // one is non-empty and the new one has at least 8 characters; for example old "tmp123"
            // with new "newpass12" passes. The watchers below do not check the old password's
            // characters.
            if (m_before_password.getText().toString().matches(m_regularChar)
                    && m_before_password.getText().toString().length() > 0
                    && mail_after_password.getText().toString().matches(m_regularChar)
                    && mail_after_password.getText().toString().length() >= 8) {
                m_button.setEnabled(true);
                m_button.setBackgroundResource(R.drawable.button_normal_blue);
            }

            // エラーメッセージを表示
            if (!mError.isEmpty()) {
                txtError.setText(mError);
            }

            // Error text and device link behave as on step 3: both show only when the field has
            // text, and the link also needs m_bMngDeviceLimit.
            if (txtError.getText().toString().length() > 0) {
                txtError.setVisibility(View.VISIBLE);

                if (m_bMngDeviceLimit) {
                    txtManageMobileDeviceNote.setVisibility(View.VISIBLE);
                } else {
                    txtManageMobileDeviceNote.setVisibility(View.GONE);
                }
                final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView1);
                scrollView.post(new Runnable() {
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });

            } else {
                txtError.setVisibility(View.GONE);
                txtManageMobileDeviceNote.setVisibility(View.GONE);
            }

            // パスワード 表示/非表示ボタンをクリックすれば
            prv_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    passwordViewSetting(m_before_password, isChecked, defaultIType);
                    m_before_password.setSelection(m_before_password.getText().length());
                    mShowPrvPassword = isChecked;
                }
            });
            // パスワード 表示/非表示ボタンをクリックすれば
            new_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    passwordViewSetting(mail_after_password, isChecked, defaultIType);
                    mail_after_password.setSelection(mail_after_password.getText().length());
                    mShowNewPassword = isChecked;
                }
            });

            m_before_password.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // The saved pair is written only when the check passes, so mPrvPassword and
                    // mNewPassword keep the last valid pair while the fields hold invalid text.
                    if (s.toString().length() > 0 && mail_after_password.getText().toString().matches(m_regularChar)
                            && mail_after_password.getText().toString().length() >= 8) {
                        m_button.setEnabled(true);
                        m_button.setBackgroundResource(R.drawable.button_normal_blue);
                        txtWarning.setVisibility(View.GONE);
                        setProvisionalPassword(m_before_password.getText().toString());
                        setNewPassword(mail_after_password.getText().toString());
                    } else {
                        m_button.setEnabled(false);
                        m_button.setBackgroundResource(R.drawable.btn_disabled_selector);
                        if (mail_after_password.getText().toString().length() != 0 && !mail_after_password.getText().toString().matches(m_regularChar)) {
                            txtWarning.setVisibility(View.VISIBLE);
                        } else {
                            txtWarning.setVisibility(View.GONE);
                        }
                    }
                }
            });

            mail_after_password.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    if (s.toString().matches(m_regularChar) && s.toString().length() >= 8 &&
                            m_before_password.getText().toString().length() > 0) {
                        m_button.setEnabled(true);
                        m_button.setBackgroundResource(R.drawable.button_normal_blue);
                        txtWarning.setVisibility(View.GONE);
                        setProvisionalPassword(m_before_password.getText().toString());
                        setNewPassword(mail_after_password.getText().toString());
                    } else {
                        m_button.setEnabled(false);
                        m_button.setBackgroundResource(R.drawable.btn_disabled_selector);
                        if (s.toString().length() != 0 && !s.toString().matches(m_regularChar)) {
                            txtWarning.setVisibility(View.VISIBLE);
                        } else {
                            txtWarning.setVisibility(View.GONE);
                        }
                    }
                }
            });
        } else if (m_nCurrentPos == 6) {
            if (m_nSkip == 0) {
                // アプリアクセス情報を保存する
                mOperationHistory.add("76");
            }
            // 「アカウント登録完了」結果表示
            toolbar.setTitle(null);
            // 戻るボタンを非表示
            toolbar.setNavigationIcon(null);
            // Step 6 hides back and the info button; its continue button finishes with RESULT_OK.
            imgBtnInfo.setVisibility(View.GONE);
            m_button.setVisibility(View.VISIBLE);
            m_button.setEnabled(true);
            m_button.setText(getResources().getString(R.string.btn_continue_id));
            m_button.setBackgroundResource(R.drawable.button_normal_blue);
            m_pbBottomBar.setProgress(100);
            contents = (RelativeLayout) findViewById(R.id.id_sel_service_layoutmain);
            rlps = (RelativeLayout.LayoutParams) contents.getLayoutParams();
            contents.removeAllViews();
            rlps.addRule(RelativeLayout.BELOW, R.id.toolbar);
            rlps.addRule(RelativeLayout.ABOVE, R.id.id_adduser_start);
            View setResultLayout = inflater.inflate(R.layout.wizard_setting_success_activity, contents, false);
            contents.addView(setResultLayout);
            Button requestStop = (Button) findViewById(R.id.id_btn_wizard_confirm);
            // 「再確認」を非表示
            requestStop.setVisibility(View.GONE);
            ImageView imgView = (ImageView) findViewById(R.id.id_image_resulte);
            imgView.setImageResource(R.drawable.ic_notify_success);
            TextView textResult = (TextView) findViewById(R.id.id_txt_setting_resulte);
            textResult.setText(getResources().getString(R.string.txt_cloud_setting_regist_account_result));
            TextView textExplanation = (TextView) findViewById(R.id.wizard_adduser_authentication_explain);
            textExplanation.setOnClickListener(this);
            textExplanation.setVisibility(View.VISIBLE);

            // Login mode gets no mail choice. EU, or create mode with a US region whose locale
            // ends in CA, AU or NZ, reads the setting from the server first; create mode with a
            // locale ending in US only sends the value picked on step 3.
            if (m_nSkip != 1) {

                if (CommonUtils.getRegion(EntityManager.loadLocale()).equals("EU")
                        || (m_nSkip == 0 && CommonUtils.getRegion(EntityManager.loadLocale()).equals("US")
                        && (EntityManager.loadLocale().toUpperCase().endsWith("CA")
                        || EntityManager.loadLocale().toUpperCase().endsWith("AU")
                        || EntityManager.loadLocale().toUpperCase().endsWith("NZ")))) {
                    // アカウント情報からメール配信設定を取得して表示する
                    processingProgress(true);
                    // Reads the account so the switch reflects the server's current setting before
                    // the user changes it.
                    SCloudSdkManager.getAccount(new SCloudSdkManager.GetAccountCallbacks() {
                        @Override
                        protected void onSuccess(AccountInfo accountInfo, SubscriptionInfo subscriptionInfo) {
                            bMailDistribution = accountInfo.getIsMailDistribution();
                            // An account that already gets mail keeps the switch hidden until a
                            // mail privacy page has been confirmed, which clears bFirstTime; from
                            // then on the switch is shown.
                            if (bMailDistribution && bFirstTime) {
                                LinearLayout ll = (LinearLayout) findViewById(R.id.id_mail_distribution);
                                ll.setVisibility(View.GONE);
                            } else {
                                LinearLayout ll = (LinearLayout) findViewById(R.id.id_mail_distribution);
                                ll.setVisibility(View.VISIBLE);
                                final Switch swcMailDistribution = (Switch) findViewById(R.id.id_swc_mail_distribution);
                                swcMailDistribution.setChecked(bMailDistribution);
                                TextView txtSummary = (TextView) findViewById(R.id.id_txt_mail_distribution_summary3);
                                if (CommonUtils.getRegion(EntityManager.loadLocale()).equals("EU")) {
                                    txtSummary.setText(getResources().getString(R.string.txt_mail_receive_summary_eu));
                                }
                                txtSummary.setMovementMethod(ScrollingMovementMethod.getInstance());
                                TextView txtGdpr = (TextView) findViewById(R.id.id_underline_gdpr);
                                txtGdpr.setVisibility(View.VISIBLE);
                                txtGdpr.setText(getResources().getString(R.string.text_mail_distribute_gdpr_title));
                                txtGdpr.setPaintFlags(txtGdpr.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                txtGdpr.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent_gdpr = new Intent(m_curContext, WebViewActivity.class);
                                        intent_gdpr.putExtra("web_view_title", getResources().getString(R.string.txt_title_gdpr));
                                        // show_agree asks the page for an agree action only until
                                        // bAgreedGdpr is set.
                                        intent_gdpr.putExtra("show_agree", !bAgreedGdpr);
                                        // EU gets the EU page; otherwise a locale ending in
                                        // neither AU nor NZ gets one page and AU or NZ gets the
                                        // other.
                                        if (CommonUtils.getRegion(EntityManager.loadLocale()).equals("EU")) {
                                            intent_gdpr.putExtra("web_url", getResources().getString(R.string.pref_scansnap_agreement_mails_eu));
                                        } else if (!EntityManager.loadLocale().toUpperCase().endsWith("AU")
                                                && !EntityManager.loadLocale().toUpperCase().endsWith("NZ")) {
                                            intent_gdpr.putExtra("web_url", getResources().getString(R.string.pref_scansnap_agreement_mails_us_fcpa));
                                        } else {
                                            intent_gdpr.putExtra("web_url", getResources().getString(R.string.pref_scansnap_agreement_mails_us_fal));
                                        }
                                        startActivityForResult(intent_gdpr, 1020);
                                    }
                                });
                                // The link turns gray once bit 8 is set and is blue before.
                                if ((8 & m_nCheckAgreement) != 0) {
                                    txtGdpr.setTextColor(getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
                                } else {
                                    txtGdpr.setTextColor(getResources().getColor(R.color.blue_700));
                                }
                                swcMailDistribution.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        // After agreement every flip is sent to the server and
                                        // bMailDistribution follows only on success; a failure
                                        // sets the switch back to the stored value. Before
                                        // agreement, turning on opens a prompt leading to the mail
                                        // privacy page with request 1019, and turning off only
                                        // resets the switch.
                                        if (bAgreedGdpr) {
                                            processingProgress(true);
                                            SCloudSdkManager.updateMailDistribution(new SCloudSdkManager.UpdateMailDistributionCallback() {
                                                @Override
                                                protected void onSuccess() {
                                                    processingProgress(false);
                                                    bMailDistribution = isChecked;
                                                }

                                                @Override
                                                protected void onFailure(SCloudError error, ArrayList<String> arrayMsg) {
                                                    MyLog.addLog(Tag, "updateMailDistribution Failure. ErrorCode: " + String.valueOf(error.getErrCode()), false);
                                                    swcMailDistribution.setChecked(bMailDistribution);
                                                    processingProgress(false);
                                                }
                                            }, isChecked);
                                        } else if (!bAgreedGdpr && isChecked) {
                                            // 同意前にオンにした場合は規約の確認を促す
                                            AlertDialog.Builder builder = new AlertDialog.Builder(m_curContext);
                                            // The prompt has only OK and cannot be canceled, so
                                            // the user always reaches the privacy page; the 1019
                                            // result then decides the switch state.
                                            builder.setTitle(getResources().getString(R.string.text_mail_distribute_gdpr_title));
                                            builder.setMessage(getResources().getString(R.string.text_mail_distribute_gdpr_msg));
                                            builder.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent_gdpr = new Intent(m_curContext, WebViewActivity.class);
                                                    intent_gdpr.putExtra("web_view_title", getResources().getString(R.string.text_mail_distribute_gdpr_title));
                                                    intent_gdpr.putExtra("show_agree", true);
                                                    if (CommonUtils.getRegion(EntityManager.loadLocale()).equals("EU")) {
                                                        intent_gdpr.putExtra("web_url", getResources().getString(R.string.pref_scansnap_agreement_mails_eu));
                                                    } else {
                                                        intent_gdpr.putExtra("web_url", getResources().getString(R.string.pref_scansnap_agreement_mails_us));
                                                    }
                                                    startActivityForResult(intent_gdpr, 1019);
                                                }
                                            });
                                            builder.setCancelable(false);
                                            builder.create().show();
                                        } else {
                                            // Turning off before agreement sends nothing and only
                                            // resets the switch to the stored value.
                                            swcMailDistribution.setChecked(bMailDistribution);
                                            processingProgress(false);
                                        }
                                    }
                                });
                            }
                            processingProgress(false);
                        }

                        @Override
                        protected void onFailure(SCloudError error, ArrayList<String> arrayMsg) {
                            // If reading the account fails, the same controls are built from the
                            // local value, but the link chooses only between the EU page and one
                            // other page.
                            MyLog.addLog(Tag, "getAccount Failure. ErrorCode: " + String.valueOf(error.getErrCode()), false);
                            if (bMailDistribution && bFirstTime) {
                                LinearLayout ll = (LinearLayout) findViewById(R.id.id_mail_distribution);
                                ll.setVisibility(View.GONE);
                            } else {
                                LinearLayout ll = (LinearLayout) findViewById(R.id.id_mail_distribution);
                                ll.setVisibility(View.VISIBLE);
                                final Switch swcMailDistribution = (Switch) findViewById(R.id.id_swc_mail_distribution);
                                swcMailDistribution.setChecked(bMailDistribution);
                                TextView txtSummary = (TextView) findViewById(R.id.id_txt_mail_distribution_summary3);
                                if (CommonUtils.getRegion(EntityManager.loadLocale()).equals("EU")) {
                                    txtSummary.setText(getResources().getString(R.string.txt_mail_receive_summary_eu));
                                }
                                txtSummary.setMovementMethod(ScrollingMovementMethod.getInstance());
                                TextView txtGdpr = (TextView) findViewById(R.id.id_underline_gdpr);
                                txtGdpr.setVisibility(View.VISIBLE);
                                txtGdpr.setText(getResources().getString(R.string.text_mail_distribute_gdpr_title));
                                txtGdpr.setPaintFlags(txtGdpr.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                txtGdpr.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent_gdpr = new Intent(m_curContext, WebViewActivity.class);
                                        intent_gdpr.putExtra("web_view_title", getResources().getString(R.string.txt_title_gdpr));
                                        intent_gdpr.putExtra("show_agree", !bAgreedGdpr);
                                        if (CommonUtils.getRegion(EntityManager.loadLocale()).equals("EU")) {
                                            intent_gdpr.putExtra("web_url", getResources().getString(R.string.pref_scansnap_agreement_mails_eu));
                                        } else {
                                            intent_gdpr.putExtra("web_url", getResources().getString(R.string.pref_scansnap_agreement_mails_us));
                                        }
                                        startActivityForResult(intent_gdpr, 1020);
                                    }
                                });
                                if ((8 & m_nCheckAgreement) != 0) {
                                    txtGdpr.setTextColor(getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
                                } else {
                                    txtGdpr.setTextColor(getResources().getColor(R.color.blue_700));
                                }
                                swcMailDistribution.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        if (bAgreedGdpr) {
                                            processingProgress(true);
                                            SCloudSdkManager.updateMailDistribution(new SCloudSdkManager.UpdateMailDistributionCallback() {
                                                @Override
                                                protected void onSuccess() {
                                                    processingProgress(false);
                                                    bMailDistribution = isChecked;
                                                }

                                                @Override
                                                protected void onFailure(SCloudError updateError, ArrayList<String> updateMsg) {
                                                    MyLog.addLog(Tag, "updateMailDistribution Failure. ErrorCode: " + String.valueOf(updateError.getErrCode()), false);
                                                    swcMailDistribution.setChecked(bMailDistribution);
                                                    processingProgress(false);
                                                }
                                            }, isChecked);
                                        } else if (!bAgreedGdpr && isChecked) {
                                            // 同意前にオンにした場合は規約の確認を促す
                                            AlertDialog.Builder builder = new AlertDialog.Builder(m_curContext);
                                            builder.setTitle(getResources().getString(R.string.text_mail_distribute_gdpr_title));
                                            builder.setMessage(getResources().getString(R.string.text_mail_distribute_gdpr_msg));
                                            builder.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent_gdpr = new Intent(m_curContext, WebViewActivity.class);
                                                    intent_gdpr.putExtra("web_view_title", getResources().getString(R.string.text_mail_distribute_gdpr_title));
                                                    intent_gdpr.putExtra("show_agree", true);
                                                    if (CommonUtils.getRegion(EntityManager.loadLocale()).equals("EU")) {
                                                        intent_gdpr.putExtra("web_url", getResources().getString(R.string.pref_scansnap_agreement_mails_eu));
                                                    } else {
                                                        intent_gdpr.putExtra("web_url", getResources().getString(R.string.pref_scansnap_agreement_mails_us));
                                                    }
                                                    startActivityForResult(intent_gdpr, 1019);
                                                }
                                            });
                                            builder.setCancelable(false);
                                            builder.create().show();
                                        } else {
                                            swcMailDistribution.setChecked(bMailDistribution);
                                            processingProgress(false);
                                        }
                                    }
                                });
                            }
                            processingProgress(false);
                        }
                    });
                } else if (m_nSkip == 0 && CommonUtils.getRegion(EntityManager.loadLocale()).equals("US")
                        && EntityManager.loadLocale().toUpperCase().endsWith("US")
                        ) {
                    // The choice made on step 3 is pushed once with the area hidden; a failure is
                    // only logged.
                    LinearLayout ll = (LinearLayout) findViewById(R.id.id_mail_distribution);
                    ll.setVisibility(View.GONE);
                    processingProgress(true);
                    SCloudSdkManager.updateMailDistribution(new SCloudSdkManager.UpdateMailDistributionCallback() {
                        @Override
                        protected void onSuccess() {
                            // メール配信設定を更新
                            processingProgress(false);
                        }

                        @Override
                        protected void onFailure(SCloudError error, ArrayList<String> arrayMsg) {
                            MyLog.addLog(Tag, "updateMailDistribution Failure. ErrorCode: " + String.valueOf(error.getErrCode()), false);
                            processingProgress(false);
                        }
                    }, bMailDistribution);
                }
            }
        } else if (m_nCurrentPos == 7) {
            if (m_nSkip == 0) {
                // アプリアクセス情報を保存する
                mOperationHistory.add("77");
            }
            toolbar.setTitle(null);
            // 戻るボタンを非表示
            toolbar.setNavigationIcon(null);
            imgBtnInfo.setVisibility(View.VISIBLE);
            m_button.setVisibility(View.VISIBLE);
            m_button.setBackgroundResource(R.drawable.button_normal_blue);
            m_button.setEnabled(true);
            // Device-side failures set m_bCancelSetting, which turns the retry button into a close
            // button.
            if (m_bCancelSetting) {
                m_button.setText(getResources().getString(R.string.button_close));
            } else {
                m_button.setText(getResources().getString(R.string.btn_recheck));
            }

            m_pbBottomBar.setProgress(100);
            contents = (RelativeLayout) findViewById(R.id.id_sel_service_layoutmain);
            rlps = (RelativeLayout.LayoutParams) contents.getLayoutParams();
            contents.removeAllViews();
            rlps.addRule(RelativeLayout.BELOW, R.id.toolbar);
            rlps.addRule(RelativeLayout.ABOVE, R.id.id_adduser_start);
            View setResultLayout = inflater.inflate(R.layout.wizard_setting_success_activity, contents, false);
            contents.addView(setResultLayout);
            Button requestStop = (Button) findViewById(R.id.id_btn_wizard_confirm);
            // 「再確認」を非表示
            requestStop.setVisibility(View.GONE);
            ImageView imgView = (ImageView) findViewById(R.id.id_image_resulte);
            // Step 7 reuses the success layout with the error icon.
            imgView.setImageResource(R.drawable.icn_state_error);
            // ユーザ登録/パスワード設定失敗
            if (m_nSkip == 1) {
                // Login mode and the last branch hide the bottom progress bar and its line, as on
                // their first screen; create mode keeps them.
                TextView line = (TextView) findViewById(R.id.adduser_line);
                line.setVisibility(View.GONE);
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.buttom_progress_bar);
                progressBar.setVisibility(View.GONE);
                TextView setResult = (TextView) findViewById(R.id.id_txt_setting_resulte);
                // Each mode puts its own heading before the first two entries of m_arrayMsg, so
                // every path into step 7 must store a list with at least two messages first.
                String strError = getResources().getString(R.string.txt_err_msg_set_password_fail) + "\n" + m_arrayMsg.get(0) + "\n" + m_arrayMsg.get(1);
                setResult.setText(strError);

            } else if (m_nSkip == 0) {
                TextView setResult = (TextView) findViewById(R.id.id_txt_setting_resulte);
                String strError = getResources().getString(R.string.txt_err_msg_add_user_fail) + "\n" + m_arrayMsg.get(0) + "\n" + m_arrayMsg.get(1);
                setResult.setText(strError);
            } else {
                // プログレスバーを非表示
                TextView line = (TextView) findViewById(R.id.adduser_line);
                line.setVisibility(View.GONE);
                ProgressBar pb = (ProgressBar) findViewById(R.id.buttom_progress_bar);
                pb.setVisibility(View.GONE);
                TextView txt_result = (TextView) findViewById(R.id.id_txt_setting_resulte);
                String strError = getResources().getString(R.string.txt_err_msg_add_user_fail) + "\n" + m_arrayMsg.get(0) + "\n" + m_arrayMsg.get(1);
                txt_result.setText(strError);
            }
        }
        // Step 1 keeps the dialog because its distributor lookup may still be running; that
        // callback hides it.
        if (m_nCurrentPos != 1) {
            processingProgress(false);
        }
    }

    /**
     * ORs a text variation onto the caller's base input type: visible-password when shown,
     * password when hidden. Callers pass the base taken from the layout, so repeated toggles never
     * combine both variations.
     */
    private void passwordViewSetting(EditText editText, boolean isShowPassword, int type)
    {
        if (isShowPassword) {
            editText.setInputType(type | android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            editText.setInputType(type | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    /**
     * Switches to step 13 and draws the MFA code screen; the main button is relabeled and stays
     * disabled until at least six characters are typed. Callers store the step they came from in
     * m_nPreviousPos first, because the submit and back handlers for step 13 branch on it, 3 for a
     * login and 5 for a password change.
     */
    private void initMFAAuthenticationLayout() {
        LayoutInflater inflater = getLayoutInflater();
        RelativeLayout contents;
        RelativeLayout.LayoutParams rlps;
        imgBtnInfo.setVisibility(View.VISIBLE);
        m_nCurrentPos = 13;// mfaのコード入力画面
        toolbar.setTitle(getResources().getString(R.string.wizard_adduser_step4_1_title));
        contents = (RelativeLayout) findViewById(R.id.id_sel_service_layoutmain);
        rlps = (RelativeLayout.LayoutParams) contents.getLayoutParams();
        rlps.addRule(RelativeLayout.BELOW, R.id.toolbar);
        rlps.addRule(RelativeLayout.ABOVE, R.id.id_adduser_start);
        // The layout is inflated before the area is cleared; the rule changes above go to the same
        // layout params object every step uses.
        View mfaCodeInputLayout = inflater.inflate(R.layout.wizard_adduser_step4_1, contents, false);
        contents.removeAllViews();
        contents.addView(mfaCodeInputLayout);
        TextView txtMfaCodeForget = (TextView) findViewById(R.id.forget_mfa_code);
        txtMfaCodeForget.setOnClickListener(this);
        // This is m_button, looked up again by id.
        Button btnSwitchMFA = (Button) findViewById(R.id.id_adduser_start);
        btnSwitchMFA.setEnabled(false);
        btnSwitchMFA.setBackgroundResource(R.drawable.btn_disabled_selector);
        btnSwitchMFA.setText(R.string.btn_switch_authenticate);
        EditText edtMfaCode = (EditText) findViewById(R.id.cloud_edit_authentication_code);
        edtMfaCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Six or more characters unlock the button and store the code; shorter input
                // disables it but leaves mMFACode at its last long value.
                if (s.length() > 5) {
                    setMFACode(s.toString());
                    btnSwitchMFA.setEnabled(true);
                    btnSwitchMFA.setBackgroundResource(R.drawable.button_normal_blue);
                } else {
                    btnSwitchMFA.setEnabled(false);
                    btnSwitchMFA.setBackgroundResource(R.drawable.btn_disabled_selector);
                }
            }
        });
    }

	/**
	 * Dispatches every click by view id. The main button's action depends on m_nCurrentPos and
	 * m_nSkip; server work runs as nested SCloudSdkManager callbacks whose failure handlers hide
	 * the dialog, clear m_bWorking where it was set, and either route to step 7 or write mError
	 * and redraw. Link clicks open web pages whose results onActivityResult turns into agreement
	 * bits.
	 */
	@Override
	public void onClick(View view) {
		// ソフトキーボード非表示
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden on every click before dispatch.
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		switch (view.getId()) {

		// Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK; no result
		// comes back to this activity.
		case R.id.wizard_adduser_authentication_explain :
			Intent webintent = new Intent(MyApplication.getAppContext(), WebViewActivity.class);
			webintent.putExtra("web_view_title", MyApplication.getAppContext().getResources()
					.getString(R.string.wizard_adduser_authentication_explain_title));
			webintent.putExtra("web_url",
					CommonUtils.getTroubleShootingUrl("what_mfa", false));
			webintent.putExtra("type", 1014);
			webintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			MyApplication.getAppContext().startActivity(webintent);
			break;

			// ScanSnap Cloud TOP画面　使用開始ボタン
		case R.id.id_adduser_start:
			// 新機能紹介画面表示
			if (m_nCurrentPos == 0) {
				m_nCurrentPos = 1;
				initActivity(false);
			}

			// 新機能紹介画面表示
			else if (m_nCurrentPos == 1) {
				m_nCurrentPos = 2;
				initActivity(false);
			}

			// アカウント登録画面
			else if (m_nCurrentPos == 2) {
				// ユーザ登録
				if (m_nSkip == 0) {
					// In create mode, US locales preset mail distribution to on before step 3
					// draws its switch.
					m_nCurrentPos = 3;
					if(CommonUtils.getRegion(Locale.getDefault().toString()).equals("US") &&
							Locale.getDefault().toString().toUpperCase().endsWith("US")) {
						bMailDistribution = true;
					}
					initActivity(false);
				}
				// 後でユーザ登録を行う場合
				else if(m_nSkip == 2) {
					// Mode 2 skips account entry and goes straight to the country check;
					// m_bWorking is cleared first because adduserRegistration returns at once
					// while it is set.
					m_bWorking = false;
					adduserRegistration();
				}
			} else if (m_nCurrentPos == 3) {
				// 処理中の場合は処理を抜ける
				if(m_bWorking) {
					break;
				}

				// The flag and dialog go up before the mode is checked; the setServerDomain
				// callbacks below clear the flag on each outcome.
				m_bWorking = true;
				processingProgress(true);
				// ログイン
				if (m_nSkip == 1) {
					// エラー表示を非表示に戻す
					((TextView) findViewById(R.id.txt_error))
							.setVisibility(View.GONE);
					((TextView) findViewById(R.id.id_underline_manage_mobile_device))
							.setVisibility(View.GONE);
					// The previous error and device link are cleared before the new attempt, so
					// only the latest result is shown.
					m_bMngDeviceLimit = false;

					// ドメイン設定
					SCloudSdkManager.SetServerDomainCallbacks setServerDomainCb = new SCloudSdkManager.SetServerDomainCallbacks() {
						@Override
						protected void onSuccess() {
							// アクセストークン取得
							SCloudSdkManager.requestAccessToken(
									new SCloudSdkManager.RequestAccessTokenCallbacks() {
										@Override
										protected void onSuccess(
												AccessTokenInfo accesstokenInfo) {
											SCloudSdkManager.getAccount(
													new SCloudSdkManager.GetAccountCallbacks() {
														@Override
														protected void onSuccess(
																AccountInfo accountInfo,
																SubscriptionInfo subscriptionInfo) {
															// The account locale is saved first; step 6 and the
															// agreement links pick regions and URLs from it.
															EntityManager
																	.saveLocale(accountInfo
																			.getLocale());
															// Accounts that use the cloud service go through
															// push registration; others continue in
															// StartUpNotesActivity with mode 2, and this
															// activity finishes.
															if (accountInfo
																	.isUseScanSnapCloud()) {
																//注册广播接收处理GCM注册的后续处理
																mGcmRegistrationReceiver = new GcmRegistrationReceiver();

																// The receiver is registered before register is
																// called, so the result broadcast has a listener.
																IntentFilter intentFilter = new IntentFilter();
																intentFilter
																		.addAction("com.belnonex.pfu.scloud.gcm.loginRegistrationSuccess");
																intentFilter
																		.addAction("com.belnonex.pfu.scloud.gcm.loginRegistrationFailure");

																LocalBroadcastManager
																		.getInstance(
																				MyApplication
																						.getAppContext())
																		.registerReceiver(
																				mGcmRegistrationReceiver,
																				intentFilter);
																//GCM用に保存用
																m_AccountInfo = accountInfo;
																// Google Play Service
																// 利用可能かをチェックして、GCM登録を呼び出す
																if (GcmRegister
																		.checkPlayServices(WizardAddUserActivity.this)) {
																	GcmRegister
																			.register();
																} else {
																	dealAfterRegister();

																	// 广播接收终了
																	LocalBroadcastManager
																			.getInstance(
																					MyApplication
																							.getAppContext())
																			.unregisterReceiver(
																					mGcmRegistrationReceiver);
																}
															} else {
																processingProgress(false);
																m_bWorking = false;

																// 为了控制登陆之后的跳转
																m_nSkip = 2;
																Intent nextIntent = new Intent(
																		WizardAddUserActivity.this,
																		StartUpNotesActivity.class);
																nextIntent
																		.putExtra(
                                                                                "skip_account",
                                                                                2);
																startActivity(nextIntent);
																finish();
															}
														}
														
														@Override
														protected void onFailure(
																SCloudError error,
																ArrayList<String> msgs) {
															// A getAccount failure after a valid token keeps the
															// user on step 3 with the error shown inline.
															processingProgress(false);
															m_bWorking = false;

															// エラーログを処理
															MyLog.addLog(
																	Tag,
																	"requestAccessToken Failure. ErrorCode: "
																			+ String.valueOf(error
																					.getErrCode()),
																	true);

															if (SDKErrorManager
																	.isProxyAuthenticationRequired(error
																			.getErrCode())) {
																AlertDialogFragment
																		.getInstance(
																				error,
																				msgs)
																		.show(getFragmentManager(),
																				Tag);
															}

                                                            // Errors on this path appear inline on step 3 rather
                                                            // than on step 7; initActivity copies mError into
                                                            // the error field because m_nCurrentPos is still 3.
                                                            mError = msgs.get(0)
                                                                + "\n" + msgs.get(1);
                                                            // 画面表示を更新
                                                            initActivity(false);
														}
													});
										}
										
										@Override
										protected void onFailure(
												SCloudError error,
												ArrayList<String> msgs) {
											processingProgress(false);
											m_bWorking = false; 
											
											// エラーログを処理
											m_bMngDeviceLimit = false;
											MyLog.addLog(
													Tag,
													"requestAccessToken Failure. ErrorCode: "
															+ String.valueOf(error
																	.getErrCode()),
													true);

											// Proxy errors show a dialog and then the inline
											// error; 395264 saves step 3 as the previous step and
											// opens the MFA screen without setting mError; 132096
											// also shows the device management link under the
											// error.
											if(SDKErrorManager.isProxyAuthenticationRequired(error.getErrCode())) {
												AlertDialogFragment.getInstance(error, msgs).show(getFragmentManager(), Tag);
											} else if (395264 == error.getErrCode()) {
												m_nPreviousPos = m_nCurrentPos;
												initMFAAuthenticationLayout();
												return;
											} else {
												if(132096==error.getErrCode()){
													m_bMngDeviceLimit = true;
												}
											}
											mError = msgs.get(0) + "\n" + msgs.get(1);
											// 画面表示を更新
											initActivity(false);
										}

									}, getAccount(), getPassword(),getMFACode(), true);
						}

						@Override
						protected void onFailure(
								SCloudError error, ArrayList<String> msgs) {
							processingProgress(false);
							m_bWorking = false;
							
							// エラーログを処理
							MyLog.addLog(
									Tag,
									"setServerDomain Failure. ErrorCode: "
											+ String.valueOf(error.getErrCode()),
									true);
							if (SDKErrorManager.isProxyAuthenticationRequired(error.getErrCode())){
								AlertDialogFragment.getInstance(error, msgs).show(getFragmentManager(), Tag);
							}
							
                            mError = msgs.get(0) + "\n" + msgs.get(1);
                            // 画面表示を更新
                            initActivity(false);
						}
					};
					// The chain starts here: setServerDomain, then requestAccessToken with
					// account, password, MFA code and true, then getAccount.
					SCloudSdkManager.setServerDomain(setServerDomainCb);
				}

				// アカウント作成
				else if (m_nSkip == 0) {
                    // Create mode registers the account after setting the domain; a
                    // registerAccount success continues in adduserRegistration, which checks the
                    // country before step 4.
                    processingProgress(true);
					// ドメイン設定
					SCloudSdkManager.SetServerDomainCallbacks setServerDomainCb = new SCloudSdkManager.SetServerDomainCallbacks() {
						@Override
						protected void onSuccess() {
							// アカウント登録
							SCloudSdkManager.registerAccount(
									new SCloudSdkManager.RegisterAccountCallbacks() {
										@Override
										protected void onSuccess() {
											// Cleared so adduserRegistration, which returns at
											// once while the flag is set, can take it over.
											m_bWorking = false;
											adduserRegistration();
										}

										@Override
										protected void onFailure(
												SCloudError error,
												ArrayList<String> msgs) {
                                            processingProgress(false);
											m_bWorking = false;
											
											// エラーログを処理
											MyLog.addLog(
													Tag,
													"registerAccount Failure. ErrorCode: "
															+ String.valueOf(error
																	.getErrCode()),
													true);

											if (SDKErrorManager.isProxyAuthenticationRequired(error
													.getErrCode())) {
												AlertDialogFragment
														.getInstance(
																error,
																msgs)
														.show(getFragmentManager(),
																Tag);
											}

											// Create-mode failures go to step 7 with m_nBeforePos
											// 3, so its retry button returns to step 3.
											m_arrayMsg = msgs;
											m_sCloudErrorCode = error.getErrCode();
											m_nBeforePos = m_nCurrentPos;
											m_nCurrentPos = 7;
											initActivity(false);
										}
									}, getAccount(), getPassword());
						}

						@Override
						protected void onFailure(
								SCloudError error, ArrayList<String> msgs) {
							processingProgress(false);
							m_bWorking = false;
							
							// エラーログを処理
							MyLog.addLog(
									Tag,
									"setServerDomain Failure. ErrorCode: "
											+ String.valueOf(error.getErrCode()),
									true);
							if (SDKErrorManager.isProxyAuthenticationRequired(error.getErrCode())){
								AlertDialogFragment.getInstance(error, msgs).show(getFragmentManager(), Tag);
							}

							m_arrayMsg = msgs;
							m_sCloudErrorCode = error.getErrCode();
							m_nBeforePos = m_nCurrentPos;
							m_nCurrentPos = 7;
							initActivity(false);
						}
					};
					SCloudSdkManager.setServerDomain(setServerDomainCb);
				}
			} else if(m_nCurrentPos == 13) {
				// 処理中の場合は処理を抜ける
				if(m_bWorking) {
					break;
				}

				// Submitting the code repeats the chain of the step that asked for it, now with
				// mMFACode set.
				m_bWorking = true;
				processingProgress(true);

				// アカウント追加画面でのアクセストークン取得&再試行の場合
				if (m_nPreviousPos == 3 ){
					// ログイン
					if(m_nSkip == 1) {
						// エラー表示を非表示に戻す
						((TextView) findViewById(R.id.txt_error)).setVisibility(View.GONE);
						// Resets the device-link flag; this branch runs only for a code asked for
						// during a login from step 3.
						m_bMngDeviceLimit = false;

						// ドメイン設定
						SCloudSdkManager.SetServerDomainCallbacks setServerDomainCb = new SCloudSdkManager.SetServerDomainCallbacks() {
							@Override
							protected void onSuccess() {
								// アクセストークン取得
								SCloudSdkManager.requestAccessToken(
										new SCloudSdkManager.RequestAccessTokenCallbacks() {
											@Override
											protected void onSuccess(
													AccessTokenInfo accesstokenInfo) {
												SCloudSdkManager.getAccount(
														new SCloudSdkManager.GetAccountCallbacks() {
															@Override
															protected void onSuccess(
																	AccountInfo accountInfo,
																	SubscriptionInfo subscriptionInfo) {
																EntityManager
																		.saveLocale(accountInfo
																				.getLocale());
																if (accountInfo
																		.isUseScanSnapCloud()) {
																	//注册广播接收处理GCM注册的后续处理
																	mGcmRegistrationReceiver = new GcmRegistrationReceiver();

																	IntentFilter intentFilter = new IntentFilter();
																	intentFilter
																			.addAction("com.belnonex.pfu.scloud.gcm.loginRegistrationSuccess");
																	intentFilter
																			.addAction("com.belnonex.pfu.scloud.gcm.loginRegistrationFailure");

																	LocalBroadcastManager
																			.getInstance(
																					MyApplication
																							.getAppContext())
																			.registerReceiver(
																					mGcmRegistrationReceiver,
																					intentFilter);
																	//GCM用に保存用
																	m_AccountInfo = accountInfo;
																	// Google Play Service
																	// 利用可能かをチェックして、GCM登録を呼び出す
																	if (GcmRegister
																			.checkPlayServices(WizardAddUserActivity.this)) {
																		GcmRegister
																				.register();
																	} else {
																		dealAfterRegister();

																		// 广播接收终了
																		LocalBroadcastManager
																				.getInstance(
																						MyApplication
																								.getAppContext())
																				.unregisterReceiver(
																						mGcmRegistrationReceiver);
																	}
																} else {
																	processingProgress(false);
																	m_bWorking = false;
																	// 为了控制登陆之后的跳转
																	m_nSkip = 2;
																	Intent nextIntent = new Intent(
																			WizardAddUserActivity.this,
																			StartUpNotesActivity.class);
																	nextIntent
																			.putExtra(
                                                                                    "skip_account",
                                                                                    2);
																	startActivity(nextIntent);
																	finish();
																}
															}

															@Override
															protected void onFailure(
																	SCloudError error,
																	ArrayList<String> msgs) {
																processingProgress(false);
																m_bWorking = false;

																// エラーログを処理
																MyLog.addLog(
																		Tag,
																		"requestAccessToken Failure. ErrorCode: "
																				+ String.valueOf(error
																				.getErrCode()),
																		true);

																if (SDKErrorManager
																		.isProxyAuthenticationRequired(error
																				.getErrCode())) {
																	AlertDialogFragment
																			.getInstance(
																					error,
																					msgs)
																			.show(getFragmentManager(),
																					Tag);
																}
																mError = msgs.get(0)
																		+ "\n" + msgs.get(1);

																// 画面表示を更新
																initActivity(false);
															}
														});
											}

											@Override
											protected void onFailure(
													SCloudError error,
													ArrayList<String> msgs) {
												processingProgress(false);
												m_bWorking = false;
												m_bMngDeviceLimit = false;
												MyLog.addLog(
														Tag,
														"requestAccessToken Failure. ErrorCode: "
																+ String.valueOf(error
																.getErrCode()),
														true);

												// With the code entered, 395296 shows the server
												// messages and OK resets to an empty login form;
												// 87040 shows fixed invalid-user text with the same
												// reset; 132096 and other codes show the error
												// inline on the MFA screen.
												if(SDKErrorManager.isProxyAuthenticationRequired(error.getErrCode())) {
													AlertDialogFragment.getInstance(error, msgs).show(getFragmentManager(), Tag);
												} else {
													if(132096==error.getErrCode()){
														m_bMngDeviceLimit = true;
													} else if (395296 == error.getErrCode()) {
														AlertDialog.Builder builder = new AlertDialog.Builder(m_curContext);
														builder.setTitle(msgs.get(0));
														builder.setMessage(msgs.get(1));
														builder.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																mError = "";
																m_nCurrentPos = 3;
																m_nSkip = 1;
																m_bWorking = false;
																mAccount = "";
																mPassword = "";
																mMFACode = "";

																initActivity(true);
															}
														});
														// Not cancelable, so the reset runs only through OK.
														builder.setCancelable(false);
														builder.create().show();
														return;
													} else if(87040 == error.getErrCode()){
														// The two entries of msgs are overwritten in place,
														// so the dialog shows a fixed title and a message
														// formatted with the requestAccessToken method id
														// and the error code.
														msgs.set(0, getResources().getString(R.string.scloud_err_unauthorized_invalid_user_title));
														msgs.set(1, String.format(getResources().getString(R.string.scloud_err_unauthorized_invalid_user_message),
																Integer.toString(SCloudSdkManager.MethodEnum.requestAccessToken.id), Integer.toString(error.getErrCode())));

														AlertDialogFragment alertDialog = AlertDialogFragment.getInstance(error, msgs);
														alertDialog.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {

															@Override
															public void onClick() {
																mError = "";
																m_nCurrentPos = 3;
																m_nSkip = 1;
																m_bWorking = false;
																mAccount = "";
																mPassword = "";
																mMFACode = "";

																initActivity(true);
															}
														});
														alertDialog.show(getFragmentManager(), Tag);
														return;
													}
												}

                                                // Remaining failures stay on the MFA screen, with
                                                // the error written into its error field by
                                                // initActivity.
                                                mError = msgs.get(0) + "\n" + msgs.get(1);

                                                // 画面表示を更新
												initActivity(false);
											}
										}, getAccount(), getPassword(), getMFACode(), true);
							}

							@Override
							protected void onFailure(
									SCloudError error, ArrayList<String> msgs) {
								processingProgress(false);
								m_bWorking = false;

								// エラーログを処理
								MyLog.addLog(
										Tag,
										"setServerDomain Failure. ErrorCode: "
												+ String.valueOf(error.getErrCode()),
										true);
								if (SDKErrorManager.isProxyAuthenticationRequired(error.getErrCode())) {
									AlertDialogFragment.getInstance(error, msgs).show(getFragmentManager(), Tag);
								}

								mError = msgs.get(0) + "\n" + msgs.get(1);
								// 画面表示を更新
								initActivity(false);
							}
						};
						SCloudSdkManager.setServerDomain(setServerDomainCb);
					}
				} else if (m_nPreviousPos == 5) {
                    // After a password change the token is requested again with the new password
                    // and the code; no domain call comes first.
                    SCloudSdkManager.requestAccessToken(
                            new SCloudSdkManager.RequestAccessTokenCallbacks() {
                                @Override
                                protected void onSuccess(
                                        AccessTokenInfo accesstokenInfo) {
                                    SCloudSdkManager.getAccount(
                                            new SCloudSdkManager.GetAccountCallbacks() {
                                                @Override
                                                protected void onSuccess(
                                                        AccountInfo accountInfo, SubscriptionInfo subscriptionInfo) {
                                                    // Unlike the login paths from step 3, this success
                                                    // path saves the usage start and trial dates here,
                                                    // before push registration.
                                                    processingProgress(false);
                                                    EntityManager
                                                            .saveLocale(accountInfo
                                                                    .getLocale());
                                                    // The pattern is the ISO 8601 format from
                                                    // MyDateUtils; if the start date fails to parse, the
                                                    // current time is kept as the start.
                                                    SimpleDateFormat f = new SimpleDateFormat(MyDateUtils.Format.ISO8601.getFormat());
                                                    Date startDate = Calendar.getInstance().getTime();
                                                    try {
                                                        startDate = f.parse(accountInfo.getSSCUsageStartDate());
                                                    } catch (ParseException e) {
                                                    }
                                                    EntityManager.saveActivationTrialDate(startDate, Calendar.getInstance().getTime());

                                                    if (accountInfo
                                                            .isUseScanSnapCloud()) {
                                                        // 注册广播接收处理GCM注册的后续处理
                                                        mGcmRegistrationReceiver = new GcmRegistrationReceiver();

                                                        IntentFilter intentFilter = new IntentFilter();
                                                        intentFilter
                                                                .addAction("com.belnonex.pfu.scloud.gcm.loginRegistrationSuccess");
                                                        intentFilter
                                                                .addAction("com.belnonex.pfu.scloud.gcm.loginRegistrationFailure");

                                                        LocalBroadcastManager
                                                                .getInstance(
                                                                        MyApplication
                                                                                .getAppContext())
                                                                .registerReceiver(
                                                                        mGcmRegistrationReceiver,
                                                                        intentFilter);
                                                        // GCM用に保存用
                                                        m_AccountInfo = accountInfo;
                                                        // Google Play Service
                                                        // 利用可能かをチェックして、GCM登録を呼び出す
                                                        if (GcmRegister
                                                                .checkPlayServices(WizardAddUserActivity.this)) {
                                                            GcmRegister
                                                                    .register();
                                                        } else {
                                                            dealAfterRegister();

                                                            // 广播接收终了
                                                            LocalBroadcastManager
                                                                    .getInstance(
                                                                            MyApplication
                                                                                    .getAppContext())
                                                                    .unregisterReceiver(
                                                                            mGcmRegistrationReceiver);
                                                        }
                                                        // Only login mode writes the setup-complete flag
                                                        // here.
                                                        if(m_nSkip == 1) {
                                                            // スキャナ設定済みフラグ設定
                                                            PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit().putBoolean("wizard_set_service_complete", true).apply();
                                                        }
                                                        // The wizard then moves on to ScanTraceActivity with
                                                        // the scanner type and finishes.
                                                        Intent nextIntent = new Intent(WizardAddUserActivity.this, ScanTraceActivity.class);
                                                        nextIntent.putExtra("scanner_type", mScannerType);
                                                        startActivity(nextIntent);
                                                        finish();
                                                    } else {
                                                        // 為了控制登陆之後的跳轉
                                                        Intent nextIntent = new Intent(WizardAddUserActivity.this, StartUpNotesActivity.class);
                                                        // Accounts without the cloud service open
                                                        // StartUpNotesActivity in mode 2 without finishing
                                                        // this activity.
                                                        nextIntent
                                                                .putExtra(
                                                                        "skip_account", 2);
                                                        startActivity(nextIntent);
                                                    }
                                                }

                                                @Override
                                                protected void onFailure(
                                                        SCloudError error,
                                                        ArrayList<String> msgs) {
                                                    processingProgress(false);
                                                    // エラーログを処理
                                                    MyLog.addLog(
                                                            Tag,
                                                            "requestAccessToken Failure. ErrorCode: "
                                                                    + String.valueOf(error
                                                                    .getErrCode()),
                                                            true);

                                                    m_bWorking = false;
                                                    // 画面表示を更新
                                                    mError = msgs.get(0)
                                                            + "\n" + msgs.get(1);
                                                    initActivity(false);
                                                }
                                            });
                                }

                                @Override
                                protected void onFailure(
                                        SCloudError error,
                                        ArrayList<String> msgs) {
                                    // Failure handling matches the step 3 MFA path: a proxy
                                    // dialog, 395296 and 87040 dialogs that reset to an empty
                                    // login form, the 132096 link, otherwise an inline error on
                                    // the MFA screen.
                                    processingProgress(false);
                                    // エラーログを処理
                                    MyLog.addLog(
                                            Tag,
                                            "requestAccessToken Failure. ErrorCode: "
                                                    + String.valueOf(error
                                                    .getErrCode()),
                                            true);

                                    if(SDKErrorManager.isProxyAuthenticationRequired(error.getErrCode())) {
                                        AlertDialogFragment.getInstance(error, msgs).show(getFragmentManager(), Tag);
                                    } else {
                                        if(395296 == error.getErrCode()) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(m_curContext);
                                            builder.setTitle(msgs.get(0));
                                            builder.setMessage(msgs.get(1));
                                            builder.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    mError = "";
                                                    m_nCurrentPos = 3;
                                                    m_nSkip = 1;
                                                    m_bWorking = false;
                                                    mAccount = "";
                                                    mPassword = "";
                                                    mMFACode = "";

                                                    initActivity(true);
                                                }
                                            });
                                            builder.setCancelable(false);
                                            builder.create().show();
                                            return;
                                        } else {
                                            if(132096==error.getErrCode()){
                                                m_bMngDeviceLimit = true;
                                            } else if(87040 == error.getErrCode()){
                                                msgs.set(0, getResources().getString(R.string.scloud_err_unauthorized_invalid_user_title));
                                                msgs.set(1, String.format(getResources().getString(R.string.scloud_err_unauthorized_invalid_user_message),
                                                        Integer.toString(SCloudSdkManager.MethodEnum.requestAccessToken.id), Integer.toString(error.getErrCode())));

                                                AlertDialogFragment alertDialog = AlertDialogFragment.getInstance(error, msgs);
                                                alertDialog.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {

                                                    @Override
                                                    public void onClick() {
                                                        mError = "";
                                                        m_nCurrentPos = 3;
                                                        m_nSkip = 1;
                                                        m_bWorking = false;
                                                        mAccount = "";
                                                        mPassword = "";
                                                        mMFACode = "";

                                                        initActivity(true);
                                                    }
                                                });
                                                alertDialog.show(getFragmentManager(), Tag);
                                                return;
                                            }
                                        }
                                    }
                                    m_bWorking = false;

                                    // 画面表示を更新
                                    mError = msgs.get(0) + "\n" + msgs.get(1);
                                    initActivity(false);
                                }
                            }, getAccount(), getNewPassword(),
                            getMFACode(), true);
                }
			}

			else if (m_nCurrentPos == 4) {
                // Step 4 submits: login mode asks for a provisional password for the address,
                // create mode confirms the account with the verification code.
                processingProgress(true);
                // パスワード再設定
                if (m_nSkip == 1) {
                    // ドメイン設定
                    SCloudSdkManager.SetServerDomainCallbacks setServerDomainCb = new SCloudSdkManager.SetServerDomainCallbacks() {
                        @Override
                        protected void onSuccess() {
                            // 仮パスワード発行
                            SCloudSdkManager.requestANTProvisionalPassword(
                                    new SCloudSdkManager.RequestANTProvisionalPasswordCallbacks() {
                                        @Override
                                        protected void onSuccess() {
                                            // On success the previous error and both passwords are
                                            // cleared, so step 5 opens empty.
                                            processingProgress(false);
                                            // エラーメッセージを破棄
                                            mError = "";
                                            // 仮パスワードと新パスワードを破棄
                                            setProvisionalPassword("");
                                            setNewPassword("");
                                            // パスワード変更画面に遷移
                                            m_nCurrentPos = 5;
                                            initActivity(false);
                                        }

                                        @Override
                                        protected void onFailure(
                                                SCloudError error,
                                                ArrayList<String> msgs) {
                                            processingProgress(false);
                                            // エラーログを処理
                                            MyLog.addLog(
                                                    Tag,
                                                    "requestANTProvisionalPassword Failure. ErrorCode: "
                                                            + String.valueOf(error
                                                            .getErrCode()),
                                                    true);

                                            if (SDKErrorManager.isProxyAuthenticationRequired(error
                                                    .getErrCode())) {
                                                AlertDialogFragment
                                                        .getInstance(
                                                                error,
                                                                msgs)
                                                        .show(getFragmentManager(),
                                                                Tag);
                                            }

                                            // Failures go to step 7 with m_nBeforePos 4; the retry
                                            // button then returns to step 4.
                                            m_arrayMsg = msgs;
                                            m_sCloudErrorCode = error.getErrCode();
                                            m_nBeforePos = m_nCurrentPos;
                                            m_nCurrentPos = 7;
                                            initActivity(false);
                                        }
                                    }, getAccount()
                            );
                        }

                        @Override
                        protected void onFailure(
                                SCloudError error, ArrayList<String> msgs) {
                            processingProgress(false);
                            // エラーログを処理
                            MyLog.addLog(
                                    Tag,
                                    "setServerDomain Failure. ErrorCode: "
                                            + String.valueOf(error.getErrCode()),
                                    true);
                            if (SDKErrorManager.isProxyAuthenticationRequired(error.getErrCode())){
                                AlertDialogFragment.getInstance(error, msgs).show(getFragmentManager(), Tag);
                            }

                            m_arrayMsg = msgs;
                            m_sCloudErrorCode = error.getErrCode();
                            m_nBeforePos = m_nCurrentPos;
                            m_nCurrentPos = 7;
                            initActivity(false);
                        }
                    };
                    SCloudSdkManager.setServerDomain(setServerDomainCb);
                } else if (m_nSkip == 0) {
					// Create mode confirms the account with the address and code, requests a token
					// with the registration password and fetches the account; the progress dialog
					// stays up through setAcceptableUsePolicy.
					SCloudSdkManager.addAccount(new SCloudSdkManager.AddAccountCallbacks() {
						
						@Override
						protected void onSuccess() {
							//アクセストークン取得
							SCloudSdkManager.requestAccessToken(new SCloudSdkManager.RequestAccessTokenCallbacks(){
								@Override
								protected void onSuccess(AccessTokenInfo info) {
									//アカウント情報取得
									SCloudSdkManager.getAccount(new SCloudSdkManager.GetAccountCallbacks(){
										@Override
										protected void onSuccess(AccountInfo info, SubscriptionInfo subInfo) {
											//ユーザー情報をセットする
											EntityManager.saveLocale(info.getLocale());
											// A start date that fails to parse is replaced by the
											// current time.
											SimpleDateFormat f = new SimpleDateFormat(MyDateUtils.Format.ISO8601.getFormat());
									        Date startDate = Calendar.getInstance().getTime();
									        try {
									            startDate = f.parse(info.getSSCUsageStartDate());
									        } catch (ParseException e) {
									        }
											EntityManager.saveActivationTrialDate(startDate, Calendar.getInstance().getTime());
											// The policy chain decides whether step 6 or step 7
											// follows.
											setAcceptableUsePolicy();
										}
										
										@Override
										protected void onFailure(SCloudError error, ArrayList<String> msgs) {
											processingProgress(false);
											// エラーログを処理
											MyLog.addLog(
													Tag,
													"requestAccessToken Failure. ErrorCode: "
															+ String.valueOf(error
																	.getErrCode()),
													true);

											// 画面表示を更新
											m_arrayMsg = msgs;
											m_sCloudErrorCode = error.getErrCode();
											m_nBeforePos = m_nCurrentPos;
											m_nCurrentPos = 7;
											initActivity(false);
										}
									});

								}
								
								@Override
								protected void onFailure(SCloudError error, ArrayList<String> msgs) {
									processingProgress(false);
									// エラーログを処理
									MyLog.addLog(
											Tag,
											"requestAccessToken Failure. ErrorCode: "
													+ String.valueOf(error
															.getErrCode()),
											true);

									if (SDKErrorManager.isProxyAuthenticationRequired(error
											.getErrCode())) {
										AlertDialogFragment
												.getInstance(
														error,
														msgs)
												.show(getFragmentManager(),
														Tag);
									}

									//画面表示を更新
									m_arrayMsg = msgs;
									m_sCloudErrorCode = error.getErrCode();
									m_nBeforePos = m_nCurrentPos;
									m_nCurrentPos = 7;
									initActivity(false);
								}
							}, getAccount(), getPassword(), getMFACode(), true);

						}
						
						@Override
						protected void onFailure(SCloudError error, ArrayList<String> msgs) {
							processingProgress(false);
							// エラーログを処理
							MyLog.addLog(
									Tag,
									"addAccount Failure. ErrorCode: "
											+ String.valueOf(error.getErrCode()),
									true);

							// Authorization errors show only a dialog and leave step 4 in place;
							// other errors go to step 7.
							if (SDKErrorManager.isUnAuthorizedError(error
									.getErrCode())) {
								AlertDialogFragment.getInstance(
										error,
										msgs).show(getFragmentManager(),
										Tag);
							} else {
								if (SDKErrorManager
										.isProxyAuthenticationRequired(error
												.getErrCode())) {
									AlertDialogFragment
											.getInstance(
													error,
													msgs)
											.show(getFragmentManager(),
													Tag);
								}

								//画面表示を更新
								m_arrayMsg = msgs;
								m_sCloudErrorCode = error.getErrCode();
								m_nBeforePos = m_nCurrentPos;
								m_nCurrentPos = 7;
								initActivity(false);
							}
						}
					}, getAccount(), getCode());
				}
			}
			// パスワード変更画面
			else if (m_nCurrentPos == 5) {
                // Step 5 submits the provisional and new passwords, then signs in with the new
                // one.
                processingProgress(true);

                // エラー表示を非表示に戻す
                ((TextView) findViewById(R.id.txt_error))
                        .setVisibility(View.GONE);
                ((TextView) findViewById(R.id.id_underline_manage_mobile_device))
                        .setVisibility(View.GONE);
                m_bMngDeviceLimit = false;

				// 仮パスワード更新
				SCloudSdkManager.updateANTProvisionalPassword(
						new SCloudSdkManager.UpdateANTProvisionalPasswordCallbacks() {
							@Override
							protected void onSuccess() {
								SCloudSdkManager.requestAccessToken(
										new SCloudSdkManager.RequestAccessTokenCallbacks() {
											@Override
											protected void onSuccess(
													AccessTokenInfo accesstokenInfo) {
												SCloudSdkManager.getAccount(
														new SCloudSdkManager.GetAccountCallbacks() {
															@Override
															protected void onSuccess(
																	AccountInfo accountInfo, SubscriptionInfo subscriptionInfo) {
                                                                processingProgress(false);
																EntityManager
																		.saveLocale(accountInfo
																				.getLocale());
                                                                SimpleDateFormat f = new SimpleDateFormat(MyDateUtils.Format.ISO8601.getFormat());
                                                                Date startDate = Calendar.getInstance().getTime();
                                                                try {
                                                                    startDate = f.parse(accountInfo.getSSCUsageStartDate());
                                                                } catch (ParseException e) {
                                                                }
                                                                EntityManager.saveActivationTrialDate(startDate, Calendar.getInstance().getTime());
																if (accountInfo
																		.isUseScanSnapCloud()) {
																	//注册广播接收处理GCM注册的后续处理
																	mGcmRegistrationReceiver = new GcmRegistrationReceiver();

																	IntentFilter intentFilter = new IntentFilter();
																	intentFilter
																			.addAction("com.belnonex.pfu.scloud.gcm.loginRegistrationSuccess");
																	intentFilter
																			.addAction("com.belnonex.pfu.scloud.gcm.loginRegistrationFailure");

																	LocalBroadcastManager
																			.getInstance(
																					MyApplication
																							.getAppContext())
																			.registerReceiver(
																					mGcmRegistrationReceiver,
																					intentFilter);
																	//GCM用に保存用
																	m_AccountInfo = accountInfo;
																	// Google Play Service
																	// 利用可能かをチェックして、GCM登録を呼び出す
																	if (GcmRegister
																			.checkPlayServices(WizardAddUserActivity.this)) {
																		GcmRegister
																				.register();
																	} else {
																		dealAfterRegister();

																		// 广播接收终了
																		LocalBroadcastManager
																				.getInstance(
																						MyApplication
																								.getAppContext())
																				.unregisterReceiver(
																						mGcmRegistrationReceiver);
																	}
                                                                    if(m_nSkip == 1) {
                                                                        // スキャナ設定済みフラグ設定
                                                                        PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit().putBoolean("wizard_set_service_complete", true).apply();
                                                                    }
                                                                    Intent nextIntent = new Intent(WizardAddUserActivity.this, ScanTraceActivity.class);
                                                                    nextIntent.putExtra("scanner_type", mScannerType);
                                                                    startActivity(nextIntent);
                                                                    finish();
                                                                } else {
                                                                    // 為了控制登陸之後的跳轉
                                                                    Intent nextIntent = new Intent(WizardAddUserActivity.this, StartUpNotesActivity.class);
                                                                    nextIntent
                                                                            .putExtra(
                                                                                    "skip_account", 2);
                                                                    startActivity(nextIntent);
                                                                }
															}

															@Override
															protected void onFailure(
																	SCloudError error,
																	ArrayList<String> msgs) {
                                                                processingProgress(false);
																// エラーログを処理
																MyLog.addLog(
																		Tag,
																		"requestAccessToken Failure. ErrorCode: "
																				+ String.valueOf(error
																						.getErrCode()),
																		true);

                                                                // 画面表示を更新
																mError = msgs.get(0)
																		+ "\n" + msgs.get(1);
																initActivity(false);
															}
														});
											}

											@Override
											protected void onFailure(
													SCloudError error,
													ArrayList<String> msgs) {
                                                processingProgress(false);
												// エラーログを処理
												MyLog.addLog(
														Tag,
														"requestAccessToken Failure. ErrorCode: "
																+ String.valueOf(error
																		.getErrCode()),
														true);

												// A 395264 here opens the MFA screen with 5 as the
												// previous step, so the code is then sent together
												// with the new password.
												if(SDKErrorManager.isProxyAuthenticationRequired(error.getErrCode())) {
													AlertDialogFragment.getInstance(error, msgs).show(getFragmentManager(), Tag);
												} else if (395264 == error.getErrCode()) {
													m_nPreviousPos = m_nCurrentPos;
													initMFAAuthenticationLayout();
													return;
												} else {
													if(132096==error.getErrCode()){
														m_bMngDeviceLimit = true;
													}
												}
												mError = msgs.get(0) + "\n" + msgs.get(1);
												// 画面表示を更新
												initActivity(false);
											}
										}, getAccount(), getNewPassword(),
										getMFACode(), true);
							}

							@Override
							protected void onFailure(SCloudError error,
									ArrayList<String> msgs) {
                                processingProgress(false);
								// エラーログを処理
								MyLog.addLog(
										Tag,
										"updateProvisionalPassword Failure. ErrorCode: "
												+ String.valueOf(error
														.getErrCode()),
										true);

								// Authorization errors show only a dialog; all other failures set
								// mError first.
								if (SDKErrorManager.isUnAuthorizedError(error
										.getErrCode())) {
									AlertDialogFragment.getInstance(error,
											msgs).show(getFragmentManager(),
											Tag);
								} else {

									mError = msgs.get(0) + "\n" + msgs.get(1);

									// For 66566 and 66576 the dialog's button moves back to step 4
									// to request a fresh provisional password; other codes redraw
									// step 5 with mError shown.
									if (66566 == error.getErrCode()
											|| 66576 == error.getErrCode()) {
										AlertDialogFragment alertDialog = AlertDialogFragment
												.getInstance(error, msgs);
										alertDialog
												.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {

													@Override
													public void onClick() {
														// Only the step changes; the account typed on step 4
														// is kept for the new request.
														m_nCurrentPos = 4;
														initActivity(false);
													}

												});
										alertDialog.show(getFragmentManager(),
												Tag);
									} else {
										if (SDKErrorManager
												.isProxyAuthenticationRequired(error
														.getErrCode())) {
											AlertDialogFragment
													.getInstance(
															error,
															msgs)
													.show(getFragmentManager(),
															Tag);
										}
										// 画面表示を更新
										initActivity(false);
									}
								}
							}
						}, getAccount(), getProvisionalPassword(),
						getNewPassword());
			}
			// アカウント登録成功後の完了ボタン
			else if (m_nCurrentPos == 6) {
				// Completion returns RESULT_OK to the caller.
				m_nFinishMode = 1;
				setResult(RESULT_OK, new Intent(this, WizardMainActivity.class));
				finish();
			}

			// アカウント登録失敗後のリトライボタン
			else if (m_nCurrentPos == 7) {
				// Marked as deliberate before any branch, including the ones that stay in the
				// wizard.
				m_nFinishMode = 1;
				// Retry target: from step 3 back to 3; from step 4 either close when a device step
				// failed, or in create mode go to 3 for 66566 or 66576 and to 4 otherwise. Other
				// origins only move in mode 2, back to step 3. For example addAccount failing with
				// 66566 leaves m_nBeforePos at 4, and the retry shows step 3.
				if (3 == m_nBeforePos) {
					m_nCurrentPos = 3;
					initActivity(false);
				} else if (4 == m_nBeforePos) {
					if(m_bCancelSetting) {
						setResult(RESULT_CANCELED, new Intent(this, WizardMainActivity.class));
						finish();
					} else {
						if (m_nSkip == 0) {
							if (66566 == m_sCloudErrorCode
									|| 66576 == m_sCloudErrorCode) {
								m_nCurrentPos = 3;
							} else {
								m_nCurrentPos = 4;
							}
						} else {
							m_nCurrentPos = 4;
						}
						initActivity(false);
					}
				} else {
					if (m_nSkip == 2) {
						m_nCurrentPos = 3;
						initActivity(false);
					}
				}
			}

			break;

		// 説明ボタン
		case R.id.img_btn_info:
			// ScanSnap Cloudについて画面で説明ボタン
			m_nFinishMode = 1;
			// The topic opened depends on step and mode; login and mode 2 share the intro topic on
			// steps 1 to 3.
			if (m_nCurrentPos == 0) {
				CommonUtils.callTroubleShooting(mScannerType,
						"what_scansnap_account", false);
			}
			// アカウント登録画面、説明ボタン
			else if (m_nCurrentPos == 1 || m_nCurrentPos == 2
					|| m_nCurrentPos == 3) {
				if (m_nSkip == 1) {
					CommonUtils.callTroubleShooting(
							"intro_trouble",
							false);
				} else if (m_nSkip == 0) {
					CommonUtils.callTroubleShooting(mScannerType,
							"setup_account", false);
				} else if (m_nSkip == 2) {
					CommonUtils.callTroubleShooting(
							"intro_trouble",
							false);
				}
			}

			// パスワードを再設定画面、説明ボタン
			else if (m_nCurrentPos == 4) {
				if (m_nSkip == 1) {
					CommonUtils
							.callTroubleShooting(
									mScannerType,
									"not_receive_resetting_mail",
									false);
				} else if (m_nSkip == 0) {
					CommonUtils
							.callTroubleShooting(
									mScannerType,
									"intro_account_setting_mail",
									false);
				}
			}

			// パスワードを変更画面、説明ボタン
			else if (m_nCurrentPos == 5) {
				CommonUtils
						.callTroubleShooting(
								mScannerType,
								"not_receive_resetting_mail",
								false);
			}
			// エラー画面、説明ボタン
			else if (m_nCurrentPos == 7) {
				CommonUtils.callTroubleShooting(mScannerType,
						"miss_account_entry", false);
			}
			// 多重認証画面、説明ボタン
			else if (m_nCurrentPos == 13) {
				CommonUtils
					.callTroubleShooting(
						mScannerType,
						"mfa_fail",
						false);
			}
			// その他の画面、説明ボタン
			else {
				// Step 6 and any step without its own topic fall through here.
				CommonUtils.callTroubleShooting(mScannerType,
						"intro_account_setting", false);
			}
			break;

		// ScanSnap Cloudについて画面、ScanSnap Cloudサービス利用規約ボタン
		case R.id.id_underline_scansnap_cloud_service_agreement:
			// Uses the saved account locale, or the device locale when none is saved; JP and EU
			// regions have fixed pages and other regions choose by strDistributor. A confirmed
			// result as 1017 sets bit 2.
			m_nFinishMode = 1;
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra(
					"web_view_title",
					getResources().getString(
							R.string.txt_title_scansnap_cloud_service_agreement));
			String deviceLocale = EntityManager.loadLocale();
			if (deviceLocale == null) {
				deviceLocale = Locale.getDefault().toString();
			}
			if (deviceLocale != null) {
				String region = CommonUtils.getRegion(deviceLocale);
				if (region.equals("JP")) {
					intent.putExtra("web_url",
							getResources().getString(R.string.pref_agreement));
					MyLog.d(Tag, "Locale: " + deviceLocale
							+ ", pref_agreement: "
							+ getResources()
									.getString(R.string.pref_agreement));
				} else if (region.equals("EU")) {
					intent.putExtra(
							"web_url",
							getResources().getString(
									R.string.pref_agreement_eu));
					MyLog.d(Tag,
							"Locale: " + deviceLocale + ", pref_agreement_eu: "
									+ getResources().getString(
											R.string.pref_agreement_eu));
				// 米国 FAL
				} else if (strDistributor.equals("FAL")){
					intent.putExtra(
							"web_url",
							getResources().getString(
									R.string.pref_agreement_us_fal));
					MyLog.d(Tag,
							"Locale: " + deviceLocale + ", pref_agreement_us_fal: "
								+ getResources().getString(
										R.string.pref_agreement_us_fal));
				// 米国 PAPL
				} else if (strDistributor.equals("PAPL")) {
					intent.putExtra(
							"web_url",
							getResources().getString(
									R.string.pref_agreement_us_papl));
					MyLog.d(Tag,
							"Locale: " + deviceLocale + ", pref_agreement_us_papl: "
								+ getResources().getString(
										R.string.pref_agreement_us_papl));
				// 米国 FCPA
				} else {
					intent.putExtra(
							"web_url",
							getResources().getString(
									R.string.pref_agreement_us_fcpa));
					MyLog.d(Tag,
							"Locale: " + deviceLocale + ", pref_agreement_us_fcpa: "
								+ getResources().getString(
										R.string.pref_agreement_us_fcpa));
				}
			}
			startActivityForResult(intent, 1017);
			break;

		// アカウント登録画面、ScanSnapアカウント利用規約ボタン
		case R.id.id_underline_scansnap_account_agreement:
			// Same URL choice as the cloud service terms, with the account terms pages; a
			// confirmed result as 1008 sets bit 1.
			m_nFinishMode = 1;
			Intent intent_manual = new Intent(this, WebViewActivity.class);
			intent_manual
					.putExtra(
							"web_view_title",
							getResources()
									.getString(
											R.string.txt_title_scansnap_account_agreement));
			String deviceLocale_manual = EntityManager.loadLocale();
			if (deviceLocale_manual == null) {
				deviceLocale_manual = Locale.getDefault().toString();
			}
			if (deviceLocale_manual != null) {
				String region = CommonUtils.getRegion(deviceLocale_manual);
				if (region.equals("JP")) {
					intent_manual
							.putExtra(
									"web_url",
									getResources().getString(
											R.string.pref_scansnap_agreement_term_jp));
					MyLog.d(Tag,
							"Locale: "
									+ deviceLocale_manual
									+ ", pref_scansnap_agreement_term_jp: "
									+ getResources()
											.getString(
													R.string.pref_scansnap_agreement_term_jp));
				} else if (region.equals("EU")) {
					intent_manual
							.putExtra(
									"web_url",
									getResources().getString(
											R.string.pref_scansnap_agreement_term_eu));
					MyLog.d(Tag,
							"Locale: "
									+ deviceLocale_manual
									+ ", pref_scansnap_agreement_term_eu: "
									+ getResources()
											.getString(
													R.string.pref_scansnap_agreement_term_eu));
				// 米国 FAL
				} else if (strDistributor.equals("FAL")){
					intent_manual.putExtra(
							"web_url",
							getResources().getString(
									R.string.pref_scansnap_agreement_term_us_fal));
					MyLog.d(Tag,
							"Locale: " + deviceLocale_manual + ", pref_scansnap_agreement_term_us_fal: "
								+ getResources().getString(
										R.string.pref_scansnap_agreement_term_us_fal));
				// 米国 PAPL
				} else if (strDistributor.equals("PAPL")) {
					intent_manual.putExtra(
							"web_url",
							getResources().getString(
									R.string.pref_scansnap_agreement_term_us_papl));
					MyLog.d(Tag,
							"Locale: " + deviceLocale_manual + ", pref_scansnap_agreement_term_us_papl: "
								+ getResources().getString(
										R.string.pref_scansnap_agreement_term_us_papl));
				// 米国 FCPA
				} else {
					intent_manual.putExtra(
							"web_url",
							getResources().getString(
									R.string.pref_scansnap_agreement_term_us_fcpa));
					MyLog.d(Tag,
							"Locale: " + deviceLocale_manual + ", pref_scansnap_agreement_term_us_fcpa: "
								+ getResources().getString(
										R.string.pref_scansnap_agreement_term_us_fcpa));
				}
			}
			startActivityForResult(intent_manual, 1008);
			break;

		// アカウント登録画面、プライバシーポリシーボタン
		case R.id.id_underline_gdpr:
			// Privacy page with the same URL choice. From step 2 the result returns as 1018 and
			// sets bit 4; from any other step the page gets show_agree until agreed and returns as
			// 1020, setting bit 8.
			m_nFinishMode = 1;
			Intent intent_policy = new Intent(this, WebViewActivity.class);
			intent_policy.putExtra("web_view_title",
					getResources().getString(R.string.text_mail_distribute_gdpr_title));
			String deviceLocale_policy = EntityManager.loadLocale();
			if (deviceLocale_policy == null) {
				deviceLocale_policy = Locale.getDefault().toString();
			}
			if (deviceLocale_policy != null) {
				String region = CommonUtils.getRegion(deviceLocale_policy);
				if (region.equals("JP")) {
					intent_policy.putExtra(
							"web_url",
							getResources().getString(
									R.string.pref_scansnap_agreement_privacy_jp));
					MyLog.d(Tag,
							"Locale: " + deviceLocale_policy + ", pref_policy: "
									+ getResources().getString(
											R.string.pref_scansnap_agreement_privacy_jp));
				} else if (region.equals("EU")) {
					intent_policy.putExtra(
							"web_url",
							getResources().getString(
									R.string.pref_scansnap_agreement_privacy_eu));
					MyLog.d(Tag,
							"Locale: " + deviceLocale_policy + ", pref_policy_eu: "
									+ getResources().getString(
										R.string.pref_scansnap_agreement_privacy_eu));
				// 米国 FAL
				} else if (strDistributor.equals("FAL")){
					intent_policy.putExtra(
							"web_url",
							getResources().getString(
									R.string.pref_scansnap_agreement_privacy_us_fal));
					MyLog.d(Tag,
							"Locale: " + deviceLocale_policy + ", pref_policy_north_america: "
									+ getResources().getString(
											R.string.pref_scansnap_agreement_privacy_us_fal));
				// 米国 PAPL
				} else if (strDistributor.equals("PAPL")) {
					intent_policy.putExtra(
							"web_url",
							getResources().getString(
									R.string.pref_scansnap_agreement_privacy_us_papl));
					MyLog.d(Tag,
							"Locale: " + deviceLocale_policy + ", pref_policy_north_america: "
									+ getResources().getString(
											R.string.pref_scansnap_agreement_privacy_us_papl));
				// 米国 FCPA
				} else {
					intent_policy.putExtra(
							"web_url",
							getResources().getString(
									R.string.pref_scansnap_agreement_privacy_us_fcpa));
					MyLog.d(Tag,
							"Locale: " + deviceLocale_policy + ", pref_policy_north_america: "
									+ getResources().getString(
											R.string.pref_scansnap_agreement_privacy_us_fcpa));
				}
			}
			if (m_nCurrentPos == 2) {
				startActivityForResult(intent_policy, 1018);

			} else {
				intent_policy.putExtra(
						"show_agree", !bAgreedGdpr);
				startActivityForResult(intent_policy, 1020);
			}
			break;

		// モバイルデバイス管理ボタン
		case R.id.id_underline_manage_mobile_device:
			m_nFinishMode = 1;
			CommonUtils.callOnlineManagementAccount(
					2, getFragmentManager());
			break;

		// パスワードを再設定画面、パスワードを再設定ボタン
		case R.id.id_forget_password:
			// Only login and mode 2 offer the reset; it clears the inline error and shows step 4.
			if (this.m_nSkip != 0) {
				mError = "";
				m_nCurrentPos = 4;
				initActivity(false);
			}
			break;

        case R.id.forget_mfa_code :
            // Handled only on the MFA screen. OK resets to an empty login form in mode 1 and then
            // opens online account management; cancel leaves everything as it is.
            if(m_nCurrentPos == 13) {
                AlertDialog.Builder builders = new AlertDialog.Builder(m_curContext);
                builders.setMessage(getResources()
                        .getString(R.string.pref_title_account_authentication_dialog_message));
                builders.setNegativeButton(getResources().getString(R.string.button_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builders.setPositiveButton(getResources().getString(R.string.btn_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Same reset as the MFA error dialogs: empty fields, mode 1, and
                                // step 3 drawn with cleared views.
                                mError = "";
                                m_nCurrentPos = 3;
                                m_nSkip = 1;
                                m_bWorking = false;
                                mAccount = "";
                                mPassword = "";
                                mMFACode = "";
                                initActivity(true);

                                CommonUtils.callOnlineManagementAccount(0,
                                        getFragmentManager());
                            }
                        });
                builders.setCancelable(false);

                AlertDialog alerts = builders.create();
                alerts.show();
                break;
            }
			break;
		}
	}

    /**
     * Looks up country settings for the device locale before registration continues. When bit
     * 0x0001 is set a non-cancelable confirmation dialog comes first: next goes on, cancel
     * re-enables the button and stays. Going on means step 4 in create mode or the policy chain in
     * mode 2. m_bWorking keeps a second call out while the lookup runs and is cleared when the
     * lookup answers.
     */
    private void adduserRegistration() {

        if (m_bWorking) {
            return;
        } else {
            m_bWorking = true;
        }

        processingProgress(true);
        // The button is disabled during the lookup and re-enabled by the dialog's cancel or by a
        // later redraw.
        m_button.setEnabled(false);
        m_button.setBackgroundResource(R.drawable.btn_disabled_selector);

        String strLocale = Locale.getDefault().toString();
        SCloudSdkManager.getCountryInfo(new SCloudSdkManager.GetCountryInfoCallbacks() {
            @Override
            protected void onSuccess(CountryInfo countryInfo) {
                processingProgress(false);

                // this country needs an extra confirmation before the user is added
                if ((countryInfo.getSettingsForCountry() & 0x0001) == 1) {
                    // The test above passes exactly when the lowest bit is set: settings 5 (binary
                    // 101) show the dialog, 4 (binary 100) do not.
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
                            // The flag is cleared before moving on, because neither step 4 nor the
                            // policy chain uses it.
                            m_bWorking = false;

                            if (m_nSkip == 0) {
                                m_nCurrentPos = 4;
                                initActivity(false);
                            } else if (m_nSkip == 2) {
                                processingProgress(true);
                                setAcceptableUsePolicy();
                            }
                        }
                    });
                } else {

                    m_bWorking = false;

                    // Without the dialog, create mode goes to step 4 and mode 2 starts the policy
                    // chain; the current step is redrawn afterwards.
                    if (m_nSkip == 0) {
                        m_nCurrentPos = 4;
                    } else if (m_nSkip == 2) {
                        processingProgress(true);
                        setAcceptableUsePolicy();

                    }

                    initActivity(false);
                }
            }

            @Override
            protected void onFailure(SCloudError error, ArrayList<String> lstMessages) {
                m_bWorking = false;
                processingProgress(false);
                MyLog.addLog(Tag,"getCountryInfo Failure. ErrorCode: " + String.valueOf(error.getErrCode()), true);

                // Authorization errors show only a dialog and keep the current step; other errors,
                // including proxy errors after their dialog, go to step 7.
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

    /**
     * Only swaps backgrounds on press and release and returns false, so the click still fires.
     * Events with more than one pointer return true and are consumed here.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        if(event.getPointerCount() != 1) {
            return true;
        }

        if(R.id.img_btn_info == view.getId()){
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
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

    /**
     * In create mode each return to the front shows the operation history, resets m_nFinishMode
     * and m_bUserDisconnect, and rebuilds the current step with cleared views, restoring typed
     * values from the fields of this activity.
     */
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

    /**
     * Hides any progress dialog. If no deliberate exit was marked (mode value 0 or 2), setup has
     * not finished and no reconnection started, m_nFinishMode becomes 2.
     */
    @Override
    protected void onPause() {
        super.onPause();

        processingProgress(false);

        if((m_nFinishMode == 0 || m_nFinishMode == 2) && !m_bSsCloudSettingFinish && !m_bStartReconnect) {
            m_nFinishMode = 2;

        }
    }

    /**
     * Starts push registration when Play Services are available, without a receiver, and continues
     * at once: mode 1 opens ScanTraceActivity and finishes, mode 0 sets step 6, marks setup
     * finished and stores the account in preferences and the password in wizardPassword; mode 2
     * only registers. Its caller redraws afterwards.
     */
    public void gcmRegister(){

        // No receiver listens on this path, so the registration result does not change the flow.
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
            // The account goes to the default preferences under wizard_account.
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
            shared.edit().putString("wizard_account", mAccount).apply();
            wizardPassword = mPassword;
            MyLog.addLog(Tag, "gcmRegister() !mSkip end", false);
        }

    }

    /**
     * Plain accessors for the values typed on steps 3, 4, 5 and 13; the request calls read them
     * through these rather than from the views.
     */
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

    /**
     * A canceled result from any page ends the wizard with restart code 3. On RESULT_OK the
     * request code tells which agreement page answered; when it reported show_success_result the
     * matching bit is added if missing and the step is redrawn. Requests 1019 and 1020 also record
     * GDPR agreement, and 1019 then turns mail distribution on at the server.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode)
        {
            case RESULT_OK:
                // Any confirmed page result clears the reconnect flag first.
                m_bStartReconnect = false;
                Bundle extra = data.getExtras();
                // show_success_result defaults to false, so a page that omits it sets no bit.
                boolean bShowSuccessResult = extra.getBoolean("show_success_result", false);

                if(requestCode == 1008 ) {
                    // Adding only when the bit is clear keeps += from carrying into the next bit;
                    // adding 1 to an already set bit 1 would give 2 and mark the cloud terms
                    // instead.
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
                // For 1020 the bit and first-time state change, and bAgreedGdpr becomes true only
                // when the page reports agreed_gdpr.
                if(requestCode == 1020 ) {
                    if (bShowSuccessResult) {
                        if ((m_nCheckAgreement & 0x08) == 0) {
                            m_nCheckAgreement += 0x08;
                        }
                        // Any confirmed mail privacy page ends the first-time state, so step 6
                        // shows the switch from now on.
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
                        // With agreement the server setting is turned on and the switch follows
                        // the outcome; without it the switch is turned off. Either way the step is
                        // redrawn.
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
                        // A result without show_success_result turns the switch off and redraws.
                        Switch mail_distribution = (Switch) findViewById(R.id.id_swc_mail_distribution);
                        mail_distribution.setChecked(false);
                        processingProgress(false);
                        initActivity(true);
                    }
                }
                break;
            // RESULT_CANCELED from any launched page closes the wizard with restart code 3, not
            // only from agreement pages.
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

    /**
     * Shows or hides the single progress dialog. Showing replaces any dialog already up; hiding
     * with none up does nothing, so callbacks can call it in any order.
     */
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

    /**
     * Scanner service callbacks this wizard does not act on; each only logs. The cloud info and
     * profile callbacks below are the ones that change the step.
     */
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

    /**
     * Device-side cloud setup finished: step 6 is shown, setup is marked finished, and
     * wizard_add_scanner_complete is stored after the redraw.
     */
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

    /**
     * Device-side failure: the two messages come from SDKErrorManager instead of a server list,
     * the server code is set to 0, and m_bCancelSetting makes step 7 offer close.
     */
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

    /**
     * Same handling as the cloud info success, for profile setup.
     */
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

    /**
     * Same handling as the cloud info failure, with messages for the profile method.
     */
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

    /**
     * Handles the result of push registration started after a login or password change. Success
     * runs dealAfterRegister; failure deletes the saved access token, writes the two messages into
     * mError and redraws the current step. Either way it unregisters itself, so it acts on one
     * result.
     */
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
                // 262145 is used when the broadcast carries no code.
                int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 262145);
                @SuppressWarnings("unchecked")
                ArrayList<String> errorMsg = (ArrayList)intent.getSerializableExtra(EXTRA_ERROR_MSG);
                MyLog.addLog(Tag, "ACTION_LOGIN_REGISTRATION_FAILURE Failure. ErrorCode: " + errorCode, true);
                if(SDKErrorManager.isProxyAuthenticationRequired(errorCode)) {
                    AlertDialogFragment.getInstance(errorCode, errorMsg.get(0), errorMsg.get(1)).show(getFragmentManager(), Tag);
                }
                // The error is shown inline on the current step, after the optional proxy dialog.
                mError = errorMsg.get(0) + "\n" + errorMsg.get(1);
                initActivity(false);
                LocalBroadcastManager.getInstance(MyApplication.getAppContext())
                        .unregisterReceiver(mGcmRegistrationReceiver);
            }
        }
    }

    /**
     * Result of the unregistration started from the policy dialog's cancel button: success returns
     * to StartUpActivity with FLAG_ACTIVITY_CLEAR_TOP, failure shows the two messages in a dialog.
     * It stays registered until onDestroy.
     */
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

    /**
     * Finishes a successful login or password change once push registration is done or skipped.
     * Mode 1 opens ScanTraceActivity and finishes; mode 0 moves to step 6, marks setup finished
     * and stores the account and wizardPassword without redrawing. In every mode it then saves
     * trial dates from m_AccountInfo and sets wizard_set_service_complete.
     */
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
            wizardPassword = mPassword;
            MyLog.addLog(Tag, "gcmRegister() !mSkip end", false);

        }
        // Same fallback as the other date parses: a start date that fails to parse becomes the
        // current time.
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
