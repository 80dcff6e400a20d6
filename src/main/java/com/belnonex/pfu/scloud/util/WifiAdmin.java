/*
 * Wraps WifiManager and ConnectivityManager so callers can switch Wi-Fi on and off, scan, build or
 * update a saved network profile and connect to it, and on API 29 and later request and bind a
 * Wi-Fi network through a specifier. The scan list and saved-network list are cached by startScan
 * or getScanResults. getConfiguration, IsExsits, CreateWifiInfo and connectConfiguration read only
 * that cache, so one of those two methods must run first. CreateWifiInfo records in m_bSaved
 * whether it reused a saved profile, and addNetwork reads that flag to either add the profile or
 * just enable the saved one, so the two are meant to be called in that order. The direct-mode flag
 * changes how saved profiles are rebuilt and how WPA-PSK profiles are classified.
 */
package com.belnonex.pfu.scloud.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.PatternMatcher;
import android.text.TextUtils;

import java.util.List;

public class WifiAdmin {

    /**
     * Categories returned by getSecurity. They differ from the 1 to 4 type codes used by
     * getSecurityType and CreateWifiInfo, where 2 means WEP and 3 and 4 mean WPA and WPA2
     * pre-shared keys.
     */
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;

    /**
     * Read once when the class loads. CreateWifiInfo uses it to decide whether an existing saved
     * profile may be modified (below 23) or must be returned untouched.
     */
    private static int m_nApiLevel = Build.VERSION.SDK_INT;
    // 定义WifiManager对象
    private WifiManager mWifiManager;
    // 定义WifiInfo对象
    private WifiInfo mWifiInfo;
    // 扫描出的网络连接列表
    private List<ScanResult> mWifiList;
    // 网络连接列表
    private List<WifiConfiguration> mWifiConfiguration;

    /**
     * Fetched in the constructor, and fetched again on demand by the API 29 methods if it is null.
     */
    private ConnectivityManager mConnectivityManager;

    public Context m_context;

    private String Tag = "WifiAdmin";
    /**
     * Set by CreateWifiInfo to true only when it found a saved profile for the SSID. addNetwork
     * then enables that profile's networkId instead of adding a new one.
     */
    private boolean m_bSaved = false;
    /**
     * When true, CreateWifiInfo rebuilds a saved profile whose detected type differs from the
     * requested one, and getSecurityType reports RSN pre-shared-key profiles as 3 rather than 4.
     */
    private boolean m_bDirectMode = false;

