package com.belnonex.pfu.mobile.device;

/**
 * 
 * バッテリ自動電源OFF設定情報通信用
 *
 */
class SSBatteryPowerOffTimeInfo
{
	int nBatteryPoweOffTime;  		//!< バッテリ自動電源OFF時間 [10秒刻み]

	SSBatteryPowerOffTimeInfo()
	{
		// -9999 marks the time as unset. Set values count 10-second steps, e.g. 6 is 60 seconds.
		nBatteryPoweOffTime = -9999;    //!< バッテリ自動電源OFF時間 　Undefined
	}
}
