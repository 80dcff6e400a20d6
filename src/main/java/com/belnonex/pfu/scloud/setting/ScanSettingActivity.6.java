package com.belnonex.pfu.scloud.setting;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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

/**
 * The settings being edited live in static fields, and both fragments read and write them
 * directly. Any change in one fragment is seen by the other.
 */
public class ScanSettingActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener {
	private static String Tag = "ScanSettingActivity";
	private static boolean m_bDefault;
	private static boolean m_bFileNameOption;
	private static boolean m_bIsReleaseHold;
	private static boolean m_bRemoveStreak;
	protected static Context m_curContext;
	private static HashMap<String, ProcessingSettingInfo> m_hashMap;
	private static int m_nFeed;
	private static int m_nFileNameDateFormat_display;
	private static int m_nFileNameDateType;
	private static int m_nFileNameRules;
	private static int m_nOcrCountry;
	private static int m_nTransfer_file_type;
	private static String m_select;
	private static String m_strFileNameExtractRule;
	private static String m_strFileNameFixed;

	/***** File Type Fragment *****/
	public static class FileTypeFragment extends Fragment implements View.OnClickListener {
		private boolean m_bSearchable;
		private int m_nBackupPage;
		private int m_nImgSettingFileFormat;
		private int m_nSearchLang;
		private int m_nSearchMode;
		private String m_strImgSettingPdfFileSplit;
		/**
		 * This is set when the color mode was forced during a save, and cleared when the alert is
		 * closed or the save fails.
		 */
		private boolean bColorModeAlert = false;
		private int m_nCurrentPage = 1;

		// Maps the OCR language code to its position in the language list.
		private int getSearchLangIndex() {
			// Code 10 maps to position 1, and any unlisted code maps to position 0. That matches
			// the "auto" text that makeSearchLangText returns for unlisted codes.
			switch (m_nSearchLang) {
				case 10: return 1;
				case 12: return 2;
				case 11: return 3;
				case 13: return 4;
				case 14: return 5;
				case 15: return 6;
				case 16: return 7;
				case 2: return 8;
				case 3: return 9;
				case 1: return 10;
				case 4: return 11;
				case 27: return 12;
				case 28: return 13;
				case 29: return 14;
				case 30: return 15;
				case 17: return 16;
				case 18: return 17;
				case 19: return 18;
				case 31: return 19;
				case 20: return 20;
				case 21: return 21;
				case 22: return 22;
				case 23: return 23;
				case 24: return 24;
				case 25: return 25;
				case 26: return 26;
				default: return 0;
			}
		}

		private int getSearchModeIndex() {
			// Only mode 1 maps to position 1; every other value maps to position 0.
			return m_nSearchMode == 1 ? 1 : 0;
		}

		private String makeSearchLangText() {
			int resId;
			switch (m_nSearchLang) {
				case 1: resId = R.string.txt_ocr_lang_type_japanese; break;
				case 2: resId = R.string.txt_ocr_lang_type_chinese_simple; break;
				case 3: resId = R.string.txt_ocr_lang_type_chinese_traditional; break;
				case 4: resId = R.string.txt_ocr_lang_type_korean; break;
				case 10: resId = R.string.txt_ocr_lang_type_english; break;
				case 11: resId = R.string.txt_ocr_lang_type_germany; break;
				case 12: resId = R.string.txt_ocr_lang_type_french; break;
				case 13: resId = R.string.txt_ocr_lang_type_italy; break;
				case 14: resId = R.string.txt_ocr_lang_type_spanish; break;
				case 15: resId = R.string.txt_ocr_lang_type_portugal; break;
				case 16: resId = R.string.txt_ocr_lang_type_russian; break;
				case 17: resId = R.string.txt_ocr_lang_type_swedish; break;
				case 18: resId = R.string.txt_ocr_lang_type_norwegian; break;
				case 19: resId = R.string.txt_ocr_lang_type_finnish; break;
				case 20: resId = R.string.txt_ocr_lang_type_dutch; break;
				case 21: resId = R.string.txt_ocr_lang_type_danish; break;
				case 22: resId = R.string.txt_ocr_lang_type_greek; break;
				case 23: resId = R.string.txt_ocr_lang_type_hungarian; break;
				case 24: resId = R.string.txt_ocr_lang_type_polish; break;
				case 25: resId = R.string.txt_ocr_lang_type_czech; break;
				case 26: resId = R.string.txt_ocr_lang_type_romanian; break;
				case 27: resId = R.string.txt_ocr_lang_type_arabic; break;
				case 28: resId = R.string.txt_ocr_lang_type_vietnamese; break;
				case 29: resId = R.string.txt_ocr_lang_type_indonesian; break;
				case 30: resId = R.string.txt_ocr_lang_type_thai; break;
				case 31: resId = R.string.txt_ocr_lang_type_turkish; break;
				default: resId = R.string.txt_ocr_lang_type_auto; break;
			}
			// This depends on the activity having set m_curContext before the fragment builds this
			// text.
			return ScanSettingActivity.m_curContext.getResources().getString(resId);
		}

