/*
 * Static helpers for password encoding and text checks. getEncryptionBytesFromString and
 * svEncryption turn each password character into a decimal number by adding a key character and a
 * fixed shift. svDecryption parses the three-digit groups back using the same key and shift. The
 * check methods only inspect their input, and getEncryptionBytesFromString is synchronized on the
 * class.
 */
package com.belnonex.pfu.mobile.device;

import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SSUtility {

	private static final int APP_CMN_AUTH_EXTENDED = 3;
	/**
	 * Largest shift that svEncryption and svDecryption accept; above it, both fail.
	 */
	private static final int APP_CMN_AUTH_SHIFT_MAX = 99;

	/**
	 * FSLの暗号化キー
	 */
	static final String APP_FSL_FILEKEY_DATA = "aQweSrTywuIoppAsFdfGuhjkslZxCcvBAnmqNweRstyuNiopaAsdPfghajKlPzxc";
	/**
	 * FSLの暗号化シフト数
	 */
	static final int APP_FSL_FILEKEY_SHIFT  = 11;

	/**
	 * ScanSnapの暗号化キー
	 */
	public static final String SCANSNAP_ENCRYPTION_KEY_CODE = "pFusCANsNapFiPfu";
	public static final String SCANSNAP_IX1300_ENCRYPTION_KEY_CODE = "pFusCANsNapFiPfupFusCANsNapFiPfupFusCANsNapFiPfupFusCANsNapFiPfupFusCANsNapFiPfupFusCANsNapFiPfupFusCANsNapFiPfupFusCANsNapFiPfupFusCANsNapFiPfupFusCANsNapFiPfupFusCANsNapFiPfupFusCANsNapFiPfupFusCANsNapFiPfupFusCANsNapFiPfupFusCANsNapFiPfupFusCANsNapFiPfu";

	/**
	 * ScanSnapの暗号化シフト数
	 */
	public static final int SCANSNAP_ENCRYPTION_SHIFT_NUMBER = 11;

	/**
	 * 認証用暗号化
	 * @param strButtonString 暗号化する文字列（1～16文字）
	 * @return 暗号化した48バイトの配列、失敗時はnull
	 */
	public static synchronized byte[] getEncryptionBytesFromString(String strButtonString) {
		int i;
		int nBtnStrLen;
		ByteBuffer passwd;

		PFULog.getInstance().addLog("", "Method : Begin", 3);

		// The length must be 1 to 16, which also keeps index i inside the 16-character key literal
		// used below.
		if ( strButtonString == null ) {
			PFULog.getInstance().addLog("", " password null End", 3);
			return null;
		}
		nBtnStrLen = strButtonString.length();
		if( (nBtnStrLen == 0 ) || ( nBtnStrLen > 16 ) )
		{
			PFULog.getInstance().addLog("", " password length error End", 3);
			return null;
		}

		// Yen and won signs become backslashes, every occurrence of them, so they encode the same
		// as a backslash.
		if(strButtonString.indexOf('\u00A5')>=0) {
			strButtonString = strButtonString.replace(strButtonString.charAt(strButtonString.indexOf('\u00A5')), '\\');
		}
		if(strButtonString.indexOf('\u20A9')>=0) {
			strButtonString = strButtonString.replace(strButtonString.charAt(strButtonString.indexOf('\u20A9')), '\\');
		}

		StringBuffer stringBuffer = new StringBuffer();
		for(i = 0; i < strButtonString.length(); i++) {
			// Appends the character code plus the same-index key character plus the shift, in
			// unpadded decimal: a sum of 176 adds three digits, while 99 adds only two.
			stringBuffer.append(Integer.toString(strButtonString.charAt(i) + "pFusCANsNapFiPfu".charAt(i) + SCANSNAP_ENCRYPTION_SHIFT_NUMBER));
		}
		byte bytes[] = stringBuffer.toString().getBytes();

		// Sixteen three-digit sums fill the 48 bytes exactly; shorter output is followed by zeros.
		passwd = ByteBuffer.allocate(48);
		passwd.put(bytes);
		if(bytes.length < 48) {
			for(i = bytes.length; i < 48; i++) {
				passwd.put((byte) 0x00);
			}
		}

		PFULog.getInstance().addLog("", "Method : End", 3);

		return passwd.array();
	}

	public static boolean checkIP(String strIP) {
		PFULog.getInstance().addLog("", "Method : Begin", 3);

		if (strIP == null || strIP.equals("")) {
			return false;
		}

		String range = "(2[5][0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})";
		String regex = range + "\\." + range + "\\." + range + "\\." + range;
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(strIP);
		if (m.matches()) {
			PFULog.getInstance().addLog("", "Method : End", 3);
			return true;
		} else {
			PFULog.getInstance().addLog("", "Method : End", 3);
			return false;
		}
	}

	/**
	 * パスワードに使用できない文字が入っているかどうかチェックするメソッドです。<br>
	 * 半角英数字記号以外の文字は入力不可とします。<br/>
	 *
	 * @param password
	 * @return true:使用不可
	 *         false:使用可
	 */
	static boolean checkPasswordInvalid(String password) {

		// Null or empty returns false, meaning usable; otherwise any character below 0x20 or above
		// 0x7E, such as a tab, returns true.
		if ( (password != null) && (!"".equals(password)) ) {
			int nLen = password.length();
			char[] buffers = new char[nLen];
			password.getChars(0, password.length(), buffers, 0);
			for (int i = 0; i < buffers.length; i++) {

				if (buffers[i] < 0x20 || buffers[i] > 0x7e) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True only for non-empty text whose every character lies in 0x20 to 0x7E, space and
	 * punctuation included; null or empty gives false.
	 */
	static boolean isNumberOrLetter(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}

		int nLen = str.length();
		char[] buffers = new char[nLen];
		str.getChars(0, nLen, buffers, 0);
		for (int i = 0; i < buffers.length; i++) {

			if (buffers[i] < 0x20 || buffers[i] > 0x7e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * PASS FIELDの暗号化を行う
	 * @param szPasswd 暗号化したいパスワードの文字列
	 * @param passwordlen 暗号化したいパスワードの文字列長
	 * @param pBuf 暗号化を格納するバッファ
	 * @param nBufLen 暗号化を格納するバッファの長さ
	 * @param szKey 暗号化キー
	 * @param shift 暗号化シフト値
	 * @return true : 成功
	 * @return false : 失敗
	 **/
	public static boolean svEncryption(String szPasswd, int passwordlen, byte[] pBuf, int nBufLen, String szKey, int shift) {

		if(szPasswd == null) {
			return false;
		}
		// Bytes come from the default charset, so a non-ASCII character may take several bytes,
		// and the loop counts bytes.
		byte[] passwd = szPasswd.getBytes();
		if(passwd == null) {
			return false;
		}
		if(pBuf == null) {
			return false;
		}
		if(szKey == null) {
			return false;
		}
		byte[] key = szKey.getBytes();
		if(key == null) {
			return false;
		}

		// Needs three buffer bytes per character, nBufLen a multiple of three, a key at least
		// passwordlen long and a shift of at most 99; otherwise it returns false and leaves pBuf
		// untouched.
		int buflenset = nBufLen % 3;
		int keylen = szKey.length();

		if((passwordlen * 3) > nBufLen) {
			return false;
		}
		if(buflenset != 0) {
			return false;
		}
		if(keylen < passwordlen) {
			return false;
		}
		if(shift > APP_CMN_AUTH_SHIFT_MAX) {
			return false;
		}

		int i;
		int ret;
		int k;
		String string = "";
		for(i = 0, k = 0; i < passwordlen; i++, k++) {
			// Each sum is zero-padded to three digits: password byte 65, key byte 40 and shift 11
			// give "116", and a next sum of 118 makes "116118".
			ret = passwd[i] + key[k] + shift;
			string = string + String.format(Locale.US, "%03d", ret);
		}
		byte bytes[] = string.getBytes();
		System.arraycopy(bytes, 0, pBuf, 0, (bytes.length > pBuf.length) ? pBuf.length: bytes.length);

		return true;
	}

	/**
	 * PASS FIELDの復号を行う
	 * @param pBuf 復号したいパスワードの文字列
	 * @param szKey 暗号化キー
	 * @param shift 暗号化シフト値
	 * @return !null : 成功
	 * @return null : 失敗
	 */
	public static String svDecryption(byte[] pBuf, String szKey, int shift) {

		int passwordlen;
		int keylen;

		byte[] byTemp = new byte[3];

		if(pBuf == null) {
			return null;
		}

		passwordlen = pBuf.length;

		// 最初の0x00までを暗号化データとする
		for(int index = 0; index < passwordlen; index++) {
			if(pBuf[index] == 0x00) {
				passwordlen = index;
				break;
			}
		}

		if(szKey == null) {
			return null;
		}
		byte[] szPasswd = szKey.getBytes();
		if(szPasswd == null) {
			return null;
		}

		// The digits must split into three-byte groups, and the key must cover every decoded
		// character; a shift above 99 returns null.
		int buflenset = passwordlen % 3;
		int passlen = passwordlen / 3;
		keylen = szKey.length();

		if(buflenset != 0) {
			return null;
		}
		if(keylen < passlen) {
			return null;
		}
		if(shift > APP_CMN_AUTH_SHIFT_MAX) {
			return null;
		}

		String string = "";
		for(int i = 0, k = 0; i < passwordlen; i += 3, k++) {
			try {
				byTemp[0] = pBuf[0 + i];
				byTemp[1] = pBuf[1 + i];
				byTemp[2] = pBuf[2 + i];
				// Inverts svEncryption: "116" with key byte 40 and shift 11 gives 65, the
				// character A; trim tolerates spaces, and a non-numeric group returns null.
				int ret = Integer.parseInt(new String(byTemp).trim()) - szPasswd[k] - shift;
				string = string + (char) ret;
			} catch(NumberFormatException e) {
				return null;
			}
		}

		return string;
	}
}
