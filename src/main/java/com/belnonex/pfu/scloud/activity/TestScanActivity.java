/*
 * Guides the user through a test scan as a series of screens, steps 0 to 4, held in m_nCurrentPos.
 * onCreate reads the scanner type and the bool_finish flag from the launching Intent, binds the
 * views and calls initActivity, which redraws every widget for the current step. The main button
 * in onClick moves the step forward, and Back or the toolbar home arrow moves it back; each then
 * calls initActivity again. The info button opens troubleshooting help chosen by step and type,
 * and bFinish decides whether leaving opens the start up screen first or simply finishes.
 */
package com.belnonex.pfu.scloud.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.OperationHistory;

/**
 * Test Scan操作画面（Title Guide画面）
 *
 */
public class TestScanActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener
{
    //---------------------------------------------------------------------
    /** TAG.
     */
    private String Tag = "TestScanActivity";
    /**
     * Create an Intent to launch this Activity
     *
     * @param context コンテキスト
     * @return このActivityを起動するIntent
     */
    public static Intent createIntent(Context context)
    {
        // Callers must put the scanner_type int and bool_finish boolean extras on this Intent,
        // because onCreate reads both from getExtras().
        return new Intent(context, TestScanActivity.class);
    }
    /**
     * スキャナのタイプを保持する
     */
    private int iScannerType = -1;
    /** 
     * Activity画面を作成します。
     * @param savedInstanceState {@inheritDoc}
     */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Screen Orientation設定
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

	    setContentView(R.layout.test_scan);
        // Built before the toolbar check so that onResume, which calls show(), always finds it.
        mOperationHistory = new OperationHistory();
        mOperationHistory.setUp((Toolbar) findViewById(R.id.toolbar), (TextView) findViewById(R.id.txt_support_id));

        // Toolbar設定
        toolbar = findViewById(R.id.toolbar);
        // Returning here skips binding the other views and initActivity, so every other view field
        // stays null.
        if (toolbar == null) {
            MyLog.addLog(Tag, "onCreate() toolbar == null", false);
            return;
        }
        else {
            setSupportActionBar(toolbar);
            // ActionBarの設定
            CommonUtils.marqueeTitle(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setTitleTextColor(0xFFFFFFFF);
            toolbar.setTitle(getResources().getString(R.string.txt_cloud_test_scan_title));
        }

        /** 
         * Objectを設置します
         */
		imgBtnInfo = findViewById(R.id.img_btn_info);
		// The touch listener only changes the pressed background; the click listener opens the
		// help page.
		imgBtnInfo.setOnClickListener(this);
		imgBtnInfo.setOnTouchListener(this);
		
		m_button = (Button)findViewById(R.id.id_test_scan_start);
		m_button.setVisibility(View.VISIBLE);
		m_button.setEnabled(true);
		m_button.setBackgroundResource(R.drawable.button_normal_light_blue);
		m_button.setAllCaps(false);
		// onTouch swaps this button's background between the clicked and normal drawables, and
		// onClick advances the step.
		m_button.setOnTouchListener(this);
		m_button.setOnClickListener(this);
		
		m_txtLink = (TextView)findViewById(R.id.txt_test_scan_link);
		m_layTxtLink = findViewById(R.id.layout_test_scan_link);
		m_txtLink.setOnClickListener(this);
		
		m_txtSkip = (TextView)findViewById(R.id.txt_skip);
		m_txtSkip.setText(getResources().getString(R.string.txt_cloud_test_scan_skip));
		m_txtSkip.setOnClickListener(this);
		
		m_pbBottomBar = findViewById(R.id.buttom_progress_bar);
		m_txtMsg01 =  findViewById(R.id.txt_test_scan_title);
		m_imgScanner = findViewById(R.id.test_scan_img);
		m_txtMsg02 =  findViewById(R.id.txt_test_scan_msg);
		
		// Bundle.getInt yields 0 when the key is absent, and type 0 falls through to the default
		// screens; an Intent with no extras at all makes getExtras() return null here.
		setScannerType(getIntent().getExtras().getInt("scanner_type"));
		bFinish = getIntent().getExtras().getBoolean("bool_finish");
		
		// グラフィックの設定をします
		initActivity();
	}
	/**
	 * オプションメニュー押下。
	 *
	 * @param item メニュー項目
	 * @return true=前の画面に遷移。
	 *         それ以外はスーパークラスの結果。
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Toolbar自身が持つIDを指定へ変更
		if(item.getItemId() == android.R.id.home) {
			// Routing the home arrow through onBackPressed makes it step back exactly like the
			// Back key.
			onBackPressed();// 一つ前画面に戻ります
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	/**
	 * Backキー押下。
	 * 前画面に戻るようにします。
	 */
	@Override
	public void onBackPressed() {
        // Steps back by one, and type 5 goes from 3 straight to 1 to mirror the forward path that
        // skips step 2. At steps 0 and 4 nothing changes, and since super is never called the
        // activity stays open.
        if (m_nCurrentPos == 1) {
            m_nCurrentPos = 0;
        } else if (m_nCurrentPos == 2) {
            m_nCurrentPos = 1;
        } else if (m_nCurrentPos == 3) {
            m_nCurrentPos = 2;
            if (getScannerType() == 5)
            {
                m_nCurrentPos = 1;
            }
        }

        // Redraws the new step; for types 3, 4 and 6 initActivity forces step 3 again, so Back
        // never leaves that screen for them.
        initActivity();
	}
	
