/*
 * A map model record holding a name, floor, category, POI id, style, wall height, outline
 * vertices, a center and an intersection point, with plain getters and setters. Pickup callbacks
 * receive instances of it. The static inPolygon tests a point against the model's outline.
 */
package com.solrotro.core.define;

public class RTMapModel extends RTOverlayInner {

	public RTMapModel(String name, String floor, String category,
			int POIID, int style, float wallHeight, RTMapPointF[] coords,RTMapPointF center,RTMapPointF intersection) {
		this.mName = name;
		this.mPoiID = POIID;
		this.mFloor = floor;
		this.mCategory = category;
		this.mStyle = style;
		this.mWallHeight = wallHeight;
		this.mCoords = coords;
		this.mCenter = center;
		this.mInterSection = intersection;
	}

	public int mPoiID = 0;
	public String mName = "";
	public String mFloor = "";
	public String mCategory = "";
	public int mStyle = 0;
	public float mWallHeight = 0;
	public RTMapPointF[] mCoords = null;
	public RTMapPointF mCenter = null;
	public RTMapPointF mInterSection = null;

	public int getPoiID() {
		return mPoiID;
	}

	public void setPoiID(int poiID) {
		mPoiID = poiID;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getFloor() {
		return mFloor;
	}

	public void setFloor(String floor) {
		this.mFloor = floor;
	}

	public float getWallHeight() {
		return mWallHeight;
	}

	public void setWallHeight(float wallHeight) {
		this.mWallHeight = wallHeight;
	}

	public void setCoords(RTMapPointF[] coords) {
		this.mCoords = coords;
	}

	public RTMapPointF[] getCoords() {
		return mCoords;
	}

	public String getCategory() {
		return mCategory;
	}

	public void setCategory(String category) {
		this.mCategory = category;
	}

	public int getStyle() {
		return mStyle;
	}

	public void setStyle(int style) {
		this.mStyle = style;
	}

	public RTMapPointF getCenter() {
		return mCenter;
	}

	public void setCenter(RTMapPointF center) {
		this.mCenter = center;
	}

	public RTMapPointF getInterSection() {
		return mInterSection;
	}

	public void setInterSection(RTMapPointF interSection) {
		this.mInterSection = interSection;
	}

	/**
	 * Even-odd ray casting: count the outline edges that a ray from (x,y) toward larger x crosses.
	 * The point is inside when that count is odd. The coords must be non-null, and an empty array
	 * yields false.
	 */
	public static synchronized boolean inPolygon(RTMapModel model, float x,
			float y) {
		int nCross = 0;
		int nCount = model.getCoords().length;
		for (int j = 0; j < nCount; j++) {
			RTMapPointF p1 = model.getCoords()[j];
			// The modulo closes the outline, pairing the last vertex with the first.
			RTMapPointF p2 = model.getCoords()[(j + 1) % nCount]; // 点P1=p[i],P2=p[i+1]
			// Horizontal edges are skipped because they cannot cross a horizontal ray and would
			// divide by zero below.
			if (p1.y == p2.y) {
				continue;
			}
			if (y < Math.min(p1.y, p2.y)) // 求交点
				continue;
			// The half-open range [min, max) counts a vertex shared by two edges only once.
			if (y >= Math.max(p1.y, p2.y)) {
				continue;
			}
			// cx is the edge's x at height y. For the square (0,0),(10,0),(10,10),(0,10) and point
			// (5,5), the right edge gives cx=10>5 and the left gives cx=0. That makes one
			// crossing, so the point is inside.
			double cx = (double) (y - p1.y) * (double) (p2.x - p1.x)
					/ (double) (p2.y - p1.y) + p1.x;
			if (cx > x) {
				nCross++;
			}
		}
		return (nCross % 2 == 1);// 单数次为true，偶数次为false
	}
}
