/*
 * Fetches activation details on a background thread and publishes them inside the app through
 * LocalBroadcastManager. The background step checks the proxy, sends a GET to the first URL
 * argument, and asks AccessTokenManager.refreshToken whether to repeat that GET once or mark it
 * with status 902. On the main thread, onPostExecute turns a 200 body into an ActivationInfo for
 * the success action and any other status into an SCloudError for the failure action. A static
 * busy flag shared by all instances lets only one fetch run; a task started meanwhile returns null
 * and sends nothing.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnonex.pfu.scloud.UrlConnectionCtl.Result;

import org.json.JSONException;
import org.json.JSONObject;

class GetActivationAsyncTask extends AsyncTask<String, Object, Result> {

    // コンテキスト
    private static Context m_context;
    // 処理中フラグ
    private static boolean m_bGetting = false;

    /**
     * Per-task result of refreshToken: 0 triggers one repeated GET, 1 forces status 902, and other
     * values leave the first result.
     */
    private int nRefreshToken = 0;

    // コンストラクター
    GetActivationAsyncTask(Context context) {
        super();
        // The application context is kept static, so every instance broadcasts through the
        // application context of the most recently constructed task.
        m_context = context.getApplicationContext();
    }

    @Override
    protected Result doInBackground(String... paramUrl) {
        // The static flag is set on entry and cleared only after onPostExecute handles a non-null
        // result, so an overlapping task returns null immediately.
        if(!m_bGetting) {
            m_bGetting = true;
            final UrlConnectionCtl connection =  UrlConnectionCtl.getInstance();

            boolean bRet = connection.proxyAuthenticatorTest();
            // When the proxy test fails, no request is made; the 407 built here is reported as
            // error 66567.
            if(!bRet) {
                Result result = new Result();
                result.setStatusCode(407);
                return result;
            }

            // Only the first vararg is used, so execute must receive at least one URL.
            Result result = connection.doGet(paramUrl[0]);

            // Example: the first GET gives 401 and refreshToken returns 0, so the GET is repeated
            // and the second Result is returned even if it is again 401.
            nRefreshToken = AccessTokenManager.refreshToken(connection, result);
            if(nRefreshToken == 0) {
                result = connection.doGet(paramUrl[0]);
            } else if(nRefreshToken == 1) {
                // The first response's body is kept, but status 902 makes onPostExecute send error
                // 131075.
                result.setStatusCode(902);
            }
            return result;

        } else {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        // Null means this task found another one running, so nothing is broadcast and the flag is
        // left for that task to clear.
        if(result != null) {
            Intent intent = null;
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(m_context);
            SCloudError exception = null;
            switch (result.getStatusCode()){
                case 200:
                    try {
                        String json = result.getJsonData();
                        JSONObject jsonObject = new JSONObject(json);
                        // Absent keys fall back to false, "" and 0, so a body of {} yields
                        // ActivationInfo(false, "", "", 0).
                        boolean is_activate = jsonObject.optBoolean("is_activate", false);
                        String serial_no = jsonObject.optString("serial_no", "");
                        String scanner_type = jsonObject.optString("scanner_type", "");
                        int serial_max_account = jsonObject.optInt("serial_max_account", 0);

                        ActivationInfo data = new ActivationInfo(is_activate, serial_no, scanner_type, serial_max_account);

                        intent = new Intent("com.belnonex.pfu.scloud.notify.GetActivationSuccess.msg");
                        intent.putExtra("com.belnonex.pfu.scloud.notify.GetActivationSuccess.data", data);
                        broadcastManager.sendBroadcast(intent);
                    } catch (JSONException e) {
                        // Invalid JSON turns the 200 case into a failure broadcast with error
                        // 131073.
                        e.printStackTrace();

                        exception = new SCloudError(131073, "json error");
                        intent = new Intent("com.belnonex.pfu.scloud.notify.GetActivationFailure.msg");
                        intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", exception);
                        broadcastManager.sendBroadcast(intent);
                    }

                    break;

                case 401:

                    String error = result.getUnauthorizedError();
                    String errorDescription = result.getUnauthorizedErrorDescription();
                    // The code comes from convert401ErrorCode applied to the 401's error and
                    // description, and the description is also the message.
                    int errorCode = SCloudError.convert401ErrorCode(error, errorDescription);
                    exception = new SCloudError(errorCode, errorDescription);

                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetActivationFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", exception);
                    broadcastManager.sendBroadcast(intent);

                    break;

                case 407:

                    exception = new SCloudError(66567, "proxy authentication required");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetActivationFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", exception);
                    broadcastManager.sendBroadcast(intent);

                    break;

                case 500: //500

                    exception = new SCloudError(66816, "internal server error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetActivationFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", exception);
                    broadcastManager.sendBroadcast(intent);

                    break;

                case 502: //502

                    exception = new SCloudError(66818, "bad gateway error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetActivationFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", exception);
                    broadcastManager.sendBroadcast(intent);

                    break;

                case 503: //503

                    exception = new SCloudError(66819, "service unavailable error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetActivationFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", exception);
                    broadcastManager.sendBroadcast(intent);

                    break;

                case 504: //504

                    exception = new SCloudError(66820, "gateway timeout error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetActivationFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", exception);
                    broadcastManager.sendBroadcast(intent);

                    break ;

                // 900 and 901 arrive already set in the Result; 902 is the only one of these that
                // doInBackground assigns.
                case 900:

                    exception = new SCloudError(196609, "network error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetActivationFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", exception);
                    broadcastManager.sendBroadcast(intent);

                    break;

                case 901:

                    exception = new SCloudError(196610, "timeout error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetActivationFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", exception);
                    broadcastManager.sendBroadcast(intent);

                    break;

                case 902:

                    exception = new SCloudError(131075, "post notification hub error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetActivationFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", exception);
                    broadcastManager.sendBroadcast(intent);

                    break;

                // Statuses with no case here, such as 403 or 404, become error 262145.
                default:
                    exception = new SCloudError(262145, "undefined");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetActivationFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", exception);
                    broadcastManager.sendBroadcast(intent);

                    break;
            }
            // Releases the static busy flag so the next GetActivationAsyncTask can fetch.
            m_bGetting = false;
        }
    }
}
