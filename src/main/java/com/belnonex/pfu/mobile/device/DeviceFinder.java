/*
 * Finds devices on the local network over UDP and keeps a connection to one of them alive.
 * startDeviceFinding starts a thread that clears the host list, picks a free receive port with
 * checkPortNum, starts the ReceiveDataUDP thread, and then sends three rounds of search packets
 * through FindDevice and SendData. The receive thread creates m_dataSocket, and SendData also
 * sends from it, so sending works only while that socket is open. Replies are parsed into HostInfo
 * entries in m_hostList, and a local broadcast announces each new one. A separate keep-alive
 * thread sends probes and watches m_bKeepAliveReceived, which the receive thread sets; a cycle
 * with no reply disconnects the connected device.
 */
package com.belnonex.pfu.mobile.device;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Device Finder class
 */
class DeviceFinder {
	/**
	 * First UDP port tried for receiving replies; checkPortNum moves upward from it while the port
	 * is taken.
	 */
	static final int DEFAULT_RECEIVE_PORT_NUM = 55274;
	static final int DEFAULT_SSEE_RECEIVE_PORT_NUM = 55284;
	/** Packet key codes */
	public final static int KEY_CODE = 1397966158;
	/**
	 * A received packet is accepted only if its first big-endian int equals one of these four
	 * codes; the outgoing key code is chosen in PrepareSendData.
	 */
	public final static int KEY_CODE_WIFI_SCANNER = 1447382611;
	public final static int KEY_CODE_WIFI_SCANNERSS = 1397642062;
	public final static int KEY_CODE_WIFI_SCANNER_IX1500_AND_IX1600 = 1936936530;
	/**
	 * Default interface version written into outgoing packets unless setIFVersion replaces it.
	 */
	private static final short IF_VER = 0x0100;

	private static String TAG = "";
	/** ScanSnap Device Type */
	private int m_nDeviceType = 0;
	/**
	 * Bit mask that filters replies by product name in ReceiveDataUDP; zero accepts a fixed list
	 * of names, and zero or exactly 0x4000 also changes the version PrepareSendData writes.
	 */
	private int m_nSearchForType = 0;

	private static final String BROADCAST_IP = "255.255.255.255";
	/** Default-preference key of the address the search is sent to (default BROADCAST_IP). */
	static final String SEARCH_ADDRESS_KEY = "scanner_search_address";
	/**
	 * Port that search and keep-alive packets are sent to; checkPortNum refuses it as a receive
	 * port.
	 */
	private static final int WIFI_SCANNER_BROADCAST_PORT_NUM = 52217;
	/**
	 * The fields PrepareSendData writes fill exactly 32 bytes when the MAC address has 6 bytes: 4
	 * + 4 + 4 + 6 + 2 + 4 + 2 + 2 + 4.
	 */
	private static final int SEND_SCANNER_SIZE = 32;
	private static final String MACADDR_SEP = ":";
	/**
	 * the HostListArray instance which contains the map of HostInfo through MAC
	 * Addresses as the keys
	 */
	private HostListArray m_hostList = new HostListArray();
	/** the port number for server UDP receiving port */
	private int m_nReceivePort = DEFAULT_RECEIVE_PORT_NUM;
	/** the port number for server UDP sending port */
	private int m_nServerPort = WIFI_SCANNER_BROADCAST_PORT_NUM;
	/** the instance which performs the communication among the devices with UDP */
	private DatagramSocket m_dataSocket = null;
	/**
	 * the Thread instance which loops on the reception of UDP packets in the
	 * background
	 */
	private Thread m_threadRecvUDP = null;
	/**
	 * the Thread instance which perform device finding for receiving device
	 * response
	 */
	private Thread m_deviceFinding = null;
	/** the connected device status checkin */
	private Thread m_threadKeepAlive = null;
	/**
	 * Receive timeout in ms, so the receive loop rechecks m_bLoopRecvUDP at least every half
	 * second and a stop request takes effect within that time.
	 */
	private static final int ACCEPT_WAITING_TIME = 500;
	/**
	 * Result codes of ParseRecvDataType, used to pick the branch in ReceiveDataUDP.
	 */
	private static final int RECEIVE_DATATYPE_ERROR = 0;
	private static final int RECEIVE_DATATYPE_SEARCH = 1;
	private static final int RECEIVE_DATATYPE_KEEPALIVE = 2;
	/**
	 * The short after the key code: 0x8001 marks a keep-alive reply, 0 or 1 marks a search reply.
	 */
	private static final short NOTIFY_CODE_KEEP_ALIVE = (short) 0x8001;
	private static final short NOTIFY_CODE_NOT_CONNECTED = 0;
	private static final short NOTIFY_CODE_CONNECTED = 1;
	/**
	 * Command word at offset 4 of an outgoing packet: 0 for a search, 1 for a keep-alive probe.
	 */
	private static final int COMMAND_CODE = 0;
	private static final int COMMAND_KEEPALIVE_CODE = 1;
	private static final int STATUS_OK = 0;
	private static final int NO_PASSWORD = 0;
	/**
	 * Receive buffer size; longer datagrams are cut to this length. The longest parse (host type
	 * 48, interface version 0x01xx) reads 36 + 4 + 64 + 16 + 12 + 12 = 144 bytes, exactly this
	 * size.
	 */
	private static final int RECV_SIZE_UDP = 144;
	/**
	 * Run flag of the keep-alive thread; clearing it ends doKeepAliveProcess at its next check.
	 */
	private volatile boolean m_bKeepAliveReceivedLoop;
	/**
	 * True while the receive thread should loop; ReceiveDataUDP clears it in its finally block, so
	 * it also turns false when the socket cannot be opened.
	 */
	private volatile boolean m_bLoopRecvUDP;
	/**
	 * Set by the receive thread when a valid keep-alive reply arrives and cleared by the
	 * keep-alive thread at the start of each cycle.
	 */
	private static volatile boolean m_bKeepAliveReceived = true;

