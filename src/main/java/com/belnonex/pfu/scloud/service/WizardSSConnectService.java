/*
 * Runs a bound Android service that drives the scanner device manager and passes its events on to
 * UI clients through Messenger. Clients register their replyTo Messenger with message 101 and send
 * commands 101 to 106 to IncomingHandler. The service answers with 2xx codes and puts any payload
 * in a Bundle. Device events arrive as in-process broadcasts, and ScannerBroadcastReceiver is
 * registered for them with this service as its callback target. Each callback wraps its result and
 * sends it to every client through sendMsgToClients, while a daemon Timer repeats the device
 * search every 8 seconds.
 */
package com.belnonex.pfu.scloud.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnonex.pfu.mobile.device.PFUDevice;
import com.belnonex.pfu.mobile.device.PFUDeviceManager;
import com.belnonex.pfu.mobile.device.PFUSSDevice;
import com.belnonex.pfu.mobile.device.PFUSSDeviceManager;
import com.belnonex.pfu.mobile.device.SSDeviceConnectionError;
import com.belnonex.pfu.mobile.device.SSDeviceFirmDownloadInfo;
import com.belnonex.pfu.mobile.device.SSDeviceInfo;
import com.belnonex.pfu.mobile.device.SSDeviceInfoUnoccupied;
import com.belnonex.pfu.mobile.device.SSDeviceNetworkDetailsResult;
import com.belnonex.pfu.mobile.device.SSDeviceNetworkProxyInfoResult;
import com.belnonex.pfu.mobile.device.SSDeviceSSCloudAccessTokenResult;
import com.belnonex.pfu.mobile.device.SSDeviceWifiConnectedNetworkInfo;
import com.belnonex.pfu.mobile.device.SSDeviceWifiError;
import com.belnonex.pfu.scloud.activity.WizardFirmUpdateActivity;
import com.belnonex.pfu.scloud.activity.WizardScannerConnectActivity;
import com.belnonex.pfu.scloud.broadcast.ScannerBroadcastReceiver;
import com.belnonex.pfu.scloud.util.MyLog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnBroadCastOperation so the receiver created in onCreate can hand each device event
 * directly to this instance.
 */
public class WizardSSConnectService extends Service implements ScannerBroadcastReceiver.OnBroadCastOperation{
	
	

	/********************************************************************************
	 * Common member
	 ********************************************************************************/	
	private String					Tag = "WizardSSConnectService";
	
	
	
	/********************************************************************************
	 * Local client to Service member
	 ********************************************************************************/	
	private volatile	ArrayList<Messenger> 	m_clients = new ArrayList<Messenger>();			//can register more than one client. UI handler of all client send to Mss in the same time.
	private volatile boolean	m_bFinish = false;
	
	
	
	/********************************************************************************
	 * Local Service to DM member
	 ********************************************************************************/	
	private	static 	PFUDeviceManager 		m_dmObject;
	/**
	 * Set by ConnectDev or setCurDevice and connected by command 103; it stays null until one of
	 * them runs, and 103 then throws inside the handler's catch.
	 */
	private static 	PFUSSDevice 			m_curDevice;
	/**
	 * Replaced, not changed in place, on each non-empty list change, so code holding the old
	 * reference keeps the old snapshot; it is cleared in place only when the manager returns null
	 * or through clearPrvScannerList.
	 */
	public 	static 	ArrayList<PFUDevice>	m_ScannerListNew = new ArrayList<PFUDevice>();			//current scanner list get from DM	
	/**
	 * Latest info from onSSDeviceInfoDidReceive; null until the first report arrives.
	 */
	public 	static 	SSDeviceInfo			m_curDeviceInfo = null;
	public 	static 	SSDeviceInfoUnoccupied  m_curDeviceInfoUnoccupied = null;	
	/**
	 * Set true at the start of each search tick and false by onPFUListOfDevicesDidChange, so it is
	 * true only while a search has started and no list change has come back yet.
	 */
	private static 	boolean 				misSearchBeginThisTime = false;							//prv setting param in UI to prv scanner list clear method 	
	
	
	/**
	 * Static, but it uses the manager that onCreate stores, so calling it before the service is
	 * created throws NullPointerException.
	 */
	public static void setBindNetwork(String ssid)
	{
		m_dmObject.setMapleNetworkSsid(ssid);
	}
	
