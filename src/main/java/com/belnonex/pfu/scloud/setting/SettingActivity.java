/*
 * Builds the settings screen: the activity shows a toolbar and an info button, and swaps fragments
 * in and out of one content container. The menu fragment fills up to three grouped lists whose
 * rows either start other activities or replace the container with the notification or camera
 * fragment on the back stack. The static fields are shared with the nested fragments, which use
 * them to build intents, retitle the toolbar and choose the help topic; onBackPressed pops a
 * fragment and clears those flags. The notification fragment waits for a push-registration
 * broadcast, loads the levels from the cloud SDK, and sends every switch change back, reverting
 * the switch on failure. The camera fragment reads and writes two booleans in a private
 * SharedPreferences file.
 */
package com.belnonex.pfu.scloud.setting;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AlertDialogFragment;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.NotificationLevelInfo;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.activity.InfomationActivity;
import com.belnonex.pfu.scloud.camera.CameraUtils;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.gcm.GcmRegister;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.MyAlertDialogFragment;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.MyProgressDialog;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 設定画面
 */
public class SettingActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener {

    /**
     * Log tag passed to MyLog.addLog when onCreate finds no toolbar.
     */
    private String Tag = "SettingActivity";
    /**
     * Set to true only when the notification fragment is pushed from the menu, and cleared in
     * onBackPressed; onClick reads it to choose the help topic.
     */
    static private boolean mIsNotificationSetting = false;
    /**
     * The camera counterpart of mIsNotificationSetting. The menu click sets it when the camera
     * fragment is pushed. Pushing either fragment clears the other flag, so at most one of the two
     * is true.
     */
    static private boolean mIsCameraSetting = false;

    /**
     * Set in onCreate to the activity that was created most recently. It is static so that the
     * static nested fragments and their adapter can build intents, the menu adapter and the
     * progress dialog without holding an outer instance.
     */
    static private Context m_context;

