package com.belnonex.pfu.scloud.setting;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belnonex.pfu.scansnapcloud.R;
import java.util.List;

public class ScanSettingActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener {

    /**
     * Holds the image settings edited through the list. Switch rows write straight into the
     * img_setting_ fields, and dialogs and sub-screens are opened from the adapter.
     */
    public static class ScanSettingDetailFragment extends Fragment {

        private boolean img_setting_AutomationCorrection;
        private boolean img_setting_FadingCorrection;
        private boolean img_setting_RedeyeCorrection;
        private int img_setting_SearchLang;
        private int img_setting_SearchMode;
        private boolean img_setting_autoRotation;
        private boolean img_setting_blankPage;
        private boolean img_setting_e_document_mode;
        private String img_setting_externalService;
        private int img_setting_fileFormat;
        private String img_setting_pdfFileSplit;
        private boolean img_setting_searchable;

        /**
         * When false, only menus 2, 3 and 5 can be tapped, and 2 and 3 only under further
         * conditions.
         */
        private boolean bEdit = false;
        /**
         * Enables the file type row outside edit mode.
         */
        private boolean bFileFormat = false;
        /**
         * Selects the image quality list that includes the automatic choice when not in e-document
         * mode.
         */
        private boolean bShowAuto = false;
        /**
         * When false, the automatic rotation switch is shown disabled.
         */
        private boolean bEnableRotation = false;
        /**
         * Passed to FileTypeFragment unchanged.
         */
        private boolean m_bPdfSplittableService = false;

        // PDFファイル分割サブメニュー表示モード
        private int m_nPdfFileSplitMode = 2;


        /** 設定値格納クラス。 */
        private class CustomData_Menu2{
            /** メニューアイテム */
            private String strMenuItem;
            /** アイテム概要 */
            private String strMenuSummary  = null;
            /**
             * Chooses both the row layout and the tap behavior in getView(); 0, 6, 7, 9, 10 and 11
             * have their own layouts.
             */
            private int nMenuId;

            /**
             * メニューアイテムを設定する。
             *
             * @param strItem 設定するアイテム。
             * @param nMenuId メニューID。
             */
            public void setMenuItem(String strItem, int nMenuId) {
                strMenuItem = strItem;
                this.nMenuId = nMenuId;
            }
            /**
             * メニューアイテムを取得する。
             *
             * @return メニューアイテム。
             */
            public String getMenuItem() {
                return strMenuItem;
            }
            /**
             * アイテム概要を設定する。
             *
             * @param strSummary 設定するアイテム概要。
             */
            public void setMenuSummary(String strSummary) {
                strMenuSummary = strSummary;
            }
            /**
             * アイテム概要を取得する。
             *
             * @return アイテム概要。
             */
            public String getMenuSummary(){
                return strMenuSummary;
            }

            public int getMenuId() { return nMenuId; }
        }

        /**
         * カスタムアダプタ2。<br>
         * 仕上げの設定画面にてリストの表示領域に表示する要素を管理する。
         */
        private class CustomAdapter_menu2 extends ArrayAdapter<CustomData_Menu2> {
            /** レイアウトインフレータ */
            private LayoutInflater layoutInflater;

            /**
             * Holds the switch of the last switch row built.
             */
            private CompoundButton sw = null;

            /**
             * Set on the first tap that opens something and checked by every row's click handler.
             */
            private boolean bWorking= false;

