/*
 * Runs the add-scanner and scanner-settings wizard as one activity whose pages are redrawn in
 * place. It searches for scanners through the bound service, connects with the typed password on a
 * worker thread, and reads the scanner info (and, for type 5, the scanner's proxy). Depending on
 * the start mode it then finishes, lists the scanner's saved access points, starts the firmware
 * update, or lets the user pick an access point from the phone's scan and sends the Wi-Fi profile,
 * then the network details, then the proxy. Each SDK request sets m_nWaitFor, and a deal* callback
 * acts only when the matching wait is set, so late or unrelated events are dropped. Start values
 * travel in static fields set by createIntent, so createIntent must run before the activity
 * starts.
 */
package com.belnonex.pfu.scloud.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belnonex.pfu.mobile.device.PFUDevice;
import com.belnonex.pfu.mobile.device.PFUDeviceError;
import com.belnonex.pfu.mobile.device.PFUSSDevice;
import com.belnonex.pfu.mobile.device.SSDeviceError;
import com.belnonex.pfu.mobile.device.SSDeviceFirmDownloadInfo;
import com.belnonex.pfu.mobile.device.SSDeviceInfo;
import com.belnonex.pfu.mobile.device.SSDeviceInfoUnoccupied;
import com.belnonex.pfu.mobile.device.SSDeviceNetworkDetailsInfo;
import com.belnonex.pfu.mobile.device.SSDeviceNetworkDetailsResult;
import com.belnonex.pfu.mobile.device.SSDeviceNetworkProxyInfo;
import com.belnonex.pfu.mobile.device.SSDeviceNetworkProxyInfoResult;
import com.belnonex.pfu.mobile.device.SSDeviceSSCloudAccessTokenResult;
import com.belnonex.pfu.mobile.device.SSDeviceWifiConnectedNetworkInfo;
import com.belnonex.pfu.mobile.device.SSDeviceWifiSetting;
import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.service.WizardSSConnectService;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.MobileSdkManager;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.MyProgressDialog;
import com.belnonex.pfu.scloud.util.OperationHistory;
import com.belnonex.pfu.scloud.util.SDKErrorManager;
import com.belnonex.pfu.scloud.util.WifiAdmin;

import java.util.ArrayList;
import java.util.List;

/**
 * Wizard screens that find the scanner, connect to it with its password and set the access point
 * it uses. m_nCurrentPos is the page shown and m_lActivityList the pages passed through, so Back
 * walks the same path back. Start modes: 0 and 6 reconnect the current device, 1 manages the
 * scanner's access points (settings), 3 connects for a firmware update (settings), any other
 * mode is the add-scanner wizard.
 */
public class WizardScannerConnectActivity extends WizardBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, WizardBaseActivity.OnServiceOperation {
    /**
     * Log tag passed to every MyLog.addLog call in this class.
     */
    private String Tag = "WizardScannerConnectActivity";

    // pages
    private static final int POS_SEARCH_SCANNER = 0;
    /**
     * onBackPressed disconnects when it lands on a page whose value is at most this one, so only
     * pages before the connect may use values 0 and 1.
     */
    private static final int POS_SCANNER_PASSWORD = 1;
    /**
     * Handled exactly like POS_AP_LIST in initActivity and onItemClick; only the operation history
     * entry differs.
     */
    private static final int POS_AP_LIST_IX1300 = 18;
    private static final int POS_SAVED_AP_LIST = 22;
    private static final int POS_AP_LIST = 23;
    private static final int POS_AP_PASSWORD = 24;
    private static final int POS_NETWORK_DETAIL = 25;
    private static final int POS_WIFI_SET_SUCCESS = 26;
    /**
     * Used only as the start page when createIntent was called with bReconnect.
     */
    private static final int POS_RECONNECT = 27;

    // the SDK result this screen waits for
    private static final int WAIT_NONE = 0;
    /**
     * A request method sets one of these only after the SDK accepted the call; the callback for
     * that request checks it, so a callback meant for another step is ignored.
     */
    private static final int WAIT_CONNECT = 1;
    private static final int WAIT_INFO = 2;
    private static final int WAIT_PROXY = 3;
    private static final int WAIT_SAVED_LIST = 4;
    private static final int WAIT_DELETE = 5;
    private static final int WAIT_WIFI = 6;
    private static final int WAIT_DETAIL = 7;
    /**
     * Set by nextSettingStep for the scanner-wide proxy, which only type 5 scanners have.
     */
    private static final int WAIT_GLOBAL_PROXY = 8;

    /**
     * Checked in onActivityResult to pass the firmware update result through.
     */
    private static final int REQUEST_FIRM_UPDATE = 1;

    /**
     * Start values are kept in static fields, as WizardMainActivity does; the most recent
     * createIntent call wins.
     */
    private static int m_nConnectMode = 2;
    /**
     * Read in onCreate to pick the first page, and in afterConnected and onBackPressed to finish
     * without touching the connection.
     */
    private static boolean m_bReconnect = false;
    /**
     * Null makes startConnect fail at once with an error dialog.
     */
    private static PFUSSDevice m_reconnectDevice = null;
    /**
     * Only passed on to the firmware update screen in mode 3, together with m_strPassword.
     */
    private static String m_strAccount = null;
    private static String m_strPassword = null;

    /**
     * Pages passed through, the current one last. AddAccessPointSettingFragment adds its page here
     * before it calls initActivity.
     */
    protected List<Integer> m_lActivityList = new ArrayList<Integer>();

    /**
     * Records each page shown and each connect result, one entry per initActivity call.
     */
    private OperationHistory mOperationHistory;
    private Toolbar m_toolbar = null;
    private ListView m_lvList = null;
    private EditText m_edtPassword = null;
    private Button m_btnConfirm = null;
    private MyProgressDialog m_progressDialog = null;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted from the
     * connect thread run on the main thread.
     */
    private Handler m_UIHandler = new Handler();
    /**
     * While not WAIT_NONE, Back is ignored so the awaited callback still finds its page.
     */
    private int m_nWaitFor = WAIT_NONE;
    /**
     * Keeps start and stop messages paired, and tells refreshScannerList whether the service list
     * belongs to this screen's search.
     */
    private boolean m_bSearching = false;

    /**
     * Built in the same loop as m_lListItems, so row i of the search list is device i here.
     */
    private ArrayList<PFUSSDevice> m_lFoundScanners = new ArrayList<PFUSSDevice>();
    private PFUSSDevice m_selectedDevice = null;
    /**
     * Backing list of every list page; onItemClick reads the tapped row from it, so it must match
     * what the adapter shows.
     */
    private ArrayList<String> m_lListItems = new ArrayList<String>();

    /**
     * Toolbar title on the password and details pages, and the SSID sent to the scanner.
     */
    private String m_strAPSSID = "";
    /**
     * Capabilities of the chosen access point from the phone's scan, or null when it was not in
     * the scan.
     */
    private String m_strAPCapabilities = null;
    /**
     * Hides the password field and lets Set be pressed with no text.
     */
    private boolean m_bOpenNetwork = false;
    /**
     * Set by saveNetworkDetail, cleared when an access point is picked and when its setting
     * succeeds; nextSettingStep sends the details only while it is true.
     */
    private boolean m_bDetailChanged = false;
    /**
     * Only set for type 5 scanners; drives the proxy step of nextSettingStep the same way.
     */
    private boolean m_bProxyChanged = false;

