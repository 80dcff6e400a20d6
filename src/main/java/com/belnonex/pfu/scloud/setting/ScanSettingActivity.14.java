package com.belnonex.pfu.scloud.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.belnonex.pfu.scansnapcloud.R;

public class ScanSettingActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener{
    /**
     * Both dialogs are built on this shared context, so it must be set to the current screen
     * before either opens.
     */
    protected static Context m_curContext;

    /**
     * Holds the scan settings as plain values that the selection dialogs read to preselect an
     * entry and write back on a choice.
     */
    public static class ScanSettingDetailFragment extends Fragment {
        private boolean bShowAuto = false;
        private int img_setting_resolution;
        private int img_setting_colorMode;
        private int img_setting_compression;
        private int img_setting_fileFormat;
        private String img_setting_pdfFileSplit;
        private int img_setting_scanningSide;
        private boolean img_setting_e_document_mode;

        /**
         * One settings row: its label, an optional summary that starts as null, and the id that
         * selects which dialog it opens.
         */
        private class CustomData_Menu2 {
            private String strMenuItem;
            private String strMenuSummary = null;
            private int nMenuId;

            public void setMenuItem(String strMenuItem, int nMenuId) {
                this.strMenuItem = strMenuItem;
                this.nMenuId = nMenuId;
            }

            public String getMenuItem() {
                return strMenuItem;
            }

            public void setMenuSummary(String strMenuSummary) {
                this.strMenuSummary = strMenuSummary;

            }

            public String getMenuSummary() {
                return strMenuSummary;
            }

            public int getMenuId() {
                return nMenuId;
            }

        }

        /**
         * Opens the selection dialogs for the settings rows; selectItemNo and builder are fields,
         * so each new dialog overwrites them.
         */
        private class CustomAdapter_menu2 extends ArrayAdapter<CustomData_Menu2> {
            private int selectItemNo;
            private AlertDialog.Builder builder = null;
            private boolean bColorModeAlert = false;
            private boolean bWorking = false;

