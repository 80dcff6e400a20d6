/*
 * Carries three double-feed detection switches for the carrier sheet setting, each starting
 * disabled.
 */
package com.belnonex.pfu.mobile.device;

/**
 * 
 * キャリアシート配置設定設定情報通信用
 *
 */
class SSCarrierSheetInfo
{
	boolean bRCSD_EN				= false;	//!< 重送検知設定の有効・無効
	boolean bCSD					= false;	//!< キャリアシート重送検知の有効・無効
	boolean bEICD					= false;	//!< エンベロープ・IDカード重送検知の有効・無効

	public SSCarrierSheetInfo()
	{
	}
}
