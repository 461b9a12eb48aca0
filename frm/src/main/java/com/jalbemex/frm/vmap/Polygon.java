/*
 * Represents a map shape whose vertices are indices into a shared coordinate array that callers
 * pass in. computeBounds and computeCentroid read that array to fill the box and the area-weighted
 * centre. The label and icon methods size a label from a Paint and the icon tables, and the
 * overlap tests then compare label boxes for placement. resolveIcon should run before
 * computeLabelSize, because computeLabelSize measures text only while textWidth is still zero and
 * would otherwise replace the 25x25 icon size.
 */
package com.jalbemex.frm.vmap;

import android.graphics.Paint;

import com.jalbemex.common.utils.Constants;
import com.jalbemex.frm.drawmap.DrawStyle;

import java.util.HashMap;
import java.util.Map;

public class Polygon {
	public int shapeId;
	public int[] pointIndices;
	public Point centroid;
	public int styleId;
	public int code;
	public int mType;
	public String mName;
	public DrawStyle drawStyle;
	public int minX;
	public int minY;
	public int maxX;
	public int maxY;
	public String logoFile;
	public int textWidth; 
	public int textHeight; 
	public int labelWidth;
	public int labelHeight;
	public Point labelPoint;
	public boolean visible;
	public double weightedX1;
	public double weightedY1;
	public double weight1;
	public double weightedX2;
	public double weightedY2;
	public double weight2;
	
