/*
 * Runs a multi-screen setup wizard inside one activity, where the integer m_nCurrentPos names the
 * screen and initActivity swaps the matching layout into the id_select_scanner_main container each
 * time it changes. Button clicks (onClick), list taps (onItemClick), back presses (onBackPressed),
 * handler messages and Wi-Fi broadcasts all first move m_nCurrentPos and then call initActivity,
 * and every transition depends on that pairing. With no Wi-Fi connection the flow starts either at
 * a waiting screen (API 29 and up) or at an access-point list filled by a repeating scan timer and
 * WifiStatusBroadcastReceiver. From the list it asks for a password and joins the network under a
 * 30-second watch timer. The user then picks a scanner type, stored in m_nSelectedScannerType,
 * which may start or stop a search in the bound service. That type decides which instruction
 * screens follow before the finish screen returns RESULT_OK.
 */
package com.belnonex.pfu.scloud.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.belnonex.pfu.mobile.device.SSDeviceFirmDownloadInfo;
import com.belnonex.pfu.mobile.device.SSDeviceInfo;
import com.belnonex.pfu.mobile.device.SSDeviceInfoUnoccupied;
import com.belnonex.pfu.mobile.device.SSDeviceNetworkDetailsResult;
import com.belnonex.pfu.mobile.device.SSDeviceNetworkProxyInfoResult;
import com.belnonex.pfu.mobile.device.SSDeviceSSCloudAccessTokenResult;
import com.belnonex.pfu.mobile.device.SSDeviceWifiConnectedNetworkInfo;
import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.service.WizardSSConnectService;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.MyProgressDialog;
import com.belnonex.pfu.scloud.util.OperationHistory;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;
import com.belnonex.pfu.scloud.util.WifiAdmin;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Wizard screens for selecting the scanner and connecting to a Wi-Fi access point
 */
public class WizardSelectScannerActivity extends WizardBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener, WizardBaseActivity.OnServiceOperation {
    /**
     * Set up on the toolbar and support-id text in onCreate, and again each time screen 0 replaces
     * the content view; every screen adds its own two-digit code to it, and onResume shows it.
     */
    private OperationHistory mOperationHistory;
    /**
     * Dialog built by showNoPermissionDlg; its OK button dismisses it and sets this field back to
     * null.
     */
    private Dialog m_PermissionDlg;
    private String Tag = "WizardSelectScannerActivity";
    /**
     * Button last pressed down, remembered by onTouch so the ACTION_UP branch can restore that
     * same button's background; it stays null until the first press.
     */
    private Button m_btnComfirm = null;
    private Toolbar m_toolbar = null;
    private ImageButton imgBtnInfo = null;
    /**
     * Keeps start and stop search messages alternating: SendSearchScannerMsg sends only while this
     * is false, and SendStopSearchScannerMsg only while it is true.
     */
    private boolean m_bStartedSearch = false;
    /**
     * Replaced with a new adapter on every refreshWifiList call rather than updated in place.
     */
    private WifiListAdapter m_adWifiList = null;
    private ListView m_lvWifiList = null;
    /**
     * Password typed on screen 7, or an empty string when onItemClick reuses a saved
     * configuration; screen 10 passes it to CreateWifiInfo.
     */
    private String m_strSSIDPassword = null;

    /**
     * Choice made on screen 1009: 1 from id_ix500_wifi_1_ll, 2 from id_ix500_wifi_2_ll, and
     * confirming screen 1011 forces it back to 1; saved and restored under the key
     * "iX500WifiMode", and branches that test it do nothing for any other value.
     */
    private int m_nix500wifimode = 1;

    /**
     * Set only when onCreate finds no Wi-Fi connection below API 29; back from screen 0 then
     * returns to the access-point list 1008 instead of closing the wizard.
     */
    private boolean m_bStartFromAPList = false;
    /**
     * SSID taken from the tapped list row; the watch timer, the password screen and the broadcast
     * receiver all compare against it, and the timer refuses to count a match while it is still
     * empty.
     */
    private String m_strWifiAPSSID = "";

    /**
     * Registered once in onCreate for three Wi-Fi actions and unregistered in onDestroy.
     */
    private WifiStatusBroadcastReceiver m_receiver = null;

    //ix500 wifi mode
    private LinearLayout m_llMode_1 = null;
    private LinearLayout m_llMode_2 = null;

    /**
     * Mirrors the show-password checkbox on screen 7; reset to false every time that screen is
     * rebuilt.
     */
    private boolean mShowPassword = false;

    /**
     * Daemon timer that calls startSearch every 8000 ms while the access-point list is shown; any
     * old instance is cancelled before a new one is made, and onItemClick and onDestroy cancel it.
     */
    private Timer m_searchWiFiAPListTimer = null;

    /**
     * Set only when addNetwork returns an id other than -1; the receiver returns the user to the
     * password screen on an authentication error only while this is true, and clears it so one
     * error causes one return. Entering screen 1008 resets it.
     */
    private boolean m_bAfterAddNetwork = false;


    /**
     * Polls once a second on screen 1015 whether any SSID is connected; cancelled when that screen
     * is left by confirm or back, and in onDestroy.
     */
    private Timer m_checkWiFiOnTimer = null;
    /**
     * Looked up only while building screen 1015 and toggled by handler message 4, so they are null
     * until that screen has been shown once.
     */
    public TextView m_tvWifiOffNext = null;
    public Button m_btnWifiOffNext = null;

