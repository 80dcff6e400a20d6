/*
 * Supplies the ViewPager pages, each inflated from one row layout that shows one scanned image
 * with a progress bar and a delete mark. A bitmap found in ImageCache is shown at once; otherwise
 * an ImageDownloadTask fills the page and is kept as the image view's tag so destroyItem can
 * cancel it. While the fragment is editing, dealEditedPage applies that page's edit info: the
 * delete mark, the gesture lock and a rotation done off the UI thread. setEditedPager names the
 * page being updated and whether delete was pressed, and setCurPageBmp keeps that page's bitmap so
 * a rebuild after a delete press can reuse it without downloading.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.util.EditInfoListManager;
import com.belnonex.pfu.scloud.util.ImageCache;
import com.belnonex.pfu.scloud.util.ImageDownloadTask;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.widget.GestureImageView;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

/**
 * PagerAdapter for the scan detail ViewPager
 */
public class ScanDetailAdapter extends PagerAdapter {

    private static final String TAG = "ScanDetailAdapter";

    /**
     * Starts empty, so getCount is 0 until setData runs; setData stores the caller's list itself
     * rather than a copy.
     */
    private ArrayList<ImageInfo> mData = new ArrayList<ImageInfo>();
    private LayoutInflater mInflater;

    private Listener mListener;

    /**
     * -1 matches no page position, so the update-page branches in instantiateItem,
     * setShowDeleteMarkLayout and setCurPageBmp stay off until setEditedPager names a page.
     */
    private int mCurUpdatePagePos = -1;
    /**
     * Last bitmap shown on page mCurUpdatePagePos; dealEditedPage shows it again when the page is
     * rebuilt after delete was pressed.
     */
    private Bitmap mCurPageBmp = null;
    /**
     * Set by setEditedPager and cleared by dealEditedPage the first time the updated page is
     * rebuilt, so only one rebuild reuses mCurPageBmp.
     */
    private boolean mIsPressDelBt = false;

    /**
     * ScanDetailFragment
     */
    public ScanDetailFragment mFragment;

    /**
     *
     * @param context Context
     * @param param Listener
     * @param fragment ScanDetailFragment
     */
    public ScanDetailAdapter(Context context, Listener param, ScanDetailFragment fragment) {
        mInflater = LayoutInflater.from(context);

        mListener = param;

        mFragment = fragment;
    }

    /**
     * Release
     */
    public void destroy() {
        MyLog.d(TAG, "destroy");
        mData.clear();
    }

    /**
     *
     * @param list ArrayList<ImageInfo>
     */
    public void setData(ArrayList<ImageInfo> list) {
        // The old list is cleared first; a null or empty argument leaves mData as that cleared
        // list, so the pager shows no pages.
        mData.clear();

        if (list != null && list.size() > 0) {
            mData = list;
        }
    }

