/*
 * Fetches the product list from a cloud service on a worker thread and reports the outcome through
 * an in-process LocalBroadcastManager intent. doInBackground checks the proxy, sends a GET, lets
 * AccessTokenManager decide whether to retry once, and returns the result. onPostExecute runs on
 * the main thread and turns the status code into a broadcast. A 200 becomes a success intent
 * carrying a list of ProductInfo. Any other status becomes a failure intent carrying an
 * SCloudError. A static flag, set in doInBackground and cleared in onPostExecute, keeps a second
 * fetch from running while one is in progress.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GetProductsAsyncTask extends AsyncTask<String, Object, UrlConnectionCtl.Result> {

    /**
     * Shared by every instance. While it is true, a newly started task returns null from
     * doInBackground and its onPostExecute exits at once, so an overlapping request sends no
     * broadcast at all.
     */
    private static boolean m_bGetting;

    /**
     * Static, so each constructor call replaces it, and onPostExecute uses the context of the most
     * recently constructed task.
     */
    private static Context m_context;
    /**
     * Holds AccessTokenManager.refreshToken's verdict on the first response; it is only read
     * inside doInBackground.
     */
    private int nRefreshToken = 0;

    GetProductsAsyncTask(Context context) {
        m_context = context;
    }

    /**
     * Runs on the worker thread. params[0] is the address passed to doGet. Returns null only when
     * another fetch already holds the flag.
     */
    @Override
    protected UrlConnectionCtl.Result doInBackground(String... params) {
        if (m_bGetting) {
            return null;
        }
        m_bGetting = true;

        UrlConnectionCtl urlConnectionCtl = UrlConnectionCtl.getInstance();

        // If the proxy test fails, no request is sent; a result is built with status 407 so that
        // onPostExecute reports the proxy authentication failure.
        if (!urlConnectionCtl.proxyAuthenticatorTest()) {
            UrlConnectionCtl.Result ret = new UrlConnectionCtl.Result();
            ret.setStatusCode(407);
            return ret;
        }
        UrlConnectionCtl.Result ret = urlConnectionCtl.doGet(params[0]);
        // A verdict of 0 repeats the same GET once, and the retry's result replaces the first. A
        // verdict of 1 keeps the first result but rewrites its status to 902. Any other value
        // returns the first result unchanged.
        nRefreshToken = AccessTokenManager.refreshToken(urlConnectionCtl, ret);
        if (nRefreshToken == 0)
        {
            //retry
            ret = urlConnectionCtl.doGet(params[0]);
        }
        else if (nRefreshToken == 1)
        {
            // onPostExecute maps 902 to the "post notification hub error" failure.
            ret.setStatusCode(902);
        }
        return ret;
    }

    @Override
    protected void onPostExecute(UrlConnectionCtl.Result ret) {
        // A null result comes from a task that skipped its request. Returning here leaves the flag
        // set, so only the running task clears it.
        if (ret == null) {
            return;
        }
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(m_context);
        Intent intent;
        SCloudError error;

        // Case 200 sends the success action, or the failure action if the body does not parse.
        // Every other case builds an SCloudError and sends the failure action with it under the
        // Error.data key.
        switch (ret.getStatusCode()) {
            case 200:
                List<ProductInfo> products = new ArrayList<>();
                try {
                    String jsonBuf = ret.getJsonData();
                    JSONObject jsonRes = new JSONObject(jsonBuf);
                    // getJSONArray throws JSONException when "products" is missing or is not an
                    // array, which sends the json error failure instead. An empty array yields an
                    // empty list and still counts as success.
                    JSONArray jsonProducts = jsonRes.getJSONArray("products");
                    for (int i = 0; i < jsonProducts.length(); i++) {
                        JSONObject jsonArrRoot = (JSONObject) jsonProducts.opt(i);
                        String product_id = jsonArrRoot.optString("product_id", "");
                        String product_type = jsonArrRoot.optString("product_type", "");
                        String duration = jsonArrRoot.optString("duration", "");
                        String available_status = jsonArrRoot.optString("available_status", "");

                        // The comparison ignores case. A missing field (optString's default "") or
                        // an unknown type leaves 0, the same value as ProSubscription; for example
                        // "consumable" gives 2 and "Trial" gives 0.
                        int nType = 0;
                        if (product_type.equalsIgnoreCase("ProSubscription")) {
                            nType = 0;
                        } else if (product_type.equalsIgnoreCase("BusinessSubscription")) {
                            nType = 1;
                        } else if (product_type.equalsIgnoreCase("Consumable")) {
                            nType = 2;
                        }

                        // The same fallback applies here: "1year" gives 2, while a missing or
                        // unknown value such as "6Month" gives 0, the same as "Unlimited".
                        int nDuration = 0;
                        if (duration.equalsIgnoreCase("Unlimited")) {
                            nDuration = 0;
                        } else if (duration.equalsIgnoreCase("1Month")) {
                            nDuration = 1;
                        } else if (duration.equalsIgnoreCase("1Year")) {
                            nDuration = 2;
                        }

                        // 1 only for "PriceChanging", otherwise 0
                        int nAvailableStatus = 0;
                        if (available_status.equalsIgnoreCase("Available")) {
                            nAvailableStatus = 0;
                        } else if (available_status.equalsIgnoreCase("PriceChanging")) {
                            nAvailableStatus = 1;
                        }

                        products.add(new ProductInfo(product_id, nType, nDuration, nAvailableStatus));
                    }

                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetProductsSuccess.msg");
                    // The cast selects the putExtra(String, Serializable) overload; it succeeds
                    // because the list is an ArrayList, which implements Serializable.
                    intent.putExtra("com.belnonex.pfu.scloud.notify.GetProductsSuccess.data", (Serializable) products);
                    localBroadcastManager.sendBroadcast(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    error = new SCloudError(131073, "json error");
                    intent = new Intent("com.belnonex.pfu.scloud.notify.GetProductsFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                    localBroadcastManager.sendBroadcast(intent);
                }
                break;
            case 407:
                error = new SCloudError(66567, "proxy authentication required");
                intent = new Intent("com.belnonex.pfu.scloud.notify.GetProductsFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;

            case 900:
                error = new SCloudError(196609, "network error");
                intent = new Intent("com.belnonex.pfu.scloud.notify.GetProductsFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;

            case 901:
                error = new SCloudError(196610, "timeout error");
                intent = new Intent("com.belnonex.pfu.scloud.notify.GetProductsFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;

            case 902:
                error = new SCloudError(131075, "post notification hub error");
                intent = new Intent("com.belnonex.pfu.scloud.notify.GetProductsFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;

            // For 401 the numeric code comes from SCloudError.convert401ErrorCode, using both the
            // error and its description. The description also becomes the error message.
            case 401:
                String error1 = ret.getUnauthorizedError();
                String error_description = ret.getUnauthorizedErrorDescription();
                int nError = SCloudError.convert401ErrorCode(error1, error_description);
                error = new SCloudError(nError, error_description);
                intent = new Intent("com.belnonex.pfu.scloud.notify.GetProductsFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            case 404:
                error = new SCloudError(66564, "get products not found");
                intent = new Intent("com.belnonex.pfu.scloud.notify.GetProductsFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            case 500:
                error = new SCloudError(66816, "internal server error");
                intent = new Intent("com.belnonex.pfu.scloud.notify.GetProductsFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            case 502:
                error = new SCloudError(66818, "bad gateway error");
                intent = new Intent("com.belnonex.pfu.scloud.notify.GetProductsFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            case 503:
                error = new SCloudError(66819, "service unavailable error");
                intent = new Intent("com.belnonex.pfu.scloud.notify.GetProductsFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            case 504:
                error = new SCloudError(66820, "gateway timeout error");
                intent = new Intent("com.belnonex.pfu.scloud.notify.GetProductsFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;
            // Any status not listed above, for example 400 or 403, is reported as "undefined".
            default:
                error = new SCloudError(262145, "undefined");
                intent = new Intent("com.belnonex.pfu.scloud.notify.GetProductsFailure.msg");
                intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", error);
                localBroadcastManager.sendBroadcast(intent);
                break;
        }

        // The flag is cleared only here, after the broadcast, so any task that starts before this
        // point returns null and stays silent.
        m_bGetting = false;
    }
}
