/*
 * Shows one scanned document's pages in a swipeable pager and lets the user rename it, send it
 * again to an external service, open an error dialog, request a searchable PDF, share pages as
 * JPEG or PDF, and edit pages by deleting or rotating them. A presenter loads the page list and
 * calls back setImgData. onResume fetches the external services list and the image processing
 * settings, then decides which action icons to show. Each server change goes through
 * SCloudSdkManager.updateDocument, with results coming either from click listeners or through
 * onActivityResult. The mIsRenaming and mIsEditing flags switch which headers and toolbars are
 * visible, and sharing runs in a static SendToTask.
 */
package com.belnonex.pfu.scloud;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.pdf.PDFCreate;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.EditInfoListManager;
import com.belnonex.pfu.scloud.util.FileUtils;
import com.belnonex.pfu.scloud.util.ImageCacheDisk;
import com.belnonex.pfu.scloud.util.MyAlertDialogFragment;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.MyProgressDialog;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;
import com.belnonex.pfu.scloud.util.SCloudSdkManager.GetDocumentCallbacks;
import com.belnonex.pfu.scloud.util.SCloudSdkManager.GetDocumentListByUnitIDCallbacks;
import com.belnonex.pfu.scloud.util.SCloudSdkManager.GetExtServicesListCallbacks;
import com.belnonex.pfu.scloud.util.SCloudSdkManager.GetImageProcSettingCallbacks;
import com.belnonex.pfu.scloud.util.SCloudSdkManager.UpdateDocumentCallbacks;
import com.belnonex.pfu.scloud.util.SDKErrorManager;
import com.belnonex.pfu.scloud.widget.GestureImageViewPager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Implements ScanDetailPresenter.Callbacks so the presenter can hand over the page list through
 * setImgData and drop it through resetImgData.
 */
public class ScanDetailFragment extends Fragment implements ScanDetailPresenter.Callbacks {

    private static final String TAG = "ScanDetailFragment";

    /**
     * Bundle key under which getInstance stores the document and onCreate reads it back.
     */
    public static final String ARG_DOCUMENT_INFO = "document_info";

    /**
     * Current document, read from the arguments in onCreate. After a successful rename it is
     * replaced with a freshly fetched copy, so later actions use the server's new values.
     */
    private MyDocumentInfo mDocumentInfo;

    private ViewPager mViewPager;
    private ScanDetailAdapter mAdapter;
    /**
     * Created in onViewCreated with this fragment's document ID and destroyed in onDestroyView.
     */
    private ScanPresenter mPresenter;
    /**
     * Shared blocking progress dialog. onActivityResult ignores new results while it is showing,
     * so requests started from there do not overlap.
     */
    private MyProgressDialog mProgressDialog;

    private Toolbar mToolbar;
    private LinearLayout mTopLayout;
    private LinearLayout mBottomLayout;
    private LinearLayout mTopLayoutRename;

    private RelativeLayout mSeekBarLayout;
    private SeekBar mSeekBar;
    private TextView mSeekBarText;

    private TextView mFileNameText;
    private Button mRenameButton;
    private Button mDecideButton;
    private Button mKeyboardButton;
    private TextView mMessageText;
    private TextView mSection1;
    private TextView mSection2;
    private TextView mSection3;
    private Button mCandidate1;
    private Button mCandidate2;
    private Button mCandidate3;
    private TextView mNoCandidateText;
    private ScrollView mScrollView;
    private Button mCandidateButton;
    private ImageButton mClearButton;
    private ImageView mSearchablePdfImage;
    private TextView mShowErrorImage;
    private ImageView mReReleaseIconImage;
    private ImageView mSendToImage;

    private EditText mRenameEdit;
    /**
     * Format string that takes the page label, for example "3/5". It is read from the application
     * context when the fragment object is constructed.
     */
    private String mPageSuffix = MyApplication.getAppContext().getResources().getString(R.string.text_scan_page);
    /**
     * Number of pages from the last setImgData call; 0 when the presenter delivered null.
     */
    private int mImageCount;
    /**
     * Seek-bar progress units per page, equal to SEEK_BAR_MAX_PRO / (pages - 1). With 5 pages it
     * is 250, so page index 2 sits at progress 500.
     */
    private float mSeekScale;
    /**
     * Index of the page the pager shows. Share, delete and rotate all act on this page.
     */
    private int mCurrentPagePosition;
    /**
     * True between RenameOnClickListener and quitRename. While it is set, taps on the pager do not
     * toggle the overlays.
     */
    private boolean mIsRenaming = false;
    /**
     * External services list cached by onResume. It stays null until the first request succeeds,
     * and getExternalServicesInfo returns null while it is.
     */
    private ArrayList<ExternalServicesInfo> mServicesList = null;
    /**
     * Service name for which the rename button and the searchable PDF icon are never shown;
     * compared ignoring case.
     */
    private String MAIL_SERVICE = "ScanSnap Mail";

    /**
     * Static, so every instance of this fragment shares it. A new share request cancels the
     * previous task, and onDestroyView cancels and clears it.
     */
    private static SendToTask mSendToTask;
    /**
     * Image processing settings keyed by "document", "card", "receipt", "photo" and
     * "unclassified". onResume loads them once for the document's profile.
     */
    private HashMap<String, ProcessingSettingInfo> mHashMap;
    /**
     * Boxed, so null means the settings are not loaded yet. onResume fetches again until both this
     * field and mHashMap are set.
     */
    private Boolean mIsUseDefault;
    /**
     * Classification type from the processing settings. Values 1, 2, 3 and 4 select the
     * "document", "card", "receipt" and "photo" entries in the lookups below.
     */
    private int m_nClassificationType;

    /**
     * Layout holding the edit icon. It is hidden in rename and edit mode and is toggled together
     * with the other overlays.
     */
    private LinearLayout       mEditableImageLayout;
    /**
     * Delete and rotate toolbar, shown only in edit mode.
     */
    private LinearLayout       mEditBottomLayout;
    private ImageView          mEditableImage;
    private ImageButton        mEditDeleteButton;
    private ImageButton        mRotateLeftButton;
    private ImageButton        mRotateRightButton;
    /**
     * Commit button, found in the activity's toolbar rather than in this fragment's layout.
     */
    private ImageButton        mEditCommitButton;

    /**
     * True from the tap on the edit icon until the edit view is left, cancelled or committed.
     */
    private boolean            mIsEditing;
    /**
     * True once any page carries a deletion or a rotation. It is passed to every updateDocument
     * call and decides whether cancelling asks for confirmation.
     */
    private boolean            mIsEdited;
    /**
     * Pages that would remain after the marked deletions. It starts at mImageCount and decides
     * whether the delete button may be enabled.
     */
    private int                mPageNuRemain;
    private AlertDialog        mCancelEditDlg;

    public EditInfoListManager mFileEditInfoManager;  /* Edit information management class */

    /**
     * Seek bar range; page positions are spread evenly from 0 to 1000.
     */
    public static final int SEEK_BAR_MAX_PRO = 1000;

