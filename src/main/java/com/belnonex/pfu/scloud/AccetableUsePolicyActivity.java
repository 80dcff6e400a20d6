/*
 * Shows an agreement page in a WebView and lets the user agree or disagree with it. onCreate picks
 * the page from the "agreement_type" launch extra, the region derived from the saved or device
 * locale, and a distributor code, then registers a local receiver for GCM unregistration results.
 * Agree sends the acceptance through SCloudSdkManager with the same agreement type and finishes on
 * success. Disagree shows a progress dialog and starts GCM unregistration, and the receiver's
 * success or failure broadcast closes that dialog. The page-load callbacks and processingProgress
 * share one dialog field, and dialogs are shown on the static context field.
 */
package com.belnonex.pfu.scloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.gcm.GcmRegister;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.MyProgressDialog;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;

import java.util.ArrayList;
import java.util.Locale;

public class AccetableUsePolicyActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener{
    private String Tag = "AccetableUsePolicyActivity";
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this instance, so a
     * newer instance's value is not wiped; progress dialogs are shown against it.
     */
    protected static Context m_curContext;
    private WebView webView;

    // Progress dialog(for registration/acquisition/deletion)
    private MyProgressDialog m_progressDialog;

    /**
     * Holds the "agreement_type" extra, which is 0 when absent; only 1 and 2 load a page, and the
     * same value is passed to putAcceptableUsePolicy on agree.
     */
    private static int m_nShowAgreementType;

    private Button m_btnAgree;
    private Button m_btnDisAgree;

    /**
     * Registered in onCreate and unregistered in onDestroy, both through the application context's
     * LocalBroadcastManager, so the two calls must keep using the same manager.
     */
    private BroadcastReceiver mGcmUnRegistrationReceiver;

    private Toolbar toolbar;
    private RelativeLayout relativeLayout;
    private ImageButton imgBtnInfo;
    private String locale = null;
    private String strDistributor = "";

