/*
 * Shows the captured pages of a camera scan as a list. Rows can be reordered by dragging,
 * multi-selected into a contextual delete mode, or opened in a preview activity. The scan info is
 * loaded from EntityManager in onCreate and shared by the adapter, the drag callback and the
 * delete task; each of them changes its items list and saves it back. A boolean exclusion lock,
 * armed once the view exists and re-armed on each activity result, lets one of back, send or
 * preview proceed at a time. Back and send finish the activity with result codes -10000 and
 * -10001. Deletion runs as a thread-pool AsyncTask with a cancellable progress dialog and updates
 * the adapter when it finishes or is cancelled.
 */
package com.belnonex.pfu.scloud.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnonex.pfu.mobilemodule.CameraScanLog;
import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.util.MyProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CaptureListFragment extends MyFragment implements CaptureListAdapter.OnActionListener {

	private static final String TAG = "CaptureListFragment";
	/**
	 * Request code used when starting the preview; onActivityResult reloads data only for this
	 * code.
	 */
	private static final int REQUEST_CAPTURED_PREVIEW = 10000;

	// 同期処理のための。アプリ動作の統一的な制御としてこれでよいか。
	// ロック解除漏れがあるとどうにもならなくなるな。
	// ステートマシンでアプリを動かせればよかったけれど。
	private volatile boolean mIsExclusionLockEnable;

	private RecyclerView m_recyclerView;
	private CaptureListAdapter m_Adapter;
	private CameraScanInfo mCameraScanInfo;
	private DeleteTask m_deleteTask;
	private ActionMode m_actionMode;
	private boolean m_isShowDeleteDialog;
	private MenuItem m_menuItem;

	/**
	 * Handles vertical drags only. Long-press drag is off, so a drag begins only through
	 * onStartDrag, and swipe flags are zero.
	 */
	private final ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(
			new ItemTouchHelper.Callback() {
		// Adapter position where the current drag began, recorded in onSelectedChanged and used by
		// clearView in both-side mode.
		private int m_dragPos;

		@Override
		public int getMovementFlags(RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
			// Only content rows get UP|DOWN drag flags; any other view holder gets 0 and cannot be
			// dragged.
			return makeMovementFlags(viewHolder instanceof CaptureListAdapter.ContentViewHolder ?
					(ItemTouchHelper.UP | ItemTouchHelper.DOWN) : 0, 0);
		}

		@Override
		public boolean isLongPressDragEnabled() {
			return false;
		}

		@Override
		public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
			// スワイプは未サポート
		}

		@Override
		public boolean canDropOver(RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target) {
			// A drop is allowed only while the dragged holder is a content row and the default
			// check also passes.
			return current instanceof CaptureListAdapter.ContentViewHolder &&
					super.canDropOver(recyclerView, current, target);
		}

		@Override
		public boolean onMove(@NonNull RecyclerView recyclerView,
							  @NonNull RecyclerView.ViewHolder source,
							  @NonNull RecyclerView.ViewHolder target) {
			// Moves the row one step at a time through adjacent swaps, so the data list and
			// adapter stay in step. Moving from 4 to 1 swaps (4,3), (3,2), (2,1), which carries
			// the item to 1 and shifts the others down by one.
			int fromPosition = source.getAdapterPosition();
			int toPosition = target.getAdapterPosition();
			if (fromPosition > toPosition) {
				for (int i = fromPosition; i > toPosition; i--) {
					swap(i, i - 1);
				}
			} else {
				for (int i = fromPosition; i < toPosition; i++) {
					swap(i, i + 1);
				}
			}
			return true;
		}

		private void swap(int adapterPosition1, int adapterPosition2) {
			// In both-side mode adapter positions are not used as list indices; each adapter item
			// is looked up in items. If either lookup fails, only the adapter is swapped. In
			// single-side mode adapter positions index items directly.
			if (mCameraScanInfo.isBothSideMode) {
				int itemPosition1 = mCameraScanInfo.items.indexOf(m_Adapter.getItem(adapterPosition1));
				int itemPosition2 = mCameraScanInfo.items.indexOf(m_Adapter.getItem(adapterPosition2));
				if (itemPosition1 > -1 && itemPosition2 > -1) {
					Collections.swap(mCameraScanInfo.items, itemPosition1, itemPosition2);
				}
			} else {
				Collections.swap(mCameraScanInfo.items, adapterPosition1, adapterPosition2);
			}
			m_Adapter.swap(adapterPosition1, adapterPosition2);
		}

		@Override
		public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
			// Any non-idle state highlights the row; clearView later restores the selector
			// background.
			if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
				viewHolder.itemView.setBackgroundColor(MyApplication.getAppContext().getResources()
						.getColor(R.color.listDragColor));
			}
			if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
				m_dragPos = viewHolder.getAdapterPosition();
			}
			super.onSelectedChanged(viewHolder, actionState);
		}

		@Override
		public void clearView(RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
			super.clearView(recyclerView, viewHolder);
			viewHolder.itemView.setBackground(MyApplication.getAppContext()
					.getResources().getDrawable(R.drawable.selector_for_trace_row));
			// In both-side mode the adapter gets the drag's start position from onSelectedChanged
			// and its final position here. The temp save below runs after every drag in both
			// modes.
			if (mCameraScanInfo.isBothSideMode) {
				int position = viewHolder.getAdapterPosition();
				if (m_Adapter != null) {
					m_Adapter.dragAndDrop(m_dragPos, position);
				}
			}
			// 並び位置が変わった可能性があるので、2つセットでは無く、ページ単位で動かし保存する
			// （保存処理はadapterと連動させた方が良さげ）
			EntityManager.saveCameraScanTemp(mCameraScanInfo);
		}
	});

	/**
	 * Created by the first onItemSelected call. It hides the send item while active, puts the
	 * adapter into selection, and offers delete.
	 */
	private final ActionMode.Callback m_actionModeCallback = new ActionMode.Callback() {
		// Called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			CameraScanLog.d(TAG, "onCreateActionMode");
			toggleSendMenuVisible(false);
			mode.getMenuInflater().inflate(R.menu.capture_list_action_mode, menu);
			m_Adapter.startSelection();
			return true;
		}

		// Called each time the action mode is shown. Always called after onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			CameraScanLog.d(TAG, "onPrepareActionMode");
			// Each re-preparation of the mode also clears the delete-dialog flag.
			m_isShowDeleteDialog = false;
			return false; // Return false if nothing is done
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			CameraScanLog.d(TAG, "onActionItemClicked");
			switch (item.getItemId()) {
				case R.id.action_delete:
					// 複数タップで複数回表示されたら面倒
					if (m_actionMode == null) {
						return false;
					}

					if (m_isShowDeleteDialog) {
						return false; // 二重表示防止
					}
					m_isShowDeleteDialog = true;

					new AlertDialog.Builder(getActivity())
							.setMessage(R.string.captured_delete_message)
							.setPositiveButton(R.string.button_delete, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// A previous delete task is cancelled before the new one is
									// built; the constructor snapshots the current selection.
									if (m_deleteTask != null) {
										m_deleteTask.cancel(true);
									}
									m_deleteTask = new DeleteTask();
									m_deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
								}
							})
							.setNegativeButton(R.string.button_cancel, null)
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								public void onDismiss(DialogInterface dialog) {
									// Cleared on any dismissal, whether delete or cancel was
									// pressed, so the menu can open the dialog again.
									m_isShowDeleteDialog = false;
								}
							})
							.show();
					break;
				default:
					break;
			}
			return true;
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			CameraScanLog.d(TAG, "onDestroyActionMode");
			// Clearing the field lets the next onItemSelected start a new mode. Send reappears
			// only if items remain.
			m_Adapter.clearSelection();
			m_actionMode = null;
			if (!mCameraScanInfo.items.isEmpty()) {
				toggleSendMenuVisible(true);
			}
		}
	};

	/**
	 * Logs an IndexOutOfBoundsException from layout with its stack trace, then rethrows it; layout
	 * is otherwise unchanged.
	 */
	public class MyLinearLayoutManager extends LinearLayoutManager {

		public MyLinearLayoutManager(Context context) {
			super(context);
		}

		@Override
		public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
			try {
				super.onLayoutChildren(recycler, state);
			} catch (IndexOutOfBoundsException e) {
				Log.e(TAG, "Bug in RecyclerView.", e);
				throw e;
			}
		}
	}

	public static CaptureListFragment newInstance() {
		CaptureListFragment fragment = new CaptureListFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		CameraScanLog.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// Loaded before the view exists so bindViews can hand it to the adapter; onActivityResult
		// later replaces it.
		mCameraScanInfo = EntityManager.loadCameraScanTemp();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_capture_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		CameraScanLog.d(TAG, "onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
		// Arms the lock once the list is bound; until then back, send and preview all return
		// early.
		setExclusionLockEnable(true);
	}

	@Override
	public void onDestroy() {
		CameraScanLog.d(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		CameraScanLog.d(TAG, "onDestroyView");
		// The task is torn down first, so its callbacks skip the adapter if it was still running;
		// the recycler is detached before the adapter is destroyed.
		if (m_deleteTask != null) {
			m_deleteTask.destroy();
			m_deleteTask = null;
		}
		if(m_recyclerView != null) {
			m_recyclerView.setAdapter(null);
			m_recyclerView = null;
		}
		if (m_Adapter != null) {
			m_Adapter.destroy();
			m_Adapter = null;
		}
		super.onDestroyView();
	}

	private void bindViews(View view) {
		Context context = view.getContext();
		m_recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		// レイアウトのサイズ変更があるか判定
		m_recyclerView.setHasFixedSize(true);
		m_recyclerView.setLayoutManager(new MyLinearLayoutManager(context));
		m_Adapter = new CaptureListAdapter(this, mCameraScanInfo);
		m_recyclerView.setAdapter(m_Adapter);
		// Opens scrolled to the adapter's last position.
		m_recyclerView.scrollToPosition(m_Adapter.getLastPosition());
		mItemTouchHelper.attachToRecyclerView(m_recyclerView);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		CameraScanLog.d(TAG, "onActivityResult:" + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CAPTURED_PREVIEW:
				// A null data intent skips the reload, but the lock is still re-armed below.
				if (data == null) {
					break;
				}

				showProgress();

				final String capturedId = data.getStringExtra("extra_captured_id");
				// The temp scan is reloaded on a worker thread and then applied on the main
				// looper. mCameraScanInfo itself is reassigned on the worker thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						mCameraScanInfo = EntityManager.loadCameraScanTemp();
						new Handler(Looper.getMainLooper())
								.post(new Runnable() {
									@Override
									public void run() {
										dismissProgress();
										// Progress is dismissed in any case, but the list is reset
										// only if the view still exists and the fragment is not
										// being removed.
										if (m_Adapter != null && !isRemoving()) {
											m_Adapter.reset(mCameraScanInfo);
											m_Adapter.notifyDataSetChanged();
											// A null captured id hides send; otherwise the list
											// scrolls to that item's position.
											if (capturedId == null) {
												toggleSendMenuVisible(false);
											} else {
												int position = m_Adapter.getPosition(capturedId);
												if (m_recyclerView != null) {
													m_recyclerView.scrollToPosition(position);
												}
											}
										}
									}
								});
					}
				}).start();
				break;
		}
		// Re-arms the lock for every request code, including the preview launch that took it in
		// onItemClicked.
		setExclusionLockEnable(true);
	}

	public void onBackPressed() {
		// 2重表示防止
		if (!exclusionLock()) {
			return;
		}

		Activity activity = getActivity();
		if (activity != null) {
			// Result code the host activity receives for back or up.
			int resultCode = -10000;
			activity.setResult(resultCode);
			activity.finish();
		}
	}

	private boolean isExclusionLockEnable() {
		return mIsExclusionLockEnable;
	}

	/**
	 * Synchronized, together with exclusionLock, so that testing and clearing the flag happen as
	 * one step.
	 */
	private synchronized void setExclusionLockEnable(boolean b) {
		mIsExclusionLockEnable = b;
	}

	/**
	 * Returns true once per arming and clears the flag; later calls return false until
	 * setExclusionLockEnable(true). With two quick taps on send, the first finishes the activity
	 * and the second returns.
	 */
	private synchronized boolean exclusionLock() {
		if (!isExclusionLockEnable()) {
			return false;
		}

		setExclusionLockEnable(false);
		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.capture_list, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The send item is cached here for toggleSendMenuVisible, which dereferences it, so this
		// must run before any toggle.
		m_menuItem = menu.findItem(R.id.action_send);
		if (mCameraScanInfo.items.isEmpty()) {
			toggleSendMenuVisible(false);
		}
		// The send item's view is replaced by a custom button. Its click takes the same lock and
		// finishes with -10001.
		Button btn = (Button) getActivity().getLayoutInflater().inflate(R.layout.btn_send, null, false);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!exclusionLock()) {
					// 送信処理中
					return;
				}

				getActivity().setResult(-10001);
				getActivity().finish();
			}
		});
		m_menuItem.setActionView(btn);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up is routed through onBackPressed so it shares the lock and the result code.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void toggleSendMenuVisible(boolean visible) {
		m_menuItem.setVisible(visible);
	}

	/* ---------------------------------------------
	CaptureListAdapter.OnActionListener
	 --------------------------------------------- */
	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		Log.d(TAG, "onStartDrag");
		// Drags start only here, from the adapter, because long-press drag is disabled.
		mItemTouchHelper.startDrag(viewHolder);
	}

	@Override
	public void onItemSelected(int position) {
		Log.d(TAG, "onItemSelected");

		// Selection is ignored while the delete confirmation is showing.
		if (m_isShowDeleteDialog) {
			return;
		}

		// The selection is toggled first and then counted. Zero ends the mode, which clears the
		// selection; otherwise the title shows the count, for example "3".
		m_Adapter.toggleSelection(position);
		if (m_actionMode == null) {
			m_actionMode = getActivity().startActionMode(m_actionModeCallback);
		}
		int count = m_Adapter.getSelectedItemCount();
		if (count == 0) {
			m_actionMode.finish();
		} else {
			m_actionMode.setTitle(String.valueOf(count));
		}
	}

	@Override
	public void onItemClicked(CapturedItem item) {
		Log.d(TAG, "onItemClicked");
		// Launching the preview takes the lock; onActivityResult re-arms it.
		if (!exclusionLock()) {
			return;
		}
		// Passes the item's index in the items list, not its adapter position, together with the
		// whole scan info.
		Intent intent = CapturePreviewActivity.createIntent(mCameraScanInfo.items.indexOf(item), mCameraScanInfo);
		startActivityForResult(intent, REQUEST_CAPTURED_PREVIEW);

		if (m_actionMode != null) {
			m_actionMode.finish();
		}
	}

	/* ---------------------------------------------
	Internal class
	 --------------------------------------------- */
	private class DeleteTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * Positions actually removed, highest first, passed to the adapter once the task finishes
		 * or is cancelled.
		 */
		private final List<Integer> m_removedPositions = new ArrayList<>();
		/**
		 * The selection and its items are copied when the task is constructed on the UI thread,
		 * before doInBackground starts removing items; onDestroyView empties the adapter's own.
		 */
		private final SparseBooleanArray m_selectedPositions = m_Adapter.getSelectedPositions().clone();
		private final List<Object> m_selectedItems = new ArrayList<>();
		{
			// Runs at construction, after the clone, and pairs each selected position with its
			// adapter item. The keys are in ascending order, so index i in both snapshots refers
			// to the same row.
			for (int i = 0; i < m_selectedPositions.size(); i++) {
				m_selectedItems.add(m_Adapter.getItem(m_selectedPositions.keyAt(i)));
			}
		}
		private MyProgressDialog m_deleteProgressDialog;
		/**
		 * True from onPreExecute until onPostExecute or onCancelled.
		 */
		private boolean m_isProcessing;
		private boolean m_isDestroyView = false;

		@Override
		protected void onPreExecute() {
			m_isProcessing = true;
			showDialog();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Walks the selection from the highest position down so single-side removal by index
			// never shifts a position still to be removed. With {1,3}, removing 1 first would turn
			// 3 into 2. j counts removed items for the progress bar. On cancel, the current item
			// is already removed and recorded before the break.
			for (int i = m_selectedPositions.size() - 1, j = 1; i >= 0; i--, j++) {
				int position = m_selectedPositions.keyAt(i);
				CameraScanLog.d(TAG, "selectedPositions:position=" + position);
				if (mCameraScanInfo.isBothSideMode) {
					CapturedItem item = (CapturedItem)m_selectedItems.get(i);
					EntityManager.removeCameraScanImage(item);
					mCameraScanInfo.items.remove(item);
				} else {
					CapturedItem item = mCameraScanInfo.items.get(position);
					EntityManager.removeCameraScanImage(item);
					mCameraScanInfo.items.remove(position);
				}
				m_removedPositions.add(position);
				if (isCancelled()) {
					break;
				}
				publishProgress(j);
			}

			// Saves even after a cancel, so the stored list matches the items removed so far.
			EntityManager.saveCameraScanTemp(mCameraScanInfo);

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The dialog may already be gone after destroy.
			if (m_deleteProgressDialog != null) {
				m_deleteProgressDialog.setProgress(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			updateRecyclerView();
			m_isProcessing = false;
		}

		@Override
		protected void onCancelled() {
			// A cancelled run still updates the adapter with whatever was removed.
			updateRecyclerView();
			m_isProcessing = false;
		}

		/* ---------------------------------------------
		Public Method
		 --------------------------------------------- */

		public void destroy() {
			// Only a running, uncancelled task is flagged and cancelled; the dialog is dismissed
			// in every case.
			if (isProcessing()) {
				m_isDestroyView = true;
				cancel(true);
			}
			dismissDialog();
		}

		/* ---------------------------------------------
		Private Method
		 --------------------------------------------- */

		private boolean isProcessing() {
			// Counts as running only while processing and not cancelled.
			if (m_isProcessing) {
				if (isCancelled()) {
					return false;
				} else {
					return m_isProcessing;
				}
			}
			return m_isProcessing;
		}

		private void updateRecyclerView() {
			// When destroy flagged the view as gone, the adapter and action mode are left alone.
			if (!m_isDestroyView) {
				if (mCameraScanInfo.isBothSideMode) {
					m_Adapter.removeBothSide(m_removedPositions);
				} else {
					m_Adapter.removeOneSide(m_removedPositions);
				}
				if (m_actionMode != null) {
					m_actionMode.finish();
				}
			}
			dismissDialog();
		}

		private void showDialog() {
			m_deleteProgressDialog = new MyProgressDialog(
					getActivity(), getActivity().getResources().getString(R.string.progress_msg));
			m_deleteProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			m_deleteProgressDialog.setIndeterminate(false);
			m_deleteProgressDialog.setProgressNumberFormat("%1$s / %2$s");
			// The maximum equals the selection size, matching j, so the bar reads for example "2 /
			// 5".
			m_deleteProgressDialog.setMax(m_selectedPositions.size());
			m_deleteProgressDialog.setProgress(0);
			m_deleteProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getResources().getString(R.string.button_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling stops the loop after the item in progress.
							cancel(true);
						}
					});
			m_deleteProgressDialog.show();
		}

		private void dismissDialog() {
			if (m_deleteProgressDialog != null) {
				m_deleteProgressDialog.dismiss();
				m_deleteProgressDialog = null;
			}
		}
	}
}
