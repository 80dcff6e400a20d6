package com.belnonex.pfu.mobile.device;

/**
 * Broadcast Intent で通知されるイベント情報のインターフェース
 */
public interface SSNotification {
    /** デバイス情報を検出した際のアクション */
    public static final String ACTION_SS_DEVICE_INFO_DID_RECEIVE = "com.belnonex.pfu.mobile.device.notify.SSDeviceInfoDidReceive.msg";

    /** デバイス情報の空き状態を検出した際のアクション */
    public final static String ACTION_SS_DEVICE_INFO_UNOCCUPIED_RECEIVE =
        "com.belnonex.pfu.mobile.device.notify.SSDeviceInfoUnoccupiedReceive.msg";
    
    /** デバイス情報の設定を行った際のアクション */
    public static final String ACTION_SS_DEVICE_INFO_DID_SETTING = "com.belnonex.pfu.mobile.device.notify.SSDeviceInfoDidSetting.msg";

    /** スキャンの状態が変化した際のアクション */
    public static final String ACTION_SS_DEVICE_SCAN_STATUS_DID_CHANGE = "com.belnonex.pfu.mobile.device.notify.SSDeviceScanStatusDidChange.msg";

    /** スキャン中にエラーが発生した際のアクション */
    public static final String ACTION_SS_DEVICE_DID_ERROR_DURING_SCAN = "com.belnonex.pfu.mobile.device.notify.SSDeviceDidErrorDuringScan.msg";
    
    /** スキャンが終了した際のアクション */
    public static final String ACTION_SS_DEVICE_DID_FINISH_SCAN = "com.belnonex.pfu.mobile.device.notify.SSDeviceDidFinishScan.msg";
   
    /** PDF作成が終了した際のアクション */
    public static final String ACTION_SS_DEVICE_DID_FINISH_MAKE_PDF = "com.belnonex.pfu.mobile.device.notify.SSDeviceDidFinishMakePDF.msg";

    /** 1ページのスキャンが完了した際のアクション */
    public static final String ACTION_SS_DEVICE_DID_SCAN_PAGE = "com.belnonex.pfu.mobile.device.notify.SSDeviceDidScanPage.msg";

    /** スキャナのスキャンボタンを押した際のアクション */
    public static final String ACTION_SS_DEVICE_DID_PRESS_SCAN_BUTTON = "com.belnonex.pfu.mobile.device.notify.SSDeviceDidPressScanButton.msg";

    /** マルチフィードで一時停止した際のアクション */
    public static final String ACTION_SS_DEVICE_DID_PAUSE_FOR_MULTIFEED = "com.belnonex.pfu.mobile.device.notify.SSDeviceDidPauseForMultifeed.msg";
        
    /** デバイスの電源がOFFになった際のアクション */
    public static final String ACTION_SS_DEVICE_DID_POWER_OFF = "com.belnonex.pfu.mobile.device.notify.SSDeviceDidPowerOff.msg";
    
    /** WiFiの複数クライアントの設定を変更する際のアクション */
    public static final String ACTION_SS_DEVICE_WIFI_SETTING = "com.belnonex.pfu.mobile.device.notify.SSDeviceWifiSetting.msg";
 
    /** 周囲のSSIDを取得する */
    public static final String ACTION_SS_DEVICE_WIFI_GET_ACTIVE_NETWORK = "com.belnonex.pfu.mobile.device.notify.SSDeviceWifiGetActiveNetwork.msg";

    /** 複数のネットワーク情報を保存する */
    public static final String ACTION_SS_DEVICE_WIFI_SET_NETWORK_DETAILS = "com.belnonex.pfu.mobile.device.notify.SSDeviceWifiSetNetworkDetails.msg";
    
    /** 現在設定している複数ネットワーク情報を取得する */
    public static final String ACTION_SS_DEVICE_WIFI_GET_NETWORK_DETAILS = "com.belnonex.pfu.mobile.device.notify.SSDeviceWifiGetNetworkDetails.msg";

    /** 現在設定しているネットワーク(接続中)の情報を取得する */
    public static final String ACTION_SS_DEVICE_WIFI_GET_CONNECTED_NETWORK = "com.belnonex.pfu.mobile.device.notify.SSDeviceWifiGetConnectedNetwork.msg";
    
    /** 現在設定しているWi-Fiの複数ネットワークの削除を行う */
    public static final String ACTION_SS_DEVICE_WIFI_DELETE_SETTING = "com.belnonex.pfu.mobile.device.notify.SSDeviceWifiDeleteSetting.msg";
    
    /** 現在設定されているネットワークのProxy情報を保存する */
    public static final String ACTION_SS_DEVICE_WIFI_SET_NETWORK_PROXY_INFO = "com.belnonex.pfu.mobile.device.notify.SSDeviceWifiSetNetworkProxyInfo.msg";
    
