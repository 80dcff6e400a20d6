/*
 * Shows a notes page in a WebView and then moves the user into the setup wizard. The skip_account
 * extra is read into the static m_nSkip, which decides what the start button does. With 0, the
 * server domain is set through the SDK first and WizardMainActivity opens on success. With 2, the
 * wizard opens at once. A progress dialog covers page loads and the SDK call. Back and the
 * toolbar's home button both delete the access token and return to StartUpActivity. The static
 * m_curContext lets callbacks show dialogs on the live instance, and the WebView is paused with
 * the activity and torn down in onDestroy.
 */
package com.belnonex.pfu.scloud.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AlertDialogFragment;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.MyAlertDialogFragment;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.MyProgressDialog;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;
import com.belnonex.pfu.scloud.util.SDKErrorManager;

import java.util.ArrayList;

public class StartUpNotesActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener
{
	private String Tag = "StartUpNotesActivity";// Common for Tag
	
	private Button m_button = null; 
	
	/**
	 * Static so that WebViewClient and SDK callbacks can build dialogs on the current instance;
	 * onDestroy clears it only while it still refers to that instance.
	 */
	protected static Context m_curContext;
	
	private WebView webView;
	private MyProgressDialog m_progressDialog;
	/**
	 * Stays true until the first page start, which uses it to trigger a single reload.
	 */
	private boolean m_bReload = true;
	
	/**
	 * Static copy of skip_account; onClick acts on the values 0 and 2.
	 */
	private static int m_nSkip;
	
	private Toolbar toolbar;
	
	private ImageButton imgBtnInfo;
	
	public static Intent createIntent(Context context)
	{
		return new Intent(context, StartUpNotesActivity.class);
	}

	@Override
   	protected void onCreate(Bundle savedInstanceState) 
   	{
   		super.onCreate(savedInstanceState);

   		if ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				!= Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			// 画面を縦固定にする
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			// 画面向きのセンサーによる固定を解除する(縦にも横にも変わる)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
   		
   		setContentView(R.layout.activity_start_up_notes);
   		m_curContext = this;
   		
   		Intent intent = getIntent();
        // A missing extra reads as 0, so a launch without it takes the server-domain path, the
        // same path StartUpActivity's first-use button selects by sending 0.
        m_nSkip = intent.getIntExtra("skip_account", 0);
   		
   		toolbar = (Toolbar) findViewById(R.id.toolbar);
	    if (toolbar == null)
	    {
	    	MyLog.addLog(Tag, "onCreate() toolbar == null", false);
	    	return;
	    }
	    setSupportActionBar(toolbar);
	    
      	CommonUtils.marqueeTitle(toolbar);

      	this.getSupportActionBar().setDisplayShowTitleEnabled(false);
	    
	    // ツールバーにナビゲーションアイコンを追加
        toolbar.setNavigationIcon(R.drawable.ic_menu_back);
        // タイトルの色を白に変更
        toolbar.setTitleTextColor(Color.WHITE);
        // タイトル設定
	    toolbar.setTitle(getResources().getString(R.string.app_name));
	    
		imgBtnInfo = (ImageButton) findViewById(R.id.img_btn_info);
		imgBtnInfo.setOnClickListener(this);
		imgBtnInfo.setOnTouchListener(this);
	    
        m_button = (Button) findViewById(R.id.btn_wizard_start);
        m_button.setOnTouchListener(this);
		m_button.setOnClickListener(this);
		
		webView = (WebView) findViewById(R.id.web);
		webView.setWebViewClient(new WebViewClient() {  
			@Override
		    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		        super.onReceivedSslError(view, handler, error);
		    }
			
			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            // The "http" prefix matches both http and https; such links go to an external
	            // ACTION_VIEW handler and return true so the WebView does not load them, while any
	            // other scheme returns false and loads in place.
	            if(url.startsWith("http")){
	            	Intent intent = new Intent(Intent.ACTION_VIEW);
	    			intent.addCategory(Intent.CATEGORY_DEFAULT);
	    			intent.addCategory(Intent.CATEGORY_BROWSABLE);
	    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			intent.setData(Uri.parse(url));
					// Loading is stopped before the external activity starts, so the WebView does
					// not continue to the link as well.
					if (CommonUtils.checkImplicitIntent(intent)){
						view.stopLoading();
						Context context = view.getContext();
						context.startActivity(intent);
					}
					else{
						// Above API 30 the failure is shown as a dialog fragment and on older
						// versions as a long toast; in both cases the rejected URL is logged.
						if (Build.VERSION.SDK_INT > 30) {
							MyAlertDialogFragment dialog = MyAlertDialogFragment.getInstance(null, MyApplication.getAppContext().getResources().getString(R.string.share_open_failed), 1, MyApplication.getAppContext().getResources().getString(R.string.btn_okey), null);
							dialog.OnDialogButtonOKClick(new MyAlertDialogFragment.OnDialogOKClickListener() {
								@Override
								public void onOkClicked() {
									return;
								}
							});
							dialog.show(getFragmentManager(), "alert_dialog");
						}
						else {
							Toast.makeText(MyApplication.getAppContext(), MyApplication.getAppContext().getResources().getString(R.string.share_open_failed), Toast.LENGTH_LONG).show();
						}
						MyLog.e(Tag, "Invalid URL:" + url);
					}
	            	return true;
	            }else{
	                return false;
	            }
	        }

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				MyLog.addLog(Tag, "onPageStarted()", false);
				
				// Trace: the first onPageStarted sets m_bReload to false and reloads; the reload
				// fires onPageStarted again, which skips this block, so the page reloads once per
				// activity instance.
				if (m_bReload)
				{
					m_bReload = false;
					view.reload();
				}
				
				// A dialog is created only when none is held, so the second start caused by the
				// reload does not stack another one.
				if(m_progressDialog == null){
					m_progressDialog = MyProgressDialog.show(m_curContext, getResources().getString(R.string.progress_msg));
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				MyLog.addLog(Tag, "onPageFinished()", false);
				
				if (m_progressDialog != null)
				{
					m_progressDialog.dismiss();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				MyLog.addLog(Tag, "onReceivedError()", false);
				
				// The dialog is also dismissed on a load error, so a failed page does not leave it
				// blocking the screen.
				if (m_progressDialog != null)
				{
					m_progressDialog.dismiss();
				}
			}
		});
	      