            /**
             * selectItemId chooses the setting: 2 file format, 3 colour mode, 4 resolution, 5
             * scanning side and 8 compression.
             */
            private void showRadioDialog(int select_menu_id, int select_title_id, final int selectItemId) {
                String listItem[] = getResources().getStringArray(select_menu_id);

                // COMPRESS SETTING
                final int[] reverseCompress = {4,3,2,1,0};
                final int[] reverseEdocCompress = {4,3,2};

                builder = new AlertDialog.Builder(ScanSettingActivity.m_curContext);
                builder.setTitle(getResources().getString(select_title_id));
                // With no default branch, an unlisted id keeps the index left over from the
                // previous dialog.
                switch (selectItemId)
                {
                    case 2 : // file format
                        // The list puts PDF (stored 1) first and JPEG (stored 0) second, so the
                        // index is the reverse of the stored value.
                        selectItemNo = (0 == img_setting_fileFormat) ? 1 : 0;
                        break;
                    case 3 : // color mode
                        if (img_setting_e_document_mode)
                        {
                            // E-document mode offers two colour entries mapped to stored 1 and 2;
                            // any stored value other than 1 shows as item 1.
                            if(img_setting_colorMode == 1)
                                selectItemNo = 0;
                            else
                                selectItemNo = 1;
                        }
                        else
                        {
                            selectItemNo = img_setting_colorMode;
                        }
                        break;
                    case 4 : // resolution
                        if (img_setting_e_document_mode)
                        {
                            // E-document mode offers only two resolutions: stored 2 is item 0, and
                            // any other stored value shows as item 1, which saves 3.
                            if(img_setting_resolution == 2)
                                selectItemNo = 0;
                            else
                                selectItemNo = 1;
                        }
                        else
                        {
                            // Without the auto entry the list starts at stored value 1, so stored
                            // 3 shows as item 2, and item 2 is saved back as 3.
                            selectItemNo = img_setting_resolution;
                            if(!bShowAuto)
                            {
                                selectItemNo -= 1;
                            }
                        }
                        break;
                    case 5 : // scanning side
                        selectItemNo = img_setting_scanningSide;
                        break;
                    case 8 : // compression
                        // The stored compression value must be 0..4, or this lookup throws; the
                        // list runs from high to low, so stored 0 selects item 4 and stored 4
                        // selects item 0.
                        selectItemNo = reverseCompress[img_setting_compression];
                }

                builder.setSingleChoiceItems(listItem, selectItemNo, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        selectItemNo = which;

                        switch (selectItemId)
                        {
                            case 2:
                                img_setting_fileFormat = (0 == selectItemNo) ? 1 : 0;
                                break;
                            case 3:
                                if (img_setting_e_document_mode)
                                {
                                    if(selectItemNo == 0)
                                        img_setting_colorMode = 1;
                                    else
                                        img_setting_colorMode = 2;
                                }
                                else
                                {
                                    img_setting_colorMode = selectItemNo;
                                }
                                break;
                            case 4:
                                if (img_setting_e_document_mode)
                                {
                                    if(selectItemNo == 0)
                                        img_setting_resolution = 2;
                                    else
                                        img_setting_resolution = 3;
                                }
                                else
                                {
                                    img_setting_resolution = selectItemNo;
                                    if(!bShowAuto)
                                    {
                                        img_setting_resolution += 1;
                                    }
                                }
                                break;
                            case 5:
                                img_setting_scanningSide = selectItemNo;
                                break;
                            case 8:
                                // In e-document mode the list has three entries mapped to stored
                                // values 4, 3 and 2, so item 1 saves 3; a selection above 2
                                // throws.
                                if (img_setting_e_document_mode)
                                    img_setting_compression = reverseEdocCompress[selectItemNo];
                                else
                                    img_setting_compression = reverseCompress[selectItemNo];
                                break;
                        }

                        dialog.dismiss(); // 选择完之后就关闭对话框

                        // JPEG does not allow color mode 3; fall back to 0 and alert
                        if (img_setting_fileFormat == 0
                                && 3 == img_setting_colorMode)
                        {
                            img_setting_colorMode = 0;
                            bColorModeAlert = true;
                        }
                        settingImageProcess();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        bWorking = false;
                    }
                });
                // The dialog closes only through a choice or Cancel, and Cancel is the path here
                // that clears bWorking.
                builder.setCancelable(false);

                AlertDialog dlg = builder.create();
                // Keeps the scroll bar visible so a list longer than the dialog shows that it
                // scrolls.
                dlg.getListView().setScrollbarFadingEnabled(false);

                dlg.show();
            }

            /**
             * Returns true only for "p_1", ignoring case; null, "0" and any other value give
             * false.
             */
            private boolean isOnePagePdf(String fileSplit)
            {
                if (null != fileSplit)
                {
                    if (fileSplit.equalsIgnoreCase("0"))
                    {
                        return false;
                    }
                    else  if (fileSplit.equalsIgnoreCase("p_1"))
                    {
                        return true;
                    }
                }
                return false;
            }

