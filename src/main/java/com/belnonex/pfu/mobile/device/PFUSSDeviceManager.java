/*
 * Manages ScanSnap discovery and connection through one shared instance. getDeviceManager
 * configures it once per device type: it picks the UDP receive port and the trigger port, passes
 * the context on and starts the UDP receiver. After that, searchForDevices or findDeviceUnicast
 * validate the interface version, refuse while a search is running, check for a local IP and start
 * the DeviceFinder in broadcast or unicast mode, and getDeviceList reads what it found. Results
 * are SSDeviceError codes, with 0 for success. terminatePFUDeviceManager disconnects the connected
 * device unless a scan session is open, then stops the receiver and clears the host list.
 */
package com.belnonex.pfu.mobile.device;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Device manager class
 */
public class PFUSSDeviceManager extends PFUDeviceManager
{
  private static final String TAG = ""; //$NON-NLS-1$
  /**
   * Singleton created at class load; every getDeviceManager call hands out this same instance.
   */
  private static PFUSSDeviceManager sharedScannerManagerObj     	= new PFUSSDeviceManager();	//!<  PFUSSDeviceManager object
  static PFULog			myLog =	PFULog.getInstance();

  /** Device type ScanSnap*/
  public static final int				PFUDEVICETYPE_SCANSNAP		= 0x1036;		//! scanner
  static final int				    PFUDEVICETYPE_SCANSNAPEE	= 0x1047;		//! earth	
  static final int				    PFUDEVICETYPE_SCANSNAPSS	= 0x1060;		//! mobile
  
  /** Scanner Function ScanSnap*/
  public static final int				PFUSCANSNAP_NORN 			= 0x1000;		//! Normal AD
  /**
   * searchForDevices compares these values for equality, so a value combining several of them
   * matches no version rule and passes validation.
   */
  public static final int				PFUSCANSNAP_IX100			    = 0x0008;		//! iX100
  public static final int				PFUSCANSNAP_IX500			    = 0x0040;		//! iX500
  static final int				    PFUSCANSNAP_IX500EE			= 0x010000;   //! iX500 from EE
  static final int				    PFUSCANSNAP_IX500SS			= 0x100000;   //! iX500 from ScanSnap
  
  public static final int				PFUSCANSNAP_IX1500			  = 0x0100;		//! iX1500
  public static final int				PFUSCANSNAP_IX1600			  = 0x0400;		//! iX1600
  public static final int				PFUSCANSNAP_IX1300			  = 0x4000;		//! iX1300

  
  /**
   * Static, so the trigger port set by getDeviceManager and the SSID from setMapleNetworkSsid live
   * in one controller shared by every instance.
   */
  static SSDevCtl			sharedDevCtl =	new SSDevCtl();
  private DeviceFinder m_deviceFinder = new DeviceFinder();
    
  String m_macAddress = null;

  PFUSSDeviceManager()
  {
	super();   
    Date time = new Date();
    DateFormat sd = new SimpleDateFormat("MM:dd:HH:mm:ss:SSS");
    m_macAddress = sd.format(time);
    // The 18-character MM:dd:HH:mm:ss:SSS text loses its last millisecond digit, leaving six
    // colon-separated two-digit groups (17 characters).
    m_macAddress = m_macAddress.substring(0, m_macAddress.length() - 1);
  }
  
  @Override
  public void  setMapleNetworkSsid(String ssid)
  {
	  sharedDevCtl.setMapleNetworkSsid(ssid);
  }
  
  /**
   * Return PFUDeviceManager object, the scope of parameters are restricted for devices received   
   * @param nDeviceType PFUDEVICETYPE_SCANSNAP
   * @param context Android Context
   * @return PFUDeviceManager object, or null for an unsupported device type
   */
  public static PFUSSDeviceManager getDeviceManager(int nDeviceType, Context context) 
  {
      // Only the first call with a supported type configures the singleton; once m_nDeviceType is
      // non-zero, later calls return it unchanged and ignore both arguments. An unsupported first
      // type returns null and leaves the type at 0, so a later call can still succeed.
      if (sharedScannerManagerObj.m_nDeviceType == 0)
      {
	      if ( nDeviceType == PFUDEVICETYPE_SCANSNAP 
	    		  || nDeviceType == PFUDEVICETYPE_SCANSNAPEE
	    		  || nDeviceType == PFUDEVICETYPE_SCANSNAPSS  )
	      {
	    	  
	    	  sharedScannerManagerObj.m_nDeviceType = nDeviceType;
	    	  sharedScannerManagerObj.m_deviceFinder.setDeviceType(nDeviceType);
	    	  
	    	  // ScanSnap and mobile types share receive port 55274 and the standard trigger port
	    	  // plus one; the EE type uses 55284 and the EE trigger port plus one.
	    	  if(nDeviceType == PFUDEVICETYPE_SCANSNAP){
	    		  sharedScannerManagerObj.m_deviceFinder.setReceivePort(55274);
	    		  sharedDevCtl.setTriggerPort(SSDevCtl.REV_TRIGGER_PORT + 1);
	    	  }else if(nDeviceType == PFUDEVICETYPE_SCANSNAPSS){
	    		  sharedScannerManagerObj.m_deviceFinder.setReceivePort(55274);
	    		  sharedDevCtl.setTriggerPort(SSDevCtl.REV_TRIGGER_PORT + 1);
	    	  }else{
	    		  sharedScannerManagerObj.m_deviceFinder.setReceivePort(55284);
	    		  sharedDevCtl.setTriggerPort(SSDevCtl.SSEE_REV_TRIGGER_PORT + 1);
	    	  }
	    	  sharedScannerManagerObj.setAppContext(context);
	          // The receiver is started here, on the port chosen above, so it is already listening
	          // before any search is requested.
	          sharedScannerManagerObj.m_deviceFinder.StartServerReceivingUDP(sharedScannerManagerObj.m_deviceFinder.getReceivePort());
	    	  
	    	  
	      }
	      else{
	    	  return null;
	      }
      }
	  return sharedScannerManagerObj;
  }

