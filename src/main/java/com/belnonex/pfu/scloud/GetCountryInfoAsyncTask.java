/*
 * Fetches country information in the background and reports the outcome through a local broadcast.
 * doInBackground checks the proxy connection, resolves the regional SCloud base URL first if none
 * is stored yet, then issues a GET of that base URL plus params[0], passing params[1] along to
 * doGet. onPostExecute turns the status code into a single broadcast: a CountryInfo on the success
 * action, or an SCloudError on the failure action. A static running flag, shared by every
 * instance, makes a task that starts while another is running return null and send nothing.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

class GetCountryInfoAsyncTask extends AsyncTask<String, Object, UrlConnectionCtl.Result> {
    //多重処理を防ぐ、実行中フラグ
    private static boolean m_bGetting = false;
    /**
     * Static, so every instance broadcasts through the context given to the most recently
     * constructed task.
     */
    private static Context m_context;
    /**
     * Holds the result of getRegion: 1 means success, while 2 and 3 are turned into status codes
     * 904 and 903 below.
     */
    private int nGetRegion = 1;


    GetCountryInfoAsyncTask(Context context){
        // Keeps the application context instead of the caller's, since the static field outlives
        // this task.
        m_context = context.getApplicationContext();
    }

    @Override
    protected UrlConnectionCtl.Result doInBackground(String...params){
        if(!m_bGetting){
            m_bGetting = true;
        }
        else{
            // A null result makes onPostExecute skip both broadcasting and clearing the flag, so
            // the flag stays owned by the task that is still running.
            return null;
        }

        UrlConnectionCtl.Result result;
        UrlConnectionCtl urlConnectionCtl = UrlConnectionCtl.getInstance();

        //SCloudとの接続テスト
        if(!urlConnectionCtl.proxyAuthenticatorTest()){
            result = new UrlConnectionCtl.Result();
            result.setStatusCode(407);
            return result;
        }

        // 地域別SCloudのエンドポイントURLが未取得なら、地域を判断して取得してから実行する。
        // getRegion: 1 成功、2 → 904、3 → 903
        RegionEndpointUrlManager endpointUrlManager = RegionEndpointUrlManager.getInstance();
        String regionSCloudUrl = endpointUrlManager.getRegionSCloudUrl();
        // An empty base URL means the region has not been resolved yet. On success the URL is read
        // again after getRegion instead of reusing the empty string captured above.
        if (regionSCloudUrl.equalsIgnoreCase("")) {
            nGetRegion = endpointUrlManager.getRegion();
            if (nGetRegion == 1) {
                result = urlConnectionCtl.doGet(endpointUrlManager.getRegionSCloudUrl() + params[0],params[1]);
            } else {
                result = new UrlConnectionCtl.Result();
                // 903 and 904 are local codes, not HTTP ones. For example, getRegion returning 3
                // gives 903, which onPostExecute reports as "get region error" 131074.
                if (nGetRegion == 3) {
                    result.setStatusCode(903);
                }
                if (nGetRegion == 2) {
                    result.setStatusCode(904);
                }
            }
        } else {
            // Already resolved, so the path in params[0] is appended directly to the stored
            // regional base URL.
            result = urlConnectionCtl.doGet(regionSCloudUrl + params[0],params[1]);
        }
        return result;
    }

    @Override
    protected void onPostExecute(UrlConnectionCtl.Result result){
        // Null only comes from the running-flag guard, so such a task sends no broadcast and
        // leaves the flag alone.
        if(result!=null){
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(m_context);
            switch (result.getStatusCode()){
                case 200:
                    try {
                        String json = result.getJsonData();

                        JSONObject jsonObject = new JSONObject(json);
                        // optString and optInt fall back to "" and 0 for absent keys instead of
                        // throwing. A JSONException here comes only from text that does not parse
                        // as a JSON object.
                        String region = jsonObject.optString("region","");
                        int settings_for_country = jsonObject.optInt("settings_for_country", 0);
                        String distributor = jsonObject.optString("distributor","");

                        //国情報を構造体に格納
                        CountryInfo countryInfo = new CountryInfo(region, settings_for_country, distributor);

                        // Send a custom event to the Local Broadcast Manager.
                        Intent intent = new Intent("com.belnonex.pfu.scloud.notify.GetCountryInfoSuccess.msg");
                        // Add the country info to the intent.
                        intent.putExtra("com.belnonex.pfu.scloud.notify.GetCountryInfoSuccess.data", countryInfo);
                        localBroadcastManager.sendBroadcast(intent);
                    } catch (JSONException e) {
                        // A body that cannot be parsed is reported on the failure action as
                        // 131073, even though the HTTP status was 200.
                        e.printStackTrace();
                        SCloudError sCloudError = new SCloudError(131073, "json error");
                        // Send a custom event to the Local Broadcast Manager.
                        Intent intent = new Intent("com.belnonex.pfu.scloud.notify.GetCountryInfoFailure.msg");

                        // Add the sCloudError to the intent.
                        intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
                        localBroadcastManager.sendBroadcast(intent);
                    }
                    break;
                case 401:
                    // A 401 is always reported with the fixed code 66561; the response's error
                    // fields are not read here.
                    SCloudError sCloudError = new SCloudError(66561, "ClientID or ClientSecret is invalid");
                    // Send a custom event to the Local Broadcast Manager.
                    Intent intent= new Intent("com.belnonex.pfu.scloud.notify.GetCountryInfoFailure.msg");
                    // Add the sCloudError to the intent.
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case 404:
                    sCloudError = new SCloudError(66564, "get firm info not found");
                    // Send a custom event to the Local Broadcast Manager.
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetCountryInfoFailure.msg");
                    // Add the sCloudError to the intent.
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case 407:
                    sCloudError = new SCloudError(66567, "proxy authentication required");
                    // Send a custom event to the Local Broadcast Manager.
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetCountryInfoFailure.msg");
                    // Add the sCloudError to the intent.
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case 500:
                    sCloudError = new SCloudError(66816, "internal server error");
                    // Send a custom event to the Local Broadcast Manager.
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetCountryInfoFailure.msg");
                    // Add the sCloudError to the intent.
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case 502:
                    sCloudError = new SCloudError(66818, "bad gateway error");
                    // Send a custom event to the Local Broadcast Manager.
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetCountryInfoFailure.msg");
                    // Add the sCloudError to the intent.
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case 503:
                    sCloudError = new SCloudError(66819, "service unavailable error");
                    // Send a custom event to the Local Broadcast Manager.
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetCountryInfoFailure.msg");
                    // Add the sCloudError to the intent.
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case 504:
                    sCloudError = new SCloudError(66820, "gateway timeout error");
                    // Send a custom event to the Local Broadcast Manager.
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetCountryInfoFailure.msg");
                    // Add the sCloudError to the intent.
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                // 900 and 901 are not HTTP statuses; they come from UrlConnectionCtl's result and
                // map to network error 196609 and timeout 196610.
                case 900:
                    sCloudError = new SCloudError(196609, "network error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetCountryInfoFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case 901:
                    sCloudError = new SCloudError(196610, "timeout error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetCountryInfoFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                // Reached only when getRegion returned 3 in doInBackground.
                case 903:
                    sCloudError = new SCloudError(131074, "get region error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetCountryInfoFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                // Reached only when getRegion returned 2 in doInBackground.
                case 904:
                    sCloudError = new SCloudError(131076, "locale error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetCountryInfoFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                default:
                    // Any status without its own case, such as 400 or 403, is reported as 262145,
                    // so every non-null result still sends exactly one broadcast.
                    sCloudError = new SCloudError(262145, "undefined");
                    // Send a custom event to the Local Broadcast Manager.
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetCountryInfoFailure.msg");
                    // Add the sCloudError to the intent.
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", sCloudError);
                    localBroadcastManager.sendBroadcast(intent);


            }
            // Cleared only after the broadcast has been sent, so the next task that is executed
            // can pass the guard in doInBackground.
            m_bGetting = false;
        }
    }


}
