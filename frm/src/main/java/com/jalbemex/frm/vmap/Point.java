/*
 * An integer map coordinate with ordering by x and then y, and with float Euclidean distance.
 */
package com.jalbemex.frm.vmap;

public class Point {
	public static final int DEFAULT_SIZE = 8;
	/**
	 * Delegates to compareTo, so p1 must not be null.
	 */
	public static int compare(Point p1, Point p2) {
		return p1.compareTo(p2);
	}
	
	public int posX;
	public int posY;
	public class DoublePair {
		double valueX;
		double valueY;
	}
	public Point() {
		this(0, 0);
	}
	public Point(int x, int y) {
		this.posX = x;
		this.posY = y;
	}
	public Point(Point point) {
		this(point.posX, point.posY);
	}
	public boolean equalsPoint(Point other){
		if (this.posX != other.posX) return false;
		if (this.posY != other.posY) return false;
		return true;
	}
	
	/**
	 * Orders by x first and by y only on a tie, so (1,9) sorts before (2,0).
	 */
	public int compareTo(Point other) {
		if (this.posX < other.posX) return -1;
	    if (this.posX > other.posX) return 1;
	    if (this.posY < other.posY) return -1;
	    if (this.posY > other.posY) return 1;
	    return 0;
	}
	/**
	 * Works in float, so very large coordinate differences lose precision before the square root.
	 */
	public float distanceTo(Point point) {
		float dx = this.posX - point.posX;
		float dy = this.posY - point.posY;
		return (float) Math.sqrt((dx * dx + dy * dy));
	}
}
