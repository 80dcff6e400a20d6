/*
 * Hosts the scan settings screens for each document type and sends every change to the service
 * through SCloudSdkManager. onCreate runs three chained loads (external services, then the
 * per-type image processing map, then the scanner settings), each started from the previous
 * success callback, and only then shows the top list fragment. From the top list the user opens a
 * detail fragment for one type, and from there the file type, file name format, date format and
 * extraction sub-screens, each pushed on the back stack. All edited values live in static fields
 * of the activity, so every fragment reads and writes the same state. A save rebuilds a
 * ProcessingSettingInfo, puts it in the shared map and sends the whole map. A failed save puts
 * back the old entry and the backed-up values, and a counted stack of progress dialogs brackets
 * every SDK call.
 */
package com.belnonex.pfu.scloud.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AccountInfo;
import com.belnonex.pfu.scloud.AlertDialogFragment;
import com.belnonex.pfu.scloud.ExternalServicesInfo;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.ProcessingSettingInfo;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.ScanSettingInfo;
import com.belnonex.pfu.scloud.SubscriptionInfo;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.MyProgressDialog;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The scan setting screen for apps.<br>
 *
 * スキャナ設定画面のViewクラス
 *
 * Settings state lives in static fields shared by the activity and its nested fragments. Every
 * instance reads and writes the same values, so a fragment sees whatever the last screen stored.
 *
 * Activity hosting the scan settings screens. Its static fields are shared by every instance and
 * read directly by the nested fragments, so each fragment sees whatever value was set last.
 *
 * The settings being edited live in static fields, and both fragments read and write them
 * directly. Any change in one fragment is seen by the other.
 *
 * Setting values are static fields so the nested fragment can read and write them directly. They
 * therefore outlive a single activity instance.
 *
 * Settings live in static fields, so they are shared with the nested fragment and outlast any
 * single instance.
 *
 * Activity whose scan settings live in static fields, so every FileNameFormatFragment instance
 * reads and writes the same shared state.
 *
 * Activity for the scan settings screens. Its static fields are shared state:
 * ScanSettingDetailFragment fills them and FileNameFormatFragment reads them back when it saves.
 *
 * Holds the current scan settings in static fields so that the nested fragment and its SDK
 * callbacks can read and update them without an activity reference. Being static, the values
 * outlive a single activity instance within the process.
 */
public class ScanSettingActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener {

	/**
	 * Bundle key names for the file type screen. The code that fills the bundle and
	 * FileTypeFragment.onCreate, which reads it, both write these same texts out as literal
	 * strings. A rename therefore has to change those literals too, or the screen reads default
	 * values.
	 */
	private static final String ARG_EXTERNAL_SERVICE_NAME = "strExternalServiceName";
	private static final String ARG_IMG_SETTING_E_DOCUMENT_MODE = "bImg_setting_e_document_mode";
	private static final String ARG_IMG_SETTING_FILE_FORMAT = "nImgSettingFileFormat";
	private static final String ARG_IMG_SETTING_PDF_FILE_SPLIT = "strImgSettingPdfFileSplit";
	private static final String ARG_PDF_FILE_SPLIT_MODE = "nPdfFileSplitMode";
	private static final String ARG_PDF_SEARCHABLE = "bPdfSearchable";
	private static final String ARG_PDF_SEARCH_LANG = "bPdfSearchLanguage";
	private static final String ARG_PDF_SEARCH_MODE = "bPdfSearchMode";
	private static final String ARG_PDF_SPLITTABLE_SERVICE = "bPdfSplittableService";

	// 現在のコンテキスト
	/**
	 * The instance variable to assign the Context object of this Activity consistently.<br>
	 *
	 * Must be an Activity, because the OCR dialog casts it to reach the layout inflater. It is
	 * also the context for both dialogs and the list adapter.
	 *
	 * Context used to build the unsupported-OCR-language dialog after a successful save.
	 *
	 * This is shared by the activity and its fragments, and the confirmation dialog is built on
	 * it.
	 *
	 * Both dialogs are built on this shared context, so it must be set to the current screen
	 * before either opens.
	 *
	 * Used as the context for both the adapters and the paper size dialog. AlertDialog needs an
	 * activity context here, not the application context.
	 */
	protected static Context m_curContext;

	/**
	 * Help button from the toolbar layout. onTouch swaps its background while it is pressed, and
	 * onClick opens the help topic that m_nHelpID selects for the screen now showing.
	 */
	private ImageButton imgBtnInfo;

	/**
	 * Log tag for this activity. It is also the tag under which error dialogs are shown, and
	 * FileTypeFragment reuses it through the class name for its logs and dialogs.
	 */
	private static String Tag = "ScanSettingActivity";
	/**
	 * Static so that every nested fragment can set its own title in onCreateView. It is assigned
	 * in onCreate before any fragment is added, and the fragments call setTitle on it without a
	 * null check.
	 */
	private static Toolbar toolbar;

	/**
	 * Used only as the length of the progress dialog array. That length is the cap
	 * processingProgress checks before it shows another dialog.
	 */
	private static final int SAME_TIME_MAX = 5;
	/**
	 * A limit of 64 characters. The fixed file name dialog in FileNameFormatFragment applies the
	 * same 64 as a literal, both in its LengthFilter and in its call to checkNewFileName.
	 */
	private static final int HEADER_NAME_MAX = 64;
	/**
	 * Two weeks in milliseconds: 1000*60*60*24*14 = 1,209,600,000. The product is computed in int
	 * and still fits below the int maximum before it is widened to long. getFilenameDate subtracts
	 * the same amount written out inline.
	 */
	private static final long TIME_TWO_WEEK = 1000 * 60 * 60 * 24 * 14;

	/**
	 * Help topic selectors stored in m_nHelpID. Most fragments write the bare numbers instead of
	 * these names (0 top, 1 file name, 2 detail, 3 extraction, 4 date format, 5 file format), so
	 * the values must stay as listed here.
	 */
	private static final int HELP_ID_TOP = 0;
	private static final int HELP_ID_FILENAME = 1;
	private static final int HELP_ID_DETAIL = 2;
	private static final int HELP_ID_EXTRACTION_ITEM = 3;
	private static final int HELP_ID_DATE_FORMAT = 4;
	private static final int HELP_ID_FILE_FORMAT = 5;

	// ヘルプID（ScanSettingDetailFragmentから書き込み）
	private static int m_nHelpID = HELP_ID_TOP;

	/**
	 * Chooses the OCR list and index mapping: "receipt", "card", or anything else for the long
	 * language list. It must be non-null before the OCR dialog opens, since equalsIgnoreCase is
	 * called on it.
	 *
	 * Key of the entry being edited. It is copied from ScanSettingDetailFragment.m_select in
	 * onCreateView, so FileNameFormatFragment updates the same entry.
	 */
	private static String m_select;

	/**
	 * Label arrays per type, built once in onCreate from the activity resources with no date and
	 * no sample name. splitExtractRule uses their lengths to reject out-of-range positions, and
	 * makeExtractionSummaryText and the extraction screen show their entries as they are.
	 */
	private static String[] m_affixCard;
	private static String[] m_affixReceipt;
	private static String[] m_affixDocument;
	private static String[] m_affixDefault;
	//ファイル名規約
	//ファイル名書式設定
	private static int m_nFileNameRules = 0; // 命名規則
	//２）ファイル名書式
	private static int m_nFileNameDateFormat_display = 0;// 日付フォーマット
	//日付種別
	private static int m_nFileNameDateType = 0;	// 日付設定 0:ダミー使用 1: 本日使用
	/**
	 * Extract rule string. Each character selects a 1-based label position: '1' to '9' give 1 to
	 * 9, '0' gives 10 and 'A' to 'Z' give 11 to 36. splitExtractRule decodes it and
	 * mergeExtractRule encodes it.
	 */
	private static String m_strFileNameExtractRule;         //抜き出しルール
	// 付加文字列(ファイル名)
	private static String m_strFileNameFixed; // 固定文字列
	/**
	 * Snapshot written by backupValues and read back by restoreValues after a failed file name
	 * save. It covers the rule, date format, time option, fixed text and date type, but not the
	 * extract rule, which has its own backup field below.
	 */
	private static int m_nBackupRules = 0;	//命名規則
	private static int m_nBackupDateType = 0;	// 日付設定 0:ダミー使用 1: 本日使用
	private static int m_nBackupDateFormat = 0;	//日付フォーマット
	/**
	 * Extract rule as it stood before the current edit. Only FilenameExtractionFragment sets and
	 * restores it, around its own save of the rule string.
	 */
	private static String m_strBackupExtractRule;
	private static String m_strBackupFixed; //固定文字列
	//オプション指定
	private static boolean m_bFileNameOption = false;// 自動命名オプション
	private static boolean m_bBackupOption = false;	//自動命名オプション
	//ocr言語
	//OCR言語
	private static int m_nOcrLang = 0; // OCR言語の選択
	/**
	 * Country code that replaces m_nOcrLang for receipts. makeOcrCountryText and
	 * getTextOcrCountryIndex read it, and settingImageProcessTextOcr writes it only when the
	 * selected type is receipt.
	 */
	private static int m_nOcrCountry = 0; // OCR言語の選択(国選択)
	/**
	 * Locale of the account, set when getAccount succeeds in FileNameFormatFragment.
	 * getFilenameDate and both date format screens call toLowerCase on it, so it must be set
	 * before any of them runs; as a static String it starts out null.
	 */
	private static String m_accountLocale;
	/**
	 * Flag returned by getImageProcSetting and passed back unchanged on every setImageProcSetting
	 * call. ScanSettingFragment.initList1 uses it to choose between offering only the unclassified
	 * entry and offering the separate per-type entries.
	 */
	private static boolean m_bDefault;
	// フィード先 //
	private static int m_nFeed = 0;                                             //媒体の送り方
	/**
	 * Scanner option loaded at start and sent back unchanged on every image processing save in
	 * this class; nothing here edits it.
	 */
	private static boolean m_bIsReleaseHold = false;                              //ReleaseHold
	/**
	 * Settings per document type, keyed by the same strings that m_select holds. It is replaced as
	 * a whole only after the SDK accepts a new map, so it keeps the last accepted state.
	 *
	 * Scan settings keyed by the setting type ("unclassified", "document", "card", "receipt",
	 * "photo"). The whole map is sent to SCloudSdkManager.setImageProcSetting on every save.
	 *
	 * This is static state shared with ScanSettingDetailFragment. settingImageProcess reads it,
	 * and m_hashMap is replaced after a successful read-back.
	 *
	 * 外部サーバ情報保持用
	 */
	private static HashMap<String, ProcessingSettingInfo> m_hashMap;
	private static int m_nClassificationType;
	/**
	 * Last streak removal value the server accepted. The switch on the top screen sends its new
	 * value as an argument and copies it here only in onSuccess, so on failure this field still
	 * holds the old value and the switch is reset from it.
	 */
	private static boolean m_bRemoveStreak = false;                               //RemoveStreak
	/**
	 * Last paper protection value the server accepted. It is reread from m_ScanSettingInfo each
	 * time the row is built and is used to put the switch back when a save fails.
	 */
	private static boolean m_bPaperProection;
	/**
	 * Passed as the transfer file type of the edited entry whenever one of the savers below
	 * rebuilds a ProcessingSettingInfo for the selected type.
	 */
	private static int m_nTransfer_file_type = 0;           //変換形式

	/**
	 * At most SAME_TIME_MAX (5) progress dialogs can be tracked at once.
	 *
	 * This array caps how many progress dialogs can be stacked. Its length (5) is the limit
	 * checked in processingProgress.
	 */
	private static MyProgressDialog[] m_progressDialog = new MyProgressDialog[SAME_TIME_MAX];
	/**
	 * Number of progress dialogs currently open. It also serves as the index of the next free slot
	 * in m_progressDialog, so each show must be matched by exactly one hide.
	 */
	private static int m_progressCount;

	/**
	 * Scanner-level settings such as paper size and paper protection, loaded by getScanSetting.
	 * ScanSettingFragment changes this object in place and sends the whole object with
	 * addScanSetting.
	 */
	private static ScanSettingInfo m_ScanSettingInfo;

	/**
	 * External service list loaded first in onCreate. The visibility checks loop over it directly;
	 * only FileTypeFragment.getExternalServicesInfo checks it for null before use.
	 */
	private static ArrayList <ExternalServicesInfo> exServiceList;

	/**
	 * The Activity's onCreate().<br>
	 *
	 * @param savedInstanceState The Activity's savedInstanceState.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Phones are locked to portrait. Only devices whose screen size bucket is XLARGE leave the
		// orientation unspecified, so they may rotate.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

		// The layout provides the toolbar, the help button and the content_toolbar_layout
		// container that every fragment transaction in this class replaces.
		setContentView(R.layout.toolbar_layout);

		// Set before any fragment or progress dialog exists, because processingProgress, the
		// adapters and the dialogs are all built on this static context.
		m_curContext = this;

		// Built from the current resources with no date override and bBase false, so index 0 keeps
		// its plain type label. makeFilenameExample builds a separate localized copy for the
		// preview, so these arrays stay unlocalized.
		m_affixCard = makeExtensionAffix("card", getResources(), null, false);
		m_affixReceipt = makeExtensionAffix("receipt", m_curContext.getResources(), null, false);
		m_affixDocument = makeExtensionAffix("document", m_curContext.getResources(), null, false);
		m_affixDefault = makeExtensionAffix("unclassified", m_curContext.getResources(), null, false);


		// When the layout has no toolbar, onCreate stops here. No SDK load starts and no fragment
		// is added, because the fragments would call setTitle on the toolbar.
		Toolbar Mtoolbar = findViewById(R.id.toolbar);
		toolbar = Mtoolbar;
		if (null == Mtoolbar) {
			MyLog.addLog(Tag, "onCreate() toolbar == null", false);
			return;
		}
		setSupportActionBar(toolbar);
		// The built-in title is hidden; each fragment sets the toolbar title itself when it builds
		// its view.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbar.setNavigationIcon(R.drawable.ic_menu_back);
		toolbar.setTitleTextColor(Color.WHITE);
		CommonUtils.marqueeTitle(toolbar);

		// The help button takes both listeners: onTouch only changes the background and returns
		// false, so the click still reaches onClick.
		imgBtnInfo = findViewById(R.id.img_btn_info);
		imgBtnInfo.setOnClickListener(this);
		imgBtnInfo.setOnTouchListener(this);
		imgBtnInfo.setVisibility(View.VISIBLE);

		// One progress dialog covers all three chained loads. Every path that ends (the last
		// success or any of the three failures) calls processingProgress(false) once, so the
		// counter returns to zero.
		processingProgress(true);

		// The loads run one after another: services, then the image processing map, then the
		// scanner settings. The top fragment is created only after all three succeed, because it
		// reads exServiceList, m_hashMap and m_ScanSettingInfo as soon as it builds its view.
		SCloudSdkManager.getExtServicesList(new SCloudSdkManager.GetExtServicesListCallbacks() {
			@Override
			protected void onSuccess(ArrayList<ExternalServicesInfo> serviceList) {
				exServiceList = serviceList;


				SCloudSdkManager.getImageProcSetting(new SCloudSdkManager.GetImageProcSettingCallbacks() {
					@Override
					protected void onSuccess(HashMap<String, ProcessingSettingInfo> hashMap, boolean bDefault,
												int nFileNameRules, int nFileNameDateFormat, boolean bFileNameOption, String strFileNameFixed, int nFileNameDateType, int nFeed, boolean isReleaseHold, boolean bRemoveStreak, int nClassificationType) {
                        // Stores the shared file name defaults and the whole per-type map. The
                        // values for each type are copied out of the map later, by
                        // ScanSettingDetailFragment.setScanSetting, when the user opens that type.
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

								// When the activity is recreated, the fragment manager restores
								// the fragments it already had, so a new top fragment is added
								// only on a first start. This avoids stacking a second list over
								// the restored one.
								if (savedInstanceState == null) {
									getFragmentManager().beginTransaction().replace(R.id.content_toolbar_layout, new ScanSettingFragment()).commit();
								}

							}

							@Override
							protected void onFailure(SCloudError sCloudError, ArrayList<String> statusCode) {
								processingProgress(false);
								MyLog.addLog(Tag, "getScanSetting failure. ErrorCode: " + String.valueOf(sCloudError.getErrCode()), true);
								Log.d(Tag, "getScanSetting failure. ErrorCode: " + String.valueOf(sCloudError.getErrCode()));
								// Any failed load shows the error dialog. Its button calls
								// onBackPressed, which finishes the activity because no fragment
								// has been pushed yet.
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

		// The toolbar home arrow behaves like the back key, so it pops one sub-screen or finishes
		// the activity.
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

		// Every sub-screen is pushed with addToBackStack, so back pops one level. An empty stack
		// means the top list is showing, and the activity finishes.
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
		// Each fragment writes m_nHelpID in onCreateView, so the topic follows whichever screen
		// last built its view. When a pop brings back an earlier fragment, that fragment rebuilds
		// its view and writes its own value again.
		switch (v.getId()) {
			case R.id.img_btn_info: {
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
					// The top screen and any unrecognized ID use the overload that takes an extra
					// leading argument.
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

		// A touch with more than one pointer is consumed with no change to the background.
		if (event.getPointerCount() != 1) {
			return true;
		}

		boolean ret = false;
		// Only the pressed look is handled here. Returning false in every case lets the normal
		// click processing continue, so onClick still opens the help topic.
		if (R.id.img_btn_info == v.getId()) {
			ret = false;
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					imgBtnInfo.setBackgroundResource(R.color.image_button_info_down);
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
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
		// Builds the sample file name shown under each file name screen. Rule 1 (scan date)
		// appends only the formatted date, rule 2 (fixed name) appends m_strFileNameFixed, and any
		// other rule appends the selected labels joined with '_' after switching the resources to
		// the OCR language. The bTime argument is passed through to getFilenameDate.
		String filename_example = "";
		ArrayList<Integer> summaryRules;
		String[] affix;
		String strResult = "";
		String fileDate = "";
		Resources originalRes = m_curContext.getResources();


		// Scan date rule: the preview is the fixed prefix plus the date string from
		// getFilenameDate, with the time part when bTime and the time option are both set.
		if (m_nFileNameRules == 1) {
			fileDate = getFilenameDate(is_mango);
			filename_example = m_curContext.getResources().getString(R.string.filename_example)
				+ fileDate;
		} else if (m_nFileNameRules != 2) {

			// 1-based positions into the label array. For unclassified, splitExtractRule ignores
			// the rule string and returns every position.
			summaryRules = splitExtractRule();
			Resources r = originalRes;
			// Uses the saved locale, or the device default when none was saved. Only its language
			// prefix matters below, so for example "fr_CA" selects French resources.
			final String localeString = EntityManager.loadLocale();
			String acc_locale = ((localeString != null) ? localeString : Locale.getDefault().toString());

			Locale original_acc;
			// The current locale is saved so that resetLocale can switch the shared resources back
			// once the localized labels have been read.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				original_acc = originalRes.getConfiguration().getLocales().get(0);
			} else {
				original_acc = originalRes.getConfiguration().locale;
			}

			// Pick the resources matching the OCR language (0: follow the account locale)
			switch (m_nOcrLang) {
				// OCR language codes select resource locales: 1 ja, 10 en, 4 ko, 2 zh-rCN, 3
				// zh-rTW, 12 fr, 11 de, 13 it, 14 es and 15 pt. Code 0 follows the account locale,
				// and any other code falls to English.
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
				// Code 0 picks a locale from the account locale prefix among ja, en, fr, de, it,
				// es and pt, and defaults to English otherwise. acc_locale is never null here
				// because of the fallback above, so the null check always passes.
				case 0:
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

			// The formatted date replaces the date label, and bBase true swaps the type label for
			// a sample type name, so the preview shows sample values instead of item names. For
			// example, the document array becomes sample name, date, title.
			affix = makeExtensionAffix(m_select, r, getFilenameDate(is_mango), true);
			// Switches the locale back before any other lookup; the example prefix below is read
			// from originalRes after this call, in the user's own language.
			CommonUtils.resetLocale(originalRes, original_acc);

			// Example: rule "21" for document gives [2, 1], so the result is affix[1] + "_" +
			// affix[0], which is the date followed by the sample type name. An empty rule leaves
			// only the prefix.
			if ((summaryRules.size() != 0)) {
				strResult = affix[summaryRules.get(0) - 1];

				for (int i = 1; i < summaryRules.size(); i++) {
					strResult += ("_" + affix[summaryRules.get(i) - 1]);
				}
			}
			// The localized part is appended to a prefix read in the restored locale.
			filename_example = originalRes.getString(R.string.filename_example) + strResult;
		} else {
			// Fixed name rule: the preview is the prefix plus the fixed text exactly as stored.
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
		// Decodes m_strFileNameExtractRule into 1-based label positions for the selected type, in
		// rule order. Characters outside the valid ranges and positions beyond the type's label
		// list are dropped. Duplicates are kept as they appear.
		int nNumber;
		int ch_int;

		// The country is needed only by the last branch, which also tests for receipts.
		final String localeString = EntityManager.loadLocale();
		String acc_locale = ((localeString != null) ? localeString : Locale.getDefault().toString());
		String country = CommonUtils.getRegion(acc_locale);

		ArrayList<Integer> summaryRules = new ArrayList<Integer>();
		if (m_strFileNameExtractRule != null) {

			for (int i = 0; i < m_strFileNameExtractRule.length(); i++) {
				ch_int = m_strFileNameExtractRule.charAt(i);
				// Example: "3A" decodes to 3 and 11, and "0" decodes to 10. Any other character
				// becomes 0, which every branch below rejects through its >= 1 test.
				if (ch_int <= 0x39 && ch_int >= 0x31) {
					nNumber = ch_int - 0x30;
				} else if (ch_int == 0x30) {
					nNumber = 0xa;
				} else if (ch_int >= 0x41 && ch_int <= 0x5a) {
					nNumber = ch_int - 0x41 + 0xb;
				} else {
					nNumber = 0x0;
				}

				// Each type is bounded by the length of its own label array: card 13, receipt 9,
				// document 3. For types not named in these branches, such as photo, the rule
				// string adds nothing.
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
					&& (nNumber <= m_affixReceipt.length && nNumber >= 1)) {
					summaryRules.add(nNumber);
				}
			}
		}
		// Unclassified ignores the rule string and always lists every position, 1 and 2, so its
		// summary and preview show the date and then the title.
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
		// Inverse of splitExtractRule. A null list gives an empty string, 10 becomes '0', 11 and
		// up become letters starting at 'A', and 1 to 9 become their digits. Example: [2, 1, 11]
		// becomes "21A".
		if (rules == null) {
			return "";
		}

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
		// Joins the plain labels of the selected positions with '_' for the summary row. Card,
		// receipt and document use their own arrays, and every other type uses the two-entry
		// default array.
		String strResult = "";
		ArrayList<Integer> summaryRules = null;
		String[] affix = null;

		summaryRules = splitExtractRule();

		if (m_select.equalsIgnoreCase("card")) {
			affix = m_affixCard;
		} else if (m_select.equalsIgnoreCase("receipt")) {
			affix = m_affixReceipt;
		} else if (m_select.equalsIgnoreCase("document")) {
			affix = m_affixDocument;
		} else {
			affix = m_affixDefault;
		}

		// An empty list returns the empty string, so nothing is read from the array when no
		// position is selected.
		if (summaryRules.size() != 0) {
			int count = 0;
			strResult = affix[summaryRules.get(count) - 1];
			for (int i = 1; i < summaryRules.size(); i++) {

				strResult += ("_" + affix[summaryRules.get(i) - 1]);
			}
		}
		return strResult;
	}

	/**
	 * ファイル名付加情報を取得する
	 */
	private static String[] makeExtensionAffix(String src, Resources res, String strTitlDate, boolean bBase) {
		// Returns one label per extractable item, in the order the rule positions refer to: 13 for
		// card, 9 for receipt, 3 for document and 2 for any other type. Index 0 is the type label,
		// except in the two-entry case, where index 0 is the date.
		String [] rtnStr = null;
		
		// A null Resources falls back to the shared context's resources.
		if(null == res){
			res = m_curContext.getResources();
		}
		if (src.equalsIgnoreCase("card")) {
			rtnStr = new String[] {
				res.getString(R.string.filename_extraction_type),				// 種類
				res.getString(R.string.filename_extraction_card_scan_date),		// 読取日付
				res.getString(R.string.filename_extraction_card_store_name),	// 会社名
				res.getString(R.string.filename_extraction_card_department),	// 所属
				res.getString(R.string.filename_extraction_card_name),			// 氏名
				res.getString(R.string.filename_extraction_card_position),		// 役職名
				res.getString(R.string.filename_extraction_card_call),			// 携帯電話番号
				res.getString(R.string.filename_extraction_card_fax),			// FAX番号
				res.getString(R.string.filename_extraction_card_post),			// 郵便番号
				res.getString(R.string.filename_extraction_card_address),		// 住所
				res.getString(R.string.filename_extraction_card_email),			// e-mailアドレス
				res.getString(R.string.filename_extraction_card_url),			// URL
				res.getString(R.string.filename_extraction_card_phone)			// 代表電話番号
			};
		} else if (src.equalsIgnoreCase("receipt")) {
			rtnStr = new String[] {
				res.getString(R.string.filename_extraction_type),				// 種類
				res.getString(R.string.filename_extraction_receipt_date),		// 日付
				res.getString(R.string.filename_extraction_receipt_supplier),	// 購入元店舗名
				res.getString(R.string.filename_extraction_receipt_payment),	// 決済情報
				res.getString(R.string.filename_extraction_receipt_card_type),	// カードタイプ
				res.getString(R.string.filename_extraction_receipt_card_code),	// カード下4桁
				res.getString(R.string.filename_extraction_receipt_tax),		// 合計税
				res.getString(R.string.filename_extraction_receipt_money),		// 合計金額
				res.getString(R.string.filename_extraction_receipt_currency)	// 通貨
			};
		} else if (src.equalsIgnoreCase("document")) {
			rtnStr = new String[] {
				res.getString(R.string.filename_extraction_type),				// 種類
				res.getString(R.string.filename_extraction_doc_date),			// 日付
				res.getString(R.string.filename_doc_title),						// タイトル
			};
		} else {
			rtnStr = new String[] {
				res.getString(R.string.filename_extraction_doc_date),			// 日付
				res.getString(R.string.filename_doc_title),						// タイトル
			};
		}
		// A non-empty date string replaces the date label: index 0 for unclassified and index 1
		// for every other type.
		if( null != strTitlDate && !strTitlDate.isEmpty()){
			if (src.equalsIgnoreCase("unclassified")) {
				rtnStr[0] = strTitlDate;
			} else {
				rtnStr[1] = strTitlDate;
			}
		}
		// bBase swaps the type label for a sample type name only for document, card and receipt;
		// the two-entry default keeps its first entry.
		if( bBase ){
			if (src.equalsIgnoreCase("document")) {
				rtnStr[0] = res.getString(R.string.filename_example_document);	// 種類
			} else if (src.equalsIgnoreCase("card")) {
				rtnStr[0] = res.getString(R.string.filename_example_card);
			} else if (src.equalsIgnoreCase("receipt")) {
				rtnStr[0] = res.getString(R.string.filename_example_receipt);
			}
		}
		return rtnStr;
	}

