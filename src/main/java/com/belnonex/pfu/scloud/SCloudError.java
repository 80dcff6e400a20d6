/*
 * Defines the error codes used by the cloud calls and a small serializable holder of one code plus
 * a message, which RequestProvisionalPasswordAsyncTask puts into failure broadcast intents.
 * HTTP-based codes sit under 0x0001xxxx with the status digits in the lowest hex digits, so 412
 * becomes 0x00010412. Most 400 and 401 sub-codes vary the hex digit just above those three digits.
 * convert400ErrorCode and convert401ErrorCode turn a server's error string and description into a
 * sub-code by testing them in a fixed order. The first match wins, and an unmatched pair falls
 * back to an UNDEFINED sub-code.
 */
package com.belnonex.pfu.scloud;

import java.io.Serializable;

/**
 * エラー情報を表すクラス<br>
 */
public class SCloudError implements Serializable
{
	/**
	 * Keeps the serialized form stable. If it changed, an SCloudError serialized with the old
	 * value could no longer be deserialized.
	 */
	private static final long serialVersionUID = -8779629030248726443L;
	
	/** 共通エラーコード 正常終了 */
    public static final int SCLOUD_ERROR_NOERROR                        =  0x00000000;
    /** 共通エラーコード 動作パラメータエラー*/
    public static final int SCLOUD_ERROR_PARAM_ERROR					=  0x00000001;
    /** アクセストークン無効エラー*/
    public static final int SCLOUD_ERROR_ACCESS_TOKEN_INVALID			=  0x00000002;
    /** 画像取得エラー */
    public static final int SCLOUD_ERROR_GET_IMAGE                      =  0x00000003;

    // 以下、HTTPステータスコードに基づくエラーコード

    /** リクエストが正しくない（パラメータが無い、文法が無い等） : 400（0x10400） */
    public static final int SCLOUD_ERROR_BAD_REQUEST					=  0x00010400;
    /** 認証エラー : 401（0x10401） */
    public static final int SCLOUD_ERROR_UNAUTHORIZED					=  0x00010401;
    /** 接続を拒否 : 403（0x10403） */
    public static final int SCLOUD_ERROR_FORBIDDEN						=  0x00010403;
    /** 該当リソースが見つからない : 404（0x10404） */
    public static final int SCLOUD_ERROR_NOT_FOUND						=  0x00010404;
    /** 許可されていないHTTPメソッド : 405（0x10405） */
    public static final int SCLOUD_METHOD_NOT_ALLOWED					=  0x00010405;
    /** リクエストが受け入れられない : 406（0x10406） */
    public static final int SCLOUD_ERROR_NOT_ACCEPTABLE				    =  0x00010406;
    /** プロキシ認証が必要 : 407（0x10407） */
    public static final int SCLOUD_ERROR_PROXY_AUTHENTICATION_REQUIRED	=  0x00010407;
    /** 競合が発生 : 409（0x10409） */
    public static final int SCLOUD_ERROR_CONFLICT					    =  0x00010409;
    /** 該当リソースが無い : 410（0x10410） */
    public static final int SCLOUD_ERROR_GONE							=  0x00010410;
    /** 先決条件エラー : 412（0x10412） */
    public static final int SCLOUD_ERROR_PRECONDITIONAL_FAILED			=  0x00010412;
    /** 内部サーバエラー : 500（0x10500） */
    public static final int SCLOUD_ERROR_INTERNAL_SERVER_ERROR			=  0x00010500;

    /** 不正ゲートウェイ : 502（0x10502） */
    public static final int SCLOUD_ERROR_BAD_GATEWAY                    =  0x00010502;
    /** サービス利用不可 : 503（0x10503） */
    public static final int SCLOUD_ERROR_SERVICE_UNAVAILABLE            =  0x00010503;
    /** ゲートウェイタイムアウト : 504（0x10504） */
    public static final int SCLOUD_ERROR_GATEWAY_TIMEOUT                =  0x00010504;

    /** 外部サービス利用不可（0x10510） */
    public static final int SCLOUD_ERROR_EXTERNAL_SERVICE_UNAVAILABLE   =  0x00010510;

    /** リージョン取得リクエストエラー */
    public static final int SCLOUD_ERROR_GET_REGION                     =  0x00020002;
    /** リージョン取得結果 JSONエラー */
    public static final int SCLOUD_ERROR_JSON_PARSE                     =  0x00020001;
    /** リージョン取得における言語エラー */
    public static final int SCLOUD_ERROR_GET_REGION_LOCALE              =  0x00020004;

    /** 一般的なネットワークエラー */
    public static final int SCLOUD_ERROR_NETWORK                        =  0x00030001;
    /** 一般的なタイムアウトエラー（トークンエクスパイアとは別物） */
    public static final int SCLOUD_ERROR_TIMEOUT						=  0x00030002;
    /** 通知ハブ用 */
    public static final int SCLOUD_ERROR_POST_NOTIFICATION_HUB			=  0x00020003;

