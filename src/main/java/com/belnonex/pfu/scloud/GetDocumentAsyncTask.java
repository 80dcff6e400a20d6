/*
 * Loads one document's metadata from a cloud endpoint in the background and broadcasts either a
 * DocumentInfo or an SCloudError. doInBackground checks the proxy, GETs the first URL, and repeats
 * the GET when AccessTokenManager.refreshToken returns 0. onPostExecute reads the JSON fields of a
 * 200 response and converts the document type and status strings to integer codes before building
 * a DocumentInfo. Every other status maps to an error code and a failure broadcast. A static busy
 * flag, separate from the one in the device-list task, makes a document fetch started during
 * another document fetch return null and do nothing.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class GetDocumentAsyncTask extends AsyncTask<String, Object, UrlConnectionCtl.Result> {
    // for error status
    private static final int APPSHEET_SUCCESS = 0;
    /**
     * These are the refreshToken outcomes handled below: 0 repeats the GET and 1 marks the result
     * as status 902. Other values keep the first response.
     */
    private static final int APPSHEET_ERROR = 1;
    /**
     * Shared by all instances of this class only. It is set in doInBackground and cleared at the
     * end of onPostExecute for a non-null result.
     */
    private static boolean m_bGetting = false;
    private int nRefreshToken = APPSHEET_SUCCESS;
    /**
     * Static, so the most recently constructed task decides which context every instance
     * broadcasts through.
     */
    private static Context m_context;

    GetDocumentAsyncTask(Context context) {
        m_context = context;
    }

    @Override
    protected UrlConnectionCtl.Result doInBackground(String... urls) {
        if(m_bGetting == false){
            m_bGetting = true;

            UrlConnectionCtl urlConnectionCtl = UrlConnectionCtl.getInstance();
            // A failed proxy check skips the network entirely. The fabricated 407 result still
            // reaches onPostExecute, which reports it and clears the busy flag.
            if (urlConnectionCtl.proxyAuthenticatorTest() != true) {
                UrlConnectionCtl.Result result = new UrlConnectionCtl.Result();
                result.setStatusCode(HttpURLConnection.HTTP_PROXY_AUTH);
                return result;
            }
            UrlConnectionCtl.Result result = urlConnectionCtl.doGet(urls[0]);

            // The first response goes to refreshToken. A return of 0 fetches the same URL again
            // and reports that second response instead. A return of 1 keeps the first response but
            // relabels it 902.
            nRefreshToken = AccessTokenManager.refreshToken(urlConnectionCtl, result);
            if (nRefreshToken == APPSHEET_SUCCESS) {
                result = urlConnectionCtl.doGet(urls[0]);
            } else if(nRefreshToken == APPSHEET_ERROR) {
                result.setStatusCode(902);
            }

            return result;
        }

        // A null result tells onPostExecute to do nothing, leaving the running fetch to clear the
        // flag.
        return null;
    }

    @Override
    protected void onPostExecute(UrlConnectionCtl.Result result) {
        if(result != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(m_context);
            int statusCode = result.getStatusCode();

            // Exactly one broadcast is sent per status. A 200 sends the success intent with a
            // DocumentInfo, and all other statuses send the failure intent with an SCloudError.
            switch (statusCode) {
                case HttpURLConnection.HTTP_OK:
                    try {
                        String jsonData = result.getJsonData();
                        // Only malformed JSON text throws here. Every field below is read with an
                        // opt getter, so absent keys give "", 0 or false rather than an error.
                        JSONObject object = new JSONObject(jsonData);

                        String document_id = object.optString("document_id", "");
                        String document_type = object.optString("document_type", "");
                        String title = object.optString("title", "");
                        String title_candidate1 = object.optString("title_candidate1", "");
                        String title_candidate2 = object.optString("title_candidate2", "");
                        String title_candidate3 = object.optString("title_candidate3", "");
                        String extracted_date = object.optString("extracted_date", "");
                        String release_external_service = object.optString("release_external_service", "");
                        // release_internal_service is filled from the "display_service_name" key,
                        // not from a key of the same name.
                        String release_internal_service = object.optString("display_service_name", "");
                        String release_date = object.optString("release_date", "");
                        String scan_date = object.optString("scan_date", "");
                        int image_count = object.optInt("image_count", 0);
                        String status = object.optString("status", "");
                        String error_code = object.optString("errorCode", "");
                        boolean deleted = object.optBoolean("deleted", false);
                        String message = object.optString("message", "");
                        String image_id = object.optString("image_id", "");
                        String pdf_file_id = object.optString("pdf_file_id", "");
                        String filename = object.optString("filename", "");
                        boolean e_document_mode = object.optBoolean("e_document_mode", false);
                        int file_size = object.optInt("file_size", 0);
                        String pdf_unit_id = object.optString("pdf_unit_id", "");
                        int searchable_mode = object.optInt("searchable_mode", 0);
                        
                        // String -> int
                        int type = 1;
                        // The comparison ignores case, so "Receipt" yields 3. An unknown or empty
                        // type, such as "invoice", keeps the initial 1, the same code as
                        // "document".
                        if (document_type.equalsIgnoreCase("document")) {
                            type = 1;
                        } else if (document_type.equalsIgnoreCase("card")) {
                            type = 2;
                        } else if (document_type.equalsIgnoreCase("receipt")) {
                            type = 3;
                        } else if (document_type.equalsIgnoreCase("photo")) {
                            type = 4;
                        } else if (document_type.equalsIgnoreCase("unclassified")) {
                            type = 5;
                        }
                        int status_code = 1;
                        // Matching ignores case, for example "RELEASE_WAIT" gives 9. An
                        // unrecognized or absent status stays at 1, so it cannot be told apart
                        // from "complete".
                        if (status.equalsIgnoreCase("complete")) {
                            status_code = 1;
                        } else if (status.equalsIgnoreCase("scanning")) {
                            status_code = 2;
                        } else if (status.equalsIgnoreCase("image_processing")) {
                            status_code = 3;
                        } else if (status.equalsIgnoreCase("releasing")) {
                            status_code = 4;
                        } else if (status.equalsIgnoreCase("scan_error")) {
                            status_code = 5;
                        } else if (status.equalsIgnoreCase("image_process_error")) {
                            status_code = 6;
                        } else if (status.equalsIgnoreCase("release_error")) {
                            status_code = 7;
                        } else if (status.equalsIgnoreCase("cancel")) {
                            status_code = 8;
                        } else if (status.equalsIgnoreCase("release_wait")) {
                            status_code = 9;
                        } else if (status.equalsIgnoreCase("release_hold")) {
                            status_code = 10;
                        }
                        boolean camera_mode = object.optBoolean("camera_mode", false);
                        int processed_page_count = object.optInt("processed_page_count", 0);
                        String prof_id = object.optString("prof_id", "");
                        String scanner_type = object.optString("scanner_type", "");
                        String update_date = object.optString("update_date", "");

                        // The DocumentInfo constructor takes these 28 values positionally, so
                        // their order must match its parameter list.
                        DocumentInfo document = new DocumentInfo(document_id, type, title, title_candidate1, title_candidate2, title_candidate3, extracted_date,
                                release_external_service, release_internal_service, release_date, scan_date, image_count, status_code, error_code,
                                deleted, message, image_id, pdf_file_id, filename, e_document_mode, file_size, pdf_unit_id, searchable_mode,
                                camera_mode, processed_page_count, prof_id, scanner_type, update_date);
                        Intent intent = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentSuccess.msg");
                        // The success data is stored under this exact extra key, so receivers must
                        // use the same string to read it.
                        intent.putExtra("com.belnonex.pfu.scloud.notify.GetDocumentSucess.data", document);
                        localBroadcastManager.sendBroadcast(intent);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The same json error code and failure action are used for any parse
                        // failure of the response text.
                        SCloudError error = new SCloudError(131073, "json error");
                        Intent intent = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentFailure.msg");
                        intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                        localBroadcastManager.sendBroadcast(intent);
                    }
                    break;
                // error and intent declared in this case are in the switch block's scope, and the
                // later cases assign to them. This case therefore has to stay before those cases
                // for the code to compile.
                case HttpURLConnection.HTTP_UNAUTHORIZED: // = 401;
                    String errorCode = result.getUnauthorizedError();
                    String errorDescription = result.getUnauthorizedErrorDescription();
                    // The numeric error code is derived from the server's 401 error string
                    // together with its description. The description is also used as the message.
                    int codeConverted = SCloudError.convert401ErrorCode(errorCode, errorDescription);
                    SCloudError error = new SCloudError(codeConverted, errorDescription);
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case HttpURLConnection.HTTP_NOT_FOUND: // = 404;
                    error = new SCloudError(66564, "get document not found");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case HttpURLConnection.HTTP_PROXY_AUTH: // = 407;
                    error = new SCloudError(66567, "proxy authentication required");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case HttpURLConnection.HTTP_INTERNAL_ERROR: // = 500;
                    error = new SCloudError(66816, "internal server error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case HttpURLConnection.HTTP_BAD_GATEWAY: // = 502;
                    error = new SCloudError(66818, "bad gateway error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case HttpURLConnection.HTTP_UNAVAILABLE: // = 503;
                    error = new SCloudError(66819, "service unavailable error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT: // = 504;
                    error = new SCloudError(66820, "gateway timeout error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                // 902 appears only when refreshToken returned 1 in doInBackground.
                case 902:
                    error = new SCloudError(131075, "post notification hub error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                // 900 and 901 are not HTTP codes and are not set in this class; they come from the
                // Result that UrlConnectionCtl returns.
                case 900:
                    error = new SCloudError(196609, "network error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case 901:
                    error = new SCloudError(196610, "timeout error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                // Any other status, for example 400 or 403, is reported with the undefined code.
                default:
                    error = new SCloudError(262145, "undefined");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetDocumentFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
            }
            // Clearing the flag after the broadcast keeps a new document fetch from starting until
            // this one's result has been delivered.
            m_bGetting = false;
        }
    }
}
