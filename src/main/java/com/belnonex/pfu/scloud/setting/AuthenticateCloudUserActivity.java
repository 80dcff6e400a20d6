/*
 * Asks the signed-in cloud user to re-enter their password before a scanner operation runs: adding
 * a scanner, deleting one, setting up an access point, updating firmware or resetting a profile.
 * In one mode it instead checks the stored wizard credentials at once and shows only a waiting
 * screen. The static createIntent overloads store the caller mode and scanner details in static
 * fields, and onCreate and onClick read them later, so an overload must be called before the
 * activity starts. onCreate builds the screen for the mode and fetches the account name. The
 * authenticate button then verifies the password with SCloudSdkManager.checkAccount and, on
 * success, either starts the next wizard screen or deletes the scanner. onActivityResult resets
 * the wizard-processing flag and finishes with the result.
 */
package com.belnonex.pfu.scloud.setting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belnonex.pfu.mobile.device.PFUSSDevice;
import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AccountInfo;
import com.belnonex.pfu.scloud.AlertDialogFragment;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.ScannerDeviceInfo;
import com.belnonex.pfu.scloud.SubscriptionInfo;
import com.belnonex.pfu.scloud.activity.WizardAddUserActivity;
import com.belnonex.pfu.scloud.activity.WizardMainActivity;
import com.belnonex.pfu.scloud.activity.WizardScannerConnectActivity;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.MyProgressDialog;
import com.belnonex.pfu.scloud.util.OperationHistory;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;
import com.belnonex.pfu.scloud.util.SDKErrorManager;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Serves as both click and touch listener for the info button and the authenticate button; the
 * forget-password text uses it only as a click listener.
 */
public class AuthenticateCloudUserActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener {

	private Button m_btnNext = null;
	private Context m_context = null;
	/**
	 * Scanner details and caller mode are kept in static fields, not intent extras. createIntent
	 * fills them and every later instance reads them, so values from an earlier launch remain
	 * until some overload overwrites them.
	 */
	private static String m_serialNumber = "";
	/**
	 * Set from Build.VERSION.SDK_INT in onCreate and read by readBitMap; until any onCreate has
	 * run it holds 0.
	 */
	private static int m_nApiLevel;
	private static String m_DevName = "";
	private static String m_strScannerType = "";
	private static String m_strMacAddress = "";
	private static int m_nFirmCatetory;	// no need for ix1300
	private static String Tag = "AuthenticateCloudUserActivity";

	private TextView m_txtForget = null;
	/**
	 * Mode code chosen by the caller, compared against the SETTING_ACTIVITY_* values in onCreate,
	 * onClick, onTouch, the text watcher and showAlertDialog.
	 */
	private static int m_nCallFromWho;
	/**
	 * Caller modes accepted as nCallFromWho; they are plain static ints rather than constants, so
	 * each comparison reads the current field value.
	 */
	public static int SETTING_ACTIVITY_ADD_SCANNER = 0;
	public static int SETTING_ACTIVITY_DELETE_SCANNER = 1;
	public static int SETTING_ACTIVITY_ADD_AP = 2;
	public static int SETTING_ACTIVITY_ONLINE_UPDATE_FIRMWARE = 3;
	public static int SETTING_ACTIVITY_ADD_SCANNER_AFTER_WIZARD = 4;
	public static int SETTING_ACTIVITY_PROFILE_RESET = 5;
	/**
	 * Sent to AccountChangeActivity as both the return_to and screen_page extras when the
	 * forget-password text is tapped.
	 */
	private static final int THIS_ACTIVITY_ID_FOR_FORGET_PASSWORD = 3;
	/**
	 * Account name and entered password, handed to WizardMainActivity or
	 * WizardScannerConnectActivity after checkAccount succeeds. The account comes from the
	 * wizard_account preference in the after-wizard mode and from getAccount in every other mode.
	 */
	private static String m_strAccount;
	private static String m_strPassword;

	private static PFUSSDevice mDevice;

	/**
	 * Static, so an SDK callback dismisses whichever progress dialog was shown last; each
	 * dismissal nulls it so that a later dismissal is skipped.
	 */
	private static MyProgressDialog m_progressDialog;
	private Toolbar m_toolbar;
	private ImageButton imgBtnInfo;
	/**
	 * Holds whichever permission dialog is showing; that dialog's button dismisses it and clears
	 * this field.
	 */
	private Dialog m_PermissionDlg;