		/**
		 * Only "p_1", in any letter case, counts as one page per PDF. Null, "0" and any other
		 * string give false.
		 */
		private boolean isOnePagePdf(String split) {
			if (split != null) {
				if (split.equalsIgnoreCase("0")) {
					return false;
				}
				if (split.equalsIgnoreCase("p_1")) {
					return true;
				}
			}
			return false;
		}

		private void settingImageProcessFiletype() {
			// The progress indicator goes on first, so every exit path, including the early return
			// below, must switch it off.
			ScanSettingActivity.processingProgress(true);
			if (ScanSettingActivity.m_hashMap == null) {
				ScanSettingActivity.processingProgress(false);
				return;
			}
			// This entry is kept unchanged so that onFailure can restore the map to its pre-edit
			// state.
			final ProcessingSettingInfo processingSettingInfo = ScanSettingActivity.m_hashMap.get(ScanSettingActivity.m_select);
			String externalService = processingSettingInfo.getExternalService();
			String displayServiceName = processingSettingInfo.getDisplayServiceName();
			String syncExternalService = processingSettingInfo.getSyncExternalService();
			int colorMode = processingSettingInfo.getColorMode();
			int resolution = processingSettingInfo.getResolution();
			int scanningSide = processingSettingInfo.getScanningSide();
			boolean autoRotation = processingSettingInfo.isAutoRotation();
			boolean blankPage = processingSettingInfo.isBlankPage();
			int compression = processingSettingInfo.getCompression();
			int ocrLang = processingSettingInfo.getOcrLang();
			String folderID = processingSettingInfo.getFolderID();
			String folderPath = processingSettingInfo.getFolderPath();
			String folderTitle = processingSettingInfo.getFolderTitle();
			int externalServiceType = processingSettingInfo.getExternalServiceType();
			int externalServiceAuthenticated = processingSettingInfo.getExternalServiceAuthenticated();
			boolean eDocumentMode = processingSettingInfo.isEDocumentMode();
			boolean forBusinessMode = processingSettingInfo.isForBusinessMode();
			boolean redeyeCorrection = processingSettingInfo.isRedeyeCorrection();
			boolean fadingCorrection = processingSettingInfo.isFadingCorrection();
			boolean automationCorrection = processingSettingInfo.isAutomationCorrection();
			// File format 0 cannot keep color mode 3, so the color mode drops to 0 and the flag
			// makes a successful save show an alert about it.
			if (m_nImgSettingFileFormat == 0 && 3 == colorMode) {
				bColorModeAlert = true;
				colorMode = 0;
			}

			// Converts the displayed date format position to the stored date format value.
			int dateFormat;
			// The SDK call below receives the raw display position, while the stored info gets the
			// converted value. For example, position 0 is stored as 2, and position 1 or any
			// unknown position is stored as 1.
			switch (ScanSettingActivity.m_nFileNameDateFormat_display) {
				case 0: dateFormat = 2; break;
				case 2: dateFormat = 0; break;
				case 3: dateFormat = 5; break;
				case 4: dateFormat = 4; break;
				case 5: dateFormat = 3; break;
				case 6: dateFormat = 8; break;
				case 7: dateFormat = 7; break;
				case 8: dateFormat = 6; break;
				default: dateFormat = 1; break;
			}

			ProcessingSettingInfo newInfo = new ProcessingSettingInfo(m_nImgSettingFileFormat,
					m_strImgSettingPdfFileSplit, autoRotation, externalService, displayServiceName, syncExternalService,
					resolution, colorMode, scanningSide, compression, blankPage, ocrLang, folderID, folderPath,
					folderTitle, externalServiceType, externalServiceAuthenticated, eDocumentMode, forBusinessMode,
					m_bSearchable, m_nSearchMode, m_nSearchLang, ScanSettingActivity.m_nFileNameRules, dateFormat,
					ScanSettingActivity.m_bFileNameOption, ScanSettingActivity.m_strFileNameFixed,
					ScanSettingActivity.m_nFileNameDateType, ScanSettingActivity.m_strFileNameExtractRule,
					ScanSettingActivity.m_nTransfer_file_type, ScanSettingActivity.m_nOcrCountry, redeyeCorrection,
					fadingCorrection, automationCorrection);
			// The map is updated before the SDK call because the call is given the whole map. On
			// failure the entry captured above is put back.
			ScanSettingActivity.m_hashMap.put(ScanSettingActivity.m_select, newInfo);

			SCloudSdkManager.setImageProcSetting(new SCloudSdkManager.SetImageProcSettingCallbacks() {
				@Override
				protected void onSuccess() {
					// Taking the backup and the page only after success makes the next failure
					// roll back to this saved state, not to the older one.
					backupValues();
					m_nBackupPage = m_nCurrentPage;
					initFragment();
					ScanSettingActivity.processingProgress(false);
					if (true == bColorModeAlert) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ScanSettingActivity.m_curContext);
						builder.setMessage(getResources().getString(R.string.text_scan_setting_alert_color_mode));
						builder.setPositiveButton(getResources().getString(R.string.button_close),
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								bColorModeAlert = false;
							}
						});
						builder.setCancelable(true);
						builder.create().show();
					}
				}

