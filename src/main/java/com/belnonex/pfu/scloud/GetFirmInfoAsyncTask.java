/*
 * Fetches firmware information in the background and reports it through local broadcasts.
 * doInBackground checks proxy authentication and, when RegionEndpointUrlManager holds no base URL
 * yet, runs a region lookup. It then sends a GET to the base URL joined with the first argument
 * and also passes the second argument to doGet. onPostExecute maps the resulting status to a
 * success intent carrying a FirmInfo, or to a failure intent carrying an SCloudError. A static
 * flag blocks overlapping runs, and the static context set by the latest constructor is used for
 * every broadcast.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetFirmInfoAsyncTask is background processing class to get Firm info.
 */
class GetFirmInfoAsyncTask extends AsyncTask<String, Object, UrlConnectionCtl.Result> {

    /**
     * Static, so constructing another task replaces the context that a pending onPostExecute will
     * broadcast through.
     */
    private static Context m_context;
    /**
     * Set in doInBackground and cleared only in onPostExecute for a non-null result. While it is
     * true, new tasks return null and broadcast nothing.
     */
    private static boolean m_bGetting;
    /**
     * Starts at 1 and is updated only when the base URL was empty, so a run that already had a URL
     * leaves it at 1.
     */
    private int nGetRegion = 1;

    /**
     * Constructor.
     *
     * @param context the Context.
     */
    GetFirmInfoAsyncTask(Context context) {
        m_context = context;
    }

    /**
     * Method to execute in the background.
     *
     * @param strings The parameter of the task.
     * @return The result of the operation computed.
     */
    @Override
    protected UrlConnectionCtl.Result doInBackground(String... strings) {
        UrlConnectionCtl.Result result;

        if (!m_bGetting) {

            m_bGetting = true;
            UrlConnectionCtl urlConnectionCtl = UrlConnectionCtl.getInstance();
            if (!urlConnectionCtl.proxyAuthenticatorTest()) {
                result = new UrlConnectionCtl.Result();
                result.setStatusCode(HttpURLConnection.HTTP_PROXY_AUTH);
                return result;
            }
            RegionEndpointUrlManager regionEndpointUrlManager = RegionEndpointUrlManager.getInstance();
            String regionUrl = regionEndpointUrlManager.getRegionSCloudUrl();
            // An empty base URL triggers the region lookup. Calling equalsIgnoreCase on the
            // returned value requires getRegionSCloudUrl to return a non-null string.
            if (regionUrl.equalsIgnoreCase("")) {
                nGetRegion = regionEndpointUrlManager.getRegion();

                // 1: region resolved, 3: region error, 2: locale error
                if (nGetRegion == 1) {
                    // The base URL is read again after getRegion rather than reusing the empty
                    // regionUrl. strings[0] is appended with no separator, so base and path must
                    // fit together, and strings[1] is a required second argument.
                    result = urlConnectionCtl.doGet(regionEndpointUrlManager.getRegionSCloudUrl() + strings[0], strings[1]);
                } else {
                    // A failed lookup skips the network call. The value 3 becomes the local status
                    // 903 and the value 2 becomes 904, while any other value other than 1 sets no
                    // status at all.
                    result = new UrlConnectionCtl.Result();
                    if (nGetRegion == 3) {
                        result.setStatusCode(903);
                    }
                    if (nGetRegion == 2) {
                        result.setStatusCode(904);
                    }
                }
            } else {
                // With a base URL already known, the request is built the same way but without any
                // region lookup.
                result = urlConnectionCtl.doGet(regionUrl + strings[0], strings[1]);
            }
        } else {
            // Null means another run holds the flag. onPostExecute then sends nothing and leaves
            // the flag set.
            return null;
        }

        return result;
    }

