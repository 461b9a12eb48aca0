package com.jalbemex.frm.nmap.ifs;

import android.view.MotionEvent;

/**
 * 地图触摸事件回调
 */
public interface OnMapTouchCallBack {
	/**
	 * 地图触摸事件回调
	 */
	void OnMapTouch(MotionEvent event);
}
