/*
 * Serves as the app's start screen. Each creation clears the operation history. If an access token
 * is stored, it attempts push registration and jumps straight to ScanTraceActivity. Otherwise it
 * sets up the toolbar, the first-use, login and info buttons, and the inflated second start page.
 * On Android 6.0 to 12 it then asks for storage write permission and closes if that is refused.
 * First use leads to StartUpNotesActivity with skip_account 0. Login leads to
 * WizardAddUserActivity with skip_account 1 and closes this screen.
 */
package com.belnonex.pfu.scloud.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.ScanTraceActivity;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.gcm.GcmRegister;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.OperationHistory;

public class StartUpActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener 
{
	private String Tag = "StartUpActivity";
	
	private Button m_btnFirstUse;
	private Button m_btnLogin;
	
	private ImageButton imgBtnInfo;
	
	/**
	 * Boolean extra key; when it is true on the launching intent, onStart opens the login wizard
	 * without waiting for a button press.
	 */
	public static final String ACTION_LOGIN_PAGE = "com.belnonex.pfu.scloud.LoginPage";
	
	private Toolbar toolbar;
	
	public static Intent createIntent(Context context)
	{
		return new Intent(context, StartUpActivity.class);
	}
	
	@Override
   	protected void onCreate(Bundle savedInstanceState) 
   	{
   		super.onCreate(savedInstanceState);
   		
   		OperationHistory.clear();
   		
   		// A stored token means a login already exists, so the start page is bypassed: push
   		// registration runs only when the Play Services check passes, then the scan trace screen
   		// opens and this one finishes.
   		if (EntityManager.loadAccessToken() != null)
   		{
   			if (GcmRegister.checkPlayServices(this))
   			{
   				GcmRegister.register();
   			}
   			
   			Intent intent = ScanTraceActivity.createIntent();
   			startActivity(intent);
   			finish();
   		}
   		
   		// Extra-large screens follow the sensor, all other screens are fixed to portrait
		if ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				!= Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			// 画面を縦固定にする
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			// 画面向きのセンサーによる固定を解除する(縦にも横にも変わる)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
   		
   		setContentView(R.layout.start_up);
   		MyLog.addLog(Tag, "onCreate()", false);
   		
   		toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Without a toolbar the rest of setup is skipped, including every listener and the storage
        // permission request.
        if (toolbar == null)
        {
        	MyLog.addLog(Tag, "onCreate() toolbar == null", false);
        	return;
        }
        setSupportActionBar(toolbar);
      	this.getSupportActionBar().setDisplayShowTitleEnabled(false);
      	
      	// タイトル設定
      	toolbar.setTitle(getResources().getString(R.string.txt_cloud_start_up_page2_msg01));
      	
      	// タイトルの色を白に変更
      	toolbar.setTitleTextColor(Color.WHITE);
      	
      	CommonUtils.marqueeTitle(toolbar);
         
		imgBtnInfo = (ImageButton) findViewById(R.id.img_btn_info);
		imgBtnInfo.setOnClickListener(this);
		imgBtnInfo.setOnTouchListener(this);

		m_btnFirstUse = (Button) findViewById(R.id.btn_startup_first_use);
		m_btnLogin = (Button) findViewById(R.id.btn_startup_login);

		m_btnFirstUse.setOnClickListener(this);
		m_btnFirstUse.setOnTouchListener(this);

		m_btnLogin.setOnClickListener(this);
		m_btnLogin.setOnTouchListener(this);

        RelativeLayout RlayoutMain = (RelativeLayout) this.findViewById(R.id.rl_startup_layoutmain);
        // The page is inflated with attachToRoot false and then added by hand, so it takes its
        // layout params from RlayoutMain but is attached only once.
        View startUpInclude = this.getLayoutInflater().inflate(R.layout.start_up_page2, RlayoutMain, false);
        RlayoutMain.addView(startUpInclude);
        
      	// Request storage permission on Android 6.0 to 12
        checkStoragePermission();
   	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		Intent intent = getIntent();
        // This is checked on every start, not only on creation, and it sends skip_account 1, the
        // same value the login button sends.
        if (intent.getBooleanExtra(ACTION_LOGIN_PAGE, false))
        {
        	// 1st time Login
    		Intent newIntent = WizardAddUserActivity.createIntent(getApplicationContext());
    		newIntent.putExtra("skip_account", 1);
    		startActivity(newIntent);
        }
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Multi-finger events are consumed by returning true, so no highlight change and no click
		// comes from them.
		if (event.getPointerCount() != 1)
		{
			return true; 
		}
		
		int id = v.getId();
		
		Button btnCurrent = null;
		
		switch (id)
		{
			case R.id.img_btn_info:
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						imgBtnInfo.setBackgroundResource(R.color.image_button_info_down);
						break;
					case MotionEvent.ACTION_UP:
					// ACTION_CANCEL also resets the info button, so its highlight is cleared when
					// the gesture is cancelled as well as when the finger lifts.
					case MotionEvent.ACTION_CANCEL:
						imgBtnInfo.setBackgroundResource(com.belnonex.pfu.camerascanner.R.color.transparent);
						break;
				}
				break;
		
			case R.id.btn_startup_first_use:
				btnCurrent = m_btnFirstUse;
				break;
				
			case R.id.btn_startup_login:
				btnCurrent = m_btnLogin;
				break;
		}
		
		if (btnCurrent != null)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					btnCurrent.setBackgroundResource(R.drawable.button_clicked_blue);
					break;
				case MotionEvent.ACTION_UP:
					btnCurrent.setBackgroundResource(R.drawable.button_normal_blue);
					break;
			}
		}
		
		// Returning false leaves the event to the view, which still delivers onClick for
		// single-finger taps.
		return false;
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
			case R.id.btn_startup_first_use:
				Intent newIntentFU = StartUpNotesActivity.createIntent(getApplicationContext());
				newIntentFU.putExtra("skip_account", 0);
				startActivity(newIntentFU);
				break;

			case R.id.btn_startup_login:
				// 1st time Login
				Intent newIntentLI = WizardAddUserActivity.createIntent(getApplicationContext());
				newIntentLI.putExtra("skip_account", 1);
				startActivity(newIntentLI);
				// Unlike the first-use path, the login path finishes this screen, so going back
				// from the wizard does not land here.
				finish();
				break;

			case R.id.img_btn_info:
				Intent intent = InfomationActivity.createIntent(getApplicationContext());
				startActivityForResult(intent, 1009);
				break;
		}
	}
	
	/**
	 * Request Storage Permission on Android 6.0 to 12
	 */
	private void checkStoragePermission()
	{
		// Covers API 23 (M) through 32; from 33 (TIRAMISU) on, no request is made.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
		{
			// permission not granted yet
			if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			{
				//request permission
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(R.string.msg_permission_storage));
				// The dialog cannot be cancelled, so OK is its only exit, and OK always sends the
				// permission request.
				builder.setCancelable(false);
				builder.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestPermissions(
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
								0x65);
						
					}
				});
				
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				
			}
		}
	}
	
	/**
	 * Callback for Request Storage Permission
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results)
	{
		super.onRequestPermissionsResult(requestCode, permissions, results);
		// Results are empty when the request is interrupted; for example, requestCode 0x65 with
		// results {PERMISSION_DENIED} or {} both close the screen.
		if (requestCode == 0x65 && (results.length == 0 || results[0] != PackageManager.PERMISSION_GRANTED))
		{
			finish();
		}
	}
}
