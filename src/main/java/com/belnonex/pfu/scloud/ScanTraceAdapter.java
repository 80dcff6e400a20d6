/*
 * Backs the scan-history list, drawing one row per document. Two lists are kept: mOriginalValues
 * holds every document, and the ArrayAdapter's own list holds only the rows that pass the
 * error-only and document-type settings. MyFilter rebuilds the visible list from the master list
 * and then calls Callbacks.onCompleted. Camera-scan upload items have a non-empty camera scan id
 * and are inserted at the head of both lists. They are then updated in place by id and drawn by
 * their own branch of getView. Row selection is kept by position in a map, separately from both
 * lists.
 */
package com.belnonex.pfu.scloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.camera.CameraScanStatus;
import com.belnonex.pfu.scloud.camera.CaptureImageLoadTask;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.ImageCache;
import com.belnonex.pfu.scloud.util.ImageDownloadTask;
import com.belnonex.pfu.scloud.util.MyDateUtils;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.MyProgressDialog;
import com.belnonex.pfu.scloud.util.SCloudSdkManager;
import com.belnonex.pfu.scloud.widget.ThumbnailImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

/**
 * Rows are regular scan documents (empty camera scan id) or camera upload items (non-empty id),
 * and getView draws each kind differently.
 */
public class ScanTraceAdapter extends ArrayAdapter<MyDocumentInfo> {
	private static final String TAG = "ScanTraceAdaptor";
	private Context mContext;
	private LayoutInflater mInflater;
	private Callbacks mCallbacks;
	private Filter mFilter;
	
	//選択情報一覧
	private HashMap<Integer, Boolean> mSelection = new HashMap<Integer, Boolean>();

	/**
	 * Master list, read by MyFilter on the filter's worker thread, so adds, removes and clears
	 * lock on it. The visible list holds the same instances, so changing a document here also
	 * changes its visible row.
	 */
	private ArrayList<MyDocumentInfo> mOriginalValues = new ArrayList<MyDocumentInfo>();
	/**
	 * When true, only documents with status 5, 6 or 7 pass isRejectData.
	 */
	private boolean mIsErrorOnly = false;
	/**
	 * Any non-zero value keeps only documents whose getDocumentType matches it exactly.
	 */
	private int mDocumentType = 0;	//0:全種別表示

	private Drawable mNoImageDrawable;
	/**
	 * Shown while the external services list is fetched. destroy nulls it, and the fetch callbacks
	 * check for null before dismissing it.
	 */
	private MyProgressDialog mProgressDialog;
	
	/**
	 * コンストラクタ
	 * @param context
	 * @param callbacks
	 * @param isErrorOnly
	 */
	public ScanTraceAdapter(Context context, Callbacks callbacks, boolean isErrorOnly) {
		// The layout ID goes to the superclass, but getView is overridden and inflates the row
		// layout itself.
		super(context, R.layout.fragment_scan_trace_row);

		mInflater = LayoutInflater.from(context);
		mContext = context;
		mCallbacks = callbacks;

		mIsErrorOnly = isErrorOnly;

		// One drawable instance is shared by every row that has no image ID.
		mNoImageDrawable = MyApplication.getAppContext().getResources().getDrawable(R.drawable.no_image);

		mProgressDialog = new MyProgressDialog(context,MyApplication.getAppContext().getResources()
												.getString(R.string.progress_msg));
	}
	

