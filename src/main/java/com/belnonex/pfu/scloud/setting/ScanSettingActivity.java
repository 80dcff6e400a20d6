package com.belnonex.pfu.scloud.setting;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AlertDialogFragment;
import com.belnonex.pfu.scloud.ExternalServicesInfo;
import com.belnonex.pfu.scloud.ProcessingSettingInfo;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.ScanSettingInfo;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.MyProgressDialog;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The scan setting screen for apps.<br>
 */

public class ScanSettingActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener {

	private static final String ARG_EXTERNAL_SERVICE_NAME = "strExternalServiceName";
	private static final String ARG_IMG_SETTING_E_DOCUMENT_MODE = "bImg_setting_e_document_mode";
	private static final String ARG_IMG_SETTING_FILE_FORMAT = "nImgSettingFileFormat";
	private static final String ARG_IMG_SETTING_PDF_FILE_SPLIT = "strImgSettingPdfFileSplit";
	private static final String ARG_PDF_FILE_SPLIT_MODE = "nPdfFileSplitMode";
	private static final String ARG_PDF_SEARCHABLE = "bPdfSearchable";
	private static final String ARG_PDF_SEARCH_LANG = "bPdfSearchLanguage";
	private static final String ARG_PDF_SEARCH_MODE = "bPdfSearchMode";
	private static final String ARG_PDF_SPLITTABLE_SERVICE = "bPdfSplittableService";

	/**
	 * The instance variable to assign the Context object of this Activity consistently.<br>
	 */
	protected static Context m_curContext;

	private ImageButton imgBtnInfo;

	private static String Tag = "ScanSettingActivity";
	private static Toolbar toolbar;

	private static final int SAME_TIME_MAX = 5;
	private static final int HEADER_NAME_MAX = 64;
	/**
	 * 1000 * 60 * 60 * 24 * 14 = 1,209,600,000 ms, which still fits in int arithmetic before
	 * widening to long.
	 */
	private static final long TIME_TWO_WEEK = 1000 * 60 * 60 * 24 * 14;

	private static final int HELP_ID_TOP = 0;
	private static final int HELP_ID_FILENAME = 1;
	private static final int HELP_ID_DETAIL = 2;
	private static final int HELP_ID_EXTRACTION_ITEM = 3;
	private static final int HELP_ID_DATE_FORMAT = 4;
	private static final int HELP_ID_FILE_FORMAT = 5;

	private static int m_nHelpID = HELP_ID_TOP;

	private static String m_select;

	private static String[] m_affixCard;
	private static String[] m_affixReceipt;
	private static String[] m_affixDocument;
	private static String[] m_affixDefault;
	private static int m_nFileNameRules;
	private static int m_nFileNameDateFormat_display;
	private static int m_nFileNameDateType;
	private static String m_strFileNameExtractRule;
	private static String m_strFileNameFixed;
	private static int m_nBackupRules;
	private static int m_nBackupDateType;
	private static int m_nBackupDateFormat;
	private static String m_strBackupExtractRule;
	private static String m_strBackupFixed;
	private static boolean m_bFileNameOption;
	private static boolean m_bBackupOption;
	private static int m_nOcrLang;
	private static int m_nOcrCountry;
	private static String m_accountLocale;
	private static boolean m_bDefault;
	private static int m_nFeed;
	private static boolean m_bIsReleaseHold;
	private static HashMap<String, ProcessingSettingInfo> m_hashMap;
	private static int m_nClassificationType;
	private static boolean m_bRemoveStreak;
	private static boolean m_bPaperProection;
	private static int m_nTransfer_file_type;


	/**
	 * At most SAME_TIME_MAX (5) progress dialogs can be tracked at once.
	 */
	private static MyProgressDialog[] m_progressDialog = new MyProgressDialog[SAME_TIME_MAX];
	private static int m_progressCount;

	private static ScanSettingInfo m_ScanSettingInfo;

	private static ArrayList <ExternalServicesInfo> exServiceList;

