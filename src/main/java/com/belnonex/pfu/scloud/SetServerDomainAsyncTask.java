/*
 * Runs a region lookup in the background to point the cloud client at a given server domain and
 * locale, then reports the outcome as a local broadcast. doInBackground builds the lookup URL from
 * its two string parameters, marks the server as production or test, checks proxy authentication
 * and performs the GET. onPostExecute turns the Result's status code into a broadcast. On HTTP 200
 * it first records the server and locale, drops the stored access token and empties the cached
 * region endpoints, then sends the success action. Every other status sends the failure action
 * with an SCloudError attached. A static busy flag shared by all instances lets only one lookup
 * run at a time.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.HttpURLConnection;

/**
 * Execute with exactly two strings, server domain first and locale second. The Result returned by
 * doInBackground is handed to onPostExecute on the UI thread.
 */
class SetServerDomainAsyncTask extends AsyncTask< String, Object, UrlConnectionCtl.Result > {
    /**
     * オンライン運用クラウドサーバーのドメイン
     */
    private static final String CLOUD_SERVER = "https://api.cloud.scansnap.com/";
    /**
     * テスト用クラウドサーバーのドメイン
     */
    private static final String CLOUD_SERVER_STAGING = "https://api-test.cloud.scansnap.com/";

    /**
     * コンテキスト
     */
    private static Context m_context;

    /**
     * 処理中フラグ
     */
    private static boolean m_bGetting = false;

    /**
     * クラウドサーバのドメイン
     */
    String m_strCloudServer = null;
    /**
     * 言語コード
     */
    String m_strLocale = null;
    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    SetServerDomainAsyncTask( Context context ) {
        // The context is static, so constructing any new task replaces the context that every
        // instance's onPostExecute uses, including one already running.
        m_context = context;
    }

