/*
 * Turns a failed mobile scanner step into a list of user-facing error messages. The status code
 * from PMIStatus picks the outer case and the failing method picks the message. TAKE_PICTURE and
 * the CROP_ steps use mobile_scanner_error_message_1, and the RE_CROP_ steps mostly use message_2.
 * Only RE_CROP_PERSPECTIVE_TRANSFORM with status 2 uses message_3. Each message is filled in with
 * the method's id and the status, both as strings. The list holds at most one message, and it is
 * empty when a status of 1 to 5 meets a method that is not listed under it.
 */
package com.belnonex.pfu.scloud.camera;

import android.content.Context;

import com.belnonex.pfu.mobilemodule.MobileScannerController;
import com.belnonex.pfu.mobilemodule.imaging.PMIStatus;
import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.MyApplication;

import java.util.ArrayList;

public class MobileScannerErrorManager {

    /**
     * MobileScannerエラーメッセージを取得する
     *
     * @param met    エラー発生メソッド
     * @param status エラー詳細
     * @return エラーメッセージ
     */
    public static ArrayList<String> getMobileScannerError(MobileScannerController.MethodEnum met, PMIStatus status) {

        int _status = status.get();

        // ステータスがOK以外の場合すべてエラーメッセージを出力
        ArrayList<String> message = new ArrayList<>();
        // Messages come from the application context's resources, so callers don't have to pass a
        // Context.
        Context myApplicationContext = MyApplication.getAppContext();

        // ステータスのエラー詳細別に記述
        switch (_status) {
            // Status 1 gives a message only for TAKE_PICTURE and RE_CROP_CALCULATE_ASPECT_RATIO2.
            // For example, status 1 with CROP_DETECT_CORNERS returns an empty list.
            case 1:
                switch (met) {
                    case TAKE_PICTURE: //撮像処理
                        // 1:エラーコード,  1:エラー区分
                        message.add(String.format(myApplicationContext.getResources().getString(R.string.mobile_scanner_error_message_1), String.valueOf(met.id), String.valueOf(_status)));
                        break;
                    case RE_CROP_CALCULATE_ASPECT_RATIO2: // 二次検出座標
                        // 2:エラーコード,  1:エラー区分
                        message.add(String.format(myApplicationContext.getResources().getString(R.string.mobile_scanner_error_message_2), String.valueOf(met.id), String.valueOf(_status)));
                        break;
                    default:
                        break;
                }
                break;
            // Status 2 covers the most methods. It is the only case that gives a message for
            // CROP_CALCULATE_LONGEST_EDGE and RE_CROP_CALCULATE_LONGEST_EDGE, and the only one
            // where RE_CROP_PERSPECTIVE_TRANSFORM gets message_3.
            case 2:
                switch (met) {
                    case TAKE_PICTURE: // 撮像処理
                    case CROP_DETECT_CORNERS: //Cropパラメータ生成
                    case CROP_CALCULATE_ASPECT_RATIO2: //短辺取得
                    case CROP_CALCULATE_LONGEST_EDGE: //長辺取得
                    case CROP_PERSPECTIVE_TRANSFORM: //クロップ画像生成
                    case CROP_REMOVE_BACKGROUND: //背景色除去
                        // 1:エラーコード,  2:エラー区分
                        message.add(String.format(myApplicationContext.getResources().getString(R.string.mobile_scanner_error_message_1), String.valueOf(met.id), String.valueOf(_status)));
                        break;
                    case RE_CROP_CALCULATE_ASPECT_RATIO2: // 二次検出座標
                    case RE_CROP_CALCULATE_LONGEST_EDGE :     // 二次検出長辺
                    case RE_CROP_REMOVE_BACKGROUND: //二次背景色除去
                        // 2:エラーコード,  2:エラー区分
                        message.add(String.format(myApplicationContext.getResources().getString(R.string.mobile_scanner_error_message_2), String.valueOf(met.id), String.valueOf(_status)));
                        break;
                    case RE_CROP_PERSPECTIVE_TRANSFORM: // 二次透視中心
                        // 3:エラーコード,  2:エラー区分
                        message.add(String.format(myApplicationContext.getResources().getString(R.string.mobile_scanner_error_message_3), String.valueOf(met.id), String.valueOf(_status)));
                        break;
                    default:
                        break;
                }
                break;
            // Status 3 has no TAKE_PICTURE entry, so that pair yields an empty list. Here
            // RE_CROP_PERSPECTIVE_TRANSFORM uses message_2, not message_3.
            case 3:
                switch (met) {
                    case CROP_DETECT_CORNERS: // Cropパラメータファイル
                    case CROP_CALCULATE_ASPECT_RATIO2: // 短辺取得
                    case CROP_PERSPECTIVE_TRANSFORM: // クロップ画像生成
                    case CROP_REMOVE_BACKGROUND: // 背景色除去
                        // 1:エラーコード,  3:エラー区分
                        message.add(String.format(myApplicationContext.getResources().getString(R.string.mobile_scanner_error_message_1), String.valueOf(met.id), String.valueOf(_status)));
                        break;
                    case RE_CROP_CALCULATE_ASPECT_RATIO2: // 二次検出座標
                    case RE_CROP_REMOVE_BACKGROUND: // 二次背景色消去
                    case RE_CROP_PERSPECTIVE_TRANSFORM: // 二次透視中心
                        // 2:エラーコード,  3:エラー区分
                        message.add(String.format(myApplicationContext.getResources().getString(R.string.mobile_scanner_error_message_2), String.valueOf(met.id), String.valueOf(_status)));
                        break;
                    default:
                        break;
                }
                break;
            // Statuses 4 and 5 share one mapping and differ only in the number placed in the
            // message.
            case 4:
            case 5:
                switch (met) {
                    case TAKE_PICTURE: // 撮影処理
                    case CROP_DETECT_CORNERS: // Cropパラメータ生成
                    case CROP_PERSPECTIVE_TRANSFORM: // クロップ画像生成
                    case CROP_REMOVE_BACKGROUND: // 背景色除去
                        // 1:エラーコード,  4/5:エラー区分
                        message.add(String.format(myApplicationContext.getResources().getString(R.string.mobile_scanner_error_message_1), String.valueOf(met.id), String.valueOf(_status)));
                        break;
                    case RE_CROP_REMOVE_BACKGROUND: // 二次背景色除去
                    case RE_CROP_PERSPECTIVE_TRANSFORM: // 二次透視中心
                        // 2:エラーコード,  4/5:エラー区分
                        message.add(String.format(myApplicationContext.getResources().getString(R.string.mobile_scanner_error_message_2), String.valueOf(met.id), String.valueOf(_status)));
                        break;
                    default:
                        break;
                }
                break;
            // Any status outside 1 to 5 gets err_unknown_message with the same two arguments,
            // whatever the method is.
            default:
                // int値
                // 1:エラーコード, その他:エラー区分
                message.add(String.format(myApplicationContext.getResources().getString(R.string.err_unknown_message), String.valueOf(met.id), String.valueOf(_status)));
                break;
        }

        // A new list is built on every call, so callers can change it freely.
        return message;
    }
}
