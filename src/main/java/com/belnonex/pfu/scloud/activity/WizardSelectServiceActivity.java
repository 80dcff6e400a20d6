/*
 * Runs a step-by-step setup screen that assigns an external cloud service and a destination folder
 * to each scan category ("unclassified", "document", "card", "receipt", "photo") and writes the
 * result back through SCloudSdkManager. The integer m_nCurrentPos picks the screen (0 intro, 1
 * category overview, 2 service list, 3 folder picker, 4 success, 5 error), and every transition
 * sets it and then calls initActivity, which rebuilds the main layout for that value.
 * getSCloudInfo loads the service list into iconList and the per-category ProcessingSettingInfo
 * entries into map. Later screens read those and the m_select* fields, and settingProcess sends a
 * rebuilt copy of map with the chosen category patched. Server calls are asynchronous;
 * processingProgress keeps one modal dialog up while they run, and their callbacks resume the
 * flow, usually by reloading the settings and returning to the category overview.
 */
package com.belnonex.pfu.scloud.activity;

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
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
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
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AlertDialogFragment;
import com.belnonex.pfu.scloud.ChildInfo;
import com.belnonex.pfu.scloud.ExternalServicesInfo;
import com.belnonex.pfu.scloud.HierarchyInfo;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.ProcessingSettingInfo;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.service.WizardSSConnectService;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.IconDownloadTask;
import com.belnonex.pfu.scloud.util.ImageCacheDisk;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.MyProgressDialog;
import com.belnonex.pfu.scloud.util.OperationHistory;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;
import com.belnonex.pfu.scloud.util.SDKErrorManager;
import com.belnonex.pfu.scloud.util.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A single activity carries the whole wizard: there are no fragments, and each step is a layout
 * inflated into id_sel_service_layoutmain. Almost all state lives in instance fields that outlive
 * a step change, so code that changes m_nCurrentPos must leave the m_select* and m_current* fields
 * consistent with the step it jumps to.
 */
public class WizardSelectServiceActivity extends WizardBaseActivity implements View.OnClickListener, View.OnTouchListener {
    // Wizard activity to set the cloud services
    private String Tag = "WizardSelectServiceActivity";
    /**
     * Sets the size of m_listService, m_layoutService and m_textService and must equal the number
     * of rows in the nListViewId table of the service-list step, which the loop in initActivity
     * indexes from 0 to SERVICE_MAX - 1.
     */
    private static final int SERVICE_MAX = 6;
    /**
     * Passed to settingProcess to say why the settings are being saved. On failure,
     * SETTING_MODE_DEL_SERVICE puts m_selectName back to m_currentName and SETTING_MODE_CHG_DIVIDE
     * flips the step 2 radio buttons back. On success, SETTING_MODE_ADD_SERVICE in per-type mode
     * can arm the copy-to-other-categories dialog.
     */
    private static final int SETTING_MODE_ADD_SERVICE = 1;
    private static final int SETTING_MODE_DEL_SERVICE = 2;
    private static final int SETTING_MODE_CHG_DIVIDE = 3;

    /**
     * Service value that means no external service is assigned. It is compared with map entries,
     * m_currentName and m_selectName, and stored into m_selectName when the user clears a
     * category.
     */
    private static final String NONE_SERVICE = "none";
    /**
     * Label of the synthetic first row that initList_Step4 adds when the listed folder has a
     * parent. CustomAdapter_menu4 recognizes that row by this text and draws it as a "go up" row
     * instead of a folder row.
     */
    private static final String PARENT_FOLDER = "..";
    /**
     * Default folders that showFolderTitleNew proposes. For services other than the one flagged by
     * m_bEvernote the text after the last slash becomes the title, so DEFAULT_TITLE_CARD gives the
     * title "Cards" while the full path is shown.
     */
    private static final String DEFAULT_TITLE_DOCUMENT = "/ScanSnap";
    private static final String DEFAULT_TITLE_CARD = "/ScanSnap/Cards";
    private static final String DEFAULT_TITLE_PHOTO = "/ScanSnap/Photos";
    private static final String DEFAULT_TITLE_RECEIPT = "/ScanSnap/Receipts";
    /**
     * Default titles used instead of the slash paths when m_bEvernote is set. They are stored as
     * the title unchanged.
     */
    private static final String DEFAULT_TITLE_EV_DOCUMENT = "Documents";
    private static final String DEFAULT_TITLE_EV_CARD = "Cards";
    private static final String DEFAULT_TITLE_EV_PHOTO = "Photos";
    private static final String DEFAULT_TITLE_EV_RECEIPT = "Receipts";

    /**
     * Placeholder stored as both folder ID and folder path when the default folder is proposed.
     * When the user then opens the folder list and both still equal this keyword, the click
     * handler clears them and lists from the top instead of searching for a real folder.
     */
    private static final String DEFAULT_KEYWORD = "default";
    /**
     * Values for the nCallFrom argument of initList_Step4, used only when loading a folder level
     * fails. FROM_SAVE_CHANGE rebuilds step 4 without re-reading. FROM_PARENT_FOLDER and
     * FROM_CULLET restore the title saved in m_oldTitle. Any other value redisplays the current
     * selection.
     */
    private static final int FROM_OTHER = 0;
    private static final int FROM_SAVE_CHANGE = 1;
    private static final int FROM_PARENT_FOLDER = 2;
    private static final int FROM_CULLET = 3;

    /**
     * Records one code for each step shown through add and is redisplayed on every onResume.
     * onCreate attaches it to the toolbar and the support ID text.
     */
    private OperationHistory mOperationHistory;
    /**
     * onTouch reassigns this to whichever button received ACTION_DOWN, and initActivity sets it
     * back to the bottom button on every rebuild. The ACTION_UP styling therefore always targets
     * the last pressed button.
     */
    private Button m_button = null;    // bottom button
    private ImageButton imgBtnInfo = null;  // info button
    private ProgressBar m_pbBottomBar = null;   // progress bar at the bottom
    /**
     * Filled from the failure callback of setImageProcSetting. The error screen joins its entries
     * 0 and 1 into the result text, so it must hold at least two entries.
     */
    private ArrayList<String> m_arrayMsg = null;   // message(s) for error
    /**
     * Step to return to when the error screen's continue button is pressed. It is captured from
     * m_nCurrentPos just before switching to the error step.
     */
    private int m_nErrRetPos;   // position to return to after an error
    /**
     * Written when the category overview and the service list are built. Back from the folder step
     * returns here unless the folder list is open.
     */
    private int m_nBeforePos;   // position before STEP 4
    private String m_selectName = "";               // selected external service name
    /**
     * Copied into the external service type of the patched entry in settingProcess. A value of 1
     * also marks that entry as authenticated. It is reset to 0 whenever the selection is cleared
     * to NONE_SERVICE.
     */
    private int m_selectPPType = 0;                 // selected external service type
    private String m_selectFolderID = null;         // selected folder ID
    private String m_selectFolder = null;           // selected folder
    private String m_selectTitle = null;            // selected folder title
    private boolean m_bSelectBussness = false;       // selected account business or personal

    /**
     * Service that the server currently stores for the selected category. It is read from map when
     * a category row is tapped and is compared with NONE_SERVICE to decide between the service
     * list, the authorization check, and how settingProcess patches the entry.
     */
    private String m_currentName = null;           // current external service name
    private String m_parentID = null;               // parent folder ID
    private String m_parentFolder = null;           // parent folder
    private String m_currentFolderID = null;        // current folder ID
    private String m_currentFolder = null;          // current folder
    private boolean m_bParentExist = false;         // parent folder flag
    /**
     * True while the "other folder" list is open on step 4. Back then stays on step 4 and rebuilds
     * it from stored values instead of leaving the step. The step 4 branch clears it at the end of
     * its build.
     */
    private boolean m_bFolderSelecting = false;     // current folder clicked flag
    private boolean m_bSearchFolder = false;        // search folder flag

    /**
     * These four flags are recomputed on every step 4 build by comparing m_selectName with
     * localized display strings. They switch folder behavior: whether a parent row and drill-in
     * icon appear, whether the folder search climbs to parents, and which default folder is
     * proposed.
     */
    private boolean m_bEvernote = false;
    private boolean m_bShoeboxed = false;
    private boolean m_bXero = false;
    private boolean m_bFreee = false;
    /**
     * Folder that initList_Step4 tries to mark as checked in the next listing. The match needs an
     * equal ID and a path equal ignoring case.
     */
    private String m_searchFolderID = null;         // search folder ID
    private String m_searchFolder = null;           // search folder

    private Button m_btnServiceStart = null;   // right button at STEP 4
    /**
     * When false, the next step 4 build skips the server check of the stored folder and shows it
     * directly, then sets the flag back to true. It is cleared by back from the open folder list
     * and by a FROM_SAVE_CHANGE listing failure.
     */
    private boolean m_bReReadHierarchy = true;      // re-read hierarchy flag
    /**
     * m_currentTitle holds the text last chosen by showFolderTitle. m_oldTitle copies it just
     * before the user moves up or drills down, so a failed listing can restore the previous label.
     */
    private String m_currentTitle = null;           // current folder title at STEP 4
    private String m_oldTitle = null;               // old folder title at STEP 4

    /**
     * Service row chosen on the service list. clickSelect and onResume read its authorization
     * data, so it must be set before either runs at that step.
     */
    private CustomData_Step3 m_selectServiceItem = null;    // custom data for select service
    private ArrayList<ExternalServicesInfo> iconList = null;    // external services information

    /**
     * Key into map for the category being edited. It is set by the step 2 row listeners and drives
     * titles, list order, the ExternalServicetype2 filtering and which entry settingProcess
     * patches.
     */
    private String strSelectType = null;                // current select type (unclassified, document, card, receipt, photo)

    private MyProgressDialog m_progressDialog;
    /**
     * Per-category settings exactly as loaded by getImageProcSetting, replaced on every
     * getSCloudInfo. The companion map is rebuilt from it before each save and is what gets sent
     * to the server.
     */
    HashMap<String, ProcessingSettingInfo> map = null;
    HashMap<String, ProcessingSettingInfo> mapSetImageProcessingSettings = null;

    /**
     * Blocks double submission from the step 4 register button and is cleared in both save
     * callbacks. Other callers of settingProcess do not set it.
     */
    private boolean m_bWorking = false; // working flag

    /**
     * Both are reset to true at the start of step 2 and cleared by initList_Step2 when a category
     * has no service. For example, a "card" entry set to NONE_SERVICE clears m_bBtnEnable_on, so
     * per-type mode shows the next button disabled at 60 percent progress.
     */
    boolean m_bBtnEnable_on = true; // button enable at STEP 2 when services are set per document type
    boolean m_bBtnEnable_off = true;    // button enable at STEP 2 when the default service is used
    /**
     * Loaded from the server and sent back unchanged with every save, except that the step 2 radio
     * buttons change it. It also changes how ExternalServicetype2 decides which service lists a
     * service appears in.
     */
    boolean m_bDefault = false;         // default service or detail service
    /**
     * Set by initList_Step2 when the matching category has a service. Together with
     * m_bDocumentSetOK they decide whether fourSettingDialog is offered.
     */
    private boolean m_bDocumentServiceSelected = false;
    private boolean m_bCardServiceSelected = false;
    private boolean m_bReceiptServiceSelected = false;
    private boolean m_bPhotoServiceSelected = false;
    /**
     * Set after a successful SETTING_MODE_ADD_SERVICE save of the "document" category in per-type
     * mode. The next step 2 build consumes it and resets it, so the dialog appears at most once
     * per save.
     */
    private boolean m_bDocumentSetOK = false;

    private RadioButton m_rdoDocumentSelect;
    private RadioButton m_rdoDefault;
    /**
     * ID of the radio button that was last in effect. A click on the same radio returns at once,
     * so re-tapping the checked option never triggers a save.
     */
    private int m_selectBeforeID;
    private LinearLayout layoutDetectOn, layoutDetectOff;
    private LinearLayout layoutDefault, layoutDocument, layoutCard, layoutPhoto, layoutReceipt;
    private ImageView imgService_Default, imgService_Document, imgService_Card, imgService_Photo, imgService_Receipt;
    private TextView m_txtDefaultService, m_txtDocumentService, m_txtCardService, m_txtPhotoService, m_txtReceiptService;

    /**
     * File name, feed and related options returned with the settings. Every save passes them back
     * to setImageProcSetting unchanged.
     */
    private int m_nFileNameRules, m_nFileNameDateFormat;
    private boolean m_bFileNameOption, m_bIsReleaseHold, m_bRemoveStreak;
    private String m_strFilenameFixed;
    private int m_nFileNameDateType;
    private int m_nFeed;

    /**
     * Details of the service stored for the tapped category, copied by checkAuthorizedService. The
     * authorization dialog and clickSelect2 use them to open the right page.
     */
    private String m_serviceName = "";
    private String m_displayServiceName = "";
    private String m_authorizedUri = "";
    private String m_authorizedRedirectUri = "";
    /**
     * Business flag of the connected account as reported by the service list. Several callbacks
     * refresh it, and for services other than the one flagged by m_bEvernote it also becomes
     * m_bSelectBussness.
     */
    private boolean m_bBusinessAccount = false;
    /**
     * Lets the business-folder pass in initList_Step4 skip its select-first-folder fallback when
     * the personal listing already matched the searched folder.
     */
    private boolean m_bNoBusinessFound = false;    // search folder found in the personal folder list
    /**
     * Set when an authorization has just finished. On a step 4 build for a service without folder
     * selection it makes the wizard register at once and is then cleared. Step 2 also clears it.
     */
    private boolean m_bFromAuth = false;
    /**
     * Whether the service stored for the tapped category must be authorized in an external
     * browser. onResume combines it with m_bOAuthSetting at step 2 to recheck through
     * clickSelect2.
     */
    private boolean m_bAllowOnlyBrowser = false;
    private boolean m_bAuthorized = false;
    /**
     * m_bGetAuthorizedFlag is true only when m_currentName was found in the fresh service list.
     * When it is false the authorization dialog offers just one item, and that item clears the
     * category.
     */
    private boolean m_bGetAuthorizedFlag = false;
    /**
     * Set on step 4 when the stored business mode conflicts with the account, meaning the stored
     * folder cannot be reused. It is consumed at once to choose between the no-folder dialog and
     * the default folder.
     */
    private boolean m_bAuthChange = false;
    /**
     * Set immediately before the external browser is launched for authorization. onResume treats
     * it as "returned from the browser" and re-queries the authorization state.
     */
    private boolean m_bOAuthSetting=false;
    /**
     * Read from the launching intent's "scanner_type" extra, or -1 if it is absent. It is passed
     * to every troubleshooting call.
     */
    private int m_scannerType;

    private Toolbar toolbar;

    // layout parameter
    private ListView m_listFolder;
    private ImageView m_imgService;

    private TextView m_txt_msg02;

    private TextView m_txtSelFolder;
    private TextView m_txt_etcFolder;
    private TextView m_txtBusinessFolder;
    private TextView m_txt_warning_msg_step4;

    /**
     * Indexed 0 to SERVICE_MAX - 1 and filled when the service list is built. Slot i holds section
     * i's list, its container and its header text.
     */
    private ListView[] m_listService;
    private LinearLayout[] m_layoutService;
    private TextView[] m_textService;

    // image processing settings
    private int img_setting_fileFormat;
    private String img_setting_pdfFileSplit;
    private boolean img_setting_autoRotation;
    private String img_setting_externalService;
    private String img_setting_displayServiceName;
    private String img_setting_syncExternalService;
    private int img_setting_resolution;
    private int img_setting_colorMode;
    private int img_setting_scanningSide;
    private int img_setting_compression;
    private boolean img_setting_blankPage;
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
    private int img_setting_filename_rules;
    private int img_setting_filename_date_formate;
    private boolean img_setting_filename_option;
    private String img_setting_filename_fixed;
    private int img_setting_filename_date_type;
    private String img_setting_filename_extract_rule;
    private int img_setting_transfer_file_type;
    private int img_setting_ocr_country;
    private boolean img_setting_redeye_correction;
    private boolean img_setting_fading_correction;
    private boolean img_setting_automation_correction;

