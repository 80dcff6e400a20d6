package com.belnonex.pfu.scloud.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.ExternalServicesInfo;
import java.util.ArrayList;

/**
 * Activity hosting the scan settings screens. Its static fields are shared by every instance and
 * read directly by the nested fragments, so each fragment sees whatever value was set last.
 */
public class ScanSettingActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener {
    private static ArrayList<ExternalServicesInfo> exServiceList;
    protected static Context m_curContext;
    private static int m_nHelpID;
    private static String m_select;
    private static Toolbar toolbar;

    /**
     * File-type settings fragment: builds its views, enables or disables options by
     * service and search state, and handles clicks on the format and language choices.
     */
    public static class FileTypeFragment extends Fragment implements View.OnClickListener {
        private View rootView;

        private boolean m_bPdfSplittableService;
        private boolean m_bImg_setting_e_document_mode;

        private int m_nImgSettingFileFormat;
        private int m_nImgSettingFileFormatBak;

        private int m_nPdfFileSplitMode;

        private String m_strExternalServiceName;
        private String m_strImgSettingPdfFileSplit;
        private String m_strImgSettingPdfFileSplitBak;

        private RadioButton m_rdoPdf;
        private RadioButton m_rdoOnePagePdf;
        private RadioButton m_rdoJpg;
        private TextView m_txtPdf;
        private TextView m_txtOnePagePdf;
        private TextView m_txtJpg;
        private LinearLayout m_llPdf;
        private LinearLayout m_llOnePagePdf;
        private LinearLayout m_llJpg;
        private TextView m_txtPdfOption;
        private ImageView m_imgLine3;
        private ImageView m_imgLine4;

        private Switch m_subSearchablePdf;
        private LinearLayout m_subObjectLang;
        private TextView m_txtObjectLang;
        private TextView m_labelObjectLang;

        /**
         * Selected file type: 1 is multi-page PDF, 2 is one-page PDF and 3 is JPG, as used by
         * showRadioCheck and onClick. Starts as PDF.
         */
        private int m_nCurrentPage = 1;

        private boolean m_bSearchable;
        private boolean m_bSearchableBak;

        private int m_nSearchLang;
        private int m_nSearchLangBak;

        private int m_nSearchMode;
        private int m_nSearchModeBak;

        private View searchView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Set title
            toolbar.setTitle(getResources().getString(R.string.pref_title_file_format));
            // Written to the shared static field each time the view is created, so it reflects the
            // fragment created last.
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
         * Snapshot of the editable values: format, split, searchable flag, language and mode.
         * m_nCurrentPage is not part of it.
         */
        private void backupValues() {
            m_nImgSettingFileFormatBak = m_nImgSettingFileFormat;
            m_strImgSettingPdfFileSplitBak = m_strImgSettingPdfFileSplit;

            m_bSearchableBak = m_bSearchable;
            m_nSearchLangBak = m_nSearchLang;
            m_nSearchModeBak = m_nSearchMode;
        }

        /**
         * Reverts exactly the fields saved by backupValues, and nothing else.
         */
        private void restoreValues() {
            m_nImgSettingFileFormat = m_nImgSettingFileFormatBak;
            m_strImgSettingPdfFileSplit = m_strImgSettingPdfFileSplitBak;

            m_bSearchable = m_bSearchableBak;
            m_nSearchLang = m_nSearchLangBak;
            m_nSearchMode = m_nSearchModeBak;
        }

        private void initFragment() {
            showRadioCheck();
            ExternalServicesInfo esi = getExternalServicesInfo(m_strExternalServiceName);

            // Split modes: 0 shows only one-page PDF, 1 shows both, and 2 shows only multi-page
            // PDF. Any other value leaves both rows' visibility unchanged.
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

            // m_select must be non-null. The value "photo", in any case, hides every PDF-only
            // option.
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

            // With no matching service, the enabled state and colour of the format rows are left
            // as the layout or the previous call set them.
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

                // This runs after the changeable block, so for Concur in e-document mode JPG stays
                // disabled even when the format is changeable. esi is non-null only when the
                // service name was non-null, so equals cannot throw here.
                if (m_strExternalServiceName.equals("Concur") && m_bImg_setting_e_document_mode ) {
                    m_llJpg.setEnabled(false);
                    m_rdoJpg.setEnabled(false);
                    m_txtJpg.setTextColor(getResources().getColor(
                            R.color.gray_to_darkgray_daynight_textcolor));
                }
            }

