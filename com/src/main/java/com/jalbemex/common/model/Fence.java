/*
 * Geofence filled from the fence-list reply, with a point-in-fence test; equality and hashing go
 * by id alone.
 */
package com.jalbemex.common.model;

import com.jalbemex.core.model.Location;

import java.util.List;

/**
 * 电子围栏。type 1: 圆形 (points.get(0) 为圆心, radius 为半径), 2: 多边形 (points 为顶点), 3: 其他
 */
public class Fence {
	public int id;
	public String name;
	public int type;
	public String buildid;
	public String floor;
	public float radius;
	public List<Location> points;

	public int getType() {
		return type;
	}

	public List<Location> getPoints() {
		return points;
	}

	public float getRadius() {
		return radius;
	}

	public String getBuildid() {
		return buildid;
	}

	public String getFloor() {
		return floor;
	}

	/**
	 * 点是否在围栏内（圆形：到圆心距离不大于半径；多边形：射线法）
	 */
	public boolean isInFence(float x, float y) {
		if (points == null || points.isEmpty()) {
			return false;
		}
		if (type == 1) {
			Location c = points.get(0);
			// Circle: the first point is the centre; centre (0,0), radius 5 and point (3,4) give
			// distance 5, which counts as inside.
			return Math.hypot(x - c.getX(), y - c.getY()) <= radius;
		}
		if (type != 2) {
			return false;
		}
		boolean in = false;
		// Even-odd ray cast: j trails i, so each edge, including last-to-first, is checked once,
		// and each crossing to the right of the point flips the result.
		for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
			Location a = points.get(i), b = points.get(j);
			// The strict comparisons count a vertex lying on the ray for only one of its two
			// edges, and keep horizontal edges from reaching the division.
			if ((a.getY() > y) != (b.getY() > y)
					&& x < (b.getX() - a.getX()) * (y - a.getY()) / (b.getY() - a.getY()) + a.getX()) {
				in = !in;
			}
		}
		return in;
	}

	@Override
	public boolean equals(Object o) {
		return this == o || (o instanceof Fence && ((Fence) o).id == id);
	}

	@Override
	public int hashCode() {
		return id;
	}
}
