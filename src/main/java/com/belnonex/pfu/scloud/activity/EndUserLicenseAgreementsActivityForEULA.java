/*
 * Shows the license agreement page in a WebView and records the user's acceptance. onCreate locks
 * the orientation, wires the toolbar and the three buttons, installs a WebView client, loads the
 * license URL for the current locale and then asks for storage permission. The client shows a
 * progress dialog while a page loads. It falls back to the English license URL when the main page
 * fails or returns 404, and it answers HTTP auth challenges with saved credentials or a prompt.
 * Agreeing writes the agreement keys that SplashActivity checks and restarts it; disagreeing, or
 * refusing the permission, just finishes.
 */
package com.belnonex.pfu.scloud.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.MyProgressDialog;

import java.util.Locale;

/**
 * Implements both listener interfaces itself, so one onClick and one onTouch serve the info, agree
 * and disagree buttons, dispatching on the view id.
 */
public class EndUserLicenseAgreementsActivityForEULA extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener {
	/**
	 * Created lazily by onPageStarted and set back to null only in onDestroy; onPageFinished and
	 * the error paths dismiss it but keep the reference, so the null check lets at most one dialog
	 * be created per activity.
	 */
	private MyProgressDialog m_progressDialog = null;
    private boolean mErrored;
	private String Tag = "StartUpNotesActivity";
	protected  Context m_curContext = null;
	private Button m_btnAgree = null;
	private Button m_btnDisAgree = null;
	private ImageButton imgBtnInfo;
	private String m_title = null;
	private String m_url = null;
    private WebView webView=null;
	private String strRegion = "";
	/**
	 * Builds an explicit intent for this screen with no extras or flags; callers add flags
	 * themselves.
	 */
	public static Intent createIntent(final Context context) {
		Intent intent = new Intent (context, EndUserLicenseAgreementsActivityForEULA.class);
		return intent;
	}

	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Masking screenLayout leaves only the size class, so only xlarge screens may rotate and
        // every smaller screen is held in portrait.
        int size = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        if( size != Configuration.SCREENLAYOUT_SIZE_XLARGE ){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }



		setContentView(R.layout.activity_eula);

		m_curContext = this;
		this.toolbar = (Toolbar) findViewById(R.id.toolbar);
		// Without a toolbar, onCreate stops here and the buttons, WebView and permission check are
		// never set up; onResume, onPause and onDestroy test webView for null, so they still run
		// in that case.
		if(this.toolbar == null){
			MyLog.addLog(Tag, "onCreate() toolbar == null", false);
			return;
		}
		setSupportActionBar(this.toolbar);
		CommonUtils.marqueeTitle(this.toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		this.toolbar.setNavigationIcon(R.drawable.ic_launcher);
		this.toolbar.setTitleTextColor(Color.WHITE);
		this.toolbar.setTitle(getResources().getString(R.string.title_eula));

		imgBtnInfo = (ImageButton)findViewById(R.id.img_btn_info);
		imgBtnInfo.setOnClickListener(this);
		imgBtnInfo.setOnTouchListener(this);

		m_btnAgree = (Button)findViewById(R.id.btn_agree);
		m_btnDisAgree = (Button)findViewById(R.id.btn_disagree);
		m_btnAgree.setOnTouchListener(this);
		m_btnAgree.setOnClickListener(this);
		m_btnDisAgree.setOnTouchListener(this);
		m_btnDisAgree.setOnClickListener(this);

		webView = (WebView)findViewById(R.id.web);
        // Every load goes to the network, so an updated license page is shown instead of a cached
        // copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient(){
            // Credentials used for the last auth challenge. Null means a challenge with saved
            // credentials is handled as a first try; non-null means the server asked again after
            // those credentials were sent.
            private BasicAuth mBasicAuth = null;

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            // Keeps every link inside this WebView: the current load is stopped, the new URL is
            // loaded here, and returning true stops the system from handing the URL to another
            // app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.stopLoading();
                view.loadUrl(url);
                return true;
            }


			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (m_progressDialog == null) {
					m_progressDialog = MyProgressDialog.show(m_curContext,
							EndUserLicenseAgreementsActivityForEULA.this.getResources().getString(R.string.progress_msg));
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (m_progressDialog != null) {
					m_progressDialog.dismiss();
				}
			}

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // When the page itself fails to load, not a part of it, the English license URL
                // is loaded instead, unless it was that page that failed.
                MyLog.addLog(Tag, "onReceivedError()", false);
                if (m_progressDialog != null) {
                    m_progressDialog.dismiss();
                }

