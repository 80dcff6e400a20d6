/*
 * Fetches a document list in the background and reports the outcome through local broadcasts.
 * doInBackground checks proxy authentication, runs a GET with the first argument, then lets
 * AccessTokenManager.refreshToken decide whether to repeat the GET or mark the result with status
 * 902. onPostExecute turns a 200 response into an ArrayList of DocumentInfo sent under the
 * GetDocumentListSuccess action, and every other status into an SCloudError sent under the
 * GetDocumentListFailure action. The static m_bGetting flag is set in doInBackground and cleared
 * at the end of onPostExecute. While it is set, any other task returns null and broadcasts
 * nothing. The context is also static, so the most recently constructed task supplies it to every
 * task that has not yet finished.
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
 * ドキュメント一覧取得用AsyncTask
 */
class GetDocumentListAsyncTask extends AsyncTask<String, Object, UrlConnectionCtl.Result>
{
    /** コンテキスト */
    private static Context m_context;

    /** 取得中フラグ true:取得中 false:取得中でない */
    private static boolean m_bGetting = false;

    /** トークン再取得結果 0:再取得成功 1:再取得失敗 */
    private int nRefreshToken = 0;

    /**
     * コンストラクタ
     */
    GetDocumentListAsyncTask(Context con) {
        // Overwrites the context shared by all instances, so the onPostExecute of any unfinished
        // task broadcasts through this context.
        m_context = con;
    }

    /**
     * 非同期処理
     * @param params ドキュメント一覧取得に必要なデータ
     * @return 取得結果
     */
    @Override
    protected UrlConnectionCtl.Result doInBackground(String... params) {
        // Stays null when another task already holds the flag, which makes onPostExecute skip
        // broadcasting and leave the flag alone.
        UrlConnectionCtl.Result result = null;
        if(!m_bGetting){
            // Set before any network work so that a task reaching this check in the meantime
            // returns null; only onPostExecute clears it.
            m_bGetting = true;
            UrlConnectionCtl ucc = UrlConnectionCtl.getInstance();

            // プロキシ認証
            if (!ucc.proxyAuthenticatorTest()) {
                // 取得失敗の場合、407扱いとする
                result = new UrlConnectionCtl.Result();
                // A result built here carries only a status code, which is all the 407 branch of
                // onPostExecute reads.
                result.setStatusCode(407);
                return result;
            }
            // Only params[0] is used; any further arguments are ignored.
            result = ucc.doGet(params[0]);

            // The decision is made from the first response: 0 repeats the same GET once, 1
            // overwrites the status with 902, and any other value keeps the first response
            // unchanged.
            nRefreshToken = AccessTokenManager.refreshToken(ucc,result);
            // Only one retry is made, and its result fully replaces the first, so a second failure
            // such as another 401 is what gets reported.
            if(nRefreshToken == 0){
                // 再取得成功時
                result = ucc.doGet(params[0]);
            }
            else if(nRefreshToken == 1){
                // 再取得失敗時
                result.setStatusCode(902);
            }
        }
        // Null here means the request was skipped because another task was in progress.
        return result;
    }

