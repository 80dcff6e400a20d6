/*
 * Runs a screen where the user enters a current and a new password, keeps the change button
 * disabled until both pass checks, and then submits the change through SCloudSdkManager. onCreate
 * sets up the toolbar, info button and submit button and reads the account from the "mail_address"
 * extra; initActivity then inflates the form and attaches text watchers that copy both field
 * values into mBeforePassword and mAfterPassword whenever the input is acceptable. onClick sends
 * those stored values; on success it requests a new access token with the new password and closes
 * the screen. One progress dialog, held in m_progressDialog, covers the whole chain and each
 * callback dismisses it.
 */
package com.belnonex.pfu.scloud.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AccessTokenInfo;
import com.belnonex.pfu.scloud.AlertDialogFragment;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.activity.StartUpActivity;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.MyProgressDialog;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;

import java.util.ArrayList;

/**
 * The activity is its own click and touch listener for the submit button, the info button and the
 * forgot-password link, and tells them apart by view id.
 */
public class PasswordChangeActivity extends AppCompatActivity implements
        View.OnTouchListener, View.OnClickListener {

    private String Tag = "PasswordChangeActivity";
    /**
     * Sent as the "return_to" extra when the forgot-password link opens AccountChangeActivity.
     */
    private static final int THIS_ACTIVITY_ID_FOR_FORGET_PASSWORD = 1;

    /**
     * The whole string must be one or more characters from digits, ASCII letters and the listed
     * symbols, so an empty string fails. For example "abcd1234" matches, but "abcd 1234" (space)
     * and "pass=word" ('=' is not in the set) do not.
     */
    private String m_regularChar = "^[0-9a-zA-Z!@#\\$%\\^\\*\\(\\)\\-\\\\_\\+\\|\\[\\]{}:\\,./\\?]+$";
    /**
     * Upper bound applied only to the new-password field through a LengthFilter; the lower bound
     * of 8 is checked separately in the text watchers.
     */
    private int m_pwLengthMax = 32;

    private Button m_button = null;
    private ImageButton imgBtnInfo;
    /**
     * Used as the Context for the forgot-password intent in onClick.
     */
    protected static Context m_curContext;
    private MyProgressDialog m_progressDialog;

    private String mCurAccount = null;
    /**
     * Both values are written only while the inputs pass the checks. Otherwise the submit button
     * is disabled, so onClick cannot be reached through it with values that fail.
     */
    private String mBeforePassword = null;
    private String mAfterPassword = null;

    private Toolbar toolbar;

    private TextView m_txtForget;


    /**
     * Adds no extras, so a caller that wants mCurAccount set must put "mail_address" on the
     * returned intent itself.
     */
    public static Intent createIntent(Context ctx) {
        return new Intent(ctx, PasswordChangeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Masks out the size bits: any screen smaller than xlarge is locked to portrait, while
        // xlarge gets -1 (unspecified) and the system picks the orientation.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration
                .SCREENLAYOUT_SIZE_XLARGE) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {

            setRequestedOrientation(-1);
        }
        setContentView(R.layout.wizard_setting_account);
        getWindow().setSoftInputMode(WindowManager.LayoutParams
            .SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Static; cleared again in onDestroy.
        m_curContext = this;

        // Setup the window
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Returning here skips everything below, so no listeners are attached and initActivity is
        // not called.
        if (toolbar == null) {
            MyLog.addLog(Tag, "onCreate() toolbar == null", false);
            return;
        }
        setSupportActionBar(toolbar);
        CommonUtils.marqueeTitle(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationIcon(R.drawable.ic_menu_back);

        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(getResources().getString(R.string.txt_cloud_setting_password_change_title));


        imgBtnInfo =  (ImageButton) findViewById(R.id.img_btn_info);
        imgBtnInfo.setOnClickListener(this);
        imgBtnInfo.setOnTouchListener(this);
        imgBtnInfo.setVisibility(View.VISIBLE);

        // Intent実態取得
        Intent intent = getIntent();

        // アカウントを取得
        mCurAccount = intent.getStringExtra("mail_address");

        // The shared layout's start button acts as the submit button; its text and enabled state
        // are set in initActivity.
        m_button = (Button) findViewById(R.id.id_adduser_start);
        m_button.setOnTouchListener(this);
        m_button.setOnClickListener(this);

        // Hides the separator and progress bar from the shared layout, which this screen does not
        // use.
        TextView line = (TextView) findViewById(R.id.adduser_line);
        line.setVisibility(View.INVISIBLE);
        ProgressBar bar = (ProgressBar) findViewById(R.id.buttom_progress_bar);
        bar.setVisibility(View.INVISIBLE);

        // アクティビティを初期化
        initActivity();
    }

    // ツールバーの戻るボタン
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // android.R.id.home is the toolbar navigation icon, so tapping it closes the screen
            // the same way Back does.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Only finishes; no result is set for the caller.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cleared only when the static still points to this instance, so destroying an older
        // instance does not wipe a newer instance's reference.
        if (m_curContext == this) {
            m_curContext = null;
        }
        super.onDestroy();
    }

    // パスワード変更画面を初期化
    private void initActivity() {

        EditText beforePassword;
        EditText afterPassword;
        CheckBox switchBeforePassword;
        CheckBox switchAfterPassword;
        final TextView txtWarning;
        final int defaultIType;

        LayoutInflater inflater = getLayoutInflater();

        // The button starts disabled and styled as disabled; only the text watchers enable it.
        m_button.setEnabled(false);
        m_button.setBackgroundResource(R.drawable.btn_disabled_selector);
        m_button.setText(getResources().getString(R.string.btn_cloud_setting_account_change));

        // The container's old children are removed and the password form is inserted in their
        // place.
        RelativeLayout relayPlace = (RelativeLayout) findViewById(R.id.id_sel_service_layoutmain);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) relayPlace.getLayoutParams();

        // レイアウトの既存ビューをクリア
        relayPlace.removeAllViews();

        // The rules change the params object the container already holds, placing the form between
        // the toolbar and the submit button.
        param.addRule(RelativeLayout.BELOW, R.id.toolbar);
        param.addRule(RelativeLayout.ABOVE, R.id.id_adduser_start);

        // パスワード変更画面を取得
        View viewAccount = inflater.inflate(
                R.layout.password_change, relayPlace, false);
        // パスワード変更画面を本レイアウトに追加
        relayPlace.addView(viewAccount);

        // 変更前パスワード
        beforePassword = (EditText) viewAccount
                .findViewById(R.id.edt_before_password);
        // 変更後パスワード
        afterPassword = (EditText) viewAccount
                .findViewById(R.id.edt_after_password);
        // メッセージ
        txtWarning = (TextView) viewAccount.findViewById(R.id.txt_warning);

        // 変更前パスワードスイッチ
        switchBeforePassword = (CheckBox) viewAccount
                .findViewById(R.id.switch_before_password);
        // 変更後パスワードスイッチ
        switchAfterPassword = (CheckBox) viewAccount
                .findViewById(R.id.switch_after_password);

        m_txtForget = (TextView) viewAccount
                .findViewById(R.id.txt_forget_password);

        // Typed or pasted text past 32 characters is cut off in the new-password field only; the
        // current-password field has no length cap.
        afterPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(m_pwLengthMax)});
        // The current-password field's original input type is the base for both fields; the
        // visibility variations below are OR-ed onto it.
        defaultIType = beforePassword.getInputType();

        switchBeforePassword
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Changing the input type can move the cursor, so after each switch the
                        // selection is set back to the end of the text.
                        if (isChecked) {
                            // パスワードを表示
                            beforePassword
                                    .setInputType(defaultIType | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            // パスワードを非表示
                            beforePassword
                                    .setInputType(defaultIType | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        // カーソルを移動する
                        beforePassword.setSelection(beforePassword.getText()
                                .length());
                    }
                });

        // The new password starts visible. The box is checked before its listener is attached, so
        // the input type is set directly on the next line instead of by the listener.
        switchAfterPassword
                .setChecked(true);
        afterPassword
                .setInputType(defaultIType | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        switchAfterPassword
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            // パスワードを表示
                            afterPassword
                                    .setInputType(defaultIType | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            // パスワードを非表示
                            afterPassword
                                    .setInputType(defaultIType | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        // カーソルを移動する
                        afterPassword.setSelection(afterPassword.getText()
                                .length());
                    }
                });

        beforePassword
                .addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Enable rule: the current password is non-empty and the new one matches
                        // m_regularChar with at least 8 characters. For example, current "x" and
                        // new "abcdefg1" enables the button; new "abcdefg" disables it but keeps
                        // the warning hidden; new "abc def1" disables it and shows the warning.
                        // The warning is only about characters, never about length.
                        if (s.toString().length() > 0 && afterPassword.getText().toString().matches(m_regularChar)
                                && afterPassword.getText().toString().length() >= 8
                                ) {
                            m_button.setEnabled(true);
                            m_button.setBackgroundResource(R.drawable.button_normal_blue);

                            txtWarning.setVisibility(View.INVISIBLE);

                            // Copies both fields into the values that onClick sends.
                            setBeforePassword(beforePassword.getText().toString());
                            setAfterPassword(afterPassword.getText().toString());
                        } else {
                            m_button.setEnabled(false);
                            m_button.setBackgroundResource(R.drawable.btn_disabled_selector);

                            if ((afterPassword.getText().toString().length() != 0)
                                    && (!afterPassword.getText().toString().matches(m_regularChar))) {
                                // 使用出来ない文字を含まれています
                                txtWarning.setVisibility(View.VISIBLE);
                            } else {
                                txtWarning.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });

        afterPassword
                .addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The same rule, checked when the new password changes, so an edit in
                        // either field re-evaluates the button.
                        if (s.toString().matches(m_regularChar) && s.toString().length() >= 8 && beforePassword.getText().toString().length() > 0) {
                            m_button.setEnabled(true);
                            m_button.setBackgroundResource(R.drawable.button_normal_blue);
                            txtWarning.setVisibility(View.INVISIBLE);

                            setBeforePassword(beforePassword.getText().toString());
                            setAfterPassword(afterPassword.getText().toString());
                        } else {
                            m_button.setEnabled(false);
                            m_button.setBackgroundResource(R.drawable.btn_disabled_selector);

                            // The warning appears only for non-empty text with a character outside
                            // the allowed set; a short but valid password leaves it hidden.
                            if ((s.toString().length() != 0)
                                    && (!s.toString().matches(m_regularChar))) {
                                // 使用出来ない文字を含まれています
                                txtWarning.setVisibility(View.VISIBLE);
                            } else {
                                txtWarning.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });

        // Clicks on the forgot-password link are handled in onClick under txt_forget_password.
        m_txtForget.setClickable(true);
        m_txtForget.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Hide the soft keyboard.
        InputMethodManager inputMethMan = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Runs for every handled click, before the switch on the view id.
        inputMethMan.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        switch (v.getId()) {
            case R.id.id_adduser_start: // パスワード変更

                // Shown before the asynchronous call. Every callback path below calls
                // processingProgress(false), and the token success path then closes the screen.
                processingProgress(true);

                // The new password is passed first and the current password second, both taken
                // from the values stored by the text watchers.
                SCloudSdkManager.updatePassword(
                        new SCloudSdkManager.UpdatePasswordCallbacks() {
                            @Override
                            protected void onFailure(SCloudError error,
                                                     ArrayList<String> arrServiceIds) {
                                processingProgress(false);
                                MyLog.addLog(Tag, "updatePassword Failure. ErrorCode: " + String.valueOf(error.getErrCode()), true);
                                AlertDialogFragment.getInstance(error,
                                        arrServiceIds).show(getFragmentManager(), Tag);
                            }

                            @Override
                            protected void onSuccess() {

                                // After the change succeeds, a new token is requested with the
                                // current account and the new password.
                                SCloudSdkManager.requestAccessToken(
                                        new SCloudSdkManager.RequestAccessTokenCallbacks() {

                                            @Override
                                            protected void onSuccess(AccessTokenInfo info) {
                                                processingProgress(false);

                                                onBackPressed();

                                            }

                                            @Override
                                            protected void onFailure(SCloudError err,
                                                                     ArrayList<String> deletedServiceIdList) {
                                                processingProgress(false);
                                                MyLog.addLog(Tag, "requestAccessToken Failure. ErrorCode: " + String.valueOf(err.getErrCode()), true);

                                                // The default label comes first, but Java still
                                                // matches 395264 to its own case; every other code
                                                // shows the error dialog.
                                                switch (err.getErrCode()) {
                                                    default:
                                                        AlertDialogFragment.getInstance(err, deletedServiceIdList).show(getFragmentManager(), Tag);
                                                        break;
                                                    case 395264:
                                                    {
                                                        // ログイン画面へ戻る
                                                        Intent intent = StartUpActivity.createIntent(PasswordChangeActivity.this);
                                                        // Clearing the task makes the start-up screen the
                                                        // only activity left, and the LoginPage extra is set
                                                        // to true on it.
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        intent.putExtra("com.belnonex.pfu.scloud.LoginPage", true);
                                                        startActivity(intent);

                                                        // The stored token is deleted after the start-up
                                                        // screen has been launched.
                                                        EntityManager.deleteAccessToken();

                                                        break;
                                                    }

                                                }
                                            }

                                        },
                                        mCurAccount,
                                        getAfterPassword(),
                                        null,
                                        false

                                );

                            }

                        },

                        getAfterPassword(),
                        getBeforePassword()
                );
                break;
            case R.id.txt_forget_password:
                // Opens AccountChangeActivity with the current account and finishes, so Back from
                // there does not return to this screen.
                Intent intentForget = new Intent(m_curContext, AccountChangeActivity.class);
                intentForget.putExtra("mail_address", mCurAccount);	// 現在アカウント
                intentForget.putExtra("return_to", THIS_ACTIVITY_ID_FOR_FORGET_PASSWORD);	// ActivityID
                intentForget.putExtra("screen_page", 3);	// Page Activity

                startActivity(intentForget);
                finish();
                break;

            // Opens online help under the "screen_account" key; being the last case, it needs no
            // break.
            case R.id.img_btn_info:
                CommonUtils.callOnlineHelp("screen_account", getFragmentManager());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Events with more than one pointer are consumed here, so neither the highlight below nor
        // the view's own click handling runs for them.
        if (event.getPointerCount() != 1) {
            return true;
        }

        // The info button gets a pressed colour on down and turns transparent again on up or
        // cancel.
        if (R.id.img_btn_info == v.getId()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    imgBtnInfo.setBackgroundResource(R.color.image_button_info_down);

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    imgBtnInfo.setBackgroundResource(com.belnonex.pfu.camerascanner.R.color.transparent);
            }
        } else {
            // Every other touch comes from the submit button, the only other view given this touch
            // listener; it switches between clicked and normal light-blue backgrounds.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    m_button.setBackgroundResource(R.drawable.button_clicked_light_blue);

                    break;
                case MotionEvent.ACTION_UP:
                    m_button.setBackgroundResource(R.drawable.button_normal_light_blue);
            }
        }

        // Returning false lets the view handle the event as well, so onClick still fires.
        return false;
    }

    /**
     * In the shown code, the two text watchers are the only callers of the setters.
     */
    public String getBeforePassword() {
        return mBeforePassword;
    }

    public void setBeforePassword(String en) {
        mBeforePassword = en;
    }

    public String getAfterPassword() {
        return mAfterPassword;
    }

    public void setAfterPassword(String de) {
        mAfterPassword = de;
    }

    /**
     * Any dialog already shown is dismissed before a new one opens, so only one is tracked.
     * Passing false when no dialog is showing does nothing.
     */
    private void processingProgress (boolean isStart) {
        if (isStart) {
            if (m_progressDialog != null) {
                m_progressDialog.dismiss();
                m_progressDialog = null;
            }

            m_progressDialog = MyProgressDialog.show(
                    PasswordChangeActivity.this,
                    getResources().getString(R.string.progress_msg));
        } else {
            if (m_progressDialog != null) {
                m_progressDialog.dismiss();
                m_progressDialog = null;
            }
        }
    }
}
