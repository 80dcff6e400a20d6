package com.belnonex.pfu.scloud.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AlertDialogFragment;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.ScannerDeviceInfo;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.MyProgressDialog;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;

import java.util.ArrayList;
import java.util.List;

/** Activity that lists the registered scanners. */
public class ScannerListActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener {
	
	/** Message id: reload the scanner list. */
	private static final int MSG_MAKE_SCANNER_TRACE_COMPLETE = 1;
	/** Screen mode (0: add access point, 1: add scanner, 2: LCD operation). */
	private static int mMode = 0;
	/** my global context. */
	private static Context m_context;
	/** instance variable of the Progress dialog. */
	private static MyProgressDialog m_myProgressDialog = null;
	/** Scanner DeviceInfo. */
	private static ArrayList<ScannerDeviceInfo> m_deviceList = null;
	/** dialog. */
	private static AlertDialog mAlertDlg;
	/** toolbar. */
	private static Toolbar toolbar;
	/** info button on the top right. */
	private static ImageButton imgBtnInfo;
	/** Handler. */
	private static Handler mMSGhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Relies on m_context being the running ScannerListActivity. State loss is allowed
			// because this reload can arrive after the Activity has saved its state.
			super.handleMessage(msg);
			// reload the scanner list
			if (msg.what == MSG_MAKE_SCANNER_TRACE_COMPLETE) {
				((ScannerListActivity) m_context).getFragmentManager().beginTransaction()
						.replace(R.id.content_toolbar_layout, new ScannerListSettingFragment())
						.commitAllowingStateLoss();

				MyLog.addLog(Tag, "mMSGhandler begin" , false);
			}
		}
	};

	/**
	 *
	 * Generate Intent for this Activity.
	 * @param context Context
	 * @param mode Activity mode, 0:using for AddAccessApoint, 1:using for AddScanner
	 * @return Intent
	 */
	public static Intent createIntent(Context context, int mode) {
		// The mode is kept in a static field rather than in the Intent, so it must be set here
		// before the Activity starts, and it is shared by every instance and both fragments.
		Intent intent = new Intent(context, ScannerListActivity.class);
		mMode = mode;

		return intent;
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		MyLog.addLog(Tag, "onCreate() begin" , false);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.toolbar_layout);

		toolbar = findViewById(R.id.toolbar);

		// initialization
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
		// This flag is cleared on every creation of the screen.
		pref.edit().putBoolean("scan_trace_no_scanner", false).apply();

		if (toolbar == null) {
			return;
		}

		setSupportActionBar(toolbar);
		// Set the title according to the mode
		if (mMode == 1) {
			getSupportActionBar().setTitle(R.string.pref_title_scanner_list);
		} else if (mMode == 0) {
			getSupportActionBar().setTitle(R.string.pref_title_add_access_point);
		}
		toolbar.setNavigationIcon(R.drawable.ic_menu_back);
		CommonUtils.marqueeTitle(toolbar);

		imgBtnInfo = findViewById(R.id.img_btn_info);
		imgBtnInfo.setVisibility(View.VISIBLE);
		imgBtnInfo.setOnClickListener(this);
		imgBtnInfo.setOnTouchListener(this);

		m_context = this;

		//Screen orientation
		Configuration configuration = getResources().getConfiguration();
		// The info button and both fragment headers follow mMode, which is 0, 1 or 2. Only
		// extra-large screens may rotate; all others are locked to portrait.
		int screenLayout = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (screenLayout != Configuration.SCREENLAYOUT_SIZE_XLARGE) {

			//Set Orientation to  PORTRAIT
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			//Set Orientation to  UNSPECIFIED
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

		MyLog.addLog(Tag, "onCreate() end" , false);
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_btn_info) {
			String onlineLink = "screen_scansnap_mobile";

			if (mMode == 1) {
				onlineLink = "screen_scansnap_mobile";
			} else {
				// Both mode 0 and mode 2 open the access point help topic.
				onlineLink = "screen_access_point";
			}

			CommonUtils.callOnlineHelp(onlineLink, getFragmentManager());
		}
	}

	/** Touch event. */
	@Override
	public boolean onTouch (View v, MotionEvent event) {

		// multi touches check
		if(event.getPointerCount() != 1) {
			// Any gesture with more than one pointer is consumed, so neither the pressed highlight
			// nor the click runs.
			return true;
		}
		if (R.id.img_btn_info == v.getId()) {
			int action = event.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					imgBtnInfo.setBackgroundResource(R.color.image_button_info_down);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					imgBtnInfo.setBackgroundResource(com.belnonex.pfu.camerascanner.R.color.transparent);
					break;
				default:
					break;
			}
			// Returning false lets the click listener still receive the tap after the background
			// change.
			return false;
		}
		return false;
	}

	/** Is called when the activity becomes visible to the user. */
	@Override
	protected void onStart() {
		super.onStart();
		// When the back stack is not empty, the LCD guide is on top and must not be replaced by a
		// fresh list.
		if (getFragmentManager().getBackStackEntryCount() == 0) {
			Fragment settingFragment = new ScannerListSettingFragment();
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.content_toolbar_layout, settingFragment).commit();
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		if (m_context == this) {
			mMSGhandler.removeMessages(MSG_MAKE_SCANNER_TRACE_COMPLETE);
			if (m_myProgressDialog != null) {
				m_myProgressDialog.dismiss();
				m_myProgressDialog = null;
			}
			m_context = null;
			toolbar = null;
			imgBtnInfo = null;
		}
		super.onDestroy();
	}

	/** {@inheritDoc} */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handling on back button
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onBackPressed() {
		// An empty back stack means the scanner list itself is showing. Otherwise the LCD guide is
		// on top, and popping it returns to the access point list, so the mode goes from 2 back to
		// 0.
		if (getFragmentManager().getBackStackEntryCount() == 0) {
			finish(); // end of Activity
		} else {
			// back to the access point mode
			mMode = 0;
			// back to the previous fragment
			getFragmentManager().popBackStack();
		}
	}

	/** Number of menu groups. */
	private static final int MENU_GROUP_MAX = 1;

	public static class LcdSettingFragment extends Fragment {
		public LcdSettingFragment() {}
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The fragment is retained across configuration changes. Its "key" argument must be
			// present, because it is dereferenced without a null check.
			setRetainInstance(true);
			setHasOptionsMenu(true);
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.wizard_setting_norn_lcd_operation, container, false);
			
			// Get the argument that selects the guide content.
			String value = getArguments().getString("key");
			
			// Set the content of the guide screen
			if (value.equals("lcd_setting")) {
				// Go to the operation process on the LCD panel.
				mMode = 2;
				// Get the layout of the content and title for LCD operation
				ScrollView scrollView = (ScrollView) view.findViewById(R.id.id_scroll_norn_lcd_ope);
				// Mode 2 hides the info button. The finish button closes the whole Activity
				// instead of returning to the list.
				LinearLayout linearLayout = (LinearLayout) scrollView.findViewById(R.id.id_llayout_norn_lcd_ope);
				TextView textTitle = (TextView) linearLayout.findViewById(R.id.id_txt_norn_lcd_ope_title);
				textTitle.setText(getResources().getString(R.string.txt_select_scanner_add_accesspoint_title));
				TextView textContent = (TextView) linearLayout.findViewById(R.id.id_txt_norn_lcd_ope_next);
				textContent.setText(getResources().getString(R.string.txt_norn_lcd_ope_finish));

				// Hide button for toolbar button
				imgBtnInfo.setVisibility(View.INVISIBLE);

				Button btnFinish = (Button)view.findViewById(R.id.id_btn_wizard_confirm);
				btnFinish.setText(getResources().getString(R.string.btn_setting_finish));
				// finish wizard 
				btnFinish.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// finish the Activity
						getActivity().finish();
					}
				});
			}
			return view;
		}
	}
	/**
	 *
	 * This Fragment shows a list of menus on the Settings Screen.
	 */
	public static class ScannerListSettingFragment extends Fragment {

		/** Tag name for debug. */
		private String Tag = "ScannerListSettingFragment";
		/**
		 * This view is the root of fragment.
		 */
		private View rootView = null;
		/**  ListView. */
		private ListView[] m_listService;
		/** Display the background when selected. */
		private LinearLayout[] m_layoutService;
		/** Display item of ListView. */
		private TextView[] m_textService;

		/** Click listener for 'Add Scanner' menu. */
		private OnClick onclick = new OnClick();
		/** Scanner number. */
		private int m_nScannerCount = 0;

		/** {@inheritDoc} */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// All three arrays hold one slot per menu group, and only index 0 is ever filled.
			m_listService = new ListView[MENU_GROUP_MAX];
			m_layoutService = new LinearLayout[MENU_GROUP_MAX];
			m_textService = new TextView[MENU_GROUP_MAX];
		}

		/** {@inheritDoc} */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The inflated root is reused on later calls. It is detached from its previous parent
			// below, because a view can be attached to only one parent.
			if (rootView == null) {
				// Set the content view to that of xml 
				rootView = inflater.inflate(R.layout.activity_setting, container, false);
			}
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}

			TextView txt = (TextView) rootView.findViewById(R.id.txtHeader);
			
			// mMode 0:using for AddAccessApoint, 1:using for AddScanner
			if (mMode == 1) {
				txt.setText(getResources().getString(R.string.txt_setting_add_scanner_title));
			} else if (mMode == 0) {
				txt.setText(getResources().getString(R.string.txt_setting_add_access_point_title));
			}
			txt.setVisibility(View.VISIBLE);
			
			// Display button for toolbar button
			imgBtnInfo.setVisibility(View.VISIBLE);

			m_listService[0] = (ListView) rootView.findViewById(R.id.listService1);
			m_layoutService[0] = (LinearLayout) rootView.findViewById(R.id.layoutService1);
			m_textService[0] = (TextView) rootView.findViewById(R.id.txtService1);

			// when the dialog is not showing
			if (mAlertDlg == null) {
				// The device list is fetched only when no alert dialog is open. OnClick therefore
				// clears mAlertDlg before it asks for a reload.
				initList();
			}

			return rootView;
		}

		/** initalization. */
		private void initList() {
			// Display the Progress Dialog.
			// when it's being displayed
			if (m_myProgressDialog != null) {
				// terminate
				m_myProgressDialog.dismiss();
				m_myProgressDialog = null;
			}
			// Display a progress dialog
			m_myProgressDialog = MyProgressDialog.show(m_context, getResources()
					.getString(R.string.progress_msg));

			SCloudSdkManager.getDeviceList(new SCloudSdkManager.GetDeviceListCallbacks() {
				@Override
				protected void onSuccess(ArrayList<ScannerDeviceInfo> deviceList) {
					// A null list counts as zero scanners. This count is also the menu id of the
					// [ADD NEW SCANNER] row.
					m_nScannerCount = (deviceList == null) ? 0 : deviceList.size();

					if (m_context != null) {
						addScanner(deviceList);
					}
					// hide progress dialog when it's being displayed.
					if (m_myProgressDialog != null) {
						// terminate
						m_myProgressDialog.dismiss();
						m_myProgressDialog = null;
					}					
				}

				@Override
				protected void onFailure(SCloudError error, ArrayList<String> recoveryName) {
					// hide progress dialog when it's being displayed.
					if (m_myProgressDialog != null) {
						// terminate
						m_myProgressDialog.dismiss();
						m_myProgressDialog = null;
					}	

					// showing dialog
					AlertDialogFragment dialog = AlertDialogFragment.getInstance(error, recoveryName);
					dialog.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
					
						@Override
						public void onClick() {
							if (getActivity() != null) {
								// return to the previous screen
								getActivity().onBackPressed();

							}
						}
					});

					// Dismissing the error dialog goes back from this screen, but only while the
					// fragment is still attached.
					if (isAdded()) {
						dialog.show(getFragmentManager(), Tag);
					}
				}            	
			});
		}
		
		/** Add the Scanner list.  Before this method is called, the scanner list had been retrieved. */
		private void addScanner(ArrayList<ScannerDeviceInfo> deviceList) {
			List<CustomData_Menu> list = new ArrayList<CustomData_Menu>();

			// After the loop, i equals deviceList.size(), or stays 0 for a null list. The trailing
			// [ADD NEW SCANNER] row gets this id. Example: 3 scanners get ids 0, 1 and 2, the add
			// row gets id 3, and m_nScannerCount is 3.
			int i = 0;
			if (deviceList != null) {
				// the device information
				m_deviceList = (ArrayList<ScannerDeviceInfo>) deviceList.clone();
				// The static m_deviceList is a shallow copy of the list. Each row's menu id equals
				// its index in that copy, and the click handlers use the id to look the device up
				// again.
				for (i = 0; i < deviceList.size(); i++) {
					CustomData_Menu data = new CustomData_Menu();
					data.setMenuItem(m_deviceList.get(i).getScannerName(), i);
					// set icon and scanner type
					if (m_deviceList.get(i).getScannerType().toLowerCase().contains("ix100")) {
						// Type matching is a case-insensitive substring test. A type that matches
						// none of these branches keeps icon 0 and an empty scanner type, so
						// tapping it in mode 0 goes to the password screen.
						data.setIcon(R.drawable.img_ix100_normal);
						data.setScannerType(m_deviceList.get(i).getScannerType());
					} else if (m_deviceList.get(i).getScannerType().toLowerCase().contains("ix500")) {
						data.setIcon(R.drawable.img_ix500_normal);
						data.setScannerType(m_deviceList.get(i).getScannerType());
					} else if ((m_deviceList.get(i).getScannerType().toLowerCase().contains("ix1500"))
							|| (m_deviceList.get(i).getScannerType().toLowerCase().contains("ix1600"))) {
						data.setIcon(R.drawable.img_norn_normal);
						data.setScannerType(m_deviceList.get(i).getScannerType());
					} else if (m_deviceList.get(i).getScannerType().toLowerCase().contains("ix1300")) {
						data.setIcon(R.drawable.img_ix1300_normal);
						data.setScannerType(m_deviceList.get(i).getScannerType());
					}
					// set summary
					if (m_deviceList.get(i).getlatestFirmVersion().compareToIgnoreCase(m_deviceList.get(i).getFirmVersion()) <= 0) {
						// The firmware versions are compared as strings, character by character
						// and ignoring case, not as numbers. An update is flagged only when the
						// latest version sorts after the installed one.
						data.setMenuSummary("");
						// No need to update firmware.
						data.setNeedFirmUpdate(false);
					} else {
						if(isAdded()) {
							// Resources can be read only while the fragment is attached. When it
							// is detached, the summary stays null, and getView hides a null
							// summary just like an empty one.
							data.setMenuSummary(getResources().getString(R.string.txt_setting_add_scanner_no_lastest_firm));	
						}

						// Need to update firmware.
						data.setNeedFirmUpdate(true);
					}
					list.add(data);
				}
			}

			// Add [ADD NEW SCANNER] to Scanner List, only when the screen is for "Add Scanner".
			if (mMode == 1) {
				// The add row is appended only in mode 1 and only while the fragment is attached.
				if (isAdded()) {
					CustomData_Menu data = new CustomData_Menu();
					data.setMenuItem(getResources().getString(R.string.txt_setting_add_scanner_add_new), i);
					list.add(data);
				}

			}
			setAdapt(0, list);
		}
		
		private void setAdapt(int menuIndex, List<CustomData_Menu> list) {

			// A resource id of 0 is passed because getView inflates its own item layout.
			CustomAdapter_menu adapt = new CustomAdapter_menu(m_context, 0, list);
			m_listService[menuIndex].setAdapter(adapt);

			m_layoutService[menuIndex].setVisibility(View.VISIBLE);
		}		

		/** Custom Data class for Simple Menu. */
		private class CustomData_Menu {
			/** menu item. */
			private String strMenuItem;
			/** summary. */
			private String strMenuSummary = null;
			/** Menu Id. */
			private int nMenuId;
			/** Icon. */
			private int nIcon = 0;
			/** Scanner Type. */
			private String strScannerType = "";
			/** need to update firmware or not. */
			private boolean bNeedFirmUpdate = false;

			/**
			 *
			 * constructor.
			 */
			public CustomData_Menu() {

			}

			/**
			 *
			 * set Menu item.
			 *
			 * @param strMenuItem Menu item
			 * @param nMenuId Menu Id
			 */
			public void setMenuItem(String strMenuItem, int nMenuId) {
				this.strMenuItem = strMenuItem;
				this.nMenuId = nMenuId;
			}

			/**
			 *
			 * get Menu item.
			 *
			 * @return Menu item
			 */
			public String getMenuItem() {
				return strMenuItem;
			}

			/**
			 *
			 * set Menu summary.
			 *
			 * @param strMenuSummary Menu Summary
			 */
			public void setMenuSummary(String strMenuSummary) {
				this.strMenuSummary = strMenuSummary;
			}

			/**
			 *
			 * get Menu summary.
			 *
			 * @return Menu Summary
			 */
			public String getMenuSummary() {
				return strMenuSummary;
			}

			/**
			 *
			 * get Menu Id.
			 *
			 * @return Menu Id
			 */
			public int getMenuId() {
				return nMenuId;
			}

			/**
			 *
			 * get Scanner Type.
			 *
			 * @return Scanner Type
			 */
			public String getScannerType() {
				return strScannerType;
			}

			/**
			 *
			 * set Scanner Type.
			 *
			 * @param strScannerType Scanner Type
			 */
			public void setScannerType(String strScannerType) {
				this.strScannerType = strScannerType;
			}

			/**
			 *
			 * get Icon.
			 *
			 * @return Icon
			 */
			public int getIcon() {
				return nIcon;
			}

			/**
			 *
			 * set Icon.
			 *
			 * @param  nIcon Icon
			 */
			public void setIcon(int nIcon) {
				this.nIcon = nIcon;
			}

			/**
			 *
			 * get whether to need firmware update or not.
			 *
			 * @return true: need to update firmware
			 */
			public boolean getNeedFirmUpdate() {
				return bNeedFirmUpdate;
			}

			/**
			 *
			 * set whether to need firmware update or not.
			 *
			 * @param bNeedFirmUpdate true: needs to update firmware.
			 */
			public void setNeedFirmUpdate(boolean bNeedFirmUpdate) {
				this.bNeedFirmUpdate = bNeedFirmUpdate;
			}
		}

		/** callback when the button is pressed : Add button. */
		class OnClick implements DialogInterface.OnClickListener {
			/** position of the Menu Group. */
			int position;
			/**
			 *
			 * set position.
			 *
			 * @param position in the list
			 */
			public void setPosition(int position) {
				this.position = position;
			}
			
			/**
			 *
			 * get position in the list.
			 *
			 * @return position
			 */
			public int getPosition() {
				return position;
			}

			/** When selecting button on the dialog (Add button). */
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// when the progress dialog is being displayed.
				if (m_myProgressDialog != null) {
					// terminate
					m_myProgressDialog.dismiss();
					m_myProgressDialog = null;
				}

				// Display a progress dialog
				m_myProgressDialog = MyProgressDialog.show(m_context, getResources()
						.getString(R.string.progress_msg));

				// close the dialog
				if (mAlertDlg != null) {
					// The progress dialog is a single static slot. Any old instance is dismissed
					// before a new one is shown, so none is left orphaned.
					mAlertDlg.cancel();
					mAlertDlg = null;
				}

				// fill the content of the message
				Message message = Message.obtain();
				// Clearing mAlertDlg above must come first, because the reloaded fragment fetches
				// the list only when mAlertDlg is null. The reload itself runs later through the
				// handler.
				message.what = MSG_MAKE_SCANNER_TRACE_COMPLETE;
				mMSGhandler.sendMessage(message);

			}
		}

		/**
		 *
		 * A custom adapter class for describing the scanner list menu.
		 */
		private class CustomAdapter_menu extends ArrayAdapter<CustomData_Menu> {
			/** LayoutInflater. */
			private LayoutInflater layoutInflater;

			/**
			 *
			 * Custom adapter class for describing Select Scanner Menu..
			 * 
			 * @param context Context
			 * @param textViewResourceId Resource id used to the View
			 * @param objects View data to be displayed
			 */
			public CustomAdapter_menu(Context context, int textViewResourceId, List<CustomData_Menu> objects) {
				super(context, textViewResourceId, objects);
				layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			/**
			 *
			 * Returns a view of the specified position in the list.
			 * @param position Position of the view 
			 * @param convertView convertView View to reuse
			 * @param parent View element
			 * @return View
			 */
			@SuppressLint("InflateParams")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Generated a view for rendering a data.
				final CustomData_Menu item = (CustomData_Menu) getItem(position);
				View view;
				// A menu id equal to m_nScannerCount marks the [ADD NEW SCANNER] row. Every other
				// id is an index into m_deviceList.
				final int menuId = item.getMenuId();

				// A new view is inflated only when no view is given to reuse; the row is bound on every call.
				if (convertView == null) {
					view = layoutInflater.inflate(R.layout.setting_scanner_list_item, null);
					view.setTag(((TextView) view.findViewById(R.id.txt_menu_item_name)).getTextColors());
				} else {
					view = convertView;
				}

					TextView txtStrSumm = (TextView) view.findViewById(R.id.txt_menu_item_summary);
					TextView txtStrItem = (TextView) view.findViewById(R.id.txt_menu_item_name);
					ImageView icon = (ImageView) view.findViewById(R.id.icon_item);
					icon.setImageResource(item.getIcon());
					icon.setVisibility(View.VISIBLE);
					txtStrItem.setTextColor((ColorStateList) view.getTag());

					// AddScanner: Assign the summary
					if (mMode == 1) {
						String strItem = item.getMenuSummary();
						// Both null and empty summaries hide the summary line.
						if (TextUtils.isEmpty(strItem)) {
							txtStrSumm.setVisibility(View.GONE);
						} else {
							txtStrSumm.setText(strItem);
							txtStrSumm.setVisibility(View.VISIBLE);
						}

					}
					else
						// AddAccessPoint
					{
						txtStrSumm.setText("");
						txtStrSumm.setVisibility(View.GONE);
					}

					// when it's displayed as [ADD NEW SCANNER] item
					if (m_nScannerCount == menuId) {
						// The add row shows no icon or summary and is drawn in blue.
						txtStrItem.setTextColor(getResources().getColor(R.color.blue_700));
						icon.setVisibility(View.INVISIBLE);
						txtStrSumm.setVisibility(View.GONE);
					}
					txtStrItem.setText(item.getMenuItem());

					// add event listener
					RelativeLayout linearList = (RelativeLayout) view.findViewById(R.id.linear_list);
					
					linearList.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// when pressing[ADD NEW SCANNER] item
							if (item.getMenuId() == m_nScannerCount) {
								// Move to Sign in from Add Scanner
								Intent intent = AuthenticateCloudUserActivity.createIntent(m_context,
										AuthenticateCloudUserActivity.SETTING_ACTIVITY_ADD_SCANNER);
								// The flag for an unfinished add-scanner wizard is passed on only
								// when this Activity was started with it.
								if (getActivity().getIntent().getBooleanExtra("wizard_add_scanner_not_complete",
										false)) {
									intent.putExtra("wizard_add_scanner_not_complete", true);
								}
								startActivity(intent);
							}
							else if (mMode == 1){
								// The Scanner Setting Screen
								startActivity(ScannerSettingActivity.createIntent(getActivity(), m_deviceList.get(item.getMenuId()), item.getNeedFirmUpdate()));
							}  else {
								// In access point mode, models whose type contains ix1500 or
								// ix1600 are configured on their LCD panel. All others go through
								// sign-in with the selected device.
								if (item.getScannerType().toLowerCase().contains("ix1500") ||
										item.getScannerType().toLowerCase().contains("ix1600")) {
									// Open the LCD panel operation guide
									FragmentTransaction transaction = getFragmentManager().beginTransaction();
									
									Fragment fragment = new LcdSettingFragment();
									Bundle bundle = new Bundle();
									bundle.putString("key", "lcd_setting");
									fragment.setArguments(bundle);
									transaction.replace(R.id.content_toolbar_layout, fragment);
									// Putting the guide on the back stack lets back return to this
									// list, and onBackPressed then resets the mode to 0.
									transaction.addToBackStack(fragment.getTag());
									transaction.commit();
								} else {
									// Enter the password
									startActivity(AuthenticateCloudUserActivity.createIntent(m_context,
											AuthenticateCloudUserActivity.SETTING_ACTIVITY_ADD_AP,
											m_deviceList.get(item.getMenuId())));
								}

							}
							
						}
					});

				return view;
			}
		}
	}

	/** The Log tag as the name of this class. */
	private static String Tag = "ScannerListActivity";
}
