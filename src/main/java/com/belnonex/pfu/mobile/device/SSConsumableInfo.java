/*
 * Holds a scanned-page total and break and pick roller counts, each starting at zero.
 */
package com.belnonex.pfu.mobile.device;

class SSConsumableInfo
{
	int nTotalPages;	//!< 現在までのスキャンページ数
	int nBreakRollerCnt;  	//!< 繰り返しスキャン回数
	int nPickRollerCnt;  	//!< 繰り返しスキャン回数

	SSConsumableInfo()
	{
		nTotalPages = 0;  		//!< 現在までのスキャンページ数
		nBreakRollerCnt = 0;  	//!< 繰り返しスキャン回数
		nPickRollerCnt = 0;  
	}
}