	/** the Context instance which instantiated this class */
	public Context m_appContext = null;
	/**
	 * True from startDeviceFinding until its thread has finished its search rounds or has given
	 * up.
	 */
	volatile boolean m_bStartDeviceFinding = false;

	private short m_nIFVersion = IF_VER;

	/**
	 * Set Interface Version.
	 * 
	 * @param nIFVersion
	 *            Interface Version
	 */

	public void setIFVersion(short nIFVersion) {
		m_nIFVersion = nIFVersion;
	}

	/**
	 * Set device type.
	 * 
	 * @param nDeviceType
	 *            Device Type
	 */
	public synchronized void setDeviceType(int nDeviceType) {
		m_nDeviceType = nDeviceType;
	}

	/**
	 * Stores the product filter mask; it takes effect on the next reply parsed and the next packet
	 * built.
	 */
	public synchronized void setSearchForType(int nDeviceType) {
		m_nSearchForType = nDeviceType;
	}

	/**
	 * get Receive Port
	 */
	public int getReceivePort() {
		// While the receiver runs, the bound port is returned as it is; otherwise checkPortNum may
		// first move m_nReceivePort to a free port.
		if (!m_bLoopRecvUDP) {
			checkPortNum(m_nReceivePort, m_nServerPort);
		}
		return m_nReceivePort;
	}

	/**
	 * Set Receive port.
	 * 
	 * @param nReceivePort
	 *            Receive port.
	 */
	void setReceivePort(int nReceivePort) {
		m_nReceivePort = nReceivePort;
	}

	public synchronized void clearHostList() {
		// Clears the map under this object's lock as well as the HostListArray lock.
		m_hostList.clear();
	}

	/**
	 * Any earlier keep-alive thread is stopped and joined first, so at most one runs for this
	 * finder. Returns false only if the thread could not be created or started.
	 */
	protected boolean startCheckKeepAlive(final HostInfo hostinfo) {
		MyLog.addLog(TAG, "Method : Begin", 3);
		stopCheckKeepAlive();
		m_bKeepAliveReceivedLoop = true;
		// Marked as received so the first cycle of the new thread does not count as a missed
		// reply.
		m_bKeepAliveReceived = true;
		try {
			m_threadKeepAlive = new Thread(null, new Runnable() {
				public void run() {
					doKeepAliveProcess(hostinfo);
				}
			}, "doKeepAliveProcess");
			m_threadKeepAlive.start();
			MyLog.addLog(TAG, "Method : End", 3);
			return true;
		} catch (Throwable e) {
			m_bKeepAliveReceivedLoop = false;
			e.printStackTrace();
			MyLog.addLog(TAG, "Check Keep Alive Throwable.e", 2);
			MyLog.printExceptionLog(e, 3);
			MyLog.addLog(TAG, "Method : End", 3);
		}
		return false;
	}

	/**
	 * Each cycle clears m_bKeepAliveReceived, sends probes, then waits, so a reply must arrive
	 * before the next cycle starts. The probe phase takes about 4 x (3 x 0.5 s + 5 s) = 26 s and
	 * the wait up to 155 x 200 ms = 31 s, so a cycle lasts about 57 s. A cycle that finds the flag
	 * still false sets the scan interrupt, disconnects the connected device and ends the loop.
	 */
	private void doKeepAliveProcess(HostInfo hostinfo) {
		MyLog.addLog(TAG, "Method : Begin", 3);
		m_bKeepAliveReceived = true;
		PFUSSDevice connectedDevice = null;
		while (m_bKeepAliveReceivedLoop) {
			if (m_bKeepAliveReceived) {
				m_bKeepAliveReceived = false;
			} else {
				MyLog.addLog(TAG, "Keep Alive Device Deaded", 2);
				SSDevCtl.scan_interrupt = true;
				connectedDevice = (PFUSSDevice) PFUSSDeviceManager
						.getDeviceManager().getConnectedDevice();
				if (connectedDevice != null
						&& connectedDevice.m_devCtl != null) {
					connectedDevice.m_devCtl.doDisConnectDevice();
				}
				m_bKeepAliveReceived = false;
				break;
			}
			doSendKeepAliveCommand(hostinfo);
			// The wait is cut into 200 ms slices so a cleared run flag ends it quickly; the probe
			// phase before it does not check the flag, so a stop request made then waits for the
			// probes to finish.
			for (int i = 0; i < 155; i++) {
				if (m_bKeepAliveReceivedLoop) {
					try {
						Thread.sleep(200);
					} catch (Exception e) {
					}
				} else {
					break;
				}
			}
		}
		MyLog.addLog(TAG, "Method : End", 3);
	}