    /**
     *
     * @return ArrayList<ImageInfo>
     */
    public ArrayList<ImageInfo> getData() {
        return mData;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        MyLog.d(TAG, "destroyItem");
        // The image view's tag holds the download task that instantiateItem started; it is null
        // when the bitmap came from the cache or there was no image ID, and then nothing is
        // cancelled.
        View v = (View) object;
        ImageView gesture = (ImageView) v.findViewById(R.id.scan_detail_image);
        ImageDownloadTask task = (ImageDownloadTask) gesture.getTag();
        if (task != null) {
            task.cancel(true);
        }
        container.removeView(v);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The edit bottom layout stays disabled while the updated page is rebuilt;
        // setShowDeleteMarkLayout or the non-editing cache branch enables it again.
        if (position == mCurUpdatePagePos) {
            mFragment.setEnableEditBottomLayout(false);
        }
        // Inflated with no parent; the view is added to the container only at the end, after its
        // image source is chosen.
        View gestureImgCon = mInflater.inflate(R.layout.fragment_scan_detail_row, null);

        final GestureImageView image = (GestureImageView) gestureImgCon.findViewById(R.id.scan_detail_image);
        image.setPosition(position);
        final ProgressBar progress = (ProgressBar) gestureImgCon.findViewById(R.id.progress_loading);

        final LinearLayout deleteMark = (LinearLayout) gestureImgCon.findViewById(R.id.deleteMarkLin);

        final ImageInfo info = mData.get(position);

        // Each page starts with the spinner shown and the image hidden; each branch below swaps
        // them once a bitmap or placeholder is set, and the download task is handed both views for
        // the same purpose.
        progress.setVisibility(View.VISIBLE);
        image.setVisibility(View.INVISIBLE);
        image.setImageDrawable(null);

        String imageId = info.getImageID();

        if (TextUtils.isEmpty(imageId)) {
            // No image ID: show the placeholder image
            image.setImageResource(R.drawable.no_image);
            image.setVisibility(View.VISIBLE);
            progress.setVisibility(View.INVISIBLE);
        } else {

            // Cache hit: when editing with an edit-info manager, the bitmap goes through
            // dealEditedPage so rotation and delete state apply; otherwise it is shown as is.
            Bitmap bmp = ImageCache.get(imageId);
            if (bmp != null) {
                if (mFragment.isEditing() && mFragment.mFileEditInfoManager != null) {
                    dealEditedPage(image, progress, position, bmp, deleteMark);
                } else {
                    if (mFragment != null) {
                        mFragment.setEnableEditBottomLayout(true);
                    }
                    image.setImageBitmap(bmp);
                    image.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.INVISIBLE);
                    setCurPageBmp(bmp, position);
                }
            } else {
                // Downloads unless all three hold: editing, a manager present, and delete pressed;
                // for example, editing with mIsPressDelBt true takes the else branch and reuses
                // mCurPageBmp instead.
                if (!mFragment.isEditing() || mFragment.mFileEditInfoManager == null || !mIsPressDelBt) {
                    // Retry until the executor accepts the download task
                    while (true) {
                        try {
                            ImageDownloadTask task = new ImageDownloadTask(image, progress, true, this, position, deleteMark, mFragment);
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    new String[]{imageId, String.valueOf(info.getFileType())});
                            // Stored only after the task is accepted, so destroyItem finds a
                            // running task to cancel.
                            image.setTag(task);
                            break;
                        } catch (RejectedExecutionException e2) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                } else {
                    // Delete pressed while editing: reuse the current page bitmap
                    dealEditedPage(image, progress, position, mCurPageBmp, deleteMark);
                }
            }
        }

        // The click reports the position captured when this page was built.
        image.setListener(new GestureImageView.Listener() {
            @Override
            public void onClick() {
                MyLog.d(TAG, "onClick");
                mListener.onClick(position);
            }
        });

        container.addView(gestureImgCon);
        // The page view itself is the key object, so isViewFromObject only has to compare it with
        // the view.
        return gestureImgCon;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * Sets mCurUpdatePagePos and mIsPressDelBt.
     * @param updatePagePos
     * @param isPressDelBt
     */
    public void setEditedPager(int updatePagePos, boolean isPressDelBt) {
        // Read when pages are next built; getItemPosition makes every page rebuild on the next
        // data change, so the new values reach pages already on screen.
        mCurUpdatePagePos = updatePagePos;
        mIsPressDelBt = isPressDelBt;
    }

    /**
     * Shows or hides the delete mark and enables or disables gestures.
     * @param isDeleted
     * @param myImageView
     * @param deleteMarkLayout
     * @param pos
     */
    public void setShowDeleteMarkLayout(boolean isDeleted, GestureImageView myImageView,
                                        LinearLayout deleteMarkLayout, int pos) {
        // A deleted page shows the mark and ignores gestures; only the updated page changes the
        // fragment's buttons, with delete enabled when isDeleted and rotate enabled when not, e.g.
        // isDeleted true gives delete on and rotate off.
        myImageView.setCanGesture(!isDeleted);
        deleteMarkLayout.setVisibility(isDeleted ? View.VISIBLE : View.INVISIBLE);

        if (pos == mCurUpdatePagePos) {
            mFragment.setEnableEditBottomLayout(true);
            mFragment.setDeleteButtonEnable(isDeleted);

            mFragment.setRotateEnable(!isDeleted);
        }

    }

    /**
     * Disables gestures on a deleted page
     * @param gestureImageView
     * @param isDeleted
     */
    private void forbitImageGesture(GestureImageView gestureImageView, boolean isDeleted) {
        // Gestures are turned off exactly when the page is marked deleted.
        gestureImageView.setCanGesture(!isDeleted);
    }

