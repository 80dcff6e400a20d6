/*
 * Fetches the batch list with a GET request on a background thread, parses each batch and its
 * documents into BatchInfo and DocumentInfo objects, and broadcasts the list locally.
 * doInBackground checks proxy authentication, performs the GET, and lets AccessTokenManager choose
 * between one resend and marking the result 902. onPostExecute converts the status into a success
 * intent carrying the parsed list, or a failure intent carrying an SCloudError. Server status and
 * type strings are mapped to int constants during parsing. A static busy flag shared by every
 * instance is set before the request and cleared at the end of onPostExecute, so overlapping tasks
 * return null and broadcast nothing.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * バッチ一覧取得タスク.
 * 
 */
class GetBatchListAsyncTask extends AsyncTask<String,Object,UrlConnectionCtl.Result>{

	/** コンテキスト */
	private static Context m_context;
	/** 処理中か否かを表すフラグ */
	private static boolean m_bGetting;
	/** refreshToken実行結果 */
	private int nRefreshToken = 0;
	
	/**
	 * コンストラクタ.
	 * @param context コンテキスト
	 */
	GetBatchListAsyncTask (Context context){
		// The context is static, so the most recently constructed task's context is the one used
		// by whichever task broadcasts next.
		m_context = context;
	}
	
	/**
	 * バックグラウンド処理を行う.
	 * @param params [0]:URL
	 * @return 処理結果
	 */
	@Override
	protected UrlConnectionCtl.Result doInBackground(String... params) {
		// A task started while another holds the flag returns null here, and its onPostExecute
		// returns early without sending anything.
		if(!m_bGetting){
			m_bGetting = true;
			UrlConnectionCtl urlCtl = UrlConnectionCtl.getInstance();
			//プロキシ認証確認
			if (urlCtl.proxyAuthenticatorTest() == false) {
				// A failed proxy check reports 407 without making a network call or refreshing the
				// token.
				UrlConnectionCtl.Result result = new UrlConnectionCtl.Result();
				result.setStatusCode(407);
				return result;
			}
			// Only params[0], the URL, is used; an empty params array throws
			// ArrayIndexOutOfBoundsException.
			UrlConnectionCtl.Result result = urlCtl.doGet(params[0]);

			// 0:再実行 1:エラー
			nRefreshToken = AccessTokenManager.refreshToken(urlCtl, result);
			// A return of 0 sends the same GET once more and keeps the second result. A return of
			// 1 rewrites the status to 902, which the 902 branch reports. Any other value returns
			// the first result unchanged.
			if (nRefreshToken == 0){
				result = urlCtl.doGet(params[0]);
			} else if (nRefreshToken == 1){
				result.setStatusCode(902);
			}
			
			return result;
		} else {
			return null;
		}

	}

