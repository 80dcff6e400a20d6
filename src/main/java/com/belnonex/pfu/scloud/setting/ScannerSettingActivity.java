/*
 * Shows the settings screen for one scanner: the activity hosts a fragment that fills up to three
 * list groups with menu rows for firmware, profile reset and scanner deletion. createIntent stores
 * the device and the update-needed flag in static fields, which the activity and fragment read
 * instead of intent extras; they are saved in, and restored from, instance state. When an update
 * is needed, the fragment shows a progress dialog and asks the SDK for firmware info. Its
 * callbacks add the update rows and attach the adapters. Row clicks start other activities, and
 * the activity's onActivityResult changes the static flags that the next fragment build reads.
 */
package com.belnonex.pfu.scloud.setting;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.FirmInfo;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.ScannerDeviceInfo;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.MyAlertDialogFragment;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.MyProgressDialog;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Setting画面のサービス項目
 */
@SuppressWarnings("deprecation")
public class ScannerSettingActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener {

	/**
	 * Reads the outer class's static fields for the device, the context and the flags, so it has
	 * no state of its own to pass in. Group 0 always holds firmware rows; the profile-reset group,
	 * when present, takes group 1 and pushes deletion to group 2.
	 */
	public static class ScannerSettingFragment extends Fragment {

		/**
		 * サービス項目のグループの最大数の定義。
		 */
		private final static int MENU_GROUP_MAX = 3;

		/**
		 * Log tag for every MyLog entry written by the fragment and its adapter.
		 */
		private String Tag = ScannerSettingFragment.class.getSimpleName();

		/**
		 * The three view arrays below are indexed by group number 0..MENU_GROUP_MAX-1. They are
		 * allocated in onCreate and filled in onCreateView, so setAdapt can only run after both.
		 */
		private ListView[] m_listService = null;

		private LinearLayout[] m_layoutService = null;

		private TextView[] m_textService = null;

		/**
		 * Holds the summary URL from the firmware query; it becomes null when the query fails. The
		 * confirm row's click opens it only when it is non-null.
		 */
		private String m_updateConfirmUrl = "";

		/**
		 * The fragment owns this dialog; it is dismissed and cleared by whichever runs first of a
		 * callback or onDestroyView, and each of these checks for null.
		 */
		private MyProgressDialog m_progressDialog;

		/**
		 * These are fields rather than locals so that the asynchronous callbacks can append update
		 * rows to objectsA before it is adapted. A holds firmware rows, B holds deletion and C
		 * holds profile reset.
		 */
		List<CustomData_Menu> objectsA = new ArrayList<CustomData_Menu>();
		List<CustomData_Menu> objectsB = new ArrayList<CustomData_Menu>();
		List<CustomData_Menu> objectsC = new ArrayList<CustomData_Menu>();

