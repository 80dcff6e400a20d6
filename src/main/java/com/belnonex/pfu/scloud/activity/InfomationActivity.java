/*
 * Shows the app's information screen: the version text, links that open the EULA, agreement,
 * privacy policy and license pages in web-view activities, online help, and the server currently
 * in use. onCreate wires up the views and picks a distributor code, from stored data, a
 * country-info request or the device locale. onClick later uses that code to choose which
 * agreement and privacy page to open. Holding the app icon opens a hidden dialog to switch logging
 * on or off or send the log, and, after enough taps on the app row, a server URL editor in
 * showServerChangeDlg. Saving a new server clears push registration and the access token, starts
 * ScanTraceActivity and ends the process through the closeApplication flag, which onDestroy
 * checks.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.belnonex.pfu.mobile.device.PFUDeviceManager;
import com.belnonex.pfu.mobile.device.PFUSSDeviceManager;
import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AlertDialogFragment;
import com.belnonex.pfu.scloud.CountryInfo;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.ProductFlavor;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.ScanTraceActivity;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.gcm.GcmRegister;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.MyAlertDialogFragment;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.MyProgressDialog;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;
import com.belnonex.pfu.scloud.util.SDKErrorManager;
import com.belnonex.pfu.scloud.util.WebViewActivity;
import com.belnonex.pfu.scloud.util.WebViewActivityForEULA;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * @file InfomationActivity
 * @brief This Activity shows a information.
 */

