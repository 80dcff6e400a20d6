/*
 * Keeps a running list of short step codes in a static list shared by every instance, and can show
 * the five newest codes in a TextView once a hidden gesture switches the display on. setUp binds a
 * toolbar and text view and releases any pair bound before. A long press on the toolbar that is
 * still held 5 seconds later vibrates and flips a static display flag. add appends a code and
 * refreshes the text while the flag is on, and clear resets both flag and list. Because flag and
 * list are static, a display switched on for one screen stays on for the next screen's instance
 * until clear runs.
 */
package com.belnonex.pfu.scloud.util;

import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.MyApplication;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * 操作履歴
 */
public class OperationHistory {

    private static final String TAG = "OperationHistory";
    /**
     * Toolbar and text view from the latest setUp call; both stay null unless setUp received two
     * non-null views.
     */
    private Toolbar mToolbar = null;
    private TextView mTextView = null;

    /**
     * Display switch shared by all instances. Only the delayed long-press check and clear change
     * it.
     */
    private static boolean sIsOperationHistory = false;
    /**
     * Grows with every add and is emptied only by clear. Duplicates are kept, and only the last
     * five entries are ever shown.
     */
    private static ArrayList<String> sOperationHist = new ArrayList<String>();

    //Wifi設定「02」
    public static final String AP_PW_INPUT_WIFI = "02";
    //Wifi接続「03」
    public static final String CONNECT_WIFI = "03";
    //スキャナー選択画面「04」
    public static final String SELECT_SCANNER = "04";
    public static final String INFO_MEMO = "06";
    public static final String IX500_OLDER_SUCCESS = "07";
    //Wifi接続ボタンを押下「09」
    public static final String SCANNER_WIFI = "09";
    //Wifi設定(iX500)「10」
    public static final String IX500_WIFI_MODE = "10";
    public static final String POWER_1_AP = "12";
    public static final String POWER_2 = "13";
    public static final String SELECT_SCANNER_SUCCESS = "16";
    //スキャナーとの接続に失敗した場合「17」
    public static final String WIFI_CONNECT_FAILED = "17";
    public static final String NORN_POWER_ON = "18";
    //WPS
    public static final String WPS = "21";
    public static final String APLIST_DIR = "23";
    public static final String APLIST_WIFI = "24";
    public static final String DELETE_SAVED_WIFI_NETWORK = "25";
    //スキャナーの追加(スキャナーを検索)
    public static final String SEARCH_SCANNER = "26";
    public static final String AP_PW_INPUT_DIR = "27";
    //パスワード入力画面
    public static final String SCANNER_PW_INPUT = "28";
    public static final String ADD_OTHER_AP_SEC = "33";
    public static final String NEED_CONNECT_WITH_USB = "38";

    public static final String TURN_OFF_POWER = "39";
    public static final String TURN_ON_POWER_74 = "40";
    public static final String TURN_ON_POWER_75 = "41";

    public static final String SETTING_ADD_AP = "42";
    public static final String DIR_MODE_SCANNER_CONNECTED = "43";
    public static final String START_SETTING_AP = "44";
    public static final String START_CONNECT_DIR = "45";
    //ノーンの液晶が操作された場合
    public static final String NORN_LCD_OPERATION = "46";

    //スキャナーがアップデートを開始した場合
    public static final String FIRM_UPDATE_START = "50";
    //スキャナーがアップデート中の場合
    public static final String FIRM_UPDATING = "51";
    //ノーンアップデートが完了した場合
    public static final String FIRM_UPDATE_DONE = "52";
    //アップデート後にスキャナー接続が確認できた場合
    public static final String SCANNER_CONNECTED_AFTER_FIRM = "53";

    public static final String WIFI_SETTING = "54";
    public static final String WIFI_OFF = "55";

