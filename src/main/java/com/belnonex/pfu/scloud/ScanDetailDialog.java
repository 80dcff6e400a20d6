/*
 * Builds one of several bottom-anchored AlertDialogs for a scanned document. onCreateDialog picks
 * the dialog from the request code given to setTargetFragment: a list of other configured save
 * services to send to, a single button to send to one classification's service, a choice of send
 * formats, or an error dialog with retry, re-authenticate, save-as and help actions. The
 * newInstance factories pack the document and the processing-setting map into the arguments.
 * Results reach the target fragment through a direct onActivityResult call with an Intent. The
 * static fields mIsSaveAs, mExtServicesInfo and dialogShowing are shared by every instance, so the
 * last newInstance call decides the save-as mode seen by the next dialog built.
 */
package com.belnonex.pfu.scloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.entity.ProcessingSettingInfoEx;
import com.belnonex.pfu.scloud.setting.SaveServiceActivity;
import com.belnonex.pfu.scloud.setting.SettingActivity;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.SDKErrorManager;
import com.belnonex.pfu.scloud.util.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ScanDetailDialog extends DialogFragment
{
    private static final String TAG = "ScanDetailDialog";
    /**
     * Argument bundle keys. ARG_FILE_TYPE actually holds an image count int, written with putInt
     * and read with getInt only in the send-select branch.
     */
    private static final String ARG_DOCUMENT_INFO = "document_info";
    private static final String ARG_PROC_SETTING_INFO = "proc_setting_info";
    private static final String ARG_USE_DEFAULT = "use_default";
    private static final String ARG_CLASSIFICATION_TYPE = "classification_type";
    private static final String ARG_FILE_TYPE = "file_type";

    /**
     * These codes also pick the dialog: onCreateDialog handles 1, 2 and 5 specially, and every
     * other code, including 9, builds the error dialog. The chosen code is passed back as the
     * requestCode of onActivityResult.
     */
    public static final int REQUEST_CODE_RELEASE_DETECT_ON = 1;
    public static final int REQUEST_CODE_RELEASE_DETECT_OFF = 2;
    public static final int REQUEST_CODE_RENAME = 3;
    public static final int REQUEST_CODE_RETRY = 4;
    public static final int REQUEST_CODE_SEND_SELECT = 5;
    public static final int REQUEST_CODE_SHOW_ERROR = 9;

    /**
     * Keys for the extras of the result Intents handed to the target fragment.
     */
    public static final String EXTRA_DATA_DOCUMENT_TYPE = "document_type";
    public static final String EXTRA_DATA_FILE_NAME = "file_name";
    public static final String EXTRA_DATA_SEND_SELECT = "send_select";

    /**
     * Process-wide guard so that only one ScanDetailDialog is shown at a time. It is set in show
     * and cleared in onDismiss and in the save-as click handler.
     */
    private static boolean dialogShowing = false;
    /**
     * Static and overwritten by every newInstance overload. The static filters
     * getProcSettingDetectOn and getProcSettingDetectOff read it, so it affects whichever dialog
     * is built next.
     */
    public static boolean mIsSaveAs = false;
    /**
     * Filled from the arguments at the start of onCreateDialog and stays null before that.
     */
    private MyDocumentInfo mDocumentInfo; // must specify
    /**
     * Set only by the eight-argument factory. The other overloads leave any earlier value in
     * place. createErrorDialog uses it for the authorization check and passes it on to
     * SDKErrorManager.
     */
    private static ExternalServicesInfo mExtServicesInfo = null;

    /**
     * Carries only the document. If the request code leads to the error dialog, the map and the
     * use-default flag are absent, so no service name resolves and the re-release button stays
     * invisible.
     */
    public static ScanDetailDialog newInstance(boolean isSaveAs, Fragment targetFragment,
                                               int requestCode, MyDocumentInfo documentInfo)
    {
        ScanDetailDialog frg = new ScanDetailDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DOCUMENT_INFO, documentInfo);
        frg.setArguments(args);
        frg.setTargetFragment(targetFragment, requestCode);
        mIsSaveAs = isSaveAs;

        return frg;
    }

    /**
     * Factory for the error dialog. The classification int is autoboxed to Integer by
     * putSerializable and unboxed again in onCreateDialog.
     */
    public static ScanDetailDialog newInstance(boolean isSaveAs, Fragment targetFragment,
                                               int requestCode, MyDocumentInfo documentInfo,
                                               HashMap<String, ProcessingSettingInfo> infoHashMap,
                                               Boolean isUseDefault, int classificationType,
                                               ExternalServicesInfo extServicesInfo)
    {
        ScanDetailDialog frg = new ScanDetailDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DOCUMENT_INFO, documentInfo);
        args.putSerializable(ARG_PROC_SETTING_INFO, infoHashMap);
        args.putSerializable(ARG_USE_DEFAULT, isUseDefault);
        args.putSerializable(ARG_CLASSIFICATION_TYPE, classificationType);
        frg.setArguments(args);
        frg.setTargetFragment(targetFragment, requestCode);
        mIsSaveAs = isSaveAs;
        mExtServicesInfo = extServicesInfo;

        return frg;
    }

    /**
     * Factory used by the save-as flow for the detect-on (1) and detect-off (2) dialogs. No
     * use-default value is stored here.
     */
    public static ScanDetailDialog newInstance(boolean isSaveAs, Fragment targetFragment,
                                               int requestCode, MyDocumentInfo documentInfo,
                                               HashMap<String, ProcessingSettingInfo> infoHashMap,
                                               int classificationType)
    {
        ScanDetailDialog frg = new ScanDetailDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DOCUMENT_INFO, documentInfo);
        args.putSerializable(ARG_PROC_SETTING_INFO, infoHashMap);
        args.putSerializable(ARG_CLASSIFICATION_TYPE, classificationType);
        frg.setArguments(args);
        frg.setTargetFragment(targetFragment, requestCode);
        mIsSaveAs = isSaveAs;

        return frg;
    }

    /**
     * Factory for the send-select dialog. image_count reaches createSendSelectDialog, which hides
     * the JPEG button when it equals 2.
     */
    public static ScanDetailDialog newInstance(boolean isSaveAs, Fragment targetFragment,
                                               int requestCode, MyDocumentInfo documentInfo, int image_count)
    {
    	ScanDetailDialog frg = new ScanDetailDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DOCUMENT_INFO, documentInfo);
        args.putInt(ARG_FILE_TYPE, image_count);
        frg.setArguments(args);
        frg.setTargetFragment(targetFragment, requestCode);
        mIsSaveAs = isSaveAs;

        return frg;
    }


    /**
     * Constructor (called from FragmentManager)
     */
    public ScanDetailDialog()
    {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MyLog.d(TAG, "onCreateDialog");
        // Read first because every builder below reads mDocumentInfo.
        mDocumentInfo = (MyDocumentInfo)getArguments().getSerializable(ARG_DOCUMENT_INFO);

        if (getTargetRequestCode() == REQUEST_CODE_RELEASE_DETECT_ON) {
            HashMap<String, ProcessingSettingInfo> infoHashMap
                    = (HashMap<String, ProcessingSettingInfo>) getArguments().getSerializable(
                    ARG_PROC_SETTING_INFO);
            return createReleaseDetectOnDialog(infoHashMap);
        }
        else if (getTargetRequestCode() == REQUEST_CODE_RELEASE_DETECT_OFF) {
            HashMap<String, ProcessingSettingInfo> infoHashMap
                    = (HashMap<String, ProcessingSettingInfo>) getArguments().getSerializable(
                    ARG_PROC_SETTING_INFO);
            // The stored Integer is unboxed to int here, so this path needs a classification type
            // in the arguments.
            return createReleaseDetectOffDialog(infoHashMap, (Integer)getArguments().getSerializable(ARG_CLASSIFICATION_TYPE));
        } else if (getTargetRequestCode() == REQUEST_CODE_SEND_SELECT) {
            int image_count = getArguments().getInt(ARG_FILE_TYPE);
            return createSendSelectDialog(image_count);
        } else {
            HashMap<String, ProcessingSettingInfo> infoHashMap
                    = (HashMap<String, ProcessingSettingInfo>) getArguments().getSerializable(
                    ARG_PROC_SETTING_INFO);
            // May be null when the factory did not supply it. createErrorDialog treats null as
            // false for routing but also hides the re-release button because of it.
            Boolean isUseDefault = (Boolean)getArguments().getSerializable(ARG_USE_DEFAULT);
            return createErrorDialog(infoHashMap, isUseDefault,
                    (Integer)getArguments().getSerializable(ARG_CLASSIFICATION_TYPE));
        }
    }

    /**
     * Drops the call when another instance is already showing. The flag is raised before
     * super.show, so a second quick call is rejected even before the first dialog appears.
     */
    public void show(FragmentManager fragmentManager) {

        if (dialogShowing) {
            return;
        }
        dialogShowing = true;
        super.show(fragmentManager, ScanDetailDialog.TAG);
    }

    @Override
    public void onDismiss(DialogInterface d)
    {
        super.onDismiss(d);

        dialogShowing = false;
    }

    /**
     * Reports whether a save-as target exists. Without default routing it asks whether the
     * detect-on list is non-empty; with it, whether the detect-off lookup returns a setting.
     * Example: isUseDefault false, only card set to a service B, document type 2, not save-as,
     * released to B. The card entry is removed, the list is empty, and the result is false.
     */
    public static boolean isReleaseEnable(MyDocumentInfo info, HashMap<String, ProcessingSettingInfo>
            infoHashMap, boolean isUseDefault, int classificationType) {
        if (!isUseDefault) {
            if (getProcSettingDetectOn(info, infoHashMap).size() > 0) {
                return true;
            }
        } else {
            if (getProcSettingDetectOff(info, infoHashMap, classificationType) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adapter for rows showing a document-type icon and a service name. Views are recycled through
     * a ViewHolder kept in the row's tag.
     */
    private class MyAdapter extends ArrayAdapter<ProcessingSettingInfoEx>
    {
        private LayoutInflater mInflater;

        public MyAdapter(Context context)
        {
            super(context, R.layout.dialog_scan_re_release_row);
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the whole contents. A null list leaves the adapter empty.
         */
        public void setData(List<ProcessingSettingInfoEx> psinfo_ex_list)
        {
            clear();
            if (psinfo_ex_list != null) {
                addAll(psinfo_ex_list);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;

            // Inflates and looks up child views only for a fresh row. Recycled rows reuse the
            // cached holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.dialog_scan_re_release_row, parent, false);

                holder = new ViewHolder();
                holder.background = (TextView)convertView.findViewById(R.id.txt_background);
                holder.icon = (ImageView)convertView.findViewById(R.id.img_document_type);
                holder.service = CommonUtils.ellipTextView((TextView)convertView.findViewById(R.id.txt_service),
                        TextUtils.TruncateAt.MARQUEE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            ProcessingSettingInfoEx ps_info_ex = (ProcessingSettingInfoEx)getItem(position);

            // getResources here is the enclosing fragment's. Rows whose service is "none" get a
            // gray background and the no-setting text; any other row gets the blue selector and
            // the service's display name.
            holder.icon.setImageDrawable(getResources().getDrawable(CommonUtils.getDocumentTypeIconWhite(ps_info_ex.mDocumentType)));
            if ("none".equals(ps_info_ex.mPsInfo.getExternalService())) {
                holder.background.setBackgroundColor(getResources().getColor(R.color.gray_to_darkgray_daynight_bg));
                holder.service.setText(R.string.no_setting);

            } else {
                holder.background.setBackgroundResource(R.drawable.btn_bg_blue_selector);
                holder.service.setText(ps_info_ex.mPsInfo.getDisplayServiceName());
            }

            return convertView;
        }

        private class ViewHolder
        {
            TextView background;
            ImageView icon;
            TextView service;
        }
    }

    /**
     * Collects the four classified types in a fixed order: document 1, card 2, receipt 3, photo 4.
     * It drops services set to "none". For the document's own type, the entry is dropped in
     * save-as mode or when its service equals the one already released to. Example: document type
     * 1 released to A; settings document A, card B, receipt none, photo C; the result is [card B,
     * photo C]. A null map gives an empty list.
     */
    private static ArrayList<ProcessingSettingInfoEx> getProcSettingDetectOn(MyDocumentInfo documentInfo,
                                                                             HashMap<String, ProcessingSettingInfo> infoHashMap) {
        ArrayList<ProcessingSettingInfoEx> psinfo_ex_list = new ArrayList<ProcessingSettingInfoEx>();
        if (infoHashMap != null) {
            psinfo_ex_list.add(new ProcessingSettingInfoEx(1,
                    infoHashMap.get("document")));
            psinfo_ex_list.add(new ProcessingSettingInfoEx(2,
                    infoHashMap.get("card")));
            psinfo_ex_list.add(new ProcessingSettingInfoEx(3,
                    infoHashMap.get("receipt")));
            psinfo_ex_list.add(new ProcessingSettingInfoEx(4,
                    infoHashMap.get("photo")));

            // Iterator.remove allows removal during traversal without a
            // ConcurrentModificationException.
            Iterator<ProcessingSettingInfoEx> it = psinfo_ex_list.iterator();
            while (it.hasNext()) {
                ProcessingSettingInfoEx psinfo_ex = it.next();
                if ("none".equals(psinfo_ex.mPsInfo.getExternalService())) {
                    it.remove();
                } else if (psinfo_ex.mDocumentType == documentInfo.getDocumentType()) {
                    if (mIsSaveAs){
                        it.remove();
                    } else if (TextUtils.equals(psinfo_ex.mPsInfo.getExternalService(), documentInfo.getReleaseExternalService())) {
                        it.remove();
                    }
                }
            }
        }
        return psinfo_ex_list;
    }

    /**
     * With no candidate left it shows only a no-service message with OK. Otherwise it shows the
     * candidate list, and a tap returns the chosen type under the original request code.
     */
    private AlertDialog createReleaseDetectOnDialog(
            HashMap<String, ProcessingSettingInfo> infoHashMap)
    {
        MyLog.d(TAG, "createReleaseDetectOnDialog");
        ArrayList<ProcessingSettingInfoEx> psinfo_ex_list
                = getProcSettingDetectOn(mDocumentInfo, infoHashMap);
        if (psinfo_ex_list.size() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(R.string.dialog_release_no_service_msg));
            builder.setPositiveButton(R.string.btn_ok, null);

            return builder.create();
        }

        MyAdapter mAdapter = new MyAdapter(getActivity());
        mAdapter.setData(psinfo_ex_list);

        // Local class capturing mAdapter, which is effectively final, to map the clicked position
        // back to its entry.
        class OnItemSelected implements AdapterView.OnItemClickListener
        {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id)
            {
                ProcessingSettingInfoEx psinfo_ex = (ProcessingSettingInfoEx)mAdapter.getItem(position);

                // exclude not saved service in SettingActivity
                if ("none".equals(psinfo_ex.mPsInfo.getExternalService())) {
                    MyLog.w(TAG, "Failed to getExternalService:none");
                } else {
                    // Dismissed before the result is delivered, so the target fragment never works
                    // with this dialog still open.
                    dismiss();

                    Intent i = new Intent();
                    // Returns the chosen row's type, 1 to 4, under document_type.
                    i.putExtra(EXTRA_DATA_DOCUMENT_TYPE, psinfo_ex.mDocumentType);

                    Fragment fragment = getTargetFragment();
                    if (fragment != null) {
                        fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
                    }
                }
            }
        }

        // Inflated into a throwaway LinearLayout with attachToRoot true, so v is that wrapper and
        // the layout's root params resolve against a real parent.
        View v = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_scan_re_release, new LinearLayout(getActivity()), true);
        TextView textTitle = (TextView) v.findViewById(R.id.txt_message);
        // The static save-as flag swaps the heading text.
        if (mIsSaveAs) {
            textTitle.setText(getResources().getString(R.string.txt_save_as_title));
        } else {
            textTitle.setText(getResources().getString(
                    R.string.dialog_release_detect_on_msg));
        }
        ListView list = (ListView) v.findViewById(R.id.list_service);

        list.setOnItemClickListener(new OnItemSelected());
        list.setAdapter(mAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);
        builder.setNegativeButton(R.string.button_cancel, null);

        AlertDialog dialog = builder.create();
        // Window is available only after create(). The dialog is anchored to the bottom of the
        // screen.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    /**
     * Chooses one setting by classificationType: 1 to 4 map to document, card, receipt and photo,
     * and any other value maps to type 5, "unclassified". The result is null for a null map or a
     * "none" service. For the document's own type it is also null in save-as mode, or when the
     * service equals the released one and status is not 10. Example: classification 0 falls back
     * to type 5; a type-5 document released to A, with unclassified set to A and status 7, gives
     * null, while status 10 keeps the entry.
     */
    private static ProcessingSettingInfoEx getProcSettingDetectOff(MyDocumentInfo documentInfo,
                                                                   HashMap<String, ProcessingSettingInfo> infoHashMap, int classificationType) {
        ProcessingSettingInfoEx psinfo_ex = null;
        if (infoHashMap != null) {
            if (classificationType == 1) {
                psinfo_ex = new ProcessingSettingInfoEx(1, infoHashMap.get("document"));
            } else if (classificationType == 2) {
                psinfo_ex = new ProcessingSettingInfoEx(2, infoHashMap.get("card"));
            } else if (classificationType == 3) {
                psinfo_ex = new ProcessingSettingInfoEx(3, infoHashMap.get("receipt"));
            } else if (classificationType == 4) {
                psinfo_ex = new ProcessingSettingInfoEx(4, infoHashMap.get("photo"));
            } else {
                psinfo_ex = new ProcessingSettingInfoEx(5, infoHashMap.get("unclassified"));
            }
            if ("none".equals(psinfo_ex.mPsInfo.getExternalService())) {
                psinfo_ex = null;
            } else {
                if (psinfo_ex.mDocumentType == documentInfo.getDocumentType()) {
                    if (mIsSaveAs){
                        psinfo_ex = null;
                    } else if (TextUtils.equals(psinfo_ex.mPsInfo.getExternalService(), documentInfo.getReleaseExternalService())
                            && documentInfo.getStatus() != 10) {
                        psinfo_ex = null;
                    }
                }
            }
        }
        return psinfo_ex;
    }

    /**
     * With no setting it shows only a no-service message. Otherwise it shows one button naming
     * that service, and a click returns the type.
     */
    private AlertDialog createReleaseDetectOffDialog(
            HashMap<String, ProcessingSettingInfo> infoHashMap, int classificationType)
    {
        MyLog.d(TAG, "createReleaseDetectOffDialog");
        ProcessingSettingInfoEx psinfo_ex
                = getProcSettingDetectOff(mDocumentInfo, infoHashMap, classificationType);
        if (psinfo_ex == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(R.string.dialog_release_no_service_msg));
            builder.setPositiveButton(R.string.btn_ok, null);

            return builder.create();
        }

        class OnButtonClick implements View.OnClickListener
        {
            @Override
            public void onClick(View v)
            {
                dismiss();

                Intent i = new Intent();
                // Applies the same fallback as getProcSettingDetectOff, so classification 0 or any
                // value outside 1 to 4 is reported as type 5.
                if (classificationType == 1 ||
                        classificationType == 2 ||
                        classificationType == 3 ||
                        classificationType == 4) {
                    i.putExtra(EXTRA_DATA_DOCUMENT_TYPE, classificationType);
                } else {
                    i.putExtra(EXTRA_DATA_DOCUMENT_TYPE, 5);
                }

                Fragment fragment = getTargetFragment();
                if (fragment != null) {
                    fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
                }
            }
        }

        // Empty Parent View
        View v = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_scan_re_release_unclassified, new LinearLayout(getActivity()), true);

        Button btn_unclassified = (Button) v.findViewById(R.id.button_unclassified);
        // The service's display name fills the format placeholder of the button label.
        btn_unclassified.setText(String.format(
                getResources().getString(R.string.dialog_release_detect_off_btn_msg),
                psinfo_ex.mPsInfo.getDisplayServiceName()));
        btn_unclassified.setOnClickListener(new OnButtonClick());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The static save-as flag decides the dialog message.
        if (mIsSaveAs) {
            builder.setMessage(getResources().getString(R.string.txt_save_as_title));
        } else {
            builder.setMessage(getResources().getString(
                    R.string.dialog_release_detect_off_msg));
        }
        builder.setView(v);
        builder.setNegativeButton(R.string.button_cancel, null);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    /**
     * Shows format buttons according to the document and the image_count argument. Each visible
     * button returns its own view id.
     */
    private AlertDialog createSendSelectDialog(int image_count)
    {
        MyLog.d(TAG, "createSendSelectDialog");

        // Empty Parent View
        View v = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_scan_send_select, new LinearLayout(getActivity()), true);

        Button btn_searchable_pdf_all_page = (Button) v.findViewById(R.id.searchable_pdf_all_page);
        // The searchable-PDF option appears only when getSearchableMode() returns 1.
        if (mDocumentInfo.getSearchableMode() == 1) {
            btn_searchable_pdf_all_page.setOnClickListener(new SendSelectOnClickListener());
        } else {
            btn_searchable_pdf_all_page.setVisibility(View.GONE);
        }

        Button btn_pdf_all_page = (Button) v.findViewById(R.id.pdf_all_page);
        // The all-pages PDF option appears only for documents with more than one image.
        if (mDocumentInfo.getImageCount() > 1) {
            btn_pdf_all_page.setOnClickListener(new SendSelectOnClickListener());
        } else {
            btn_pdf_all_page.setVisibility(View.GONE);
        }

        Button btn_pdf_one_page = (Button) v.findViewById(R.id.pdf_one_page);
        // The single-page PDF option is always offered.
        btn_pdf_one_page.setOnClickListener(new SendSelectOnClickListener());

        Button btn_jpeg_one_page = (Button) v.findViewById(R.id.jpeg_one_page);
        // The JPEG option is hidden when the image_count argument equals 2.
        if (image_count == 2) {
        	btn_jpeg_one_page.setVisibility(View.GONE);
        } else {
        	btn_jpeg_one_page.setOnClickListener(new SendSelectOnClickListener());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.dialog_send_select_title));
        builder.setView(v);
        builder.setNegativeButton(R.string.button_cancel, null);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }
    
    /**
     * Shared by all send-select buttons. The clicked button's resource id tells the receiver which
     * format was picked.
     */
    private class SendSelectOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            dismiss();

            Intent i = new Intent();
            i.putExtra(EXTRA_DATA_SEND_SELECT, v.getId());
            
            Fragment fragment = getTargetFragment();
            if (fragment != null) {
                // The request code is fixed to REQUEST_CODE_SEND_SELECT instead of being read from
                // getTargetRequestCode.
                fragment.onActivityResult(REQUEST_CODE_SEND_SELECT, Activity.RESULT_OK, i);
            }
        }
    }

    /**
     * Resolves the service setting that applies to the document, to name it in the error text. It
     * then configures the re-release or re-authenticate button, the save-as button and the help
     * button.
     */
    private AlertDialog createErrorDialog(
            final HashMap<String, ProcessingSettingInfo> infoHashMap, final Boolean isUseDefault,
            final int classificationType)
    {
        MyLog.d(TAG, "createErrorDialog");
        // A null flag counts as false here. The raw isUseDefault is still checked for null further
        // down.
        final boolean useDefault = Boolean.TRUE.equals(isUseDefault);
        // Empty Parent View
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_scan_show_error,
                new LinearLayout(getActivity()), true);

        ProcessingSettingInfo ps_info = null;
        String displayServiceName = null;
        if(infoHashMap != null) {
            // Types 1 to 4 look up their own key. Type 5 uses the classification's setting only
            // when default routing is on, and "unclassified" otherwise. Any other type leaves
            // ps_info null.
            switch (mDocumentInfo.getDocumentType()) {
                case 1:
                    ps_info = infoHashMap.get("document");
                    break;
                case 2:
                    ps_info = infoHashMap.get("card");
                    break;
                case 3:
                    ps_info = infoHashMap.get("receipt");
                    break;
                case 4:
                    ps_info = infoHashMap.get("photo");
                    break;
                case 5:
                    if (useDefault && classificationType == 1) {
                        ps_info = infoHashMap.get("document");
                    } else if (useDefault && classificationType == 2) {
                        ps_info = infoHashMap.get("card");
                    } else if (useDefault && classificationType == 3) {
                        ps_info = infoHashMap.get("receipt");
                    } else if (useDefault && classificationType == 4) {
                        ps_info = infoHashMap.get("photo");
                    } else {
                        ps_info = infoHashMap.get("unclassified");
                    }
                    break;
            }
            // A missing setting or a "none" service yields a null name for SDKErrorManager.
            if(ps_info == null || "none".equals(ps_info.getExternalService())) {
                displayServiceName = null;
            } else {
                displayServiceName = ps_info.getDisplayServiceName();
            }
        }

        // True when a retry would route the same way as before. Example: type 3 with
        // classification 3 and useDefault, or type 3 with classification 0 and no default, gives
        // true. Type 3 with classification 2 and useDefault gives false, so retry only shows a
        // warning message.
        boolean isSameUseDefault = false;
        if ((mDocumentInfo.getDocumentType() == classificationType
                && useDefault) ||
                (mDocumentInfo.getDocumentType() == 1 &&
                        classificationType == 0  && !useDefault) ||
                (mDocumentInfo.getDocumentType() == 2 &&
                        classificationType == 0  && !useDefault) ||
                (mDocumentInfo.getDocumentType() == 3 &&
                        classificationType == 0  && !useDefault) ||
                (mDocumentInfo.getDocumentType() == 4 &&
                        classificationType == 0  && !useDefault) ||
                (mDocumentInfo.getDocumentType() == 5 &&
                        classificationType == 5  && useDefault)) {
            isSameUseDefault = true;
        }
        TextView scan_re_release_button = (TextView)v.findViewById(R.id.scan_re_release_button);
        // Active only for status 7 when the use-default flag was supplied. Otherwise the button
        // becomes INVISIBLE, which keeps its layout space.
        if (mDocumentInfo.getStatus() == 7 && isUseDefault != null) {
            // Re-authentication is offered only for an authorization error code with known
            // services that report not authorized. A null mExtServicesInfo falls through to
            // re-release.
            if (SDKErrorManager.isAuthorizedErrorCode(mDocumentInfo.getErrorCode()) && mExtServicesInfo != null && !mExtServicesInfo.isAuthorized()) {
                scan_re_release_button.setText(getResources().getString(R.string.button_re_authenticate));
                scan_re_release_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (getActivity() != null) {
                            // Starting SettingActivity before SaveServiceActivity stacks the
                            // save-service screen on top of settings. The host activity is then
                            // finished.
                            startActivity(SettingActivity.createIntent(getActivity()));
                            startActivity(SaveServiceActivity.createIntent(getActivity()));
                            getActivity().finish();
                        }
                    }
                });
            } else {
                scan_re_release_button.setText(getResources().getString(R.string.button_re_release));
                // Copied into a final local so the anonymous listener can capture it.
                final boolean setUseDefault = isSameUseDefault;
                scan_re_release_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (setUseDefault) {
                            Intent i = new Intent();
                            i.putExtra(EXTRA_DATA_DOCUMENT_TYPE, mDocumentInfo.getDocumentType());
                            Fragment fragment = getTargetFragment();
                            if (fragment != null) {
                                // Always reports REQUEST_CODE_RETRY, whatever code this dialog was
                                // created with.
                                fragment.onActivityResult(REQUEST_CODE_RETRY, Activity.RESULT_OK, i);
                            }
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(getResources().getString(
                                    R.string.dialog_retry_wrong_msg));
                            builder.setPositiveButton(R.string.btn_ok, null);
                            builder.create().show();
                        }
                    }
                });
            }
        } else {
            scan_re_release_button.setVisibility(View.INVISIBLE);
        }
        TextView scan_save_as_button = (TextView)v.findViewById(R.id.scan_save_as_button);
        scan_save_as_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard is cleared here so the show call below is not rejected before
                // onDismiss runs.
                dismiss();
                dialogShowing = false;
                // Without default routing, save-as opens the service-list dialog (code 1); with
                // it, the single-service dialog (code 2). Both run in save-as mode.
                if (!useDefault) {
                    ScanDetailDialog.newInstance(true, getTargetFragment(),
                            1, mDocumentInfo, infoHashMap, classificationType)
                            .show(getFragmentManager());
                } else {
                    ScanDetailDialog.newInstance(true, getTargetFragment(),
                            2, mDocumentInfo, infoHashMap, classificationType)
                            .show(getFragmentManager());
                }
            }
        });

        // Save-as is hidden when no target exists or status is not 7. In both cases the re-release
        // button is switched to wrap-content sizing.
        if (!isReleaseEnable(mDocumentInfo, infoHashMap, useDefault, classificationType)) {
            scan_save_as_button.setVisibility(View.GONE);
            scan_re_release_button.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
        } else if (mDocumentInfo.getStatus() == 7) {
            scan_save_as_button.setVisibility(View.VISIBLE);
        } else {
            scan_save_as_button.setVisibility(View.GONE);
            scan_re_release_button.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        // These three error codes remove the re-release button whatever the earlier status checks
        // decided.
        if ("B11Fg102".equals(mDocumentInfo.getErrorCode()) ||
                "B11Fg103".equals(mDocumentInfo.getErrorCode()) ||
                "B11Fg105".equals(mDocumentInfo.getErrorCode())) {
            scan_re_release_button.setVisibility(View.GONE);

            //rightが表示される場合のみrightにする。
            if (scan_save_as_button.getVisibility() == View.VISIBLE) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(scan_save_as_button.getLayoutParams());
                lp.gravity = Gravity.RIGHT;
                // Wrap-content sizing lets the right gravity take effect inside the button row.
                lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                scan_save_as_button.setLayoutParams(lp);
            }
        }

        // Index 0 of the returned list is used as the title, 1 as the message and 2 as the help
        // URL for the button below.
        final ArrayList<String> arrayMsg = SDKErrorManager.getDocumentError(mDocumentInfo.getErrorCode(),
                mDocumentInfo.getReleaseDisplayServiceName(), displayServiceName, mDocumentInfo.getScannerType(),
        		mExtServicesInfo, mDocumentInfo.getFileSize());

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(arrayMsg.get(0));
        alertDialog.setMessage(arrayMsg.get(1));
        alertDialog.setView(v);
        // Opens the help page from arrayMsg in WebViewActivity. FLAG_ACTIVITY_NEW_TASK is set on
        // the Intent before it starts.
        alertDialog.setNegativeButton(R.string.button_error_resolution, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(getActivity(), WebViewActivity.class);
                i.putExtra("web_view_title", getResources().getString(
                        R.string.pref_title_help));
                i.putExtra("web_url", arrayMsg.get(2));
                i.putExtra("type", 1014);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
        // Close only dismisses the dialog and sends no result.
        alertDialog.setPositiveButton(R.string.button_close,null);

        AlertDialog dialog = alertDialog.create();
        // Anchored to the bottom like the other dialogs built here.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }
}
