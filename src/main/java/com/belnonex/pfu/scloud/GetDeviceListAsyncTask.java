/*
 * Fetches the scanner device list from a cloud endpoint on a background thread and reports the
 * outcome through local broadcasts. doInBackground issues a GET on the first URL argument, passes
 * the response to AccessTokenManager.refreshToken, and may repeat the request before returning.
 * onPostExecute then runs on the main thread: a 200 response becomes a list of ScannerDeviceInfo
 * objects, and every other status becomes an SCloudError, each sent as one broadcast intent. A
 * static flag is set when a fetch starts and cleared after its result is broadcast. While it is
 * set, a newly started task of this class returns null and broadcasts nothing.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GetDeviceListAsyncTask extends AsyncTask<String, Object, UrlConnectionCtl.Result> {
    // for error status
    private static final int APPSHEET_SUCCESS = 0;
    /**
     * These are the refreshToken return values this task acts on. A 0 means the request is
     * repeated, and a 1 replaces the status with 902. Any other value leaves the first response as
     * the result.
     */
    private static final int APPSHEET_ERROR = 1;
    /**
     * Shared by every instance of this class. It is true from the start of doInBackground until
     * onPostExecute handles a non-null result.
     */
    private static boolean m_bGetting = false;
    private int nRefreshToken = APPSHEET_SUCCESS;
    /**
     * Static, so each constructor call replaces the context that every instance uses in
     * onPostExecute to obtain the LocalBroadcastManager.
     */
    private static Context m_context;

    GetDeviceListAsyncTask(Context context) {
        m_context = context;
    }

    @Override
    protected UrlConnectionCtl.Result doInBackground(String... urls) {
        if(m_bGetting == false){
            m_bGetting = true;

            UrlConnectionCtl urlConnectionCtl = UrlConnectionCtl.getInstance();
            // When the proxy check fails, no request is made. A synthetic 407 result goes straight
            // to onPostExecute, which broadcasts the proxy error and clears the flag.
            if (urlConnectionCtl.proxyAuthenticatorTest() != true) {
                UrlConnectionCtl.Result result = new UrlConnectionCtl.Result();
                result.setStatusCode(HttpURLConnection.HTTP_PROXY_AUTH);
                return result;
            }
            UrlConnectionCtl.Result result = urlConnectionCtl.doGet(urls[0]);

            // If refreshToken returns 0, the same URL is fetched again and the second response
            // replaces the first. If it returns 1, the first response is kept but its status
            // becomes 902.
            nRefreshToken = AccessTokenManager.refreshToken(urlConnectionCtl, result);
            if (nRefreshToken == APPSHEET_SUCCESS) {
                result = urlConnectionCtl.doGet(urls[0]);
            } else if(nRefreshToken == APPSHEET_ERROR) {
                result.setStatusCode(902);
            }

            return result;
        }

        // This is the result for a task started while another fetch of this class is in flight.
        // onPostExecute ignores null, so the running fetch's flag stays set.
        return null;
    }

    @Override
    protected void onPostExecute(UrlConnectionCtl.Result result) {
        if(result != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(m_context);
            int statusCode = result.getStatusCode();

            // Each status produces exactly one broadcast. A 200 produces the success intent
            // carrying the device list; every other status produces the failure intent carrying an
            // SCloudError.
            switch (statusCode) {
                case HttpURLConnection.HTTP_OK:
                    ArrayList<ScannerDeviceInfo> scannerList = new ArrayList<ScannerDeviceInfo>();

                    try {
                        String jsonData = result.getJsonData();
                        JSONObject object = new JSONObject(jsonData);
                        // getJSONArray throws JSONException when "devices" is missing or is not an
                        // array, as does the JSONObject constructor on malformed text. Either way,
                        // no partial list is sent; the json error broadcast is sent instead.
                        JSONArray devices = object.getJSONArray("devices");

                        for(int i=0;i<devices.length();i++){
                            object = (JSONObject)devices.opt(i);

                            // The opt getters never throw for a missing key: strings fall back to
                            // "", numbers to 0, and the language to the default shown below.
                            String serialNo = object.optString("serial_no", "");
                            String scannerModel = object.optString("scanner_type", "");
                            String device = object.optString("scanner_name", "");
                            String macAddress = object.optString("scanner_mac", "");
                            String lastUpdate = object.optString("scanner_upd_date", "");
                            String deviceVersion = object.optString("firm_version", "");
                            String latestVersion = object.optString("latest_firm_version", "");
                            int batteryRemainingQ = object.optInt("battery_quantity", 0);
                            int scanNumber = object.optInt("scanning_number", 0);
                            int pickRollerCounter = object.optInt("pickroller_counter", 0);
                            int brakeRollerCounter = object.optInt("brakeroller_counter", 0);
                            double expirationDateLot6 = object.optDouble("lot6_setting", 0);
                            double limitBatteryLot6 = object.optDouble("battery_setting", 0);
                            int regionCode = object.optInt("destination_info", 0);
                            // map the server's destination code to the device info's region code
                            switch(regionCode) {
                                // For example, 1, 2 and 3 pass through unchanged, 7 becomes 5, and
                                // 5 becomes 4. Any other value, including the 0 used when
                                // "destination_info" is absent, becomes 6.
                                case 7:
                                    regionCode = 5;
                                    break;
                                case 2:
                                    regionCode = 2;
                                    break;
                                case 1:
                                    regionCode = 1;
                                    break;
                                case 3:
                                    regionCode = 3;
                                    break;
                                case 5:
                                    regionCode = 4;
                                    break;
                                default:
                                    regionCode = 6;
                                    break;

                            }
                            int languageCode = object.optInt("language", 1033);   // defaultは "en-US"
                            int firmCategory = object.optInt("firm_category", 0);
                            // scannerModel comes before serialNo in this argument list, the
                            // reverse of the order in which they were read.
                            ScannerDeviceInfo scanner = new ScannerDeviceInfo(scannerModel, serialNo,
                                    device, macAddress, lastUpdate, deviceVersion, latestVersion,
                                    batteryRemainingQ, scanNumber, pickRollerCounter, brakeRollerCounter, expirationDateLot6,
                                    limitBatteryLot6, regionCode, languageCode, firmCategory);
                            scannerList.add(scanner);
                        }

                        // An empty "devices" array still takes this path and broadcasts success
                        // with an empty list.
                        Intent intent = new Intent("com.belnonex.pfu.scloud.notify.GetDeviceListSuccess.msg");
                        intent.putExtra("com.belnonex.pfu.scloud.notify.GetDeviceListSuccess.data", scannerList);
                        localBroadcastManager.sendBroadcast(intent);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        SCloudError error = new SCloudError(131073, "json error");
                        Intent intent = new Intent("com.belnonex.pfu.scloud.notify.GetDeviceListFailure.msg");
                        intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                        localBroadcastManager.sendBroadcast(intent);
                    }
                    break;
                // errorCode, errorDescription, error and intent are declared here in the scope of
                // the whole switch block. Later cases reuse error and intent by assignment only,
                // so this case must stay above them or those cases will not compile.
                case HttpURLConnection.HTTP_UNAUTHORIZED: // = 401;
                    String errorCode = result.getUnauthorizedError();
                    String errorDescription = result.getUnauthorizedErrorDescription();
                    // The server's error string and its description together choose the numeric
                    // code. The description also becomes the error message.
                    int codeConverted = SCloudError.convert401ErrorCode(errorCode, errorDescription);
                    SCloudError error = new SCloudError(codeConverted, errorDescription);
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.GetDeviceListFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case HttpURLConnection.HTTP_NOT_FOUND: // = 404;
                    error = new SCloudError(66564, "get device list not found");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetDeviceListFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case HttpURLConnection.HTTP_PROXY_AUTH: // = 407;
                    error = new SCloudError(66567, "proxy authentication required");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetDeviceListFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case HttpURLConnection.HTTP_INTERNAL_ERROR: // = 500;
                    error = new SCloudError(66816, "internal server error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetDeviceListFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case HttpURLConnection.HTTP_BAD_GATEWAY: // = 502;
                    error = new SCloudError(66818, "bad gateway error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetDeviceListFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case HttpURLConnection.HTTP_UNAVAILABLE: // = 503;
                    error = new SCloudError(66819, "service unavailable error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetDeviceListFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT: // = 504;
                    error = new SCloudError(66820, "gateway timeout error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetDeviceListFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                // 902 is the status doInBackground sets when refreshToken returns 1.
                case 902:
                    error = new SCloudError(131075, "post notification hub error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetDeviceListFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                // 900 and 901 are not HTTP statuses and are not set in this class. They arrive in
                // the Result from UrlConnectionCtl.
                case 900:
                    error = new SCloudError(196609, "network error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetDeviceListFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case 901:
                    error = new SCloudError(196610, "timeout error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetDeviceListFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                // Any status without its own case, such as 400 or 403, is reported with the
                // undefined code.
                default:
                    error = new SCloudError(262145, "undefined");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetDeviceListFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
            }
            // The flag is cleared only after the broadcast, so another fetch cannot begin in the
            // gap between them.
            m_bGetting = false;
        }
    }
}
