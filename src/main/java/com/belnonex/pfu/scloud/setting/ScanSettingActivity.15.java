package com.belnonex.pfu.scloud.setting;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AlertDialogFragment;
import com.belnonex.pfu.scloud.ExternalServicesInfo;
import com.belnonex.pfu.scloud.ProcessingSettingInfo;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ScanSettingActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener {
    private static String Tag = "ScanSettingActivity";

    protected static Context m_curContext;
    private static Toolbar toolbar;
    private static int m_nHelpID = 0;
    private static ArrayList<ExternalServicesInfo> exServiceList = null;
    private static String m_select = null;

    /**
     * 外部サーバ情報保持用
     */
    private static HashMap<String, ProcessingSettingInfo> m_hashMap;
    private static boolean m_bDefault;
    private static int m_nFileNameRules;
    private static int m_nFileNameDateFormat_display;
    private static boolean m_bFileNameOption;
    private static String m_strFileNameFixed;
    private static int m_nFileNameDateType;
    private static String m_strFileNameExtractRule;
    private static int m_nTransfer_file_type;
    private static int m_nOcrCountry;
    private static int m_nFeed;
    private static boolean m_bIsReleaseHold;
    private static boolean m_bRemoveStreak;

    /**
     * Top scan settings screen. It shows one entry per document category, with items hidden
     * according to the category's upload service.
     */
    public static class ScanSettingFragment extends Fragment {
        private String Tag = "ScanSettingFragment";
        private ListView m_listService[];
        private LinearLayout m_layoutService[];
        private TextView m_textService[];
        private boolean bShowItem[];
        private boolean bFileFormatItem[];
        private boolean bShowRotationItem[];
        private int m_selectPaperSize = 0;

        // メニューグループ数
        private final static int MENU_GROUP_MAX = 5;
        /**
         * Size of the per-category flag arrays. The setting keys use indices 1 to 5.
         */
        private final static int DOC_TYPE_MAX = 8;
        private boolean bWorking = false;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            m_listService = new ListView[MENU_GROUP_MAX];
            m_layoutService = new LinearLayout[MENU_GROUP_MAX];
            m_textService = new TextView[MENU_GROUP_MAX];

            // All indices default to visible, so a category missing from the settings map stays
            // shown.
            bShowItem = new boolean[DOC_TYPE_MAX];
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
            // This uses the activity's static toolbar, which must be assigned before this view is
            // created.
            toolbar.setTitle(getResources().getString(R.string.pref_title_scan_setting));
            // The help ID is reset to 0 whenever the top scan settings list is shown.
            m_nHelpID = 0;

            View scanSetting = inflater.inflate(R.layout.activity_setting, container, false);
            //設定画面のタイトル表示させる
            TextView header = (TextView) scanSetting.findViewById(R.id.txtHeader);
            header.setText(getResources().getString(R.string.pref_title_scan_setting_explanation1));
            header.setVisibility(View.VISIBLE);

            // Each of the five menu groups has a list, a container and a title. These three arrays
            // are indexed together, 0 to MENU_GROUP_MAX - 1.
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

            setShowDetailFlags();
            return scanSetting;
        }

        /**
         * 分類毎の表示フラグを設定し、一覧を初期化する
         */
        private void setShowDetailFlags(){
            // "未分類"、"名刺"、"レシート"、"写真"、"文書" の表示を設定
            for (Map.Entry<String, ProcessingSettingInfo> entry : m_hashMap.entrySet()) {
                String key = entry.getKey();
                ProcessingSettingInfo procSetting = entry.getValue();
                // Keys map to fixed list indices: unclassified 1, card 2, receipt 3, photo 4,
                // document 5. Unknown keys are ignored, and indices 0, 6 and 7 keep their default.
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

            // The list is built only after all flags are set, because its items depend on them.
            initList1();
        }

        /**
         * 外部サービスの設定項目の可視不可チェック
         */
        private boolean isShowItem(ArrayList<ExternalServicesInfo> list, ProcessingSettingInfo proc) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getExternalServiceName().equals(proc.getExternalService())) {
                    // Only bit 0 of the service type decides visibility. For example, type 3 is
                    // shown and type 2 is hidden.
                    if (1 == (list.get(i).getType() & 1)) {
                        return true;
                    }
                    return false;
                }
            }
            // A service that is not in the list, including when the list is empty, leaves the item
            // visible.
            return true;
        }
    }

    /**
     * Detail screen for one category, keyed by m_select. The img_setting_ fields hold the values
     * being edited until they are sent to the server.
     */
    public static class ScanSettingDetailFragment extends Fragment {
        private String Tag = "ScanSettingDetailFrag";

        /**
         * This shadows the activity's static m_select. Code in this fragment and its inner classes
         * reads this instance field, not the static one.
         */
        private String m_select = null;
        private HashMap<String, ProcessingSettingInfo> m_hashMap_dummy = null;

        private String img_setting_externalService;
        private String img_setting_syncExternalService;
        private String img_setting_displayServiceName;
        private String img_setting_folderID;
        private  String img_setting_folderPath;
        private  String img_setting_folderTitle;
        private int img_setting_external_service_type;
        private int img_setting_external_service_authenticated;
        private boolean img_setting_e_document_mode;
        private boolean img_setting_for_business_mode;
        private boolean img_setting_searchable;
        private int img_setting_SearchMode;
        private int img_setting_SearchLang;
        private int img_setting_fileFormat;
        private String img_setting_pdfFileSplit;
        private int img_setting_colorMode;
        private int img_setting_resolution;
        private int img_setting_scanningSide;
        private int img_setting_compression;
        private boolean img_setting_autoRotation;
        private boolean img_setting_blankPage;
        private int img_setting_ocrLang;
        private boolean img_setting_RedeyeCorrection;
        private boolean img_setting_FadingCorrection;
        private boolean img_setting_AutomationCorrection;
        /**
         * Adapter for the detail menu. It sends edited settings to the server and refreshes the
         * list when the result arrives.
         */
        private class CustomAdapter_menu2 extends ArrayAdapter<CustomData_Menu2> {
            /**
             * Set while a save is in progress. It is cleared when the save finishes or when there
             * is nothing to send.
             */
            private boolean bWorking = false;
            private AlertDialog.Builder builder = null;
            private boolean bColorModeAlert = false;

            private void settingImageProcess() {
                processingProgress(true);
                // With no settings loaded there is nothing to send. The progress indicator and
                // busy flag are cleared so the menu stays usable.
                if (m_hashMap == null) {
                    processingProgress(false);
                    bWorking = false;
                    return;
                }

                Set<Map.Entry<String, ProcessingSettingInfo>> entries = m_hashMap.entrySet();
                Iterator<Map.Entry<String, ProcessingSettingInfo>> iterator = entries.iterator();

                // The request is built in a separate map. m_hashMap stays untouched until the
                // server accepts it, so a failed save leaves the previous settings in place.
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

                    // Only the entry whose key matches the fragment's m_select takes the edited
                    // values. Every other entry is copied unchanged from the current map, so
                    // unedited categories are resent as they are.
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
                        // Maps the on-screen date format index to the stored date format code:
                        // 0→2, 2→0, 3→5, 4→4, 5→3, 6→8, 7→7, 8→6. Index 1 and any value outside
                        // 0–8 give 1. For example, display index 3 is saved as 5.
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

                    // The arguments are positional and must follow the ProcessingSettingInfo
                    // constructor order exactly. Several neighbors share a type and would swap
                    // silently.
                    ProcessingSettingInfo procSetting = new ProcessingSettingInfo(proc_file_format, proc_pdf_file, proc_rotate, upload_folder, displayServiceName, syncServiceName, proc_resolution, proc_color_mode, proc_side, proc_compression, proc_blankpage, external_lang, folderID, folderPath,folderTitle, external_service_type, external_service_authenticated, e_document_mode, for_business_mode, searchable, searchMode, searchLang, prco_file_name_rules, prco_fileName_date_format, prco_fileName_option, prco_fileName_fixed, prco_fileName_date_type, prco_fileName_extract_rule, prco_transfer_file_type, prco_ocr_country, prco_redeyecorrection, prco_fadingcorrection, prco_automationcorrection);
                    m_hashMap_dummy.put(entry.getKey(), procSetting);
                }


                // This repeats the display-to-stored date format mapping above for the global
                // argument of setImageProcSetting. Both tables must change together, or the
                // selected entry and the global setting will disagree.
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

                SCloudSdkManager.SetImageProcSettingCallbacks callbacks = new SCloudSdkManager.SetImageProcSettingCallbacks() {
                    @Override
                    protected void onSuccess() {
                        // If the fragment is no longer attached, this only hides the progress
                        // indicator. It returns before touching resources, views or the fragment
                        // manager, which need an attached fragment.
                        if (ScanSettingDetailFragment.this.isAdded() == false) {
                            processingProgress(false);
                            return;
                        }

                        // The working map replaces the shared settings only on success. The list
                        // is then rebuilt from it.
                        m_hashMap = m_hashMap_dummy;

                        initList2();

                        processingProgress(false);
                        bWorking = false;
                        // The color mode notice is shown after a successful save only. The flag is
                        // cleared when the dialog's close button is pressed.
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
                        // If the fragment is detached, this returns before reading resources or
                        // showing the error dialog.
                        if (ScanSettingDetailFragment.this.isAdded() == false) {
                            processingProgress(false);
                            return;
                        }
                        MyLog.addLog(Tag, "setImageProcSetting Failure. ErrorCode: " + String.valueOf(errorInfo.getErrCode()), true);
                        Log.d(Tag, "setImageProcSetting Failure. ErrorCode: " + String.valueOf(errorInfo.getErrCode()));

                        // On failure, m_hashMap still holds the old values. The screen is reset
                        // from it and redrawn, and then the SDK error is shown.
                        setScanSetting();
                        initList2();

                        processingProgress(false);
                        AlertDialogFragment
                                .getInstance(errorInfo, info2)
                                .show(getFragmentManager(), Tag);

                        // The busy flag is cleared only after the error dialog is shown.
                        bWorking = false;
                    }
                };
                // The file name settings are passed from the activity's static fields. The date
                // format is passed as the stored code converted above, not the display index.
                SCloudSdkManager.setImageProcSetting(callbacks, m_hashMap_dummy, m_bDefault, m_nFileNameRules, prco_fileName_date_format, m_bFileNameOption, m_strFileNameFixed, m_nFileNameDateType, m_nFeed, m_bIsReleaseHold, m_bRemoveStreak);
            }
        }

        /**
         * A menu item that can also be disabled. It is enabled by default.
         */
        private class CustomData_Menu3 extends CustomData_Menu2 {
            private boolean bEnable = true;

            public void setEnable(boolean bIsEnabled) {
                bEnable = bIsEnabled;
            }

            public boolean isEnable() {
                return bEnable;
            }
        }

        /**
         * One row of the detail menu: label, item ID and an optional summary, which is null until
         * set.
         */
        private class CustomData_Menu2 {
            // メニュー項目
            private String strMenuItem;
            // メニュー項目番号
            private int nMenuId;
            // メニューサマリ
            private String strMenuSummary = null;

            /**
             * The label and the ID are always set together, so a row never holds a label with
             * another row's ID.
             */
            public void setMenuItem(String strItem, int nMenuItemId) {
                strMenuItem = strItem;
                nMenuId = nMenuItemId;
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
    }
}
