/*
 * Wraps a cloud scanning service's REST API for an Android client. Each public method checks its
 * arguments, builds a URL from the region base URL, an API version path and a resource name, and
 * may build a form or JSON body; it then hands these to a dedicated task object. Most methods
 * return an SCloudError as soon as the task is started, so code 0 only means the arguments passed
 * the checks. getImage is the exception: it returns a stream or throws. State is shared through
 * two static fields and the AccessTokenManager and RegionEndpointUrlManager singletons, which the
 * constructor fills, so construct an instance before calling anything else.
 */
package com.belnonex.pfu.scloud;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SCloudRest Class (It is implemented the use of Rest API of ScanSnap Cloud.)
 * 
 */
@SuppressWarnings("deprecation")
public class SCloudRest
{
	/**
	 * Used by putAcceptableUsePolicy. Only this value leaves the second license false; every other
	 * value, including 2, agrees to both licenses.
	 */
	public static final int AGREED_TO_V3LICENSE = 1;

	/**
	 * putAcceptableUsePolicy compares against this value, but its branch builds the same body as
	 * an unknown type.
	 */
	public static final int AGREED_TO_SCANSNAP_ACCOUNT_LICENSE = 2;

	/**
	 * Passed as callTiming to addMobileDevice, which sends it as call_timing "0". The only other
	 * accepted value is 1, which is sent as "1".
	 */
	public static final int CALL_TIMING_FIRST_TIME_LOGIN = 0;

	public static final int CALL_TIMING_NOT_FIRST_TIME_LOGIN = 1;

	/**
	 * Certificate selectors for addMobileDevice. It accepts exactly these six values and sends
	 * each one as a fixed text such as domestic or overseas_eu.
	 */
	public static final int CERTIFICATE_DOMESTIC = 1;

	public static final int CERTIFICATE_OVERSEAS_US = 2;

	public static final int CERTIFICATE_OVERSEAS_EU = 3;

	public static final int CERTIFICATE_DOMESTIC_EVAL = 4;
  public static final int CERTIFICATE_OVERSEAS_EVAL_US = 5;
  public static final int CERTIFICATE_OVERSEAS_EVAL_EU = 6;

	/**
	 * Paging directions for getBatchList. DEFAULT is accepted but adds no direction parameter to
	 * the query.
	 */
	public static final int GET_BATCH_LIST_DIRECTION_DEFAULT = 0;

	public static final int GET_BATCH_LIST_DIRECTION_NEWER = 1;

	public static final int GET_BATCH_LIST_DIRECTION_OLDER = 2;

	/**
	 * getDocumentList tests the literal values 0, 1 and 2 rather than these names, so the names
	 * must keep these values.
	 */
	public static final int GET_DOCUMENT_LIST_DIRECTION_DEFAULT = 0;

	public static final int GET_DOCUMENT_LIST_DIRECTION_NEWER = 1;

	public static final int GET_DOCUMENT_LIST_DIRECTION_OLDER = 2;

	/**
	 * Face selectors for postImage, sent as front or back. Any other value returns code 1.
	 */
	public static final int IMAGE_FACE_FRONT = 1;

	public static final int IMAGE_FACE_BACK = 2;

	public static final String LOCALE_TYPE_EN_US = "en_US";
  public static final String LOCALE_TYPE_FR_CA = "fr_CA";
  public static final String LOCALE_TYPE_EN_CA = "en_CA";
  public static final String LOCALE_TYPE_JA_JP = "ja_JP";

	/**
	 * Operating system codes accepted by addMobileDevice and sent unchanged as the numeric ostype
	 * field. The values are not consecutive, so validation lists each one.
	 */
	public static final int OS_TYPE_ANDROID = 1;
	
	public static final int OS_TYPE_MAC = 2;

  public static final int OS_TYPE_IOS = 0;
  public static final int OS_TYPE_PC = 9;

	/**
	 * Equals the literal 1 that getScanSetting turns into mode=longpush.
	 */
	public static final int SCAN_SETTING_MODE_LONG_PUSH = 1;

	private static final String APIVer_V6 = "/api/v6/";

	private static final String APIVer_V7 = "/api/v7/";

	/**
	 * Version path used only by the two image-processing setting calls.
	 */
	private static final String APIVer_V8 = "/api/v8/";

  /**
   * Version path used by the first addDevice overload, addMobileDevice and setActivation. The
   * matching get and delete calls stay on the default version.
   */
  private static final String APIVer_V10 = "/api/v10/";

  /**
   * Version path used only by getExternalServicesList.
   */
  private static final String APIVer_V11 = "/api/v11/";

	/**
	 * Default version path. Most requests here place it between the region base URL and the
	 * resource name, giving base + /api/v5/ + batch.
	 */
	static final String APIVer = "/api/v5/";

  static final String URI_REGION = "/api/region";

	static final String URI_OAUTH2_TOKEN = "/api/oauth2/token";

  static final String URI_NOTIFICATION_HUB = "notificationhub";

  static final String URI_VERSION_CHECK = "versioncheck";

	/**
	 * One resource name shared by getAccount, deleteAccount and every mode-based account update.
	 * The URL is the same for all of them; only the body's mode value differs from method to
	 * method.
	 */
	static final String URI_ACCOUNT = "account";

	static final String URI_ACCOUNT_NO_TOKEN = "accountnotoken";

	static final String URI_HIERARCH_INFO = "hierarchyinfo";

	static final String URI_FIRM_INFO = "firminfo";

	private static final String URI_ACTIVATION = "activation";

	private static final String URI_IMAGE = "image";

	private static final String URI_DEVICE = "device";

	private static final String URI_MOBILE_DEVICE = "mobiledevice";

	private static final String URI_ACCOUNT_CHECK = "accountcheck";

	private static final String URI_SCAN_SETTING = "scansetting";

	private static final String URI_SCAN_LOG = "scanlog";

	private static final String URI_BATCH = "batch";

	private static final String URI_CAMERA_SETTINGS = "camerasettings";

	private static final String URI_IMAGE_PROCESSING_SETTING = "imageprocessingsetting";

	private static final String URI_EXTERNAL_SERVICES_SETTING = "externalservice";

	private static final String URI_DOCUMENT = "document";

  static final String URI_COUNTRY_INFO = "countryinfo";

  private static final String URI_PURCHASELOCKS = "purchaselocks";

  private static final String URI_SUBSCRIPTIONUSERS = "subscriptionusers";

  private static final String URI_PRODUCTS = "products";

  private static final String URI_ACCEPTABLE_USE_POLICY = "acceptableusepolicy";

    private static final String URI_PROFILES = "profiles";

  private static final String URI_NONCE = "nonce";

  static final String URI_LICENSE_DOCUMENT_URL = "licensedocumenturl";


	/**
	 * Static, so every instance shares it. Each construction replaces the context that all later
	 * tasks receive, whichever instance starts them.
	 */
	private static Context m_context;

	/**
	 * Static server address set by the constructor and setCloudServer. The request URLs built in
	 * this class take their base from RegionEndpointUrlManager instead.
	 */
	private static String m_cloudServer;

	/**
	 * Arguments are checked in the order server, client ID, client secret, locale, context, then
	 * the server's scheme. The first failure throws SCloudException code 1 before any shared state
	 * changes. Only after every check passes are the static fields overwritten and the token info
	 * and client credentials pushed into AccessTokenManager.
	 */
	public SCloudRest(String cloudServer, String clientID, String clientSecret, String locale, AccessTokenInfo accTokenInfo, Context context)
		throws SCloudException
	{
		if (cloudServer == null || cloudServer.isEmpty()) {
      throw new SCloudException(1, "cloudServer can not be null or empty");
    }

		if(clientID == null || clientID.equalsIgnoreCase("")){
      throw new SCloudException(1, "parameter clientID can not be null or empty.");
		}

		if (clientSecret == null || clientSecret.equalsIgnoreCase("")){
      throw new SCloudException(1, "parameter clientSecret can not be null or empty.");
		}

		if (locale == null || locale.equalsIgnoreCase("")) {
      throw new SCloudException(1, "parameter locale can not be null or empty.");
		}

		if (context == null) {
      throw new SCloudException(1, "context can not be null ");
		}

		if (!cloudServer.toLowerCase().startsWith("http://") &&
			!cloudServer.toLowerCase().startsWith("https://")) {
      throw new SCloudException(1, "cloudServer is invalid");
		}

		m_context = context;
    m_cloudServer = cloudServer;

    // These singletons hold one value for the whole process, so the token info and credentials set
    // here replace those of any earlier instance. A null accTokenInfo is still passed on.
    AccessTokenManager.getInstance().setAccessTokenInfo(accTokenInfo);
    AccessTokenManager.getInstance().setClientID(clientID);
    AccessTokenManager.getInstance().setClientSecret(clientSecret);

    // Region URLs are copied only when token info was supplied. Otherwise the region manager keeps
    // whatever it already held.
    if(accTokenInfo != null){
      String regionSCloudUrl = accTokenInfo.getRegionSCloudUrl();
      String regionAuthorizationUrl = accTokenInfo.getRegionAuthorizationUrl();
      String regionNotificationUrl = accTokenInfo.getRegionNotificationUrl();

      // Missing region URLs become empty strings. A later URL then starts with /api/v5/ rather
      // than with the text null.
      regionSCloudUrl = (regionSCloudUrl != null) ? regionSCloudUrl : "";
      regionAuthorizationUrl = (regionAuthorizationUrl != null) ? regionAuthorizationUrl : "";
      regionNotificationUrl = (regionNotificationUrl != null) ? regionNotificationUrl : "";

      RegionEndpointUrlManager.getInstance().setRegionSCloudUrl(regionSCloudUrl);
      RegionEndpointUrlManager.getInstance().setRegionAuthorizationUrl(regionAuthorizationUrl);
      RegionEndpointUrlManager.getInstance().setRegionNotificationUrl(regionNotificationUrl);
    }

    // The locale is stored as given and is set even when no token info was supplied. The zh_TW and
    // zh_CN rewriting used by setServerDomain and getCountryInfo is not applied here.
    RegionEndpointUrlManager.getInstance().setLocale(locale);
	}

	/**
	 * Checks a new server domain and locale and starts a task with both. Code 0 reflects only
	 * these checks, not the outcome of the task.
	 */
	public SCloudError setServerDomain(String domain, String locale)
	{
		if (domain == null || domain.isEmpty()) {
      return new SCloudError(1, "domain can not be null");
    }

		// Same case-insensitive scheme check as the constructor, but failures are returned as code
		// 1 instead of thrown.
		if ((domain.toLowerCase().startsWith("http://") != true) &&
			(domain.toLowerCase().startsWith("https://") != true)) {
      return new SCloudError(1, "domain is invalid");
		}

		if (locale == null || locale.equalsIgnoreCase("")) {
      return new SCloudError(1, "parameter locale can not be null or empty.");
		}

    // Two Chinese locales are rewritten before sending; for example, zh_cn in any letter case
    // becomes zh-CN_CN. Every other locale passes through unchanged.
    if (locale.equalsIgnoreCase("zh_TW"))
      locale = "zh-TW_TW";
    else if(locale.equalsIgnoreCase("zh_CN"))
      locale = "zh-CN_CN";

    // Domain and locale are the task's two string arguments, in this order.
    new SetServerDomainAsyncTask(m_context).execute(new String[] { domain, locale });

    return new SCloudError(0, "");
	}

	/**
	 * Package-level accessors for the static fields. Other classes in the package therefore see
	 * the context and server of the most recently constructed instance.
	 */
	static Context getContext()
	{
		return m_context;
	}

	static String getCloudServer()
	{
		return m_cloudServer;
	}

	static void setCloudServer(String cloudServer)
	{
    m_cloudServer = cloudServer;
	}

