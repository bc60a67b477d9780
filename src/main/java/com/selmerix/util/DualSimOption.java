package com.selmerix.util;

/**
 * 双卡支持对象（APP内部使用）。
 *
 */
public enum DualSimOption {
	/**
	 * DCDS_NULL lets dialNumber detect the SIMs and ask the user to choose when both types are
	 * present.
	 */
	DCDS_NULL,	//无影响
	DCDS_GSM_ONLY,	//GSM卡
	DCDS_CDMA_ONLY,	//CDMA卡
	DCDS_GSM_SELECTED,	//手动选GSM卡
	DCDS_CDMA_SELECTED;	//手动选CDMA卡
}