    /**
     * Builds an explicit intent for this activity only. The "scanner_type" extra that onCreate
     * reads is not added here, so m_scannerType is -1 unless the caller adds it.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, WizardSelectServiceActivity.class);
    }

    /**
     * Prepares the shell that all steps share: orientation, toolbar, info button, progress bar and
     * the three section arrays. No step content is drawn here; getSCloudInfo's success callback
     * calls initActivity once both server reads finish.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only extra-large screens may rotate. All others are locked to portrait, so a step layout
        // never has to survive a configuration change there.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) !=
                Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        setContentView(R.layout.wizard_setting_select_service);

        mOperationHistory = new OperationHistory();
        mOperationHistory.setUp(
                findViewById(R.id.toolbar),
                (TextView) findViewById(R.id.txt_support_id)
        );

        // Dialog builders and adapters created later use this context.
        m_curContext = this;
        m_progressDialog = null;

        // Allocated once here and filled each time the service list step is built.
        m_listService = new ListView[SERVICE_MAX];
        m_layoutService = new LinearLayout[SERVICE_MAX];
        m_textService = new TextView[SERVICE_MAX];

        toolbar = findViewById(R.id.toolbar);
        // Without the toolbar the method logs and stops, so the listeners are never attached and
        // no settings are loaded.
        if (toolbar == null) {
            MyLog.addLog(Tag, "onCreate() toolbar == null", false);
            return;
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setTitleTextColor(Color.WHITE);

        CommonUtils.marqueeTitle(toolbar);

        imgBtnInfo = (ImageButton) findViewById(R.id.img_btn_info);
        imgBtnInfo.setOnClickListener(this);
        imgBtnInfo.setOnTouchListener(this);

        m_pbBottomBar = (ProgressBar)findViewById(R.id.buttom_progress_bar);

        // get scanner type from launching intent
        Intent startIntent = getIntent();
        // Defaults to -1 when the launcher supplied no extra.
        m_scannerType = startIntent.getIntExtra("scanner_type", -1);

        // get SCloud information(external services, etc)
        getSCloudInfo();

        // initialize icon in cache
        ImageCacheDisk.getInstance().remove("icon-box");
        // Clears two cached service icons so the next icon download fetches them again.
        ImageCacheDisk.getInstance().remove("icon-mfcloud");
    }

    /**
     * Routes the toolbar's back icon to onBackPressed, so it walks back one step exactly like the
     * hardware key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This function is called when Toolbar navigation icon was touched.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Walks the wizard backward one screen at a time and never finishes the activity. On the first
     * step, the success screen and the error screen it does nothing.
     */
    @Override
    public void onBackPressed() {
        // This function is called(if exist) when "Back" button of Android was touched

        if (m_nCurrentPos == 0) {
            // nothing to do.
        } else if (m_nCurrentPos == 1) {
            m_nCurrentPos = 0;
            initActivity();
        } else if (m_nCurrentPos == 2) {
            m_nCurrentPos = 1;
            initActivity();
        } else if (m_nCurrentPos == 3) {
            // With the folder list closed, back leaves step 4 for the step recorded in
            // m_nBeforePos. With it open, the step is rebuilt from stored values without a server
            // read, which closes the list.
            if (!m_bFolderSelecting) {
                m_nCurrentPos = m_nBeforePos;
            } else {
                m_bReReadHierarchy = false;
            }
            initActivity();
        }
    }