    /**
     * Mode 6 (after a failed connect) reconnects the device the service holds.
     */
    public static Intent createIntent(Context context, int mode) {
        // The service's device is read when the intent is built, not when the activity starts.
        return createIntent(context, mode, mode == 6, WizardSSConnectService.getCurDevice());
    }

    /**
     * With bReconnect the screen connects device at once with the saved scanner password and
     * returns RESULT_OK when it is connected again.
     */
    public static Intent createIntent(Context context, int mode, boolean bReconnect, PFUSSDevice device) {
        // All values go into static fields; the Intent carries no extras.
        m_nConnectMode = mode;
        m_bReconnect = bReconnect;
        m_reconnectDevice = device;
        // A reconnect leaves m_nTopActivityStartMode as the wizard set it.
        if (!bReconnect) {
            m_nTopActivityStartMode = mode;
        }
        return new Intent(context, WizardScannerConnectActivity.class);
    }

    public static Intent createIntent(Context context, int mode, String strAccount, String strPassword) {
        // Cleared so the search does not pick a scanner named by an earlier call.
        m_strScannerName = "";
        m_strAccount = strAccount;
        m_strPassword = strPassword;
        // Never a reconnect, and no device until one is picked from the search.
        return createIntent(context, mode, false, null);
    }

    /**
     * From the scanner settings: the search picks the scanner whose name or serial number is
     * strScanner by itself.
     */
    public static Intent createIntent(Context context, int mode, String strScanner, int nScannerType,
                                      String strAccount, String strPassword) {
        // The delegate clears m_strScannerName, so it is set afterwards: for strScanner "A" the
        // inner call sets "" and the next line sets "A".
        Intent intent = createIntent(context, mode, strAccount, strPassword);
        m_strScannerName = (strScanner == null) ? "" : strScanner;
        m_nSelectedScannerType = nScannerType;
        return intent;
    }

