package com.jalbemex.frm.nmap.ifs;

/**
 * 地图状态改变回调
 *
 */
public interface OnMapStatusChangedCallBack {
	/**
	 * 状态改变
	 * 
	 * @param pitch
	 * @param zoom
	 * @param rotate
	 */
	void onMapStatusChanged(float pitch, float zoom, float rotate);
}
