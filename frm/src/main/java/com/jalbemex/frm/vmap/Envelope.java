/*
 * An integer axis-aligned rectangle for map geometry, stored as inclusive minimum and maximum
 * corners. An empty box is marked by a maximum below its minimum, which setEmpty writes and isNull
 * detects. A box whose four fields are all zero is also treated as empty. Most queries, expansions
 * and set operations check isNull first and treat an empty box as containing and overlapping
 * nothing. The static helpers test points and segment boxes given by corners in any order.
 */
package com.jalbemex.frm.vmap;

public class Envelope {
	public final static int length = 16;
	public int minX;
	public int minY;
	public int maxX;
	public int maxY;
	public Envelope() {
		this.init();
	}
	
	/**
	 * The corners may come in either order, since each axis compares against the smaller and
	 * larger coordinate. Edges are inclusive, and any null argument gives false.
	 */
	public static boolean isInsideBox(Point Min, Point Max, Point point) { 
		if (Min == null || Max == null || point == null) return false;
		if (point.posX < (Min.posX < Max.posX ? Min.posX : Max.posX)) return false; 
		if (point.posX > (Min.posX > Max.posX ? Min.posX : Max.posX)) return false; 
		if (point.posY < (Min.posY < Max.posY ? Min.posY : Max.posY)) return false; 
		if (point.posY > (Min.posY > Max.posY ? Min.posY : Max.posY)) return false; 
		return true;
	}
	
	/**
	 * Compares the boxes spanned by segment A1-A2 and segment B1-B2 on each axis, and touching
	 * edges count as overlap. For example, A with x from 0 to 5 and B with x from 5 to 9 pass the
	 * x test, because 0 is not above 9 and 5 is not below 5.
	 */
	public static boolean boundingBoxesOverlap(Point pointA1,Point pointA2,Point pointB1,Point pointB2) {
		int maxip, maxiq, minip, miniq;
		if ((pointA1 == null) || (pointA2 == null) || (pointB1 == null) || (pointB2 == null)) return false;  
		miniq = Math.min(pointB1.posX, pointB2.posX);
		maxiq = Math.max(pointB1.posX, pointB2.posX);
		minip = Math.min(pointA1.posX, pointA2.posX);
		maxip = Math.max(pointA1.posX, pointA2.posX);
		if (minip > maxiq) return false; 
		if (maxip < miniq) return false;
		miniq = Math.min(pointB1.posY, pointB2.posY);
		maxiq = Math.max(pointB1.posY, pointB2.posY);
		minip = Math.min(pointA1.posY, pointA2.posY);
		maxip = Math.max(pointA1.posY, pointA2.posY);
		if (minip > maxiq) return false; 
		if (maxip < miniq) return false;
		return true;
	}
	
	public Envelope(int x1, int y1, int x2, int y2) {
		setBounds(x1,y1,x2,y2); 
	}
	public Envelope(Point c1, Point c2){
		setFromPoints(c1, c2);
	}
	public Envelope(Point point) {
		setFromPoint(point);
	}
	public Envelope(Envelope env) {
		this.copyFrom(env);
	}
	public void init(){
		setEmpty();
	}
	/**
	 * Sorts each axis so that min never exceeds max, which lets callers pass opposite corners in
	 * any order.
	 */
	public void setBounds(int x1, int y1, int x2, int y2){
		if (x1 < x2){
			minX = x1;
			maxX = x2;
		} else {
			minX = x2;
			maxX = x1;
		}
		if (y1 < y2){
			minY = y1;
			maxY = y2;
		} else {
			minY = y2;
			maxY = y1;
		}	
	}
	/**
	 * A null point leaves the current bounds unchanged, not emptied.
	 */
	public void setFromPoints(Point p1, Point p2) {
		if (p1 == null || p2 == null){
			return;
		}
		setBounds(p1.posX, p1.posY, p2.posX, p2.posY);
	}
	public void setFromPoint(Point p) {
		if (p == null) return;
		setBounds(p.posX, p.posY, p.posX, p.posY);
	}
	public void copyFrom(Envelope env) {
		if (env != null){
			minX = env.minX;
			maxX = env.maxX;
			minY = env.minY;
			maxY = env.maxY;
		}
	}
	/**
	 * Writing a maximum of -1 with a minimum of 0 makes isNull report true without relying on the
	 * all-zero case.
	 */
	public void setEmpty() {
		minX = 0; 
		maxX = -1;
		minY = 0;
		maxY = -1;
	}	
	/**
	 * Besides an inverted axis, an all-zero box counts as empty, so Envelope(0,0,0,0) and a box
	 * around a point at the origin are both reported as null.
	 */
	public boolean isNull(){
		if (maxX == 0 && maxY == 0 && minX == 0 && minY == 0) return true;
		return maxX < minX || maxY < minY;	
	}
	public int getWidth() {
		return maxX - minX;  
	}