	/**
	 * The Activity's onCreate().<br>
	 *
	 * @param savedInstanceState The Activity's savedInstanceState.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every screen size except xlarge is locked to portrait.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

		setContentView(R.layout.toolbar_layout);

		// This field is static, so each new instance replaces the context that the static helpers
		// below read.
		m_curContext = this;

		m_affixCard = makeExtensionAffix("card", getResources(), null, false);
		m_affixReceipt = makeExtensionAffix("receipt", m_curContext.getResources(), null, false);
		m_affixDocument = makeExtensionAffix("document", m_curContext.getResources(), null, false);
		m_affixDefault = makeExtensionAffix("unclassified", m_curContext.getResources(), null, false);


		Toolbar Mtoolbar = findViewById(R.id.toolbar);
		toolbar = Mtoolbar;
		// Without a toolbar the settings are never loaded and no fragment is shown.
		if (null == Mtoolbar) {
			MyLog.addLog(Tag, "onCreate() toolbar == null", false);
			return;
		}
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbar.setNavigationIcon(R.drawable.ic_menu_back);
		toolbar.setTitleTextColor(Color.WHITE);
		CommonUtils.marqueeTitle(toolbar);

		imgBtnInfo = findViewById(R.id.img_btn_info);
		imgBtnInfo.setOnClickListener(this);
		imgBtnInfo.setOnTouchListener(this);
		imgBtnInfo.setVisibility(View.VISIBLE);

		processingProgress(true);

		// The three loads run one after another: external services, then image processing
		// settings, then scan settings. The fragment is shown only after all three succeed, so it
		// can read every static field filled here. Any failure hides the progress and shows an
		// error dialog whose button leaves the screen.
		SCloudSdkManager.getExtServicesList(new SCloudSdkManager.GetExtServicesListCallbacks() {
			@Override
			protected void onSuccess(ArrayList<ExternalServicesInfo> serviceList) {
				exServiceList = serviceList;


				SCloudSdkManager.getImageProcSetting(new SCloudSdkManager.GetImageProcSettingCallbacks() {
					@Override
					protected void onSuccess(HashMap<String, ProcessingSettingInfo> hashMap, boolean bDefault,
												int nFileNameRules, int nFileNameDateFormat, boolean bFileNameOption, String strFileNameFixed, int nFileNameDateType, int nFeed, boolean isReleaseHold, boolean bRemoveStreak, int nClassificationType) {
                        m_bDefault = bDefault;
						m_hashMap = hashMap;
						m_nFileNameRules = nFileNameRules;
						m_nFileNameDateFormat_display = nFileNameDateFormat;
						m_bFileNameOption = bFileNameOption;
						m_strFileNameFixed = strFileNameFixed;
                        m_nFileNameDateType = nFileNameDateType;
						m_nFeed = nFeed;
						m_bIsReleaseHold = isReleaseHold;
						m_bRemoveStreak = bRemoveStreak;
						m_nClassificationType = nClassificationType;

						SCloudSdkManager.getScanSetting(new SCloudSdkManager.GetScanSettingCallbacks() {
							@Override
							protected void onSuccess(ScanSettingInfo scanSettingInfo) {
								processingProgress(false);

								m_ScanSettingInfo = scanSettingInfo;

								// After a re-creation the fragment manager restores the existing
								// fragment, so a new one is added only on a first start.
								if (savedInstanceState == null) {
									getFragmentManager().beginTransaction().replace(R.id.content_toolbar_layout, new ScanSettingFragment()).commit();
								}

							}

							@Override
							protected void onFailure(SCloudError sCloudError, ArrayList<String> statusCode) {
								processingProgress(false);
								MyLog.addLog(Tag, "getScanSetting failure. ErrorCode: " + String.valueOf(sCloudError.getErrCode()), true);
								Log.d(Tag, "getScanSetting failure. ErrorCode: " + String.valueOf(sCloudError.getErrCode()));
								AlertDialogFragment alertDialogFragment = AlertDialogFragment.getInstance(sCloudError, statusCode);
								alertDialogFragment.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
									@Override
									public void onClick() {
										onBackPressed();
									}
								});
								alertDialogFragment.show(getFragmentManager(), Tag);
							}
						}, 0);
					}

					@Override
					protected void onFailure(SCloudError sCloudError, ArrayList<String> statusCode) {
						processingProgress(false);
						MyLog.addLog(Tag, "getImageProcSetting failure. ErrorCode: " + String.valueOf(sCloudError.getErrCode()), true);
						Log.d(Tag, "getImageProcSetting failure. ErrorCode: " + String.valueOf(sCloudError.getErrCode()));
						AlertDialogFragment alertDialogFragment = AlertDialogFragment.getInstance(sCloudError, statusCode);
						alertDialogFragment.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
							@Override
							public void onClick() {
								onBackPressed();
							}
						});
						alertDialogFragment.show(getFragmentManager(), Tag);
					}
				});

			}

			@Override
			protected void onFailure(SCloudError sCloudError, ArrayList<String> statusCode) {
				processingProgress(false);
				MyLog.addLog(Tag, "getExtServicesList Failure. ErrorCode: " + String.valueOf(sCloudError.getErrCode()), true);
				AlertDialogFragment alertDialogFragment = AlertDialogFragment.getInstance(sCloudError, statusCode);
				alertDialogFragment.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
					@Override
					public void onClick() {
						onBackPressed();
					}
				});
				alertDialogFragment.show(getFragmentManager(), Tag);
			}
		}, 0);



	}

	/**
	 * The Activity's onOptionsItemSelected().<br>
	 *
	 * @param item The selected MenuItem.
	 * @return true when the home button was handled
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The Activity's onBackPressed().<br>
	 */
	@Override
	public void onBackPressed() {

		// Fragments on the back stack are popped one at a time before the activity finishes.
		if (getFragmentManager().getBackStackEntryCount() == 0) {
			finish();
		} else {
			getFragmentManager().popBackStack();
		}
	}