	/**
	 * Builds a batch-list query. Each parameter appears only when set, always in the order count,
	 * start_id, direction, start_date, with ? before the first and & before the rest. For example,
	 * count 20, startID b7, direction OLDER and no date give
	 * <region>/api/v5/batch?count=20&start_id=b7&direction=older. With all defaults the URL has no
	 * query at all.
	 */
	SCloudError getBatchList(int count, String startID, int direction, String startDate)
	{
    // Every user-level call begins with this check. When no token info is held it returns code 2
    // without building anything; argument errors use code 1.
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    // Zero is allowed and means no count parameter. Only negative counts are rejected.
    if (count < 0) {
      return new SCloudError(1, "count must >= 0");
    }

    if ((direction != GET_BATCH_LIST_DIRECTION_NEWER) 
    		&& (direction != GET_BATCH_LIST_DIRECTION_OLDER)
    		&& (direction != GET_BATCH_LIST_DIRECTION_DEFAULT)) {
      return new SCloudError(1, "direction is invalid");
    }

    // The date is checked only by parsing it with the yyyyMMddHHmmss pattern. The caller's own
    // text, not a reformatted one, is what goes into the URL.
    if ((startDate != null) && !startDate.isEmpty()) {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
      try {
        sdf.parse(startDate);
      } catch (ParseException e) {
        e.printStackTrace();
        return new SCloudError(1, "startDate is invalid");
      }
    }

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_BATCH;

    // These flags decide which parameters appear. isQAdded then records whether ? has been
    // written, so each later parameter gets the right separator.
    boolean isParamCountSet = (count > 0) ? true : false;
    boolean isParamStartIDSet = ((startID != null) && !startID.equalsIgnoreCase("")) ? true : false;
    boolean isParamDirectionSet = ((direction == GET_BATCH_LIST_DIRECTION_NEWER) || (direction == GET_BATCH_LIST_DIRECTION_OLDER)) ? true : false;
    boolean isParamStartDateSet = ((startDate != null) && !startDate.isEmpty()) ? true : false;

    boolean isQAdded = false;

    if (isParamCountSet) {
      REQ_URL += ("?count=" + count);
      isQAdded = true;
    }

    // start_id is appended exactly as given, so it must already be valid inside a query string.
    if (isParamStartIDSet) {
      if (isQAdded) {
        REQ_URL += ("&start_id=" + startID);
      } else {
        REQ_URL += ("?start_id=" + startID);
        isQAdded = true;
      }
    }

    // Only NEWER and OLDER reach this block, so the else branch always means older.
    if (isParamDirectionSet) {
      if (isQAdded) {
        if (direction == GET_BATCH_LIST_DIRECTION_NEWER) {
          REQ_URL += ("&direction=newer");
        } else {
          REQ_URL += ("&direction=older");
        }
      } else {
        if (direction == GET_BATCH_LIST_DIRECTION_NEWER) {
          REQ_URL += ("?direction=newer");
        } else {
          REQ_URL += ("?direction=older");
        }
        isQAdded = true;
      }
    }

    // start_date is the last parameter, so the separator flag is not updated after it.
    if (isParamStartDateSet) {
      if (isQAdded) {
        REQ_URL += "&start_date=" + startDate;
      } else {
        REQ_URL += "?start_date=" + startDate;
      }
    }

    // The URL is the task's only argument. The batch list arrives through the task, not through
    // the return value.
    new GetBatchListAsyncTask(m_context).execute(new String[] { REQ_URL });
		return new SCloudError(0, "");
	}

	/**
	 * Deletes one batch by appending its ID as a path segment, for example
	 * <region>/api/v5/batch/b7. The batch URL without an ID is used by postBatch.
	 */
	SCloudError deleteBatch(String batchID)
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    if(batchID == null || batchID.equalsIgnoreCase("")){
      return new SCloudError(1, "parameter batchID can not be null or empty.");
    }

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_BATCH + "/" + batchID;

    new DeleteBatchAsyncTask(m_context).execute(new String[] { REQ_URL });