	public static PFUSSDevice getCurDevice(){
		return m_curDevice;
	}
	
	public static void setCurDevice(PFUSSDevice dev){
		m_curDevice = dev;
	}
	public static boolean canClearScannnerList(){
		return misSearchBeginThisTime;
	}
	
	
	
	/********************************************************************************
	 * Local Service to Local BroadcastReceiver member
	 ********************************************************************************/		
	private LocalBroadcastManager 	mLocalBroadcastManager = null;
	private BroadcastReceiver		mReceiver = null;				//when Intent action filter comes from ScannerBroadcastReceiver.java, BroadcastReceiver do the operation
	private IntentFilter 			m_filter = null;
	
	
	
	/********************************************************************************
	 * Search Scanner Timer and start method member
	 ********************************************************************************/	
	public 	Timer		m_SearchScannerTimer = null;
	public 	Timer		m_SearchScannerByIPTimer = null;
	/**
	 * Stays -1 until command 104 stores a type; startSearchScanner turns -1 into device filter 0.
	 */
	private int			m_nSearchScannerType = -1;
	
	
	/**
	 * Calling it again while the timer runs does nothing, so repeated 104 commands never stack
	 * timers; the task reads m_nSearchScannerType on every tick, so a newer 104 changes the type
	 * from the next tick on.
	 */
	public void startSearchScannerTimer(){
		MyLog.addLog(Tag, "startSearchScannerTimer() begin", false);
		if(null != m_SearchScannerTimer){			//detect if the timer is started before
			MyLog.addLog(Tag, "startSearchScannerTimer() end", false);
			return;
		}
		// Daemon timer, so its thread does not keep the process alive on its own.
		m_SearchScannerTimer = new Timer(true);
		TimerTask task = new TimerTask(){
			@Override
			public void run() {
				misSearchBeginThisTime = true;			//now is start search, remember, don't delete this
		       
				//UI update list
				updateUIList();
				
				//Search scanner
				startSearchScanner(m_nSearchScannerType);
			}
		};
		// The first run is immediate, then it repeats with an 8000 ms fixed delay; each run
		// happens on the timer thread, not the main thread.
		m_SearchScannerTimer.schedule(task, 0, 8000);
		MyLog.addLog(Tag, "startSearchScannerTimer() end", false);
	}
	
	