	public int getHeight() {
		return maxY - minY;  
	}
	
	/**
	 * Needs a non-null envelope, because centre() returns null for one. The h/2 division
	 * truncates, so an odd height loses one unit: h=5 gives a height of 4 about the centre.
	 */
	public void setHeight(int h){
		int cy = centre().posY;
		minY = cy - h/2;
		maxY = cy + h/2;
	}
	public void setWidth(int w){
		int cx = centre().posX;
		minX = cx - w/2;
		maxX = cx + w/2;
	} 
	public void expandBy(int dx, int dy) {		
		minX -= dx;
		minY -= dy;
		maxX += dx;
		maxY += dy;
	}
	public void expandSides(int l, int t, int r, int b) {		
		minX -= l;
		minY -= t;
		maxX += r;
		maxY += b;
	}
	/**
	 * Refuses any shrink that would invert the box and leaves it unchanged. With a width of 10,
	 * dx=6 is refused because 12 > 10, while dx=5 collapses the box to zero width.
	 */
	public void shrinkBy(int dx, int dy) {
		if(dx * 2 > getWidth() || dy * 2 > getHeight()){
			return;
		}
		minX += dx;
		minY += dy;
		maxX -= dx;
		maxY -= dy;
	} 
	/**
	 * Scales about the centre by a whole factor. For minX 0 and maxX 10, r=3 gives cx 5 and a
	 * half-width of 15, so the new bounds are -10 to 20.
	 */
	public void scaleBy(int r) {
		int cx = centre().posX;
		int cy = centre().posY;
		float nw = getWidth() * r / 2f;
		float nh = getHeight() * r / 2f;
		minX = (int)(cx - nw);
		minY = (int)(cy - nh);
		maxX = (int)(cx + nw);
		maxY = (int)(cy + nh);
	}
	public void expandToIncludePoint(Point p) {
		if (p == null) return;
		expandToInclude(p.posX, p.posY);
	}
	public void expandUniform(double distance){
		expandByDelta(distance, distance);
	}
	/**
	 * An empty box stays empty. Negative deltas shrink the box, and an inversion resets it to the
	 * empty state. The casts truncate toward zero, so minX 3 with a delta of 0.5 becomes 2.
	 */
	public void expandByDelta(double deltaX, double deltaY){
	    if (isNull()) return;
	    minX = (int)(minX - deltaX);
	    maxX = (int)(maxX + deltaX);
	    minY = (int)(minY - deltaY);
	    maxY = (int)(maxY + deltaY);
	    if (minX > maxX || minY > maxY) setEmpty();  
	}
	/**
	 * On an empty box the first point becomes a zero-size box, and later points only push the
	 * edges outward.
	 */
	public void expandToInclude(int x, int y) {		
		if (isNull()) {
			minX = x;
			maxX = x;
			minY = y;
			maxY = y;
		} else {
			if (x < minX) {
				minX = x;
			}
			if (x > maxX) {
				maxX = x;
			}
			if (y < minY) {
				minY = y;
			}
			if (y > maxY) {
				maxY = y;
			}
		}
	} 
	/**
	 * On an empty box the given values are copied as they are, with no reordering of min and max.
	 */
	public void expandToIncludeBox(int minx, int miny, int maxx, int maxy) {		
		if (isNull()) {
			minX = minx;
			maxX = maxx;
			minY = miny;
			maxY = maxy;
		} else {
			if (minx < minX) {
				minX = minx;
			}
			if (maxx > maxX) {
				maxX = maxx;
			}
			if (miny < minY) {
				minY = miny;
			}
			if (maxy > maxY) {
				maxY = maxy;
			}
		}
	}
	public void expandToIncludeEnvelope(Envelope other){
		if(other == null || other.isNull()) {
			return;
		}
		expandToIncludeBox(other.minX, other.minY, other.maxX, other.maxY);
	}
	