    /** 現在設定されているネットワークのProxy情報を取得する */
    public static final String ACTION_SS_DEVICE_WIFI_GET_NETWORK_PROXY_INFO = "com.belnonex.pfu.mobile.device.notify.SSDeviceWifiGetNetworkProxyInfo.msg";

    /** 現在の転送先を取得する */
    public static final String ACTION_SS_DEVICE_WIFI_GET_DESTINATION = "com.belnonex.pfu.mobile.device.notify.SSDeviceGetDestination.msg";
    
	/** ファームデータのDLステータスアクション */
	public static final String ACTION_SS_DEVICE_FIRM_DOWNLOAD_STATUS = "com.belnonex.pfu.mobile.device.notify.SSDeviceFirmDownloadStatus.msg";
	
	/** ファームデータのDL完了アクション */
    public static final String ACTION_SS_DEVICE_WIFI_DID_TRANSFER_FIRMDATA = "com.belnonex.pfu.mobile.device.notify.SSDeviceWifiDidTransferFirmData.msg";

    /** ScanToCloud Activate */
    public static final String ACTION_SS_DEVICE_WIFI_ACTIVATE_SCLOUD = "com.belnonex.pfu.mobile.device.notify.SSDeviceActivateSCloud.msg";
    
    /** ScanToCloudにてプロファイルを設定の保存*/
    public static final String ACTION_SS_DEVICE_WIFI_SET_SCLOUD_INFO = "com.belnonex.pfu.mobile.device.notify.SSDeviceSetSCloudInfo.msg";

    /** ScanToCloudの状態の取得*/
    public static final String ACTION_SS_DEVICE_WIFI_GET_SCLOUD_STATUS = "com.belnonex.pfu.mobile.device.notify.SSDeviceGetSCloudStatus.msg";
  
    /** ScanToCloudのデバイス状態の初期化アクション*/
    public static final String ACTION_SS_DEVICE_WIFI_INITIALIZE_SCLOUD_INFO = "com.belnonex.pfu.mobile.device.notify.SSDeviceInitializeSCloudInfo.msg";
  
    /** ScanToCloudのデバイス状態の削除アクション*/
    public static final String ACTION_SS_DEVICE_WIFI_DELETE_SCLOUD_INFO = "com.belnonex.pfu.mobile.device.notify.SSDeviceDeleteSCloudInfo.msg";
    
    /** スキャナ情報をリセットする際のアクション */
    public static final String ACTION_SS_DEVICE_WIFI_RESET_SCANNER_INFO = "com.belnonex.pfu.mobile.device.notify.SSDeviceResetScannerInfo.msg";
    /**スタートモード変更*/
    public static final String ACTION_SS_DEVICE_SET_START_MODE_INFO = "com.belnonex.pfu.mobile.device.notify.SSDeviceSetStartModeInfo.msg";
    /**現在スタートモード情報と状態の取得*/
    public static final String ACTION_SS_DEVICE_GET_START_MODE_INFO = "com.belnonex.pfu.mobile.device.notify.SSDeviceGetStartModeInfo.msg";
    /**WIFIプロファイルの保存*/
    public static final String ACTION_SS_DEVICE_WIFI_SET_PROFILE_INFO = "com.belnonex.pfu.mobile.device.notify.SSDeviceSetProfileInfo.msg";

    /** スキャン状態の変化情報 */
    public static final String EXTRA_DATA_SS_DEVICE_SCAN_STATUS_DID_CHANGE = "com.belnonex.pfu.mobile.device.notify.SSDeviceScanStatusDidChange.data";

    /** スキャン中のエラー情報 */
    public static final String EXTRA_DATA_SS_DEVICE_DID_ERROR_DURING_SCAN = "com.belnonex.pfu.mobile.device.notify.SSDeviceDidErrorDuringScan.data";

    /** 機種情報 */
    public static final String EXTRA_DATA_SS_DEVICE_INFO = "com.belnonex.pfu.mobile.device.notify.SSDeviceInfo.data";
    
    /** デバイス未接続 を通知 */
    public static final String EXTRA_DATA_SS_DEVICE_INFO_UNOCCUPIED = "com.belnonex.pfu.mobile.device.notify.SSDeviceInfoUnoccupied.data";

    /** デバイス情報の設定結果 */
    public static final String EXTRA_DATA_SS_DEVICE_INFO_DID_SETTING = "com.belnonex.pfu.mobile.device.notify.SSDeviceInfoDidSetting.data";
    
    /** 1ページスキャン完了の場合 */
    public static final String EXTRA_DATA_SS_DEVICE_DID_SCAN_PAGE = "com.belnonex.pfu.mobile.device.notify.SSDeviceDidScanPage.data";

    /** PDF作成完了の場合 */
    public static final String EXTRA_DATA_SS_DEVICE_DID_FINISH_MAKE_PDF = "com.belnonex.pfu.mobile.device.notify.SSDeviceDidFinishMakPdf.data";
    
    /** WiFi複数クライアントの保存情報 */
    public static final String EXTRA_DATA_SS_DEVICE_WIFI_SETTING = "com.belnonex.pfu.mobile.device.notify.SSDeviceWifiSetting.data";

