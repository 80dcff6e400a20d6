/*
 * Shows the licence page from a URL resource in a WebView and records the user's choice. Agreeing
 * stores "agree"=1 and the current eula_version in the default preferences, restarts
 * SplashActivity and closes this screen. Disagreeing only closes it. A progress dialog appears
 * when a page starts loading and is dismissed on finish or error. On API 23 to 32 the screen asks
 * for the storage permission and closes if it is refused, while the lifecycle methods pause,
 * resume and tear down the WebView.
 */
package com.belnonex.pfu.scloud.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.MyProgressDialog;

public class EndUserLicenseAgreementsActivity extends AppCompatActivity implements View.OnTouchListener, android.view.View.OnClickListener {

    private String Tag = "StartUpNotesActivity";

    protected Context m_curContext = null;


    private MyProgressDialog m_progressDialog = null;

    private Toolbar toolbar = null;
    private WebView webView;
    private String strDistributor;
    private ImageButton imgBtnInfo;

    private Button m_btnAgree = null;
    private Button m_btnDisAgree = null;

    public static Intent createIntent(Context context) {

        Intent intent = new Intent(context, EndUserLicenseAgreementsActivity.class);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only extra-large screens may rotate; every other size is locked to portrait.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_eula);

        m_curContext = (Context) this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Without a toolbar, onCreate stops here, leaving the buttons and web view unset; webView
        // then stays null, which the lifecycle methods check.
        if (toolbar == null) {
            MyLog.addLog(Tag, "onCreate() toolbar == null", false);
            return;
        }

        setSupportActionBar(toolbar);

        CommonUtils.marqueeTitle(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationIcon(R.drawable.ic_launcher);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(getResources().getString(R.string.title_eula));

        imgBtnInfo = (ImageButton) findViewById(R.id.img_btn_info);
        imgBtnInfo.setOnClickListener(this);
        imgBtnInfo.setOnTouchListener(this);

        m_btnAgree = (Button) findViewById(R.id.btn_agree);
        m_btnDisAgree = (Button) findViewById(R.id.btn_disagree);

        m_btnAgree.setOnTouchListener(this);
        m_btnAgree.setOnClickListener(this);

        m_btnDisAgree.setOnTouchListener(this);
        m_btnDisAgree.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.web);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                MyLog.addLog(Tag, "onPageStarted()", false);

                // The dialog is created only while the field is null, so a later page start that
                // finds it set shows no new dialog.
                if (m_progressDialog == null) {
                    m_progressDialog = MyProgressDialog.show(m_curContext, getResources().getString(R.string.progress_msg));
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                MyLog.addLog(Tag, "onPageFinished()", false);

                if (m_progressDialog != null) {
                    m_progressDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                MyLog.addLog(Tag, "onReceivedError()", false);

                if (m_progressDialog != null) {
                    m_progressDialog.dismiss();
                }
            }
        });

        webView.setVerticalScrollbarOverlay(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // JavaScript and DOM storage are enabled above before the licence address from the string
        // resource is loaded.
        webView.loadUrl(this.getResources().getString(R.string.pref_scansnap_link_eula));
        // Runs after loading starts, so the permission prompt appears over the loading page.
        checkStoragePermission();
    }
    @Override
    public void onClick(View v) {
        // Hides any soft keyboard before handling whichever view was clicked.
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        switch (v.getId()) {

            case R.id.btn_disagree:
                finish();
                break;

            case R.id.btn_agree:
                SharedPreferences.Editor mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(m_curContext).edit();
                mSharedPreferences.putInt("agree", 1);
                mSharedPreferences.putString("version", getResources().getString(R.string.eula_version));
                // commit() writes synchronously, so the agreement and version are stored before
                // SplashActivity starts.
                mSharedPreferences.commit();

                Intent intent = new Intent(this, SplashActivity.class);

                // If SplashActivity is already in the task, the activities above it are finished,
                // not stacked on.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);

                finish();

                break;

            case R.id.img_btn_info:
                Intent intentInfo = InfomationActivity.createIntent(getApplicationContext());
                startActivityForResult(intentInfo, 1009);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Multi-touch events are consumed by returning true, so they change no highlight and do
        // not reach the click handling.
        if (event.getPointerCount() != 1) {
            return true;
        }

        // The info button switches colour backgrounds, while the agree and disagree buttons switch
        // drawables.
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
            // Looks up the touched view by its id; only the agree and disagree buttons reach this
            // branch.
            Button currentButton = (Button) findViewById(v.getId());

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    currentButton.setBackgroundResource(R.drawable.button_clicked_light_blue);
                    break;
                case MotionEvent.ACTION_UP:
                    currentButton.setBackgroundResource(R.drawable.button_normal_light_blue);
                    break;
            }
        }

        // Returning false leaves the event to the view's own handling, so onClick still fires
        // after the highlight change.
        return false;
    }

    private void checkStoragePermission() {
        // The runtime check is made only on API levels 23 through 32.
        if(Build.VERSION.SDK_INT < 23 || Build.VERSION.SDK_INT >= 33){
            return;
        }

        if(checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {

            AlertDialog.Builder builder = new AlertDialog.Builder(EndUserLicenseAgreementsActivity.this);
            builder.setMessage(getResources().getString(R.string.msg_permission_storage));
            // Not cancelable, so the dialog can close only through OK, which starts the permission
            // request with code 101.
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.btn_ok), (dialog, which) -> {
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},101);
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 101 is the request code sent from checkStoragePermission; results for other codes are
        // ignored here.
        if(requestCode != 101){
            return;
        }

        // A denied or cancelled storage permission request closes the screen without recording agreement.
        if(grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity goes away so the dialog's window does not outlive it.
        if (m_progressDialog != null) {
            m_progressDialog.dismiss();
            m_progressDialog = null;
        }

        if (webView != null) {

            webView.stopLoading();

            // The WebView is detached from its parent and stripped of its clients before destroy()
            // releases it, and the field is nulled so later lifecycle calls skip it.
            ViewGroup vg = (ViewGroup) webView.getParent();
            if (vg != null){
                vg.removeView(webView);
            }

            webView.removeAllViews();
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.destroy();

            webView = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // webView is null after onDestroy or after onCreate returned early at the toolbar check.
        if(webView != null){
            webView.onResume();
            webView.resumeTimers();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        if(webView != null){
            webView.onPause();
            // pauseTimers() pauses JavaScript timers for every WebView in the process, and
            // onResume's resumeTimers() restarts them.
            webView.pauseTimers();
        }
    }
}
