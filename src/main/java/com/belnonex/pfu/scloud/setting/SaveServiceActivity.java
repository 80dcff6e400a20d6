/*
 * Runs a three-step wizard that sets where each scan type is saved: step 1 shows the stored
 * service per type and the classify choice, step 2 lists services grouped by the types they
 * accept, and step 3 shows and browses the chosen service's folders. m_nCurrentPos holds the step,
 * and initActivity rebuilds the content area for it, so every transition sets the field before
 * calling initActivity. Settings load into iconList and map through SCloudSdkManager.
 * settingProcess and settingProcessSameAsDocument copy every map entry, change only the targeted
 * ones and send the whole map back.
 */
package com.belnonex.pfu.scloud.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AlertDialogFragment;
import com.belnonex.pfu.scloud.ChildInfo;
import com.belnonex.pfu.scloud.ExternalServicesInfo;
import com.belnonex.pfu.scloud.HierarchyInfo;
import com.belnonex.pfu.scloud.ProcessingSettingInfo;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.IconDownloadTask;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.MyProgressDialog;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;
import com.belnonex.pfu.scloud.util.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener for the info button, the step 3 start button and the two
 * classify radio buttons, and View.OnTouchListener for press feedback on the info and start
 * buttons. Most fields below are shared between the asynchronous SDK callbacks, so the order in
 * which the callbacks assign them decides what later steps read.
 */