    public static Intent createIntent(Context context, int mode, String strScanner, int nScannerType,
                                      String strAccount, String strPassword, int nFirmCategory) {
        // Stored first; the delegate does not touch the firmware category.
        m_nFirmCatetory = nFirmCategory;
        return createIntent(context, mode, strScanner, nScannerType, strAccount, strPassword);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MyLog.addLog(Tag, "onCreate() begin", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard_scanner_connect);
        // Base-class field pointing at this activity.
        m_curContext = this;

        mOperationHistory = new OperationHistory();
        // The support ID text view is handed to the history helper with the toolbar.
        mOperationHistory.setUp((Toolbar) findViewById(R.id.toolbar), (TextView) findViewById(R.id.txt_support_id));

        m_lvList = (ListView) findViewById(R.id.id_connect_list);
        m_lvList.setOnItemClickListener(this);
        m_btnConfirm = (Button) findViewById(R.id.id_btn_wizard_confirm);
        m_btnConfirm.setOnClickListener(this);
        findViewById(R.id.id_btn_connect_detail).setOnClickListener(this);

        m_edtPassword = (EditText) findViewById(R.id.id_connect_pw_edittext);
        // Re-evaluates the confirm button after each edit, so it turns on with the first character
        // and off when the field is emptied.
        m_edtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmButton();
            }
        });
        ((CheckBox) findViewById(R.id.id_connect_pw_checkbox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean bShow) {
                // Switches between masked and visible text while keeping the plain-text class.
                m_edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | (bShow ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_TEXT_VARIATION_PASSWORD));
                // Puts the cursor back at the end of the text after the input type changes.
                m_edtPassword.setSelection(m_edtPassword.getText().length());
            }
        });

        //portrait only, except on xlarge screens
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // Base-class Wi-Fi helper, created before any page that lists access points can be shown.
        m_wifiAdmin = new WifiAdmin(this);
        // Search and connect wait for the bind; doOnBindComplete starts them.
        doBindService();
        // Makes this activity the receiver of the service's deal* callbacks.
        setServiceOperation(this);

        // The start page is the only stack entry, so Back from it cancels the screen.
        m_nCurrentPos = m_bReconnect ? POS_RECONNECT : POS_SEARCH_SCANNER;
        m_lActivityList.add(m_nCurrentPos);
        initActivity();
        MyLog.addLog(Tag, "onCreate() end", false);
    }

    /**
     * Work starts once the service is bound, since searching and every SDK result go through it.
     */
    @Override
    public void doOnBindComplete() {
        MyLog.addLog(Tag, "doOnBindComplete() begin", false);
        // Only these two pages can be current when the bind completes, since onCreate sets one of
        // them.
        if (m_nCurrentPos == POS_RECONNECT) {
            startConnect(m_reconnectDevice);
        } else if (m_nCurrentPos == POS_SEARCH_SCANNER) {
            // startSearch ignores the call if a search already runs, so a repeated bind does not
            // restart it.
            startSearch();
        }
        MyLog.addLog(Tag, "doOnBindComplete() end", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mOperationHistory.show();
    }

    @Override
    protected void onDestroy() {
        MyLog.addLog(Tag, "onDestroy() begin", false);
        // Stops the service search and removes an open progress dialog before the window goes.
        stopSearch();
        dismissProgress();
        super.onDestroy();
        MyLog.addLog(Tag, "onDestroy() end", false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back returns to the previous page, dropping the connection when that page comes before the
     * connect. From the first page it cancels. Nothing happens while an SDK result is awaited.
     */
    @Override
    public void onBackPressed() {
        MyLog.addLog(Tag, "onBackPressed() begin", false);
        hideSoftInputKeyboard();
        // For example, Back during the connect would otherwise leave the screen while
        // dealScannerConnected is still to come.
        if (m_nWaitFor != WAIT_NONE) {
            return;
        }
        // Back on the success page does the same as Continue.
        if (m_nCurrentPos == POS_WIFI_SET_SUCCESS) {
            onClick(m_btnConfirm);
            return;
        }
        // Example: stack [0, 1, 23, 24]. Back from 24 shows 23 with the scanner still connected;
        // Back from 23 shows 1 and disconnects, so a new password connects again; Back from 1
        // shows 0 and restarts the search.
        if (m_lActivityList.size() > 1) {
            m_lActivityList.remove(m_lActivityList.size() - 1);
            m_nCurrentPos = m_lActivityList.get(m_lActivityList.size() - 1);
            if (m_nCurrentPos <= POS_SCANNER_PASSWORD) {
                disconnectScanner();
            }
            if (m_nCurrentPos == POS_SEARCH_SCANNER) {
                startSearch();
            }
            initActivity();
            return;
        }
        // Only one page left: leave the screen.
        stopSearch();
        // A reconnect screen leaves the connection as it is.
        if (!m_bReconnect) {
            disconnectScanner();
        }
        setResult(RESULT_CANCELED);
        finish();
        MyLog.addLog(Tag, "onBackPressed() end", false);
    }

    /**
     * Draws the page m_nCurrentPos. Only the views the page uses are shown.
     */
    public void initActivity() {
        MyLog.addLog(Tag, "initActivity() begin", false);
        MyLog.addLog(Tag, "m_nCurrentPos is" + String.valueOf(m_nCurrentPos), false);
        // Each page change hides the keyboard from the page before.
        hideSoftInputKeyboard();

        TextView title = (TextView) findViewById(R.id.id_connect_title);
        View inputGroup = findViewById(R.id.id_connect_input_group);
        // Every view is reset first; each case below turns on only what its page uses.
        m_lvList.setVisibility(View.GONE);
        inputGroup.setVisibility(View.GONE);
        findViewById(R.id.id_connect_detail_group).setVisibility(View.GONE);
        findViewById(R.id.id_connect_fragment_container).setVisibility(View.GONE);
        findViewById(R.id.id_btn_connect_detail).setVisibility(View.GONE);
        m_btnConfirm.setVisibility(View.VISIBLE);
        m_btnConfirm.setEnabled(true);
        m_btnConfirm.setBackgroundResource(R.drawable.button_normal_blue);

        switch (m_nCurrentPos) {
            case POS_SEARCH_SCANNER:
                mOperationHistory.add(OperationHistory.SEARCH_SCANNER);
                loadToolBar(getResources().getString(R.string.txt_toolbar_select_scanner));
                title.setText(getResources().getString(R.string.txt_connect_scanner_searching));
                m_lvList.setVisibility(View.VISIBLE);
                m_btnConfirm.setVisibility(View.GONE);
                // Wizard progress bar value for this page; each page sets its own.
                setBottomProgressBar(20);
                refreshScannerList();
                break;

            case POS_RECONNECT:
                mOperationHistory.add(OperationHistory.RECONNECT_SCANNER);
                loadToolBar("");
                title.setText(getResources().getString(R.string.progress_msg));
                m_btnConfirm.setVisibility(View.GONE);
                setBottomProgressBar(0);
                break;

            case POS_SCANNER_PASSWORD:
                mOperationHistory.add(OperationHistory.SCANNER_PW_INPUT);
                // Title is the picked scanner's name, or empty if none is picked.
                loadToolBar(m_selectedDevice == null ? "" : m_selectedDevice.getDeviceName());
                title.setText(getResources().getString(R.string.txt_connect_scanner_password_title));
                inputGroup.setVisibility(View.VISIBLE);
                m_edtPassword.setVisibility(View.VISIBLE);
                // Cleared on each entry so an earlier password is never reused.
                m_edtPassword.setText("");
                m_btnConfirm.setText(getResources().getString(R.string.btn_next));
                updateConfirmButton();
                setBottomProgressBar(40);
                break;

            case POS_SAVED_AP_LIST:
                mOperationHistory.add(OperationHistory.DELETE_SAVED_WIFI_NETWORK);
                loadToolBar(getResources().getString(R.string.pref_title_add_access_point));
                title.setText(getResources().getString(R.string.txt_connect_scanner_saved_ap_title));
                m_lListItems.clear();
                // A failed list request leaves it null, which shows an empty list.
                if (m_SavedSSIDList != null) {
                    for (SSDeviceWifiConnectedNetworkInfo info : m_SavedSSIDList) {
                        m_lListItems.add(info.getESSID());
                    }
                }
                setListItems();
                findViewById(R.id.id_connect_fragment_container).setVisibility(View.VISIBLE);
                // The fragment is added only once; coming back to the page keeps the existing one.
                if (getFragmentManager().findFragmentById(R.id.id_connect_fragment_container) == null) {
                    getFragmentManager().beginTransaction()
                            .add(R.id.id_connect_fragment_container, new AddAccessPointSettingFragment()).commit();
                }
                m_btnConfirm.setText(getResources().getString(R.string.btn_finish));
                setBottomProgressBar(0);
                break;

            case POS_AP_LIST:
            case POS_AP_LIST_IX1300:
                mOperationHistory.add(m_nCurrentPos == POS_AP_LIST ? OperationHistory.APLIST_WIFI : OperationHistory.IX1300_SETUP_AP);
                loadToolBar(getResources().getString(R.string.txt_toolbar_set_ap));
                title.setText(getResources().getString(R.string.txt_connect_scanner_select_ap_title));
                m_btnConfirm.setVisibility(View.GONE);
                // The access point list is rebuilt from a new phone scan each time the page is
                // shown.
                refreshAPList();
                setBottomProgressBar(60);
                break;

            case POS_AP_PASSWORD:
                mOperationHistory.add(OperationHistory.AP_PW_INPUT_WIFI);
                loadToolBar(m_strAPSSID);
                // The field is cleared first and then hidden for an open network, so no key is
                // typed in that case.
                inputGroup.setVisibility(View.VISIBLE);
                m_edtPassword.setText("");
                if (m_bOpenNetwork) {
                    title.setText(getResources().getString(R.string.txt_input_ap_no_password));
                    inputGroup.setVisibility(View.GONE);
                } else {
                    title.setText(getResources().getString(R.string.txt_connect_scanner_ap_password_title));
                }
                // The details button is shown only on this page, so POS_NETWORK_DETAIL is always
                // entered from the access point password page.
                findViewById(R.id.id_btn_connect_detail).setVisibility(View.VISIBLE);
                m_btnConfirm.setText(getResources().getString(R.string.btn_set));
                updateConfirmButton();
                setBottomProgressBar(80);
                break;

            case POS_NETWORK_DETAIL:
                mOperationHistory.add(OperationHistory.NET_PROXY);
                loadToolBar(m_strAPSSID);
                title.setText("");
                findViewById(R.id.id_connect_detail_group).setVisibility(View.VISIBLE);
                // Fills the fields from the values kept so far.
                showNetworkDetail();
                m_btnConfirm.setText(getResources().getString(R.string.btn_ok));
                break;

            case POS_WIFI_SET_SUCCESS:
                mOperationHistory.add(OperationHistory.WIFI_SETTING);
                loadToolBar("");
                title.setText(getResources().getString(R.string.txt_connect_scanner_wifi_set_success));
                m_btnConfirm.setText(getResources().getString(R.string.btn_continue));
                setBottomProgressBar(100);
                break;

            default:
                break;
        }
        MyLog.addLog(Tag, "initActivity() end", false);
    }

    /**
     * Forward moves go through here so Back can walk the same path.
     */
    private void goTo(int nPos) {
        m_nCurrentPos = nPos;
        m_lActivityList.add(nPos);
        initActivity();
    }

    private void loadToolBar(String strTitle) {
        // The action bar is set again on each call, since this is called once per page.
        m_toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (m_toolbar != null) {
            setSupportActionBar(m_toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            m_toolbar.setTitle(strTitle);
            m_toolbar.setTitleTextColor(Color.WHITE);
            CommonUtils.marqueeTitle(m_toolbar);
            m_toolbar.setNavigationIcon(R.drawable.ic_menu_back);
        }
    }

    /**
     * Confirm needs a password, except for an open access point.
     */
    private void updateConfirmButton() {
        // Other pages keep the enabled state initActivity gave them.
        if (m_nCurrentPos != POS_SCANNER_PASSWORD && m_nCurrentPos != POS_AP_PASSWORD) {
            return;
        }
        // Example: empty text on the access point page of an open network enables the button;
        // empty text on the scanner password page disables it.
        boolean bEnable = m_edtPassword.getText().length() >= 1 || (m_nCurrentPos == POS_AP_PASSWORD && m_bOpenNetwork);
        m_btnConfirm.setEnabled(bEnable);
        m_btnConfirm.setBackgroundResource(bEnable ? R.drawable.button_normal_blue : R.drawable.btn_disabled_selector);
    }

    private void setListItems() {
        m_lvList.setVisibility(View.VISIBLE);
        // A new adapter over the shared list, so the rows show its current contents.
        m_lvList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, m_lListItems));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_btn_connect_detail:
                goTo(POS_NETWORK_DETAIL);
                break;

            case R.id.id_btn_wizard_confirm:
                if (m_nCurrentPos == POS_SCANNER_PASSWORD) {
                    // Kept in the base-class field, which afterConnected also passes to the
                    // firmware update screen.
                    m_strCurDevPsw = m_edtPassword.getText().toString();
                    startConnect(m_selectedDevice);
                } else if (m_nCurrentPos == POS_AP_PASSWORD) {
                    setScannerWifi();
                } else if (m_nCurrentPos == POS_NETWORK_DETAIL) {
                    // The details entry is popped instead of a new one pushed, so Back from the
                    // password page skips the details page.
                    if (saveNetworkDetail()) {
                        m_lActivityList.remove(m_lActivityList.size() - 1);
                        m_nCurrentPos = POS_AP_PASSWORD;
                        initActivity();
                    }
                } else if (m_nCurrentPos == POS_WIFI_SET_SUCCESS && m_nConnectMode == 1) {
                    // back to the saved access points, which now hold the new one
                    while (m_lActivityList.get(m_lActivityList.size() - 1) != POS_SAVED_AP_LIST) {
                        m_lActivityList.remove(m_lActivityList.size() - 1);
                    }
                    m_nCurrentPos = POS_SAVED_AP_LIST;
                    initActivity();
                    // Requested again so the new access point appears.
                    requestSavedList();
                } else if (m_nCurrentPos == POS_WIFI_SET_SUCCESS || m_nCurrentPos == POS_SAVED_AP_LIST) {
                    // Mode 1 disconnects here; the other modes finish with the scanner still
                    // connected.
                    if (m_nConnectMode == 1) {
                        disconnectScanner();
                    }
                    setResult(RESULT_OK, new Intent(this, WizardMainActivity.class));
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (m_nCurrentPos == POS_SEARCH_SCANNER) {
            // Same index in m_lFoundScanners, since both lists are built together.
            selectScanner(m_lFoundScanners.get(position));
        } else if (m_nCurrentPos == POS_AP_LIST || m_nCurrentPos == POS_AP_LIST_IX1300) {
            // When several scan results share the SSID, the last one's capabilities win.
            m_strAPSSID = m_lListItems.get(position);
            m_strAPCapabilities = null;
            if (m_SSIDList != null) {
                for (ScanResult result : m_SSIDList) {
                    if (result.SSID.equals(m_strAPSSID)) {
                        m_strAPCapabilities = result.capabilities;
                    }
                }
            }
            // Example: "[WPA2-PSK-CCMP][ESS]" is not open, "[ESS]" is open, and an SSID missing
            // from the scan is not open, so a password is asked for.
            m_bOpenNetwork = m_strAPCapabilities != null && !(m_strAPCapabilities.contains("WPA")
                    || m_strAPCapabilities.contains("PSK") || m_strAPCapabilities.contains("WEP"));
            // Fresh details, so settings typed for an earlier access point are not sent for this
            // one.
            m_NetWorkResultInfo = new SSDeviceNetworkDetailsInfo();
            m_bDetailChanged = false;
            m_bProxyChanged = false;
            goTo(POS_AP_PASSWORD);
        } else if (m_nCurrentPos == POS_SAVED_AP_LIST) {
            // Final so the dialog listener can use it after this method returns.
            final String strSSID = m_lListItems.get(position);
            new AlertDialog.Builder(this)
                    .setMessage(String.format(getResources().getString(R.string.txt_connect_scanner_delete_ap_confirm), strSSID))
                    .setPositiveButton(getResources().getString(R.string.button_delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteSavedAP(strSSID);
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.button_cancel), null)
                    .show();
        }
    }

    /********************************************************************************
     * search and connect
     ********************************************************************************/

    private void startSearch() {
        // The found list is cleared at each start so entries from a stopped search do not remain.
        if (!m_bSearching) {
            m_bSearching = true;
            m_lFoundScanners.clear();
            // 104 starts the service search and 105 stops it, as used by startSearch and
            // stopSearch.
            sendStartOrStopSearchMSG(104);
        }
    }

    private void stopSearch() {
        if (m_bSearching) {
            m_bSearching = false;
            sendStartOrStopSearchMSG(105);
        }
    }

    /**
     * Lists the scanners the service has found. A scanner named by the settings screen is picked
     * without asking.
     */
    private void refreshScannerList() {
        // Both lists are rebuilt from scratch on each call.
        m_lFoundScanners.clear();
        m_lListItems.clear();
        // Until this screen's search runs, the service may still hold an earlier search's list.
        for (PFUDevice dev : m_bSearching ? new ArrayList<PFUDevice>(WizardSSConnectService.m_ScannerListNew) : new ArrayList<PFUDevice>()) {
            // Devices that are not PFUSSDevice are left out of both lists.
            if (dev instanceof PFUSSDevice) {
                m_lFoundScanners.add((PFUSSDevice) dev);
                m_lListItems.add(dev.getDeviceName());
            }
        }
        setListItems();
        if (m_strScannerName != null && !m_strScannerName.equals("")) {
            for (PFUSSDevice dev : m_lFoundScanners) {
                if (m_strScannerName.equals(dev.getDeviceName()) || m_strScannerName.equals(dev.getSerialNumber())) {
                    // The first match is picked; selectScanner stops the search and leaves the
                    // page, so later found events are ignored.
                    selectScanner(dev);
                    return;
                }
            }
        }
    }

    private void selectScanner(PFUSSDevice dev) {
        // The search stops before the password page so the list no longer changes under it.
        stopSearch();
        m_selectedDevice = dev;
        goTo(POS_SCANNER_PASSWORD);
    }

    /**
     * connectScanner waits for the scanner to be idle, so it runs off the main thread. The result
     * comes back as dealScannerConnected or dealScannerFailConnect.
     */
    private void startConnect(final PFUSSDevice dev) {
        MyLog.addLog(Tag, "startConnect() begin", false);
        if (dev == null) {
            // A null device shows an error dialog at once; 40963 is the code handed to
            // SDKErrorManager for its message.
            connectFailed(SDKErrorManager.getSSDeviceError(MobileSdkManager.MobileMethodEnum.connect, 40963));
            return;
        }
        showProgress();
        // Set before the thread starts so a fast dealScannerConnected is still accepted.
        m_nWaitFor = WAIT_CONNECT;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PFUDeviceError err = connectScanner(dev);
                // Only a failure returned by the call is handled here; a started connect reports
                // through the service callbacks.
                if (err != null && err.getErrorCode() != 0) {
                    // Posted because the error dialog must be shown on the main thread.
                    m_UIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            connectFailed(SDKErrorManager.getSSDeviceError(MobileSdkManager.MobileMethodEnum.connect, err.getErrorCode()));
                        }
                    });
                }
            }
        }).start();
        MyLog.addLog(Tag, "startConnect() end", false);
    }

    /**
     * The error is shown and the page stays, so the password can be typed again. A failed
     * reconnect goes on to the search.
     */
    private void connectFailed(ArrayList<String> arrayMsg) {
        // Clearing the wait lets Back work again while the dialog is shown.
        m_nWaitFor = WAIT_NONE;
        dismissProgress();
        mOperationHistory.add(OperationHistory.CONNECT_SCANNER_FAILED);
        showDeviceError(arrayMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (m_nCurrentPos == POS_RECONNECT) {
                    // The stack is cleared so the search becomes the only page and Back from it
                    // cancels.
                    m_lActivityList.clear();
                    goTo(POS_SEARCH_SCANNER);
                    startSearch();
                }
            }
        });
    }

    private void disconnectScanner() {
        PFUSSDevice dev = WizardSSConnectService.getCurDevice();
        // Only a connection made during this screen counts; clearing the flag first makes a second
        // call do nothing.
        if (dev != null && m_isScannerConnectedthisTime) {
            m_isScannerConnectedthisTime = false;
            m_bUserDisconnect = true;
            // Both the base-class flag and WizardMainActivity's flag are set before disconnect()
            // is called.
            WizardMainActivity.m_bUserDisconnect = true;
            dev.disconnect();
        }
    }

    /**
     * After the scanner info (and, for type 5, its proxy) is read: a reconnect is done, mode 1
     * lists the saved access points, mode 3 goes on to the firmware update, the wizard chooses
     * the access point.
     */
    private void afterConnected() {
        // Any of the branches below may leave the screen or change page, so the wait and the
        // dialog go first.
        m_nWaitFor = WAIT_NONE;
        dismissProgress();
        if (m_bReconnect) {
            setResult(RESULT_OK, new Intent(this, WizardMainActivity.class));
            finish();
        } else if (m_nConnectMode == 1) {
            requestSavedList();
        } else if (m_nConnectMode == 3) {
            // Base-class finish mode set before the firmware screen starts.
            m_nFinishMode = 1;
            Intent intent = WizardFirmUpdateActivity.createIntent(getApplicationContext(), m_nConnectMode,
                    m_strAccount, m_strPassword, WizardSSConnectService.getCurDevice());
            // The firmware screen gets the scanner password typed on this screen.
            intent.putExtra("scanner_password", m_strCurDevPsw);
            startActivityForResult(intent, REQUEST_FIRM_UPDATE);
        } else {
            goTo(POS_AP_LIST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FIRM_UPDATE) {
            // Whatever the firmware screen returns, the scanner is disconnected and the result
            // code and data are handed on unchanged.
            disconnectScanner();
            setResult(resultCode, data);
            finish();
        }
    }

    /********************************************************************************
     * access points
     ********************************************************************************/

    /**
     * The phone's Wi-Fi scan, strongest entry per SSID, with the phone's own network first.
     * EAP networks are left out.
     */
    private void refreshAPList() {
        // The loop below reads m_SSIDList after searchWifiList.
        searchWifiList();
        m_lListItems.clear();
        String strConnected = getConnectedSSID();
        // "<unknown ssid>" is what Android reports when the SSID cannot be read; it and an empty
        // name are not listed.
        if (!strConnected.equals("") && !strConnected.equals("<unknown ssid>")) {
            m_lListItems.add(strConnected);
        }
        for (ScanResult result : m_SSIDList) {
            // Example: phone on C, scan [A, A, B with EAP] gives rows [C, A].
            if (!result.capabilities.contains("EAP") && !m_lListItems.contains(result.SSID)) {
                m_lListItems.add(result.SSID);
            }
        }
        setListItems();
    }

    public boolean getProxy() {
        // False when the proxy was not read or could not be read.
        return m_NetWorkProxyInfo != null && m_NetWorkProxyInfo.getProxyEnabled() == SSDeviceNetworkProxyInfo.PROXY_ENABLE_SETTING_ON;
    }

    /**
     * Shown when an access point is added to a type 5 scanner that has a proxy set; OK goes on to
     * the access point list.
     */
    public void showProxyAlertDlg() {
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.txt_add_ap_proxy_alert))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK pushes the current page and draws it, so Back returns from it.
                        m_lActivityList.add(m_nCurrentPos);
                        initActivity();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only sets m_nCurrentPos to the saved list page; the stack and the
                        // views stay as they are.
                        m_nCurrentPos = POS_SAVED_AP_LIST;
                    }
                })
                .show();
    }

    private void requestSavedList() {
        PFUSSDevice dev = WizardSSConnectService.getCurDevice();
        // Needs a connected device; a nonzero code here means the request was refused at once and
        // no callback is awaited.
        SSDeviceError err = dev.getConnectedWiFiNetworkList();
        if (err.getErrorCode() != 0) {
            showDeviceError(SDKErrorManager.getSSDeviceError(MobileSdkManager.MobileMethodEnum.getConnectedWiFiNetworkList, err.getErrorCode()), null);
            return;
        }
        // A zero code means the list comes later in dealGetConnectedNetworkList or its error
        // callback.
        showProgress();
        m_nWaitFor = WAIT_SAVED_LIST;
    }

    private void deleteSavedAP(String strSSID) {
        // The result comes in dealDeleteWiFiNetwork; a nonzero code here means nothing is awaited.
        SSDeviceError err = WizardSSConnectService.getCurDevice().deleteWifiNetwork(strSSID);
        if (err.getErrorCode() != 0) {
            showDeviceError(SDKErrorManager.getSSDeviceError(MobileSdkManager.MobileMethodEnum.deleteWiFiNetwork, err.getErrorCode()), null);
            return;
        }
        showProgress();
        m_nWaitFor = WAIT_DELETE;
    }

    /**
     * Auth and cipher follow the capabilities the phone saw for the access point; an access point
     * the scan did not show is taken as WPA2.
     */
    private SSDeviceWifiSetting createWifiSetting(String strKey) {
        SSDeviceWifiSetting setting = new SSDeviceWifiSetting();
        setting.setSSID(m_strAPSSID);
        setting.setSecurityKey(strKey);
        // An access point missing from the scan is treated as "[WPA2-PSK]", which gives WPA2 with
        // the automatic cipher.
        String cap = (m_strAPCapabilities == null) ? "[WPA2-PSK]" : m_strAPCapabilities;
        String cipher = SSDeviceWifiSetting.PFU_WIFI_CIPHER_TYPE_AUTO;
        // Only one cipher named picks it; both or neither keep AUTO. Example:
        // "[WPA2-PSK-TKIP+CCMP]" stays AUTO.
        if (cap.contains("CCMP") && !cap.contains("TKIP")) {
            cipher = SSDeviceWifiSetting.PFU_WIFI_CIPHER_TYPE_AES;
        } else if (cap.contains("TKIP") && !cap.contains("CCMP")) {
            cipher = SSDeviceWifiSetting.PFU_WIFI_CIPHER_TYPE_TKIP;
        }
        // Mixed is tested first because "WPA2" also contains "WPA"; "WPA2-" does not contain
        // "WPA-", so only a WPA1 entry matches. Example: "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" gives MIX
        // with AES.
        if (cap.contains("WPA2") && cap.contains("WPA-")) {
            setting.setAuthType(SSDeviceWifiSetting.PFU_WIFI_AUTH_TYPE_MIX);
        } else if (cap.contains("WPA2") || cap.contains("RSN")) {
            setting.setAuthType(SSDeviceWifiSetting.PFU_WIFI_AUTH_TYPE_WPA2);
        } else if (cap.contains("WPA")) {
            setting.setAuthType(SSDeviceWifiSetting.PFU_WIFI_AUTH_TYPE_WPA);
        } else {
            setting.setAuthType(SSDeviceWifiSetting.PFU_WIFI_AUTH_TYPE_OPEN);
            // Without WPA the cipher is replaced: "[WEP]" gives open auth with WEP, "[ESS]" open
            // auth with no cipher.
            cipher = cap.contains("WEP") ? SSDeviceWifiSetting.PFU_WIFI_CIPHER_TYPE_WEP : SSDeviceWifiSetting.PFU_WIFI_CIPHER_TYPE_NONE;
        }
        setting.seCipherType(cipher);
        return setting;
    }

    private void setScannerWifi() {
        MyLog.addLog(Tag, "setScannerWifi() begin", false);
        // An open network sends an empty key whatever the field holds.
        String strKey = m_bOpenNetwork ? "" : m_edtPassword.getText().toString();
        // The SSID and key are kept in base-class fields as well.
        m_strWifiAPSSIDName = m_strAPSSID;
        m_strWifiAPPassword = strKey;
        SSDeviceError err = WizardSSConnectService.getCurDevice().setScloudWiFiNetwork(createWifiSetting(strKey));
        // A nonzero code means the scanner refused the request at once and no callback is awaited.
        if (err.getErrorCode() != 0) {
            showDeviceError(SDKErrorManager.getSSDeviceError(MobileSdkManager.MobileMethodEnum.setScloudWiFiNetwork, err.getErrorCode()), null);
            return;
        }
        showProgress();
        // The result comes in dealSetWifiSuccess or dealSetWifiFail.
        m_nWaitFor = WAIT_WIFI;
        MyLog.addLog(Tag, "setScannerWifi() end", false);
    }

    /**
     * After the profile is set: the DNS/proxy details of the profile, then (type 5) the scanner's
     * own proxy, each only when the details page was confirmed. Then the success page.
     */
    private void nextSettingStep() {
        PFUSSDevice dev = WizardSSConnectService.getCurDevice();
        SSDeviceError err = null;
        MobileSdkManager.MobileMethodEnum method = null;
        // Details go first; each success callback clears its flag and calls this again. Example: a
        // type 5 scanner with the details page confirmed sends details, then proxy, then shows the
        // success page; with the page not confirmed it goes straight to success.
        if (m_bDetailChanged) {
            m_nWaitFor = WAIT_DETAIL;
            method = MobileSdkManager.MobileMethodEnum.setNetworkDetails;
            err = dev.setNetworkDetails(m_strAPSSID, m_NetWorkResultInfo);
        } else if (m_bProxyChanged) {
            m_nWaitFor = WAIT_GLOBAL_PROXY;
            method = MobileSdkManager.MobileMethodEnum.setNetworkProxyInfo;
            err = dev.setNetworkProxyInfo(m_NetWorkProxyInfo);
        }
        // Null means nothing is left to send.
        if (err == null) {
            m_nWaitFor = WAIT_NONE;
            dismissProgress();
            goTo(POS_WIFI_SET_SUCCESS);
        } else if (err.getErrorCode() != 0) {
            m_nWaitFor = WAIT_NONE;
            dismissProgress();
            showDeviceError(SDKErrorManager.getSSDeviceError(method, err.getErrorCode()), null);
        }
    }

    private void settingFailed(MobileSdkManager.MobileMethodEnum method, int nError) {
        m_nWaitFor = WAIT_NONE;
        dismissProgress();
        // The page stays, so the user can change the values and try again.
        showDeviceError(SDKErrorManager.getSSDeviceWifiError(method, nError), null);
    }

    /**
     * Type 5 keeps the proxy for the whole scanner, the other types per access point.
     */
    private void showNetworkDetail() {
        // Type 5 shows the scanner-wide proxy in the same fields the other types use for the
        // profile's proxy.
        boolean bGlobalProxy = (m_nSelectedScannerType == 5);
        // Without saved details the page shows the defaults of a new details object.
        SSDeviceNetworkDetailsInfo detail = (m_NetWorkResultInfo == null) ? new SSDeviceNetworkDetailsInfo() : m_NetWorkResultInfo;
        ((CheckBox) findViewById(R.id.id_detail_dns_checkbox)).setChecked(detail.getDNSEnabled() == SSDeviceNetworkDetailsInfo.DNS_ENABLE_SETTING_ON);
        ((EditText) findViewById(R.id.id_detail_dns_primary)).setText(detail.getDNSPrimary());
        ((EditText) findViewById(R.id.id_detail_dns_secondary)).setText(detail.getDNSSecondary());

        boolean bProxy = detail.getProxyEnabled() == SSDeviceNetworkDetailsInfo.PROXY_ENABLE_SETTING_ON;
        String strServer = detail.getProxyName();
        int nPort = detail.getProxyPort();
        String strUser = detail.getProxyUserName();
        String strPassword = detail.getProxyPassword();
        // If the type 5 proxy could not be read, the profile's values are shown instead.
        if (bGlobalProxy && m_NetWorkProxyInfo != null) {
            bProxy = getProxy();
            strServer = m_NetWorkProxyInfo.getProxyName();
            nPort = m_NetWorkProxyInfo.getProxyPort();
            strUser = m_NetWorkProxyInfo.getProxyUserName();
            strPassword = m_NetWorkProxyInfo.getProxyPassword();
        }
        ((CheckBox) findViewById(R.id.id_detail_proxy_checkbox)).setChecked(bProxy);
        ((EditText) findViewById(R.id.id_detail_proxy_server)).setText(strServer);
        ((EditText) findViewById(R.id.id_detail_proxy_port)).setText(nPort > 0 ? String.valueOf(nPort) : "");
        ((EditText) findViewById(R.id.id_detail_proxy_user)).setText(strUser);
        ((EditText) findViewById(R.id.id_detail_proxy_password)).setText(strPassword);
    }

    /**
     * Keeps the page's values for nextSettingStep. A bad port shows a message and keeps the page.
     */
    private boolean saveNetworkDetail() {
        boolean bProxy = ((CheckBox) findViewById(R.id.id_detail_proxy_checkbox)).isChecked();
        String strPort = ((EditText) findViewById(R.id.id_detail_proxy_port)).getText().toString();
        // The port is checked only when the proxy box is ticked.
        if (bProxy && !checkPortNum(strPort)) {
            new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.txt_err_msg_port_invalid))
                    .setPositiveButton(getResources().getString(R.string.btn_ok), null)
                    .show();
            return false;
        }
        // An unticked proxy stores port 0.
        int nPort = bProxy ? Integer.parseInt(strPort) : 0;
        String strServer = ((EditText) findViewById(R.id.id_detail_proxy_server)).getText().toString();
        String strUser = ((EditText) findViewById(R.id.id_detail_proxy_user)).getText().toString();
        String strPassword = ((EditText) findViewById(R.id.id_detail_proxy_password)).getText().toString();

        SSDeviceNetworkDetailsInfo detail = new SSDeviceNetworkDetailsInfo();
        boolean bDns = ((CheckBox) findViewById(R.id.id_detail_dns_checkbox)).isChecked();
        detail.setDNSEnabled(bDns ? SSDeviceNetworkDetailsInfo.DNS_ENABLE_SETTING_ON : SSDeviceNetworkDetailsInfo.DNS_ENABLE_SETTING_OFF);
        detail.setDNSPrimary(((EditText) findViewById(R.id.id_detail_dns_primary)).getText().toString());
        detail.setDNSSecondary(((EditText) findViewById(R.id.id_detail_dns_secondary)).getText().toString());
        // For type 5 the proxy goes in its own object and step; the details keep their default
        // proxy values.
        if (m_nSelectedScannerType == 5) {
            SSDeviceNetworkProxyInfo proxy = new SSDeviceNetworkProxyInfo();
            proxy.setProxyEnabled(bProxy ? SSDeviceNetworkProxyInfo.PROXY_ENABLE_SETTING_ON : SSDeviceNetworkProxyInfo.PROXY_ENABLE_SETTING_OFF);
            proxy.setProxyName(strServer);
            proxy.setProxyPort(nPort);
            // Certification is on only when a user name is given.
            proxy.setProxyCertificationEnabled(strUser.equals("") ? SSDeviceNetworkProxyInfo.PROXY_CERTIFICATION_ENABLE_SETTING_OFF
                    : SSDeviceNetworkProxyInfo.PROXY_CERTIFICATION_ENABLE_SETTING_ON);
            proxy.setProxyUserName(strUser);
            proxy.setProxyPassword(strPassword);
            m_NetWorkProxyInfo = proxy;
            m_bProxyChanged = true;
        } else {
            detail.setProxyEnabled(bProxy ? SSDeviceNetworkDetailsInfo.PROXY_ENABLE_SETTING_ON : SSDeviceNetworkDetailsInfo.PROXY_ENABLE_SETTING_OFF);
            detail.setProxyName(strServer);
            detail.setProxyPort(nPort);
            detail.setProxyUserName(strUser);
            detail.setProxyPassword(strPassword);
        }
        m_NetWorkResultInfo = detail;
        // Marked changed whenever the page is confirmed, so confirming always makes
        // nextSettingStep send the details.
        m_bDetailChanged = true;
        return true;
    }

    /********************************************************************************
     * dialogs
     ********************************************************************************/

    private void showProgress() {
        // Only one dialog at a time; a second call while one is shown does nothing.
        if (m_progressDialog == null) {
            m_progressDialog = MyProgressDialog.show(this, getResources().getString(R.string.progress_msg));
        }
    }

    private void dismissProgress() {
        if (m_progressDialog != null) {
            m_progressDialog.dismiss();
            // Nulled so the next showProgress opens a new dialog.
            m_progressDialog = null;
        }
    }

    /**
     * arrayMsg is the [title, message] list of SDKErrorManager.
     */
    private void showDeviceError(ArrayList<String> arrayMsg, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setTitle(arrayMsg.get(0))
                .setMessage(arrayMsg.size() > 1 ? arrayMsg.get(1) : "")
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.btn_ok), listener)
                .show();
    }

    /********************************************************************************
     * OnServiceOperation
     ********************************************************************************/

    @Override
    public void dealScannerFound() {
        MyLog.addLog(Tag, "dealScannerFound() begin", false);
        // Found events on other pages are ignored, as the list is shown only on the search page.
        if (m_nCurrentPos == POS_SEARCH_SCANNER) {
            refreshScannerList();
        }
        MyLog.addLog(Tag, "dealScannerFound() end", false);
    }

    @Override
    public void dealScannerFailSearch(int nError) {
        MyLog.addLog(Tag, "dealScannerFailSearch() begin", false);
        // An error after the search was stopped is not shown.
        if (m_nCurrentPos == POS_SEARCH_SCANNER && m_bSearching) {
            stopSearch();
            showDeviceError(SDKErrorManager.getSSDeviceError(MobileSdkManager.MobileMethodEnum.searchForDevices, nError), null);
        }
        MyLog.addLog(Tag, "dealScannerFailSearch() end", false);
    }

    @Override
    public void dealScannerConnected() {
        MyLog.addLog(Tag, "dealScannerConnected() begin", false);
        // A connect event with no connect pending on this screen is ignored.
        if (m_nWaitFor != WAIT_CONNECT) {
            return;
        }
        // Set so disconnectScanner will drop this connection later.
        m_isScannerConnectedthisTime = true;
        mOperationHistory.add(OperationHistory.CONNECT_SCANNER_SUCCESS);
        PFUSSDevice dev = WizardSSConnectService.getCurDevice();
        // The device's MAC, name and interface version go into base-class fields.
        m_strScannerMac = dev.getMacAddress();
        m_strCurDeviceName = dev.getDeviceName();
        m_ncurDevIFVersion = dev.getIFVersion();
        SSDeviceError err = dev.getScannerInfo();
        if (err.getErrorCode() != 0) {
            connectFailed(SDKErrorManager.getSSDeviceError(MobileSdkManager.MobileMethodEnum.getScannerInfo, err.getErrorCode()));
            return;
        }
        // The next step waits for dealScannerInfoGet.
        m_nWaitFor = WAIT_INFO;
        MyLog.addLog(Tag, "dealScannerConnected() end", false);
    }

    @Override
    public void dealScannerFailConnect(int nError) {
        MyLog.addLog(Tag, "dealScannerFailConnect() begin", false);
        if (m_nWaitFor == WAIT_CONNECT) {
            // Connect failures use the connection error messages rather than the general ones used
            // in startConnect.
            connectFailed(SDKErrorManager.getSSDeviceConnectionError(MobileSdkManager.MobileMethodEnum.connect, nError));
        }
        MyLog.addLog(Tag, "dealScannerFailConnect() end", false);
    }

    @Override
    public void dealScannerDisconnect() {
        // Only logged; the page does not change on a disconnect.
        MyLog.addLog(Tag, "dealScannerDisconnect() begin", false);
        MyLog.addLog(Tag, "dealScannerDisconnect() end", false);
    }

    @Override
    public void dealScannerInfoGet(SSDeviceInfo info) {
        MyLog.addLog(Tag, "dealScannerInfoGet() begin", false);
        if (m_nWaitFor != WAIT_INFO) {
            return;
        }
        // Without firmware the earlier firmware, serial and sub-version values stay.
        if (info != null && info.getFirmware() != null) {
            m_strFirmware = info.getFirmware();
            m_strSerialNumber = info.getSerialNumber();
            m_strSubVersion = info.getSubVersion();
        }
        // If the proxy request is refused at once, the flow goes on with m_NetWorkProxyInfo as it
        // was.
        if (m_nSelectedScannerType == 5 && !m_bReconnect) {
            SSDeviceError err = WizardSSConnectService.getCurDevice().getNetworkProxyInfo();
            if (err.getErrorCode() == 0) {
                m_nWaitFor = WAIT_PROXY;
                return;
            }
        }
        afterConnected();
        MyLog.addLog(Tag, "dealScannerInfoGet() end", false);
    }

    /**
     * This screen takes no action for this event or the next.
     */
    @Override
    public void dealScannerInfoOccupiedGet(SSDeviceInfoUnoccupied info) {
    }

    @Override
    public void dealScannerInfoSet(int nResult) {
    }

    @Override
    public void dealGetNetworkProxyInfoSuccess(SSDeviceNetworkProxyInfoResult result) {
        MyLog.addLog(Tag, "dealGetNetworkProxyInfoSuccess() begin", false);
        if (m_nWaitFor == WAIT_PROXY) {
            // The read proxy is kept for the details page and for getProxy.
            m_NetWorkProxyInfo = result.getNetworkProxyInfo();
            afterConnected();
        }
    }

    /**
     * Without the proxy the screen goes on as for a scanner that has none.
     */
    @Override
    public void dealGetNetworkProxyInfoFail(int nError) {
        MyLog.addLog(Tag, "dealGetNetworkProxyInfoFail() " + nError, false);
        if (m_nWaitFor == WAIT_PROXY) {
            // Null makes getProxy false and the details page show the profile's values.
            m_NetWorkProxyInfo = null;
            afterConnected();
        }
    }

    @Override
    public void dealGetConnectedNetworkList(ArrayList<SSDeviceWifiConnectedNetworkInfo> list) {
        MyLog.addLog(Tag, "dealGetConnectedNetworkList() begin", false);
        if (m_nWaitFor != WAIT_SAVED_LIST) {
            return;
        }
        // Clearing the wait first lets Back and further requests work again.
        m_nWaitFor = WAIT_NONE;
        dismissProgress();
        // Kept in the base-class field that initActivity reads.
        m_SavedSSIDList = list;
        if (m_nCurrentPos == POS_SAVED_AP_LIST) {
            initActivity();
        } else {
            // The first list after connecting pushes the page, e.g. stack [0, 1, 22].
            goTo(POS_SAVED_AP_LIST);
        }
    }

    @Override
    public void dealGetConnectedNetwoekListErr(int nError) {
        if (m_nWaitFor == WAIT_SAVED_LIST) {
            // The page is still shown, empty, and the error dialog appears over it.
            m_SavedSSIDList = null;
            if (m_nCurrentPos != POS_SAVED_AP_LIST) {
                goTo(POS_SAVED_AP_LIST);
            }
            settingFailed(MobileSdkManager.MobileMethodEnum.getConnectedWiFiNetworkList, nError);
        }
    }

    @Override
    public void dealDeleteWiFiNetwork(int nResult) {
        if (m_nWaitFor != WAIT_DELETE) {
            return;
        }
        // Clearing the wait first lets requestSavedList set its own wait.
        m_nWaitFor = WAIT_NONE;
        dismissProgress();
        if (nResult != 0) {
            showDeviceError(SDKErrorManager.getSSDeviceWifiError(MobileSdkManager.MobileMethodEnum.deleteWiFiNetwork, nResult), null);
        }
        // The list is read again even after a failed delete, so the rows match the scanner.
        requestSavedList();
    }

    @Override
    public void dealSetWifiSuccess() {
        MyLog.addLog(Tag, "dealSetWifiSuccess() begin", false);
        if (m_nWaitFor == WAIT_WIFI) {
            // The progress stays up while nextSettingStep sends the remaining steps.
            nextSettingStep();
        }
    }

    @Override
    public void dealSetWifiFail(int nError) {
        MyLog.addLog(Tag, "dealSetWifiFail() " + nError, false);
        if (m_nWaitFor == WAIT_WIFI) {
            // The page stays so the password can be typed again.
            settingFailed(MobileSdkManager.MobileMethodEnum.setScloudWiFiNetwork, nError);
        }
    }

    @Override
    public void dealSetNetworkDetailSuccess() {
        if (m_nWaitFor == WAIT_DETAIL) {
            // Cleared so the next call moves on to the proxy or the success page instead of
            // sending the details again.
            m_bDetailChanged = false;
            nextSettingStep();
        }
    }

    @Override
    public void dealSetNetworkDetailFail(int nError) {
        if (m_nWaitFor == WAIT_DETAIL) {
            // The profile was already set; only this step is reported.
            settingFailed(MobileSdkManager.MobileMethodEnum.setNetworkDetails, nError);
        }
    }

    @Override
    public void dealSetNetworkProxyInfoSuccess() {
        if (m_nWaitFor == WAIT_GLOBAL_PROXY) {
            // Cleared so the next call shows the success page.
            m_bProxyChanged = false;
            nextSettingStep();
        }
    }

    @Override
    public void dealSetNetworkProxyInfoFail(int nError) {
        if (m_nWaitFor == WAIT_GLOBAL_PROXY) {
            settingFailed(MobileSdkManager.MobileMethodEnum.setNetworkProxyInfo, nError);
        }
    }

    /**
     * This screen never requests network details from the scanner, so these results are ignored.
     */
    @Override
    public void dealGetNetworkDetailSuccess(SSDeviceNetworkDetailsResult result) {
    }

    @Override
    public void dealGetNetworkDetailFail(int nError) {
    }

    /**
     * The firmware update runs on the screen started by afterConnected; these events change
     * nothing here.
     */
    @Override
    public void dealFirmUpdateFail(int nError) {
    }

    @Override
    public void dealFirmUpdateProgress(SSDeviceFirmDownloadInfo info) {
    }

    @Override
    public void dealFirmUpdateSuccess() {
    }

    /**
     * Cloud status, cloud info and profile results are not acted on by this screen.
     */
    @Override
    public void dealGetCloudStatusFail(int nError) {
    }

    @Override
    public void dealGetCloudStatusSuccess(SSDeviceSSCloudAccessTokenResult result) {
    }

    @Override
    public void dealSetCloudInfoFail(int nError) {
    }

    @Override
    public void dealSetCloudInfoSuccess() {
    }

    @Override
    public void dealSetProfileInfoFail(int nError) {
    }

    @Override
    public void dealSetProfileInfoSuccess() {
    }

    /**
     * Start mode changes are not acted on here.
     */
    @Override
    public void dealStartModeSet(int nStartMode) {
    }
}
