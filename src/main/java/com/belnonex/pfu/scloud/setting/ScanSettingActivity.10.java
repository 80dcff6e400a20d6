package com.belnonex.pfu.scloud.setting;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.Map;

/**
 * Activity for the scan settings screens. Its static fields are shared state:
 * ScanSettingDetailFragment fills them and FileNameFormatFragment reads them back when it saves.
 */
public class ScanSettingActivity extends AppCompatActivity implements
        View.OnTouchListener, View.OnClickListener {

    private static Toolbar toolbar;

    /**
     * Scan settings keyed by the setting type ("unclassified", "document", "card", "receipt",
     * "photo"). The whole map is sent to SCloudSdkManager.setImageProcSetting on every save.
     */
    private static HashMap<String, ProcessingSettingInfo> m_hashMap = null;
    /**
     * Key of the entry being edited. It is copied from ScanSettingDetailFragment.m_select in
     * onCreateView, so FileNameFormatFragment updates the same entry.
     */
    private static String m_select = null;

    //ファイル名書式設定
    private static int m_nFileNameRules = 0;                //ファイル名規約
    private static boolean m_bFileNameOption = false;       //オプション指定
    private static String m_strFileNameFixed;               // 付加文字列(ファイル名)
    private static int m_nFileNameDateType = 0;             //日付種別
    private static String m_strFileNameExtractRule;         //抜き出しルール
    //２）ファイル名書式
    private static int m_nFileNameDateFormat_display = 0;
    private static boolean m_bIsReleaseHold = false;                              //ReleaseHold
    private static boolean m_bRemoveStreak = false;                               //RemoveStreak
    //OCR言語
    private static int m_nOcrLang=0;                                            //ocr言語

    private static int m_nFeed = 0;                                             //媒体の送り方

    private static int m_nTransfer_file_type = 0;           //変換形式

    /**
     * Passed unchanged to setImageProcSetting with each save.
     */
    private static boolean m_bDefault = false;

    // ヘルプID（ScanSettingDetailFragmentから書き込み）
    private static int m_nHelpID;

    /**
     * ファイル名書式設定画面のフラグメント
     */
    public static class FileNameFormatFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
        /**
         * The page that is showing now. It is reset to m_nBackupPage when a save fails.
         */
        private int m_nCurrentPage = 1; //現在のページ
        /**
         * The page as of the last successful save. It is updated only in onSuccess.
         */
        private int m_nBackupPage;

        /**
         * Saves the file name settings for m_select. The new entry goes into m_hashMap before the
         * server call, and onFailure puts the old entry back. Every exit path turns the progress
         * display off again.
         */
        private void settingImageProcessFilename() {
            processingProgress(true);

            // With no settings map loaded, there is nothing to save, so only the progress display
            // is undone.
            if (m_hashMap == null) {
                processingProgress(false);

                return;
            }

            // 表示用の日付書式番号を設定値に変換
            int nFileNameDateFormat_setting = 1;
            // Converts the display number back to the stored value. This is the inverse of the
            // mapping in setScanSetting, and it happens to be its own inverse: 0↔2, 3↔5, 6↔8,
            // while 1, 4 and 7 map to themselves. Any display number not listed, including 1,
            // becomes 1. Adding a format means changing both tables.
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

            // The old entry is kept final so onFailure can put the exact same object back into the
            // map.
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


            // Only the file name fields change in this save. Every other field is carried over
            // from the old entry.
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


            // The constructor argument order does not follow the getter order above, so check each
            // position when adding a field. The file name values come from the shared statics, and
            // the date format uses the converted setting value, not the display number.
            ProcessingSettingInfo processingSettingInfo = new ProcessingSettingInfo(nFileFormat, strPdfFileSplit, bAutoRotation, strServiceName,
                    strDisplayServiceName, strSyncService, nScanResolution,
                    nColor, nScanSide, nCompression, bIgnoreBlankPage, nOcrLang, strFolderID,
                    strFolderPath, strFolderTitle, nExternalServiceType, nExternalServiceAuthenticated,
                    bEDocumentMode, bForBusinessMode, bSearchable, nSearchMode,
                    nSearchLang, m_nFileNameRules, nFileNameDateFormat_setting, m_bFileNameOption, m_strFileNameFixed,
                    m_nFileNameDateType, m_strFileNameExtractRule, m_nTransfer_file_type, nOcrCountry,
                    bRedeyeCorrection, bFadingCorrection, bAutomationCorrection);


            // The map is updated before the call, because setImageProcSetting sends m_hashMap as
            // it now stands.
            m_hashMap.put(m_select, processingSettingInfo);


            // The file name values are also passed separately, along with the feed, ReleaseHold
            // and RemoveStreak flags held in the activity statics.
            SCloudSdkManager.setImageProcSetting(new SCloudSdkManager.SetImageProcSettingCallbacks() {

                @Override
                protected void onSuccess() {
                    // After a success, the current values become the new backup that restoreValues
                    // returns to on a later failure.
                    backupValues();

                    //処理済み内容のページ保存変数を更新
                    m_nBackupPage = m_nCurrentPage;

                    processingProgress(false);
                }

                @Override
                protected void onFailure(SCloudError err, ArrayList<String> errParam) {
                    MyLog.addLog(ScanSettingActivity.FileNameFormatFragment.class.getSimpleName(), "setImageProcSetting Failure. ErrorCode: " + String.valueOf(err.getErrCode()), true);
                    Log.d(ScanSettingActivity.FileNameFormatFragment.class.getSimpleName(), "setImageProcSetting Failure. ErrorCode: " + String.valueOf(err.getErrCode()));

                    // Rollback order matters: first the map entry, then the field values, then the
                    // page. initFragment redraws from the restored values only after all three are
                    // back.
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
     */
    public static class ScanSettingDetailFragment extends android.app.Fragment {
        private String Tag = "ScanSettingDetailFrag";

        private ListView[] m_listService;                                   //保存先リスト
        private LinearLayout[] m_layoutService;                             //保存先リスト全体
        private TextView[] m_textService;                                   //保存先リストの表示

        /**
         * Number of service menu groups. It sets the size of the three view arrays built in
         * onCreate.
         */
        private static final int MENU_GROUP_MAX = 4;

        /**
         * This field hides the static ScanSettingActivity.m_select. It is copied out to the static
         * in onCreateView.
         */
        private String m_select = null;
        private HashMap<String, ProcessingSettingInfo> m_hashMap_dummy = null;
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

        private boolean bFileFormat = false;
        private boolean bShowAuto = false;
        private boolean bEnableRotation = false;
        private boolean m_bPdfSplittableService = false;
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
            // Tells the activity which help page belongs to this screen.
            m_nHelpID = 2;

            View rootView = inflater.inflate(R.layout.activity_setting, container, false);

            TextView txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
            txtHeader.setVisibility(View.GONE);

            // Array index 3 holds the "...0" views, while indexes 0 to 2 hold "...1" to "...3".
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


            // The "key" argument chooses the map entry and the title. Automatic options
            // (bShowAuto) are offered only for the default and document settings. If the key
            // matches none of these, m_select keeps its earlier value.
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
            // Makes the chosen entry visible to FileNameFormatFragment, which reads the static
            // field.
            ScanSettingActivity.m_select = m_select;

            // The "edit", "fileformat" and "showRotation" arguments must be present. Each one is
            // true only for the exact string "true".
            bEdit = getArguments().getString("edit").equals("true");
            bFileFormat = getArguments().getString("fileformat").equals("true");
            bEnableRotation = getArguments().getString("showRotation").equals("true");

            setScanSetting();

            initList2();

            return rootView;
        }

        /**
         * Copies the entry for m_select into the per-field variables and the shared file name
         * statics. Stored date format values become display numbers: 0↔2, 3↔5, 6↔8, while 4 and 7
         * stay the same. Any other value shows as 1. If no entry matches, the fields keep their
         * earlier values.
         */
        private void setScanSetting() {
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

                // The OCR language is also kept in the activity static, as well as in the
                // per-fragment copy.
                m_nOcrLang = entry.getValue().getOcrLang();

                //ファイル名書式設定
                m_nFileNameRules = entry.getValue().getFileNameRules();

                //２）ファイル名書式
                int nFileNameDateFormat = entry.getValue().getFileNameDateFormat();

                // 設定値を表示用の日付書式番号に変換
                if (0 == nFileNameDateFormat) {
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

                // An empty fixed string is shown as the default name from resources. The default
                // name is then saved back by FileNameFormatFragment.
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

                break;
            }
        }

        /**
         * Only the first service with a matching name decides the result. If no name matches, the
         * result is false.
         */
        private boolean isEDocService(ArrayList<ExternalServicesInfo> serviceList, String strService) {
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
            // Only the first service with a matching name counts. If it cannot split PDFs, the
            // search stops there and returns false, even if a later entry has the same name.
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
            // Returns the split mode of the first service whose name matches.
            for (int i = 0; i < serviceList.size(); i++) {
                if (serviceList.get(i).getExternalServiceName().equals(strService)) {
                    return serviceList.get(i).getPdfSplitMode();
                }
            }
            // An unknown service falls back to mode 2, which is also the starting value of
            // m_nPdfFileSplitMode.
            return 2;
        }
    }

}
