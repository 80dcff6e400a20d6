/*
 * Hosts an in-app WebView page whose behaviour depends on Intent extras, and reports the outcome
 * back to the caller through setResult. onCreate reads the extras and picks one of three modes: an
 * authorized mode that sends a bearer token and ends once a redirect URL is reached, a mode for
 * type 1014 that dispatches a target to a local page's script, and a plain page load. The
 * anonymous WebViewClient drives the flow: it routes links, shows and dismisses the progress
 * dialog, handles SSL and HTTP auth prompts, and updates bShowSuccess, which onBackPressed and the
 * agree button later return. onDestroy clears cookies and tears down the WebView.
 */
package com.belnonex.pfu.scloud.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.entity.EntityManager;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WebViewActivity extends AppCompatActivity {
    private Toolbar toolbar = null;

    /**
     * Shown in the toolbar; read once from the web_view_title extra.
     */
    private String m_title = null;
    /**
     * Starting URL from the web_url extra; in mode 1014 any query part is cut off before loading.
     */
    private String m_url = null;
    /**
     * Set only in authorized mode; a non-null value switches routing, progress display, finishing
     * on redirect and the result shape used by onBackPressed.
     */
    private String m_redirect_url = null;

    private String Tag = "WebViewActivity";

    /**
     * Built once at class load from the application context, giving " <app_name>/<version>" with a
     * leading space so it can be appended straight onto the WebView's default user agent string.
     */
    private static final String mAddUserAgent =
            " " + MyApplication.getAppContext().getResources().getString( R.string.app_name )
            + "/"
            + MyApplication.getAppContext().getResources().getString( R.string.version );

    private WebView webView = null;
    private MyProgressDialog m_progressDialog = null;

    /**
     * Holds the Authorization header; non-null only in authorized mode, and passed to loadUrl for
     * the first page and for redirect-URL reloads.
     */
    private Map<String, String> mExtraHeaders = null;

    private LinearLayout layout_btn_agree;
    private Button btnAgree;
    /**
     * Static so the WebViewClient callbacks can use it as the dialog context; onDestroy clears it
     * only if it still points at this instance.
     */
    protected static Context m_curContext = null;
    /**
     * Reset to true on each page start and set to false on a page-load error or a cancelled auth
     * prompt; returned as show_success_result.
     */
    private boolean bShowSuccess = true;

    /**
     * The %s slot is filled with the target after escapeJsString, so the target cannot close the
     * single-quoted JavaScript string.
     */
    private final static String mTroubleShootingDispatchScript
                                = "javascript:execDispatch('%s');";
    /**
     * Value from the web_url query with "target=" removed; null means no dispatch after
     * dispatch.html loads.
     */
    private String mTroubleShootingTarget = null;
    /**
     * Credentials used for the latest HTTP auth attempt, kept so that a repeated auth request can
     * be told apart from the first one, and so the prompt can prefill the username.
     */
    static private class BasicAuth {

        final String host;
        final String realm;
        final String username;
        final String password;

        public BasicAuth(String host, String realm, String username, String password) {
            this.host = host;
            this.realm = realm;
            this.username = username;
            this.password = password;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Screens smaller than xlarge are locked to portrait; xlarge screens may rotate freely.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        }
        else
        {
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        setContentView( R.layout.web_view );

        m_curContext = this;
        // Find the toolbar view inside the activity layout
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        // Make sure the toolbar exists in the activity and is not null
        if ( null == toolbar ) {
            // Returning here leaves webView null and loads nothing, which is why the lifecycle
            // methods below check webView for null.
            MyLog.addLog( Tag, "onCreate() toolbar == null", false);
            return;
        }

        setSupportActionBar( toolbar );
        // Title display is turned off because the title is set on the toolbar directly at the end
        // of onCreate.
        getSupportActionBar().setDisplayShowTitleEnabled( false );
        if (getIntent().getExtras().getBoolean("button_back", false)) {
            toolbar.setNavigationIcon( R.drawable.ic_menu_back );
        } else {
            toolbar.setNavigationIcon( R.drawable.close );
        }
        toolbar.setTitleTextColor(Color.WHITE);


        layout_btn_agree = (LinearLayout)findViewById(R.id.buttons);
        btnAgree = (Button)findViewById(R.id.btn_agree);
        layout_btn_agree.setVisibility(View.GONE);
        
        webView = (WebView)findViewById( R.id.web );

        WebSettings webSettings = webView.getSettings();
        // Every load bypasses the HTTP cache, so each visit fetches fresh content.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new WebViewClient()
        {
            private BasicAuth mBasicAuth = null;

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // SSL problems always ask the user; the dialog cannot be dismissed without
                // choosing, so the handler is sure to get either proceed or cancel.
                AlertDialog.Builder builder = new AlertDialog.Builder( m_curContext );
                builder.setTitle( getResources().getString( R.string.ssl_err_title ) );
                builder.setMessage( getSslErrorMessage( error ) );

                builder.setPositiveButton(R.string.btn_continue_2, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which)
                    {
                        handler.proceed();
                    }
                });

                builder.setNegativeButton( R.string.button_cancel, new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        handler.cancel();
                        // Cancelling also leaves the screen through onBackPressed, which sets the
                        // result for the current mode.
                        WebViewActivity.this.onBackPressed();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.setCancelable( false );
                dialog.setCanceledOnTouchOutside( false );
                dialog.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Redirect-URL links are reloaded with the Authorization header; returning false
                // instead lets the WebView load the link itself without extra headers.
                if( (null != m_redirect_url) && (url.startsWith( m_redirect_url )) )
                {
                    if( null == mExtraHeaders )
                    {
                        return false;
                    }
                    else
                    {
                        view.stopLoading();
                        view.loadUrl( url, mExtraHeaders );
                        // true -> WebViewClient does nothing.
                        return true;
                    }
                }
                else if ( ( null != m_redirect_url ) && !url.startsWith("file:")
                        && !url.startsWith("http")
                        && !url.toLowerCase(Locale.ENGLISH).startsWith("javascript:") ) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                    intent.setData( Uri.parse( url ) );
                    if( CommonUtils.checkImplicitIntent(intent)) {
                        view.stopLoading();
                        view.getContext().startActivity(intent);
                        return true;
                    } else {
                        Toast.makeText(MyApplication.getAppContext(),
                                    getResources().getString(R.string.share_open_failed),
                                    Toast.LENGTH_LONG).show();
                        MyLog.e(Tag, "Invalid URL:"+url);
                    }
                    return false;
                }
                else if ( m_url.equalsIgnoreCase(getResources().getString(R.string.pref_scansnap_agreement_privacy_jp)) ||
                        m_url.equalsIgnoreCase(getResources().getString(R.string.pref_scansnap_agreement_privacy_us)) ||
                        m_url.equalsIgnoreCase(getResources().getString(R.string.pref_scansnap_agreement_privacy_eu)) ||
                        m_url.equalsIgnoreCase(getResources().getString(R.string.pref_scansnap_agreement_privacy_us_fcpa)) ||
                        m_url.equalsIgnoreCase(getResources().getString(R.string.pref_scansnap_agreement_privacy_us_fal)) ||
                        m_url.equalsIgnoreCase(getResources().getString(R.string.pref_scansnap_agreement_privacy_us_papl))) {
                    if (-1 != url.indexOf("@")) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setType("message/rfc822");
                        intent.setData(Uri.parse(url));
                        try {
                            view.stopLoading();
                            view.getContext().startActivity(intent);
                            return true;
                        } catch (ActivityNotFoundException e) {
                            // When no mail app exists, control falls through to the in-view load
                            // below.
                            MyLog.e(Tag, "No handler:" + url);
                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                        intent.setData( Uri.parse( url ) );
                        if( CommonUtils.checkImplicitIntent(intent)) {
                            view.stopLoading();
                            view.getContext().startActivity(intent);
                            return true;
                        }
                    }
                }

                // Every other link, and any link that no external activity took, is loaded in this
                // WebView; it goes without the extra headers, and true stops the WebView from
                // loading it a second time.
                view.stopLoading();
                view.loadUrl( url );
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                // The first page start creates the dialog; on later starts it is shown again only
                // in authorized mode, so in the other modes it shows once.
                if( null == m_progressDialog )
                {
                    m_progressDialog = MyProgressDialog.show( m_curContext, getResources().getString( R.string.progress_msg ) );
                }
                else
                {
                        if( (null != m_redirect_url) && !m_progressDialog.isShowing() )
                    {
                        m_progressDialog.show();
                    }
                }
                bShowSuccess = true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                if( null != m_progressDialog )
                {
                    m_progressDialog.dismiss();
                }

                // A redirect URL R matches when the loaded URL is exactly R or R followed by a
                // fragment (R#x); R?x does not match, so the screen stays open for it.
                if( (null != m_redirect_url)
                        && (m_redirect_url.equals( url )
                            || url.startsWith(m_redirect_url+"#")) )
                {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean( "authorize_result", true );
                    intent.putExtras( bundle );
                    setResult( Activity.RESULT_OK, intent );
                    // Authorization succeeded: the caller gets RESULT_OK with authorize_result
                    // true.
                    finish();
                } 
		else if ( (null == m_redirect_url)
                        && url.endsWith("dispatch.html") && (null != mTroubleShootingTarget))
                {
                    view.loadUrl(String.format(mTroubleShootingDispatchScript,
                                               escapeJsString(mTroubleShootingTarget)));
                }
            }
            // On API 23 and later only main-frame failures count; a failed image or script in a
            // working page leaves bShowSuccess alone.
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if ( request.isForMainFrame() ) {
                    MyLog.addLog( Tag, "onReceivedError()", false );
                    if (null != m_progressDialog) {
                        m_progressDialog.dismiss();
                    }
                    // A later back press or agree tap replaces this RESULT_CANCELED with RESULT_OK
                    // carrying bShowSuccess false.
                    setResult(Activity.RESULT_CANCELED, null);
                    bShowSuccess = false;
                }
            }

            // Older callback with no frame information, so any reported error marks the load as
            // failed.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                MyLog.addLog( Tag, "onReceivedError()", false );
                if (null != m_progressDialog) {
                    m_progressDialog.dismiss();
                }
                setResult(Activity.RESULT_CANCELED, null);
                bShowSuccess = false;
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view,
                                                  HttpAuthHandler handler, String host, String realm)
            {
                MyLog.e(Tag, host+":"+realm);
                // Three cases: with no stored credentials the user is prompted; with stored
                // credentials and no earlier attempt they are used automatically; with stored
                // credentials after an earlier attempt, the request is a retry.
                String[] credentials = view.getHttpAuthUsernamePassword(host, realm);
                if (null == credentials) {
                    if (null != m_progressDialog) {
                        m_progressDialog.dismiss();
                    }

                    // The username is prefilled from the last attempt, so after a rejected login
                    // only the password needs retyping.
                    final EditText usernameInput = new EditText(m_curContext);
                    usernameInput.setHint(getResources().getString(R.string.txt_add_proxy_user_name_text_hint));
                    if (null != mBasicAuth) {
                        usernameInput.setText(mBasicAuth.username);
                    }
                    final EditText passwordInput = new EditText(m_curContext);
                    passwordInput.setHint(getResources().getString(R.string.txt_add_proxy_password_text_hint));
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    LinearLayout layout = new LinearLayout(m_curContext);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.addView(usernameInput);
                    layout.addView(passwordInput);

                    AlertDialog.Builder builder = new AlertDialog.Builder(m_curContext);
                    builder.setTitle(getResources().getString(R.string.txt_proxy_auth_title));
                    builder.setView(layout);

                    builder.setPositiveButton(R.string.btn_continue_2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Entered credentials are kept only in mBasicAuth and not stored in
                            // the WebView, so a second request for this host lands in the prompt
                            // branch again.
                            mBasicAuth = new BasicAuth(host, realm, usernameInput.getText().toString(),
                                    passwordInput.getText().toString());
                            handler.proceed(mBasicAuth.username, mBasicAuth.password);
                        }
                    });

                    builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                            // Cancelling marks the page as failed before leaving, so the caller
                            // sees show_success_result false.
                            bShowSuccess = false;
                            WebViewActivity.this.onBackPressed();
                        }
                    });

                    AlertDialog dialog = builder.create();

                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside( false );
                    dialog.show();
                } else if (null == mBasicAuth) {
                    MyLog.w(Tag, "Proceed to auto auth.");
                    String username = credentials[0];
                    String password = credentials[1];
                    mBasicAuth = new BasicAuth(host, realm, username, password);
                    handler.proceed(username, password);
                } else {
                    // A request that comes after the stored credentials were already sent means
                    // they were not accepted; stored credentials are cleared and mBasicAuth reset
                    // before the handler is run again from the top.
                    MyLog.w(Tag, "Re-call of onReceivedHttpAuthRequest.");
                    WebViewDatabase db =
                            WebViewDatabase.getInstance(getApplicationContext());
                    db.clearHttpAuthUsernamePassword();

                    mBasicAuth = null;
                    // Request again
                    onReceivedHttpAuthRequest(view, handler, host, realm);
                }
            }
        } );

        // Wide viewport and overview mode fit desktop-width pages to the screen; EULA content is
        // left at its natural layout.
        if ( !getIntent().getExtras().getBoolean( "eula_contents", false ) ) {
            webView.getSettings().setUseWideViewPort( true );
            webView.getSettings().setLoadWithOverviewMode( true );
        }

        webView.setVerticalScrollbarOverlay( true );
        webView.getSettings().setBuiltInZoomControls( true );
        // DOM storage and JavaScript are on in every mode; the type 1014 dispatch and the redirect
        // pages depend on script running.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);

        m_title = getIntent().getExtras().getString( "web_view_title" );
        m_url = getIntent().getExtras().getString( "web_url" );

        boolean isAccessToken = getIntent().getExtras().getBoolean( "web_authorize" ) ;
        if( isAccessToken )
        { 
            // The stored token becomes the bearer header, e.g. token "abc" gives "Authorization:
            // Bearer abc".
            String accessToken = EntityManager.loadAccessToken().getAccessToken();
            
            mExtraHeaders = new HashMap<String, String>();
            mExtraHeaders.put("Authorization", "Bearer " + accessToken);

            m_redirect_url = getIntent().getExtras().getString( "web_redirect_url" );
            
            // The app name and version are added to the user agent only in authorized mode.
            webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString()
                                                     +mAddUserAgent);
            webView.loadUrl(m_url, mExtraHeaders);
        }
        else if (getIntent().getExtras().getInt("type") == 1014) {
            webView.getSettings().setDatabaseEnabled(true);
            if (Build.VERSION.SDK_INT >= 16)
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
            // For Android API levels below 19
            if (Build.VERSION.SDK_INT < 19) {
                // Set database path
                File databaseCache = getApplicationContext().getDir("database", MODE_PRIVATE);
                webView.getSettings().setDatabasePath(databaseCache.getPath());
            }
            // Check target
            int pos = m_url.indexOf("?");
            // Example: "page/dispatch.html?target=scan" gives target "scan" and loads
            // "page/dispatch.html". A '?' at index 0 is not treated as a query start.
            if (pos > 0) {
                mTroubleShootingTarget = m_url.substring(pos+1, m_url.length())
                                              .replace("target=", "");
                m_url = m_url.substring(0, pos);
            }
            webView.loadUrl(m_url);
            // In this mode the navigation icon finishes without going through onBackPressed, so no
            // result extras are set.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewActivity.this.finish();
                }
            });
        }
        else
        {
            webView.loadUrl( m_url );
        }

        // The agree bar is hidden by default and shown only when show_agree is true.
        if( getIntent().getExtras().getBoolean("show_agree") ) {
            layout_btn_agree.setVisibility(View.VISIBLE);

            btnAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The second putExtras adds agreed_gdpr alongside show_success_result, so the
                    // caller receives both keys.
                    bundle.putBoolean("show_success_result", bShowSuccess);
                    intent.putExtras(bundle);
                    bundle.putBoolean("agreed_gdpr", true);
                    intent.putExtras( bundle );
                    WebViewActivity.this.setResult(Activity.RESULT_OK, intent);
                    WebViewActivity.this.finish();
                }
            });
        }
        toolbar.setTitle( m_title );
        CommonUtils.marqueeTitle( toolbar );
    }

    @Override
    public boolean onOptionsItemSelected(
            MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar navigation icon arrives as the home item and is treated the same as the
            // back key.
            case android.R.id.home:
                onBackPressed();
                return true;
                default:
                    return super.onOptionsItemSelected( item );
        }

    }

    /**
     * Back always returns RESULT_OK; only the extras differ by mode.
     */
    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent();
        if( null != m_redirect_url )
        {
            // In authorized mode leaving before the redirect is reached reports authorize_result
            // false.
            Bundle bundle = new Bundle();
            bundle.putBoolean( "authorize_result", false );
            intent.putExtras( bundle );
            setResult( Activity.RESULT_OK, intent );
            finish();
        }
        else{
            // In the other modes the caller gets the current load status and agreed_gdpr false,
            // telling a back exit apart from the agree button.
            Bundle bundle = new Bundle();
            bundle.putBoolean( "show_success_result", bShowSuccess );
            intent.putExtras( bundle );
            bundle.putBoolean("agreed_gdpr", false);
            intent.putExtras( bundle );
            setResult( Activity.RESULT_OK, intent );
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != webView) {
            // Timers are resumed with the view; pauseTimers in onPause stops JavaScript timers for
            // every WebView in the process, so these two calls must stay paired.
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != webView) {
            webView.onPause();
            webView.pauseTimers();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity goes away so it does not outlive its window.
        if (m_progressDialog != null) {
            m_progressDialog.dismiss();
            m_progressDialog = null;
        }
        final int currentAPILevel = Build.VERSION.SDK_INT;
        // CookieManager is shared by the whole app, so every WebView cookie, including any session
        // cookies from the authorized pages, is removed when this screen closes.
        CookieManager cookieManager = CookieManager.getInstance();
        // removeAllCookies exists from API 21; older devices use the earlier method.
        if (Build.VERSION_CODES.LOLLIPOP <= currentAPILevel) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }
        if (null != webView) {
            webView.stopLoading();
            // The view is detached from its parent and its clients are cleared before destroy, so
            // no callback reaches this activity after it is gone.
            ViewGroup parent = (ViewGroup)webView.getParent();
            if (null != parent)
                parent.removeView(webView);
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

    private static String escapeJsString(String value)
    {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '_' || c == '-' || c == '.') {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.ENGLISH, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Builds the dialog text as the general message, a blank line, the cause heading, and one
     * cause line chosen by the primary error code.
     */
    private String getSslErrorMessage(SslError error)
    {
        SslCertificate cert = error.getCertificate();
        StringBuilder sb = new StringBuilder();
        sb.append( getResources().getString(R.string.ssl_err_message) );
        sb.append( "\n\n" ).append( getResources().getString(R.string.ssl_err_cause) ).append( "\n" );
        switch (error.getPrimaryError())
        {
            case SslError.SSL_DATE_INVALID:
                sb.append( getResources().getString(R.string.ssl_err_cause_date_invalid) );
                break;

            case SslError.SSL_EXPIRED:
                sb.append( getResources().getString(R.string.ssl_err_cause_expired) );
                break;

            case SslError.SSL_IDMISMATCH:
                // On a hostname mismatch the certificate's issued-to common name is shown so the
                // user can compare it with the site.
                sb.append( getResources().getString(R.string.ssl_err_cause_idmismatch)).append( "\n" )
                    .append( "CN=" ).append( cert.getIssuedTo().getCName() );
                break;

            case SslError.SSL_NOTYETVALID:
                sb.append( getResources().getString(R.string.ssl_err_cause_notyetvalid) );
                break;

            case SslError.SSL_UNTRUSTED:
                // On an untrusted certificate the issuer's full distinguished name is shown.
                sb.append( getResources().getString(R.string.ssl_err_cause_untrusted) )
                    .append( "\n" ).append( cert.getIssuedBy().getDName() );
                break;

            default:
                // Any other primary error code gets the generic unknown-cause text.
                sb.append( getResources().getString(R.string.ssl_err_cause_unknown) );
                break;
        }

        return sb.toString();
    }
}