	/**
	 * Sends four rounds of three probes 500 ms apart, with a 5 s pause after each round. Hosts
	 * with no IP address or with another host type get no probe.
	 */
	private void doSendKeepAliveCommand(HostInfo hostinfo) {
		MyLog.addLog(TAG, "Method : Begin", 3);
		if (hostinfo == null) {
			MyLog.addLog(TAG, "Method : End", 3);
			return;
		}
		String strIP = hostinfo.getIPAddress();
		if (strIP.compareTo("") == 0) {
			MyLog.addLog(TAG, "Method : End", 3);
			return;
		}
		// only scanners (host type 48) are kept alive
		if (hostinfo.getHostType() != 48) {
			MyLog.addLog(TAG, "Method : End", 3);
			return;
		}
		int nCount = 4;
		int nIndex = 0;
		while (nCount-- > 0) {
			for (nIndex = 0; nIndex < 3; nIndex++) {
				// Probes go to the fixed server port with the host's own key code and carry
				// m_nReceivePort, so replies reach the receive thread.
				SendData(strIP, WIFI_SCANNER_BROADCAST_PORT_NUM,
						m_nReceivePort, true, hostinfo.getKeyCode());
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				Thread.sleep(5 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		MyLog.addLog(TAG, "Method : End", 3);
	}

	/**
	 * Clears the run flag and then joins the thread, so the call can block until the current probe
	 * phase and sleep slice end.
	 */
	protected void stopCheckKeepAlive() {
		MyLog.addLog(TAG, "Method : Begin", 3);
		m_bKeepAliveReceivedLoop = false;
		if (m_threadKeepAlive == null) {
			MyLog.addLog(TAG, "Method : End", 3);
			return;
		}
		try {
			m_threadKeepAlive.join();
			m_threadKeepAlive = null;
			MyLog.addLog(TAG, "Method : End", 3);
		} catch (InterruptedException e) {
			Log.e(TAG, " Device Finder (ReceivingUDP) Faile to join the thread!", e);
			e.printStackTrace();
			MyLog.addLog(TAG, "Stop Server Receiving UDP Throwable.e", 2);
			m_threadKeepAlive = null;
			MyLog.printExceptionLog(e, 3);
			MyLog.addLog(TAG, "Method : End", 3);
		}
	}

	/**
	 * Classifies a reply by key code and then by the notify code that follows it. An unknown key
	 * code, or a known one with any other notify code, gives RECEIVE_DATATYPE_ERROR. Being static
	 * synchronized, it shares one class-wide lock with the other two parsers.
	 */
	private synchronized static int ParseRecvDataType(byte[] recvbuffer) {

		MyLog.addLog(TAG, "Method : Begin", 3);
		int nRet = RECEIVE_DATATYPE_ERROR;
		ByteBuffer oByteBuf = ByteBuffer.wrap(recvbuffer);
		oByteBuf.order(ByteOrder.BIG_ENDIAN);
		int nKeyCode = oByteBuf.getInt();
		switch (nKeyCode) {
		case KEY_CODE:
			break;
		case KEY_CODE_WIFI_SCANNER:
			break;
		case KEY_CODE_WIFI_SCANNER_IX1500_AND_IX1600:
			break;
		case KEY_CODE_WIFI_SCANNERSS:
			break;
		default:
			MyLog.addLog(TAG, "Method : End", 3);
			return nRet;
		}
		// getShort reads a signed value, so 0x8001 arrives as a negative short and matches only
		// because the constant is cast the same way.
		short nNotifyCode = oByteBuf.getShort();
		switch (nNotifyCode) {
		case NOTIFY_CODE_CONNECTED:
		case NOTIFY_CODE_NOT_CONNECTED:
			nRet = RECEIVE_DATATYPE_SEARCH;
			break;
		case NOTIFY_CODE_KEEP_ALIVE:
			nRet = RECEIVE_DATATYPE_KEEPALIVE;
			break;
		default:
			break;
		}
		MyLog.addLog(TAG, "Method : End", 3);
		return nRet;

	}

	/**
	 * Reads a search reply in big-endian order: key code, notify code, status, interface version,
	 * host type, password flag, IPv4 address, two ports, MAC field, status fields, host name,
	 * product name, two skipped fields, and then the serial number when present. Returns null for
	 * an unknown key code, a nonzero status or an address that cannot be built.
	 */
	private synchronized static HostInfo ParseRecvSearchData(byte[] recvbuffer) {
		MyLog.addLog(TAG, "Method : Begin", 3);
		HostInfo hostinfo = new HostInfo();
		ByteBuffer oByteBuf = ByteBuffer.wrap(recvbuffer);
		oByteBuf.order(ByteOrder.BIG_ENDIAN);
		int nKeyCode = oByteBuf.getInt(); // key code
		hostinfo.setKeyCode(nKeyCode);
		switch (nKeyCode) {
		case KEY_CODE:
			break;
		case KEY_CODE_WIFI_SCANNER:
			break;
		case KEY_CODE_WIFI_SCANNER_IX1500_AND_IX1600:
			break;
		case KEY_CODE_WIFI_SCANNERSS:
			break;
		default:
			MyLog.addLog(TAG, "Method : End", 3);
			return null;
		}

		// The int variable is reused for short fields, so values above 0x7FFF come out
		// sign-extended as negative numbers.
		nKeyCode = oByteBuf.getShort(); // notify code
		hostinfo.setNotifyCode(nKeyCode);
		nKeyCode = oByteBuf.getShort(); // status
		if (nKeyCode != STATUS_OK) {
			MyLog.addLog(TAG, "Method : End", 3);
			return null;
		}
		nKeyCode = oByteBuf.getShort(); // interface version
		hostinfo.setIFVersion((short) nKeyCode);
		nKeyCode = oByteBuf.getShort(); // host type
		hostinfo.setHostType(nKeyCode);

		// Any nonzero value in this field means the host needs a password.
		nKeyCode = oByteBuf.getInt();
		if (nKeyCode == NO_PASSWORD) {
			hostinfo.setNeedPassword(false);
		} else {
			hostinfo.setNeedPassword(true);
		}
		byte[] temp = new byte[4];
		oByteBuf.get(temp);

		InetAddress ipAddr = null;
		try {
			ipAddr = InetAddress.getByAddress(temp);
		} catch (UnknownHostException e) {
			MyLog.addLog(TAG, "Parse RecvSearch Data : UnknownHostException",
					2);
			MyLog.printExceptionLog(e, 3);
			MyLog.addLog(TAG, "Method : End", 3);
			return null;
		}
		hostinfo.setIPAddress(ipAddr.getHostAddress());
		nKeyCode = oByteBuf.getInt();
		hostinfo.setPort1(nKeyCode);
		nKeyCode = oByteBuf.getInt(); // in big endian
		hostinfo.setPort2(nKeyCode);

		// The MAC field is 8 bytes, but only the first 6 are formatted; for example, bytes 00 1A
		// 2B 3C 4D 5E give "00:1A:2B:3C:4D:5E", which becomes the host list key.
		temp = new byte[8];
		oByteBuf.get(temp);
		String strMACAddress = new String();
		for (int i = 0; i < 5; i++) {
			strMACAddress += String.format("%02X", temp[i]);
			strMACAddress += ":";
		}
		strMACAddress += String.format("%02X", temp[5]);
		hostinfo.setMacAddress(strMACAddress);

		// Both layouts take 4 bytes (one int, or two bytes and a short), so the offsets of the
		// fields after them are the same for every version.
		if (hostinfo.getIFVersion() < 6) {
			nKeyCode = oByteBuf.getInt();
			hostinfo.setStatus(nKeyCode);
		} else {
			temp = new byte[2];
			oByteBuf.get(temp);
			hostinfo.setActionMode(temp[0]);
			hostinfo.setScannerStatus(temp[1]);
			nKeyCode = oByteBuf.getShort();
			hostinfo.setOccupiedStatus(nKeyCode);
		}

		temp = new byte[64];
		oByteBuf.get(temp);

		// The 64-byte name is decoded with the platform default charset, and trim removes the NUL
		// padding at both ends.
		String strHostName = new String(temp).trim();

		if ((strHostName == null) || strHostName.equals("")) {
			MyLog.addLog(TAG, "ParseRecvData--> setHostName: empty!"
					+ strHostName, 3);
			hostinfo.setHostName("");
		} else {
			MyLog.addLog(TAG, "ParseRecvData-> setHostName:" + strHostName, 3);
			hostinfo.setHostName(strHostName);
		}

		// Only host type 48 carries a 16-byte product name; it is lowercased but not trimmed, so
		// the comparisons in ReceiveDataUDP include its padding. Other hosts consume no bytes
		// here, so their later fields are read 16 bytes earlier.
		if (hostinfo.getHostType() == 48) {
			temp = new byte[16];
			oByteBuf.get(temp);
			strHostName = new String(temp).toLowerCase();
			hostinfo.setProductName(strHostName);
		} else {
			hostinfo.setProductName("PC");
		}
		// Skips a 4-byte field and an 8-byte field that are not used.
		oByteBuf.get(new byte[4]);
		oByteBuf.get(new byte[8]);
		// Only interface versions 0x0100 to 0x01FF have a serial field; it is 12 bytes long, and
		// the signed value of each of its first 10 bytes is cast to one char.
		if (hostinfo.getIFVersion() >= 0x0100 && hostinfo.getIFVersion() <= 0x01FF) {
			temp = new byte[12];
			oByteBuf.get(temp);
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < 10; i++) {
				buffer.append((char) Integer.parseInt(String.valueOf(temp[i])));
			}
			hostinfo.setSerialNumber(buffer.toString());
		}

		MyLog.addLog(TAG, "Method : End", 3);
		return hostinfo;
	}

	/**
	 * Returns true only for an accepted key code, a keep-alive notify code and a zero status.
	 */
	private synchronized static boolean ParseRecvKeepAliveData(
			byte[] recvbuffer) {
		MyLog.addLog(TAG, "Method : Begin", 3);
		ByteBuffer oByteBuf = ByteBuffer.wrap(recvbuffer);
		oByteBuf.order(ByteOrder.BIG_ENDIAN);
		int nKeyCode = oByteBuf.getInt(); // key code
		switch (nKeyCode) {
		case KEY_CODE:
			break;
		case KEY_CODE_WIFI_SCANNER:
			break;
		case KEY_CODE_WIFI_SCANNER_IX1500_AND_IX1600:
			break;
		case KEY_CODE_WIFI_SCANNERSS:
			break;
		default:
			MyLog.addLog(TAG, "Method : End", 3);
			return false;
		}
		nKeyCode = oByteBuf.getShort(); // notify code
		if (nKeyCode != NOTIFY_CODE_KEEP_ALIVE) {
			MyLog.addLog(TAG, "Method : End", 3);
			return false;
		}
		nKeyCode = oByteBuf.getShort(); // status
		if (nKeyCode != STATUS_OK) {
			MyLog.addLog(TAG, "Method : End", 3);
			return false;
		}
		MyLog.addLog(TAG, "Method : End", 3);
		return true;
	}

	/**
	 * The Runnable run method based on the endless loop for the reception of
	 * UDP packets.
	 */
	private void ReceiveDataUDP(int nRecvPort) {

		MyLog.addLog(TAG, "Method : Begin", 3);
		// One buffer is reused for every datagram and zeroed on each pass, so fields past the end
		// of a short datagram read as zeros and not as bytes left from an earlier one.
		byte[] recvbuffer = new byte[RECV_SIZE_UDP];
		DatagramPacket recvDgramPacket = null;
		try {
			try {
				// The socket is kept in a field because SendData sends from it, so outgoing
				// packets leave from the port that replies come back to.
				m_dataSocket = new DatagramSocket(nRecvPort);
			} catch (SocketException e) {
				MyLog.addLog(TAG,
						"Device Finding(Receiving) Socket Creation Failed!",
						2);
				MyLog.printExceptionLog(e, 3);
				MyLog.addLog(TAG, "Method : End", 3);
				throw e;
			}
			try {
				m_dataSocket.setReuseAddress(true);
				// Without the timeout, receive would block and the loop could not see
				// m_bLoopRecvUDP turn false.
				m_dataSocket.setSoTimeout(ACCEPT_WAITING_TIME);
			} catch (SocketException e) {
				MyLog.addLog(TAG,
						"Device Finding(Receiving) DatagramSocket Option Setting Failed!",
						2);
				MyLog.printExceptionLog(e, 3);
				MyLog.addLog(TAG, "Method : End", 3);
				throw e;
			}

			int loop_count;
			while (m_bLoopRecvUDP) {
				for (loop_count = 0; loop_count < RECV_SIZE_UDP; loop_count++) {
					recvbuffer[loop_count] = 0;
				}
				recvDgramPacket = new DatagramPacket(recvbuffer, RECV_SIZE_UDP);
				try {
					m_dataSocket.receive(recvDgramPacket);
				} catch (SocketTimeoutException e) {
					continue;
				} catch (IOException e) {
					MyLog.addLog(TAG,
							"Device Finder Socket receive data fail", 2);
					MyLog.printExceptionLog(e, 3);
					e.printStackTrace();
					continue;
				}
				int nRet = RECEIVE_DATATYPE_ERROR;
				// Datagrams shorter than 8 bytes are dropped; longer ones are parsed from the
				// whole zeroed 144-byte buffer.
				if ((recvDgramPacket.getLength() >= 8)) {
					nRet = ParseRecvDataType(recvbuffer);
				} else {
					MyLog.addLog(TAG,
							"Pasrse receive response UDP packet Length Error.",
							3);
					continue;
				}
				switch (nRet) {
				case RECEIVE_DATATYPE_SEARCH: {
					MyLog.addLog(TAG,
							"Pasrse receive response search UDP packet after broadcast : Begin",
							3);
					HostInfo hostinfo = null;
					hostinfo = ParseRecvSearchData(recvbuffer);
					if (hostinfo != null) {
						if (m_nSearchForType != 0) {
							// keep only products whose search type bit is set
							if (hostinfo.getProductName() == null
									|| !(((hostinfo.getProductName()
											.compareToIgnoreCase("ScanSnap iX500  ") == 0)
											&& ((m_nSearchForType & 0x40) != 0))
									|| ((hostinfo.getProductName()
											.compareToIgnoreCase("ScanSnap iX100  ") == 0)
											&& ((m_nSearchForType & 0x8) != 0))
									|| ((hostinfo.getProductName()
											.compareToIgnoreCase("ScanSnapiX500EE ") == 0)
											&& ((m_nSearchForType & 0x10000) != 0))
									|| ((hostinfo.getProductName()
											.compareToIgnoreCase("ScanSnap iX500  ") == 0)
											&& ((m_nSearchForType & 0x100000) != 0))
									|| ((hostinfo.getProductName()
											.compareToIgnoreCase("scansnap ix1500 ") == 0)
											&& ((m_nSearchForType & 0x100) != 0))
									|| ((hostinfo.getProductName()
											.compareToIgnoreCase("scansnap ix1600 ") == 0)
											&& ((m_nSearchForType & 0x400) != 0))
									|| ((hostinfo.getProductName()
											.compareToIgnoreCase("scansnap ix1500 ") == 0)
											&& ((m_nSearchForType & 0x1000) != 0))
									|| ((hostinfo.getProductName()
											.compareToIgnoreCase("scansnap ix1600 ") == 0)
											&& ((m_nSearchForType & 0x1000) != 0))
									|| ((hostinfo.getProductName()
											.compareToIgnoreCase("scansnap ix1300 ") == 0)
											&& ((m_nSearchForType & 0x4000) != 0)))) {
								continue;
							}
						} else if (hostinfo.getProductName()
								.compareToIgnoreCase("ScanSnap iX500  ") != 0
								
								&& hostinfo.getProductName()
										.compareToIgnoreCase("ScanSnap iX100  ") != 0
								&& hostinfo.getProductName()
										.compareToIgnoreCase("ScanSnapiX500EE ") != 0
								
								&& hostinfo.getProductName()
										.compareToIgnoreCase("scansnap ix1500 ") != 0
								&& hostinfo.getProductName()
										.compareToIgnoreCase("scansnap ix1600 ") != 0
								&& hostinfo.getProductName()
										.compareToIgnoreCase("scansnap ix1300 ") != 0) {
							// With no mask set, a reply is dropped unless its product name equals
							// one of these six names, ignoring case but including padding; hosts
							// of other types carry the name "PC" and are always dropped here.
							continue;
						}
						
						// Repeated probes bring several replies from the same device, and a reply
						// matching an existing entry by isScanSnapSame is dropped, so the
						// list-changed broadcast goes out at most once for each device added.
						boolean isExist = false;
						Iterator<Map.Entry<String, HostInfo>> iter = m_hostList.m_mapHostInfo
								.entrySet().iterator();
						while (iter.hasNext()) {
							HostInfo deviceInfo = iter.next().getValue();
							if (hostinfo.isScanSnapSame(deviceInfo)) {
								isExist = true;
								break;
							}
						}
						if (isExist == true) {
							continue;
						}
						// Builds a hex dump of the whole 144-byte buffer for the log; for example,
						// a byte of 10 becomes "0x0A ".
						String logstr = "";
						for (int i = 0; i < RECV_SIZE_UDP; i++) {
							try {
								logstr += String.format("0x%02X ",
										recvbuffer[i]);
							} catch (Exception e) {
							}
						}
						MyLog.addLog(TAG, "Broadcast-Response UDP search packet:"
								+ logstr,  3);

						// The entry is keyed by MAC string, so an entry with the same MAC that
						// isScanSnapSame did not match is replaced.
						m_hostList.addHostInfo(hostinfo);

						// Listeners receive only the notice; they read the devices through
						// getSSDeviceList.
						LocalBroadcastManager
								.getInstance(m_appContext)
								.sendBroadcast(
										new Intent(
												"com.belnonex.pfu.mobile.device.notify.PfuListOfDeviceDidChange.msg"));

					} else {
						MyLog.addLog(TAG, " Incrrect device finding UDP packet received!", 3);
					}
					MyLog.addLog(TAG,
							"Pasrse receive response search UDP packet after broadcast : Over",
							3);
					break;
				}
				case RECEIVE_DATATYPE_KEEPALIVE: {
					MyLog.addLog(TAG,
							"Pasrse receive response keep alive UDP packet after broadcast : Begin",
							3);
					boolean bRet = ParseRecvKeepAliveData(recvbuffer);
					if (bRet) {
						// Only sets the flag; the keep-alive thread clears it for each cycle.
						m_bKeepAliveReceived = true;
					}
					String logstrkeep = "";
					for (int i = 0; i < RECV_SIZE_UDP; i++) {
						try {
							logstrkeep += String
									.format("0x%02X ", recvbuffer[i]);
						} catch (Exception e) {
						}
					}
					MyLog.addLog(TAG, "Broadcast-Response keep alive UDP packet:"
							+ logstrkeep, 3);
					MyLog.addLog(TAG,
							"Pasrse receive response keep alive UDP packet after broadcast : Over",
							3);
					break;
				}
				default:
					MyLog.addLog(TAG, "Pasrse receive response UDP packet type Error.", 3);
					break;
				}
			}

		} catch (SocketException e) {
			MyLog.printExceptionLog(e, 3);
			MyLog.addLog(TAG, "error occured while ReceiveDataUDP ", 2);
			e.printStackTrace();
		} finally {
			if (m_dataSocket != null) {
				m_dataSocket.close();
			}
			// Clearing the flag lets StartServerReceivingUDP start a new receiver and ends the
			// wait loop in the device-finding thread.
			m_bLoopRecvUDP = false;
			MyLog.addLog(TAG, "Method : End", 3);
		}
	}

	/**
	 * On API 23 and above, binds the send socket to the first Wi-Fi network (type 1 is TYPE_WIFI),
	 * so packets leave over Wi-Fi and not another network. Reflection is used to reach
	 * Network.bindSocket. Only a socket that is not connected is handled; failures are logged and
	 * the socket is left as it is.
	 */
	protected synchronized void BindSocket(boolean force) {

		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !force) {
			if (m_dataSocket == null)
				return;
			if (!m_dataSocket.isConnected()) {
				ConnectivityManager systemService = (ConnectivityManager) m_appContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (systemService != null) {
					try {
						Class<?> aClass = Class
								.forName("android.net.Network");

						Method get_all_networks = ConnectivityManager.class
								.getDeclaredMethod("getAllNetworks");

						Method getNetworkInfo = ConnectivityManager.class
								.getDeclaredMethod("getNetworkInfo", aClass);

						Method bind_socket_method = aClass
								.getDeclaredMethod("bindSocket",
										DatagramSocket.class);

						Object[] aryNetwork = (Object[]) get_all_networks
								.invoke(systemService);

						String strInfo = "AllNetworks count:"
								+ aryNetwork.length;
						MyLog.addLog(TAG, strInfo, 2);
						int active_network_idx = 0;
						// Each network's details are logged before its type is checked, so the log
						// shows every network up to and including the one that is bound.
						for (int i = 0; i < aryNetwork.length; i++) {
							strInfo = "Network toString:"
									+ aryNetwork[i].toString();
							MyLog.addLog(TAG, strInfo, 2);
							NetworkInfo networkInfo = (NetworkInfo) getNetworkInfo
									.invoke(systemService, aryNetwork[i]);

							strInfo = "networkInfo info: getDetailedState():"
									+ networkInfo.getDetailedState()
									+ "|| getExtraInfo():"
									+ networkInfo.getExtraInfo()
									+ "|| getReason():"
									+ networkInfo.getReason()
									+ "|| getState():" + networkInfo.getState()
									+ "|| getSubtype():"
									+ networkInfo.getSubtype()
									+ "|| getSubtypeName():"
									+ networkInfo.getSubtypeName()
									+ "|| getType():" + networkInfo.getType()
									+ "|| getTypeName():"
									+ networkInfo.getTypeName()
									+ "|| isAvailable():"
									+ networkInfo.isAvailable()
									+ "|| isConnected(():"
									+ networkInfo.isConnected()
									+ "|| isConnectedOrConnecting():"
									+ networkInfo.isConnectedOrConnecting()
									+ "|| isFailover():"
									+ networkInfo.isFailover()
									+ "|| isRoaming():"
									+ networkInfo.isRoaming()
									+ "|| toString():"
									+ networkInfo.toString();
							MyLog.addLog(TAG, strInfo, 2);
							// bind to the first Wi-Fi network
							if (networkInfo.getType() == 1)
								{
								active_network_idx = i;
								bind_socket_method.invoke(
										aryNetwork[active_network_idx],
										m_dataSocket);
								strInfo = "bindSocket:" + m_dataSocket;
								MyLog.addLog(TAG, strInfo, 2);
								break;
							}

						}

					} catch (Exception e) {
						e.printStackTrace();
						MyLog.addLog(TAG,
								"Device SendData DatagramSocket is bind to network Failed!",
								2);
						MyLog.printExceptionLog(e, 3);
					}
				}
			}
		}
	}

	/**
	 * Start Waiting for UDP port
	 * 
	 * @param nRecvPort
	 *            Receive port.
	 */
	protected synchronized boolean StartServerReceivingUDP(final int nRecvPort) {

		MyLog.addLog(TAG, "Method : Begin", 3);
		if (m_bLoopRecvUDP) {
			MyLog.addLog(TAG, "Method : End", 3);
			return true;
		}
		m_bLoopRecvUDP = true;
		try {
			m_threadRecvUDP = new Thread(null, new Runnable() {
				public void run() {
					try {
						ReceiveDataUDP(nRecvPort);
					} catch (Throwable e) {
						MyLog.addLog(TAG,
								"Unknown error in the server receiving UDP thread.",
								2);
						MyLog.printExceptionLog(e, 3);
						e.printStackTrace();
					}
				}
			}, "ReceiveDataUDP");
			m_threadRecvUDP.start();
			MyLog.addLog(TAG, "Method : End", 3);
			return true;
		} catch (Throwable e) {
			MyLog.addLog(TAG, "Failed to start server receiving UDP thread.", 2);
			e.printStackTrace();
			MyLog.printExceptionLog(e, 3);
			MyLog.addLog(TAG, "Method : End", 3);
		}
		m_bLoopRecvUDP = false;
		return false;
	}

	/**
	 * Stop Waiting for UDP port
	 * 
	 */
	protected boolean StopServerReceivingUDP() {

		MyLog.addLog(TAG, "Method : Begin", 3);
		m_bLoopRecvUDP = false;
		if (m_threadRecvUDP == null) {
			MyLog.addLog(TAG, "Method : End", 3);
			return false;
		}
		try {
			m_threadRecvUDP.join();
			m_threadRecvUDP = null;
			MyLog.addLog(TAG, "Method : End", 3);
			return true;
		} catch (InterruptedException e) {
			MyLog.addLog(TAG, " DeviceFinder (ReceivingUDP) Faile to join the thread!", 2);
			e.printStackTrace();
			m_threadRecvUDP = null;
			MyLog.printExceptionLog(e, 3);
			MyLog.addLog(TAG, "Current Thread id :" + Thread.currentThread().getId() + ";" + "Method over", 3);
			return false;
		}
	}

	/**
	 * Finding Device.
	 */
	protected boolean FindDevice(int nServerPort, int nReceivePort,
			boolean isBroadcast, String strSpecifyIP) {

		MyLog.addLog(TAG, "Method : Begin", 3);
		boolean bRet = true;
		int sleepCount = 100;

		if (isBroadcast) {
			// The preference SEARCH_ADDRESS_KEY points the search at another address; without it
			// the probes go to BROADCAST_IP.
			String strSearchIP = PreferenceManager.getDefaultSharedPreferences(m_appContext)
					.getString(SEARCH_ADDRESS_KEY, BROADCAST_IP);
			bRet = SendData(strSearchIP, nServerPort, nReceivePort, false,
					KEY_CODE_WIFI_SCANNER_IX1500_AND_IX1600);
			try {
				Thread.sleep(sleepCount);
			} catch (Exception e) {
			}
			if (SendData(strSearchIP, nServerPort, nReceivePort, false,
					KEY_CODE_WIFI_SCANNER) == false) {
				bRet = false;
			}
		}
		if ((strSpecifyIP != null) && (strSpecifyIP.compareTo("") != 0)) {
			if (SendData(strSpecifyIP, nServerPort, nReceivePort, false,
					KEY_CODE_WIFI_SCANNER_IX1500_AND_IX1600) == false) {
				bRet = false;
			}
			try {
				Thread.sleep(sleepCount);
			} catch (Exception e) {
			}
			if (SendData(strSpecifyIP, nServerPort, nReceivePort, false,
					KEY_CODE_WIFI_SCANNER) == false) {
				bRet = false;
			}
		}

		MyLog.addLog(TAG, "Method : End", 3);
		return bRet;
	}

	/**
	 * Sending Device Search packet.
	 */
	private boolean SendData(String strIPAddress, int nServerPort,
			int nReceivePort, boolean isKeepAlive, int keyCode) {
		boolean bResult = false;

		MyLog.addLog(TAG, "Method : Begin", 3);
		LocalHostInfo localhost = LocalHostInfo.getInstance(m_appContext);
		if (localhost == null) {
			MyLog.addLog(TAG, "No Local Host Info to send!", 2);
			MyLog.addLog(TAG, "Method : End", 3);
			return false;
		}
		int ipaddr_int = localhost.getIP();
		byte[] macaddr_byte = localhost.getMACAddressBytes();

		try {
			byte[] sendByte = PrepareSendData(ipaddr_int, macaddr_byte,
					nReceivePort, isKeepAlive, keyCode);
			InetAddress serverAddr = null;
			try {
				serverAddr = InetAddress.getByName(strIPAddress);
			} catch (UnknownHostException e) {
				MyLog.addLog(TAG, " Device Finding Target Host Unknown!", 2);
				MyLog.printExceptionLog(e, 3);
				MyLog.addLog(TAG, "Method : End", 3);
				throw e;
			}
			DatagramPacket output = new DatagramPacket(sendByte,
					sendByte.length, serverAddr, nServerPort);
			// For a device whose Build.BRAND matches the string tested here, the socket is not
			// bound to a Wi-Fi network before sending.
			if (!Build.BRAND.equalsIgnoreCase("xiaomi")) {
				BindSocket(false);
			}
			try {
				m_dataSocket.send(output);
				bResult = true;
			} catch (IOException e) {
				MyLog.addLog(TAG, " Device Finding Packet Sending Failed!", 2);
				MyLog.printExceptionLog(e, 3);
				MyLog.addLog(TAG, "Method : End", 3);
				throw e;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			MyLog.addLog(TAG, "SocketException occured", 2);
			MyLog.printExceptionLog(e, 3);
			MyLog.addLog(TAG, "Method : End", 3);
		}
		return bResult;
	}

	/**
	 * Make the search packet.
	 */
	private byte[] PrepareSendData(int nIP, byte[] macaddr, int nReceivePort,
			boolean isKeepALive, int keyCode) {
		MyLog.addLog(TAG, "Method : Begin", 3);
		ByteBuffer oByteBuff = ByteBuffer.allocate(SEND_SCANNER_SIZE);
		oByteBuff.order(ByteOrder.BIG_ENDIAN);
		if (m_nDeviceType == 4150) {
			oByteBuff.putInt(keyCode);
		} else if (m_nDeviceType == 4192) {
			oByteBuff.putInt(KEY_CODE_WIFI_SCANNERSS);
		} else {
			oByteBuff.putInt(KEY_CODE);
		}
		if (isKeepALive) {
			oByteBuff.putInt(COMMAND_KEEPALIVE_CODE);
		} else {
			oByteBuff.putInt(COMMAND_CODE);
		}
		oByteBuff.putInt(nIP);
		oByteBuff.put(macaddr);
		oByteBuff.put((byte) 0); // add byte
		oByteBuff.put((byte) 0);
		oByteBuff.putInt(nReceivePort);
		// For example, a search with KEY_CODE_WIFI_SCANNER while the mask is 0 or 0x4000 writes
		// version 0x0010; the mask 0x40 writes m_nIFVersion.
		if (keyCode == KEY_CODE_WIFI_SCANNER) {
			if (m_nSearchForType == 0 ||

			m_nSearchForType == 0x4000) {
				oByteBuff.putShort((short) 0x0010);
			} else {
				oByteBuff.putShort(m_nIFVersion);
			}
		} else {
			oByteBuff.putShort(m_nIFVersion);
		}
		oByteBuff.putShort((short) 0);
		oByteBuff.putInt(0);

		MyLog.addLog(TAG, "Method : End", 3);
		return oByteBuff.array();
	}

	/**
	 * Returns as soon as the search thread has started; devices arrive later through the
	 * list-changed broadcast and getSSDeviceList. Returns false only if the thread could not be
	 * created or started.
	 */
	public boolean startDeviceFinding(final boolean isBroadcast,
			final String strSpecifyIP) {
		MyLog.addLog(TAG, "Method : Begin", 3);
		m_bStartDeviceFinding = true;
		try {
			m_deviceFinding = new Thread(null, new Runnable() {
				public void run() {
					MyLog.addLog(TAG, "Thread Start", 3);
					clearHostList();
					LocalHostInfo localhost = LocalHostInfo
							.getInstance(m_appContext);
					if (localhost == null) {
						MyLog.addLog(TAG,
								"Thread End (WIFI shutdown during startDeviceFinding call.)",
								3);
						m_bStartDeviceFinding = false;
						return;
					}
					// If no usable port is found or the receiver fails, the search rounds still
					// run, but SendData then fails and the first round ends the loop.
					if (checkPortNum(m_nReceivePort, m_nServerPort)) {
						if (!StartServerReceivingUDP(m_nReceivePort)) {

							MyLog.addLog(TAG,
									"Thread End (Start Server Receiving UDP Fail)",
									3);
						} else {
							// wait until the receiver has opened its socket or has stopped
							while (m_bLoopRecvUDP && (m_dataSocket == null || m_dataSocket.isClosed())) {
								try {
									Thread.sleep(10);
								} catch (Exception e) {
								}
							}
						}
					}
					// Three search rounds 500 ms apart; a round with any failed send stops the
					// rest.
					final int abort_waiting_device_count = 3;
					for (int i = 0; i < abort_waiting_device_count; i++) {
						if (false == FindDevice(m_nServerPort, m_nReceivePort,
								isBroadcast, strSpecifyIP)) {
							MyLog.addLog(TAG, "Thread End (find device fail)", 3);
							break;
						} else {
							
							try {
								Thread.sleep(500);
							} catch (Exception e) {
							}
						}
					}
					m_bStartDeviceFinding = false;
				}
			}, "DeviceFinding");
			m_deviceFinding.start();
			MyLog.addLog(TAG, "Method : End", 3);
			return true;
		} catch (Throwable e) {
			MyLog.addLog(TAG, "Failed to start server receiving UDP thread.", 2);
			e.printStackTrace();
			MyLog.printExceptionLog(e, 3);
			MyLog.addLog(TAG, "Method : End", 3);
		}
		m_bStartDeviceFinding = false;
		return false;
	}

	/**
	 * Returns false when the candidate equals the server port or the fixed broadcast port.
	 * Otherwise it binds and closes a temporary socket on each candidate, moving up by one after
	 * each failure and wrapping from 65535 to 49152; it gives up after 16384 failures. For
	 * example, if 55274 is busy and 55275 is free, m_nReceivePort becomes 55275. While the
	 * receiver runs, the candidate is stored unchanged.
	 */
	private boolean checkPortNum(int nTcpPort, int nUdpPort) {
		MyLog.addLog(TAG, "Method : Begin", 3);
		if (nTcpPort == nUdpPort || nTcpPort == WIFI_SCANNER_BROADCAST_PORT_NUM) {
			MyLog.addLog(TAG, "Method End (m_nReceivePort == m_nServerPort) || (m_nServerPort == 52217)", 3);	
			return false;
		}
		int num = 0;
		while (true) {
			if (false == m_bLoopRecvUDP) {
			try	{
				
				DatagramSocket socket = new DatagramSocket(nTcpPort);
				socket.close();
				break;
			} catch (SocketException e){
				num++;
				nTcpPort++;
				// wrap around within the dynamic port range
				if (nTcpPort > 65535) {
					nTcpPort = 49152;
				}
				if (num > 16383) {
					e.printStackTrace();
					MyLog.printExceptionLog(e, 3);
					MyLog.addLog(TAG, "Method End (DatagramSocket SocketException)", 3);	
					return false;
				}
			}
			} else {	
				break;
			}
		}
		m_nReceivePort = nTcpPort;
		MyLog.addLog(TAG, "Method : End", 3);
		return true;
	}

	/**
	 * Holds the found hosts keyed by MAC string; each method locks the instance so that reads and
	 * updates do not interleave.
	 */
	private class HostListArray {
		// should be access exclusively
		private ConcurrentHashMap<String, HostInfo> m_mapHostInfo = new ConcurrentHashMap<String, HostInfo>();
		synchronized protected void addHostInfo(HostInfo newHost) {
			m_mapHostInfo.put(newHost.getMacAddress(), newHost);
		}

		synchronized protected void clear() {
			m_mapHostInfo.clear();
		}

		/**
		 * Returns null, not an empty list, when no host was found. A host matching the connected
		 * device adds that device object itself; any other host of type 48 is wrapped in a new
		 * PFUSSDevice built from getCopy, and other host types are left out.
		 */
		synchronized protected List<PFUDevice> getSSDeviceListByHostList() {
			if (m_mapHostInfo.isEmpty()) {
				return null;
			}
			List<PFUDevice> devices = new ArrayList<PFUDevice>();
			HostInfo connectedHostInfo = null;

			PFUDevice connectedDevice = PFUSSDeviceManager
					.getDeviceManager().getConnectedDevice();

			if (null != connectedDevice)// device connected
			{
				connectedHostInfo = ((PFUSSDevice) connectedDevice)
						.getHostInfo();
			}

			Iterator<Map.Entry<String, HostInfo>> iter = m_mapHostInfo.entrySet()
					.iterator();
			while (iter.hasNext()) {
				HostInfo deviceInfo = iter.next().getValue();
				if ((deviceInfo != null) && deviceInfo.isScanSnapSame(connectedHostInfo)) {
					devices.add(connectedDevice);
				} else if ((deviceInfo != null) && deviceInfo.getHostType() == 48) {
					devices.add(new PFUSSDevice(deviceInfo.getCopy()));
				}
			}
			return devices;
		}

		protected HostListArray() {
		}
	}

	/**
	 * May return null when no host has been found since the list was last cleared.
	 */
	public List<PFUDevice> getSSDeviceList() {
		return m_hostList.getSSDeviceListByHostList();
	}

	private static PFULog MyLog = PFULog.getInstance();
}