		@Override
		public void onCreate(Bundle savedInstanceState) {
			MyLog.addLog(Tag, "onCreate() begin", false);
			super.onCreate(savedInstanceState);

			m_listService = new ListView[MENU_GROUP_MAX];
			m_layoutService = new LinearLayout[MENU_GROUP_MAX];
			m_textService = new TextView[MENU_GROUP_MAX];

			if (false == m_bActivtyStart) {
				m_bActivtyStart = true;
			}
			MyLog.addLog(Tag, "onCreate() end", false);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			MyLog.addLog(Tag, "onCreateView() begin", false);
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			View view = inflater
					.inflate(R.layout.activity_setting, container, false);

			//スキャナータイトル
			TextView scannerTitle = (TextView)view.findViewById(R.id.txtHeader);

			// m_deviceinfo must already be non-null here, set either by createIntent or by the
			// activity's restore from saved state.
			scannerTitle.setText(m_deviceinfo.getScannerName());
			scannerTitle.setVisibility(View.VISIBLE);

            //設定ボードに表示するスキャナーの画像icon
            ImageView scannerIcon = (ImageView) view.findViewById(R.id.imgIcon);
            // Matches lowercase substrings and the first match wins; a type that matches none of
            // them leaves the image the layout already has.
            if (m_deviceinfo.getScannerType().toLowerCase().contains("ix100"))
                scannerIcon.setImageResource(R.drawable.img_ix100_normal);
            else if (m_deviceinfo.getScannerType().toLowerCase().contains("ix500"))
				scannerIcon.setImageResource(R.drawable.img_ix500_normal);
            else if (m_deviceinfo.getScannerType().toLowerCase().contains("ix1500")
                    || m_deviceinfo.getScannerType().toLowerCase().contains("ix1600"))
                scannerIcon.setImageResource(R.drawable.img_norn_normal);
                else if (m_deviceinfo.getScannerType().toLowerCase().contains("ix1300"))
                scannerIcon.setImageResource(R.drawable.img_ix1300_normal);
			scannerIcon.setVisibility(View.VISIBLE);

			//リストユニット
			m_listService[0] = (ListView) view.findViewById(R.id.listService1);
			m_listService[1] = (ListView) view.findViewById(R.id.listService2);
			m_listService[2] = (ListView) view.findViewById(R.id.listService3);

			//リストタイトル
			m_layoutService[0] = (LinearLayout) view.findViewById(R.id.layoutService1);
			m_layoutService[1] = (LinearLayout) view.findViewById(R.id.layoutService2);
			m_layoutService[2] = (LinearLayout) view.findViewById(R.id.layoutService3);

			//リストタイトル色付け
			m_textService[0] = (TextView) view.findViewById(R.id.txtService1);
			m_textService[1] = (TextView) view.findViewById(R.id.txtService2);
			m_textService[2] = (TextView) view.findViewById(R.id.txtService3);

			// Must follow the findViewById calls, because setAdapt writes into the arrays they
			// fill.
			initList();

			MyLog.addLog(Tag, "onCreateView() end", false);
			return view;
		}

		@Override
		public void onDestroyView() {
			// Dismissing here keeps the dialog from outliving the view when the query has not
			// answered yet.
			if (m_progressDialog != null) {
				m_progressDialog.dismiss();
				m_progressDialog = null;
			}
			super.onDestroyView();
		}

