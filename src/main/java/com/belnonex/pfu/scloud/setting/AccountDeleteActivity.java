/*
 * Runs the screen that deletes the cloud account after the user re-enters the password. onCreate
 * fixes the orientation, sets up the toolbar and reads the account mail address from the intent,
 * then initActivity builds the password form and enables the delete button only while the field
 * holds text. A tap on the button shows a progress dialog and calls checkAccount with the typed
 * password. Only if that succeeds does it call deleteAccount, which on success returns to
 * ScanTraceActivity. Every failure dismisses the progress dialog and shows an error dialog. The
 * forgot-password link hands the account to AccountChangeActivity and finishes this screen.
 */
package com.belnonex.pfu.scloud.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AlertDialogFragment;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.ScanTraceActivity;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.MyProgressDialog;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;

import java.util.ArrayList;

public class AccountDeleteActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener {

    private String Tag = "AccountDeleteActivity";
    /**
     * Static, so it is shared by every instance; onDestroy clears it only while it still points at
     * the instance being destroyed.
     */
    protected static Context m_curContext;
    private MyProgressDialog      m_progressDialog;
    /**
     * Sent as the "return_to" extra when the forgot-password link opens AccountChangeActivity.
     */
    private static final int THIS_ACTIVITY_ID_FOR_FORGET_PASSWORD = 2;

    private Button     m_button = null;
    private ImageButton imgBtnInfo;

    private Toolbar toolbar;
    private TextView m_txtForget;

    /**
     * Taken from the "mail_address" extra; it is null if the extra is absent, and it is passed on
     * unchanged to the forgot-password flow.
     */
    private String mCurAccount = null;
    /**
     * Read fresh from the password field on each delete tap, just before checkAccount is called.
     */
    private String mCurPwd = null;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        // Keep the screen auto rotation on table and fixed at portrait on phone.
        if ( ( getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) != Configuration.SCREENLAYOUT_SIZE_XLARGE ) {
            // phone
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        } else {
            // table
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
        }

        setContentView( R.layout.wizard_setting_account );
        // The keyboard starts hidden even though the screen holds a password field; it appears
        // only when the user focuses the field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        m_curContext = this;

        {
            ActionBar actionBar;

            // To add my action bar when Activity starts
            toolbar = findViewById( R.id.toolbar );
            // With no toolbar, onCreate stops here, so the button listeners and initActivity are
            // never set up.
            if ( toolbar == null ) {
                MyLog.addLog( Tag, "onCreate() toolbar == null", false);
                return;
            }
            setSupportActionBar( toolbar );

            // for title marquee setting
            CommonUtils.marqueeTitle( toolbar );

            actionBar = getSupportActionBar();
            actionBar.setDisplayShowTitleEnabled(false);

            toolbar.setNavigationIcon( R.drawable.ic_menu_back );
            toolbar.setTitleTextColor( Color.WHITE );
            toolbar.setTitle( getResources().getString( R.string.pref_title_account_delete ) );

            // Get the ImageButton Info
            imgBtnInfo = (ImageButton) findViewById(R.id.img_btn_info);
            // The info button gets both listeners: onTouch only swaps its background and returns
            // false, so onClick still runs.
            imgBtnInfo.setOnClickListener(this);
            imgBtnInfo.setOnTouchListener( this );
            imgBtnInfo.setVisibility( View.VISIBLE );

        }

        // gets account
        mCurAccount = getIntent().getStringExtra( "mail_address" );

        // View Objects
        m_button = (Button) findViewById(R.id.id_adduser_start);
        m_button.setOnTouchListener(this);
        m_button.setOnClickListener(this);

        // These layout views are not used on this screen and stay hidden.
        TextView v = (TextView) findViewById(R.id.adduser_line);
        v.setVisibility(View.INVISIBLE);
        ProgressBar bpb = (ProgressBar) findViewById(R.id.buttom_progress_bar);
        bpb.setVisibility(View.INVISIBLE);

