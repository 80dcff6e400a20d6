/*
 * Hosts the scan history screen: it places a document-type spinner in the toolbar and a
 * ScanTraceFragment tagged "trace" in the content frame, then runs a chain of account checks each
 * time it resumes. The chain is getAccount, then getAcceptableUsePolicy, then checkBefore, then
 * checkWizardFinished, then updateAccessToken when needed, then trialScanSnap, which ends in
 * either the scanner user-entry dialog or the add-scanner dialog. Each step starts the next one
 * from its own asynchronous callback, so the order is fixed. The mIsResume flag, the progress
 * dialog and the cached AlertDialog fields are shared across these callbacks, and onDestroy
 * dismisses them.
 */
package com.belnonex.pfu.scloud;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.activity.StartUpActivity;
import com.belnonex.pfu.scloud.camera.CapturePreviewActivity;
import com.belnonex.pfu.scloud.drawer.NavigationDrawerActivity;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.gcm.GcmNotification;
import com.belnonex.pfu.scloud.gcm.GcmRegister;
import com.belnonex.pfu.scloud.setting.SaveServiceActivity;
import com.belnonex.pfu.scloud.setting.ScannerListActivity;
import com.belnonex.pfu.scloud.setting.SettingActivity;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.MyAlertDialogFragment;
import com.belnonex.pfu.scloud.util.MyDateUtils;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.MyProgressDialog;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;
import com.belnonex.pfu.scloud.util.SDKErrorManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the fragment's Callbacks target, so a tapped list row comes back through onItemClicked.
 */
public class ScanTraceActivity extends NavigationDrawerActivity implements ScanTraceFragment.Callbacks{
	private static final String TAG = "ScanTraceActivity";
	/**
	 * True only between onResume and onPause. Asynchronous callbacks check it so that they do not
	 * start activities or show dialogs while the screen is in the background.
	 */
	private boolean mIsResume=false;
	/**
	 * Locale string set from local storage, the account, or the device default. userEntry reads it
	 * to decide whether to offer the registration dialog.
	 */
	private String mLocale;
	private MyProgressDialog mProgressDialog;
	/**
	 * Not read or written anywhere in this class.
	 */
	private int mScannerCount=0;
	private Spinner mSpinner;
	/**
	 * Holds the most recent add-scanner dialog. trialScanSnap rebuilds it on every non-activated
	 * result, and onDestroy dismisses it.
	 */
	private AlertDialog mWizardAddScannerDialog;
	private AlertDialog mWizardAddScannerNotCompleteDialog;
	private AlertDialog mWizardSetServiceNotCompleteDialog;
	private AlertDialog mVersionCheckDialog;
	private AlertDialog mUserEntryDialog;
	/**
	 * Request codes let onRequestPermissionsResult tell the storage request apart from the
	 * notification request.
	 */
	private static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 101;
	/**
	 * Static and public so it can be read from outside any instance. It is set to true at the
	 * start of onCreate and back to false in onDestroy.
	 */
	public static boolean isScanTraceProcessing =false;
	private static final int REQUEST_PERMISSION_POST_NOTIFICATIONS = 501;
	private ActivationInfo m_activationInfo;
	/**
	 * Copied from a preference in checkBefore. It decides whether the version-info dialog's OK
	 * button passes true to checkWizardFinished, which forces a token refresh.
	 */
	boolean hasShowedVersion12xDialog=false;
    /**
     * Kept so that a later policy result can dismiss an earlier policy dialog before showing a new
     * one, which keeps the dialogs from stacking.
     */
    private AlertDialog mAcceptableUsePolicyDialog = null;

	/**
	 * Builds the intent from the application context, so callers need no Context of their own.
	 */
	public static Intent createIntent(){
		return new Intent(MyApplication.getAppContext(),ScanTraceActivity.class);

	}

	/**
	 * The flag is raised before the token check, so it is already true even when onCreate finishes
	 * early to return to the start-up screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        isScanTraceProcessing=true;
        MyLog.d(TAG,"onCreate");

		super.onCreate(savedInstanceState);

		super.initTransferSelectedPosition();

		/*
		 * if access token removed, move StartUpActivity.
		 */
		if(EntityManager.loadAccessToken()==null){
			Intent i = StartUpActivity.createIntent(getApplicationContext());
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			return;
		}

		int screenLayout=getResources().getConfiguration().screenLayout;
		// Masks out the size bits of screenLayout. A normal or large screen, for example, does not
		// equal SCREENLAYOUT_SIZE_XLARGE, so it is locked to portrait; only extra-large screens
		// may rotate.
		if((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)!=Configuration.SCREENLAYOUT_SIZE_XLARGE){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}


		Toolbar toolbar = super.getToolbar();

		CommonUtils.marqueeTitle(toolbar);

		// Spinner
		mSpinner = (Spinner) getLayoutInflater().inflate(R.layout.spinner_scan_trace,toolbar,false);
		toolbar.addView(mSpinner);
		 AdapterView.OnItemSelectedListener listener = mOnItemSelectedListener;
		 mSpinner.setOnItemSelectedListener(listener);
		 mSpinner.setFocusable(false);

