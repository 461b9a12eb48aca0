package com.jalbemex.frm.nmap.ifs;

import com.jalbemex.core.model.NavigatePoint;
import com.jalbemex.frm.nmap.entry.RouteNode;

import java.util.List;

/**
 * 导航回调
 */
public interface OnNavigateChangeCallBack {
	/** 开始 */
	void onNavigationBegin();

	/**
	 * 导航与定位开始
	 * 
	 * @param distance 路径距离
	 * @param navList 引导点
	 * @param naviState 导航类型 true真实导航，false模拟导航
	 */
	void onNavigationStarted(float distance, List<NavigatePoint> navList,
			boolean naviState);

	/** 导航完成 */
	void onNavigationFinished();

	/**
	 * 导航错误
	 * 
	 * @param message
	 */
	void onNavigationFailed(String message);

	/**
	 * 巡航点变化
	 * 
	 * @param rndList 圆润导航点的图层
	 * @param curPoint 当前巡航点
	 */
	void onRouteBookChanged(List<RouteNode> rndList, RouteNode curPoint);

	/** 到站 */
	void onArrived();

	/** 用户操作地图 */
	void onMyLocationObliqued();

	/**
	 * 路径重新规划
	 * 
	 * @param distance
	 * @param navList
	 */
	void onPathReplaned(float distance, List<NavigatePoint> navList);
}
