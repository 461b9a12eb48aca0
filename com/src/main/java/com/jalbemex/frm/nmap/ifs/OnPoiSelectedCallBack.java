package com.jalbemex.frm.nmap.ifs;

import com.jalbemex.common.model.POI;
import com.jalbemex.core.model.Location;

/**
 * POI信息
 */
public interface OnPoiSelectedCallBack {
	/**
	 * 回调信息
	 * 
	 * @param poi poi信息
	 * @param actual 原始坐标
	 */
	void onPoiSelected(POI poi, Location actual);
}
