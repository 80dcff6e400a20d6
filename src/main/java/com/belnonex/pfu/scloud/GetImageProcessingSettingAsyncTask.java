/*
 * Fetches the image processing settings from a URL on a worker thread, then decodes the JSON reply
 * on the main thread and announces the outcome by local broadcast. doInBackground runs the GET and
 * asks AccessTokenManager to refresh the token. It repeats the GET when the refresh reports
 * success, or turns a failed refresh into status 902. onPostExecute maps the status code either to
 * a success intent with the decoded values or to a failure intent with an SCloudError. A static
 * busy flag, set in doInBackground and cleared in onPostExecute, keeps a second task from fetching
 * while one is running.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Executed with the settings URL as its first parameter. Nothing is returned to the caller, so
 * receivers must register with LocalBroadcastManager for the success and failure actions to learn
 * the result.
 */
class GetImageProcessingSettingAsyncTask extends AsyncTask<String, Object, UrlConnectionCtl.Result> {
    /**
     * Static, so each new instance replaces the context that every instance passes to
     * LocalBroadcastManager.getInstance.
     */
    private static Context m_context;
    /**
     * Shared by all instances: true from the start of a fetch until onPostExecute of that same
     * task handles a non-null result.
     */
    private static boolean m_bGetting;
    /**
     * Outcome code from AccessTokenManager.refreshToken; only 0 and 1 are acted on below.
     */
    private int nRefreshToken = 0;
    
    /**
     * The context is stored statically and read only in onPostExecute.
     */
    public GetImageProcessingSettingAsyncTask(Context context) {
        m_context = context;
    }
    
    /**
     * Returns null when another task holds the busy flag. Example: two tasks started back to back;
     * the second sees m_bGetting true, returns null and broadcasts nothing.
     */
    @Override
    protected UrlConnectionCtl.Result doInBackground(String... params) {
        UrlConnectionCtl.Result result = null;

        if (!m_bGetting) {
            // 取得処理中フラグ ON
            m_bGetting = true;
            
            UrlConnectionCtl urlConnectionCtl = UrlConnectionCtl.getInstance();
            // プロキシ認証確認
            if (!urlConnectionCtl.proxyAuthenticatorTest()) {
                // プロキシ認証エラー
                result = new UrlConnectionCtl.Result();
                // onPostExecute reports 407 as a proxy authentication error; the busy flag stays
                // set until then.
                result.setStatusCode(407);
                return result;
            }
            // params must hold at least one element; an empty array throws
            // ArrayIndexOutOfBoundsException here.
            result = urlConnectionCtl.doGet(params[0]);
            
            // AccessToken更新
            nRefreshToken = AccessTokenManager.refreshToken(urlConnectionCtl, result);

            // On 0 the first reply is discarded and the same URL is fetched again with the
            // refreshed token. On 1 the first reply is kept but its status becomes 902. Any other
            // value keeps the first reply unchanged.
            if (nRefreshToken == 0) {
                // 更新成功 --> 再度doGet
                result = urlConnectionCtl.doGet(params[0]);
            } else if (nRefreshToken == 1) {
                // 更新失敗
                result.setStatusCode(902);
            }
        }
        
        // Holds the retried reply, the reply marked 902, or the first reply, depending on the
        // refresh outcome above.
        return result;
    }

