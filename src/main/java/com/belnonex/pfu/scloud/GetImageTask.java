/*
 * Synchronous image fetch: a GET, one retry after a successful token refresh, and status 902 when
 * the refresh fails.
 */
package com.belnonex.pfu.scloud;

class GetImageTask {
    private int nRefreshToken = 0;
    
    /**
     * Returns 407 without contacting the URL when the proxy authentication test fails.
     */
    public UrlConnectionCtl.InputStreamResult doGetImage(String urlStr){
        UrlConnectionCtl.InputStreamResult result = null;
        
        // doGetImage
        UrlConnectionCtl urlConnectionCtl = UrlConnectionCtl.getInstance();
        // プロキシ認証確認
        if (!urlConnectionCtl.proxyAuthenticatorTest()) {
            // プロキシ認証エラー
            result = new UrlConnectionCtl.InputStreamResult();
            result.setStatusCode(407);
            return result;
        }
        result = urlConnectionCtl.doGetImage(urlStr);

        // AccessToken更新
        nRefreshToken = AccessTokenManager.refreshToken(urlConnectionCtl, result);

        // On 0 the first result is discarded and the URL is fetched again. Values other than 0 and
        // 1 keep the first result unchanged.
        if (nRefreshToken == 0) {
            // 更新成功 --> 再度doGetImage
            result = urlConnectionCtl.doGetImage(urlStr);
        } else if (nRefreshToken == 1) {
            // 更新失敗
            result.setStatusCode(902);
        }

        return result;
    }

}