	/**
	 * The Activity's onClick().<br>
	 *
	 * @param v The button to be pushed.<br>
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_btn_info: {
				// HELP_ID_TOP and any unknown id open the scan setting help page.
				if (HELP_ID_FILENAME == m_nHelpID) {
					CommonUtils.callOnlineHelp("screen_file_name_format", getFragmentManager());
				} else if (HELP_ID_DETAIL == m_nHelpID) {
					CommonUtils.callOnlineHelp("screen_profile", getFragmentManager());
				} else if (HELP_ID_EXTRACTION_ITEM == m_nHelpID) {
					CommonUtils.callOnlineHelp("screen_extraction_item", getFragmentManager());
				} else if (HELP_ID_DATE_FORMAT == m_nHelpID) {
					CommonUtils.callOnlineHelp("screen_date_format", getFragmentManager());
				} else if (HELP_ID_FILE_FORMAT == m_nHelpID) {
					CommonUtils.callOnlineHelp("screen_file_format", getFragmentManager());
				} else {
					CommonUtils.callOnlineHelp(5, "screen_scan_setting_mobile", getFragmentManager());
				}
				break;
			}
		}
	}

	/**
	 * The Activity's onTouch().<br>
	 *
	 * @param v     The button to be pushed.<br>
	 * @param event The action of onTouch.<br>
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Multi-touch events are consumed so the info button neither changes colour nor clicks.
		if (event.getPointerCount() != 1) {
			return true;
		}

		boolean ret = false;
		if (R.id.img_btn_info == v.getId()) {
			// Returning false lets the touch reach onClick(); this listener only changes the
			// pressed background.
			ret = false;
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					imgBtnInfo.setBackgroundResource(R.color.image_button_info_down);
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					ret = false;
					imgBtnInfo.setBackgroundResource(com.belnonex.pfu.camerascanner.R.color.transparent);
					break;
				default:
					break;
			}

		}
		return ret;
	}

	/**
	 * Make a file name exmple.<br>
	 *
	 * @param is_mango Flag passed on to getFilenameDate().<br>
	 * @return File Name
	 */
	private static String makeFilenameExample(boolean is_mango) {
		String filename_example = "";
		ArrayList<Integer> summaryRules;
		String[] affix;
		String strResult = "";
		String fileDate = "";
		Resources originalRes = m_curContext.getResources();


		// A rules value of 1 shows only the date, and 2 shows only the fixed text. Any other value
		// builds the name from the extraction rule.
		if (m_nFileNameRules == 1) {
			fileDate = getFilenameDate(is_mango);
			filename_example = m_curContext.getResources().getString(R.string.filename_example)
				+ fileDate;
		} else if (m_nFileNameRules != 2) {

			summaryRules = splitExtractRule();
			Resources r = originalRes;
			final String localeString = EntityManager.loadLocale();
			String acc_locale = ((localeString != null) ? localeString : Locale.getDefault().toString());

			Locale original_acc;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				original_acc = originalRes.getConfiguration().getLocales().get(0);
			} else {
				original_acc = originalRes.getConfiguration().locale;
			}

			// Pick the resources matching the OCR language (0: follow the account locale)
			switch (m_nOcrLang) {
				case 1:
					r = CommonUtils.getResourcesByLocale(originalRes, "ja");
					break;
				case 10:
					r = CommonUtils.getResourcesByLocale(originalRes, "en");
					break;
				case 4:
					r = CommonUtils.getResourcesByLocale(originalRes, "ko");
					break;
				case 2:
					r = CommonUtils.getResourcesByLocale(originalRes, "zh-rCN");
					break;
				case 3:
					r = CommonUtils.getResourcesByLocale(originalRes, "zh-rTW");
					break;
				case 12:
					r = CommonUtils.getResourcesByLocale(originalRes, "fr");
					break;
				case 11:
					r = CommonUtils.getResourcesByLocale(originalRes, "de");
					break;
				case 13:
					r = CommonUtils.getResourcesByLocale(originalRes, "it");
					break;
				case 14:
					r = CommonUtils.getResourcesByLocale(originalRes, "es");
					break;
				case 15:
					r = CommonUtils.getResourcesByLocale(originalRes, "pt");
					break;
				case 0:
					// acc_locale is never null here, because the fallback
					// Locale.getDefault().toString() does not return null.
					if (acc_locale != null) {
						if (acc_locale.toLowerCase().startsWith("ja")) {
							r = CommonUtils.getResourcesByLocale(originalRes, "ja");
						} else if (acc_locale.toLowerCase().startsWith("en")) {
							r = CommonUtils.getResourcesByLocale(originalRes, "en");
						} else if (acc_locale.toLowerCase().startsWith("fr")) {
							r = CommonUtils.getResourcesByLocale(originalRes, "fr");
						} else if (acc_locale.toLowerCase().startsWith("de")) {
							r = CommonUtils.getResourcesByLocale(originalRes, "de");
						} else if (acc_locale.toLowerCase().startsWith("it")) {
							r = CommonUtils.getResourcesByLocale(originalRes, "it");
						} else if (acc_locale.toLowerCase().startsWith("es")) {
							r = CommonUtils.getResourcesByLocale(originalRes, "es");
						} else if (acc_locale.toLowerCase().startsWith("pt")) {
							r = CommonUtils.getResourcesByLocale(originalRes, "pt");
						} else {
							r = CommonUtils.getResourcesByLocale(originalRes, "en");
						}
					}
					break;
				default:
					r = CommonUtils.getResourcesByLocale(originalRes, "en");
					break;
			}

			// The affixes are built while the resources are switched to the OCR language. The
			// locale is restored right after, so the "filename_example" prefix below uses the
			// screen language.
			affix = makeExtensionAffix(m_select, r, getFilenameDate(is_mango), true);
			CommonUtils.resetLocale(originalRes, original_acc);

			if ((summaryRules.size() != 0)) {
				// Indices in summaryRules are 1-based, hence the - 1. For example, [2, 1] joins
				// affix[1] and affix[0] with "_".
				strResult = affix[summaryRules.get(0) - 1];

				for (int i = 1; i < summaryRules.size(); i++) {
					strResult += ("_" + affix[summaryRules.get(i) - 1]);
				}
			}
			filename_example = originalRes.getString(R.string.filename_example) + strResult;
		} else {
			filename_example = m_curContext.getResources().getString(R.string.filename_example)
				+ m_strFileNameFixed;
		}

