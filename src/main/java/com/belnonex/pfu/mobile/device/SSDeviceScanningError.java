package com.belnonex.pfu.mobile.device;

import java.io.Serializable;

/**
 * SS Device Scanning Error information.
 *
 */
public class SSDeviceScanningError implements Serializable {
	
	/** An unique ID. for the version matching when upgrading. */
	private static final long serialVersionUID = -7626123940883535809L;
	
	/**
	 * 紙詰まりが発生した(スキャン途中でのエラーが発生)
	 */
	public static final int ERR_PAPER_JAM= 0x0001;
	
	/** トップカバーが開いていた(スキャン終了時のエラー) */
	public static final int ERR_TOP_COVER_OPEN= 0x0002;
	
	/** ドキュメントフィーダ内に給紙紙がない(スキャン終了時のエラー) */
	public static final int ERR_DOCUMENT_FEEDER_EMPTY= 0x0003;
	
	/** ファイルの SaveFolder が無効だった(スキャン終了時のエラー) */ 
	public static final int ERR_INVALID_SAVE_FOLDER= 0x0004;
	
	/** メモリが確保出来なかった(スキャン途中でのエラーが発生) */
	public static final int ERR_NOT_ENOUGH_MEMORY= 0x0005;
	
	/** ディスク容量が足りなかった(スキャン途中でのエラーが発生) */
	public static final int ERR_NO_DISK_SPACE= 0x0006;
	
	/** ファイルのサイズが上限を超えた */
	public static final int ERR_FILE_SIZE_LIMIT= 0x0007;
	
	/** 親機と子機の接続が無効な状態を SsDevice が認識し、SsDevice 単独で処理しようと した(スキャン途中でのエラーが発生)*/
    public static final int ERR_BAD_NETWORK_CONNECTION = 0x0008;
    
    /** A3 サイズのキャリアシートを検知した */
	public static final int ERR_A3_CARRIER_SHEET_DETECTED = 0x0009;
    
    /** セーブイメージエラー*/
    public static final int ERR_SAVE_IMAGE = 0x000A;
    
    /** すべて白紙ページの場合のエラー*/
    public static final int ERR_ALL_BLANK_PAPER = 0x000C;
    
    /** 緊急停止 */
	public static final int ERR_EMERGENCY_STOP= 0x000D;
	
	/** バッテリー温度エラー */
	public static final int ERR_BATTERY_TEMPERATURE= 0x000E;
	
	/** Unexpected SW error. An unknown error occurred in SW */
	public static final int ERR_UNEXPECTED_SW_ERROR = 0x0100;
	
	/** Unexpected HW error. Eg: EEPROM access error etc.*/
	public static final int ERR_UNEXPECTED_HW_ERROR = 0x0101;

	/* エラーコード*/
	private int m_errorCode = 0;

	/**
	 * The constructor.
	 * 
	 * @param err
	 *            スキャンエラーの情報
	 */
	SSDeviceScanningError(int err)
	{
		// The code is stored unchanged, with no check against the ERR_* constants. No constant
		// exists for 0x000B. The field default of 0 never survives, because this is the only
		// constructor.
		m_errorCode = err;
	}

	/**
	 * To get error code.
	 * 
	 * @return The error code.
	 */
	public int getErrorCode() {
		// 0x0001 to 0x000E are the scan conditions listed above; 0x0100 and 0x0101 are the
		// unexpected software and hardware errors.
		return m_errorCode;
	}

}
