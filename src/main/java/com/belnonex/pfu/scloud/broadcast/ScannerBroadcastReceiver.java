/*
 * Turns scanner-device broadcast intents into typed callbacks on a single registered listener. The
 * host registers this receiver and stores a listener in m_BroadCastOperation through
 * setOnBroadCastOperation. When an intent arrives, onReceive compares its action string against a
 * fixed chain of names, reads the matching payload extra if there is one, and calls the
 * corresponding listener method. The listener field is the only shared state, and it must be set
 * before any matching broadcast is delivered.
 */
package com.belnonex.pfu.scloud.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belnonex.pfu.mobile.device.SSDeviceConnectionError;
import com.belnonex.pfu.mobile.device.SSDeviceFirmDownloadInfo;
import com.belnonex.pfu.mobile.device.SSDeviceInfo;
import com.belnonex.pfu.mobile.device.SSDeviceInfoUnoccupied;
import com.belnonex.pfu.mobile.device.SSDeviceNetworkDetailsResult;
import com.belnonex.pfu.mobile.device.SSDeviceNetworkProxyInfoResult;
import com.belnonex.pfu.mobile.device.SSDevicePageInfo;
import com.belnonex.pfu.mobile.device.SSDeviceSSCloudAccessTokenResult;
import com.belnonex.pfu.mobile.device.SSDeviceScanStatus;
import com.belnonex.pfu.mobile.device.SSDeviceScanningError;
import com.belnonex.pfu.mobile.device.SSDeviceWifiConnectedNetworkInfo;
import com.belnonex.pfu.mobile.device.SSDeviceWifiConnectedNetworkListResult;
import com.belnonex.pfu.mobile.device.SSDeviceWifiError;
import com.belnonex.pfu.scloud.util.MyLog;

import java.util.ArrayList;

/**
 * Dispatch runs in the receiver callback, so each listener method runs on the same thread as
 * onReceive and within the same call. For example, an intent whose action is
 * "...PfuDeviceDidConnect.msg" fails the first two comparisons, matches the third and calls
 * onPFUDeviceDidConnect, and then onReceive logs its end line.
 */
public class ScannerBroadcastReceiver extends BroadcastReceiver {

    /**
     * Callback contract that onReceive dispatches to. It has one method per handled action.
     * Parameterless methods report only that the event happened, and the others receive the
     * payload read from the intent extra.
     */
    public interface OnBroadCastOperation {
        void onPFUConnectedDeviceDidChange();

        void onPFUListOfDevicesDidChange();

        void onPFUDeviceDidConnect();

        void onPFUDeviceDidDisconnect();

        /**
         * Receives the SSDeviceConnectionError read from the "...PfuDeviceFailToConnect.data"
         * extra. The value is null if the sender attached no extra under that key.
         */
        void onPFUDeviceFailToConnect(SSDeviceConnectionError error);

        /**
         * Takes no arguments, so a listener learns only that a scan error was broadcast.
         */
        void onSSDeviceDidErrorDuringScan();

        void onSSDeviceDidFinishMakePDF();

        void onSSDeviceDidFinishScan();

        void onSSDeviceDidPauseForMultifeed();

        void onSSDeviceDidPowerOff();

        void onSSDeviceDidPressScanButton();

        void onSSDeviceDidScanPage();

        /**
         * Receives the SSDeviceInfo read from the "...SSDeviceInfo.data" key. That key does not
         * follow the "...SSDeviceInfoDidReceive" stem of its action name, so sender and receiver
         * must agree on this exact string.
         */
        void onSSDeviceInfoDidReceive(SSDeviceInfo info);

        void onSSDeviceInfoDidSetting(SSDeviceWifiError result);

        /**
         * Receives the SSDeviceInfoUnoccupied payload. onReceive has already called two getters on
         * it, so the listener is only reached with a non-null object.
         */
        void onSSDeviceInfoUnoccupiedReceive(SSDeviceInfoUnoccupied unocc);