            // With JPG selected, the searchable switch and language row are greyed out whatever
            // the service supports.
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

                // The language row is enabled only while searchable PDF is on.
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
            // The listener was detached just above, so this programmatic check does not fire
            // onCheckedChanged. Otherwise it would save the settings and call initFragment again
            // from inside initFragment.
            m_subSearchablePdf.setChecked(m_bSearchable);
            // Toggling the switch saves first and then reruns initFragment, so the object-language
            // row picks up the new enabled state from m_bSearchable.
            m_subSearchablePdf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    m_bSearchable = isChecked;
                    settingImageProcessFiletype();
                    initFragment();
                }
            });

            // The language label is recomputed on every pass, so it follows m_nSearchLang whenever
            // initFragment runs.
            m_txtObjectLang.setText(makeSearchLangText());
        }

        /**
         * Returns the first entry whose name matches. Returns null when the list is null, the name
         * is null or nothing matches. TextUtils.equals compares null-safely.
         */
        private ExternalServicesInfo getExternalServicesInfo(String serviceName) {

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
         * Clears all three radios before checking one. A page value outside 1 to 3 leaves none
         * checked.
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
            switch (view.getId()) {
            case R.id.rdo_pdf:
            case R.id.ll_pdf: {
                // Re-selecting the current type does nothing, so no redundant save or rebuild
                // happens.
                if (m_nCurrentPage != 1) {
                    m_nImgSettingFileFormat = 1;
                    // Multi-page PDF stores split "0" and one-page PDF stores "p_1". Both use file
                    // format 1.
                    m_strImgSettingPdfFileSplit = "0";
                    settingImageProcessFiletype();
                    // The page is updated before initFragment, because showRadioCheck and the
                    // searchable-PDF block both read m_nCurrentPage.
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
                    // Format 0 is used for JPG. The PDF split string is left as it was.
                    m_nImgSettingFileFormat = 0;
                    settingImageProcessFiletype();
                    m_nCurrentPage = 3;
                    initFragment();
                }
            }
                break;

            case R.id.sub_object_language:
            case R.id.txt_object_language: {
                // m_curContext must be an Activity here; any other Context type makes this cast
                // throw ClassCastException.
                LayoutInflater inflater = ((Activity) m_curContext).getLayoutInflater();
                searchView = inflater.inflate(R.layout.dialog_search_lang_select, null);

                AlertDialog.Builder langSelectDialog = new AlertDialog.Builder(m_curContext);
                langSelectDialog.setTitle(getResources().getString(R.string.filetype_object_language));
                langSelectDialog.setView(searchView);
                langSelectDialog.setNegativeButton(getResources().getString(R.string.button_cancel), null);
                // Not cancelable, so the dialog closes only through the Cancel button or by
                // picking a row.
                langSelectDialog.setCancelable(false);
                final AlertDialog langDialog = langSelectDialog.create();

                langDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // Rows are built from resources each time the dialog shows. Their order is
                        // the contract for the position switch below, so reordering or inserting a
                        // row needs a matching change there.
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

                        // searchView is the field inflated on the latest click, so onShow reads
                        // the view belonging to this dialog.
                        ListView langlistView = (ListView) searchView.findViewById(R.id.listView);
                        @SuppressWarnings({
                                "unchecked", "rawtypes"
                        })
                        ListAdapter lang_sadapter = new ArrayAdapter(m_curContext, android.R.layout.simple_list_item_single_choice,
                                langArray);
                        langlistView.setAdapter(lang_sadapter);

                        int nSearchLangIdx = getSearchLangIndex();
                        langlistView.setItemChecked(nSearchLangIdx, true);

                        // Maps the list position to the search language code
                        langlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                langDialog.dismiss();
                                // The position must follow the order of langArray, and the codes
                                // are not sequential. For example, row 1 (English) stores 10 and
                                // row 10 (Japanese) stores 1. getSearchLangIndex's result is used
                                // as the row to check, so it has to map codes back to these same
                                // positions.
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
                                // Any position outside 0 to 26 falls back to 0, the same code as
                                // the first (automatic) row.
                                default:
                                    m_nSearchLang = 0;
                                    break;
                                }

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
    }

}
