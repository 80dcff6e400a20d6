package com.belnonex.pfu.scloud.setting;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AccountInfo;
import com.belnonex.pfu.scloud.AlertDialogFragment;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.SubscriptionInfo;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;
import java.util.ArrayList;

/**
 * Setting values are static fields so the nested fragment can read and write them directly. They
 * therefore outlive a single activity instance.
 */
public class ScanSettingActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener {

	protected static Context m_curContext = null;
	private static Toolbar toolbar;

	private static int m_nFileNameDateType;
	private static int m_nFileNameDateFormat_display;
	private static boolean m_bFileNameOption;
	private static String m_strFileNameFixed;
	private static String m_accountLocale;
	private static int m_nFileNameRules;
	private static int m_nHelpID;
	private static String m_select;

	/**
	 * This screen edits file name rules for the type held in m_select. It loads the account locale
	 * before building its contents.
	 */
	public static class FileNameFormatFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

		private View rootView;
		/**
		 * Page numbers are 1 = date and title, 2 = scan date, 3 = fixed name. The screen opens on
		 * page 1.
		 */
		private int m_nCurrentPage = 1;
		private RadioButton m_rdoDateAndTitle;
		private RadioButton m_rdoScanDate;
		private RadioButton m_rdoStaticName;
		private LinearLayout m_llDateAndTitle;
		private LinearLayout m_llScanDate;
		private LinearLayout m_llStaticName;
		private TextView m_txtDateAndTitleSummary;
		private LinearLayout m_subDateFormat;
		private CompoundButton m_subAlwaysScanDate;
		private LinearLayout m_subHeaderString;
		private LinearLayout m_subExtraction;
		private TextView m_txtDateFormatSummary;
		private TextView m_txtHeaderStringSummary;
		private TextView m_txtExtractionSummary;
		private LinearLayout m_subOcrLang;
		private TextView m_txtOcrLangType;
		private TextView m_filenameExample;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			// The static toolbar must be assigned by the activity before this fragment is shown.
			toolbar.setTitle(getResources().getString(R.string.pref_title_file_name_setting));

			m_nHelpID = 1;

			rootView = inflater.inflate(R.layout.filename_setting, container, false);
			m_filenameExample = (TextView) rootView.findViewById(R.id.txtExample);

			m_rdoDateAndTitle = ((RadioButton)rootView.findViewById(R.id.rdo_date_and_title));
			
			// 写真の場合は日付とタイトルの項目を表示しない
			if(m_select.equalsIgnoreCase("photo")){
				LinearLayout ll_date_and_title = ((LinearLayout) rootView.findViewById(R.id.ll_date_and_title));
				// For "photo" the date-and-title row is hidden and its radio gets no click
				// listener. The row listener set below is then unreachable.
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
			m_llDateAndTitle.setOnClickListener(this);
			m_llScanDate = ((LinearLayout) rootView.findViewById(R.id.ll_scan_date));
			m_llScanDate.setOnClickListener(this);
			m_llStaticName = ((LinearLayout) rootView.findViewById(R.id.ll_static_name));
			m_llStaticName.setOnClickListener(this);
			m_txtDateAndTitleSummary = ((TextView) rootView.findViewById(R.id.txt_date_and_title_summary));
			m_subDateFormat = ((LinearLayout) rootView.findViewById(R.id.sub_date_format));
			m_subDateFormat.setOnClickListener(this);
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

			// Both callbacks turn the progress indicator off, so it is not left showing after
			// either outcome.
			processingProgress(true);
			SCloudSdkManager.getAccount(new SCloudSdkManager.GetAccountCallbacks() {
				@Override
				protected void onSuccess(AccountInfo info, SubscriptionInfo info1) {

					processingProgress(false);
					// The locale must be stored before initFragment runs, because date formats 2,
					// 5 and 8 read it. A null locale would throw there.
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
					alertDialogFragment.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
						@Override
						public void onClick() {

							// Closing the error dialog pops the back stack, leaving this screen
							// instead of showing it without account data.
							FragmentManager fm = getFragmentManager();
							fm.popBackStack();
						}
					});
					alertDialogFragment.show(getFragmentManager(), "FileNameFormatFragment");
	            }
			});
			return rootView;
		}

		private void initFragment() {
			String date_str = "";
			String time_str = "";
			// Only values 0 to 8 are handled. Any other value leaves date_str and time_str empty,
			// so the date format summary shows blank.
			switch (m_nFileNameDateFormat_display) {
				case 0:
					date_str = getResources().getString(R.string.filename_date_type1);
					// The time part is appended only when m_bFileNameOption is set. Otherwise the
					// summary is the date string alone.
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
					// Formats 2, 5 and 8 choose between two resource sets by locale. Any locale
					// starting with "ja", in any case, gets the first set.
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
			// Card and receipt have their own date-and-title descriptions. Every other type,
			// including "photo", gets the general one.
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


			// The listener is removed before the programmatic setChecked. Otherwise restoring the
			// saved state would fire onCheckedChanged, which calls settingImageProcessFilename and
			// initFragment again, and that would set the check and re-enter again.
			m_subAlwaysScanDate.setOnCheckedChangeListener(null);
			m_subAlwaysScanDate.setChecked(m_nFileNameDateType == 1 ? true : false);
			m_subAlwaysScanDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					m_nFileNameDateType = isChecked ? 1 : 0;
					settingImageProcessFilename();
					// Rebuilding the screen re-registers this listener and refreshes the date
					// summary and the file name example for the new date type.
					initFragment();
				}
			});

			// The example uses a date when m_nFileNameRules is non-zero, or when "always scan
			// date" is on (date type 1), whatever the rules say.
			boolean filenameDate = (m_nFileNameRules != 0);
			if (1 == m_nFileNameDateType) filenameDate = true;
			m_filenameExample.setText(makeFilenameExample(filenameDate));

			// Receipts show an OCR country summary, while every other type shows an OCR language
			// summary.
			if (m_select.equalsIgnoreCase("receipt")) {
				m_txtOcrLangType.setText(makeOcrCountryText());
			} else {
				m_txtOcrLangType.setText(makeOcrLangText());
			}

			// Page 1 (date and title) shows date format, always-scan-date, OCR language and
			// extraction. Page 2 (scan date) shows only the date format. Page 3 (fixed name) shows
			// only the header string.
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
				// The "unclassified" type has no extraction row on page 1.
				if (m_select.equalsIgnoreCase("unclassified")) {
					m_subExtraction.setVisibility(View.GONE);
					((ImageView) rootView.findViewById(R.id.img_line09)).setVisibility(View.GONE);
				}
			} else if (2 == m_nCurrentPage) {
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
			// All three are cleared first so exactly one radio is checked for pages 1 to 3. Any
			// other page value leaves none checked.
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
	}

}
