/*
 * Base activity for the setup wizard screens: it binds to WizardSSConnectService and gives the
 * service a Messenger so replies come back to ServiceMsgHandler. For most reply codes (201–232),
 * the handler unpacks the Bundle, calls the matching OnServiceOperation callback and then the
 * onMessageHandle hook. Subclasses call doBindService. On connection, code 101 registers this
 * client and onBindComplete runs doOnBindComplete; onDestroy sends 102 and unbinds. The many
 * static fields carry wizard state from one activity instance to the next. Wi-Fi helpers and
 * connectScanner sit on top of this; connectScanner blocks its caller while a worker thread
 * disconnects the scanner before reconnecting.
 */
package com.belnonex.pfu.scloud.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belnonex.pfu.mobile.device.PFUDeviceError;
import com.belnonex.pfu.mobile.device.PFUSSDevice;
import com.belnonex.pfu.mobile.device.SSDeviceFirmDownloadInfo;
import com.belnonex.pfu.mobile.device.SSDeviceInfo;
import com.belnonex.pfu.mobile.device.SSDeviceInfoUnoccupied;
import com.belnonex.pfu.mobile.device.SSDeviceNetworkDetailsInfo;
import com.belnonex.pfu.mobile.device.SSDeviceNetworkDetailsResult;
import com.belnonex.pfu.mobile.device.SSDeviceNetworkProxyInfo;
import com.belnonex.pfu.mobile.device.SSDeviceNetworkProxyInfoResult;
import com.belnonex.pfu.mobile.device.SSDeviceSSCloudAccessTokenResult;
import com.belnonex.pfu.mobile.device.SSDeviceWifiConnectedNetworkInfo;
import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.service.WizardSSConnectService;
import com.belnonex.pfu.scloud.util.MyLog;
import com.belnonex.pfu.scloud.util.MyProgressDialog;
import com.belnonex.pfu.scloud.util.WifiAdmin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class WizardBaseActivity extends AppCompatActivity {
    /**
     * Log tag passed to every MyLog call in this class.
     */
    private static String Tag = "WizardBaseActivity";
    protected Context m_curContext = null;
    protected boolean mIsBound = false;
    protected WizardSSConnectService m_serviceBinder = null;
    protected Messenger m_serviceMessenger = null;
    protected Messenger m_messenger = null;
    /**
     * Static, so every wizard activity reads and writes the same value rather than its own copy.
     */
    protected static int m_nStartMode = -9999;
    protected static int m_nScannerType = -1;
    protected static int m_nSelectedScannerType = -1;
    protected static int m_nFirmCatetory = 0;
    protected static String m_strFirmwareUrl = "";
    protected int m_nCurrentPos = 0;
    protected int m_nPreviousPos = -1;
    protected static int m_nTopActivityStartMode = 0;
    protected int m_nFailType = -1;
    protected OnServiceOperation m_ServiceOperation = null;
    protected static String m_strSerialNumber = "";
    protected static  String m_strScannerName = "";
    protected String m_strCurDeviceName = null;
    protected int m_ncurDevIFVersion = 0;
    protected static boolean m_bUserDisconnect = false;
    protected Boolean m_bCanConnectInternet = false;
    /**
     * Monitor shared by connectScanner and its worker thread; mDisconnectDone is only read and
     * written while holding it.
     */
    protected Object m_ObjWait = new Object();
    protected int m_nErrorType = 0;
    protected static int m_nProfileDisplayMode = 0;
    protected boolean m_isStartFromScannerList = false;
    protected boolean m_bCheckConnectedScannerCount = true;
    protected static String m_strFirmware = "";
    /**
     * Set from Build.VERSION.SDK_INT in onCreate; readBitMap reads it, and before any onCreate it
     * is still 0.
     */
    public static int m_nApiLevel = 0;
    protected static int m_nLanguageCode = 1033;
    protected static MyProgressDialog m_progDailog = null;
    protected static String m_strLatestFirmware = "";
    protected String m_strAssignationWifiAPSSID = "";
    protected String m_strAssignationWifiAPPsw = "";
    protected int  m_nAssignationAPType = 0;
    protected String m_curDirAPPassword = null;
    protected static String m_strScannerMac = "";
    protected static String m_strCurDevPsw = null;
    protected static String m_strSubVersion = "";
    public static String m_strWifiAPSSIDName = "";
    public static String m_strWifiAPPassword = "";
    protected Timer m_checkMobileAPTimer = null;
    protected Timer m_searchDeviceTimer = null;
    protected int m_nChcekAPSeconds = 0;
    protected int m_nSearchDeviceSeconds = 0;
    protected WifiAdmin m_wifiAdmin = null;
    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls stay paired for the
     * life of each instance.
     */
    protected HomeReceiver receiverHome = new HomeReceiver();
    protected IntentFilter filterHome = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    protected int m_nSetWifiStatus = 0;
    protected SSDeviceNetworkDetailsInfo m_NetWorkResultInfo = null;
    protected SSDeviceNetworkProxyInfo m_NetWorkProxyInfo = null;
    protected SharedPreferences.Editor m_ActivityStatusEdit = null;
    protected SharedPreferences m_ActivityStatus = null;
    protected boolean m_bNeedDisConnectScanner = true;
    protected static int m_nFinishMode = 0;
    /**
     * Rebuilt by searchWifiList; checkISWifiSSIDSearched iterates it, so a search must have run
     * first or the list is still null.
     */
    protected ArrayList<ScanResult> m_SSIDList = null;
    protected ArrayList<SSDeviceWifiConnectedNetworkInfo> m_SavedSSIDList = null;
    protected static int m_strIX1300SetupMobileWifiType = 0;
    protected static String m_strIX1300SetupMobileWifiSSID = "";
    protected ProgressBar m_pbBottomBar = null;
    protected PFUSSDevice m_curDevice = null;
    protected int m_nBatteryPowerOffTime = -9999;
    protected int m_nPowerOffTime = -9999;
    protected boolean m_isScannerConnectedthisTime = false;
    protected int m_nLastPos = 0;
    protected ArrayList<String> m_arrayMsg = null;
    protected boolean m_hasGetScannerInfoAgain = false;
    protected boolean m_hasConnectedDirAPAgain = false;
    protected boolean m_beSavedWifiConfiguration = false;

    /**
     * Callbacks arrive on the main thread after bindService; until onServiceConnected runs,
     * m_serviceBinder and m_serviceMessenger stay null.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            MyLog.addLog(Tag,"onServiceConnected() begin",false);
            // The cast to MyBinder only succeeds because the service hands back its local binder
            // object, which requires it to run in this process.
            m_serviceBinder = ((WizardSSConnectService.MyBinder)service).getService();
            m_serviceMessenger = new Messenger(((WizardSSConnectService.MyBinder) service).getMessengerBinder());

            try {
                // register this client with the service
                Message msg = Message.obtain(null, 101);
                // replyTo lets the service answer into ServiceMsgHandler through m_messenger,
                // which onCreate built before any bind.
                msg.replyTo = m_messenger;
                // Inside the anonymous class, this is the ServiceConnection, not the activity.
                msg.obj = this;
                m_serviceMessenger.send(msg);
            } catch (Exception e) {
            }
            // Runs even when the send above threw, because the exception is swallowed, so
            // subclasses cannot tell whether registration reached the service.
            onBindComplete();
            MyLog.addLog(Tag,"onServiceConnected() end",false);
        }

        public void onServiceDisconnected(ComponentName className) {

            MyLog.addLog(Tag,"onServiceDisconnected() begin",false);
            m_serviceBinder = null;
            m_serviceMessenger = null;
            MyLog.addLog(Tag,"onServiceDisconnected() end",false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
       	MyLog.addLog(Tag,"onCreate() begin",false);
         super.onCreate(savedInstanceState);
         if (Build.VERSION.SDK_INT >= 26){
             disableAutoFill();
         }
        m_nApiLevel = Build.VERSION.SDK_INT;
        // The reply Messenger must exist before doBindService, since onServiceConnected copies it
        // into msg.replyTo.
        m_messenger = new Messenger(new ServiceMsgHandler());
        registerReceiver(receiverHome, filterHome);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MyLog.addLog(Tag,"onCreate() end",false);
        // A non-null bundle means the activity is being recreated from saved state; the wizard is
        // restarted from SplashActivity instead of resuming mid-flow.
        if(savedInstanceState != null){
            startActivity(new Intent(this, SplashActivity.class));
        }
    }

    /**
     * Replies that arrive while no listener is set skip the callback, but onMessageHandle still
     * runs for the codes that call it.
     */
    public void setServiceOperation(OnServiceOperation serviceOperation)
    {
    	MyLog.addLog(Tag,"setServiceOperation() begin",false);
        m_ServiceOperation = serviceOperation;
        MyLog.addLog(Tag,"setServiceOperation() end",false);
    }

    @Override
    protected void onResume() {
    	MyLog.addLog(Tag,"onResume() begin",false);
        super.onResume();
        MyLog.addLog(Tag,"onResume() end",false);
    }

    @Override
    protected void onPause() {
    	MyLog.addLog(Tag,"onPause() begin",false);
        super.onPause();
        MyLog.addLog(Tag,"onPause() end",false);
    }

    @Override
    protected void onDestroy() {
    	MyLog.addLog(Tag,"onDestroy() begin",false);
        super.onDestroy();
        // Unbinding here sends the 102 unregister message before the connection is dropped.
        doUnbindService();
        unregisterReceiver(receiverHome);
        MyLog.addLog(Tag,"onDestroy() end",false);
    }

    protected void doBindService() {
    	MyLog.addLog(Tag,"doBindService() begin",false);
    	// Rebinds when a bind was requested but the connection has not delivered a binder yet, as
    	// well as when never bound.
    	if (!mIsBound || m_serviceBinder == null) {
    		MyLog.addLog(Tag,"doBindService() in if",false);
            Intent intent = new Intent(WizardBaseActivity.this, WizardSSConnectService.class);
            // startService is issued only when m_curContext is null; a started service keeps
            // running after unbind until it is stopped.
            if( m_curContext == null )
            	startService(intent);
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            // Marked bound at once, although onServiceConnected arrives later and asynchronously.
            mIsBound = true;
        }
    	MyLog.addLog(Tag,"doBindService() end",false);
    }

    protected void doUnbindService() {
    	MyLog.addLog(Tag,"doUnbindService() begin",false);
        if (mIsBound) {
        	MyLog.addLog(Tag,"doUnbindService() mIsBound == true",false);
            if (m_serviceMessenger != null) {
            	MyLog.addLog(Tag,"doUnbindService() (m_serviceMessenger != null",false);
                try {
                    // unregister this client from the service
                    Message msg = Message.obtain(null, 102);
                    msg.replyTo = m_messenger;
                    msg.obj = this;
                    m_serviceMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (Exception e){
                	e.printStackTrace();
                }
            }

            // Fields are cleared after unbinding, so later sends through m_serviceMessenger fail
            // until the next bind.
            unbindService(mConnection);
            m_serviceBinder = null;
            m_serviceMessenger = null;
            mIsBound = false;
            onUnbindComplete();
        }
        MyLog.addLog(Tag,"doUnbindService() end",false);
    }

    protected void doChildOnBindComplete(){
    	MyLog.addLog(Tag,"doChildOnBindComplete() begin",false);
    	MyLog.addLog(Tag,"doChildOnBindComplete() end",false);
    }
    protected void onBindComplete() {
    	MyLog.addLog(Tag,"onBindComplete() begin",false);
        doOnBindComplete();
        MyLog.addLog(Tag,"onBindComplete() end",false);
    }

    /**
     * Hook run at the end of doUnbindService; empty here.
     */
    protected void onUnbindComplete() {

    }

    /**
     * Hook reached through onBindComplete once the service is connected and the 101 registration
     * has been attempted.
     */
    public void doOnBindComplete(){
		MyLog.addLog(Tag,"doOnBindComplete() begin",false);
		MyLog.addLog(Tag,"doOnBindComplete() end",false);
	}
    
    /**
     * Returns the SSID of the connected Wi-Fi network, or "" when no Wi-Fi network reports
     * connected.
     */
    public synchronized String getConnectedSSID(){
		MyLog.addLog(Tag,"getConnectedSSID() begin",false);
        
        String connectedSSID  = "";
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = null;
        WifiManager mWifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        
        // From API 21, all networks are walked and the first connected one of TYPE_WIFI wins;
        // older versions query the Wi-Fi type directly.
        if (Build.VERSION.SDK_INT >= 21) {
            Network[] allNetworks = mConnectivityManager.getAllNetworks();
            for (Network network : allNetworks) {
                NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(network);
                if (networkInfo != null) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
                    	if (networkInfo.isConnected()){
                    		WifiInfo mWifiinfo = mWifiManager.getConnectionInfo();
                    		// WifiInfo.getSSID wraps UTF-8 names in double quotes, so "\"Office\""
                    		// becomes "Office" for comparison with plain SSIDs.
                    		connectedSSID = mWifiinfo.getSSID().replace("\"", "");
                    		break;
                		}
                    }
                }
            }
        } else {
            mWifi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if( mWifi != null )
            {
                if ( mWifi.isConnected() ){
                    WifiInfo mWifiinfo = mWifiManager.getConnectionInfo();
                    connectedSSID = mWifiinfo.getSSID().replace("\"", "");
                }

            }
        }
        MyLog.addLog(Tag,"getConnectedSSID():"+connectedSSID,false);
        MyLog.addLog(Tag,"getConnectedSSID() end",false);
        return connectedSSID;
      
      
    }

    protected void sendStartOrStopSearchMSG(int nMsgType){
    	MyLog.addLog(Tag,"sendStartOrStopSearchMSG() begin",false);
        // Code 104 empties the service's previous scanner list before the request is sent.
        if (nMsgType == 104) {
            WizardSSConnectService.clearPrvScannerList();
        }
        try {
        	MyLog.addLog(Tag,"sendStartOrStopSearchMSG() try",false);
            Message msg = Message.obtain(null, nMsgType);
            // The service receives the scanner type in arg1 and m_curContext in obj.
            msg.arg1 = m_nSelectedScannerType;
            msg.obj = m_curContext;
            // If the service is not bound yet, m_serviceMessenger is null; the resulting exception
            // is caught below and the request is dropped.
            m_serviceMessenger.send(msg);

        } catch (RemoteException e){
        	MyLog.addLog(Tag,"sendStartOrStopSearchMSG() exception",false);
        	e.printStackTrace();
        } catch(Exception io){
        	MyLog.addLog(Tag,"sendStartOrStopSearchMSG() exception e2",false);
        	io.printStackTrace();
        }
        MyLog.addLog(Tag,"sendStartOrStopSearchMSG() end",false);
    }
    

    public boolean connectAssignationAP(){
    	MyLog.addLog(Tag,"connectAssignationAP() begin",false);
        // Already on the target SSID: returns true without touching WifiAdmin.
        if( getConnectedSSID().equals(m_strAssignationWifiAPSSID)){
        	MyLog.addLog(Tag,"connectAssignationAP() end connected",false);
            return true;
        }
    	// Leaves direct mode before adding the network profile.
    	m_wifiAdmin.setDirectMode(false);
        int nNetID = m_wifiAdmin.addNetwork(m_wifiAdmin.CreateWifiInfo(m_strAssignationWifiAPSSID, m_strAssignationWifiAPPsw, m_nAssignationAPType));
    	// addNetwork reports failure as -1; any other id counts as success, whether or not the
    	// phone has joined the network yet.
    	if( nNetID == -1 ){
    		MyLog.addLog(Tag,"connectAssignationAP() end fail",false);
    		return false;
    	}
    	MyLog.addLog(Tag,"connectAssignationAP() end success",false);
    	return true;
    }

    protected void hideSoftInputKeyboard(){
        // peekDecorView returns null before the window's decor exists; the token check also skips
        // windows not yet attached.
        View pView = getWindow().peekDecorView();
        if (pView != null && pView.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) WizardBaseActivity.this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(pView.getWindowToken(), 0);
        }
    }

    /**
     * Hook a subclass overrides to see service replies after the OnServiceOperation callback has
     * run.
     */
    protected boolean onMessageHandle(Message msg){
    	return false;
    }

    /**
     * Accepts decimal strings from 0 to 65535 inclusive: "8080" gives true and "70000" false.
     * "abc", "" or null make parseInt throw, which is logged, and false is returned.
     */
    public boolean checkPortNum(String num){
        int n = 0;
        try {
            n = Integer.parseInt(num); 
            if( (n >= 0) && (n <= 65535) ){
                return true;
            }
            else{
                return false; 
            }
        } catch (Throwable e) {
        	MyLog.e(Tag, "string cannot be parsed as an integer value.", e);
        }  
        return false;
    }

    /**
     * Packs a string into obj and a code into what, then posts it to the given Handler.
     */
    public static void sendHandlerMSG(Handler hand, String strMsg, int nWhat)
    {
    	Message msg = Message.obtain();
        msg.obj = strMsg;
        msg.what = nWhat;
        hand.sendMessage(msg);
    }

    /**
     * State shared by connectScanner and the worker thread it starts; fields rather than locals so
     * the anonymous Runnable can update them.
     */
    private PFUSSDevice mDevice = null;
    private PFUDeviceError mErr = null;
    private PFUDeviceError mErrDisconnect = null;
    private int mScannerStatus = -1;
    private int mTimes = 0;
    private boolean mDisconnectDone = false;

    /**
     * Chooses a host type from the interface version and firmware, registers the device with the
     * service, and disconnects until the scanner reports status 4097 or 15 tries pass. It then
     * connects and returns that result, or null when dev is null.
     */
    protected PFUDeviceError connectScanner(PFUSSDevice dev) {
    	MyLog.addLog(Tag,"connectScanner() begin",false);
        mErr = null;
        mDevice = dev;
        if (mDevice != null) {
			MyLog.addLog(Tag,"connectScanner != null",false);
			// The password is applied only when one has been stored; otherwise the device keeps
			// its own.
			if (m_strCurDevPsw != null) {
				mDevice.setPassword(m_strCurDevPsw);
			}
            // Host types by IF version: up to 5 gives 0; 256 to 511 gives 2 or 3; all other
            // versions (6–255, 512 and up) give 1.
            if (mDevice.getIFVersion() <= 5 ){
                mDevice.setHostType(0);
            }else {
                if (mDevice.getIFVersion() >= 256 && mDevice.getIFVersion() <= 511 )
            	{
                	// Firmware strings compare character by character. For an ix1600 on "0900",
                	// '9' (57) is below 'A' (65), so the result is negative and host type 3 is
                	// chosen; "0B00" falls through to the next checks.
                	if(mDevice.getProductID().contains("ix1600") && (m_strFirmware.compareToIgnoreCase("0A00") < 0)){
						mDevice.setHostType(3);
					} else if (mDevice.getProductID().contains("ix1500") && (m_strFirmware.compareToIgnoreCase("0D04") < 0)) {
						mDevice.setHostType(3);
					} else if ((m_strFirmware.compareToIgnoreCase(m_strLatestFirmware) < 0 && m_nTopActivityStartMode == 3)) {
						mDevice.setHostType(3);
					} else {
						mDevice.setHostType(2);
					}
                }else {
                    mDevice.setHostType(1);
                }
            }
            // The service is told about the device before any disconnect or connect is attempted
            // on it.
            WizardSSConnectService.setCurDevice(mDevice);
            // When this first read is already 4097, the worker's loop body is skipped.
            mScannerStatus = mDevice.getScanStatus().getStatus();
            	   MyLog.addLog(Tag,"pos: @connectScanner before thread",false);
                   MyLog.addLog(Tag,"err: getScanStatus().getStatus():" + mDevice.getScanStatus().getStatus(),false);
                   MyLog.addLog(Tag,"info: device:" + mDevice,false);
                   MyLog.addLog(Tag,"info: deviceName:" + mDevice.getDeviceName(),false);
                   mTimes = 0;
                   // Reset under the lock before the thread starts, so a true left from an earlier
                   // call cannot end the wait below early.
                   synchronized (m_ObjWait) {
                       mDisconnectDone = false;
                   }
                   // disconnect repeatedly (up to 15 tries) until the scanner reports idle, then wake the waiting caller
                   new Thread(new Runnable() {
                       @Override
                       public void run() {  
                           // At most 15 passes, each sleeping about one second, so the caller can
                           // be held for roughly 15 seconds.
                           while((mScannerStatus != 4097)&&(mTimes<15)){  
                               try {  
                                   mTimes++;
                                   // Static flag set before each disconnect, so other code sharing
                                   // it sees this as a disconnect the app itself asked for.
                                   m_bUserDisconnect = true;
                                   mErrDisconnect = mDevice.disconnect();
                                   mScannerStatus = mDevice.getScanStatus().getStatus();
                                   MyLog.addLog(Tag,"pos: @connectScanner @ thread run while mTimes:" + mTimes,false);
                                   MyLog.addLog(Tag,"err: getScanStatus().getStatus():" + mDevice.getScanStatus().getStatus(),false);
                                   MyLog.addLog(Tag,"err: mErrDisconnect.getErrorCode():" + mErrDisconnect.getErrorCode(),false);
                                   Thread.sleep(1000); 
                               } catch (Exception e) { 
                                   e.printStackTrace();  
                                   MyLog.addLog(Tag,"info: Exception:" + e,false);
                               } 
                           }
                           // Setting the flag and notifying under the same lock the caller waits
                           // on means the signal cannot be lost between its check and its wait.
                           synchronized (m_ObjWait) {
                               mDisconnectDone = true;
                               m_ObjWait.notify();
                               MyLog.addLog(Tag,"info: m_ObjWait.notify()",false);
                               
                           }
                           
                       }  
                   }).start();  
                // The calling thread blocks here; on the main thread the UI is frozen for the
                // whole disconnect loop.
                synchronized (m_ObjWait) {
                	try{
                		// The wait lasts until the thread reports its loop is over. When the first
                		// status read was 4097, the thread's loop body never runs and it reports at once.
                		while(!mDisconnectDone){
                			m_ObjWait.wait();  
                			MyLog.addLog(Tag,"info: m_ObjWait.wait()",false);
                		}
                	}catch(Exception e){
                		e.printStackTrace();  
                	}
                }
                
                // Connect runs whether the loop ended on status 4097 or on the try limit.
                mErr = mDevice.connect();
                
                MyLog.addLog(Tag,"connectScanner() end 1",false);

                return mErr;
        }
        MyLog.addLog(Tag,"connectScanner() end 2",false);
        return mErr;
        
    }

    /**
     * 0 hides both the bar and the bottom line; any other value shows them and sets the progress.
     * The layout must contain both ids.
     */
    public void setBottomProgressBar(int nProgress)
    {
        m_pbBottomBar = (ProgressBar) findViewById(R.id.buttom_progress_bar);
        TextView tv = (TextView) findViewById(R.id.buttom_line);
        if(nProgress == 0){
            m_pbBottomBar.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);
        }
        else {
            m_pbBottomBar.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            m_pbBottomBar.setProgress(nProgress);
        }
    }

	/**
	 * Runs on the thread that created it in onCreate, the main thread, so every OnServiceOperation
	 * callback runs there too.
	 */
	private class ServiceMsgHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			MyLog.addLog(Tag,"handleMessage() begin",false);
			// Message.getData creates an empty Bundle when none was attached; getInt on a missing
			// key then yields 0.
			Bundle recvBundle = msg.getData();
			// Codes 210, 218, 220, 221, 223, 224 and 232 return without calling onMessageHandle;
			// all other handled codes call it after the listener.
			switch(msg.what)
			{
			    case 201:
		            if(recvBundle != null)
		            {
		                int nErrorInfo = recvBundle.getInt("pfu_scansnap_connect_scannner_error_info");

		                if(m_ServiceOperation != null)
		                    m_ServiceOperation.dealScannerFailConnect(nErrorInfo);
		            }
		            onMessageHandle(msg);
		            break;
		            
			    case 202:
		            if(m_ServiceOperation != null)
		                m_ServiceOperation.dealScannerConnected();
		            onMessageHandle(msg);
			        break;
			        
			    case 203:
		            // Code 203 reads the Bundle without a null check, unlike most cases; the
		            // listener receives whatever the Serializable cast yields.
		            SSDeviceInfo devInfo = (SSDeviceInfo)recvBundle.getSerializable("pfu_scansnap_get_scanner_info");
		            if(m_ServiceOperation != null)
		                m_ServiceOperation.dealScannerInfoGet(devInfo);
		            onMessageHandle(msg);
		    		
			        break;
			    case 204:
			    	if(m_ServiceOperation != null)
			            m_ServiceOperation.dealScannerFound();
			    	onMessageHandle(msg);
			    	break;
			    	
			    case 205:
			    	if(m_ServiceOperation != null)
			            m_ServiceOperation.dealScannerDisconnect();
			    	onMessageHandle(msg);
			    	break;
			    	
			    case 206:
			    	if(m_ServiceOperation != null)
			    		m_ServiceOperation.dealSetWifiSuccess();
			    	onMessageHandle(msg);
			    	break;
			    	
			    case 207:
			    	if(recvBundle != null){
			    		int nErrCode = recvBundle.getInt("pfu_scansnap_set_scanner_wifi_error_info");
			    		if(m_ServiceOperation != null)
			    			m_ServiceOperation.dealSetWifiFail(nErrCode);
			    	}
			    	onMessageHandle(msg);
			    	break;
			    	
			    case 208:
			    	if(m_ServiceOperation != null)
			    		m_ServiceOperation.dealFirmUpdateSuccess();
			    	onMessageHandle(msg);
			    	break;
			    	
			    case 209:
			    	if(recvBundle != null){
			    		int nErrfirm = recvBundle.getInt("pfu_scansnap_firm_update_error_info");
			    		if(m_ServiceOperation != null)
			    			m_ServiceOperation.dealFirmUpdateFail(nErrfirm);
			    	}
			    	onMessageHandle(msg);
			    	break;
			    	
			    case 210:
			    	// Code 210 goes only to the updateUIList hook, not to the listener.
			    	updateUIList();
			    	break;
			    	
			    case 211:
			    	if(m_ServiceOperation != null)
			    		m_ServiceOperation.dealSetCloudInfoSuccess();
			    	onMessageHandle(msg);
			    	break;
			    	
			    case 212:
			    	if(recvBundle != null){
			    		int nErrCode = recvBundle.getInt("pfu_scansnap_set_cloud_info_error_info");
			    		if(m_ServiceOperation != null)
			    			m_ServiceOperation.dealSetCloudInfoFail(nErrCode);
			    	}
			    	onMessageHandle(msg);
			    	break;
			    	
			    case 213:
			    	if(recvBundle != null){
			    		SSDeviceNetworkDetailsResult result = (SSDeviceNetworkDetailsResult)recvBundle.getSerializable("pfu_scansnap_set_network_detail_object_info");
			    		if(m_ServiceOperation != null)
			    			m_ServiceOperation.dealGetNetworkDetailSuccess(result);
			    	}
		    		onMessageHandle(msg);
			    	break;
		    	case 214:
		    		if(recvBundle != null){
		    			// Codes 214 and 216 read the same error key; only the callback differs,
		    			// get versus set.
		    			int Errorcode = recvBundle.getInt("pfu_scansnap_set_network_detail_error_info");
		    			if(m_ServiceOperation != null)
			    			m_ServiceOperation.dealGetNetworkDetailFail(Errorcode);
		    		}

		    		onMessageHandle(msg);
		    		break;
		    	case 215:
		    		if(m_ServiceOperation != null)
		    			m_ServiceOperation.dealSetNetworkDetailSuccess();
		    		onMessageHandle(msg);
		    		break;
		    	case 216:
		    		if(recvBundle != null){
		    			int Errorcode = recvBundle.getInt("pfu_scansnap_set_network_detail_error_info");
		    			if(m_ServiceOperation != null)
			    			m_ServiceOperation.dealSetNetworkDetailFail(Errorcode);
		    		}
		    		onMessageHandle(msg);
		    		break;
		    	case 217:
		    		if(recvBundle != null){
		    			SSDeviceSSCloudAccessTokenResult getCloudResultInfo = (SSDeviceSSCloudAccessTokenResult)recvBundle.getSerializable("pfu_scansnap_get_cloud_status_object_info");
		    			if(m_ServiceOperation != null)
			    			m_ServiceOperation.dealGetCloudStatusSuccess(getCloudResultInfo);
		    		}
		    		onMessageHandle(msg);
		    		break;
		    	case 218:
		    		if(recvBundle != null){
		    			int Errorcode = recvBundle.getInt("pfu_scansnap_get_cloud_info_err_info");
		    			if(m_ServiceOperation != null)
			    			m_ServiceOperation.dealGetCloudStatusFail(Errorcode);
		    		}
		    		// Unlike its success counterpart 217, code 218 stops here without calling
		    		// onMessageHandle.
		    		break;
		    	case 219:
		    		if(recvBundle != null){
		    			ArrayList<SSDeviceWifiConnectedNetworkInfo> connectedList = (ArrayList<SSDeviceWifiConnectedNetworkInfo>)recvBundle.getSerializable("pfu_scansnap_get_connect_network_list_info");
		    			if(m_ServiceOperation != null)
		    				m_ServiceOperation.dealGetConnectedNetworkList(connectedList);
		    		}
		    		onMessageHandle(msg);
		    		break;
		    	case 220:
		    		if(recvBundle != null){
		    			int Errcode = recvBundle.getInt("pfu_scansnap_get_connect_network_err_info");
		    			if(m_ServiceOperation != null)
		    				m_ServiceOperation.dealGetConnectedNetwoekListErr(Errcode);
		    		}
		    		break;
		    	case 221:
		    		if(recvBundle != null){
		    			int result = recvBundle.getInt("pfu_scansnap_delete_wifi_setting_resulte");
		    			if(m_ServiceOperation != null)
		    				m_ServiceOperation.dealDeleteWiFiNetwork(result);
		    		}
		    		break;
		    	case 222:
		    		if(recvBundle != null){
		    			int err = recvBundle.getInt("pfu_scansnap_search_scanner_list_failed_info");
		    			if(m_ServiceOperation != null)
		    				m_ServiceOperation.dealScannerFailSearch(err);
		    		}
		            
		            onMessageHandle(msg);
		            break;
		    	case 223:
		    		if(recvBundle != null){
		    			int nResult = recvBundle.getInt("pfu_scansnap_scanner_info_seting_return_info");
		    			if(m_ServiceOperation != null)
		    				m_ServiceOperation.dealScannerInfoSet(nResult);
		    		}
		    		break;
		    	case 224:
		    		if(recvBundle != null){
		    			SSDeviceFirmDownloadInfo infoDownload = (SSDeviceFirmDownloadInfo)recvBundle.getSerializable("pfu_scansnap_firm_file_transfer_status_info");
		    			if(m_ServiceOperation != null)
		    				m_ServiceOperation.dealFirmUpdateProgress(infoDownload);
		    		}
		    		break;
		    	case 225:
		    		if(m_ServiceOperation != null)
		    			m_ServiceOperation.dealSetProfileInfoSuccess();
		    		onMessageHandle(msg);
		    		break;
		    	case 226:
		    		if(recvBundle != null){
		    			int nError = recvBundle.getInt("pfu_scansnap_set_profile_error_info");
		    			if(m_ServiceOperation != null)
			    			m_ServiceOperation.dealSetProfileInfoFail(nError);
		    		}
		    		onMessageHandle(msg);
		    		break;
			    case 227:
			    	SSDeviceInfoUnoccupied devOccupiedInfo = (SSDeviceInfoUnoccupied)recvBundle.getSerializable("pfu_scansnap_get_scanner_info_occupied");
		            if(m_ServiceOperation != null)
		                m_ServiceOperation.dealScannerInfoOccupiedGet(devOccupiedInfo);
		            onMessageHandle(msg);
		    		
			        break;

                case 228:
                    if(recvBundle != null){
                        SSDeviceNetworkProxyInfoResult result = (SSDeviceNetworkProxyInfoResult)recvBundle.getSerializable("pfu_scansnap_set_network_proxy_info_object_info");
                        if(m_ServiceOperation != null)
                            m_ServiceOperation.dealGetNetworkProxyInfoSuccess(result);
                    }
                    onMessageHandle(msg);
                    break;
                case 229:
                    if(recvBundle != null){
                        // Codes 229 and 231 also share one error key and differ only in the
                        // callback called.
                        int Errorcode = recvBundle.getInt("pfu_scansnap_set_network_proxy_info_error_info");
                        if(m_ServiceOperation != null)
                            m_ServiceOperation.dealGetNetworkProxyInfoFail(Errorcode);
                    }

                    onMessageHandle(msg);
                    break;
                case 230:
                    if(m_ServiceOperation != null)
                        m_ServiceOperation.dealSetNetworkProxyInfoSuccess();
                    onMessageHandle(msg);
                    break;
                case 231:
                    if(recvBundle != null){
                        int Errorcode = recvBundle.getInt("pfu_scansnap_set_network_proxy_info_error_info");
                        if(m_ServiceOperation != null)
                            m_ServiceOperation.dealSetNetworkProxyInfoFail(Errorcode);
                    }
                    onMessageHandle(msg);
                    break;

                case 232:
                    if(recvBundle != null){
                        int nStartMode = recvBundle.getInt("pfu_scansnap_set_start_mode_info_failed_info");

                        if(m_ServiceOperation != null)
                            m_ServiceOperation.dealStartModeSet(nStartMode);
                    }
                    break;

                // Unknown codes, including 101–104 that this activity sends to the service, are
                // ignored.
                default:
                    break;
			}
			MyLog.addLog(Tag,"handleMessage() end",false);
		}	
	}
	
	 /**
	  * Hook for code 210; empty here.
	  */
	 protected void updateUIList(){
	    }
	 
	 
	
	/**
	 * Replaces m_SSIDList with a fresh list built from WifiAdmin's scan results. Hidden networks
	 * are dropped, and each SSID keeps only its strongest entry by WifiAdmin's signal level.
	 */
	public void searchWifiList(){
		MyLog.addLog(Tag,"searchWifiList() begin",false);
		if(m_SSIDList == null){
		}else
			m_SSIDList = null;
		// The list is always recreated, so a scan that returns nothing leaves m_SSIDList empty
		// rather than null.
		m_SSIDList = new ArrayList<ScanResult>();
		if(m_wifiAdmin != null){
			m_wifiAdmin.openWifi();
		   m_wifiAdmin.startScan();
		   List<ScanResult> tem = m_wifiAdmin.getWifiList();
	
		   Boolean bFlag = false;
		   if (tem != null) {
			   for (int i = 0; i < tem.size() && i < tem.size(); i++) {
			   	// Entries with an empty SSID (hidden networks) are skipped.
			   	if( !(tem.get(i)).SSID.equals("")){
			       	bFlag = false;
			       	
			    	// keep only the strongest entry for each SSID
			    	for( int j=0; j<m_SSIDList.size() &&  j < m_SSIDList.size(); j++ ){
			    		if( m_SSIDList.get(j).SSID.equals( tem.get(i).SSID )){
			    			bFlag = true;
			    			// Stronger duplicate: the old entry is removed and the new one
			    			// appended at the end. With A at level 2 stored and A at level 3
			    			// scanned, the stored A moves to the end of the list.
			    			if( m_wifiAdmin.caculateWifiSignalLevel(m_SSIDList.get(j).level) < m_wifiAdmin.caculateWifiSignalLevel(tem.get(i).level) ){
			    				m_SSIDList.remove(j);
	
		    					m_SSIDList.add(tem.get(i));
			    				
			    			}
			    		}
			    	}
			    	// No existing entry shared the SSID, so the result is added as new.
			    	if(bFlag == false){
				    	m_SSIDList.add(tem.get(i));

		 		   	}
			    	
			   	}  
	
	   		}
		   }
			MyLog.addLog(Tag, "info: start", false);
			for(int i=0; i<m_SSIDList.size(); i++){
			   MyLog.addLog(Tag, m_SSIDList.get(i).SSID + ": " + m_SSIDList.get(i).capabilities.toString(), false);
			}
			MyLog.addLog(Tag, "info: end", false);
			
			if(tem!=null){
				// m_SSIDList holds its own references to the ScanResult objects, so clearing tem
				// does not empty it.
				tem.clear();
			}
	   }
		   MyLog.addLog(Tag,"searchWifiList() end",false);
    }
    
    /**
     * Saved means WifiAdmin finds a configuration for the SSID, i.e. IsExsits returns non-null.
     */
    public boolean isSavedSSID(String strSSID)
    {
    	boolean bIsSaved = false;

    	if(m_wifiAdmin.IsExsits(strSSID) != null)
    		bIsSaved = true;

    	else
    		bIsSaved = false;
		return bIsSaved;
    }


    /**
     * Excludes the whole view tree from autofill; the method is only reached on API 26 or later.
     */
    private void disableAutoFill() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 26)
        {
            window.getDecorView().setImportantForAutofill(
                    View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
    }

    /**
     * Reacts to ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey", sent when the Home key is
     * pressed.
     */
    public class HomeReceiver extends BroadcastReceiver  {
         @Override
         public void onReceive(Context context, Intent intent)    {
             String action = intent.getAction();
             if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))    {
                 String reason = intent.getStringExtra("reason");
                 if(reason != null && reason.equals("homekey"))    {
                     // Home key pressed
                	 if(WizardSSConnectService.getCurDevice() != null && m_bNeedDisConnectScanner){
                		 // During a firmware update, the finish mode is left as it was.
                		 if(!WizardFirmUpdateActivity.isFirmUpDating()) {
                		 	m_nFinishMode = 2;
                		 }
                		 // The wizard position is recorded so it can be picked up when the user
                		 // comes back.
                		 m_nLastPos  = m_nCurrentPos;
                	 }
                 }
             }   
         }
    }
    
    /**
     * Matches SSIDs ignoring case, so "Office" matches "office"; searchWifiList must have built
     * m_SSIDList first.
     */
    public boolean checkISWifiSSIDSearched(String strSSID){
    	MyLog.addLog(Tag,"checkISWifiSSIDSearched() begin",false);
        for(int i=0; i<m_SSIDList.size(); i++){
            if(m_SSIDList.get(i).SSID.toString().toLowerCase().equals(strSSID.toLowerCase())){
                return true;
            }
        }
        return false;
    }
    /**
     * Decodes a raw resource as RGB_565, 2 bytes per pixel instead of 4 for ARGB_8888.
     */
    public static Bitmap readBitMap(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        // The purgeable flags only take effect before Lollipop and are ignored from API 21 on.
        if (m_nApiLevel < Build.VERSION_CODES.LOLLIPOP) {
            opt.inPurgeable = true;
            opt.inInputShareable = true;
        }
        InputStream is = context.getResources().openRawResource(resId);
        Bitmap bmp=null;
        if( is != null )
        	bmp = BitmapFactory.decodeStream(is,null,opt);
        else
        	bmp = BitmapFactory.decodeResource(context.getResources(), resId);
        // The stream is closed after decoding; a failure to close is logged and the bitmap is
        // still returned.
        if( is != null ){
            try{
                is.close();
            } catch (Exception e) {
            	MyLog.e(Tag, "string cannot be parsed as an integer value.", e);
            }
        }
        return bmp;
    }

    /**
     * Listener a screen installs with setServiceOperation; each method corresponds to one or more
     * reply codes in ServiceMsgHandler and is called on the main thread.
     */
    public interface OnServiceOperation {
        void dealDeleteWiFiNetwork(int nResult);

        void dealFirmUpdateFail(int nError);

        /**
         * Called for code 224 with the transfer status; this code skips onMessageHandle.
         */
        void dealFirmUpdateProgress(SSDeviceFirmDownloadInfo info);

        void dealFirmUpdateSuccess();

        void dealGetCloudStatusFail(int nError);

        void dealGetCloudStatusSuccess(SSDeviceSSCloudAccessTokenResult result);

        void dealGetConnectedNetwoekListErr(int nError);

        /**
         * Called for code 219 with the list unpacked from the Bundle.
         */
        void dealGetConnectedNetworkList(ArrayList<SSDeviceWifiConnectedNetworkInfo> list);

        void dealGetNetworkDetailFail(int nError);

        void dealGetNetworkDetailSuccess(SSDeviceNetworkDetailsResult result);

        void dealGetNetworkProxyInfoFail(int nError);

        void dealGetNetworkProxyInfoSuccess(SSDeviceNetworkProxyInfoResult result);

        void dealScannerConnected();

        void dealScannerDisconnect();

        void dealScannerFailConnect(int nError);

        void dealScannerFailSearch(int nError);

        void dealScannerFound();

        void dealScannerInfoGet(SSDeviceInfo info);

        void dealScannerInfoOccupiedGet(SSDeviceInfoUnoccupied info);

        /**
         * Called for code 223 with the result int, or 0 when the key is missing.
         */
        void dealScannerInfoSet(int nResult);

        void dealSetCloudInfoFail(int nError);

        void dealSetCloudInfoSuccess();

        void dealSetNetworkDetailFail(int nError);

        void dealSetNetworkDetailSuccess();

        void dealSetNetworkProxyInfoFail(int nError);

        void dealSetNetworkProxyInfoSuccess();

        void dealSetProfileInfoFail(int nError);

        void dealSetProfileInfoSuccess();

        void dealSetWifiFail(int nError);

        void dealSetWifiSuccess();

        /**
         * Called for code 232 with the start mode read from the Bundle.
         */
        void dealStartModeSet(int nStartMode);
    }


}
