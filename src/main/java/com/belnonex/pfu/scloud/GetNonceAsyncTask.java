/*
 * Fetches a nonce string with one GET request off the main thread and passes it to the app through
 * local broadcasts. doInBackground checks the proxy, requests params[0], and may send the request
 * a second time after an access-token refresh. onPostExecute maps the final status code to a
 * success broadcast carrying the nonce as a plain String, or to a failure broadcast carrying an
 * SCloudError. A static flag shared by every instance keeps a second request from starting while
 * one is pending.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

//======================================================================
//
// ナンス値取得のためのリクエスト非同期処理を行うクラス
//
//======================================================================
class GetNonceAsyncTask extends AsyncTask<String, Object, UrlConnectionCtl.Result> {
    /**
     * Static and overwritten by each new task, so broadcasts always go through the last context
     * passed to the constructor.
     */
    private static Context m_context;
    /**
     * Busy guard for this class only; it is released at the end of onPostExecute for a non-null
     * result.
     */
    private static boolean m_bGetting;
    /**
     * 0 triggers a second GET, 1 turns the status into 902, and any other value keeps the first
     * response.
     */
    private int nRefreshToken = 0;

    /**
     * Stores the context for onPostExecute; nothing is sent until execute runs doInBackground.
     */
    GetNonceAsyncTask( Context context ) {
        m_context = context;
    }

    /**
     * Only params[0] is used as the request URL. Null is returned when another nonce task is still
     * pending.
     */
    protected UrlConnectionCtl.Result doInBackground(String... params) {

        if(m_bGetting==false){
            m_bGetting=true;
        }else{
            // The flag stays set because the pending task clears it in its own onPostExecute.
            return null;
        }

        UrlConnectionCtl obj = UrlConnectionCtl.getInstance();
        UrlConnectionCtl.Result result;

        //	PROXY AUTHENTICATION CHECK
        if( !obj.proxyAuthenticatorTest() ){
            // Without a passing proxy check no request is made; this 407 becomes error 66567.
            result = new UrlConnectionCtl.Result();
            result.setStatusCode( 407 );
            return result;
        }

        result = obj.doGet( params[0] );
        // 0: token refreshed, retry the request / 1: refresh failed
        nRefreshToken = AccessTokenManager.refreshToken(obj, result);
        // Example: refreshToken returns 0, so params[0] is requested again and that response is
        // reported. A return of 1 keeps the first response with status 902, reported as 131075.
        if(nRefreshToken == 0){
            result = obj.doGet( params[0] );
        }else if(nRefreshToken == 1) {
            result.setStatusCode( 902 );
        }

        return result;
    }

    @Override
    protected void onPostExecute( UrlConnectionCtl.Result result ) {
        // The busy guard's null produces no broadcast and does not clear the flag.
        if( result != null ) {
            Intent intent;
            LocalBroadcastManager lbMgr = LocalBroadcastManager.getInstance(m_context);
            String error;
            String error_description;
            SCloudError sCloudError;

            // 902 here is the status doInBackground sets after a failed refresh, not a code from
            // the server.
            int errCode = result.getStatusCode();

            switch(errCode) {
                case 200:
                    try {
                        String json = result.getJsonData();

                        JSONObject content = new JSONObject(json);
                        // A body without a nonce key still counts as success and broadcasts an
                        // empty string, so receivers get "" rather than a failure.
                        String nonce = content.optString("nonce", "");

                        intent = new Intent("com.belnonex.pfu.scloud.notify.GetNonceSuccess.msg");
                        // The nonce travels as a String extra, unlike the other tasks, which wrap
                        // their data in an info object.
                        intent.putExtra("com.belnonex.pfu.scloud.notify.GetNonceSuccess.data", nonce);
                        lbMgr.sendBroadcast(intent);

                    }catch( JSONException e ) {
                        // Unparsable JSON is reported on the failure action with code 131073.
                        e.printStackTrace();
                        sCloudError = new SCloudError(131073, "json error");
                        intent = new Intent("com.belnonex.pfu.scloud.notify.GetNonceFailure.msg");
                        intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",sCloudError);
                        lbMgr.sendBroadcast(intent);
                    }
                    break;
                case 401:
                    // The error and description from the 401 response choose the code through
                    // convert401ErrorCode, and the description is kept as the message.
                    error = result.getUnauthorizedError();
                    error_description = result.getUnauthorizedErrorDescription();

                    errCode = SCloudError.convert401ErrorCode( error, error_description );
                    sCloudError = new SCloudError( errCode, error_description );
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetNonceFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",sCloudError);
                    lbMgr.sendBroadcast(intent);

                    break;
                case 407:
                    //	PROXY AUTHENTICATION REQUIRED
                    sCloudError = new SCloudError( 66567, "proxy authentication required" );
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetNonceFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",sCloudError);
                    lbMgr.sendBroadcast(intent);
                    break;
                case 500:
                    sCloudError = new SCloudError( 66816, "internal server error" );
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetNonceFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",sCloudError);
                    lbMgr.sendBroadcast(intent);
                    break;
                case 502:
                    sCloudError = new SCloudError( 66818, "bad gateway error" );
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetNonceFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",sCloudError);
                    lbMgr.sendBroadcast(intent);
                    break;
                case 503:
                    sCloudError = new SCloudError( 66819, "service unavailable error" );
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetNonceFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",sCloudError);
                    lbMgr.sendBroadcast(intent);
                    break;
                case 504:
                    sCloudError = new SCloudError( 66820, "gateway timeout error" );
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetNonceFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",sCloudError);
                    lbMgr.sendBroadcast(intent);
                    break;
                case 900:
                    sCloudError = new SCloudError( 196609, "network error" );
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetNonceFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",sCloudError);
                    lbMgr.sendBroadcast(intent);
                    break;
                case 901:
                    sCloudError = new SCloudError( 196610, "timeout error" );
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetNonceFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",sCloudError);
                    lbMgr.sendBroadcast(intent);
                    break;
                case 902:
                    sCloudError = new SCloudError(131075, "post notification hub error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetNonceFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",sCloudError);
                    lbMgr.sendBroadcast(intent);
                    break;
                default:
                    // This task has no 400 or 404 case, so those statuses, like any other unlisted
                    // one, are reported here as 262145 "undefined".
                    sCloudError = new SCloudError( 262145, "undefined" );
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetNonceFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",sCloudError);
                    lbMgr.sendBroadcast(intent);
                    break;
            }
            // Cleared after the switch so that the next nonce task can send its request.
            m_bGetting=false;
        }
    }
}
