/*
 * Sends HTTP GET, POST, PUT and DELETE requests and packs each reply into a Result. The Result
 * holds the status code, the body text and, for 401 replies, the error fields parsed from the
 * WWW-Authenticate header. A lazily created single instance reads connection and read timeouts
 * from a classpath properties file once, and each request method builds a fresh HttpClient through
 * getHttpClient with those timeouts. Most methods send a bearer token taken from
 * AccessTokenManager, while the Basic variants and doPostNotificationHub take the credential as a
 * parameter. I/O failures are not thrown to the caller but become the 900 or 901 codes defined on
 * Result.
 */
package com.belnonex.pfu.scloud;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The only instance state is the two timeouts and the header names. Each request builds its own
 * client, request and Result, so one call's objects are not shared with another.
 */
class HttpCtl {
	
	/**
	 * Filled by the first getInstance call and then reused. The constructor is private and only
	 * getInstance calls it, so the properties file is read at most once per class loading.
	 */
	private static HttpCtl m_httpCtl = null;
	/**
	 * Property keys whose values are whole seconds; the constructor multiplies them by 1000 to get
	 * milliseconds.
	 */
	private final static String CONNECTION_TIMEOUT_KEY = "connection.timeout";
	private final static String SO_TIMEOUT_KEY = "so.timeout";
	/**
	 * Defaults in milliseconds (10 seconds each). They are kept when the file, the key or a usable
	 * value is missing.
	 */
	private final static int DEFAULT_CONNECTION_TIMEOUT = 10000;
	private final static int DEFAULT_SO_TIMEOUT = 10000;
	/**
	 * Starts with a slash, so getResourceAsStream resolves it from the classpath root rather than
	 * from this class's package.
	 */
	private static String propsFile = "/assets/connection.properties";
	
	private static final String HTTP_HEADER_AUTHORIZATION = "Authorization";
	
	/**
	 * Effective timeouts in milliseconds, applied to every client that getHttpClient builds.
	 */
	private int nConnectionTimeout = DEFAULT_CONNECTION_TIMEOUT;
	private int nSoTimeout = DEFAULT_SO_TIMEOUT;
	
	/**
	 * These three names are matched case-insensitively by parseUnauthorizedError: first the header
	 * name, then the two parameter keys inside its value.
	 */
	private String HTTP_HEADER_WWW_AUTHENTICATE = "WWW-Authenticate"; //401エラー時のレスポースヘッダ
	private String HTTP_UNAUTHROIZED_ERROR = "error"; //401エラー時のレスポースヘッダのerror
	private String HTTP_UNAUTHROIZED_ERROR_DESCRIPTION = "error_description"; //401エラー時のレスポースヘッダのerror_description
	
	/**
	 * Returns the shared instance, creating it on first use, so the first caller also pays for
	 * reading the properties file.
	 */
	private static HttpCtl getInstance(){
		if(m_httpCtl == null) {
			m_httpCtl = new HttpCtl();
		}
		return m_httpCtl;
	}
	