    /* (非 Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected UrlConnectionCtl.Result doInBackground( String... params ) {
        // The flag is static and shared by all instances. While another lookup holds it, this call
        // returns null, which onPostExecute ignores, so the second request sends no broadcast at
        // all.
        if( !m_bGetting ) {
            m_bGetting = true;
        } else {
            return null;
        }

        String URL;
        UrlConnectionCtl urlConnectionCtl;

        // Fewer than two parameters throws ArrayIndexOutOfBoundsException here, after the busy
        // flag has already been set.
        m_strCloudServer = params[ 0 ];
        m_strLocale = params[ 1 ];

        // The domain is concatenated exactly as given, with no slash added or removed. For domain
        // S and locale L the request goes to S + "/api/region/" + L.
        URL = m_strCloudServer + "/api/region/" + m_strLocale;

        // 本番用クラウドサーバIpaddress以外はテスト機用とみなす
        if( m_strCloudServer.equals(CLOUD_SERVER)
                || m_strCloudServer.equals(CLOUD_SERVER_STAGING)) {
            // The match is exact, case-sensitive string equality against the two constants. A
            // domain differing from them in case or in a trailing slash is flagged as a test
            // server, and a null domain throws NullPointerException here.
            UrlConnectionCtl.setIsNotTestServer( true );
        } else {
            UrlConnectionCtl.setIsNotTestServer( false );
        }

        urlConnectionCtl = UrlConnectionCtl.getInstance();
        // When the proxy check fails, no request is sent. A synthetic Result with status 407 is
        // returned, so onPostExecute reports the proxy failure through the same switch as server
        // responses.
        if (!urlConnectionCtl.proxyAuthenticatorTest()) {
            //407エラー返却
            UrlConnectionCtl.Result result = new UrlConnectionCtl.Result();
            result.setStatusCode( 407 );
            return result;
        }
        // The lookup's Result, with its status code, becomes the argument of onPostExecute.
        return urlConnectionCtl.doGetRegion( URL );
    }


    /* (非 Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute( UrlConnectionCtl.Result result ) {
        // A null result means this instance was turned away by the busy flag. It neither
        // broadcasts nor clears the flag, leaving that to the task that holds it.
        if( result != null ) {
            // ローカルブロードキャストマネージャ
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(
                    m_context );
            //取得結果を判断する.
            switch( result.getStatusCode() ) {
            //成功
            case HttpURLConnection.HTTP_OK:
                {
                    // サーバーの設定に成功したので、サーバーのURLを保持しておく
                    SCloudRest.setCloudServer( m_strCloudServer );

                    //エリア名を保存
                    RegionEndpointUrlManager.getInstance().setLocale( m_strLocale );
                    //トークンをクリア
                    AccessTokenManager.getInstance().setAccessTokenInfo( null );
                    //遷移先のURLを削除
                    RegionEndpointUrlManager.getInstance().setRegionSCloudUrl( "" );
                    // Emptying both region URLs, together with the cleared access token, makes
                    // code such as UpdateANTProvisionalPasswordAsyncTask treat the endpoint as
                    // unknown. That code then resolves the region again against the new server
                    // instead of reusing the previous one.
                    RegionEndpointUrlManager.getInstance().setRegionAuthorizationUrl( "" );

                    // インテント
                    Intent intent = new Intent(
                            "com.belnonex.pfu.scloud.notify.SetServerDomainSuccess.msg");
                    // サーバーの設定に成功したことを通知
                    localBroadcastManager.sendBroadcast( intent );
                }
                break;
                //Bad Requestエラー
            case HttpURLConnection.HTTP_BAD_REQUEST:
                {
                    // Each failure case follows one pattern: build an SCloudError from a fixed
                    // code and message, attach it under the Error.data extra and send the failure
                    // action. Only the code and message differ between cases.
                    SCloudError error = new SCloudError(
                            131076,
                            "locale error"
                     );

                    // インテント
                    Intent intent = new Intent(
                            "com.belnonex.pfu.scloud.notify.SetServerDomainFailure.msg");
                    intent.putExtra(  "com.belnonex.pfu.scloud.notify.Error.data", error );
                    // サーバーの設定に失敗したことを通知
                    localBroadcastManager.sendBroadcast( intent );
                }
                break;
                //プロキシ認証が必要
            case 407:
                {
                    SCloudError error = new SCloudError(
                            66567,
                            "proxy authentication required"
                     );

                    // インテント
                    Intent intent = new Intent(
                            "com.belnonex.pfu.scloud.notify.SetServerDomainFailure.msg");
                    intent.putExtra(  "com.belnonex.pfu.scloud.notify.Error.data", error );
                    // サーバーの設定に失敗したことを通知
                    localBroadcastManager.sendBroadcast( intent );
                }
                break;
                //サーバエラー
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                {
                    SCloudError error = new SCloudError(
                            66816,
                            "internal server error"
                     );

                    // インテント
                    Intent intent = new Intent(
                            "com.belnonex.pfu.scloud.notify.SetServerDomainFailure.msg");
                    intent.putExtra(  "com.belnonex.pfu.scloud.notify.Error.data", error );
                    // サーバーの設定に失敗したことを通知
                    localBroadcastManager.sendBroadcast( intent );
                }
                break;
            //クライアント側ネットワークエラー
            case 900:
                {
                    // 900 and 901 are not HTTP statuses but the client-side network-error and
                    // timeout codes a Result can carry.
                    SCloudError error = new SCloudError(
                            196609,
                            "network error"
                     );

                    // インテント
                    Intent intent = new Intent(
                            "com.belnonex.pfu.scloud.notify.SetServerDomainFailure.msg");
                    intent.putExtra(  "com.belnonex.pfu.scloud.notify.Error.data", error );
                    // サーバーの設定に失敗したことを通知
                    localBroadcastManager.sendBroadcast( intent );
                }
                break;
            //クライアント側通信タイムアウトエラー
            case 901:
                {
                    SCloudError error = new SCloudError(
                            196610,
                            "timeout error"
                     );

                    // インテント
                    Intent intent = new Intent(
                            "com.belnonex.pfu.scloud.notify.SetServerDomainFailure.msg");
                    intent.putExtra(  "com.belnonex.pfu.scloud.notify.Error.data", error );
                    // サーバーの設定に失敗したことを通知
                    localBroadcastManager.sendBroadcast( intent );
                }
                break;
            //Bad Gateway
            case HttpURLConnection.HTTP_BAD_GATEWAY:
                {
                    SCloudError error = new SCloudError(
                            66818,
                            "bad gateway error"
                     );

                    // インテント
                    Intent intent = new Intent(
                            "com.belnonex.pfu.scloud.notify.SetServerDomainFailure.msg");
                    intent.putExtra(  "com.belnonex.pfu.scloud.notify.Error.data", error );
                    // サーバーの設定に失敗したことを通知
                    localBroadcastManager.sendBroadcast( intent );
                }
                break;
            //Service Unavailable
            case HttpURLConnection.HTTP_UNAVAILABLE:
                {
                    SCloudError error = new SCloudError(
                            66819,
                            "service unavailable error"
                     );

                    // インテント
                    Intent intent = new Intent(
                            "com.belnonex.pfu.scloud.notify.SetServerDomainFailure.msg");
                    intent.putExtra(  "com.belnonex.pfu.scloud.notify.Error.data", error );
                    // サーバーの設定に失敗したことを通知
                    localBroadcastManager.sendBroadcast( intent );
                }
                break;
            //Gateway Timeout
            case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
               {
                   SCloudError error = new SCloudError(
                           66820,
                           "gateway timeout error"
                    );

                   // インテント
                   Intent intent = new Intent(
                           "com.belnonex.pfu.scloud.notify.SetServerDomainFailure.msg");
                   intent.putExtra(  "com.belnonex.pfu.scloud.notify.Error.data", error );
                   // サーバーの設定に失敗したことを通知
                   localBroadcastManager.sendBroadcast( intent );
               }
                break;
            //その他のエラー
            default:
                {
                    // Any status without its own case, such as 401 or 404, lands here with the
                    // generic code.
                    SCloudError error = new SCloudError(
                            262145,
                            "undefined"
                     );

                    // インテント
                    Intent intent = new Intent(
                            "com.belnonex.pfu.scloud.notify.SetServerDomainFailure.msg");
                    intent.putExtra(  "com.belnonex.pfu.scloud.notify.Error.data", error );
                    // サーバーの設定に失敗したことを通知
                    localBroadcastManager.sendBroadcast( intent );
                }
                break;
            }

            // The flag is cleared only after the broadcast is sent. A new lookup therefore cannot
            // start until this result's state changes and notification are done.
            m_bGetting = false;
        }
    }

}