    /** ネットワーク情報 */
    public static final String EXTRA_DATA_SS_DEVICE_WIFI_GET_ACTIVE_NETWORK = "com.belnonex.pfu.mobile.device.notify.SSDeviceWifiGetActiveNetwork.data";

    /** 複数のネットワーク情報を保存する */
    public static final String EXTRA_DATA_SS_DEVICE_WIFI_SET_NETWORK_DETAILS = "com.belnonex.pfu.mobile.device.notify.SSDeviceWifiSetNetworkDetails.data";
    
    /** 複数のネットワーク情報の取得情報 */
    public static final String EXTRA_DATA_SS_DEVICE_WIFI_GET_NETWORK_DETAILS = "com.belnonex.pfu.mobile.device.notify.SSDeviceWifiGetNetworkDetails.data";
    
    /** 接続中のネットワークの取得情報 */
    public static final String EXTRA_DATA_SS_DEVICE_WIFI_GET_CONNECTED_NETWORK = "com.belnonex.pfu.mobile.device.notify.SSDeviceWifiGetConnectedNetwork.data";
    
    /** Wi-Fiの複数ネットワーク設定情報の削除情報 */
    public static final String EXTRA_DATA_SS_DEVICE_WIFI_DELETE_SETTING = "com.belnonex.pfu.mobile.device.notify.SSDeviceWifiDeleteSetting.data";

    /** Proxy情報の保存情報 */
    public static final String EXTRA_DATA_SS_DEVICE_WIFI_SET_NETWORK_PROXY_INFO = "com.belnonex.pfu.mobile.device.notify.SSDeviceWifiSetNetworkProxyInfo.data";
    
    /** Proxy情報の取得情報 */
    public static final String EXTRA_DATA_SS_DEVICE_WIFI_GET_NETWORK_PROXY_INFO = "com.belnonex.pfu.mobile.device.notify.SSDeviceWifiGetNetworkProxyInfo.data";

    /** 転送先情報の取得 */
    public static final String EXTRA_DATA_SS_DEVICE_WIFI_GET_DESTINATION = "com.belnonex.pfu.mobile.device.notify.SSDeviceGetDestination.data";
    
	/** ファームDLステータス */
	public static final String EXTRA_DATA_SS_DEVICE_FIRM_DOWNLOAD_STATUS = "com.belnonex.pfu.mobile.device.notify.SSDeviceFirmDownloadStatus.data";

	/** ファームデータの転送結果 */
	public static final String EXTRA_DATA_SS_DEVICE_WIFI_DID_TRANSFER_FIRMDATA = "com.belnonex.pfu.mobile.device.notify.SSDeviceWifiDidTransferFirmData.data";
	
    //ScanToCloud Activateの実行結果
    public static final String EXTRA_DATA_SS_DEVICE_WIFI_ACTIVATE_SCLOUD = "com.belnonex.pfu.mobile.device.notify.SSDeviceACTIVATESCloud.data";
    
    //実行結果
    public static final String EXTRA_DATA_SS_DEVICE_WIFI_SET_SCLOUD_INFO = "com.belnonex.pfu.mobile.device.notify.SSDeviceSetSCloudInfo.data";

    //実行結果の取得
    public static final String EXTRA_DATA_SS_DEVICE_WIFI_GET_SCLOUD_STATUS = "com.belnonex.pfu.mobile.device.notify.SSDeviceGetSCloudStatus.data";
   
    //実行結果の取得
    public static final String EXTRA_DATA_SS_DEVICE_WIFI_INITIALIZE_SCLOUD_INFO = "com.belnonex.pfu.mobile.device.notify.SSDeviceInitializeSCloudInfo.data";
    
    //実行結果の取得
    public static final String EXTRA_DATA_SS_DEVICE_WIFI_DELETE_SCLOUD_INFO = "com.belnonex.pfu.mobile.device.notify.SSDeviceDeleteSCloudInfo.data";
   
    /** スキャナ情報のリセット結果 */
    public static final String EXTRA_DATA_SS_DEVICE_WIFI_RESET_SCANNER_INFO = "com.belnonex.pfu.mobile.device.notify.SSDeviceResetScannerInfo.data";
   
    /** スタートモード */
    public static final String EXTRA_DATA_SS_DEVICE_SET_START_MODE_INFO = "com.belnonex.pfu.mobile.device.notify.SSDeviceSetStartModeInfo.data";
    /** スタートモード */
    public static final String EXTRA_DATA_SS_DEVICE_GET_START_MODE_INFO = "com.belnonex.pfu.mobile.device.notify.SSDeviceGetStartModeInfo.data";
    /** WIFIプロファイルの保存結果 */
    public static final String EXTRA_DATA_SS_DEVICE_WIFI_SET_PROFILE_INFO = "com.belnonex.pfu.mobile.device.notify.SSDeviceSetProfileInfo.data";
}