		return filename_example;
	}


	/**
	 * Split Extract rule by number and alphabet.<br>
	 *
	 * @return Extract rule
	 */
	private static ArrayList<Integer> splitExtractRule() {
		int nNumber;
		int ch_int;

		final String localeString = EntityManager.loadLocale();
		String acc_locale = ((localeString != null) ? localeString : Locale.getDefault().toString());
		String country = CommonUtils.getRegion(acc_locale);

		ArrayList<Integer> summaryRules = new ArrayList<Integer>();
		if (m_strFileNameExtractRule != null) {

			for (int i = 0; i < m_strFileNameExtractRule.length(); i++) {
				ch_int = m_strFileNameExtractRule.charAt(i);
				// Maps one rule character to a 1-based affix index: '1'..'9' give 1..9, '0' gives
				// 10 and 'A'..'Z' give 11..36. Any other character gives 0, which every check
				// below rejects. For example, "30A" becomes [3, 10, 11].
				if (ch_int <= 0x39 && ch_int >= 0x31) {
					nNumber = ch_int - 0x30;
				} else if (ch_int == 0x30) {
					nNumber = 0xa;
				} else if (ch_int >= 0x41 && ch_int <= 0x5a) {
					nNumber = ch_int - 0x41 + 0xb;
				} else {
					nNumber = 0x0;
				}

				if (m_select.equalsIgnoreCase("card")
					&& (nNumber <= m_affixCard.length && nNumber >= 1)) {
					summaryRules.add(nNumber);
				} else if (m_select.equalsIgnoreCase("receipt")
					&& (nNumber <= m_affixReceipt.length && nNumber >= 1)) {
					summaryRules.add(nNumber);
				} else if (m_select.equalsIgnoreCase("document")
					&& (nNumber <= m_affixDocument.length && nNumber >= 1)) {
					summaryRules.add(nNumber);
				} else if (country.equals("JP")
					&& m_select.equalsIgnoreCase("receipt")
					&& (nNumber <= m_affixReceipt.length + 1 && nNumber >= 1)) {
					summaryRules.add(nNumber);
				}
			}
		}
		// For "unclassified", every default affix is listed in order, whatever the rule string
		// holds. Rule characters never match the branches above for this category, so only this
		// loop fills the list.
		if (m_select.equalsIgnoreCase("unclassified")) {
			for (int i = 1; i <= m_affixDefault.length; i++) {
				summaryRules.add(i);
			}
		}

		return summaryRules;
	}

	/**
	 * Merge Extract rule.<br>
	 *
	 * @param rules Extract rule
	 * @return Extract rule
	 */
	private static String mergeExtractRule(final List<Integer> rules) {
		if (rules == null) {
			return "";
		}

		// Inverse of the mapping in splitExtractRule(): 10 becomes '0', 11..36 become 'A'..'Z' and
		// 1..9 become '1'..'9'. For example, [3, 10, 12] becomes "30B". An empty list gives "".
		char[] cha = new char[rules.size()];

		for (int j = 0; j < rules.size(); j++) {
			if (rules.get(j) == 10) {
				cha[j] = '0';
			} else if (rules.get(j) > 10) {
				cha[j] = (char) (rules.get(j) + 65 - 11);
			} else {
				cha[j] = (char) (rules.get(j) + 48);
			}
		}

		return new String(cha);
	}

	/**
	 * Make Extract item.<br>
	 *
	 * @return Text of Extract item, the affixes joined with "_"
	 */
	private static String makeExtractionSummaryText() {
		String strResult = "";
		ArrayList<Integer> summaryRules = null;
		String[] affix = null;

		summaryRules = splitExtractRule();

		// Any category other than card, receipt or document uses the default affixes.
		if (m_select.equalsIgnoreCase("card")) {
			affix = m_affixCard;
		} else if (m_select.equalsIgnoreCase("receipt")) {
			affix = m_affixReceipt;
		} else if (m_select.equalsIgnoreCase("document")) {
			affix = m_affixDocument;
		} else {
			affix = m_affixDefault;
		}

		if (summaryRules.size() != 0) {
			int count = 0;
			// Indices from splitExtractRule() start at 1, so the first one selects affix[0].
			strResult = affix[summaryRules.get(count) - 1];
			for (int i = 1; i < summaryRules.size(); i++) {

				strResult += ("_" + affix[summaryRules.get(i) - 1]);
			}
		}
		return strResult;
	}

}