    /** 受理 : 202（0x10202） */
    public static final int SCLOUD_ERROR_ACCEPTED                       =  0x00010202;

    /** 未定義エラー */
    public static final int SCLOUD_ERROR_UNDEFINED                      =  0x00040001;


    // 以下、拡張エラーコード
    // 400拡張サブエラーコード
    public static final int SCLOUD_ERROR_BAD_REQUEST_INVALID_REQUEST                =  0x00012400;      // invalid_request
    /**
     * Like SCLOUD_ERROR_BAD_REQUEST_INVALID_REQUEST above, these keep 400 in the lowest three hex
     * digits and differ in the digit just above. For example, 0x00019400 is returned for
     * invalid_grant with an empty description.
     */
    public static final int SCLOUD_ERROR_BAD_REQUEST_INVALID_GRANT                  =  0x00019400;      // invalid_grant
    public static final int SCLOUD_ERROR_BAD_REQUEST_UNAUTHORIZED_CLIENT            =  0x00013400;      // unauthorized_client
    public static final int SCLOUD_ERROR_BAD_REQUEST_UNSUPPORTED_GRANT_TYPE         =  0x00011400;      // unsupported_grant_type
    public static final int SCLOUD_ERROR_BAD_REQUEST_CURRENTLY_UNAVAILABLE          =  0x0001E400;      // currently_unavailable

    // 拡張サブエラーメッセージ
    public static final int SCLOUD_ERROR_BAD_REQUEST_TOKEN_EXPIRED                  =  0x00014400;      // refresh_token_expired
    /**
     * convert400ErrorCode chooses these from invalid_grant errors whose description contains a
     * fixed phrase, such as "Invalid user" for SCLOUD_ERROR_BAD_REQUEST_INVALID_USER.
     */
    public static final int SCLOUD_ERROR_BAD_REQUEST_INVALID_USER                   =  0x00015400;      // user_invalid
    public static final int SCLOUD_ERROR_BAD_REQUEST_ACCOUNT_LOCKED                 =  0x00018400;      // account_locked
    public static final int SCLOUD_ERROR_BAD_REQUEST_DEVICE_OVER_LIMIT              =  0x00020400;      // device_number_limit_exceeded
    public static final int SCLOUD_ERROR_BAD_REQUEST_UNAUTHORIZED_APPLICATION       =  0x00017400;      // user_app_invalid

    /**
     * Receipt codes are chosen from the error string alone, whatever the description says.
     */
    public static final int SCLOUD_ERROR_BAD_REQUEST_EXPIRED_RECEIPT                =  0x0001A400;
    public static final int SCLOUD_ERROR_BAD_REQUEST_INVALID_RECEIPT                =  0x0001B400;
    public static final int SCLOUD_ERROR_BAD_REQUEST_USED_RECEIPT                   =  0x0001C400;

    /**
     * NETWORK_ERROR comes from the error string network_error. UNDEFINED is what
     * convert400ErrorCode returns when no branch matches.
     */
    public static final int SCLOUD_ERROR_BAD_REQUEST_NETWORK_ERROR                  =  0x0001D400;
    public static final int SCLOUD_ERROR_BAD_REQUEST_UNDEFINED                      =  0x0001F400;

    // MFA拡張サブエラーコード
    public static final int SCLOUD_ERROR_BAD_REQUEST_MFA_CODE_REQUIRED                   =  0x00060800;
    /**
     * These MFA codes sit under 0x0006xxxx instead. MFA_CODE_REQUIRED is picked from the error
     * string mfa_code_required alone; the others are tested for with invalid_grant plus a phrase
     * in the description.
     */
    public static final int SCLOUD_ERROR_BAD_REQUEST_MFA_CODE_ERROR                      =  0x00060810;
    public static final int SCLOUD_ERROR_BAD_REQUEST_MFA_USER_ERROR                      =  0x00060820;
    public static final int SCLOUD_ERROR_BAD_REQUEST_MFA_FAILURES_ACCOUNT_LOCKED_ERROR   =  0x00060830;