    /**
     * ドキュメント一覧取得非同期処理の終了時に呼ばれる
     * 非同期処理にてドキュメント一覧を取得し、その戻り値をもとに通知を送信するために実装
     */
    @Override
    protected void onPostExecute(UrlConnectionCtl.Result result) {
        // A null result, from a skipped request, sends no broadcast and does not touch m_bGetting,
        // which the task that set it clears itself.
        if(result != null) {
            LocalBroadcastManager mBroadcastManager = LocalBroadcastManager.getInstance(m_context);

            // Each branch sends one broadcast: the success action only for 200 with parseable
            // JSON, otherwise the failure action with an SCloudError under the shared Error.data
            // key.
            switch(result.getStatusCode()) {
                case 200:
                    ArrayList<DocumentInfo> list = new ArrayList<>();
                    try {
                        String jsonData = result.getJsonData();
                        // Malformed text, or a documents key that is missing or not an array,
                        // throws JSONException and lands in the json error branch below.
                        JSONObject jsonobject = new JSONObject(jsonData);
                        JSONArray jsonarray = jsonobject.getJSONArray("documents");

                        // An empty documents array still sends the success broadcast, carrying an
                        // empty list.
                        for (int i = 0; i < jsonarray.length(); i++) {
                            // Every field below is read with opt methods, so a missing key falls
                            // back to an empty string, 0 or false instead of throwing.
                            JSONObject jsonarray_data = (JSONObject) jsonarray.opt(i);

                            String document_id = jsonarray_data.optString("document_id", "");
                            String tmp_document_type = jsonarray_data.optString("document_type", "");
                            String title = jsonarray_data.optString("title", "");
                            String title_candidate1 = jsonarray_data.optString("title_candidate1", "");
                            String title_candidate2 = jsonarray_data.optString("title_candidate2", "");
                            String title_candidate3 = jsonarray_data.optString("title_candidate3", "");
                            String extracted_date = jsonarray_data.optString("extracted_date", "");
                            String release_external_service = jsonarray_data.optString("release_external_service", "");
                            String display_service_name = jsonarray_data.optString("display_service_name", "");
                            String release_date = jsonarray_data.optString("release_date", "");
                            String scan_date = jsonarray_data.optString("scan_date", "");
                            int image_count = jsonarray_data.optInt("image_count", 0);
                            String tmpstatus = jsonarray_data.optString("status", "");
                            // This key is camelCase errorCode, unlike the snake_case keys around
                            // it.
                            String error_code = jsonarray_data.optString("errorCode", "");
                            boolean deleted = jsonarray_data.optBoolean("deleted", false);
                            String message = jsonarray_data.optString("message", "");
                            String image_id = jsonarray_data.optString("image_id", "");
                            String pdf_file_id = jsonarray_data.optString("pdf_file_id", "");
                            String filename = jsonarray_data.optString("filename", "");
                            boolean e_document_mode = jsonarray_data.optBoolean("e_document_mode", false);
                            int file_size = jsonarray_data.optInt("file_size", 0);
                            String pdf_unit_id = jsonarray_data.optString("pdf_unit_id", "");
                            int searchable_mode = jsonarray_data.optInt("searchable_mode", 0);
                            String prof_id = jsonarray_data.optString("prof_id", "");
                            String update_date = jsonarray_data.optString("update_date", "");

                            // 不明な種別はdocument扱い
                            int document_type = 1;
                            if (tmp_document_type.equalsIgnoreCase("document")) {
                                document_type = 1;
                            } else if (tmp_document_type.equalsIgnoreCase("card")) {
                                document_type = 2;
                            } else if (tmp_document_type.equalsIgnoreCase("receipt")) {
                                document_type = 3;
                            } else if (tmp_document_type.equalsIgnoreCase("photo")) {
                                document_type = 4;
                            } else if (tmp_document_type.equalsIgnoreCase("unclassified")) {
                                document_type = 5;
                            }

                            // 不明な状態はcomplete扱い
                            int status = 1;
                            if (tmpstatus.equalsIgnoreCase("complete")) {
                                status = 1;
                            } else if (tmpstatus.equalsIgnoreCase("scanning")) {
                                status = 2;
                            } else if (tmpstatus.equalsIgnoreCase("image_processing")) {
                                status = 3;
                            } else if (tmpstatus.equalsIgnoreCase("releasing")) {
                                status = 4;
                            } else if (tmpstatus.equalsIgnoreCase("scan_error")) {
                                status = 5;
                            } else if (tmpstatus.equalsIgnoreCase("image_process_error")) {
                                status = 6;
                            } else if (tmpstatus.equalsIgnoreCase("release_error")) {
                                status = 7;
                            } else if (tmpstatus.equalsIgnoreCase("cancel")) {
                                status = 8;
                            } else if (tmpstatus.equalsIgnoreCase("release_wait")) {
                                status = 9;
                            } else if (tmpstatus.equalsIgnoreCase("release_hold")) {
                                status = 10;
                            }

                            boolean camera_mode = jsonarray_data.optBoolean("camera_mode", false);
                            int processed_page_count = jsonarray_data.optInt("processed_page_count", 0);
                            String scanner_type = jsonarray_data.optString("scanner_type", "");

                            // The arguments are positional and many share a type, so their order
                            // here, not the order in which they were read, must match
                            // DocumentInfo's constructor.
                            DocumentInfo document_info = new DocumentInfo(document_id, document_type, title, title_candidate1,
                                    title_candidate2, title_candidate3, extracted_date, release_external_service,
                                    display_service_name, release_date, scan_date, image_count, status,
                                    error_code, deleted, message, image_id,
                                    pdf_file_id, filename, e_document_mode, file_size, pdf_unit_id,
                                    searchable_mode, camera_mode, processed_page_count, prof_id, scanner_type, update_date);

                            list.add(document_info);
                        }

                        // The list is broadcast only after every element is parsed, so a
                        // JSONException partway through discards the partial list and sends the
                        // failure action instead.
                        Intent intent = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentListSuccess.msg");
                        intent.putExtra("com.belnonex.pfu.scloud.notify.GetDocumentListSuccess.data", list);
                        mBroadcastManager.sendBroadcast(intent);

                    } catch (JSONException e) {
                        // Only JSONException is caught; the stack trace is printed and the
                        // receiver gets a fixed json error code rather than any parsed documents.
                        e.printStackTrace();
                        SCloudError error = new SCloudError(131073, "json error");
                        Intent intent = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentListFailure.msg");
                        intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                        mBroadcastManager.sendBroadcast(intent);
                    }
                    break;
                case 401:
                    String error = result.getUnauthorizedError();
                    String error_description = result.getUnauthorizedErrorDescription();
                    // The server's error and description together choose the SCloudError code, and
                    // the description itself becomes the message.
                    int scloud_error = SCloudError.convert401ErrorCode(error, error_description);
                    SCloudError error_obj = new SCloudError(scloud_error, error_description);

                    Intent unauthintent = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentListFailure.msg");
                    unauthintent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error_obj);
                    mBroadcastManager.sendBroadcast(unauthintent);
                    break;
                case 404:
                    SCloudError error_obj_ev1 = new SCloudError(66564, "get document list not found");
                    Intent intent404 = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentListFailure.msg");
                    intent404.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error_obj_ev1);
                    mBroadcastManager.sendBroadcast(intent404);
                    break;
                // Reached both for a 407 status returned by doGet and for the result built locally
                // when proxyAuthenticatorTest fails.
                case 407:
                    SCloudError error_obj_ev2 = new SCloudError(66567, "proxy authentication required");
                    Intent intent407 = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentListFailure.msg");
                    intent407.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error_obj_ev2);
                    mBroadcastManager.sendBroadcast(intent407);
                    break;
                case 500:
                    SCloudError error_obj2 = new SCloudError(66816, "internal server error");
                    Intent intent500 = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentListFailure.msg");
                    intent500.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error_obj2);
                    mBroadcastManager.sendBroadcast(intent500);
                    break;
                case 502:
                    SCloudError error_obj3 = new SCloudError(66818, "bad gateway error");
                    Intent intent502 = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentListFailure.msg");
                    intent502.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error_obj3);
                    mBroadcastManager.sendBroadcast(intent502);
                    break;
                case 503:
                    SCloudError error_obj4 = new SCloudError(66819, "service unavailable error");
                    Intent intent503 = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentListFailure.msg");
                    intent503.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error_obj4);
                    mBroadcastManager.sendBroadcast(intent503);
                    break;
                case 504:
                    SCloudError error_obj5 = new SCloudError(66820, "gateway timeout error");
                    Intent intent504 = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentListFailure.msg");
                    intent504.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error_obj5);
                    mBroadcastManager.sendBroadcast(intent504);
                    break;
                // 900 and 901 are not HTTP statuses but are dispatched the same way, each to its
                // own SCloudError code.
                case 900:
                    SCloudError error_obj6 = new SCloudError(196609, "network error");
                    Intent intent900 = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentListFailure.msg");
                    intent900.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error_obj6);
                    mBroadcastManager.sendBroadcast(intent900);
                    break;
                case 901:
                    SCloudError error_obj7 = new SCloudError(196610, "timeout error");
                    Intent intent901 = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentListFailure.msg");
                    intent901.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error_obj7);
                    mBroadcastManager.sendBroadcast(intent901);
                    break;
                // 902 is the status doInBackground writes when refreshToken returns 1, so this
                // branch reports a failed token refresh.
                case 902:
                    SCloudError error_obj8 = new SCloudError(131075, "post notification hub error");
                    Intent refreshError = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentListFailure.msg");
                    refreshError.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error_obj8);
                    mBroadcastManager.sendBroadcast(refreshError);
                    break;
                // Any status without its own branch, for example 400 or 403, is reported with the
                // generic undefined code.
                default:
                    SCloudError error_obj9 = new SCloudError(262145, "undefined");
                    Intent intent999 = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentListFailure.msg");
                    intent999.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error_obj9);
                    mBroadcastManager.sendBroadcast(intent999);
            }
            // Cleared only here, after the broadcast, which lets the next task fetch; a task whose
            // doInBackground ran before this point returned null and sent nothing.
            m_bGetting = false;
        }
    }
}