	/**
	 * Sends code 210 with no payload; when called from a tick it runs on the timer thread, which
	 * is why sendMsgToClients locks the client list.
	 */
	public void updateUIList(){
		MyLog.addLog(Tag, "updateUIList() begin", false);
		Message updateUIListMsg = Message.obtain(null, 210, null);
		sendMsgToClients(updateUIListMsg);
		MyLog.addLog(Tag, "updateUIList() end", false);
	}	
	
	
	/**
	 * Leaves the device manager running. The field is reset to null because a cancelled Timer
	 * cannot take new tasks, so the next start must build a fresh one.
	 */
	public void stopSearchScannerTimer(){
		MyLog.addLog(Tag, "stopSearchScannerTimer() begin", false);
		if(null != m_SearchScannerTimer){
			//stop timer
			m_SearchScannerTimer.cancel();
			m_SearchScannerTimer = null;
		}
		MyLog.addLog(Tag, "stopSearchScannerTimer() end", false);
	}
	
	
	/**
	 * Does what stopSearchScannerTimer does and then terminates the device manager; command 106
	 * and onDestroy both use it.
	 */
	public void stopSearchThread(){
		MyLog.addLog(Tag, "stopSearchScannerTimer() begin", false);
		if(null != m_SearchScannerTimer){
			//stop timer
			m_SearchScannerTimer.cancel();
			m_SearchScannerTimer = null;
		}
		m_dmObject.terminatePFUDeviceManager();
		MyLog.addLog(Tag, "stopSearchScannerTimer() end", false);
	}

	
	/**
	 * Maps the client's search type to a device filter. Types 2, 1 and 5 also change the search
	 * option from 256 to the interface version the manager accepts for them: 4, 2 and 16. Any type
	 * not listed, including the initial -1, gives filter 0.
	 */
	public void startSearchScanner(int nSearchScannerType){
		MyLog.addLog(Tag, "startSearchScanner() begin", false);
		int deviceFilter = 256;
		int searchOption= 256;
		
		// Example: type 4 sets the filter to 1024 but keeps searchOption at 256, and type 3 gives
		// 256 and 256, the same as the defaults.
		if (2 == nSearchScannerType){
			deviceFilter = 8;
			searchOption = 4;
		}else if (1 == nSearchScannerType){
			deviceFilter = 64;
			searchOption = 2;
		}else if(3 == nSearchScannerType){
			deviceFilter = 256;
		}else if(4 == nSearchScannerType){
			deviceFilter = 1024;
		}else if(5 == nSearchScannerType){
			deviceFilter = 16384;
			searchOption = 16;
		}else if(6 == nSearchScannerType){
			deviceFilter = 4096;
		}else{
			deviceFilter = 0;
		}
		
		// Runs once per tick on the timer thread.
		int result = m_dmObject.searchForDevices(deviceFilter, searchOption).getErrorCode();
		// Zero is success. Codes 40969 and 40964 are dropped without telling clients, and any
		// other nonzero code goes out as 222 with the code in the bundle.
		if(result != 0){
			if((result != 40969)
					&& (result != 40964)){
				Message searchScanresultMsg = Message.obtain(null, 222, null);
				Bundle b=new Bundle();
				b.putInt("pfu_scansnap_search_scanner_list_failed_info", result);
				searchScanresultMsg.setData(b);
				sendMsgToClients(searchScanresultMsg);
			}
		}
		MyLog.addLog(Tag, "startSearchScanner() end", false);
	}
	
	/**
	 * The cast fails with ClassCastException for a device that is not a PFUSSDevice. A null
	 * argument still overwrites m_curDevice with null and skips the connect.
	 */
	public void ConnectDev(PFUDevice Dev){
		MyLog.addLog(Tag, "ConnectDev() begin", false);
		m_curDevice = (PFUSSDevice)Dev;
		
		if(null != m_curDevice){
			m_curDevice.connect();	
		}
		MyLog.addLog(Tag, "ConnectDev() end", false);
	}
	
    /**
     * The same binder instance is returned to every caller of onBind.
     */
    private final IBinder binder = new MyBinder();
	

	/**
	 * Hands out the service object itself, so only clients in the same process can use getService.
	 * getMessengerBinder lets a client build a Messenger and send commands 101 to 106 to the
	 * handler.
	 */
	public class MyBinder extends Binder {
		public WizardSSConnectService getService() { 
            return WizardSSConnectService.this;
        }
    