	/**
	 * アクティビティは再開されます
	 */
    @Override
    protected void onResume() {
        super.onResume();
        // The history recorded by initActivity is shown again each time the screen comes back to
        // the foreground.
        mOperationHistory.show();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * スキャナのタイプを取得する
     *
     * @return スキャナのタイプ
     */
	public int getScannerType() {
		return iScannerType;
	}
	       
	/**
	 * スキャナのタイプを設置します
	 *
	 * @param iType スキャナのタイプ
	 */
	public void setScannerType(int iType) {
		iScannerType = iType;
	}
	/**
	 * 一定のIDためクリックします
	 *
	 * @param v VIEWの値
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_test_scan_start:
            // Forward order is 0, 1, 2, 3, then finish or 4, then start up. For example, type 5
            // with bFinish false goes 0, 1, 3, 4, and the next click calls startScanTraceActivity.
            if (m_nCurrentPos == 0) {
                m_nCurrentPos = 1;
            } else if (m_nCurrentPos == 1) {
                m_nCurrentPos = 2;
                if (getScannerType() == 5)
                {
                    m_nCurrentPos = 3;
                }
            } else if (m_nCurrentPos == 2) {
                m_nCurrentPos = 3;
            } else if (m_nCurrentPos == 3) {
                if(bFinish) {
                    finish();
                    // Returning skips initActivity, so no screen is redrawn for an activity that
                    // is finishing.
                    return;
                } else {
                    m_nCurrentPos = 4;
                }
            } else if (m_nCurrentPos == 4) {
                // Step 4 is the last screen, so the button leaves it instead of changing the step.
                startScanTraceActivity();
                return;
            }
            initActivity();
            break;
		case R.id.img_btn_info:
            // The help topic depends on step and type. Type 5 at step 1 gets intro_testscan, type
            // 1 at step 1 gets index, and step 4 gets index for every type.
            if (m_nCurrentPos == 0) {
                CommonUtils.callTroubleShooting(getScannerType(), "intro_network", false);
            } else if (m_nCurrentPos == 2) {
                CommonUtils.callTroubleShooting(getScannerType(), "intro_scanfail", false);
            } else if (m_nCurrentPos == 3) {
                // Types 3, 4 and 6 are always drawn as step 3, so for them this picks the test
                // scan topic rather than the after-scan one.
                if(getScannerType() == 3 || getScannerType() == 4 || getScannerType() == 5 || getScannerType() == 6) {
                    CommonUtils.callTroubleShooting(getScannerType(), "intro_testscan", false);
                } else {
                    CommonUtils.callTroubleShooting(getScannerType(), "intro_afterscan", false);
                }
            } else if (m_nCurrentPos == 1 && getScannerType() == 5) {
                CommonUtils.callTroubleShooting(getScannerType(), "intro_testscan", false);
            } else {
                CommonUtils.callTroubleShooting(getScannerType(), "index", false);
            }
            break;
		case R.id.txt_skip:
            // Skip jumps past all remaining steps; initActivity leaves it visible only on step 0,
            // and not for type 5.
            startScanTraceActivity();
            break;
		case R.id.txt_test_scan_link:
            // The link only shows text at step 4, where initActivity replaces it with the guide;
            // earlier steps keep it invisible and the tap does nothing.
            if(m_nCurrentPos == 4) {
                CommonUtils.callOnlineHelp(getScannerType(), getFragmentManager());
            }
			break;
		default:
			break;
	    }
    }
	/**
	 * マルチタッチの例外処理
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionevent) {
		// Returning true consumes multi-finger events, so the view never sees them and no click
		// fires.
		if (motionevent.getPointerCount() != 1)
			return true;

		// Only press feedback happens here; returning false below lets the view go on to deliver
		// the click to onClick.
		if (R.id.img_btn_info == view.getId()) {
			switch (motionevent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				imgBtnInfo.setBackgroundResource(R.color.image_button_info_down);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The transparent colour comes from another package's R class, not this app's R.
				imgBtnInfo.setBackgroundResource(com.belnonex.pfu.camerascanner.R.color.transparent);
				break;
			}
		} else {
			switch (motionevent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				m_button.setBackgroundResource(R.drawable.button_clicked_light_blue);
				break;
			case MotionEvent.ACTION_UP:
				m_button.setBackgroundResource(R.drawable.button_normal_light_blue);
				break;
			} 
		}
		return false;
	}
	//------------------------------------------------------
		/**
		 * start up画面に遷移して、この画面を終了します
	     */
		private void startScanTraceActivity() {
			// With bFinish true the activity only finishes, returning to whatever launched it.
			// Otherwise StartUpActivity is started with FLAG_ACTIVITY_CLEAR_TOP, which removes
			// activities above an existing instance of it in the task.
			if(!bFinish) {
				// start up画面に遷移
				Intent intent = StartUpActivity.createIntent(getApplicationContext());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

			finish();
		}
		//------------------------------------------------------
		
	private void initActivity() {
		
		// Types 3, 4 and 6 have a single screen, so whatever step was set before the call they are
		// drawn as step 3.
		int iType = getScannerType();
		if(iType == 3 
				|| iType == 4
				|| iType == 6)
		{
			m_nCurrentPos = 3;
		}
		
		// All five views are made visible first, so a widget one step hid does not stay hidden on
		// a step that needs it. The divider lines and link layout that step 4 changes are not
		// reset here.
		m_txtMsg01.setVisibility(View.VISIBLE);
		m_imgScanner.setVisibility(View.VISIBLE);
		m_txtMsg02.setVisibility(View.VISIBLE);
		m_txtLink.setVisibility(View.VISIBLE);
		m_txtSkip.setVisibility(View.VISIBLE);
		
		final ScrollView scrollview = (ScrollView)findViewById(R.id.scrollView1);
		// Posting defers the scroll until after the new texts are laid out, so each step opens at
		// the top.
		scrollview.post(new Runnable() {
	        @Override
	        public void run() {
	            scrollview.fullScroll(ScrollView.FOCUS_UP);
	        }
	    });
		
		if(m_nCurrentPos == 0) {
            // Each step adds its own code to the operation history, from 90 at step 0 to 94 at
            // step 4.
            mOperationHistory.add("90");
            toolbar.setNavigationIcon(null);
			m_button.setText(getResources().getString(R.string.btn_next));
			// Progress rises 10 per step from 60 when bFinish is false, or from 70 when it is
			// true. So step 2 shows 80 or 90.
			if(!bFinish) {
                m_pbBottomBar.setProgress(60);
            } else {
                m_pbBottomBar.setProgress(70);
            }

			m_txtLink.setVisibility(View.INVISIBLE);
			if(iType == 1) {
                m_txtMsg01.setText(getResources().getString(R.string.txt_cloud_test_scan_step1_msg01_ix500));
                m_imgScanner.setImageResource(R.drawable.img_ix500_step1);
                m_txtMsg02.setText(getResources().getString(R.string.txt_cloud_test_scan_step1_msg02_ix500));
			} else if(iType == 5) {
                m_txtMsg01.setText(getResources().getString(R.string.txt_ix1300_test_scan_step1_msg01));
                m_imgScanner.setImageResource(R.drawable.img_ix1300_step1);
                m_txtMsg02.setText(getResources().getString(R.string.txt_ix1300_test_scan_step1_msg02));
                // Type 5 uses its own scale, 30 at step 0, 60 at step 1 and 90 at step 3,
                // overriding the value set above whatever bFinish is.
                m_pbBottomBar.setProgress(30);
                // Type 5 has no skip link on its first screen, so it must go through every step.
                m_txtSkip.setVisibility(View.INVISIBLE);
            } else {
                m_txtMsg01.setText(getResources().getString(R.string.txt_cloud_test_scan_step1_msg01_ix100));
                m_imgScanner.setImageResource(R.drawable.img_ix100_step1);
                m_txtMsg02.setText(getResources().getString(R.string.txt_cloud_test_scan_step1_msg02_ix100));
			}
		}
		else if(m_nCurrentPos == 1) {
            mOperationHistory.add("91");
            toolbar.setNavigationIcon(R.drawable.ic_menu_back);
			m_button.setText(getResources().getString(R.string.btn_next));
			if(!bFinish) {
                m_pbBottomBar.setProgress(70);
            } else {
                m_pbBottomBar.setProgress(80);
            }

			m_txtLink.setVisibility(View.INVISIBLE);
			m_txtSkip.setVisibility(View.INVISIBLE);
			
			if(iType == 1) {
                m_txtMsg01.setText(getResources().getString(R.string.txt_cloud_test_scan_step2_msg01_ix500));
                m_imgScanner.setImageResource(R.drawable.img_ix500_step2);
                m_txtMsg02.setText(getResources().getString(R.string.txt_cloud_test_scan_step2_msg02_ix500));
            } else if(iType == 5) {
                m_txtMsg01.setText(getResources().getString(R.string.txt_ix1300_test_scan_step2_msg01));
                m_imgScanner.setImageResource(R.drawable.img_ix1300_step2);
                m_txtMsg02.setText(getResources().getString(R.string.txt_ix1300_test_scan_step2_msg02));
                m_pbBottomBar.setProgress(60);
            } else {
                m_txtMsg01.setText(getResources().getString(R.string.txt_cloud_test_scan_step2_msg01_ix100));
                m_imgScanner.setImageResource(R.drawable.img_ix100_step2);
                m_txtMsg02.setText(getResources().getString(R.string.txt_cloud_test_scan_step2_msg02_ix100));
            }
		}
		else if(m_nCurrentPos == 2) {
            mOperationHistory.add("92");
            toolbar.setNavigationIcon(R.drawable.ic_menu_back);
			m_button.setText(getResources().getString(R.string.btn_next));
			if(!bFinish) {
                m_pbBottomBar.setProgress(80);
            } else {
                m_pbBottomBar.setProgress(90);
            }

			// This first message is shared by every type at step 2; only the image and second
			// message depend on type 1.
			m_txtMsg01.setText(getResources().getString(R.string.txt_cloud_test_scan_step3_msg01));
			m_txtLink.setVisibility(View.INVISIBLE);
			m_txtSkip.setVisibility(View.INVISIBLE);
			
			if(iType == 1) {
                m_imgScanner.setImageResource(R.drawable.img_ix500_step3);
                m_txtMsg02.setText(getResources().getString(R.string.txt_cloud_test_scan_step3_msg02_ix500));
            }
			else {
                m_imgScanner.setImageResource(R.drawable.img_ix100_step3);
                m_txtMsg02.setText(getResources().getString(R.string.txt_cloud_test_scan_step3_msg02_ix100));
            }
		}
		else if(m_nCurrentPos == 3) {
            mOperationHistory.add("93");
            toolbar.setNavigationIcon(R.drawable.ic_menu_back);
            // At step 3 the button reads finish. The next click ends the activity when bFinish is
            // true, or moves to step 4.
            m_button.setText(getResources().getString(R.string.btn_finish));
			if(!bFinish) {
                m_pbBottomBar.setProgress(90);
            } else {
                m_pbBottomBar.setProgress(100);
            }

			m_txtLink.setVisibility(View.INVISIBLE);
            m_txtSkip.setVisibility(View.INVISIBLE);

		    if(iType == 1) {
                m_txtMsg01.setText(getResources().getString(R.string.txt_cloud_test_scan_step4_msg01));
                m_imgScanner.setImageResource(R.drawable.img_ix500_step4);
                m_txtMsg02.setText(getResources().getString(R.string.txt_cloud_test_scan_step4_msg02_ix500));
            }
			else if(iType == 3 || iType == 4 || iType == 6) {
                // The back arrow is removed because step 3 is the only screen these types have.
                toolbar.setNavigationIcon(null);
                m_txtMsg01.setText(getResources().getString(R.string.txt_test_scan_norn_msg01));
                m_imgScanner.setImageResource(R.drawable.img_norn_testscan);
                m_txtMsg02.setText(getResources().getString(R.string.txt_test_scan_norn_msg02));
            }
			else if(iType == 5) {
                m_txtMsg01.setText(getResources().getString(R.string.txt_ix1300_test_scan_step4_msg01));
                m_imgScanner.setImageResource(R.drawable.img_ix1300_step4);
                m_txtMsg02.setText(getResources().getString(R.string.txt_ix1300_test_scan_step4_msg02));
                m_pbBottomBar.setProgress(90);
            } else {
                m_txtMsg01.setText(getResources().getString(R.string.txt_cloud_test_scan_step4_msg01));
                m_imgScanner.setImageResource(R.drawable.img_ix100_step4);
                m_txtMsg02.setText(getResources().getString(R.string.txt_cloud_test_scan_step4_msg02_ix100));
            }
		}
		else if(m_nCurrentPos == 4) {
            mOperationHistory.add("94");
            toolbar.setNavigationIcon(null);
            m_button.setText(getResources().getString(R.string.txt_cloud_test_scan_finish_btn));
            // Step 4 shows 100 for every type and either bFinish value.
            m_pbBottomBar.setProgress(100);
			m_txtMsg01.setVisibility(View.GONE);
			m_imgScanner.setImageResource(R.drawable.icn_state_success_heart);
			m_txtMsg02.setText(getResources().getString(R.string.txt_cloud_test_scan_finish_msg01));
			((ImageView)findViewById(R.id.img_line_top)).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.img_line_bottom)).setVisibility(View.GONE);
			
			// Clearing ALIGN_PARENT_RIGHT by passing 0 and adding CENTER_HORIZONTAL moves the link
			// container to the middle. No later call undoes this, which holds because Back at step
			// 4 leaves the step unchanged.
			RelativeLayout.LayoutParams linkParam = (RelativeLayout.LayoutParams)m_layTxtLink.getLayoutParams();
			linkParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			linkParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			m_layTxtLink.setLayoutParams(linkParam);
			m_txtLink.setText(R.string.txt_cloud_test_scan_link_guide);
			m_txtSkip.setVisibility(View.GONE);
		}
	}
	//---------------------------------------------------------------------
	// メンバ変数
	//---------------------------------------------------------------------

	/**
	 * Toolbar
	 */
	private Toolbar toolbar;

	/**
	 * The main button, whose text and press drawable change with the step.
	 */
	private Button m_button;
	/**
	 * Topの情報ボタン
	 */
	private ImageButton imgBtnInfo;
	private TextView m_txtLink;
	/**
	 * Container of the link text; only its layout rules are changed, at step 4.
	 */
	private View m_layTxtLink;
	/**
	 * Skip link that leaves through startScanTraceActivity; only step 0 keeps it visible.
	 */
	private TextView m_txtSkip;
	/**
	 * First message, above the scanner image; step 4 sets it GONE.
	 */
	private TextView m_txtMsg01;
	private ImageView m_imgScanner;
	private TextView m_txtMsg02;

	/**
	 * Test Scan の現在の位置
	 */
	protected int m_nCurrentPos = 0;
	/**
	 * Test Scan の進み状況バー
	 */
	private ProgressBar m_pbBottomBar = null;
	/**
	 * Read from the bool_finish extra. When true, step 3 ends the activity, progress runs 10
	 * higher, and skip or step 4 finish without starting the start up screen.
	 */
	private boolean bFinish = false;
	private OperationHistory mOperationHistory;
}
