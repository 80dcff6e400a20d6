/*
 * Requests an OAuth2 token in the background and reports the outcome as a local broadcast.
 * doInBackground checks the proxy, makes sure the regional endpoint URLs are known, and then posts
 * the two given strings to the authorization server's "/api/oauth2/token" path. Failures found
 * before any network call are written as status codes into a fresh Result. onPostExecute runs on
 * the main thread and maps the status code to one of two broadcasts: a success broadcast carrying
 * an AccessTokenInfo that is also stored in AccessTokenManager, or a failure broadcast carrying an
 * SCloudError. A static flag shared by all instances admits one request at a time; a task started
 * while another is pending yields null and broadcasts nothing.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

class RequestAccessTokenAsyncTask extends AsyncTask<String, Object, UrlConnectionCtl.Result> {

    /**
     * Static, so every construction overwrites it, and onPostExecute broadcasts through whichever
     * context was passed most recently, even for a task built earlier.
     */
    private static Context m_context = null;
    /**
     * Set in doInBackground and cleared only in onPostExecute for a non-null result, so it stays
     * true from the start of one request until its outcome has been broadcast, across all
     * instances.
     */
    private static boolean m_bPosting = false;

    public RequestAccessTokenAsyncTask(Context context) {
        m_context = context;
    }

    /**
     * Written and read only where the endpoints must be resolved; the value 1 is the one that lets
     * the token request go ahead.
     */
    private int nGetRegion = 1;

    @Override
    protected UrlConnectionCtl.Result doInBackground(String... strings) {
        UrlConnectionCtl.Result result;
        // A second task started before the first one's onPostExecute finds the flag set and
        // returns null, which its own onPostExecute then ignores.
        if (false == m_bPosting) {
            m_bPosting = true;
            UrlConnectionCtl urlConnectionCtl = UrlConnectionCtl.getInstance();

            // A failed proxy check skips the network entirely; the synthetic 407 is then reported
            // exactly like a server 407, as error 66567.
            if (false == urlConnectionCtl.proxyAuthenticatorTest()) {
                result = new UrlConnectionCtl.Result();
                result.setStatusCode(407);
                return result;
            }

            RegionEndpointUrlManager manager = RegionEndpointUrlManager.getInstance();
            String strAuthorizationBaseUrl     = manager.getRegionAuthorizationUrl();
            // The lookup runs if either URL is empty, even when the authorization URL alone is
            // already set.
            if(strAuthorizationBaseUrl.equalsIgnoreCase("") || manager.getRegionNotificationUrl().equalsIgnoreCase("")){
                // Endpoints are not known yet: resolve the region first
                nGetRegion = manager.getRegion();
                // The authorization URL is read again so that the value in place after getRegion
                // is used, not the one read before the lookup.
                if(nGetRegion == 1){
                    strAuthorizationBaseUrl = manager.getRegionAuthorizationUrl();
                    result =  urlConnectionCtl.doPost(strAuthorizationBaseUrl + "/api/oauth2/token", strings[0], strings[1]);
                }else{
                    // getRegion answers 3 and 2 become the local codes 903 and 904, which
                    // onPostExecute reports as 131074 and 131076. Any other answer sets no status
                    // here, so the fresh Result reaches onPostExecute with whatever status it
                    // starts with.
                    result = new UrlConnectionCtl.Result();
                    if(nGetRegion == 3)
                        result.setStatusCode(903);
                    if(nGetRegion == 2)
                        result.setStatusCode(904);
                }
            }else {
                result = urlConnectionCtl.doPost(strAuthorizationBaseUrl + "/api/oauth2/token", strings[0], strings[1]);
            }
        } else {
            // Null marks a rejected overlapping call; onPostExecute then neither broadcasts nor
            // clears the flag, which still belongs to the running request.
            result = null;
        }

        return result;
    }

    @Override
    protected void onPostExecute(UrlConnectionCtl.Result result) {
        if (null != result) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(m_context);

            String strJsonData = result.getJsonData();
            int nStatusCode = result.getStatusCode();
            // Locals declared directly under case labels share one switch scope in Java, which is
            // why each case names its SCloudError and Intent differently.
            switch (nStatusCode) {

                case 200:
                    try {
                        JSONObject jsonObject = new JSONObject(strJsonData);

                        // The opt calls never throw for missing keys: an absent access_token
                        // becomes "" and an absent expires_in becomes 0. A 200 body of {}
                        // therefore still yields a success broadcast with empty fields. A
                        // JSONException can only come from the constructor, when the body is not a
                        // JSON object.
                        String access_token = jsonObject.optString("access_token", "");
                        String token_type = jsonObject.optString("token_type", "");
                        int expires_in = jsonObject.optInt("expires_in", 0);
                        String refresh_token = jsonObject.optString("refresh_token", "");
                        String strScope = jsonObject.optString("scope", "");

                        // EndPointUrlManagerより地域定義を取得
                        RegionEndpointUrlManager regionManager = RegionEndpointUrlManager.getInstance();
                        // The token info bundles the three regional URLs as they stand now, after
                        // any lookup done in doInBackground.
                        String strSCloudApiUrl            = regionManager.getRegionSCloudUrl();
                        String strSCloudAuthorizationApiUrl    = regionManager.getRegionAuthorizationUrl();
                        String strSCloudNotificationHubUrl = regionManager.getRegionNotificationUrl();

                        AccessTokenInfo accessTokenInfo = new AccessTokenInfo(
                                access_token, token_type, expires_in, refresh_token, strScope,
                                strSCloudApiUrl ,strSCloudAuthorizationApiUrl, strSCloudNotificationHubUrl);

                        // The token is stored before the broadcast, so a receiver handling the
                        // success message can already read it from AccessTokenManager.
                        AccessTokenManager.getInstance().setAccessTokenInfo(accessTokenInfo);

                        Intent intent = new Intent("com.belnonex.pfu.scloud.notify.RequestAccessTokenSuccess.msg");
                        intent.putExtra("com.belnonex.pfu.scloud.notify.RequestAccessTokenSuccess.data", accessTokenInfo);
                        manager.sendBroadcast(intent);
                    } catch (JSONException e) {
                        // A 200 whose body cannot be parsed is reported as failure 131073, not as
                        // success.
                        e.printStackTrace();
                        SCloudError error = new SCloudError(131073, "json error");
                        Intent intent = new Intent("com.belnonex.pfu.scloud.notify.RequestAccessTokenFailure.msg");
                        intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                        manager.sendBroadcast(intent);
                    }
                    break;

                case 400:
                    try {
                        JSONObject jsonObject = new JSONObject(strJsonData);
                        String error_code = jsonObject.optString("error", "");
                        String error_description = jsonObject.optString("error_description", "");
                        // For 400 the OAuth error code and description come from the JSON body.
                        // The description also becomes the SCloudError message.
                        int errorId = SCloudError.convert400ErrorCode(error_code, error_description);

                        SCloudError error = new SCloudError(errorId, error_description);
                        Intent intent = new Intent("com.belnonex.pfu.scloud.notify.RequestAccessTokenFailure.msg");
                        intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                        manager.sendBroadcast(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // As in the 200 case, an unparseable error body falls back to 131073.
                        SCloudError error = new SCloudError(131073, "json error");
                        Intent intent = new Intent("com.belnonex.pfu.scloud.notify.RequestAccessTokenFailure.msg");
                        intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                        manager.sendBroadcast(intent);
                    }
                    break;

                case 401:
                    // Unlike 400, the 401 details come from the Result's unauthorized-error fields
                    // rather than from parsing the body.
                    String error_code = result.getUnauthorizedError();
                    String error_description = result.getUnauthorizedErrorDescription();
                    int errorId = SCloudError.convert401ErrorCode(error_code, error_description);

                    SCloudError error = new SCloudError(errorId, error_description);
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.RequestAccessTokenFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    manager.sendBroadcast(intent);
                    break;

                case 412:
                    SCloudError precondition_error = new SCloudError(66578, "preconditional failed");
                    Intent preconditionIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestAccessTokenFailure.msg");
                    preconditionIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", precondition_error);
                    manager.sendBroadcast(preconditionIntent);
                    break;

                case 407:
                    SCloudError authentication_error = new SCloudError(66567, "proxy authentication required");
                    Intent authenticationIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestAccessTokenFailure.msg");
                    authenticationIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", authentication_error);
                    manager.sendBroadcast(authenticationIntent);
                    break;

                case 500:
                    SCloudError internalServerError = new SCloudError(66816, "internal server error");
                    Intent internalServerIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestAccessTokenFailure.msg");
                    internalServerIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", internalServerError);
                    manager.sendBroadcast(internalServerIntent);
                    break;

                case 503:
                    SCloudError serviceUnavailableError = new SCloudError(66819, "service unavailable error");
                    Intent serviceUnavailableIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestAccessTokenFailure.msg");
                    serviceUnavailableIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", serviceUnavailableError);
                    manager.sendBroadcast(serviceUnavailableIntent);
                    break;

                case 502:
                    SCloudError badRequestError = new SCloudError(66818, "bad gateway error");
                    Intent badRequestIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestAccessTokenFailure.msg");
                    badRequestIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", badRequestError);
                    manager.sendBroadcast(badRequestIntent);
                    break;

                case 504:
                    SCloudError gatewayTimeoutError = new SCloudError(66820, "gateway timeout error");
                    Intent gatewayTimeoutErrorIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestAccessTokenFailure.msg");
                    gatewayTimeoutErrorIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", gatewayTimeoutError);
                    manager.sendBroadcast(gatewayTimeoutErrorIntent);
                    break;

                // 900 and 901 are not standard HTTP statuses; they map to network error 196609 and
                // timeout error 196610.
                case 900:
                    SCloudError networkError = new SCloudError(196609, "network error");
                    Intent networkErrorIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestAccessTokenFailure.msg");
                    networkErrorIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", networkError);
                    manager.sendBroadcast(networkErrorIntent);
                    break;


                case 901:
                    SCloudError timeOutError = new SCloudError(196610, "timeout error");
                    Intent timeOutErrorIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestAccessTokenFailure.msg");
                    timeOutErrorIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", timeOutError);
                    manager.sendBroadcast(timeOutErrorIntent);
                    break;

                // 903 and 904 arise only from the region lookup in doInBackground, never from the
                // token POST itself.
                case 903:
                    SCloudError nUserPatternError = new SCloudError(131074, "get region error");
                    Intent nUserPatternErrorIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestAccessTokenFailure.msg");
                    nUserPatternErrorIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", nUserPatternError);
                    manager.sendBroadcast(nUserPatternErrorIntent);
                    break;

                case 904:
                    SCloudError nLocaleError = new SCloudError(131076, "locale error");
                    Intent localeErrorIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestAccessTokenFailure.msg");
                    localeErrorIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", nLocaleError);
                    manager.sendBroadcast(localeErrorIntent);
                    break;

                // Any status not listed, for example 403 or 404, is reported as 262145
                // "undefined".
                default:
                    SCloudError undefinedError = new SCloudError(262145, "undefined");
                    Intent undefinedIntent = new Intent("com.belnonex.pfu.scloud.notify.RequestAccessTokenFailure.msg");
                    undefinedIntent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", undefinedError);
                    manager.sendBroadcast(undefinedIntent);
                    break;
            }
            // The guard is released only after the broadcast is sent, so a new token request is
            // accepted only once listeners have been told this one's outcome.
            m_bPosting = false;
        }
    }
}
