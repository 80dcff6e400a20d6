package com.belnonex.pfu.scloud.setting;

import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.ExternalServicesInfo;
import com.belnonex.pfu.scloud.ProcessingSettingInfo;
import com.belnonex.pfu.scloud.entity.EntityManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ScanSettingActivity  extends AppCompatActivity
                                  implements View.OnTouchListener, View.OnClickListener  {
    private static ArrayList<ExternalServicesInfo> exServiceList;
    protected static Context m_curContext;
    private static HashMap<String, ProcessingSettingInfo> m_hashMap;
    private static String m_select;

    public static class ScanSettingDetailFragment extends Fragment {
        private String            m_select = null;
        private boolean           m_bPdfSplittableService = false;
        /**
         * The value 2 is kept when m_select matches no known category in initList2.
         */
        private int               m_nPdfFileSplitMode = 2;
        private LinearLayout[]    m_layoutService;
        private ListView[]        m_listService;
        private TextView[]        m_textService;

        private int               img_setting_fileFormat;
        private int               img_setting_resolution;
        private int               img_setting_colorMode;
        private int               img_setting_scanningSide;
        private int               img_setting_compression;
        private boolean           img_setting_e_document_mode;

        /**
         * Fills the detail sections by index: 0 is the file name, 1 the common scan settings, 2
         * law support, and 3 photo correction. Section 3 is filled only for "photo", so the view
         * arrays need four slots then and three otherwise. m_select must be non-null before this
         * runs.
         */
        private void initList2() {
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
                list0 = new ArrayList<CustomData_Menu2>();
                m_textService[3].setText(getResources().getString(R.string.pref_title_photo_image_setting));
                m_textService[3].setBackgroundColor(getResources().getColor(R.color.gray_to_darkgray_daynight_bg));

                curData = new CustomData_Menu2();
                // Menu ids identify the tapped item. Photo corrections use 9 to 11, the file name
                // uses 0 and common settings use 2 to 8. These ids must stay distinct within one
                // adapter.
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
            curData.setMenuItem(getResources().getString(R.string.pref_title_file_format),
                2);
            // fileFormat indexes file_format_entries directly in both modes. A value outside the
            // array throws ArrayIndexOutOfBoundsException.
            curData.setMenuSummary(formatEntries[img_setting_fileFormat]);
            list0.add(curData);

            curData = new CustomData_Menu2();
            curData.setMenuItem(getResources().getString(R.string.pref_title_color_mode),
                3);

            // In e-document mode the colour list has only two entries: colorMode 1 shows entry 0,
            // and any other value shows entry 1. Outside that mode colorMode indexes
            // color_mode_entries directly, so it must lie within that array's bounds.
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

            // In e-document mode resolution 2 shows entry 0 and any other value shows entry 1.
            // Otherwise resolution is a direct index into image_quality_entries.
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
            // scanningSide also indexes its array directly, with no e-document remapping.
            curData.setMenuSummary(sideEntries[img_setting_scanningSide]);
            list0.add(curData);

            // Orientation and blank removal carry no summary, so their summary stays null.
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
            // The e-document compression array is reversed and remapped: compression 4 shows entry
            // 2, 3 shows entry 1, and every other value shows entry 0. Outside e-document mode the
            // value indexes compress_specify_entries_reverse directly.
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

            List<CustomData_Menu3> list2 = new ArrayList<CustomData_Menu3>();
            CustomData_Menu3 curData_Menu3;

            curData_Menu3 = new CustomData_Menu3();
            // This id 1 sits in a separate adapter from the Menu2 items, so it does not clash with
            // the file format id.
            curData_Menu3.setMenuItem(getResources().getString(R.string.txt_edoc_support),
                    1);
            curData_Menu3.setMenuSummary(getResources().getString(R.string.txt_edoc_setting_change_content2));


            boolean isEnable = true;

            // m_hashMap must hold an entry for the selected category, or getExternalService()
            // throws. If m_select matches none of these five names, isEnable stays true and the
            // PDF split fields keep their earlier values.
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

            // The law support item is greyed out when the selected category's external service
            // does not support e-documents.
            curData_Menu3.setEnable(isEnable);
            list2.add(curData_Menu3);

            // 法令サポートデータのセット
            setAdapt3(2, list2);
        }

        /**
         * Sections built here are always made visible. m_curContext must be set before this is
         * called, because the adapter is built with it.
         */
        private void setAdapt2(int pos, List<CustomData_Menu2> list) {
            CustomAdapter_menu2 adapter = new CustomAdapter_menu2(m_curContext,
                                                                  0,
                                                                  list);
            m_listService[pos].setAdapter(adapter);
            m_layoutService[pos].setVisibility(View.VISIBLE);
        }

        /**
         * Unlike setAdapt2, visibility here depends on the locale, so the adapter is attached even
         * when the section ends up hidden.
         */
        private void setAdapt3(int pos, List<CustomData_Menu3> list) {
            CustomAdapter_menu3 adapter = new CustomAdapter_menu3(m_curContext,
                                                                  0,
                                                                  list);

            m_listService[pos].setAdapter(adapter);

            // The law support section is shown only for a Japanese locale
            String strLocale = EntityManager.loadLocale();
            if(strLocale == null){
                strLocale = Locale.getDefault().toString();
            }

            if(strLocale!=null){
                if(strLocale.toUpperCase().endsWith("JP")){
                    m_layoutService[pos].setVisibility(View.VISIBLE);
                }else{
                    m_layoutService[pos].setVisibility(View.GONE);
                }
            }
        }

        /**
         * One row of a settings list: a display label, an id used to tell rows apart, and an
         * optional summary that is null unless set.
         */
        private class CustomData_Menu2 {
            private int                    nMenuId;
            private String              strMenuItem;
            private String              strMenuSummary = null;

            public void setMenuItem(String strItem, int menuid) {
                strMenuItem = strItem;
                nMenuId = menuid;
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
         * A row that can be shown as disabled. It is enabled by default until setEnable is called.
         */
        private class CustomData_Menu3 extends CustomData_Menu2 {
            private boolean bEnable = true;

            public void setEnable(boolean enabl) {
                bEnable = enabl;
            }
            public boolean isEnable() {
                return bEnable;
            }
        }
    }
}