		/**
		 * ListViewの初期化する。
		 */
		private void initList() {
			// Builds the row lists, then either attaches them at once or defers attaching to the
			// firmware-query callbacks.
			MyLog.addLog(Tag, "initList() begin", false);

			//Groupごとに、CustomData_Menuのオブジェクトを作成し、objectsA(B)へ追加する。

			// Firmware versionを設定する。
			CustomData_Menu menuFirm = new CustomData_Menu();
            String strTitleFirmware = getResources().getString(R.string.pref_title_firmware_version);
			menuFirm.setMenuItem(strTitleFirmware, ITEM_FIRMWARE_VERSION);
            // After a successful online update the summary shows the latest version reported by
            // the device info rather than the installed one.
            if (m_bComeBackByFirmupdateOnline == false) {
                menuFirm.setMenuSummary(m_deviceinfo.getFirmVersion());
            } else {
                menuFirm.setMenuSummary(m_deviceinfo.getlatestFirmVersion());
            }
			objectsA.add(menuFirm);
			// Device deleteを設定する。
			CustomData_Menu menuDeviceDelete = new CustomData_Menu();
			String strTitleScannerDelete = getResources().getString(R.string.pref_title_scannner_delete);
			menuDeviceDelete.setMenuItem(strTitleScannerDelete, ITME_DELETE_SCANNER);
			menuDeviceDelete.setMenuSummary(getResources().getString(R.string.pref_title_scannner_delete_explanation));
			objectsB.add(menuDeviceDelete);
			//Profile Reset Enableを設定する。
			if (m_deviceinfo.getScannerType().equalsIgnoreCase("ix1500")
					|| m_deviceinfo.getScannerType().equalsIgnoreCase("ix1600")){

				// Reached only when the type equals one of the two names, ignoring case; this is
				// stricter than the substring test used for the icon. For other types objectsC
				// stays empty and no group is given to it.
				CustomData_Menu menu_Profile = new CustomData_Menu();
				String strTitleProfileReset = getResources().getString(R.string.pref_title_profile_reset);
				menu_Profile.setMenuItem(strTitleProfileReset, ITME_PROFILE_RESET);
				menu_Profile.setMenuSummary(getResources().getString(R.string.pref_title_profile_reset_explanation));
				objectsC.add(menu_Profile);
			}

			// Until a callback runs, no adapter is set on any group, so the lists stay empty
			// behind the progress dialog.
			if (m_bNeedFirmUpdate) {
				// 前回にファームアップデートが必要な場合
				//Firmware update online check
				if (m_progressDialog != null) {
					m_progressDialog.dismiss();
					m_progressDialog = null;
				}
				String strProgressMessage = getResources().getString(R.string.progress_msg);
				// Any earlier dialog is dismissed first so that only one is ever referenced by
				// m_progressDialog.
				m_progressDialog = MyProgressDialog.show(m_context, strProgressMessage);
				//Fimrware update online

				int nScannerType = -1;
				if (m_deviceinfo.getScannerType().equalsIgnoreCase("ix500")){
					nScannerType = 1;
				}else if (m_deviceinfo.getScannerType().equalsIgnoreCase("ix100")){
					nScannerType = 2;
				}else if (m_deviceinfo.getScannerType().equalsIgnoreCase("ix1500")){
					nScannerType = 3;
				}else if (m_deviceinfo.getScannerType().equalsIgnoreCase("ix1600")){
					nScannerType = 4;
				}else if (m_deviceinfo.getScannerType().equalsIgnoreCase("ix1300")){
					nScannerType = 5;
				}

				SCloudSdkManager.GetFirmInfoCallbacks callbacks;
				// Type 2 uses its own SDK call, which also takes the firmware category; every
				// other value goes through getFirmInfo.
				if (nScannerType == 2){
					callbacks = new SCloudSdkManager.GetFirmInfoCallbacks() {
						@Override
						protected void onSuccess(FirmInfo res) {

							// The dialog is dismissed before the isAdded check, so it closes even
							// when this fragment has been replaced.
							if (m_progressDialog != null) {
								m_progressDialog.dismiss();
								m_progressDialog = null;
							}
							// A fragment replaced during the wait has no resources; its
							// successor has asked again.
							if (!isAdded()) {
								return;
							}

							// Both rows are added only for a non-null result with a non-empty URL.
							// They are appended after the version row, so group 0 reads version,
							// update, confirm.
							if (null != res) {
								m_updateConfirmUrl = res.getSummary_url();
								if (null != m_updateConfirmUrl && false == "".equals(m_updateConfirmUrl)) {
									CustomData_Menu menuUpdate = new CustomData_Menu();
									menuUpdate.setMenuItem(
											getResources().getString(R.string.pref_title_firm_update),
											ITEM_FIRMWARE_UPDATE);
									objectsA.add(menuUpdate);

									CustomData_Menu menuUpdateCheckConfirm = new CustomData_Menu();
									menuUpdateCheckConfirm.setMenuItem(
											getResources().getString(R.string.txt_confirm_firmupdate),
											ITEM_FIRMWARE_UPDATE_CONFIRM);
									objectsA.add(menuUpdateCheckConfirm);
								}
							}

							// Uses the same group placement as the branch that needs no update, so
							// the screen looks the same either way apart from the extra rows.
							if (m_deviceinfo.getScannerType().equalsIgnoreCase("ix1500")
							|| m_deviceinfo.getScannerType().equalsIgnoreCase("ix1600")){

								setAdapt(0, objectsA);
								setAdapt(1, objectsC);
								setAdapt(2, objectsB);
							}
							else{

								setAdapt(0, objectsA);
								setAdapt(1, objectsB);
							}
							MyLog.addLog(Tag, "initList() end", false);
						}

						@Override
						protected void onFailure(SCloudError error, ArrayList<String> logSubTags) {

							if (m_progressDialog != null) {
								m_progressDialog.dismiss();
								m_progressDialog = null;
							}
							// With the URL null and no confirm row added, group 0 shows only the
							// version row.
							m_updateConfirmUrl = null;
							if (m_deviceinfo.getScannerType().equalsIgnoreCase("ix1500")
									|| m_deviceinfo.getScannerType().equalsIgnoreCase("ix1600")){

								setAdapt(0, objectsA);
								setAdapt(1, objectsC);
								setAdapt(2, objectsB);
							}
							else{

								setAdapt(0, objectsA);
								setAdapt(1, objectsB);
							}
							MyLog.addLog(Tag, "initList() end", false);
						}
					};
					// The current firmware version, language and category are sent as strings; the
					// result arrives in one of the callbacks above.
					SCloudSdkManager.getFirmInfoiX100(callbacks, m_deviceinfo.getFirmVersion(),
							String.valueOf(m_deviceinfo.getLanguage()), String.valueOf(m_deviceinfo.getFirmCategory()));
				}else{
					// Handles the result the same way as the callbacks above; only the SDK request
					// below differs.
					callbacks = new SCloudSdkManager.GetFirmInfoCallbacks() {
						@Override
						protected void onSuccess(FirmInfo res) {

							if (m_progressDialog != null) {
								m_progressDialog.dismiss();
								m_progressDialog = null;
							}
							// A fragment replaced during the wait has no resources; its
							// successor has asked again.
							if (!isAdded()) {
								return;
							}

							if (null != res) {
								m_updateConfirmUrl = res.getSummary_url();
								if (null != m_updateConfirmUrl && false == "".equals(m_updateConfirmUrl)) {
									CustomData_Menu menuUpdate = new CustomData_Menu();
									menuUpdate.setMenuItem(
											getResources().getString(R.string.pref_title_firm_update),
											ITEM_FIRMWARE_UPDATE);
									objectsA.add(menuUpdate);

									CustomData_Menu menuUpdateCheckConfirm = new CustomData_Menu();
									menuUpdateCheckConfirm.setMenuItem(
											getResources().getString(R.string.txt_confirm_firmupdate),
											ITEM_FIRMWARE_UPDATE_CONFIRM);
									objectsA.add(menuUpdateCheckConfirm);
								}
							}

							if (m_deviceinfo.getScannerType().equalsIgnoreCase("ix1500")
									|| m_deviceinfo.getScannerType().equalsIgnoreCase("ix1600")){

								setAdapt(0, objectsA);
								setAdapt(1, objectsC);
								setAdapt(2, objectsB);
							}
							else{

								setAdapt(0, objectsA);
								setAdapt(1, objectsB);
							}
							MyLog.addLog(Tag, "initList() end", false);
						}

						@Override
						protected void onFailure(SCloudError error, ArrayList<String> logSubTags) {

							if (m_progressDialog != null) {
								m_progressDialog.dismiss();
								m_progressDialog = null;
							}
							m_updateConfirmUrl = null;
							if (m_deviceinfo.getScannerType().equalsIgnoreCase("ix1500")
									|| m_deviceinfo.getScannerType().equalsIgnoreCase("ix1600")){

								setAdapt(0, objectsA);
								setAdapt(1, objectsC);
								setAdapt(2, objectsB);
							}
							else{

								setAdapt(0, objectsA);
								setAdapt(1, objectsB);
							}
							MyLog.addLog(Tag, "initList() end", false);
						}
					};
					// Sends the mapped type number with the current firmware version and the
					// language as a string.
					SCloudSdkManager.getFirmInfo(callbacks, nScannerType, m_deviceinfo.getFirmVersion(),
							String.valueOf(m_deviceinfo.getLanguage()));
				}
			}//end if(m_bNeedFirmUpdate)

			else
			{// ファームアップデートが不要な場合
				// With no update to check, the adapters are attached at once and no dialog is
				// shown.
				if ((m_deviceinfo.getScannerType().equalsIgnoreCase("ix1500"))
						|| (m_deviceinfo.getScannerType().equalsIgnoreCase("ix1600"))){

					setAdapt(0, objectsA);
					setAdapt(1, objectsC);
					setAdapt(2, objectsB);
				}
				else{
					setAdapt(0, objectsA);
					setAdapt(1, objectsB);
				}
				MyLog.addLog(Tag, "initList() end", false);
			}

		}

