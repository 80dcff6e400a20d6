/*
 * Sends a PUT of two strings, without an access token, to the region's accountnotoken endpoint in
 * the background, and reports the outcome through the UpdateANTProvisionalPassword success or
 * failure broadcasts. doInBackground first takes a static busy flag and checks proxy
 * authentication. It then reuses the cached region SCloud URL if one is set, or asks
 * RegionEndpointUrlManager to resolve the region, turning a failed lookup into the private codes
 * 903 or 904. onPostExecute maps the status code to a broadcast and clears the flag.
 * SetServerDomainAsyncTask empties the cached URL after changing servers, which forces a fresh
 * region lookup here.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.HttpURLConnection;

/**
 * ANT仮パスワード更新タスククラス
 */
class UpdateANTProvisionalPasswordAsyncTask extends
AsyncTask< String, Object , UrlConnectionCtl.Result > {

    /**
     * コンテキスト
     */
    private static Context m_context;
    /**
     * 処理中フラグ
     */
    private static boolean m_bPutting = false;

    /**
     * Holds the outcome of the last region lookup. 1 means the region was resolved; 2 and 3 become
     * 904 and 903. It is written only when the cached URL is empty.
     */
    private int nGetRegion = 1 ;

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    UpdateANTProvisionalPasswordAsyncTask( Context context ) {
        // The context is static, so each new instance replaces the context every instance's
        // onPostExecute broadcasts through.
        m_context = context;
    }

    /* (非 Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected UrlConnectionCtl.Result doInBackground( String... aStringSequence ) {
        UrlConnectionCtl.Result resultData;

        // The flag is shared through the static field. A task started while another is between
        // this point and its onPostExecute returns null and sends no broadcast.
        if ( !m_bPutting) {
            m_bPutting = true;
        } else {
            return null;
        }

        RegionEndpointUrlManager regionUrlManager;

        UrlConnectionCtl urlConnectionCtl = UrlConnectionCtl.getInstance();
        // The proxy check runs before any region lookup or PUT. On failure a synthetic 407 Result
        // is returned without touching the network.
        if (!urlConnectionCtl.proxyAuthenticatorTest()) {
            //407エラー返却
            UrlConnectionCtl.Result result = new UrlConnectionCtl.Result();
            result.setStatusCode( 407);
            return result;
        }

        regionUrlManager = RegionEndpointUrlManager.getInstance() ;
        // Only an empty string marks the endpoint as unknown. A null value here would throw
        // NullPointerException on the equalsIgnoreCase call.
        String regionSCloudUrl = regionUrlManager.getRegionSCloudUrl();
        //取得前にエンドポイントを取得している場合には、使いまわす
        if ( regionSCloudUrl.equalsIgnoreCase("") ) {
            //遷移先を取得API
            nGetRegion = regionUrlManager.getRegion();
            // After a successful lookup the URL is read from the manager again, because
            // regionSCloudUrl above still holds the empty string.
            if ( nGetRegion == 1 ) {
                String URL =
                        regionUrlManager.getRegionSCloudUrl() + "/api/v5/accountnotoken";
                // The first two parameters go to doPutNoToken in that order. Fewer than two throws
                // ArrayIndexOutOfBoundsException while the busy flag is still set.
                resultData = urlConnectionCtl.doPutNoToken( URL, aStringSequence[ 0 ],
                        aStringSequence[ 1 ] );
            } else  {
                //エラーが発生したことを通知する
                resultData = new UrlConnectionCtl.Result();
                // A lookup value other than 1, 2 or 3 leaves the new Result's status code
                // untouched. Which case onPostExecute takes then depends on the Result's default
                // value.
                if ( nGetRegion == 3 ) {
                    //遷移先取得API失敗
                    resultData.setStatusCode( 903 );
                }
                if ( nGetRegion == 2 ) {
                    //遷移先取得不可
                    resultData.setStatusCode(  904 );
                }

            }
        } else {
            // Reusing the cached endpoint skips the region lookup entirely, so nGetRegion keeps
            // its initial value of 1 on this path.
            String URL =
                    regionSCloudUrl + "/api/v5/accountnotoken";
            resultData = urlConnectionCtl.doPutNoToken( URL, aStringSequence[ 0 ],
                    aStringSequence[ 1 ] );
        }

        return resultData;

    }

    /* (非 Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute( UrlConnectionCtl.Result resultData ) {
        // A null result means this instance was refused by the busy flag, so it neither broadcasts
        // nor clears the flag.
        if( resultData != null ) {
            LocalBroadcastManager localBroadcastManager =
                    LocalBroadcastManager.getInstance( m_context );
            int nStatusCode = resultData.getStatusCode();
            // The Intent declared in the 200 case is in scope for the whole switch block, so later
            // cases assign to it instead of declaring a new one. Likewise the unbraced 900 case
            // declares error for the rest of the block, which is why the cases after it use other
            // names.
            switch( nStatusCode ) {
            // The success broadcast carries no extras; receivers learn only that the PUT returned
            // 200.
            case HttpURLConnection.HTTP_OK: //200
                // インテント
                Intent intent = new Intent(
                        "com.belnonex.pfu.scloud.notify.UpdateANTProvisionalPasswordSuccess.msg");
                // ANT仮パスワードの設定に成功したことを通知
                localBroadcastManager.sendBroadcast( intent );
                break;

            case HttpURLConnection.HTTP_PRECON_FAILED: //412
                {
                    // Each failure case builds an SCloudError from a fixed code and message,
                    // attaches it under the Error.data extra and sends the failure action. Only
                    // the code and message change between cases.
                    SCloudError error = new SCloudError(
                            66578,
                            "preconditional failed"
                     );

                    // インテント
                    intent = new Intent(
                            "com.belnonex.pfu.scloud.notify.UpdateANTProvisionalPasswordFailure.msg");
                    intent.putExtra(  "com.belnonex.pfu.scloud.notify.Error.data", error );
                    // ANT仮パスワードの設定に失敗したことを通知
                    localBroadcastManager.sendBroadcast( intent );
                }
                break;

            case HttpURLConnection.HTTP_INTERNAL_ERROR: //500
                {
                    SCloudError error = new SCloudError(
                            66816,
                            "internal server error"
                     );

                    // インテント
                    intent = new Intent(
                            "com.belnonex.pfu.scloud.notify.UpdateANTProvisionalPasswordFailure.msg");
                    intent.putExtra(  "com.belnonex.pfu.scloud.notify.Error.data", error );
                    // ANT仮パスワードの設定に失敗したことを通知
                    localBroadcastManager.sendBroadcast( intent );
                }
                break;

            case HttpURLConnection.HTTP_BAD_REQUEST: //400
                {
                    SCloudError error = new SCloudError(
                            66560,
                            "update ANT provisional password bad request error"
                     );

                    // インテント
                    intent = new Intent(
                            "com.belnonex.pfu.scloud.notify.UpdateANTProvisionalPasswordFailure.msg");
                    intent.putExtra(  "com.belnonex.pfu.scloud.notify.Error.data", error );
                    // ANT仮パスワードの設定に失敗したことを通知
                    localBroadcastManager.sendBroadcast( intent );
                }
                break;

            case HttpURLConnection.HTTP_UNAUTHORIZED: //401
                {
                    SCloudError error = new SCloudError(
                            66561,
                            "ClientID or ClientSecret is invalid"
                     );

                    // インテント
                    intent = new Intent(
                            "com.belnonex.pfu.scloud.notify.UpdateANTProvisionalPasswordFailure.msg");
                    intent.putExtra(  "com.belnonex.pfu.scloud.notify.Error.data", error );
                    // ANT仮パスワードの設定に失敗したことを通知
                    localBroadcastManager.sendBroadcast( intent );

                }
                break;

            case HttpURLConnection.HTTP_NOT_ACCEPTABLE: //406
                {
                    SCloudError error = new SCloudError(
                            66566,
                            "not acceptable"
                     );

                    // インテント
                    intent = new Intent(
                                "com.belnonex.pfu.scloud.notify.UpdateANTProvisionalPasswordFailure.msg");
                    intent.putExtra(  "com.belnonex.pfu.scloud.notify.Error.data", error );
                    // ANT仮パスワードの設定に失敗したことを通知
                    localBroadcastManager.sendBroadcast( intent );
                }
                break;

            case HttpURLConnection.HTTP_CONFLICT: //409
                {
                    SCloudError error = new SCloudError(
                            66569,
                            "conflict"
                     );

                    // インテント
                    intent = new Intent(
                                "com.belnonex.pfu.scloud.notify.UpdateANTProvisionalPasswordFailure.msg");
                    intent.putExtra(  "com.belnonex.pfu.scloud.notify.Error.data", error );
                    // ANT仮パスワードの設定に失敗したことを通知
                    localBroadcastManager.sendBroadcast( intent );
                }
                break;

            case HttpURLConnection.HTTP_GONE: //410
                {
                    SCloudError error = new SCloudError(
                            66576,
                            "gone"
                     );

                    // インテント
                    intent = new Intent(
                                "com.belnonex.pfu.scloud.notify.UpdateANTProvisionalPasswordFailure.msg");
                    intent.putExtra(  "com.belnonex.pfu.scloud.notify.Error.data", error );
                    // ANT仮パスワードの設定に失敗したことを通知
                    localBroadcastManager.sendBroadcast( intent );
                }
                break;

            // 407 arrives either from the server or from the synthetic Result built when
            // proxyAuthenticatorTest fails.
            case 407: //407
                {
                    SCloudError error = new SCloudError(
                            66567,
                            "proxy authentication required"
                     );

                    // インテント
                    intent = new Intent(
                                "com.belnonex.pfu.scloud.notify.UpdateANTProvisionalPasswordFailure.msg");
                    intent.putExtra(  "com.belnonex.pfu.scloud.notify.Error.data", error );
                    // ANT仮パスワードの設定に失敗したことを通知
                    localBroadcastManager.sendBroadcast( intent );
                }
                break;

            case 900: //900 クライアント側ネットワークエラー
                // 900 and 901 are client-side network-error and timeout codes carried in the
                // Result, not HTTP statuses from the server.
                SCloudError error = new SCloudError(
                        196609 ,
                        "network error"
                        );

                // インテント
                intent = new Intent(
                        "com.belnonex.pfu.scloud.notify.UpdateANTProvisionalPasswordFailure.msg");
                intent.putExtra(  "com.belnonex.pfu.scloud.notify.Error.data", error );
                // ANT仮パスワードの設定に失敗したことを通知
                localBroadcastManager.sendBroadcast( intent );
                break;

            case 901: //901 クライアント側通信タイムアウトエラー
                SCloudError timeOverError = new SCloudError(
                        196610,
                        "timeout error"
                        );

                // インテント
                intent = new Intent(
                        "com.belnonex.pfu.scloud.notify.UpdateANTProvisionalPasswordFailure.msg");
                intent.putExtra(  "com.belnonex.pfu.scloud.notify.Error.data", timeOverError );
                // ANT仮パスワードの設定に失敗したことを通知
                localBroadcastManager.sendBroadcast( intent );
                break;

            // 903 and 904 never come from the server; doInBackground sets them when getRegion
            // returns 3 or 2. The 904 case reuses the code and message that
            // SetServerDomainAsyncTask sends for HTTP 400.
            case 903://遷移先取得失敗
                SCloudError getRegionError = new SCloudError(
                        131074,
                        "get region error"
                        );

                // インテント
                intent = new Intent(
                        "com.belnonex.pfu.scloud.notify.UpdateANTProvisionalPasswordFailure.msg");
                intent.putExtra(  "com.belnonex.pfu.scloud.notify.Error.data", getRegionError );
                // ANT仮パスワードの設定に失敗したことを通知
                localBroadcastManager.sendBroadcast( intent );
                break;
            case 904://遷移先取得できない場合
                SCloudError cannotGetRegionError = new SCloudError(
                        131076,
                        "locale error"
                        );

                // インテント
                intent = new Intent(
                        "com.belnonex.pfu.scloud.notify.UpdateANTProvisionalPasswordFailure.msg");
                intent.putExtra(  "com.belnonex.pfu.scloud.notify.Error.data", cannotGetRegionError );
                // ANT仮パスワードの設定に失敗したことを通知
                localBroadcastManager.sendBroadcast( intent );
                break;

              //Bad Gateway
            case HttpURLConnection.HTTP_BAD_GATEWAY:
                {
                    SCloudError errorWK = new SCloudError(
                            66818,
                            "bad gateway error"
                     );

                    // インテント
                    intent = new Intent(
                            "com.belnonex.pfu.scloud.notify.UpdateANTProvisionalPasswordFailure.msg");
                    intent.putExtra(  "com.belnonex.pfu.scloud.notify.Error.data", errorWK );
                    // ANT仮パスワードの設定に失敗したことを通知
                    localBroadcastManager.sendBroadcast( intent );
                }
                break;
            //Service Unavailable
            case HttpURLConnection.HTTP_UNAVAILABLE:
                {
                    SCloudError errorWK = new SCloudError(
                            66819,
                            "service unavailable error"
                     );

                    // インテント
                    intent = new Intent(
                            "com.belnonex.pfu.scloud.notify.UpdateANTProvisionalPasswordFailure.msg");
                    intent.putExtra(  "com.belnonex.pfu.scloud.notify.Error.data", errorWK );
                    // ANT仮パスワードの設定に失敗したことを通知
                    localBroadcastManager.sendBroadcast( intent );
                }
                break;
            //Gateway Timeout
            case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
               {
                   SCloudError errorWK = new SCloudError(
                           66820,
                           "gateway timeout error"
                    );

                   // インテント
                   intent = new Intent(
                           "com.belnonex.pfu.scloud.notify.UpdateANTProvisionalPasswordFailure.msg");
                   intent.putExtra(  "com.belnonex.pfu.scloud.notify.Error.data", errorWK );
                   // ANT仮パスワードの設定に失敗したことを通知
                   localBroadcastManager.sendBroadcast( intent );
               }
                break;
            //想定外エラー
            default:
                // This case covers every other status, such as 403 or 404, and any status the
                // lookup branch in doInBackground left unset. It is the last case, so it needs no
                // break.
                SCloudError sCloudErrorUndefined = new SCloudError(
                        262145,
                        "undefined"
                        );

                // インテント
                intent = new Intent(
                        "com.belnonex.pfu.scloud.notify.UpdateANTProvisionalPasswordFailure.msg");
                intent.putExtra( "com.belnonex.pfu.scloud.notify.Error.data", sCloudErrorUndefined );
                // ANT仮パスワードの設定に失敗したことを通知
                localBroadcastManager.sendBroadcast( intent );
            }

            // Reached only for non-null results, after the broadcast has been sent, so the next
            // update cannot start before this one has reported.
            m_bPutting = false;
        }
    }
}
