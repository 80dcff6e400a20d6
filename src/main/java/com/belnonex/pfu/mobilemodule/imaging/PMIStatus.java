/*
 * Mutable status code that the caller passes into native calls and reads back afterwards. It
 * starts at RET_Success (0).
 */
package com.belnonex.pfu.mobilemodule.imaging;

public class PMIStatus {

	public static final int RET_Success = 0;
	public static final int RET_Failure = 1;
	public static final int RET_ArgumentError = 2;
	public static final int RET_MemoryError = 3;
	public static final int RET_InternalError = 4;
	public static final int RET_UnknownError = 5;

	/**
	 * Holds any int; set does no check against the RET_ constants.
	 */
	private int status;

	public PMIStatus() {
		status = RET_Success;
	}

	public void set(int _stc) {
		status = _stc;
	}

	public int get() {
		return status;
	}
}