  static PFUSSDeviceManager getDeviceManager()
  {
	  return sharedScannerManagerObj;
  }
  
  void startKeepAliveCommand(HostInfo hostInfo){
	  if(m_deviceFinder != null){
		  m_deviceFinder.startCheckKeepAlive(hostInfo);
	  }
  }
  
  void stopKeepAliveCommand(){
	  if(m_deviceFinder != null){
		  m_deviceFinder.stopCheckKeepAlive();
	  }
  }

  @Override
  public PFUDeviceError searchForDevices(int searchForType, int ifVersion) 
  {
	  myLog.addLog(TAG, "Method : Begin", 2); //$NON-NLS-1$
	  // A running search is refused before the parameters are checked, so a busy finder reports
	  // the sequence error even for bad arguments.
	  if(m_deviceFinder.m_bStartDeviceFinding){
		  //SSDEVICEERR_SEQUENCE_ERR
		  myLog.addLog(TAG, "Finding", 2); //$NON-NLS-1$
		  return new SSDeviceError(40964);
	  }
	  // Each clause pairs a model with the versions it rejects (&& binds tighter than ||): iX100
	  // and iX500SS need ifVersion 4 or less; iX500, iX500EE and 0 need 2 or less; iX1500, iX1600
	  // and Normal need 256 or more; iX1300 needs 16 to 31. For example, iX1300 with 32 fails and
	  // with 20 passes.
	  if ( (searchForType == PFUSCANSNAP_IX100 || searchForType == PFUSCANSNAP_IX500SS) && ifVersion > 4
			  || (searchForType == PFUSCANSNAP_IX500 || searchForType == PFUSCANSNAP_IX500EE || searchForType == 0)&& ifVersion > 2
			  || (searchForType == PFUSCANSNAP_IX1500 || searchForType == PFUSCANSNAP_IX1600) && ifVersion < 256
			  || ( searchForType == PFUSCANSNAP_NORN ) && ifVersion < 256
			  || ( searchForType == PFUSCANSNAP_IX1300 ) && ( ifVersion < 16
					  															|| ifVersion > 31 )
			)
	  {
		  {
			  //SSDEVICEERR_PARAMERR
			  myLog.addLog(TAG, "err : SSDEVICEERR_PARAMERR", 1); //$NON-NLS-1$
			  myLog.addLog(TAG, "Method : End", 2); //$NON-NLS-1$
			  return new SSDeviceError(40962);
		  }
	  }

	  // These settings are stored before the network check, so they stay changed even when that
	  // check fails.
	  m_deviceFinder.setSearchForType(searchForType);
	  m_deviceFinder.setIFVersion((short) ifVersion);
	  
	  LocalHostInfo info = LocalHostInfo.getInstance(m_deviceFinder.m_appContext);
	  // A missing host info or an IP of 0 is logged as Wi-Fi down and returns 40969 without
	  // starting a search.
	  if ( info == null || info.getIP() ==0)
	  {
	      myLog.addLog(TAG, "WIFI shutdown during search for devices.", 2); //$NON-NLS-1$
		  myLog.addLog(TAG, "Method : End", 2); //$NON-NLS-1$
		  return new SSDeviceError(40969);
	  }
	  // true with no address starts the broadcast search; a false result maps to the unknown error
	  // 65535.
	  if ( m_deviceFinder.startDeviceFinding(true, null) )
	  {
		  myLog.addLog(TAG, "Method : End", 2); //$NON-NLS-1$
		  return new SSDeviceError(0);
	  }
	  else
	  {
		  //SSDEVICEERR_UNKNOWERR
		  myLog.addLog(TAG, "err : SSDEVICEERR_UNKNOWERR", 1); //$NON-NLS-1$
		  myLog.addLog(TAG, "Method : End", 2); //$NON-NLS-1$
		  return new SSDeviceError(65535);
	  }	  
  }
  
