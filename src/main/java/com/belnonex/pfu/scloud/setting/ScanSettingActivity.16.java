package com.belnonex.pfu.scloud.setting;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AlertDialogFragment;
import com.belnonex.pfu.scloud.ExternalServicesInfo;
import com.belnonex.pfu.scloud.ProcessingSettingInfo;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.ScanSettingInfo;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the current scan settings in static fields so that the nested fragment and its SDK
 * callbacks can read and update them without an activity reference. Being static, the values
 * outlive a single activity instance within the process.
 */
public class ScanSettingActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener
{

    private static String Tag = "ScanSettingActivity";

    private static boolean m_bDefault;

    private static ScanSettingInfo m_ScanSettingInfo;

    private static HashMap<String, ProcessingSettingInfo> m_hashMap;

    private static boolean m_bFileNameOption;

    private static int m_nFileNameRules;

    private static int m_nFileNameDateFormat_display;

    private static String m_strFileNameFixed;

    private static int m_nFileNameDateType;

    private static int m_nFeed;

    private static boolean m_bIsReleaseHold;

    /**
     * Used as the context for both the adapters and the paper size dialog. AlertDialog needs an
     * activity context here, not the application context.
     */
    protected static Context m_curContext;

    private static boolean m_bRemoveStreak;

    private static boolean m_bPaperProection;

    /**
     * Builds the scan settings menu lists and handles taps on their items.
     */
    public static class ScanSettingFragment extends Fragment {

        private String Tag = "ScanSettingFragment";

        private int m_selectPaperSize = 0;

        private ListView[] m_listService;
        private TextView[] m_textService;
        private LinearLayout[] m_layoutService;

        /**
         * Set while a paper size change is in progress, so repeated taps on that row open no
         * second dialog. Every way out of that dialog (a choice result or Cancel) clears it again.
         */
        private boolean bWorking = false;

        /**
         * One row of a menu list: a label, an optional summary, and a menu id that picks both the
         * layout and the tap action. Ids 1-5 are the detail entries, 6 is paper size, 7 is streak
         * removal and 8 is paper protection.
         */
        private class CustomData_Menu1 {

            private String strMenuItem;

            private int nMenuId;

            private String strMenuSummary = null;

            public void setMenuItem(final String strMenuItem, int nMenuId) {
                this.strMenuItem = strMenuItem;
                this.nMenuId = nMenuId;
            }

            public String getMenuItem() {
                return this.strMenuItem;
            }

            public void setMenuSummary(final String strMenuSummary) {
                this.strMenuSummary = strMenuSummary;
            }

            public String getMenuSummary() {
                return this.strMenuSummary;
            }

            public int getMenuId() {
                return this.nMenuId;
            }
        }

        private class CustomAdapter_menu1 extends ArrayAdapter<CustomData_Menu1> {
            private LayoutInflater layoutInflater;

            /**
             * Holds the switch of the most recently built row. Each adapter serves one list, and
             * the lists with switches (streak removal, paper protection) hold one row each, so
             * this is that row's switch.
             */
            private CompoundButton sw = null;

