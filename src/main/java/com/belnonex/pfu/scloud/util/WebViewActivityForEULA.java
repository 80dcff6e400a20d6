/*
 * Displays a web page, typically the EULA, in a WebView under a toolbar and returns a result to
 * the calling activity when the user leaves. onCreate reads the title, URL and "button_back" flag
 * from the intent extras, then installs a WebViewClient that shows a progress dialog while pages
 * load, asks the user about SSL certificate errors, prompts for or reuses HTTP auth credentials,
 * and reloads the English EULA URL from resources when the main page fails or returns 404. The
 * toolbar home button and the back key both go through onBackPressed, which sets RESULT_OK with
 * boolean flags and finishes. onDestroy clears cookies, tears down the WebView and releases the
 * shared static context.
 */
package com.belnonex.pfu.scloud.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.MyApplication;

import java.util.Locale;
import java.util.Map;

public class WebViewActivityForEULA extends AppCompatActivity {

    private String m_title = null;
    private String m_url = null;
    /**
     * Activity used as the context for dialogs built inside the WebViewClient callbacks; set in
     * onCreate and cleared in onDestroy only if it still points at that instance, so a newer
     * instance's reference is not wiped.
     */
    protected static Context m_curContext;
    private LinearLayout layout_btn_agree;
    private WebView webView;
    /**
     * Reset to true at every page start and set false only when the user cancels the auth dialog;
     * reported to the caller as "show_success_result".
     */
    private boolean bShowSuccess = true;
    private Toolbar toolbar;
    private String Tag = "WebViewActivityForEULA";
    private Button btnAgree;
    private String mTroubleShootingTarget = null;
    private static final String mTroubleShootingDispatchScript = "javascript:execDispatch('%s');";
    private Map<String, String> mExtraHeaders = null;
    /**
     * Static final, so it is built when the class is initialized and MyApplication.getAppContext()
     * must already return a context by then; the value has the form " <app_name>/<version>" with a
     * leading space.
     */
    private static final String mAddUserAgent = " " + MyApplication.getAppContext().getResources().getString(R.string.app_name) + "/" + MyApplication.getAppContext().getResources().getString(R.string.version);
    /**
     * Created on the first page start and dismissed on page finish or error, but kept for reuse;
     * onDestroy dismisses it and drops the reference.
     */
    private MyProgressDialog m_progressDialog;
    /**
     * When non-null, onPageStarted re-shows a dismissed progress dialog and onBackPressed reports
     * "authorize_result" instead of the EULA flags.
     */
    private String m_redirect_url = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only extra-large screens may rotate freely
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        setContentView(R.layout.web_view);

        // Must be set before the first load starts, because every callback dialog and the progress
        // dialog are built on this context.
        m_curContext = this;

        toolbar = findViewById(R.id.toolbar);
        // Returning here leaves webView null, which is why onResume, onPause and onDestroy each
        // check it before use.
        if (toolbar == null){
            MyLog.addLog(Tag, "onCreate() toolbar == null", false);
            return;
        }
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // getExtras() must not be null here; true shows a back arrow, otherwise a close icon, and
        // both lead to onBackPressed through android.R.id.home.
        if (getIntent().getExtras().getBoolean("button_back", false)) {
            toolbar.setNavigationIcon(R.drawable.ic_menu_back);
        } else {
            toolbar.setNavigationIcon(R.drawable.close);
        }
        toolbar.setTitleTextColor(Color.WHITE);

        layout_btn_agree = (LinearLayout)findViewById(R.id.buttons);
        btnAgree = (Button)findViewById(R.id.btn_agree);
        // The agree bar starts hidden, so only the page and the toolbar are visible.
        layout_btn_agree.setVisibility(View.GONE);

        webView = (WebView) findViewById(R.id.web);