            /**
             * A choice is applied only on OK; Cancel leaves the format and split settings
             * unchanged.
             */
            private void showFileTypeRadioDialog(int nFileFormat, boolean bOnePagePdf, boolean bShowPdfSplit, final int nPdfSplitMode)
            {
                // The shared context is cast to Activity here, so it must hold an Activity when
                // this dialog opens.
                View viewLayout = ((Activity) ScanSettingActivity.m_curContext).getLayoutInflater().inflate(R.layout.dialog_file_type_select, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(ScanSettingActivity.m_curContext);

                builder.setView(viewLayout);

                final RadioButton rdbPdf = (RadioButton) viewLayout.findViewById(R.id.rdo_pdf);
                final RadioButton rdbJpeg = (RadioButton) viewLayout.findViewById(R.id.rdo_jpeg);
                final Switch swPdfSplit = (Switch) viewLayout.findViewById(R.id.one_page_pdf);
                final LinearLayout layoutPdfSplit = (LinearLayout) viewLayout.findViewById(R.id.ll_pdf_splittable);
                // The split row is shown only when the caller allows it and the mode is 0 or 1;
                // hidden, the switch still keeps its state and is still read on OK.
                if (bShowPdfSplit && (nPdfSplitMode == 0
                        || nPdfSplitMode == 1))
                {
                    layoutPdfSplit.setVisibility(View.VISIBLE);
                }
                else {
                    layoutPdfSplit.setVisibility(View.GONE);
                }
                swPdfSplit.setChecked(bOnePagePdf);

                if(nFileFormat == 1)
                {
                    rdbPdf.setChecked(true);
                    // Split mode 0 forces single-page PDF: the switch is locked on, overriding the
                    // initial state set above, so OK always saves "p_1".
                    if(nPdfSplitMode == 0)
                    {
                        swPdfSplit.setEnabled(false);
                        swPdfSplit.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                        swPdfSplit.setChecked(true);
                    }
                    else
                    {
                        swPdfSplit.setEnabled(true);
                        swPdfSplit.setTextColor(getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
                    }
                }
                else
                {
                    rdbJpeg.setChecked(true);
                    swPdfSplit.setEnabled(false);
                    swPdfSplit.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                }

                LinearLayout llPdf = (LinearLayout) viewLayout.findViewById(R.id.ll_pdf);
                llPdf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each click path sets both buttons explicitly, so exactly one format
                        // stays checked whether the row or the button itself is tapped.
                        rdbPdf.setChecked(true);
                        rdbJpeg.setChecked(false);
                        if(nPdfSplitMode == 0)
                        {
                            swPdfSplit.setEnabled(false);
                            swPdfSplit.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                            swPdfSplit.setChecked(true);
                        }
                        else
                        {
                            swPdfSplit.setEnabled(true);
                            swPdfSplit.setTextColor(getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
                        }
                    }
                });

                LinearLayout llJpeg = (LinearLayout) viewLayout.findViewById(R.id.ll_jpeg);
                llJpeg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rdbPdf.setChecked(false);
                        rdbJpeg.setChecked(true);
                        swPdfSplit.setEnabled(false);
                        swPdfSplit.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                    }
                });

                rdbPdf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rdbPdf.setChecked(true);
                        rdbJpeg.setChecked(false);
                        if(nPdfSplitMode == 0)
                        {
                            swPdfSplit.setEnabled(false);
                            swPdfSplit.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                            swPdfSplit.setChecked(true);
                        }
                        else
                        {
                            swPdfSplit.setEnabled(true);
                            swPdfSplit.setTextColor(getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
                        }
                    }
                });

                rdbJpeg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rdbPdf.setChecked(false);
                        rdbJpeg.setChecked(true);
                        swPdfSplit.setEnabled(false);
                        swPdfSplit.setTextColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                    }
                });

                builder.setCancelable(false);
                builder.setTitle(R.string.pref_title_file_format);
                builder.setPositiveButton(
                        R.string.btn_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (rdbPdf.isChecked())
                                    img_setting_fileFormat = 1;
                                else
                                    img_setting_fileFormat = 0;

                                // The split value is taken from the switch even when JPEG is
                                // chosen, because JPEG only disables the switch and leaves its
                                // checked state as it was.
                                if (swPdfSplit.isChecked())
                                    img_setting_pdfFileSplit = "p_1";
                                else
                                    img_setting_pdfFileSplit = "0";

                                // The same JPEG colour-mode fallback as in the list dialog runs
                                // here, since this dialog can also switch the format to JPEG.
                                if (img_setting_fileFormat == 0
                                        && 3 == img_setting_colorMode)
                                {
                                    img_setting_colorMode = 0;
                                    bColorModeAlert = true;
                                }
                                settingImageProcess();
                            }
                        });
                builder.setNegativeButton(
                        R.string.button_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                bWorking = false;
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }
}
