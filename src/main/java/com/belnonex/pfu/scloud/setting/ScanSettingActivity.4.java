package com.belnonex.pfu.scloud.setting;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AlertDialogFragment;
import com.belnonex.pfu.scloud.ProcessingSettingInfo;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Settings state lives in static fields shared by the activity and its nested fragments. Every
 * instance reads and writes the same values, so a fragment sees whatever the last screen stored.
 */
public class ScanSettingActivity extends AppCompatActivity implements
		View.OnClickListener, View.OnTouchListener {
	private static String Tag = "ScanSettingActivity";
	private static Toolbar toolbar;
	private static HashMap<String, ProcessingSettingInfo> m_hashMap;

	private static boolean m_bDefault;
	private static String m_select;

	private static int m_nFileNameRules;
	private static int m_nFileNameDateType;
	private static int m_nFileNameDateFormat_display;
	private static String m_strFileNameFixed;
	private static String m_strFileNameExtractRule;
	private static boolean m_bFileNameOption;
	private static int m_nTransfer_file_type;
	private static String m_accountLocale;

	private static int m_nFeed;
	private static boolean m_bIsReleaseHold;
	private static boolean m_bRemoveStreak;

	private static int m_nHelpID;

	/**
	 * Lets the user choose among nine date formats for file names, with an optional time part.
	 * Each choice is pushed to the service at once and rolled back if the call fails.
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
			// Snapshots the values on entry so a failed save can return to them.
			backupValues();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			// toolbar is static, so the activity must have assigned it before this view is
			// created.
			toolbar.setTitle(getResources().getString(R.string.filename_date_format));
			m_nHelpID = 4;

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

		private void initFragment() {
			String strToday = "";
			String strTime;
			// The time suffix is added only when the add-time option is on. Otherwise each label
			// shows the date part alone.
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

			// Accounts whose locale starts with "ja", in any case, use a different label set for
			// radios 3, 6 and 9. m_accountLocale must not be null here.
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

			m_filenameExample.setText(makeFilenameExample(true));

			// The listener is detached before setChecked. Otherwise setting the state from code
			// would fire onCheckedChanged, which sends a request and calls initFragment again.
			m_swAddTime.setOnCheckedChangeListener(null);
			m_swAddTime.setChecked(m_bFileNameOption);
			m_swAddTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					m_bFileNameOption = isChecked;

					settingImageProcessFilename();
					// Rebuilds the radio labels so the time suffix appears or disappears with the
					// switch.
					initFragment();
				}
			});

			showRadioCheck();
		}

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

			// Radio N+1 matches display index N. Any value outside 1..8, including 0, checks the
			// first radio.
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
			switch (v.getId()) {
				case R.id.rdo_date_type1:
					// Clicking the radio that is already selected sends no request.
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
			// This always runs, even when nothing changed, so the checked radio is re-synced with
			// the stored index.
			initFragment();
		}

		private void settingImageProcessFilename() {
			// Every path must end with processingProgress(false). The early return below and both
			// callbacks each do this.
			processingProgress(true);

			if (m_hashMap == null) {
				processingProgress(false);
				return;
			}

			// Map the displayed radio index to the date format value sent to the service
			int nFileNameDateFormat = 1;

			// Within each group of three the order is reversed: display 0, 1, 2 send 2, 1, 0;
			// display 3, 4, 5 send 5, 4, 3; display 6, 7, 8 send 8, 7, 6. Display 1, and any index
			// outside 0..8, keeps the initial 1.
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
			// The entry is replaced in the map before the request is sent. This keeps the previous
			// entry so onFailure can put it back.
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

					// The whole map is passed to setImageProcSetting, so the new entry must be
					// stored before the call.
					m_hashMap.put( m_select, InNew );

					SCloudSdkManager.setImageProcSetting(new SCloudSdkManager.SetImageProcSettingCallbacks() {
						@Override
						protected void onSuccess() {
							// After a successful save the current values become the new snapshot,
							// which a later failure will roll back to.
							backupValues();
							processingProgress(false);
						}

						@Override
						protected void onFailure(SCloudError error, ArrayList<String> arrErrIdList) {
							MyLog.addLog(Tag, "setImageProcSetting Failure. ErrorCode: " + String.valueOf(error.getErrCode()), true);
							Log.d(Tag, "setImageProcSetting Failure. ErrorCode: " + String.valueOf(error.getErrCode()));
							// On failure the map entry is rolled back first, then the fields, and
							// only then is the screen redrawn. This way initFragment shows the old
							// state.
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

	/**
	 * Chooses the output file type (multi-page PDF, one-page PDF or JPEG) and the searchable-PDF
	 * options. The values come from the fragment arguments.
	 */
	public static class FileTypeFragment extends Fragment implements View.OnClickListener {
		private static final int COLOR_MODE_AUTO = 0;
		private static final int COLOR_MODE_MONO = 3;

		private static final int FILE_FORMAT_JPEG = 0;
		/**
		 * Page numbers are separate from file-format values. JPEG is format 0 but page 3.
		 */
		private static final int PAGE1_PDF = 1;
		private static final int PAGE2_PDF_ONE_PAGE = 2;
		private static final int PAGE3_JPEG = 3;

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

		private boolean m_bPdfSplittableService;
		private int m_nPdfFileSplitMode;
		private String m_strImgSettingPdfFileSplit;
		private int m_nImgSettingFileFormat;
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

		private int m_nCurrentPage = PAGE1_PDF;
		private int m_nBackupPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment must be created with arguments. Missing keys read as false, 0 or null, and
		// a missing format reads as 0, which selects the JPEG page.
		Bundle arguments = getArguments();
		m_bPdfSplittableService = arguments.getBoolean("bPdfSplittableService");
		m_nPdfFileSplitMode = arguments.getInt("nPdfFileSplitMode");
		m_strImgSettingPdfFileSplit = arguments.getString("strImgSettingPdfFileSplit");
		m_nImgSettingFileFormat = arguments.getInt("nImgSettingFileFormat");
		m_bSearchable = arguments.getBoolean("bPdfSearchable");
		m_nSearchLang=arguments.getInt("bPdfSearchLanguage");
		m_nSearchMode=arguments.getInt("bPdfSearchMode");

		m_strExternalServiceName = arguments.getString("strExternalServiceName");
		m_bImg_setting_e_document_mode = arguments.getBoolean("bImg_setting_e_document_mode");

		// Any format other than 0 or 1 leaves the default multi-page PDF page.
		if (m_nImgSettingFileFormat == FILE_FORMAT_JPEG) {
			m_nCurrentPage = PAGE3_JPEG;
		} else if (m_nImgSettingFileFormat == 1) {
			if (isOnePagePdf(m_strImgSettingPdfFileSplit)) {
				m_nCurrentPage = PAGE2_PDF_ONE_PAGE;
			} else {
				m_nCurrentPage = PAGE1_PDF;
			}
		}

		// The backup runs after the page is chosen and before m_nBackupPage is set, so both
		// snapshots describe the same starting state.
		backupValues();

		m_nBackupPage = m_nCurrentPage;
	}

}
}
