package com.belnonex.pfu.scloud.setting;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AlertDialogFragment;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.ProcessingSettingInfo;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ScanSettingActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener {
    private static String[] m_affixCard;
    private static String[] m_affixDefault;
    private static String[] m_affixDocument;
    private static String[] m_affixReceipt;
    private static boolean m_bDefault;
    private static boolean m_bFileNameOption;
    private static boolean m_bIsReleaseHold;
    private static boolean m_bRemoveStreak;
    protected static Context m_curContext;
    private static HashMap<String, ProcessingSettingInfo> m_hashMap;
    private static int m_nFeed;
    private static int m_nFileNameDateFormat_display;
    private static int m_nFileNameDateType;
    private static int m_nFileNameRules;
    private static int m_nHelpID;
    private static int m_nOcrCountry;
    private static int m_nTransfer_file_type;
    private static String m_select;
    private static String m_strBackupExtractRule;
    private static String m_strFileNameExtractRule;
    private static String m_strFileNameFixed;
    private static Toolbar toolbar;

    public static class FilenameExtractionFragment extends Fragment {

        private static final String Tag = "FilenameExtractionFragment";

        private TextView m_filenameExample;
        private RecyclerView m_recyclerView;
        private ItemTouchHelper m_itemTouchHelper;
        private CustomAdapter_menu4 m_dragListAdapter;
        private String[] m_affix;
        private ArrayList<Integer> m_order;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            toolbar.setTitle(getResources().getString(R.string.filename_extraction));
            m_nHelpID = 3;

            View rootView = inflater.inflate(R.layout.extraction_setting, container,
                    false);

            m_filenameExample = (TextView) rootView.findViewById(R.id.txtExample);
            m_recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
            m_recyclerView.setHasFixedSize(true);

            LinearLayoutManager manager = new LinearLayoutManager(m_curContext);
            m_recyclerView.setLayoutManager(manager);

            // Case-insensitive match on m_select picks the affix list; any other value, including
            // "default", uses m_affixDefault. m_select must not be null here.
            if (m_select.equalsIgnoreCase("card")) {
                m_affix = m_affixCard;
            } else if (m_select.equalsIgnoreCase("receipt")) {
                m_affix = m_affixReceipt;
            } else if (m_select.equalsIgnoreCase("document")) {
                m_affix = m_affixDocument;
            } else {
                m_affix = m_affixDefault;
            }

            // m_order holds 1-based positions into m_affix, in the order the checked items appear
            // in the file name.
            m_order = splitExtractRule();
            initFragment();

            return rootView;
        }

        private void initFragment() {
            // .. 例のテキスト表示
            boolean dateMonthFlg = (0 != m_nFileNameRules);

            // .. 例を更新
            if (1 == m_nFileNameDateType) {
                dateMonthFlg = true;
            }
            m_filenameExample.setText(makeFilenameExample(dateMonthFlg));

            // .. どの項目が有効か決める
            String[] pos1 = Arrays.copyOf(m_affix, m_affix.length);
            List<CustomData_Menu4> data = new ArrayList<>();
            CustomData_Menu4 model;
            // Checked items come first, in m_order order. Each used entry is then blanked so the
            // loop below lists it only once.
            for (int i = 0; i < m_order.size(); i++) {
                model = new CustomData_Menu4();
                model.setMenu(true, pos1[m_order.get(i) - 1]);
                data.add(model);
                pos1[m_order.get(i) - 1] = "";
            }
            // Unchecked items follow in m_affix order. An entry that is blank here is treated as
            // already listed.
            for (int i = 0; i < pos1.length; i++) {
                if (!pos1[i].equals("")) {
                    model = new CustomData_Menu4();
                    model.setMenu(false, pos1[i]);
                    data.add(model);
                }
            }

            // .. 設定してみる
            m_dragListAdapter = new CustomAdapter_menu4(data);
            m_itemTouchHelper = new ItemTouchHelper(new MyItemTouchHelperCallback(m_dragListAdapter));
            m_recyclerView.setAdapter(m_dragListAdapter);
            m_itemTouchHelper.attachToRecyclerView(m_recyclerView);
        }

        /**
         * Saves the current check and drag order as the extract rule. Every return path closes the
         * progress shown at the start.
         */
        private void settingImageProcessExtractRule() {

            // Keeps the last saved rule, so it can be restored on failure and compared against to
            // skip needless saves.
            m_strBackupExtractRule = m_strFileNameExtractRule;

            processingProgress(true);

            // With no settings map nothing can be saved, so the rule is put back and the method
            // stops.
            if (m_hashMap == null) {
                m_strFileNameExtractRule = m_strBackupExtractRule;
                processingProgress(false);
                return;
            }

            // 表示上の日付書式を設定値に変換する
            int dateFormat = 1;
            if (0 == m_nFileNameDateFormat_display) {
                dateFormat = 2;
            } else if (2 == m_nFileNameDateFormat_display) {
                dateFormat = 0;
            } else if (3 == m_nFileNameDateFormat_display) {
                dateFormat = 5;
            } else if (4 == m_nFileNameDateFormat_display) {
                dateFormat = 4;
            } else if (5 == m_nFileNameDateFormat_display) {
                dateFormat = 3;
            } else if (6 == m_nFileNameDateFormat_display) {
                dateFormat = 8;
            } else if (7 == m_nFileNameDateFormat_display) {
                dateFormat = 7;
            } else if (8 == m_nFileNameDateFormat_display) {
                dateFormat = 6;
            }

            // Requires an entry for m_select in m_hashMap; otherwise pi is null and the next line
            // throws.
            ProcessingSettingInfo pi = m_hashMap.get(m_select);
            String strSaveService = pi.getExternalService();
            String strDisplayServiceName = pi.getDisplayServiceName();
            String strSyncExternalService = pi.getSyncExternalService();
            int nFileFormat = pi.getFileFormat();
            String strPdfFileSplit = pi.getPdfFileSplit();
            int nFileColor = pi.getColorMode();
            int nScanResolution = pi.getResolution();
            int nBothSides = pi.getScanningSide();
            boolean bRotation = pi.isAutoRotation();
            boolean bBlank = pi.isBlankPage();
            int nCompression = pi.getCompression();
            int nOcrLang = pi.getOcrLang();
            String strPassingPointID = pi.getFolderID();
            String strFolderPath = pi.getFolderPath();
            String strFolderTitle = pi.getFolderTitle();
            int nDestination = pi.getExternalServiceType();
            int nAuthenticated = pi.getExternalServiceAuthenticated();
            boolean bEDocument = pi.isEDocumentMode();
            boolean bBusiness = pi.isForBusinessMode();
            boolean bPdfSearchable = pi.getSearchable();
            int nPdfSearchaMethod = pi.getSearchMode();
            int nPdfSearchaLang = pi.getSearchLang();
            m_strFileNameExtractRule = mergeExtractRule(m_order);
            boolean bRedeyeCorrection = pi.isRedeyeCorrection();
            boolean bFadingCorrection = pi.isFadingCorrection();
            boolean bAutomationCorrection = pi.isAutomationCorrection();

            // An unchanged rule, such as a drop back at the same place, needs no save.
            if (m_strFileNameExtractRule.equals( m_strBackupExtractRule )) {
                processingProgress(false);
                return;
            }

            // Copies every other field of the current entry and replaces only the file name
            // settings, then stores the result under the same key before sending the map.
            ProcessingSettingInfo psi = new ProcessingSettingInfo(
                    nFileFormat, strPdfFileSplit, bRotation, strSaveService,
                    strDisplayServiceName, strSyncExternalService, nScanResolution,
                    nFileColor, nBothSides, nCompression, bBlank, nOcrLang,
                    strPassingPointID, strFolderPath, strFolderTitle, nDestination,
                    nAuthenticated, bEDocument, bBusiness, bPdfSearchable,
                    nPdfSearchaMethod, nPdfSearchaLang, m_nFileNameRules, dateFormat,
                    m_bFileNameOption, m_strFileNameFixed, m_nFileNameDateType,
                    m_strFileNameExtractRule, m_nTransfer_file_type, m_nOcrCountry,
                    bRedeyeCorrection, bFadingCorrection, bAutomationCorrection);
            m_hashMap.put(m_select, psi);

            SCloudSdkManager.setImageProcSetting( new SCloudSdkManager.SetImageProcSettingCallbacks() {

                @Override
                protected void onSuccess() {
                    // The new rule is now the saved one, so a later failure rolls back to it.
                    m_strBackupExtractRule = m_strFileNameExtractRule;

                    boolean dateMonthFlg = (0 != m_nFileNameRules);
                    if (1 == m_nFileNameDateType) {
                        dateMonthFlg = true;
                    }

                    m_filenameExample.setText(makeFilenameExample(dateMonthFlg));
                    processingProgress(false);
                }

                @Override
                protected void onFailure(SCloudError status, ArrayList<String> argList) {
                    MyLog.addLog(Tag, "setImageProcSetting Failure. ErrorCode: " + String.valueOf(status.getErrCode()), true);
                    // 戻す
                    m_strFileNameExtractRule = m_strBackupExtractRule;
                    initFragment();
                    processingProgress(false);
                    AlertDialogFragment.getInstance(status, argList).show(getFragmentManager(), Tag);
                }
            }, m_hashMap, m_bDefault, m_nFileNameRules, dateFormat,
                    m_bFileNameOption, m_strFileNameFixed, m_nFileNameDateType,
                    m_nFeed, m_bIsReleaseHold, m_bRemoveStreak);
        }

        //Dragを開始するメソッド
        private void startDrag(RecyclerView.ViewHolder viewHolder) {
            m_itemTouchHelper.startDrag(viewHolder);
        }

        //チェックされた項目の並び順から、m_affix上の位置（1始まり）のリストを作り直す
        private ArrayList<Integer> setOrderByValues(List<CustomData_Menu4> objects, ArrayList<Integer> order, String[] strArry) {
            String _strTmp;
            int nTmp;

            if ((strArry == null) || (order == null) || (objects == null)) {
                return new ArrayList<>();
            }

            order.clear();

            for (int i = 0; i < objects.size(); i++) {
                if (objects.get(i).isChecked()) {
                    // Where affix texts repeat, the first one that matches wins.
                    for (int j = 0; j < strArry.length; j++) {
                        _strTmp = strArry[j];
                        if (_strTmp.equals(objects.get(i).getAffix())) {
                            // Turns the 0-based j into the 1-based position used by m_order, for
                            // example index 0 becomes 1. The break ends the loop, so the changed j
                            // is never used again.
                            nTmp = ++j;
                            order.add(nTmp);
                            break;
                        }
                    }

                }

            }

            return order;
        }

        //リスト表示用のAdapterクラス
        private class CustomAdapter_menu4 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

            private List<CustomData_Menu4> m_values = new ArrayList<>();
            /**
             * Number of checked items. The click handler keeps it at least 1 once the list has a
             * checked item.
             */
            private int m_count = 0;

            CustomAdapter_menu4(List<CustomData_Menu4> objects) {

                m_values = objects;

                if (objects == null) {
                    m_values = new ArrayList<>();
                } else {
                    for (int i = 0; i < m_values.size(); i++) {
                        CustomData_Menu4 model = m_values.get(i);
                        if (model.isChecked()) {
                            m_count++;
                        }
                    }
                }
            }

            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scan_setting_list_item5, parent, false);
                return new MyViewHolder(view);
            }

            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

                final MyViewHolder myViewHolder = (MyViewHolder) holder;
                myViewHolder.m_checkMarkView.setChecked(m_values.get(position).isChecked());
                myViewHolder.m_extractAffix.setText(m_values.get(position).getAffix());

                myViewHolder.m_checkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int nItemCount = -1;
                        boolean bChecked = !myViewHolder.m_checkMarkView.isChecked();
                        myViewHolder.m_checkMarkView.setChecked(bChecked);
                        String strList = ((MyViewHolder) holder).m_extractAffix.getText().toString();
                        // Finds the item by its text, not by holder position, so the first item
                        // with the same text is the one changed.
                        for (int i = 0; i < m_values.size(); i++) {
                            if (m_values.get(i).getAffix().equals(strList)) {
                                nItemCount = i;
                                break;
                            }
                        }
                        // Unchecking the last checked item would leave an empty rule, and an
                        // unknown text has no item to update. In both cases the checkbox is put
                        // back and nothing is saved.
                        if ((1 == m_count && !bChecked) || -1 == nItemCount) {
                            //.. どうしてもエラーになるとき
                            ((MyViewHolder) holder).m_checkMarkView.setChecked(!bChecked);
                        } else {
                            if (!bChecked) {
                                m_count--;
                            } else {
                                m_count++;
                            }

                            m_values.get(nItemCount).setChecked(bChecked);
                            // The order must be rebuilt before saving, because the saved rule is
                            // merged from m_order.
                            setOrderByValues(m_values, m_order, m_affix);
                            settingImageProcessExtractRule();
                        }
                    }
                });

                myViewHolder.m_handleLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Long-press drag is off, so a touch down on the handle is the only way a
                        // drag starts. Returning true keeps the handle's touch events from
                        // reaching other views.
                        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                            startDrag(holder);
                        }

                        return true;
                    }
                });
            }

            public int getItemCount() {
                return m_values.size();
            }

            //リストアイテムが移動されたときに呼び出される
            public void swap(int firstPosition, int secondPosition) {
                Collections.swap(m_values, firstPosition, secondPosition);
                m_order = setOrderByValues(m_values, m_order, m_affix);
                notifyItemMoved(firstPosition, secondPosition);
            }

            //ViewHolderクラス
            private class MyViewHolder extends RecyclerView.ViewHolder {

                private LinearLayout m_checkLayout;
                private CheckBox m_checkMarkView;
                private TextView m_extractAffix;
                private FrameLayout m_handleLayout;
                private RelativeLayout m_item5_layout;

                public MyViewHolder(View itemView) {

                    super(itemView);
                    m_checkLayout = (LinearLayout) itemView.findViewById(R.id.ll_check_view);

                    m_checkMarkView = (CheckBox) itemView.findViewById(R.id.check_mark);
                    m_extractAffix = (TextView) itemView.findViewById(R.id.txt_extract_affix);
                    m_handleLayout = (FrameLayout) itemView.findViewById(R.id.handle);
                    m_item5_layout = (RelativeLayout) itemView.findViewById(R.id.item5_layout);
                }
            }
        }

        private class CustomData_Menu4 {

            private boolean bChecked;
            private String strAffix;

            public void setMenu(boolean bValue, String strTmp) {
                bChecked = bValue;
                strAffix = strTmp;
            }

            public String getAffix() {
                return strAffix;
            }

            public void setChecked(boolean bValue) {
                bChecked = bValue;
            }

            public boolean isChecked() {
                return bChecked;
            }
        }

        //Drag & Dropによるソートを実現するItemTouchHelper.Callbackクラス
        private class MyItemTouchHelperCallback extends ItemTouchHelper.Callback {

            private CustomAdapter_menu4 m_adapter = null;
            private int m_dragPos = 0;

            MyItemTouchHelperCallback(CustomAdapter_menu4 adapter) {
                m_adapter = adapter;
            }

            /**
             * Drag starts from the handle instead.
             */
            public boolean isLongPressDragEnabled() {
                // 長押しでのドラッグ開始はしない（ハンドルから開始する）
                return false;
            }

            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Vertical reordering only. With no swipe flags, onSwiped is never called.
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                final int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                int fromPosition = source.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                m_adapter.swap(fromPosition, toPosition);

                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);

                // Replaces the drag colour set in onSelectedChanged with the normal row
                // background.
                Drawable drawable = MyApplication.getAppContext().getResources().getDrawable(R.drawable.selector_for_trace_row);
                viewHolder.itemView.setBackgroundDrawable(drawable);

                // Saves only when the drop position differs from the start position recorded in
                // onSelectedChanged. A drop back in place sends nothing.
                if (viewHolder.getAdapterPosition() != m_dragPos) {
                    settingImageProcessExtractRule();
                }
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);

                // Highlights the row for as long as it is held.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    int color = MyApplication.getAppContext().getResources().getColor(R.color.listDragColor);
                    viewHolder.itemView.setBackgroundColor(color);
                }

                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {// ACTION_STATE_DRAGから始まり、ドラッグ終了でACTION_STATE_IDLEになります。
                    int position = viewHolder.getAdapterPosition();
                    // Start position of this drag, compared in clearView.
                    m_dragPos = position;
                }
            }
        }
    }
}
