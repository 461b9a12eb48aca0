package com.jalbemex.frm.nmap.ifs;

/**
 * 地图加载回调
 */
public interface OnMapLoadCallBack {
	/** 开始 */
	void onMapLoadBegin();

	/** 进度 */
	void onMapLoaded(float progress);

	/** 完成 */
	void onMapLoadOver();

	/** 发生错误 */
	void onMapLoadError(String errorMsg);
}
