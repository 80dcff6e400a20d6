package com.belnonex.pfu.scloud.setting;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AlertDialogFragment;
import com.belnonex.pfu.scloud.ProcessingSettingInfo;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity whose scan settings live in static fields, so every FileNameFormatFragment instance
 * reads and writes the same shared state.
 */
public class ScanSettingActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener {

    /**
     * Settings per document type, keyed by the same strings that m_select holds. It is replaced as
     * a whole only after the SDK accepts a new map, so it keeps the last accepted state.
     */
    private static HashMap<String, ProcessingSettingInfo> m_hashMap;

    private static String m_select;
    private static boolean m_bDefault;
    private static boolean m_bFileNameOption;
    private static String m_strFileNameFixed;
    private static int m_nFileNameDateType;
    private static int m_nFileNameDateFormat_display;

    private static int m_nOcrLang;

    private static int m_nOcrCountry;

    private static int m_nFileNameRules;

    private static boolean m_bRemoveStreak;

    // フィード先 //
    private static int m_nFeed;

    private static boolean m_bIsReleaseHold;

    /**
     * Context used to build the unsupported-OCR-language dialog after a successful save.
     */
    protected static Context m_curContext;

    /**
     * Fragment that applies a chosen OCR list position to the shared settings and sends the full
     * settings map to the SDK.
     */
    public static class FileNameFormatFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

        /**
         * Turns a list position into an OCR country (receipt) or an OCR language (card and all
         * other types), then saves. On a null map or an SDK failure both values go back to what
         * they were on entry.
         */
        private void settingImageProcessTextOcr(int listId) {
            // Kept so m_nOcrLang and m_nOcrCountry can be rolled back, whichever of them the
            // switch below changed.
            int nOcrLangBak     = m_nOcrLang;
            int nOcrCountryBak  = m_nOcrCountry;
            int positionIdOcr = listId;

            // When Text is Receipt
            if (m_select.equalsIgnoreCase("receipt")) {
                // Positions map to the same value except that position 9 gives 16 and positions 10
                // to 16 give 9 to 15. For example, position 12 stores 11. Any position outside 0
                // to 16 falls back to 0.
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
                    // An out-of-range position is not rejected. It silently stores 0.
                    default:
                        m_nOcrCountry = 0;
                        break;
                }
            } // end of if Receipt
            else if(m_select.equalsIgnoreCase("card")){
                // The card list has only positions 0 to 11. Its mapping matches the first twelve
                // entries of the general list below, so it can never produce the values 17 to 31.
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
                // The general list extends the card mapping with positions 12 to 26, which give
                // the values 17 to 31 in a mixed order. For example, position 19 stores 31. The
                // success handler warns about exactly these values.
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

            // Shown before the null check, so the early return below has to hide the indicator
            // again.
            processingProgress(true);

            // Nothing to send without a settings map. The new selection is undone so the shared
            // fields stay consistent with m_hashMap.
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
                // Each entry is rebuilt field by field into a new object, so the settings held in
                // m_hashMap are not changed before the SDK confirms.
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
                // Only the entry for the selected type takes the new value. All other entries keep
                // both OCR values unchanged.
                if (entry.getKey().equals(m_select)) {
                    // A receipt changes only its country and keeps its stored language. Every
                    // other type changes only its language and keeps its stored country.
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
            // The displayed index is not the stored value. For example, display 0 is sent as 2 and
            // display 2 is sent as 0. Display 1, like any index not listed, is sent as 1.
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
                // Order matters here. The current values are backed up before m_hashMap is
                // replaced with the map the SDK accepted. The fragment is then refreshed from the
                // new state.
                protected void onSuccess() {
                    // バックアップ
                    backupValues();
                    // 一時保存
                    m_hashMap = newHashMap;
                    initFragment();
                    // Stop Progress indicator
                    processingProgress(false);

                    // Only document and unclassified use the general list, which is the only list
                    // that can yield the values checked here.
                    if (m_select.equalsIgnoreCase("document")
                            || m_select.equalsIgnoreCase("unclassified")) {
                        // The setting is already saved at this point. The dialog only informs the
                        // user and does not undo the choice.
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
                            // Built on m_curContext rather than the fragment, so that context must
                            // still be valid when the callback runs.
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
                // m_hashMap is not touched on failure. Only the two OCR fields need restoring
                // before the fragment is redrawn from the old state.
                protected void onFailure(SCloudError errorCode, ArrayList<String> errorInfo) {

                    MyLog.addLog("FileNameFormatFragment", "setImageProcSetting Failure. ErrorCode: " + String.valueOf(errorCode.getErrCode()), true);
                    Log.d("FileNameFormatFragment", "setImageProcSetting Failure. ErrorCode: " + String.valueOf(errorCode.getErrCode()));

                    // Change Back to original
                    m_nOcrLang = nOcrLangBak;
                    // Restored before initFragment so the redrawn list shows the previous
                    // selection.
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

        /**
         * Gives pressed-state feedback by swapping the background. It returns false so the view's
         * click handling still runs.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            boolean bRet = false;

            // Multi-touch events are consumed, so a second finger triggers neither the highlight
            // nor a click.
            if (event.getPointerCount() != 1)
                return true;

            // The info button keeps its own background and receives no highlight.
            if (R.id.img_btn_info == view.getId()) {
                /* 処理なし */
                return bRet;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.setBackgroundResource(R.color.gray_to_darkgray_daynight_bg);
                    break;

                // Cancel is handled like up so a drag off the view does not leave it highlighted.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.setBackgroundResource(R.color.white_to_formaldark_daynight_bg);
                    break;

                default:
                    break;
            }/* end of switch */

            return bRet;
        }/* end of onTouch() */

    }
}
