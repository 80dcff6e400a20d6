package com.belnonex.pfu.scloud.setting;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AlertDialogFragment;
import com.belnonex.pfu.scloud.ProcessingSettingInfo;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ScanSettingActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener {
	/**
	 * This is shared by the activity and its fragments, and the confirmation dialog is built on
	 * it.
	 */
	protected static Context m_curContext = null;

	private static String Tag = "ScanSettingActivity";
	/**
	 * This is static state shared with ScanSettingDetailFragment. settingImageProcess reads it,
	 * and m_hashMap is replaced after a successful read-back.
	 */
	private static HashMap<String, ProcessingSettingInfo> m_hashMap = null;
	private static boolean m_bDefault = false;
	private static String m_select = null;
	private static String m_strFileNameFixed = null;
	private static String m_strFileNameExtractRule = null;
	private static int m_nFileNameRules = 0;
	private static int m_nFileNameDateFormat_display = 0;
	private static int m_nFileNameDateType = 0;
	private static boolean m_bFileNameOption = false;
	private static int m_nFeed = 0;
	private static boolean m_bIsReleaseHold = false;
	private static boolean m_bRemoveStreak = false;
	private static int m_nTransfer_file_type = 0;
	private static int m_nOcrCountry = 0;

	public static class ScanSettingDetailFragment extends Fragment {
		private String Tag = "ScanSettingDetailFrag";
		private int img_setting_fileFormat;
		private String img_setting_pdfFileSplit;
		private int img_setting_resolution;
		private int img_setting_colorMode;
		private int img_setting_scanningSide;
		private boolean img_setting_autoRotation;
		private boolean img_setting_blankPage;
		private String img_setting_displayServiceName;
		private String img_setting_externalService;
		private String img_setting_syncExternalService;
		private int img_setting_compression;
		private int img_setting_ocrLang;
		private String img_setting_folderID;
		private String img_setting_folderPath;
		private String img_setting_folderTitle;
		private int img_setting_external_service_type;
		private int img_setting_external_service_authenticated;
		private boolean img_setting_e_document_mode;
		private boolean img_setting_for_business_mode;
		private boolean img_setting_searchable;
		private int img_setting_SearchMode;
		private int img_setting_SearchLang;
		private boolean img_setting_RedeyeCorrection;
		private boolean img_setting_FadingCorrection;
		private boolean img_setting_AutomationCorrection;

		private String m_select = null;
		private HashMap<String, ProcessingSettingInfo> m_hashMap_dummy = null;

		private boolean bEdit = false;

		/**
		 * This holds the data for one settings row; the summary stays null until setMenuSummary is
		 * called.
		 */
		private class CustomData_Menu2 {
			private String strMenuItem;
			private String strMenuSummary = null;
			private int nMenuId;

			public void setMenuItem(String strItem, int nId) {
				strMenuItem = strItem;
				nMenuId = nId;
			}

			public String getMenuItem() {
				return strMenuItem;
			}

			public void setMenuSummary(String strSummary) {
				strMenuSummary = strSummary;
			}

			public String getMenuSummary() {
				return strMenuSummary;
			}

			public int getMenuId() {
				return nMenuId;
			}
		}

		/**
		 * This is a menu item with an enable flag, true by default. A disabled e-document item is
		 * drawn grey and forced off.
		 */
		private class CustomData_Menu3 extends CustomData_Menu2 {

			private boolean bEnable = true;

			public void setEnable(boolean flag) {
				bEnable = flag;
			}

			public boolean isEnable() {
				return bEnable;
			}
		}

		private class CustomAdapter_menu2 extends ArrayAdapter<CustomData_Menu2> {

			private LayoutInflater layoutInflater;
			private CompoundButton sw = null;

			private int selectItemNo;
			private static final int FILE_FORMAT_JPEG = 0;
			private static final int COLOR_MODE_AUTO 	= 0;
			private static final int COLOR_MODE_MONO    = 3;

			private AlertDialog.Builder builder = null;
			private boolean bColorModeAlert = false;

			private boolean bWorking = false;
		}

		private class CustomAdapter_menu3 extends ArrayAdapter<CustomData_Menu3> {

			private LayoutInflater layoutInflater;
			private CompoundButton sw = null;
			private TextView textEDocItem = null;
			private TextView textEDocSummary = null;
			private AlertDialog.Builder builder = null;
			private boolean bWorking = false;
			private boolean bCancel = false;

			public CustomAdapter_menu3(Context context, int textViewResourceId, List<CustomData_Menu3> objects) {
				super(context, textViewResourceId, objects);
				layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				CustomData_Menu3 item = getItem(position);
				// Only a new view is built and bound; a recycled convertView is returned as it is.
				// Only menu id 1 inflates a layout, and the other ids leave convertView null.
				if (null == convertView) {
					final int menuId = item.getMenuId();
					switch (menuId) {
						case 0:
						case 2:
						case 3:
						case 4:
						case 5:
							break;
						case 1:
							convertView = layoutInflater.inflate(R.layout.scan_setting_list_item4, null);
							boolean bEDoc = false;
							if (1 == menuId) {
								bEDoc = img_setting_e_document_mode;
							}
							// sw and the two text fields always point at the most recently
							// inflated row, and the dialog's cancel button acts on that sw.
							sw = (CompoundButton) convertView.findViewById(R.id.sw_menu_item);
							textEDocItem = convertView.findViewById(R.id.txt_menu_item_name);
							textEDocSummary = convertView.findViewById(R.id.txt_menu_item_summary);

							// 設定可能値の絞込み
							if (item.isEnable()) {
								// スィッチを活性化
								textEDocItem.setTextColor(getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
								textEDocSummary.setTextColor(getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
								// setChecked runs before the listener is attached below, so
								// setting the initial state never triggers settingImageProcess.
								sw.setChecked(bEDoc);
								sw.setEnabled(true);
							} else {
								// スィッチを不活性化
								textEDocItem.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
								textEDocSummary.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
								// A disabled item always shows the switch off, whatever
								// img_setting_e_document_mode holds.
								sw.setChecked(false); //不活性時はOFF状態
								sw.setEnabled(false);
							}

							textEDocItem.setText(item.getMenuItem());
							textEDocSummary.setText(item.getMenuSummary());

							// Inside case 1, menuId is always 1, so this test is false and the
							// e-document switch always gets the listener, whatever bEdit is.
							if (false == bEdit && 1 != menuId) {
								sw.setEnabled(false);
								sw.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
							} else {
								sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
										switch (menuId) {
											case 0:
											case 2:
											case 3:
											case 4:
											case 5:
												break;
											case 1:
												// The field is updated before the dialog is shown. A
												// cancel unchecks the switch, which sets it back to
												// false.
												img_setting_e_document_mode = isChecked;

												if (isChecked) {
													// 変更確認ダイアログを表示
													showConfirmDialog(R.string.txt_edoc_support, R.string.txt_edoc_setting_change_content1);
												} else {
													if (bCancel) {
														bCancel = false;
													} else {
														// 処理中へ
														settingImageProcess();
													}

												}
												break;
										}
									}
								});
							}
							return convertView;
					}
					return convertView;
				}
				return convertView;
			}

			private void showConfirmDialog(int nTitle, int nContent) {
				// The builder uses the activity's static m_curContext, not the adapter's context.
				builder = new AlertDialog.Builder(m_curContext);
				builder.setTitle(getResources().getString(nTitle));
				builder.setMessage(nContent);

				builder.setPositiveButton(getResources().getString(R.string.btn_change), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 処理中へ
						settingImageProcess();
					}
				});

				builder.setNegativeButton(getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// bCancel must be set before the switch is unchecked. setChecked(false)
						// fires the listener with isChecked false, which sees bCancel, clears it
						// and skips settingImageProcess, so a cancelled dialog sends nothing.
						bCancel = true;
						bWorking = false;
						sw.setChecked(false);
					}
				});
				// The dialog is not cancelable, so it can only close through one of the two
				// buttons. The change is therefore either sent or undone by unchecking the switch.
				builder.setCancelable(false);
				builder.show();
			}

			private void settingImageProcess() {
				// Progress is shown first, so every exit path below must call
				// processingProgress(false).
				processingProgress(true);
				// With no settings loaded there is nothing to send, so the progress is hidden
				// again and bWorking cleared.
				if (m_hashMap == null) {
					processingProgress(false);
					bWorking = false;
					return;
				}
				Iterator<Map.Entry<String, ProcessingSettingInfo>> it = m_hashMap.entrySet().iterator();
				// A new map is built instead of changing m_hashMap, which is replaced only after
				// the change succeeds and the settings are read back.
				m_hashMap_dummy = new HashMap<String, ProcessingSettingInfo>();

				while (it.hasNext()) {

					Map.Entry<String, ProcessingSettingInfo> entry = it.next();
					ProcessingSettingInfo info;

					String externalService = entry.getValue().getExternalService();
					String displayServiceName = entry.getValue().getDisplayServiceName();
					String syncExternalService = entry.getValue().getSyncExternalService();
					int fileFormat = entry.getValue().getFileFormat();
					String pdfFileSplit = entry.getValue().getPdfFileSplit();
					int colorMode = entry.getValue().getColorMode();
					int resolution = entry.getValue().getResolution();
					int scanningSide = entry.getValue().getScanningSide();
					boolean autoRotation = entry.getValue().isAutoRotation();
					boolean blankPage = entry.getValue().isBlankPage();
					int compression = entry.getValue().getCompression();
					int ocrLang = entry.getValue().getOcrLang();
					String folderID = entry.getValue().getFolderID();
					String folderPath = entry.getValue().getFolderPath();
					String folderTitle = entry.getValue().getFolderTitle();
					int external_service_type = entry.getValue().getExternalServiceType();
					int external_service_authenticated = entry.getValue().getExternalServiceAuthenticated();
					boolean e_document_mode = entry.getValue().isEDocumentMode();
					boolean for_business_mode = entry.getValue().isForBusinessMode();
					boolean searchable = entry.getValue().getSearchable();
					int searchMode = entry.getValue().getSearchMode();
					int searchLang = entry.getValue().getSearchLang();
					int fileNameRules = entry.getValue().getFileNameRules();
					int fileNameDateFormat = entry.getValue().getFileNameDateFormat();
					boolean fileNameOption = entry.getValue().isFileNameOption();
					String fileNameFixed = entry.getValue().getFileNameFixed();
					int fileNameDateType = entry.getValue().getFileNameDateType();
					String fileNameExtractRule = entry.getValue().getFileNameExtractRule();
					int transfer_file_type = entry.getValue().getTransferFileType();
					int nOcrCountry = entry.getValue().getOcrCountry();
					boolean redeyeCorrection = entry.getValue().isRedeyeCorrection();
					boolean fadingCorrection = entry.getValue().isFadingCorrection();
					boolean automationCorrection = entry.getValue().isAutomationCorrection();

					// Only the entry whose key equals m_select takes the edited values. Every
					// other entry is copied unchanged, so the whole map is sent each time. If no
					// key matches, the map goes out with every entry unchanged.
					if (entry.getKey().equals(m_select)) {
						externalService = img_setting_externalService;
						displayServiceName = img_setting_displayServiceName;
						syncExternalService = img_setting_syncExternalService;
						fileFormat = img_setting_fileFormat;
						pdfFileSplit = img_setting_pdfFileSplit;
						colorMode = img_setting_colorMode;
						resolution = img_setting_resolution;
						scanningSide = img_setting_scanningSide;
						autoRotation = img_setting_autoRotation;
						blankPage = img_setting_blankPage;
						compression = img_setting_compression;
						ocrLang = img_setting_ocrLang;
						folderID = img_setting_folderID;
						folderPath = img_setting_folderPath;
						folderTitle = img_setting_folderTitle;
						external_service_type = img_setting_external_service_type;
						external_service_authenticated = img_setting_external_service_authenticated;
						e_document_mode = img_setting_e_document_mode;
						for_business_mode = img_setting_for_business_mode;
						searchable = img_setting_searchable;
						searchMode = img_setting_SearchMode;
						searchLang = img_setting_SearchLang;
						fileNameRules = m_nFileNameRules;
						// Map the displayed date format index to the stored format value
						int res;
						// This maps the displayed date-format index to the stored value: 0→2, 2→0,
						// 3→5, 4→4, 5→3, 6→8, 7→7, 8→6. Index 1 and any other value fall to 1. The
						// same table is repeated below for the setImageProcSetting argument, and
						// the two must stay identical.
						if (m_nFileNameDateFormat_display == 0)
						{
							res = 2;
						}
						else if (2 == m_nFileNameDateFormat_display)
						{
							res = 0;
						}
						else if (3 == m_nFileNameDateFormat_display)
						{
							res = 5;
						}
						else if (4 == m_nFileNameDateFormat_display)
						{
							res = 4;
						}
						else if (5 == m_nFileNameDateFormat_display)
						{
							res = 3;
						}
						else if (6 == m_nFileNameDateFormat_display)
						{
							res = 8;
						}
						else if (7 == m_nFileNameDateFormat_display)
						{
							res = 7;
						}
						else if (8 == m_nFileNameDateFormat_display)
						{
							res = 6;
						}
						else
						{
							res = 1;
						}
						fileNameDateFormat = res;
						fileNameOption = m_bFileNameOption;
						fileNameFixed = m_strFileNameFixed;
						fileNameDateType = m_nFileNameDateType;
						fileNameExtractRule = m_strFileNameExtractRule;
						transfer_file_type = m_nTransfer_file_type;
						nOcrCountry = m_nOcrCountry;
						redeyeCorrection = img_setting_RedeyeCorrection;
						fadingCorrection = img_setting_FadingCorrection;
						automationCorrection = img_setting_AutomationCorrection;
					}

					info = new ProcessingSettingInfo(fileFormat, pdfFileSplit, autoRotation, externalService, displayServiceName, syncExternalService, resolution, colorMode,
							scanningSide, compression, blankPage, ocrLang, folderID, folderPath, folderTitle, external_service_type, external_service_authenticated, e_document_mode, for_business_mode,
							searchable, searchMode, searchLang, fileNameRules, fileNameDateFormat, fileNameOption, fileNameFixed, fileNameDateType, fileNameExtractRule, transfer_file_type, nOcrCountry,
							redeyeCorrection, fadingCorrection, automationCorrection);

					m_hashMap_dummy.put(entry.getKey(), info);
				}
				// This is the same display-to-stored mapping as inside the loop; display index 6
				// gives 8, for example. This value is the global date format sent alongside the
				// map.
				int res = 0;
				if (m_nFileNameDateFormat_display == 0)
				{
					res = 2;
				}
				else if (2 == m_nFileNameDateFormat_display)
				{
					res = 0;
				}
				else if (3 == m_nFileNameDateFormat_display)
				{
					res = 5;
				}
				else if (4 == m_nFileNameDateFormat_display)
				{
					res = 4;
				}
				else if (5 == m_nFileNameDateFormat_display)
				{
					res = 3;
				}
				else if (6 == m_nFileNameDateFormat_display)
				{
					res = 8;
				}
				else if (7 == m_nFileNameDateFormat_display)
				{
					res = 7;
				}
				else if (8 == m_nFileNameDateFormat_display)
				{
					res = 6;
				}
				else
				{
					res = 1;
				}

				SCloudSdkManager.SetImageProcSettingCallbacks callbacks = new SCloudSdkManager.SetImageProcSettingCallbacks() {
					@Override
					protected void onSuccess() {
						// After a successful change the settings are read back, and m_hashMap is
						// replaced with the returned map before the list is rebuilt.
						SCloudSdkManager.getImageProcSetting(new SCloudSdkManager.GetImageProcSettingCallbacks() {
							@Override
							protected void onSuccess(HashMap<String, ProcessingSettingInfo> hashMap, boolean bDefault, int fileNameRules, int fileNameDateFormat, boolean fileNameOption,
									String fileNameFixed, int fileNameDateType, int feed, boolean isReleaseHold, boolean removeStreak, int transfer_file_type) {
								m_hashMap = hashMap;
								setScanSetting();
								// The list is rebuilt when e-document mode is off, or when it is
								// on with red-eye, fading and automatic correction all off. With
								// e-document mode on and any correction on, the list is left as it
								// is.
								if (img_setting_e_document_mode && !img_setting_AutomationCorrection && !img_setting_RedeyeCorrection && !img_setting_FadingCorrection) {
									initList2();
								} else if(!img_setting_e_document_mode) {
									initList2();
								}
								ScanSettingActivity.processingProgress(false);
							}

							@Override
							protected void onFailure(SCloudError error, ArrayList<String> tokenExpiredServiceArray) {
								// A failed read-back still rebuilds the list and hides progress.
								// In that case m_hashMap keeps the map from before the change.
								initList2();
								ScanSettingActivity.processingProgress(false);
								MyLog.addLog(Tag, "getImageProcSetting failure. ErrorCode: " + String.valueOf(error.getErrCode()), true);
								Log.d(Tag, "getImageProcSetting failure. ErrorCode: " + String.valueOf(error.getErrCode()));
								AlertDialogFragment fragment = AlertDialogFragment.getInstance(error, tokenExpiredServiceArray);
								fragment.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
									@Override
									public void onClick() {
									}
								});
								fragment.show(getFragmentManager(), Tag);
							}
						});
					}

					@Override
					protected void onFailure(SCloudError error, ArrayList<String> tokenExpiredServiceArray) {
						// When the fragment is no longer attached, only the progress is hidden.
						// The logging, list rebuild and error dialog below are skipped, and
						// bWorking is left as it is.
						if (false == isAdded()) {
							processingProgress(false);
							return;
						}
						MyLog.addLog(Tag, "setImageProcSetting Failure. ErrorCode: " + String.valueOf(error.getErrCode()), true);
						Log.d(Tag, "setImageProcSetting Failure. ErrorCode: " + String.valueOf(error.getErrCode()));
						// m_hashMap was not replaced here, so it still holds the settings from
						// before this change.
						setScanSetting();
						initList2();
						// 処理中Dialog非表示
						processingProgress(false);

						AlertDialogFragment fragment = AlertDialogFragment.getInstance(error, tokenExpiredServiceArray);
						fragment.show(getFragmentManager(), Tag);
						bWorking = false;

					}
				};

				// res is the mapped date format, not the display index. The other file-name, feed,
				// hold and streak values come from the activity's static fields.
				SCloudSdkManager.setImageProcSetting(callbacks, m_hashMap_dummy, m_bDefault, m_nFileNameRules, res, m_bFileNameOption, m_strFileNameFixed, m_nFileNameDateType, m_nFeed,
						m_bIsReleaseHold, m_bRemoveStreak);
			}
		}
	}
}