    //IX1300 WIFI設定
    public static final String IX1300_WIFI_MODE = "56";
    //IX1300 ライトボタン
    public static final String IX1300_LIGHT = "57";
    //IX1300 電源ボタン
    public static final String IX1300_POWER_OFF = "58";
    //IX1300 起動モード・終了モード
    public static final String IX1300_START_MODE = "59";
    //IX1300 起動モードの設定
    public static final String  IX1300_START_MODE_SETTING = "60";
    public static final String IX1300_POWER_ON = "61";
    //IX1300 権限
    public static final String PERMISSION_CHECK = "62";
    //IX1300 Wi-Fi設定を開始する
    public static final String IX1300_SETUP_START = "63";
    //IX1300 接続先を選択
    public static final String IX1300_SETUP_AP = "65";
    //IX1300 アクセスポイントの選択画面の確認
    public static final String IX1300_SETUP_AP_LIST = "66";
    //IX1300 [Wi-Fi設定終了]ボタン
    public static final String IX1300_SETUP_CLOSE = "67";
    //IX1300 設定失敗の選択
    public static final String IX1300_SETUP_FAIL_CHOICE = "68";
    //IX1300 失敗 スキャナーが見つからない 電源ボタン
    public static final String IX1300_SETUP_FAIL_POWER = "69";
    //IX1300 失敗 スキャナーが見つからない xx点滅しています
    public static final String IX1300_SETUP_FAIL_LED = "690";
    //IX1300 WPS設定のスキャナー画面
    public static final String IX1300_SETUP_WPS_POWER_ON = "691";
    /**
     * Codes differ in length (two or three characters) and show joins them with a dash only before
     * every second code, so spacing alone does not mark where one code ends.
     */
    public static final String IX1300_SETUP_BEFORE = "692";
    //IX1300 初期設定ヒント
    public static final String IX1300_SETUP_HINT = "693";

    //アカウント画面
    public static final String STEP_1_ACCOUNT = "70";
    public static final String STEP_2_ACCOUNT = "71";
    public static final String STEP_3_ACCOUNT = "72";
    public static final String STEP_4_ACCOUNT = "73";
    public static final String STEP_5_ACCOUNT = "74";
    public static final String STEP_6_ACCOUNT = "75";
    public static final String STEP_7_ACCOUNT = "76";
    public static final String STEP_8_ACCOUNT = "77";
    public static final String STEP_1_SERVICE = "80";
    public static final String STEP_2_SERVICE = "81";
    public static final String STEP_3_SERVICE = "82";
    public static final String STEP_4_SERVICE = "83";
    public static final String STEP_5_SERVICE = "84";
    public static final String STEP_6_SERVICE = "85";
    public static final String STEP_1_TESTSCAN = "90";
    public static final String STEP_2_TESTSCAN = "91";
    public static final String STEP_3_TESTSCAN = "92";
    public static final String STEP_4_TESTSCAN = "93";
    public static final String STEP_5_TESTSCAN = "94";
    public static final String SELECT_OPEN_WIFI = "01";

    //select connect mode
    public static final String SELECT_CONNECT_MODE = "20";
    //connect to scanner successfully
    public static final String CONNECT_SCANNER_SUCCESS = "29";
    //connect scanner failed
    public static final String CONNECT_SCANNER_FAILED = "30";
    // connect DIR
    public static final String CONNECT_DIR = "31";
    public static final String CONNECT_TO_SERVER = "32";
    public static final String IX100_CONNECT_USB = "08";
    public static final String SCANNER_LIST = "34";
    public static final String NET_PROXY = "35";
    //scanner reconnect
    public static final String RECONNECT_SCANNER = "36";
    public static final String POWER_LOWER = "37";
    public static final String IX500_LABEL_CONFIRM = "05";
    public static final String WPS2 = "22";
    //ライトを発光
    public static final String IX500_LIGHT = "14";
    //電源off状態
    public static final String IX500_POWER_OFF = "15";
    public static final String POWER_1_DIRECT = "11";

