/*
 * One step of a planned route: its position, floor and building, a guidance action and text, and
 * the distance onward.
 */
package com.jalbemex.core.model;

/**
 * 路线上的点（地图服务返回）
 */
public class NavigatePoint {
	public float x;
	public float y;
	public String floor;
	public String buildId;
	/** 关键引导点（转向、换层） */
	public boolean important;
	/** 动作码：0 无, 1 直行, 2-4 左转(微/左/急), 5-7 右转(微/右/急), 8 掉头, 9 乘电梯 */
	public int action;
	public String desc;
	/** 到下一点的距离（米） */
	public float distance;
	/**
	 * Name and position of a nearby POI, taken from the reply's aroundpoi object, for landmark
	 * guidance.
	 */
	public String aroundPoiName;
	public float aroundPoiX;
	public float aroundPoiY;

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	/**
	 * Position, floor and building have setters so they can be adjusted after parsing; the
	 * remaining fields only have getters.
	 */
	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getBuildId() {
		return buildId;
	}

	public void setBuildId(String buildId) {
		this.buildId = buildId;
	}

	public boolean isImportant() {
		return important;
	}

	public float getAroundPoiX() {
		return aroundPoiX;
	}

	public float getAroundPoiY() {
		return aroundPoiY;
	}

	public String getAroundPoiName() {
		return aroundPoiName;
	}

	public float getDistance() {
		return distance;
	}

	public int getAction() {
		return action;
	}

	public String getDesc() {
		return desc;
	}
}
