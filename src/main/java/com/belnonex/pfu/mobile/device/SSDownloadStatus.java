/*
 * Has no methods, and its fields default to 0 until code in this package writes them.
 */
package com.belnonex.pfu.mobile.device;

/**
 * ファームDLステータス
 */
class SSDownloadStatus{
    int nDownloadedSize;
    int nTotalSize;
    int nStatus;
}