	/**
	 * Stores the mode and all scanner details from a ScannerDeviceInfo, which the delete, access
	 * point and firmware flows read as name, type, MAC, serial and firm category. The returned
	 * intent carries no extras.
	 */
	public static Intent createIntent(Context context, int nCallFromWho,
			ScannerDeviceInfo scannerObject) {
		m_nCallFromWho = nCallFromWho;
		m_serialNumber = scannerObject.getSerialNumber();
		m_DevName = scannerObject.getScannerName();
		m_strScannerType = scannerObject.getScannerType();
		m_strMacAddress = scannerObject.getScannerMac();
		m_nFirmCatetory = scannerObject.getFirmCategory();	// no need for ix1300

		Intent intent = new Intent(context, AuthenticateCloudUserActivity.class);
		return intent;
	}

	/**
	 * Sets only the mode, so the serial, name, type and MAC keep the values from any earlier call.
	 */
	public static Intent createIntent(Context context, int nCallFromWho) {
		m_nCallFromWho = nCallFromWho;
		Intent intent = new Intent(context, AuthenticateCloudUserActivity.class);
		return intent;
	}

	/**
	 * Stores the serial, the mode and the device object; the name, type and MAC keep their earlier
	 * values.
	 */
	public static Intent createIntent(Context context, int nCallFromWho,
			String serialNumber, PFUSSDevice device) {
		m_serialNumber = serialNumber;
		m_nCallFromWho = nCallFromWho;
		mDevice = device;
		Intent intent = new Intent(context, AuthenticateCloudUserActivity.class);
		return intent;
	}
	
	
	/**
	 * Decodes a raw image resource as an RGB_565 bitmap.
	 */
	public static Bitmap readBitMap(Context context, int resId){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		
		// The purgeable and input-shareable options are set only below API 21. Because m_nApiLevel
		// is 0 until onCreate runs, a call made before then also takes this branch.
		if(m_nApiLevel < 21) {
			opt.inPurgeable = true;
			opt.inInputShareable = true;
		}
		
		Bitmap bmp = null;
		// Decodes from the raw stream with the RGB_565 options; decodeResource, which ignores
		// those options, is used only when no stream comes back.
		InputStream is = context.getResources().openRawResource(resId);
		if(null != is){
			bmp=BitmapFactory.decodeStream(is,null,opt);
		}else{
			bmp = BitmapFactory.decodeResource(context.getResources(), resId);
		}
		
		//after image decoded, input stream need to be closed.
		try {
			// Closing happens after decoding in either case; a failure to close is logged, and the
			// decoded bitmap is still returned.
			if(is != null) {
				is.close();
			}
		} catch (Exception e) {
			MyLog.e(Tag,"string cannot be parsed as an integer value." ,e);
		}
		return bmp;
	}