	/**
	 * OCR言語を取得する
	 */
	private static String makeOcrLangText() {
		// Maps the OCR language code to its display name. Code 0, the unlisted codes 5 to 9 and
		// any other unknown code all show the automatic label.
		String strRtn = null;
		switch (m_nOcrLang) {
			case 1:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_japanese);
				break;
			case 2:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_chinese_simple);
				break;
			case 3:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_chinese_traditional);
				break;
			case 4:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_korean);
				break;
			case 10:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_english);
				break;
			case 11:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_germany);
				break;
			case 12:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_french);
				break;
			case 13:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_italy);
				break;
			case 14:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_spanish);
				break;
			case 15:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_portugal);
				break;
			case 16:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_russian);
				break;
			case 17:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_swedish);
				break;
			case 18:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_norwegian);
				break;
			case 19:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_finnish);
				break;
			case 20:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_dutch);
				break;
			case 21:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_danish);
				break;
			case 22:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_greek);
				break;
			case 23:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_hungarian);
				break;
			case 24:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_polish);
				break;
			case 25:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_czech);
				break;
			case 26:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_romanian);
				break;
			case 27:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_arabic);
				break;
			case 28:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_vietnamese);
				break;
			case 29:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_indonesian);
				break;
			case 30:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_thai);
				break;
			case 31:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_turkish);
				break;

			default:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_auto);
				break;
		}
		return strRtn;
	}

	/**
	 * OCR国地域言語を取得する
	 */
	private static String makeOcrCountryText() {
		// Country codes 0 to 16 each have a label, and unknown codes show the automatic label.
		// These are the codes that settingImageProcessTextOcr writes for receipts.
		String strRtn = null;

		switch (m_nOcrCountry) {
			case 0:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_auto);
				break;
			case 1:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_australia_english);
				break;
			case 2:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_canada_english);
				break;
			case 3:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_canada_french);
				break;
			case 4:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_china_chinese_simplified);
				break;
			case 5:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_france_french);
				break;
			case 6:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_germany_german);
				break;
			case 7:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_italy_italian);
				break;
			case 8:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_japan_japanese);
				break;
			case 9:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_russia_russian);
				break;
			case 10:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_singapore_english);
				break;
			case 11:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_korea_korean);
				break;
			case 12:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_spain_spanish);
				break;
			case 13:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_taiwan_chinese_traditional);
				break;
			case 14:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_uk_english);
				break;
			case 15:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_us_english);
				break;
			case 16:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_portugal_portuguese);
				break;

			default:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_auto);
				break;
		}

		return strRtn;
	}

	/**
	 * サンプルのファイル名の日付部分を取得する
	 */
	private static String getFilenameDate( boolean bTime ){
		// 2週間前の日付(サンプル用)
		long lCurrent = System.currentTimeMillis();
		// The sample goes two weeks back (14*24*60*60*1000 = 1,209,600,000 ms) only when the rule
		// is date-and-title (0) and date type 0 is selected; every other combination shows the
		// current time.
		if( 0 == m_nFileNameRules && 0 == m_nFileNameDateType ){
			lCurrent -= 14 * 24 * 60 * 60 * 1000;
		}
		// Each of the nine display formats reads a date pattern resource and, when the time option
		// is on and bTime is true, appends a time pattern before creating the SimpleDateFormat.
		SimpleDateFormat sdf;
		// The Japanese-account branches of formats 2, 5 and 8 create the format without a locale,
		// which uses the device default. Every other pattern uses Locale.US, so month and weekday
		// names come out in English.
		switch( m_nFileNameDateFormat_display ){
		case 1:
		{
			String str = m_curContext.getResources().getString(R.string.example_filename_date_type2);
			if( m_bFileNameOption && bTime ){
				str += m_curContext.getResources().getString(R.string.example_filename_time_type2);
				sdf = new SimpleDateFormat(str, Locale.US);
			} else {
				sdf = new SimpleDateFormat(str, Locale.US);
			}
		}
			break;
		case 2:
		{
			String str;
			// m_accountLocale must already be set; it is null until getAccount succeeds in
			// FileNameFormatFragment.
			if (m_accountLocale.toLowerCase().startsWith("ja")) {
				str = m_curContext.getResources().getString(R.string.example_filename_date_type3);
				if (m_bFileNameOption && bTime) {
					str += m_curContext.getResources().getString(R.string.example_filename_time_type3cn);
					sdf = new SimpleDateFormat(str);
				} else {
					sdf = new SimpleDateFormat(str);
				}
			} else {
				str = m_curContext.getResources().getString(R.string.example_filename_date_type3nj);
				if (m_bFileNameOption && bTime) {
					str += m_curContext.getResources().getString(R.string.example_filename_time_type3nj);
					sdf = new SimpleDateFormat(str, Locale.US);
				} else {
					sdf = new SimpleDateFormat(str, Locale.US);
				}
			}
		}
			break;
		case 3:
		{
			String str = m_curContext.getResources().getString(R.string.example_filename_date_type4);
			if( m_bFileNameOption && bTime ){
				str += m_curContext.getResources().getString(R.string.example_filename_time_type1);
				sdf = new SimpleDateFormat(str, Locale.US);
			} else {
				sdf = new SimpleDateFormat(str, Locale.US);
			}
		}
			break;
		case 4:
		{
			String str = m_curContext.getResources().getString(R.string.example_filename_date_type5);
			if( m_bFileNameOption && bTime ){
				str += m_curContext.getResources().getString(R.string.example_filename_time_type2);
				sdf = new SimpleDateFormat(str, Locale.US);
			} else {
				sdf = new SimpleDateFormat(str, Locale.US);
			}
		}
			break;
		case 5:
		{
			String str;
			if (m_accountLocale.toLowerCase().startsWith("ja")) {
				str = m_curContext.getResources().getString(R.string.example_filename_date_type6);
				if (m_bFileNameOption && bTime) {
					str += m_curContext.getResources().getString(R.string.example_filename_time_type3);
					sdf = new SimpleDateFormat(str);
				} else {
					sdf = new SimpleDateFormat(str);
				}
			} else {
				str = m_curContext.getResources().getString(R.string.example_filename_date_type6nj);
				if (m_bFileNameOption && bTime) {
					str += m_curContext.getResources().getString(R.string.example_filename_time_type3nj);
					sdf = new SimpleDateFormat(str, Locale.US);
				} else {
					sdf = new SimpleDateFormat(str, Locale.US);
				}
			}
		}
			break;
		case 6:
		{
			String str = m_curContext.getResources().getString(R.string.example_filename_date_type7);
			if( m_bFileNameOption && bTime ){
				str 	+= m_curContext.getResources().getString(R.string.example_filename_time_type1);
				sdf = new SimpleDateFormat(str, Locale.US);
			} else {
				sdf = new SimpleDateFormat(str, Locale.US);
			}
		}
			break;
		case 7:
		{
			String str = m_curContext.getResources().getString(R.string.example_filename_date_type8);
			if( m_bFileNameOption && bTime ){
				str += m_curContext.getResources().getString(R.string.example_filename_time_type2);
				sdf = new SimpleDateFormat(str, Locale.US);
			} else {
				sdf = new SimpleDateFormat(str, Locale.US);
			}
		}
			break;
		case 8:
		{
			String str;
			if (m_accountLocale.toLowerCase().startsWith("ja")) {
				str = m_curContext.getResources().getString(R.string.example_filename_date_type9);
				if (m_bFileNameOption && bTime) {
					str += m_curContext.getResources().getString(R.string.example_filename_time_type3);
					sdf = new SimpleDateFormat(str);
				} else {
					sdf = new SimpleDateFormat(str);
				}
			} else {
				str = m_curContext.getResources().getString(R.string.example_filename_date_type9nj);
				if (m_bFileNameOption && bTime) {
					str += m_curContext.getResources().getString(R.string.example_filename_time_type3nj);
					sdf = new SimpleDateFormat(str, Locale.US);
				} else {
					sdf = new SimpleDateFormat(str, Locale.US);
				}
			}
		}
			break;
		// Display format 0 and any unknown value share the first pattern, matching the first radio
		// button checked by showRadioCheck.
		case 0:
		default:
		{
			String str = m_curContext.getResources().getString(R.string.example_filename_date_type1);
			if( m_bFileNameOption && bTime ){
				str += m_curContext.getResources().getString(R.string.example_filename_time_type1);
				sdf = new SimpleDateFormat(str, Locale.US);
			} else {
				sdf = new SimpleDateFormat(str, Locale.US);
			}
		}
		}
		// The date is formatted at the end, after the pattern has been chosen; both lCurrent and
		// sdf are set on every path.
		return sdf.format(new Date(lCurrent));
	}

	private static void backupValues(){
		// Snapshot taken when a file name screen is created and again after each accepted save, so
		// restoreValues always returns the fields to the last state the server took.
		m_nBackupRules = m_nFileNameRules;// 命名規則
		m_nBackupDateFormat = m_nFileNameDateFormat_display;					// 日付フォーマット
		m_bBackupOption = m_bFileNameOption;//自動命名オプション
		m_strBackupFixed = m_strFileNameFixed; // 固定文字列
		m_nBackupDateType	= m_nFileNameDateType;			// 日付設定 0:ダミー使用 1: 本日使用
	}

	private static void restoreValues(){
		// Reverses backupValues field by field after a failed save. The extract rule and the OCR
		// values are not part of this snapshot; their savers keep their own copies.
		m_nFileNameRules = m_nBackupRules;// 命名規則
		m_nFileNameDateFormat_display = m_nBackupDateFormat;					// 日付フォーマット
		m_bFileNameOption = m_bBackupOption;//自動命名オプション
		m_strFileNameFixed = m_strBackupFixed; // 固定文字列
		m_nFileNameDateType = m_nBackupDateType;	// 日付設定 0:ダミー使用 1: 本日使用
	}

	/**
	 * Converts a displayed date format position to the stored date format value.
	 */
	private static int toStoredDateFormat(int display) {
		// Display positions and stored codes differ: 0 and 2 swap, 3 and 5 swap, 6 and 8 swap, 4
		// and 7 stay, and 1 or any unknown value gives 1. The table is its own inverse, so
		// setScanSetting uses the same pairs to go the other way.
		switch (display) {
			case 0: return 2;
			case 2: return 0;
			case 3: return 5;
			case 4: return 4;
			case 5: return 3;
			case 6: return 8;
			case 7: return 7;
			case 8: return 6;
			default: return 1;
		}
	}

	/**
	 * 処理中表示を行う
	 * @param bShow	true：表示, false：非表示
	 */
	private static void processingProgress(boolean bShow) {
		// Shows or hides one dialog in a stack: show fills the next slot and hide empties the top
		// one, so every true call needs exactly one false call. When all five slots are in use, a
		// further show does nothing, but its paired hide still closes the top dialog.
		if( bShow ){
			// 表示時
			if( m_progressDialog.length <= m_progressCount ){
				// 最大表示数以上の場合、表示しない
				return;
			}

			// プログレス表示
			m_progressDialog[m_progressCount] = MyProgressDialog.show(
				m_curContext,
				m_curContext.getResources().getString(R.string.progress_msg)
			);
			// The counter moves up only after the dialog has been stored in its slot.
			m_progressCount++;
		} else {
			// 非表示時
			if( 1 > m_progressCount ){
				// 表示数が0以下の場合、非表示処理しない
				return;
			}

			// プログレス表示を終了する
			m_progressCount--;
			// The dismissed dialog's slot is cleared, so the array keeps no reference to it.
			if( null != m_progressDialog[m_progressCount] ){
				m_progressDialog[m_progressCount].dismiss();
				m_progressDialog[m_progressCount] = null;
			}
		}
	}

    /**
     * Screen for choosing which label items make up the file name and in what order. It lists
     * every label of the selected type, with the checked ones first in rule order, lets the user
     * toggle and drag them, and saves the resulting order as the extract rule string.
     */
    public static class FilenameExtractionFragment extends Fragment {

        private static final String Tag = "FilenameExtractionFragment";

        private TextView m_filenameExample;
        private RecyclerView m_recyclerView;
        private ItemTouchHelper m_itemTouchHelper;
        private CustomAdapter_menu4 m_dragListAdapter;
        /**
         * Plain labels of the selected type. Rows are matched back to label positions by comparing
         * their text with these entries.
         */
        private String[] m_affix;
        /**
         * 1-based label positions of the checked rows, in display order. setOrderByValues rebuilds
         * it in place, and mergeExtractRule turns it into the rule string.
         */
        private ArrayList<Integer> m_order;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            toolbar.setTitle(getResources().getString(R.string.filename_extraction));
            // 3 is the extraction item help topic.
            m_nHelpID = 3;

            View rootView = inflater.inflate(R.layout.extraction_setting, container,
                    false);

            m_filenameExample = (TextView) rootView.findViewById(R.id.txtExample);
            m_recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
            m_recyclerView.setHasFixedSize(true);

            LinearLayoutManager manager = new LinearLayoutManager(m_curContext);
            m_recyclerView.setLayoutManager(manager);

            if (m_select.equalsIgnoreCase("card")) {
                m_affix = m_affixCard;
            } else if (m_select.equalsIgnoreCase("receipt")) {
                m_affix = m_affixReceipt;
            } else if (m_select.equalsIgnoreCase("document")) {
                m_affix = m_affixDocument;
            } else {
                m_affix = m_affixDefault;
            }

            // m_select must already have been set by the detail fragment, because splitExtractRule
            // and the choice of label array both read it.
            m_order = splitExtractRule();
            initFragment();

            return rootView;
        }

        /**
         * Rebuilds the rows from m_order. Each checked position becomes a checked row and is
         * blanked in a copy of m_affix, then the remaining labels follow unchecked in array order.
         * Example for card with order [2, 5]: scan date and name come first, checked, then type,
         * company and the rest.
         */
        private void initFragment() {
            // .. 例のテキスト表示
            boolean dateMonthFlg = (0 != m_nFileNameRules);

            // .. 例を更新
            if (1 == m_nFileNameDateType) {
                // The preview includes the time part for any rule other than 0, or whenever date
                // type 1 is set.
                dateMonthFlg = true;
            }
            m_filenameExample.setText(makeFilenameExample(dateMonthFlg));

            // .. どの項目が有効か決める
            String[] pos1 = Arrays.copyOf(m_affix, m_affix.length);
            List<CustomData_Menu4> data = new ArrayList<>();
            CustomData_Menu4 model;
            for (int i = 0; i < m_order.size(); i++) {
                model = new CustomData_Menu4();
                // Positions are 1-based, so one is subtracted to read the array.
                model.setMenu(true, pos1[m_order.get(i) - 1]);
                data.add(model);
                // The emptied entries are skipped by the second loop, so each label appears only
                // once in the list.
                pos1[m_order.get(i) - 1] = "";
            }
            for (int i = 0; i < pos1.length; i++) {
                if (!pos1[i].equals("")) {
                    model = new CustomData_Menu4();
                    model.setMenu(false, pos1[i]);
                    data.add(model);
                }
            }

            // .. 設定してみる
            m_dragListAdapter = new CustomAdapter_menu4(data);
            // Dragging runs through MyItemTouchHelperCallback, which swaps list entries during the
            // drag and saves when the drag ends at a different position.
            m_itemTouchHelper = new ItemTouchHelper(new MyItemTouchHelperCallback(m_dragListAdapter));
            m_recyclerView.setAdapter(m_dragListAdapter);
            m_itemTouchHelper.attachToRecyclerView(m_recyclerView);
        }

        /**
         * Saves m_order as the extract rule of the selected type. It backs up the old rule, builds
         * a new entry that copies every other field from the stored one, puts it in the shared map
         * and sends the whole map. If the rule string has not changed, nothing is sent.
         */
        private void settingImageProcessExtractRule() {

            // The backup is taken before anything else, so the null-map exit below and the failure
            // callback can both restore it.
            m_strBackupExtractRule = m_strFileNameExtractRule;

            processingProgress(true);

            // With no map loaded, nothing can be sent; the rule is put back and the progress
            // dialog closed.
            if (m_hashMap == null) {
                m_strFileNameExtractRule = m_strBackupExtractRule;
                processingProgress(false);
                return;
            }

            // 表示上の日付書式を設定値に変換する
            int dateFormat = 1;
            // Display position to stored code, for example position 0 is sent as 2, and position 1
            // or any unknown position is sent as 1.
            if (0 == m_nFileNameDateFormat_display) {
                dateFormat = 2;
            } else if (2 == m_nFileNameDateFormat_display) {
                dateFormat = 0;
            } else if (3 == m_nFileNameDateFormat_display) {
                dateFormat = 5;
            } else if (4 == m_nFileNameDateFormat_display) {
                dateFormat = 4;
            } else if (5 == m_nFileNameDateFormat_display) {
                dateFormat = 3;
            } else if (6 == m_nFileNameDateFormat_display) {
                dateFormat = 8;
            } else if (7 == m_nFileNameDateFormat_display) {
                dateFormat = 7;
            } else if (8 == m_nFileNameDateFormat_display) {
                dateFormat = 6;
            }

            // The stored entry is kept in pi so that onFailure can put it back unchanged.
            final ProcessingSettingInfo pi = m_hashMap.get(m_select);
            String strSaveService = pi.getExternalService();
            String strDisplayServiceName = pi.getDisplayServiceName();
            String strSyncExternalService = pi.getSyncExternalService();
            int nFileFormat = pi.getFileFormat();
            String strPdfFileSplit = pi.getPdfFileSplit();
            int nFileColor = pi.getColorMode();
            int nScanResolution = pi.getResolution();
            int nBothSides = pi.getScanningSide();
            boolean bRotation = pi.isAutoRotation();
            boolean bBlank = pi.isBlankPage();
            int nCompression = pi.getCompression();
            int nOcrLang = pi.getOcrLang();
            String strPassingPointID = pi.getFolderID();
            String strFolderPath = pi.getFolderPath();
            String strFolderTitle = pi.getFolderTitle();
            int nDestination = pi.getExternalServiceType();
            int nAuthenticated = pi.getExternalServiceAuthenticated();
            boolean bEDocument = pi.isEDocumentMode();
            boolean bBusiness = pi.isForBusinessMode();
            boolean bPdfSearchable = pi.getSearchable();
            int nPdfSearchaMethod = pi.getSearchMode();
            int nPdfSearchaLang = pi.getSearchLang();
            // The rule string is rebuilt from the current order. Example: m_order [1, 3] gives
            // "13".
            m_strFileNameExtractRule = mergeExtractRule(m_order);
            boolean bRedeyeCorrection = pi.isRedeyeCorrection();
            boolean bFadingCorrection = pi.isFadingCorrection();
            boolean bAutomationCorrection = pi.isAutomationCorrection();

            // A tap or drop that leaves the same order sends nothing and only closes the progress
            // dialog.
            if (m_strFileNameExtractRule.equals( m_strBackupExtractRule )) {
                processingProgress(false);
                return;
            }

            // The file name fields other than the rule come from the shared statics, so the date
            // format, option, fixed text and date type of the screen are sent along with the new
            // rule.
            ProcessingSettingInfo psi = new ProcessingSettingInfo(
                    nFileFormat, strPdfFileSplit, bRotation, strSaveService,
                    strDisplayServiceName, strSyncExternalService, nScanResolution,
                    nFileColor, nBothSides, nCompression, bBlank, nOcrLang,
                    strPassingPointID, strFolderPath, strFolderTitle, nDestination,
                    nAuthenticated, bEDocument, bBusiness, bPdfSearchable,
                    nPdfSearchaMethod, nPdfSearchaLang, m_nFileNameRules, dateFormat,
                    m_bFileNameOption, m_strFileNameFixed, m_nFileNameDateType,
                    m_strFileNameExtractRule, m_nTransfer_file_type, m_nOcrCountry,
                    bRedeyeCorrection, bFadingCorrection, bAutomationCorrection);
            // The map is updated before the call because setImageProcSetting sends the whole map,
            // not the single entry.
            m_hashMap.put(m_select, psi);

            SCloudSdkManager.setImageProcSetting( new SCloudSdkManager.SetImageProcSettingCallbacks() {

                @Override
                protected void onSuccess() {
                    // The backup follows the new rule only after success, so a later failure falls
                    // back to this accepted state.
                    m_strBackupExtractRule = m_strFileNameExtractRule;

                    boolean dateMonthFlg = (0 != m_nFileNameRules);
                    if (1 == m_nFileNameDateType) {
                        dateMonthFlg = true;
                    }

                    m_filenameExample.setText(makeFilenameExample(dateMonthFlg));
                    processingProgress(false);
                }

                @Override
                protected void onFailure(SCloudError status, ArrayList<String> argList) {
                    MyLog.addLog(Tag, "setImageProcSetting Failure. ErrorCode: " + String.valueOf(status.getErrCode()), true);
                    // 戻す
                    m_strFileNameExtractRule = m_strBackupExtractRule;
                    // Puts the old entry back, then rebuilds m_order from the restored rule and
                    // redraws the list, so the checkboxes and order match the server again.
                    m_hashMap.put(m_select, pi);
                    m_order = splitExtractRule();
                    initFragment();
                    processingProgress(false);
                    AlertDialogFragment.getInstance(status, argList).show(getFragmentManager(), Tag);
                }
            }, m_hashMap, m_bDefault, m_nFileNameRules, dateFormat,
                    m_bFileNameOption, m_strFileNameFixed, m_nFileNameDateType,
                    m_nFeed, m_bIsReleaseHold, m_bRemoveStreak);
        }

        //Dragを開始するメソッド
        private void startDrag(RecyclerView.ViewHolder viewHolder) {
            // Called from the handle's ACTION_DOWN, because long-press dragging is turned off in
            // the callback.
            m_itemTouchHelper.startDrag(viewHolder);
        }

        //チェックされた項目の並び順から、m_affix上の位置（1始まり）のリストを作り直す
        private ArrayList<Integer> setOrderByValues(List<CustomData_Menu4> objects, ArrayList<Integer> order, String[] strArry) {
            // For each checked row in display order, appends the 1-based index of the first
            // m_affix entry with the same text. Example: checked rows name, then type, for card
            // give [5, 1]. If any argument is null, a new empty list is returned and order is left
            // untouched.
            String _strTmp;
            int nTmp;

            if ((strArry == null) || (order == null) || (objects == null)) {
                return new ArrayList<>();
            }

            // The caller's list is cleared in place. Callers pass m_order, so the field itself is
            // updated even where the return value is ignored.
            order.clear();

            for (int i = 0; i < objects.size(); i++) {
                if (objects.get(i).isChecked()) {
                    for (int j = 0; j < strArry.length; j++) {
                        _strTmp = strArry[j];
                        if (_strTmp.equals(objects.get(i).getAffix())) {
                            // ++j turns the 0-based index into a 1-based position; the break right
                            // after ends the inner loop, so the changed j is not used again.
                            nTmp = ++j;
                            order.add(nTmp);
                            break;
                        }
                    }

                }

            }

            return order;
        }

        //リスト表示用のAdapterクラス
        private class CustomAdapter_menu4 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

            private List<CustomData_Menu4> m_values = new ArrayList<>();
            /**
             * Number of checked rows. It is counted once in the constructor and kept in step by
             * each toggle, so the click handler can refuse to uncheck the last one.
             */
            private int m_count = 0;

            CustomAdapter_menu4(List<CustomData_Menu4> objects) {

                m_values = objects;

                // A null list becomes an empty one, so getItemCount returns 0 instead of failing.
                if (objects == null) {
                    m_values = new ArrayList<>();
                } else {
                    for (int i = 0; i < m_values.size(); i++) {
                        CustomData_Menu4 model = m_values.get(i);
                        if (model.isChecked()) {
                            m_count++;
                        }
                    }
                }
            }

            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scan_setting_list_item5, parent, false);
                return new MyViewHolder(view);
            }

            /**
             * Binds the checkbox and label, then attaches the row click and the drag handle. The
             * listeners are attached again on every bind, so they always refer to the holder being
             * bound.
             */
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

                final MyViewHolder myViewHolder = (MyViewHolder) holder;
                myViewHolder.m_checkMarkView.setChecked(m_values.get(position).isChecked());
                myViewHolder.m_extractAffix.setText(m_values.get(position).getAffix());

                myViewHolder.m_checkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is found by its label text rather than by position, because
                        // dragging changes positions. A label that cannot be found leaves
                        // nItemCount at -1.
                        int nItemCount = -1;
                        boolean bChecked = !myViewHolder.m_checkMarkView.isChecked();
                        myViewHolder.m_checkMarkView.setChecked(bChecked);
                        String strList = ((MyViewHolder) holder).m_extractAffix.getText().toString();
                        for (int i = 0; i < m_values.size(); i++) {
                            if (m_values.get(i).getAffix().equals(strList)) {
                                nItemCount = i;
                                break;
                            }
                        }
                        // Unchecking the only checked row, or a label that was not found, flips
                        // the checkbox back and saves nothing, so at least one item always stays
                        // in the rule.
                        if ((1 == m_count && !bChecked) || -1 == nItemCount) {
                            //.. どうしてもエラーになるとき
                            ((MyViewHolder) holder).m_checkMarkView.setChecked(!bChecked);
                        } else {
                            if (!bChecked) {
                                m_count--;
                            } else {
                                m_count++;
                            }

                            // The model is updated, m_order is rebuilt in place, and then the rule
                            // is saved. If that save fails, the whole list is rebuilt from the old
                            // rule.
                            m_values.get(nItemCount).setChecked(bChecked);
                            setOrderByValues(m_values, m_order, m_affix);
                            settingImageProcessExtractRule();
                        }
                    }
                });

                myViewHolder.m_handleLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only ACTION_DOWN starts the drag. Returning true for every event keeps
                        // touches on the handle from turning into a row click.
                        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                            startDrag(holder);
                        }

                        return true;
                    }
                });
            }

            public int getItemCount() {
                return m_values.size();
            }

            //リストアイテムが移動されたときに呼び出される
            public void swap(int firstPosition, int secondPosition) {
                // A drag moves a row one step at a time, and m_order is recomputed on every step.
                // Saving waits until clearView runs at the end of the drag.
                Collections.swap(m_values, firstPosition, secondPosition);
                m_order = setOrderByValues(m_values, m_order, m_affix);
                notifyItemMoved(firstPosition, secondPosition);
            }

            //ViewHolderクラス
            private class MyViewHolder extends RecyclerView.ViewHolder {

                private LinearLayout m_checkLayout;
                private CheckBox m_checkMarkView;
                private TextView m_extractAffix;
                private FrameLayout m_handleLayout;
                private RelativeLayout m_item5_layout;

                public MyViewHolder(View itemView) {

                    super(itemView);
                    m_checkLayout = (LinearLayout) itemView.findViewById(R.id.ll_check_view);

                    m_checkMarkView = (CheckBox) itemView.findViewById(R.id.check_mark);
                    m_extractAffix = (TextView) itemView.findViewById(R.id.txt_extract_affix);
                    m_handleLayout = (FrameLayout) itemView.findViewById(R.id.handle);
                    m_item5_layout = (RelativeLayout) itemView.findViewById(R.id.item5_layout);
                }
            }
        }

        /**
         * Row model holding a label and its checked state.
         */
        private class CustomData_Menu4 {

            private boolean bChecked;
            private String strAffix;

            public void setMenu(boolean bValue, String strTmp) {
                bChecked = bValue;
                strAffix = strTmp;
            }

            public String getAffix() {
                return strAffix;
            }

            public void setChecked(boolean bValue) {
                bChecked = bValue;
            }

            public boolean isChecked() {
                return bChecked;
            }
        }

        //Drag & Dropによるソートを実現するItemTouchHelper.Callbackクラス
        private class MyItemTouchHelperCallback extends ItemTouchHelper.Callback {

            private CustomAdapter_menu4 m_adapter = null;
            /**
             * Adapter position at which the current drag began. clearView compares the final
             * position with it to decide whether to save.
             */
            private int m_dragPos = 0;

            MyItemTouchHelperCallback(CustomAdapter_menu4 adapter) {
                m_adapter = adapter;
            }

            public boolean isLongPressDragEnabled() {
                // 長押しでのドラッグ開始はしない（ハンドルから開始する）
                return false;
            }

            /**
             * Vertical dragging only. With swipe flags set to zero, no swipe gesture is started.
             */
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                final int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                int fromPosition = source.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // Every move is accepted, so ItemTouchHelper keeps the dragged view moving with
                // the finger.
                m_adapter.swap(fromPosition, toPosition);

                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);

                // Puts back the normal row selector after the drag color that onSelectedChanged
                // applied.
                Drawable drawable = MyApplication.getAppContext().getResources().getDrawable(R.drawable.selector_for_trace_row);
                viewHolder.itemView.setBackgroundDrawable(drawable);

                // Dropping back at the starting position skips the save. Any other drop saves, and
                // the saver still returns early if the new rule string matches the old one.
                if (viewHolder.getAdapterPosition() != m_dragPos) {
                    settingImageProcessExtractRule();
                }
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);

                // Any active state, drag or swipe, tints the row with the drag color.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    int color = MyApplication.getAppContext().getResources().getColor(R.color.listDragColor);
                    viewHolder.itemView.setBackgroundColor(color);
                }

                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {// ACTION_STATE_DRAGから始まり、ドラッグ終了でACTION_STATE_IDLEになります。
                    // The start position is recorded only when a drag begins, not on other state
                    // changes.
                    int position = viewHolder.getAdapterPosition();
                    m_dragPos = position;
                }
            }
        }
    }

	/**
	 * Screen for the date pattern used in file names. It offers nine radio options and a switch
	 * that appends the time; each change is saved at once for the selected type, and the labels
	 * and preview are rebuilt to match.
	 */
	public static class FileNameDateFormatFragment extends Fragment implements
			View.OnClickListener {

		private static String Tag = "FileNameDateFormatFrag";

		private View rootView;
		private TextView m_filenameExample;
		private RadioButton m_rdoDateType1;
		private RadioButton m_rdoDateType2;
		private RadioButton m_rdoDateType3;
		private RadioButton m_rdoDateType4;
		private RadioButton m_rdoDateType5;
		private RadioButton m_rdoDateType6;
		private RadioButton m_rdoDateType7;
		private RadioButton m_rdoDateType8;
		private RadioButton m_rdoDateType9;
		private CompoundButton m_swAddTime;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Takes a snapshot of the shared file name fields before any edit, so a failed save
			// can return to them.
			backupValues();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			toolbar.setTitle(getResources().getString(R.string.filename_date_format));
			// 4 is the date format help topic.
			m_nHelpID = 4;

			// Reuses the file name layout; the lines below hide its first page and show only the
			// second, which holds the date options.
			rootView = inflater.inflate(R.layout.filename_setting, container, false);
			((ScrollView) rootView.findViewById(R.id.scrollView1)).setVisibility(View.GONE);
			((LinearLayout) rootView.findViewById(R.id.scrollView2)).setVisibility(View.VISIBLE);

			m_filenameExample = (TextView) rootView.findViewById(R.id.txtExample_filename_date);
			m_rdoDateType1 = (RadioButton) rootView.findViewById(R.id.rdo_date_type1);
			m_rdoDateType2 = (RadioButton) rootView.findViewById(R.id.rdo_date_type2);
			m_rdoDateType3 = (RadioButton) rootView.findViewById(R.id.rdo_date_type3);
			m_rdoDateType4 = (RadioButton) rootView.findViewById(R.id.rdo_date_type4);
			m_rdoDateType5 = (RadioButton) rootView.findViewById(R.id.rdo_date_type5);
			m_rdoDateType6 = (RadioButton) rootView.findViewById(R.id.rdo_date_type6);
			m_rdoDateType7 = (RadioButton) rootView.findViewById(R.id.rdo_date_type7);
			m_rdoDateType8 = (RadioButton) rootView.findViewById(R.id.rdo_date_type8);
			m_rdoDateType9 = (RadioButton) rootView.findViewById(R.id.rdo_date_type9);
			m_rdoDateType1.setOnClickListener(this);
			m_rdoDateType2.setOnClickListener(this);
			m_rdoDateType3.setOnClickListener(this);
			m_rdoDateType4.setOnClickListener(this);
			m_rdoDateType5.setOnClickListener(this);
			m_rdoDateType6.setOnClickListener(this);
			m_rdoDateType7.setOnClickListener(this);
			m_rdoDateType8.setOnClickListener(this);
			m_rdoDateType9.setOnClickListener(this);

			m_swAddTime = (CompoundButton) rootView.findViewById(R.id.add_time);
			initFragment();

			return rootView;
		}

		/**
		 * Sets each radio label to its date pattern name plus, when the time option is on, a
		 * matching time pattern name. Options 3, 6 and 9 choose Japanese or non-Japanese variants
		 * from the account locale. It also refreshes the preview, the switch and the radio check.
		 */
		private void initFragment() {
			String strToday = "";
			String strTime;
			if (m_bFileNameOption) {
				strTime = getResources().getString(R.string.filename_time_type1);
			} else {
				strTime = "";
			}
			strToday = getResources().getString(R.string.filename_date_type1);
			m_rdoDateType1.setText(strToday + strTime);

			if (m_bFileNameOption) {
				strTime = getResources().getString(R.string.filename_time_type2);
			} else {
				strTime = "";
			}
			strToday = getResources().getString(R.string.filename_date_type2);
			m_rdoDateType2.setText(strToday + strTime);

			// This screen is opened from the file name screen, whose content stays hidden until
			// getAccount has set m_accountLocale.
			if (m_accountLocale.toLowerCase().startsWith("ja")) {
				if (m_bFileNameOption) {
					strTime = getResources().getString(R.string.filename_time_type3cn);
				} else {
					strTime = "";
				}
				strToday = getResources().getString(R.string.filename_date_type3);
				m_rdoDateType3.setText(strToday + strTime);
			} else {
				if (m_bFileNameOption) {
					strTime = getResources().getString(R.string.filename_time_type3nj);
				} else {
					strTime = "";
				}
				strToday = getResources().getString(R.string.filename_date_type3nj);
				m_rdoDateType3.setText(strToday + strTime);

			}

			if (m_bFileNameOption) {
				strTime = getResources().getString(R.string.filename_time_type1);
			} else {
				strTime = "";
			}
			strToday = getResources().getString(R.string.filename_date_type4);
			m_rdoDateType4.setText(strToday + strTime);

			if (m_bFileNameOption) {
				strTime = getResources().getString(R.string.filename_time_type2);
			} else {
				strTime = "";
			}
			strToday = getResources().getString(R.string.filename_date_type5);
			m_rdoDateType5.setText(strToday + strTime);

			if (m_accountLocale.toLowerCase().startsWith("ja")) {
				if (m_bFileNameOption) {
					strTime = getResources().getString(R.string.filename_time_type3);
				} else {
					strTime = "";
				}
				strToday = getResources().getString(R.string.filename_date_type6);
				m_rdoDateType6.setText(strToday + strTime);
			} else {
				if (m_bFileNameOption) {
					strTime = getResources().getString(R.string.filename_time_type3nj);
				} else {
					strTime = "";
				}
				strToday = getResources().getString(R.string.filename_date_type6nj);
				m_rdoDateType6.setText(strToday + strTime);
			}

			if (m_bFileNameOption) {
				strTime = getResources().getString(R.string.filename_time_type1);
			} else {
				strTime = "";
			}
			strToday = getResources().getString(R.string.filename_date_type7);
			m_rdoDateType7.setText(strToday + strTime);

			if (m_bFileNameOption) {
				strTime = getResources().getString(R.string.filename_time_type2);
			} else {
				strTime = "";
			}
			strToday = getResources().getString(R.string.filename_date_type8);
			m_rdoDateType8.setText(strToday + strTime);

			if (m_accountLocale.toLowerCase().startsWith("ja")) {
				if (m_bFileNameOption) {
					strTime = getResources().getString(R.string.filename_time_type3);
				} else {
					strTime = "";
				}
				strToday = getResources().getString(R.string.filename_date_type9);
				m_rdoDateType9.setText(strToday + strTime);
			} else {
				if (m_bFileNameOption) {
					strTime = getResources().getString(R.string.filename_time_type3nj);
				} else {
					strTime = "";
				}
				strToday = getResources().getString(R.string.filename_date_type9nj);
				m_rdoDateType9.setText(strToday + strTime);
			}

			// The preview here always passes true for bTime, so the time part shows whenever the
			// option is on.
			m_filenameExample.setText(makeFilenameExample(true));

			// The listener is removed while the checked state is set from the field, so this
			// programmatic change does not start a save.
			m_swAddTime.setOnCheckedChangeListener(null);
			m_swAddTime.setChecked(m_bFileNameOption);
			m_swAddTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The new value is written first because the save reads the shared static. If
					// the save fails, restoreValues puts it back and the screen is rebuilt.
					m_bFileNameOption = isChecked;

					// initFragment runs right away to show the new labels, before the save has
					// finished. The failure callback calls initFragment again with the restored
					// values.
					settingImageProcessFilename();
					initFragment();
				}
			});

			showRadioCheck();
		}

		/**
		 * Clears all nine options, then checks the one for m_nFileNameDateFormat_display; 0 and
		 * any unknown value check the first option.
		 */
		private void showRadioCheck() {
			m_rdoDateType1.setChecked(false);
			m_rdoDateType2.setChecked(false);
			m_rdoDateType3.setChecked(false);
			m_rdoDateType4.setChecked(false);
			m_rdoDateType5.setChecked(false);
			m_rdoDateType6.setChecked(false);
			m_rdoDateType7.setChecked(false);
			m_rdoDateType8.setChecked(false);
			m_rdoDateType9.setChecked(false);

			if (1 == m_nFileNameDateFormat_display) {
				m_rdoDateType2.setChecked(true);
			} else if (2 == m_nFileNameDateFormat_display) {
				m_rdoDateType3.setChecked(true);
			} else if (3 == m_nFileNameDateFormat_display) {
				m_rdoDateType4.setChecked(true);
			} else if (4 == m_nFileNameDateFormat_display) {
				m_rdoDateType5.setChecked(true);
			} else if (5 == m_nFileNameDateFormat_display) {
				m_rdoDateType6.setChecked(true);
			} else if (6 == m_nFileNameDateFormat_display) {
				m_rdoDateType7.setChecked(true);
			} else if (7 == m_nFileNameDateFormat_display) {
				m_rdoDateType8.setChecked(true);
			} else if (8 == m_nFileNameDateFormat_display) {
				m_rdoDateType9.setChecked(true);
			} else {
				m_rdoDateType1.setChecked(true);
			}
		}

		@Override
		public void onClick( View v )
		{
			// Each option saves only when it differs from the current value. initFragment runs
			// after every click, even a repeated tap, so the radio group is always redrawn from
			// the stored value.
			switch (v.getId()) {
				case R.id.rdo_date_type1:
					if (0 != m_nFileNameDateFormat_display) {
						m_nFileNameDateFormat_display = 0;
						settingImageProcessFilename();
					}
					break;

				case R.id.rdo_date_type2:
					if (1 != m_nFileNameDateFormat_display) {
						m_nFileNameDateFormat_display = 1;
						settingImageProcessFilename();
					}
					break;

				case R.id.rdo_date_type3:
					if (2 != m_nFileNameDateFormat_display) {
						m_nFileNameDateFormat_display = 2;
						settingImageProcessFilename();
					}
					break;

				case R.id.rdo_date_type4:
					if (3 != m_nFileNameDateFormat_display) {
						m_nFileNameDateFormat_display = 3;
						settingImageProcessFilename();
					}
					break;

				case R.id.rdo_date_type5:
					if (4 != m_nFileNameDateFormat_display) {
						m_nFileNameDateFormat_display = 4;
						settingImageProcessFilename();
					}
					break;

				case R.id.rdo_date_type6:
					if (5 != m_nFileNameDateFormat_display) {
						m_nFileNameDateFormat_display = 5;
						settingImageProcessFilename();
					}
					break;

				case R.id.rdo_date_type7:
					if (6 != m_nFileNameDateFormat_display) {
						m_nFileNameDateFormat_display = 6;
						settingImageProcessFilename();
					}
					break;

				case R.id.rdo_date_type8:
					if (7 != m_nFileNameDateFormat_display) {
						m_nFileNameDateFormat_display = 7;
						settingImageProcessFilename();
					}
					break;

				case R.id.rdo_date_type9:
					if (8 != m_nFileNameDateFormat_display) {
						m_nFileNameDateFormat_display = 8;
						settingImageProcessFilename();
					}
					break;

				default:
					break;
			}
			initFragment();
		}

		/**
		 * Copies the selected entry, replaces its file name fields with the shared statics, puts
		 * it in the map and sends the whole map. On failure the old entry and the backed-up
		 * statics come back and the screen is redrawn.
		 */
		private void settingImageProcessFilename() {
			processingProgress(true);

			// With no map loaded, the progress dialog is closed and nothing is sent; the changed
			// static stays as set by the caller.
			if (m_hashMap == null) {
				processingProgress(false);
				return;
			}

			// Map the displayed radio index to the date format value sent to the service
			int nFileNameDateFormat = 1;

			// Display position to stored code. Example: display 2 is sent as 0, and display 1 is
			// sent as 1.
			if (0 == m_nFileNameDateFormat_display) {
				nFileNameDateFormat = 2;
			} else if (2 == m_nFileNameDateFormat_display) {
				nFileNameDateFormat = 0;
			} else if (3 == m_nFileNameDateFormat_display) {
				nFileNameDateFormat = 5;
			} else if (4 == m_nFileNameDateFormat_display) {
				nFileNameDateFormat = 4;
			} else if (5 == m_nFileNameDateFormat_display) {
				nFileNameDateFormat = 3;
			} else if (6 == m_nFileNameDateFormat_display) {
				nFileNameDateFormat = 8;
			} else if (7 == m_nFileNameDateFormat_display) {
				nFileNameDateFormat = 7;
			} else if (8 == m_nFileNameDateFormat_display) {
				nFileNameDateFormat = 6;
			}

			ProcessingSettingInfo In = m_hashMap.get( m_select );
			// The old entry is kept for rollback. The new entry below is a separate object, so the
			// old one is not changed.
			final ProcessingSettingInfo InOld = In;

				String strExternalService = In.getExternalService();
				String strDisplayServiceName = In.getDisplayServiceName();
				String strSyncExternalService = In.getSyncExternalService();
				int nFileFormat = In.getFileFormat();
				String strPdfFileSplit = In.getPdfFileSplit();
				int nColorMode = In.getColorMode();
				int nResolution = In.getResolution();
				int nScanningSide = In.getScanningSide();
				boolean bAutoRotation = In.isAutoRotation();
				boolean bBlankPage = In.isBlankPage();
				int nCompression = In.getCompression();
				int nOcrLang = In.getOcrLang();
				String strFolderID = In.getFolderID();
				String strFolderPath = In.getFolderPath();
				String strFolderTite = In.getFolderTitle();
				int nExternalServiceType = In.getExternalServiceType();
				int nExternalServiceAuthenticated = In.getExternalServiceAuthenticated();
				boolean bEDocumentMode = In.isEDocumentMode();
				boolean bBusinessUseOnlyMode = In.isForBusinessMode();
				boolean bSearchable = In.getSearchable();
				int nSearchModer = In.getSearchMode();
				int nSearchLang = In.getSearchLang();
				int nOcrCountry = In.getOcrCountry();
				boolean bRedeyeCorrection = In.isRedeyeCorrection();
				boolean bFadingCorrection = In.isFadingCorrection();
				boolean bAutomationCorrection = In.isAutomationCorrection();
					// Only the file name fields (rule, date format, time option, fixed text, date
					// type and extract rule) and the transfer type come from the statics; every
					// other field is copied from the old entry.
					ProcessingSettingInfo InNew = new ProcessingSettingInfo(
							nFileFormat,
							strPdfFileSplit,
							bAutoRotation,
							strExternalService,
							strDisplayServiceName,
							strSyncExternalService,
							nResolution,
							nColorMode,
							nScanningSide,
							nCompression,
							bBlankPage,
							nOcrLang,
							strFolderID,
							strFolderPath,
							strFolderTite,
							nExternalServiceType,
							nExternalServiceAuthenticated,
							bEDocumentMode,
							bBusinessUseOnlyMode,
							bSearchable,
							nSearchModer,
							nSearchLang,
							m_nFileNameRules,
							nFileNameDateFormat,
							m_bFileNameOption,
							m_strFileNameFixed,
							m_nFileNameDateType,
							m_strFileNameExtractRule,
							m_nTransfer_file_type,
							nOcrCountry,
							bRedeyeCorrection,
							bFadingCorrection,
							bAutomationCorrection
					);

					// The map changes before the call because the SDK call sends the whole map.
					m_hashMap.put( m_select, InNew );

					SCloudSdkManager.setImageProcSetting(new SCloudSdkManager.SetImageProcSettingCallbacks() {
						@Override
						protected void onSuccess() {
							// The accepted values become the new snapshot.
							backupValues();
							processingProgress(false);
						}

						@Override
						protected void onFailure(SCloudError error, ArrayList<String> arrErrIdList) {
							MyLog.addLog(Tag, "setImageProcSetting Failure. ErrorCode: " + String.valueOf(error.getErrCode()), true);
							Log.d(Tag, "setImageProcSetting Failure. ErrorCode: " + String.valueOf(error.getErrCode()));
							// Puts back the previous entry and the snapshot, then redraws so the
							// radio buttons and switch show the accepted values.
							m_hashMap.put( m_select, InOld );
							restoreValues();
							initFragment();
							processingProgress(false);

							AlertDialogFragment.getInstance(error, arrErrIdList)
									.show(getFragmentManager(), Tag);
						}
					}, m_hashMap, m_bDefault, m_nFileNameRules,nFileNameDateFormat,m_bFileNameOption,
							m_strFileNameFixed,m_nFileNameDateType,m_nFeed,m_bIsReleaseHold, m_bRemoveStreak);
		}
	}

	/***** File Type Fragment *****/
	/**
	 * Chooses the output file type (multi-page PDF, one-page PDF or JPEG) and the searchable-PDF
	 * options. The values come from the fragment arguments.
	 *
	 * File-type settings fragment: builds its views, enables or disables options by
	 * service and search state, and handles clicks on the format and language choices.
	 */
	public static class FileTypeFragment extends Fragment implements View.OnClickListener {
		/**
		 * Color mode codes. Code 3 is the one the saver replaces with 0 when the format is JPEG.
		 */
		private static final int COLOR_MODE_AUTO = 0;
		private static final int COLOR_MODE_MONO = 3;

		/**
		 * FILE_FORMAT_JPEG is the stored format code 0 for JPEG, and the code for PDF is 1. The
		 * PAGE values are the settings of m_nCurrentPage: 1 multi-page PDF, 2 one file per page, 3
		 * JPEG.
		 */
		private static final int FILE_FORMAT_JPEG = 0;
		private static final int PAGE1_PDF = 1;
		private static final int PAGE2_PDF_ONE_PAGE = 2;
		private static final int PAGE3_JPEG = 3;

		/**
		 * Set when a JPEG save turns color mode 3 into 0. onSuccess shows a notice while it is
		 * true, and the notice's close button or a failed save clears it.
		 */
		private boolean bColorModeAlert = false;
		private View rootView;
		private View searchView;
		private RadioButton m_rdoPdf;
		private RadioButton m_rdoOnePagePdf;
		private RadioButton m_rdoJpg;
		private TextView m_txtPdf;
		private TextView m_txtOnePagePdf;
		private TextView m_txtJpg;
		private LinearLayout m_llJpg;
		private LinearLayout m_llPdf;
		private LinearLayout m_llOnePagePdf;
		private ImageView m_imgLine3;
		private ImageView m_imgLine4;
		private TextView m_txtPdfOption;
		private TextView m_labelObjectLang;
		private TextView m_labelObjectPage;
		private Switch m_subSearchablePdf;
		private TextView m_txtObjectLang;
		private LinearLayout m_subObjectLang;

		/**
		 * From the arguments. Together with m_nPdfFileSplitMode it decides which PDF rows
		 * initFragment shows.
		 */
		private boolean m_bPdfSplittableService;
		private int m_nPdfFileSplitMode;
		private String m_strImgSettingPdfFileSplit;
		private int m_nImgSettingFileFormat;
		/**
		 * Values the server last accepted. restoreValues copies them back after a failed save.
		 */
		private int m_nImgSettingFileFormatBak;
		private String m_strImgSettingPdfFileSplitBak;
		private String m_strExternalServiceName;
		private boolean m_bSearchable;
		private int m_nSearchLang;
		private int m_nSearchMode;
		private boolean m_bSearchableBak;
		private int m_nSearchLangBak;
		private int m_nSearchModeBak;
		private boolean m_bImg_setting_e_document_mode;

		/**
		 * Page that is showing; onCreate sets it from the stored format.
		 */
		private int m_nCurrentPage = PAGE1_PDF;
		/**
		 * Page the server last accepted, restored into m_nCurrentPage when a save fails.
		 */
		private int m_nBackupPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The arguments must be set by the caller; the detail fragment fills every key read here.
		Bundle arguments = getArguments();
		m_bPdfSplittableService = arguments.getBoolean("bPdfSplittableService");
		m_nPdfFileSplitMode = arguments.getInt("nPdfFileSplitMode");
		m_strImgSettingPdfFileSplit = arguments.getString("strImgSettingPdfFileSplit");
		m_nImgSettingFileFormat = arguments.getInt("nImgSettingFileFormat");
		m_bSearchable = arguments.getBoolean("bPdfSearchable");
		// The search language and search mode are stored under keys that begin with "b" although
		// they hold ints; the code that fills the bundle uses the same key names.
		m_nSearchLang=arguments.getInt("bPdfSearchLanguage");
		m_nSearchMode=arguments.getInt("bPdfSearchMode");

		m_strExternalServiceName = arguments.getString("strExternalServiceName");
		m_bImg_setting_e_document_mode = arguments.getBoolean("bImg_setting_e_document_mode");

		// Format 0 opens on the JPEG page, and format 1 opens on the one-file or multi-page PDF
		// page depending on the split string. Any other format keeps page 1.
		if (m_nImgSettingFileFormat == FILE_FORMAT_JPEG) {
			m_nCurrentPage = PAGE3_JPEG;
		} else if (m_nImgSettingFileFormat == 1) {
			if (isOnePagePdf(m_strImgSettingPdfFileSplit)) {
				m_nCurrentPage = PAGE2_PDF_ONE_PAGE;
			} else {
				m_nCurrentPage = PAGE1_PDF;
			}
		}

		// Calls this fragment's own backupValues, which hides the activity's static method of the
		// same name.
		backupValues();

		m_nBackupPage = m_nCurrentPage;
	}

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Set title
            toolbar.setTitle(getResources().getString(R.string.pref_title_file_format));
            // 5 is the file format help topic.
            m_nHelpID = 5;
            rootView = inflater.inflate(R.layout.filetype_setting, container, false);

            m_rdoPdf = (RadioButton) rootView.findViewById(R.id.rdo_pdf);
            m_rdoPdf.setOnClickListener(this);
            m_rdoOnePagePdf = (RadioButton) rootView.findViewById(R.id.rdo_pdf_one_page);
            m_rdoOnePagePdf.setOnClickListener(this);
            m_rdoJpg = (RadioButton) rootView.findViewById(R.id.rdo_jpg);
            m_rdoJpg.setOnClickListener(this);

            m_txtPdf = (TextView) rootView.findViewById(R.id.txt_pdf);
            m_txtOnePagePdf = (TextView) rootView.findViewById(R.id.txt_pdf_one_page);
            m_txtJpg = (TextView) rootView.findViewById(R.id.txt_jpg);

            m_llPdf = (LinearLayout) rootView.findViewById(R.id.ll_pdf);
            // The rows and the radio buttons all route to onClick, and each pair of ids shares a
            // case there.
            m_llPdf.setOnClickListener(this);
            m_llOnePagePdf = (LinearLayout) rootView.findViewById(R.id.ll_pdf_one_page);
            m_llOnePagePdf.setOnClickListener(this);
            m_llJpg = (LinearLayout) rootView.findViewById(R.id.ll_jpg);
            m_llJpg.setOnClickListener(this);
            m_txtPdfOption = (TextView) rootView.findViewById(R.id.txt_pdf_option);
            m_imgLine3 = (ImageView) rootView.findViewById(R.id.img_line03);
            m_imgLine4 = (ImageView) rootView.findViewById(R.id.img_line04);

            m_subSearchablePdf = (Switch) rootView.findViewById(R.id.sub_searchable_pdf);
            m_subObjectLang = (LinearLayout) rootView.findViewById(R.id.sub_object_language);
            m_subObjectLang.setOnClickListener(this);
            m_labelObjectLang = (TextView) rootView.findViewById(R.id.label_object_language);
            m_txtObjectLang = (TextView) rootView.findViewById(R.id.txt_object_language);

            initFragment();

            return rootView;
        }

        /**
         * Copies the format, split and search fields into their backups after onCreate and after
         * each accepted save.
         */
        private void backupValues() {
            m_nImgSettingFileFormatBak = m_nImgSettingFileFormat;
            m_strImgSettingPdfFileSplitBak = m_strImgSettingPdfFileSplit;

            m_bSearchableBak = m_bSearchable;
            m_nSearchLangBak = m_nSearchLang;
            m_nSearchModeBak = m_nSearchMode;
        }

        /**
         * Puts the backed-up format, split and search fields back after a failed save.
         */
        private void restoreValues() {
            m_nImgSettingFileFormat = m_nImgSettingFileFormatBak;
            m_strImgSettingPdfFileSplit = m_strImgSettingPdfFileSplitBak;

            m_bSearchable = m_bSearchableBak;
            m_nSearchLang = m_nSearchLangBak;
            m_nSearchMode = m_nSearchModeBak;
        }

        /**
         * Redraws the whole screen from the fields: the radio state, which PDF rows exist, whether
         * the format rows are enabled, whether the searchable PDF options show or are enabled, and
         * the label of the search language.
         */
        private void initFragment() {
            showRadioCheck();
            ExternalServicesInfo esi = getExternalServicesInfo(m_strExternalServiceName);

            // Split mode 0 offers only the one-file-per-page PDF, 1 offers both kinds of PDF, and
            // 2 offers only the multi-page PDF. A service that is not splittable always gets only
            // the multi-page row; other modes leave the rows as they were.
            if (m_bPdfSplittableService) {
                if (m_nPdfFileSplitMode == 0) {
                    m_llPdf.setVisibility(View.GONE);
                    m_llOnePagePdf.setVisibility(View.VISIBLE);
                } else if (m_nPdfFileSplitMode == 1) {
                    m_llPdf.setVisibility(View.VISIBLE);
                    m_llOnePagePdf.setVisibility(View.VISIBLE);
                } else if (m_nPdfFileSplitMode == 2) {
                    m_llPdf.setVisibility(View.VISIBLE);
                    m_llOnePagePdf.setVisibility(View.GONE);
                }
            } else {
                m_llPdf.setVisibility(View.VISIBLE);
                m_llOnePagePdf.setVisibility(View.GONE);
            }

            // The photo type hides all searchable PDF options and their separator lines.
            if (m_select.equalsIgnoreCase("photo")) {
                m_txtPdfOption.setVisibility(View.GONE);
                m_imgLine3.setVisibility(View.GONE);
                m_imgLine4.setVisibility(View.GONE);
                m_subSearchablePdf.setVisibility(View.GONE);
                m_subObjectLang.setVisibility(View.GONE);
            } else {
                m_txtPdfOption.setVisibility(View.VISIBLE);
                m_imgLine3.setVisibility(View.VISIBLE);
                m_imgLine4.setVisibility(View.VISIBLE);
                m_subSearchablePdf.setVisibility(View.VISIBLE);
                m_subObjectLang.setVisibility(View.VISIBLE);
            }

            // When the service is not in the list, the format rows keep whatever enabled state
            // they already had.
            if (esi != null) {
                if (esi.isFileFormatChangeable()) {
                    m_llPdf.setEnabled(true);
                    m_rdoPdf.setEnabled(true);
                    m_txtPdf.setTextColor(getResources().getColor(
                            R.color.black_to_white_daynight_textcolor));

                    m_llOnePagePdf.setEnabled(true);
                    m_rdoOnePagePdf.setEnabled(true);
                    m_txtOnePagePdf.setTextColor(getResources().getColor(
                            R.color.black_to_white_daynight_textcolor));

                    m_llJpg.setEnabled(true);
                    m_rdoJpg.setEnabled(true);
                    m_txtJpg.setTextColor(getResources().getColor(
                            R.color.black_to_white_daynight_textcolor));
                }

                else {
                    m_llPdf.setEnabled(false);
                    m_rdoPdf.setEnabled(false);
                    m_txtPdf.setTextColor(getResources().getColor(
                            R.color.gray_to_darkgray_daynight_textcolor));

                    m_llOnePagePdf.setEnabled(false);
                    m_rdoOnePagePdf.setEnabled(false);
                    m_txtOnePagePdf.setTextColor(getResources().getColor(
                            R.color.gray_to_darkgray_daynight_textcolor));

                    m_llJpg.setEnabled(false);
                    m_rdoJpg.setEnabled(false);
                    m_txtJpg.setTextColor(getResources().getColor(
                            R.color.gray_to_darkgray_daynight_textcolor));
                }

                // For one named service in e-document mode, JPEG is disabled even when formats can
                // be changed. The service name cannot be null here, since esi is found only for a
                // non-null name.
                if (m_strExternalServiceName.equals("Concur") && m_bImg_setting_e_document_mode ) {
                    m_llJpg.setEnabled(false);
                    m_rdoJpg.setEnabled(false);
                    m_txtJpg.setTextColor(getResources().getColor(
                            R.color.gray_to_darkgray_daynight_textcolor));
                }
            }

            // On the JPEG page the searchable switch and the language row are disabled. Otherwise
            // they are enabled only for a searchable PDF service, and the language row only while
            // the searchable option is on.
            if(m_nCurrentPage == 3) {
                m_subSearchablePdf.setEnabled(false);
                m_subSearchablePdf
                        .setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                m_subObjectLang.setEnabled(false);
                m_txtObjectLang.setEnabled(false);
                m_txtObjectLang.setTextColor(getResources().getColor(
                        R.color.gray_to_darkgray_daynight_textcolor));
                m_labelObjectLang.setTextColor(getResources().getColor(
                        R.color.gray_to_darkgray_daynight_textcolor));
            } else if (esi != null && esi.isSearchablePdfService()) {
                m_subSearchablePdf.setEnabled(true);
                m_subSearchablePdf
                        .setTextColor(getResources().getColor(R.color.black_to_white_daynight_textcolor));

                if (m_bSearchable) {
                    m_subObjectLang.setEnabled(true);
                    m_txtObjectLang.setEnabled(true);
                    m_txtObjectLang.setTextColor(getResources().getColor(
                            R.color.black_to_white_daynight_textcolor));
                    m_labelObjectLang.setTextColor(getResources().getColor(
                            R.color.black_to_white_daynight_textcolor));
                } else {
                    m_subObjectLang.setEnabled(false);
                    m_txtObjectLang.setEnabled(false);
                    m_txtObjectLang.setTextColor(getResources().getColor(
                            R.color.gray_to_darkgray_daynight_textcolor));
                    m_labelObjectLang.setTextColor(getResources().getColor(
                            R.color.gray_to_darkgray_daynight_textcolor));
                }
            } else {
                m_subSearchablePdf.setEnabled(false);
                m_subSearchablePdf
                        .setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                m_subObjectLang.setEnabled(false);
                m_txtObjectLang.setEnabled(false);
                m_txtObjectLang.setTextColor(getResources().getColor(
                        R.color.gray_to_darkgray_daynight_textcolor));
                m_labelObjectLang.setTextColor(getResources().getColor(
                        R.color.gray_to_darkgray_daynight_textcolor));
            }

            // set search PDF
            m_subSearchablePdf.setOnCheckedChangeListener(null);
            // Set from the field while no listener is attached, so this setChecked call does not
            // start a save.
            m_subSearchablePdf.setChecked(m_bSearchable);
            m_subSearchablePdf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Saves with the new value, then redraws so the language row is enabled or
                    // disabled; if the save fails, restoreValues brings back the old flag.
                    m_bSearchable = isChecked;
                    settingImageProcessFiletype();
                    initFragment();
                }
            });

            // The label always reflects m_nSearchLang, which onItemClick changes before it saves.
            m_txtObjectLang.setText(makeSearchLangText());
        }

        private ExternalServicesInfo getExternalServicesInfo(String serviceName) {

            // Searches the service list by name. Returns null when the list is not loaded, when
            // the name is null or when no entry matches.
            ExternalServicesInfo ret = null;
            if (exServiceList == null) {
                return ret;
            }
            if (serviceName != null) {
                for (ExternalServicesInfo es : exServiceList) {
                    if (TextUtils.equals(serviceName, es.getExternalServiceName())) {
                        ret = es;
                        break;
                    }
                }
            }

            return ret;
        }

        /**
         * Checks the radio for m_nCurrentPage. Any other page value leaves all three unchecked.
         */
        private void showRadioCheck() {
            m_rdoPdf.setChecked(false);
            m_rdoOnePagePdf.setChecked(false);
            m_rdoJpg.setChecked(false);

            if (m_nCurrentPage == 1) {
                m_rdoPdf.setChecked(true);
            } else if (m_nCurrentPage == 2) {
                m_rdoOnePagePdf.setChecked(true);
            } else if (m_nCurrentPage == 3) {
                m_rdoJpg.setChecked(true);
            }
        }

        @Override
        public void onClick(View view) {
            // Choosing a page sets the stored format (1 for PDF, 0 for JPEG) and, for PDF, the
            // split string "0" or "p_1". The save starts before m_nCurrentPage changes, and
            // onSuccess later records the new page as the backup.
            switch (view.getId()) {
            case R.id.rdo_pdf:
            case R.id.ll_pdf: {
                if (m_nCurrentPage != 1) {
                    m_nImgSettingFileFormat = 1;
                    m_strImgSettingPdfFileSplit = "0";
                    settingImageProcessFiletype();
                    m_nCurrentPage = 1;
                    initFragment();
                }
            }
                break;

            case R.id.rdo_pdf_one_page:
            case R.id.ll_pdf_one_page: {
                if (m_nCurrentPage != 2) {
                    m_nImgSettingFileFormat = 1;
                    m_strImgSettingPdfFileSplit = "p_1";
                    settingImageProcessFiletype();
                    m_nCurrentPage = 2;
                    initFragment();
                }
            }
                break;

            case R.id.rdo_jpg:
            case R.id.ll_jpg: {
                if (m_nCurrentPage != 3) {
                    // JPEG keeps the previous split string, which is still sent with the entry.
                    m_nImgSettingFileFormat = 0;
                    settingImageProcessFiletype();
                    m_nCurrentPage = 3;
                    initFragment();
                }
            }
                break;

            case R.id.sub_object_language:
            case R.id.txt_object_language: {
                // The cast requires m_curContext to be the activity; the layout inflater is taken
                // from it.
                LayoutInflater inflater = ((Activity) m_curContext).getLayoutInflater();
                searchView = inflater.inflate(R.layout.dialog_search_lang_select, null);

                AlertDialog.Builder langSelectDialog = new AlertDialog.Builder(m_curContext);
                langSelectDialog.setTitle(getResources().getString(R.string.filetype_object_language));
                langSelectDialog.setView(searchView);
                langSelectDialog.setNegativeButton(getResources().getString(R.string.button_cancel), null);
                // The dialog is not cancelable, so it closes only through its cancel button or a
                // list choice.
                langSelectDialog.setCancelable(false);
                final AlertDialog langDialog = langSelectDialog.create();

                langDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // The list order differs from the code order, so positions are translated
                        // in both directions: getSearchLangIndex picks the preselected position
                        // and the switch in onItemClick turns a choice into a code. Example:
                        // Japanese is position 10 and code 1.
                        final String[] langArray = {
                                getResources().getString(R.string.txt_ocr_lang_type_auto),
                                getResources().getString(R.string.txt_ocr_lang_type_english),
                                getResources().getString(R.string.txt_ocr_lang_type_french),
                                getResources().getString(R.string.txt_ocr_lang_type_germany),
                                getResources().getString(R.string.txt_ocr_lang_type_italy),
                                getResources().getString(R.string.txt_ocr_lang_type_spanish),
                                getResources().getString(R.string.txt_ocr_lang_type_portugal),
                                getResources().getString(R.string.txt_ocr_lang_type_russian),
                                getResources().getString(R.string.txt_ocr_lang_type_chinese_simple),
                                getResources().getString(R.string.txt_ocr_lang_type_chinese_traditional),
                                getResources().getString(R.string.txt_ocr_lang_type_japanese),
                                getResources().getString(R.string.txt_ocr_lang_type_korean),
                                getResources().getString(R.string.txt_ocr_lang_type_arabic),
                                getResources().getString(R.string.txt_ocr_lang_type_vietnamese),
                                getResources().getString(R.string.txt_ocr_lang_type_indonesian),
                                getResources().getString(R.string.txt_ocr_lang_type_thai),
                                getResources().getString(R.string.txt_ocr_lang_type_swedish),
                                getResources().getString(R.string.txt_ocr_lang_type_norwegian),
                                getResources().getString(R.string.txt_ocr_lang_type_finnish),
                                getResources().getString(R.string.txt_ocr_lang_type_turkish),
                                getResources().getString(R.string.txt_ocr_lang_type_dutch),
                                getResources().getString(R.string.txt_ocr_lang_type_danish),
                                getResources().getString(R.string.txt_ocr_lang_type_greek),
                                getResources().getString(R.string.txt_ocr_lang_type_hungarian),
                                getResources().getString(R.string.txt_ocr_lang_type_polish),
                                getResources().getString(R.string.txt_ocr_lang_type_czech),
                                getResources().getString(R.string.txt_ocr_lang_type_romanian)
                        };

                        ListView langlistView = (ListView) searchView.findViewById(R.id.listView);
                        @SuppressWarnings({
                                "unchecked", "rawtypes"
                        })
                        ListAdapter lang_sadapter = new ArrayAdapter(m_curContext, android.R.layout.simple_list_item_single_choice,
                                langArray);
                        langlistView.setAdapter(lang_sadapter);

                        // The current language is checked when the dialog opens; an unknown code
                        // checks Automatic at position 0.
                        int nSearchLangIdx = getSearchLangIndex();
                        langlistView.setItemChecked(nSearchLangIdx, true);

                        // Maps the list position to the search language code
                        langlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The dialog closes before saving, and choosing the entry that is
                                // already selected still sends a save.
                                langDialog.dismiss();
                                switch (position) {
                                case 0:
                                    m_nSearchLang = 0;
                                    break;
                                case 1:
                                    m_nSearchLang = 10;
                                    break;
                                case 2:
                                    m_nSearchLang = 12;
                                    break;
                                case 3:
                                    m_nSearchLang = 11;
                                    break;
                                case 4:
                                    m_nSearchLang = 13;
                                    break;
                                case 5:
                                    m_nSearchLang = 14;
                                    break;
                                case 6:
                                    m_nSearchLang = 15;
                                    break;
                                case 7:
                                    m_nSearchLang = 16;
                                    break;
                                case 8:
                                    m_nSearchLang = 2;
                                    break;
                                case 9:
                                    m_nSearchLang = 3;
                                    break;
                                case 10:
                                    m_nSearchLang = 1;
                                    break;
                                case 11:
                                    m_nSearchLang = 4;
                                    break;
                                case 12:
                                    m_nSearchLang = 27;
                                    break;
                                case 13:
                                    m_nSearchLang = 28;
                                    break;
                                case 14:
                                    m_nSearchLang = 29;
                                    break;
                                case 15:
                                    m_nSearchLang = 30;
                                    break;
                                case 16:
                                    m_nSearchLang = 17;
                                    break;
                                case 17:
                                    m_nSearchLang = 18;
                                    break;
                                case 18:
                                    m_nSearchLang = 19;
                                    break;
                                case 19:
                                    m_nSearchLang = 31;
                                    break;
                                case 20:
                                    m_nSearchLang = 20;
                                    break;
                                case 21:
                                    m_nSearchLang = 21;
                                    break;
                                case 22:
                                    m_nSearchLang = 22;
                                    break;
                                case 23:
                                    m_nSearchLang = 23;
                                    break;
                                case 24:
                                    m_nSearchLang = 24;
                                    break;
                                case 25:
                                    m_nSearchLang = 25;
                                    break;
                                case 26:
                                    m_nSearchLang = 26;
                                    break;
                                default:
                                    m_nSearchLang = 0;
                                    break;
                                }

                                // After a successful save, onSuccess calls initFragment, which
                                // refreshes the label. On failure restoreValues puts the previous
                                // language back.
                                settingImageProcessFiletype();
                            }
                        });
                    }
                });

                langDialog.show();

            }
                break;
            }
        }

		// Maps the OCR language code to its position in the language list.
		private int getSearchLangIndex() {
			// Inverse of the switch in onItemClick. Unknown codes, including 0, select Automatic
			// at position 0.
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

		/**
		 * Mode 1 maps to position 1, and every other mode to 0.
		 */
		private int getSearchModeIndex() {
			return m_nSearchMode == 1 ? 1 : 0;
		}

		private String makeSearchLangText() {
			// The same code-to-label table as makeOcrLangText; unknown codes show Automatic.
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
			return ScanSettingActivity.m_curContext.getResources().getString(resId);
		}

		private boolean isOnePagePdf(String split) {
			// "p_1", in any case, means one file per page. "0", null and any other string mean a
			// multi-page PDF.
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
			// Rebuilds the selected entry from the fragment's format, split and search values plus
			// the shared file name statics, then sends the whole map. On failure both the map
			// entry and the fragment fields are restored.
			ScanSettingActivity.processingProgress(true);
			if (ScanSettingActivity.m_hashMap == null) {
				ScanSettingActivity.processingProgress(false);
				return;
			}
			// The stored entry is kept unchanged for rollback.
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
			// Color mode 3 is not sent together with JPEG: it is changed to 0 for this entry and
			// the notice flag is set. Example: format 0 with color mode 3 is sent with color mode
			// 0.
			if (m_nImgSettingFileFormat == 0 && 3 == colorMode) {
				bColorModeAlert = true;
				colorMode = 0;
			}

			// Converts the displayed date format position to the stored date format value.
			int dateFormat;
			// Both the SDK call below and the stored info get the converted value. For example,
			// position 0 is stored as 2, and position 1 or any unknown position is stored as 1.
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

			// The argument order follows the constructor used throughout this class: format,
			// split, rotation, services, scan options, OCR, folder, service flags, search options,
			// file name fields, transfer type, country and the three corrections.
			ProcessingSettingInfo newInfo = new ProcessingSettingInfo(m_nImgSettingFileFormat,
					m_strImgSettingPdfFileSplit, autoRotation, externalService, displayServiceName, syncExternalService,
					resolution, colorMode, scanningSide, compression, blankPage, ocrLang, folderID, folderPath,
					folderTitle, externalServiceType, externalServiceAuthenticated, eDocumentMode, forBusinessMode,
					m_bSearchable, m_nSearchMode, m_nSearchLang, ScanSettingActivity.m_nFileNameRules, dateFormat,
					ScanSettingActivity.m_bFileNameOption, ScanSettingActivity.m_strFileNameFixed,
					ScanSettingActivity.m_nFileNameDateType, ScanSettingActivity.m_strFileNameExtractRule,
					ScanSettingActivity.m_nTransfer_file_type, ScanSettingActivity.m_nOcrCountry, redeyeCorrection,
					fadingCorrection, automationCorrection);
			// The map changes first because the SDK call sends the whole map.
			ScanSettingActivity.m_hashMap.put(ScanSettingActivity.m_select, newInfo);

			SCloudSdkManager.setImageProcSetting(new SCloudSdkManager.SetImageProcSettingCallbacks() {
				@Override
				protected void onSuccess() {
					// The accepted values become the new backup, and the screen is redrawn so the
					// searchable options match the chosen format.
					backupValues();
					m_nBackupPage = m_nCurrentPage;
					initFragment();
					ScanSettingActivity.processingProgress(false);
					// The color notice appears only after a successful save that changed color
					// mode 3 to 0.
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
					// Restores the fragment fields, the stored entry and the page, then redraws.
					restoreValues();
					ScanSettingActivity.m_hashMap.put(ScanSettingActivity.m_select, processingSettingInfo);
					m_nCurrentPage = m_nBackupPage;
					initFragment();
					ScanSettingActivity.processingProgress(false);
					// The notice is cleared on failure, because that color change was not applied.
					if (true == bColorModeAlert) {
						bColorModeAlert = false;
					}
					AlertDialogFragment.getInstance(e, displayMsg).show(getFragmentManager(), ScanSettingActivity.Tag);
				}
			}, ScanSettingActivity.m_hashMap, ScanSettingActivity.m_bDefault, ScanSettingActivity.m_nFileNameRules,
					dateFormat, ScanSettingActivity.m_bFileNameOption,
					ScanSettingActivity.m_strFileNameFixed, ScanSettingActivity.m_nFileNameDateType,
					ScanSettingActivity.m_nFeed, ScanSettingActivity.m_bIsReleaseHold,
					ScanSettingActivity.m_bRemoveStreak);
		}
}

	/***** File Name Format Fragment *****/
	/**
	 * This screen edits file name rules for the type held in m_select. It loads the account locale
	 * before building its contents.
	 *
	 * Fragment that applies a chosen OCR list position to the shared settings and sends the full
	 * settings map to the SDK.
	 *
	 * ファイル名書式設定画面のフラグメント
	 */
	public static class FileNameFormatFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
		private static final int PAGE1_DATE_AND_TITLE = 1;
		private static final int PAGE2_SCAN_DATE = 2;
		private static final int PAGE3_STATIC_NAME = 3;
		private static final String Tag = "FileNameFormatFragment";
		private TextView m_filenameExample;
		private LinearLayout m_llDateAndTitle;
		private LinearLayout m_llScanDate;
		private LinearLayout m_llStaticName;
		/**
		 * Page the server last accepted. It is set in onCreate and after each successful save, and
		 * restored into m_nCurrentPage when a save fails.
		 */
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
		/**
		 * Inflated again each time the language dialog opens. The onShow listener reads the list
		 * from this field, so it always holds the view of the dialog being shown.
		 */
		private View ocrView;
		private View rootView;
		/**
		 * Page numbers are 1 = date and title, 2 = scan date, 3 = fixed name. The screen opens on
		 * page 1.
		 *
		 * Pages 1, 2 and 3 mirror m_nFileNameRules values 0, 1 and 2. It starts at page 1, so rule
		 * 0 is treated as current.
		 *
		 * The page that is showing now. It is reset to m_nBackupPage when a save fails.
		 */
		private int m_nCurrentPage = 1; //現在のページ

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The page starts from the stored rule: 1 gives page 2, 2 gives page 3, and 0 or any
			// other rule gives page 1.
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
				// Rule 1 is written to the static before the save, because
				// settingImageProcessFilename reads the statics.
				m_nCurrentPage = 2;
				ScanSettingActivity.m_nFileNameRules = 1;
				settingImageProcessFilename();
			}
			// The snapshot is taken after the forced change for photos, so restoreValues does not
			// return to rule 0.
			ScanSettingActivity.backupValues();
			m_nBackupPage = m_nCurrentPage;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			toolbar.setTitle(getResources().getString(R.string.pref_title_file_name_setting));

			// 1 is the file name format help topic.
			m_nHelpID = 1;

			// The first page of the shared file name layout is used here; the second page, which
			// holds the date options, is hidden below.
			rootView = inflater.inflate(R.layout.filename_setting, container, false);
			m_filenameExample = (TextView) rootView.findViewById(R.id.txtExample);

			m_rdoDateAndTitle = ((RadioButton)rootView.findViewById(R.id.rdo_date_and_title));
			
			// 写真の場合は日付とタイトルの項目を表示しない
			if(m_select.equalsIgnoreCase("photo")){
				// For photos the date-and-title row is hidden, and its radio button gets no click
				// listener.
				LinearLayout ll_date_and_title = ((LinearLayout) rootView.findViewById(R.id.ll_date_and_title));
				ll_date_and_title.setVisibility(View.GONE);
			}
			else{
				m_rdoDateAndTitle.setOnClickListener(this);
			}

			m_rdoScanDate = ((RadioButton)rootView.findViewById(R.id.rdo_scan_date));
			m_rdoScanDate.setOnClickListener(this);
			m_rdoStaticName = ((RadioButton)rootView.findViewById(R.id.rdo_static_name));
			m_rdoStaticName.setOnClickListener(this);
			m_llDateAndTitle = ((LinearLayout) rootView.findViewById(R.id.ll_date_and_title));
			// The row is also the one hidden for photos, so its listener cannot be reached there.
			m_llDateAndTitle.setOnClickListener(this);
			m_llScanDate = ((LinearLayout) rootView.findViewById(R.id.ll_scan_date));
			m_llScanDate.setOnClickListener(this);
			m_llStaticName = ((LinearLayout) rootView.findViewById(R.id.ll_static_name));
			m_llStaticName.setOnClickListener(this);
			m_txtDateAndTitleSummary = ((TextView) rootView.findViewById(R.id.txt_date_and_title_summary));
			m_subDateFormat = ((LinearLayout) rootView.findViewById(R.id.sub_date_format));
			m_subDateFormat.setOnClickListener(this);
			// The sub rows take touch listeners only for press feedback; onTouch returns false, so
			// their clicks still reach onClick.
			m_subDateFormat.setOnTouchListener(this);
			m_subAlwaysScanDate = ((CompoundButton) rootView.findViewById(R.id.sub_always_scan_date));
			m_subHeaderString = ((LinearLayout) rootView.findViewById(R.id.sub_header_string));
			m_subHeaderString.setOnClickListener(this);
			m_subHeaderString.setOnTouchListener(this);
			m_subExtraction = ((LinearLayout) rootView.findViewById(R.id.sub_extraction));

			m_subExtraction.setOnClickListener(this);
			m_subExtraction.setOnTouchListener(this);
			m_txtDateFormatSummary = ((TextView) rootView.findViewById(R.id.txt_date_format));

			m_txtHeaderStringSummary = ((TextView) rootView.findViewById(R.id.txt_header_string));
			m_txtExtractionSummary = ((TextView) rootView.findViewById(R.id.txt_extraction));
			m_subOcrLang = ((LinearLayout) rootView.findViewById(R.id.sub_ocr_lang));
			m_subOcrLang.setOnClickListener(this);
			m_subOcrLang.setOnTouchListener(this);
			m_txtOcrLangType = ((TextView) rootView.findViewById(R.id.txt_ocr_lang_type));

			((LinearLayout) rootView.findViewById(R.id.scrollView2)).setVisibility(View.GONE);

			// The settings page stays hidden until getAccount returns, because initFragment
			// formats dates using m_accountLocale.
			processingProgress(true);
			SCloudSdkManager.getAccount(new SCloudSdkManager.GetAccountCallbacks() {
				@Override
				protected void onSuccess(AccountInfo info, SubscriptionInfo info1) {

					processingProgress(false);
					// The account locale is stored before initFragment, which reads it for the
					// date labels.
					m_accountLocale = info.getLocale();
					((ScrollView)rootView.findViewById(R.id.scrollView1)).setVisibility(View.VISIBLE);
					initFragment();
				}

				@Override
				protected void onFailure(SCloudError sCloudError, ArrayList<String> items) {

					processingProgress(false);
					// アカウント取得失敗
					String strErrMsg = "getAccount Failure. ErrorCode: " + String.valueOf(sCloudError.getErrCode());
					MyLog.addLog("FileNameFormatFragment", strErrMsg, true);

					// エラーメッセージを表示
					AlertDialogFragment alertDialogFragment = AlertDialogFragment.getInstance(sCloudError, items);
					// On failure the error dialog's button pops this screen, going back to the
					// detail screen.
					alertDialogFragment.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
						@Override
						public void onClick() {

							FragmentManager fm = getFragmentManager();
							fm.popBackStack();
						}
					});
					alertDialogFragment.show(getFragmentManager(), "FileNameFormatFragment");
	            }
			});
			return rootView;
		}

		/**
		 * Redraws from the shared statics: the date format summary, the description for the type,
		 * the extraction summary, the fixed name, the scan date switch, the preview, the OCR
		 * label, and which rows each page shows.
		 */
		private void initFragment() {
			String date_str = "";
			String time_str = "";
			// Uses the same nine patterns as the date format screen; a value outside 0 to 8 leaves
			// the summary empty.
			switch (m_nFileNameDateFormat_display) {
				case 0:
					date_str = getResources().getString(R.string.filename_date_type1);
					if (m_bFileNameOption) {
						time_str = getResources().getString(R.string.filename_time_type1);
					}
					break;
				case 1:
					date_str = getResources().getString(R.string.filename_date_type2);
					if (m_bFileNameOption) {
						time_str = getResources().getString(R.string.filename_time_type2);
					}
					break;
				case 2:
					if (m_accountLocale.toLowerCase().startsWith("ja")) {  //日本の場合
						date_str = getResources().getString(R.string.filename_date_type3);
						if (m_bFileNameOption) {
							time_str = getResources().getString(R.string.filename_time_type3cn);
						}
					} else {
						date_str = getResources().getString(R.string.filename_date_type3nj);
						if (m_bFileNameOption) {
							time_str = getResources().getString(R.string.filename_time_type3nj);
						}
					}
					break;
				case 3:
					date_str = getResources().getString(R.string.filename_date_type4);
					if (m_bFileNameOption) {
						time_str = getResources().getString(R.string.filename_time_type1);
					}
					break;
				case 4:
					date_str = getResources().getString(R.string.filename_date_type5);
					if (m_bFileNameOption) {
						time_str = getResources().getString(R.string.filename_time_type2);
					}
					break;
				case 5:
					if (m_accountLocale.toLowerCase().startsWith("ja")) {  //日本の場合
						date_str = getResources().getString(R.string.filename_date_type6);
						if (m_bFileNameOption) {
							time_str = getResources().getString(R.string.filename_time_type3);
						}
					} else {
						date_str = getResources().getString(R.string.filename_date_type6nj);
						if (m_bFileNameOption) {
							time_str = getResources().getString(R.string.filename_time_type3nj);
						}
					}
					break;
				case 6:
					date_str = getResources().getString(R.string.filename_date_type7);
					if (m_bFileNameOption) {
						time_str = getResources().getString(R.string.filename_time_type1);
					}
					break;
				case 7:
					date_str = getResources().getString(R.string.filename_date_type8);
					if (m_bFileNameOption) {
						time_str = getResources().getString(R.string.filename_time_type2);
					}
					break;
				case 8:
					if (m_accountLocale.toLowerCase().startsWith("ja")) {  //日本の場合
						date_str = getResources().getString(R.string.filename_date_type9);
						if (m_bFileNameOption) {
							time_str = getResources().getString(R.string.filename_time_type3);
						}
					} else {
						date_str = getResources().getString(R.string.filename_date_type9nj);
						if (m_bFileNameOption) {
							time_str = getResources().getString(R.string.filename_time_type3nj);
						}
					}
					break;
			}
			// Card and receipt have their own description of the date-and-title rule, and every
			// other type shares one.
			if (m_select.equalsIgnoreCase("card")) {
				m_txtDateAndTitleSummary.setText(m_curContext.getResources().getString(R.string.filename_date_and_title_description_card));
			} else if (m_select.equalsIgnoreCase("receipt")) {
				m_txtDateAndTitleSummary.setText(m_curContext.getResources().getString(R.string.filename_date_and_title_description_receipt));
			} else {
				m_txtDateAndTitleSummary.setText(m_curContext.getResources().getString(R.string.filename_date_and_title_description));
			}

			m_txtExtractionSummary.setText(makeExtractionSummaryText());
			m_txtDateFormatSummary.setText(date_str + time_str);
			m_txtHeaderStringSummary.setText(m_strFileNameFixed);


			// The listener is removed while the switch is set from the field, so this change does
			// not start a save.
			m_subAlwaysScanDate.setOnCheckedChangeListener(null);
			m_subAlwaysScanDate.setChecked(m_nFileNameDateType == 1 ? true : false);
			m_subAlwaysScanDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					// Date type 1 makes the date-and-title rule use the scan date. The save and
					// the redraw both run at once; the redraw does not wait for the server.
					m_nFileNameDateType = isChecked ? 1 : 0;
					settingImageProcessFilename();
					initFragment();
				}
			});

			// The time part of the preview follows the same rule as on the extraction screen: any
			// rule other than 0, or date type 1.
			boolean filenameDate = (m_nFileNameRules != 0);
			if (1 == m_nFileNameDateType) filenameDate = true;
			m_filenameExample.setText(makeFilenameExample(filenameDate));

			// Receipts choose a country for OCR, while every other type chooses a language.
			if (m_select.equalsIgnoreCase("receipt")) {
				m_txtOcrLangType.setText(makeOcrCountryText());
			} else {
				m_txtOcrLangType.setText(makeOcrLangText());
			}

			// Page 1 shows the date format, the scan date switch, OCR language and extraction
			// rows. Unclassified hides extraction, because splitExtractRule always gives it the
			// fixed order date, title.
			if (1 == m_nCurrentPage) {
				showRadioCheck();
				((ImageView) rootView.findViewById(R.id.img_line01)).setVisibility(View.VISIBLE);
				m_subDateFormat.setVisibility(View.VISIBLE);
				((ImageView) rootView.findViewById(R.id.img_line02)).setVisibility(View.VISIBLE);
				m_subAlwaysScanDate.setVisibility(View.VISIBLE);
				((ImageView) rootView.findViewById(R.id.img_line03)).setVisibility(View.VISIBLE);
				m_subHeaderString.setVisibility(View.GONE);
				((ImageView) rootView.findViewById(R.id.img_line05)).setVisibility(View.GONE);
				m_subOcrLang.setVisibility(View.VISIBLE);
				((ImageView) rootView.findViewById(R.id.img_line08)).setVisibility(View.VISIBLE);
				m_subExtraction.setVisibility(View.VISIBLE);
				((ImageView) rootView.findViewById(R.id.img_line09)).setVisibility(View.VISIBLE);
				if (m_select.equalsIgnoreCase("unclassified")) {
					m_subExtraction.setVisibility(View.GONE);
					((ImageView) rootView.findViewById(R.id.img_line09)).setVisibility(View.GONE);
				}
			} else if (2 == m_nCurrentPage) {
				// Page 2 shows only the date format row.
				showRadioCheck();
				((ImageView) rootView.findViewById(R.id.img_line01)).setVisibility(View.VISIBLE);
				m_subDateFormat.setVisibility(View.VISIBLE);
				((ImageView) rootView.findViewById(R.id.img_line02)).setVisibility(View.VISIBLE);
				m_subAlwaysScanDate.setVisibility(View.GONE);
				((ImageView) rootView.findViewById(R.id.img_line03)).setVisibility(View.GONE);
				m_subHeaderString.setVisibility(View.GONE);
				((ImageView) rootView.findViewById(R.id.img_line05)).setVisibility(View.GONE);
				m_subOcrLang.setVisibility(View.GONE);
				((ImageView) rootView.findViewById(R.id.img_line08)).setVisibility(View.GONE);
				m_subExtraction.setVisibility(View.GONE);
				((ImageView) rootView.findViewById(R.id.img_line09)).setVisibility(View.GONE);
			} else if (3 == m_nCurrentPage) {
				// Page 3 shows only the fixed name row.
				showRadioCheck();
				((ImageView) rootView.findViewById(R.id.img_line01)).setVisibility(View.GONE);
				m_subDateFormat.setVisibility(View.GONE);
				((ImageView) rootView.findViewById(R.id.img_line02)).setVisibility(View.GONE);
				m_subAlwaysScanDate.setVisibility(View.GONE);
				((ImageView) rootView.findViewById(R.id.img_line03)).setVisibility(View.VISIBLE);
				m_subHeaderString.setVisibility(View.VISIBLE);
				((ImageView) rootView.findViewById(R.id.img_line05)).setVisibility(View.VISIBLE);
				m_subOcrLang.setVisibility(View.GONE);
				((ImageView) rootView.findViewById(R.id.img_line08)).setVisibility(View.GONE);
				m_subExtraction.setVisibility(View.GONE);
				((ImageView) rootView.findViewById(R.id.img_line09)).setVisibility(View.GONE);
			}
		}
		/**
		 *
		 * ラジオボタン型のチェックを表示する。
		 */
		private void showRadioCheck(){
			// Clears the three radios, then checks the one for m_nCurrentPage.
			m_rdoDateAndTitle.setChecked(false);
			m_rdoScanDate.setChecked(false);
			m_rdoStaticName.setChecked(false);

			if(1 == m_nCurrentPage){
				m_rdoDateAndTitle.setChecked(true);
			}
			else if(2 == m_nCurrentPage){
				m_rdoScanDate.setChecked(true);
			}
			else if(3 == m_nCurrentPage){
				m_rdoStaticName.setChecked(true);
			}
		}
		@Override
		public void onClick(View v) {
			// The rule radios set the rule, save, and move to the new page before the result
			// arrives. On failure, settingImageProcessFilename moves back to m_nBackupPage and
			// redraws.
			switch(v.getId()){
				case R.id.ll_date_and_title:
				case R.id.rdo_date_and_title:
					if(m_nCurrentPage != 1 ){
						m_nFileNameRules = 0;
						settingImageProcessFilename();
						m_nCurrentPage = 1;
						initFragment();
					}
					break;

				case R.id.ll_scan_date:
				case R.id.rdo_scan_date:
					if(m_nCurrentPage != 2 ){
						m_nFileNameRules = 1;
						settingImageProcessFilename();
						m_nCurrentPage = 2;
						initFragment();
					}
					break;

				case R.id.ll_static_name:
				case R.id.rdo_static_name:
					if(m_nCurrentPage != 3 ){
						m_nFileNameRules = 2 ;
						settingImageProcessFilename();
						m_nCurrentPage = 3;
						initFragment();
					}
					break;

				case R.id.sub_header_string:
					// Editor for the fixed name, limited to 64 characters. Its positive button is
					// re-wired in onShow, so an invalid name keeps the dialog open.
					final EditText editText = new EditText(m_curContext);
					editText.setText(m_strFileNameFixed);
					InputFilter[] filterArray = new InputFilter[1];
					filterArray[0] = new InputFilter.LengthFilter(64);
					editText.setFilters(filterArray);
					editText.setInputType(InputType.TYPE_CLASS_TEXT);
					AlertDialog.Builder builder = new AlertDialog.Builder(m_curContext);
					builder.setTitle(getResources().getString(R.string.filename_header_string));
					builder.setView(editText);
					builder.setNegativeButton(R.string.button_cancel, null);
					builder.setPositiveButton(R.string.button_decision, null);
					builder.setCancelable(false);
					final AlertDialog dialog = builder.create();
					// The soft keyboard does not open on its own when the dialog appears.
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					dialog.setOnShowListener(new DialogInterface.OnShowListener() {

						@Override
						public void onShow(DialogInterface dialogInterface) {
							// Setting a click listener on the button after show replaces the
							// default handler, which would close the dialog before the name is
							// checked.
							Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
							btn.setOnClickListener(new View.OnClickListener() {
								public void onClick(View view) {
									// trim removes ASCII whitespace at both ends. The two
									// replaceAll calls also remove leading and trailing runs of
									// whitespace that include the full-width space, which trim
									// leaves in place.
									String newName = editText.getText().toString().trim().
																replaceAll("^["+"\\s　"+"]*", "").
																replaceAll("["+"\\s　"+"]*$", "");

									// A result of 3 shows an error toast and keeps the dialog
									// open. A result of 1 stores the default name resource, and
									// any other result stores the text as entered; the dialog then
									// closes, the value is saved and the screen redrawn.
									int m_nNewEntry = CommonUtils.checkNewFileName(newName,64);

									if (m_nNewEntry == 3) {
										Toast.makeText(getActivity(),
												getResources().getString(R.string.err_msg_rename_file_illegal_letter),
												Toast.LENGTH_LONG).show();
									}
									else {
										dialog.dismiss();
										if (m_nNewEntry == 1) {
											m_strFileNameFixed = getResources().getString(R.string.txt_setting_scan_setting_filename_default_name);
										}else{
											m_strFileNameFixed = newName;
										}
										settingImageProcessFilename();
										initFragment();
									}
								}
							});
						}
					});
					dialog.show();

					break;

				case R.id.sub_date_format:
					// Opens the date format screen; back returns here and rebuilds this view.
					FragmentTransaction fragmentTransaction =  getFragmentManager().beginTransaction();
					Fragment fileNameDateFormatFragment = new FileNameDateFormatFragment();
					fragmentTransaction.replace(R.id.content_toolbar_layout, fileNameDateFormatFragment);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
					break;

				case R.id.sub_extraction:
					// Opens the extraction screen, which edits the rule for the same m_select.
					FragmentTransaction fragmentTransaction1 =  getFragmentManager().beginTransaction();
					Fragment filenameExtractionFragment = new FilenameExtractionFragment();
					fragmentTransaction1.replace(R.id.content_toolbar_layout, filenameExtractionFragment);
					fragmentTransaction1.addToBackStack(null);
					fragmentTransaction1.commit();
					break;

				case R.id.sub_ocr_lang:
				case R.id.txt_ocr_lang_type:
				    // The cast requires m_curContext to be the activity; the layout inflater is
				    // taken from it.
				    ocrView = ((Activity)m_curContext).getLayoutInflater().inflate(R.layout.dialog_ocr_lang_select, null);
					AlertDialog.Builder ocrLangSubDialog = new AlertDialog.Builder(m_curContext);
					ocrLangSubDialog.setTitle(getResources().getString(R.string.txt_ocr_lang));
					ocrLangSubDialog.setView(ocrView);
					ocrLangSubDialog.setNegativeButton(getResources().getString(R.string.button_cancel), null);
					ocrLangSubDialog.setCancelable(false);
				    final AlertDialog ocrLangSubDialogInstance = ocrLangSubDialog.create();
					ocrLangSubDialogInstance.setOnShowListener(new DialogInterface.OnShowListener() {
						@Override
						public void onShow(DialogInterface dialog) {
							// Three lists: receipts pick a country (17 entries), cards a short
							// language list (12), and every other type the long language list
							// (27). settingImageProcessTextOcr translates the chosen position into
							// a code.
							String[] ocrLangDialogSelect = m_select.equalsIgnoreCase("receipt")
									? new String[]{getResources().getString(
											R.string.txt_ocr_country_lang_type_auto),
											getResources().getString(
													R.string.txt_ocr_country_lang_type_australia_english),
											getResources().getString(
													R.string.txt_ocr_country_lang_type_canada_english),
											getResources().getString(
													R.string.txt_ocr_country_lang_type_canada_french),
											getResources().getString(
													R.string.txt_ocr_country_lang_type_china_chinese_simplified),
											getResources().getString(
													R.string.txt_ocr_country_lang_type_france_french),
											getResources().getString(
													R.string.txt_ocr_country_lang_type_germany_german),
											getResources().getString(
													R.string.txt_ocr_country_lang_type_italy_italian),
											getResources().getString(
													R.string.txt_ocr_country_lang_type_japan_japanese),
											getResources().getString(
													R.string.txt_ocr_country_lang_type_portugal_portuguese),
											getResources().getString(
													R.string.txt_ocr_country_lang_type_russia_russian),
											getResources().getString(
													R.string.txt_ocr_country_lang_type_singapore_english),
											getResources().getString(
													R.string.txt_ocr_country_lang_type_korea_korean),
											getResources().getString(
													R.string.txt_ocr_country_lang_type_spain_spanish),
											getResources().getString(
													R.string.txt_ocr_country_lang_type_taiwan_chinese_traditional),
											getResources().getString(
													R.string.txt_ocr_country_lang_type_uk_english),
											getResources().getString(
													R.string.txt_ocr_country_lang_type_us_english)}
									: m_select.equalsIgnoreCase("card")
									? new String[]{getResources().getString(
											R.string.txt_ocr_lang_type_auto),
											getResources().getString(R.string.txt_ocr_lang_type_english),
											getResources().getString(R.string.txt_ocr_lang_type_french),
											getResources().getString(R.string.txt_ocr_lang_type_germany),
											getResources().getString(R.string.txt_ocr_lang_type_italy),
											getResources().getString(R.string.txt_ocr_lang_type_spanish),
											getResources().getString(R.string.txt_ocr_lang_type_portugal),
											getResources().getString(R.string.txt_ocr_lang_type_russian),
											getResources().getString(R.string.txt_ocr_lang_type_chinese_simple),
											getResources().getString(R.string.txt_ocr_lang_type_chinese_traditional),
											getResources().getString(R.string.txt_ocr_lang_type_japanese),
											getResources().getString(R.string.txt_ocr_lang_type_korean)}
									: new String[]{getResources().getString(
											R.string.txt_ocr_lang_type_auto),
											getResources().getString(R.string.txt_ocr_lang_type_english),
											getResources().getString(R.string.txt_ocr_lang_type_french),
											getResources().getString(R.string.txt_ocr_lang_type_germany),
											getResources().getString(R.string.txt_ocr_lang_type_italy),
											getResources().getString(R.string.txt_ocr_lang_type_spanish),
											getResources().getString(R.string.txt_ocr_lang_type_portugal),
											getResources().getString(R.string.txt_ocr_lang_type_russian),
											getResources().getString(R.string.txt_ocr_lang_type_chinese_simple),
											getResources().getString(R.string.txt_ocr_lang_type_chinese_traditional),
											getResources().getString(R.string.txt_ocr_lang_type_japanese),
											getResources().getString(R.string.txt_ocr_lang_type_korean),
											getResources().getString(R.string.txt_ocr_lang_type_arabic),
											getResources().getString(R.string.txt_ocr_lang_type_vietnamese),
											getResources().getString(R.string.txt_ocr_lang_type_indonesian),
											getResources().getString(R.string.txt_ocr_lang_type_thai),
											getResources().getString(R.string.txt_ocr_lang_type_swedish),
											getResources().getString(R.string.txt_ocr_lang_type_norwegian),
											getResources().getString(R.string.txt_ocr_lang_type_finnish),
											getResources().getString(R.string.txt_ocr_lang_type_turkish),
											getResources().getString(R.string.txt_ocr_lang_type_dutch),
											getResources().getString(R.string.txt_ocr_lang_type_danish),
											getResources().getString(R.string.txt_ocr_lang_type_greek),
											getResources().getString(R.string.txt_ocr_lang_type_hungarian),
											getResources().getString(R.string.txt_ocr_lang_type_polish),
											getResources().getString(R.string.txt_ocr_lang_type_czech),
											getResources().getString(R.string.txt_ocr_lang_type_romanian)};
								// The list comes from the view inflated for this dialog.
								final ListView listView = ocrView.findViewById(R.id.listView);
								ArrayAdapter<String> ocSubDialogListAdapter = new ArrayAdapter<String>(m_curContext,
										android.R.layout.simple_list_item_single_choice, ocrLangDialogSelect);
								listView.setAdapter(ocSubDialogListAdapter);
								// Preselects the current value; getTextOcrCountryIndex and
								// getTextOcrLangIndex return 0 for unknown codes.
								int ocSubDialogSelectIndex = m_select.equalsIgnoreCase("receipt")
										? getTextOcrCountryIndex()
										: getTextOcrLangIndex();
								listView.setItemChecked(ocSubDialogSelectIndex, true);
								listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										// The dialog closes first, then the choice is saved, even
										// when it matches the current value.
										ocrLangSubDialogInstance.dismiss();
										settingImageProcessTextOcr(position);
									}
								});
						}
                      });
					ocrLangSubDialogInstance.show();
					break;

				default:
					break;
			}
		}

		private int getTextOcrLangIndex(){
			// Language code to list position. The card list stops at position 11, so card codes
			// outside it select Automatic. Example: code 1 is position 10 in both lists.
			if(m_select.equalsIgnoreCase("card")){
				if(m_nOcrLang == 0){
					return 0;
				}else if(m_nOcrLang == 10){
					return 1;
				}else if(m_nOcrLang == 12){
					return 2;
				}else if(m_nOcrLang == 11){
					return 3;
				}else if(m_nOcrLang == 13){
					return 4;
				}else if(m_nOcrLang == 14){
					return 5;
				}else if(m_nOcrLang == 15){
					return 6;
				}else if(m_nOcrLang == 16){
					return 7;
				}else if(m_nOcrLang == 2){
					return 8;
				}else if(m_nOcrLang == 3){
					return 9;
				}else if(m_nOcrLang == 1){
					return 10;
				}else if(m_nOcrLang == 4){
					return 11;
				}else{
					return 0;
				}
			}else{
				if(m_nOcrLang == 0){
					return 0;
				}else if(m_nOcrLang == 10){
					return 1;
				}else if(m_nOcrLang == 12){
					return 2;
				}else if(m_nOcrLang == 11){
					return 3;
				}else if(m_nOcrLang == 13){
					return 4;
				}else if(m_nOcrLang == 14){
					return 5;
				}else if(m_nOcrLang == 15){
					return 6;
				}else if(m_nOcrLang == 16){
					return 7;
				}else if(m_nOcrLang == 2){
					return 8;
				}else if(m_nOcrLang == 3){
					return 9;
				}else if(m_nOcrLang == 1){
					return 10;
				}else if(m_nOcrLang == 4){
					return 11;
				}else if(m_nOcrLang == 27){
					return 12;
				}else if(m_nOcrLang == 28){
					return 13;
				}else if(m_nOcrLang == 29){
					return 14;
				}else if(m_nOcrLang == 30){
					return 15;
				}else if(m_nOcrLang == 17){
					return 16;
				}else if(m_nOcrLang == 18){
					return 17;
				}else if(m_nOcrLang == 19){
					return 18;
				}else if(m_nOcrLang == 31){
					return 19;
				}else if(m_nOcrLang == 20){
					return 20;
				}else if(m_nOcrLang == 21){
					return 21;
				}else if(m_nOcrLang == 22){
					return 22;
				}else if(m_nOcrLang == 23){
					return 23;
				}else if(m_nOcrLang == 24){
					return 24;
				}else if(m_nOcrLang == 25){
					return 25;
				}else if(m_nOcrLang == 26){
					return 26;
				}else{
					return 0;
				}
			}
		}

		private int getTextOcrCountryIndex(){
			// The receipt list puts Portugal at position 9, between Japan and Russia, while its
			// code is 16, so codes 9 to 15 sit one position later than their value. Example: code
			// 9 gives position 10 and code 16 gives 9.
			int nOcrCountrySelectIndex = 0;

			switch(m_nOcrCountry) {
				case 0x01:  // Australia
					nOcrCountrySelectIndex = 1;
					break;
				case 0x02:  // Canada English
					nOcrCountrySelectIndex = 2;
					break;
				case 0x03:  // Canada French
					nOcrCountrySelectIndex = 3;
					break;
				case 0x04:  // China
					nOcrCountrySelectIndex = 4;
					break;
				case 0x05:  // France
					nOcrCountrySelectIndex = 5;
					break;
				case 0x06:  // Germany
					nOcrCountrySelectIndex = 6;
					break;
				case 0x07:  // Italy
					nOcrCountrySelectIndex = 7;
					break;
				case 0x08:  // Japan
					nOcrCountrySelectIndex = 8;
					break;
				case 0x09:  // Russia
					nOcrCountrySelectIndex = 10;
					break;
				case 0x0A:  // Singapore
					nOcrCountrySelectIndex = 11;
					break;
				case 0x0B:  // Korea
					nOcrCountrySelectIndex = 12;
					break;
				case 0x0C:  // Spain
					nOcrCountrySelectIndex = 13;
					break;
				case 0x0D:  // Taiwan
					nOcrCountrySelectIndex = 14;
					break;
				case 0x0E:  // United Kingdom
					nOcrCountrySelectIndex = 15;
					break;
				case 0x0F:  // United States
					nOcrCountrySelectIndex = 16;
					break;
				case 0x10:  // Portugal
					nOcrCountrySelectIndex = 9;
					break;
				default:
					break;
			}

			return nOcrCountrySelectIndex;
		}

        private void settingImageProcessTextOcr(int listId) {
            // The old language and country are kept so both can be put back when the map is
            // missing or the save fails.
            int nOcrLangBak     = m_nOcrLang;
            int nOcrCountryBak  = m_nOcrCountry;
            int positionIdOcr = listId;

            // When Text is Receipt
            if (m_select.equalsIgnoreCase("receipt")) {
                // Receipt positions 0 to 8 equal their codes, 9 is code 16, and 10 to 16 are codes
                // 9 to 15; this is the inverse of getTextOcrCountryIndex.
                switch(positionIdOcr){
                    case 0:
                        m_nOcrCountry = 0;
                        break;
                    case 1:
                        m_nOcrCountry = 1;
                        break;
                    case 2:
                        m_nOcrCountry = 2;
                        break;
                    case 3:
                        m_nOcrCountry = 3;
                        break;
                    case 4:
                        m_nOcrCountry = 4;
                        break;
                    case 5:
                        m_nOcrCountry = 5;
                        break;
                    case 6:
                        m_nOcrCountry = 6;
                        break;
                    case 7:
                        m_nOcrCountry = 7;
                        break;
                    case 8:
                        m_nOcrCountry = 8;
                        break;
                    case 9:
                        m_nOcrCountry = 16;
                        break;
                    case 10:
                        m_nOcrCountry = 9;
                        break;
                    case 11:
                        m_nOcrCountry = 10;
                        break;
                    case 12:
                        m_nOcrCountry = 11;
                        break;
                    case 13:
                        m_nOcrCountry = 12;
                        break;
                    case 14:
                        m_nOcrCountry = 13;
                        break;
                    case 15:
                        m_nOcrCountry = 14;
                        break;
                    case 16:
                        m_nOcrCountry = 15;
                        break;
                    default:
                        m_nOcrCountry = 0;
                        break;
                }
            } // end of if Receipt
            else if(m_select.equalsIgnoreCase("card")){
                // Card positions follow the first twelve entries of the long list; an unknown
                // position stores code 0.
                switch(positionIdOcr){
                    case 0:
                        m_nOcrLang = 0;
                        break;
                    case 1:
                        m_nOcrLang = 10;
                        break;
                    case 2:
                        m_nOcrLang = 12;
                        break;
                    case 3:
                        m_nOcrLang = 11;
                        break;
                    case 4:
                        m_nOcrLang = 13;
                        break;
                    case 5:
                        m_nOcrLang = 14;
                        break;
                    case 6:
                        m_nOcrLang = 15;
                        break;
                    case 7:
                        m_nOcrLang = 16;
                        break;
                    case 8:
                        m_nOcrLang = 2;
                        break;
                    case 9:
                        m_nOcrLang = 3;
                        break;
                    case 10:
                        m_nOcrLang = 1;
                        break;
                    case 11:
                        m_nOcrLang = 4;
                        break;
                    default:
                        m_nOcrLang = 0;
                        break;
                }
            }// end of if Card
            else
            {
                // Long list order: positions 0 to 11 as for cards, then 12 to 15 give 27 to 30, 16
                // to 18 give 17 to 19, 19 gives 31, and 20 to 26 give codes 20 to 26.
                switch(positionIdOcr){
                    case 0:
                        m_nOcrLang = 0;
                        break;
                    case 1:
                        m_nOcrLang = 10;
                        break;
                    case 2:
                        m_nOcrLang = 12;
                        break;
                    case 3:
                        m_nOcrLang = 11;
                        break;
                    case 4:
                        m_nOcrLang = 13;
                        break;
                    case 5:
                        m_nOcrLang = 14;
                        break;
                    case 6:
                        m_nOcrLang = 15;
                        break;
                    case 7:
                        m_nOcrLang = 16;
                        break;
                    case 8:
                        m_nOcrLang = 2;
                        break;
                    case 9:
                        m_nOcrLang = 3;
                        break;
                    case 10:
                        m_nOcrLang = 1;
                        break;
                    case 11:
                        m_nOcrLang = 4;
                        break;
                    case 12:
                        m_nOcrLang = 27;
                        break;
                    case 13:
                        m_nOcrLang = 28;
                        break;
                    case 14:
                        m_nOcrLang = 29;
                        break;
                    case 15:
                        m_nOcrLang = 30;
                        break;
                    case 16:
                        m_nOcrLang = 17;
                        break;
                    case 17:
                        m_nOcrLang = 18;
                        break;
                    case 18:
                        m_nOcrLang = 19;
                        break;
                    case 19:
                        m_nOcrLang = 31;
                        break;
                    case 20:
                        m_nOcrLang = 20;
                        break;
                    case 21:
                        m_nOcrLang = 21;
                        break;
                    case 22:
                        m_nOcrLang = 22;
                        break;
                    case 23:
                        m_nOcrLang = 23;
                        break;
                    case 24:
                        m_nOcrLang = 24;
                        break;
                    case 25:
                        m_nOcrLang = 25;
                        break;
                    case 26:
                        m_nOcrLang = 26;
                        break;
                    default:
                        m_nOcrLang = 0;
                        break;
                };
            }
            // Indicates Progress
            // バックアップ作成 //
            final HashMap<String, ProcessingSettingInfo> newHashMap = new HashMap<String, ProcessingSettingInfo>();

            // The progress dialog opens before the null check, and every exit below closes it
            // once.
            processingProgress(true);

            // With no map loaded, both values are put back and nothing is sent.
            if (m_hashMap == null) {
                // Change Back to original
                m_nOcrLang = nOcrLangBak;
                m_nOcrCountry = nOcrCountryBak;
                // Stop Progress indicator
                processingProgress(false);
                return;
            }
            // Copy required options
            for(Map.Entry<String, ProcessingSettingInfo> entry : m_hashMap.entrySet()) {
                // Copies every entry into a new map and changes only the selected entry's
                // language, or its country for receipts. m_hashMap itself stays untouched until
                // the server accepts the new map.
                String  externalService         = entry.getValue().getExternalService();
                String  displayServiceName      = entry.getValue().getDisplayServiceName();
                String  syncExternalService     = entry.getValue().getSyncExternalService();
                int     fileFormat              = entry.getValue().getFileFormat();
                String  pdfFileSplit            = entry.getValue().getPdfFileSplit();
                int     colorMode               = entry.getValue().getColorMode();
                int     resolution              = entry.getValue().getResolution();
                int     scanningSide            = entry.getValue().getScanningSide();
                boolean autoRotation            = entry.getValue().isAutoRotation();
                boolean blankPage               = entry.getValue().isBlankPage();
                int     compression             = entry.getValue().getCompression();
                int     ocrLang;
                String  folderID                = entry.getValue().getFolderID();
                String  folderPath              = entry.getValue().getFolderPath();
                String  folderTitle             = entry.getValue().getFolderTitle();
                int     externalServiceType     = entry.getValue().getExternalServiceType();
                int     externalServiceAuthenticated = entry.getValue().getExternalServiceAuthenticated();
                boolean isEDocumentMode         = entry.getValue().isEDocumentMode();
                boolean isForBusinessMode       = entry.getValue().isForBusinessMode();
                boolean searchable = entry.getValue().getSearchable();
                int searchMode = entry.getValue().getSearchMode();
                int  searchLang               = entry.getValue().getSearchLang();
                int fileNameRules = entry.getValue().getFileNameRules();
                int fileNameDateFormat = entry.getValue().getFileNameDateFormat();
                boolean fileNameOption = entry.getValue().isFileNameOption();
                String strFileNameFixed = entry.getValue().getFileNameFixed();
                int fileNameDateType = entry.getValue().getFileNameDateType();
                String strFileNameExtractRule = entry.getValue().getFileNameExtractRule();
                int transferFileType = entry.getValue().getTransferFileType();
                int ocrCountry;
                boolean bRedeyeCorrection = entry.getValue().isRedeyeCorrection();
                boolean bFadingCorrection = entry.getValue().isFadingCorrection();
                boolean bAutomationCorrection = entry.getValue().isAutomationCorrection();
                // Key comparison is exact; only the entry under the m_select key takes the new
                // value.
                if (entry.getKey().equals(m_select)) {
                    if (m_select.equalsIgnoreCase("receipt")) {
                        ocrLang = entry.getValue().getOcrLang();
                        ocrCountry = m_nOcrCountry;
                    } else {
                        ocrLang = m_nOcrLang;
                        ocrCountry = entry.getValue().getOcrCountry();
                    }
                } else {
                    ocrLang = entry.getValue().getOcrLang();
                    ocrCountry = entry.getValue().getOcrCountry();
                }
                ProcessingSettingInfo newProcInfo = new ProcessingSettingInfo(
                        fileFormat,
                        pdfFileSplit,
                        autoRotation,
                        externalService,
                        displayServiceName,
                        syncExternalService,
                        resolution,
                        colorMode,
                        scanningSide,
                        compression,
                        blankPage,
                        ocrLang,
                        folderID,
                        folderPath,
                        folderTitle,
                        externalServiceType,
                        externalServiceAuthenticated,
                        isEDocumentMode,
                        isForBusinessMode,
                        searchable,
                        searchMode,
                        searchLang,
                        fileNameRules,
                        fileNameDateFormat,
                        fileNameOption,
                        strFileNameFixed,
                        fileNameDateType,
                        strFileNameExtractRule,
                        transferFileType,
                        ocrCountry,
                        bRedeyeCorrection,
                        bFadingCorrection,
                        bAutomationCorrection
                );

                // バックアップにコピー追加 //
                newHashMap.put(entry.getKey(), newProcInfo);
            }

            // Convert the displayed date format index to the setting value
            int fileNameDateFormat;
            // The top-level date format argument is converted from the display position, like the
            // other savers do.
            if (m_nFileNameDateFormat_display == 0)
            {
                fileNameDateFormat = 2;
            }
            else if (2 == m_nFileNameDateFormat_display)
            {
                fileNameDateFormat = 0;
            }
            else if (3 == m_nFileNameDateFormat_display)
            {
                fileNameDateFormat = 5;
            }
            else if (4 == m_nFileNameDateFormat_display)
            {
                fileNameDateFormat = 4;
            }
            else if (5 == m_nFileNameDateFormat_display)
            {
                fileNameDateFormat = 3;
            }
            else if (6 == m_nFileNameDateFormat_display)
            {
                fileNameDateFormat = 8;
            }
            else if (7 == m_nFileNameDateFormat_display)
            {
                fileNameDateFormat = 7;
            }
            else if (8 == m_nFileNameDateFormat_display)
            {
                fileNameDateFormat = 6;
            }
            else
            {
                fileNameDateFormat = 1;
            }

            // ScanSnap Cloudの設定更新 //
            SCloudSdkManager.setImageProcSetting(new SCloudSdkManager.SetImageProcSettingCallbacks() {
                // Here the new map is adopted only after success, so a failure needs to restore
                // only the two OCR statics.
                protected void onSuccess() {
                    // バックアップ
                    backupValues();
                    // 一時保存
                    m_hashMap = newHashMap;
                    // The screen is redrawn with the saved value before the notice below may
                    // appear.
                    initFragment();
                    // Stop Progress indicator
                    processingProgress(false);

                    // After a successful save, document and unclassified types show a notice when
                    // the code is in the range 17 to 31; the chosen setting stays saved.
                    if (m_select.equalsIgnoreCase("document")
                            || m_select.equalsIgnoreCase("unclassified")) {
                        if (m_nOcrLang == 17
                            || m_nOcrLang == 18
                            || m_nOcrLang == 19
                            || m_nOcrLang == 20
                            || m_nOcrLang == 21
                            || m_nOcrLang == 22
                            || m_nOcrLang == 23
                            || m_nOcrLang == 24
                            || m_nOcrLang == 25
                            || m_nOcrLang == 26
                            || m_nOcrLang == 27
                            || m_nOcrLang == 28
                            || m_nOcrLang == 29
                            || m_nOcrLang == 30
                            || m_nOcrLang == 31) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    m_curContext
                            );

                            builder.setTitle(getResources().getString(R.string.txt_ocr_lang));
                            builder.setMessage(getResources().getString(R.string.txt_unsupport_ocr_lang_msg));


                            builder.setPositiveButton(getResources().getString(R.string.btn_ok), null);

                            // ダイアログの外をクリックしてもキャンセルされないようにする
                            builder.setCancelable(false);
                            builder.create().show();
                        }
                    }
                }
                // The sent map was never adopted, so only the statics are rolled back before the
                // redraw.
                protected void onFailure(SCloudError errorCode, ArrayList<String> errorInfo) {

                    MyLog.addLog("FileNameFormatFragment", "setImageProcSetting Failure. ErrorCode: " + String.valueOf(errorCode.getErrCode()), true);
                    Log.d("FileNameFormatFragment", "setImageProcSetting Failure. ErrorCode: " + String.valueOf(errorCode.getErrCode()));

                    // Change Back to original
                    m_nOcrLang = nOcrLangBak;
                    m_nOcrCountry = nOcrCountryBak;
                    initFragment();
                    // プログレス非表示 //
                    processingProgress(false);
                    // エラーメッセージ //
                    AlertDialogFragment.getInstance(errorCode, errorInfo).show(getFragmentManager(), "FileNameFormatFragment");
                }
            }, newHashMap, m_bDefault, m_nFileNameRules, fileNameDateFormat, m_bFileNameOption, m_strFileNameFixed, m_nFileNameDateType,
                    m_nFeed, m_bIsReleaseHold, m_bRemoveStreak);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Press feedback for the sub rows: gray background on down, normal on up or cancel.
            // Returning false lets the click still reach onClick.
            boolean bRet = false;

            if (event.getPointerCount() != 1)
                return true;

            if (R.id.img_btn_info == view.getId()) {
                /* 処理なし */
                return bRet;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.setBackgroundResource(R.color.gray_to_darkgray_daynight_bg);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.setBackgroundResource(R.color.white_to_formaldark_daynight_bg);
                    break;

                default:
                    break;
            }/* end of switch */

            return bRet;
        }/* end of onTouch() */

        private void settingImageProcessFilename() {
            // Snapshots the old entry, builds a new one with the shared file name statics, puts it
            // in the map and sends the map. On failure the entry, the statics and the page are all
            // restored.
            processingProgress(true);

            if (m_hashMap == null) {
                processingProgress(false);

                return;
            }

            // 表示用の日付書式番号を設定値に変換
            int nFileNameDateFormat_setting = 1;
            // Display position to stored code; position 1 and unknown positions are sent as 1.
            if (0 == m_nFileNameDateFormat_display) {
                nFileNameDateFormat_setting = 2;
            } else if (2 == m_nFileNameDateFormat_display) {
                nFileNameDateFormat_setting = 0;
            } else if (3 == m_nFileNameDateFormat_display) {
                nFileNameDateFormat_setting = 5;
            } else if (4 == m_nFileNameDateFormat_display) {
                nFileNameDateFormat_setting = 4;
            } else if (5 == m_nFileNameDateFormat_display) {
                nFileNameDateFormat_setting = 3;
            } else if (6 == m_nFileNameDateFormat_display) {
                nFileNameDateFormat_setting = 8;
            } else if (7 == m_nFileNameDateFormat_display) {
                nFileNameDateFormat_setting = 7;
            } else if (8 == m_nFileNameDateFormat_display) {
                nFileNameDateFormat_setting = 6;
            }

            // Kept as the rollback entry; the new entry below is a separate object.
            final ProcessingSettingInfo processingSettingInfoOld = m_hashMap.get(m_select);
            String Old_strServiceName = processingSettingInfoOld.getExternalService();
            String Old_strDisplayServiceName = processingSettingInfoOld.getDisplayServiceName();
            String Old_strSyncService = processingSettingInfoOld.getSyncExternalService();
            int Old_nFileFormat = processingSettingInfoOld.getFileFormat();
            String Old_strPdfFileSplit = processingSettingInfoOld.getPdfFileSplit();
            int Old_nColor = processingSettingInfoOld.getColorMode();
            int Old_nScanResolution = processingSettingInfoOld.getResolution();
            int Old_nScanSide = processingSettingInfoOld.getScanningSide();
            boolean Old_bAutoRotation = processingSettingInfoOld.isAutoRotation();
            boolean Old_bIgnoreBlankPage = processingSettingInfoOld.isBlankPage();
            int Old_nCompression = processingSettingInfoOld.getCompression();
            int Old_nOcrLang = processingSettingInfoOld.getOcrLang();
            String Old_strFolderID = processingSettingInfoOld.getFolderID();
            String Old_strFolderPath = processingSettingInfoOld.getFolderPath();
            String Old_strFolderTitle = processingSettingInfoOld.getFolderTitle();
            int Old_nExternalServiceType = processingSettingInfoOld.getExternalServiceType();
            int Old_nExternalServiceAuthenticated = processingSettingInfoOld.getExternalServiceAuthenticated();
            boolean Old_bEDocumentMode = processingSettingInfoOld.isEDocumentMode();
            boolean Old_bForBusinessMode = processingSettingInfoOld.isForBusinessMode();
            boolean Old_nSearchable = processingSettingInfoOld.getSearchable();
            int Old_nSearchMode = processingSettingInfoOld.getSearchMode();
            int Old_nSearchLang = processingSettingInfoOld.getSearchLang();
            int Old_nOcrCountry = processingSettingInfoOld.getOcrCountry();
            boolean Old_bRedeyeCorrection = processingSettingInfoOld.isRedeyeCorrection();
            boolean Old_bFadingCorrection = processingSettingInfoOld.isFadingCorrection();
            boolean Old_bAutomationCorrection = processingSettingInfoOld.isAutomationCorrection();


            // All non-file-name fields are copied from the old entry without change.
            String strServiceName = Old_strServiceName;
            String strDisplayServiceName = Old_strDisplayServiceName;
            String strSyncService = Old_strSyncService;
            int nFileFormat = Old_nFileFormat;
            String strPdfFileSplit = Old_strPdfFileSplit;
            int nColor = Old_nColor;
            int nScanResolution = Old_nScanResolution;
            int nScanSide = Old_nScanSide;
            boolean bAutoRotation = Old_bAutoRotation;
            boolean bIgnoreBlankPage = Old_bIgnoreBlankPage;
            int nCompression = Old_nCompression;
            int nOcrLang = Old_nOcrLang;
            String strFolderID = Old_strFolderID;
            String strFolderPath = Old_strFolderPath;
            String strFolderTitle = Old_strFolderTitle;
            int nExternalServiceType = Old_nExternalServiceType;
            int nExternalServiceAuthenticated = Old_nExternalServiceAuthenticated;
            boolean bEDocumentMode = Old_bEDocumentMode;
            boolean bForBusinessMode = Old_bForBusinessMode;
            boolean bSearchable = Old_nSearchable;
            int nSearchMode = Old_nSearchMode;
            int nSearchLang = Old_nSearchLang;
            int nOcrCountry = Old_nOcrCountry;
            boolean bRedeyeCorrection = Old_bRedeyeCorrection;
            boolean bFadingCorrection = Old_bFadingCorrection;
            boolean bAutomationCorrection = Old_bAutomationCorrection;


            // Only the file name fields, the extract rule and the transfer type differ from the
            // old entry.
            ProcessingSettingInfo processingSettingInfo = new ProcessingSettingInfo(nFileFormat, strPdfFileSplit, bAutoRotation, strServiceName,
                    strDisplayServiceName, strSyncService, nScanResolution,
                    nColor, nScanSide, nCompression, bIgnoreBlankPage, nOcrLang, strFolderID,
                    strFolderPath, strFolderTitle, nExternalServiceType, nExternalServiceAuthenticated,
                    bEDocumentMode, bForBusinessMode, bSearchable, nSearchMode,
                    nSearchLang, m_nFileNameRules, nFileNameDateFormat_setting, m_bFileNameOption, m_strFileNameFixed,
                    m_nFileNameDateType, m_strFileNameExtractRule, m_nTransfer_file_type, nOcrCountry,
                    bRedeyeCorrection, bFadingCorrection, bAutomationCorrection);


            // The map changes before the call because the SDK sends the whole map.
            m_hashMap.put(m_select, processingSettingInfo);


            SCloudSdkManager.setImageProcSetting(new SCloudSdkManager.SetImageProcSettingCallbacks() {

                @Override
                protected void onSuccess() {
                    // The snapshot and the page are both updated on success, so a later failure
                    // returns here.
                    backupValues();

                    //処理済み内容のページ保存変数を更新
                    m_nBackupPage = m_nCurrentPage;

                    processingProgress(false);
                }

                @Override
                protected void onFailure(SCloudError err, ArrayList<String> errParam) {
                    MyLog.addLog(ScanSettingActivity.FileNameFormatFragment.class.getSimpleName(), "setImageProcSetting Failure. ErrorCode: " + String.valueOf(err.getErrCode()), true);
                    Log.d(ScanSettingActivity.FileNameFormatFragment.class.getSimpleName(), "setImageProcSetting Failure. ErrorCode: " + String.valueOf(err.getErrCode()));

                    // Puts the old entry back, then restores the statics and the page before
                    // redrawing.
                    m_hashMap.put(m_select, processingSettingInfoOld);

                    restoreValues();

                    //エラーのため現在ページを処理済み内容に戻す
                    m_nCurrentPage = m_nBackupPage;
                    //画面を再描画
                    initFragment();

                    processingProgress(false);
                    //エラーダイアログを表示
                    AlertDialogFragment.getInstance(err, errParam).show(getFragmentManager(), FileNameFormatFragment.class.getSimpleName());
                }
            }, m_hashMap, m_bDefault,
                    m_nFileNameRules, nFileNameDateFormat_setting, m_bFileNameOption, m_strFileNameFixed, m_nFileNameDateType,
                    m_nFeed, m_bIsReleaseHold, m_bRemoveStreak);
        }
	}

    /**
     * スキャン設定の詳細のフラグメント
     *
     * Holds the image settings edited through the list. Switch rows write straight into the
     * img_setting_ fields, and dialogs and sub-screens are opened from the adapter.
     *
     * Holds the scan settings as plain values that the selection dialogs read to preselect an
     * entry and write back on a choice.
     *
     * Detail screen for one category, keyed by m_select. The img_setting_ fields hold the values
     * being edited until they are sent to the server.
     */
    public static class ScanSettingDetailFragment extends android.app.Fragment {
        /**
         * Log tag and tag for the error dialogs of this screen.
         */
        private String Tag = "ScanSettingDetailFrag";

        /**
         * Four sections: index 0 file name, 1 common scan options, 2 law support and 3 photo
         * corrections.
         */
        private ListView[] m_listService;                                   //保存先リスト
        private LinearLayout[] m_layoutService;                             //保存先リスト全体
        private TextView[] m_textService;                                   //保存先リストの表示

        private static final int MENU_GROUP_MAX = 4;

        /**
         * This field hides the static ScanSettingActivity.m_select. It is copied out to the static
         * in onCreateView.
         *
         * This shadows the activity's static m_select. Code in this fragment and its inner classes
         * reads this instance field, not the static one.
         */
        private String m_select = null;
        /**
         * Candidate map built by each saver. The detail list adopts it as m_hashMap on success,
         * while the e-document saver reads the map back from the server instead.
         */
        private HashMap<String, ProcessingSettingInfo> m_hashMap_dummy = null;
        /**
         * From the "edit" argument. When false, most rows are shown disabled; scanning side keeps
         * its handler, and color mode and file format follow their own conditions.
         */
        private boolean bEdit = false;

        //イメージ処理設定の個別保持変数
        private String img_setting_externalService;
        private String img_setting_displayServiceName;
        private String img_setting_syncExternalService;
        private int img_setting_fileFormat;
        private String img_setting_pdfFileSplit;
        private int img_setting_colorMode;
        private int img_setting_resolution;
        private int img_setting_scanningSide;
        private boolean img_setting_autoRotation;
        private boolean img_setting_blankPage;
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

        /**
         * From the "fileformat" argument. It enables the file format row when bEdit is false.
         */
        private boolean bFileFormat = false;
        /**
         * True for unclassified and document. Other types use the image quality list without the
         * automatic entry, which shifts positions by one.
         */
        private boolean bShowAuto = false;
        /**
         * From the "showRotation" argument. It decides whether the auto rotation switch can be
         * changed.
         */
        private boolean bEnableRotation = false;
        /**
         * Filled by initList2 from the type's service and passed to the file type screen together
         * with m_nPdfFileSplitMode.
         */
        private boolean m_bPdfSplittableService = false;
        // PDFファイル分割サブメニュー表示モード
        private int m_nPdfFileSplitMode = 2;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            //スキャン設定画面で保持する変数の配列をセット
            m_listService = new ListView[MENU_GROUP_MAX];
            m_layoutService = new LinearLayout[MENU_GROUP_MAX];
            m_textService = new TextView[MENU_GROUP_MAX];
        }
        // 起動時
        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            // 2 is the detail screen help topic.
            m_nHelpID = 2;

            // Reuses the top screen's layout; its header text is hidden here.
            View rootView = inflater.inflate(R.layout.activity_setting, container, false);

            TextView txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
            txtHeader.setVisibility(View.GONE);

            // Index 3 is the listService0 section, which only the photo correction menu fills;
            // indexes 0 to 2 are the file name, common and law support sections.
            m_listService[0] = (ListView) rootView.findViewById(R.id.listService1);
            m_listService[1] = (ListView) rootView.findViewById(R.id.listService2);
            m_listService[2] = (ListView) rootView.findViewById(R.id.listService3);
            m_listService[3] = (ListView) rootView.findViewById(R.id.listService0);

            m_layoutService[0] = (LinearLayout) rootView.findViewById(R.id.layoutService1);
            m_layoutService[1] = (LinearLayout) rootView.findViewById(R.id.layoutService2);
            m_layoutService[2] = (LinearLayout) rootView.findViewById(R.id.layoutService3);
            m_layoutService[3] = (LinearLayout) rootView.findViewById(R.id.layoutService0);

            m_textService[0] = (TextView) rootView.findViewById(R.id.txtService1);
            m_textService[1] = (TextView) rootView.findViewById(R.id.txtService2);
            m_textService[2] = (TextView) rootView.findViewById(R.id.txtService3);
            m_textService[3] = (TextView) rootView.findViewById(R.id.txtService0);


            // The "key" argument chooses the type, the toolbar title and whether the image quality
            // list includes the automatic entry. An unknown key leaves m_select null.
            if (getArguments().getString("key").equals("default_setting")) {// 既定の設定画面から
                m_select = "unclassified";
                toolbar.setTitle(getResources().getString(R.string.pref_title_default_setting));
                bShowAuto = true;
            } else if (getArguments().getString("key").equals("document_setting")) {// 文書の設定画面から
                m_select = "document";
                toolbar.setTitle(getResources().getString(R.string.pref_title_document_setting));
                bShowAuto = true;
            } else if (getArguments().getString("key").equals("card_setting")) {// 名刺の設定画面から
                m_select = "card";
                toolbar.setTitle(getResources().getString(R.string.pref_title_card_setting));
                bShowAuto = false;
            } else if (getArguments().getString("key").equals("receipt_setting")) {// レシートの設定画面から
                m_select = "receipt";
                toolbar.setTitle(getResources().getString(R.string.pref_title_receipt_setting));
                bShowAuto = false;
            } else if (getArguments().getString("key").equals("photo_setting")) {// 写真の設定画面から
                m_select = "photo";
                toolbar.setTitle(getResources().getString(R.string.pref_title_photo_setting));
                bShowAuto = false;
            }
            // Published to the static, so the file name, file type and extraction screens work on
            // this same type.
            ScanSettingActivity.m_select = m_select;

            // The flags arrive as the strings "true" or "false" and are compared with equals.
            bEdit = getArguments().getString("edit").equals("true");
            bFileFormat = getArguments().getString("fileformat").equals("true");
            bEnableRotation = getArguments().getString("showRotation").equals("true");

            // setScanSetting must run first, because initList2 builds its summaries from the
            // fields it fills.
            setScanSetting();

            initList2();

            return rootView;
        }

        private void setScanSetting() {
            // Loads the selected entry from the shared map into the img_setting_ fields and the
            // shared file name and OCR statics. If no key matches, nothing changes.
            for (Map.Entry<String, ProcessingSettingInfo> entry : m_hashMap.entrySet()) {
                if (!m_select.equals(entry.getKey())) {// 選択項目以外は次のループへ
                    continue;
                }
                img_setting_externalService = entry.getValue().getExternalService();
                img_setting_displayServiceName = entry.getValue().getDisplayServiceName();
                img_setting_syncExternalService = entry.getValue().getSyncExternalService();
                img_setting_fileFormat = entry.getValue().getFileFormat();
                img_setting_pdfFileSplit = entry.getValue().getPdfFileSplit();
                img_setting_colorMode = entry.getValue().getColorMode();
                img_setting_resolution = entry.getValue().getResolution();
                img_setting_scanningSide = entry.getValue().getScanningSide();
                img_setting_autoRotation = entry.getValue().isAutoRotation();
                img_setting_blankPage = entry.getValue().isBlankPage();
                img_setting_compression = entry.getValue().getCompression();
                img_setting_ocrLang = entry.getValue().getOcrLang();
                img_setting_folderID = entry.getValue().getFolderID();
                img_setting_folderPath = entry.getValue().getFolderPath();
                img_setting_folderTitle = entry.getValue().getFolderTitle();
                img_setting_external_service_type = entry.getValue().getExternalServiceType();
                img_setting_external_service_authenticated = entry.getValue().getExternalServiceAuthenticated();
                img_setting_e_document_mode = entry.getValue().isEDocumentMode();
                img_setting_for_business_mode = entry.getValue().isForBusinessMode();
                img_setting_searchable = entry.getValue().getSearchable();
                img_setting_SearchMode = entry.getValue().getSearchMode();
                img_setting_SearchLang = entry.getValue().getSearchLang();

                // Both OCR values are loaded into statics, so the file name screens read the
                // values of this type.
                m_nOcrLang = entry.getValue().getOcrLang();
                m_nOcrCountry = entry.getValue().getOcrCountry();

                //ファイル名書式設定
                m_nFileNameRules = entry.getValue().getFileNameRules();

                //２）ファイル名書式
                int nFileNameDateFormat = entry.getValue().getFileNameDateFormat();

                // 設定値を表示用の日付書式番号に変換
                if (0 == nFileNameDateFormat) {
                    // Stored code to display position, using the same pairs as toStoredDateFormat
                    // (the table is its own inverse): 0 and 2 swap, 3 and 5 swap, 6 and 8 swap,
                    // and unknown codes give 1.
                    m_nFileNameDateFormat_display = 2;
                } else if (2 == nFileNameDateFormat) {
                    m_nFileNameDateFormat_display = 0;
                } else if (3 == nFileNameDateFormat) {
                    m_nFileNameDateFormat_display = 5;
                } else if (4 == nFileNameDateFormat) {
                    m_nFileNameDateFormat_display = 4;
                } else if (5 == nFileNameDateFormat) {
                    m_nFileNameDateFormat_display = 3;
                } else if (6 == nFileNameDateFormat) {
                    m_nFileNameDateFormat_display = 8;
                } else if (7 == nFileNameDateFormat) {
                    m_nFileNameDateFormat_display = 7;
                } else if (8 == nFileNameDateFormat) {
                    m_nFileNameDateFormat_display = 6;
                }else{
                    m_nFileNameDateFormat_display = 1;
                }

                m_bFileNameOption = entry.getValue().isFileNameOption();      //オプション指定
                m_strFileNameFixed = entry.getValue().getFileNameFixed();        // 付加文字列(ファイル名)

                // An empty fixed name is replaced by the default name resource, which is then sent
                // back with the next save.
                if (m_strFileNameFixed.length() == 0) {
                    m_strFileNameFixed = getResources().getString(R.string.txt_setting_scan_setting_filename_default_name);
                } else {
                    m_strFileNameFixed = m_strFileNameFixed;
                }

                m_nFileNameDateType = entry.getValue().getFileNameDateType();      //日付種別
                m_strFileNameExtractRule = entry.getValue().getFileNameExtractRule();      //抜き出しルール

                img_setting_RedeyeCorrection = entry.getValue().isRedeyeCorrection();
                img_setting_FadingCorrection = entry.getValue().isFadingCorrection();
                img_setting_AutomationCorrection = entry.getValue().isAutomationCorrection();

                // Only one entry is loaded, so the loop stops after the match.
                break;
            }
        }

        private boolean isEDocService(ArrayList<ExternalServicesInfo> serviceList, String strService) {
            // Returns the e-document flag of the first service with this name, or false when none
            // matches.
            for (int i = 0; i < serviceList.size(); i++) {
                if (serviceList.get(i).getExternalServiceName().equals(strService)) {
                    if (serviceList.get(i).isEDocService()) {
                        return true;
                    } else {
                        break;
                    }
                }
            }
            return false;
        }

        //一文書１ファイル対応サービスかどうか判断
        private boolean isOnePagePdfService(ArrayList<ExternalServicesInfo> serviceList, String strService) {
            // Returns the split flag of the first service with this name, or false when none
            // matches.
            for (int i = 0; i < serviceList.size(); i++) {
                if (serviceList.get(i).getExternalServiceName().equals(strService)) {
                    if (serviceList.get(i).isPdfFileSplittable()) {
                        return true;
                    } else {
                        break;
                    }
                }
            }
            return false;
        }
        //サービスのPDF分割モードを取得（該当なしは2）
        private int getOnePagePdfServiceMode(ArrayList<ExternalServicesInfo> serviceList, String strService) {
            for (int i = 0; i < serviceList.size(); i++) {
                if (serviceList.get(i).getExternalServiceName().equals(strService)) {
                    return serviceList.get(i).getPdfSplitMode();
                }
            }
            return 2;
        }

        private void initList2() {
            // Rebuilds every section from the img_setting_ fields. It is called on create, after
            // each successful save and after a rollback.
            List<CustomData_Menu2> list0 = new ArrayList<CustomData_Menu2>();
            List<CustomData_Menu2> list1 = new ArrayList<CustomData_Menu2>();
            CustomData_Menu2 curData;
            String[] formatEntries;
            String[] qualityEntries;
            String[] colorEntries;
            String[] sideEntries;
            String[] compEntries;

            // Photo image correction menu
            if( m_select.equalsIgnoreCase("photo") ) {
                // Photos get a correction section in slot 3 with menu IDs 9 (automatic), 10
                // (red-eye) and 11 (fading); each is drawn as a switch row.
                list0 = new ArrayList<CustomData_Menu2>();
                m_textService[3].setText(getResources().getString(R.string.pref_title_photo_image_setting));
                m_textService[3].setBackgroundColor(getResources().getColor(R.color.gray_to_darkgray_daynight_bg));

                curData = new CustomData_Menu2();
                curData.setMenuItem(getResources().getString(R.string.txt_menu_item_automation_correction),
                        9);
                curData.setMenuSummary(getResources().getString(R.string.txt_menu_summary_automation_correction));
                list0.add(curData);

                curData = new CustomData_Menu2();
                curData.setMenuItem(getResources().getString(R.string.txt_menu_item_redeye_correction),
                        10);
                curData.setMenuSummary(getResources().getString(R.string.txt_menu_summary_redeye_correction));
                list0.add(curData);

                curData = new CustomData_Menu2();
                curData.setMenuItem(getResources().getString(R.string.txt_menu_item_fading_correction),
                        11);
                curData.setMenuSummary(getResources().getString(R.string.txt_menu_summary_fading_correction));
                list0.add(curData);

                setAdapt2(3, list0);
            }

            list1 = new ArrayList<CustomData_Menu2>();
            // The file name section has one row, with ID 0, which opens FileNameFormatFragment.
            m_textService[0].setText(getResources().getString(R.string.pref_title_file_name_setting));

            m_textService[0].setBackgroundColor(getResources().getColor(R.color.gray_to_darkgray_daynight_bg));
            curData = new CustomData_Menu2();
            curData.setMenuItem(getResources().getString(R.string.pref_title_file_name_setting),
                0);
            list1.add(curData);
            setAdapt2(0, list1);

            list0 = new ArrayList<CustomData_Menu2>();
            formatEntries   = getResources().getStringArray(R.array.file_format_entries);
            sideEntries     = getResources().getStringArray(R.array.scanning_side_entries);
            // E-document mode uses shorter entry arrays, so the summaries below map values to two
            // or three positions instead of indexing directly by value.
            if (img_setting_e_document_mode == true) {
                colorEntries    = getResources().getStringArray(R.array.color_mode_edoc_entries);
                qualityEntries  = getResources().getStringArray(R.array.image_quality_edoc_entries);
                compEntries     = getResources().getStringArray(R.array.compress_specify_edoc_entries_reverse);

            } else {
                colorEntries    = getResources().getStringArray(R.array.color_mode_entries);
                qualityEntries  = getResources().getStringArray(R.array.image_quality_entries);
                compEntries     = getResources().getStringArray(R.array.compress_specify_entries_reverse);
            }

            m_textService[1].setText(getResources().getString(R.string.pref_title_scan_setting_common));

            m_textService[1].setBackgroundColor(getResources().getColor(R.color.gray_to_darkgray_daynight_bg));

            curData = new CustomData_Menu2();
            // IDs 2 to 8 are file format, color, quality, side, rotation, blank page and
            // compression; getView chooses the row layout and action by ID.
            curData.setMenuItem(getResources().getString(R.string.pref_title_file_format),
                2);
            // The file format value indexes the entry array directly.
            curData.setMenuSummary(formatEntries[img_setting_fileFormat]);
            list0.add(curData);

            curData = new CustomData_Menu2();
            curData.setMenuItem(getResources().getString(R.string.pref_title_color_mode),
                3);

            // In e-document mode, color value 1 shows the first entry and any other value the
            // second.
            if (img_setting_e_document_mode == true) {
                if(img_setting_colorMode == 1){
                    curData.setMenuSummary(colorEntries[0]);
                } else {
                    curData.setMenuSummary(colorEntries[1]);
                }
            }  else {
                curData.setMenuSummary(colorEntries[img_setting_colorMode]);
            }
            list0.add(curData);

            curData = new CustomData_Menu2();
            curData.setMenuItem(getResources().getString(R.string.pref_title_image_quality),
                4);

            // In e-document mode, resolution 2 shows the first entry and any other value the
            // second.
            if (img_setting_e_document_mode == true) {
                if(img_setting_resolution == 2){
                    curData.setMenuSummary(qualityEntries[0]);
                } else {
                    curData.setMenuSummary(qualityEntries[1]);
                }
            }  else {
                curData.setMenuSummary(qualityEntries[img_setting_resolution]);
            }

            list0.add(curData);

            curData = new CustomData_Menu2();
            curData.setMenuItem(getResources().getString(R.string.pref_title_read_side),
                5);
            curData.setMenuSummary(sideEntries[img_setting_scanningSide]);
            list0.add(curData);

            curData = new CustomData_Menu2();
            curData.setMenuItem(getResources().getString(R.string.pref_title_orientation_correct),
                6);
            list0.add(curData);

            curData = new CustomData_Menu2();
            curData.setMenuItem(getResources().getString(R.string.pref_title_blank_remove),
                7);
            list0.add(curData);

            curData = new CustomData_Menu2();
            curData.setMenuItem(getResources().getString(R.string.pref_title_compress_specify),
                8);
            // In e-document mode, compression 4 shows entry 2, 3 shows entry 1 and any other value
            // entry 0. In normal mode the reversed array is indexed directly by the value.
            if( img_setting_e_document_mode == true ){

                if (img_setting_compression == 4) {
                    curData.setMenuSummary(compEntries[2]);

                } else if (img_setting_compression == 3) {
                    curData.setMenuSummary(compEntries[1]);

                } else {
                    curData.setMenuSummary(compEntries[0]);
                }

            } else {
                curData.setMenuSummary(compEntries[img_setting_compression]);
            }
            list0.add(curData);

            setAdapt2(1, list0);

            // Law support detail list
            m_textService[2].setText(getResources().getString(R.string.txt_laws_support));

            m_textService[2].setBackgroundColor(getResources().getColor(R.color.gray_to_darkgray_daynight_bg));

            // The law support section has a single switch row, with ID 1.
            List<CustomData_Menu3> list2 = new ArrayList<CustomData_Menu3>();
            CustomData_Menu3 curData_Menu3;

            curData_Menu3 = new CustomData_Menu3();
            curData_Menu3.setMenuItem(getResources().getString(R.string.txt_edoc_support),
                    1);
            curData_Menu3.setMenuSummary(getResources().getString(R.string.txt_edoc_setting_change_content2));


            // Types not handled below keep the switch enabled.
            boolean isEnable = true;

            // Each type looks up its own service to enable the e-document switch and to find the
            // split support and split mode passed to the file type screen.
            if(m_select.equalsIgnoreCase("unclassified")) {
                String ex_service = m_hashMap.get("unclassified").getExternalService();

                isEnable = isEDocService(exServiceList, ex_service);
                m_bPdfSplittableService = isOnePagePdfService(exServiceList, ex_service);
                m_nPdfFileSplitMode = getOnePagePdfServiceMode(exServiceList, ex_service);
            } else if (m_select.equalsIgnoreCase("document")) {
                String ex_service = m_hashMap.get("document").getExternalService();

                isEnable = isEDocService(exServiceList, ex_service);
                m_bPdfSplittableService = isOnePagePdfService(exServiceList, ex_service);
                m_nPdfFileSplitMode = getOnePagePdfServiceMode(exServiceList, ex_service);
            } else if (m_select.equalsIgnoreCase("card")) {
                String ex_service = m_hashMap.get("card").getExternalService();

                isEnable = isEDocService(exServiceList, ex_service);
                m_bPdfSplittableService = isOnePagePdfService(exServiceList, ex_service);
                m_nPdfFileSplitMode = getOnePagePdfServiceMode(exServiceList, ex_service);
            } else if (m_select.equalsIgnoreCase("receipt")) {
                String ex_service = m_hashMap.get("receipt").getExternalService();

                isEnable = isEDocService(exServiceList, ex_service);
                m_bPdfSplittableService = isOnePagePdfService(exServiceList, ex_service);
                m_nPdfFileSplitMode = getOnePagePdfServiceMode(exServiceList, ex_service);
            } else if (m_select.equalsIgnoreCase("photo")) {
                String ex_service = m_hashMap.get("photo").getExternalService();

                isEnable = isEDocService(exServiceList, ex_service);
                m_bPdfSplittableService = isOnePagePdfService(exServiceList, ex_service);
                m_nPdfFileSplitMode = getOnePagePdfServiceMode(exServiceList, ex_service);
            }

            // The e-document row is enabled only for a service marked as an e-document service.
            curData_Menu3.setEnable(isEnable);
            list2.add(curData_Menu3);

            // 法令サポートデータのセット
            setAdapt3(2, list2);
        }

        private void setAdapt2(int pos, List<CustomData_Menu2> list) {
            // A new adapter replaces the old one on every redraw, so rows are inflated fresh with
            // the current values.
            CustomAdapter_menu2 adapter = new CustomAdapter_menu2(m_curContext,
                                                                  0,
                                                                  list);
            m_listService[pos].setAdapter(adapter);
            m_layoutService[pos].setVisibility(View.VISIBLE);
        }

        private void setAdapt3(int pos, List<CustomData_Menu3> list) {
            // The e-document adapter is built the same way, but its section's visibility depends
            // on the locale.
            CustomAdapter_menu3 adapter = new CustomAdapter_menu3(m_curContext,
                                                                  0,
                                                                  list);

            m_listService[pos].setAdapter(adapter);

            // The law support section is shown only for a Japanese locale
            String strLocale = EntityManager.loadLocale();
            if(strLocale == null){
                strLocale = Locale.getDefault().toString();
            }

            // The test is on the end of the string, so "ja_JP" passes and "ja" alone does not.
            if(strLocale!=null){
                if(strLocale.toUpperCase().endsWith("JP")){
                    m_layoutService[pos].setVisibility(View.VISIBLE);
                }else{
                    m_layoutService[pos].setVisibility(View.GONE);
                }
            }
        }

        /** 設定値格納クラス。 */
        private class CustomData_Menu2{
            /** メニューアイテム */
            private String strMenuItem;
            /** アイテム概要 */
            private String strMenuSummary  = null;
            /**
             * Row ID that chooses the layout and the action in getView: 0 file name, 2 to 8 the
             * common options, 9 to 11 photo corrections.
             */
            private int nMenuId;

            /**
             * メニューアイテムを設定する。
             *
             * @param strItem 設定するアイテム。
             * @param nMenuId メニューID。
             */
            public void setMenuItem(String strItem, int nMenuId) {
                strMenuItem = strItem;
                this.nMenuId = nMenuId;
            }
            /**
             * メニューアイテムを取得する。
             *
             * @return メニューアイテム。
             */
            public String getMenuItem() {
                return strMenuItem;
            }
            /**
             * アイテム概要を設定する。
             *
             * @param strSummary 設定するアイテム概要。
             */
            public void setMenuSummary(String strSummary) {
                strMenuSummary = strSummary;
            }
            /**
             * アイテム概要を取得する。
             *
             * @return アイテム概要。
             */
            public String getMenuSummary(){
                return strMenuSummary;
            }

            public int getMenuId() { return nMenuId; }
        }

		/**
		 * Adds an enabled flag, which the e-document row uses to grey out and lock its switch.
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

		/**
		 * カスタムアダプタ2。<br>
		 * 仕上げの設定画面にてリストの表示領域に表示する要素を管理する。
		 *
		 * Opens the selection dialogs for the settings rows; selectItemNo and builder are fields,
		 * so each new dialog overwrites them.
		 *
		 * Adapter for the detail menu. It sends edited settings to the server and refreshes the
		 * list when the result arrives.
		 */
		private class CustomAdapter_menu2 extends ArrayAdapter<CustomData_Menu2> {

			/** レイアウトインフレータ */
			private LayoutInflater layoutInflater;
			/**
			 * Holds the switch of the last row inflated. Each switch listener works on its own
			 * values, so overwriting this field does not change them.
			 */
			private CompoundButton sw = null;

			/**
			 * Current choice in the open radio dialog. The click handler writes it before
			 * translating it to a stored value.
			 */
			private int selectItemNo;
			private static final int FILE_FORMAT_JPEG = 0;
			private static final int COLOR_MODE_AUTO 	= 0;
			private static final int COLOR_MODE_MONO    = 3;

			/**
			 * Rebuilt for every radio dialog.
			 */
			private AlertDialog.Builder builder = null;
			/**
			 * Set when a choice turns color mode 3 into 0 for JPEG. onSuccess shows a notice while
			 * it is true, and the notice's button clears it.
			 */
			private boolean bColorModeAlert = false;

			/**
			 * Set on the first tap that opens something and checked by every row's click handler.
			 *
			 * Set while a save is in progress. It is cleared when the save finishes or when there
			 * is nothing to send.
			 */
			private boolean bWorking = false;

            /**
             * コンストラクタ
             *
             * @param context アプリケーションコンテキスト
             * @param textViewResourceId レイアウトID
             * @param objects 設定値
             */
            public CustomAdapter_menu2(Context context, int textViewResourceId, List<CustomData_Menu2> objects) {
                // The inflater is taken from the context given to the adapter, which is the shared
                // m_curContext.
                super(context, textViewResourceId, objects);

                //  レイアウトインフレータを取得
                layoutInflater  = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            /**
             * 各行を表示するためのビューを返す。
             *
             * @param position 行番号。
             * @param convertView アダプタが再利用できる表示領域。
             * @param parent 親ビュー。
             * @return 行を表示するためのビュー。
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // 指定メニューの表示形式を決める
                CustomData_Menu2 item = getItem(position);

                // Views are chosen by menu ID because rows of different kinds share one list.
                View view;

                // A recycled view is returned unchanged. Changed values reach the screen through
                // initList2, which sets a new adapter.
                if(convertView != null){
                    view = convertView;
                }else{
                    //convertViewがnull
                    int nMenuId = item.getMenuId();

                    // ファイル名形式の設定画面へ遷移するメニュー
                    if (0 == nMenuId) {
                        // File name row: tapping it opens the file name screen with no guard flag.
                        view            = layoutInflater.inflate(R.layout.activity_setting_list_item, null);

                        TextView txtName    = (TextView)view.findViewById(R.id.txt_menu_item_name);
                        txtName.setText(item.getMenuItem());
                        LinearLayout linear_list = (LinearLayout)view.findViewById(R.id.linear_list);
                        linear_list.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // FileNameFormatFragmentクラスを呼び出す
                                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                transaction.replace(R.id.content_toolbar_layout, new FileNameFormatFragment());
                                transaction.addToBackStack(null);
                                transaction.commit();
                            }
                        });
                    // 自動回転、白紙ページ削除
                    }else if (6 == nMenuId || 7 == nMenuId) {
                        view            = layoutInflater.inflate(R.layout.scan_setting_list_item3, null);

                        // ID 6 shows auto rotation and ID 7 blank page removal.
                        boolean bOnOff = (6 == nMenuId) ? img_setting_autoRotation : (7 == nMenuId) ? img_setting_blankPage : false;
                        sw              = (CompoundButton)view.findViewById(R.id.sw_menu_item);
                        sw.setChecked(bOnOff);
                        sw.setText(item.getMenuItem());

                        if(6 == nMenuId) {
                            // Rotation can be changed only when the type's service allows it;
                            // otherwise the switch is disabled and greyed.
                            if (bEnableRotation) {
                                sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        img_setting_autoRotation = isChecked;
                                        // The field changes first, and settingImageProcess sends
                                        // the full map. On failure setScanSetting reloads the
                                        // field from the unchanged m_hashMap.
                                        settingImageProcess();
                                    }
                                });
                            } else {
                                sw.setEnabled(false);
                                sw.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                            }
                        }
                        if(7 == nMenuId) {
                            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                                public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
                                    img_setting_blankPage = isChecked;
                                    settingImageProcess();
                                }
                            });
                        }

                    // 自動補正、赤目補正、色あせ補正
                    }else if(9 == nMenuId || 10 == nMenuId || 11 == nMenuId) {
                        view = layoutInflater.inflate(R.layout.scan_setting_list_item7, null);

                        boolean bOnOff = (9 == nMenuId) ? img_setting_AutomationCorrection : ((10 == nMenuId) ? img_setting_RedeyeCorrection : img_setting_FadingCorrection);
                        sw = (CompoundButton) view.findViewById(R.id.sw_menu_item);

                        TextView txt_menu_item_name = (TextView)view.findViewById(R.id.txt_menu_item_name);
                        TextView txt_menu_item_summary = (TextView)view.findViewById(R.id.txt_menu_item_summary);

                        txt_menu_item_name.setText(item.getMenuItem());
                        txt_menu_item_summary.setText(item.getMenuSummary());

                        // In e-document mode the photo corrections are forced off and disabled.
                        // The listener is removed first, so setChecked(false) does not start a
                        // save.
                        if(img_setting_e_document_mode == true) {
                            sw.setOnCheckedChangeListener(null);
                            sw.setChecked(false);
                            sw.setEnabled(false);
                            txt_menu_item_name.setEnabled(false);
                            txt_menu_item_name.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                            txt_menu_item_summary.setEnabled(false);
                            txt_menu_item_summary.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                        }else{
                            sw.setEnabled(true);
                            txt_menu_item_name.setEnabled(true);
                            txt_menu_item_name.setTextColor(getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
                            txt_menu_item_summary.setEnabled(true);
                            txt_menu_item_summary.setTextColor(getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
                            // The listener is attached after setChecked, so setting the initial
                            // state does not start a save.
                            sw.setChecked(bOnOff);
                            if(9 == nMenuId) {
                                sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                                    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
                                        img_setting_AutomationCorrection = isChecked;
                                        settingImageProcess();
                                    }
                                });
                            }
                            else if(10 == nMenuId) {
                                sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                                    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
                                        img_setting_RedeyeCorrection  = isChecked;
                                        settingImageProcess();
                                    }
                                });
                            }
                            else {
                                sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                                    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
                                        img_setting_FadingCorrection  = isChecked;
                                        settingImageProcess();
                                    }
                                });
                            }
                        }
                    // 選択ダイアログまたは設定画面を開くメニュー
                    }else{

                        // Rows that show a value and open a dialog or a sub-screen when tapped.
                        View v      = layoutInflater.inflate(R.layout.account_setting_list_item, null);

                        TextView txt_menu_item_summary = (TextView)v.findViewById(R.id.txt_menu_item_summary);
                        TextView txt_menu_item_name = (TextView)v.findViewById(R.id.txt_menu_item_name);

                        txt_menu_item_summary.setText(item.getMenuSummary());
                        txt_menu_item_name.setText(item.getMenuItem());

                        // When editing is not allowed, scanning side (5) keeps its normal handler,
                        // color mode is clickable only in e-document mode, file format only when
                        // bFileFormat is set, and every other row is greyed with no listener.
                        if(!bEdit && 5 != nMenuId) {
                            if (3 == nMenuId) {
                                if (img_setting_e_document_mode) {
                                    txt_menu_item_summary.setEnabled(true);
                                    txt_menu_item_summary.setTextColor(getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
                                    txt_menu_item_name.setEnabled(true);
                                    txt_menu_item_name.setTextColor(getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
                                    LinearLayout linear_list = (LinearLayout)v.findViewById(R.id.linear_list);
                                    linear_list.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            // bWorking blocks a second tap while a dialog or a
                                            // save is pending. A dialog's cancel button, the end
                                            // of a save, or a row with no action clears it.
                                            if(bWorking == true ){
                                                return;
                                            }
                                            bWorking = true;
                                            showRadioDialog(R.array.color_mode_edoc_entries, R.string.pref_title_color_mode, item.getMenuId());
                                        }
                                    });
                                } else {
                                    txt_menu_item_summary.setEnabled(false);
                                    txt_menu_item_summary.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                                    txt_menu_item_name.setEnabled(false);
                                    txt_menu_item_name.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                                }
                            } else if (2 == nMenuId) {
                                if (bFileFormat) {
                                    txt_menu_item_summary.setEnabled(true);
                                    txt_menu_item_summary.setTextColor(getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
                                    txt_menu_item_name.setEnabled(true);
                                    txt_menu_item_name.setTextColor(getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
                                    LinearLayout linear_list = (LinearLayout)v.findViewById(R.id.linear_list);
                                    linear_list.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            if(bWorking == true ){
                                                return;
                                            }
                                            // Opens the file type screen with the current values
                                            // as arguments. When this screen is rebuilt after
                                            // back, the new adapter starts with bWorking false.
                                            bWorking = true;
                                            // FileTypeFragmentクラスを呼び出す
                                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                            FileTypeFragment typeFragment = new FileTypeFragment();
                                            // The argument keys must match the strings
                                            // FileTypeFragment.onCreate reads.
                                            Bundle arg = new Bundle();
                                            arg.putInt("nImgSettingFileFormat", img_setting_fileFormat);
                                            arg.putBoolean("bPdfSplittableService", m_bPdfSplittableService);
                                            arg.putInt("nPdfFileSplitMode", m_nPdfFileSplitMode);
                                            arg.putString("strImgSettingPdfFileSplit", img_setting_pdfFileSplit);
                                            arg.putBoolean("bPdfSearchable", img_setting_searchable);
                                            arg.putInt("bPdfSearchLanguage", img_setting_SearchLang);
                                            arg.putInt("bPdfSearchMode", img_setting_SearchMode);
                                            arg.putString("strExternalServiceName",img_setting_externalService);
                                            arg.putBoolean("bImg_setting_e_document_mode",img_setting_e_document_mode);
                                            typeFragment.setArguments(arg);
                                            transaction.replace(R.id.content_toolbar_layout, typeFragment);
                                            transaction.addToBackStack(null);
                                            transaction.commit();
                                        }
                                    });
                                } else {
                                    txt_menu_item_summary.setEnabled(false);
                                    txt_menu_item_summary.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                                    txt_menu_item_name.setEnabled(false);
                                    txt_menu_item_name.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                                }
                            } else {
                                txt_menu_item_summary.setEnabled(false);
                                txt_menu_item_summary.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                                txt_menu_item_name.setEnabled(false);
                                txt_menu_item_name.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                            }
                        }else{
                            LinearLayout linear_list = (LinearLayout)v.findViewById(R.id.linear_list);
                            linear_list.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    if(bWorking == true ){
                                        return;
                                    }
                                    bWorking = true;
                                    // Chooses the dialog by ID; each option passes its own entry
                                    // array and title.
                                    int nMenuId = item.getMenuId();
                                    if(2 == nMenuId){
                                        // FileTypeFragmentクラスを呼び出す
                                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                        FileTypeFragment typeFragment = new FileTypeFragment();
                                        Bundle arg = new Bundle();
                                        arg.putInt("nImgSettingFileFormat", img_setting_fileFormat);
                                        arg.putBoolean("bPdfSplittableService", m_bPdfSplittableService);
                                        arg.putInt("nPdfFileSplitMode", m_nPdfFileSplitMode);
                                        arg.putBoolean("bPdfSearchable", img_setting_searchable);
                                        arg.putInt("bPdfSearchLanguage", img_setting_SearchLang);
                                        arg.putInt("bPdfSearchMode", img_setting_SearchMode);
                                        arg.putString("strImgSettingPdfFileSplit", img_setting_pdfFileSplit);
                                        arg.putString("strExternalServiceName",img_setting_externalService);
                                        arg.putBoolean("bImg_setting_e_document_mode",img_setting_e_document_mode);
                                        typeFragment.setArguments(arg);
                                        transaction.replace(R.id.content_toolbar_layout, typeFragment);
                                        transaction.addToBackStack(null);
                                        transaction.commit();

                                    }else if(3 == nMenuId){
                                        if (img_setting_e_document_mode) {
                                            showRadioDialog(R.array.color_mode_edoc_entries, R.string.pref_title_color_mode, item.getMenuId());
                                        }
                                        else {
                                            // For format 0 a different color entry array is
                                            // offered.
                                            int nEntries = (img_setting_fileFormat == 0) ? R.array.color_mode2_entries : R.array.color_mode_entries;
                                            showRadioDialog(nEntries, R.string.pref_title_color_mode, item.getMenuId());
                                        }
                                    }else if(4 == nMenuId){
                                        if (img_setting_e_document_mode) {
                                            showRadioDialog(R.array.image_quality_edoc_entries, R.string.pref_title_image_quality, item.getMenuId());
                                        }
                                        else if (bShowAuto) {
                                            showRadioDialog(R.array.image_quality_entries, R.string.pref_title_image_quality, item.getMenuId());
                                        }
                                        else {
                                            showRadioDialog(R.array.image_quality_entries_no_auto, R.string.pref_title_image_quality, item.getMenuId());
                                        }
                                    }else if(5 == nMenuId){
                                        showRadioDialog(R.array.scanning_side_entries, R.string.pref_title_read_side, item.getMenuId());
                                    }else if(8 == nMenuId){
                                        if(img_setting_e_document_mode) {
                                            showRadioDialog(R.array.compress_specify_edoc_entries, R.string.pref_title_compress_specify, item.getMenuId());
                                        }else{
                                            showRadioDialog(R.array.compress_specify_entries, R.string.pref_title_compress_specify, item.getMenuId());
                                        }
                                    }else{
                                        // A row without an action releases the guard at once.
                                        bWorking = false;
                                    }
                                }
                            });

                        }
                        view = v;
                    }
                }

                return view;
            }

            private void showRadioDialog(int select_menu_id, int select_title_id, final int selectItemId) {
                // Preselects the entry for the current value, then, on a choice, translates the
                // position back to a stored value, closes the dialog and saves.
                String listItem[] = getResources().getStringArray(select_menu_id);

                // COMPRESS SETTING
                final int[] reverseCompress = {4,3,2,1,0};
                // Compression lists are shown in reverse: in normal mode position p means value 4
                // minus p. In e-document mode positions 0 to 2 mean values 4, 3 and 2, which
                // preselection reaches through the same reverseCompress table.
                final int[] reverseEdocCompress = {4,3,2};

                builder = new AlertDialog.Builder(ScanSettingActivity.m_curContext);
                builder.setTitle(getResources().getString(select_title_id));
                switch (selectItemId)
                {
                    case 2 : // file format
                        // The file format entries list PDF first: position 0 is format 1 and
                        // position 1 is format 0.
                        selectItemNo = (0 == img_setting_fileFormat) ? 1 : 0;
                        break;
                    case 3 : // color mode
                        // In e-document mode, color value 1 is position 0 and every other value is
                        // position 1.
                        if (img_setting_e_document_mode)
                        {
                            if(img_setting_colorMode == 1)
                                selectItemNo = 0;
                            else
                                selectItemNo = 1;
                        }
                        else
                        {
                            selectItemNo = img_setting_colorMode;
                        }
                        break;
                    case 4 : // resolution
                        if (img_setting_e_document_mode)
                        {
                            if(img_setting_resolution == 2)
                                selectItemNo = 0;
                            else
                                selectItemNo = 1;
                        }
                        else
                        {
                            // Without the automatic entry the list starts at resolution 1, so the
                            // position is the resolution minus 1. Example: resolution 3 preselects
                            // position 2.
                            selectItemNo = img_setting_resolution;
                            if(!bShowAuto)
                            {
                                selectItemNo -= 1;
                            }
                        }
                        break;
                    case 5 : // scanning side
                        selectItemNo = img_setting_scanningSide;
                        break;
                    case 8 : // compression
                        // Example: compression 1 preselects position 3.
                        selectItemNo = reverseCompress[img_setting_compression];
                }

                // The value chosen here is applied by the switch below, which uses the same tables
                // as the preselection above.
                builder.setSingleChoiceItems(listItem, selectItemNo, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        selectItemNo = which;

                        switch (selectItemId)
                        {
                            case 2:
                                img_setting_fileFormat = (0 == selectItemNo) ? 1 : 0;
                                break;
                            case 3:
                                if (img_setting_e_document_mode)
                                {
                                    if(selectItemNo == 0)
                                        img_setting_colorMode = 1;
                                    else
                                        img_setting_colorMode = 2;
                                }
                                else
                                {
                                    img_setting_colorMode = selectItemNo;
                                }
                                break;
                            case 4:
                                if (img_setting_e_document_mode)
                                {
                                    if(selectItemNo == 0)
                                        img_setting_resolution = 2;
                                    else
                                        img_setting_resolution = 3;
                                }
                                else
                                {
                                    img_setting_resolution = selectItemNo;
                                    if(!bShowAuto)
                                    {
                                        img_setting_resolution += 1;
                                    }
                                }
                                break;
                            case 5:
                                img_setting_scanningSide = selectItemNo;
                                break;
                            case 8:
                                if (img_setting_e_document_mode)
                                    img_setting_compression = reverseEdocCompress[selectItemNo];
                                else
                                    img_setting_compression = reverseCompress[selectItemNo];
                                break;
                        }

                        dialog.dismiss(); // 选择完之后就关闭对话框

                        // JPEG does not allow color mode 3; fall back to 0 and alert
                        if (img_setting_fileFormat == 0
                                && 3 == img_setting_colorMode)
                        {
                            img_setting_colorMode = 0;
                            bColorModeAlert = true;
                        }
                        // bWorking stays set until the save callback clears it.
                        settingImageProcess();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel changes nothing and releases the guard.
                        bWorking = false;
                    }
                });
                builder.setCancelable(false);

                AlertDialog dlg = builder.create();
                // Keeps the scrollbar visible, so long lists show that they scroll.
                dlg.getListView().setScrollbarFadingEnabled(false);

                dlg.show();
            }

            private boolean isOnePagePdf(String fileSplit)
            {
                // Same test as FileTypeFragment.isOnePagePdf: "p_1" in any case means one file per
                // page.
                if (null != fileSplit)
                {
                    if (fileSplit.equalsIgnoreCase("0"))
                    {
                        return false;
                    }
                    else  if (fileSplit.equalsIgnoreCase("p_1"))
                    {
                        return true;
                    }
                }
                return false;
            }

            /**
             * Dialog form of the format choice with a one-file-per-page switch. The switch row
             * shows only for split modes 0 and 1 when bShowPdfSplit is set, and mode 0 forces the
             * switch on and disabled whenever PDF is selected.
             */
            private void showFileTypeRadioDialog(int nFileFormat, boolean bOnePagePdf, boolean bShowPdfSplit, final int nPdfSplitMode)
            {
                View viewLayout = ((Activity) ScanSettingActivity.m_curContext).getLayoutInflater().inflate(R.layout.dialog_file_type_select, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(ScanSettingActivity.m_curContext);

                builder.setView(viewLayout);

                final RadioButton rdbPdf = (RadioButton) viewLayout.findViewById(R.id.rdo_pdf);
                final RadioButton rdbJpeg = (RadioButton) viewLayout.findViewById(R.id.rdo_jpeg);
                final Switch swPdfSplit = (Switch) viewLayout.findViewById(R.id.one_page_pdf);
                final LinearLayout layoutPdfSplit = (LinearLayout) viewLayout.findViewById(R.id.ll_pdf_splittable);
                if (bShowPdfSplit && (nPdfSplitMode == 0
                        || nPdfSplitMode == 1))
                {
                    layoutPdfSplit.setVisibility(View.VISIBLE);
                }
                else {
                    layoutPdfSplit.setVisibility(View.GONE);
                }
                swPdfSplit.setChecked(bOnePagePdf);

                if(nFileFormat == 1)
                {
                    rdbPdf.setChecked(true);
                    if(nPdfSplitMode == 0)
                    {
                        swPdfSplit.setEnabled(false);
                        swPdfSplit.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                        swPdfSplit.setChecked(true);
                    }
                    else
                    {
                        swPdfSplit.setEnabled(true);
                        swPdfSplit.setTextColor(getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
                    }
                }
                else
                {
                    rdbJpeg.setChecked(true);
                    swPdfSplit.setEnabled(false);
                    swPdfSplit.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                }

                LinearLayout llPdf = (LinearLayout) viewLayout.findViewById(R.id.ll_pdf);
                llPdf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rdbPdf.setChecked(true);
                        rdbJpeg.setChecked(false);
                        if(nPdfSplitMode == 0)
                        {
                            swPdfSplit.setEnabled(false);
                            swPdfSplit.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                            swPdfSplit.setChecked(true);
                        }
                        else
                        {
                            swPdfSplit.setEnabled(true);
                            swPdfSplit.setTextColor(getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
                        }
                    }
                });

                LinearLayout llJpeg = (LinearLayout) viewLayout.findViewById(R.id.ll_jpeg);
                llJpeg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rdbPdf.setChecked(false);
                        rdbJpeg.setChecked(true);
                        swPdfSplit.setEnabled(false);
                        swPdfSplit.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                    }
                });

                rdbPdf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rdbPdf.setChecked(true);
                        rdbJpeg.setChecked(false);
                        if(nPdfSplitMode == 0)
                        {
                            swPdfSplit.setEnabled(false);
                            swPdfSplit.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                            swPdfSplit.setChecked(true);
                        }
                        else
                        {
                            swPdfSplit.setEnabled(true);
                            swPdfSplit.setTextColor(getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
                        }
                    }
                });

                rdbJpeg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rdbPdf.setChecked(false);
                        rdbJpeg.setChecked(true);
                        swPdfSplit.setEnabled(false);
                        swPdfSplit.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                    }
                });

                builder.setCancelable(false);
                builder.setTitle(R.string.pref_title_file_format);
                // On OK, reads the radio and switch state; a JPEG choice still stores "0" or "p_1"
                // from the switch.
                builder.setPositiveButton(
                        R.string.btn_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (rdbPdf.isChecked())
                                    img_setting_fileFormat = 1;
                                else
                                    img_setting_fileFormat = 0;

                                if (swPdfSplit.isChecked())
                                    img_setting_pdfFileSplit = "p_1";
                                else
                                    img_setting_pdfFileSplit = "0";

                                // Same rule as the radio dialog: color mode 3 becomes 0 for JPEG,
                                // and the notice flag is set.
                                if (img_setting_fileFormat == 0
                                        && 3 == img_setting_colorMode)
                                {
                                    img_setting_colorMode = 0;
                                    bColorModeAlert = true;
                                }
                                settingImageProcess();
                            }
                        });
                builder.setNegativeButton(
                        R.string.button_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                bWorking = false;
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }

            private void settingImageProcess() {
                // Builds m_hashMap_dummy as a copy of every entry, replacing the selected entry's
                // fields with the img_setting_ values and the shared file name statics, and sends
                // it. m_hashMap is replaced only after success.
                processingProgress(true);
                if (m_hashMap == null) {
                    processingProgress(false);
                    bWorking = false;
                    return;
                }

                Set<Map.Entry<String, ProcessingSettingInfo>> entries = m_hashMap.entrySet();
                Iterator<Map.Entry<String, ProcessingSettingInfo>> iterator = entries.iterator();

                m_hashMap_dummy = new HashMap<String, ProcessingSettingInfo>();

                while (iterator.hasNext()) {
                    Map.Entry<String, ProcessingSettingInfo> entry = iterator.next();
                    String upload_folder = entry.getValue().getExternalService();
                    String displayServiceName = entry.getValue().getDisplayServiceName();
                    String syncServiceName = entry.getValue().getSyncExternalService();
                    int proc_file_format = entry.getValue().getFileFormat();
                    String proc_pdf_file = entry.getValue().getPdfFileSplit();
                    int proc_color_mode = entry.getValue().getColorMode();
                    int proc_resolution = entry.getValue().getResolution();
                    int proc_side = entry.getValue().getScanningSide();
                    boolean proc_rotate = entry.getValue().isAutoRotation();
                    boolean proc_blankpage = entry.getValue().isBlankPage();
                    int proc_compression = entry.getValue().getCompression();
                    int external_lang     =  entry.getValue().getOcrLang();
                    String folderID      = entry.getValue().getFolderID();
                    String folderPath    =  entry.getValue().getFolderPath();
                    String folderTitle   =  entry.getValue().getFolderTitle();
                    int external_service_type        = entry.getValue().getExternalServiceType();
                    int external_service_authenticated = entry.getValue().getExternalServiceAuthenticated();
                    boolean e_document_mode                    = entry.getValue().isEDocumentMode();
                    boolean for_business_mode  = entry.getValue().isForBusinessMode();
                    boolean searchable = entry.getValue().getSearchable();
                    int searchMode = entry.getValue().getSearchMode();
                    int searchLang = entry.getValue().getSearchLang();
                    int prco_file_name_rules;
                    int prco_fileName_date_format;
                    boolean prco_fileName_option;
                    String prco_fileName_fixed;
                    int prco_fileName_date_type;
                    String prco_fileName_extract_rule;
                    int prco_transfer_file_type;
                    int prco_ocr_country;
                    boolean prco_redeyecorrection;
                    boolean prco_fadingcorrection;
                    boolean prco_automationcorrection;

                    prco_file_name_rules = entry.getValue().getFileNameRules();
                    prco_fileName_date_format = entry.getValue().getFileNameDateFormat();
                    prco_fileName_option = entry.getValue().isFileNameOption();
                    prco_fileName_fixed = entry.getValue().getFileNameFixed();
                    prco_fileName_date_type = entry.getValue().getFileNameDateType();
                    prco_fileName_extract_rule = entry.getValue().getFileNameExtractRule();
                    prco_transfer_file_type = entry.getValue().getTransferFileType();
                    prco_ocr_country = entry.getValue().getOcrCountry();
                    prco_redeyecorrection = entry.getValue().isRedeyeCorrection();
                    prco_fadingcorrection = entry.getValue().isFadingCorrection();
                    prco_automationcorrection = entry.getValue().isAutomationCorrection();

                    // Only the entry under the key m_select (exact match) takes the edited values;
                    // the others are copied field by field.
                    if (entry.getKey().equals(m_select)) {
                        upload_folder = img_setting_externalService;
                        displayServiceName = img_setting_displayServiceName;
                        syncServiceName = img_setting_syncExternalService;
                        proc_file_format = img_setting_fileFormat;
                        proc_pdf_file = img_setting_pdfFileSplit;
                        proc_color_mode = img_setting_colorMode;
                        proc_resolution = img_setting_resolution;
                        proc_side = img_setting_scanningSide;
                        proc_rotate = img_setting_autoRotation;
                        proc_blankpage = img_setting_blankPage;
                        proc_compression = img_setting_compression;
                        external_lang = img_setting_ocrLang;
                        folderID      = img_setting_folderID;
                        folderPath    =  img_setting_folderPath;
                        folderTitle   =  img_setting_folderTitle;
                        external_service_type = img_setting_external_service_type;
                        external_service_authenticated = img_setting_external_service_authenticated;
                        e_document_mode = img_setting_e_document_mode;
                        for_business_mode = img_setting_for_business_mode;
                        searchable = img_setting_searchable;
                        searchMode = img_setting_SearchMode;
                        searchLang = img_setting_SearchLang;

                        prco_file_name_rules = m_nFileNameRules;
                        // Display position to stored code, as in toStoredDateFormat.
                        prco_fileName_date_format = 1;
                        if (0 == m_nFileNameDateFormat_display) {
                            prco_fileName_date_format = 2;
                        } else if (2 == m_nFileNameDateFormat_display) {
                            prco_fileName_date_format = 0;
                        } else if (3 == m_nFileNameDateFormat_display) {
                            prco_fileName_date_format = 5;
                        } else if (4 == m_nFileNameDateFormat_display) {
                            prco_fileName_date_format = 4;
                        } else if (5 == m_nFileNameDateFormat_display) {
                            prco_fileName_date_format = 3;
                        } else if (6 == m_nFileNameDateFormat_display) {
                            prco_fileName_date_format = 8;
                        } else if (7 == m_nFileNameDateFormat_display) {
                            prco_fileName_date_format = 7;
                        } else if (8 == m_nFileNameDateFormat_display) {
                            prco_fileName_date_format = 6;
                        }
                        prco_fileName_option = m_bFileNameOption;
                        prco_fileName_fixed = m_strFileNameFixed;
                        prco_fileName_date_type = m_nFileNameDateType;
                        prco_fileName_extract_rule = m_strFileNameExtractRule;
                        prco_transfer_file_type = m_nTransfer_file_type;
                        prco_ocr_country = m_nOcrCountry;
                        prco_redeyecorrection = img_setting_RedeyeCorrection;
                        prco_fadingcorrection = img_setting_FadingCorrection;
                        prco_automationcorrection = img_setting_AutomationCorrection;

                    }

                    ProcessingSettingInfo procSetting = new ProcessingSettingInfo(proc_file_format, proc_pdf_file, proc_rotate, upload_folder, displayServiceName, syncServiceName, proc_resolution, proc_color_mode, proc_side, proc_compression, proc_blankpage, external_lang, folderID, folderPath,folderTitle, external_service_type, external_service_authenticated, e_document_mode, for_business_mode, searchable, searchMode, searchLang, prco_file_name_rules, prco_fileName_date_format, prco_fileName_option, prco_fileName_fixed, prco_fileName_date_type, prco_fileName_extract_rule, prco_transfer_file_type, prco_ocr_country, prco_redeyecorrection, prco_fadingcorrection, prco_automationcorrection);
                    m_hashMap_dummy.put(entry.getKey(), procSetting);
                }


                // The file name date format is also passed as a separate argument, converted the
                // same way.
                int prco_fileName_date_format = 1;
                if (0 == m_nFileNameDateFormat_display) {
                    prco_fileName_date_format = 2;
                } else if (2 == m_nFileNameDateFormat_display) {
                    prco_fileName_date_format = 0;
                } else if (3 == m_nFileNameDateFormat_display) {
                    prco_fileName_date_format = 5;
                } else if (4 == m_nFileNameDateFormat_display) {
                    prco_fileName_date_format = 4;
                } else if (5 == m_nFileNameDateFormat_display) {
                    prco_fileName_date_format = 3;
                } else if (6 == m_nFileNameDateFormat_display) {
                    prco_fileName_date_format = 8;
                } else if (7 == m_nFileNameDateFormat_display) {
                    prco_fileName_date_format = 7;
                } else if (8 == m_nFileNameDateFormat_display) {
                    prco_fileName_date_format = 6;
                }

                // The callbacks are created after the map is built, so they refer to the finished
                // candidate map.
                SCloudSdkManager.SetImageProcSettingCallbacks callbacks = new SCloudSdkManager.SetImageProcSettingCallbacks() {
                    @Override
                    protected void onSuccess() {
                        // If the fragment was detached while waiting, only the progress dialog is
                        // closed, because getResources needs an attached fragment.
                        if (ScanSettingDetailFragment.this.isAdded() == false) {
                            processingProgress(false);
                            return;
                        }

                        // The candidate map becomes the shared map only on success.
                        m_hashMap = m_hashMap_dummy;

                        // Redraws with the saved values; the new adapters start with bWorking
                        // false.
                        initList2();

                        processingProgress(false);
                        bWorking = false;
                        // The notice appears only when this save changed color mode 3 to 0.
                        if (true == bColorModeAlert) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(m_curContext);

                            builder.setMessage(getResources().getString(R.string.text_scan_setting_alert_color_mode));
                            builder.setPositiveButton(getResources().getString(R.string.button_close), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    bColorModeAlert = false;
                                }
                            });
                            builder.setCancelable(true);
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }
                    }

                    @Override
                    protected void onFailure(SCloudError errorInfo, ArrayList<String> info2) {
                        if (ScanSettingDetailFragment.this.isAdded() == false) {
                            processingProgress(false);
                            return;
                        }
                        MyLog.addLog(Tag, "setImageProcSetting Failure. ErrorCode: " + String.valueOf(errorInfo.getErrCode()), true);
                        Log.d(Tag, "setImageProcSetting Failure. ErrorCode: " + String.valueOf(errorInfo.getErrCode()));

                        // Reloads the fields from the unchanged m_hashMap, which undoes the edit,
                        // and then redraws.
                        setScanSetting();
                        initList2();

                        processingProgress(false);
                        AlertDialogFragment
                                .getInstance(errorInfo, info2)
                                .show(getFragmentManager(), Tag);

                        bWorking = false;
                    }
                };
                SCloudSdkManager.setImageProcSetting(callbacks, m_hashMap_dummy, m_bDefault, m_nFileNameRules, prco_fileName_date_format, m_bFileNameOption, m_strFileNameFixed, m_nFileNameDateType, m_nFeed, m_bIsReleaseHold, m_bRemoveStreak);
            }
		}

		/**
		 * Adapter for the e-document switch row. Turning the switch on asks for confirmation
		 * first, and turning it off saves directly.
		 */
		private class CustomAdapter_menu3 extends ArrayAdapter<CustomData_Menu3> {

			private LayoutInflater layoutInflater;
			private CompoundButton sw = null;
			private TextView textEDocItem = null;
			private TextView textEDocSummary = null;
			private AlertDialog.Builder builder = null;
			/**
			 * Cleared by the confirmation's cancel button and by the end of a save.
			 */
			private boolean bWorking = false;
			/**
			 * Set by the confirmation's cancel button, so the switch-off caused by
			 * sw.setChecked(false) skips the save it would otherwise start.
			 */
			private boolean bCancel = false;

			public CustomAdapter_menu3(Context context, int textViewResourceId, List<CustomData_Menu3> objects) {
				super(context, textViewResourceId, objects);
				layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				CustomData_Menu3 item = getItem(position);
				// Only a fresh view is built; a recycled view is returned as it is.
				if (null == convertView) {
					final int menuId = item.getMenuId();
					switch (menuId) {
						case 0:
						case 2:
						case 3:
						case 4:
						case 5:
							break;
						// ID 1 is the e-document switch row.
						case 1:
							convertView = layoutInflater.inflate(R.layout.scan_setting_list_item4, null);
							boolean bEDoc = false;
							if (1 == menuId) {
								bEDoc = img_setting_e_document_mode;
							}
							sw = (CompoundButton) convertView.findViewById(R.id.sw_menu_item);
							textEDocItem = convertView.findViewById(R.id.txt_menu_item_name);
							textEDocSummary = convertView.findViewById(R.id.txt_menu_item_summary);

							// 設定可能値の絞込み
							if (item.isEnable()) {
								// スィッチを活性化
								textEDocItem.setTextColor(getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
								textEDocSummary.setTextColor(getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
								// An enabled switch shows the stored e-document value.
								sw.setChecked(bEDoc);
								sw.setEnabled(true);
							} else {
								// スィッチを不活性化
								textEDocItem.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
								textEDocSummary.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
								sw.setChecked(false); //不活性時はOFF状態
								sw.setEnabled(false);
							}

							textEDocItem.setText(item.getMenuItem());
							textEDocSummary.setText(item.getMenuSummary());

							// Because ID 1 is excluded here, the e-document switch keeps its
							// listener even when bEdit is false.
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
												// The field changes before confirmation. If the user
												// cancels, the switch is set back off, which calls
												// this listener again with false, and bCancel
												// absorbs that call.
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
				// Each confirmation builds a new dialog, and it cannot be dismissed by tapping
				// outside.
				builder = new AlertDialog.Builder(m_curContext);
				builder.setTitle(getResources().getString(nTitle));
				builder.setMessage(nContent);

				// Confirming saves with e-document mode on.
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
						// Cancel releases the guard and turns the switch back off, which resets
						// the field through the listener.
						bCancel = true;
						bWorking = false;
						sw.setChecked(false);
					}
				});
				builder.setCancelable(false);
				builder.show();
			}

			private void settingImageProcess() {
				// Same copy-and-replace as the detail list's saver, but on success it reads the
				// whole map back from the server instead of adopting m_hashMap_dummy.
				processingProgress(true);
				if (m_hashMap == null) {
					processingProgress(false);
					bWorking = false;
					return;
				}
				Iterator<Map.Entry<String, ProcessingSettingInfo>> it = m_hashMap.entrySet().iterator();
				// A new candidate map is built on each save.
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

					// Only the selected entry takes the edited values and the shared file name
					// statics.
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
						// The converted date format goes into the selected entry.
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
				// The same conversion gives the top-level date format argument.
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
						// Reads the settings back and reloads the fields from them.
						SCloudSdkManager.getImageProcSetting(new SCloudSdkManager.GetImageProcSettingCallbacks() {
							@Override
							protected void onSuccess(HashMap<String, ProcessingSettingInfo> hashMap, boolean bDefault, int fileNameRules, int fileNameDateFormat, boolean fileNameOption,
									String fileNameFixed, int fileNameDateType, int feed, boolean isReleaseHold, boolean removeStreak, int transfer_file_type) {
								m_hashMap = hashMap;
								setScanSetting();
								// The list is redrawn unless e-document mode is on while any photo
								// correction is still on; in that case the current rows stay.
								if (img_setting_e_document_mode && !img_setting_AutomationCorrection && !img_setting_RedeyeCorrection && !img_setting_FadingCorrection) {
									initList2();
								} else if(!img_setting_e_document_mode) {
									initList2();
								}
								ScanSettingActivity.processingProgress(false);
							}

							@Override
							protected void onFailure(SCloudError error, ArrayList<String> tokenExpiredServiceArray) {
								// A failed read-back still redraws the list from the fields as
								// they were before the save.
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
						// If the fragment was detached, only the progress dialog is closed.
						if (false == isAdded()) {
							processingProgress(false);
							return;
						}
						MyLog.addLog(Tag, "setImageProcSetting Failure. ErrorCode: " + String.valueOf(error.getErrCode()), true);
						Log.d(Tag, "setImageProcSetting Failure. ErrorCode: " + String.valueOf(error.getErrCode()));
						setScanSetting();
						initList2();
						// 処理中Dialog非表示
						processingProgress(false);

						AlertDialogFragment fragment = AlertDialogFragment.getInstance(error, tokenExpiredServiceArray);
						fragment.show(getFragmentManager(), Tag);
						bWorking = false;

					}
				};

				SCloudSdkManager.setImageProcSetting(callbacks, m_hashMap_dummy, m_bDefault, m_nFileNameRules, res, m_bFileNameOption, m_strFileNameFixed, m_nFileNameDateType, m_nFeed,
						m_bIsReleaseHold, m_bRemoveStreak);
			}
		}
    }

    /**
     * Top scan settings screen. It shows one entry per document category, with items hidden
     * according to the category's upload service.
     *
     * Builds the scan settings menu lists and handles taps on their items.
     */
    public static class ScanSettingFragment extends Fragment {
        /**
         * Log tag and tag for the error dialogs of the top screen.
         */
        private String Tag = "ScanSettingFragment";
        private ListView m_listService[];
        private LinearLayout m_layoutService[];
        private TextView m_textService[];
        /**
         * Flags for each type, indexed 1 unclassified, 2 card, 3 receipt, 4 photo and 5 document.
         */
        private boolean bShowItem[];
        private boolean bFileFormatItem[];
        private boolean bShowRotationItem[];
        /**
         * Position chosen in the paper size dialog.
         */
        private int m_selectPaperSize = 0;

        // メニューグループ数
        private final static int MENU_GROUP_MAX = 5;
        /**
         * Size of the three flag arrays.
         */
        private final static int DOC_TYPE_MAX = 8;
        /**
         * Guards the paper size dialog. Its cancel button and both save callbacks clear it; the
         * streak and protection switches only clear it.
         */
        private boolean bWorking = false;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Five sections: index 0 is looked up, and initList1 fills indexes 1 to 4.
            m_listService = new ListView[MENU_GROUP_MAX];
            m_layoutService = new LinearLayout[MENU_GROUP_MAX];
            m_textService = new TextView[MENU_GROUP_MAX];

            bShowItem = new boolean[DOC_TYPE_MAX];
            // All flags start true, so a type missing from the map behaves as fully editable.
            for (int i = 0; i < DOC_TYPE_MAX; i++) {
                bShowItem[i] = true;
            }

            bFileFormatItem = new boolean[DOC_TYPE_MAX];
            for (int i = 0; i < DOC_TYPE_MAX; i++) {
                bFileFormatItem[i] = true;
            }

            bShowRotationItem = new boolean[DOC_TYPE_MAX];
            for (int i = 0; i < DOC_TYPE_MAX; i++) {
                bShowRotationItem[i] = true;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
            toolbar.setTitle(getResources().getString(R.string.pref_title_scan_setting));
            // 0 is the top screen help topic.
            m_nHelpID = 0;

            View scanSetting = inflater.inflate(R.layout.activity_setting, container, false);
            //設定画面のタイトル表示させる
            TextView header = (TextView) scanSetting.findViewById(R.id.txtHeader);
            header.setText(getResources().getString(R.string.pref_title_scan_setting_explanation1));
            header.setVisibility(View.VISIBLE);

            m_listService[0] = (ListView) scanSetting.findViewById(R.id.listService1);
            m_listService[1] = (ListView) scanSetting.findViewById(R.id.listService2);
            m_listService[2] = (ListView) scanSetting.findViewById(R.id.listService3);
            m_listService[3] = (ListView) scanSetting.findViewById(R.id.listService4);
            m_listService[4] = (ListView) scanSetting.findViewById(R.id.listService5);

            m_layoutService[0] = (LinearLayout) scanSetting.findViewById(R.id.layoutService1);
            m_layoutService[1] = (LinearLayout) scanSetting.findViewById(R.id.layoutService2);
            m_layoutService[2] = (LinearLayout) scanSetting.findViewById(R.id.layoutService3);
            m_layoutService[3] = (LinearLayout) scanSetting.findViewById(R.id.layoutService4);
            m_layoutService[4] = (LinearLayout) scanSetting.findViewById(R.id.layoutService5);

            m_textService[0] = (TextView) scanSetting.findViewById(R.id.txtService1);
            m_textService[1] = (TextView) scanSetting.findViewById(R.id.txtService2);
            m_textService[2] = (TextView) scanSetting.findViewById(R.id.txtService3);
            m_textService[3] = (TextView) scanSetting.findViewById(R.id.txtService4);
            m_textService[4] = (TextView) scanSetting.findViewById(R.id.txtService5);

            // Computes the flags and builds the lists in one step once the views exist.
            setShowDetailFlags();
            return scanSetting;
        }

        /**
         * 分類毎の表示フラグを設定し、一覧を初期化する
         */
        private void setShowDetailFlags(){
            // "未分類"、"名刺"、"レシート"、"写真"、"文書" の表示を設定
            for (Map.Entry<String, ProcessingSettingInfo> entry : m_hashMap.entrySet()) {
                // Checks each type's service against the loaded service list; keys other than the
                // five known types are skipped.
                String key = entry.getKey();
                ProcessingSettingInfo procSetting = entry.getValue();
                if (key.equals("unclassified")) {
                    bShowItem[1] = isShowItem(exServiceList, procSetting);
                    bFileFormatItem[1] = isShowFileFormatItem(exServiceList, procSetting);
                    bShowRotationItem[1] = isShowRotationItem(exServiceList, procSetting);
                } else if (key.equals("document")) {
                    bShowItem[5] = isShowItem(exServiceList, procSetting);
                    bFileFormatItem[5] = isShowFileFormatItem(exServiceList, procSetting);
                    bShowRotationItem[5] = isShowRotationItem(exServiceList, procSetting);
                } else if (key.equals("card")) {
                    bShowItem[2] = isShowItem(exServiceList, procSetting);
                    bFileFormatItem[2] = isShowFileFormatItem(exServiceList, procSetting);
                    bShowRotationItem[2] = isShowRotationItem(exServiceList, procSetting);
                } else if (key.equals("receipt")) {
                    bShowItem[3] = isShowItem(exServiceList, procSetting);
                    bFileFormatItem[3] = isShowFileFormatItem(exServiceList, procSetting);
                    bShowRotationItem[3] = isShowRotationItem(exServiceList, procSetting);
                } else if (key.equals("photo")) {
                    bShowItem[4] = isShowItem(exServiceList, procSetting);
                    bFileFormatItem[4] = isShowFileFormatItem(exServiceList, procSetting);
                    bShowRotationItem[4] = isShowRotationItem(exServiceList, procSetting);
                }
            }

            initList1();
        }

        /**
         * 外部サービスの設定項目の可視不可チェック
         */
        private boolean isShowItem(ArrayList<ExternalServicesInfo> list, ProcessingSettingInfo proc) {
            // Returns true when the lowest bit (value 1) of the first matching service's type is
            // set, and true for a service not in the list. Example: type 9 gives true, type 8
            // gives false.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getExternalServiceName().equals(proc.getExternalService())) {
                    if (1 == (list.get(i).getType() & 1)) {
                        return true;
                    }
                    return false;
                }
            }
            return true;
        }

        /**
         * Row model for the top screen: label, menu ID and an optional summary.
         */
        private class CustomData_Menu1 {

            private String strMenuItem;

            private int nMenuId;

            private String strMenuSummary = null;

            public void setMenuItem(final String strMenuItem, int nMenuId) {
                this.strMenuItem = strMenuItem;
                this.nMenuId = nMenuId;
            }

            public String getMenuItem() {
                return this.strMenuItem;
            }

            public void setMenuSummary(final String strMenuSummary) {
                this.strMenuSummary = strMenuSummary;
            }

            public String getMenuSummary() {
                return this.strMenuSummary;
            }

            public int getMenuId() {
                return this.nMenuId;
            }
        }

        /**
         * Adapter for every section of the top screen. It builds each row by menu ID and handles
         * taps and switches.
         */
        private class CustomAdapter_menu1 extends ArrayAdapter<CustomData_Menu1> {
            private LayoutInflater layoutInflater;

            /**
             * Assigned by the streak and protection rows; their failure handlers reset their
             * switch through this field.
             */
            private CompoundButton sw = null;

            public CustomAdapter_menu1(Context context, int textViewResourceId, List<CustomData_Menu1> objects) {
                super(context, textViewResourceId, objects);
                layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // The item is read first because the row click handler below refers to it.
                CustomData_Menu1 item = (CustomData_Menu1) getItem(position);

                // Rows are built only for a fresh view; a recycled view comes back unchanged.
                if (convertView == null) {
                    // IDs 1 to 5 are the type entries (1 uses its own layout, 2 to 5 a layout with
                    // an icon), 6 is paper size, 7 streak removal and 8 paper protection. The
                    // default label sits before cases 6 to 8, but switch dispatch does not depend
                    // on order.
                    switch (item.getMenuId()) {
                        case 1:
                            convertView = layoutInflater.inflate(R.layout.scan_setting_list_item1, null);
                            break;
                        default:
                            convertView = layoutInflater.inflate(R.layout.scan_setting_list_item2, null);
                            ImageView imageView = (ImageView) convertView.findViewById(R.id.img_service);
                            int nDrawable = R.drawable.doc_group_icon;
                            // The icon is the card, receipt or photo icon for IDs 3, 4 and 5, and
                            // the document icon otherwise.
                            switch (item.getMenuId()) {
                                case 3:
                                    nDrawable = R.drawable.card_group_icon;
                                    break;
                                case 4:
                                    nDrawable = R.drawable.receipt_group_icon;
                                    break;
                                case 5:
                                    nDrawable = R.drawable.photo_group_icon;
                                    break;
                            }
                            imageView.setImageDrawable(getResources().getDrawable(nDrawable));
                            break;
                        case 6:
                            convertView = layoutInflater.inflate(R.layout.account_setting_list_item, null);

                            TextView txt_menu_item_summary1 = (TextView) convertView.findViewById(R.id.txt_menu_item_summary);
                            txt_menu_item_summary1.setText(item.getMenuSummary());
                            break;

                        case 7:
                            convertView = layoutInflater.inflate(R.layout.scan_setting_list_item4, null);

                            TextView txt_menu_item_name0 = (TextView) convertView.findViewById(R.id.txt_menu_item_name);
                            txt_menu_item_name0.setText(getResources().getString(R.string.pref_title_remove_streak));
                            TextView txt_menu_item_summary0 = (TextView) convertView.findViewById(R.id.txt_menu_item_summary);
                            txt_menu_item_summary0.setText(getResources().getString(R.string.pref_title_remove_streak_summary));
    
                            // The switch starts from the last value the server accepted.
                            sw = (CompoundButton) convertView.findViewById(R.id.sw_menu_item);
                            sw.setChecked(m_bRemoveStreak);

                            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                public void onCheckedChanged(CompoundButton ckb_remove, final boolean isChecked) {
                                    // self keeps this listener, so the failure path can detach it,
                                    // reset the switch and attach it again without sending a
                                    // second save.
                                    final CompoundButton.OnCheckedChangeListener self = this;
                                    processingProgress(true);
                                    // Sends the current map and the file name defaults with the
                                    // new streak value as the last argument; m_bRemoveStreak
                                    // changes only on success.
                                    SCloudSdkManager.setImageProcSetting(
                                            new SCloudSdkManager.SetImageProcSettingCallbacks() {

                                                @Override
                                                protected void onSuccess() {

                                                    processingProgress(false);
                                                    bWorking = false;

                                                    m_bRemoveStreak = isChecked; // SDKエラーが発生しないのでOK

                                                }

                                                @Override
                                                protected void onFailure(SCloudError error, ArrayList<String> msgList) {
                                                    String logmessage = "setImageProcSetting Failure. ErrorCode: " + String.valueOf(error.getErrCode());
                                                    MyLog.addLog(Tag, logmessage, true);
                                                    Log.d(Tag, logmessage);

                                                    // ProgressDialogをInvisibleに
                                                    processingProgress(false);

                                                    AlertDialogFragment.getInstance(error, msgList).show(getFragmentManager(), Tag);

                                                    // スイッチを前の状態に戻す
                                                    sw.setOnCheckedChangeListener(null);
                                                    sw.setChecked(m_bRemoveStreak); // m_bRemoveStreak のまま(更新されていない)なので、呼び出し順序の問題はない
                                                    sw.setOnCheckedChangeListener(self);

                                                    bWorking = false;
                                                }

                                            }, m_hashMap, m_bDefault, m_nFileNameRules, toStoredDateFormat(m_nFileNameDateFormat_display), m_bFileNameOption,
                                            m_strFileNameFixed, m_nFileNameDateType, m_nFeed, m_bIsReleaseHold,
                                            isChecked);
                                }
                            });


                            break;

                        case 8:
                            convertView = layoutInflater.inflate(R.layout.scan_setting_list_item6, null);

                            TextView txt_menu_item_name1 = (TextView) convertView.findViewById(R.id.txt_menu_item_name);
                            txt_menu_item_name1.setText(getResources().getString(R.string.pref_title_paper_proeciton));

                            TextView txt_menu_item_summary2 = (TextView) convertView.findViewById(R.id.txt_menu_item_summary);
                            txt_menu_item_summary2.setText(getResources().getString(R.string.pref_title_paper_proeciton_summary1));

                            TextView txt_menu_item_summary3 = (TextView) convertView.findViewById(R.id.txt_menu_item_summary2);
                            txt_menu_item_summary3.setVisibility(View.GONE);

                            sw = (CompoundButton) convertView.findViewById(R.id.sw_menu_item);
                            // Reread from m_ScanSettingInfo each time the row is built.
                            m_bPaperProection = m_ScanSettingInfo.getPaperProection();
                            sw.setChecked(m_bPaperProection);

                            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                public void onCheckedChanged(CompoundButton btnView, final boolean isChecked) {
                                    final CompoundButton.OnCheckedChangeListener self = this;
                                    processingProgress(true);
                                    // The shared object changes before sending, because
                                    // addScanSetting sends the whole object. On failure the
                                    // previous value is written back into it.
                                    m_ScanSettingInfo.setPaperProection(isChecked);
                                    SCloudSdkManager.addScanSetting(new SCloudSdkManager.AddScanSettingCallbacks() {
    
                                        @Override
                                        protected void onSuccess() {
    
                                            processingProgress(false);
                                            bWorking = false;
                                            m_bPaperProection = isChecked;
                                        }
    
                                        @Override
                                        protected void onFailure(SCloudError error, ArrayList<String> msgList) {
                                            String logmessage = "addScanSetting Failure. ErrorCode: " + String.valueOf(error.getErrCode());
                                            MyLog.addLog(Tag, logmessage, true);
                                            Log.d(Tag, logmessage);
    
                                            processingProgress(false);
                                            AlertDialogFragment.getInstance(error, msgList).show(getFragmentManager(), Tag);
    
                                            // スイッチを前の状態に戻す
                                            sw.setOnCheckedChangeListener(null);
                                            sw.setChecked(m_bPaperProection);
                                            sw.setOnCheckedChangeListener(self);

                                            // グローバル変数に設定ファイルの値を保持させておく
                                            m_ScanSettingInfo.setPaperProection(m_bPaperProection);

                                            bWorking = false;
                                        }
    
                                    }, m_ScanSettingInfo);
                                }
                            });

                            break;
                    }

                    TextView txt_menu_item_name = (TextView) convertView.findViewById(R.id.txt_menu_item_name);
                    txt_menu_item_name.setText(item.getMenuItem());

                    LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.linear_list);
                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View btnView) {

                            // Paper size row: guarded by bWorking and edited through a
                            // single-choice dialog.
                            if (6 == item.getMenuId()) {
                                if ( bWorking ) return;
                                bWorking = true;
                                final String[] list = getResources().getStringArray(R.array.paper_size_entries);

                                final AlertDialog.Builder listAlert = new AlertDialog.Builder(m_curContext);
                                listAlert.setTitle(getResources().getString(R.string.pref_title_paper_size));

                                // Preselects the stored position. initList1 indexes the same entry
                                // array with this value, so the array must cover every stored
                                // size.
                                m_selectPaperSize = m_ScanSettingInfo.getPaperSize();
                                listAlert.setSingleChoiceItems(list, m_selectPaperSize, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        m_selectPaperSize = which;
                                        dialog.dismiss();
                                        processingProgress(true);

                                        // 値を一旦保持
                                        final int paperPosition = m_ScanSettingInfo.getPaperSize();

                                        // The old position was saved just above, so a failure can
                                        // put it back into the shared object.
                                        m_ScanSettingInfo.setPaperSize(m_selectPaperSize);
                                        SCloudSdkManager.addScanSetting(new SCloudSdkManager.AddScanSettingCallbacks() {

                                            @Override
                                            protected void onSuccess() {

                                                processingProgress(false);
                                                bWorking = false;

                                                // initList1 rebuilds the sections, so the summary
                                                // shows the new size.
                                                initList1();
                                            }

                                            @Override
                                            protected void onFailure(SCloudError error, ArrayList<String> msgList) {
                                                processingProgress(false);
                                                bWorking = false;

                                                String logmessage = "addScanSetting failure. ErrorCode: " + String.valueOf(error.getErrCode());
                                                MyLog.addLog(Tag, logmessage, true);
                                                Log.d(Tag, logmessage);
                                                AlertDialogFragment.getInstance(error, msgList).show(getFragmentManager(), Tag);

                                                // 値を元に戻す
                                                m_ScanSettingInfo.setPaperSize(paperPosition);
                                            }
                                        }, m_ScanSettingInfo);
                                    }
                                });
                                listAlert.setNegativeButton(getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        bWorking = false;
                                    }
                                });
                                listAlert.setCancelable(false);
                                final AlertDialog alert = listAlert.create();

                                final ListView listviewAlert = alert.getListView();
                                listviewAlert.setScrollbarFadingEnabled(false);

                                alert.show();


                            } else {
                                // Type rows open the detail screen for that type.
                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                ScanSettingDetailFragment fragment = new ScanSettingDetailFragment();

                                Bundle bundle = new Bundle();
                                boolean bShowItem = false;
                                boolean bShowRotationItem = false;
                                boolean bFileFormatItem = false;
                                // Menu IDs map to the "key" argument and to the flag slots filled
                                // in setShowDetailFlags: 1 unclassified (slot 1), 2 document (slot
                                // 5), 3 card (slot 2), 4 receipt (slot 3), 5 photo (slot 4).
                                switch (item.getMenuId()) {
                                    case 1:
                                        bundle.putString("key", "default_setting");
                                        bShowItem = ScanSettingFragment.this.bShowItem[1];
                                        bFileFormatItem = ScanSettingFragment.this.bFileFormatItem[1];
                                        bShowRotationItem = ScanSettingFragment.this.bShowRotationItem[1];
                                        break;
                                    case 2:
                                        bundle.putString("key", "document_setting");
                                        bShowItem = ScanSettingFragment.this.bShowItem[5];
                                        bFileFormatItem = ScanSettingFragment.this.bFileFormatItem[5];
                                        bShowRotationItem = ScanSettingFragment.this.bShowRotationItem[5];
                                        break;
                                    case 3:
                                        bundle.putString("key", "card_setting");
                                        bShowItem = ScanSettingFragment.this.bShowItem[2];
                                        bFileFormatItem = ScanSettingFragment.this.bFileFormatItem[2];
                                        bShowRotationItem = ScanSettingFragment.this.bShowRotationItem[2];
                                        break;
                                    case 4:
                                        bundle.putString("key", "receipt_setting");
                                        bShowItem = ScanSettingFragment.this.bShowItem[3];
                                        bFileFormatItem = ScanSettingFragment.this.bFileFormatItem[3];
                                        bShowRotationItem = ScanSettingFragment.this.bShowRotationItem[3];
                                        break;
                                    case 5:
                                        bundle.putString("key", "photo_setting");
                                        bShowItem = ScanSettingFragment.this.bShowItem[4];
                                        bFileFormatItem = ScanSettingFragment.this.bFileFormatItem[4];
                                        bShowRotationItem = ScanSettingFragment.this.bShowRotationItem[4];
                                        break;
                                }

                                // The flags are passed as the strings "true" or "false", which
                                // ScanSettingDetailFragment compares with equals.
                                if (bShowItem) {
                                    bundle.putString("edit", "true");
                                } else {
                                    bundle.putString("edit", "false");
                                }

                                if (bFileFormatItem) {
                                    bundle.putString("fileformat", "true");
                                } else {
                                    bundle.putString("fileformat", "false");
                                }

                                if (bShowRotationItem) {
                                    bundle.putString("showRotation", "true");
                                } else {
                                    bundle.putString("showRotation", "false");
                                }

                                fragment.setArguments(bundle);
                                ft.replace(R.id.content_toolbar_layout, fragment);
                                ft.addToBackStack(null);
                                ft.commit();
                            }
                        }
                    });
                }

                return convertView;
            }
        }

        private void initList1() {
            // Builds four sections: type entries (section 1), paper size (2), streak removal (3)
            // and paper protection (4).
            final List<CustomData_Menu1> menuList1 = new ArrayList<CustomData_Menu1>();
            final List<CustomData_Menu1> menuList2 = new ArrayList<CustomData_Menu1>();
            final List<CustomData_Menu1> menuList3 = new ArrayList<CustomData_Menu1>();
            final List<CustomData_Menu1> menuList4 = new ArrayList<CustomData_Menu1>();
            final String[] list = getResources().getStringArray(R.array.paper_size_entries);

            m_textService[1].setBackgroundColor(getResources().getColor(R.color.gray_to_darkgray_daynight_bg));

            // With m_bDefault set, only the unclassified entry is offered. Otherwise document,
            // card, receipt and photo are each listed unless their service equals "none". The map
            // must contain every key read here, because get is followed directly by a method call.
            if (m_bDefault) {
                if (!m_hashMap.get("unclassified").getExternalService().equals("none")) {
                    CustomData_Menu1 m1 = new CustomData_Menu1();

                    m_textService[1].setText(getResources().getString(R.string.pref_title_detect_off));
                    m1.setMenuItem(getResources().getString(R.string.pref_title_default_setting), 1);
                    menuList1.add(m1);
                }

            } else {
                m_textService[1].setText(getResources().getString(R.string.pref_title_detect_on));
                if (!m_hashMap.get("document").getExternalService().equals("none")) {

                    CustomData_Menu1 m1 = new CustomData_Menu1();
                    m1.setMenuItem(getResources().getString(R.string.pref_title_document_setting), 2);
                    menuList1.add(m1);
                }
                if (!m_hashMap.get("card").getExternalService().equals("none")) {
                    CustomData_Menu1 m1 = new CustomData_Menu1();
                    m1.setMenuItem(getResources().getString(R.string.pref_title_card_setting), 3);
                    menuList1.add(m1);
                }
                if (!m_hashMap.get("receipt").getExternalService().equals("none")) {
                    CustomData_Menu1 m1 = new CustomData_Menu1();
                    m1.setMenuItem(getResources().getString(R.string.pref_title_receipt_setting), 4);
                    menuList1.add(m1);
                }
                if (!m_hashMap.get("photo").getExternalService().equals("none")) {
                    CustomData_Menu1 m1 = new CustomData_Menu1();
                    m1.setMenuItem(getResources().getString(R.string.pref_title_photo_setting), 5);
                    menuList1.add(m1);
                }
            }

            // A type section with no entries is hidden.
            if (0 != menuList1.size()) {
                setAdapt1(1, menuList1, true);
            } else {
                setAdapt1(1, menuList1, false);
            }

            m_textService[2].setText(getResources().getString(R.string.pref_title_read_paper_size_setting));
            m_textService[2].setBackgroundColor(getResources().getColor(R.color.gray_to_darkgray_daynight_bg));
            CustomData_Menu1 m1 = new CustomData_Menu1();
            m1.setMenuItem(getResources().getString(R.string.pref_title_paper_size), 6);


            // 値を読み込み
            final int paperPosition = m_ScanSettingInfo.getPaperSize();

            // The stored paper position indexes the entry array directly.
            m1.setMenuSummary(list[paperPosition]);
            menuList2.add(m1);
            setAdapt1(2, menuList2, true);

            m_textService[3].setText(getResources().getString(R.string.pref_title_remove_streak_setting));
            m_textService[3].setBackgroundColor(getResources().getColor(R.color.gray_to_darkgray_daynight_bg));
            CustomData_Menu1 m = new CustomData_Menu1();
            m.setMenuItem(getResources().getString(R.string.pref_title_remove_streak), 7);
            m.setMenuSummary(getResources().getString(R.string.pref_title_remove_streak_summary));
            menuList3.add(m);
            setAdapt1(3, menuList3, true);

            m_textService[4].setText(getResources().getString(R.string.pref_title_paper_proeciton_setting));
            m_textService[4].setBackgroundColor(getResources().getColor(R.color.gray_to_darkgray_daynight_bg));
            CustomData_Menu1 mp = new CustomData_Menu1();
            mp.setMenuItem(getResources().getString(R.string.pref_title_paper_proeciton), 8);
            mp.setMenuSummary(getResources().getString(R.string.pref_title_paper_proeciton_summary1));
            menuList4.add(mp);
            setAdapt1(4, menuList4, true);


        }

        private void setAdapt1(int pos, List<CustomData_Menu1> menuList, boolean bShow) {
            // A new adapter is created for every rebuild, so its rows are inflated fresh.
            final CustomAdapter_menu1 adapter_menu1 = new CustomAdapter_menu1(m_curContext, 0, menuList);
            m_listService[pos].setAdapter(adapter_menu1);
            if (bShow) {
                m_layoutService[pos].setVisibility(View.VISIBLE);
            } else {
                m_layoutService[pos].setVisibility(View.GONE);
            }
        }

        private boolean isShowRotationItem(ArrayList<ExternalServicesInfo> serviceList, ProcessingSettingInfo pI) {

            // Example: a matching service of type 8 gives true, and type 2 gives false. A service
            // not in the list allows rotation.
            for (int i = 0; i < serviceList.size(); i++) {
                if (serviceList.get(i).getExternalServiceName().equals(pI.getExternalService())) {
                    // service type bits 1 and 8 allow rotation
                    if ((1 == (serviceList.get(i).getType() & 1)) || (8 == (serviceList.get(i).getType() & 8))) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }

            return true;
        }

        private boolean isShowFileFormatItem(ArrayList<ExternalServicesInfo> serviceList, ProcessingSettingInfo pI) {

            // True when the matching service allows format changes or searchable PDF. Unlike the
            // other two checks, a service not in the list returns false.
            for (int i = 0; i < serviceList.size(); i++) {
                if (serviceList.get(i).getExternalServiceName().equals(pI.getExternalService())) {
                    if (serviceList.get(i).isFileFormatChangeable() || serviceList.get(i).isSearchablePdfService()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }

            return false;
        }
    }
}