        // force refresh
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new WebViewClient() {

            // Last credentials sent for an auth challenge; prefills the username field and tells a
            // first automatic attempt apart from a repeated challenge.
            private BasicAuth mBasicAuth = null;

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Let the user decide whether to continue despite the certificate error
                AlertDialog.Builder ad = new AlertDialog.Builder(m_curContext);
                ad.setTitle(getResources().getString(R.string.ssl_err_title));
                // Title, explanation and a single cause line come from getSslErrorMessage, chosen
                // by the primary error only.
                String message = getSslErrorMessage(error);
                ad.setMessage(message);
                ad.setPositiveButton(R.string.btn_continue_2, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The handler must receive exactly one of proceed or cancel; the dialog is
                        // non-cancelable below so the user has to press a button and the load
                        // never stays pending.
                        handler.proceed();
                    }
                });
                ad.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int which)
                    {
                        handler.cancel();
                        // Cancelling also leaves the screen, so the caller gets the usual result
                        // bundle.
                        onBackPressed();
                    }
                });
                AlertDialog ade=ad.create();
                ade.setCancelable(false);
                ade.setCanceledOnTouchOutside(false);
                ade.show();
            }


            // Stops the current load and opens the link in this same WebView; returning true tells
            // the WebView the app has handled it, so links never leave the activity.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.stopLoading();
                view.loadUrl(url);
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Show progress
                if (m_progressDialog == null) {
                    m_progressDialog = MyProgressDialog.show(m_curContext, getResources().getString(R.string.progress_msg));
                } else {
                    if (null != m_redirect_url) {
                        if (!m_progressDialog.isShowing()) {
                            m_progressDialog.show();
                        }
                    }
                }
                bShowSuccess = true;
            }
            public void onPageFinished(WebView view, String url) {
                // Hide progress
                if (m_progressDialog != null) {
                    m_progressDialog.dismiss();
                }
            }
            // This variant reports errors for any resource, including images and scripts, so the
            // fallback below is limited to the main frame.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest rerq, WebResourceError error){
                MyLog.addLog(Tag, "onReceivedError()",false);
                if (m_progressDialog != null) {
                    m_progressDialog.dismiss();
                }
                // Fall back to the English EULA page
                Resources r = m_curContext.getResources();
                // The device locale is captured before resources are switched to "en", so
                // resetLocale at the end can restore it.
                final Locale deviceLocale;
                final String countryCode = "en";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    deviceLocale = r.getConfiguration().getLocales().get(0);
                }else{
                    deviceLocale = r.getConfiguration().locale;
                }
                r = CommonUtils.getResourcesByLocale(r, countryCode);
                final String eula_msg_url = r.getString(R.string.pref_scansnap_link_eula);
                // Only the page itself falls back, not a part of it, and the fallback page once.
                if (rerq.isForMainFrame() && !eula_msg_url.equals(rerq.getUrl().toString())) {
                    // For example, if a localized EULA page fails, the English URL is loaded; if
                    // that page fails too, its URL equals eula_msg_url and no further load
                    // happens, so there is no retry loop.
                    webView.loadUrl(eula_msg_url);
                }
                CommonUtils.resetLocale(m_curContext.getResources(), deviceLocale);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                MyLog.addLog(Tag, "onReceivedError()",false);

                if (m_progressDialog != null) {
                    m_progressDialog.dismiss();
                }
                // Fall back to the English EULA page
                Resources r = m_curContext.getResources();
                final Locale deviceLocale;
                final String countryCode = "en";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    deviceLocale = r.getConfiguration().getLocales().get(0);
                }else{
                    deviceLocale = r.getConfiguration().locale;
                }
                r = CommonUtils.getResourcesByLocale(r, countryCode);
                final String eula_msg_url = r.getString(R.string.pref_scansnap_link_eula);
                // Skipping the fallback when the failing URL is already the English page keeps a
                // failing fallback from reloading itself forever.
                if (!eula_msg_url.equals(failingUrl)) {
                    webView.loadUrl(eula_msg_url);
                }
                CommonUtils.resetLocale(m_curContext.getResources(), deviceLocale);

            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                MyLog.e(Tag, "errorResponse");

                // Only 404 triggers the English fallback; other HTTP error codes are logged and
                // the error page stays shown.
                if (errorResponse.getStatusCode() == 404) {
                    // Fall back to the English EULA page
                    Resources r = m_curContext.getResources();
                    final Locale deviceLocale;
                    final String countryCode = "en";

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        deviceLocale = r.getConfiguration().getLocales().get(0);
                    } else {
                        deviceLocale = r.getConfiguration().locale;
                    }

                    r = CommonUtils.getResourcesByLocale(r, countryCode);
                    final String eula_msg_url = r.getString(R.string.pref_scansnap_link_eula);

                    if (request.isForMainFrame() && !eula_msg_url.equals(request.getUrl().toString())) {
                        webView.loadUrl(eula_msg_url);
                    }
                    CommonUtils.resetLocale(m_curContext.getResources(), deviceLocale);
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, final String host, final String realm) {
                MyLog.e(Tag, host+":"+realm);
                // Credentials stored in the WebView database for this host and realm pick one of
                // three branches: none stored prompts the user; stored and nothing sent yet
                // proceeds with them once; stored and already sent means they were rejected, so
                // they are cleared and the request is handled again.
                final String[] auth = view.getHttpAuthUsernamePassword(host, realm);
                if ( auth == null ) {
                    // The spinner is dismissed first so it does not sit over the credential
                    // dialog.
                    if (m_progressDialog != null) {
                        m_progressDialog.dismiss();
                    }
                    final EditText username_edit = new EditText(m_curContext);
                    username_edit.setHint(getResources().getString(
                            R.string.txt_add_proxy_user_name_text_hint));
                    if (null != mBasicAuth) {
                        username_edit.setText(mBasicAuth.username);
                    }
                    final EditText password_edit = new EditText(m_curContext);
                    password_edit.setHint(getResources().getString(
                            R.string.txt_add_proxy_password_text_hint));
                    password_edit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    LinearLayout layout = new LinearLayout(m_curContext);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.addView(username_edit);
                    layout.addView(password_edit);

                    AlertDialog.Builder builder = new AlertDialog.Builder(m_curContext);
                    builder.setTitle(getResources().getString(R.string.txt_proxy_auth_title));
                    builder.setView(layout);
                    builder.setPositiveButton(R.string.btn_continue_2, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mBasicAuth = new BasicAuth
                                    (host,
                                            realm,
                                            username_edit.getText().toString(),
                                            password_edit.getText().toString());
                            // Typed values are kept only in mBasicAuth; a repeated challenge with
                            // nothing stored prompts again with the username prefilled.
                            handler.proceed(mBasicAuth.username, mBasicAuth.password);
                        }
                    });
                    builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            handler.cancel();
                            // Tells the caller through "show_success_result" that the page was not
                            // shown successfully.
                            bShowSuccess = false;
                            onBackPressed();
                        }
                    });
                    AlertDialog ad = builder.create();
                    // Non-cancelable for the same reason as the SSL dialog: the handler must get
                    // an answer.
                    ad.setCancelable(false);
                    ad.setCanceledOnTouchOutside(false);
                    ad.show();
                }else if ( mBasicAuth == null ){
                    MyLog.w(Tag, "Proceed to auto auth.");
                    String user = auth[0];
                    String psw = auth[1];
                    mBasicAuth = new BasicAuth(host, realm, user, psw);
                    handler.proceed(user, psw);
                }else{
                    MyLog.w(Tag, "Re-call of onReceivedHttpAuthRequest.");
                    // Clears stored credentials for every host and realm, not just this one.
                    WebViewDatabase.getInstance(getApplicationContext()).clearHttpAuthUsernamePassword();
                    mBasicAuth = null;
                    // The nested call cannot reach this branch again because mBasicAuth is now
                    // null, so recursion stops after one level.
                    onReceivedHttpAuthRequest(view, handler, host, realm);
                }
            }
        });

        webView.setVerticalScrollbarOverlay(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Scripts and DOM storage are enabled so the loaded pages can run their own code.
        webView.getSettings().setJavaScriptEnabled(true);

        // Extras "web_view_title" and "web_url" set the toolbar title and the first page loaded.
        m_title = getIntent().getExtras().getString("web_view_title");
        m_url = getIntent().getExtras().getString("web_url");
        // Load URL
        webView.loadUrl(m_url);
        // Set title
        toolbar.setTitle(m_title);

        CommonUtils.marqueeTitle(toolbar);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The navigation icon, back arrow or close, arrives as android.R.id.home and goes
            // through onBackPressed so the caller always receives a result.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        Intent resultIntent = new Intent();
        // Two result shapes: with a redirect URL only "authorize_result" false is sent; otherwise
        // "show_success_result" and "agreed_gdpr" are sent.
        if(null != m_redirect_url)
        {
            Bundle bundle = new Bundle();
            bundle.putBoolean("authorize_result", false);
            resultIntent.putExtras(bundle);
            // RESULT_OK is used on every exit, so the caller must read the boolean extras to tell
            // what happened.
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
        else
        {
            Bundle bundle = new Bundle();
            bundle.putBoolean("show_success_result", bShowSuccess);
            resultIntent.putExtras(bundle);
            // Nothing in this activity records agreement, so "agreed_gdpr" is always false on this
            // path.
            bundle.putBoolean("agreed_gdpr", false);
            resultIntent.putExtras(bundle);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers the early return in onCreate, where the WebView is never assigned.
        if (webView != null) {
            webView.onResume();
            // resumeTimers and pauseTimers act on JavaScript timers for all WebViews in the
            // process, not only this one.
            webView.resumeTimers();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
    }

    @Override
    protected void onDestroy(){
        // Dismissing before the activity is destroyed keeps the dialog window from outliving its
        // activity.
        if (m_progressDialog != null) {
            m_progressDialog.dismiss();
            m_progressDialog = null;
        }

        // All WebView cookies of the app are removed on every destroy, so login or auth cookies do
        // not carry over to the next time this screen opens; API 21 and later use
        // removeAllCookies, older levels the older call.
        int sdk = Integer.valueOf(Build.VERSION.SDK_INT);
        CookieManager cookieManager = CookieManager.getInstance();
        if (sdk >= Build.VERSION_CODES.LOLLIPOP){
            cookieManager.removeAllCookies(null);
        }
        else{
            cookieManager.removeAllCookie();
        }

        if (webView != null) {
            webView.stopLoading();
            // The WebView is detached from its parent and its clients are cleared before destroy
            // so no callback reaches this finished activity.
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
        // A newer instance may already have replaced the static context; it is cleared only if it
        // still refers to this one.
        if (m_curContext == this) {
            m_curContext = null;
        }
        super.onDestroy();
    }

    // Builds the message shown for an SSL certificate error
    private String getSslErrorMessage(SslError sslError){
        // The certificate is read only for the ID-mismatch and untrusted cases below.
        SslCertificate cert = sslError.getCertificate();
        StringBuilder sbMessage = new StringBuilder();

        sbMessage.append(getResources().getString(R.string.ssl_err_message));
        sbMessage.append("\n");
        sbMessage.append("\n");
        sbMessage.append(getResources().getString(R.string.ssl_err_cause));
        sbMessage.append("\n");

        // Only the primary error is described, so a certificate that is both expired and untrusted
        // gets one cause line. Example result: ssl_err_message, two newlines, ssl_err_cause, a
        // newline, then the expired text.
        switch (sslError.getPrimaryError()) {
            case SslError.SSL_NOTYETVALID:
                sbMessage.append(getResources().getString(R.string.ssl_err_cause_notyetvalid));
                break;
            case SslError.SSL_EXPIRED:
                sbMessage.append(getResources().getString(R.string.ssl_err_cause_expired));
                break;
            case SslError.SSL_IDMISMATCH:
                sbMessage.append(getResources().getString(R.string.ssl_err_cause_idmismatch));
                sbMessage.append("\n");
                // Shows the common name the certificate was issued to, to compare with the host
                // being loaded.
                sbMessage.append("CN=" + cert.getIssuedTo().getCName());
                break;
            case SslError.SSL_UNTRUSTED:
                sbMessage.append(getResources().getString(R.string.ssl_err_cause_untrusted));
                sbMessage.append("\n");
                // Shows the full distinguished name of the issuer that could not be verified.
                sbMessage.append(cert.getIssuedBy().getDName());
                break;
            case SslError.SSL_DATE_INVALID:
                sbMessage.append(getResources().getString(R.string.ssl_err_cause_date_invalid));
                break;
            default:
                sbMessage.append(getResources().getString(R.string.ssl_err_cause_unknown));
                break;
        }

        return sbMessage.toString();
    }

    /*
       BasicAuth Information Class
     */
    private static class BasicAuth {
        /**
         * Immutable record of one set of credentials; host and realm are stored, but only username
         * and password are read in this class.
         */
        final String host;
        final String realm;
        final String username;
        final String password;
        public BasicAuth(String host, String realm, String username, String password)
        {
            this.host = host;
            this.realm = realm;
            this.username = username;
            this.password = password;
        }

    };

}