	/**
	 * バックグラウンド処理後の後始末を行う.
	 * @param result 処理結果
	 */
	@Override
	protected void onPostExecute(UrlConnectionCtl.Result result) {
		// Null means another task already held the busy flag, so there is nothing to report, and
		// the flag is left for that task to clear.
		if (result == null){
			return;
		}

		String strResponse;

		//ブロードキャストを送信する
		LocalBroadcastManager localBroadCast = LocalBroadcastManager.getInstance(m_context);

		// Any status that is not listed falls to the default branch. Every non-200 branch sends
		// the GetBatchListFailure action with an SCloudError under the Error.data extra.
		int nHttpStatus = result.getStatusCode();
		switch (nHttpStatus){
		case 200:
			//200 の場合
			ArrayList<BatchInfo> batchList = new ArrayList<BatchInfo>();
			try {
				//ステータス一覧を取得して、ブロードキャスト
				strResponse = result.getJsonData();
				JSONObject jsonResponse = new JSONObject(strResponse);
				// A malformed body or a missing batches array throws JSONException, which is
				// caught below and reported as a json error failure.
				JSONArray jsonBatchArray = jsonResponse.getJSONArray("batches");

				for (int cnt =0; cnt < jsonBatchArray.length(); cnt++){
					// Batches are read in array order. Missing string fields become empty strings,
					// and document_count is taken as sent, defaulting to 0, rather than counted
					// from the documents array.
					JSONObject jsonBatch = (JSONObject) jsonBatchArray.opt(cnt);
					String batchId = jsonBatch.optString("batch_id","");
					String title = jsonBatch.optString("title","");
					String extractedDate = jsonBatch.optString("extracted_date","");
					String scanDate = jsonBatch.optString("scan_date","");
					String updateDate = jsonBatch.optString("update_date","");
					String status = jsonBatch.optString("status","");
					String message = jsonBatch.optString("message","");
					int docCount = jsonBatch.optInt("document_count", 0);

					ArrayList<DocumentInfo> documentList = new ArrayList<DocumentInfo>();
					// optJSONArray returns null when documents is absent or not an array, which
					// leaves the batch with an empty document list.
					JSONArray jsonDocumentArray = jsonBatch.optJSONArray("documents");
					if (jsonDocumentArray != null){
						for (int index = 0; index < jsonDocumentArray.length(); index++){
							JSONObject jsonDocument = (JSONObject) jsonDocumentArray.opt(index);
							String documentId = jsonDocument.optString("document_id", "");
							String document_type = jsonDocument.optString("document_type", "");
							String document_title = jsonDocument.optString("title", "");
							String title_candidate1 = jsonDocument.optString("title_candidate1", "");
							String title_candidate2 = jsonDocument.optString("title_candidate2", "");
							String title_candidate3 = jsonDocument.optString("title_candidate3", "");
							String document_extracted_date = jsonDocument.optString("extracted_date", "");
							String release_external_service = jsonDocument.optString("release_external_service", "");
							String release_display_name = jsonDocument.optString("display_service_name", "");
							String release_date = jsonDocument.optString("release_date", "");
							String document_scan_date = jsonDocument.optString("scan_date", "");
							int image_count = jsonDocument.optInt("image_count", 0);
							String document_status = jsonDocument.optString("status", "");
							// The document's error code is read from the camelCase key errorCode
							// and kept as text, not converted to a number.
							String error_code = jsonDocument.optString("errorCode","");
							boolean deleted = jsonDocument.optBoolean("deleted", false);
							String document_message = jsonDocument.optString("message", "");
							String document_image_id = jsonDocument.optString("image_id", "");
							String pdf_file_id = jsonDocument.optString("pdf_file_id", "");
							String filename = jsonDocument.optString("filename","");
							boolean e_document_mode = jsonDocument.optBoolean("e_document_mode", false);
							int file_size = jsonDocument.optInt("file_size",0);
							String pdf_unit_id = jsonDocument.optString("pdf_unit_id","");
							int searchable_mode = jsonDocument.optInt("searchable_mode",0);

							//convert to document type
							int nDocumentType = 1;
							// Unknown or missing types stay 1, the same as "document".
							if (document_type.equalsIgnoreCase("document")){
								nDocumentType = 1;
							} else if (document_type.equalsIgnoreCase("card")){
								nDocumentType = 2;
							} else if (document_type.equalsIgnoreCase("receipt")){
								nDocumentType = 3;
							} else if (document_type.equalsIgnoreCase("photo")){
								nDocumentType = 4;
							} else if (document_type.equalsIgnoreCase("unclassified")){
								nDocumentType = 5;
							}
							//convert to document status
							int nDocStatus = 1;
							// Document statuses map to 1 through 10, matched ignoring case, and an
							// unknown or missing status stays 1, the same as complete. For
							// example, "Release_Hold" gives 10.
							if (document_status.equalsIgnoreCase("complete")){
								nDocStatus = 1;
							} else if (document_status.equalsIgnoreCase("scanning")){
								nDocStatus = 2;
							} else if (document_status.equalsIgnoreCase("image_processing")){
								nDocStatus = 3;
							} else if (document_status.equalsIgnoreCase("releasing")){
								nDocStatus = 4;
							} else if (document_status.equalsIgnoreCase("scan_error")){
								nDocStatus = 5;
							} else if (document_status.equalsIgnoreCase("image_process_error")){
								nDocStatus = 6;
							} else if (document_status.equalsIgnoreCase("release_error")){
								nDocStatus = 7;
							} else if (document_status.equalsIgnoreCase("cancel")){
								nDocStatus = 8;
							} else if (document_status.equalsIgnoreCase("release_wait")){
								nDocStatus = 9;
							} else if (document_status.equalsIgnoreCase("release_hold")){
								nDocStatus = 10;
							}
							
							// These values go straight into the DocumentInfo constructor, whose
							// arguments are matched by position. Many neighbouring arguments are
							// Strings, so a swap in order would still compile.
							boolean isCameramode = jsonDocument.optBoolean("camera_mode", false);
							int processed_page_count = jsonDocument.optInt("processed_page_count", 0);
							String prof_id = jsonDocument.optString("prof_id","");
							String scanner_type = jsonDocument.optString("scanner_type","");
							String update_date = jsonDocument.optString("update_date","");
							// ドキュメントをリストに追加する
							DocumentInfo document = new DocumentInfo(documentId, nDocumentType, document_title, title_candidate1, title_candidate2, title_candidate3, document_extracted_date, 
									release_external_service, release_display_name, release_date, document_scan_date, image_count, nDocStatus, error_code,
									deleted, document_message,document_image_id, pdf_file_id, filename, e_document_mode, file_size, pdf_unit_id, searchable_mode,
									isCameramode,processed_page_count, prof_id, scanner_type, update_date);
							documentList.add(document);
						}
					}

					// image_count and image_id here belong to the batch. The document loop's own
					// image_count is scoped to that loop, so the names do not clash.
					int image_count = jsonBatch.optInt("image_count",0);
					String image_id = jsonBatch.optString("image_id","");
					
					//ステータスに応答するint定数を取得する
					int nStatus = 1;
					// The batch status recognises only the first seven values of the document
					// mapping, so release_wait, release_hold, cancel and any unknown text all stay
					// 1. For example, a batch with status "cancel" becomes 1, while a document
					// with the same status becomes 8.
					if (status.equalsIgnoreCase("complete")){
						nStatus = 1;
					} else if (status.equalsIgnoreCase("scanning")){
						nStatus = 2;
					} else if (status.equalsIgnoreCase("image_processing")){
						nStatus = 3;
					} else if (status.equalsIgnoreCase("releasing")){
						nStatus = 4;
					} else if (status.equalsIgnoreCase("scan_error")){
						nStatus = 5;
					} else if (status.equalsIgnoreCase("image_process_error")){
						nStatus = 6;
					} else if (status.equalsIgnoreCase("release_error")){
						nStatus = 7;
					}
					// バッチをリストに追加する
					BatchInfo batch = new BatchInfo(batchId, title, extractedDate, scanDate, updateDate, nStatus, message, 
							docCount, documentList, image_count, image_id);
					batchList.add(batch);
				}
				// The success intent carries every parsed batch in response order. An empty
				// batches array yields an empty list and still counts as success.
				Intent broadcastIntent = new Intent("com.belnonex.pfu.scloud.notify.GetBatchListSuccess.msg");
				broadcastIntent.putExtra("com.belnonex.pfu.scloud.notify.GetBatchListSuccess.data", batchList);
				localBroadCast.sendBroadcast(broadcastIntent);
			}catch (JSONException e){
				// JSON errors use the same failure action as HTTP errors, so receivers can tell
				// them apart only by the SCloudError code.
				e.printStackTrace();
				//JSON異常の場合、エラー通知する
				SCloudError error = new SCloudError(131073,
						"json error");
				Intent broadcastIntent = new Intent("com.belnonex.pfu.scloud.notify.GetBatchListFailure.msg");
				broadcastIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",error);
				localBroadCast.sendBroadcast(broadcastIntent);
			}
			break;
		case 401: // Unauthorized
			String errmsg = result.getUnauthorizedError();
			String errdesc = result.getUnauthorizedErrorDescription();
			// The error code is derived from the server's error and description by
			// convert401ErrorCode, and the description is used as the message.
			int nError = SCloudError.convert401ErrorCode(errmsg, errdesc);
			// error and broadcastIntent are declared in this case and share the switch block's
			// scope, so later cases reuse them by assignment; moving or removing this case breaks
			// compilation. The 200 case declares its own inside the try block.
			SCloudError error = new SCloudError(nError, errdesc);
			Intent broadcastIntent = new Intent("com.belnonex.pfu.scloud.notify.GetBatchListFailure.msg");
			broadcastIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",error);
			localBroadCast.sendBroadcast(broadcastIntent);
			break;
		case 500: // Internal Server Error
			error = new SCloudError(66816,
					"internal server error");
			broadcastIntent = new Intent("com.belnonex.pfu.scloud.notify.GetBatchListFailure.msg");
			broadcastIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",error);
			localBroadCast.sendBroadcast(broadcastIntent);
			break;

		case 502: // Bad Gateway
			error = new SCloudError(66818,
					"bad gateway error");
			broadcastIntent = new Intent("com.belnonex.pfu.scloud.notify.GetBatchListFailure.msg");
			broadcastIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",error);
			localBroadCast.sendBroadcast(broadcastIntent);
			break;

		case 503: // Service Unavailable
			error = new SCloudError(66819,
					"service unavailable error");
			broadcastIntent = new Intent("com.belnonex.pfu.scloud.notify.GetBatchListFailure.msg");
			broadcastIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",error);
			localBroadCast.sendBroadcast(broadcastIntent);
			break;

		case 504: // Gateway Timeout
			error = new SCloudError(66820,
					"gateway timeout error");
			broadcastIntent = new Intent("com.belnonex.pfu.scloud.notify.GetBatchListFailure.msg");
			broadcastIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",error);
			localBroadCast.sendBroadcast(broadcastIntent);
			break;

		case 407: // Proxy Authentication Required
			error = new SCloudError(66567,
					"proxy authentication required");
			broadcastIntent = new Intent("com.belnonex.pfu.scloud.notify.GetBatchListFailure.msg");
			broadcastIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",error);
			localBroadCast.sendBroadcast(broadcastIntent);
			break;
			
		case 900: // ネットワークエラー
			error = new SCloudError(196609,
					"network error");
			broadcastIntent = new Intent("com.belnonex.pfu.scloud.notify.GetBatchListFailure.msg");
			broadcastIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",error);
			localBroadCast.sendBroadcast(broadcastIntent);
			break;

		case 901: // タイムアウト
			error = new SCloudError(196610,
					"timeout error");
			broadcastIntent = new Intent("com.belnonex.pfu.scloud.notify.GetBatchListFailure.msg");
			broadcastIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",error);
			localBroadCast.sendBroadcast(broadcastIntent);
			break;

		case 902: // トークン更新エラー
			error = new SCloudError(131075,
					"post notification hub error");
			broadcastIntent = new Intent("com.belnonex.pfu.scloud.notify.GetBatchListFailure.msg");
			broadcastIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",error);
			localBroadCast.sendBroadcast(broadcastIntent);
			break;
			
		default:
			error = new SCloudError(262145,
					"undefined");
			broadcastIntent = new Intent("com.belnonex.pfu.scloud.notify.GetBatchListFailure.msg");
			broadcastIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",error);
			localBroadCast.sendBroadcast(broadcastIntent);
			break;
		}

		// This runs for every non-null result, successful or not, and clearing the flag lets the
		// next GetBatchListAsyncTask send its request.
		m_bGetting = false;

	}
	
}