	/**
	 * Nulling the dialog makes any pending service-list callback return early. Both lists are
	 * emptied, but the selection map is left as it is.
	 */
	public void destroy() {
		MyLog.d(TAG, "destroy");

		if(mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		mNoImageDrawable = null;
		synchronized (mOriginalValues) {
			mOriginalValues.clear();
		}
		super.clear();
	}
	
	/**
	 * New upload items go to index 0 of both lists, which findByCameraScanId depends on. The
	 * refilter then runs asynchronously and replaces the visible list with the filtered master
	 * list, so an item the current filters reject disappears again.
	 */
	public void insertUploadItem(MyDocumentInfo info){
		if(info != null) {
			synchronized (mOriginalValues) {
				mOriginalValues.add(0, info);
			}
			super.insert(info, 0);
			getFilter().filter(null);
		}
	}
	
	/**
	 * Changes the shared instance in place and only redraws. An unknown id does nothing.
	 */
	public void updateUploadStatus(String cameraScanId, CameraScanStatus status){
		MyDocumentInfo document = findByCameraScanId(cameraScanId);
		if(document != null) {
			document.setStatus(status.getStatus());
			super.notifyDataSetChanged();
		}
	}

	/**
	 * Forces the status to UPLOAD_PROCESSING so getView shows the sending text and the bar at the
	 * given progress.
	 */
	public void updateUploadProgress(String cameraScanId, int progress){
		MyDocumentInfo document = findByCameraScanId(cameraScanId);
		if(document != null) {
			document.setStatus(CameraScanStatus.UPLOAD_PROCESSING.getStatus());
			document.setProgress(progress);
			super.notifyDataSetChanged();
		}
	}
	
	/**
	 * With isDelete the row leaves both lists. Without it the row stays, marked UPLOAD_DONE at
	 * progress 100.
	 */
	public void removeUploadItem(String cameraScanId, boolean isDelete){
		MyDocumentInfo document = findByCameraScanId(cameraScanId);
		if(document != null) {
			if(isDelete) {
				synchronized (mOriginalValues) {
					mOriginalValues.remove(document);
				}
				super.remove(document);
			} else {
				document.setStatus(CameraScanStatus.UPLOAD_DONE.getStatus());
				document.setProgress(100);
				super.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Scans from the head and stops at the first document with an empty camera scan id, so only
	 * the block of upload items at the front is searched. For [upload A, regular X, upload C],
	 * looking up C returns null. A null cameraScanId throws NullPointerException.
	 */
	private MyDocumentInfo findByCameraScanId(String cameraScanId) {
		for (MyDocumentInfo document : mOriginalValues) {
			if (cameraScanId.equals(document.getCameraScanId())) {
				return document;
			}
			if (TextUtils.isEmpty(document.getCameraScanId())) {
				break;
			}
		}
		return null;
	}
	
	/**
	 * Replaces the master list and empties the visible list without refiltering. Rows appear only
	 * after a later filter run, for example through errorOnlyFilter or documentTypeFilter. A null
	 * or empty list leaves the master list empty.
	 */
	public void setData(List<MyDocumentInfo> values) {
		MyLog.d(TAG, "setData");
		super.clear();
		synchronized (mOriginalValues) {
			mOriginalValues.clear();
			if (values != null && values.size() > 0) {
				mOriginalValues.addAll(values);
			}
		}
	}

	/**
	 * Removing from the master list as well keeps a later refilter from bringing the row back.
	 */
	@Override
	public void remove(MyDocumentInfo object) {
		MyLog.d(TAG, "remove:" + object.getDocumentId());
		synchronized (mOriginalValues) {
			mOriginalValues.remove(object);
		}
		super.remove(object);
	}

	//チェックされたポジションを取得
	public Object[] getCheckedPositions(){

		// Only the keys are used. Sorting them in descending order, e.g. {1, 5, 3} to [5, 3, 1],
		// lets positions be removed from the highest first without shifting the lower ones.
		Object[] chkPositions = mSelection.keySet().toArray();

		Arrays.sort(chkPositions, Collections.reverseOrder());

		return chkPositions;
	}

	//チェックされたカウントを取得
	public int getCheckedCount(){
		// Counts every key, including positions saved with false.
		return mSelection.size();
	}

	//選択情報の保存
	public void saveSelection(int position, boolean value){
		// Positions index the visible, filtered list and are not shifted when rows are inserted,
		// removed or refiltered.
		mSelection.put(position, value);
	}

	//選択情報の削除
	public void removeSelection(int position){
		mSelection.remove(position);
	}

	//選択情報の全削除
	public void clearSelection(){
		mSelection.clear();
	}
	
	/**
	 * Each recycled row is reset field by field, because it may last have shown either kind of row
	 * with any status.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// Child views are looked up once per inflated row and cached in a ViewHolder kept as the
		// view's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fragment_scan_trace_row, parent, false);
			holder = new ViewHolder();
			holder.section = CommonUtils.ellipTextView((TextView) convertView
					.findViewById(R.id.text_scan_trace_section), TextUtils.TruncateAt.MARQUEE);
			holder.thumbnail = (ThumbnailImageView) convertView.findViewById(R.id.image_scan_trace_thumbnail);
			holder.errorIcon = (ImageView) convertView.findViewById(R.id.image_scan_trace_error_icon);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.progress_loading);
			holder.checkmark = (ImageView) convertView.findViewById(R.id.image_scan_trace_checkmark);
			holder.content1 = CommonUtils.ellipTextView((TextView) convertView
					.findViewById(R.id.text_scan_trace_content1), TextUtils.TruncateAt.END);
			holder.content2 = (TextView) convertView.findViewById(R.id.text_scan_trace_content2);
			holder.typeIcon = (ImageView) convertView.findViewById(R.id.image_scan_trace_icon);
			holder.eDocIcon = (ImageView) convertView.findViewById(R.id.image_e_document_icon);
			holder.searchablePdfIcon = (ImageView) convertView.findViewById(R.id.image_searchable_pdf_icon);
			holder.count = (TextView) convertView.findViewById(R.id.text_scan_trace_count);
			holder.content3 = CommonUtils.ellipTextView((TextView) convertView
					.findViewById(R.id.text_scan_trace_content3), TextUtils.TruncateAt.MARQUEE);
			holder.serviceIcon = (TextView) convertView.findViewById(R.id.btn_service_icon);
			holder.uploadProgress = (ProgressBar)convertView.findViewById(R.id.uploadProgress);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MyDocumentInfo item = getItem(position);

		if (TextUtils.isEmpty(item.getCameraScanId()) == true){

			// A header appears only on the first row of each date section. getOutputSection
			// returns null for the rest.
			String section = getOutputSection(position);
			if (section == null) {
					holder.section.setVisibility(View.GONE);
			} else {
				holder.section.setVisibility(View.VISIBLE);
				holder.section.setText(section);
				holder.section.setOnClickListener(null);
			}

			// The thumbnail's tag holds the loader started when this view last showed a row.
			// Cancelling it keeps a cancelled AsyncTask's result from reaching onPostExecute, so a
			// stale image cannot land in this row.
			AsyncTask task = (AsyncTask)holder.thumbnail.getTag();
			if(task != null) {
				task.cancel(true);
			}
			// Spinner on, thumbnail hidden and cleared until an image is known.
			holder.progress.setVisibility(View.VISIBLE);

			holder.thumbnail.setVisibility(View.INVISIBLE);
			holder.thumbnail.setImageDrawable(null);
			String imageFilePath = item.getImageID();
			// With no image ID, statuses 2, 3 and 4 keep the spinner. Every other status shows the
			// shared no-image drawable.
			if (TextUtils.isEmpty(imageFilePath)) {
				if (item.getStatus() != 2 &&
					item.getStatus() != 3 &&
					item.getStatus() != 4) { // 画像処理中は画像なし無視
					holder.thumbnail.setImageDrawable(mNoImageDrawable);
					holder.thumbnail.setVisibility(View.VISIBLE);
					holder.progress.setVisibility(View.INVISIBLE);
				}
			} else {

				// A cache hit is shown at once. A miss starts an ImageDownloadTask that receives
				// both views.
				Bitmap cachedImage = ImageCache.get(imageFilePath);
				if (cachedImage == null) {
					// The decode flag is false for statuses 2, 3 and 4 and is passed unchanged to
					// ImageDownloadTask.
					boolean decode = true;
					// スキャン中、画像処理中はデコードしない
					if(item.getStatus() == 2 ||
					   item.getStatus() == 3 ||
					   item.getStatus() == 4){
						decode = false;
					}
					// THREAD_POOL_EXECUTOR throws RejectedExecutionException when its queue is
					// full. The loop logs, sleeps 50 ms and retries on the calling thread until a
					// submit succeeds.
					while (true) {
						try {
							ImageDownloadTask newTask = new ImageDownloadTask(holder.thumbnail, holder.progress, decode);
							newTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new String[]{imageFilePath, String.valueOf(1)});
							// The tag is set only after a successful submit, so the next bind of
							// this view can cancel this task.
							holder.thumbnail.setTag(newTask);

							break;
						} catch (RejectedExecutionException e) {
							MyLog.e(TAG, imageFilePath, e);

							try {
								Thread.sleep(50);
							} catch (InterruptedException e1) {
								// noop
							}
						}
					}
				} else {
					holder.thumbnail.setImageBitmap(cachedImage);
					holder.thumbnail.setVisibility(View.VISIBLE);
					holder.progress.setVisibility(View.INVISIBLE);
				}
			}

			// Same status set as the error-only filter in isRejectData.
			if (item.getStatus() == 5 ||
					item.getStatus() == 6 ||
					item.getStatus() == 7) {

				holder.errorIcon.setVisibility(View.VISIBLE);
			} else {
				holder.errorIcon.setVisibility(View.INVISIBLE);
			}

			holder.content2.setText(MyDateUtils.parseDateTime(item.getScanDate()));

			// The file name is shown for statuses 1, 4, 7, 9 and 10. The page count below uses the
			// same set.
			if (item.getStatus() == 1 ||
				item.getStatus() == 7 ||
				item.getStatus() == 4 ||
				item.getStatus() == 9 ||
				item.getStatus() == 10) {
				holder.content1.setText(item.getFileName());
			} else {
				holder.content1.setText(null);
			}

			// CommonUtils.getDocumentTypeIcon returns -1 when it has no icon, and the icon is then
			// hidden.
			if (item.getDocumentType() == 5 ||
				item.getStatus() == 5 ||
				item.getStatus() == 6) {
				holder.typeIcon.setVisibility(View.INVISIBLE);
			} else {
				int documentTypeIcon = CommonUtils.getDocumentTypeIcon(item.getDocumentType());
				if (documentTypeIcon == -1) {
					holder.typeIcon.setVisibility(View.INVISIBLE);
				} else {
					holder.typeIcon.setImageDrawable(mContext.getResources().getDrawable(documentTypeIcon));
					holder.typeIcon.setVisibility(View.VISIBLE);
				}
			}

			if (item.isEDocumentMode()) {
				holder.eDocIcon.setVisibility(View.VISIBLE);
			} else {
				holder.eDocIcon.setVisibility(View.INVISIBLE);
			}

			// 検索可能PDFアイコン表示
			if (item.getSearchableMode() == 1) {
				holder.searchablePdfIcon.setVisibility(View.VISIBLE);
			} else {
				holder.searchablePdfIcon.setVisibility(View.INVISIBLE);
			}

			if (item.getStatus() == 1 ||
				item.getStatus() == 7 ||
				item.getStatus() == 4 ||
				item.getStatus() == 9 ||
				item.getStatus() == 10) {
				// The page count is passed as a string into the text_scan_page format.
				final String text = String.format(mContext.getResources().getString(R.string.text_scan_page),
					String.valueOf(item.getImageCount()));
				holder.count.setText(text);
				holder.count.setVisibility(View.VISIBLE);
			} else {
				holder.count.setText(null);
				holder.count.setVisibility(View.INVISIBLE);
			}

			// A deleted document shows the red cleared message whatever its status.
			if (item.isDeleted()) {
				holder.content3.setText(R.string.text_scan_cleared_msg);
				holder.content3.setTextColor(mContext.getResources().getColor(R.color.red_500));
				holder.content3.setVisibility(View.VISIBLE);
			} else {

				if (item.getStatus() == 2 ||
					item.getStatus() == 3 ||
					item.getStatus() == 4 ||
					item.getStatus() == 9 ||
					item.getStatus() == 10) {

					if (item.getStatus() == 2) {

						if(item.isCameraMode()) {
							holder.content3.setText(R.string.txt_receiving_info);
						} else {
							holder.content3.setText(R.string.text_scan_scanning_msg);
						}

					} else if (item.getStatus() == 3) {
						final int totalCount = item.getImageCount();
						final int count = item.getProcessedPageCount();
						// The arguments are processed pages then total pages, so processing 2 of 5
						// passes count=2 and totalCount=5. Locale.US fixes the digits.
						final String text = String.format(Locale.US,
							mContext.getResources().getString(R.string.text_scan_image_processing_msg), count, totalCount);
						holder.content3.setText(text);
					} else if (item.getStatus() == 4) {
						holder.content3.setText(R.string.text_scan_releasing_msg);
					} else if (item.getStatus() == 9) {
						holder.content3.setText(R.string.text_scan_release_wait_msg);
					} else if (item.getStatus() == 10) {
						holder.content3.setText(R.string.text_holding_send_service_msg);
					}

					holder.content3.setTextColor(mContext.getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
					holder.content3.setVisibility(View.VISIBLE);

				} else {
					holder.content3.setVisibility(View.INVISIBLE);
				}

			}

			// The service button is cleared on every bind, so a recycled view drops the text and
			// listener left from its last row.
			holder.serviceIcon.setText(null);
			holder.serviceIcon.setVisibility(View.GONE);
			holder.serviceIcon.setOnClickListener(null);

			// The service button appears only for status 1 or 9 with a non-empty service name.
			if(item.getStatus() == 1 ||
				item.getStatus() == 9){
				final String serviceName = item.getReleaseExternalService();
				if (TextUtils.isEmpty(serviceName) == false) {

					// タップできるエリアを適正化
					final ViewHolder rowHolder = holder;
					// Posting waits until the row is laid out, so getHitRect returns real bounds.
					// The top is moved to 0 and the bottom grows by the old top offset. An icon at
					// top 10, bottom 50 gets a hit area from 0 to 60. The delegate goes on the
					// icon's parent and replaces any earlier one there.
					convertView.post(new Runnable() {
						@Override
						public void run() {
							Rect r = new Rect();
							rowHolder.serviceIcon.getHitRect(r);
							//上下にhitRectを広げる
							int h = r.top;
							r.top = 0;
							r.bottom += h;
							//新しいhitRectをセットする
							TouchDelegate newTD = new TouchDelegate(r, rowHolder.serviceIcon);
							if (View.class.isInstance(rowHolder.serviceIcon.getParent())) {
								((View) rowHolder.serviceIcon.getParent()).setTouchDelegate(newTD);
							}
						}
					});

					String displayedServiceNanme = item.getReleaseDisplayServiceName();
					// Only the label is shortened. The lookup below still uses the full
					// serviceName.
					if (serviceName.equals("OneDrive for Business")) {
						displayedServiceNanme = "OneDrive";
					}

					// サービスアイコンボタンを表示
					holder.serviceIcon.setText(String.format(MyApplication.getAppContext().getResources()
                            .getString(R.string.text_service_open),displayedServiceNanme));
					setServiceNameWidth(holder.serviceIcon);
					holder.serviceIcon.setVisibility(View.VISIBLE);
					holder.serviceIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The service is first looked up in the cached
							// EntityManager.servicesList. If it is missing, the list is fetched,
							// stored globally and searched again before the app is opened.
							ExternalServicesInfo info = getExternalServicesInfo(serviceName);
							if (info == null) {
								mProgressDialog.show();

								SCloudSdkManager.getExtServicesList(new SCloudSdkManager.GetExtServicesListCallbacks(){
									@Override
									protected void onSuccess(ArrayList<ExternalServicesInfo> externalServicesList) {
										EntityManager.servicesList = externalServicesList;
										ExternalServicesInfo info = getExternalServicesInfo(serviceName);
										// A null dialog means destroy ran while the request was
										// pending. The refreshed list is still stored, but nothing
										// is shown.
										if (mProgressDialog == null) {
											return;
										}
										mProgressDialog.dismiss();
										//情報が取得できない場合は表示ができないことを通知
										if(info  == null){
                                            String message = MyApplication.getAppContext().getResources()
                                                    .getString(R.string.text_service_open_unsupported);
											Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
										}
										else {
											externalServiceOpen(info.getExternalServiceName(), info.getServiceUrlScheme());
										}
									}

									@Override
									protected void onFailure(SCloudError scloudError, ArrayList<String> errorMessageList) {
										if (mProgressDialog == null) {
											return;
										}
										mProgressDialog.dismiss();
										
										AlertDialogFragment dialog = AlertDialogFragment.getInstance(scloudError, errorMessageList);
										// The cast requires that the adapter was built with an
										// Activity context.
										dialog.show(((Activity)mContext).getFragmentManager(), TAG);										
									}
								} , 0);
							} else {
								externalServiceOpen(info.getExternalServiceName(), info.getServiceUrlScheme());
							}
						}
					});
				}
			}else{
				// タップ無効化
				Rect r = new Rect(0, 0, 0, 0);
				// A zero-size delegate replaces any widened one left on the shared parent by an
				// earlier row, so taps near the hidden button do nothing.
				TouchDelegate newTD = new TouchDelegate(r, holder.serviceIcon);
				((View) holder.serviceIcon.getParent()).setTouchDelegate(newTD);
			}
			// Only the presence of a key matters, so a position saved with false still shows the
			// checkmark.
			if (mSelection.get(position) != null) {
				holder.checkmark.setVisibility(View.VISIBLE);// this is checked
			} else {
				holder.checkmark.setVisibility(View.INVISIBLE);// this is not checked
			}
			// The upload bar belongs to camera rows only.
			holder.uploadProgress.setVisibility(View.GONE);
			
			
		}//カメラスキャン
		else{

			// The computed section is ignored. Upload items sit at the head, so only position 0
			// shows the header, with the send-wait text.
			getOutputSection(position);
			if (position > 0) {
				holder.section.setVisibility(View.GONE);
			} else {
				holder.section.setVisibility(View.VISIBLE);
				holder.section.setText(R.string.send_wait_message);
				holder.section.setOnClickListener(null);
			}

			AsyncTask task = (AsyncTask)holder.thumbnail.getTag();
			if(task != null) {
				task.cancel(true);
			}
			holder.progress.setVisibility(View.VISIBLE);

			holder.thumbnail.setVisibility(View.INVISIBLE);
			holder.thumbnail.setImageDrawable(null);
			String imageFilePath = item.getImageID();
			// Unlike regular rows, a missing image ID shows the no-image drawable whatever the
			// status.
			if (TextUtils.isEmpty(imageFilePath)) {
				holder.thumbnail.setImageDrawable(mNoImageDrawable);
				holder.thumbnail.setVisibility(View.VISIBLE);
				holder.progress.setVisibility(View.INVISIBLE);
			} else {
				Bitmap cachedImage = ImageCache.get(imageFilePath);
                if (cachedImage == null) {
                    while (true) {
                        try {
							// The same submit-and-retry loop as for regular rows, but with
							// CaptureImageLoadTask and only the path as parameter.
							CaptureImageLoadTask newTask =
								new CaptureImageLoadTask(holder.thumbnail, holder.progress);
							newTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new String[]{imageFilePath});
							holder.thumbnail.setTag(newTask);
							break;
                        } catch (RejectedExecutionException e) {
                            MyLog.e(TAG, imageFilePath, e);
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e1) {
                                // noop
                            }
                        }
                    }
                } else {
					holder.thumbnail.setImageBitmap(cachedImage);
					holder.thumbnail.setVisibility(View.VISIBLE);
					holder.progress.setVisibility(View.INVISIBLE);
                }
			}

			// Camera rows never show the error icon, file name, e-document or searchable-PDF icon,
			// but always show the page count.
			holder.errorIcon.setVisibility(View.INVISIBLE);

			holder.content2.setText(MyDateUtils.parseDateTime(item.getScanDate()));

			holder.content1.setText(null);

			if (item.getDocumentType() == 5)   {
				holder.typeIcon.setVisibility(View.INVISIBLE);
			} else {
				int documentTypeIcon = CommonUtils.getDocumentTypeIcon(item.getDocumentType());
				if (documentTypeIcon == -1) {
					holder.typeIcon.setVisibility(View.INVISIBLE);
				} else {
					holder.typeIcon.setImageDrawable(mContext.getResources().getDrawable(documentTypeIcon));
					holder.typeIcon.setVisibility(View.VISIBLE);
				}
			}

			holder.eDocIcon.setVisibility(View.INVISIBLE);
			holder.searchablePdfIcon.setVisibility(View.INVISIBLE);
			final String text = String.format(mContext.getResources().getString(R.string.text_scan_page),
											  String.valueOf(item.getImageCount()));
			holder.count.setText(text);
			holder.count.setVisibility(View.VISIBLE);

			//ステータス処理
			//アップロード進行中は"送信中です"
			//完了時は"送信が完了しました"
			//待ち状態時は"送信待ち"

			if (item.getStatus() == CameraScanStatus.UPLOAD_PROCESSING.getStatus()){
				holder.content3.setText(R.string.send_during_message);
				holder.content3.setTextColor(mContext.getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
				holder.content3.setVisibility(View.VISIBLE);
			}
			else if (item.getStatus() == CameraScanStatus.UPLOAD_DONE.getStatus()){
				holder.content3.setText(R.string.send_done_message);
				holder.content3.setTextColor(mContext.getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
				holder.content3.setVisibility(View.VISIBLE);
			}
			else {
				holder.content3.setText(R.string.send_wait_message);
				holder.content3.setTextColor(mContext.getResources().getColor(R.color.darkgray_to_white_daynight_textcolor));
				holder.content3.setVisibility(View.VISIBLE);
			}


			// Cleared and disabled because this recycled view may have come from a regular row
			// with a live button.
			holder.serviceIcon.setText(null);
			holder.serviceIcon.setVisibility(View.GONE);
			holder.serviceIcon.setOnClickListener(null);

			// タップ無効化
			Rect r = new Rect(0, 0, 0, 0);
			TouchDelegate newTD = new TouchDelegate(r, holder.serviceIcon);
			((View) holder.serviceIcon.getParent()).setTouchDelegate(newTD);

			if (mSelection.get(position) != null) {
				holder.checkmark.setVisibility(View.VISIBLE);// this is checked
			} else {
				holder.checkmark.setVisibility(View.INVISIBLE);// this is not checked
			}
			// The value comes from updateUploadProgress, or is 100 after removeUploadItem without
			// delete.
			holder.uploadProgress.setProgress(item.getProgress());
			holder.uploadProgress.setVisibility(View.VISIBLE);
					
		}
		return convertView;
	}

	/**
	 * uriScheme is used as a package name for getLaunchIntentForPackage. If no launch intent
	 * exists, or CommonUtils.checkImplicitIntent returns false, the same failure dialog is shown.
	 * Otherwise the app is started from the application context.
	 */
	private void externalServiceOpen(String serviceTitle, String uriScheme) {

		Context ct = MyApplication.getAppContext();
		Intent intent = ct.getPackageManager().getLaunchIntentForPackage(uriScheme);
		if(intent == null){

			// The dialog is built on mContext because it needs a window, which the application
			// context does not give.
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(mContext.getResources().getString(R.string.application_open_failed));
			builder.setCancelable(false);
			builder.setPositiveButton(ct.getResources().getString(
					R.string.btn_ok), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dlg, int id) {
					dlg.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else {

			if (CommonUtils.checkImplicitIntent(intent) == true) {
				ct.startActivity(intent);
			} else {
				MyLog.w(TAG, serviceTitle + " application not exists. uriScheme=" + uriScheme);
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(mContext.getResources().getString(R.string.application_open_failed));
				builder.setCancelable(false);
				builder.setPositiveButton(ct.getResources().getString(
						R.string.btn_ok), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dlg, int id) {
						dlg.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	/**
	 * Returns the section label, or null when the previous row is in the same section and is a
	 * regular document. The first regular row after a block of upload items therefore still gets
	 * its header. Any exception, such as a date that will not parse, returns whatever section was
	 * set before it.
	 */
	private String getOutputSection(int position) {
		String section = null;

		try {
			section = getSection(getItem(position).getScanDate());
			if (position >= 1 && section.equals(getSection(getItem(position - 1).getScanDate()))) {
				if (TextUtils.isEmpty(getItem(position - 1).getCameraScanId()) == true) {
					section = null;
				}
			}
		} catch (Exception ex) {
			// noop
		}

		return section;
	}

	/**
	 * Today is cut to midnight, and diff counts whole days back from it by integer division. A
	 * scan after midnight today gives section 1. Yesterday at noon is 12 h back, so diff 0 gives
	 * section 2. A scan 8 days back gives diff 8 and section 3. Anything 14 or more days back
	 * gives section 4.
	 */
	private String getSection(String value) {
		Calendar now = Calendar.getInstance();
		now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

		long nowMillis = now.getTimeInMillis();
		long base = MyDateUtils.parseMillis(value);

		long diff = (nowMillis - base) / DateUtils.DAY_IN_MILLIS;

		if (nowMillis < base) {
			return mContext.getResources().getString(R.string.text_scan_section_1);
		} else if (diff < 7) {
			return mContext.getResources().getString(R.string.text_scan_section_2);
		} else if (diff < 14) {
			return mContext.getResources().getString(R.string.text_scan_section_3);
		}
		return mContext.getResources().getString(R.string.text_scan_section_4);

	}


	/**
	 * Returns the first entry whose external service name equals serviceName exactly, or null when
	 * there is no match or either input is null.
	 */
	private ExternalServicesInfo getExternalServicesInfo(String serviceName){
		ArrayList<ExternalServicesInfo> servicesList = EntityManager.servicesList;
		if(servicesList == null || serviceName == null)
			return null;
		ExternalServicesInfo result = null;
		for (ExternalServicesInfo info : servicesList){
			if(TextUtils.equals(serviceName, info.getExternalServiceName()))
			{
				result = info;
				break;
			}
		}
		return result;
	}



	/**
	 * Created lazily and reused, so every refilter goes through one Filter instance.
	 */
	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new MyFilter();
		}
		return mFilter;
	}

	/**
	 * Stores the setting and refilters at once. setErrorOnly below only stores it until the next
	 * filter run.
	 */
	public void errorOnlyFilter(boolean isErrorOnly) {
		mIsErrorOnly = isErrorOnly;
		getFilter().filter(null);
	}
    public void setErrorOnly(boolean isErrorOnly){
        mIsErrorOnly = isErrorOnly;
    }

	/**
	 * Same pattern as errorOnlyFilter: documentTypeFilter refilters, setDocumentType only stores.
	 */
	public void documentTypeFilter(int documentType) {
		mDocumentType = documentType;
		getFilter().filter(null);
	}

	public void setDocumentType(int documentType) {
		mDocumentType = documentType;
	}

	/**
	 * Called at the end of every publishResults, after the visible list has been rebuilt.
	 */
	interface Callbacks {
		void onCompleted();
	}

	private class MyFilter extends Filter {

		/**
		 * Runs on the Filter worker thread. The constraint is ignored, and the master list is
		 * copied under its lock so concurrent changes on the UI thread cannot interleave.
		 */
		protected FilterResults performFiltering(CharSequence constraint) {
			MyLog.d(TAG, "performFiltering");
			List<MyDocumentInfo> newValues = new ArrayList<MyDocumentInfo>();

			synchronized (mOriginalValues) {
				for (MyDocumentInfo info : mOriginalValues) {

					if (!isRejectData(info)) {
						newValues.add(info);
					}
				}
			}
			FilterResults result = new FilterResults();
			result.count = newValues.size();
			result.values = newValues;
			return result;
		}


		/**
		 * Runs on the UI thread. The visible list is emptied and refilled, and mCallbacks must not
		 * be null.
		 */
		protected void publishResults(CharSequence constraint,
									  FilterResults results) {
			MyLog.d(TAG, "publishResults");
			clear();
			if (results.count > 0) {
				List<MyDocumentInfo> newValues = (List<MyDocumentInfo>) results.values;
				addAll(newValues);

			}
			mCallbacks.onCompleted();
		}

	}

	/**
	 * Both settings must pass. With error-only on and type 3, a document with status 6 and type 2
	 * is still rejected because of its type.
	 */
	private boolean isRejectData(MyDocumentInfo info) {
		boolean result = false;

		// エラーのみ表示
		if (mIsErrorOnly) {
			if (!(info.getStatus() == 5 ||
				  info.getStatus() == 6 ||
					info.getStatus() == 7
				))
				result = true;
		}

		// タイプ指定
		if (mDocumentType != 0) {
			if (info.getDocumentType() != mDocumentType) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Caches a row's child views so getView skips findViewById on reused rows.
	 */
	private class ViewHolder {
		TextView section;
		ThumbnailImageView thumbnail;
		ImageView errorIcon;
		ProgressBar progress;
		ImageView checkmark;
		TextView content1;
		TextView content2;
		ImageView typeIcon;
		ImageView eDocIcon;
		ImageView searchablePdfIcon;
		TextView count;
		TextView content3;
		TextView serviceIcon;
		
		ProgressBar uploadProgress;
	}

	// サービス名の最大幅を画面幅の半分にする
	private void setServiceNameWidth(TextView button) {
		// Uses the default display's width in pixels, so a 1080 px wide screen caps the button at
		// 540 px.
		Display display = ((WindowManager)MyApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE))
		.getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		button.setMaxWidth((int)(point.x / 2));
	}



}