	/**
	 * Overrides the default timeouts from the optional properties file; any problem leaves the
	 * defaults in place instead of failing construction.
	 */
	private HttpCtl() {
		
		Properties props = new Properties();
		// getResourceAsStream gives null when the resource is absent, and that case skips all
		// parsing and keeps both 10000 ms defaults.
		InputStream is = HttpCtl.class.getResourceAsStream(propsFile);
		
		if (is != null) {
			try {
				// The inner try closes the stream even when load throws. The outer catch then only
				// prints the IOException, so the key checks below are skipped and both defaults
				// stay.
				try {
					props.load(is);
				} finally {
					is.close();
				}
				
				// Example: connection.timeout=30 gives 30 * 1000 = 30000 ms. A value of "0" or
				// "-5" fails the positive check, and "abc" prints a NumberFormatException; in both
				// cases 10000 stays.
				if(props.containsKey(CONNECTION_TIMEOUT_KEY)) {
					String str = props.getProperty(CONNECTION_TIMEOUT_KEY);
					try {
						int n = Integer.parseInt(str);
						if(n > 0) {
							nConnectionTimeout = n*1000;
						}
					} catch (NumberFormatException e1) {
						e1.printStackTrace();
					}
				}
				
				// Same rule for the read timeout: so.timeout=15 becomes 15000 ms, while a
				// non-positive or non-numeric value keeps the default.
				if(props.containsKey(SO_TIMEOUT_KEY)) {
					String str = props.getProperty(SO_TIMEOUT_KEY);
					try {
						int n = Integer.parseInt(str);
						if(n > 0) {
							nSoTimeout = n*1000;
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		} 
		
	}
	
	/**
	 * HTTP Getクエリー
	 * @param uri String 接続URL
	 * @return Result 結果
	 */
	private Result doGet(String uri) {
		// Sends a GET with a bearer token. A null or empty uri sends nothing and returns a Result
		// with status 0 and a null body. A 401 fills only the unauthorized fields and leaves
		// jsonData null; any other code, error codes included, stores the body text.
		Result result = new Result();
		if(uri != null && uri.length() != 0) {
			try {
				MyLog.getInstance().writeLog("get url: " + uri);
				HttpGet httpget = new HttpGet(uri);
				// The token is read from AccessTokenManager at request time and not kept here, so
				// each request uses whatever that manager holds at that moment.
				httpget.setHeader(HTTP_HEADER_AUTHORIZATION, "Bearer " + AccessTokenManager.getInstance().getAccessTokenInfo().getAccessToken());
				HttpClient httpclient = getHttpClient(uri);
				HttpResponse response = httpclient.execute(httpget);
				
				String jsonData = null;
				// If execute yields no response, the status code stays 0 and the body null, the
				// same as for an empty uri.
				if(response != null) {
					int responseCode = response.getStatusLine().getStatusCode();
					result.setStatusCode(responseCode);
					MyLog.getInstance().writeLog("status code: " + responseCode);
					if(responseCode == 401) {
						parseUnauthorizedError(response,result);
					} else {
						jsonData = EntityUtils.toString(response.getEntity());
						result.setJsonData(jsonData);
						MyLog.getInstance().writeLog("json data: " + jsonData);
					}
				}
				
			} catch (UnknownHostException e) {
				result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("UnknownHostException: "+e.getMessage());
			}catch (ConnectException e) {
				result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("ConnectException: "+e.getMessage());
			} catch (IOException e) {
				result.setStatusCode(Result.RESULT_CODE_TIME_OUT_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("IOException: "+e.getMessage());
			}
		}
		return result;
	}
	
	/**
	 * HTTP Getクエリー
	 * @param uri String 接続URL
	 * @param value String Basicヘッダ
	 * @return Result 結果
	 */
	private Result doGet(String uri, String value) {
		// Same flow as the single-argument doGet, but it authenticates with a Basic credential
		// from the caller. The value is appended after "Basic " exactly as given, with no encoding
		// done here.
		Result result = new Result();
		if(uri != null && uri.length() != 0) {
			try {
				MyLog.getInstance().writeLog("get url: " + uri);
				// Only a mask is logged for the credential, while the url is logged in full.
				MyLog.getInstance().writeLog("Authorization: ****");
				HttpGet httpget = new HttpGet(uri);
				httpget.setHeader(HTTP_HEADER_AUTHORIZATION, "Basic " + value);
				HttpClient httpclient = getHttpClient(uri);
				HttpResponse response = httpclient.execute(httpget);
				
				String jsonData = null;
				if(response != null) {
					int responseCode = response.getStatusLine().getStatusCode();
					result.setStatusCode(responseCode);
					MyLog.getInstance().writeLog("status code: " + responseCode);
					if(responseCode == 401) {
						parseUnauthorizedError(response,result);
					} else {
						jsonData = EntityUtils.toString(response.getEntity());
						result.setJsonData(jsonData);
						MyLog.getInstance().writeLog("json data: " + jsonData);
					}
				}
				
			} catch (UnknownHostException e) {
				result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("UnknownHostException: "+e.getMessage());
			}catch (ConnectException e) {
				result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("ConnectException: "+e.getMessage());
			} catch (IOException e) {
				result.setStatusCode(Result.RESULT_CODE_TIME_OUT_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("IOException: "+e.getMessage());
			}
		}
		return result;
	}
	
	/**
	 * HTTP Getクエリー
	 * @param uri String 接続URL
	 * @return Result 結果
	 */
	private Result doGetRegion(String uri) {
		// Same status and error handling as doGet, but the request carries no Authorization header
		// at all.
		Result result = new Result();
		if(uri != null && uri.length() != 0) {
			try {
				MyLog.getInstance().writeLog("get url: " + uri);
				HttpGet httpget = new HttpGet(uri);
				HttpClient httpclient = getHttpClient(uri);
				HttpResponse response = httpclient.execute(httpget);
				
				String jsonData = null;
				if(response != null) {
					int responseCode = response.getStatusLine().getStatusCode();
					result.setStatusCode(responseCode);
					MyLog.getInstance().writeLog("status code: " + responseCode);
					if(responseCode == 401) {
						parseUnauthorizedError(response,result);
					} else {
						jsonData = EntityUtils.toString(response.getEntity());
						result.setJsonData(jsonData);
						MyLog.getInstance().writeLog("json data: " + jsonData);
					}
				}
				
			} catch (UnknownHostException e) {
				result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("UnknownHostException: "+e.getMessage());
			}catch (ConnectException e) {
				result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("ConnectException: "+e.getMessage());
			} catch (IOException e) {
				result.setStatusCode(Result.RESULT_CODE_TIME_OUT_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("IOException: "+e.getMessage());
			}
		}
		return result;
	}
	
	/**
	 * HTTP Getクエリー(画像取得用)
	 * @param uri String 接続URL
	 * @return InputStreamResult 結果
	 */
	private InputStreamResult doGetImage(String uri) {
		// A bearer GET for binary content. On 200 the body stream is stored unread in the result,
		// so the caller reads it and closes it. A 401 is parsed from the headers, and any other
		// code stores the body text in jsonData, as doGet does.
		InputStreamResult result = new InputStreamResult();
		if(uri != null && uri.length() != 0) {
			try {
				MyLog.getInstance().writeLog("get url: " + uri);
				HttpGet httpget = new HttpGet(uri);
				httpget.setHeader(HTTP_HEADER_AUTHORIZATION, "Bearer " + AccessTokenManager.getInstance().getAccessTokenInfo().getAccessToken());
				HttpClient httpclient = getHttpClient(uri);
				HttpResponse response = httpclient.execute(httpget);
				
				String jsonData = null;
				if(response != null) {
					int responseCode = response.getStatusLine().getStatusCode();
					result.setStatusCode(responseCode);
					MyLog.getInstance().writeLog("status code: " + responseCode);
					// Checking 200 first keeps an image body from ever being turned into a string;
					// only non-200 replies are read as text.
					if(responseCode == HttpURLConnection.HTTP_OK) {
						result.setInputStream(response.getEntity().getContent());
					} else if(responseCode == 401) {
						parseUnauthorizedError(response,result);
					} else {
						jsonData = EntityUtils.toString(response.getEntity());
						result.setJsonData(jsonData);
						MyLog.getInstance().writeLog("json data: " + jsonData);
					}
				}
				
			} catch (UnknownHostException e) {
				result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("UnknownHostException: "+e.getMessage());
			}catch (ConnectException e) {
				result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("ConnectException: "+e.getMessage());
			} catch (IOException e) {
				result.setStatusCode(Result.RESULT_CODE_TIME_OUT_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("IOException: "+e.getMessage());
			}
		}
		return result;
	}
	
	/**
	 * HTTP Postクエリー（JSONObject送信）
	 * @param uri String 接続URL
	 * @param data JSONObject jsonデータ
	 * @return Result 結果
	 */
	private Result doPost(String uri, JSONObject data) {
		// Posts a JSONObject with a bearer token. data must not be null: the log line accepts
		// null, but data.toString() then throws a NullPointerException, which none of the catches
		// handle.
		Result result = new Result();
		if(uri != null && uri.length() != 0) {
			try {
				MyLog.getInstance().writeLog("post url: " + uri);
				MyLog.getInstance().writeLog("post json data: " + data);
				HttpPost httppost = new HttpPost(uri);
				httppost.setHeader(HTTP_HEADER_AUTHORIZATION, "Bearer " + AccessTokenManager.getInstance().getAccessTokenInfo().getAccessToken());
				HttpClient httpclient = getHttpClient(uri);
				
				String jsondata = data.toString();
		        // The body is encoded as UTF-8 and marked application/json. The String overloads
		        // set only the encoding and leave the content type to StringEntity.
		        StringEntity entity = new StringEntity(jsondata,"utf-8");
		        entity.setContentEncoding(HTTP.UTF_8);
		        entity.setContentType("application/json");
		        
		        httppost.setEntity(entity);
		        HttpResponse response = httpclient.execute(httppost);
		        
		        String jsonData = null;
		        if(response != null) {
		        	int responseCode = response.getStatusLine().getStatusCode();
					result.setStatusCode(responseCode);
					MyLog.getInstance().writeLog("status code: " + responseCode);
					if(responseCode == 401) {
						parseUnauthorizedError(response,result);
					} else {
						jsonData = EntityUtils.toString(response.getEntity());
						result.setJsonData(jsonData);
						MyLog.getInstance().writeLog("json data: " + jsonData);
					}
				}
				
			} catch (UnknownHostException e) {
				result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("UnknownHostException: "+e.getMessage());
			}catch (ConnectException e) {
				result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("ConnectException"+e.getMessage());
			} catch (IOException e) {
				result.setStatusCode(Result.RESULT_CODE_TIME_OUT_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("IOException: "+e.getMessage());
			}
		}
		return result;
		
	}
	
	/**
	 * HTTP Postクエリー（String送信）
	 * @param uri String 接続URL
	 * @param data String jsonデータ
	 * @return Result 結果
	 */
	private Result doPost(String uri, String data) {
		// Same as the JSONObject doPost, but it sends the string as given without setting a
		// content type. The raw data is written to the log in full.
		Result result = new Result();
		if(uri != null && uri.length() != 0) {
			try {
				MyLog.getInstance().writeLog("post url: " + uri);
				MyLog.getInstance().writeLog("post data: " + data);
				HttpPost httppost = new HttpPost(uri);
				httppost.setHeader(HTTP_HEADER_AUTHORIZATION, "Bearer " + AccessTokenManager.getInstance().getAccessTokenInfo().getAccessToken());
				HttpClient httpclient = getHttpClient(uri);
				StringEntity entity = new StringEntity(data, "utf-8");
		        entity.setContentEncoding(HTTP.UTF_8);
		        
		        httppost.setEntity(entity);
		        HttpResponse response = httpclient.execute(httppost);
		        
		        String jsonData = null;
		        if(response != null) {
		        	int responseCode = response.getStatusLine().getStatusCode();
					result.setStatusCode(responseCode);
					MyLog.getInstance().writeLog("status code: " + responseCode);
					if(responseCode == 401) {
						parseUnauthorizedError(response,result);
					} else {
						jsonData = EntityUtils.toString(response.getEntity());
						result.setJsonData(jsonData);
						MyLog.getInstance().writeLog("json data: " + jsonData);
					}
				}
				
			} catch (UnknownHostException e) {
				result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("UnknownHostException: "+e.getMessage());
			}catch (ConnectException e) {
				result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("ConnectException: "+e.getMessage());
			} catch (IOException e) {
				result.setStatusCode(Result.RESULT_CODE_TIME_OUT_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("IOException: "+e.getMessage());
			}
		}
		return result;
		
	}
	
	/**
	 * ハブ登録用HTTP Postクエリー
	 * @param uri String 接続URL
	 * @param data String accesstokenデータ
	 * @return Result 結果
	 */
	private Result doPostNotificationHub(String uri, String data) {
		// A POST with no body, whose bearer token comes from the data parameter rather than
		// AccessTokenManager. The token is masked in the log, and the status handling matches
		// doGet.
		Result result = new Result();
		if(uri != null && uri.length() != 0) {
			try {
				MyLog.getInstance().writeLog("post url: " + uri);
				MyLog.getInstance().writeLog("accesstoken data: ****");
				HttpPost httppost = new HttpPost(uri);
				httppost.setHeader(HTTP_HEADER_AUTHORIZATION, "Bearer " + data);
				HttpClient httpclient = getHttpClient(uri);
				HttpResponse response = httpclient.execute(httppost);
		        
		        String jsonData = null;
		        if(response != null) {
		        	int responseCode = response.getStatusLine().getStatusCode();
					result.setStatusCode(responseCode);
					MyLog.getInstance().writeLog("status code: " + responseCode);
					if(responseCode == 401) {
						parseUnauthorizedError(response,result);
					} else {
						jsonData = EntityUtils.toString(response.getEntity());
						result.setJsonData(jsonData);
						MyLog.getInstance().writeLog("json data: " + jsonData);
					}
				}
				
			} catch (UnknownHostException e) {
				result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("UnknownHostException: "+e.getMessage());
			}catch (ConnectException e) {
				result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("ConnectException: "+e.getMessage());
			} catch (IOException e) {
				result.setStatusCode(Result.RESULT_CODE_TIME_OUT_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("IOException: "+e.getMessage());
			}
		}
		return result;
		
	}
	
	/**
	 * HTTP Postクエリー(認証サーバ用)
	 * @param uri String 接続URL
	 * @param data String jsonデータ
	 * @param value String autorizationデータ
	 * @return Result 結果
	 */
	private Result doPost(String uri, String data, String value) {
		// A POST with a Basic credential and a string body. The request body, the credential and
		// the response body are all masked in the log; only the url and the status code appear.
		Result result = new Result();
		if(uri != null && uri.length() != 0) {
			try {
				MyLog.getInstance().writeLog("post url: " + uri);
				MyLog.getInstance().writeLog("post data: ****");
				MyLog.getInstance().writeLog("Authorization: ****");
				HttpPost httppost = new HttpPost(uri);
				httppost.setHeader(HTTP_HEADER_AUTHORIZATION, "Basic " + value);
				HttpClient httpclient = getHttpClient(uri);
				StringEntity entity = new StringEntity(data, "utf-8");
		        entity.setContentEncoding(HTTP.UTF_8);
		        
		        httppost.setEntity(entity);
		        HttpResponse response = httpclient.execute(httppost);
		        
		        String jsonData = null;
		        if(response != null) {
		        	int responseCode = response.getStatusLine().getStatusCode();
					result.setStatusCode(responseCode);
					MyLog.getInstance().writeLog("status code: " + responseCode);
					if(responseCode == 401) {
						parseUnauthorizedError(response,result);
					} else {
						jsonData = EntityUtils.toString(response.getEntity());
						result.setJsonData(jsonData);
						// The full body is still stored in the result; only the log line is
						// masked.
						MyLog.getInstance().writeLog("json data: ****");
					}
				}
				
			} catch (UnknownHostException e) {
				result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("UnknownHostException: "+e.getMessage());
			}catch (ConnectException e) {
				result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("ConnectException: "+e.getMessage());
			} catch (IOException e) {
				result.setStatusCode(Result.RESULT_CODE_TIME_OUT_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("IOException: "+e.getMessage());
			}
		}
		return result;
		
	}
	
	
	/**
	 * HTTP Putクエリー(JSONObject送信)
	 * @param uri String 接続URL
	 * @param data JSONObject jsonデータ
	 * @return Result 結果
	 */
	private Result doPut(String uri, JSONObject data) {
		// The PUT counterpart of the JSONObject doPost: bearer token, UTF-8 application/json body,
		// and the same 401 and error handling. A null data fails at toString as it does there.
		Result result = new Result();
		if(uri != null && uri.length() != 0) {
			try {
				MyLog.getInstance().writeLog("put url: " + uri);
				MyLog.getInstance().writeLog("put json data: " + data);
				HttpPut httpput = new HttpPut(uri);
				httpput.setHeader(HTTP_HEADER_AUTHORIZATION, "Bearer " + AccessTokenManager.getInstance().getAccessTokenInfo().getAccessToken());
				HttpClient httpclient = getHttpClient(uri);
				
				String jsondata = data.toString();
				StringEntity entity = new StringEntity(jsondata,"utf-8");
		        entity.setContentEncoding(HTTP.UTF_8);
		        entity.setContentType("application/json");
		        
		        httpput.setEntity(entity);
		        HttpResponse response = httpclient.execute(httpput);
		        
		        String jsonData = null;
		        if(response != null) {
		        	int responseCode = response.getStatusLine().getStatusCode();
					result.setStatusCode(responseCode);
					MyLog.getInstance().writeLog("status code: " + responseCode);
					if(responseCode == 401) {
						parseUnauthorizedError(response,result);
					} else {
						jsonData = EntityUtils.toString(response.getEntity());
						result.setJsonData(jsonData);
						MyLog.getInstance().writeLog("json data: " + jsonData);
					}
				}
				
			} catch (UnknownHostException e) {
				result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("UnknownHostException: "+e.getMessage());
			}catch (ConnectException e) {
				result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("ConnectException: "+e.getMessage());
			} catch (IOException e) {
				result.setStatusCode(Result.RESULT_CODE_TIME_OUT_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("IOException: "+e.getMessage());
			}
		}
		return result;
		
	}
	
	/**
	 * HTTP Putクエリー(String送信)
	 * @param uri String 接続URL
	 * @param data String jsonデータ
	 * @return Result 結果
	 */
	private Result doPut(String uri, String data) {
		// The PUT counterpart of the String doPost, sending the string body with a bearer token
		// and no explicit content type.
		Result result = new Result();
		if(uri != null && uri.length() != 0) {
			try {
				MyLog.getInstance().writeLog("put url: " + uri);
				MyLog.getInstance().writeLog("put data: " + data);
				HttpPut httpput = new HttpPut(uri);
				httpput.setHeader(HTTP_HEADER_AUTHORIZATION, "Bearer " + AccessTokenManager.getInstance().getAccessTokenInfo().getAccessToken());
				HttpClient httpclient = getHttpClient(uri);
				StringEntity entity = new StringEntity(data, "utf-8");
		        entity.setContentEncoding(HTTP.UTF_8);
		        
		        httpput.setEntity(entity);
		        HttpResponse response = httpclient.execute(httpput);
		        
		        String jsonData = null;
		        if(response != null) {
		        	int responseCode = response.getStatusLine().getStatusCode();
					result.setStatusCode(responseCode);
					MyLog.getInstance().writeLog("status code: " + responseCode);
					if(responseCode == 401) {
						parseUnauthorizedError(response,result);
					} else {
						jsonData = EntityUtils.toString(response.getEntity());
						result.setJsonData(jsonData);
						MyLog.getInstance().writeLog("json data: " + jsonData);
					}
				}
				
			} catch (UnknownHostException e) {
				result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("UnknownHostException: "+e.getMessage());
			}catch (ConnectException e) {
				result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("ConnectException: "+e.getMessage());
			} catch (IOException e) {
				result.setStatusCode(Result.RESULT_CODE_TIME_OUT_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("IOException: "+e.getMessage());
			}
		}
		return result;
		
	}
	
	/**
	 * HTTP Putクエリー(String送信:トークンヘッダ無し)
	 * @param uri String 接続URL
	 * @param data String jsonデータ
	 * @param auth String autorizationデータ
	 * @return Result 結果
	 */
	private Result doPutNoToken(String uri, String data, String auth) {
		// A PUT with a Basic credential and no bearer token. Unlike the other methods it has no
		// 401 branch, so every reply body, a 401's included, goes into jsonData and the
		// unauthorized fields keep their empty defaults.
		Result result = new Result();
		if(uri != null && uri.length() != 0) {
			try {
				MyLog.getInstance().writeLog("put url: " + uri);
				MyLog.getInstance().writeLog("put data: " + data);
				MyLog.getInstance().writeLog("Authorization: ****");
				HttpPut httpput = new HttpPut(uri);
				httpput.setHeader(HTTP_HEADER_AUTHORIZATION, "Basic " + auth);
				HttpClient httpclient = getHttpClient(uri);
				StringEntity entity = new StringEntity(data, "utf-8");
		        entity.setContentEncoding(HTTP.UTF_8);
		        
		        httpput.setEntity(entity);
		        HttpResponse response = httpclient.execute(httpput);
		        
		        String jsonData = null;
		        if(response != null) {
		        	int responseCode = response.getStatusLine().getStatusCode();
					result.setStatusCode(responseCode);
					MyLog.getInstance().writeLog("status code: " + responseCode);
					
					jsonData = EntityUtils.toString(response.getEntity());
					result.setJsonData(jsonData);
					MyLog.getInstance().writeLog("json data: " + jsonData);
				}
				
			} catch (UnknownHostException e) {
				result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("UnknownHostException: "+e.getMessage());
			}catch (ConnectException e) {
				result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("ConnectException: "+e.getMessage());
			} catch (IOException e) {
				result.setStatusCode(Result.RESULT_CODE_TIME_OUT_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("IOException: "+e.getMessage());
			}
		}
		return result;
		
	}
	
	
	/**
	 * HTTP Deleteクエリー
	 * @param uri String 接続URL
	 * @return Result 結果
	 */
	private Result doDelete(String uri) {
		// A bearer-authenticated DELETE without a body, with the same status, 401 and error
		// handling as doGet.
		Result result = new Result();
		if(uri != null && uri.length() != 0) {
			try {
				MyLog.getInstance().writeLog("delete url: " + uri);
				HttpDelete httpdelete = new HttpDelete(uri);
				httpdelete.setHeader(HTTP_HEADER_AUTHORIZATION, "Bearer " + AccessTokenManager.getInstance().getAccessTokenInfo().getAccessToken());
				HttpClient httpclient = getHttpClient(uri);
				HttpResponse response = httpclient.execute(httpdelete);
				String jsonData = null;
				
				if(response != null) {
					int responseCode = response.getStatusLine().getStatusCode();
					result.setStatusCode(responseCode);
					MyLog.getInstance().writeLog("status code: " + responseCode);
					if(responseCode == 401) {
						parseUnauthorizedError(response,result);
					} else {
						jsonData = EntityUtils.toString(response.getEntity());
						result.setJsonData(jsonData);
						MyLog.getInstance().writeLog("json data: " + jsonData);
					}
				}
			} catch (UnknownHostException e) {
				result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("UnknownHostException: "+e.getMessage());
			} catch (ConnectException e) {
				result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("ConnectException: "+e.getMessage());
			} catch (IOException e) {
				result.setStatusCode(Result.RESULT_CODE_TIME_OUT_ERROR);
				e.printStackTrace();
				MyLog.getInstance().writeLog("IOException: "+e.getMessage());
			}
		}
		return result;
	}
	
	/**
	 * The outcome of one request. statusCode holds an HTTP code, one of the 9xx codes below, or 0
	 * when nothing was sent or no response came back.
	 */
	private static class Result {
		
		/**
		 * Values above 599 lie outside the HTTP status range, so they cannot be confused with a
		 * code the server returned.
		 */
		public static final  int RESULT_CODE_NETWORK_ERROR = 900;
		public static final  int RESULT_CODE_TIME_OUT_ERROR = 901;
		public static final  int RESULT_CODE_NOTIFICATION_HUB_ERROR = 902;
		public static final  int RESULT_CODE_GET_REGION_ERROR_OTHER = 903;
		public static final  int RESULT_CODE_GET_REGION_ERROR_400 = 904;
		
		private int statusCode;
		/**
		 * The body text of a non-401 reply, or null when no body was read.
		 */
		private String jsonData;
		
		/**
		 * Starting as empty strings means a 401 whose header lacks these parameters leaves ""
		 * rather than null.
		 */
		private String unauthorizedError = "";	//401エラー時、WWW-Authenticateヘッダのerror
		private String unauthorizedErrorDescription = "";	//401エラー時、WWW-Authenticateヘッダのerror_description
		
		public int getStatusCode() {
			return statusCode;
		}
		
		public void setStatusCode(int statusCode) {
			this.statusCode = statusCode;
		}
		
		public String getJsonData() {
			return jsonData;
		}
		
		public void setJsonData(String jsonData) {
			this.jsonData = jsonData;
		}
		
		public String getUnauthorizedError() {
			return unauthorizedError;
		}

		public void setUnauthorizedError(String unauthorizedError) {
			this.unauthorizedError = unauthorizedError;
		}

		public String getUnauthorizedErrorDescription() {
			return unauthorizedErrorDescription;
		}

		public void setUnauthorizedErrorDescription(String unauthorizedErrorDescription) {
			this.unauthorizedErrorDescription = unauthorizedErrorDescription;
		}
	}
	
		/**
		 * Adds the raw body stream, which only doGetImage sets and only on a 200 reply; for any
		 * other outcome it stays null.
		 */
		private static class InputStreamResult extends Result {
		
		private InputStream inputStream;

		private InputStreamResult() {
			super();
		}

		public InputStream getInputStream() {
			return inputStream;
		}

		public void setInputStream(InputStream inputStream) {
			this.inputStream = inputStream;
		}
		
	}
	
	private HttpClient getHttpClient(String url) {
		HttpClient client;

		if (url.toLowerCase().startsWith("https://")) { //HTTPSを使用する
			client = initHttpsClient(new BasicHttpParams());
		} else {
			client = new DefaultHttpClient();
		}
		
		client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT,nConnectionTimeout);
		client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT,nSoTimeout);
		return client;
		
	}
	
	/**
	 * Builds a client whose connection manager serves plain sockets on port 80 and TLS sockets
	 * from SSLSocketFactoryImp on port 443, with HTTP/1.1 and a UTF-8 content charset. The key
	 * store is created empty by load(null, null) and passed only to the parent factory. If any
	 * step throws, the fallback client uses the same params object but not the custom registry or
	 * factory.
	 */
	private static HttpClient initHttpsClient(HttpParams params) {
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);
			SSLSocketFactory sslSocketFactory = new SSLSocketFactoryImp(trustStore);
			// This verifier is used on the connected socket in createSocket below to check the
			// server's name against its certificate.
			sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sslSocketFactory, 443));
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			return new DefaultHttpClient(params);
		}
	}
	
	/**
	 * A socket factory that takes its sockets from its own TLS context instead of the parent's,
	 * while keeping the parent's hostname verifier.
	 */
	private static class SSLSocketFactoryImp extends SSLSocketFactory {

		/**
		 * The field initializer runs after super(truststore) and before the constructor body. Its
		 * possible NoSuchAlgorithmException is one reason the constructor declares that exception.
		 */
		final SSLContext sslContext = SSLContext.getInstance("TLS");

		public SSLSocketFactoryImp(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {

			// The parent class requires a trust store, so the constructor argument is passed up
			// first.
			super(truststore);

			// システム既定のトラストマネージャでサーバ証明書を検証する
			sslContext.init(null, null, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {

			// Wraps an already connected socket in TLS for the given host and port, then checks
			// the host name. A mismatch makes verify throw an IOException, which the request
			// methods report as 901.
			SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host,
					port, autoClose);
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}

		@Override
		public Socket createSocket() throws IOException {
			// Returns an unconnected TLS socket from the same context; connecting it is left to
			// whoever called the factory.
			return sslContext.getSocketFactory().createSocket();
		}
	}
	
	/**
	 * 401エラー受信時のレスポンスヘッダを解析する
	 * @param response HTTPレスポンス
	 * @param operationResult 結果
	 */
	private void parseUnauthorizedError(HttpResponse response, Result operationResult) {
		
		// Logs every response header, then reads error and error_description from any
		// WWW-Authenticate header. A later matching header overwrites values stored from an
		// earlier one.
		if(response != null) {
			Header[] headers = response.getAllHeaders();
			for(int i = 0; i < headers.length; i++) {
				String name = headers[i].getName();
				String value = headers[i].getValue();
				
				MyLog.getInstance().writeLog("Unauthorized head name: " + name + ", Unauthorized head value: " + value);
				if(name.equalsIgnoreCase(HTTP_HEADER_WWW_AUTHENTICATE)) { 
					// Example: Bearer error="invalid_token", error_description="expired" splits on
					// commas into two pairs. The first becomes [Bearer error, "invalid_token"],
					// and its key is reduced to error and its value to invalid_token.
					String[] strArr = value.split(",");
					if(strArr != null) {
						for(int j = 0; j < strArr.length; j++) {
							// Only the text between the first and second "=" reaches str[1]. A
							// comma inside a quoted value also splits that value across two pairs.
							String[] str = strArr[j].trim().split("=");
							if(str != null && str.length > 1) {
								String key = str[0].trim();
								// Keeps the text after the last space, which drops a leading
								// scheme word such as Bearer from the first pair's key.
								key = key.substring(key.lastIndexOf(' ') + 1);
								if(key.equalsIgnoreCase(HTTP_UNAUTHROIZED_ERROR)) {
									// Every double quote is removed from the value, not only the
									// surrounding pair.
									operationResult.setUnauthorizedError(str[1].replace("\"", ""));
								}
								if(key.equalsIgnoreCase(HTTP_UNAUTHROIZED_ERROR_DESCRIPTION)) {
									operationResult.setUnauthorizedErrorDescription(str[1].replace("\"", ""));
								}
							}
						}
					}
				}
			}
		}
	}

}
