/*
 * Shows the account settings screen: an activity with a toolbar, back navigation and an info
 * button hosts a nested fragment that loads the signed-in account from the cloud SDK and lists
 * account actions. SCloudSdkManager.getAccount delivers results asynchronously, and its success
 * callback copies the user name and OCR page figures into static fields of the activity before the
 * fragment builds its lists from them, so initList must run only after those setters. One progress
 * dialog, kept in a static field, covers each network wait and is closed from the callbacks or the
 * broadcast receiver. Logout asks for confirmation, calls GcmRegister.unregister and then waits
 * for a local broadcast: success opens ScanTraceActivity and closes this screen, while failure
 * shows an error dialog.
 */
package com.belnonex.pfu.scloud.setting;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AccountInfo;
import com.belnonex.pfu.scloud.AlertDialogFragment;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.ScanTraceActivity;
import com.belnonex.pfu.scloud.SubscriptionInfo;
import com.belnonex.pfu.scloud.gcm.GcmRegister;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.MyProgressDialog;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * アカウント設定画面
 */
public class AccountSettingActivity extends AppCompatActivity implements
        View.OnClickListener,
        View.OnTouchListener {

    /**
     * Log tag passed to MyLog for the activity's own messages; the fragment keeps a separate tag.
     */
    private String Tag = "AccountSettingActivity";

    /**
     * Static so the static nested fragment can reach it for adapters, intents and dialogs;
     * onCreate reassigns it, so it points to the most recently created instance of this activity.
     */
    protected static Context m_curContext;

    private Toolbar toolbar;
    /**
     * Holds "none" until a successful getAccount replaces it; the value is shown as the summary of
     * the account-change row and sent to child screens as the "mail_address" extra.
     */
    private static String strRegAccount = "none";       // 登録アカウント
    private static int m_nReminingOcrPages = 0;         // 残りOCRページ数
    private static int m_nUsedOcrPages = 0;             // 使用済みOCRページ数
    /**
     * Used and maximum pages are formatted together into the monthly-usage panel text by initList.
     */
    private static int m_nMaxOcrPages = 0;              // 最大OCRページ数
    /**
     * Defaults to false, so the monthly-usage panel stays hidden until an account load reports
     * true.
     */
    private static boolean m_bIsSearchableLimit;        // 検索可能限界
    private static int m_nRemainingDays = 0;            // 残りの日数

    /**
     * Static and shared by every fragment instance; processingProgress dismisses whatever dialog
     * this holds before showing a new one, so only one is tracked at a time.
     */
    private static MyProgressDialog m_progressDialog;
    private ImageButton imgBtnInfo;
    /**
     * Kept so onStart can tell a fresh start (null) from a recreation with saved state.
     */
    private Bundle m_SavedInstanceState;

    /* (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_SavedInstanceState = savedInstanceState;
        // Only extra-large screens may rotate freely; every other size class is locked to
        // portrait.
        int iScreenSize = getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (iScreenSize != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        setContentView(R.layout.toolbar_layout);
        // Set before any fragment is attached, since the fragment's dialogs and adapters read this
        // context.
        m_curContext = this;

        // Toolbarの設定
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Without a toolbar in the layout, setup stops here and the info button is not wired.
        if(toolbar == null){
            MyLog.addLog(Tag, "onCreate() toolbar == null", false);
            return ;
        }
        setSupportActionBar(toolbar);

        CommonUtils.marqueeTitle(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationIcon(R.drawable.ic_menu_back);     // バックボタン表示
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(getResources().getString(R.string.pref_title_account_setting));    // タイトル設定

        // iマークを追加
        imgBtnInfo = (ImageButton) findViewById(R.id.img_btn_info);
        // The activity itself handles both the click (online help) and the touch (background
        // highlight) of the info button.
        imgBtnInfo.setVisibility(View.VISIBLE);
        imgBtnInfo.setOnClickListener(this);
        imgBtnInfo.setOnTouchListener(this);

    }

    /* (非 Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Display the fragment as the main content.
        if (m_SavedInstanceState == null) {
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_toolbar_layout,
                            new AccountSettingFragment())
                    .commit();

        }

    }

    /* (非 Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // android.R.id.home is the toolbar navigation icon, so it behaves like the system back
        // key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 戻るボタン押下処理
     */
    @Override
    public void onBackPressed() {
        getFragmentManager();

        // With no pushed fragments, back closes the screen; otherwise one entry is popped and the
        // toolbar title is reset to the account-setting title.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        } else {
            getFragmentManager().popBackStack();
            toolbar.setTitle(getResources().getString(R.string.pref_title_account_setting));    // タイトル設定
        }
    }


    /**
     * onClick
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.img_btn_info) {
            // iマーク押下時にオンラインヘルプを表示する
            String helpID = "screen_account";
            // The help id "screen_account" selects the page; the fragment manager is passed so
            // CommonUtils can show its UI there.
            CommonUtils.callOnlineHelp(helpID, getFragmentManager());
        }
    }

    /**
     * Static nested so the framework can recreate it with no outer instance; it reads and writes
     * the activity's static fields directly.
     */
    public static class AccountSettingFragment extends Fragment {

        /**
         * Three menu groups, in order: account services, logout and account deletion. Indices 0 to
         * 2 into the view arrays below match the listIndex given to setAdapt.
         */
        private static final int MENU_GROUP_MAX = 3;

        private ListView[] m_listService;
        private LinearLayout[] m_layoutService;
        private TextView[] m_textService;
        private TextView textPerMonth;
        private TextView textperMonthDetail;
        private LinearLayout m_layoutPermonth;

        /**
         * Registered in onCreateView and unregistered in onDestroyView, so it receives results
         * only while the view exists.
         */
        private BroadcastReceiver mGcmUnRegistrationReceiver;

        private String Tag = "AccountSettingFragment";

        /* (非 Javadoc)
         * @see android.app.Fragment#onCreate(android.os.Bundle)
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Allocated here so onCreateView can fill the slots with views from the inflated
            // layout.
            m_listService = new ListView[MENU_GROUP_MAX];
            m_layoutService = new LinearLayout[MENU_GROUP_MAX];
            m_textService = new TextView[MENU_GROUP_MAX];
        }

        /* (非 Javadoc)
         * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.activity_setting,
                    container, false);
            textPerMonth = (TextView) rootView.findViewById(R.id.txtPermonth);
            textPerMonth.setVisibility(View.VISIBLE);
            textperMonthDetail = (TextView) rootView.findViewById(R.id.txtPerMonthDetail);
            textperMonthDetail.setVisibility(View.VISIBLE);
            m_layoutPermonth = (LinearLayout) rootView.findViewById(R.id.layoutPermonth);
            // Hidden until initList checks the searchable-limit flag.
            m_layoutPermonth.setVisibility(View.GONE);
            TextView headerText = (TextView) rootView.findViewById(R.id.txtHeader);
            headerText.setText(getResources().getString(R.string.pref_title_account_setting_explanation1));
            headerText.setVisibility(View.VISIBLE);
            // Slot 0 gets listService1, slot 1 listService2, slot 2 listService3; the same
            // numbering applies to the layouts and header texts below.
            m_listService[0] = (ListView) rootView.findViewById(R.id.listService1);
            m_listService[1] = (ListView) rootView.findViewById(R.id.listService2);
            m_listService[2] = (ListView) rootView.findViewById(R.id.listService3);
            m_layoutService[0] = (LinearLayout) rootView.findViewById(R.id.layoutService1);
            m_layoutService[1] = (LinearLayout) rootView.findViewById(R.id.layoutService2);
            m_layoutService[2] = (LinearLayout) rootView.findViewById(R.id.layoutService3);
            m_textService[0] = (TextView) rootView.findViewById(R.id.txtService1);
            m_textService[1] = (TextView) rootView.findViewById(R.id.txtService2);
            m_textService[2] = (TextView) rootView.findViewById(R.id.txtService3);
            // The dialog is shown before the request is sent; both callbacks close it first.
            processingProgress(true);
            // アカウント、ページ数取得
            SCloudSdkManager.getAccount(new SCloudSdkManager.GetAccountCallbacks() {
                @Override
                protected void onSuccess(final AccountInfo accountInfo, final SubscriptionInfo subscriptionInfo) {
                    // 通信終了
                    processingProgress(false);
                    // The static values are stored before initList because initList reads them
                    // rather than the callback arguments.
                    AccountSettingActivity.setRegAccount(accountInfo.getUserName());
                    AccountSettingActivity.setUsedOcrPages(accountInfo.getOcrUsedPages());
                    AccountSettingActivity.setMaxOcrPages(accountInfo.getMaxOcrPages());
                    AccountSettingActivity.setIsSearchableLimit(accountInfo.getIsSearchableLimit());

                    // The callback can arrive after the fragment is detached, when getResources
                    // would fail; the data is still stored for the next instance.
                    if(isAdded()) {
                        initList();
                    }
                }

                @Override
                protected void onFailure(final SCloudError error, final ArrayList<String> errorMessages) {
                    // 通信終了
                    processingProgress(false);

                    // Logged before the isAdded check so the error code is kept even if no dialog
                    // can be shown.
                    MyLog.addLog(Tag, "getAccount Failure. ErrorCode: " + String.valueOf(error.getErrCode()), true);

                    if (!isAdded()) {
                        return;
                    }

                    // Confirming the error dialog closes the whole activity; getActivity is
                    // checked because the fragment may be detached by then.
                    AlertDialogFragment dlg = AlertDialogFragment.getInstance(error, errorMessages);
                    dlg.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {

                        @Override
                        public void onClick() {
                            // 画面を閉じる
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    });
                    dlg.show(getFragmentManager(), Tag);
                }
            });

            // GCM Unregistration Receiver
            mGcmUnRegistrationReceiver = new GcmUnRegistrationReceiver();

            // GCM Unregistration IntentFilter
            IntentFilter filter = new IntentFilter();
            // These action strings must match the ones compared in
            // GcmUnRegistrationReceiver.onReceive; any other action is ignored there.
            filter.addAction("com.belnonex.pfu.scloud.gcm.unregistrationSuccess");
            filter.addAction("com.belnonex.pfu.scloud.gcm.unregistrationFailure");

            // GCM 登録解除結果通知を受け取るレシーバーを登録
            LocalBroadcastManager.getInstance(MyApplication.getAppContext())
                    .registerReceiver(mGcmUnRegistrationReceiver, filter);

            return rootView;
        }

        @Override
        public void onDestroyView() {
            // GCM 登録解除結果通知を受け取るレシーバー登録を解除
            LocalBroadcastManager.getInstance(MyApplication.getAppContext())
                    .unregisterReceiver(mGcmUnRegistrationReceiver);
            super.onDestroyView();
        }

        /**
         * リストデータ初期化
         */
        private void initList() {
            // When the flag is set, the remaing_ocr_pages resource is formatted with used pages
            // first and max pages second, in Locale.US so digits stay ASCII; for example 120 used
            // of 500 fills its two placeholders with 120 and 500. Three CRLF breaks and the
            // unformatted remaing_days text follow.
            if (!m_bIsSearchableLimit) {
                m_layoutPermonth.setVisibility(View.GONE);
            } else {
                String str = String.format(
                        Locale.US,
                        getResources().getString(R.string.remaing_ocr_pages),
                        m_nUsedOcrPages, m_nMaxOcrPages);
                str = str + "\r\n\r\n\r\n" + getResources().getString(R.string.remaing_days);
                textperMonthDetail.setText(str);
                m_layoutPermonth.setVisibility(View.VISIBLE);
            }
            // Menu ids 0 to 4 run across the three lists; CustomAdapter_menu uses the id to pick
            // each row's layout, text colour and click action.
            List<CustomData_Menu> listData0 = new ArrayList<CustomData_Menu>();     // アカウントサービスリスト
            List<CustomData_Menu> listData1 = new ArrayList<CustomData_Menu>();     // ログアウトリスト
            List<CustomData_Menu> listData2 = new ArrayList<CustomData_Menu>();     // アカウント削除リスト

            CustomData_Menu data1 = new CustomData_Menu();
            data1.setMenuItem(getResources().getString(R.string.pref_title_account_change), 0);
            // The summary shows the address stored by the getAccount callback.
            data1.setMenuSummary(getRegAccount());
            listData0.add(data1);

            CustomData_Menu data2 = new CustomData_Menu();
            data2.setMenuItem(getResources().getString(R.string.pref_title_password_change), 1);
            listData0.add(data2);

            CustomData_Menu data3 = new CustomData_Menu();
            data3.setMenuItem(getResources().getString(R.string.pref_title_account_management), 2);
            data3.setMenuSummary(getResources().getString(R.string.pref_title_account_management_summary));
            listData0.add(data3);

            setAdapt(0, listData0);

            CustomData_Menu data4 = new CustomData_Menu();
            data4.setMenuItem(getResources().getString(R.string.pref_title_logout), 3);
            listData1.add(data4);

            setAdapt(1, listData1);

            CustomData_Menu data5 = new CustomData_Menu();
            data5.setMenuItem(getResources().getString(R.string.pref_title_account_delete), 4);
            data5.setMenuSummary(getResources().getString(R.string.txt_summary_account_delete));
            listData2.add(data5);

            setAdapt(2, listData2);
        }

        /**
         * リストにアダプタを設定して表示する
         * @param listIndex リスト番号
         * @param listData リストデータ
         */
        private void setAdapt(int listIndex, List<CustomData_Menu> listData) {

            // A resource id of 0 is passed because getView inflates its own layouts and
            // ArrayAdapter never builds rows itself; the group layout is shown only once its list
            // has data.
            CustomAdapter_menu adapter = new CustomAdapter_menu(m_curContext, 0, listData);
            m_listService[listIndex].setAdapter(adapter);

            m_layoutService[listIndex].setVisibility(View.VISIBLE);
        }

        /**
         * 通信待機ダイアログの表示／非表示を切り替える
         * @param isShow 表示する場合true
         */
        private void processingProgress(boolean isShow) {

            // Showing first dismisses any tracked dialog, so repeated calls do not stack dialogs;
            // hiding does nothing when none is tracked. The field is static, so a dialog shown by
            // one fragment instance can be closed by another.
            if (isShow) {
                if (m_progressDialog != null) {
                    m_progressDialog.dismiss();
                    m_progressDialog = null;
                }
                m_progressDialog = MyProgressDialog.show(
                        m_curContext,
                        getResources().getString(R.string.progress_msg));
            } else {
                if (m_progressDialog != null) {
                    m_progressDialog.dismiss();
                    m_progressDialog = null;
                }
            }
        }

        /**
         * One menu row: a title, an optional summary that stays null unless set, and the id that
         * drives behaviour in the adapter.
         */
        private class CustomData_Menu {

            private String strMenuItem;
            private String strMenuSummary = null;
            private int nMenuId;

            /**
             * Title and id are set together, so a row always carries both.
             */
            public void setMenuItem(String item, int id) {
                strMenuItem = item;
                nMenuId = id;
            }
            public String getMenuItem() {
                return strMenuItem;
            }

            public void setMenuSummary(String item) {
                strMenuSummary = item;
            }
            public String getMenuSummary() {
                return strMenuSummary;
            }

            public int getMenuId() {
                return nMenuId;
            }
        }

        /**
         * Builds each row from a CustomData_Menu and attaches the click action chosen by its menu
         * id.
         */
        private class CustomAdapter_menu extends ArrayAdapter<CustomData_Menu> {

            private LayoutInflater layoutInflater;

            public CustomAdapter_menu(Context context, int textViewResourceId, List<CustomData_Menu> objects) {
                super(context, textViewResourceId, objects);
                layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            /**
             * Rows are built only when convertView is null; a recycled view is returned as it is,
             * with its old text and click listener.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // 特定の行(position)のデータを得る
                final CustomData_Menu item = (CustomData_Menu)getItem(position);

                View view;
                // The id both selects the layout and is read again inside the click listener.
                int nMenuId = item.getMenuId();
                if (null == convertView) {
                    // Ids 1 and 3 (password change and logout) use the plain layout with no
                    // summary; every other id uses the layout with a summary line, set even when
                    // the summary is null.
                    if ((1 == nMenuId) || (3 == nMenuId)) {
                        view = layoutInflater.inflate(R.layout.activity_setting_list_item, null);
                    } else {
                        view = layoutInflater.inflate(R.layout.account_setting_list_item, null);
                        TextView txtSummary = (TextView) view.findViewById(R.id.txt_menu_item_summary);
                        txtSummary.setText(item.getMenuSummary());
                    }
                    TextView textView = (TextView) view.findViewById(R.id.txt_menu_item_name);
                    // Ids 2 and 3 are drawn in blue and id 4 in red; ids 0 and 1 keep the layout's
                    // default colour.
                    if (2 == nMenuId) {
                        textView.setTextColor(getResources().getColor(R.color.blue_700));
                    }
                    if (3 == nMenuId) {
                        textView.setTextColor(getResources().getColor(R.color.blue_700));
                    }
                    if (4 == nMenuId) {
                        textView.setTextColor(getResources().getColor(R.color.red_700));
                    }
                    textView.setText(item.getMenuItem());

                    LinearLayout layoutList = (LinearLayout) view.findViewById(R.id.linear_list);
                    // The listener sits on the row's linear_list container and captures the final
                    // item, so the id it reads is that of the row that built the view.
                    layoutList.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Intent intent;

                            int menuid = item.getMenuId();

                            switch (menuid) {
                                // Account change opens with the current address and the
                                // "screen_page" extra set to 1.
                                case 0:
                                    intent = new Intent(m_curContext, AccountChangeActivity.class);
                                    intent.putExtra("mail_address", AccountSettingActivity.getRegAccount());
                                    intent.putExtra("screen_page", 1);
                                    startActivity(intent);
                                    break;
                                case 1:
                                    intent = new Intent(m_curContext, PasswordChangeActivity.class);
                                    intent.putExtra("mail_address", AccountSettingActivity.getRegAccount());
                                    startActivity(intent);
                                    break;
                                case 2:
                                    // Account management goes to CommonUtils with 0 and the
                                    // fragment manager.
                                    CommonUtils.callOnlineManagementAccount(0, getFragmentManager());
                                    break;
                                // Confirming logout shows the progress dialog and starts
                                // unregistration; the result arrives later through
                                // GcmUnRegistrationReceiver, which closes the dialog.
                                case 3:
                                    // ログアウト確認アラート表示
                                    AlertDialog.Builder builder = new AlertDialog.Builder(m_curContext);
                                    builder.setTitle(getResources().getString(R.string.text_account_logout_dialog_title));
                                    builder.setMessage(getResources().getString(R.string.text_account_logout_dialog_msg));
                                    builder.setPositiveButton(
                                            getResources().getString(R.string.btn_account_logout_dialog_yes),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    processingProgress(true);

                                                    GcmRegister.unregister();
                                                }
                                            });
                                    builder.setNegativeButton(
                                            getResources().getString(R.string.button_cancel),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                    // The dialog cannot be dismissed by back or by tapping
                                    // outside; the user must pick logout or cancel.
                                    builder.setCancelable(false); // キャンセル不可
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                    break;
                                case 4:
                                    intent = new Intent(m_curContext, AccountDeleteActivity.class);
                                    intent.putExtra("mail_address", AccountSettingActivity.getRegAccount());
                                    startActivity(intent);
                                    break;
                                default:
                                    break;
                            }
                        }

                    });

                } else {
                    view = convertView;
                }

                return view;
            }
        }


        // GCM登録解除結果通知を受け取るレシーバ
        private class GcmUnRegistrationReceiver extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is compared with the two literals registered in onCreateView.
                String action = intent.getAction();
                // 成功時
                if(action.equals("com.belnonex.pfu.scloud.gcm.unregistrationSuccess")){
                    // 通信終了
                    processingProgress(false);

                    // ScanTrace画面へ遷移する
                    Intent scanTraceIntent = new Intent(getActivity(), ScanTraceActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing ScanTraceActivity to the top by
                    // finishing the activities above it in the task.
                    scanTraceIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(scanTraceIntent);

                    // 自画面を閉じる
                    getActivity().finish();

                }
                // 失敗時
                else if(action.equals("com.belnonex.pfu.scloud.gcm.unregistrationFailure")){
                    // 通信終了
                    processingProgress(false);

                    MyLog.addLog(Tag, "gcmRegister.unregister Failure.", true);

                    // 262145 is used when the broadcast carries no error code. The message list
                    // must hold at least two entries: index 0 and index 1 go to the dialog.
                    int errorCode = intent.getIntExtra("com.belnonex.pfu.scloud.gcm.errorCode", 262145);
                    ArrayList<String> errorMessages = (ArrayList<String>) intent.getSerializableExtra("com.belnonex.pfu.scloud.gcm.errorMsg");

                    AlertDialogFragment.getInstance(errorCode, errorMessages.get(0), errorMessages.get(1))
                            .show(getFragmentManager(), Tag);
                }
            }
        }

    }

    /**
     * iマークを押下した際に背景色を変える
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // シングルタッチ以外なら何もせずに終わる
        if (event.getPointerCount() != 1) {
            // Multi-touch events are consumed here without changing the button background.
            return true;
        }
        int id = view.getId();

        if (id == R.id.img_btn_info) {
            // Down highlights the info button; up or cancel returns it to transparent, so the
            // highlight does not stay after an aborted press.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    imgBtnInfo.setBackgroundResource(R.color.image_button_info_down);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    imgBtnInfo.setBackgroundResource(com.belnonex.pfu.camerascanner.R.color.transparent);
                    break;
            }
        }
        // Returning false lets the click listener still receive the single-touch tap.
        return false;
    }

    /**
     * アカウント取得
     * @return strRegAccount
     */
    public static String getRegAccount() {
        // Static storage, so the value survives across activity and fragment instances for as long
        // as the process lives.
        return strRegAccount;
    }

    /**
     * アカウント登録
     * @param account
     */
    public static void setRegAccount(String account) {
        strRegAccount = account;
    }

    /**
     * 残りOCRページ数登録
     * @param reminingPages
     */
    public static void setRemainingOcrPages(int reminingPages) {
        m_nReminingOcrPages = reminingPages;
    }

    /**
     * 使用済みOCRページ数登録
     * @param usedPages
     */
    public static void setUsedOcrPages(int usedPages) {
        // Called from the getAccount success callback; initList reads the value afterwards.
        m_nUsedOcrPages = usedPages;
    }

    /**
     * 最大OCRページ数登録
     * @param maxPages
     */
    public static void setMaxOcrPages(int maxPages) {
        // Set together with the used pages; initList formats it as the second number.
        m_nMaxOcrPages = maxPages;
    }

    /**
     * 検索可能限界登録
     * @param isSearchableLimit
     */
    public static void setIsSearchableLimit(boolean isSearchableLimit) {
        // Decides in initList whether the monthly-usage panel is shown.
        m_bIsSearchableLimit = isSearchableLimit;
    }

    /**
     * 残り日数登録
     * @param days
     */
    public static void setRemainingDays(int days) {
        m_nRemainingDays = days;
    }
}