    return new SCloudError(0, "");
	}

	/**
	 * Same pattern as getBatchList, with six optional parameters in the order document_id, count,
	 * document_type, status, start_id, direction; 0 or empty means omitted. Codes are turned into
	 * text: document types 1 to 5 become document, card, receipt, photo, unclassified; statuses 5,
	 * 6, 7 become the three error names; directions 1 and 2 become newer and older. For example,
	 * count 10 and type 2 with the rest unset give .../document?count=10&document_type=card.
	 */
	public SCloudError getDocumentList(String queryStr1, int count, int documentType, int status, String startID, int direction)
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    // queryStr1 is the document ID filter. When present it is always the first parameter and
    // therefore always follows ?.
    boolean isQ1Set = ((queryStr1 != null) && !queryStr1.equals("")) ? true : false;

    if (count < 0) {
      return new SCloudError(1, "count must >= 0");
    }

    String paramDocType = "";

    boolean isDocTypeSet = (documentType != 0) ? true : false;
    if (isDocTypeSet) {
      if (documentType == 1) {
        paramDocType = "document";
      } else if (documentType == 2) {
        paramDocType = "card";
      } else if (documentType == 3) {
        paramDocType = "receipt";
      } else if (documentType == 4) {
        paramDocType = "photo";
      } else if (documentType == 5) {
        paramDocType = "unclassified";
      } else {
        return new SCloudError(1, "documentType is invalid");
      }
    }

    // Only the three error statuses can be filtered. Status codes 1 to 4 are rejected just like
    // unknown values.
    String paramStatus = "";
    boolean isStatusSet = (status != 0) ? true : false;
    if (isStatusSet) {
      if (status == 5) {
        paramStatus = "scan_error";
      } else if (status == 6) {
        paramStatus = "image_process_error";
      } else if (status == 7) {
        paramStatus = "release_error";
      } else {
        return new SCloudError(1, "status is invalid");
      }
    }

    String paramDirection = "";
    boolean isParamDirectionSet = (direction != 0) ? true : false;
    if (isParamDirectionSet) {
      if (direction == 1) {
        paramDirection = "newer";
      } else if (direction == 2) {
        paramDirection = "older";
      } else {
        return new SCloudError(1, "direction is invalid");
      }
    }

    // Every code is validated before the URL is built, so an invalid value never starts a task.
    boolean isCountSet = (count > 0) ? true : false;
    boolean isParamStartIDSet = ((startID != null) && !startID.isEmpty()) ? true : false;

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_DOCUMENT;

    boolean isQAdded = false;

    if (isQ1Set)
    {
      REQ_URL += ("?document_id=" + queryStr1);
      isQAdded = true;
    }

    if (isCountSet) {
      if (isQAdded) {
        REQ_URL += ("&count=" + count);
      } else {
        REQ_URL += ("?count=" + count);
        isQAdded = true;
      }
    }

    if (isDocTypeSet) {
      if (isQAdded) {
        REQ_URL += ("&document_type=" + paramDocType);
      } else {
        REQ_URL += ("?document_type=" + paramDocType);
        isQAdded = true;
      }
    }

    if (isStatusSet) {
      if (isQAdded) {
        REQ_URL += ("&status=" + paramStatus);
      } else {
        REQ_URL += ("?status=" + paramStatus);
        isQAdded = true;
      }
    }

    if (isParamStartIDSet) {
      if (isQAdded) {
        REQ_URL += ("&start_id=" + startID);
      } else {
        REQ_URL += ("?start_id=" + startID);
        isQAdded = true;
      }
    }

    if (isParamDirectionSet) {
      if (isQAdded) {
        REQ_URL += ("&direction=" + paramDirection);
      } else {
        REQ_URL += ("?direction=" + paramDirection);
        isQAdded = true;
      }
    }

    new GetDocumentListAsyncTask(m_context).execute(new String[] { REQ_URL });
    return new SCloudError(0, "");
	}

  /**
   * Identical to getDocumentList except that queryStr1 is sent as pdf_unit_id instead of
   * document_id. Any change to the parameters should be made in both methods.
   */
  public SCloudError getDocumentListByUnitID(String queryStr1, int count, int documentType, int status, String startID, int direction)
  {
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    boolean isQ1Set = ((queryStr1 != null) && !queryStr1.equals("")) ? true : false;

    if (count < 0) {
      return new SCloudError(1, "count must >= 0");
    }

    String paramDocType = "";
    boolean isDocTypeSet = (documentType != 0) ? true : false;
    if (isDocTypeSet) {
      if (documentType == 1) {
        paramDocType = "document";
      } else if (documentType == 2) {
        paramDocType = "card";
      } else if (documentType == 3) {
        paramDocType = "receipt";
      } else if (documentType == 4) {
        paramDocType = "photo";
      } else if (documentType == 5) {
        paramDocType = "unclassified";
      } else {
        return new SCloudError(1, "documentType is invalid");
      }
    }

    String paramStatus = "";
    boolean isStatusSet = (status != 0) ? true : false;
    if (isStatusSet) {
      if (status == 5) {
        paramStatus = "scan_error";
      } else if (status == 6) {
        paramStatus = "image_process_error";
      } else if (status == 7) {
        paramStatus = "release_error";
      } else {
        return new SCloudError(1, "status is invalid");
      }
    }

    String paramDirection = "";
    boolean isParamDirectionSet = (direction != 0) ? true : false;
    if (isParamDirectionSet) {
      if (direction == 1) {
        paramDirection = "newer";
      } else if (direction == 2) {
        paramDirection = "older";
      } else {
        return new SCloudError(1, "direction is invalid");
      }
    }

    boolean isCountSet = (count > 0) ? true : false;
    boolean isParamStartIDSet = ((startID != null) && !startID.isEmpty()) ? true : false;

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_DOCUMENT;

    boolean isQAdded = false;

    if (isQ1Set)
    {
      REQ_URL += ("?pdf_unit_id=" + queryStr1);
      isQAdded = true;
    }

    if (isCountSet) {
      if (isQAdded) {
        REQ_URL += ("&count=" + count);
      } else {
        REQ_URL += ("?count=" + count);
        isQAdded = true;
      }
    }

    if (isDocTypeSet) {
      if (isQAdded) {
        REQ_URL += ("&document_type=" + paramDocType);
      } else {
        REQ_URL += ("?document_type=" + paramDocType);
        isQAdded = true;
      }
    }

    if (isStatusSet) {
      if (isQAdded) {
        REQ_URL += ("&status=" + paramStatus);
      } else {
        REQ_URL += ("?status=" + paramStatus);
        isQAdded = true;
      }
    }

    if (isParamStartIDSet) {
      if (isQAdded) {
        REQ_URL += ("&start_id=" + startID);
      } else {
        REQ_URL += ("?start_id=" + startID);
        isQAdded = true;
      }
    }

    if (isParamDirectionSet) {
      if (isQAdded) {
        REQ_URL += ("&direction=" + paramDirection);
      } else {
        REQ_URL += ("?direction=" + paramDirection);
        isQAdded = true;
      }
    }

    new GetDocumentListByUnitIDAsyncTask(m_context).execute(new String[] { REQ_URL });
    return new SCloudError(0, "");
  }

	/**
	 * Fetches one document, with its ID inserted as a path segment exactly as given.
	 */
	public SCloudError getDocument(String documentID)
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    if(documentID == null || documentID.equals("")){
      return new SCloudError(1, "parameter documentID can not be null or empty.");
    }
    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_DOCUMENT + "/" + documentID;

    new GetDocumentAsyncTask(m_context).execute(new String[] { REQ_URL });
    return new SCloudError(0, "");
	}

	/**
	 * Deletes a document or a PDF unit by ID. The flag is appended as text, for example
	 * .../document/d1?isPdfUnitId=true, so one path serves both kinds.
	 */
	public SCloudError deleteDocument(String documentID, boolean isPdfUnitId)
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    if(documentID == null || documentID.equals("")){
      return new SCloudError(1, "parameter documentID can not be null or empty.");
    }
    String paraURL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_DOCUMENT + "/" + documentID;

    String REQ_URL = paraURL + "?isPdfUnitId=" + isPdfUnitId;

    new DeleteDocumentAsyncTask(m_context).execute(new String[] { REQ_URL });
    return new SCloudError(0, "");
	}

	/**
	 * Only the first vararg is used, sent as prof_id. With no argument the URL has no query; extra
	 * arguments are ignored.
	 */
	public SCloudError getImageProcessingSetting(String... profID)
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer_V8 + URI_IMAGE_PROCESSING_SETTING;

    if (profID.length != 0) {
      REQ_URL += ("?prof_id=" + profID[0]);
    }

    new GetImageProcessingSettingAsyncTask(m_context).execute(new String[] { REQ_URL });
    return new SCloudError(0, "");
	}

	/**
	 * Builds one JSON body: the global file-name and feed settings at the top level, plus one
	 * nested object per document-type key. It posts the body to the v8 URL. Entries are validated
	 * one by one while the JSON is built, so the first invalid value returns code 1 and no task
	 * starts. HashMap iteration order is unspecified, so when several entries are invalid, which
	 * error is reported can vary.
	 */
	public SCloudError setImageProcessingSetting(HashMap<String, ProcessingSettingInfo> settingInfo, boolean bUseDefault, int nFileNameRules, int nFileNameDateFormat, boolean bFileNameDateOption, String fileNameFixed, int nFileNameDateType, int nFeed, boolean bIsReleaseHold, boolean bRemoveStreak)
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    if ((settingInfo == null) || settingInfo.isEmpty()) {
      return new SCloudError(1, "parameter map can not be null or empty.");
    }

    // File-name rules accept 0 to 2, date formats 0 to 8 and date types 0 to 1. The same ranges
    // are checked again for each entry's own values further down.
    if ((nFileNameRules != 0) && (nFileNameRules != 1) && (nFileNameRules != 2)) {
      return new SCloudError(1, "parameter nFileNameRules is invalid.");
    }

    if ((nFileNameDateFormat != 0) && (nFileNameDateFormat != 1) && (nFileNameDateFormat != 2) 
    		&& (nFileNameDateFormat != 3) && (nFileNameDateFormat != 4) && (nFileNameDateFormat != 5) 
    		&& (nFileNameDateFormat != 6) && (nFileNameDateFormat != 7) && (nFileNameDateFormat != 8)) {
      return new SCloudError(1, "parameter nFileNameDateFormat is invalid.");
    }

    if ((nFileNameDateType != 0) && (nFileNameDateType != 1)) {
      return new SCloudError(1, "parameter nFileNameDateType is invalid.");
    }
    // Feed codes 0, 1 and 2 are written below as normal, continuous and manual.
    if ((nFeed != 0) && (nFeed != 1) && (nFeed != 2)) {
      return new SCloudError(1, "parameter nFeed is invalid.");
    }

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer_V8 + URI_IMAGE_PROCESSING_SETTING;

    JSONObject json = new JSONObject();
    try {
      json.put("use_default", bUseDefault);
      // Numeric settings are sent as strings, so 2 becomes "2". The boolean options stay JSON
      // booleans.
      json.put("filename_rules", "" + nFileNameRules);
      json.put("filename_date_format", "" + nFileNameDateFormat);
      json.put("filename_date_option", bFileNameDateOption);

      // A null fixed file name is sent as an empty string, so the key is always present.
      if (fileNameFixed == null) {
        json.put("filename_fixed", "");
      } else {
        json.put("filename_fixed", fileNameFixed);
      }

      json.put("filename_datetype", "" + nFileNameDateType);
      if(nFeed == 0){
        json.put("feed", "normal");
      }
      else if(nFeed == 1){
        json.put("feed", "continuous");
      }
      else if(nFeed == 2){
        json.put("feed", "manual");
      }
      else{
        json.put("feed", "normal");
      }
      json.put("is_release_hold", bIsReleaseHold);
      json.put("remove_streak", bRemoveStreak);

    }
    catch (JSONException e) {
      e.printStackTrace();
      return new SCloudError(1, "JSONException." + e.getMessage());
    }

    // Each map key becomes a top-level property of the same JSON object that holds the global
    // fields. Only the five type names are allowed, compared without regard to case.
    for (Map.Entry<String, ProcessingSettingInfo> entrySet : settingInfo.entrySet())
    {
      String key = entrySet.getKey();

      if (key == null) {
        return new SCloudError(1, "parameter map contains null Key.");
      }

      // The key is matched without regard to case but written into the JSON with the caller's own
      // casing, so Card stays Card.
      if ((key.equalsIgnoreCase("card") != true) && (key.equalsIgnoreCase("receipt") != true) 
       && (key.equalsIgnoreCase("photo") != true) && (key.equalsIgnoreCase("document") != true) 
       && (key.equalsIgnoreCase("unclassified") != true)) {
        return new SCloudError(1, "parameter map contains invalid Key.");
      }

      JSONObject jsonValue = new JSONObject();

      ProcessingSettingInfo value = entrySet.getValue();

      if (value == null) {
        return new SCloudError(1, "parameter map contains null value.");
      }

      // Each numeric option is translated into the text the body uses. The try block covers every
      // put for this entry, so a JSONException also stops the whole call.
      String FileFormat = "";
      try {
        // File format 0 is sent as jpeg and 1 as pdf. No other value is accepted.
        if (value.getFileFormat() == 0) {
          FileFormat = "jpeg";
        }
        else if (value.getFileFormat() == 1) {
          FileFormat = "pdf";
        }
        else
        {
          return new SCloudError(1, "Invalid file format.");
        }

        // The PDF split value is required and non-empty and is passed through unchanged.
        String PdfFileSplit = value.getPdfFileSplit();
        if ((PdfFileSplit == null) || PdfFileSplit.equals("")) {
          return new SCloudError(1, "Invalid pdf file split.");
        }

        // Resolution codes rise with quality: 0 auto, 1 normal, 2 fine, 3 superfine.
        String Resolution = "";

        if(value.getResolution() == 3){
          Resolution = "superfine";
        }else if(value.getResolution() == 2){
          Resolution = "fine";
        }else if(value.getResolution() == 1){
          Resolution = "normal";
        }else if(value.getResolution() == 0){
          Resolution = "auto";
        }else{
          return new SCloudError(1, "Invalid Resolution.");
        }

        // Color codes: 0 auto, 1 color, 2 gray, 3 monochrome.
        String ColorMode = "";

        if(value.getColorMode() == 3){
          ColorMode = "monochrome";
        }else if(value.getColorMode() == 2){
          ColorMode = "gray";
        }else if(value.getColorMode() == 1){
          ColorMode = "color";
        }else if(value.getColorMode() == 0){
          ColorMode = "auto";
        }else{
          return new SCloudError(1, "Invalid colorMode.");
        }

        // Scanning side 0 means both sides and 1 means a single side. The result is sent under
        // paper_handling.
        String ScanningSide = "";

        if(value.getScanningSide() == 1){
          ScanningSide = "single";
        }else if(value.getScanningSide() == 0){
          ScanningSide = "both";
        }else{
          return new SCloudError(1, "Invalid ScanningSide.");
        }

        // Compression runs the opposite way from resolution: 0 is high and 4 is low. The result is
        // sent under quality.
        String Compression = "";

        if(value.getCompression() == 4){
          Compression = "low";
        }else if(value.getCompression() == 3){
          Compression = "lowermiddle";
        }else if(value.getCompression() == 2){
          Compression = "middle";
        }else if(value.getCompression() == 1){
          Compression = "uppermiddle";
        }else if(value.getCompression() == 0){
          Compression = "high";
        }else{
          return new SCloudError(1, "Invalid Compression.");
        }

        // Both external service names must be non-empty. An empty value stops the call here
        // instead of sending a partial entry.
        String ExternalService = value.getExternalService();
        if((ExternalService == null) || ExternalService.isEmpty()){
          return new SCloudError(1, "Invalid ExternalService.");
        }

        String SyncExternalService = value.getSyncExternalService();
        if ((SyncExternalService == null) || SyncExternalService.isEmpty()) {
          return new SCloudError(1, "Invalid SyncExternalService.");
        }
        // OCR language accepts 0 to 4 and 10 to 31 and sends the same number as decimal text. The
        // values 5 to 9, negatives and anything above 31 are rejected.
        String OcrLang = null;
        switch(value.getOcrLang()){
          case 0:
            OcrLang = "0";
            break;
          case 1:
            OcrLang = "1";
            break;
          case 2:
            OcrLang = "2";
            break;
          case 3:
            OcrLang = "3";
            break;
          case 4:
            OcrLang = "4";
            break;
          case 10:
            OcrLang = "10";
            break;
          case 11:
            OcrLang = "11";
            break;
          case 12:
            OcrLang = "12";
            break;
          case 13:
            OcrLang = "13";
            break;
          case 14:
            OcrLang = "14";
            break;
          case 15:
            OcrLang = "15";
            break;
          case 16:
            OcrLang = "16";
            break;
          case 17:
            OcrLang = "17";
            break;
          case 18:
            OcrLang = "18";
            break;
          case 19:
            OcrLang = "19";
            break;
          case 20:
            OcrLang = "20";
            break;
          case 21:
            OcrLang = "21";
            break;
          case 22:
            OcrLang = "22";
            break;
          case 23:
            OcrLang = "23";
            break;
          case 24:
            OcrLang = "24";
            break;
          case 25:
            OcrLang = "25";
            break;
          case 26:
            OcrLang = "26";
            break;
          case 27:
            OcrLang = "27";
            break;
          case 28:
            OcrLang = "28";
            break;
          case 29:
            OcrLang = "29";
            break;
          case 30:
            OcrLang = "30";
            break;
          case 31:
            OcrLang = "31";
            break;
          default:
          {
            return new SCloudError(1, "Invalid ocrLang.");
          }

        }

        // Folder ID, path and title are optional. Each becomes an empty string when null, so all
        // three keys are always sent.
        String FolderID = value.getFolderID();

        if(FolderID == null){
          FolderID = "";
        }

        String FolderPath = value.getFolderPath();
        if(FolderPath == null){
          FolderPath = "";
        }

        String FolderTitle = value.getFolderTitle();
        if(FolderTitle == null){
          FolderTitle = "";
        }

        // Only service types 0 and 1 are allowed. The authenticated value that follows is passed
        // through without any check.
        int externalServiceType = value.getExternalServiceType();
        if((externalServiceType != 0) && (externalServiceType != 1)){
          return new SCloudError(1, "Invalid externalServiceType.");
        }

        int externalServiceAuthenticated = value.getExternalServiceAuthenticated();

        boolean pdfSearchable = value.getSearchable();

        // Search mode 0 becomes p_1 and 1 becomes p_all.
        String PdfSearchMode = null;
        int nSearchMode = value.getSearchMode();
        if (nSearchMode == 0)
          PdfSearchMode = "p_1";
        else if (nSearchMode == 1)
          PdfSearchMode = "p_all";
        else {
          return new SCloudError(1, "parameter nSearchMode is invalid.");
        }

        // Search language uses the same accepted set and text conversion as OCR language. The
        // initial "0" is always either replaced or followed by an error return.
        String PdfSearchLang = "0";
        switch(value.getSearchLang()){
          case 0:
            PdfSearchLang = "0";
            break;
          case 1:
            PdfSearchLang = "1";
            break;
          case 2:
            PdfSearchLang = "2";
            break;
          case 3:
            PdfSearchLang = "3";
            break;
          case 4:
            PdfSearchLang = "4";
            break;
          case 10:
            PdfSearchLang = "10";
            break;
          case 11:
            PdfSearchLang = "11";
            break;
          case 12:
            PdfSearchLang = "12";
            break;
          case 13:
            PdfSearchLang = "13";
            break;
          case 14:
            PdfSearchLang = "14";
            break;
          case 15:
            PdfSearchLang = "15";
            break;
          case 16:
            PdfSearchLang = "16";
            break;
          case 17:
            PdfSearchLang = "17";
            break;
          case 18:
            PdfSearchLang = "18";
            break;
          case 19:
            PdfSearchLang = "19";
            break;
          case 20:
            PdfSearchLang = "20";
            break;
          case 21:
            PdfSearchLang = "21";
            break;
          case 22:
            PdfSearchLang = "22";
            break;
          case 23:
            PdfSearchLang = "23";
            break;
          case 24:
            PdfSearchLang = "24";
            break;
          case 25:
            PdfSearchLang = "25";
            break;
          case 26:
            PdfSearchLang = "26";
            break;
          case 27:
            PdfSearchLang = "27";
            break;
          case 28:
            PdfSearchLang = "28";
            break;
          case 29:
            PdfSearchLang = "29";
            break;
          case 30:
            PdfSearchLang = "30";
            break;
          case 31:
            PdfSearchLang = "31";
            break;
          default:
          {
            return new SCloudError(1, "Invalid searchLang.");
          }
        }

        // The entry's own file-name settings are checked against the same ranges as the top-level
        // parameters and written into the entry. This lets each document type differ from the
        // global values.
        int fileNameRules = value.getFileNameRules();
        if ((fileNameRules != 0) && (fileNameRules != 1) && (fileNameRules != 2)) {
          return new SCloudError(1, "parameter nFileNameRules is invalid.");
        }

        int nFileNameDateFormat_Value = value.getFileNameDateFormat();
        if ((nFileNameDateFormat_Value != 0) && (nFileNameDateFormat_Value != 1) && (nFileNameDateFormat_Value != 2) 
        		&& (nFileNameDateFormat_Value != 3) && (nFileNameDateFormat_Value != 4) && (nFileNameDateFormat_Value != 5) 
        		&& (nFileNameDateFormat_Value != 6) && (nFileNameDateFormat_Value != 7) && (nFileNameDateFormat_Value != 8)) {
          return new SCloudError(1, "parameter nFileNameDateFormat is invalid.");
        }

        int nFileNameDateType_value = value.getFileNameDateType();
        if ((nFileNameDateType_value != 0) && (nFileNameDateType_value != 1)) {
          return new SCloudError(1, "parameter nFileNameDateType is invalid.");
        }

        boolean isFileNameOption = value.isFileNameOption();
        String filenameFixed_value = value.getFileNameFixed();

        // Values are written only now, after every check for this entry has passed.
        jsonValue.put("file_format", FileFormat);
        jsonValue.put("pdf_file_split", PdfFileSplit);
        jsonValue.put("resolution", Resolution);
        jsonValue.put("color_mode", ColorMode);
        jsonValue.put("paper_handling", ScanningSide);
        jsonValue.put("quality", Compression);
        jsonValue.put("blank_page", value.isBlankPage());
        jsonValue.put("auto_rotation", value.isAutoRotation());
        jsonValue.put("external_service", ExternalService);

        if ((SyncExternalService != null) && !SyncExternalService.isEmpty()) {
          jsonValue.put("sync_external_service", SyncExternalService);
        }

        jsonValue.put("ocr_lang", OcrLang);
        jsonValue.put("folder_id", FolderID);
        jsonValue.put("folder_path", FolderPath);
        jsonValue.put("folder_title", FolderTitle);
        jsonValue.put("external_service_type", externalServiceType);
        jsonValue.put("external_service_authenticated", externalServiceAuthenticated);
        jsonValue.put("e_document_mode", value.isEDocumentMode());
        jsonValue.put("for_business_mode", value.isForBusinessMode());
        jsonValue.put("pdf_searchable", pdfSearchable);
        jsonValue.put("pdf_search_mode", PdfSearchMode);
        jsonValue.put("pdf_search_lang", PdfSearchLang);
        jsonValue.put("filename_rules", "" + fileNameRules);
        jsonValue.put("filename_date_format", "" + nFileNameDateFormat_Value);
        jsonValue.put("filename_date_option", isFileNameOption);

        if (filenameFixed_value == null) {
          jsonValue.put("filename_fixed", "");
        } else {
          jsonValue.put("filename_fixed", filenameFixed_value);
        }
        jsonValue.put("filename_datetype", "" + nFileNameDateType_value);

        // A null extract rule is sent as an empty string.
        String filenameExtractRule_value = value.getFileNameExtractRule();
        if (filenameExtractRule_value == null) {
          jsonValue.put("filename_extract_rule", "");
        } else {
          jsonValue.put("filename_extract_rule", filenameExtractRule_value);
        }

        // Transfer file type 1 is sent as "1". Both 0 and any other value are sent as "0" rather
        // than rejected.
        if (value.getTransferFileType() == 0) {
          jsonValue.put("transfer_file_type", "0");
        }
        else if (value.getTransferFileType() == 1) {
          jsonValue.put("transfer_file_type", "1");
        }
        else {
          jsonValue.put("transfer_file_type", "0");
        }

        // OCR country is kept when it lies in 0 to 16 and is otherwise sent as 0; for example,
        // both 17 and -1 become 0.
        if ((value.getOcrCountry() >= 0) && (value.getOcrCountry() <= 16))
          jsonValue.put("ocr_country", value.getOcrCountry());
        else {
          jsonValue.put("ocr_country", 0);
        }

        boolean redeyeCorrection = value.isRedeyeCorrection();
        boolean fadingCorrection = value.isFadingCorrection();
        boolean automationCorrection = value.isAutomationCorrection();
        jsonValue.put("redeye_correction", redeyeCorrection);
        jsonValue.put("fading_correction", fadingCorrection);
        jsonValue.put("automation_correction", automationCorrection);

        // The finished entry is stored under the caller's key. Two keys that differ only in case,
        // such as card and CARD, produce two separate properties.
        json.put(key, jsonValue);
      } catch (JSONException e) {
        e.printStackTrace();
        return new SCloudError(1, "JSONException." + e.getMessage());
      }
    }

    // The URL and the JSON object travel in an Object array, the form every JSON-body request in
    // this class uses.
    new SetImageProcessingSettingAsyncTask(m_context).execute(new Object[] { REQ_URL, json });
    return new SCloudError(0, "");
	}

	/**
	 * Type -1 sends type=multi and 0 sends no filter. Types 1, 2, 4 and 8 select document, card,
	 * receipt and photo. Any other value, such as 3, returns code 1.
	 */
	public SCloudError getExternalServicesList(int type)
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer_V11 + URI_EXTERNAL_SERVICES_SETTING;

    switch (type) {
      case -1:
        REQ_URL += "?type=multi";
        break;
      case 0:
        // no type filter
        break;
      case 1:
        REQ_URL += "?type=document";
        break;
      case 2:
        REQ_URL += "?type=card";
        break;
      case 4:
        REQ_URL += "?type=receipt";
        break;
      case 8:
        REQ_URL += "?type=photo";
        break;
      default:{
        return new SCloudError(1, "parameter serviceType err.");
      }

    }

    new GetExternalServicesListAsyncTask(m_context).execute(new String[] { REQ_URL });
    return new SCloudError(0, "");
	}

	/**
	 * Lists registered devices with no parameters, on the default version path.
	 */
	public SCloudError getDeviceList()
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_DEVICE;

    new GetDeviceListAsyncTask(m_context).execute(new String[] { REQ_URL });

    return new SCloudError(0, "");
	}

	/**
	 * Each address is wrapped in double quotes and joined with commas; for example, a1 and b2 give
	 * the body mac_address_list="a1","b2". The body is the task's second argument, after the URL,
	 * and is not URL-encoded.
	 */
	public SCloudError getAvailableDeviceList(String... macAddr)
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    if ((macAddr == null) || macAddr.length == 0) {
      return new SCloudError(1, "parameter macAddr can not be null or empty.");
    }

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_DEVICE + "/available";

    String postBodyStrPre = "mac_address_list=";

    for (int i = 0; i < macAddr.length; i++) {
      postBodyStrPre += ("\"" + macAddr[i] + "\"");
      if (i != (macAddr.length - 1)) {
        postBodyStrPre += ",";
      }
    }

    new GetAvailableDeviceListAsyncTask(m_context).execute(new String[] { REQ_URL, postBodyStrPre });

    return new SCloudError(0, "");
	}

	/**
	 * Registers a scanner on the v10 device URL with call_timing fixed at "0". Type codes 1 to 5
	 * map to fixed model strings; any other code returns code 1.
	 */
	public SCloudError addDevice(String serialno, int type, String scannerName, String scannerMac)
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    if(serialno == null || serialno.equals("")){
      return new SCloudError(1, "parameter serial number can not be null or empty.");
    }

    if(scannerName == null || scannerName.equals("")){
      return new SCloudError(1, "parameter scannerName can not be null or empty.");
    }

    if(scannerMac == null || scannerMac.equals("")){
      return new SCloudError(1, "parameter scannerMac can not be null or empty.");
    }

    String scannerType = "";
    if(type == 1){
      scannerType = "iX500";
    }else if(type == 2){
      scannerType = "iX100";
    }else if(type == 3){
      scannerType = "iX1500";
    }else if(type == 4){
      scannerType = "iX1600";
    }else if(type == 5){
      scannerType = "iX1300";
    }else{
      return new SCloudError(1, "parameter scanner type error.");
    }

    JSONObject json = new JSONObject();
    try {
      json.put("serial_no", serialno);
      json.put("scanner_type", scannerType);
      json.put("scanner_name", scannerName);
      json.put("scanner_mac", scannerMac);
      json.put("call_timing", "0");
    } catch (JSONException e) {
      e.printStackTrace();
      return new SCloudError(1, "JSONException." + e.getMessage());
    }

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer_V10 + URI_DEVICE;

    new AddDeviceAsyncTask(m_context).execute(new Object[] { REQ_URL, json });

    return new SCloudError(0, "");
	}

  /**
   * Overload that adds firm_category and posts to the default version path instead of v10.
   * firmCategory itself is not validated.
   */
  public SCloudError addDevice(String serialno, int type, String scannerName, String scannerMac, String firmCategory)
  {
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    if(serialno == null || serialno.equals("")){
      return new SCloudError(1, "parameter serial number can not be null or empty.");
    }

    if(scannerName == null || scannerName.equals("")){
      return new SCloudError(1, "parameter scannerName can not be null or empty.");
    }

    if(scannerMac == null || scannerMac.equals("")){
      return new SCloudError(1, "parameter scannerMac can not be null or empty.");
    }

    String scannerType = "";
    if(type == 1){
      scannerType = "iX500";
    }else if(type == 2){
      scannerType = "iX100";
    }else if(type == 3){
      scannerType = "iX1500";
    }else if(type == 4){
      scannerType = "iX1600";
    }else if(type == 5){
      scannerType = "iX1300";
    }else{
      return new SCloudError(1, "parameter scanner type error.");
    }

    JSONObject json = new JSONObject();
    try {
      json.put("serial_no", serialno);
      json.put("scanner_type", scannerType);
      json.put("scanner_name", scannerName);
      json.put("scanner_mac", scannerMac);
      json.put("call_timing", "0");
      json.put("firm_category", firmCategory);
    } catch (JSONException e) {
      e.printStackTrace();
      return new SCloudError(1, "JSONException." + e.getMessage());
    }

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_DEVICE;

    new AddDeviceAsyncTask(m_context).execute(new Object[] { REQ_URL, json });

    return new SCloudError(0, "");
  }

	/**
	 * Deletes a device, using its serial number as a path segment.
	 */
	public SCloudError deleteDevice(String serialno)
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    if(serialno == null || serialno.equals("")){
      return new SCloudError(1, "parameter serial number can not be null or empty.");
    }

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_DEVICE + "/" + serialno;

    new DeleteDeviceAsyncTask(m_context).execute(new String[] { REQ_URL });

    return new SCloudError(0, "");
	}

	/**
	 * Starts a password-grant token request and needs no access token. User name and password are
	 * URL-encoded, so scan user becomes scan+user. mobile_uuid and otp are appended as given, and
	 * only when non-empty. The body always ends with is_unlimited=true.
	 */
	public SCloudError requestAccessToken(String loginName, String password, String otp, String mobileUUID)
	{
    if(loginName == null || loginName.equalsIgnoreCase("")){
      return new SCloudError(1, "parameter loginName can not be null or empty.");
    }

    if(password == null || password.equalsIgnoreCase("")){
      return new SCloudError(1, "parameter password can not be null or empty.");
    }

		String postBodyStrPre = null;
		try
		{
			postBodyStrPre = "grant_type=password&username="+URLEncoder.encode(loginName,"UTF-8")+"&password="+URLEncoder.encode(password,"UTF-8");
			
			if((mobileUUID != null)&&(!mobileUUID.isEmpty())){
			  postBodyStrPre += "&mobile_uuid="+mobileUUID;
			}

			if((otp != null)&&(!otp.isEmpty())){
			  postBodyStrPre += "&otp="+otp;
			}
			
			postBodyStrPre +="&is_unlimited="+"true";
		} catch (UnsupportedEncodingException e) {
		  return new SCloudError(1, "parameter loginName or password encode error.");
		}
		
    AccessTokenManager instance = AccessTokenManager.getInstance();
    // The credential is Base64 of clientID:clientSecret; getBytes uses the platform's default
    // charset. These three steps repeat in every method that calls without a user token.
    String cipherText = instance.getClientID() + ":" + instance.getClientSecret();
		String base64str = Base64Encoder.encode(cipherText.getBytes());

    // The form body comes first and the credential second; tasks of this kind take no URL argument
    // from this class.
    new RequestAccessTokenAsyncTask(m_context).execute(new String[] { postBodyStrPre, base64str });

		return new SCloudError(0, "");
	}

	/**
	 * Passing any argument, even "false", adds should_hash=true, because only the number of
	 * arguments is checked. With one argument the body is
	 * grant_type=refresh_token&refresh_token=<encoded token>&should_hash=true.
	 */
	public SCloudError refreshAccessToken(String... shouldHash)
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    AccessTokenManager instance = AccessTokenManager.getInstance();
    String cipherText = instance.getClientID() + ":" + instance.getClientSecret();
		String base64str = Base64Encoder.encode(cipherText.getBytes());

    // The refresh token is percent-encoded, as AccessTokenManager does.
    String refreshTokenStr = instance.getAccessTokenInfo().getRefreshToken();
		String postBodyStrPre = "grant_type=refresh_token&refresh_token="+Uri.encode(refreshTokenStr);
		
		String shouldhash ="";
		if (shouldHash.length != 0)
		{
			shouldhash = "&should_hash=true";
		}
		postBodyStrPre = postBodyStrPre + shouldhash;

    new RefreshingAccessTokenAsyncTask(m_context).execute(new String[] { postBodyStrPre, base64str });

		return new SCloudError(0, "");
	}

	/**
	 * Registration needs no access token. The locale is read from RegionEndpointUrlManager, and
	 * the time zone ID is appended without encoding after the encoded user name and password.
	 */
	public SCloudError registerAccount(String userName, String password, String timezone_id)
	{
    if(userName == null || userName.equalsIgnoreCase("")){
      return new SCloudError(1, "parameter userName can not be null or empty.");
    }

    if(password == null || password.equalsIgnoreCase("")){
      return new SCloudError(1, "parameter password can not be null or empty.");
    }

    if(timezone_id == null || timezone_id.equalsIgnoreCase("")){
      return new SCloudError(1, "parameter timeZoneID can not be null or empty.");
    }

		String postBodyStrPreData;
		try
		{
			postBodyStrPreData = "username="+URLEncoder.encode(userName,"UTF-8")+"&password="+URLEncoder.encode(password,"UTF-8")+"&locale="+RegionEndpointUrlManager.getInstance().getLocale()+"&timezone_id="+timezone_id;
		} catch (UnsupportedEncodingException e) {
      return new SCloudError(1, "parameter userName or password encode error.");
		}

    AccessTokenManager instance = AccessTokenManager.getInstance();
    String cipherText = instance.getClientID() + ":" + instance.getClientSecret();
		String base64str = Base64Encoder.encode(cipherText.getBytes());

    new RegisterAccountAsyncTask(m_context).execute(new String[] { postBodyStrPreData, base64str });

		return new SCloudError(0, "");
	}

	/**
	 * Confirms an account with a code. The user name is encoded but the code is appended as given,
	 * and the client credential is sent instead of a user token.
	 */
	public SCloudError addAccount(String userName, String code)
	{
    if(userName == null || userName.equalsIgnoreCase("")){
      return new SCloudError(1, "parameter userName can not be null or empty.");
    }

    if(code == null || code.equalsIgnoreCase("")){
      return new SCloudError(1, "parameter code can not be null or empty.");
    }

		String postBodyStrPreData;
		try
		{
			postBodyStrPreData = "username="+URLEncoder.encode(userName,"UTF-8")+"&code="+code;
		} catch (UnsupportedEncodingException e) {
      return new SCloudError(1, "parameter userName encode error.");
		}

    AccessTokenManager instance = AccessTokenManager.getInstance();
    String cipherText = instance.getClientID() + ":" + instance.getClientSecret();
		String base64str = Base64Encoder.encode(cipherText.getBytes());

    new AddAccountAsyncTask(m_context).execute(new String[] { postBodyStrPreData, base64str });

		return new SCloudError(0, "");
	}

	/**
	 * Reads the signed-in account from the shared account URL, with no body.
	 */
	public SCloudError getAccount()
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_ACCOUNT;

    new GetAccountAsyncTask(m_context).execute(new String[] { REQ_URL });

    return new SCloudError(0, "");
	}

	public SCloudError deleteAccount()
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    // Uses the same URL as getAccount; here only the task type tells the two requests apart.
    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_ACCOUNT;

    new DeleteAccountAsyncTask(m_context).execute(new String[] { REQ_URL });

    return new SCloudError(0, "");
	}

	/**
	 * Mode 1 with mailclass 0. The user name is the only value from the caller and is URL-encoded.
	 */
	public SCloudError requestProvisionalCode(String userName)
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    if(userName == null || userName.equalsIgnoreCase("")){
      return new SCloudError(1, "parameter userName can not be null or empty.");
    }

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_ACCOUNT;

		String postBodyStrPreData;
		try
		{
			postBodyStrPreData = "username="+URLEncoder.encode(userName, "UTF-8")+"&mailclass=0&mode=1";
		} catch (UnsupportedEncodingException e) {
      return new SCloudError(1, "parameter userName encode error.");
		}

    new RequestProvisionalCodeAsyncTask(m_context).execute(new String[] { REQ_URL, postBodyStrPreData });

		return new SCloudError(0, "");
	}

	/**
	 * Mode 2 sends the encoded user name together with the provisional code under code.
	 */
	public SCloudError updateAccount(String userName, String provisionalCode)
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    if(userName == null || userName.equalsIgnoreCase("")){
      return new SCloudError(1, "parameter userName can not be null or empty.");
    }

    if(provisionalCode == null || provisionalCode.equalsIgnoreCase("")){
      return new SCloudError(1, "parameter provisionalCode can not be null or empty.");
    }

		String postBodyStrPreData;
		try
		{
			postBodyStrPreData = "username="+URLEncoder.encode(userName, "UTF-8")+"&code="+provisionalCode+"&mode=2";
		} catch (UnsupportedEncodingException e) {
      return new SCloudError(1, "parameter userName encode error.");
		}
    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_ACCOUNT;

    new UpdateAccountAsyncTask(m_context).execute(new String[] { REQ_URL, postBodyStrPreData });

		return new SCloudError(0, "");
	}

	/**
	 * Mode 3 with mailclass 1. The body is fixed and carries no data from the caller.
	 */
	public SCloudError requestProvisionalPassword()
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_ACCOUNT;

		String postBodyStrPreData = "mailclass=1&mode=3";

    new RequestProvisionalPasswordAsyncTask(m_context).execute(new String[] { REQ_URL, postBodyStrPreData });

		return new SCloudError(0, "");
	}

	/**
	 * Mode 4 sends the new password and the provisional code, both URL-encoded.
	 */
	public SCloudError updateProvisionalPassword(String newPassword, String provisionalCode)
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    if(newPassword == null || newPassword.equalsIgnoreCase("")){
      return new SCloudError(1, "parameter password can not be null or empty.");
    }

    if(provisionalCode == null || provisionalCode.equalsIgnoreCase("")){
      return new SCloudError(1, "parameter provisionalPassword can not be null or empty.");
    }

		String postBodyStrPreData;
		try
		{
			postBodyStrPreData = "password="+URLEncoder.encode(newPassword, "UTF-8")+"&code="+URLEncoder.encode(provisionalCode, "UTF-8")+"&mode=4";
		} catch (UnsupportedEncodingException e) {
      return new SCloudError(1, "parameter password or provisionalPassword encode error.");
		}

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_ACCOUNT;

    new UpdateProvisionalPasswordAsyncTask(m_context).execute(new String[] { REQ_URL, postBodyStrPreData });

		return new SCloudError(0, "");
	}

	/**
	 * Mode 5 sends the new password as password and the old password under the code field, both
	 * URL-encoded.
	 */
	public SCloudError updatePassword(String newPassword, String oldPassword)
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    if(newPassword == null || newPassword.equalsIgnoreCase("")){
      return new SCloudError(1, "parameter newPassword can not be null or empty.");
    }

    if(oldPassword == null || oldPassword.equalsIgnoreCase("")){
      return new SCloudError(1, "parameter oldPassword can not be null or empty.");
    }

		String postBodyStrPreData;
		try
		{
			postBodyStrPreData = "password="+URLEncoder.encode(newPassword, "UTF-8")+"&code="+URLEncoder.encode(oldPassword, "UTF-8")+"&mode=5";
		} catch (UnsupportedEncodingException e) {
      return new SCloudError(1, "parameter newPassword or oldPassword encode error.");
		}

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_ACCOUNT;

    new UpdatePasswordAsyncTask(m_context).execute(new String[] { REQ_URL, postBodyStrPreData });

		return new SCloudError(0, "");
	}

	/**
	 * Mode 6 sends the flag as the text true or false under a fixed setting key.
	 */
	public SCloudError updateAccountSettings(boolean useScanSnapCloud)
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

		String postBodyStrPreData = "setting_ix500="+useScanSnapCloud+"&mode=6";

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_ACCOUNT;

    new UpdateAccountSettingsAsyncTask(m_context).execute(new String[] { REQ_URL, postBodyStrPreData });

		return new SCloudError(0, "");
	}

	/**
	 * Needs no user token. The request carries the client credential and only the encoded user
	 * name.
	 */
	public SCloudError requestANTProvisionalPassword(String userName)
	{
    if(userName == null || userName.equalsIgnoreCase("")){
      return new SCloudError(1, "parameter userName can not be null or empty.");
    }

		String postBodyStrPreData;
		try
		{
			postBodyStrPreData = "username="+URLEncoder.encode(userName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
      return new SCloudError(1, "parameter userName encode error.");
		}

    AccessTokenManager instance = AccessTokenManager.getInstance();
    String cipherText = instance.getClientID() + ":" + instance.getClientSecret();
		String base64str = Base64Encoder.encode(cipherText.getBytes());

    new RequestANTProvisionalPasswordAsyncTask(m_context).execute(new String[] { postBodyStrPreData, base64str });

		return new SCloudError(0, "");
	}

	/**
	 * Sends the user name, provisional password and new password, each URL-encoded, with the
	 * client credential. No access token is required.
	 */
	public SCloudError updateANTProvisionalPassword(String userName, String provisionalPassword, String newPassword)
	{
    if(userName == null || userName.equalsIgnoreCase("")){
      return new SCloudError(1, "parameter userName can not be null or empty.");
    }

    if(provisionalPassword == null || provisionalPassword.equalsIgnoreCase("")){
      return new SCloudError(1, "parameter provisionalPassword can not be null or empty.");
    }

    if(newPassword == null || newPassword.equalsIgnoreCase("")){
      return new SCloudError(1, "parameter password can not be null or empty.");
    }

		String postBodyStrPreData;
		try
		{
			postBodyStrPreData = "username="+URLEncoder.encode(userName, "UTF-8")+"&provisional_pass="+URLEncoder.encode(provisionalPassword, "UTF-8")+"&password="+URLEncoder.encode(newPassword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
      return new SCloudError(1, "parameter userName or provisionalPassword or password encode error.");
		}

    AccessTokenManager instance = AccessTokenManager.getInstance();
    String cipherText = instance.getClientID() + ":" + instance.getClientSecret();
		String base64str = Base64Encoder.encode(cipherText.getBytes());

    new UpdateANTProvisionalPasswordAsyncTask(m_context).execute(new String[] { postBodyStrPreData, base64str });

		return new SCloudError(0, "");
	}

	/**
	 * Lists the images of a document or of a PDF unit. The flag only picks the query name; for
	 * example, isPdfUnitId true gives .../image?pdf_unit_id=u1.
	 */
	public SCloudError getImageList(String id, boolean isPdfUnitId)
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    if(id==null||id.equalsIgnoreCase("")){
      return new SCloudError(1, "documentID or pdfUnitID can not be null or empty");
    }

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_IMAGE;

    if(isPdfUnitId) {
      REQ_URL +="?pdf_unit_id="+id;
    }
    else {
      REQ_URL +="?document_id=" + id;
    }

    new GetImageListAsyncTask(m_context).execute(new String[] { REQ_URL });

    return new SCloudError(0, "");
	}

	/**
	 * Builds a JSON update for one document. document_type is required and must be 1 to 5. title,
	 * extracted_date and filename are written only when non-empty, so an empty string sends no key
	 * at all.
	 */
	public SCloudError updateDocument(String documentID, int documentType, String title, String batchDate, String filename, boolean isPdfUnitId, boolean isEdit, String documentUpdateDate, ArrayList<EditedInfo> editInfo)
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    if(documentID == null ||documentID.equalsIgnoreCase("")){
      return new SCloudError(1, "documentID can not be null or empty");
    }

    String paramDocType = "";
    if(documentType == 1)
    {
      paramDocType = "document";
    }else if(documentType == 2)
    {
      paramDocType = "card";
    }else if(documentType == 3)
    {
      paramDocType = "receipt";
    }else if(documentType == 4)
    {
      paramDocType = "photo";
    }else if(documentType == 5)
    {
      paramDocType = "unclassified";
    }else
    {
      return new SCloudError(1, "parameter documentType is invalid.");
    }

    JSONObject json = new JSONObject();

    try
    {
      json.put("document_type",paramDocType);
      if(title!=null && !title.isEmpty())
         json.put("title",title);
      if(batchDate!=null && !batchDate.isEmpty())
        json.put("extracted_date",batchDate);
      if(filename!=null && !filename.isEmpty())
        json.put("filename",filename);
      // Both flags are always sent. update_date and edit_info are added only when isEdit is true.
      json.put("isPdfUnitId",isPdfUnitId);
      json.put("isEdit",isEdit);
      if(isEdit){
        if(documentUpdateDate!=null && !documentUpdateDate.isEmpty())
          json.put("update_date",documentUpdateDate);
        // Each edit becomes a page entry only if it deletes the page or rotates it by a nonzero
        // amount; delete wins when both are set. For example, page 1 deleted, page 2 rotated 90
        // and page 3 unchanged give [{page_num:1,delete:true},{page_num:2,rotation:90}]. An empty
        // list sends no edit_info, while a list of only unchanged pages sends an empty array.
        if(editInfo!=null && !editInfo.isEmpty()){
          JSONArray arr=new JSONArray();
          Iterator<EditedInfo> itr = editInfo.iterator();
          while (itr.hasNext()){
            JSONObject json_page = new JSONObject();
            EditedInfo edit = itr.next();
            if(edit.getIsDelete()) {
              json_page.put("page_num", edit.getPageNum());
              json_page.put("delete",edit.getIsDelete());
              arr.put(json_page);
            } else if(edit.getRotation()!=0){
              json_page.put("page_num", edit.getPageNum());
              json_page.put("rotation", edit.getRotation());
              arr.put(json_page);
            }
          }
          json.put("edit_info",arr);
        }
      }
    }
    catch (JSONException e) {
      e.printStackTrace();
      return new SCloudError(1, "JSONException." + e.getMessage());
    }

    String paraURL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_DOCUMENT;

    String REQ_URL = paraURL + "/" + documentID;

    new UpdateDocumentAsyncTask(m_context).execute(new Object[] { REQ_URL, json });

    return new SCloudError(0, "");
	}

	/**
	 * Mode 0 asks for all settings with no query, and 1 adds mode=longpush. Negative modes and
	 * modes above 1 return code 1.
	 */
	public SCloudError getScanSetting(int mode)
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    if(mode<0){
      return new SCloudError(1, "count mode < 0");
    }

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_SCAN_SETTING;

    if(mode > 0){
      if(mode == 1){
        REQ_URL += ("?mode=longpush");
      }else{
        return new SCloudError(1, "invalid scan setting mode");
      }
    }

    new GetScanSettingAsyncTask(m_context).execute(new String[] { REQ_URL });
    return new SCloudError(0, "");
	}

	/**
	 * Turns each option into fixed hex-text fields through switch tables. Any value outside a
	 * table returns code 1 and no task starts. The strings are sent exactly as written, so
	 * changing a case means editing its literal text.
	 */
	public SCloudError addScanSetting(ScanSettingInfo scanSettingInfo)
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    if (scanSettingInfo == null) {
      return new SCloudError(1, "scanSettingInfo can not be null");
    }

    JSONObject json = new JSONObject();
    try
    {
      // Color modes 0 and 1 write identical fields.
      switch (scanSettingInfo.getColorMode())
      {
        case 0:
          json.put("window_id", "0x00");
          json.put("compression_type", "0x81");
          break;

        case 1:
          json.put("window_id", "0x00");
          json.put("compression_type", "0x81");
          break;

        case 2:
          json.put("window_id", "0x01");
          json.put("compression_type", "0x81");
          break;

        case 3:
          json.put("window_id", "0x02");
          json.put("compression_type", "0x03");
          break;

        default:
          return new SCloudError(1, "scanSettingInfo's color mode is invalid");
      }

      // Image quality accepts only 0, 150, 200 and 300. Each writes the same value for x and y.
      switch(scanSettingInfo.getImageQuality())
      {
        case 0:
          json.put("x_resolution", "0x0000");
          json.put("y_resolution", "0x0000");
          break;

        case 150:
          json.put("x_resolution", "0x0096");
          json.put("y_resolution", "0x0096");
          break;

        case 200:
          json.put("x_resolution", "0x00C8");
          json.put("y_resolution", "0x00C8");
          break;

        case 300:
          json.put("x_resolution", "0x012C");
          json.put("y_resolution", "0x012C");
          break;

        default:
          return new SCloudError(1, "scanSettingInfo's image quality is invalid");
      }

      // Scanning side uses the same codes as elsewhere in this class: 1 single and 0 both.
      switch(scanSettingInfo.getScanningSide())
      {
        case 1:
          json.put("paper_handling", "0x01");
          break;

        case 0:
          json.put("paper_handling", "0x03");
          break;

        default:
          return new SCloudError(1, "scanSettingInfo's scanning side is invalid");
      }

      // Each paper size code writes all five fields together. Only code 0 turns on over_scan,
      // auto_length and auto_size, and code 7 alone gives auto_length a different value.
      switch(scanSettingInfo.getPaperSize())
      {
        case 0:
          json.put("over_scan", "0x01");
          json.put("auto_length", "0x01");
          json.put("auto_size", "0x01");
          json.put("width", "0x000028D0");
          json.put("length", "0x000045A4");
          break;

        case 1:
          json.put("over_scan", "0x00");
          json.put("auto_length", "0x00");
          json.put("auto_size", "0x00");
          json.put("width", "0x000026D0");
          json.put("length", "0x000036D0");
          break;

        case 2:
          json.put("over_scan", "0x00");
          json.put("auto_length", "0x00");
          json.put("auto_size", "0x00");
          json.put("width", "0x00001B50");
          json.put("length", "0x000026C0");
          break;

        case 3:
          json.put("over_scan", "0x00");
          json.put("auto_length", "0x00");
          json.put("auto_size", "0x00");
          json.put("width", "0x00001360");
          json.put("length", "0x00001B50");
          break;

        case 4:
          json.put("over_scan", "0x00");
          json.put("auto_length", "0x00");
          json.put("auto_size", "0x00");
          json.put("width", "0x000021A0");
          json.put("length", "0x00002F70");
          break;

        case 5:
          json.put("over_scan", "0x00");
          json.put("auto_length", "0x00");
          json.put("auto_size", "0x00");
          json.put("width", "0x000017A0");
          json.put("length", "0x00002198");
          break;

        case 6:
          json.put("over_scan", "0x00");
          json.put("auto_length", "0x00");
          json.put("auto_size", "0x00");
          json.put("width", "0x00001280");
          json.put("length", "0x00001B50");
          break;

        case 7:
          json.put("over_scan", "0x00");
          json.put("auto_length", "0x02");
          json.put("auto_size", "0x00");
          json.put("width", "0x000028D0");
          json.put("length", "0x00001274");
          break;

        case 8:
          json.put("over_scan", "0x00");
          json.put("auto_length", "0x00");
          json.put("auto_size", "0x00");
          json.put("width", "0x000027E0");
          json.put("length", "0x00003390");
          break;

        case 9:
          json.put("over_scan", "0x00");
          json.put("auto_length", "0x00");
          json.put("auto_size", "0x00");
          json.put("width", "0x000027E0");
          json.put("length", "0x000041A0");
          break;

        default:
          return new SCloudError(1, "scanSettingInfo's paper size is invalid");
      }

      // Compression accepts 0, 1 and 2; the order of the cases does not matter.
      switch(scanSettingInfo.getCompression())
      {
        case 0:
          json.put("jpeg_quality", "0x0F");
          break;

        case 2:
          json.put("jpeg_quality", "0x10");
          break;

        case 1:
          json.put("jpeg_quality", "0x0B");
          break;

        default:
          return new SCloudError(1, "scanSettingInfo's compression is invalid");
      }

      // The paper-protection flag picks one of two mode_select_params values.
      if(scanSettingInfo.getPaperProection()){
        json.put("mode_select_params", "0x30");
      }
      else{
        json.put("mode_select_params", "0x20");
      }

    }
    catch (JSONException e) {
      e.printStackTrace();
      return new SCloudError(1, "JSONException." + e.getMessage());
    }

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_SCAN_SETTING;

    new AddScanSettingAsyncTask(m_context).execute(new Object[] { REQ_URL, json });

    return new SCloudError(0, "");
	}

	/**
	 * Unlike the other methods, this one returns its result in the same call. The URL goes to
	 * GetImageTask.doGetImage, whose status code becomes either the image stream or an
	 * SCloudException. Nothing here closes the returned stream, so the caller must close it.
	 */
	public InputStream getImage(String imageID) throws SCloudException
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      throw new SCloudException(2, "access token is invalid");
    }

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_IMAGE;

    // The token is checked before the ID, so when both are missing the code thrown is 2.
    if(imageID==null||imageID.equalsIgnoreCase("")){
      throw new SCloudException(1, "imageID can not be null or empty");
    }

    REQ_URL += ("/" + imageID);
    GetImageTask mTask = new GetImageTask();
    UrlConnectionCtl.InputStreamResult mRet = mTask.doGetImage(REQ_URL);

    // A null result, and any status not listed in the switch, both end in the undefined-error code
    // 262145.
    if(mRet==null){
      throw new SCloudException(262145, "undefined error.");
    }

    int resultCODE = mRet.getStatusCode();

    switch (resultCODE) {
      // Status 200 with a null stream still counts as a failure and throws code 3.
      case 200:
        InputStream is =  mRet.getInputStream();
        if(is!=null){
          return is;
        }else{
          throw new SCloudException(3, "get image error");
        }
      // For 401, the error and description from the result go through
      // SCloudError.convert401ErrorCode to get a code, and the description becomes the message.
      case 401:
      {
        String error = mRet.getUnauthorizedError();
        String error_description = mRet.getUnauthorizedErrorDescription();
        int scdk_error_code = SCloudError.convert401ErrorCode(error, error_description);
        throw new SCloudException(scdk_error_code, error_description);
      }
      case 404:
      {
        throw new SCloudException(66564, "get image not found");
      }
      case 407:
      {
        throw new SCloudException(66567, "proxy authentication required");
      }
      case 500:
      {
        throw new SCloudException(66816, "internal server error");
      }
      case 502:
      {
        throw new SCloudException(66818, "bad gateway error");
      }
      case 503:
      {
        throw new SCloudException(66819, "service unavailable error");
      }
      case 504:
      {
        throw new SCloudException(66820, "gateway timeout error");
      }
      // Statuses 900 to 902 are not standard HTTP statuses. They come from the result object and
      // are mapped like the others.
      case 900:
      {
        throw new SCloudException(196609, "network error");
      }
      case 901:
      {
        throw new SCloudException(196610, "timeout error");
      }
      case 902:
      {
        throw new SCloudException(131075, "post notification hub error");
      }
    }

    throw new SCloudException(262145, "undefined error");
	}

	/**
	 * Registers this device for notifications on the v10 URL. Arguments are checked in the order
	 * callTiming, osType, osVersion, appVersion, certificateType; the first failure returns code
	 * 1. A null notification token is sent as an empty string rather than rejected.
	 */
	public SCloudError addMobileDevice(boolean enablePush, String notificationToken, boolean successNotification, boolean errorNotification, boolean infoNotification, boolean confirmNotification, int ostype, String osVersion, String appVersion, int certificateType, int callTiming)
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    if((callTiming != CALL_TIMING_FIRST_TIME_LOGIN) && (callTiming != CALL_TIMING_NOT_FIRST_TIME_LOGIN)){
      return new SCloudError(1, "parameter callTiming is invalid.");
    }

    if(notificationToken == null){
      notificationToken = "";
    }

    if((ostype!=OS_TYPE_ANDROID)&&(ostype!=OS_TYPE_IOS) && (ostype!=OS_TYPE_MAC)
       && (ostype!=OS_TYPE_PC)){
      return new SCloudError(1, "osType is invalid");
    }

    if(osVersion==null||osVersion.isEmpty()){
      return new SCloudError(1, "osVersion is invalid");
    }

    if(appVersion==null||appVersion.isEmpty()){
      return new SCloudError(1, "applicationVersion is invalid");
    }

    String certType = "";
    // Only the six certificate constants pass this test. The inner chain then picks the matching
    // text, so the empty initial value is never sent.
    if(certificateType==CERTIFICATE_DOMESTIC || certificateType==CERTIFICATE_OVERSEAS_US
        || certificateType==CERTIFICATE_OVERSEAS_EU || certificateType==CERTIFICATE_DOMESTIC_EVAL
        || certificateType==CERTIFICATE_OVERSEAS_EVAL_US || certificateType==CERTIFICATE_OVERSEAS_EVAL_EU){
        if(certificateType==CERTIFICATE_DOMESTIC){
          certType = "domestic";
        } else if(certificateType==CERTIFICATE_OVERSEAS_US){
          certType = "overseas_us";
        } else if(certificateType==CERTIFICATE_OVERSEAS_EU){
          certType = "overseas_eu";
        } else if(certificateType==CERTIFICATE_DOMESTIC_EVAL){
          certType = "domestic_eval";
        } else if(certificateType==CERTIFICATE_OVERSEAS_EVAL_US){
          certType = "overseas_eval_us";
        } else if(certificateType==CERTIFICATE_OVERSEAS_EVAL_EU){
          certType = "overseas_eval_eu";
        }
    }else{
      return new SCloudError(1, "certificateType is invalid");
    }

    JSONObject json = new JSONObject();
    try
    {
      // notification is a JSON boolean, while the four level flags are the strings "true" or
      // "false". Keep that distinction if the body changes.
      json.put("notification", enablePush);

      json.put("notification_token", notificationToken);

      if(successNotification){
        json.put("level_success", "true");
      }else{
        json.put("level_success", "false");
      }
      if(errorNotification){
        json.put("level_error", "true");
      }else{
        json.put("level_error", "false");
      }
      if(infoNotification){
        json.put("level_infomation", "true");
      }else{
        json.put("level_infomation", "false");
      }
      if(confirmNotification){
        json.put("level_accept", "true");
      }else{
        json.put("level_accept", "false");
      }


      json.put("ostype", ostype);
      json.put("os_version", osVersion);
      json.put("application_version", appVersion);
      json.put("use_certificate", certType);

      // Sent as "0" for first login and "1" otherwise; the validation above ensures callTiming is
      // one of the two.
      if(callTiming == CALL_TIMING_FIRST_TIME_LOGIN){
        json.put("call_timing", "0");
      }
      else{
        json.put("call_timing", "1");
      }

    } catch (JSONException e) {
      e.printStackTrace();
      return new SCloudError(1, "JSONException." + e.getMessage());
    }
    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer_V10 + URI_MOBILE_DEVICE;

    new AddMobileDeviceAsyncTask(m_context).execute(new Object[] { REQ_URL, json });
    return new SCloudError(0, "");
	}

	/**
	 * Reads the mobile device record on the default version path, even though registration uses
	 * v10.
	 */
	public SCloudError getMobileDevice()
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_MOBILE_DEVICE;

    new GetMobileDeviceAsyncTask(m_context).execute(new String[] { REQ_URL });

    return new SCloudError(0, "");
	}

	public SCloudError deleteMobileDevice()
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    // Uses the same URL as getMobileDevice; only the task differs.
    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer +  URI_MOBILE_DEVICE;

    new DeleteMobileDeviceAsyncTask(m_context).execute(new String[] { REQ_URL });

    return new SCloudError(0, "");
	}

	/**
	 * Lists the scan logs of one batch. The batch ID is appended to the query as given.
	 */
	public SCloudError getScanLogList(String batchID)
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    if(batchID == null || batchID.equals("")){
      return new SCloudError(1, "parameter batchID can not be null or empty.");
    }

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_SCAN_LOG + "?batch_id=" + batchID;

    new GetScanLogListAsyncTask(m_context).execute(new String[] { REQ_URL });
    return new SCloudError(0, "");
	}

	/**
	 * Needs no user token. The URL is only a path and query, without the region base used
	 * elsewhere, and goes to the task with the client credential. Accepted types are 1 to 5, each
	 * mapped to a fixed model string. language is not checked, so a null language becomes the text
	 * null in the query.
	 */
	public SCloudError getFirmInfo(int type, String currentVersion, String language)
	{
    if((type!=2)&&(type!=1)&&(type!=3)
        &&(type!=4)
        &&(type!=5)){
      return new SCloudError(1, "parameter scannerType is invalid.");
    }

    if(currentVersion == null || currentVersion.isEmpty()){
      return new SCloudError(1, "parameter currentVersion can not be null or empty.");
    }

    String scannerType = "";
    switch(type)
    {
      case 2:
        scannerType = "iX100";
        break;
      case 1:
        scannerType = "iX500";
        break;
      case 3:
        scannerType = "iX1500";
        break;
      case 4:
        scannerType = "iX1600";
        break;
      case 5:
        scannerType = "iX1300";
        break;
      default:
        break;
    }

    // For example, type 1, version 1.0 and language en give
    // /api/v5/firminfo?scanner_type=<model>&current_version=1.0&language=en.
    String REQ_URL = APIVer + URI_FIRM_INFO + "?scanner_type=" + scannerType + "&current_version=" + currentVersion + "&language=" + language;

    AccessTokenManager instance = AccessTokenManager.getInstance();
    String cipherText = instance.getClientID() + ":" + instance.getClientSecret();
    String authorizationToken = Base64Encoder.encode(cipherText.getBytes());

    new GetFirmInfoAsyncTask(m_context).execute(new String[] { REQ_URL, authorizationToken });

    return new SCloudError(0, "");
	}

  /**
   * Same as getFirmInfo plus a firm_category parameter. firmCategory, like language, is appended
   * without any check.
   */
  public SCloudError getFirmInfoiX100(int type, String currentVersion, String language, String firmCategory)
  {
    if((type!=2)&&(type!=1)&&(type!=3)
        &&(type!=4)
        &&(type!=5)){
      return new SCloudError(1, "parameter scannerType is invalid.");
    }

    if(currentVersion == null || currentVersion.isEmpty()){
      return new SCloudError(1, "parameter currentVersion can not be null or empty.");
    }

    String scannerType = "";
    switch(type)
    {
      case 2:
        scannerType = "iX100";
        break;
      case 1:
        scannerType = "iX500";
        break;
      case 3:
        scannerType = "iX1500";
        break;
      case 4:
        scannerType = "iX1600";
        break;
      case 5:
        scannerType = "iX1300";
        break;
      default:
        break;
    }

    String REQ_URL = APIVer + URI_FIRM_INFO + "?scanner_type=" + scannerType + "&current_version=" + currentVersion + "&language=" + language +"&firm_category=" + firmCategory;

    AccessTokenManager instance = AccessTokenManager.getInstance();
    String cipherText = instance.getClientID() + ":" + instance.getClientSecret();
    String authorizationToken = Base64Encoder.encode(cipherText.getBytes());

    new GetFirmInfoAsyncTask(m_context).execute(new String[] { REQ_URL, authorizationToken });

    return new SCloudError(0, "");
  }

	/**
	 * Checks the user's password against the account-check URL. The password is URL-encoded into
	 * the form body.
	 */
	public SCloudError checkAccount(String password)
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    if(password == null || password.equals("")){
      return new SCloudError(1, "parameter password can not be null or empty.");
    }

		String postBodyStrPreData;
		try
		{
			postBodyStrPreData = "password="+URLEncoder.encode(password,"UTF-8");
		} catch (UnsupportedEncodingException e) {
      return new SCloudError(1, "parameter password encode error.");
		}

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_ACCOUNT_CHECK;

    new CheckAccountAsyncTask(m_context).execute(new String[] { REQ_URL, postBodyStrPreData });

    return new SCloudError(0, "");
	}

	/**
	 * queryStr3 is the required external service and is sent as given. queryStr1 and queryStr2 are
	 * the optional folder ID and folder path: URL-encoded when present, empty otherwise, so all
	 * four keys always appear. For example, null, "a/b", "svc" and false give
	 * folder_id=&external_folder_path=a%2Fb&external_service=svc&for_business_mode=false.
	 */
	public SCloudError getHierarchyInfo(String queryStr1, String queryStr2, String queryStr3, boolean forBusinessMode)
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    if(queryStr3 == null || queryStr3.isEmpty()){
      return new SCloudError(1, "parameter externalService can not be null or empty.");
    }

		String postBodyStrPreData;
		try
		{
			String queryStr1_EncodeStr = "";

			if((queryStr1!=null) && (!queryStr1.isEmpty()))
			{
			  queryStr1_EncodeStr = queryStr1;
			  queryStr1_EncodeStr = URLEncoder.encode(queryStr1_EncodeStr,"UTF-8");
			}
			else{
			  queryStr1_EncodeStr = "";
			}

			String queryStr2_EncodeStr = "";

			if((queryStr2!=null) && (!queryStr2.isEmpty()))
			{
				queryStr2_EncodeStr = queryStr2;
				queryStr2_EncodeStr = URLEncoder.encode(queryStr2_EncodeStr,"UTF-8");
			}
			else{
			  queryStr2_EncodeStr = "";
			}

			postBodyStrPreData = "folder_id="+queryStr1_EncodeStr+"&external_folder_path="+queryStr2_EncodeStr+"&external_service="+queryStr3+"&for_business_mode="+forBusinessMode;
		} catch (UnsupportedEncodingException e) {
      return new SCloudError(1, "parameter folderID or externalFolderPath encode error.");
		}

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_HIERARCH_INFO;

    new GetHierarchyInfoAsyncTask(m_context).execute(new String[] { REQ_URL, postBodyStrPreData });

    return new SCloudError(0, "");
	}

	/**
	 * Passes the credentials straight to the UrlConnectionCtl singleton; nothing is stored on this
	 * object.
	 */
	public void setAuthenticator(String userID, String password)
	{
    UrlConnectionCtl.getInstance().setAuthenticator(userID, password);
	}

	/**
	 * Starts the batch request with the URL alone and no body.
	 */
	public SCloudError postBatch()
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_BATCH;

    new PostBatchAsyncTask(m_context).execute(new String[] { REQ_URL });

    return new SCloudError(0, "");
	}

	/**
	 * Sends execute_type start and the page total to the batch's own URL. pageNum is not
	 * range-checked.
	 */
	public SCloudError putBatch(String batchID, int pageNum)
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    if(batchID == null || batchID.equalsIgnoreCase("")){
      return new SCloudError(1, "batchID can not be null or empty");
    }

    JSONObject json = new JSONObject();
    try
    {
      json.put("execute_type", "start");
      json.put("total_number_of_pages", pageNum);
    }
    catch (JSONException e) {
      e.printStackTrace();
      return new SCloudError(1, "JSONException." + e.getMessage());
    }

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_BATCH;

    REQ_URL += ("/" + batchID);

    new PutBatchAsyncTask(m_context).execute(new Object[] { REQ_URL, json });

    return new SCloudError(0, "");
	}

	/**
	 * Reads a JPEG file fully into memory and combines it with a JSON parameter part into one
	 * multipart body, which the task posts together with the boundary string. Every check,
	 * including file existence and extension, happens before the task starts, so code 0 means the
	 * body was built.
	 */
	public SCloudError postImage(String batchID, int pageOrder, int face, int documentType, String imagePath, boolean dataPicture)
	{
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    if(batchID == null || batchID.equalsIgnoreCase("")){
      return new SCloudError(1, "batchID can not be null or empty");
    }

    String imageFace = "";

    if(face == IMAGE_FACE_FRONT){
      imageFace="front";
    }else if(face == IMAGE_FACE_BACK){
      imageFace="back";
    }else{
      return new SCloudError(1, "image face is invalid");
    }

    // Document type 0 means none, and the JSON then carries no document_type key.
    String paramDocType = "";
    boolean isDocTypeSet = (documentType != 0) ? true : false;
    if (isDocTypeSet) {
      if (documentType == 1) {
        paramDocType = "document";
      } else if (documentType == 2) {
        paramDocType = "card";
      } else if (documentType == 3) {
        paramDocType = "receipt";
      } else if (documentType == 4) {
        paramDocType = "photo";
      } else if (documentType == 5) {
        paramDocType = "unclassified";
      } else {
        return new SCloudError(1, "documentType is invalid");
      }
    }

    // Only null and empty paths are rejected here; whether the file exists is checked next.
    if(imagePath == null || imagePath.equalsIgnoreCase("")){
      return new SCloudError(1, "imagePath can not be null or empty");
    }

    File mFile = null;
    String mfileName = "";

    byte[] mBuffer = null;
    int mFileLen = 0;

    try
		{
			File file = new File(imagePath);
			if (file.exists())
			{
				//check file name extension
				String fileExtension = "";
				// The extension is the text after the last dot, taken only when that dot is
				// neither the first nor the last character. For example, scan.JPEG gives JPEG and
				// passes, scan.jpg gives jpg and fails, and scan. gives an empty extension and
				// fails.
				int indexExt = imagePath.lastIndexOf('.');
				if (indexExt > 0 && indexExt < imagePath.length()-1)
				{
					fileExtension = imagePath.substring(indexExt+1);
				}
				
				String curFileExt = "jpeg";

				if (fileExtension.compareToIgnoreCase(curFileExt) != 0)
				{
	        return new SCloudError(1, "file isn't jpeg");
				}
				
				mFile = file;
				mfileName = mFile.getName();
				
				//convert file to byte
				FileInputStream fis = new FileInputStream(file);
				// The whole file is read into one buffer sized by available(). Any exception while
				// opening or reading is reported as a missing file.
				mFileLen = fis.available();
				mBuffer = new byte[mFileLen];
				fis.read(mBuffer);
				fis.close();
			}
			else
			{
	      return new SCloudError(1, "file doesn't exist at imagePath");
			}
		}
		catch(Exception e)
		{
      return new SCloudError(1, "file isn't exists at imagePath");
		}

    // The task receives this same string in its arguments, and it must match the boundary written
    // into the body.
    String BOUNDARY = "-------------------------acebdf13572468";
    String str_BOUNDARY = "\r\n--"+BOUNDARY+"\r\n";
    String end_BOUNDARY = "\r\n--"+BOUNDARY+"--\r\n";

    String CONTENT_DEPOSITION = "Content-Disposition: form-data;name=\"parameter\"\r\n";
    String CONTENT_TYPE = "Content-Type:application/json";

    String fileBOUNDARY = "--"+BOUNDARY+"\r\n";
    String filename = mfileName;
    String fileDepotion = "Content-Disposition: form-data;name=\"image\";filename=\""+filename+"\"\r\n";
    String fileType = "Content-Type:image/jpeg\r\n\r\n";

    String body="";
    // The head is --boundary CRLF, the parameter header, its content type, a blank line and the
    // JSON, then CRLF --boundary CRLF, the image header and a blank line. The raw JPEG bytes and
    // the closing CRLF --boundary-- CRLF are added afterwards as bytes.
    body += fileBOUNDARY + CONTENT_DEPOSITION + CONTENT_TYPE;

    JSONObject json = new JSONObject();
    try
    {
    	json.put("batch_id", batchID);
      // count is fixed at 1, matching the single image part in this body. carrier_sheet and
      // hybrid_crop are sent as fixed values.
      json.put("count", 1);
      json.put("request_order", pageOrder);
      json.put("face", imageFace);
      json.put("carrier_sheet", 2);
      json.put("hybrid_crop", 2);
      if(isDocTypeSet){
      	json.put("document_type", paramDocType);
      }
      json.put("both_sides", dataPicture);

      body += "\r\n\r\n" + json.toString();
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      return new SCloudError(1, "JSONException." + e.getMessage());
    }

    body += str_BOUNDARY + fileDepotion + fileType;

    byte[] mRetValue = null;
    byte[] mContent1st = null;
    byte[] mContentLast = null;
    try {
    	// The text parts are encoded as UTF-8, so a non-ASCII file name in the header keeps its
    	// bytes.
    	mContent1st = body.getBytes("utf-8");
    	mContentLast = end_BOUNDARY.getBytes("utf-8");
    	
    	//set content body
    	mRetValue = new byte[mContent1st.length+mFileLen+mContentLast.length];
    	
    	// The buffer holds head, image and tail back to back. For a 300-byte head and a
    	// 50,000-byte file, the image starts at offset 300 and the closing boundary at 50,300.
    	int offset = 0;
    	//first content
    	System.arraycopy(mContent1st, 0, mRetValue, offset, mContent1st.length);
    	offset += mContent1st.length;
    	
    	//image body
    	System.arraycopy(mBuffer, 0, mRetValue, offset, mFileLen);
    	
    	offset += mFileLen;
    	//last content
    	System.arraycopy(mContentLast, 0, mRetValue, offset, mContentLast.length);
    	
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      return new SCloudError(1, "data convert fail." + e.getMessage());
    }

		String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_IMAGE;
    new PostImageAsyncTask(m_context).execute(new Object[] { REQ_URL, BOUNDARY, mRetValue });

    return new SCloudError(0, "");
	}

  /**
   * @brief Get Camera Settings
   * @return SCloudError
   */
  SCloudError getCameraSettings()
  {
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    // Camera settings use the default version path; the settings arrive through the task.
    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_CAMERA_SETTINGS;

    new GetCameraSettingsAsyncTask(m_context).execute(new String[] { REQ_URL });

    return new SCloudError(0, "");
  }

  /**
   * @brief Update Camera Settings
   * @param cameraSettings camera settings to upload
   * @return SCloudError
   */
  SCloudError updateCameraSettings(CameraSettings cameraSettings)
  {
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    if (cameraSettings == null) {
      return new SCloudError(1, "cameraSettings can not be null or empty");
    }

    // Only the two flags are sent, both as JSON booleans.
    JSONObject json = new JSONObject();
    try
    {
      json.put("use_camera", cameraSettings.isUseCamera());
      json.put("upload_only_wifi", cameraSettings.isUploadIOnlyWifi());
    }
    catch (JSONException e) {
      e.printStackTrace();
      return new SCloudError(1, "JSONException." + e.getMessage());
    }

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_CAMERA_SETTINGS;

    new UpdateCameraSettingsAsyncTask(m_context).execute(new Object[] { REQ_URL, json });

    return new SCloudError(0, "");
  }

  /**
   * Needs no user token. The URL is a path with the locale as its last segment, sent with the
   * client credential; for example, zh_TW gives /api/v5/countryinfo/zh-TW_TW.
   */
  public SCloudError getCountryInfo(String locale)
  {
    if(locale == null || locale.equalsIgnoreCase("")){
      return new SCloudError(1, "parameter locale can not be null or empty.");
    }

    if (locale.equalsIgnoreCase("zh_TW"))
      locale = "zh-TW_TW";
    else if(locale.equalsIgnoreCase("zh_CN"))
      locale = "zh-CN_CN";

    String REQ_URL = APIVer + URI_COUNTRY_INFO +"/" + locale;

    AccessTokenManager instance = AccessTokenManager.getInstance();
    String cipherText = instance.getClientID() + ":" + instance.getClientSecret();
    String authorizationToken = Base64Encoder.encode(cipherText.getBytes());

    new GetCountryInfoAsyncTask(m_context).execute(new String[] { REQ_URL, authorizationToken });
    return new SCloudError(0, "");
  }

  public SCloudError postPurchaseLocks()
  {
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    // Purchase-lock post and delete share this URL; only the task type differs.
    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_PURCHASELOCKS;

    new PostPurchaseLocksAsyncTask(m_context).execute(new String[] { REQ_URL });

    return new SCloudError(0, "");
  }

  public SCloudError deletePurchaseLocks()
  {
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_PURCHASELOCKS;

    new DeletePurchaseLocksAsyncTask(m_context).execute(new String[] { REQ_URL });

    return new SCloudError(0, "");
  }

  /**
   * The purchase data and its signature are both required and are sent unchanged in a JSON body.
   */
  public SCloudError postSubscriptionUsers(String PurchaseData, String DataSignature)
  {
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    if(PurchaseData == null || PurchaseData.equals("")){
      return new SCloudError(1, "parameter purchaseData can not be null or empty.");
    }

    if(DataSignature == null || DataSignature.equals("")){
      return new SCloudError(1, "parameter dataSignature can not be null or empty.");
    }

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_SUBSCRIPTIONUSERS;

    JSONObject json = new JSONObject();
    try
    {
      json.put("purchase_data", PurchaseData);
      json.put("data_signature", DataSignature);
    }
    catch (JSONException e) {
      e.printStackTrace();
      return new SCloudError(1, "JSONException." + e.getMessage());
    }
    new PostSubscriptionUsersAsyncTask(m_context).execute(new Object[] { REQ_URL, json });

    return new SCloudError(0, "");
  }

  /**
   * Fetches products from the default version path, with no parameters.
   */
  public SCloudError getProducts()
  {
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_PRODUCTS;

    new GetProductsAsyncTask(m_context).execute(new String[] { REQ_URL });

    return new SCloudError(0, "");
  }

  /**
   * Package-private. Like the other credential-only calls, it builds a path without the region
   * base and puts the version into the query as given.
   */
  SCloudError getVersionCheck(String version)
  {
    if(version==null||version.isEmpty()){
      return new SCloudError(1, "parameter version can not be null or empty.");
    }

    String REQ_URL = APIVer + URI_VERSION_CHECK + "?version=" + version ;

    AccessTokenManager instance = AccessTokenManager.getInstance();
    String cipherText = instance.getClientID() + ":" + instance.getClientSecret();
    String authorizationToken = Base64Encoder.encode(cipherText.getBytes());

    new GetVersionCheckAsyncTask(m_context).execute(new String[] { REQ_URL, authorizationToken });

    return new SCloudError(0, "");
  }

  public SCloudError getAcceptableUsePolicy()
  {
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_ACCEPTABLE_USE_POLICY;

    new GetAcceptableUsePolicyAsyncTask(m_context).execute(new String[] { REQ_URL });

    return new SCloudError(0, "");
  }

  /**
   * Every body sets agreed_to_v3license true. Only AGREED_TO_V3LICENSE leaves the second license
   * false; any other type, known or not, agrees to both.
   */
  public SCloudError putAcceptableUsePolicy(int type)
  {
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    JSONObject json = new JSONObject();
    try
    {
      if(type == AGREED_TO_V3LICENSE){
        json.put("agreed_to_v3license", true);
        json.put("agreed_to_scansnap_account_license", false);
      }
      else if(type == AGREED_TO_SCANSNAP_ACCOUNT_LICENSE){
        json.put("agreed_to_v3license", true);
        json.put("agreed_to_scansnap_account_license", true);
      }
      else{
        json.put("agreed_to_v3license", true);
        json.put("agreed_to_scansnap_account_license", true);
      }
    }
    catch (JSONException e) {
      e.printStackTrace();
      return new SCloudError(1, "JSONException." + e.getMessage());
    }

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_ACCEPTABLE_USE_POLICY;

    new PutAcceptableUsePolicyAsyncTask(m_context).execute(new Object[] { REQ_URL, json });

    return new SCloudError(0, "");
  }

  public SCloudError getNonce()
  {
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_NONCE;

    new GetNonceAsyncTask(m_context).execute(new String[] { REQ_URL });

    return new SCloudError(0, "");
  }

  /**
   * Builds the JSON text by hand and passes it as a string after the URL, not as a JSONObject. For
   * example, returnAll true and contain_config false give
   * {"return_all":true,"contain_config":false}.
   */
  public SCloudError getProfiles(boolean returnAll, boolean contain_config)
  {
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    String StrReturnAll = "{";

    StrReturnAll += ("\"" + "return_all" + "\"" + ":");
    StrReturnAll += returnAll ? "true" : "false";
    StrReturnAll += ",";

    StrReturnAll += ("\"" + "contain_config" + "\"" + ":");
    StrReturnAll += contain_config ? "true" : "false";
    StrReturnAll += "}";

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_PROFILES;

    new GetProfilesAsyncTask(m_context).execute(new String[] { REQ_URL, StrReturnAll });

    return new SCloudError(0, "");
  }

  /**
   * Activation is read and deleted on the default version path but set on v10.
   */
  public SCloudError getActivation()
  {
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_ACTIVATION;

    new GetActivationAsyncTask(m_context).execute(new String[] { REQ_URL });

    return new SCloudError(0, "");
  }

  /**
   * Both values must be non-empty. They go into a JSON body on the v10 activation URL.
   */
  public SCloudError setActivation(String serial_no, String validation_token)
  {
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    if((serial_no.length() == 0) || (validation_token.length() == 0)){
      return new SCloudError(1, "serial_no is null");
    }

    JSONObject json = new JSONObject();
    try
    {
      json.put("serial_no", serial_no);
      json.put("validation_token", validation_token);
    }
    catch (JSONException e) {
      e.printStackTrace();
      return new SCloudError(1, "JSONException." + e.getMessage());
    }

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer_V10 + URI_ACTIVATION;

    new SetActivationAsyncTask(m_context).execute(new Object[] { REQ_URL, json });

    return new SCloudError(0, "");
  }

  /**
   * Mode 7 always sends use=true and the device's default time zone ID, such as Asia/Tokyo, read
   * when the call is made.
   */
  public SCloudError updateUseScanSnapCloud()
  {
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    String postBodyStrPreData = "use=true&timezone_id=" + TimeZone.getDefault().getID()+ "&mode=7";

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_ACCOUNT;

    new UpdateUseScanSnapCloudAsyncTask(m_context).execute(new String[] { REQ_URL, postBodyStrPreData });

    return new SCloudError(0, "");
  }

  /**
   * Chooses the URL by sign-in state. Without access token info it adds the device locale as a
   * path segment plus os, apptype and appversion; with token info it sends only apptype=5. For
   * example, with no token and locale fr_CA:
   * <region>/api/v5/licensedocumenturl/fr_CA?os=android&apptype=5&appversion=<appVersion>.
   */
  public SCloudError getLicenseDocumentUrl(String appVersion)
  {
    String REQ_URL = "";
    GetLicenseDocumentUrlAsyncTask task = new GetLicenseDocumentUrlAsyncTask(m_context);
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      // The locale comes from the device default, not from the one stored at construction, and
      // gets the same zh rewriting as setServerDomain.
      String locale = Locale.getDefault().toString();

      if (locale.equalsIgnoreCase("zh_TW"))
        locale = "zh-TW_TW";
      else if(locale.equalsIgnoreCase("zh_CN"))
        locale = "zh-CN_CN";

      if ((locale == null) || locale.equals("")) {
        return new SCloudError(74752, "locale info is invalid");
      }

      REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_LICENSE_DOCUMENT_URL + "/" + locale;
      REQ_URL += "?os=android&apptype=5&appversion="+ appVersion;
    }
    else {

      REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_LICENSE_DOCUMENT_URL;
      REQ_URL += "?apptype=5";
    }

    task.execute(new String[]{REQ_URL});

    return new SCloudError(0, "");
  }

  /**
   * @brief  Update Account Settings
   * @param isMailDistribution  mail distribution setting
   * @return SCloudError
   */
  public SCloudError updateMailDistribution(boolean isMailDistribution)
  {
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    // Mode 9 carries the flag as the text true or false.
    String postBodyStrPreData = "is_mail_distribution=" + String.valueOf(isMailDistribution) + "&mode=9";

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_ACCOUNT;

    new UpdateMailDistributionAsyncTask(m_context).execute(new String[] { REQ_URL, postBodyStrPreData });

    return new SCloudError(0, "");
  }

  /**
   * Deletes activation on the same default-version URL that getActivation reads.
   */
  public SCloudError deleteActivation()
  {
    if (AccessTokenManager.getInstance().getAccessTokenInfo() == null) {
      return new SCloudError(2, "access token is invalid");
    }

    String REQ_URL = RegionEndpointUrlManager.getInstance().getRegionSCloudUrl() + APIVer + URI_ACTIVATION;

    new DeleteActivationAsyncTask(m_context).execute(new String[] { REQ_URL });

    return new SCloudError(0, "");
  }

  /**
   * Forwards the flag to UrlConnectionCtl's static setter; nothing is stored on this object.
   */
  public void setIsNotTestServer(boolean isNotTestServer)
  {
    UrlConnectionCtl.setIsNotTestServer(isNotTestServer);
  }
}
