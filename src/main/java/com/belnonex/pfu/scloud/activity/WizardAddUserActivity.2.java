package com.belnonex.pfu.scloud.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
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
import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AccountInfo;
import com.belnonex.pfu.scloud.AlertDialogFragment;
import com.belnonex.pfu.scloud.CountryInfo;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.SubscriptionInfo;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.OperationHistory;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;
import com.belnonex.pfu.scloud.util.SDKErrorManager;
import com.belnonex.pfu.scloud.util.WebViewActivity;
import java.util.ArrayList;
import java.util.Locale;

/** ウィザード:ユーザ登録のアクティビティ */
public class WizardAddUserActivity extends WizardBaseActivity implements View.OnTouchListener, View.OnClickListener, WizardBaseActivity.OnServiceOperation {

    /**
     * Used both as the log tag and as the fragment tag for error dialogs.
     */
    private String Tag = "WizardAddUserActivity";

    // メールアドレスとパスワードのバリデーション
    // パスワードの入力制限(日本語を除いた英数字記号)
    private String m_regularChar = "^[0-9a-zA-Z!@#\\$%\\^\\*\\(\\)\\-\\\\_\\+\\|\\[\\]{}:\\,./\\?]+$";

    /**
     * Only requires an "@" somewhere, so "a@" and even "@" pass. The separate length > 0 checks
     * below are always paired with it.
     */
    private String m_emailChar = ".*@.*";

    // アカウント作成/パスワード変更に使用するボタン
    private Button m_button = null;

    // プログレスバー
    private ProgressBar m_pbBottomBar = null;

    private Toolbar toolbar = null;

    private ImageButton imgBtnInfo = null;

    // パスワード表示フラグ
    private boolean mShowPassword = false;

    // エラー文字列
    private String mError = "";

    /**
     * Show state of the old password on step 5. It is kept across rebuilds of that step.
     */
    private boolean mShowPrvPassword = false;

    /**
     * Show state of the new password on step 5. It starts true, so that field opens visible.
     */
    private boolean mShowNewPassword = true;

    // 操作履歴
    private OperationHistory mOperationHistory = null;

    // 動作モード(0: アカウント新規登録, 1: ログイン, 2: 規約同意)
    private int m_nSkip = 0;

    /**
     * Error lines shown on the failure step. At least two entries are read from it.
     */
    private ArrayList<String> m_arrayMsg = null;
    /**
     * Chooses the failure button label: close when set, otherwise recheck.
     */
    private boolean m_bCancelSetting = false;
    private String strDistributor = "";

    // 端末管理リンクを表示するかどうか
    private boolean m_bMngDeviceLimit = false;
    /**
     * Bit flags tested per step: 1 for the account terms link, 2 for the cloud service terms link,
     * 4 for the GDPR link on step 2, and 8 for the mail-distribution terms link on step 6. This
     * class only reads them.
     */
    private int m_nCheckAgreement = 0;
    /**
     * Used together with bMailDistribution: on the first pass, an account already receiving mail
     * gets no switch.
     */
    private boolean bFirstTime = true;
    /**
     * Holds the user's mail choice on step 3 and, after step 6 loads the account, the last value
     * the server confirmed.
     */
    private boolean bMailDistribution = false;
    /**
     * Until this is set, the mail switch never calls the server. Turning it on leads to the terms
     * page instead.
     */
    private boolean bAgreedGdpr = false;
    /**
     * The upper bound is enforced by LengthFilter, which stops input past 32 characters. The lower
     * bound of 8 is checked in the enable tests, giving 8 to 32 characters for new passwords.
     */
    private int m_pwLengthMax = 32;