        void onSSDeviceScanStatusDidChange();

        void onSSDeviceWifiSetting(SSDeviceWifiError result);

        void onSSDeviceWifiTransferFirmData(SSDeviceWifiError result);

        void onSSDeviceWifiSetSSCloudInfo(SSDeviceWifiError result);

        void onSSDeviceWifiSetProfileInfo(SSDeviceWifiError result);

        void onSSDeviceWifiGetNetworkDetails(SSDeviceNetworkDetailsResult info);

        void onSSDeviceWifiSetNetworkDetails(SSDeviceWifiError result);

        void onSSDeviceWifiGetSSCloudInfo(SSDeviceSSCloudAccessTokenResult info);

        /**
         * Unlike the other result callbacks, this one does not get the wrapper object. onReceive
         * unpacks SSDeviceWifiConnectedNetworkListResult into its status and its network list and
         * passes them as two arguments.
         */
        void onSSDeviceWifiGetConnectedNetworkList(SSDeviceWifiError result,
                ArrayList<SSDeviceWifiConnectedNetworkInfo> ssid);

        void onSSDeviceWifiDeleteNetwork(SSDeviceWifiError result);

        /**
         * Receives a String taken from the "...PfuLogOutput.data" extra, which may be null if that
         * extra is absent.
         */
        void onPFULogOutput(String log);

        void onSSDeviceFirmDownloadStatus(SSDeviceFirmDownloadInfo info);

        void onSSDeviceWifiGetNetworkProxyInfo(SSDeviceNetworkProxyInfoResult result);

        void onSSDeviceWifiSetNetworkProxyInfo(SSDeviceWifiError result);

        /**
         * Receives a primitive int unboxed from an Integer extra. A missing extra therefore fails
         * inside onReceive and never reaches the listener.
         */
        void onSSDeviceSetStartModeInfo(int result);
    }

    /**
     * Replaces any previously stored listener. Passing null makes every handled action throw a
     * NullPointerException on dispatch.
     */
    public void setOnBroadCastOperation(OnBroadCastOperation operation) {
        m_BroadCastOperation = operation;
    }

    /**
     * Public field, so callers can assign it directly instead of using the setter. It is null
     * until one of those two ways sets it, and onReceive dereferences it without a check.
     */
    public OnBroadCastOperation m_BroadCastOperation = null;

    /**
     * Log tag passed to every MyLog.addLog call in onReceive. Each of those calls passes false as
     * the third argument.
     */
    private String Tag = "ScannerBroadcastReceiver";

