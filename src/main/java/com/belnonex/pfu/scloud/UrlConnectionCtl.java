/*
 * Sends the app's HTTP and HTTPS requests through one shared instance and turns each response into
 * a Result. The Result holds the status code, the response body as one string, and any error and
 * error_description values from a 401 WWW-Authenticate header. Every request method follows the
 * same path: getHttpURLConnection opens the connection with the configured timeouts and optional
 * proxy Basic credentials, the method sets the verb and Authorization header and writes any body,
 * and processResponse reads the reply. Transport exceptions are not thrown to the caller but
 * mapped to the codes 900 or 901. Timeouts are read once from a properties resource when the
 * instance is built, and the test-server TLS setup is chosen at that same moment from a static
 * flag, so setIsNotTestServer must be called before the first getInstance.
 */
package com.belnonex.pfu.scloud;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come only from getInstance, since the constructor is private; apart from the statics,
 * every field below belongs to that single shared instance.
 */
class UrlConnectionCtl {

	public static final int HTTP_STATUS_CODE_EXTERNAL_SERVICE_UNAVAILABLE = 510;

	/**
	 * The lazily created shared instance; once set it is never replaced, so the constructor's
	 * timeout and TLS choices last for the life of the process.
	 */
	private static UrlConnectionCtl m_urlConnectionCtl = null;
	private static String propsFile = "/assets/connection.properties";
	
	// 通信タイムアウト時間を格納するpropertiesキー名
	private static final String CONNECTION_TIMEOUT_KEY = "connection.timeout";
	// ソケットタイムアウト時間を格納するpropertiesキー名
	private static final String SO_TIMEOUT_KEY = "so.timeout";
	
	// 通信タイムアウト時間 (ms)
	private static final int DEFAULT_CONNECTION_TIMEOUT = 10 * 1000;
	// ソケットタイムアウト時間 (ms)
	private static final int DEFAULT_SO_TIMEOUT = 10 * 1000;
	// アップロード時の書き込みバッファサイズ
	private static final int DEFAULT_BUFFER_SIZE = 10000;
	// 設定された通信タイムアウト時間 (ms)
	private int nConnectionTimeout = DEFAULT_CONNECTION_TIMEOUT;
	// 設定されたソケットタイムアウト時間 (ms)
	private int nSoTimeout = DEFAULT_SO_TIMEOUT;
	
	/**
	 * Header and parameter names used by parseUnauthorizedError to pull the error and
	 * error_description values out of a 401 response.
	 */
	private String HTTP_HEADER_WWW_AUTHENTICATE = "WWW-Authenticate";
	private static final String HTTP_HEADER_AUTHORIZATION = "Authorization";
	private String HTTP_UNAUTHROIZED_ERROR = "error";
	private String HTTP_UNAUTHROIZED_ERROR_DESCRIPTION = "error_description";
	private static final String HTTP_HEADER_PROXY_AUTHORIZATION = "Proxy-Authorization";


	/**
	 * Static and read by the constructor; it defaults to true, so the test TLS objects are built
	 * only if setIsNotTestServer(false) ran before the first getInstance call.
	 */
	private static boolean m_bIsNotTestServer = true;

	/** Set only for a test server, and only on this class's connections while it stays one. */
	private SSLSocketFactory m_testSocketFactory = null;
	/**
	 * Paired with m_testSocketFactory; getHttpURLConnection installs both together on HTTPS
	 * connections, and only when that factory is non-null.
	 */
	private HostnameVerifier m_testHostnameVerifier = null;

	/**
	 * Both must be non-null for getHttpURLConnection to add a Proxy-Authorization header; they are
	 * set through setAuthenticator and only affect connections opened after that call.
	 */
	private String strProxyUserName = null;
	private String strProxyPassword = null;

	/**
	 * Upload progress for doPostMultiPart and doPutMultiPart: the total is the body length, and
	 * the uploaded count grows by each chunk written, so a caller can compute a fraction from the
	 * two getters.
	 */
	private int m_uploadTotalSize = 0;
	private int m_uploadedDataSize = 0;

