/*
 * Wraps an integer error code from the Wi-Fi layer, and the constructor is where unknown codes are
 * normalised. Any value not on its list is logged and replaced by APP_SCT_RET_UNEXPECTED_SW_ERROR,
 * so getErrorCode only returns a listed value. Instances are created only within this package and
 * never change afterwards.
 */
package com.belnonex.pfu.mobile.device;

import java.io.Serializable;

/**
 * WiFi関連の低レイヤーから返ってきたエラーコードの情報を格納するクラス
 *
 */

public class SSDeviceWifiError implements Serializable {
    
    /**
     * シリアル
     */
    private static final long serialVersionUID = -4750107158542082964L;

    // エラーコードの定義
    public static final int APP_SCT_RET_ERROR = 0x00000010; //エラー
    public static final int APP_SCT_RET_SUCCESS = 0x00000000; //成功
    /**
     * Hex literals above 0x7fffffff, such as 0xa0000003, are negative as Java ints, so compare
     * them with == against the constants and not by sign or range.
     */
    public static final int APP_SCT_RET_DISCONNECTED = 0xa0000003; //接続されていない
    public static final int APP_SCT_RET_INVALID_PARAM = 0xa0000004; //パラメータ異常
    public static final int APP_SCT_RET_BAD_NETWORK_CONNECTION = 0xa0000007; //ネットワーク接続が悪い
    public static final int APP_SCT_RET_UNEXPECTED_SW_ERROR = 0xa0000008; //未知のエラー
    public static final int APP_SCT_RET_UNSUPPORT_VERSION = 0xa0000009; //バージョンサポートエラー
    public static final int APP_SCT_RET_FIRMUPDATE_FAIL = 0xa000000A; //ファームアップエラー
    public static final int APP_SCLOUD_ACCESS_TOKEN_PARAM_ERROR = 0xf0000001; //アクセストークンパラメータエラー
    public static final int APP_SCLOUD_ACCESS_TOKEN_AUTH_ERROR = 0xf0000002; //アクセストークン認証エラー
    public static final int APP_SCLOUD_ACCESS_TOKEN_COMMUNICATION_ERROR = 0xf0000003; //アクセストークン通信エラー
    public static final int APP_SCLOUD_ACCESS_TOKEN_UNEXPECTED_ERROR = 0xf0000004; //アクセストークン未知のエラー
    public static final int APP_SCT_RET_SSID_NO_FIND = 0xa000000C; // SSIDが見つからない
    public static final int APP_SCT_RET_FIRMUPDATE_CANCEL = 0xa000000D; //ファームアップキャンセル
    public static final int APP_SCT_RET_SERVICE_CONNECT_FAIL = 0xa000000E; //サービスと接続失敗
    public static final int APP_SCT_RET_INTERNAL_ERR = 0xa000000F; //内部エラー
    public static final int APP_SCT_RET_UNSUPPORT_DEVICE = 0xa0000010; //デバイスサポートエラー
    public static final int APP_SCT_RET_RESET_SCANNER_INFO_SERVER_ERROR = 0xa0000011; //スキャナ情報リセット時のサーバーエラー
    /**
     * The APP_SET_START_MODE_FAIL_ codes are not on the constructor's list, so -2, -3 and -4
     * become APP_SCT_RET_UNEXPECTED_SW_ERROR when wrapped. -1 is kept only because
     * APP_SET_PROF_INFO_ERR_UNKNOWN has the same value.
     */
    public static final int APP_SET_START_MODE_FAIL_UNKNOWN = -1;
    public static final int APP_SET_START_MODE_FAIL_PARAMERR = -2;
    public static final int APP_SET_START_MODE_FAIL_NOTREVERSE = -3;
    public static final int APP_SET_START_MODE_FAIL_REVERSED = -4;
    /**
     * Both -1 constants share one value, so getErrorCode cannot tell them apart.
     */
    public static final int APP_SET_PROF_INFO_ERR_UNKNOWN = -1;
    public static final int APP_SET_PROF_INFO_ERR_DISCONNECTED = 1;
    public static final int APP_SET_PROF_INFO_ERR_NOT_EXIST = 2;
    public static final int APP_SET_PROF_INFO_ERR_LIMIT_OVER = 3;
    
    /** ドライバ処理結果 */
    private int m_errorCode = APP_SCT_RET_SUCCESS;

    /**
     * コンストラクタ
     *
     * @param errorCode    エラーコード
     */
    SSDeviceWifiError(int errorCode) {
        super();
        // 定義外のエラーコード
        if (errorCode != APP_SCT_RET_SUCCESS
                && errorCode != APP_SCT_RET_ERROR
                && errorCode != APP_SCT_RET_DISCONNECTED
                && errorCode != APP_SCT_RET_INVALID_PARAM
                && errorCode != APP_SCT_RET_BAD_NETWORK_CONNECTION
                && errorCode != APP_SCT_RET_UNEXPECTED_SW_ERROR
                && errorCode != APP_SCT_RET_UNSUPPORT_VERSION
                && errorCode != APP_SCT_RET_FIRMUPDATE_FAIL
                && errorCode != APP_SCLOUD_ACCESS_TOKEN_PARAM_ERROR
                && errorCode != APP_SCLOUD_ACCESS_TOKEN_AUTH_ERROR
                && errorCode != APP_SCLOUD_ACCESS_TOKEN_COMMUNICATION_ERROR
                && errorCode != APP_SCLOUD_ACCESS_TOKEN_UNEXPECTED_ERROR
                && errorCode != APP_SCT_RET_SSID_NO_FIND
                && errorCode != APP_SCT_RET_FIRMUPDATE_CANCEL
                && errorCode != APP_SCT_RET_SERVICE_CONNECT_FAIL
                && errorCode != APP_SCT_RET_INTERNAL_ERR
                && errorCode != APP_SCT_RET_UNSUPPORT_DEVICE
                && errorCode != APP_SCT_RET_RESET_SCANNER_INFO_SERVER_ERROR
                && errorCode != APP_SET_PROF_INFO_ERR_DISCONNECTED
                && errorCode != APP_SET_PROF_INFO_ERR_NOT_EXIST
                && errorCode != APP_SET_PROF_INFO_ERR_LIMIT_OVER
                && errorCode != APP_SET_PROF_INFO_ERR_UNKNOWN
        ) {
            // Reached when errorCode equals none of the listed codes, which includes a constant
            // added to the class but not to this condition. Example: 5 is logged and then stored
            // as 0xa0000008, while 0xa000000C skips this block and is kept.
            PFULog.getInstance().addLog("",
                    "Unknow WiFi Error happened! ErrorCode: "
                    + errorCode, 2);
            // 未知のエラーとして扱う
            errorCode = APP_SCT_RET_UNEXPECTED_SW_ERROR;
        }
        // Success is 0 and is also the field's initial value; after this line the field holds
        // either the argument or the replacement code.
        this.m_errorCode = errorCode;
    }

    /**
     * エラーコードの取得
     * @return m_errorCode
     */
    public int getErrorCode() {
    	return this.m_errorCode;
    }
}