    @Override
    protected void onPostExecute(UrlConnectionCtl.Result result) {
        if (null != result) {

            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(m_context);

            switch (result.getStatusCode()) {
                case HttpURLConnection.HTTP_OK:
                    try {
                        String data = result.getJsonData();
                        JSONObject object = new JSONObject(data);
                        String download_url = object.optString("download_url", "");
                        String summary_url = object.optString("summary_url", "");
                        String targetApp = object.optString("target_app", "");
                        String latest_version = object.optString("latest_version", "");

                        int targetAppType = 0;
                        // Only the exact texts "1" and "2" select an app type. "0", an empty
                        // string, a missing key or any other text keeps 0.
                        if (!targetApp.equalsIgnoreCase("0")) {
                            if (targetApp.equalsIgnoreCase("1")) {
                                targetAppType = 1;
                            }
                            else if (targetApp.equalsIgnoreCase("2")) {
                                targetAppType = 2;
                            }
                        }
                        FirmInfo info = new FirmInfo(download_url, summary_url, targetAppType, latest_version);

                        // Success carries the FirmInfo as an extra under the success data key,
                        // while every failure uses the shared Error.data key.
                        Intent data2 = new Intent("com.belnonex.pfu.scloud.notify.GetFirmInfoSuccess.msg");
                        data2.putExtra("com.belnonex.pfu.scloud.notify.GetFirmInfoSuccess.data", info);

                        manager.sendBroadcast(data2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        SCloudError data2 = new SCloudError(131073, "json error");
                        Intent intent = new Intent("com.belnonex.pfu.scloud.notify.GetFirmInfoFailure.msg");
                        intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", data2);
                        manager.sendBroadcast(intent);
                    }
                    break;

                // No token refresh or parsing of the server's error fields happens here: every 401
                // is reported with the fixed code 66561.
                case HttpURLConnection.HTTP_UNAUTHORIZED:

                    SCloudError data2 = new SCloudError(66561, "ClientID or ClientSecret is invalid");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.GetFirmInfoFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", data2);
                    manager.sendBroadcast(intent);

                    break;

                case HttpURLConnection.HTTP_NOT_FOUND:

                    SCloudError data3 = new SCloudError(66564, "get firm info not found");
                    Intent intent2 = new Intent("com.belnonex.pfu.scloud.notify.GetFirmInfoFailure.msg");
                    intent2.putExtra("com.belnonex.pfu.scloud.notify.Error.data", data3);
                    manager.sendBroadcast(intent2);

                    break;

                // 407 arrives either from the server or from the proxy check in doInBackground,
                // and both are reported the same way.
                case HttpURLConnection.HTTP_PROXY_AUTH:

                    SCloudError data15 = new SCloudError(66567, "proxy authentication required");
                    Intent intent5 = new Intent("com.belnonex.pfu.scloud.notify.GetFirmInfoFailure.msg");
                    intent5.putExtra("com.belnonex.pfu.scloud.notify.Error.data", data15);
                    manager.sendBroadcast(intent5);
                    break;

                case HttpURLConnection.HTTP_INTERNAL_ERROR:

                    SCloudError data4 = new SCloudError(66816, "internal server error");
                    Intent intent4 = new Intent("com.belnonex.pfu.scloud.notify.GetFirmInfoFailure.msg");
                    intent4.putExtra("com.belnonex.pfu.scloud.notify.Error.data", data4);
                    manager.sendBroadcast(intent4);

                    break;

                case HttpURLConnection.HTTP_BAD_GATEWAY:

                    SCloudError data9 = new SCloudError(66818, "bad gateway error");
                    Intent intent9 = new Intent("com.belnonex.pfu.scloud.notify.GetFirmInfoFailure.msg");
                    intent9.putExtra("com.belnonex.pfu.scloud.notify.Error.data", data9);
                    manager.sendBroadcast(intent9);

                    break;

                case HttpURLConnection.HTTP_UNAVAILABLE:

                    SCloudError data10 = new SCloudError(66819, "service unavailable error");
                    Intent intent10 = new Intent("com.belnonex.pfu.scloud.notify.GetFirmInfoFailure.msg");
                    intent10.putExtra("com.belnonex.pfu.scloud.notify.Error.data", data10);
                    manager.sendBroadcast(intent10);

                    break;

                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:

                    SCloudError data11 = new SCloudError(66820, "gateway timeout error");
                    Intent intent11 = new Intent("com.belnonex.pfu.scloud.notify.GetFirmInfoFailure.msg");
                    intent11.putExtra("com.belnonex.pfu.scloud.notify.Error.data", data11);
                    manager.sendBroadcast(intent11);

                    break;

                // network failure
                case 900:

                    SCloudError data12 = new SCloudError(196609, "network error");
                    Intent intent12 = new Intent("com.belnonex.pfu.scloud.notify.GetFirmInfoFailure.msg");
                    intent12.putExtra("com.belnonex.pfu.scloud.notify.Error.data", data12);
                    manager.sendBroadcast(intent12);

                    break;

                // timeout
                case 901:

                    SCloudError data13 = new SCloudError(196610, "timeout error");
                    Intent intent13 = new Intent("com.belnonex.pfu.scloud.notify.GetFirmInfoFailure.msg");
                    intent13.putExtra("com.belnonex.pfu.scloud.notify.Error.data", data13);
                    manager.sendBroadcast(intent13);

                    break;

                // region could not be resolved
                case 903:
                    // 903 and 904 come only from the region lookup in doInBackground, never from
                    // the server.
                    SCloudError data6 = new SCloudError(131074, "get region error");
                    Intent intent6 = new Intent("com.belnonex.pfu.scloud.notify.GetFirmInfoFailure.msg");
                    intent6.putExtra("com.belnonex.pfu.scloud.notify.Error.data", data6);
                    manager.sendBroadcast(intent6);
                    break;

                // locale not supported
                case 904:
                    SCloudError data7 = new SCloudError(131076, "locale error");
                    Intent intent7 = new Intent("com.belnonex.pfu.scloud.notify.GetFirmInfoFailure.msg");
                    intent7.putExtra("com.belnonex.pfu.scloud.notify.Error.data", data7);
                    manager.sendBroadcast(intent7);
                    break;

                // Any status without its own case, such as another 4xx or 5xx, is reported as
                // 262145 with the message undefined.
                default:

                    SCloudError data5 = new SCloudError(262145, "undefined");
                    Intent intent3 = new Intent("com.belnonex.pfu.scloud.notify.GetFirmInfoFailure.msg");
                    intent3.putExtra("com.belnonex.pfu.scloud.notify.Error.data", data5);
                    manager.sendBroadcast(intent3);

                    break;
            }
            // Reset for every non-null result, including the local 903, 904 and 407 ones, so a
            // failed region lookup can be tried again by a new task.
            m_bGetting = false;
        }
    }
}