public class InfomationActivity extends AppCompatActivity implements View.OnTouchListener,
        View.OnClickListener {

    // Display mode contents
    private static final int DISP_MODE_CLOSE = 0;
    /**
     * Values for the "display_mode" intent extra. DISP_MODE_CLOSE, the default, gives a close
     * icon. DISP_MODE_BACK gives a back icon and the about title, and also makes each opened web
     * page receive "button_back".
     */
    private static final int DISP_MODE_BACK = 1;

    /**
     * Stays null, and onCreate returns early, if the layout has no toolbar view.
     */
    private Toolbar toolbar;

    // Display mode
    private int displayMode;

    /**
     * Rows of the info section, looked up inside m_layoutInfo. Each tappable row uses this
     * activity as both its touch listener (press highlight) and its click listener.
     */
    private TextView m_txtUseConditions;
    private TextView m_txtAgreement;
    private TextView m_txtPolicy;
    private TextView m_txtLicense;
    private TextView m_txtVersion;
    private TextView m_txtServer;
    private Context m_context;

    //log select dialog
    private int m_selectItem = 0;

    /**
     * Parallel resource arrays: entry i of m_strServerTitle labels the URL at entry i of
     * m_strServerUrl. The lookup code indexes both with the same index and reads
     * m_strServerUrl[0], so both must be non-empty and of equal length.
     */
    private String[] m_strServerTitle;
    private String[] m_strServerUrl;
    /**
     * Index of the stored server URL in m_strServerUrl, or -1 when the stored URL is not in the
     * list. It is set by showCurrentServer and preselects that entry in the server dialog.
     */
    private int m_selectServer = -1;

    private LinearLayout m_layoutInfo;
    private LinearLayout m_layoutServer;

    /**
     * Set when the policy or help row starts its action. Until onResume clears it, further taps on
     * those two rows do nothing, so a quick double tap cannot open the page twice.
     */
    private boolean m_bWorking = false;
    private TextView m_txtHelp;

    // Log Mode
    private int mLogMode;
    /**
     * Log tag passed to MyLog and used as the fragment tag for the error dialogs.
     */
    private String Tag = "InfomationActivity";

    // User settings menu tapped count.
    private int m_nTapCount = 0;
    /**
     * Each tap on this row adds one to m_nTapCount. The counter is never reset while the activity
     * lives, so taps add up across long presses.
     */
    private LinearLayout m_llAppTap;

    // App Icon. this is used for check long press.
    private ImageView m_imgApp;
    /**
     * Device manager whose log level follows the log mode chosen in the hidden dialog: mode 0 sets
     * level 1 and mode 1 sets level 3.
     */
    private PFUDeviceManager dmObject = null;

    // Progress Dialog
    private MyProgressDialog m_progressDialog;

    /**
     * Distributor code set in onCreate. Outside the JP and EU regions it picks which agreement and
     * privacy URL onClick opens.
     */
    private String strDistributor = "";
    private boolean checkDistributor = false;
    /**
     * Set only just before finish() in the restart dialog. onDestroy then ends the whole process
     * instead of only this activity.
     */
    private boolean closeApplication = false;

    /**
     * Create intent
     *
     * @param context Context
     * @return Intent
     */
    public static Intent createIntent(final Context context) {
        // The returned intent has no "display_mode" extra, so the screen opens in DISP_MODE_CLOSE
        // with a close icon.
        return new Intent(context, InfomationActivity.class);
    }

    /**
     * The order of steps matters here. The server arrays must be loaded before showCurrentServer
     * runs, the distributor must be decided before any link row is tapped, and initView fills in
     * the version text last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait on every screen size class except xlarge. On xlarge screens the system is
        // left to choose the orientation.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            // Screen orientation
            this.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // Screen orientation
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        setContentView(R.layout.infomation);

        m_context = this;

        toolbar = findViewById(R.id.toolbar);
        // With no toolbar the method returns at once, so none of the views, listeners, distributor
        // logic or version text below are set up.
        if (toolbar == null) {
            return ;
        }
        setSupportActionBar(toolbar);
        // setSupportActionBar has just been called with a toolbar, so getSupportActionBar returns
        // it here. The toolbar's own title set below is shown instead of the action bar title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setTitle(getResources().getString(R.string.info_title));
        toolbar.setTitleTextColor(Color.WHITE);

        CommonUtils.marqueeTitle(toolbar);

        // Initialize
        m_strServerTitle = getResources().getStringArray(R.array.scloud_server_title_entry);

        m_strServerUrl = getResources().getStringArray(R.array.scloud_server_entry);

        // m_layoutInfo holds the link rows and m_layoutServer the server row. showCurrentServer
        // shows or hides m_layoutServer.
        m_layoutInfo = findViewById(R.id.layout_info1);
        m_layoutServer = findViewById(R.id.layout_server);

        m_txtHelp = m_layoutInfo.findViewById(R.id.txt_help);
        m_txtUseConditions = m_layoutInfo.findViewById(R.id.txt_use_conditions);
        m_txtAgreement = m_layoutInfo.findViewById(R.id.txt_agreement);
        m_txtPolicy = m_layoutInfo.findViewById(R.id.txt_policy);
        m_txtLicense = m_layoutInfo.findViewById(R.id.txt_license);
        m_txtVersion = m_layoutInfo.findViewById(R.id.txt_version);
        // The server text is looked up from the whole activity layout, not from m_layoutInfo.
        m_txtServer = findViewById(R.id.txt_server);

        // Needs both server arrays and both server views assigned above, since it indexes the
        // arrays and changes the visibility of m_layoutServer.
        showCurrentServer();

        // m_txtVersion gets no listeners, so only these five rows show the press highlight and
        // react to clicks.
        m_txtHelp.setOnTouchListener(this);
        m_txtHelp.setOnClickListener(this);
        m_txtUseConditions.setOnTouchListener(this);
        m_txtUseConditions.setOnClickListener(this);
        m_txtAgreement.setOnTouchListener(this);
        m_txtAgreement.setOnClickListener(this);
        m_txtPolicy.setOnTouchListener(this);
        m_txtPolicy.setOnClickListener(this);
        m_txtLicense.setOnTouchListener(this);
        m_txtLicense.setOnClickListener(this);

        // Any value other than 0 or 1 matches neither branch, so the toolbar keeps its default
        // navigation icon and the info title.
        displayMode = getIntent().getIntExtra("display_mode", DISP_MODE_CLOSE);
        if (displayMode == DISP_MODE_CLOSE) {
            toolbar.setNavigationIcon(R.drawable.close);
        } else if (DISP_MODE_BACK == displayMode) {
            toolbar.setNavigationIcon(R.drawable.ic_menu_back);
            toolbar.setTitle(getResources().getString(R.string.pref_title_about));
        }

        // Devicemanager
        dmObject = PFUDeviceManager.getDeviceManagerWithType(PFUSSDeviceManager.class,
                4150,
                m_context);

        // Get log mode
        mLogMode = PreferenceManager.getDefaultSharedPreferences(m_context)
                .getInt("logmode", 0);

        // Tap counter used as a gate: the server URL item is added to the hidden dialog only after
        // at least 10 taps here.
        m_llAppTap = findViewById(R.id.ll_app_tap);
        m_llAppTap.setClickable(true);
        m_llAppTap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_nTapCount++;
            }
        });

        // A long press on the icon only schedules a check. The dialog opens only if the icon is
        // still pressed 5 seconds after the long-click fires.
        m_imgApp = findViewById(R.id.img_app);
        m_imgApp.setLongClickable(true);
        m_imgApp.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A Handler created on the UI thread posts the runnable back to that thread, so
                // the dialog code below runs where views may be touched.
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        // Re-checks the press state after the delay. If the finger was lifted
                        // within the 5 seconds, nothing happens.
                        if (m_imgApp.isPressed()) {
                            // Long Click event.
                            MyLog.addLog(Tag, "App icon long clicked. start logmode select.", false);

                            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            vibrator.vibrate(500);

                            // The order of these items fixes the meaning of the index read in the
                            // OK handler: 0 = log off, 1 = log on, 2 = send log, 3 = select
                            // server.
                            final String[] items = {
                                    getResources().getString(R.string.log_output_log_off),
                                    getResources().getString(R.string.log_output_log_on),
                                    getResources().getString(R.string.log_output_log_send),
                                    getResources().getString(R.string.log_output_select_url)
                            };

                            final String[] itemsDefaultDebug = {
                                    getResources().getString(R.string.log_output_log_off),
                                    getResources().getString(R.string.log_output_log_on),
                                    getResources().getString(R.string.log_output_log_send)
                            };

                            final String[] itemDisp;
                            // Example: after 9 taps, 10 > 9, so only the three log items are shown
                            // and case 3 cannot be chosen. After 10 or more taps the four-item
                            // list is used.
                            int nMaxTapCount = 10;
                            if (nMaxTapCount > m_nTapCount) {
                                // Not enough taps: log items only
                                itemDisp = itemsDefaultDebug;
                            } else {
                                // Enough taps: also offer server URL selection
                                itemDisp = items;
                            }

                            // Not cancelable, so the dialog closes only through OK or Cancel.
                            AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                            builder.setCancelable(false);
                            builder.setTitle(getResources().getString(R.string.
                                    log_output_title));

                            // Starts the selection at the saved mode, so pressing OK without
                            // touching the list re-applies the current mode. This dialog only ever
                            // saves 0 or 1, so the preselected item is off or on.
                            m_selectItem = mLogMode;
                            builder.setSingleChoiceItems(itemDisp, mLogMode, new
                                    DialogInterface
                                            .OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only records the choice. Nothing is applied until OK
                                            // is pressed.
                                            m_selectItem = which;
                                        }
                                    }
                            );

                            builder.setPositiveButton(getResources().getString(R.string.btn_okey),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Cases 0 and 1 save the mode to preferences, mirror
                                            // it in mLogMode and set the device log level. Case 2
                                            // opens a confirmation before sharing the log zip.
                                            // Case 3 switches to the server dialog.
                                            MyLog.addLog(Tag, "AlertDialog onClick(). selected = " +
                                                    String.valueOf(m_selectItem), false);

                                            switch (m_selectItem) {
                                                case 0:
                                                    // Log mode off
                                                    setLogMode(m_context, m_selectItem);
                                                    mLogMode = m_selectItem;
                                                    // Saving to preferences and updating mLogMode
                                                    // together keeps the next dialog's preselection in
                                                    // step with what is stored.
                                                    dmObject.setLogLevel(1);
                                                    break;

                                                case 1:
                                                    // Log mode on
                                                    setLogMode(m_context, m_selectItem);
                                                    mLogMode = m_selectItem;
                                                    dmObject.setLogLevel(3);
                                                    break;

                                                case 2:
                                                    // Log send.
                                                    new AlertDialog.Builder(m_context)
                                                            .setTitle(
                                                                    getResources().
                                                                            getString(
                                                                                    R.
                                                                                            string.log_output_log_send_confirm_title))
                                                            .setMessage(
                                                                    getResources().
                                                                            getString(
                                                                                    R.
                                                                                            string.log_output_log_send_confirm_msg))
                                                            .setPositiveButton(R.string.btn_ok,
                                                                    new DialogInterface.
                                                                            OnClickListener() {
                                                                        @Override
                                                                        public void onClick(
                                                                                DialogInterface
                                                                                        dialog,
                                                                                int which) {
                                                                            // Get file path.
                                                                            String filePath = MyLog.getZipFilePath();
                                                                            // A null or empty path means there is no log zip to
                                                                            // send, which leads to the toast in the else branch.
                                                                            if (null != filePath
                                                                                    && true != filePath.equals("")) {
                                                                                // Create File.
                                                                                File zipFile = new
                                                                                        File(filePath);
                                                                                // create Uri.
                                                                                Uri sendUri = FileProvider.getUriForFile(MyApplication.getAppContext(), "com.belnonex.pfu.scloud.fileprovider", zipFile);
                                                                                // create Intent.
                                                                                Intent sendIntent = new
                                                                                        Intent(Intent.ACTION_SEND);
                                                                                // Sends the zip as a content URI from the app's
                                                                                // FileProvider authority with type application/zip.
                                                                                // The title and subject extras carry the same
                                                                                // string.
                                                                                sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                                                                sendIntent
                                                                                        .putExtra
                                                                                                (Intent
                                                                                                        .EXTRA_TITLE,
                                                                                                        getResources
                                                                                                                ().getString
                                                                                                                (R
                                                                                                                        .string
                                                                                                                        .log_output_log_send_subject));
                                                                                sendIntent
                                                                                        .putExtra
                                                                                                (Intent
                                                                                                        .EXTRA_SUBJECT,
                                                                                                        getResources
                                                                                                                ().getString
                                                                                                                (R
                                                                                                                        .string
                                                                                                                        .log_output_log_send_subject));

                                                                                sendIntent
                                                                                        .putExtra
                                                                                                (Intent.EXTRA_STREAM,
                                                                                                        sendUri);
                                                                                sendIntent
                                                                                        .setType
                                                                                                ("application/zip");
                                                                                // The share intent is started only when some
                                                                                // activity can handle it. Otherwise the user is told
                                                                                // sharing failed.
                                                                                if (CommonUtils.checkImplicitIntent(sendIntent)) {
                                                                                    // Start intent.
                                                                                    startActivity(sendIntent);
                                                                                } else {
                                                                                    // Above Android 11 (API R) the failure is shown as a
                                                                                    // dialog fragment with an OK button that does
                                                                                    // nothing more. On API 30 and lower a long toast is
                                                                                    // shown instead.
                                                                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                                                                                        MyAlertDialogFragment
                                                                                                alertFragment = MyAlertDialogFragment
                                                                                                .
                                                                                                        getInstance
                                                                                                                (
                                                                                                                        null,
                                                                                                                        MyApplication
                                                                                                                                .
                                                                                                                                        getAppContext
                                                                                                                                                ()
                                                                                                                                .
                                                                                                                                        getResources
                                                                                                                                                ().
                                                                                                                                        getString
                                                                                                                                                (R
                                                                                                                                                        .
                                                                                                                                                        string
                                                                                                                                                        .
                                                                                                                                                        share_open_failed),
                                                                                                                        1,
                                                                                                                        MyApplication
                                                                                                                                .
                                                                                                                                        getAppContext
                                                                                                                                                ()
                                                                                                                                .
                                                                                                                                        getResources
                                                                                                                                                ().
                                                                                                                                        getString
                                                                                                                                                (R
                                                                                                                                                        .
                                                                                                                                                        string
                                                                                                                                                        .
                                                                                                                                                        btn_okey),
                                                                                                                        null
                                                                                                                );
                                                                                        alertFragment.OnDialogButtonOKClick(new MyAlertDialogFragment.OnDialogOKClickListener() {
                                                                                            @Override
                                                                                            public void onOkClicked() {
                                                                                            }
                                                                                        });
                                                                                        // Uses the platform fragment manager, the same one
                                                                                        // used for the other dialog fragments in this
                                                                                        // activity.
                                                                                        alertFragment.show(getFragmentManager(), "alert_dialog");
                                                                                    } else {
                                                                                        Toast.
                                                                                                makeText
                                                                                                        (MyApplication.getAppContext(), MyApplication.getAppContext().getResources().getString(R.string.share_open_failed), Toast.LENGTH_LONG)
                                                                                                .show();
                                                                                    }
                                                                                }
                                                                            } else {
                                                                                // Log file is not exist.
                                                                                Toast.
                                                                                        makeText(m_context, "Log file is not exist!.\nPlease select it after making the log mode On.", Toast.LENGTH_LONG)
                                                                                        .show();
                                                                            }
                                                                        }
                                                                    })
                                                            .setNegativeButton(R.string
                                                                    .button_cancel, null)
                                                            .show();
                                                    // The log mode and the device log level are left as
                                                    // they are when sending.
                                                    break;

                                                case 3:
                                                    // Closes the log dialog before the server dialog
                                                    // opens. The dismiss after the switch then applies
                                                    // to a dialog that is already closed.
                                                    dialog.dismiss();
                                                    showServerChangeDlg();
                                                    break;

                                            }

                                            // Runs for every choice, so the version text is
                                            // rebuilt after each OK, even though only the log mode
                                            // may have changed.
                                            dialog.dismiss();
                                            initView();
                                        }
                                    });

                            // Cancel leaves the preference, mLogMode and the device log level
                            // unchanged. Only m_selectItem may hold a different value, and it is
                            // reset the next time the dialog opens.
                            builder.setNegativeButton(getResources().getString(R.string
                                    .button_cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                            AlertDialog alertDialog = builder.create();
                            // The dialog always has a list here, so getListView is non-null and
                            // its scrollbar stays visible rather than fading.
                            alertDialog.getListView().setScrollbarFadingEnabled(false);
                            alertDialog.show();
                        }
                    }
                }, 5000);

                // Returning false leaves the long click unconsumed, so normal long-click handling
                // still runs. The delayed check above is already queued.
                return false;
            }
        });


        // Default locale string in language_COUNTRY form, for example "en_US". The country suffix
        // is matched below.
        String strLocale = Locale.getDefault().toString();

        // Without a stored access token the distributor is worked out only from the device locale,
        // with no request to the server.
        if (EntityManager.loadAccessToken() == null) {
            // JP and EU regions get fixed codes. For any other region the last two letters of the
            // uppercased locale decide. Example: "en_AU" becomes "EN_AU", which ends in "AU", so
            // the Australia/New Zealand code is chosen.
            String regionCode = CommonUtils.getRegion(strLocale);
            if (regionCode.equals("JP")) {
                strDistributor = "PFU";
            } else if (regionCode.equals("EU")) {
                strDistributor = "PFUE";
            } else {
                if (strLocale.toUpperCase().endsWith("AU") ||
                        strLocale.toUpperCase().endsWith("NZ")) {
                    strDistributor = "FAL";
                } else if ((strLocale.toUpperCase().endsWith("ID") ||
                        strLocale.toUpperCase().endsWith("SG") ||
                        strLocale.toUpperCase().endsWith("MY") ||
                        strLocale.toUpperCase().endsWith("PH") ||
                        strLocale.toUpperCase().endsWith("TH"))) {
                    // Indonesia, Singapore, Malaysia, Philippines and Thailand locales share one
                    // code.
                    strDistributor = "PAPL";
                } else {
                    // Fallback for every other locale. It also decides the agreement and privacy
                    // URL when no specific code matched.
                    strDistributor = "FCPA";
                }
            }
        } else {
            // With a token, a distributor saved earlier is reused. A server request is made only
            // when none has been saved yet.
            strDistributor = EntityManager.loadDistributor();
            if (strDistributor == null) {
                // The progress dialog is shown before the asynchronous country-info request, and
                // both callbacks hide it again.
                processingProgress(true);
                SCloudSdkManager.getCountryInfo(new SCloudSdkManager.GetCountryInfoCallbacks() {

                    @Override
                    protected void onSuccess(CountryInfo countryInfo) {
                        // The server's answer is saved, so later openings of this screen load it
                        // and skip the request.
                        strDistributor = countryInfo.getDistributor();
                        EntityManager.saveDistributor(strDistributor);
                        processingProgress(false);
                    }

                    @Override
                    protected void onFailure(SCloudError err, ArrayList<String> messageList) {
                        MyLog.addLog(Tag, "getCountryInfo Failure. ErrorCode: " + String.valueOf(err.getErrCode()), true);
                        // Only unauthorized and proxy-authentication errors show an error dialog.
                        // Every failure, including those, still goes on to the locale fallback
                        // below.
                        if (SDKErrorManager.isUnAuthorizedError(err.getErrCode())) {
                            AlertDialogFragment.getInstance(err, messageList).
                                    show(getFragmentManager(), Tag);
                        } else if (SDKErrorManager.isProxyAuthenticationRequired(err.getErrCode())) {
                            AlertDialogFragment.getInstance(err, messageList).
                                    show(getFragmentManager(), Tag);
                        }

                        // Uses the same locale-to-code mapping as the no-token branch. This value
                        // is not saved, so the next opening of the screen sends the request again.
                        String strLocale = Locale.getDefault().toString();
                        String regionCode = CommonUtils.getRegion(strLocale);
                        if (regionCode.equals("JP")) {
                            strDistributor = "PFU";
                        } else if (regionCode.equals("EU")) {
                            strDistributor = "PFUE";
                        } else {
                            if (strLocale.toUpperCase().endsWith("AU") ||
                                strLocale.toUpperCase().endsWith("NZ")) {
                                strDistributor = "FAL";
                            } else if (strLocale.toUpperCase().endsWith("ID") ||
                                    strLocale.toUpperCase().endsWith("SG") ||
                                    strLocale.toUpperCase().endsWith("MY") ||
                                    strLocale.toUpperCase().endsWith("PH") ||
                                    strLocale.toUpperCase().endsWith("TH")) {
                                strDistributor = "PAPL";
                            } else {
                                strDistributor = "FCPA";
                            }
                        }
                        processingProgress(false);
                    }
                }, strLocale);
            }
        }

        // Runs right after the country-info request starts, so the version text is set without
        // waiting for the callbacks.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the double-tap guard once the user comes back from the policy page or help.
        if (m_bWorking) {
            m_bWorking = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar navigation button (home) is handled here. All other menu items go to
        // the default handling.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // The navigation icon, whether close or back, just closes the activity through
        // onBackPressed.
        onBackPressed();
        return true;
    }

    /**
     * Only closes this activity, whatever the display mode.
     */
    @Override
    public void onBackPressed() {
        // Close activity.
        finish();
    }

    /**
     * Each link row opens its page in a web-view activity with a title, a URL and, in
     * DISP_MODE_BACK, the "button_back" flag. The help row calls the online help instead.
     */
    @Override
    public void onClick(View view) {

        Intent intent;
        switch (view.getId()) {
            case R.id.txt_use_conditions:  // EULA.
                String strLocale = EntityManager.loadLocale();
                if (strLocale == null) {
                    strLocale = Locale.getDefault().toString();
                }

                // Show EULA.
                intent = new Intent(this, WebViewActivityForEULA.class);
                intent.putExtra("web_view_title", getResources().getString(R.string.title_eula));
                intent.putExtra("web_url", getResources().getString(R.string.pref_scansnap_link_eula));
                // Marks the page as EULA content for WebViewActivityForEULA. The EULA URL comes
                // from a single resource, whatever the region.
                intent.putExtra("eula_contents", true);
                if (DISP_MODE_BACK == displayMode) {
                    intent.putExtra("button_back", true);
                }
                startActivityForResult(intent, 1016);
                break;

            case R.id.txt_agreement:  // Agreement.
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("web_view_title", getResources().getString(R.string.element_agreement));

                String strLocale1 = EntityManager.loadLocale();
                if (strLocale1 == null) {
                    strLocale1 = Locale.getDefault().toString();
                }
                // The locale saved with EntityManager is preferred over the device locale when
                // choosing the region for the agreement URL.
                if (strLocale1 != null) {
                    String regionCode = CommonUtils.getRegion(strLocale1);
                    if (regionCode.equals("JP")) {
                        intent.putExtra("web_url", getResources().getString(R.string.pref_agreement));
                        MyLog.d(Tag, "Locale: " + strLocale1 + ", pref_agreement: " + getResources().getString(R.string.pref_agreement));
                    } else if (regionCode.equals("EU")) {
                        intent.putExtra("web_url", getResources().getString(R.string.pref_agreement_eu));
                        MyLog.d(Tag, "Locale: " + strLocale1 + ", pref_agreement_eu: " + getResources().getString(R.string.pref_agreement_eu));
                    } else {
                        // Outside JP and EU, the distributor code from onCreate picks one of three
                        // agreement URLs. A code that is neither of the two checked here falls
                        // through to the last URL.
                        if (strDistributor.equals("FAL")) {
                            intent.putExtra("web_url", getResources().getString(R.string.pref_agreement_us_fal));
                            MyLog.d(Tag, "Locale: " + strLocale1 + ", pref_agreement_north_america: " + getResources().getString(R.string.pref_agreement_us_fal));
                        } else if (strDistributor.equals("PAPL")) {
                            intent.putExtra("web_url", getResources().getString(R.string.pref_agreement_us_papl));
                            MyLog.d(Tag, "Locale: " + strLocale1 + ", pref_agreement_north_america: " + getResources().getString(R.string.pref_agreement_us_papl));
                        } else {
                            intent.putExtra("web_url", getResources().getString(R.string.pref_agreement_us_fcpa));
                            MyLog.d(Tag, "Locale: " + strLocale1 + ", pref_agreement_north_america: " + getResources().getString(R.string.pref_agreement_us_fcpa));
                        }
                    }

                    // The literal 1 is DISP_MODE_BACK.
                    if (1 == displayMode) {
                        intent.putExtra("button_back", true);
                    }

                    startActivityForResult(intent, 1017);
                }
                break;

            case R.id.txt_policy:  // Policy.
                // Returns early while a policy page opened earlier is still pending, that is,
                // before onResume has cleared the flag.
                if (m_bWorking) {
                    break;
                }
                // The flag is set before the intent is built, so a second tap that arrives
                // meanwhile is ignored.
                m_bWorking = true;

                String strLocale2 = EntityManager.loadLocale();
                if (strLocale2 == null) {
                    strLocale2 = Locale.getDefault().toString();
                }
                if (strLocale2 != null) {
                    intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("web_view_title", getResources().getString(R.string.element_policy));
                    // Same region and distributor rules as the agreement row, with privacy-policy
                    // URLs instead.
                    String regionCode = CommonUtils.getRegion(strLocale2);
                    if (regionCode.equals("JP")) {
                        intent.putExtra("web_url", getResources().getString(R.string.pref_scansnap_agreement_privacy_jp));
                        MyLog.d(Tag, "Locale: " + strLocale2 + ", pref_policy: " + getResources().getString(R.string.pref_scansnap_agreement_privacy_jp));
                    } else if (regionCode.equals("EU")) {
                        intent.putExtra("web_url", getResources().getString(R.string.pref_scansnap_agreement_privacy_eu));
                        MyLog.d(Tag, "Locale: " + strLocale2 + ", pref_policy_eu: " + getResources().getString(R.string.pref_scansnap_agreement_privacy_eu));
                    } else {
                        if (strDistributor.equals("FAL")) {
                            intent.putExtra("web_url", getResources().getString(R.string.pref_scansnap_agreement_privacy_us_fal));
                            MyLog.d(Tag, "Locale: " + strLocale2 + ", pref_policy_eu: " + getResources().getString(R.string.pref_scansnap_agreement_privacy_us_fal));
                        } else if (strDistributor.equals("PAPL")) {
                            intent.putExtra("web_url", getResources().getString(R.string.pref_scansnap_agreement_privacy_us_papl));
                            MyLog.d(Tag, "Locale: " + strLocale2 + ", pref_policy_eu: " + getResources().getString(R.string.pref_scansnap_agreement_privacy_us_papl));
                        } else {
                            intent.putExtra("web_url", getResources().getString(R.string.pref_scansnap_agreement_privacy_us_fcpa));
                            MyLog.d(Tag, "Locale: " + strLocale2 + ", pref_policy_eu: " + getResources().getString(R.string.pref_scansnap_agreement_privacy_us_fcpa));
                        }
                    }

                    if (1 == displayMode) {
                        intent.putExtra("button_back", true);
                    }

                    startActivityForResult(intent, 1007);
                }
                break;

            case R.id.txt_license:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("web_view_title", getResources().getString(R.string.element_license));
                // The license page has one URL for every region, so this row needs neither the
                // locale nor the distributor.
                intent.putExtra("web_url", getResources().getString(R.string.pref_about_license));
                if (1 == displayMode) {
                    intent.putExtra("button_back", true);
                }
                startActivityForResult(intent, 1015);
                break;

            case R.id.txt_help:
                // Same guard as the policy row. The flag stays set until the next onResume.
                if (m_bWorking) {
                    break;
                }
                m_bWorking = true;

                // call onlinehelp
                CommonUtils.callOnlineHelp(getFragmentManager());
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Gives press feedback by changing the background. Returning false in every case lets the
        // click listener still receive the tap.
        switch (event.getAction()) {
            // findViewById with the touched view's id finds the same row, so the cast to TextView
            // matches the five rows that use this listener.
            case MotionEvent.ACTION_DOWN:
                ((TextView) findViewById(v.getId())).setBackgroundResource(R.color
                        .gray_to_darkgray_daynight_bg);
                return false;

            case MotionEvent.ACTION_CANCEL:
            // Cancel is handled together with up, so the highlight is also removed when a touch
            // leaves the row or is taken by a scroll.
            case MotionEvent.ACTION_UP:
                ((TextView) findViewById(v.getId())).setBackgroundResource(R.color
                        .white_to_formaldark_daynight_bg);
                return false;

            default:
                break;
        }
        return false;
    }

    /**
     * show current server name.
     */
    private void showCurrentServer() {
        // The stored server URL falls back to the default server URL when nothing has been saved.
        String strUrl = PreferenceManager.getDefaultSharedPreferences(m_context)
                .getString("scloud_server_url",
                        "https://api.cloud.scansnap.com/");

        // Hide the server row when only the default server is configured and selected
        if (("https://api.cloud.scansnap.com/".equals(m_strServerUrl[0]))
                && ("https://api.cloud.scansnap.com/".equals(strUrl))) {
            // The row is hidden only when the first list entry is the default URL and the default
            // URL is also the one in use. A custom list or a changed URL makes it visible.
            m_layoutServer.setVisibility(LinearLayout.GONE);
        } else {
            m_layoutServer.setVisibility(LinearLayout.VISIBLE);
        }

        // Reset before the search so that a URL not in the list leaves -1 and the server dialog
        // starts with nothing selected.
        m_selectServer = -1;
        // The loop runs over the title array and indexes the URL array with the same index, so the
        // two arrays must be the same length.
        for (int i = 0; i < m_strServerTitle.length; i++) {
            if (m_strServerUrl[i].equals(strUrl)) {
                // Example: a stored URL equal to entry 2 is shown as the title of entry 2, a
                // newline, then the URL, and m_selectServer becomes 2. An unknown URL is shown
                // alone.
                strUrl = m_strServerTitle[i] + "\n" + strUrl;
                m_selectServer = i;
                break;
            }
        }
        m_txtServer.setText(strUrl);
    }

    /**
     * save log output settings data.
     *
     * @param context Context
     * @param mode const
     */
    private static void setLogMode(Context context, int mode) {
        // commit() writes the preference synchronously, so the mode is stored before the dialog's
        // OK handler goes on.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(
                "logmode", mode).commit();
    }

    /**
     * The version_name resource is a format string. One argument fills it: the version plus
     * ProductFlavor.Identification, a newline, then the build version label and number.
     */
    private void initView() {
        // Application Version.
        String strVer = getResources().getString(R.string.version_name);
        strVer = String.format(strVer, getResources().getString(R.string.version)
                + ProductFlavor.Identification + "\n"
                + getResources().getString(R.string
                .build_version_name) + " " + getResources().getString(R.string.build_version));

        // Set application version to display.
        m_txtVersion.setText(strVer);
    }

    /**
     * show change server dialog.
     */
    private void showServerChangeDlg() {
        // Build server select items.
        final String items[] = new String[m_strServerUrl.length];
        // Each list entry shows a title and its URL on two lines, taken pairwise from the two
        // server arrays.
        for (int i = 0; i < m_strServerUrl.length; i++) {
            items[i] = m_strServerTitle[i] + "\n" + m_strServerUrl[i];
        }

        // A custom view above the list: a label for the current URL and a text field that holds
        // the URL to save.
        LinearLayout layoutMain = new LinearLayout(m_context);
        TextView txtCurrentUrl = new TextView(m_context);
        final EditText editView = new EditText(m_context);

        layoutMain.setOrientation(LinearLayout.VERTICAL);
        layoutMain.setBackgroundColor(getResources().getColor(
                R.color.gray_to_darkgray_daynight_bg));
        layoutMain.addView(txtCurrentUrl);
        layoutMain.addView(editView);
        txtCurrentUrl.setText(getResources().getString(R.string.log_current_url));
        editView.setBackgroundColor(getResources().getColor(R.color.white));
        editView.setTextColor(getResources().getColor(R.color.url_textcolor));


        // The stored URL, or the default URL when none has been saved.
        String str = PreferenceManager.getDefaultSharedPreferences(m_context)
                .getString("scloud_server_url",
                        "https://api.cloud.scansnap.com/");

        // The text field starts empty when the first list entry and the stored URL are both the
        // default. This is the same case in which showCurrentServer hides the server row.
        if (!("https://api.cloud.scansnap.com/".equals(m_strServerUrl[0]))
                || !("https://api.cloud.scansnap.com/".equals(str))) {
            editView.setText(str);
        }

        // Show server select dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setView(layoutMain);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.log_select_server_url));

        // Offer the server list only when it does not start with the default server
        if (!"https://api.cloud.scansnap.com/".equals(m_strServerUrl[0])) {
            // The list appears only when the first entry is not the default URL. Otherwise the
            // dialog offers just the text field.
            builder.setSingleChoiceItems(items, m_selectServer, new
                            DialogInterface
                                    .OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String strTemp;

                                    // A valid index copies that URL into the text field. Any other
                                    // index puts the default URL there instead.
                                    if (0 <= which && (m_strServerUrl.length - 1 >= which)) {
                                        strTemp = m_strServerUrl[which];
                                    } else {
                                        strTemp = "https://api.cloud.scansnap.com/";
                                    }
                                    editView.setText(strTemp);
                                }
                            }
            );
        }

        builder.setPositiveButton(getResources().getString(R.string.button_decision),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed. An empty or blank entry saves the default URL.
                        String str = editView.getText().toString().trim();
                        if (TextUtils.isEmpty(str)) {
                            // Default server URL.
                            str = "https://api.cloud.scansnap.com/";
                        }
                        // Saved with commit() so the value is already on disk when the process is
                        // ended later in this flow.
                        PreferenceManager.getDefaultSharedPreferences(m_context)
                                .edit().putString("scloud_server_url", str).commit();

                        dialog.dismiss();
                        // Refreshes the server row and m_selectServer from the value just saved.
                        showCurrentServer();

                        //アプリケーションを再起動して下さい。
                        AlertDialog.Builder reboot = new AlertDialog.Builder(InfomationActivity.this);
                        // The notice can only be closed with OK, and OK always goes on to the
                        // restart below.
                        reboot.setCancelable(false);
                        reboot.setMessage(getResources().getString(R.string.log_select_url_close_message));
                        reboot.setPositiveButton(getResources().getString(R.string.btn_ok), new
                                DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Push registration is undone and the access token deleted
                                        // before ScanTraceActivity starts, so no session from the
                                        // old server is carried over.
                                        dialog.dismiss();

                                        // Clear GCM settings.
                                        GcmRegister.unregister();

                                        // Delete stored access token.
                                        EntityManager.deleteAccessToken();

                                        Intent intent = new Intent(getApplicationContext(), ScanTraceActivity.class);
                                        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an
                                        // existing ScanTraceActivity instance on the back stack.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);

                                        // Close application.
                                        closeApplication = true;
                                        // finish() leads to onDestroy, which sees closeApplication
                                        // set just before and ends the process.
                                        finish();
                                    }
                                });
                        reboot.create().show();
                    }
                }
        );

        builder.setNegativeButton(getResources().getString(R.string.button_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );

        AlertDialog alertDialog = builder.create();
        // getListView returns null when no list items were set, which is the case when the first
        // server entry is the default URL. The check avoids calling a method on null.
        if (null != alertDialog.getListView()) {
            alertDialog.getListView().setScrollbarFadingEnabled(false);
        }
        alertDialog.show();

        // Padding and margins are applied after show(). At that point the custom view is attached
        // to the dialog.
        layoutMain.setPadding(getResources().getDimensionPixelSize(R.dimen.select_url_margin_5dp),
                getResources().getDimensionPixelSize(R.dimen.select_url_margin_10dp),
                getResources().getDimensionPixelSize(R.dimen.select_url_margin_5dp),
                getResources().getDimensionPixelSize(R.dimen.select_url_margin_10dp));

        // addView gave editView LinearLayout parameters, which extend MarginLayoutParams, so this
        // cast holds. Only the left and right margins change.
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) editView.getLayoutParams();
        params.setMargins(getResources().getDimensionPixelSize(R.dimen.select_url_margin_10dp),
                params.topMargin,
                getResources().getDimensionPixelSize(R.dimen.select_url_margin_10dp),
                params.bottomMargin);
        editView.setLayoutParams(params);
    }

    @Override
    protected void onDestroy() {
        // Only the server-change restart sets this flag. On a normal close the activity is
        // destroyed without ending the process.
        if (closeApplication) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }

        super.onDestroy();
    }

    /**
     * Only one progress dialog is kept. Showing dismisses any existing dialog first, and hiding
     * dismisses it and clears the field, so repeated calls with the same argument are harmless.
     */
    private void processingProgress(boolean isShow) {

        if (isShow) {
            if (m_progressDialog != null) {
                m_progressDialog.dismiss();
                m_progressDialog = null;
            }
            m_progressDialog = MyProgressDialog.show(this, getResources().getString(R.string
                    .progress_msg));
        } else {
            if (m_progressDialog != null) {
                m_progressDialog.dismiss();
                m_progressDialog = null;
            }
        }
    }
}