    /**
     * Rebuilds the bottom area for m_nCurrentPos. The steps are 0 intro, 1 account terms, 2 GDPR,
     * 3 credentials, 4 verification code or account name, 5 password change, 6 success, 7 failure,
     * and 13 MFA error refresh. Steps 1 to 7 always clear the container first.
     */
    private void initActivity(boolean clearViews) {
        LayoutInflater inflater = getLayoutInflater();

        RelativeLayout contents;
        RelativeLayout.LayoutParams rlps;

        imgBtnInfo.setVisibility(View.VISIBLE);

        // Only new registration (mode 0) shows step 0. Mode 2 jumps straight to the terms step and
        // mode 1 to the login step. The progress bar and its line are hidden first, and the return
        // keeps step 0's layout from being inflated.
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
            mOperationHistory.add("70");
            // 新規登録のタイトルを設定
            toolbar.setTitle(getResources().getString(R.string.txt_cloud_setting_regist_account_step1_title));
            contents = (RelativeLayout) findViewById(R.id.id_sel_service_layoutmain);
            rlps = (RelativeLayout.LayoutParams) contents.getLayoutParams();
            // These rules keep the content area between the toolbar and the bottom button. Adding
            // the same verb again replaces the earlier anchor, so repeated calls are harmless.
            rlps.addRule(RelativeLayout.BELOW, R.id.toolbar);
            rlps.addRule(RelativeLayout.ABOVE, R.id.id_adduser_start);
            View addUserLayout = inflater.inflate(R.layout.wizard_adduser_step1, contents, false);
            // Only step 0 honours clearViews. Every other step always empties the container. With
            // false, the new layout is added on top of whatever the container already holds.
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
            // The agree button always starts disabled on this step. The checks below re-enable it
            // only when the required terms bits are set.
            m_button.setEnabled(false);
            m_button.setBackgroundResource(R.drawable.btn_disabled_selector);
            // ボタンに動作をセット
            m_button.setOnTouchListener(this);
            m_button.setOnClickListener(this);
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
                        // Only unauthorised and proxy-authentication errors show a dialog. Every
                        // failure, including these two, still falls through to the locale-based
                        // fallback below.
                        MyLog.addLog(Tag, "getCountryInfo Failure. ErrorCode: " + String.valueOf(error.getErrCode()), true);
                        if (SDKErrorManager.isUnAuthorizedError(error.getErrCode())) {
                            AlertDialogFragment.getInstance(error, arrayMsg).show(getFragmentManager(), Tag);
                        } else if (SDKErrorManager.isProxyAuthenticationRequired(error.getErrCode())) {
                            AlertDialogFragment.getInstance(error, arrayMsg).show(getFragmentManager(), Tag);
                        }
                        // 通信失敗の場合はロケールからDistributorを決める
                        String strLocale = Locale.getDefault().toString();
                        String region = CommonUtils.getRegion(strLocale);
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
                // This is the same guide text view as bottomText, reached through the activity. It
                // was added to the window just above.
                TextView TxtBottom = (TextView) findViewById(R.id.txt_button_guide);
                TxtBottom.setVisibility(View.VISIBLE);
                agreementAccount.setVisibility(View.VISIBLE);
                agreementCloudSvc.setVisibility(View.VISIBLE);
                // A set bit recolours its link. The agree button is enabled only when both bits 1
                // and 2 are set.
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
            // The GDPR link is shown in every mode except login (mode 1).
            if (m_nSkip != 1) {
                String strLocale = EntityManager.loadLocale();
                if (strLocale == null) {
                    strLocale = Locale.getDefault().toString();
                }

                Button EU_GDB_High = (Button) adduserStep2Layout.findViewById(R.id.id_underline_gdpr);

                EU_GDB_High.setVisibility(View.VISIBLE);
                EU_GDB_High.setOnClickListener(this);
                // Bit 4 both recolours the GDPR link and enables the confirm button. Without it
                // the button stays disabled from above.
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

            // The button starts disabled. Modes 0 and 1 re-enable it below if the restored input
            // already passes.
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

            TextView txtPlanUpNote = (TextView) passwordLayout.findViewById(R.id.id_underline_manage_mobile_device);
            // 端末管理のリンク
            txtPlanUpNote.setOnClickListener(this);

            // The base input type is read once, before any toggle, so every later switch ORs onto
            // the layout's original type rather than onto a type an earlier toggle already
            // changed.
            final int defaultIType = password.getInputType();

            if (m_nSkip == 1) {
                toolbar.setTitle(getResources().getString(R.string.app_name));
                TextView title_step4 = (TextView) findViewById(R.id.id_adduser_title_step4);
                title_step4.setVisibility(View.GONE);

                ImageView scload_log = (ImageView) passwordLayout.findViewById(R.id.id_scloud_logo_img);
                scload_log.setVisibility(View.VISIBLE);


                String strPassword = getResources().getString(R.string.txt_cloud_setting_regist_account_password);
                // Looked up through the activity, which returns the same password field that was
                // just added to the container.
                EditText edtPassword = (EditText) findViewById(R.id.cloud_edit_password);
                // ヒント変更
                edtPassword.setHint(strPassword);
                // パスワードを忘れた場合のリンクを表示
                forgetPassword = (TextView) findViewById(R.id.id_forget_password);
                forgetPassword.setVisibility(View.VISIBLE);

                m_button.setText(getResources().getString(R.string.btn_login));
                txtWarning.setVisibility(View.GONE);
            } else if (m_nSkip == 0) {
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

                // CheckBox is a TextView subclass, so this cast only changes the checkbox label.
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
                            // Each terms page is started with its own request code (1019, 1020 and
                            // 1021), so the returning result can be told apart.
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
                // Mode 2 hides the credential group and returns here. Fields are not restored and
                // no watchers are attached on this step.
                return;
            }
            // Saved values are put back before any text watcher is attached, so setText here does
            // not fire the watchers. Because of that, the button state is worked out explicitly
            // further down.
            if (!getAccount().isEmpty()) {
                mailAdress.setText(getAccount());
            }

            if (!getPassword().isEmpty()) {
                password.setText(getPassword());
            }
            // The checkbox is set before its listener is attached, so restoring the saved state
            // does not run the toggle handler.
            showPassword.setChecked(mShowPassword);
            passwordViewSetting(password, mShowPassword, defaultIType);
            if (m_nSkip == 1) {
                if (!mError.isEmpty()) {
                    txtError.setText(mError);
                }
                final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView1);

                if (txtError.getText().toString().length() > 0) {
                    txtError.setVisibility(View.VISIBLE);
                    if (m_bMngDeviceLimit) {
                        txtPlanUpNote.setVisibility(View.VISIBLE);
                    } else {
                        txtPlanUpNote.setVisibility(View.GONE);
                    }
                    // Scrolling is posted so it runs after the new layout has been measured.
                    // Scrolling straight away would use the old content height.
                    scrollView.post(new Runnable() {
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                } else {
                    txtError.setVisibility(View.GONE);
                    txtPlanUpNote.setVisibility(View.GONE);

                }
                if (mailAdress.getText().toString().length() > 0 && mailAdress.getText().toString().matches(m_emailChar) &&
                        password.getText().toString().length() > 0) {
                    m_button.setEnabled(true);
                    m_button.setBackgroundResource(R.drawable.button_normal_blue);
                }
            } else if (
                    m_nSkip == 0) {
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
                    password.setSelection(password.getText().length());
                    mShowPassword = isChecked;
                }
            });
            mailAdress.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Either field's edit can complete the pair, so each watcher re-tests both
                    // fields with the rule for the current mode. The login rule is an "@" plus a
                    // non-empty password. The registration rule is an "@" plus a password of 8 or
                    // more whitelisted characters.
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
                            // The warning appears only for a non-empty password with a character
                            // outside the whitelist. A short but valid password just leaves the
                            // button disabled with no warning.
                            if (password.getText().length() != 0 && !password.getText().toString().matches(m_regularChar)) {
                                txtWarning.setVisibility(View.VISIBLE);
                            } else {
                                txtWarning.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Both values are stored on every edit of either field, so rebuilding this
                    // step restores exactly what was typed.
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

            // Step 13 does not rebuild the screen. It only shows mError on the MFA layout that is
            // already in place. With mError empty, the view becomes visible with no text.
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
            TextView userTitle = (TextView) findViewById(R.id.id_adduser_title);
            userTitle.setText(getResources().getString(R.string.txt_cloud_setting_regist_account_step3_msg01_id));
            // This is the same title view as userTitle. Mode 1 overwrites its text below.
            TextView sendMailTo = (TextView) addUserResultLayout.findViewById(R.id.id_adduser_title);
            // 送信先メールアドレス
            TextView mailAdress = (TextView) addUserResultLayout.findViewById(R.id.id_adduser_send_mailto_step5);
            TextView accountName = (TextView) addUserResultLayout.findViewById(R.id.id_adduser);
            EditText mailAdressEditView = (EditText) addUserResultLayout.findViewById(R.id.cloud_edit_mail_address);
            LinearLayout authCodeLayout = (LinearLayout) addUserResultLayout.findViewById(R.id.id_linear_code);
            RelativeLayout authLinkLayout = (RelativeLayout) addUserResultLayout.findViewById(R.id.id_linear_link);
            TextView sendAuthCode = (TextView) addUserResultLayout.findViewById(R.id.id_adduser_step5_again);
            Button btnChange = (Button) addUserResultLayout.findViewById(R.id.btn_change);
            sendAuthCode.setVisibility(View.GONE);
            btnChange.setVisibility(View.GONE);

            // Shows the address entered on the credentials step.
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

                        // Four or more characters enable the button. No upper limit or digit check
                        // is applied here, and every edit is stored through setCode, including
                        // short ones.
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

                toolbar.setTitle(getResources().getString(R.string.txt_cloud_setting_regist_account_step3_skip_title));
                m_button.setText(getResources().getString(R.string.txt_cloud_setting_regist_account_step3_skip_button));
                sendMailTo.setText(getResources().getString(R.string.txt_cloud_setting_regist_account_step3_skip_msg01));
                mailAdress.setVisibility(View.GONE);
                accountName.setVisibility(View.VISIBLE);
                mailAdressEditView.setVisibility(View.VISIBLE);

                authCodeLayout.setVisibility(View.GONE);
                authLinkLayout.setVisibility(View.GONE);
                // The initial enable tests only that the stored account is non-empty. The watcher
                // below also requires an "@" once the user edits the field.
                if (!getAccount().isEmpty()) {
                    mailAdressEditView.setText(getAccount());
                }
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
            // Only the old-password field's input type is captured, and it is used as the base for
            // both password fields on this step.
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
            prv_show.setChecked(mShowPrvPassword);
            // The new password starts visible (mShowNewPassword defaults to true), and the old one
            // starts hidden.
            new_show.setChecked(mShowNewPassword);

            // パスワードの形式を変更
            passwordViewSetting(m_before_password, mShowPrvPassword, defaultIType);
            // パスワードの形式を変更
            passwordViewSetting(mail_after_password, mShowNewPassword, defaultIType);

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

                    // The watchers check only that the old password is non-empty. The initial
                    // check above also requires it to match the whitelist.
                    if (s.toString().length() > 0 && mail_after_password.getText().toString().matches(m_regularChar)
                            && mail_after_password.getText().toString().length() >= 8) {
                        m_button.setEnabled(true);
                        m_button.setBackgroundResource(R.drawable.button_normal_blue);
                        txtWarning.setVisibility(View.GONE);
                        // The provisional and new passwords are stored only when the pair passes.
                        // A failing edit leaves the last passing pair stored.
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
            // The info button is hidden only on the success screen. The failure screen shows it
            // again.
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

            if (m_nSkip != 1) {

                // The account is fetched to read the mail-distribution flag in two cases. One is
                // the EU region. The other is mode 0 with region US and a locale ending in CA, AU
                // or NZ, such as "en_CA".
                if (CommonUtils.getRegion(EntityManager.loadLocale()).equals("EU")
                        || (m_nSkip == 0 && CommonUtils.getRegion(EntityManager.loadLocale()).equals("US")
                        && (EntityManager.loadLocale().toUpperCase().endsWith("CA")
                        || EntityManager.loadLocale().toUpperCase().endsWith("AU")
                        || EntityManager.loadLocale().toUpperCase().endsWith("NZ")))) {
                    // アカウント情報からメール配信設定を取得して表示する
                    processingProgress(true);
                    SCloudSdkManager.getAccount(new SCloudSdkManager.GetAccountCallbacks() {
                        @Override
                        protected void onSuccess(AccountInfo accountInfo, SubscriptionInfo subscriptionInfo) {
                            bMailDistribution = accountInfo.getIsMailDistribution();
                            // An account that already receives mail on the first pass gets no
                            // switch. In every other case the switch is shown, preset to the
                            // server value.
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
                                        } else if (!EntityManager.loadLocale().toUpperCase().endsWith("AU")
                                                && !EntityManager.loadLocale().toUpperCase().endsWith("NZ")) {
                                            intent_gdpr.putExtra("web_url", getResources().getString(R.string.pref_scansnap_agreement_mails_us_fcpa));
                                        } else {
                                            intent_gdpr.putExtra("web_url", getResources().getString(R.string.pref_scansnap_agreement_mails_us_fal));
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
                                        // The server is updated only after GDPR consent.
                                        // bMailDistribution changes only in onSuccess, so it
                                        // always holds the last confirmed value. Each failure path
                                        // uses it to put the switch back.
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

                        @Override
                        protected void onFailure(SCloudError error, ArrayList<String> arrayMsg) {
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
                                        // The failure path picks between only two pages: EU, or
                                        // the plain US page for everything else.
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
            // The label depends on m_bCancelSetting: close when it is set, otherwise recheck.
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
            imgView.setImageResource(R.drawable.icn_state_error);
            // ユーザ登録/パスワード設定失敗
            if (m_nSkip == 1) {
                // Mode 1 hides the progress bar and its line on failure. Mode 0 keeps them at 100.
                TextView line = (TextView) findViewById(R.id.adduser_line);
                line.setVisibility(View.GONE);
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.buttom_progress_bar);
                progressBar.setVisibility(View.GONE);
                TextView setResult = (TextView) findViewById(R.id.id_txt_setting_resulte);
                // Builds the message as a fixed prefix plus the first two entries of m_arrayMsg,
                // each on its own line. m_arrayMsg must hold at least two entries by the time this
                // step is shown.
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
        // Step 1 skips this call. The spinner started for the country lookup stays up until that
        // callback clears it. The early returns for the mode-0 redirects and for mode 2 on step 3
        // also leave this line unreached.
        if (m_nCurrentPos != 1) {
            processingProgress(false);
        }
    }

    /**
     * Adds a show or hide password variation on top of the given base type. The base must not
     * already carry the visible-password bits, or hiding has no effect. For example, a base of
     * TYPE_CLASS_TEXT|TYPE_TEXT_VARIATION_PASSWORD (0x81) becomes 0x91 when shown and 0x81 again
     * when hidden.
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
     * Builds the MFA code screen. Setting m_nCurrentPos to 13 means a later initActivity call only
     * refreshes the error text instead of replacing this layout.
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
        View mfaCodeInputLayout = inflater.inflate(R.layout.wizard_adduser_step4_1, contents, false);
        // The new layout is inflated before the container is emptied. That is fine, because
        // attachToRoot is false.
        contents.removeAllViews();
        contents.addView(mfaCodeInputLayout);
        TextView txtMfaCodeForget = (TextView) findViewById(R.id.foget_mfa_code);
        txtMfaCodeForget.setOnClickListener(this);
        // This is the same bottom button the other steps use, found by id. It starts disabled
        // until a long enough code is typed.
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
                // Needs 6 or more characters. Shorter input disables the button without calling
                // setMFACode, so the last value of 6 or more stays stored. For example, "123456"
                // followed by a backspace keeps "123456" stored while the button turns off.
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
}
