/*
 * Describes one polygon by indexes into a shared point array, and derives from those points its
 * bounding box, an area-weighted centroid and label placement tests. computeBounds must run before
 * the box tests and isLabelClipped. computeLabelSize sets the label size, and callers must set
 * anchorPoint before isLabelOverlapping. The sum fields are scratch state for computeCentroid and
 * are reset on each call.
 */
package com.jalbemex.frm.vmap;

import android.graphics.Paint;

import com.jalbemex.common.style.DrawStyle;
import com.jalbemex.common.utils.RMStringUtils;

public class MapShape {
	public int id;
	public int[] coordIndexes = null;//点顺序值
	public int layerCode;
	public int layerCode2;
	public int styleId;
	public int minX;
	public int maxX;
	public int minY;
	public int maxY;
	public String mName;
	public CoordPoint centerPoint; //面中心点
	public int labelWidth;
	public int labelHeight;
	public String extra;
	public boolean visible;
	public double sumX;
	public double sumY;
	public double sumWeight;
	public double sumX2;
	public double sumY2;
	public double sumWeight2;
	public CoordPoint anchorPoint;	//label的位置
	public DrawStyle drawStyle = null;
	
	/**
	 * 简并性
	 */
	public boolean isDegenerate(){
	    // An all-zero box, as left when bounds were never computed, counts as degenerate, and so
	    // does an inverted box.
	    if ((maxX == 0) && (maxY == 0) && (minX == 0) && (minY == 0)) return true;
	    if ((maxX < minX) || (maxY < minY)) return true;
	    return false;
	}
	
    void accumulatePositive(double x, double y, double w){
      // Keeps a running weighted mean; a step that would bring the total weight within 1E-10 of
      // zero is dropped, to avoid dividing by it.
      if(Math.abs(sumWeight + w) < 1E-10) return;
      sumX = ((sumWeight * sumX + w * x) / (sumWeight + w));
      sumY = ((sumWeight * sumY + w * y) / (sumWeight + w));
      sumWeight = (w + sumWeight);
    }
    
    void accumulateNegative(double x, double y, double w){
      if(Math.abs(sumWeight2 + w) < 1E-10) return;
      sumX2 = ((sumWeight2 * sumX2 + w * x) / (sumWeight2 + w));
      sumY2 = ((sumWeight2 * sumY2 + w * y) / (sumWeight2 + w));
      sumWeight2 = (w + sumWeight2);
    }
    
    void accumulateEdge(double x1,double y1,double x2,double y2){
      // Splits the edge into a rectangle between y=0 and y1, centred at ((x1+x2)/2, y1/2) with
      // area (x2-x1)*y1, plus the triangle (x1,y1),(x2,y1),(x2,y2). Weights are signed, and
      // rightward and leftward edges feed separate sums. Vertical edges add no area and are
      // skipped.
      if(Math.abs(x1 - x2) < 1E-10) return;
      if (x2 > x1) {
        accumulatePositive((x2 + x1) / 2.0D, y1 / 2.0D, (x2 - x1) * y1);
        accumulatePositive((x1 + x2 + x2) / 3.0D, (y1 + y1 + y2) / 3.0D, (x2 - x1) * (y2 - y1) / 2.0D);
      }else{
        accumulateNegative((x2 + x1) / 2.0D, y1 / 2.0D, (x2 - x1) * y1);
        accumulateNegative((x1 + x2 + x2) / 3.0D, (y1 + y1 + y2) / 3.0D, (x2 - x1) * (y2 - y1) / 2.0D);
      }
    }
    
    /**
     * 获取面要素的中心点
     * @param mCoords 点集合
     */
    CoordPoint computeCentroid(CoordPoint[] mCoords){
      // Combines both sums as (W1*c1 + W2*c2)/(W1+W2); the loop relies on the last index repeating
      // the first. Example: for the square (0,0),(10,0),(10,10),(0,10), only the top edge adds
      // weight, -100 at (5,5), giving (5,5). A shape with no area yields NaN, which the int cast
      // turns into 0.
      sumWeight = 0.0D;
      sumX = 0.0D; sumY = 0.0D; sumX2 = 0.0D; sumY2 = 0.0D;sumWeight2 = 0.0D;
      for(int i=0; i<coordIndexes.length-1; i++){
    	  CoordPoint tp1 = new CoordPoint(mCoords[coordIndexes[i]].coordX,mCoords[coordIndexes[i]].coordY);
    	  CoordPoint tp2 = new CoordPoint(mCoords[coordIndexes[(i+1)%coordIndexes.length]].coordX,mCoords[coordIndexes[(i+1)%coordIndexes.length]].coordY);
          accumulateEdge(tp1.coordX,tp1.coordY,tp2.coordX,tp2.coordY);
      }
      return new CoordPoint((int)((sumWeight * sumX + sumWeight2 * sumX2) / (sumWeight + sumWeight2)),(int)((sumWeight * sumY + sumWeight2 * sumY2) / (sumWeight + sumWeight2)));
    }
    
