package com.belnonex.pfu.scloud.setting;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.util.MyProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * スキャナ設定画面のViewクラス
*/
public class ScanSettingActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener {
	// 現在のコンテキスト
	protected static Context m_curContext = null;
	/**
	 * This array caps how many progress dialogs can be stacked. Its length (5) is the limit
	 * checked in processingProgress.
	 */
	private static MyProgressDialog []m_progressDialog = new MyProgressDialog[5];
	private static int m_progressCount = 0;
	private static String	m_accountLocale;

	private static int m_nFileNameRules = 0; // 命名規則
	private static int m_nFileNameDateFormat_display = 0;// 日付フォーマット
	private static boolean m_bFileNameOption = false;// 自動命名オプション
	private static String m_strFileNameFixed; // 固定文字列
	private static int m_nFileNameDateType = 0;	// 日付設定 0:ダミー使用 1: 本日使用

	private static int m_nOcrLang = 0; // OCR言語の選択
	private static int m_nOcrCountry = 0; // OCR言語の選択(国選択)

	private static int m_nBackupRules = 0;	//命名規則
	private static int m_nBackupDateFormat = 0;	//日付フォーマット
	private static boolean m_bBackupOption = false;	//自動命名オプション
	private static String m_strBackupFixed; //固定文字列
	private static int m_nBackupDateType = 0;	// 日付設定 0:ダミー使用 1: 本日使用

	/**
	 * ファイル名付加情報を取得する
	 */
	private static String[] makeExtensionAffix(String src, Resources res, String strTitlDate, boolean bBase) {
		String [] rtnStr = null;
		
		// When no Resources is passed, m_curContext supplies it, so m_curContext must already be
		// set.
		if(null == res){
			res = m_curContext.getResources();
		}
		// src must be non-null, since equalsIgnoreCase is called on it. Matching ignores case, so
		// "Card" and "CARD" take this branch.
		if (src.equalsIgnoreCase("card")) {
			rtnStr = new String[] {
				res.getString(R.string.filename_extraction_type),				// 種類
				res.getString(R.string.filename_extraction_card_scan_date),		// 読取日付
				res.getString(R.string.filename_extraction_card_store_name),	// 会社名
				res.getString(R.string.filename_extraction_card_department),	// 所属
				res.getString(R.string.filename_extraction_card_name),			// 氏名
				res.getString(R.string.filename_extraction_card_position),		// 役職名
				res.getString(R.string.filename_extraction_card_call),			// 携帯電話番号
				res.getString(R.string.filename_extraction_card_fax),			// FAX番号
				res.getString(R.string.filename_extraction_card_post),			// 郵便番号
				res.getString(R.string.filename_extraction_card_address),		// 住所
				res.getString(R.string.filename_extraction_card_email),			// e-mailアドレス
				res.getString(R.string.filename_extraction_card_url),			// URL
				res.getString(R.string.filename_extraction_card_phone)			// 代表電話番号
			};
		} else if (src.equalsIgnoreCase("receipt")) {
			rtnStr = new String[] {
				res.getString(R.string.filename_extraction_type),				// 種類
				res.getString(R.string.filename_extraction_receipt_date),		// 日付
				res.getString(R.string.filename_extraction_receipt_supplier),	// 購入元店舗名
				res.getString(R.string.filename_extraction_receipt_payment),	// 決済情報
				res.getString(R.string.filename_extraction_receipt_card_type),	// カードタイプ
				res.getString(R.string.filename_extraction_receipt_card_code),	// カード下4桁
				res.getString(R.string.filename_extraction_receipt_tax),		// 合計税
				res.getString(R.string.filename_extraction_receipt_money),		// 合計金額
				res.getString(R.string.filename_extraction_receipt_currency)	// 通貨
			};
		} else if (src.equalsIgnoreCase("document")) {
			rtnStr = new String[] {
				res.getString(R.string.filename_extraction_type),				// 種類
				res.getString(R.string.filename_extraction_doc_date),			// 日付
				res.getString(R.string.filename_doc_title),						// タイトル
			};
		} else {
			rtnStr = new String[] {
				res.getString(R.string.filename_extraction_doc_date),			// 日付
				res.getString(R.string.filename_doc_title),						// タイトル
			};
		}
		// A non-empty strTitlDate goes into the date slot. For "unclassified" that is index 0 of
		// the two-entry array; for card, receipt and document it is index 1, after the type entry.
		// Any other src also gets the two-entry array but is written at index 1.
		if( null != strTitlDate && !strTitlDate.isEmpty()){
			if (src.equalsIgnoreCase("unclassified")) {
				rtnStr[0] = strTitlDate;
			} else {
				rtnStr[1] = strTitlDate;
			}
		}
		// The type entry at index 0 is replaced with the example text only for document, card and
		// receipt. "unclassified" has no type entry, so its index 0 (the date) is left as set
		// above.
		if( bBase ){
			if (src.equalsIgnoreCase("document")) {
				rtnStr[0] = res.getString(R.string.filename_example_document);	// 種類
			} else if (src.equalsIgnoreCase("card")) {
				rtnStr[0] = res.getString(R.string.filename_example_card);
			} else if (src.equalsIgnoreCase("receipt")) {
				rtnStr[0] = res.getString(R.string.filename_example_receipt);
			}
		}
		return rtnStr;
	}