    // 401拡張サブエラーコード
    public static final int SCLOUD_ERROR_UNAUTHORIZED_INVALID_CLIENT                =  0x00012401;
    /**
     * 401 sub-codes keep 401 in the lowest three hex digits. convert401ErrorCode returns them and
     * falls back to SCLOUD_ERROR_UNAUTHORIZED_UNDEFINED (0x0001F401).
     */
    public static final int SCLOUD_ERROR_UNAUTHORIZED_INVALID_USER                  =  0x00013401;
    public static final int SCLOUD_ERROR_UNAUTHORIZED_TOKEN_EXPIRED                 =  0x00011401;
    public static final int SCLOUD_ERROR_UNAUTHORIZED_APPLICATION                   =  0x00014401;
    public static final int SCLOUD_ERROR_UNAUTHORIZED_TOKEN_NOT_INCLUDE             =  0x00015401;
    public static final int SCLOUD_ERROR_UNAUTHORIZED_ACCESS_TOKEN_FAILED           =  0x00016401;
    public static final int SCLOUD_ERROR_UNAUTHORIZED_CLIENT_AUTHENTICATE_FAILED    =  0x00017401;
    public static final int SCLOUD_ERROR_UNAUTHORIZED_UNDEFINED                     =  0x0001F401;


	/** エラーコード */
    private int errCode;
    /** エラーメッセージ */
    private String errMessage;

    /**
     * コンストラクタ<br>
     * @param errCode エラーコード
     * @param errMessage エラーメッセージ
     */
    SCloudError(int errCode, String errMessage)
    {
        // The constructor is package-private, so only code in this package creates errors. The
        // code and message are stored as given, with no check, and afterwards they are only read
        // through the getters.
        this.errCode = errCode;
        this.errMessage = errMessage;
    }
    public int getErrCode()
    {
    	return errCode;
    }
    public String getErrMessage()
    {
    	return errMessage;
    }

    /**
     * 400エラーの拡張エラーコードの設定
     *
     * @param errCode エラーコード
     * @param errDesc エラー理由
     * @return エラーコード
     */
    static int convert400ErrorCode(String errCode, String errDesc) {
        // Branches are tested top to bottom and the first match wins. The error string is compared
        // ignoring case, but the description is searched case-sensitively with contains. Several
        // branches require the description to be exactly empty, so ("unsupported_grant_type", "x")
        // matches nothing and returns SCLOUD_ERROR_BAD_REQUEST_UNDEFINED. Both arguments must be
        // non-null, since methods are called on them.
        if (errCode.equalsIgnoreCase("unsupported_grant_type") && errDesc.equalsIgnoreCase("")) {
            return SCloudError.SCLOUD_ERROR_BAD_REQUEST_UNSUPPORTED_GRANT_TYPE;

        } else if (errCode.equalsIgnoreCase("invalid_request") && errDesc.equalsIgnoreCase("")) {
            return SCloudError.SCLOUD_ERROR_BAD_REQUEST_INVALID_REQUEST;

        } else if (errCode.equalsIgnoreCase("unauthorized_client") && errDesc.equalsIgnoreCase("")) {
            return SCloudError.SCLOUD_ERROR_BAD_REQUEST_UNAUTHORIZED_CLIENT;

        } else if (errCode.equalsIgnoreCase("invalid_grant") && errDesc.contains("The refresh token is expired")) {
            return SCloudError.SCLOUD_ERROR_BAD_REQUEST_TOKEN_EXPIRED;

        } else if (errCode.equalsIgnoreCase("invalid_grant") && errDesc.contains("Invalid user")) {
            return SCloudError.SCLOUD_ERROR_BAD_REQUEST_INVALID_USER;

        } else if (errCode.equalsIgnoreCase("invalid_grant") && errDesc.contains("Unauthorized application. This application is not authorized")) {
            return SCloudError.SCLOUD_ERROR_BAD_REQUEST_UNAUTHORIZED_APPLICATION;

        } else if (errCode.equalsIgnoreCase("invalid_grant") && errDesc.contains("The account is locked") && !errDesc.contains("The account is locked due to MFA failures")) {
            // Descriptions that mention MFA failures are excluded here. ("invalid_grant", "The
            // account is locked due to MFA failures") therefore skips this return and later
            // matches SCLOUD_ERROR_BAD_REQUEST_MFA_FAILURES_ACCOUNT_LOCKED_ERROR.
            return SCloudError.SCLOUD_ERROR_BAD_REQUEST_ACCOUNT_LOCKED;

        } else if (errCode.equalsIgnoreCase("invalid_grant") && errDesc.contains("The number of connected terminals is exceeded")) {
            return SCloudError.SCLOUD_ERROR_BAD_REQUEST_DEVICE_OVER_LIMIT;

        } else if (errCode.equalsIgnoreCase("invalid_grant") && errDesc.equalsIgnoreCase("")) {
            // invalid_grant reaches this return only when every phrase check above failed and the
            // description is empty. A non-empty, unmatched description goes on toward the later
            // checks or the fallback.
            return SCloudError.SCLOUD_ERROR_BAD_REQUEST_INVALID_GRANT;

        } else if (errCode.equalsIgnoreCase("bad_request")) {
            // The next several branches look only at the error string, so any description is
            // accepted.
            return SCloudError.SCLOUD_ERROR_BAD_REQUEST;

        } else if (errCode.equalsIgnoreCase("expired_receipt")) {
            return SCloudError.SCLOUD_ERROR_BAD_REQUEST_EXPIRED_RECEIPT;

        } else if (errCode.equalsIgnoreCase("invalid_receipt")) {
            return SCloudError.SCLOUD_ERROR_BAD_REQUEST_INVALID_RECEIPT;

        } else if (errCode.equalsIgnoreCase("used_receipt")) {
            return SCloudError.SCLOUD_ERROR_BAD_REQUEST_USED_RECEIPT;

        } else if (errCode.equalsIgnoreCase("network_error")) {
            return SCloudError.SCLOUD_ERROR_BAD_REQUEST_NETWORK_ERROR;

        } else if (errCode.equalsIgnoreCase("currently_unavailable")) {
            return SCloudError.SCLOUD_ERROR_BAD_REQUEST_CURRENTLY_UNAVAILABLE;

        } else if (errCode.equalsIgnoreCase("mfa_code_required")) {
            return SCloudError.SCLOUD_ERROR_BAD_REQUEST_MFA_CODE_REQUIRED;

        } else if (errCode.equalsIgnoreCase("invalid_grant") && errDesc.contains("Invalid otp")) {
            // invalid_grant with "Invalid otp" in the description gives the MFA code error.
            return SCloudError.SCLOUD_ERROR_BAD_REQUEST_MFA_CODE_ERROR;

        } else if (errCode.equalsIgnoreCase("invalid_grant") && errDesc.contains("Invalid user")) {
            return SCloudError.SCLOUD_ERROR_BAD_REQUEST_MFA_USER_ERROR;

        } else if (errCode.equalsIgnoreCase("invalid_grant") && errDesc.contains("The account is locked due to MFA failures")) {
            return SCloudError.SCLOUD_ERROR_BAD_REQUEST_MFA_FAILURES_ACCOUNT_LOCKED_ERROR;
        }

        // Any pair not matched above, including error strings this method does not know, ends
        // here.
        return SCloudError.SCLOUD_ERROR_BAD_REQUEST_UNDEFINED;
    }