	/**
	 * Maps exact shape names to icon image file names, and several names share one file.
	 */
	public static Map<String, String> ICON_FILES = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			put("电梯", "elevator.png");
			put("自动扶梯", "escalator.png");
			put("卫生间", "toilet.png");
			put("洗手间", "toilet.png");
			put("电话机", "phone.png");
			put("楼梯", "stairs.png");
			put("ATM", "atm.png");
			put("问讯处", "inquiry.png");
			put("收银台", "cash.png");
			put("男卫生间", "men.png");
			put("女卫生间", "women.png");
			put("行李提取柜台", "xinglitiqu.png");
			put("吸烟室", "xiyanshi.png");
			put("儿童乐园", "ertongleyuan.png");
			put("海关", "haiguan.png");
			put("邮局", "youju.png");
			put("安全检查", "anjian.png");
			put("医疗急救", "yiliaojijiu.png");
			put("母婴室", "muyingshi.png");
			put("休息区", "xiuxiqu.png");
			put("国内出发安全检查", "anjian.png");
			put("国际出发安全检查", "anjian.png");
			put("自动心脏除颤器", "xinzangchuchanqi.png");
			put("邮政信筒", "youju.png");
			put("会客点", "xiuxiqu.png");
			put("无障碍卫生间", "wuzhangai.png");
			put("残疾人专用卫生间", "wuzhangai.png");
			put("出入口", "gate.png");
		}
	};
	/**
	 * Uses the same emptiness rule as Envelope.isNull, where an inverted or all-zero box counts as
	 * empty.
	 */
	public boolean isEmpty() {
		if (maxX == 0 && maxY == 0 && minX == 0 && minY == 0) return true;
		return maxX < minX || maxY < minY;
	}
	/**
	 * Keeps a running weighted mean. For example, a mean of (0,0) with weight 2 plus the point
	 * (3,3) with weight 1 gives (1,1) with weight 3. The update is skipped when the new total
	 * weight is near zero, which would divide by zero. Weights may be negative.
	 */
	void addWeightedCentroid(double x, double y, double w) {
		if (Math.abs(weight1 + w) < 1e-10) return;
		weightedX1 = (weightedX1 * weight1 + x * w) / (weight1 + w);
		weightedY1 = (weightedY1 * weight1 + y * w) / (weight1 + w);
		weight1 += w;
	}

	void addWeightedCentroidAlt(double x, double y, double w) {
		if (Math.abs(weight2 + w) < 1e-10) return;
		weightedX2 = (weightedX2 * weight2 + x * w) / (weight2 + w);
		weightedY2 = (weightedY2 * weight2 + y * w) / (weight2 + w);
		weight2 += w;
	}

	// Adds the rectangle and triangle under the edge; edges running right and left are summed apart.
	void accumulateTrapezoid(double x1, double y1, double x2, double y2) {
		// A vertical edge encloses no area under it and is skipped. An edge that runs leftward
		// gives negative weights through x2 - x1.
		if (Math.abs(x1 - x2) < 1e-10) return;
		if (x2 > x1) {
			addWeightedCentroid((x2 + x1) / 2.0, y1 / 2.0, (x2 - x1) * y1);
			addWeightedCentroid((x1 + x2 + x2) / 3.0, (y1 + y1 + y2) / 3.0, (x2 - x1) * (y2 - y1) / 2.0);
		} else {
			addWeightedCentroidAlt((x2 + x1) / 2.0, y1 / 2.0, (x2 - x1) * y1);
			addWeightedCentroidAlt((x1 + x2 + x2) / 3.0, (y1 + y1 + y2) / 3.0, (x2 - x1) * (y2 - y1) / 2.0);
		}
	}

	/**
	 * The loop stops one entry before the end, so it adds the edge from each index to the next one
	 * only and the modulo never wraps back to the first vertex. This method and the accumulators
	 * must be used on one thread at a time because they share the weight fields.
	 */
	Point computeCentroid(Point[] mCoords) {
		// Resets both accumulators so that a repeated call does not mix in sums from an earlier
		// polygon.
		weight1 = weightedY1 = weightedX1 = weight2 = weightedY2 = weightedX2 = 0;
		for (int i = 0; i < pointIndices.length - 1; i++) {
			Point p1 = new Point(mCoords[pointIndices[i]].posX, mCoords[pointIndices[i]].posY);
			Point p2 = new Point(mCoords[pointIndices[(i + 1) % pointIndices.length]].posX, mCoords[pointIndices[(i + 1) % pointIndices.length]].posY);
			accumulateTrapezoid(p1.posX, p1.posY, p2.posX, p2.posY);
		}
		// Merges the rightward and leftward sums as one weighted mean, using their signed weights.
		return new Point((int)((weightedX1 * weight1 + weightedX2 * weight2) / (weight1 + weight2)), (int)((weightedY1 * weight1 + weightedY2 * weight2) / (weight1 + weight2)));
	}
	/**
	 * Takes its arguments in the order xmin, xmax, ymin, ymax. Touching edges do not count, unlike
	 * Envelope.intersects.
	 */
	public boolean intersectsRect(float xmin, float xmax, float ymin, float ymax) {
		float minx, miny, maxx, maxy;
		minx = Math.max(minX, xmin);
		miny = Math.max(minY, ymin);
		maxx = Math.min(maxX, xmax);
		maxy = Math.min(maxY, ymax);
		return minx < maxx && miny < maxy;
	}
	public boolean intersectsShape(Polygon mshape) {
		int minx, miny, maxx, maxy;
		minx = Math.max(this.minX, mshape.minX);
		miny = Math.max(this.minY, mshape.minY);
		maxx = Math.min(this.maxX, mshape.maxX);
		maxy = Math.min(this.maxY, mshape.maxY);
		return minx < maxx && miny < maxy;
	}
	/**
	 * Needs at least one index. The first vertex seeds all four bounds.
	 */
	public void computeBounds(Point[] mCoords) {
		minX = mCoords[pointIndices[0]].posX;
		maxX = mCoords[pointIndices[0]].posX;
		minY = mCoords[pointIndices[0]].posY;
		maxY = mCoords[pointIndices[0]].posY;
		for (int j = 1; j < pointIndices.length; j++) { 
			minX = Math.min(mCoords[pointIndices[j]].posX, minX); 
			minY = Math.min(mCoords[pointIndices[j]].posY, minY); 
			maxX = Math.max(mCoords[pointIndices[j]].posX, maxX); 
			maxY = Math.max(mCoords[pointIndices[j]].posY, maxY); 
		}  
	}
	/**
	 * Style 13 passes the check even without a name. Text is measured only once, while textWidth
	 * is 0, but style 11 measures again on every call without the last three characters. The label
	 * is 1.6 times the text size, so text of 50x20 gives a label of 80x32.
	 */
	public void computeLabelSize(Paint mPaint) {
		if (styleId == 13 || mName != null &&  mName.length() != 0) {
			if (textWidth == 0) {	
				textWidth = (int) mPaint.measureText(mName); 
				textHeight = (int) mPaint.getTextSize();			
			}
			if(styleId == 11) {
				textWidth = (int) mPaint.measureText(mName.substring(0, mName.length() - 3)); 
			}			
			labelWidth = (int)(textWidth * 1.6);
			labelHeight = (int) (textHeight * 1.6); 		
		}
	}
	
	/**
	 * Style 13 gets a 25x25 box and no logo. A name found in ICON_FILES gets 25x25 and that file.
	 * A match in Constants.LOGO_MAP then replaces only the file, and the size stays as it was.
	 */
	public void resolveIcon() {
		if(styleId == 13) {
			textWidth = 25; 
			textHeight = 25; 
			logoFile = null;
		}
		if (ICON_FILES.containsKey(mName)) {
			textWidth = 25; 
			textHeight = 25;  
			logoFile = ICON_FILES.get(mName); 	
		}		
		if (Constants.LOGO_MAP.containsKey(mName)) {
			logoFile = (String) Constants.LOGO_MAP.get(mName); 
		}
	}
	
	/**
	 * Needs both centroids to be set. When there is an angle, the centroid offset is rotated by
	 * -angle before the comparison. Labels overlap when both offsets are below the 1.2-scaled mean
	 * label size; for widths 80 and 60 with ratioX 1, the limit is 140*1.2/2 = 84.
	 */
	public boolean isLabelOverlapping(Polygon mshape, double ratioX, double ratioY,double angle) {
		int x_distance,y_distance;
		if(angle == 0)
		{
			x_distance = Math.abs(centroid.posX - mshape.centroid.posX);
		    y_distance = Math.abs(centroid.posY - mshape.centroid.posY);	
		}else
		{
			 x_distance = (int) Math.abs(centroid.posX * Math.cos(-angle) + (centroid.posY * Math.sin(-angle) - (mshape.centroid.posX * Math.cos(-angle) + mshape.centroid.posY * Math.sin(-angle))));
			 y_distance = (int) Math.abs((centroid.posY * Math.cos(-angle) - centroid.posX * Math.sin(-angle))-(mshape.centroid.posY * Math.cos(-angle) - mshape.centroid.posX * Math.sin(-angle)));
		}
		if (x_distance < (this.labelWidth + mshape.labelWidth) * 1.2f * ratioX / 2.0 && y_distance < (this.labelHeight + mshape.labelHeight) * 1.2f * ratioY / 2.0) {
			return true;
		}
         return false;	
    }	
	
	/**
	 * An empty bounding box never reports an overflow.
	 */
	public boolean labelExceedsWidth(double ratioX) {
		if(isEmpty()){
			return false;
		}else if(labelWidth * ratioX > (maxX - minX)){
			return true;
		}
		return false;
	}
	
}