            public CustomAdapter_menu1(Context context, int textViewResourceId, List<CustomData_Menu1> objects) {
                super(context, textViewResourceId, objects);
                layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                CustomData_Menu1 item = (CustomData_Menu1) getItem(position);

                // Rows are built and bound only when no view is recycled. A recycled view comes
                // back unchanged, keeping the text, icon and listeners of the row it was first
                // built for.
                if (convertView == null) {
                    // Ids 2 to 5 reach default regardless of where the label sits. Every branch
                    // ends in break, so none runs into the next.
                    switch (item.getMenuId()) {
                        case 1:
                            convertView = layoutInflater.inflate(R.layout.scan_setting_list_item1, null);
                            break;
                        default:
                            convertView = layoutInflater.inflate(R.layout.scan_setting_list_item2, null);
                            ImageView imageView = (ImageView) convertView.findViewById(R.id.img_service);
                            // Id 2 keeps this document icon; ids 3, 4 and 5 replace it.
                            int nDrawable = R.drawable.doc_group_icon;
                            switch (item.getMenuId()) {
                                case 3:
                                    nDrawable = R.drawable.card_group_icon;
                                    break;
                                case 4:
                                    nDrawable = R.drawable.receipt_group_icon;
                                    break;
                                case 5:
                                    nDrawable = R.drawable.photo_group_icon;
                                    break;
                            }
                            imageView.setImageDrawable(getResources().getDrawable(nDrawable));
                            break;
                        case 6:
                            convertView = layoutInflater.inflate(R.layout.account_setting_list_item, null);

                            TextView txt_menu_item_summary1 = (TextView) convertView.findViewById(R.id.txt_menu_item_summary);
                            txt_menu_item_summary1.setText(item.getMenuSummary());
                            break;

                        case 7:
                            convertView = layoutInflater.inflate(R.layout.scan_setting_list_item4, null);

                            TextView txt_menu_item_name0 = (TextView) convertView.findViewById(R.id.txt_menu_item_name);
                            txt_menu_item_name0.setText(getResources().getString(R.string.pref_title_remove_streak));
                            TextView txt_menu_item_summary0 = (TextView) convertView.findViewById(R.id.txt_menu_item_summary);
                            txt_menu_item_summary0.setText(getResources().getString(R.string.pref_title_remove_streak_summary));
    
                            sw = (CompoundButton) convertView.findViewById(R.id.sw_menu_item);
                            // Starts from the static value, which only a successful SDK call
                            // updates.
                            sw.setChecked(m_bRemoveStreak);

                            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                public void onCheckedChanged(CompoundButton ckb_remove, final boolean isChecked) {
                                    processingProgress(true);
                                    // Sends the whole file-name and feed setting set together with
                                    // the new streak value, so all of those static fields must
                                    // already hold the current settings.
                                    SCloudSdkManager.setImageProcSetting(
                                            new SCloudSdkManager.SetImageProcSettingCallbacks() {

                                                @Override
                                                protected void onSuccess() {

                                                    processingProgress(false);
                                                    bWorking = false;

                                                    m_bRemoveStreak = isChecked; // SDKエラーが発生しないのでOK

                                                }

                                                @Override
                                                protected void onFailure(SCloudError error, ArrayList<String> msgList) {
                                                    String logmessage = "setImageProcSetting Failure. ErrorCode: " + String.valueOf(error.getErrCode());
                                                    MyLog.addLog(Tag, logmessage, true);
                                                    Log.d(Tag, logmessage);

                                                    // ProgressDialogをInvisibleに
                                                    processingProgress(false);

                                                    AlertDialogFragment.getInstance(error, msgList).show(getFragmentManager(), Tag);

                                                    // スイッチを前の状態に戻す
                                                    sw.setChecked(m_bRemoveStreak); // m_bRemoveStreak のまま(更新されていない)なので、呼び出し順序の問題はない

                                                    bWorking = false;
                                                }

                                            }, m_hashMap, m_bDefault, m_nFileNameRules, m_nFileNameDateFormat_display, m_bFileNameOption,
                                            m_strFileNameFixed, m_nFileNameDateType, m_nFeed, m_bIsReleaseHold,
                                            isChecked);
                                }
                            });


                            break;

                        case 8:
                            convertView = layoutInflater.inflate(R.layout.scan_setting_list_item6, null);

                            TextView txt_menu_item_name1 = (TextView) convertView.findViewById(R.id.txt_menu_item_name);
                            txt_menu_item_name1.setText(getResources().getString(R.string.pref_title_paper_proeciton));

                            TextView txt_menu_item_summary2 = (TextView) convertView.findViewById(R.id.txt_menu_item_summary);
                            txt_menu_item_summary2.setText(getResources().getString(R.string.pref_title_paper_proeciton_summary1));

                            TextView txt_menu_item_summary3 = (TextView) convertView.findViewById(R.id.txt_menu_item_summary2);
                            txt_menu_item_summary3.setVisibility(View.GONE);

                            sw = (CompoundButton) convertView.findViewById(R.id.sw_menu_item);
                            // Reread from the settings object each time the row is built, so the
                            // switch and the fallback value both start from the stored setting.
                            m_bPaperProection = m_ScanSettingInfo.getPaperProection();
                            sw.setChecked(m_bPaperProection);

                            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                public void onCheckedChanged(CompoundButton btnView, final boolean isChecked) {
                                    processingProgress(true);
                                    // The new value goes into the shared settings object before
                                    // the call because addScanSetting sends that whole object. The
                                    // failure path puts the previous value back.
                                    m_ScanSettingInfo.setPaperProection(isChecked);
                                    SCloudSdkManager.addScanSetting(new SCloudSdkManager.AddScanSettingCallbacks() {
    
                                        @Override
                                        protected void onSuccess() {
    
                                            processingProgress(false);
                                            bWorking = false;
                                            // Updated only on success, so it still holds the
                                            // previous state when onFailure reverts the switch and
                                            // the settings object.
                                            m_bPaperProection = isChecked;
                                        }
    
                                        @Override
                                        protected void onFailure(SCloudError error, ArrayList<String> msgList) {
                                            String logmessage = "addScanSetting Failure. ErrorCode: " + String.valueOf(error.getErrCode());
                                            MyLog.addLog(Tag, logmessage, true);
                                            Log.d(Tag, logmessage);
    
                                            processingProgress(false);
                                            AlertDialogFragment.getInstance(error, msgList).show(getFragmentManager(), Tag);
    
                                            // スイッチを前の状態に戻す
                                            sw.setChecked(m_bPaperProection);

                                            // グローバル変数に設定ファイルの値を保持させておく
                                            m_ScanSettingInfo.setPaperProection(m_bPaperProection);

                                            bWorking = false;
                                        }
    
                                    }, m_ScanSettingInfo);
                                }
                            });