    /**
     * Create the intent
     * @param context Application context
     * @return the intent
     */
    public static Intent createIntent(Context context)
    {
        return new Intent(context, AccetableUsePolicyActivity.class);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait; large screens follow the sensor
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != 4) {
            // The mask keeps only the size bits, and 4 equals
            // Configuration.SCREENLAYOUT_SIZE_XLARGE, so small, normal and large layouts all get
            // portrait here.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        setContentView(R.layout.activity_eula);

        m_curContext = this;

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        if(toolbar == null){
            MyLog.addLog(Tag,"onCreate() toolbar == null",false);
            // Returning here leaves the buttons, WebView and receiver unset, so nothing after this
            // line runs when the layout has no toolbar.
            return;
        }
        setSupportActionBar(toolbar);
        CommonUtils.marqueeTitle(toolbar);
        // The action bar's own title is hidden; the title text is set on the toolbar in the next
        // lines.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitleTextColor(0xFFFFFFFF);
        toolbar.setTitle(getResources().getString(R.string.txt_title_terms));

        relativeLayout = (RelativeLayout) findViewById(R.id.id_startup_notes_layout);
        relativeLayout.setBackgroundColor(getResources().getColor( R.color.white ));
        imgBtnInfo = (ImageButton) findViewById(R.id.img_btn_info);
        imgBtnInfo.setVisibility(View.GONE);

        m_btnAgree = (Button) findViewById(R.id.btn_agree);
        m_btnDisAgree = (Button) findViewById(R.id.btn_disagree);
        //set callback
        m_btnAgree.setOnTouchListener(this);
        m_btnAgree.setOnClickListener(this);
        m_btnDisAgree.setOnTouchListener(this);
        m_btnDisAgree.setOnClickListener(this);

        webView = (WebView)findViewById(R.id.web);

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The null check keeps a second dialog from being stacked when a page start fires
                // again, such as on a redirect, while one is already tracked.
                if (m_progressDialog == null) {
                    m_progressDialog = MyProgressDialog.show(m_curContext, getResources().getString(R.string.progress_msg));
                }
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                if (m_progressDialog != null) {
                    m_progressDialog.dismiss();
                }
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (m_progressDialog != null) {
                    m_progressDialog.dismiss();
                }
            }
        });

        webView.setVerticalScrollbarOverlay(true);
        webView.getSettings().setBuiltInZoomControls(true);

        webView.getSettings().setDomStorageEnabled(true);
        // JavaScript and DOM storage are turned on for the agreement pages loaded below.
        webView.getSettings().setJavaScriptEnabled(true);
        //get locale setting
        locale = EntityManager.loadLocale();
        if (locale == null) {
            Locale current = Locale.getDefault();
            // Falls back to the device locale string, for example "en_US", when no locale was
            // saved.
            locale = current.toString();
        }
        // Locale.toString never returns null, so after the fallback this block always runs.
        if (locale != null){
            strDistributor = EntityManager.loadDistributor();
            String regionName = CommonUtils.getRegion(locale);
            // A saved distributor is used as is; otherwise one is derived. For example, if
            // getRegion returns neither JP nor EU, "en_AU" ends with "AU" and gives "FAL", "en_SG"
            // gives "PAPL", and "en_US" falls through to "FCPA".
            if (strDistributor == null){
                if(regionName.equals("JP")){
                    strDistributor = "PFU";
                } else if (regionName.equals("EU")) {
                    strDistributor = "PFUE";
                } else if ((locale.toUpperCase().endsWith("AU")) || (locale.toUpperCase().endsWith("NZ"))) {
                    strDistributor = "FAL";
                } else if ((locale.toUpperCase().endsWith("ID")) || (locale.toUpperCase().endsWith("SG"))
                        || (locale.toUpperCase().endsWith("MY")) || (locale.toUpperCase().endsWith("PH"))
                        || (locale.toUpperCase().endsWith("TH"))) {
                    strDistributor = "PAPL";
                } else {
                    strDistributor = "FCPA";
                }
            }
            // With the default 0, neither branch below loads a page and the WebView stays empty.
            m_nShowAgreementType = getIntent().getIntExtra("agreement_type", 0);

            //Set website
            if (m_nShowAgreementType == 1) { //AGREEMENT_SHOW_TYPE_ACCEPT_USE_POLICY
                // JP and EU choose their page by region alone; every other region chooses by
                // distributor, so a saved distributor decides the page for those locales.
                if(regionName.equals("JP")){
                    webView.loadUrl(getResources().getString(R.string.pref_agreement));
                } else if (regionName.equals("EU")) {
                    webView.loadUrl(getResources().getString(R.string.pref_agreement_eu));
                } else {
                    if (strDistributor.equals("FAL")){
                        webView.loadUrl(getResources().getString(R.string.pref_agreement_us_fal));
                    } else if (strDistributor.equals("PAPL")){
                        webView.loadUrl(getResources().getString(R.string.pref_agreement_us_papl));
                    } else {
                        webView.loadUrl(getResources().getString(R.string.pref_agreement_us_fcpa));
                    }
                }
            } else if (m_nShowAgreementType == 2) { //AGREEMENT_SHOW_TYPE_ACCEPT_SCANSNAP_CLOUD_SERVICES_AGREEMENT
                if(regionName.equals("JP")){
                    webView.loadUrl(getResources().getString(R.string.pref_scansnap_agreement_term_jp));
                } else if (regionName.equals("EU")) {
                    webView.loadUrl(getResources().getString(R.string.pref_scansnap_agreement_term_eu));
                } else {
                    if (strDistributor.equals("FAL")){
                        webView.loadUrl(getResources().getString(R.string.pref_scansnap_agreement_term_us_fal));
                    } else if (strDistributor.equals("PAPL")){
                        webView.loadUrl(getResources().getString(R.string.pref_scansnap_agreement_term_us_papl));
                    } else {
                        webView.loadUrl(getResources().getString(R.string.pref_scansnap_agreement_term_us_fcpa));
                    }
                }
            }
        }

        // The filter takes both the success and failure actions, and onReceive tells them apart by
        // action string.
        mGcmUnRegistrationReceiver = new GcmUnRegistrationReceiver();
        IntentFilter filter = new IntentFilter();
        // GCM unregistration success and failure
        filter.addAction("com.belnonex.pfu.scloud.gcm.unregistrationSuccess");
        filter.addAction("com.belnonex.pfu.scloud.gcm.unregistrationFailure");

        LocalBroadcastManager mLBM = LocalBroadcastManager.getInstance(MyApplication.getAppContext());
        mLBM.registerReceiver(mGcmUnRegistrationReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WebView.resumeTimers and pauseTimers act on every WebView in the process, not just this
        // one.
        webView.resumeTimers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.pauseTimers();
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before the window goes away so it is not left attached to a
        // destroyed activity.
        processingProgress(false);
        LocalBroadcastManager mLBM = LocalBroadcastManager.getInstance(MyApplication.getAppContext());
        mLBM.unregisterReceiver(mGcmUnRegistrationReceiver);
        if(webView != null) {
            webView.stopLoading();
            // The view is detached from its parent and its clients cleared before destroy is
            // called.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if(parent!=null){
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.destroy();
            webView = null;
        }
        if (m_curContext == this) {
            m_curContext = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Hide keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hide the keyboard window.
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        switch( v.getId() ) {

            case R.id.btn_agree:
                // On success the activity finishes; on failure the callback only logs, so the user
                // stays here and can tap agree again.
                SCloudSdkManager.putAcceptableUsePolicy(new SCloudSdkManager.PutAcceptableUsePolicyCallbacks() {
                                @Override
                                protected void onSuccess() {
                                    finish();
                                }
                                @Override
                                protected void onFailure(SCloudError sCloudError, ArrayList<String> arrayList) {
                                    MyLog.addLog(Tag,"putAcceptableUsePolicy onFailure.", true);
                                }
                            }, m_nShowAgreementType
                    );

                break;
            case R.id.btn_disagree: //GCM un-resistration processing will be started!!!
                // The dialog shown here stays up until the receiver gets the success or failure
                // broadcast from the unregister call below.
                processingProgress(true);
                GcmRegister.unregister();
                break;
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event ) {
        // Any touch with more than one pointer is consumed by returning true, so the click handler
        // never sees multi-finger taps.
        switch( event.getPointerCount() ) {
            case 1:
                break;
            default:	return true;
        }

        if (R.id.btn_agree == v.getId() || R.id.btn_disagree == v.getId()) {
            // Looks up the same button that was touched, so its background can be swapped between
            // the pressed and normal drawables.
            Button btn = (Button) findViewById(v.getId());
            int action = event.getAction();
            switch ( action ) {
                case MotionEvent.ACTION_UP:
                    btn.setBackgroundResource( R.drawable.button_normal_light_blue);
                    break;

                case MotionEvent.ACTION_DOWN:
                    btn.setBackgroundResource( R.drawable.button_clicked_light_blue);
                    break;


            }
        }
        // Returning false leaves the event unconsumed, so onClick still fires after the background
        // change.
        return false;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key only logs and the user stays on this screen until
        // they agree or disagree.
        MyLog.addLog(Tag,"onBackPressed.", false);
    }

    /**
     * Showing dismisses and drops any tracked dialog first, so at most one dialog is held; hiding
     * dismisses it and clears the field.
     */
    private void processingProgress(boolean bShow) {
        if (bShow) {
            if (m_progressDialog != null) {
                m_progressDialog.dismiss();
                m_progressDialog = null;
            }
            m_progressDialog = MyProgressDialog.show(m_curContext, getResources().getString(R.string.progress_msg));
        } else {
            if (m_progressDialog != null) {
                m_progressDialog.dismiss();
                m_progressDialog = null;
            }
        }
    }

    private class GcmUnRegistrationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // On success the activity opens ScanTraceActivity with FLAG_ACTIVITY_CLEAR_TOP and
            // then finishes itself.
            if(intent.getAction().equals("com.belnonex.pfu.scloud.gcm.unregistrationSuccess")){
                //close progress
                processingProgress(false);
                Intent intentScan = new Intent(AccetableUsePolicyActivity.this, ScanTraceActivity.class);
                intentScan.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentScan);
                finish();
            } else if(intent.getAction().equals("com.belnonex.pfu.scloud.gcm.unregistrationFailure")){
                //close progress
                processingProgress(false);
                MyLog.addLog(Tag,"gcmRegister.unregister Failure.", true);

                // When the intent carries no error code, 0x40001 is used instead.
                int errCode         = intent.getIntExtra("com.belnonex.pfu.scloud.gcm.errorCode", 0x40001);
                ArrayList<String> errMessage = (ArrayList<String>) intent.getSerializableExtra("com.belnonex.pfu.scloud.gcm.errorMsg");

                // Expects the error message list to hold at least two entries, passing the first
                // and second to the alert dialog.
                AlertDialogFragment.getInstance( errCode, errMessage.get(0), errMessage.get(1)).show(getFragmentManager(), Tag);
            }
        }

    }
}
