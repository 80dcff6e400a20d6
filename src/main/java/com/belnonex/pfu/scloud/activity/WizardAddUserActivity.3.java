package com.belnonex.pfu.scloud.activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AccessTokenInfo;
import com.belnonex.pfu.scloud.AccountInfo;
import com.belnonex.pfu.scloud.AlertDialogFragment;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.ScanTraceActivity;
import com.belnonex.pfu.scloud.SubscriptionInfo;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.gcm.GcmRegister;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.MyDateUtils;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;
import com.belnonex.pfu.scloud.util.SDKErrorManager;
import com.belnonex.pfu.scloud.util.WebViewActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Drives the account setup wizard through m_nCurrentPos. Screens handled here are 0 to 2 (intro
 * and start), 3 (account entry), 4 (provisional password or code entry), 5 (password change), 6
 * (done), 7 (error) and 13 (MFA code). m_nSkip selects the mode: 0 creates an account, 1 logs in,
 * 2 registers later.
 */
public class WizardAddUserActivity extends WizardBaseActivity implements
		View.OnTouchListener, View.OnClickListener,
		WizardBaseActivity.OnServiceOperation {

	/**
	 * Replaced with a new instance on each successful sign-in that uses the service. It is
	 * registered with LocalBroadcastManager on the application context.
	 */
	private BroadcastReceiver mGcmRegistrationReceiver;

	private AccountInfo m_AccountInfo;

	private String Tag = "WizardAddUserActivity"; // デバッグ用TAG
	private String mAccount = ""; // 登録ユーザ
	private String mPassword = ""; // 登録ユーザパスワード
	private String mError = ""; // エラーメッセージ

	/**
	 * 0 creates an account, 1 logs in, 2 registers later; the reset dialogs force it to 1.
	 */
	private int m_nSkip = 0; // スキップ状態

	private int mScannerType = -1; // スキャナタイプ
	/**
	 * Holds the msgs list from the failing callback for the error screen; the reference is stored,
	 * not a copy.
	 */
	private ArrayList<String> m_arrayMsg = null; // サーバからのエラーメッセージ

	/**
	 * The code of the failure that opened screen 7. The retry button compares it with 66566 and
	 * 66576.
	 */
	private int m_sCloudErrorCode = 0;

	private boolean m_bCancelSetting = false;

	/**
	 * Set when screen 3 or 13 starts a request chain; while true, further taps on those screens
	 * are ignored.
	 */
	private boolean m_bWorking = false;

	/**
	 * Starts as null, while the resets on this screen set it to "".
	 */
	private String mMFACode = null;

	private String strDistributor = ""; // 販売元

	/**
	 * Set to 3 or 4 in this method, the screen that was showing when the error occurred.
	 */
	private int m_nBeforePos; // エラー画面に遷移する前の画面

	private boolean m_bMngDeviceLimit = false; // 停止管理デバイス数上限到達エラー発生フラグ

	private boolean bMailDistribution = false; // メール配信許諾確認画面表示フラグ

	/**
	 * Decides whether the privacy page is opened with show_agree true.
	 */
	private boolean bAgreedGdpr = false; // メール配信許諾同意状態(GDPR)

	@Override
	public void onClick(View view) {
		// ソフトキーボード非表示
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// This runs for every click before the switch, so the keyboard is gone whichever screen
		// comes next.
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		switch (view.getId()) {

		case R.id.wizard_adduser_authentication_explain :
			// The application context is not an Activity, so startActivity needs
			// FLAG_ACTIVITY_NEW_TASK. SINGLE_TOP reuses the page if it is already on top instead
			// of stacking a copy.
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
				// Screens 0 and 1 advance one step per tap, redrawing through initActivity.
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
					m_nCurrentPos = 3;
					// Both tests must pass: getRegion must return "US", and the locale string
					// itself must end in "US". So "en_US" turns on bMailDistribution, but a locale
					// mapped to "US" whose string ends otherwise does not.
					if(CommonUtils.getRegion(Locale.getDefault().toString()).equals("US") &&
							Locale.getDefault().toString().toUpperCase().endsWith("US")) {
						bMailDistribution = true;
					}
					initActivity(false);
				}
				// 後でユーザ登録を行う場合
				else if(m_nSkip == 2) {
					// Both this "later" path and a successful registerAccount call
					// adduserRegistration with m_bWorking already cleared.
					m_bWorking = false;
					adduserRegistration();
				}
			} else if (m_nCurrentPos == 3) {
				// 処理中の場合は処理を抜ける
				if(m_bWorking) {
					break;
				}

				m_bWorking = true;
				processingProgress(true);
				// ログイン
				if (m_nSkip == 1) {
					// エラー表示を非表示に戻す
					((TextView) findViewById(R.id.txt_error))
							.setVisibility(View.GONE);
					((TextView) findViewById(R.id.id_underline_manage_mobile_device))
							.setVisibility(View.GONE);
					// The error text and the device-management link from an earlier attempt are
					// hidden before the new request starts, and their flag is reset with them.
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

																// The receiver is registered before
																// GcmRegister.register() is called, so a success or
																// failure broadcast from registration cannot arrive
																// with no listener in place.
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
																	// Without Play Services no registration broadcast
																	// will come. The follow-up runs here directly, and
																	// the receiver just registered is removed.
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
																// m_nSkip becomes 2 just before leaving, and the
																// next activity gets the same value through the
																// "skip_account" extra.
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

															// The proxy dialog does not end the handling. mError
															// is still set and the screen redrawn, so the dialog
															// and the inline error both appear.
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

                                                            // msgs is read as title at index 0 and message at
                                                            // index 1, joined by a newline into the inline
                                                            // error. This holds for every msgs.get(0)/get(1) in
                                                            // this method: a list with fewer than two entries
                                                            // throws IndexOutOfBoundsException.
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

											if(SDKErrorManager.isProxyAuthenticationRequired(error.getErrCode())) {
												AlertDialogFragment.getInstance(error, msgs).show(getFragmentManager(), Tag);
											} else if (395264 == error.getErrCode()) {
												// Recording 3 here makes the MFA retry on screen 13
												// repeat the domain and login chain. The return
												// skips mError and initActivity, so the MFA layout
												// just opened stays visible.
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
					// The server domain is set first; the token request and everything after it
					// run from its success callback.
					SCloudSdkManager.setServerDomain(setServerDomainCb);
				}

				// アカウント作成
				else if (m_nSkip == 0) {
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

											m_arrayMsg = msgs;
											m_sCloudErrorCode = error.getErrCode();
											m_nBeforePos = m_nCurrentPos;
											// m_nBeforePos must be saved before m_nCurrentPos is
											// overwritten with 7. The retry button on screen 7
											// reads it to choose where to return.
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
					// As with login, account registration runs only after the domain has been set
					// successfully.
					SCloudSdkManager.setServerDomain(setServerDomainCb);
				}
			} else if(m_nCurrentPos == 13) {
				// 処理中の場合は処理を抜ける
				if(m_bWorking) {
					break;
				}

				m_bWorking = true;
				processingProgress(true);

				// アカウント追加画面でのアクセストークン取得&再試行の場合
				if (m_nPreviousPos == 3 ){
					// ログイン
					if(m_nSkip == 1) {
						// エラー表示を非表示に戻す
						((TextView) findViewById(R.id.txt_error)).setVisibility(View.GONE);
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

												if(SDKErrorManager.isProxyAuthenticationRequired(error.getErrCode())) {
													AlertDialogFragment.getInstance(error, msgs).show(getFragmentManager(), Tag);
												} else {
													if(132096==error.getErrCode()){
														m_bMngDeviceLimit = true;
													} else if (395296 == error.getErrCode()) {
														// This dialog cannot be cancelled, so OK is its only
														// exit. OK returns to the login screen (3, m_nSkip
														// 1) with account, password and MFA code cleared.
														// The return skips the inline-error update below.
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

																// Every reset to the login screen in this method
																// passes true to initActivity; ordinary screen
																// changes pass false.
																initActivity(true);
															}
														});
														builder.setCancelable(false);
														builder.create().show();
														return;
													} else if(87040 == error.getErrCode()){
														// msgs is edited in place so the dialog shows local
														// strings. The message is formatted with the
														// requestAccessToken method id and the error code as
														// decimal strings, e.g. 87040 becomes "87040".
														msgs.set(0, getResources().getString(R.string.scloud_err_unauthorized_invalid_user_title));
														msgs.set(1, String.format(getResources().getString(R.string.scloud_err_unauthorized_invalid_user_message),
																Integer.toString(SCloudSdkManager.MethodEnum.requestAccessToken.id), Integer.toString(error.getErrCode())));

														// Confirming this dialog performs the same reset to
														// the login screen as the 395296 case.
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
                    // Unlike the path from screen 3, this branch requests the token directly with
                    // no setServerDomain step. It signs in with the password just set on screen 5.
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
                                                    // A start date that fails to parse leaves startDate
                                                    // at the current time. In that case both arguments
                                                    // to saveActivationTrialDate come from the clock a
                                                    // moment apart.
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
                                                        // Only the login mode marks the wizard's service
                                                        // setup as complete. The preference is written with
                                                        // apply(), which commits in the background.
                                                        if(m_nSkip == 1) {
                                                            // スキャナ設定済みフラグ設定
                                                            PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit().putBoolean("wizard_set_service_complete", true).apply();
                                                        }
                                                        // ScanTraceActivity is started in the same callback
                                                        // right after registration is requested, passing
                                                        // mScannerType through.
                                                        Intent nextIntent = new Intent(WizardAddUserActivity.this, ScanTraceActivity.class);
                                                        nextIntent.putExtra("scanner_type", mScannerType);
                                                        startActivity(nextIntent);
                                                        finish();
                                                    } else {
                                                        // 為了控制登陆之後的跳轉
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

                                    if(SDKErrorManager.isProxyAuthenticationRequired(error.getErrCode())) {
                                        AlertDialogFragment.getInstance(error, msgs).show(getFragmentManager(), Tag);
                                    } else {
                                        if(395296 == error.getErrCode()) {
                                            // The same non-cancellable reset dialog as on the
                                            // login retry path. After this return, m_bWorking is
                                            // cleared only by the dialog's OK button.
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
                                    // m_bWorking is cleared only on this fall-through path; the
                                    // dialog branches above clear it when their button is pressed.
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
                // Screen 4 serves two modes. With m_nSkip 1 it asks for a provisional password and
                // moves to screen 5; with m_nSkip 0 it submits getCode() through addAccount.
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

                                            // Every failure on screen 4 lands on error screen 7
                                            // with m_nBeforePos 4, keeping msgs and the code for
                                            // the retry decision.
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
					// The chain is addAccount, then a token for the same account, then account
					// details. setAcceptableUsePolicy is reached only when all three succeed.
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
											// Same fallback as elsewhere: on a ParseException the
											// trial start is taken as now.
											SimpleDateFormat f = new SimpleDateFormat(MyDateUtils.Format.ISO8601.getFormat());
									        Date startDate = Calendar.getInstance().getTime();
									        try {
									            startDate = f.parse(info.getSSCUsageStartDate());
									        } catch (ParseException e) {
									        }
											EntityManager.saveActivationTrialDate(startDate, Calendar.getInstance().getTime());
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

							// An unauthorized result shows only the dialog: the screen stays on 4
							// and no error screen is opened.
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
                // Screen 5 first replaces the provisional password with the new one, then signs in
                // with getNewPassword().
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
                                                                // Same fallback: an unparsable usage start date
                                                                // becomes the current time.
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
                                                                    // As on the MFA path, only login mode sets the
                                                                    // completion flag before moving to
                                                                    // ScanTraceActivity.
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

												if(SDKErrorManager.isProxyAuthenticationRequired(error.getErrCode())) {
													AlertDialogFragment.getInstance(error, msgs).show(getFragmentManager(), Tag);
												} else if (395264 == error.getErrCode()) {
													// Recording 5 here makes the MFA retry on screen 13
													// sign in with getNewPassword(). The return leaves
													// the MFA layout on screen without setting mError or
													// redrawing.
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

								// For an unauthorized result only the dialog is shown. mError is
								// left unchanged and the screen is not redrawn.
								if (SDKErrorManager.isUnAuthorizedError(error
										.getErrCode())) {
									AlertDialogFragment.getInstance(error,
											msgs).show(getFragmentManager(),
											Tag);
								} else {

									mError = msgs.get(0) + "\n" + msgs.get(1);

									// These two codes open a dialog whose button returns to screen
									// 4 to request a new provisional password. The mError set just
									// above stays for that redraw.
									if (66566 == error.getErrCode()
											|| 66576 == error.getErrCode()) {
										AlertDialogFragment alertDialog = AlertDialogFragment
												.getInstance(error, msgs);
										alertDialog
												.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {

													@Override
													public void onClick() {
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
				m_nFinishMode = 1;
				// Reports success to the caller. The intent is only returned as result data;
				// nothing is started from it here.
				setResult(RESULT_OK, new Intent(this, WizardMainActivity.class));
				finish();
			}

			// アカウント登録失敗後のリトライボタン
			else if (m_nCurrentPos == 7) {
				m_nFinishMode = 1;
				// Retry returns to the screen that failed, read from m_nBeforePos, which was saved
				// just before switching to screen 7. 3 goes back to account entry; 4 goes back to
				// 4 except for the cases below.
				if (3 == m_nBeforePos) {
					m_nCurrentPos = 3;
					initActivity(false);
				} else if (4 == m_nBeforePos) {
					if(m_bCancelSetting) {
						// With m_bCancelSetting the wizard ends as cancelled instead of retrying.
						setResult(RESULT_CANCELED, new Intent(this, WizardMainActivity.class));
						finish();
					} else {
						if (m_nSkip == 0) {
							// When creating an account, these two codes send the user back to
							// account entry (3) instead of the code screen (4).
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
					// For any other m_nBeforePos, only the "later" mode leaves screen 7; in other
					// modes the tap changes nothing.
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
			// The help topic depends on the current screen and, on screens 1 to 4, on m_nSkip as
			// well.
			if (m_nCurrentPos == 0) {
				CommonUtils.callTroubleShooting(mScannerType,
						"what_scansnap_account", false);
			}
			// アカウント登録画面、説明ボタン
			else if (m_nCurrentPos == 1 || m_nCurrentPos == 2
					|| m_nCurrentPos == 3) {
				// Modes 1 and 2 share the "intro_trouble" topic, which is opened without
				// mScannerType.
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
				CommonUtils.callTroubleShooting(mScannerType,
						"intro_account_setting", false);
			}
			break;

		// ScanSnap Cloudについて画面、ScanSnap Cloudサービス利用規約ボタン
		case R.id.id_underline_scansnap_cloud_service_agreement:
			m_nFinishMode = 1;
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra(
					"web_view_title",
					getResources().getString(
							R.string.txt_title_scansnap_cloud_service_agreement));
			// The saved account locale takes priority; the device default is used only when none
			// was saved.
			String deviceLocale = EntityManager.loadLocale();
			if (deviceLocale == null) {
				deviceLocale = Locale.getDefault().toString();
			}
			if (deviceLocale != null) {
				String region = CommonUtils.getRegion(deviceLocale);
				// JP and EU are chosen by region alone. The distributor is checked only outside
				// those regions, and any value other than "FAL" or "PAPL", including the initial
				// empty string, gets the _fcpa page.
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
			// Each page opened for a result uses its own request code, so the returned result can
			// be told apart.
			startActivityForResult(intent, 1017);
			break;

		// アカウント登録画面、ScanSnapアカウント利用規約ボタン
		case R.id.id_underline_scansnap_account_agreement:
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
				// Same region-then-distributor choice as for the service agreement; an empty
				// strDistributor falls to the _fcpa page.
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
			m_nFinishMode = 1;
			Intent intent_policy = new Intent(this, WebViewActivity.class);
			intent_policy.putExtra("web_view_title",
					getResources().getString(R.string.text_mail_distribute_gdpr_title));
			String deviceLocale_policy = EntityManager.loadLocale();
			if (deviceLocale_policy == null) {
				deviceLocale_policy = Locale.getDefault().toString();
			}
			if (deviceLocale_policy != null) {
				// Same selection again for the privacy policy page.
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
			// On screen 2 the policy opens as a plain page. Elsewhere show_agree is the inverse of
			// bAgreedGdpr, so it is true only until consent has been recorded, and a different
			// request code is used.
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
			// Opens online account management with mode 2, the same call the MFA reset makes with
			// mode 0.
			m_nFinishMode = 1;
			CommonUtils.callOnlineManagementAccount(
					2, getFragmentManager());
			break;

		// パスワードを再設定画面、パスワードを再設定ボタン
		case R.id.id_forget_password:
			// Password reset applies only in login or "later" mode; during account creation
			// (m_nSkip 0) the tap is ignored.
			if (this.m_nSkip != 0) {
				mError = "";
				m_nCurrentPos = 4;
				initActivity(false);
			}
			break;

        case R.id.forget_mfa_code :
            // This case acts only on the MFA screen; on every other screen the outer break makes
            // it a no-op.
            if(m_nCurrentPos == 13) {
                // The confirmation cannot be cancelled by tapping outside it. Cancel just
                // dismisses it. OK resets to the login screen and then opens online account
                // management with mode 0.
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
}