  @Override
  public PFUDeviceError findDeviceUnicast(String deviceAddress, int ifVersion) 
  {
	  myLog.addLog(TAG, "Method : Begin", 2); //$NON-NLS-1$
      // Unlike searchForDevices, arguments are checked before the busy flag, and any ifVersion of
      // 3 or more is accepted whatever the model.
      if(!SSUtility.checkIP(deviceAddress))
      {
		  //SSDEVICEERR_PARAMERR
		  myLog.addLog(TAG, "err : SSDEVICEERR_PARAMERR", 1); //$NON-NLS-1$
		  myLog.addLog(TAG, "Method : End", 2); //$NON-NLS-1$
		  return new SSDeviceError(40962);
      }
      if(ifVersion <= 2){
    	  //SSDEVICEERR_PARAMERR
    	  myLog.addLog(TAG, "err : SSDEVICEERR_PARAMERR", 1); //$NON-NLS-1$
		  myLog.addLog(TAG, "Method : End", 2); //$NON-NLS-1$
		  return new SSDeviceError(40962);
      }
      
	  if(m_deviceFinder.m_bStartDeviceFinding){
		  //SSDEVICEERR_SEQUENCE_ERR
		  myLog.addLog(TAG, "Finding", 2); //$NON-NLS-1$
		  return new SSDeviceError(40964);
	  }
	  m_deviceFinder.setSearchForType(0);
	  m_deviceFinder.setIFVersion((short) ifVersion);
	  
	  LocalHostInfo info = LocalHostInfo.getInstance(m_deviceFinder.m_appContext);
	  if ( info == null || info.getIP() ==0)
	  {
	      myLog.addLog(TAG, "WIFI shutdown during search for devices.", 2); //$NON-NLS-1$
		  myLog.addLog(TAG, "Method : End", 2); //$NON-NLS-1$
		  return new SSDeviceError(40969);
	  }
	  // false plus the address is the unicast form of the call used in searchForDevices.
	  if ( m_deviceFinder.startDeviceFinding(false, deviceAddress) )
	  {
		  myLog.addLog(TAG, "Method : End", 2); //$NON-NLS-1$
		  return new SSDeviceError(0);
	  }
	  else
	  {
		  //SSDEVICEERR_UNKNOWERR
		  myLog.addLog(TAG, "err : SSDEVICEERR_UNKNOWERR", 1); //$NON-NLS-1$
		  myLog.addLog(TAG, "Method : End", 2); //$NON-NLS-1$
		  return new SSDeviceError(65535);
	  }
  }

  @Override
  public synchronized List<PFUDevice> getDeviceList()
  {
	    // Synchronized on the manager, as setConnectedDevice is, so these two calls never run at
	    // once on the same instance.
	    return this.m_deviceFinder.getSSDeviceList();
  }
  
  synchronized void setConnectedDevice(PFUDevice connectedDevice)
  { 
	  this.m_connectedDevice = connectedDevice;
  }
  
  @Override
  void setAppContext(Context context)
  {
      // The finder gets its own copy, while SSDevCtl, PFUSSDevice and PFULog take it through
      // static setters, so the latest call replaces the context for all of them.
      m_deviceFinder.m_appContext= context;
      SSDevCtl.setContext(context);
      PFUSSDevice.setContext(context);
      PFULog.setContext(context);
  }
  
  String getMobileMacAddress()
  {
      return m_macAddress;
  }
  
  /**
   * Terminate 
   */  
  @Override
  public SSDeviceError terminatePFUDeviceManager()
  {
	  myLog.addLog(TAG, "terminatePFUDeviceManager : Begin", 2); //$NON-NLS-1$
	  // While the connected device has a scan session open, termination returns the sequence error
	  // and nothing is stopped.
	  PFUSSDevice device = (PFUSSDevice) m_connectedDevice;
	  if(device != null){
	      if(device.isBeginScanSession()){
	    	  myLog.addLog(TAG, "terminatePFUDeviceManager : SSDEVICEERR_SEQUENCE_ERR", 1); //$NON-NLS-1$
	    	  myLog.addLog(TAG, "terminatePFUDeviceManager : End", 2); //$NON-NLS-1$
	          return new SSDeviceError(40964);
	      }
		  device.disconnect();
	  }
	  // Reached also with no connected device, so the receiver is stopped and the found hosts are
	  // cleared either way before 0 is returned.
	  m_deviceFinder.StopServerReceivingUDP();		
	  m_deviceFinder.clearHostList();
	  myLog.addLog(TAG, "terminatePFUDeviceManager : End", 2); //$NON-NLS-1$
      return new SSDeviceError(0);
  }
  
}