	/**
	 * Loads the timeout settings and, in test-server mode, builds the TLS objects; whatever is
	 * chosen here is fixed for every later request.
	 */
	private UrlConnectionCtl() {
		// get connection.properties
		Properties profs = new Properties();
		// The leading slash makes getResourceAsStream resolve the path from the classpath root
		// rather than relative to the package; a missing resource returns null and leaves both
		// timeouts at 10 seconds.
		InputStream is = HttpCtl.class.getResourceAsStream(propsFile);
		if (is != null) {
			try {
				// The inner finally closes the stream even when load fails; an IOException from
				// load or close lands in the outer catch and keeps the default timeouts.
				try {
					profs.load(is);
				} finally {
					is.close();
				}
				String strTimeout;
				if (profs.containsKey(CONNECTION_TIMEOUT_KEY)) {
					strTimeout =  profs.getProperty(CONNECTION_TIMEOUT_KEY);

					// 正しく設定値を取得できた場合のみ設定された時間を使用する
					try {
						// Values are in seconds and converted to milliseconds:
						// "connection.timeout=30" gives 30000 ms, while "0", "-5" or "abc" keep
						// the 10000 ms default.
						int nTimeoutTemp = Integer.parseInt(strTimeout);
						if (nTimeoutTemp > 0) {
							nConnectionTimeout = nTimeoutTemp * 1000;
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

				}

				if (profs.containsKey(SO_TIMEOUT_KEY)) {
					strTimeout =  profs.getProperty(SO_TIMEOUT_KEY);
					// 正しく設定値を取得できた場合のみ設定された時間を使用する
					try {
						// Same rule for the read timeout: "so.timeout=20" gives 20000 ms, and a
						// non-positive or unparseable value keeps 10000 ms.
						int nTimeoutTemp = Integer.parseInt(strTimeout);
						if (nTimeoutTemp > 0) {
							nSoTimeout = nTimeoutTemp * 1000;
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// A process-wide property read by HttpURLConnection; with keep-alive off, each request
		// opens its own socket, and disconnect in the request methods closes it.
		System.setProperty("http.keepAlive", "false");
		// Test-server branch: builds a TLS context whose trust manager and hostname verifier come
		// from the inner classes at the end of this class.
		if (!m_bIsNotTestServer) {
			//テスト用にダミー証明書のチェックを無効にする
			X509TrustManager [] tm = { new MyX509TrustManager() };

			//自動ホスト認証
			HostnameVerifier hv = new MyHostnameVerifier();

			SSLContext context = null;
			try {
				context = SSLContext.getInstance("TLS");
			} catch (NoSuchAlgorithmException e2) {
				e2.printStackTrace();
			}

			try {
				// Null key managers mean no client certificate is offered; the tm array replaces
				// the default trust checks, but only on connections that get this context's socket
				// factory.
				context.init(null, tm, new SecureRandom());
			} catch (KeyManagementException e1) {
				e1.printStackTrace();
			}

			// The factory is kept only when a context was obtained, and getHttpURLConnection
			// checks it for null before installing it.
			if (context != null){
				m_testSocketFactory = context.getSocketFactory();
			}
			m_testHostnameVerifier = hv;
		}
	}
	
	/**
	 * Creates the instance on the first call only; that first call fixes the timeouts and the test
	 * TLS state, so any setIsNotTestServer(false) call has to happen earlier.
	 */
	public static UrlConnectionCtl getInstance() {
		if (m_urlConnectionCtl == null) {
			m_urlConnectionCtl = new UrlConnectionCtl();
		}
		return m_urlConnectionCtl;
	}
	
	/**
	 * Returns an opened but unconnected connection with the timeouts and proxy header applied, or
	 * null when the URL is malformed or openConnection throws; callers treat null as "send
	 * nothing" and leave the result at status 0.
	 */
	private HttpURLConnection getHttpURLConnection(String urlString) {
		HttpURLConnection urlConnection = null;

		URL url;
		try {
			url = new URL(urlString);
			if (urlString.toLowerCase().startsWith("https://")) {
				try {
					HttpsURLConnection httpsUrlConnection = null;
					httpsUrlConnection = (HttpsURLConnection) url.openConnection();
					// The static flag is checked again here, so calling setIsNotTestServer(true)
					// later stops the test factory from being applied; switching it to false after
					// construction has no effect, because the factory was never built.
					if (!m_bIsNotTestServer && m_testSocketFactory != null) {
						httpsUrlConnection.setSSLSocketFactory(m_testSocketFactory);
						httpsUrlConnection.setHostnameVerifier(m_testHostnameVerifier);
					}
					urlConnection = httpsUrlConnection;
				} catch (IOException e) {
					e.printStackTrace();
					MyLog.getInstance().writeLog("get HttpsURLConnection failed: " + e.getMessage());
				}
			} else {
				try {
					HttpURLConnection httpUrlConnection = null;
					httpUrlConnection = (HttpURLConnection) url.openConnection();
					urlConnection = httpUrlConnection;
				} catch (IOException e) {
					e.printStackTrace();
					MyLog.getInstance().writeLog("get HttpURLConnection failed: " + e.getMessage());
				}
			}

			// Timeouts and proxy credentials are applied only to a connection that was actually
			// opened; a null from either branch skips this and is returned as is.
			if (urlConnection != null){
				// set Basic authentication of Proxy Server
				if (strProxyUserName != null && strProxyPassword != null) {
					// Base64 of "user:password" without line breaks; for example, "u" and "p" give
					// "u:p", which encodes to "dTpw", and the header becomes "Basic dTpw".
					String base64Str = Base64.encodeToString((strProxyUserName + ":" + strProxyPassword).getBytes(), Base64.NO_WRAP);
					urlConnection.setRequestProperty(HTTP_HEADER_PROXY_AUTHORIZATION, "Basic " + base64Str);
				}

				// setConnectTimeout bounds connection setup and setReadTimeout bounds each wait
				// for response data; either expiring throws SocketTimeoutException, an IOException
				// that the request methods map to 901.
				urlConnection.setConnectTimeout(nConnectionTimeout);
				urlConnection.setReadTimeout(nSoTimeout);

			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			MyLog.getInstance().writeLog("MalformedURLException: " + e.getMessage());
		} 

		return urlConnection;
		
	}	
	
	/**
	 * GET with the current bearer token; the response body ends up in jsonData through
	 * processResponse.
	 */
	public Result doGet(String url) {
		Result result = new Result();
		// A null or empty URL returns status 0 with an empty body, without logging or sending
		// anything.
		if (url == null || url.length() == 0) {
			return result;
		}

		HttpURLConnection urlConnection = null;
		try {
			MyLog.getInstance().writeLog("get url: " + url);
			
			urlConnection = getHttpURLConnection(url);
			if (urlConnection != null) {
				urlConnection.setRequestMethod("GET");				
				// The token is fetched from AccessTokenManager on every call, so a refreshed token
				// is used by the next request without any reset here.
				urlConnection.setRequestProperty(HTTP_HEADER_AUTHORIZATION, "Bearer " + AccessTokenManager.getInstance().getAccessTokenInfo().getAccessToken());
				urlConnection.connect();
				processResponse(urlConnection, result);
			}
		} catch (UnknownHostException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("UnknownHostException: " + e.getMessage());
		} catch (ConnectException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("ConnectException: " + e.getMessage());
		} catch (IOException e) {
			result.setStatusCode(Result.RESULT_CODE_TIME_OUT_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("IOException: " + e.getMessage());
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		
		return result;
	}

	/**
	 * GET with Basic authentication; auth is appended after "Basic " unchanged, so the caller must
	 * pass the credentials already Base64-encoded.
	 */
	public Result doGet(String url,String auth) {
		Result result = new Result();
		if (url == null || url.length() == 0) {
			return result;
		}

		HttpURLConnection urlConnection = null;
		try {
			MyLog.getInstance().writeLog("get url: " + url);
			// Only a placeholder is logged, so the credentials do not reach the log.
			MyLog.getInstance().writeLog("Authorization: (hidden)");
			urlConnection = getHttpURLConnection(url);
			if (urlConnection != null) {
				urlConnection.setRequestMethod("GET");
				urlConnection.setRequestProperty(HTTP_HEADER_AUTHORIZATION, "Basic " + auth);
				urlConnection.connect();
				processResponse(urlConnection, result);
			}
		} catch (UnknownHostException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("UnknownHostException: " + e.getMessage());
		} catch (ConnectException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("ConnectException: " + e.getMessage());
		} catch (IOException e) {
			result.setStatusCode(Result.RESULT_CODE_TIME_OUT_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("IOException: " + e.getMessage());
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return result;
	}
	
	/**
	 * Same as doGet, but no Authorization header is sent at all.
	 */
	public Result doGetRegion(String url) {
		Result result = new Result();
		if (url == null || url.length() == 0) {
			return result;
		}

		HttpURLConnection urlConnection = null;
		try {
			MyLog.getInstance().writeLog("get url: " + url);
			
			urlConnection = getHttpURLConnection(url);
			if (urlConnection != null) {
				urlConnection.setRequestMethod("GET");
				urlConnection.connect();
				processResponse(urlConnection, result);
			}
		} catch (UnknownHostException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("UnknownHostException: " + e.getMessage());
		} catch (ConnectException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("ConnectException: " + e.getMessage());
		} catch (IOException e) {
			result.setStatusCode(Result.RESULT_CODE_TIME_OUT_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("IOException: " + e.getMessage());
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		
		return result;
	}


	/**
	 * GET that hands back the response body as a live stream instead of reading it into a string.
	 */
	public InputStreamResult doGetImage(String url) {
		InputStreamResult result = new InputStreamResult();
		if (url == null || url.length() == 0) {
			return result;
		}
		HttpURLConnection urlConnection = null;
		try {
			MyLog.getInstance().writeLog("get url: " + url);
			
			urlConnection = getHttpURLConnection(url);
			if (urlConnection != null) {
				urlConnection.setRequestMethod("GET");
				urlConnection.setRequestProperty(HTTP_HEADER_AUTHORIZATION, "Bearer " + AccessTokenManager.getInstance().getAccessTokenInfo().getAccessToken());
				urlConnection.connect();
				
				int nStatusCode = urlConnection.getResponseCode();
				result.setStatusCode(nStatusCode);
				MyLog.getInstance().writeLog("status code: " + nStatusCode);
				
				// Only 200 stores a stream; any other status except 401 leaves the stream null and
				// the body unread.
				if (nStatusCode == 200) {		// OKの場合
					result.setInputStream(urlConnection.getInputStream());
				} else if (nStatusCode == 401) {
					parseUnauthorizedError(urlConnection, result);
				}
				
			}
			
		} catch (UnknownHostException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("UnknownHostException: " + e.getMessage());
		} catch (ConnectException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("ConnectException: " + e.getMessage());
		} catch (IOException e) {
			result.setStatusCode(Result.RESULT_CODE_TIME_OUT_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("IOException: " + e.getMessage());
		} finally {
			// On 200 the connection is left open, because disconnecting would close the returned
			// stream; the caller then owns that stream and must close it.
			if (urlConnection != null && result.getInputStream() == null) {
				urlConnection.disconnect();
			}
		}
		
		return result;
	}
	
	/**
	 * POST with a bearer token and no request body; doOutput stays false, so no output stream is
	 * opened.
	 */
	public Result doPost(String url) {
		Result result = new Result();
		if (url == null || url.length() == 0) {
			return result;
		}

		HttpURLConnection urlConnection = null;
		try {
			MyLog.getInstance().writeLog("post url: " + url);
			
			urlConnection = getHttpURLConnection(url);
			if (urlConnection != null) {
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty(HTTP_HEADER_AUTHORIZATION, "Bearer " + AccessTokenManager.getInstance().getAccessTokenInfo().getAccessToken());
				urlConnection.connect();
				
				processResponse(urlConnection, result);
			}
		} catch (UnknownHostException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("UnknownHostException: " + e.getMessage());
		} catch (ConnectException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("ConnectException: " + e.getMessage());
		} catch (IOException e) {
			result.setStatusCode(Result.RESULT_CODE_TIME_OUT_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("IOException: " + e.getMessage());
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		
		return result;		
	}
	
	/**
	 * POST of a JSON object with a bearer token and a JSON Content-Type header.
	 */
	public Result doPost(String url, JSONObject json) {
		Result result = new Result();
		if (url == null || url.length() == 0) {
			return result;
		}

		HttpURLConnection urlConnection = null;
		OutputStream outStream = null;
		try {
			MyLog.getInstance().writeLog("post url: " + url);
			MyLog.getInstance().writeLog("post json data: " + json);
			
			urlConnection = getHttpURLConnection(url);
			if (urlConnection != null) {
				urlConnection.setRequestMethod("POST");		
				// doOutput must be set before connect, or getOutputStream below would fail.
				urlConnection.setDoOutput(true);
				urlConnection.setRequestProperty(HTTP_HEADER_AUTHORIZATION, "Bearer " + AccessTokenManager.getInstance().getAccessTokenInfo().getAccessToken());
				
				urlConnection.setRequestProperty("Content-Type","application/json; charset=UTF-8");

				urlConnection.connect();
				// toString(1) pretty-prints with one space of indent per level, and its
				// JSONException is caught below and reported as 901, like an I/O failure.
				byte[] outByteArray = json.toString(1).getBytes("utf-8");
				outStream = urlConnection.getOutputStream();
				if (outStream != null) {
					outStream.write(outByteArray, 0, outByteArray.length);
					outStream.flush();
				}
				
				processResponse(urlConnection, result);
			}
		} catch (UnknownHostException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("UnknownHostException: " + e.getMessage());
		} catch (ConnectException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("ConnectException" + e.getMessage());
		} catch (IOException e) {
			result.setStatusCode(Result.RESULT_CODE_TIME_OUT_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("IOException: " + e.getMessage());
		} catch (JSONException e) {
			result.setStatusCode(Result.RESULT_CODE_TIME_OUT_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("JSONException: " + e.getMessage());
		} finally {
			// The body stream is closed before disconnect; a failure while closing is only printed
			// and does not change the result.
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		
		return result;
	}
	
	/**
	 * POST of a raw string body in UTF-8; unlike the JSON overload, no Content-Type header is set
	 * here.
	 */
	public Result doPost(String url, String postData) {
		Result result = new Result();
		if (url == null || url.length() == 0) {
			return result;
		}

		HttpURLConnection urlConnection = null;
		OutputStream outStream = null;
		try {
			MyLog.getInstance().writeLog("post url: " + url);
			MyLog.getInstance().writeLog("post data: " + postData);

			
			urlConnection = getHttpURLConnection(url);
			if (urlConnection != null) {
				urlConnection.setRequestMethod("POST");		
				urlConnection.setDoOutput(true);
				urlConnection.setRequestProperty(HTTP_HEADER_AUTHORIZATION, "Bearer " + AccessTokenManager.getInstance().getAccessTokenInfo().getAccessToken());

				urlConnection.connect();
				// The UTF-8 byte length can exceed the character count, so the byte array, not the
				// string, decides how much is written.
				byte[] outByteArray = postData.getBytes("utf-8");
				outStream = urlConnection.getOutputStream();
				if (outStream != null) {
					outStream.write(outByteArray, 0, outByteArray.length);
					outStream.flush();
				}
				processResponse(urlConnection, result);
			}
		} catch (UnknownHostException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("UnknownHostException: " + e.getMessage());
		} catch (ConnectException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("ConnectException: " + e.getMessage());
		} catch (IOException e) {
			result.setStatusCode(Result.RESULT_CODE_TIME_OUT_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("IOException: " + e.getMessage());
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		
		return result;
	}

	/** NotificationHub用のPOSTメソッド */
	public Result doPostNotificationHub(String url, String accessToken) {
		// POST for the notification service, with a bearer token the caller passes in, instead of
		// one read from AccessTokenManager.
		Result result = new Result();
		if (url == null || url.length() == 0) {
			return result;
		}

		HttpURLConnection urlConnection = null;
		try {
			MyLog.getInstance().writeLog("post url: " + url);
			MyLog.getInstance().writeLog("accesstoken data: (hidden)");

			urlConnection = getHttpURLConnection(url);
			if (urlConnection != null) {
				urlConnection.setRequestMethod("POST");
				urlConnection.setDoOutput(true);
				urlConnection.setRequestProperty(HTTP_HEADER_AUTHORIZATION, "Bearer " + accessToken);

				urlConnection.connect();

				// A zero-length body is written, so the request goes out as a POST with output
				// enabled but no content.
				byte[] outData = "".getBytes("utf-8");
				urlConnection.getOutputStream().write(outData, 0, outData.length);
				urlConnection.getOutputStream().flush();
				urlConnection.getOutputStream().close();

				processResponse(urlConnection, result);
			}
		} catch (UnknownHostException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("UnknownHostException: " + e.getMessage());
		} catch (ConnectException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("ConnectException: " + e.getMessage());
		} catch (IOException e) {
			result.setStatusCode(Result.RESULT_CODE_TIME_OUT_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("IOException: " + e.getMessage());
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return result;
	}

	
	/**
	 * POST of a raw string with Basic authentication; as with the GET overload, auth must already
	 * be encoded, and both the body and the credentials are kept out of the log.
	 */
	public Result doPost(String url, String postData, String auth) {

		Result result = new Result();
		if (url == null || url.length() == 0) {
			return result;
		}

		HttpURLConnection urlConnection = null;
		OutputStream outStream = null;
		try {
			MyLog.getInstance().writeLog("post url: " + url);
			MyLog.getInstance().writeLog("post data: (hidden)");
			MyLog.getInstance().writeLog("Authorization: (hidden)");
			urlConnection = getHttpURLConnection(url);
			if (urlConnection != null) {
				urlConnection.setRequestMethod("POST");
				urlConnection.setDoOutput(true);
				urlConnection.setRequestProperty(HTTP_HEADER_AUTHORIZATION, "Basic " + auth);

				urlConnection.connect();
				byte[] outByteArray = postData.getBytes("utf-8");
				outStream = urlConnection.getOutputStream();
				if (outStream != null) {
					outStream.write(outByteArray, 0, outByteArray.length);
					outStream.flush();
				}
				processResponse(urlConnection, result);
			}
		} catch (UnknownHostException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("UnknownHostException: " + e.getMessage());
		} catch (ConnectException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("ConnectException: " + e.getMessage());
		} catch (IOException e) {
			result.setStatusCode(Result.RESULT_CODE_TIME_OUT_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("IOException: " + e.getMessage());
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return result;
	}
	
	
	
	/**
	 * PUT with a bearer token and no body; otherwise the same flow as doPost(url).
	 */
	public Result doPut(String url) {
		Result result = new Result();
		if (url == null || url.length() == 0) {
			return result;
		}

		HttpURLConnection urlConnection = null;
		try {
			MyLog.getInstance().writeLog("put url: " + url);
			
			urlConnection = getHttpURLConnection(url);
			if (urlConnection != null) {
				urlConnection.setRequestMethod("PUT");				
				urlConnection.setRequestProperty(HTTP_HEADER_AUTHORIZATION, "Bearer " + AccessTokenManager.getInstance().getAccessTokenInfo().getAccessToken());

				urlConnection.connect();
				processResponse(urlConnection, result);
			}
		} catch (UnknownHostException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("UnknownHostException: " + e.getMessage());
		} catch (ConnectException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("ConnectException: " + e.getMessage());
		} catch (IOException e) {
			result.setStatusCode(Result.RESULT_CODE_TIME_OUT_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("IOException: " + e.getMessage());
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		
		return result;
	}
	
	/**
	 * PUT of a JSON object; the body is built and sent the same way as in doPost with JSON,
	 * including the 901 mapping for JSONException.
	 */
	public Result doPut(String url, JSONObject json) {
		Result result = new Result();
		if (url == null || url.length() == 0) {
			return result;
		}

		HttpURLConnection urlConnection = null;
		OutputStream outStream = null;
		try {
			MyLog.getInstance().writeLog("put url: " + url);
			MyLog.getInstance().writeLog("put json data: " + json);
			
			urlConnection = getHttpURLConnection(url);
			if (urlConnection != null) {
				urlConnection.setRequestMethod("PUT");		
				urlConnection.setDoOutput(true);
				urlConnection.setRequestProperty(HTTP_HEADER_AUTHORIZATION, "Bearer " + AccessTokenManager.getInstance().getAccessTokenInfo().getAccessToken());
				
				urlConnection.setRequestProperty("Content-Type","application/json; charset=UTF-8");

				urlConnection.connect();
				byte[] outByteArray = json.toString(1).getBytes("utf-8");
				outStream = urlConnection.getOutputStream();
				if (outStream != null) {
					outStream.write(outByteArray, 0, outByteArray.length);
					outStream.flush();
				}
								
				processResponse(urlConnection, result);
			}
		} catch (UnknownHostException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("UnknownHostException: " + e.getMessage());
		} catch (ConnectException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("ConnectException: " + e.getMessage());
		} catch (IOException e) {
			result.setStatusCode(Result.RESULT_CODE_TIME_OUT_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("IOException: " + e.getMessage());
		} catch (JSONException e) {
			result.setStatusCode(Result.RESULT_CODE_TIME_OUT_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("JSONException: " + e.getMessage());
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		
		return result;		
		
	}
	/**
	 * PUT of a raw UTF-8 string with a bearer token and no explicit Content-Type.
	 */
	public Result doPut(String url, String putData) {
		Result result = new Result();
		if (url == null || url.length() == 0) {
			return result;
		}

		HttpURLConnection urlConnection = null;
		OutputStream outStream = null;
		try {
			MyLog.getInstance().writeLog("put url: " + url);
			MyLog.getInstance().writeLog("put data: " + putData);
			
			urlConnection = getHttpURLConnection(url);
			if (urlConnection != null) {
				urlConnection.setRequestMethod("PUT");		
				urlConnection.setDoOutput(true);
				urlConnection.setRequestProperty(HTTP_HEADER_AUTHORIZATION, "Bearer " + AccessTokenManager.getInstance().getAccessTokenInfo().getAccessToken());

				urlConnection.connect();
				byte[] outByteArray = putData.getBytes("utf-8");
				outStream = urlConnection.getOutputStream();
				if (outStream != null) {
					outStream.write(outByteArray, 0, outByteArray.length);
					outStream.flush();
				}
								
				processResponse(urlConnection, result);
			}
		} catch (UnknownHostException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("UnknownHostException: " + e.getMessage());
		} catch (ConnectException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("ConnectException: " + e.getMessage());
		} catch (IOException e) {
			result.setStatusCode(Result.RESULT_CODE_TIME_OUT_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("IOException: " + e.getMessage());
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		
		return result;		
		
	}
	


	/**
	 * PUT with Basic authentication that records only the status code.
	 */
	public Result doPutNoToken(String url, String putData, String auth) {
		Result result = new Result();
		if (url == null || url.length() == 0) {
			return result;
		}

		HttpURLConnection urlConnection = null;
		OutputStream outStream = null;
		try {
			MyLog.getInstance().writeLog("put url: " + url);
			MyLog.getInstance().writeLog("put data: (hidden)");
			MyLog.getInstance().writeLog("Authorization: (hidden)");
			urlConnection = getHttpURLConnection(url);
			if (urlConnection != null) {
				urlConnection.setRequestMethod("PUT");
				urlConnection.setDoOutput(true);
				urlConnection.setRequestProperty(HTTP_HEADER_AUTHORIZATION, "Basic " + auth);

				urlConnection.connect();
				byte[] outByteArray = putData.getBytes("utf-8");
				outStream = urlConnection.getOutputStream();
				if (outStream != null) {
					outStream.write(outByteArray, 0, outByteArray.length);
					outStream.flush();
				}

				// The response body is never read and a 401 is not parsed, so jsonData and the
				// unauthorized fields keep their empty defaults.
				int nStatusCode = urlConnection.getResponseCode();
				result.setStatusCode(nStatusCode);
			}
		} catch (UnknownHostException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("UnknownHostException: " + e.getMessage());
		} catch (ConnectException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("ConnectException: " + e.getMessage());
		} catch (IOException e) {
			result.setStatusCode(Result.RESULT_CODE_TIME_OUT_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("IOException: " + e.getMessage());
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return result;

	}


	
	/**
	 * DELETE with a bearer token and no body; the response is handled by processResponse like the
	 * other methods.
	 */
	public Result doDelete(String url) {
		Result result = new Result();
		if (url == null || url.length() == 0) {
			return result;
		}

		HttpURLConnection urlConnection = null;
		try {
			MyLog.getInstance().writeLog("delete url: " + url);
			
			urlConnection = getHttpURLConnection(url);
			if (urlConnection != null) {
				urlConnection.setRequestMethod("DELETE");				
				urlConnection.setRequestProperty(HTTP_HEADER_AUTHORIZATION, "Bearer " + AccessTokenManager.getInstance().getAccessTokenInfo().getAccessToken());

				urlConnection.connect();
				processResponse(urlConnection, result);
			}
		} catch (UnknownHostException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("UnknownHostException: " + e.getMessage());
		} catch (ConnectException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("ConnectException: " + e.getMessage());
		} catch (IOException e) {
			result.setStatusCode(Result.RESULT_CODE_TIME_OUT_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("IOException: " + e.getMessage());
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		
		return result;
	}
	
	/**
	 * Fills the unauthorized fields of result from the WWW-Authenticate header; a missing or empty
	 * header leaves them as empty strings.
	 */
	private void parseUnauthorizedError(HttpURLConnection connection,Result result) {
		if (connection != null) {
			// get WWW-Authenticate
			String wwwAuthenticateStr = connection.getHeaderField(HTTP_HEADER_WWW_AUTHENTICATE);
			if (wwwAuthenticateStr != null && !wwwAuthenticateStr.isEmpty()) {

				// Example: 'Bearer realm="x", error="invalid_token", error_description="expired"'
				// splits at the commas into three parts, and each part then splits at "=" into a
				// key and a value.
				String [] wwwAuthenticateArray =  wwwAuthenticateStr.split(",");
				if (wwwAuthenticateArray != null) {
					for (int nLoop = 0; nLoop < wwwAuthenticateArray.length; nLoop++) {
						String [] wwwAuthenticateElementArray = wwwAuthenticateArray[nLoop].trim().split("=");
						if (wwwAuthenticateElementArray != null && wwwAuthenticateElementArray.length > 1) {
							String key = wwwAuthenticateElementArray[0].trim();
							// Keeps only the text after the last space, which removes a leading
							// scheme: "Bearer realm" becomes "realm", and " error" becomes
							// "error".
							key = key.substring(key.lastIndexOf(' ') + 1);
							if (key.equalsIgnoreCase(HTTP_UNAUTHROIZED_ERROR)) {
								// Quotes are stripped, so '"invalid_token"' is stored as
								// invalid_token; only the text up to the next "=" is taken, so a
								// value containing "=" or "," is cut short.
								result.setUnauthorizedError(wwwAuthenticateElementArray[1].replace("\"", ""));
							}
							if (key.equalsIgnoreCase(HTTP_UNAUTHROIZED_ERROR_DESCRIPTION)) {
								result.setUnauthorizedErrorDescription(wwwAuthenticateElementArray[1].replace("\"", ""));
							}
						}
					}
				}

			}
		}
	}

	/**
	 * Stores the status code and then either parses the 401 header or reads the whole body into
	 * jsonData; an IOException from getResponseCode propagates to the caller's catch blocks.
	 */
	private void processResponse(HttpURLConnection connection, Result result) throws IOException{
		StringBuffer buffer = new StringBuffer();

		int nStatusCode = connection.getResponseCode();
		result.setStatusCode(nStatusCode);
		MyLog.getInstance().writeLog("status code: " + nStatusCode);

		// A 401 body is not read, so jsonData stays empty and only the unauthorized fields are
		// filled.
		if (nStatusCode == 401) {
			parseUnauthorizedError(connection,result);
		} else {
			try {
				InputStream inputStream = null;
				// Only exactly 200 reads getInputStream; every other status, including other 2xx
				// codes, takes the error-stream branch.
				if (nStatusCode == 200) {		// okの場合
					inputStream = connection.getInputStream();
				} else {

					// getErrorStream can return null, and the null check below then leaves
					// jsonData unchanged.
					inputStream = connection.getErrorStream();
				}

				if (inputStream != null) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
					String line;
					// readLine drops the line breaks, so the lines are joined with no separator: a
					// body "{\n\"a\":1\n}" becomes "{\"a\":1}".
					while ((line = reader.readLine()) != null) {
						buffer.append(line);
					}
					reader.close();

					String jsonData = buffer.toString();
					result.setJsonData(jsonData);

					MyLog.getInstance().writeLog("json data: " + jsonData);
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (nStatusCode == 200) {
					throw e;
				}
			}
		}

	}

	/**
	 * Stores the proxy credentials used by getHttpURLConnection; passing null for either one stops
	 * the Proxy-Authorization header from being added to later connections.
	 */
	public void setAuthenticator(String proxyUserName, String proxyPassword) {
		strProxyUserName = proxyUserName;
		strProxyPassword = proxyPassword;
	}

	/**
	 * Trust manager used only by the test-server TLS context: checkServerTrusted logs the first
	 * certificate and the auth type and returns without throwing, so the handshake goes on.
	 */
	private class MyX509TrustManager implements X509TrustManager{

		public void checkClientTrusted(X509Certificate[] cert,
				String authType) throws CertificateException {
		}

		public void checkServerTrusted(X509Certificate[] cert,
				String authType) throws CertificateException {
			MyLog.getInstance().writeLog("cert: " + cert[0].toString() + ", authType: " + authType);
		}

		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
	 } 

	/**
	 * Hostname verifier for the test-server context: it logs the requested host against the peer
	 * host and returns true.
	 */
	private class MyHostnameVerifier implements HostnameVerifier {

		public boolean verify(String host, SSLSession session) {

			MyLog.getInstance().writeLog("Warning: URL Host: " + host + " vs. " + session.getPeerHost());
			return true;
		}

	 }

	/**
	 * Sends one unauthenticated GET to a fixed probe URL through the current proxy settings and
	 * returns false only when the response status is 407.
	 */
	public boolean proxyAuthenticatorTest() {
		boolean bResult = true;

		String url = "http://proxy-probe.example/";

		Result result = new Result();
		HttpURLConnection urlConnection = null;
		try {

			urlConnection = getHttpURLConnection(url);
			if (urlConnection != null) {
				urlConnection.setRequestMethod("GET");
				// No Authorization header is set, so only the proxy credentials from
				// setAuthenticator take part.
				urlConnection.connect();
				processResponse(urlConnection, result);
			}
		} catch (UnknownHostException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("UnknownHostException: " + e.getMessage());
		} catch (ConnectException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("ConnectException: " + e.getMessage());
		} catch (IOException e) {
			result.setStatusCode(Result.RESULT_CODE_TIME_OUT_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("IOException: " + e.getMessage());
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		// Any other outcome returns true, including a network error (900), a timeout (901), or
		// status 0 when no connection could be opened.
		if (result.getStatusCode() == 407) {
			bResult = false;
		}

		return bResult;
	}

	/**
	 * Can be polled while an upload runs; it holds the body length of the most recent multipart
	 * call.
	 */
	public int getUploadTotalSize() {
		return m_uploadTotalSize;
	}

	public int getUploadedDataSize() {
		return m_uploadedDataSize;
	}

	/**
	 * Sets both progress counters to zero; each multipart call also resets them itself at its
	 * start.
	 */
	public void initUploadInfo() {
		m_uploadTotalSize = 0;
		m_uploadedDataSize = 0;
	}
	
	/**
	 * Streams a ready-made multipart body in chunks with a bearer token while updating the
	 * progress counters; boundary must match the one used to build dataBuf.
	 */
	public Result doPostMultiPart(String url, String boundary, byte [] dataBuf) {
		Result result = new Result();

		// Set before the URL check, so even an empty-URL call resets the progress; dataBuf must be
		// non-null, because its length is read first.
		m_uploadTotalSize = dataBuf.length;
		m_uploadedDataSize = 0;

		if (url == null || url.length() == 0) {
			return result;
		}

		HttpURLConnection urlConnection = null;
		OutputStream outStream = null;

		try {
			MyLog.getInstance().writeLog("post url: " + url);
			MyLog.getInstance().writeLog("post boundary: " + boundary);
			
			urlConnection = getHttpURLConnection(url);
			if (urlConnection != null) {
				urlConnection.setRequestMethod("POST");		
				urlConnection.setDoOutput(true);
				urlConnection.setRequestProperty(HTTP_HEADER_AUTHORIZATION, "Bearer " + AccessTokenManager.getInstance().getAccessTokenInfo().getAccessToken());
				urlConnection.setRequestProperty("Content-Type","multipart/form-data; boundary=" + boundary);
				urlConnection.setRequestProperty("MIME-version", "1.0");
				// Fixed-length streaming sends a Content-Length of dataBuf.length and streams the
				// body instead of buffering all of it first; the loop below has to write exactly
				// that many bytes.
				urlConnection.setFixedLengthStreamingMode(dataBuf.length);

				urlConnection.connect();
				outStream = urlConnection.getOutputStream();
				if (outStream != null) {
					InputStream is = new ByteArrayInputStream(dataBuf);
					byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
					int nReadSize = 0;
					// Chunks of up to 10000 bytes: a 25000-byte body is written as 10000, 10000
					// and 5000, and the uploaded count moves 10000, 20000, 25000.
					while((nReadSize = is.read(buf)) != -1) {
						outStream.write(buf, 0, nReadSize);
						m_uploadedDataSize += nReadSize;
					}
					outStream.flush();
				}
				
				processResponse(urlConnection, result);
			}
		} catch (UnknownHostException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("UnknownHostException: " + e.getMessage());
		} catch (ConnectException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("ConnectException: " + e.getMessage());
		} catch (IOException e) {
			result.setStatusCode(Result.RESULT_CODE_TIME_OUT_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("IOException: " + e.getMessage());
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		
		return result;
	}
	
	/**
	 * Same chunked upload and progress counting as doPostMultiPart, sent with PUT.
	 */
	public Result doPutMultiPart(String url, String boundary, byte [] dataBuf) {
		Result result = new Result();

		m_uploadTotalSize = dataBuf.length;
		m_uploadedDataSize = 0;

		if (url == null || url.length() == 0) {
			return result;
		}

		HttpURLConnection urlConnection = null;
		OutputStream outStream = null;

		try {
			MyLog.getInstance().writeLog("put url: " + url);
			MyLog.getInstance().writeLog("put boundary: " + boundary);
			
			urlConnection = getHttpURLConnection(url);
			if (urlConnection != null) {
				urlConnection.setRequestMethod("PUT");		
				urlConnection.setDoOutput(true);
				urlConnection.setRequestProperty(HTTP_HEADER_AUTHORIZATION, "Bearer " + AccessTokenManager.getInstance().getAccessTokenInfo().getAccessToken());
				urlConnection.setRequestProperty("Content-Type","multipart/form-data; boundary=" + boundary);
				urlConnection.setRequestProperty("MIME-version", "1.0");
				urlConnection.setFixedLengthStreamingMode(dataBuf.length);

				urlConnection.connect();
				outStream = urlConnection.getOutputStream();
				if (outStream != null) {
					InputStream is = new ByteArrayInputStream(dataBuf);
					byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
					int nReadSize = 0;
					while((nReadSize = is.read(buf)) != -1) {
						outStream.write(buf, 0, nReadSize);
						m_uploadedDataSize += nReadSize;
					}
					outStream.flush();
				}
				
				processResponse(urlConnection, result);
			}
		} catch (UnknownHostException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("UnknownHostException: " + e.getMessage());
		} catch (ConnectException e) {
			result.setStatusCode(Result.RESULT_CODE_NETWORK_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("ConnectException: " + e.getMessage());
		} catch (IOException e) {
			result.setStatusCode(Result.RESULT_CODE_TIME_OUT_ERROR);
			e.printStackTrace();
			MyLog.getInstance().writeLog("IOException: " + e.getMessage());
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		
		return result;
	}
	
	/**
	 * Affects TLS setup only if called before the first getInstance; afterwards, it can only turn
	 * the test factory off, through the check in getHttpURLConnection.
	 */
	public static void setIsNotTestServer(boolean isNotTestServer) {
		m_bIsNotTestServer = isNotTestServer;
	}
	
	/**
	 * Outcome of one request; a status of 0 means no request was made, because the URL was empty
	 * or no connection could be opened.
	 */
	public static class Result {
		/**
		 * Values above any HTTP status, so callers can tell local failures apart from server
		 * replies: 900 for an unknown host or refused connection, 901 for other I/O or JSON
		 * failures.
		 */
		public static final int RESULT_CODE_NETWORK_ERROR = 900;
		public static final int RESULT_CODE_TIME_OUT_ERROR = 901;
		public static final int RESULT_CODE_NOTIFICATION_HUB_ERROR = 902;

		public static final int RESULT_CODE_GET_REGION_ERROR_OTHER = 903;	// other ERROR
		public static final int RESULT_CODE_GET_REGION_ERROR_400 = 904;
				
		private int statusCode = 0;
		/**
		 * Stays an empty string unless processResponse read a body, so callers can parse it
		 * without a null check for results built here.
		 */
		private String jsonData = "";
		private String unauthorizedError = "";
		private String unauthorizedErrorDescription = "";
		
		
		public int getStatusCode(){
			return statusCode;
		}
		public void setStatusCode(int statusCode){
			this.statusCode = statusCode;
		}
		public String getJsonData(){
			return jsonData;
		}
		public void setJsonData(String jsonData){
			this.jsonData = jsonData;
		}
		public String getUnauthorizedError(){
			return unauthorizedError;		
		}
		public void setUnauthorizedError(String unauthorizedError){
			this.unauthorizedError = unauthorizedError;
		}
		public String getUnauthorizedErrorDescription(){
			return unauthorizedErrorDescription;		
		}
		public void setUnauthorizedErrorDescription(String unauthorizedErrorDescription){
			this.unauthorizedErrorDescription = unauthorizedErrorDescription;
		}
	}
	
	/**
	 * Result for doGetImage; inputStream is non-null only for a 200 response, and the caller must
	 * close it, because the connection is left open for it.
	 */
	public static class InputStreamResult extends Result {
		private InputStream inputStream = null;
		
		public InputStream getInputStream() {
			return inputStream;
		}
		
		public void setInputStream(InputStream inputStream){
			this.inputStream = inputStream;
		}
	}
	
}
