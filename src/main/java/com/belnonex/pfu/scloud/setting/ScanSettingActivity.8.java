package com.belnonex.pfu.scloud.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.util.CommonUtils;

/**
 * Settings live in static fields, so they are shared with the nested fragment and outlast any
 * single instance.
 */
public class ScanSettingActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener{
	/**
	 * Must be an Activity, because the OCR dialog casts it to reach the layout inflater. It is
	 * also the context for both dialogs and the list adapter.
	 */
	protected static Context m_curContext;

	/**
	 * Chooses the OCR list and index mapping: "receipt", "card", or anything else for the long
	 * language list. It must be non-null before the OCR dialog opens, since equalsIgnoreCase is
	 * called on it.
	 */
	private static String m_select;

	private static int m_nFileNameRules;
	private static String m_strFileNameFixed;
	private static int m_nOcrLang;
	private static int m_nOcrCountry;

	public static class FileNameFormatFragment extends Fragment implements View.OnClickListener, View.OnTouchListener{

		private View ocrView;

		/**
		 * Pages 1, 2 and 3 mirror m_nFileNameRules values 0, 1 and 2. It starts at page 1, so rule
		 * 0 is treated as current.
		 */
		private int m_nCurrentPage = 1;
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.ll_date_and_title:
				case R.id.rdo_date_and_title:
					// Tapping the option that is already current skips saving and rebuilding.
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
					final EditText editText = new EditText(m_curContext);
					editText.setText(m_strFileNameFixed);
					InputFilter[] filterArray = new InputFilter[1];
					// This limit must stay equal to the 64 passed to checkNewFileName.
					filterArray[0] = new InputFilter.LengthFilter(64);
					editText.setFilters(filterArray);
					editText.setInputType(InputType.TYPE_CLASS_TEXT);
					AlertDialog.Builder builder = new AlertDialog.Builder(m_curContext);
					builder.setTitle(getResources().getString(R.string.filename_header_string));
					builder.setView(editText);
					builder.setNegativeButton(R.string.button_cancel, null);
					builder.setPositiveButton(R.string.button_decision, null);
					// Not cancelable, so only Cancel or the decision button can close it.
					builder.setCancelable(false);
					final AlertDialog dialog = builder.create();
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					// The positive button's listener is replaced after the dialog is shown, so
					// tapping it no longer closes the dialog by itself. This keeps the dialog open
					// when the name is rejected. The builder's null listener only creates the
					// button.
					dialog.setOnShowListener(new DialogInterface.OnShowListener() {

						@Override
						public void onShow(DialogInterface dialogInterface) {
							Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
							btn.setOnClickListener(new View.OnClickListener() {
								public void onClick(View view) {
									String newName = editText.getText().toString().trim().
																replaceAll("^["+"\\s　"+"]*", "").
																replaceAll("["+"\\s　"+"]*$", "");

									int m_nNewEntry = CommonUtils.checkNewFileName(newName,64);

									// Result 3 shows a toast and leaves the dialog open for
									// correction. Every other result closes it.
									if (m_nNewEntry == 3) {
										Toast.makeText(getActivity(),
												getResources().getString(R.string.err_msg_rename_file_illegal_letter),
												Toast.LENGTH_LONG).show();
									}
									else {
										dialog.dismiss();
										// Result 1 stores the default name string instead of the
										// typed text.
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
					FragmentTransaction fragmentTransaction =  getFragmentManager().beginTransaction();
					Fragment fileNameDateFormatFragment = new FileNameDateFormatFragment();
					// Added to the back stack so Back returns to this fragment.
					fragmentTransaction.replace(R.id.content_toolbar_layout, fileNameDateFormatFragment);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
					break;

				case R.id.sub_extraction:
					FragmentTransaction fragmentTransaction1 =  getFragmentManager().beginTransaction();
					Fragment filenameExtractionFragment = new FilenameExtractionFragment();
					fragmentTransaction1.replace(R.id.content_toolbar_layout, filenameExtractionFragment);
					fragmentTransaction1.addToBackStack(null);
					fragmentTransaction1.commit();
					break;

				case R.id.sub_ocr_lang:
				case R.id.txt_ocr_lang_type:
				    // A new view is inflated each time, so it has no parent from an earlier
				    // dialog. onShow looks up the list inside this view.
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
							// The array is rebuilt each time the dialog is shown. Its order must
							// match the row numbers returned by getTextOcrCountryIndex and
							// getTextOcrLangIndex, because the checked row and the saved value are
							// both list positions.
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
								final ListView listView = ocrView.findViewById(R.id.listView);
								ArrayAdapter<String> ocSubDialogListAdapter = new ArrayAdapter<String>(m_curContext,
										android.R.layout.simple_list_item_single_choice, ocrLangDialogSelect);
								listView.setAdapter(ocSubDialogListAdapter);
								// Receipt mode checks the row for the country code. Card and other
								// modes use the language code.
								int ocSubDialogSelectIndex = m_select.equalsIgnoreCase("receipt")
										? getTextOcrCountryIndex()
										: getTextOcrLangIndex();
								listView.setItemChecked(ocSubDialogSelectIndex, true);
								listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										ocrLangSubDialogInstance.dismiss();
										// This passes the list position, not the stored code, so
										// any reordering of the arrays above changes what is
										// saved.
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

		/**
		 * Maps the stored language code to a list row. Codes are not in list order: 10 gives 1, 12
		 * gives 2 and 11 gives 3. Unknown codes fall back to row 0, the _auto entry. The card list
		 * has only 12 rows, so codes 17 to 31 show row 0 in card mode.
		 */
		private int getTextOcrLangIndex(){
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
				// The first twelve mappings match the card branch. Rows 12 to 26 exist only in the
				// long list.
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

		/**
		 * Maps the stored country code to a row in the 17-row receipt list. The list puts Portugal
		 * at row 9, so 0x10 goes to 9 and codes 0x09 to 0x0F shift up by one: 0x09 gives 10 and
		 * 0x0F gives 16. Any code outside 0x01 to 0x10, including 0, gives row 0, the _auto entry.
		 */
		private int getTextOcrCountryIndex(){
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

	}

}