                final Configuration cfg;
                final Locale locale;
                Resources resources = m_curContext.getResources();

                // API 24 and later expose a locale list, so its first entry is taken; older
                // versions read the single locale field. The locale is saved before the English
                // lookup so it can be passed back to resetLocale afterwards.
                if (android.os.Build.VERSION.SDK_INT >= 24) {
                    cfg = resources.getConfiguration();
                    locale = cfg.getLocales().get(0);
                } else {
                    cfg = resources.getConfiguration();
                    locale = resources.getConfiguration().locale;
                }

                // Looks up the same string key through English resources, so the fallback is the
                // English license URL whatever the device language is.
                Resources res_en = CommonUtils.getResourcesByLocale(resources, "en");

                String eulaUrl = res_en.getString(R.string.pref_scansnap_link_eula);
                // Comparing with the failing URL stops a loop in which a failing English page
                // would reload itself again and again.
                if (request.isForMainFrame() && !eulaUrl.equals(request.getUrl().toString())) {
                    webView.loadUrl(eulaUrl);
                }

                // reset locale
                CommonUtils.resetLocale(resources, locale);
            }

            // This older callback gets only the failing URL and no main-frame flag, so any failing
            // URL other than the English license page starts the fallback, including one for a
            // part of the page.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                MyLog.addLog(Tag, "onReceivedError()", false);

                if (m_progressDialog != null) {
                    m_progressDialog.dismiss();
                }

                final Configuration cfg;
                final Locale locale;

                Resources resources = m_curContext.getResources();
                if (android.os.Build.VERSION.SDK_INT >= 24) {
                    cfg = resources.getConfiguration();
                    locale = cfg.getLocales().get(0);
                } else {
                    cfg = resources.getConfiguration();
                    locale = resources.getConfiguration().locale;
                }

                Resources res_en = CommonUtils.getResourcesByLocale(resources, "en");

                String eulaUrl = res_en.getString(R.string.pref_scansnap_link_eula);
                if (!eulaUrl.equals(failingUrl)) {
                    webView.loadUrl(eulaUrl);
                }

                // reset locale
                CommonUtils.resetLocale(resources, locale);
            }

			@Override
			public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm) {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
				MyLog.e(Tag, host + ":" + realm);

				// Returns the credentials saved for this host and realm, or null when none are
				// saved; the result picks one of the three branches below.
				String[] credentials = view.getHttpAuthUsernamePassword(host, realm);

				if(null == credentials) {
					if (m_progressDialog != null) {
						m_progressDialog.dismiss();
					}

					final EditText usernameInput = new EditText(m_curContext);
					usernameInput.setHint(getResources().getString(R.string.txt_add_proxy_user_name_text_hint));
					// After a rejected attempt, the username from that attempt is filled in again
					// and the password is left blank.
					if(null != mBasicAuth) {
						usernameInput.setText(mBasicAuth.username);
					}

					final EditText passwordInput = new EditText(m_curContext);
					passwordInput.setHint(getResources().getString(R.string.txt_add_proxy_password_text_hint));
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

					final LinearLayout layout = new LinearLayout(m_curContext);
					layout.setOrientation(LinearLayout.VERTICAL);
					layout.addView(usernameInput);
					layout.addView(passwordInput);

					AlertDialog.Builder builder = new AlertDialog.Builder(m_curContext);
					builder.setTitle(getResources().getString(R.string.txt_proxy_auth_title));
					builder.setView(layout);
					builder.setPositiveButton(R.string.btn_continue_2, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// The entered values are kept, so a further challenge for them reaches
							// the re-call branch, and the page is reloaded with the handler's
							// answer.
							mBasicAuth = new BasicAuth(host, realm,
								usernameInput.getText().toString(), passwordInput.getText().toString());
							handler.proceed(mBasicAuth.username, mBasicAuth.password);
							webView.reload();
						}
					});
					// Cancelling the prompt answers the handler and shows the English license page
					// instead.
					builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							handler.cancel();

							final Configuration cfg;
							final Locale locale;
							Resources resources = m_curContext.getResources();

							if (android.os.Build.VERSION.SDK_INT >= 24) {
								cfg = resources.getConfiguration();
								locale = cfg.getLocales().get(0);
							} else {
								cfg = resources.getConfiguration();
								locale = resources.getConfiguration().locale;
							}

							Resources res_en = CommonUtils.getResourcesByLocale(resources, "en");

							webView.loadUrl(res_en.getString(R.string.pref_scansnap_link_eula));

							// reset locale
							CommonUtils.resetLocale(resources, locale);
						}
					});

					AlertDialog dialog = builder.create();
					// The dialog can't be dismissed by back or by touching outside, so the handler
					// is answered only through one of the two buttons.
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();

				}  else if (null == mBasicAuth) {
					// Saved credentials are sent without asking the user, and mBasicAuth records
					// them so that a repeated challenge shows they were rejected.
					MyLog.w(Tag, "Proceed to auto auth.");
					String username = credentials[0];
					String password = credentials[1];
					mBasicAuth = new BasicAuth(host, realm, username, password);
					handler.proceed(username, password);
				}else {
					MyLog.w(Tag, "Re-call of onReceivedHttpAuthRequest.");
					// All saved HTTP auth credentials are cleared and mBasicAuth reset, so the
					// recursive call finds none saved and shows the prompt.
					WebViewDatabase.getInstance(getApplicationContext()).clearHttpAuthUsernamePassword();
					mBasicAuth = null;
					this.onReceivedHttpAuthRequest(view, handler, host, realm);
				}
			}

			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

				MyLog.e(Tag, "errorResponse");
				// Only a 404 of the page itself, not of the English page or a part of a page, triggers
				// the English fallback; other HTTP errors leave the returned page as it is.
				if (errorResponse.getStatusCode() == 404)
				{
					// Reads the current locale in the same way as the error handlers, so it can be
					// restored after the English lookup.
					final Configuration cfg;
					final Locale locale;
					Resources resources = m_curContext.getResources();

					if (android.os.Build.VERSION.SDK_INT >= 24) {
						cfg = resources.getConfiguration();
						locale = cfg.getLocales().get(0);
					} else {
						cfg = resources.getConfiguration();
						locale = resources.getConfiguration().locale;
					}

					Resources res_en = CommonUtils.getResourcesByLocale(resources, "en");

					String eulaUrl = res_en.getString(R.string.pref_scansnap_link_eula);
					if (request.isForMainFrame() && !eulaUrl.equals(request.getUrl().toString())) {
						webView.loadUrl(eulaUrl);
					}

					// reset locale
					CommonUtils.resetLocale(resources, locale);
				}
			}


        });

        // JavaScript and DOM storage are enabled for the license page; zoom controls let the user
        // enlarge the text.
        webView.setVerticalScrollbarOverlay(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);

		m_title = getResources().getString(R.string.title_eula);
		// Read from the default resources, so the first load uses the license URL for the current
		// locale; the English URL is used only by the fallback paths.
		m_url = getResources().getString(R.string.pref_scansnap_link_eula);
        webView.loadUrl(m_url);

		this.toolbar.setTitle(m_title);



		CommonUtils.marqueeTitle(this.toolbar);

		// Runs after the load has started, so the permission dialog appears over the page while it
		// loads.
		checkStoragePermission();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// webView is null when onCreate returned early.
		if(null != webView){
			webView.onResume();
			// resumeTimers and pauseTimers act on all WebViews in the process, not just this one,
			// so they are paired with this activity's resume and pause.
			webView.resumeTimers();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(null != webView){
			webView.onPause();
			webView.pauseTimers();
		}
	}



	@Override
	public void onClick(View view) {
		// The soft keyboard is hidden before any button acts.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		switch(view.getId()){
			case R.id.img_btn_info:
				// Opens the information screen with request code 1009.
				startActivityForResult(InfomationActivity.createIntent(getApplicationContext()), 1009);
				break;
			case R.id.btn_agree:
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(m_curContext);
				SharedPreferences.Editor editor = preferences.edit();
				// SplashActivity accepts the agreement only when agree is 1 and the stored version
				// equals eula_version. If eula_version changes, the stored version no longer
				// matches, and the user is sent here to agree again.
				editor.putInt("agree", 1);
				editor.putString("version", getResources().getString(R.string.eula_version));
				// commit writes synchronously, so both keys are stored before SplashActivity
				// starts and reads them.
				editor.commit();

				Intent intent = new Intent(this, SplashActivity.class);
				// With CLEAR_TOP, any SplashActivity already in the task, and the activities above
				// it, are cleared before it runs again.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case R.id.btn_disagree:
				finish();
				break;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Touches with more than one finger are consumed, so they neither change a background nor
		// reach the click listener.
		if(motionEvent.getPointerCount() != 1)
			return true;

		if(R.id.img_btn_info == view.getId()) {
			switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The info button shows a pressed color while held down; up and cancel both
					// restore a transparent background.
					imgBtnInfo.setBackgroundResource(R.color.image_button_info_down);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					imgBtnInfo.setBackgroundResource(com.belnonex.pfu.camerascanner.R.color.transparent);
					break;
			}
		}else{
			// Any other touched view here is the agree or disagree button, so it is looked up by
			// id and its drawable changed on down and up.
			Button button=(Button)findViewById(view.getId());
			switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					button.setBackgroundResource(R.drawable.button_clicked_light_blue);
					break;
				case MotionEvent.ACTION_UP:
					button.setBackgroundResource(R.drawable.button_normal_light_blue);
					break;
			}
		}

		//touch button need to return false
		return false;
	}

	private void checkStoragePermission(){
		// The storage permission is requested only on API levels 23 to 32; on earlier levels it is
		// granted at install, and from 33 on it is not requested here.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

				// The explanation dialog can't be cancelled and has only OK, which starts the
				// request with code 101 that onRequestPermissionsResult checks.
				AlertDialog alertDialogBuilder = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.msg_permission_storage)).setCancelable(false).setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
					}
				}).create();
				alertDialogBuilder.show();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 101) {
			// Empty results, which happen when the request is interrupted, count as a denial, and
			// the screen closes.
			if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				this.finish();
			}
		}
	}


	@Override
	protected void onDestroy(){
		// The dialog is dismissed before the activity goes away. The WebView is stopped and
		// detached from its parent before its clients are cleared and it is destroyed.
		if (m_progressDialog != null) {
			m_progressDialog.dismiss();
			m_progressDialog = null;
		}

		if (webView != null) {
			webView.stopLoading();

			ViewGroup parent = (ViewGroup) (webView.getParent());

			if (parent != null)
				parent.removeView(webView);

			webView.removeAllViews();

			webView.setWebViewClient(null);
			webView.setWebChromeClient(null);
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	/**
	 * Holds one set of entered or saved credentials; only username and password are read back,
	 * when the handler proceeds and when the prompt is filled in again.
	 */
	private static class BasicAuth {
		final String host;
		final String realm;
		final String username;
		final String password;

		public BasicAuth(final String host, final String realm, final String username, final String password) {
			this.host = host;
			this.realm = realm;
			this.username = username;
			this.password = password;
		}
	}

}
