/*
 * Fetches the list of external services in the background and reports the outcome to local
 * broadcast receivers. doInBackground checks proxy authentication and sends a GET to the URL given
 * as the first argument. It then asks AccessTokenManager whether to resend the same GET after a
 * token refresh. onPostExecute, on the main thread, turns the final status code into either a
 * success intent carrying an ArrayList of ExternalServicesInfo or a failure intent carrying an
 * SCloudError. A static flag shared by all instances makes a task started while another is in
 * flight return null, and such a task broadcasts nothing.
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

/**
 * GetExternalServicesListAsyncTask is background processing class to get External Services List.
 */
class GetExternalServicesListAsyncTask extends AsyncTask<String, Object, UrlConnectionCtl.Result> {

    /**
     * Static, so each new task replaces the context that a still-running task will use for its
     * broadcast in onPostExecute.
     */
    private static Context m_context;
    /**
     * Shared by all instances: it is set in doInBackground before any network call and cleared
     * only in onPostExecute when the result is non-null. While it is true, any further task
     * returns null and sends no broadcast.
     */
    private static boolean m_bGetting;
    /**
     * Holds the value returned by AccessTokenManager.refreshToken for this run. Only 0 and 1
     * change the outcome; any other value keeps the first response as it is.
     */
    private int nRefreshToken = 0;

    /**
     * Constructor.
     *
     * @param context the Context.
     */
    GetExternalServicesListAsyncTask(Context context) {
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

        // A request already in flight sends this run to the null branch, so the running task stays
        // the only one that reports.
        if (!m_bGetting) {

            m_bGetting = true;

            UrlConnectionCtl urlConnectionCtl = UrlConnectionCtl.getInstance();
            // When proxy authentication fails, no request is sent. The synthetic 407 lets
            // onPostExecute report it through the same switch as a server reply, and because the
            // result is non-null the guard is still cleared.
            if (!urlConnectionCtl.proxyAuthenticatorTest()) {
                result = new UrlConnectionCtl.Result();
                result.setStatusCode(HttpURLConnection.HTTP_PROXY_AUTH);
                return result;
            }

            // strings[0] is the complete request URL, so callers must pass at least one argument.
            result = urlConnectionCtl.doGet(strings[0]);
            // refreshToken looks at the first response, and its return value decides whether the
            // same GET is sent again.
            nRefreshToken = AccessTokenManager.refreshToken(urlConnectionCtl,result);
            // 0: token was refreshed, retry the request; 1: token refresh failed
            if (nRefreshToken == 0) {
                result = urlConnectionCtl.doGet(strings[0]);
            }
            else if (nRefreshToken == 1) {
                // 902 is not an HTTP status. It replaces whatever status the first response
                // carried so that the switch below reports the refresh failure.
                result.setStatusCode(902);
            }

            return result;
        } else {
            // A null result makes onPostExecute skip both the broadcast and the reset of
            // m_bGetting, so the flag stays with the task that set it.
            return null;
        }
    }