    /**
     * 401エラーの拡張エラーコードの設定
     *
     * @param errCode エラーコード
     * @param errDesc エラー理由
     * @return エラーコード
     */
    static int convert401ErrorCode(String errCode, String errDesc) {
        // This uses the same first-match order as convert400ErrorCode, and both arguments must be
        // non-null. For example, ("INVALID_TOKEN", "Invalid user") fails the "Invalid client" test
        // because the error string is compared ignoring case, then returns
        // SCLOUD_ERROR_UNAUTHORIZED_INVALID_USER (0x00013401).
        if (errCode.equalsIgnoreCase("invalid_token") && errDesc.contains("Invalid client")) {
            return SCloudError.SCLOUD_ERROR_UNAUTHORIZED_INVALID_CLIENT;

        } else if (errCode.equalsIgnoreCase("invalid_token") && errDesc.contains("Invalid user")) {
            return SCloudError.SCLOUD_ERROR_UNAUTHORIZED_INVALID_USER;

        } else if (errCode.equalsIgnoreCase("invalid_token") && errDesc.contains("The access token is expired")) {
            return SCloudError.SCLOUD_ERROR_UNAUTHORIZED_TOKEN_EXPIRED;

        } else if (errCode.equalsIgnoreCase("invalid_token") && errDesc.contains("Unauthorized application. This application is not authorized")) {
            return SCloudError.SCLOUD_ERROR_UNAUTHORIZED_APPLICATION;

        } else if (errCode.equalsIgnoreCase("") && errDesc.equalsIgnoreCase("")) {
            // An empty error string with an empty description gives TOKEN_NOT_INCLUDE. An empty
            // error string with a non-empty description reaches the fallback.
            return SCloudError.SCLOUD_ERROR_UNAUTHORIZED_TOKEN_NOT_INCLUDE;

        } else if (errCode.equalsIgnoreCase("invalid_token") && errDesc.equalsIgnoreCase("")) {
            // invalid_token gets here only if its description matched none of the four phrases,
            // and it also needs the description to be empty; otherwise the fallback applies.
            return SCloudError.SCLOUD_ERROR_UNAUTHORIZED_ACCESS_TOKEN_FAILED;

        } else if (errCode.equalsIgnoreCase("invalid_client") && errDesc.equalsIgnoreCase("")) {
            return SCloudError.SCLOUD_ERROR_UNAUTHORIZED_CLIENT_AUTHENTICATE_FAILED;

        }

        // Reached, for example, by ("invalid_client", "x"), because the invalid_client branch
        // needs an empty description.
        return SCloudError.SCLOUD_ERROR_UNAUTHORIZED_UNDEFINED;
    }

}