	/**
	 * Builds the screen for the mode in m_nCallFromWho. Every mode except ADD_SCANNER_AFTER_WIZARD
	 * goes on to the password field, the getAccount call, the orientation lock and the
	 * forget-password link. That mode returns early after starting its own checkAccount.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyLog.addLog(Tag, "onCreate() begin", false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_authenticate_clouduser_scanner);

		m_context = this;
		// Recorded before any readBitMap call below, so the API-level check there sees the real
		// level.
		m_nApiLevel = Build.VERSION.SDK_INT;

		m_toolbar = (Toolbar) findViewById(R.id.toolbar);
		// Without a toolbar onCreate stops here, leaving the button, the password field and all
		// listeners unset.
		if (m_toolbar == null) {
			return;
		}
		m_toolbar.setTitleTextColor(Color.WHITE);
		setSupportActionBar(m_toolbar);
		CommonUtils.marqueeTitle(m_toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		m_toolbar.setNavigationIcon(R.drawable.ic_menu_back);

		imgBtnInfo = (ImageButton) findViewById(R.id.img_btn_info);
		imgBtnInfo.setVisibility(View.VISIBLE);
		imgBtnInfo.setOnClickListener(this);
		imgBtnInfo.setOnTouchListener(this);

		m_btnNext = (Button) findViewById(R.id.id_start_authen);
		m_btnNext.setOnTouchListener(this);
		m_btnNext.setOnClickListener(this);
		// Starts disabled; the text watcher below enables it once the password has at least one
		// character.
		m_btnNext.setEnabled(false);
		m_btnNext.setBackgroundResource(R.drawable.btn_disabled_selector);

		LinearLayout layout = (LinearLayout) findViewById(R.id.top_scanner_group);
		TextView txtTitle = (TextView) findViewById(R.id.id_authenticate_content);

		// Show different UI according different scanner.
		ImageView imgDeviceIcon = (ImageView) findViewById(R.id.imgIcon);
		
		if (m_nCallFromWho == SETTING_ACTIVITY_ADD_SCANNER) {
			m_toolbar.setTitle(R.string.pref_title_scanner_add_title);
			txtTitle.setText(getResources().getString(
					R.string.txt_add_scanner_title));
			layout.setVisibility(View.GONE);
		} else if (m_nCallFromWho == SETTING_ACTIVITY_DELETE_SCANNER) {
			m_toolbar.setTitle(R.string.pref_title_scanner_delete_title);
			layout.setVisibility(View.VISIBLE);
			TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
			m_btnNext.setText(getResources().getString(
					R.string.pref_title_scannner_delete));
			txtTitle.setText(getResources().getString(
					R.string.txt_delete_scanner_title));
			txtHeader.setText(m_DevName);

			// The icon is chosen by substring of the lowercased scanner type, and the first match
			// wins. ix1500 and ix1600 share one image, and a type matching none of the tests
			// leaves the layout's default icon.
			if (m_strScannerType.toLowerCase().contains("ix100")) {
				imgDeviceIcon.setImageBitmap(readBitMap(m_context, R.drawable.img_ix100_normal));
			} else if (m_strScannerType.toLowerCase().contains("ix500")) {
				imgDeviceIcon.setImageBitmap(readBitMap(m_context, R.drawable.img_ix500_normal));
			} else if (m_strScannerType.toLowerCase().contains("ix1500")
					|| m_strScannerType.toLowerCase().contains("ix1600")) {
				/*
				 * ix1500 / ix1600
				 */
				imgDeviceIcon.setImageBitmap(readBitMap(m_context, R.drawable.img_norn_normal));
			} else if (m_strScannerType.toLowerCase().contains("ix1300")) {
				imgDeviceIcon.setImageBitmap(readBitMap(m_context, R.drawable.img_ix1300_normal));
			}
		}else if (m_nCallFromWho == SETTING_ACTIVITY_ADD_AP) {
			m_toolbar.setTitle(R.string.pref_title_scanner_access_point_setting);
			layout.setVisibility(View.GONE);
			txtTitle.setText(getResources().getString(
					R.string.txt_set_access_point_title));
			// The location explanation dialog is offered only while first_check_permission is
			// still true, that is, until its Next button has been tapped once.
			if (isFirstCheckPermission())
			checkLocationPermission();
		} else if (m_nCallFromWho == SETTING_ACTIVITY_ONLINE_UPDATE_FIRMWARE) {
			m_toolbar.setTitle(R.string.pref_title_firm_update);
			layout.setVisibility(View.GONE);
			txtTitle.setText(getResources().getString(
					R.string.txt_update_scanner_firmware));
		} else if (m_nCallFromWho == SETTING_ACTIVITY_ADD_SCANNER_AFTER_WIZARD) {
			//RelativeLayout replace ScrollView
			LayoutInflater inflater = getLayoutInflater();
			// Replaces the scroll view that holds the password form with a waiting layout placed
			// below the toolbar, so this mode shows only a progress message.
			View menuBackView = inflater.inflate(R.layout.wizard_setting_waiting, null);
			RelativeLayout layoutforwizard = (RelativeLayout) menuBackView.findViewById(R.id.wizard_setting_waiting_layout);
			RelativeLayout setting = (RelativeLayout) findViewById(R.id.id_setting_scanner_layout);
			setting.removeView((ScrollView) findViewById(R.id.scrollView1));
			RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			rllp.addRule(RelativeLayout.BELOW, R.id.toolbar);
			layoutforwizard.setLayoutParams(rllp);
			setting.addView(layoutforwizard);
			
			TextView waiting_text = (TextView)findViewById(R.id.id_progressBar_text);
			waiting_text.setText(getResources().getString(R.string.progress_msg));
			
			// Blank title, hidden info button and no toolbar back arrow; the toolbar is set up
			// again because it was already configured above for the normal layout.
			m_toolbar.setTitle("");
			imgBtnInfo.setVisibility(View.INVISIBLE);
			setSupportActionBar(m_toolbar);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			m_toolbar.setTitleTextColor(Color.WHITE);
			CommonUtils.marqueeTitle(m_toolbar);
			m_toolbar.setNavigationIcon(null);
			
			//get account info from preference
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
			// The account comes from the wizard_account preference and the password from
			// WizardAddUserActivity's static field; either one, when missing, becomes an empty
			// string.
			m_strAccount = pref.getString("wizard_account", "");
			m_strPassword = WizardAddUserActivity.wizardPassword == null ? "" : WizardAddUserActivity.wizardPassword;
			// On success, clears the operation history and starts WizardMainActivity with mode 2
			// and request code 7, which onActivityResult handles by clearing the processing flag
			// and going back. Unauthorized errors show a plain alert. Other errors go through
			// showAlertDialog, whose OK finishes this activity in this mode.
			SCloudSdkManager.checkAccount(new SCloudSdkManager.CheckAccountCallbacks() {
				
				@Override
				protected void onSuccess() {
					OperationHistory.clear();
					startActivityForResult(WizardMainActivity.createIntent(getApplicationContext(), 2, m_strAccount, m_strPassword), 7);
				}
				
				@Override
				protected void onFailure(SCloudError scloudError,
						ArrayList<String> scloudPartnerErrors) {
					if (SDKErrorManager.isUnAuthorizedError(scloudError.getErrCode())) {
						AlertDialogFragment alertDlg = AlertDialogFragment.getInstance(scloudError, scloudPartnerErrors);
						alertDlg.show(getFragmentManager(), Tag);
					} else {
						showAlertDialog(scloudError, scloudPartnerErrors);
					}
				}
			}, m_strPassword);
			
			//remove account info after use them.
			pref.edit().remove("wizard_account").remove("wizard_password").apply();
			WizardAddUserActivity.wizardPassword = null;
			
			//identify extra-large layout tablet device to allow landscape screen. Otherwise forbid landscape.
			if((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE){
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
			
			MyLog.addLog(Tag, "onCreate() modified by lbr end", false);
			// Returns before the password widgets, getAccount and the forget-password setup, which
			// this mode does not use.
			return;
		} else if (m_nCallFromWho == SETTING_ACTIVITY_PROFILE_RESET) {
			m_toolbar.setTitle(R.string.pref_title_profile_reset);
			txtTitle.setText(getResources().getString(
					R.string.profile_reset_input_pwd));
			layout.setVisibility(View.GONE);
		}

		final EditText edtPassword = (EditText) this
				.findViewById(R.id.edt_password);
		final CheckBox checkBox = (CheckBox) this.findViewById(R.id.switch_password);
		// Captured once, so each toggle builds from the original input type rather than from the
		// previous toggle's value.
		final int defaultIType = edtPassword.getInputType();
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// ORs one of two fixed values into the original type, depending on whether the
					// box is checked.
					edtPassword.setInputType(defaultIType | 144);
				} else {
					edtPassword.setInputType(defaultIType | 128);
				}
				// To keep input cursor new position
				edtPassword.setSelection(edtPassword.getText().length());
			}
		});

		edtPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty password enables the button, red in delete mode and light blue
				// otherwise; clearing the field disables it again.
				if (s.toString().length() >= 1) {
					m_btnNext.setEnabled(true);
					if (m_nCallFromWho == SETTING_ACTIVITY_DELETE_SCANNER)
						m_btnNext
								.setBackgroundResource(R.drawable.button_normal_red);
					else
						m_btnNext
								.setBackgroundResource(R.drawable.button_normal_light_blue);
				} else {
					m_btnNext.setEnabled(false);
					m_btnNext
							.setBackgroundResource(R.drawable.btn_disabled_selector);
				}
			}
		});

		// Shown while the account is fetched; both callbacks dismiss it.
		m_progressDialog = MyProgressDialog.show(m_context,
				getResources().getString(R.string.progress_msg));
		SCloudSdkManager.getAccount(new SCloudSdkManager.GetAccountCallbacks() {

			@Override
			protected void onSuccess(AccountInfo info, SubscriptionInfo subscriptionInfo) {
				if (null != m_progressDialog) {
					m_progressDialog.dismiss();
					m_progressDialog = null;
				}
				TextView txtReg = (TextView) findViewById(R.id.reg_name);
				String regName = info.getUserName();
				txtReg.setText(regName);
				// The fetched user name replaces whatever m_strAccount held and is later sent to
				// the next screen and to the forget-password screen. Before it arrives,
				// m_strAccount keeps its earlier static value.
				m_strAccount = regName;
			}

			@Override
			protected void onFailure(SCloudError scloudError,
					ArrayList<String> scloudPartnerErrors) {
				if (null != m_progressDialog) {
					m_progressDialog.dismiss();
					m_progressDialog = null;
				}
				AlertDialogFragment alertDialog = AlertDialogFragment.getInstance(scloudError, scloudPartnerErrors);
				alertDialog.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
					
					@Override
					public void onClick() {
						// Dismissing this error leaves the screen through onBackPressed.
						AuthenticateCloudUserActivity.this.onBackPressed();
					}
				});
				alertDialog.show(getFragmentManager(), Tag);
			}
		});
		
		
		//identify extra-large layout tablet device to allow landscape screen. Otherwise forbid landscape.
		if((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

		m_txtForget = (TextView) findViewById(R.id.txt_forget_password);
		m_txtForget.setClickable(true);
		m_txtForget.setOnClickListener(this);
		MyLog.addLog(Tag, "onCreate() end", false);
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed runs first. The keyboard is then hidden with the decor view's token
		// if the window still has one, and finish is called explicitly.
		super.onBackPressed();
		View currentFocus = getWindow().peekDecorView();
		if (currentFocus != null && currentFocus.getWindowToken() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
					INPUT_METHOD_SERVICE);
			inputMethodManager
					.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		}
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar back arrow behaves like the back key; action_settings is consumed with no
		// effect.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.action_settings:
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Used only for ix1300 scanners in access point mode. GPS must be enabled, and then the
	 * location permission for the running API level must be granted. Example: on API 30 with GPS
	 * on and only coarse location granted, the fine-location check fails and the result is false.
	 */
	private boolean checkIX1300Permission() {
		if (!isLocationEnabled())
			return false;

		// From Q on, fine location is required. From M to P, coarse location is enough. Below M
		// the install-time grant is enough.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			int locationState = this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
			return locationState == PackageManager.PERMISSION_GRANTED;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int locationState = this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
			return locationState == PackageManager.PERMISSION_GRANTED;
		}
		return true;
	}

	/**
	 * Reports that permission or location is missing. The dialog is not cancelable, so only its OK
	 * button closes it, and from API S the second text line is replaced with a different message.
	 */
	public void showNoPermissionDlg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(
				R.layout.wizard_ix1300_no_permission_dialog, (ViewGroup) findViewById(R.id.dialog));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			TextView permissionText = view.findViewById(R.id.id_no_permission_txt_2);
			permissionText.setText(getResources().getString(R.string.msg_permission_grant_fail_4));
		}

		Button btnOK = (Button) view.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				m_PermissionDlg.dismiss();
				m_PermissionDlg = null;
			}
		});

		builder.setView(view);
		builder.setCancelable(false);
		m_PermissionDlg = builder.create();
		m_PermissionDlg.show();
	}

	/**
	 * Checks only the GPS provider; when no LocationManager is available the result is false.
	 */
	public boolean isLocationEnabled() {
		boolean providerEnable = false;

		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null){
			providerEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}

		return providerEnable;
	}

	/**
	 * Request codes for the two permission prompts, one for each API range.
	 */
	private final static int ACCESS_COARSE_LOCATION_RQ = 201;
	private final static int ACCESS_FINE_LOCATION_RQ = 401;
	/**
	 * Shows an explanation dialog before asking for location: fine location from Q, coarse
	 * location from M to P, and nothing below M or when the permission is already granted. Tapping
	 * Next clears first_check_permission so the dialog is not offered on later launches, then
	 * raises the system prompt.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void checkLocationPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			int locationState = this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
			if (locationState != PackageManager.PERMISSION_GRANTED){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				View view = this.getLayoutInflater().inflate(
						R.layout.wizard_alert_dialog, (ViewGroup)findViewById(R.id.dialog));

				Button btnNext = (Button)view.findViewById(R.id.btn_next);
				btnNext.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view){
						m_PermissionDlg.dismiss();
						m_PermissionDlg = null;

						Context appContext = MyApplication.getAppContext();
						SharedPreferences pref = appContext.getSharedPreferences("pref_name_permission", Context.MODE_PRIVATE);
						pref.edit().putBoolean("first_check_permission", false).apply();

						requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
								ACCESS_FINE_LOCATION_RQ);
					}
				});

				builder.setView(view);
				builder.setCancelable(false);
				m_PermissionDlg = builder.create();
				m_PermissionDlg.show();
			}

		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int locationState = this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
			if (locationState != PackageManager.PERMISSION_GRANTED) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				View view = this.getLayoutInflater().inflate(
						R.layout.wizard_alert_dialog, (ViewGroup)findViewById(R.id.dialog));

				Button btnNext = (Button)view.findViewById(R.id.btn_next);
				btnNext.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view){
						m_PermissionDlg.dismiss();
						m_PermissionDlg = null;

						Context appContext = MyApplication.getAppContext();
						SharedPreferences pref = appContext.getSharedPreferences("pref_name_permission", Context.MODE_PRIVATE);
						pref.edit().putBoolean("first_check_permission", false).apply();

						requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
								ACCESS_COARSE_LOCATION_RQ);
					}
				});

				builder.setView(view);
				builder.setCancelable(false);
				m_PermissionDlg = builder.create();
				m_PermissionDlg.show();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Returns true when the preference has never been written, and false once the explanation
	 * dialog's Next button has been tapped.
	 */
	public boolean isFirstCheckPermission(){
		Context appContext = MyApplication.getAppContext();
		SharedPreferences pref = appContext.getSharedPreferences("pref_name_permission", Context.MODE_PRIVATE);
		return pref.getBoolean("first_check_permission", true);
	}

	/**
	 * Hides the keyboard for every click, then dispatches by view id to the forget-password link,
	 * the authenticate button or the info button.
	 */
	@Override
	public void onClick(View v) {
		MyLog.addLog(Tag, "onClick() begin", false);
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
				INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		if (R.id.txt_forget_password == v.getId()) {
			MyLog.addLog(Tag, "onClick()" + String.valueOf(v.getId()), false);
			// Hands the current account name to the password-recovery screen.
			Intent intent = new Intent(m_context, AccountChangeActivity.class);
			intent.putExtra("mail_address", m_strAccount);
			intent.putExtra("return_to",
					THIS_ACTIVITY_ID_FOR_FORGET_PASSWORD);
			intent.putExtra("screen_page",
					THIS_ACTIVITY_ID_FOR_FORGET_PASSWORD);
			startActivity(intent);
		} else if (R.id.id_start_authen == v.getId()) {
			// In access point mode an ix1300 is stopped before the password is checked if GPS or
			// location permission is missing; the dialog explains why, and the entered password is
			// left as it is.
			if (m_nCallFromWho == SETTING_ACTIVITY_ADD_AP) {
				if (m_strScannerType.toLowerCase().contains("ix1300")
						&& !checkIX1300Permission()) {
					showNoPermissionDlg();
					return;
				}
			}

			EditText edtPassword = (EditText) findViewById(R.id.edt_password);
			m_strPassword = edtPassword.getText().toString();

			// Overwrites m_progressDialog; the callbacks below dismiss this one.
			m_progressDialog = MyProgressDialog.show(m_context,
					getResources().getString(R.string.progress_msg));
			SCloudSdkManager.checkAccount(new SCloudSdkManager.CheckAccountCallbacks() {
				
				@Override
				protected void onSuccess() {
					// What happens after a correct password depends on the mode. Add scanner and
					// profile reset both start WizardMainActivity, using mode and request code 5
					// when the launching intent has wizard_add_scanner_not_complete set to true,
					// and 2 otherwise.
					if (m_nCallFromWho == SETTING_ACTIVITY_ADD_SCANNER) {
						OperationHistory.clear();
						Intent wizardIntent = getIntent();
						if (wizardIntent.getBooleanExtra("wizard_add_scanner_not_complete", false)) {
							startActivityForResult(WizardMainActivity.createIntent(getApplicationContext(), 5, m_strAccount, m_strPassword), 5);
						} else {
							startActivityForResult(WizardMainActivity.createIntent(getApplicationContext(), 2, m_strAccount, m_strPassword), 2);
						}
					} else if (m_nCallFromWho == SETTING_ACTIVITY_DELETE_SCANNER) {
						// Deletion runs asynchronously and its own callbacks finish the activity
						// or show an error. The progress dialog below is dismissed as soon as the
						// request has been started.
						deleteScanner(m_serialNumber);
					} else if (m_nCallFromWho == SETTING_ACTIVITY_ADD_AP) {
						OperationHistory.clear();
	
						// Maps the type to a code by substring, tested in this order: ix100 gives
						// 2, ix500 gives 1, ix1500 gives 3, ix1600 gives 4, ix1300 gives 5, and
						// anything else stays -1. Example: "iX1600" lowercases to "ix1600", fails
						// the first three tests and yields 4.
						int nScannerType = -1;
						String strScannerType = m_strScannerType;
						if (strScannerType.toLowerCase().contains("ix100")) {
							nScannerType = 2;
						} else if (strScannerType.toLowerCase().contains("ix500")) {
							nScannerType = 1;
						} else if (strScannerType.toLowerCase().contains("ix1500")) {
							nScannerType = 3;
						} else if (strScannerType.toLowerCase().contains("ix1600")) {
							nScannerType = 4;
						} else if (strScannerType.toLowerCase().contains("ix1300")) {
							nScannerType = 5;
						}
	
						// Set before the connect screen starts; onActivityResult resets it for
						// request code 1.
						WizardMainActivity.isWizardMainProcessing = true;
						startActivityForResult(WizardScannerConnectActivity
								.createIntent(m_context,
										1,
										m_DevName, nScannerType, m_strAccount,
										m_strPassword), 1);
					} else if (m_nCallFromWho == SETTING_ACTIVITY_ONLINE_UPDATE_FIRMWARE) {
						OperationHistory.clear();
	
						int nScannerType = -1;
						String strScannerType = m_strScannerType;
						if (strScannerType.toLowerCase().contains("ix100")) {
							nScannerType = 2;
						} else if (strScannerType.toLowerCase().contains("ix500")) {
							nScannerType = 1;
						} else if (strScannerType.toLowerCase().contains("ix1500")) {
							nScannerType = 3;
						} else if (strScannerType.toLowerCase().contains("ix1600")) {
							nScannerType = 4;
						} else if (strScannerType.toLowerCase().contains("ix1300")) {
							nScannerType = 5;
						}
	
						// Set before the firmware flow starts; onActivityResult resets it for
						// request code 3.
						WizardMainActivity.isWizardMainProcessing = true;
						// ix1500 and ix1600 are passed by serial number, ix100 by name plus firm
						// category, and every other code, including -1, by name.
						if (nScannerType == 3 || nScannerType == 4) {
							startActivityForResult(WizardScannerConnectActivity
									.createIntent(m_context,
											3,
											m_serialNumber, nScannerType, m_strAccount,
											m_strPassword),
									3);
						} else if (nScannerType == 2) {
							startActivityForResult(
									WizardScannerConnectActivity.createIntent(m_context,
											3,
											m_DevName, nScannerType, m_strAccount,
											m_strPassword, m_nFirmCatetory),
									3);
						} else {
							startActivityForResult(
									WizardScannerConnectActivity.createIntent(m_context,
											3,
											m_DevName, nScannerType, m_strAccount,
											m_strPassword), 3);
						}
					} else if (m_nCallFromWho == SETTING_ACTIVITY_PROFILE_RESET) {
						OperationHistory.clear();
						Intent wizardIntent = getIntent();
						if (wizardIntent.getBooleanExtra("wizard_add_scanner_not_complete", false)) {
							startActivityForResult(WizardMainActivity.createIntent(getApplicationContext(), 5, m_strAccount, m_strPassword), 5);
						} else {
							startActivityForResult(WizardMainActivity.createIntent(getApplicationContext(), 2, m_strAccount, m_strPassword), 2);
						}
					}
					// Dismissed once the next step has been started, whatever the mode.
					if (null != m_progressDialog) {
						m_progressDialog.dismiss();
						m_progressDialog = null;
					}
				}
				
				@Override
				protected void onFailure(SCloudError scloudError,
						ArrayList<String> scloudPartnerErrors) {
					// Unauthorized errors use a plain alert with no callback, so the button stays
					// disabled until the password text changes. Other errors go through
					// showAlertDialog, whose OK recomputes the button state.
					if (null != m_progressDialog) {
						m_progressDialog.dismiss();
						m_progressDialog = null;
					}
					if (SDKErrorManager.isUnAuthorizedError(scloudError.getErrCode())) {
						AlertDialogFragment alertDlg = AlertDialogFragment.getInstance(scloudError, scloudPartnerErrors);
						alertDlg.show(getFragmentManager(), Tag);
					} else {
						showAlertDialog(scloudError, scloudPartnerErrors);
					}
					//if user did not input account or password,it can not be entered  next step.
						m_btnNext.setEnabled(false);
						m_btnNext.setBackgroundResource(R.drawable.btn_disabled_selector);
						// Puts the cursor at the end of the rejected password so it can be
						// corrected in place.
						EditText pasword = (EditText) findViewById(R.id.edt_password);
						pasword.setSelection(pasword.getText().length());//input cursor at end
				}
			},m_strPassword);
		} else if (R.id.img_btn_info == v.getId()) {
			// In access point mode, ix1300 scanners get the screen_access_point topic through the
			// call that also takes 5, and other types get it through the plain call; every other
			// mode uses screen_scansnap_mobile.
			if (m_nCallFromWho == SETTING_ACTIVITY_ADD_AP) {
				if (m_strScannerType.toLowerCase().contains("ix1300")) {
					CommonUtils.callOnlineHelp(5,"screen_access_point", getFragmentManager());
				} else {
					CommonUtils.callOnlineHelp("screen_access_point", getFragmentManager());
				}
			} else {
				CommonUtils.callOnlineHelp("screen_scansnap_mobile", getFragmentManager());
			}
		}
		MyLog.addLog(Tag, "onClick() end", false);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		MyLog.addLog(Tag, "onTouch() begin", false);
		if (event.getPointerCount() != 1) {
			return false;
		}
		if (R.id.img_btn_info == v.getId()) {
			// The info button shows the pressed color on down and turns transparent on up or
			// cancel.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				imgBtnInfo
						.setBackgroundResource(R.color.image_button_info_down);
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				imgBtnInfo
						.setBackgroundResource(com.belnonex.pfu.camerascanner.R.color.transparent);
				break;
			}
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if ((R.id.id_start_authen == v.getId())
						|| (R.id.id_start_authen == v.getId())) {
					// Looks the button up again by the touched view's id before styling it.
					m_btnNext = (Button) findViewById(v.getId());
					if (m_nCallFromWho == SETTING_ACTIVITY_DELETE_SCANNER)
						m_btnNext
								.setBackgroundResource(R.drawable.button_clicked_red);
					else
						m_btnNext
								.setBackgroundResource(R.drawable.button_clicked_light_blue);
				} else
					return false;
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				// On up, the normal style for the mode is restored.
				if (m_nCallFromWho == SETTING_ACTIVITY_DELETE_SCANNER)
					m_btnNext
							.setBackgroundResource(R.drawable.button_normal_red);
				else
					m_btnNext
							.setBackgroundResource(R.drawable.button_normal_light_blue);
				break;
			}
		}
		MyLog.addLog(Tag, "onTouch() end", false);
		return false;
	}

	/**
	 * Dismisses any progress dialog, then shows the error. In the after-wizard mode OK finishes
	 * the activity. Otherwise OK applies the same rule as the text watcher, enabling the button
	 * only when the password is non-empty.
	 */
	private void showAlertDialog(SCloudError scloudError,
			ArrayList<String> scloudPartnerErrors) {
		MyLog.addLog(Tag, "showAlertDialog() begin", false);
		if (null != m_progressDialog) {
			m_progressDialog.dismiss();
			m_progressDialog = null;
		}
		AlertDialogFragment newFragment = AlertDialogFragment.getInstance(scloudError, scloudPartnerErrors);
		newFragment.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
			
			@Override
			public void onClick() {
				if (m_nCallFromWho == SETTING_ACTIVITY_ADD_SCANNER_AFTER_WIZARD) {
					finish();
					return;
				}
				//if user did not input account or password,it can not be entered  next step.
				EditText passwordText = (EditText) findViewById(R.id.edt_password);

				if (passwordText.getText().toString().length() >= 1) {
						m_btnNext.setEnabled(true);
						if (m_nCallFromWho == SETTING_ACTIVITY_DELETE_SCANNER)
							m_btnNext.setBackgroundResource(R.drawable.button_normal_red);
						else
							m_btnNext.setBackgroundResource(R.drawable.button_normal_light_blue);
					} else {
						m_btnNext.setEnabled(false);
						m_btnNext.setBackgroundResource(R.drawable.btn_disabled_selector);
					}
			}
		});
		newFragment.show(getFragmentManager(), Tag);
		MyLog.addLog(Tag, "showAlertDialog() end", false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MyLog.addLog(Tag, "onActivityResult() begin", false);
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 1, 3 and 7, from the connect, firmware and after-wizard launches, clear
		// WizardMainActivity.isWizardMainProcessing; codes 2 and 5 leave it unchanged.
		switch (requestCode) {
		case 3:
			WizardMainActivity.isWizardMainProcessing = false;
			break;
		case 1:
			WizardMainActivity.isWizardMainProcessing = false;
			break;
		case 7:
			WizardMainActivity.isWizardMainProcessing = false;
			break;
		}
		switch (resultCode) {
		// RESULT_OK finishes the activity and reports RESULT_OK to the caller only for request 3.
		// With no break it continues into the cancel case, so a request-7 result calls
		// onBackPressed whether it succeeded or was cancelled. Example: request 1 with
		// RESULT_CANCELED does nothing beyond the flag reset.
		case Activity.RESULT_OK:
			if(requestCode==3) {
				setResult(Activity.RESULT_OK, new Intent(this, ScannerSettingActivity.class));
			} 
			finish();
			// falls through
		case Activity.RESULT_CANCELED:
			if (requestCode == 7) {
	 			onBackPressed();
			 }
			break;
		default:
			break;
		}
		MyLog.addLog(Tag, "onActivityResult() end", false);
	}

	/**
	 * Sets a result intent that names ScannerSettingActivity as its component, then finishes; used
	 * after a successful deletion.
	 */
	private void finishSelf(int resultCode) {
		setResult(resultCode, new Intent(this, ScannerSettingActivity.class));
		finish();
	}

	/**
	 * Asks the cloud SDK to remove the device with this serial. Success finishes with RESULT_OK;
	 * failure shows an error alert and leaves the screen open with the password still entered.
	 */
	public void deleteScanner(String serialNumber) {
		MyLog.addLog(Tag, "deleteScanner() begin", false);
		SCloudSdkManager.deleteDevice(new SCloudSdkManager.DeleteDeviceCallbacks() {
			
			@Override
			protected void onSuccess() {
				finishSelf(Activity.RESULT_OK);
			}
			
			@Override
			protected void onFailure(SCloudError scloudError,
					ArrayList<String> scloudPartnerErrors) {
				AlertDialogFragment newFragment = AlertDialogFragment.getInstance(scloudError, scloudPartnerErrors);
				newFragment.show(getFragmentManager(), Tag);
			}
		}, serialNumber);
		MyLog.addLog(Tag, "deleteScanner() end", false);
	}
}
