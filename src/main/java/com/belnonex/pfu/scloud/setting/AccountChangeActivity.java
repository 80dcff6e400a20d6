/*
 * Runs a four-page wizard for changing the account's login ID, with a side branch that gets a
 * provisional password and sets a new one. The page number m_nCurrentPos drives everything:
 * initActivity rebuilds the central layout for the current page, and text watchers there enable
 * the shared bottom button and copy valid input into fields. onClick reads those fields and starts
 * chained SCloudSdkManager requests. Their callbacks then move to another page and call
 * initActivity again, finish the activity, or show an error dialog. onBackPressed walks the pages
 * backwards, and processingProgress shows or hides a progress dialog around each request.
 */
package com.belnonex.pfu.scloud.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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
import android.widget.ImageView;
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
import com.belnonex.pfu.scloud.util.SDKErrorManager;

import java.util.ArrayList;

/**
 * Acts as its own click and touch listener for the info button, the shared bottom button and the
 * forget-password link, and tells them apart by view id.
 */
public class AccountChangeActivity
      extends AppCompatActivity
      implements View.OnClickListener, View.OnTouchListener {

   /**
    * Used both as the log tag and as the tag of the error dialog fragments.
    */
   private String Tag = "AccountChangeActivity";
   /**
    * Set in onCreate and onResume and cleared in onDestroy only while it still refers to this
    * instance; onBackPressed uses it as a Context for the keyboard service and Intents.
    */
   protected static Context m_curContext;
   /**
    * Page number from 1 to 4; values taken from a launching Intent are narrowed to 1 or 3 in
    * onCreate.
    */
   protected int m_nCurrentPos;
   /**
    * Must match the whole string: one or more digits, ASCII letters or the listed symbols, so "abc
    * defgh" fails on the space and "abcdefg!" passes.
    */
   private String m_regularChar = "^[0-9a-zA-Z!@#\\$%\\^\\*\\(\\)\\-\\\\_\\+\\|\\[\\]{}:\\,./\\?]+$";
   /**
    * Matches any single-line text containing an '@', e.g. "a@b" or even "@"; "abc" does not match.
    */
   private String m_emailChar = ".*@.*";
   /**
    * Upper bound applied to the new-password field on page 4 through a LengthFilter; the lower
    * bound of 8 is checked in the watchers.
    */
   private int m_pwLengthMax = 32;

   /**
    * Values of m_returnTo, which decides where Back goes from page 3.
    */
   private final static int RETURN_TO_CHANGE_ACCOUNT = 0;
   private final static int RETURN_TO_CHANGE_PASSWORD = 1;
   private final static int RETURN_TO_DELETE_ACCOUNT = 2;
   private final static int RETURN_TO_AUTHENTICATE_CLOUD_USER = 3;

   /**
    * The single bottom button shared by all pages; initActivity resets its label, enabled state
    * and background for each page.
    */
   private Button m_button = null;
   private String mCurAccount = null; //変更前アカウント
   private String mAccount = null;    //変更後アカウント
   private String mPassword = null;   //パスワード
   private String mCode = null; //確認コード
   /**
    * Starts as an empty string rather than null because page 4 calls isEmpty on it while
    * rebuilding.
    */
   private String mPrvPassword = ""; // 仮パスワード
   private String mNewPassword = "";  // 新パスワード
   /**
    * Read from saved state or the Intent extra "return_to", defaulting to 0, the change-account
    * case.
    */
   private int m_returnTo;
   private MyProgressDialog m_progressDialog;
   /**
    * True between onSaveInstanceState and the next onResume; callbacks check it so that no dialog
    * fragment is shown after state was saved, which the fragment manager would reject.
    */
   private boolean mStateSaved = false;
   private ImageButton imgBtnInfo;
   private TextView m_txtForget;
   /**
    * Server messages from a failed page 4 request; initActivity copies it into txt_error when it
    * is not empty.
    */
   private String mError = "";
   private Toolbar toolbar;
   /**
    * Eye-toggle states for page 4, kept in fields so that a rebuild after an error restores them;
    * the new password starts out visible.
    */
   private boolean mShowPrvPassword = false;
   private boolean mShowNewPassword = true;



   /**
    * Carries no extras; callers add "mail_address", "return_to" and "screen_page", which onCreate
    * reads.
    */
   public static Intent createIntent(Context context) {
      Intent i = new Intent(context, AccountChangeActivity.class);
      return i;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Screens smaller than xlarge are locked to portrait; xlarge screens may rotate.
      int screenType = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
      if ( screenType != Configuration.SCREENLAYOUT_SIZE_XLARGE ) {
         this.setRequestedOrientation(
               ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      } else {
         this.setRequestedOrientation(
               ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
      }
      setContentView(R.layout.wizard_setting_account);
      // Keeps the soft keyboard closed when the activity opens.
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

      // このアクティビティ(クラス)のインスタンスをstatic変数へ格納
      m_curContext = this;

      // ActionBarの表示
      toolbar = (Toolbar) findViewById(R.id.toolbar);
      // Without a toolbar the method returns here, before any button, listener or page is set up.
      if (toolbar == null) {
         MyLog.addLog(Tag, "onCreate() toolbar == null", false);
         return;
      }
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayShowTitleEnabled(false);
      toolbar.setNavigationIcon(R.drawable.ic_menu_back);
      toolbar.setTitleTextColor(0xffffffff);/* white */
      CommonUtils.marqueeTitle(toolbar);

      imgBtnInfo = (ImageButton) findViewById(R.id.img_btn_info);
      imgBtnInfo.setOnClickListener(this);
      imgBtnInfo.setOnTouchListener(this);

      // Only these five values survive recreation; mCode, the page 4 passwords and mError start
      // over as after a fresh launch.
      if (savedInstanceState != null) {
         mCurAccount = savedInstanceState.getString("mail_address");
         m_returnTo  = savedInstanceState.getInt("return_to",0);
         m_nCurrentPos = savedInstanceState.getInt("screen_page");
         mAccount = savedInstanceState.getString("new_account");
         mPassword = savedInstanceState.getString("password");
      }
      else {
         mCurAccount = getIntent().getStringExtra("mail_address");
         m_returnTo  = getIntent().getIntExtra("return_to",0);
         // Defaults to page 1; any other value except 3 is turned into 1, e.g. 2 or 4 become 1, so
         // a launch can only enter the ID page or the skip page.
         m_nCurrentPos = getIntent().getIntExtra("screen_page", 1);

         if ( (1 != m_nCurrentPos) &&
              (3 != m_nCurrentPos) ) {
            m_nCurrentPos = 1;
         }
      }

      // ボタンの設定
      m_button = (Button)findViewById(R.id.id_adduser_start);
      // Touch is registered before click; onTouch returns false, so the click still reaches
      // onClick after the background change.
      m_button.setOnTouchListener(this);
      m_button.setOnClickListener(this);
      TextView line = (TextView) findViewById(R.id.adduser_line);
      // The separator line and the bottom progress bar of the shared layout are always hidden
      // here.
      line.setVisibility(View.INVISIBLE);
      ProgressBar buttomProgressBar = (ProgressBar) findViewById(R.id.buttom_progress_bar);
      buttomProgressBar.setVisibility(View.INVISIBLE);

      // Builds the page chosen above; this must come after m_button and toolbar are assigned,
      // because every branch uses them.
      initActivity();
   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      // Keys match the ones onCreate reads back.
      outState.putString("mail_address", mCurAccount);
      outState.putInt("return_to", m_returnTo);
      outState.putInt("screen_page", m_nCurrentPos);
      outState.putString("new_account", mAccount);
      outState.putString("password", mPassword);
      // Set before the super call so that any callback arriving from here on skips showing
      // dialogs.
      mStateSaved = true;
      super.onSaveInstanceState(outState);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
         // The toolbar's back arrow arrives as android.R.id.home and runs the same page logic as
         // the Back key.
         case android.R.id.home:
            onBackPressed();
            return true;
         default:
            return super.onOptionsItemSelected(item);
      }
   }

   @Override
   public void onBackPressed() {
      // Hides the keyboard and drops focus before the page is rebuilt, so the keyboard does not
      // stay up over views that are about to be removed.
      View focusView = getCurrentFocus();
      if (focusView != null) {
         InputMethodManager inputMethodManager =
               (InputMethodManager) m_curContext.getSystemService(Context.INPUT_METHOD_SERVICE);
         inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
         focusView.clearFocus();
      }
      // Back from page 2 returns to page 1 and from page 4 to page 3; page 1 finishes the
      // activity.
      if(m_nCurrentPos == 2) {
         m_nCurrentPos = 1;
         initActivity();
      }
      else if(m_nCurrentPos == 3) {
         // From page 3: 0 goes to page 1, 1 opens PasswordChangeActivity and 2 opens
         // AccountDeleteActivity (both with the current address, then finish), and 3 just
         // finishes; any other value does nothing.
         switch(m_returnTo) {
            case RETURN_TO_CHANGE_ACCOUNT:
               m_nCurrentPos = 1;
               initActivity();
               break;

            case RETURN_TO_CHANGE_PASSWORD:
               /**
                * 「ユーザ名・パスワードの変更」に戻る
                */
               Intent intent = new Intent(m_curContext, PasswordChangeActivity.class);

               intent.putExtra("mail_address", mCurAccount);
               startActivity(intent);
               finish();
               break;

            case RETURN_TO_DELETE_ACCOUNT:
               /**
                * 「ユーザ登録解除」に戻る
                */
               intent = new Intent(m_curContext, AccountDeleteActivity.class);
               intent.putExtra("mail_address", mCurAccount);
               startActivity(intent);
               finish();
               break;

            case RETURN_TO_AUTHENTICATE_CLOUD_USER:
               /**
                * 「認証Cloudユーザ選択」に戻る
                */
               finish();
               break;
         }
      }
      else if(m_nCurrentPos == 4) {
         m_nCurrentPos = 3;
         initActivity();
      }
      else {
         finish();
      }
   }

   @Override
   protected void onPause() {
      super.onPause();
      // Dismisses any open progress dialog when paused; a later callback calls
      // processingProgress(false) again, which then finds null and does nothing.
      processingProgress(false);
   }

   @Override
   protected void onResume() {
      super.onResume();
      mStateSaved = false;
      // Points the shared static back at this instance in case another instance replaced it while
      // this one was in the background.
      m_curContext = this;
   }

   @Override
   protected void onDestroy() {
      // Clears the static only if it still holds this instance, so a newer instance that already
      // took over keeps its reference.
      if (m_curContext == this) {
         m_curContext = null;
      }
      super.onDestroy();
   }

   /**
    * Every branch empties id_sel_service_layoutmain and inflates a fresh page, so views and
    * watchers of the previous page are dropped while field values remain. A page number outside 1
    * to 4 leaves the screen unchanged.
    */
   private void initActivity() {

      /**
       * ①ユーザ名入力画面
       */
      LayoutInflater mInflater = getLayoutInflater();
      if (m_nCurrentPos == 1) {
         toolbar.setTitle(getResources().getString(R.string.pref_title_account_change));

         // Starts disabled; only the two watchers below can enable it, and only once both inputs
         // are valid.
         m_button.setEnabled(false);
         m_button.setBackgroundResource(R.drawable.btn_disabled_selector);
         m_button.setText(getResources().getString(R.string.btn_cloud_setting_account_change));

         RelativeLayout layout = (RelativeLayout) findViewById(R.id.id_sel_service_layoutmain);
         RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();

         layout.removeAllViews(); /* Clear other views */
         // The BELOW and ABOVE rules are added again on each rebuild; adding the same rule twice
         // keeps a single value.
         params.addRule(RelativeLayout.BELOW, R.id.toolbar);
         params.addRule(RelativeLayout.ABOVE, R.id.id_adduser_start);

         View addedView = mInflater.inflate(R.layout.account_change, layout, false);

         layout.addView(addedView);

         final TextView txtWarning = (TextView) addedView.findViewById(R.id.txt_warning);
         TextView txt_account = (TextView) addedView.findViewById(R.id.txt_account);
         final EditText edt_account = (EditText)addedView.findViewById(R.id.edt_after_account);
         final EditText edt_password = (EditText)addedView.findViewById(R.id.edt_password);
         CheckBox switch_password = (CheckBox)addedView.findViewById(R.id.switch_password);
         m_txtForget = (TextView)addedView.findViewById(R.id.id_forget_password);

         // text3 is the same view as edt_password and only sets its hint.
         TextView text3 = (EditText)addedView.findViewById(R.id.edt_password);
         text3.setHint(getResources().getString(R.string.txt_cloud_setting_account_delete_password));

         // Hides the editable old-account field and shows the current account read-only in its
         // place.
         TextView mText = (EditText)addedView.findViewById(R.id.edt_before_account);
         mText.setVisibility(View.GONE);
         txt_account.setVisibility(View.VISIBLE);
         txt_account.setText(mCurAccount);

         // Captures the layout's input type once, so each toggle ORs the password flags onto the
         // original type instead of onto the previous result.
         final int default_itype = edt_password.getInputType();
         switch_password.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked){
               passwordViewSetting(edt_password, isChecked, default_itype);
               edt_password.setSelection(edt_password.getText().length());
            }
         });

         // 変更後アカウントの入力チェック
         edt_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
               // Enables the button only when the new ID is non-empty and contains '@' and the
               // password is non-empty, e.g. "user@host" with "x". mAccount and mPassword change
               // only then, so an invalid edit leaves the last valid pair in place while the
               // button is disabled.
               if(s.toString().length() > 0 &&  s.toString().matches(m_emailChar) && edt_password.getText().toString().length() > 0) {
                  /* ボタンの設定 */
                  m_button.setEnabled(true);
                  m_button.setBackgroundResource(R.drawable.button_normal_blue);
                  txtWarning.setVisibility(View.INVISIBLE);
                  mAccount = edt_account.getText().toString();
                  mPassword = edt_password.getText().toString();
               } else {
                  /* ボタンの設定 */
                  m_button.setEnabled(false);
                  m_button.setBackgroundResource(R.drawable.btn_disabled_selector);
               }
            }
         });
         // パスワードの入力チェック
         edt_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
               // Same rule as the account watcher, seen from the password side, so the order in
               // which the user fills the two fields does not matter.
               if(s.toString().length() > 0 && edt_account.getText().toString().length() > 0 && edt_account.getText().toString().matches(m_emailChar)) {
                  /* ボタンの設定 */
                  m_button.setEnabled(true);
                  m_button.setBackgroundResource(R.drawable.button_normal_blue);
                  txtWarning.setVisibility(View.INVISIBLE);
                  mAccount = edt_account.getText().toString();
                  mPassword = edt_password.getText().toString();
               } else {
                  /* ボタンの設定 */
                  m_button.setEnabled(false);
                  m_button.setBackgroundResource(R.drawable.btn_disabled_selector);
               }
            }
         });

         // The forget-password link goes through onClick and jumps to page 3.
         m_txtForget.setClickable(true);
         m_txtForget.setOnClickListener(this);
      }
      /**
       * ②確認コード入力画面
       */
      else if (m_nCurrentPos == 2) {
         // Page 2 reuses the sign-up code layout and hides its resend, help and change controls.
         toolbar.setTitle(getResources().getString(R.string.pref_title_account_change_step2));

         m_button.setVisibility(View.VISIBLE);
         m_button.setEnabled(false);
         m_button.setBackgroundResource(R.drawable.btn_disabled_selector);
         m_button.setText(getResources().getString(R.string.btn_cloud_setting_regist_account_step3));

         RelativeLayout layout = (RelativeLayout) findViewById(R.id.id_sel_service_layoutmain);
         RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
         layout.removeAllViews(); /* Clear other views */
         params.addRule(RelativeLayout.BELOW, R.id.toolbar);
         params.addRule(RelativeLayout.ABOVE, R.id.id_adduser_start);
         View addedView = mInflater.inflate(R.layout.wizard_adduser_step5, layout, false);
         layout.addView(addedView);

         TextView txt = (TextView) addedView.findViewById(R.id.id_adduser_step5_again);
         txt.setVisibility(View.INVISIBLE);

         txt = (TextView) addedView.findViewById(R.id.id_adduser_help);
         txt.setVisibility(View.INVISIBLE);

         ImageView im = (ImageView) addedView.findViewById(R.id.img_adduser_help);
         im.setVisibility(View.INVISIBLE);

         Button btn = (Button) addedView.findViewById(R.id.btn_change);
         btn.setVisibility(View.GONE);

         TextView tEmail = (TextView) addedView.findViewById(R.id.id_adduser_send_mailto_step5);
         // Shows the new ID that page 1 stored in mAccount, the address the code was requested
         // for.
         tEmail.setText(getAccount());

         // 入力した確認コードの入力チェック
         final EditText edt_code = (EditText)addedView.findViewById(R.id.id_adduser_step5_code_edit);
         // mText is the same view as edt_code; the watcher reads the text through edt_code.
         EditText mText = (EditText)addedView.findViewById(R.id.id_adduser_step5_code_edit);
         mText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
               // Four or more characters enable the button, with no upper bound or character
               // check; mCode is updated only then, e.g. "123" keeps the button off and "1234"
               // stores the code.
               if (edt_code.getText().toString().length() >= 4) {
                  /* ボタンの設定 */
                  m_button.setEnabled(true);
                  m_button.setBackgroundResource(R.drawable.button_normal_blue);
                  mCode = edt_code.getText().toString();
               } else {
                  /* ボタンの設定 */
                  m_button.setEnabled(false);
                  m_button.setBackgroundResource(R.drawable.btn_disabled_selector);
               }
            }
         });
      }
      /**
       * ③ユーザ名認証スキップ画面
       */
      else if (m_nCurrentPos == 3) {
         // Page 3 needs no input, so the button is enabled at once and triggers the
         // provisional-password request.
         toolbar.setTitle(getResources().getString(R.string.txt_cloud_setting_regist_account_step3_skip_title));

         m_button.setVisibility(View.VISIBLE);
         m_button.setEnabled(true);
         m_button.setBackgroundResource(R.drawable.button_normal_blue);
         m_button.setText(getResources().getString(R.string.txt_cloud_setting_regist_account_step3_skip_button));

         RelativeLayout layout = (RelativeLayout) findViewById(R.id.id_sel_service_layoutmain);
         RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
         layout.removeAllViews(); /* Clear other views */
         params.addRule(RelativeLayout.BELOW, R.id.toolbar);
         params.addRule(RelativeLayout.ABOVE, R.id.id_adduser_start);
         View addedView = mInflater.inflate(R.layout.wizard_adduser_step5, layout, false);
         layout.addView(addedView);

         //「確認コードお送り」文字
         TextView txt_title = (TextView) addedView.findViewById(R.id.id_adduser_title);
         // Replaces the title text and hides every code-entry control, leaving only the message
         // and the address.
         txt_title.setText(getResources().getString(R.string.txt_cloud_setting_regist_account_step3_skip_msg01));
         //「2：確認コードの入力」文字
         TextView txt_code_title = (TextView) addedView.findViewById(R.id.id_adduser_step5_code_txt);
         txt_code_title.setVisibility(View.GONE);
         //「2：確認コードの入力」入力ボックス
         EditText txt_code_edit = (EditText) addedView.findViewById(R.id.id_adduser_step5_code_edit);
         txt_code_edit.setVisibility(View.GONE);
         //「確認コードを再送する」文字・ボタン
         TextView txt = (TextView) addedView.findViewById(R.id.id_adduser_step5_again);
         txt.setVisibility(View.GONE);

         //「確認コードが届かない場合」文字
         txt = (TextView) addedView.findViewById(R.id.id_adduser_help);
         txt.setVisibility(View.GONE);

         //「！」記号
         ImageView im = (ImageView) addedView.findViewById(R.id.img_adduser_help);
         im.setVisibility(View.GONE);

         //「プロバイダのメール受信制限を確認する」ボタン
         Button btn = (Button) addedView.findViewById(R.id.btn_change);
         btn.setVisibility(View.GONE);

         TextView tEmail = (TextView) addedView.findViewById(R.id.id_adduser_send_mailto_step5);
         // Shows the current account, unlike page 2, which shows the new one.
         tEmail.setText(mCurAccount);
      }
      /**
       * ④新規パスワード設定画面
       */
      else if (m_nCurrentPos == 4) {
         // Page 4 reuses the password-change layout with the provisional password in the
         // old-password slot.
         toolbar.setTitle(getResources().getString(R.string.txt_cloud_setting_regist_account_step3_skip_title));

         m_button.setEnabled(false);
         m_button.setBackgroundResource(R.drawable.btn_disabled_selector);
         m_button.setText(getResources().getString(R.string.txt_cloud_setting_regist_account_step4_skip_button));

         RelativeLayout layout = (RelativeLayout) findViewById(R.id.id_sel_service_layoutmain);
         RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
         layout.removeAllViews(); /* Clear other views */
         params.addRule(RelativeLayout.BELOW, R.id.toolbar);
         params.addRule(RelativeLayout.ABOVE, R.id.id_adduser_start);
         View addedView = mInflater.inflate(R.layout.password_change, layout, false);
         layout.addView(addedView);

         TextView text = (TextView)addedView.findViewById(R.id.txtHeader);
         text.setText(getResources().getString(R.string.txt_cloud_setting_regist_account_step4_skip_msg01));

         TextView text1 = (TextView)addedView.findViewById(R.id.txt_before_password);
         text1.setText(getResources().getString(R.string.txt_cloud_setting_regist_account_step4_skip_old_password));

         TextView text2 = (TextView)addedView.findViewById(R.id.txt_after_password);
         text2.setText(getResources().getString(R.string.txt_cloud_setting_regist_account_step4_skip_new_password));

         text = (TextView)addedView.findViewById(R.id.txt_forget_password);
         text.setVisibility(View.GONE);

         TextView mText = (EditText)addedView.findViewById(R.id.edt_before_password);
         mText.setHint(getResources().getString(R.string.txt_cloud_setting_regist_account_step4_skip_old_password));
         mText = (EditText)addedView.findViewById(R.id.edt_after_password);
         mText.setHint(getResources().getString(R.string.txt_cloud_setting_regist_account_step4_skip_new_password_hint));
         // The new password field cannot take more than m_pwLengthMax characters.
         mText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(m_pwLengthMax)});

         final EditText edt_prv_password = (EditText)addedView.findViewById(R.id.edt_before_password);
         final EditText edt_new_password = (EditText)addedView.findViewById(R.id.edt_after_password);
         final TextView txtWarning = (TextView) addedView.findViewById(R.id.txt_warning);

         // Refills the fields from the stored values, so input survives the rebuild that follows a
         // server error; page 3 clears both values before the first visit.
         if(!getProvisionalPassword().isEmpty()) {
            edt_prv_password.setText(getProvisionalPassword());
         }
         if(!getNewPassword().isEmpty()) {
            edt_new_password.setText(getNewPassword());
         }

         // パスワード文字設定ボタンのイベント設定
         final int default_itype = edt_prv_password.getInputType();

         CheckBox switch_prv_password = (CheckBox)addedView.findViewById(R.id.switch_before_password);
         // The check states are set before listeners are attached, so these calls do not run the
         // toggle code; the two calls below apply the saved visibility instead.
         switch_prv_password.setChecked(mShowPrvPassword);
         CheckBox switch_new_password = (CheckBox)addedView.findViewById(R.id.switch_after_password);
         switch_new_password.setChecked(mShowNewPassword);

         passwordViewSetting(edt_prv_password, mShowPrvPassword, default_itype);
         passwordViewSetting(edt_new_password, mShowNewPassword, default_itype);

         // 仮のパスワードチェック後に
         if(edt_prv_password.getText().toString().matches(m_regularChar) &&
               edt_prv_password.getText().toString().length() >  0 &&
               edt_new_password.getText().toString().matches(m_regularChar) &&
               edt_new_password.getText().toString().length() >= 8 ) {
            /* ボタンの設定 */
            m_button.setEnabled(true);
            m_button.setBackgroundResource(R.drawable.button_normal_blue);
         }

         TextView txt_error = (TextView) addedView.findViewById(R.id.txt_error);
         // mError is filled by the page 4 failure callbacks; when it is empty, whatever text the
         // layout holds stays.
         if (!mError.isEmpty()) {
            txt_error.setText(mError);
         }
         // The error view takes space only when it has text.
         if(txt_error.getText().toString().length() > 0){
            txt_error.setVisibility(View.VISIBLE);
         } else {
            txt_error.setVisibility(View.GONE);
         }

         // ！パスワード目ボタンを押す！
         switch_prv_password.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked){
               passwordViewSetting(edt_prv_password, isChecked, default_itype);
               edt_prv_password.setSelection(edt_prv_password.getText().length());
               // Remembered so that the next rebuild of page 4 keeps the same visibility.
               mShowPrvPassword = isChecked;
            }
         });

         // 新しい には切り替えのパスワードをセットする
         switch_new_password.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
               passwordViewSetting(edt_new_password, isChecked, default_itype);
               edt_new_password.setSelection(edt_new_password.getText().length());
               mShowNewPassword = isChecked;
            }
         });

         // 仮のパスワードチェック後では
         edt_prv_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
               // Here the provisional password only has to be non-empty; the character check
               // applies to the new password. Both values are stored only when the button becomes
               // enabled.
               if (s.toString().length() > 0 &&
                     edt_new_password.getText().toString().matches(m_regularChar) &&
                     edt_new_password.getText().toString().length() >= 8 ) {
                  /* ボタンの設定 */
                  m_button.setEnabled(true);
                  m_button.setBackgroundResource(R.drawable.button_normal_blue);
                  txtWarning.setVisibility(View.INVISIBLE);
                  setProvisionalPassword(edt_prv_password.getText().toString());
                  setNewPassword(edt_new_password.getText().toString());
               }
               else {
                  /* ボタンの設定 */
                  m_button.setEnabled(false);
                  m_button.setBackgroundResource(R.drawable.btn_disabled_selector);

                  // The warning appears only when the new password is non-empty and has a
                  // character outside m_regularChar; one that is merely too short disables the
                  // button without a warning.
                  if( (edt_new_password.getText().toString().length()==0) ||
                        ( edt_new_password.getText().toString().matches(m_regularChar)) ) {
                     txtWarning.setVisibility(View.INVISIBLE);
                  }
                  else {
                     txtWarning.setVisibility(View.VISIBLE);
                  }
               }
            }
         });

         // 新パスワードは、そのチェック
         edt_new_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
               // Mirrors the provisional watcher: "abcdefg!" (8 allowed characters) enables the
               // button if the provisional field has text, "abcdefg" disables it silently, and a
               // non-ASCII letter disables it and shows the warning.
               if(s.toString().matches(m_regularChar) &&
                     s.toString().length() >= 8 &&
                     edt_prv_password.getText().toString().length() > 0) {
                  /* ボタンの設定 */
                  m_button.setEnabled(true);
                  m_button.setBackgroundResource(R.drawable.button_normal_blue);
                  txtWarning.setVisibility(View.INVISIBLE);
                  setProvisionalPassword(edt_prv_password.getText().toString());
                  setNewPassword(edt_new_password.getText().toString());
               } else {
                  /* ボタンの設定 */
                  m_button.setEnabled(false);
                  m_button.setBackgroundResource(R.drawable.btn_disabled_selector);

                  if( (s.toString().length()==0) ||
                        ( s.toString().matches(m_regularChar)) ) {
                     txtWarning.setVisibility(View.INVISIBLE);
                  }
                  else {
                     txtWarning.setVisibility(View.VISIBLE);
                  }
               }
            }
         });
      }
   }

   /**
    * Builds the input type by ORing flags onto the base type; the visible case ORs 0x80 with 0x90,
    * giving the visible-password variation 0x90, and the hidden case adds only 0x80.
    */
   private void passwordViewSetting(EditText edText, boolean showPassword , int default_itype) {
      if(showPassword) {
         edText.setInputType(default_itype | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
      }
      else {
         edText.setInputType(default_itype | InputType.TYPE_TEXT_VARIATION_PASSWORD);
      }

   }

   @Override
   public void onClick(View v) {
      InputMethodManager inputMethodManager =
            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      // Closes the keyboard for every click before acting on it.
      inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

      switch (v.getId()) {
         case R.id.img_btn_info:
            CommonUtils.callOnlineHelp("screen_account", getFragmentManager());
            break;
         case R.id.id_adduser_start:
            // Page 1 first calls checkAccount with the current password. On success it calls
            // requestProvisionalCode for the new ID and moves to page 2 only after that also
            // succeeds.
            if (m_nCurrentPos == 1) {
               // 現在のパスワードでアカウントを確認する
               processingProgress(true);

               SCloudSdkManager.CheckAccountCallbacks callback = new SCloudSdkManager.CheckAccountCallbacks() {

                  @Override
                  protected void onSuccess() {
                     // 正常にcheckが完了した場合
                     SCloudSdkManager.RequestProvisionalCodeCallbacks rpCallback = new SCloudSdkManager.RequestProvisionalCodeCallbacks() {

                        @Override
                        protected void onSuccess() {
                           // 正常にrequestが完了した場合
                           processingProgress(false);

                           // 次画面の遷移
                           m_nCurrentPos = 2;
                           initActivity();
                        }

                        @Override
                        protected void onFailure(SCloudError sCloudError, ArrayList<String> messages) {
                           // Dialogインスタンス作成
                           processingProgress(false);
                           MyLog.addLog(Tag, "requestProvisionalCode Failure. ErrorCode: " + String.valueOf(sCloudError.getErrCode()), true);
                           // The dialog is skipped once state is saved or the activity is
                           // destroyed; the failure is still logged above.
                           if (!mStateSaved && !isDestroyed()) {
                              AlertDialogFragment.getInstance(sCloudError, messages).show(getFragmentManager(), Tag);
                           }
                        }
                     };
                     SCloudSdkManager.requestProvisionalCode(rpCallback, getAccount());
                  }

                  @Override
                  protected void onFailure(SCloudError sCloudError, ArrayList<String> messages) {

                     // Dialogインスタンス作成
                     processingProgress(false);
                     MyLog.addLog(Tag, "checkAccount Failure. ErrorCode: " + String.valueOf(sCloudError.getErrCode()), true);
                     if (!mStateSaved && !isDestroyed()) {
                        AlertDialogFragment.getInstance(sCloudError, messages).show(getFragmentManager(), Tag);
                     }
                  }
               };
               // Only the password is sent here; the new ID stored in mAccount is used by the
               // chained request.
               SCloudSdkManager.checkAccount(callback, getPassword());
            }
            else if (m_nCurrentPos == 2) {
               //   確認コードでユーザー更新
               processingProgress(true);

               // Page 2 calls updateAccount with the new ID and code, then requestAccessToken with
               // the new ID and the page 1 password, and finishes on success.
               SCloudSdkManager.UpdateAccountCallbacks  callback = new SCloudSdkManager.UpdateAccountCallbacks () {

                  @Override
                  protected void onSuccess() {
                     // 正常にupdateが完了した場合
                     SCloudSdkManager.RequestAccessTokenCallbacks rpCallback = new SCloudSdkManager.RequestAccessTokenCallbacks () {

                        @Override
                        protected void onSuccess(AccessTokenInfo accessTokenInfo) {
                           // 正常にrequestが完了したのでアクティビティを閉じる
                           processingProgress(false);
                           finish();
                        }

                        @Override
                        protected void onFailure(SCloudError sCloudError, ArrayList<String> messages) {
                           // Dialogインスタンス作成
                           processingProgress(false);
                           MyLog.addLog(Tag, "requestAccessToken Failure. ErrorCode: " + String.valueOf(sCloudError.getErrCode()), true);
                           // This one error code restarts StartUpActivity in a cleared task with
                           // the LoginPage extra and deletes the stored access token; any other
                           // code only shows the dialog.
                           if (sCloudError.getErrCode() == 395264) {
                              Intent intent = StartUpActivity.createIntent(AccountChangeActivity.this);
                              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                              intent.putExtra("com.belnonex.pfu.scloud.LoginPage", true);
                              startActivity(intent);

                              // アカウント情報を削除する
                              EntityManager.deleteAccessToken();
                           } else {

                              if (!mStateSaved && !isDestroyed()) {
                                 AlertDialogFragment.getInstance(sCloudError, messages).show(getFragmentManager(), Tag);
                              }
                           }
                        }
                     };

                     SCloudSdkManager.requestAccessToken(rpCallback, getAccount(), getPassword(), null, false);
                  }

                  @Override
                  protected void onFailure(SCloudError sCloudError, ArrayList<String> messages) {

                     // Dialogインスタンス作成
                     processingProgress(false);
                     MyLog.addLog(Tag, "updateAccount Failure. ErrorCode: " + String.valueOf(sCloudError.getErrCode()), true);
                     if (!mStateSaved && !isDestroyed()) {
                        AlertDialogFragment.getInstance(sCloudError, messages).show(getFragmentManager(), Tag);
                     }
                  }
               };
               // Uses mAccount and mCode as last stored by the page 1 and page 2 watchers.
               SCloudSdkManager.updateAccount(callback, getAccount(), getCode());
            }
            else if(m_nCurrentPos == 3) {
               // ①ユーザ登録スキップ画面＞スキップボタン(変更前ログインID)
               processingProgress(true);
               // Page 3 sends requestProvisionalPassword with no arguments. On success it clears
               // mError and both stored passwords, so page 4 opens empty.
               SCloudSdkManager.RequestProvisionalPasswordCallbacks  callback = new SCloudSdkManager.RequestProvisionalPasswordCallbacks() {

                  @Override
                  protected void onSuccess() {
                     // 正常に仮パスワードの要求が完了した場合
                     // ②新パスワード設定画面＞
                     processingProgress(false);
                     mError = "";
                     setProvisionalPassword("");
                     setNewPassword("");
                     m_nCurrentPos = 4;
                     initActivity();
                  }

                  @Override
                  protected void onFailure(SCloudError sCloudError, ArrayList<String> messages) {
                     // Dialogインスタンス作成
                     processingProgress(false);
                     MyLog.addLog(Tag, "requestProvisionalPassword Failure. ErrorCode: " + String.valueOf(sCloudError.getErrCode()), true);
                     if (!mStateSaved && !isDestroyed()) {
                        AlertDialogFragment.getInstance(sCloudError, messages).show(getFragmentManager(), Tag);
                     }
                  }
               };
               SCloudSdkManager.requestProvisionalPassword(callback);
            }
            else if(m_nCurrentPos == 4) {
               // Clears the previous error before the request, so only messages from this attempt
               // can show.
               processingProgress(true);
               mError = "";
               TextView txt_error = (TextView) findViewById(R.id.txt_error);
               txt_error.setVisibility(View.GONE);

               // After the password update succeeds, this requests an access token for the current
               // account, not a new ID, with the new password, and finishes once that succeeds.
               SCloudSdkManager.UpdateProvisionalPasswordCallbacks callback = new SCloudSdkManager.UpdateProvisionalPasswordCallbacks() {

                  @Override
                  protected void onSuccess() {
                     // 正常にsetpasswordが完了
                     SCloudSdkManager.RequestAccessTokenCallbacks rpCallback = new SCloudSdkManager.RequestAccessTokenCallbacks () {

                        @Override
                        protected void onSuccess(AccessTokenInfo accessTokenInfo) {
                           // 正常にrequestが完了したのでアクティビティを閉じる
                           processingProgress(false);
                           finish();
                        }

                        @Override
                        protected void onFailure(SCloudError sCloudError, ArrayList<String> messages) {
                           // Dialogインスタンス作成
                           processingProgress(false);
                           MyLog.addLog(Tag, "requestAccessToken Failure. ErrorCode: " + String.valueOf(sCloudError.getErrCode()), true);
                           if(sCloudError.getErrCode() == 395264) {
                              Intent intent = StartUpActivity.createIntent(AccountChangeActivity.this);
                              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                              intent.putExtra("com.belnonex.pfu.scloud.LoginPage", true);
                              startActivity(intent);

                              // アカウント情報を削除する
                              EntityManager.deleteAccessToken();
                           } else
                           {
                              // Proxy-authentication errors also get a dialog; every other failure
                              // with a different code reads the first two messages, so it expects
                              // at least two entries, and rebuilds page 4 to show them in
                              // txt_error.
                              if (SDKErrorManager.isProxyAuthenticationRequired(sCloudError.getErrCode())) {
                                 if (!mStateSaved && !isDestroyed()) {
                                    AlertDialogFragment.getInstance(sCloudError, messages).show(getFragmentManager(), Tag);
                                 }
                              }
                              mError = messages.get(0) + "\n" + messages.get(1);
                              initActivity();
                           }
                        }
                     };
                     SCloudSdkManager.requestAccessToken(rpCallback, mCurAccount, getNewPassword(), null, false);
                  }

                  @Override
                  protected void onFailure(SCloudError sCloudError, ArrayList<String> messages) {

                     // Dialogインスタンス作成
                     processingProgress(false);
                     MyLog.addLog(Tag, "updateProvisionalPassword Failure. ErrorCode: " + String.valueOf(sCloudError.getErrCode()), true);

                     // Unauthorized errors only get a dialog and page 4 is left as it is; other
                     // failures put the first two messages into mError and rebuild the page.
                     if (SDKErrorManager.isUnAuthorizedError(sCloudError.getErrCode())) {
                        if (!mStateSaved && !isDestroyed()) {
                           AlertDialogFragment.getInstance(sCloudError, messages).show(getFragmentManager(), Tag);
                        }
                     } else {
                        if(SDKErrorManager.isProxyAuthenticationRequired(sCloudError.getErrCode())) {
                           if (!mStateSaved && !isDestroyed()) {
                              AlertDialogFragment.getInstance(sCloudError, messages).show(getFragmentManager(), Tag);
                           }
                        }
                        mError = messages.get(0) + "\n" + messages.get(1);
                        initActivity();
                     }
                  }
               };
               // Arguments go in the order new password, then provisional password.
               SCloudSdkManager.updateProvisionalPassword(callback, getNewPassword(), getProvisionalPassword());
            }
            break;

         case R.id.id_forget_password:
            // 「パスワードをお忘れ」＞スキップ画面を表示
            m_nCurrentPos = 3;
            initActivity();
            break;
      }
   }

   // ボタンにタッチイベント
   @Override
   public boolean onTouch(View v, MotionEvent event) {
      // Touches with more than one pointer are consumed by returning true, so no background change
      // and no click happen.
      if(event.getPointerCount() != 1){
         return true;
      }

      // The info button goes dark on press and transparent on release or cancel.
      if (R.id.img_btn_info == v.getId()) {
         switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
               imgBtnInfo.setBackgroundResource(R.color.image_button_info_down);
               break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
               imgBtnInfo.setBackgroundResource(com.belnonex.pfu.camerascanner.R.color.transparent);
               break;
         }
      } else {
         // Any other view using this listener gets a light-blue pressed or released background;
         // only down and up are handled.
         switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
               m_button.setBackgroundResource(R.drawable.button_clicked_light_blue);
               break;
            case MotionEvent.ACTION_UP:
               m_button.setBackgroundResource(R.drawable.button_normal_light_blue);
               break;
         }
         // 処理をイベントリスナーに伝える場合は true
         // 処理を伝えない場合は false
      }
      // Returning false lets the normal click handling run, so onClick still fires after these
      // background changes.
      return false;
   }

   /**
    * 変更後ユーザIDを取得する。
    * 
    * @return 変更後ユーザID
    */
   public String getAccount() {
      // Null until a page 1 watcher accepts input, or until restored from saved state.
      return mAccount;
   }
   
   /**
    * 変更後ユーザIDを設定する。
    * 
    * @param account 変更後ユーザID
    */
   public void setAccount(String account) {
      mAccount = account;
   }
   
   /**
    * 現在のパスワードを取得する。
    * 
    * @return 現在のパスワード
    */
   public String getPassword() {
      // Set together with mAccount by the page 1 watchers; page 2 reuses it to request the access
      // token.
      return mPassword;
   }
   
   /**
    * 現在のパスワードを設定する。
    * 
    * @param password 現在のパスワード
    */
   public void setPassword(String password) {
      mPassword = password;
   }
   
   /**
    * 確認コードを取得する。
    * 
    * @return 確認コード
    */
   public String getCode() {
      // Null until at least four characters are typed on page 2; not kept across recreation.
      return mCode;
   }
   
   /**
    * 確認コードを設定する。
    * 
    * @param code 確認コード
    */
   public void setCode(String code) {
      mCode = code;
   }

   /**
    * 仮パスワードを取得する
    *
    * @return 仮パスワード
    */
   public String getProvisionalPassword() {
      // Starts as "" and is set from EditText text by the page 4 watchers, or reset to "" when
      // page 3 succeeds.
      return mPrvPassword;
   }

   /**
    * 仮のパスワードを設定する。
    *
    * @param password 仮パスワード
    */
   public void setProvisionalPassword(String password) {
      mPrvPassword = password;
   }


   /**
    * 新パスワードを取得する。
    *
    * @return 新パスワード
    */
   public String getNewPassword() {
      // Sent both to updateProvisionalPassword and to the follow-up access-token request on page
      // 4.
      return mNewPassword;
   }

   /**
    * 新パスワードを設定する。
    *
    * @param password 新パスワード
    */
   public void setNewPassword(String password) {
      mNewPassword = password;
   }

   /**
    * Turning on always dismisses any existing dialog before showing a new one, so at most one is
    * referenced. Turning off dismisses and clears it, and does nothing when none is shown.
    */
   private void processingProgress(boolean on){
      if(on){
         if(m_progressDialog != null){
            m_progressDialog.dismiss();
            m_progressDialog = null;
         }
         m_progressDialog = MyProgressDialog.show(this, getResources().getString(R.string.progress_msg));

      }else{
         if(m_progressDialog != null){
            m_progressDialog.dismiss();
            m_progressDialog = null;
         }
      }
   }

}
