package com.belnonex.pfu.mobile.device;

/**
 * ScanSnapコマンド実行結果コードと返信データ保持クラス
 */
class execCmdRet {

    /**
     * 結果コード
     */
    int resultCode = -999;

    /**
     * 返信データ
     */
    byte[] resultData = null;
}