        webView.setVerticalScrollbarOverlay(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getResources().getString(R.string.link_notes));
   	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
	{
       
	   switch (item.getItemId()) {
	       // Home is routed through onBackPressed so both exits clear the token the same way.
	       case android.R.id.home:
	           // Respond to the action bar's Up/Home button
	           onBackPressed();
	           return true;
	       
	   }
	   
	   return super.onOptionsItemSelected(item);
	}// end onOptionsItemSelected()
	
	@Override
	public void onBackPressed() 
	{	
		// The token must be deleted before StartUpActivity opens, because its onCreate jumps to
		// ScanTraceActivity whenever a token is stored; CLEAR_TOP removes activities above an
		// existing StartUpActivity.
		EntityManager.deleteAccessToken();
		
		Intent intent = StartUpActivity.createIntent(getApplicationContext());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}// end onBackPressed()
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The soft keyboard is hidden on every click before the click is handled.
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		switch (id)
		{
				case R.id.img_btn_info:
					Intent intent = InfomationActivity.createIntent(getApplicationContext());
					startActivityForResult(intent, 1009);
					break;
			case R.id.btn_wizard_start:
				// Any earlier dialog is dismissed and dropped first, so the field refers only to
				// the new dialog, which the branches below dismiss.
				if(m_progressDialog != null){
					m_progressDialog.dismiss();
					m_progressDialog = null;
				}
				
				m_progressDialog = MyProgressDialog.show(m_curContext, getResources().getString(R.string.progress_msg));
				if (m_nSkip == 0) {
					
				
					// The call is asynchronous; the wizard is launched only from onSuccess, and
					// both callbacks dismiss the dialog before doing anything else.
					SCloudSdkManager.setServerDomain(new SCloudSdkManager.SetServerDomainCallbacks() {
						
						@Override
						protected void onSuccess() {
							
							if (m_progressDialog != null) {
								m_progressDialog.dismiss();
								m_progressDialog = null;
							}
									
							Intent intent = WizardMainActivity.createIntent(getApplicationContext(), 0);
							intent.putExtra("skip_account", 0);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
						
						@Override
						protected void onFailure(SCloudError error, ArrayList<String> list)
						{
							if (m_progressDialog != null) {
								m_progressDialog.dismiss();
								m_progressDialog = null;
							}

							// A proxy-authentication error gets an AlertDialogFragment whose click
							// goes through onBackPressed, deleting the token. Other errors use
							// list.get(0) as the title and list.get(1) as the message, so the list
							// must hold at least two entries.
							if (SDKErrorManager.isProxyAuthenticationRequired(error.getErrCode()) == true) {
								AlertDialogFragment dialog = AlertDialogFragment.getInstance(error, list);
								dialog.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
									
									@Override
									public void onClick()
									{
										StartUpNotesActivity.this.onBackPressed();
									}
								});
								dialog.show(getFragmentManager(), Tag);
							} else {	
								Dialog d = new AlertDialog.Builder(m_curContext)
									.setTitle(list.get(0))
									.setMessage(list.get(1))
									.setPositiveButton(getResources().getString(R.string.btn_okey), new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {							
											
											Intent intent = StartUpActivity.createIntent(getApplicationContext());
							        		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							        		startActivity(intent);
							        		finish();
										}
									}).create();
								// Neither back nor an outside touch closes it, so OK, which
								// returns to the start page, is the only exit.
								d.setCancelable(false);
								d.setCanceledOnTouchOutside(false);
								d.show();
							}

						}
					});
				} // end if
				else if(m_nSkip == 2) {
					if (m_progressDialog != null) {
						m_progressDialog.dismiss();
						m_progressDialog = null;
					}
							
					// With skip_account 2 the server-domain call is skipped and the wizard
					// receives 2.
					Intent intentWizard = WizardMainActivity.createIntent(getApplicationContext(), 0);
					intentWizard.putExtra("skip_account", 2);
					intentWizard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intentWizard);
					finish();
				} //end else if
				break;
		}// end switch
	}// end onClick()
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// Multi-finger events are consumed and change no background.
		if (event.getPointerCount() != 1)
		{
			return true; 
		}
		
		if (R.id.img_btn_info == v.getId())
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					imgBtnInfo.setBackgroundResource(R.color.image_button_info_down);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					imgBtnInfo.setBackgroundResource(com.belnonex.pfu.camerascanner.R.color.transparent);
					break;
			}

		} 
		else
		{
			// Only the info button and m_button register this listener, so this branch always
			// drives m_button.
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					m_button.setBackgroundResource(R.drawable.button_clicked_light_blue);
					break;
				case MotionEvent.ACTION_UP:
					m_button.setBackgroundResource(R.drawable.button_normal_light_blue);
					break;
			}
		}
		
		return false; 
	}// end onTouch()
	
	@Override
	protected void onDestroy() 
	{
	    if (m_progressDialog != null) {
	    	m_progressDialog.dismiss();
	    	m_progressDialog = null;
	    }
		if (webView != null)
		{
			// Teardown order: stop loading, detach the view from its parent, clear its clients,
			// then destroy it and drop the reference.
			webView.stopLoading();
			
			ViewGroup parent = (ViewGroup) webView.getParent(); 
		    if (parent != null) { 
		     parent.removeView(webView);
		    }
		    
		    webView.removeAllViews();
		    webView.setWebViewClient(null);
		    webView.setWebChromeClient(null);
		    webView.destroy();
		    webView = null;
		}
		
	    // A newer instance may already have replaced the static reference, and only this
	    // instance's own reference is cleared.
	    if (m_curContext == this) {
	    	m_curContext = null;
	    }
	    super.onDestroy();
	}// end onDestroy()
	
	@Override
	protected void onResume() 
	{
	    super.onResume();
	    if (webView != null)
	    {
		    webView.onResume();
		    // resumeTimers and pauseTimers act on every WebView in the process, not just this one,
		    // so they are paired with the activity's resume and pause.
		    webView.resumeTimers();
	    }
	}// end onResume()

	@Override
	protected void onPause() 
	{
	    super.onPause();

	    if (webView != null)
	    {
		    webView.onPause();
		    webView.pauseTimers();
	    }
	}// end onPause()
}
