/*
 * Turns the result of an access-token command into a token status and up to four text values. The
 * status comes from the command's result code, and the values are read from its result data as
 * lines of key=value text; any key that never appears stays null.
 */
package com.belnonex.pfu.mobile.device;

import java.io.Serializable;

/**
 * 
 * Infomation of SS Cloud Access Token
 *
 */
public class SSDeviceSSCloudAccessTokenInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** アクセストークンの状態: 有効 */
	public static final byte SSDEVICE_SCLOUD_ACCESS_TOKEN_ACTIVE				= 0x0;
	/** アクセストークンの状態: 不明 */
	public static final byte SSDEVICE_SCLOUD_ACCESS_TOKEN_UNKNOW				= (byte) 0xFF;
	/** アクセストークンの状態: 未設定 */
	public static final byte SSDEVICE_SCLOUD_ACCESS_TOKEN_UNSET					= (byte) 0xFE;
	/** アクセストークンの状態: 不整合 */
	public static final byte SSDEVICE_SCLOUD_ACCESS_TOKEN_WRONG				= (byte) 0xFD;
	/** アクセストークンの状態: 不明且つ通信不可 */
	public static final byte SSDEVICE_SCLOUD_ACCESS_TOKEN_UNKNOW_INCOMMUNICABLE	= (byte) 0xFA;
	/** アクセストークンの状態: URL未設定 */
	public static final byte SSDEVICE_SCLOUD_ACCESS_TOKEN_URL_UNSET			= (byte) 0xFB;
	/** アクセストークンの状態: 未設定且つ通信不可 */
	public static final byte SSDEVICE_SCLOUD_ACCESS_TOKEN_UNSET_INCOMMUNICABLE	= (byte) 0xF9;
	/** アクセストークンの状態: 予期せぬエラー */
	public static final byte SSDEVICE_SCLOUD_ACCESS_TOKEN_UNEXPECTED_ERROR		= (byte) 0xF8;

	// アクセストークンの状態
	private byte m_tokenStatus = SSDEVICE_SCLOUD_ACCESS_TOKEN_UNEXPECTED_ERROR;

	// アクセストークン
	private String m_accessToken = null;
	
	// 再発行に利用
	private String m_refreshToken = null;
	
	// 接続先のサーバアドレス
	private String m_scloudUrl = null;
	
	// Connect Authにアクセスするurl
	private String m_authUrl = null;

	/**
	 * If recv is null, every field keeps its default, so the status reads as unexpected error and
	 * all strings are null.
	 */
	SSDeviceSSCloudAccessTokenInfo(execCmdRet recv) {
		if (recv == null) {
			return;
		}

		// Only result codes whose low byte lies from 0 down to 0xF9 (signed 0 to -7) are kept; for
		// example 0xFE becomes -2, the unset state, while 1 or 0xF8 leave the default
		// unexpected-error status.
		if ((byte)recv.resultCode <= 0 && (byte)recv.resultCode > SSDEVICE_SCLOUD_ACCESS_TOKEN_UNEXPECTED_ERROR) {
			m_tokenStatus = (byte)recv.resultCode;
		}

		if (recv.resultData == null) {
			return;
		}

		// The bytes are decoded with the platform default charset and trimmed before the text is
		// split on newlines.
		String str = new String(recv.resultData).trim();
		String[] line = str.split("\n");
		if (line != null) {
			for (int i = 0; i < line.length; i++) {
				// The tests run in this order and the first match wins; a key that repeats keeps
				// the value from its last line.
				if (line[i].contains("access_token=")) {
					m_accessToken = line[i].replace("access_token=", "");
					m_accessToken = m_accessToken.replace("\n", "");
				} else if (line[i].contains("refresh_token=")) {
					m_refreshToken = line[i].replace("refresh_token=", "");
					m_refreshToken = m_refreshToken.replace("\n", "");
				} else if (line[i].contains("scloud_url=")) {
					m_scloudUrl = line[i].replace("scloud_url=", "");
					m_scloudUrl = m_scloudUrl.replace("\n", "");
				} else if (line[i].contains("auth_url=")) {
					m_authUrl = line[i].replace("auth_url=", "");
					m_authUrl = m_authUrl.replace("\n", "");
				}
			}
		}
	}
	
	/**
	 * 
	 * @brief アクセストークンの状態
	 * @return アクセストークンの状態
	 */
	public int getTokenStatus() {
		// The byte is sign-extended, so the unset state returns -2, not 254; compare against the
		// byte constants rather than their hex form.
		return m_tokenStatus;
	}
	
	/**
	 * 
	 * @brief アクセストークンを取得
	 * @return アクセストークン
	 */
	public String getAccessToken() {
		return m_accessToken;
	}
	
	/**
	 * 
	 * @brief 再発行に利用
	 * @return 再発行に利用
	 */
	public String getRefreshToken() {
		return m_refreshToken;
	}
	
	/**
	 * 
	 * @brief 接続先のサーバアドレス
	 * @return 接続先のサーバアドレス
	 */
	public String getSCloudUrl() {
		return m_scloudUrl;
	}
	
	/**
	 * 
	 * @brief Connect Authにアクセスするurl
	 * @return Connect Authにアクセスするurl
	 */
	public String getAuthUrl() {
		return m_authUrl;
	}
}