    /**
     * Runs on the main thread. Each non-null result leads to exactly one broadcast, success or
     * failure, and then clears the busy flag so a later task may fetch.
     */
    @Override
    protected void onPostExecute(UrlConnectionCtl.Result result) {
        // A null result comes from a task that skipped its fetch because another was busy. The
        // flag belongs to that other task, so it is not cleared here.
        if (result == null) {
            return;
        }
        
        // ローカルブロードキャストへ通知
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(m_context);
        int statusCode = result.getStatusCode();
        
        // Only a 200 reply is parsed. Its body is a JSON object with top-level file naming, feed
        // and flag fields, plus one optional object per document category.
        if (statusCode == 200) { // 200 OK(画像処理設定情報)
            // 画像処理設定情報を取り出して
            HashMap<String, ProcessingSettingInfo> dataMap = new HashMap<String, ProcessingSettingInfo>();
            String filenameRules = null;
            String filenameDateFormat = null;
            String filenameFixed = null;
            String filenameDateType = null;
            String filenameDateOption = null;
            boolean use_default = false;
            String feed = null;
            boolean is_release_hold = false;
            boolean remove_streak = false;
            try {
                String jsonData = result.getJsonData();
                // The JSONObject constructor throws JSONException when the body is not a JSON
                // object. The opt calls below return their given defaults for absent keys instead
                // of throwing.
                JSONObject json = new JSONObject(jsonData);
                use_default = json.optBoolean("use_default", false);
                filenameRules = json.optString("filename_rules", "0");
                filenameDateFormat = json.optString("filename_date_format", "0");
                filenameDateOption = json.optString("filename_date_option", "false");
                filenameFixed = json.optString("filename_fixed", "");
                filenameDateType = json.optString("filename_datetype", "0");
                feed = json.optString("feed", "normal");
                is_release_hold = json.optBoolean("is_release_hold", false);
                remove_streak = json.optBoolean("remove_streak", false);
                int classificationType = json.optInt("classification_type", 0);

                // Each category object in the reply is decoded into a map entry under the same
                // key. Missing categories are absent from the map, so receivers may get any subset
                // of the five keys, including none.
                JSONObject js = null;
                js = json.optJSONObject("unclassified");
                if (js != null) {
                    dataMap.put("unclassified", getProcessingSettingInfo(js));
                }
                js = json.optJSONObject("card");
                if (js != null) {
                    dataMap.put("card", getProcessingSettingInfo(js));
                }
                js = json.optJSONObject("receipt");
                if (js != null) {
                    dataMap.put("receipt", getProcessingSettingInfo(js));
                }
                js = json.optJSONObject("photo");
                if (js != null) {
                    dataMap.put("photo", getProcessingSettingInfo(js));
                }
                js = json.optJSONObject("document");
                if (js != null) {
                    dataMap.put("document", getProcessingSettingInfo(js));
                }

                // String codes become ints, and anything unrecognized falls back to 0. "1" gives 1
                // and "2" gives 2, while "0", "3" or a missing field give 0.
                int iFilenameRules = 0;
                if (!filenameRules.equalsIgnoreCase("0")) {
                    if (filenameRules.equalsIgnoreCase("1")) {
                        iFilenameRules = 1;
                    } else if (filenameRules.equalsIgnoreCase("2")) {
                        iFilenameRules = 2;
                    }
                }
                int iDateType= 0;
                if (!filenameDateType.equalsIgnoreCase("0")) {
                    if (filenameDateType.equalsIgnoreCase("1")) {
                        iDateType = 1;
                    }
                }
                
                // The top-level date format accepts only "1" and "2". A value such as "5" becomes
                // 0 here, whereas the per-category decoding keeps it as 5.
                int iFilenameDateFormat = 0;
                if (!filenameDateFormat.equalsIgnoreCase("0")) {
                    if (filenameDateFormat.equalsIgnoreCase("1")) {
                        iFilenameDateFormat = 1;
                    } else if (filenameDateFormat.equalsIgnoreCase("2")) {
                        iFilenameDateFormat = 2;
                    }
                }
                // The match ignores case, so "TRUE" and "true" both give true. Any other text,
                // including the default "false", gives false.
                boolean bFilenameDateOption = filenameDateOption.equalsIgnoreCase("true");
                // "continuous" gives 1 and "manual" gives 2. "normal", a missing field or any
                // other text gives 0.
                int iFeed = 0;
                if (!feed.equalsIgnoreCase("normal")) {
                    if (feed.equalsIgnoreCase("continuous")) {
                        iFeed = 1;
                    } else if (feed.equalsIgnoreCase("manual")) {
                        iFeed = 2;
                    }
                }
                
                // ローカルブロードキャストへ通知
                Intent msg = new Intent("com.belnonex.pfu.scloud.notify.GetImageProcessingSettingSuccess.msg");
                // The HashMap goes through the Serializable overload of putExtra, so receivers
                // read it back with getSerializableExtra. classification_type is passed on as
                // read, with no mapping or range check.
                msg.putExtra("com.belnonex.pfu.scloud.notify.GetImageProcessingSettingSuccess.data", dataMap);
                msg.putExtra("com.belnonex.pfu.scloud.notify.GetImageProcessingSettingSuccess.UseDefault.data", use_default);
                msg.putExtra("com.belnonex.pfu.scloud.notify.GetImageProcessingSettingSuccess.FileName.Rules.data", iFilenameRules);
                msg.putExtra("com.belnonex.pfu.scloud.notify.GetImageProcessingSettingSuccess.FileName.Date.Format.data", iFilenameDateFormat);
                msg.putExtra("com.belnonex.pfu.scloud.notify.GetImageProcessingSettingSuccess.FileName.Date.Option.data", bFilenameDateOption);
                msg.putExtra("com.belnonex.pfu.scloud.notify.GetImageProcessingSettingSuccess.FileName.Fixed.data", filenameFixed);
                msg.putExtra("com.belnonex.pfu.scloud.notify.GetImageProcessingSettingSuccess.FileName.Date.Type.data", iDateType);
                msg.putExtra("com.belnonex.pfu.scloud.notify.GetImageProcessingSettingSuccess.Feed.data", iFeed);
                msg.putExtra("com.belnonex.pfu.scloud.notify.GetImageProcessingSettingSuccess.IsReleaseHold.data", is_release_hold);
                msg.putExtra("com.belnonex.pfu.scloud.notify.GetImageProcessingSettingSuccess.RemoveStreak.data", remove_streak);
                msg.putExtra("com.belnonex.pfu.scloud.notify.GetImageProcessingSettingSuccess.ClassificationType.data", classificationType);
                // Sent only after every field has been read. A parse failure jumps to the catch
                // block instead, so no success message with partial data goes out.
                broadcastManager.sendBroadcast(msg);
            } catch (JSONException e) {
                // A body that is not valid JSON becomes a failure broadcast with a fixed code and
                // the message "json error".
                e.printStackTrace();
                // ローカルブロードキャストへ通知
                SCloudError error = new SCloudError(131073, "json error");
                Intent msg = new Intent("com.belnonex.pfu.scloud.notify.GetImageProcessingSettingFailure.msg");
                msg.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                broadcastManager.sendBroadcast(msg);
            }
        } else if (statusCode == 401) { // 401 unauthorized
            // AccessTokenが無効です
            String error = result.getUnauthorizedError();
            // Only the converted code and the description reach receivers inside the SCloudError;
            // the raw error string is used only for the conversion.
            String errorDescription = result.getUnauthorizedErrorDescription();
            // SCloudError.convert401ErrorCode()で401エラーの時に発生するエラーコードを変換
            int errorCode = SCloudError.convert401ErrorCode(error, errorDescription);
            SCloudError scloudError = new SCloudError(errorCode, errorDescription);
            // ローカルブロードキャストへ通知
            Intent msg = new Intent("com.belnonex.pfu.scloud.notify.GetImageProcessingSettingFailure.msg");
            msg.putExtra("com.belnonex.pfu.scloud.notify.Error.data", scloudError);
            broadcastManager.sendBroadcast(msg);
        } else if (statusCode == 404) { //404 not found
            // リソースが存在しません
            SCloudError error = new SCloudError(66564, "get image processing setting not found");
            // ローカルブロードキャストへ通知
            Intent msg = new Intent("com.belnonex.pfu.scloud.notify.GetImageProcessingSettingFailure.msg");
            msg.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            broadcastManager.sendBroadcast(msg);
        } else if (statusCode == 407) { // プロキシ認証エラー
            // Reached both for a 407 reply from the server and for the early return in
            // doInBackground when the proxy authentication test fails.
            SCloudError error = new SCloudError(66567, "proxy authentication required");
            // ローカルブロードキャストへ通知
            Intent msg = new Intent("com.belnonex.pfu.scloud.notify.GetImageProcessingSettingFailure.msg");
            msg.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            broadcastManager.sendBroadcast(msg);
        } else if (statusCode == 502) { // 502 bad gateway error
            SCloudError error = new SCloudError(66818, "bad gateway error");
            // ローカルブロードキャストへ通知
            Intent msg = new Intent("com.belnonex.pfu.scloud.notify.GetImageProcessingSettingFailure.msg");
            msg.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            broadcastManager.sendBroadcast(msg);
        } else if (statusCode == 503) { // 503 service unavailable error
            SCloudError error = new SCloudError(66819, "service unavailable error");
            // ローカルブロードキャストへ通知
            Intent msg = new Intent("com.belnonex.pfu.scloud.notify.GetImageProcessingSettingFailure.msg");
            msg.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            broadcastManager.sendBroadcast(msg);
        } else if (statusCode == 504) { // 504 gateway time-out
            SCloudError error = new SCloudError(66820, "gateway timeout error");
            // ローカルブロードキャストへ通知
            Intent msg = new Intent("com.belnonex.pfu.scloud.notify.GetImageProcessingSettingFailure.msg");
            msg.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            broadcastManager.sendBroadcast(msg);
        } else if (statusCode == 500) { // 500 internal server error
            SCloudError error = new SCloudError(66816, "internal server error");
            // ローカルブロードキャストへ通知
            Intent msg = new Intent("com.belnonex.pfu.scloud.notify.GetImageProcessingSettingFailure.msg");
            msg.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            broadcastManager.sendBroadcast(msg);
        } else if (statusCode == 900) { // 900 network error
            SCloudError error = new SCloudError(196609, "network error");
            // ローカルブロードキャストへ通知
            Intent msg = new Intent("com.belnonex.pfu.scloud.notify.GetImageProcessingSettingFailure.msg");
            msg.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            broadcastManager.sendBroadcast(msg);
        } else if (statusCode == 901) { // 901 time-out
            SCloudError error = new SCloudError(196610, "timeout error");
            // ローカルブロードキャストへ通知
            Intent msg = new Intent("com.belnonex.pfu.scloud.notify.GetImageProcessingSettingFailure.msg");
            msg.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            broadcastManager.sendBroadcast(msg);
        } else if (statusCode == 902) { // 902 AccessToken更新失敗エラー
            // Status 902 is not set by the server; doInBackground sets it when the token refresh
            // returns 1.
            SCloudError error = new SCloudError(131075, "post notification hub error");
            Intent msg = new Intent("com.belnonex.pfu.scloud.notify.GetImageProcessingSettingFailure.msg");
            msg.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            broadcastManager.sendBroadcast(msg);
        } else {
            // 未定義エラー
            SCloudError error = new SCloudError(262145, "undefined");
            // Covers every status without its own branch, for example 400 or 403. After this chain
            // the busy flag is cleared, whichever branch ran.
            Intent msg = new Intent("com.belnonex.pfu.scloud.notify.GetImageProcessingSettingFailure.msg");
            msg.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
            broadcastManager.sendBroadcast(msg);
        }

        // 取得処理中 OFF
        m_bGetting = false;
    }