    @Override
    protected void onPostExecute(UrlConnectionCtl.Result result) {
        if (null != result) {

            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(m_context);

            // Each status leads to exactly one broadcast. The success action is sent only for 200
            // with parsable JSON; every other case sends the failure action with an SCloudError
            // code and message.
            switch (result.getStatusCode()) {
                case HttpURLConnection.HTTP_OK:

                    // The list is built completely before anything is sent. If parsing throws part
                    // way through, the partial list is dropped and only the failure intent goes
                    // out.
                    ArrayList<ExternalServicesInfo> list = new ArrayList<>();
                    try {
                        String data = result.getJsonData();
                        JSONObject jsonObject = new JSONObject(data);
                        // A missing or non-array external_services key throws JSONException and
                        // leads to the json error branch. An empty array yields an empty list,
                        // which is still broadcast as success.
                        JSONArray jsonArray = jsonObject.getJSONArray("external_services");
                        String dType;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = (JSONObject) jsonArray.opt(i);
                            // Every field is read with an opt getter and a default, so absent keys
                            // never throw. authorized and sync default to true, while the other
                            // flags default to false.
                            String dname = object.optString("name", "");
                            String name = object.optString("display_service_name", "");
                            dType = object.optString("type", "");
                            boolean authorized;
                            authorized = object.optBoolean("authorized", true);
                            String authorizeUrl = object.optString("authorize_uri", "");
                            String userInfoUrl = object.optString("service_uri", "");
                            String serviceIconId = object.optString("service_icon_id", "");
                            boolean sync;
                            sync = object.optBoolean("sync", true);
                            String service_url_scheme = object.optString("service_url_scheme", "");
                            String authorizedRedirectUri = object.optString("authorized_redirect_uri", "");
                            boolean enableFolderSelect;
                            String folderSelect = object.optString("enable_folder_select", "false");
                            String fileRename = object.optString("enable_file_rename", "false");
                            int external_service_type;
                            external_service_type = object.optInt("external_service_type", 0);
                            boolean forBusiness = object.optBoolean("for_business", false);
                            int configurable_doctype = object.optInt("configurable_doctype", 0);

                            boolean eDocService = object.optBoolean("e_doc_service", false);
                            boolean file_format_changeable = object.optBoolean("file_format_changeable", false);
                            boolean pdf_file_splittable = object.optBoolean("pdf_file_splittable", false);
                            int pdf_split_mode = object.optInt("pdf_split_mode", 0);

                            // Type bits: document 1, card 2, receipt 4, photo 8
                            int typeint = 0;
                            // split does not trim the pieces. "card,photo" gives 2|8 = 10, but
                            // "card, photo" gives only 2, because " photo" with its leading space
                            // matches none of the names.
                            String[] types = dType.split(",");
                            for (String type :  types) {
                                if (type.equalsIgnoreCase("card")) {
                                    typeint |= 2;
                                }
                                else if (type.equalsIgnoreCase("receipt")) {
                                    typeint |= 4;
                                }
                                else if (type.equalsIgnoreCase("photo")) {
                                    typeint |= 8;
                                }
                                else if (type.equalsIgnoreCase("document")) {
                                    typeint |= 1;
                                }
                            }
                            // Empty or unrecognised type text, including a missing key, which
                            // splits to a single empty piece, falls back to document (1). So
                            // typeint is never 0 when passed on.
                            if (0 == typeint) {
                                typeint = 1;
                            }

                            // Only the text true, in any letter case, enables the flag. A missing
                            // key reads as the default "false" and gives false.
                            if (folderSelect.equalsIgnoreCase("true")) {
                                enableFolderSelect  = true;
                            }
                            else {
                                enableFolderSelect = false;
                            }
                            boolean enableFileRename;
                            if (fileRename.equalsIgnoreCase("true")) {
                                enableFileRename  = true;
                            }
                            else {
                                enableFileRename = false;
                            }
                            boolean searchable_pdf_service = object.optBoolean("searchable_pdf_service", false);
                            boolean for_admin = object.optBoolean("for_admin", false);
                            boolean allow_only_browsers = object.optBoolean("allow_only_browsers", false);
                            int enable_file_edit = object.optInt("enable_file_edit", 0);

                            // Arguments are matched by position, and several neighbouring
                            // parameters share a type. Swapping two booleans or strings would
                            // still compile but store the wrong values.
                            ExternalServicesInfo info = new ExternalServicesInfo(dname, name, typeint, authorized, forBusiness,
                                    userInfoUrl, serviceIconId, authorizeUrl, sync, service_url_scheme,
                                    authorizedRedirectUri, enableFolderSelect, enableFileRename,
                                    external_service_type, configurable_doctype, eDocService,
                                    file_format_changeable, pdf_file_splittable, pdf_split_mode,
                                    searchable_pdf_service, for_admin, allow_only_browsers, enable_file_edit);
                            list.add(info);
                        }

                        Intent data2 = new Intent("com.belnonex.pfu.scloud.notify.GetExternalServiceListSuccess.msg");
                        // The ArrayList is stored as a Serializable extra, and receivers read it
                        // back under this same key.
                        data2.putExtra("com.belnonex.pfu.scloud.notify.GetExternalServiceListSuccess.data", list);

                        manager.sendBroadcast(data2);
                    } catch (JSONException e) {
                        e.printStackTrace();

                        SCloudError data2 = new SCloudError(131073, "json error");
                        Intent intent = new Intent("com.belnonex.pfu.scloud.notify.GetExternalServiceListFailure.msg");
                        intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", data2);
                        manager.sendBroadcast(intent);
                    }

                    break;

                // Unlike the fixed codes below, the 401 error code is derived from the server's
                // error and description fields, and the description also becomes the error
                // message.
                case HttpURLConnection.HTTP_UNAUTHORIZED: {
                    String error = result.getUnauthorizedError();
                    String description = result.getUnauthorizedErrorDescription();
                    int errorCode = SCloudError.convert401ErrorCode(error,description);
                    SCloudError data2 = new SCloudError(errorCode, description);
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.GetExternalServiceListFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", data2);
                    manager.sendBroadcast(intent);
                    break;
                }

                // 404 and the server-side 5xx cases each send a fixed SCloudError code with a
                // short message on the same failure action.
                case HttpURLConnection.HTTP_NOT_FOUND:

                    SCloudError data2 = new SCloudError(66564, "get external service list not found");
                    Intent intent = new Intent("com.belnonex.pfu.scloud.notify.GetExternalServiceListFailure.msg");
                    intent.putExtra("com.belnonex.pfu.scloud.notify.Error.data", data2);
                    manager.sendBroadcast(intent);
                    break;

                case HttpURLConnection.HTTP_PROXY_AUTH:

                    SCloudError data13 = new SCloudError(66567, "proxy authentication required");
                    Intent intent2 = new Intent("com.belnonex.pfu.scloud.notify.GetExternalServiceListFailure.msg");
                    intent2.putExtra("com.belnonex.pfu.scloud.notify.Error.data", data13);
                    manager.sendBroadcast(intent2);
                    break;

                case HttpURLConnection.HTTP_INTERNAL_ERROR:

                    SCloudError data3 = new SCloudError(66816, "internal server error");
                    Intent intent3 = new Intent("com.belnonex.pfu.scloud.notify.GetExternalServiceListFailure.msg");
                    intent3.putExtra("com.belnonex.pfu.scloud.notify.Error.data", data3);
                    manager.sendBroadcast(intent3);
                    break;

                case HttpURLConnection.HTTP_BAD_GATEWAY:

                    SCloudError data8 = new SCloudError(66818, "bad gateway error");
                    Intent intent8 = new Intent("com.belnonex.pfu.scloud.notify.GetExternalServiceListFailure.msg");
                    intent8.putExtra("com.belnonex.pfu.scloud.notify.Error.data", data8);
                    manager.sendBroadcast(intent8);
                    break;

                case HttpURLConnection.HTTP_UNAVAILABLE:

                    SCloudError data9 = new SCloudError(66819, "service unavailable error");
                    Intent intent9 = new Intent("com.belnonex.pfu.scloud.notify.GetExternalServiceListFailure.msg");
                    intent9.putExtra("com.belnonex.pfu.scloud.notify.Error.data", data9);
                    manager.sendBroadcast(intent9);
                    break;

                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:

                    SCloudError data10 = new SCloudError(66820, "gateway timeout error");
                    Intent intent10 = new Intent("com.belnonex.pfu.scloud.notify.GetExternalServiceListFailure.msg");
                    intent10.putExtra("com.belnonex.pfu.scloud.notify.Error.data", data10);
                    manager.sendBroadcast(intent10);
                    break;

                // network failure
                case 900:

                    SCloudError data11 = new SCloudError(196609, "network error");
                    Intent intent11 = new Intent("com.belnonex.pfu.scloud.notify.GetExternalServiceListFailure.msg");
                    intent11.putExtra("com.belnonex.pfu.scloud.notify.Error.data", data11);
                    manager.sendBroadcast(intent11);
                    break;

                // timeout
                case 901:

                    SCloudError data12 = new SCloudError(196610, "timeout error");
                    Intent intent12 = new Intent("com.belnonex.pfu.scloud.notify.GetExternalServiceListFailure.msg");
                    intent12.putExtra("com.belnonex.pfu.scloud.notify.Error.data", data12);
                    manager.sendBroadcast(intent12);
                    break;

                // token refresh failure
                case 902:

                    SCloudError data14 = new SCloudError(131075, "post notification hub error");
                    Intent intent14 = new Intent("com.belnonex.pfu.scloud.notify.GetExternalServiceListFailure.msg");
                    intent14.putExtra("com.belnonex.pfu.scloud.notify.Error.data", data14);
                    manager.sendBroadcast(intent14);
                    break;
                default:

                    // Any status without its own case, such as other 4xx or 5xx codes, is reported
                    // as 262145 with the message undefined.
                    SCloudError data4 = new SCloudError(262145, "undefined");
                    Intent intent4 = new Intent("com.belnonex.pfu.scloud.notify.GetExternalServiceListFailure.msg");
                    intent4.putExtra("com.belnonex.pfu.scloud.notify.Error.data", data4);
                    manager.sendBroadcast(intent4);
                    break;
            }

            // Cleared after every non-null result, whatever its status, so the next task is
            // allowed to request again.
            m_bGetting = false;
        }
    }
}
