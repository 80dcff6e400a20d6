/*
 * Hosts the navigation drawer around the scan list. onCreate wires the toolbar, a drawer toggle
 * and the NavigationView, and registers a local receiver for count broadcasts from
 * DrawerPutCountTask. It also opens the drawer on every launch until the user has closed it once,
 * which is remembered in shared preferences. Menu choices switch the ScanTraceFragment tagged
 * "trace" between showing all scans and showing errors only, or open settings, help or a
 * region-specific service status page. putCount draws the error badge, and onDestroy unregisters
 * the receiver.
 */
package com.belnonex.pfu.scloud.drawer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.ScanTraceFragment;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.setting.SettingActivity;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.MyAlertDialogFragment;
import com.belnonex.pfu.scloud.util.MyLog;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;

import java.util.Locale;

public class NavigationDrawerActivity extends AppCompatActivity
								implements NavigationView.OnNavigationItemSelectedListener {
	private static final String TAG = "NavigationDrawerActivity";

	/**
	 * The flag is stored as the string "true" or "false" and read back with Boolean.valueOf, so a
	 * missing or other value counts as not learned.
	 */
	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
	private static final String PREFERENCES_FILE = "drawer_settings";

	private Toolbar				mToolbar;
	private FrameLayout 		mFrameLayout;
	private ActionBarDrawerToggle 	toggle;
	private NavigationView 		navigationView;
	private BroadcastReceiver 	mDrawerPutCountReceiver;
	private ActionMode			mActionMode;
	private boolean 			mUserLearnedDrawer;
	public TextView				txtScanErrCount = null;
	public static int[] 		mCounts = {0, 0};
	/**
	 * Badge text used once the error count goes above 99.
	 */
	private String STR_MAX_OVER_DISP = "99+";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyLog.d(TAG, "onCreate");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_drawer);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
		setSupportActionBar(mToolbar);

		// A missing key defaults to "false", which makes the end of onCreate open the drawer on
		// first launch.
		mUserLearnedDrawer = Boolean.valueOf(readSharedSetting(this, PREF_USER_LEARNED_DRAWER, "false"));

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer);
		toggle = new ActionBarDrawerToggle(this, drawer, mToolbar, R.string.drawer_open, R.string.drawer_close) {

			@Override public void onDrawerClosed(View drawerView) {
				MyLog.d(TAG, "onDrawerClosed");

				super.onDrawerClosed(drawerView);
				// The flag is written only on the first close; later closes skip the write.
				if (!mUserLearnedDrawer) {
					// A user is learning the drawer -> Mark it as learned
					mUserLearnedDrawer = true;
					saveSharedSetting(MyApplication.getAppContext(), PREF_USER_LEARNED_DRAWER, "true");
				}
				// This requires a ScanTraceFragment tagged "trace" in the framework
				// FragmentManager. controlFab runs after every close.
				ScanTraceFragment scanTraceFragment = (ScanTraceFragment)getFragmentManager().findFragmentByTag("trace");
				scanTraceFragment.controlFab();
			}

			@Override public void onDrawerSlide(View drawerView, float slideOffset) {
				MyLog.d(TAG, "onDrawerSlide");

				super.onDrawerSlide(drawerView, slideOffset);
				// Any open action mode is finished as soon as the drawer starts to slide. The
				// reference is then cleared so later slide events do not finish it again.
				if (mActionMode != null) {
					mActionMode.finish();
					mActionMode = null;
				}
			}
		};
		drawer.addDrawerListener(toggle);
		// Aligns the toolbar's drawer indicator with the drawer's current open or closed state.
		toggle.syncState();

		navigationView = (NavigationView) findViewById(R.id.navigation_view);
		navigationView.setNavigationItemSelectedListener(this);

		// 下線とitemの間を狭くする
		NavigationMenuView navMenuView = (NavigationMenuView) navigationView.getChildAt(0);
		// Child 0 of the NavigationView is cast to its NavigationMenuView. The negative top
		// padding pulls the items up by 10 pixels.
		navMenuView.setPadding(0, -10, 0, 0);

		// The error badge is the action view of the error-list menu item, and putCount writes into
		// it.
		txtScanErrCount = (TextView) navigationView.getMenu().findItem(R.id.nav_scanerrlist).getActionView();
		mDrawerPutCountReceiver = new DrawerPutCountReceiver();
		IntentFilter intentFilter = new IntentFilter(DrawerPutCountReceiver.ACTION_DRAWER_PUT_COUNT);
		// Registered on the application-context LocalBroadcastManager, and onDestroy unregisters
		// this same receiver instance.
		LocalBroadcastManager.getInstance(MyApplication.getAppContext())
				.registerReceiver(mDrawerPutCountReceiver, intentFilter);

		// The toggle is already attached at this point, so closing this first drawer reaches
		// onDrawerClosed and marks the drawer as learned.
		if (!mUserLearnedDrawer) {
			drawer.openDrawer(navigationView);
		}
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();

		MyLog.d(TAG, "onNavigationItemSelected");

		if (id == R.id.nav_scanlist) {
			mToolbar.setTitle(getResources().getString(R.string.title_activity_scanlist));

			// 「すべて表示」の処理を行う(まずフィルター設定false)
			ScanTraceFragment scanTraceFragment
					= (ScanTraceFragment) getFragmentManager().findFragmentByTag("trace");
			scanTraceFragment.errorOnlyFilterChange(false);

			// Marks "all scans" as checked and restores the badge's normal text color.
			initTransferSelectedPosition();
		} else if (id == R.id.nav_scanerrlist) {
			mToolbar.setTitle(getResources().getString(R.string.title_activity_scanlist_error));

			// 「エラーのみ表示」の処理を行う(フィルター設定true)
			ScanTraceFragment scanTraceFragment
					= (ScanTraceFragment) getFragmentManager().findFragmentByTag("trace");
			scanTraceFragment.errorOnlyFilterChange(true);
			// Checked states are set by hand because this method returns false, and NavigationView
			// then does not mark the selected item itself.
			navigationView.getMenu().findItem(R.id.nav_scanerrlist).setChecked(true);
			navigationView.getMenu().findItem(R.id.nav_scanlist).setChecked(false);

			// Blue badge text marks the error-only view; initTransferSelectedPosition switches it
			// back.
			txtScanErrCount.setTextColor(
					MyApplication.getAppContext().getResources().getColor(R.color.bg_blue));
		} else if (id == R.id.nav_setting) {
			startActivity(SettingActivity.createIntent(getApplicationContext()));
		} else if (id == R.id.nav_help) {
			CommonUtils.callOnlineHelp(getFragmentManager());
		} else if (id == R.id.nav_status) {
			// The saved locale is tried first, with the device default as the fallback.
			String locale = EntityManager.loadLocale();
			if (locale == null) {
				locale = Locale.getDefault().toString();
			}
			if (locale != null) {
				String region = CommonUtils.getRegion(locale);
				String url = "";
				// Only the regions "JP" and "EU" get their own status URL; any other region, for
				// example "AU", falls through to the US page.
				if (region.equals("JP")) {
					url = MyApplication.getAppContext().getResources().getString(R.string.pref_service_status_jp);
				} else if (region.equals("EU")) {
					url = MyApplication.getAppContext().getResources().getString(R.string.pref_service_status_eu);
				} else {
					url = MyApplication.getAppContext().getResources().getString(R.string.pref_service_status_us);
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// NEW_TASK is needed because the activity is started from the application context
				// rather than from this activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The page is opened only when CommonUtils.checkImplicitIntent accepts the intent;
				// otherwise the user is told it could not be opened.
				if (CommonUtils.checkImplicitIntent(intent)) {
					MyApplication.getAppContext().startActivity(intent);
				}  else {
					// On API levels above R a dialog with an OK button is shown; on R and below a
					// long toast is used instead.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
						// アラートダイアログ表示
						MyAlertDialogFragment fragment
								= MyAlertDialogFragment.getInstance(null,
								MyApplication.getAppContext().getResources().getString(R.string.share_open_failed),
								1,
								MyApplication.getAppContext().getResources().getString(R.string.btn_okey),
								null);
						fragment.OnDialogButtonOKClick(new MyAlertDialogFragment.OnDialogOKClickListener() {
							@Override
							public void onOkClicked() {
								// do nothing.
							}
						});
						fragment.show(getFragmentManager(), "alert_dialog");
					} else {
						Toast.makeText(
								MyApplication.getAppContext(),
								MyApplication.getAppContext().getResources().getString(R.string.share_open_failed),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer);
		drawer.closeDrawer(GravityCompat.START);
		// Returning false stops NavigationView from checking the tapped item, since highlighting
		// is handled above.
		return false;
	}

	@Override
	public void onBackPressed() {
		MyLog.d(TAG, "onBackPressed");

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer);
		// Back first closes an open drawer, and the default back behavior runs only when the
		// drawer is already closed.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	public Toolbar getToolbar() {
		return mToolbar;
	}

	/**
	 * Stores the action mode that onDrawerSlide finishes when the drawer starts moving.
	 */
	public void setActionMode(ActionMode actionMode) {
		mActionMode = actionMode;
	}

	// 取得する件数 [0] は全件 [1] はエラー件数
	public void putCount(int[] count) {
		// Only count[1] is used. A value of 0 or less hides the badge, 1 to 99 shows the number,
		// and anything larger shows "99+". For example {150, 3} shows "3" and {150, 120} shows
		// "99+".
		if (count[1] > 0) {
			if (count[1] > 99) {
				txtScanErrCount.setText(STR_MAX_OVER_DISP);
			} else {
				txtScanErrCount.setText(String.valueOf(count[1]));
			}
			txtScanErrCount.setVisibility(View.VISIBLE);
		} else {
			txtScanErrCount.setText("");
			// INVISIBLE keeps the badge's space in the layout, whereas GONE would release it.
			txtScanErrCount.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate; without it the global LocalBroadcastManager would
		// keep referring to this destroyed activity.
		LocalBroadcastManager.getInstance(MyApplication.getAppContext())
				.unregisterReceiver(mDrawerPutCountReceiver);
		super.onDestroy();
	}

	private static void saveSharedSetting(Context ctx, String settingKey, String settingValue) {
		// Both this helper and readSharedSetting use the same private "drawer_settings" file.
		SharedPreferences sharedPref = ctx.getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(settingKey, settingValue);
		// apply writes in the background without blocking the caller.
		editor.apply();
	}

	private static String readSharedSetting(Context ctx, String settingKey, String defaultValue) {
		SharedPreferences sharedPref = ctx.getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
		return sharedPref.getString(settingKey, defaultValue);
	}

	// メニューの選択位置を「すべてのスキャン」にする
	public void initTransferSelectedPosition() {
		// Mirrors the error branch of onNavigationItemSelected, with "all scans" checked and the
		// error item unchecked.
		navigationView.getMenu().findItem(R.id.nav_scanlist).setChecked(true);
		navigationView.getMenu().findItem(R.id.nav_scanerrlist).setChecked(false);

		// 「すべてのスキャン」になったとき、エラーカウンターの文字色を元に戻す
		txtScanErrCount.setTextColor(
				MyApplication.getAppContext().getResources().getColor(R.color.black_to_white_daynight_textcolor));

	}


	/**
	 * An inner class, so it can call putCount and read toggle on the enclosing activity.
	 * DrawerPutCountTask builds its intent from these same action and extra constants.
	 */
	protected class DrawerPutCountReceiver extends BroadcastReceiver {
		protected static final String ACTION_DRAWER_PUT_COUNT
				= "action_drawer_put_count";
		protected static final String EXTRA_DATA_DRAWER_PUT_COUNT
				= "extra_data_drawer_put_count";

		@Override
		public void onReceive(Context context, Intent intent) {
			MyLog.d(TAG, "onReceive:" + intent.getAction());

			String action = intent.getAction();
			if (action.equals(ACTION_DRAWER_PUT_COUNT)) {
				// Counts are applied only once toggle is set, which onCreate does before it
				// registers this receiver.
				if (toggle != null) {
					// The array comes from DrawerPutCountTask in the form {total, errors}.
					int[] values = intent.getIntArrayExtra(EXTRA_DATA_DRAWER_PUT_COUNT);
					putCount(values);
				}
			}
		}
	}
}