		// Created here so that every later callback can call show and dismiss on it. onDestroy
		// clears it.
		mProgressDialog = new MyProgressDialog(this,getResources().getString(R.string.progress_msg));
		// Starts the list with document type 0, the same type the spinner's default position maps
		// to.
		Fragment fragment =ScanTraceFragment.getInstance(false,0);
		FragmentManager mng = getFragmentManager();
		mng.beginTransaction().replace(R.id.content_frame, fragment,"trace").commit();
		/*
		 * start detailActivity if notification_id exists.
		 */
		if(getIntent().hasExtra("notification_id")){
			// The default of 0 means a missing int extra never matches 4. With id 4, the settings
			// screen and then the scanner list open on top of it.
			if( getIntent().getIntExtra("notification_id",0) == 4){
				Intent i = SettingActivity.createIntent(getApplicationContext());
				startActivity(i);
				i = ScannerListActivity.createIntent(getApplicationContext(),1);
				startActivity(i);
			} else {
				// Any other notification id opens the detail for the document named in the
				// "document_id" extra. A null id does nothing in startDetailActivity.
				startDetailActivity(getIntent().getStringExtra("document_id"));
			}
		} else {
			GcmNotification.clearNotifyScan();
		}
		// Both permission checks run on every creation, including a launch from a notification.
		checkStoragePermission();
		checkPostNotificationsPermission();
	}

	/**
	 * Runs the account check chain only for intents without a notification extra. onNewIntent
	 * replaces the intent, so a later plain launch turns the check back on.
	 */
	@Override
	protected void onResume() {
		MyLog.d(TAG,"onResume");
		super.onResume();
		mIsResume=true;


		if(!getIntent().hasExtra("notification_id")){
					// The progress dialog stays up across several chained calls. Each branch that
					// stops the chain or shows its own dialog dismisses it.
					mProgressDialog.show();
					/*
					 * check if user account still remains.
					 */
					SCloudSdkManager.getAccount(new SCloudSdkManager.GetAccountCallbacks() {

							@Override
							protected void onSuccess(AccountInfo accountInfo, SubscriptionInfo subscriptionInfo) {
								// An account that no longer uses the service loses its local token
								// and is sent back to start-up, so the rest of the chain does not
								// run.
								if (!accountInfo.isUseScanSnapCloud()) {
									//account already deleted.
									mProgressDialog.dismiss();
									EntityManager.deleteAccessToken();
									Intent intent = StartUpActivity.createIntent(getApplicationContext());
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								} else {
									// Skips the locale and trial-date work while the activity is
									// finishing. The policy check below still runs.
									if (!isFinishing()) {
										mLocale = EntityManager.loadLocale();
										// A locally stored locale takes priority. The account's
										// locale is used and saved only when nothing is stored
										// yet.
										if (mLocale == null) {
											mLocale = accountInfo.getLocale();
											EntityManager.saveLocale(mLocale);
										}
										// first login date
										if (EntityManager.loadActivationTrialDate() == null) {
											SimpleDateFormat sdf = new SimpleDateFormat(MyDateUtils.Format.ISO8601.getFormat());
											Date createDate = Calendar.getInstance().getTime();
											try {
												createDate = sdf.parse(accountInfo.getSSCUsageStartDate());
											} catch (ParseException e) {
											}
											EntityManager.saveActivationTrialDate(createDate, Calendar.getInstance().getTime());

										}
									}

									SCloudSdkManager.getAcceptableUsePolicy(new SCloudSdkManager.GetAcceptableUsePolicyCallbacks(){

										@Override
										protected void onSuccess(UsePolicyInfo info) {
											// A true result shows the policy-refresh dialog with
											// agreement_type 1. A license that is not yet agreed
											// shows the same kind of dialog with agreement_type 2.
											// Only when neither applies does the chain go on to
											// checkBefore.
											if (info.isResult()) {
												if(mAcceptableUsePolicyDialog!=null){
													mAcceptableUsePolicyDialog.dismiss();
													mAcceptableUsePolicyDialog =null;
												}
												mProgressDialog.dismiss();
												AlertDialog.Builder builder = new AlertDialog.Builder(ScanTraceActivity.this);
												builder.setTitle(getResources().getString(R.string.txt_service_policy_refresh_title));
												builder.setMessage(getResources().getString(R.string.txt_service_policy_refresh_content));
												builder.setPositiveButton(getResources().getString(R.string.btn_ok) , new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														Intent intent = new Intent(ScanTraceActivity.this, AccetableUsePolicyActivity.class);
														intent.putExtra("agreement_type", 1);
														startActivity(intent);
													}
												});
												mAcceptableUsePolicyDialog= builder.create();
												// The dialog cannot be cancelled by back or an
												// outside tap, so the user must press OK and open
												// the agreement screen.
												mAcceptableUsePolicyDialog.setCancelable(false);
												mAcceptableUsePolicyDialog.setCanceledOnTouchOutside(false);
												mAcceptableUsePolicyDialog.show();
											} else if (info.isAgreed_scansnap_account_license() == false) {
												if(mAcceptableUsePolicyDialog!=null){
													mAcceptableUsePolicyDialog.dismiss();
													mAcceptableUsePolicyDialog =null;
												}
												mProgressDialog.dismiss();
												AlertDialog.Builder builder = new AlertDialog.Builder(ScanTraceActivity.this);
												builder.setTitle(getResources().getString(R.string.txt_scansnap_account_regist_title));
												builder.setMessage(getResources().getString(R.string.txt_scansnap_account_regist_msg));
												builder.setPositiveButton(getResources().getString(R.string.btn_ok) , new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														Intent intent = new Intent(ScanTraceActivity.this, AccetableUsePolicyActivity.class);
														intent.putExtra("agreement_type", 2);
														startActivity(intent);
													}
												});
												mAcceptableUsePolicyDialog = builder.create();
												mAcceptableUsePolicyDialog.setCancelable(false);
												mAcceptableUsePolicyDialog.setCanceledOnTouchOutside(false);
												mAcceptableUsePolicyDialog.show();
											} else {
												checkBefore();
											}
										}

										// A failed policy request does not block the user; the
										// chain goes on to checkBefore as if the policy were
										// already agreed.
										protected void onFailure(SCloudError error, ArrayList<String> body) {
											MyLog.addLog(TAG, "getAcceptableUsePolicy onFailure.",true);
											checkBefore();
										}
									});

								}
							}

							@Override
							protected void onFailure(SCloudError error, ArrayList<String> body) {
								// Even on failure a locale is settled. The device default, such as
								// "en_US", is used when none is stored, so that userEntry later
								// has a value to test.
								if (!isFinishing()) {
									mLocale = EntityManager.loadLocale();
									if (mLocale == null) mLocale = Locale.getDefault().toString();
								}
								mProgressDialog.dismiss();
								// proxy authentication
								if (SDKErrorManager.isProxyAuthenticationRequired(error.getErrCode())) {
									AlertDialogFragment dialogFragment = AlertDialogFragment.getInstance(error, body);
									dialogFragment.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
										@Override
										public void onClick() {
											checkUpdate();
										}
									});
									dialogFragment.show(getFragmentManager(), TAG);
								}
							}
						});
		}
	}
	/**
	 * Shows the version-info dialog once, then hands off to checkWizardFinished. When the dialog
	 * is shown, the hand-off waits for its OK button.
	 */
	private void checkBefore(){
		SharedPreferences pref =PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
		// isVersion181 is false until the dialog has been shown once. hasShowedVersion12xDialog
		// comes from a separate preference key.
		boolean isVersion181 = pref.getBoolean("scloud_mobile_android_version_1_8_1_info", false);
		hasShowedVersion12xDialog = pref.getBoolean("scloud_mobile_android_version_1_2_0_info", false);

		if(!isVersion181){
			mProgressDialog.dismiss();
			// The flag is saved before the dialog appears, so it is marked as seen even if the
			// activity dies while the dialog is on screen.
			pref.edit().putBoolean("scloud_mobile_android_version_1_8_1_info", true).apply();
			// show the new version information once
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.txt_new_version_info_title);
			String msg =getResources().getString(R.string.txt_new_version_info_1_US);
			// The US message is the default. When the region reported for the device locale is
			// "JP", two other strings are joined with a blank line between them.
			if (CommonUtils.getRegion(Locale.getDefault().toString()).equals("JP")) {
				msg =getResources().getString(R.string.txt_new_version_info_1)+"\n\n"
						+getResources().getString(R.string.txt_new_version_info_4);
			}
			builder.setMessage(msg);
			builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// When the older version flag is set, true is passed, which makes
					// checkWizardFinished refresh the access token before the trial check.
					if(hasShowedVersion12xDialog) {
						checkWizardFinished(true);
					} else {
						checkWizardFinished(false);
					}
				}
			});
			AlertDialog mAlertDialog = builder.create();
			mAlertDialog.setCancelable(false);
			mAlertDialog.setCanceledOnTouchOutside(false);
			mAlertDialog.show();

		} else  {
			// On later resumes the dialog is skipped and the chain goes straight on without a
			// token refresh.
			checkWizardFinished(false);
		}

    }
	/*
	 * show scanner registration dialog
	 */
	private void userEntry(String locale){

		// Runs only for locales whose upper-cased form ends in "JP", so "ja_JP" qualifies and
		// "en_US" does not. A null locale is skipped.
		if(locale!=null && locale.toUpperCase().endsWith("JP")){


			Map<String,Date> map = EntityManager.loadScannerDevice();
			Iterator<String> it = map.keySet().iterator();
			String serNo="";
			// The loop leaves serNo set to the last key the iterator yields, and that key's date
			// drives the check below.
			while(it.hasNext()){
				serNo = it.next();
			}
			Date startDate = map.get(serNo);
			if(startDate!=null){
				// The dialog is offered once at least 3 days have passed. For example, a date 5
				// days ago gives 5, which is at least 3, so it is shown; a date 2 days ago shows
				// nothing.
				int ret = MyDateUtils.diffDays(startDate, new Date());
				if(ret>=3){
					if(mIsResume){
						// The dialog is built once and shown again on later calls, since its
						// buttons only dismiss it.
						if(mUserEntryDialog==null) {
							mUserEntryDialog = createScannerUserEntryDialog(serNo);
						}
						mUserEntryDialog.show();
					}
				}
			}
		}
	}
	@Override
	protected void onPause() {
		MyLog.d(TAG,"onPause");
		// Cleared before super.onPause so that callbacks arriving after this point see the screen
		// as inactive.
		mIsResume=false;
		super.onPause();
	}

	/**
	 * Dismisses every dialog still attached before the window goes away. Each field is set to null
	 * so that stale references to dialogs bound to this activity are not kept.
	 */
	@Override
	protected void onDestroy() {
        isScanTraceProcessing=false;
        MyLog.d(TAG,"onDestroy");

		if(mProgressDialog != null){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if(mWizardAddScannerNotCompleteDialog != null){
			mWizardAddScannerNotCompleteDialog.dismiss();
			mWizardAddScannerNotCompleteDialog = null;
		}
		if(mWizardSetServiceNotCompleteDialog != null){
			mWizardSetServiceNotCompleteDialog.dismiss();
			mWizardSetServiceNotCompleteDialog = null;
		}
		if(mUserEntryDialog != null){
			mUserEntryDialog.dismiss();
			mUserEntryDialog = null;
		}
		if(mWizardAddScannerDialog != null){
			mWizardAddScannerDialog.dismiss();
			mWizardAddScannerDialog = null;
		}
		if(mAcceptableUsePolicyDialog != null){
			mAcceptableUsePolicyDialog.dismiss();
			mAcceptableUsePolicyDialog = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		MyLog.d(TAG,"onNewIntent");
		super.onNewIntent(intent);
		// setIntent makes the next onResume see the new extras, which decides whether the account
		// check chain runs.
		this.setIntent(intent);

        // Repeats onCreate's token check, because a reused instance skips onCreate.
        if(EntityManager.loadAccessToken()==null){
            Intent i = StartUpActivity.createIntent(getApplicationContext());
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
            return;
        }
		if(getIntent().hasExtra("notification_id")){
			super.initTransferSelectedPosition();
			int id = getIntent().getIntExtra("notification_id", 0);
			// Closes any AlertDialogFragment stored under that tag so it does not sit over the
			// screen the notification opens.
			Fragment candidateFrag= getFragmentManager().findFragmentByTag("AlertDialogFragment");
			if(candidateFrag!=null && candidateFrag instanceof AlertDialogFragment){
				((AlertDialogFragment)candidateFrag).dismiss();
			}
			// The id 4 handling matches onCreate: the settings screen, then the scanner list with
			// argument 1.
			if(id == 4){
				Intent i = SettingActivity.createIntent(getApplicationContext());
				startActivity(i);
				i = ScannerListActivity.createIntent(getApplicationContext(),1);
				startActivity(i);
			} else {
				startDetailActivity(getIntent().getStringExtra("document_id"));

				getToolbar().setTitle(getResources().getString(R.string.title_activity_scanlist));
				Fragment fragment = getFragmentManager().findFragmentByTag("trace");
				// When the trace fragment is missing, it is recreated with type 0. Otherwise the
				// spinner is reset to position 0 and the existing fragment clears its filter and
				// reloads, so the list matches the spinner's "all" state.
				if(fragment==null){
					fragment =ScanTraceFragment.getInstance(false,0);
					FragmentManager mng = getFragmentManager();
					mng.beginTransaction().replace(R.id.content_frame, fragment,"trace").commit();
				} else {
					mSpinner.setSelection(0);
					ScanTraceFragment t = (ScanTraceFragment) fragment;
					t.initFilter();
					t.reLoad();
				}
			}


		} else {
			// reload
			ScanTraceFragment fragment;
			FragmentManager mng = getFragmentManager();
			fragment=(ScanTraceFragment)mng.findFragmentByTag("trace");
			// Without a notification extra, the existing fragment is only refreshed in place.
			fragment.refresh();


		}

	}
	/**
	 * Fetches the document, decides from its state whether a detail screen applies, and opens
	 * ScanDetailActivity for it. A document that belongs to a PDF unit is first rebuilt from the
	 * whole unit's document list.
	 */
	private void startDetailActivity(String documentId){


		if(documentId!=null){
			mProgressDialog.show();
			/*
			 * obtain document information.
			 */
			SCloudSdkManager.getDocument(new SCloudSdkManager.GetDocumentCallbacks(){

				@Override
				protected void onSuccess(DocumentInfo in) {
					// Declared final because the nested list callback reads both IDs later.
					final String strPdfUnitID =in.getPdfUnitID();
					final String strImageID = in.getImageID();
					// No unit ID means a standalone document. A deleted document, or status 2, 3
					// or 4, opens nothing. Status 5, 6 or 7 opens the detail screen, but only
					// while resumed.
					if(strPdfUnitID==null || strPdfUnitID.isEmpty()){
						if(in.isDeleted()){
							mProgressDialog.dismiss();
							return;
						} else if(in.getStatus()==2 || in.getStatus()==3 || in.getStatus()==4){
							mProgressDialog.dismiss();
							return;
						} else if(in.getStatus()==5 || in.getStatus()==6 || in.getStatus() == 7){
							if(mIsResume) {
								// Copies every field of the SDK object into the app's
								// MyDocumentInfo, passing false for the one argument the SDK
								// object does not supply.
								MyDocumentInfo documentInfo = new MyDocumentInfo(in.getDocumentId(), in.getDocumentType(),
										in.getTitle(), in.getTitleCandidate1(), in.getTitleCandidate2(),
										in.getTitleCandidate3(), in.getExtractedDate(),
										in.getReleaseExternalService(), in.getDisplayServiceName(),
										in.getReleaseDate(), in.getScanDate(), in.getImageCount(), in.getStatus(),
										in.getErrorCode(), in.isDeleted(), in.getMessage(), in.getImageID(),
										in.getFileName(), in.isEDocumentMode(), in.getFileSize(), false,
										in.getSearchableMode(), in.getPdfFileID(), in.isCameraMode(),
										in.getProcessedPageCount(), in.getProfileID(), in.getScannerType(),
										in.getUpdateDate());
								Intent intent = ScanDetailActivity.createIntent(getApplicationContext(), documentInfo);
								startActivity(intent);
							}
						}
					} else {
						/*
						 * associate document. obtain document list
						 */
						SCloudSdkManager.getDocumentListByUnitID(new SCloudSdkManager.GetDocumentListByUnitIDCallbacks(){
							@Override
							protected void onSuccess(ArrayList<DocumentInfo> out) {

								// The unit's documents are merged into a single MyDocumentInfo,
								// and the same deleted and status checks then apply to that merged
								// result.
								MyDocumentInfo documentInfo = ScanTraceFragment.getMyDocumentInfoFromDocumentList(out);
								if(documentInfo.isDeleted()){
									mProgressDialog.dismiss();
									return;
								} else if (documentInfo.getStatus() == 2 || documentInfo.getStatus() == 3 || documentInfo.getStatus() == 4) {
									mProgressDialog.dismiss();
									return;
								} else if (documentInfo.getStatus() == 5 || documentInfo.getStatus() == 6 || documentInfo.getStatus() == 7) {
									if (mIsResume) {
										Intent intent = ScanDetailActivity.createIntent(getApplicationContext(), documentInfo);
										startActivity(intent);
									}
								}
							}

							@Override
							protected void onFailure(SCloudError error, ArrayList<String> body) {

								MyLog.e(TAG, "Failed to get the document list by unit id:"+body.toString());

								// remove the local record on this error
								if (error.getErrCode() == 66564) {
									EntityManager.removePdfByUnitId(strPdfUnitID,strImageID);
								}
								mProgressDialog.dismiss();
								AlertDialogFragment dialogFragment = AlertDialogFragment.getInstance(error, body);
								dialogFragment.show(getFragmentManager());
							}
						}, strPdfUnitID, 0,0,0,null,2);

					}
					mProgressDialog.dismiss();
				}

				@Override
				protected void onFailure(SCloudError error, ArrayList<String> body) {

					MyLog.e(TAG, "Failed to get the document:"+body.toString());

					// remove the local record on this error
					if(error.getErrCode()==66564){
						EntityManager.remove( documentId);
					}
					mProgressDialog.dismiss();
					AlertDialogFragment dialogFragment = AlertDialogFragment.getInstance(error, body);
					dialogFragment.show(getFragmentManager());
				}

			},documentId);
		}
	}
	/**
	 * iCurDays is the number of days since the trial start date. Below 30, the negative button is
	 * "later" and the message shows the days left: with 12, it shows 30 - 12 = 18. At 30 or more,
	 * the negative button logs out.
	 */
	private AlertDialog createAddScannerAfterWizardDialog(int iCurDays){
		AlertDialog.Builder builder=null;
		AlertDialog dialog=null;
		builder=new AlertDialog.Builder(this);

		builder.setTitle(getResources().getString(R.string.scansnap_no_activation_title));
		if(iCurDays<30){
			// A null listener means the button only closes the dialog.
			builder.setNegativeButton(getResources().getString(R.string.btn_add_scanner_later), null);
			String msg=getResources().getString(R.string.txt_add_scanner_after_wizard)
					+String.format(Locale.US,getResources().getString(R.string.txt_add_scanner_after_wizard_days),30-iCurDays);
			builder.setMessage(msg);
		} else {
			builder.setNegativeButton(getResources().getString(R.string.btn_account_logout_dialog_yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mProgressDialog.show();
					// Logging out unregisters push messages and deletes the token before returning
					// to start-up, so the next launch finds no token.
					GcmRegister.unregister();
					EntityManager.deleteAccessToken();
					Intent i = StartUpActivity.createIntent(getApplicationContext());
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				}
			});
			builder.setMessage(getResources().getString(R.string.txt_add_scanner_after_wizard));
		}
		builder.setPositiveButton(getResources().getString(R.string.btn_add_scanner_now), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences pref =PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
				// Records that the user left for the scanner list from this dialog. The flag is
				// written before the list opens.
				pref.edit().putBoolean("scan_trace_no_scanner",true).apply();
				Intent i = ScannerListActivity.createIntent(getApplicationContext(),1);
				startActivity(i);
			}
		});

		dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	/**
	 * Offered when the scanner step of the setup wizard was not finished. The button opens
	 * settings and then the scanner list, adding an extra that marks this entry path.
	 */
	private AlertDialog createWizardAddScannerNotCompleteDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.wizard_not_complete_title);
		builder.setMessage(R.string.wizard_not_complete_msg_scanner);
		builder.setNeutralButton(R.string.btn_set, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i =SettingActivity.createIntent(getApplicationContext());
				startActivity(i);
				i = ScannerListActivity.createIntent(getApplicationContext(),1);
				i.putExtra("wizard_add_scanner_not_complete",true);
				startActivity(i);
			}
		});
		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.setCanceledOnTouchOutside(false);
		return alert;
	}
	/**
	 * Shown by checkWizardFinished when the profile check fails with error code 66564. The button
	 * opens settings and then the save-service screen.
	 */
	private  AlertDialog createWizardSetServiceNotCompleteDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.wizard_not_complete_title);
		builder.setMessage(R.string.wizard_not_complete_msg_service);
		builder.setNeutralButton(R.string.btn_set, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i =SettingActivity.createIntent(getApplicationContext());
				startActivity(i);
				i = SaveServiceActivity.createIntent(getApplicationContext());
				startActivity(i);
			}
		});
		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.setCanceledOnTouchOutside(false);
		return alert;
	}
	/**
	 * Inflates the custom layout into a throwaway LinearLayout so that its layout parameters are
	 * resolved. Each of the three buttons dismisses the dialog and then updates the stored scanner
	 * record in its own way.
	 */
	private AlertDialog createScannerUserEntryDialog( final String serNo){
		View view = getLayoutInflater().inflate(R.layout.dialog_scanner_user_entry, new LinearLayout(ScanTraceActivity.this), true);
		AlertDialog.Builder builder = new AlertDialog.Builder(ScanTraceActivity.this);
		builder.setTitle(getResources().getString(R.string.user_entry_title));
		builder.setMessage(getResources().getString(R.string.user_entry_msg));
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		// Register Now
		((Button)view.findViewById(R.id.user_entry_now)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
				// Registering now clears the stored scanner record. A blank serial opens the plain
				// registration URL from resources; otherwise the serial is formatted into the
				// other URL.
				EntityManager.clearScannerDevice();
				Intent intent;
				if(TextUtils.isEmpty(serNo)){
				 intent= new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.pref_user_regist)));
				} else {
					intent= new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(getResources().getString(R.string.pref_user_regist_serno),serNo)));

				}
				// When no app can handle the URL, Android versions above API 30 show a dialog
				// fragment and older ones show a long toast.
				if (CommonUtils.checkImplicitIntent(intent)) {
					startActivity(intent);
				} else {
					if(Build.VERSION.SDK_INT > 30) {
						MyAlertDialogFragment dialog = MyAlertDialogFragment.getInstance(null, MyApplication.getAppContext().getResources().getString(R.string.share_open_failed), 1, MyApplication.getAppContext().getResources().getString(R.string.btn_okey), null);
						dialog.OnDialogButtonOKClick(new MyAlertDialogFragment.OnDialogOKClickListener() {
							@Override
							public void onOkClicked() {
								//ﾀﾞｲｱﾛｸﾞを閉じる
							}
						});
						dialog.show(getFragmentManager(), "alert_dialog");
					}else {
						Toast.makeText(MyApplication.getAppContext(), MyApplication.getAppContext().getResources().getString(R.string.share_open_failed), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		((Button)view.findViewById(R.id.user_entry_after)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// "Later" keeps the record and updates its counting date, while "none" clears the
				// counting date.
				EntityManager.updateScannerDeviceCountingDate();
			}
		});

		((Button)view.findViewById(R.id.user_entry_none)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				EntityManager.clearScannerDeviceCountingDate();
			}
		});
		return dialog;
	}

	/*
	 * activity callback of fragment.
	 */
	@Override
	public void onItemClicked(MyDocumentInfo documentInfo) {
		// Runs only while resumed. A row with an empty camera scan ID opens the document detail;
		// any other row opens the camera capture preview with that scan's info.
		if(mIsResume){
			if(TextUtils.isEmpty(documentInfo.getCameraScanId())) {
	        	Intent intent = ScanDetailActivity.createIntent(getApplicationContext(), documentInfo);
	        	startActivity(intent);
			} else {
				Intent intent = CapturePreviewActivity.createIntent(getApplicationContext(),0,documentInfo.getCameraScanInfo(),false);
				startActivity(intent);
			}
		}
	}
	/*
	 * check if account wizard has finished successfully.
	 */
	private void checkWizardFinished(final boolean bNeedUpdateToken){
		// The progress dialog is dismissed first, because the callers may have left it showing.
		mProgressDialog.dismiss();
		//service_setting
		if(CommonUtils.existPreferenceKey("wizard_set_service_complete")){
			//remove from preference
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
			SharedPreferences.Editor editor;
			editor = pref.edit();
			editor.remove("wizard_set_service_complete");
			editor.apply();

			mProgressDialog.show();
			SCloudSdkManager.getProfiles(new SCloudSdkManager.GetProfilesCallbacks() {
				@Override
				protected void onSuccess(ArrayList<ProfilesInfo> profileList) {
					mProgressDialog.dismiss();
					MyLog.e(TAG, "getProfiles:onSuccess(). in checkAlreadyServiceSetting");
					// On success the chain continues as if the key had been absent.
					if(bNeedUpdateToken){
						updateAccessToken();
					} else {
						trialScanSnap();
					}

				}
				@Override
				protected void onFailure(SCloudError error, ArrayList<String> body) {
					mProgressDialog.dismiss();
					MyLog.e(TAG, "getProfile:onFailure(). in checkAlreadyServiceSetting. errcode: "+ String.valueOf(error.getErrCode())+" err message: "+error.getErrMessage());

					// Only error code 66564 shows the service-not-complete dialog, which is built
					// once and reused. Other failures end the chain with no dialog.
					if (error.getErrCode() == 66564) {
						if(mWizardSetServiceNotCompleteDialog == null){
							mWizardSetServiceNotCompleteDialog =  createWizardSetServiceNotCompleteDialog();
						}
						mWizardSetServiceNotCompleteDialog.show();
					}
				}
			});
		} else {
			if(bNeedUpdateToken){
				updateAccessToken();
			} else {
				trialScanSnap();
			}
		}

	}

	/**
	 * On success the chain moves on to the trial check. On failure the token is deleted and the
	 * user returns to start-up, so an unrefreshable token ends the session.
	 */
	private void updateAccessToken(){
		//Update  AccessToken
		SCloudSdkManager.refreshAccessToken(new SCloudSdkManager.RefreshAccessTokenCallbacks(){
			@Override
			protected void onSuccess() {
				trialScanSnap();
			}

			@Override
			protected void onFailure(SCloudError error,ArrayList<String> body) {
				EntityManager.deleteAccessToken();
				Intent i = StartUpActivity.createIntent(getApplicationContext());
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		});
	}

	/**
	 * dates[0] is the trial start and dates[1] is the time of the last activation check, both
	 * written by saveActivationTrialDate. With no dates saved, nothing is checked.
	 */
	private void trialScanSnap(){
		mProgressDialog.dismiss();
		Date curDate = Calendar.getInstance().getTime();
		final SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
		boolean isCompleted = pref.getBoolean("scloud_already_activation_check_info",false);
		Date[] dates = EntityManager.loadActivationTrialDate();
		if(dates==null){
			return;
		}
		int diffTotalDays= MyDateUtils.diffDays(dates[0],dates[1]);
		final int diffCurDays= MyDateUtils.diffDays(dates[0],curDate);
		final Date date_write=dates[0];
		// Asks the server again when a day boundary has passed since the last check, when no check
		// has completed, or when 30 or more days have passed. For example, with start-to-last 8
		// and start-to-now 10, 8 < 10 triggers a check; with 10 and 10, completed, and under 30,
		// nothing happens.
		if(diffTotalDays<diffCurDays || isCompleted==false || diffCurDays>= 30){
			// The completed flag is cleared before the request, so a failed request leaves it
			// false and the next resume retries.
			pref.edit().putBoolean("scloud_already_activation_check_info",false).apply();
			SCloudSdkManager.getActivation(new SCloudSdkManager.GetActivationCallbacks(){

				@Override
				protected void onSuccess(ActivationInfo in) {
					mProgressDialog.dismiss();
					// Success records a new last-check time and marks the check complete, which
					// suppresses repeats on the same day.
					EntityManager.saveActivationTrialDate(date_write, Calendar.getInstance().getTime());
					pref.edit().putBoolean("scloud_already_activation_check_info",true).apply();

					if (in.isActivation()) {
						// userEntry
						userEntry(mLocale);

					} else {
						// Only 0 to 29 days pass through as they are. A negative count or one of
						// 30 or more becomes 30, which gives the logout version of the dialog.
						if(diffCurDays<30 && diffCurDays>=0){
							mWizardAddScannerDialog =createAddScannerAfterWizardDialog(diffCurDays);
						} else {
							mWizardAddScannerDialog =createAddScannerAfterWizardDialog(30);
						}
						mWizardAddScannerDialog.show();
					}
				}

				@Override
				protected void onFailure(SCloudError error,ArrayList<String> body) {
					MyLog.e(TAG, "Failed to get activation:"+body.toString());
					mProgressDialog.dismiss();
					AlertDialogFragment dialogFragment = AlertDialogFragment.getInstance(error, body);
					dialogFragment.show(getFragmentManager());
				}

			});
		}
	}
	/**
	 * Reruns the account, policy and trial chain from the proxy-authentication dialog. On failure
	 * it only sets the locale and dismisses the progress dialog, without offering another retry.
	 */
	public void checkUpdate(){
		mProgressDialog.show();
		SCloudSdkManager.getAccount(new SCloudSdkManager.GetAccountCallbacks() {

			@Override
			protected void onSuccess(AccountInfo accountInfo, SubscriptionInfo subscriptionInfo) {
				if (!accountInfo.isUseScanSnapCloud()) {
					// アカウントが削除済み
					mProgressDialog.dismiss();
					EntityManager.deleteAccessToken();
					Intent intent = StartUpActivity.createIntent(getApplicationContext());
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else {
					if (!isFinishing()) {
						mLocale = EntityManager.loadLocale();
						if (mLocale == null) {
							mLocale = accountInfo.getLocale();
							EntityManager.saveLocale(mLocale);
						}
						// first login date
						if (EntityManager.loadActivationTrialDate() == null) {
							SimpleDateFormat sdf = new SimpleDateFormat(MyDateUtils.Format.ISO8601.getFormat());
							Date createDate = Calendar.getInstance().getTime();
							try {
								createDate = sdf.parse(accountInfo.getSSCUsageStartDate());
							} catch (ParseException e) {
							}
							EntityManager.saveActivationTrialDate(createDate, Calendar.getInstance().getTime());

						}
					}

					SCloudSdkManager.getAcceptableUsePolicy(new SCloudSdkManager.GetAcceptableUsePolicyCallbacks(){

						@Override
						protected void onSuccess(UsePolicyInfo info) {
							if (info.isResult()) {
								if(mAcceptableUsePolicyDialog!=null){
									mAcceptableUsePolicyDialog.dismiss();
									mAcceptableUsePolicyDialog =null;
								}
								mProgressDialog.dismiss();
								AlertDialog.Builder builder = new AlertDialog.Builder(ScanTraceActivity.this);
								builder.setTitle(getResources().getString(R.string.txt_service_policy_refresh_title));
								builder.setMessage(getResources().getString(R.string.txt_service_policy_refresh_content));
								builder.setPositiveButton(getResources().getString(R.string.btn_ok) , new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(ScanTraceActivity.this, AccetableUsePolicyActivity.class);
										intent.putExtra("agreement_type", 1);
										startActivity(intent);
									}
								});
								mAcceptableUsePolicyDialog= builder.create();
								mAcceptableUsePolicyDialog.setCancelable(false);
								mAcceptableUsePolicyDialog.setCanceledOnTouchOutside(false);
								mAcceptableUsePolicyDialog.show();
							} else if (info.isAgreed_scansnap_account_license() == false) {
								if(mAcceptableUsePolicyDialog!=null){
									mAcceptableUsePolicyDialog.dismiss();
									mAcceptableUsePolicyDialog =null;
								}
								mProgressDialog.dismiss();
								AlertDialog.Builder builder = new AlertDialog.Builder(ScanTraceActivity.this);
								builder.setTitle(getResources().getString(R.string.txt_scansnap_account_regist_title));
								builder.setMessage(getResources().getString(R.string.txt_scansnap_account_regist_msg));
								builder.setPositiveButton(getResources().getString(R.string.btn_ok) , new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(ScanTraceActivity.this, AccetableUsePolicyActivity.class);
										intent.putExtra("agreement_type", 2);
										startActivity(intent);
									}
								});
								mAcceptableUsePolicyDialog = builder.create();
								mAcceptableUsePolicyDialog.setCancelable(false);
								mAcceptableUsePolicyDialog.setCanceledOnTouchOutside(false);
								mAcceptableUsePolicyDialog.show();
							} else {
								checkBefore();
							}
						}

						protected void onFailure(SCloudError error, ArrayList<String> body) {
							MyLog.addLog(TAG, "getAcceptableUsePolicy onFailure.",true);
							checkBefore();
						}
					});
				}
			}
			@Override
			protected void onFailure(SCloudError error, ArrayList<String> body) {
				if (!isFinishing()) {
					mLocale = EntityManager.loadLocale();
					if (mLocale == null){
						mLocale = Locale.getDefault().toString();
					}
				}
				mProgressDialog.dismiss();
			}
		});
	}
	/**
	 * Positions 1 to 4 map to document types 1 to 4, and any other position maps to 0. For
	 * example, position 3 filters to type 3 and position 0 shows all types.
	 */
	private AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener(){

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,int position, long id){

			// The spinner starts non-focusable, so the first selection event after creation only
			// makes it focusable and leaves the list as is. Later selections change the filter.
			if(mSpinner.isFocusable()){
				int documentType = 0;

				switch(position){
					case 1:{
						documentType=1;
						break;
					}
					case 2:{
						documentType=2;
						break;
					}
					case 3:{
						documentType=3;
						break;
					}
					case 4:{
						documentType=4;
						break;
					}
					default:{
						documentType=0;
						break;
					}
				}

				// Trace
				Fragment fragment =getFragmentManager().findFragmentByTag("trace");
				// When the fragment is missing, a new one is committed with the chosen type.
				// Otherwise the existing fragment switches type in place.
				if(fragment==null){
					fragment =ScanTraceFragment.getInstance(false,documentType);
					FragmentManager mng = getFragmentManager();
					mng.beginTransaction().replace(R.id.content_frame, fragment,"trace").commit();
				} else {
					ScanTraceFragment t = (ScanTraceFragment) fragment;
					t.documentTypeChange(documentType);
				}

				// The fragment is looked up again so that controlFab acts on whichever instance is
				// now tagged "trace".
				ScanTraceFragment fg = (ScanTraceFragment)getFragmentManager().findFragmentByTag("trace");
				fg.controlFab();

			} else {
				mSpinner.setFocusable(true);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	/**
	 * Asks only on API 23 up to, but not including, API 33. An explanation dialog with OK as its
	 * only button comes first, and the system request follows when it is pressed.
	 */
	private void checkStoragePermission() {
		//check permission WRITE_EXTERNAL_STORAGE
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
				if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ScanTraceActivity.this);
					builder.setMessage(getResources().getString(R.string.msg_permission_storage));
					builder.setCancelable(false);
					builder.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							ScanTraceActivity.this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		}
	}
	/**
	 * On API 33 and above, notification permission is requested directly, with no explanation
	 * dialog first.
	 */
	private void checkPostNotificationsPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{
						Manifest.permission.POST_NOTIFICATIONS}, REQUEST_PERMISSION_POST_NOTIFICATIONS);
			}
		}
	}
	/**
	 * Only the storage request is acted on: if it is denied, the activity closes. The outcome of
	 * the notification request is ignored.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE) {
			if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				finish();
			}
		}
	}
}
