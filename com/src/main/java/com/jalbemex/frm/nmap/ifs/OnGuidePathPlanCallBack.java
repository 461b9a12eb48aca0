package com.jalbemex.frm.nmap.ifs;

import com.jalbemex.core.model.NavigatePoint;
import com.jalbemex.frm.nmap.entry.RouteNode;

import java.util.List;

/**
 * 路径请求回调
 */
public interface OnGuidePathPlanCallBack {
	/** 开始 */
	void onGuidePathPlanBegin();

	/**
	 * 请求成功
	 * 
	 * @param distance 距离
	 * @param navList 导航点
	 * @param pointAry 样条曲线上的点
	 * @param rndStatus 是否圆润过
	 */
	void onGuidePathPlanSuccess(float distance, List<NavigatePoint> navList,
			List<RouteNode> pointAry, boolean rndStatus);

	/** 请求出错 */
	void onGuidePathPlanError(String error);

	/** 重新规划路径 */
	void onGuidePathReplan();
}
