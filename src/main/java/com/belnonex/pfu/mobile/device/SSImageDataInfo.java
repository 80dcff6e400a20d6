/*
 * Holds the pixel size, read resolution and detected length of one image in device memory. clear()
 * zeroes all five fields so the instance can be reused.
 */
package com.belnonex.pfu.mobile.device;

/**
 * 画像が保存された内部メモリの情報クラス
 */
class SSImageDataInfo{
    /* 画像データの横画素数 */
    int nXPixels;
    /* 画像データの縦画素数 */
    int nYPixels;
    /* 画像データのX読取解像度 */
    int nXRes;
    /* 画像データのY読取解像度 */
    int nYRes;
    /* 検出長 */
    int nDetectedLength;
    
    //Info情報をクリア用
    public void clear() {
        nXPixels = 0;
        nYPixels = 0;
        nXRes = 0;
        nYRes = 0;
        nDetectedLength = 0;
    }
}
