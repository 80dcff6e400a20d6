/*
 * Pairs a SSDeviceWifiError with the list of connected-network entries from the same request. Both
 * are fixed at construction inside this package and are only read afterwards.
 */
package com.belnonex.pfu.mobile.device;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * WiFi設定のconnected networkの結果
 */
public class SSDeviceWifiConnectedNetworkListResult implements Serializable {

    /**
     * シリアル
     */
    private static final long serialVersionUID = -273104880496679136L;

    /**  取得結果 */
    private SSDeviceWifiError m_result = null;

    /**
     * The same list reference is stored and returned, so a change made through the getter is seen
     * by every holder of this result. It is null if the constructor got null.
     */
    private ArrayList<SSDeviceWifiConnectedNetworkInfo> m_connectedNetworkList = null;

    /**
     * コンストラクタ
     *
     * @param mError    Error
     * @param connectedNetworkList   connectedNetworkList
     */
    SSDeviceWifiConnectedNetworkListResult(SSDeviceWifiError mError, ArrayList<SSDeviceWifiConnectedNetworkInfo> connectedNetworkList) {
        super();
        this.m_result = mError;
        this.m_connectedNetworkList = connectedNetworkList;
    }

    /**
     * 取得結果を取得
     * @return m_result
     */
    public SSDeviceWifiError getResult() {
    	return this.m_result;
    }

    /**
     * 取得結果を取得
     * @return m_connectedNetworkList
     */
    public ArrayList<SSDeviceWifiConnectedNetworkInfo> getConnectedNetworkList() {
    	return this.m_connectedNetworkList;
    }
}
