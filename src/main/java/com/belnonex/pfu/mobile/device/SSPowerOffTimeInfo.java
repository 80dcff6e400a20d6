package com.belnonex.pfu.mobile.device;

/**
 * 自動OFFのコード設定.
 */

class SSPowerOffTimeInfo{
    /** 現在の電源OFF時間 */
    int nPoweOffTime = -9999;
}