	/**
	 * Uses setBounds so that the shifted bounds keep min at or below max. An empty box is left
	 * alone.
	 */
	public void translate(int transX, int transY){
		if(isNull()) return;
		setBounds(minX + transX, minY + transY, maxX + transX, maxY + transY);
	}
	/**
	 * Integer division truncates toward zero, so min -3 and max 0 give a centre of -1.
	 */
	public Point centre() {
		if (isNull()) return null;
		return new Point((minX + maxX) / 2, 
				(minY + maxY) / 2);
	}
	
	/**
	 * An empty box is first collapsed to the point, and then keeps zero size. An odd width loses
	 * one unit when it is split in half around x.
	 */
	public void centreAt(int x, int y) {
		if(isNull()){
			maxX = x;
			minX = x;
			maxY = y;
			minY = y;
		}
		int w = maxX - minX;
		int h = maxY - minY;
		minX = x - w / 2;
		minY = y - h / 2;
		maxX = x + w / 2;
		maxY = y + h / 2;
	}
	/**
	 * Returns a fresh empty Envelope when the boxes do not overlap. Boxes that only touch give a
	 * zero-width or zero-height result.
	 */
	public Envelope intersection(Envelope env) {
		if(env == null || isNull() || env.isNull() || ! overlaps(env))
			return new Envelope();
		
		int intMinX = (minX > env.minX)?(minX):(env.minX);
		int intMinY = (minY > env.minY)?(minY):(env.minY);
		int intMaxX = (maxX < env.maxX)?(maxX):(env.maxX);
		int intMaxY = (maxY < env.maxY)?(maxY):(env.maxY);
		
		return new Envelope(intMinX,intMinY,intMaxX,intMaxY);
	}
	
	
	public boolean containsPoint(Point p) {
		if (p == null) return false;
		return contains(p.posX, p.posY);
	}
	
	/**
	 * Inclusive on all edges. The empty state (min 0, max -1) fails every point, and coversXY
	 * performs the same test.
	 */
	public boolean contains(int x, int y) {
		if (x >= minX && x <= maxX && y >= minY && y <= maxY) return true;
		return false;
	}
	
	public boolean overlaps(Envelope other){
		if(other == null || isNull() || other.isNull()) return false;
		return intersects(other.minX, other.minY, other.maxX, other.maxY);
	}
	/**
	 * Touching edges count as intersecting, so a box ending at x=5 meets one starting at x=5.
	 */
	public boolean intersects(int minx, int miny, int maxx, int maxy) {
		if (isNull()) return false;
		return minx <= maxX && maxx >= minX && miny <= maxY && maxy >= minY;
	}
	
	public boolean coversPoint(Point p) {
	    if (p == null) return false;
	    return coversXY(p.posX, p.posY);
	}
	public boolean coversXY(int x, int y) {
		return x <= maxX && x >= minX && y <= maxY &&  y >= minY;
	}
	
	public boolean containsEnvelope(Envelope other){
		if (other == null || isNull() || other.isNull()) {
			return false;
		}
	    return other.minX >= minX && other.maxX <= maxX && other.minY >= minY && other.maxY <= maxY;
	}
	
	/**
	 * Measures the gap on each axis. When only one axis is apart, that gap is returned. Otherwise
	 * the Euclidean distance is truncated, so dx 3 and dy 4 give 5.
	 */
	public int distance(Envelope env) {
		if(env == null || overlaps(env))
			return 0;
		int dx = 0;
		if (maxX < env.minX) dx = env.minX - maxX;
		if (minX > env.maxX) dx = minX - env.maxX;
		int dy = 0;
		if (maxY < env.minY) dy = env.minY - maxY;
		if (minY > env.maxY) dy = minY - env.maxY;
		if (dx == 0) return dy;
		if (dy == 0) return dx;
		return (int) Math.sqrt((dx * dx + dy * dy));
	}
	/**
	 * All empty envelopes compare equal, whatever values their fields hold.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == null) return false;
		if(!(other instanceof Envelope)){
			return false;
		}
		Envelope otherEnvelope = (Envelope) other;
		if (this.isNull()) {
			return otherEnvelope.isNull();
		}
		return maxX == otherEnvelope.maxX && 
		maxY == otherEnvelope.maxY && 
		minX == otherEnvelope.minX &&
		minY == otherEnvelope.minY;
	}
}