    /**
     * Factory that stores the document in the arguments bundle. The framework keeps the arguments
     * when it recreates the fragment, and onCreate reads them back.
     */
    public static ScanDetailFragment getInstance(MyDocumentInfo documentInfo) {

        ScanDetailFragment fragment = new ScanDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DOCUMENT_INFO, documentInfo);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        MyLog.d(TAG, "onCreate");
        // Relies on the fragment having been created through getInstance; otherwise getArguments
        // returns null here.
        mDocumentInfo = (MyDocumentInfo) getArguments().getSerializable(ARG_DOCUMENT_INFO);

    }

    // Setting Page Display
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        MyLog.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_scan_detail, container, false);

        mTopLayout = (LinearLayout) view.findViewById(R.id.scan_detail_top_layout);
        mBottomLayout = (LinearLayout) view.findViewById(R.id.scan_detail_bottom_layout);
        mTopLayoutRename = (LinearLayout) view.findViewById(R.id.scan_detail_top_layout_rename);

        mKeyboardButton = (Button) view.findViewById(R.id.title_rename_softkeyboard);
        mCandidateButton = (Button) view.findViewById(R.id.title_rename_candidate);
        // Both input-mode buttons share one listener class, which tells them apart by view ID.
        mKeyboardButton.setOnClickListener(new InputMethodOnClickListener());
        mCandidateButton.setOnClickListener(new InputMethodOnClickListener());

        mRenameEdit = (EditText) view.findViewById(R.id.scan_detail_title_rename);
        mScrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        mMessageText = (TextView) view.findViewById(R.id.title_candidate_text);
        mSection1 = (TextView) view.findViewById(R.id.title_candidate1_section);
        mSection2 = (TextView) view.findViewById(R.id.title_candidate2_section);
        mSection3 = (TextView) view.findViewById(R.id.title_candidate3_section);
        mCandidate1 = (Button) view.findViewById(R.id.title_candidate1);
        mCandidate2 = (Button) view.findViewById(R.id.title_candidate2);
        mCandidate3 = (Button) view.findViewById(R.id.title_candidate3);
        mNoCandidateText = (TextView) view.findViewById(R.id.title_no_candidate);
        mClearButton = (ImageButton) view.findViewById(R.id.title_clear_button);
        // Clearing the text fires afterTextChanged, which then disables the decide button and
        // hides this clear button.
        mClearButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    mRenameEdit.getEditableText().clear();
                }
        });

        // Touching the edit field switches to keyboard mode: the keyboard button is highlighted
        // and every candidate row and section label is hidden.
        mRenameEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mKeyboardButton.setBackgroundResource(R.drawable.input_method_selected_selector);
                    mCandidateButton.setBackgroundResource(R.drawable.input_method_unselected_selector);
                    mNoCandidateText.setVisibility(View.GONE);
                    mSection1.setVisibility(View.GONE);
                    mSection2.setVisibility(View.GONE);
                    mSection3.setVisibility(View.GONE);
                    mCandidate1.setVisibility(View.GONE);
                    mCandidate2.setVisibility(View.GONE);
                    mCandidate3.setVisibility(View.GONE);
                }
                // Returning false lets the EditText still handle the touch, so it takes focus and
                // places the cursor.
                return false;
            }
        });
        mRenameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString().trim()
                        .replaceAll("^[\\s\u3000]*", "")
                        .replaceAll("[\\s\u3000]*$", "");
                // Decide stays disabled for an empty name and for a name equal to the current file
                // name, so only a real change can be submitted. The clear button is shown whenever
                // there is text.
                if (TextUtils.isEmpty(str)) {
                    mDecideButton.setEnabled(false);
                    mClearButton.setVisibility(View.INVISIBLE);

                } else if (TextUtils.equals(str, mDocumentInfo.getFileName())) {
                    mDecideButton.setEnabled(false);
                    mClearButton.setVisibility(View.VISIBLE);
                } else {
                    mDecideButton.setEnabled(true);
                    mClearButton.setVisibility(View.VISIBLE);
                }

            }

        });
        // The toolbar belongs to the host activity, not to this fragment's layout, so it may be
        // null.
        mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        if (mToolbar != null) {
            // Hidden at first; the toggle at the end of setImgData makes it visible.
            mToolbar.setVisibility(View.INVISIBLE);
            // Measuring with UNSPECIFIED specs gives the toolbar's natural height before any
            // layout pass has run.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            mToolbar.measure(widthMeasureSpec, heightMeasureSpec);
            int mToolbarHeight = mToolbar.getMeasuredHeight();
            RelativeLayout.LayoutParams tLayoutParams = (RelativeLayout.LayoutParams) mTopLayout
                    .getLayoutParams();
            // Moves the normal and rename headers below the toolbar by its measured height, so the
            // toolbar does not cover them.
            tLayoutParams.topMargin = mToolbarHeight;
            mTopLayout.setLayoutParams(tLayoutParams);

            RelativeLayout.LayoutParams tRLayoutParams = (RelativeLayout.LayoutParams) mTopLayoutRename
                    .getLayoutParams();
            tRLayoutParams.topMargin = mToolbarHeight;
            mTopLayoutRename.setLayoutParams(tRLayoutParams);
        }

        mViewPager = (ViewPager) view.findViewById(R.id.scan_detail_viewpager);
        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());

        mSeekBarLayout = (RelativeLayout) view.findViewById(R.id.scan_detail_seekbar_layout);
        mSeekBar = (SeekBar) view.findViewById(R.id.scan_detail_seekbar);
        mSeekBar.setOnSeekBarChangeListener(new MyOnSeekBarChangeListener());
        mSeekBarText = (TextView) view.findViewById(R.id.scan_detail_seekbar_text);

        mFileNameText = (TextView) view.findViewById(R.id.scan_detail_title_text);
        // Replaced by the view that ellipTextView returns, which cuts long names at the end.
        mFileNameText = CommonUtils.ellipTextView(mFileNameText,
                TextUtils.TruncateAt.END);
        mFileNameText.setText(mDocumentInfo.getFileName());

        mRenameButton = (Button) view.findViewById(R.id.scan_detail_rename_button);
        mRenameButton.setOnClickListener(new RenameOnClickListener());

        mDecideButton = (Button) view.findViewById(R.id.scan_detail_decide_button);
        mDecideButton.setOnClickListener(new DecideOnClickListener());

        mSearchablePdfImage = (ImageView) view.findViewById(R.id.scan_detail_searchable_pdf_icon);
        mSearchablePdfImage.setOnClickListener(new SearchablePdfOnClickListener());
        mSearchablePdfImage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Only DOWN and UP change the highlight. Returning false lets the click
                    // listener still fire, and the other icons below follow the same pattern.
                    mSearchablePdfImage.setBackgroundColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mSearchablePdfImage.setBackgroundColor(getResources().getColor(R.color.white_to_formaldark_daynight_bg));
                }
                return false;
            }
        });
        mShowErrorImage = (TextView) view.findViewById(R.id.scan_detail_show_error);
        mShowErrorImage.setOnClickListener(new ErrorOnClickListener());
        mShowErrorImage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mShowErrorImage.setBackgroundColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mShowErrorImage.setBackgroundColor(getResources().getColor(R.color.white_to_formaldark_daynight_bg));
                }
                return false;
            }
        });
        mReReleaseIconImage = (ImageView) view.findViewById(R.id.scan_detail_re_release_icon);
        mReReleaseIconImage.setOnClickListener(new ReReleaseOnClickListener());
        mReReleaseIconImage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mReReleaseIconImage.setBackgroundColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mReReleaseIconImage.setBackgroundColor(getResources().getColor(R.color.white_to_formaldark_daynight_bg));
                }
                return false;
            }
        });

        mSendToImage = (ImageView) view.findViewById(R.id.scan_detail_sendto_icon);
        mSendToImage.setOnClickListener(new ShareOnClickListener());
        // The share icon appears only when the document has at least one image.
        if (mDocumentInfo.getImageCount() > 0) {
            mSendToImage.setVisibility(View.VISIBLE);
        }
        mSendToImage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mSendToImage.setBackgroundColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mSendToImage.setBackgroundColor(getResources().getColor(R.color.white_to_formaldark_daynight_bg));
                }
                return false;
            }
        });

        mEditableImageLayout = (LinearLayout) view.findViewById(R.id.scan_detail_bottom_layout_editable);

        mEditBottomLayout = (LinearLayout) view.findViewById(R.id.scan_detail_bottom_layout_edit_toolbar);

        mEditableImage = (ImageView) view.findViewById(R.id.scan_detail_editable_icon);
        mEditDeleteButton = (ImageButton) view.findViewById(R.id.edit_delete_button);
        mRotateLeftButton = (ImageButton) view.findViewById(R.id.rotate_left_button);
        mRotateRightButton = (ImageButton) view.findViewById(R.id.rotate_right_button);
        // Looked up inside the activity toolbar, so this line needs mToolbar to be non-null.
        mEditCommitButton = (ImageButton) mToolbar.findViewById(R.id.scan_detail_btn_edit_commit);

        mEditableImage.setOnClickListener(new EditOnClickListener());
        mEditableImage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mEditableImage.setBackgroundColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mEditableImage.setBackgroundColor(getResources().getColor(R.color.white_to_formaldark_daynight_bg));
                }
                return false;
            }
        });

        mEditDeleteButton.setOnClickListener(new EditDeleteOnClickListener());
        mEditDeleteButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mEditDeleteButton.setBackgroundColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mEditDeleteButton.setBackgroundColor(getResources().getColor(R.color.white_to_formaldark_daynight_bg));
                }
                return false;
            }
        });
        mRotateLeftButton.setOnClickListener(new EditRotateLeftOnClickListener());
        mRotateLeftButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mRotateLeftButton.setBackgroundColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mRotateLeftButton.setBackgroundColor(getResources().getColor(R.color.white_to_formaldark_daynight_bg));
                }
                return false;
            }
        });
        mRotateRightButton.setOnClickListener(new EditRotateRightOnClickListener());
        mRotateRightButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mRotateRightButton.setBackgroundColor(getResources().getColor(R.color.gray_to_darkgray_daynight_textcolor));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mRotateRightButton.setBackgroundColor(getResources().getColor(R.color.white_to_formaldark_daynight_bg));
                }
                return false;
            }
        });

        mEditCommitButton.setOnClickListener(new EditCommitOnClickListener());

        return view;

    }

    // Display according to display setting information
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        MyLog.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // The adapter receives the page-tap listener and this fragment, and is attached to the
        // pager before the presenter is asked to load.
        mAdapter = new ScanDetailAdapter(getActivity(),
                new MyOnPageClickListener(), this);
        mViewPager.setAdapter(mAdapter);
        mPresenter = new ScanDetailPresenter(getActivity(), getLoaderManager(),
                getFragmentManager(), this, mDocumentInfo.getDocumentId());
        // Starts loading the page list, passing on whether the document is a PDF unit. Results
        // come back through setImgData or resetImgData.
        mPresenter.load(mDocumentInfo.isPdfUnitID());
        mProgressDialog = new MyProgressDialog(getActivity());

    }

    @Override
    public void onDestroyView() {

        MyLog.d(TAG, "onDestroyView");
        // Detaches the adapter from the pager before the adapter is destroyed below.
        mViewPager.setAdapter(null);
        // The task is static, so it is cancelled and the field cleared here; the next share
        // creates a new task.
        if (mSendToTask != null) {
            mSendToTask.destroy();
            mSendToTask = null;
        }
        mPresenter.destroy();
        mAdapter.destroy();
        mProgressDialog.dismiss();
        super.onDestroyView();

    }

    @Override
    public void onResume() {

        MyLog.d(TAG, "onResume");
        super.onResume();
        // Services are fetched only while none are cached. Once they are loaded, each resume only
        // runs setRenameVisible again.
        if (mServicesList == null || mServicesList.size() == 0) {
            // For statuses 1, 9 and 10 with images, the fetched list also decides whether the
            // rename button is shown. Status 7 only caches the list, which the error dialog and
            // the icon checks look up later. Other statuses fetch nothing.
            if ((mDocumentInfo.getStatus() == 1
                    || mDocumentInfo.getStatus() == 9
                    || mDocumentInfo.getStatus() == 10)
                    && mDocumentInfo.getImageCount() > 0) {
                SCloudSdkManager.getExtServicesList(new GetExtServicesListCallbacks() {
                    @Override
                    protected void onSuccess(ArrayList<ExternalServicesInfo> servicesList) {

                        mServicesList = servicesList;
                        // The request is asynchronous, so the button check runs only if the
                        // fragment is still resumed. Otherwise the next onResume runs it from the
                        // cached list.
                        if (isResumed()) {
                            setRenameVisible();
                        }
                    }

                    @Override
                    protected void onFailure(SCloudError error, ArrayList<String> messages) {

                        // Failure is only logged. The list stays null and the next resume tries
                        // again.
                        MyLog.e(TAG, "getExtServicesList#onFailure:" + messages.toString());
                    }
                }, 0);
            } else if (mDocumentInfo.getStatus() == 7) {
                SCloudSdkManager.getExtServicesList(new GetExtServicesListCallbacks() {
                    @Override
                    protected void onSuccess(ArrayList<ExternalServicesInfo> servicesList) {

                        mServicesList = servicesList;
                    }

                    @Override
                    protected void onFailure(SCloudError error, ArrayList<String> messages) {

                        MyLog.e(TAG, "getExtServicesList#onFailure:" + messages.toString());
                    }
                }, 0);
            }
        } else {
            setRenameVisible();
        }

        // Settings are fetched once per fragment instance, for the document's profile ID. After
        // that, the four icon checks run straight from the cached values.
        if (mHashMap != null && mIsUseDefault != null) {
            setReReleaseVisible();
            setShowErrorVisible();
            setShowSearchablePdfVisible();
            setShowEditableIconVisible();
        } else {
            SCloudSdkManager.getImageProcSetting(new GetImageProcSettingCallbacks() {
                @Override
                    protected void onSuccess(HashMap<String, ProcessingSettingInfo> hashMap,
                                         boolean isUseDefault, int fiProfileID, int iDocMerge,
                                         boolean bIgnoreCheckDia, String szAppliTermID,
                                         int groupOrder, int processMode,
                                         boolean stampNohold, boolean localStorageSave, int classificationType) {
                    MyLog.d(TAG, "onSuccess");
                    mHashMap = hashMap;
                    mIsUseDefault = isUseDefault;
                    m_nClassificationType = classificationType;
                    // Icons are updated only while the fragment is resumed; a later onResume
                    // reuses the cached values.
                    if (isResumed()) {
                        setReReleaseVisible();
                        setShowErrorVisible();
                        setShowSearchablePdfVisible();
                        setShowEditableIconVisible();
                    }
                }

                @Override
                protected void onFailure(SCloudError error, ArrayList<String> messages) {
                    // Failure is only logged. Both cached fields stay null, so the next resume
                    // asks again.
                    MyLog.e(TAG, "Failed to getImageProcSetting:" + messages.toString());
                    }
                }, mDocumentInfo.getProfileID());
        }
    }

    /**
     * Asks for confirmation, then sends an updateDocument request for this document. After a fixed
     * wait it returns to the trace screen.
     */
    private class SearchablePdfOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.filetype_searchable_pdf_confirm_msg);
            builder.setPositiveButton(
                    getResources().getString(R.string.btn_okey),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            mProgressDialog.show();
                            mProgressDialog.setMessage(getActivity().getResources().getString(R.string.progress_reloading));
                            // With default settings, classification 1 to 4 is passed unchanged and
                            // any other value becomes 5. Without default settings, the document's
                            // own type is kept. For example, default settings with classification
                            // 0 give 5.
                            int candidateType;
                            if (mIsUseDefault) {
                                if (m_nClassificationType == 1) {
                                    candidateType = 1;
                                } else if (m_nClassificationType == 2) {
                                    candidateType = 2;
                                } else if (m_nClassificationType == 3) {
                                    candidateType = 3;
                                } else if (m_nClassificationType == 4) {
                                    candidateType = 4;
                                } else {
                                    candidateType = 5;
                                }
                            } else {
                                candidateType = mDocumentInfo.getDocumentType();
                            }
                            // Static flag in SDKErrorManager, set before each update to mark
                            // whether it is a rename. This update is not a rename.
                            SDKErrorManager.isRenameUpdateDocument = false;
                            SCloudSdkManager.updateDocument(new UpdateDocumentCallbacks() {
                                @Override
                                protected void onSuccess() {

                                    MyLog.d(TAG, "onSuccess");
                                    // Waits 5000 ms, closes the dialog, then opens
                                    // ScanTraceActivity only if the fragment is still attached and
                                    // resumed.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            mProgressDialog.dismiss();
                                            if(getActivity() != null && isResumed()) {
                                                Intent intent = ScanTraceActivity.createIntent();
                                                startActivity(intent);
                                            }
                                        }
                                    }, 5000L);
                                }

                                @Override
                                protected void onFailure(SCloudError error, ArrayList<String> messages) {

                                    MyLog.e(TAG, "Failed to update the document:"
                                            + messages.toString());
                                    mProgressDialog.dismiss();
                                    // Code 66564 gets a dialog whose button finishes the activity;
                                    // any other code just shows the error.
                                    if(error.getErrCode() == 66564) {
                                        AlertDialogFragment dialog = AlertDialogFragment.getInstance(error, messages);
                                        dialog.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
                                            @Override
                                            public void onClick() {
                                                if(getActivity() != null && isResumed()) {
                                                    getActivity().finish();
                                                }
                                            }
                                        });
                                        dialog.show(getFragmentManager(), TAG);
                                    } else {
                                        AlertDialogFragment.getInstance(error, messages).show(
                                                getFragmentManager(), TAG);
                                    }
                                }

                            }, mDocumentInfo.getDocumentId(), candidateType, null, null, null, mDocumentInfo.isPdfUnitID(), isEdited(), null, null);
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.button_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            AlertDialog alertDialog = builder.create();
            // Places the confirmation dialog at the bottom of the screen.
            alertDialog.getWindow().setGravity(Gravity.BOTTOM);
            alertDialog.show();
        }

    }

    /**
     * Switches the rename panel between keyboard mode and the list of suggested titles.
     */
    private class InputMethodOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.title_rename_softkeyboard) {
                mKeyboardButton.setBackgroundResource(R.drawable.input_method_selected_selector);
                mCandidateButton.setBackgroundResource(R.drawable.input_method_unselected_selector);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT is a request; the system may still keep the keyboard hidden.
                imm.showSoftInput(mRenameEdit, InputMethodManager.SHOW_IMPLICIT);
                mNoCandidateText.setVisibility(View.GONE);
                mSection1.setVisibility(View.GONE);
                mSection2.setVisibility(View.GONE);
                mSection3.setVisibility(View.GONE);
                mCandidate1.setVisibility(View.GONE);
                mCandidate2.setVisibility(View.GONE);
                mCandidate3.setVisibility(View.GONE);
            } else if (v.getId() == R.id.title_rename_candidate) {
                mCandidateButton.setBackgroundResource(R.drawable.input_method_selected_selector);
                mKeyboardButton.setBackgroundResource(R.drawable.input_method_unselected_selector);
                // Rebuilds the candidate rows from the current document each time candidate mode
                // is chosen.
                createCandidateLayout();

            }
        }
    }

    // Rename process
    private class DecideOnClickListener implements View.OnClickListener {

        /**
         * Checks the typed name and, if it is accepted, renames the document on the server. It
         * then reloads the document, stores it and broadcasts action_complete_rename.
         */
        @Override
        public void onClick(View view) {

            String fileName = mRenameEdit.getText().toString().trim()
                    .replaceAll("^[\\s\u3000]*", "")
                    .replaceAll("[\\s\u3000]*$", "");
            final String fileName1 = fileName;
            // Checked against a limit of 90. Result 1 shows the empty-name message, 2 the too-long
            // message and 3 the illegal-character message, and each of these leaves rename mode.
            // Any other value goes ahead with the rename.
            int fileNameResult = CommonUtils.checkNewFileName(fileName, 90);
            if (fileNameResult == 1) {
                Toast.makeText(getActivity(), getResources().getString(R.string.err_msg_rename_file_null),
                        Toast.LENGTH_LONG).show();
                quitRename();
            } else if (fileNameResult == 2) {
                // API levels above 30 get a dialog with one OK button; older levels get a toast.
                if (Build.VERSION.SDK_INT > 30) { // if SDK version more than Android 11 (R)
                    MyAlertDialogFragment dialog = MyAlertDialogFragment.getInstance(
                            null,
                            MyApplication.getAppContext().getResources().getString(R.string.err_msg_rename_file_too_long),
                            1,
                            MyApplication.getAppContext().getResources().getString(R.string.btn_okey),
                            null);
                    dialog.OnDialogButtonOKClick(new MyAlertDialogFragment.OnDialogOKClickListener() {
                        @Override
                        public void onOkClicked() {

                        }
                    });
                    dialog.show(getFragmentManager(), "alert_dialog");
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_msg_rename_file_too_long),
                            Toast.LENGTH_LONG).show();
                }
                quitRename();
            } else if (fileNameResult == 3) {
                Toast.makeText(getActivity(), getResources().getString(R.string.err_msg_rename_file_illegal_letter),
                        Toast.LENGTH_LONG).show();
                quitRename();
            } else {
                mProgressDialog.show();
                mProgressDialog.setMessage(getActivity().getResources().getString(R.string.progress_renaming));
                final int candidateType;
                int originalType = mDocumentInfo.getDocumentType();
                // Classification 1 to 4 replaces the document's type whatever mIsUseDefault says;
                // any other value keeps the document's own type.
                if (m_nClassificationType == 1
                        || m_nClassificationType == 2
                        || m_nClassificationType == 3
                        || m_nClassificationType == 4) {
                    candidateType = m_nClassificationType;
                } else {
                    candidateType = originalType;
                }
                // Marks this update as a rename before the call is made.
                SDKErrorManager.isRenameUpdateDocument = true;
                SCloudSdkManager.updateDocument(new UpdateDocumentCallbacks() {
                    @Override
                    protected void onSuccess() {

                        MyLog.d(TAG, "onSuccess");
                        // PDF-unit documents are reloaded as a list by unit ID and turned into one
                        // MyDocumentInfo by ScanTraceFragment. Other documents are reloaded one by
                        // one and copied field by field.
                        if (mDocumentInfo.isPdfUnitID()) {
                            SCloudSdkManager.getDocumentListByUnitID(new GetDocumentListByUnitIDCallbacks() {
                                @Override
                                protected void onSuccess(ArrayList<DocumentInfo> documentInfos) {

                                    mFileNameText.setText(fileName1);
                                    mDocumentInfo = ScanTraceFragment.getMyDocumentInfoFromDocumentList(documentInfos);
                                    // Stores the reloaded documents locally. The broadcast that
                                    // follows tells listeners the rename has finished.
                                    EntityManager.saveDocumentByUnitId(documentInfos);
                                    Intent intent = new Intent("action_complete_rename");
                                    LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(intent);
                                    mProgressDialog.dismiss();
                                    quitRename();
                                }

                                @Override
                                protected void onFailure(SCloudError error, ArrayList<String> messages) {

                                    MyLog.e(TAG, "Failed to get the document list by unit id:" + messages.toString());
                                    mProgressDialog.dismiss();
                                    if(error.getErrCode() == 66564) {
                                        AlertDialogFragment dialog = AlertDialogFragment.getInstance(error, messages);
                                        dialog.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
                                            @Override
                                            public void onClick() {
                                                if(getActivity() != null && isResumed()) {
                                                    getActivity().finish();
                                                }
                                            }
                                        });
                                        dialog.show(getFragmentManager(), TAG);
                                    } else {
                                        AlertDialogFragment.getInstance(error, messages).show(
                                                getFragmentManager(), TAG);
                                    }
                                    // Rename mode is left on both success and failure of the
                                    // reload.
                                    quitRename();
                                }
                            }, mDocumentInfo.getDocumentId(), 0, 0, 0, null, 2);
                        } else {
                            SCloudSdkManager.getDocument(new GetDocumentCallbacks() {
                                @Override
                                protected void onSuccess(DocumentInfo documentInfo) {

                                    mFileNameText.setText(fileName1);
                                    // Copies every field from the server's copy; the 21st
                                    // constructor argument is fixed to false.
                                    mDocumentInfo = new MyDocumentInfo(
                                            documentInfo.getDocumentId(),
                                            documentInfo.getDocumentType(),
                                            documentInfo.getTitle(),
                                            documentInfo.getTitleCandidate1(),
                                            documentInfo.getTitleCandidate2(),
                                            documentInfo.getTitleCandidate3(),
                                            documentInfo.getExtractedDate(),
                                            documentInfo.getReleaseExternalService(),
                                            documentInfo.getDisplayServiceName(),
                                            documentInfo.getReleaseDate(),
                                            documentInfo.getScanDate(),
                                            documentInfo.getImageCount(),
                                            documentInfo.getStatus(),
                                            documentInfo.getErrorCode(),
                                            documentInfo.isDeleted(),
                                            documentInfo.getMessage(),
                                            documentInfo.getImageID(),
                                            documentInfo.getFileName(),
                                            documentInfo.isEDocumentMode(),
                                            documentInfo.getFileSize(),
                                            false,
                                            documentInfo.getSearchableMode(),
                                            documentInfo.getPdfFileID(),
                                            documentInfo.isCameraMode(),
                                            documentInfo.getProcessedPageCount(),
                                            documentInfo.getProfileID(),
                                            documentInfo.getScannerType(),
                                            documentInfo.getUpdateDate()
                                    );
                                    // Saves the server's copy locally before broadcasting the
                                    // completed rename.
                                    EntityManager.saveDocument(documentInfo);
                                    Intent intent = new Intent("action_complete_rename");
                                    LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(intent);
                                    mProgressDialog.dismiss();
                                    quitRename();
                                }

                                @Override
                                protected void onFailure(SCloudError error, ArrayList<String> messages) {

                                    MyLog.e(TAG, "Failed to get the document:" + messages.toString());
                                    mProgressDialog.dismiss();
                                    if(error.getErrCode() == 66564) {
                                        AlertDialogFragment dialog = AlertDialogFragment.getInstance(error, messages);
                                        dialog.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
                                            @Override
                                            public void onClick() {
                                                if(getActivity() != null && isResumed()) {
                                                    getActivity().finish();
                                                }
                                            }
                                        });
                                        dialog.show(getFragmentManager(), TAG);
                                    } else {
                                        AlertDialogFragment.getInstance(error, messages).show(
                                                getFragmentManager(), TAG);
                                    }
                                    quitRename();
                                }
                            }, mDocumentInfo.getDocumentId());
                        }
                    }

                    @Override
                    protected void onFailure(SCloudError error, ArrayList<String> messages) {

                        MyLog.e(TAG, "Failed to update the document:"
                                + messages.toString());
                        mProgressDialog.dismiss();
                        // On 66564 the dialog will finish the activity, so rename mode is left
                        // only for other codes.
                        if(error.getErrCode() == 66564) {
                            AlertDialogFragment dialog = AlertDialogFragment.getInstance(error, messages);
                            dialog.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {

                                @Override
                                public void onClick() {
                                    if(getActivity() != null && isResumed()) {
                                        getActivity().finish();
                                    }
                                }
                            });
                            dialog.show(getFragmentManager(), TAG);
                        } else {
                            AlertDialogFragment.getInstance(error, messages).show(
                                    getFragmentManager(), TAG);
                            quitRename();
                        }
                    }

                }, mDocumentInfo.getDocumentId(), candidateType, null, null, fileName, mDocumentInfo.isPdfUnitID(), isEdited(), null, null);
            }
        }

    }

    /**
     * Enters rename mode. It swaps the headers, fills the field with the current name, shows the
     * candidate list and moves the pager below the rename header.
     */
    private class RenameOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            mTopLayout.setVisibility(View.INVISIBLE);
            mTopLayoutRename.setVisibility(View.VISIBLE);
            mRenameEdit.setText(mDocumentInfo.getFileName());
            // Stays disabled until afterTextChanged sees a name that differs from the current one.
            mDecideButton.setEnabled(false);
            mScrollView.setVisibility(View.VISIBLE);
            mCandidateButton.setBackgroundResource(R.drawable.input_method_selected_selector);
            mKeyboardButton.setBackgroundResource(R.drawable.input_method_unselected_selector);
            mIsRenaming = true;
            GestureImageViewPager gestureImageView = (GestureImageViewPager) mViewPager;
            // Tells the gesture-aware pager that rename mode is on.
            gestureImageView.setRename(mIsRenaming);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
            if (mToolbar != null) {
                // Pager top margin equals the toolbar height plus the rename header height, for
                // example 56 + 120 = 176 px, so the image starts below both.
                layoutParams.topMargin = mToolbar.getHeight() + mTopLayoutRename.getHeight();
                // The navigation icon becomes a close icon that leaves rename mode instead of
                // finishing the activity.
                mToolbar.setNavigationIcon(R.drawable.close);
                mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        quitRename();
                    }
                });
            } else {
                layoutParams.topMargin = mTopLayoutRename.getHeight();
            }
            mViewPager.setLayoutParams(layoutParams);
            // One service name gets its own message format; every other service shares the general
            // format. Both are filled with the service name.
            if (mDocumentInfo.getReleaseExternalService().equalsIgnoreCase("Evernote")) {
                mMessageText.setText(String.format(getResources().getString(R.string.title_message_text_evernote),
                        mDocumentInfo.getReleaseExternalService()));
            } else {
                mMessageText.setText(String.format(getResources().getString(R.string.title_message_text),
                        mDocumentInfo.getReleaseExternalService()));
            }
            // The seek bar, the action icons and the edit icon are hidden while renaming.
            mSeekBarLayout.setVisibility(View.INVISIBLE);
            mBottomLayout.setVisibility(View.INVISIBLE);
            mEditableImageLayout.setVisibility(View.INVISIBLE);
            createCandidateLayout();
        }

    }

    /**
     * Leaves rename mode and restores the normal view. DecideOnClickListener calls it after every
     * rename attempt, whether it failed or succeeded.
     */
    public void quitRename() {

        mIsRenaming = false;
        GestureImageViewPager gestureImageView = (GestureImageViewPager) mViewPager;
        gestureImageView.setRename(mIsRenaming);
        mTopLayoutRename.setVisibility(View.INVISIBLE);
        mTopLayout.setVisibility(View.VISIBLE);
        mScrollView.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
        // Removes the top margin that was set when rename mode began.
        layoutParams.topMargin = 0;
        mViewPager.setLayoutParams(layoutParams);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the edit field's window token.
        imm.hideSoftInputFromWindow(mRenameEdit.getApplicationWindowToken(), 0);
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(R.drawable.ic_menu_back);
            // Restores normal navigation, which finishes the activity.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
        mSeekBarLayout.setVisibility(View.VISIBLE);
        mBottomLayout.setVisibility(View.VISIBLE);
        mEditableImageLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Opens the send-to dialog with code 5, the same request code onActivityResult uses to start a
     * SendToTask.
     */
    private class ShareOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Takes the file type of the page the pager shows. The default of 1 is used when there
            // are no pages.
            int imageFileType = 1;
            if (mCurrentPagePosition < mAdapter.getData().size()) {
                imageFileType = mAdapter.getData().get(mCurrentPagePosition).getFileType();
            }
            ScanDetailDialog.newInstance(false, ScanDetailFragment.this, 5, mDocumentInfo, imageFileType).show(getFragmentManager());
        }

    }

    /**
     * For status 10 it offers to send the document again to its configured service, as long as
     * that service still matches the document's release service. Otherwise it opens the dialog for
     * choosing a service.
     */
    private class ReReleaseOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (mDocumentInfo.getStatus() == 10) {
                String reRelExternalService = null;
                int originalType = mDocumentInfo.getDocumentType();
                // For types 1 to 4, a service is offered only when the document's release service
                // equals the service configured for that type. With default settings, the
                // classification must also match the type. For example, type 3 with default
                // settings and classification 3, where both names are "X", offers "X".
                switch (originalType) {
                    case 1:
                        if ((!mIsUseDefault || (mIsUseDefault && m_nClassificationType == 1))
                                && mDocumentInfo.getReleaseExternalService().equals(mHashMap.get("document").getExternalService())) {
                            reRelExternalService = mHashMap.get("document").getExternalService();
                        }
                        break;
                    case 3:
                        if ((!mIsUseDefault || (mIsUseDefault && m_nClassificationType == 3))
                                && mDocumentInfo.getReleaseExternalService().equals(mHashMap.get("receipt").getExternalService())) {
                            reRelExternalService = mHashMap.get("receipt").getExternalService();
                        }
                        break;
                    case 2:
                        if ((!mIsUseDefault || (mIsUseDefault && m_nClassificationType == 2))
                                && mDocumentInfo.getReleaseExternalService().equals(mHashMap.get("card").getExternalService())) {
                            reRelExternalService = mHashMap.get("card").getExternalService();
                        }
                        break;
                    case 4:
                        if ((!mIsUseDefault || (mIsUseDefault && m_nClassificationType == 4))
                                && mDocumentInfo.getReleaseExternalService().equals(mHashMap.get("photo").getExternalService())) {
                            reRelExternalService = mHashMap.get("photo").getExternalService();
                        }
                        break;
                    // Type 5 uses the entry for the default classification, unless its service is
                    // "none". The last branch instead needs non-default settings with
                    // classification 5 and uses the "unclassified" entry.
                    case 5:
                        if (mIsUseDefault && m_nClassificationType == 1
                                && !"none".equals(
                                mHashMap.get("document").getExternalService())) {
                            reRelExternalService = mHashMap.get("document").getExternalService();
                        } else if (mIsUseDefault && m_nClassificationType == 2
                                && !"none".equals(
                                mHashMap.get("card").getExternalService())) {
                            reRelExternalService = mHashMap.get("card").getExternalService();
                        } else if (mIsUseDefault && m_nClassificationType == 3
                                && !"none".equals(
                                mHashMap.get("receipt").getExternalService())) {
                            reRelExternalService = mHashMap.get("receipt").getExternalService();
                        } else if (mIsUseDefault && m_nClassificationType == 4
                                && !"none".equals(
                                mHashMap.get("photo").getExternalService())) {
                            reRelExternalService = mHashMap.get("photo").getExternalService();
                        } else if (!mIsUseDefault && m_nClassificationType == 5
                                && !"none".equals(
                                mHashMap.get("unclassified").getExternalService())) {
                            reRelExternalService = mHashMap.get("unclassified").getExternalService();
                        }
                        break;
                }
                // Without a matching service, the user has to choose one.
                if (reRelExternalService == null) {
                    showDialog();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(String.format(getResources().getString(R.string.msg_release_hold),
                            reRelExternalService));
                    builder.setNegativeButton(getResources().getString(R.string.button_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setPositiveButton(getResources().getString(R.string.action_send),
                            new DialogInterface.OnClickListener() {
                                // Sends the update with the chosen type, then after 5000 ms
                                // returns to the trace screen if the fragment is still resumed.
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    mProgressDialog.show();
                                    mProgressDialog.setMessage(getActivity().getResources().getString(R.string.progress_reloading));
                                    int originalType = mDocumentInfo.getDocumentType();
                                    final int candidateType;
                                    // Unlike the rename path, the classification replaces the type
                                    // here only when default settings are in use.
                                    if (mIsUseDefault && (m_nClassificationType == 1
                                            || m_nClassificationType == 2
                                            || m_nClassificationType == 3
                                            || m_nClassificationType == 4)) {
                                        candidateType = m_nClassificationType;
                                    } else {
                                        candidateType = originalType;
                                    }
                                    SDKErrorManager.isRenameUpdateDocument = false;
                                    SCloudSdkManager.updateDocument(new UpdateDocumentCallbacks() {
                                        @Override
                                        protected void onSuccess() {

                                            MyLog.d(TAG, "onSuccess");
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {

                                                    mProgressDialog.dismiss();
                                                    if(getActivity() != null && isResumed()) {
                                                        Intent intent = ScanTraceActivity.createIntent();
                                                        startActivity(intent);
                                                    }
                                                }
                                            }, 5000L);
                                        }

                                        @Override
                                        protected void onFailure(SCloudError error,
                                                                 ArrayList<String> messages) {

                                            MyLog.e(TAG, "Failed to update the document:"
                                                    + messages.toString());
                                            mProgressDialog.dismiss();
                                            if(error.getErrCode() == 66564) {
                                                AlertDialogFragment dialog = AlertDialogFragment.getInstance(error, messages);
                                                dialog.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
                                                    @Override
                                                    public void onClick() {
                                                        if(getActivity() != null && isResumed()) {
                                                            getActivity().finish();
                                                        }
                                                    }
                                                });
                                                dialog.show(getFragmentManager(), TAG);
                                            } else {
                                                AlertDialogFragment.getInstance(error, messages).show(
                                                        getFragmentManager(), TAG);
                                            }
                                        }

                                    }, mDocumentInfo.getDocumentId(), candidateType, null, null, null, mDocumentInfo.isPdfUnitID(), isEdited(), null, null);
                                }
                            });
                    // Non-default settings also get a button for picking another destination,
                    // which opens the same choice dialog.
                    if (!mIsUseDefault) {
                        builder.setNeutralButton(getResources().getString(R.string.txt_save_to_other),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        showDialog();
                                    }
                                });
                    }
                    AlertDialog alertDialog = builder.create();
                    alertDialog.getWindow().setGravity(Gravity.BOTTOM);
                    alertDialog.show();
                }
            } else {
                showDialog();
            }
        }

        /**
         * Passes code 1 for custom settings and 2 for default settings; onActivityResult handles
         * both with the same update.
         */
        private void showDialog() {
            if (!mIsUseDefault) {
                ScanDetailDialog.newInstance(false, ScanDetailFragment.this, 1, mDocumentInfo, mHashMap, m_nClassificationType).show(getFragmentManager());
            } else {
                ScanDetailDialog.newInstance(false, ScanDetailFragment.this, 2, mDocumentInfo, mHashMap, m_nClassificationType).show(getFragmentManager());
            }
        }

    }

    private class ErrorOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Opens the error dialog with code 9, the settings and the matching service info. The
            // service info is null while the services list is not loaded.
            ScanDetailDialog.newInstance(true, ScanDetailFragment.this, 9, mDocumentInfo, mHashMap, mIsUseDefault, m_nClassificationType, getExternalServicesInfo(mDocumentInfo.getReleaseExternalService())).show(getFragmentManager());
        }

    }

    // Put the chosen title candidate into the rename box
    private class CandidateOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Setting the text fires afterTextChanged, which enables decide when the candidate
            // differs from the current name.
            Button b = (Button) v;
            mRenameEdit.setText(b.getText());
        }

    }

    /**
     * Called by the presenter with the loaded pages. It resets the seek bar and label to the first
     * page and refreshes the adapter.
     */
    @Override
    public void setImgData(ArrayList<ImageInfo> imgDatas) {

        MyLog.d(TAG, "setImgData");
        mImageCount = imgDatas == null ? 0 : imgDatas.size();
        mSeekBar.setMax(SEEK_BAR_MAX_PRO);
        mSeekBar.setProgress(0);
        // For 5 pages the scale is 1000 / 4 = 250. With 1 page the float division by 0 gives
        // Infinity, and the bar is hidden just below.
        mSeekScale = (SEEK_BAR_MAX_PRO * 1.0F) / (mImageCount - 1);
        if (mImageCount <= 1) {
            mSeekBar.setVisibility(View.GONE);
        }
        // The label reads "0/0" when there are no pages and "1/n" otherwise.
        String seekText = mImageCount == 0 ? "0/" + mImageCount
                : 1 + "/" + mImageCount;
        String formatText = String.format(mPageSuffix, seekText);
        mSeekBarText.setText(formatText);
        mAdapter.setData(imgDatas);
        // Clears the edited flag for the current page before the pager redraws.
        mAdapter.setEditedPager(mCurrentPagePosition, false);
        mAdapter.notifyDataSetChanged();
        // Flips the visibility of the toolbar and overlays; this is what makes the toolbar hidden
        // in onCreateView visible.
        seekBarLayoutVisibleChange();

    }

    /**
     * Called by the presenter to drop the page list. The page count and label are left as they
     * were.
     */
    @Override
    public void resetImgData() {

        MyLog.d(TAG, "resetImgData");
        mAdapter.setData(null);
        mAdapter.setEditedPager(mCurrentPagePosition, false);
        mAdapter.notifyDataSetChanged();
    }

    private class MyOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Only drags by the user change the label. The setProgress call in onPageSelected
            // reports fromUser as false and is ignored here.
            if (!fromUser) {
                return;
            }
            if (progress < 0) {
                return;
            }
            if (progress > SEEK_BAR_MAX_PRO) {
                return;
            }
            // Maps progress to a page index: 600 / 250 = 2.4, rounded to 2, clamped to 0..count-1
            // and shown as "3/5". The pager itself moves only when the drag ends.
            int page = Math.round(progress / mSeekScale);
            if (page < 0) {
                page = 0;
            }
            if (page > mImageCount - 1) {
                page = mImageCount - 1;
            }
            if (page >= 0) {
                String seekText = (page + 1) + "/" + mImageCount;
                String formatText = String.format(mPageSuffix, seekText);
                mSeekBarText.setText(formatText);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // On release, the same mapping picks the page and moves the pager. onPageSelected then
            // snaps the bar to that page's exact progress, for example 600 goes to page 2 and then
            // to 500.
            int seekPage = Math.round(mSeekBar.getProgress() / mSeekScale);
            if (seekPage < 0) {
                seekPage = 0;
            }
            if (seekPage > mImageCount - 1) {
                seekPage = mImageCount - 1;
            }
            mViewPager.setCurrentItem(seekPage);

        }

    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Keeps the label, the current position and the seek bar in step with the pager, whether
         * it moved by a swipe or by the seek bar.
         */
        @Override
        public void onPageSelected(int index) {

            String seekText = (index + 1) + "/" + mImageCount;
            String formatText = String.format(mPageSuffix, seekText);
            mSeekBarText.setText(formatText);

            mCurrentPagePosition = index;
            // Maps a page index to progress: index 3 × 250 = 750, clamped to 0..1000.
            int seekProgress = Math.round(index * mSeekScale);
            if (seekProgress < 0) {
                seekProgress = 0;
            }
            if (seekProgress > SEEK_BAR_MAX_PRO) {
                seekProgress = SEEK_BAR_MAX_PRO;
            }
            mSeekBar.setProgress(seekProgress);

            // Clears the edited flag for the newly shown page and redraws.
            mAdapter.setEditedPager(mCurrentPagePosition, false);
            mAdapter.notifyDataSetChanged();
       }

    }

    /**
     * A tap on a page toggles the edit overlays in edit mode and the normal overlays outside
     * rename mode; while renaming, it does nothing.
     */
    private class MyOnPageClickListener implements ScanDetailAdapter.Listener {

        @Override
        public void onClick(int position) {

            if(isEditing()) {
                seekBarLayoutVisibleChangeInEditMode();
            } else {
                if (!isRenaming()) {
                    seekBarLayoutVisibleChange();
                }
            }
        }
    }

    /**
     * Shows the rename button when the release service is in the services list, allows file
     * renaming, is authorized and is not the mail service. Once shown, the button is not checked
     * again.
     */
    private void setRenameVisible(){
        if(mRenameButton.getVisibility() != View.VISIBLE) {
            ExternalServicesInfo extService = getExternalServicesInfo(mDocumentInfo.getReleaseExternalService());
            if(extService != null && extService.isEnableFileRename() && extService.isAuthorized() && !MAIL_SERVICE.equalsIgnoreCase(mDocumentInfo.getReleaseExternalService())){
                mRenameButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setReReleaseVisible() {
        if ((mDocumentInfo.getStatus() == 1
                || mDocumentInfo.getStatus() == 9
                || mDocumentInfo.getStatus() == 10)
                && mReReleaseIconImage.getVisibility() != View.VISIBLE) {
            // For statuses 1, 9 and 10, the release check runs on a new thread, and only the
            // change to the icon is posted to the main thread.
            new Thread(new Runnable() {

                @Override
                public void run() {

                    // Resets a static flag in ScanDetailDialog before the check.
                    ScanDetailDialog.mIsSaveAs = false;

                    if (ScanDetailDialog.isReleaseEnable(mDocumentInfo, mHashMap, mIsUseDefault, m_nClassificationType)) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // The fragment may have been detached while the check ran, so the
                                // icon changes only while an activity is attached.
                                if (getActivity() != null && mReReleaseIconImage != null) {
                                    mReReleaseIconImage.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * For statuses 5, 6 and 7, shows the error icon and opens the error dialog at once. The
     * visibility guard stops later resumes from opening the dialog again.
     */
    private void setShowErrorVisible() {
        if ((mDocumentInfo.getStatus() == 5
                || mDocumentInfo.getStatus() == 6
                || mDocumentInfo.getStatus() == 7) && mShowErrorImage.getVisibility() != View.VISIBLE) {
            mShowErrorImage.setVisibility(View.VISIBLE);
            if (getActivity() != null) {
                ScanDetailDialog.newInstance(true, ScanDetailFragment.this, 9, mDocumentInfo, mHashMap, mIsUseDefault, m_nClassificationType, getExternalServicesInfo(mDocumentInfo.getReleaseExternalService())).show(getFragmentManager());
            }
        }
    }

    /**
     * Shows the searchable PDF icon only when the type's setting names a service other than "none"
     * and that service is a searchable PDF service in the list. The service must also equal the
     * release service ignoring case, have searchable on with file format 1, and not be the mail
     * service.
     */
    private void setShowSearchablePdfVisible() {
        ProcessingSettingInfo procSetting = null;
        int docType = mDocumentInfo.getDocumentType();
        switch (docType) {
            // Types 1 to 4 use their own entry unless default settings point to another
            // classification; type 5 uses "unclassified" only with default settings. For example,
            // default settings with classification 2 and type 1 find no setting, so the icon is
            // hidden.
            case 1:
                if (!mIsUseDefault || (mIsUseDefault && m_nClassificationType == 1)) {
                    procSetting = mHashMap.get("document");
                }
                break;
            case 3:
                if (!mIsUseDefault || (mIsUseDefault && m_nClassificationType == 3)) {
                    procSetting = mHashMap.get("receipt");
                }
                break;
            case 2:
                if (!mIsUseDefault || (mIsUseDefault && m_nClassificationType == 2)) {
                    procSetting = mHashMap.get("card");
                }
                break;
            case 4:
                if (!mIsUseDefault || (mIsUseDefault && m_nClassificationType == 4)) {
                    procSetting = mHashMap.get("photo");
                }
                break;
            case 5:
                if (mIsUseDefault) {
                    procSetting = mHashMap.get("unclassified");
                }
                break;
        }
        if (procSetting != null && mHashMap != null) {
            String extService = procSetting.getExternalService();
            if ("none".equals(extService)) {
                mSearchablePdfImage.setVisibility(View.INVISIBLE);
            } else {
                ExternalServicesInfo servicesInfo = getExternalServicesInfo(
                        extService);
                if (servicesInfo != null && servicesInfo.isSearchablePdfService()) {
                    String machineExtService = mDocumentInfo.getReleaseExternalService();
                    if (machineExtService.equalsIgnoreCase(extService)
                            && procSetting.getSearchable()
                            && procSetting.getFileFormat() == 1
                            && !machineExtService.equalsIgnoreCase(MAIL_SERVICE)) {
                        mSearchablePdfImage.setVisibility(View.VISIBLE);
                    } else {
                        mSearchablePdfImage.setVisibility(View.INVISIBLE);
                    }
                } else {
                    mSearchablePdfImage.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            mSearchablePdfImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Searches the cached services by exact, case-sensitive name and returns the first match. It
     * returns null when the list or the name is null, or when nothing matches.
     */
    private ExternalServicesInfo getExternalServicesInfo(String serviceName) {
        if (mServicesList != null && serviceName != null) {
            Iterator<ExternalServicesInfo> itr = mServicesList.iterator();
            while (itr.hasNext()) {
                ExternalServicesInfo servicesInfo = itr.next();
                if (TextUtils.equals(serviceName, servicesInfo.getExternalServiceName())) {
                    return servicesInfo;
                }
            }
        }
        return null;
    }

    /**
     * Receives the results of the choice dialogs. Codes 1, 2 and 4 send the document again with a
     * chosen type, 3 renames it, 5 starts sharing, and other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        MyLog.d(TAG, "onActivityResult:" + requestCode);
        // Drops a result while another request still holds the progress dialog.
        if (mProgressDialog.isShowing()) {
            return;
        }

        final String fileName;
        final int candidateType;

        if (requestCode == 4
                || requestCode == 2
                || requestCode == 1) {
            mProgressDialog.show();
            mProgressDialog.setMessage(getActivity().getResources().getString(R.string.progress_reloading));
            // Reads document_type from the result intent, using 0 when it is absent.
            candidateType = intent.getIntExtra("document_type", 0);
            SDKErrorManager.isRenameUpdateDocument = false;
            SCloudSdkManager.updateDocument(new UpdateDocumentCallbacks() {
                @Override
                protected void onSuccess() {

                    MyLog.d(TAG, "onSuccess");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            mProgressDialog.dismiss();
                            if(getActivity() != null && isResumed()) {
                                Intent intent = ScanTraceActivity.createIntent();
                                startActivity(intent);
                            }
                        }
                    }, 5000L);
                }

                @Override
                protected void onFailure(SCloudError error, ArrayList<String> messages) {

                    MyLog.e(TAG, "Failed to update the document:"
                            + messages.toString());
                    mProgressDialog.dismiss();
                    if(error.getErrCode() == 66564) {
                        AlertDialogFragment dialog = AlertDialogFragment.getInstance(error, messages);
                        dialog.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
                            @Override
                            public void onClick() {
                                if(getActivity() != null && isResumed()) {
                                    getActivity().finish();
                                }
                            }
                        });
                        dialog.show(getFragmentManager(), TAG);
                    } else {
                        AlertDialogFragment.getInstance(error, messages).show(
                                getFragmentManager(), TAG);
                    }
                }

            }, mDocumentInfo.getDocumentId(), candidateType, null, null, null, mDocumentInfo.isPdfUnitID(), isEdited(), null, null);
        } else if (requestCode == 3) {
            mProgressDialog.show();
            mProgressDialog.setMessage(getActivity().getResources().getString(R.string.progress_renaming));
            candidateType = intent.getIntExtra("document_type", 0);
            // Takes the new name from the dialog's file_name extra, not from the rename field.
            fileName = intent.getStringExtra("file_name");
            SDKErrorManager.isRenameUpdateDocument = true;
            SCloudSdkManager.updateDocument(new UpdateDocumentCallbacks() {
                @Override
                protected void onSuccess() {

                    MyLog.d(TAG, "onSuccess");
                    if (mDocumentInfo.isPdfUnitID()) {
                        SCloudSdkManager.getDocumentListByUnitID(new GetDocumentListByUnitIDCallbacks() {
                            @Override
                            protected void onSuccess(ArrayList<DocumentInfo> documentInfos) {

                                // This path updates only the label, the stored document and the
                                // broadcast; quitRename is not called.
                                mFileNameText.setText(fileName);
                                mDocumentInfo = ScanTraceFragment.getMyDocumentInfoFromDocumentList(documentInfos);
                                EntityManager.saveDocumentByUnitId(documentInfos);
                                Intent intent = new Intent("action_complete_rename");
                                LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(intent);
                                mProgressDialog.dismiss();
                            }

                            @Override
                            protected void onFailure(SCloudError error, ArrayList<String> messages) {

                                MyLog.e(TAG, "Failed to get the document list by unit id:" + messages.toString());
                                mProgressDialog.dismiss();
                                if(error.getErrCode() == 66564) {
                                    AlertDialogFragment dialog = AlertDialogFragment.getInstance(error, messages);
                                    dialog.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
                                        @Override
                                        public void onClick() {
                                            if(getActivity() != null && isResumed()) {
                                                getActivity().finish();
                                            }
                                        }
                                    });
                                    dialog.show(getFragmentManager(), TAG);
                                } else {
                                    AlertDialogFragment.getInstance(error, messages).show(
                                            getFragmentManager(), TAG);
                                }
                            }
                        }, mDocumentInfo.getDocumentId(), 0, 0, 0, null, 2);
                    } else {
                        SCloudSdkManager.getDocument(new GetDocumentCallbacks() {
                            @Override
                            protected void onSuccess(DocumentInfo documentInfo) {

                                mFileNameText.setText(fileName);
                                mDocumentInfo = new MyDocumentInfo(
                                        documentInfo.getDocumentId(),
                                        documentInfo.getDocumentType(),
                                        documentInfo.getTitle(),
                                        documentInfo.getTitleCandidate1(),
                                        documentInfo.getTitleCandidate2(),
                                        documentInfo.getTitleCandidate3(),
                                        documentInfo.getExtractedDate(),
                                        documentInfo.getReleaseExternalService(),
                                        documentInfo.getDisplayServiceName(),
                                        documentInfo.getReleaseDate(),
                                        documentInfo.getScanDate(),
                                        documentInfo.getImageCount(),
                                        documentInfo.getStatus(),
                                        documentInfo.getErrorCode(),
                                        documentInfo.isDeleted(),
                                        documentInfo.getMessage(),
                                        documentInfo.getImageID(),
                                        documentInfo.getFileName(),
                                        documentInfo.isEDocumentMode(),
                                        documentInfo.getFileSize(),
                                        false,
                                        documentInfo.getSearchableMode(),
                                        documentInfo.getPdfFileID(),
                                        documentInfo.isCameraMode(),
                                        documentInfo.getProcessedPageCount(),
                                        documentInfo.getProfileID(),
                                        documentInfo.getScannerType(),
                                        documentInfo.getUpdateDate()
                                );
                                EntityManager.saveDocument(documentInfo);
                                Intent intent = new Intent("action_complete_rename");
                                LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(intent);
                                mProgressDialog.dismiss();
                            }

                            @Override
                            protected void onFailure(SCloudError error, ArrayList<String> messages) {

                                MyLog.e(TAG, "Failed to get the document:" + messages.toString());
                                mProgressDialog.dismiss();
                                if(error.getErrCode() == 66564) {
                                    AlertDialogFragment dialog = AlertDialogFragment.getInstance(error, messages);
                                    dialog.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
                                        @Override
                                        public void onClick() {
                                            if(getActivity() != null && isResumed()) {
                                                getActivity().finish();
                                            }
                                        }
                                    });
                                    dialog.show(getFragmentManager(), TAG);
                                } else {
                                    AlertDialogFragment.getInstance(error, messages).show(
                                            getFragmentManager(), TAG);
                                }
                            }
                        }, mDocumentInfo.getDocumentId());
                    }
                }

                @Override
                protected void onFailure(SCloudError error, ArrayList<String> messages) {

                    MyLog.e(TAG, "Failed to update the document:"
                            + messages.toString());
                    mProgressDialog.dismiss();
                    if(error.getErrCode() == 66564) {
                        AlertDialogFragment dialog = AlertDialogFragment.getInstance(error, messages);
                        dialog.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {

                            @Override
                            public void onClick() {
                                if(getActivity() != null && isResumed()) {
                                    getActivity().finish();
                                }
                            }
                        });
                        dialog.show(getFragmentManager(), TAG);
                    } else {
                        AlertDialogFragment.getInstance(error, messages).show(
                                getFragmentManager(), TAG);
                    }
                }

            }, mDocumentInfo.getDocumentId(), candidateType, null, null, fileName, mDocumentInfo.isPdfUnitID(), isEdited(), null, null);
        } else if (requestCode == 5){
            mProgressDialog.show();
            mProgressDialog.setMessage(getResources().getString(R.string.text_list_loading));
            // Reads the chosen output from send_select. It holds a view ID such as
            // R.id.pdf_all_page.
            int sendType = intent.getIntExtra("send_select", 0);
            // A document without pages cannot be shared.
            if (mAdapter.getCount() <= 0) {
                MyLog.e(TAG, "Failed to not exists image files");
                mProgressDialog.dismiss();
                createSendToErrorDialog(getResources().getString(R.string.send_to_msg_fail_title),
                        getResources().getString(R.string.send_to_msg_file_not_found));
                return;
            }
            // All-page PDFs are refused above 1000 pages.
            if (sendType == R.id.pdf_all_page && mAdapter.getCount() > 1000) {
                mProgressDialog.dismiss();
                createSendToErrorDialog(getResources().getString(R.string.send_to_msg_fail_title),
                        getResources().getString(R.string.send_to_msg_pdf_page_fail));
                return;
            }
            // Only one share runs at a time. The previous task is cancelled before the new one
            // replaces the static field.
            if (mSendToTask != null) {
                mSendToTask.cancel(true);
            }
            mSendToTask = new SendToTask(sendType);
            // Runs on the thread pool. The fragment's progress dialog is closed at once, because
            // the task shows its own.
            mSendToTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
            mProgressDialog.dismiss();
        }

    }

    public boolean isRenaming() {
        return mIsRenaming;
    }

    /**
     * Fills the three candidate rows. Each section number counts the rows shown before it, so if
     * candidate 1 is empty, candidate 2 is labelled 1 and candidate 3 is labelled 2.
     */
    private void createCandidateLayout() {
        MyLog.d(TAG, "createCandidateLayout");
        int numShow = 0;
        if (!TextUtils.isEmpty(mDocumentInfo.getTitleCandidate1())) {
            mSection1.setText(String.format(getResources().getString(R.string.title_candidate_section),
                    String.valueOf(1)));
            mSection1.setVisibility(View.VISIBLE);
            mCandidate1.setText(mDocumentInfo.getTitleCandidate1());
            mCandidate1.setVisibility(View.VISIBLE);
            // Each shown row gets a listener that copies its text into the rename field.
            mCandidate1.setOnClickListener(new CandidateOnClickListener());
            numShow++;
        } else {
            mSection1.setVisibility(View.GONE);
            mCandidate1.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mDocumentInfo.getTitleCandidate2())) {
            mSection2.setText(String.format(getResources().getString(R.string.title_candidate_section),
                    String.valueOf(numShow + 1)));
            mSection2.setVisibility(View.VISIBLE);
            mCandidate2.setText(mDocumentInfo.getTitleCandidate2());
            mCandidate2.setVisibility(View.VISIBLE);
            mCandidate2.setOnClickListener(new CandidateOnClickListener());
            numShow++;
        } else {
            mSection2.setVisibility(View.GONE);
            mCandidate2.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mDocumentInfo.getTitleCandidate3())) {
            mSection3.setText(String.format(getResources().getString(R.string.title_candidate_section),
                    String.valueOf(numShow + 1)));
            mSection3.setVisibility(View.VISIBLE);
            mCandidate3.setText(mDocumentInfo.getTitleCandidate3());
            mCandidate3.setVisibility(View.VISIBLE);
            mCandidate3.setOnClickListener(new CandidateOnClickListener());
            numShow++;
        } else {
            mSection3.setVisibility(View.GONE);
            mCandidate3.setVisibility(View.GONE);
        }
        // The no-candidate text is only made visible here; the keyboard-mode handlers hide it
        // again.
        if (numShow == 0) {
            mNoCandidateText.setVisibility(View.VISIBLE);
        }

        // In landscape, the candidate list gets a top margin below the headers.
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            modifyScrollViewHeight();
        }
    }

    /**
     * Toggles each overlay between shown and hidden. The toolbar switches to GONE, while the other
     * layouts switch to INVISIBLE and keep their space.
     */
    private void seekBarLayoutVisibleChange() {
        if (mToolbar != null) {
            mToolbar.setVisibility(mToolbar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
        mSeekBarLayout.setVisibility(mSeekBarLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        mTopLayout.setVisibility(mTopLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        mBottomLayout.setVisibility(mBottomLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        mEditableImageLayout.setVisibility(mEditableImageLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Edit-mode version of the toggle: it switches only the toolbar, the seek bar and the edit
     * toolbar, and leaves the normal headers hidden.
     */
    private void seekBarLayoutVisibleChangeInEditMode()
    {
        if (mToolbar != null) {
            mToolbar.setVisibility(mToolbar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
        mSeekBarLayout.setVisibility(mSeekBarLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        mEditBottomLayout.setVisibility(mEditBottomLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Plain dialog with a close button, used for every share error.
     */
    private void createSendToErrorDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(getResources().getString(R.string.button_close), null);
        builder.show();
    }

    /**
     * Builds the file to share on a background thread: a one-page JPEG, a one-page PDF, an
     * all-page PDF or the stored searchable PDF. It returns a result string, and on the UI thread
     * it opens a send chooser or an error dialog.
     */
    private class SendToTask extends AsyncTask<Void, Integer, String> {

        /**
         * Reference to the adapter's page list, taken when the task is constructed.
         */
        private final ArrayList<ImageInfo> mImageList;
        /**
         * Progress dialog owned by this task, separate from the fragment's own dialog.
         */
        private MyProgressDialog mDeleteProgressDialog;
        private boolean mIsProcessing;
        private Uri mSendUri;
        private int mSendType;
        /**
         * Error title and message from downloadImage. They are set only when downloading the
         * searchable PDF fails.
         */
        private ArrayList<String> m_arySCloudError = null;

        public SendToTask(int sendType) {
            mImageList = mAdapter.getData();
            mSendType = sendType;
        }

        @Override
        protected void onPreExecute() {
            mIsProcessing = true;
            // An empty list requests cancellation, but the dialog is still shown; AsyncTask then
            // calls onCancelled, which dismisses it.
            if (mImageList == null || mImageList.size() <= 0) {
                cancel(true);
            }
            showDialog();
        }

        @Override
        protected String doInBackground(Void... param) {
            ImageCacheDisk diskcache = ImageCacheDisk.getInstance();
            String fileName;
            // The shared file is named after the document's file name, or after its document ID
            // when the name is empty.
            if (TextUtils.isEmpty(mDocumentInfo.getFileName())) {
                fileName = mDocumentInfo.getDocumentId();
            } else {
                fileName = mDocumentInfo.getFileName();
            }
            if (mSendType == R.id.jpeg_one_page) {
                String path;
                // One-page outputs read mCurrentPagePosition at this point, while the task is
                // running.
                ImageInfo imageInfo = mImageList.get(mCurrentPagePosition);
                String imgid = imageInfo.getImageID();
                path = diskcache.getFilePath(imgid);
                File file = new File(path);
                // A page missing from the disk cache is fetched through getImage; a null result
                // means it could not be obtained.
                if (!file.exists()) {
                    if (SCloudSdkManager.getImage(imgid, imageInfo.getFileType()) == null) {
                        MyLog.e(TAG, "Failed to not exists:" + file.getAbsolutePath());
                        return "NOT_FOUND";
                    }
                }
                try {
                    // Copies the file into a public directory under the document's name. The flag
                    // is false here and true in the searchable PDF branch.
                    file = FileUtils.copyToPublicFilesDir(file, fileName, false);

                    if (!file.exists()) {
                        MyLog.e(TAG, "Failed to not exists:" + file.getAbsolutePath());
                        return "NOT_FOUND";
                    }
                    // Turns the file into a content URI through the app's FileProvider authority,
                    // so the receiving app can read it.
                    mSendUri = FileProvider.getUriForFile(MyApplication.getAppContext(),
                            "com.belnonex.pfu.scloud.fileprovider", file);
                } catch (IOException e) {
                    return "FILE_WRITE_FAIL";
                }
            } else if (mSendType == R.id.pdf_all_page) {
                File outFile;
                try {
                    outFile = FileUtils.getPublicPdfFile(fileName);
                } catch (IOException e) {
                    return "FILE_WRITE_FAIL";
                }
                // Creates an empty PDF, then appends each page image in list order.
                PDFCreate pdf = PDFCreate.getInstance();
                if (!pdf.createPdf(outFile.getAbsolutePath(), "", mDocumentInfo.isEDocumentMode())) {
                    MyLog.e(TAG, "Failed to create the pdf:" + outFile.getAbsolutePath());
                    return "PDF_CREATE_FAIL";
                }
                int progressPage = 1;
                for (ImageInfo info : mImageList) {
                    // On cancel the partial PDF is discarded. The returned string is never used,
                    // because AsyncTask calls onCancelled instead of onPostExecute.
                    if (isCancelled()) {
                        MyLog.e(TAG, "Cancelled to addImage PDF:" + progressPage);
                        pdf.cancel();
                        return "NO_ERROR";
                    }
                    String imgid = info.getImageID();
                    String path = diskcache.getFilePath(imgid);
                    File file = new File(path);
                    if (!file.exists()) {
                        if (SCloudSdkManager.getImage(imgid, info.getFileType()) == null) {
                            MyLog.e(TAG, "Failed to not exists:" + path);
                            pdf.cancel();
                            return "NOT_FOUND";
                        }
                    }
                    pdf.addImage(path);
                    // Error codes 0 and 1 count as success. -11 gives FILE_WRITE_FAIL, -18 closes
                    // the partial file and gives PDF_SIZE_FAIL, and any other code gives
                    // PDF_CREATE_FAIL.
                    if (pdf.checkError() != 0
                            && pdf.checkError() != 1) {
                        MyLog.e(TAG, "Failed to addImage PDF:" + pdf.checkError());
                        if (pdf.checkError() == -11) {
                            pdf.cancel();
                            return "FILE_WRITE_FAIL";
                        }
                        if (pdf.checkError() == -18) {
                            pdf.close();
                            return "PDF_SIZE_FAIL";
                        }
                        pdf.cancel();
                        return "PDF_CREATE_FAIL";
                    }
                    // Reports the pages finished so far, starting at 1 for the first page, which
                    // the horizontal dialog shows as "1 / n".
                    publishProgress(progressPage++);
                }
                // Closing can fail too, so the error code is checked again and the output file's
                // existence confirmed.
                pdf.close();
                if (pdf.checkError() != 0
                        && pdf.checkError() != 1) {
                    MyLog.e(TAG, "Failed to close PDF:" + pdf.checkError());
                    return "PDF_CREATE_FAIL";
                }
                if (!outFile.exists()) {
                    MyLog.e(TAG, "Failed to create the pdf:" + outFile.getAbsolutePath());
                    return "NOT_FOUND";
                }
                mSendUri = FileProvider.getUriForFile(MyApplication.getAppContext(),
                        "com.belnonex.pfu.scloud.fileprovider", outFile);
            } else if (mSendType == R.id.pdf_one_page) {
                // Applies the same checks as the all-page branch to the current page only.
                File outFile = null;
                ImageInfo imageInfo = mImageList.get(mCurrentPagePosition);
                String imgid = imageInfo.getImageID();
                String path = diskcache.getFilePath(imgid);
                File file = new File(path);
                if (!file.exists()) {
                    if (SCloudSdkManager.getImage(imgid, imageInfo.getFileType()) == null) {
                        MyLog.e(TAG, "Failed to not exists:" + file.getAbsolutePath());
                        return "NOT_FOUND";
                    }
                }
                try {
                    outFile = FileUtils.getPublicPdfFile(TextUtils.isEmpty(mDocumentInfo.getFileName()) ? mDocumentInfo.getDocumentId() : mDocumentInfo.getFileName());
                } catch (IOException e) {
                    return "FILE_WRITE_FAIL";
                }
                PDFCreate pdf = PDFCreate.getInstance();
                if (!pdf.createPdf(outFile.getAbsolutePath(), "", mDocumentInfo.isEDocumentMode())) {
                    MyLog.e(TAG, "Failed to create the pdf:" + outFile.getAbsolutePath());
                    return "PDF_CREATE_FAIL";
                }
                pdf.addImage(path);
                if (pdf.checkError() != 0
                        && pdf.checkError() != 1) {
                    MyLog.e(TAG, "Failed to addImage PDF:" + pdf.checkError());
                    if (pdf.checkError() == -11) {
                        pdf.cancel();
                        return "FILE_WRITE_FAIL";
                    }
                    if (pdf.checkError() == -18) {
                        pdf.close();
                        return "PDF_SIZE_FAIL";
                    }
                    pdf.cancel();
                    return "PDF_CREATE_FAIL";
                }
                pdf.close();
                if (pdf.checkError() != 0
                        && pdf.checkError() != 1) {
                    MyLog.e(TAG, "Failed to close PDF:" + pdf.checkError());
                    return "PDF_CREATE_FAIL";
                }
                if (!outFile.exists()) {
                    MyLog.e(TAG, "Failed to create the pdf:" + outFile.getAbsolutePath());
                    return "NOT_FOUND";
                }
                mSendUri = FileProvider.getUriForFile(MyApplication.getAppContext(),
                        "com.belnonex.pfu.scloud.fileprovider", outFile);
            } else if (mSendType == R.id.searchable_pdf_all_page) {
                // Uses the server's searchable PDF, identified by getPdfFileID, instead of
                // building one.
                File outfile = null;
                String imgid = mDocumentInfo.getPdfFileID();
                String path = diskcache.getFilePath(imgid);
                File file = new File(path);
                if (!file.exists()) {
                    // A non-null list from downloadImage holds the error title and message that
                    // onPostExecute shows.
                    m_arySCloudError = SCloudSdkManager.downloadImage(imgid);
                    if (m_arySCloudError != null) {
                        return "SCLOUD_ERROR";
                    }
                    // A cancel during the download ends with NOT_FOUND.
                    if (isCancelled()) {
                        MyLog.e(TAG, "Failed to canceled:" + file.getAbsolutePath());
                        return "NOT_FOUND";
                    }
                }
                try {
                    outfile = FileUtils.copyToPublicFilesDir(file, fileName, true);
                    if (!outfile.exists()) {
                        MyLog.e(TAG, "Failed to not exists:" + outfile.getAbsolutePath());
                        return "NOT_FOUND";
                    }
                    mSendUri = FileProvider.getUriForFile(MyApplication.getAppContext(),
                            "com.belnonex.pfu.scloud.fileprovider", outfile);
                } catch (IOException e) {
                    return "FILE_WRITE_FAIL";
                }
            } else {
                // Any other send type ends with NOT_FOUND.
                MyLog.e(TAG, "Failed to invalid type:" + mSendType);
                return "NOT_FOUND";
            }
            return "NO_ERROR";
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

            // Only the all-page PDF branch publishes progress.
            if (mDeleteProgressDialog != null) {
                mDeleteProgressDialog.setProgress(progress[0]);
            }

        }

        @Override
        protected void onPostExecute(String result) {
            MyLog.d(TAG, "result=" + result);
            dismissDialog();

            // Write, create and size failures each get their own message. A share needs a URI and
            // a result other than NOT_FOUND or SCLOUD_ERROR. SCLOUD_ERROR shows the server's own
            // title and message, and anything else shows file not found.
            if (TextUtils.equals(result, "FILE_WRITE_FAIL")) {
                createSendToErrorDialog(getResources().getString(R.string.send_to_msg_fail_title),
                        getResources().getString(R.string.send_to_msg_file_write_fail));
            } else if (TextUtils.equals(result, "PDF_CREATE_FAIL")) {
                createSendToErrorDialog(getResources().getString(R.string.send_to_msg_fail_title),
                        getResources().getString(R.string.send_to_msg_pdf_create_fail));
            }  else if (TextUtils.equals(result, "PDF_SIZE_FAIL")) {
                createSendToErrorDialog(getResources().getString(R.string.send_to_msg_fail_title),
                        getResources().getString(R.string.send_to_msg_pdf_size_fail));
            }  else if (mSendUri != null
                    && !TextUtils.equals(result, "NOT_FOUND")
                    && !TextUtils.equals(result, "SCLOUD_ERROR")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(Intent.EXTRA_STREAM, mSendUri);
                // JPEG output is sent as image/jpeg; the three PDF kinds are sent as
                // application/pdf.
                if (mSendType == R.id.jpeg_one_page) {
                    intent.setType("image/jpeg");
                } else {
                    intent.setType("application/pdf");
                }
                // When no app can handle ACTION_SEND, an error dialog is shown instead of the
                // chooser.
                if (CommonUtils.checkImplicitIntent(intent)) {
                    startActivity(Intent.createChooser(intent, getActivity().getResources().getString(R.string.text_send_to_msg_title)));
                } else {
                    createSendToErrorDialog(getResources().getString(R.string.send_to_msg_fail_title),
                            getResources().getString(R.string.send_to_msg_application_not_found));
                }
            } else if (TextUtils.equals(result, "SCLOUD_ERROR")) {
                createSendToErrorDialog(m_arySCloudError.get(0), m_arySCloudError.get(1));
            } else {

                createSendToErrorDialog(getResources().getString(R.string.send_to_msg_fail_title),
                        getResources().getString(R.string.send_to_msg_file_not_found));

            }
            mIsProcessing = false;
        }

        /**
         * Cancelled runs end here instead of in onPostExecute, so the dialog is closed and no
         * result is shown.
         */
        @Override
        protected void onCancelled() {
            dismissDialog();
            mIsProcessing = false;
        }

        /**
         * Called from onDestroyView. It closes the dialog and cancels only if the task is still
         * running and not already cancelled.
         */
        public void destroy() {
            dismissDialog();
            if (isProcessing()) {
                cancel(true);
            }
        }

        private boolean isProcessing() {
            return mIsProcessing && !isCancelled();
        }

        /**
         * All-page PDFs get a horizontal dialog with the page count as maximum, the "%1$s / %2$s"
         * format (for example "3 / 10") and a cancel button that cancels the task. Other types get
         * a plain dialog.
         */
        private void showDialog() {
            mDeleteProgressDialog = new MyProgressDialog(getActivity(),
                    getActivity().getResources().getString(R.string.progress_msg));
            if (mSendType == R.id.pdf_all_page) {
                mDeleteProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mDeleteProgressDialog.setIndeterminate(false);
                mDeleteProgressDialog.setProgressNumberFormat("%1$s / %2$s");
                mDeleteProgressDialog.setMax(mImageList.size());
                mDeleteProgressDialog.setProgress(0);
                mDeleteProgressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getResources().getString(R.string.button_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                cancel(true);
                            }
                        });
            }
            mDeleteProgressDialog.show();
        }

        private void dismissDialog() {
            if (mDeleteProgressDialog != null) {
                mDeleteProgressDialog.dismiss();
                mDeleteProgressDialog = null;
            }
        }

    }

    /**
     * Places the candidate list below the toolbar and the rename header. The margin is the header
     * height plus the toolbar height, or the header height alone when there is no toolbar.
     */
    private void modifyScrollViewHeight() {
        int toolbarHeight;
        if (mToolbar == null) {
            toolbarHeight = 0;
        } else {
            toolbarHeight = mToolbar.getHeight();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        int topLayoutRenameHeight = mTopLayoutRename.getHeight();
        RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) mScrollView
                .getLayoutParams();
        rLayoutParams.topMargin = topLayoutRenameHeight + toolbarHeight;
        mScrollView.setLayoutParams(rLayoutParams);
    }

    /**
     * While renaming, non-portrait orientations move the candidate list below the headers, and
     * portrait resets the margin to 0.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = getResources().getConfiguration().orientation;
        if (isRenaming() && orientation != Configuration.ORIENTATION_PORTRAIT) {
            modifyScrollViewHeight();
        } else if (isRenaming() && orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) mScrollView
                    .getLayoutParams();
            rLayoutParams.topMargin = 0;
            mScrollView.setLayoutParams(rLayoutParams);
        }
        if(isRenaming()) {
            // Setting the text to its own content fires afterTextChanged again, which refreshes
            // the decide and clear buttons.
            mRenameEdit.setText(mRenameEdit.getEditableText());
        }
    }

    public boolean isEditing() {
        return mIsEditing;
    }

    /**
     * Passed as an argument to every updateDocument call in this class.
     */
    public boolean isEdited() {
        return mIsEdited;
    }

    /**
     * Leaving edit mode asks for confirmation only when some page has been changed.
     */
    public void cancelEdit() {
        if (mIsEdited) {
            doShowCancelEditDlg();
        } else {
            cancelButtonQuitEditView();
        }
    }

    /**
     * Starts an edit session with a new manager sized to the page count, and replaces the normal
     * overlays with the edit toolbar and the commit button.
     */
    private class EditOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            mIsEditing = true;
            mIsEdited = false;
            mFileEditInfoManager = new EditInfoListManager(mImageCount);
            mPageNuRemain = mImageCount;

            mTopLayout.setVisibility(View.INVISIBLE);
            mBottomLayout.setVisibility(View.INVISIBLE);
            mEditableImageLayout.setVisibility(View.INVISIBLE);
            mEditBottomLayout.setVisibility(View.VISIBLE);
            mEditCommitButton.setVisibility(View.VISIBLE);
            // Commit starts disabled; only setEditCommitButtonEnable turns it on.
            setEditCommitButtonEnable(false);
            // With a single page, that page cannot be deleted.
            if (mPageNuRemain == 1) {
                mEditDeleteButton.setEnabled(false);
                mEditDeleteButton.setImageResource(R.drawable.btn_edit_delete_unable);
            }

            if (mToolbar != null) {
                // While editing, navigation cancels the edit instead of finishing the activity.
                mToolbar.setNavigationIcon(R.drawable.edit_cancel);
                mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelEdit();
                    }
                });
            }
        }
    }

    private class EditDeleteOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            doDelete();
        }
    }
    private class EditRotateLeftOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A left rotation adds 270 degrees to the page's stored angle and a right rotation
            // adds 90.
            doRotate(270);
        }
    }
    private class EditRotateRightOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            doRotate(90);
        }
    }
    private class EditCommitOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            doEditCommit();
        }
    }

    /**
     * Confirmation dialog before edits are discarded. Yes clears the manager, leaves edit mode and
     * clears the page's edited flag; no keeps editing. Touching outside does not close the dialog.
     */
    public void doShowCancelEditDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.msg_cancel_edit));

        builder.setPositiveButton(getString(R.string.scan_stop_delete_button_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (mFileEditInfoManager != null) {
                            mFileEditInfoManager.clearList();
                            mFileEditInfoManager = null;
                            mIsEdited = false;
                        }
                        cancelButtonQuitEditView();
                        mAdapter.setEditedPager(mCurrentPagePosition, false);
                        mAdapter.notifyDataSetChanged();
                    }
                });
        builder.setNegativeButton(
                getString(R.string.scan_stop_delete_button_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                });

        mCancelEditDlg = builder.create();
        mCancelEditDlg.setCanceledOnTouchOutside(false);
        mCancelEditDlg.show();

    }

    /**
     * Restores the normal view after edit mode and resets all edit state: the manager, both flags
     * and the remaining-page count.
     */
    private  void cancelButtonQuitEditView(){
        mTopLayoutRename.setVisibility(View.INVISIBLE);
        mTopLayout.setVisibility(View.VISIBLE);
        mScrollView.setVisibility(View.INVISIBLE);
        if (mToolbar != null) {
            mToolbar.setVisibility(View.VISIBLE);
            mToolbar.setNavigationIcon(R.drawable.ic_menu_back);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
        mSeekBarLayout.setVisibility(View.VISIBLE);
        mBottomLayout.setVisibility(View.VISIBLE);
        mEditableImageLayout.setVisibility(View.VISIBLE);
        mEditBottomLayout.setVisibility(View.INVISIBLE);
        mEditCommitButton.setVisibility(View.GONE);
        if (mFileEditInfoManager != null) {
            mFileEditInfoManager.clearList();
            mFileEditInfoManager = null;
        }
        mIsEditing = false;
        mIsEdited = false;
        mPageNuRemain = mImageCount;
    }

    /**
     * Marks or unmarks the current page as deleted. The remaining count goes down when the entry
     * ends up deleted and up when it does not; for example, deleting one page of 3 leaves 2.
     */
    protected boolean doDelete() {

        EditInfoListManager.EditInfo msgItem = null;
        // With no entry for this page nothing changes, but the method still returns true.
        msgItem = mFileEditInfoManager.getSpecifyEditInfo(mCurrentPagePosition);
        if (msgItem != null) {
            msgItem.updateEditInfo(true, 0);
            mFileEditInfoManager.updateEditedPageList(msgItem);
            // When this entry is unchanged, the whole list decides whether any edit remains.
            if (msgItem.bEdited) {
                mIsEdited = true;
            } else {
                mIsEdited = mFileEditInfoManager.isEdited();
            }

            if (msgItem.bDeleted) {
                mPageNuRemain--;
            } else {
                mPageNuRemain++;
            }

            mAdapter.setEditedPager(mCurrentPagePosition, true);   // Delete page does not show image
            mAdapter.notifyDataSetChanged();
        }
        return true;
    }

    /**
     * Adds the angle to the page's current rotation; for example, a left press on an unrotated
     * page passes 0 + 270 = 270.
     */
    protected boolean doRotate(int angleRightRotate) {

        EditInfoListManager.EditInfo msgItem = null;
        msgItem = mFileEditInfoManager.getSpecifyEditInfo(mCurrentPagePosition);
        if (msgItem != null) {
            msgItem.updateEditInfo(false, msgItem.nRotatedAng + angleRightRotate);
            mFileEditInfoManager.updateEditedPageList(msgItem);
            if (msgItem.bEdited) {
                mIsEdited = true;
            } else {
                mIsEdited = mFileEditInfoManager.isEdited();
            }
        }
        mAdapter.setEditedPager(mCurrentPagePosition, false);
        mAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * false disables all three edit buttons and greys them out. true enables rotation and puts the
     * delete button in its unchecked state, which stays disabled when only one page remains.
     */
    public void setEnableEditBottomLayout(boolean enable) {
        if(!enable) {
            mEditDeleteButton.setEnabled(false);
            mEditDeleteButton.setImageResource(R.drawable.btn_edit_delete_unable);
            mRotateLeftButton.setEnabled(false);
            mRotateLeftButton.setImageResource(R.drawable.btn_rotate_left_unable);
            mRotateRightButton.setEnabled(false);
            mRotateRightButton.setImageResource(R.drawable.btn_rotate_right_unable);
        } else {
            setDeleteButtonEnable(false);
            setRotateEnable(true);
        }
    }

    /**
     * The checked state shows the checked icon and stays enabled, so a deleted page can be
     * restored. The unchecked state is disabled when only one page would remain; for example, with
     * 2 pages and one marked deleted, the other page's button is disabled.
     */
    public void setDeleteButtonEnable(boolean isCheckOn) {
        if (mPageNuRemain == 1 && (!isCheckOn)) {
            mEditDeleteButton.setEnabled(false);
            mEditDeleteButton.setImageResource(R.drawable.btn_edit_delete_unable);
        } else {
            if (isCheckOn) {
                mEditDeleteButton.setImageResource(R.drawable.btn_delete_checked);
            } else {
                mEditDeleteButton.setImageResource(R.drawable.btn_edit_delete);
            }
            mEditDeleteButton.setEnabled(true);
        }
    }

    public void setRotateEnable(boolean enabled) {
        mRotateLeftButton.setEnabled(enabled);
        mRotateLeftButton.setImageResource(
                enabled ? R.drawable.btn_rotate_left : R.drawable.btn_rotate_left_unable);

        mRotateRightButton.setEnabled(enabled);
        mRotateRightButton.setImageResource(
                enabled ? R.drawable.btn_rotate_right : R.drawable.btn_rotate_right_unable);
    }

    /**
     * The enabled state and the icon change together.
     */
    public void setEditCommitButtonEnable(boolean enable) {
        mEditCommitButton.setEnabled(enable);
        mEditCommitButton.setImageResource(
                enable ? R.drawable.edit_finish : R.drawable.edit_finish_unable);
    }

    /**
     * Shows the edit icon only for statuses 1 and 10. The type's setting must name a service other
     * than "none" that is in the list, matches the release service ignoring case and allows file
     * editing, and the document must not come from camera mode.
     */
    private void setShowEditableIconVisible() {

        if(mDocumentInfo.getStatus() != 1 && mDocumentInfo.getStatus() != 10) {
            mEditableImage.setVisibility(View.INVISIBLE);
            return;
        }

        ProcessingSettingInfo procSetting = null;
        int docType = mDocumentInfo.getDocumentType();
        // Uses the same mapping from type to setting as the searchable PDF check.
        switch (docType) {
            case 1:
                if (!mIsUseDefault || (mIsUseDefault && m_nClassificationType == 1)) {
                    procSetting = mHashMap.get("document");
                }
                break;
            case 3:
                if (!mIsUseDefault || (mIsUseDefault && m_nClassificationType == 3)) {
                    procSetting = mHashMap.get("receipt");
                }
                break;
            case 2:
                if (!mIsUseDefault || (mIsUseDefault && m_nClassificationType == 2)) {
                    procSetting = mHashMap.get("card");
                }
                break;
            case 4:
                if (!mIsUseDefault || (mIsUseDefault && m_nClassificationType == 4)) {
                    procSetting = mHashMap.get("photo");
                }
                break;
            case 5:
                if (mIsUseDefault) {
                    procSetting = mHashMap.get("unclassified");
                }
                break;
        }
        if (procSetting != null && mHashMap != null) {
            String extService = procSetting.getExternalService();
            if ("none".equals(extService)) {
                mEditableImage.setVisibility(View.INVISIBLE);
            } else {
                ExternalServicesInfo servicesInfo = getExternalServicesInfo(extService);
                if (servicesInfo != null) {
                    String machineExtService = mDocumentInfo.getReleaseExternalService();
                    if (machineExtService.equalsIgnoreCase(extService)
                            && servicesInfo.getEnableFileEdit() != 0
                            && !mDocumentInfo.isCameraMode()) {
                        mEditableImage.setVisibility(View.VISIBLE);
                    } else {
                        mEditableImage.setVisibility(View.INVISIBLE);
                    }
                } else {
                    mEditableImage.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            mEditableImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Commits the page edits. It sends the deletions and rotations with the document's update
     * date, and on success removes the local copies and returns to the trace screen after 5
     * seconds.
     */
    private void doEditCommit() {
        mProgressDialog.show();

        // The message depends on whether the service's edit flag is 1. Without service info, the
        // dialog keeps its previous message.
        ExternalServicesInfo servicesInfo = getExternalServicesInfo(mDocumentInfo.getReleaseExternalService());
        if (servicesInfo != null) {
            if(servicesInfo.getEnableFileEdit() == 1) {
                mProgressDialog.setMessage(getActivity().getResources().getString(R.string.msg_edit_commit_editable));
            } else {
                mProgressDialog.setMessage(getActivity().getResources().getString(R.string.msg_edit_commit_uneditable));
            }
        }

        int originalType;
        originalType = mDocumentInfo.getDocumentType();
        int candidateType;
        if (m_nClassificationType == 1
                || m_nClassificationType == 2
                || m_nClassificationType == 3
                || m_nClassificationType == 4) {
            candidateType = m_nClassificationType;
        } else {
            candidateType = originalType;
        }

        // This update is not a rename.
        SDKErrorManager.isRenameUpdateDocument = false;

        // Reads the manager, so it must still exist; EditOnClickListener creates it when edit mode
        // starts.
        ArrayList<EditInfoListManager.EditInfo> editedPageInfoList = mFileEditInfoManager.getEditedPageInfoList();
        ArrayList<EditedInfo> arrayCommitInfo = createCommitEditedInfo(editedPageInfoList);
        SCloudSdkManager.updateDocument(new UpdateDocumentCallbacks() {
            @Override
            protected void onSuccess() {

                MyLog.d(TAG, "onSuccess");
                // delete document update time file
                FileUtils.removeUpdateTimeTxt(mDocumentInfo.getDocumentId());
                // Also removes the document's locally stored images.
                EntityManager.removeDocumentLocalImage(mDocumentInfo.getDocumentId(), mDocumentInfo.getImageID());

                // Edit state is cleared only after the 5-second wait, when the dialog is closed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        mProgressDialog.dismiss();
                        mIsEditing = false;
                        if (mFileEditInfoManager != null) {
                            mFileEditInfoManager.clearList();
                            mFileEditInfoManager = null;
                            mIsEdited = false;
                        }
                        if(getActivity() != null && isResumed()) {
                            Intent intent = ScanTraceActivity.createIntent();
                            startActivity(intent);
                        }
                    }
                }, 5000L);
            }

            @Override
            protected void onFailure(SCloudError error, ArrayList<String> messages) {

                MyLog.e(TAG, "Failed to update the document:" + messages.toString());
                mProgressDialog.dismiss();
                // Codes 66564, 66050 and 66578 get a dialog that finishes the activity, with 66050
                // clearing local data first. Codes 196609 and 196610 show the error, leave edit
                // mode and keep the activity open.
                if (error.getErrCode() == 66564) {
                    AlertDialogFragment dialog = AlertDialogFragment.getInstance(error, messages);
                    dialog.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
                        @Override
                        public void onClick() {
                            if (getActivity() != null && isResumed()) {
                                getActivity().finish();
                            }
                        }
                    });
                    dialog.show(getFragmentManager(), TAG);
                } else if (error.getErrCode() == 196609
                        || error.getErrCode() == 196610) {
                    AlertDialogFragment.getInstance(error, messages).show(
                            getFragmentManager(), TAG);
                    cancelButtonQuitEditView();
                    mAdapter.setEditedPager(mCurrentPagePosition, false);
                    mAdapter.notifyDataSetChanged();
                } else if (error.getErrCode() == 66050) {
                    // delete document update time file
                    FileUtils.removeUpdateTimeTxt(mDocumentInfo.getDocumentId());
                    EntityManager.removeDocumentLocalImage(mDocumentInfo.getDocumentId(), mDocumentInfo.getImageID());
                    AlertDialogFragment dialog = AlertDialogFragment.getInstance(error, messages);
                    dialog.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
                        @Override
                        public void onClick() {
                            if (getActivity() != null && isResumed()) {
                                getActivity().finish();
                            }
                        }
                    });
                    dialog.show(getFragmentManager(), TAG);
                } else if (error.getErrCode() == 66578){
                    AlertDialogFragment dialog = AlertDialogFragment.getInstance(error, messages);
                    dialog.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
                        @Override
                        public void onClick() {
                            if (getActivity() != null && isResumed()) {
                                getActivity().finish();
                            }
                        }
                    });
                    dialog.show(getFragmentManager(), TAG);
                } else if (isEditing()) {
                    AlertDialogFragment dialog = AlertDialogFragment.getInstance(error, messages);
                    dialog.setOnAlertDialogCallbacks(new AlertDialogFragment.OnAlertDialogCallbacks() {
                        @Override
                        public void onClick() {
                            if (getActivity() != null && isResumed()) {
                                getActivity().finish();
                            }
                        }
                    });
                    dialog.show(getFragmentManager(), TAG);
                } else {
                    AlertDialogFragment.getInstance(error, messages).show(
                            getFragmentManager(), TAG);
                }

                // Whatever the error, the edit session ends here.
                if (mFileEditInfoManager != null) {
                    mFileEditInfoManager.clearList();
                    mFileEditInfoManager = null;
                }

                mIsEdited = false;
                mIsEditing = false;
            }

        }, mDocumentInfo.getDocumentId(), candidateType, null, null, null, mDocumentInfo.isPdfUnitID(), isEdited(), mDocumentInfo.getUpdateDate(), arrayCommitInfo);
    }

    /**
     * Converts the manager's entries to EditedInfo. A deleted page sends only its page number and
     * delete flag; otherwise a non-zero angle sends the page number and rotation, and unchanged
     * pages are skipped. For example, a page both deleted and rotated by 90 sends only the
     * deletion.
     */
    private ArrayList<EditedInfo> createCommitEditedInfo (ArrayList<EditInfoListManager.EditInfo> commitInfoList) {

        ArrayList<EditedInfo> arrayCommitInfo = new ArrayList<EditedInfo>();

        for (EditInfoListManager.EditInfo editInfo : commitInfoList) {
            EditedInfo commitInfo = new EditedInfo(0, 0, false);
            if (editInfo.bDeleted) {
                commitInfo.setPageNum(editInfo.nPageNum);
                commitInfo.setIsDelete(editInfo.bDeleted);
                arrayCommitInfo.add(commitInfo);
            } else if (editInfo.nRotatedAng != 0) {
                commitInfo.setPageNum(editInfo.nPageNum);
                commitInfo.setRotation(editInfo.nRotatedAng);
                arrayCommitInfo.add(commitInfo);
            }
        }

        return arrayCommitInfo;
    }
}