    /**
     * Both system services and the WifiInfo are taken here once. The info getters below keep
     * reporting this snapshot for the object's life, so a later connection is only seen through a
     * new instance.
     */
    public WifiAdmin(Context context) {
        // 取得WifiManager对象
        mWifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        // 取得WifiInfo对象
        mWifiInfo = mWifiManager.getConnectionInfo();
        m_context = context;
        mConnectivityManager = (ConnectivityManager)m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void setDirectMode(boolean directMode) {
        this.m_bDirectMode = directMode;
    }

    public boolean isDirectMode() {
        return m_bDirectMode;
    }

    /**
     * 打开Wifi连接/打开Wifi网卡
     *
     */
    public void openWifi() {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Wifi是否已开启
     *
     */
    public boolean isWifiEnabled() {
        MyLog.addLog(Tag, "isWifiEnabled() begin", false);
        return mWifiManager.isWifiEnabled();
    }

    /**
     * 关闭Wifi连接
     */
    public void closeWifi() {
        MyLog.addLog(Tag, "closeWifi() begin", false);
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(false);
        }
    }

    /**
     * 检查当前Wifi状态
     *
     */
    public int checkState() {
        MyLog.addLog(Tag, "checkState() begin", false);
        return mWifiManager.getWifiState();
    }

    /**
     * 计算信号强度
     *
     * @param rssiSignalLevel
     *            信号强度
     */
    public int caculateWifiSignalLevel(int rssiSignalLevel) {
        // calculateSignalLevel with 5 levels yields 0 to 4, and the added 1 shifts that to 1 to 5.
        // For example, a reading the platform puts in its lowest bucket 0 comes back as 1.
        MyLog.addLog(Tag, "caculateWifiSignalLevel() begin", false);
        // 把信号强度分为 1、2、3、4、5 级，总共5个等级
        return WifiManager.calculateSignalLevel(rssiSignalLevel, 5) + 1;
    }

    /**
     * 取得Wifi连接网络信息
     *
     */
    public List<WifiConfiguration> getConfiguration() {
        MyLog.addLog(Tag, "getConfiguration() begin", false);
        // Null until startScan or getScanResults has filled the cache. Callers such as IsExsits
        // treat null as having no saved networks.
        if (mWifiConfiguration == null) {
            return null;
        }
        for (WifiConfiguration existingConfig : mWifiConfiguration) {
            MyLog.addLog(Tag, "existingConfig.SSID:" + existingConfig.SSID,
                    false);
        }
        MyLog.addLog(Tag, "getConfiguration() end", false);
        return mWifiConfiguration;
    }

    /**
     * 连接指定配置好的Wifi网络
     *
     * @param index
     *            要连接的网络配置列表ID
     */
    public boolean connectConfiguration(int index) {
        // Index is a position in the list cached by the last startScan or getScanResults, not a
        // networkId, and that list must already be loaded. Passing true to enableNetwork also
        // disables the other saved networks so the system attempts this one.
        MyLog.addLog(Tag, "connectConfiguration() begin", false);
        // 索引超出配置好的Wifi网络配置列表
        if (index >= mWifiConfiguration.size()) {
            MyLog.addLog(Tag, "connectConfiguration() index > mWifiConfiguration.size()", false);
            return false;
        }
        return mWifiManager.enableNetwork(
                mWifiConfiguration.get(index).networkId, true);
    }

    /**
     * Wifi开始扫描，网络列表获取有延时，不要一次获取几次可能会获得空列表
     */
    public void startScan() {
        // The result lists are read right after the scan request, so they hold whatever the system
        // has at that moment. The saved-network list refreshed here is what IsExsits and
        // CreateWifiInfo later search.
        MyLog.addLog(Tag, "startScan() begin", false);
        // 开始Wifi扫描
        mWifiManager.startScan();
        // 取得扫描结果列表
        mWifiList = mWifiManager.getScanResults();
        mWifiConfiguration = mWifiManager.getConfiguredNetworks();
        MyLog.addLog(Tag, "startScan() end", false);
    }

    /**
     * 取得扫描结果列表和已配置的网络列表（不开始扫描）
     */
    public void getScanResults() {
        // 取得扫描结果列表
        mWifiList = mWifiManager.getScanResults();
        // Refreshes both caches without requesting a scan, which suits reading results once an
        // earlier scan has had time to finish.
        mWifiConfiguration = mWifiManager.getConfiguredNetworks();
    }

    /**
     * 取得扫描出的Wifi列表
     *
     */
    public List<ScanResult> getWifiList() {
        // Returns the cached scan list, which is null before the first startScan or
        // getScanResults.
        return mWifiList;
    }

    /**
     * 取得Wifi MAC地址
     *
     */
    public String getMacAddress() {
        // Each of these getters reads the constructor snapshot and returns "NULL", 0 or -1 when no
        // WifiInfo was obtained.
        return (mWifiInfo == null) ? "NULL" : mWifiInfo.getMacAddress();
    }

    /**
     * 取得Wifi BSSID
     *
     */
    public String getBSSID() {
        return (mWifiInfo == null) ? "NULL" : mWifiInfo.getBSSID();
    }

    /**
     * 取得Wifi IPAddress地址
     *
     */
    public int getIPAddress() {
        return (mWifiInfo == null) ? 0 : mWifiInfo.getIpAddress();
    }

    /**
     * 取得Wifi NetworkId
     *
     */
    public int getNetworkId() {
        return (mWifiInfo == null) ? -1 : mWifiInfo.getNetworkId();
    }

    /**
     * 取得Wifi信息
     *
     */
    public String getWifiInfo() {
        return (mWifiInfo == null) ? "NULL" : mWifiInfo.toString();
    }

    /**
     * 添加一个接入点
     */
    public int addNetwork(WifiConfiguration mWifiConfig) {
        // The path depends on m_bSaved from the preceding CreateWifiInfo call: a new profile is
        // added and enabled, while a reused one is only enabled by its existing networkId.
        MyLog.addLog(Tag, "addNetwork() begin", false);
        if (!m_bSaved) {
            // addNetwork returns -1 when the system rejects the profile, and that value is passed
            // straight back without enabling anything.
            int wcgID = mWifiManager.addNetwork(mWifiConfig);
            if (wcgID == -1) {
                return wcgID;
            }
            else {
                // The new id is returned whatever enableNetwork reports, so checkConnectStatus is
                // the way to learn the resulting state.
                mWifiManager.enableNetwork(wcgID, true);
            }
            MyLog.addLog(Tag, "addNetwork() end", false);
            return wcgID;
        }
        else {
            if (mWifiConfig == null) {
                return -1;
            }
            // For a reused profile the networkId already assigned by the system is enabled, and -1
            // signals failure just as in the add path.
            if (mWifiManager.enableNetwork(mWifiConfig.networkId, true)) {
                MyLog.addLog(Tag, "addNetwork() end2", false);
                return mWifiConfig.networkId;
            }
            else {
                MyLog.addLog(Tag, "addNetwork() end3", false);
                return -1;
            }
        }
    }

    /**
     * Looks the networkId up in the live saved-network list and maps its status: 1 for CURRENT, 2
     * for DISABLED, 3 for ENABLED, and -1 when the id is not found or the status is anything else.
     */
    public int checkConnectStatus(int networkId) {
        MyLog.addLog(Tag, "checkConnectStatus() begin", false);
        int resultNetworkId = -1;
        // resultNetworkId holds the list position of the match, not an id, and stays -1 if no
        // saved network carries this networkId.
        for (int i = 0; i < mWifiManager.getConfiguredNetworks().size(); i++) {
            if (mWifiManager.getConfiguredNetworks().get(i).networkId == networkId) {
                resultNetworkId = i;
                break;
            }
        }
        if (resultNetworkId == -1) {
            MyLog.addLog(Tag, "checkConnectStatus() end -1", false);
            return -1;
        }
        if (mWifiManager.getConfiguredNetworks().get(resultNetworkId).status == WifiConfiguration.Status.CURRENT) {
            MyLog.addLog(Tag, "checkConnectStatus() end 1", false);
            return 1;
        }
        else if (mWifiManager.getConfiguredNetworks().get(resultNetworkId).status == WifiConfiguration.Status.DISABLED) {
            MyLog.addLog(Tag, "checkConnectStatus() end 2", false);
            return 2;
        }
        else if (mWifiManager.getConfiguredNetworks().get(resultNetworkId).status == WifiConfiguration.Status.ENABLED) {
            MyLog.addLog(Tag, "checkConnectStatus() end 3", false);
            return 3;
        }
        else {
            MyLog.addLog(Tag, "checkConnectStatus() end -1", false);
            return -1;
        }
    }

    /**
     * 断开指定ID的网络
     *
     * @param netId
     *            网络ID
     */
    public void disconnectWifi(int netId) {
        // Disabling before disconnecting takes the network out of the candidates the system would
        // rejoin once the link drops.
        MyLog.addLog(Tag, "disconnectWifi() begin", false);
        mWifiManager.disableNetwork(netId);
        MyLog.addLog(Tag, "disableNetwork() done!", false);
        mWifiManager.disconnect();
        MyLog.addLog(Tag, "disconnectWifi() end", false);
    }

    /**
     * Returns a profile for SSID, reusing a saved one when IsExsits finds it and otherwise
     * building a new unsaved one. Type uses the codes 2 for WEP, 3 for WPA and 4 for WPA2. It
     * relies on the saved list cached by startScan or getScanResults and leaves m_bSaved set for
     * addNetwork.
     */
    public WifiConfiguration CreateWifiInfo(String SSID, String password,
                                            int type) {
        MyLog.addLog(Tag, "CreateWifiInfo() begin", false);
        // Reset first so that a profile built for a new SSID is never treated as saved by a
        // following addNetwork.
        m_bSaved = false;
        WifiConfiguration tempConfig = IsExsits(SSID);
        if (tempConfig != null) {
            m_bSaved = true;
            MyLog.addLog(Tag, "CreateWifiInfo() : tempConfig != null", false);
            // On API 23 and later the saved profile is handed back unchanged, so the requested
            // password and type are not applied to it.
            if (m_nApiLevel >= 23) {
                MyLog.addLog(Tag, "CreateWifiInfo() : android m exsit ssid", false);
                return tempConfig;
            }
            else if (m_bDirectMode == true
                    && getSecurityType(tempConfig) != type) {
                // In direct mode with a different detected type, every algorithm set is cleared
                // and refilled for the requested type, while the saved SSID and networkId are
                // kept.
                tempConfig.allowedAuthAlgorithms.clear();
                tempConfig.allowedGroupCiphers.clear();
                tempConfig.allowedKeyManagement.clear();
                tempConfig.allowedPairwiseCiphers.clear();
                tempConfig.allowedProtocols.clear();
                if (password == null || password.equals("")) {
                    tempConfig.allowedKeyManagement
                            .set(WifiConfiguration.KeyMgmt.NONE);
                } else if (type == 2) {
                    tempConfig.hiddenSSID = true;
                    // WEP加密
                if (password != null && (password.length() == 10 || password.length() == 26)) {
                            tempConfig.wepKeys[0] = password;
                        }
                        else {
                            tempConfig.wepKeys[0] = "\"" + password + "\"";
                        }
                    tempConfig.allowedAuthAlgorithms
                            .set(WifiConfiguration.AuthAlgorithm.OPEN);
                    tempConfig.allowedAuthAlgorithms
                            .set(WifiConfiguration.AuthAlgorithm.SHARED);
                    tempConfig.allowedGroupCiphers
                            .set(WifiConfiguration.GroupCipher.CCMP);
                    tempConfig.allowedGroupCiphers
                            .set(WifiConfiguration.GroupCipher.TKIP);
                    tempConfig.allowedProtocols
                            .set(WifiConfiguration.Protocol.RSN);
                    tempConfig.allowedProtocols
                            .set(WifiConfiguration.Protocol.WPA);
                    tempConfig.allowedKeyManagement
                            .set(WifiConfiguration.KeyMgmt.NONE);
                    tempConfig.wepTxKeyIndex = 0;
                } else if (type == 3) {
                    // WPA加密
                    tempConfig.preSharedKey = "\"" + password + "\"";
                    tempConfig.hiddenSSID = true;
                    tempConfig.allowedAuthAlgorithms
                            .set(WifiConfiguration.AuthAlgorithm.OPEN);
                    tempConfig.allowedGroupCiphers
                            .set(WifiConfiguration.GroupCipher.TKIP);
                    tempConfig.allowedKeyManagement
                            .set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    tempConfig.allowedPairwiseCiphers
                            .set(WifiConfiguration.PairwiseCipher.TKIP);
                    tempConfig.allowedProtocols
                            .set(WifiConfiguration.Protocol.RSN);
                    tempConfig.allowedGroupCiphers
                            .set(WifiConfiguration.GroupCipher.CCMP);
                    tempConfig.allowedPairwiseCiphers
                            .set(WifiConfiguration.PairwiseCipher.CCMP);
                    tempConfig.status = WifiConfiguration.Status.ENABLED;
                } else if (type == 4) {
                    // WPA2加密
                    tempConfig.preSharedKey = "\"" + password + "\"";
                    tempConfig.hiddenSSID = true;
                    tempConfig.status = WifiConfiguration.Status.ENABLED;
                    tempConfig.allowedGroupCiphers
                            .set(WifiConfiguration.GroupCipher.TKIP);
                    tempConfig.allowedGroupCiphers
                            .set(WifiConfiguration.GroupCipher.CCMP);
                    tempConfig.allowedKeyManagement
                            .set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    tempConfig.allowedPairwiseCiphers
                            .set(WifiConfiguration.PairwiseCipher.TKIP);
                    tempConfig.allowedPairwiseCiphers
                            .set(WifiConfiguration.PairwiseCipher.CCMP);
                    tempConfig.allowedProtocols
                            .set(WifiConfiguration.Protocol.RSN);
                }
            } else {
                // Without direct mode, or with a matching type, only the key is replaced on the
                // saved profile. A null password becomes empty so the comparisons below work on a
                // string.
                if (password == null) {
                    password = "";
                }
                if (type == 2) {
                    String curPass = "";
                    if (tempConfig.wepKeys[0] != null) {
                        curPass = tempConfig.wepKeys[0];
                    }
                    // A matching password means nothing changes, so the profile is returned
                    // without calling updateNetwork.
                    if (password.equals(curPass)) {
                        MyLog.addLog(Tag, "CreateWifiInfo() : WEP　same password", false);
                        return tempConfig;
                    }
                    if (password != null && (password.length() == 10 || password.length() == 26)) {
                        // Same key-format rule as for a new profile: 10 or 26 characters are
                        // stored bare, and anything else is quoted.
                        tempConfig.wepKeys[0] = password;
                    }
                    else {
                        tempConfig.wepKeys[0] = "\"" + password + "\"";
                    }

                } else if (type == 3) {
                    String curPass = "";
                    if (tempConfig.preSharedKey != null) {
                        curPass = tempConfig.preSharedKey;
                    }
                    if (TextUtils.equals(password, curPass)) {
                        MyLog.addLog(Tag, "CreateWifiInfo() : WPA　same password", false);
                        return tempConfig;
                    }
                    // An empty password adds KeyMgmt NONE to the existing key-management bits
                    // without clearing the ones already set.
                    if (password.equals("")) {
                        tempConfig.allowedKeyManagement
                                .set(WifiConfiguration.KeyMgmt.NONE);
                    }
                    tempConfig.preSharedKey = "\"" + password + "\"";
                } else if (type == 4) {
                    String curPass = "";
                    if (tempConfig.preSharedKey != null) {
                        curPass = tempConfig.preSharedKey;
                    }
                    if (password.equals(curPass)) {
                        MyLog.addLog(Tag, "CreateWifiInfo() : WPA2　same password", false);
                        return tempConfig;
                    }
                    if (password.equals("")) {
                        tempConfig.allowedKeyManagement
                                .set(WifiConfiguration.KeyMgmt.NONE);
                    }
                    tempConfig.preSharedKey = "\"" + password + "\"";
                }

            }
            // Every modifying branch ends here. If updateNetwork returns -1 the system refused the
            // change and the caller gets null, whereas a new SSID gets an unsaved profile object.
            int nRet = mWifiManager.updateNetwork(tempConfig);
            if (nRet == -1) {
                MyLog.addLog(Tag, "CreateWifiInfo() : nRet == -1", false);
                return null;
            }

            MyLog.addLog(Tag, "CreateWifiInfo() : retrun after update", false);
            return tempConfig;
        }

        // 分为几种情况：没有密码、WEP加密、WPA加密、WPA2加密
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        // SSID and pre-shared keys are wrapped in double quotes, the form WifiConfiguration uses
        // for text values; for example MyAp becomes "MyAp".
        config.SSID = "\"" + SSID + "\"";
        // An empty password takes precedence over type, so type 3 with "" still yields an open
        // profile. A type outside 2 to 4 with a password leaves all the algorithm sets empty.
        if (password == null || password.equals("")) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == 2) {
            config.hiddenSSID = true;
            // WEP加密
            if (password != null && (password.length() == 10 || password.length() == 26)) {
                // A 10- or 26-character key is stored bare, the lengths of hex WEP keys, and any
                // other length is quoted so the system reads it as ASCII. For example, 1234567890
                // stays bare while abcde becomes "abcde".
                config.wepKeys[0] = password;
            }
            else {
                config.wepKeys[0] = "\"" + password + "\"";
            }
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            config.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.NONE);
            // Key slot 0 was filled above, so it is chosen as the transmit key.
            config.wepTxKeyIndex = 0;
        } else if (type == 3) {
            // WPA加密
            config.preSharedKey = "\"" + password + "\"";
            // The WPA branch allows TKIP and CCMP over the RSN protocol with WPA_PSK key
            // management. The WPA2 branch below sets the same ciphers but no authentication
            // algorithm.
            config.hiddenSSID = true;
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.CCMP);
            config.status = WifiConfiguration.Status.ENABLED;
        } else if (type == 4) {
            // WPA2加密
            config.preSharedKey = "\"" + password + "\"";
            config.hiddenSSID = true;
            config.status = WifiConfiguration.Status.ENABLED;
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.CCMP);
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        }

        // The new profile has no networkId yet; addNetwork registers it because m_bSaved stayed
        // false.
        MyLog.addLog(Tag, "CreateWifiInfo() end", false);
        return config;
    }

    //通过对比SSID的方式判断这个网络是否已经被配置过
    public WifiConfiguration IsExsits(String SSID) {
        // Searches the cached saved list and compares against the quoted form of SSID, since saved
        // profiles hold SSIDs in quotes. The first match is returned.
        MyLog.addLog(Tag, "IsExsits() begin", false);
        List<WifiConfiguration> existingConfigs = getConfiguration();
        if (existingConfigs == null) {
            return null;
        }
        for (WifiConfiguration existingConfig : existingConfigs) {
            MyLog.addLog(Tag, "existingConfig.SSID:" + existingConfig.SSID,
                    false);
            if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                MyLog.addLog(Tag, "IsExsits() end : exist", false);
                return existingConfig;
            }
        }
        MyLog.addLog(Tag, "IsExsits() end: not exist", false);
        return null;
    }

    /**
     * The checks are ordered: WPA_PSK takes precedence over the EAP bits. A profile with neither
     * is classed as WEP or open depending on whether key slot 0 holds a value.
     */
    public int getSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return SECURITY_PSK;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return SECURITY_EAP;
        }
        return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
    }

    /**
     * Maps getSecurity onto the 1 to 4 codes that CreateWifiInfo compares against its type
     * argument. EAP and open profiles both come back as 1.
     */
    public int getSecurityType(WifiConfiguration config) {
        int nType = 1;
        switch (getSecurity(config)) {
            case SECURITY_NONE:
                nType = 1;
                break;
            case SECURITY_WEP:
                nType = 2;
                break;
            case SECURITY_PSK:
                // A PSK profile allowing RSN gives 4 (WPA2), or 3 in direct mode, and without RSN
                // it gives 3. For example, an RSN PSK profile reports 4 normally and 3 once
                // setDirectMode(true) has been called.
                if (config.allowedProtocols.get(WifiConfiguration.Protocol.RSN)) {
                    if (m_bDirectMode) {
                        nType = 3;
                    }
                    else {
                        nType = 4;
                    }
                }
                else {
                    nType = 3;
                }
                break;
            case SECURITY_EAP:
                nType = 1;
                break;
            default:
                nType = 1;
                break;
        }

        return nType;
    }

    public void connectAPAfterQ(String ssid, String passphrase, ConnectivityManager.NetworkCallback callback)
    {
        // Does nothing below API 29. Otherwise it asks the system for a Wi-Fi network whose SSID
        // starts with ssid and uses the given WPA2 passphrase. The callback receives that network,
        // bindNetwork can then route this process through it, and unregisterNetwork releases both.
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            // PATTERN_PREFIX makes the match a prefix match, so an ssid of "Cam" would also match
            // "Camera01".
            WifiNetworkSpecifier specifier =
                    new WifiNetworkSpecifier.Builder()
                            .setSsidPattern(new PatternMatcher(ssid, PatternMatcher.PATTERN_PREFIX))
                            .setWpa2Passphrase(passphrase)
                            .build();
            NetworkRequest request =
                    new NetworkRequest.Builder()
                            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                            .setNetworkSpecifier(specifier)
                            .build();

            mConnectivityManager = (ConnectivityManager)m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager != null) {
                mConnectivityManager.requestNetwork(request, callback);
            }

        }
    }

    /**
     * Routes this process's traffic over network. The boolean result only tells whether a
     * ConnectivityManager was available, not what bindProcessToNetwork returned.
     */
    public boolean bindNetwork(Network network) {
        if (mConnectivityManager != null) {
            mConnectivityManager.bindProcessToNetwork(network);
            return true;
        }
        mConnectivityManager = (ConnectivityManager)m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            mConnectivityManager.bindProcessToNetwork(network);
            return true;
        }
        return false;
    }

    /**
     * Undoes connectAPAfterQ and bindNetwork. The process binding is cleared with null before the
     * callback is unregistered, which also releases the network request. A null callback returns
     * false without touching the binding.
     */
    public boolean unregisterNetwork(ConnectivityManager.NetworkCallback callback) {
        if (callback != null) {
            if (mConnectivityManager != null) {
                mConnectivityManager.bindProcessToNetwork(null);
                mConnectivityManager.unregisterNetworkCallback(callback);
                return true;
            }
            mConnectivityManager = (ConnectivityManager)m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager != null) {
                mConnectivityManager.bindProcessToNetwork(null);
                mConnectivityManager.unregisterNetworkCallback(callback);
                return true;
            }
        }
        return false;
    }
}