		/**
		 * Wraps the given list in a new adapter and shows that group's header layout. grouIndex
		 * must be below MENU_GROUP_MAX; a group that is never passed here keeps the visibility the
		 * layout gives it.
		 */
		private void setAdapt(int grouIndex, List<CustomData_Menu> objects) {
			CustomAdapter_menu adapterMenu = new CustomAdapter_menu(m_context,
					0, objects);
			m_listService[grouIndex].setAdapter(adapterMenu);

			m_layoutService[grouIndex].setVisibility(View.VISIBLE);
		}

		/**
		 * スキャナー設定の項目のカスタムアダプタークラス。
		 */
		private class CustomAdapter_menu extends ArrayAdapter<CustomData_Menu> {

			private LayoutInflater layoutInflater;

			/**
			 * The resource id is 0 because getView inflates its own row layout and never asks
			 * ArrayAdapter for a default one.
			 */
			public CustomAdapter_menu(Context context, int textViewResourceId,
					List<CustomData_Menu> objects) {
				super(context, textViewResourceId, objects);
				layoutInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Binds one row by its menu id and attaches a click listener that captures that
				// row's item.
				MyLog.addLog(Tag, "CustomAdapter_menu:getView() begin", false);
				View view = convertView;
				final CustomData_Menu item = (CustomData_Menu) getItem(position);
				int nMenuId = item.getMenuId();
				// A new view is inflated only when none is recycled. Text, colours and the click
				// listener are set for every row.
				if (null == convertView) {
					view = layoutInflater.inflate(
							R.layout.account_setting_list_item, null);
				}
					//項目名とサマリ
					TextView menu = (TextView) view
							.findViewById(R.id.txt_menu_item_name);
					menu.setText(item.getMenuItem());

					TextView menuSummary = (TextView) view
							.findViewById(R.id.txt_menu_item_summary);
					MyLog.addLog(Tag, "CustomAdapter_menu:getView() null == convertView", false);
					// The title colour and summary visibility are reset on every bind. Without
					// this, a recycled row could keep the blue or red title or the hidden summary
					// of a different item; the switch then overrides them per id.
					menu.setTextColor(menuSummary.getTextColors());
					menuSummary.setVisibility(View.VISIBLE);
					switch (nMenuId) {
						case ITEM_FIRMWARE_VERSION :
							menuSummary.setText(item.getMenuSummary());
							break;
						// The update and confirm rows set no summary, so their summary views are
						// hidden.
						case ITEM_FIRMWARE_UPDATE :
							menuSummary.setVisibility(View.GONE);
							break;
						case ITEM_FIRMWARE_UPDATE_CONFIRM :
							menu.setTextColor(getResources().getColor(R.color.blue_700));
							menuSummary.setVisibility(View.GONE);
							break;
						case ITME_DELETE_SCANNER :
							menu.setTextColor(getResources().getColor(R.color.red_700));
							menuSummary.setText(item.getMenuSummary());
							break;
						case ITME_PROFILE_RESET:
							menuSummary.setText(item.getMenuSummary());
							break;
						default :
							break;
					}
					// A new listener replaces the old one on each bind, so a recycled view always
					// acts on the item it currently shows.
					LinearLayout listLayout = (LinearLayout) view.findViewById(R.id.linear_list);
					/**
					 * リストの項目をクリックしたリスナ。
					 */
					listLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int nId = item.getMenuId();
							switch (nId) {
								case ITEM_FIRMWARE_VERSION :
									break;
								// Started through the host activity, so the activity's
								// onActivityResult receives this request code and can change the
								// static flags.
								case ITEM_FIRMWARE_UPDATE :
									//ファームアップデート(online)
									MyLog.addLog(Tag, "CustomAdapter_menu:getView() firmware_update", false);
									Intent reqIntent = AuthenticateCloudUserActivity.createIntent(m_context,
											AuthenticateCloudUserActivity.SETTING_ACTIVITY_ONLINE_UPDATE_FIRMWARE, m_deviceinfo);
									getActivity().startActivityForResult(reqIntent,
											AuthenticateCloudUserActivity.SETTING_ACTIVITY_ONLINE_UPDATE_FIRMWARE);
									break;
								// Deletion also goes through the authentication activity; a
								// RESULT_OK for this code makes the activity finish.
								case ITME_DELETE_SCANNER :
									MyLog.addLog(Tag, "CustomAdapter_menu:getView() scanner_delete", false);
									Intent deleteIntent = AuthenticateCloudUserActivity.createIntent(m_context,
											AuthenticateCloudUserActivity.SETTING_ACTIVITY_DELETE_SCANNER, m_deviceinfo);
									getActivity().startActivityForResult(deleteIntent,
											AuthenticateCloudUserActivity.SETTING_ACTIVITY_DELETE_SCANNER);
									break;
								case  ITEM_FIRMWARE_UPDATE_CONFIRM:
									MyLog.addLog(Tag, "CustomAdapter_menu:getView() firmware_update_confirm", false);
									// A null URL, left by a failed query, makes the click do
									// nothing.
									if (null != m_updateConfirmUrl)
									{
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(m_updateConfirmUrl));
										// FLAG_ACTIVITY_NEW_TASK is needed because the activity is
										// started from the application context rather than from an
										// activity.
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

										if (CommonUtils.checkImplicitIntent(intent)) {
											MyApplication.getAppContext().startActivity(intent);
										} else {
											//If the applicaition not exist, then friendly UI prompt
											if (Build.VERSION.SDK_INT > 30)
											{
												MyAlertDialogFragment fragment = MyAlertDialogFragment.getInstance(
														null, MyApplication.getAppContext().getResources().getString(R.string.share_open_failed),
														1, MyApplication.getAppContext().getResources().getString(R.string.btn_okey),
														null);
												fragment.OnDialogButtonOKClick(new MyAlertDialogFragment.OnDialogOKClickListener() {
													@Override
													public void onOkClicked() {

													}
												});
												fragment.show(getFragmentManager(), "alert_dialog");
											}
											else
											{
												Toast.makeText(MyApplication.getAppContext(),
														MyApplication.getAppContext().getResources().getString(R.string.share_open_failed),
														Toast.LENGTH_LONG).show();
											}
										}
									}
									break;
								// Profile reset starts without a request code, so no result comes
								// back here. The wizard flag is passed on only when the host
								// activity's intent carries it as true.
								case ITME_PROFILE_RESET:
									MyLog.addLog(Tag, "CustomAdapter_menu:getView() profile reset", false);
									Intent profileResetIntent = AuthenticateCloudUserActivity.createIntent(m_context,
											AuthenticateCloudUserActivity.SETTING_ACTIVITY_PROFILE_RESET);

									Intent intent = ScannerSettingFragment.this.getActivity().getIntent();
									boolean wizard_add_scanner_iot_not_complete = intent.getBooleanExtra("wizard_add_scanner_not_complete", false);
									if (wizard_add_scanner_iot_not_complete){
										profileResetIntent.putExtra("wizard_add_scanner_not_complete", true);
									}

									startActivity(profileResetIntent);

									break;
								default :
									break;
							}
							MyLog.addLog(Tag, "CustomAdapter_menu:getView() end", false);
						}
					});
				MyLog.addLog(Tag, "CustomAdapter_menu:getView() end", false);
				return view;
			}
		}

		/**
		 * カスタムデータのクラス。
		 */
		private class CustomData_Menu {

			/**
			 * The title text shown in the row.
			 */
			private String strMenuItem;

			/**
			 * One of the ITEM_/ITME_ constants; it picks both the binding style and the click
			 * action.
			 */
			private int nMenuId;

			/**
			 * Stays null for the update and confirm rows, whose summary views are hidden anyway.
			 */
			private String strMenuSummary = null;

			public void setMenuItem(String strMenuItem, int nMenuId) {
				this.strMenuItem = strMenuItem;
				this.nMenuId = nMenuId;
			}

			public String getMenuItem() {
				return strMenuItem;
			}

			public void setMenuSummary(String strMenuSummary) {
				this.strMenuSummary = strMenuSummary;
			}

			public String getMenuSummary() {
				return strMenuSummary;
			}

			public int getMenuId() {
				return nMenuId;
			}
		}
	}

	/**
	 * 設定対象のスキャナー情報
	 */
	private static ScannerDeviceInfo m_deviceinfo;

	/**
	 * Set to the activity in onCreate. The fragment uses it for adapters, the progress dialog and
	 * the intents it creates.
	 */
	private static Context m_context;

	/**
	 * ファームのアップデート必要性に関するフラグを設定する。
	 */
	private static boolean m_bNeedFirmUpdate;

	/**
	 * アップデートのためにOnlineから帰ってきたかを
	 * 判断するフラグを定義。
	 */
	private static boolean m_bComeBackByFirmupdateOnline;

	/**
	 * Set to true by the fragment's onCreate.
	 */
	private static boolean m_bActivtyStart;

	/**
	 * Bundle keys under which the two static values survive the system ending the process.
	 */
	private static final String STATE_DEVICE_INFO = "device_info";
	private static final String STATE_NEED_FIRM_UPDATE = "need_firm_update";

	/**
	 * Log tag for the activity's MyLog entries.
	 */
	private String Tag = ScannerSettingActivity.class.getSimpleName();

	private ImageButton imgBtnInfo;

	/**
	 * Kept from onCreate so that onStart adds a fresh fragment only when the activity was not
	 * recreated from saved state.
	 */
	private Bundle m_savedInstanceState = null;

	/**
	 * Firmware version
	 */
	public static final int ITEM_FIRMWARE_VERSION = 0;

	/**
	 * FW Update(Online)
	 */
	public static final int ITEM_FIRMWARE_UPDATE = 1;

    /**
     * FW updateconfirm check
     */
    public static final int ITEM_FIRMWARE_UPDATE_CONFIRM = 2;

	/**
	 * delete scanner
	 */
	public static final int ITME_DELETE_SCANNER = 3;

	/**
	 * Profile Reset
	 */
	public static final int ITME_PROFILE_RESET = 4;

	/**
	 * Returns an explicit intent with no extras; the device and flag go into the static fields
	 * instead.
	 */
	public static Intent createIntent(Context context,
			ScannerDeviceInfo deviceinfo, boolean bNeedFirmUpdate) {
				
				Intent intent = new Intent(context, ScannerSettingActivity.class);
				// Device info and the update flag are kept in static fields rather than intent
				// extras, so this method must run before the activity starts. A screen that the
				// system recreates after ending the process takes them back from its saved state.
				m_deviceinfo = deviceinfo;
				m_bNeedFirmUpdate = bNeedFirmUpdate;
				return intent;
			}
			
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyLog.addLog(Tag, "onCreate() begin", false);
		// Restores only when the static field was lost and a saved state exists. This runs before
		// super.onCreate, which restores any saved fragment that will read these fields.
		if (m_deviceinfo == null && savedInstanceState != null) {
			m_deviceinfo = (ScannerDeviceInfo) savedInstanceState.getSerializable(STATE_DEVICE_INFO);
			m_bNeedFirmUpdate = savedInstanceState.getBoolean(STATE_NEED_FIRM_UPDATE);
		}
		super.onCreate(savedInstanceState);
		m_savedInstanceState = savedInstanceState;
		setContentView(R.layout.toolbar_layout);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Without a toolbar the rest of setup is skipped, including setting m_context.
        if (toolbar == null) {
            return;
        }
        setSupportActionBar(toolbar);
		CommonUtils.marqueeTitle(toolbar);
		getSupportActionBar().setTitle(m_deviceinfo.getScannerName());

		toolbar.setNavigationIcon(R.drawable.ic_menu_back);

		imgBtnInfo = (ImageButton) findViewById(R.id.img_btn_info);
		imgBtnInfo.setVisibility(View.VISIBLE);
		imgBtnInfo.setOnClickListener(this);
		imgBtnInfo.setOnTouchListener(this);
		// Set here, before onStart adds the fragment that reads it.
		m_context = this;
		/**
		 * Lock the screen to portrait unless the device has an xlarge screen
		 */
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		//Firmware update online
		m_bComeBackByFirmupdateOnline = false;
		MyLog.addLog(Tag, "onCreate() end", false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Writes the static device info and update flag so that onCreate can take them back after
		// the process is recreated.
		super.onSaveInstanceState(outState);
		outState.putSerializable(STATE_DEVICE_INFO, m_deviceinfo);
		outState.putBoolean(STATE_NEED_FIRM_UPDATE, m_bNeedFirmUpdate);
	}

	@Override
	protected void onDestroy() {
		MyLog.addLog(Tag, "onDestroy() begin", false);
		//Firmware update online
		m_bComeBackByFirmupdateOnline = false;
		super.onDestroy();
		MyLog.addLog(Tag, "onDestroy() end", false);
	}

	@Override
	protected void onStart() {
		MyLog.addLog(Tag, "onStart() begin", false);
		super.onStart();
		// When there is no saved state this runs on every start, including a return from another
		// screen, so the lists are rebuilt from the current flags. For example, after an update
		// returns RESULT_OK, a fragment built afterwards shows the latest version and skips the
		// query.
		if (m_savedInstanceState == null) {
			ScannerSettingActivity.ScannerSettingFragment settingFragment = new ScannerSettingActivity.ScannerSettingFragment();
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.content_toolbar_layout,
							settingFragment)
					.commit();
		}
		MyLog.addLog(Tag, "onStart() end", false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The toolbar's back icon arrives here as the home item and closes the screen.
		case android.R.id.home:
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MyLog.addLog(Tag, "onActivityResult() begin", false);
		super.onActivityResult(requestCode, resultCode, data);
		// A successful deletion closes the screen; a cancelled or failed one leaves it open.
		if (requestCode == AuthenticateCloudUserActivity.SETTING_ACTIVITY_DELETE_SCANNER) {
			if (resultCode == RESULT_OK) {
			//Success
				finish();
			}
		} else if (requestCode == AuthenticateCloudUserActivity.SETTING_ACTIVITY_ONLINE_UPDATE_FIRMWARE) {
			//Firmware update (Online)
			if (resultCode == RESULT_OK) {
				//No further update needed after completing the update
				m_bNeedFirmUpdate = false;
				//Show the latest firmware version
				m_bComeBackByFirmupdateOnline = true;
			}
		}
		MyLog.addLog(Tag, "onActivityResult() end", false);
	}

	@Override
	public void onClick(View v) {
		// Types whose lowercase name contains this substring use the help call that takes an extra
		// number; all others use the plain one.
		if (v.getId() == R.id.img_btn_info) {
			if (m_deviceinfo.getScannerType().toLowerCase().contains("ix1300"))
				CommonUtils.callOnlineHelp(5, "screen_scansnap_mobile", getFragmentManager());
			else
				CommonUtils.callOnlineHelp("screen_scansnap_mobile", getFragmentManager());
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		//最初のタッチイベントに対して処理を行なう
		if (event.getPointerCount() != 1) {
			return true;
		}

		if (R.id.img_btn_info == v.getId()) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN :
					// Changes the background on press and clears it on release or cancel to give
					// visual feedback.
					imgBtnInfo
							.setBackgroundResource(R.color.image_button_info_down);
					break;
				case MotionEvent.ACTION_MOVE :
					break;
				case MotionEvent.ACTION_UP :
				case MotionEvent.ACTION_CANCEL:
					imgBtnInfo
							.setBackgroundResource(com.belnonex.pfu.camerascanner.R.color.transparent);
					break;
				default :
					break;
			}
		}

		// Returning false lets the button's own handling run, so onClick still fires after
		// ACTION_UP.
		return false;
	}

}