    /**
     * Dispatches by view ID. The bottom button's meaning depends on m_nCurrentPos, while the
     * register button and the radio buttons act on their own step's data.
     */
    @Override
    public void onClick(View v) {
        // This function is called when right(or left) button of the bottom was touched

        switch (v.getId()) {

            case R.id.id_sel_service_start:
                // Right button was touched
                if (m_nCurrentPos == 0) {
                    m_nCurrentPos = 1;
                    initActivity();
                } else if (m_nCurrentPos == 1) {
                    // Any connected scanner is disconnected before the success screen is shown.
                    // Leaving the category overview forward always ends the wizard.
                    if (WizardSSConnectService.getCurDevice() != null) {
                        WizardSSConnectService.getCurDevice().disconnect();
                    }
                    m_nCurrentPos = 4;
                    initActivity();
                } else if (m_nCurrentPos == 4) {
                    // From the success screen, the start-up activity is brought up with
                    // FLAG_ACTIVITY_CLEAR_TOP and this activity finishes.
                    Context context = getApplicationContext();
                    Intent intent = StartUpActivity.createIntent(context);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else if (m_nCurrentPos == 5) {
                    // The error screen's continue button returns to the step where the failed save
                    // was started.
                    m_nCurrentPos = m_nErrRetPos;
                    initActivity();
                }
                break;

            case R.id.id_service_start:
                // Right button(register or save button) was touched (At STEP4)
                if (m_nCurrentPos == 3 && !m_bWorking) {
                    m_bWorking = true;
                    settingProcess(SETTING_MODE_ADD_SERVICE);
                }
                break;

            case R.id.img_btn_info:
                // Info button was touched
                if (m_nCurrentPos == 0) {
                    CommonUtils.callTroubleShooting(m_scannerType, "cloud_service_setting", false);
                } else if (m_nCurrentPos == 1) {
                    CommonUtils.callTroubleShooting(m_scannerType, "cloud_service_setting", false);
                } else if (m_nCurrentPos == 2) {
                    CommonUtils.callTroubleShooting(m_scannerType, "cloud_service_setting", false);
                } else if (m_nCurrentPos == 3) {
                    if (m_bFreee) {
                        CommonUtils.callTroubleShooting(m_scannerType, "cloud_service_setting", false);

                    } else {
                        CommonUtils.callTroubleShooting(m_scannerType, "make_cloud_service_folder", false);
                    }
                } else {
                    CommonUtils.callTroubleShooting(m_scannerType, "intro_cloud_service", false);
                }
                break;

            case R.id.rdo_document_select:
                // radio button for document service was selected(At STEP2)
            case R.id.rdo_default:
                // radio button for default service was selected(At STEP2)

                if (v.getId() == m_selectBeforeID) return;
                m_selectBeforeID = v.getId();

                // While a request's progress dialog is up the change is not applied, although
                // m_selectBeforeID has already moved to the radio that was tapped.
                if (m_progressDialog != null)
                    break;

                // The radio state becomes m_bDefault. The matching panel is shown, the next button
                // is enabled from the flags initList_Step2 computed, and the new mode is saved at
                // once with SETTING_MODE_CHG_DIVIDE. If that save fails, the radios are flipped
                // back.
                m_bDefault = m_rdoDefault.isChecked();
                if (m_bDefault)
                {
                    layoutDetectOff.setVisibility(View.VISIBLE);
                    layoutDetectOn.setVisibility(View.INVISIBLE);
                    if (m_bBtnEnable_off)
                    {
                        // change button property
                        m_button.setEnabled(true);
                        m_pbBottomBar.setProgress(90);
                        m_button.setBackgroundResource(R.drawable.button_normal_light_blue);
                    } else {
                        // change button property
                        m_button.setEnabled(false);
                        m_pbBottomBar.setProgress(60);
                        m_button.setBackgroundResource(R.drawable.btn_disabled_selector);
                    }
                } else {
                    layoutDetectOff.setVisibility(View.INVISIBLE);
                    layoutDetectOn.setVisibility(View.VISIBLE);
                    if (m_bBtnEnable_on)
                    {
                        // change button property
                        m_button.setEnabled(true);
                        m_pbBottomBar.setProgress(90);
                        m_button.setBackgroundResource(R.drawable.button_normal_light_blue);
                    } else {
                        // change button property
                        m_button.setEnabled(false);
                        m_pbBottomBar.setProgress(60);
                        m_button.setBackgroundResource(R.drawable.btn_disabled_selector);
                    }
                }
                // At step 2 m_nCurrentPos is not 3, so settingProcess patches no entry and only
                // the new m_bDefault changes on the server.
                settingProcess(SETTING_MODE_CHG_DIVIDE);
                break;
        }
    }

    /**
     * Draws pressed and released backgrounds. Returning false lets the click listener still fire.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Touches with more than one pointer are consumed, so neither the press styling nor a
        // click happens for them.
        if (event.getPointerCount() != 1) {
            return true;
        }

        if (R.id.img_btn_info == v.getId()) {
            // Info button was touched
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    imgBtnInfo.setBackgroundResource(R.color.image_button_info_down);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    imgBtnInfo.setBackgroundResource(com.belnonex.pfu.camerascanner.R.color.transparent);
                    break;
            }
        } else {
            // other button was touched (right or left button at the bottom)
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The touched view is looked up again by ID and becomes m_button. This is how
                    // the step 4 register button gets its pressed and released styling through the
                    // same fields as the bottom button.
                    m_button = (Button) findViewById(v.getId());
                    m_button.setOnClickListener(this);
                    m_button.setBackgroundResource(R.drawable.button_clicked_light_blue);
                    break;
                case MotionEvent.ACTION_UP:
                    m_button.setBackgroundResource(R.drawable.button_normal_light_blue);
                    break;
            }
        }
        return false;
    }

    /**
     * Chains two reads: the external service list, then the per-category processing settings,
     * which are requested only after the first succeeds. One progress dialog stays up across both
     * calls. Success stores everything and renders the current step, and either failure shows an
     * alert whose button finishes the activity.
     */
    private void getSCloudInfo() {
        processingProgress(true);
        // get external services information from cloud
        SCloudSdkManager.getExtServicesList(new SCloudSdkManager.GetExtServicesListCallbacks() {
            @Override
            protected void onSuccess(ArrayList<ExternalServicesInfo> arrayListInfo) {

                // Kept as the icon and authorization source for step 2, step 3 and step 4's
                // service lookup.
                iconList = arrayListInfo;

                // get image processing information from cloud
                SCloudSdkManager.getImageProcSetting(new SCloudSdkManager.GetImageProcSettingCallbacks() {

                    @Override
                    protected void onSuccess(HashMap<String, ProcessingSettingInfo> tmpmap, boolean bDefault, int nFileNameRules,
                                             int nFileNameDateFormat, boolean bFileNameOption, String strFileNameFixed, int nFileNameDateType, int nFeed,
                                             boolean bIsReleaseHold, boolean bRemoveStreak, int nStapleMode) {

                        // Replaces the whole settings map, so anything built from the previous
                        // map, such as the step 2 flags, is recomputed by the initActivity call
                        // below.
                        map = tmpmap;
                        m_bDefault = bDefault;
                        m_nFileNameRules = nFileNameRules;
                        m_nFileNameDateFormat = nFileNameDateFormat;
                        m_bFileNameOption = bFileNameOption;
                        m_strFilenameFixed = strFileNameFixed;
                        m_nFileNameDateType = nFileNameDateType;
                        m_nFeed = nFeed;
                        m_bIsReleaseHold = bIsReleaseHold;
                        m_bRemoveStreak = bRemoveStreak;

                        // The dialog is closed before initActivity, because some step branches
                        // open their own progress dialog.
                        processingProgress(false);
                        initActivity();
                    }

                    @Override
                    protected void onFailure(SCloudError errorInfo, ArrayList<String> arrayListMessage) {

                        processingProgress(false);
                        MyLog.addLog(Tag, "getImageProcSetting Failure. ErrorCode: " + String.valueOf(errorInfo.getErrCode()), true);
                        AlertDialogFragment alert = AlertDialogFragment.getInstance(errorInfo, arrayListMessage);
                        alert.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
                            @Override
                            public void onClick() {
                                WizardSelectServiceActivity.this.finish();
                            }
                        });
                        alert.show(WizardSelectServiceActivity.this.getFragmentManager(), Tag);
                    }

                });
            }

            @Override
            protected void onFailure(SCloudError errorInfo, ArrayList<String> arrayListMessage) {

                processingProgress(false);
                MyLog.addLog(Tag, "getExtServicesList Failure. ErrorCode: " + String.valueOf(errorInfo.getErrCode()), true);
                AlertDialogFragment alert = AlertDialogFragment.getInstance(errorInfo, arrayListMessage);
                alert.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
                    @Override
                    public void onClick() {
                        WizardSelectServiceActivity.this.finish();
                    }
                });
                alert.show(WizardSelectServiceActivity.this.getFragmentManager(), Tag);
            }
        }, 0);
    }

    /**
     * Resets part of the scratch img_setting_* fields to fixed values before an entry is copied.
     * Fields not listed here keep the previous entry's values until the caller assigns them.
     */
    void initImageProcSettings() {

        img_setting_fileFormat = 0;                                  // file format
        img_setting_pdfFileSplit = "0";                            // PDF file split mode
        img_setting_autoRotation = false;                       // image rotation
        img_setting_externalService = null;                        // default external service name
        img_setting_syncExternalService = null;                   // sync external service name
        img_setting_resolution = 0;                                // resolution
        img_setting_colorMode = 1;								// color mode
        img_setting_scanningSide = 0;									// scanning side
        img_setting_compression = 3;                            // compression
        img_setting_blankPage = true;                           // delete blank page
        img_setting_ocrLang = 0;										// OCR language
        img_setting_folderID = null;                               // external service folder ID
        img_setting_folderPath = null;                             // external service folder path
        img_setting_folderTitle = null;                            // external service folder title
        img_setting_external_service_type = 0;                      // external service type
        img_setting_external_service_authenticated = 0;              // external service authenticated
        img_setting_e_document_mode = false;
        img_setting_for_business_mode = false;

    }

    /**
     * Rebuilds the screen for m_nCurrentPos. The bottom button is looked up and its listeners are
     * attached again on every call, because onTouch may have pointed m_button at the step 4
     * register button. Each branch clears id_sel_service_layoutmain and inflates its own layout
     * into it.
     */
    private void initActivity() {

        RelativeLayout.LayoutParams layoutParams;
        RelativeLayout layout = null;
        LayoutInflater inflater = getLayoutInflater();
        View layout_inflater = null;

        m_button = (Button) findViewById(R.id.id_sel_service_start);
        m_button.setOnClickListener(this);
        m_button.setOnTouchListener(this);
        toolbar.setNavigationIcon(R.drawable.ic_menu_back);

        imgBtnInfo.setVisibility(View.VISIBLE);

        // Intro screen: a static layout, an enabled next button, and no back arrow because there
        // is nothing before it.
        if (m_nCurrentPos == 0) {
            // STEP 1
            mOperationHistory.add("80");
            toolbar.setTitle(getResources().getString(R.string.txt_cloud_setting_save_service_step1_title));
            layout = (RelativeLayout) findViewById(R.id.id_sel_service_layoutmain);
            layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.id_sel_service_start);
            layout.removeAllViews();

            layout_inflater = inflater.inflate(R.layout.wizard_select_service_step1, layout, false);
            layout.setLayoutParams(layoutParams);
            layout.addView(layout_inflater);

            // change button property
            m_button.setVisibility(View.VISIBLE);
            m_button.setEnabled(true);
            m_button.setBackgroundResource(R.drawable.button_normal_light_blue);
            m_button.setText(getResources().getString(R.string.btn_cloud_setting_save_service_step1));
            toolbar.setNavigationIcon(null);
            m_pbBottomBar.setProgress(50);
        } else if (m_nCurrentPos == 1) {

            // Category overview. m_bFromAuth is cleared so that an authorization finished earlier
            // cannot auto-register a later step 4 visit.
            m_bFromAuth = false;

            // STEP 2
            processingProgress(true);
            mOperationHistory.add("81");
            // Back from the service list or the folder step returns here.
            m_nBeforePos = m_nCurrentPos;
            // Clears the previous folder title so a later save cannot carry over a title from
            // another category.
            m_selectTitle = null;
            toolbar.setTitle(getResources().getString(R.string.txt_cloud_setting_save_service_step2_title));

            // change button property
            m_button.setBackgroundResource(R.drawable.btn_disabled_selector);
            m_button.setEnabled(false);
            m_button.setText(R.string.btn_cloud_setting_save_service_step2);
            m_button.setVisibility(View.VISIBLE);

            layout = (RelativeLayout) findViewById(R.id.id_sel_service_layoutmain);

            layout.removeAllViews();

            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.id_sel_service_start);

            layout_inflater = inflater.inflate(R.layout.wizard_select_service_step2, layout, false);
            layout.setLayoutParams(layoutParams);
            layout.addView(layout_inflater);

            m_rdoDocumentSelect = (RadioButton) layout_inflater.findViewById(R.id.rdo_document_select);
            m_rdoDefault = (RadioButton) layout_inflater.findViewById(R.id.rdo_default);
            m_rdoDocumentSelect.setOnClickListener(this);
            m_rdoDefault.setOnClickListener(this);

            layoutDetectOn = (LinearLayout)layout_inflater.findViewById(R.id.layout_detect_on);
            layoutDetectOff = (LinearLayout)layout_inflater.findViewById(R.id.layout_detect_off);

            layoutDefault = (LinearLayout)layout_inflater.findViewById(R.id.layout_default);
            layoutDocument = (LinearLayout)layout_inflater.findViewById(R.id.layout_document);
            layoutCard = (LinearLayout)layout_inflater.findViewById(R.id.layout_card);
            layoutPhoto = (LinearLayout)layout_inflater.findViewById(R.id.layout_photo);
            layoutReceipt = (LinearLayout)layout_inflater.findViewById(R.id.layout_receipt);

            imgService_Default = (ImageView)layout_inflater.findViewById(R.id.img_default_select);
            imgService_Document = (ImageView)layout_inflater.findViewById(R.id.img_document_select);
            imgService_Card = (ImageView)layout_inflater.findViewById(R.id.img_card_select);
            imgService_Photo = (ImageView)layout_inflater.findViewById(R.id.img_photo_select);
            imgService_Receipt = (ImageView)layout_inflater.findViewById(R.id.img_receipt_select);

            m_txtDefaultService = (TextView)layout_inflater.findViewById(R.id.txt_default_select);
            m_txtDocumentService = (TextView)layout_inflater.findViewById(R.id.txt_document_select);
            m_txtCardService = (TextView)layout_inflater.findViewById(R.id.txt_card_select);
            m_txtPhotoService = (TextView)layout_inflater.findViewById(R.id.txt_photo_select);
            m_txtReceiptService = (TextView)layout_inflater.findViewById(R.id.txt_receipt_select);

            // iteration of map
            Iterator iter = map.entrySet().iterator();
            // These are reset before the loop because initList_Step2 only clears the two enable
            // flags and only sets the four selected flags.
            m_bBtnEnable_on = true;
            m_bBtnEnable_off = true;
            m_bDocumentServiceSelected = false;
            m_bCardServiceSelected = false;
            m_bReceiptServiceSelected = false;
            m_bPhotoServiceSelected = false;

            // HashMap order is unspecified, but each category updates only its own views and
            // flags. The "unclassified" branch enables m_button directly; the radio block below
            // decides the final button state either way.
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry)iter.next();
                initList_Step2((String)entry.getKey(), (ProcessingSettingInfo)entry.getValue(), iconList);
            }

            // set radio button

            if (!m_bDefault)
            {
                layoutDetectOn.setVisibility(View.VISIBLE);
                layoutDetectOff.setVisibility(View.INVISIBLE);

                // m_selectBeforeID must name the checked radio, otherwise the first tap on the
                // already checked option would be treated as a change and saved.
                m_rdoDocumentSelect.setChecked(true);
                m_selectBeforeID = m_rdoDocumentSelect.getId();

                if (m_bBtnEnable_on)
                {
                    // change button property
                    m_button.setEnabled(true);
                    m_pbBottomBar.setProgress(90);
                    m_button.setBackgroundResource(R.drawable.button_normal_light_blue);
                } else {
                    // change button property
                    m_button.setEnabled(false);
                    m_pbBottomBar.setProgress(60);
                    m_button.setBackgroundResource(R.drawable.btn_disabled_selector);
                }
            } else {

                layoutDetectOn.setVisibility(View.INVISIBLE);
                layoutDetectOff.setVisibility(View.VISIBLE);

                m_rdoDefault.setChecked(true);
                m_selectBeforeID = m_rdoDefault.getId();

                if (m_bBtnEnable_off)
                {
                    // change button property
                    m_button.setEnabled(true);
                    m_pbBottomBar.setProgress(90);
                    m_button.setBackgroundResource(R.drawable.button_normal_light_blue);
                } else {
                    // change button property
                    m_button.setEnabled(false);
                    m_pbBottomBar.setProgress(60);
                    m_button.setBackgroundResource(R.drawable.btn_disabled_selector);
                }

            }

            // Closes the dialog before fourSettingDialog might open, so the two never overlap.
            processingProgress(false);

            // Only after a per-type save of "document": if document now has a service but at least
            // one of card, receipt or photo does not, the user is offered to copy it. For example,
            // document set and card still NONE_SERVICE shows the dialog. The flag is cleared
            // either way.
            if (m_bDocumentSetOK)
            {
                if (m_bDocumentServiceSelected && (!m_bCardServiceSelected || !m_bReceiptServiceSelected || !m_bPhotoServiceSelected))
                {
                    // show dialog
                    fourSettingDialog();
                }
                m_bDocumentSetOK = false;
            }

            // Each category row sets the select type and reads that category's stored service from
            // map, which must hold the key. NONE_SERVICE goes straight to the service list; any
            // other service is first checked for authorization with a fresh server read.
            layoutDefault.setClickable(true);
            layoutDefault.setOnClickListener(new View.OnClickListener ()
            {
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

            // Same flow for the "document" entry of map.
            layoutDocument.setClickable(true);
            layoutDocument.setOnClickListener(new View.OnClickListener ()
            {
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

            // Same flow for the "card" entry. The service list then shows card-capable services
            // first.
            layoutCard.setClickable(true);
            layoutCard.setOnClickListener(new View.OnClickListener ()
            {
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

            // Same flow for the "photo" entry.
            layoutPhoto.setClickable(true);
            layoutPhoto.setOnClickListener(new View.OnClickListener ()
            {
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

            // Same flow for the "receipt" entry.
            layoutReceipt.setClickable(true);
            layoutReceipt.setOnClickListener(new View.OnClickListener ()
            {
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

        } else if (m_nCurrentPos == 2) {
            // STEP 3
            processingProgress(true);
            // Service list step. getSelectType must be non-null here; any type other than card,
            // photo, receipt and document, including "unclassified", gets the default title.
            mOperationHistory.add("82");
            m_nBeforePos = m_nCurrentPos;
            String strTitle = "";
            if (getSelectType().equals("card"))
            {
                strTitle = getResources().getString(R.string.txt_cloud_setting_save_service_step3_CardSaveTo);
            } else if (getSelectType().equals("photo"))
            {
                strTitle = getResources().getString(R.string.txt_cloud_setting_save_service_step3_PhotoSaveTo);
            } else if (getSelectType().equals("receipt"))
            {
                strTitle = getResources().getString(R.string.txt_cloud_setting_save_service_step3_ReceiptSaveTo);
            } else if (getSelectType().equals("document"))
            {
                strTitle = getResources().getString(R.string.txt_cloud_setting_save_service_step3_DocumentSaveTo);
            } else {
                strTitle = getResources().getString(R.string.txt_cloud_setting_save_service_step3_DefaultSaveTo);
            }
            toolbar.setTitle(strTitle);
            // change button property
            m_button.setVisibility(View.GONE);
            // There is no bottom button on this step. A service is chosen through the Choose
            // button in each row.
            m_pbBottomBar.setProgress(70);

            layout = (RelativeLayout) findViewById(R.id.id_sel_service_layoutmain);
            layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            layout.removeAllViews();

            layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.id_sel_service_start);

            layout_inflater = inflater.inflate(R.layout.fragment_save_service_setting, layout, false);
            layout.setLayoutParams(layoutParams);
            layout.addView(layout_inflater);

            // Row i lists the list view, container and header IDs of section i. The table must
            // keep SERVICE_MAX rows in this column order for the loop below.
            int[][] nListViewId = new int[][]{
                    {R.id.listService1, R.id.layoutService1, R.id.txtService1},
                    {R.id.listService2, R.id.layoutService2, R.id.txtService2},
                    {R.id.listService3, R.id.layoutService3, R.id.txtService3},
                    {R.id.listService4, R.id.layoutService4, R.id.txtService4},
                    {R.id.listService5, R.id.layoutService5, R.id.txtService5},
                    {R.id.listService6, R.id.layoutService6, R.id.txtService6},
            };

            for (int i = 0; i < SERVICE_MAX; i++) {
                m_listService[i] = (ListView)layout_inflater.findViewById(nListViewId[i][0]);
                m_layoutService[i] = (LinearLayout)layout_inflater.findViewById(nListViewId[i][1]);
                m_textService[i] = (TextView)layout_inflater.findViewById(nListViewId[i][2]);
            }

            // initList_Step3 groups the fresh iconList by category and fills the sections.
            initList_Step3(iconList);
            processingProgress(false);

            // Clears any earlier folder choice so the folder step starts from the stored setting
            // of the new service.
            m_selectFolderID = null;
            m_selectFolder = null;

        } else if (m_nCurrentPos == 3) {
            // STEP 4
            processingProgress(true);
            // Folder step. It shows the chosen service, the stored or proposed folder, a list for
            // picking another folder, a register button and a button that clears the category.
            // Only m_nCurrentPos and the m_select* fields must be valid on entry; m_bEvernote and
            // the other service flags are recomputed below.
            mOperationHistory.add("83");
            // change button property
            m_button.setVisibility(View.GONE);
            m_pbBottomBar.setProgress(80);

            layout = (RelativeLayout) findViewById(R.id.id_sel_service_layoutmain);

            // A new LayoutParams is used because the previous step may have changed the
            // container's rules.
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.removeAllViews();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.id_sel_service_start);

            layout_inflater = inflater.inflate(R.layout.wizard_select_service_step4, layout, false);
            layout.setLayoutParams(layoutParams);
            layout.addView(layout_inflater);

            // This is the register button inside the step layout, not the bottom button. onClick
            // recognizes it by its own ID.
            m_btnServiceStart = (Button) layout_inflater.findViewById(R.id.id_service_start);
            m_btnServiceStart.setVisibility(View.VISIBLE);
            m_btnServiceStart.setEnabled(true);
            m_btnServiceStart.setBackgroundResource(R.drawable.button_normal_light_blue);
            m_btnServiceStart.setText(getResources().getString(R.string.txt_cloud_setting_save_service_step4_button02));

            m_btnServiceStart.setOnTouchListener(this);
            m_btnServiceStart.setOnClickListener(this);
            // initialize ID for layout parameter
            Button m_btnServiceChoice = (Button) layout_inflater.findViewById(R.id.btn_choice);
            m_btnServiceChoice.setText(getResources().getString(R.string.txt_cloud_setting_save_service_step4_button01));
            // When the category has no service the clear button is hidden, since there is nothing
            // to clear.
            if (m_currentName.equals(NONE_SERVICE)) {
                m_btnServiceChoice.setVisibility(View.INVISIBLE);
            }

            m_imgService = (ImageView) layout_inflater.findViewById(R.id.img_service);
            m_listFolder = (ListView) layout_inflater.findViewById(R.id.list_folder);

            TextView txtSpace01 = (TextView) layout_inflater.findViewById(R.id.txt_space01);
            ImageView imgLine02 = (ImageView) layout_inflater.findViewById(R.id.img_line02);
            TextView txtMsg01 = (TextView) layout_inflater.findViewById(R.id.txt_select_service_step4_msg01);

            TextView txtSpace02 = (TextView) layout_inflater.findViewById(R.id.txt_select_folder);
            ImageView imgLine03 = (ImageView) layout_inflater.findViewById(R.id.img_line03);
            m_txt_msg02 = (TextView) layout_inflater.findViewById(R.id.txt_select_service_step4_msg02);

            ImageView imgLine04 = (ImageView) layout_inflater.findViewById(R.id.img_line04);

            m_txtSelFolder = (TextView) layout_inflater.findViewById(R.id.txt_select_folder);
            m_txt_etcFolder = (TextView) layout_inflater.findViewById(R.id.txt_etc_folder_select);
            m_txtBusinessFolder = (TextView) layout_inflater.findViewById(R.id.txt_is_business_folder);
            // The business label is 80 percent of the folder label's size in scaled units. For
            // example, 32 px at density 2.0 gives 16, so 12.8 is set.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float density = metrics.density;
            float textSize = m_txtSelFolder.getTextSize() / density;

            m_txtBusinessFolder.setTextSize((float)(0.8 * textSize));

            m_txt_warning_msg_step4 = (TextView) layout_inflater.findViewById(R.id.txt_warning_msg);
            m_txt_warning_msg_step4.setVisibility(View.GONE);

            // listener setting
            m_txt_etcFolder.setOnClickListener(new View.OnClickListener ()
            {
                @Override
                public void onClick(View v) {

                    // Opens the folder list. It marks the list as open, hides the "other folder"
                    // link, and for m_bFreee re-enables the register button because a folder is
                    // about to be picked.
                    m_bFolderSelecting = true;
                    m_txt_msg02.setVisibility(View.VISIBLE);
                    m_txt_etcFolder.setVisibility(View.GONE);
                    m_bSearchFolder = false;
                    if (m_bFreee) {
                        m_btnServiceStart.setEnabled(true);
                        m_btnServiceStart.setBackgroundResource(R.drawable.button_normal_blue);
                        m_txt_warning_msg_step4.setVisibility(View.GONE);
                    }

                    // Without a service it lists from the top, with an empty ID and path, and
                    // without searching.
                    if (m_currentName.equals(NONE_SERVICE)) {
                        m_selectFolderID = "";
                        m_selectFolder = "";
                        initList_Step4(false, false, FROM_SAVE_CHANGE);
                    } else{
                        boolean bShowFolderList = false;
                        // An untouched default proposal lists from the top. A real stored folder
                        // is searched for in its parent listing. The services flagged by
                        // m_bEvernote, m_bShoeboxed and m_bXero mark the search directly, because
                        // initList_Step4 never moves to a parent for them.
                        if (m_selectFolderID.equals(DEFAULT_KEYWORD) && m_selectFolder.equals(DEFAULT_KEYWORD)) {
                            m_selectFolderID = "";
                            m_selectFolder = "";
                        } else {
                            if (m_bEvernote || m_bShoeboxed || m_bXero) {
                                m_searchFolderID = m_selectFolderID;
                                m_searchFolder = m_selectFolder;
                                m_bSearchFolder = true;
                            }
                            bShowFolderList = true;
                        }
                        initList_Step4(bShowFolderList, bShowFolderList, FROM_SAVE_CHANGE);
                    }
                }
            });
            // Press and release backgrounds only. Returning false lets the click listener run.
            m_txt_etcFolder.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            m_txt_etcFolder.setBackgroundResource(R.color.gray_to_darkgray_daynight_bg);
                            break;
                        case MotionEvent.ACTION_UP:
                            m_txt_etcFolder.setBackgroundResource(R.color.white_to_formaldark_daynight_bg);
                            break;
                    }
                    return false;
                }
            });

            // search service icon and set
            boolean bEnableFolderSelect = setServiceNameAndIcon(m_selectName, iconList);
            // The flags are computed after setServiceNameAndIcon by comparing against localized
            // display names. The listeners above read them only when tapped, so this order is
            // enough for them.
            m_bEvernote = m_selectName.equals(getResources().getString(R.string.txt_cloud_setting_evernote));
            m_bShoeboxed = m_selectName.equals(getResources().getString(R.string.txt_cloud_setting_shoeboxed));
            m_bXero = m_selectName.equals(getResources().getString(R.string.txt_cloud_setting_xero));
            m_bFreee = m_selectName.equals(getResources().getString(R.string.txt_cloud_setting_freee));

            if (bEnableFolderSelect)   // support folder function
            {
                // Default wording first, replaced below by the m_bFreee wording for that service.
                txtMsg01.setText(getResources().getString(R.string.txt_cloud_setting_save_service_step4_current_folder));
                m_txt_msg02.setText(getResources().getString(R.string.txt_cloud_setting_save_service_step4_select_folder));
                m_txt_etcFolder.setText(getResources().getString(R.string.txt_cloud_setting_save_service_step4_etc_folder));
                if (m_bFreee) {
                    txtMsg01.setText(getResources().getString(R.string.txt_cloud_setting_save_service_step4_current_folder_freee));
                    m_txt_msg02.setText(getResources().getString(R.string.txt_cloud_setting_save_service_step4_select_folder_freee));
                    m_txt_etcFolder.setText(getResources().getString(R.string.txt_cloud_setting_save_service_step4_etc_folder_freee));
                }
                // The folder list stays closed until the "other folder" link is tapped.
                m_txt_msg02.setVisibility(View.GONE);
                m_txt_etcFolder.setVisibility(View.VISIBLE);

                // With a stored service, copies the selected category's stored folder and business
                // mode. It then either validates that folder on the server or falls back to a
                // default proposal.
                if (!m_currentName.equals(NONE_SERVICE)){   // if current service is not None service

                    Iterator iter = map.entrySet().iterator();

                    // Cleared first so that, if no entry matches the select type, the empty check
                    // below shows the no-folder dialog.
                    m_selectFolderID = "";
                    m_selectFolder = "";
                    m_selectTitle = "";
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry)iter.next();
                        ProcessingSettingInfo pi = (ProcessingSettingInfo)entry.getValue();
                        if (!((String)entry.getKey()).equals(getSelectType()))
                        {
                            continue;
                        }
                        m_selectFolderID = pi.getFolderID();
                        m_selectFolder = pi.getFolderPath();
                        m_selectTitle = pi.getFolderTitle();
                        // For m_bFreee with no stored folder ID, registering is blocked and the
                        // warning text is shown until a folder is picked.
                        if (m_bFreee && m_selectFolderID.equals("")) {
                            m_btnServiceStart.setEnabled(false);
                            m_btnServiceStart.setBackgroundResource(R.drawable.btn_disabled_selector);
                            m_txt_warning_msg_step4.setVisibility(View.VISIBLE);

                        }
                        // Business mode check. For m_bEvernote only a stored business folder on a
                        // non-business account is a conflict, and the choice falls back to
                        // personal. For other services any mismatch is a conflict, and the choice
                        // follows the account. For example, stored business true with account
                        // false sets m_bAuthChange and m_bSelectBussness false.
                        if (m_bEvernote)
                        {
                            if (map.get(getSelectType()).isForBusinessMode() && !m_bBusinessAccount) {
                                m_bAuthChange = true;
                                m_bSelectBussness = false;
                            } else {
                                m_bSelectBussness = pi.isForBusinessMode();
                            }
                        } else {
                            if (pi.isForBusinessMode() != m_bBusinessAccount) {
                                m_bAuthChange = true;
                                m_bSelectBussness = m_bBusinessAccount;
                            } else {
                                m_bSelectBussness = pi.isForBusinessMode();
                            }
                        }

                        break;
                    }

                    // An empty stored folder, except for m_bFreee, shows the no-folder dialog. Its
                    // OK button proposes the default folder.
                    if (m_selectFolderID.isEmpty() && m_selectFolder.isEmpty() && !m_bFreee) {
                        // alert dialog display
                        showNoFolderDialog();
                        processingProgress(false);
                        return;
                    } else {
                        // After a conflict the stored folder is not checked on the server. The
                        // no-folder dialog appears on a normal entry, while a rebuild without
                        // re-read proposes the default directly and re-arms m_bReReadHierarchy.
                        if (m_bAuthChange) {
                            processingProgress(false);
                            m_bAuthChange = false;
                            if (m_bReReadHierarchy) {
                                // alert dialog display
                                showNoFolderDialog();
                            } else {
                                // show folder
                                showFolderTitleNew();
                                m_bReReadHierarchy = true;
                            }
                        } else {
                            // Confirms that the stored folder still exists. A null result shows
                            // the no-folder dialog, otherwise its stored title is displayed. The
                            // business argument is the selected mode for m_bEvernote and the
                            // account mode for other services.
                            if (m_bReReadHierarchy) {
                                // show folder
                                // get hierarchy information from cloud
                                SCloudSdkManager.getHierarchyInfo(new SCloudSdkManager.GetHierarchyInfoCallbacks() {
                                    @Override
                                    protected void onSuccess(HierarchyInfo hierarchyInfo) {

                                        processingProgress(false);
                                        if (hierarchyInfo == null) {
                                            // alert dialog display
                                            showNoFolderDialog();
                                        } else {
                                            showFolderTitle(m_selectTitle, m_selectFolder, m_bSelectBussness);
                                        }
                                    }
                                    @Override
                                    protected void onFailure(SCloudError errorInfo, ArrayList<String> arrayListMessage) {

                                        processingProgress(false);
                                        MyLog.addLog(Tag, "getHierarchyInfo Failure. ErrorCode: " + String.valueOf(errorInfo.getErrCode()), true);
                                        AlertDialogFragment alert = AlertDialogFragment.getInstance(errorInfo, arrayListMessage);
                                        alert.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
                                            @Override
                                            public void onClick() {
                                                onBackPressed();
                                            }
                                        });
                                        alert.show(WizardSelectServiceActivity.this.getFragmentManager(), Tag);
                                    }
                                }, m_selectFolderID, m_selectFolder, m_selectName, m_bEvernote? m_bSelectBussness : m_bBusinessAccount);
                            } else {
                                // No request: the stored folder is shown as it is, and the flag is
                                // re-armed so the next entry validates again.
                                processingProgress(false);
                                m_bReReadHierarchy = true;
                                showFolderTitle(m_selectTitle, m_selectFolder, m_bSelectBussness);
                            }
                        }
                    }
                } else {
                    // A category without a stored service gets the default folder proposal.
                    showFolderTitleNew();
                    processingProgress(false);
                }

            } else {
                // no folder function
                m_btnServiceStart.setVisibility(View.INVISIBLE);

                // Services without folder selection hide every folder element, so the step only
                // shows the service and, where allowed, the clear button.
                txtSpace01.setVisibility(View.INVISIBLE);
                imgLine02.setVisibility(View.INVISIBLE);
                txtMsg01.setVisibility(View.INVISIBLE);

                txtSpace02.setVisibility(View.INVISIBLE);
                imgLine03.setVisibility(View.INVISIBLE);
                m_txt_msg02.setVisibility(View.INVISIBLE);

                imgLine04.setVisibility(View.INVISIBLE);
                m_listFolder.setVisibility(View.INVISIBLE);
                processingProgress(false);

                // With no service, or right after an authorization, the category is saved
                // immediately. m_bFromAuth is consumed so a later rebuild does not register again.
                if (m_currentName.equals(NONE_SERVICE) || m_bFromAuth) {
                    if (m_bFromAuth)
                        m_bFromAuth = false;
                    // none service, register directly
                    settingProcess(SETTING_MODE_ADD_SERVICE);
                }
            }

            // Marks the folder list as closed, so back now leaves the step. The early return above
            // skips this line.
            m_bFolderSelecting = false;
            // register listener for "none" service change button for both freee and other services
            m_btnServiceChoice.setOnClickListener(new View.OnClickListener ()
            {
                @Override
                public void onClick(View v) {

                    // Clears the category only if the stored service is not already NONE_SERVICE.
                    // settingProcess then writes NONE_SERVICE with type 0 and an empty folder into
                    // the selected entry.
                    String strCurrentService = map.get(getSelectType()).getExternalService();
                    if (!strCurrentService.equals(NONE_SERVICE)) {
                        m_selectName = NONE_SERVICE;
                        m_selectPPType = 0;
                        m_selectFolderID = "";
                        m_selectFolder = "";
                        settingProcess(SETTING_MODE_DEL_SERVICE);
                    } else {
                        // nothing to do.
                    }
                }
            });
        } else if (m_nCurrentPos == 4) {
            // setting result
            mOperationHistory.add("84");
            // Success screen. The toolbar title, back arrow and info button are hidden, and the
            // bottom button becomes the start button that onClick handles at this step.
            toolbar.setTitle(null);
            toolbar.setNavigationIcon(null);
            imgBtnInfo.setVisibility(View.INVISIBLE);

            // change button property
            String strButtonTitle = getResources().getString(R.string.btn_start_trace);
            m_button.setVisibility(View.VISIBLE);
            m_button.setEnabled(true);
            m_button.setText(strButtonTitle);
            m_button.setBackgroundResource(R.drawable.button_normal_light_blue);
            m_pbBottomBar.setProgress(100);

            layout = (RelativeLayout) findViewById(R.id.id_sel_service_layoutmain);
            layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            layout.removeAllViews();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.id_sel_service_start);
            layout_inflater = inflater.inflate(R.layout.wizard_setting_success_activity, layout, false);
            layout.addView(layout_inflater);
            // initialize ID for layout parameter
            Button btnTrace = (Button) findViewById(R.id.id_btn_wizard_confirm);
            btnTrace.setVisibility(View.INVISIBLE);
            ImageView successImage = (ImageView) findViewById(R.id.id_image_resulte);
            successImage.setImageResource(R.drawable.ic_notify_success);

            TextView errorResult = (TextView) findViewById(R.id.id_txt_setting_resulte);
            String text = getResources().getString(R.string.txt_cloud_setting_service_set_result);
            errorResult.setText(text);

            // Removes the "wizard_set_service_complete" preference entry. apply writes the change
            // asynchronously.
            PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit().remove("wizard_set_service_complete").apply();
        } else if (m_nCurrentPos == 5) {
            // error result
            mOperationHistory.add("85");
            // Error screen, reached only from the two save methods. The continue button returns to
            // m_nErrRetPos.
            toolbar.setTitle(null);
            toolbar.setNavigationIcon(null);
            imgBtnInfo.setVisibility(View.INVISIBLE);

            // change button property
            String strButtonTitle = getResources().getString(R.string.btn_continue);
            m_button.setVisibility(View.VISIBLE);
            m_button.setEnabled(true);
            m_button.setText(strButtonTitle);
            m_button.setBackgroundResource(R.drawable.button_normal_light_blue);

            layout = (RelativeLayout) findViewById(R.id.id_sel_service_layoutmain);
            layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            layout.removeAllViews();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.id_sel_service_start);
            layout_inflater = inflater.inflate(R.layout.wizard_setting_success_activity, layout, false);
            layout.addView(layout_inflater);

            // initialize ID for layout parameter
            Button btnTrace = (Button) findViewById(R.id.id_btn_wizard_confirm);
            btnTrace.setVisibility(View.INVISIBLE);
            ImageView successImage = (ImageView) findViewById(R.id.id_image_resulte);
            successImage.setImageResource(R.drawable.icn_state_error);

            TextView errorResult = (TextView) findViewById(R.id.id_txt_setting_resulte);
            // The text is the fail message, then m_arrayMsg entries 0 and 1 on separate lines.
            String text = getResources().getString(R.string.txt_alert_msg_setting_fail) + "\n" + m_arrayMsg.get(0) + "\n" + m_arrayMsg.get(1);
            errorResult.setText(text);
        }
    }

    /**
     * Non-cancelable notice that the stored folder cannot be used. Its only button calls
     * showFolderTitleNew, so the step always ends up showing a proposal. m_bFreee gets an empty
     * title and its own message.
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
        builder.setPositiveButton(getResources().getString(R.string.btn_okey), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // show folder
                showFolderTitleNew();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Re-reads the service list to get the current authorization state of m_currentName and copies
     * that service's details into the m_* fields. An authorized service goes to the folder step.
     * Otherwise a dialog offers to authorize, clear the category or cancel; cancel does nothing
     * and the user stays on step 2.
     */
    private void checkAuthorizedService() {

        processingProgress(true);
        // get external services information from cloud
        SCloudSdkManager.getExtServicesList(new SCloudSdkManager.GetExtServicesListCallbacks() {
            @Override
            protected void onSuccess(ArrayList<ExternalServicesInfo> arrayListInfo) {

                // Reset before the search, so a service missing from the list counts as
                // unauthorized with no details.
                m_bAuthorized = false;
                m_bGetAuthorizedFlag = false;
                m_bAllowOnlyBrowser = false;

                for (int i = 0; i < arrayListInfo.size(); i++) {
                    if (arrayListInfo.get(i).getExternalServiceName().equals(m_currentName)) {
                        m_bAuthorized = arrayListInfo.get(i).isAuthorized();
                        m_serviceName = arrayListInfo.get(i).getExternalServiceName();
                        m_displayServiceName = arrayListInfo.get(i).getDisplayServiceName();
                        m_authorizedUri = arrayListInfo.get(i).getAuthorizedUri();
                        m_authorizedRedirectUri = arrayListInfo.get(i).getAuthorizedRedirectUri();
                        m_bBusinessAccount = arrayListInfo.get(i).isForBusiness();
                        // For services other than the one flagged by m_bEvernote, the selected
                        // business mode follows the account. For m_bEvernote the mode already
                        // chosen is kept.
                        if (!m_bEvernote)
                            m_bSelectBussness = m_bBusinessAccount;
                        m_bGetAuthorizedFlag = true;
                        m_bAllowOnlyBrowser = arrayListInfo.get(i).isAllowOnlyBrowsers();
                        break;
                    }
                }

                processingProgress(false);
                // After the request returns, a finishing activity must not open dialogs or rebuild
                // steps.
                if (isFinishing()) {
                    return;
                }
                // Carries the stored service into the folder step and into any save started from
                // the dialog.
                m_selectName = m_currentName;
                if (m_bAuthorized) {

                    m_bOAuthSetting = false;

                    // go to step 4
                    m_nCurrentPos = 3;
                    initActivity();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(m_curContext);
                    builder.setTitle(getResources().getString(R.string.txt_cloud_setting_save_service_step2_noAuthorize_title));
                    final CharSequence[] itemSelectAlways = {
                            getResources().getString(R.string.txt_cloud_setting_save_service_step2_noAuthorize_item1),
                            getResources().getString(R.string.txt_cloud_setting_save_service_step2_noAuthorize_item2),
                            getResources().getString(R.string.button_cancel)};

                    final CharSequence[] itemSelectAlways2 = {
                            getResources().getString(R.string.txt_cloud_setting_save_service_step2_noAuthorize_item2)};
                    // Three items when the service was found, with indices 0 authorize, 1 clear
                    // and 2 cancel. Only the clear item when it was not.
                    builder.setItems(m_bGetAuthorizedFlag ? itemSelectAlways : itemSelectAlways2,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!m_bGetAuthorizedFlag) {
                                        m_selectName = NONE_SERVICE;
                                        m_selectPPType = 0;
                                        m_selectFolderID = "";
                                        m_selectFolder = "";
                                        // m_nCurrentPos is set to 3 first because settingProcess
                                        // patches the selected category only at that step. Its
                                        // success callback then moves back to the overview and
                                        // reloads.
                                        m_nCurrentPos = 3;
                                        settingProcess(SETTING_MODE_DEL_SERVICE);
                                    } else {
                                        if (which == 0) {
                                            // Browser-only services: after confirmation a nonce is
                                            // fetched and appended to the authorization URI.
                                            // m_bOAuthSetting is set so onResume at step 2
                                            // rechecks through clickSelect2.
                                            if (m_bAllowOnlyBrowser)
                                            {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(m_curContext);
                                                builder.setTitle(getResources().getString(R.string.btn_switch_authenticate));
                                                builder.setMessage(getResources().getString(R.string.txt_google_auth_confirm));
                                                builder.setPositiveButton(getResources().getString(R.string.btn_okey), new DialogInterface.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        processingProgress(true);
                                                        // get nonce from cloud
                                                        SCloudSdkManager.getNonce(new SCloudSdkManager.GetNonceCallbacks() {
                                                            @Override
                                                            protected void onSuccess(String strNonce) {
                                                                processingProgress(false);
                                                                // The nonce is joined with '&', so m_authorizedUri
                                                                // must already contain a query string.
                                                                String url = m_authorizedUri + "&nonce=" + strNonce;
                                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                                int flags = intent.getFlags();
                                                                // A freshly created ACTION_VIEW intent carries no
                                                                // grant flags, so this branch runs and the browser
                                                                // starts.
                                                                if ((flags & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0 &&
                                                                        (flags & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == 0) {
                                                                    m_bOAuthSetting = true;
                                                                    startActivity(intent);
                                                                }
                                                            }

                                                            @Override
                                                            protected void onFailure(SCloudError errorInfo, ArrayList<String> arrayListMessage) {
                                                                MyLog.addLog(Tag, "getNonce Failure. ErrorCode: " + String.valueOf(errorInfo.getErrCode()), true);
                                                                processingProgress(false);
                                                                // A failed nonce request returns to the overview
                                                                // once the alert is closed.
                                                                m_nCurrentPos = 1;
                                                                AlertDialogFragment alert = AlertDialogFragment.getInstance(errorInfo, arrayListMessage);
                                                                alert.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
                                                                    @Override
                                                                    public void onClick() {
                                                                        initActivity();
                                                                    }
                                                                });
                                                                alert.show(WizardSelectServiceActivity.this.getFragmentManager(), Tag);
                                                            }
                                                        });
                                                    }
                                                });
                                                builder.setCancelable(false);
                                                builder.create().show();
                                            } else
                                            {
                                                // In-app authorization. onActivityResult handles
                                                // request code 1010.
                                                Intent cIntent = new Intent(m_curContext, WebViewActivity.class);
                                                cIntent.putExtra("web_authorize", true);
                                                cIntent.putExtra("web_view_title", m_displayServiceName);
                                                cIntent.putExtra("web_url", m_authorizedUri);
                                                cIntent.putExtra("web_redirect_url", m_authorizedRedirectUri);
                                                startActivityForResult(cIntent, 1010);
                                            }
                                        } else if (1 == which) {
                                            // go to step4
                                            m_selectName = NONE_SERVICE;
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

            @Override
            protected void onFailure(SCloudError errorInfo, ArrayList<String> arrayListMessage) {

                MyLog.addLog(Tag, "getExtServicesList Failure. ErrorCode: " + String.valueOf(errorInfo.getErrCode()), true);
                processingProgress(false);
                if (isFinishing()) {
                    return;
                }
                // A failed list read returns to the overview once the alert is closed.
                m_nCurrentPos = 1;

                AlertDialogFragment alert = AlertDialogFragment.getInstance(errorInfo, arrayListMessage);
                alert.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
                    @Override
                    public void onClick() {
                        initActivity();
                    }
                });
                alert.show(WizardSelectServiceActivity.this.getFragmentManager(), Tag);

            }
        }, 0);
    }

    /**
     * Proposes a folder when none can be reused. m_bShoeboxed or m_bXero take the first top-level
     * child from the server. m_bFreee proposes nothing and blocks registering. Other services get
     * DEFAULT_KEYWORD as ID and path with a title derived from the category.
     */
    private void showFolderTitleNew() {

        if (m_bShoeboxed || m_bXero) {
            // get hierarchy information from cloud
            SCloudSdkManager.getHierarchyInfo(new SCloudSdkManager.GetHierarchyInfoCallbacks() {
                @Override
                protected void onSuccess(HierarchyInfo hierarchyInfo) {

                    // Assumes a non-null result with at least one child. The first child becomes
                    // the selection, shown as personal.
                    m_selectFolderID = hierarchyInfo.getChildArray().get(0).getChildID();
                    m_selectFolder = hierarchyInfo.getChildArray().get(0).getChildPath();
                    m_selectTitle = hierarchyInfo.getChildArray().get(0).getChildTitle();
                    showFolderTitle(m_selectTitle, hierarchyInfo.getChildArray().get(0).getChildPath(), false);
                }
                @Override
                protected void onFailure(SCloudError errorInfo, ArrayList<String> arrayListMessage) {

                    processingProgress(false);
                    MyLog.addLog(Tag, "getHierarchyInfo Failure. ErrorCode: " + String.valueOf(errorInfo.getErrCode()), true);
                    AlertDialogFragment alert = AlertDialogFragment.getInstance(errorInfo, arrayListMessage);
                    alert.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
                        @Override
                        public void onClick() {
                            onBackPressed();
                        }
                    });
                    alert.show(WizardSelectServiceActivity.this.getFragmentManager(), Tag);
                }
            }, "", "", m_selectName, false);
        } else if(m_bFreee) {
            // Nothing is proposed for m_bFreee, so registering stays disabled until the user picks
            // from the folder list.
            m_selectFolderID = "";
            m_selectFolder = "";
            m_selectTitle = "";
            m_btnServiceStart.setEnabled(false);
            m_btnServiceStart.setBackgroundResource(R.drawable.btn_disabled_selector);
            m_txt_warning_msg_step4.setVisibility(View.VISIBLE);
            showFolderTitle(m_selectTitle, m_selectFolder, m_bSelectBussness);
        } else {
            // The default folder for m_bEvernote is always personal.
            if (m_bEvernote)
                m_bSelectBussness = false;

            String defaultPath;
            if (getSelectType().equals("card")) {
                defaultPath = m_bEvernote ? DEFAULT_TITLE_EV_CARD : DEFAULT_TITLE_CARD;
            } else if (getSelectType().equals("receipt")) {
                defaultPath = m_bEvernote ? DEFAULT_TITLE_EV_RECEIPT : DEFAULT_TITLE_RECEIPT;
            } else if (getSelectType().equals("photo")) {
                defaultPath = m_bEvernote ? DEFAULT_TITLE_EV_PHOTO : DEFAULT_TITLE_PHOTO;
            } else {
                defaultPath = m_bEvernote ? DEFAULT_TITLE_EV_DOCUMENT : DEFAULT_TITLE_DOCUMENT;
            }
            m_selectFolderID = DEFAULT_KEYWORD;
            m_selectFolder = DEFAULT_KEYWORD;
            // For example, a "receipt" category outside m_bEvernote gets title "Receipts" and
            // shows the full DEFAULT_TITLE_RECEIPT path, because showFolderTitle prefers a
            // non-empty path.
            m_selectTitle = m_bEvernote ? defaultPath : defaultPath.substring(defaultPath.lastIndexOf("/") + 1);
            showFolderTitle(m_selectTitle, defaultPath, m_bSelectBussness);
        }
    }

    /**
     * Sorts the service list into four category lists, where one service may appear in several,
     * and fills the sections. The selected category always goes in section 0, an empty spacer
     * section in 1, and the rest follow.
     */
    public void initList_Step3(ArrayList<ExternalServicesInfo> arrayListInfo) {

        List<CustomData_Step3> listData_document = new ArrayList<CustomData_Step3>();
        List<CustomData_Step3> listData_card = new ArrayList<CustomData_Step3>();
        List<CustomData_Step3> listData_receipt = new ArrayList<CustomData_Step3>();
        List<CustomData_Step3> listData_photo = new ArrayList<CustomData_Step3>();
        ArrayList<CustomData_Step3> listData_dummy = new ArrayList<CustomData_Step3>();

        for (int i = 0; i < arrayListInfo.size(); i++) {

            // One service name is skipped, compared ignoring case.
            if (arrayListInfo.get(i).getExternalServiceName().equalsIgnoreCase("ScanSnap Mail") == false) {
                CustomData_Step3 customData3 = new CustomData_Step3();
                customData3.setIconImage(arrayListInfo.get(i).getServiceIconID());
                customData3.setExternalName(arrayListInfo.get(i).getExternalServiceName());
                customData3.setDisplayServiceName(arrayListInfo.get(i).getDisplayServiceName());
                customData3.setAuthorized(arrayListInfo.get(i).isAuthorized());
                customData3.setAuthorizedUri(arrayListInfo.get(i).getAuthorizedUri());
                customData3.setServiceUri(arrayListInfo.get(i).getServiceUri());
                customData3.setAuthorizedRedirectUri(arrayListInfo.get(i).getAuthorizedRedirectUri());
                customData3.setExtServiceType(arrayListInfo.get(i).getExternalServiceType());
                customData3.setAllowOnlyBrowsers(arrayListInfo.get(i).isAllowOnlyBrowsers());
                // ExternalServicetype2 decides which lists receive the row. The rule depends on
                // m_bDefault and the select type.
                MultiServiceSelect multiServiceSelect = ExternalServicetype2(arrayListInfo.get(i).getType(), arrayListInfo.get(i).getConfigurableDoctype());
                if (multiServiceSelect.isCard()) {
                    listData_card.add(customData3);
                }
                if (multiServiceSelect.isReceipt()) {
                    listData_receipt.add(customData3);
                }
                if (multiServiceSelect.isPhoto()) {
                    listData_photo.add(customData3);
                }
                if (multiServiceSelect.isDocument()) {
                    listData_document.add(customData3);
                }
            }
        }

        // "unclassified" and any unknown type use the same order as "document".
        if (getSelectType().equals("card")) {
            // card is set first
            setAdapt(0, listData_card, R.string.txt_cloud_setting_save_service_step3_CardService);
            setAdapt(1, listData_dummy, R.string.txt_cloud_setting_save_service_step3_DummyService); // dummy case
            setAdapt(2, listData_document, R.string.txt_cloud_setting_save_service_step3_DocumentService);
            setAdapt(3, listData_receipt, R.string.txt_cloud_setting_save_service_step3_ReceiptService);
            setAdapt(4, listData_photo, R.string.txt_cloud_setting_save_service_step3_PhotoService);
        }
         else if (getSelectType().equals("receipt")) {
            // receipt is set first
            setAdapt(0, listData_receipt, R.string.txt_cloud_setting_save_service_step3_ReceiptService);
            setAdapt(1, listData_dummy, R.string.txt_cloud_setting_save_service_step3_DummyService); // dummy case
            setAdapt(2, listData_document, R.string.txt_cloud_setting_save_service_step3_DocumentService);
            setAdapt(3, listData_card, R.string.txt_cloud_setting_save_service_step3_CardService);
            setAdapt(4, listData_photo, R.string.txt_cloud_setting_save_service_step3_PhotoService);
        } else if (getSelectType().equals("photo")) {
            // photo is set first
            setAdapt(0, listData_photo, R.string.txt_cloud_setting_save_service_step3_PhotoService);
            setAdapt(1, listData_dummy, R.string.txt_cloud_setting_save_service_step3_DummyService); // dummy case
            setAdapt(2, listData_document, R.string.txt_cloud_setting_save_service_step3_DocumentService);
            setAdapt(3, listData_card, R.string.txt_cloud_setting_save_service_step3_CardService);
            setAdapt(4, listData_receipt, R.string.txt_cloud_setting_save_service_step3_ReceiptService);
        } else if (getSelectType().equals("document")) {
            // document is set first
            setAdapt(0, listData_document, R.string.txt_cloud_setting_save_service_step3_DocumentService);
            setAdapt(1, listData_dummy, R.string.txt_cloud_setting_save_service_step3_DummyService); // dummy case
            setAdapt(2, listData_card, R.string.txt_cloud_setting_save_service_step3_CardService);
            setAdapt(3, listData_receipt, R.string.txt_cloud_setting_save_service_step3_ReceiptService);
            setAdapt(4, listData_photo, R.string.txt_cloud_setting_save_service_step3_PhotoService);
        } else {
            setAdapt(0, listData_document, R.string.txt_cloud_setting_save_service_step3_DocumentService);
            setAdapt(1, listData_dummy, R.string.txt_cloud_setting_save_service_step3_DummyService); // dummy case
            setAdapt(2, listData_card, R.string.txt_cloud_setting_save_service_step3_CardService);
            setAdapt(3, listData_receipt, R.string.txt_cloud_setting_save_service_step3_ReceiptService);
            setAdapt(4, listData_photo, R.string.txt_cloud_setting_save_service_step3_PhotoService);
            }
    }

    /**
     * Empty lists are skipped, so their section keeps its layout default. The spacer is always
     * shown, and its header gets the background color.
     */
    private void setAdapt(int Service_index, List<CustomData_Step3> customData, int resourceId) {

        if (customData.size() != 0 || resourceId == R.string.txt_cloud_setting_save_service_step3_DummyService) {

            CustomAdapter_Step3 adapter = new CustomAdapter_Step3(this, 0, customData);
            m_listService[Service_index].setAdapter(adapter);
            // Sizes the list to show every row at once, so a section never scrolls on its own.
            setListViewHeight(m_listService[Service_index]);
            m_layoutService[Service_index].setVisibility(View.VISIBLE);
            m_textService[Service_index].setText(getString(resourceId));
            if (resourceId == R.string.txt_cloud_setting_save_service_step3_DummyService){
                m_textService[Service_index].setBackgroundColor(getResources().getColor(R.color.white_to_formaldark_daynight_bg));
            }
        }
    }

    /**
     * Row model for the service list, holding the fields of one ExternalServicesInfo that
     * selection and authorization need.
     */
    public class CustomData_Step3 {


        private String strIconImage;
        private String strExternalName;
        private String strDisplayServiceName;
        private boolean bAuthorized;
        private String strAuthorizeUri;
        private String strServiceUri;
        private String strAuthorizedRedirectUri;
        private int iExtServiceType;
        private boolean bAllowOnlyBrowsers;

        // icon image
        public void setIconImage(String strIcon){
            strIconImage = strIcon;
        }
        public String getIconImage(){
            return strIconImage;
        }

        // external name
        public void setExternalName(String strExtService){
            strExternalName = strExtService;
        }
        public String getExternalName(){
            return strExternalName;
        }

        // display service name
        public void setDisplayServiceName(String strDisplayService){
            strDisplayServiceName = strDisplayService;
        }
        public String getDisplayServiceName(){
            return strDisplayServiceName;
        }

        // Authorize
        public void setAuthorized(boolean bAuthor){
            bAuthorized = bAuthor;
        }
        public boolean getAuthorized(){
            return bAuthorized;
        }

        // Authorize Uri
        public void setAuthorizedUri(String strAuthorizedUri) { strAuthorizeUri = strAuthorizedUri; }
        public String getAuthorizedUri(){
            return strAuthorizeUri;
        }

        // Service Uri
        public void setServiceUri(String strServiceUri) { this.strServiceUri = strServiceUri; }
        public String getServiceUri(){
            return strServiceUri;
        }

        // AuthorizedRedirectUri
        public void setAuthorizedRedirectUri(String strAuthorizedRedirectUri) { this.strAuthorizedRedirectUri = strAuthorizedRedirectUri; }
        public String getAuthorizedRedirectUri(){
            return strAuthorizedRedirectUri;
        }

        // external service type
        public void setExtServiceType(int iType){
            iExtServiceType = iType;
        }
        public int getExtServiceType(){
            return iExtServiceType;
        }

        // Allow Only Browsers
        public void setAllowOnlyBrowsers(boolean bAllowOnlyBrowsers){
            this.bAllowOnlyBrowsers = bAllowOnlyBrowsers;
        }
        public boolean getAllowOnlyBrowsers(){
            return bAllowOnlyBrowsers;
        }

    }

    /**
     * One row per service: an icon, a row tap that opens the service page, and a Choose button
     * that starts selection.
     */
    public class CustomAdapter_Step3 extends ArrayAdapter<CustomData_Step3> {

        private LayoutInflater layoutInflater;

        public CustomAdapter_Step3(Context context, int textViewResourceId,
                                   List<CustomData_Step3> objects) {

            super(context, textViewResourceId, objects);

            layoutInflater = (LayoutInflater)context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final CustomData_Step3 item = (CustomData_Step3) getItem(position);
            View view = convertView;

            // Content and listeners are bound only when a new row view is inflated. A convertView
            // passed in is returned as it is.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.save_service_setting_list_item, null);

                ImageView imgView = (ImageView) view.findViewById(R.id.img_service);
                imgView.setVisibility(View.VISIBLE);
                IconDownloadTask task = new IconDownloadTask(imgView);
                // The icon is fetched on the thread pool and set into this row's image view.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.getIconImage());

                LinearLayout ll = (LinearLayout)view.findViewById(R.id.linear_list);
                ll.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        // Start Web View Activity
                        Intent intent = new Intent(m_curContext, WebViewActivity.class);
                        intent.putExtra("web_view_title", item.getDisplayServiceName());
                        intent.putExtra("web_url", item.getServiceUri());

                        // Request code 1009 has no branch in onActivityResult, so returning from
                        // the page changes nothing.
                        startActivityForResult(intent, 1009);
                    }
                });

                Button btn = (Button) view.findViewById(R.id.btn_choice);

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row item must be stored first because clickSelect and its callbacks
                        // read it back through getSelectServiceItem.
                        setSelectServiceItem(item);
                        clickSelect();
                    }
                });
            }

            return view;
        }
    }

    /**
     * Runs after a service is chosen on the list and again from onResume after a browser
     * authorization. It refreshes the authorization state. An authorized service goes to the
     * folder step. Otherwise the user is sent to the authorization page; a browser-only service
     * that is still unauthorized after returning gets a notice instead of a second attempt.
     */
    private void clickSelect() {

        m_selectName = getSelectServiceItem().getExternalName();
        m_selectPPType = getSelectServiceItem().getExtServiceType();

        processingProgress(true);
        // get external services information from cloud
        SCloudSdkManager.getExtServicesList(new SCloudSdkManager.GetExtServicesListCallbacks() {
            @Override
            protected void onSuccess(ArrayList<ExternalServicesInfo> arrayListInfo) {

                // authorize
                boolean bAuthorized = getSelectServiceItem().getAuthorized();
                for (int i = 0; i < arrayListInfo.size(); i++) {
                    if (arrayListInfo.get(i).getExternalServiceName().equals(m_selectName)) {
                        bAuthorized = arrayListInfo.get(i).isAuthorized();
                        m_bBusinessAccount = arrayListInfo.get(i).isForBusiness();
                        if (!m_bEvernote)
                            m_bSelectBussness = m_bBusinessAccount;
                        break;
                    }
                }
                processingProgress(false);

                // A service authorized after a browser round trip sets m_bFromAuth, so the folder
                // step registers at once for services without folder selection.
                if (bAuthorized) {
                    // go to step 4
                    if (m_bOAuthSetting)
                    {
                        m_bOAuthSetting = false;
                        m_bFromAuth = true;
                    }
                    m_nCurrentPos = 3;
                    initActivity();
                } else {
                    // Go to authorize Web page of service
                    if (getSelectServiceItem().getAllowOnlyBrowsers())
                    {
                        // Returning from the browser still unauthorized shows a notice and stops.
                        // m_bOAuthSetting is cleared so onResume does not loop.
                        if (m_bOAuthSetting) {
                            m_bOAuthSetting = false;
                            AlertDialog.Builder builder = new AlertDialog.Builder(m_curContext);
                            builder.setTitle(getResources().getString(R.string.btn_switch_authenticate));
                            builder.setMessage(getResources().getString(R.string.txt_google_oauth_nosetting));
                            builder.setPositiveButton(getResources().getString(R.string.btn_okey), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // nothing
                                }
                            });
                            builder.setCancelable(false);
                            builder.create().show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(m_curContext);
                            builder.setTitle(getResources().getString(R.string.btn_switch_authenticate));
                            builder.setMessage(getResources().getString(R.string.txt_google_auth_confirm));
                            builder.setPositiveButton(getResources().getString(R.string.btn_okey), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    processingProgress(true);
                                    // get nonce from cloud
                                    SCloudSdkManager.getNonce(new SCloudSdkManager.GetNonceCallbacks() {
                                        @Override
                                        protected void onSuccess(String strNonce) {
                                            processingProgress(false);
                                            String url = getSelectServiceItem().getAuthorizedUri() + "&nonce=" + strNonce;
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                            int flags = intent.getFlags();
                                            if ((flags & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0 &&
                                                    (flags & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == 0) {
                                                m_bOAuthSetting = true;
                                                startActivity(intent);
                                            }
                                        }

                                        @Override
                                        protected void onFailure(SCloudError errorInfo, ArrayList<String> arrayListMessage) {
                                            MyLog.addLog(Tag, "getNonce Failure. ErrorCode: " + String.valueOf(errorInfo.getErrCode()), true);
                                            processingProgress(false);
                                            // A failed nonce request returns to the service list
                                            // once the alert is closed.
                                            m_nCurrentPos = 2;
                                            AlertDialogFragment alert = AlertDialogFragment.getInstance(errorInfo, arrayListMessage);
                                            alert.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
                                                @Override
                                                public void onClick() {
                                                    initActivity();
                                                }
                                            });
                                            alert.show(WizardSelectServiceActivity.this.getFragmentManager(), Tag);
                                        }
                                    });
                                }
                            });
                            builder.setCancelable(false);
                            builder.create().show();
                        }
                    }
                    else {
                        Intent cIntent = new Intent(m_curContext, WebViewActivity.class);
                        cIntent.putExtra("web_authorize", true);
                        cIntent.putExtra("web_view_title", getSelectServiceItem().getDisplayServiceName());
                        cIntent.putExtra("web_url", getSelectServiceItem().getAuthorizedUri());
                        cIntent.putExtra("web_redirect_url", getSelectServiceItem().getAuthorizedRedirectUri());
                        startActivityForResult(cIntent, 1010);
                    }
                }
            }

            @Override
            protected void onFailure(SCloudError errorInfo, ArrayList<String> arrayListMessage) {

                MyLog.addLog(Tag, "getExtServicesList Failure. ErrorCode: " + String.valueOf(errorInfo.getErrCode()), true);
                // Clears the browser flag so later resumes do not retry, then returns to the
                // overview when the alert is closed.
                m_bOAuthSetting = false;
                processingProgress(false);
                AlertDialogFragment alert = AlertDialogFragment.getInstance(errorInfo, arrayListMessage);
                alert.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
                    @Override
                    public void onClick() {
                        m_nCurrentPos = 1;
                        initActivity();
                    }
                });
                alert.show(WizardSelectServiceActivity.this.getFragmentManager(), Tag);
            }
        }, 0);
    }

    /**
     * Resumes a browser authorization. At the service list it rechecks the chosen row through
     * clickSelect. At the overview it rechecks the category's stored service through clickSelect2,
     * but only for a browser-only service.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mOperationHistory.show();
        if (m_bOAuthSetting && m_nCurrentPos == 2 && getSelectServiceItem().getAllowOnlyBrowsers())
        {
            clickSelect();
        } else {
            if (m_bOAuthSetting && m_nCurrentPos == 1 && m_bAllowOnlyBrowser) {
                clickSelect2();
            }
        }
    }

    /**
     * Counterpart of clickSelect for a service found through checkAuthorizedService, using
     * m_bAuthorized and the m_authorized* fields instead of a list row. It is entered only from
     * onResume after a browser round trip.
     */
    private void clickSelect2() {

        processingProgress(true);
        // get external services information from cloud
        SCloudSdkManager.getExtServicesList(new SCloudSdkManager.GetExtServicesListCallbacks() {
            @Override
            protected void onSuccess(ArrayList<ExternalServicesInfo> arrayListInfo) {

                // authorize
                boolean bAuthorized = m_bAuthorized;
                for (int i = 0; i < arrayListInfo.size(); i++) {
                    if (arrayListInfo.get(i).getExternalServiceName().equals(m_selectName)) {
                        bAuthorized = arrayListInfo.get(i).isAuthorized();
                        m_bBusinessAccount = arrayListInfo.get(i).isForBusiness();
                        if (!m_bEvernote)
                            m_bSelectBussness = m_bBusinessAccount;
                        break;
                    }
                }
                processingProgress(false);

                // An authorized service reaches the folder step with m_bFromAuth set.
                if (bAuthorized) {
                    // go to step 4
                    m_bFromAuth = true;
                    m_bOAuthSetting = false;
                    m_nCurrentPos = 3;
                    initActivity();
                } else {
                    // Go to authorize Web page of service
                    if (m_bAllowOnlyBrowser) {
                        m_bOAuthSetting = false;
                        AlertDialog.Builder builder = new AlertDialog.Builder(m_curContext);
                        builder.setTitle(getResources().getString(R.string.btn_switch_authenticate));
                        builder.setMessage(getResources().getString(R.string.txt_google_oauth_nosetting));
                        builder.setPositiveButton(getResources().getString(R.string.btn_okey), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // nothing
                            }
                        });
                        builder.setCancelable(false);
                        builder.create().show();
                    }
                    else {
                        Intent cIntent = new Intent(m_curContext, WebViewActivity.class);
                        cIntent.putExtra("web_authorize", true);
                        cIntent.putExtra("web_view_title", m_displayServiceName);
                        cIntent.putExtra("web_url", m_authorizedUri);
                        cIntent.putExtra("web_redirect_url", m_authorizedRedirectUri);
                        startActivityForResult(cIntent, 1010);
                    }
                }
            }

            @Override
            protected void onFailure(SCloudError errorInfo, ArrayList<String> arrayListMessage) {

                MyLog.addLog(Tag, "getExtServicesList Failure. ErrorCode: " + String.valueOf(errorInfo.getErrCode()), true);
                m_bOAuthSetting = false;
                processingProgress(false);
                m_nCurrentPos = 1;

                AlertDialogFragment alert = AlertDialogFragment.getInstance(errorInfo, arrayListMessage);
                alert.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
                    @Override
                    public void onClick() {
                        initActivity();
                    }
                });
                alert.show(WizardSelectServiceActivity.this.getFragmentManager(), Tag);
            }
        }, 0);
    }

    /**
     * Builds a complete copy of map. At the folder step the selected category is patched with the
     * current choice; elsewhere every entry is sent unchanged. The copy goes to the server with
     * m_bDefault and the global options. Success moves back to the overview and reloads, unless
     * the wizard is already there; failure shows the error step.
     */
    private void settingProcess(final int settingMode) {

        processingProgress(true);
        mapSetImageProcessingSettings = new HashMap<>();

        for (Map.Entry entry : map.entrySet()) {

            initImageProcSettings();

            img_setting_fileFormat = ((ProcessingSettingInfo)entry.getValue()).getFileFormat();
            img_setting_pdfFileSplit = ((ProcessingSettingInfo)entry.getValue()).getPdfFileSplit();
            img_setting_autoRotation = ((ProcessingSettingInfo)entry.getValue()).isAutoRotation();
            img_setting_externalService = ((ProcessingSettingInfo)entry.getValue()).getExternalService();
            img_setting_displayServiceName = ((ProcessingSettingInfo)entry.getValue()).getDisplayServiceName();
            img_setting_syncExternalService = ((ProcessingSettingInfo)entry.getValue()).getSyncExternalService();
            img_setting_resolution = ((ProcessingSettingInfo)entry.getValue()).getResolution();
            img_setting_colorMode = ((ProcessingSettingInfo)entry.getValue()).getColorMode();
            img_setting_scanningSide = ((ProcessingSettingInfo)entry.getValue()).getScanningSide();
            img_setting_compression = ((ProcessingSettingInfo)entry.getValue()).getCompression();
            img_setting_blankPage = ((ProcessingSettingInfo)entry.getValue()).isBlankPage();
            img_setting_ocrLang = ((ProcessingSettingInfo)entry.getValue()).getOcrLang();
            img_setting_folderID = ((ProcessingSettingInfo)entry.getValue()).getFolderID();
            img_setting_folderPath = ((ProcessingSettingInfo)entry.getValue()).getFolderPath();
            img_setting_folderTitle = ((ProcessingSettingInfo)entry.getValue()).getFolderTitle();
            img_setting_external_service_type = ((ProcessingSettingInfo)entry.getValue()).getExternalServiceType();
            img_setting_external_service_authenticated = ((ProcessingSettingInfo)entry.getValue()).getExternalServiceAuthenticated();
            img_setting_e_document_mode = ((ProcessingSettingInfo)entry.getValue()).isEDocumentMode();
            img_setting_for_business_mode = ((ProcessingSettingInfo)entry.getValue()).isForBusinessMode();
            img_setting_searchable = ((ProcessingSettingInfo)entry.getValue()).getSearchable();
            img_setting_SearchMode = ((ProcessingSettingInfo)entry.getValue()).getSearchMode();
            img_setting_SearchLang = ((ProcessingSettingInfo)entry.getValue()).getSearchLang();
            img_setting_filename_rules = ((ProcessingSettingInfo)entry.getValue()).getFileNameRules();
            img_setting_filename_date_formate = ((ProcessingSettingInfo)entry.getValue()).getFileNameDateFormat();
            img_setting_filename_option = ((ProcessingSettingInfo)entry.getValue()).isFileNameOption();
            img_setting_filename_fixed = ((ProcessingSettingInfo)entry.getValue()).getFileNameFixed();
            img_setting_filename_date_type = ((ProcessingSettingInfo)entry.getValue()).getFileNameDateType();
            img_setting_filename_extract_rule = ((ProcessingSettingInfo)entry.getValue()).getFileNameExtractRule();
            img_setting_transfer_file_type = ((ProcessingSettingInfo)entry.getValue()).getTransferFileType();
            img_setting_ocr_country = ((ProcessingSettingInfo)entry.getValue()).getOcrCountry();
            img_setting_redeye_correction = ((ProcessingSettingInfo)entry.getValue()).isRedeyeCorrection();
            img_setting_fading_correction = ((ProcessingSettingInfo)entry.getValue()).isFadingCorrection();
            img_setting_automation_correction = ((ProcessingSettingInfo)entry.getValue()).isAutomationCorrection();

            // Only the folder step patches, and only the entry whose key equals the select type.
            if (m_nCurrentPos == 3 && ((String)entry.getKey()).toString().equals(getSelectType()))
            {
                // The service name and type are replaced only when either the stored or the chosen
                // service is NONE_SERVICE. Otherwise only folder, title and business mode change.
                // For example, stored NONE_SERVICE with a chosen service of type 1 writes that
                // name, type 1 and authenticated 1.
                if (m_currentName.equals(NONE_SERVICE) || m_selectName.equals(NONE_SERVICE)) {
                    img_setting_externalService = m_selectName;

                    img_setting_external_service_type = m_selectPPType;
                    if (img_setting_external_service_type == 1) {
                        img_setting_external_service_authenticated = 1;
                    }
                }
                // An ID and path of DEFAULT_KEYWORD are sent as they are when the default proposal
                // was kept.
                img_setting_folderID = m_selectFolderID;
                img_setting_folderPath = m_selectFolder;
                img_setting_folderTitle = m_selectTitle;
                img_setting_for_business_mode = m_bSelectBussness;
            }

            ProcessingSettingInfo processingSettingInfo = new ProcessingSettingInfo(
                    img_setting_fileFormat,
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
            mapSetImageProcessingSettings.put((String) entry.getKey(), processingSettingInfo);
        }

        // set imageProcSettings information to cloud
        SCloudSdkManager.setImageProcSetting(new SCloudSdkManager.SetImageProcSettingCallbacks() {
            @Override
            protected void onSuccess() {
                processingProgress(false);
                m_bWorking = false;

                if (isFinishing()) {
                    return;
                }
                // From the folder step it returns to the overview and reloads. A divide change
                // made on the overview needs no reload.
                if (m_nCurrentPos != 1) {
                    m_nCurrentPos = 1;
                    getSCloudInfo();
                }
                // Arms the copy-to-other-categories offer only for a per-type save that added a
                // "document" service.
                if (!m_bDefault && settingMode == SETTING_MODE_ADD_SERVICE) {
                    if (getSelectType() != null && getSelectType().equalsIgnoreCase("document")) {
                        m_bDocumentSetOK = true;
                    } else {
                        m_bDocumentSetOK = false;
                    }
                } else {
                    m_bDocumentSetOK = false;
                }
            }

            @Override
            protected void onFailure(SCloudError errorInfo, ArrayList<String> arrayListMessage) {
                MyLog.addLog(Tag, "setImageProcSetting Failure. ErrorCode: " + String.valueOf(errorInfo.getErrCode()), true);
                processingProgress(false);
                m_bWorking = false;

                if (isFinishing()) {
                    return;
                }
                // A failed clear leaves the category as stored, so the selection goes back to the
                // stored service.
                if (SETTING_MODE_DEL_SERVICE == settingMode && m_selectName.equals(NONE_SERVICE)) {
                    m_selectName = m_currentName;
                }
                // A failed mode change flips the radios back, and m_bDefault is reread from them
                // to stay consistent.
                if (SETTING_MODE_CHG_DIVIDE == settingMode) {
                    // radio change when change division error
                    if (m_bDefault) {
                        m_rdoDocumentSelect.setChecked(true);
                    } else {
                        m_rdoDefault.setChecked(true);
                    }
                    m_bDefault = m_rdoDefault.isChecked();
                }
                // For one error code with m_bFreee set, entry 1 of the message list is replaced
                // with a message formatted from the method ID and the code.
                if (errorInfo.getErrCode() == 66560 && m_bFreee) {
                    String msg = String.format(getResources().getString(R.string.scloud_err_bad_request_message_6_freee), String.valueOf(SCloudSdkManager.MethodEnum.setImageProcSetting.id), String.valueOf(errorInfo.getErrCode()));
                    arrayListMessage.set(1, msg);
                }
                // Proxy authentication errors also show an alert, on top of the error step below.
                if (SDKErrorManager.isProxyAuthenticationRequired(errorInfo.getErrCode())) {
                    AlertDialogFragment alert = AlertDialogFragment.getInstance(errorInfo, arrayListMessage);
                    alert.show(WizardSelectServiceActivity.this.getFragmentManager(), Tag);
                }
                m_arrayMsg = arrayListMessage;

                // The step where the save started is remembered so continue can return there.
                m_nErrRetPos = m_nCurrentPos;
                m_nCurrentPos = 5;
                initActivity();
            }
        }, mapSetImageProcessingSettings, m_bDefault, m_nFileNameRules, m_nFileNameDateFormat, m_bFileNameOption, m_strFilenameFixed, m_nFileNameDateType, m_nFeed, m_bIsReleaseHold, m_bRemoveStreak);
    }

    /**
     * Copies the "document" service to every other category that has none. "unclassified" and
     * "document" keep their values, and categories with their own service are untouched. Every
     * entry takes document's business mode. Success reloads the settings and redraws the current
     * step; failure shows the error step.
     */
    private void settingProcessSameAsDocument() {

        processingProgress(true);
        // Read once before the loop, since all copied categories use the same values. map must
        // contain "document".
        String documentExternalService = map.get("document").getExternalService();
        String documentDisplayServiceName = map.get("document").getDisplayServiceName();
        int documentType = map.get("document").getExternalServiceType();
        int documentAuthenticated = map.get("document").getExternalServiceAuthenticated();
        boolean documentBusinessMode = map.get("document").isForBusinessMode();

        mapSetImageProcessingSettings = new HashMap<>();
        for (Map.Entry entry : map.entrySet()) {

            initImageProcSettings();

            img_setting_fileFormat = ((ProcessingSettingInfo)entry.getValue()).getFileFormat();
            img_setting_pdfFileSplit = ((ProcessingSettingInfo)entry.getValue()).getPdfFileSplit();
            img_setting_autoRotation = ((ProcessingSettingInfo)entry.getValue()).isAutoRotation();

            if (((String)entry.getKey()).toString().equalsIgnoreCase("unclassified") || ((String)entry.getKey()).toString().equalsIgnoreCase("document")) {
                img_setting_externalService = ((ProcessingSettingInfo)entry.getValue()).getExternalService();
                img_setting_displayServiceName = ((ProcessingSettingInfo)entry.getValue()).getDisplayServiceName();
                img_setting_folderID = ((ProcessingSettingInfo)entry.getValue()).getFolderID();
                img_setting_folderPath = ((ProcessingSettingInfo)entry.getValue()).getFolderPath();
                img_setting_folderTitle = ((ProcessingSettingInfo)entry.getValue()).getFolderTitle();
                img_setting_external_service_type = ((ProcessingSettingInfo)entry.getValue()).getExternalServiceType();
                img_setting_external_service_authenticated = ((ProcessingSettingInfo)entry.getValue()).getExternalServiceAuthenticated();
            } else {
                String strCurrentService = ((ProcessingSettingInfo)entry.getValue()).getExternalService();
                if (strCurrentService.equalsIgnoreCase(NONE_SERVICE)) {
                    img_setting_externalService = documentExternalService;
                    img_setting_displayServiceName = documentDisplayServiceName;
                    // With m_bFreee set, a copied category reuses document's folder. Otherwise it
                    // gets the DEFAULT_KEYWORD placeholder.
                    if (m_bFreee) {
                        img_setting_folderID = map.get("document").getFolderID();
                        img_setting_folderPath = map.get("document").getFolderPath();
                        img_setting_folderTitle = map.get("document").getFolderTitle();
                    } else {
                        img_setting_folderID = DEFAULT_KEYWORD;
                        img_setting_folderPath = DEFAULT_KEYWORD;
                        if (m_bEvernote || m_bShoeboxed || m_bXero) {
                            img_setting_folderTitle = img_setting_folderPath;
                        } else {
                            img_setting_folderTitle = DEFAULT_KEYWORD.substring(DEFAULT_KEYWORD.lastIndexOf("/") + 1);
                        }
                    }
                    img_setting_external_service_type = documentType;
                    img_setting_external_service_authenticated = documentAuthenticated;
                } else {
                    img_setting_externalService = ((ProcessingSettingInfo) entry.getValue()).getExternalService();
                    img_setting_displayServiceName = ((ProcessingSettingInfo)entry.getValue()).getDisplayServiceName();
                    img_setting_folderID = ((ProcessingSettingInfo)entry.getValue()).getFolderID();
                    img_setting_folderPath = ((ProcessingSettingInfo)entry.getValue()).getFolderPath();
                    img_setting_folderTitle = ((ProcessingSettingInfo)entry.getValue()).getFolderTitle();
                    img_setting_external_service_type = ((ProcessingSettingInfo)entry.getValue()).getExternalServiceType();
                    img_setting_external_service_authenticated = ((ProcessingSettingInfo)entry.getValue()).getExternalServiceAuthenticated();
                }
            }

            img_setting_syncExternalService = ((ProcessingSettingInfo)entry.getValue()).getSyncExternalService();
            img_setting_resolution = ((ProcessingSettingInfo)entry.getValue()).getResolution();
            img_setting_colorMode = ((ProcessingSettingInfo)entry.getValue()).getColorMode();
            img_setting_scanningSide = ((ProcessingSettingInfo)entry.getValue()).getScanningSide();
            img_setting_compression = ((ProcessingSettingInfo)entry.getValue()).getCompression();
            img_setting_blankPage = ((ProcessingSettingInfo)entry.getValue()).isBlankPage();
            img_setting_ocrLang = ((ProcessingSettingInfo)entry.getValue()).getOcrLang();
            img_setting_e_document_mode = ((ProcessingSettingInfo)entry.getValue()).isEDocumentMode();
            // Business mode comes from "document" for every entry, including those that keep their
            // own service.
            img_setting_for_business_mode = documentBusinessMode;
            img_setting_searchable = ((ProcessingSettingInfo)entry.getValue()).getSearchable();
            img_setting_SearchMode = ((ProcessingSettingInfo)entry.getValue()).getSearchMode();
            img_setting_SearchLang = ((ProcessingSettingInfo)entry.getValue()).getSearchLang();
            img_setting_filename_rules = ((ProcessingSettingInfo)entry.getValue()).getFileNameRules();
            img_setting_filename_date_formate = ((ProcessingSettingInfo)entry.getValue()).getFileNameDateFormat();
            img_setting_filename_option = ((ProcessingSettingInfo)entry.getValue()).isFileNameOption();
            img_setting_filename_fixed = ((ProcessingSettingInfo)entry.getValue()).getFileNameFixed();
            img_setting_filename_date_type = ((ProcessingSettingInfo)entry.getValue()).getFileNameDateType();
            img_setting_filename_extract_rule = ((ProcessingSettingInfo)entry.getValue()).getFileNameExtractRule();
            img_setting_transfer_file_type = ((ProcessingSettingInfo)entry.getValue()).getTransferFileType();
            img_setting_ocr_country = ((ProcessingSettingInfo)entry.getValue()).getOcrCountry();
            img_setting_redeye_correction = ((ProcessingSettingInfo)entry.getValue()).isRedeyeCorrection();
            img_setting_fading_correction = ((ProcessingSettingInfo)entry.getValue()).isFadingCorrection();
            img_setting_automation_correction = ((ProcessingSettingInfo)entry.getValue()).isAutomationCorrection();

            ProcessingSettingInfo processingSettingInfo = new ProcessingSettingInfo(
                    img_setting_fileFormat,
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
            mapSetImageProcessingSettings.put((String) entry.getKey(), processingSettingInfo);
        }
        // set imageProcSettings information to cloud
        SCloudSdkManager.setImageProcSetting(new SCloudSdkManager.SetImageProcSettingCallbacks() {
            @Override
            protected void onSuccess() {
                processingProgress(false);
                m_bWorking = false;

                if (isFinishing()) {
                    return;
                }
                // m_nCurrentPos is not changed here, so the reload redraws the overview the dialog
                // was opened from.
                getSCloudInfo();
            }

            @Override
            protected void onFailure(SCloudError errorInfo, ArrayList<String> arrayListMessage) {
                MyLog.addLog(Tag, "setImageProcSetting Failure. ErrorCode: " + String.valueOf(errorInfo.getErrCode()), true);
                processingProgress(false);
                m_bWorking = false;

                if (isFinishing()) {
                    return;
                }
                if (SDKErrorManager.isProxyAuthenticationRequired(errorInfo.getErrCode()))
                {
                    AlertDialogFragment alert = AlertDialogFragment.getInstance(errorInfo, arrayListMessage);
                    alert.show(WizardSelectServiceActivity.this.getFragmentManager(), Tag);
                }
                m_arrayMsg = arrayListMessage;

                m_nErrRetPos = m_nCurrentPos;
                m_nCurrentPos = 5;
                initActivity();
            }
        }, mapSetImageProcessingSettings, m_bDefault, m_nFileNameRules, m_nFileNameDateFormat, m_bFileNameOption, m_strFilenameFixed, m_nFileNameDateType, m_nFeed, m_bIsReleaseHold, m_bRemoveStreak);
    }

    /**
     * Finds the service by name, starts its icon download, sets the toolbar title to its display
     * name, and returns whether it supports folder selection. A null name or a name missing from
     * the list returns false and leaves icon and title unchanged.
     */
    private boolean setServiceNameAndIcon(String strService, ArrayList<ExternalServicesInfo> arrayListInfo) {

        boolean bEnableFolderSelect = false;
        if (strService == null) return bEnableFolderSelect;

        for (int i = 0; i < arrayListInfo.size(); i++) {
            if (arrayListInfo.get(i).getExternalServiceName().equals(strService)) {
                IconDownloadTask task = new IconDownloadTask(m_imgService);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arrayListInfo.get(i).getServiceIconID());
                bEnableFolderSelect = arrayListInfo.get(i).isEnableFolderSelect();
                toolbar.setTitle(arrayListInfo.get(i).getDisplayServiceName());
                return bEnableFolderSelect;
            }
        }
        return bEnableFolderSelect;
    }

    /**
     * Loads one folder level for m_selectFolderID/m_selectFolder into m_listFolder, calling itself
     * again to reach the right level. A null result falls back to the root. With bGetParent,
     * outside the three flagged services, it lists the parent and searches for the current folder.
     * A search that misses climbs to the parent again. Business folders for m_bEvernote come from
     * a second request appended to the same list.
     */
    public void initList_Step4(final boolean bGetParent, final boolean bShowWarnning, final int nCallFrom) {

        processingProgress(true);
        // Remembers the folder being listed. The ".." row and the climbing search use it as their
        // search target.
        m_currentFolderID = m_selectFolderID;
        m_currentFolder = m_selectFolder;
        m_bNoBusinessFound = false;
        final List<CustomData_Menu4> listFolder = new ArrayList<CustomData_Menu4>();

        // get hierarchy information from cloud
        SCloudSdkManager.getHierarchyInfo(new SCloudSdkManager.GetHierarchyInfoCallbacks() {
            @Override
            protected void onSuccess(HierarchyInfo hierarchyInfo) {

                // An unknown folder restarts at the root: an empty path for m_bFreee, "/" for the
                // rest. The root load and the optional warning dialog run together, and the label
                // shows "root" until a listing selects a folder.
                if (hierarchyInfo == null) {
                    // folder not found: read root folder
                    m_selectFolderID = "";
                    if (m_bFreee) {
                        m_selectFolder = "";
                    } else {
                        m_selectFolder = "/";
                    }
                    m_bSearchFolder = false;
                    processingProgress(false);
                    initList_Step4(false, true, FROM_OTHER);
                    if (bShowWarnning) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(m_curContext);
                        if (m_bFreee) {
                            builder.setTitle("");
                            builder.setMessage(getResources().getString(R.string.txt_cloud_setting_save_service_step4_err_message2_freee));
                        } else {
                            builder.setTitle(getResources().getString(R.string.txt_cloud_setting_save_service_step4_err_title));
                            builder.setMessage(getResources().getString(R.string.txt_cloud_setting_save_service_step4_err_message1));
                        }
                        builder.setPositiveButton(getResources().getString(R.string.btn_okey), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showFolderTitle(null, "root", m_bSelectBussness);
                            }
                        });
                        builder.setCancelable(true);
                        builder.create().show();
                    } else {
                        showFolderTitle(null, "root", m_bSelectBussness);
                    }
                    return;
                }

                // Moves one level up so the current folder appears among its siblings, and
                // searches for it there.
                if (bGetParent && !m_bEvernote && !m_bShoeboxed && !m_bXero) {
                    // read parent folder and search the selected folder in it
                    m_searchFolderID = m_selectFolderID;
                    m_searchFolder = m_selectFolder;
                    m_bSearchFolder = true;
                    m_selectFolderID = hierarchyInfo.getParentID();
                    m_selectFolder = hierarchyInfo.getParentPath();
                    processingProgress(false);
                    initList_Step4(false, true, FROM_OTHER);
                    return;
                }

                m_parentID = hierarchyInfo.getParentID();
                m_parentFolder = hierarchyInfo.getParentPath();
                int nIndex;
                // The three flagged services never get a ".." row. An empty parent ID and path
                // also mean the top level. nIndex is where real folders start in listFolder.
                if ((m_parentID.isEmpty() && m_parentFolder.isEmpty()) || m_bEvernote || m_bShoeboxed || m_bXero) {
                    m_bParentExist = false;
                    nIndex = 0;
                } else {
                    CustomData_Menu4 parentData = new CustomData_Menu4();
                    parentData.setMenuItem(PARENT_FOLDER, 0);
                    listFolder.add(parentData);
                    m_bParentExist = true;
                    nIndex = 1;
                }

                if (hierarchyInfo.getChildArray().size() > 0) {
                    boolean bFound = false;
                    for (int i = 0; i < hierarchyInfo.getChildArray().size(); i++) {
                        ChildInfo childInfo = (ChildInfo) hierarchyInfo.getChildArray().get(i);
                        CustomData_Menu4 customData = new CustomData_Menu4();
                        // Menu IDs continue after the ".." row. With a parent, child 0 gets ID 1.
                        customData.setMenuItem(childInfo.getChildTitle(), i + nIndex);
                        customData.setFolderID(childInfo.getChildID());
                        customData.setFolderPath(childInfo.getChildPath());
                        customData.setFolderTitle(childInfo.getChildTitle());
                        // In this listing m_bEvernote folders are personal. Other services mark
                        // every folder with the account's business mode.
                        if (m_bEvernote) {
                            customData.setBusiness(false);
                        } else if (m_bBusinessAccount) {
                            customData.setBusiness(true);
                        } else {
                            customData.setBusiness(false);
                        }
                        if (m_bSearchFolder) {
                            if (m_searchFolderID.equals(customData.getFolderID())
                                    && m_searchFolder.equalsIgnoreCase(customData.getFolderPath())) {
                                customData.setRadioCheck(true);
                                m_selectFolderID = customData.getFolderID();
                                m_selectFolder = customData.getFolderPath();
                                m_selectTitle = customData.getFolderTitle();
                                m_bSelectBussness = customData.getBusiness();
                                // A personal match stops the business pass from applying its own
                                // first-folder fallback.
                                m_bNoBusinessFound = true;
                                bFound = true;
                            } else {
                                customData.setRadioCheck(false);
                            }
                        } else {
                            customData.setRadioCheck(false);
                        }
                        listFolder.add(customData);
                    }
                    // m_bEvernote with a business account leaves the fallback to the business
                    // pass. For everyone else, a miss either climbs or selects the first folder.
                    if (!bFound && (!m_bBusinessAccount || !m_bEvernote)) {
                        // The searched folder is not at this level, so the search climbs one level
                        // and looks for the folder just listed.
                        if (m_bSearchFolder && m_bParentExist) {
                            // search folder not found: read parent folder
                            m_searchFolderID = m_currentFolderID;
                            m_searchFolder = m_currentFolder;
                            m_bSearchFolder = true;
                            m_selectFolderID = m_parentID;
                            m_selectFolder = m_parentFolder;
                            processingProgress(false);
                            initList_Step4(false, true, FROM_OTHER);
                            return;
                        }
                        // select the first folder
                        CustomData_Menu4 firstData = listFolder.get(nIndex);
                        firstData.setRadioCheck(true);
                        listFolder.set(nIndex, firstData);
                    }
                } else if (!m_bParentExist && m_btnServiceStart != null) {
                    m_btnServiceStart.setEnabled(false);
                    m_btnServiceStart.setBackgroundResource(R.drawable.btn_disabled_selector);
                }

                // For m_bEvernote with a business account, business folders are requested and
                // appended. The stored folder is passed only when the current choice is a business
                // folder.
                if (m_bBusinessAccount && m_bEvernote) {
                    // get business folders from cloud
                    SCloudSdkManager.getHierarchyInfo(new SCloudSdkManager.GetHierarchyInfoCallbacks() {
                        @Override
                        protected void onSuccess(HierarchyInfo businessInfo) {

                            if (businessInfo != null) {
                                if (bGetParent && !m_bEvernote && !m_bShoeboxed && !m_bXero) {
                                    m_searchFolderID = m_selectFolderID;
                                    m_searchFolder = m_selectFolder;
                                    m_bSearchFolder = true;
                                    m_selectFolderID = businessInfo.getParentID();
                                    m_selectFolder = businessInfo.getParentPath();
                                    processingProgress(false);
                                    initList_Step4(false, true, FROM_OTHER);
                                    return;
                                }

                                m_parentID = businessInfo.getParentID();
                                m_parentFolder = businessInfo.getParentPath();
                                int nBusinessIndex;
                                if ((m_parentID.isEmpty() && m_parentFolder.isEmpty()) || m_bEvernote || m_bShoeboxed || m_bXero) {
                                    m_bParentExist = false;
                                    nBusinessIndex = 0;
                                } else {
                                    CustomData_Menu4 parentData = new CustomData_Menu4();
                                    parentData.setMenuItem(PARENT_FOLDER, 0);
                                    listFolder.add(parentData);
                                    m_bParentExist = true;
                                    nBusinessIndex = 1;
                                }

                                if (businessInfo.getChildArray().size() > 0) {
                                    boolean bBusinessFound = false;
                                    for (int i = 0; i < businessInfo.getChildArray().size(); i++) {
                                        ChildInfo childInfo = (ChildInfo) businessInfo.getChildArray().get(i);
                                        CustomData_Menu4 customData = new CustomData_Menu4();
                                        customData.setMenuItem(childInfo.getChildTitle(), i + nBusinessIndex);
                                        customData.setFolderID(childInfo.getChildID());
                                        customData.setFolderPath(childInfo.getChildPath());
                                        customData.setFolderTitle(childInfo.getChildTitle());
                                        customData.setBusiness(true);
                                        if (m_bSearchFolder) {
                                            if (m_searchFolderID.equals(customData.getFolderID())
                                                    && m_searchFolder.equalsIgnoreCase(customData.getFolderPath())) {
                                                customData.setRadioCheck(true);
                                                m_selectFolderID = customData.getFolderID();
                                                m_selectFolder = customData.getFolderPath();
                                                m_selectTitle = customData.getFolderTitle();
                                                m_bSelectBussness = customData.getBusiness();
                                                bBusinessFound = true;
                                            } else {
                                                customData.setRadioCheck(false);
                                            }
                                        } else {
                                            customData.setRadioCheck(false);
                                        }
                                        listFolder.add(customData);
                                    }
                                    // The fallback runs only when neither pass matched the
                                    // searched folder.
                                    if (!bBusinessFound && !m_bNoBusinessFound) {
                                        if (m_bSearchFolder && m_bParentExist) {
                                            m_searchFolderID = m_currentFolderID;
                                            m_searchFolder = m_currentFolder;
                                            m_bSearchFolder = true;
                                            m_selectFolderID = m_parentID;
                                            m_selectFolder = m_parentFolder;
                                            processingProgress(false);
                                            initList_Step4(false, true, FROM_OTHER);
                                            return;
                                        }
                                        CustomData_Menu4 firstData = listFolder.get(nBusinessIndex);
                                        firstData.setRadioCheck(true);
                                        listFolder.set(nBusinessIndex, firstData);
                                    }
                                } else if (!m_bParentExist && m_btnServiceStart != null) {
                                    m_btnServiceStart.setEnabled(false);
                                    m_btnServiceStart.setBackgroundResource(R.drawable.btn_disabled_selector);
                                }
                            }
                            // The adapter is set only after both passes, so the list appears once
                            // with personal and business folders together.
                            m_listFolder.setAdapter(new CustomAdapter_menu4(m_curContext, 0, listFolder));
                            processingProgress(false);
                            showFolderTitle(m_selectTitle, m_selectFolder, m_bSelectBussness);
                        }

                        @Override
                        protected void onFailure(SCloudError errorInfo, ArrayList<String> arrayListMessage) {
                            MyLog.addLog(Tag, "getHierarchyInfo Failure. ErrorCode: " + String.valueOf(errorInfo.getErrCode()), true);
                            processingProgress(false);
                            AlertDialogFragment alert = AlertDialogFragment.getInstance(errorInfo, arrayListMessage);
                            alert.show(WizardSelectServiceActivity.this.getFragmentManager(), Tag);
                            // Listing failures recover according to nCallFrom: the step is rebuilt
                            // without a server read, or the previous label is restored.
                            if (FROM_SAVE_CHANGE == nCallFrom) {
                                m_bReReadHierarchy = false;
                                initActivity();
                            } else if (FROM_PARENT_FOLDER != nCallFrom && FROM_CULLET != nCallFrom) {
                                showFolderTitle(m_selectTitle, m_selectFolder, m_bSelectBussness);
                            } else {
                                showFolderTitle("", m_oldTitle, m_bSelectBussness);
                            }
                        }
                    }, m_bSelectBussness ? m_selectFolderID : "", m_bSelectBussness ? m_selectFolder : "", m_selectName, true);
                } else {
                    m_listFolder.setAdapter(new CustomAdapter_menu4(m_curContext, 0, listFolder));
                    processingProgress(false);
                    showFolderTitle(m_selectTitle, m_selectFolder, m_bSelectBussness);
                }
            }

            @Override
            protected void onFailure(SCloudError errorInfo, ArrayList<String> arrayListMessage) {
                MyLog.addLog(Tag, "getHierarchyInfo Failure. ErrorCode: " + String.valueOf(errorInfo.getErrCode()), true);
                processingProgress(false);
                AlertDialogFragment alert = AlertDialogFragment.getInstance(errorInfo, arrayListMessage);
                alert.show(WizardSelectServiceActivity.this.getFragmentManager(), Tag);
                if (FROM_SAVE_CHANGE == nCallFrom) {
                    m_bReReadHierarchy = false;
                    initActivity();
                } else if (FROM_PARENT_FOLDER != nCallFrom && FROM_CULLET != nCallFrom) {
                    showFolderTitle(m_selectTitle, m_selectFolder, m_bSelectBussness);
                } else {
                    showFolderTitle("", m_oldTitle, m_bSelectBussness);
                }
            }
        }, m_bEvernote && m_bSelectBussness ? "" : m_selectFolderID,
                !m_bEvernote || !m_bSelectBussness ? m_selectFolder : "",
                m_selectName,
                !m_bEvernote && m_bBusinessAccount);
    }

    /**
     * Row model for the folder list. It also keeps the row's RadioButton and drill-in icon once
     * drawn, so selectedFolder can uncheck the other rows.
     */
    private class CustomData_Menu4 {

        private String strMenuItem;
        private int  nMenuId;
        private RadioButton rdoBtn;
        private ImageView imgCullet;
        private String strFolderID;
        private String strFolderPath;
        private String strFolderTitle;
        private boolean bRdoCheck;
        private boolean bBusiness;

        public void setMenuItem(String strItem, int nId){
            strMenuItem = strItem;
            nMenuId = nId;
        }
        public String getMenuItem(){
            return strMenuItem;
        }
        public int getMenuId(){
            return nMenuId;
        }
        public void setRadioButton(RadioButton rdoButton){
            rdoBtn = rdoButton;
        }
        public RadioButton getRadioButton(){
            return rdoBtn;
        }
        public void setImageCullet(ImageView imgVew){
            imgCullet = imgVew;
        }
        public ImageView getImageCullet(){
            return imgCullet;
        }
        public void setFolderID(String strFolderSelectID){
            strFolderID = strFolderSelectID;
        }
        public String getFolderID(){
            return strFolderID;
        }
        public void setFolderPath(String strFolderSelectPath){
            strFolderPath = strFolderSelectPath;
        }
        public String getFolderPath(){
            return strFolderPath;
        }
        public void setFolderTitle(String strFolderSelectTitle){
            strFolderTitle = strFolderSelectTitle;
        }
        public String getFolderTitle(){
            return strFolderTitle;
        }
        public void setRadioCheck(boolean bRdoCheckStatus){
            bRdoCheck = bRdoCheckStatus;
        }
        public boolean getRadioCheck(){
            return bRdoCheck;
        }
        public boolean getBusiness() {
            return bBusiness;
        }
        public void setBusiness(boolean bBusiness) {
            this.bBusiness = bBusiness;
        }
    }


    /**
     * Draws the ".." row or a folder row. The m_rdoSelect, m_imgCullet, m_imgSelect and
     * m_txtBusiness fields hold the views of the most recently drawn row.
     */
    private class CustomAdapter_menu4 extends ArrayAdapter<CustomData_Menu4> {

        List<CustomData_Menu4> m_folderList;
        private LayoutInflater layoutInflater;
        RadioButton m_rdoSelect;
        ImageView m_imgCullet;
        ImageView m_imgSelect;
        TextView m_txtBusiness;

        public CustomAdapter_menu4(Context context, int textViewResourceId,
                                   List<CustomData_Menu4> objects) {

            super(context, textViewResourceId, objects);

            layoutInflater = (LayoutInflater)context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            m_folderList = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final CustomData_Menu4 customData = (CustomData_Menu4) getItem(position);
            View view = convertView;

            // Recycled views are rebound in full below, unlike the service-list adapter.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.save_service_folder_list_item, null);
            }

            RelativeLayout rl_child = (RelativeLayout) view.findViewById(R.id.rl_child);
            RelativeLayout rl_parent = (RelativeLayout) view.findViewById(R.id.rl_parent);

            if (customData.getMenuItem().equals(PARENT_FOLDER)) {
                rl_child.setVisibility(View.GONE);
                rl_parent.setVisibility(View.VISIBLE);

                // Going up lists the parent and searches it for the folder being left, so that
                // folder comes back checked. The label is saved for a failure restore.
                rl_parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        m_searchFolderID = m_currentFolderID;
                        m_searchFolder = m_currentFolder;

                        // get to parent
                        m_selectFolderID = m_parentID;
                        m_selectFolder = m_parentFolder;
                        m_bSearchFolder = true;

                        // get old title
                        m_oldTitle = m_currentTitle;
                        initList_Step4(false, true, FROM_PARENT_FOLDER);
                    }
                });
            } else {
                rl_child.setVisibility(View.VISIBLE);
                rl_parent.setVisibility(View.GONE);

                m_imgSelect = (ImageView) view.findViewById(R.id.img_cullet);
                // The four flagged services hide the drill-in icon, so their folders can only be
                // picked at the shown level.
                if (m_bEvernote || m_bShoeboxed || m_bXero || m_bFreee) {
                    m_imgSelect.setVisibility(View.INVISIBLE);
                } else {
                    customData.setImageCullet(m_imgSelect);
                    // Drilling in selects the folder, then lists its children without a search, so
                    // the first child gets checked by the fallback.
                    m_imgSelect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            m_selectFolderID = customData.getFolderID();
                            m_selectFolder = customData.getFolderPath();
                            m_selectTitle = customData.getFolderTitle();
                            m_bSelectBussness = customData.getBusiness();
                            m_bSearchFolder = false;

                            // get old title
                            m_oldTitle = m_currentTitle;
                            initList_Step4(false, true, FROM_CULLET);
                        }
                    });
                    m_imgSelect.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {

                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    // The view captured on ACTION_DOWN is the one reset on
                                    // ACTION_UP or ACTION_CANCEL.
                                    m_imgCullet = customData.getImageCullet();
                                    m_imgCullet.setBackgroundResource(R.color.gray_to_darkgray_daynight_bg);
                                    break;
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                    m_imgCullet.setBackgroundResource(com.belnonex.pfu.camerascanner.R.color.transparent);
                                    break;
                            }

                            return false;
                        }
                    });
                }

                m_rdoSelect = (RadioButton) view.findViewById(R.id.rdo_select);
                m_rdoSelect.setText(customData.getMenuItem());
                m_txtBusiness =  (TextView)view.findViewById(R.id.txt_is_business_folder);
                // The business label is scaled to 80 percent of the radio text, as on the step
                // layout.
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                float density = metrics.density;
                float textSize = m_rdoSelect.getTextSize() / density;
                m_txtBusiness.setTextSize((float)(0.8 * textSize));
                if (customData.getBusiness()) {
                    m_txtBusiness.setText(R.string.txt_is_business);
                } else {
                    m_txtBusiness.setText("");
                }
                m_rdoSelect.setChecked(customData.getRadioCheck());
                customData.setRadioButton(m_rdoSelect);

                // Each time a checked row is drawn it becomes the selection and updates the label.
                // This is how the fallback and search results reach the m_select* fields.
                if (customData.getRadioCheck()) {
                    m_selectFolderID = customData.getFolderID();
                    m_selectFolder = customData.getFolderPath();
                    m_selectTitle = customData.getFolderTitle();
                    m_bSelectBussness = customData.getBusiness();
                    showFolderTitle(m_selectTitle, m_selectFolder, m_bSelectBussness);
                }
                m_rdoSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // set selected folder
                        selectedFolder(customData);
                    }
                });
                rl_child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // set selected folder
                        selectedFolder(customData);
                    }
                });
            }
            return view;
        }

        /**
         * Unchecks every folder row, skipping the ".." row at index 0 when present, then checks
         * the tapped row and makes it the selection.
         */
        private void selectedFolder(CustomData_Menu4 customData) {

            int nIndex = (m_bParentExist) ? 1 : 0;  // There is parent folder after second folder display.

            for (int i = nIndex; i < m_folderList.size(); i++) {
                // set RadioButton false for all RadioButton
                CustomData_Menu4 tmpData;
                tmpData = (CustomData_Menu4) getItem(i);
                // Rows never drawn have no RadioButton yet, so only their stored check flag is
                // cleared.
                if (tmpData.getRadioButton() != null)
                    tmpData.getRadioButton().setChecked(false);
                tmpData.setRadioCheck(false);
            }
            customData.getRadioButton().setChecked(true);
            customData.setRadioCheck(true);
            m_selectFolderID = customData.getFolderID();
            m_selectFolder = customData.getFolderPath();
            m_selectTitle = customData.getFolderTitle();
            m_bSelectBussness = customData.getBusiness();
            showFolderTitle(m_selectTitle, m_selectFolder, m_bSelectBussness);
            // Overwrites the text showFolderTitle just set. The label shows the folder title while
            // m_currentTitle keeps the path.
            m_txtSelFolder.setText(m_selectTitle);
        }
    }

    /**
     * Chooses the label: the path, unless it is empty or m_bShoeboxed or m_bXero is set, in which
     * case the title is used. For example, path "/A/B" with title "B" shows "/A/B".
     * selectFolderPath must not be null.
     */
    private void showFolderTitle(String selectTitle, String selectFolderPath, boolean bBusiness) {

        if (selectFolderPath.isEmpty() || m_bShoeboxed || m_bXero) {
            m_currentTitle = selectTitle;
        } else {
            m_currentTitle = selectFolderPath;
        }
        m_txtSelFolder.setText(m_currentTitle);
        if (bBusiness)
        {
            m_txtBusinessFolder.setText(R.string.txt_is_business);
        } else {
            m_txtBusinessFolder.setText("");
        }
    }
    public String getSelectType() {

        return strSelectType;

    }

    /**
     * Set by the step 2 row listeners before the service list or folder step is built, which read
     * it.
     */
    public void setSelectType(String strService) {

        strSelectType = strService;

    }

    public CustomData_Step3 getSelectServiceItem() {

        return m_selectServiceItem;

    }

    public void setSelectServiceItem(CustomData_Step3 serviceItem) {

        m_selectServiceItem = serviceItem;

    }

    /**
     * Updates one category tile of the overview and its flags. A stored service shows its icon and
     * sets the matching selected flag. NONE_SERVICE shows the "not set" text and clears the mode's
     * enable flag. A null key or value is ignored.
     */
    public void initList_Step2(String serviceType, ProcessingSettingInfo processingSetting, ArrayList<ExternalServicesInfo> arrayListInfo) {

        if (serviceType == null || processingSetting == null) {
            return;
        }

        if (serviceType.equals("unclassified")) {
            if (!processingSetting.getExternalService().equals(NONE_SERVICE)) {
                // Show External Service icon to default button
                for (int i = 0; i < arrayListInfo.size(); i++) {
                    if (arrayListInfo.get(i).getExternalServiceName().equals(processingSetting.getExternalService())) {
                        IconDownloadTask task = new IconDownloadTask(imgService_Default);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arrayListInfo.get(i).getServiceIconID());
                        break;
                    }
                }
                m_txtDefaultService.setVisibility(View.GONE);
                imgService_Default.setVisibility(View.VISIBLE);
                // change button property
                m_button.setEnabled(true);
                m_pbBottomBar.setProgress(90);
                m_button.setBackgroundResource(R.drawable.button_normal_light_blue);
            } else {
                m_txtDefaultService.setVisibility(View.VISIBLE);
                m_txtDefaultService.setText(getResources().getString(R.string.txt_cloud_setting_save_service_step2_nosetting));
                imgService_Default.setVisibility(View.GONE);
                // A default tile without a service blocks the next button in default mode.
                m_bBtnEnable_off = false;
            }
        } else if (serviceType.equals("document")) {
            if (!processingSetting.getExternalService().equals(NONE_SERVICE)) {
                // Show External Service icon to document button
                for (int i = 0; i < arrayListInfo.size(); i++) {
                    if (arrayListInfo.get(i).getExternalServiceName().equals(processingSetting.getExternalService())) {
                        IconDownloadTask task = new IconDownloadTask(imgService_Document);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arrayListInfo.get(i).getServiceIconID());
                        break;
                    }
                }
                m_txtDocumentService.setVisibility(View.GONE);
                imgService_Document.setVisibility(View.VISIBLE);
                // Document, card, photo and receipt each clear m_bBtnEnable_on when unset, so
                // per-type mode needs all four assigned.
                m_bDocumentServiceSelected = true;
            } else {
                m_txtDocumentService.setVisibility(View.VISIBLE);
                m_txtDocumentService.setText(getResources().getString(R.string.txt_cloud_setting_save_service_step2_nosetting));
                imgService_Document.setVisibility(View.GONE);
                m_bBtnEnable_on = false;
            }
        } else if (serviceType.equals("card")) {
            if (!processingSetting.getExternalService().equals(NONE_SERVICE)) {
                // Show External Service icon to card button
                for (int i = 0; i < arrayListInfo.size(); i++) {
                    if (arrayListInfo.get(i).getExternalServiceName().equals(processingSetting.getExternalService())) {
                        IconDownloadTask task = new IconDownloadTask(imgService_Card);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arrayListInfo.get(i).getServiceIconID());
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
        } else if (serviceType.equals("photo")) {
            if (!processingSetting.getExternalService().equals(NONE_SERVICE)) {
                // Show External Service icon to photo button
                for (int i = 0; i < arrayListInfo.size(); i++) {
                    if (arrayListInfo.get(i).getExternalServiceName().equals(processingSetting.getExternalService())) {
                        IconDownloadTask task = new IconDownloadTask(imgService_Photo);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arrayListInfo.get(i).getServiceIconID());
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
        } else if (serviceType.equals("receipt")) {
            if (!processingSetting.getExternalService().equals(NONE_SERVICE)) {
                // Show External Service icon to receipt button
                for (int i = 0; i < arrayListInfo.size(); i++) {
                    if (arrayListInfo.get(i).getExternalServiceName().equals(processingSetting.getExternalService())) {
                        IconDownloadTask task = new IconDownloadTask(imgService_Receipt);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arrayListInfo.get(i).getServiceIconID());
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

    /**
     * Sets the list height to the sum of row heights plus dividers. For example, three rows of 120
     * px with 2 px dividers give 360 + 2 * 2 = 364. measure(0, 0) measures each row unconstrained.
     */
    public void setListViewHeight(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        int totalHeight = 0;
        int itemHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            itemHeight = listItem.getMeasuredHeight();
            totalHeight += itemHeight;
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * Tells initList_Step3 which category lists one service belongs to.
     */
    private class MultiServiceSelect {
        private boolean document = false;
        private boolean card = false;
        private boolean receipt = false;
        private boolean photo = false;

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
    }

    // type and doctype are bit masks: 1 document, 2 card, 4 receipt, 8 photo (doctype 0x10: unclassified)
    private MultiServiceSelect ExternalServicetype2(int type, int doctype) {
        // Default mode: a service without the 0x10 bit in doctype goes nowhere, otherwise type
        // alone decides. For example, type 3 with doctype 0x11 lands in the document and card
        // lists.
        if (m_bDefault) {
            if ((doctype & 0x10) == 0) {
                return new MultiServiceSelect();
            }
            MultiServiceSelect multiServiceSelect = new MultiServiceSelect();
            if ((type & 1) == 1) {
                multiServiceSelect.setDocument(true);
            }
            if ((type & 2) == 2) {
                multiServiceSelect.setCard(true);
            }
            if ((type & 4) == 4) {
                multiServiceSelect.setReceipt(true);
            }
            if ((type & 8) == 8) {
                multiServiceSelect.setPhoto(true);
            }
            return multiServiceSelect;
        } else {
            // Per-type mode requires doctype to allow the selected category, then type picks the
            // lists. For example, selecting "card" with type 3 and doctype 2 gives document and
            // card. Any other select type, such as "unclassified", gives no list.
            MultiServiceSelect multiServiceSelect = new MultiServiceSelect();
            if (getSelectType().equals("document")) {
                if ((type & 1) == 1 && (doctype & 1) == 1) {
                    multiServiceSelect.setDocument(true);
                }
                if ((type & 2) == 2 && (doctype & 1) == 1) {
                    multiServiceSelect.setCard(true);
                }
                if ((type & 4) == 4 && (doctype & 1) == 1) {
                    multiServiceSelect.setReceipt(true);
                }
                if ((type & 8) == 8 && (doctype & 1) == 1) {
                    multiServiceSelect.setPhoto(true);
                }
            } else if (getSelectType().equals("card")) {
                if ((type & 1) == 1 && (doctype & 2) == 2) {
                    multiServiceSelect.setDocument(true);
                }
                if ((type & 2) == 2 && (doctype & 2) == 2) {
                    multiServiceSelect.setCard(true);
                }
                if ((type & 4) == 4 && (doctype & 2) == 2) {
                    multiServiceSelect.setReceipt(true);
                }
                if ((type & 8) == 8 && (doctype & 2) == 2) {
                    multiServiceSelect.setPhoto(true);
                }
            } else if (getSelectType().equals("receipt")) {
                if ((type & 1) == 1 && (doctype & 4) == 4) {
                    multiServiceSelect.setDocument(true);
                }
                if ((type & 2) == 2 && (doctype & 4) == 4) {
                    multiServiceSelect.setCard(true);
                }
                if ((type & 4) == 4 && (doctype & 4) == 4) {
                    multiServiceSelect.setReceipt(true);
                }
                if ((type & 8) == 8 && (doctype & 4) == 4) {
                    multiServiceSelect.setPhoto(true);
                }
            } else if (getSelectType().equals("photo")) {
                if ((type & 1) == 1 && (doctype & 8) == 8) {
                    multiServiceSelect.setDocument(true);
                }
                if ((type & 2) == 2 && (doctype & 8) == 8) {
                    multiServiceSelect.setCard(true);
                }
                if ((type & 4) == 4 && (doctype & 8) == 8) {
                    multiServiceSelect.setReceipt(true);
                }
                if ((type & 8) == 8 && (doctype & 8) == 8) {
                    multiServiceSelect.setPhoto(true);
                }
            }
            return multiServiceSelect;
        }
    }

    /**
     * Handles the in-app authorization result only. A null result redraws the current step. A
     * positive "authorize_result" refreshes the business mode and opens the folder step with
     * m_bFromAuth set. Any other answer redraws. Extras are assumed present whenever data is not
     * null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1010) {
            // result of the authorize web view
            if(data == null) {
                initActivity();
            } else {
                if (data.getExtras().getBoolean("authorize_result")) {
                    m_bFromAuth = true;
                    m_nCurrentPos = 3;
                    processingProgress(true);
                    SCloudSdkManager.getExtServicesList(new SCloudSdkManager.GetExtServicesListCallbacks() {
                        @Override
                        protected void onSuccess(ArrayList<ExternalServicesInfo> arrayListInfo) {

                            for (int i = 0; i < arrayListInfo.size(); i++) {
                                if (arrayListInfo.get(i).getExternalServiceName().equals(m_selectName)) {
                                    m_bBusinessAccount = arrayListInfo.get(i).isForBusiness();
                                    if (!m_bEvernote)
                                        m_bSelectBussness = m_bBusinessAccount;
                                    break;
                                }
                            }
                            // The progress dialog opened above is replaced by the one the folder
                            // step opens.
                            initActivity();
                        }

                        @Override
                        protected void onFailure(SCloudError errorInfo, ArrayList<String> arrayListMessage) {
                            processingProgress(false);
                            MyLog.addLog(Tag, "getExtServicesList Failure. ErrorCode: " + String.valueOf(errorInfo.getErrCode()), true);
                            AlertDialogFragment alert = AlertDialogFragment.getInstance(errorInfo, arrayListMessage);
                            alert.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
                                @Override
                                public void onClick() {
                                    onBackPressed();
                                }
                            });
                            alert.show(WizardSelectServiceActivity.this.getFragmentManager(), Tag);
                        }
                    }, 0);
                } else {
                    initActivity();
                }
            }
        }
    }

    /**
     * Keeps at most one progress dialog. Showing first dismisses any existing one, and hiding is
     * harmless when none is up.
     */
    private void processingProgress(boolean show) {
        if(show){
            if(m_progressDialog != null){
                m_progressDialog.dismiss();
                m_progressDialog = null;
            }

            m_progressDialog = MyProgressDialog.show(m_curContext, getResources().getString(R.string.progress_msg));
        }else{
            if(m_progressDialog != null){
                m_progressDialog.dismiss();
                m_progressDialog = null;
            }
        }
    }

    /**
     * Offers to copy the document service to the categories without one. The set button runs
     * settingProcessSameAsDocument; the other button and cancel leave everything as it is.
     */
    private void fourSettingDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_curContext);

        builder.setTitle(getResources().getString(R.string.txt_cloud_setting_save_service_step2_4Setting_title));
        builder.setMessage(getResources().getString(R.string.txt_cloud_setting_save_service_step2_4Setting_mes));

        builder.setPositiveButton(getResources().getString(R.string.btn_set), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // set 4 service
                settingProcessSameAsDocument();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.btn_not_set), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }
}