                            break;
                    }

                    // Runs for every menu id, so every row layout must contain txt_menu_item_name
                    // and linear_list.
                    TextView txt_menu_item_name = (TextView) convertView.findViewById(R.id.txt_menu_item_name);
                    txt_menu_item_name.setText(item.getMenuItem());

                    LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.linear_list);
                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View btnView) {

                            // Paper size opens a single-choice dialog in place; every other id
                            // opens the detail screen.
                            if (6 == item.getMenuId()) {
                                if ( bWorking ) return;
                                bWorking = true;
                                final String[] list = getResources().getStringArray(R.array.paper_size_entries);

                                final AlertDialog.Builder listAlert = new AlertDialog.Builder(m_curContext);
                                listAlert.setTitle(getResources().getString(R.string.pref_title_paper_size));

                                // Preselects the stored index, which must also be valid within
                                // paper_size_entries.
                                m_selectPaperSize = m_ScanSettingInfo.getPaperSize();
                                listAlert.setSingleChoiceItems(list, m_selectPaperSize, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        m_selectPaperSize = which;
                                        dialog.dismiss();
                                        processingProgress(true);

                                        // 値を一旦保持
                                        final int paperPosition = m_ScanSettingInfo.getPaperSize();

                                        // Applied before the call because addScanSetting sends the
                                        // whole settings object. onFailure restores paperPosition.
                                        m_ScanSettingInfo.setPaperSize(m_selectPaperSize);
                                        SCloudSdkManager.addScanSetting(new SCloudSdkManager.AddScanSettingCallbacks() {

                                            @Override
                                            protected void onSuccess() {

                                                processingProgress(false);
                                                bWorking = false;

                                                // Rebuilds every list so the paper size row shows
                                                // the new summary.
                                                initList1();
                                            }

                                            @Override
                                            protected void onFailure(SCloudError error, ArrayList<String> msgList) {
                                                processingProgress(false);
                                                bWorking = false;

                                                String logmessage = "addScanSetting failure. ErrorCode: " + String.valueOf(error.getErrCode());
                                                MyLog.addLog(Tag, logmessage, true);
                                                Log.d(Tag, logmessage);
                                                AlertDialogFragment.getInstance(error, msgList).show(getFragmentManager(), Tag);

                                                // 値を元に戻す
                                                m_ScanSettingInfo.setPaperSize(paperPosition);
                                            }
                                        }, m_ScanSettingInfo);
                                    }
                                });
                                listAlert.setNegativeButton(getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        bWorking = false;
                                    }
                                });
                                // The dialog then closes only through a choice or Cancel, and both
                                // paths clear bWorking.
                                listAlert.setCancelable(false);
                                final AlertDialog alert = listAlert.create();

                                final ListView listviewAlert = alert.getListView();
                                listviewAlert.setScrollbarFadingEnabled(false);

                                alert.show();


                            } else {
                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                ScanSettingDetailFragment fragment = new ScanSettingDetailFragment();

                                Bundle bundle = new Bundle();
                                boolean bShowItem = false;
                                boolean bShowRotationItem = false;
                                boolean bFileFormatItem = false;
                                // Menu ids map onto the flag arrays as 1→1, 2→5, 3→2, 4→3, 5→4.
                                // Any other id matches no case, so all three flags stay false and
                                // no "key" is put.
                                switch (item.getMenuId()) {
                                    case 1:
                                        bundle.putString("key", "default_setting");
                                        bShowItem = ScanSettingFragment.this.bShowItem[1];
                                        bFileFormatItem = ScanSettingFragment.this.bFileFormatItem[1];
                                        bShowRotationItem = ScanSettingFragment.this.bShowRotationItem[1];
                                        break;
                                    case 2:
                                        bundle.putString("key", "document_setting");
                                        bShowItem = ScanSettingFragment.this.bShowItem[5];
                                        bFileFormatItem = ScanSettingFragment.this.bFileFormatItem[5];
                                        bShowRotationItem = ScanSettingFragment.this.bShowRotationItem[5];
                                        break;
                                    case 3:
                                        bundle.putString("key", "card_setting");
                                        bShowItem = ScanSettingFragment.this.bShowItem[2];
                                        bFileFormatItem = ScanSettingFragment.this.bFileFormatItem[2];
                                        bShowRotationItem = ScanSettingFragment.this.bShowRotationItem[2];
                                        break;
                                    case 4:
                                        bundle.putString("key", "receipt_setting");
                                        bShowItem = ScanSettingFragment.this.bShowItem[3];
                                        bFileFormatItem = ScanSettingFragment.this.bFileFormatItem[3];
                                        bShowRotationItem = ScanSettingFragment.this.bShowRotationItem[3];
                                        break;
                                    case 5:
                                        bundle.putString("key", "photo_setting");
                                        bShowItem = ScanSettingFragment.this.bShowItem[4];
                                        bFileFormatItem = ScanSettingFragment.this.bFileFormatItem[4];
                                        bShowRotationItem = ScanSettingFragment.this.bShowRotationItem[4];
                                        break;
                                }

                                // The detail fragment receives these flags as the strings "true"
                                // or "false", not as booleans.
                                if (bShowItem) {
                                    bundle.putString("edit", "true");
                                } else {
                                    bundle.putString("edit", "false");
                                }

                                if (bFileFormatItem) {
                                    bundle.putString("fileformat", "true");
                                } else {
                                    bundle.putString("fileformat", "false");
                                }

                                if (bShowRotationItem) {
                                    bundle.putString("showRotation", "true");
                                } else {
                                    bundle.putString("showRotation", "false");
                                }

                                fragment.setArguments(bundle);
                                ft.replace(R.id.content_toolbar_layout, fragment);
                                // Kept on the back stack so Back returns to this menu.
                                ft.addToBackStack(null);
                                ft.commit();
                            }
                        }
                    });
                }

                return convertView;
            }
        }

        /**
         * Indexed by the positions used in the menu switch above (1 to 5), so each array needs at
         * least six entries.
         */
        private boolean[] bShowRotationItem;
        private boolean[] bFileFormatItem;
        private boolean[] bShowItem;

        /**
         * Rebuilds all four menu lists from the static settings. It is also called again after a
         * paper size change succeeds.
         */
        private void initList1() {
            final List<CustomData_Menu1> menuList1 = new ArrayList<CustomData_Menu1>();
            final List<CustomData_Menu1> menuList2 = new ArrayList<CustomData_Menu1>();
            final List<CustomData_Menu1> menuList3 = new ArrayList<CustomData_Menu1>();
            final List<CustomData_Menu1> menuList4 = new ArrayList<CustomData_Menu1>();
            final String[] list = getResources().getStringArray(R.array.paper_size_entries);

            // m_textService, m_listService and m_layoutService are read at indices 1 to 4, so each
            // needs at least five elements.
            m_textService[1].setBackgroundColor(getResources().getColor(R.color.gray_to_darkgray_daynight_bg));

            // With m_bDefault set, one combined entry is shown; otherwise there is one entry per
            // document type. An entry appears only when its type's external service is not "none",
            // and every key looked up here must be present in m_hashMap.
            if (m_bDefault) {
                if (!m_hashMap.get("unclassified").getExternalService().equals("none")) {
                    CustomData_Menu1 m1 = new CustomData_Menu1();

                    m_textService[1].setText(getResources().getString(R.string.pref_title_detect_off));
                    m1.setMenuItem(getResources().getString(R.string.pref_title_default_setting), 1);
                    menuList1.add(m1);
                }

            } else {
                m_textService[1].setText(getResources().getString(R.string.pref_title_detect_on));
                if (!m_hashMap.get("document").getExternalService().equals("none")) {

                    CustomData_Menu1 m1 = new CustomData_Menu1();
                    m1.setMenuItem(getResources().getString(R.string.pref_title_document_setting), 2);
                    menuList1.add(m1);
                }
                if (!m_hashMap.get("card").getExternalService().equals("none")) {
                    CustomData_Menu1 m1 = new CustomData_Menu1();
                    m1.setMenuItem(getResources().getString(R.string.pref_title_card_setting), 3);
                    menuList1.add(m1);
                }
                if (!m_hashMap.get("receipt").getExternalService().equals("none")) {
                    CustomData_Menu1 m1 = new CustomData_Menu1();
                    m1.setMenuItem(getResources().getString(R.string.pref_title_receipt_setting), 4);
                    menuList1.add(m1);
                }
                if (!m_hashMap.get("photo").getExternalService().equals("none")) {
                    CustomData_Menu1 m1 = new CustomData_Menu1();
                    m1.setMenuItem(getResources().getString(R.string.pref_title_photo_setting), 5);
                    menuList1.add(m1);
                }
            }

            // An empty first list still gets an adapter, but its section is hidden.
            if (0 != menuList1.size()) {
                setAdapt1(1, menuList1, true);
            } else {
                setAdapt1(1, menuList1, false);
            }

            m_textService[2].setText(getResources().getString(R.string.pref_title_read_paper_size_setting));
            m_textService[2].setBackgroundColor(getResources().getColor(R.color.gray_to_darkgray_daynight_bg));
            CustomData_Menu1 m1 = new CustomData_Menu1();
            m1.setMenuItem(getResources().getString(R.string.pref_title_paper_size), 6);


            // 値を読み込み
            final int paperPosition = m_ScanSettingInfo.getPaperSize();

            // The stored paper size is used directly as an index into paper_size_entries, so it
            // must lie within that array.
            m1.setMenuSummary(list[paperPosition]);
            menuList2.add(m1);
            setAdapt1(2, menuList2, true);

            m_textService[3].setText(getResources().getString(R.string.pref_title_remove_streak_setting));
            m_textService[3].setBackgroundColor(getResources().getColor(R.color.gray_to_darkgray_daynight_bg));
            CustomData_Menu1 m = new CustomData_Menu1();
            m.setMenuItem(getResources().getString(R.string.pref_title_remove_streak), 7);
            m.setMenuSummary(getResources().getString(R.string.pref_title_remove_streak_summary));
            menuList3.add(m);
            setAdapt1(3, menuList3, true);

            m_textService[4].setText(getResources().getString(R.string.pref_title_paper_proeciton_setting));
            m_textService[4].setBackgroundColor(getResources().getColor(R.color.gray_to_darkgray_daynight_bg));
            CustomData_Menu1 mp = new CustomData_Menu1();
            mp.setMenuItem(getResources().getString(R.string.pref_title_paper_proeciton), 8);
            mp.setMenuSummary(getResources().getString(R.string.pref_title_paper_proeciton_summary1));
            menuList4.add(mp);
            setAdapt1(4, menuList4, true);


        }

        private void setAdapt1(int pos, List<CustomData_Menu1> menuList, boolean bShow) {
            final CustomAdapter_menu1 adapter_menu1 = new CustomAdapter_menu1(m_curContext, 0, menuList);
            m_listService[pos].setAdapter(adapter_menu1);
            if (bShow) {
                m_layoutService[pos].setVisibility(View.VISIBLE);
            } else {
                m_layoutService[pos].setVisibility(View.GONE);
            }
        }

        /**
         * Uses the first service whose name matches pI's service. For a match, the result follows
         * the type bits tested below: type 9 gives true and type 6 gives false. With no matching
         * service the result is true.
         */
        private boolean isShowRotationItem(ArrayList<ExternalServicesInfo> serviceList, ProcessingSettingInfo pI) {

            for (int i = 0; i < serviceList.size(); i++) {
                if (serviceList.get(i).getExternalServiceName().equals(pI.getExternalService())) {
                    // service type bits 1 and 8 allow rotation
                    if ((1 == (serviceList.get(i).getType() & 1)) || (8 == (serviceList.get(i).getType() & 8))) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }

            return true;
        }

        /**
         * Same lookup as isShowRotationItem, but true only when the matched service allows a
         * changeable file format or is a searchable PDF service. With no match the result is
         * false, the opposite default.
         */
        private boolean isShowFileFormatItem(ArrayList<ExternalServicesInfo> serviceList, ProcessingSettingInfo pI) {

            for (int i = 0; i < serviceList.size(); i++) {
                if (serviceList.get(i).getExternalServiceName().equals(pI.getExternalService())) {
                    if (serviceList.get(i).isFileFormatChangeable() || serviceList.get(i).isSearchablePdfService()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }

            return false;
        }

    }

}
