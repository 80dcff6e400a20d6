/*
 * Runs one GET with the caller's first argument in the background and publishes the result as
 * local broadcasts under the GetDocumentListByUnitID success and failure actions. Before the
 * request, a failed proxyAuthenticatorTest short-circuits to a locally built 407 result. After it,
 * the refreshToken outcome either triggers a single repeat of the GET or turns the status into
 * 902. On the main thread, onPostExecute parses a 200 body into DocumentInfo objects or maps the
 * status to an SCloudError. The static m_bGetting flag lets only one task fetch until its
 * onPostExecute completes; others return null and stay silent. The static context means the latest
 * constructed task's context serves every pending one.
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
 * ScanSnapに関連づいたドキュメント一覧取得用AsyncTask
 */
class GetDocumentListByUnitIDAsyncTask extends AsyncTask<String, Object, UrlConnectionCtl.Result> {
    /** コンテキスト */
    private static Context m_context;

    /** 取得中フラグ true:取得中 false:取得中でない */
    private static boolean m_bGetting = false;

    /** トークン再取得結果 0:再取得成功 1:再取得失敗 */
    private int nRefreshToken = 0;
    /**
     * コンストラクタ
     */
    GetDocumentListByUnitIDAsyncTask(Context con) {
        // Replaces the context held in the static field, so every unfinished task of this class
        // will broadcast through it.
        m_context = con;
    }

    /**
     * 非同期処理
     * @param params ScanSnapに関連づいたドキュメント一覧取得に必要なデータ
     * @return 取得結果
     */
    @Override
    protected UrlConnectionCtl.Result doInBackground(String... params) {
        // Returned as null when the flag shows a fetch in progress; onPostExecute then does
        // nothing at all.
        UrlConnectionCtl.Result result = null;
        if(!m_bGetting){
            // Raised before the proxy check and the GET, and lowered only in onPostExecute, so
            // even the early 407 return keeps it set until that callback runs.
            m_bGetting = true;
            UrlConnectionCtl ucc = UrlConnectionCtl.getInstance();

            // プロキシ認証
            if (!ucc.proxyAuthenticatorTest()) {
                // 取得失敗の場合、407扱いとする
                result = new UrlConnectionCtl.Result();
                // Nothing but the status is set, since the 407 branch of onPostExecute reads no
                // other field.
                result.setStatusCode(407);
                return result;
            }
            // Only the first element of params reaches doGet.
            result = ucc.doGet(params[0]);

            // Decided from the first response: 0 repeats the same GET once, 1 rewrites the status
            // to 902, and any other value leaves the first response as it is.
            nRefreshToken = AccessTokenManager.refreshToken(ucc,result);
            // A single retry whose result replaces the first completely, so whatever the second
            // doGet returns, even another 401, is what onPostExecute sees.
            if(nRefreshToken == 0){
                // 再取得成功時
                result = ucc.doGet(params[0]);
            }
            else if(nRefreshToken == 1){
                // 再取得失敗時
                result.setStatusCode(902);
            }
        }
        // Null signals that the request was skipped because another task held the flag.
        return result;
    }