    /**
     * Requires a non-null action, because every branch calls equals on intent.getAction(). Each
     * comparison is exact and case-sensitive, so an action that differs in any character matches
     * no branch. Branches are tested top to bottom and the first match wins, so at most one
     * listener method runs per intent. Each payload is read with getSerializableExtra and a cast.
     * A missing key yields null, and a value of another type throws ClassCastException at the
     * cast.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // The begin and end log lines bracket every call, including intents whose action matches
        // no branch. Those intents produce only these two lines and no callback.
        MyLog.addLog(Tag, "onReceive() begin", false);
        // Action names end in ".msg", and in this branch the payload key pairs with it by ending
        // in ".data". For example, "...PfuDeviceFailToConnect.msg" carries its payload under
        // "...PfuDeviceFailToConnect.data".
        if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.PfuConnectedDeviceDidChange.msg")) {
            MyLog.addLog(Tag, "onReceive() ACTION_PFU_CONNECTED_DEVICE_DID_CHANGE", false);
            // Connection-state notifications carry no extra, so the listener is called directly.
            m_BroadCastOperation.onPFUConnectedDeviceDidChange();
        } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.PfuListOfDeviceDidChange.msg")) {
            MyLog.addLog(Tag, "onReceive() ACTION_PFU_LIST_OF_DEVICES_DID_CHANGE", false);
            m_BroadCastOperation.onPFUListOfDevicesDidChange();
        } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.PfuDeviceDidConnect.msg")) {
            MyLog.addLog(Tag, "onReceive() ACTION_PFU_DEVICE_DID_CONNECT", false);
            m_BroadCastOperation.onPFUDeviceDidConnect();
        } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.PfuDeviceDidDisconnect.msg")) {
            MyLog.addLog(Tag, "onReceive() ACTION_PFU_DEVICE_DID_DISCONNECT", false);
            m_BroadCastOperation.onPFUDeviceDidDisconnect();
        } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.PfuDeviceFailToConnect.msg")) {
            MyLog.addLog(Tag, "onReceive() ACTION_PFU_DEVICE_FAIL_TO_CONNECT", false);
            // A null result passes through the cast and is handed to the listener unchanged.
            SSDeviceConnectionError result = (SSDeviceConnectionError) intent
                    .getSerializableExtra("com.belnonex.pfu.mobile.device.notify.PfuDeviceFailToConnect.data");
            m_BroadCastOperation.onPFUDeviceFailToConnect(result);
        } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceDidErrorDuringScan.msg")) {
            MyLog.addLog(Tag, "onReceive() ACTION_SS_DEVICE_DID_ERROR_DURING_SCAN", false);
            SSDeviceScanningError result = (SSDeviceScanningError) intent
                    .getSerializableExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceDidErrorDuringScan.data");
            m_BroadCastOperation.onSSDeviceDidErrorDuringScan();
        } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceDidFinishMakePDF.msg")) {
            MyLog.addLog(Tag, "onReceive() ACTION_SS_DEVICE_DID_FINISH_MAKE_PDF", false);
            String path = intent.getStringExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceDidFinishMakPdf.data");
            m_BroadCastOperation.onSSDeviceDidFinishMakePDF();
        } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceDidFinishScan.msg")) {
            MyLog.addLog(Tag, "onReceive() ACTION_SS_DEVICE_DID_FINISH_SCAN", false);
            m_BroadCastOperation.onSSDeviceDidFinishScan();
        } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceDidPauseForMultifeed.msg")) {
            MyLog.addLog(Tag, "onReceive() ACTION_SS_DEVICE_DID_PAUSE_FOR_MULTIFEED", false);
            m_BroadCastOperation.onSSDeviceDidPauseForMultifeed();
        } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceDidPowerOff.msg")) {
            MyLog.addLog(Tag, "onReceive() ACTION_SS_DEVICE_DID_POWER_OFF", false);
            m_BroadCastOperation.onSSDeviceDidPowerOff();
        } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceDidPressScanButton.msg")) {
            MyLog.addLog(Tag, "onReceive() ACTION_SS_DEVICE_DID_PRESS_SCAN_BUTTON", false);
            m_BroadCastOperation.onSSDeviceDidPressScanButton();
        } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceDidScanPage.msg")) {
            MyLog.addLog(Tag, "onReceive() ACTION_SS_DEVICE_DID_SCAN_PAGE", false);
            SSDevicePageInfo result = (SSDevicePageInfo) intent
                    .getSerializableExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceDidScanPage.data");
            m_BroadCastOperation.onSSDeviceDidScanPage();
        } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceInfoDidReceive.msg")) {
            MyLog.addLog(Tag, "onReceive() ACTION_SS_DEVICE_INFO_DID_RECEIVE", false);
            // Reads the "...SSDeviceInfo.data" key, not one built from the action's
            // "SSDeviceInfoDidReceive" stem. Renaming either side requires changing both.
            SSDeviceInfo result = (SSDeviceInfo) intent
                    .getSerializableExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceInfo.data");
            m_BroadCastOperation.onSSDeviceInfoDidReceive(result);
        } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceInfoDidSetting.msg")) {
            MyLog.addLog(Tag, "onReceive() ACTION_SS_DEVICE_WIFI_DELETE_SETTING", false);
            SSDeviceWifiError result = (SSDeviceWifiError) intent
                    .getSerializableExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceInfoDidSetting.data");
            m_BroadCastOperation.onSSDeviceInfoDidSetting(result);
        } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceInfoUnoccupiedReceive.msg")) {
            MyLog.addLog(Tag, "onReceive() ACTION_SS_DEVICE_INFO_UNOCCUPIED_RECEIVE", false);
            // The getters called right after this line dereference result. If the intent carries
            // no object under this key, a NullPointerException is thrown before the listener is
            // called.
            SSDeviceInfoUnoccupied result = (SSDeviceInfoUnoccupied) intent
                    .getSerializableExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceInfoUnoccupied.data");
            result.getFirmware();
            result.getLanguageCode();
            m_BroadCastOperation.onSSDeviceInfoUnoccupiedReceive(result);
        } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceScanStatusDidChange.msg")) {
            MyLog.addLog(Tag, "onReceive() ACTION_SS_DEVICE_SCAN_STATUS_DID_CHANGE", false);
            SSDeviceScanStatus result = (SSDeviceScanStatus) intent
                    .getSerializableExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceScanStatusDidChange.data");
            m_BroadCastOperation.onSSDeviceScanStatusDidChange();
        } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.PfuLogOutput.msg")) {
            MyLog.addLog(Tag, "onReceive() ACTION_PFU_LOG_OUTPUT", false);
            // Casting to String works because String is Serializable. The sender must have stored
            // the log text as a String under this key.
            String result = (String) intent.getSerializableExtra("com.belnonex.pfu.mobile.device.notify.PfuLogOutput.data");
            m_BroadCastOperation.onPFULogOutput(result);
        } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceWifiSetting.msg")) {
            MyLog.addLog(Tag, "onReceive() ACTION_SS_DEVICE_WIFI_SETTING", false);
            // SSDeviceWifiError is the result type for several setting operations: Wi-Fi setting,
            // firmware transfer, cloud info, profile info, network details, network deletion and
            // proxy settings. Each has its own action and data key, so the listener method called
            // is what tells them apart.
            SSDeviceWifiError result = (SSDeviceWifiError) intent
                    .getSerializableExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceWifiSetting.data");
            m_BroadCastOperation.onSSDeviceWifiSetting(result);
        } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceWifiDidTransferFirmData.msg")) {
            MyLog.addLog(Tag, "onReceive() ACTION_SS_DEVICE_WIFI_DID_TRANSFER_FIRMDATA", false);
            SSDeviceWifiError result = (SSDeviceWifiError) intent
                    .getSerializableExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceWifiDidTransferFirmData.data");
            m_BroadCastOperation.onSSDeviceWifiTransferFirmData(result);
        } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceSetSCloudInfo.msg")) {
            MyLog.addLog(Tag, "onReceive() ACTION_SS_DEVICE_WIFI_SET_SCLOUD_INFO", false);
            SSDeviceWifiError result = (SSDeviceWifiError) intent
                    .getSerializableExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceSetSCloudInfo.data");
            m_BroadCastOperation.onSSDeviceWifiSetSSCloudInfo(result);
        } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceSetProfileInfo.msg")) {
            MyLog.addLog(Tag, "onReceive() ACTION_SS_DEVICE_WIFI_SET_PROFILE_INFO", false);
            SSDeviceWifiError result = (SSDeviceWifiError) intent
                    .getSerializableExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceSetProfileInfo.data");
            m_BroadCastOperation.onSSDeviceWifiSetProfileInfo(result);
        } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceWifiGetNetworkDetails.msg")) {
            MyLog.addLog(Tag, "onReceive() ACTION_SS_DEVICE_WIFI_GET_NETWORK_DETAILS", false);
            SSDeviceNetworkDetailsResult result = (SSDeviceNetworkDetailsResult) intent
                    .getSerializableExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceWifiGetNetworkDetails.data");
            m_BroadCastOperation.onSSDeviceWifiGetNetworkDetails(result);
        } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceWifiSetNetworkDetails.msg")) {
            MyLog.addLog(Tag, "onReceive() ACTION_SS_DEVICE_WIFI_SET_NETWORK_DETAILS", false);
            SSDeviceWifiError result = (SSDeviceWifiError) intent
                    .getSerializableExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceWifiSetNetworkDetails.data");
            m_BroadCastOperation.onSSDeviceWifiSetNetworkDetails(result);
        } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceGetSCloudStatus.msg")) {
            MyLog.addLog(Tag, "onReceive() ACTION_SS_DEVICE_WIFI_GET_SCLOUD_STATUS", false);
            SSDeviceSSCloudAccessTokenResult result = (SSDeviceSSCloudAccessTokenResult) intent
                    .getSerializableExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceGetSCloudStatus.data");
            m_BroadCastOperation.onSSDeviceWifiGetSSCloudInfo(result);
        } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceWifiGetConnectedNetwork.msg")) {
            MyLog.addLog(Tag, "onReceive() ACTION_SS_DEVICE_WIFI_GET_CONNECTED_NETWORK", false);
            // The wrapper must be non-null, because the next statement calls two getters on it
            // before the listener is reached.
            SSDeviceWifiConnectedNetworkListResult result = (SSDeviceWifiConnectedNetworkListResult) intent
                    .getSerializableExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceWifiGetConnectedNetwork.data");
            // getResult supplies the status argument and getConnectedNetworkList supplies the
            // list. Both are read at dispatch time and in that order.
            m_BroadCastOperation.onSSDeviceWifiGetConnectedNetworkList(result.getResult(),
                    result.getConnectedNetworkList());
        } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceWifiDeleteSetting.msg")) {
            MyLog.addLog(Tag, "onReceive() ACTION_SS_DEVICE_WIFI_DELETE_SETTING", false);
            SSDeviceWifiError result = (SSDeviceWifiError) intent
                    .getSerializableExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceWifiDeleteSetting.data");
            m_BroadCastOperation.onSSDeviceWifiDeleteNetwork(result);
        } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceFirmDownloadStatus.msg")) {
            MyLog.addLog(Tag, "onReceive() ACTION_SS_DEVICE_WIFI_DELETE_SETTING", false);
            SSDeviceFirmDownloadInfo result = (SSDeviceFirmDownloadInfo) intent
                    .getSerializableExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceFirmDownloadStatus.data");
            m_BroadCastOperation.onSSDeviceFirmDownloadStatus(result);
        } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.PfuLogOutput.msg")) {
            String result = (String) intent.getSerializableExtra("com.belnonex.pfu.mobile.device.notify.PfuLogOutput.data");
            m_BroadCastOperation.onPFULogOutput(result);
        } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceWifiGetNetworkProxyInfo.msg")) {
            SSDeviceNetworkProxyInfoResult result = (SSDeviceNetworkProxyInfoResult) intent
                    .getSerializableExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceWifiGetNetworkProxyInfo.data");
            m_BroadCastOperation.onSSDeviceWifiGetNetworkProxyInfo(result);
        } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceWifiSetNetworkProxyInfo.msg")) {
            SSDeviceWifiError result = (SSDeviceWifiError) intent
                    .getSerializableExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceWifiSetNetworkProxyInfo.data");
            m_BroadCastOperation.onSSDeviceWifiSetNetworkProxyInfo(result);
        } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceSetStartModeInfo.msg")) {
            // Unboxing the Integer into an int throws NullPointerException when the extra is
            // missing. It throws ClassCastException when the extra holds a non-Integer value.
            int result = (Integer) intent
                    .getSerializableExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceSetStartModeInfo.data");
            m_BroadCastOperation.onSSDeviceSetStartModeInfo(result);
        }
        // Reached after whichever branch ran, or directly when no branch matched. It is not
        // reached if a cast, unboxing or listener call throws.
        MyLog.addLog(Tag, "onReceive() end", false);
    }
}