    public boolean intersectsRect(float xmin, float xmax, float ymin, float ymax)
    {
      // Clips the box to the rectangle; the strict comparisons mean boxes that only touch do not
      // count.
      xmin = Math.max(minX, xmin);
      ymin = Math.max(minY, ymin);
      xmax = Math.min(maxX, xmax);
      ymax = Math.min(maxY, ymax);

      if ((xmin < xmax) && (ymin < ymax)) {
        return true;
      }
      return false;
    }
    
    public boolean overlapsShape(MapShape mshape){
        int xmin = Math.max(this.minX, mshape.minX);
        int ymin = Math.max(this.minY, mshape.minY);
        int xmax = Math.min(this.maxX, mshape.maxX);
        int ymax = Math.min(this.maxY, mshape.maxY);

        if ((xmin < xmax) && (ymin < ymax)) {
          return true;
        }
        return false;
      }
    
    public void computeBounds(CoordPoint[] mCoords){
      this.minX = mCoords[this.coordIndexes[0]].coordX;
      this.maxX = mCoords[this.coordIndexes[0]].coordX;
      this.minY = mCoords[this.coordIndexes[0]].coordY;
      this.maxY = mCoords[this.coordIndexes[0]].coordY;
      for(int j=1; j<this.coordIndexes.length; j++){
        this.minX = Math.min(mCoords[this.coordIndexes[j]].coordX, this.minX);
        this.minY = Math.min(mCoords[this.coordIndexes[j]].coordY, this.minY);
        this.maxX = Math.max(mCoords[this.coordIndexes[j]].coordX, this.maxX);
        this.maxY = Math.max(mCoords[this.coordIndexes[j]].coordY, this.maxY);
      }
    }
    
    public void computeLabelSize(Paint mPaint){
    	int mLabelWidth = 0;
        int mLabelHeight = 0;
      	if(!RMStringUtils.isEmpty(mName)){
			if(mLabelWidth==0){
				mLabelWidth = (int)mPaint.measureText(mName);
				mLabelHeight = (int)mPaint.getTextSize();
			}
			// The measured width and text size are scaled by 1.6; an empty name leaves the
			// previous size in place.
			this.labelWidth = (int)(mLabelWidth*1.6);
			this.labelHeight = (int)(mLabelHeight*1.6);
		}
    }
    
    public boolean isLabelOverlapping(MapShape mshape,double ratioX,double ratioY,double angle){
    	int x_distance;
    	int y_distance;
    	// With a nonzero angle, both anchors are rotated by -angle in radians before the axis
    	// distances are taken.
    	if(angle==0){
    		x_distance = Math.abs(this.anchorPoint.coordX-mshape.anchorPoint.coordX);
    		y_distance = Math.abs(this.anchorPoint.coordY-mshape.anchorPoint.coordY);
    	}else{
    		x_distance = (int)Math.abs(this.anchorPoint.coordX*Math.cos(-angle)+(this.anchorPoint.coordY*Math.sin(-angle)-(mshape.anchorPoint.coordX*Math.cos(-angle)+mshape.anchorPoint.coordY*Math.sin(-angle))));
    		y_distance = (int)Math.abs((this.anchorPoint.coordY*Math.cos(-angle)-this.anchorPoint.coordX*Math.sin(-angle))-(mshape.anchorPoint.coordY*Math.cos(-angle)-mshape.anchorPoint.coordX*Math.sin(-angle)));
    	}
    	// Labels overlap when both distances are under half the summed sizes plus 20%, scaled by
    	// the ratio; widths 100 and 60 at ratioX 1 give a limit of 96.
    	if((x_distance<(this.labelWidth+mshape.labelWidth)*1.2F*ratioX/2)&&(y_distance<(this.labelHeight+mshape.labelHeight)*1.2F*ratioY/2)){
    		return true;
    	}
    	return false;
    }
    
    public boolean isLabelClipped(double ratioX) {
      if (isDegenerate()) return false;
      // True when the label width, scaled by ratioX, is wider than the box.
      if (this.labelWidth * ratioX > this.maxX - this.minX) return true;
      return false;
    }
}