    /**
     * ScanSnapに関連づいたドキュメント一覧取得非同期処理の終了時に呼ばれる
     * 非同期処理にてScanSnapに関連づいたドキュメント一覧を取得し、その戻り値をもとに通知を送信するために実装
     */
    @Override
    protected void onPostExecute(UrlConnectionCtl.Result result) {
        // Skipped results broadcast nothing and leave m_bGetting to the task that raised it.
        if(result != null) {
            LocalBroadcastManager mBroadcastManager = LocalBroadcastManager.getInstance(m_context);

            // Each branch sends one broadcast: the ByUnitID success action only when a 200 body
            // parses, otherwise the ByUnitID failure action with an SCloudError under Error.data.
            switch(result.getStatusCode()) {
                case 200:
                    ArrayList<DocumentInfo> list = new ArrayList<>();
                    try {
                        String jsonData = result.getJsonData();
                        // Unparseable text, or a documents key that is absent or not an array,
                        // throws JSONException and goes to the json error branch.
                        JSONObject jsonobject = new JSONObject(jsonData);
                        JSONArray jsonarray = jsonobject.getJSONArray("documents");

                        // Zero documents still produce a success broadcast with an empty list.
                        for (int i = 0; i < jsonarray.length(); i++) {
                            // Every field below is read with opt methods, so absent keys become an
                            // empty string, 0 or false rather than raising an exception.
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
                            // Read from the camelCase key errorCode, while the other keys here are
                            // snake_case.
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

                            // Positional arguments, many of the same type, so the order here, not
                            // the reading order above, has to line up with DocumentInfo's
                            // constructor.
                            DocumentInfo document_info = new DocumentInfo(document_id, document_type, title, title_candidate1,
                                    title_candidate2, title_candidate3, extracted_date, release_external_service,
                                    display_service_name, release_date, scan_date, image_count, status,
                                    error_code, deleted, message, image_id,
                                    pdf_file_id, filename, e_document_mode, file_size, pdf_unit_id,
                                    searchable_mode, camera_mode, processed_page_count, prof_id, scanner_type, update_date);

                            list.add(document_info);
                        }

                        // Sent only once the whole array has parsed; a JSONException on any
                        // element drops the list built so far and reports the json error instead.
                        Intent intent = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentListByUnitIDSuccess.msg");
                        intent.putExtra("com.belnonex.pfu.scloud.notify.GetDocumentListByUnitIDSuccess.data", list);
                        mBroadcastManager.sendBroadcast(intent);

                    } catch (JSONException e) {
                        // Only JSONException is handled; its stack trace is printed and a fixed
                        // json error code is sent in place of any documents.
                        e.printStackTrace();
                        SCloudError error = new SCloudError(131073, "json error");
                        Intent intent = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentListByUnitIDFailure.msg");
                        intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                        mBroadcastManager.sendBroadcast(intent);
                    }
                    break;
                case 401:
                    String error = result.getUnauthorizedError();
                    String error_description = result.getUnauthorizedErrorDescription();
                    // The code is derived from both the error and its description, and the
                    // description is reused as the message.
                    int scloud_error = SCloudError.convert401ErrorCode(error, error_description);
                    SCloudError error_obj = new SCloudError(scloud_error, error_description);

                    Intent unauthintent = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentListByUnitIDFailure.msg");
                    unauthintent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error_obj);
                    mBroadcastManager.sendBroadcast(unauthintent);
                    break;
                case 404:
                    SCloudError error_obj_ev1 = new SCloudError(66564, "get document list not found");
                    Intent intent404 = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentListByUnitIDFailure.msg");
                    intent404.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error_obj_ev1);
                    mBroadcastManager.sendBroadcast(intent404);
                    break;
                // Covers a 407 status from doGet as well as the result made locally when
                // proxyAuthenticatorTest fails.
                case 407:
                    SCloudError error_obj_ev2 = new SCloudError(66567, "proxy authentication required");
                    Intent intent407 = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentListByUnitIDFailure.msg");
                    intent407.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error_obj_ev2);
                    mBroadcastManager.sendBroadcast(intent407);
                    break;
                case 500:
                    SCloudError error_obj2 = new SCloudError(66816, "internal server error");
                    Intent intent500 = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentListByUnitIDFailure.msg");
                    intent500.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error_obj2);
                    mBroadcastManager.sendBroadcast(intent500);
                    break;
                case 502:
                    SCloudError error_obj3 = new SCloudError(66818, "bad gateway error");
                    Intent intent502 = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentListByUnitIDFailure.msg");
                    intent502.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error_obj3);
                    mBroadcastManager.sendBroadcast(intent502);
                    break;
                case 503:
                    SCloudError error_obj4 = new SCloudError(66819, "service unavailable error");
                    Intent intent503 = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentListByUnitIDFailure.msg");
                    intent503.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error_obj4);
                    mBroadcastManager.sendBroadcast(intent503);
                    break;
                case 504:
                    SCloudError error_obj5 = new SCloudError(66820, "gateway timeout error");
                    Intent intent504 = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentListByUnitIDFailure.msg");
                    intent504.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error_obj5);
                    mBroadcastManager.sendBroadcast(intent504);
                    break;
                // 900 and 901 are not HTTP statuses yet go through the same switch, each mapped to
                // its own SCloudError code.
                case 900:
                    SCloudError error_obj6 = new SCloudError(196609, "network error");
                    Intent intent900 = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentListByUnitIDFailure.msg");
                    intent900.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error_obj6);
                    mBroadcastManager.sendBroadcast(intent900);
                    break;
                case 901:
                    SCloudError error_obj7 = new SCloudError(196610, "timeout error");
                    Intent intent901 = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentListByUnitIDFailure.msg");
                    intent901.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error_obj7);
                    mBroadcastManager.sendBroadcast(intent901);
                    break;
                // doInBackground sets 902 when refreshToken returns 1, so this branch reports that
                // failed token refresh.
                case 902:
                    SCloudError error_obj8 = new SCloudError(131075, "post notification hub error");
                    Intent refreshError = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentListByUnitIDFailure.msg");
                    refreshError.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error_obj8);
                    mBroadcastManager.sendBroadcast(refreshError);
                    break;
                // Statuses with no branch of their own, such as 400 or 403, all receive the
                // undefined code.
                default:
                    SCloudError error_obj9 = new SCloudError(262145, "undefined");
                    Intent intent999 = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentListByUnitIDFailure.msg");
                    intent999.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error_obj9);
                    mBroadcastManager.sendBroadcast(intent999);
            }
            // Lowered here, after the broadcast, so the next task may fetch; any task that checked
            // the flag earlier has already returned null without broadcasting.
            m_bGetting = false;
        }
    }
}
