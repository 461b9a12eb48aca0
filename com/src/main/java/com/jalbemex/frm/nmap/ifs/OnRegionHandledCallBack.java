package com.jalbemex.frm.nmap.ifs;

import com.jalbemex.common.model.Fence;

/**
 *电子围栏内POI回调
 */
public interface OnRegionHandledCallBack {
	/**
	 * 进入电子围栏
	 * 
	 * @param fence
	 */
	void onEnterRegion(Fence fence);

	/** 离开电子围栏 */
	void onExitRegion();
}
