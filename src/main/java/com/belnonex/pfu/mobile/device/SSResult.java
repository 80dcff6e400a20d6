/*
 * Mutable result record that a call fills in: m_errMethodCall names where the call failed, next to
 * a general status, a scanner status, a job ID and m_nWifiOpeResult. The fields are public and are
 * written directly. The constructor runs clear(), so a fresh instance reports errNone and success
 * or zero in every field. A reused instance keeps its old values until clear() runs again.
 */
package com.belnonex.pfu.mobile.device;

class SSResult {

	public static final int STATUS_OK 					= 0;
	/**
	 * Shares the value -1 with STATUS_AI_PARAMETER_NG, so a status check against either constant
	 * matches the same value.
	 */
	public static final int STATUS_FAILED 				= -1;

	/**
	 * errNone is the only value clear() assigns, and it means no failure; the other values are
	 * left to the code that fills the result.
	 */
	public enum enmCallErr {
		errNone,
		errParamCheckFailed,
		errNotConnected,
		errLenFieldIncorrect,
		errKeyFieldIncorrect,
		errConUnknownTarget,
		errConUnknownTargetAddr,
		errLocalInfoUnknown,
		errAIConCreateSocket,
		errAIConSetSocketOption,
		errAIConGetInputStream,
		errAIConGetOutputStream,
		errAIConWritePacket,
		errAIConReadPacket,
		errAISockClose,
		errAISockTimeOut,
		errAISockIOException,
		errAIIllegalAnswerLength,

		errTriggerCreateSocket,
		errTriggerAccept,
		errTriggerGetInputStream,
		errTriggerGetOutputStream,
		errTriggerWritePacket,
		errTriggerReadPacket,
		errTriggerSockClose,
		errTriggerSockTimeOut,
		errTriggerSockIOException,

		errSIConCreateSocket,
		errSIConSetSocketOption,
		errSIConGetInputStream,
		errSIConGetOutputStream,
		errSIConWritePacket,
		errSIConReadPacket,
		errSISockClose,
		errSISockTimeOut,
		errSISockIOException,
		errSIIllegalAnswerLength,

		errSIRequestSenseFailed,

		errReserveScannerIFVer,
		errReserveScannerPSWIncorrect,
		errReserveScannerPSWInvalid,
		errReserveScannerCancelled,

		errJoinTriggerThread,
		errJoinAISIThread,
		errJoinScanningThread,

		errScanningFileDataReceiving,
		errScanningTooManyFiles,
		errScanningGetPathNameFailed,
		errCancelRead,
		errScanningFailedToOpenFileToSave,
		errScanningFailedToCloseFileToSave,
		errScanningFailedToGetFreeSpace,
		errScanningFailedFreeSpaceNotEnough,
		errFreeSpaceNotEnough,
		errSavePathNotExist,
		errSavePathNotFolder,
		errSavePathSpaceNotEnough,

		errGetDiskSpace,
		errScanningFileDataWriting,
		errScanningPDF,

		errScanningDataLenIncorrect,
		errScanningPaused,

		errScanningJam,
		errScanningDeleteBlankFile,
		errScanningDeleteCancelFile,

		errCarrierSheetDectected,
		errMultiFeedDectected,
		errAdfCoverOpen,
		errOptical,
		errTransferData,
		errHardware,
		errScanSnap,
		errHopperEmpty,
		errNotReady,

		errLackData,
		errNoPaper,

		errAllBlankPaper,
		errTooManyPages,
		errOccupiedByTool,
		errOccupied,
		errBusy,
		errToolOccupy,
		errEmergencyStopDec,

		errBatteryChangingStop,

		firmVersionNewest,
		errCheckFirmVersion,
		errTargetNotFound,
		errBatteryLevelGet,
		errBatteryLevelLow,
		errUpdateFailed,
		errGetTime,
		errUpdateTimeSame,
		errBackPress,
		errReadLen,
		errPaperLen,
		errJamBatteryLow,
		errNoEnoughMemory,
		errUpdateCanceled
	}

	/**
	 * clear() assigns SCANNER_STATUS_OK to m_nScanStatus, so these constants go with that field
	 * rather than with m_nStatus.
	 */
	public static final int SCANNER_STATUS_OK			= 0;
	public static final int SCANNER_STATUS_CHK_CONDITION	= 2;
	public static final int SCANNER_STATUS_BUSY			= 0x08;

	public enmCallErr m_errMethodCall;
	public int m_nStatus;
	public int m_nScanStatus;
	public int m_nJobID;
	public int m_nWifiOpeResult;


	//	AI status
	public static final int STATUS_AI_PARAMETER_NG		= -1;
	public static final int STATUS_AI_PASSWORD_AVAIL_NG	= -2;
	public static final int STATUS_AI_PASSWORD_NG		= -3;
	public static final int STATUS_AI_USED_BY_OTHER		= -4;
	public static final int STATUS_AI_IF_VER_NG			= -5;



	public SSResult() {
		clear();
	}

	/**
	 * Sets the job ID to zero, the call error to errNone and the three statuses to their OK
	 * constants, each of which is 0.
	 */
	public void clear() {
		m_errMethodCall = enmCallErr.errNone;
		m_nStatus = STATUS_OK;
		m_nScanStatus = SCANNER_STATUS_OK;
		m_nJobID = 0;
		m_nWifiOpeResult = STATUS_OK;
	}

}