    // 1: connect timeout, 2: connected to the AP, 3: re-initialize, 4: wifi on/off state
    Handler m_UpdateUIHandler = new Handler() {
        // Created with the no-argument Handler constructor on the activity's thread, so messages
        // run on the main thread; the timer threads post here instead of touching views. Codes: 1
        // connect timeout, 2 target SSID connected, 3 rebuild for the current position, 4 Wi-Fi
        // connected or not.
        @Override
        public void handleMessage(Message msg) {
            MyLog.addLog(Tag, "handleMessage() begin", false);
            // Sent by the screen 10 watch timer once more than 30 ticks have passed without the
            // target SSID being connected; OK sends the user back to the access-point list 1008.
            if (msg.what == 1) {
                MyLog.addLog(Tag, "pos: ap connect faile alert @ m_UpdateUIHandler timer out", true);
                new AlertDialog.Builder(m_curContext)
                        .setMessage(getResources().getString(R.string.txt_connect_scanner_ap_connected_failed))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                m_nCurrentPos = 1008;
                                initActivity();
                                MyLog.addLog(Tag, "pos:addNetwork 30 seconds", false);
                            }
                        }).show();
            } else if (msg.what == 2) {
                // The watch timer and WifiStatusBroadcastReceiver can both notice the connection;
                // whichever comes first moves the position from 10 to 0, so the other one's check
                // fails and only one success alert is shown.
                if (m_nCurrentPos == 10) {
                    // Position is changed before the alert so that later messages and broadcasts
                    // skip this branch; the screen itself is rebuilt only when OK is pressed.
                    m_nCurrentPos = 0;
                    new AlertDialog.Builder(WizardSelectScannerActivity.this)
                            .setMessage(getResources().getString(R.string.txt_connect_scanner_ap_connected))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    initActivity();
                                }
                            }).show();
                }
            } else if (msg.what == 3) {
                // Senders set m_nCurrentPos first and then post this, so the rebuild runs after
                // the caller has returned.
                initActivity();
            } else if (msg.what == 4) {
                // obj is a Boolean that the 1015 timer sets to true when getConnectedSSID is not
                // empty; true shows the Next button and hides the waiting text, false does the
                // reverse.
                if ((Boolean) msg.obj) {
                    m_tvWifiOffNext.setVisibility(View.INVISIBLE);
                    m_btnWifiOffNext.setVisibility(View.VISIBLE);
                } else {
                    m_tvWifiOffNext.setVisibility(View.VISIBLE);
                    m_btnWifiOffNext.setVisibility(View.INVISIBLE);
                }
            }
            MyLog.addLog(Tag, "handleMessage() end", false);
        }
    };

    /**
     * to Create intent of the activity for calling from other activity
     *
     * @param context
     */
    public static Intent createIntent(Context context, int fromType) {
        // Besides building the intent, stores fromType in the static m_nTopActivityStartMode, so
        // the most recent call decides it; screen 1006's account callback reads it, and 2 or 5
        // makes it return RESULT_CANCELED instead of starting StartUpActivity.
        Intent intent = new Intent(context, WizardSelectScannerActivity.class);
        m_nTopActivityStartMode = fromType;
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MyLog.addLog(Tag, "onCreate() begin", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard_setting_select_scanner);

        mOperationHistory = new OperationHistory();
        // Must be set up before any screen calls add, and initActivity repeats it for screen 0
        // because that screen replaces the content view.
        mOperationHistory.setUp((Toolbar) this.findViewById(R.id.toolbar), (TextView) this.findViewById(R.id.txt_support_id));
        ViewGroup main = (ViewGroup) findViewById(R.id.id_select_scanner_main_layout_out);
        // Wires only the confirm and label buttons that exist now; every screen built later calls
        // this again because its buttons are freshly inflated.
        setButtonClickListener(main);

        // Dialogs, the progress dialog, WifiAdmin and the list adapter all use m_curContext, so it
        // is set before the first initActivity.
        m_curContext = this;

        loadToolBar("", true, true);

        if (m_receiver == null) {
            //register wifi broadcast receiver
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

            m_receiver = new WifiStatusBroadcastReceiver();
            this.registerReceiver(m_receiver, filter);
        }

        // Binding comes first, then this activity registers as the receiver of service callbacks
        // through the OnServiceOperation methods further down.
        doBindService();
        setServiceOperation(this);

        //not connected to any wifi
        if (getConnectedSSID().equals("")) {

            // An empty SSID counts as no Wi-Fi connection: API 29 and up waits on screen 1015 for
            // the user to connect, while older versions open the access-point list 1008. When an
            // SSID is connected, m_nCurrentPos is left as it is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                m_nCurrentPos = 1015;
            } else {
                m_nCurrentPos = 1008;
                m_bStartFromAPList = true;
            }

        }

        //portrait only, except on xlarge screens
        if ((getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK)
                != Configuration.SCREENLAYOUT_SIZE_XLARGE) {

            //set orientation to "portrait" mode
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // On extra-large screens any orientation is allowed; on every other size the line
            // above locks portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // Runs after the connection check, so a recreated activity returns to the saved screen and
        // wifi mode rather than to 1008 or 1015.
        if (savedInstanceState != null) {
            m_nCurrentPos = savedInstanceState.getInt("CurrentPos");
            m_nix500wifimode = savedInstanceState.getInt("iX500WifiMode");
        }

        // Builds the screen for whatever position the steps above settled on.
        initActivity();

        MyLog.addLog(Tag, "onCreate() end", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shown every time the activity comes back to the foreground.
        mOperationHistory.show();
    }

    /**
     * unregisters the receiver, cancels the AP search timer and dismisses the progress dialog
     */
    @Override
    protected void onDestroy() {
        // Every timer is cancelled and nulled and pending handler messages are dropped, so no late
        // tick or message rebuilds views of a destroyed activity.
        MyLog.addLog(Tag, "onDestroy() begin", false);
        super.onDestroy();
        //unregister wifi broadcast receiver
        if (m_receiver != null)
            this.unregisterReceiver(m_receiver);

        if (m_searchWiFiAPListTimer != null) {
            MyLog.addLog(Tag, "m_searchWiFiAPListTimer cancel at onDestroy()", false);
            m_searchWiFiAPListTimer.cancel();
            m_searchWiFiAPListTimer = null;
        }

        if (m_checkMobileAPTimer != null) {
            m_checkMobileAPTimer.cancel();
            m_checkMobileAPTimer = null;
        }
        if (m_checkWiFiOnTimer != null) {
            m_checkWiFiOnTimer.cancel();
            m_checkWiFiOnTimer = null;
        }
        // A null token removes every pending message and callback on this handler, including a
        // queued timeout or rebuild.
        m_UpdateUIHandler.removeCallbacksAndMessages(null);

        // The progress dialog is shown from this activity's context, so it is dismissed here
        // rather than left attached to a finished window.
        if (m_progDailog != null) {
            m_progDailog.dismiss();
            m_progDailog = null;
        }
        MyLog.addLog(Tag, "onDestroy() end", false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The settings item is consumed without doing anything; the toolbar arrow goes through
            // onBackPressed so it follows the same screen-to-screen rules as the hardware back
            // key.
            case R.id.action_settings:
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * onBackPressed() for User pressed the arrow in toolbar or action menu
     */
    @Override
    public void onBackPressed() {
        // Maps each screen to the one before it for the current scanner type and wifi mode; the
        // branches that return finish the activity, and the rest fall through to initActivity.
        // Positions with no branch, such as 10 and 1012, stay unchanged and just rebuild, which
        // for 10 adds the network again and restarts its watch timer.
        MyLog.addLog(Tag, "onBackPressed() begin", false);
        hideSoftInputKeyboard();        //hide virtual keyboard
        if (m_nCurrentPos == 0) {
            // Screen 0 was reached from the access-point list, so back goes there instead of
            // closing the wizard.
            if (m_bStartFromAPList) {
                m_nCurrentPos = 1008;
            } else {
                // The caller gets RESULT_CANCELED with an intent naming WizardMainActivity before
                // the activity finishes.
                setResult(RESULT_CANCELED, new Intent(WizardSelectScannerActivity.this, WizardMainActivity.class));
                this.finish();
                super.onBackPressed();
                return;
            }
        } else if (m_nCurrentPos == 1008) {
            // The access-point list is the first screen in this flow, so back leaves the activity
            // without setting a result.
            this.finish();
            super.onBackPressed();
            return;
        } else if (m_nCurrentPos == 1001) {
            // SendStopSearchScannerMsg sends nothing unless a search is running, so calling it
            // when leaving 1001 is harmless even though type 1 has not started one yet.
            m_nCurrentPos = 0;
            SendStopSearchScannerMsg();
        } else if (m_nCurrentPos == 1002) {
            // Type 2 reached 1002 straight from screen 0 and started a search there, so back stops
            // it; type 1 came through the label question 1001.
            if (m_nSelectedScannerType == 2) {
                m_nCurrentPos = 0;
                SendStopSearchScannerMsg();
            } else if (m_nSelectedScannerType == 1) {
                m_nCurrentPos = 1001;
            }
        } else if (m_nCurrentPos == 1003) {
            // Type 5 went from screen 0 straight to 1003 and skipped 1002, so it returns to 0 and
            // stops its search; other types return to 1002.
            m_nCurrentPos = 1002;
            if (m_nSelectedScannerType == 5) {
                m_nCurrentPos = 0;
                SendStopSearchScannerMsg();
            }
        } else if (m_nCurrentPos == 1013) {
            m_nCurrentPos = 1003;
        } else if (m_nCurrentPos == 1004) {
            // Mirrors the forward path: type 2 came to 1004 from 1013, and type 1 came from the
            // mode screen 1009.
            if (m_nSelectedScannerType == 2) {
                m_nCurrentPos = 1013;
            } else if (m_nSelectedScannerType == 1) {
                m_nCurrentPos = 1009;
            }
        } else if (m_nCurrentPos == 1005) {
            m_nCurrentPos = 1004;
        } else if (m_nCurrentPos == 1006) {

            if (m_nSelectedScannerType == 1) {
                m_nCurrentPos = 1001;
            }

        } else if (m_nCurrentPos == 1007) {

            // Rebuilds the route that led to the finish screen: type 1 in mode 2 ended on 1010 and
            // in mode 1 on 1005; type 5 ended on 1021, type 2 on 1005, and types 3, 4 and 6 on
            // 1014.
            if (m_nSelectedScannerType == 1) {

                if (m_nix500wifimode == 2) {
                    m_nCurrentPos = 1010;
                } else if (m_nix500wifimode == 1) {
                    m_nCurrentPos = 1005;
                }

            } else if (m_nSelectedScannerType == 5) {
                m_nCurrentPos = 1021;
            } else if (m_nSelectedScannerType == 2) {
                m_nCurrentPos = 1005;
            } else if (m_nSelectedScannerType == 3 || m_nSelectedScannerType == 6 || m_nSelectedScannerType == 4) {
                m_nCurrentPos = 1014;
            }

        } else if (m_nCurrentPos == 1011) {
            m_nCurrentPos = 1010;
        } else if (m_nCurrentPos == 1010) {
            // Type 1 in mode 2 reaches 1010 directly from 1004, so back returns there; any other
            // case came from 1005.
            if (m_nSelectedScannerType == 1) {
                if (m_nix500wifimode == 2) {
                    m_nCurrentPos = 1004;
                } else {
                    m_nCurrentPos = 1005;
                }
            } else {
                m_nCurrentPos = 1005;
            }
        } else if (m_nCurrentPos == 1009) {
            m_nCurrentPos = 1003;
        } else if (m_nCurrentPos == 7) {
            // The password screen returns to the access-point list.
            m_nCurrentPos = 1008;
        } else if (m_nCurrentPos == 1014) {
            m_nCurrentPos = 0;
        } else if (m_nCurrentPos == 1015) {

            // The polling timer is stopped before the activity closes; this path returns without
            // calling super.onBackPressed.
            if (m_checkWiFiOnTimer != null) {
                m_checkWiFiOnTimer.cancel();
                m_checkWiFiOnTimer = null;
            }

            setResult(RESULT_CANCELED, new Intent(WizardSelectScannerActivity.this, WizardMainActivity.class));
            this.finish();
            return;

        } else if (m_nCurrentPos == 1021) {
            // Type 5 reached its power-on screen 1021 from the Wi-Fi screen 1003.
            m_nCurrentPos = 1003;
        }

        // Every branch that did not return has only changed m_nCurrentPos, so the screen is
        // rebuilt here.
        initActivity();
        MyLog.addLog(Tag, "onBackPressed() end", false);
    }

    /**
     * Initial Activity according to m_nCurrentPos variable value
     */
    private void initActivity() {

        // Each branch clears id_select_scanner_main and adds a freshly inflated layout, then sets
        // the bottom progress value, toolbar, history code and button listeners. Screen 0 also
        // replaces the whole content view, and a position with no branch only hides the keyboard.
        MyLog.addLog(Tag, "initActivity() begin", false);
        MyLog.addLog(Tag, "m_nCurrentPos is" + String.valueOf(m_nCurrentPos), false);

        //hide Keyboard
        hideSoftInputKeyboard();

        // Access-point list: its rows are filled only when scan results arrive through
        // WifiStatusBroadcastReceiver while the position is still 1008.
        if (m_nCurrentPos == 1008) {
            //select ap list

            mOperationHistory.add("01");
            RelativeLayout main_layout = null;
            // The layout is inflated with no parent and only its inner RelativeLayout, found by
            // id, is added to the container.
            main_layout = (RelativeLayout) getLayoutInflater()
                    .inflate(R.layout.wizard_select_scanner_unconnectwifi, null)
                    .findViewById(R.id.id_select_scanner_unconnectwifi_layout);
            RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.id_select_scanner_main);
            layout.removeAllViews();
            layout.addView(main_layout);
            setBottomProgressBar(5);
            loadToolBar(getResources().getString(R.string.txt_toolbar_ready_setting), true, true);
            // The list listener is set only if the list view is found; onItemClick then handles
            // every tap on a row.
            m_lvWifiList = (ListView) this.findViewById(R.id.id_wifilist);
            if (m_lvWifiList != null) {
                m_lvWifiList.setOnItemClickListener(this);
            }

            // Either shows a permission dialog or starts the repeating scan; both lead back to the
            // same scan-timer start.
            checkLocationPermission();
            // A fresh list visit means no network has been added yet, so an authentication error
            // cannot return the user to the password screen.
            m_bAfterAddNetwork = false;

        } else if (m_nCurrentPos == 7) {
            //ap password input
            mOperationHistory.add("02");
            // Stops a watch timer left from an earlier connection attempt so it cannot raise a
            // timeout while the password is being typed.
            if (m_checkMobileAPTimer != null) {
                m_checkMobileAPTimer.cancel();
                m_checkMobileAPTimer = null;
                MyLog.addLog(Tag, "pos: m_checkMobileAPTimer = null @ 5", false);
            }

            RelativeLayout main_layout = null;
            main_layout = (RelativeLayout) getLayoutInflater()
                    .inflate(R.layout.wizard_access_point_pw_input, null)
                    .findViewById(R.id.id_wizard_access_point_pw_input_layout);
            RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.id_select_scanner_main);
            layout.removeAllViews();
            // The password layout is stretched to fill the container; the list screen keeps its
            // inflated size.
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            main_layout.setLayoutParams(param);
            layout.addView(main_layout);

            ViewGroup group = (ViewGroup) this.findViewById(R.id.id_select_scanner_main);
            // Wires the confirm button inside the new layout to onTouch and onClick.
            setButtonClickListener(group);

            setBottomProgressBar(10);

            CheckBox cb = (CheckBox) findViewById(R.id.id_ap_pw_input_pw_checkbox);
            final EditText editTextPsw = (EditText) findViewById(R.id.id_ap_pw_input_pw_edittext);
            // The original input type is captured once so that each checkbox toggle ORs a password
            // variation onto the starting type and not onto the last toggled one.
            final int defaultInputType = editTextPsw.getInputType();
            mShowPassword = false;
            cb.setChecked(false);
            passwordViewSetting(editTextPsw, mShowPassword, defaultInputType);


            // show password
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    passwordViewSetting(editTextPsw, b, defaultInputType);
                    // Puts the cursor back at the end of the text after the input type has
                    // changed, then records the new state.
                    editTextPsw.setSelection(editTextPsw.getText().length());
                    mShowPassword = b;
                }
            });


            // Confirm starts disabled and greyed; the text watcher below enables it once text is
            // entered.
            Button btnComfirm = (Button) this.findViewById(R.id.id_btn_wizard_confirm);
            btnComfirm.setBackgroundResource(R.drawable.btn_disabled_selector);

            btnComfirm.setEnabled(false);

            setButtonClickListener(group);

            editTextPsw.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {


                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    // One character is enough to enable confirm; clearing the field disables it
                    // again.
                    if (arg0.toString().length() >= 1) {
                        btnComfirm.setEnabled(true);
                        btnComfirm.setBackgroundResource(R.drawable.button_normal_blue);
                    } else {
                        btnComfirm.setEnabled(false);
                        btnComfirm.setBackgroundResource(R.drawable.btn_disabled_selector);
                    }

                }

            });


            loadToolBar(getResources().getString(R.string.txt_toolbar_set_ap), true, true);

            //Notify User to input Password according to WifiInfo.capabilities information of SSID
            TextView editTextSSID = (TextView) findViewById(R.id.id_ap_pw_input_name);
            // Shows the SSID chosen on the list screen.
            editTextSSID.setText(m_strWifiAPSSID);

            ScanResult selectResult = null;
            // Finds the scan entry for the chosen SSID ignoring case; the first match wins and the
            // loop stops there.
            for (int i = 0; i < m_SSIDList.size(); i++) {

                if (m_SSIDList.get(i).SSID.toString().toLowerCase().equals(m_strWifiAPSSID.toLowerCase())) {
                    selectResult = m_SSIDList.get(i);
                    break;
                }
            }

            if (selectResult != null) {
                // An entry whose capabilities contain none of WPA, PSK or WEP is treated as open:
                // the password field and checkbox are hidden and confirm is enabled with an empty
                // password. For example "[ESS]" alone falls into this branch.
                if (!(selectResult.capabilities.contains("WPA") || selectResult.capabilities.contains("PSK") ||
                        selectResult.capabilities.contains("WEP"))) {
                    editTextPsw.setVisibility(View.INVISIBLE);
                    cb.setVisibility(View.INVISIBLE);

                    TextView txt = (TextView) findViewById(R.id.id_ap_pw_input_title);
                    txt.setText(getResources().getString(R.string.txt_input_ap_no_password));

                    btnComfirm.setEnabled(true);
                    btnComfirm.setBackgroundResource(R.drawable.button_normal_blue);
                }
            } else {

                // The chosen SSID is no longer in m_SSIDList, so the user is told the connection
                // failed and OK returns to the list through handler message 3.
                new AlertDialog.Builder(WizardSelectScannerActivity.this)
                        .setMessage(getResources().getString(R.string.txt_connect_scanner_ap_connected_failed))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                m_nCurrentPos = 1008;
                                Message msg = Message.obtain();
                                msg.what = 3;
                                m_UpdateUIHandler.sendMessage(msg);

                                MyLog.addLog(Tag, "pos:want to connect wifi not exist fail!", false);

                            }
                        }).show();
            }

        } else if (m_nCurrentPos == 10) {
            //connect to wifi
            mOperationHistory.add("03");
            m_wifiAdmin.setDirectMode(false);
            // addNetwork returns -1 on failure; any other value counts as the network having been
            // added.
            int nRetID = m_wifiAdmin.addNetwork(m_wifiAdmin.CreateWifiInfo(m_strWifiAPSSID,
                    m_strSSIDPassword, 3));
            if (nRetID == -1) {

                // On API 23 and up with a configuration already saved for this SSID, the failure
                // screen 1012 is queued. This call still goes on to build the waiting layout and
                // start the watch timer, and the queued rebuild to 1012 then cancels that timer.
                if ((m_nApiLevel >= 23) && m_beSavedWifiConfiguration) {
                    MyLog.addLog(Tag, "pos:m_nApiLevel >= 23 &&  m_beSavedWifiConfiguration", false);
                    m_nCurrentPos = 1012;
                    Message msg = Message.obtain();
                    msg.what = 3;
                    m_UpdateUIHandler.sendMessage(msg);

                } else {
                    MyLog.addLog(Tag, "pos: ap connect faile alert @ nRetID == -1", true);
                    // Otherwise an alert is shown, and OK returns to the password screen 7, whose
                    // setup also cancels the watch timer.
                    new AlertDialog.Builder(WizardSelectScannerActivity.this)
                            .setMessage(getResources().getString(R.string.txt_connect_scanner_ap_connected_failed))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    m_nCurrentPos = 7;
                                    Message msg = Message.obtain();
                                    msg.what = 3;
                                    m_UpdateUIHandler.sendMessage(msg);
                                    MyLog.addLog(Tag, "pos:addNetwork fail return value = -1", false);

                                }
                            }).show();
                }

            } else {
                // Lets the receiver's authentication-error branch send the user back to the
                // password screen.
                m_bAfterAddNetwork = true;
            }

            //add protection
            if (m_checkMobileAPTimer != null) {
                // Only one watch timer may run, so any earlier one is cancelled first.
                m_checkMobileAPTimer.cancel();
                m_checkMobileAPTimer = null;
                MyLog.addLog(Tag, "pos: m_checkMobileAPTimer = null @ 1", false);
            }

            MyLog.addLog(Tag, "pos: m_checkMobileAPTimer start", false);
            // Ticks every 1000 ms after a 1000 ms delay, with the counter starting at 0. The 31st
            // tick is the first where the counter is above 30, so the timeout is posted about 31
            // seconds after the start.
            m_checkMobileAPTimer = new Timer();
            m_nChcekAPSeconds = 0;
            m_checkMobileAPTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // The counter is a field reset before scheduling; it is changed only on the
                    // timer thread.
                    m_nChcekAPSeconds++;
                    //timeout after 30 seconds
                    if (m_nChcekAPSeconds > 30) {
                        MyLog.addLog(Tag, "pos: m_checkMobileAPTimer m_nChcekAPSeconds: " + String.valueOf(m_nChcekAPSeconds), false);
                        if (m_checkMobileAPTimer != null) {
                            m_checkMobileAPTimer.cancel();
                            m_checkMobileAPTimer = null;
                            MyLog.addLog(Tag, "pos: m_checkMobileAPTimer = null @ 2", false);
                        }
                        MyLog.addLog(Tag, "pos: at initactivity search direct ap 1 ", true);
                        MyLog.addLog(Tag, "err: search direct ap 1 time out", true);

                        Message msg = Message.obtain();
                        msg.what = 1;
                        m_UpdateUIHandler.sendMessage(msg);
                    } else {
                        // The empty-SSID test keeps an empty target from matching an empty
                        // connected SSID; on a match message 2 is posted and the timer is
                        // cancelled.
                        if (getConnectedSSID().equals(m_strWifiAPSSID) && !m_strWifiAPSSID.equals("")) {
                            MyLog.addLog(Tag, "pos: at Class WifiStatusBroadcastReceiver, same ssid", false);
                            Message msg = Message.obtain();
                            msg.what = 2;
                            m_UpdateUIHandler.sendMessage(msg);
                            if (m_checkMobileAPTimer != null) {
                                m_checkMobileAPTimer.cancel();
                                MyLog.addLog(Tag, "pos: m_checkMobileAPTimer = null @ 3", false);
                            }
                        }
                    }
                }
            }, 1000, 1000);
            RelativeLayout main_layout = null;
            // While the timer runs, the screen shows a waiting layout with the connect message.
            main_layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.wizard_setting_waiting, null).findViewById(R.id.wizard_setting_waiting_layout);
            RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.id_select_scanner_main);
            layout.removeAllViews();
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            main_layout.setLayoutParams(param);
            layout.addView(main_layout);
            setBottomProgressBar(15);
            TextView text = (TextView) findViewById(R.id.id_progressBar_text);
            text.setText(getResources().getString(R.string.txt_connect_scanner_wifi_connect));

            // Empty title, and neither back arrow nor info button, while the connection is in
            // progress.
            loadToolBar("", false, false);

        } else if (m_nCurrentPos == 0) {
            //select scanner

            setContentView(R.layout.wizard_setting_select_scanner);
            // The line above replaced the whole content view, so the toolbar and support-id views
            // are new and the history must be set up on them again before adding.
            mOperationHistory.setUp((Toolbar) this.findViewById(R.id.toolbar), (TextView) this.findViewById(R.id.txt_support_id));
            mOperationHistory.add("04");

            ViewGroup list = (ViewGroup) findViewById(R.id.id_select_scanner_main_layout_out);
            // The outer layout is new as well, so its buttons need their listeners again.
            setButtonClickListener(list);

            //load layout according to current postion
            RelativeLayout main_layout = null;
            main_layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.wizard_select_scanner_item, null).findViewById(R.id.id_select_scanner_item_main_layout);
            RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.id_select_scanner_main);
            layout.removeAllViews();
            layout.addView(main_layout);

            setBottomProgressBar(20);

            loadToolBar(getResources().getString(R.string.txt_toolbar_select_scanner), true, true);

            // These touch listeners only darken the row on press and restore it on release;
            // returning false lets the event continue, so the row's click still reaches onClick.
            final LinearLayout linear_norn = (LinearLayout) main_layout.findViewById(R.id.id_select_scanner_item_norn);
            linear_norn.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            linear_norn.setBackgroundResource(R.color.gray_to_darkgray_daynight_bg);
                            break;
                        case MotionEvent.ACTION_UP:
                            linear_norn.setBackgroundResource(R.color.white_to_formaldark_daynight_bg);
                            break;
                    }
                    return false;
                }
            });

            final LinearLayout linear_ix1300 = (LinearLayout) main_layout.findViewById(R.id.id_select_scanner_item_ix1300);
            linear_ix1300.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            linear_ix1300.setBackgroundResource(R.color.gray_to_darkgray_daynight_bg);
                            break;
                        case MotionEvent.ACTION_UP:
                            linear_ix1300.setBackgroundResource(R.color.white_to_formaldark_daynight_bg);
                            break;
                    }
                    return false;
                }
            });

            final LinearLayout linear_ix500 = (LinearLayout) main_layout.findViewById(R.id.id_select_scanner_item_ix500);
            linear_ix500.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            linear_ix500.setBackgroundResource(R.color.gray_to_darkgray_daynight_bg);
                            break;
                        case MotionEvent.ACTION_UP:
                            linear_ix500.setBackgroundResource(R.color.white_to_formaldark_daynight_bg);
                            break;
                    }
                    return false;
                }
            });

            final LinearLayout linear_ix100 = (LinearLayout) main_layout.findViewById(R.id.id_select_scanner_item_ix100);
            linear_ix100.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            linear_ix100.setBackgroundResource(R.color.gray_to_darkgray_daynight_bg);
                            break;
                        case MotionEvent.ACTION_UP:
                            linear_ix100.setBackgroundResource(R.color.white_to_formaldark_daynight_bg);
                            break;
                    }
                    return false;
                }
            });

        } else if (m_nCurrentPos == 1001) {
            //ask has label or not
            mOperationHistory.add("05");
            // Asks whether the scanner has a label, using the has-label and no-label buttons that
            // onClick handles.
            RelativeLayout main_layout = null;
            main_layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.wizard_select_scanner_step2, null).findViewById(R.id.id_select_scanner_ix500_label_layout);
            RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.id_select_scanner_main);
            layout.removeAllViews();
            layout.addView(main_layout);

            setBottomProgressBar(30);

            loadToolBar(getResources().getString(R.string.txt_toolbar_select_scanner), true, true);

            setButtonClickListener((ViewGroup) this.findViewById(R.id.id_select_scanner_main_layout_out));

            TextView txt = (TextView) findViewById(R.id.id_select_scanner_step2_content);
            // This screen shows only the title and the two buttons, so the content text is hidden.
            txt.setVisibility(View.INVISIBLE);

            // The id_select_scanner_item_ix100 row in this layout is switched to a vertical
            // layout.
            LinearLayout linear_ix100 = (LinearLayout) findViewById(R.id.id_select_scanner_item_ix100);
            linear_ix100.setOrientation(LinearLayout.VERTICAL);

        } else if (m_nCurrentPos == 1002) {
            //ssid and password memo
            mOperationHistory.add("06");
            // Shows where to find the scanner's SSID and password; image, title and progress value
            // depend on the type.
            RelativeLayout main_layout = null;
            main_layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.wizard_select_scanner_step3, null).findViewById(R.id.id_select_scanner_step3_layout);
            RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.id_select_scanner_main);
            layout.removeAllViews();
            layout.addView(main_layout);

            loadToolBar(getResources().getString(R.string.txt_toolbar_select_info), true, true);

            ImageView img = (ImageView) findViewById(R.id.id_connect_scanner_item_image);
            TextView title = (TextView) findViewById(R.id.id_select_scanner_step3_title);
            TextView txt = (TextView) findViewById(R.id.id_select_scanner_step3_txt);
            txt.setVisibility(View.INVISIBLE);

            // Type 1 sets progress 40 and type 2 sets 50; any other type keeps the layout's image
            // and title and leaves the progress value unchanged.
            if (m_nSelectedScannerType == 1) {
                img.setImageBitmap(readBitMap(m_curContext, R.drawable.img_ix500_ssidpassword));
                title.setText(getResources().getString(R.string.txt_select_scanner_memo_title_ix500));
                setBottomProgressBar(40);
            } else if (m_nSelectedScannerType == 2) {
                img.setImageBitmap(readBitMap(m_curContext, R.drawable.img_ix100_ssidpassword));
                title.setText(getResources().getString(R.string.txt_select_scanner_memo_title_ix100));
                setBottomProgressBar(50);
            }

            setButtonClickListener((ViewGroup) this.findViewById(R.id.id_select_scanner_main_layout_out));

        } else if (m_nCurrentPos == 1006) {
            //iX500 without label

            mOperationHistory.add("07");
            RelativeLayout inflatedView = null;
            // Screen reached from the no-label answer; its confirm button runs the account update
            // in onClick and closes the wizard.
            inflatedView = (RelativeLayout) getLayoutInflater().inflate(R.layout.wizard_setting_ix500_old, null).findViewById(R.id.wizard_setting_ix500_old_layoout);
            RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.id_select_scanner_main);
            layout.removeAllViews();
            layout.addView(inflatedView);

            setBottomProgressBar(100);

            loadToolBar("", true, true);

            // An empty or missing introduction URL hides the link entirely; otherwise tapping it
            // opens the URL.
            String strURL = getResources().getString(R.string.introduction_url);
            TextView txt = (TextView) findViewById(R.id.id_setting_ix500_old_link);
            if (strURL == null || strURL.equals(""))
                txt.setVisibility(View.GONE);
            else
                txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //open introduction in the web browser
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.introduction_url)));
                        // The browser is started only if checkImplicitIntent accepts the intent;
                        // otherwise a toast tells the user it could not be opened.
                        if (CommonUtils.checkImplicitIntent(intent)) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(MyApplication.getAppContext(), getResources().getString(R.string.share_open_failed), Toast.LENGTH_LONG).show();
                        }
                    }
                });

            setButtonClickListener((ViewGroup) this.findViewById(R.id.id_select_scanner_main_layout_out));

        } else if (m_nCurrentPos == 1013) {
            // Screen reached only by type 2 from 1003; confirm moves on to the power-on screen
            // 1004.
            mOperationHistory.add("08");
            RelativeLayout main_layout = null;
            main_layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.wizard_select_scanner_step4, null).findViewById(R.id.id_select_scanner_step4_layout);
            RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.id_select_scanner_main);
            layout.removeAllViews();
            layout.addView(main_layout);

            loadToolBar(getResources().getString(R.string.txt_toolbar_connect_with_usb), true, true);

            setBottomProgressBar(70);

            setButtonClickListener((ViewGroup) this.findViewById(R.id.id_select_scanner_main_layout_out));

        } else if (m_nCurrentPos == 1003) {
            //check wifi is on or not
            mOperationHistory.add("09");
            // Asks the user to check that the scanner's Wi-Fi is on; confirm picks the next screen
            // by type in onClick.
            RelativeLayout main_layout = null;
            main_layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.wizard_select_scanner_step3, null).findViewById(R.id.id_select_scanner_step3_layout);
            RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.id_select_scanner_main);
            layout.removeAllViews();
            layout.addView(main_layout);

            loadToolBar(getResources().getString(R.string.txt_toolbar_select_wifi), true, true);

            ImageView img = (ImageView) findViewById(R.id.id_connect_scanner_item_image);
            TextView title = (TextView) findViewById(R.id.id_select_scanner_step3_title);
            TextView txt = (TextView) findViewById(R.id.id_select_scanner_step3_txt);

            Button tmp_next = (Button) findViewById(R.id.id_btn_wizard_confirm);
            tmp_next.setText(getResources().getString(R.string.btn_next));
            title.setText(getResources().getString(R.string.txt_select_scanner_wifi_title));
            txt.setVisibility(View.INVISIBLE);

            // The image and progress value depend on the type: type 1 sets 50, types 2 and 5 set
            // 60, and other types keep the layout image.
            if (m_nSelectedScannerType == 1) {
                img.setImageBitmap(readBitMap(m_curContext, R.drawable.img_ix500_wifion));
                setBottomProgressBar(50);
            } else if (m_nSelectedScannerType == 2) {
                img.setImageBitmap(readBitMap(m_curContext, R.drawable.img_ix100_wifion));
                setBottomProgressBar(60);

            } else if (m_nSelectedScannerType == 5) {
                img.setImageBitmap(readBitMap(m_curContext, R.drawable.img_ix1300_wifi_on));
                setBottomProgressBar(60);
            }

            setButtonClickListener((ViewGroup) this.findViewById(R.id.id_select_scanner_main_layout_out));

        } else if (m_nCurrentPos == 1009) {
            //iX500 wifi mode select
            mOperationHistory.add("10");
            // Mode choice for type 1; the two rows set m_nix500wifimode to 1 or 2 in onClick and
            // both lead to screen 1004.
            RelativeLayout inflatedView = null;
            inflatedView = (RelativeLayout) getLayoutInflater()
                    .inflate(R.layout.wizard_setting_ix500_wifi_mode, null)
                    .findViewById(R.id.id_wizard_setting_ix500_wifi_mode_layout);
            RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.id_select_scanner_main);
            layout.removeAllViews();
            layout.addView(inflatedView);

            loadToolBar(getResources().getString(R.string.txt_toolbar_select_wifi_use), true, true);

            setBottomProgressBar(60);

            // The rows are held in fields because the touch listeners below need them to recolour.
            m_llMode_1 = (LinearLayout) findViewById(R.id.id_ix500_wifi_1_ll);
            m_llMode_2 = (LinearLayout) findViewById(R.id.id_ix500_wifi_2_ll);
            // Returning false lets the click through to onClick after the colour change.
            m_llMode_1.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            MyLog.addLog(Tag, "setButtonClickListener()--onTouch() m_llMode_1 ACTION_DOWN", false);
                            m_llMode_1.setBackgroundResource(R.color.gray_to_darkgray_daynight_bg);
                            break;
                        case MotionEvent.ACTION_UP:
                            MyLog.addLog(Tag, "setButtonClickListener()--onTouch() m_llMode_1 ACTION_UP", false);
                            m_llMode_1.setBackgroundResource(R.color.white_to_formaldark_daynight_bg);
                            break;
                    }

                    return false;
                }
            });

            m_llMode_2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            MyLog.addLog(Tag, "setButtonClickListener()--onTouch() m_llMode_2 ACTION_DOWN", false);
                            m_llMode_2.setBackgroundResource(R.color.gray_to_darkgray_daynight_bg);
                            break;
                        case MotionEvent.ACTION_UP:
                            MyLog.addLog(Tag, "setButtonClickListener()--onTouch() m_llMode_2 ACTION_UP", false);
                            m_llMode_2.setBackgroundResource(R.color.white_to_formaldark_daynight_bg);
                            break;
                    }

                    return false;
                }
            });
        } else if (m_nCurrentPos == 1021) {
            //iX1300 power on
            mOperationHistory.add("61");
            // Power-on screen for type 5; confirm goes straight to the finish screen 1007.
            RelativeLayout inflatedView = null;
            inflatedView = (RelativeLayout) getLayoutInflater()
                    .inflate(R.layout.wizard_select_scanner_step3, null)
                    .findViewById(R.id.id_select_scanner_step3_layout);
            RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.id_select_scanner_main);
            layout.removeAllViews();
            layout.addView(inflatedView);

            loadToolBar(getResources().getString(R.string.txt_toolbar_select_power), true, true);

            ImageView img = (ImageView) findViewById(R.id.id_connect_scanner_item_image);
            TextView title = (TextView) findViewById(R.id.id_select_scanner_step3_title);
            TextView txt = (TextView) findViewById(R.id.id_select_scanner_step3_txt);
            Button tmp_next = (Button) findViewById(R.id.id_btn_wizard_confirm);
            tmp_next.setText(getResources().getString(R.string.btn_next));
            title.setText(getResources().getString(R.string.txt_ix1300_power_on_title));
            txt.setVisibility(View.INVISIBLE);
            img.setImageBitmap(readBitMap(m_curContext, R.drawable.img_ix1300_power_on));
            setBottomProgressBar(80);

            setButtonClickListener((ViewGroup) this.findViewById(R.id.id_select_scanner_main_layout_out));

        } else if (m_nCurrentPos == 1004) {
            //open the cover to power on
            RelativeLayout main_layout = null;
            // Power-on screen for types 1 and 2; the history code is 12 for type 1 in mode 2 and
            // 11 otherwise.
            main_layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.wizard_select_scanner_step3, null).findViewById(R.id.id_select_scanner_step3_layout);
            RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.id_select_scanner_main);
            layout.removeAllViews();
            layout.addView(main_layout);

            setBottomProgressBar(80);

            loadToolBar(getResources().getString(R.string.txt_toolbar_select_power), true, true);

            ImageView img = (ImageView) findViewById(R.id.id_connect_scanner_item_image);
            TextView title = (TextView) findViewById(R.id.id_select_scanner_step3_title);
            TextView txt = (TextView) findViewById(R.id.id_select_scanner_step3_txt);
            Button tmp_next = (Button) findViewById(R.id.id_btn_wizard_confirm);
            tmp_next.setText(getResources().getString(R.string.btn_next));

            txt.setVisibility(View.INVISIBLE);

            // The drawables set below are cast to AnimationDrawable and started once the branch
            // ends, so the image in place at that point must be an animation; type 1 in mode 1
            // also shows an extra text line.
            if (m_nSelectedScannerType == 1) {
                if (m_nix500wifimode == 2) {
                    mOperationHistory.add("12");
                    img.setImageResource(R.drawable.ix500_open_cover);
                    title.setText(getResources().getString(R.string.txt_select_scanner_power1_title_ix500));
                } else if (m_nix500wifimode == 1) {
                    mOperationHistory.add("11");
                    img.setImageResource(R.drawable.ix500_open_cove_direct);
                    title.setText(getResources().getString(R.string.txt_select_scanner_power1_title_ix500_direct));
                    txt.setText(getResources().getString(R.string.txt_select_scanner_power1_content_ix500_direct));
                    txt.setVisibility(View.VISIBLE);
                }
            } else if (m_nSelectedScannerType == 2) {
                mOperationHistory.add("11");
                title.setText(getResources().getString(R.string.txt_select_scanner_power1_title_ix100));
                img.setImageResource(R.drawable.ix100_open_cover);
            }
            ((AnimationDrawable) img.getDrawable()).start();

            setButtonClickListener((ViewGroup) this.findViewById(R.id.id_select_scanner_main_layout_out));

        } else if (m_nCurrentPos == 1005) {
            //check the scan button light
            mOperationHistory.add("13");
            // Asks the user to check the scan button light; the default title is replaced below
            // for type 1.
            RelativeLayout main_layout = null;
            main_layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.wizard_select_scanner_step3, null).findViewById(R.id.id_select_scanner_step3_layout);
            RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.id_select_scanner_main);
            layout.removeAllViews();
            layout.addView(main_layout);

            setBottomProgressBar(90);

            loadToolBar(getResources().getString(R.string.txt_toolbar_select_power), true, true);

            ImageView img = (ImageView) findViewById(R.id.id_connect_scanner_item_image);
            TextView title = (TextView) findViewById(R.id.id_select_scanner_step3_title);
            TextView txt = (TextView) findViewById(R.id.id_select_scanner_step3_txt);
            Button tmp_next = (Button) findViewById(R.id.id_btn_wizard_confirm);
            tmp_next.setText(getResources().getString(R.string.btn_next));
            title.setText(getResources().getString(R.string.txt_select_scanner_power2_content));
            txt.setVisibility(View.INVISIBLE);

            // For type 1, mode 2 shows a still image, while mode 1 shows an animation that is
            // started at once and uses a different title.
            if (m_nSelectedScannerType == 1) {
                title.setText(getResources().getString(R.string.txt_select_scanner_ix500_light_confirm_title));
                if (m_nix500wifimode == 2) {
                    img.setImageBitmap(readBitMap(m_curContext, R.drawable.img_ix500_scanok));
                } else if (m_nix500wifimode == 1) {
                    img.setImageResource(R.drawable.ix500_scan_ok_with_wps);
                    ((AnimationDrawable) img.getDrawable()).start();
                    title.setText(getResources().getString(R.string.txt_select_scanner_power2_content_ix500_direct));
                }
            } else if (m_nSelectedScannerType == 2) {
                img.setImageBitmap(readBitMap(m_curContext, R.drawable.img_ix100_scanok));
            }

            setButtonClickListener((ViewGroup) this.findViewById(R.id.id_select_scanner_main_layout_out));

        } else if (m_nCurrentPos == 1010) {
            //iX500 light confirm
            mOperationHistory.add("14");
            // Reuses the label-question layout as a yes/no question: yes leads to the finish
            // screen 1007 and no to the power-off screen 1011.
            RelativeLayout main_layout = null;
            main_layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.wizard_select_scanner_step2, null).findViewById(R.id.id_select_scanner_ix500_label_layout);
            RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.id_select_scanner_main);
            layout.removeAllViews();
            layout.addView(main_layout);

            setBottomProgressBar(90);

            loadToolBar(getResources().getString(R.string.txt_toolbar_select_power), true, true);

            setButtonClickListener((ViewGroup) this.findViewById(R.id.id_select_scanner_main_layout_out));

            Button btnNo = (Button) findViewById(R.id.id_btn_no_label);
            Button btnYes = (Button) findViewById(R.id.id_btn_has_label);
            TextView title = (TextView) findViewById(R.id.id_select_scanner_step2_title);
            TextView content = (TextView) findViewById(R.id.id_select_scanner_step2_content);
            ImageView img = (ImageView) findViewById(R.id.id_connect_scanner_item_image_ix500);
            // Only type 1 sets the texts and image, since only type 1 reaches this screen from
            // onClick.
            if (m_nSelectedScannerType == 1) {
                btnYes.setText(getResources().getString(R.string.btn_yes));
                btnNo.setText(getResources().getString(R.string.btn_no));
                content.setVisibility(View.INVISIBLE);
                title.setText(getResources().getString(R.string.txt_select_scanner_ix500_light_confirm_title));
                img.setImageResource(R.drawable.img_ix500_scanok);
            }

        } else if (m_nCurrentPos == 1011) {
            //iX500 power off
            mOperationHistory.add("15");
            // Power-off screen; its confirm sets mode 1 and goes back to power-on 1004.
            RelativeLayout main_layout = null;
            main_layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.wizard_select_scanner_step3, null).findViewById(R.id.id_select_scanner_step3_layout);
            RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.id_select_scanner_main);
            layout.removeAllViews();
            layout.addView(main_layout);

            setBottomProgressBar(70);

            loadToolBar(getResources().getString(R.string.txt_toolbar_select_power), true, true);

            ImageView img = (ImageView) findViewById(R.id.id_connect_scanner_item_image);
            TextView title = (TextView) findViewById(R.id.id_select_scanner_step3_title);
            TextView txt = (TextView) findViewById(R.id.id_select_scanner_step3_txt);
            Button tmp_next = (Button) findViewById(R.id.id_btn_wizard_confirm);
            if (m_nSelectedScannerType == 1) {
                tmp_next.setText(getResources().getString(R.string.btn_next));
                title.setText(getResources().getString(R.string.txt_select_scanner_ix500_power_off_title));
                txt.setVisibility(View.INVISIBLE);
                img.setImageBitmap(readBitMap(m_curContext, R.drawable.img_ix500));
            }

            setButtonClickListener((ViewGroup) this.findViewById(R.id.id_select_scanner_main_layout_out));

        } else if (m_nCurrentPos == 1007) {
            //finish wizard
            mOperationHistory.add("16");
            // Finish screen: no info button, the confirm button reads Continue, and pressing it
            // returns RESULT_OK.
            RelativeLayout main_layout = null;
            main_layout = (RelativeLayout) getLayoutInflater()
                    .inflate(R.layout.wizard_setting_success_activity, null)
                    .findViewById(R.id.wizard_setting_success_layoout);
            RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.id_select_scanner_main);
            layout.removeAllViews();
            layout.addView(main_layout);
            loadToolBar("", true, false);
            setBottomProgressBar(100);
            TextView text = (TextView) findViewById(R.id.id_txt_setting_resulte);
            Button btnOK = (Button) findViewById(R.id.id_btn_wizard_confirm);
            btnOK.setText(getResources().getString(R.string.btn_continue));
            text.setText(getResources().getString(R.string.txt_select_scanner_success));
            // Type 5 gets its own success message in place of the one set just above.
            if (m_nSelectedScannerType == 5) {
                text.setText(getResources().getString(R.string.txt_select_ix1300_success));
            }

            setButtonClickListener((ViewGroup) this.findViewById(R.id.id_select_scanner_main_layout_out));

        } else if (m_nCurrentPos == 1012) {
            //wifi connect failure
            mOperationHistory.add("17");
            // The failed connection attempt's watch timer must stop, or it would post a timeout
            // alert on top of this screen.
            if (m_checkMobileAPTimer != null) {
                m_checkMobileAPTimer.cancel();
                m_checkMobileAPTimer = null;
                MyLog.addLog(Tag, "pos: m_checkMobileAPTimer = null @ 4", false);
            }
            RelativeLayout main_layout = null;
            main_layout = (RelativeLayout) getLayoutInflater()
                    .inflate(R.layout.wizard_setting_failure_activity, null)
                    .findViewById(R.id.wizard_setting_failure_layoout);
            RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.id_select_scanner_main);
            layout.removeAllViews();
            layout.addView(main_layout);
            // Empty title, no back arrow, info button shown.
            loadToolBar("", false, true);
            setBottomProgressBar(100);
            TextView text = (TextView) findViewById(R.id.id_txt_setting_resulte);
            // The two extra text lines of the failure layout are hidden and only the Wi-Fi failure
            // message is shown.
            findViewById(R.id.id_line_1_txt).setVisibility(View.INVISIBLE);
            findViewById(R.id.id_line_2_txt).setVisibility(View.INVISIBLE);
            Button btnOK = (Button) findViewById(R.id.id_btn_wizard_confirm);
            // Confirm reads set-again; onClick sends the user to screen 0 if an SSID is now
            // connected, or back to the list otherwise.
            btnOK.setText(getResources().getString(R.string.btn_set_again));
            text.setText(getResources().getString(R.string.txt_err_msg_android_m_wifi_connect_fail));

            setButtonClickListener((ViewGroup) this.findViewById(R.id.id_select_scanner_main_layout_out));

        } else if (m_nCurrentPos == 1014) {
            // Power-on instructions for type 6, reached straight from screen 0; confirm goes to
            // the finish screen.
            mOperationHistory.add("18");
            RelativeLayout main_layout = null;
            main_layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.wizard_select_scanner_step3, null).findViewById(R.id.id_select_scanner_step3_layout);
            RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.id_select_scanner_main);
            layout.removeAllViews();
            layout.addView(main_layout);

            setBottomProgressBar(90);

            loadToolBar(getResources().getString(R.string.txt_toolbar_select_power), true, true);

            ImageView img = (ImageView) findViewById(R.id.id_connect_scanner_item_image);
            TextView title = (TextView) findViewById(R.id.id_select_scanner_step3_title);
            TextView txt = (TextView) findViewById(R.id.id_select_scanner_step3_txt);
            Button tmp_next = (Button) findViewById(R.id.id_btn_wizard_confirm);
            tmp_next.setText(getResources().getString(R.string.btn_next));

            title.setText(getResources().getString(R.string.txt_select_scanner_power1_title_norn));
            txt.setText(getResources().getString(R.string.txt_select_scanner_power1_title2_norn));
            txt.setVisibility(View.VISIBLE);
            img.setImageResource(R.drawable.norn_open_cover);
            ((AnimationDrawable) img.getDrawable()).start();

            setButtonClickListener((ViewGroup) this.findViewById(R.id.id_select_scanner_main_layout_out));

        } else if (m_nCurrentPos == 1015) {
            //wifi is off, wait until it is connected
            mOperationHistory.add("55");
            // Waiting screen shown while no Wi-Fi is connected; Next appears only once the poll
            // sees a connection.
            RelativeLayout inflatedView = null;
            inflatedView = (RelativeLayout) getLayoutInflater()
                    .inflate(R.layout.wizard_setting_wifioff, null)
                    .findViewById(R.id.id_setting_wifi_off_layout);
            RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.id_select_scanner_main);
            layout.removeAllViews();
            layout.addView(inflatedView);
            setBottomProgressBar(5);

            loadToolBar(getResources().getString(R.string.txt_toolbar_ready_setting), true, true);

            m_tvWifiOffNext = (TextView) findViewById(R.id.id_txt_wifi_off_next);
            m_btnWifiOffNext = (Button) findViewById(R.id.id_btn_wizard_confirm);

            // Starts with Next hidden; message 4 swaps the two views once a connection appears.
            m_tvWifiOffNext.setVisibility(View.VISIBLE);
            m_btnWifiOffNext.setVisibility(View.INVISIBLE);

            if (m_checkWiFiOnTimer != null) {
                m_checkWiFiOnTimer.cancel();
                m_checkWiFiOnTimer = null;
            }
            // Daemon timer with no delay and a 1000 ms period; any earlier one is cancelled above
            // so each visit runs a single poll.
            m_checkWiFiOnTimer = new Timer(true);
            m_checkWiFiOnTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    MyLog.addLog(Tag, "m_checkWiFiOnTimer run", false);
                    Message msg = Message.obtain();
                    msg.what = 4;
                    // An empty SSID means not connected, which keeps Next hidden.
                    if (getConnectedSSID().equals(""))
                        msg.obj = false;
                    else msg.obj = true;
                    m_UpdateUIHandler.sendMessage(msg);
                }
            }, 0, 1000);

            setButtonClickListener((ViewGroup) this.findViewById(R.id.id_select_scanner_main_layout_out));
        }

        MyLog.addLog(Tag, "initActivity() end", false);
    }

    /**
     * load Tool Bar for Activity
     *
     * @param strTitle
     * @param isCancel true shows the back navigation icon
     * @param isInfo   true shows the info button
     */
    private void loadToolBar(String strTitle, boolean isCancel, boolean isInfo) {

        // Both views are looked up again on every call because screen 0 replaces the content view
        // and creates new ones.
        MyLog.addLog(Tag, "loadToolBar() begin", false);
        m_toolbar = (Toolbar) findViewById(R.id.toolbar);


        imgBtnInfo = (ImageButton) findViewById(R.id.img_btn_info);
        // The info button is hidden with INVISIBLE, so it still takes space in the toolbar; when
        // shown it is wired to this activity's onClick and onTouch.
        if (isInfo) {
            imgBtnInfo.setVisibility(View.VISIBLE);
            imgBtnInfo.setOnClickListener(this);
            imgBtnInfo.setOnTouchListener(this);
        } else {
            imgBtnInfo.setVisibility(View.INVISIBLE);
        }


        if (m_toolbar != null) {
            setSupportActionBar(m_toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            // A null title leaves the toolbar's current title; an empty string clears it.
            if (strTitle != null) {
                m_toolbar.setTitle(strTitle);
                m_toolbar.setTitleTextColor(Color.WHITE);

                //make Title marquee
                CommonUtils.marqueeTitle(m_toolbar);

            }
            // Without the back icon the toolbar has no arrow, but the hardware back key still
            // reaches onBackPressed.
            if (isCancel)
                m_toolbar.setNavigationIcon(R.drawable.ic_menu_back);
            else
                m_toolbar.setNavigationIcon(null);
        }


        MyLog.addLog(Tag, "loadToolBar() end", false);
    }

    /**
     * this function set button click listener for each Button
     * @param viewParent
     */
    public final void setButtonClickListener(ViewGroup viewParent) {

        // Walks the whole view tree depth-first; only views with the confirm, no-label or
        // has-label id get the listeners, and a null root does nothing.
        if (null == viewParent) return;

        final int count = viewParent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = viewParent.getChildAt(i);
            if (child instanceof ViewGroup) {
                setButtonClickListener((ViewGroup) child);
            } else {
                // Matching is by id alone, and any view with one of those ids is cast to Button.
                if (child.getId() == R.id.id_btn_wizard_confirm ||
                        child.getId() == R.id.id_btn_no_label || child.getId() == R.id.id_btn_has_label) {
                    Button btnConfirm = (Button) child;
                    btnConfirm.setOnTouchListener(this);
                    btnConfirm.setOnClickListener(this);
                }
            }
        }
    }

    /**
     * to handle event when button is touched
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only changes the pressed look of the wizard buttons and the info button, and always
        // returns false so onClick still runs.
        MyLog.addLog(Tag, "onTouch() begin", false);

        //multi-touch judgement
        final int touchCnt = event.getPointerCount();
        // With more than one finger the event is ignored and left to other handlers.
        if (1 != touchCnt) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (v.getId() == R.id.id_btn_wizard_confirm || v.getId() == R.id.id_btn_no_label
                        || v.getId() == R.id.id_btn_has_label) {
                    // The pressed button is looked up again by its id in the activity, and the
                    // result is kept for the ACTION_UP branch.
                    m_btnComfirm = (Button) findViewById(v.getId());
                    m_btnComfirm.setBackgroundResource(R.drawable.button_clicked_light_blue);
                } else if ((v.getId() == R.id.img_btn_info)) {
                    imgBtnInfo.setBackgroundResource(R.color.image_button_info_down);
                }

                break;
            case MotionEvent.ACTION_UP:

                if (v.getId() == R.id.id_btn_wizard_confirm || v.getId() == R.id.id_btn_no_label
                        || v.getId() == R.id.id_btn_has_label) {
                    // Nothing is restored if no press was recorded, as when the release follows a
                    // multi-touch down.
                    if (null != m_btnComfirm) {
                        m_btnComfirm.setBackgroundResource(R.drawable.button_normal_light_blue);
                    }
                } else if ((v.getId() == R.id.img_btn_info)) {
                    imgBtnInfo.setBackgroundResource(com.belnonex.pfu.camerascanner.R.color.transparent);
                }

                break;
        }

        MyLog.addLog(Tag, "onTouch() end", false);

        return false;
    }

    /**
     * to handle event when button is clicked
     */
    @Override
    public void onClick(View v) {

        // Each case only changes state and then falls through to initActivity at the end; the
        // branches that return (account update, finish screen, missing permission) skip that
        // rebuild.
        switch (v.getId()) {
            case R.id.id_btn_has_label:
                // For type 1, answering yes on the label question moves to the SSID memo screen
                // and starts the scanner search, after clearing the service's static scanner list.
                if (m_nCurrentPos == 1001) {
                    m_nCurrentPos = 1002;
                    if (WizardSSConnectService.m_ScannerListNew != null) {
                        WizardSSConnectService.m_ScannerListNew.clear();
                    }
                    SendSearchScannerMsg();

                } else if ((m_nCurrentPos == 1010) && (m_nSelectedScannerType == 1)) {
                    // On the light question, yes means the light is on and the wizard goes to the
                    // finish screen.
                    m_nCurrentPos = 1007;
                }
                break;

            case R.id.id_btn_no_label:
                // No label leads to screen 1006 and its account update; on the light question, no
                // leads to the power-off screen.
                if (m_nCurrentPos == 1001) {
                    //go to ix500 old wizard
                    m_nCurrentPos = 1006;
                } else if ((m_nCurrentPos == 1010) && (m_nSelectedScannerType == 1)) {
                    m_nCurrentPos = 1011;
                }
                break;

            case R.id.id_btn_wizard_confirm:
                //wizard button for setting scanner

                if (m_nCurrentPos == 1002) {
                    m_nCurrentPos = 1003;
                } else if (m_nCurrentPos == 1003) {
                    // From the Wi-Fi screen, type 2 goes to 1013, type 1 to the mode screen 1009
                    // and type 5 to its power-on screen 1021; other types stay on 1003.
                    if (m_nSelectedScannerType == 2) {
                        m_nCurrentPos = 1013;
                    } else if (m_nSelectedScannerType == 1) {
                        m_nCurrentPos = 1009;
                    } else if (m_nSelectedScannerType == 5) {
                        m_nCurrentPos = 1021;
                    }
                } else if (m_nCurrentPos == 1021) {
                    m_nCurrentPos = 1007;
                } else if (m_nCurrentPos == 1013) {
                    m_nCurrentPos = 1004;
                } else if (m_nCurrentPos == 1004) {
                    // Type 1 in mode 2 skips the light check and asks the yes/no light question
                    // 1010; every other case goes to the light check 1005.
                    if (m_nSelectedScannerType == 1) {
                        if (m_nix500wifimode == 2) {
                            m_nCurrentPos = 1010;
                        } else {
                            m_nCurrentPos = 1005;
                        }
                    } else {
                        m_nCurrentPos = 1005;
                    }
                } else if (m_nCurrentPos == 1005) {
                    // Types 2 and type 1 in mode 1 finish here, while type 1 in mode 2 still asks
                    // the light question; any other type stays on 1005.
                    if (m_nSelectedScannerType == 2) {
                        m_nCurrentPos = 1007;
                    } else if (m_nSelectedScannerType == 1) {
                        if (m_nix500wifimode == 2) {
                            m_nCurrentPos = 1010;
                        } else if (m_nix500wifimode == 1) {
                            m_nCurrentPos = 1007;
                        }
                    }
                } else if (m_nCurrentPos == 1011) {
                    // The power-off screen switches type 1 back to mode 1 and repeats the power-on
                    // step.
                    m_nix500wifimode = 1;
                    m_nCurrentPos = 1004;
                } else if (m_nCurrentPos == 7) {
                    // The typed password is saved, then screen 0 is chosen if the phone is already
                    // on that SSID, or the connect screen 10 if not.
                    EditText editTextPsw = (EditText) findViewById(R.id.id_ap_pw_input_pw_edittext);
                    MyLog.addLog(Tag, "pos:at onClick m_nCurrentPos == ScanSnapDefine.SUBACTIVITY_AP_PW_INPUT_WIFI", false);
                    m_strSSIDPassword = editTextPsw.getText().toString();
                    if (getConnectedSSID().equals(m_strWifiAPSSID)) {
                        MyLog.addLog(Tag, "info:same SSID", false);
                        m_nCurrentPos = 0;
                    } else {
                        MyLog.addLog(Tag, "info:go to SUBACTIVITY_CONNECT_WIFI", false);
                        m_nCurrentPos = 10;
                    }

                    // The keyboard is hidden through the password field's window token before the
                    // screen changes.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTextPsw.getWindowToken(), 0);
                } else if (m_nCurrentPos == 1006) {

                    // Runs an account update asynchronously and closes the activity in either
                    // callback; both write false under "scan_trace_no_scanner". The return skips
                    // initActivity, so screen 1006 stays visible until a callback runs.
                    SCloudSdkManager.updateAccountSettings(new SCloudSdkManager.UpdateAccountCallbacks() {
                        @Override
                        protected void onSuccess() {
                            // Start modes 2 and 5 only set RESULT_CANCELED; any other mode
                            // restarts StartUpActivity with FLAG_ACTIVITY_CLEAR_TOP before
                            // finishing.
                            if ((m_nTopActivityStartMode == 2) || (m_nTopActivityStartMode == 5)) {
                                setResult(RESULT_CANCELED);
                            } else {
                                Intent intent = StartUpActivity.createIntent(WizardSelectScannerActivity.this.getApplicationContext());
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }

                            PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext())
                                    .edit()
                                    .putBoolean("scan_trace_no_scanner", false)
                                    .apply();
                            finish();
                        }

                        @Override
                        protected void onFailure(final SCloudError error, final ArrayList<String> warnings) {
                            setResult(RESULT_CANCELED);

                            PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext())
                                    .edit()
                                    .putBoolean("scan_trace_no_scanner", false)
                                    .apply();
                            finish();
                        }

                    }, true);
                    return;
                } else if (m_nCurrentPos == 1007) {
                    // The only path that returns RESULT_OK to the caller.
                    setResult(RESULT_OK, new Intent(WizardSelectScannerActivity.this, WizardMainActivity.class));
                    finish();
                    return;

                } else if (m_nCurrentPos == 1012) {
                    // After a failed connection, a phone that is now on some network goes to
                    // scanner selection; otherwise it goes back to the access-point list.
                    if (!getConnectedSSID().equals("")) {
                        m_nCurrentPos = 0;
                    } else {
                        m_nCurrentPos = 1008;
                    }

                } else if (m_nCurrentPos == 1014) {
                    m_nCurrentPos = 1007;
                } else if (m_nCurrentPos == 1015) {

                    // The poll is stopped because the user has confirmed a connection exists.
                    if (m_checkWiFiOnTimer != null) {
                        m_checkWiFiOnTimer.cancel();
                        m_checkWiFiOnTimer = null;
                    }
                    m_nCurrentPos = 0;

                }

                break;

            //ix500 wifi mode
            case R.id.id_ix500_wifi_1_ll:

                // Both mode rows lead to the power-on screen; only the mode differs.
                m_nix500wifimode = 1;
                m_nCurrentPos = 1004;

                break;
            case R.id.id_ix500_wifi_2_ll:
                m_nix500wifimode = 2;
                m_nCurrentPos = 1004;
                break;

            case R.id.id_select_scanner_item_ix100:
                // Type 2 skips the label question, goes straight to the memo screen and starts
                // searching.
                m_nSelectedScannerType = 2;

                m_nCurrentPos = 1002;
                if (WizardSSConnectService.m_ScannerListNew != null) {
                    WizardSSConnectService.m_ScannerListNew.clear();
                }
                SendSearchScannerMsg();
                break;

            case R.id.id_select_scanner_item_ix1300:
                // Type 5 needs location services on and the location permission for this API
                // level; without them a dialog is shown and the return skips the rebuild, so
                // screen 0 stays.
                if (!checkIX1300Permission()) {
                    showNoPermissionDlg();
                    return;
                }

                m_nSelectedScannerType = 5;

                m_nCurrentPos = 1003;
                // The base-class setup SSID and type for this flow are cleared before the search
                // starts.
                m_strIX1300SetupMobileWifiSSID = "";
                m_strIX1300SetupMobileWifiType = 0;
                if (WizardSSConnectService.m_ScannerListNew != null) {
                    WizardSSConnectService.m_ScannerListNew.clear();
                }
                SendSearchScannerMsg();
                break;

            case R.id.id_select_scanner_item_ix500:
                // Type 1 does not search yet; the search begins only after the yes answer on the
                // label question.
                m_nSelectedScannerType = 1;

                m_nCurrentPos = 1001;
                break;

            case R.id.id_select_scanner_item_norn:
                // Type 6 goes to its own power-on screen 1014 and starts searching.
                m_nSelectedScannerType = 6;

                m_nCurrentPos = 1014;
                if (WizardSSConnectService.m_ScannerListNew != null) {
                    WizardSSConnectService.m_ScannerListNew.clear();
                }
                SendSearchScannerMsg();
                break;

            case R.id.img_btn_info:

                // m_nFinishMode is set to 1 before the troubleshooting topic is opened.
                m_nFinishMode = 1;

                // The help topic follows the screen: positions 7, 1008 and 1015 use topic id 2
                // with their own keys, 1005 uses a separate key for type 1, 1006 and 1010 use the
                // selected type, and anything else falls back to intro_trouble.
                if ((m_nCurrentPos != 1003) && (m_nCurrentPos != 0)) {
                    switch (m_nCurrentPos) {

                        case 1005:
                            if (m_nSelectedScannerType == 1) {
                                CommonUtils.callTroubleShooting(1, "button_not_blink_blue", false);
                            } else {
                                CommonUtils.callTroubleShooting(m_nSelectedScannerType, "button_not_lightup_blue_01", false);
                            }
                            break;
                        case 7:
                            CommonUtils.callTroubleShooting(2, "wifi_information", true);
                            break;
                        case 1006:
                            CommonUtils.callTroubleShooting(m_nSelectedScannerType, "impossible_default_setting", false);
                            break;
                        case 1008:
                            CommonUtils.callTroubleShooting(2, ".accesspoint_unshown", true);
                            break;
                        case 1010:
                            CommonUtils.callTroubleShooting(m_nSelectedScannerType, "button_not_lightup_blue_01", false);
                            break;
                        case 1015:
                            CommonUtils.callTroubleShooting(2, "intro_network_connection_wifi", false);
                            break;
                        default:
                            CommonUtils.callTroubleShooting(m_nSelectedScannerType, "intro_trouble", false);
                            break;
                    }
                } else {
                    // On screens 0 and 1003 the generic topic is used, except type 5 on 1003,
                    // which passes its type.
                    if ((m_nSelectedScannerType == 5) && (m_nCurrentPos == 1003)) {
                        CommonUtils.callTroubleShooting(m_nSelectedScannerType, "intro_trouble", false);
                    } else {
                        CommonUtils.callTroubleShooting("intro_trouble", false);
                    }
                }
                break;

            default:
                break;
        }
        // Rebuilds for the position chosen above, which may be the same screen.
        initActivity();
    }

    private void SendSearchScannerMsg() {
        // Sends message code 104 with the scanner type in arg1 and this context in obj, after
        // clearing the service's previous scanner list. The flag is set before sending, so it
        // stays set even if the send throws RemoteException, which is only printed.
        if (!m_bStartedSearch) {
            m_bStartedSearch = true;
            try {
                WizardSSConnectService.clearPrvScannerList();
                Message msg = Message.obtain(null, 104);
                msg.arg1 = m_nSelectedScannerType;
                msg.obj = m_curContext;
                m_serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends message code 105 with the same arguments only while a search is flagged as running,
     * and clears the flag first.
     */
    private void SendStopSearchScannerMsg() {
        if (m_bStartedSearch) {
            m_bStartedSearch = false;
            try {
                Message msg = Message.obtain(null, 105);
                msg.arg1 = m_nSelectedScannerType;
                msg.obj = m_curContext;
                m_serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * These service callbacks only log entry and exit on this screen; no search, connect or
     * setting result changes the wizard state here.
     */
    @Override
    public void dealScannerFailSearch(final int nRet) {
        MyLog.addLog(Tag, "dealScannerFailSearch() begin", false);

        MyLog.addLog(Tag, "dealScannerFailSearch() end", false);
    }

    @Override
    public void dealScannerFailConnect(int nRet) {
        MyLog.addLog(Tag, "dealScannerFailConnect() begin", false);

        MyLog.addLog(Tag, "dealScannerFailConnect() end", false);

    }

    @Override
    public void dealScannerConnected() {

        MyLog.addLog(Tag, "dealScannerConnected() begin", false);

        MyLog.addLog(Tag, "dealScannerConnected() end", false);
    }

    @Override
    public void dealScannerFound() {
        MyLog.addLog(Tag, "dealScannerFound() begin", false);

        MyLog.addLog(Tag, "dealScannerFound() end", false);
    }


    @Override
    public void dealScannerInfoGet(SSDeviceInfo deviceInfo) {
        MyLog.addLog(Tag, "dealScannerInfoGet() begin", false);

        MyLog.addLog(Tag, "dealScannerInfoGet() end", false);
    }

    @Override
    public void dealScannerInfoSet(int result) {

        MyLog.addLog(Tag, "dealScannerInfoSet() begin", false);
        MyLog.addLog(Tag, "dealScannerInfoSet() end", false);
    }

    @Override
    public void dealScannerDisconnect() {

        MyLog.addLog(Tag, "dealScannerDisconnect() begin", false);
        MyLog.addLog(Tag, "dealScannerDisconnect() end", false);
    }

    @Override
    public void dealSetWifiSuccess() {

        MyLog.addLog(Tag, "dealSetWifiSuccess() begin", false);
        MyLog.addLog(Tag, "dealSetWifiSuccess() end", false);
    }

    @Override
    public void dealSetWifiFail(int result) {
        MyLog.addLog(Tag, "dealSetWifiFail() begin", false);
        MyLog.addLog(Tag, "dealSetWifiFail() end", false);
    }


    @Override
    public void dealFirmUpdateFail(int nRet) {

        MyLog.addLog(Tag, "dealFirmUpdateFail() begin", false);
        MyLog.addLog(Tag, "dealFirmUpdateFail() end", false);
    }

    @Override
    public void dealFirmUpdateSuccess() {
        MyLog.addLog(Tag, "dealFirmUpdateSuccess() begin", false);
        MyLog.addLog(Tag, "dealFirmUpdateSuccess() end", false);
    }

    @Override
    public void dealFirmUpdateProgress(SSDeviceFirmDownloadInfo info) {

        MyLog.addLog(Tag, "dealFirmUpdateProgress() begin", false);

        MyLog.addLog(Tag, "dealFirmUpdateProgress() begin", false);
    }

    /**
     * These callbacks have empty bodies, so the matching service events are ignored by this
     * activity.
     */
    @Override
    public void dealScannerInfoOccupiedGet(SSDeviceInfoUnoccupied deviceInfo) {
    }

    @Override
    public void dealStartModeSet(int result) {
    }

    @Override
    public void dealSetCloudInfoFail(int result) {

        MyLog.addLog(Tag, "dealSetCloudInfoFail() begin", false);
        MyLog.addLog(Tag, "dealSetCloudInfoFail() end", false);
    }

    @Override
    public void dealSetCloudInfoSuccess() {
        MyLog.addLog(Tag, "dealSetCloudInfoSuccess() begin", false);

        MyLog.addLog(Tag, "dealSetCloudInfoSuccess() end", false);
    }

    @Override
    public void dealSetProfileInfoFail(int result) {
        MyLog.addLog(Tag, "dealSetProfileInfoFail() begin", false);

        MyLog.addLog(Tag, "dealSetProfileInfoFail() end", false);
    }

    @Override
    public void dealSetProfileInfoSuccess() {

        MyLog.addLog(Tag, "dealSetProfileInfoSuccess() begin", false);

        MyLog.addLog(Tag, "dealSetProfileInfoSuccess() end", false);
    }

    @Override
    public void dealSetNetworkDetailFail(int errorcode) {
        MyLog.addLog(Tag, "dealSetNetworkDetailFail() begin", false);

        MyLog.addLog(Tag, "dealSetNetworkDetailFail() end", false);
    }

    @Override
    public void dealSetNetworkDetailSuccess() {
        MyLog.addLog(Tag, "dealSetNetworkDetailSuccess() begin", false);

        MyLog.addLog(Tag, "dealSetNetworkDetailSuccess() end", false);
    }

    @Override
    public void dealGetNetworkDetailSuccess(SSDeviceNetworkDetailsResult netWorkinfo) {
        MyLog.addLog(Tag, "dealGetNetworkDetailSuccess() begin", false);

        MyLog.addLog(Tag, "dealGetNetworkDetailSuccess() end", false);
    }

    @Override
    public void dealGetNetworkDetailFail(int errorcode) {
        MyLog.addLog(Tag, "dealGetNetworkDetailFail() begin", false);

        MyLog.addLog(Tag, "dealGetNetworkDetailFail() end", false);
    }

    @Override
    public void dealGetCloudStatusSuccess(SSDeviceSSCloudAccessTokenResult cloudStatus) {
        MyLog.addLog(Tag, "dealGetCloudStatusSuccess() begin", false);

        MyLog.addLog(Tag, "dealGetCloudStatusSuccess() end", false);
    }

    @Override
    public void dealGetCloudStatusFail(int errorcode) {
        MyLog.addLog(Tag, "dealGetCloudStatusFail() begin", false);

        MyLog.addLog(Tag, "dealGetCloudStatusFail() end", false);
    }

    @Override
    public void dealGetConnectedNetworkList(ArrayList<SSDeviceWifiConnectedNetworkInfo> connectednetWorkingfolist) {
        MyLog.addLog(Tag, "dealGetConnectedNetworkList() begin", false);

        MyLog.addLog(Tag, "dealGetConnectedNetworkList() end", false);
    }

    @Override
    public void dealGetConnectedNetwoekListErr(int arg0) {
        MyLog.addLog(Tag, "dealGetConnectedNetwoekListErr() begin", false);

        MyLog.addLog(Tag, "dealGetConnectedNetwoekListErr() end", false);
    }

    @Override
    public void dealDeleteWiFiNetwork(int errorcode) {
        MyLog.addLog(Tag, "dealDeleteWiFiNetwork() begin", false);

        MyLog.addLog(Tag, "dealDeleteWiFiNetwork() end", false);
    }

    @Override
    public void dealGetNetworkProxyInfoSuccess(SSDeviceNetworkProxyInfoResult netWorkinfoproxy) {
    }

    @Override
    public void dealGetNetworkProxyInfoFail(int arg0) {
    }

    @Override
    public void dealSetNetworkProxyInfoSuccess() {
    }

    @Override
    public void dealSetNetworkProxyInfoFail(int arg0) {
    }

    /**
     * 判断用户选择了哪个listitem,获取wifi所对应的SSID
     */
    @Override
    public void onItemClick(AdapterView<?> a, View v, int i, long l) {


        // With Wi-Fi switched off the tap is ignored: the list is emptied and redrawn, and the
        // position stays at 1008.
        if (!m_wifiAdmin.isWifiEnabled()) {
            m_SSIDList.clear();
            refreshWifiList();
            MyLog.addLog(Tag, "@onItemClick wifi switch off return", false);
            return;

        }

        TextView text = (TextView) v.findViewById(R.id.list_item_text);
        // The SSID is read from the tapped row's text and not from the adapter's data.
        m_strWifiAPSSID = text.getText().toString();

        if (m_nApiLevel >= 23) {
            // On API 23 and up, the tap records whether a configuration for this SSID is already
            // saved; that decides both the path below and how authentication errors are handled
            // later.
            m_beSavedWifiConfiguration = isSavedSSID(m_strWifiAPSSID);
        }

        // The repeating scan stops once a network has been chosen.
        if (m_searchWiFiAPListTimer != null) {
            MyLog.addLog(Tag, "m_searchWiFiAPListTimer cancel at onItemClick()", false);
            m_searchWiFiAPListTimer.cancel();
            m_searchWiFiAPListTimer = null;
        }

        for (int k = 0; k < m_SSIDList.size(); k++) {
            if (m_SSIDList.get(k).SSID.equals(m_strWifiAPSSID)) {
                break;
            }
        }

        // Already on that SSID goes to scanner selection; a saved configuration on API 23 and up
        // connects at once with an empty password; otherwise the user types a password on screen
        // 7.
        if (getConnectedSSID().equals(m_strWifiAPSSID)) {
            m_nCurrentPos = 0;
        } else {
            if ((m_nApiLevel >= 23) && m_beSavedWifiConfiguration) {
                m_strSSIDPassword = "";
                m_nCurrentPos = 10;
            } else {
                m_nCurrentPos = 7;
            }
        }
        initActivity();

    }


    /**
     * turn wifi on and start a scan
     */
    private void startSearch() {
        // Runs on the timer thread every 8 seconds: it turns Wi-Fi on and then asks for a scan,
        // whose results come back as SCAN_RESULTS_AVAILABLE_ACTION.
        if (m_wifiAdmin != null) {
            m_wifiAdmin.openWifi();
            m_wifiAdmin.startScan();
        }
    }


    /**
     * 刷新wifi列表方案信息
     */
    private void refreshWifiList() {

        MyLog.addLog(Tag, "refreshWifiList() begin", false);
        // Copies each SSID into a string array with a matching all-false flag array, so no row
        // shows the exclamation icon, and binds a new adapter to the list.
        String[] strWifiList = null;
        if (m_SSIDList != null) {
            strWifiList = new String[m_SSIDList.size()];
        }

        boolean[] bShowExclamatory = new boolean[m_SSIDList.size()];

        if (strWifiList != null) {
            for (int i = 0; i < m_SSIDList.size(); i++) {
                strWifiList[i] = m_SSIDList.get(i).SSID;
                bShowExclamatory[i] = false;
            }
        }

        m_adWifiList = null;

        WifiListAdapter adapter = new WifiListAdapter(m_curContext, strWifiList, bShowExclamatory);
        m_adWifiList = adapter;

        if (m_adWifiList != null) {
            // m_lvWifiList must already have been looked up by screen 1008; the receiver calls
            // this only while that screen is current.
            m_lvWifiList.setAdapter(m_adWifiList);
            m_adWifiList.notifyDataSetInvalidated();
        }

        MyLog.addLog(Tag, "refreshWifiList() end", false);

    }

    /**
     * list adapter for the Wi-Fi access points
     */
    public class WifiListAdapter extends BaseAdapter {
        /**
         * Keeps the SSID strings and exclamation flags as two parallel arrays indexed by row
         * position.
         */
        private String[] m_strText = null;

        private Context m_context = null;
        /**
         * -1 means no row is highlighted; setSelectedPosition sets the row that getView paints
         * light grey.
         */
        private int m_nClickedPosition = -1;

        private boolean[] m_bShowExclamatory = null;

        public WifiListAdapter(Context context, String[] strText, boolean[] bShowExclamatory) {
            m_strText = strText;

            m_context = context;
            m_bShowExclamatory = bShowExclamatory;
        }


        @Override
        public Object getItem(int position) {
            // Returns a newly inflated row view for the position, not the SSID string.
            return getView(position);
        }

        @Override
        public int getCount() {
            return m_strText.length;
        }

        public void setSelectedPosition(int position) {
            m_nClickedPosition = position;
        }

        /**
         * Inflates a new row on every call without reusing convertView, and sets the SSID text.
         */
        private View getView(int position) {
            LayoutInflater inflater = LayoutInflater.from(m_context);
            View v = inflater.inflate(R.layout.icon_text_simple_list_item, null);

            ImageView iv = (ImageView) v.findViewById(R.id.list_item_icon);
            TextView tv = (TextView) v.findViewById(R.id.list_item_text);
            ImageView ivExclamatory = (ImageView) v.findViewById(R.id.list_item_icon_right);

            tv.setText(m_strText[position]);

            // set ! icon
            if (m_bShowExclamatory != null && m_bShowExclamatory[position]) {
                // The right-hand icon is only ever made visible here, never hidden, so a row shows
                // whatever the layout sets unless its flag is true.
                ivExclamatory.setVisibility(View.VISIBLE);
            }

            return v;

        }


        /**
         * 返回一个指定位置listitem的view
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The selected row gets a light grey background and every other row a transparent one.
            View v = getView(position);

            //set background by position
            if (m_nClickedPosition == position)
                v.setBackgroundColor(Color.LTGRAY);
            else
                v.setBackgroundColor(Color.TRANSPARENT);

            return v;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }
    }

    // function set the PasswordView
    private void passwordViewSetting(EditText pet, boolean showPassword, int defaultInputType) {
        // ORs a password variation onto the starting type. For example, with a starting type of
        // 0x81 (text and password), showing gives 0x81 | 0x90 = 0x91, a visible password, and
        // hiding gives 0x81 | 0x80 = 0x81 again.
        if (showPassword) {
            pet.setInputType(defaultInputType | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            pet.setInputType(defaultInputType | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }


    private void dealWifiListResult() {
        // Rebuilds m_SSIDList from the latest scan, skipping entries with an empty SSID and
        // networks whose capabilities contain EAP, and keeping one entry per SSID.
        MyLog.addLog(Tag, "dealWifiListResult() begin", false);
        if (m_SSIDList != null) {
            m_SSIDList = null;
        }
        m_SSIDList = new ArrayList<ScanResult>();

        if (m_wifiAdmin != null) {
            m_wifiAdmin.getScanResults();
            List<ScanResult> tmpWifiList = m_wifiAdmin.getWifiList();
            Boolean bFound = false;
            if (tmpWifiList != null) {
                for (int i = 0; i < tmpWifiList.size(); i++) {
                    if (tmpWifiList.get(i).SSID.equals(""))
                        continue;
                    else if (tmpWifiList.get(i).capabilities.contains("EAP")) {
                        continue;

                    } else {


                        // The found flag is reset for each scan entry before the existing list is
                        // searched for its SSID.
                        bFound = false;
                        //keep only the strongest entry per SSID
                        for (int j = 0; j < m_SSIDList.size(); j++) {
                            if (m_SSIDList.get(j).SSID.equals(tmpWifiList.get(i).SSID)) {
                                bFound = true;

                                // When a later entry for the same SSID scores higher on
                                // caculateWifiSignalLevel, the old entry is removed and the new
                                // one appended at the end; on a tie the first one stays. For
                                // example, if "A" at -70 scores 2 and "A" at -50 scores 4, the -50
                                // entry replaces it.
                                if (m_wifiAdmin.caculateWifiSignalLevel(m_SSIDList.get(j).level) < m_wifiAdmin.caculateWifiSignalLevel(tmpWifiList.get(i).level)) {
                                    m_SSIDList.remove(j);
                                    m_SSIDList.add(tmpWifiList.get(i));
                                }
                            }

                        }

                        // An SSID not yet in the list is appended in scan order.
                        if (!bFound)
                            m_SSIDList.add(tmpWifiList.get(i));
                    }

                }
            }

            // The temporary list is cleared once its entries have been copied into m_SSIDList.
            if (tmpWifiList != null)
                tmpWifiList.clear();
        }

        MyLog.addLog(Tag, "dealWifiListResult() end", false);
    }

    private void checkLocationPermission() {
        // API 29 and up needs fine location, requested with code 401; API 23 to 28 needs coarse
        // location, with code 201. When it is missing, an explanation dialog asks for it and the
        // method returns without scanning, leaving onRequestPermissionsResult to start the scan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            int nResult = checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);

            if (nResult != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder alt_bld = new AlertDialog.Builder(WizardSelectScannerActivity.this);

                alt_bld.setMessage(getResources().getString(R.string.msg_permission_location));
                alt_bld.setCancelable(false);
                alt_bld.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The request is made only after the user presses OK on the non-cancelable
                        // dialog.
                        requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 401);
                    }
                });

                AlertDialog alert = alt_bld.create();
                alert.show();
                return;
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int nResult = checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);
            if (nResult != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder alt_bld = new AlertDialog.Builder(WizardSelectScannerActivity.this);

                alt_bld.setMessage(getResources().getString(R.string.msg_permission_location));
                alt_bld.setCancelable(false);
                alt_bld.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 201);
                    }
                });

                AlertDialog alert = alt_bld.create();
                alert.show();
                return;
            }
        }


        // Posting with no delay runs the setup after the current initActivity call has returned,
        // rather than inside it.
        Handler delayShowPDHandler = new Handler();

        delayShowPDHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // A new WifiAdmin is created each time the list screen starts scanning.
                m_wifiAdmin = new WifiAdmin(m_curContext);

                // The progress dialog stays up until the first scan results reach the receiver on
                // screen 1008.
                m_progDailog = MyProgressDialog.show(m_curContext, getResources().getString(R.string.progress_msg));

                if (m_searchWiFiAPListTimer != null) {
                    m_searchWiFiAPListTimer.cancel();
                    m_searchWiFiAPListTimer = null;
                }
                //scan for access points every 8 seconds
                m_searchWiFiAPListTimer = new Timer(true);
                m_searchWiFiAPListTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        MyLog.addLog(Tag, "m_searchWiFiAPListTimer run", false);

                        startSearch();
                    }
                }, 0, 8000);
            }
        }, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Handles only the two location request codes; a denial, or an empty result array from a
        // cancelled request, closes the activity.
        if (requestCode == 201 || requestCode == 401) {

            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
            } else {

                // On a grant, starts the same WifiAdmin, progress dialog and 8-second scan loop
                // that checkLocationPermission starts when the permission is already held.
                Handler delayShowPDHandler = new Handler();

                delayShowPDHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        m_wifiAdmin = new WifiAdmin(m_curContext);

                        m_progDailog = MyProgressDialog.show(m_curContext, getResources().getString(R.string.progress_msg));

                        if (m_searchWiFiAPListTimer != null) {
                            m_searchWiFiAPListTimer.cancel();
                            m_searchWiFiAPListTimer = null;
                        }
                        m_searchWiFiAPListTimer = new Timer(true);
                        m_searchWiFiAPListTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {

                                MyLog.addLog(Tag, "m_searchWiFiAPListTimer run", false);

                                startSearch();
                            }
                        }, 0, 8000);
                    }
                }, 0);
            }
        }
    }

    /**
     * class for wifi broadcast receiver
     */
    public class WifiStatusBroadcastReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {

            // Receives the three actions registered in onCreate; a null action matches none of the
            // branches.
            String action = intent.getAction();

            if ((action != null) && action.equalsIgnoreCase(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {

                MyLog.addLog(Tag, "pos: SUPPLICANT_STATE_CHANGED_ACTION", false);


                // The extra defaults to -1 when absent; 1 equals WifiManager.ERROR_AUTHENTICATING.
                int nErr = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);

                WifiManager mgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);

                WifiInfo myapp = mgr.getConnectionInfo();
                SupplicantState ss = myapp.getSupplicantState();
                // It counts as a password error only when the code is 1, the current connection
                // info text contains the target SSID ignoring case, and the supplicant is not
                // still associating.
                if ((nErr == 1) && myapp.toString().toLowerCase().contains(m_strWifiAPSSID.toLowerCase())
                        && (ss != SupplicantState.ASSOCIATING)) {
                    MyLog.addLog(Tag, "err: password err", false);
                    MyLog.addLog(Tag, "pos: " + myapp.toString(), true);
                    // With a saved configuration on API 23 and up, an error while connecting leads
                    // to the failure screen 1012. Otherwise it returns to the password screen, but
                    // only once after a successful addNetwork.
                    if ((m_nApiLevel >= 23) && m_beSavedWifiConfiguration) {
                        if (m_nCurrentPos == 10) {
                            m_nCurrentPos = 1012;
                            initActivity();
                        }
                    } else {
                        if (m_nCurrentPos == 10 && m_bAfterAddNetwork) {
                            m_bAfterAddNetwork = false;
                            m_nCurrentPos = 7;

                            initActivity();
                        }
                    }
                } else if (nErr != -1) {
                    // other ERR
                    MyLog.addLog(Tag, "err: other err:" + String.valueOf(nErr), false);
                }

            } else if ((action != null) && action.equalsIgnoreCase(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

                MyLog.addLog(Tag, "pos: NETWORK_STATE_CHANGED_ACTION", false);

                // While on the connect screen, a state change with the target SSID now connected
                // moves to screen 0 and shows the success alert; the watch timer's message 2 then
                // finds the position already changed.
                if (m_nCurrentPos == 10) {

                    MyLog.addLog(Tag, "pos: m_nCurrentPos == ScanSnapDefine.SUBACTIVITY_CONNECT_WIFI", false);

                    NetworkInfo infoNetwork = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                    if ((m_nCurrentPos == 10) && (getConnectedSSID().equals(m_strWifiAPSSID))) {
                        m_nCurrentPos = 0;
                        new AlertDialog.Builder(WizardSelectScannerActivity.this)
                                .setMessage(getResources().getString(R.string.txt_connect_scanner_ap_connected))
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        initActivity();
                                    }
                                }).show();
                    }

                }
            } else if ((action != null) && action.equalsIgnoreCase(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // Scan results are used only on the access-point list screen; once the list is
                // rebuilt, the progress dialog from the scan start is dismissed.
                if (m_nCurrentPos == 1008) {

                    //update ap list
                    dealWifiListResult();
                    refreshWifiList();

                    if (WizardBaseActivity.m_progDailog != null) {
                        WizardBaseActivity.m_progDailog.dismiss();
                        WizardBaseActivity.m_progDailog = null;

                    }
                }
            }

        }
    }


    /**
     * saves the current wizard position and the iX500 wifi mode
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState. This bundle will be passed to onCreate if the process is
        // killed and restarted.
        super.onSaveInstanceState(savedInstanceState);
        // Restored in onCreate after the connection check, so the saved screen and mode override
        // the defaults chosen there.
        savedInstanceState.putInt("CurrentPos", m_nCurrentPos);
        savedInstanceState.putInt("iX500WifiMode", m_nix500wifimode);
    }

    /**
     * Location services must be on first. From API 29 fine location is needed, and on API 23 to 28
     * coarse location. Below API 23 the install-time grant is enough.
     */
    private boolean checkIX1300Permission() {
        // isLocationEnabled checks only the GPS provider, so location turned off there fails this
        // check before any permission is looked at.
        if (isLocationEnabled() == false) return false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int nResult = checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
            return nResult == PackageManager.PERMISSION_GRANTED;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int nResult = checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);
            return nResult == PackageManager.PERMISSION_GRANTED;
        }

        return true;
    }

    public void showNoPermissionDlg() {

        // Builds a non-cancelable dialog from the no-permission layout; on API 31 and up the
        // second text line is replaced with a different message.
        AlertDialog.Builder dialog_builder = new AlertDialog.Builder(this);
        LayoutInflater factory = getLayoutInflater();
        View no_permission_layout;
        no_permission_layout = factory.inflate(R.layout.wizard_ix1300_no_permission_dialog, (ViewGroup) findViewById(R.id.dialog));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            TextView txt = (TextView) no_permission_layout.findViewById(R.id.id_no_permission_txt_2);
            txt.setText(getResources().getString(R.string.msg_permission_grant_fail_4));
        }
        Button btnOk = (Button) no_permission_layout.findViewById(R.id.btn_ok);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK is the only way to close the dialog, and it clears the field afterwards.
                m_PermissionDlg.dismiss();
                m_PermissionDlg = null;
            }
        });

        dialog_builder.setView(no_permission_layout);
        dialog_builder.setCancelable(false);
        m_PermissionDlg = dialog_builder.create();
        m_PermissionDlg.show();

    }

    /**
     * Only the GPS provider is tested; a missing LocationManager counts as location being off.
     */
    public boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return false;
    }
}
