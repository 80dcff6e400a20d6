/*
 * Both flags start true in the constructor, so a new instance reports the page and its data as
 * still pending.
 */
package com.belnonex.pfu.mobile.device;

/**
 * ページ処理状況に関して、内部ループ処理を管理するためのクラス
 */
class SSPageControl {

    public boolean bRemainInThisPage;       //! 全イメージをdpfcdrvから読み込むまで保持
    public boolean bRemainData;             //! 未転送のイメージがあるかないか

    public SSPageControl(){
        bRemainInThisPage = true;
        bRemainData = true;
    }
}