	/**
	 * OCR言語を取得する
	 */
	private static String makeOcrLangText() {
		String strRtn = null;
		// Codes 1–4 and 10–31 have their own text. Every other value, including 0 and 5–9, shows
		// the automatic-language text.
		switch (m_nOcrLang) {
			case 1:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_japanese);
				break;
			case 2:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_chinese_simple);
				break;
			case 3:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_chinese_traditional);
				break;
			case 4:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_korean);
				break;
			case 10:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_english);
				break;
			case 11:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_germany);
				break;
			case 12:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_french);
				break;
			case 13:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_italy);
				break;
			case 14:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_spanish);
				break;
			case 15:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_portugal);
				break;
			case 16:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_russian);
				break;
			case 17:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_swedish);
				break;
			case 18:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_norwegian);
				break;
			case 19:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_finnish);
				break;
			case 20:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_dutch);
				break;
			case 21:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_danish);
				break;
			case 22:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_greek);
				break;
			case 23:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_hungarian);
				break;
			case 24:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_polish);
				break;
			case 25:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_czech);
				break;
			case 26:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_romanian);
				break;
			case 27:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_arabic);
				break;
			case 28:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_vietnamese);
				break;
			case 29:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_indonesian);
				break;
			case 30:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_thai);
				break;
			case 31:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_turkish);
				break;

			default:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_lang_type_auto);
				break;
		}
		return strRtn;
	}

	/**
	 * OCR国地域言語を取得する
	 */
	private static String makeOcrCountryText() {
		String strRtn = null;

		// 0 and any value outside 1..16 both show the automatic text.
		switch (m_nOcrCountry) {
			case 0:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_auto);
				break;
			case 1:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_australia_english);
				break;
			case 2:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_canada_english);
				break;
			case 3:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_canada_french);
				break;
			case 4:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_china_chinese_simplified);
				break;
			case 5:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_france_french);
				break;
			case 6:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_germany_german);
				break;
			case 7:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_italy_italian);
				break;
			case 8:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_japan_japanese);
				break;
			case 9:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_russia_russian);
				break;
			case 10:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_singapore_english);
				break;
			case 11:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_korea_korean);
				break;
			case 12:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_spain_spanish);
				break;
			case 13:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_taiwan_chinese_traditional);
				break;
			case 14:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_uk_english);
				break;
			case 15:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_us_english);
				break;
			case 16:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_portugal_portuguese);
				break;

			default:
				strRtn = m_curContext.getResources().getString(R.string.txt_ocr_country_lang_type_auto);
				break;
		}

		return strRtn;
	}

	/**
	 * サンプルのファイル名の日付部分を取得する
	 */
	private static String getFilenameDate( boolean bTime ){
		// 2週間前の日付(サンプル用)
		long lCurrent = System.currentTimeMillis();
		// The sample date is shifted back only when both the naming rule and the date type are 0.
		// Any other combination shows the current time.
		if( 0 == m_nFileNameRules && 0 == m_nFileNameDateType ){
			// 14 * 24 * 60 * 60 * 1000 = 1,209,600,000 ms. This is computed in int arithmetic and
			// stays below Integer.MAX_VALUE (2,147,483,647), so it does not overflow before being
			// widened to long. Adding a longer span here would need a long literal.
			lCurrent -= 14 * 24 * 60 * 60 * 1000;
		}
		SimpleDateFormat sdf;
		switch( m_nFileNameDateFormat_display ){
		case 1:
		{
			String str = m_curContext.getResources().getString(R.string.example_filename_date_type2);
			// The time part is appended only when the option flag and bTime are both true.
			// Otherwise only the date pattern is used.
			if( m_bFileNameOption && bTime ){
				str += m_curContext.getResources().getString(R.string.example_filename_time_type2);
				sdf = new SimpleDateFormat(str, Locale.US);
			} else {
				sdf = new SimpleDateFormat(str, Locale.US);
			}
		}
			break;
		case 2:
		{
			String str;
			// Cases 2, 5 and 8 read m_accountLocale, so it must be non-null whenever one of these
			// formats is selected. A "ja" prefix uses the device default locale for the pattern;
			// any other value uses Locale.US with the "nj" pattern strings.
			if (m_accountLocale.toLowerCase().startsWith("ja")) {
				str = m_curContext.getResources().getString(R.string.example_filename_date_type3);
				if (m_bFileNameOption && bTime) {
					str += m_curContext.getResources().getString(R.string.example_filename_time_type3cn);
					sdf = new SimpleDateFormat(str);
				} else {
					sdf = new SimpleDateFormat(str);
				}
			} else {
				str = m_curContext.getResources().getString(R.string.example_filename_date_type3nj);
				if (m_bFileNameOption && bTime) {
					str += m_curContext.getResources().getString(R.string.example_filename_time_type3nj);
					sdf = new SimpleDateFormat(str, Locale.US);
				} else {
					sdf = new SimpleDateFormat(str, Locale.US);
				}
			}
		}
			break;
		case 3:
		{
			String str = m_curContext.getResources().getString(R.string.example_filename_date_type4);
			if( m_bFileNameOption && bTime ){
				str += m_curContext.getResources().getString(R.string.example_filename_time_type1);
				sdf = new SimpleDateFormat(str, Locale.US);
			} else {
				sdf = new SimpleDateFormat(str, Locale.US);
			}
		}
			break;
		case 4:
		{
			String str = m_curContext.getResources().getString(R.string.example_filename_date_type5);
			if( m_bFileNameOption && bTime ){
				str += m_curContext.getResources().getString(R.string.example_filename_time_type2);
				sdf = new SimpleDateFormat(str, Locale.US);
			} else {
				sdf = new SimpleDateFormat(str, Locale.US);
			}
		}
			break;
		case 5:
		{
			String str;
			if (m_accountLocale.toLowerCase().startsWith("ja")) {
				str = m_curContext.getResources().getString(R.string.example_filename_date_type6);
				if (m_bFileNameOption && bTime) {
					str += m_curContext.getResources().getString(R.string.example_filename_time_type3);
					sdf = new SimpleDateFormat(str);
				} else {
					sdf = new SimpleDateFormat(str);
				}
			} else {
				str = m_curContext.getResources().getString(R.string.example_filename_date_type6nj);
				if (m_bFileNameOption && bTime) {
					str += m_curContext.getResources().getString(R.string.example_filename_time_type3nj);
					sdf = new SimpleDateFormat(str, Locale.US);
				} else {
					sdf = new SimpleDateFormat(str, Locale.US);
				}
			}
		}
			break;
		case 6:
		{
			String str = m_curContext.getResources().getString(R.string.example_filename_date_type7);
			if( m_bFileNameOption && bTime ){
				str 	+= m_curContext.getResources().getString(R.string.example_filename_time_type1);
				sdf = new SimpleDateFormat(str, Locale.US);
			} else {
				sdf = new SimpleDateFormat(str, Locale.US);
			}
		}
			break;
		case 7:
		{
			String str = m_curContext.getResources().getString(R.string.example_filename_date_type8);
			if( m_bFileNameOption && bTime ){
				str += m_curContext.getResources().getString(R.string.example_filename_time_type2);
				sdf = new SimpleDateFormat(str, Locale.US);
			} else {
				sdf = new SimpleDateFormat(str, Locale.US);
			}
		}
			break;
		case 8:
		{
			String str;
			if (m_accountLocale.toLowerCase().startsWith("ja")) {
				str = m_curContext.getResources().getString(R.string.example_filename_date_type9);
				if (m_bFileNameOption && bTime) {
					str += m_curContext.getResources().getString(R.string.example_filename_time_type3);
					sdf = new SimpleDateFormat(str);
				} else {
					sdf = new SimpleDateFormat(str);
				}
			} else {
				str = m_curContext.getResources().getString(R.string.example_filename_date_type9nj);
				if (m_bFileNameOption && bTime) {
					str += m_curContext.getResources().getString(R.string.example_filename_time_type3nj);
					sdf = new SimpleDateFormat(str, Locale.US);
				} else {
					sdf = new SimpleDateFormat(str, Locale.US);
				}
			}
		}
			break;
		// Any format value outside 1..8 falls through to the same pattern as 0.
		case 0:
		default:
		{
			String str = m_curContext.getResources().getString(R.string.example_filename_date_type1);
			if( m_bFileNameOption && bTime ){
				str += m_curContext.getResources().getString(R.string.example_filename_time_type1);
				sdf = new SimpleDateFormat(str, Locale.US);
			} else {
				sdf = new SimpleDateFormat(str, Locale.US);
			}
		}
		}
		// SimpleDateFormat is built fresh on each call, so no formatter instance is shared between
		// callers.
		return sdf.format(new Date(lCurrent));
	}

	/**
	 * Saves only the five filename settings. OCR settings are not part of this snapshot.
	 * restoreValues copies back exactly these fields, so the two methods must stay in step.
	 */
	private static void backupValues(){
		m_nBackupRules = m_nFileNameRules;// 命名規則
		m_nBackupDateFormat = m_nFileNameDateFormat_display;					// 日付フォーマット
		m_bBackupOption = m_bFileNameOption;//自動命名オプション
		m_strBackupFixed = m_strFileNameFixed; // 固定文字列
		m_nBackupDateType	= m_nFileNameDateType;			// 日付設定 0:ダミー使用 1: 本日使用
	}

	/**
	 * Puts back the values from the last backupValues call. If backupValues never ran, the class
	 * defaults are restored, with m_strFileNameFixed left null.
	 */
	private static void restoreValues(){
		m_nFileNameRules = m_nBackupRules;// 命名規則
		m_nFileNameDateFormat_display = m_nBackupDateFormat;					// 日付フォーマット
		m_bFileNameOption = m_bBackupOption;//自動命名オプション
		m_strFileNameFixed = m_strBackupFixed; // 固定文字列
		m_nFileNameDateType = m_nBackupDateType;	// 日付設定 0:ダミー使用 1: 本日使用
	}

	/**
	 * 処理中表示を行う
	 * @param bShow	true：表示, false：非表示
	 */
	private static void processingProgress(boolean bShow) {
		if( bShow ){
			// 表示時
			if( m_progressDialog.length <= m_progressCount ){
				// 最大表示数以上の場合、表示しない
				return;
			}

			// プログレス表示
			m_progressDialog[m_progressCount] = MyProgressDialog.show(
				m_curContext,
				m_curContext.getResources().getString(R.string.progress_msg)
			);
			m_progressCount++;
		} else {
			// 非表示時
			if( 1 > m_progressCount ){
				// 表示数が0以下の場合、非表示処理しない
				return;
			}

			// プログレス表示を終了する
			m_progressCount--;
			if( null != m_progressDialog[m_progressCount] ){
				m_progressDialog[m_progressCount].dismiss();
				m_progressDialog[m_progressCount] = null;
			}
		}
	}
}