				@Override
				protected void onFailure(SCloudError e, ArrayList<String> displayMsg) {
					MyLog.addLog(ScanSettingActivity.Tag,
							"setImageProcSetting Failure. ErrorCode: " + String.valueOf(e.getErrCode()), true);
					// The fields, the map entry and the page are all rolled back together, so the
					// screen matches what the server still holds.
					restoreValues();
					ScanSettingActivity.m_hashMap.put(ScanSettingActivity.m_select, processingSettingInfo);
					m_nCurrentPage = m_nBackupPage;
					initFragment();
					ScanSettingActivity.processingProgress(false);
					// The forced color mode change was rolled back with everything else, so the
					// alert is dropped rather than shown.
					if (true == bColorModeAlert) {
						bColorModeAlert = false;
					}
					AlertDialogFragment.getInstance(e, displayMsg).show(getFragmentManager(), ScanSettingActivity.Tag);
				}
			}, ScanSettingActivity.m_hashMap, ScanSettingActivity.m_bDefault, ScanSettingActivity.m_nFileNameRules,
					ScanSettingActivity.m_nFileNameDateFormat_display, ScanSettingActivity.m_bFileNameOption,
					ScanSettingActivity.m_strFileNameFixed, ScanSettingActivity.m_nFileNameDateType,
					ScanSettingActivity.m_nFeed, ScanSettingActivity.m_bIsReleaseHold,
					ScanSettingActivity.m_bRemoveStreak);
		}
	}

	/***** File Name Format Fragment *****/
	public static class FileNameFormatFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
		/**
		 * These match the values of m_nCurrentPage, one for each file name rule.
		 */
		private static final int PAGE1_DATE_AND_TITLE = 1;
		private static final int PAGE2_SCAN_DATE = 2;
		private static final int PAGE3_STATIC_NAME = 3;
		private static final String Tag = "FileNameFormatFragment";
		private TextView m_filenameExample;
		private LinearLayout m_llDateAndTitle;
		private LinearLayout m_llScanDate;
		private LinearLayout m_llStaticName;
		private int m_nBackupPage;
		private RadioButton m_rdoDateAndTitle;
		private RadioButton m_rdoScanDate;
		private RadioButton m_rdoStaticName;
		private CompoundButton m_subAlwaysScanDate;
		private LinearLayout m_subDateFormat;
		private LinearLayout m_subExtraction;
		private LinearLayout m_subHeaderString;
		private LinearLayout m_subOcrLang;
		private TextView m_txtDateAndTitleSummary;
		private TextView m_txtDateFormatSummary;
		private TextView m_txtExtractionSummary;
		private TextView m_txtHeaderStringSummary;
		private TextView m_txtOcrLangType;
		private View ocrView;
		private View rootView;
		private int m_nCurrentPage = 1;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Rule 1 opens page 2, rule 2 opens page 3, and any other value opens page 1.
			int rules = ScanSettingActivity.m_nFileNameRules;
			if (rules == 1) {
				m_nCurrentPage = 2;
			} else if (rules == 2) {
				m_nCurrentPage = 3;
			} else {
				m_nCurrentPage = 1;
			}
			// The photo setting does not allow the date-and-title rule; switch it to scan date.
			if (m_nCurrentPage == 1 && ScanSettingActivity.m_select.equalsIgnoreCase("photo")) {
				m_nCurrentPage = 2;
				ScanSettingActivity.m_nFileNameRules = 1;
				settingImageProcessFilename();
			}
			// The backup runs after the possible forced change, so a later rollback returns to the
			// corrected rule rather than to rule 0.
			ScanSettingActivity.backupValues();
			m_nBackupPage = m_nCurrentPage;
		}
	}
}