            /**
             * コンストラクタ
             *
             * @param context アプリケーションコンテキスト
             * @param textViewResourceId レイアウトID
             * @param objects 設定値
             */
            public CustomAdapter_menu2(Context context, int textViewResourceId, List<CustomData_Menu2> objects) {
                // The list passed in backs the adapter; getItem(position) returns its entries.
                super(context, textViewResourceId, objects);

                //  レイアウトインフレータを取得
                layoutInflater  = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            /**
             * 各行を表示するためのビューを返す。
             *
             * @param position 行番号。
             * @param convertView アダプタが再利用できる表示領域。
             * @param parent 親ビュー。
             * @return 行を表示するためのビュー。
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // 指定メニューの表示形式を決める
                CustomData_Menu2 item = getItem(position);

                View view;

                // Rows are built and bound only when convertView is null; a non-null convertView
                // is returned without rebinding its text, switch state or listeners.
                if(convertView != null){
                    view = convertView;
                }else{
                    //convertViewがnull
                    int nMenuId = item.getMenuId();

                    // ファイル名形式の設定画面へ遷移するメニュー
                    if (0 == nMenuId) {
                        // Inflating with a null parent means the item root's layout_ attributes
                        // are not applied.
                        view            = layoutInflater.inflate(R.layout.activity_setting_list_item, null);

                        TextView txtName    = (TextView)view.findViewById(R.id.txt_menu_item_name);
                        txtName.setText(item.getMenuItem());
                        LinearLayout linear_list = (LinearLayout)view.findViewById(R.id.linear_list);
                        linear_list.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // FileNameFormatFragmentクラスを呼び出す
                                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                // The fragment is put on the back stack so Back returns to this
                                // settings list.
                                transaction.replace(R.id.content_toolbar_layout, new FileNameFormatFragment());
                                transaction.addToBackStack(null);
                                transaction.commit();
                            }
                        });
                    // 自動回転、白紙ページ削除
                    }else if (6 == nMenuId || 7 == nMenuId) {
                        view            = layoutInflater.inflate(R.layout.scan_setting_list_item3, null);

                        // Only ids 6 and 7 reach this branch, so bOnOff is the rotation flag for 6
                        // and the blank-page flag for 7.
                        boolean bOnOff = (6 == nMenuId) ? img_setting_autoRotation : (7 == nMenuId) ? img_setting_blankPage : false;
                        // sw is overwritten each time a switch row is inflated, so it holds the
                        // switch of the most recently built row.
                        sw              = (CompoundButton)view.findViewById(R.id.sw_menu_item);
                        sw.setChecked(bOnOff);
                        sw.setText(item.getMenuItem());

                        if(6 == nMenuId) {
                            // When rotation is not allowed, the switch still shows the saved state
                            // but is disabled and grayed with no listener. In that case
                            // img_setting_autoRotation is never changed from this row.
                            if (bEnableRotation) {
                                sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        // The flag is stored before settingImageProcess() runs, so
                                        // the new state is already in place when it is called.
                                        img_setting_autoRotation = isChecked;
                                        settingImageProcess();
                                    }
                                });
                            } else {
                                sw.setEnabled(false);
                                sw.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                            }
                        }
                        if(7 == nMenuId) {
                            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                                public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
                                    // The flag is stored before settingImageProcess() runs, as for
                                    // rotation.
                                    img_setting_blankPage = isChecked;
                                    settingImageProcess();
                                }
                            });
                        }

                    // 自動補正、赤目補正、色あせ補正
                    }else if(9 == nMenuId || 10 == nMenuId || 11 == nMenuId) {
                        view = layoutInflater.inflate(R.layout.scan_setting_list_item7, null);

                        // 9 selects automatic correction, 10 red-eye correction, and any other id
                        // (11 here) fading correction.
                        boolean bOnOff = (9 == nMenuId) ? img_setting_AutomationCorrection : ((10 == nMenuId) ? img_setting_RedeyeCorrection : img_setting_FadingCorrection);
                        sw = (CompoundButton) view.findViewById(R.id.sw_menu_item);

                        TextView txt_menu_item_name = (TextView)view.findViewById(R.id.txt_menu_item_name);
                        TextView txt_menu_item_summary = (TextView)view.findViewById(R.id.txt_menu_item_summary);

                        txt_menu_item_name.setText(item.getMenuItem());
                        txt_menu_item_summary.setText(item.getMenuSummary());

                        // In e-document mode all three correction rows show off and cannot be
                        // changed.
                        if(img_setting_e_document_mode == true) {
                            // The listener is cleared before setChecked(false), so forcing the
                            // display off never writes false into the stored correction flags. The
                            // saved value is kept while the switch only shows off.
                            sw.setOnCheckedChangeListener(null);
                            sw.setChecked(false);
                            sw.setEnabled(false);
                            txt_menu_item_name.setEnabled(false);
                            txt_menu_item_name.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                            txt_menu_item_summary.setEnabled(false);
                            txt_menu_item_summary.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                        }else{
                            sw.setEnabled(true);
                            txt_menu_item_name.setEnabled(true);
                            txt_menu_item_name.setTextColor(getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
                            txt_menu_item_summary.setEnabled(true);
                            txt_menu_item_summary.setTextColor(getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
                            // The saved state is applied before the listener is attached, so
                            // building the row does not call settingImageProcess().
                            sw.setChecked(bOnOff);
                            if(9 == nMenuId) {
                                sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                                    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
                                        img_setting_AutomationCorrection = isChecked;
                                        settingImageProcess();
                                    }
                                });
                            }
                            else if(10 == nMenuId) {
                                sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                                    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
                                        img_setting_RedeyeCorrection  = isChecked;
                                        settingImageProcess();
                                    }
                                });
                            }
                            else {
                                sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                                    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
                                        img_setting_FadingCorrection  = isChecked;
                                        settingImageProcess();
                                    }
                                });
                            }
                        }
                    // 選択ダイアログまたは設定画面を開くメニュー
                    }else{

                        // Every id not handled above uses this name-and-summary row, including ids
                        // 2, 3, 4, 5 and 8.
                        View v      = layoutInflater.inflate(R.layout.account_setting_list_item, null);

                        TextView txt_menu_item_summary = (TextView)v.findViewById(R.id.txt_menu_item_summary);
                        TextView txt_menu_item_name = (TextView)v.findViewById(R.id.txt_menu_item_name);

                        // The summary may be null if setMenuSummary() was never called for this
                        // item.
                        txt_menu_item_summary.setText(item.getMenuSummary());
                        txt_menu_item_name.setText(item.getMenuItem());

                        // Outside edit mode, menu 2 responds only when bFileFormat is true and
                        // menu 3 only in e-document mode. Every other id except 5 is grayed and
                        // gets no click handler. In edit mode, and always for menu 5, the row
                        // opens a dialog or screen on tap.
                        if(!bEdit && 5 != nMenuId) {
                            if (3 == nMenuId) {
                                if (img_setting_e_document_mode) {
                                    txt_menu_item_summary.setEnabled(true);
                                    txt_menu_item_summary.setTextColor(getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
                                    txt_menu_item_name.setEnabled(true);
                                    txt_menu_item_name.setTextColor(getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
                                    LinearLayout linear_list = (LinearLayout)v.findViewById(R.id.linear_list);
                                    linear_list.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            // bWorking is shared by every row of this adapter.
                                            // Once set, it blocks further taps from opening a
                                            // second dialog or pushing a second fragment.
                                            if(bWorking == true ){
                                                return;
                                            }
                                            bWorking = true;
                                            // Outside edit mode this is the only dialog reachable,
                                            // and only in e-document mode.
                                            showRadioDialog(R.array.color_mode_edoc_entries, R.string.pref_title_color_mode, item.getMenuId());
                                        }
                                    });
                                } else {
                                    txt_menu_item_summary.setEnabled(false);
                                    txt_menu_item_summary.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                                    txt_menu_item_name.setEnabled(false);
                                    txt_menu_item_name.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                                }
                            } else if (2 == nMenuId) {
                                if (bFileFormat) {
                                    txt_menu_item_summary.setEnabled(true);
                                    txt_menu_item_summary.setTextColor(getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
                                    txt_menu_item_name.setEnabled(true);
                                    txt_menu_item_name.setTextColor(getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
                                    LinearLayout linear_list = (LinearLayout)v.findViewById(R.id.linear_list);
                                    linear_list.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            if(bWorking == true ){
                                                return;
                                            }
                                            bWorking = true;
                                            // FileTypeFragmentクラスを呼び出す
                                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                            FileTypeFragment typeFragment = new FileTypeFragment();
                                            Bundle arg = new Bundle();
                                            // These argument keys are read back by name, so they
                                            // must match FileTypeFragment exactly.
                                            arg.putInt("nImgSettingFileFormat", img_setting_fileFormat);
                                            arg.putBoolean("bPdfSplittableService", m_bPdfSplittableService);
                                            arg.putInt("nPdfFileSplitMode", m_nPdfFileSplitMode);
                                            arg.putString("strImgSettingPdfFileSplit", img_setting_pdfFileSplit);
                                            arg.putBoolean("bPdfSearchable", img_setting_searchable);
                                            arg.putInt("bPdfSearchLanguage", img_setting_SearchLang);
                                            arg.putInt("bPdfSearchMode", img_setting_SearchMode);
                                            arg.putString("strExternalServiceName",img_setting_externalService);
                                            arg.putBoolean("bImg_setting_e_document_mode",img_setting_e_document_mode);
                                            typeFragment.setArguments(arg);
                                            // The list is replaced inside content_toolbar_layout
                                            // and the step is put on the back stack, so Back
                                            // returns to this list.
                                            transaction.replace(R.id.content_toolbar_layout, typeFragment);
                                            transaction.addToBackStack(null);
                                            transaction.commit();
                                        }
                                    });
                                } else {
                                    txt_menu_item_summary.setEnabled(false);
                                    txt_menu_item_summary.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                                    txt_menu_item_name.setEnabled(false);
                                    txt_menu_item_name.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                                }
                            } else {
                                txt_menu_item_summary.setEnabled(false);
                                txt_menu_item_summary.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                                txt_menu_item_name.setEnabled(false);
                                txt_menu_item_name.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                            }
                        }else{
                            LinearLayout linear_list = (LinearLayout)v.findViewById(R.id.linear_list);
                            linear_list.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    if(bWorking == true ){
                                        return;
                                    }
                                    bWorking = true;
                                    // The id is read again from the item captured for this row
                                    // when it was built.
                                    int nMenuId = item.getMenuId();
                                    if(2 == nMenuId){
                                        // FileTypeFragmentクラスを呼び出す
                                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                        FileTypeFragment typeFragment = new FileTypeFragment();
                                        Bundle arg = new Bundle();
                                        // This bundle carries the same nine keys as the one built
                                        // outside edit mode, in a different order. A key added to
                                        // one should be added to the other. The search language
                                        // and mode keys start with "b" but hold ints, and must
                                        // stay spelled as written for the receiving fragment to
                                        // find them.
                                        arg.putInt("nImgSettingFileFormat", img_setting_fileFormat);
                                        arg.putBoolean("bPdfSplittableService", m_bPdfSplittableService);
                                        arg.putInt("nPdfFileSplitMode", m_nPdfFileSplitMode);
                                        arg.putBoolean("bPdfSearchable", img_setting_searchable);
                                        arg.putInt("bPdfSearchLanguage", img_setting_SearchLang);
                                        arg.putInt("bPdfSearchMode", img_setting_SearchMode);
                                        arg.putString("strImgSettingPdfFileSplit", img_setting_pdfFileSplit);
                                        arg.putString("strExternalServiceName",img_setting_externalService);
                                        arg.putBoolean("bImg_setting_e_document_mode",img_setting_e_document_mode);
                                        typeFragment.setArguments(arg);
                                        transaction.replace(R.id.content_toolbar_layout, typeFragment);
                                        transaction.addToBackStack(null);
                                        transaction.commit();

                                    }else if(3 == nMenuId){
                                        // In e-document mode color mode offers only the e-document
                                        // entries, whatever the file format.
                                        if (img_setting_e_document_mode) {
                                            showRadioDialog(R.array.color_mode_edoc_entries, R.string.pref_title_color_mode, item.getMenuId());
                                        }
                                        else {
                                            // A file format of 0 uses color_mode2_entries; any
                                            // other value uses color_mode_entries.
                                            int nEntries = (img_setting_fileFormat == 0) ? R.array.color_mode2_entries : R.array.color_mode_entries;
                                            showRadioDialog(nEntries, R.string.pref_title_color_mode, item.getMenuId());
                                        }
                                    }else if(4 == nMenuId){
                                        // E-document mode takes precedence over bShowAuto when
                                        // choosing the image quality entries.
                                        if (img_setting_e_document_mode) {
                                            showRadioDialog(R.array.image_quality_edoc_entries, R.string.pref_title_image_quality, item.getMenuId());
                                        }
                                        else if (bShowAuto) {
                                            showRadioDialog(R.array.image_quality_entries, R.string.pref_title_image_quality, item.getMenuId());
                                        }
                                        else {
                                            showRadioDialog(R.array.image_quality_entries_no_auto, R.string.pref_title_image_quality, item.getMenuId());
                                        }
                                    }else if(5 == nMenuId){
                                        showRadioDialog(R.array.scanning_side_entries, R.string.pref_title_read_side, item.getMenuId());
                                    }else if(8 == nMenuId){
                                        // E-document mode switches the compression choices to
                                        // their own entry list.
                                        if(img_setting_e_document_mode) {
                                            showRadioDialog(R.array.compress_specify_edoc_entries, R.string.pref_title_compress_specify, item.getMenuId());
                                        }else{
                                            showRadioDialog(R.array.compress_specify_entries, R.string.pref_title_compress_specify, item.getMenuId());
                                        }
                                    }else{
                                        // Ids that open nothing clear bWorking again, so a tap on
                                        // such a row does not block the other rows.
                                        bWorking = false;
                                    }
                                }
                            });

                        }
                        // The inflated row becomes the returned view only after its click handling
                        // is set.
                        view = v;
                    }
                }

                return view;
            }
        }


    }
}