public class SaveServiceActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Used both as the MyLog tag and as the fragment tag when AlertDialogFragment instances are
     * shown.
     */
    private String Tag = "SaveServiceActivity";

    // 画面の表示ステップ（1:種別選択 2:サービス選択 3:フォルダ選択）
    protected int m_nCurrentPos = 1;
    /**
     * Menu text of the synthetic row that moves the folder list up one level;
     * CustomAdapter_menu4.getView recognises that row only by comparing its text with this value.
     */
    private static final String PARENT_FOLDER = "..";

    /**
     * Action codes passed to initList_Step4. They matter only when the hierarchy request fails:
     * FROM_SAVE_CHANGE redraws step 3 from the stored settings without reloading,
     * FROM_PARENT_FOLDER and FROM_CULLET restore the text shown before the tap from m_oldTitle,
     * and FROM_OTHER shows the current selection again.
     */
    private static final int FROM_OTHER = 0;
    private static final int FROM_SAVE_CHANGE = 1;
    private static final int FROM_PARENT_FOLDER = 2;
    private static final int FROM_CULLET = 3;

    // 規定フォルダ
    private static final String DEFAULT_KEYWORD = "default";

    // Evernoteの規定フォルダ名
    private static final String DEFAULT_TITLE_EV_DOCUMENT = "Documents";
    /**
     * Evernote defaults are used as the folder title exactly as written, with no path handling.
     */
    private static final String DEFAULT_TITLE_EV_CARD = "Cards";
    private static final String DEFAULT_TITLE_EV_RECEIPT = "Receipts";
    private static final String DEFAULT_TITLE_EV_PHOTO = "Photos";
    // Evernote以外の規定フォルダパス

    private static final String DEFAULT_TITLE_DOCUMENT = "/ScanSnap";
    /**
     * The defaults for the other services are full paths; showFolderTitleNew keeps only the part
     * after the last slash as the title, while the full path is what gets displayed.
     */
    private static final String DEFAULT_TITLE_CARD = "/ScanSnap/Cards";
    private static final String DEFAULT_TITLE_RECEIPT = "/ScanSnap/Receipts";
    private static final String DEFAULT_TITLE_PHOTO = "/ScanSnap/Photos";
    // 外部サービスなし
    private static final String NONE_SERVICE = "none";
    /**
     * 外部サービス一覧の表示枠数
     */
    private static final int SERVICE_MAX = 6;

    /**
     * Modes for settingProcess: ADD can trigger the copy-from-document prompt after success, DEL
     * makes a failure put the stored service name back into m_selectName, and CHG_DIVIDE makes a
     * failure flip the classify radio back and redraw step 1.
     */
    private static final int SETTING_MODE_ADD_SERVICE = 1;
    private static final int SETTING_MODE_DEL_SERVICE = 2;
    private static final int SETTING_MODE_CHG_DIVIDE = 3;

    /**
     * Static reference to the current activity, set in onCreate and used as the context for every
     * AlertDialog.Builder, the progress dialog, the folder adapter and the WebViewActivity
     * intents.
     */
    protected static Context m_curContext = null;
    /**
     * At most one progress dialog is held here; processingProgress dismisses any open one before
     * showing another and nulls it on close, and the classify radio handler treats a non-null
     * value as busy.
     */
    private MyProgressDialog m_progressDialog = null;
    /**
     * Parallel arrays of SERVICE_MAX slots for the step 2 service groups, bound in initActivity
     * from a fixed id table and indexed by the position argument of setAdapt.
     */
    private ListView[] m_listService = null;
    private LinearLayout[] m_layoutService = null;
    private TextView[] m_textService = null;
    /**
     * External service name chosen for step 3 and written as the selected type's service; set to
     * NONE_SERVICE to clear a service. It is also the key used to look up the icon, the folder
     * capability and the per-service flags.
     */
    private String m_selectName = "";
    /**
     * Service type written with the selection; settingProcess treats the value 1 as already
     * authenticated, and clearing a service resets it to 0.
     */
    private int m_selectPPType = 0;
    /**
     * Folder ID, path and title of the current destination. DEFAULT_KEYWORD in both ID and path
     * marks the service's default folder, while empty strings stand for the root or for no folder,
     * depending on the path taken to set them.
     */
    private String m_selectFolderID = null;
    private String m_selectFolder = null;
    private String m_selectTitle = null;
    /**
     * Business-mode flag saved as for_business_mode for the selected type. For services other than
     * Evernote it is kept equal to m_bBusinessAccount; Evernote keeps the choice made in the
     * folder list.
     */
    private boolean m_bSelectBussness = false;
    /**
     * Service stored for the tapped type when step 1 was left. Compared with NONE_SERVICE to
     * choose between step 2 and the authorization check, and to decide whether a save may replace
     * the service name.
     */
    private String m_currentName = null;
    /**
     * Parent and listed folder of the folder list on screen. initList_Step4 copies the selection
     * into m_current* before each request, and the parent row uses both pairs to move up while
     * keeping the listed folder as the search target.
     */
    private String m_parentID = null;
    private String m_parentFolder = null;
    private String m_currentFolderID = null;
    private String m_currentFolder = null;
    private boolean m_bParentExist = false; // 親フォルダが存在するか
    private boolean m_bFolderSelecting = false; // フォルダ検索してから直接フォルダを選択するか
    private boolean m_bSearchFolder = false;// フォルダ検索するか
    private boolean m_bEvernote = false;// Evernoteサービスか
    private boolean m_bShoeboxed = false;// Shoeboxedサービスか
    private boolean m_bXero = false;// Xeroサービスか
    private boolean m_bFreee = false;// freeeサービスか
    private String m_searchFolderID = null;// フォルダ検索したIDの一時退避用
    private String m_searchFolder = null;// フォルダ検索したFolderの一時退避用
    /**
     * Step to return to when going back from step 3; step 1 and step 2 each store their own number
     * here when they are displayed.
     */
    private int m_nBeforePos;
    private Button m_btnServiceStart = null;
    private boolean m_bReReadHierarchy = true; // Hierarchyを再取得しないで初期化Actで設定した値を使う場合はfalse
    private String m_currentTitle = null;// Hierarchyを再取得しないでフォルダタイトルを表示する場合使用

    private String m_oldTitle = null;// 前のフォルダタイトルを表示する場合使用

    private LinearLayout layoutDefault, layoutDocument, layoutCard, layoutPhoto, layoutReceipt;
    private TextView m_txtDefaultService, m_txtDocumentService, m_txtCardService, m_txtPhotoService, m_txtReceiptService;
    private TextView m_txt_etcFolder, m_txtBusinessFolder, m_txt_warning_msg_step4;

    private LinearLayout layoutDetectOn, layoutDetectOff;
    private RadioButton m_rdoDocumentSelect, m_rdoDefault;
    /**
     * ID of the classify radio button last applied; a click on that same button returns early, so
     * no redundant settings write is sent.
     */
    private int m_selectBeforeID;

    private Toolbar toolbar;
    private ImageButton imgBtnInfo;
    private ImageView imgService_Default, imgService_Document, imgService_Card, imgService_Photo, imgService_Receipt;

    /**
     * Step 2 row whose choose button was pressed. clickSelect and onResume read its name, type,
     * authorization and URIs from here, so it must be set before clickSelect runs.
     */
    private CustomData_Step3 m_selectServiceItem = null;
    /**
     * Service list from getExtServicesList, reused to fill the step 2 groups, to find icons for
     * step 1 rows and to look up the chosen service's folder capability in step 3.
     */
    private ArrayList<ExternalServicesInfo> iconList = null;
    /**
     * Key of the map entry being edited: unclassified, document, card, photo or receipt, set only
     * by the step 1 row taps.
     */
    private String strSelectType = null;

    /**
     * Settings per type key as last loaded by getImageProcSetting. Writes never modify it; they
     * build mapSetImageProcessingSettings from it, and it is replaced on the reload after a
     * successful write.
     */
    HashMap<String, ProcessingSettingInfo> map = null;
    HashMap<String, ProcessingSettingInfo> mapSetImageProcessingSettings = null;

    private boolean m_bWorking = false;// 無駄な同時処理を抑制するためのフラグ

    /**
     * Completeness flags rebuilt in step 1: _on turns false when any of document, card, photo or
     * receipt has no service, _off when unclassified has none. Going back from step 1 finishes
     * only when the flag for the active mode is still true.
     */
    boolean m_bBtnEnable_on = true;
    boolean m_bBtnEnable_off = true;
    /**
     * True when scans are not classified and the unclassified destination applies. It picks the
     * radio in step 1 and the bit test in ExternalServicetype2, and it is sent with every settings
     * write.
     */
    boolean m_bDefault = false;
    private Button m_button = null; // 押下中のボタン
    private TextView m_txt_msg02;

    /**
     * Global scan options received together with the settings and sent back unchanged with every
     * setImageProcSetting call.
     */
    private boolean m_bIsReleaseHold;
    private boolean m_bRemoveStreak;
    private int m_nFeed; // 用紙搬送設定
    private int m_nFileNameRules;
    private int m_nFileNameDateFormat;
    private boolean m_bFileNameOption;
    private String m_strFilenameFixed;
    private int m_nFileNameDateType;

    // 各種別のサービス設定状態
    private boolean m_bDocumentServiceSelected = false;
    private boolean m_bCardServiceSelected = false;
    private boolean m_bReceiptServiceSelected = false;
    private boolean m_bPhotoServiceSelected = false;
    /**
     * Set to true only after a successful ADD save of the document type in classified mode; the
     * next step 1 draw reads and clears it to offer copying the document service to types that
     * have none.
     */
    private boolean m_bDocumentSetOK = false;

    private ImageView m_imgService;
    private ListView m_listFolder;
    private TextView m_txtSelFolder;

    // 認証関連
    private String m_serviceName = "";
    private String m_authorizedUri = "";
    private String m_authorizedRedirectUri = "";
    /**
     * Whether the account of the selected service is a business account, refreshed from each
     * service list response that contains the service.
     */
    private boolean m_bBusinessAccount = false;
    private boolean m_bNoBusinessFound = false;
    /**
     * Raised when authorization has just completed; step 3 then saves at once for services that do
     * not allow folder selection, and step 1 clears it.
     */
    private boolean m_bFromAuth = false;
    private boolean m_bAuthChange = false;
    private boolean m_bOAuthSetting = false;// ブラウザで認証中か
    private boolean m_bAuthorized;
    /**
     * True when the tapped service was found in the service list; it picks between the three-item
     * and the one-item dialog and how the item index is read.
     */
    private boolean m_bGetAuthorizedFlag;
    private boolean m_bAllowOnlyBrowser;
    private String m_strDisplayServiceName;

    // 画像処理設定の作業用
    private int img_setting_SearchLang;
    /**
     * Scratch values for one ProcessingSettingInfo. The two request builders fill them entry by
     * entry and pass them to the constructor in a fixed order that must match its parameter list.
     */
    private int img_setting_SearchMode;
    private boolean img_setting_autoRotation;
    private boolean img_setting_automation_correction;
    private boolean img_setting_blankPage;
    private int img_setting_colorMode;
    private int img_setting_compression;
    private String img_setting_displayServiceName;
    private boolean img_setting_e_document_mode;
    private String img_setting_externalService;
    private int img_setting_external_service_authenticated;
    private int img_setting_external_service_type;
    private boolean img_setting_fading_correction;
    private int img_setting_fileFormat;
    private int img_setting_filename_date_formate;
    private int img_setting_filename_date_type;
    private String img_setting_filename_extract_rule;
    private String img_setting_filename_fixed;
    private boolean img_setting_filename_option;
    private int img_setting_filename_rules;
    private String img_setting_folderID;
    private String img_setting_folderPath;
    private String img_setting_folderTitle;
    private boolean img_setting_for_business_mode;
    private int img_setting_ocrLang;
    private int img_setting_ocr_country;
    private String img_setting_pdfFileSplit;
    private boolean img_setting_redeye_correction;
    private int img_setting_resolution;
    private int img_setting_scanningSide;
    private boolean img_setting_searchable;
    private String img_setting_syncExternalService;
    private int img_setting_transfer_file_type;

    /**
     * Puts the scratch fields back to fixed starting values; both request builders call it at the
     * start of each map entry before copying that entry's values in.
     */
    void initImageProcSettings() {
        img_setting_fileFormat = 0;
        img_setting_pdfFileSplit = "0";
        img_setting_autoRotation = false;
        img_setting_externalService = null;
        img_setting_displayServiceName = null;
        img_setting_syncExternalService = null;
        img_setting_resolution = 0;
        img_setting_colorMode = 1;
        img_setting_scanningSide = 0;
        img_setting_compression = 3;
        img_setting_blankPage = true;
        img_setting_ocrLang = 0;
        img_setting_folderID = null;
        img_setting_folderPath = null;
        img_setting_folderTitle = null;
        img_setting_external_service_type = 0;
        img_setting_external_service_authenticated = 0;
        img_setting_e_document_mode = false;
        img_setting_for_business_mode = false;
    }

    /**
     * Intent that another activity uses to start this screen.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, SaveServiceActivity.class);
    }

    /**
     * Locks the screen to portrait unless the device reports an extra-large screen layout,
     * prepares the slot arrays and the toolbar, and then starts the settings load that ends in the
     * first step 1 draw.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int screenLayout = getResources().getConfiguration().screenLayout;
        // Masks out only the size bits of screenLayout; the XLARGE size leaves the orientation
        // unspecified, and every smaller size is forced to portrait.
        int screenSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (Configuration.SCREENLAYOUT_SIZE_XLARGE != screenSize) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        setContentView(R.layout.save_service);

        m_curContext = this;
        m_progressDialog = null;

        m_listService = new ListView[SERVICE_MAX];
        m_layoutService = new LinearLayout[SERVICE_MAX];
        m_textService = new TextView[SERVICE_MAX];

        toolbar = findViewById(R.id.toolbar);
        // Without a toolbar the method returns before getSCloudInfo, so nothing is loaded and no
        // step is drawn.
        if (toolbar == null) {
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

        // Step 1 appears only after both the service list and the settings load succeed; either
        // failure shows an error whose button finishes the activity.
        getSCloudInfo();// ファイル格納先設定

    }

    /**
     * Maps the toolbar back arrow to onBackPressed, so it walks back through the wizard steps
     * instead of always leaving.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Steps back one level: step 1 finishes only when the active classify mode has a service for
     * every type, otherwise noSettingDialog explains what is missing; step 2 returns to step 1;
     * step 3 returns to m_nBeforePos. Example: m_bDefault false and card still none give
     * m_bBtnEnable_on false, so back shows the dialog instead of leaving.
     */
    @Override
    public void onBackPressed() {
        if (1 == m_nCurrentPos) {
            if ((m_bDefault && m_bBtnEnable_off) || (!m_bDefault && m_bBtnEnable_on)) {
                finish();
                super.onBackPressed();
            } else {
                noSettingDialog(m_bDefault);
            }

        } else if (2 == m_nCurrentPos) {
            m_nCurrentPos = 1;
            initActivity();
        } else if (3 == m_nCurrentPos) {
            // While the folder list opened from the other-folder link is showing, back stays on
            // step 3 and redraws it from the stored settings without re-reading the hierarchy, so
            // the folder browsed to is not kept.
            if (!m_bFolderSelecting) {
                m_nCurrentPos = m_nBeforePos;
            } else {
                m_bReReadHierarchy = false;
            }
            initActivity();
        }
    }

    /**
     * Handles the start button in step 3, the info button and the classify radios. The radio path
     * switches the visible row group at once and then writes the new classify mode with every type
     * entry unchanged.
     */
    @Override
    public void onClick(final View v) {

        int id = v.getId();

        switch (id) {
            case R.id.id_service_start:
                // m_bWorking blocks a second save while the first is in flight; it is set to true
                // only here and cleared by both setImageProcSetting callbacks.
                if (3 == m_nCurrentPos && !m_bWorking) {
                    m_bWorking = true;
                    settingProcess(SETTING_MODE_ADD_SERVICE);
                }
                break;
            case R.id.img_btn_info:
                CommonUtils.callOnlineHelp("screen_cloud_service", getFragmentManager());
                break;
            case R.id.rdo_default:
            case R.id.rdo_document_select:
                if (id == m_selectBeforeID) {
                    return;
                } else {
                    m_selectBeforeID = id;
                }

                // A radio change is applied only while no progress dialog is open.
                if (m_progressDialog == null) {
                    m_bDefault = m_rdoDefault.isChecked();
                    if (!m_bDefault) {
                        layoutDetectOn.setVisibility(View.VISIBLE);
                        layoutDetectOff.setVisibility(View.INVISIBLE);
                    } else {
                        layoutDetectOn.setVisibility(View.INVISIBLE);
                        layoutDetectOff.setVisibility(View.VISIBLE);
                    }
                    // With m_nCurrentPos at 1, settingProcess changes no entry, so this write only
                    // stores the new m_bDefault; on failure the radio is flipped back.
                    settingProcess(SETTING_MODE_CHG_DIVIDE);

                }
                break;
            default:
                break;
        }
    }

    /**
     * Events with more than one pointer are consumed; single-pointer events swap backgrounds for
     * press feedback and return false so the normal click still fires.
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent e) {
        if (e.getPointerCount() != 1) {
            return true;
        }
        if (R.id.img_btn_info == v.getId()) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    imgBtnInfo.setBackgroundResource(R.color.image_button_info_down);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    imgBtnInfo.setBackgroundResource(com.belnonex.pfu.camerascanner.R.color.transparent);
                    break;
                default:
                    break;
            }
        } else {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // ボタン選択状態のステート
                    m_button = (Button) findViewById(v.getId());
                    // The touched view is looked up by its id and cast to Button, so this branch
                    // expects Button views only; this activity is attached as its click listener
                    // on each press.
                    m_button.setOnClickListener(this);
                    m_button.setBackgroundResource(R.drawable.button_clicked_light_blue);
                    break;
                case MotionEvent.ACTION_UP:
                    m_button.setBackgroundResource(R.drawable.button_normal_light_blue);
                    break;
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Loads the service list and then the settings, in that order, because step 1 needs iconList
     * to place icons; both failures show an error whose button finishes the activity.
     */
    private void getSCloudInfo() {
        processingProgress(true);
        SCloudSdkManager.getExtServicesList(new SCloudSdkManager.GetExtServicesListCallbacks() {
            @Override
            protected void onFailure(final SCloudError err, final ArrayList<String> errMsg) {
                processingProgress(false);
                MyLog.addLog(Tag, "getExtServicesList Failure. ErrorCode: " + err.getErrCode(), true);
                AlertDialogFragment alertDialog = AlertDialogFragment.getInstance(err, errMsg);
                alertDialog.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                });
                alertDialog.show(getFragmentManager(), Tag);
            }

            @Override
            protected void onSuccess(final ArrayList<ExternalServicesInfo> info) {
                iconList = info;
                SCloudSdkManager.getImageProcSetting(new SCloudSdkManager.GetImageProcSettingCallbacks() {
                    @Override
                    protected void onFailure(final SCloudError err, final ArrayList<String> errMsg) {
                        processingProgress(false);
                        MyLog.addLog(Tag, "getImageProcSetting Failure. ErrorCode: " + err.getErrCode(), true);
                        AlertDialogFragment alertDialog = AlertDialogFragment.getInstance(err, errMsg);
                        alertDialog.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
                            @Override
                            public void onClick() {
                                finish();
                            }
                        });
                        alertDialog.show(getFragmentManager(), Tag);
                    }

                    @Override
                    protected void onSuccess(final HashMap<String, ProcessingSettingInfo> info, final boolean isDefault
                            , final int fileNameRules
                            , final int fileNameDateFormat
                            , final boolean fileNameOption
                            , final String filenameFixed
                            , final int nFileNameDateType
                            , final int nFeed
                            , final boolean isReleaseHold
                            , final boolean removeStreak
                            , final int countryOCR) {
                        // Stores everything the later write has to send back unchanged, then
                        // closes the progress dialog and draws the current step.
                        map = info;
                        m_bDefault = isDefault;
                        m_nFileNameRules = fileNameRules;
                        m_nFileNameDateFormat = fileNameDateFormat;
                        m_bFileNameOption = fileNameOption;
                        m_strFilenameFixed = filenameFixed;
                        m_nFileNameDateType = nFileNameDateType;
                        // 用紙搬送設定
                        m_nFeed = nFeed;
                        m_bIsReleaseHold = isReleaseHold;
                        m_bRemoveStreak = removeStreak;
                        processingProgress(false);
                        initActivity();
                    }
                });
            }
        }, 0);

    }

    /**
     * Rebuilds the content area for m_nCurrentPos: step 1 is the per-type overview, step 2 the
     * service groups, step 3 the folder display for m_selectName. Each branch removes the previous
     * view first. Callers must set m_nCurrentPos, the selected type and, for step 3, m_selectName
     * and m_currentName beforehand.
     */
    private void initActivity() {

        LayoutInflater inflater = getLayoutInflater();

        if (1 == m_nCurrentPos) {
            // Clears the post-authorization flag, records step 1 as the return step for step 3 and
            // clears the selected title.
            m_bFromAuth = false;
            processingProgress(true);
            m_nBeforePos = m_nCurrentPos;
            m_selectTitle = null;
            toolbar.setTitle(getResources().getString(R.string.txt_cloud_setting_save_service_step2_title));

            // 選択画面を表示
            RelativeLayout layoutmain = (RelativeLayout) findViewById(R.id.id_sel_service_layoutmain);
            // Steps 1 and 3 create fresh layout params placed below the toolbar and above the
            // start area; step 2 reuses the container's current params and adds the same rules.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutmain.removeAllViews();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.id_sel_service_start);
            View view = inflater.inflate(R.layout.wizard_select_service_step2, layoutmain, false);
            layoutmain.setLayoutParams(layoutParams);
            layoutmain.addView(view);

            m_rdoDocumentSelect = (RadioButton) view.findViewById(R.id.rdo_document_select);
            m_rdoDefault = (RadioButton) view.findViewById(R.id.rdo_default);
            m_rdoDocumentSelect.setOnClickListener(this);
            m_rdoDefault.setOnClickListener(this);
            layoutDetectOn = (LinearLayout) view.findViewById(R.id.layout_detect_on);
            layoutDetectOff = (LinearLayout) view.findViewById(R.id.layout_detect_off);


            layoutDefault = (LinearLayout) view.findViewById(R.id.layout_default);
            layoutDocument = (LinearLayout) view.findViewById(R.id.layout_document);
            layoutCard = (LinearLayout) view.findViewById(R.id.layout_card);
            layoutPhoto = (LinearLayout) view.findViewById(R.id.layout_photo);
            layoutReceipt = (LinearLayout) view.findViewById(R.id.layout_receipt);

            imgService_Default = (ImageView) view.findViewById(R.id.img_default_select);
            imgService_Document = (ImageView) view.findViewById(R.id.img_document_select);
            imgService_Card = (ImageView) view.findViewById(R.id.img_card_select);
            imgService_Photo = (ImageView) view.findViewById(R.id.img_photo_select);
            imgService_Receipt = (ImageView) view.findViewById(R.id.img_receipt_select);

            m_txtDefaultService = (TextView) view.findViewById(R.id.txt_default_select);
            m_txtDocumentService = (TextView) view.findViewById(R.id.txt_document_select);
            m_txtCardService = (TextView) view.findViewById(R.id.txt_card_select);
            m_txtPhotoService = (TextView) view.findViewById(R.id.txt_photo_select);
            m_txtReceiptService = (TextView) view.findViewById(R.id.txt_receipt_select);

            // Completeness and per-type flags are reset before the loop, and initList_Step2 then
            // sets them from each entry, so they always reflect the latest map.
            Iterator<Map.Entry<String, ProcessingSettingInfo>> iterator = map.entrySet().iterator();
            m_bBtnEnable_on = true;
            m_bBtnEnable_off = true;
            m_bDocumentServiceSelected = false;
            m_bCardServiceSelected = false;
            m_bReceiptServiceSelected = false;
            m_bPhotoServiceSelected = false;
            while (iterator.hasNext()) {
                Map.Entry<String, ProcessingSettingInfo> entry = iterator.next();
                initList_Step2(entry.getKey(), entry.getValue(), iconList);

            }
            // The radio follows m_bDefault, and m_selectBeforeID records it so tapping the already
            // checked radio does not trigger a write.
            if (m_bDefault) {
                m_rdoDefault.setChecked(true);
                m_selectBeforeID = m_rdoDefault.getId();
                layoutDetectOn.setVisibility(View.INVISIBLE);
                layoutDetectOff.setVisibility(View.VISIBLE);
            } else {
                m_rdoDocumentSelect.setChecked(true);
                m_selectBeforeID = m_rdoDocumentSelect.getId();
                layoutDetectOn.setVisibility(View.VISIBLE);
                layoutDetectOff.setVisibility(View.INVISIBLE);
            }
            processingProgress(false);
            // Document設定OKの場合
            if (m_bDocumentSetOK) {
                // Documentが設定済みで他の種別に未設定がある場合、同じ設定にするか問い合わせする
                if (m_bDocumentServiceSelected
                        && (!m_bCardServiceSelected || !m_bReceiptServiceSelected || !m_bPhotoServiceSelected)) {
                    // Offered only when the document type has a service and at least one of card,
                    // receipt or photo still has none; the flag is cleared right after, so the
                    // question appears once per document save.
                    fourSettingDialog();
                }
                m_bDocumentSetOK = false;
            }

            // Each of the five rows selects its type key and reads its stored service: none goes
            // to step 2 to pick a service, anything else goes through checkAuthorizedService,
            // which opens step 3 when the service is authorized. map must hold an entry for each
            // key, since map.get is dereferenced directly.
            layoutDefault.setClickable(true);
            layoutDefault.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setSelectType("unclassified");
                    m_currentName = map.get("unclassified").getExternalService();
                    if (m_currentName.equals(NONE_SERVICE)) {
                        m_nCurrentPos = 2;
                        initActivity();
                    } else {
                        checkAuthorizedService();
                    }
                }

            });

            layoutDocument.setClickable(true);
            layoutDocument.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setSelectType("document");
                    m_currentName = map.get("document").getExternalService();
                    if (m_currentName.equals(NONE_SERVICE)) {
                        m_nCurrentPos = 2;
                        initActivity();
                    } else {
                        checkAuthorizedService();
                    }
                }

            });

            layoutCard.setClickable(true);
            layoutCard.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setSelectType("card");
                    m_currentName = map.get("card").getExternalService();
                    if (m_currentName.equals(NONE_SERVICE)) {
                        m_nCurrentPos = 2;
                        initActivity();
                    } else {
                        checkAuthorizedService();
                    }
                }

            });

            layoutPhoto.setClickable(true);
            layoutPhoto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setSelectType("photo");
                    m_currentName = map.get("photo").getExternalService();
                    if (m_currentName.equals(NONE_SERVICE)) {
                        m_nCurrentPos = 2;
                        initActivity();
                    } else {
                        checkAuthorizedService();
                    }
                }

            });

            layoutReceipt.setClickable(true);
            layoutReceipt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setSelectType("receipt");
                    m_currentName = map.get("receipt").getExternalService();
                    if (m_currentName.equals(NONE_SERVICE)) {
                        m_nCurrentPos = 2;
                        initActivity();
                    } else {
                        checkAuthorizedService();
                    }
                }

            });

        } else if (2 == m_nCurrentPos) {
            // 外部サービス選択画面を表示
            processingProgress(true);
            // Step 2 records itself as the return step from step 3, sets a title by type and fills
            // the group slots; the selected folder is cleared so step 3 starts from the stored or
            // default folder.
            m_nBeforePos = m_nCurrentPos;
            String strTitle;
            if (getSelectType().equals("card")) {
                strTitle = getResources().getString(R.string.txt_cloud_setting_save_service_step3_CardSaveTo);
            } else if (getSelectType().equals("photo")) {
                strTitle = getResources().getString(R.string.txt_cloud_setting_save_service_step3_PhotoSaveTo);
            } else if (getSelectType().equals("receipt")) {
                strTitle = getResources().getString(R.string.txt_cloud_setting_save_service_step3_ReceiptSaveTo);
            } else if (getSelectType().equals("document")) {
                strTitle = getResources().getString(R.string.txt_cloud_setting_save_service_step3_DocumentSaveTo);
            } else {
                strTitle = getResources().getString(R.string.txt_cloud_setting_save_service_step3_DefaultSaveTo);
            }

            toolbar.setTitle(strTitle);

            RelativeLayout layoutmain = (RelativeLayout) findViewById(R.id.id_sel_service_layoutmain);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) (RelativeLayout.LayoutParams) layoutmain
                    .getLayoutParams();
            layoutmain.removeAllViews();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.id_sel_service_start);
            View view = inflater.inflate(R.layout.fragment_save_service_setting, layoutmain, false);
            layoutmain.setLayoutParams(layoutParams);
            layoutmain.addView(view);
            // Each row of this table holds the list, layout and caption ids of one slot; row i is
            // bound to index i of the three slot arrays.
            int[][] viewId = {{R.id.listService1, R.id.layoutService1, R.id.txtService1}, {R.id.listService2, R.id.layoutService2, R.id.txtService2},
                    {R.id.listService3, R.id.layoutService3, R.id.txtService3}, {R.id.listService4, R.id.layoutService4, R.id.txtService4},
                    {R.id.listService5, R.id.layoutService5, R.id.txtService5}, {R.id.listService6, R.id.layoutService6, R.id.txtService6}};
            for (int i = 0; i < SERVICE_MAX; i++) {
                m_listService[i] = (ListView) view.findViewById(viewId[i][0]);
                m_layoutService[i] = (LinearLayout) view.findViewById(viewId[i][1]);
                m_textService[i] = (TextView) view.findViewById(viewId[i][2]);
            }
            initList_Step3(iconList);
            processingProgress(false);
            m_selectFolderID = null;
            m_selectFolder = null;
        } else if (3 == m_nCurrentPos) {
            // フォルダ選択画面を表示
            processingProgress(true);
            // Step 3 shows the service icon, the current destination and the folder list; it
            // leaves m_nBeforePos unchanged, so back returns to the step that led here.
            RelativeLayout layoutmain = (RelativeLayout) findViewById(R.id.id_sel_service_layoutmain);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutmain.removeAllViews();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.id_sel_service_start);
            View view = inflater.inflate(R.layout.wizard_select_service_step4, layoutmain, false);
            layoutmain.setLayoutParams(layoutParams);
            layoutmain.addView(view);

            // The start button is enabled on every draw; later branches disable it for freee with
            // no folder, or hide it for services without folder selection.
            m_btnServiceStart = (Button) view.findViewById(R.id.id_service_start);
            m_btnServiceStart.setVisibility(View.VISIBLE);
            m_btnServiceStart.setEnabled(true);
            m_btnServiceStart.setBackgroundResource(R.drawable.button_normal_light_blue);
            m_btnServiceStart.setText(getResources().getString(R.string.txt_cloud_setting_save_service_step4_button02));
            m_btnServiceStart.setOnTouchListener(this);
            m_btnServiceStart.setOnClickListener(this);

            Button btnChoice = (Button) view.findViewById(R.id.btn_choice);
            btnChoice.setText(getResources().getString(R.string.txt_cloud_setting_save_service_step4_button01));
            // The clear-service button is hidden when no service is stored for this type, as there
            // is nothing to clear.
            if (m_currentName.equals(NONE_SERVICE)) {
                btnChoice.setVisibility(View.INVISIBLE);
            }

            m_imgService = (ImageView) view.findViewById(R.id.img_service);
            m_listFolder = (ListView) view.findViewById(R.id.list_folder);
            TextView txtMsg01 = (TextView) view.findViewById(R.id.txt_select_service_step4_msg01);
            m_txt_msg02 = (TextView) view.findViewById(R.id.txt_select_service_step4_msg02);
            m_txtSelFolder = (TextView) view.findViewById(R.id.txt_select_folder);
            m_txt_etcFolder = (TextView) view.findViewById(R.id.txt_etc_folder_select);
            m_txtBusinessFolder = (TextView) view.findViewById(R.id.txt_is_business_folder);
            float scaleSize = getResources().getDisplayMetrics().density;
            // Converts the folder text size from pixels by the display density and sets the
            // business label to 80% of it; for example 42 px at density 3 gives 14, so the label
            // gets 11.2.
            float textSize = m_txtSelFolder.getTextSize() / scaleSize;
            m_txtBusinessFolder.setTextSize((float) (textSize * 0.8));
            m_txt_warning_msg_step4 = (TextView) view.findViewById(R.id.txt_warning_msg);
            m_txt_warning_msg_step4.setVisibility(View.GONE);

            // The other-folder link opens the folder list. With no service it lists the root; with
            // the default keyword it lists from an empty ID and path; for Evernote, Shoeboxed and
            // Xero it lists with the current folder as search target; for other services it opens
            // the parent of the current folder with the current one preselected.
            m_txt_etcFolder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    m_bFolderSelecting = true;
                    m_txt_msg02.setVisibility(View.VISIBLE);
                    m_txt_etcFolder.setVisibility(View.GONE);
                    m_bSearchFolder = false;// フォルダ検索しない
                    boolean bGetParent = false;
                    // For freee the start button, disabled when no folder was stored, is enabled
                    // again and the warning hidden once the list is opened.
                    if (m_bFreee) {
                        m_btnServiceStart.setEnabled(true);
                        m_btnServiceStart.setBackgroundResource(R.drawable.button_normal_blue);
                        m_txt_warning_msg_step4.setVisibility(View.GONE);
                    }
                    if (m_currentName.equals(NONE_SERVICE)) {
                        m_selectFolderID = "";
                        m_selectFolder = "";
                        initList_Step4(false, false, FROM_SAVE_CHANGE);
                    } else {
                        // Both values equal DEFAULT_KEYWORD only when showFolderTitleNew put the
                        // default folder in place; the list then starts from empty values without
                        // a search.
                        if (m_selectFolderID.equals(DEFAULT_KEYWORD)
                                && m_selectFolder.equals(DEFAULT_KEYWORD)) {
                            m_selectFolderID = "";
                            m_selectFolder = "";
                        } else {
                            if (m_bEvernote || m_bShoeboxed || m_bXero) {
                                // Evernote・Shoeboxed・Xeroは現在のフォルダを検索対象にする
                                m_searchFolderID = m_selectFolderID;
                                m_searchFolder = m_selectFolder;
                                m_bSearchFolder = true;// フォルダ検索する
                            }
                            bGetParent = true;
                        }
                        // The same value is passed as bGetParent and bShowWarnning, so a parent
                        // lookup is also the case that warns when the hierarchy comes back empty.
                        initList_Step4(bGetParent, bGetParent, FROM_SAVE_CHANGE);
                    }
                }

            });
            // ボタン選択状態のステート
            m_txt_etcFolder.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Press feedback only; returning false lets the click listener above still
                    // run.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            m_txt_etcFolder.setBackgroundResource(R.color.gray_to_darkgray_daynight_bg);
                            break;

                        case MotionEvent.ACTION_UP:
                            m_txt_etcFolder.setBackgroundResource(R.color.white_to_formaldark_daynight_bg);
                            break;

                        default:
                            break;
                    }

                    return false;
                }

            });

            // 選択したサービスの画像の設定とフォルダ選択可能かの判断
            boolean bAuthorizedFolder = setServiceNameAndIcon(m_selectName, iconList);
            // The service flags compare m_selectName with names from resources; they are
            // recomputed each time step 3 is drawn and drive every service-specific branch below
            // and in initList_Step4.
            m_bEvernote = m_selectName.equals(getResources().getString(R.string.txt_cloud_setting_evernote));// Evernoteならtrue
            m_bShoeboxed = m_selectName.equals(getResources().getString(R.string.txt_cloud_setting_shoeboxed));// Shoeboxedならtrue
            m_bXero = m_selectName.equals(getResources().getString(R.string.txt_cloud_setting_xero));// Xeroならtrue
            m_bFreee = m_selectName.equals(getResources().getString(R.string.txt_cloud_setting_freee));// freeeならtrue
            // True from setServiceNameAndIcon means the service allows folder selection; otherwise
            // the folder views are hidden in the else branch.
            if (bAuthorizedFolder) {

                txtMsg01.setText(getResources().getString(R.string.txt_cloud_setting_save_service_step4_current_folder));
                m_txt_msg02.setText(getResources().getString(R.string.txt_cloud_setting_save_service_step4_select_folder));
                m_txt_etcFolder.setText(getResources().getString(R.string.txt_cloud_setting_save_service_step4_etc_folder));
                if (m_bFreee) {
                    txtMsg01.setText(getResources().getString(R.string.txt_cloud_setting_save_service_step4_current_folder_freee));
                    m_txt_msg02.setText(getResources().getString(R.string.txt_cloud_setting_save_service_step4_select_folder_freee));
                    m_txt_etcFolder.setText(getResources().getString(R.string.txt_cloud_setting_save_service_step4_etc_folder_freee));
                }


                // The folder list prompt stays hidden until the other-folder link is tapped.
                m_txt_msg02.setVisibility(View.GONE);
                m_txt_etcFolder.setVisibility(View.VISIBLE);
                // 設定済みなら現在のフォルダ情報を表示
                if (!m_currentName.equals(NONE_SERVICE)) {
                    // Finds the entry for the selected type and takes its stored folder and
                    // business mode; the empty strings set first remain when no entry matches.
                    Iterator<Map.Entry<String, ProcessingSettingInfo>> iterator = map.entrySet().iterator();
                    m_selectFolderID = "";// フォルダID
                    m_selectFolder = "";// フォルダPATH
                    m_selectTitle = "";// タイトル
                    while (iterator.hasNext()) {
                        Map.Entry<String, ProcessingSettingInfo> entry = iterator.next();
                        ProcessingSettingInfo info = entry.getValue();

                        if (!entry.getKey().equals(getSelectType())) {
                            continue;
                        }
                        m_selectFolderID = info.getFolderID();// フォルダID
                        m_selectFolder = info.getFolderPath();// フォルダPATH
                        m_selectTitle = info.getFolderTitle();// タイトル
                        // freee with no stored folder ID disables the start button and shows the
                        // warning until a folder is picked.
                        if (m_bFreee && m_selectFolderID.equals("")) {
                            m_btnServiceStart.setEnabled(false);
                            m_btnServiceStart.setBackgroundResource(R.drawable.btn_disabled_selector);
                            m_txt_warning_msg_step4.setVisibility(View.VISIBLE);
                        }
                        // ビジネスかどうかのチェック
                        if (m_bEvernote) {
                            // For Evernote, a stored business mode on a non-business account is
                            // flagged as an account change and falls back to personal; otherwise
                            // the stored mode is kept.
                            if (map.get(getSelectType()).isForBusinessMode() && !m_bBusinessAccount) {
                                m_bAuthChange = true;
                                m_bSelectBussness = false;
                            } else {
                                m_bSelectBussness = info.isForBusinessMode();
                            }
                        } else {
                            // For other services the stored mode must match the account type; a
                            // mismatch is flagged and the account type wins, e.g. stored business
                            // true with a personal account gives m_bSelectBussness false.
                            if (info.isForBusinessMode() != m_bBusinessAccount) {
                                m_bAuthChange = true;
                                m_bSelectBussness = m_bBusinessAccount;
                            } else {
                                m_bSelectBussness = info.isForBusinessMode();
                            }
                        }

                        break;
                    }
                    // フォルダ未設定の確認
                    if (m_selectFolderID.isEmpty() && m_selectFolder.isEmpty() && !m_bFreee) {// freeeサービスの場合、フォルダIDが空はOK。
                        // No stored folder and not freee: the dialog's OK falls back to the
                        // service default through showFolderTitleNew.
                        showNoFolderDialog();
                        processingProgress(false);
                    } else if (m_bAuthChange) {
                        // After an account-type change the stored folder is not used: with a fresh
                        // read the no-folder dialog is shown, and when redrawn without reading the
                        // default is shown and the re-read flag is restored.
                        processingProgress(false);
                        m_bAuthChange = false;
                        if (m_bReReadHierarchy == true) {
                            showNoFolderDialog();
                        } else {
                            showFolderTitleNew();
                            m_bReReadHierarchy = true;
                        }
                    } else if (m_bReReadHierarchy == true) {
                        // 紐づけられているフォルダ情報を取得
                        SCloudSdkManager.getHierarchyInfo(new SCloudSdkManager.GetHierarchyInfoCallbacks() {
                            @Override
                            protected void onSuccess(final HierarchyInfo info) {
                                // The hierarchy request checks the stored folder: a null result is
                                // treated as a missing folder, any other result shows the stored
                                // title and path. The business argument is the stored choice for
                                // Evernote and the account type for other services.
                                processingProgress(false);
                                // 取得できなければフォルダなしとしてダイアログを表示
                                if (info == null) {
                                    showNoFolderDialog();
                                } else {
                                    showFolderTitle(m_selectTitle, m_selectFolder, m_bSelectBussness);
                                }
                            }

                            @Override
                            protected void onFailure(final SCloudError err, final ArrayList<String> errMsg) {
                                processingProgress(false);
                                MyLog.addLog(Tag, "getHierarchyInfo Failure. ErrorCode: " + err.getErrCode(), true);
                                AlertDialogFragment alertDialog = AlertDialogFragment.getInstance(err, errMsg);
                                alertDialog.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
                                    @Override
                                    public void onClick() {
                                        onBackPressed();
                                    }
                                });
                                alertDialog.show(getFragmentManager(), Tag);
                            }
                        }, m_selectFolderID, m_selectFolder, m_selectName, m_bEvernote ? m_bSelectBussness : m_bBusinessAccount);
                    } else {
                        // Redraw without a server read, as requested by back from the folder list
                        // or a failed list load; the flag is reset so the next draw reads again.
                        processingProgress(false);
                        m_bReReadHierarchy = true;
                        showFolderTitle(m_selectTitle, m_selectFolder, m_bSelectBussness);
                    }
                } else {// 未設定なら規定タイトルを表示
                    // Nothing stored for this type, so the service default is displayed.
                    showFolderTitleNew();
                    processingProgress(false);
                }

            } else {
                // フォルダ階層取得ができないクラウドの場合
                m_btnServiceStart.setVisibility(View.INVISIBLE);
                // Services without folder selection hide every folder-related view and the start
                // button, so a save happens only through the automatic branch below.
                TextView textSpace01 = (TextView) view.findViewById(R.id.txt_space01);
                textSpace01.setVisibility(View.INVISIBLE);

                ImageView imgLine02 = (ImageView) view.findViewById(R.id.img_line02);
                imgLine02.setVisibility(View.INVISIBLE);

                txtMsg01.setVisibility(View.INVISIBLE);

                TextView txtSelFolder = (TextView) view.findViewById(R.id.txt_select_folder);
                txtSelFolder.setVisibility(View.INVISIBLE);

                ImageView imgLine03 = (ImageView) view.findViewById(R.id.img_line03);
                imgLine03.setVisibility(View.INVISIBLE);

                m_txt_msg02.setVisibility(View.INVISIBLE);

                ImageView imgLine04 = (ImageView) view.findViewById(R.id.img_line04);
                imgLine04.setVisibility(View.INVISIBLE);

                m_listFolder.setVisibility(View.INVISIBLE);
                processingProgress(false);

                // フォルダなしで登録
                if (m_currentName.equals(NONE_SERVICE) || m_bFromAuth) {
                    // With no stored service, or right after authorization, the chosen service is
                    // saved at once, since no folder can be picked for it.
                    if (m_bFromAuth) {
                        m_bFromAuth = false;
                    }
                    settingProcess(SETTING_MODE_ADD_SERVICE);
                }
            }
            m_bFolderSelecting = false;// フォルダ検索してから直接フォルダを選択するか

            // 登録サービス解除イベント
            btnChoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clears the stored service only when one is set; the selection fields are
                    // emptied before settingProcess so the entry is written with NONE_SERVICE and
                    // type 0.
                    if (!map.get(getSelectType()).getExternalService().equals(NONE_SERVICE)) {

                        m_selectName = NONE_SERVICE;// none
                        m_selectPPType = 0;
                        m_selectFolderID = "";
                        m_selectFolder = "";
                        settingProcess(SETTING_MODE_DEL_SERVICE);
                    }
                }
            });
        }
    }

    /**
     * Warns that no usable folder is stored; it cannot be dismissed without OK, which shows the
     * default destination for the service.
     */
    private void showNoFolderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_curContext);
        if (m_bFreee) {
            builder.setTitle("");
            builder.setMessage(getResources().getString(R.string.txt_cloud_setting_save_service_step4_err_message2_freee));
        } else {
            builder.setTitle(getResources().getString(R.string.txt_cloud_setting_save_service_step4_err_title));
            builder.setMessage(getResources().getString(R.string.txt_cloud_setting_save_service_step4_err_message2));
        }
        builder.setPositiveButton(getResources().getString(R.string.btn_okey), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showFolderTitleNew();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Re-reads the service list for the current authorization of m_currentName: an authorized
     * service goes straight to step 3; otherwise a dialog offers authorizing, clearing the service
     * or cancel. On failure it returns to step 1 after the error dialog.
     */
    private void checkAuthorizedService() {
        processingProgress(true);
        SCloudSdkManager.getExtServicesList(new SCloudSdkManager.GetExtServicesListCallbacks() {
            @Override
            protected void onFailure(final SCloudError err, final ArrayList<String> errMsg) {
                MyLog.addLog(Tag, "getExtServicesList Failure. ErrorCode: " + err.getErrCode(), true);
                processingProgress(false);
                // No error dialog is shown once the activity is finishing.
                if (isFinishing()) {
                    return;
                }
                m_nCurrentPos = 1;
                AlertDialogFragment alertDialog = AlertDialogFragment.getInstance(err, errMsg);
                alertDialog.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
                    @Override
                    public void onClick() {
                        initActivity();
                    }
                });
                alertDialog.show(getFragmentManager(), Tag);
            }

            @Override
            protected void onSuccess(final ArrayList<ExternalServicesInfo> info) {
                // Flags are reset before the search, so a service missing from the list reads as
                // unauthorized and not found, which selects the one-item dialog.
                m_bAuthorized = false;
                m_bGetAuthorizedFlag = false;
                m_bAllowOnlyBrowser = false;
                for (int i = 0; i < info.size(); i++) {
                    if (info.get(i).getExternalServiceName().equals(m_currentName)) {
                        m_bAuthorized = info.get(i).isAuthorized();
                        m_serviceName = info.get(i).getExternalServiceName();
                        m_authorizedUri = info.get(i).getAuthorizedUri();
                        m_authorizedRedirectUri = info.get(i).getAuthorizedRedirectUri();
                        m_bBusinessAccount = info.get(i).isForBusiness();
                        // Evernote keeps its own business choice; other services follow the
                        // account type.
                        if (!m_bEvernote) {
                            m_bSelectBussness = m_bBusinessAccount;
                        }
                        m_bGetAuthorizedFlag = true;
                        m_bAllowOnlyBrowser = info.get(i).isAllowOnlyBrowsers();
                        m_strDisplayServiceName = info.get(i).getDisplayServiceName();
                        break;
                    }
                }
                processingProgress(false);

                // Activity破棄時にはダイアログを表示しない
                if (isFinishing()) {
                    return;
                }

                // m_selectName is set before either branch, so both step 3 and clickSelect2 find
                // the service through it.
                m_selectName = m_currentName;// サービス名称
                if (m_bAuthorized) {
                    m_bOAuthSetting = false;
                    m_nCurrentPos = 3;
                    initActivity();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(m_curContext);
                    builder.setTitle(getResources().getString(R.string.txt_cloud_setting_save_service_step2_noAuthorize_title));
                    final CharSequence[] items = {
                            getResources().getString(R.string.txt_cloud_setting_save_service_step2_noAuthorize_item1),
                            getResources().getString(R.string.txt_cloud_setting_save_service_step2_noAuthorize_item2),
                            getResources().getString(R.string.button_cancel)
                    };
                    final CharSequence[] items_2 = {
                            getResources().getString(R.string.txt_cloud_setting_save_service_step2_noAuthorize_item2),
                    };
                    // The index meaning depends on the list used: with the service found, 0
                    // authorizes, 1 clears and 2 cancels; with the service missing, the only item
                    // 0 clears.
                    builder.setItems(m_bGetAuthorizedFlag == true ? items : items_2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            if (m_bGetAuthorizedFlag) {
                                if (0 == i) {
                                    // Browser-only services first confirm, then fetch a nonce and
                                    // open the authorization URI outside the app; m_bOAuthSetting
                                    // makes onResume run clickSelect2 when the user comes back.
                                    if (m_bAllowOnlyBrowser) {
                                        AlertDialog.Builder builder_2 = new AlertDialog.Builder(m_curContext);
                                        builder_2.setTitle(getResources().getString(R.string.btn_switch_authenticate));
                                        builder_2.setMessage(getResources().getString(R.string.txt_google_auth_confirm));
                                        builder_2.setPositiveButton(getResources().getString(R.string.btn_okey), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                processingProgress(true);
                                                SCloudSdkManager.getNonce(new SCloudSdkManager.GetNonceCallbacks() {
                                                    @Override
                                                    protected void onFailure(final SCloudError err, final ArrayList<String> errMsg) {
                                                        MyLog.addLog(Tag, "getNonce Failure. ErrorCode: " + err.getErrCode(), true);
                                                        processingProgress(false);
                                                        m_nCurrentPos = 1;
                                                        AlertDialogFragment alertDialog = AlertDialogFragment.getInstance(err, errMsg);
                                                        alertDialog.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
                                                            @Override
                                                            public void onClick() {
                                                                initActivity();
                                                            }
                                                        });
                                                        alertDialog.show(getFragmentManager(), Tag);
                                                    }

                                                    @Override
                                                    protected void onSuccess(final String nonce) {
                                                        processingProgress(false);
                                                        // The nonce is appended with '&', so it joins the
                                                        // query of the authorization URI; e.g. '…?client=a'
                                                        // with nonce 'n1' gives '…?client=a&nonce=n1'.
                                                        String url = m_authorizedUri + "&nonce=" + nonce;
                                                        Intent viewIntent;
                                                        viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                                        int flag = viewIntent.getFlags();
                                                        // The browser starts only when the intent carries
                                                        // neither URI grant flag; the flag is raised just
                                                        // before, so the return is noticed in onResume.
                                                        if ((flag & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0 && (flag & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == 0) {
                                                            m_bOAuthSetting = true;
                                                            startActivity(viewIntent);
                                                        }
                                                    }
                                                });
                                            }
                                        });

                                        builder_2.setCancelable(false);
                                        builder_2.create().show();
                                    } else {
                                        // Other services authorize in WebViewActivity, whose
                                        // result comes back under request code 1010 in
                                        // onActivityResult.
                                        Intent intent = new Intent(m_curContext, WebViewActivity.class);
                                        intent.putExtra("web_authorize", true);
                                        intent.putExtra("web_view_title", m_strDisplayServiceName);
                                        intent.putExtra("web_url", m_authorizedUri);
                                        intent.putExtra("web_redirect_url", m_authorizedRedirectUri);
                                        startActivityForResult(intent, 1010);
                                    }
                                } else {
                                    // Index 1 clears the service; m_nCurrentPos is set to 3 first
                                    // because settingProcess only rewrites the selected type's
                                    // entry when in step 3.
                                    if (1 == i) {
                                        m_selectName = NONE_SERVICE;// none
                                        m_selectPPType = 0;
                                        m_selectFolderID = "";
                                        m_selectFolder = "";
                                        m_nCurrentPos = 3;
                                        settingProcess(SETTING_MODE_DEL_SERVICE);
                                    }
                                }
                            } else {
                                // With the service missing from the list, the only item clears it
                                // the same way, again setting step 3 first for settingProcess.
                                if (0 == i) {
                                    m_selectName = NONE_SERVICE;// none
                                    m_selectPPType = 0;
                                    m_selectFolderID = "";
                                    m_selectFolder = "";
                                    m_nCurrentPos = 3;
                                    settingProcess(SETTING_MODE_DEL_SERVICE);
                                }
                            }
                        }
                    });
                    builder.setCancelable(false);
                    builder.create().show();
                }
            }
        }, 0);

    }

    private void showFolderTitleNew() {
        // Puts the service default into the selection: Shoeboxed and Xero take the first folder of
        // their hierarchy, freee gets no folder and a disabled start button, and every other
        // service uses DEFAULT_KEYWORD with a title from the type's default name.
        if (m_bShoeboxed || m_bXero) {
            // 紐づけられているフォルダ情報を取得
            SCloudSdkManager.getHierarchyInfo(new SCloudSdkManager.GetHierarchyInfoCallbacks() {
                @Override
                protected void onSuccess(final HierarchyInfo info) {
                    // The first child is taken without a size check, so the hierarchy must hold at
                    // least one child here.
                    m_selectFolderID = ((ChildInfo) info.getChildArray().get(0)).getChildID();
                    m_selectFolder = ((ChildInfo) info.getChildArray().get(0)).getChildPath();
                    m_selectTitle = ((ChildInfo) info.getChildArray().get(0)).getChildTitle();
                    showFolderTitle(m_selectTitle, ((ChildInfo) info.getChildArray().get(0)).getChildPath(), false);
                }

                @Override
                protected void onFailure(final SCloudError err, final ArrayList<String> errMsg) {
                    processingProgress(false);
                    MyLog.addLog(Tag, "getHierarchyInfo Failure. ErrorCode: " + err.getErrCode(), true);
                    AlertDialogFragment alertDialog = AlertDialogFragment.getInstance(err, errMsg);
                    alertDialog.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
                        @Override
                        public void onClick() {
                            onBackPressed();
                        }
                    });
                    alertDialog.show(getFragmentManager(), Tag);
                }
            }, "", "", m_selectName, false);
        } else if (m_bFreee) {
            // freee starts without a folder, and saving stays disabled until one is chosen from
            // the list.
            m_selectFolderID = "";
            m_selectFolder = "";
            m_selectTitle = "";
            m_btnServiceStart.setEnabled(false);
            m_btnServiceStart.setBackgroundResource(R.drawable.btn_disabled_selector);
            m_txt_warning_msg_step4.setVisibility(View.VISIBLE);
            showFolderTitle(m_selectTitle, m_selectFolder, m_bSelectBussness);
        } else {
            if (m_bEvernote) {
                m_bSelectBussness = false;
            }
            String strDefault = null;

            // Picks the default by type; unclassified falls into the last branch and gets the
            // document default.
            if (getSelectType().equals("card")) {
                if (m_bEvernote) {
                    strDefault = DEFAULT_TITLE_EV_CARD;
                } else {
                    strDefault = DEFAULT_TITLE_CARD;
                }
            } else if (getSelectType().equals("receipt")) {
                if (m_bEvernote) {
                    strDefault = DEFAULT_TITLE_EV_RECEIPT;
                } else {
                    strDefault = DEFAULT_TITLE_RECEIPT;
                }
            } else if (getSelectType().equals("photo")) {
                if (m_bEvernote) {
                    strDefault = DEFAULT_TITLE_EV_PHOTO;
                } else {
                    strDefault = DEFAULT_TITLE_PHOTO;
                }
            } else {
                if (m_bEvernote) {
                    strDefault = DEFAULT_TITLE_EV_DOCUMENT;
                } else {
                    strDefault = DEFAULT_TITLE_DOCUMENT;
                }
            }
            m_selectFolderID = DEFAULT_KEYWORD;// 規定フォルダ
            m_selectFolder = DEFAULT_KEYWORD;// 規定フォルダ
            if (m_bEvernote) {
                m_selectTitle = strDefault;
            } else {
                // Non-Evernote defaults are paths, so the title is the last segment:
                // DEFAULT_TITLE_CARD yields 'Cards'; Evernote names are used as they are.
                m_selectTitle = strDefault.substring(strDefault.lastIndexOf("/") + 1);
            }
            // The full default path or name is displayed while ID and path stay DEFAULT_KEYWORD
            // for the write.
            showFolderTitle(m_selectTitle, strDefault, m_bSelectBussness);
        }
    }

    /**
     * Builds step 2: every service except one excluded by name goes into each type group
     * ExternalServicetype2 allows, and the groups are placed with the selected type's group first,
     * the caption slot second and the other three after.
     */
    public void initList_Step3(ArrayList<ExternalServicesInfo> iconList_step3) {
        // 種別ごとのサービスリスト
        List<CustomData_Step3> documentList = new ArrayList<CustomData_Step3>();
        List<CustomData_Step3> cardList = new ArrayList<CustomData_Step3>();
        List<CustomData_Step3> receiptList = new ArrayList<CustomData_Step3>();
        List<CustomData_Step3> photoList = new ArrayList<CustomData_Step3>();
        ArrayList<CustomData_Step3> nothingList = new ArrayList<CustomData_Step3>();

        for (int index = 0; index < iconList_step3.size(); index++) {
            // The name match ignores case; that service never appears in any group.
            if (!iconList_step3.get(index).getExternalServiceName()
                    .equalsIgnoreCase("ScanSnap Mail")) {
                CustomData_Step3 item = new CustomData_Step3();
                item.setIconImage(iconList_step3.get(index).getServiceIconID());
                item.setExternalName(iconList_step3.get(index).getExternalServiceName());
                item.setDisplayServiceName(iconList_step3.get(index).getDisplayServiceName());
                item.setAuthorized(iconList_step3.get(index).isAuthorized());
                item.setAuthorizedUri(iconList_step3.get(index).getAuthorizedUri());
                item.setServiceUri(iconList_step3.get(index).getServiceUri());
                item.setAuthorizedRedirectUri(iconList_step3.get(index).getAuthorizedRedirectUri());
                item.setExtServiceType(iconList_step3.get(index).getExternalServiceType());
                item.setAllowOnlyBrowsers(iconList_step3.get(index).isAllowOnlyBrowsers());

                // A service can land in several groups; e.g. type bits 0b0011 with the selected
                // type allowed list it under both document and card.
                MultiServiceSelect multiServiceSelect = ExternalServicetype2(iconList_step3.get(index).getType(), iconList_step3.get(index).getConfigurableDoctype());
                if (multiServiceSelect.isCard()) {
                    cardList.add(item);
                }
                if (multiServiceSelect.isReceipt()) {
                    receiptList.add(item);
                }
                if (multiServiceSelect.isPhoto()) {
                    photoList.add(item);
                }
                if (multiServiceSelect.isDocument()) {
                    documentList.add(item);
                }
            }
        }
        // Slot 0 always holds the selected type's group; unclassified uses the document ordering.
        if (getSelectType().equals("card")) {
            setAdapt(0, cardList, R.string.txt_cloud_setting_save_service_step3_CardService);
            setAdapt(1, nothingList, R.string.txt_cloud_setting_save_service_step3_DummyService);
            setAdapt(2, documentList, R.string.txt_cloud_setting_save_service_step3_DocumentService);
            setAdapt(3, receiptList, R.string.txt_cloud_setting_save_service_step3_ReceiptService);
            setAdapt(4, photoList, R.string.txt_cloud_setting_save_service_step3_PhotoService);
        } else if (getSelectType().equals("receipt")) {
            setAdapt(0, receiptList, R.string.txt_cloud_setting_save_service_step3_ReceiptService);
            setAdapt(1, nothingList, R.string.txt_cloud_setting_save_service_step3_DummyService);
            setAdapt(2, documentList, R.string.txt_cloud_setting_save_service_step3_DocumentService);
            setAdapt(3, cardList, R.string.txt_cloud_setting_save_service_step3_CardService);
            setAdapt(4, photoList, R.string.txt_cloud_setting_save_service_step3_PhotoService);
        } else if (getSelectType().equals("photo")) {
            setAdapt(0, photoList, R.string.txt_cloud_setting_save_service_step3_PhotoService);
            setAdapt(1, nothingList, R.string.txt_cloud_setting_save_service_step3_DummyService);
            setAdapt(2, documentList, R.string.txt_cloud_setting_save_service_step3_DocumentService);
            setAdapt(3, cardList, R.string.txt_cloud_setting_save_service_step3_CardService);
            setAdapt(4, receiptList, R.string.txt_cloud_setting_save_service_step3_ReceiptService);
        } else {
            setAdapt(0, documentList, R.string.txt_cloud_setting_save_service_step3_DocumentService);
            setAdapt(1, nothingList, R.string.txt_cloud_setting_save_service_step3_DummyService);
            setAdapt(2, cardList, R.string.txt_cloud_setting_save_service_step3_CardService);
            setAdapt(3, receiptList, R.string.txt_cloud_setting_save_service_step3_ReceiptService);
            setAdapt(4, photoList, R.string.txt_cloud_setting_save_service_step3_PhotoService);
        }

    }

    /**
     * Fills one slot. Empty groups stay hidden, except the dummy caption slot, which is shown with
     * its always-empty list and gets the plain background colour.
     */
    private void setAdapt(final int position, final List<CustomData_Step3> list, final int strId) {

        // Dummyは常に表示、そのほかは空なら表示しない
        if (list.size() != 0 || strId == R.string.txt_cloud_setting_save_service_step3_DummyService) {
            CustomAdapter_Step3 adapter = new CustomAdapter_Step3(this, 0, list);
            m_listService[position].setAdapter(adapter);
            setListViewHeight(m_listService[position]);
            m_layoutService[position].setVisibility(View.VISIBLE);
            m_textService[position].setText(this.getString(strId));
            if (strId == R.string.txt_cloud_setting_save_service_step3_DummyService) {
                m_textService[position].setBackgroundColor(getResources().getColor(R.color.white_to_formaldark_daynight_bg));
            }
        }
    }

    /**
     * ListView内のItemの高さを合計しListViewの高さを再設定
     */
    public void setListViewHeight(final ListView listView) {

        // Sums the measured height of every row and adds one divider between each pair; e.g. three
        // rows of 100 px with 2 px dividers give 300 + 2×2 = 304. Each row view is created through
        // the adapter only to be measured.
        ListAdapter adapter = listView.getAdapter();
        int totalHeight = 0;

        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }

        // ListViewのLayoutParams取得
        ViewGroup.LayoutParams parms = listView.getLayoutParams();
        parms.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(parms);
    }

    /**
     * Which step 2 groups a service belongs to; all four flags start false.
     */
    private class MultiServiceSelect {
        public boolean isDocument() {
            return document;
        }

        public void setDocument(boolean document) {
            this.document = document;
        }

        public boolean isCard() {
            return card;
        }

        public void setCard(boolean card) {
            this.card = card;
        }

        public boolean isReceipt() {
            return receipt;
        }

        public void setReceipt(boolean receipt) {
            this.receipt = receipt;
        }

        public boolean isPhoto() {
            return photo;
        }

        public void setPhoto(boolean photo) {
            this.photo = photo;
        }

        private boolean document = false;
        private boolean card = false;
        private boolean receipt = false;
        private boolean photo = false;

    }

    /**
     * Reads the bit masks described below. In unclassified mode a service qualifies only with bit
     * 4 of configurableDoctype and is then listed under every type its type bits name. In
     * classified mode the bit for the selected type must be set in configurableDoctype, and then
     * every type bit is copied. Example: card selected, type 0b0011, configurable 0b0010 gives
     * document and card; configurable 0b0001 gives nothing.
     */
    private MultiServiceSelect ExternalServicetype2(int type, int configurableDoctype) {
        /*
        type
        ビット0:Document、ビット1:Card、ビット2:Receipt、ビット3:Photoに対応
        configurableDoctype
        ビット0:Document、ビット1:Card、ビット2:Receipt、ビット3:Photoの保存先に設定可能、
        ビット4:分類しない場合の保存先に設定可能
        */
        if (m_bDefault == true) {
            // Bit 4 (0x10) clear means the service appears in no group while scans are not
            // classified.
            if ((0x10 & configurableDoctype) == 0) {
                return new MultiServiceSelect();
            } else {
                MultiServiceSelect multiSelect = new MultiServiceSelect();
                if ((1 & type) == 1) {
                    multiSelect.setDocument(true);
                }
                if ((2 & type) == 2) {
                    multiSelect.setCard(true);
                }
                if ((4 & type) == 4) {
                    multiSelect.setReceipt(true);
                }
                if ((8 & type) == 8) {
                    multiSelect.setPhoto(true);
                }
                return multiSelect;
            }
        } else {
            MultiServiceSelect multiSelect = new MultiServiceSelect();

            // A selected type of unclassified in classified mode matches none of these branches,
            // so the result stays empty.
            if (getSelectType().equals("document")) {

                if ((1 & type) == 1 && (1 & configurableDoctype) == 1) {
                    multiSelect.setDocument(true);
                }
                if ((2 & type) == 2 && (1 & configurableDoctype) == 1) {
                    multiSelect.setCard(true);
                }
                if ((4 & type) == 4 && (1 & configurableDoctype) == 1) {
                    multiSelect.setReceipt(true);
                }
                if ((8 & type) == 8 && (1 & configurableDoctype) == 1) {
                    multiSelect.setPhoto(true);
                }

            } else if (getSelectType().equals("card")) {
                if ((1 & type) == 1 && (2 & configurableDoctype) == 2) {
                    multiSelect.setDocument(true);
                }
                if ((2 & type) == 2 && (2 & configurableDoctype) == 2) {
                    multiSelect.setCard(true);
                }
                if ((4 & type) == 4 && (2 & configurableDoctype) == 2) {
                    multiSelect.setReceipt(true);
                }
                if ((8 & type) == 8 && (2 & configurableDoctype) == 2) {
                    multiSelect.setPhoto(true);
                }
            } else if (getSelectType().equals("receipt")) {

                if ((1 & type) == 1 && (4 & configurableDoctype) == 4) {
                    multiSelect.setDocument(true);
                }
                if ((2 & type) == 2 && (4 & configurableDoctype) == 4) {
                    multiSelect.setCard(true);
                }
                if ((4 & type) == 4 && (4 & configurableDoctype) == 4) {
                    multiSelect.setReceipt(true);
                }
                if ((8 & type) == 8 && (4 & configurableDoctype) == 4) {
                    multiSelect.setPhoto(true);
                }
            } else if (getSelectType().equals("photo")) {

                if ((1 & type) == 1 && (8 & configurableDoctype) == 8) {
                    multiSelect.setDocument(true);
                }
                if ((2 & type) == 2 && (8 & configurableDoctype) == 8) {
                    multiSelect.setCard(true);
                }
                if ((4 & type) == 4 && (8 & configurableDoctype) == 8) {
                    multiSelect.setReceipt(true);
                }
                if ((8 & type) == 8 && (8 & configurableDoctype) == 8) {
                    multiSelect.setPhoto(true);
                }
            }
            return multiSelect;
        }
    }

    /**
     * Runs clickSelect for step 2 or clickSelect2 for step 1 after a browser authorization, only
     * while m_bOAuthSetting is set and the service is browser-only; a normal resume does nothing
     * here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // ブラウザでの認証から戻った場合
        if (m_bOAuthSetting && (2 == m_nCurrentPos) && getSelectServiceItem().getAllowOnlyBrowsers()) {
            clickSelect();
        } else if (m_bOAuthSetting && (1 == m_nCurrentPos) && m_bAllowOnlyBrowser) {
            clickSelect2();
        }
    }

    /**
     * Handles the choose button of a step 2 row: copies its name and type, re-reads authorization
     * and goes to step 3 when authorized; otherwise it starts browser or WebView authorization,
     * or, when called back from onResume, reports that browser authorization did not complete.
     */
    private void clickSelect() {
        // 選択された場合の処理
        m_selectName = getSelectServiceItem().getExternalName();
        // The type comes from the row so a later save can write it with the service name.
        m_selectPPType = getSelectServiceItem().getExtServiceType();
        processingProgress(true);
        SCloudSdkManager.getExtServicesList(new SCloudSdkManager.GetExtServicesListCallbacks() {
            @Override
            protected void onFailure(final SCloudError err, final ArrayList<String> errMsg) {
                MyLog.addLog(Tag, "getExtServicesList Failure. ErrorCode: " + err.getErrCode(), true);
                m_bOAuthSetting = false;
                processingProgress(false);
                m_nCurrentPos = 2;
                AlertDialogFragment alertDialog = AlertDialogFragment.getInstance(err, errMsg);
                alertDialog.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
                    @Override
                    public void onClick() {
                        initActivity();
                    }
                });
                alertDialog.show(getFragmentManager(), Tag);
            }

            @Override
            protected void onSuccess(final ArrayList<ExternalServicesInfo> info) {
                // Starts from the authorization known when step 2 was built, replaced by the fresh
                // value when the service is in the new list.
                boolean isAuthorized = getSelectServiceItem().getAuthorized();
                for (int i = 0; i < info.size(); i++) {
                    if (info.get(i).getExternalServiceName().equals(m_selectName)) {
                        isAuthorized = info.get(i).isAuthorized();
                        m_bBusinessAccount = info.get(i).isForBusiness();
                        if (!m_bEvernote) {
                            m_bSelectBussness = m_bBusinessAccount;
                        }
                        break;
                    }
                }
                processingProgress(false);

                if (isAuthorized) {
                    // m_bFromAuth is raised only when this call follows a browser return, so step
                    // 3 saves at once for services without folder selection.
                    if (m_bOAuthSetting) {
                        m_bOAuthSetting = false;
                        m_bFromAuth = true;
                    }
                    m_nCurrentPos = 3;
                    initActivity();
                } else {
                    // ブラウザを使用して認証させるクラウドの場合
                    if (getSelectServiceItem().getAllowOnlyBrowsers()) {
                        // Back from the browser but still unauthorized: the flag is cleared and a
                        // notice shown, which leaves the user on step 2.
                        if (m_bOAuthSetting) {
                            m_bOAuthSetting = false;
                            AlertDialog.Builder builder_3 = new AlertDialog.Builder(m_curContext);
                            builder_3.setTitle(getResources().getString(R.string.btn_switch_authenticate));
                            builder_3.setMessage(getResources().getString(R.string.txt_google_oauth_nosetting));
                            builder_3.setPositiveButton(getResources().getString(R.string.btn_okey), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // NOP
                                }
                            });
                            builder_3.setCancelable(false);
                            builder_3.create().show();
                        } else {
                            // First attempt: confirm, fetch a nonce and open the browser; the flag
                            // set before startActivity makes onResume call back here.
                            AlertDialog.Builder builder_2 = new AlertDialog.Builder(m_curContext);
                            builder_2.setTitle(getResources().getString(R.string.btn_switch_authenticate));
                            builder_2.setMessage(getResources().getString(R.string.txt_google_auth_confirm));
                            builder_2.setPositiveButton(getResources().getString(R.string.btn_okey), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    processingProgress(true);
                                    SCloudSdkManager.getNonce(new SCloudSdkManager.GetNonceCallbacks() {
                                        @Override
                                        protected void onFailure(final SCloudError err, final ArrayList<String> errMsg) {
                                            MyLog.addLog(Tag, "getNonce Failure. ErrorCode: " + err.getErrCode(), true);
                                            processingProgress(false);
                                            m_nCurrentPos = 2;
                                            AlertDialogFragment alertDialog = AlertDialogFragment.getInstance(err, errMsg);
                                            alertDialog.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
                                                @Override
                                                public void onClick() {
                                                    initActivity();
                                                }
                                            });
                                            alertDialog.show(getFragmentManager(), Tag);
                                        }

                                        @Override
                                        protected void onSuccess(final String nonce) {
                                            processingProgress(false);
                                            String url = getSelectServiceItem().getAuthorizedUri() + "&nonce=" + nonce;
                                            Intent viewIntent;
                                            viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                            int flag = viewIntent.getFlags();
                                            if ((flag & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0 && (flag & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == 0) {
                                                m_bOAuthSetting = true;
                                                startActivity(viewIntent);
                                            }

                                        }
                                    });
                                }
                            });
                            builder_2.setCancelable(false);
                            builder_2.create().show();
                        }
                    } else {
                        // WebView authorization returns through onActivityResult with request code
                        // 1010.
                        Intent intent = new Intent(m_curContext, WebViewActivity.class);
                        intent.putExtra("web_authorize", true);
                        intent.putExtra("web_view_title", getSelectServiceItem().getDisplayServiceName());
                        intent.putExtra("web_url", getSelectServiceItem().getAuthorizedUri());
                        intent.putExtra("web_redirect_url", getSelectServiceItem().getAuthorizedRedirectUri());
                        startActivityForResult(intent, 1010);
                    }
                }
            }
        }, 0);
    }

    /**
     * Counterpart of clickSelect for the step 1 path: after a browser return it rechecks
     * m_selectName and goes to step 3 when authorized, reports the failure for browser-only
     * services, or opens WebView authorization otherwise.
     */
    private void clickSelect2() {
        processingProgress(true);
        SCloudSdkManager.getExtServicesList(new SCloudSdkManager.GetExtServicesListCallbacks() {
            @Override
            protected void onFailure(final SCloudError err, final ArrayList<String> errMsg) {
                MyLog.addLog(Tag, "getExtServicesList Failure. ErrorCode: " + err.getErrCode(), true);
                m_bOAuthSetting = false;
                processingProgress(false);
                m_nCurrentPos = 1;
                AlertDialogFragment alertDialog = AlertDialogFragment.getInstance(err, errMsg);
                alertDialog.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
                    @Override
                    public void onClick() {
                        initActivity();
                    }
                });
                alertDialog.show(getFragmentManager(), Tag);
            }

            @Override
            protected void onSuccess(final ArrayList<ExternalServicesInfo> info) {
                // Falls back to the authorization read in checkAuthorizedService when the service
                // is missing from the new list.
                boolean isAuthorized = m_bAuthorized;
                for (int i = 0; i < info.size(); i++) {
                    if (info.get(i).getExternalServiceName().equals(m_selectName)) {
                        isAuthorized = info.get(i).isAuthorized();
                        m_bBusinessAccount = info.get(i).isForBusiness();
                        if (!m_bEvernote) {
                            m_bSelectBussness = m_bBusinessAccount;
                        }
                        break;
                    }
                }
                processingProgress(false);

                if (isAuthorized) {
                    m_bFromAuth = true;
                    m_bOAuthSetting = false;
                    m_nCurrentPos = 3;
                    initActivity();
                } else {
                    if (m_bAllowOnlyBrowser) {
                        m_bOAuthSetting = false;
                        AlertDialog.Builder builder_2 = new AlertDialog.Builder(m_curContext);
                        builder_2.setTitle(getResources().getString(R.string.btn_switch_authenticate));
                        builder_2.setMessage(getResources().getString(R.string.txt_google_oauth_nosetting));
                        builder_2.setPositiveButton(getResources().getString(R.string.btn_okey), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // NOP
                            }
                        });
                        builder_2.setCancelable(false);
                        builder_2.create().show();
                    } else {
                        Intent intent = new Intent(m_curContext, WebViewActivity.class);
                        intent.putExtra("web_authorize", true);
                        intent.putExtra("web_view_title", m_strDisplayServiceName);
                        intent.putExtra("web_url", m_authorizedUri);
                        intent.putExtra("web_redirect_url", m_authorizedRedirectUri);
                        startActivityForResult(intent, 1010);
                    }
                }

            }
        }, 0);
    }

    /**
     * Builds a full copy of map and sends it with setImageProcSetting; only in step 3 is the
     * selected type's entry changed. On success it returns to step 1 through a reload; on failure
     * it shows the error and rolls back the visible state.
     */
    private void settingProcess(final int settingMode) {
        processingProgress(true);
        // A new map on each call, so a failed write leaves map as it was.
        mapSetImageProcessingSettings = new HashMap<String, ProcessingSettingInfo>();
        for (Map.Entry<String, ProcessingSettingInfo> entry : map.entrySet()) {
            initImageProcSettings();
            img_setting_fileFormat = entry.getValue().getFileFormat();
            img_setting_pdfFileSplit = entry.getValue().getPdfFileSplit();
            img_setting_autoRotation = entry.getValue().isAutoRotation();
            img_setting_externalService = entry.getValue().getExternalService();
            img_setting_displayServiceName = entry.getValue().getDisplayServiceName();
            img_setting_syncExternalService = entry.getValue().getSyncExternalService();
            img_setting_resolution = entry.getValue().getResolution();
            img_setting_colorMode = entry.getValue().getColorMode();
            img_setting_scanningSide = entry.getValue().getScanningSide();
            img_setting_compression = entry.getValue().getCompression();
            img_setting_blankPage = entry.getValue().isBlankPage();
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
            img_setting_filename_rules = entry.getValue().getFileNameRules();
            img_setting_filename_date_formate = entry.getValue().getFileNameDateFormat();
            img_setting_filename_option = entry.getValue().isFileNameOption();
            img_setting_filename_fixed = entry.getValue().getFileNameFixed();
            img_setting_filename_date_type = entry.getValue().getFileNameDateType();
            img_setting_filename_extract_rule = entry.getValue().getFileNameExtractRule();
            img_setting_transfer_file_type = entry.getValue().getTransferFileType();
            img_setting_ocr_country = entry.getValue().getOcrCountry();
            img_setting_redeye_correction = entry.getValue().isRedeyeCorrection();
            img_setting_fading_correction = entry.getValue().isFadingCorrection();
            img_setting_automation_correction = entry.getValue().isAutomationCorrection();

            // 該当する種別の設定値をユーザー入力の値に変更
            if (3 == m_nCurrentPos && entry.getKey().toString().equals(getSelectType())) {
                // None時だけ更新
                if (m_currentName.equals(NONE_SERVICE) || m_selectName.equals(NONE_SERVICE)) {
                    // The service name and type are replaced only when adding to a type that had
                    // none or when clearing; otherwise only the folder and business mode change.
                    img_setting_externalService = m_selectName;
                    img_setting_external_service_type = m_selectPPType;
                    // サービス種別が1の場合は認証済みとする
                    if (1 == img_setting_external_service_type) {
                        // Type 1 is stored as authenticated, e.g. m_selectPPType 1 writes
                        // authenticated 1, while other types keep the entry's value.
                        img_setting_external_service_authenticated = 1;
                    }
                }
                // Folder values always come from the selection in step 3, including the empty
                // strings set when clearing.
                img_setting_folderID = m_selectFolderID;
                img_setting_folderPath = m_selectFolder;
                img_setting_folderTitle = m_selectTitle;

                img_setting_for_business_mode = m_bSelectBussness;
            }

            ProcessingSettingInfo item = new ProcessingSettingInfo(img_setting_fileFormat,
                    img_setting_pdfFileSplit,
                    img_setting_autoRotation,
                    img_setting_externalService,
                    img_setting_displayServiceName,
                    img_setting_syncExternalService,
                    img_setting_resolution,
                    img_setting_colorMode,
                    img_setting_scanningSide,
                    img_setting_compression,
                    img_setting_blankPage,
                    img_setting_ocrLang,
                    img_setting_folderID,
                    img_setting_folderPath,
                    img_setting_folderTitle,
                    img_setting_external_service_type,
                    img_setting_external_service_authenticated,
                    img_setting_e_document_mode,
                    img_setting_for_business_mode,
                    img_setting_searchable,
                    img_setting_SearchMode,
                    img_setting_SearchLang,
                    img_setting_filename_rules,
                    img_setting_filename_date_formate,
                    img_setting_filename_option,
                    img_setting_filename_fixed,
                    img_setting_filename_date_type,
                    img_setting_filename_extract_rule,
                    img_setting_transfer_file_type,
                    img_setting_ocr_country,
                    img_setting_redeye_correction,
                    img_setting_fading_correction,
                    img_setting_automation_correction
            );

            mapSetImageProcessingSettings.put(entry.getKey(), item);
        }

        // The whole map is sent together with the global options loaded at start, so only the
        // entries changed above differ from the stored settings.
        SCloudSdkManager.setImageProcSetting(new SCloudSdkManager.SetImageProcSettingCallbacks() {
            @Override
            protected void onSuccess() {
                processingProgress(false);
                m_bWorking = false;
                if (isFinishing()) {
                    return;
                }
                // A write from step 2 or 3 returns to step 1 through a full reload; a write from
                // step 1 keeps the current screen.
                if (1 != m_nCurrentPos) {
                    m_nCurrentPos = 1;
                    getSCloudInfo();
                }
                // 分類ありでDocumentのサービスを登録した場合、他の種別も同じ設定にするか問い合わせる
                if (!m_bDefault&& (SETTING_MODE_ADD_SERVICE == settingMode)
                        && (getSelectType() != null) && (getSelectType().equalsIgnoreCase("document"))) {
                    // Read and cleared by the next step 1 draw to decide whether to offer the copy
                    // prompt.
                    m_bDocumentSetOK = true;
                } else {
                    m_bDocumentSetOK = false;
                }
            }

            @Override
            protected void onFailure(final SCloudError err, final ArrayList<String> errMsg) {
                MyLog.addLog(Tag, "setImageProcSetting Failure. ErrorCode: " + err.getErrCode(), true);
                processingProgress(false);
                m_bWorking = false;
                if (isFinishing()) {
                    return;
                }

                // freeeの場合、専用の文言に変更
                if ((66560 == err.getErrCode()) && ( m_bFreee)) {
                    // For freee this error code replaces the second message line with a
                    // freee-specific text formatted with the method id and the error code; errMsg
                    // must hold at least two lines.
                    errMsg.set(1, String.format(getResources().getString(R.string.scloud_err_bad_request_message_6_freee)
                            , String.valueOf(SCloudSdkManager.MethodEnum.setImageProcSetting.id)
                            , String.valueOf(err.getErrCode())));
                }

                // The error is shown in every case; the steps below only roll back local state.
                AlertDialogFragment.getInstance(err, errMsg).show(getFragmentManager(), Tag);
                // 登録サービスを解除
                if (SETTING_MODE_DEL_SERVICE == settingMode) {
                    // A failed clear puts the stored service name back into m_selectName.
                    if (m_selectName.equals(NONE_SERVICE)) {
                        m_selectName = m_currentName;// サービス名称
                    }
                }
                if (SETTING_MODE_CHG_DIVIDE == settingMode) {
                    // 分類設定のラジオボタンを元に戻す
                    if (m_bDefault) {
                        // Flips the radio back to the mode saved before, recomputes m_bDefault
                        // from it and redraws step 1, which also resets m_selectBeforeID.
                        m_rdoDocumentSelect.setChecked(true);
                    } else {
                        m_rdoDefault.setChecked(true);
                    }
                    m_bDefault = m_rdoDefault.isChecked();
                    initActivity();
                }
            }
        }, mapSetImageProcessingSettings, m_bDefault, m_nFileNameRules, m_nFileNameDateFormat, m_bFileNameOption, m_strFilenameFixed, m_nFileNameDateType, m_nFeed, m_bIsReleaseHold, m_bRemoveStreak);
    }

    /**
     * Copies the document type's service to every classified type that has none: those entries get
     * its service, type and authentication, and a folder that is the document's folder for freee
     * or DEFAULT_KEYWORD otherwise. Unclassified, document and already set types keep their
     * destination. On success the settings are reloaded.
     */
    private void settingProcessSameAsDocument() {
        processingProgress(true);
        // Document values are read once before the loop; map must contain the document key.
        String documentMainServie =  map.get("document").getExternalService();
        int documentMainSerivceType = map.get("document").getExternalServiceType();
        int documentMainSerivceAuth =  map.get("document").getExternalServiceAuthenticated();
        boolean documentForBusinessMode = map.get("document").isForBusinessMode();
        mapSetImageProcessingSettings = new HashMap<String, ProcessingSettingInfo>();

        for (Map.Entry<String, ProcessingSettingInfo> entry : map.entrySet()) {
            initImageProcSettings();

            img_setting_fileFormat = entry.getValue().getFileFormat();
            img_setting_pdfFileSplit = entry.getValue().getPdfFileSplit();
            img_setting_autoRotation = entry.getValue().isAutoRotation();

            // 分類なし・Document以外で未設定の種別をDocumentと同じ設定にする
            if (!entry.getKey().toString().equalsIgnoreCase("unclassified")
                    && !entry.getKey().toString().equalsIgnoreCase("document")) {

                if(entry.getValue().getExternalService().equalsIgnoreCase("none")){
                    img_setting_externalService = documentMainServie;
                    // The service flags still describe the service step 3 last showed, which on
                    // this path is the document service just saved.
                    if (m_bFreee) {
                        img_setting_folderID = map.get("document").getFolderID();
                        img_setting_folderPath = map.get("document").getFolderPath();
                        img_setting_folderTitle = map.get("document").getFolderTitle();
                    }else {
                        img_setting_folderID = DEFAULT_KEYWORD;
                        img_setting_folderPath = DEFAULT_KEYWORD;
                        // Each branch gives the title DEFAULT_KEYWORD: the path already holds it,
                        // and DEFAULT_KEYWORD has no slash, so lastIndexOf returns -1 and
                        // substring(0) keeps it whole.
                        if (m_bEvernote) {
                            img_setting_folderTitle = img_setting_folderPath;
                        } else if (m_bShoeboxed) {
                            img_setting_folderTitle = img_setting_folderPath;
                        } else if (m_bXero) {
                            img_setting_folderTitle = img_setting_folderPath;
                        } else {
                            img_setting_folderTitle = DEFAULT_KEYWORD.substring(DEFAULT_KEYWORD.lastIndexOf("/") + 1);
                        }
                    }

                    img_setting_external_service_type = documentMainSerivceType;
                    img_setting_external_service_authenticated = documentMainSerivceAuth;
                }else {
                    img_setting_externalService = entry.getValue().getExternalService();
                    img_setting_folderID = entry.getValue().getFolderID();
                    img_setting_folderPath = entry.getValue().getFolderPath();
                    img_setting_folderTitle = entry.getValue().getFolderTitle();
                    img_setting_external_service_type = entry.getValue().getExternalServiceType();
                    img_setting_external_service_authenticated = entry.getValue().getExternalServiceAuthenticated();

                }
            }else{
                img_setting_externalService = entry.getValue().getExternalService();
                img_setting_folderID = entry.getValue().getFolderID();
                img_setting_folderPath = entry.getValue().getFolderPath();
                img_setting_folderTitle = entry.getValue().getFolderTitle();
                img_setting_external_service_type = entry.getValue().getExternalServiceType();
                img_setting_external_service_authenticated = entry.getValue().getExternalServiceAuthenticated();
            }

            img_setting_displayServiceName = entry.getValue().getDisplayServiceName();
            img_setting_syncExternalService = entry.getValue().getSyncExternalService();
            img_setting_resolution = entry.getValue().getResolution();
            img_setting_colorMode = entry.getValue().getColorMode();
            img_setting_scanningSide = entry.getValue().getScanningSide();
            img_setting_compression = entry.getValue().getCompression();
            img_setting_blankPage = entry.getValue().isBlankPage();
            img_setting_ocrLang = entry.getValue().getOcrLang();

            img_setting_e_document_mode = entry.getValue().isEDocumentMode();
            // Every entry, unclassified included, takes the document entry's business mode.
            img_setting_for_business_mode = documentForBusinessMode ;
            img_setting_searchable = entry.getValue().getSearchable();
            img_setting_SearchMode = entry.getValue().getSearchMode();
            img_setting_SearchLang = entry.getValue().getSearchLang();
            img_setting_filename_rules = entry.getValue().getFileNameRules();
            img_setting_filename_date_formate = entry.getValue().getFileNameDateFormat();
            img_setting_filename_option = entry.getValue().isFileNameOption();
            img_setting_filename_fixed = entry.getValue().getFileNameFixed();
            img_setting_filename_date_type =  entry.getValue().getFileNameDateType();
            img_setting_filename_extract_rule = entry.getValue().getFileNameExtractRule();
            img_setting_transfer_file_type = entry.getValue().getTransferFileType();
            img_setting_ocr_country = entry.getValue().getOcrCountry();
            img_setting_redeye_correction = entry.getValue().isRedeyeCorrection();
            img_setting_fading_correction = entry.getValue().isFadingCorrection();
            img_setting_automation_correction = entry.getValue().isAutomationCorrection();

            ProcessingSettingInfo item = new ProcessingSettingInfo(img_setting_fileFormat,
                    img_setting_pdfFileSplit,
                    img_setting_autoRotation,
                    img_setting_externalService,
                    img_setting_displayServiceName,
                    img_setting_syncExternalService,
                    img_setting_resolution,
                    img_setting_colorMode,
                    img_setting_scanningSide,
                    img_setting_compression,
                    img_setting_blankPage,
                    img_setting_ocrLang,

                    img_setting_folderID,
                    img_setting_folderPath,
                    img_setting_folderTitle,
                    img_setting_external_service_type,
                    img_setting_external_service_authenticated,

                    img_setting_e_document_mode,
                    img_setting_for_business_mode,
                    img_setting_searchable,
                    img_setting_SearchMode,
                    img_setting_SearchLang,

                    img_setting_filename_rules,
                    img_setting_filename_date_formate,
                    img_setting_filename_option,
                    img_setting_filename_fixed,
                    img_setting_filename_date_type,

                    img_setting_filename_extract_rule,
                    img_setting_transfer_file_type,
                    img_setting_ocr_country,
                    img_setting_redeye_correction,
                    img_setting_fading_correction,
                    img_setting_automation_correction
            );

            mapSetImageProcessingSettings.put(entry.getKey(), item);
        }
        SCloudSdkManager.setImageProcSetting(new SCloudSdkManager.SetImageProcSettingCallbacks() {
            @Override
            protected void onSuccess() {
                processingProgress(false);
                m_bWorking = false;
                if (isFinishing()) {
                    return;
                }
                // The reload redraws the current step with the new map; m_nCurrentPos is not
                // changed here.
                getSCloudInfo();
            }

            @Override
            protected void onFailure(final SCloudError err, final ArrayList<String> errMsg) {
                MyLog.addLog(Tag, "setImageProcSetting Failure. ErrorCode: " + err.getErrCode(), true);
                processingProgress(false);
                m_bWorking = false;
                if (isFinishing()) {
                    return;
                }
                AlertDialogFragment.getInstance(err, errMsg).show(getFragmentManager(), Tag);
            }
        }, mapSetImageProcessingSettings, m_bDefault, m_nFileNameRules, m_nFileNameDateFormat, m_bFileNameOption, m_strFilenameFixed, m_nFileNameDateType, m_nFeed, m_bIsReleaseHold, m_bRemoveStreak);
    }

    /**
     * 選択したサービスの名称とアイコンを設定し、フォルダ選択可能かを返す
     */
    private boolean setServiceNameAndIcon(final String selectName, final ArrayList<ExternalServicesInfo> iconList) {
        // Loads the icon of the named service into m_imgService, puts its display name in the
        // toolbar and returns whether folder selection is enabled; a null or unknown name returns
        // false and changes neither.
        if (selectName == null) {
            return false;
        }

        boolean ministration = false;
        for (int i = 0; i < iconList.size(); i++) {

            if (iconList.get(i).getExternalServiceName().equals(selectName)) {

                IconDownloadTask iconDownloadTask = new IconDownloadTask(m_imgService);
                iconDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, iconList.get(i).getServiceIconID());
                ministration = iconList.get(i).isEnableFolderSelect();
                toolbar.setTitle(iconList.get(i).getDisplayServiceName());
                break;
            }
        }

        return ministration;
    }

    /**
     * フォルダリストを作成
     */
    public void initList_Step4(final boolean bGetParent, final boolean bShowWarnning, final int action) {
        // Loads one level of the folder hierarchy into the list. With bGetParent it opens the
        // parent of the selection; while searching it climbs upward until the target is found or
        // no parent remains. For Evernote business accounts a second request appends business
        // folders. bShowWarnning decides whether an empty hierarchy warns, and action picks the
        // recovery on failure.
        processingProgress(true);

        // 現在選択しているフォルダ情報を保持
        m_currentFolderID = m_selectFolderID;
        // The listed folder is remembered so the parent row and an upward search can come back to
        // it.
        m_currentFolder = m_selectFolder;
        // Cleared on each load and set when the search target is found in the first list, so the
        // business pass does not preselect another row.
        m_bNoBusinessFound = false;

        final List<CustomData_Menu4> mItems = new ArrayList<CustomData_Menu4>();
        // For Evernote with a business selection the first request starts from empty values; the
        // business argument is true only for non-Evernote business accounts, since Evernote
        // business folders come from the second request.
        SCloudSdkManager.getHierarchyInfo(new SCloudSdkManager.GetHierarchyInfoCallbacks() {
            @Override
            protected void onSuccess(final HierarchyInfo file) {

                if (file != null) {
                    int nStart = 0;
                    // 親フォルダを取得して開き直す
                    if ((bGetParent && !m_bEvernote) && (bGetParent && !m_bShoeboxed) && (bGetParent && !m_bXero)) {
                        // The condition reduces to bGetParent with none of Evernote, Shoeboxed or
                        // Xero. The current folder becomes the search target, its parent is
                        // opened, and the recursion passes false so this happens once.
                        m_searchFolderID = m_selectFolderID;
                        m_searchFolder = m_selectFolder;
                        m_bSearchFolder = true;
                        m_selectFolderID = (String) file.getParentID();// フォルダID
                        m_selectFolder = (String) file.getParentPath();// フォルダPATH
                        processingProgress(false);
                        initList_Step4(false, true, FROM_OTHER);
                        return;
                    } else {
                        m_parentID = (String) file.getParentID();// フォルダID
                        m_parentFolder = (String) file.getParentPath();// フォルダPATH
                        // A parent row is added only when a parent ID or path exists and the
                        // service is none of Evernote, Shoeboxed or Xero; nStart then shifts every
                        // child position by one.
                        if ((m_parentID.isEmpty() && m_parentFolder.isEmpty()) || m_bEvernote || m_bShoeboxed || m_bXero) {
                            m_bParentExist = false;
                        } else {
                            // ...選択肢
                            CustomData_Menu4 menuItem = new CustomData_Menu4();
                            menuItem.setMenuItem(PARENT_FOLDER, nStart);
                            mItems.add(menuItem);
                            m_bParentExist = true;
                            nStart++;
                        }
                    }

                    // フォルダが存在する場合
                    if (file.getChildArray().size() > 0) {
                        // 子フォルダを設定
                        boolean isEqual = false;

                        for (int nStartCnt = 0; nStartCnt < file.getChildArray().size(); nStartCnt++) {
                            // 選択肢
                            CustomData_Menu4 menuItem = new CustomData_Menu4();
                            // Menu ids follow list positions, so with a parent row the first child
                            // has id 1.
                            menuItem.setMenuItem(((ChildInfo) file.getChildArray().get(nStartCnt)).getChildTitle(), nStart + nStartCnt);
                            menuItem.setFolderID(((ChildInfo) file.getChildArray().get(nStartCnt)).getChildID());// フォルダID
                            menuItem.setFolderPath(((ChildInfo) file.getChildArray().get(nStartCnt)).getChildPath());// フォルダPATH
                            menuItem.setFolderTitle(((ChildInfo) file.getChildArray().get(nStartCnt)).getChildTitle());// クラウド側で表示されるフォルダタイトル
                            // ビジネスかどうかをセット
                            if (m_bEvernote) {
                                // Evernote folders in this list are never business; for other
                                // services every folder follows the account type.
                                menuItem.setBusiness(false);
                            } else if (m_bBusinessAccount) {
                                menuItem.setBusiness(true);
                            } else {
                                menuItem.setBusiness(false);
                            }
                            // フォルダ検索中なら、検索対象のフォルダを選択済みにする
                            if (m_bSearchFolder) {
                                // A match needs an equal ID and a path equal ignoring case; the
                                // match becomes the selection.
                                if (m_searchFolderID.equals(menuItem.getFolderID())
                                        && m_searchFolder.equalsIgnoreCase(menuItem.getFolderPath())) {
                                    menuItem.setRadioCheck(true);
                                    // 選択されたフォルダをセット
                                    m_selectFolderID = menuItem.getFolderID();// フォルダID
                                    m_selectFolder = menuItem.getFolderPath();// フォルダPATH
                                    m_selectTitle = menuItem.getFolderTitle();// タイトル
                                    m_bSelectBussness = menuItem.getBusiness();// ビジネス
                                    isEqual = true;
                                    m_bNoBusinessFound = true;
                                } else {
                                    menuItem.setRadioCheck(false);
                                }

                            } else {
                                menuItem.setRadioCheck(false);// ラジオボタン未選択
                            }
                            mItems.add(menuItem);
                        }
                        // 選択済みフォルダがなければ先頭を選択済みに

                        if (!isEqual && (!m_bBusinessAccount || (!m_bEvernote && m_bBusinessAccount))) {
                            // フォルダ検索中で見つからなければ親フォルダを開く
                            if (m_bSearchFolder && m_bParentExist) {
                                // Target not at this level but a parent exists: the listed folder
                                // becomes the new target and its parent is opened, so the climb
                                // ends on the deepest ancestor present; e.g. missing c listed
                                // under /a/b opens /a and selects b.
                                m_searchFolderID = m_currentFolderID;
                                m_searchFolder = m_currentFolder;
                                m_bSearchFolder = true;
                                m_selectFolderID = m_parentID;
                                m_selectFolder = m_parentFolder;
                                processingProgress(false);
                                initList_Step4(false, true, FROM_OTHER);
                                return;
                            } else {
                                CustomData_Menu4 menuItem_0 = new CustomData_Menu4();
                                // Otherwise the first folder, at index nStart after any parent
                                // row, is preselected; Evernote business accounts skip this here
                                // and leave it to the business pass.
                                menuItem_0 = mItems.get(nStart);
                                menuItem_0.setRadioCheck(true);
                                mItems.set(nStart, menuItem_0);
                            }
                        }
                    } else {
                        // 親フォルダもフォルダも存在しないので登録ボタンを無効にする
                        if (!m_bParentExist && m_btnServiceStart != null) {
                            // An empty level with no parent row leaves nothing to pick, so the
                            // start button is disabled.
                            m_btnServiceStart.setEnabled(false);
                            m_btnServiceStart.setBackgroundResource(R.drawable.btn_disabled_selector);
                        }
                    }

                    if (m_bBusinessAccount && m_bEvernote) {
                        // ビジネス側のフォルダも取得
                        SCloudSdkManager.getHierarchyInfo(new SCloudSdkManager.GetHierarchyInfoCallbacks() {
                            @Override
                            protected void onSuccess(final HierarchyInfo file) {

                                // Business folders are appended after the personal ones in the
                                // same list; rows are marked business and the search target can
                                // also be found here.
                                if (file != null) {
                                    int nStart = 0;
                                    // 親フォルダを取得して開き直す
                                    if ((bGetParent && !m_bEvernote) && (bGetParent && !m_bShoeboxed) && (bGetParent && !m_bXero)) {
                                        m_searchFolderID = m_selectFolderID;
                                        m_searchFolder = m_selectFolder;
                                        m_bSearchFolder = true;
                                        m_selectFolderID = (String) file.getParentID();// フォルダID
                                        m_selectFolder = (String) file.getParentPath();// フォルダPATH
                                        processingProgress(false);
                                        initList_Step4(false, true, FROM_OTHER);
                                        return;
                                    } else {
                                        m_parentID = (String) file.getParentID();// フォルダID
                                        m_parentFolder = (String) file.getParentPath();// フォルダPATH
                                        if ((m_parentID.isEmpty() && m_parentFolder.isEmpty()) || m_bEvernote || m_bShoeboxed || m_bXero) {
                                            m_bParentExist = false;
                                        } else {
                                            // ...選択肢
                                            CustomData_Menu4 buff01 = new CustomData_Menu4();
                                            buff01.setMenuItem(PARENT_FOLDER, nStart);
                                            mItems.add(buff01);
                                            m_bParentExist = true;
                                            nStart++;
                                        }
                                    }

                                    // フォルダが存在する場合
                                    if (file.getChildArray().size() > 0) {
                                        // 子フォルダを設定
                                        boolean isEqual = false;

                                        for (int nStartCnt = 0;
                                             nStartCnt < file.getChildArray().size(); nStartCnt++) {
                                            // 選択肢
                                            CustomData_Menu4 buff03 = new CustomData_Menu4();
                                            buff03.setMenuItem(((ChildInfo) file.getChildArray().get(nStartCnt)).getChildTitle(),
                                                    nStart + nStartCnt);
                                            buff03.setFolderID(((ChildInfo) file.getChildArray().get(nStartCnt)).getChildID());// フォルダID
                                            buff03.setFolderPath(((ChildInfo) file.getChildArray().get(nStartCnt)).getChildPath());// フォルダPATH
                                            buff03.setFolderTitle(((ChildInfo) file.getChildArray().get(nStartCnt)).getChildTitle());// クラウド側で表示されるフォルダタイトル
                                            buff03.setBusiness(true);
                                            // 選択済みをセット
                                            if (m_bSearchFolder) {
                                                if (m_searchFolderID.equals(buff03.getFolderID())
                                                        && m_searchFolder.equalsIgnoreCase(buff03.getFolderPath())) {

                                                    buff03.setRadioCheck(true);
                                                    // 選択されたフォルダをセット
                                                    m_selectFolderID = buff03.getFolderID();// フォルダID
                                                    m_selectFolder = buff03.getFolderPath();// フォルダPATH
                                                    m_selectTitle = buff03.getFolderTitle();// タイトル
                                                    m_bSelectBussness = buff03.getBusiness();// ビジネス
                                                    isEqual = true;
                                                } else {
                                                    buff03.setRadioCheck(false);
                                                }
                                            } else {
                                                buff03.setRadioCheck(false);
                                            }
                                            mItems.add(buff03);
                                        }

                                        // 選択済みフォルダがなければ先頭を選択済みに
                                        if (!isEqual && !m_bNoBusinessFound) {
                                            // フォルダ検索中で見つからなければ親フォルダを開く
                                            if (m_bSearchFolder && m_bParentExist) {
                                                m_searchFolderID = m_currentFolderID;
                                                m_searchFolder = m_currentFolder;
                                                m_bSearchFolder = true;
                                                m_selectFolderID = m_parentID;
                                                m_selectFolder = m_parentFolder;
                                                processingProgress(false);
                                                initList_Step4(false, true, FROM_OTHER);
                                                return;
                                            } else {
                                                CustomData_Menu4 menuItem_0 = new CustomData_Menu4();
                                                menuItem_0 = mItems.get(nStart);
                                                menuItem_0.setRadioCheck(true);
                                                mItems.set(nStart, menuItem_0);
                                            }
                                        }
                                    } else {
                                        // 親フォルダもフォルダも存在しないので登録ボタンを無効にする
                                        if (!m_bParentExist && m_btnServiceStart != null) {
                                            m_btnServiceStart.setEnabled(false);
                                            m_btnServiceStart.setBackgroundResource(R.drawable.btn_disabled_selector);
                                        }
                                    }
                                }
                                // The adapter is set only after both requests, so one list shows
                                // personal and business folders together.
                                ListAdapter mAdapter = new CustomAdapter_menu4(m_curContext, 0, mItems);
                                m_listFolder.setAdapter(mAdapter);
                                processingProgress(false);
                                showFolderTitle(m_selectTitle, m_selectFolder, m_bSelectBussness);
                            }

                            @Override
                            protected void onFailure(final SCloudError err, final ArrayList<String> errMsg) {
                                MyLog.addLog(Tag, "getHierarchyInfo Failure. ErrorCode: " + err.getErrCode(), true);
                                processingProgress(false);
                                AlertDialogFragment.getInstance(err, errMsg).show(getFragmentManager(), Tag);
                                if (FROM_SAVE_CHANGE == action) {
                                    m_bReReadHierarchy = false;
                                    initActivity();
                                } else if (FROM_PARENT_FOLDER == action || FROM_CULLET == action) {
                                    showFolderTitle("", m_oldTitle, m_bSelectBussness);
                                } else {
                                    showFolderTitle(m_selectTitle, m_selectFolder, m_bSelectBussness);
                                }
                            }
                        }, m_bSelectBussness ? m_selectFolderID : "", m_bSelectBussness ? m_selectFolder : "", m_selectName, true);
                    } else {
                        // Single-request case: show the list and the current selection.
                        ListAdapter mAdapter = new CustomAdapter_menu4(m_curContext, 0, mItems);
                        m_listFolder.setAdapter(mAdapter);

                        processingProgress(false);
                        showFolderTitle(m_selectTitle, m_selectFolder, m_bSelectBussness);
                    }
                } else {
                    // ルートフォルダのIDとパス
                    m_selectFolderID = "";
                    // A null hierarchy resets the selection to the root, an empty path for freee
                    // and '/' for other services, and the root is loaded without a search.
                    if (m_bFreee) {
                        m_selectFolder = "";
                    } else {
                        m_selectFolder = "/";
                    }

                    m_bSearchFolder = false;
                    processingProgress(false);
                    // The root load is started before the warning is built, so the dialog appears
                    // over the reloading list.
                    initList_Step4(false, true, FROM_OTHER);
                    if (bShowWarnning) {
                        // ダイアログ表示
                        Context mContext = m_curContext;
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        if (m_bFreee){
                            builder.setTitle("");
                            builder.setMessage(getResources().getString(R.string.txt_cloud_setting_save_service_step4_err_message2_freee));
                        }else {
                            builder.setTitle(getResources().getString(R.string.txt_cloud_setting_save_service_step4_err_title));
                            builder.setMessage(getResources().getString(R.string.txt_cloud_setting_save_service_step4_err_message1));
                        }
                        builder.setPositiveButton(getResources().getString(R.string.btn_okey),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        // Shows 'root' as the path; for Shoeboxed and Xero the
                                        // null title is shown instead.
                                        showFolderTitle(null, "root", m_bSelectBussness);
                                    }
                                });
                        builder.setCancelable(true);
                        builder.create().show();
                    }else {
                        showFolderTitle(null, "root", m_bSelectBussness);
                    }
                }
            }

            @Override
            protected void onFailure(final SCloudError err, final ArrayList<String> errMsg) {
                // Recovery depends on action: a load from the link redraws step 3 from stored
                // settings without reading, parent and drill-down taps restore the previous text,
                // other loads show the current selection.
                MyLog.addLog(Tag, "getHierarchyInfo Failure. ErrorCode: " + err.getErrCode(), true);
                processingProgress(false);
                AlertDialogFragment.getInstance(err, errMsg).show(getFragmentManager(), Tag);
                if (FROM_SAVE_CHANGE == action) {
                    m_bReReadHierarchy = false;
                    initActivity();
                } else if (FROM_PARENT_FOLDER == action || FROM_CULLET == action) {
                    showFolderTitle("", m_oldTitle, m_bSelectBussness);
                } else {
                    showFolderTitle(m_selectTitle, m_selectFolder, m_bSelectBussness);
                }
            }
        },
                (m_bEvernote && m_bSelectBussness) ? "" : m_selectFolderID,
                (m_bEvernote && m_bSelectBussness) ? "" : m_selectFolder,
                m_selectName,
                !m_bEvernote && m_bBusinessAccount // 業務（ビジネス）
        );
    }

    /**
     * Shows the destination: the path normally, the title when the path is empty or for Shoeboxed
     * and Xero, plus the business label when bSelectBusiness; the shown text is kept in
     * m_currentTitle for m_oldTitle. strPath must not be null.
     */
    private void showFolderTitle(String strTitle, final String strPath, final boolean bSelectBusiness) {
        // パスが空、またはShoeboxed・Xeroの場合はタイトルを表示する
        if (strPath.isEmpty() || m_bShoeboxed || m_bXero) {
            m_currentTitle = strTitle;
        } else {
            m_currentTitle = strPath;
        }

        m_txtSelFolder.setText(m_currentTitle);
        if (bSelectBusiness == true) {
            m_txtBusinessFolder.setText(R.string.txt_is_business);
        } else {
            m_txtBusinessFolder.setText("");
        }
    }

    /**
     * Draws one step 1 row from a settings entry: with a service, its icon is loaded and the row
     * marked set; with none, the no-setting text is shown and the flag for that mode cleared.
     * Unknown keys are ignored, and only document, card, photo and receipt set the flags used by
     * the copy prompt.
     */
    public void initList_Step2(final String key, final ProcessingSettingInfo info, final ArrayList<ExternalServicesInfo> iconList) {
        if (key == null || info == null) {
            return;
        }
        if (key.equals("unclassified")) {
            if (!info.getExternalService().equals(NONE_SERVICE)) {
                for (int i = 0; i < iconList.size(); i++) {
                    if (iconList.get(i).getExternalServiceName().equals(info.getExternalService())) {
                        IconDownloadTask iconDownloadTask = new IconDownloadTask(imgService_Default);
                        iconDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, iconList.get(i).getServiceIconID());
                        break;
                    }
                }
                m_txtDefaultService.setVisibility(View.GONE);
                imgService_Default.setVisibility(View.VISIBLE);

            } else {
                m_txtDefaultService.setVisibility(View.VISIBLE);
                m_txtDefaultService.setText(getResources().getString(R.string.txt_cloud_setting_save_service_step2_nosetting));
                imgService_Default.setVisibility(View.GONE);
                m_bBtnEnable_off = false;
            }
        } else if (key.equals("document")) {
            if (!info.getExternalService().equals(NONE_SERVICE)) {
                for (int i = 0; i < iconList.size(); i++) {
                    if (iconList.get(i).getExternalServiceName().equals(info.getExternalService())) {
                        IconDownloadTask iconDownloadTask = new IconDownloadTask(imgService_Document);
                        iconDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, iconList.get(i).getServiceIconID());
                        break;
                    }
                }
                m_txtDocumentService.setVisibility(View.GONE);
                imgService_Document.setVisibility(View.VISIBLE);
                m_bDocumentServiceSelected = true;
            } else {
                m_txtDocumentService.setVisibility(View.VISIBLE);
                m_txtDocumentService.setText(getResources().getString(R.string.txt_cloud_setting_save_service_step2_nosetting));
                imgService_Document.setVisibility(View.GONE);
                m_bBtnEnable_on = false;
            }
        } else if (key.equals("card")) {
            if (!info.getExternalService().equals(NONE_SERVICE)) {
                for (int i = 0; i < iconList.size(); i++) {
                    if (iconList.get(i).getExternalServiceName().equals(info.getExternalService())) {
                        IconDownloadTask iconDownloadTask = new IconDownloadTask(imgService_Card);
                        iconDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, iconList.get(i).getServiceIconID());
                        break;
                    }
                }
                m_txtCardService.setVisibility(View.GONE);
                imgService_Card.setVisibility(View.VISIBLE);
                m_bCardServiceSelected = true;
            } else {
                m_txtCardService.setVisibility(View.VISIBLE);
                m_txtCardService.setText(getResources().getString(R.string.txt_cloud_setting_save_service_step2_nosetting));
                imgService_Card.setVisibility(View.GONE);
                m_bBtnEnable_on = false;
            }
        } else if (key.equals("photo")) {
            if (!info.getExternalService().equals(NONE_SERVICE)) {
                for (int i = 0; i < iconList.size(); i++) {
                    if (iconList.get(i).getExternalServiceName().equals(info.getExternalService())) {
                        IconDownloadTask iconDownloadTask = new IconDownloadTask(imgService_Photo);
                        iconDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, iconList.get(i).getServiceIconID());
                        break;
                    }
                }
                m_txtPhotoService.setVisibility(View.GONE);
                imgService_Photo.setVisibility(View.VISIBLE);
                m_bPhotoServiceSelected = true;
            } else {
                m_txtPhotoService.setVisibility(View.VISIBLE);
                m_txtPhotoService.setText(getResources().getString(R.string.txt_cloud_setting_save_service_step2_nosetting));
                imgService_Photo.setVisibility(View.GONE);
                m_bBtnEnable_on = false;
            }
        } else if (key.equals("receipt")) {
            if (!info.getExternalService().equals(NONE_SERVICE)) {
                for (int i = 0; i < iconList.size(); i++) {
                    if (iconList.get(i).getExternalServiceName().equals(info.getExternalService())) {
                        IconDownloadTask iconDownloadTask = new IconDownloadTask(imgService_Receipt);
                        iconDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, iconList.get(i).getServiceIconID());
                        break;
                    }
                }
                m_txtReceiptService.setVisibility(View.GONE);
                imgService_Receipt.setVisibility(View.VISIBLE);
                m_bReceiptServiceSelected = true;
            } else {
                m_txtReceiptService.setVisibility(View.VISIBLE);
                m_txtReceiptService.setText(getResources().getString(R.string.txt_cloud_setting_save_service_step2_nosetting));
                imgService_Receipt.setVisibility(View.GONE);
                m_bBtnEnable_on = false;
            }
        }
    }

    // フォルダリストのアダプター
    private class CustomAdapter_menu4 extends ArrayAdapter<CustomData_Menu4> {
        /**
         * Folder list adapter; each row stores its drawn RadioButton in its item so selectedFolder
         * can uncheck the other rows directly.
         */
        private LayoutInflater layoutInflater;
        List<CustomData_Menu4> m_folderList;
        ImageView m_imgSelect;
        RadioButton m_rdoSelect;
        ImageView m_imgCullet;
        TextView m_txtBusiness;

        public CustomAdapter_menu4(final Context context, final int textViewResourceId, final List<CustomData_Menu4> objects) {
            super(context, textViewResourceId, objects);
            this.layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            m_folderList = objects;
        }

        /**
         * Draws a parent row or a folder row. A checked folder row also writes the selection
         * fields and the destination text while being drawn, so redrawing it applies that
         * selection again.
         */
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final CustomData_Menu4 item = this.getItem(position);

            View view = convertView;

            // Rows are reused, but visibility of both sub-layouts is set on every call, so a
            // reused row takes the role of its new item.
            if (null == view) {
                view = layoutInflater.inflate(R.layout.save_service_folder_list_item, null);
            }

            RelativeLayout rlChild = (RelativeLayout) view.findViewById(R.id.rl_child);
            RelativeLayout rlParent = (RelativeLayout) view.findViewById(R.id.rl_parent);

            if (item.getMenuItem().equals(PARENT_FOLDER)) {// ...選択肢
                rlChild.setVisibility(View.GONE);
                rlParent.setVisibility(View.VISIBLE);

                rlParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Moving up keeps the listed folder as the search target and opens its
                        // parent, so the folder just left is preselected there.
                        m_searchFolderID = m_currentFolderID;
                        m_searchFolder = m_currentFolder;
                        m_selectFolderID = m_parentID;
                        m_selectFolder = m_parentFolder;
                        m_bSearchFolder = true;// フォルダ検索する
                        m_oldTitle = m_currentTitle;
                        initList_Step4(false, true, FROM_PARENT_FOLDER);
                    }
                });

            } else {
                rlChild.setVisibility(View.VISIBLE);
                rlParent.setVisibility(View.GONE);

                // Evernote・Shoeboxed・Xero・freeeは非表示
                m_imgSelect = (ImageView) view.findViewById(R.id.img_cullet);
                // Drill-down is hidden for Evernote, Shoeboxed, Xero and freee; other services get
                // a tappable icon that opens the folder's children.
                if (m_bEvernote || m_bShoeboxed || m_bXero || m_bFreee) {
                    m_imgSelect.setVisibility(View.INVISIBLE);
                } else {
                    item.setImageCullet(m_imgSelect);
                    // 下の階層を開くイベント
                    m_imgSelect.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The tapped folder becomes the selection and its children are listed
                            // without a search, so the first child is then preselected.
                            m_selectFolderID = item.getFolderID();// フォルダID
                            m_selectFolder = item.getFolderPath();// フォルダPATH
                            m_selectTitle = item.getFolderTitle();// タイトル
                            m_bSelectBussness = item.getBusiness();// ビジネス
                            m_bSearchFolder = false;// フォルダ検索しない
                            m_oldTitle = m_currentTitle;
                            initList_Step4(false, true, FROM_CULLET);
                        }

                    });// img_select

                    // ボタン選択状態のステート
                    m_imgSelect.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            int action = event.getAction();
                            switch (action) {
                                case MotionEvent.ACTION_DOWN:
                                    // The icon is taken from the item at touch down and reused on
                                    // up or cancel.
                                    m_imgCullet = item.getImageCullet();
                                    m_imgCullet.setBackgroundResource(R.color.gray_to_darkgray_daynight_bg);
                                    break;

                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_UP:
                                    m_imgCullet.setBackgroundResource(com.belnonex.pfu.camerascanner.R.color.transparent);
                                    break;

                                default:
                                    break;
                            }

                            return false;
                        }

                    });
                }
                m_rdoSelect = (RadioButton) view.findViewById(R.id.rdo_select);
                m_rdoSelect.setText(item.getMenuItem());

                // 文字サイズに合わせてビジネス表示のサイズを設定
                m_txtBusiness = (TextView) view.findViewById(R.id.txt_is_business_folder);
                // Business label at 80% of the radio text size, matching the step 3 header.
                float scaleSize = getResources().getDisplayMetrics().density;
                float textSize = m_rdoSelect.getTextSize() / scaleSize;
                m_txtBusiness.setTextSize((float) (textSize * 0.8));

                // 業務（ビジネス）
                if (item.getBusiness()) {
                    m_txtBusiness.setText(R.string.txt_is_business);
                } else {
                    m_txtBusiness.setText("");
                }
                m_rdoSelect.setChecked(item.getRadioCheck());
                item.setRadioButton(m_rdoSelect);
                // Drawing the checked row pushes its folder into the selection and refreshes the
                // destination text.
                if (item.getRadioCheck() == true) {
                    m_selectFolderID = item.getFolderID();// フォルダID
                    m_selectFolder = item.getFolderPath();// フォルダPATH
                    m_selectTitle = item.getFolderTitle();// タイトル
                    m_bSelectBussness = item.getBusiness();// ビジネス
                    showFolderTitle(m_selectTitle, m_selectFolder, m_bSelectBussness);
                }

                m_rdoSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedFolder(item);
                    }
                });

                rlChild.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedFolder(item);
                    }
                });
            }

            return view;
        }

        private void selectedFolder(final CustomData_Menu4 item) {

            // 選択されたものと未選択ものをセット（親フォルダの行は除く）
            for (int i = m_bParentExist ? 1 : 0; i < m_folderList.size(); i++) {
                // Starts after the parent row when one exists; e.g. a parent row and three folders
                // clear indexes 1 to 3. Rows not drawn yet have no RadioButton and only lose their
                // flag.
                CustomData_Menu4 item_Other = (CustomData_Menu4) this.getItem(i);
                if (item_Other.getRadioButton() != null) {
                    item_Other.getRadioButton().setChecked(false);
                }
                item_Other.setRadioCheck(false);
            }
            // The tapped row's RadioButton was stored by getView, so this works only for rows that
            // have been drawn.
            item.getRadioButton().setChecked(true);
            item.setRadioCheck(true);

            m_selectFolderID = item.getFolderID();// フォルダID
            m_selectFolder = item.getFolderPath();// フォルダPATH
            m_selectTitle = item.getFolderTitle();// タイトル
            m_bSelectBussness = item.getBusiness();// ビジネス
            // 出力先を表示
            showFolderTitle(m_selectTitle, m_selectFolder, m_bSelectBussness);
        }
    }

    // フォルダリスト受け渡し引数クラス
    private class CustomData_Menu4 {
        /**
         * Row model for the folder list: the parent row holds only its menu text, folder rows
         * carry ID, path, title, business flag and check state, and getView attaches the drawn
         * RadioButton and drill-down icon.
         */
        private String strMenuItem;
        private int nMenuId;
        private RadioButton rdoBtn;
        private ImageView imgCullet;
        private String strFolderID;// フォルダID
        private String strFolderPath;// フォルダパス
        private String strFolderTitle;// フォルダタイトル
        private boolean bRdoCheck;
        private boolean bBusiness;

        public void setMenuItem(final String item, final int menuId) {
            strMenuItem = item;
            nMenuId = menuId;
        }

        public String getMenuItem() {
            return strMenuItem;
        }

        public int getMenuId() {
            return nMenuId;
        }

        public void setRadioButton(final RadioButton btn) {
            rdoBtn = btn;
        }

        public RadioButton getRadioButton() {
            return rdoBtn;
        }

        public void setImageCullet(final ImageView imageCullet) {
            imgCullet = imageCullet;
        }

        public ImageView getImageCullet() {
            return imgCullet;
        }

        public void setFolderID(final String folderID) {
            strFolderID = folderID;
        }

        public String getFolderID() {
            return strFolderID;
        }

        public void setFolderPath(final String folderPath) {
            strFolderPath = folderPath;
        }

        public String getFolderPath() {
            return strFolderPath;
        }

        public void setFolderTitle(final String folderTitle) {
            strFolderTitle = folderTitle;
        }

        public String getFolderTitle() {
            return strFolderTitle;
        }

        public void setRadioCheck(final boolean check) {
            bRdoCheck = check;
        }

        public boolean getRadioCheck() {
            return bRdoCheck;
        }

        public boolean getBusiness() {
            return bBusiness;
        }

        public void setBusiness(final boolean business) {
            bBusiness = business;
        }

    }

    /**
     * Selected type key; null until a step 1 row is tapped, which settingProcess checks before
     * comparing it with document.
     */
    public String getSelectType() {
        return strSelectType;
    }

    public void setSelectType(final String selectType) {
        strSelectType = selectType;
    }

    /**
     * Step 2 row chosen last; onResume dereferences it in step 2 while m_bOAuthSetting is set.
     */
    public CustomData_Step3 getSelectServiceItem() {
        return m_selectServiceItem;
    }

    public void setSelectServiceItem(final CustomData_Step3 item) {
        m_selectServiceItem = item;
    }

    /**
     * Step 2 service row adapter: each row shows the icon, opens the service page on tap and
     * selects the service with its choose button.
     */
    public class CustomAdapter_Step3 extends ArrayAdapter<CustomData_Step3> {
        private LayoutInflater layoutInflater;

        public CustomAdapter_Step3(final Context context, final int textViewResourceId, final List<CustomData_Step3> objects) {
            super(context, textViewResourceId, objects);
            this.layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final CustomData_Step3 item = this.getItem(position);

            View view = convertView;

            // Icon loading and both listeners are bound only when a new row view is inflated.
            if (null == view) {
                view = layoutInflater.inflate(R.layout.save_service_setting_list_item, null);

                // サービス画像を設定
                ImageView imgService = (ImageView) view.findViewById(R.id.img_service);
                imgService.setVisibility(View.VISIBLE);
                IconDownloadTask iconDownloadTask = new IconDownloadTask(imgService);
                iconDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.getIconImage());

                LinearLayout llList = (LinearLayout) view.findViewById(R.id.linear_list);
                llList.setOnClickListener(new View.OnClickListener() {
                    // サービス紹介ページを表示
                    @Override
                    public void onClick(final View v) {
                        // Opens the service's own page in WebViewActivity under request code 1009.
                        Intent intent = new Intent(m_curContext, WebViewActivity.class);
                        intent.putExtra("web_view_title", item.getDisplayServiceName());
                        intent.putExtra("web_url", item.getServiceUri());
                        startActivityForResult(intent, 1009);
                    }
                });

                Button btnChoice = (Button) view.findViewById(R.id.btn_choice);
                btnChoice.setOnClickListener(new View.OnClickListener() {
                    // 選択イベント
                    @Override
                    public void onClick(final View v) {
                        // Stores the row first, because clickSelect reads all its data through
                        // getSelectServiceItem.
                        setSelectServiceItem(item);
                        clickSelect();
                    }
                });
            }
            return view;
        }
    }

    /**
     * Copy of one service's list fields, kept for each step 2 row.
     */
    public class CustomData_Step3 {
        private boolean bAuthorized;
        private int iExtServiceType;
        private String strExternalName;
        private String strIconImage; // アイコンID
        private String strDisplayServiceName; // 表示用の外部サービス名
        private String strAuthorizeUri;
        private String strServiceUri;
        private String strAuthorizedRedirectUri;
        private boolean bAllowOnlyBrowsers;

        /**
         * サービスのアイコンID（ServiceIconID）
         */
        public void setIconImage(final String iconImage) {
            strIconImage = iconImage;
        }

        public String getIconImage() {
            return strIconImage;
        }

        /**
         * 外部サービス名
         */
        public void setExternalName(final String externalName) {
            strExternalName = externalName;
        }

        public String getExternalName() {
            return strExternalName;
        }

        /**
         * 表示用の外部サービス名（DisplayServiceName）
         */
        public void setDisplayServiceName(final String serviceName_Display) {
            strDisplayServiceName = serviceName_Display;
        }

        public String getDisplayServiceName() {
            return strDisplayServiceName;
        }

        /**
         * 認証済みか
         */
        public void setAuthorized(final boolean isAuthorized) {
            bAuthorized = isAuthorized;
        }

        public boolean getAuthorized() {
            return bAuthorized;
        }

        /**
         * 認証用URI
         */
        public void setAuthorizedUri(final String authorizedUri) {
            strAuthorizeUri = authorizedUri;
        }

        public String getAuthorizedUri() {
            return strAuthorizeUri;
        }

        /**
         * サービスURI
         */
        public void setServiceUri(final String serviceUri) {
            strServiceUri = serviceUri;
        }

        public String getServiceUri() {
            return strServiceUri;
        }

        public void setAuthorizedRedirectUri(final String authorizedRedirectUri) {
            strAuthorizedRedirectUri = authorizedRedirectUri;
        }

        public String getAuthorizedRedirectUri() {
            return strAuthorizedRedirectUri;
        }

        public void setExtServiceType(final int extServiceType) { iExtServiceType = extServiceType; }

        public int getExtServiceType() { return iExtServiceType; }

        public void setAllowOnlyBrowsers(final boolean allowOnlyBrowsers) { bAllowOnlyBrowsers = allowOnlyBrowsers; }

        public boolean getAllowOnlyBrowsers() { return bAllowOnlyBrowsers; }

    }

    /**
     * Handles the WebViewActivity result for request code 1010: a missing intent or a false
     * authorize_result redraws the current step; success moves to step 3, refreshes the business
     * flags and redraws with m_bFromAuth set. Other request codes are not acted on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 認証画面からの戻り
        if (requestCode == 1010) {
            if (data == null) {
                initActivity();
            } else {
                // data.getExtras() is dereferenced directly, so a result intent must carry extras.
                if (data.getExtras().getBoolean("authorize_result")) {
                    m_bFromAuth = true;
                    m_nCurrentPos = 3;
                    processingProgress(true);
                    SCloudSdkManager.getExtServicesList(new SCloudSdkManager.GetExtServicesListCallbacks() {
                        @Override
                        protected void onFailure(final SCloudError err, final ArrayList<String> errMsg) {
                            processingProgress(false);
                            MyLog.addLog(Tag, "getExtServicesList Failure. ErrorCode: " + err.getErrCode(), true);

                            AlertDialogFragment alertDialog = AlertDialogFragment.getInstance(err, errMsg);
                            alertDialog.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
                                @Override
                                public void onClick() {
                                    onBackPressed();
                                }
                            });
                            alertDialog.show(getFragmentManager(), Tag);
                        }

                        @Override
                        protected void onSuccess(final ArrayList<ExternalServicesInfo> info) {
                            for (int i = 0; i < info.size(); i++) {
                                if (info.get(i).getExternalServiceName().equals(m_selectName)) {
                                    m_bBusinessAccount = info.get(i).isForBusiness();
                                    if (!m_bEvernote) {
                                        m_bSelectBussness = m_bBusinessAccount;
                                    }
                                    break;
                                }
                            }
                            initActivity();
                        }
                    }, 0);
                } else {
                    initActivity();
                }
            }
        }
    }

    /**
     * Shows or hides the single progress dialog; start always replaces any open one, and stop does
     * nothing when none is open.
     */
    private void processingProgress(final boolean start) {
        if (start == true) {
            if (m_progressDialog != null) {
                m_progressDialog.dismiss();
                m_progressDialog = null;
            }
            m_progressDialog = MyProgressDialog.show(m_curContext,
                    getResources().getString(R.string.progress_msg));
        } else {
            if (m_progressDialog != null) {
                m_progressDialog.dismiss();
                m_progressDialog = null;
            }
        }
    }

    /**
     * Explains why the screen cannot be left yet, with a text for unclassified or classified mode;
     * OK only closes it.
     */
    private void noSettingDialog(boolean bDefault) {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_curContext);
        if (bDefault) {
            builder.setTitle(getResources().getString(R.string.txt_cloud_setting_save_service_step2_noSetting_title1));
            builder.setMessage(getResources().getString(R.string.txt_cloud_setting_save_service_step2_noSetting_mes1));
        } else {
            builder.setTitle(getResources().getString(R.string.txt_cloud_setting_save_service_step2_noSetting_title4));
            builder.setMessage(getResources().getString(R.string.txt_cloud_setting_save_service_step2_noSetting_mes4));
        }

        builder.setPositiveButton(getResources().getString(R.string.btn_okey),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                    }
                });
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * Asks whether to give unset types the document service; only the positive button writes,
     * through settingProcessSameAsDocument.
     */
    private void fourSettingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_curContext);
        builder.setTitle(getResources().getString(R.string.txt_cloud_setting_save_service_step2_4Setting_title));
        builder.setMessage(getResources().getString(R.string.txt_cloud_setting_save_service_step2_4Setting_mes));

        builder.setPositiveButton(getResources().getString(R.string.btn_set),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        settingProcessSameAsDocument();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.btn_not_set),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                    }
                });
        builder.setCancelable(true);
        builder.create().show();

    }

}
