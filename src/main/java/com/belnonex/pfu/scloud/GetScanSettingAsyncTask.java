/*
 * Runs one GET for the scan settings off the main thread and turns the reply into a local
 * broadcast, either a ScanSettingInfo on success or an SCloudError on failure. doInBackground
 * returns a real or synthetic status code, and onPostExecute first maps that code to an error
 * broadcast, then parses the body only for 200. The static m_bGetting flag is shared by every
 * instance, so a task started while another is in flight returns null and sends nothing. The
 * static context is replaced by each new task, and it is the one used for broadcasting.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

class GetScanSettingAsyncTask extends AsyncTask<String,Object,UrlConnectionCtl.Result> {
    /**
     * Static, so it holds the context of the most recently constructed task, not necessarily this
     * one's.
     */
    private static Context m_context;
	/**
	 * Set in doInBackground and cleared only at the end of onPostExecute for a non-null result;
	 * while set, later tasks do nothing at all.
	 */
	private static boolean m_bGetting = false;
    /**
     * Return value of AccessTokenManager.refreshToken for this run; 0 and 1 are acted on, any
     * other value keeps the first response.
     */
    private int nRefreshToken = 0;
	public GetScanSettingAsyncTask(Context context){
		m_context = context;
	}

	protected UrlConnectionCtl.Result doInBackground(String... url) {
		UrlConnectionCtl.Result result = null;
		// A second task started before the first has posted its result gets null here, and
		// onPostExecute then skips all work, including clearing the flag.
		if (m_bGetting == false){
			m_bGetting = true;
			UrlConnectionCtl ctl = UrlConnectionCtl.getInstance();
			//プロキシ認証テスト結果を確認
			if(!ctl.proxyAuthenticatorTest()){
				//認証に失敗している場合、エラーレスポンスを作成する。
				result = new UrlConnectionCtl.Result();
				// 407 is made up locally, so the proxy failure reaches the same 407 branch in
				// onPostExecute as a real proxy reply would.
				result.setStatusCode(407);
				return result;
			}
			result = ctl.doGet(url[0]);
            // refreshToken looks at the first response; a return of 0 repeats the same URL and the
            // new response replaces the old, and 1 rewrites the status to 902 so onPostExecute
            // reports it as its own error.
            nRefreshToken = AccessTokenManager.refreshToken(ctl, result);
            if(nRefreshToken == 0) {
                result = ctl.doGet(url[0]);
            } else if(nRefreshToken == 1){
                result.setStatusCode(902);
            }
		}
		return result;
	}
	
	protected void onPostExecute(UrlConnectionCtl.Result result) {
		if(result != null){
			int nCode = 0;	
			LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(m_context);
			Intent mintent = null;
			
			// Status codes 900, 901 and 902 come from this layer rather than HTTP, and each gets
			// its own SCloudError code; any code not listed, including other 2xx values, falls to
			// the default "undefined" error.
			nCode = result.getStatusCode();
			switch(nCode){
			case 200:
				//何もしない
				break;
			case 901:
				SCloudError errorTimeOut = new SCloudError(196610,
						"timeout error");
				mintent = new Intent("com.belnonex.pfu.scloud.notify.GetScanSettingFailure.msg");
				mintent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",errorTimeOut);
				broadcaster.sendBroadcast(mintent);
				//エラーの場合、ここでResultは終わり
				break;
			case 900:
				SCloudError errorNetwork = new SCloudError(196609,
						"network error");
				mintent = new Intent("com.belnonex.pfu.scloud.notify.GetScanSettingFailure.msg");
				mintent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",errorNetwork);
				broadcaster.sendBroadcast(mintent);
				//エラーの場合、ここでResultは終わり
				break;
			case 407:
				SCloudError errorProxy = new SCloudError(66567,
						"proxy authentication required");
				mintent = new Intent("com.belnonex.pfu.scloud.notify.GetScanSettingFailure.msg");
				mintent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",errorProxy);
				broadcaster.sendBroadcast(mintent);
				//エラーの場合、ここでResultは終わり
				break;
			case 500:
				SCloudError errorInternal = new SCloudError(66816,
						"internal server error");
				mintent = new Intent("com.belnonex.pfu.scloud.notify.GetScanSettingFailure.msg");
				mintent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",errorInternal);
				broadcaster.sendBroadcast(mintent);
				//エラーの場合、ここでResultは終わり
				break;
			case 502:
				SCloudError errorBadGateway = new SCloudError(66818,
						"bad gateway error");
				mintent = new Intent("com.belnonex.pfu.scloud.notify.GetScanSettingFailure.msg");
				mintent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",errorBadGateway);
				broadcaster.sendBroadcast(mintent);
				//エラーの場合、ここでResultは終わり
				break;
			case 503:
				SCloudError errorServerUnavailable = new SCloudError(66819,
						"service unavailable error");
				mintent = new Intent("com.belnonex.pfu.scloud.notify.GetScanSettingFailure.msg");
				mintent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",errorServerUnavailable);
				broadcaster.sendBroadcast(mintent);
				//エラーの場合、ここでResultは終わり
				break;
			case 504:
				SCloudError errorServerTimeout = new SCloudError(66820,
						"gateway timeout error");
				mintent = new Intent("com.belnonex.pfu.scloud.notify.GetScanSettingFailure.msg");
				mintent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",errorServerTimeout);
				broadcaster.sendBroadcast(mintent);
				//エラーの場合、ここでResultは終わり
				break;
			case 902:
				SCloudError errorRefreshToken = new SCloudError(131075,
						"post notification hub error");
				mintent = new Intent("com.belnonex.pfu.scloud.notify.GetScanSettingFailure.msg");
				mintent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",errorRefreshToken);
				broadcaster.sendBroadcast(mintent);
				//エラーの場合、ここでResultは終わり
				break;
			case 401:
				// Only the 401 branch builds its error from the response itself, letting
				// SCloudError.convert401ErrorCode choose the code from the error string and its
				// description.
				String errorAuthorization = result.getUnauthorizedError();
				String errorAuthorizationDescription = result.getUnauthorizedErrorDescription();
				int errorAuthorizationCode = SCloudError.convert401ErrorCode(errorAuthorization, errorAuthorizationDescription);
				SCloudError errorAuth = new SCloudError(errorAuthorizationCode,
						errorAuthorizationDescription);
				mintent = new Intent("com.belnonex.pfu.scloud.notify.GetScanSettingFailure.msg");
				mintent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",errorAuth);
				broadcaster.sendBroadcast(mintent);
				//エラーの場合、ここでResultは終わり
				break;
			case 404:
				SCloudError errorNotFound = new SCloudError(66564,
						"get scan setting not found");
				mintent = new Intent("com.belnonex.pfu.scloud.notify.GetScanSettingFailure.msg");
				mintent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",errorNotFound);
				broadcaster.sendBroadcast(mintent);
				//エラーの場合、ここでResultは終わり
				break;
			default:
				SCloudError error = new SCloudError(262145,
						"undefined");
				mintent = new Intent("com.belnonex.pfu.scloud.notify.GetScanSettingFailure.msg");
				mintent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",error);
				broadcaster.sendBroadcast(mintent);
				//エラーの場合、ここでResultは終わり
				break;
			}
			//200以外の場合はここで終了
			if(nCode == 200){
				try{

					String json = null;
					String strTmp = null;
					int nPaperHandling = 0;
					int nWindowID      = 0;
					int nXResolution   = 0;
					int nJpegQuality   = 0;
					int nWidth         = 0;
					int nLength        = 0;
					
					ScanSettingInfo scanSetting = new ScanSettingInfo();
					json = result.getJsonData();
					// JSON and hex value parse errors are caught here. A body that is not valid JSON
					// sends the "json error" failure instead of a success.
					JSONObject elemJson = new JSONObject(json);

					//PaperHandling
					strTmp = elemJson.optString("paper_handling", "0x03");
					// A missing key already yields the default, and this also maps the text
					// "null", in any case, to that same default.
					if(strTmp.equalsIgnoreCase("null")){
						strTmp = "0x03";
					}
					// Each field is expected as text with a two-character prefix such as "0x" that
					// substring(2) drops before a base-16 parse; for example the default "0x012C"
					// becomes "012C", which is 300. Text shorter than two characters or with
					// non-hex digits throws, and the catch below reports it as a json error.
					nPaperHandling = Integer.valueOf(strTmp.substring(2), 16);
					
					//WindowID
					strTmp = elemJson.optString("window_id", "0x00");
					if(strTmp.equalsIgnoreCase("null")){
						strTmp = "0x00";
					}
					nWindowID = Integer.parseInt(strTmp.substring(2), 16);
					
					//XResolution
					strTmp = elemJson.optString("x_resolution", "0x012C");
					if(strTmp.equalsIgnoreCase("null")){
						strTmp = "0x012C";
					}
					nXResolution = Integer.parseInt(strTmp.substring(2), 16);

					//JpegQuality
					strTmp = elemJson.optString("jpeg_quality", "0x0F");
					if(strTmp.equalsIgnoreCase("null")){
						strTmp = "0x0F";
					}
					nJpegQuality = Integer.parseInt(strTmp.substring(2), 16);

					//Width
					strTmp = elemJson.optString("width", "0x000028D0");
					if(strTmp.equalsIgnoreCase("null")){
						strTmp = "0x000028D0";
					}
					nWidth = Integer.parseInt(strTmp.substring(2), 16);
					
					//Length
					strTmp = elemJson.optString("length", "0x000045A4");
					if(strTmp.equalsIgnoreCase("null")){
						strTmp = "0x000045A4";
					}
					nLength = Integer.parseInt(strTmp.substring(2), 16);

					//ColorMode
					if(nWindowID == 0 ){
						scanSetting.setColorMode(1);
					}else if(nWindowID == 1){
						scanSetting.setColorMode(2);
					}else if(nWindowID == 2){
						scanSetting.setColorMode(3);
					}
					
					//ImageQuality
					if(nXResolution == 0){
						scanSetting.setImageQuality(0);
					}else if(nXResolution == 150){
						scanSetting.setImageQuality(150);
					}else if(nXResolution == 200){
						scanSetting.setImageQuality(200);
					}else if(nXResolution == 300){
						scanSetting.setImageQuality(300);
					}
					
					//ScanningSide
					if(nPaperHandling == 0x03){
						scanSetting.setScanningSide(0);
					}else if(nPaperHandling == 0x01){
						scanSetting.setScanningSide(1);
					}
					
					//PaperSize
					if(nLength == 0x45A4){
						scanSetting.setPaperSize(0);
					}else if(nLength == 0x36D0){
						scanSetting.setPaperSize(1);
					}else if(nLength == 0x26C0){
						scanSetting.setPaperSize(2);
					}else if(nWidth == 0x1360 && nLength == 0x1B50){
						scanSetting.setPaperSize(3);
					}else if(nLength == 0x2F70){
						scanSetting.setPaperSize(4);
					}else if(nLength == 0x2198){
						scanSetting.setPaperSize(5);
					}else if(nWidth == 0x1280 && nLength == 0x1B50){
						scanSetting.setPaperSize(6);
					}else if(nLength == 0x1274){
						scanSetting.setPaperSize(7);
					}else if(nLength == 0x3390){
						scanSetting.setPaperSize(8);
					}else if(nLength == 0x41A0){
						scanSetting.setPaperSize(9);
					}
					
					//Compression
					if(nJpegQuality == 0x0F){
						scanSetting.setCompression(0);
					}else if(nJpegQuality == 0x0B){
						scanSetting.setCompression(1);
					}else if(nJpegQuality == 0x10){
						scanSetting.setCompression(2);
					}
					
					//PaperPro.
					strTmp = elemJson.optString("mode_select_params", "0x30");
					if(strTmp.equalsIgnoreCase("null")){
						strTmp = "0x30";
					}
					int nParameter = 0;
					// The length test lets a bare "0x" through without a parse error; nParameter
					// then stays 0, which is not 0x20, so protection is turned on.
					if (strTmp.length() > 2)
					{
						nParameter = Integer.parseInt(strTmp.substring(2), 16);
					}
					// Only exactly 0x20 turns paper protection off; the default "0x30" and every
					// other value turn it on.
					if (0x20 == nParameter)
					{
						scanSetting.setPaperProection(false);
					}
					else
					{
						scanSetting.setPaperProection(true);
					}

					//データの取得に成功の場合
					mintent = new Intent("com.belnonex.pfu.scloud.notify.GetScanSettingSuccess.msg");
					// scanSetting travels as an Intent extra, so ScanSettingInfo must be
					// Serializable or Parcelable for putExtra to accept it.
					mintent.putExtra("com.belnonex.pfu.scloud.notify.GetScanSettingSuccess.data", scanSetting);
					broadcaster.sendBroadcast(mintent);
				}catch(JSONException | NumberFormatException | StringIndexOutOfBoundsException e){
					e.printStackTrace();
					//JSON解析でエラーの場合
					SCloudError error = new SCloudError(131073,
							"json error");
					mintent = new Intent("com.belnonex.pfu.scloud.notify.GetScanSettingFailure.msg");
					mintent.putExtra("com.belnonex.pfu.scloud.notify.Error.data",error);
					broadcaster.sendBroadcast(mintent);
				}
			}
			
			// Cleared after either broadcast path, so the next task can issue a request; it is not
			// reached when the result was null.
			m_bGetting = false;	
		}
	}
}
