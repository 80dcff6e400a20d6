/*
 * Shows one captured page in a crop view. The position and scan info arrive as arguments, and the
 * item at that position supplies the crop image id. The bitmap is taken from ImageCache, or, on a
 * miss, loaded by CaptureImageLoadTask on the thread pool while a progress bar shows. Taps on the
 * crop view go to the host, which must implement OnFragmentInteractionListener or onAttach throws.
 * onDestroyView cancels the load, clears the view and recycles the cached bitmap.
 */
package com.belnonex.pfu.scloud.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.belnonex.pfu.mobilemodule.CameraScanLog;
import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.util.ImageCache;

public class CapturePreviewFragment extends Fragment {

	public static final String ARG_CAPTURE_POSITION = "capture_position";
	public static final String ARG_CAPTURE_INFO = "capture_info";
	public static final String ARG_CAPTURE_IS_EDIT = "capture_is_edit";

	private static final String TAG = "CapturePreviewFragment";

	private OnFragmentInteractionListener mListener;
	private ProgressBar mProgressBar;
	private CaptureCropView mCropView;
	private CameraScanInfo mCameraScanInfo;
	private int mPosition;
	private CapturedItem mItem;
	private CaptureImageLoadTask mCaptureImageLoadTask;
	// リソースの解放処理で使う
	private Bitmap mOrgImage;

	/**
	 * The scan info travels as a Serializable argument, so the fragment gets a deserialized copy
	 * rather than the caller's object.
	 */
	public static CapturePreviewFragment newInstance(int position, CameraScanInfo info) {
		CapturePreviewFragment fragment = new CapturePreviewFragment();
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
		// Without info, mItem stays null and no image is shown. With info, the position must be a
		// valid index into items, or get throws.
		if(getArguments().containsKey(ARG_CAPTURE_INFO)) {
			mPosition = getArguments().getInt(ARG_CAPTURE_POSITION);
			mCameraScanInfo = (CameraScanInfo)getArguments().getSerializable(ARG_CAPTURE_INFO);
			mItem = mCameraScanInfo.items.get(mPosition);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_capture_preview, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		CameraScanLog.d(TAG, "onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
		mCropView.setPosition(mPosition);  // トリミング枠の移動をした時に使う
		if (mItem != null) {
			// The progress bar shows and the crop view stays hidden until a bitmap is set.
			mProgressBar.setVisibility(View.VISIBLE);
			mCropView.setVisibility(View.INVISIBLE);
			String imageId = mItem.cropImageId;
			mOrgImage = ImageCache.get(imageId);
			// On a cache miss the task receives both views and the color mode, and mOrgImage stays
			// null, so onDestroyView recycles only a bitmap taken from the cache.
			if (mOrgImage == null) {
				mCaptureImageLoadTask = new CaptureImageLoadTask(mCropView, mProgressBar, mCameraScanInfo.colorMode);
				mCaptureImageLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageId);
			} else {
				mCropView.setImageBitmap(mOrgImage);
				mCropView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.INVISIBLE);
			}
		}
		mCropView.setListener(new CaptureCropView.Listener() {

			@Override
			public void onClick() {
				if (mListener != null) {
					mListener.onClick();
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		CameraScanLog.d(TAG, "onDestroyView");
		if (mCaptureImageLoadTask != null) {
			mCaptureImageLoadTask.cancel(true);
		}
		if (mCropView != null) {
			// The image is detached from the view before the bitmap is recycled below.
			mCropView.setImageDrawable(null);
		}
		if (mOrgImage != null) {
			mOrgImage.recycle();
			mOrgImage = null;
		}
		super.onDestroyView();
	}

	private void bindViews(View view) {
		mProgressBar = (ProgressBar)view.findViewById(R.id.progress);
		mCropView = (CaptureCropView)view.findViewById(R.id.cropImageView);
	}

	@Override
	public void onDestroy() {
		CameraScanLog.d(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement the listener; any other context fails here at attach time.
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			//make crash and point developers on what is wrong
			throw new IllegalStateException(context.toString()+" must implement OnFragmentInteractionListener");
		}
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity.
	 */
	interface OnFragmentInteractionListener {
		void onClick();
	}
}