    /**
     * Must be called per screen so the history text appears on that screen's views. Passing null
     * for either view leaves this instance unbound: add still records codes, but nothing is shown.
     */
    public void setUp(Toolbar toolbar, TextView textview) {
        // 以前のレイアウトに表示しないように、非表示かする。
        if(mToolbar != null) {
            // Stops the previously bound toolbar from toggling the display after this instance
            // moves on to new views.
            mToolbar.setLongClickable(false);
            mToolbar.setOnLongClickListener(null);
            mToolbar = null;
        }
        if(mTextView != null) {
            // Runs before mTextView is cleared, because show(false) returns early on a null view
            // and would leave the old text visible.
            show(false);
            mTextView = null;
        }

        if(toolbar != null && textview != null) {
            // 操作履歴を設定
            mToolbar = toolbar;
            mTextView = textview;
            toolbar.setLongClickable(true);
            toolbar.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Created inside the click callback, so the delayed check runs on the same UI
                    // thread that delivered the long press.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The toolbar must still be pressed 5 seconds after the long press
                            // fired. If a later setUp cleared mToolbar meanwhile, nothing toggles.
                            if(mToolbar != null && mToolbar.isPressed()) {
                                // 長押し
                                Vibrator vibrator = (Vibrator)MyApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
                                // 500 ms vibration is the only feedback that the hidden gesture
                                // was recognised.
                                vibrator.vibrate(500);
                                if(sIsOperationHistory) {
                                    sIsOperationHistory = false;
                                    MyLog.addLog(TAG, "off.", true);
                                    show(false);
                                } else {
                                    sIsOperationHistory = true;
                                    // Turning on logs the whole list, not just the five entries
                                    // that get displayed.
                                    MyLog.addLog(TAG, "on." + sOperationHist.toString(), true);
                                    show(true);
                                }
                            }
                        }
                    }, 5000); // 5000ミリ秒
                    // Returning false leaves the long click unconsumed, so the toolbar's normal
                    // long-press handling still happens.
                    return false;
                }
            });
        }
    }

    /**
     * The code is stored whether or not the display is on, so switching it on later shows steps
     * taken before.
     */
    public void add(String type){
        sOperationHist.add(type);
        if (sIsOperationHistory) {
            MyLog.addLog(TAG, "add." + type, true);
            show(true);
        }
    }

    /**
     * Displays only if the shared flag is already on; it never switches the flag itself.
     */
    public void show() {
        show(true);
    }

    /**
     * Resets only the static state. A TextView already showing history keeps its text until show
     * runs again.
     */
    public static void clear() {
        sIsOperationHistory = false;
        sOperationHist.clear();
    }

    /**
     * true refreshes and reveals the text, false hides it. Both do nothing without a bound
     * TextView.
     */
    private void show(boolean isShowHist) {
        if(isShowHist) {
            // With the flag off, no view, or an empty list, the view is left exactly as it was.
            if(!sIsOperationHistory ||
                    mTextView == null ||
                    sOperationHist.size() == 0) {
                return;
            }

            // 新しい順に最大5件を連結する
            String histStr = "";
            boolean bIsEvenNum = false;
            // Starts past the last element so previous() walks from the newest code to the oldest.
            ListIterator li = sOperationHist.listIterator(sOperationHist.size());
            // Odd positions are appended bare and even positions get a leading dash. For a history
            // ending 03,04,09,16,26 the loop builds 26, 26-16, 26-1609, 26-1609-04, 26-1609-0403,
            // then stops at five.
            for (int i = 1; li.hasPrevious() && i <= 5; i++, bIsEvenNum = !bIsEvenNum) {
                if (bIsEvenNum) {
                    histStr = histStr.concat("-" + (String) li.previous());
                } else {
                    histStr = histStr.concat((String) li.previous());
                }
            }

            if(!TextUtils.isEmpty(histStr)) {
                // The joined codes fill the text_support_id string resource as its format
                // argument.
                String text = String.format(MyApplication.getAppContext().getResources().getString(R.string.text_support_id), histStr);
                mTextView.setText(text);

                mTextView.setVisibility(View.VISIBLE);
            }
        } else {
            if(mTextView == null) {
                return;
            }
            // INVISIBLE rather than GONE keeps the view's space in the layout.
            mTextView.setVisibility(View.INVISIBLE);
        }
    }

}
