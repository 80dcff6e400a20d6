/*
 * Lets the user adjust and rotate the crop frame of one captured page, then crops it through
 * MobileScannerController. The page comes from the CameraScanInfo in the arguments. Its original
 * bitmap is taken from ImageCache or loaded from ImageCacheDisk by ImageLoadTask, and the rotate
 * buttons and options menu stay disabled until a real image is shown. The Done item runs cropStart
 * on a worker thread and mCropCallback receives the result. cropEnd then writes the thumbnail and
 * cropped image to disk, stores the new corners in the temporary scan data, broadcasts the change
 * and finishes the activity.
 */
package com.belnonex.pfu.scloud.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnonex.pfu.mobilemodule.CameraScanLog;
import com.belnonex.pfu.mobilemodule.MobileScannerController;
import com.belnonex.pfu.mobilemodule.MobileScannerError;
import com.belnonex.pfu.mobilemodule.callback.CropCallback;
import com.belnonex.pfu.mobilemodule.imaging.ImagingModule;
import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.util.ImageCache;
import com.belnonex.pfu.scloud.util.ImageCacheDisk;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class CaptureEditFragment extends MyFragment {
	private final static String TAG = "CaptureEditFragment";

	private ProgressBar mProgressBar;
    private CaptureCropView mCropView;

    private ImageLoadTask mImageLoadTask;
    
    /**
     * Full-size original bitmap shown in the crop view. It is set from ImageCache or by
     * ImageLoadTask, read by cropStart, and recycled in onDestroyView.
     */
    private Bitmap mOrgImage;

    public static final String ARG_CAPTURE_POSITION = "capture_position";
    public static final String ARG_CAPTURE_INFO = "capture_info";
    
    private int mPosition;
    private CapturedItem mItem;
    
    private ImageButton mButtonRotateLeft;
    private ImageButton mButtonRotateRight;

    /**
     * Each rotate button turns the crop view by a quarter turn; cropStart reads the view's
     * resulting angle back through getAngle.
     */
    private final View.OnClickListener mViewClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            switch (v.getId()) {
            case R.id.buttonRotateLeft:
            	mCropView.rotate(CaptureCropView.RotateDegrees.ROTATE_M90D);
                break;

            case R.id.buttonRotateRight:
            	mCropView.rotate(CaptureCropView.RotateDegrees.ROTATE_90D);
            	break;

            default:
            	break;
            }
        }
    };
    
    private CameraScanInfo mCameraScanInfo;
    
    /**
     * Passes the page index and the whole scan info through the arguments Bundle, so onCreate can
     * look the item up by index; putSerializable requires CameraScanInfo to be Serializable.
     */
    public static CaptureEditFragment newInstance(int position, CameraScanInfo info) {
    	CaptureEditFragment fragment = new CaptureEditFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CAPTURE_POSITION, position);
        args.putSerializable(ARG_CAPTURE_INFO, info);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CameraScanLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without the info key mItem stays null, and onViewCreated then skips loading entirely.
        // With it, mPosition must be a valid index into items, or get throws.
        if (args.containsKey(ARG_CAPTURE_INFO)) {
            mPosition = getArguments().getInt(ARG_CAPTURE_POSITION);
            mCameraScanInfo = (CameraScanInfo) getArguments().getSerializable(ARG_CAPTURE_INFO);
            mItem = mCameraScanInfo.items.get(mPosition);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View rootView = inflater.inflate(R.layout.fragment_capture_edit, container, false);
    	return rootView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        CameraScanLog.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

        // Controls start disabled and the crop view hidden, so nothing can be rotated or cropped
        // before a bitmap is in place.
        if (mItem != null) {
            mCropView.setFrameCornerPoints(mItem.cornerPoints);
            mCropView.setVisibility(View.INVISIBLE);
            mCropView.setEnabled(false);
            mButtonRotateLeft.setEnabled(false);
            mButtonRotateRight.setEnabled(false);
            
            String key = mItem.orgImageId;
            
            // A memory-cache hit shows the image at once; a miss starts ImageLoadTask on the
            // thread pool, and its onPostExecute does the same enabling.
            mOrgImage = ImageCache.get(key);
            if (mOrgImage == null) {
                mImageLoadTask = new ImageLoadTask();
                mImageLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, key);
            }
            else {
                mCropView.setImageBitmap(mOrgImage);
                mCropView.setVisibility(View.VISIBLE);
                mCropView.setEnabled(true);
                mProgressBar.setVisibility(View.INVISIBLE);
                mButtonRotateLeft.setEnabled(true);
                mButtonRotateRight.setEnabled(true);
                // The options menu, and with it the Done action that calls cropStart, is switched
                // on only once mOrgImage holds a bitmap.
                setHasOptionsMenu(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        CameraScanLog.d(TAG, "onDestroyView");
        // Cancelling here makes a still-running ImageLoadTask recycle its result in onPostExecute
        // instead of touching the destroyed views.
        if (mImageLoadTask != null) {
            mImageLoadTask.cancel(true);
        }
        if (mCropView != null) {
        	// The drawable is cleared before the bitmap is recycled so the view keeps no reference
        	// to a recycled bitmap.
        	mCropView.setImageDrawable(null);
        }
        if (mOrgImage != null) {
        	mOrgImage.recycle();
        	mOrgImage = null;
        }
        super.onDestroyView();
    }
    
    private void bindViews(View v) {
        mProgressBar = (ProgressBar) v.findViewById(R.id.progress);
        mCropView = (CaptureCropView) v.findViewById(R.id.cropImageView);
        mButtonRotateLeft = (ImageButton) v.findViewById(R.id.buttonRotateLeft);
        mButtonRotateLeft.setOnClickListener(mViewClickListener);
        mButtonRotateRight = (ImageButton) v.findViewById(R.id.buttonRotateRight);
        mButtonRotateRight.setOnClickListener(mViewClickListener);
    }

	/**
	 * Loads the original image from disk off the UI thread and applies its EXIF orientation; the
	 * result is shown only if the task was not cancelled and the fragment is still attached.
	 */
	private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        private final String TAG = "ImageLoadTask";
        
		@Override
		protected Bitmap doInBackground(String... params) {
			String key = params[0];
			
			CameraScanLog.d(TAG, key);
            
            //
            // キャンセル
            //
            if (isCancelled()) {
                //
                // 後始末処理なし
                //
                return null;
            }
            
            Bitmap bmp = null;

            ImageCacheDisk cacheDisk = ImageCacheDisk.getInstance();
            bmp = cacheDisk.get(key);
            if (bmp != null) {
	            // Rotation is about the bitmap centre, and createBitmap with the matrix returns a
	            // bitmap sized to the turned bounds; for example, 90 degrees on a 400x300 image
	            // gives 300x400.
	            int degree = CameraUtils.getExifOrientation(cacheDisk.getFilePath(key));
	            if (degree != 0) {
	            	Matrix matrix = new Matrix();
	            	matrix.postRotate(degree, bmp.getWidth() / 2, bmp.getHeight() / 2);
	            	Bitmap rotateBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
	            	// createBitmap may hand back the same object, which must not be recycled; only
	            	// a new bitmap replaces the source.
	            	if (rotateBmp != bmp) {
		            	bmp.recycle();
		            	bmp = rotateBmp;
	            	}
                    // Only a rotated bitmap is put into the memory cache; an unrotated one is
                    // returned without caching.
                    ImageCache.put(key, bmp);
	            }
            }

            return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap bmp) {
			// A cancelled task still owns its bitmap, so it recycles it here instead of showing
			// it.
			if (isCancelled()) {
                //
                // 後始末処理
                //
                if (bmp != null) {
                    bmp.recycle();
                }
                
                return;
            }

            if (!isDetached() && getActivity() != null) {
                // On a load failure the no_image placeholder is shown, but the crop view, rotate
                // buttons and menu stay disabled, so the placeholder cannot be cropped.
                if (bmp == null) {
                    Resources res = MyApplication.getAppContext().getResources();
                    bmp = BitmapFactory.decodeResource(res, R.drawable.no_image);

                    mCropView.setImageBitmap(bmp);
                    mCropView.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
                else {
                    mCropView.setImageBitmap(bmp);
                    mCropView.setVisibility(View.VISIBLE);
                    mCropView.setEnabled(true);
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mButtonRotateLeft.setEnabled(true);
                    mButtonRotateRight.setEnabled(true);

                    mOrgImage = bmp;
                    
                    setHasOptionsMenu(true);
                }
            }
            else {
                // With the fragment gone no view will take the bitmap, so it is recycled.
                if (bmp != null) {
                    bmp.recycle();
                }
            }
		}
	}
    
	/**
	 * Receives the result of MobileScannerController.takeCropImage. On success the bitmap is
	 * either passed to cropEnd or recycled.
	 */
	private final CropCallback mCropCallback = new CropCallback() {
        @Override
        public void onCropSuccess(final Bitmap bitmap, final double[] cornerPoints) {
            // cropEnd writes files and may sleep while polling file sizes, so it runs on its own
            // thread.
            new Thread(new Runnable() {
                public void run() {
                    if (!isDetached() && getActivity() != null) {
                        cropEnd(bitmap, cornerPoints);
                    }
                    else {
                        bitmap.recycle();
                    }
                }
            }).start();
        }

        @Override
        public void onCropError(MobileScannerError mobileScannerError) {
            // The progress indicator is dismissed even when the fragment is detached, so it is not
            // left showing.
            dismissProgress();
            if (!isDetached() && getActivity() != null) {
                ArrayList<String> errorMessages = MobileScannerErrorManager.getMobileScannerError(
                        mobileScannerError.method, mobileScannerError.status);
                if (!errorMessages.isEmpty()) {
                    // The tag lookup stops a second error from stacking another dialog; only the
                    // first message of the list is shown.
                    if (getFragmentManager().findFragmentByTag(FRAGMENT_DIALOG_ERROR) == null) {
                        ErrorDialog.newInstance(errorMessages.get(0))
                                .show(getFragmentManager(), FRAGMENT_DIALOG_ERROR);
                    }
                }
                String methodName = mobileScannerError.method.name();
                int methodId = mobileScannerError.method.id;
                int statusCode = mobileScannerError.status.get();
                // The indexed placeholders put the method name first: method X with id 3 and
                // status 5 logs "crop error in X.(3#5)".
                CameraScanLog.d(TAG, String.format("crop error in %3$s.(%1$s#%2$s)",
                        String.valueOf(methodId),
                        String.valueOf(statusCode),
                        methodName));
            }
        }
    };
    
    private static final String FRAGMENT_DIALOG_ERROR = "dialog_error";

    public static class ErrorDialog extends DialogFragment {
        private static final String ARG_MESSAGE = "message";

        public static ErrorDialog newInstance(String message) {
            ErrorDialog dialog = new ErrorDialog();
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            dialog.setArguments(args);
            return dialog;
        }

        @SuppressWarnings("deprecation")
		@Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
        	setCancelable(false);
            final Activity activity = getActivity();
            return new AlertDialog.Builder(activity)
                    .setMessage(getArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(R.string.btn_ok, null)
                    .create();
        }
        
        // 状態保存後でも表示できるよう、commitAllowingStateLoss で追加する。
        @Override
        public void show(FragmentManager manager, String tag) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        }
    }
    
    /**
     * Runs on the worker thread started by onOptionsItemSelected. When the crop view is turned,
     * the original bitmap and the eight frame coordinates (four x,y pairs) are turned the same
     * way, so the crop module gets the image as it is displayed, with matching corners.
     */
    private void cropStart() {
    	//
    	// regard angle.
    	//
    	Bitmap targetImage = mOrgImage;
    	float[] cornerPoints = mCropView.getFrameCornerPoints();
    	float[] mappedCornerPoints = cornerPoints;
    	if (mCropView.getAngle() != 0) {
    		//
        	// hold angle.
        	//
        	Matrix matrix = new Matrix();
        	matrix.setRotate(mCropView.getAngle());
        	// setRotate turns about the origin, which leaves content at negative coordinates; each
        	// translation shifts it back by the side that went negative. For 90 on a 400x300
        	// image, (400,300) maps to (-300,400), and the shift by the height 300 gives (0,400),
        	// inside the 300x400 result. The pairs 270 and -90, 90 and -270, and 180 and -180 are
        	// the same turn and share one shift.
        	switch (mCropView.getAngle()) {
	    		case 90:
	        		matrix.postTranslate(mOrgImage.getHeight(), 0);
	        		break;
	        		
	    		case 180:
	    			// 180度回転
	        		matrix.postTranslate(mOrgImage.getWidth(), mOrgImage.getHeight());
	        		break;
	        		
	    		case 270:
	        		matrix.postTranslate(0, mOrgImage.getWidth());
	        		break;
	    		
	    		case -90:
	        		matrix.postTranslate(0, mOrgImage.getWidth());
	        		break;
	        		
	    		case -180:
	    			// 180度回転
	        		matrix.postTranslate(mOrgImage.getWidth(), mOrgImage.getHeight());
	        		break;
	        		
	    		case -270:
	        		matrix.postTranslate(mOrgImage.getHeight(), 0);
	        		break;
	    	}
        	
        	// The points are mapped with the same matrix so they stay in the new bitmap's
        	// coordinates, then adjusted by CameraUtils.replacePoints for the angle.
        	targetImage = Bitmap.createBitmap(mOrgImage, 0, 0, mOrgImage.getWidth(), mOrgImage.getHeight(), matrix, false);
        	mappedCornerPoints = new float[8];
    		matrix.mapPoints(mappedCornerPoints, cornerPoints);
        	mappedCornerPoints = CameraUtils.replacePoints(mCropView.getAngle(), mappedCornerPoints);
    	}

        // takeCropImage takes doubles, so the eight floats are widened in their existing order.
        double[] doubleCornerPoints = new double[] {
            mappedCornerPoints[0],
            mappedCornerPoints[1],
            mappedCornerPoints[2],
            mappedCornerPoints[3],
            mappedCornerPoints[4],
            mappedCornerPoints[5],
            mappedCornerPoints[6],
            mappedCornerPoints[7]
        };

        // The outcome arrives in mCropCallback as either onCropSuccess or onCropError.
        MobileScannerController.takeCropImage(mCropCallback, targetImage, doubleCornerPoints, mItem.bgRemoveMode);
    }
    
    /**
     * Persists a successful crop, and the order matters. The EXIF turn and cache eviction come
     * first, so a later load of the original shows it turned. The files are written next, and only
     * after they succeed are the corners saved and the change broadcast. All UI work is posted to
     * the main looper because this method runs on a worker thread.
     */
    private void cropEnd(final Bitmap bitmap, final double[] cornerPoints) {
		ImageCacheDisk cacheDisk = ImageCacheDisk.getInstance();
		
		try {
		    //
		    // regard angle.
		    //
			if (mCropView.getAngle() != 0) {
				//
	    		// 元画像ファイルの回転(Exif情報)
	    		//
			    String filePath = cacheDisk.getFilePath(mItem.orgImageId);
			    CameraUtils.setExifOrientation(filePath, mCropView.getAngle());
			    
			    //
			    // 回転後の画像を再取得するため、キャッシュをクリアする。
			    //
			    ImageCache.remove(mItem.orgImageId);
			}
			
			//
	        // Save the thumbnail and the cropped image
	        //
            Bitmap thumbnailBmp = CameraUtils.createThumbnailBitmap(bitmap, 72.0F, 72.0F, mCameraScanInfo.colorMode);
	        // The thumbnail is made from the cropped bitmap with size arguments 72 and 72 and the
	        // scan's colour mode, and is written before the cropped image.
	        cacheDisk.put(mItem.thumbnailId, thumbnailBmp, true, 100);
	        cacheDisk.put(mItem.cropImageId, bitmap, false, 100);
	        
	        if (!mItem.bgRemoveMode.equals(ImagingModule.BgRemoveMode.NONE)) {
	            File orgFile = new File(cacheDisk.getFilePath(mItem.orgImageId));
	            File cropFile = new File(cacheDisk.getFilePath(mItem.cropImageId));
	        
	            // With background removal on, both files must have a non-zero length before their
	            // sizes are compared. The loop polls every 100 ms; an interrupt is logged and
	            // polling continues.
	            while (orgFile.length() == 0 || cropFile.length() == 0) {
	                try {
	                    Thread.sleep(100);
	                } catch (InterruptedException e) {
	                    CameraScanLog.e(TAG, "check file size.", e);
	                    e.printStackTrace();
	                }
	            }
	            
				// checkBitmapSize works from the original and cropped file sizes; any result other
				// than 100 rewrites the cropped image at that quality.
				int quality = (int) CameraUtils.checkBitmapSize(orgFile.length(), cropFile.length());
	            if (quality != 100) {
	                cacheDisk.put(mItem.cropImageId, bitmap, true, quality);
	            }
			}
		}
		catch (IOException e) {
			// After an IOException the remaining saves are skipped, the EXIF turn is undone, the
			// corners are not stored and the screen stays open.
			CameraScanLog.e(TAG, "bgRemoveCurrentItem", e);
			if (mCropView.getAngle() != 0) {
				CameraUtils.setExifOrientation(cacheDisk.getFilePath(mItem.orgImageId), -mCropView.getAngle());
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					dismissProgress();
				}
			});
			return;
		}

		//
        // 切り抜きした画像をキャッシュから削除
        //
        ImageCache.remove(mItem.cropImageId);
        // The thumbnail entry is dropped too, so the next read loads the newly written thumbnail
        // from disk.
        ImageCache.remove(mItem.thumbnailId);

        //
        // 認識枠を保存して、ブロードキャストを送出する。
        //
        CameraScanInfo cameraScanInfo = EntityManager.loadCameraScanTemp();
        // The scan data is reloaded from storage rather than taken from mCameraScanInfo, so only
        // this position's corners change in the saved state; mPosition must still index an item
        // there.
        CapturedItem item = cameraScanInfo.items.get(mPosition);
        item.cornerPoints = cornerPoints;
        
        EntityManager.saveCameraScanTemp(cameraScanInfo);

        //
        // 切り抜き完了を通知する。
        //
        Handler handler = new Handler(Looper.getMainLooper());
        // The broadcast, progress dismissal and finish run on the main thread; the extras carry
        // the position and the new corner array to receivers of ACTION_CAPTURE_IMAGE_CHANGE.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(CaptureImageChangeReceiver.ACTION_CAPTURE_IMAGE_CHANGE);
                intent.putExtra(CaptureImageChangeReceiver.EXTRA_DATA_CHANGE_POSITION, mPosition);
                intent.putExtra(CaptureImageChangeReceiver.EXTRA_DATA_CORNER_POINTS, cornerPoints);
                LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(intent);
                
                dismissProgress();
                //
                // 画面を閉じて、一覧画面に戻る。
                //
                if (!isDetached() && getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.capture_edit, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_done:
            // Progress is shown on the UI thread before cropStart runs on a plain thread, since
            // cropping rotates bitmaps and calls the crop module; cropEnd and onCropError dismiss
            // it.
            showProgress();
            //
            // カメラ認識枠で切り抜き
            //
            new Thread(new Runnable() {
                public void run() {
                    cropStart();
                }
            }).start();
            return true;
            
        default:
            break;
        }
        
        return super.onOptionsItemSelected(item);
    }
}
