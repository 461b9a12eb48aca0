package com.jalbemex.frm.nmap.ifs;

/**
 * 2D/3D切换回调
 *
 */
public interface OnMapModeChangedCallBack {
	/** 切换 */
	void onMapModeChanged();
}