    /**
     * Static so that the nested fragments can retitle it in onCreateView. onBackPressed puts back
     * the settings title after a pop.
     */
    static private Toolbar toolbar;
    private ImageButton imgBtnInfo;
    /**
     * Return an Intent to start this {@link SettingActivity}.
     */
    public static Intent createIntent(Context context) {
        // Carries no extras; the screen always opens on the menu fragment.
        Intent intent = new Intent(context, SettingActivity.class);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Masking screenLayout isolates the size class. Any size smaller than xlarge is locked to
        // portrait, and xlarge screens may rotate.
        if((getResources().getConfiguration().screenLayout &
    	    Configuration.SCREENLAYOUT_SIZE_MASK) !=
    	    Configuration.SCREENLAYOUT_SIZE_XLARGE) {
    	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}
        else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        setContentView(R.layout.toolbar_layout);
        // Assigned before any fragment is added, because the fragments read m_context when they
        // build their views and adapters.
        m_context = this;
        //-----ツールバーの設定-----
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // If the layout has no toolbar, the method logs and returns early. No info button is wired
        // and no menu fragment is added in that case.
        if(toolbar == null){
            MyLog.addLog(Tag, "onCreate() toolbar == null", false);
            return;
        }
        setSupportActionBar(toolbar);

        //「画面名」非表示
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //Upボタンの表示(いわゆるホームボタンの横のやつ)
        toolbar.setNavigationIcon(R.drawable.ic_menu_back);
        // タイトルの色
        toolbar.setTitleTextColor(Color.WHITE);

        //-----画面タイトル-----
        toolbar.setTitle( getResources().getString(R.string.menu_setting) );  // 画面タイトル

        // The activity listens to this button twice over: onClick opens the help topic, and
        // onTouch swaps the pressed background.
        imgBtnInfo = (ImageButton)findViewById(R.id.img_btn_info);
        imgBtnInfo.setVisibility(View.VISIBLE);
        imgBtnInfo.setOnClickListener(this);
        imgBtnInfo.setOnTouchListener(this);

        CommonUtils.marqueeTitle(toolbar);

        // Only on the first creation. After the activity is recreated, the FragmentManager
        // restores the current fragment and its back stack itself, so adding the menu again would
        // put a second copy on top.
        if(savedInstanceState == null) {
        	getFragmentManager().beginTransaction().replace(R.id.content_toolbar_layout, new SettingFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //戻るボタンが押下された場合
        switch (item.getItemId()) {
            // The toolbar's navigation icon arrives as android.R.id.home. It is sent through
            // onBackPressed so that an open sub-screen is popped before the activity finishes.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

	    return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // With no back-stack entry the menu fragment is showing, so the activity closes. Otherwise
        // the notification or camera fragment is popped and the menu title comes back, because
        // those fragments replaced it.
        if(getFragmentManager().getBackStackEntryCount() == 0){
            finish();
        }else{
            getFragmentManager().popBackStack();
            toolbar.setTitle( getResources().getString(R.string.menu_setting) );		// 画面タイトル
        }

        // Both branches clear the flags, so the info button falls back to the main settings help
        // topic.
        mIsNotificationSetting = false;
        mIsCameraSetting = false;
    }

    @Override
    public void onClick(View v) {
        // Only the info button is handled; any other id is ignored.
        switch (v.getId()) {
            case R.id.img_btn_info:
                //表示中の画面に応じたオンラインヘルプを表示します。
                if(mIsNotificationSetting == true){
                    CommonUtils.callOnlineHelp("screen_push_notification", getFragmentManager());
                }else if(mIsCameraSetting == true){
                    CommonUtils.callOnlineHelp("screen_camera_setting", getFragmentManager());
                }else{
                    CommonUtils.callOnlineHelp("screen_01", getFragmentManager());
                }
                break;

            default:
                break;
        }
    }

    /**
     * 情報ボタンのタッチ時に背景色を切り替えます。
     **/
    @Override
    public boolean onTouch(View v, MotionEvent e) {

        // 2点以上ののタッチ動作は不可とする
        if (1 != e.getPointerCount()) {
            // Multi-touch events are consumed here without changing the background.
            return true;
        }

        // Returning false leaves the event unconsumed, so the button's own handling still runs and
        // onClick can fire after ACTION_UP.
        boolean ret = false;
        switch (v.getId()) {
            case R.id.img_btn_info:
            {
                // ACTION_DOWN shows the pressed colour, and ACTION_UP or ACTION_CANCEL restores
                // transparency. Other actions, such as ACTION_MOVE, leave the background as it is.
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imgBtnInfo.setBackgroundResource(R.color.image_button_info_down);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // The transparent colour comes from a different R class than the pressed
                        // colour.
                        imgBtnInfo.setBackgroundResource(com.belnonex.pfu.camerascanner.R.color.transparent);
                        break;

                    default:
                        break;
                }
            }
        }

        return ret;
    }

    /**
     * 設定メニュー用Fragment
     */
    public static class SettingFragment extends Fragment {
    	private String Tag = "SettingFragment(SettingActivity)";

        /**
         * Number of menu groups. It sizes the three parallel arrays, whose indices 0 to 2
         * correspond to the layout ids ending in 1 to 3.
         */
        private static final int MENU_GROUP_MAX = 3;
        /**
         * Busy flag for the user-registration row (id 6): a click that arrives while it is true is
         * ignored. It is cleared at the end of that branch and again in onResume.
         */
        private boolean bWorking = false;
        /**
         * The list, title and container arrays are parallel and indexed by group number, as
         * setAdapt uses them.
         */
        private ListView[] m_listService;
        private TextView[] m_textService;
        private LinearLayout[] m_layoutService;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

    		//Activityがリセットされたときに、Fragmentもリセットされないようにします。
    		setRetainInstance(true);

    		//このFragmentがActionBar項目を持っているならば、そのツールバー項目を明示します。
    		setHasOptionsMenu(true);

            // Created in onCreate, which a retained instance runs only once. onCreateView fills
            // the slots again each time the view is rebuilt.
            m_listService = new ListView[MENU_GROUP_MAX];
            m_layoutService = new LinearLayout[MENU_GROUP_MAX];
            m_textService = new TextView[MENU_GROUP_MAX];
        }

        @Override
        public void onResume(){
        	super.onResume();
        	
        	// Clears the registration busy flag when the fragment becomes visible again, for
        	// example after returning from the browser opened by row 6.
        	if (bWorking){
    			bWorking = false;
    		} 
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater,
                ViewGroup container, Bundle savedInstanceState) {

            // フラグメントで表示するViewを作成します。
            View rootView = inflater.inflate(R.layout.activity_setting, container, false);

            // Slot 0 holds the account group, slot 1 the settings group and slot 2 the option
            // group. The setAdapt calls below follow the same mapping.
            m_listService[0] = (ListView)rootView.findViewById(R.id.listService1);
            m_listService[1] = (ListView)rootView.findViewById(R.id.listService2);
            m_listService[2] = (ListView)rootView.findViewById(R.id.listService3);

            m_layoutService[0] = (LinearLayout)rootView.findViewById(R.id.layoutService1);
            m_layoutService[1] = (LinearLayout)rootView.findViewById(R.id.layoutService2);
            m_layoutService[2] = (LinearLayout)rootView.findViewById(R.id.layoutService3);

            m_textService[0] = (TextView)rootView.findViewById(R.id.txtService1);
            m_textService[1] = (TextView)rootView.findViewById(R.id.txtService2);
            m_textService[2] = (TextView)rootView.findViewById(R.id.txtService3);
            // Each list holds one group's rows in display order. Only the item's id decides what a
            // click does; the label is used only for display.
            List<CustomData_Menu> menuItems_account = new ArrayList<CustomData_Menu>();
            List<CustomData_Menu> menuItems_setting = new ArrayList<CustomData_Menu>();
            List<CustomData_Menu> menuItems_optionMenu = new ArrayList<CustomData_Menu>();

            CustomData_Menu menu1 = new CustomData_Menu();
            // The second argument is the id that the click switch in CustomAdapter_menu.getView
            // dispatches on. Ids 0 to 8 are each used once across the three groups.
            menu1.setMenuItem(getResources().getString(R.string.pref_title_select_service), 0);
            menuItems_account.add(menu1);

            CustomData_Menu menu2 = new CustomData_Menu();
            menu2.setMenuItem(getResources().getString(R.string.pref_title_account_setting), 1);
            menuItems_account.add(menu2);

            CustomData_Menu menu3 = new CustomData_Menu();
            menu3.setMenuItem(getResources().getString(R.string.pref_title_notification_setting), 2);
            menuItems_account.add(menu3);

            // The account group always gets exactly three rows.
            setAdapt(0, menuItems_account);

            CustomData_Menu menu4 = new CustomData_Menu();
            menu4.setMenuItem(getResources().getString(R.string.pref_title_add_access_point), 3);
            menuItems_setting.add(menu4);

            CustomData_Menu menu5 = new CustomData_Menu();
            menu5.setMenuItem(getResources().getString(R.string.pref_title_scanner_setting), 4);
            menuItems_setting.add(menu5);

            CustomData_Menu menu5_1 = new CustomData_Menu();
            menu5_1.setMenuItem(getResources().getString(R.string.pref_title_scan_setting), 5);
            menuItems_setting.add(menu5_1);

            // A locale stored through EntityManager wins; otherwise the default locale string,
            // such as "ja_JP", is used.
            String baseLocale = EntityManager.loadLocale();
            if (baseLocale == null) {
                baseLocale = Locale.getDefault().toString();
            }
            // The test compares upper-case text. For example, "ja_JP" becomes "JA_JP", which ends
            // with "JP", so registration row 6 is added. "en_US" does not, so the option group
            // holds only the about row.
            if (baseLocale != null && (baseLocale.toUpperCase().endsWith("JP"))) {
                CustomData_Menu menu6 = new CustomData_Menu();
                menu6.setMenuItem(getResources().getString(R.string.pref_title_regist_user), 6);
                menuItems_optionMenu.add(menu6);

            }

            CustomData_Menu menu7 = new CustomData_Menu();
            menu7.setMenuItem(getResources().getString(R.string.pref_title_about), 7);
            menuItems_optionMenu.add(menu7);

            // The option group ends up with one or two rows, depending on the locale check above.
            setAdapt(2, menuItems_optionMenu);

            // Row 8 is added to the settings list after the option group is bound but before the
            // settings adapter is made, so it shows as the last settings row. The settings group
            // then has three or four rows.
            if (CameraUtils.isCameraSettingEnable()) {
                CustomData_Menu menu8 = new CustomData_Menu();
                menu8.setMenuItem(getResources().getString(R.string.pref_title_camera_setting), 8);
                menuItems_setting.add(menu8);
            }
            setAdapt(1, menuItems_setting);
            return rootView;
        }

        /**
         * Wraps the rows in a new adapter, binds it to the group's list and makes that group's
         * container visible.
         */
        private void setAdapt(int index, List<CustomData_Menu> menuItems) {
            // Passes 0 as the resource id because getView below inflates its own row layout
            // instead of using ArrayAdapter's default row.
            SettingFragment.CustomAdapter_menu adapter = new SettingFragment.CustomAdapter_menu(m_context, 0, menuItems);
            m_listService[index].setAdapter(adapter);
            m_layoutService[index].setVisibility(View.VISIBLE);
        }

        /**
         * A row's label and its dispatch id. Both are set once through setMenuItem.
         */
        private class CustomData_Menu {
            private String strMenuItem;
            private int nMenuId;
            public void setMenuItem(String name, int id) {
                this.strMenuItem = name;
                this.nMenuId = id;
            }

            public String getMenuItem() {
                return strMenuItem;
            }

            public int getMenuId() {
                return nMenuId;
            }
        }

        /**
         * Adapter that draws each menu row and turns a tap on that row into the action for its id.
         */
        private class CustomAdapter_menu extends ArrayAdapter<SettingFragment.CustomData_Menu> {
            private LayoutInflater layoutInflater;

            public CustomAdapter_menu(Context context, int textViewResourceId,
                                      List<SettingFragment.CustomData_Menu> objects) {
                super(context, textViewResourceId, objects);
                // The inflater comes from the context passed in, which in this file is always
                // m_context.
                layoutInflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // A new row is inflated only when none is recycled. The label and the click
                // listener are bound for every row.
                SettingFragment.CustomData_Menu item = getItem(position);
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.activity_setting_list_item, null);
                }
                    TextView textView = (TextView) convertView.findViewById(R.id.txt_menu_item_name);
                    textView.setText(item.getMenuItem());

                    LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.linear_list);
                    // A new listener is attached each time a row is bound, so a recycled row
                    // dispatches the id of the item it now shows rather than its old one.
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // These cases match the ids given in onCreateView. A tap on an id with
                            // no case does nothing.
                            switch(item.getMenuId()){
                                case 0:{
	        			//サービス選択画面へ
	        			Intent intent = new Intent(m_context, SaveServiceActivity.class);
	        			startActivity(intent);
                                }
                                    break;
                                case 1:{
	    	       		//アカウント設定選択画面へ
	    	            	Intent intent = new Intent(m_context, AccountSettingActivity.class);
	    	            	startActivity(intent);
                                }
                                    break;
                                case 2:{
                                    //通知設定画面表示
                                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                    NotificationSettingFragment fragment = new NotificationSettingFragment();
                                    Bundle data = new Bundle();
                                    data.putString("key","notification_setting");
                                    fragment.setArguments(data);
                                    transaction.replace(R.id.content_toolbar_layout, fragment);
                                    transaction.addToBackStack(fragment.getTag());
                                    transaction.commit();

                                    // Lets the info button open the notification help while this
                                    // fragment is showing.
                                    mIsNotificationSetting = true;
                                    mIsCameraSetting = false;
                                }
                                    break;
                                case 3:{

                                    // Rows 3 and 4 open the same activity and differ only in the
                                    // second argument: 0 for row 3 and 1 for row 4.
                                    startActivity(ScannerListActivity.createIntent(m_context, 0));
                                }
                                    break;
                                case 4:{
                                    startActivity(ScannerListActivity.createIntent(m_context, 1));
                                }
                                    break;
                                case 5:{
                                    //読み取り設定
                                    Intent intent = new Intent(m_context, ScanSettingActivity.class);

                                    startActivity(intent);
                                }
                                    break;
                                case 6:{
                                    // Ignores a repeated tap while this branch runs. The flag is
                                    // set here and cleared at the end of the branch.
                                    if (bWorking){
                                        return;
                                    }
                                    bWorking = true;
                                    String url;
                                    String deviceSerialNo = "";
                                    // Keeps the last key seen while iterating the scanner map.
                                    // With one registered device that is its serial number; with
                                    // an empty map the value stays "".
                                    for (String key : EntityManager.loadScannerDevice().keySet()) {
                                        deviceSerialNo = key;
                                    }
                                    // With no serial, the plain registration URL string is used.
                                    // Otherwise the serial is substituted into the format string's
                                    // placeholder.
                                    if (TextUtils.isEmpty(deviceSerialNo)) {
                                        url = getResources().getString(R.string.pref_user_regist);
                                    }else{
                                        url = String.format(getResources().getString(R.string.pref_user_regist_serno),deviceSerialNo);
                                    }

                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                                    // The browser intent is started only when
                                    // CommonUtils.checkImplicitIntent returns true; otherwise the
                                    // user sees the share_open_failed message.
                                    if(CommonUtils.checkImplicitIntent(intent) == true){
                                        startActivity(intent);
                                    }else{
                                        // On API levels above 30 (R) the failure is shown as a
                                        // dialog with an OK button. On earlier levels it is shown
                                        // as a long Toast.
                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                                            MyAlertDialogFragment dialogFragment = MyAlertDialogFragment.getInstance(
                                                    null,
                                                    MyApplication.getAppContext().getResources().getString(R.string.share_open_failed),
                                                    1,
                                                    MyApplication.getAppContext().getResources().getString(R.string.btn_okey),
                                                    null);
                                            dialogFragment.OnDialogButtonOKClick(new MyAlertDialogFragment.OnDialogOKClickListener() {
                                                @Override
                                                public void onOkClicked() {
                                                    //何もしない
                                                }
                                            });

                                            dialogFragment.show(getFragmentManager(), "alert_dialog");
                                        }else{
                                            Toast.makeText(MyApplication.getAppContext(),
                                                    MyApplication.getAppContext().getResources().getString(R.string.share_open_failed),
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    bWorking = false;
                                }
                                    break;
                                case 7: {
                                    Intent intent = new Intent(m_context, InfomationActivity.class);
                                    // Starts InfomationActivity with display_mode set to 1.
                                    intent.putExtra("display_mode", 1);
                                    startActivity(intent);
                                }
                                    break;
                                case 8:{
                                    // The camera screen is pushed only on API levels above 17; on
                                    // older devices tapping the row does nothing. The row exists
                                    // at all only when CameraUtils.isCameraSettingEnable returned
                                    // true.
                                    if (android.os.Build.VERSION.SDK_INT > 17) {
                                        //カメラ設定画面表示
                                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                        CameraSettingsFragment fragment = new CameraSettingsFragment();
                                        Bundle data = new Bundle();
                                        data.putString("key", "camera_setting");
                                        fragment.setArguments(data);
                                        transaction.replace(R.id.content_toolbar_layout, fragment);
                                        transaction.addToBackStack(fragment.getTag());
                                        transaction.commit();

                                        // Switches the help topic to the camera screen while this
                                        // fragment is showing.
                                        mIsNotificationSetting = false;
                                        mIsCameraSetting = true;
                                    }
                                }
                                    break;
                                default:
                                    break;
                            }				//switchの終わり
                        }
                    });
                // Returns the recycled or new row, now showing this position's label and listener.
                return convertView;
            }
        }

    }

    /**
     * 通知設定用Fragment
     */
    public static class NotificationSettingFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
        private String Tag = "NotificationSettingFragment(SettingActivity)";

        /**
         * Created and registered in onCreateView and unregistered in onDestroyView, so it is
         * registered only while this fragment has a view.
         */
        private BroadcastReceiver mGcmRegistrationReceiver;

        /**
         * Local copies of the server's notification levels. Each change sends all four together,
         * so the values the user did not touch go back unchanged.
         */
        private boolean m_levelAccept;
        private boolean m_levelSuccess;
        private boolean m_levelError;
        /**
         * The information level has no switch. It is read from the server and passed back as it
         * was.
         */
        private boolean m_levelInfomation;

        private Switch m_swAccept;
        private Switch m_swSuccess;
        private Switch m_swError;

        /**
         * Holds at most one dialog: showProgress dismisses any existing dialog before it shows
         * another.
         */
        private MyProgressDialog  m_progressDialog = null;

        @Override
    	public void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);

    		//Activityがリセットされたときに、Fragmentもリセットされないようにします。
    		setRetainInstance(true);

    		//このFragmentがActionBar項目を持っているならば、そのツールバー項目を明示します。
    		setHasOptionsMenu(true);
    	}

        @Override
        public View onCreateView(LayoutInflater inflater,
                ViewGroup container, Bundle savedInstanceState) {

            // フラグメントで表示するViewを作成します。
            View rootView = inflater.inflate(R.layout.notification_setting, container, false);

            // The views and the receiver are set up only for the "notification_setting" key that
            // the menu passes. With any other key, the inflated layout is returned unchanged.
            String strScreenTag = getArguments().getString("key");	// 画面判定フラグの取得

            if (strScreenTag.equals("notification_setting")){	// 設定画面の画面判定フラグの場合に設定画面の内容にします。
                // Retitles the activity's static toolbar. onBackPressed restores the settings
                // title when the fragment is popped.
                toolbar.setTitle( getResources().getString(R.string.pref_title_notification_setting) );		// 画面タイトル

                //プログレスバーの表示
                showProgress(true);

                // The switches start with no listener; one is attached only after the server
                // values are loaded.
                m_swAccept = (Switch)rootView.findViewById(R.id.sw_accept);
                m_swSuccess = (Switch)rootView.findViewById(R.id.sw_success);
                m_swError = (Switch)rootView.findViewById(R.id.sw_error);

                //通知状態を取得するためのGCM通知登録処理
                //GCM通知登録結果のレシーバー。
                mGcmRegistrationReceiver = new GcmRegistrationReceiver();
                //ローカルブロードキャストからインテントを受け取るためのインテントフィルターの登録。
                IntentFilter GcmListFilter = new IntentFilter();
                // The two actions the receiver tells apart: success leads to loading the levels,
                // and failure logs the error and hides the progress dialog.
                GcmListFilter.addAction("com.belnonex.pfu.scloud.gcm.registrationSuccess");
                GcmListFilter.addAction("com.belnonex.pfu.scloud.gcm.registrationFailure");

                // Registered before GcmRegister.register is called, so that a result broadcast
                // sent after that call is received.
                LocalBroadcastManager.getInstance(MyApplication.getAppContext())
                        .registerReceiver(mGcmRegistrationReceiver, GcmListFilter);

                //play-servicesのインスト―ルのチェック、及び更新を促すポップアップが表示されます。
                if (GcmRegister.checkPlayServices(getActivity())){

                    //GCM通知登録
                    GcmRegister.register();
                }else{
                    //GCM通知登録結果待ちのプログレスバーを非表示にします。
                    showProgress(false);

                }
            }

            return rootView;
        }

        /**
         * Undoes the registration from onCreateView, so the receiver does not outlive the view
         * whose switches it updates.
         */
        @Override
        public void onDestroyView() {
            //GCM登録結果のBroadcastReceiverをUnregisterします。
            LocalBroadcastManager.getInstance(MyApplication.getAppContext()).unregisterReceiver(mGcmRegistrationReceiver);

            super.onDestroyView();
        }

        /**
         * CloudSDKの【通知レベル取得】APIをキックする。
         */
        private void getNotificationSetting(){
            // Called only from the receiver, once registration has succeeded. On success the order
            // is cache, then setChecked with no listener attached, then enable, then attach the
            // listener, so loading the values does not trigger a save.
            SCloudSdkManager.getNotificationLevelInfo(new SCloudSdkManager.GetNotificationLevelInfoCallbacks() {
                @Override
                protected void onSuccess(NotificationLevelInfo info) {
                    // A null info leaves the switches unset and without a listener; only the
                    // progress dialog is hidden.
                    if (info != null) {
                        //画面表示の入れ替えタイミングがSwitch変更時とかぶると動作が不十分になった時の為に保存しておく。
                        m_levelAccept = info.isLevelAccept();
                        m_levelSuccess = info.isLevelSuccess();
                        m_levelError = info.isLevelError();

                        //トグルボタンの状態設定
                        setSwitchChecked();


                        // Stored without a switch, only so that it can be sent back unchanged by
                        // later updates.
                        m_levelInfomation = info.isLevelInfomation();

                        //トグルボタンの表示
                        setSwitchEnabled(true);

                        //状態変更待ちを設定
                        setOnCheckedChangeListenerEnabled(true);
                    }
                    //プログレスバーを非表示
                    showProgress(false);
                }

                @Override
                protected void onFailure(SCloudError e, ArrayList<String> errorParams) {

                    // When the load fails, tapping the error dialog backs out through the
                    // activity, which pops this fragment and returns to the menu.
                    AlertDialogFragment dialog = AlertDialogFragment.getInstance(e, errorParams);

                    dialog.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
                        @Override
                        public void onClick() {
                            // The callback can arrive after the fragment is detached; the null
                            // check skips the back navigation then.
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                        }
                    });

                    // A detached fragment has no manager, so the dialog is skipped, but the
                    // progress dialog is still hidden.
                    if (getFragmentManager() != null) {
                        dialog.show(getFragmentManager(), Tag);
                    }
                    //プログレスバーを非表示
                    showProgress(false);
                }
            });
        }

        /**
         * 端末に保存している通知設定値を、画面のスイッチの状態に反映します。
         */
        private void setSwitchChecked(){

            // Any listener currently attached fires for each switch whose state actually changes,
            // so callers detach it when they must not trigger a save.
            m_swAccept.setChecked(m_levelAccept);
            m_swSuccess.setChecked(m_levelSuccess);
            m_swError.setChecked(m_levelError);
        }

        /**
         * 画面のスイッチの有効、無効を設定します。
         *
         * @param visible true:有効、false:無効
         */
        private void setSwitchEnabled(boolean visible){
            // All three switches always share the same enabled state.
            if (visible){
                m_swAccept.setEnabled(true);
                m_swSuccess.setEnabled(true);
                m_swError.setEnabled(true);
            } else {
                m_swAccept.setEnabled(false);
                m_swSuccess.setEnabled(false);
                m_swError.setEnabled(false);
            }
        }

        /**
         * トグルボタンの状態変更待ち設定をします。
         *
         * @param on true:状態変更待ち、false:なし
         */
        private void setOnCheckedChangeListenerEnabled(boolean on) {
            // Passing null detaches this fragment, so changes made in code do not call
            // onCheckedChanged.
            if (on) {
                m_swAccept.setOnCheckedChangeListener(this);
                m_swSuccess.setOnCheckedChangeListener(this);
                m_swError.setOnCheckedChangeListener(this);
            } else {
                m_swAccept.setOnCheckedChangeListener(null);
                m_swSuccess.setOnCheckedChangeListener(null);
                m_swError.setOnCheckedChangeListener(null);
            }
        }

        /**
         * 通知設定状態が変更された時に呼ばれるコールバックメソッドです。
         *
         * 内部でCloudSDKの【通知設定】APIを呼び出します。
         */
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            //スイッチボタンの操作を禁止にします。
            setSwitchEnabled(false);

            // If a progress dialog is already showing, the method returns before any cached level
            // is changed or any request is sent.
            synchronized (buttonView) {
                if (m_progressDialog != null){
                    if (m_progressDialog.isShowing()){
                        //ダイアログ表示中なので、他の処理は禁止とする。
                        return;
                    }
                }

                //プログレスバーの表示
                showProgress(true);
            }

            //ON,OFFの状態を保存。
            switch (buttonView.getId()){
                // Only the cached level for the toggled switch is updated. The request below sends
                // the values in the order success, error, information, accept.
                case R.id.sw_accept:
                    m_levelAccept = isChecked;
                    break;
                case R.id.sw_success:
                    m_levelSuccess = isChecked;
                    break;
                case R.id.sw_error:
                    m_levelError = isChecked;
                    break;
            }

            //通知設定変更
            SCloudSdkManager.setNotificationLevelInfo(new SCloudSdkManager.SetNotificationLevelInfoCallbacks() {
                // The cached levels already hold the new value. The switches are synced to them,
                // and the listener is detached around re-enabling and then attached again.
                @Override
                protected void onSuccess() {

                    //スイッチボタン状態を変更する。
                    setSwitchChecked();
                    setOnCheckedChangeListenerEnabled(false);
                    setSwitchEnabled(true);
                    setOnCheckedChangeListenerEnabled(true);
                    //プログレスバーを非表示
                    showProgress(false);
                }

                @Override
                protected void onFailure(SCloudError e, ArrayList<String> errorParams) {
                    //ONOFFを元に戻す。
                    switch (buttonView.getId()){
                        case R.id.sw_accept:
                            // Inverting isChecked restores the previous value. For example, if the
                            // error switch was turned on and the request fails, m_levelError goes
                            // back to false.
                            m_levelAccept = !isChecked;
                            break;
                        case R.id.sw_success:
                            m_levelSuccess = !isChecked;
                            break;
                        case R.id.sw_error:
                            m_levelError = !isChecked;
                            break;
                    }

                    setSwitchChecked();
                    setOnCheckedChangeListenerEnabled(false);
                    setSwitchEnabled(true);
                    setOnCheckedChangeListenerEnabled(true);
                    // This error dialog has no callback, so the user stays on this screen with the
                    // restored switches.
                    AlertDialogFragment dialog = AlertDialogFragment.getInstance(e, errorParams);

                    if (getFragmentManager() != null) {
                        dialog.show(getFragmentManager(), Tag);
                    }
                    //プログレスバーを非表示
                    showProgress(false);
                }
            }, m_levelSuccess, m_levelError, m_levelInfomation, m_levelAccept
            );

        }

        /**
         * 進捗ダイアログの表示制御を行います。
         *
         * @param onOrOff true:ON (キャンセル不可) , false:OFF
         */
        private void showProgress(boolean onOrOff) {
            //進捗ダイアログの表示。キャンセル不可。そのまま、ONにする。
            if (onOrOff){
                // Dismisses any earlier dialog before showing a new one, so only one is ever
                // tracked.
                if (m_progressDialog != null){
                    m_progressDialog.dismiss();
                    m_progressDialog = null;
                }
                // Built on the activity stored in m_context, not on getActivity().
                m_progressDialog = MyProgressDialog.show(m_context, getResources().getString(R.string.progress_msg));
            } else {
                //進捗ダイアログの非表示。
                if (m_progressDialog != null) {
                    // Hiding is harmless when no dialog is showing, because the field is already
                    // null.
                    m_progressDialog.dismiss();
                    m_progressDialog = null;
                }
            }
        }


        /**
         * GCM登録結果のレシーバーです。
         */
        private class GcmRegistrationReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Only the two registered actions are handled: success starts the level load, and
                // failure logs the message and hides the progress dialog.
                if (intent.getAction().equals("com.belnonex.pfu.scloud.gcm.registrationSuccess")) {
                    //通知設定値の取得
                    getNotificationSetting();
                } else if (intent.getAction().equals("com.belnonex.pfu.scloud.gcm.registrationFailure")) {
                    //エラー内容をログに出力する
                    ArrayList<String> errorParams = (ArrayList<String>) intent.getSerializableExtra("com.belnonex.pfu.scloud.gcm.errorMsg");
                    // Logs the element at index 1 of the error parameter list sent with the
                    // failure broadcast.
                    MyLog.addLog(Tag, "GcmRegister.register Failure. ErrorMsg: " + errorParams.get(1), true);
                    //プログレスバーを非表示
                    showProgress(false);
                }
            }
        }
    }
    
    
    /**
     * カメラ設定画面
     */
    public static class CameraSettingsFragment extends Fragment implements  CompoundButton.OnCheckedChangeListener{
        /**
         * Log tag; it is not used elsewhere in this class.
         */
        private String Tag = "CameraSettingsFragment(SettingActivity)";

        private Switch m_swCamera;
        private Switch m_swWifi;

        /**
         * Mirror of the "use_camera" preference, which defaults to true when it has never been
         * written.
         */
        private boolean m_bUseCamera;
        /**
         * Mirror of the "upload_only_wifi" preference, which defaults to false when it has never
         * been written.
         */
        private boolean m_bUploadOnlyWifi;

        @Override
        public void onCreate(Bundle savedInstanceState) {

        	super.onCreate(savedInstanceState);

    		//Activityがリセットされたときに、Fragmentもリセットされないようにします。
    		setRetainInstance(true);

    		//このFragmentがActionBar項目を持っているならば、そのツールバー項目を明示します。
    		setHasOptionsMenu(true);
    	}

        @Override
        public View onCreateView(LayoutInflater inflater,
                ViewGroup container, Bundle savedInstanceState) {

            // フラグメントで表示するViewを作成します。
            View rootView = inflater.inflate(R.layout.camera_setting, container, false);

            String strScreenTag = getArguments().getString("key");	// 画面判定フラグの取得

            // Content is built only for the "camera_setting" key that the menu passes; with any
            // other key the switches stay null.
            if (strScreenTag.equals("camera_setting")){	// 設定画面の画面判定フラグの場合に設定画面の内容にします。
                toolbar.setTitle( getResources().getString(R.string.pref_title_camera_setting) );		// 画面タイトル

                m_swCamera = (Switch)rootView.findViewById(R.id.sw_camera);
                m_swWifi = (Switch)rootView.findViewById(R.id.sw_wifi);
                
        		SharedPreferences prefs	= 
        				MyApplication.getAppContext().getSharedPreferences("pref_name_camera", Context.MODE_PRIVATE);
        		// Defaults apply on first use: the camera is on and the Wi-Fi-only upload is off.
        		m_bUseCamera = prefs.getBoolean("use_camera", true);
        		m_bUploadOnlyWifi = prefs.getBoolean("upload_only_wifi", false);
        		
        		// The Wi-Fi switch depends on the camera switch. It is disabled and greyed while
        		// the camera is off, but keeps its checked value.
        		if(m_bUseCamera == false){
        			m_swWifi.setEnabled(false);
                    m_swWifi.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
        		}else{
        			m_swWifi.setEnabled(true);
                    m_swWifi.setTextColor(getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
        		}
        		
        		// The stored values are applied before the listener is attached below, so opening
        		// the screen does not write the preferences back.
        		m_swCamera.setChecked(m_bUseCamera);
        		m_swWifi.setChecked(m_bUploadOnlyWifi);

                setOnCheckedChangeListenerEnabled(true);
                
            }

            return rootView;
        }


        /**
         * スイッチボタンの状態変更待ち設定をします。
         *
         * @param on true:状態変更待ち、false:なし
         */
        private void setOnCheckedChangeListenerEnabled(boolean on) {
            if (on) {
                m_swCamera.setOnCheckedChangeListener(this);
                m_swWifi.setOnCheckedChangeListener(this);
            } else {
                m_swCamera.setOnCheckedChangeListener(null);
                m_swWifi.setOnCheckedChangeListener(null);
            }
        }


		/**
         * スイッチボタンの状態が変更された時に呼ばれるコールバックメソッドです。
         */
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

            // Only the field for the toggled switch changes; an unknown id changes neither field.
            switch (buttonView.getId()){
			case R.id.sw_camera:
				m_bUseCamera = isChecked;
				break;
			case R.id.sw_wifi:
				m_bUploadOnlyWifi = isChecked;
				break;
			default:
				break;
            }

            // The dependency is applied again after every change. For example, turning the camera
            // off disables the Wi-Fi switch, while upload_only_wifi keeps its value and is saved
            // unchanged.
            if(m_bUseCamera == false){
                m_swWifi.setEnabled(false);
                m_swWifi.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
            }else{
                m_swWifi.setEnabled(true);
                m_swWifi.setTextColor(getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
            }
            
        	SharedPreferences prefs = 
        			MyApplication.getAppContext().getSharedPreferences("pref_name_camera", Context.MODE_PRIVATE);
    		// Both values are written on every change, each through its own editor. apply updates
    		// the in-memory preferences at once and writes to disk in the background.
    		prefs.edit().putBoolean("use_camera", m_bUseCamera).apply();
    		prefs.edit().putBoolean("upload_only_wifi", m_bUploadOnlyWifi).apply();
    		
            
    	}
    }    
}