    /**
     * Decodes one category object into a ProcessingSettingInfo. String enumerations become int
     * codes, where a missing or unrecognized value maps to 0. Free-text fields such as folder ids,
     * paths and service names pass through as strings. Only opt calls are used, so a missing key
     * yields its default rather than an exception.
     */
    private ProcessingSettingInfo getProcessingSettingInfo(JSONObject json) throws JSONException {
        String file_format = json.optString("file_format", "");
        // Unlike the other numeric-looking fields, pdf_file_split stays a string, with "0" as its
        // default.
        String pdf_file_split = json.optString("pdf_file_split", "0");
        String resolution = json.optString("resolution", "");
        String color_mode = json.optString("color_mode", "");
        String paper_handling = json.optString("paper_handling", "");
        String quality = json.optString("quality", "");
        boolean blank_page = json.optBoolean("blank_page", false);
        boolean autorotation = json.optBoolean("auto_rotation", false);
        String external_service = json.optString("external_service", "");
        String display_service_name = json.optString("display_service_name", "");
        String sync_external_service = json.optString("sync_external_service", "");
        String ocr_lang = json.optString("ocr_lang", "");
        String folder_id = json.optString("folder_id", "");
        String folder_path = json.optString("folder_path", "");
        String folder_title = json.optString("folder_title", "");
        int external_service_type = json.optInt("external_service_type", 0);
        int external_service_authenticated = json.optInt("external_service_authenticated", 0);
        boolean e_document_mode = json.optBoolean("e_document_mode", false);
        boolean forBusinessMode = json.optBoolean("for_business_mode", false);
        // Unlike the other flags, pdf_searchable defaults to true when absent.
        boolean pdf_searchable = json.optBoolean("pdf_searchable", true);
        String pdf_search_mode = json.optString("pdf_search_mode", "p_1");
        String pdf_search_lang = json.optString("pdf_search_lang", "0");
        String filenameRules = json.optString("filename_rules", "0");
        String filenameDateFormat = json.optString("filename_date_format", "0");
        String filenameDateOption = json.optString("filename_date_option", "false");
        String filenameFixed = json.optString("filename_fixed", "");
        String filenameDateType = json.optString("filename_datetype", "0");
        String filenameExtractRule = json.optString("filename_extract_rule", "");
        String transferFileType = json.optString("transfer_file_type", "0");
        int ocrCountry = json.optInt("ocr_country", 0);
        boolean redeyeCorrection = json.optBoolean("redeye_correction", false);
        boolean fadingCorrection = json.optBoolean("fading_correction", false);
        boolean automationCorrection = json.optBoolean("automation_correction", false);

        // "p_all" gives 1. "p_1" (the default) or any other text gives 0.
        int iPdfMode = 0;
        if (!pdf_search_mode.equalsIgnoreCase("p_1")) {
            if (pdf_search_mode.equalsIgnoreCase("p_all")) {
                iPdfMode = 1;
            }
        }
        int iFilenameRules = 0;
        if (!filenameRules.equalsIgnoreCase("0")) {
            if (filenameRules.equalsIgnoreCase("1")) {
                iFilenameRules = 1;
            } else if (filenameRules.equalsIgnoreCase("2")) {
                iFilenameRules = 2;
            }
        }
        // The per-category date format accepts "1" through "8". For example "8" gives 8 and "9"
        // gives 0.
        int iDateFormat = 0;
        if (!filenameDateFormat.equalsIgnoreCase("0")) {
            if (filenameDateFormat.equalsIgnoreCase("1")) {
                iDateFormat = 1;
            } else if (filenameDateFormat.equalsIgnoreCase("2")) {
                iDateFormat = 2;
            } else if (filenameDateFormat.equalsIgnoreCase("3")) {
                iDateFormat = 3;
            } else if (filenameDateFormat.equalsIgnoreCase("4")) {
                iDateFormat = 4;
            } else if (filenameDateFormat.equalsIgnoreCase("5")) {
                iDateFormat = 5;
            } else if (filenameDateFormat.equalsIgnoreCase("6")) {
                iDateFormat = 6;
            } else if (filenameDateFormat.equalsIgnoreCase("7")) {
                iDateFormat = 7;
            } else if (filenameDateFormat.equalsIgnoreCase("8")) {
                iDateFormat = 8;
            }
        }
        int iDateType = 0;
        if (!filenameDateType.equalsIgnoreCase("0")) {
            if (filenameDateType.equalsIgnoreCase("1")) {
                iDateType = 1;
            }
        }
        
        // Same rule as the top-level option: only "true", in any case, gives true.
        boolean bFilenameOption = filenameDateOption.equalsIgnoreCase("true") ? true : false;
        
        // Only "pdf" gives 1. Any other format, or the empty default when the key is missing,
        // gives 0.
        int iFormat = file_format.equalsIgnoreCase("pdf") ? 1 : 0;
        int iResolution = 0;
        // A missing resolution defaults to "", which is not "auto". It reaches the final else and
        // still ends as 0, the same as "auto". Example: "superfine" gives 3.
        if (!resolution.equalsIgnoreCase("auto")) {
            if (resolution.equalsIgnoreCase("normal")) {
                iResolution = 1;
            } else if (resolution.equalsIgnoreCase("fine")) {
                iResolution = 2;
            } else if (resolution.equalsIgnoreCase("superfine")) {
                iResolution = 3;
            } else {
                // ここは無いはず
            }
        }
        int iColorMode = 0;
        if (!color_mode.equalsIgnoreCase("auto")) {
            if (color_mode.equalsIgnoreCase("color")) {
                iColorMode = 1;
            } else if (color_mode.equalsIgnoreCase("gray")) {
                iColorMode = 2;
            } else if (color_mode.equalsIgnoreCase("monochrome")) {
                iColorMode = 3;
            } else {
                // ここは無いはず
            }
        }
        int iPaperHandling = 0;
        // "single" gives 1. "both", a missing value or anything else gives 0, the same fallback
        // used for color mode above and quality below.
        if (!paper_handling.equalsIgnoreCase("both")) {
            if (paper_handling.equalsIgnoreCase("single")) {
               iPaperHandling = 1;
            } else {
                // ここは無いはず
            }
        }
        int iQuality = 0;
        if (!quality.equalsIgnoreCase("high")) {
            if (quality.equalsIgnoreCase("uppermiddle")) {
                iQuality = 1;
            } else if (quality.equalsIgnoreCase("middle")) {
                iQuality = 2;
            } else if (quality.equalsIgnoreCase("lowermiddle")) {
                iQuality = 3;
            } else if (quality.equalsIgnoreCase("low")) {
                iQuality = 4;
            } else {
                // ここは無いはず
            }
        }
        // Accepted codes are "1" to "4" and "10" to "31". A value in the gap such as "5" or "9"
        // gives 0, as does a missing value.
        int iOcrLang = 0;
        if (!ocr_lang.equalsIgnoreCase("0")) {
            if (ocr_lang.equalsIgnoreCase("1")) {
                iOcrLang = 1;
            } else if (ocr_lang.equalsIgnoreCase("2")) {
                iOcrLang = 2;
            } else if (ocr_lang.equalsIgnoreCase("3")) {
                iOcrLang = 3;
            } else if (ocr_lang.equalsIgnoreCase("4")) {
                iOcrLang = 4;
            } else if (ocr_lang.equalsIgnoreCase("10")) {
                iOcrLang = 10;
            } else if (ocr_lang.equalsIgnoreCase("11")) {
                iOcrLang = 11;
            } else if (ocr_lang.equalsIgnoreCase("12")) {
                iOcrLang = 12;
            } else if (ocr_lang.equalsIgnoreCase("13")) {
                iOcrLang = 13;
            } else if (ocr_lang.equalsIgnoreCase("14")) {
                iOcrLang = 14;
            } else if (ocr_lang.equalsIgnoreCase("15")) {
                iOcrLang = 15;
            } else if (ocr_lang.equalsIgnoreCase("16")) {
                iOcrLang = 16;
            } else if (ocr_lang.equalsIgnoreCase("17")) {
                iOcrLang = 17;
            } else if (ocr_lang.equalsIgnoreCase("18")) {
                iOcrLang = 18;
            } else if (ocr_lang.equalsIgnoreCase("19")) {
                iOcrLang = 19;
            } else if (ocr_lang.equalsIgnoreCase("20")) {
                iOcrLang = 20;
            } else if (ocr_lang.equalsIgnoreCase("21")) {
                iOcrLang = 21;
            } else if (ocr_lang.equalsIgnoreCase("22")) {
                iOcrLang = 22;
            } else if (ocr_lang.equalsIgnoreCase("23")) {
                iOcrLang = 23;
            } else if (ocr_lang.equalsIgnoreCase("24")) {
                iOcrLang = 24;
            } else if (ocr_lang.equalsIgnoreCase("25")) {
                iOcrLang = 25;
            } else if (ocr_lang.equalsIgnoreCase("26")) {
                iOcrLang = 26;
            } else if (ocr_lang.equalsIgnoreCase("27")) {
                iOcrLang = 27;
            } else if (ocr_lang.equalsIgnoreCase("28")) {
                iOcrLang = 28;
            } else if (ocr_lang.equalsIgnoreCase("29")) {
                iOcrLang = 29;
            } else if (ocr_lang.equalsIgnoreCase("30")) {
                iOcrLang = 30;
            } else if (ocr_lang.equalsIgnoreCase("31")) {
                iOcrLang = 31;
            }
        }
        
        // Accepts the same codes as ocr_lang, "1" to "4" and "10" to "31", tested in a different
        // order. The order does not change the result, because each test is an exact match.
        int iPdfSearchLang = 0;
        if (!pdf_search_lang.equalsIgnoreCase("0")) {
            if (pdf_search_lang.equalsIgnoreCase("1")) {
            	iPdfSearchLang = 1;
            } else if (pdf_search_lang.equalsIgnoreCase("10")) {
            	iPdfSearchLang = 10;
            } else if (pdf_search_lang.equalsIgnoreCase("11")) {
            	iPdfSearchLang = 11;
            } else if (pdf_search_lang.equalsIgnoreCase("12")) {
            	iPdfSearchLang = 12;
            } else if (pdf_search_lang.equalsIgnoreCase("13")) {
            	iPdfSearchLang = 13;
            } else if (pdf_search_lang.equalsIgnoreCase("14")) {
            	iPdfSearchLang = 14;
            } else if (pdf_search_lang.equalsIgnoreCase("15")) {
            	iPdfSearchLang = 15;
            } else if (pdf_search_lang.equalsIgnoreCase("17")) {
            	iPdfSearchLang = 17;
            } else if (pdf_search_lang.equalsIgnoreCase("18")) {
            	iPdfSearchLang = 18;
            } else if (pdf_search_lang.equalsIgnoreCase("19")) {
            	iPdfSearchLang = 19;
            } else if (pdf_search_lang.equalsIgnoreCase("20")) {
            	iPdfSearchLang = 20;
            } else if (pdf_search_lang.equalsIgnoreCase("21")) {
            	iPdfSearchLang = 21;
            } else if (pdf_search_lang.equalsIgnoreCase("22")) {
            	iPdfSearchLang = 22;
            } else if (pdf_search_lang.equalsIgnoreCase("23")) {
            	iPdfSearchLang = 23;
            } else if (pdf_search_lang.equalsIgnoreCase("24")) {
            	iPdfSearchLang = 24;
            } else if (pdf_search_lang.equalsIgnoreCase("25")) {
            	iPdfSearchLang = 25;
            } else if (pdf_search_lang.equalsIgnoreCase("26")) {
            	iPdfSearchLang = 26;
            } else if (pdf_search_lang.equalsIgnoreCase("16")) {
            	iPdfSearchLang = 16;
            } else if (pdf_search_lang.equalsIgnoreCase("2")) {
            	iPdfSearchLang = 2;
            } else if (pdf_search_lang.equalsIgnoreCase("3")) {
            	iPdfSearchLang = 3;
            } else if (pdf_search_lang.equalsIgnoreCase("4")) {
            	iPdfSearchLang = 4;
            } else if (pdf_search_lang.equalsIgnoreCase("27")) {
            	iPdfSearchLang = 27;
            } else if (pdf_search_lang.equalsIgnoreCase("28")) {
            	iPdfSearchLang = 28;
            } else if (pdf_search_lang.equalsIgnoreCase("29")) {
            	iPdfSearchLang = 29;
            } else if (pdf_search_lang.equalsIgnoreCase("30")) {
            	iPdfSearchLang = 30;
            } else if (pdf_search_lang.equalsIgnoreCase("31")) {
            	iPdfSearchLang = 31;
            }
        }
        
        // "1" gives 1; everything else gives 0.
        int iTransferFileType = 0;
        if (!transferFileType.equalsIgnoreCase("0")) {
            if (transferFileType.equalsIgnoreCase("1")) {
                iTransferFileType = 1;
            }
        }
        // The country code is kept only within 0 to 16 inclusive; for example 17 or -1 becomes 0.
        if ((ocrCountry < 0) || (16 < ocrCountry)) {
            ocrCountry = 0;
        }

        // Arguments are passed by position. Many neighbouring arguments share the int, String or
        // boolean type, so a swapped pair would still compile.
        ProcessingSettingInfo info = new ProcessingSettingInfo(iFormat, pdf_file_split, autorotation, external_service, display_service_name,
                sync_external_service, iResolution, iColorMode, iPaperHandling, iQuality, blank_page, iOcrLang,
                folder_id, folder_path, folder_title, external_service_type, external_service_authenticated, e_document_mode, forBusinessMode, pdf_searchable,
                iPdfMode, iPdfSearchLang,
                iFilenameRules, iDateFormat, bFilenameOption, filenameFixed, iDateType, filenameExtractRule, iTransferFileType,
                ocrCountry, redeyeCorrection, fadingCorrection, automationCorrection);
        return info;
    }
}