    /**
     * Shows an edited page (rotation, delete mark) and hides the progress bar
     * @param gestureImageView
     * @param progressBar
     * @param pos
     * @param bmp
     */
    public void dealEditedPage(final GestureImageView gestureImageView, final ProgressBar progressBar,
                               final int pos, final Bitmap bmp, final LinearLayout deleteMarkLayout) {
        // The Handler is tied to the calling thread's Looper, so a message with what 1 from the
        // rotation thread is applied back on that thread; returning false leaves the message
        // unconsumed.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == 1) {
                    boolean isDeleted = message.getData().getBoolean("isDeleted");
                    setShowDeleteMarkLayout(isDeleted, gestureImageView, deleteMarkLayout, pos);

                    Bitmap bmp = (Bitmap) message.obj;
                    gestureImageView.setImageBitmap(bmp);
                    gestureImageView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    setCurPageBmp(bmp, pos);

                    forbitImageGesture(gestureImageView, message.getData().getBoolean("isDeleted"));

                    mFragment.setEditCommitButtonEnable(mFragment.isEdited());
                }
                return false;
            }
        });

        // With no edit info for pos, nothing runs here and the page keeps its spinner with the
        // image hidden.
        final EditInfoListManager.EditInfo pageInfo = mFragment.mFileEditInfoManager.getSpecifyEditInfo(pos);
        if (null != pageInfo) {
            // Rebuild after delete was pressed: shows mCurPageBmp without applying nRotatedAng and
            // clears the flag, so later rebuilds take the rotation or plain branches.
            if (mIsPressDelBt && pos == mCurUpdatePagePos) {
                mIsPressDelBt = false;
                setShowDeleteMarkLayout(pageInfo.bDeleted, gestureImageView, deleteMarkLayout, pos);
                gestureImageView.setImageBitmap(mCurPageBmp);
                gestureImageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                setCurPageBmp(mCurPageBmp, pos);

                forbitImageGesture(gestureImageView, pageInfo.bDeleted);

                mFragment.setEditCommitButtonEnable(mFragment.isEdited());
            } else if (0 != pageInfo.nRotatedAng) {
                // Rotate off the UI thread, then update the view through the handler
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // May be null if bmp was null or rotation failed; the handler then sets a
                        // null bitmap on the view.
                        Bitmap bitmap = createRotateBmp(pageInfo.nRotatedAng, bmp);

                        Message msg = Message.obtain();
                        msg.what = 1;

                        msg.obj = bitmap;

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isDeleted", pageInfo.bDeleted);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }).start();
            } else {
                // Angle 0: the bitmap is shown unchanged on the calling thread.
                setShowDeleteMarkLayout(pageInfo.bDeleted, gestureImageView, deleteMarkLayout, pos);
                gestureImageView.setImageBitmap(bmp);
                gestureImageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                setCurPageBmp(bmp, pos);

                forbitImageGesture(gestureImageView, pageInfo.bDeleted);

                mFragment.setEditCommitButtonEnable(mFragment.isEdited());
            }
        }

    }

    /**
     * Returns a rotated copy of the bitmap, or null on failure
     * @param rotateType
     * @param resourceBitmap
     * @return
     */
    public Bitmap createRotateBmp(float rotateType, Bitmap resourceBitmap) {
        // Returns null for null input and when createBitmap throws anything, out-of-memory
        // included; for a 90 degree turn the filtered copy has width and height swapped.
        Bitmap bitmap = null;
        if (null == resourceBitmap) {
            return null;
        }
        Matrix matrix = null;
        try {
            matrix = new Matrix();
            matrix.reset();
            matrix.setRotate(rotateType);
            bitmap = Bitmap.createBitmap(resourceBitmap, 0, 0, resourceBitmap.getWidth(), resourceBitmap.getHeight(), matrix, true);
        } catch (Throwable e) {
        }

        return bitmap;
    }

    /**
     * Keeps the bitmap in mCurPageBmp when pos is the page being edited.
     * @param bmp
     * @param pos
     */
    public void setCurPageBmp(Bitmap bmp, int pos) {
        // Bitmaps for any other position are ignored, so mCurPageBmp always belongs to the page
        // being updated.
        if (pos == mCurUpdatePagePos) {
            mCurPageBmp = bmp;
        }
    }

    /**
     * Forces all pages to be recreated on notifyDataSetChanged
     */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the ViewPager that no existing page is still valid.
        return POSITION_NONE;
    }


    /**
     * Receives the position of the page whose image was tapped.
     */
    interface Listener {
        void onClick(int pos);
    }
}