		public IBinder getMessengerBinder(){
			return m_Messenger.getBinder();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {		
		return binder;
	}
	
	/**
	 * Returns the base result, which by default is false, so onRebind is not called when clients
	 * bind again.
	 */
	@Override
	public boolean onUnbind(Intent intent){
		return super.onUnbind(intent);		
	}

	/**
	 * The manager and the receiver must exist before any command arrives, since search, connect
	 * and static setBindNetwork all use m_dmObject.
	 */
	@Override
	public void onCreate() {
		MyLog.addLog(Tag, "onCreate() begin", false);
		super.onCreate();
		m_filter = new IntentFilter();

		// Kept in a static field, so a new instance of the service replaces the manager that the
		// static methods use.
		m_dmObject =  PFUDeviceManager.getDeviceManagerWithType(PFUSSDeviceManager.class, 4150, this);
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

		// Create the filter for new event.
		m_filter.addAction("com.belnonex.pfu.mobile.device.notify.PfuConnectedDeviceDidChange.msg");
		m_filter.addAction("com.belnonex.pfu.mobile.device.notify.PfuListOfDeviceDidChange.msg");
		m_filter.addAction("com.belnonex.pfu.mobile.device.notify.PfuDeviceDidConnect.msg");
		m_filter.addAction("com.belnonex.pfu.mobile.device.notify.PfuDeviceDidDisconnect.msg");
		m_filter.addAction("com.belnonex.pfu.mobile.device.notify.PfuDeviceFailToConnect.msg");
		m_filter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceDidErrorDuringScan.msg");
		m_filter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceDidFinishMakePDF.msg");
		m_filter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceDidFinishScan.msg");
		m_filter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceDidPauseForMultifeed.msg");
		m_filter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceDidPowerOff.msg");
		m_filter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceDidPressScanButton.msg");
		m_filter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceDidScanPage.msg");
		m_filter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceInfoDidReceive.msg");
		m_filter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceScanStatusDidChange.msg");
		m_filter.addAction("com.belnonex.pfu.mobile.device.notify.PfuLogOutput.msg");
		m_filter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceWifiSetting.msg");
		m_filter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceWifiDidTransferFirmData.msg");
		m_filter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceSetSCloudInfo.msg");
		m_filter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceSetProfileInfo.msg");
		m_filter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceWifiSetNetworkDetails.msg");
		m_filter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceWifiGetNetworkDetails.msg");
		m_filter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceWifiSetNetworkProxyInfo.msg");
		m_filter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceWifiGetNetworkProxyInfo.msg");
		m_filter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceGetSCloudStatus.msg");
		m_filter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceWifiGetConnectedNetwork.msg");
		m_filter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceWifiDeleteSetting.msg");
		m_filter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceInfoDidSetting.msg");
		m_filter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceFirmDownloadStatus.msg");
		m_filter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceInfoUnoccupiedReceive.msg");
		m_filter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceGetStartModeInfo.msg");
		m_filter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceSetStartModeInfo.msg");

		mReceiver = new ScannerBroadcastReceiver();
		((ScannerBroadcastReceiver)mReceiver).setOnBroadCastOperation(this);
		// Registered through LocalBroadcastManager, so only broadcasts sent the same way inside
		// this process reach the receiver.
		mLocalBroadcastManager.registerReceiver(mReceiver, m_filter);

		MyLog.addLog(Tag, "onCreate() end", false);
	}



	/**
	 * Cancelling the timer before terminating the manager stops further scheduled searches from
	 * reaching it; the receiver is unregistered last.
	 */
	@Override
	public void onDestroy() {
		stopSearchThread();
		super.onDestroy();
		mLocalBroadcastManager.unregisterReceiver(mReceiver);
	}  
	
	
	/**
	 * Called from the main thread by handlers and callbacks, and from the timer thread by ticks;
	 * the lock on m_clients keeps registration and sending from overlapping.
	 */
	public void sendMsgToClients(Message Msg){ 
	    try { 
		    synchronized(m_clients) {
			    // Walks backwards so that removing a client whose process has died does not skip
			    // the next entry.
			    for (int i = m_clients.size() - 1; i >= 0; i--) { 
			       try { 
			           // Each client gets its own copy, because a Message can be delivered only
			           // once; the original is never sent itself.
			           m_clients.get(i).send(Message.obtain(Msg));
			       } catch (RemoteException e) { 
			    	   m_clients.remove(i); 
			       }
			    } 
		    }
		} catch (Throwable ex) { 
			// Any other failure is only printed, and clients not yet reached in that pass miss the
			// message.
			ex.printStackTrace();
		} 
	}
	
	/**
	 * IncomingHandler is created during construction, so it uses the looper of the thread that
	 * builds the service and handles every command on that thread.
	 */
	final Messenger m_Messenger = new Messenger(new IncomingHandler());
	
	
	@Override
	public void onPFUConnectedDeviceDidChange() {
		//Do nothing
	}

	/**
	 * Sends code 202 with no payload; connect and disconnect events carry no device data.
	 */
	@Override
	public void onPFUDeviceDidConnect() {
		Message updateUIListMsg = Message.obtain(null, 202, null);
		sendMsgToClients(updateUIListMsg);
	}

	@Override
	public void onPFUDeviceDidDisconnect() {
		Message updateUIListMsg = Message.obtain(null, 205, null);
		sendMsgToClients(updateUIListMsg);
	}

	/**
	 * Code 201 carries the connection error code under its bundle key.
	 */
	@Override
	public void onPFUDeviceFailToConnect(SSDeviceConnectionError connectError) {
		Bundle b = new Bundle();
		Message updateUIListMsg = Message.obtain(null, 201, null);
		b.putInt("pfu_scansnap_connect_scannner_error_info", connectError.getErrorCode());
		updateUIListMsg.setData(b);
		sendMsgToClients(updateUIListMsg);
	}

	@Override
	public void onSSDeviceDidErrorDuringScan() {
		// Do nothing		
	}

	@Override
	public void onSSDeviceDidFinishMakePDF() {
		//Do nothing
	}

	@Override
	public void onSSDeviceDidFinishScan() {
		//Do nothing

	}

	@Override
	public void onSSDeviceDidPauseForMultifeed() {
		//Do nothing

	}

	@Override
	public void onSSDeviceDidPowerOff() {
		//Do nothing		
	}

	@Override
	public void onSSDeviceDidPressScanButton() {
		//Do nothing
	}

	@Override
	public void onSSDeviceDidScanPage() {
		//Do nothing

	}

	/**
	 * The info is stored before sending, so a client handling 203 that reads m_curDeviceInfo sees
	 * the same object.
	 */
	@Override
	public void onSSDeviceInfoDidReceive(SSDeviceInfo deviceInfo) {
		m_curDeviceInfo = deviceInfo;
		Bundle b = new Bundle();
		Message updateUIListMsg = Message.obtain(null, 203, null);
		b.putSerializable("pfu_scansnap_get_scanner_info", deviceInfo);
		updateUIListMsg.setData(b);
		sendMsgToClients(updateUIListMsg);
	}

	/**
	 * Same pattern as onSSDeviceInfoDidReceive, using code 227 and m_curDeviceInfoUnoccupied.
	 */
	@Override
	public void onSSDeviceInfoUnoccupiedReceive(SSDeviceInfoUnoccupied deviceInfo){
		m_curDeviceInfoUnoccupied = deviceInfo;
		Bundle b = new Bundle();
		Message updateUIListMsg = Message.obtain(null, 227, null);
		b.putSerializable("pfu_scansnap_get_scanner_info_occupied", deviceInfo);
		updateUIListMsg.setData(b);
		sendMsgToClients(updateUIListMsg);
	}

	@Override
	public void onSSDeviceScanStatusDidChange() {
		//Do nothing

	}

	/**
	 * Passes the manager's log text through with an empty tag.
	 */
	@Override
	public void onPFULogOutput(String strMessage) {
		MyLog.addLog("", strMessage, false);
	}
	
	/**
	 * Clearing misSearchBeginThisTime first means canClearScannnerList turns false even when the
	 * list below is empty and nothing else changes.
	 */
	@Override
	public void onPFUListOfDevicesDidChange() {
		misSearchBeginThisTime = false;
		
		ArrayList<PFUDevice> curScannerList = (ArrayList<PFUDevice>)m_dmObject.getDeviceList();
	
		if(null != curScannerList){
			// An empty list returns early, so the previous scanner list stays and clients get no
			// 204.
			if(curScannerList.size() <= 0){
	        	return;
	        }
			// ArrayList.clone makes a shallow copy, so later changes to the manager's own list do
			// not alter this snapshot.
			m_ScannerListNew = (ArrayList<PFUDevice>) curScannerList.clone();
		}else{
			m_ScannerListNew.clear();
		}
        
        // Clients hear of a list change only while the search timer runs; after command 105 the
        // list is still updated but not announced.
        if(null != m_SearchScannerTimer){
		    //UI update list
		    Message updateUIListMsg = Message.obtain(null, 204, null);
			sendMsgToClients(updateUIListMsg);
        }
	}
	
	public static void clearPrvScannerList(){
		if(null != m_ScannerListNew){
			m_ScannerListNew.clear();
		}
	}
	

	/**
	 * Commands arrive in message.what; the reply target for registration is message.replyTo.
	 */
	class IncomingHandler extends Handler { 
		@Override
		public void handleMessage(Message message) { 
			try{
				MyLog.addLog(Tag, "handleMessage() begin", false);
				
				switch (message.what) { 
				case 101:
					// Registering the same Messenger twice adds it twice, so it then gets every
					// message twice; 102 removes only one entry.
					synchronized(m_clients) {
						m_clients.add(message.replyTo);
					}
					break; 
				case 102:
					synchronized(m_clients) {
						m_clients.remove(message.replyTo);
					}
					break;
				case 103:
					// Compares exact classes, so a subclass of either activity is ignored. A null
					// obj or a null current device throws, and the catch below logs it.
					if(message.obj.getClass() == WizardScannerConnectActivity.class || message.obj.getClass() == WizardFirmUpdateActivity.class){
						m_curDevice.connect(); 
					}
					break;
				case 104:
					// arg1 holds the search type that startSearchScanner maps to a filter.
					m_nSearchScannerType = message.arg1;
					startSearchScannerTimer();
					break;
				case 105:
					stopSearchScannerTimer();
					break;
				case 106:
					stopSearchThread();
					break;
				default: 
					break; 
				}
				MyLog.addLog(Tag, "handleMessage() end", false);
			}catch(Throwable ex){
				MyLog.addLog(Tag, "handleMessage() exception", false);
				ex.printStackTrace();
			}
		} 
	}

	/**
	 * Success sends 206 and failure 207; both use the same key, with 0 on success.
	 */
	@Override
	public void onSSDeviceWifiSetting(SSDeviceWifiError wifiError) {
		Bundle b = new Bundle();
		Message updateUIListMsg = null;
		if(wifiError.getErrorCode() == 0)
		{
			updateUIListMsg = Message.obtain(null, 206, null);
			b.putInt("pfu_scansnap_set_scanner_wifi_error_info", 0);
		}
		else
		{
			updateUIListMsg = Message.obtain(null, 207, null);
			b.putInt("pfu_scansnap_set_scanner_wifi_error_info", wifiError.getErrorCode());
			
		}
		
		updateUIListMsg.setData(b);
		sendMsgToClients(updateUIListMsg);
		
	}

	

	/**
	 * Firmware transfer result: 208 on success, 209 with the error code otherwise.
	 */
	@Override
	public void onSSDeviceWifiTransferFirmData(SSDeviceWifiError wifiError) {

		Bundle b = new Bundle();
		Message updateUIListMsg = null;
		if(wifiError.getErrorCode() == 0)
		{
			updateUIListMsg = Message.obtain(null, 208, null);
			b.putInt("pfu_scansnap_firm_update_error_info", 0);
		}
		else
		{
			updateUIListMsg = Message.obtain(null, 209, null);
			b.putInt("pfu_scansnap_firm_update_error_info", wifiError.getErrorCode());
		}
		
		updateUIListMsg.setData(b);
		sendMsgToClients(updateUIListMsg);
		
	}

	/**
	 * Cloud info setting result: 211 on success, 212 with the error code otherwise.
	 */
	@Override
	public void onSSDeviceWifiSetSSCloudInfo(SSDeviceWifiError wifiError) {

		Bundle b = new Bundle();
		Message updateUIListMsg = null;
		if(wifiError.getErrorCode() == 0)
		{
			updateUIListMsg = Message.obtain(null, 211, null);
			b.putInt("pfu_scansnap_set_cloud_info_error_info", 0);
		}
		else
		{
			updateUIListMsg = Message.obtain(null, 212, null);
			b.putInt("pfu_scansnap_set_cloud_info_error_info", wifiError.getErrorCode());
		}
		
		updateUIListMsg.setData(b);
		sendMsgToClients(updateUIListMsg);
		
	}

    /**
     * Profile setting result: 225 on success, 226 with the error code otherwise.
     */
    @Override
    public void onSSDeviceWifiSetProfileInfo(SSDeviceWifiError wifiError) {

        Bundle b = new Bundle();
        Message updateUIListMsg = null;
        if(wifiError.getErrorCode() == 0)
        {
            updateUIListMsg = Message.obtain(null, 225, null);
            b.putInt("pfu_scansnap_set_profile_error_info", 0);
        }
        else
        {
            updateUIListMsg = Message.obtain(null, 226, null);
            b.putInt("pfu_scansnap_set_profile_error_info", wifiError.getErrorCode());
        }

        updateUIListMsg.setData(b);
        sendMsgToClients(updateUIListMsg);

    }

	/**
	 * The error code comes from the result's nested error object. The result object goes in the
	 * bundle only on success (213); failure (214) carries just the code.
	 */
	@Override
	public void onSSDeviceWifiGetNetworkDetails(SSDeviceNetworkDetailsResult result) {

		Bundle b = new Bundle();
		Message updateUIListMsg = null;
		int nResult = result.getErrorCode().getErrorCode();
		
		if(nResult == 0)
		{
			updateUIListMsg = Message.obtain(null, 213, null);
			b.putInt("pfu_scansnap_set_network_detail_error_info", 0);
			b.putSerializable("pfu_scansnap_set_network_detail_object_info", result);
		}
		else
		{
			updateUIListMsg = Message.obtain(null, 214, null);
			b.putInt("pfu_scansnap_set_network_detail_error_info", nResult);
		}
		
		updateUIListMsg.setData(b);
		sendMsgToClients(updateUIListMsg);
	}

	/**
	 * Uses the same bundle key as onSSDeviceWifiGetNetworkDetails, so clients tell set from get
	 * only by code: 215 and 216 here.
	 */
	@Override
	public void onSSDeviceWifiSetNetworkDetails(SSDeviceWifiError wifiError) {

		Bundle b = new Bundle();
		Message updateUIListMsg = null;
		if(wifiError.getErrorCode() == 0)
		{
			updateUIListMsg = Message.obtain(null, 215, null);
			b.putInt("pfu_scansnap_set_network_detail_error_info", 0);
		}
		else
		{
			updateUIListMsg = Message.obtain(null, 216, null);
			b.putInt("pfu_scansnap_set_network_detail_error_info", wifiError.getErrorCode());
		}
		
		updateUIListMsg.setData(b);
		sendMsgToClients(updateUIListMsg);
		
	}

	/**
	 * Shares its error key with the proxy get callback; codes 230 and 231 mark this as the set
	 * result.
	 */
	@Override
	public void onSSDeviceWifiSetNetworkProxyInfo(SSDeviceWifiError wifiError) {
		Bundle b = new Bundle();
		Message updateUIListMsg = null;
		if(wifiError.getErrorCode() == 0)
		{
			updateUIListMsg = Message.obtain(null, 230, null);
			b.putInt("pfu_scansnap_set_network_proxy_info_error_info", 0);
		}
		else
		{
			updateUIListMsg = Message.obtain(null, 231, null);
			b.putInt("pfu_scansnap_set_network_proxy_info_error_info", wifiError.getErrorCode());
		}
		
		updateUIListMsg.setData(b);
		sendMsgToClients(updateUIListMsg);
	}
	
	/**
	 * The proxy result object is attached only with 228; 229 carries just the error code.
	 */
	@Override
	public void onSSDeviceWifiGetNetworkProxyInfo(SSDeviceNetworkProxyInfoResult result) {

		Bundle b = new Bundle();
		Message updateUIListMsg = null;
		int nResult = result.getErrorCode().getErrorCode();
		
		if(nResult == 0)
		{
			updateUIListMsg = Message.obtain(null, 228, null);
			b.putInt("pfu_scansnap_set_network_proxy_info_error_info", 0);
			b.putSerializable("pfu_scansnap_set_network_proxy_info_object_info", result);
		}
		else
		{
			updateUIListMsg = Message.obtain(null, 229, null);
			b.putInt("pfu_scansnap_set_network_proxy_info_error_info", nResult);
		}
		
		updateUIListMsg.setData(b);
		sendMsgToClients(updateUIListMsg);
		
	}

	/**
	 * The access-token result object travels only with 217; 218 carries the error code under the
	 * same key.
	 */
	@Override
	public void onSSDeviceWifiGetSSCloudInfo(SSDeviceSSCloudAccessTokenResult result) {

		int nResult = result.getErrorCode().getErrorCode();
		
		Bundle b = new Bundle();
		Message updateUIListMsg = null;
		if(nResult == 0)
		{
			updateUIListMsg = Message.obtain(null, 217, null);
			b.putInt("pfu_scansnap_get_cloud_info_err_info", 0);
			b.putSerializable("pfu_scansnap_get_cloud_status_object_info", result);
		}
		else
		{
			updateUIListMsg = Message.obtain(null, 218, null);
			b.putInt("pfu_scansnap_get_cloud_info_err_info", nResult);
		}
		
		updateUIListMsg.setData(b);
		sendMsgToClients(updateUIListMsg);
	}

	/**
	 * Success and failure put the error under different keys, so a client must pick the key by
	 * message code. The network list is attached only with 219.
	 */
	@Override
	public void onSSDeviceWifiGetConnectedNetworkList(SSDeviceWifiError wifiErr,ArrayList<SSDeviceWifiConnectedNetworkInfo> list) {
		
		int nResult = wifiErr.getErrorCode();
		
		Bundle b = new Bundle();
		Message updateUIListMsg = null;
		
		if(nResult == 0)
		{
			updateUIListMsg = Message.obtain(null, 219, null);
			b.putInt("pfu_scansnap_get_cloud_info_err_info", 0);
			b.putSerializable("pfu_scansnap_get_connect_network_list_info", list);
		}
		else
		{
			updateUIListMsg = Message.obtain(null, 220, null);
			b.putInt("pfu_scansnap_get_connect_network_err_info", nResult);
		}
		
		updateUIListMsg.setData(b);
		sendMsgToClients(updateUIListMsg);
	}


	/**
	 * Success and failure both use code 221, so clients must read the result value to tell them
	 * apart.
	 */
	@Override
	public void onSSDeviceWifiDeleteNetwork(SSDeviceWifiError wifiErr) {

		int nResult = wifiErr.getErrorCode();
		
		Bundle b = new Bundle();
		Message updateUIListMsg = null;
		updateUIListMsg = Message.obtain(null, 221, null);
		b.putInt("pfu_scansnap_delete_wifi_setting_resulte", nResult);
		updateUIListMsg.setData(b);
		sendMsgToClients(updateUIListMsg);
		
	}

    /**
     * A single code, 223, for every outcome; the result value says whether the setting succeeded.
     */
    @Override
    public void onSSDeviceInfoDidSetting(SSDeviceWifiError WifiErr){
        int nResult = WifiErr.getErrorCode();

        Bundle b = new Bundle();
        Message updateUIListMsg = null;
        updateUIListMsg = Message.obtain(null, 223, null);
        b.putInt("pfu_scansnap_scanner_info_seting_return_info", nResult);
        updateUIListMsg.setData(b);
        sendMsgToClients(updateUIListMsg);
    }

    /**
     * Sends code 224 with the download info object for each status report.
     */
    @Override
	public void onSSDeviceFirmDownloadStatus(SSDeviceFirmDownloadInfo InfoData){

		Bundle b = new Bundle();
		Message updateUIListMsg = null;
		updateUIListMsg = Message.obtain(null, 224, null);
		b.putSerializable("pfu_scansnap_firm_file_transfer_status_info", InfoData);
		updateUIListMsg.setData(b);
		sendMsgToClients(updateUIListMsg);

	}

	/**
	 * Always code 232; the int is passed on unchanged.
	 */
	@Override
	public void onSSDeviceSetStartModeInfo(int failedInfo) {
		Bundle b = new Bundle();
		Message updateUIListMsg = Message.obtain(null, 232, null);
		b.putInt("pfu_scansnap_set_start_mode_info_failed_info", failedInfo);
		updateUIListMsg.setData(b);
		sendMsgToClients(updateUIListMsg);
	}

}