        // Must run after m_button is assigned above, because initActivity disables the button and
        // the text watcher enables it.
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's back arrow arrives as android.R.id.home and ends the screen the
                // same way as the back key.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Initialize the activity
    ///////////////////////////////////////////////////////////////////////////////
    private void initActivity()
    {
        LayoutInflater layoutInflater = getLayoutInflater();

        // The password field starts empty, so the button starts disabled; only the text watcher
        // below turns it on.
        m_button.setEnabled( false );
        m_button.setBackgroundResource( R.drawable.btn_disabled_selector );
        m_button.setText( getResources().getString( R.string.txt_cloud_setting_account_delete_btn ) );

        RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.id_sel_service_layoutmain);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)layoutMain.getLayoutParams();
        // The placeholder's original children are discarded, and the BELOW and ABOVE rules fit the
        // area between the toolbar and the delete button.
        layoutMain.removeAllViews();

        rlp.addRule( RelativeLayout.BELOW, R.id.toolbar );
        rlp.addRule( RelativeLayout.ABOVE, R.id.id_adduser_start );
        // Inflating with attachToRoot false and then calling addView keeps the layout params from
        // the inflated XML for the placeholder.
        View v = (View) layoutInflater.inflate(R.layout.account_delete, layoutMain, false);
        layoutMain.addView(v);

        final EditText currentPassword = (EditText) v.findViewById(R.id.edt_current_password);
        final CheckBox switchCurrentPassword = (CheckBox) v.findViewById(R.id.switch_current_password);
        m_txtForget = (TextView) v.findViewById(R.id.txt_forget_password);

        // Each toggle ORs a variation into this saved base type, not the current one, so checking
        // gives base|VISIBLE_PASSWORD and unchecking gives base|PASSWORD, and repeated toggles
        // never pile up bits.
        final int defaultIType = currentPassword.getInputType();

        switchCurrentPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    currentPassword.setInputType(defaultIType | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    currentPassword.setInputType(defaultIType | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                currentPassword.setSelection(currentPassword.getText().length());
            }
        });

        // Set Text watch Listener
        currentPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Any non-empty text counts, even a single space; clearing the field disables the
                // button again.
                if (s.toString().length() >= 1) {
                    m_button.setEnabled( true );
                    // Active color
                    m_button.setBackgroundResource( R.drawable.button_normal_blue );
                } else {
                    m_button.setEnabled( false );
                    // Inactive color
                    m_button.setBackgroundResource( R.drawable.btn_disabled_selector );
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        m_txtForget.setClickable( true );
        m_txtForget.setOnClickListener(this);

    }

    //////////////////////////////////////////////////////////////////////////
    // set Button and On Click Listener
    //////////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {

        // The keyboard is hidden for every click handled here, using the clicked view's window
        // token.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        switch (v.getId()) {

            case R.id.id_adduser_start: {
                // The dialog is shown before the asynchronous call, and each success and failure
                // callback below dismisses it.
                processingProgress(true);

                // The field is found through the activity's view tree because it lives in the
                // account_delete view inflated into the placeholder.
                mCurPwd = ((EditText) findViewById(R.id.edt_current_password)).getText().toString();

                // check Account
                SCloudSdkManager.checkAccount( new SCloudSdkManager.CheckAccountCallbacks()
                {
                    @Override
                    protected void onSuccess()
                    {
                        // Deletion starts only inside checkAccount's success callback, so a
                        // rejected password ends the flow at checkAccount's failure handler and no
                        // delete request is sent.
                        SCloudSdkManager.deleteAccount( new SCloudSdkManager.DeleteAccountCallbacks()
                        {
                            @Override
                            protected void onSuccess()
                            {
                                processingProgress( false );
                                Intent intent = new Intent(AccountDeleteActivity.this, ScanTraceActivity.class );
                                // With CLEAR_TOP, if ScanTraceActivity is already in the task, the
                                // activities above it are finished and it comes to the top;
                                // finish() also ends this screen.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                            @Override
                            protected void onFailure(SCloudError error, ArrayList<String> args)
                            {
                                processingProgress( false );

                                MyLog.addLog( Tag, "deleteAccount Failure. ErrorCode: " + String.valueOf( error.getErrCode() ), true );
                                // The error dialog is shown through the platform fragment manager,
                                // with Tag as its fragment tag.
                                AlertDialogFragment.getInstance( error, args ).show( getFragmentManager(), Tag );
                            }
                         });
                    }

                    @Override
                    protected void onFailure(SCloudError error, ArrayList<String> args)
                    {
                        processingProgress( false );

                        MyLog.addLog( Tag, "checkAccount Failure. ErrorCode: " + String.valueOf( error.getErrCode() ), true );
                        AlertDialogFragment.getInstance( error, args ).show( getFragmentManager(), Tag );
                    }
                }, mCurPwd );

                break;
            }
            case R.id.img_btn_info: {
                // Opens online help for the "screen_account" topic.
                CommonUtils.callOnlineHelp( "screen_account", getFragmentManager() );
                break;
            }
            case R.id.txt_forget_password:
                // ReMail SetPassword Wizard
                Intent setpwdintent = new Intent(m_curContext, AccountChangeActivity.class);
                setpwdintent.putExtra( "mail_address", mCurAccount );
                setpwdintent.putExtra( "return_to", THIS_ACTIVITY_ID_FOR_FORGET_PASSWORD );  // Move to our activity when account has been checked.
                setpwdintent.putExtra( "screen_page", 3 );
                startActivity(setpwdintent);
                // This screen finishes after the hand-off, so it is not left under
                // AccountChangeActivity.
                finish();
                break;
        }
    }

    //////////////////////////////////////////////////////////////////////////
    //  OnTouch
    //////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // multi touch is not allowed
        // As the check of PointerCount NOT only called by pinch-in and pinch-out,
        // but also called by tap operation.
        int cntPointer = event.getPointerCount();
        // Touches with more than one finger are consumed here, so they change no background and
        // trigger no click.
        if (cntPointer != 1) {
            return true;
        }

        // Every view other than the info button is treated as m_button, since only these two views
        // register this listener.
        if (R.id.img_btn_info == v.getId()) {
            // v == imgBtnInfo
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    imgBtnInfo.setBackgroundResource(R.color.image_button_info_down);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The transparent colour comes from a different package's R class than the
                    // other resources here.
                    imgBtnInfo.setBackgroundResource(com.belnonex.pfu.camerascanner.R.color.transparent);
                    break;
                default:
                    break;
            }
        } else {
            // v == m_button

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Pressing shows the clicked light-blue background and releasing sets normal
                    // light blue, whatever background the text watcher had set.
                    m_button.setBackgroundResource(R.drawable.button_clicked_light_blue);
                    break;
                case MotionEvent.ACTION_UP:
                    m_button.setBackgroundResource(R.drawable.button_normal_light_blue);
                    break;
                default:
                    break;
            }
        }
        // Returning false leaves the event to the view's own handling, which is what still
        // delivers onClick.
        return false;
    }

    //////////////////////////////////////////////////////////////////////////
    // MyProgressDialog
    //////////////////////////////////////////////////////////////////////////
    private void processingProgress(boolean isProgress) {
        // Any existing dialog is dismissed before a new one is shown, so the field never holds
        // more than one dialog.
        if (isProgress) {
            // show progress
            if (m_progressDialog != null) {
                // dismiss progress
                m_progressDialog.dismiss();
                m_progressDialog = null;
            }
            m_progressDialog = MyProgressDialog.show( this, getResources().getString( R.string.progress_msg ) );
        } else {
            if (m_progressDialog != null) {
                // dismiss progress
                m_progressDialog.dismiss();
                m_progressDialog = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced the static reference, for example on
        // recreation, so it is cleared only if it still refers to this instance.
        if (m_curContext == this) {
            m_curContext = null;
        }
        super.onDestroy();
    }
}
