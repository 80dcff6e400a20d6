/*
 * Asks the server for a version check on a background thread and reports the outcome to local
 * broadcast receivers as a VersionCheckInfo or an SCloudError. The request URL is the region's
 * cloud base URL followed by the caller's path, and when no base URL is known yet the region
 * lookup runs first, its failures being turned into synthetic status codes. onPostExecute maps
 * each status to an error broadcast and parses the body only for 200. As with the scan setting
 * task, a static flag shared by all instances drops any task started while one is in flight.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

class GetVersionCheckAsyncTask extends AsyncTask<String,Object,UrlConnectionCtl.Result> {

    /**
     * Static, so broadcasts go through the context given to the most recently constructed task.
     */
    private static Context m_context;
	/**
	 * Set in doInBackground and cleared at the end of onPostExecute when a result exists; a task
	 * that finds it set returns null and does nothing.
	 */
	private static boolean m_bGetting = false;
	/**
	 * Holds the getRegion return value; 1 means the lookup succeeded, and 2 and 3 become synthetic
	 * codes 904 and 903.
	 */
	private int nGetRegion = 1;
	
	GetVersionCheckAsyncTask(Context context){
		m_context = context;
	}

	/**
	 * Expects at least two strings: str[0] is appended to the base URL and str[1] is passed to
	 * doGet as its second argument.
	 */
	protected UrlConnectionCtl.Result doInBackground(String... str) {
		UrlConnectionCtl.Result result = null;
		if(m_bGetting == false){
			m_bGetting = true;
			UrlConnectionCtl ctl = UrlConnectionCtl.getInstance();
			//プロキシ認証テスト結果を確認
			if(!ctl.proxyAuthenticatorTest()){
				//認証に失敗している場合、エラーレスポンスを作成する。
				result = new UrlConnectionCtl.Result();
				result.setStatusCode(407);
				return result;
			}
			RegionEndpointUrlManager endPoint = RegionEndpointUrlManager.getInstance();
			String regionSCloudUrl = endPoint.getRegionSCloudUrl();
			// An empty base URL means the region is not yet known, so getRegion is called and the
			// URL is read again afterwards, on the expectation that a successful lookup filled it
			// in.
			if(regionSCloudUrl.equalsIgnoreCase("")){
				nGetRegion = endPoint.getRegion();
				if(nGetRegion == 1){
					result = ctl.doGet(endPoint.getRegionSCloudUrl() + str[0],str[1]);
				}else{
					//地域情報APIリクエストエラーの場合、ダミーのresultを作成
					result = new UrlConnectionCtl.Result();
					// A getRegion value other than 1, 2 or 3 leaves the status code the new Result
					// starts with, which onPostExecute treats like any other listed or unlisted
					// code.
					if(nGetRegion == 3){
						result.setStatusCode(903);
					}
					if(nGetRegion == 2){
						result.setStatusCode(904);
					}
				}
			}else{
				result = ctl.doGet(regionSCloudUrl + str[0],str[1]);
			}
		}
		return result;
	}
	
	protected void onPostExecute(UrlConnectionCtl.Result result) {
		if(result != null){
			int nCode = 0;
			String strTmp = null;
			LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(m_context);
			Intent mintent = null;
			
			nCode = result.getStatusCode();
			switch(nCode){
			case 200:
				//何もしない
				break;
			case 901:
				SCloudError errorTimeOut = new SCloudError(196610,
						"timeout error");
				mintent = new Intent("com.belnonex.pfu.scloud.notify.GetVersionCheckFailure.msg");
				mintent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",errorTimeOut);
				broadcaster.sendBroadcast(mintent);
				//エラーの場合、ここでResultは終わり
				break;
			case 900:
				SCloudError errorNetwork = new SCloudError(196609,
						"network error");
				mintent = new Intent("com.belnonex.pfu.scloud.notify.GetVersionCheckFailure.msg");
				mintent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",errorNetwork);
				broadcaster.sendBroadcast(mintent);
				//エラーの場合、ここでResultは終わり
				break;
			case 407:
				SCloudError errorProxy = new SCloudError(66567,
						"proxy authentication required");
				mintent = new Intent("com.belnonex.pfu.scloud.notify.GetVersionCheckFailure.msg");
				mintent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",errorProxy);
				broadcaster.sendBroadcast(mintent);
				//エラーの場合、ここでResultは終わり
				break;
			case 500:
				SCloudError errorInternal = new SCloudError(66816,
						"internal server error");
				mintent = new Intent("com.belnonex.pfu.scloud.notify.GetVersionCheckFailure.msg");
				mintent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",errorInternal);
				broadcaster.sendBroadcast(mintent);
				//エラーの場合、ここでResultは終わり
				break;
			case 502:
				SCloudError errorBadGateway = new SCloudError(66818,
						"bad gateway error");
				mintent = new Intent("com.belnonex.pfu.scloud.notify.GetVersionCheckFailure.msg");
				mintent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",errorBadGateway);
				broadcaster.sendBroadcast(mintent);
				//エラーの場合、ここでResultは終わり
				break;
			case 503:
				SCloudError errorServerUnavailable = new SCloudError(66819,
						"service unavailable error");
				mintent = new Intent("com.belnonex.pfu.scloud.notify.GetVersionCheckFailure.msg");
				mintent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",errorServerUnavailable);
				broadcaster.sendBroadcast(mintent);
				//エラーの場合、ここでResultは終わり
				break;
			case 504:
				SCloudError errorServerTimeout = new SCloudError(66820,
						"gateway timeout error");
				mintent = new Intent("com.belnonex.pfu.scloud.notify.GetVersionCheckFailure.msg");
				mintent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",errorServerTimeout);
				broadcaster.sendBroadcast(mintent);
				//エラーの場合、ここでResultは終わり
				break;
			case 401:
				// Unlike the scan setting task, every 401 here gets the same fixed error code and
				// message instead of one derived from the response.
				SCloudError errorAuthorization = new SCloudError(66561,
						"ClientID or ClientSecret is invalid");
				mintent = new Intent("com.belnonex.pfu.scloud.notify.GetVersionCheckFailure.msg");
				mintent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",errorAuthorization);
				broadcaster.sendBroadcast(mintent);
				//エラーの場合、ここでResultは終わり
				break;
			case 404:
				SCloudError errorNotFound = new SCloudError(66564,
						"get version check not found");
				mintent = new Intent("com.belnonex.pfu.scloud.notify.GetVersionCheckFailure.msg");
				mintent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",errorNotFound);
				broadcaster.sendBroadcast(mintent);
				//エラーの場合、ここでResultは終わり
				break;
			// 904 and 903 only arise from the region lookup in doInBackground, never from an HTTP
			// reply.
			case 904:
				SCloudError errorLocale = new SCloudError(131076,
						"locale error");
				mintent = new Intent("com.belnonex.pfu.scloud.notify.GetVersionCheckFailure.msg");
				mintent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",errorLocale);
				broadcaster.sendBroadcast(mintent);
				//エラーの場合、ここでResultは終わり
				break;
			case 903:
				SCloudError errorGetRegionTimeOut = new SCloudError(131074,
						"get region error");
				mintent = new Intent("com.belnonex.pfu.scloud.notify.GetVersionCheckFailure.msg");
				mintent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",errorGetRegionTimeOut);
				broadcaster.sendBroadcast(mintent);
				//エラーの場合、ここでResultは終わり
				break;
			default:
				SCloudError error = new SCloudError(262145,
						"undefined");
				mintent = new Intent("com.belnonex.pfu.scloud.notify.GetVersionCheckFailure.msg");
				mintent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",error);
				broadcaster.sendBroadcast(mintent);
				//エラーの場合、ここでResultは終わり
				break;
			}
						
			//200以外の場合はここで終了
			if(nCode == 200){
				//データの取得に成功の場合
				try{
					strTmp = result.getJsonData();					
					JSONObject elemJson = new JSONObject(strTmp);
					//中身の解析
					int nResult = 0;
					// Missing keys fall back to 0 and an empty app id, so a body such as {} still
					// yields a success broadcast.
					nResult = elemJson.optInt("result", 0);
					
					String strAppId = "";
					strAppId = elemJson.optString("app_id", "");
					
					VersionCheckInfo info = new VersionCheckInfo(nResult,strAppId);
					//broadcast version check succeed
					mintent = new Intent("com.belnonex.pfu.scloud.notify.GetVersionCheckSuccess.msg");
					mintent.putExtra("com.belnonex.pfu.scloud.notify.GetVersionCheckSuccess.data", info);
					broadcaster.sendBroadcast(mintent);
				
				}catch(JSONException e){
					e.printStackTrace();
					//JSON解析でエラーの場合
					SCloudError error = new SCloudError(131073,
							"json error");
					mintent = new Intent("com.belnonex.pfu.scloud.notify.GetVersionCheckFailure.msg");
					mintent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",error);
					broadcaster.sendBroadcast(mintent);
				}
			}
			
			// Runs after every non-null result, success or failure, so the next version check can
			// proceed.
			m_bGetting = false;
		}
	}
}
